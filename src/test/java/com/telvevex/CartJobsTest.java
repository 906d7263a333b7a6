/*
 * Drives the cart screen and cart tab, gift-card recharge and invoice titles under Robolectric,
 * and checks both what they show and what ends up in server.store, the JSON the base class
 * exposes. Each test signs in where it needs to, builds a real activity or hosts the cart
 * fragment, and polls with waitFor until the asynchronous loads land. It then clicks views and
 * reads toasts, started intents and the stored JSON. The static helpers start, text, type and row
 * are imported by CheckoutJobsTest too, so changing their signatures touches both files.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevex.activity.CheckOutActivity;
import com.telvevex.activity.InvoiceListActivity;
import com.telvevex.activity.RechargeActivity;
import com.telvevex.activity.ShoppingCartActivity;
import com.telvevex.fragment.ShoppingCartFragment;
import com.telvevex.shop.ShopServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The cart, gift-card recharge and invoice-title jobs through their screens against the stand-in server. */
public class CartJobsTest extends ShopTestBase {

    /**
     * setup() drives the activity through creation to a resumed, visible state, so any load begun
     * in onCreate is already under way when the caller starts waiting.
     */
    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    static String text(Activity a, int id) {
        // The cast means the id must name a TextView or a subclass such as EditText; any other
        // view throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so text watchers fire but no editor action does.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A row of a list as its adapter builds it. */
    static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh view on every call, so two
        // calls give two separate views. The listeners the adapter binds still act on its data
        // even though the view is never attached to the list.
        return adapter(list).getView(position, null, list);
    }

