/*
 * Exercises checkout, its helper pickers and the payment screens under Robolectric, checking what
 * each screen shows and the orders, balances, points and coupons it leaves in server.store. A
 * checkout is opened either from the cart's started intent or from buy-now extras. Each helper
 * screen is opened with pick, which starts it with the exact intent the checkout sent, and its
 * result is handed back with answer, because separately built Robolectric activities do not
 * deliver results to one another. The WeChat tests point the system property wx_order_url at a
 * WxPayServer or at an unreachable address, and clear it in finally so later tests do not inherit
 * it.
 */
package com.telvevex;

import static com.telvevex.CartJobsTest.row;
import static com.telvevex.CartJobsTest.text;
import static com.telvevex.CartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ZalteZa.wxpay.PayActivity;
import com.telvevex.activity.AddressListActivity;
import com.telvevex.activity.BalancePayActivity;
import com.telvevex.activity.CheckOutActivity;
import com.telvevex.activity.DiscountSelectActivity;
import com.telvevex.activity.InvoiceActivity;
import com.telvevex.activity.InvoiceInfoActivity;
import com.telvevex.activity.PaymentActivity;
import com.telvevex.activity.PointActivity;
import com.telvevex.activity.ShoppingCartActivity;
import com.telvevex.activity.WXCardActivity;
import com.telvevex.activity.WxNameActivity;
import com.telvevex.object.PAYMENT;
import com.telvevex.shop.ShopServer;
import com.telvevex.shop.WxPayServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Checkout, its helper screens and paying, through the screens against the stand-in servers. */
public class CheckoutJobsTest extends ShopTestBase {

