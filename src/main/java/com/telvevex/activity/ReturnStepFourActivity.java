/*
 * Shows a read-only summary of a return request. onCreate reads orderSN and from, requests the
 * return info and wires up the buttons. onReply fills the views from orders.get(0), lists only the
 * returned lines, and switches the header to its completed text when returnStatus is "4". The
 * tracking link opens OrderGoodsCartActivity with the stored shipping name and number. Back leads
 * to OrderGoodsViewPagerActivity when this screen was reached from either submission screen;
 * otherwise it just closes.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.adapter.ReturnGoodsAdapter;
import com.telvevex.data.OrderManager;

import org.json.JSONObject;

public class ReturnStepFourActivity extends BaseActivity implements
        ReplyListener {
    private String orderSn;
    private TextView titleText;
    private TextView orderNumberText;
    private TextView moneyText;
    private TextView returnTypeText;
    private TextView totalText;
    private TextView numText;
    private TextView shopText;
    private TextView logisticsText;
    private TextView logisticsNumText;
    private ImageView backButton;
    private ReturnGoodsAdapter adapter;
    private OrderManager orderData;
    private TextView descText;
    private TextView reasonText;
    private ImageView productImage;
    private TextView cartNameText;
    private TextView cartNumText;
    private TextView logisticsInfoText;
    private TextView returnTitleText;
    private TextView returnSubtitleText;
    private TextView returnMessageText;
    private TextView imageTitleText;
    private ListView goodsList;
    /**
     * Null when no from extra was passed; onBackPressed checks for that case.
     */
    private String fromPage = "";

    /**
     * Handles every reply from orderData without checking url. getReturnInfo is the only request
     * made here, and each field read assumes orders holds at least one entry.
     */
    @Override
    public void onReply(String url, JSONObject jo, AjaxStatus status) {
        // Status "4" replaces the header texts and hides the message, the goods list and the
        // image. The goodsImages branch below can still load a picture into the hidden view.
        if(orderData.orders.get(0).returnStatus.equals("4")){
            returnTitleText.setText("商家退款/货完成");
            returnSubtitleText.setText("您的退款/退款已经处理完成，请查看付款账户的余额。");
            returnMessageText.setVisibility(View.GONE);
            goodsList.setVisibility(View.GONE);
            returnMessageText.setVisibility(View.GONE);
            imageTitleText.setVisibility(View.GONE);
            productImage.setVisibility(View.GONE);
        }
        orderNumberText.setText("订单编号：" + orderData.orders.get(0).orderSn);
        // onlyRefund 1 is labelled as return-with-goods, the same label ReturnActivity uses.
        if (orderData.orders.get(0).onlyRefund == 1) {
            returnTypeText.setText("退货并退款");
        } else {
            returnTypeText.setText("仅退款");
        }
        totalText.setText(orderData.orders.get(0).orderAmount);
        // Counts returned lines, not units, so two lines of 3 items each shows 2.
        numText.setText(String.valueOf(orderData.orders.get(0).returnGoods.size()));
        shopText.setText(orderData.orders.get(0).shopName);
        // An empty shippingName means no shipment was recorded, so the tracking rows and the link
        // to tracking details are hidden. A null value throws here.
        if(orderData.orders.get(0).shippingName.equals("")){
            cartNameText.setVisibility(View.GONE);
            cartNumText.setVisibility(View.GONE);
            logisticsInfoText.setVisibility(View.GONE);
        }else{
            logisticsText.setText(orderData.orders.get(0).shippingName);
            logisticsNumText.setText(orderData.orders.get(0).shippingNo);
        }

        descText.setText(orderData.orders.get(0).returnDesc);
        reasonText.setText(orderData.orders.get(0).returnReason);

        // Flag 0 is the value ReturnActivity passes for refund-only orders. Here the list is for
        // display only and holds returnGoods rather than all goods.
        adapter = new ReturnGoodsAdapter(ReturnStepFourActivity.this, ReturnStepFourActivity.this, orderData.orders.get(0).returnGoods, 0);
        goodsList.setAdapter(adapter);

        // An empty goodsImages hides the image section. Otherwise the stored path is appended to
        // the host, which relies on its leading slash.
        if (orderData.orders.get(0).goodsImages.equals("")) {
            imageTitleText.setVisibility(View.GONE);
            productImage.setVisibility(View.GONE);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.default_image)
                    .showImageOnFail(R.drawable.default_image)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(com.ZalteZa.model.Query.root(this) + orderData.orders.get(0).goodsImages, productImage, options);
        }
    }

    /**
     * Both submission screens lead to the same intent, which opens OrderGoodsViewPagerActivity
     * with current set to 5 and does not finish this screen. Any other from value, or a missing
     * one, just closes.
     */
    @Override
    public void onBackPressed() {
        if (fromPage != null && fromPage.equals("stepOne")) {
            Intent intent = new Intent(this, OrderGoodsViewPagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("current", 5);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (fromPage != null && fromPage.equals("steplogistics")) {
            Intent intent = new Intent(this, OrderGoodsViewPagerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("current", 5);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_stepfour_layout);

        Intent intent = getIntent();
        orderSn = intent.getStringExtra("orderSN");
        fromPage = intent.getStringExtra("from");

        // The reply fills views that are looked up below, so it must arrive after onCreate
        // returns.
        orderData = new OrderManager(this);
        orderData.addResponseListener(this);
        orderData.getReturnInfo(orderSn);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        productImage = (ImageView) findViewById(R.id.add_image);
        titleText = (TextView) findViewById(R.id.top_view_text);
        orderNumberText = (TextView) findViewById(R.id.return_order);
        cartNameText = (TextView) findViewById(R.id.cart_name);
        cartNumText = (TextView) findViewById(R.id.cart_num);
        moneyText = (TextView) findViewById(R.id.return_money);
        descText = (TextView) findViewById(R.id.return_desc);
        reasonText = (TextView) findViewById(R.id.return_reason);
        returnTypeText = (TextView) findViewById(R.id.return_type);
        imageTitleText = (TextView) findViewById(R.id.img_title);
        logisticsInfoText = (TextView) findViewById(R.id.return_logistics_info);
        returnTitleText = (TextView) findViewById(R.id.return_title);
        returnSubtitleText = (TextView) findViewById(R.id.return_title_little);
        returnMessageText = (TextView) findViewById(R.id.return_message);
        numText = (TextView) findViewById(R.id.return_num);
        totalText = (TextView) findViewById(R.id.return_total);
        shopText = (TextView) findViewById(R.id.return_shop);
        logisticsText = (TextView) findViewById(R.id.return_logistics);
        logisticsNumText = (TextView) findViewById(R.id.return_logistics_num);
        goodsList = (ListView) findViewById(R.id.list);
        titleText.setText("退货");

        logisticsInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the loaded order, so a tap before the return-info response arrives does
                // nothing.
                if (orderData.orders.size() == 0) {
                    return;
                }
                // Passes the stored shipping number and name. When shippingName is empty, onReply
                // has hidden this link.
                Intent intent = new Intent(ReturnStepFourActivity.this, OrderGoodsCartActivity.class);
                intent.putExtra("orderSN", orderSn);
                intent.putExtra("express",orderData.orders.get(0).shippingNo);
                intent.putExtra("express_name",orderData.orders.get(0).shippingName);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
