/*
 * Exercises the SDK's own-platform account flows under Robolectric through the login, register,
 * forgotten-password, account-center and exit dialogs, against the StubBackend held in the
 * inherited backend field. Each test sets backend accounts or switches first, reaches the login
 * dialog with startToLoginDialog, then types and taps by resource-id name and checks toasts, the
 * game callback log, the game web view's URL and the requests the backend recorded. The helpers at
 * the end wrap a user's login steps, link taps in spanned text, agreement-page handling, a polling
 * wait on the backend and lookup of the newest recorded request.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.dialog.GrProgressDialog;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.UiMessageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 3–10: own-platform accounts (login, auto-login, registrations, password reset, logout, exit). */
public class AccountJobsTest extends AppTestCase {

    /**
     * The asset page the game web view is back on after a logout, as both logouts in job 9 assert.
     */
    private static final String BACKGROUND = "file:///android_asset/background.html";

    @Test
    public void job3_accountLoginGetsTokenAndGamePage_thenHistoryListLogsInAgain() {
        backend.addAccount("alice01", "secret1", false);
        Dialog login = startToLoginDialog();

        login(login, "alice01", "secret1");
        waitForGame("onLoginResult:true:alice01");
        // A successful login closes the login dialog and brings up the bind-phone gift tip, as the
        // account has no phone bound.
        assertNull("dialog closed", showingDialogWith("gr_account_login_log"));
        assertNotNull("bind-phone gift tip", showingDialogWith("gr_iv_bind_phone_gift_tips"));
        assertEquals("alice01", GrSDK.getInstance().getUToken().getUsername());
        assertTrue(GrControlCenter.getInstance().isLogin());
        String page = pageUrl();
        // The game page after login is the backend's login_skip.php with uid first and the user
        // name among later parameters.
        assertTrue(page, page.startsWith(backend.baseUrl() + "/h5/login_skip.php?uid="));
        assertTrue(page, page.contains("&uname=alice01&"));

        waitOutClickGuard();
        // Logout goes back to the login dialog with the last account already in the account field.
        GrAPI.getInstance().grLogout(main);
        login = waitForDialogWith("gr_account_login_log");
        assertEquals("last account filled in", "alice01", text(login, "gr_account_login_account"));
        // The delete button is tapped with the account field focused; both fields end up empty.
        view(login, "gr_account_login_account").requestFocus();
        click(login, "gr_login_del_account");
        // Concatenating both fields makes one check: the result is empty only if both are.
        assertEquals("", text(login, "gr_account_login_account") + text(login, "gr_account_login_password"));
        click(login, "gr_account_login_more");
        // The more button shows the saved accounts in a popup window whose content is a ListView;
        // one saved account gives one row.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals("alice01", row.getText().toString());
        row.performClick();
        assertEquals("alice01", text(login, "gr_account_login_account"));
        // Choosing the saved account fills in the stored MD5 hex string, which is 32 characters,
        // not the typed password.
        assertEquals("saved password", 32, text(login, "gr_account_login_password").length());
        click(login, "gr_account_login_log");
        // Counts login results, because the first one is already in the log.
        waitUntil("second login", () -> game.stream().filter("onLoginResult:true:alice01"::equals).count() == 2);
        // The repeated login's request carries type 2, the same as in job 4.
        assertEquals("2", last("login").get("type"));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndUnknownUser() {
        backend.addAccount("alice01", "secret1", false);
        Dialog login = startToLoginDialog();

        login(login, "", "secret1");
        // Empty account and empty password are each refused with a resource string before any
        // request.
        assertEquals(string("gr_grAcount_check"), toast());
        login(login, "alice01", "");
        assertEquals(string("gr_password_null"), toast());
        drain();
        // After drain the backend must hold no login request, so both refusals were local.
        assertTrue("no request for bad input", backend.received("login").isEmpty());

        login(login, "alice01", "wrong99");
        waitUntil("wrong password answer", () -> "密码错误".equals(toast()));
        login(login, "nobody9", "secret1");
        waitUntil("unknown user answer", () -> "账号不存在".equals(toast()));
        // Only the two non-empty attempts reached the backend, and the game got no login result.
        assertEquals(2, backend.received("login").size());
        assertTrue(login.isShowing());
        assertFalse(game.toString(), game.toString().contains("onLoginResult"));
    }

    @Test
    public void job4_nextLoginUsesSavedAccountWithoutDialog() {
        backend.addAccount("alice01", "secret1", false);
        login(startToLoginDialog(), "alice01", "secret1");
        waitForGame("onLoginResult:true:alice01");
        drain();

        // Counts the dialogs shown so far so that only those shown by the second login are checked
        // below.
        int dialogs = ShadowDialog.getShownDialogs().size();
        waitOutClickGuard();
        GrAPI.getInstance().grLogin(main);
        waitUntil("second login result", () -> game.stream().filter("onLoginResult:true:alice01"::equals).count() == 2);
        assertEquals(2, backend.received("login").size());
        // Only the MD5 of the password is saved and it is sent as pwd, so a saved login never
        // needs the plain text.
        assertEquals("only the MD5 is kept", MD5Util.getMD5String("secret1"), SPUtil.getString(app, "solsavio_password"));
        assertEquals(MD5Util.getMD5String("secret1"), last("login").get("pwd"));
        assertEquals("2", last("login").get("type"));
        // subList from the earlier count covers just the dialogs shown since; none may contain the
        // login button.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertNull("no login dialog", d.findViewById(id("gr_account_login_log")));
        }
    }

