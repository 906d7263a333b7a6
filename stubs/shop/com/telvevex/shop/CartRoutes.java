package com.telvevex.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * The stand-in server's routes for the cart and checkout: each user's cart ("carts", user id ->
 * lines), addresses, invoice titles, WeChat card codes, gift cards, the payment methods, the
 * orders created at checkout ("orders", shaped as the app's OrderInfo reads them) and their
 * payment. Balance and points are the user's own fields ("balance", "points"); coupons are the
 * account extras' "coupons".
 */
public class CartRoutes {

    static final String SHOP_ID = "1";
    static final String SHOP_NAME = "商城自营";

    public static void register(ShopServer s) throws Exception {
        s.seed("/shop-cart.json");

        // ---- cart
        s.route("app_cart", "get_cart_goods_list", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject goods = new JSONObject();
            JSONArray lines = cart(s, user);
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lineJson(s, lines.getJSONObject(i));
                if (!goods.has(line.getString("shop_id"))) {
                    goods.put(line.getString("shop_id"), new JSONArray());
                }
                goods.getJSONArray(line.getString("shop_id")).put(line);
            }
            return new JSONObject().put("goods", goods);
        });

        s.route("app_cart", "create", request -> {
            JSONObject user = s.signedIn(request);
            String goodsId = request.body.optString("goods_id");
            String prdId = request.body.optString("prd_id");
            int number = request.body.optInt("goods_number");
            if (goodsOf(s, goodsId) == null) {
                throw new ShopServer.Refused("商品不存在");
            }
            JSONObject prdList = products(s, goodsId);
            if (prdList != null && prdList.length() > 0 && !prdList.has(prdId)) {
                throw new ShopServer.Refused("请选择商品规格");
            }
            JSONArray lines = cart(s, user);
            JSONObject line = null;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                if (l.getString("goods_id").equals(goodsId) && l.optString("prd_id").equals(prdList == null || prdList.length() == 0 ? "" : prdId)) {
                    line = l;
                }
            }
            int total = number + (line == null ? 0 : line.getInt("goods_number"));
            checkNumber(s, goodsId, prdId, total);
            if (line == null) {
                line = new JSONObject().put("rec_id", String.valueOf(nextId(s, "rec"))).put("goods_id", goodsId)
                        .put("prd_id", prdList == null || prdList.length() == 0 ? "" : prdId).put("shop_id", SHOP_ID);
                lines.put(line);
            }
            line.put("goods_number", total);
            return null;
        });

        s.route("app_cart", "chenge_goods_number", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject line = ShopServer.find(cart(s, user), "rec_id", request.body.optString("rec_id"));
            if (line == null) {
                throw new ShopServer.Refused("购物车中没有该商品");
            }
            int number = request.body.optInt("goods_number");
            checkNumber(s, line.getString("goods_id"), line.optString("prd_id"), number);
            line.put("goods_number", number);
            return null;
        });

        s.route("app_cart", "delete_goods", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray lines = cart(s, user);
            for (int i = 0; i < lines.length(); i++) {
                if (lines.getJSONObject(i).getString("rec_id").equals(request.body.optString("cart_id"))) {
                    lines.remove(i);
                    return null;
                }
            }
            throw new ShopServer.Refused("购物车中没有该商品");
        });

        // ---- checkout
        s.route("app_order", "step_checkout_new", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray chosen = chosenLines(s, user, request.body.optJSONObject("cart"));
            JSONArray order = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                order.put(lineJson(s, chosen.getJSONObject(i)));
            }
            JSONObject content = checkout(s, user, order);
            JSONObject discount = new JSONObject();
            JSONArray coupons = coupons(s, user, content.getDouble("total_price"));
            for (int i = 0; i < coupons.length(); i++) {
                discount.put(coupons.getJSONObject(i).getString("coupon_sn"), coupons.getJSONObject(i));
            }
            return content.put("order", order).put("discount", discount);
        });

        s.route("app_order", "one_click_buy", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject line = buyNowLine(s, request.body);
            JSONArray goods = new JSONArray().put(lineJson(s, line));
            JSONObject content = checkout(s, user, goods);
            return content.put("goods", goods.getJSONObject(0))
                    .put("discount", coupons(s, user, content.getDouble("total_price")));
        });

        s.route("app_order", "calc_deliver_fee", request -> {
            s.signedIn(request);
            double fee = fee(s, request.body.optString("dist_id"));
            return new JSONObject().put("fee", money(fee)).put("shops", new JSONObject().put(SHOP_ID, money(fee)));
        });

        s.route("app_order", "weixin_search", request -> {
            s.signedIn(request);
            JSONObject card = ShopServer.find(s.store.getJSONArray("wx_card_codes"), "code", request.body.optString("code"));
            if (card == null) {
                throw new ShopServer.Refused("卡券不存在");
            }
            if (card.optBoolean("used")) {
                throw new ShopServer.Refused("卡券已使用");
            }
            if (request.body.optDouble("total_price", 0) < card.optDouble("min_total", 0)) {
                throw new ShopServer.Refused("订单金额未满" + card.optString("min_total") + "元");
            }
            JSONObject content = new JSONObject().put("type", card.getString("type"));
            if (card.getString("type").equals("member_card")) {
                return content.put("bonus", card.getString("bonus")).put("de_discount", card.getString("de_discount"));
            }
            return content.put("amount", card.getString("amount"));
        });

        s.route("app_order", "step_confirm_new", request -> confirm(s, request, false));
        s.route("app_order", "step_confirm", request -> confirm(s, request, true));

        // ---- payment of an order: balance pays at once, cash on delivery ships first, an online
        // method hands back the order for the payment provider and leaves it unpaid
        s.route("app_order", "step_pay", request -> {
            JSONObject user = s.signedIn(request);
            String sn = request.body.optString("order_sn");
            JSONObject order = null;
            JSONArray orders = s.store.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.getString("user_id").equals(user.getString("id")) && (sn.equals(o.getString("order_sn"))
                        || sn.equals(o.getString("main_order_sn")) || sn.equals(o.getString("m_order_sn")))) {
                    order = o;
                }
            }
            if (order == null) {
                throw new ShopServer.Refused("订单不存在");
            }
            if (!order.getString("order_status").equals("0")) {
                throw new ShopServer.Refused("该订单无需支付");
            }
            JSONObject payment = ShopServer.find(s.store.getJSONArray("payments"), "pay_code", request.body.optString("pay_code"));
            if (payment == null) {
                throw new ShopServer.Refused("请选择支付方式");
            }
            double due = order.getDouble("money_paid");
            order.put("pay_code", payment.getString("pay_code")).put("pay_name", payment.getString("pay_name"));
            if (payment.getString("pay_code").equals("balance")) {
                double balance = user.optDouble("balance", 0);
                if (balance < due) {
                    throw new ShopServer.Refused("余额不足");
                }
                user.put("balance", money(balance - due));
                order.put("use_account", money(order.getDouble("use_account") + due));
                paid(order);
            } else if (payment.optString("is_cod").equals("1")) {
                paid(order);
            }
            return new JSONObject().put("order_sn", order.getString("order_sn")).put("order_amount", money(due))
                    .put("pay_code", payment.getString("pay_code")).put("subject", order.getJSONArray("goods")
                            .getJSONObject(0).getString("goods_name")).put("desc", SHOP_NAME)
                    .put("order_status", order.getString("order_status")).put("order_status_name", order.getString("order_status_name"));
        });

        // ---- invoice titles
        s.route("app_user", "invoice_list", request -> {
            JSONObject user = s.signedIn(request);
            return new JSONObject().put("invoice_list", invoices(s, user));
        });

        s.route("app_order", "invoice_save", request -> {
            JSONObject user = s.signedIn(request);
            if (request.body.optString("invoice_title").trim().isEmpty()) {
                throw new ShopServer.Refused("抬头不能为空");
            }
            int id = nextId(s, "invoice");
            s.store.getJSONArray("invoices").put(new JSONObject().put("id", id).put("user_id", user.getString("id"))
                    .put("invoice_title", request.body.optString("invoice_title"))
                    .put("invoice_content", request.body.optString("invoice_content")));
            return new JSONObject().put("id", id);
        });

        s.route("app_user", "invoice_del", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray all = s.store.getJSONArray("invoices");
            for (int i = 0; i < all.length(); i++) {
                JSONObject invoice = all.getJSONObject(i);
                if (invoice.getString("user_id").equals(user.getString("id")) && invoice.getInt("id") == request.body.optInt("invoice_id")) {
                    all.remove(i);
                    return null;
                }
            }
            throw new ShopServer.Refused("发票不存在");
        });

        // ---- addresses
        s.route("app_user", "get_all_user_addr", request -> addresses(s, s.signedIn(request)));

        s.route("app_user", "addr_save", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject b = request.body;
            if (b.optString("consignee").trim().isEmpty()) {
                throw new ShopServer.Refused("请填写收货人姓名");
            }
            if (!b.optString("mobile").matches("1\\d{10}")) {
                throw new ShopServer.Refused("手机号码不合法");
            }
            if (b.optString("address").trim().isEmpty()) {
                throw new ShopServer.Refused("请填写详细地址");
            }
            String[] names = regionNames(s, b.optString("province_code"), b.optString("city_code"), b.optString("district_code"));
            if (names == null) {
                throw new ShopServer.Refused("请选择所在地区");
            }
            JSONArray mine = addresses(s, user);
            JSONObject address = ShopServer.find(mine, "address_id", b.optString("address_id"));
            if (address == null) {
                if (!b.optString("address_id").isEmpty() && !b.optString("address_id").equals("0")) {
                    throw new ShopServer.Refused("地址不存在");
                }
                address = new JSONObject().put("address_id", nextId(s, "address")).put("user_id", user.getString("id"))
                        .put("is_default", mine.length() == 0 ? 1 : 0);
                s.store.getJSONArray("addresses").put(address);
            }
            address.put("consignee", b.optString("consignee")).put("mobile", b.optString("mobile"))
                    .put("address", b.optString("address")).put("zipcode", b.optString("zipcode"))
                    .put("email", b.optString("email")).put("province_code", b.optString("province_code"))
                    .put("city_code", b.optString("city_code")).put("district_code", b.optString("district_code"))
                    .put("province_name", names[0]).put("city_name", names[1]).put("district_name", names[2]);
            return new JSONObject().put("address_id", address.getInt("address_id"));
        });

        s.route("app_user", "addr_del", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray all = s.store.getJSONArray("addresses");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.getString("user_id").equals(user.getString("id")) && a.getString("address_id").equals(request.body.optString("address_id"))) {
                    if (a.optInt("is_default") == 1) {
                        throw new ShopServer.Refused("默认地址不能删除");
                    }
                    all.remove(i);
                    return null;
                }
            }
            throw new ShopServer.Refused("地址不存在");
        });

        s.route("app_user", "addr_set_default", request -> {
            JSONArray mine = addresses(s, s.signedIn(request));
            JSONObject chosen = ShopServer.find(mine, "address_id", request.body.optString("address_id"));
            if (chosen == null) {
                throw new ShopServer.Refused("地址不存在");
            }
            for (int i = 0; i < mine.length(); i++) {
                mine.getJSONObject(i).put("is_default", 0);
            }
            chosen.put("is_default", 1);
            return null;
        });

        s.route("app_good", "get_region", request -> {
            JSONArray tree = s.store.getJSONArray("region_tree");
            for (int i = 0; i < tree.length(); i++) {
                JSONObject p = tree.getJSONObject(i);
                if (!sameName(p.getString("name"), request.body.optString("province_name"))) {
                    continue;
                }
                JSONArray cities = p.getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    if (!sameName(c.getString("name"), request.body.optString("city_name"))) {
                        continue;
                    }
                    JSONArray districts = c.getJSONArray("districts");
                    for (int k = 0; k < districts.length(); k++) {
                        JSONObject d = districts.getJSONObject(k);
                        if (sameName(d.getString("name"), request.body.optString("district_name"))) {
                            return new JSONObject().put("province", p.getInt("province_id")).put("city", c.getInt("city_id"))
                                    .put("district", d.getInt("district_id"));
                        }
                    }
                }
            }
            throw new ShopServer.Refused("该地区暂不支持配送");
        });

        // ---- gift cards
        s.route("app_user", "card_recharge", request -> {
            JSONObject user = s.signedIn(request);
            JSONObject card = ShopServer.find(s.store.getJSONArray("gift_cards"), "card_sn", request.body.optString("card_sn"));
            if (card == null || !card.getString("card_code").equals(request.body.optString("withdraw_passwd"))) {
                throw new ShopServer.Refused("卡号或密码错误");
            }
            if (card.has("user_id")) {
                throw new ShopServer.Refused("该卡已使用");
            }
            card.put("user_id", user.getString("id")).put("create_time", now());
            user.put("balance", money(user.optDouble("balance", 0) + card.getDouble("card_amount")));
            return null;
        });

        s.route("app_user", "get_card_recharge_list", request -> {
            JSONObject user = s.signedIn(request);
            JSONArray list = new JSONArray();
            JSONArray cards = s.store.getJSONArray("gift_cards");
            for (int i = cards.length() - 1; i >= 0; i--) {
                JSONObject card = cards.getJSONObject(i);
                if (user.getString("id").equals(card.optString("user_id"))) {
                    list.put(new JSONObject().put("card_sn", card.getString("card_sn"))
                            .put("card_amount", card.getString("card_amount")).put("create_time", card.getString("create_time")));
                }
            }
            return new JSONObject().put("list", list);
        });
    }

    // ---------------------------------------------------------------- checkout and orders

    /** The checkout page for these goods lines: prices, addresses, payments, invoices, balance, points. */
    static JSONObject checkout(ShopServer s, JSONObject user, JSONArray lines) throws JSONException {
        JSONArray addrList = new JSONArray();
        JSONArray mine = addresses(s, user);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < mine.length(); i++) {
                if ((mine.getJSONObject(i).optInt("is_default") == 1) == (pass == 0)) {
                    addrList.put(mine.getJSONObject(i));
                }
            }
        }
        return new JSONObject().put("total_price", money(goodsAmount(lines))).put("discount_price", "0.00")
                .put("addr_list", addrList).put("payment", s.store.getJSONArray("payments"))
                .put("invoice_list", invoices(s, user))
                .put("user", new JSONArray().put(new JSONObject().put("mobile", user.optString("mobile"))
                        .put("account", money(user.optDouble("balance", 0)))))
                .put("score", new JSONArray().put(new JSONObject().put("score", user.optInt("points")))
                        .put(new JSONObject().put("score", JSONObject.NULL)))
                .put("invoice_switch", user.optInt("invoice_switch")).put("score_convert", 100);
    }

    /** Creates the order of a confirm: checks and spends balance, points, coupon and card. */
    static JSONObject confirm(ShopServer s, ShopServer.Request request, boolean buyNow) throws Exception {
        JSONObject user = s.signedIn(request);
        JSONObject o = request.body.optJSONObject("order");
        if (o == null) {
            throw new ShopServer.Refused("订单信息不完整");
        }
        JSONArray lines = new JSONArray();
        if (buyNow) {
            lines.put(buyNowLine(s, o.optJSONObject("buy_now") == null ? new JSONObject() : o.getJSONObject("buy_now")));
        } else {
            JSONArray goods = o.optJSONArray("goods");
            for (int i = 0; goods != null && i < goods.length(); i++) {
                JSONObject line = ShopServer.find(cart(s, user), "rec_id", goods.getJSONObject(i).optString("rec_id"));
                if (line == null) {
                    throw new ShopServer.Refused("购物车中没有该商品");
                }
                lines.put(line);
            }
            if (lines.length() == 0) {
                throw new ShopServer.Refused("没有选中商品");
            }
        }
        JSONObject recv = o.optJSONObject("recv_addr");
        JSONObject address = recv == null ? null : ShopServer.find(addresses(s, user), "address_id", recv.optString("address_id"));
        if (address == null) {
            throw new ShopServer.Refused("请选择收货地址");
        }
        JSONObject payment = ShopServer.find(s.store.getJSONArray("payments"), "pay_code", o.optString("pay_type"));
        if (payment == null) {
            throw new ShopServer.Refused("请选择支付方式");
        }
        JSONArray shown = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            checkNumber(s, line.getString("goods_id"), line.optString("prd_id"), line.getInt("goods_number"));
            shown.put(lineJson(s, line));
        }
        double goodsAmount = goodsAmount(shown);
        double fee = fee(s, address.getString("district_code"));
        double orderAmount = goodsAmount + fee;

        // coupon
        double discount = 0;
        JSONObject coupon = null;
        JSONArray discounts = o.optJSONArray("discount");
        if (discounts != null && discounts.length() > 0) {
            coupon = ShopServer.find(coupons(s, user, goodsAmount), "coupon_sn", discounts.getJSONObject(0).optString("coupon_sn"));
            if (coupon == null) {
                throw new ShopServer.Refused("优惠券不可用");
            }
            discount += coupon.getDouble("amount");
        }
        // WeChat card: a cash card's amount, or a member card's discount plus its points (10 a yuan)
        JSONObject card = null;
        double wxScore = o.optDouble("wx_score", 0);
        if (!o.optString("wx_code").isEmpty()) {
            card = ShopServer.find(s.store.getJSONArray("wx_card_codes"), "code", o.optString("wx_code"));
            if (card == null || card.optBoolean("used") || goodsAmount < card.optDouble("min_total", 0)) {
                throw new ShopServer.Refused("卡券不可用");
            }
            if (card.getString("type").equals("member_card")) {
                if (wxScore * 10 > card.getDouble("bonus")) {
                    throw new ShopServer.Refused("您没有足够的积分");
                }
                discount += card.getDouble("de_discount") + wxScore;
            } else {
                discount += card.getDouble("amount");
            }
        }
        // points: whole hundreds, 100 a yuan, at most half of the goods
        JSONArray score = o.optJSONArray("score");
        int points = score == null || score.length() == 0 ? 0 : score.getJSONObject(0).optInt("score");
        if (points < 0 || points % 100 != 0 || points > user.optInt("points")) {
            throw new ShopServer.Refused("积分不足");
        }
        if (points / 100.0 > Math.floor(goodsAmount / 2)) {
            throw new ShopServer.Refused("本次最多可以使用 " + (int) Math.floor(goodsAmount / 2) * 100 + " 积分");
        }
        double payable = Math.max(0, orderAmount - discount - points / 100.0);
        double useAccount = o.optDouble("use_account", 0);
        if (useAccount < 0 || useAccount > user.optDouble("balance", 0) + 0.001) {
            throw new ShopServer.Refused("余额不足");
        }
        if (useAccount > payable + 0.001) {
            throw new ShopServer.Refused("余额使用超出订单金额");
        }
        double due = Math.round((payable - useAccount) * 100) / 100.0;

        // spend
        user.put("balance", money(user.optDouble("balance", 0) - useAccount));
        user.put("points", user.optInt("points") - points);
        if (coupon != null) {
            ShopServer.find(s.store.getJSONArray("coupons"), "id", coupon.getString("coupon_sn")).put("used", 1);
        }
        if (card != null) {
            card.put("used", true);
        }
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            takeStock(s, line.getString("goods_id"), line.optString("prd_id"), line.getInt("goods_number"));
            if (!buyNow) {
                JSONArray mineCart = cart(s, user);
                for (int j = 0; j < mineCart.length(); j++) {
                    if (mineCart.getJSONObject(j).getString("rec_id").equals(line.getString("rec_id"))) {
                        mineCart.remove(j);
                        break;
                    }
                }
            }
        }
        JSONArray orders = s.store.getJSONArray("orders");
        int id = nextId(s, "order");
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
        JSONObject order = new JSONObject().put("order_id", String.valueOf(id)).put("order_sn", sn)
                .put("main_order_sn", "M" + sn).put("m_order_sn", sn).put("user_id", user.getString("id"))
                .put("add_time", now()).put("goods_amount", money(goodsAmount)).put("order_amount", money(orderAmount))
                .put("shipping_fee", money(fee)).put("discount", money(discount)).put("discount_price", money(discount))
                .put("score_discount", points).put("use_account", money(useAccount)).put("money_paid", money(due))
                .put("main_money_paid", money(due)).put("consignee", address.getString("consignee"))
                .put("mobile", address.getString("mobile"))
                .put("complete_address", address.getString("province_name") + address.getString("city_name")
                        + address.getString("district_name") + address.getString("address"))
                .put("add_message", o.optString("add_msg")).put("we_chat", o.optString("we_chat"))
                .put("invoice_title", o.optString("invoice_title")).put("invoice_content", o.optString("invoice_content"))
                .put("pay_code", payment.getString("pay_code")).put("pay_name", payment.getString("pay_name"))
                .put("shipping_name", "").put("shipping_no", "").put("shop_name", SHOP_NAME).put("shop_avatar", "")
                .put("refund_status", 0).put("comment_flag", 0).put("goods", shown);
        if (due == 0 || payment.optString("is_cod").equals("1")) {
            paid(order);
        } else {
            order.put("order_status", "0").put("order_status_name", "待付款").put("status", new JSONObject()
                    .put("cancel", "1").put("pay", "1").put("confirm", "0").put("comment", "0").put("return", "0"));
        }
        orders.put(order);
        return new JSONObject().put("money_paid", due).put("pay", order.getJSONObject("status").getString("pay")).put("order_sn", sn).put("main_order_sn", "M" + sn)
                .put("m_order_sn", sn).put("order_amount", money(orderAmount)).put("payment", s.store.getJSONArray("payments"));
    }

    /** Marks an order paid (or cash on delivery): it now waits for shipment. */
    static void paid(JSONObject order) throws JSONException {
        order.put("order_status", "3").put("order_status_name", "待发货").put("status", new JSONObject()
                .put("cancel", "1").put("pay", "0").put("confirm", "0").put("comment", "0").put("return", "0"));
    }

    // ---------------------------------------------------------------- helpers

    static JSONArray cart(ShopServer s, JSONObject user) throws JSONException {
        JSONObject carts = s.store.getJSONObject("carts");
        if (!carts.has(user.getString("id"))) {
            carts.put(user.getString("id"), new JSONArray());
        }
        return carts.getJSONArray(user.getString("id"));
    }

    /** The cart lines named by checkout's {shop id: "rec id[,rec id...]"}. */
    static JSONArray chosenLines(ShopServer s, JSONObject user, JSONObject chosen) throws JSONException {
        JSONArray out = new JSONArray();
        if (chosen != null) {
            for (Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
                for (String rec : chosen.getString(keys.next()).split(",")) {
                    JSONObject line = ShopServer.find(cart(s, user), "rec_id", rec.trim());
                    if (line != null) {
                        out.put(line);
                    }
                }
            }
        }
        if (out.length() == 0) {
            throw new ShopServer.Refused("没有选中商品");
        }
        return out;
    }

    static JSONObject buyNowLine(ShopServer s, JSONObject body) throws JSONException {
        String goodsId = body.optString("goods_id");
        if (goodsOf(s, goodsId) == null) {
            throw new ShopServer.Refused("商品不存在");
        }
        JSONObject prdList = products(s, goodsId);
        String prdId = body.optString("prd_id");
        if (prdList != null && prdList.length() > 0 && !prdList.has(prdId)) {
            throw new ShopServer.Refused("请选择商品规格");
        }
        int number = body.optInt("goods_number");
        checkNumber(s, goodsId, prdId, number);
        return new JSONObject().put("rec_id", "0").put("goods_id", goodsId).put("prd_id", prdList == null || prdList.length() == 0 ? "" : prdId)
                .put("shop_id", SHOP_ID).put("goods_number", number).put("goods_price", price(goodsOf(s, goodsId), info(s, goodsId)));
    }

    static JSONObject goodsOf(ShopServer s, String goodsId) throws JSONException {
        return ShopServer.find(s.store.getJSONArray("goods"), "goods_id", goodsId);
    }

    static JSONObject info(ShopServer s, String goodsId) {
        JSONObject all = s.store.optJSONObject("goods_info");
        return all == null ? null : all.optJSONObject(goodsId);
    }

    static JSONObject products(ShopServer s, String goodsId) {
        JSONObject info = info(s, goodsId);
        JSONObject specs = info == null ? null : info.optJSONObject("specs");
        return specs == null ? null : specs.optJSONObject("prd_list");
    }

    static JSONObject product(ShopServer s, String goodsId, String prdId) {
        JSONObject list = products(s, goodsId);
        return list == null || prdId == null || prdId.isEmpty() ? null : list.optJSONObject(prdId);
    }

    static int stock(ShopServer s, String goodsId, String prdId) throws JSONException {
        JSONObject product = product(s, goodsId, prdId);
        return product != null ? product.getInt("prd_number") : goodsOf(s, goodsId).optInt("goods_number");
    }

    static int limit(ShopServer s, String goodsId) {
        JSONObject info = info(s, goodsId);
        return info == null ? 0 : info.optInt("limit_buy_num");
    }

    /** Refuses a quantity below the goods' least number or above its stock. */
    static void checkNumber(ShopServer s, String goodsId, String prdId, int number) throws JSONException {
        if (number < 1 || number < limit(s, goodsId)) {
            throw new ShopServer.Refused("限制最低购买数量为：" + Math.max(1, limit(s, goodsId)));
        }
        if (number > stock(s, goodsId, prdId)) {
            throw new ShopServer.Refused("该商品只剩下" + stock(s, goodsId, prdId) + "件啦");
        }
    }

    static void takeStock(ShopServer s, String goodsId, String prdId, int number) throws JSONException {
        JSONObject product = product(s, goodsId, prdId);
        JSONObject goods = goodsOf(s, goodsId);
        if (product != null) {
            product.put("prd_number", product.getInt("prd_number") - number);
        }
        goods.put("goods_number", goods.optInt("goods_number") - number);
    }

    /** A cart line as the app reads it (OrderGoods.parseFull). */
    static JSONObject lineJson(ShopServer s, JSONObject line) throws JSONException {
        String goodsId = line.getString("goods_id");
        JSONObject goods = goodsOf(s, goodsId);
        JSONObject info = info(s, goodsId);
        JSONObject product = product(s, goodsId, line.optString("prd_id"));
        JSONArray whosale = product == null && info != null && info.optJSONArray("whosale") != null
                ? info.getJSONArray("whosale") : new JSONArray();
        int limit = limit(s, goodsId);
        return new JSONObject().put("rec_id", line.getString("rec_id")).put("goods_id", goodsId)
                .put("prd_id", line.optString("prd_id")).put("product_id", line.optString("prd_id"))
                .put("shop_id", line.optString("shop_id", SHOP_ID)).put("goods_name", goods.getString("goods_name"))
                .put("img_url", goods.optString("goods_img")).put("goods_type", goods.optInt("goods_type"))
                .put("goods_price", product != null ? product.getString("prd_price") : line.optString("goods_price", goods.getString("shop_price")))
                .put("goods_number", String.valueOf(line.getInt("goods_number")))
                .put("goods_specs", product != null ? product.getString("prd_desc") : "")
                .put("prd_desc", product != null ? product.getString("prd_desc") : "")
                .put("prd_number", String.valueOf(stock(s, goodsId, line.optString("prd_id"))))
                .put("limit_buy_num", limit == 0 ? "null" : String.valueOf(limit)).put("whosale_list", whosale);
    }

    /** A goods' buy-now price (group buys have no cart): a running activity's, as the detail reply gives it, or shop_price. */
    static String price(JSONObject goods, JSONObject info) throws JSONException {
        JSONObject act = info == null ? null : info.optJSONObject("act");
        if (act == null || now().compareTo(act.getString("start_time")) < 0 || now().compareTo(act.getString("end_time")) > 0) {
            return goods.getString("shop_price");
        }
        JSONObject ext = new JSONObject(act.getString("ext_info"));
        return ext.has("group_buy_price") ? ext.getString("group_buy_price") : ext.getString("seckill_price");
    }

    /** What the lines cost: a quantity inside a wholesale tier takes that tier's price. */
    static double goodsAmount(JSONArray lines) throws JSONException {
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            int number = line.getInt("goods_number");
            double price = line.getDouble("goods_price");
            JSONArray tiers = line.optJSONArray("whosale_list");
            for (int j = 0; tiers != null && j < tiers.length(); j++) {
                JSONObject tier = tiers.getJSONObject(j);
                int max = tier.getInt("max_num") == 0 ? Integer.MAX_VALUE : tier.getInt("max_num");
                if (tier.getInt("min_num") <= number && number <= max) {
                    price = tier.getDouble("sale_price");
                }
            }
            total += price * number;
        }
        return Math.round(total * 100) / 100.0;
    }

    static double fee(ShopServer s, String district) throws JSONException {
        JSONObject fees = s.store.optJSONObject("delivery_fees");
        if (fees == null || !fees.has(district)) {
            throw new ShopServer.Refused("该地区暂不支持配送");
        }
        return fees.getDouble(district);
    }

    /**
     * The user's coupons (the "coupons" of the account extras) that are unused, current and reached by
     * the amount (a "满N元" in the text is the least amount), as checkout's discount entries.
     */
    static JSONArray coupons(ShopServer s, JSONObject user, double amount) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.store.getJSONArray("coupons");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            java.util.regex.Matcher least = java.util.regex.Pattern.compile("满(\\d+)元").matcher(c.optString("act_desc"));
            if (c.getString("user_id").equals(user.getString("id")) && c.optInt("used") == 0
                    && c.optString("start_time").compareTo(today) <= 0 && c.optString("end_time").compareTo(today) >= 0
                    && amount >= (least.find() ? Double.parseDouble(least.group(1)) : 0)) {
                out.put(new JSONObject().put("act_id", c.getString("id")).put("act_type", "coupon")
                        .put("act_desc", c.getString("act_desc")).put("amount", c.getString("amount"))
                        .put("coupon_sn", c.getString("id")));
            }
        }
        return out;
    }

    static JSONArray invoices(ShopServer s, JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.store.getJSONArray("invoices");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(user.getString("id"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONArray addresses(ShopServer s, JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = s.store.getJSONArray("addresses");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(user.getString("id"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** Province, city and district names of three codes, or null when they do not nest. */
    static String[] regionNames(ShopServer s, String province, String city, String district) throws JSONException {
        JSONArray tree = s.store.getJSONArray("region_tree");
        for (int i = 0; i < tree.length(); i++) {
            JSONObject p = tree.getJSONObject(i);
            JSONArray cities = p.getJSONArray("cities");
            for (int j = 0; p.getString("province_id").equals(province) && j < cities.length(); j++) {
                JSONObject c = cities.getJSONObject(j);
                JSONArray districts = c.getJSONArray("districts");
                for (int k = 0; c.getString("city_id").equals(city) && k < districts.length(); k++) {
                    JSONObject d = districts.getJSONObject(k);
                    if (d.getString("district_id").equals(district)) {
                        return new String[] {p.getString("name"), c.getString("name"), d.getString("name")};
                    }
                }
            }
        }
        return null;
    }

    /** Map and picker names may leave out the 省/市/区 ending. */
    static boolean sameName(String a, String b) {
        return !b.isEmpty() && (a.equals(b) || a.startsWith(b) || b.startsWith(a));
    }

    static int nextId(ShopServer s, String kind) throws JSONException {
        JSONObject ids = s.store.getJSONObject("cart_ids");
        int id = ids.getInt(kind) + 1;
        ids.put(kind, id);
        return id;
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
