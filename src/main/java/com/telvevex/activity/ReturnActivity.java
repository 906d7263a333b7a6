/*
 * Runs the first screen of a refund or return request for one order. onCreate reads orderSN and
 * step from the intent, asks OrderManager for the return info and wires up the form. onReply fills
 * the form from orders.get(0), and for step 2 it also restores the earlier reason, description,
 * photo and selected goods. A photo is JPEG-encoded and uploaded through UserManager, whose reply
 * sets path. The submit button builds a recId-to-goodsId JSON map, checks the reason and amount,
 * and sends returnOrder; its reply opens the next screen, chosen by returnType.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseCropImageActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.adapter.ReturnGoodsAdapter;
import com.telvevex.data.OrderManager;
import com.telvevex.data.UserManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends BaseCropImageActivity implements
        ReplyListener {
    private ListView goodsList;
    /**
     * Read from the intent extra "step", and 1 when the extra is absent. A value of 2 makes
     * onReply prefill the form from the existing return, and the value is sent as text with the
     * submission.
     */
    private int step;
    private Spinner reasonSpinner;
    /**
     * Index 0 is a prompt, not a reason, and the submit handler rejects it. The handler sends
     * REASONS[reasonIndex] as text, and step 2 matches the stored reason against these strings, so
     * the text of each entry must stay stable.
     */
    private static final String[] REASONS = {
            "请选择退货/退款原因",
            "协商一致退款",
            "未按预约时间发货",
            "缺货",
            "拍错，多拍，不想要",
            "其他"
    };

    private int reasonIndex = 0; //选择的退货/退款原因的下标
    private String orderSn;
    private TextView titleText;
    private TextView orderNumberText;
    private TextView timeText;
    private TextView refundMoneyText;
    private TextView returnTypeText;
    private TextView feeText;
    private TextView totalText;
    private TextView numText;
    private TextView shopText;
    private TextView logisticsText;
    private TextView logisticsNumText;
    private TextView refundHintText;
    private TextView rightText;
    private LinearLayout rightButton;
    private ImageView backButton;
    private ReturnGoodsAdapter adapter;
    private OrderManager orderData;
    /**
     * Refund total shown in refundMoneyText. onReply sets it for refund-only orders and
     * recalculateRefund sets it otherwise; a value of 0 blocks submission.
     */
    private double maxMoney;
    private EditText descEdit;
    /**
     * "1" for return-with-goods and "0" for refund only. The submit handler sets it, and onReply
     * reads it again to pick the next screen.
     */
    private String returnType;
    private ImageView addImage;
    private UserManager imageUpload;
    private TextView cartNameText;
    private TextView cartNumText;
    /**
     * Set just before returnOrder is sent and never cleared, so every later return_order reply is
     * treated as the submission result.
     */
    private boolean submitted;

    /**
     * Server path of the photo: the uploaded one, or goodsImages when step 2 prefills. It is sent
     * with the submission.
     */
    private String path;
    private ArrayAdapter reasonAdapter;

    /**
     * 上传图片
     */
    private void uploadBitmap(Bitmap bitmap) {
        // Encodes at JPEG quality 100 in memory. imageUpload has this activity as its listener, so
        // the upload reply reaches onReply's c=app_user&m=upload branch, which stores path.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        imageUpload.uploadAvatar(out.toByteArray());
    }

    /**
     * Shows the received bitmap at once, then uploads it. path changes only when the upload reply
     * arrives, so a submit before that sends the previous path.
     */
    @Override
    protected void a(int what, int resultCode, Bitmap bitmap) {
        super.a(what, resultCode, bitmap);
        addImage.setImageBitmap(bitmap);
        uploadBitmap(bitmap);
    }

    @Override
    public void onReply(String url, JSONObject jo, AjaxStatus status) {
        // The same callback serves both requests. submitted is set only by submit, so a response
        // before that fills the form, and a response after it moves to the next step.
        if (url.endsWith("c=app_order&m=return_order")) {
            if (submitted) {
                if (returnType.equals("1")) {
                    Intent intent = new Intent(ReturnActivity.this, ReturnStepTwoActivity.class);
                    intent.putExtra("orderSN", orderSn);
                    intent.putExtra("from", "stepOne");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ReturnActivity.this, ReturnStepFourActivity.class);
                    intent.putExtra("orderSN", orderSn);
                    intent.putExtra("from", "stepOne");
                    startActivity(intent);
                }
            } else {
                // Reads orders.get(0) throughout, so it relies on the return-info reply holding at
                // least one order.
                orderNumberText.setText("订单编号：" + orderData.orders.get(0).orderSn);
                timeText.setText("下单时间：" + orderData.orders.get(0).addTime);
                int num = 0;
                // num is handed to ReturnGoodsAdapter as its last argument. It is 1 only for
                // return-with-goods orders, the only case where the submit handler reads the
                // checked flags.
                if (orderData.orders.get(0).onlyRefund == 1) {
                    returnTypeText.setText("退货并退款");
                    num = 1;
                } else {
                    returnTypeText.setText("仅退款");
                    cartNameText.setVisibility(View.GONE);
                    cartNumText.setVisibility(View.GONE);
                    num = 0;
                    // Refund-only returns everything paid. With useAccount 10 and mainMoneyPaid
                    // "30", maxMoney is 40.0 and cashRefund is 30.0, so the hint reads 可退余额
                    // 10.0元，退款30.0元. A non-numeric mainMoneyPaid throws NumberFormatException.
                    double balanceUsed = orderData.orders.get(0).useAccount;
                    double moneyPaid = Double.valueOf(orderData.orders.get(0).mainMoneyPaid);
                    maxMoney = balanceUsed + moneyPaid;
                    // Computes the same cash-over-balance figure as recalculateRefund. Here
                    // maxMoney is balanceUsed + moneyPaid, so cash is moneyPaid, floored at zero in cashRefund.
                    double cash = maxMoney - balanceUsed;
                    double cashRefund = cash > 0 ? cash : 0;
                    refundMoneyText.setText("" + maxMoney);
                    refundHintText.setText("可退余额 " + balanceUsed + "元，退款" + cashRefund + "元");
                }
                feeText.setText(orderData.orders.get(0).shippingFee + "元");
                totalText.setText(orderData.orders.get(0).orderAmount);
                numText.setText(String.valueOf(orderData.orders.get(0).goods.size()));
                shopText.setText(orderData.orders.get(0).shopName);
                logisticsText.setText(orderData.orders.get(0).shippingName);
                logisticsNumText.setText(orderData.orders.get(0).shippingNo);
                adapter = new ReturnGoodsAdapter(ReturnActivity.this, ReturnActivity.this, orderData.orders.get(0).goods, num);
                goodsList.setAdapter(adapter);

                // Step 2 reopens an existing request, so the saved description, photo, reason and
                // returned goods are copied back into the form.
                if (step == 2) {
                    descEdit.setText(orderData.orders.get(0).returnDesc);
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .showImageForEmptyUri(R.drawable.add_image)
                            .showImageOnFail(R.drawable.add_image)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(com.ZalteZa.model.Query.root(ReturnActivity.this) + orderData.orders.get(0).goodsImages, addImage, options);
                    // Reuses the stored image path, so resubmitting without a new photo keeps it.
                    path = orderData.orders.get(0).goodsImages;
                    //获取原因----------
                    for (int i = 0; i < REASONS.length; i++) {
                        if (orderData.orders.get(0).returnReason.equals(REASONS[i])) {
                            reasonIndex = i;
                            reasonSpinner.setSelection(i);
                        }
                    }
                    // Marks a goods line checked only when both goodsId and recId match a returned
                    // line, so two lines with the same goodsId are told apart by recId. Checks are
                    // only ever set here, never cleared.
                    for (int i = 0; i < orderData.orders.get(0).goods.size(); i++) {
                        for (int j = 0; j < orderData.orders.get(0).returnGoods.size(); j++) {
                            if (orderData.orders.get(0).goods.get(i).goodsId.equals(orderData.orders.get(0).returnGoods.get(j).goodsId)
                                    && orderData.orders.get(0).goods.get(i).recId.equals(orderData.orders.get(0).returnGoods.get(j).recId)) {
                                orderData.orders.get(0).goods.get(i).checked = 1;
                                Log.e("tree", i + "!!!" + j);
                            }
                        }
                    }
                    // Redraws the list with the restored checks before recalculateRefund sums
                    // them.
                    adapter.notifyDataSetChanged();

                    recalculateRefund();
                }
            }
        } else if (url.endsWith("c=app_user&m=upload")) {
            JSONObject content = jo.optJSONObject("content");
            // Keeps a leading slash, so the path is stored in the same form as the goodsImages
            // value appended to the image host.
            path = "/" + content.optString("path");
        }
    }

    /**
     * Sums price × quantity over the checked goods and takes that share of goodsAmount, applied to
     * everything paid (mainMoneyPaid + useAccount). Example: one checked line of 2 × "10.00",
     * goodsAmount "40", mainMoneyPaid "30" and useAccount 10 give maxPrice 20, maxMoney 0.5 × 40 =
     * 20.0 and a cash refund of 20.0 − 10 = 10.0. The balance in the hint is the whole useAccount,
     * not a share. In this class it is called only from the step-2 branch of onReply.
     */
    public void recalculateRefund() {
        double maxPrice = 0;
        for (int i = 0; i < orderData.orders.get(0).goods.size(); i++) {
            if (orderData.orders.get(0).goods.get(i).checked == 1) {
                maxPrice += Double.valueOf(orderData.orders.get(0).goods.get(i).goodsPrice) * Integer.valueOf(orderData.orders.get(0).goods.get(i).goodsNumber);
            }
        }
            double balanceUsed=orderData.orders.get(0).useAccount;
        // 按所选商品占订单商品总价的比例计算退款金额
        maxMoney=(maxPrice/Double.valueOf(orderData.orders.get(0).goodsAmount))*(Double.valueOf(orderData.orders.get(0).mainMoneyPaid) +orderData.orders.get(0).useAccount);
        // Rounds by formatting and parsing back, so maxMoney holds the two-decimal value that is
        // shown and later sent as text. Double's toString drops trailing zeros, so 20.00 shows as
        // 20.0.
        DecimalFormat df = new DecimalFormat("0.00");
        maxMoney =Double.valueOf(df.format(maxMoney));
        Double cashRefund=Double.valueOf(df.format((maxMoney- balanceUsed)>0?(maxMoney- balanceUsed):0));
        refundMoneyText.setText("" + maxMoney);
        refundHintText.setText("可退余额 " + balanceUsed + "元，退款" + cashRefund + "元");
    }

    public void startCrop() {
        a options = new a();
        options.a = false;
        options.c = 4;
        options.d = 7;
        options.e = 400;
        options.f = 700;
        a(options);
    }

    /**
     * Just closes the form; nothing is sent unless submit was pressed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_layout);

        Intent intent = getIntent();
        orderSn = intent.getStringExtra("orderSN");
        step = intent.getIntExtra("step", 1);

        // Requests the return info before the views below are looked up. onReply writes to those
        // views, so the reply must arrive after onCreate returns.
        orderData = new OrderManager(this);
        orderData.addResponseListener(this);
        orderData.getReturnInfo(orderSn);
        // A second manager used only for photo uploads. Both managers report to this activity, and
        // onReply tells them apart by the url suffix.
        imageUpload = new UserManager(ReturnActivity.this);
        imageUpload.addResponseListener(this);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        rightText = (TextView) findViewById(R.id.top_right_text);
        rightButton = (LinearLayout) findViewById(R.id.top_right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightText.setText("提交");
        ColorStateList csl = this.getResources().getColorStateList(
                R.color.red);
        rightText.setTextColor(csl);
        addImage = (ImageView) findViewById(R.id.add_image);

        titleText = (TextView) findViewById(R.id.top_view_text);
        orderNumberText = (TextView) findViewById(R.id.return_order);
        timeText = (TextView) findViewById(R.id.return_time);
        refundMoneyText = (TextView) findViewById(R.id.return_money);
        refundHintText = (TextView) findViewById(R.id.return_money_text);
        feeText = (TextView) findViewById(R.id.return_fee);
        returnTypeText = (TextView) findViewById(R.id.return_type);
        totalText = (TextView) findViewById(R.id.return_total);
        numText = (TextView) findViewById(R.id.return_num);
        shopText = (TextView) findViewById(R.id.return_shop);
        logisticsText = (TextView) findViewById(R.id.return_logistics);
        logisticsNumText = (TextView) findViewById(R.id.return_logistics_num);
        cartNameText = (TextView) findViewById(R.id.return_cart_name);
        cartNumText = (TextView) findViewById(R.id.return_cart_num);
        descEdit = (EditText) findViewById(R.id.return_desc);
        reasonSpinner = (Spinner) findViewById(R.id.spinner2);
        goodsList = (ListView) findViewById(R.id.list);

        titleText.setText("退款/退货");

        reasonAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, REASONS);
        // 设置下拉列表的风格
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        reasonSpinner.setAdapter(reasonAdapter);
        // The listener keeps reasonIndex in step with the spinner, including selections made by
        // setSelection in onReply.
        reasonSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        reasonSpinner.setVisibility(View.VISIBLE);

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCrop();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to send until the order has arrived.
                if (orderData.orders.size() == 0) {
                    return;
                }
                JSONObject jo = new JSONObject();
                // Return-with-goods sends only the checked lines, while refund-only sends every
                // line. Keys are recId, so a repeated recId keeps the last goodsId put.
                if (orderData.orders.get(0).onlyRefund == 1) {
                    returnType = "1";
                    for (int i = 0; i < orderData.orders.get(0).goods.size(); i++) {
                        if (orderData.orders.get(0).goods.get(i).checked == 1) {
                            try {
                                jo.put(orderData.orders.get(0).goods.get(i).recId, orderData.orders.get(0).goods.get(i).goodsId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    returnType = "0";
                    for (int i = 0; i < orderData.orders.get(0).goods.size(); i++) {
                        try {
                            jo.put(orderData.orders.get(0).goods.get(i).recId, orderData.orders.get(0).goods.get(i).goodsId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // reasonIndex 0 is the placeholder prompt, so a real reason is required. A maxMoney of 0
                // means no goods were selected, or the total is zero.
                if (reasonIndex == 0) {
                    Toast toast = Toast.makeText(ReturnActivity.this,
                            "请选择退款原因", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (maxMoney == 0) {
                    Toast toast = Toast.makeText(ReturnActivity.this,
                            "请选择退货商品", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Set before sending, so onReply treats the next return_order reply as the
                    // result. The amount sent is the displayed text, such as "20.0", not maxMoney
                    // itself.
                    submitted = true;
                    orderData.returnOrder(orderSn, String.valueOf(step), jo, returnType, refundMoneyText.getText().toString(), REASONS[reasonIndex], descEdit.getText().toString(), path);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Stores the position, which indexes REASONS when the form is submitted.
            reasonIndex = position;
        }

        /**
         * Leaves reasonIndex at its last value.
         */
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

}
