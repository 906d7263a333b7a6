/*
 * Cart and checkout requests: each public method builds a JSON body, wraps it with buildParams
 * under a controller and method pair, and sends it through query with a RequestCallback. Callbacks
 * mostly call b first. On a usable response they copy parsed data into the public fields and then
 * call a, so whatever a reaches sees the new values; a nonzero "code" shows the server "message"
 * in a Toast instead. Only the Context constructor sets prefs, and every request reads its token
 * from there, so that constructor must run before any request method.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.AddressInfo;
import com.telvevex.object.CheckoutInfo;
import com.telvevex.object.ContentHeader;
import com.telvevex.object.Coupon;
import com.telvevex.object.GoodsList;
import com.telvevex.object.Invoice;
import com.telvevex.object.OrderGoods;
import com.telvevex.object.PAYMENT;
import com.telvevex.parser.CheckoutResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

/**
 * context, query, buildParams, a and b are used here without being declared, so they come from
 * BaseModel.
 */
public class CartModel extends com.ZalteZa.model.BaseModel
{
	/**
	 * Each call of the Context constructor overwrites this with the newest model.
	 */
	private static CartModel instance;

	/**
	 * Leaves prefs null, so any request method on an instance built this way throws
	 * NullPointerException when it reads the token.
	 */
	public CartModel()
	{
	}

