/*
 * Shows one product in a pull-to-refresh list whose headers are a square image carousel and a
 * detail panel, with share, collect, cart, buy and address actions around it. onCreate wires the
 * views, reads the goods id from the launching intent and asks GoodsModel for the detail and the
 * recommended goods. Each server reply comes back through onReply, which picks its branch by URL
 * suffix and fills price, activity countdown, destination, stock, delivery fee, HTML description,
 * wholesale tiers and images. Actions that need an account open sign-in with request 41 when no
 * uid is stored, and that return refetches the detail. regionCode is shared by the detail reply,
 * the address picker result and the fee request, and the fee text doubles as state that blocks
 * add-to-cart and buy-now.
 */
package com.telvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.Utils.TimeTextView;
import com.ZalteZa.Utils.TimeLeft;
import com.ZalteZa.model.ReplyListener;
import com.ZalteZa.imagecycleview.ImageCycleView;
import com.ZalteZa.imagecycleview.ProductImageItem;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.WholesaleAdapter;
import com.telvevex.data.GoodsModel;
import com.telvevex.data.UserDataCache;
import com.telvevex.object.ApiResult;
import com.telvevex.object.Region;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with GoodsModel as its ReplyListener, so every request made through detailController
 * reports back in onReply; as the XListView listener it also gets the pull-down and pull-up
 * callbacks.
 */
public class ScoreProDetailActivity extends BaseShareActivity implements ReplyListener, XListView.IXListViewListener{
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView cartIcon;
	private TextView titleText;
	/**
	 * The "userInfo" preferences; most click handlers reread "uid" from here on each tap instead
	 * of trusting userId.
	 */
	private SharedPreferences userPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Read once in onCreate and reread only when sign-in returns (request 41); the address row and
	 * the login-only price check go by this copy.
	 */
	private String userId;
	private ImageCycleView imageCycleView;
	private TextView briefText;
	private TextView priceText;
	private TextView stockText;
	private ListView wholesaleList;
	private TextView wholesaleTitle;
	private WebView detailWebView;
	private WholesaleAdapter wholesaleAdapter;
	private ImageView collectButton;
	/**
	 * Holds goodsId and goodDetail; click handlers dereference goodDetail, so they depend on a
	 * detail reply having arrived.
	 */
	private GoodsModel detailController;
	/**
	 * Decides whether a successful cart-create reply opens the cart screen or only shows a toast.
	 */
	private Boolean returnToCart = false;
	private XListView detailList;
	private LinearLayout moreLayout;
	
	
	private Boolean shouldRefresh = true;
	private LinearLayout imageContainer;
	/**
	 * District code sent with the delivery-fee request; replaced by the detail's districtCode for
	 * signed-in users and by the address picker's district id.
	 */
	private String regionCode = "110101";
	
	private TextView areaText;
	private TextView addToCartButton;
	private TextView buyNowButton;
	private LinearLayout addressLayout;
	private LinearLayout commentLayout;
	private LinearLayout cartLayout;
	private LinearLayout actLayout;
	private TimeTextView actTimer;
	private TextView actTimeText;
	private TextView actTypeText;
	private TextView actTypeDesc;
	private TextView feeText;

	private View headerView;
	
	/**
	 * Filled from the address picker result (request 14) alongside regionCode.
	 */
	private int provinceId;
	private int cityId;
	private int districtId;
	
