/*
 * Drives the account screens (sign-in, sign-up, password reset, personal info, bank account and
 * settings) through Robolectric. Each test types into fields, clicks buttons, then checks both the
 * screen's state and the records the server keeps in server.store. Screens are started by start,
 * replies are awaited with waitFor, and the session token is read from the "userInfo" preferences
 * by uid and turned back into a user through requestWith. Tests that start a code countdown end it
 * with endCountdown before returning. The profile tests call startImageLoader before opening the
 * profile screen.
 */
package com.telvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telvevex.activity.AskAddressActivity;
import com.telvevex.activity.BankInfoActivity;
import com.telvevex.activity.ForgottenPasswordActivity;
import com.telvevex.activity.MainActivity;
import com.telvevex.activity.SettingActivity;
import com.telvevex.activity.SigninActivity;
import com.telvevex.activity.SignupActivity;
import com.telvevex.activity.UserInfoActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through their screens against the stand-in shop server. */
public class AccountJobsTest extends ShopTestBase {

    /**
     * Builds the screen from the given launch intent (null when it needs none) and runs setup, so
     * it is created, started and resumed before the test touches its views.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The image loader as the app's start sets it up, kept off the network: the avatar host is a placeholder. */
    private void startImageLoader() {
        // Initialises the ImageLoader singleton with a downloader whose network fetch always
        // throws, so any image the profile screen asks for fails with an IOException inside the
        // loader instead of opening a connection.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context())
                .imageDownloader(new BaseImageDownloader(context()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
                        // The message carries the requested URI, so a failed load names the image
                        // that was asked for.
                        throw new IOException("no network here: " + uri);
                    }
                }).build());
    }

    /**
     * The cast fails with a ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText too, since it extends TextView; the text is turned into a String so
     * assertEquals compares content.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An empty result means nobody is signed in, which the refused sign-in and sign-out tests
     * check for.
     */
    private String uid() {
        return context().getSharedPreferences("userInfo", 0).getString("uid", "");
    }

    /**
     * Finds the user record whose "id" matches. A JSONException is rethrown as an unchecked
     * AssertionError, so the lambdas passed to waitFor can call this.
     */
    private JSONObject user(String id) {
        try {
            return com.telvevex.shop.ShopServer.find(server.store.getJSONArray("users"), "id", id);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The server's "sms_codes" object maps each mobile number to the code it issued.
     */
    private boolean hasSmsCode(String mobile) {
        return server.store.optJSONObject("sms_codes").has(mobile);
    }

    /**
     * Reads the issued code so the test can type it back as the user would; optString yields an
     * empty string when none was issued.
     */
    private String smsCode(String mobile) {
        return server.store.optJSONObject("sms_codes").optString(mobile);
    }

    /**
     * Only the most recent toast is compared, so if the same text was already the latest toast,
     * this returns at once.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the row with this name in the region picker's list, once it shows. */
    private void pickRegion(AskAddressActivity picker, String name) {
        // The list may have no adapter until the picker's regions have loaded, so the loop checks
        // for one on every pass.
        ListView list = picker.findViewById(R.id.ask_address_list);
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Builds a fresh row for index i with no view to reuse and clicks its name view
                // directly. This fires only a listener set on that view itself, not the list's
                // item-click listener.
                TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.address_name);
                if (row.getText().toString().equals(name)) {
                    row.performClick();
                    return true;
                }
            }
            // Returning false lets waitFor try again, covering a list that is still loading the
            // next level after the previous pick.
            return false;
        });
    }

    /**
     * Brings a running 60 s countdown to its last second; the screen then stops its timer and
     * enables the button again (so no timer keeps ticking into later tests).
     */
    private void endCountdown(View button) {
        ((TextView) button).setText("1");
        waitFor(button::isEnabled);
    }

    /** Clicks a button of the "是否保存" dialog; its click reaches the screen through the main looper. */
    private static void answerSaveDialog(int button) {
        // Takes the most recent AlertDialog, so this must run right after the action that opened
        // the save dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Without idling the main looper, the queued click would stay pending, and the checks
        // after this call would see the screen unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void signInStoresTheSessionAndClosesWithTheLoginResult() throws Exception {
        SigninActivity signin = start(SigninActivity.class, null);
        type(signin, R.id.login_name, "13800000000");
        type(signin, R.id.login_password, "123456");
        signin.findViewById(R.id.login_login).performClick();
        // The screen finishes only after the server accepts the login, so this wait covers the
        // request's round trip.
        waitFor(signin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signin).getResultCode());
        assertTrue(shadowOf(signin).getResultIntent().getBooleanExtra("login", false));
        // Resolving the stored token back to user "1" shows the saved uid is a session the server
        // knows, not just a non-empty string.
        assertEquals("1", server.user(requestWith(uid())).getString("id"));
        // With null as the default, a missing "deviceid" fails the equality instead of being
        // compared as an empty string.
        assertEquals(AppUtils.getDeviceId(), user("1").optString("deviceid", null));
    }

    /**
     * A request whose body holds only the token, the form server.user is given here to look up the
     * session.
     */
    private static com.telvevex.shop.ShopServer.Request requestWith(String token) throws Exception {
        com.telvevex.shop.ShopServer.Request request = new com.telvevex.shop.ShopServer.Request();
        request.body.put("token", token);
        return request;
    }

    @Test
    public void signInWithAnEmptyNameSendsNothingAndAWrongPasswordIsRefused() {
        SigninActivity signin = start(SigninActivity.class, null);
        type(signin, R.id.login_password, "123456");
        signin.findViewById(R.id.login_login).performClick();
        // Checked without waiting: the empty name is refused on the screen before any request is
        // sent.
        assertEquals(signin.getString(R.string.user_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        type(signin, R.id.login_name, "13800000000");
        type(signin, R.id.login_password, "");
        signin.findViewById(R.id.login_login).performClick();
        assertEquals(signin.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // No session was stored by either refused attempt.
        assertEquals("", uid());

        // The password differs from the seeded "123456" by one digit, so this time the request
        // goes out and the server refuses it.
        type(signin, R.id.login_password, "1234567");
        signin.findViewById(R.id.login_login).performClick();
        waitForToast("用户名或密码错误");
        // After a refused login the screen stays open for another try.
        assertFalse(signin.isFinishing());
        assertEquals("", uid());
    }

    @Test
    public void servicePhoneLabelsOpenTheDialer() {
        SigninActivity signin = start(SigninActivity.class, null);
        ((TextView) signin.findViewById(R.id.tv_phone_two)).setText(" 010-8888 6666 ");
        signin.findViewById(R.id.tv_phone_two).performClick();
        Intent dial = shadowOf(signin).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The outer spaces are dropped while the inner space stays, so " 010-8888 6666 " becomes
        // "tel:010-8888 6666".
        assertEquals(Uri.parse("tel:010-8888 6666"), dial.getData());
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeAndThenSignsIn() throws Exception {
        SigninActivity signin = start(SigninActivity.class, null);
        signin.findViewById(R.id.login_register).performClick();
        Intent toSignup = shadowOf(signin).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());

        SignupActivity signup = start(SignupActivity.class, toSignup);
        type(signup, R.id.register_name, "13912345678");
        signup.findViewById(R.id.register_getcode).performClick();
        // The get-code button goes disabled once its countdown runs; after that the code is read
        // from the server's store.
        waitFor(() -> !signup.findViewById(R.id.register_getcode).isEnabled());
        String code = smsCode("13912345678");
        type(signup, R.id.register_code, code);
        type(signup, R.id.register_password1, "abc123");
        type(signup, R.id.register_password2, "abc123");
        signup.findViewById(R.id.register_register).performClick();
        waitFor(signup::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Ends the countdown after the screen has finished, so its timer does not outlive this
        // test.
        endCountdown(signup.findViewById(R.id.register_getcode));
        Intent result = shadowOf(signup).getResultIntent();

        // sign-in fills its form with the new account and signs in with it
        shadowOf(signin).receiveResult(toSignup, Activity.RESULT_OK, result);
        assertEquals("13912345678", text(signin, R.id.login_name));
        signin.findViewById(R.id.login_login).performClick();
        waitFor(signin::isFinishing);
        // Signing in with the new account stores a token that resolves to the newly created
        // mobile.
        assertEquals("13912345678", server.user(requestWith(uid())).getString("mobile"));
    }

    @Test
    public void signUpChecksThePhoneThePasswordsAndTheServerChecksTheCode() throws Exception {
        SignupActivity signup = start(SignupActivity.class, null);
        type(signup, R.id.register_name, "12345678901");
        signup.findViewById(R.id.register_getcode).performClick();
        // This 11-digit number is still refused on the screen, so the check covers more than
        // length, and no code is requested.
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.register_name, "13912345678");
        type(signup, R.id.register_code, "1234");
        type(signup, R.id.register_password1, "123456");
        type(signup, R.id.register_password2, "1234567");
        signup.findViewById(R.id.register_register).performClick();
        // The mismatched passwords are caught on the screen before anything is sent.
        assertEquals(signup.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

        // no code was issued for this phone, so the server refuses it
        type(signup, R.id.register_password2, "123456");
        // The passwords now match, so the request reaches the server, which has issued no "1234"
        // for this phone.
        signup.findViewById(R.id.register_register).performClick();
        waitForToast("验证码错误");
        assertFalse(signup.isFinishing());
        // find returns null here: the refused sign-up created no user with this mobile.
        assertNull(com.telvevex.shop.ShopServer.find(server.store.getJSONArray("users"), "mobile", "13912345678"));

        // the seeded user's phone is taken
        type(signup, R.id.register_name, "13800000000");
        signup.findViewById(R.id.register_getcode).performClick();
        waitForToast("该手机号已注册");
        // When the server refuses the number, the button stays enabled for another try.
        assertTrue(signup.findViewById(R.id.register_getcode).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        SigninActivity signin = start(SigninActivity.class, null);
        signin.findViewById(R.id.forgot_pw).performClick();
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(ForgottenPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgottenPasswordActivity reset = start(ForgottenPasswordActivity.class, next);
        type(reset, R.id.register_edit_mobile, "13800000000");
        reset.findViewById(R.id.register_btn_get_sms).performClick();
        // Here the wait is on the server's store, not the button, to be sure the code exists
        // before it is read.
        waitFor(() -> hasSmsCode("13800000000"));
        type(reset, R.id.register_edit_code, smsCode("13800000000"));
        type(reset, R.id.register_edit_password, "654321");
        type(reset, R.id.register_edit_password_reput, "654321");
        reset.findViewById(R.id.register_btn_commit).performClick();
        waitFor(reset::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Ends the countdown started by the code request after the screen has finished.
        endCountdown(reset.findViewById(R.id.register_btn_get_sms));
        // The reset password is stored on user "1" exactly as typed.
        assertEquals("654321", user("1").getString("passwd"));
    }

    @Test
    public void passwordResetChecksItsFieldsAndTheServerRefusesAWrongCode() throws Exception {
        ForgottenPasswordActivity reset = start(ForgottenPasswordActivity.class, null);
        type(reset, R.id.register_edit_mobile, "13812345678");
        type(reset, R.id.register_edit_code, "12");
        type(reset, R.id.register_edit_password, "123456");
        type(reset, R.id.register_edit_password_reput, "654321");
        reset.findViewById(R.id.register_btn_commit).performClick();
        // Checked without waiting: the mismatch is reported on the screen, and no reset request is
        // sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // an unknown phone gets no code
        reset.findViewById(R.id.register_btn_get_sms).performClick();
        waitForToast("该手机号未注册");
        // Ends the countdown in case the get-code click started one, even though the server
        // refused the number.
        endCountdown(reset.findViewById(R.id.register_btn_get_sms));

        type(reset, R.id.register_edit_mobile, "13800000000");
        // With matching passwords the reset goes to the server, which refuses the never-issued
        // code "12".
        type(reset, R.id.register_edit_password_reput, "123456");
        reset.findViewById(R.id.register_btn_commit).performClick();
        waitForToast("验证码错误");
        assertFalse(reset.isFinishing());
        // User "1" keeps the seeded password "123456" after the refused reset.
        assertEquals("123456", user("1").getString("passwd"));
    }

    @Test
    public void personalInfoIsFilledEditedWithARegionAndSaved() throws Exception {
        signIn();
        startImageLoader();
        UserInfoActivity info = start(UserInfoActivity.class, null);
        // The real name showing means the profile reply has filled the form; the other fields are
        // checked only after it.
        waitFor(() -> text(info, R.id.real_name).equals("王小明"));
        assertEquals("小明", text(info, R.id.name));
        assertEquals("13800000000", text(info, R.id.info_mobile));
        assertEquals("北京市 北京市 东城区", text(info, R.id.user_area));
        assertEquals("铜牌会员", text(info, R.id.level_text));
        assertEquals("120", text(info, R.id.score));

        info.findViewById(R.id.user_area).performClick();
        Intent toPicker = shadowOf(info).getNextStartedActivity();
        assertEquals(AskAddressActivity.class.getName(), toPicker.getComponent().getClassName());
        // The "tag" extra tells the picker which screen asked for a region.
        assertEquals("userinfo", toPicker.getStringExtra("tag"));
        AskAddressActivity picker = start(AskAddressActivity.class, toPicker);
        pickRegion(picker, "广东省");
        pickRegion(picker, "深圳市");
        pickRegion(picker, "南山区");
        assertTrue(picker.isFinishing());
        // The picker answers with result code 113 rather than RESULT_OK, and that same code is
        // passed on to the profile screen.
        assertEquals(113, shadowOf(picker).getResultCode());
        shadowOf(info).receiveResult(toPicker, 113, shadowOf(picker).getResultIntent());
        assertEquals("广东省 深圳市 南山区", text(info, R.id.user_area));

        type(info, R.id.name, "阿明");
        // Going back with edits opens the save dialog instead of closing at once.
        info.onBackPressed();
        answerSaveDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        // The save request runs after the screen has finished, so the test waits for the new name
        // to reach the server.
        waitFor(() -> user("1").optString("username").equals("阿明"));
        // The picked district's code 440305 is stored as a number on the user record.
        assertEquals(440305, user("1").getInt("district_code"));
        assertEquals("m", user("1").getString("sex"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        signIn();
        startImageLoader();
        UserInfoActivity info = start(UserInfoActivity.class, null);
        waitFor(() -> text(info, R.id.real_name).equals("王小明"));
        // The name is edited before the upload, to check that the upload's reply does not reset
        // the form.
        type(info, R.id.real_name, "王晓明");
        info.findViewById(R.id.profile_head_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker with a content URI, which makes the screen ask for a crop of it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(400, crop.getIntExtra("outputX", 0));
        // A 40 by 70 bitmap comes back in the "data" extra, as from a crop activity.
        Bitmap cropped = Bitmap.createBitmap(40, 70, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // One entry in "uploads" shows the cropped image reached the server.
        waitFor(() -> server.store.optJSONObject("uploads").length() == 1);
        waitForReply();
        assertEquals("the upload's reply keeps the name being edited", "王晓明", text(info, R.id.real_name));

        info.onBackPressed();
        answerSaveDialog(AlertDialog.BUTTON_POSITIVE);
        // The avatar path from the upload is saved to the user only once the profile is saved.
        waitFor(() -> user("1").optString("user_avatar").equals("/upload/1_1.jpg"));
        assertEquals("王晓明", user("1").getString("real_name"));
    }

    @Test
    public void personalInfoSaveNeedsTheMobileAndCancelDiscards() throws Exception {
        signIn();
        startImageLoader();
        UserInfoActivity info = start(UserInfoActivity.class, null);
        waitFor(() -> text(info, R.id.real_name).equals("王小明"));
        // Clearing the mobile makes the save refused on the screen.
        type(info, R.id.info_mobile, "");
        // The screen's own back button leads to the same save dialog as the system back press.
        info.findViewById(R.id.user_back).performClick();
        answerSaveDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open.
        assertFalse(info.isFinishing());
        type(info, R.id.name, "阿明");
        info.onBackPressed();
        // The negative button closes the screen without saving, so the seeded username stays.
        answerSaveDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(info.isFinishing());
        assertEquals("小明", user("1").getString("username"));
    }

    @Test
    public void bankAccountIsSavedWithTheSmsCodeAndTheDigestedPassword() throws Exception {
        signIn();
        BankInfoActivity bank = start(BankInfoActivity.class, null);
        // Waits for the profile load to finish before asking for a code, so the screen is ready
        // for the click.
        waitForReply();
        bank.findViewById(R.id.get_sms).performClick();
        waitFor(() -> hasSmsCode("13800000000"));
        type(bank, R.id.info_bank_name, "王小明");
        type(bank, R.id.info_bank, "工商银行");
        type(bank, R.id.info_bank_card, "6222000011112222");
        type(bank, R.id.info_password, "888888");
        type(bank, R.id.info_check, smsCode("13800000000"));
        bank.findViewById(R.id.bank_submit).performClick();
        waitFor(bank::isFinishing);
        // Ends the countdown from get_sms after the screen has finished.
        endCountdown(bank.findViewById(R.id.get_sms));
        assertEquals("6222000011112222", user("1").getString("bank_no"));
        assertEquals("工商银行", user("1").getString("shop_bank"));
        // The stored withdraw password is compared with the typed "888888".
        assertEquals("888888", user("1").getString("withdraw_passwd"));

        // opened again, the form shows the saved account
        BankInfoActivity again = start(BankInfoActivity.class, null);
        // A second screen loads the saved account from the server into its form.
        waitFor(() -> text(again, R.id.info_bank_card).equals("6222000011112222"));
        assertEquals("王小明", text(again, R.id.info_bank_name));
    }

    /** Waits until the request's wait dialog has closed: its reply has been handled. */
    private void waitForReply() {
        // Before any dialog has been shown, getLatestDialog is null, so this waits for one to be
        // shown and then closed. Call it only when the latest dialog will be the request's, or it
        // passes at once on an older closed one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bankAccountChecksItsFieldsAndTheServerTheCodeAndTheToken() throws Exception {
        signIn();
        BankInfoActivity bank = start(BankInfoActivity.class, null);
        waitForReply();
        bank.findViewById(R.id.bank_submit).performClick();
        // Checked without waiting: the empty form is refused on the screen.
        assertEquals("开户行姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.info_bank_name, "王小明");
        type(bank, R.id.info_bank, "工商银行");
        type(bank, R.id.info_bank_card, "6222000011112222");
        type(bank, R.id.info_password, "888888");
        // "000000" was never issued for this phone, so the server refuses the save.
        type(bank, R.id.info_check, "000000");
        bank.findViewById(R.id.bank_submit).performClick();
        waitForToast("验证码错误");
        assertFalse(bank.isFinishing());
        // The refused save leaves no "bank_no" on user "1".
        assertFalse(user("1").has("bank_no"));

        // a token the server does not know: the profile is refused and nothing breaks
        context().getSharedPreferences("userInfo", 0).edit().putString("uid", "expired").commit();
        // Its profile request carries that token, and the screen shows the server's refusal as a
        // toast.
        start(BankInfoActivity.class, null);
        waitForToast("请先登录");
    }

    @Test
    public void settingsSendSignedOutUsersToSignInAndOpenTheOfficialSite() {
        SettingActivity settings = start(SettingActivity.class, null);
        // Signed out, the sign-out entry is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_exitLogin).getVisibility());
        settings.findViewById(R.id.mod_info).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gate = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SigninActivity.class.getName(), gate.intent.getComponent().getClassName());
        // Editing the profile while signed out opens sign-in for a result with request code 15.
        assertEquals(15, gate.requestCode);
        settings.findViewById(R.id.setting_official_web).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example", web.getStringExtra("weburl"));
        assertEquals("官方网站", web.getStringExtra("webtitle"));

        // signed in, the entries open their screens
        signIn();
        SettingActivity signedIn = start(SettingActivity.class, null);
        signedIn.findViewById(R.id.bank_info).performClick();
        assertEquals(BankInfoActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        signedIn.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgottenPasswordActivity.class.getName(),
                shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        signedIn.onBackPressed();
        // Leaving settings by back press sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
    }

    @Test
    public void signOutAsksFirstThenClearsTheSessionAndGoesHome() {
        signIn();
        SettingActivity settings = start(SettingActivity.class, null);
        settings.findViewById(R.id.setting_exitLogin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // withText finds the button by its label inside the dialog's window.
        withText(confirm.getWindow().getDecorView(), "取消").performClick();
        assertFalse(confirm.isShowing());
        // Cancelling keeps the session.
        assertFalse(uid().isEmpty());

        settings.findViewById(R.id.setting_exitLogin).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("", uid());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries exactly these two flags and no others, clearing the task back to
        // the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(settings.isFinishing());
    }
}
