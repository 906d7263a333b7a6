/*
 * Lets the user pick a product spec and a quantity, then either buys now or adds the goods to the
 * cart. onCreate reads the goods details from the launching intent, parses an optional spec list
 * and picks one of two layouts. Without specs, the quantity limits come from the intent's stock;
 * with specs, they come from the first spec's number. The minus, plus and OK handlers all read the
 * number shown in numEdit, bounded below by minLimit and above by stock. OK either returns a
 * result, starts CheckOutActivity with the order in a bundle, or sends an add-to-cart request
 * through GoodsModel, whose replies come back to onReply.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.SpecListAdapter;
import com.telvevex.data.GoodsModel;
import com.telvevex.object.ProductSpec;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecificationActivity extends BaseActivity implements ReplyListener
{
	private LinearLayout specLayout;
	private RelativeLayout dimLayout;
	/**
	 * Upper bound for the quantity: the plus button will not go past it and OK clamps to it.
	 * initQuantity sets it from the intent's "num", and selectSpec sets it from the chosen spec's
	 * number.
	 */
	public  int stock;
	private ImageView minButton;
	private EditText numEdit;
	private ListView specListView;
	private ImageView addButton;
	private Button okButton;
	/**
	 * Starts at 1 and is reset to minLimit each time a spec is chosen or the quantity is
	 * initialised. The buttons step it from the number shown, and OK orders the number shown.
	 */
	private int quantity = 1;
	private int goodsId;
	private String price;
	private String districtId;
	/**
	 * Passed to each SpecListAdapter as its starting choice; nothing in this class changes it from
	 * 0.
	 */
	public int selectedIndex = 0;
	public ArrayList<ProductSpec> specs = new ArrayList<ProductSpec>();
	/**
	 * Used only as a parser: onReply calls its fromJsonList on each spec reply.
	 */
	public ProductSpec spec = new ProductSpec();
	private SpecListAdapter specAdapter;
	/**
	 * Set by selectSpec. When true, OK sends the adapter's default key as the product id and looks
	 * up that spec's price; otherwise it uses the intent's price and id 0.
	 */
	private boolean specSelected = false;
	private String buyNow;
	private String imgUrl;
	private String goodsName;
	/**
	 * Never 0 after onCreate, since a limit of 0 is stored as 1.
	 */
	private int minLimit;
	private String specListJson;
	/**
	 * Forwarded unchanged to CheckOutActivity under "has_act".
	 */
	private int hasAct;
	
	/**
	 * Reads createCart and stock from the intent and puts the starting quantity in numEdit. It
	 * runs on the no-spec path, both at creation and when a spec reply comes back empty.
	 */
	void initQuantity (){
		Intent intent = getIntent();
		createCart = intent.getBooleanExtra("creat_cart", false);
		stock = intent.getIntExtra("num", 0);
		// onCreate stores a limit of 0 as 1, so this branch only keeps the quantity at 1 for that
		// case; with limit 3 the field shows "3" and quantity is 3.
		if (minLimit == 0){
			numEdit.setText("1");
			quantity = 1;
		} else {
			numEdit.setText(minLimit + "");
			quantity = minLimit;
		}
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
	
	
	@Override
	public void onReply(String url,  JSONObject rootObject, AjaxStatus response) throws JSONException 
	{
		// A spec reply with no entries falls back to the plain quantity setup and hides the list.
		// Otherwise the first spec is preselected, so stock holds its number.
		if (url.endsWith("c=app_good&m=get_good_specs"))
		{
			if (spec.fromJsonList(rootObject).size() == 0){
				initQuantity();
				specListView.setVisibility(View.GONE);
			} else {
				specs = spec.fromJsonList(rootObject);
				specAdapter = new SpecListAdapter(this, spec.fromJsonList(rootObject), selectedIndex);
				selectSpec(spec.fromJsonList(rootObject).get(0).getNumber());
				specListView.setVisibility(View.VISIBLE);
				specListView.setAdapter(specAdapter);
			}
		}
		// Confirms a cart request sent by the OK handler.
		if (url.endsWith("c=app_cart&m=create")){
			com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, "加入购物车成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	/**
	 * Makes the chosen spec's number the stock limit and resets the field to minLimit, so a
	 * quantity picked under one spec is not carried over to another spec's stock.
	 */
	void selectSpec(int number) {
		stock = number;
		if (minLimit == 0){
			numEdit.setText("1");
			quantity = 1;
		} else {
			numEdit.setText(minLimit + "");
			quantity = minLimit;
		}
		specSelected = true;
	}
	
	private GoodsModel cartApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The id extra arrives as a string and is parsed here; a non-numeric value throws
		// NumberFormatException.
		goodsId = Integer.parseInt(intent.getStringExtra("id"));
		districtId = intent.getStringExtra("dist");
		buyNow = intent.getStringExtra("buy_now");
		price = intent.getStringExtra("price");
		imgUrl = intent.getStringExtra("imgUrl");
		goodsName = intent.getStringExtra("goods_name");
		minLimit = Integer.valueOf(intent.getStringExtra("limit_num"));
		// A limit of 0 means no minimum, and it is stored as 1 so that at least one unit is
		// ordered.
		if (minLimit == 0)
			minLimit = 1;
		specListJson = intent.getStringExtra("spec_list");
		hasAct = intent.getIntExtra("has_act", 0);
		
		// Each value of the spec_list object is one spec; keys are ignored and values that are not
		// objects are skipped. Both name and price take prd_price. A JSONException stops the loop
		// but keeps the specs parsed before it.
		if (specListJson != null){
			try {
				JSONObject object = new JSONObject(specListJson);
				Iterator it = object.keys();
				while(it.hasNext()){
					JSONObject oneObj = object.optJSONObject((String) it.next());
					if (oneObj != null){
						ProductSpec tmp = new ProductSpec();
						tmp.setDesc(oneObj.getString("prd_desc"));
						tmp.setId(oneObj.getString("prd_id"));
						tmp.setName(oneObj.getString("prd_price"));
						tmp.setPrice(oneObj.getString("prd_price"));
						tmp.setNumber(oneObj.getInt("prd_number"));
						specs.add(tmp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Both layouts are looked up with the same view ids, so the handlers below work with
		// either one.
		if (specs.size() == 0){
			setContentView(R.layout.specification_activity_num);

			specLayout = (LinearLayout) findViewById(R.id.spec_linearlayout);
			dimLayout = (RelativeLayout) findViewById(R.id.relative);
			specListView = (ListView) findViewById(R.id.specification_list);
			numEdit = (EditText) findViewById(R.id.shop_car_item_editNum_spec);
			initQuantity();
		} else {
			setContentView(R.layout.specification_activity);

			specLayout = (LinearLayout) findViewById(R.id.spec_linearlayout);
			specListView = (ListView) findViewById(R.id.specification_list);
			dimLayout = (RelativeLayout) findViewById(R.id.relative);
			numEdit = (EditText) findViewById(R.id.shop_car_item_editNum_spec);
			specAdapter = new SpecListAdapter(this, specs, selectedIndex);
			// Preselects the first spec, matching selectedIndex 0, so stock starts at that spec's
			// number.
			selectSpec(specs.get(0).getNumber());
			specListView.setVisibility(View.VISIBLE);
			specListView.setAdapter(specAdapter);
		}
		
		// Tapping dimLayout closes the screen without ordering.
		dimLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				SpecificationActivity.this.finish();
			}
		});
		
		// Registered before any click can send a cart request, so the reply reaches onReply.
		cartApi = new GoodsModel(this);
		cartApi.addResponseListener(this);
		
		minButton = (ImageView) findViewById(R.id.shop_car_item_min_spec);
		minButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
            	// Decrements the shown value only while it exceeds minLimit; a non-numeric field
            	// throws NumberFormatException.
            	if (Integer.valueOf(numEdit.getText().toString()) > minLimit){
    				quantity = Integer.valueOf(numEdit.getText().toString()) - 1;
    				numEdit.setText(quantity + "");
            	} else {
            		String t = "限制最低购买数量为：" + minLimit;
            		com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SpecificationActivity.this, t);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
            	}
			}
		});
		
		addButton = (ImageView) findViewById(R.id.shop_car_item_sum_spec);
		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Comparing with stock - 1 keeps stock itself reachable: with stock 5, a shown 4
				// steps to 5, while a shown 5 gets the understock toast.
				if (Integer.valueOf(numEdit.getText().toString()) > stock - 1 ){
					String note = getBaseContext().getResources().getString(R.string.understock);
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SpecificationActivity.this, note);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();		
				} else {
					quantity = Integer.valueOf(numEdit.getText().toString()) + 1;
					numEdit.setText(quantity + "");
				}
			}
		});
		
		okButton = (Button) findViewById(R.id.shop_car_item_ok);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With createCart set, OK only returns RESULT_OK with an empty intent; the
				// quantity and spec are not passed back.
				if ( createCart ){
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				} else if (numEdit.getText().toString().equals("") || Integer.valueOf(numEdit.getText().toString()) < minLimit){
					// A typed number is ordered as shown, so one under the minimum or over the
					// stock is reset in the field instead of being sent.
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SpecificationActivity.this, "限制最低购买数量为：" + minLimit);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					numEdit.setText(minLimit + "");
				} else if (Integer.valueOf(numEdit.getText().toString()) > stock){
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(SpecificationActivity.this, getBaseContext().getResources().getString(R.string.understock));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					numEdit.setText(stock + "");
				} else {
					// The earlier branches have ensured that minLimit <= quantity <= stock here.
					quantity = Integer.valueOf(numEdit.getText().toString());
					// Buy now skips the cart: the order details go straight to CheckOutActivity in
					// a bundle, and this screen stays open.
					if (buyNow.equals("buy_now")){
						Bundle bundle = new Bundle();
						if (specSelected){
							bundle.putString("prd_id", specAdapter.getDefaultKey() + "");
							// Looks up the spec whose id matches the adapter key and copies its
							// price and description; with no match, the bundle has no price or
							// label.
							for (int i = 0; i < specs.size(); i++) {
								if (specs.get(i).getId().equals(specAdapter.getDefaultKey() + "")){
									bundle.putString("price", specs.get(i).getPrice());
									bundle.putString("label", specs.get(i).getDesc());
									break;
								}
							}
						} else {
							bundle.putString("price", price);
						}
						bundle.putString("goods_id", goodsId + "");
						bundle.putString("goods_number", quantity + "");
						bundle.putString("goods_name", goodsName);
						bundle.putString("imgUrl", imgUrl);
						bundle.putInt("has_act", hasAct);
						Intent it = new Intent(SpecificationActivity.this, CheckOutActivity.class);
						it.putExtras(bundle);
						startActivity(it);
					} else {
						// Id 0 is sent when no spec was chosen. The screen closes right after the
						// request is sent, not after the reply.
						if (specSelected){
							cartApi.addToCart(goodsId, quantity, districtId, specAdapter.getDefaultKey());
						} else {
							cartApi.addToCart(goodsId, quantity, districtId, 0);
						}
						SpecificationActivity.this.finish();	
						overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
					}
				}
			}
		});
	}
	
	private boolean createCart;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode) 
		{
			// Back closes with the same slide-out animation as a cart add, and the event is
			// consumed.
			case KeyEvent.KEYCODE_BACK:
				SpecificationActivity.this.finish();
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				return true;
		}
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