	/**
	 * One-second repeating timer started from the detail reply; kept here so a later reply or
	 * onDestroy can cancel it.
	 */
	private Timer refreshTimer;
	
	
	/**
	 * Built during construction on the main thread, so messages the timer thread sends are handled
	 * on the main thread.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 5)
			{
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
		prefsEditor = userPrefs.edit();
		userId = userPrefs.getString("uid", "");
				
		detailList = (XListView)findViewById(R.id.good_detail_list);
		
		// Both headers are inflated without a parent, so their sizes come from the layout params
		// set below and from the list that hosts them.
		headerView = LayoutInflater.from(this).inflate(R.layout.product_detail_head,null);
		imageContainer  = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.product_imagecycl, null);
		imageCycleView = (ImageCycleView) imageContainer.findViewById(R.id.ad_view);
		
		// Carousel is made square at full screen width, e.g. a 1080 px wide screen gives a 1080 x
		// 1080 px carousel.
		int width = getResources().getDisplayMetrics().widthPixels;
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageCycleView.getLayoutParams();
		params.height = width;
		params.width = width;
		imageCycleView.setLayoutParams(params);
		
		
		// Order of addHeaderView calls sets the order on screen: carousel first, then the detail
		// panel.
		detailList.addHeaderView(imageContainer);
		detailList.addHeaderView(headerView);
		
		detailList.setPullLoadEnableDetail(true, true);
		detailList.setRefreshTime();
		// Pull-down triggers onRefresh and pull-up triggers onLoadMore.
		detailList.setXListViewListener(this,1);
		
		detailList.setAdapter(null);
		
		detailController = new GoodsModel(this);
		detailController.addResponseListener(this);
		
		// The id arrives as a string extra and is parsed with Integer.parseInt here and in later
		// handlers; a missing or non-numeric extra throws NumberFormatException.
		detailController.goodsId = getIntent().getStringExtra("good_id");
		detailController.fetchGoodDetail(Integer.parseInt(detailController.goodsId));
		// Recommendation reply is used only to hide the "more" row when it comes back empty.
		detailController.loadRecommendGoods(Integer.parseInt(detailController.goodsId),false);
		
		// Kept final so the click listeners below can read the not-logged-in message.
		final Resources resource = getBaseContext().getResources();
		
		shareButton = (ImageView)findViewById(R.id.top_view_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Uses the first picture as the share image, so this requires the detail to have
				// loaded; goods without pictures are shared without one.
				share(detailController.goodDetail.goodsName,detailController.goodDetail.imageList.isEmpty() ? "" : detailController.goodDetail.imageList.get(0).imgUrl,detailController.goodDetail.goodsName,detailController.goodDetail.jumpAddress);
			}
		});

		
		titleText = (TextView)findViewById(R.id.top_view_text);
		feeText = (TextView)findViewById(R.id.detail_fee);
		
		String tempTitle = resource.getString(R.string.gooddetail_product);
		titleText.setText(tempTitle);
		
		backButton = (ImageView)findViewById(R.id.top_view_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		briefText = (TextView)headerView.findViewById(R.id.good_brief);
		areaText = (TextView)headerView.findViewById(R.id.detail_area);
		priceText = (TextView)headerView.findViewById(R.id.promote_price);
		wholesaleList = (ListView)headerView.findViewById(R.id.whosale_list);
		wholesaleTitle = (TextView)headerView.findViewById(R.id.whosale_title);
		stockText = (TextView)headerView.findViewById(R.id.good_property);
		detailWebView = (WebView)headerView.findViewById(R.id.webview_detail);
		
		actLayout = (LinearLayout)headerView.findViewById(R.id.act_layout);
		actTimer = (TimeTextView)headerView.findViewById(R.id.act_time);
		actTimeText = (TextView)headerView.findViewById(R.id.good_act_time);
		actTypeText = (TextView)headerView.findViewById(R.id.act_type);
		actTypeDesc = (TextView)headerView.findViewById(R.id.act_type_text);
		
		commentLayout = (LinearLayout)headerView.findViewById(R.id.goods_comment);
		// Comment and "more" screens receive the goods id as an int under "id", while the
		// specification screen gets it as the original string.
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreProDetailActivity.this,ProductCommentActivity.class);
				intent.putExtra("id", Integer.parseInt(detailController.goodsId));
				startActivity(intent);
				
			}
		});
		
		moreLayout = (LinearLayout)headerView.findViewById(R.id.goods_more);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreProDetailActivity.this,CircleActivity.class);
				intent.putExtra("id", Integer.parseInt(detailController.goodsId));
				startActivity(intent);
				
			}
		});
		
		cartLayout = (LinearLayout)findViewById(R.id.cart_layout);
		addToCartButton = (TextView)findViewById(R.id.add_to_cart);
		// Three outcomes: no stored uid sends the user to sign-in, an unsupported region only
		// shows a toast, otherwise the detail is cached and the specification screen opens in
		// add-to-cart mode ("buy_now" = "no").
		addToCartButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!userPrefs.getString("uid","").equals("")){
					// Region support is judged by the displayed fee text, so this literal must
					// match the one onReply writes when the fee reply carries "code".
					if(feeText.getText().toString().equals("不支持当前区域配送"))
					{
						
						com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,"不支持当前区域配送");
						alert.setGravity(Gravity.CENTER, 0, 0);
						alert.show();
					}
					else
					{
						// Shares the loaded detail with the specification screen through the
						// singleton cache as well as through the extras.
						UserDataCache.getInstance().goods = detailController.goodDetail;
						
						Intent intent = new Intent(ScoreProDetailActivity.this, SpecificationActivity.class);
						intent.putExtra("num",Integer.valueOf(detailController.goodDetail.goodsNumber));
						intent.putExtra("buy_now","no");
						intent.putExtra("limit_num",detailController.goodDetail.limitBuyNum+"");
						intent.putExtra("spec_list", detailController.goodDetail.prdList);	
						intent.putExtra("dist", regionCode);			
						intent.putExtra("id", detailController.goodsId);
						startActivity(intent);
						shouldRefresh = false;
						overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_in);
						// Region.setSelectedProvince is called only after the specification screen
						// has been started.
						Region.setSelectedProvince(1);
					}
				}else{
					Region.setSelectedCity(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
					startActivityForResult(intent,41);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		    		String tempInfo = resource.getString(R.string.no_login);
		    		com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,tempInfo);
		    		alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
				}
			}
		});
		
		addressLayout = (LinearLayout)headerView.findViewById(R.id.address);
		// Goes by the cached userId: guests get sign-in, signed-in users get the address picker as
		// request 14, whose result updates the destination and refetches the fee.
		addressLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(userId.equals("")){
					Region.setSelectedCity(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
					startActivityForResult(intent,41);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		    		String tempInfo = resource.getString(R.string.no_login);
		    		com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,tempInfo);
		    		alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
				}else{
					Intent intent = new Intent(ScoreProDetailActivity.this,AskAddressActivity.class);
					intent.putExtra("tag", "ProductDetail");
					startActivityForResult(intent,14);
					overridePendingTransition(R.anim.my_scale_action,R.anim.my_alpha_action);
				}
			}
		});
		
		buyNowButton = (TextView)findViewById(R.id.buy_now);
		// Same checks as add-to-cart, but opens the specification screen with "buy_now" and also
		// passes price, name, first image and the activity flag for a direct purchase.
		buyNowButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!userPrefs.getString("uid","").equals("")){			
					if(feeText.getText().toString().equals("不支持当前区域配送"))
					{
						
						com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,"不支持当前区域配送");
						alert.setGravity(Gravity.CENTER, 0, 0);
						alert.show();
					}
					else
					{
						UserDataCache.getInstance().goods = detailController.goodDetail;
						
						Intent intent = new Intent(ScoreProDetailActivity.this, SpecificationActivity.class);
						intent.putExtra("num", Integer.valueOf(detailController.goodDetail.goodsNumber));
						intent.putExtra("limit_num",detailController.goodDetail.limitBuyNum+"");
						intent.putExtra("buy_now","buy_now");
						intent.putExtra("dist", regionCode);			
						intent.putExtra("id", detailController.goodsId);
						intent.putExtra("price", detailController.goodDetail.price);			
						intent.putExtra("goods_name", detailController.goodDetail.goodsName);			
						// Goods with no pictures send a null image URL.
						intent.putExtra("imgUrl", detailController.goodDetail.imageList.isEmpty() ? null : detailController.goodDetail.imageList.get(0).imgUrl);			
						intent.putExtra("spec_list", detailController.goodDetail.prdList);		
						intent.putExtra("has_act", detailController.goodDetail.hasActivity);
						startActivity(intent);
						shouldRefresh = false;
						overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_in);
					}
				}else{
					Region.setSelectedCity(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
					startActivityForResult(intent,41);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		    		String tempInfo = resource.getString(R.string.no_login);
		    		com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,tempInfo);
		    		alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
				}
			}
		});
		
		collectButton = (ImageView)findViewById(R.id.collection_button);
		// Already-collected goods only show a toast; otherwise the collection request is sent and
		// the icon switches at once, while goodDetail.collection becomes 1 only when the
		// add_collection reply arrives.
		collectButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!userPrefs.getString("uid","").equals("")){
					if(detailController.goodDetail.collection == 1){
						com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,R.string.favorite_added);
						alert.setGravity(Gravity.CENTER, 0, 0);
						alert.show();
					}else{
						detailController.addCollection(Integer.parseInt(detailController.goodsId));
						collectButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
					}
				}else{
					Region.setSelectedCity(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
					startActivityForResult(intent,41);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		    		String tempInfo = resource.getString(R.string.no_login);
					com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,tempInfo);
					alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
				}
				
			}
		});
		
		cartIcon = (ImageView)findViewById(R.id.good_detail_shopping_cart);
		
		// Signed-in users open the cart as request 1, which onActivityResult ignores; guests are
		// sent to sign-in.
		cartIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!userPrefs.getString("uid","").equals("")){
					Region.setSelectedProvince(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, ShoppingCartActivity.class);					
					startActivityForResult(intent,1);
				}else{
					Region.setSelectedCity(1);
					Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
					startActivityForResult(intent,41);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		    		String tempInfo = resource.getString(R.string.no_login);
		    		com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,tempInfo);
		    		alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();					
				}
			}
		});
	}
	
	/**
	 * Pull-down refetches only the detail; its reply updates the refresh time and ends the refresh
	 * in onReply.
	 */
	@Override
	public void onRefresh(int id) {
		detailController.fetchGoodDetail(Integer.parseInt(detailController.goodsId));
	}
	
