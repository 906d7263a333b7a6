/*
 * Loads the balance and its records on start through a UserManager that onReply reads. The
 * withdraw button checks that both fields are filled before it sends the request. A withdraw reply
 * clears the inputs and asks for the balance again, and that second account reply redraws the
 * amount and the record list. The model's balance and rechargeList fields are read only after the
 * account reply.
 */
package com.telvevex.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.adapter.BalanceAdapter;
import com.telvevex.data.UserManager;

import org.json.JSONObject;

/**
 * Shows the account balance and its records from getMyBalance, and asks for a withdrawal of an
 * amount to the withdrawal account (set in BankInfoActivity) with the withdrawal password.
 */
public class BalanceActivity extends BaseActivity implements ReplyListener {
    private ImageView backButton;
    private TextView balanceText;
    private ListView listView;
    private View emptyView;
    private EditText amountInput;
    private EditText passwordInput;
    private Button withdrawButton;
    /**
     * Assigned after the click listeners are set. A click can only arrive after onCreate returns,
     * so the model exists by then.
     */
    private UserManager model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_layout);
        backButton = (ImageView) findViewById(R.id.back);
        balanceText = (TextView) findViewById(R.id.balance_num);
        listView = (ListView) findViewById(R.id.balance_list);
        emptyView = findViewById(R.id.null_pager);
        amountInput = (EditText) findViewById(R.id.withdraw_amount);
        passwordInput = (EditText) findViewById(R.id.withdraw_password);
        withdrawButton = (Button) findViewById(R.id.withdraw_submit);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is trimmed and the password is taken as typed. Only an empty string
                // is refused: there is no number check here, so text such as "12.5" goes on as
                // entered.
                String amount = amountInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (amount.equals("")) {
                    toast("请输入提现金额");
                } else if (password.equals("")) {
                    toast("请输入提现密码");
                } else {
                    model.askWithdraw(amount, password);
                }
            }
        });

        model = new UserManager(BalanceActivity.this);
        model.addResponseListener(this);
        model.getMyBalance();
    }

    private void toast(String text) {
        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onReply(String url, JSONObject data, AjaxStatus status) {
        if (url.endsWith("c=app_user&m=user_account")) {
            // The balance is shown as UserManager holds it, with a ￥ prefix and no reformatting.
            balanceText.setText("￥" + model.balance);
            listView.setAdapter(new BalanceAdapter(this, model.rechargeList));
            // An empty record list hides the list and shows the placeholder. Both visibilities are
            // set in each branch, so a later non-empty reply restores the list.
            if (model.rechargeList.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else if (url.endsWith("c=app_user&m=withdraw_passwd")) {
            toast("提现申请已提交");
            amountInput.setText("");
            passwordInput.setText("");
            // Reloads so the balance and records reflect the submitted withdrawal.
            model.getMyBalance();
        }
    }
}
