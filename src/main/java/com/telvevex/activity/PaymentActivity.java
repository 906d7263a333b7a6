/*
 * Lets the user pick a payment method and hands the choice back to the calling activity. Methods
 * come from the "payment" extra, parsed with CheckoutResponse.parseBuyNow and shown in a ListView
 * through PaymentAdapter. Tapping a row sets RESULT_OK with that PAYMENT serialized as JSON under
 * "payment" and finishes. The caller has to start this screen for a result to receive it.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.telvevex.R;
import com.telvevex.adapter.PaymentAdapter;
import com.telvevex.object.PAYMENT;
import com.telvevex.parser.CheckoutResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter, so parsed results are copied into it rather
     * than replacing it.
     */
    private ArrayList<PAYMENT> payments = new ArrayList<PAYMENT>();
    
    private PaymentAdapter adapter;

    private TextView titleText;
    private ImageView backButton;
    private ListView paymentListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment);

        Intent intent = getIntent();
        String paymentJson = intent.getStringExtra("payment");
        if (paymentJson != null) {
            try {
                CheckoutResponse response = new CheckoutResponse();
                response.parseBuyNow(new JSONObject(paymentJson));
                ArrayList<PAYMENT> payments = response.detail.payments;
                // A null or empty parsed list leaves the screen with no rows.
                if (payments != null && payments.size() > 0) {
                    this.payments.clear();
                    this.payments.addAll(payments);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        titleText = (TextView) findViewById(R.id.top_view_text);
        String title = getBaseContext().getResources().getString(R.string.balance_pay);
        titleText.setText(title);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        paymentListView = (ListView) findViewById(R.id.payment_list);
        adapter = new PaymentAdapter(this, payments);
        paymentListView.setAdapter(adapter);
        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // Refers to the field list, which matches the adapter's rows position for
                // position.
                PAYMENT payment = payments.get(position);
                try {
                    intent.putExtra("payment", payment.toJson().toString());
                } catch (JSONException e) {
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
