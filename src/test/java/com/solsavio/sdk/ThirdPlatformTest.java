/*
 * Runs the channel-platform flows end to end. Each test makes the backend answer platform "0"
 * through startToChannelLogin and drives the gamesdk dialogs by resource name. It then checks the
 * strings the game received, the requests the backend recorded, and toasts or log lines. Pay tests
 * build on readyToPay (login plus role data) and openChannelPayDialog, follow the pay through
 * GrWebReActivity, and move the clock with passTime to reach the delayed order check.
 * Ad-attribution tests replace the SDK params with initSdkType before starting and read what each
 * attribution class logged through logs.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bytedance.applog.AppLog;
import com.solsavio.gamesdk.activity.GrWebReActivity;
import com.solsavio.gamesdk.dialog.GrLoginDialog;
import com.solsavio.gamesdk.dialog.GrPayDialog;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrSDKParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.dialog.GrProgressDialog;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.StubBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 24–28 on the third (channel) platform: the backend answers platform "0", the user plugin
 * brings up SolsavioSDK and the gamesdk dialogs; pay, logout, exit, role data, ad attribution and
 * lifecycle go through SolsavioSDK / GrPlatform.
 */
public class ThirdPlatformTest extends AppTestCase {

    // ---------------------------------------------------------------- job 24: login

    @Test
    public void channelLoginGivesTheGameItsToken() {
        backend.addAccount("alice01", "secret1", false);
        Dialog dialog = startToChannelLogin();

        // Platform "0" gives the gamesdk login dialog, and the init results end in 33 here, where
        // StartAppTest's own-platform start expects 34.
        assertTrue(dialog instanceof GrLoginDialog);
        assertEquals(List.of("onInitResult:0", "onInitUserPluginResult:33"), game);
        login(dialog, "alice01", "secret1");

        waitForGame("onLoginResult:true:alice01");
        assertFalse(dialog.isShowing());
        // The result shows in the main web view, not the dialog: the last URL it loaded must be
        // the login_skip page carrying this user's name.
        String page = shadowOf(StartAppTest.webView(main)).getLastLoadedUrl();
        assertTrue(page, page.contains("/h5/login_skip.php?") && page.contains("uname=alice01"));
    }

    @Test
    public void accountRegisteredOnTheChannelLogsIn() {
        backend.setMobileRegState(0);
        backend.setRegisterProtocolState(0);
        backend.addAccount("taken01", "secret1", false);
        Dialog reg = openRegisterDialog(startToChannelLogin());

        // A name the backend already holds is refused with a toast and the dialog stays open, so
        // the same dialog is reused for the second name.
        register(reg, "taken01", "secret2");
        waitForToast("该账号已被注册");
        assertTrue(reg.isShowing());

        register(reg, "bob0001", "secret2");
        waitForGame("onLoginResult:true:bob0001");
        assertEquals("secret2", backend.passwordOf("bob0001"));
    }

