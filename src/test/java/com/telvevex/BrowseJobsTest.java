/*
 * Drives the shop's browsing screens (search, product list, detail, spec sheets, reviews,
 * recommendations, description and favourites) in Robolectric, and checks what they show, what
 * they start and what they write. The helpers start an activity through its full setup, read a
 * view's text, and strip a list's header and footer so that only data rows are counted. Tests
 * change the JSON in server.store before opening a screen, then read the same store back to check
 * carts and favourites. Replies arrive asynchronously, so each test waits with waitFor before
 * asserting. Tests that need a user call signIn before the tapped screen checks for one.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.Utils.DoubleCircleLayout;
import com.telvevex.activity.AskAddressActivity;
import com.telvevex.activity.CheckOutActivity;
import com.telvevex.activity.CircleActivity;
import com.telvevex.activity.CollectionActivity;
import com.telvevex.activity.ProductCommentActivity;
import com.telvevex.activity.ProductDescActivity;
import com.telvevex.activity.ProductDetailActivity;
import com.telvevex.activity.ProductDetailLoadMoreActivity;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.activity.ShoppingCartActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.activity.SpecificationActivity;
import com.telvevex.activity.SpecificationSplitActivity;
import com.telvevex.adapter.GoodsGridAdapter;
import com.telvevex.adapter.GoodsListAdapter;
import com.telvevex.shop.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The browsing jobs through their screens against the stand-in shop server. */
public class BrowseJobsTest extends ShopTestBase {

