/*
 * Sends the goods-related server requests: product detail, comment pages, cart creation, delivery
 * fee, recommendations, collections, comment tags and comment submission. Every public method
 * builds a JSON body whose token is the "uid" string from the "userInfo" preferences. It wraps
 * that body with buildParams under a controller tag and a method name and sends it through the
 * inherited query, most of the time behind a wait dialog. Every callback calls b first. On a
 * usable reply, usually one with code 0, it stores the parsed results in the public fields before
 * calling a; most callbacks show a non-zero code's server message as a toast.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.Comment;
import com.telvevex.object.CommentTag;
import com.telvevex.object.GoodsItem;
import com.telvevex.object.Goods;
import com.telvevex.object.Image;
import com.telvevex.object.PageInfo;
import com.telvevex.object.StringValue;
import com.telvevex.parser.GoodsResponse;
import com.telvevex.parser.CommentResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class GoodsModel extends com.ZalteZa.model.BaseModel
{
	public ArrayList<Image> goodsList = new ArrayList<Image>();
	/**
	 * Holds one page of comments. loadComments and loadFirstComments replace its contents on
	 * success rather than appending to them.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	public ArrayList<CommentTag> tags = new ArrayList<CommentTag>();
	/**
	 * Refilled by loadRecommendGoods on any non-null reply, whatever its code.
	 */
	public ArrayList<Goods> recommendedGoods = new ArrayList<Goods>();
	
	/**
	 * Holds one inner list of tags per group. It is replaced by loadMyComments together with
	 * tagItems.
	 */
	public ArrayList<ArrayList<CommentTag>> commentTagGroups = new ArrayList<ArrayList<CommentTag>>();

	/**
	 * Paging info from the last successful comment load; it stays null until one succeeds.
	 */
	public PageInfo commentPage;
	
	/**
	 * Goods items from the last loadMyComments reply, kept in step with commentTagGroups.
	 */
	public ArrayList<GoodsItem> tagItems = new ArrayList<GoodsItem>();
	
	public String goodsId;
	
	/**
	 * Starts as an empty Goods and is only ever assigned a non-null parsed detail, so readers
	 * never see null here.
	 */
	public Goods goodDetail = new Goods();
	
	public StringValue cartInfo = new StringValue();
	private SharedPreferences userPrefs;
	private SharedPreferences.Editor prefsEditor;  
	
	public GoodsModel(Context context) {
		super(context);
		
		// The uid kept in these preferences becomes the token of every request; when none is
		// stored an empty string is sent instead.
		userPrefs = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		prefsEditor = userPrefs.edit();  
	}
	
	/**
	 * goodDetail is replaced only when the reply has code 0 and parsed goods. A failed or empty
	 * reply keeps the detail that was shown before.
	 */
	public void fetchGoodDetail(int goods_id)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				// b runs before any parsing, on every reply, including a null one.
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					GoodsResponse response = new GoodsResponse();
					response.parseDetail(jo);
					
					GoodsModel.this.query.log("tree", "fetchGoodDetail " + jo);
					
					// A null reply ends the callback here: no toast and no call to a.
					if (null == jo)
					{
						
					}
					else
					{
						// getInt throws when "code" is missing, and the empty catch then ends the
						// callback with no toast and no call to a.
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							// A success reply without a parsable detail also skips a, so callers
							// waiting on a see nothing for it.
							if(null != response.detail)
							{
								goodDetail = response.detail;
								
								GoodsModel.this.a(url, jo, error);
							}
						}
						else
						{
							// Shows the server's message unchanged. A reply without "message"
							// throws here, and the catch below swallows it.
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};

		JSONObject json = new JSONObject();

		try {
			json.put("goods_id", goods_id);
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		// buildParams receives the controller tag, the method name and the JSON text of the body.
		requester.url("c=app_good&m=get_one_goods")
				.type(JSONObject.class)
				.params(buildParams(tag, "get_one_goods", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		// progress ties the wait dialog to this request.
		query.progress(waitDialog.dialog).send(requester);
	}
	
	/**
	 * page counts from 0 for the caller: page 0 sends 1 and page 2 sends 3. The result replaces
	 * comments instead of appending to it, and commentPage is overwritten on each success.
	 */
	public void loadComments(int goods_id, int page)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					CommentResponse response = new CommentResponse();
					response.parseData(jo);
					
					Log.w("tree", "getComment " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							// The list is cleared even when the reply holds no items, so an empty
							// page leaves comments empty rather than showing stale entries.
							comments.clear();
							
							ArrayList<Comment> items = response.items;
							if(null != items && 0 < items.size())
							{
								comments.addAll(items);
							}
							
							commentPage = response.page;

							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		JSONObject json = new JSONObject();

		try {
			json.put("goods_id", goods_id);
			json.put("comment", "all");
			// pages are counted from 1 on the server
			json.put("page", page+1);
			// The row count goes out as the string "10", not as a number.
			json.put("rows_per_page", "10");
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=get_comment")
				.type(JSONObject.class)
				.params(buildParams(tag, "get_comment", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);
	}
	
	/**
	 * Creates a cart entry for goods_number units of one goods item for the given district. No
	 * wait dialog is attached, because only query.send is called. A success changes no field and
	 * only reaches a.
	 */
	public void addToCart(int goods_id,int goods_number,String dist_id,int prd_id)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				if (null == jo)
				{
					
				}
				else
				{
					try
					{
						// A missing code makes getInt throw; the exception is printed, and neither
						// a toast nor a follows.
						int code = jo.getInt("code");
						if (0 == code)
						{
							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
			     
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("token", userPrefs.getString("uid", ""));
			json.put("goods_id", goods_id);
			json.put("goods_number", goods_number);
			json.put("dist_id", dist_id);
			// a product id of 0 means no specific product variant
			if(0!=prd_id)
				json.put("prd_id", prd_id);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			
			return;
		}
		
		String tag = "app_cart";

		requester.url("c=app_cart&m=create").type(JSONObject.class).params(buildParams(tag, "create", json.toString()));
	
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.send(requester);
	}
	
	/**
	 * Asks for the delivery fee of a single unit (buy_num 1) to the given district. The callback
	 * parses nothing and does not check code: any non-null reply is handed unchanged to a.
	 */
	public void getDeliverFee(int goods_id, String dist_id)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					Log.w("tree", "getDeliverFee " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						GoodsModel.this.a(url, jo, error);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("token", userPrefs.getString("uid", ""));
			json.put("goods_id", goods_id);
			json.put("buy_num", 1);
			// dist_id is sent as given, with no check for null or empty.
			json.put("dist_id", dist_id);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			
			return;
		}
		
		String tag = "app_cart";

		requester.url("c=app_cart&m=get_goods_deliver_fee").type(JSONObject.class).params(buildParams(tag,"get_goods_deliver_fee",json.toString()));
	
		query.send(requester);
	}
	
	/**
	 * isCreate decides whether a wait dialog is shown. The callback never reads code: any non-null
	 * reply clears recommendedGoods, refills it from the parsed list and then calls a.
	 */
	public void loadRecommendGoods(int goods_id, boolean isCreate)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					GoodsResponse response = new GoodsResponse();
					response.parseGoodsList(jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						Log.w("tree", "recommendGoods " + jo);
						
						// Because the list is cleared first, a reply without goods leaves
						// recommendedGoods empty.
						recommendedGoods.clear();
						
						ArrayList<Goods> goods = response.goodsList;
						if(null != goods && 0 < goods.size())
						{
							recommendedGoods.addAll(goods);
						}

						GoodsModel.this.a(url, jo, error);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		JSONObject json = new JSONObject();

		try {
			json.put("token", userPrefs.getString("uid", ""));
			json.put("goods_id", goods_id);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=recommend_goods")
				.type(JSONObject.class)
				.params(buildParams(tag, "recommend_goods", json.toString()));
		
		// the progress dialog is shown only on the first load
		if(isCreate)
		{
			com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
					context.getResources().getString(R.string.hold_on));
			
			query.progress(waitDialog.dialog).send(requester);				
		}
		else
		{
			query.send(requester);
		}
	}
	
	/**
	 * Sends id unchanged under the key "id". Success updates no local list; it only reaches a, so
	 * any list shown elsewhere has to be reloaded separately.
	 */
	public void deleteCollection(String id)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					Log.w("tree", "collectDelete " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									 jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		JSONObject json = new JSONObject();

		try {
			json.put("token", userPrefs.getString("uid", ""));
			json.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=del_collection")
				.type(JSONObject.class)
				.params(buildParams(tag, "del_collection", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);				
		
	}
	
	/**
	 * Sends the order number and goods id under the short keys "osn" and "gid", with the tags in a
	 * JSON array under "commtag". comm_tags must not be null, and an empty list sends an empty
	 * array.
	 */
	public void addCommentTags(String order_sn,String goods_id, List<String> comm_tags)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					Log.w("tree", "addCommentTag " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									 jo.getString("message"),
									Toast.LENGTH_LONG).show();						
						}
					}
				}
				catch (JSONException e) {

				}
			}
		};
		
		JSONObject json = new JSONObject();

		try {
			json.put("osn", order_sn);
			json.put("gid", goods_id);
			
			JSONArray array = new JSONArray();
			
			// The copy keeps the list order; duplicate tags are sent as they are.
			for(int i=0;i<comm_tags.size();i++)
			{
				array.put(comm_tags.get(i));
			}
			
			json.put("commtag", array);
			
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=add_commtag")
				.type(JSONObject.class)
				.params(buildParams(tag, "add_commtag", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);				
		
	}
	
	/**
	 * Submits one comment for a goods item of an order. commtag becomes a JSON array, note is sent
	 * as "comm_note", and anonymous and commstar go out as plain integers. Success stores nothing
	 * locally and only calls a.
	 */
	public void submitComment(String osn, ArrayList<String> commtag, String note, String gid, int anonymous, int commstar)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					Log.w("tree", "setComment " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		JSONObject json = new JSONObject();

		try {

			json.put("osn", osn);
			json.put("gid", gid);
			
			// The JSONArray collection constructor copies the tag strings in list order.
			json.put("commtag", new JSONArray(commtag));
			json.put("commstar", commstar);
			json.put("anonymousFlag", anonymous);
			json.put("comm_note", note);
			json.put("token", userPrefs.getString("uid", ""));	
			
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=add_comment")
				.type(JSONObject.class)
				.params(buildParams(tag, "add_comment", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);				
	}
	
	/**
	 * gid is sent under the key "goods_id", the same key fetchGoodDetail uses.
	 */
	public void addCollection(int gid)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					Log.w("tree", "collectCreate " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		JSONObject json = new JSONObject();

		try {
			json.put("goods_id", gid);
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=add_collection")
				.type(JSONObject.class)
				.params(buildParams(tag, "add_collection", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);				
	}
	
	/**
	 * Loads the comment data of one order: groups of comment tags and the order's goods items. On
	 * code 0 both lists are cleared and refilled from the same reply before a is called, so their
	 * contents always come from one request.
	 */
	public void loadMyComments(String order_sn)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus download) {
				
				GoodsModel.this.b(url, jo, download);
				
				try
				{
					CommentResponse response = new CommentResponse();
					response.parseComments(jo);
					
					Log.w("tree", "getCommentTag " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							// Cleared before refilling, so a reply without groups leaves
							// commentTagGroups empty.
							commentTagGroups.clear();
							
							ArrayList<ArrayList<CommentTag>> group = response.commTags;
							if(null != group && 0 < group.size())
							{
								commentTagGroups.addAll(group);
							}
							
							tagItems.clear();

							ArrayList<GoodsItem> items = response.goods;
							if(null != items && 0 < items.size())
							{
								tagItems.addAll(items);
							}
							
							GoodsModel.this.a(url, jo, download);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};

		JSONObject json = new JSONObject();

		try {
			json.put("order_sn", order_sn);
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=mycomment").type(JSONObject.class)
				.params(buildParams(tag, "mycomments", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);
	}
	
	/**
	 * Sends the same request as loadComments(goods_id, 0), except that page goes out as the string
	 * "1" instead of the integer 1. The callback treats the reply in the same way, replacing
	 * comments and commentPage.
	 */
	public void loadFirstComments(int goods_id)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> requester = new com.ZalteZa.model.RequestCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus error) {
				
				GoodsModel.this.b(url, jo, error);
				
				try
				{
					CommentResponse response = new CommentResponse();
					response.parseData(jo);
					
					Log.w("tree", "getComment " + jo);
					
					if (null == jo)
					{
						
					}
					else
					{
						int code = jo.getInt("code");
						
						if (0 == code)
						{
							comments.clear();
							
							ArrayList<Comment> items = response.items;
							if(null != items && 0 < items.size())
							{
								comments.addAll(items);
							}
							
							commentPage = response.page;

							GoodsModel.this.a(url, jo, error);
						}
						else
						{
							Toast.makeText(GoodsModel.this.context,
									jo.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e) {
					
				}
			}
		};
		
		JSONObject json = new JSONObject();

		try {
			json.put("goods_id", goods_id);
			json.put("comment", "all");
			// Always the first page; further pages come from loadComments.
			json.put("page", "1");
			json.put("rows_per_page", "10");
			json.put("token", userPrefs.getString("uid", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();

			return;
		}
		
		String tag = "app_good";
		
		requester.url("c=app_good&m=get_comment")
				.type(JSONObject.class)
				.params(buildParams(tag, "get_comment", json.toString()));
		
		com.ZalteZa.view.WaitDialog waitDialog = new com.ZalteZa.view.WaitDialog(context,
				context.getResources().getString(R.string.hold_on));
		
		query.progress(waitDialog.dialog).send(requester);
	}
}
