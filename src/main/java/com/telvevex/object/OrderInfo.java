/*
 * Holds one order, or one return request, parsed from JSON. parseOrder reads a plain order and
 * parses each goods line with OrderGoods.parseFull. parseReturnOrder reads a response where the
 * order is the first element of "order", takes goods lines from the top level through
 * OrderGoods.parseSimple, and reads return details from "return_order" and "return". Both append
 * to goods, so parsing twice into the same instance repeats lines, and both keep the order's JSON
 * text in rawJson.
 */
package com.telvevex.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	
	//not all use below
	public String orderId;
	public String goodsAmount;		//total price of goods
	/**
	 * optDouble gives NaN when use_account is missing or not a number.
	 */
	public double useAccount;
	/**
	 * Set only by parseReturnOrder, from the same order_amount key that fills orderAmount.
	 */
	public double orderAmountNum;	//total amount, double
	public String orderAmount;		//total amount, String
	public String addTime;
	public String orderStatusName;
	public int refundStatus;
	public int scoreDiscount;
	public int onlyRefund;			//0 if only_refund is present, else 1
	public String rawJson;			//order json data as received
	
	/**
	 * Filled only by parseReturnOrder, from the goods array inside the "return" object.
	 */
	public ArrayList<OrderGoods> returnGoods = new ArrayList<OrderGoods>();
	
	//for order info
	public ArrayList<OrderGoods> goods = new ArrayList<OrderGoods>();
	public String orderSn;
	public String mainOrderSn;
	/**
	 * parseOrder sets it only when main_money_paid exists; parseReturnOrder takes it from the
	 * order's money_paid.
	 */
	public String mainMoneyPaid;
	public String subOrderSn;
	
	public String cancelStatus;
	public String payStatus;		//pay or not
	public String confirmStatus;
	public String commentStatus;
	public String returnStatus;
	
	public String moneyPaid;
	public String discount;
	public String discountPrice;
	public String shippingFee;

	public String consignee;
	public String mobile;
	public String address;
	
	public String addMessage;		//note of order

	public String payName;
	public String shippingName;
	public String shippingNo;		//ti ding dan dan hao	
	public String shopAvatar;
	public String shopName;
	
	//for return order detail
	public String step;
	public String sign;
	
	public String goodsImages;
	public String returnDesc;		//refund reason
	public String returnReason;		//refund reason
	public String refusalReason;
	public String refusalReason2;
	public String refundAmount;		//money asked back by the return request
	
	public void parseOrder(JSONObject json) throws JSONException {
		if(json != null){
			rawJson = json.toString();
			
			addTime = json.optString("add_time");
			orderStatusName = json.optString("order_status_name");
			orderAmount = json.optString("order_amount");
			JSONArray goodsArray = json.optJSONArray("goods");
			if(goodsArray != null){
				for (int i = 0; i < goodsArray.length(); i++) {
					JSONObject goodsJson = goodsArray.getJSONObject(i);
					OrderGoods goods_item = new OrderGoods();
					goods_item.parseFull(goodsJson);
					this.goods.add(goods_item);
				}
			}
			//order operation status
			if (json.has("status")){
				// When "status" is present it must be an object, because its fields are read
				// straight from the result.
				JSONObject status = json.optJSONObject("status");
				cancelStatus = status.optString("cancel");
				payStatus = status.optString("pay");
				confirmStatus = status.optString("confirm");
				commentStatus = status.optString("comment");
				returnStatus = status.optString("return");
			}
			
			orderSn = json.optString("order_sn");
			mainOrderSn = json.optString("main_order_sn");
			// subOrderSn comes from "m_order_sn".
			subOrderSn = json.optString("m_order_sn");
			if (json.has("main_money_paid")){
				mainMoneyPaid = json.optString("main_money_paid");
			}
			orderId = json.optString("order_id");
			moneyPaid = json.optString("money_paid");
			discount = json.optString("discount");
			useAccount = json.optDouble("use_account");
			discountPrice = json.optString("discount_price");
			shippingFee = json.optString("shipping_fee");
			
			consignee = json.optString("consignee");
			mobile =  json.optString("mobile");
			address = json.optString("complete_address");
			
			addMessage =  json.optString("add_message");

			payName =  json.optString("pay_name");
			shippingName = json.optString("shipping_name");
			shippingNo = json.optString("shipping_no");
			shopAvatar =  json.optString("shop_avatar");
			shopName =  json.optString("shop_name");
			
			// A missing refund_status or score_discount gives 0.
			refundStatus =  json.optInt("refund_status");
			scoreDiscount = json.optInt("score_discount");
		}
	}
	
	/**
	 * Unlike parseOrder, json must not be null here.
	 */
	public void parseReturnOrder(JSONObject json) throws JSONException {
		
		// Only the presence of the key counts; its value is never read.
		if (json.has("only_refund")){ //0 if only_refund is present, else 1
			onlyRefund = 0;
		}else{
			onlyRefund = 1;
		}
		
		shopName = json.optString("shop_name");
		
		step = json.optString("step");
		sign = json.optString("sign");
		returnStatus = json.optString("return_status");
		
		// getJSONArray throws JSONException when "order" is missing, and getJSONObject(0) throws
		// when the array is empty, so both are preconditions.
		JSONArray orderArray = json.getJSONArray("order");
		JSONObject orderJson = orderArray.getJSONObject(0);
		if(orderJson != null){
			rawJson = orderJson.toString();
			
			addTime = orderJson.optString("add_time");
			address = orderJson.optString("complete_address");
			mobile = orderJson.optString("mobile");
			consignee = orderJson.optString("consignee");
			orderStatusName = orderJson.optString("order_status_name");
			orderAmount = orderJson.optString("order_amount");
			
			// The goods lines come from the top-level object, not from the order element.
			JSONArray goodsArray = json.optJSONArray("goods");
			if(goodsArray != null){
				for (int i = 0; i < goodsArray.length(); i++) {
					JSONObject goodsJson = goodsArray.getJSONObject(i);
					OrderGoods goods_item = new OrderGoods();
					goods_item.parseSimple(goodsJson);
					this.goods.add(goods_item);
				}
			}
			
			// orderSn is overwritten below by the return order's order_sn when return_order has an
			// entry.
			orderSn = orderJson.optString("order_sn");
			goodsAmount = orderJson.optString("goods_amount");
			useAccount = orderJson.optDouble("use_account");
			
			// In a return the paid amount goes into mainMoneyPaid, while moneyPaid is left unset.
			mainMoneyPaid = orderJson.optString("money_paid");
			orderAmountNum = orderJson.optDouble("order_amount");
			shippingFee = orderJson.optString("shipping_fee");
			
			shippingName = orderJson.optString("shipping_name");
			shippingNo = orderJson.optString("shipping_no");
			
			// "return_order" must exist, or JSONException is thrown; an empty array leaves every
			// return field null.
			JSONArray returnOrderArray = json.getJSONArray("return_order");
			if (returnOrderArray.length() > 0){
				JSONObject returnOrder = returnOrderArray.getJSONObject(0);
				orderSn = returnOrder.optString("order_sn");
				goodsImages = returnOrder.optString("goods_images");
				returnDesc = returnOrder.optString("return_desc");
				returnReason =  returnOrder.optString("reason");
				refusalReason =  returnOrder.optString("reasons_for_refusal");
				refusalReason2 =  returnOrder.optString("reasons_for_refusal2");
				refundAmount = returnOrder.optString("money");
			}
			
			// "return" is optional; without it returnGoods stays empty.
			JSONObject returnJson = json.optJSONObject("return");
			if (returnJson != null){
				JSONArray returnGoodsArray = returnJson.optJSONArray("goods");
				if (returnGoodsArray != null){
					for (int i = 0; i < returnGoodsArray.length(); i++) {
						JSONObject goodsJson = returnGoodsArray.getJSONObject(i);
						OrderGoods goods_item = new OrderGoods();
						goods_item.parseSimple(goodsJson);
						this.returnGoods.add(goods_item);
					}
				}
			}
		}
	}

}
