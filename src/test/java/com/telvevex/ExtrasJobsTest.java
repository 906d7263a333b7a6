/*
 * Drives the account-extras screens end to end under Robolectric against the test server, whose
 * JSON state in server.store is edited before a screen starts to shape its replies and read back
 * afterwards to check what a request changed. Most tests sign in, start a screen through setup(),
 * wait for the asynchronous reply to reach the views, then assert on the bound text. The view
 * helpers read rows through each list's adapter and subtract header and footer views, so a row
 * index counts data rows only. Push tests send a broadcast to the app's own receiver and inspect
 * the activity the application starts next.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.external.maxwin.view.XListView;
import com.telvevex.activity.AskAddressActivity;
import com.telvevex.activity.BalanceActivity;
import com.telvevex.activity.CouponActivity;
import com.telvevex.activity.GrowthActivity;
import com.telvevex.activity.MainActivity;
import com.telvevex.activity.MessageActivity;
import com.telvevex.activity.ScoreProDetailActivity;
import com.telvevex.activity.ScoreProListActivity;
import com.telvevex.activity.ShoppingCartActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.activity.SpecificationActivity;
import com.telvevex.adapter.WxQrcodeAdapter;
import com.telvevex.shop.ShopServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.f;
import com.umeng.socialize.controller.g;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The account extras (coupons, growth, points mall, messages, balance), share and push, through their screens. */
public class ExtrasJobsTest extends ShopTestBase {

    /**
     * Runs the full create, start, resume and visible sequence through setup() before returning,
     * so views are laid out and the first request of the screen has been sent; a null intent
     * leaves Robolectric to build a default one.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException instead of returning text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text only; no key event or editor action follows, so the value is seen only by code
     * that reads the field later, such as a submit click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Tests call put() on the result and expect the server's next reply to reflect it, so the
     * record is treated as the one the server itself reads.
     */
    private JSONObject user(String id) throws Exception {
        return ShopServer.find(server.store.getJSONArray("users"), "id", id);
    }

