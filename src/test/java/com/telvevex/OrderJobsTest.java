/*
 * Drives the order screens end to end under Robolectric against the test server, with a user
 * signed in before every test. Order-pager tabs are found by fragment class through TABS, whose
 * index matches the pager's "current" extra, and rows are found by order number, so list order
 * does not matter. Flows chain screens through startNext, which builds the next activity from the
 * intent the previous one fired, so real extras pass between steps. Server state in server.store
 * is read back after each step to check what a request changed.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvevex.activity.AddCommentTagActivity;
import com.telvevex.activity.OrderGoodsCartActivity;
import com.telvevex.activity.OrderGoodsViewPagerActivity;
import com.telvevex.activity.OrderListDetailActivity;
import com.telvevex.activity.ReturnActivity;
import com.telvevex.activity.ReturnLogisticsActivity;
import com.telvevex.activity.ReturnStepFourActivity;
import com.telvevex.activity.ReturnStepThreeActivity;
import com.telvevex.activity.ReturnStepTwoActivity;
import com.telvevex.activity.TakeCommentActivity;
import com.telvevex.fragment.OrderAllFragment;
import com.telvevex.fragment.OrderCommentFragment;
import com.telvevex.fragment.OrderObligationFragment;
import com.telvevex.fragment.OrderWaitDeliveryFragment;
import com.telvevex.fragment.OrderWaitShipFragment;
import com.telvevex.fragment.ReturnFragment;
import com.telvevex.shop.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order jobs (lists, detail, cancel, receipt, reviews, tracking, returns) through their screens. */
public class OrderJobsTest extends ShopTestBase {

    /**
     * Seeded orders, one per status used below; OTHERS belongs to another user and must never
     * appear in the signed-in user's lists.
     */
    static final String UNPAID = "2026120100001", PAID = "2026120100002", COD = "2026120100010",
            SHIPPED = "2026120100003", RECEIVED = "2026120100004",
            REFUSED = "2026120100006", APPROVED = "2026120100007", OTHERS = "2026120200009";
    /**
     * The index order must match the pager's tab order (0 all orders through 5 returns), since
     * pager(tab), fragment and the push test's "current" value all rely on it.
     */
    static final Class<?>[] TABS = {OrderAllFragment.class, OrderObligationFragment.class, OrderWaitShipFragment.class,
            OrderWaitDeliveryFragment.class, OrderCommentFragment.class, ReturnFragment.class};

    @Before
    public void homeWasShownFirst() {
        // The home page sets up the image loader before any order screen is reached.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context()));
        // Every test here runs signed in; aNewUserSeesTheEmptyPage swaps the session for another
        // user afterwards.
        signIn();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Removes the started intent, asserts its target class, and builds the next screen from that
     * same intent so its extras carry over.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private JSONObject order(String sn) throws Exception {
        return ShopServer.find(server.store.getJSONArray("orders"), "order_sn", sn);
    }

    private OrderGoodsViewPagerActivity pager(int tab) {
        // The "current" extra picks the tab the pager shows first.
        return start(OrderGoodsViewPagerActivity.class, new Intent().putExtra("current", tab));
    }

    private static Fragment fragment(OrderGoodsViewPagerActivity pager, int tab) {
        // Scans all fragments and keeps the last match for the tab's class; it returns null when
        // the tab has none, and tab() then throws.
        Fragment fragment = null;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            fragment = TABS[tab].isInstance(f) ? f : fragment;
        }
        return fragment;
    }

    private static View tab(OrderGoodsViewPagerActivity pager, int tab) {
        return fragment(pager, tab).getView();
    }

    /** The rows of a tab once its list arrived, by order number. */
    private List<View> rows(OrderGoodsViewPagerActivity pager, int tab, int count) {
        ListView list = tab(pager, tab).findViewById(R.id.order_list);
        // Waits for the exact count, so a list still holding an earlier reply does not pass the
        // wait; a count that never comes fails the wait.
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            // Each row is drawn fresh with a null convertView, offset past header views.
            rows.add(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
        }
        return rows;
    }

    private static View row(List<View> rows, String sn) {
        for (View row : rows) {
            if (text(row, R.id.trade_item_sno).equals(sn)) {
                return row;
            }
        }
        // Fails with the missing order number, so a mistaken status shows which order went absent.
        throw new AssertionError("no row " + sn);
    }

