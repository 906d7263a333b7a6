/*
 * Shows one product's detail screen: a picture carousel sized square to the screen width, the
 * name, price, stock, delivery region and fee, a bulk-price table and the HTML description.
 * onCreate reads good_id from the intent into the GoodsModel and requests the detail. onReply
 * fills the views when that reply arrives, stores the detail in UserDataCache and, for signed-in
 * users, chains a delivery-fee request. The cart, buy-now, favourite and cart-icon buttons check
 * the uid in the userInfo preferences and send signed-out users to SigninActivity with request 41,
 * whose result reloads the detail. The fee label doubles as state: while it holds the no-delivery
 * text, adding to the cart and buying are refused.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailLoadMoreActivity extends BaseShareActivity implements ReplyListener, XListView.IXListViewListener {
    /**
     * Decides what a successful /cart/create reply does: true opens the cart screen, false shows a
     * success toast.
     */
    private Boolean fromCart = false;
    private Boolean autoPlay = true;

    /**
     * Cached copy of the uid, read in onCreate and again when sign-in returns.
     */
    private String userId;
    /**
     * Region code sent with fee requests and passed to the spec screen as dist. It starts at this
     * default, is replaced by the detail's districtCode for signed-in users, and is replaced again
     * by the third-level area id that the address picker returns.
     */
    private String deliveryArea = "110101";

    /**
     * One-second ticker. It is kept in a field so that a later detail reply and onDestroy can
     * cancel it.
     */
    private Timer refreshTimer;

    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;

    private TextView areaText;
    private TextView priceText;
    private TextView briefText;
    private TextView propertyText;
    private LinearLayout commentLayout;

    private TextView addToCartButton;
    private LinearLayout addressLayout;
    private TextView buyNowButton;
    private TextView feeText;
    private ImageView collectionButton;

    private ImageView cartButton;

    private WebView detailWebView;


    /**
     * Pull-down fetches the whole detail again. goodsId is the string set in onCreate, so it must
     * parse as an int.
     */
    @Override
    public void onRefresh(int id) {
        productService.fetchGoodDetail(Integer.parseInt(productService.goodsId));
    }

    /**
     * Pull-up shows the description WebView rather than requesting more data.
     */
    @Override
    public void onLoadMore(int id) {
        detailWebView.setVisibility(View.VISIBLE);
        detailWebView.flingScroll(0, 0);
    }


    private GoodsModel productService;

    private ListView wholesaleList;
    private TextView wholesaleTitle;
    private WholesaleAdapter wholesaleAdapter;

    private ImageCycleView adView;

    /**
     * Created while the activity is built, so it handles messages on the main thread. The timer
     * task posts its what=5 ticks here, off its own thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 5) {
            }
        }
    };

    /**
     * Handed to the carousel together with the image list. Its String overload loads each image
     * URL into the given ImageView with Picasso.
     */
    private ImageCycleView.ProductImageListener adListener = new ImageCycleView.ProductImageListener() {
        @Override
        public void a(ProductImageItem view, int position, View imageView) {
            return;
        }

        @Override
        public void a(String imageURL, ImageView imageView) {
            Picasso.with(getApplication()).load(imageURL).into(imageView);
        }
    };

    /**
     * The userInfo preferences. Their uid entry, empty when signed out, is what gates each
     * purchase action.
     */
    private SharedPreferences userPrefs;
    private Editor prefsEditor;

    /**
     * Area ids for the three levels returned by the address picker. Only the third one becomes
     * deliveryArea.
     */
    private int areaLevel1,areaLevel2,areaLevel3;

    @Override
    public void onReply(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith("c=app_good&m=get_one_goods")) {

            // The detail the model now holds is published to UserDataCache before the views are
            // filled, so other screens can read it.
            UserDataCache.getInstance().goods = productService.goodDetail;

            briefText.setText(productService.goodDetail.goodsName);

            priceText.setText(" ￥ " + productService.goodDetail.price);
            // Signed-in users get the region code and address name from the detail. Signed-out
            // users keep the default deliveryArea and see the fixed default address text.
            if (!userPrefs.getString("uid", "").equals("")) {

                deliveryArea = productService.goodDetail.districtCode;
                areaText.setText("运送至 ： " + productService.goodDetail.addressName);
            }else{

                areaText.setText("运送至 ： "+"北京市 北京市 东城区");

            }
            // A collection value of 1 marks the product as already a favourite. Any other value
            // shows the off icon.
            if (productService.goodDetail.collection == 1) {

                collectionButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
            } else {

                collectionButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
            }

            propertyText.setText("库存："+productService.goodDetail.goodsNumber+"件");

            // Runs after deliveryArea has been set just above. It sends nothing for signed-out
            // users.
            loadDeliveryFee();

            // Single-column layout reflows the description to the view width, and both scroll bars
            // are turned off.
            detailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            detailWebView.setVerticalScrollBarEnabled(false);
            detailWebView.setVerticalScrollbarOverlay(false);
            detailWebView.setHorizontalScrollBarEnabled(false);
            detailWebView.setHorizontalScrollbarOverlay(false);

            // The WebView is set up again on every detail reply, so a pull-down refresh also
            // reloads the description HTML, with a null base URL.
            detailWebView.loadDataWithBaseURL(null, productService.goodDetail.goodsDesc, "text/html", "utf-8", null);
            detailWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

            });
            // A 25 percent starting scale, combined with the wide viewport and overview mode
            // below, makes the description open fitted to the width.
            detailWebView.setInitialScale(25);
            WebSettings webSettings = detailWebView.getSettings();
            webSettings.setJavaScriptEnabled(true); // WebView 是否支持 JavaScript 脚本。
            webSettings.setSupportZoom(true);

            detailWebView.getSettings().setUseWideViewPort(true);
            detailWebView.getSettings().setLoadWithOverviewMode(true);

            // Starts the countdown only when the end date is not empty and l.a returns a non-empty
            // result for it. Any earlier timer is cancelled first, so a refresh never leaves two
            // timers running, and onDestroy cancels the last one.
            if (productService.goodDetail.endTimeLinux != null && productService.goodDetail.endTimeLinux.length() > 0 && TimeLeft.format(productService.goodDetail.endTimeLinux).length() != 0) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }

                // Scheduling at the current Date fires the first tick at once and then one every
                // 1000 ms on the Timer's own thread. That is why each tick goes through
                // messageHandler.
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = messageHandler.obtainMessage();
                        message.what = 5;
                        messageHandler.sendMessage(message);
                    }

                }, new Date(), 1000);
            }

            // The bulk-price list and its title are only made visible here, when the detail has at
            // least one row. A new adapter is built on each reply.
            if (productService.goodDetail.wholesaleList.size() != 0) {
                wholesaleList.setVisibility(View.VISIBLE);
                wholesaleTitle.setVisibility(View.VISIBLE);
                wholesaleAdapter = new WholesaleAdapter(this, productService.goodDetail.wholesaleList);
                wholesaleList.setAdapter(wholesaleAdapter);
            }


            
            // Wraps each image URL in a ProductImageItem for the carousel, keeping the detail's
            // order. An empty image list gives the carousel an empty list.
            ArrayList<ProductImageItem> imageUrlArray = new ArrayList<ProductImageItem>();

            for (int k = 0; k < productService.goodDetail.imageList.size(); k++) {
                ProductImageItem object = new ProductImageItem();
                object.b(productService.goodDetail.imageList.get(k).imgUrl);
                imageUrlArray.add(object);
            }
            adView.setImageResources(imageUrlArray, adListener);


        }

        else if (url.endsWith("/cart/create")) {

            // Success is read from the reply's status object. A succeed value other than 1 changes
            // nothing on screen.
            ApiResult result = new ApiResult();
            result.fromJson(jo.optJSONObject("status"));

            if (result.succeed == 1) {
		    	if ( fromCart ) {	
		    		Intent intent = new Intent(this, ShoppingCartActivity.class);
		            // Request 1 comes back through onActivityResult, where it takes no action.
		            startActivityForResult( intent, 1 );
		    	}
		    	else {
		            com.ZalteZa.view.ToastView toast;
		            toast = new com.ZalteZa.view.ToastView(this,
		                    R.string.add_to_cart_success);
		            toast.setGravity(Gravity.CENTER, 0, 0);
		            toast.show();
		    	}
            }

        }
        else if (url.endsWith("c=app_good&m=add_collection")) {
            // Marks the product as a favourite locally without fetching again. The icon was
            // already switched when the tap sent the request.
            productService.goodDetail.collection = 1;
            com.ZalteZa.view.ToastView toast;
            toast = new com.ZalteZa.view.ToastView(this, R.string.collection_success);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // This is a separate if, not an else, but its suffix differs from the three above, so at
        // most one branch handles a reply.
        if (url.endsWith("c=app_cart&m=get_goods_deliver_fee")) {
            // content holds either code, meaning the region is not served, or fee. getString
            // throws JSONException when fee is absent, and onReply declares it.
            JSONObject content = jo.optJSONObject("content");

            if(content.has("code")){
                // The cart and buy-now handlers compare the label against this exact text, so the
                // two must stay the same.
                String msg="不支持当前区域配送";
                feeText.setText(msg);

            }else {
                String freight = content.getString("fee");
                // A fee of the string 0 shows the free-shipping text. Any other string, such as
                // 12, is shown after the fee prefix.
                if (freight.equals("0")) {
                    freight = "免运费";
                    feeText.setText(freight);
                } else {
                    feeText.setText("运费为 ： " + freight);
                }
            }

        }
    }
    /**
     * Requests the fee for the current goodsId and deliveryArea, but only when a uid is stored.
     * The answer arrives in onReply's deliver-fee branch.
     */
    public void loadDeliveryFee(){
        if (!userPrefs.getString("uid", "").equals("")) {
            productService.getDeliverFee(Integer.valueOf(productService.goodsId), deliveryArea);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if ( requestCode == 1 ) { // shopping cart
        	
        }
        else if ( requestCode == 2 ) {
        	if ( resultCode == RESULT_OK ) {
                ArrayList<Integer> specIds = new ArrayList<Integer>();
                for (int i = 0; i < UserDataCache.getInstance().selectedSpecs.size(); i++) {
                    specIds.add(Integer.valueOf(UserDataCache.getInstance().selectedSpecs.get(i).id));
                }
        	}
        }
        else if ( requestCode == 41 ) { // login
            // After sign-in returns, reloads the detail so that the region and favourite state
            // reflect the user, and rereads the uid for the address row.
            productService.fetchGoodDetail(Integer.parseInt(productService.goodsId));
            userId = userPrefs.getString("uid", "");
        }
        else if ( requestCode == 14 ){

            // Only result code 114 from the address picker carries addressName and area1 to area3.
            // Any other result leaves the region and fee unchanged.
            if ( resultCode == 114 ) {

                areaText.setText("运送至 ： " + intent.getStringExtra("addressName"));
                areaLevel1=intent.getExtras().getInt("area1");
                areaLevel2=intent.getExtras().getInt("area2");
                areaLevel3=intent.getExtras().getInt("area3");

                // The third-level id becomes the region code as a decimal string, for example
                // area3 110105 gives "110105", and then the fee is requested again.
                deliveryArea = areaLevel3+"";
                loadDeliveryFee();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.product_detail_layout);

        // The preferences are opened first because onReply and every click handler read the uid
        // from them.
        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        userId = userPrefs.getString("uid", "");
        adView = (ImageCycleView) findViewById( R.id.ad_view );

        // Makes the carousel a square the width of the screen in pixels, for example 1080 by 1080
        // on a 1080-pixel-wide screen. The cast requires the carousel's layout params to be
        // LinearLayout params.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView.getLayoutParams();
        lp.height = screenWidth;
        lp.width = screenWidth;
        adView.setLayoutParams(lp);

        productService = new GoodsModel(this);
        productService.addResponseListener(this);

        Intent intent = getIntent();
        // good_id arrives as a string. Integer.parseInt throws NumberFormatException when it is
        // missing or not numeric.
        productService.goodsId = intent.getStringExtra("good_id");
        productService.fetchGoodDetail(Integer.parseInt(productService.goodsId));


        // Made final so that the click handlers below can read the no_login message from it.
        final Resources resource = getBaseContext().getResources();
        shareButton = (ImageView)findViewById(R.id.top_view_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                share("ceshi","ceshi","ceshi","ceshi");
            }
        });

        titleView = (TextView) findViewById(R.id.top_view_text);

        feeText = (TextView) findViewById(R.id.detail_fee);
        String titleString = resource.getString(R.string.gooddetail_product);
        titleView.setText(titleString);

        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                /* finish the activity */
                finish();
            }

        });

        briefText = (TextView) findViewById(R.id.good_brief);
        areaText = (TextView) findViewById(R.id.detail_area);
        priceText = (TextView) findViewById(R.id.promote_price);
        wholesaleList = (ListView) findViewById(R.id.whosale_list);
        wholesaleTitle = (TextView) findViewById(R.id.whosale_title);
        propertyText = (TextView) findViewById(R.id.good_property);

        detailWebView = (WebView) findViewById(R.id.webview_detail);

        commentLayout = (LinearLayout) findViewById(R.id.goods_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the comment screen with the product id as the int extra id, which
                // ProductCommentActivity reads.
                Intent intent = new Intent(ProductDetailLoadMoreActivity.this, ProductCommentActivity.class);
                intent.putExtra("id", Integer.parseInt(productService.goodsId));
                startActivity(intent);
            }
        });

        addToCartButton = (TextView) findViewById(R.id.add_to_cart);
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                
            	// A signed-out user goes to sign-in with request 41 and sees the no_login toast.
            	// The sign-in result reloads the detail.
            	if ( userPrefs.getString("uid", "").equals("") ) {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                    
                    String message = resource.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

            	}
                else if (feeText.getText().toString().equals("不支持当前区域配送")) {
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, "不支持当前区域配送");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            	else {
            		// Publishes the current detail to UserDataCache before opening the spec
            		// screen. The buy_now value no marks this as add-to-cart.
            		UserDataCache.getInstance().goods = productService.goodDetail;
                	
	                Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SpecificationActivity.class);
	                // The stock is sent as an int parsed from goodsNumber, and the purchase limit
	                // as a string.
	                intent.putExtra("num", Integer.valueOf(productService.goodDetail.goodsNumber));
                    intent.putExtra("buy_now", "no");
                    intent.putExtra("limit_num", productService.goodDetail.limitBuyNum+"");
                    intent.putExtra("spec_list", productService.goodDetail.prdList);
                    intent.putExtra("dist",deliveryArea);
                    intent.putExtra("id",productService .goodsId);
                    startActivity(intent);
                    autoPlay = false;
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_in);
                    Region.setSelectedProvince(1);
            	}
            }
        });

        buyNowButton = (TextView)findViewById(R.id.buy_now);
        buyNowButton.setOnClickListener(new View.OnClickListener() {

        	@Override
            public void onClick(View v) {

            	// Same checks as add-to-cart. On success, buy_now is set to buy_now and the price,
            	// name and first picture are sent too.
            	if ( userPrefs.getString("uid", "").equals("") ) {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                    String message = resource.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }else if(feeText.getText().toString().equals("不支持当前区域配送")){
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, "不支持当前区域配送");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }else{
            		UserDataCache.getInstance().goods = productService.goodDetail;
                	
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SpecificationActivity.class);
                    intent.putExtra("num", Integer.valueOf(productService.goodDetail.goodsNumber));
                    intent.putExtra("limit_num", productService.goodDetail.limitBuyNum+"");
                    intent.putExtra("buy_now", "buy_now");
                    intent.putExtra("dist",deliveryArea);
                    intent.putExtra("id",productService.goodsId);
                    intent.putExtra("price",productService.goodDetail.price);
					intent.putExtra("goods_name",productService .goodDetail.goodsName);
					// A product with no pictures passes no picture.
					intent.putExtra("imgUrl",productService .goodDetail.imageList.isEmpty() ? null : productService .goodDetail.imageList.get(0).imgUrl);
                    intent.putExtra("spec_list", productService.goodDetail.prdList);
                    startActivity(intent);
                    autoPlay = false;
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_in);
                }
                
            }
        });
        
        collectionButton = (ImageView)findViewById(R.id.collection_button);
        collectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	if ( userPrefs.getString("uid", "").equals("") ) {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                    
                    String message = resource.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

            	}
            	else {
            		// A product that is already a favourite only gets a toast. Otherwise the add
            		// request is sent and the icon is switched at once, before the reply confirms
            		// it.
            		if ( productService.goodDetail.collection == 1) { // added
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, R.string.favorite_added);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
            		}
            		else {
            			productService.addCollection(Integer.parseInt(productService.goodsId));
            			collectionButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
            		}
            	}
            }
        });
        cartButton = (ImageView)findViewById(R.id.good_detail_shopping_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if ( userPrefs.getString("uid", "").equals("") ) {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                    
                    String message = resource.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

            	}
            	else {
            		Region.setSelectedProvince(1);
					// Opens the cart with request 1, the same code used after a cart-create reply
					// when fromCart is true.
					Intent intent = new Intent(ProductDetailLoadMoreActivity.this, ShoppingCartActivity.class);
                    startActivityForResult(intent, 1);
            	}
            }
        });
        
        addressLayout = (LinearLayout) findViewById(R.id.address);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike the other buttons, this uses the uid read in onCreate and reread when
                // sign-in (request 41) returns.
                if (userId.equals("")) {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);

                    String message = resource.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast;
                    toast = new com.ZalteZa.view.ToastView(ProductDetailLoadMoreActivity.this, message);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();


                } else {
                    Intent intent = new Intent(ProductDetailLoadMoreActivity.this,
                            AskAddressActivity.class);
                    // The result comes back as request 14, which updates the address text and the
                    // fee.
                    intent.putExtra("tag","ProductDetail");

                    startActivityForResult(intent, 14);

                    overridePendingTransition(R.anim.my_scale_action,
                            R.anim.my_alpha_action);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Calls the carousel's b, as onPause does, and cancels the ticker so that no ticks are
        // posted after the screen is gone.
        adView.b();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide animation. Every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the carousel's a in onResume, so the two calls follow the screen going to
        // the background and returning.
        adView.b();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.a();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
