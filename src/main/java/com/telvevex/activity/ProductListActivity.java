/*
 * Runs a goods search screen that drives a SearchModel through one shared SearchParams, filter.
 * The sort tabs, the search box, the pull gestures and a filter result returned from another
 * activity all change filter and then call loadPreSearch or loadSearchPage. The model answers in
 * onReply, which sets hidePrice from the stored uid and the model's priceSwitch, redraws the list
 * or grid adapter, and turns load-more on or off from the reply's page info. onCreate must run
 * first, because it finds the views, creates dataManager, registers this activity as its listener
 * and then selects tab one, which sends the first search.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.ReplyListener;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.telvevex.R;
import com.telvevex.adapter.GoodsCategoryAdapter;
import com.telvevex.adapter.GoodsGridAdapter;
import com.telvevex.adapter.GoodsListAdapter;
import com.telvevex.data.SearchModel;
import com.telvevex.object.PageInfo;
import com.telvevex.object.SearchParams;
import com.umeng.a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists goods for a keyword or a category, with three sort tabs, a list/grid switch,
 * pull-to-refresh and load-more. Every search response comes back through onReply(String, JSONObject,
 * AjaxStatus), which redraws whichever adapter matches viewMode.
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener, ReplyListener, XListView.IXListViewListener {

    public static boolean active = false;

    private ImageView backButton;
    private Button filterButton;
    private ImageView searchButton;
    private ImageView cartButton;
    private EditText searchInput;
    private TextView cartNumText;
    private LinearLayout cartNumBg;
    private View bottomLine;
    private View topView;

    private XListView listView;
    private View nullPager;
    private ImageView goodsBg;

    /**
     * An empty string means no user is signed in. It is read from the "userInfo" preferences in
     * onCreate and again in onActivityResult, and onReply checks it against "" to decide
     * hidePrice.
     */
    private String uid = "";
    private GoodsCategoryAdapter categoryAdapter;
    private GoodsListAdapter listAdapter;
    private GoodsGridAdapter gridAdapter;
    /**
     * Starts as LIST_VIEW_MODE. onReply reads it to pick which adapter to refresh, and the
     * search_filter click flips it after rebuilding the other adapter.
     */
    private int viewMode = 0;
    private static final int LIST_VIEW_MODE = 0;
    private static final int GRID_VIEW_MODE = 1;

    private int selectedTab = 0;
    private boolean isRefresh = true;
    /**
     * Set to 1 only when no uid is stored and priceSwitch equals 1, otherwise 0. It is handed to
     * every adapter built afterwards.
     */
    public int hidePrice;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Holds the goods list that both adapters are built over, as well as the pageInfo and
     * priceSwitch read here. It is created in onCreate before the first search is sent.
     */
    private SearchModel dataManager;
    /**
     * The single query state that every search sends. keywords and categoryId come from the
     * launching intent or the search box, the sort fields come from the tabs or the search box,
     * and categoryId, priceRange and brandId come from a filter result in onActivityResult.
     */
    SearchParams filter = new SearchParams();

    /*
        The abstract of FilterTab
     */
    protected class FilterTab {
        /**
         * On the selected tab, title turns red and triangle becomes visible, while order shows the
         * tab's arrow image. The tab field is the view that receives the click.
         */
        public TextView title;
        public ImageView order;
        public ImageView triangle;
        public RelativeLayout tab;
    }

    /**
     * These are driven by selectFilterTab with ids 0, 1 and 2, in that order.
     */
    FilterTab tabOne;
    FilterTab tabTwo;
    FilterTab tabThree;

    //Hide Keyboard
    public void hideKeyboard() {
        // Clearing focus takes the cursor out of the box. The window token of searchInput tells
        // the input method manager which window's soft keyboard to hide.
        searchInput.clearFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
    //下拉刷新
    @Override
    public void onRefresh(int id) {
        isRefresh = true;
        // Sends the search again with the current filter through loadPreSearch, the same call used
        // by the tabs and the search box. Keywords, sort order and the other filter values
        // therefore stay as they were.
        dataManager.loadPreSearch(filter);
    }

    //上拉加载
    @Override
    public void onLoadMore(int id) {
        isRefresh = false;
        // Passes the model's pageInfo.curPage, as it stands after the last reply, together with
        // the unchanged filter, so each page keeps the same sort order and keywords.
        dataManager.loadSearchPage(filter, dataManager.pageInfo.curPage);
    }

    /*************************************************************
     * Select the kind of filter tab(filter condition)
     *************************************************************/
    void selectFilterTab(int id)
    {
        isRefresh = true;
        // The default color list for tab titles that are not selected. The selected title is set
        // to plain red instead.
        ColorStateList filterText = getBaseContext().getResources().getColorStateList(R.color.filter_text_color);

        // Id 0 sorts by goods_sale_num descending and id 1 by shop_price descending. Any other
        // value sorts by shop_price ascending, so selectFilterTab(2) sets sortBy to "asc" and
        // sortName to "shop_price".
        if(id == 0)
        {
            tabOne.order.setImageResource(R.drawable.item_grid_filter_down_active_arrow);
            tabOne.order.setWillNotCacheDrawing(true);
            tabOne.triangle.setVisibility(View.VISIBLE);
            tabOne.title.setTextColor(Color.RED);

            // Each branch resets the other two tabs. Tabs one and two go back to a down arrow and
            // tab three to an up arrow, so each arrow keeps showing its tab's fixed direction.
            tabTwo.order.setImageResource(R.drawable.item_grid_filter_down_arrow);
            tabTwo.triangle.setVisibility(View.INVISIBLE);
            tabTwo.title.setTextColor(filterText);

            tabThree.triangle.setVisibility(View.INVISIBLE);
            tabThree.order.setImageResource(R.drawable.item_grid_filter_up_arrow);
            tabThree.title.setTextColor(filterText);

            //search the product list within the category by goods_sale_num
            filter.sortBy = "desc";
            filter.sortName = "goods_sale_num";
            // Every tab tap sends a new search, even a tap on the tab already selected. The redraw
            // happens later, in onReply, not here.
            dataManager.loadPreSearch(filter);
        }
        else if(id == 1)
        {
            tabTwo.order.setImageResource(R.drawable.item_grid_filter_down_active_arrow);
            tabTwo.triangle.setVisibility(View.VISIBLE);
            tabTwo.title.setTextColor(Color.RED);

            tabOne.order.setImageResource(R.drawable.item_grid_filter_down_arrow);
            tabOne.triangle.setVisibility(View.INVISIBLE);
            tabOne.title.setTextColor(filterText);

            tabThree.triangle.setVisibility(View.INVISIBLE);
            tabThree.order.setImageResource(R.drawable.item_grid_filter_up_arrow);
            tabThree.title.setTextColor(filterText);

            //search the product list within the category by shop_price(desc)
            filter.sortBy = "desc";
            filter.sortName = "shop_price";
            dataManager.loadPreSearch(filter);
        }
        else
        {
            tabThree.triangle.setVisibility(View.VISIBLE);
            tabThree.order.setImageResource(R.drawable.item_grid_filter_up_active_arrow);
            tabThree.title.setTextColor(Color.RED);

            tabOne.order.setImageResource(R.drawable.item_grid_filter_down_arrow);
            tabOne.triangle.setVisibility(View.INVISIBLE);
            tabOne.title.setTextColor(filterText);

            tabTwo.order.setImageResource(R.drawable.item_grid_filter_down_arrow);
            tabTwo.triangle.setVisibility(View.INVISIBLE);
            tabTwo.title.setTextColor(filterText);

            //search the product list within the category by shop_price(asc)
            filter.sortBy = "asc";
            filter.sortName = "shop_price";
            dataManager.loadPreSearch(filter);
        }
    }

    //Refresh the View
    public void refreshListView(int rebuild) {
        // There are three cases. If no adapter exists and goods is empty, the empty pager is shown
        // and listAdapter stays null, so the next reply tries again. If no adapter exists and
        // goods has items, one is built. Otherwise rebuild 1 builds a fresh adapter, and any other
        // value only re-points it at goods and notifies.
        if (listAdapter == null)
        {
            // Both branches of the first-time path hide goodsBg. The color of bottomLine follows
            // whether there are results: white when empty and black otherwise.
            if(dataManager.goods.size()==0)	//Goods size equals 0,reset the background
            {
                goodsBg.setVisibility(View.GONE);
                nullPager.setVisibility(View.VISIBLE);
                bottomLine.setBackgroundColor(Color.parseColor("#FFFFFF"));	//reset color is white
            }
            else
            {
                goodsBg.setVisibility(View.GONE);
                nullPager.setVisibility(View.GONE);
                bottomLine.setBackgroundColor(Color.parseColor("#000000"));	//black
                listAdapter = new GoodsListAdapter(this, dataManager.goods, hidePrice, false);
                listView.setAdapter(listAdapter);	//Goods >0 show  the view
            }
        }
        else if (rebuild == 1)
        {
            // A fresh adapter picks up the current hidePrice. The search_filter toggle uses this
            // path when it switches back to an adapter that already exists.
            listAdapter = new GoodsListAdapter(this, dataManager.goods, hidePrice, false);
            listView.setAdapter(listAdapter);
        }
        else
        {
            // Re-points the existing adapter at the model's current goods list before notifying,
            // so the adapter always shows whatever list object the model now holds.
            listAdapter.goods = dataManager.goods;
            listAdapter.notifyDataSetChanged();
        }
    }

    public void refreshGridView(int rebuild) {
        // Works the same way as refreshListView, but builds a GoodsGridAdapter on the same
        // XListView. The null check comes before rebuild, so the first switch to grid view
        // (refreshGridView(1) with gridAdapter null) takes the first-time branch, and rebuild only
        // matters once a grid adapter exists.
        if (gridAdapter == null)
        {
            if(dataManager.goods.size()==0)	//Goods size equals 0,reset the background
            {
                goodsBg.setVisibility(View.GONE);
                nullPager.setVisibility(View.VISIBLE);
                bottomLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else
            {
                goodsBg.setVisibility(View.GONE);
                nullPager.setVisibility(View.GONE);
                bottomLine.setBackgroundColor(Color.parseColor("#000000"));
                gridAdapter = new GoodsGridAdapter(this, dataManager.goods, hidePrice, false);
                listView.setAdapter(gridAdapter);
            }
        }
        else if (rebuild == 1)
        {
            gridAdapter = new GoodsGridAdapter(this, dataManager.goods, hidePrice, false);
            listView.setAdapter(gridAdapter);
        }
        else
        {
            gridAdapter.goods = dataManager.goods;
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReply(String url, JSONObject json, AjaxStatus response)
    {
        // Only replies whose url ends with this search suffix are handled. Any other reply from
        // the model is ignored.
        if (url.endsWith("c=app_good&m=seareh"))
        {
            // Both the refresh indicator and the load-more indicator are stopped, because the
            // reply does not say which gesture started the request.
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime();

            // The hide-price flag must be set before the refresh below, because any adapter built
            // there reads hidePrice.
            if(uid.equals("")&&dataManager.priceSwitch==1)
            {
                // For example, a stored uid of "" with priceSwitch 1 gives hidePrice 1. A
                // non-empty uid, or any other priceSwitch, gives 0.
                hidePrice = 1;
            }
            else
            {
                hidePrice = 0;
            }

            if (viewMode == LIST_VIEW_MODE)	//Refresh the ListView
            {
                // Passing rebuild 0 only notifies an adapter that already exists. An adapter is
                // built only the first time goods is non-empty.
                refreshListView(0);
            }
            else
            {
                refreshGridView(0);	//Refresh the GridView
            }

            //pagination
            PageInfo pager = new PageInfo();
            // The page data is read from content.page of the reply. A hasMore of 0 disables
            // pull-to-load, and any other value enables it again.
            pager.parsePageInfo(json.optJSONObject("content").optJSONObject("page"));
            if(pager.hasMore==0)		//Don't have more
            {
                listView.setPullLoadEnable(false);
            }
            else
            {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /*
    * This activity's result will be getted
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The uid is read again here, so a sign-in that finished while this screen was in the
        // background changes hidePrice on the next reply.
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        uid = prefs.getString("uid", "");
        // Sends a search with the current filter for every request code, before the switch below.
        // When no filter comes back, this is the only search sent.
        dataManager.loadPreSearch(filter);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String filterjson = data.getStringExtra("filter");  //保存选择的筛选条件参数
                    if(filterjson!=null)
                    {
                        try {
                            // The "filter" extra is JSON that SearchParams.fromJson parses. Only
                            // categoryId, priceRange and brandId are copied into filter, so
                            // keywords and the sort fields are kept.
                            JSONObject category = new JSONObject(filterjson);
                            SearchParams params = new SearchParams();
                            params.fromJson(category);

                            //Get the value of filter condition and transfer
                            filter.categoryId = params.categoryId;
                            filter.priceRange = params.priceRange;
                            filter.brandId = params.brandId;

                            dataManager.loadPreSearch(filter);
                            searchInput.clearFocus();
                        }
                        catch(JSONException e)
                        {
                            // Bad JSON is only printed. The filter is left unchanged, and the
                            // search above has already been sent.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        switch (viewId) {

            //商品显示，单项显示和双项显示转换
            case R.id.search_filter:
                // Rebuilds the adapter of the other mode with rebuild 1, so it shows the model's
                // current goods and hidePrice, and then records the new mode for later onReply
                // calls.
                if (viewMode == LIST_VIEW_MODE)
                {
                    refreshGridView(1);
                    viewMode = GRID_VIEW_MODE;
                    filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.productlist_single));
                }
                else
                {
                    refreshListView(1);
                    viewMode = LIST_VIEW_MODE;
                    filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_double));
                }
                break;

            case R.id.top_view:
                // top_view is visible only while the layout listener in onCreate judges the
                // keyboard to be open. Tapping it closes the keyboard and empties the box.
                hideKeyboard();
                searchInput.setText("");
                break;

            // The search icon searches as the keyboard's search action does.
            case R.id.search_search:
                searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        b.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    /*
        Initialize the data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchButton = (ImageView) findViewById(R.id.search_search);
        filterButton = (Button) findViewById(R.id.search_filter);
        bottomLine = findViewById(R.id.bottom_line);
        topView = findViewById(R.id.top_view);
        filterButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        topView.setOnClickListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        Intent intent = getIntent();
        // The "filter" extra becomes the keywords and "category_id" becomes the category. Either
        // one is null when the intent does not carry it.
        filter.keywords = intent.getStringExtra("filter");
        filter.categoryId = intent.getStringExtra("category_id");
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both branches reset the sort to goods_sale_num descending. Non-empty text
                // becomes the keywords, and empty text clears them, so the search covers the whole
                // category.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    //搜索框内商品搜索
                    String search = searchInput.getText().toString();
                    if (search != null && search.length() > 0)
                    {
                        filter.keywords = search;
                        filter.sortBy = "desc";
                        filter.sortName = "goods_sale_num";
                        dataManager.loadPreSearch(filter);
                    }
                    else
                    {
                        filter.keywords = null;
                        filter.sortBy = "desc";
                        filter.sortName = "goods_sale_num";
                        dataManager.loadPreSearch(filter);
                    }
                    hideKeyboard();
                }
                // Returning false leaves the action unconsumed, so the text view's default
                // editor-action handling still runs.
                return false;
            }
        });

        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.keyboardLayout1);
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        if (observer != null)
        {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    // The root view's height minus this layout's height. For example, a root of
                    // 1920 and a layout of 1100 give 820, which is over 100, so the cursor and the
                    // top_view overlay are shown.
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    if (heightDiff > 100) { // a large height difference is taken as the soft keyboard being shown
                        searchInput.setCursorVisible(true);
                        topView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        searchInput.setCursorVisible(false );
                        topView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        prefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Read once at creation. onReply uses it for hidePrice until onActivityResult reads it
        // again.
        uid = prefs.getString("uid", "");
        backButton = (ImageView) findViewById(R.id.nav_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
                hideKeyboard();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        cartButton = (ImageView) findViewById(R.id.good_list_shopping_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read at click time so a sign-in since onCreate counts. A signed-out tap opens
                // SigninActivity and shows a centered message; a signed-in one opens the cart.
                String currentUid = prefs.getString("uid", "");
                if(currentUid.equals(""))
                {
                    Intent i = new Intent(ProductListActivity.this,SigninActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    String noLogin = getBaseContext().getResources().getString(R.string.no_login);
                    com.ZalteZa.view.ToastView mToast = new com.ZalteZa.view.ToastView(ProductListActivity.this, noLogin);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                else
                {
                    startActivity(new Intent(ProductListActivity.this, ShoppingCartActivity.class));
                }
            }
        });


        cartNumText = (TextView) findViewById(R.id.good_list_shopping_cart_num);
        cartNumBg = (LinearLayout) findViewById(R.id.good_list_shopping_cart_num_bg);

        goodsBg = (ImageView) findViewById(R.id.goodslist_bg);
        nullPager = findViewById(R.id.null_pager);
        listView = (XListView) findViewById(R.id.goods_listview);
        // Load-more is on until the first reply's page info says there are no more pages.
        listView.setPullLoadEnable(true);
        listView.setRefreshTime();
        // The id 1 passed here comes back to onRefresh(int) and onLoadMore(int), which do not
        // read it.
        listView.setXListViewListener(this,1);
        // The model is created and this activity is registered as its listener before
        // selectFilterTab(0) near the end, because that call sends the first search, and onReply
        // needs listView and the tab views to exist already.
        dataManager = new SearchModel(this);
        dataManager.addResponseListener(this);
        categoryAdapter = new GoodsCategoryAdapter(this, dataManager.goods);

        tabOne = new FilterTab();
        tabTwo = new FilterTab();
        tabThree = new FilterTab();

        tabOne.title = (TextView) findViewById(R.id.filter_title_tabone);
        tabOne.order = (ImageView) findViewById(R.id.filter_order_tabone);
        tabOne.triangle = (ImageView) findViewById(R.id.filter_triangle_tabone);
        tabOne.tab = (RelativeLayout) findViewById(R.id.tabOne);
        tabOne.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectFilterTab(0);
            }

        });

        tabTwo.title = (TextView) findViewById(R.id.filter_title_tabtwo);
        tabTwo.order = (ImageView) findViewById(R.id.filter_order_tabtwo);
        tabTwo.triangle = (ImageView) findViewById(R.id.filter_triangle_tabtwo);
        tabTwo.tab = (RelativeLayout) findViewById(R.id.tabTwo);
        tabTwo.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectedTab = 1;
                selectFilterTab(1);
            }

        });

        tabThree.title = (TextView) findViewById(R.id.filter_title_tabthree);
        tabThree.order = (ImageView) findViewById(R.id.filter_order_tabthree);
        tabThree.triangle = (ImageView) findViewById(R.id.filter_triangle_tabthree);
        tabThree.tab = (RelativeLayout) findViewById(R.id.tabThree);
        tabThree.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectedTab = 2;
                selectFilterTab(2);
            }

        });
        // 选择销量排序
        selectFilterTab(0);
        selectedTab = 0;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // handled stays true for Back, so the key event is reported as consumed.
        boolean handled = true;
        // Back closes with the same slide animation as the back button; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