    private static void confirmDialog(boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the custom ok or cancel view inside the latest alert dialog's window.
        dialog.getWindow().findViewById(ok ? R.id.order_goods_dialog_ok : R.id.order_goods_dialog_cancel).performClick();
    }

    /** Picks a spinner entry as a tap on it does. */
    private static void pick(Activity screen, int id, int position) {
        Spinner spinner = screen.findViewById(id);
        spinner.setSelection(position);
        // Calls the selection listener directly after setSelection, so the screen's handler runs
        // at once, as a tap would make it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private OrderListDetailActivity detail(int tab, int count, String sn) {
        OrderGoodsViewPagerActivity list = pager(tab);
        // The whole row layout is the click target that opens the order detail.
        row(rows(list, tab, count), sn).findViewById(R.id.order_linearLayout).performClick();
        return startNext(list, OrderListDetailActivity.class);
    }

    private <T extends Activity> T returnButton(int tab, int count, String sn, Class<T> screen) {
        OrderGoodsViewPagerActivity list = pager(tab);
        View check = row(rows(list, tab, count), sn).findViewById(R.id.trade_item_check);
        // Checks the button label first, so a tab whose button does something else fails here
        // rather than later.
        assertEquals("退/换货", ((TextView) check).getText().toString());
        check.performClick();
        // The next screen opens only after the server replies to the return request, so the test
        // waits for the start before consuming it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return startNext(list, screen);
    }

    @Test
    public void ordersAreListedByStatusWithTheirButtons() throws Exception {
        OrderGoodsViewPagerActivity list = pager(1);
        // The extra "current" 1 puts the pager on tab 1.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.id_pager)).getCurrentItem());
        View unpaid = row(rows(list, 1, 2), UNPAID);
        assertEquals("待付款", text(unpaid, R.id.trade_item_state));
        assertEquals("付款", text(unpaid, R.id.trade_item_ok));
        assertEquals("取消订单", text(unpaid, R.id.trade_item_check));
        // The row total shows the order total with a currency sign and two decimals.
        assertEquals("￥ 87.80", text(unpaid, R.id.trade_item_total));
        List<View> returns = rows(list, 5, 2);
        assertEquals("退货没通过审核", text(row(returns, REFUSED), R.id.return_state));
        assertEquals("退货通过审核", text(row(returns, APPROVED), R.id.return_state));
        View shipped = row(rows(list, 3, 3), SHIPPED);
        assertEquals("确认收货", text(shipped, R.id.trade_item_ok));
        assertEquals("退/换货", text(shipped, R.id.trade_item_check));
        assertEquals("已完成", text(row(rows(list, 4, 2), RECEIVED), R.id.trade_item_state));
        assertEquals("待发货", text(row(rows(list, 2, 2), COD), R.id.trade_item_state));
        // Tab 0 shows 10 orders on its first page; clicking the footer, its last adapter item,
        // loads the eleventh.
        rows(list, 0, 10);
        ListView all = tab(list, 0).findViewById(R.id.order_list);
        all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all).performClick();
        for (View order : rows(list, 0, 11)) {
            // OTHERS must be absent even after the second page.
            assertFalse(text(order, R.id.trade_item_sno).equals(OTHERS));
        }
        // Back from the pager opens the main screen on tab "4".
        list.onBackPressed();
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(com.telvevex.activity.MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4", home.getStringExtra("tab"));
    }

    @Test
    public void everyTabListsItsOrdersAgainWhenThePagerRebuildsItsView() {
        OrderGoodsViewPagerActivity list = pager(0);
        // Expected counts are parallel to TABS: all orders, unpaid, awaiting shipment, awaiting
        // receipt, to review, returns.
        int[] counts = {10, 2, 2, 3, 2, 2};
        for (int tab = 0; tab < TABS.length; tab++) {
            rows(list, tab, counts[tab]);
            // as the pager does with a page it drops and later shows again
            Fragment page = fragment(list, tab);
            // Detaching then attaching each page rebuilds its view, and the tab must list its
            // orders again, with the same count, once its reply arrives.
            list.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            list.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
            rows(list, tab, counts[tab]);
        }
    }

