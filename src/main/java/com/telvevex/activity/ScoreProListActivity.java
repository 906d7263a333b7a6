/*
 * Lists goods from the points search and keeps one SearchParams object that every control edits
 * before it sends a new scoreSearch request. Sort tabs, the brand panel, the keyword box and the
 * filter screen's result each change fields on searchParams and then call the model. The model
 * answers later through onReply, which ends the pull indicators, refreshes the list or grid
 * adapter chosen by viewMode, and turns load-more on or off from the page info. onCreate must run
 * first: it builds the model, registers the activity as its listener and sends the first search by
 * selecting the second tab.
 */
package com.telvevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ListView;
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
import com.telvevex.adapter.KindAdapter;
import com.telvevex.data.SearchModel;
import com.telvevex.object.PageInfo;
import com.telvevex.object.SearchParams;
import com.umeng.a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the score-search goods in a pull-to-refresh list that can switch between list and grid
 * adapters. Search results come back through onReply(String, JSONObject, AjaxStatus) once this activity is
 * registered on the model.
 */
public class ScoreProListActivity extends BaseActivity implements View.OnClickListener, ReplyListener, XListView.IXListViewListener {

	private ImageView backButton;
	private ImageView cartButton;
	private LinearLayout brandLayout;
	private ListView kindList;
	private ImageView blackImage;
	private View topView;

	/**
	 * Holds 0 or 1. It is set in onReply and handed to each adapter only when that adapter is
	 * constructed.
	 */
	public int hidePrice;
	/**
	 * 0 shows the list adapter and 1 the grid adapter. The filter button in onClick flips it, and
	 * onReply reads it to pick which adapter gets the new data.
	 */
	private int viewMode = 0;
	private int sortTab = 0;
	/**
	 * Shared toggle for the first two tabs. When it is 0, the next tap sorts descending and sets
	 * it to 1. When it is 1, the next tap sorts ascending and sets it back to 0. Because both tabs
	 * use it, switching tabs continues the alternation rather than restarting at descending.
	 */
	public int sortOrder;

	/**
	 * Tab one sorts by shop_price and tab two by goods_sale_num; tab three only shows or hides the
	 * brand panel.
	 */
	FilterTab tabOne, tabTwo, tabThree;
	
	private boolean isRefresh = true;
	private GoodsListAdapter listAdapter;
	private GoodsGridAdapter gridAdapter;
	private GoodsCategoryAdapter categoryAdapter;
	private KindAdapter kindAdapter;
	public static boolean sRefreshEnabled = false;
	public String keyword = "";

	private SearchModel goodsModel;
	private Button filterButton;
	private ImageView searchButton;
	private ImageView bgImage;
	private TextView cartCountText;
	private LinearLayout cartCountBg;
	private View nullPager;
	/**
	 * Both are opened on the "userInfo" preferences, whose "uid" entry is empty when nobody is
	 * signed in.
	 */
	private SharedPreferences userPrefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * An empty string means signed out. It is loaded in onCreate, reloaded in onActivityResult,
	 * and compared with "" in onReply to set hidePrice.
	 */
	private String uid = "";
	private EditText searchInput;
	private View bottomLine;

	private XListView goodsList;

