/*
 * Shows and edits the user's profile. onCreate binds the views, registers this activity as the
 * UserManager's reply listener and requests the user info; the get_user_info reply runs
 * refreshUserInfo, which copies userDetail into the form. The birthday, the area codes and the
 * uploaded avatar path are held in fields between those replies and the save, because they come
 * from the date picker, the address picker result and the upload reply rather than from text
 * fields. Both the back key and the back button lead to showSaveDialog, which either validates the
 * form and writes it back into userDetail before sending it, or finishes without saving.
 */
package com.telvevex.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZalteZa.activity.BaseCropImageActivity;
import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.view.WebImageView;
import com.ZalteZa.view.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.R;
import com.telvevex.data.UserManager;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import com.androidquery.callback.AjaxStatus;

public class UserInfoActivity extends BaseCropImageActivity implements View.OnClickListener, ReplyListener {

	private EditText nickNameEdit, birthdayEdit, areaEdit, emailEdit, realNameEdit, mobileEdit;
	private EditText addressEdit, idNumberEdit;
	private RadioButton maleRadio, femaleRadio, marryYes, marryNo, divorceRadio;
	private ImageView backButton, levelIcon;
	private TextView baseTab, moreButton, rightIcon, leftIcon, nameText, levelText;
	private LinearLayout baseLayout, moreLayout;
	private UserManager userModel;
	private WebImageView headPhotoView;
	/**
	 * Server-relative path of the latest uploaded avatar, set from the upload reply as "/" plus
	 * the returned path. It stays empty until an upload reply arrives, and only a non-empty value
	 * replaces userAvatar on save.
	 */
	private String avatarUrl = "";
	/**
	 * The birth date parts hold a 1-based month once set, and birthYear 0 means no date has been
	 * picked or loaded. The three area codes come from userDetail on refresh or from the address
	 * picker result, and they are written back on save.
	 */
	private int birthYear, birthMonth, birthDay, provinceId, cityId, districtId;
	private Spinner monthlyIncomeSpinner, educationSpinner, industrySpinner;
	private TextView growthText, scoreText;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Encodes the bitmap as JPEG at quality 100 into memory and hands the bytes to uploadAvatar;
	 * the upload reply then arrives in onReply and sets avatarUrl.
	 */
	private void uploadBitmap(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		userModel.uploadAvatar(out.toByteArray());
	}

