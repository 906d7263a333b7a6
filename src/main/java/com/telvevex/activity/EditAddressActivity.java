/*
 * Edits one saved address. The caller's extras fill the form, and from there the user can change
 * the region, save, make the address the default or delete it. Region changes arrive in
 * onActivityResult. The manual picker returns names and numeric ids directly. The location picker
 * returns names only, so loadRegionCode asks the server, and onReply stores the ids when the
 * get_region reply comes back. provinceNo, cityNo and districtNo are the state all these paths
 * share, and they are what saveAddress sends. The set-default, delete and save replies each set
 * result 104 and finish.
 */
package com.telvevex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.telvevex.R;
import com.telvevex.data.AddressManager;

import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements ReplyListener {
	private ImageView backView;
	private Button deleteButton,defaultButton,changeButton;
	private EditText nameEdit, telEdit, zipEdit,detailEdit;
	private LinearLayout areaLayout;
	private TextView addressText;
	/**
	 * Values from the intent extras; provinceCode, cityCode and districtCode are shown joined by
	 * spaces in addressText. After the location picker, those three hold region names.
	 */
	private String consignee, mobile, address, provinceCode, cityCode,districtCode, isDefault, zipcode, addressId;
	private AddressManager addressModel;
	
	/**
	 * String ids set by the manual picker and fillAddress; saveAddress does not send them.
	 */
	private String countryId,provinceId,cityId,countyId;
	/**
	 * Numeric region ids sent by saveAddress. The intent, the manual picker and the get_region
	 * reply each overwrite all three.
	 */
	private int provinceNo,cityNo,districtNo;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		
		addressModel = new AddressManager(this);
		addressModel.addResponseListener(this);
		
		backView = (ImageView)findViewById(R.id.address_manage2_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deleteButton = (Button)findViewById(R.id.address_manage2_del);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default address cannot be deleted
				if(addressModel.selectedAddress!=null && addressModel.selectedAddress.isDefault==1){
					Resources res = getBaseContext().getResources();
					String change = res.getString(R.string.can_not_delete);
					com.ZalteZa.view.ToastView promotionTip=new com.ZalteZa.view.ToastView(EditAddressActivity.this, change);
					promotionTip.setGravity(Gravity.CENTER, 0, 0);
					promotionTip.show();
				}else{
					addressModel.deleteAddress(addressId);
				}
			}
		});
		
		nameEdit = (EditText)findViewById(R.id.address_manage2_name);
		telEdit = (EditText)findViewById(R.id.address_manage2_telNum);
		zipEdit = (EditText)findViewById(R.id.address_manage2_zipCode);
		areaLayout = (LinearLayout)findViewById(R.id.address_manage2_area);
		addressText = (TextView)findViewById(R.id.address_manage2_address);
		detailEdit = (EditText)findViewById(R.id.address_manage2_detail);
		defaultButton = (Button)findViewById(R.id.address_manage2_default);
		changeButton = (Button)findViewById(R.id.address_manage2_change);
		areaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A dialog offers two ways to pick the region. Each button starts a picker for a
				// result, with request code 1 for manual entry or 13 for the map, and dismisses
				// the dialog.
				final AlertDialog dialog = new AlertDialog.Builder(
						EditAddressActivity.this).create();
				dialog.show();
				Window window = dialog.getWindow();
				dialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.address_type_layout);
				Button manualButton;
				Button mapButton;
				manualButton = (Button) window
						.findViewById(R.id.address_manually);
				mapButton = (Button) window.findViewById(R.id.address_map);
				manualButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditAddressActivity.this,
								AskAddressActivity.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.my_scale_action,
								R.anim.my_alpha_action);
						dialog.dismiss();
					}
				});
				mapButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditAddressActivity.this,LocalActivity.class);

						startActivityForResult(intent, 13);
						overridePendingTransition(R.anim.my_scale_action,
								R.anim.my_alpha_action);
						dialog.dismiss();

					}
				});
			}
		});
		// Every extra is read as a string. pro_id, city_id and dis_id must be decimal integer
		// text, because Integer.valueOf throws NumberFormatException on null or non-numeric input.
		// For example, pro_id "12" gives provinceNo 12.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			addressId = bundle.getString("address_id");
			consignee = bundle.getString("consignee");
			mobile = bundle.getString("mobile");
			address = bundle.getString("address");
			provinceCode = bundle.getString("province_code");
			cityCode = bundle.getString("city_code");
			districtCode = bundle.getString("district_code");
			isDefault = bundle.getString("is_default");
			zipcode = bundle.getString("zipcode");
			provinceNo = Integer.valueOf(bundle.getString("pro_id"));
			cityNo = Integer.valueOf(bundle.getString("city_id"));
			districtNo = Integer.valueOf(bundle.getString("dis_id"));
		}

		nameEdit.setText(consignee);
		telEdit.setText(mobile);
		zipEdit.setText(zipcode);
		detailEdit.setText(address);

		// The region line is the three values separated by single spaces; string concatenation
		// prints a missing value as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(provinceCode + " ").append(cityCode + " ").append(districtCode);
		addressText.setText(sb.toString());

		defaultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outcome is handled in onReply under the addr_set_default url.
				addressModel.setDefaultAddress(addressId);
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name, phone and detail are checked in that order, and only the first empty one
				// gets a toast. The test is for the exact empty string, so whitespace-only text
				// passes; zipcode may be empty.
				String name = nameEdit.getText().toString();
				String tel = telEdit.getText().toString();
				String zipcode = zipEdit.getText().toString();
				String detail = detailEdit.getText().toString();
				Resources res = getBaseContext().getResources();
				String nameMissing = res.getString(R.string.add_name);
				String telMissing = res.getString(R.string.add_tel);
				String addressMissing = res.getString(R.string.add_address);
				if (("").equals(name)) {
					Toast toast = Toast.makeText(EditAddressActivity.this,
							nameMissing, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else if (("").equals(tel)) {
					Toast toast = Toast.makeText(EditAddressActivity.this,
							telMissing, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else if (("").equals(detail)) {
					Toast toast = Toast.makeText(EditAddressActivity.this,
							addressMissing, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					
					
						// Sends the numeric region ids provinceNo, cityNo and districtNo.
						addressModel.saveAddress(addressId, name, tel,
								detail, provinceNo,cityNo,districtNo, zipcode,
								"");
												
				}
			}
		});
		
		
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Region chosen manually
		if (requestCode == 1) {
			if (data != null) {
				countryId = data.getStringExtra("country_id");
				provinceId = data.getStringExtra("province_id");
				cityId = data.getStringExtra("city_id");
				countyId = data.getStringExtra("county_id");
				// The ids must parse as integers: for example, county_id "105" sets districtNo
				// 105. The names are only displayed and are not kept in any field.
				provinceNo = Integer.valueOf(provinceId);
				cityNo = Integer.valueOf(cityId);
				districtNo = Integer.valueOf(countyId);

				StringBuffer sb = new StringBuffer();
				sb.append(data.getStringExtra("province_name") + " ").append(
						data.getStringExtra("city_name") + " ").append(
						data.getStringExtra("county_name"));

				addressText.setText(sb.toString());
			}
		}
		else if (requestCode == 1) {
			if (resultCode == 102) {
				addressText.setText(data.getStringExtra("addressName"));
				provinceNo = data.getExtras().getInt("area1");
				cityNo = data.getExtras().getInt("area2");
				districtNo = data.getExtras().getInt("area3");
			}
		}
		// Region chosen by location
		else if(requestCode == 13 && resultCode == RESULT_OK)
		{
			// This picker returns names only. The names replace provinceCode, cityCode and
			// districtCode for display, and "des" replaces the detail text. loadRegionCode then
			// requests the numeric ids, and onReply stores them when the get_region reply arrives;
			// until then the numeric fields keep their earlier values.
			provinceCode = data.getStringExtra("province_name");
			cityCode = data.getStringExtra("city_name");
			districtCode = data.getStringExtra("district_name");
			String detail = data.getStringExtra("des");
			StringBuffer sb = new StringBuffer();
			sb.append(provinceCode).append(" ")
			  .append(cityCode).append(" ")
			  .append(districtCode);			
			addressText.setText("" + sb);
			detailEdit.setText(detail);
			addressModel.loadRegionCode(provinceCode, cityCode, districtCode);
		}
	}
	@Override
	public void onReply(String url, JSONObject data, AjaxStatus info) {
		if(url.endsWith("/address/info")){
			fillAddress();
		}else if(url.endsWith("c=app_user&m=addr_set_default")){
			setResult(104);
			finish();
		}else if(url.endsWith("c=app_user&m=addr_del")){
			setResult(104);
			finish();
		}else if(url.endsWith("addr_save")){
			setResult(104);
			finish();
		}else if(url.endsWith("c=app_good&m=get_region")) {
			JSONObject content = data.optJSONObject("content");
			provinceNo = content.optInt("province");
			cityNo = content.optInt("city");
			districtNo = content.optInt("district");
		}
	}
	
	/**
	 * Called on the /address/info reply. It copies addressModel.selectedAddress into the form and
	 * sets the string region ids, with countryId fixed at "1". It leaves provinceNo, cityNo and
	 * districtNo unchanged, so a later save sends the ids from the intent or from the last picker.
	 */
	public void fillAddress(){
		nameEdit.setText(addressModel.selectedAddress.consignee);
		telEdit.setText(addressModel.selectedAddress.mobile);
		zipEdit.setText(addressModel.selectedAddress.zipcode);
		detailEdit.setText(addressModel.selectedAddress.address);

		StringBuffer sb = new StringBuffer();
		sb.append(addressModel.selectedAddress.provinceName + " ").append(
				addressModel.selectedAddress.cityName + " ").append(addressModel.selectedAddress.districtName);
		addressText.setText(sb.toString());
		
		
		countryId = "1";
		provinceId = addressModel.selectedAddress.provinceCode;
		cityId = addressModel.selectedAddress.cityCode;
		countyId = addressModel.selectedAddress.districtCode;
		


	}

}
