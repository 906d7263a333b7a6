/*
 * Shows the user's coupons in one list that four tabs switch between: available, used, expired and
 * the wx coupons. onCreate binds the views and tab listeners, then creates a UserManager,
 * registers this activity as its reply listener and requests coupon info. onReply writes each
 * count into its tab label and fills the list with the available coupons. A tab click recolours
 * the labels and shows only that tab's underline. It then either shows the empty view, when the
 * model's list for that tab is empty, or builds a new adapter over that list.
 */
package com.telvevex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.BonusAdapter;
import com.telvevex.adapter.WxQrcodeAdapter;
import com.telvevex.data.UserManager;
import com.telvevex.object.Coupon;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements ReplyListener {

    private ListView listView;
    private View emptyView;
    private ImageView backView;
    private TextView usedText, expiredText, wxText;
    private TextView usedLine, expiredLine, wxLine;
    private TextView unusedText, unusedLine;
    private BonusAdapter adapter;
    private WxQrcodeAdapter wxAdapter;
    private UserManager model;
    /**
     * Passed as BonusAdapter's third argument when onReply fills the list. Its value 1 matches
     * what the available tab passes, while the used and expired tabs pass 0.
     */
    private int adapterType = 1;
    /**
     * After a reply this refers to the model's couponsAvailable list itself, since the assignment
     * copies only the reference.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_layout);
        backView = (ImageView) findViewById(R.id.back);
        unusedText = (TextView) findViewById(R.id.bouns_can);
        unusedLine = (TextView) findViewById(R.id.bouns_can_Line);
        usedText = (TextView) findViewById(R.id.bouns_used);
        usedLine = (TextView) findViewById(R.id.bouns_used_Line);
        expiredText = (TextView) findViewById(R.id.bouns_time);
        expiredLine = (TextView) findViewById(R.id.bouns_time_Line);
        wxText = (TextView) findViewById(R.id.bouns_wx);
        wxLine = (TextView) findViewById(R.id.bouns_wx_Line);
        emptyView = findViewById(R.id.null_pager);

        listView = (ListView) findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);

        // Used tab. Red text and a visible underline mark it as selected, while the other three
        // labels turn black and their underlines become INVISIBLE. INVISIBLE rather than GONE
        // keeps each underline's space, so the tab row does not shift. Every tab listener follows
        // this pattern.
        usedText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usedText.setTextColor(Color.RED);
                unusedText.setTextColor(Color.BLACK);
                expiredText.setTextColor(Color.BLACK);
                wxText.setTextColor(Color.BLACK);
                unusedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.VISIBLE);
                expiredLine.setVisibility(View.INVISIBLE);
                wxLine.setVisibility(View.INVISIBLE);
                // An empty list hides the ListView and shows the placeholder. Otherwise a new
                // adapter is built on every click over the model's list, with mode 0.
                if(model.couponsUsed.size()==0){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter = new BonusAdapter(model.couponsUsed, CouponActivity.this, 0);
                    listView.setAdapter(adapter);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Available tab: same steps as the used tab, but BonusAdapter gets mode 1, the same value
        // onReply uses.
        unusedText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unusedText.setTextColor(Color.RED);
                usedText.setTextColor(Color.BLACK);
                expiredText.setTextColor(Color.BLACK);
                wxText.setTextColor(Color.BLACK);
                unusedLine.setVisibility(View.VISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                expiredLine.setVisibility(View.INVISIBLE);
                wxLine.setVisibility(View.INVISIBLE);
                if(model.couponsAvailable.size()==0){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter = new BonusAdapter(model.couponsAvailable, CouponActivity.this, 1);
                    listView.setAdapter(adapter);
                }
            }
        });

        // Expired tab: same steps as the used tab, with mode 0.
        expiredText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usedText.setTextColor(Color.BLACK);
                unusedText.setTextColor(Color.BLACK);
                expiredText.setTextColor(Color.RED);
                wxText.setTextColor(Color.BLACK);
                unusedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                expiredLine.setVisibility(View.VISIBLE);
                wxLine.setVisibility(View.INVISIBLE);
                if(model.couponsExpired.size()==0){
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter = new BonusAdapter(model.couponsExpired, CouponActivity.this, 0);
                    listView.setAdapter(adapter);
                }
            }
        });

        // The wx tab shows its list through WxQrcodeAdapter, stored in wxAdapter. The adapter
        // field still holds the last BonusAdapter.
        wxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usedText.setTextColor(Color.BLACK);
                unusedText.setTextColor(Color.BLACK);
                wxText.setTextColor(Color.RED);
                expiredText.setTextColor(Color.BLACK);
                unusedLine.setVisibility(View.INVISIBLE);
                usedLine.setVisibility(View.INVISIBLE);
                expiredLine.setVisibility(View.INVISIBLE);
                wxLine.setVisibility(View.VISIBLE);
                if(model.wxCoupons.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    wxAdapter = new WxQrcodeAdapter (model.wxCoupons, CouponActivity.this, 0);
                    listView.setAdapter(wxAdapter);
                }
            }
        });

        // The model is created after the listeners are attached, but clicks cannot be delivered
        // before onCreate returns, so the listeners see it non-null. Registering this activity is
        // what routes the getCouponInfo reply into onReply.
        model = new UserManager(CouponActivity.this);
        model.addResponseListener(this);
        model.getCouponInfo();
    }

    /**
     * Runs for every reply from the model, whatever the url. Labels take the model's count fields,
     * so couponAvailableCount 3 makes the available label end in "(3)", while the empty check and
     * the list use list sizes. Only the available label is set red here; the other labels' colours
     * and the underlines keep their layout state.
     */
    @Override
    public void onReply(String url, JSONObject data, AjaxStatus info) {
        unusedText.setText("未使用("+model.couponAvailableCount+")");
        unusedText.setTextColor(Color.RED);
        usedText.setText("已使用("+model.couponUsedCount+")");
        expiredText.setText("已过期("+model.couponExpiredCount+")");
        wxText.setText("微信卡券("+model.wxCouponCount+")");

        if(model.couponsAvailable.size()==0){
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            // The adapter gets adapterType, 1, so the initial list matches what the available tab
            // shows.
            coupons = model.couponsAvailable;
            adapter = new BonusAdapter(coupons, CouponActivity.this, adapterType);
            listView.setAdapter(adapter);
        }
    }

}