    /**
     * Only the latest toast is compared, so two waits in a row with the same text would let the
     * second pass at once on the first toast.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of a view in row i of a list, as the list's adapter binds it. */
    private static String row(ListView list, int i, int id) {
        // A null convertView makes the adapter bind a fresh row on every call, so the text
        // reflects the adapter's current data rather than a recycled view. With h header views,
        // data row i sits at adapter position h + i.
        ListAdapter adapter = list.getAdapter();
        int first = list.getHeaderViewsCount();
        return ((TextView) adapter.getView(first + i, null, list).findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // A null adapter counts as zero rows, so a wait can poll a list before its first reply
        // binds it. For example, an adapter count of 12 with one header and one footer gives 10
        // data rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the "load more" footer of a pull-to-refresh list, if it shows. */
    private static boolean loadMore(XListView list) {
        // Takes the last adapter position as the footer, so the list must have its load-more
        // footer there; false means that footer is hidden, which the tests read as load-more
        // switched off after the last page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        if (footer.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The click goes to the freshly drawn footer view, whose listener requests the next page.
        footer.performClick();
        return true;
    }

    @Test
    public void theProfileTabOpensTheExtrasScreens() {
        // Signs in first so the profile tab shows the signed-in entries; the "tab" extra "4" opens
        // that tab directly.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("tab", "4")).setup().get();
        // Runs any work the main screen posted while setting up, so the profile views are bound
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The two arrays are parallel: the entry view at index i must open the screen at index i,
        // so both must change together.
        int[] entries = {R.id.coupon, R.id.growth, R.id.profile_head_score_shop, R.id.message, R.id.profile_head_balance};
        Class<?>[] screens = {CouponActivity.class, GrowthActivity.class, ScoreProListActivity.class, MessageActivity.class, BalanceActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration checks only
            // the screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- F1 coupons and WeChat card codes

    @Test
    public void couponsAreSplitIntoTheirTabsWithCounts() {
        signIn();
        CouponActivity screen = start(CouponActivity.class, null);
        // The tab labels carry their counts only after the coupon reply arrives, so the wait on
        // the first label gates all the asserts below.
        waitFor(() -> text(screen, R.id.bouns_can).equals("未使用(2)"));
        assertEquals("已使用(1)", text(screen, R.id.bouns_used));
        assertEquals("已过期(1)", text(screen, R.id.bouns_time));
        assertEquals("微信卡券(2)", text(screen, R.id.bouns_wx));
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, rows(list));
        assertEquals("￥ 10", row(list, 0, R.id.bouns_amount));
        assertEquals("[满减券]", row(list, 0, R.id.bouns_type));
        // An empty shop cell on the second row shows a coupon with no shop text is bound as an
        // empty string.
        assertEquals("", row(list, 1, R.id.bouns_shop));

        // Switching tabs needs no wait: the list changes at once, so every tab's coupons came in
        // the first reply.
        screen.findViewById(R.id.bouns_used).performClick();
        assertEquals(1, rows(list));
        assertEquals("￥ 30", row(list, 0, R.id.bouns_amount));
        screen.findViewById(R.id.bouns_time).performClick();
        assertEquals("￥ 20", row(list, 0, R.id.bouns_amount));
        // The time cell joins the start and end dates with a hyphen.
        assertEquals("2026-09-25-2026-10-07", row(list, 0, R.id.bouns_time));

        screen.findViewById(R.id.bouns_wx).performClick();
        // The card tab swaps in a different adapter class rather than refilling the coupon one.
        assertTrue(list.getAdapter() instanceof WxQrcodeAdapter);
        assertEquals("10元微信代金券", row(list, 0, R.id.wx_totle));
    }

    @Test
    public void anEmptyCouponTabShowsTheEmptyPage() throws Exception {
        signIn();
        // Emptying the cards array before the screen starts makes its first reply carry zero
        // cards.
        server.store.put("wx_cards", new JSONArray());
        CouponActivity screen = start(CouponActivity.class, null);
        waitFor(() -> text(screen, R.id.bouns_wx).equals("微信卡券(0)"));
        screen.findViewById(R.id.bouns_wx).performClick();
        // An empty tab hides the list and shows the empty page in its place; switching back to a
        // tab with coupons restores the list.
        assertTrue(shown(screen, R.id.null_pager));
        assertFalse(shown(screen, R.id.list));
        screen.findViewById(R.id.bouns_can).performClick();
        assertTrue(shown(screen, R.id.list));
    }

    @Test
    public void signedOutTheCouponsAreRefusedAndEveryTabIsEmpty() {
        // Without signIn the server refuses the request, and the screen still renders every count
        // as zero with the empty page.
        CouponActivity screen = start(CouponActivity.class, null);
        waitFor(() -> text(screen, R.id.bouns_can).equals("未使用(0)"));
        assertTrue(shown(screen, R.id.null_pager));
    }

    @Test
    public void aCouponWithoutATagOrTextStillShows() throws Exception {
        signIn();
        // For these two values a description in square brackets lands in the type cell with an
        // empty text cell, and plain text lands in the text cell with an empty type cell.
        ShopServer.find(server.store.getJSONArray("coupons"), "id", "1").put("act_desc", "[满减券]");
        ShopServer.find(server.store.getJSONArray("coupons"), "id", "2").put("act_desc", "全场通用");
        CouponActivity screen = start(CouponActivity.class, null);
        waitFor(() -> text(screen, R.id.bouns_can).equals("未使用(2)"));
        ListView list = screen.findViewById(R.id.list);
        assertEquals("[满减券]", row(list, 0, R.id.bouns_type));
        assertEquals("", row(list, 0, R.id.bouns_text));
        assertEquals("", row(list, 1, R.id.bouns_type));
        assertEquals("全场通用", row(list, 1, R.id.bouns_text));
    }

    // ---- F2 growth value

    @Test
    public void growthShowsValueGradeAndPagesTheHistory() {
        signIn();
        GrowthActivity screen = start(GrowthActivity.class, null);
        // The value label fills only after the growth reply, so it is the signal that the first
        // page arrived.
        waitFor(() -> text(screen, R.id.growth_num).equals("260"));
        assertEquals("铜牌会员", text(screen, R.id.growth_grade));
        XListView list = screen.findViewById(R.id.growth_list);
        // The first page carries 10 history rows; the second page adds 2, giving 12.
        assertEquals(10, rows(list));
        assertEquals("评价商品", row(list, 0, R.id.growth_detail));
        assertEquals("+10", row(list, 0, R.id.growth_income));

        // Keeps the adapter instance so the same-instance check below can prove the next page is
        // appended rather than a new adapter being set.
        ListAdapter shown = list.getAdapter();
        assertTrue(loadMore(list));
        waitFor(() -> rows(list) == 12);
        assertSame("the next page joins the list shown, which keeps its place", shown, list.getAdapter());
        assertEquals("注册赠送", row(list, 11, R.id.growth_detail));
        // After the last page the footer is hidden, so loadMore returns false without clicking.
        assertFalse("the last page switches load-more off", loadMore(list));
    }

    // ---- F6 messages

    @Test
    public void messagesArePagedAndATapReadsALongPressDeletes() throws Exception {
        signIn();
        MessageActivity screen = start(MessageActivity.class, null);
        XListView list = screen.findViewById(R.id.message_list);
        // Waits on the row count because the message list has no other label that fills with the
        // reply.
        waitFor(() -> rows(list) == 10);
        assertEquals("您的成长值已升级为铜牌会员", row(list, 0, R.id.message_desc));
        // Reads raw adapter position 1 and checks its unread marker shows.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.message_unread).getVisibility() == View.VISIBLE);
        assertTrue(loadMore(list));
        waitFor(() -> rows(list) == 12);
        assertFalse(loadMore(list));

        // a tap marks the message read; one with a link opens it in the web view
        list.performItemClick(list.getChildAt(0), 2, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example/score.html", web.getStringExtra("weburl"));
        JSONObject read = ShopServer.find(server.store.getJSONArray("messages"), "id", "11");
        // Waiting for both conditions checks that the server stored the read status and that the
        // list was reloaded back to its first page of 10.
        waitFor(() -> read.optInt("status") == 1 && rows(list) == 10);
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.message_unread).getVisibility());

        // Calls the long-click listener directly with a null view; position 1 is the first data
        // row, so the delete targets the message shown at the top.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirms the dialog by its confirm button; only the confirm path sends the delete.
        withText(confirm, "确定").performClick();
        JSONArray messages = server.store.getJSONArray("messages");
        // The server's message array shrinks to 12 entries once the delete is stored.
        waitFor(() -> messages.length() == 12);
        // With the first message gone, the next one moves to the top row once the list reloads.
        waitFor(() -> row(list, 0, R.id.message_desc).equals("双十二积分商城上新"));
    }

    @Test
    public void signedOutTheMessagesAreRefusedAndTheEmptyPageShows() {
        MessageActivity screen = start(MessageActivity.class, null);
        // Signed out, the refused request leaves the empty page up and the list hidden.
        waitFor(() -> shown(screen, R.id.null_pager));
        assertFalse(shown(screen, R.id.message_list));
    }

    // ---- F7 balance and withdrawal

    @Test
    public void aWithdrawalTakesTheAmountOffTheBalance() throws Exception {
        signIn();
        // The withdrawal password must be set on the user record before the screen starts, or the
        // server refuses the request.
        user("1").put("withdraw_passwd", "888888");
        BalanceActivity screen = start(BalanceActivity.class, null);
        waitFor(() -> text(screen, R.id.balance_num).equals("￥88.50"));
        ListView list = screen.findViewById(R.id.balance_list);
        // The balance history shows 3 rows, newest first, each with a signed amount and a
        // reference number.
        assertEquals(3, rows(list));
        assertEquals("+20.00", row(list, 0, R.id.balance_income));
        assertEquals("201608080005", row(list, 0, R.id.balance_detail));

        type(screen, R.id.withdraw_amount, "50");
        type(screen, R.id.withdraw_password, "888888");
        // A withdrawal of 50 from 88.50 leaves 38.50, and the new entry appears at the top of the
        // history as a negative amount.
        screen.findViewById(R.id.withdraw_submit).performClick();
        waitForToast("提现申请已提交");
        waitFor(() -> text(screen, R.id.balance_num).equals("￥38.50"));
        assertEquals("-50.00", row(list, 0, R.id.balance_income));
        // The password field is cleared after a successful request, so a second submit needs the
        // password typed again.
        assertEquals("", text(screen, R.id.withdraw_password));
    }

    @Test
    public void anEmptyAmountIsNotSent() throws Exception {
        signIn();
        user("1").put("withdraw_passwd", "888888");
        BalanceActivity screen = start(BalanceActivity.class, null);
        waitFor(() -> text(screen, R.id.balance_num).equals("￥88.50"));
        type(screen, R.id.withdraw_password, "888888");
        screen.findViewById(R.id.withdraw_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.withdraw_amount, "10");
        type(screen, R.id.withdraw_password, "");
        screen.findViewById(R.id.withdraw_submit).performClick();
        assertEquals("请输入提现密码", ShadowToast.getTextOfLatestToast());
        assertEquals("88.50", user("1").getString("balance"));
    }

    @Test
    public void theServerRefusesAWrongPasswordTooMuchAndNoWithdrawalAccount() throws Exception {
        // Three server-side refusals in turn: no withdrawal password set on the account, a wrong
        // password, and an amount above the balance (100 against 88.50).
        signIn();
        BalanceActivity screen = start(BalanceActivity.class, null);
        waitFor(() -> text(screen, R.id.balance_num).equals("￥88.50"));
        type(screen, R.id.withdraw_amount, "10");
        type(screen, R.id.withdraw_password, "888888");
        screen.findViewById(R.id.withdraw_submit).performClick();
        // Each refusal arrives as a toast with the server's message; successive expected texts
        // differ, so each wait sees a fresh toast.
        waitForToast("请先设置提现账户,请确认密码是否正确");

        user("1").put("withdraw_passwd", "888888");
        type(screen, R.id.withdraw_password, "111111");
        screen.findViewById(R.id.withdraw_submit).performClick();
        waitForToast("提现密码错误,请确认密码是否正确");
        type(screen, R.id.withdraw_amount, "100");
        type(screen, R.id.withdraw_password, "888888");
        screen.findViewById(R.id.withdraw_submit).performClick();
        waitForToast("余额不足,请确认密码是否正确");
        // None of the refusals touches the balance or adds a withdrawal record.
        assertEquals("88.50", user("1").getString("balance"));
        assertEquals(0, server.store.getJSONArray("withdrawals").length());
    }

    // ---- H1 push routing

    /** Sends a push broadcast as the push service would; the manifest's receiver handles it. */
    private Intent push(String action, String payload) {
        // The category and package limit the broadcast to this app's receivers, so the manifest's
        // receiver handles it as a real push would.
        Application app = (Application) context();
        Intent intent = new Intent(action).addCategory("com.telvevex").setPackage(app.getPackageName());
        // The JSON payload goes in the second extra; the receiver routes on its type field and
        // url.
        intent.putExtra(JPushInterface.t, "通知").putExtra(JPushInterface.w, payload);
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver's onReceive before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the receiver starts nothing, which the tests use to check that a push
        // has no target.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushOpensTheScreenOfItsType() {
        // Type 2 opens the coupon screen, and because the start comes from the application context
        // rather than an activity it must carry FLAG_ACTIVITY_NEW_TASK.
        Intent coupons = push(JPushInterface.g, "{\"type\":2,\"url\":\"\"}");
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        assertTrue((coupons.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The second push action routes the same way; type 1 opens the order pager.
        Intent orders = push(JPushInterface.e_2, "{\"type\":1}");
        assertEquals("com.telvevex.activity.OrderGoodsViewPagerActivity", orders.getComponent().getClassName());
        Intent returns = push(JPushInterface.g, "{\"type\":3,\"url\":\"\"}");
        // Type 3 opens the order pager on tab 5, the returns tab.
        assertEquals(5, returns.getIntExtra("current", 0));
        Intent web = push(JPushInterface.g, "{\"type\":4,\"url\":\"http://www.mall.example/a.html\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example/a.html", web.getStringExtra("weburl"));
        // An unknown type falls back to the main screen.
        Intent other = push(JPushInterface.g, "{\"type\":9}");
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void aPushThatIsNotJsonOpensTheMainScreen() {
        // A payload that does not parse as JSON takes the same fallback.
        Intent main = push(JPushInterface.g, "hello");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void pushesWithoutATargetOpenNothing() {
        // A web type with an empty or missing url, types 5 and 6, and any other action all start
        // nothing.
        assertNull("type 4 without url", push(JPushInterface.g, "{\"type\":4,\"url\":\"\"}"));
        assertNull("type 4, url missing", push(JPushInterface.g, "{\"type\":4}"));
        assertNull("type 5", push(JPushInterface.g, "{\"type\":5,\"url\":\"\"}"));
        assertNull("type 6", push(JPushInterface.e_2, "{\"type\":6,\"url\":\"\"}"));
        assertNull("another action", push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"type\":2}"));
    }

    // ---- F4 points mall list

    private static String goodsName(ListView list, int i) {
        // Reads the goods name cell of data row i.
        return row(list, i, R.id.good_cell_name);
    }

    @Test
    public void thePointsMallSortsFiltersByBrandAndOpensAGoods() {
        // The points mall needs no sign-in to list goods; its 3 seeded goods fit on one page.
        ScoreProListActivity screen = start(ScoreProListActivity.class, null);
        XListView list = screen.findViewById(R.id.goods_listview);
        waitFor(() -> rows(list) == 3);
        assertEquals("帆布购物袋", goodsName(list, 0));
        // Prices show as points rather than money.
        assertEquals("60 积分", row(list, 0, R.id.good_cell_price));
        assertFalse("one page only", loadMore(list));

        screen.findViewById(R.id.tabOne).performClick();
        // price ascending keeps the order of the first load, so wait for the reply itself: one
        // still on its way would land after the search below and undo it
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The sort tab sends a new request; its order is checked only after the reply.
        assertEquals("蓝牙音箱", goodsName(list, 2));

        EditText search = screen.findViewById(R.id.search_input);
        search.setText("保温杯");
        // An editor search action runs the query; an empty query restores the full list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 1);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 3);
        // the search icon searches too
        search.setText("保温杯");
        // The search icon runs the same query from the field's current text.
        screen.findViewById(R.id.search_search).performClick();
        waitFor(() -> rows(list) == 1);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 3);

        // The brand tab opens the brand chooser; picking a brand closes it and filters the list to
        // that brand's goods.
        screen.findViewById(R.id.tabThree).performClick();
        assertTrue(shown(screen, R.id.brand_layout));
        ListView brands = screen.findViewById(R.id.kind_list);
        withText(brands.getAdapter().getView(0, null, brands), "声悦").performClick();
        assertFalse(shown(screen, R.id.brand_layout));
        waitFor(() -> rows(list) == 1);

        // Clicking the first data row opens the detail with the goods id passed as a string extra.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScoreProDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("good_id"));
    }

    @Test
    public void theCartSendsAGuestToSignInAndOpensForAUser() {
        ScoreProListActivity screen = start(ScoreProListActivity.class, null);
        // A guest is sent to sign-in with the no-login toast.
        screen.findViewById(R.id.good_list_shopping_cart).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        signIn();
        // Sign-in state is read at click time: the same screen, started as a guest, opens the cart
        // once the user has signed in.
        screen.findViewById(R.id.good_list_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsScreensLeaveKeysOtherThanBackToTheirDefaultHandling() {
        // Both points screens keep the default key handling: volume up is not consumed, and back
        // is consumed and finishes the screen.
        Activity[] screens = {start(ScoreProListActivity.class, null), detail("101")};
        for (Activity screen : screens) {
            assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void loadMoreInThePointsMallFetchesTheNextPageOfThePointsSearch() throws Exception {
        // Adds five more points goods of brand 4 to the 3 seeded ones, making 8 in all.
        for (int i = 0; i < 5; i++) {
            String id = "20" + i;
            server.store.getJSONArray("goods").put(new JSONObject().put("goods_id", id).put("goods_name", "积分礼品" + i)
                    .put("goods_img", "img/score1.png").put("shop_price", "10").put("goods_number", 9).put("goods_type", 3)
                    .put("goods_sale_num", 1));
            // Each added goods also gets a goods_info entry with a brand and an empty picture
            // list.
            server.store.getJSONObject("goods_info").put(id, new JSONObject().put("brand_id", "4").put("imgs", new JSONArray()));
        }
        ScoreProListActivity screen = start(ScoreProListActivity.class, null);
        XListView list = screen.findViewById(R.id.goods_listview);
        // The first reply carries 6 of the 8 goods and load-more shows; the next page adds the
        // remaining 2.
        waitFor(() -> rows(list) == 6);
        assertTrue(loadMore(list));
        waitFor(() -> rows(list) == 8);
        // The first row is unchanged, so the next page was appended, not swapped in.
        assertEquals("帆布购物袋", goodsName(list, 0));
        assertFalse("the last page switches load-more off", loadMore(list));
    }

    // ---- F5 points goods detail and redeem, G1 share

    private ScoreProDetailActivity detail(String goodsId) {
        // The brief label fills only when the detail reply arrives, so waiting for it means the
        // goods is loaded.
        ScoreProDetailActivity screen = start(ScoreProDetailActivity.class,
                new Intent(context(), ScoreProDetailActivity.class).putExtra("good_id", goodsId));
        waitFor(() -> text(screen, R.id.good_brief).length() > 0);
        return screen;
    }

    @Test
    public void aPointsGoodsIsRedeemedThroughTheSpecSheet() {
        signIn();
        ScoreProDetailActivity screen = detail("101");
        assertEquals("不锈钢保温杯", text(screen, R.id.good_brief));
        assertEquals("库存：20件", text(screen, R.id.good_property));
        // The freight line fills from a separate reply, so it needs its own wait.
        waitFor(() -> text(screen, R.id.detail_fee).equals("免运费"));

        // Buy-now opens the spec sheet with the stock (20) as num, the goods id and the price as
        // strings, and "buy_now" as its mode.
        screen.findViewById(R.id.buy_now).performClick();
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(SpecificationActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buy_now", buy.getStringExtra("buy_now"));
        assertEquals(20, buy.getIntExtra("num", 0));
        assertEquals("101", buy.getStringExtra("id"));
        assertEquals("100", buy.getStringExtra("price"));
        screen.findViewById(R.id.add_to_cart).performClick();
        // Add-to-cart opens the same sheet with the mode "no".
        assertEquals("no", shadowOf(screen).getNextStartedActivity().getStringExtra("buy_now"));
    }

    @Test
    public void aPointsGoodsWithoutPicturesShowsAnEmptyCarousel() throws Exception {
        // Empties the goods' picture list before the screen starts.
        server.store.getJSONObject("score_goods_info").getJSONObject("101").put("imgs", new JSONArray());
        ScoreProDetailActivity screen = detail("101");
        // the carousel moves on after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // The carousel ticks with no pictures and stays empty.
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.pager_banner)).getChildCount());
    }

    @Test
    public void aGuestWhoSignsInFromThePointsGoodsSeesItsPriceAndPicksTheAddress() throws Exception {
        // With price_switch set, a guest sees a sign-in prompt in place of the price.
        server.store.getJSONObject("goods_info").getJSONObject("101").put("price_switch", 1);
        ScoreProDetailActivity screen = detail("101");
        assertEquals("请登录后查看商品价格", text(screen, R.id.promote_price));
        screen.findViewById(R.id.promote_price).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signin = shadowOf(screen).getNextStartedActivityForResult();
        // The prompt opens sign-in for a result with request code 41.
        assertEquals(41, signin.requestCode);
        signIn();
        // Delivering RESULT_OK after signIn makes the screen fetch again, and the price then
        // shows.
        shadowOf(screen).receiveResult(signin.intent, Activity.RESULT_OK, null);
        waitFor(() -> text(screen, R.id.promote_price).equals(" ￥ 100"));
        screen.findViewById(R.id.address).performClick();
        assertEquals(AskAddressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anActivityEndTimeThatDoesNotParseShowsNoCountdownAndTheTimerStopsWithTheScreen() throws Exception {
        // An activity with an empty end time alongside a numeric end_time_linux.
        server.store.getJSONObject("goods_info").getJSONObject("101").put("act", new JSONObject().put("act_type", "0")
                .put("start_time", "2026-01-01 00:00:00").put("end_time", "").put("end_time_linux", "4102415999")
                .put("ext_info", "{\"group_buy_price\":\"80\",\"min_buy_num\":1,\"max_buy_num\":\"0\"}"));
        // Counts timer threads before the screen opens, so the checks below track only the one
        // this screen adds.
        long before = timerThreads();
        ActivityController<ScoreProDetailActivity> opened = Robolectric.buildActivity(ScoreProDetailActivity.class,
                new Intent(context(), ScoreProDetailActivity.class).putExtra("good_id", "101")).setup();
        waitFor(() -> text(opened.get(), R.id.good_brief).length() > 0);
        // The end time that does not parse leaves the countdown label empty while stock still
        // shows.
        assertEquals("", text(opened.get(), R.id.act_time));
        assertEquals("库存：20件", text(opened.get(), R.id.good_property));
        assertEquals(before + 1, timerThreads());
        // Driving the screen through pause, stop and destroy must end its timer, bringing the
        // count back to what it was before.
        opened.pause().stop().destroy();
        waitFor(() -> timerThreads() == before);
    }

    @Test
    public void aGuestIsSentToSignInAndAnAreaWithoutDeliveryIsRefused() {
        // A guest tapping buy-now is sent to sign-in with the no-login toast.
        ScoreProDetailActivity guest = detail("102");
        guest.findViewById(R.id.buy_now).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());

        signIn();
        ScoreProDetailActivity screen = detail("102");
        waitFor(() -> text(screen, R.id.detail_fee).equals("免运费"));
        screen.findViewById(R.id.address).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Result code 114 carries the picked area name and three area ids; the screen shows the
        // name at once and asks the freight for that area.
        shadowOf(screen).receiveResult(pick, 114, new Intent().putExtra("addressName", "广东省 深圳市 南山区")
                .putExtra("area1", 440000).putExtra("area2", 440300).putExtra("area3", 440305));
        assertEquals("运送至 ： 广东省 深圳市 南山区", text(screen, R.id.detail_area));
        // The freight reply for this area says it cannot be delivered.
        waitFor(() -> text(screen, R.id.detail_fee).equals("不支持当前区域配送"));
        // While delivery is refused, buy-now shows the same message as a toast and starts nothing.
        screen.findViewById(R.id.buy_now).performClick();
        assertEquals("不支持当前区域配送", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void shareSetsTheGoodsForEachPlatformAndOpensThePanel() {
        ScoreProDetailActivity screen = detail("101");
        g shared = f.a("com.umeng.share");
        // Tapping share sets the goods name and first picture for the panel and for each of the
        // four platforms below, then opens the panel from this screen.
        screen.findViewById(R.id.top_view_share).performClick();
        assertEquals(screen, shared.openedFrom);
        assertEquals("不锈钢保温杯", shared.text);
        assertTrue(((UMImage) shared.media).a().endsWith("img/score1.png"));
        for (SHARE_MEDIA platform : new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE}) {
            assertEquals("不锈钢保温杯", shared.contents.get(platform).title);
            assertTrue(shared.contents.get(platform).image.a().endsWith("img/score1.png"));
            // Every platform's target is the site root followed by the goods page for id 101.
            assertEquals(com.ZalteZa.model.Query.root(screen) + "goods.php?id=101", shared.contents.get(platform).targetUrl);
        }
        // The panel lists 9 platforms.
        assertEquals(9, shared.a().platforms.size());
    }

    @Test
    public void anEmptyTitleBecomesABlankAndANonWebPictureIsDropped() {
        ScoreProDetailActivity screen = detail("101");
        g shared = f.a("com.umeng.share");
        // Calling share directly with an empty title gives a single space as the text; the ftp
        // picture is dropped, so there is no media and no platform image, while the description
        // and target carry through.
        screen.share("", "ftp://x", "d", "http://www.mall.example/g/101");
        assertEquals(" ", shared.text);
        assertNull(shared.media);
        assertNull(shared.contents.get(SHARE_MEDIA.QQ).image);
        assertEquals("d", shared.contents.get(SHARE_MEDIA.QQ).text);
        assertEquals("http://www.mall.example/g/101", shared.contents.get(SHARE_MEDIA.QQ).targetUrl);
        // The title "undefined" also becomes a blank, the description "undefined" leaves the
        // platform text null, and an ftp target leaves the platform target null.
        screen.share("undefined", "http://www.mall.example/p.png", "undefined", "ftp://y");
        assertEquals(" ", shared.text);
        assertNull(shared.contents.get(SHARE_MEDIA.WEIXIN).text);
        assertNull(shared.contents.get(SHARE_MEDIA.WEIXIN).targetUrl);
    }
}