    /**
     * The picker is built from the checkout's own intent, so it sees every extra the checkout put
     * in.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The activity the screen starts next, once it starts one. */
    private Intent next(Activity screen) {
        // The lambda can only capture an effectively final local, so the intent is kept in an
        // AtomicReference. getNextStartedActivity takes the intent off the queue, so the one found
        // is kept rather than read again.
        AtomicReference<Intent> next = new AtomicReference<Intent>();
        waitFor(() -> {
            next.set(shadowOf(screen).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Opens the picker a checkout row starts, lets it answer, and hands the answer back. */
    private <T extends Activity> T pick(CheckOutActivity checkout, int rowId, Class<T> screen) {
        checkout.findViewById(rowId).performClick();
        Intent intent = next(checkout);
        // Fails fast if the row opened a different screen than the one the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private void answer(CheckOutActivity checkout, Activity picker) {
        // The picker must have called finish before its result is read.
        assertTrue(picker.isFinishing());
        // receiveResult looks up the request code of the checkout's earlier startActivityForResult
        // for this picker class and calls onActivityResult with the picker's code and intent.
        shadowOf(checkout).receiveResult(new Intent(checkout, picker.getClass()), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private CheckOutActivity checkoutFromCart() {
        signIn();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, new Intent());
        waitFor(() -> cart.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.shop_car_footer_balance).performClick();
        CheckOutActivity checkout = start(CheckOutActivity.class, shadowOf(cart).getNextStartedActivity());
        // The 99.60 total is the two cart lines, 79.80 + 19.80, so waiting on it shows the goods
        // have loaded.
        waitFor(() -> text(checkout, R.id.checkout_total).equals("商品金额：￥99.60"));
        return checkout;
    }

    private JSONObject user() throws Exception {
        return ShopServer.find(server.store.getJSONArray("users"), "id", "1");
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.store.getJSONArray("orders");
        // Takes the newest order; on an empty orders array index -1 makes getJSONObject throw.
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void cartCheckoutCreatesTheOrderAndOpensPayment() throws Exception {
        CheckOutActivity checkout = checkoutFromCart();
        assertEquals("王小明  13800000000", text(checkout, R.id.checkout_consignee));
        assertEquals("北京市 北京市 东城区 东长安街1号", text(checkout, R.id.checkout_address_text));
        // One child view per cart line.
        assertEquals(2, ((android.widget.LinearLayout) checkout.findViewById(R.id.checkout_goods)).getChildCount());
        assertEquals("支付方式：微信支付", text(checkout, R.id.checkout_payment));
        assertEquals("实付款：￥99.60", text(checkout, R.id.checkout_pay));

        checkout.findViewById(R.id.checkout_submit).performClick();
        Intent pay = next(checkout);
        // The in-app pay screen is opened here, not the WeChat one imported as PayActivity.
        assertEquals(com.telvevex.activity.PayActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = lastOrder();
        assertEquals(order.getString("order_sn"), pay.getStringExtra("order_sn"));
        // main_order_sn is the order number with an "M" prefix.
        assertEquals("M" + order.getString("order_sn"), pay.getStringExtra("main_order_sn"));
        // Three payment methods are offered for the order.
        assertEquals(3, ((ArrayList<?>) pay.getSerializableExtra("payment_list")).size());
        assertEquals(17, shadowOf(checkout).getResultCode());
        assertTrue(checkout.isFinishing());
        assertEquals("0", order.getString("order_status"));
        assertEquals("99.60", order.getString("money_paid"));
        assertEquals(2, order.getJSONArray("goods").length());
        // The order holds both lines at the full 99.60 and the cart is emptied on the server.
        assertEquals(0, server.store.getJSONObject("carts").getJSONArray("1").length());
    }

    @Test
    public void checkoutWithoutAnAddressAsksForOne() throws Exception {
        server.store.put("addresses", new JSONArray());
        int orders = server.store.getJSONArray("orders").length();
        CheckOutActivity checkout = checkoutFromCart();
        // With no address in the store the consignee line shows a prompt, and submitting is
        // refused before any order is written.
        assertEquals("请添加收货地址", text(checkout, R.id.checkout_consignee));
        checkout.findViewById(R.id.checkout_submit).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        // The orders count taken before opening stays the same.
        assertEquals(orders, server.store.getJSONArray("orders").length());
    }

    @Test
    public void aRefusedCheckoutShowsTheReason() throws Exception {
        signIn();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, new Intent());
        waitFor(() -> cart.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        // The cart is emptied on the server after the cart screen has loaded, so the checkout is
        // built from a stale selection.
        server.store.getJSONObject("carts").put("1", new JSONArray()); // bought meanwhile on another device
        cart.findViewById(R.id.shop_car_footer_balance).performClick();
        start(CheckOutActivity.class, shadowOf(cart).getNextStartedActivity());
        // The server refuses the checkout with the no-goods-selected message.
        waitFor(() -> "没有选中商品".equals(ShadowToast.getTextOfLatestToast()));

        server.store.getJSONObject("goods_info").getJSONObject("3").getJSONObject("specs")
                .getJSONObject("prd_list").getJSONObject("33").put("prd_number", 1);
        // Buy-now extras ask for 2 of spec 33, whose stock was just set to 1, so the server
        // answers with the only-1-left toast. goods_number is a String extra.
        start(CheckOutActivity.class, new Intent().putExtra("goods_id", "3").putExtra("prd_id", "33").putExtra("goods_number", "2"));
        waitFor(() -> "该商品只剩下1件啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helperScreensChooseAddressCouponPointsAndBalanceForTheOrder() throws Exception {
        CheckOutActivity checkout = checkoutFromCart();

        AddressListActivity addresses = pick(checkout, R.id.checkout_address, AddressListActivity.class);
        ListView list = addresses.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null);
        row(list, 1).performClick();
        answer(checkout, addresses);
        // Picking the second address makes the server price shipping at 10.00, which arrives
        // asynchronously.
        waitFor(() -> text(checkout, R.id.checkout_fee).equals("运费：￥10.00"));
        assertEquals("广东省 广州市 越秀区 中山五路2号", text(checkout, R.id.checkout_address_text));

        DiscountSelectActivity coupons = pick(checkout, R.id.checkout_discount, DiscountSelectActivity.class);
        ListView couponList = coupons.findViewById(R.id.list);
        assertEquals(1, couponList.getAdapter().getCount()); // the 100 yuan coupon is out of reach
        // performItemClick needs a row view, built here by the adapter.
        couponList.performItemClick(row(couponList, 0), 0, 0);
        answer(checkout, coupons);

        PointActivity points = pick(checkout, R.id.checkout_point, PointActivity.class);
        // 120 points, of which 100 may be used.
        assertEquals("您有 120 积分,本次可以使用 100 积分", text(points, R.id.balance_text));
        type(points, R.id.balance_use, "100");
        points.findViewById(R.id.invoice_save).performClick();
        answer(checkout, points);

        BalancePayActivity balance = pick(checkout, R.id.checkout_balance, BalancePayActivity.class);
        type(balance, R.id.balance_use, "20");
        balance.findViewById(R.id.invoice_save).performClick();
        answer(checkout, balance);

        PaymentActivity payments = pick(checkout, R.id.checkout_payment, PaymentActivity.class);
        ListView payList = payments.findViewById(R.id.payment_list);
        // Row 2 of the payment list is cash on delivery.
        payList.performItemClick(row(payList, 2), 2, 2);
        answer(checkout, payments);
        // 99.60 + 10.00 fee - 5 coupon - 1.00 for 100 points - 20 balance
        assertEquals("实付款：￥83.60", text(checkout, R.id.checkout_pay));
        assertEquals("支付方式：货到付款", text(checkout, R.id.checkout_payment));

        checkout.findViewById(R.id.checkout_submit).performClick();
        // A cash-on-delivery order finishes the checkout directly with a success toast, without
        // opening a pay screen.
        waitFor(checkout::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        JSONObject order = lastOrder();
        assertEquals("83.60", order.getString("money_paid"));
        assertEquals("20.00", order.getString("use_account"));
        assertEquals(100, order.getInt("score_discount"));
        assertEquals("待发货", order.getString("order_status_name"));
        // Balance 88.50 − 20.00 = 68.50 and points 120 − 100 = 20, and coupon 2 is marked used.
        assertEquals("68.50", user().getString("balance"));
        assertEquals(20, user().getInt("points"));
        assertEquals(1, ShopServer.find(server.store.getJSONArray("coupons"), "id", "2").getInt("used"));
    }

    @Test
    public void serverRefusesMoreBalanceThanTheUserHas() throws Exception {
        CheckOutActivity checkout = checkoutFromCart();
        checkout.findViewById(R.id.checkout_balance).performClick();
        // 90 is more than the user's 88.50; the result is injected directly so the picker's own
        // limit never applies.
        Intent tooMuch = new Intent().putExtra("balance", 90f);
        shadowOf(checkout).receiveResult(new Intent(checkout, BalancePayActivity.class), Activity.RESULT_OK, tooMuch);
        checkout.findViewById(R.id.checkout_submit).performClick();
        // The server rejects the order, the checkout stays open and the balance is untouched.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checkout.isFinishing());
        assertEquals("88.50", user().getString("balance"));
    }

    @Test
    public void buyNowChecksOutOneGoodsWithoutTouchingTheCart() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("goods_id", "3").putExtra("prd_id", "33").putExtra("goods_number", "2")
                .putExtra("price", "62.00").putExtra("label", "黑色 M").putExtra("goods_name", "纯棉T恤").putExtra("has_act", 0);
        CheckOutActivity checkout = start(CheckOutActivity.class, intent);
        // 2 × 62.00 = 124.00.
        waitFor(() -> text(checkout, R.id.checkout_total).equals("商品金额：￥124.00"));
        DiscountSelectActivity coupons = pick(checkout, R.id.checkout_discount, DiscountSelectActivity.class);
        // buy_now carries the bought count, 2.
        assertEquals(2, coupons.getIntent().getIntExtra("buy_now", 0));
        // At 124.00 two coupons are listed, against one for the 99.60 cart checkout.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.list)).getAdapter().getCount());

        checkout.findViewById(R.id.checkout_submit).performClick();
        next(checkout);
        assertEquals("124.00", lastOrder().getString("money_paid"));
        // Buy-now leaves both cart lines alone and takes 2 from spec 33's stock of 8, leaving 6.
        assertEquals(2, server.store.getJSONObject("carts").getJSONArray("1").length());
        assertEquals(6, server.store.getJSONObject("goods_info").getJSONObject("3").getJSONObject("specs")
                .getJSONObject("prd_list").getJSONObject("33").getInt("prd_number"));
    }

    @Test
    public void remarkWechatIdAndInvoiceTitleGoBackToCheckout() throws Exception {
        InvoiceActivity remark = start(InvoiceActivity.class, new Intent().putExtra("remark", ""));
        assertEquals("备注", text(remark, R.id.text));
        type(remark, R.id.invoice_taitou, "x");
        remark.findViewById(R.id.invoice_save).performClick();
        // The remark screen returns the typed text under "remark"; the WeChat-name screen below
        // uses the same key.
        assertEquals("x", shadowOf(remark).getResultIntent().getStringExtra("remark"));

        WxNameActivity wxName = start(WxNameActivity.class, new Intent());
        type(wxName, R.id.invoice_taitou, "wx1");
        wxName.findViewById(R.id.invoice_save).performClick();
        assertEquals("wx1", shadowOf(wxName).getResultIntent().getStringExtra("remark"));

        signIn();
        InvoiceInfoActivity invoice = start(InvoiceInfoActivity.class, new Intent().putExtra("payment", "{}"));
        invoice.findViewById(R.id.add_invoice).performClick();
        assertEquals("抬头不能为空", ShadowToast.getTextOfLatestToast());
        invoice.findViewById(R.id.invoice_save).performClick();
        // Saving with no title returns inv_type −1.
        assertEquals(-1, shadowOf(invoice).getResultIntent().getIntExtra("inv_type", 0));

        invoice = start(InvoiceInfoActivity.class, new Intent().putExtra("payment", "{}"));
        type(invoice, R.id.invoice_taitou, "王小明");
        invoice.findViewById(R.id.add_invoice).performClick();
        // invoice is reassigned above, so a final copy is needed for the method reference in
        // waitFor.
        InvoiceInfoActivity added = invoice;
        // Adding a title finishes the screen only after the server answers.
        waitFor(added::isFinishing);
        assertEquals(11, shadowOf(added).getResultIntent().getIntExtra("inv_type", 0));
        assertEquals("王小明", shadowOf(added).getResultIntent().getStringExtra("inv_payee"));
    }

    @Test
    public void discountAndPaymentPickersWithoutAnOrder() {
        DiscountSelectActivity discount = start(DiscountSelectActivity.class, new Intent());
        discount.findViewById(R.id.discount_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(discount).getResultCode());
        // Without an order, clicking the discount text returns OK with id and money both "0".
        assertEquals("0", shadowOf(discount).getResultIntent().getStringExtra("id"));
        assertEquals("0", shadowOf(discount).getResultIntent().getStringExtra("money"));

        PaymentActivity payment = start(PaymentActivity.class, new Intent());
        // With no payment_list extra the list is empty.
        assertEquals(0, ((ListView) payment.findViewById(R.id.payment_list)).getAdapter().getCount());
    }

    @Test
    public void balanceAndPointsKeepToTheirLimits() {
        Intent balanceIntent = new Intent().putExtra("balance_pay", "10").putExtra("totalPrice", 5f);
        BalancePayActivity balance = start(BalancePayActivity.class, balanceIntent);
        // The usable amount is capped at totalPrice, 5.0, below the 10 balance.
        assertEquals("10 余额，最多可使用5.0", text(balance, R.id.balance_text));
        // The empty field and 11 are pressed only to show the screen survives them; only 6 is
        // checked, answered by a toast with the 5.0 cap.
        balance.findViewById(R.id.invoice_save).performClick();
        type(balance, R.id.balance_use, "11");
        balance.findViewById(R.id.invoice_save).performClick();
        type(balance, R.id.balance_use, "6");
        balance.findViewById(R.id.invoice_save).performClick();
        assertEquals("5.0", ShadowToast.getTextOfLatestToast());
        assertFalse(balance.isFinishing());
        type(balance, R.id.balance_use, ".");
        balance.findViewById(R.id.invoice_save).performClick();
        // A bare "." is refused with an empty toast and the screen stays open.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(balance.isFinishing());
        type(balance, R.id.balance_use, "4.006");
        balance.findViewById(R.id.invoice_save).performClick();
        // 4.006 comes back rounded to two places, 4.01.
        assertEquals(4.01f, shadowOf(balance).getResultIntent().getFloatExtra("balance", 0), 0.0001);

        Intent pointIntent = new Intent().putExtra("pointAll", "730").putExtra("totalPrice", 55f).putExtra("fee", 5f);
        PointActivity points = start(PointActivity.class, pointIntent);
        // 730 points show 700 usable, and 200 below shows 200, so in these cases the usable figure
        // lands on whole hundreds.
        assertEquals("您有 730 积分,本次可以使用 700 积分", text(points, R.id.balance_text));
        type(points, R.id.balance_use, "150");
        points.findViewById(R.id.invoice_save).performClick();
        assertEquals("积分数量必须是大于100的整数", ShadowToast.getTextOfLatestToast());
        // A count off the hundred is refused with a toast and the field is reset to "0".
        assertEquals("0", text(points, R.id.balance_use));
        type(points, R.id.balance_use, "800");
        points.findViewById(R.id.invoice_save).performClick();
        // 800 exceeds the 700 usable.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        type(points, R.id.balance_use, "0");
        points.findViewById(R.id.invoice_save).performClick();
        // Zero is accepted and returned as 0.
        assertEquals(0, shadowOf(points).getResultIntent().getIntExtra("point", -1));
        // all of one's points may be used
        PointActivity all = start(PointActivity.class, pointIntent.putExtra("pointAll", "200"));
        assertEquals("您有 200 积分,本次可以使用 200 积分", text(all, R.id.balance_text));
        type(all, R.id.balance_use, "200");
        all.findViewById(R.id.invoice_save).performClick();
        assertEquals(200, shadowOf(all).getResultIntent().getIntExtra("point", -1));
    }

    @Test
    public void wechatCardsAreCheckedByTheServer() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("totalPrice", 99.6f).putExtra("wxCard", "");
        WXCardActivity card = start(WXCardActivity.class, intent);
        type(card, R.id.invoice_taitou, "WX300");
        card.findViewById(R.id.invoice_save).performClick();
        // WX300 is known to the server but its condition is not met at 99.6, so the screen stays
        // open.
        waitFor(() -> "未满足使用卡券条件".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());

        type(card, R.id.invoice_taitou, "WX200");
        card.findViewById(R.id.invoice_save).performClick();
        waitFor(() -> card.findViewById(R.id.wxcard_layout).getVisibility() == View.VISIBLE);
        // A valid card reveals the points layout: 300 points, every 10 points worth 1.
        assertEquals("您有300积分，每10积分可抵扣1元", text(card, R.id.wx_card_hint));
        type(card, R.id.wx_card_point, "310");
        card.findViewById(R.id.invoice_save).performClick();
        // 310 exceeds the 300 held and is refused locally.
        assertEquals("您没有足够的积分", ShadowToast.getTextOfLatestToast());
        type(card, R.id.wx_card_point, "250");
        card.findViewById(R.id.invoice_save).performClick();
        Intent result = shadowOf(card).getResultIntent();
        assertEquals(2f, result.getFloatExtra("amount", 0), 0);
        // 250 points come back as a bonus of 25, i.e. 250 / 10, with amount 2 and card_type 1.
        assertEquals(25f, result.getFloatExtra("wxCardBonus", 0), 0);
        assertEquals(1, result.getIntExtra("card_type", 0));

        WXCardActivity unknown = start(WXCardActivity.class, intent);
        type(unknown, R.id.invoice_taitou, "NOPE");
        unknown.findViewById(R.id.invoice_save).performClick();
        // An unknown card closes the screen with a not-found toast and returns an empty wxCard.
        waitFor(unknown::isFinishing);
        assertEquals("卡券不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", shadowOf(unknown).getResultIntent().getStringExtra("wxCard"));
    }

    private com.telvevex.activity.PayActivity payScreen(String orderSn) {
        ArrayList<PAYMENT> methods = new ArrayList<PAYMENT>();
        // Row 0 is WeChat pay and row 1 is balance pay, matching the rows the pay tests click.
        for (String[] m : new String[][] {{"wxpay", "微信支付"}, {"balance", "余额支付"}}) {
            PAYMENT p = new PAYMENT();
            p.pay_code = m[0];
            p.pay_name = m[1];
            methods.add(p);
        }
        // The ArrayList is put as a Serializable extra, so PAYMENT must be serializable for the
        // intent to carry it.
        Intent intent = new Intent().putExtra("order_sn", orderSn).putExtra("main_order_sn", "M" + orderSn)
                .putExtra("m_order_sn", orderSn).putExtra("payment_list", methods);
        return start(com.telvevex.activity.PayActivity.class, intent);
    }

    @Test
    public void anOrderIsPaidFromTheBalance() throws Exception {
        signIn();
        com.telvevex.activity.PayActivity pay = payScreen("20261201901");
        assertEquals("订单号：20261201901", text(pay, R.id.pay_order_sn));
        ListView list = pay.findViewById(R.id.pay_list);
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Balance goes from 88.50 to 8.70, so 79.80 was taken for order 0.
        assertEquals("8.70", user().getString("balance"));
        JSONObject order = server.store.getJSONArray("orders").getJSONObject(0);
        assertEquals("待发货", order.getString("order_status_name"));
        assertEquals("0", order.getJSONObject("status").getString("pay"));
    }

    @Test
    public void wechatPayLeavesTheOrderUnpaid() throws Exception {
        signIn();
        com.telvevex.activity.PayActivity pay = payScreen("20261201901");
        ListView list = pay.findViewById(R.id.pay_list);
        list.performItemClick(row(list, 0), 0, 0);
        Intent wx = next(pay);
        assertEquals(PayActivity.class.getName(), wx.getComponent().getClassName());
        // Choosing WeChat opens the WeChat pay screen and leaves the order unpaid.
        assertEquals("0", server.store.getJSONArray("orders").getJSONObject(0).getString("order_status"));

        WxPayServer wxServer = new WxPayServer();
        // The WeChat screen reads its unified-order address from this property.
        System.setProperty("wx_order_url", wxServer.start());
        try {
            PayActivity wechat = start(PayActivity.class, wx);
            wechat.findViewById(R.id.unifiedorder_btn).performClick();
            // The prepay id is shown once the unified-order reply comes back.
            waitFor(() -> text(wechat, R.id.editText_prepay_id).startsWith("prepay_id\nwx"));
            wechat.findViewById(R.id.appay_pre_btn).performClick();
            wechat.findViewById(R.id.appay_btn).performClick();
            // The request the app passed to the WeChat API, as recorded in WXAPIFactory.lastReq.
            PayReq sent = (PayReq) WXAPIFactory.lastReq;
            assertEquals(wxServer.orders.get(0).get("prepay_id"), sent.prepayId);
            assertEquals("prepay_id=" + sent.prepayId, sent.packageValue);
            // Sending the pay request does not change the server's trade state or open another
            // screen.
            assertEquals("NOTPAY", wxServer.orders.get(0).get("trade_state"));
            assertEquals("1", wxServer.orders.get(0).get("total_fee"));
            assertNull(shadowOf(wechat).getNextStartedActivity());
        } finally {
            wxServer.stop();
            // Stopping the server and clearing the property keep later tests from reaching it.
            System.clearProperty("wx_order_url");
        }
    }

    @Test
    public void wechatPayWithoutAPrepayOrderStaysOnTheScreen() {
        PayActivity wechat = start(PayActivity.class, new Intent());
        wechat.findViewById(R.id.appay_pre_btn).performClick();
        // Without a prepay order the pay-request step leaves the field empty.
        assertEquals("", text(wechat, R.id.editText_prepay_id));
        // the unified-order server cannot be reached
        System.setProperty("wx_order_url", "http://127.0.0.1:1/pay/unifiedorder");
        try {
            wechat.findViewById(R.id.unifiedorder_btn).performClick();
            waitFor(() -> "获取预支付订单失败".equals(ShadowToast.getTextOfLatestToast()));
            wechat.findViewById(R.id.appay_pre_btn).performClick();
            // After the failed request the field is still empty, and the screen stays open.
            assertEquals("", text(wechat, R.id.editText_prepay_id));
        } finally {
            System.clearProperty("wx_order_url");
        }
    }
}