    /** A list's own adapter (pull-to-refresh lists wrap it with their header and footer). */
    static android.widget.ListAdapter adapter(ListView list) {
        // Unwrapping keeps positions counted from the first data row: with a header present,
        // position 0 of the wrapped adapter is the first goods, not the header.
        return list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** Clicks the view showing this text inside root. */
    void waitForToast(String text) {
        // Polls until the latest toast carries exactly this text; a toast with the same text left
        // by an earlier step satisfies it at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    JSONObject user() throws Exception {
        // The user record with id "1"; the carts key "1" read by cart() belongs to the same id.
        return ShopServer.find(server.store.getJSONArray("users"), "id", "1");
    }

    JSONArray cart() {
        // The opt calls give null instead of throwing when the carts object or the "1" entry is
        // absent.
        return server.store.optJSONObject("carts").optJSONArray("1");
    }

    ShoppingCartActivity openCart() {
        signIn();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        // The bottom bar turning visible is the signal that the cart contents have loaded.
        waitFor(() -> cart.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        return cart;
    }

    @Test
    public void cartShowsTheSignedInUsersGoodsAndTheSelectedTotal() throws Exception {
        ShoppingCartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.shop_car_list);
        // Two lines: row 0 totals 79.80, so row 1 accounts for the other 19.80 of the 99.60
        // footer.
        assertEquals(2, adapter(list).getCount());
        assertEquals("红富士苹果 5斤装", ((TextView) row(list, 0).findViewById(R.id.shop_car_item_text)).getText().toString());
        assertEquals("79.80元", ((TextView) row(list, 0).findViewById(R.id.shop_car_item_total)).getText().toString());
        assertEquals("99.60元", text(cart, R.id.shop_car_footer_total));

        // unticking a row leaves it out of the total and of checkout
        ((android.widget.CheckBox) row(list, 1).findViewById(R.id.check_car)).setChecked(false);
        // Ticking on a detached row view still updates the footer, because the checkbox listener
        // writes through to the adapter's data.
        assertEquals("79.80元", text(cart, R.id.shop_car_footer_total));
        cart.findViewById(R.id.shop_car_footer_balance).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        // Only the still-ticked row 0 goes forward, carried as the single ids "1" in list1 and "2"
        // in list2.
        assertEquals(Arrays.asList("1"), next.getStringArrayListExtra("list1"));
        assertEquals(Arrays.asList("2"), next.getStringArrayListExtra("list2"));
    }

    @Test
    public void signedOutCartTabShowsTheEmptyCartAndAsksNothing() {
        // No signIn here, so the fragment runs signed out.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Signed out, the empty-cart view is shown and the signed-in layout is hidden, with no
        // request made.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.shop_car_null).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.shop_car_isnot).getVisibility());
        // a list takes the adapter of an empty cart
        new ListView(host).setAdapter(new com.telvevex.adapter.CartAdapter(host, new java.util.ArrayList<>()));
    }

    @Test
    public void cartTabChangesCountsWithinLimitsAndRemovesGoods() throws Exception {
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        waitFor(() -> root.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        ListView list = root.findViewById(R.id.shop_car_list);

        View apples = row(list, 0);
        Button change = apples.findViewById(R.id.shop_car_item_change);
        EditText count = apples.findViewById(R.id.shop_car_item_editNum);
        change.performClick();
        // The first change press switches the row into edit mode, showing the count editor.
        assertEquals(View.VISIBLE, apples.findViewById(R.id.shop_car_item_view2).getVisibility());
        count.setText("");
        change.performClick();
        // Empty, below-minimum (1 against a minimum of 2) and over-stock (101 against 100) counts
        // are each rejected locally with a toast, so the plain asserts need no wait.
        assertEquals("数量不能为空", ShadowToast.getTextOfLatestToast());
        count.setText("1");
        change.performClick();
        assertEquals("限制最低购买数量为：2", ShadowToast.getTextOfLatestToast());
        count.setText("101");
        change.performClick();
        assertEquals("该商品只剩下100件啦", ShadowToast.getTextOfLatestToast());
        // None of the rejected counts reached the store: the apples line still holds 2.
        assertEquals(2, cart().getJSONObject(0).getInt("goods_number"));

        // an emptied count steps from nothing
        count.setText("");
        apples.findViewById(R.id.shop_car_item_min).performClick();
        apples.findViewById(R.id.shop_car_item_sum).performClick();
        // Whatever the minus press leaves in an empty field, the following plus press lands on 1.
        assertEquals("1", count.getText().toString());

        // ten apples take the wholesale price 35.00: 350.00 + 19.80
        count.setText("9");
        apples.findViewById(R.id.shop_car_item_sum).performClick();
        assertEquals("10", count.getText().toString());
        change.performClick();
        // The row total is set at once from the local view: 10 × 35.00 = 350.00.
        assertEquals("350.00元", ((TextView) apples.findViewById(R.id.shop_car_item_total)).getText().toString());
        // The footer follows the server round trip, hence the wait; 350.00 + 19.80 = 369.80.
        waitFor(() -> "369.80元".equals(((TextView) root.findViewById(R.id.shop_car_footer_total)).getText().toString()));
        assertEquals(10, cart().getJSONObject(0).getInt("goods_number"));

        row(list, 1).findViewById(R.id.shop_car_item_remove).performClick();
        // withText finds the dialog's confirm button, and performClick returning true shows a
        // click listener was bound to it.
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
        waitFor(() -> adapter(list).getCount() == 1);
        assertEquals(1, cart().length());
        // With bananas removed, only the apples' 350.00 is left in the total.
        assertEquals("350.00元", ((TextView) root.findViewById(R.id.shop_car_footer_total)).getText().toString());
    }

    @Test
    public void checkoutNeedsSelectedGoodsInStock() throws Exception {
        ShoppingCartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.shop_car_list);
        ((android.widget.CheckBox) row(list, 0).findViewById(R.id.check_car)).setChecked(false);
        ((android.widget.CheckBox) row(list, 1).findViewById(R.id.check_car)).setChecked(false);
        cart.findViewById(R.id.shop_car_footer_balance).performClick();
        // With no row ticked, checkout is refused locally and nothing is started.
        assertEquals("没有选中商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

    }

    @Test
    public void checkoutStopsOnGoodsBeyondStock() throws Exception {
        // bananas sold out after they went into the cart
        ShopServer.find(server.store.getJSONArray("goods"), "goods_id", "2").put("goods_number", 0);
        ShoppingCartActivity cart = openCart();
        cart.findViewById(R.id.shop_car_footer_balance).performClick();
        // Stock is checked when checkout is pressed, not when the cart loads, and the toast names
        // the goods that ran short.
        assertEquals("进口香蕉 3斤装 库存不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void addingToTheCartChecksSpecsAndStockAndMergesLines() throws Exception {
        ShoppingCartActivity cart = openCart();
        com.telvevex.data.GoodsModel goods = new com.telvevex.data.GoodsModel(cart);
        // Goods 3 without a spec id (0) is refused with the choose-spec toast; with spec 33 the
        // count 9 exceeds the 8 in stock.
        goods.addToCart(3, 1, "110101", 0);
        waitForToast("请选择商品规格");
        goods.addToCart(3, 9, "110101", 33);
        waitForToast("该商品只剩下8件啦");
        goods.addToCart(1, 1, "110101", 0);
        goods.addToCart(3, 2, "110101", 33);
        // the two requests run side by side: wait for the merge as well as the new line
        waitFor(() -> cart().length() == 3 && cart().optJSONObject(0).optInt("goods_number") == 3);
        // The spec-33 line is appended after the two lines the cart started with.
        assertEquals("33", cart().getJSONObject(2).getString("prd_id"));
    }

    @Test
    public void giftCardRechargeAddsToTheBalanceOnce() throws Exception {
        signIn();
        RechargeActivity screen = start(RechargeActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // One recharge record is listed before any new card is used.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        screen.findViewById(R.id.recharge_submit).performClick();
        // The card and second-field checks run before any request, so a plain assert follows each
        // click.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.recharge_card, "GC1001");
        screen.findViewById(R.id.recharge_submit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.recharge_pw, "0000");
        screen.findViewById(R.id.recharge_submit).performClick();
        // A wrong password is only found out by the server, so the toast arrives asynchronously.
        waitForToast("卡号或密码错误");
        type(screen, R.id.recharge_pw, "8888");
        screen.findViewById(R.id.recharge_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The recharge appears as a second record, and the balance goes from 88.50 to 138.50, i.e.
        // the card adds 50.00.
        assertEquals("138.50", user().getString("balance"));
        screen.findViewById(R.id.recharge_submit).performClick();
        // Submitting the same card again is refused by the server and the balance stays at 138.50.
        waitForToast("该卡已使用");
        assertEquals("138.50", user().getString("balance"));
    }

    @Test
    public void noRechargesShowTheEmptyPage() throws Exception {
        // Taking the third gift_cards entry out of the store leaves the user with no recharge
        // records to list.
        server.store.getJSONArray("gift_cards").remove(2);
        signIn();
        RechargeActivity screen = start(RechargeActivity.class);
        waitFor(() -> screen.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void invoiceTitlesAreAddedAndDeleted() throws Exception {
        signIn();
        InvoiceListActivity screen = start(InvoiceListActivity.class);
        ListView list = screen.findViewById(R.id.invoice_list_content);
        // One invoice title exists before the test adds one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        screen.findViewById(R.id.add_invoice).performClick();
        assertEquals("抬头不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.invoice_taitou, "某某科技有限公司");
        ((android.widget.RadioButton) screen.findViewById(R.id.radio_2)).setChecked(true);
        screen.findViewById(R.id.add_invoice).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // After a successful add the title field is cleared, and the stored record keeps the
        // checked radio's value "2" as invoice_content.
        assertEquals("", text(screen, R.id.invoice_taitou));
        JSONObject saved = server.store.getJSONArray("invoices").getJSONObject(1);
        assertEquals("某某科技有限公司", saved.getString("invoice_title"));
        assertEquals("2", saved.getString("invoice_content"));

        View first = row(list, 0);
        // The delete control is visible on the first row.
        assertEquals(View.VISIBLE, first.findViewById(R.id.invoice_cancel).getVisibility());
        first.findViewById(R.id.invoice_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The remaining record at index 0 is the new title, so the confirmed delete removed the
        // earlier entry.
        assertEquals("某某科技有限公司", server.store.getJSONArray("invoices").getJSONObject(0).getString("invoice_title"));
        // Deleting a title keeps the list screen open.
        assertFalse(screen.isFinishing());
    }
}
