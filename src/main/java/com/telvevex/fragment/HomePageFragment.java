/*
 * Builds a store home page from a layout the server describes. onCreateView reads the saved user
 * id and delivery area, registers the fragment with a HomeDataManager and asks it for the home
 * page. onResponse later walks the returned modules in key order and calls one add method per
 * module type. Each add method inflates a small layout, sizes and fills it, and appends it as a
 * header view of the single pull-to-refresh list, whose adapter is set to null. Banner taps go
 * through openItem or the cycle view's listener, while navigation tiles go through handleAction,
 * which reads the shared uid field that onActivityResult refreshes.
 */
package com.telvevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.network.ResponseListener;
import com.ZalteZa.fragment.BaseFragment;
import com.ZalteZa.imagecycleview.ImageCycleItem;
import com.ZalteZa.imagecycleview.ImageCycleView;
import com.ZalteZa.view.MyListView;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.R;
import com.telvevex.activity.CollectionActivity;
import com.telvevex.activity.CouponActivity;
import com.telvevex.activity.OrderGoodsViewPagerActivity;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.activity.SelectAddressActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.adapter.BestSellerAdapter;
import com.telvevex.adapter.HotSellAdapter;
import com.telvevex.data.HomeDataManager;
import com.telvevex.object.Banner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with HomeDataManager as its response listener and with the list as its XListView
 * listener, so both network results and pull gestures come back into this object.
 */
public class HomePageFragment extends BaseFragment implements ResponseListener, XListView.IXListViewListener {
    /**
     * Copies of the onCreateView arguments, overwritten each time the view is rebuilt.
     */
    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;
    /**
     * Set by the host through setHandler; handleAction calls it directly with what 1 for category
     * or 2 for personal, both with arg1 1, so it must be set before those tiles are tapped.
     */
    public Handler handler;

    private ImageView backView;
    private TextView titleView;
    private TextView addressView;

    private MyListView listView;
    private LinearLayout addressLayout;
    private LinearLayout locationLayout;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Signed-in user id from the userInfo preferences; an empty string means no one is signed in,
     * which makes handleAction send collect, order and coupon taps to sign-in.
     */
    private String uid;
    private SharedPreferences userPrefs;
    private SharedPreferences.Editor userPrefsEditor;

    /**
     * Created anew in each onCreateView, with this fragment added as its listener before the first
     * load is requested.
     */
    private HomeDataManager homeDataManager;

    public void setHandler(Handler v) {
        handler = v;
    }