	/**
	 * Pull-up makes the HTML description visible and calls setPullLoadEnableDetail with false as
	 * the first argument instead of loading more rows.
	 */
	@Override
	public void onLoadMore(int id) {
		detailWebView.setVisibility(View.VISIBLE);
		detailList.setPullLoadEnableDetail(false, true);
		detailWebView.flingScroll(0, 0);
		
	}

	@Override
	public void onReply(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) throws JSONException {
		// Each reply, whichever branch it takes, first ends the pull-down refresh indicator.
		detailList.stopRefresh();
		// Detail reply: rebuilds the whole header from goodDetail, so it must run again after
		// sign-in for login-dependent parts to change.
		if(url.endsWith("c=app_good&m=get_one_goods")){
			detailList.setRefreshTime();
			UserDataCache.getInstance().goods = detailController.goodDetail;
			
			briefText.setText(detailController.goodDetail.goodsName);
			// The price is hidden only for guests when the item requires login. The click listener
			// opens sign-in, and on return userId is reread and the detail refetched.
			if(userId.equals("")&&detailController.goodDetail.priceSwitch==1)
			{
				priceText.setText("请登录后查看商品价格");
				priceText.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Region.setSelectedCity(1);
						Intent intent = new Intent(ScoreProDetailActivity.this, SigninActivity.class);
						startActivityForResult(intent,41);
					}
				});
			}
			else
			{
				priceText.setText(" ￥ " + detailController.goodDetail.price);
			}
			// Goods in an activity (hasActivity == 1) show the activity panel with its period and
			// hide the cart layout and the add-to-cart button.
			if(detailController.goodDetail.hasActivity==1){
				if(detailController.goodDetail.actType.equals("0")){
					actTypeText.setText("团购");
					actTypeDesc.setText("高品质 平易价");
				}else if(detailController.goodDetail.actType.equals("1")){
					
				}
				actTimeText.setText("活动时间："+detailController.goodDetail.startTime+"~"+detailController.goodDetail.endTime);
				actLayout.setVisibility(View.VISIBLE);
				actTimeText.setVisibility(View.VISIBLE);
				
				cartLayout.setVisibility(View.GONE);
				addToCartButton.setVisibility(View.GONE);
				
				// endTime must match "yyyy-MM-dd HH:mm:ss", e.g. "2030-01-02 03:04:05"; otherwise
				// parse throws and the trace is printed.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				Date endDate = null;
				try {
					endDate = simpleDateFormat.parse(detailController.goodDetail.endTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// An end time that does not parse leaves endDate null, and then no countdown is
				// shown.
				if(endDate != null){
					// 距活动结束的天、时、分、秒
					long diff = endDate.getTime()-curDate.getTime();
					// Each unit subtracts the larger ones, e.g. diff = 90,061,000 ms gives day 1,
					// hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1, s 90061 - 86400 - 3600 - 60 = 1,
					// so times = {1, 1, 1, 1}.
					long day = diff/(24*60*60*1000);
					long hour = (diff/(60*60*1000)-day*24);
					long min = ((diff/(60*1000))-day*24*60-hour*60);
					long s = (diff/1000-day*24*60*60-hour*60*60-min*60);
					long[] times = {day,hour,min,s}; 
					
					actTimer.setTimes(times);
					if(!actTimer.a()){
						actTimer.run();
					}
				}
			}
			
			// Signed-in users ship to the address and district code from the detail; guests see a
			// fixed destination text and keep the current regionCode.
			if(!userPrefs.getString("uid","").equals("")){
				regionCode = detailController.goodDetail.districtCode;
				
				areaText.setText("运送至 ： " + detailController.goodDetail.addressName);
			}else{
				areaText.setText("运送至 ： 北京市 北京市 东城区");
			}
			
			// The icon follows the server's collection flag on every detail reply, overriding the
			// icon set when collect was tapped.
			if (detailController.goodDetail.collection == 1){
				collectButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
			}else{
				collectButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
			}
			
			stockText.setText("库存：" +detailController.goodDetail.goodsNumber + "件");
			
			// Must come after regionCode is taken from the detail above, so the fee is asked for
			// that district; guests send no fee request.
			requestDeliveryFee();
			detailWebView.loadDataWithBaseURL(null, detailController.goodDetail.goodsDesc, "text/html", "utf-8", null);
			
			// Links inside the description load in this same WebView instead of leaving the app.
			detailWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			detailWebView.setInitialScale(25);// 初始缩放为25%
			WebSettings settings = detailWebView.getSettings();  
			settings.setJavaScriptEnabled(true);  
			settings.setSupportZoom(true);
			detailWebView.getSettings().setUseWideViewPort(true);
			detailWebView.getSettings().setLoadWithOverviewMode(true);
			
			// The timer starts only when endTimeLinux is non-empty both as is and after passing
			// through l.a.
			if (detailController.goodDetail.endTimeLinux!=null&&detailController.goodDetail.endTimeLinux.length()>0&&(TimeLeft.format(detailController.goodDetail.endTimeLinux).length()!=0)) {
				// Any earlier timer is cancelled before a new one is made, so repeated detail
				// responses (pull to refresh, return from sign-in) keep a single one-second tick
				// going instead of piling them up; onDestroy cancels the last one.
				if (refreshTimer != null)
				{
					refreshTimer.cancel();
					refreshTimer = null;
				}
				refreshTimer = new Timer();
				refreshTimer.schedule(new TimerTask() {

					@Override
					public void run()
					{
						Message msg = messageHandler.obtainMessage();
						msg.what = 5;
						messageHandler.sendMessage(msg);
					}
				}, new Date(), 1000);
			}
			
			// Wholesale tiers are shown only when the list is non-empty; an empty list leaves
			// these views as they already were.
			if (detailController.goodDetail.wholesaleList.size() != 0)
			{
				wholesaleList.setVisibility(View.VISIBLE);
				wholesaleTitle.setVisibility(View.VISIBLE);
				wholesaleAdapter = new WholesaleAdapter(this, detailController.goodDetail.wholesaleList);
				wholesaleList.setAdapter(wholesaleAdapter);
			}
			
			// One ProductImageItem per image entry, in list order, handed to the carousel together
			// with imageCycleListener.
			ArrayList<ProductImageItem> images = new ArrayList<ProductImageItem>();
			for(int i=0;i<detailController.goodDetail.imageList.size();i++){
				ProductImageItem imageView = new ProductImageItem();
				imageView.b(detailController.goodDetail.imageList.get(i).imgUrl);
				images.add(imageView);
				
			}
			
			imageCycleView.setImageResources(images, imageCycleListener);

		}else if(url.endsWith("/cart/create")){
			
			ApiResult apiResult = new ApiResult();
			apiResult.fromJson(jsonObject.optJSONObject("status"));
			if(apiResult.succeed == 1){
				if(returnToCart){
					Intent intent = new Intent(ScoreProDetailActivity.this, ShoppingCartActivity.class);		
					startActivityForResult(intent,1);
				}else{
		    		com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,R.string.add_to_cart_success);
		    		alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
				}
			}	
		}else if(url.endsWith("c=app_good&m=add_collection")){
			detailController.goodDetail.collection = 1;
			com.ZalteZa.view.ToastView alert = new com.ZalteZa.view.ToastView(ScoreProDetailActivity.this,R.string.collection_success);
			alert.setGravity(Gravity.CENTER, 0, 0);
			alert.show();
		}else if(url.endsWith("c=app_cart&m=get_goods_deliver_fee")){
			JSONObject content = jsonObject.optJSONObject("content");
			if(content.has("code"))
			{
				feeText.setText("不支持当前区域配送");
			}else{
				String fee = content.getString("fee");
				if(fee.equals("0")){
					feeText.setText("免运费");
				}else{
					feeText.setText("运费为 ： " + fee);
				}
			}
		}else if (url.endsWith("c=app_good&m=recommend_goods") && detailController.recommendedGoods.size() == 0)
		{
			moreLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the fee request only when a uid is stored; the reply is handled in onReply's
	 * deliver-fee branch.
	 */
	public void requestDeliveryFee(){
		if(!userPrefs.getString("uid","").equals(""))
			detailController.getDeliverFee(Integer.valueOf(detailController.goodsId),regionCode);
	}
	
	/**
	 * Request codes match the ones started here: 1 cart, 14 address picker, 41 sign-in; case 2
	 * builds a list of cart ids when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
		case 1:
			//返回到购物车
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK)
			{
				ArrayList<Integer> cartId = new ArrayList<Integer>();
	    		for (int i = 0; i < UserDataCache.getInstance().cartList.size(); i++)
				{
					cartId.add(UserDataCache.getInstance().cartList.get(i).id);
				}
			}
			break;
		case 14:
			// Only result code 114 from the picker counts; it carries "addressName" and the three
			// area ids in its extras.
			if(resultCode == 114){
				areaText.setText("运送至 ： " + intent.getStringExtra("addressName"));
				
				provinceId = intent.getExtras().getInt("area1");
				cityId = intent.getExtras().getInt("area2");
				districtId = intent.getExtras().getInt("area3");				
				
				// The district id becomes the region code as a decimal string, e.g. 5 gives "5",
				// and the fee is requested again for it.
				regionCode = districtId + "";
				requestDeliveryFee();
			}
			break;
		// Returning from sign-in (request 41) rereads userId and refetches the goods detail, so
		// login-only prices, the address row, the region and the collected state reflect the new
		// user.
		case 41:
			userId = userPrefs.getString("uid", "");
			detailController.fetchGoodDetail(Integer.valueOf(detailController.goodsId));
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-out and reports the key as consumed. Every other
		// key gets the default handling.
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Its first callback loads each carousel URL into the given ImageView with Picasso, using the
	 * application context.
	 */
	private ImageCycleView.ProductImageListener imageCycleListener = new ImageCycleView.ProductImageListener() {

		@Override
		public void a(String imgUrl, ImageView imageView) {
			Picasso.with(ScoreProDetailActivity.this.getApplication()).load(imgUrl).into(imageView);
		}

		@Override
		public void a(ProductImageItem imageInfo, int position,
				View imageView) {
		}
	};
	
	
	
    /**
     * Cancelling the timer stops its task from sending further messages to messageHandler once the
     * screen is gone.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		imageCycleView.b();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		
	}
    
    /**
     * onPause and onResume make matching calls on the carousel each time the screen leaves and
     * returns to the foreground.
     */
    @Override
	protected void onPause() {
		super.onPause();
		imageCycleView.b();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		imageCycleView.a();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


}