    @Test
    public void failedTokenCheckHidesTheProgressDialog() {
        backend.addAccount("alice01", "secret1", false);
        Dialog login = startToLoginDialog();
        synchronized (backend) { // (the stand-in answers only once the tap is done)
            login(login, "alice01", "secret1");
        }
        // Returns once the backend has logged the login but before the app has its answer, so the
        // reset below lands before the token request.
        waitUntilServed("login");
        backend.reset(); // the session is gone before the app asks for the token
        // The refused token shows the expired-session toast; every progress dialog must then be
        // hidden.
        waitUntil("token refused", () -> "登录已失效，请重新登录".equals(toast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("progress dialog hidden", d instanceof GrProgressDialog && d.isShowing());
        }
    }

    @Test
    public void loginAskedWhileThePlatformIsPendingSetsUpOnce() {
        synchronized (backend) { // (the stand-in answers only once the game has asked)
            startApp();
            // sdkLogin is called right after startApp, while the platform setup is still pending.
            GrConnectSDK.getInstance().sdkLogin(main);
        }
        waitForDialogWith("gr_account_login_log");
        drain();
        assertEquals(2, backend.received("/user/state.php?do=login").size());
        // The game log must equal these two entries exactly, so a repeated init would fail it.
        assertEquals(List.of("onInitResult:0", "onInitUserPluginResult:34"), game);
    }

    @Test
    public void job5_registerWithAgreementThenLogsIn() {
        backend.setMobileRegState(0);
        Dialog login = startToLoginDialog();
        assertTrue(view(login, "gr_account_login_reg").isShown());
        click(login, "gr_account_login_reg");
        Dialog reg = waitForDialogWith("gr_account_register_log_dialog");

        // Each agreement link opens a page whose URL carries its type: 1 for the user agreement, 2
        // for the privacy one.
        clickLink(reg, "gr_tv_register_agreement", "用户协议");
        assertTrue(agreementPageUrl().contains("&type=1"));
        closeAgreementPage();
        clickLink(reg, "gr_tv_register_agreement", "隐私协议");
        assertTrue(agreementPageUrl().contains("&type=2"));
        closeAgreementPage();

        type(reg, "gr_account_register_account_dialog", "carol03");
        type(reg, "gr_account_register_password_dialog", "secret3");
        click(reg, "gr_account_register_log_dialog");
        // Registering with the box unticked is refused with gr_user_agreement_right.
        assertEquals("box not ticked", string("gr_user_agreement_right"), toast());
        click(reg, "gr_cbox_register_agreement");
        // With the box ticked, registering first shows the agreement page with type 0 to confirm.
        click(reg, "gr_account_register_log_dialog");
        Dialog agreement = waitForDialogWith("gr_agreement_register_confirm");
        WebView page = view(agreement, "gr_webview_register_agreement");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&type=0"));
        // The page's finish is reported by hand, the page scrolled far down and 6 s of clock
        // passed before confirm is tapped.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        page.scrollTo(0, 5000);
        passTime(6000);
        click(agreement, "gr_agreement_register_confirm");
        assertFalse(agreement.isShowing());
        assertTrue(((CheckBox) view(reg, "gr_cbox_register_agreement")).isChecked());
        // Confirming only ticks the box; the account is made by the next register tap.
        assertFalse(backend.hasAccount("carol03"));

        click(reg, "gr_account_register_log_dialog");
        waitForGame("onLoginResult:true:carol03");
        // The backend stores the plain password, so it is compared directly.
        assertEquals("secret3", backend.passwordOf("carol03"));
    }

    @Test
    public void registerTakenNameShowsBackendMessage() {
        backend.addAccount("alice01", "secret1", false);
        backend.setMobileRegState(0);
        backend.setRegisterProtocolState(0);
        click(startToLoginDialog(), "gr_account_login_reg");
        Dialog reg = waitForDialogWith("gr_account_register_log_dialog");
        type(reg, "gr_account_register_account_dialog", "alice01");
        type(reg, "gr_account_register_password_dialog", "other99");
        click(reg, "gr_account_register_log_dialog");
        // A taken name shows the backend's text, leaves the existing password alone and no login
        // follows.
        waitUntil("taken name answer", () -> "该账号已被注册".equals(toast()));
        assertEquals("secret1", backend.passwordOf("alice01"));
        assertTrue(reg.isShowing());
        assertTrue(backend.received("login").isEmpty());
    }

    @Test
    public void backKeyLeavesTheRegistrationOnce() {
        backend.setMobileRegState(0);
        click(startToLoginDialog(), "gr_account_login_reg");
        Dialog reg = waitForDialogWith("gr_account_register_log_dialog");
        List<Integer> sent = new ArrayList<>();
        // Every UI message id is recorded; one back key press must send -989 exactly once.
        UiMessageUtils.getInstance().addListener(msg -> sent.add(msg.getId()));
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, Collections.frequency(sent, -989));
    }

