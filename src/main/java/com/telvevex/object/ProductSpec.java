/*
 * Holds one product variant (description, spec text, price, stock count, id and name) with bean
 * accessors; fromJsonList builds a list of new instances from a reply's "content" array.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSpec {

	public String prdDesc;
	public String prdSpecs;
	public String prdPrice;
	public int prdNumber;
	public String prdId;
	public String prdName;

	public String getSpecs() {
		return prdSpecs;
	}

	/**
	 * Leaves this object's own fields alone and returns fresh instances. A missing "content" array
	 * throws NullPointerException, and an entry lacking any key read below, or with a non-integer
	 * "prd_number", throws JSONException from the strict getters.
	 */
	public ArrayList<ProductSpec> fromJsonList(JSONObject jo) throws JSONException {
		ArrayList<ProductSpec> specs = new ArrayList<ProductSpec>();

		JSONArray content = jo.optJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			JSONObject temp = content.getJSONObject(i);
			ProductSpec spec = new ProductSpec();
			spec.setDesc(temp.getString("prd_desc"));
			spec.setSpecs(temp.getString("prd_specs"));
			spec.setId(temp.getString("prd_id"));
			spec.setName(temp.getString("prd_price"));
			spec.setPrice(temp.getString("prd_price"));
			spec.setNumber(temp.getInt("prd_number"));
			specs.add(spec);
		}
		return specs;
	}

	public void setNumber(int prdNumber) {
		this.prdNumber = prdNumber;
	}

	public void setSpecs(String prdSpecs) {
		this.prdSpecs = prdSpecs;
	}

	public String getName() {
		return prdName;
	}

	public void setName(String prdName) {
		this.prdName = prdName;
	}

	public String getId() {
		return prdId;
	}

	public void setId(String prdId) {
		this.prdId = prdId;
	}

	public String getDesc() {
		return prdDesc;
	}

	public void setDesc(String prdDesc) {
		this.prdDesc = prdDesc;
	}
    public String getPrice()
    {
        return prdPrice;
    }
	public void setPrice(String prdPrice) {
		this.prdPrice = prdPrice;
	}
    public int getNumber()
    {
        return  prdNumber;
    }
}