	/**
	 * Clears focus first so the box stops taking input, then asks the input method to hide the
	 * soft keyboard for the box's window.
	 */
	public void hideKeyboard() {
		searchInput.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	// 下拉刷新
	@Override
	public void onRefresh(int id) {

		isRefresh = true;

		// Sends the current searchParams unchanged, so a pull-down repeats the last search with
		// its keywords, sort and filters.
		goodsModel.scoreSearch(searchParams);
	}

	/**
	 * Resets the sort to sales descending, as a keyword search does, and keeps the keywords and
	 * category already stored in searchParams.
	 */
	public void filterByBrand(String brandId) {

		searchParams.sortBy = "desc";
		searchParams.brandId = brandId;
		searchParams.sortName = "goods_sale_num";

		goodsModel.scoreSearch(searchParams);

		// The panel is hidden right after the request is sent; the result arrives later through
		// onReply(String, ...).
		brandLayout.setVisibility(View.GONE);
	}

	@Override
	public void onReply(String url, JSONObject rootObject, AjaxStatus data) {
		// Only the points-search response is handled; replies for any other URL are ignored.
		if (url.endsWith("c=app_good&m=score_search")) {
			// Both pull indicators are stopped, whichever gesture started the request.
			goodsList.stopRefresh();
			goodsList.stopLoadMore();
			goodsList.setRefreshTime();

			// hidePrice is 1 only when no user is signed in and priceSwitch is exactly 1. Adapters
			// read it only when they are created, so an existing adapter keeps the old value until
			// it is rebuilt with flag 1.
			if (uid.equals("") && goodsModel.priceSwitch == 1)
				hidePrice = 1;
			else
				hidePrice = 0;

			// The view mode in effect when the reply arrives decides which adapter gets the data.
			// Flag 0 reuses an existing adapter instead of rebuilding it.
			if (viewMode == 0)
				updateListView(0);
			else
				updateGridView(0);

			PageInfo info = new PageInfo();
			JSONObject contentObject = rootObject.optJSONObject("content");
			JSONObject page = contentObject.optJSONObject("page");
			info.parsePageInfo(page);

			// A hasMore of 0 turns pull-to-load off; any other value turns it back on.
			if (info.hasMore == 0) {
				goodsList.setPullLoadEnable(false);
			} else
				goodsList.setPullLoadEnable(true);
			// The kind list is rebuilt from the model's filterItems on every search reply.
			kindAdapter = new KindAdapter(this, this, goodsModel.filterItems);
			kindList.setAdapter(kindAdapter);
		}
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(int id) {
		isRefresh = false;

		// Passes the page number the model currently holds; the points search fetches the page
		// after it and appends it.
		int pageNo = goodsModel.pageInfo.curPage;

		goodsModel.scoreSearch(searchParams, pageNo);
	}

	/**
	 * One parameter object shared by every search path in this activity. Each handler overwrites
	 * only its own fields, so earlier choices stay in effect: after a brand pick, tapping tab one
	 * still searches that brand, sorted by shop_price.
	 */
	SearchParams searchParams = new SearchParams();

	/**
	 * Index 0 and index 1 each highlight their tab, alternate between desc and asc through
	 * sortOrder, and send a new search. Any other index only toggles the brand panel and sends
	 * nothing.
	 */
	void selectTab(int index) {

		isRefresh = true;
		// Inactive tab titles use this color state list, and the active title is set to plain red.
		ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.filter_text_color);

		if (index == 0) {
			tabOne.orderArrow.setWillNotCacheDrawing(true);
			
			tabOne.triangleImage.setVisibility(View.VISIBLE);
			tabOne.titleText.setTextColor(Color.RED);

			tabTwo.triangleImage.setVisibility(View.INVISIBLE);
			tabTwo.titleText.setTextColor(csl);

			tabThree.triangleImage.setVisibility(View.INVISIBLE);
			tabThree.titleText.setTextColor(csl);

			// Worked example: onCreate calls selectTab(1) while sortOrder is 0, which gives desc
			// and sets sortOrder to 1. A later tap on tab one then gives asc and sets sortOrder
			// back to 0.
			if (sortOrder == 0) {
				tabOne.orderArrow.setImageResource(R.drawable.item_grid_filter_down_active_arrow);
				// The other tab's arrow is reset to the inactive down arrow, so only the selected
				// tab shows an active arrow.
				tabTwo.orderArrow.setImageResource(R.drawable.item_grid_filter_down_arrow);

				searchParams.sortBy = "desc";

				sortOrder = 1;
			} else {
				tabOne.orderArrow.setImageResource(R.drawable.item_grid_filter_up_active_arrow);
				tabTwo.orderArrow.setImageResource(R.drawable.item_grid_filter_down_arrow);

				searchParams.sortBy = "asc";

				sortOrder = 0;
			}

			searchParams.sortName = "shop_price";

			goodsModel.scoreSearch(searchParams);
		} else if (index == 1) {
			tabTwo.triangleImage.setVisibility(View.VISIBLE);
			tabTwo.titleText.setTextColor(Color.RED);

			tabOne.triangleImage.setVisibility(View.INVISIBLE);
			tabOne.titleText.setTextColor(csl);

			tabThree.triangleImage.setVisibility(View.INVISIBLE);
			tabThree.titleText.setTextColor(csl);

			if (sortOrder == 0) {
				tabTwo.orderArrow.setImageResource(R.drawable.item_grid_filter_down_active_arrow);
				tabOne.orderArrow.setImageResource(R.drawable.item_grid_filter_down_arrow);

				searchParams.sortBy = "desc";

				sortOrder = 1;
			} else {
				tabTwo.orderArrow.setImageResource(R.drawable.item_grid_filter_up_active_arrow);
				tabOne.orderArrow.setImageResource(R.drawable.item_grid_filter_down_arrow);

				searchParams.sortBy = "asc";

				sortOrder = 0;
			}

			searchParams.sortName = "goods_sale_num";

			goodsModel.scoreSearch(searchParams);
		} else {
			// isShown is false if the panel or any ancestor is hidden, so a tap shows the panel
			// whenever it is not on screen and hides it otherwise.
			if (brandLayout.isShown())
				brandLayout.setVisibility(View.GONE);
			else
				brandLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Flag 1 forces a new adapter, which onClick uses when switching modes; a new adapter also
	 * picks up the current hidePrice. Flag 0 reuses the existing adapter. If there is no adapter
	 * yet and no goods, only the empty page is shown and no adapter is created, so a later reply
	 * that has goods builds it.
	 */
	public void updateListView(int flag) {

		if (listAdapter == null) {
			if (goodsModel.goods.size() == 0) {
				bgImage.setVisibility(View.GONE);
				nullPager.setVisibility(View.VISIBLE);

				// The bottom line is white while the empty page shows and black once goods are
				// listed.
				bottomLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				bgImage.setVisibility(View.GONE);
				nullPager.setVisibility(View.GONE);

				bottomLine.setBackgroundColor(Color.parseColor("#000000"));
				
				listAdapter = new GoodsListAdapter(this, goodsModel.goods, hidePrice, true);
				goodsList.setAdapter(listAdapter);
			}
		} else {
			// On this branch the visibility of the empty page and the background is left
			// unchanged.
			if (flag == 1) {
				listAdapter = new GoodsListAdapter(this, goodsModel.goods, hidePrice, true);
				goodsList.setAdapter(listAdapter);
			} else {
				// The adapter is pointed at the model's current goods list, and
				// notifyDataSetChanged redraws the rows.
				listAdapter.goods = goodsModel.goods;
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Follows the same rules as updateListView but manages gridAdapter. Each mode keeps its own
	 * adapter field.
	 */
	public void updateGridView(int flag) {

		if (gridAdapter == null) {
			if (goodsModel.goods.size() == 0) {
				bgImage.setVisibility(View.GONE);
				nullPager.setVisibility(View.VISIBLE);

				bottomLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				bgImage.setVisibility(View.GONE);
				nullPager.setVisibility(View.GONE);

				bottomLine.setBackgroundColor(Color.parseColor("#000000"));
				
				gridAdapter = new GoodsGridAdapter(this, goodsModel.goods, hidePrice, true);
				goodsList.setAdapter(gridAdapter);
			}
		} else {
			if (flag == 1) {
				gridAdapter = new GoodsGridAdapter(this, goodsModel.goods, hidePrice, true);
				goodsList.setAdapter(gridAdapter);
			} else {
				gridAdapter.goods = goodsModel.goods;
				gridAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// uid is reloaded because the launched screen may have signed a user in, and the current
		// search is then repeated with the new state.
		userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = userPrefs.edit();

		uid = userPrefs.getString("uid", "");

		goodsModel.scoreSearch(searchParams);
		switch (requestCode) {
		// For request 1, the "filter" extra is parsed into a fresh SearchParams. Only its
		// category, price range and brand are copied onto searchParams, so the keywords and the
		// sort order survive.
		case 1:

			if (data != null) {
				String filterString = data.getStringExtra("filter");
				if (filterString != null) {
					try {
						JSONObject jsonObject = new JSONObject(filterString);

						SearchParams filterParams = new SearchParams();

						filterParams.fromJson(jsonObject);

						searchParams.categoryId = filterParams.categoryId;
						searchParams.priceRange = filterParams.priceRange;
						searchParams.brandId = filterParams.brandId;

						goodsModel.scoreSearch(searchParams);
						searchInput.clearFocus();
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_filter:
			// Switching mode always rebuilds the target adapter with flag 1, then stores the new
			// mode and swaps the button image to match it.
			if (viewMode == 0) {
				updateGridView(1);
				viewMode = 1;
				filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.productlist_single));
			} else {
				updateListView(1);
				viewMode = 0;
				filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.product_double));
			}
			break;
		// The overlay is visible only while the keyboard is judged open, so tapping it hides the
		// keyboard and discards the typed text.
		case R.id.top_view:
			hideKeyboard();
			searchInput.setText("");
			break;
		case R.id.img_black:
			brandLayout.setVisibility(View.GONE);
			break;
		case R.id.search_search:
			// The search icon searches as the keyboard's search action does.
			searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.score_pro_list_layout);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchButton = (ImageView) findViewById(R.id.search_search);
		filterButton = (Button) findViewById(R.id.search_filter);
		bottomLine = findViewById(R.id.bottom_line);
		topView = findViewById(R.id.top_view);
		kindList = (ListView) findViewById(R.id.kind_list);
		brandLayout = (LinearLayout) findViewById(R.id.brand_layout);
		blackImage = (ImageView) findViewById(R.id.img_black);
		
		// Giving the filter button focus at start keeps the search box from taking focus when the
		// screen opens.
		filterButton.setFocusable(true);
		filterButton.setFocusableInTouchMode(true);
		filterButton.requestFocus();
		filterButton.requestFocusFromTouch();
		
		filterButton.setVisibility(View.VISIBLE);
		
		searchButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		topView.setOnClickListener(this);
		blackImage.setOnClickListener(this);

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty box sets keywords to null, so the search is not filtered by text. Both
				// branches reset the sort to sales descending. Returning false leaves the action
				// to the editor's default handling as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchString = searchInput.getText().toString();

					if (searchString != null && searchString.length() > 0) {

						searchParams.keywords = searchString;
						searchParams.sortBy = "desc";
						searchParams.sortName = "goods_sale_num";

						goodsModel.scoreSearch(searchParams);

					} else {
						searchParams.keywords = null;
						searchParams.sortBy = "desc";
						searchParams.sortName = "goods_sale_num";

						goodsModel.scoreSearch(searchParams);
					}

					hideKeyboard();
				}

				return false;
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.keyboardLayout1);
		ViewTreeObserver observer = layout.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// 高度差超过100像素时视为软键盘已弹出
					int heightDiff = layout.getRootView().getHeight() - layout.getHeight();
					if (heightDiff > 100) {
						searchInput.setCursorVisible(true);
						topView.setVisibility(View.VISIBLE);
					} else {
						searchInput.setCursorVisible(false);
						topView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		userPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		prefsEditor = userPrefs.edit();
		uid = userPrefs.getString("uid", "");

		backButton = (ImageView) findViewById(R.id.nav_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The activity finishes, the keyboard is hidden, and then the slide animation is
				// applied.
				finish();
				hideKeyboard();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cartButton = (ImageView) findViewById(R.id.good_list_shopping_cart);
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Prefs are read on every tap, so a sign-in elsewhere takes effect without
				// recreating the activity. A signed-in user gets the cart.
				if (userPrefs.getString("uid", "").equals("")) {

					Intent intent = new Intent(ScoreProListActivity.this, SigninActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

					// The sign-in screen is started first, then the toast is shown over this
					// screen.
					String noLoginString = getBaseContext().getResources().getString(R.string.no_login);
					com.ZalteZa.view.ToastView toast = new com.ZalteZa.view.ToastView(ScoreProListActivity.this, noLoginString);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					startActivity(new Intent(ScoreProListActivity.this, ShoppingCartActivity.class));
				}
			}
		});

		cartCountText = (TextView) findViewById(R.id.good_list_shopping_cart_num);
		cartCountBg = (LinearLayout) findViewById(R.id.good_list_shopping_cart_num_bg);
		bgImage = (ImageView) findViewById(R.id.goodslist_bg);
		nullPager = findViewById(R.id.null_pager);

		goodsList = (XListView) findViewById(R.id.goods_listview);
		goodsList.setPullLoadEnable(true);
		goodsList.setRefreshTime();
		// The id 1 given here comes back as the argument of onRefresh(int) and onLoadMore(int),
		// which ignore it.
		goodsList.setXListViewListener(this,1);

		// The model must exist before the tab setup below, because selectTab(1) sends a search
		// through it.
		goodsModel = new SearchModel(this);

		// Registers this activity for responses, so onReply(String, ...) receives the results.
		goodsModel.addResponseListener(this);

		categoryAdapter = new GoodsCategoryAdapter(this, goodsModel.goods);

		tabOne = new FilterTab();
		tabTwo = new FilterTab();
		tabThree = new FilterTab();

		tabOne.titleText = (TextView) findViewById(R.id.filter_title_tabone);
		tabOne.orderArrow = (ImageView) findViewById(R.id.filter_order_tabone);
		tabOne.triangleImage = (ImageView) findViewById(R.id.filter_triangle_tabone);
		tabOne.tabLayout = (RelativeLayout) findViewById(R.id.tabOne);
		tabOne.tabLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		tabTwo.titleText = (TextView) findViewById(R.id.filter_title_tabtwo);
		tabTwo.orderArrow = (ImageView) findViewById(R.id.filter_order_tabtwo);
		tabTwo.triangleImage = (ImageView) findViewById(R.id.filter_triangle_tabtwo);
		tabTwo.tabLayout = (RelativeLayout) findViewById(R.id.tabTwo);
		tabTwo.tabLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortTab = 1;
				selectTab(1);
			}
		});

		tabThree.titleText = (TextView) findViewById(R.id.filter_title_tabthree);
		tabThree.triangleImage = (ImageView) findViewById(R.id.filter_triangle_tabthree);
		tabThree.tabLayout = (RelativeLayout) findViewById(R.id.tabThree);
		tabThree.tabLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortTab = 2;
				selectTab(2);
			}
		});

		// Starts on the sales tab. With sortOrder at 0, this sends the first search sorted by
		// goods_sale_num descending and leaves sortOrder at 1.
		selectTab(1);
		sortTab = 1;
	}
	
	/**
	 * Groups the views of one sort tab. tabThree never gets an orderArrow, and selectTab never
	 * reads that field for it.
	 */
	protected class FilterTab {
		public RelativeLayout tabLayout;
		public TextView titleText;
		public ImageView triangleImage;
		public ImageView orderArrow;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes with the slide animation. Every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		b.b(this);
	}
}