    /**
     * setup() runs create, start, resume and makes the window visible, so views exist and the
     * first requests have been sent when the activity is returned.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Explicit intent to the given screen, built on the test context; callers add extras with
     * putExtra before starting.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(context(), screen);
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText; otherwise
     * the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on a row or item view, used on views that adapters build with getView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so a later toast with other text keeps the wait going
     * even if the expected one was shown before it.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of a list without its pull header and load-more footer. */
    private static ListAdapter rows(ListView list) {
        // Lists that have header or footer views wrap their data adapter in a
        // HeaderViewListAdapter, whose count includes those views; unwrapping leaves only the data
        // rows, and a list with no headers is returned as is.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int rowCount(ListView list) {
        // A list whose adapter is not set yet has a null adapter, which counts as zero rows, so
        // the wait loops can poll before the first reply.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** Clicks the list's load-more footer, as pulling up does. */
    private static void loadMore(ListView list) {
        // The cast throws ClassCastException when the list has no header or footer, so this only
        // suits lists that have a footer.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Footers come after the data rows, so the last position is the footer: with one header,
        // six rows and one footer the count is 8 and position 7 is clicked.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    private static View footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Builds the footer view so its visibility can be read: the tests expect VISIBLE while
        // another page remains and GONE after the last page.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private ProductDetailActivity detail(String goodsId) {
        // The goods id goes in the "good_id" extra as a string; the detail screens read it to
        // request their data.
        ProductDetailActivity detail = start(ProductDetailActivity.class, intent(ProductDetailActivity.class).putExtra("good_id", goodsId));
        // The brief text stays empty until the detail reply is drawn, so a non-empty brief marks
        // the screen as loaded.
        waitFor(() -> !text(detail, R.id.good_brief).isEmpty());
        return detail;
    }

    private void search(ProductListActivity list, String keywords) {
        // Sets the text and then fires the keyboard's search action, as pressing search on the
        // soft keyboard does.
        EditText box = list.findViewById(R.id.search_input);
        box.setText(keywords);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private JSONArray collections() throws Exception {
        // Returns the store's own array, so removing items from it changes what the server answers
        // next.
        return server.store.getJSONArray("collections");
    }

    // C5 from the category tab's box
    @Test
    public void categorySearchOpensTheListOfMatchingGoods() {
        // A bare FragmentActivity hosts the fragment, so the category tab is tested without its
        // own activity.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its search box can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.telvevex.fragment.CategoryFragment()).commitNow();
        EditText box = host.findViewById(R.id.search_input);
        box.setText("苹果");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search starts the list screen rather than filtering in place; the keyword travels in
        // the "filter" extra.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("苹果", opened.getStringExtra("filter"));

        // Starting the list from the captured intent checks that the fragment and the list agree
        // on the extra's name.
        ProductListActivity list = start(ProductListActivity.class, opened);
        ListView goods = list.findViewById(R.id.goods_listview);
        waitFor(() -> rowCount(goods) == 1);
        assertEquals("红富士苹果 5斤装", text(rows(goods).getView(0, null, goods), R.id.good_cell_name));
    }

    // C5
    @Test
    public void searchBoxNarrowsTheCategoryToTheKeywordAndAnEmptyBoxSearchesTheCategoryAgain() {
        // With only a category id, the list shows that category's two goods before any keyword.
        ProductListActivity list = start(ProductListActivity.class, intent(ProductListActivity.class).putExtra("category_id", "1"));
        ListView goods = list.findViewById(R.id.goods_listview);
        waitFor(() -> rowCount(goods) == 2);

        // The keyword narrows the category's two goods to one, and that row's name and price are
        // checked.
        search(list, "香蕉");
        waitFor(() -> rowCount(goods) == 1);
        View row = rows(goods).getView(0, null, goods);
        assertEquals("进口香蕉 3斤装", text(row, R.id.good_cell_name));
        assertEquals("￥19.80", text(row, R.id.good_cell_price));

        // the checked mistake: an empty box clears the keywords and searches the category alone
        search(list, "");
        waitFor(() -> rowCount(goods) == 2);

        // the search icon searches too
        ((EditText) list.findViewById(R.id.search_input)).setText("香蕉");
        // The search icon reads the text already in the box, so clicking it repeats the keyword
        // search with no editor action.
        list.findViewById(R.id.search_search).performClick();
        waitFor(() -> rowCount(goods) == 1);
    }

    @Test
    public void keysOtherThanBackKeepTheirDefaultHandling() {
        // One list screen and one detail screen, each checked against the same two keys.
        Activity[] screens = {start(ProductListActivity.class, intent(ProductListActivity.class)), detail("1")};
        for (Activity screen : screens) {
            // Volume up is not consumed, so onKeyDown returns false and the system handles it.
            assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // Back is consumed and finishes the screen, which isFinishing confirms.
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(screen.isFinishing());
        }
    }

    // C6
    @Test
    public void productListSortsByPriceSwitchesToGridPagesAndOpensTheGoods() throws Exception {
        // Three cheap goods (7.00, 8.00 and 9.00) in category 311 bring the store to nine goods,
        // so the result fills more than one page of six.
        JSONArray all = server.store.getJSONArray("goods");
        for (int i = 7; i <= 9; i++) {
            all.put(new JSONObject().put("goods_id", "" + i).put("goods_name", "数据线" + i).put("goods_img", "img/goods5.png")
                    .put("shop_price", i + ".00").put("cat_id", "311").put("goods_number", 9).put("goods_sale_num", i));
        }
        // An empty filter lists every goods.
        ProductListActivity list = start(ProductListActivity.class, intent(ProductListActivity.class).putExtra("filter", ""));
        ListView goods = list.findViewById(R.id.goods_listview);
        // by sales first: 400 sold ear phones lead; six a page
        waitFor(() -> rowCount(goods) == 6);
        assertEquals("蓝牙无线耳机", text(rows(goods).getView(0, null, goods), R.id.good_cell_name));
        assertEquals("已售400件", text(rows(goods).getView(0, null, goods), R.id.good_cell_sales));
        assertEquals(View.VISIBLE, footer(goods).getVisibility());

        // The third tab sorts by price from low to high, so the cheapest new goods, at 7.00, comes
        // first.
        list.findViewById(R.id.tabThree).performClick();
        waitFor(() -> text(rows(goods).getView(0, null, goods), R.id.good_cell_name).equals("数据线7"));

        // The same toggle switches between the list adapter and the grid adapter; the grid puts
        // two goods in each row.
        list.findViewById(R.id.search_filter).performClick();
        assertTrue(rows(goods) instanceof GoodsGridAdapter);
        // The first page of six goods fills 6 / 2 = 3 grid rows.
        assertEquals(3, rowCount(goods));

        // The second page adds the last three goods, so nine goods take ceil(9 / 2) = 5 grid rows,
        // and the footer hides because no page remains.
        loadMore(goods);
        waitFor(() -> rowCount(goods) == 5);
        assertEquals(View.GONE, footer(goods).getVisibility());
        // the last row holds one goods: the most expensive
        View lastRow = rows(goods).getView(4, null, goods);
        // With an odd count the last row's right cell is INVISIBLE, not GONE, so the left cell
        // keeps its width.
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.good_grid_right).getVisibility());
        // Sorted by price from low to high, the ninth and last goods is goods 5, the dearest, and
        // tapping it opens its detail.
        lastRow.findViewById(R.id.good_grid_left).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("good_id"));

