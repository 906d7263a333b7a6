/*
 * Collects shipping details for goods being sent back and submits them for the order passed as
 * orderSN. The courier comes from a fixed spinner list, and the tracking number and phone come
 * from text fields. An optional photo is JPEG-encoded and uploaded through UserManager, whose
 * reply stores imagePath. Save sends all of these via submitReturnStep, and when a return_order
 * reply reaches onReply, ReturnStepFourActivity opens with from set to steplogistics.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZalteZa.activity.BaseCropImageActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.OrderManager;
import com.telvevex.data.UserManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ReturnLogisticsActivity extends BaseCropImageActivity implements
		ReplyListener {
	private EditText numEdit;
	private EditText phoneEdit;
	private String orderSn;
	private TextView titleText;
	private TextView rightText;
	private LinearLayout rightButton;
	private ImageView backButton;
	private OrderManager orderData;
	private ImageView addImage;
	private String imagePath;
	private UserManager imageUpload;
	private Spinner companySpinner;
	/**
	 * Shown as spinner entries and sent as companies[companyIndex], so the string itself, not its
	 * position, reaches the server.
	 */
	private String[] companies = {
			"申通快递",
			"圆通快递",
			"韵达快递",
			"中通快递",
			"EMS邮政特快专递",
			"顺丰速运",
			"百世汇通",
			"天天快递",
			"宅急送",
			"邮政包裹/平邮",
			"德邦物流",
			"全峰快递",
			"邮政小包/E邮报",
			"城市100",
			"如风达",
			"国通快递",
			"京东快递",
			"龙邦快递",
			"能达速递",
			"全峰快递",
			"速尔快递",
			"优速快递",
			"运费到付",
			"其他"
	};
	/**
	 * Defaults to 0, so the first courier is sent if the listener never reports a selection.
	 */
	private int companyIndex;
	private ArrayAdapter adapter;

	/**
	 * Shows the received bitmap and uploads it. imagePath changes only when the upload reply
	 * arrives.
	 */
	@Override
	protected void a(int what, int resultCode, Bitmap bitmap) {
		super.a(what, resultCode, bitmap);
		addImage.setImageBitmap(bitmap);
		uploadBitmap(bitmap);
	}

	/**
	 * Both managers report here, and the url suffix picks the branch; replies matching neither
	 * suffix are ignored.
	 */
	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus status) {

		if (url.endsWith("c=app_user&m=upload")) {
			JSONObject content = jo.optJSONObject("content");
			// Keeps a leading slash, matching the goodsImages form used elsewhere. It stays null
			// if no photo was uploaded.
			imagePath = "/" + content.optString("path");
		} else if (url.endsWith("c=app_order&m=return_order")) {
			// This activity stays open after starting the summary screen. That screen's Back
			// handling for steplogistics opens the order list instead of returning here.
			Intent intent = new Intent(ReturnLogisticsActivity.this,
					ReturnStepFourActivity.class);
			intent.putExtra("orderSN", orderSn);
			intent.putExtra("from", "steplogistics");
			startActivity(intent);
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		imageUpload.uploadAvatar(out.toByteArray());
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_logistics_layout);

		Intent intent = getIntent();
		orderSn = intent.getStringExtra("orderSN");

		// Nothing is loaded here; orderData is used only to submit.
		orderData = new OrderManager(this);
		orderData.addResponseListener(this);
		imageUpload = new UserManager(ReturnLogisticsActivity.this);
		imageUpload.addResponseListener(this);

		backButton = (ImageView) findViewById(R.id.top_view_back);
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightButton = (LinearLayout) findViewById(R.id.top_right_button);
		phoneEdit = (EditText) findViewById(R.id.return_logistics_phone);
		numEdit = (EditText) findViewById(R.id.return_logistics_num);
		titleText = (TextView) findViewById(R.id.top_view_text);
		rightButton.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		ColorStateList csl = this.getResources().getColorStateList(R.color.red);
		rightText.setTextColor(csl);
		companySpinner = (Spinner) findViewById(R.id.order_goods_spinner);

		addImage = (ImageView) findViewById(R.id.add_image);

		titleText.setText("物流信息");

		adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, companies);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		companySpinner.setAdapter(adapter);
		companySpinner.setOnItemSelectedListener(new CompanySpinnerSelectedListener());
		companySpinner.setVisibility(View.VISIBLE);

		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCrop();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the fields as they stand at the moment of the tap, and each tap sends them
				// again.
				orderData.submitReturnStep(orderSn,companies[companyIndex],numEdit.getText().toString(),phoneEdit.getText().toString(),imagePath);
			}
		});
	}

	class CompanySpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			companyIndex = position;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
}