	public CartModel(Context context)
	{
		super(context);
		instance = this;
		// Every request reads its token from this private "userInfo" file under the key "uid".
		prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	// 购买商品
	public ArrayList<OrderGoods> cartGoods = new ArrayList<OrderGoods>(); // 购物车页面订单数据
	public ContentHeader cartInfo; // 购物车订单相关
	public String orderInfo = ""; // 订单结算页订单
	public String moneyPaid = ""; // 支付金额
	public String remark = ""; // 备注
	/**
	 * Set to the full response text by buyNow and checkoutCart after a successful parse.
	 */
	public String rawJson; // 原始json

	// 订单支付方式相关
	public ArrayList<OrderGoods> orderGoods = new ArrayList<OrderGoods>(); // 订单商品
	public ArrayList<PAYMENT> paymentTypes = new ArrayList<PAYMENT>(); // 付款方式
	public ArrayList<Coupon> couponList = new ArrayList<Coupon>(); // 优惠券
	public String mobile; // 手机号
	public String account; // 账户
	public String score; // 积分
	/**
	 * Read with optInt from "score_convert", so it becomes 0 when the response lacks the key.
	 */
	public int scoreConvert;
	/**
	 * Read with optInt from "invoice_switch", so it becomes 0 when the response lacks the key.
	 */
	public int invoiceSwitch;
	public ArrayList<Object> extras = new ArrayList<Object>(); // 其他
	public ArrayList<Invoice> invoices = new ArrayList<Invoice>();
	// 收货人地址相关
	public AddressInfo address;

	/**
	 * Sum of goodsNumber over cartGoods, reset on each cart load.
	 */
	public int goodsCount;

	/**
	 * 获取购物车数据
	 */
	public void getCartGoodsList()
	{
		// b runs before any check, so it is reached even when the response is null.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					com.ZalteZa.model.Logger.log("tree cartList", "aq" + jo);

					GoodsList goodsList = new GoodsList();
					goodsList.fromJson(jo);

					// A null response leaves cartGoods, goodsCount and cartInfo untouched and
					// never reaches a.
					if (jo == null)
						return;

					// GoodsList 对象
					cartInfo = goodsList.header; // 商品列表相关
					ArrayList<OrderGoods> goods = goodsList.goods; // 获取订单商品列表

					// Clearing before the loop makes the list and count describe only this
					// response; an empty or null goods list leaves cartGoods empty and goodsCount
					// at 0.
					cartGoods.clear(); // 清空购物车数据
					goodsCount = 0; // 商品数量

					if (goods != null && goods.size() > 0)
					{
						cartGoods.clear(); // 清空购物车数据
						for (int i = 0; i < goods.size(); i++)
						{
							OrderGoods orderGoods = goods.get(i);
							cartGoods.add(orderGoods);
							// goodsNumber is text parsed by Integer.valueOf; items with "2" and
							// "3" give goodsCount 5. Non-numeric text throws
							// NumberFormatException, which the JSONException handler does not
							// catch.
							goodsCount += Integer.valueOf(orderGoods.goodsNumber); // 积累购买商品的数量
						}
					}

					// Called only after cartInfo, cartGoods and goodsCount are updated.
					CartModel.this.a(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		// The c and m values in the url match the controller and method names given to
		// buildParams.
		cb.url("c=app_cart&m=get_cart_goods_list").type(JSONObject.class).params(buildParams("app_cart", "get_cart_goods_list", jo.toString())); // 接口信息
		// The wait dialog goes to progress, so it is shown while this request runs.
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 查询微信卡券
	 * 
	 * @param total_price
	 * @param code
	 */
	public void getWxCard(float total_price, String code)
	{
		// No parsing happens here; any non-null response is handed straight to a.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				com.ZalteZa.model.Logger.log("tree", "getWXCard " + jo);
				CartModel.this.b(url, jo, status);
				if (jo == null)
				{
					return;
				}
				try
				{
					CartModel.this.a(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			// total_price is put as a float, so the body carries it as a JSON number.
			jo.put("total_price", total_price);
			jo.put("code", code);
			jo.put("token", prefs.getString("uid", ""));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=weixin_search").type(JSONObject.class).params(buildParams("app_order", "weixin_search", jo.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 删除发票
	 * 
	 * @param invoice_id
	 */
	public void removeInvoice(int invoice_id)
	{
		// No progress dialog for this request. a is called for any non-null response, whatever its
		// code.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					Log.w("tree removeInvoice", "" + jo);
					if (jo != null)
					{
						CartModel.this.a(url, jo, status);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
			jo.put("invoice_id", invoice_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_user&m=invoice_del").type(JSONObject.class).params(buildParams("app_user", "invoice_del", jo.toString())); // 接口信息
		query.send(cb); // 发送到服务器
	}

	/**
	 * 修改商品数量
	 * 
	 * @param rec_id
	 * @param goods_number
	 */
	public void changeGoodsNumber(int rec_id, int goods_number)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					Log.w("tree chengeCarNum", "" + jo);
					if (jo != null)
					{
						// getInt throws JSONException when "code" is missing; the handler catches
						// it, so neither a nor the Toast runs.
						if ((jo.getInt("code")) == 0)
						{
							CartModel.this.a(url, jo, status);
						}
						else
						{
							Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
			jo.put("rec_id", rec_id);
			jo.put("goods_number", goods_number);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_cart&m=chenge_goods_number").type(JSONObject.class).params(buildParams("app_cart", "chenge_goods_number", jo.toString())); // 接口信息
		query.send(cb); // 发送到服务器
	}

	public void confirmOrderNew(String user_id, int use_cart, String pay_id, AddressInfo address, ArrayList<OrderGoods> goods, int is_invoice, String invoiceTitle, String memo,
			String act_id, String act_type, String identify, String weChat, int noUseScore, float noUseMoney, String weChatcard, float weChatScore, String totalPrice, int noUseBonus,
			float bonusMoney)
	{
		// Only moneyPaid changes on success; the order is not stored in any other field here.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					Log.w("tree balance", "" + jo);
					if (jo != null)
					{
						if ((jo.getInt("code")) == 0)
						{
							JSONObject content = jo.optJSONObject("content");
							DecimalFormat df = new DecimalFormat("0.00");
							// money_paid is formatted to two decimals, so 12.5 becomes "12.50".
							moneyPaid = df.format(content.optDouble("money_paid"));
							CartModel.this.a(url, jo, status);
						}
						else
						{
							Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		// The body nests as {token, order}; the token sits at the top level, beside the order
		// object and not inside it.
		JSONObject request = new JSONObject();
		JSONObject jo = new JSONObject();
		JSONObject recvAddr = new JSONObject();
		JSONArray goodsArray = new JSONArray();
		try
		{
			request.put("token", prefs.getString("uid", ""));
			jo.put("user_id", user_id);
			jo.put("use_cart", use_cart);
			jo.put("distr", "");
			jo.put("pay_type", pay_id);
			jo.put("use_account", noUseMoney);
			// An act_id of "0" leaves out the discount array. act_id must be non-null, or equals
			// throws NullPointerException before anything is sent.
			if (!act_id.equals("0"))
			{
				JSONArray discounts = new JSONArray();
				JSONObject discount = new JSONObject();
				{
					discount.put("act_id", act_id);
					discount.put("act_type", act_type);
					discount.put("coupon_sn", identify);
				}
				discounts.put(discount);
				jo.put("discount", discounts);
			}

			jo.put("add_msg", memo);
			jo.put("we_chat", weChat);
			jo.put("invoice_content", is_invoice);
			jo.put("invoice_title", invoiceTitle);

			// score is an array holding one entry. score_money is noUseScore divided by 100 as a
			// float and formatted to two decimals, so 250 becomes "2.50".
			JSONArray scoreArray = new JSONArray();
			JSONObject score = new JSONObject();
			{
				score.put("score", noUseScore);
				DecimalFormat df = new DecimalFormat("0.00");
				score.put("score_money", df.format(Float.valueOf(noUseScore) / 100));
			}
			scoreArray.put(score);
			jo.put("score", scoreArray);

			// Each goods entry carries only rec_id and goods_number; the other OrderGoods fields
			// are not sent.
			for (int i = 0; i < goods.size(); i++)
			{
				JSONObject goodsItem = new JSONObject();
				{
					goodsItem.put("rec_id", goods.get(i).recId);
					goodsItem.put("goods_number", goods.get(i).goodsNumber);
				}
				goodsArray.put(goodsItem);
			}

			// address must be non-null, or reading addressId throws NullPointerException.
			recvAddr.put("address_id", address.addressId);
			recvAddr.put("cons", address.consignee);
			recvAddr.put("country", 1);
			recvAddr.put("priv", address.provinceCode);
			recvAddr.put("city", address.cityCode);
			recvAddr.put("dist", address.districtCode);
			recvAddr.put("addr", address.address);
			recvAddr.put("zip", address.zipcode);
			recvAddr.put("tel", "");
			recvAddr.put("mobile", address.mobile);

			jo.put("recv_addr", recvAddr);
			jo.put("goods", goodsArray);
			jo.put("wx_code", weChatcard);
			jo.put("wx_score", weChatScore);
			jo.put("total_price", totalPrice);

			// bonus is sent only when noUseBonus is 1, as bonusMoney times 10, so 2.5 becomes
			// 25.0; any other value omits the key.
			if (noUseBonus == 1)
			{
				jo.put("bonus", bonusMoney * 10);
			}
			request.put("order", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=step_confirm_new").type(JSONObject.class).params(buildParams("app_order", "step_confirm_new", request.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * Builds the same order body as confirmOrderNew, adds a buy_now object for the single product,
	 * and posts to step_confirm rather than step_confirm_new.
	 */
	public void confirmBuyNowOrder(String user_id, int use_cart, String pay_id, String prd_id, String goods_id, String goods_number, AddressInfo address, ArrayList<OrderGoods> goods,
			int is_invoice, String invoiceTitle, String memo, String act_id, String act_type, String identify, String weChat, int noUseScore, float noUseMoney, String weChatcard,
			float weChatScore, String totalPrice, int noUseBonus, float bonusMoney)
	{
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					Log.w("tree balance", "" + jo);
					if (jo != null)
					{
						if ((jo.getInt("code")) == 0)
						{
							JSONObject content = jo.optJSONObject("content");
							DecimalFormat df = new DecimalFormat("0.00");
							moneyPaid = df.format(content.optDouble("money_paid"));
							CartModel.this.a(url, jo, status);
						}
						else
						{
							Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		JSONObject request = new JSONObject();
		JSONObject jo = new JSONObject();
		JSONObject nowBuy = new JSONObject();
		JSONObject recvAddr = new JSONObject();
		JSONArray goodsArray = new JSONArray();
		try
		{
			request.put("token", prefs.getString("uid", ""));
			jo.put("user_id", user_id);
			jo.put("use_cart", use_cart);
			jo.put("distr", "");
			jo.put("pay_type", pay_id);
			jo.put("use_account", noUseMoney);
			if (!act_id.equals("0"))
			{
				JSONArray discounts = new JSONArray();
				JSONObject discount = new JSONObject();
				{
					discount.put("act_id", act_id);
					discount.put("act_type", act_type);
					discount.put("coupon_sn", identify);
				}
				discounts.put(discount);
				jo.put("discount", discounts);
			}

			jo.put("add_msg", memo);
			jo.put("we_chat", weChat);
			jo.put("invoice_content", is_invoice);
			jo.put("invoice_title", invoiceTitle);

			JSONArray scoreArray = new JSONArray();
			JSONObject score = new JSONObject();
			{
				score.put("score", noUseScore);
				DecimalFormat df = new DecimalFormat("0.00");
				score.put("score_money", df.format(Float.valueOf(noUseScore) / 100));
			}
			scoreArray.put(score);
			jo.put("score", scoreArray);
			
			// prd_id, goods_id and goods_number go under buy_now as the caller's strings; the
			// goods list below is still sent alongside them.
			nowBuy.put("prd_id", prd_id);
			nowBuy.put("goods_id", goods_id);
			nowBuy.put("goods_number", goods_number);

			for (int i = 0; i < goods.size(); i++)
			{
				JSONObject goodsItem = new JSONObject();
				{
					goodsItem.put("rec_id", goods.get(i).recId);
					goodsItem.put("goods_number", goods.get(i).goodsNumber);
				}
				goodsArray.put(goodsItem);
			}

			recvAddr.put("address_id", address.addressId);
			recvAddr.put("cons", address.consignee);
			recvAddr.put("country", 1);
			recvAddr.put("priv", address.provinceCode);
			recvAddr.put("city", address.cityCode);
			recvAddr.put("dist", address.districtCode);
			recvAddr.put("addr", address.address);
			recvAddr.put("zip", address.zipcode);
			recvAddr.put("tel", "");
			recvAddr.put("mobile", address.mobile);

			jo.put("buy_now", nowBuy);
			jo.put("recv_addr", recvAddr);
			jo.put("goods", goodsArray);
			jo.put("wx_code", weChatcard);
			jo.put("wx_score", weChatScore);
			jo.put("total_price", totalPrice);

			if (noUseBonus == 1)
			{
				// Same rule as confirmOrderNew: 2.5 is sent as 25.0, and only when noUseBonus is
				// 1.
				jo.put("bonus", bonusMoney * 10);
			}
			request.put("order", jo);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=step_confirm").type(JSONObject.class).params(buildParams("app_order", "step_confirm", request.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器

	}

	/**
	 * 保存发票
	 * 
	 * @param invoiceTitle
	 * @param invoice_type
	 */
	public void saveInvoice(String invoiceTitle, String invoice_type)
	{
		// The response is passed to a without checking its code or parsing it.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				if (jo == null)
				{
					return;
				}
				try
				{
					CartModel.this.a(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
			jo.put("invoice_title", invoiceTitle);
			// invoice_type is sent under the key "invoice_content", the same key the confirm
			// methods use for is_invoice.
			jo.put("invoice_content", invoice_type);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=invoice_save").type(JSONObject.class).params(buildParams("app_order", "invoice_save", jo.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 立即购买
	 * 
	 * @param goods_id
	 * @param goods_number
	 * @param prd_id
	 * @param price
	 * @param goods_name
	 * @param prd_props
	 * @param img_thumb
	 */
	public void buyNow(String goods_id, String goods_number, String prd_id, String price, String goods_name, String prd_props, String img_thumb)
	{
		// On success, fills address, orderInfo, remark, orderGoods, mobile, account, score,
		// rawJson, paymentTypes, couponList, invoiceSwitch and scoreConvert before calling a.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				com.ZalteZa.model.Logger.log("tree", "buyNow " + jo);
				CartModel.this.b(url, jo, status);
				try
				{
					CheckoutResponse pr = new CheckoutResponse();
					pr.parseBuyNow(jo);

					if (jo != null)
					{
						if ((jo.getInt("code")) == 0)
						{
							CheckoutInfo checkoutInfo = pr.detail;

							// These three are overwritten on every success, even when the parsed
							// values are null.
							address = checkoutInfo.address;
							orderInfo = checkoutInfo.orderInfo; // 购买信息
							remark = checkoutInfo.remark;

							ArrayList<OrderGoods> goodsList = checkoutInfo.orderGoods;
							// orderGoods is replaced only by a non-empty list; a missing or empty
							// list keeps the goods left by the previous checkout.
							if (goodsList != null && goodsList.size() > 0)
							{
								orderGoods.clear();
								orderGoods.addAll(goodsList);
							}

							JSONObject content = jo.optJSONObject("content");
							// mobile and account come from the first entry of content.user;
							// getString throws JSONException if either key is absent, so a is not
							// reached.
							JSONObject user = content.optJSONArray("user").optJSONObject(0);
							mobile = user.getString("mobile");
							account = user.getString("account");

							// score merges the first two entries of content.score: "100" with
							// "null" gives "100", "null" with "null" gives "0", "null" with "30"
							// gives "30", and "100" with "30" gives "130".
							JSONArray scores = content.optJSONArray("score");
							String firstScore = scores.getJSONObject(0).optString("score");
							String secondScore = scores.getJSONObject(1).optString("score");
							if (secondScore == null || secondScore.equals("null"))
							{
								score = firstScore;
								if (firstScore.equals("null"))
								{
									score = "0";
								}
							}
							else
							{
								// A "null" first score counts as 0. Integer.valueOf throws
								// NumberFormatException, which the JSONException handler does not
								// catch, if either score is other non-numeric text.
								score = "" + ((firstScore.equals("null") ? 0 : Integer.valueOf(firstScore)) + Integer.valueOf(secondScore));
							}
							rawJson = jo.toString();

							ArrayList<PAYMENT> payments = checkoutInfo.payments;
							// Like orderGoods, paymentTypes and couponList change only when the
							// parsed list is non-empty.
							if (payments != null && payments.size() > 0)
							{
								paymentTypes.clear();
								paymentTypes.addAll(payments);
							}

							ArrayList<Coupon> coupons = checkoutInfo.discounts;
							if (coupons != null && coupons.size() > 0)
							{
								couponList.clear();
								couponList.addAll(coupons);
							}

							invoiceSwitch = content.optInt("invoice_switch");
							scoreConvert = content.optInt("score_convert");
							CartModel.this.a(url, jo, status);
						}
						else
						{
							Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			// The caller's price, img_thumb and prd_props are sent as goods_price, img_url and
			// prd_specs.
			jo.put("goods_id", goods_id);
			jo.put("goods_number", goods_number);
			jo.put("prd_id", prd_id);
			jo.put("goods_price", price);
			jo.put("img_url", img_thumb);
			jo.put("goods_name", goods_name);
			jo.put("prd_specs", prd_props);
			jo.put("token", prefs.getString("uid", ""));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=one_click_buy").type(JSONObject.class).params(buildParams("app_order", "one_click_buy", jo.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 配送费
	 * 
	 * @param orderGoods
	 * @param distrId
	 */
	public void calcDeliverFee(String distrId, ArrayList<OrderGoods> orderGoods)
	{
		// Changes no fields; a success is handed to a and a failure shows the server message in a
		// Toast.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				com.ZalteZa.model.Logger.log("tree", "getDeliverFee " + jo);
				CartModel.this.b(url, jo, status);
				if (jo == null)
				{
					return;
				}
				try
				{
					if ((jo.getInt("code")) == 0)
					{
						CartModel.this.a(url, jo, status);
					}
					else
					{
						Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		JSONArray arr = new JSONArray();
		try
		{
			jo.put("dist_id", distrId);
			jo.put("token", prefs.getString("uid", ""));

			// orderGoods here is the parameter, which hides the field of the same name. Each item
			// sends shop_id, goods_id, product_id and goods_number.
			for (int i = 0; i < orderGoods.size(); i++)
			{
				JSONObject obj = new JSONObject();
				obj.put("shop_id", orderGoods.get(i).shopId);
				obj.put("goods_id", orderGoods.get(i).goodsId);
				obj.put("product_id", orderGoods.get(i).prdId);
				obj.put("goods_number", orderGoods.get(i).goodsNumber);
				arr.put(obj);
			}
			jo.put("buy_goods_arr", arr);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=calc_deliver_fee").type(JSONObject.class).params(buildParams("app_order", "calc_deliver_fee", jo.toString())); // 接口信息
		// Sent without a progress dialog.
		query.send(cb); // 发送到服务器
	}

	/**
	 * 结算 传入一系列参数
	 * 
	 * @param shopId 商店ID
	 * @param cart_id 购物车列表ID
	 */
	public void checkoutCart(ArrayList<String> shopId, ArrayList<String> cart_id)
	{
		// Parses with parseCheckout and then fills the same fields, by the same rules, as buyNow.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					CheckoutResponse parser = new CheckoutResponse();
					parser.parseCheckout(jo);

					if (jo != null)
					{
						com.ZalteZa.model.Logger.log("tree cartList", "aq" + jo);
						if ((jo.getInt("code")) == 0)
						{
							CheckoutInfo checkoutInfo = parser.detail;
							address = checkoutInfo.address;
							orderInfo = checkoutInfo.orderInfo; // 购买信息
							remark = checkoutInfo.remark;

							ArrayList<OrderGoods> goodsList = checkoutInfo.orderGoods;
							if (goodsList != null && goodsList.size() > 0)
							{
								orderGoods.clear();
								orderGoods.addAll(goodsList);
							}
							rawJson = jo.toString();

							JSONObject content = jo.optJSONObject("content");
							JSONObject user = content.optJSONArray("user").optJSONObject(0);
							mobile = user.getString("mobile");
							account = user.getString("account");

							JSONArray scores = content.optJSONArray("score");
							String firstScore = scores.getJSONObject(0).optString("score");
							String secondScore = scores.getJSONObject(1).optString("score");
							if (secondScore == null || secondScore.equals("null"))
							{
								score = firstScore;
								if (firstScore.equals("null"))
								{
									score = "0";
								}
							}
							else
							{
								// The same two-score merge as in buyNow: "100" and "30" give
								// "130".
								score = "" + ((firstScore.equals("null") ? 0 : Integer.valueOf(firstScore)) + Integer.valueOf(secondScore));
							}

							ArrayList<PAYMENT> payments = checkoutInfo.payments;
							if (payments != null && payments.size() > 0)
							{
								paymentTypes.clear();
								paymentTypes.addAll(payments);
							}

							ArrayList<Coupon> coupons = checkoutInfo.discounts;
							if (coupons != null && coupons.size() > 0)
							{
								couponList.clear();
								couponList.addAll(coupons);
							}

							invoiceSwitch = content.optInt("invoice_switch");
							scoreConvert = content.optInt("score_convert");
							CartModel.this.a(url, jo, status);
						}
						else
						{
							Toast.makeText(CartModel.this.context, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject cart = new JSONObject();
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
			// Each shop id becomes a key whose value is the cart id at the same index, so cart_id
			// must be at least as long as shopId or get throws IndexOutOfBoundsException. A
			// repeated shop id keeps the later value: shop ids ["7","7"] with cart ids ["a","b"]
			// give {"7":"b"}.
			for (int i = 0; i < shopId.size(); i++)
			{
				cart.put(shopId.get(i), cart_id.get(i));
			}
			jo.put("cart", cart);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_order&m=step_checkout_new").type(JSONObject.class).params(buildParams("app_order", "step_checkout_new", jo.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 获取发票列表数据
	 */
	public void getInvoiceList()
	{
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				CartModel.this.b(url, jo, status);
				try
				{
					CheckoutResponse pr = new CheckoutResponse();
					pr.parseInvoices(jo);
					Log.w("tree getInvoiceList", "" + jo);

					if (jo != null)
					{
						// invoices is replaced in full on any non-null response, so an empty
						// parsed list clears it.
						ArrayList<Invoice> parsedInvoices = pr.detail.invoices;
						invoices.clear();
						invoices.addAll(parsedInvoices);
						CartModel.this.a(url, jo, status);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("token", prefs.getString("uid", ""));
			// Asks for page 1 only, with up to 50 rows.
			jo.put("page", 1);
			jo.put("rows", 50);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_user&m=invoice_list").type(JSONObject.class).params(buildParams("app_user", "invoice_list", jo.toString())); // 接口信息
		com.ZalteZa.view.WaitDialog dialog = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
		query.progress(dialog.dialog).send(cb); // 发送到服务器
	}

	/**
	 * 
	 * 删除购物车商品
	 * 
	 * @param cart_id
	 */
	public void deleteGoods(int cart_id)
	{
		// Unlike the other callbacks, this one never calls b and passes even a null response to a.
		com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				Log.w("tree", "deleteGoods " + jo);
				try
				{
					CartModel.this.a(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("cart_id", cart_id);
			jo.put("token", prefs.getString("uid", ""));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		cb.url("c=app_cart&m=delete_goods").type(JSONObject.class).params(buildParams("app_cart", "delete_goods", jo.toString())); // 接口信息
		// Sent without a progress dialog.
		query.send(cb); // 发送到服务器
	}

}