    @Test
    public void aReturnReplyToATabOpensTheReturnScreenOfItsOrder() throws Exception {
        OrderGoodsViewPagerActivity list = pager(0);
        // A hand-built reply with code 0, step "2" and one order, shaped like the return_order
        // route's content.
        JSONObject reply = new JSONObject().put("code", 0).put("content", new JSONObject().put("step", "2")
                .put("order", new JSONArray().put(new JSONObject().put("order_sn", REFUSED))));
        // Tabs 0, 2, 3 and 5 each open return step two for the reply's order when given this
        // reply.
        for (int tab : new int[] {0, 2, 3, 5}) {
            com.ZalteZa.model.BaseModel replies = new com.ZalteZa.model.BaseModel();
            replies.addResponseListener(fragment(list, tab));
            replies.a("c=app_order&m=return_order", reply, null);
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(ReturnStepTwoActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(REFUSED, opened.getStringExtra("orderSN"));
        }
    }

    @Test
    public void aNewUserSeesTheEmptyPage() throws Exception {
        // A user with no orders; the session stored under "uid" in the userInfo preferences
        // replaces the one signIn set.
        server.store.getJSONArray("users").put(new JSONObject().put("id", "7").put("user_name", "13900000007"));
        context().getSharedPreferences("userInfo", 0).edit().putString("uid", server.openSession("7")).commit();
        OrderGoodsViewPagerActivity list = pager(0);
        rows(list, 0, 0);
        // An empty list shows the empty page.
        assertEquals(View.VISIBLE, tab(list, 0).findViewById(R.id.null_pager).getVisibility());
    }

    @Test
    public void detailShowsTheOrderAndTracksItsShipment() {
        OrderListDetailActivity detail = detail(3, 3, SHIPPED);
        assertEquals("待收货", text(detail.getWindow().getDecorView(), R.id.order_goods_state));
        // The detail exposes its fields directly; a shipped order shows its number, carrier and
        // the confirm-receipt action.
        assertEquals(SHIPPED, detail.indentText.getText().toString());
        assertEquals("顺丰速运", detail.expressText.getText().toString());
        assertEquals("确认收货", detail.okButton.getText().toString());
        detail.logisticsButton.performClick();
        OrderGoodsCartActivity tracking = startNext(detail, OrderGoodsCartActivity.class);
        ListView notes = tracking.findViewById(R.id.cart_list);
        // The tracking screen lists three notes for this shipment.
        waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 3);
        assertEquals("顺丰速运", text(tracking.getWindow().getDecorView(), R.id.cart_company));
        assertTrue(text(notes.getAdapter().getView(0, null, notes), R.id.cart_context).contains("正在派送"));

        OrderListDetailActivity unshipped = detail(1, 2, UNPAID);
        // An unshipped order hides the tracking button and offers cancellation instead.
        assertEquals(View.GONE, unshipped.logisticsButton.getVisibility());
        assertEquals("取消订单", unshipped.checkButton.getText().toString());
    }