    @Test
    public void job6_fastRegistrationShowsIssuedAccountThenLogsIn() {
        backend.setMobileRegState(0);
        click(startToLoginDialog(), "gr_account_login_fastreg");
        Dialog reg = waitForDialogWith("gr_account_register_log_dialog");
        // The issued account arrives after a request, so the field is polled until filled.
        waitUntil("issued account shown", () -> !text(reg, "gr_account_register_account_dialog").isEmpty());
        String name = text(reg, "gr_account_register_account_dialog");
        // The password field shows the password the backend stored for the issued name.
        assertEquals(backend.passwordOf(name), text(reg, "gr_account_register_password_dialog"));
        assertEquals(string("gr_save_account_to_phone"), toast());

        click(reg, "gr_cbox_register_agreement");
        click(reg, "gr_account_register_log_dialog");
        waitForGame("onLoginResult:true:" + name);
    }

    @Test
    public void job7_phoneRegistrationWithIssuedCode() {
        backend.setRegisterProtocolState(0);
        Dialog reg = openPhoneRegister();
        type(reg, "gr_register_phone_dialog", "13800138000");
        click(reg, "gr_getcode_register_dialog");
        // lastCode stays null until the backend issues a code for the number.
        waitUntil("code issued", () -> backend.lastCode("13800138000") != null);
        drain();
        type(reg, "gr_code_register_dialog", backend.lastCode("13800138000"));
        type(reg, "gr_register_pwd_dialog", "secret7");
        click(reg, "gr_account_register_log_dialog");
        waitForGame("onLoginResult:true:13800138000");
        // Phone registration names the account after the phone and binds that phone to it.
        assertEquals("13800138000", backend.phoneOf("13800138000"));
    }