    @Test
    public void phoneRegistrationNeedsTheIssuedCode() {
        backend.setRegisterProtocolState(0);
        Dialog login = startToChannelLogin();
        click(login, "gr_account_reg_phone");
        Dialog reg = waitForDialogWith("gr_getcode_register_dialog");
        type(reg, "gr_register_phone_dialog", "13800138000");
        click(reg, "gr_getcode_register_dialog");
        // The code comes from the backend asynchronously, so the test polls for it and then drains
        // queued work so the dialog has handled the response before its fields are typed.
        waitUntil("code issued", () -> backend.lastCode("13800138000") != null);
        drain();
        type(reg, "gr_code_register_dialog", backend.lastCode("13800138000"));
        // A three-character password is refused on the device even with a valid code: the
        // short-password toast shows, no reg_phone request is sent and no account appears.
        type(reg, "gr_register_pwd_dialog", "ab1");
        click(reg, "gr_account_register_log_dialog");
        assertEquals(string("gr_pwd_lower_six"), toast());
        drain();
        assertTrue(backend.received("reg_phone").isEmpty());
        assertFalse(backend.hasAccount("13800138000"));

        type(reg, "gr_register_pwd_dialog", "phone12");
        // A valid password with a wrong code is refused by the backend. The real code then
        // succeeds on the same dialog, so a failed try does not spoil it.
        type(reg, "gr_code_register_dialog", "000000");
        click(reg, "gr_account_register_log_dialog");
        waitForToast("验证码错误");
        assertFalse(backend.hasAccount("13800138000"));

        type(reg, "gr_code_register_dialog", backend.lastCode("13800138000"));
        click(reg, "gr_account_register_log_dialog");
        waitForGame("onLoginResult:true:13800138000");
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheBoundPhone() {
        backend.addAccount("carol01", "oldpwd1", false);
        backend.bindPhone("carol01", "13900139000");
        Dialog login = startToChannelLogin();
        // The wrong password first shows the old one is still checked, and it leaves the login
        // dialog open for the forgotten-password link.
        login(login, "carol01", "wrong99");
        waitForToast("密码错误");
        assertTrue(login.isShowing());

        click(login, "gr_login_forget_password");
        Dialog forget = waitForDialogWith("gr_getcode_forgetpwd_dialog");
        type(forget, "gr_forgetpwd_account_dialog", "carol01");
        type(forget, "gr_forgetpwd_phone_dialog", "13900139000");
        click(forget, "gr_getcode_forgetpwd_dialog");
        waitUntil("code issued", () -> backend.lastCode("13900139000") != null);
        drain();
        type(forget, "gr_code_forgetpwd_dialog", backend.lastCode("13900139000"));
        click(forget, "gr_account_forgetpwd_log_dialog");
        // The set-password dialog only appears once the code is accepted, so waiting for it is
        // what proves the code passed.
        Dialog set = waitForDialogWith("gr_setpwd_log_dialog");
        type(set, "gr_setpwd_account_dialog", "newpwd1");
        type(set, "gr_setpwd_password_dialog", "newpwd1");
        click(set, "gr_setpwd_log_dialog");
        waitUntil("password set", () -> "newpwd1".equals(backend.passwordOf("carol01")));
        // Both checks poll because the change completes asynchronously. The device value is
        // compared with MD5Util's digest of the new password, not the plain text.
        waitUntil("only the MD5 is kept", () -> MD5Util.getMD5String("newpwd1").equals(SPUtil.getString(app, "solsavio_password")));

        // The flow comes back to a fresh login dialog, so the variable is reassigned. The old
        // password must now fail and the new one succeed.
        login = waitForDialogWith("gr_account_login_log");
        login(login, "carol01", "oldpwd1");
        waitForToast("密码错误");
        login(login, "carol01", "newpwd1");
        waitForGame("onLoginResult:true:carol01");
    }

    @Test
    public void quickRegistrationWithoutNetworkCanGoBack() {
        Dialog login = startToChannelLogin();
        // With the backend stopped, the quick-register request fails. The finally block puts a
        // running backend back in the field even if an assertion throws, so nothing after this
        // test finds a stopped one.
        backend.stop();
        try {
            click(login, "gr_account_login_fastreg");
            Dialog reg = waitForDialogWith("gr_account_register_log_dialog");
            waitUntil("network error", () -> string("gr_network_error").equals(toast()));
            // The back button must stay visible so the user can leave a register dialog that could
            // not get an account.
            assertTrue(view(reg, "gr_dialog_title_bar_button_left").isShown());
        } finally {
            backend = StubBackend.start();
        }
    }

    // ---------------------------------------------------------------- job 25: pay

    @Test
    public void channelWebPayOfAPaidOrderReachesTheGame() {
        installApp("com.tencent.mm");
        readyToPay("fay0001");
        Dialog pay = openChannelPayDialog();
        assertTrue(pay instanceof GrPayDialog);
        click(pay, "gr_pay_solsavio_layout_wechat");
        // Choosing wechat starts GrWebReActivity, which webPayPage builds by hand; the order is
        // the first one the backend created.
        Activity web = webPayPage();
        String order = backend.orderIds().get(0);
        // The money "88" comes from role(), so role data must have been submitted (readyToPay does
        // it) before the pay request is built.
        assertEquals("the role's money, as the own platform sends it", "88", backend.received("wap_xw").get(0).get("remain_currency"));
        WebView page = web.findViewById(id("gr_web_recharge"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/pay/page.php?orderid=" + order));
        // Robolectric does not run page loads, so the test calls onPageFinished itself; that call
        // is what must hide the loading dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("loading dialog hidden", d instanceof GrProgressDialog && d.isShowing());
        }

        // The order is marked paid before the page closes, so the later status check finds it
        // paid.
        backend.markPaid(order);
        closeWebPayPage(web);
        // Time moves 19 s then 1 s to pin the delay from both sides: nothing has reached the game
        // at 19 s, and the result and toast come at 20 s.
        passTime(19_000);
        drain();
        assertFalse("the order state is checked after 20 s", game.toString().contains("onPayResult"));
        passTime(1_000);
        waitForGame("onPayResult:-962");
        assertEquals("支付成功", toast());
    }

    @Test
    public void unpaidOrCancelledChannelPaymentsFail() {
        installApp("com.eg.android.AlipayGphone");
        readyToPay("gus0001");
        click(openChannelPayDialog(), "gr_pay_solsavio_layout_alipay");
        // The page closes without the order being paid, so the check 20 s later gives the first
        // -961.
        closeWebPayPage(webPayPage());
        passTime(20_000);
        waitForPayResults(1);

        // After setAlipayWay(1), the alipay choice fails without opening a web page. Unionpay
        // fails too, and closing the dialog with the right title button also counts as a failed
        // pay.
        backend.setAlipayWay(1);
        click(openChannelPayDialog(), "gr_pay_solsavio_layout_alipay");
        waitForPayResults(2);

        click(openChannelPayDialog(), "gr_ui_pay_layout_unionpay");
        waitForPayResults(3);

        click(openChannelPayDialog(), "gr_dialog_title_bar_button_right");
        waitForPayResults(4);
        // Four orders for four failures shows that every attempt, even the one closed from the
        // title bar, created its own order, and none was reported paid.
        assertFalse(game.contains("onPayResult:-962"));
        assertEquals(4, backend.orderIds().size());
    }

    // ---------------------------------------------------------------- job 26: logout, exit, role data

    @Test
    public void logoutExitAndRoleDataGoThroughTheChannel() {
        loginAs("dave001");
        // Role data goes to /getUserInfo.php with the role id from role() and the logged-in user's
        // name, read from the first such request.
        GrAPI.getInstance().grSubmitExtendData(main, role());
        waitUntil("role data", () -> !backend.received("/getUserInfo.php").isEmpty());
        Map<String, String> sent = backend.received("/getUserInfo.php").get(0);
        assertEquals("r42", sent.get("roleID"));
        assertEquals("dave001", sent.get("user_name"));

        // Each GrAPI call or click that closely follows another is preceded by waitOutClickGuard,
        // so that a guard against rapid repeats does not drop it.
        waitOutClickGuard();
        GrAPI.getInstance().grLogout(main);
        waitForGame("onLogoutResult:-981");
        waitForDialogWith("gr_account_login_log");
        // drain after the login dialog returns lets any second logout callback arrive before
        // counting, so a duplicate would be caught.
        drain();
        assertEquals(1, game.stream().filter("onLogoutResult:-981"::equals).count());
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, order());
        assertEquals(string("gr_no_login"), toast());

        GrAPI.getInstance().grExit(main);
        Dialog exit = waitForDialogWith("gr_exit_sure");
        // Cancelling closes the exit dialog without telling the game. Only confirming sends
        // onExit, and it must be the last string the game received.
        click(exit, "gr_exit_cencal");
        assertFalse(exit.isShowing());
        assertFalse(game.contains("onExit"));
        GrAPI.getInstance().grExit(main);
        click(waitForDialogWith("gr_exit_sure"), "gr_exit_sure");
        assertEquals("onExit", game.get(game.size() - 1));
    }

    @Test
    public void switchingAccountInTheAccountCenterLogsOutOnce() {
        loginAs("erin001");
        GrAPI.getInstance().grShowAccountDialog(main);
        waitOutClickGuard();
        // Logging out from the account center must give exactly one logout callback and one
        // unlogin request; drain runs first so a late duplicate would be counted.
        click(waitForDialogWith("gr_logout_account"), "gr_logout_account");
        waitForGame("onLogoutResult:-981");
        waitForDialogWith("gr_account_login_log");
        drain();
        assertEquals(1, game.stream().filter("onLogoutResult:-981"::equals).count());
        assertEquals(1, backend.received("unlogin").size());
    }

    // ---------------------------------------------------------------- job 27: ad attribution

    @Test
    public void adAttributionReportsInitRegisterCartAndPayToAppLog() throws Exception {
        // Type 1 is set before start so that the init report already follows it. The tests expect
        // type 1 to report to AppLog, type 2 to GDTAction and type 4 to BaiduAction.
        initSdkType(1);
        backend.setMobileRegState(0);
        backend.setRegisterProtocolState(0);
        backend.setPayResult("0");
        installApp("com.tencent.mm");
        Dialog reg = openRegisterDialog(startToChannelLogin());
        // The init event with sdk_action_id "1" must carry the same did that AppLog gives, which
        // ties the backend event to AppLog's device id.
        assertTrue(backend.received("/event.php").stream()
                .anyMatch(e -> "1".equals(e.get("sdk_action_id")) && AppLog.getDid().equals(e.get("did"))));
        register(reg, "hank001", "secret2");
        waitForGame("onLoginResult:true:hank001");
        assertEquals(List.of("REGISTER:hank001"), logs("AppLog"));

        GrAPI.getInstance().grSubmitExtendData(main, role());
        click(openChannelPayDialog(), "gr_pay_solsavio_layout_wechat");
        Activity web = webPayPage();
        String order = backend.orderIds().get(0);
        backend.markPaid(order);
        closeWebPayPage(web);
        passTime(20_000);
        drain();
        // With type 1 the wait is longer: nothing has arrived at 20 s, and the result comes after
        // 10 s more, at 30 s.
        assertFalse("type 1 checks the order after 30 s", game.toString().contains("onPayResult"));
        passTime(10_000);
        waitForGame("onPayResult:-962");
        // The cart and purchase entries carry the product id and price from order() (gem6, 6), and
        // the purchase carries the backend's order id.
        assertEquals(List.of("REGISTER:hank001", "ADD_TO_CART:gem6,6", "PURCHASE:" + order + ",6"), logs("AppLog"));
    }

    @Test
    public void gdtInitTypeReportsTheAppStart() throws Exception {
        initSdkType(2);
        startToChannelLogin();
        // The GDT type logs only the app start, and the other two attribution classes stay silent.
        assertEquals(List.of("START_APP"), logs("GDTAction"));
        assertTrue(logs("AppLog").isEmpty() && logs("BaiduAction").isEmpty());
    }

    @Test
    public void baiduInitTypeGetsThePermissionResults() throws Exception {
        initSdkType(4);
        startToChannelLogin();
        // Permission results are forwarded: first the one the start itself asks for (request
        // 1024), then any later result given to main, logged as the second entry.
        assertEquals(List.of("onRequestPermissionsResult 1024 [android.permission.READ_PHONE_STATE]"), logs("BaiduAction"));

        main.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals("onRequestPermissionsResult 7 [android.permission.CAMERA]", logs("BaiduAction").get(1));
        assertTrue(logs("GDTAction").isEmpty());
    }

    // ---------------------------------------------------------------- job 28: lifecycle

    @Test
    public void activityLifecycleReachesTheChannelCallback() throws Exception {
        initSdkType(1);
        startToChannelLogin();
        // Starting alone logs nothing to AppLog. Each pause and resume of the main activity
        // through its controller adds one entry, in order.
        assertTrue(logs("AppLog").isEmpty());

        mainController.pause();
        assertEquals(List.of("onPause"), logs("AppLog"));
        mainController.resume();
        assertEquals(List.of("onPause", "onResume"), logs("AppLog"));
    }

    // ---------------------------------------------------------------- helpers

    /** The backend answers platform "0"; the app starts to the channel's (gamesdk) login dialog. */
    private Dialog startToChannelLogin() {
        // Set before startApp, since the platform answer at start decides which login dialog
        // opens; without it the own-platform dialog of StartAppTest appears.
        backend.setPlatform("0");
        startApp();
        return waitForDialogWith("gr_account_login_log");
    }

    /**
     * The checkbox is ticked only when unticked, because a second click would untick it. Waiting
     * for the outcome is left to the caller.
     */
    private void login(Dialog dialog, String user, String pwd) {
        type(dialog, "gr_account_login_account", user);
        type(dialog, "gr_account_login_password", pwd);
        CheckBox agree = view(dialog, "gr_cbox_showpwd");
        if (!agree.isChecked()) {
            agree.performClick();
        }
        click(dialog, "gr_account_login_log");
    }

    /**
     * Creates the account with a fixed password, logs in through the channel dialog and returns
     * only once the game has the login result.
     */
    private void loginAs(String user) {
        backend.addAccount(user, "secret1", false);
        login(startToChannelLogin(), user, "secret1");
        waitForGame("onLoginResult:true:" + user);
    }

    private Dialog openRegisterDialog(Dialog login) {
        // Asserting the link is shown before clicking makes a hidden link fail here, not as a
        // later timeout.
        assertTrue(view(login, "gr_account_login_reg").isShown());
        click(login, "gr_account_login_reg");
        return waitForDialogWith("gr_account_register_log_dialog");
    }

    private void register(Dialog reg, String user, String pwd) {
        type(reg, "gr_account_register_account_dialog", user);
        type(reg, "gr_account_register_password_dialog", pwd);
        click(reg, "gr_account_register_log_dialog");
    }

    private void waitForToast(String text) {
        // The toast text must match exactly, so a longer message does not satisfy the wait.
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /**
     * The tests read these values back: role id r42 in /getUserInfo.php and money 88 in the wap_xw
     * request.
     */
    private GrUserExtraData role() {
        GrUserExtraData role = new GrUserExtraData();
        role.setDataType(3);
        role.setServerID("7");
        role.setServerName("s7");
        role.setRoleID("r42");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setMoneyNum("88");
        role.setGender("男");
        return role;
    }

    /**
     * Price 6 and product gem6 are what the AppLog cart and purchase entries are expected to show.
     */
    private GrPayParams order() {
        GrPayParams p = new GrPayParams();
        p.setPrice(6);
        p.setProductId("gem6");
        p.setProductName("60 gems");
        p.setRoleId("r42");
        p.setRoleName("hero");
        p.setServerId("7");
        p.setServerName("s7");
        p.setExtension("cp-1");
        return p;
    }

    /** Logged in with role data submitted; the backend hands pay to the channel. */
    private void readyToPay(String user) {
        backend.setPayResult("0");
        loginAs(user);
        GrAPI.getInstance().grSubmitExtendData(main, role());
    }

    private Dialog openChannelPayDialog() {
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, order());
        // The pay dialog is recognized by its wechat option, because that is the view the pay
        // tests click.
        return waitForDialogWith("gr_pay_solsavio_layout_wechat");
    }

    /** The web pay page the pay dialog started. */
    private Activity webPayPage() {
        // The intent is only peeked while polling. It is then taken and used to build and set up
        // GrWebReActivity, since Robolectric records started activities without launching them.
        waitUntil("web pay page", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(GrWebReActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void closeWebPayPage(Activity web) {
        waitOutClickGuard();
        // The close button must finish the activity. The pay tests count their order-check delay
        // from this point.
        web.findViewById(id("gr_web_recharge_close")).performClick();
        assertTrue(web.isFinishing());
    }

    private void waitForPayResults(int count) {
        // Only -961 results are counted, so a success never adds to the count; the message
        // includes game to make a timeout readable.
        waitUntil(count + " pay results in " + game,
                () -> game.stream().filter("onPayResult:-961"::equals).count() == count);
    }

    /** SOLSAVIO_INIT_SDK_TYPE as the manifest's meta-data would give it. */
    private void initSdkType(int type) throws Exception {
        // Copies the manifest's meta-data and changes only SOLSAVIO_INIT_SDK_TYPE before
        // installing new params on GrSDK, so every other value stays as the manifest gives it.
        // Each test calls it before starting the app.
        Bundle meta = new Bundle(app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData);
        meta.putInt("SOLSAVIO_INIT_SDK_TYPE", type);
        GrSDK.getInstance().developInfo = new GrSDKParams(meta);
    }

    /** What an ad-attribution stand-in logged. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message texts are kept, in the order they were logged for that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