    @Test
    public void cancelAnUnpaidOrderAfterConfirming() throws Exception {
        OrderGoodsViewPagerActivity list = pager(1);
        View cancel = row(rows(list, 1, 2), UNPAID).findViewById(R.id.trade_item_check);
        // The first tap is dismissed with cancel, which changes nothing; only the second tap,
        // confirmed, sends the cancel.
        cancel.performClick();
        confirmDialog(false);
        cancel.performClick();
        confirmDialog(true);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The cancel sets order_status to "2" on the server.
        assertEquals("2", order(UNPAID).getString("order_status"));
        OrderGoodsViewPagerActivity reopened = startNext(list, OrderGoodsViewPagerActivity.class);
        // The pager reopens on the unpaid tab; in the all tab the order now shows as cancelled.
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.id_pager)).getCurrentItem());
        assertEquals("已取消", text(row(rows(reopened, 0, 10), UNPAID), R.id.trade_item_state));
        // The unpaid tab shrinks from 2 to 1.
        rows(reopened, 1, 1);
    }

    @Test
    public void confirmReceiptFromTheDetailReopensTheTabToReceive() throws Exception {
        OrderListDetailActivity detail = detail(3, 3, SHIPPED);
        detail.okButton.performClick();
        // The confirm dialog's message asks to confirm receipt.
        assertEquals("是否确认收货", detail.dialogMessageText.getText().toString());
        confirmDialog(true);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Receipt sets order_status to "5", and the pager reopens on the awaiting-receipt tab.
        assertEquals("5", order(SHIPPED).getString("order_status"));
        OrderGoodsViewPagerActivity reopened = startNext(detail, OrderGoodsViewPagerActivity.class);
        assertEquals(3, ((ViewPager) reopened.findViewById(R.id.id_pager)).getCurrentItem());
        // The to-review tab grows from 2 to 3 and offers review on the order just received.
        assertEquals("评价", text(row(rows(reopened, 4, 3), SHIPPED), R.id.trade_item_ok));
    }

    @Test
    public void reviewBoughtGoodsWithATagOfOwn() throws Exception {
        OrderGoodsViewPagerActivity list = pager(4);
        row(rows(list, 4, 2), RECEIVED).findViewById(R.id.trade_item_ok).performClick();
        TakeCommentActivity review = startNext(list, TakeCommentActivity.class);
        ListView goods = review.findViewById(R.id.comment_list);
        ListView tags = review.findViewById(R.id.tag_list);
        // The goods list fills from the review reply; the tag list then holds two rows.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
        assertEquals(2, tags.getAdapter().getCount());

        // Submitting before anything is filled in is refused with a toast and sends nothing.
        review.findViewById(R.id.top_right_button).performClick();
        assertEquals("请添加评价", ShadowToast.getTextOfLatestToast());

        review.findViewById(R.id.add_tag).performClick();
        AddCommentTagActivity add = startNext(review, AddCommentTagActivity.class);
        ((EditText) add.findViewById(R.id.tag_text)).setText("很甜，个大");
        add.findViewById(R.id.top_right_button).performClick();
        waitFor(add::isFinishing);
        // Delivers the tag screen's own result intent back to the review screen, as the return
        // from that screen would.
        shadowOf(review).receiveResult(new Intent(review, AddCommentTagActivity.class), Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        // After the result the tag list still has two rows, and the third box of the second row
        // shows the part after the comma.
        assertEquals(2, tags.getAdapter().getCount());
        View lastRow = tags.getAdapter().getView(1, null, tags);
        assertEquals("个大", text(lastRow, R.id.check_three));

        ((CheckBox) lastRow.findViewById(R.id.check_three)).setChecked(true);
        // the row drawn again keeps the tick
        assertTrue(((CheckBox) tags.getAdapter().getView(1, null, tags).findViewById(R.id.check_three)).isChecked());
        // The fourth star sets the rating sent to 4.
        review.findViewById(R.id.comment_star4).performClick();
        ((EditText) review.findViewById(R.id.comment_text)).setText("很新鲜");
        int reviews = server.store.getJSONArray("comments").length();
        review.findViewById(R.id.top_right_button).performClick();
        // The first goods' button turns to done once its review is stored; the server keeps the
        // star count and the ticked tag, and adds one comment.
        waitFor(() -> text(goods.getAdapter().getView(0, null, goods), R.id.btn_text).equals("评价完成"));
        JSONObject comment = order(RECEIVED).getJSONArray("goods").getJSONObject(0).getJSONObject("comment");
        assertEquals(4, comment.getInt("commstar"));
        assertEquals("个大", comment.getJSONArray("commtags").getJSONObject(0).getString("commtag"));
        assertEquals(reviews + 1, server.store.getJSONArray("comments").length());
        assertEquals("很新鲜", text(review.getWindow().getDecorView(), R.id.comt_text));

        // the next goods' form shows five stars (drawing its row shows the form), and five are
        // sent when no star is tapped
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.comment_layout).performClick();
        // Drawing the row again brings up the second goods' form, which starts at five stars.
        goods.getAdapter().getView(1, null, goods);
        ((CheckBox) tags.getAdapter().getView(0, null, tags).findViewById(R.id.check_one)).setChecked(true);
        ((EditText) review.findViewById(R.id.comment_text)).setText("不错");
        review.findViewById(R.id.top_right_button).performClick();
        waitFor(() -> text(goods.getAdapter().getView(1, null, goods), R.id.btn_text).equals("评价完成"));
        // No star tapped, so the second goods is sent with five stars.
        assertEquals(5, order(RECEIVED).getJSONArray("goods").getJSONObject(1).getJSONObject("comment").getInt("commstar"));
    }

    @Test
    public void applyToReturnGoodsThenChangeARefusedRequest() throws Exception {
        // Opened from the all tab, a received order starts a return of goods with refund.
        ReturnActivity form = returnButton(0, 10, RECEIVED, ReturnActivity.class);
        waitFor(() -> text(form.getWindow().getDecorView(), R.id.return_type).equals("退货并退款"));
        // Submitting checks the reason first, then the goods, each with its own toast.
        form.findViewById(R.id.top_right_button).performClick();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        // Reason entry 3 is stored as the reason text checked below.
        pick(form, R.id.spinner2, 3);
        form.findViewById(R.id.top_right_button).performClick();
        assertEquals("请选择退货商品", ShadowToast.getTextOfLatestToast());
        ListView goods = form.findViewById(R.id.list);
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_check).performClick();
        // the apple's share of the 79.50 goods, of the 87.50 paid
        assertEquals("43.92", text(form.getWindow().getDecorView(), R.id.return_money));
        // The request stores the reason and the computed money on the order's return record.
        form.findViewById(R.id.top_right_button).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        JSONObject request = order(RECEIVED).getJSONObject("return");
        assertEquals("缺货", request.getString("reason"));
        assertEquals("43.92", request.getString("money"));
        ReturnStepTwoActivity asked = startNext(form, ReturnStepTwoActivity.class);
        // The step-two screen is told it came from the first step and shows the requested total.
        assertEquals("stepOne", asked.getIntent().getStringExtra("from"));
        waitFor(() -> text(asked.getWindow().getDecorView(), R.id.return_total).equals("43.92元"));

        // A refused request shows the refusal reason and offers a change.
        ReturnStepTwoActivity refused = start(ReturnStepTwoActivity.class, new Intent().putExtra("orderSN", REFUSED));
        waitFor(() -> text(refused.getWindow().getDecorView(), R.id.return_message).equals("商品已拆封，影响二次销售"));
        refused.findViewById(R.id.return_modify).performClick();
        ReturnActivity change = startNext(refused, ReturnActivity.class);
        waitFor(() -> text(change.getWindow().getDecorView(), R.id.return_desc).equals("尺码不合适"));
        // The change form is filled from the stored request: description, reason entry 4 and the
        // amount.
        assertEquals(4, ((Spinner) change.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals("129.0", text(change.getWindow().getDecorView(), R.id.return_money));
        ((EditText) change.findViewById(R.id.return_desc)).setText("未拆吊牌，请再审核");
        change.findViewById(R.id.top_right_button).performClick();
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        // Sending the change sets return_status back to "1" and stores the new description.
        assertEquals("1", order(REFUSED).getJSONObject("return").getString("return_status"));
        assertEquals("未拆吊牌，请再审核", order(REFUSED).getJSONObject("return").getString("return_desc"));

        // Status "2" with a second refusal reason makes the refusal final: its reason shows and
        // the change button is hidden.
        order(REFUSED).getJSONObject("return").put("return_status", "2").put("reasons_for_refusal2", "超过退货期限");
        ReturnStepTwoActivity refusedForGood = start(ReturnStepTwoActivity.class, new Intent().putExtra("orderSN", REFUSED));
        waitFor(() -> text(refusedForGood.getWindow().getDecorView(), R.id.return_message).equals("超过退货期限"));
        assertEquals(View.GONE, refusedForGood.findViewById(R.id.return_modify).getVisibility());
    }

    @Test
    public void returnScreensIgnoreTapsWhileTheirOrderIsMissing() throws Exception {
        // Every return_order request is refused, so neither screen ever gets its order.
        server.route("app_order", "return_order", request -> {
            throw new ShopServer.Refused("系统繁忙");
        });
        ReturnActivity form = start(ReturnActivity.class, new Intent().putExtra("orderSN", RECEIVED));
        // Taps on submit and on logistics info must then do nothing; the status screen starts no
        // activity.
        form.findViewById(R.id.top_right_button).performClick();
        ReturnStepFourActivity status = start(ReturnStepFourActivity.class, new Intent().putExtra("orderSN", APPROVED));
        status.findViewById(R.id.return_logistics_info).performClick();
        assertEquals(null, shadowOf(status).getNextStartedActivity());
    }

    @Test
    public void sendApprovedGoodsBackAndFollowTheReturn() throws Exception {
        ReturnStepThreeActivity approved = returnButton(5, 2, APPROVED, ReturnStepThreeActivity.class);
        View screen = approved.getWindow().getDecorView();
        // The approved return shows the address and name to send the goods back to.
        waitFor(() -> text(screen, R.id.return_address).equals("上海市 浦东新区 张江路100号 售后部"));
        assertEquals("鲜果优选售后", text(screen, R.id.return_name));
        approved.findViewById(R.id.return_layout_logistics).performClick();
        ReturnLogisticsActivity shipping = startNext(approved, ReturnLogisticsActivity.class);
        // Carrier entry 5 is picked, and the tracking number and phone are typed.
        pick(shipping, R.id.order_goods_spinner, 5);
        ((EditText) shipping.findViewById(R.id.return_logistics_num)).setText("SF2000000007");
        ((EditText) shipping.findViewById(R.id.return_logistics_phone)).setText("13800000000");
        shipping.findViewById(R.id.add_image).performClick();
        // Adding an image opens the picker; its result leads to a crop request that must ask for
        // an output height of 700.
        Intent pick = shadowOf(shipping).getNextStartedActivity();
        shadowOf(shipping).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/7")));
        Intent crop = shadowOf(shipping).getNextStartedActivity();
        assertEquals(700, crop.getIntExtra("outputY", 0));
        shadowOf(shipping).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 70, android.graphics.Bitmap.Config.ARGB_8888)));
        // the wait dialog stays up until the upload's reply reached the screen
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // One upload is stored once the wait dialog is gone.
        assertEquals(1, server.store.optJSONObject("uploads").length());
        shipping.findViewById(R.id.top_right_button).performClick();
        waitFor(() -> shadowOf(shipping).peekNextStartedActivity() != null);
        // Sending the logistics sets return_status to "6" and stores the uploaded image path as
        // the voucher.
        assertEquals("6", order(APPROVED).getJSONObject("return").getString("return_status"));
        assertEquals("/upload/1_1.jpg", order(APPROVED).getJSONObject("return").getString("voucher_images"));

        ReturnStepFourActivity status = startNext(shipping, ReturnStepFourActivity.class);
        View four = status.getWindow().getDecorView();
        // Step four shows the carrier and tracking number that were sent; its logistics button
        // opens tracking with the buyer's dispatch note.
        waitFor(() -> text(four, R.id.return_logistics).equals("顺丰速运"));
        assertEquals("SF2000000007", text(four, R.id.return_logistics_num));
        status.findViewById(R.id.return_logistics_info).performClick();
        OrderGoodsCartActivity tracking = startNext(status, OrderGoodsCartActivity.class);
        ListView notes = tracking.findViewById(R.id.cart_list);
        waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1);
        assertEquals("买家已寄出退货", text(notes.getAdapter().getView(0, null, notes), R.id.cart_context));
        status.onBackPressed();
        // Back from step four opens the pager on the returns tab, 5.
        assertEquals(5, shadowOf(status).getNextStartedActivity().getIntExtra("current", -1));
    }

    @Test
    public void refundAnUnshippedOrderAndSeeItFinished() throws Exception {
        ReturnActivity form = returnButton(2, 2, PAID, ReturnActivity.class);
        View screen = form.getWindow().getDecorView();
        // An unshipped paid order gets a refund-only form with the full amount; reason entry 2 is
        // picked.
        waitFor(() -> text(screen, R.id.return_type).equals("仅退款"));
        assertEquals("199.0", text(screen, R.id.return_money));
        pick(form, R.id.spinner2, 2);
        form.findViewById(R.id.top_right_button).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Refund-only is stored as return_type "0".
        assertEquals("0", order(PAID).getJSONObject("return").getString("return_type"));

        ReturnStepFourActivity status = startNext(form, ReturnStepFourActivity.class);
        View four = status.getWindow().getDecorView();
        waitFor(() -> text(four, R.id.return_type).equals("仅退款"));
        // Refund-only hides the logistics button, and the title shows the request in progress.
        assertEquals(View.GONE, status.findViewById(R.id.return_logistics_info).getVisibility());
        assertEquals("退货/退款申请处理中", text(four, R.id.return_title));

        // Status "4" makes a freshly opened step-four screen show the return as completed.
        order(PAID).getJSONObject("return").put("return_status", "4");
        ReturnStepFourActivity done = start(ReturnStepFourActivity.class, new Intent().putExtra("orderSN", PAID));
        waitFor(() -> text(done.getWindow().getDecorView(), R.id.return_title).equals("商家退款/货完成"));
    }
}