    @Test
    public void phoneRegistrationWrongCodeFails() {
        backend.setRegisterProtocolState(0);
        Dialog reg = openPhoneRegister();
        type(reg, "gr_register_phone_dialog", "13800138000");
        click(reg, "gr_getcode_register_dialog");
        waitUntil("code issued", () -> backend.lastCode("13800138000") != null);
        drain();
        // Picks a six-digit code other than the issued one: 222222 if the issued one is 111111,
        // else 111111.
        String wrong = backend.lastCode("13800138000").equals("111111") ? "222222" : "111111";
        type(reg, "gr_code_register_dialog", wrong);
        type(reg, "gr_register_pwd_dialog", "secret7");
        click(reg, "gr_account_register_log_dialog");
        waitUntil("wrong code answer", () -> "验证码错误".equals(toast()));
        // The wrong code creates no account and keeps the dialog open.
        assertFalse(backend.hasAccount("13800138000"));
        assertTrue(reg.isShowing());
    }

    @Test
    public void job8_forgottenPasswordResetThroughBoundPhone() {
        backend.addAccount("alice01", "secret1", false);
        // The account gets a bound phone; the reset dialog asks for the account and that phone.
        backend.bindPhone("alice01", "13900139000");
        click(startToLoginDialog(), "gr_login_forget_password");
        Dialog forget = waitForDialogWith("gr_account_forgetpwd_log_dialog");
        type(forget, "gr_forgetpwd_account_dialog", "alice01");
        type(forget, "gr_forgetpwd_phone_dialog", "13900139000");
        click(forget, "gr_getcode_forgetpwd_dialog");
        waitUntil("code issued", () -> backend.lastCode("13900139000") != null);
        drain();
        type(forget, "gr_code_forgetpwd_dialog", backend.lastCode("13900139000"));
        click(forget, "gr_account_forgetpwd_log_dialog");

        // A correct code leads to the set-password dialog, whose two fields both take the new
        // password.
        Dialog setPwd = waitForDialogWith("gr_setpwd_log_dialog");
        type(setPwd, "gr_setpwd_account_dialog", "newpwd8");
        type(setPwd, "gr_setpwd_password_dialog", "newpwd8");
        click(setPwd, "gr_setpwd_log_dialog");
        waitUntil("password reset", () -> "newpwd8".equals(backend.passwordOf("alice01")));
        // The saved password becomes the new MD5 too, polled since it is written after the reply.
        waitUntil("only the MD5 is kept", () -> MD5Util.getMD5String("newpwd8").equals(SPUtil.getString(app, "solsavio_password")));

        Dialog login = waitForDialogWith("gr_account_login_log");
        login(login, "alice01", "secret1");
        // After the reset the old password is refused and the new one logs in.
        waitUntil("old password refused", () -> "密码错误".equals(toast()));
        login(login, "alice01", "newpwd8");
        waitForGame("onLoginResult:true:alice01");
    }

    @Test
    public void job9_logoutAndAccountCenterSwitchReturnToLogin() {
        backend.addAccount("alice01", "secret1", false);
        backend.addAccount("bobby02", "secret2", false);
        login(startToLoginDialog(), "alice01", "secret1");
        waitForGame("onLoginResult:true:alice01");

        waitOutClickGuard();
        GrAPI.getInstance().grLogout(main);
        waitForGame("onLogoutResult:-981");
        // The unlogin request carries the name of the account that logged out.
        assertEquals("alice01", last("unlogin").get("user_name"));
        // Logout puts the game web view back on the background page and clears the logged-in
        // state.
        assertEquals(BACKGROUND, pageUrl());
        assertFalse(GrControlCenter.getInstance().isLogin());
        login(waitForDialogWith("gr_account_login_log"), "bobby02", "secret2");
        waitForGame("onLoginResult:true:bobby02");

        waitOutClickGuard();
        GrAPI.getInstance().grShowAccountDialog(main);
        // The account center's logout row must behave like grLogout: an unlogin request, -981 to
        // the game, the login dialog back.
        click(waitForDialogWith("gr_logout_account"), "gr_logout_account");
        waitUntil("second logout", () -> backend.received("unlogin").size() == 2);
        waitUntil("game told", () -> game.stream().filter("onLogoutResult:-981"::equals).count() == 2);
        assertEquals("bobby02", last("unlogin").get("user_name"));
        assertEquals(BACKGROUND, pageUrl());
        assertNotNull(waitForDialogWith("gr_account_login_log"));
    }

