/*
 * Shows a user profile page: a pull-to-refresh list whose only content is a header with the user's
 * name, avatar, points, member grade, per-status order counts, the newest order's first item, and
 * tiles that open other screens. onCreateView builds the header, registers the fragment as
 * response listener on a UserManager and an OrderManager, and requests the order list and, when
 * logged in, the user info. Answers arrive in onResponse, which routes on the URL suffix either to
 * updateUserInfoView or to the order section. The "uid" entry of the "userInfo" preferences
 * decides logged-in state: while it is empty, tiles open sign-in and set the static loginRequested
 * flag so onResume refetches on return. Refetches also come from pull-down, reloadData and
 * activity results with request codes 2 and 3.
 */
package com.telvevex.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.model.ResponseListener;
import com.ZalteZa.fragment.BaseFragment;
import com.ZalteZa.view.WebImageView;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevex.BuyerApp;
import com.telvevex.R;
import com.telvevex.activity.AddressListActivity;
import com.telvevex.activity.BalanceActivity;
import com.telvevex.activity.CollectionActivity;
import com.telvevex.activity.CouponActivity;
import com.telvevex.activity.GrowthActivity;
import com.telvevex.activity.InvoiceListActivity;
import com.telvevex.activity.MessageActivity;
import com.telvevex.activity.OrderGoodsViewPagerActivity;
import com.telvevex.activity.OrderListDetailActivity;
import com.telvevex.activity.RechargeActivity;
import com.telvevex.activity.ScoreProListActivity;
import com.telvevex.activity.SettingActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.data.OrderManager;
import com.telvevex.data.PathConfig;
import com.telvevex.data.UserManager;
import com.telvevex.object.OrderGoods;
import com.telvevex.object.OrderInfo;
import com.telvevex.object.Region;
import com.telvevex.object.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for every header tile, as response sink for both managers
 * and as the XListView refresh listener. onLoadMore stays empty because pull-load is turned off in
 * onCreateView.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, ResponseListener, XListView.IXListViewListener {
	/**
	 * Both managers are created in onCreateView only when still null, so a recreated view reuses
	 * the same instances.
	 */
	private UserManager userManager;
	private OrderManager orderManager;
	/**
	 * Set to the hosting activity in onCreateView; used for resources, the content resolver and
	 * the Query.root host prefix.
	 */
	protected Context context;
	
	private View rootView;
	private UserInfo userInfo;
	private LinearLayout couponLayout;
	private LinearLayout notifyLayout;
	private LinearLayout collectLayout;
	private LinearLayout addressLayout;
	private LinearLayout rechargeLayout;
	private LinearLayout messageLayout;
	private LinearLayout invoiceLayout;
	private LinearLayout growthLayout;
	private LinearLayout orderGoodsLayout;
	private LinearLayout scoreShopLayout;
	private LinearLayout memberLevelLayout;
	private LinearLayout balanceLayout;

	private XListView listView;
	private View headerView;
	private ImageView settingButton;
	/**
	 * Holds the saved uid, where an empty string means logged out. It is re-read in onCreateView,
	 * onResume, the order-list response and the header setting click; the other tile handlers test
	 * this cached value.
	 */
	private String userId;
	private SharedPreferences saveSharedPreferences;
    private SharedPreferences.Editor editor;
	private ImageView headSettingButton;
	private ImageView headCameraButton;
	private WebImageView headPhoto;
	private TextView headNameText;
	private FrameLayout paymentLayout;
	private FrameLayout commentLayout;
	private TextView commentNumText;
	
	private RelativeLayout orderLayout;	
	private TextView orderSnText;
	private TextView orderStateText;
	private TextView goodsNameText;
	private TextView goodsSpecText;
	private TextView goodsTotalText;
	private TextView goodsNumText;
    private ImageView goodsImage;
    private TextView memberLevelText;
    private ImageView memberLevelIcon;
    private RelativeLayout orderAllLayout;
	private TextView paymentNumText;
	private FrameLayout shipLayout;
	private TextView shipNumText;
	private FrameLayout receiptLayout;
	private TextView receiptNumText;
	private FrameLayout historyLayout;
	private TextView historyNumText;
	private TextView pointsText;
	/**
	 * First entry of orderManager.orders from the latest order-list response; the
	 * order_goods_layout click sends its rawJson to the detail screen.
	 */
	private OrderInfo currentOrder;
	
    /**
     * The same ImageLoader singleton that updateUserInfoView reaches through
     * ImageLoader.getInstance().
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static, so one value is shared by every instance of this fragment. A click that opens
     * SigninActivity sets it, and onResume reads and then clears it.
     */
    public static boolean loginRequested = false;
    
	/**
	 * Writes the bitmap as a JPEG at quality 100 and returns the written path. It returns an empty
	 * string when the bitmap is null or the write throws, so callers can test for "" to detect
	 * failure.
	 */
	public String saveBitmapToTemp(Bitmap bitmap, String dir, String fileName) {
		String tmpPicPath = "";
		if (bitmap != null) {
			// The file name is fixed, so each call overwrites the image saved by the previous
			// call.
			tmpPicPath = getActivity().getCacheDir() + "/temp.jpg";
			File file = new File(tmpPicPath);
			OutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
				// Flush and close happen inside the try; if any of them throws, the catch closes
				// the stream quietly and the path reverts to "".
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				
				Log.w("tree", "filePath : " + tmpPicPath);
			} catch (IOException e) {
				tmpPicPath = "";
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException closeError) {
					}
				}
			}
		}
		return tmpPicPath;
	}

	@Override
	public void onRefresh(int id) {
		if(!userId.equals("")){
			userManager.getUserInfo();
			// The arguments "-1" and -1 are used for every order-list request in this class.
			orderManager.getOrderList("-1", -1);
		}
	}

	@Override
	public void onLoadMore(int id) {
	}

	@Override
	public void onResponse(String url, JSONObject rawData, AjaxStatus object) {
		if (url.endsWith("c=app_user&m=get_user_info")) {
			// The spinner is stopped only when the user-info answer arrives, even though a
			// pull-down also requests the order list.
			listView.stopRefresh();
			listView.setRefreshTime();
			// Takes the manager's userDetail reference, which updateUserInfoView then reads.
			userInfo = userManager.userDetail;
			updateUserInfoView();
		}else if(url.endsWith("c=app_order&m=all_list")){
			 // Re-reads the uid here because a sign-in may have stored one since the view was
			 // built.
			 saveSharedPreferences = getActivity().getSharedPreferences("userInfo",getActivity().MODE_PRIVATE);
			 editor = saveSharedPreferences.edit();
			 userId = saveSharedPreferences.getString("uid","");
			 // The order list is requested even while logged out (see onCreateView), so this
			 // branch hides both order views in that case and also when the list is empty.
			 if(userId.equals("")){
				 orderGoodsLayout.setVisibility(LinearLayout.GONE);
				 orderLayout.setVisibility(RelativeLayout.GONE);
			 }else if(orderManager.orders.size()==0){
				 orderGoodsLayout.setVisibility(LinearLayout.GONE);
			     orderLayout.setVisibility(RelativeLayout.GONE);
			 }else{
				 orderGoodsLayout.setVisibility(LinearLayout.VISIBLE);
			     orderLayout.setVisibility(RelativeLayout.VISIBLE);
				     // Only the first order and the first goods item of that order are shown; for
				     // example, an order with three items shows item 0 with its own count, such as
				     // "x 2".
				     ArrayList<OrderGoods> details = orderManager.orders.get(0).goods;
					 currentOrder = orderManager.orders.get(0);

					 orderSnText.setText("订单号："+currentOrder.orderSn);
					 orderStateText.setText(currentOrder.orderStatusName);
					 // The image path is relative and gets the host from Query.root(context), the
					 // same prefix the avatar uses.
					 imageLoader.displayImage(com.ZalteZa.model.Query.root(context)+details.get(0).imgUrl,goodsImage,BuyerApp.displayOptions);
					 // The price is shown with the yuan sign 元 appended.
					 goodsTotalText.setText(details.get(0).goodsPrice+"元");
					 goodsNumText.setText("x "+details.get(0).goodsNumber);
					 goodsNameText.setText(details.get(0).goodsName);
					 goodsSpecText.setText(details.get(0).prdDesc);
					 // Badge counts come from content.order_status_list, where each entry carries
					 // an id string and a num string.
					 JSONObject json = rawData.optJSONObject("content");
					 JSONArray array = json.optJSONArray("order_status_list");
					 if (array != null) {
							// Each entry's id selects one badge: "0" payment, "3" ship, "4"
							// receipt, "5,6-comment_flag" comment and "-2,1,3" history. Ids are
							// compared as whole strings, so "3" never matches "-2,1,3". A num of
							// "0" hides that badge and any other num is shown as text; for
							// example, {"id":"4","num":"2"} shows "2" on the receipt badge.
							// Unknown ids change nothing, and a badge whose id is absent keeps its
							// previous state.
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject status_json = array.getJSONObject(i);
									String id = status_json.optString("id");
									String num = status_json.optString("num");
									if (id.equals("0")) {
										if (!num.equals("0")) {
											paymentNumText.setVisibility(TextView.VISIBLE);
											paymentNumText.setText(num);
										} else {
											paymentNumText.setVisibility(TextView.GONE);
										}
									}
									if (id.equals("3")) {
										if (!num.equals("0")) {
											shipNumText.setVisibility(TextView.VISIBLE);
											shipNumText.setText(num);
										} else {
											shipNumText.setVisibility(TextView.GONE);
										}
									}
									if (id.equals("4")) {
										if (!num.equals("0")) {
											receiptNumText.setVisibility(TextView.VISIBLE);
											receiptNumText.setText(num);
										} else {
											receiptNumText.setVisibility(TextView.GONE);
										}
									}
									if(id.equals("5,6-comment_flag")){
										if(!num.equals("0")){
											commentNumText.setVisibility(TextView.VISIBLE);
											commentNumText.setText(num);
											// The comment badge stays hidden when
											// commentSwitchFlag is 0, but only once user info has
											// arrived. updateUserInfoView applies the same rule,
											// so the result does not depend on which response
											// comes first.
											if(userInfo != null && userInfo.commentSwitchFlag == 0){
												commentNumText.setVisibility(TextView.GONE);
										}
									}else{
										commentNumText.setVisibility(TextView.GONE);
									}
								}
								
									if (id.equals("-2,1,3")) {
										if (!num.equals("0")) {
											historyNumText.setVisibility(TextView.VISIBLE);
											historyNumText.setText(num);
										} else {
											historyNumText.setVisibility(TextView.GONE);											}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					 }
			 }
		}
	}

	
	@Override
	protected void reloadData() {
		if(Region.getSelectedCity()==1){
			 userManager.getUserInfo();
			 orderManager.getOrderList("-1", -1);
		}
		Region.setSelectedCity(0);
	}

	/**
	 * Fills the header from userInfo, which must already be set; it is called from the user-info
	 * branch of onResponse.
	 */
	public void updateUserInfoView() {
		// Restores the views that onCreateView hides for a logged-out user.
		pointsText.setVisibility(TextView.VISIBLE);
		memberLevelIcon.setVisibility(ImageView.VISIBLE);
		memberLevelText.setVisibility(TextView.VISIBLE);
		// An invoiceSwitch of 0 shows the invoice tile; any other value hides it.
		if(userInfo.invoiceSwitch == 0){
			invoiceLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			invoiceLayout.setVisibility(LinearLayout.GONE);

		}
		// The name falls back in order: username, then mobile, then a fixed default label. Both
		// the empty string and the literal text "null" count as missing; for example, username
		// "null" with mobile "abc" shows "abc".
		if(!userInfo.username.equals("")&&!userInfo.username.equals("null")){
			 headNameText.setText(userInfo.username);
		}else if(!userInfo.mobile.equals("")&&!userInfo.mobile.equals("null")){
			 headNameText.setText(userInfo.mobile);
		}else{
			 headNameText.setText("普通用户");

		}
		// A score given as the literal "null" is shown as 0.
		if(userInfo.totalScore.equals("null")){
		    pointsText.setText("积分： 0");
		}else{
				pointsText.setText("积分： "+userInfo.totalScore);
		}
		// Decodes in RGB_565 and caches in memory and on disk; default_image is shown for an empty
		// URI or a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();
		// The avatar path is relative and gets the host prefixed; it is read from userManager.userDetail,
		// which is the same object userInfo was assigned from.
		ImageLoader.getInstance().displayImage(com.ZalteZa.model.Query.root(context)+userManager.userDetail.userAvatar,headPhoto,options);
		// The server's gradeName is shown as sent. Each of the four known grade names gets icon v2
		// to v5 respectively and the same text, while any other name keeps its text and gets icon
		// v1.
		memberLevelText.setText(userInfo.gradeName);
		memberLevelLayout.setVisibility(LinearLayout.VISIBLE);
		context.getResources();
       memberLevelIcon.setVisibility(ImageView.VISIBLE);
		 if(userInfo.gradeName.equals("铜牌会员")){
			memberLevelIcon.setImageResource(R.drawable.v2);
			memberLevelText.setText("铜牌会员");
		}else if(userInfo.gradeName.equals("银牌会员")){
			memberLevelIcon.setImageResource(R.drawable.v3);
			memberLevelText.setText("银牌会员");
		}else if(userInfo.gradeName.equals("金牌会员")){
			memberLevelIcon.setImageResource(R.drawable.v4);
			memberLevelText.setText("金牌会员");
		}else if(userInfo.gradeName.equals("钻石会员")){
			memberLevelIcon.setImageResource(R.drawable.v5);
			memberLevelText.setText("钻石会员");
		}else{
			memberLevelIcon.setImageResource(R.drawable.v1);
		}
		// A nonzero flag leaves the comment badge as the order-list response set it.
		if(userInfo.commentSwitchFlag == 0){
			commentNumText.setVisibility(TextView.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);  
	    if (resultCode == Activity.RESULT_OK) {  
	        switch (requestCode) { 
	        case 1:
	        	
	        	// Code 1 decodes the image at the returned URI, shows it in the header photo view
	        	// and writes a JPEG copy through saveBitmapToTemp.
	        	Uri uri = data.getData();
			    System.out.println(uri.getPath());
			    ContentResolver resolver = context.getContentResolver();
			    try {
					Bitmap bitmap=BitmapFactory.decodeStream(resolver.openInputStream(uri));
					ImageView imageView=(ImageView) rootView.findViewById(R.id.profile_head_photo);
					imageView.setImageBitmap(bitmap);

					saveBitmapToTemp(bitmap, PathConfig.tempDir, "temp.jpg");
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;    

	        case 2: //My Collection(收藏列表页面)
	    		userManager.getUserInfo();
	    		orderManager.getOrderList("-1", -1);
	    		break;
	    	case 3: //From the SettingActivity 
				userManager.getUserInfo();
				orderManager.getOrderList("-1", -1);
				break;

	        default:  
	            break;  
	        }  
	    }  
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The profile layout holds the list; every header widget below is looked up in headerView,
		 // not rootView.
		 rootView = inflater.inflate(R.layout.profile, null);
		 context = getActivity();
		 
		 // The preferences are opened only here, and onResume reads the uid through this instance,
		 // so onResume depends on this method having run.
		 saveSharedPreferences = getActivity().getSharedPreferences("userInfo",getActivity().MODE_PRIVATE);
		 editor = saveSharedPreferences.edit();
		 
		 // The header is inflated separately and attached to the list as a header view.
		 headerView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head, null);
		 
		 settingButton = (ImageView) rootView.findViewById(R.id.profile_setting);
		 // Settings is opened with request code 3, so returning with RESULT_OK refetches both data
		 // sets in onActivityResult.
		 settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					startActivityForResult(intent, 3);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
	     });
		 
         listView = (XListView) rootView.findViewById(R.id.profile_list);
         listView.addHeaderView(headerView);
         // Pull-load is disabled, so only pull-down refreshes reach this fragment.
         listView.setPullLoadEnable(false);
         listView.setRefreshTime();
         // The id 1 given here comes back as the id argument of onRefresh.
         listView.setXListViewListener(this,1);
         listView.setAdapter(null);
		 
		 memberLevelLayout=(LinearLayout) headerView.findViewById(R.id.member_level_layout);
         orderGoodsLayout=(LinearLayout) headerView.findViewById(R.id.order_goods_layout);
         orderLayout=(RelativeLayout) headerView.findViewById(R.id.order_layout);
         memberLevelText=(TextView) headerView.findViewById(R.id.member_level);
         memberLevelIcon=(ImageView) headerView.findViewById(R.id.member_level_icon);
		 headSettingButton = (ImageView) headerView.findViewById(R.id.profile_head_setting);
		 headPhoto = (WebImageView)  headerView.findViewById(R.id.profile_head_photo);
		 headCameraButton = (ImageView)  headerView.findViewById(R.id.profile_head_camera);
		 headNameText = (TextView) headerView.findViewById(R.id.profile_head_name);
		
		 paymentLayout = (FrameLayout) headerView.findViewById(R.id.profile_head_payment);
		 commentLayout = (FrameLayout) headerView.findViewById(R.id.profile_head_comment);
         commentNumText = (TextView) headerView.findViewById(R.id.profile_head_comment_num);
         orderSnText =(TextView) headerView.findViewById(R.id.order_sn);
         orderStateText=(TextView) headerView.findViewById(R.id.order_state);
         goodsNameText=(TextView) headerView.findViewById(R.id.trade_body_name);
         goodsSpecText=(TextView) headerView.findViewById(R.id.trade_body_spec);
         goodsTotalText=(TextView) headerView.findViewById(R.id.trade_body_total);
         goodsNumText=(TextView) headerView.findViewById(R.id.trade_body_num);
         goodsImage=(ImageView) headerView.findViewById(R.id.trade_body_image);
         orderAllLayout=(RelativeLayout) headerView.findViewById(R.id.order_all_layout);
		 paymentNumText = (TextView) headerView.findViewById(R.id.profile_head_payment_num);
		 shipLayout = (FrameLayout) headerView.findViewById(R.id.profile_head_ship);
		 shipNumText = (TextView) headerView.findViewById(R.id.profile_head_ship_num);
		 receiptLayout = (FrameLayout) headerView.findViewById(R.id.profile_head_receipt);
		 receiptNumText = (TextView) headerView.findViewById(R.id.profile_head_receipt_num);
		 pointsText = (TextView) headerView.findViewById(R.id.points);
		 historyLayout = (FrameLayout) headerView.findViewById(R.id.profile_head_history);
		 historyNumText = (TextView) headerView.findViewById(R.id.profile_head_history_num);
		 
		 collectLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_collect);
		 notifyLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_notify);
		 couponLayout = (LinearLayout) headerView.findViewById(R.id.coupon);
		 addressLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_address_manage);
		 rechargeLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_recharge);
         messageLayout = (LinearLayout) headerView.findViewById(R.id.message);
         scoreShopLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_score_shop);
		 growthLayout = (LinearLayout) headerView.findViewById(R.id.growth);
		 invoiceLayout = (LinearLayout) headerView.findViewById(R.id.invoice);
		 balanceLayout = (LinearLayout) headerView.findViewById(R.id.profile_head_balance);

		 // Every tile below is routed into onClick, which switches on the view id.
		 headSettingButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		 headCameraButton.setOnClickListener(this);
		paymentLayout.setOnClickListener(this);
		shipLayout.setOnClickListener(this);
		receiptLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		
		collectLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		headNameText.setOnClickListener(this);
		growthLayout.setOnClickListener(this);
		orderAllLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		orderGoodsLayout.setOnClickListener(this);
		invoiceLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		scoreShopLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		
		// Read before any request goes out; an empty uid selects the logged-out header below.
		userId = saveSharedPreferences.getString("uid","");
		headPhoto.setOnClickListener(this);
	
		if (userManager == null) {
			userManager = new UserManager(getActivity());
		}
		if (orderManager == null) {
			orderManager = new OrderManager(getActivity());
		}
			     
        // The listener is registered before the request so the answer reaches onResponse. The
        // order list is fetched regardless of login, and the response hides the order views when
        // the uid is empty.
        orderManager.addResponseListener(this);
	    orderManager.getOrderList("-1", -1);
	    
	    userManager.addResponseListener(this);
		// While logged out, the name shows a login prompt and points and grade are hidden until
		// updateUserInfoView runs.
		if(userId.equals("")){
				headNameText.setText(context.getResources().getString(R.string.click_to_login));
				
				pointsText.setVisibility(TextView.GONE);
				memberLevelIcon.setVisibility(ImageView.GONE);
				memberLevelText.setVisibility(TextView.GONE);
	    }else{
	    	 userManager.getUserInfo();
	    }
	    
		return rootView;
	}
	
    @Override
    public void onDestroy() {
	// Detaches only from userManager.
	userManager.removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = saveSharedPreferences.getString("uid","");
        if(!userId.equals("")){
	        if (loginRequested) {
				userManager.getUserInfo();
				orderManager.getOrderList("-1", -1);
			}
        }
        loginRequested = false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}else{
			Intent intent = new Intent(getActivity(), CouponActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		// The photo, camera, name, header-setting and notify tiles only perform the login check;
		// when logged in, tapping them does nothing here.
		case R.id.profile_head_photo:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;

		case R.id.profile_head_camera:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;

		case R.id.profile_head_name:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;
		
		case R.id.profile_head_setting:
			 // This case alone re-reads the uid from preferences before checking it.
			 userId = saveSharedPreferences.getString("uid","");
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;
		case R.id.profile_head_collect:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentCollect = new Intent(getActivity(), CollectionActivity.class);
			// Opened with request code 2, so a RESULT_OK return refetches both data sets.
			startActivityForResult(intentCollect, 2); 
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.message:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentMessage = new Intent(getActivity(), MessageActivity.class);
			startActivity(intentMessage);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;
		    
		case R.id.order_all_layout:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			// All order tiles open the same pager and pick its page through "current": all orders
			// 0, payment 1, ship 2, receipt 3, comment 4 and history 5. These launches keep the
			// default transition.
			Intent intentOrder0 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder0=new Bundle();
			bundleOrder0.putInt("current", 0);
			intentOrder0.putExtras(bundleOrder0);
			startActivity(intentOrder0);
			break;	
		case R.id.profile_head_payment:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentOrder1 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder1=new Bundle();
			bundleOrder1.putInt("current", 1);
			intentOrder1.putExtras(bundleOrder1);
			startActivity(intentOrder1);
			break;	
		case R.id.profile_head_ship:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentOrder2 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder2=new Bundle();
			bundleOrder2.putInt("current", 2);
			intentOrder2.putExtras(bundleOrder2);
			startActivity(intentOrder2);
			break;
		case R.id.profile_head_receipt:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentOrder3 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder3=new Bundle();
			bundleOrder3.putInt("current", 3);
			intentOrder3.putExtras(bundleOrder3);
			startActivity(intentOrder3);
			break;
		case R.id.profile_head_comment:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentOrder5 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder5=new Bundle();
			bundleOrder5.putInt("current", 4);
			intentOrder5.putExtras(bundleOrder5);
			startActivity(intentOrder5);
			break;		
		case R.id.profile_head_history:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentOrder4 = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
			Bundle bundleOrder4=new Bundle();
			bundleOrder4.putInt("current", 5);
			intentOrder4.putExtras(bundleOrder4);
			startActivity(intentOrder4);
			break;
			
		
		case R.id.order_goods_layout:
			// This tile has no login check; it becomes visible only after an order-list response
			// has loaded an order. It passes the order's raw JSON string and orderManager.payments
			// as a serializable extra.
			if(currentOrder.rawJson!=null){
				Intent intentDetail = new Intent(getActivity(),OrderListDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("order", currentOrder.rawJson);
				bundle.putSerializable("payment_list", orderManager.payments);
				intentDetail.putExtras(bundle);
				startActivity(intentDetail);
			}
			
			break;
		case R.id.profile_head_notify:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;
			
		case R.id.profile_head_score_shop:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentShop = new Intent(getActivity(), ScoreProListActivity.class);
			startActivity(intentShop);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.profile_head_address_manage:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentAddr = new Intent(getActivity(), AddressListActivity.class);
			startActivity(intentAddr);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;	
		    
		case R.id.growth:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentGrowth = new Intent(getActivity(), GrowthActivity.class);
			startActivity(intentGrowth);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;
		    
		case R.id.invoice:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentInvoice = new Intent(getActivity(), InvoiceListActivity.class);
			startActivity(intentInvoice);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;
		    
		case R.id.profile_head_balance:
			if(userId.equals("")){
				loginRequested = true;
				Intent intent = new Intent(getActivity(), SigninActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				break;
			}
			Intent intentBalance = new Intent(getActivity(), BalanceActivity.class);
			startActivity(intentBalance);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;
		    
		case R.id.profile_head_recharge:
			// recharge opens without a login check
			Intent intentRecharge = new Intent(getActivity(), RechargeActivity.class);
			startActivity(intentRecharge);
		    break;
					
		default:
			break;
		}

	}
}
