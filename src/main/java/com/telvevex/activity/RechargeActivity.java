/*
 * Shows the user's card recharge history and submits a card number with a password through
 * UserManager. Replies come back to onReply. The list reply shows the list or the empty pager, and
 * a recharge reply only triggers a reload of the list. onCreate creates the manager and requests
 * the list once.
 */
package com.telvevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.BalanceAdapter;
import com.telvevex.data.UserManager;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements ReplyListener{

    private ImageView backButton;

    private ListView listView;
    private FrameLayout nullPager;
    private Button submitButton;

    private EditText cardInput;
    private EditText pwInput;

    private BalanceAdapter cardAdapter;
    private UserManager cardManager;

    @Override
    public void onReply(String url, JSONObject data, AjaxStatus response) {
        // A new BalanceAdapter is built over rechargeList on every list reply. An empty list hides
        // the ListView and shows nullPager instead.
        if (url.endsWith("c=app_user&m=get_card_recharge_list")) {
            if(cardManager.rechargeList.size()==0) {
                nullPager.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                nullPager.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                cardAdapter = new BalanceAdapter(this, cardManager.rechargeList);
                listView.setAdapter(cardAdapter);
            }
        }
        else if (url.endsWith("c=app_user&m=card_recharge")){
            // The list is reloaded after any recharge reply, whatever it contains, so the outcome
            // is seen through the refreshed history.
            cardManager.getRechargeList();
        }


    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list_layout);
        
        backButton = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);
        submitButton = (Button) findViewById(R.id.recharge_submit);
        nullPager = (FrameLayout) findViewById(R.id.null_pager);
        cardInput = (EditText) findViewById(R.id.recharge_card);
        pwInput = (EditText) findViewById(R.id.recharge_pw);
        // Making the submit button focusable in touch mode and requesting focus moves the initial
        // focus off the two inputs.
        submitButton.setFocusable(true);
        submitButton.setFocusableInTouchMode(true);

        submitButton.requestFocus();
        submitButton.requestFocusFromTouch();
        
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card number is checked before the password, each by an exact "" test, so
                // text made only of spaces passes. cardRecharge runs only when both fields are
                // non-empty.
                if (cardInput.getText().toString().equals("")) {
                    Toast.makeText(RechargeActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (pwInput.getText().toString().equals("")) {
                    Toast.makeText(RechargeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    cardManager.cardRecharge(cardInput.getText().toString(), pwInput.getText().toString());
                }
            }
        });
        
        // Created after the click listeners are set. A tap that arrives before this line would
        // find cardManager null.
        cardManager = new UserManager(this);
        cardManager.addResponseListener(this);
        cardManager.getRechargeList();
    }
}
