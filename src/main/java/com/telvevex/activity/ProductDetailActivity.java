/*
 * Shows one product's detail screen and drives buying, cart, collection, sharing and delivery-area
 * actions from it. onCreate reads the "good_id" extra, asks the GoodsModel in productData for the
 * detail and for recommended goods, and wires the click handlers. Every server reply comes back
 * through onReply, which picks a branch by the end of the request path and fills the header views
 * from productData.goodDetail. Login state is the "uid" entry of the "userInfo" preferences; while
 * it is empty, several actions open SigninActivity with request code 41, and that result reloads
 * the detail and rereads uid. The delivery area code flows from the detail reply or the address
 * picker into the fee request and into the extras handed to SpecificationSplitActivity.
 */
package com.telvevex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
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

public class ProductDetailActivity extends BaseShareActivity implements ReplyListener, XListView.IXListViewListener
{
    /**
     * Pull list whose adapter is set to null, so all its content is the two header views added in
     * onCreate: the image carousel and the detail header.
     */
    private XListView detailList;
    /**
     * Inflated product_detail_head layout; most detail widgets are looked up inside it rather than
     * in the activity layout.
     */
    private View headerView;
    private TextView titleText;
    private LinearLayout addressLayout;
    private TextView briefText;
    private TextView promotePriceText;
    private TextView marketPriceText;
    private TextView stockText;
    private ImageView collectionButton;
    private TextView areaText;
    private ListView wholesaleList;
    private TextView wholesaleTitle;
    private WebView detailWebView;
    /**
     * Created only when a loaded detail has wholesale entries, and then replaced on each such
     * load.
     */
    private WholesaleAdapter wholesaleAdapter;
    private TextView addToCartText;
    /**
     * Sends every request and holds the loaded goodDetail; replies reach onReply because onCreate
     * registers this activity as its response listener.
     */
    private GoodsModel productData;
    /**
     * District code sent with fee requests and passed on as the "dist" extra; a logged-in detail
     * load replaces it with the server's districtCode, and the address picker replaces it with
     * area3Id.
     */
    private String deliveryAreaCode = "110101";
    /**
     * When true, a successful cart/create reply opens the shopping cart instead of showing a
     * toast.
     */
    private Boolean returnToCart = false;
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Boolean resumeEnabled = true;
    /**
     * Copy of the stored uid taken in onCreate and after the sign-in result; the price display and
     * the address click read this copy, while the other click handlers read the preferences again.
     */
    private String uid;
    /**
     * The three area ids come only from the address picker result; of them only area3Id becomes
     * deliveryAreaCode.
     */
    private int area1Id;
    private int area2Id;
    private int area3Id;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageCycleView adView;
    private ImageView cartButton;
    private LinearLayout moreLayout;
    private TextView feeText;
    private LinearLayout cartLayout;
    private TextView buyNowText;
    private LinearLayout collectLayout;
    /**
     * One-second timer that posts messages to refreshHandler; onReply cancels any earlier one
     * before making a new one, so at most one runs.
     */
    private Timer refreshTimer;
    private LinearLayout commentLayout;
    private TimeTextView actTimer;
    private TextView actTimeText;
    private LinearLayout actLayout;
    private TextView actType;
    private TextView actTypeText;
    private LinearLayout imageCycleLayout;

    /**
     * Pull-down refresh sends the detail request again for the same id, and the reply re-runs the
     * whole get_one_goods branch of onReply; goodsId must be a decimal integer string or parseInt
     * throws.
     */
    @Override
    public void onRefresh(int itemPosition)
    {
        productData.fetchGoodDetail(Integer.parseInt(productData.goodsId));
    }

