/*
 * Runs the app's start-up screens under Robolectric against the ShopServer that the base class
 * starts fresh for each test. Each test builds an activity, lets waitFor pump the main looper
 * until the server's reply has been handled, then checks views, started intents, dialogs, toasts
 * or saved preferences. Tests edit server.store before building an activity, so the next request
 * reads the changed data, and signIn writes a session token into the userInfo preferences before a
 * screen is built. The main helper treats the layout view turning GONE as the first page having
 * loaded, and visible finds the fragment shown in fragment_container.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.telvevex.activity.GuideActivity;
import com.telvevex.activity.MainActivity;
import com.telvevex.activity.ProductListActivity;
import com.telvevex.activity.SelectAddressActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.fragment.CategoryFragment;
import com.telvevex.fragment.HomePageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start of the app: the guide, the main screen's tabs and what they fetch from the shop server. */
public class StartJobsTest extends ShopTestBase {

    /**
     * setup() drives the activity through create, start and resume, but replies arrive later on
     * the main looper, so waitFor pumps it until layout is GONE; if that never happens, as for a
     * refused region, waitFor throws an AssertionError after 10 s.
     */
    private MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.findViewById(R.id.layout).getVisibility() == View.GONE);
        return main;
    }

    /**
     * Returns the first visible fragment in fragment_container, or null when none is; the rotation
     * test counts them separately because this loop would hide a second visible one.
     */
    private Fragment visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void appStartsAsBuyerAppWithItsImageOptions() {
        // The application object must be the BuyerApp subclass, and its static image options exist
        // as soon as the app is created, before any activity runs.
        assertTrue(context() instanceof BuyerApp);
        assertNotNull(BuyerApp.displayOptions);
        assertNotNull(BuyerApp.exactlyScaleOptions);
        assertNotNull(BuyerApp.avatarOptions);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.telvevex");
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void guideIgnoresBackAndItsLastPageOpensTheMainScreen() {
        // setup() also attaches the pager, so its adapter is ready to query right away.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Back must be swallowed here: if the guide finished, the launcher path would end before
        // the main screen.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabsSwitchFragmentsAndColourTheActiveTab() {
        MainActivity main = main(null);
        assertTrue(visible(main) instanceof HomePageFragment);
        main.findViewById(R.id.tabtwo).performClick();
        // The tab click commits its fragment transaction asynchronously, so the looper must idle
        // before visible() can see the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main) instanceof CategoryFragment);
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) main.findViewById(R.id.tabtwo)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.gray), ((TextView) main.findViewById(R.id.tabone)).getCurrentTextColor());
        // the order list's Back comes with "tab"="4": the profile tab
        MainActivity profile = main(new Intent(context(), MainActivity.class).putExtra("tab", "4"));
        // Only the fourth tab is checked; the intent extra alone picks it, with no click.
        assertEquals(red, ((TextView) profile.findViewById(R.id.tabfour)).getCurrentTextColor());
        // turning the device keeps the tab shown, and only that one
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> turned.get().findViewById(R.id.layout).getVisibility() == View.GONE);
        turned.get().findViewById(R.id.tabtwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() runs a full destroy and re-create as a configuration change does; restored
        // fragments and any the activity adds again both end up in the manager, so the loop below
        // counts the visible ones.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            shown += f.getId() == R.id.fragment_container && f.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(visible(turned.get()) instanceof CategoryFragment);
        assertEquals(red, ((TextView) turned.get().findViewById(R.id.tabtwo)).getCurrentTextColor());
    }

    @Test
    public void startChecksForUpdatesOffersANewOneAndToastsARefusal() throws Exception {
        // Raising the first entry's version makes the start-up update check see a newer release;
        // the url is relative and gets the server root prepended.
        server.store.getJSONArray("app_versions").getJSONObject(0).put("version", "9.9").put("url", "img/buyer-9.9.apk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home page's progress dialog comes first
        waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新版本 9.9 已发布，是否下载？") != null);
        // Clicking the confirm button must start a VIEW intent whose data is Query.root(main) plus
        // the relative url, e.g. root + "img/buyer-9.9.apk".
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(com.ZalteZa.model.Query.root(main) + "img/buyer-9.9.apk", download.getDataString());
        // this app's own version is offered nothing
        Dialog shown = ShadowDialog.getLatestDialog();
        // Calling onReply directly feeds a crafted update reply without a network round trip; its
        // reply key matches the request the activity sends.
        main.onReply("c=app_push&m=updateapp", new JSONObject("{\"code\":0,\"content\":{\"version\":\"1.0\",\"url\":\"a.apk\"}}"), null);
        // Compared by identity: no new dialog may have been created.
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // With no versions left the server refuses the check, and the refusal text comes back as a
        // toast.
        server.store.put("app_versions", new JSONArray());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "不支持的客户端类型".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homePageShowsTheServersModules() throws Exception {
        MainActivity main = main(null);
        ListView list = main.findViewById(R.id.home_listview);
        // the list's own pull header plus one header per module
        assertEquals(1 + server.store.optJSONArray("home_page").length(), list.getHeaderViewsCount());
        // findViewById returns the first matching title in the list, i.e. that of the first module
        // header carrying one.
        assertEquals("今日推荐", ((TextView) list.findViewById(R.id.texttitle)).getText().toString());
        ListView best = list.findViewById(R.id.list);
        // The nested list of the best-sellers module holds five goods; getView with a null
        // convertView builds a fresh row to read.
        assertEquals(5, best.getAdapter().getCount());
        View top = best.getAdapter().getView(0, null, best);
        assertEquals("蓝牙无线耳机", ((TextView) top.findViewById(R.id.good_sign_desc)).getText().toString());
        assertEquals("销量： 400", ((TextView) top.findViewById(R.id.seller_num)).getText().toString());
        // pulling the list down loads the page again into the list shown
        server.store.getJSONArray("home_page").getJSONObject(3).put("title", "本周推荐");
        // A DOWN at y 0 followed by an UP at y 200 gives the list a 200-pixel downward drag, which
        // triggers its pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 200, 0));
        // the rebuilt page holds no title until its reply comes
        waitFor(() -> {
            TextView title = main.findViewById(R.id.home_listview).findViewById(R.id.texttitle);
            return title != null && title.getText().toString().equals("本周推荐");
        });
        // The header count matches the store again, so the reload replaced the module headers
        // rather than appending a second set.
        assertEquals(1 + server.store.optJSONArray("home_page").length(),
                ((ListView) main.findViewById(R.id.home_listview)).getHeaderViewsCount());
    }

    @Test
    public void homeShortcutsGateSignInSwitchTabsAndOpenTheWebPage() {
        MainActivity main = main(null);
        main.findViewById(R.id.navigation_new).performClick(); // "我的收藏" needs a signed-in user
        assertEquals(SigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.navigation_collect).performClick(); // "全部分类": the category tab
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main) instanceof CategoryFragment);
        // The single-image module opens the web page at the URL the server's home data gives, here
        // server.image("single.png").
        main.findViewById(R.id.onelineimage).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.image("single.png"), web.getStringExtra("weburl"));
    }

    @Test
    public void categoryTabShowsTheTreeAndRetriesAfterAFailure() throws Exception {
        // Removing categories makes the category request fail; the old value is kept so it can be
        // put back for the retry.
        Object categories = server.store.remove("categories");
        MainActivity main = main(null);
        main.findViewById(R.id.tabtwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog closing marks the failed reply as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the failed reply leaves the refresh panel up; its button asks again
        assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_layout).getVisibility());
        server.store.put("categories", categories);
        // The store is restored first, so the retry this click sends gets a good reply.
        main.findViewById(R.id.refresh).performClick();
        ListView kinds = main.findViewById(R.id.kind_list);
        // The kind list only gets an adapter once a successful reply arrives, so a non-null
        // adapter means the retry went through.
        waitFor(() -> kinds.getAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.refresh_layout).getVisibility());
        // Three top-level kinds; the detail list starts with two children of the kind selected by
        // default.
        assertEquals(3, kinds.getAdapter().getCount());
        ListView children = main.findViewById(R.id.kind_detil_list);
        assertEquals(2, children.getAdapter().getCount());
        shadowOf(kinds).performItemClick(1);
        View women = children.getAdapter().getView(1, null, children);
        assertEquals("女装", ((TextView) women.findViewById(R.id.adapter_kind_text)).getText().toString());
        ListView grid = women.findViewById(R.id.child_list);
        assertEquals("开衫", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_one)).getText().toString());
        // Clicking a child's row opens the product list filtered by that child's id, which is "22"
        // here.
        women.findViewById(R.id.child_cate_layout).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("22", list.getStringExtra("category_id"));
        // Show-all starts a list with an empty filter, not a missing one.
        main.findViewById(R.id.tvShowAll).performClick();
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("filter"));
        // a shop without categories shows both lists empty
        server.store.put("categories", new JSONArray());
        MainActivity bare = main(null);
        bare.findViewById(R.id.tabtwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView none = bare.findViewById(R.id.kind_detil_list);
        waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(0, ((ListView) bare.findViewById(R.id.kind_list)).getAdapter().getCount());
    }

    @Test
    public void webViewShowsThePageAndItsTitle() {
        // weburl gives the page to load and webtitle the text of the title bar.
        Intent intent = new Intent(context(), WebViewActivity.class).putExtra("weburl", server.image("single.png"))
                .putExtra("webtitle", "活动");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("活动", ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
        // The shadow WebView records the last URL passed to loadUrl, so this proves the extra
        // reached the view.
        assertEquals(server.image("single.png"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Reads the text of a TextView by id; it throws if the id names another view type.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsTheUserAndSendsGuestsToSignIn() {
        Intent profile = new Intent(context(), MainActivity.class).putExtra("tab", "4");
        MainActivity guest = main(profile);
        // Extra idle so the profile fragment from the tab extra is attached and drawn before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.click_to_login), text(guest, R.id.profile_head_name));
        assertEquals(View.GONE, guest.findViewById(R.id.points).getVisibility());
        // A guest tapping coupons is sent to sign-in instead of the coupon screen.
        guest.findViewById(R.id.coupon).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // A new activity is needed because the profile reads the stored token when it is built;
        // the name fills in only after the user reply, hence the wait.
        MainActivity user = main(profile);
        waitFor(() -> "小明".equals(text(user, R.id.profile_head_name)));
        assertEquals("积分： 120", text(user, R.id.points));
        assertEquals("铜牌会员", text(user, R.id.member_level));
    }

    @Test
    public void regionPickSavesTheRegionAndRestartsTheMainScreen() {
        SelectAddressActivity pick = Robolectric.buildActivity(SelectAddressActivity.class,
                new Intent(context(), SelectAddressActivity.class).putExtra("city", "北京市")).setup().get();
        ListView provinces = pick.findViewById(R.id.province_list);
        waitFor(() -> provinces.getAdapter() != null);
        assertEquals(2, provinces.getAdapter().getCount()); // four provinces, three a row
        SharedPreferences address = context().getSharedPreferences("address", 0);
        // a province with cities is not saved: its cities open instead
        provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.check_three).performClick();
        assertFalse(address.contains("province_id"));
        // The cities of the tapped province are shown in an AlertDialog whose list is reached
        // through the dialog window.
        ListView cities = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.addr_item_list);
        // Picking the first city saves the province and city ids and restarts the main screen.
        cities.getAdapter().getView(0, null, cities).findViewById(R.id.check_two).performClick();
        assertEquals(440000, address.getInt("province_id", 0));
        assertEquals(440300, address.getInt("city_id", 0));
        assertEquals("深圳市", address.getString("province_name", ""));
        Intent restart = shadowOf(pick).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly these two, so the restart replaces the whole task instead of
        // stacking a second main screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        main(restart); // the home page of that region loads
        // Picking the first cell of row 0, a province without cities, saves it at once; reading
        // city_id with a default of -1 and getting 0 shows the key was written as 0, not left out.
        provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.check_one).performClick();
        assertEquals(110000, address.getInt("province_id", 0));
        assertEquals(0, address.getInt("city_id", -1));
        // a region the shop does not deliver to gets the server's refusal, and the retry area stays
        address.edit().putInt("province_id", 120000).commit();
        // Built directly rather than through main(), because layout stays visible here and main()
        // would time out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "该地区暂不支持配送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout).getVisibility());
    }
}