	/**
	 * Asks whether to save, and the index argument is not read. Yes checks the mobile number, real
	 * name and nickname in that order, shows a centered toast for the first empty one and keeps
	 * the activity open. No finishes without touching userDetail.
	 */
	public void showSaveDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
		builder.setTitle("是否保存");
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mobileEdit.getText().toString().equals("")) {
					ToastView toast = new ToastView(UserInfoActivity.this, "请填写手机号");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (realNameEdit.getText().toString().equals("")) {
					ToastView toast = new ToastView(UserInfoActivity.this, "请填写姓名");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (nickNameEdit.getText().toString().equals("")) {
					ToastView toast = new ToastView(UserInfoActivity.this, "请填写昵称");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// All checks passed, so every form value is copied into the shared userDetail,
					// which is then sent with setUserInfo before the activity closes.
					userModel.userDetail.email = emailEdit.getText().toString();
					userModel.userDetail.realName = realNameEdit.getText().toString();
					userModel.userDetail.username = nickNameEdit.getText().toString();
					// An empty avatarUrl means no upload reply has arrived, so the avatar path
					// that was loaded is kept.
					if (!avatarUrl.equals("")) {
						userModel.userDetail.userAvatar = avatarUrl;
					}
					// If neither sex radio is checked, this still stores "f".
					if (maleRadio.isChecked())
						userModel.userDetail.sex = "m";
					else
						userModel.userDetail.sex = "f";

					userModel.userDetail.mobile = mobileEdit.getText().toString();
					// Skipped while birthYear is 0, so an unset date does not overwrite the stored
					// birthday.
					if (birthYear != 0) {
						userModel.userDetail.birthdayYear = "" + birthYear;
						userModel.userDetail.birthdayMonth = "" + birthMonth;
						userModel.userDetail.birthdayDay = "" + birthDay;
					}

					userModel.userDetail.address = addressEdit.getText().toString();
					// Spinner positions are stored directly as the integer codes, and
					// refreshUserInfo passes the same ints back to setSelection, so each code is
					// an index into its spinner's items.
					userModel.userDetail.monthlyIncome = monthlyIncomeSpinner.getSelectedItemPosition();
					userModel.userDetail.education = educationSpinner.getSelectedItemPosition();
					userModel.userDetail.industryInfo = industrySpinner.getSelectedItemPosition();
					userModel.userDetail.cid = idNumberEdit.getText().toString();
					// The first marital radio maps to 1, the second to 2, and the third radio (or
					// no selection) to 3. refreshUserInfo reverses this, checking the third radio
					// for any value other than 1 or 2.
					if (marryYes.isChecked()) {
						userModel.userDetail.maritalStatus = 1;
					} else {
						if (marryNo.isChecked()) {
							userModel.userDetail.maritalStatus = 2;
						} else {
							userModel.userDetail.maritalStatus = 3;
						}
					}

					userModel.userDetail.provinceCode = provinceId;
					userModel.userDetail.cityCode = cityId;
					userModel.userDetail.districtCode = districtId;

					// finish runs right after the request is sent, without waiting for the
					// edit_user_detail reply.
					userModel.setUserInfo(userModel.userDetail, 0);

					finish();
				}
			}

		});
		// Cancel leaves userDetail as it was loaded and discards any edits made in the form.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.create().show();
	}

	/**
	 * Receives a bitmap from the base class, shows it in the head photo at once and uploads it, so
	 * the displayed image does not wait for the upload result.
	 */
	@Override
	protected void a(int requestCode, int resultCode, Bitmap bitmap) {
		super.a(requestCode, resultCode, bitmap);
		headPhotoView.setImageBitmap(bitmap);
		uploadBitmap(bitmap);
	}

	/**
	 * Routes replies by URL suffix. get_user_info fills the form, and upload records the returned
	 * path with a leading slash; for example, a path of "img/a.jpg" is stored as "/img/a.jpg".
	 */
	@Override
	public void onReply(String url, JSONObject jo, AjaxStatus bni) {
		// The edit_user_detail response deliberately does nothing here.
		if (url.endsWith("c=app_user&m=edit_user_detail")) {
		} else if (url.endsWith("c=app_user&m=get_user_info")) {
			refreshUserInfo();
		} else if (url.endsWith("c=app_user&m=upload")) {
			JSONObject content = jo.optJSONObject("content");
			avatarUrl = "/" + content.optString("path");
		}

	}

	/**
	 * Copies userDetail into the views and reloads the birth date and area fields from it. String
	 * fields are compared with the literal text "null" to detect values the server did not supply.
	 */
	public void refreshUserInfo() {
		// Each of four grade names picks one of the drawables v2 to v5 and sets the label. Any
		// other name shows v1 and leaves levelText unchanged.
		if (userModel.userDetail.gradeName.equals("铜牌会员")) {
			levelIcon.setImageResource(R.drawable.v2);
			levelText.setText("铜牌会员");
		} else if (userModel.userDetail.gradeName.equals("银牌会员")) {
			levelIcon.setImageResource(R.drawable.v3);
			levelText.setText("银牌会员");
		} else if (userModel.userDetail.gradeName.equals("金牌会员")) {
			levelIcon.setImageResource(R.drawable.v4);
			levelText.setText("金牌会员");
		} else if (userModel.userDetail.gradeName.equals("钻石会员")) {
			levelIcon.setImageResource(R.drawable.v5);
			levelText.setText("钻石会员");
		} else {
			levelIcon.setImageResource(R.drawable.v1);
		}
		if (!userModel.userDetail.email.equals("null"))
			emailEdit.setText(userModel.userDetail.email);
		realNameEdit.setText(userModel.userDetail.realName);
		if (userModel.userDetail.sex.equals("m")) {
			maleRadio.setChecked(true);
		} else {
			femaleRadio.setChecked(true);
		}
		mobileEdit.setText(userModel.userDetail.mobile);
		// When the year is present, the three parts are shown as year, month and day text and
		// parsed into the birth fields, so a save without a new pick sends them back unchanged.
		if (!userModel.userDetail.birthdayYear.equals("null")) {
			birthdayEdit.setText(userModel.userDetail.birthdayYear + "年" + userModel.userDetail.birthdayMonth + "月" + userModel.userDetail.birthdayDay + "日");
			birthYear = Integer.valueOf(userModel.userDetail.birthdayYear);
			birthMonth = Integer.valueOf(userModel.userDetail.birthdayMonth);
			birthDay = Integer.valueOf(userModel.userDetail.birthdayDay);
		}
		addressEdit.setText(userModel.userDetail.address);
		nameText.setText(userModel.userDetail.username);
		nickNameEdit.setText(userModel.userDetail.username);
		monthlyIncomeSpinner.setSelection(userModel.userDetail.monthlyIncome);
		educationSpinner.setSelection(userModel.userDetail.education);
		industrySpinner.setSelection(userModel.userDetail.industryInfo);
		if (!userModel.userDetail.cid.equals("null"))
			idNumberEdit.setText(userModel.userDetail.cid);

		if (userModel.userDetail.maritalStatus == 1) {
			marryYes.setChecked(true);
		} else {
			if (userModel.userDetail.maritalStatus == 2) {
				marryNo.setChecked(true);
			} else {
				divorceRadio.setChecked(true);
			}
		}
		// Copying the codes into fields lets a save that never visited the address picker keep the
		// loaded area.
		provinceId = userModel.userDetail.provinceCode;
		cityId = userModel.userDetail.cityCode;
		districtId = userModel.userDetail.districtCode;

		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. default_image covers both an
		// empty URI and a failed load, and images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true).build();

		// The avatar path is relative and is appended to Query.root(this).
		ImageLoader.getInstance().displayImage(com.ZalteZa.model.Query.root(this) + userModel.userDetail.userAvatar,
				headPhotoView, options);
		// The area text is the province, city and district names joined by single spaces.
		StringBuilder builder = new StringBuilder();
		builder.append(userModel.userDetail.provinceName).append(" ").append(userModel.userDetail.cityName).append(" ")
				.append(userModel.userDetail.districtName);
		areaEdit.setText(builder);
		growthText.setText(userModel.userDetail.growth);
		// A missing score is shown as 0.
		if (userModel.userDetail.totalScore.equals("null")) {
			scoreText.setText("0");
		} else {
			scoreText.setText(userModel.userDetail.totalScore);
		}
	}

	/**
	 * Opens at 1 January 1990, since month 0 is January in DatePickerDialog. The listener receives
	 * a 0-based month, and birthMonth += 1 inside the text stores it 1-based; for example, picking
	 * March gives monthOfYear 2, then birthMonth 3, and the text shows 3.
	 */
	public void showDatePicker() {
		final Calendar c = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(UserInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				birthYear = year;
				birthMonth = monthOfYear;
				birthDay = dayOfMonth;
				birthdayEdit.setText(birthYear + "年" + (birthMonth += 1) + "月" + birthDay + "日");
			}
		}, 1990, 0, 1);

		datePicker.show();
	}

	/**
	 * Sets the fields of a fresh a to fixed values, then passes it to a(op).
	 */
	public void startAvatarCrop() {
		a op = new a();
		op.a = false;
		op.c = 4;
		op.d = 7;
		op.e = 400;
		op.f = 700;

		a(op);
	}

	/**
	 * Request code 13 is the one onClick uses for the address picker. Result code 113 carries
	 * addressName and area1 to area3, which become the area text and the three codes saved later;
	 * any other result only reaches the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 13 && resultCode == 113) {
			areaEdit.setText(intent.getStringExtra("addressName"));
			provinceId = intent.getExtras().getInt("area1");
			cityId = intent.getExtras().getInt("area2");
			districtId = intent.getExtras().getInt("area3");
		}
	}

	/**
	 * The back key goes through the save prompt instead of closing directly.
	 */
	@Override
	public void onBackPressed() {
		showSaveDialog(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_back:
				showSaveDialog(0);
				break;

			case R.id.profile_head_photo:
				startAvatarCrop();
				break;

			// The two tabs swap visibility. The chosen side's indicator and layout are shown,
			// while the other side's indicator becomes INVISIBLE, keeping its space, and its
			// layout becomes GONE.
			case R.id.user_base:
				leftIcon.setVisibility(View.VISIBLE);
				rightIcon.setVisibility(View.INVISIBLE);
				baseLayout.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				break;

			case R.id.user_more:
				rightIcon.setVisibility(View.VISIBLE);
				leftIcon.setVisibility(View.INVISIBLE);
				baseLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
				break;

			// The birthday field opens the date picker through setDateClick, and the View passed
			// in is not read.
			case R.id.user_date:
				setDateClick(new View(UserInfoActivity.this));
				break;

			// Opens the address picker with the tag userinfo under request code 13, which
			// onActivityResult checks.
			case R.id.user_area:
				Intent intent = new Intent(this, AskAddressActivity.class);
				intent.putExtra("tag", "userinfo");
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
				break;

			default:
				break;
		}
	}

	/**
	 * Views are bound before getUserInfo is requested, so a reply that calls refreshUserInfo finds
	 * them already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		birthdayEdit = (EditText) findViewById(R.id.user_date);
		nickNameEdit = (EditText) findViewById(R.id.name);
		monthlyIncomeSpinner = (Spinner) findViewById(R.id.monthly_income);
		educationSpinner = (Spinner) findViewById(R.id.education);
		industrySpinner = (Spinner) findViewById(R.id.industry_info);
		areaEdit = (EditText) findViewById(R.id.user_area);
		backButton = (ImageView) findViewById(R.id.user_back);
		levelIcon = (ImageView) findViewById(R.id.level_icon);
		emailEdit = (EditText) findViewById(R.id.user_email);
		realNameEdit = (EditText) findViewById(R.id.real_name);
		mobileEdit = (EditText) findViewById(R.id.info_mobile);
		maleRadio = (RadioButton) findViewById(R.id.rb_male);
		femaleRadio = (RadioButton) findViewById(R.id.rb_female);
		marryYes = (RadioButton) findViewById(R.id.marry_1);
		marryNo = (RadioButton) findViewById(R.id.marry_2);
		divorceRadio = (RadioButton) findViewById(R.id.marry_3);
		baseTab = (TextView) findViewById(R.id.user_base);
		nameText = (TextView) findViewById(R.id.user_name);
		moreButton = (TextView) findViewById(R.id.user_more);
		levelText = (TextView) findViewById(R.id.level_text);
		leftIcon = (TextView) findViewById(R.id.icon_left);
		growthText = (TextView) findViewById(R.id.center_growth);
		scoreText = (TextView) findViewById(R.id.score);
		rightIcon = (TextView) findViewById(R.id.icon_right);
		baseLayout = (LinearLayout) findViewById(R.id.layout_base);
		moreLayout = (LinearLayout) findViewById(R.id.layout_more);
		addressEdit = (EditText) findViewById(R.id.info_address);
		idNumberEdit = (EditText) findViewById(R.id.info_cid);
		headPhotoView = (WebImageView) this.findViewById(R.id.profile_head_photo);

		birthdayEdit.setOnClickListener(this);
		backButton.setOnClickListener(this);
		baseTab.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		areaEdit.setOnClickListener(this);
		headPhotoView.setOnClickListener(this);

		userModel = new UserManager(this);
		userModel.addResponseListener(this);
		userModel.getUserInfo();

		// The monthly income spinner is filled from the monthly_income string array, whose item
		// positions are the codes saved in monthlyIncome.
		String listInfo[] = getResources().getStringArray(R.array.monthly_income);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listInfo);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthlyIncomeSpinner.setAdapter(adapter);
		monthlyIncomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
    /**
     * Marked for Honeycomb and later; it only delegates to showDatePicker and ignores v.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setDateClick(View v) {
        showDatePicker();
    }
}