    // Pull to refresh: has the fragment manager rebuild the shown page, which reloads the home
    // content
    @Override
    public void onRefresh(int index) {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    // Loading more is disabled for this list
    @Override
    public void onLoadMore(int index) {

    }

    /**
     * Appends a full-width banner whose height is width/600*300, which is half the width: a
     * 1080-pixel screen gives 540. With a null or empty image URL nothing is loaded, but the view
     * still opens the banner through openItem when tapped.
     */
    public void addSingleImage(final Banner banner) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_onlineimage, null);
        ImageView oneImage = (ImageView) layout.findViewById(R.id.onelineimage);
        ViewGroup.LayoutParams oneLayout = oneImage.getLayoutParams();
        oneLayout.width = getScreenWidth();
        oneLayout.height = (int) (oneLayout.width * 1.0 / 600 * 300);
        oneImage.setLayoutParams(oneLayout);
        if (banner.imgUrl != null && !banner.imgUrl.equals("")) {
            Picasso.with(getActivity()).load(banner.imgUrl).config(Bitmap.Config.RGB_565).into(oneImage);
        }
        oneImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(banner);

            }
        });

        listView.addHeaderView(layout);
    }

    /**
     * Appends a heading row that shows the given text.
     */
    public void addTitle(String title) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_title, null);
        TextView t = (TextView) layout.findViewById(R.id.texttitle);
        t.setText(title);

        listView.addHeaderView(layout);
    }

    /**
     * Runs a navigation tile's action string, and unknown actions do nothing. For collect, order
     * and coupon an empty uid opens sign-in with request code 5, and that result makes
     * onActivityResult reload uid so the next tap goes through.
     */
    public void handleAction(String action, String url) {
        if (action.equals("category")) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 1;
            // handleMessage is called directly, so the host's handler runs at once on this thread
            // instead of through its message queue.
            handler.handleMessage(msg);
        } else if (action.equals("collect")) {
            if (uid.equals("")) {
                Intent intent = new Intent(getActivity(), SigninActivity.class);
                startActivityForResult(intent, 5);
            } else {
                Intent intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
            }

        } else if (action.equals("order")) {
            if (uid.equals("")) {
                Intent intent = new Intent(getActivity(), SigninActivity.class);
                startActivityForResult(intent, 5);
                return;
            } else {
                Intent intent = new Intent(getActivity(), OrderGoodsViewPagerActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (action.equals("personal")) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 1;
            handler.handleMessage(msg);
        } else if (action.equals("url")) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The web page address is the tile's title_link value, passed under "weburl".
            intent.putExtra("weburl", url);
            startActivity(intent);

        } else if (action.equals("coupon")) {
            if (uid.equals("")) {
                Intent intent = new Intent(getActivity(), SigninActivity.class);
                startActivityForResult(intent, 5);
                return;
            } else {
                Intent intent = new Intent(getActivity(), CouponActivity.class);
                getActivity().startActivity(intent);
            }
        }

    }

    /**
     * Holds the most recently built scrolling banner; each m_scroll_image module replaces it.
     */
    ImageCycleView cycleView;

    @Override
    public void onResponse(String url, JSONObject res, AjaxStatus status) {
        // Only the home page request is handled here; responses for other URLs are ignored.
        if (url.endsWith("c=app_index&m=customer_index_page_app")) {
            // locationLayout is hidden once a home page response arrives; its click handler
            // re-requests the page.
            locationLayout.setVisibility(View.GONE);
            JSONArray json = res.optJSONArray("content");
            // Modules sit in page_content of the first content entry, keyed "0", "1" and so on, so
            // the loop visits them in numeric order and each header lands below the ones added
            // before it.
            final JSONObject pageContent = json.optJSONObject(0).optJSONObject("page_content");
            int count = pageContent.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = pageContent.optJSONObject("" + i);
                if (item == null) {
                    // A missing key ends the whole pass. For example, keys 0, 1 and 3 give count
                    // 3, the loop stops at "2", and module 3 is never added.
                    return;
                }
                String modulename = item.optString("module_name");
                if (modulename.equals("m_scroll_image")) {
                    JSONArray array = item.optJSONArray("img_items");
                    ArrayList<Banner> list = new ArrayList<Banner>();
                    // If a banner fails to parse, the ones parsed before it are kept and the
                    // module is still added with the shorter list.
                    try {
                        for (int j = 0; j < array.length(); j++) {
                            list.add(new Banner().parseBanner(array.optJSONObject(j)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addImageCycle(list);

                } else if (modulename.equals("m_goods_search")) {
                    addSearch();
                } else if (modulename.equals("m_image_guide")) {
                    addNavigation(item);
                } else if (modulename.equals("m_single_image")) {
                    try {
                        addSingleImage(new Banner().parseBanner(item));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (modulename.equals("m_title")) {
                    addTitle(item.optString("title"));
                } else if (modulename.equals("m_image_four")) {
                    addTemplate(item);
                } else if (modulename.equals("m_image_six")) {
                    JSONArray array = item.optJSONArray("img_items");
                    ArrayList<Banner> list = new ArrayList<Banner>();
                    try {
                        for (int j = 0; j < array.length(); j++) {
                            list.add(new Banner().parseBanner(array.optJSONObject(j)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addNineBox(list);
                } else if (modulename.equals("m_multi_image")) {
                    JSONArray array = item.optJSONArray("img_items");
                    ArrayList<Banner> list = new ArrayList<Banner>();
                    try {
                        for (int j = 0; j < array.length(); j++) {
                            list.add(new Banner().parseBanner(array.optJSONObject(j)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addHotGoods(list);
                } else if (modulename.equals("m_blank")) {
                    // optInt gives 0 for a missing height, which makes a zero-height row.
                    int size = item.optInt("blank_height");
                    addBlank(size);
                } else if (modulename.equals("m_dashed_line")) {
                    addDashedLine();
                } else if (modulename.equals("m_goods_top")) {
                    // Best-seller goods are read from "data" and parsed with parseGoodsBanner,
                    // unlike the img_items and parseBanner pair the other lists use.
                    JSONArray array = item.optJSONArray("data");
                    ArrayList<Banner> list = new ArrayList<Banner>();
                    try {
                        for (int j = 0; j < array.length(); j++) {
                            list.add(new Banner().parseGoodsBanner(array.optJSONObject(j)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addBestSellers(list);
                }

            }
        }

    }

    /**
     * Appends six tiles, nine_1 to nine_6. Entries 0 to 5 of obj are read directly, so the list
     * must hold at least six banners, and entry n supplies both the image and the click target of
     * tile n+1.
     */
    public void addNineBox(final ArrayList<Banner> obj) {

        final LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_ninebox, null);
        WindowManager manage = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = manage.getDefaultDisplay().getWidth();

        final ImageView nineImage1 = (ImageView) layout.findViewById(R.id.nine_1);
        nineImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(0));

            }
        });
        final ImageView nineImage2 = (ImageView) layout.findViewById(R.id.nine_2);
        nineImage2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(1));
            }
        });
        final ImageView nineImage3 = (ImageView) layout.findViewById(R.id.nine_3);
        nineImage3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(2));

            }
        });
        final ImageView nineImage4 = (ImageView) layout.findViewById(R.id.nine_4);
        nineImage4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(3));

            }
        });
        final ImageView nineImage5 = (ImageView) layout.findViewById(R.id.nine_5);
        nineImage5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(4));

            }
        });
        final ImageView nineImage6 = (ImageView) layout.findViewById(R.id.nine_6);
        nineImage6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(obj.get(5));

            }
        });

        // Each tile is a third of the screen wide and width/540*420/2 high: on a 1080-pixel screen
        // that is 360 wide and 420 tall.
        ViewGroup.LayoutParams nineParams1 = nineImage1.getLayoutParams();
        nineParams1.width = width / 3;
        nineParams1.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage1.setLayoutParams(nineParams1);

        ViewGroup.LayoutParams nineParams2 = nineImage2.getLayoutParams();
        nineParams2.width = width / 3;
        nineParams2.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage2.setLayoutParams(nineParams2);

        ViewGroup.LayoutParams nineParams3 = nineImage3.getLayoutParams();
        nineParams3.width = width / 3;
        nineParams3.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage3.setLayoutParams(nineParams3);

        ViewGroup.LayoutParams nineParams4 = nineImage4.getLayoutParams();
        nineParams4.width = width / 3;
        nineParams4.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage4.setLayoutParams(nineParams4);

        ViewGroup.LayoutParams nineParams5 = nineImage5.getLayoutParams();
        nineParams5.width = width / 3;
        nineParams5.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage5.setLayoutParams(nineParams5);

        ViewGroup.LayoutParams nineParams6 = nineImage6.getLayoutParams();
        nineParams6.width = width / 3;
        nineParams6.height = (int) (width * 1.0 / 540 * 420 / 2);
        nineImage6.setLayoutParams(nineParams6);

        // Tiles with a null or empty URL keep what the layout shows; the others show def5 while
        // loading and decode with RGB_565.
        if (obj.get(0).imgUrl != null && !obj.get(0).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(0).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage1);
        }

        if (obj.get(1).imgUrl != null && !obj.get(1).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(1).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage2);
        }
        if (obj.get(2).imgUrl != null && !obj.get(2).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(2).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage3);
        }
        if (obj.get(3).imgUrl != null && !obj.get(3).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(3).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage4);
        }
        if (obj.get(4).imgUrl != null && !obj.get(4).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(4).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage5);
        }
        if (obj.get(5).imgUrl != null && !obj.get(5).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(obj.get(5).imgUrl).config(Bitmap.Config.RGB_565).placeholder(R.drawable.def5).into(nineImage6);
        }

        listView.addHeaderView(layout);

    }

    /**
     * Appends a four-image row. Banners come from parseIndexedBanner with indices 1 to 4 of the
     * same object, and list position j (0 to 3) is both the image and the click target of
     * navigation_(j+1).
     */
    public void addTemplate(JSONObject obj) {
        LinearLayout layout;
        layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_template, null);
        final ImageView imageView1 = (ImageView) layout.findViewById(R.id.navigation_1);
        final ImageView imageView2 = (ImageView) layout.findViewById(R.id.navigation_2);
        final ImageView imageView3 = (ImageView) layout.findViewById(R.id.navigation_3);
        final ImageView imageView4 = (ImageView) layout.findViewById(R.id.navigation_4);
        final ArrayList<Banner> list = new ArrayList<Banner>();
        try {
            for (int j = 0; j < 4; j++) {
                list.add(new Banner().parseIndexedBanner(obj, j + 1));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Each image is resized to 150 by 150 pixels before display.
        if (list.get(0).imgUrl != null && !list.get(0).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(list.get(0).imgUrl).resize(150, 150).into(imageView1);
        }
        if (list.get(1).imgUrl != null && !list.get(1).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(list.get(1).imgUrl).resize(150, 150).into(imageView2);
        }

        if (list.get(2).imgUrl != null && !list.get(2).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(list.get(2).imgUrl).resize(150, 150).into(imageView3);
        }

        if (list.get(3).imgUrl != null && !list.get(3).imgUrl.equals("")) {
            Picasso.with(getActivity()).load(list.get(3).imgUrl).resize(150, 150).into(imageView4);
        }

        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(list.get(0));

            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(list.get(1));
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(list.get(2));
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openItem(list.get(3));
            }
        });
        listView.addHeaderView(layout);

    }

    /**
     * Chooses the page from the banner's action: good opens product detail with goodsId, url opens
     * the web view with titleLink, and cat opens the product list with catId. A null banner or any
     * other action does nothing, and every opened page slides in with the push_right animations.
     */
    public void openItem(Banner value) {
        if (value != null) {
            if (value.action.equals("good")) {
                Intent mIntent = new Intent(getActivity(), ProductDetailActivity.class);
                mIntent.putExtra("good_id", value.goodsId);
                getActivity().startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else if (value.action.equals("url")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("weburl", value.titleLink);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else if (value.action.equals("cat")) {
                Intent mIntent = new Intent(getActivity(), ProductListActivity.class);
                mIntent.putExtra("category_id", value.catId);
                getActivity().startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

        }
    }

    /**
     * Appends one sideways-scrolling row of the banners through HotSellAdapter; setHasFixedSize
     * tells the RecyclerView that adapter changes will not change its own size.
     */
    public void addHotGoods(ArrayList<Banner> list) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_hot, null);
        RecyclerView mrecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        mrecyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        HotSellAdapter mAdapter = new HotSellAdapter(getActivity(), list);
        mrecyclerView.setLayoutManager(layoutManager);
        mrecyclerView.setAdapter(mAdapter);
        listView.addHeaderView(layout);

    }

    /**
     * Appends four icon tiles from the fields action1 to action4, img_url1 to img_url4, title1 to
     * title4 and title_link1 to title_link4. Tile n uses the fields ending in n, and a tap's
     * effect comes from its action string through handleAction, not from the view id names.
     */
    public void addNavigation(JSONObject obj) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_navigation, null);
        final ImageView collect = (ImageView) layout.findViewById(R.id.navigation_collect);
        final ImageView news = (ImageView) layout.findViewById(R.id.navigation_new);
        final ImageView category = (ImageView) layout.findViewById(R.id.navigation_cate);
        final ImageView order = (ImageView) layout.findViewById(R.id.navigation_order);
        TextView mTextView1 = (TextView) layout.findViewById(R.id.navigtion_1);
        TextView mTextView2 = (TextView) layout.findViewById(R.id.navigtion_2);
        TextView mTextView3 = (TextView) layout.findViewById(R.id.navigtion_3);
        TextView mTextView4 = (TextView) layout.findViewById(R.id.navigtion_4);

        // optString returns an empty string for a missing key, so an absent image only skips the
        // load and an absent title shows empty text.
        final String action1 = obj.optString("action1");
        final String img_url1 = obj.optString("img_url1");
        String title1 = obj.optString("title1");
        final String title_link1 = obj.optString("title_link1");

        final String action2 = obj.optString("action2");
        final String img_url2 = obj.optString("img_url2");
        String title2 = obj.optString("title2");
        final String title_link2 = obj.optString("title_link2");

        final String action3 = obj.optString("action3");
        final String img_url3 = obj.optString("img_url3");
        String title3 = obj.optString("title3");
        final String title_link3 = obj.optString("title_link3");

        final String action4 = obj.optString("action4");
        final String img_url4 = obj.optString("img_url4");
        String title4 = obj.optString("title4");
        final String title_link4 = obj.optString("title_link4");

        if (img_url1 != null && !img_url1.equals("")) {
            Picasso.with(getActivity()).load(img_url1).resize(150, 150).into(collect);
        }

        if (img_url2 != null && !img_url2.equals("")) {
            Picasso.with(getActivity()).load(img_url2).resize(150, 150).into(news);
        }

        if (img_url3 != null && !img_url3.equals("")) {
            Picasso.with(getActivity()).load(img_url3).resize(150, 150).into(category);
        }

        if (img_url4 != null && !img_url4.equals("")) {
            Picasso.with(getActivity()).load(img_url4).resize(150, 150).into(order);
        }

        mTextView1.setText(title1);
        mTextView2.setText(title2);
        mTextView3.setText(title3);
        mTextView4.setText(title4);
        collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAction(action1, title_link1);

            }
        });
        news.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAction(action2, title_link2);

            }
        });
        category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAction(action3, title_link3);

            }
        });
        order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAction(action4, title_link4);

            }
        });
        listView.addHeaderView(layout);

    }

    /**
     * Appends a search box; the keyboard's search action opens the product list with the typed
     * text under "filter".
     */
    public void addSearch() {

        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_search, null);
        final EditText searchInput = (EditText) mLayout.findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent mIntent = new Intent(getActivity(), ProductListActivity.class);
                    mIntent.putExtra("filter", searchInput.getText().toString());
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    handled = true;
                }
                // Returning false for other editor actions leaves them to the default handling.
                return handled;

            }
        });
        listView.addHeaderView(mLayout);
    }

    /**
     * heightInput is set as a raw pixel height on the spacer's TextView, so 20 gives a 20-pixel
     * gap whatever the screen density.
     */
    public void addBlank(int heightInput) {

        LinearLayout mLayout;
        mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_blank, null);
        TextView mTextView = (TextView) mLayout.findViewById(R.id.texttitle);
        ViewGroup.LayoutParams layout = mTextView.getLayoutParams();
        layout.height = heightInput;
        mTextView.setLayoutParams(layout);
        listView.addHeaderView(mLayout);

    }

    /**
     * Appends a nested ListView that shows the goods through BestSellerAdapter.
     */
    public void addBestSellers(ArrayList<Banner> obj) {
        LinearLayout mLayout;
        mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.best_seller_layout, null);
        ListView mListView = (ListView) mLayout.findViewById(R.id.list);
        BestSellerAdapter mAdapter = new BestSellerAdapter(getActivity(), obj);
        mListView.setAdapter(mAdapter);
        listView.addHeaderView(mLayout);

    }

    /**
     * Adds the home_blank layout unchanged, with no sizing or data.
     */
    public void addDashedLine() {
        LinearLayout mLayout;
        mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_blank, null);
        listView.addHeaderView(mLayout);

    }

    /**
     * Appends the auto-scrolling banner at screen width and half that height, so 1080 pixels wide
     * gives 540 high.
     */
    public void addImageCycle(ArrayList<Banner> obj) {
        LinearLayout mLayout;
        mLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homepage_imagecycle, null);
        cycleView = (ImageCycleView) mLayout.findViewById(R.id.ad_view);
        ViewGroup.LayoutParams cycleLayout = cycleView.getLayoutParams();
        cycleLayout.width = getScreenWidth();
        cycleLayout.height = (int) (cycleLayout.width * 1.0 / 2);
        cycleView.setLayoutParams(cycleLayout);
        // Each banner becomes a cycle item whose type is its action. The link copied depends on
        // that type: titleLink for url, goodsId for good, catId for cat, and nothing for any other
        // type.
        final ArrayList<ImageCycleItem> cycleList = new ArrayList<ImageCycleItem>();
        for (int i = 0; i < obj.size(); i++) {
            ImageCycleItem temp = new ImageCycleItem();
            temp.setImageUrl(obj.get(i).imgUrl);
            temp.setType(obj.get(i).action);
            if (temp.getType().equals("url")) {
                temp.setUrl(obj.get(i).titleLink);
            }else if (temp.getType().equals("good")) {
                temp.setId(obj.get(i).goodsId);
            }else if (temp.getType().equals("cat")) {
                temp.setId(obj.get(i).catId);
            }
            cycleList.add(temp);

        }

        ImageCycleView.ImageCycleViewListener cycleListener = new ImageCycleView.ImageCycleViewListener() {

            // Opens the same pages as openItem, but reads the id or URL stored on the cycle item.
            @Override
            public void onImageClick(ImageCycleItem info, int position, View imageView) {

                if (info.getType().equals("good")) {
                    Intent mIntent = new Intent(getActivity(), ProductDetailActivity.class);
                    mIntent.putExtra("good_id", info.getId());
                    getActivity().startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else if (info.getType().equals("url")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("weburl", info.getUrl());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else if (info.getType().equals("cat")) {
                    Intent mIntent = new Intent(getActivity(), ProductListActivity.class);
                    mIntent.putExtra("category_id", info.getId());
                    getActivity().startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                if (imageURL != null && !imageURL.equals("")) {
                    Picasso.with(getActivity()).load(imageURL).into(imageView);
                }

            }
        };
        // Cycling starts only after the items and listener are set and the view is in the list.
        cycleView.setImageResources(cycleList, cycleListener);
        listView.addHeaderView(mLayout);
        cycleView.startCycle();

    }

    /**
     * Width of the default display in pixels, read fresh on each call.
     */
    public int getScreenWidth() {
        WindowManager manage = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        return manage.getDefaultDisplay().getWidth();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code, including 15 from the address picker, and changes nothing
        // but the prefs fields and uid.
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the login state, e.g. after returning from sign-in
        userPrefs = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();
        uid = userPrefs.getString("uid", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        // Initializes the ImageLoader singleton with its default configuration on every view
        // creation.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        View layout = inflater.inflate(R.layout.index, null);
        backView = (ImageView) layout.findViewById(R.id.top_view_back);
        addressView = (TextView) layout.findViewById(R.id.top_view_address);
        addressLayout = (LinearLayout) layout.findViewById(R.id.address_layout);
        // The address bar and back button stay hidden on this page.
        addressLayout.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        titleView = (TextView) layout.findViewById(R.id.top_view_text);
        String title = getResources().getString(R.string.ecmobile);
        titleView.setText(title);

        userPrefs = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userPrefsEditor = userPrefs.edit();
        uid = userPrefs.getString("uid", "");
        // The retry click listener captures addressPrefs, so each retry reads the city and
        // province stored at that moment; 0 is sent for either id when none is stored.
        final SharedPreferences addressPrefs = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        listView = (MyListView) layout.findViewById(R.id.home_listview);
        locationLayout = (LinearLayout) layout.findViewById(R.id.layout);
        // Only pull-to-refresh is enabled, with this fragment registered under listener index 0.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this, 0);
        listView.setRefreshTime();
        homeDataManager = new HomeDataManager(getActivity());
        homeDataManager.addResponseListener(this);
        // The request goes out before any header exists, and the content is added later by
        // onResponse.
        homeDataManager.loadHomePage(addressPrefs.getInt("city_id", 0), addressPrefs.getInt("province_id", 0));
        addressView.setText(addressPrefs.getString("province_name", ""));
        listView.setAdapter(null);

        // Tapping locationLayout sends the home page request again.
        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                homeDataManager.loadHomePage(addressPrefs.getInt("city_id", 0), addressPrefs.getInt("province_id", 0));

            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
                // The province name currently shown is passed under "city", and the picker is
                // started with request code 15.
                intent.putExtra("city", addressView.getText().toString());
                startActivityForResult(intent, 15);

            }
        });
        // The returned view has no content rows yet; onResponse adds the headers when the page
        // data arrives.
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