    /**
     * Handles the reply to every request productData sends, choosing a branch by the end of the
     * request path; paths matching none of the suffixes only stop the refresh indicator.
     */
    @Override
    public void onReply(String functionPath, JSONObject responseData, AjaxStatus serverResponse)  throws JSONException {
        // Stopped first for every reply, so the pull-down indicator ends whichever request
        // answered.
        detailList.stopRefresh();
        if (functionPath.endsWith("c=app_good&m=get_one_goods"))
        {
            detailList.setRefreshTime();
            // Publishes the loaded detail in the UserDataCache singleton; the purchase handlers
            // store it there again just before opening the specification screen.
            UserDataCache.getInstance().goods = productData.goodDetail;
            briefText.setText(productData.goodDetail.goodsName);
            // A commentSwitch of 0 hides the comment entry; nothing in this class makes it visible
            // again on a later load.
            if (productData.goodDetail.commentSwitch == 0)
            {
                commentLayout.setVisibility(View.GONE);
            }
            // The price is hidden only when the cached uid is empty and priceSwitch is 1; the
            // price label then asks the user to log in and opens sign-in with request code 41 when
            // tapped.
            if ((uid.equals("")) && (productData.goodDetail.priceSwitch == 1))
            {
                promotePriceText.setText("请登录后查看商品价格");
                promotePriceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Region.setSelectedCity(1);
                        Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                        startActivityForResult(intent, 41);
                    }
                });
            }
            else {
                promotePriceText.setText("￥" + productData.goodDetail.price);
                // The market price is shown struck through only when it is nonzero; for 0.0 the
                // market price view keeps its layout text.
                if (productData.goodDetail.marketPrice.doubleValue() != 0)
                {
                    marketPriceText.setText("[市场价：￥" + productData.goodDetail.marketPrice + "]");
                    marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            // Activity goods show the activity row and time text and hide the cart area and
            // add-to-cart, so only buy-now is left for purchase.
            if (productData.goodDetail.hasActivity == 1)
            {
                // Type "0" labels the activity as a group buy with its tagline; other types leave
                // the label texts as they were.
                if (productData.goodDetail.actType.equals("0"))
                {
                    actType.setText("团购");
                    actTypeText.setText("高品质 平易价");
                }
                else if (productData.goodDetail.actType.equals("1"))
                {
                }
                actTimeText.setText("活动时间：" + productData.goodDetail.startTime + "~" + productData.goodDetail.endTime);
                actLayout.setVisibility(View.VISIBLE);
                actTimeText.setVisibility(View.VISIBLE);
                cartLayout.setVisibility(View.GONE);
                addToCartText.setVisibility(View.GONE);
                // The end time must be in "yyyy-MM-dd HH:mm:ss" form and is read in the device's
                // default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currDate = new Date(System.currentTimeMillis());
                Date endDate = null;
                try
                {
                    endDate = formatter.parse(productData.goodDetail.endTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                // An end time that does not parse leaves endDate null, and then no countdown is
                // shown; the activity time text above still gives the end time as sent.
                if (endDate != null)
                {
                    long end = endDate.getTime();
                    long start = currDate.getTime();
                    // Splits the milliseconds left into days, hours, minutes and seconds; for
                    // 90061000 ms this gives day 1, hour 25-24=1, min 1501-1440-60=1 and second
                    // 90061-86400-3600-60=1.
                    long endLong = end - start;
                    long day=endLong/(1000*60*60*24);
                    long hour=(endLong / (60*60*1000) - day * 24);
                    long min=((endLong / (60*1000)) - day*24*60 - hour*60);
                    long second = (endLong/1000 - day*24*60*60 - hour*60*60 - min*60);
                    // Once the end has passed, endLong is negative and Java division truncates
                    // toward zero, so for -1500 ms the parts are 0, 0, 0 and -1 and the ended
                    // branch runs; less than a second past the end, all parts are 0 and the
                    // countdown branch runs.
                    if ((day >= 0) && (hour >= 0) && (min >= 0) && (second >= 0))
                    {
                        // The four parts are handed to the countdown view in day, hour, minute,
                        // second order, and run() is called only when actTimer.a() returns false.
                        long[] times = {day, hour, min, second};
                        actTimer.setTimes(times);
                        if (!actTimer.a())
                        {
                            actTimer.run();
                        }
                    }
                    else {
                        // An ended activity shows the ended text in place of the countdown, and
                        // buy-now is made unclickable and greyed out.
                        actTimer.setText("活动已结束");
                        buyNowText.setClickable(false);
                        buyNowText.setBackgroundColor(getResources().getColor(R.color.gray));
                    }
                }
            }
            // Goods type 3 is priced in points: cart, share, address, comments and collection are
            // hidden, the description WebView is shown at once, pull-up loading is turned off and
            // the price is rewritten with the points label; this runs after the activity block, so
            // its price text wins.
            if (productData.goodDetail.goodsType == 3)
            {
                cartLayout.setVisibility(View.GONE);
                addToCartText.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                collectLayout.setVisibility(View.GONE);
                detailWebView.setVisibility(View.VISIBLE);
                detailList.setPullLoadEnableDetail(false, true);
                promotePriceText.setText("  "+productData.goodDetail.price+" 积分");
            }
            // Reads the preferences again rather than the uid field; logged-in users take the
            // server's district code and address name, and "--" as the name falls back to the same
            // fixed default area text that logged-out users see.
            if (!userPrefs.getString("uid", "").equals(""))
            {
                deliveryAreaCode = productData.goodDetail.districtCode;
                if (productData.goodDetail.addressName.equals("--"))
                {
                    areaText.setText("运送至 ： 北京市 北京市 东城区");
                }
                else {
                    areaText.setText("运送至 ： " + productData.goodDetail.addressName);
                }
            }
            else
            {
                areaText.setText("运送至 ： 北京市 北京市 东城区");
            }
            // The icon follows the server's collection flag on every detail load.
            if (productData.goodDetail.collection == 1)
            {
                collectionButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
            }
            else
            {
                collectionButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
            }
            stockText.setText("库存:" + productData.goodDetail.goodsNumber + "件");
            // Sent only when logged in, and after deliveryAreaCode has been set from this reply,
            // so the fee matches the area just shown.
            requestDeliveryFee();
            // The description HTML is loaded as a string with no base URL; links tapped inside it
            // load in the same WebView, because shouldOverrideUrlLoading loads them itself and
            // returns true.
            detailWebView.loadDataWithBaseURL(null, productData.goodDetail.goodsDesc, "text/html", "utf-8", null);
            detailWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }
            });
            // A 25 percent initial scale with a wide viewport and overview mode lets a wide
            // description fit the screen width, and zoom stays enabled.
            detailWebView.setInitialScale(25);
            WebSettings webSettings = detailWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            detailWebView.getSettings().setUseWideViewPort(true);
            detailWebView.getSettings().setLoadWithOverviewMode(true);
            // The timer starts only when endTimeLinux is non-empty and TimeLeft.format gives a
            // non-empty string for it; it first fires immediately and then every 1000 ms, posting
            // what=5 messages to refreshHandler.
            if (productData.goodDetail.endTimeLinux != null && productData.goodDetail.endTimeLinux.length() > 0 && TimeLeft.format(productData.goodDetail.endTimeLinux).length() != 0)
            {
                // Any earlier timer is cancelled first so repeated detail loads do not leave
                // several timers posting messages; onDestroy cancels the last one.
                if(refreshTimer != null){
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask()
                {
                    public void run() {
                        Message message = refreshHandler.obtainMessage();
                        message.what = 5;
                        refreshHandler.sendMessage(message);
                    }
                }, new Date(), 1000);
            }
            // The wholesale list and its title appear only when there are entries; otherwise they
            // keep the visibility from the layout.
            if (productData.goodDetail.wholesaleList.size() != 0)
            {
                wholesaleList.setVisibility(View.VISIBLE);
                wholesaleTitle.setVisibility(View.VISIBLE);
                wholesaleAdapter = new WholesaleAdapter(this, productData.goodDetail.wholesaleList);
                wholesaleList.setAdapter(wholesaleAdapter);
            }
            // Each image URL of the detail is set on a new ProductImageItem through b, in list
            // order; an empty image list gives the carousel an empty list.
            ArrayList<ProductImageItem> imageList = new ArrayList<ProductImageItem>();
            for(int i = 0; i < productData.goodDetail.imageList.size(); i ++)
            {
                ProductImageItem item = new ProductImageItem();
                item.b(productData.goodDetail.imageList.get(i).imgUrl);
                imageList.add(item);
            }
            // The carousel gets the items together with imageCycleListener, which loads each URL
            // with Picasso.
            adView.setImageResources(imageList, imageCycleListener);
            adView.setStopCycle(true);
        }
        else if (functionPath.endsWith("/cart/create"))
        {
            // Only the "status" object of a cart/create reply is read; a succeed value other than
            // 1 shows nothing.
            ApiResult result = new ApiResult();
            result.fromJson(responseData.optJSONObject("status"));
            if (result.succeed == 1)
            {
                if (returnToCart == true)
                {
                    Intent intent = new Intent(this, ShoppingCartActivity.class);
                    startActivityForResult(intent, 1);
                }
                else
                {
                    com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, R.string.add_to_cart_success);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
        else if (functionPath.endsWith("c=app_good&m=add_collection"))
        {
            // Marks the goods as collected and keeps collection_id, which the collection click
            // later passes to deleteCollection; getInt throws JSONException if the id is missing,
            // and onReply passes that on.
            productData.goodDetail.collection = 1;
            com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(this, R.string.collection_success);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            JSONObject list = responseData.optJSONObject("content");
            productData.goodDetail.collectionId = list.getInt("collection_id");
        }
        else if (functionPath.endsWith("c=app_cart&m=get_goods_deliver_fee"))
        {
            JSONObject list = responseData.optJSONObject("content");
            // A "code" key in the content means the area is not served; that exact text in feeText
            // is what the add-to-cart and buy-now handlers compare against to block purchase, so
            // the strings must stay identical.
            if(list.has("code"))
            {
                feeText.setText("不支持当前区域配送");
            }
            else
            {
                String fee = list.getString("fee");
                // The fee is compared as a string, so only "0" counts as free; "0.00", for
                // example, is shown as a fee amount.
                if (fee.equals("0"))
                {
                    feeText.setText("免运费");
                }
                else
                {
                    feeText.setText("运费为 ： " + fee);
                }
            }
        }
        else if (functionPath.endsWith("c=app_good&m=recommend_goods")){
            // The "more" entry is hidden when the recommended list came back empty.
            if ( productData.recommendedGoods.size() == 0){
                moreLayout.setVisibility(View.GONE);
            }
        }
        else if (functionPath.endsWith("c=app_good&m=del_collection"))
        {
            // Resets the flag and icon only when the delete reply arrives, while adding a
            // collection sets the icon at click time.
            productData.goodDetail.collection = 0;
            collectionButton.setImageResource(R.drawable.item_info_collection_disabled_btn);
        }
    }

    /**
     * Asks for the delivery fee of this goods to deliveryAreaCode, only for a logged-in user;
     * logged-out users never get a fee request, so feeText keeps its layout text.
     */
    public void requestDeliveryFee()
    {
        if (!userPrefs.getString("uid", "").equals(""))
        {
            productData.getDeliverFee(Integer.valueOf(productData.goodsId), deliveryAreaCode);
        }
    }

    @Override
    public void onLoadMore(int position)
    {
        detailWebView.setVisibility(View.VISIBLE);
        detailList.setPullLoadEnableDetail(false, true);
        detailWebView.flingScroll(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode)
        {
            // The shopping cart result, request code 1, needs no action here.
            case 1:
                break;

            case 2:
            {
                if(resultCode == RESULT_OK)
                {
                    int i = 0;
                    ArrayList<Integer> shops = new ArrayList<Integer>();
                    while (i < UserDataCache.getInstance().regionList.size())
                    {
                        shops.add(UserDataCache.getInstance().regionList.get(i).regionId);
                        i ++;
                    }
                }
                break;
            }

            // The address picker answers with result code 114; its name is shown, and area3
            // becomes the delivery code before the fee is fetched again. A missing "area3" extra
            // reads as 0 and gives the code "0".
            case 14:
                if (resultCode == 114)
                {
                    areaText.setText("运送至 ： " + intent.getStringExtra("addressName"));
                    Bundle localBundle = intent.getExtras();
                    area1Id = localBundle.getInt("area1");
                    area2Id = localBundle.getInt("area2");
                    area3Id = localBundle.getInt("area3");
                    deliveryAreaCode = area3Id + "";
                    requestDeliveryFee();
                }
                break;

            // After sign-in returns, with any result code, the detail is reloaded so price,
            // address and collection reflect the new login, and the cached uid is refreshed.
            case 41:
            {
                productData.fetchGoodDetail(Integer.parseInt(productData.goodsId));
                uid = userPrefs.getString("uid", "");
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        // Preferences are opened before anything reads uid; the click handlers below all depend on
        // them.
        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        uid = userPrefs.getString("uid", "");
        detailList = (XListView)findViewById(R.id.good_detail_list);
        headerView = LayoutInflater.from(this).inflate(R.layout.product_detail_head, null);
        imageCycleLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.product_imagecycl, null);
        adView = (ImageCycleView) imageCycleLayout .findViewById(R.id.ad_view);
        /** height equal to width*/
        int w = getResources().getDisplayMetrics().widthPixels;
        // Sizes the carousel to the screen width in both directions before it is added as a
        // header.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)adView.getLayoutParams();
        ll.height = w;
        ll.width = w;
        adView.setLayoutParams(ll);
        // Both headers are added before setAdapter, which older ListView versions require; the
        // carousel goes first, so it sits above the detail header.
        detailList.addHeaderView(imageCycleLayout);
        detailList.addHeaderView(headerView);
        detailList.setPullLoadEnableDetail(true, true);
        detailList.setRefreshTime();
        detailList.setXListViewListener(this, 1);
        detailList.setAdapter(null);
        productData = new GoodsModel(this);
        productData.addResponseListener(this);
        // The "good_id" extra is a string; a missing or non-numeric value makes the parseInt calls
        // below throw, and the activity then fails to start.
        productData.goodsId = getIntent().getStringExtra("good_id");
        // Both requests answer through onReply, the detail in the get_one_goods branch and the
        // recommendations in the recommend_goods branch.
        productData.fetchGoodDetail(Integer.parseInt(productData.goodsId));
        productData.loadRecommendGoods(Integer.parseInt(productData.goodsId), false);
        Resources resourceData = getBaseContext().getResources();
        shareButton = (ImageView)findViewById(R.id.top_view_share);
        shareButton.setVisibility(View.VISIBLE);
        // This and most handlers below act only when goodDetail.goodsNumber is non-null; the
        // address handler has no such check.
        shareButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                if (productData.goodDetail.goodsNumber != null)
                {
                    // Shares the goods name and jump address with the first image URL, or an empty
                    // string when there are no images.
                    share(productData.goodDetail.goodsName, productData.goodDetail.imageList.isEmpty() ? "" : productData.goodDetail.imageList.get(0).imgUrl, productData.goodDetail.goodsName, productData.goodDetail.jumpAddress);
                }
            }
        });
        titleText = (TextView)findViewById(R.id.top_view_text);
        feeText = (TextView)findViewById(R.id.detail_fee);
        String goods_detail = resourceData.getString(R.string.gooddetail_product);
        titleText.setText(goods_detail);
        backButton = (ImageView)findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        briefText = (TextView)headerView.findViewById(R.id.good_brief);
        areaText = (TextView)headerView.findViewById(R.id.detail_area);
        promotePriceText = (TextView)headerView.findViewById(R.id.promote_price);
        marketPriceText = (TextView)headerView.findViewById(R.id.market_price);
        wholesaleList = (ListView)headerView.findViewById(R.id.whosale_list);
        wholesaleTitle = (TextView)headerView.findViewById(R.id.whosale_title);
        stockText = (TextView)headerView.findViewById(R.id.good_property);
        detailWebView = (WebView)headerView.findViewById(R.id.webview_detail);
        actLayout = (LinearLayout)headerView.findViewById(R.id.act_layout);
        actTimer = (TimeTextView)headerView.findViewById(R.id.act_time);
        actTimeText = (TextView)headerView.findViewById(R.id.good_act_time);
        actType = (TextView)headerView.findViewById(R.id.act_type);
        actTypeText = (TextView)headerView.findViewById(R.id.act_type_text);
        commentLayout = (LinearLayout)headerView.findViewById(R.id.goods_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productData.goodDetail.goodsNumber != null)
                {
                    Intent intent = new Intent(ProductDetailActivity.this, ProductCommentActivity.class);

                    // Comments open only when a product id is present; the extra carries the id
                    // this screen loaded, which onCreate has already parsed.
                    if( productData.goodDetail.goodsId != null) {
                        intent.putExtra("id", Integer.parseInt(productData.goodsId));
                        startActivity(intent);
                    }
                }
            }
        });
        moreLayout = (LinearLayout)headerView.findViewById(R.id.goods_more);
        // Opens CircleActivity with the numeric id of the loaded goods.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productData.goodDetail.goodsNumber != null)
                {
                    Intent intent = new Intent(ProductDetailActivity.this, CircleActivity.class);
                    intent.putExtra("id", Integer.parseInt(productData.goodsId));
                    startActivity(intent);
                }
            }
        });
        cartLayout = (LinearLayout)findViewById(R.id.cart_layout);
        addToCartText = (TextView)findViewById(R.id.add_to_cart);
        // Checks run in order: not logged in opens sign-in, stock "0" reports sold out, the
        // not-served area text blocks purchase, and otherwise the specification screen opens with
        // buy_now "no".
        addToCartText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (productData.goodDetail.goodsNumber != null)
                {
                    if (userPrefs.getString("uid", "").equals(""))
                    {
                        Region.setSelectedCity(1);
                        Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                        startActivityForResult(intent, 41);
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                        String login_succ = resourceData.getString(R.string.no_login);
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, login_succ);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if (productData.goodDetail.goodsNumber.equals("0"))
                    {
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, "该商品已经卖完喽");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if (feeText.getText().toString().equals("不支持当前区域配送"))
                    {
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, "不支持当前区域配送");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        UserDataCache.getInstance().goods = productData.goodDetail;
                        Intent i = new Intent(ProductDetailActivity.this, SpecificationSplitActivity.class);
                        // Stock is sent as an Integer; a goodsNumber that is not a decimal integer
                        // throws here.
                        i.putExtra("num", Integer.valueOf(productData.goodDetail.goodsNumber));
                        i.putExtra("buy_now", "no");
                        i.putExtra("limit_num", ""+productData.goodDetail.limitBuyNum);
                        i.putExtra("spec_list", productData.goodDetail.prdList);
                        i.putExtra("dist", deliveryAreaCode);
                        i.putExtra("id", productData.goodsId);
                        i.putExtra("price", productData.goodDetail.price);
                        i.putExtra("goods_name", productData.goodDetail.goodsName);
                        // Goods without pictures pass no picture.
                        i.putExtra("imgUrl", productData.goodDetail.imageList.isEmpty() ? null : productData.goodDetail.imageList.get(0).imgUrl);
                        i.putExtra("spec_list", productData.goodDetail.prdList);
                        i.putExtra("specs", productData.goodDetail.specList);
                        i.putExtra("market_price", ""+productData.goodDetail.marketPrice);
                        startActivity(i);
                        resumeEnabled = false;
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_in);
                        Region.setSelectedProvince(1);
                    }
                }
            }
        });
        addressLayout = (LinearLayout)headerView.findViewById(R.id.address);
        // Uses the cached uid; a logged-in user gets AskAddressActivity with tag "ProductDetail",
        // and its reply arrives under request code 14.
        addressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (uid.equals(""))
                {
                    Region.setSelectedCity(1);
                    Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                    startActivityForResult(intent, 41);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                    String login_succ = resourceData.getString(R.string.no_login);
                    com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, login_succ);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    Intent intent = new Intent(ProductDetailActivity.this, AskAddressActivity.class);
                    intent.putExtra("tag", "ProductDetail");
                    startActivityForResult(intent, 14);
                    overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
                }
            }
        });
        buyNowText = (TextView)findViewById(R.id.buy_now);
        // The local uid is read fresh from preferences and hides the field of the same name; the
        // checks match add-to-cart, and then the specification screen opens with buy_now
        // "buy_now".
        buyNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = userPrefs.getString("uid", "");
                if (productData.goodDetail.goodsNumber != null)
                {
                    if (uid.equals(""))
                    {
                        Region.setSelectedCity(1);
                        Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                        startActivityForResult(intent, 41);
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                        String login_succ = resourceData.getString(R.string.no_login);
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, login_succ);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if (productData.goodDetail.goodsNumber.equals("0"))
                    {
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, "该商品已经卖完喽");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if (feeText.getText().toString().equals("不支持当前区域配送"))
                    {
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, "不支持当前区域配送");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        UserDataCache.getInstance().goods = productData.goodDetail;
                        Intent i = new Intent(ProductDetailActivity.this, SpecificationSplitActivity.class);
                        i.putExtra("num", Integer.valueOf(productData.goodDetail.goodsNumber));
                        i.putExtra("limit_num", ""+productData.goodDetail.limitBuyNum);
                        i.putExtra("buy_now", "buy_now");
                        i.putExtra("dist", deliveryAreaCode);
                        i.putExtra("id", productData.goodsId);
                        i.putExtra("price", productData.goodDetail.price);
                        i.putExtra("goods_name", productData.goodDetail.goodsName);
                        i.putExtra("imgUrl", productData.goodDetail.imageList.isEmpty() ? null : productData.goodDetail.imageList.get(0).imgUrl);
                        i.putExtra("spec_list", productData.goodDetail.prdList);
                        i.putExtra("specs", productData.goodDetail.specList);
                        i.putExtra("market_price", ""+productData.goodDetail.marketPrice);
                        // has_act carries 3 for points goods and otherwise the server's activity
                        // flag.
                        if (productData.goodDetail.goodsType == 3)
                        {
                            i.putExtra("has_act", 3);
                        }
                        else
                        {
                            i.putExtra("has_act", productData.goodDetail.hasActivity);
                        }
                        startActivity(i);
                        resumeEnabled = false;
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_in);
                    }
                }
            }
        });
        collectLayout = (LinearLayout)findViewById(R.id.collect_layout);
        collectionButton = (ImageView)findViewById(R.id.collection_button);
        // Toggles collection: collected goods are deleted by their stored collectionId, otherwise
        // an add is sent and the icon switches at once.
        collectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (productData.goodDetail.goodsNumber != null)
                {
                    if (userPrefs.getString("uid", "").equals(""))
                    {
                        Region.setSelectedCity(1);
                        Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                        startActivityForResult(intent, 41);
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                        String login_succ = resourceData.getString(R.string.no_login);
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, login_succ);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if (productData.goodDetail.collection == 1)
                    {
                        productData.deleteCollection(productData.goodDetail.collectionId+"");
                    }
                    else
                    {
                        productData.addCollection(Integer.parseInt(productData.goodsId));
                        collectionButton.setImageResource(R.drawable.item_info_pushed_collect_btn);
                    }
                }
            }
        });
        cartButton = (ImageView)findViewById(R.id.good_detail_shopping_cart);
        // Opens the shopping cart with request code 1 for a logged-in user, otherwise sign-in.
        cartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (productData.goodDetail.goodsNumber != null)
                {
                    if (userPrefs.getString("uid", "").equals(""))
                    {
                        Region.setSelectedCity(1);
                        Intent intent = new Intent(ProductDetailActivity.this, SigninActivity.class);
                        startActivityForResult(intent, 41);
                        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                        String login_succ = resourceData.getString(R.string.no_login);
                        com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ProductDetailActivity.this, login_succ);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else
                    {
                        Region.setSelectedProvince(1);
                        Intent intent = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so the timer's what=5 messages are handled
     * on the UI thread.
     */
    private Handler refreshHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            switch(message.what) {
                case 5:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Cancelling the timer stops messages being posted after the screen is gone.
        super.onDestroy();
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with a slide animation; every other key gets the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * The callback taking a URL and an ImageView loads that URL into the view with Picasso, using
     * the application context rather than the activity.
     */
    private ImageCycleView.ProductImageListener imageCycleListener = new ImageCycleView.ProductImageListener()
    {
        @Override
        public void a(String url, ImageView imageView)
        {
            Picasso.with(ProductDetailActivity.this.getApplication()).load(url).into(imageView);
        }

        @Override
        public void a(ProductImageItem imageItem, int position, View imageView)
        {

        }
    };
}