        // Back in list mode every loaded goods is one row, so nine rows show both pages kept.
        list.findViewById(R.id.search_filter).performClick();
        assertTrue(rows(goods) instanceof GoodsListAdapter);
        assertEquals(9, rowCount(goods));
    }

    // C6: nothing found, and the guest's cart icon
    @Test
    public void anEmptyResultShowsTheEmptyPageAndAGuestsCartIconOpensSignIn() {
        // A filter that matches no goods brings up the empty page in place of rows.
        ProductListActivity list = start(ProductListActivity.class, intent(ProductListActivity.class).putExtra("filter", "不存在的商品"));
        waitFor(() -> list.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
        assertEquals(0, rowCount(list.findViewById(R.id.goods_listview)));

        // The cart icon checks sign-in on each tap, so the same screen goes to sign-in before
        // signIn and to the cart after it.
        list.findViewById(R.id.good_list_shopping_cart).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // once signed in, the icon opens the cart
        signIn();
        list.findViewById(R.id.good_list_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // C7
    @Test
    public void productDetailShowsPriceStockTiersAndActivity() throws Exception {
        // Goods 1 has a promotion, two wholesale tiers, reviews, and a default shipping area shown
        // for a guest.
        ProductDetailActivity apples = detail("1");
        assertEquals("红富士苹果 5斤装", text(apples, R.id.good_brief));
        assertEquals("￥39.90", text(apples, R.id.promote_price));
        assertEquals("[市场价：￥49.9]", text(apples, R.id.market_price));
        assertEquals("库存:100件", text(apples, R.id.good_property));
        assertEquals("运送至 ： 北京市 北京市 东城区", text(apples, R.id.detail_area));
        assertEquals(2, ((ListView) apples.findViewById(R.id.whosale_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, apples.findViewById(R.id.goods_comment).getVisibility());
        // a guest is asked no fee
        assertEquals("", text(apples, R.id.detail_fee));
        // pulling past the end shows the description
        assertEquals(View.GONE, apples.findViewById(R.id.webview_detail).getVisibility());
        // The footer of the detail list stands in for pulling up; clicking it shows the
        // description web view.
        loadMore(apples.findViewById(R.id.good_detail_list));
        assertEquals(View.VISIBLE, apples.findViewById(R.id.webview_detail).getVisibility());

        // a group buy: its price and capped stock, a countdown, and no cart
        ProductDetailActivity bananas = detail("2");
        assertEquals("￥15.80", text(bananas, R.id.promote_price));
        assertEquals("库存:5件", text(bananas, R.id.good_property));
        assertEquals("团购", text(bananas, R.id.act_type));
        assertTrue(text(bananas, R.id.act_time).startsWith("剩余"));
        assertEquals(View.GONE, bananas.findViewById(R.id.add_to_cart).getVisibility());
        assertEquals(View.GONE, bananas.findViewById(R.id.goods_comment).getVisibility());

        // goods whose price needs sign-in: a guest sees the prompt, and tapping it opens sign-in
        ProductDetailActivity earphones = detail("5");
        assertEquals("请登录后查看商品价格", text(earphones, R.id.promote_price));
        earphones.findViewById(R.id.promote_price).performClick();
        // A guest's price tap starts sign-in for a result with request code 41, the code the other
        // detail taps also use.
        assertEquals(41, shadowOf(earphones).getNextStartedActivityForResult().requestCode);

        // goods whose reply has no specs object at all
        server.store.getJSONObject("goods_info").getJSONObject("1").remove("specs");
        assertEquals("￥39.90", text(detail("1"), R.id.promote_price));
    }

    @Test
    public void anActivityEndTimeThatDoesNotParseStillShowsTheGoodsAndTheTimerStopsWithTheScreen() throws Exception {
        // An empty end time does not parse, yet the screen must still draw the goods and run its
        // timer.
        server.store.getJSONObject("goods_info").getJSONObject("2").getJSONObject("act").put("end_time", "");
        // Both detail screens share this behaviour, so each runs the same check.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ProductDetailActivity.class, ProductDetailLoadMoreActivity.class)) {
            // Counts the timer threads before opening, so the check holds whatever other tests
            // left running.
            long before = timerThreads();
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent(screen).putExtra("good_id", "2")).setup();
            waitFor(() -> text(opened.get(), R.id.good_brief).equals("进口香蕉 3斤装"));
            // the goods are drawn past the activity part
            assertTrue(text(opened.get(), R.id.good_property).endsWith("5件"));
            // Opening the group-buy goods starts exactly one timer thread.
            assertEquals(before + 1, timerThreads());
            // Driving the lifecycle down to destroy must end that thread; the wait expects the
            // count back at its value before opening.
            opened.pause().stop().destroy();
            waitFor(() -> timerThreads() == before);
        }
    }

    // C8
    @Test
    public void deliveryFeeFollowsTheChosenArea() throws Exception {
        signIn();
        // the signed-in user's default address is where the fee is asked for
        JSONArray addresses = server.store.getJSONArray("addresses");
        // The second address is made the default, so the fee is asked for Guangzhou and not the
        // first address's area.
        addresses.getJSONObject(0).put("is_default", 0);
        addresses.getJSONObject(1).put("is_default", 1);
        ProductDetailActivity detail = detail("1");
        assertEquals("运送至 ： 广东省 广州市 越秀区", text(detail, R.id.detail_area));
        // The fee comes from a separate request after the detail loads, so the test waits for it.
        waitFor(() -> text(detail, R.id.detail_fee).equals("运费为 ： 10"));

        detail.findViewById(R.id.address).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(AskAddressActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The tag extra tells the address picker which screen to return to.
        assertEquals("ProductDetail", picker.intent.getStringExtra("tag"));
        // The picker's reply carries the area name and three area codes, province, city and
        // district, with result code 114; the screen shows the name at once and asks the fee
        // again.
        shadowOf(detail).receiveResult(picker.intent, 114, new Intent().putExtra("addressName", "北京市 北京市 西城区")
                .putExtra("area1", 110000).putExtra("area2", 110100).putExtra("area3", 110102));
        assertEquals("运送至 ： 北京市 北京市 西城区", text(detail, R.id.detail_area));
        waitFor(() -> text(detail, R.id.detail_fee).equals("免运费"));

        // A Shenzhen district that the shop does not deliver to yields the no-delivery fee text.
        shadowOf(detail).receiveResult(picker.intent, 114, new Intent().putExtra("addressName", "广东省 深圳市 南山区")
                .putExtra("area1", 440000).putExtra("area2", 440300).putExtra("area3", 440305));
        waitFor(() -> text(detail, R.id.detail_fee).equals("不支持当前区域配送"));
        // the checked mistake: no spec sheet opens for an area the shop does not deliver to
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.add_to_cart).performClick();
        assertEquals("不支持当前区域配送", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aGuestsAreaAddToCartAndFavouriteTapsOpenSignIn() {
        ProductDetailActivity detail = detail("1");
        // Each guest tap goes to sign-in with request code 41 and the same sign-in toast.
        for (int id : new int[] {R.id.address, R.id.add_to_cart, R.id.collection_button}) {
            detail.findViewById(id).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(SigninActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(41, next.requestCode);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
    }

    // C9
    @Test
    public void choosingSpecsPicksTheProductAndAddsItToTheCart() throws Exception {
        signIn();
        ProductDetailActivity detail = detail("3");
        // The add tap depends on the delivery check, so the fee must have arrived before the tap.
        waitFor(() -> text(detail, R.id.detail_fee).equals("免运费"));
        detail.findViewById(R.id.add_to_cart).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpecificationSplitActivity.class.getName(), opened.getComponent().getClassName());
        // The add-to-cart path marks the sheet with buy_now "no"; the buy-now path passes
        // "buy_now".
        assertEquals("no", opened.getStringExtra("buy_now"));

        SpecificationSplitActivity spec = start(SpecificationSplitActivity.class, opened);
        GridView colours = spec.findViewById(R.id.gv_color);
        GridView sizes = spec.findViewById(R.id.gv_size);
        assertEquals("颜色", text(spec, R.id.color_text));
        assertEquals(2, colours.getAdapter().getCount());
        // No product is picked yet, so the confirm button starts disabled.
        assertFalse(spec.findViewById(R.id.shop_car_item_ok).isEnabled());

        // white L is sold out
        colours.getAdapter().getView(0, null, colours).findViewById(R.id.layout).performClick();
        sizes.getAdapter().getView(1, null, sizes).findViewById(R.id.layout).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertFalse(spec.findViewById(R.id.shop_car_item_ok).isEnabled());

        // black L: 3 left at 62.00
        colours.getAdapter().getView(1, null, colours).findViewById(R.id.layout).performClick();
        assertEquals("规格:黑色L", text(spec, R.id.tv_sku));
        assertEquals("价格：62.00元", text(spec, R.id.tv_sku_stock));
        assertEquals("库存：3", text(spec, R.id.tvSpec));
        assertTrue(spec.findViewById(R.id.shop_car_item_ok).isEnabled());
        // One step up takes the quantity from 1 to 2 before confirming.
        spec.findViewById(R.id.shop_car_item_sum_spec).performClick();
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        // Confirming closes the sheet, then the add request's toast appears.
        assertTrue(spec.isFinishing());
        waitForToast("加入购物车成功");
        JSONArray cart = server.store.getJSONObject("carts").getJSONArray("1");
        // The cart line is found by its product id, so the check covers the product chosen and not
        // just the goods.
        JSONObject line = ShopServer.find(cart, "prd_id", "34");
        assertEquals(2, line.getInt("goods_number"));
    }

    // C9: the quantity limits the sheet checks
    @Test
    public void aQuantityUnderTheMinimumOrOverTheStockIsResetWithItsToast() {
        signIn();
        ProductDetailActivity detail = detail("1");
        waitFor(() -> text(detail, R.id.detail_fee).equals("免运费"));
        detail.findViewById(R.id.add_to_cart).performClick();
        SpecificationSplitActivity spec = start(SpecificationSplitActivity.class, shadowOf(detail).getNextStartedActivity());
        EditText number = spec.findViewById(R.id.shop_car_item_editNum_spec);
        // Goods 1 has a minimum of two, so the sheet opens at 2 and not at 1.
        assertEquals("2", number.getText().toString());

        // Confirming below the minimum shows the limit toast and puts the quantity back at 2.
        number.setText("1");
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        assertEquals("限制最低购买数量为：2", ShadowToast.getTextOfLatestToast());
        assertEquals("2", number.getText().toString());
        // Stepping down at the minimum gives the same toast and does not go below it.
        spec.findViewById(R.id.shop_car_item_min_spec).performClick();
        assertEquals("限制最低购买数量为：2", ShadowToast.getTextOfLatestToast());

        // 101 is above the stock of 100, so confirming resets the quantity to 100 and keeps the
        // sheet open.
        number.setText("101");
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("100", number.getText().toString());
        assertFalse(spec.isFinishing());
    }

    // C9 on the spec-list sheet that the other detail screens open
    @Test
    public void specListSheetTakesTheTappedProductsStockAndAddsIt() throws Exception {
        signIn();
        // The spec-list sheet receives the products as a JSON string in "spec_list", built here
        // from goods 4's stored product list.
        String products = server.store.getJSONObject("goods_info").getJSONObject("4").getJSONObject("specs")
                .getJSONObject("prd_list").toString();
        com.telvevex.activity.SpecificationActivity spec = start(com.telvevex.activity.SpecificationActivity.class,
                intent(com.telvevex.activity.SpecificationActivity.class).putExtra("num", 30).putExtra("buy_now", "no")
                        .putExtra("limit_num", "0").putExtra("spec_list", products).putExtra("dist", "110101").putExtra("id", "4"));
        ListView list = spec.findViewById(R.id.specification_list);
        assertEquals(2, list.getAdapter().getCount());
        View grey = list.getAdapter().getView(1, null, list);
        // Each product's label is its spec value with its price on a second line.
        assertEquals("灰色\n( 139.00 元)", text(grey, R.id.spec_value_text_one));
        grey.findViewById(R.id.spec_value_text_one).performClick();
        // the grey one has 18: the quantity may pass the first product's 12
        EditText number = spec.findViewById(R.id.shop_car_item_editNum_spec);
        // Twelve steps from 1 reach 13, above the first product's stock of 12; it only passes
        // because the grey product's stock of 18 now applies.
        for (int i = 0; i < 12; i++) {
            spec.findViewById(R.id.shop_car_item_sum_spec).performClick();
        }
        assertEquals("13", number.getText().toString());
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        waitForToast("加入购物车成功");
        JSONObject line = ShopServer.find(server.store.getJSONObject("carts").getJSONArray("1"), "prd_id", "42");
        assertEquals(13, line.getInt("goods_number"));
    }

    @Test
    public void specListSheetStepsAndOrdersTheNumberShownAndNeverLessThanOne() throws Exception {
        signIn();
        // With no spec_list extra the sheet has no products to choose, and the quantity is all
        // that is tested.
        SpecificationActivity spec = start(SpecificationActivity.class, intent(SpecificationActivity.class).putExtra("num", 5)
                .putExtra("buy_now", "no").putExtra("limit_num", "0").putExtra("dist", "110101").putExtra("id", "5"));
        EditText number = spec.findViewById(R.id.shop_car_item_editNum_spec);
        assertEquals("1", number.getText().toString());
        // At 1 the minus button stays at 1 and shows the limit toast even with limit_num "0".
        spec.findViewById(R.id.shop_car_item_min_spec).performClick();
        assertEquals("1", number.getText().toString());
        assertEquals("限制最低购买数量为：1", ShadowToast.getTextOfLatestToast());

        // Stepping starts from the typed 3, giving 4, so steps follow the number shown and not a
        // stored count.
        number.setText("3");
        spec.findViewById(R.id.shop_car_item_sum_spec).performClick();
        assertEquals("4", number.getText().toString());
        // Confirming sends the typed 2, not the 4 reached by stepping, so the cart line holds 2.
        number.setText("2");
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        waitForToast("加入购物车成功");
        assertEquals(2, ShopServer.find(server.store.getJSONObject("carts").getJSONArray("1"), "goods_id", "5").getInt("goods_number"));
    }

    // C10
    @Test
    public void buyNowOpensCheckoutWithTheChosenQuantity() {
        signIn();
        ProductDetailActivity detail = detail("1");
        waitFor(() -> text(detail, R.id.detail_fee).equals("免运费"));
        detail.findViewById(R.id.buy_now).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals("buy_now", opened.getStringExtra("buy_now"));
        // Goods 1 has no activity, so has_act is 0; -1 would mean the extra was missing.
        assertEquals(0, opened.getIntExtra("has_act", -1));

        SpecificationSplitActivity spec = start(SpecificationSplitActivity.class, opened);
        // The sheet opens at goods 1's minimum of 2, and one step makes the 3 passed to checkout.
        spec.findViewById(R.id.shop_car_item_sum_spec).performClick();
        spec.findViewById(R.id.shop_car_item_ok).performClick();
        Intent checkout = shadowOf(spec).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1", checkout.getStringExtra("goods_id"));
        assertEquals("3", checkout.getStringExtra("goods_number"));
        // The checkout price is the promotion price 39.90, not the market price.
        assertEquals("39.90", checkout.getStringExtra("price"));
        assertEquals("红富士苹果 5斤装", checkout.getStringExtra("goods_name"));

        // a group buy is checked out at its activity price
        ProductDetailActivity bananas = detail("2");
        // Waiting for any fee text means the delivery check has answered before the tap.
        waitFor(() -> !text(bananas, R.id.detail_fee).isEmpty());
        bananas.findViewById(R.id.buy_now).performClick();
        SpecificationSplitActivity bananaSpec = start(SpecificationSplitActivity.class, shadowOf(bananas).getNextStartedActivity());
        bananaSpec.findViewById(R.id.shop_car_item_ok).performClick();
        CheckOutActivity bananaCheckout = start(CheckOutActivity.class, shadowOf(bananaSpec).getNextStartedActivity());
        // One banana at the group-buy price gives a goods total of 15.80 on the checkout screen.
        waitFor(() -> text(bananaCheckout, R.id.checkout_total).equals("商品金额：￥15.80"));

        // sold out goods open no sheet
        ProductDetailActivity soldOut = detail("6");
        // Goods 6 is sold out, so buy now only toasts and starts nothing.
        soldOut.findViewById(R.id.buy_now).performClick();
        assertEquals("该商品已经卖完喽", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(soldOut).getNextStartedActivity());
    }

    // C11
    @Test
    public void reviewsListTenAPageAndGoodsWithoutReviewsShowTheEmptyPage() {
        ProductDetailActivity detail = detail("1");
        detail.findViewById(R.id.goods_comment).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductCommentActivity.class.getName(), opened.getComponent().getClassName());
        // The review screen takes the goods id as an int extra, while the detail screens take it
        // as a string.
        assertEquals(1, opened.getIntExtra("id", 0));

        ProductCommentActivity reviews = start(ProductCommentActivity.class, opened);
        ListView list = reviews.findViewById(R.id.comment_list);
        // The first page holds ten reviews.
        waitFor(() -> rowCount(list) == 10);
        View first = rows(list).getView(0, null, list);
        assertEquals("小红", text(first, R.id.comment_user));
        assertEquals("★★★★★", text(first, R.id.comment_star));
        assertEquals("苹果很新鲜，甜", text(first, R.id.comment_content));
        assertEquals("新鲜", text(first, R.id.comment_tags));
        // an anonymous review hides its writer
        assertEquals("匿名用户", text(rows(list).getView(3, null, list), R.id.comment_user));

        // Unlike the goods list, loading more replaces the rows: the two remaining reviews are
        // shown alone and the footer hides.
        loadMore(list);
        waitFor(() -> rowCount(list) == 2);
        assertEquals("阿华", text(rows(list).getView(0, null, list), R.id.comment_user));
        assertEquals(View.GONE, footer(list).getVisibility());

        // Goods 5 has no reviews, so the empty page shows and the list hides.
        ProductCommentActivity none = start(ProductCommentActivity.class, intent(ProductCommentActivity.class).putExtra("id", 5));
        waitFor(() -> none.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.comment_list).getVisibility());
    }

    // C12
    @Test
    public void recommendationWheelShowsTheGoodsAndOpensTheOneTapped() throws Exception {
        ProductDetailActivity detail = detail("1");
        detail.findViewById(R.id.goods_more).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), opened.getComponent().getClassName());

        CircleActivity wheel = start(CircleActivity.class, opened);
        DoubleCircleLayout circle = wheel.findViewById(R.id.fragment_circle);
        // The wheel adds one child view for each recommended goods, five here, once the reply
        // arrives.
        waitFor(() -> circle.getChildCount() == 5);
        // The centre text joins the focused goods' name and price with no separator.
        assertEquals("进口香蕉 3斤装19.80", text(wheel, R.id.recommend_text));
        // The third child is goods 4, and tapping it opens its detail.
        circle.getChildAt(2).performClick();
        Intent next = shadowOf(wheel).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("good_id"));

        // goods without recommendations hide the entry
        ProductDetailActivity none = detail("6");
        // Goods 6 has no recommendations, so the entry hides once the empty reply arrives.
        waitFor(() -> none.findViewById(R.id.goods_more).getVisibility() == View.GONE);

        // a detail whose reply lacks the goods id still opens the wheel and reviews of the goods shown
        server.store.getJSONObject("goods_info").getJSONObject("1").put("goods_id", "");
        ProductDetailActivity noId = detail("1");
        for (int id : new int[] {R.id.goods_more, R.id.goods_comment}) {
            noId.findViewById(id).performClick();
            // Each tap's intent is checked in turn, since each starts one activity and
            // getNextStartedActivity takes it from the queue.
            assertEquals(1, shadowOf(noId).getNextStartedActivity().getIntExtra("id", 0));
        }
    }

    @Test
    public void theAddressRowFollowsASignInMadeFromTheDetail() throws Exception {
        // The load-more detail screen shares the sign-in and address behaviour of the plain detail
        // screen.
        ProductDetailLoadMoreActivity detail = start(ProductDetailLoadMoreActivity.class, intent(ProductDetailLoadMoreActivity.class).putExtra("good_id", "1"));
        waitFor(() -> !text(detail, R.id.good_brief).isEmpty());
        detail.findViewById(R.id.address).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signin = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(41, signin.requestCode);
        // signIn runs before the result is delivered, so the screen sees a user when it handles
        // the sign-in result.
        signIn();
        shadowOf(detail).receiveResult(signin.intent, Activity.RESULT_OK, null);
        // After sign-in the screen asks the fee for the user's address, so the address tap now
        // opens the picker.
        waitFor(() -> text(detail, R.id.detail_fee).equals("免运费"));
        detail.findViewById(R.id.address).performClick();
        assertEquals(AskAddressActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // buy now on goods without pictures opens the spec sheet with no picture
        server.store.getJSONObject("goods_info").getJSONObject("1").put("imgs", new JSONArray());
        ProductDetailLoadMoreActivity bare = start(ProductDetailLoadMoreActivity.class, intent(ProductDetailLoadMoreActivity.class).putExtra("good_id", "1"));
        waitFor(() -> !text(bare, R.id.good_brief).isEmpty());
        bare.findViewById(R.id.buy_now).performClick();
        assertNull(shadowOf(bare).getNextStartedActivity().getStringExtra("imgUrl"));
    }

    // C13
    @Test
    public void descriptionPageShowsTheHtml() {
        ProductDescActivity desc = start(ProductDescActivity.class, intent(ProductDescActivity.class).putExtra("goods_desc", "<p>x</p>"));
        assertEquals("商品描述", text(desc, R.id.top_view_text));
        // The description is loaded with loadDataWithBaseURL, and the shadow keeps the last data
        // passed.
        assertEquals("<p>x</p>", shadowOf((android.webkit.WebView) desc.findViewById(R.id.help_web)).getLastLoadDataWithBaseURL().data);
    }

    // C14
    @Test
    public void favouriteButtonAddsAndRemovesTheGoods() throws Exception {
        signIn();
        ProductDetailActivity detail = detail("1");
        detail.findViewById(R.id.collection_button).performClick();
        waitForToast("收藏成功");
        // The new favourite is stored under user id "1", the same key the cart checks read.
        JSONObject record = ShopServer.find(collections(), "goods_id", "1");
        assertEquals("1", record.getString("user_id"));

        // A second tap on the same button removes the favourite, so the button toggles.
        detail.findViewById(R.id.collection_button).performClick();
        // collections() declares Exception, so the check wraps it in a RuntimeException inside the
        // lambda.
        waitFor(() -> {
            try {
                return ShopServer.find(collections(), "goods_id", "1") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // a favourite made before shows as such, and a tap removes it
        ProductDetailActivity earphones = detail("5");
        android.widget.ImageView button = earphones.findViewById(R.id.collection_button);
        // The icon's source drawable shows the state: the pushed icon for a favourite, the
        // disabled icon after removal.
        assertEquals(R.drawable.item_info_pushed_collect_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.item_info_collection_disabled_btn);
        // find returns only the first match, so count checks that no duplicate record for goods 5
        // is left.
        assertEquals(0, count(collections(), "goods_id", "5"));
    }

    /**
     * Counts the items whose key equals the value; optString gives "" for a missing key, so such
     * items match only an empty value.
     */
    private static int count(JSONArray list, String key, String value) throws Exception {
        int n = 0;
        for (int i = 0; i < list.length(); i++) {
            n += list.getJSONObject(i).optString(key).equals(value) ? 1 : 0;
        }
        return n;
    }

    // C15
    @Test
    public void favouritesListTwoARowAndRemovesInEditMode() throws Exception {
        signIn();
        CollectionActivity favourites = start(CollectionActivity.class, intent(CollectionActivity.class));
        ListView list = favourites.findViewById(R.id.collect_list);
        // Three favourites, two to a row, fill two rows.
        waitFor(() -> rowCount(list) == 2);
        View lastRow = rows(list).getView(1, null, list);
        assertEquals("女士针织开衫", text(lastRow, R.id.collect_item_text1));
        assertEquals("￥129.00", text(lastRow, R.id.collect_item_price1));
        // The second row holds one favourite, so its right cell is INVISIBLE.
        assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.collect_item_layout2).getVisibility());
        rows(list).getView(0, null, list).findViewById(R.id.collect_item_layout1).performClick();
        assertEquals("6", shadowOf(favourites).getNextStartedActivity().getStringExtra("good_id"));

        // Edit mode renames the button and shows a remove control on each favourite.
        favourites.findViewById(R.id.collect_edit).performClick();
        assertEquals("完成", text(favourites, R.id.collect_edit));
        lastRow = rows(list).getView(1, null, list);
        assertEquals(View.VISIBLE, lastRow.findViewById(R.id.collect_item_remove1).getVisibility());
        lastRow.findViewById(R.id.collect_item_remove1).performClick();
        // Removing goods 4 leaves two favourites, which fit in one row.
        waitFor(() -> rowCount(list) == 1);
        assertNull(ShopServer.find(collections(), "goods_id", "4"));
        View row = rows(list).getView(0, null, list);
        assertEquals("智能运动手环", text(row, R.id.collect_item_text1));
        assertEquals("￥149.00", text(row, R.id.collect_item_price1));
        assertEquals("蓝牙无线耳机", text(row, R.id.collect_item_text2));
    }

    @Test
    public void anEmptyFavouritesListSaysSoAndDisablesEdit() throws Exception {
        signIn();
        JSONArray all = collections();
        // JSONArray.remove shifts later items down, so removing index 0 until empty clears the
        // store's array in place.
        while (all.length() > 0) {
            all.remove(0);
        }
        CollectionActivity favourites = start(CollectionActivity.class, intent(CollectionActivity.class));
        waitFor(() -> favourites.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏商品", ShadowToast.getTextOfLatestToast());
        // With nothing to edit, the edit button is disabled.
        assertFalse(favourites.findViewById(R.id.collect_edit).isEnabled());
    }

    @Test
    public void unknownGoodsShowNoDetailAndIgnoreBuyNow() {
        // Goods 99 is not in the store, so the server refuses the detail.
        ProductDetailActivity unknown = start(ProductDetailActivity.class, intent(ProductDetailActivity.class).putExtra("good_id", "99"));
        // the refusal gives no detail; the empty recommendations hide their entry
        waitFor(() -> unknown.findViewById(R.id.goods_more).getVisibility() == View.GONE);
        assertEquals("", text(unknown, R.id.good_brief));
        // nothing reacts before the detail has loaded
        unknown.findViewById(R.id.buy_now).performClick();
        // The buy-now tap starts nothing because no detail was loaded.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
