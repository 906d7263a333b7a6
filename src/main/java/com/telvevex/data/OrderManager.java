/*
 * Wraps the order endpoints: listing and paging orders, payment, cancellation, receipt
 * confirmation, logistics lookup and the return flow. Every request carries the value saved under
 * "uid" in the "userInfo" preferences as its token, or an empty string before any login, and every
 * callback hands the reply to b first and to a only when its code is 0. Results for screens live
 * in public fields: orders from the list and return-detail calls, payments and pageInfo from the
 * list calls, logistics and logisticsCompany from the logistics call. getOrderList starts the list
 * over at page 1 and loadMoreOrders appends the next page.
 */
package com.telvevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.telvevex.R;
import com.telvevex.object.IntRange;
import com.telvevex.object.LogisticsInfo;
import com.telvevex.object.Note;
import com.telvevex.object.OrderInfo;
import com.telvevex.object.PAYMENT;
import com.telvevex.object.PageInfo;
import com.telvevex.parser.LogisticsResponse;
import com.telvevex.parser.OrderListResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class OrderManager extends com.ZalteZa.model.BaseModel {
    
    /**
     * Replaced by whichever list reply with code 0 arrived last, first page or later page.
     */
    public PageInfo pageInfo; //分页对象
    /**
     * Set from the company of the last getLogistics reply with code 0.
     */
    public String logisticsCompany; //物流公司
    
    private int page = 1;
    /**
     * getReturnInfo and getOrderList replace its contents, loadMoreOrders appends to it; a screen
     * reading it sees the effect of whichever reply arrived last.
     */
    public ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
    /**
     * Holds the tracking notes of the last successful getLogistics reply.
     */
    public ArrayList<Note> logistics = new ArrayList<Note>();
        
    /**
     * Refilled only when a first-page reply carries a non-empty payment list, so older entries
     * survive a reply without one.
     */
    public ArrayList<PAYMENT> payments = new ArrayList<PAYMENT>();
    
    public String statusText = "";
    public String selectedStatus = "";
    public String selectedFilter = "";
    
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    public OrderManager(Context context) {
        super(context);

        prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
        
    //获取退货详情
    public void getReturnInfo(String order_sn){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    // The reply is parsed before the null and code checks, but orders only changes
                    // when the code is 0.
                    OrderListResponse orderList = new OrderListResponse();
                    orderList.parseReturnOrder(t);
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            OrderManager.this.query.log("tree", "getReturmInfo" + t);
                            final ArrayList<OrderInfo> data = orderList.orders;
                            // Emptied on every code 0 reply, so a reply with no return orders
                            // leaves orders empty rather than holding the previous list.
                            orders.clear();
                            if (data != null && data.size() > 0) {
                                orders.clear();
                                orders.addAll(data);
                            }
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty token is sent when no login has stored one under "uid".
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("order_sn", order_sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=return_order").type(JSONObject.class).params(buildParams("app_order", "return_order", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        // The wait dialog is tied to this request through progress.
        query.progress(manager.dialog).send(cb);
    }
    
    //请求订单列表,第一页
    public void getOrderList(String status, int has_comment){
        page = 1;
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                // b sees every reply, including null ones and non-zero codes, which this callback
                // otherwise drops without a toast.
                OrderManager.this.b(tag, t, response);
                try {
                    OrderManager.this.query.log("tree", "getOrderList" + t);
                    OrderListResponse orderList = new OrderListResponse();
                    orderList.parseOrders(t);
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            final ArrayList<OrderInfo> data = orderList.orders;
                            // Cleared on each code 0 reply, so an empty first page empties the
                            // list instead of keeping orders from an earlier filter.
                            orders.clear();
                            if (data != null && data.size() > 0) {
                                orders.clear();
                                orders.addAll(data);
                            }
                            // Replaced even when the page holds no orders, so paging state always
                            // matches the latest first-page reply.
                            pageInfo = orderList.page;
                            final ArrayList<PAYMENT> detailsArr = orderList.payments;
                            if (detailsArr != null && detailsArr.size() > 0) {
                                payments.clear();
                                payments.addAll(detailsArr);
                            }
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        IntRange intRange = new IntRange();
        // intRange.end fixes the requested page at 1, so this call always asks for the first ten
        // orders.
        intRange.end = 1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("query_order_status", status);
            jsonObject.put("page", intRange.end);
            // Ten rows per page, the same size loadMoreOrders asks for.
            jsonObject.put("rows", 10);
            // has_comment 0 adds the comment-flag field with value 0; any other value, for example
            // 1, leaves the field out.
            if (has_comment == 0) {
                jsonObject.put("query_order_comment_flag", has_comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=all_list").type(JSONObject.class).params(buildParams("app_order", "all_list", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        query.progress(manager.dialog).send(cb);
    }
    
    //请求更多订单
    public void loadMoreOrders(String status, int has_comment, int page){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    OrderListResponse orderList = new OrderListResponse();
                    orderList.parseOrders(t);
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            final ArrayList<OrderInfo> data = orderList.orders;
                            if (data != null && data.size() > 0) {
                                // Appends without clearing, so orders grows by one page per
                                // successful reply; an empty page adds nothing.
                                orders.addAll(data);
                            }
                            pageInfo = orderList.page;
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        IntRange intRange = new IntRange();
        intRange.end = (int) Math.ceil((orders.size()*1.0)/10)+1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("query_order_status", status);
            // The caller passes the page it already has and the following one is requested: a page
            // argument of 2 asks for page 3.
            jsonObject.put("page", page+1);
            jsonObject.put("rows", 10);
            if (has_comment == 0) {
                jsonObject.put("query_order_comment_flag", has_comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=all_list").type(JSONObject.class).params(buildParams("app_order", "all_list", jsonObject.toString()));
        // Sent without a wait dialog, unlike the first-page request.
        query.send(cb);
    }
    
    //订单支付
    public void getStepPay(String order_sn, String pay_code){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            // Only a code 0 reply is logged and passed to a; any other code is
                            // dropped without a toast.
                            Log.e("tree", "getStepPay" + t);
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("order_sn", order_sn);
            // pay_code is sent as given, alongside the order number and the stored token.
            jsonObject.put("pay_code", pay_code);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=step_pay").type(JSONObject.class).params(buildParams("app_order", "step_pay", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        query.progress(manager.dialog).send(cb);
    }
    
    //退货物流
    public void submitReturnStep(String order_sn, String shopping_type, String shopping_no, String phone, String voucher_images){
        // Callback passes a code 0 reply to a and drops every other reply after b has seen it.
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            OrderManager.this.query.log("tree", "getReturmInfo" + t);
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            // step is fixed at 3 here, and the body carries the shipping fields, while returnOrder
            // sends a caller-chosen step with goods and refund details to the same return_order
            // method.
            jsonObject.put("step", 3);
            jsonObject.put("order_sn", order_sn);
            jsonObject.put("shopping_type", shopping_type);
            jsonObject.put("shopping_no", shopping_no);
            jsonObject.put("phone", phone);
            jsonObject.put("voucher_images", voucher_images);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=return_order").type(JSONObject.class).params(buildParams("app_order", "return_order", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        query.progress(manager.dialog).send(cb);
    }

    //退货申请
    public void returnOrder(String order_sn,
                            String step,
                            JSONObject goods,
                            String return_type,
                            String money,
                            String reason,
                            String return_desc,
                            String goods_images){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    OrderListResponse orderList = new OrderListResponse();
                    // The parsed result is not read by this callback; only the code decides
                    // whether a runs.
                    orderList.parseReturnOrder(t);
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            OrderManager.this.query.log("tree", "returnOrder" + t);
                            OrderManager.this.a(tag, t, response);
                    } 
                } 
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("order_sn", order_sn);
            jsonObject.put("step", step);
            // Only step "2" adds return_modify 1, so step "1" sends no return_modify; step must
            // not be null, since equals is called on it.
            if(step.equals("2")){
                jsonObject.put("return_modify", 1);
            }
            // goods is put as a JSON object, so it is nested as structured JSON inside the body
            // rather than sent as a string.
            jsonObject.put("goods", goods);
            jsonObject.put("return_type", return_type);
            jsonObject.put("money", money);
            jsonObject.put("reason", reason);
            jsonObject.put("return_desc", return_desc);
            jsonObject.put("goods_images", goods_images);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=return_order").type(JSONObject.class).params(buildParams("app_order", "return_order", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        query.progress(manager.dialog).send(cb);
    }
    
    //取消订单
    public void cancelOrder(String order_sn){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    if(t!=null){
                        int code = t.getInt("code");
                        // A code 0 reply is logged and passed to a; other codes produce no toast.
                        if (code == 0) {
                            OrderManager.this.query.log("tree", "orderCancle" + t);
                            OrderManager.this.a(tag, t, response);
                        } 
                    } 
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("order_sn", order_sn);
            query.log("tree content", "orderCancle" + order_sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Uses the step_cancel_s method of app_order and is sent without a wait dialog.
        cb.url("c=app_order&m=step_cancel_s").type(JSONObject.class).params(buildParams("app_order", "step_cancel_s", jsonObject.toString()));
        query.send(cb);
    }
    
    
    //获取物流信息
    public void getLogistics(String ex_no, String order_sn){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            // The logistics parser runs only for code 0 replies.
                            LogisticsResponse detail = new LogisticsResponse();
                            detail.parseItem(t);
                            OrderManager.this.query.log("tree", "getLogistics" + t);
                            final LogisticsInfo data = detail.item;
                            logisticsCompany = data.company;
                            final ArrayList<Note> detailsArr = data.notes;
                            // Cleared on each code 0 reply, so a reply with no notes leaves
                            // logistics empty rather than showing an earlier order's notes.
                            logistics.clear();
                            if (detailsArr != null && detailsArr.size() > 0) {
                                logistics.addAll(detailsArr);
                            }
                            OrderManager.this.a(tag, t, response);
                        } 
                    }else{
                        Toast.makeText(OrderManager.this.context, "没有物流信息", 0).show();
                    }
                } catch (JSONException e) {
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", prefs.getString("uid", ""));
            jsonObject.put("ex_no", ex_no);
            jsonObject.put("order_sn", order_sn);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        cb.url("c=app_order&m=get_logistics_information").type(JSONObject.class).params(buildParams("app_order", "get_logistics_information", jsonObject.toString()));
        com.ZalteZa.view.WaitDialog manager = new com.ZalteZa.view.WaitDialog(context, context.getResources().getString(R.string.hold_on));
        // The wait dialog is tied to this request through progress.
        query.progress(manager.dialog).send(cb);
    }
    
    //订单确认收货
    public void confirmReceipt(String order_sn){
        com.ZalteZa.model.RequestCallback<JSONObject> cb = new com.ZalteZa.model.RequestCallback<JSONObject>() {
            @Override
            public void callback(String tag, JSONObject t,
                    AjaxStatus response) {
                OrderManager.this.b(tag, t, response);
                try {
                    if(t!=null){
                        int code = t.getInt("code");
                        if (code == 0) {
                            // A code 0 reply is logged and passed to a; other codes are dropped
                            // after b.
                            OrderManager.this.query.log("tree", "ordereceive" + t);
                            OrderManager.this.a(tag, t, response);
                    }
                }
            } catch (JSONException e) {
            }
        }
    };
    JSONObject jsonObject = new JSONObject();
    try {
        jsonObject.put("token", prefs.getString("uid", ""));
        jsonObject.put("order_sn", order_sn);
        query.log("tree content", "orderCancle" + order_sn);
    } catch (JSONException e) {
        e.printStackTrace();
        return;
    }
    // Uses the step_receive method and, like cancelOrder, is sent without a wait dialog.
    cb.url("c=app_order&m=step_receive").type(JSONObject.class).params(buildParams("app_order", "step_receive", jsonObject.toString()));
        query.send(cb);
    }
}
