/*
 * Holds one product and fills it from JSON: parseSummary for list rows, parseDetail for the detail
 * view and parseWholesale for one price tier. parseDetail creates Image objects, plus one Goods
 * per wholesale tier filled through parseWholesale, and appends them to this instance's lists, so
 * parsing twice into the same instance repeats list entries. When an "act" object is present,
 * parseDetail first sets price and limitBuyNum from the plain keys and then overwrites them,
 * together with goodsNumber, with activity values, so the order of those steps matters.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
	
	public String goodsWeight;
	public String salePrice;    	//商品促销价?
	
	public String shopPrice;    	//商品本店价?
	public String priceText;
	public String goodsName;    	//商品名称
	public String goodsId;      	//商品编号
	public String goodsImg;         //商品添加的默认图片
	public String price;
	public int collectionId = 0;	//collection id
	
	public String catId;            //商品所属分类的id
	public String goodsSn;
	public String jumpAddress;
	
	public String isOnSale;         //商品可销售?
	
	public String tag;              //商品标签
	public int priceSwitch;         //0标识可售，1或者不传代表不可售
	public int commentSwitch;		//评论开关 int  1可也评论 0不可评论
	public String goodsDesc;        //简单描述？
	
	public int minNum;              //起订量范围
	public int maxNum;              //起订量范围,0 is original delivered, change it to very big number
	public String prdList;          //prd list
	public String specList;         //sepc list
	public Double marketPrice;     	//商品市场价格
	public int collection;
	public int goodsType;
	public int limitBuyNum;			//个商品的购买数?需要?
	/**
	 * Each entry is a Goods filled only by parseWholesale, so only its minNum, maxNum and
	 * salePrice are set.
	 */
	public ArrayList<Goods> wholesaleList = new ArrayList<Goods>();
	
	public String prdId;
	
	public String goodsNumber;
	public int hasActivity;
	public String actType;
	public String startTime;
	public String endTime;
	
	public String addressName;
	public String districtCode;
	public String brandId;
	public ArrayList<Image> imageList = new ArrayList<Image>();
	public Image image;
	public ArrayList<StringValue> itemList = new ArrayList<StringValue>();  //商品规格详情（二维数组）
	
	public ArrayList<Object> extraList = new ArrayList<Object>() ;  //额外的数据，视情况而定
	/**
	 * Set only from the act object's end_time_linux.
	 */
	public String endTimeLinux;
	
	/**
	 * Only four fields are set here, and price comes from shop_price; a missing key gives an empty
	 * string.
	 */
	public void parseSummary(JSONObject json) {
		if(json != null){
			goodsName = json.optString("goods_name");
			goodsId = json.optString("goods_id");
			goodsImg = json.optString("goods_img");
			price  = json.optString("shop_price");
		}
	}
	
	public void parseDetail(JSONObject json) throws JSONException {

		if(json != null){
			goodsSn = json.optString("goods_sn");
			goodsNumber = json.optString("goods_number");
			
			// image is always assigned; when "imgs" is missing or is not an object, optJSONObject
			// gives null and its imgUrl stays null.
			Image imgItem = new Image();
			imgItem.parseImage(json.optJSONObject("imgs"));
			image = imgItem;
			
			if (json.has("address_id")){
				// getJSONObject throws JSONException if address_id is present but not an object,
				// and that ends parseDetail.
				JSONObject address_id = json.getJSONObject("address_id");
				addressName = address_id.optString("address_name");
				districtCode = address_id.optString("district_code");
			}
			
			// The key is read as spelled, "whosale"; each element becomes a new Goods appended to
			// wholesaleList, and an element that is not an object throws JSONException.
			JSONArray wholesales = json.optJSONArray("whosale");
			if(wholesales != null){
				for (int i = 0; i < wholesales.length(); i++) {
					JSONObject j = wholesales.getJSONObject(i);
					Goods goods_item = new Goods();
					goods_item.parseWholesale(j);
					this.wholesaleList.add(goods_item);
				}
			}	

			brandId = json.optString("brand_id");
			
			JSONArray images = json.optJSONArray("imgs");
			if (images!=null) {
				for (int i = 0; i < images.length(); i++) {
					JSONObject j = images.getJSONObject(i);
					Image img1 = new Image();
					img1.parseImage(j);
					this.imageList.add(img1);
				}
			}
			
			// Goods without a "specs" object have no product list.
			JSONObject specs =  json.optJSONObject("specs");
			
			// prdList keeps the prd_list object as JSON text, and specList is set only when that
			// object exists.
			JSONObject list = specs == null ? null : specs.optJSONObject("prd_list");
			if(list != null){
				this.prdList = list.toString();
				this.specList = specs.optString("spec_list");
			}
			goodsName = json.optString("goods_name");
			goodsDesc = json.optString("goods_desc");
			
			collection = json.optInt("collection");
			// collectionId is read only when collection is 1, which needs a collection_data
			// object; otherwise it keeps its current value, 0 on a fresh instance.
			if (collection == 1){
				JSONObject collection = json.optJSONObject("collection_data");
				collectionId = collection.optInt("id");
			}
			
			priceSwitch = json.optInt("price_switch");
			commentSwitch = json.optInt("comment_switch_flag");
			
			jumpAddress = json.optString("jump_address");
			goodsWeight = json.optString("goods_weight");
			shopPrice = json.optString("shop_price");
			limitBuyNum = json.optInt("limit_buy_num");
			
			goodsType = json.optInt("goods_type");
			
			// priceText keeps shop_price, while price below may be replaced by an activity price.
			priceText = json.optString("shop_price");
					
			prdId = json.optString("prd_id");
			catId = json.optString("cat_id");

			goodsId = json.optString("goods_id");

			isOnSale = json.optString("is_on_sale");
			price = json.optString("shop_price");				//default to shop_price first
			// optDouble gives NaN when market_price is missing or not a number.
			marketPrice = json.optDouble("market_price");
			
			//group_buy or seckill activity info
			if(json.has("act")){
				JSONObject act = json.optJSONObject("act");
				hasActivity = 1;
				actType = act.optString("act_type");
				
				startTime = act.optString("start_time");
				endTime = act.optString("end_time");
				endTimeLinux = act.optString("end_time_linux");
				
				String extInfo =  act.optString("ext_info");
				
				// ext_info holds JSON as text; new JSONObject throws JSONException if that text is
				// not a JSON object, and the exception leaves parseDetail.
				JSONObject extJson = new JSONObject(extInfo);
				// A group buy price wins; otherwise the seckill price is used, and an empty string
				// if neither key exists.
				if (extJson.has("group_buy_price")){
					price = extJson.optString("group_buy_price");				//price modified
				}else{
					price = extJson.optString("seckill_price");
				}
				
				limitBuyNum = extJson.optInt("min_buy_num");				//limit num modified
				
				// A max_buy_num of "0" falls back to the stock count, which then has to be integer
				// text; the result is capped by activity_goods_number below.
				int maxBuyNum = extJson.optString("max_buy_num").equals("0")? Integer.valueOf(goodsNumber): extJson.optInt("max_buy_num");
				// With max_buy_num "0", goods_number "50" and activity_goods_number 20, maxBuyNum
				// is 50 and goodsNumber becomes "20"; with max_buy_num 5 it becomes "5".
				if (act.has("activity_goods_number") && (maxBuyNum >= act.optInt("activity_goods_number"))){
					goodsNumber = "" + act.optInt("activity_goods_number");
				}else{
					goodsNumber = "" + maxBuyNum;
				}
			}else{
				hasActivity = 0;
			}
		}
	}
	
	public void parseWholesale(JSONObject json) {
		if(json != null){
			String max = json.optString("max_num");
			// Both max_num and min_num must be integer text, because Integer.valueOf throws
			// NumberFormatException otherwise, an empty string included.
			maxNum = Integer.valueOf(max);
			if (maxNum == 0) 	maxNum = 999999;
			
			String min = json.optString("min_num");
			minNum = Integer.valueOf(min);
			salePrice = json.optString("sale_price");
		}
	}
	
}