    @Test
    public void job10_exitDialogFromBackKeyAndGrExit() {
        Dialog login = startToLoginDialog();
        // A full back press, down then up, on the login dialog opens the exit dialog over it.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog exit = waitForDialogWith("gr_exit_sure");
        // Cancel closes only the exit dialog and sends nothing to the game.
        click(exit, "gr_exit_cencal");
        assertFalse(exit.isShowing());
        assertTrue(login.isShowing());
        assertFalse(game.contains("onExit"));

        GrAPI.getInstance().grExit(main);
        // grExit shows the same dialog; confirming it tells the game onExit.
        click(waitForDialogWith("gr_exit_sure"), "gr_exit_sure");
        waitForGame("onExit");
    }

    // ------------------------------------------------------------------ a user's steps

    /** Types the account and password, ticks the agreement box and taps login. */
    private void login(Dialog login, String account, String password) {
        // Fields are typed in and gr_cbox_showpwd is clicked only when unchecked, since clicking a
        // ticked box would clear it.
        type(login, "gr_account_login_account", account);
        type(login, "gr_account_login_password", password);
        CheckBox agree = view(login, "gr_cbox_showpwd");
        if (!agree.isChecked()) {
            click(login, "gr_cbox_showpwd");
        }
        click(login, "gr_account_login_log");
    }

    /**
     * Reaches the login dialog and taps the phone-registration entry, which must be visible.
     */
    private Dialog openPhoneRegister() {
        Dialog login = startToLoginDialog();
        assertTrue(view(login, "gr_account_reg_phone").isShown());
        click(login, "gr_account_reg_phone");
        return waitForDialogWith("gr_account_register_log_dialog");
    }

    /** Taps the link with the given words in a text view. */
    private void clickLink(Dialog dialog, String idName, String words) {
        TextView tv = view(dialog, idName);
        // The text must be Spanned; each ClickableSpan's covered text is compared with words and
        // the first match is clicked.
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words)) {
                span.onClick(tv);
                idle();
                return;
            }
        }
        // No span covers exactly these words, so the test fails here.
        throw new AssertionError("no link " + words);
    }

    /**
     * Returns the URL last loaded in the agreement page's web view.
     */
    private String agreementPageUrl() {
        Dialog d = waitForDialogWith("gr_webview_register_agreement");
        return shadowOf((WebView) view(d, "gr_webview_register_agreement")).getLastLoadedUrl();
    }

    private void closeAgreementPage() {
        Dialog d = waitForDialogWith("gr_webview_register_agreement");
        // The left title-bar icon must close the agreement page.
        click(d, "gr_title_bar_button_left_iv");
        assertFalse(d.isShowing());
    }

    /** Waits until the stand-in has answered a request, leaving the answer undelivered to the app. */
    private void waitUntilServed(String what) {
        // 15 s in nanoseconds needs a long literal, beyond int range; the loop checks every 10 ms.
        long end = System.nanoTime() + 15_000_000_000L;
        while (backend.received(what).isEmpty() && System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Fails with the request name if nothing arrived within the limit.
        assertFalse(what, backend.received(what).isEmpty());
    }

    private String pageUrl() {
        // The game web view is found with StartAppTest.webView.
        return shadowOf(StartAppTest.webView(main)).getLastLoadedUrl();
    }

    /**
     * Returns the parameters of the newest request of this kind, failing if there is none.
     */
    private Map<String, String> last(String what) {
        java.util.List<Map<String, String>> l = backend.received(what);
        assertFalse(what, l.isEmpty());
        return l.get(l.size() - 1);
    }
}
