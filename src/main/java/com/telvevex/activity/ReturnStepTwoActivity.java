/*
 * Shows the seller's decision on a return request for the order in the "orderSN" extra, and offers
 * to edit a refused request. onCreate starts the return-info request, registers this activity for
 * replies and binds the views. onReply fills the status texts and the order summary from the first
 * loaded order. Back navigation depends on the "from" extra: coming from step one it opens the
 * order pager instead of finishing.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.OrderManager;

import org.json.JSONObject;

public class ReturnStepTwoActivity extends BaseActivity implements ReplyListener{
	private ImageView backButton,iconView;
	private TextView titleText;
	
	private TextView orderText,timeText;
	private TextView totalText, shopText, numText;
	private TextView modifyButton,mainTitleText,subTitleText, messageText;
	private EditText descEdit;
	private OrderManager orderLoader;
	private String orderSn;
	private String fromPage = "";
	
	@Override
	public void onReply(String url, JSONObject json, AjaxStatus response) {
		// Only replies for the return_order endpoint are handled; any other URL leaves the screen
		// untouched.
		if (url.endsWith("c=app_order&m=return_order")) {
			// status "3": refused, the request may be modified; status "2": refused
			if(orderLoader.orders.get(0).returnStatus.equals("3")){
				mainTitleText.setText("卖家拒绝您的退货/退款申请，请修改申请信息");
				subTitleText.setText("拒绝原因：");
				messageText.setText(orderLoader.orders.get(0).refusalReason);
				iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.refusetodeal));
			}else if(orderLoader.orders.get(0).returnStatus.equals("2")){
				mainTitleText.setText("卖家拒绝您的退货/退款申请");
				subTitleText.setText("拒绝原因：");
				messageText.setText(orderLoader.orders.get(0).refusalReason2);
				// Unlike status 3, this refusal cannot be edited, so the modify button is removed.
				modifyButton.setVisibility(View.GONE);
				iconView.setBackgroundDrawable(getResources().getDrawable(R.drawable.refusetodeal));
			}
			// The summary is filled for every status, including statuses other than 2 and 3, which
			// keep the layout's default titles and icon.
			orderText.setText(orderLoader.orders.get(0).orderSn);
			timeText.setText(orderLoader.orders.get(0).addTime);
			// The amount gets the 元 unit appended; for example, 25.00 becomes 25.00元.
			totalText.setText(orderLoader.orders.get(0).refundAmount+"元");
			numText.setText(String.valueOf(orderLoader.orders.get(0).returnGoods.size()));
			shopText.setText(orderLoader.orders.get(0).shopName);
		}
	}

	@Override
	public void onBackPressed() {
		// fromPage comes from getStringExtra and is null when the extra is absent, hence the null
		// check. A value of stepOne opens the pager with "current" set to 5 rather than returning
		// to the previous screen.
		if(fromPage!=null&&fromPage.equals("stepOne")){
			Intent intent=new Intent(ReturnStepTwoActivity.this,OrderGoodsViewPagerActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("current", 5);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_steptwo_layout);
		Intent intent=this.getIntent();
		orderSn=intent.getStringExtra("orderSN");
		fromPage=intent.getStringExtra("from");
		orderLoader=new OrderManager(this);
		orderLoader.addResponseListener(this);
		orderLoader.getReturnInfo(orderSn);
		
		backButton= (ImageView) findViewById(R.id.top_view_back);
		iconView=(ImageView) findViewById(R.id.icon);
		titleText=(TextView) findViewById(R.id.top_view_text);
		
		orderText=(TextView) findViewById(R.id.return_order);
		timeText=(TextView) findViewById(R.id.return_time);
		totalText=(TextView) findViewById(R.id.return_total);
		numText=(TextView) findViewById(R.id.return_num);
		shopText=(TextView) findViewById(R.id.return_shop);
		
		// These lookups replace the views assigned a few lines above, so the order number and time
		// end up in return_two_order and return_two_order_nmu.
		orderText=(TextView)findViewById(R.id.return_two_order);
		timeText=(TextView) findViewById(R.id.return_two_order_nmu);
		modifyButton=(TextView) findViewById(R.id.return_modify);
		mainTitleText=(TextView)findViewById(R.id.return_title);
		subTitleText=(TextView) findViewById(R.id.return_title_little);
		messageText=(TextView) findViewById(R.id.return_message);

		descEdit=(EditText) findViewById(R.id.return_desc);
				
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(ReturnStepTwoActivity.this,ReturnActivity.class);
				intent.putExtra("step", 2);
				intent.putExtra("orderSN", orderSn);
				startActivity(intent);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The top-bar back icon goes through onBackPressed, so it follows the same
				// from-page rule as the system back key.
				onBackPressed();
			}
		});
		titleText.setText("退货");
	}

}
