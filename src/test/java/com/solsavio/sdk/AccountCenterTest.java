/*
 * Drives the SDK's after-login dialogs under Robolectric and checks them against the StubBackend
 * held in the inherited backend field, reading both the screen and the requests and state the
 * backend recorded. Each test logs in with startAndLogin, opens a screen through GrAPI or the
 * float button, then types and taps views found by resource-id name, using the waiting and polling
 * helpers from AppTestCase because answers arrive asynchronously. The private helpers at the end
 * find the float button among the window manager's views, open the password, gift and notice
 * screens, and return list rows only after layout has run.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavio.sdk.activity.GrOnlineActivity;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.dialog.GrBindingPhoneDialog;
import com.solsavio.sdk.dialog.GrDialog;
import com.solsavio.sdk.dialog.GrFloatMenuDialog;
import com.solsavio.sdk.dialog.GrProgressDialog;
import com.solsavio.sdk.dialog.GrRedPacketDialog;
import com.solsavio.sdk.interfaces.WebViewJsInterfaceImp;
import com.solsavio.sdk.utils.DialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.StubBackend;

/** Jobs 11–17 after a login: account center, password, phone, gifts, notices, customer service, float menu. */
public class AccountCenterTest extends AppTestCase {

    /**
     * Phone number used for binding; the backend's issued code is looked up by it, and the
     * account's phone is compared with it.
     */
    private static final String PHONE = "13800138000";

    /** Job 11: the account center shows the account, its phone and real-name state and opens its pages. */
    @Test
    public void accountCenterShowsAccountPhoneAndRealNameState() {
        startAndLogin("alice", "secret1");

        GrAPI.getInstance().grShowAccountDialog(main);
        Dialog home = waitForDialogWith("gr_current_account");
        assertEquals("alice", text(home, "gr_current_account"));
        // A fresh account starts with no phone and no real-name check, so both status views show
        // the unset text.
        assertEquals("未绑定", text(home, "gr_personal_center_changebindphone_status"));
        assertEquals("未认证", text(home, "gr_personal_center_fcm_status"));

        // With no bound phone a tip dialog comes up over the account center; confirming it must
        // lead to the binding dialog.
        Dialog tip = waitForDialogWith("gr_tip_dialogfragment_msg");
        click(tip, "gr_tip_dialogfragment_confirm_btn");
        assertNotNull("the unbound-phone tip leads to binding", showingDialogWith("gr_bindingphone_phone_edit"));
    }

    /** Job 17: after login the float button shows; a tap opens the float menu. */
    @Test
    public void floatButtonOpensMenu() {
        startAndLogin("alice", "secret1");

        tapFloatButton();
        Dialog menu = waitForDialogWith("gr_float_menu_homepage");
        // Without the backend's red-packet settings the menu's red-packet entry is GONE.
        assertEquals(View.GONE, view(menu, "solsavio_float_menu_red_packet").getVisibility());
        // The menu's homepage entry opens the same account center that grShowAccountDialog shows.
        click(menu, "gr_float_menu_homepage");
        assertEquals("alice", text(waitForDialogWith("gr_current_account"), "gr_current_account"));
    }

    /**
     * Job 17, red-packet mode: on the channel platform the game's role data turns it on; the menu's
     * red-packet entry then opens the backend's page for the session's role.
     */
    @Test
    public void redPacketEntryOpensPageOnceRoleDataArrives() {
        // Both backend settings are made before login; the entry still stays hidden until role
        // data arrives, as checked below.
        backend.setPlatform("0");
        backend.setRedPacket(1);
        startAndLogin("alice", "secret1");
        tapFloatButton();
        Dialog menu = waitForDialogWith("solsavio_float_menu_red_packet");
        // isShown rather than visibility: the entry must not be on screen yet.
        assertFalse(view(menu, "solsavio_float_menu_red_packet").isShown());
        // Closes the menu through its title bar's right button before the role data is sent.
        click(menu, "gr_dialog_title_bar_button_right");

        GrUserExtraData role = new GrUserExtraData();
        // The test sends data type 3; with it the entry appears on the next menu.
        role.setDataType(3);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("hero");
        GrAPI.getInstance().grSubmitExtendData(main, role);
        tapFloatButton();
        click(waitForDialogWith("solsavio_float_menu_red_packet"), "solsavio_float_menu_red_packet");
        Dialog page = waitForDialogWith("solsavio_webview_online_service");
        String url = shadowOf((WebView) view(page, "solsavio_webview_online_service")).getLastLoadedUrl();
        // The page URL must start with the backend's red_packet.php and game id 1001, then carry
        // the account name and the role's server, id and name from the submitted data.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/red_packet.php?game_id=1001&"));
        assertTrue(url, url.contains("&user_name=alice&server_id=s1&") && url.contains("&role_id=r1&role_name=hero&"));

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // matches an intent, so the scheme link below can't be opened.
        shadowOf(app).checkActivities(true); // a link to an app that is not installed
        WebView web = view(page, "solsavio_webview_online_service");
        // The web view client must claim the link by returning true and, unable to open it, close
        // the red-packet page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertFalse(page.isShowing());
    }

    /** Job 12: the backend checks the old password; after switching account the new one logs in. */
    @Test
    public void changedPasswordWorksAtNextLogin() {
        startAndLogin("alice", "secret1");
        Dialog change = openChangePassword();
        type(change, "gr_changepwd_old_pwd", "secret1");
        type(change, "gr_changepwd_new_pwd", "newpass1");
        type(change, "gr_changepwd_confirm_pwd", "newpass1");
        click(change, "gr_changepwd_confirm_btn");
        // Polls until the success toast appears, since the request's answer comes back
        // asynchronously.
        waitUntil("password changed", () -> "修改密码成功".equals(toast()));
        // The backend stores the plain new password, so it can be compared directly.
        assertEquals("newpass1", backend.passwordOf("alice"));

        GrAPI.getInstance().grShowAccountDialog(main);
        waitOutClickGuard(); // the logout's grLogin
        // Logging out from the account center sends onLogoutResult -981 to the game and brings
        // back the login dialog.
        click(waitForDialogWith("gr_logout_account"), "gr_logout_account");
        waitForGame("onLogoutResult:-981");
        Dialog login = waitForDialogWith("gr_account_login_log");
        type(login, "gr_account_login_account", "alice");
        type(login, "gr_account_login_password", "newpass1");
        ((CheckBox) view(login, "gr_cbox_showpwd")).setChecked(true);
        click(login, "gr_account_login_log");
        // Comparing lastIndexOf with indexOf of the logout result makes sure the login waited for
        // is the one after the logout, not the first one.
        waitUntil("second login", () -> game.lastIndexOf("onLoginResult:true:alice") > game.indexOf("onLogoutResult:-981"));
    }

    /** Change password: an empty field is caught before any request; a wrong old password shows the backend's message. */
    @Test
    public void changePasswordRejectsEmptyFieldAndWrongOldPassword() {
        startAndLogin("alice", "secret1");
        Dialog change = openChangePassword();
        // Only the new and confirm fields are filled, leaving the old password empty.
        type(change, "gr_changepwd_new_pwd", "newpass1");
        type(change, "gr_changepwd_confirm_pwd", "newpass1");
        click(change, "gr_changepwd_confirm_btn");
        // Checked at once, with no waiting: the empty-field toast comes from the dialog itself.
        assertEquals("旧密码不能为空", toast());
        // No request at path password reached the backend, so the check ran on the client.
        assertTrue(backend.received("password").isEmpty());

        type(change, "gr_changepwd_old_pwd", "wrongpw");
        click(change, "gr_changepwd_confirm_btn");
        waitUntil("backend message", () -> "原密码错误".equals(toast()));
        // The stored password is unchanged and the dialog stays open for another try.
        assertEquals("secret1", backend.passwordOf("alice"));
        assertTrue(change.isShowing());
    }

    /** Job 13: the tip after login opens phone binding; the issued code binds, the bind-phone gift's code shows, the account shows bound. */
    @Test
    public void bindPhoneFromGiftTip() {
        startAndLogin("alice", "secret1");
        // The bind-phone gift tip shown after login is tapped to reach binding, and the gift tips
        // must be visible in it.
        click(waitForDialogWith("gr_iv_bind_phone_gift_tips"), "gr_iv_bind_phone_gift_tips");
        Dialog bind = waitForDialogWith("gr_bindingphone_phone_edit");
        assertTrue(view(bind, "gr_bindingphone_gift_tips").isShown());
        type(bind, "gr_bindingphone_phone_edit", PHONE);
        click(bind, "gr_bindingphone_phone_Btn");
        waitUntil("code issued", () -> "验证码已发送".equals(toast()));
        // The code the backend issued for this phone is read back from it and typed in.
        type(bind, "gr_bindingphone_code_edit", backend.lastCode(PHONE));
        click(bind, "gr_bindingphone_code_btn");

        Dialog gift = waitForDialogWith("gr_giftcode");
        // The code text is filled in after a request, so it is polled until it starts with GR1002.
        waitUntil("gift code", () -> text(gift, "gr_giftcode").startsWith("GR1002"));
        // Binding stored the phone on the account; the account center then shows the bound status.
        assertEquals(PHONE, backend.phoneOf("alice"));
        GrAPI.getInstance().grShowAccountDialog(main);
        assertEquals("已绑定", text(waitForDialogWith("gr_current_account"), "gr_personal_center_changebindphone_status"));
    }

    /** Bind phone in a type-1 dialog built directly, before any gift list: the bind closes it and the bind-phone gift's code shows. */
    @Test
    public void bindPhoneInDialogBuiltDirectly() {
        backend.setBindPhoneGiftRule(0);
        startAndLogin("alice", "secret1");
        // Built with type 1 and shown directly instead of through the tip or the account center.
        Dialog bind = new GrBindingPhoneDialog(main, 1);
        bind.show();
        type(bind, "gr_bindingphone_phone_edit", PHONE);
        click(bind, "gr_bindingphone_phone_Btn");
        waitUntil("code issued", () -> "验证码已发送".equals(toast()));
        type(bind, "gr_bindingphone_code_edit", backend.lastCode(PHONE));
        click(bind, "gr_bindingphone_code_btn");
        waitForDialogWith("gr_giftcode");
        // A successful bind closes this dialog once the gift-code dialog shows.
        assertFalse(bind.isShowing());
    }

    /** Bind phone: an empty code is caught before any request; a wrong code shows the backend's message and binds nothing. */
    @Test
    public void bindPhoneRejectsEmptyAndWrongCode() {
        startAndLogin("alice", "secret1");
        GrAPI.getInstance().grShowAccountDialog(main);
        // Here binding is reached from the account center's phone row instead of the tip.
        click(waitForDialogWith("gr_personal_center_changebindphone_layout"), "gr_personal_center_changebindphone_layout");
        Dialog bind = waitForDialogWith("gr_bindingphone_phone_edit");
        type(bind, "gr_bindingphone_phone_edit", PHONE);
        click(bind, "gr_bindingphone_phone_Btn");
        waitUntil("code issued", () -> "验证码已发送".equals(toast()));

        // Tapping with the code field still empty must give the local prompt and send no
        // bind_phone request.
        click(bind, "gr_bindingphone_code_btn");
        assertEquals("请输入验证码", toast());
        assertTrue(backend.received("bind_phone").isEmpty());

        type(bind, "gr_bindingphone_code_edit", "000000");
        click(bind, "gr_bindingphone_code_btn");
        waitUntil("backend message", () -> "验证码错误".equals(toast()));
        // An unbound account's phone is the empty string in the backend.
        assertEquals("", backend.phoneOf("alice"));
    }

    /** Job 14: the float menu's gift list comes from the backend; claiming a gift shows its code. */
    @Test
    public void giftCodeFromGiftList() {
        startAndLogin("alice", "secret1");
        ListView list = openGiftList();
        assertEquals(2, list.getAdapter().getCount());
        // The first row's name view shows 1001, matching the GR1001 prefix of the code claimed
        // from it below.
        assertEquals("1001", ((TextView) row(list, 0).findViewById(id("gr_ui_gift_item_name"))).getText().toString());

        // Row views come from row(), which idles first so the list is laid out before
        // findViewById.
        row(list, 0).findViewById(id("gr_ui_gift_item_get")).performClick();
        Dialog code = waitForDialogWith("gr_giftcode");
        waitUntil("gift code", () -> text(code, "gr_giftcode").startsWith("GR1001"));
        click(code, "gr_getgiftcode_copy");
        // Copying shows the success string from resources and closes the code dialog.
        assertEquals(string("gr_copy_code_success"), toast());
        assertFalse(code.isShowing());
    }

    /** Two gifts: the bind-phone gift is refused without a phone and its dialog closes; only the claimed one is listed as claimed. */
    @Test
    public void twoGiftsOneClaimedOneRefused() {
        startAndLogin("alice", "secret1");
        // The first gift is claimed and its dialog closed by copying before the second is tried.
        row(openGiftList(), 0).findViewById(id("gr_ui_gift_item_get")).performClick();
        Dialog code = waitForDialogWith("gr_giftcode");
        waitUntil("gift code", () -> text(code, "gr_giftcode").startsWith("GR1001"));
        click(code, "gr_getgiftcode_copy");

        // Each openGiftList goes through the float button again to reach the list.
        row(openGiftList(), 1).findViewById(id("gr_ui_gift_item_get")).performClick();
        // The second row is the bind-phone gift; with no phone bound the backend refuses it and no
        // code dialog is left showing.
        waitUntil("refused", () -> "领取失败！".equals(toast()));
        assertNull(showingDialogWith("gr_giftcode"));

        ListView list = openGiftList();
        // A claimed row's button shows the gr_ui_gift_check text; the refused row keeps
        // gr_ui_gift_get.
        assertEquals(string("gr_ui_gift_check"), ((TextView) row(list, 0).findViewById(id("gr_ui_gift_item_get"))).getText().toString());
        assertEquals(string("gr_ui_gift_get"), ((TextView) row(list, 1).findViewById(id("gr_ui_gift_item_get"))).getText().toString());
        // The claimed tab reloads the list, polled until it holds one row.
        click(showingDialogWith("gr_rbtn_gift_alreadygift"), "gr_rbtn_gift_alreadygift");
        waitUntil("claimed gifts", () -> list.getAdapter().getCount() == 1);
    }

    /** Gifts: a tab tap whose list request fails leaves the tabs working; the next tap loads the list. */
    @Test
    public void giftTabReloadsAfterFailedRequest() {
        startAndLogin("alice", "secret1");
        ListView list = openGiftList();
        // The dialog owning the list is found by its all-gifts tab.
        Dialog gifts = showingDialogWith("gr_rbtn_gift_allgift");
        // Stopping the backend makes the next tab tap's list request fail.
        backend.stop();
        click(gifts, "gr_rbtn_gift_allgift");
        drain();
        // The inherited backend field is replaced, so later calls in this test reach the new
        // instance.
        backend = StubBackend.start();
        click(gifts, "gr_rbtn_gift_allgift");
        // Passes only if the tap after the failure loads both gifts into a shown list.
        waitUntil("gift list again", () -> list.isShown() && list.getAdapter().getCount() == 2);
    }

    /**
     * A new game activity (the first one finished) gets its own float menu,
     * message list, red packet page and progress dialogs.
     */
    @Test
    public void dialogsFollowTheNewActivity() {
        startAndLogin("alice", "secret1");
        // The notice list is opened and closed while main is still the activity.
        openNotices();
        click(showingDialogWith("gr_listview_fragment_msg"), "gr_dialog_title_bar_button_right");
        // The red-packet and progress dialogs are first created for main, so the later calls must
        // move them to the new activity.
        GrRedPacketDialog.getInstance(main, backend.baseUrl() + "/red_packet.php");
        DialogHelper.showProgressDialog(main, "加载中...");
        // Finishing main and building a plain Activity leaves other as the only live one.
        main.finish();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();

        // getInstance with the new activity must return a dialog bound to it, not the one made for
        // main.
        assertSame(other, GrRedPacketDialog.getInstance(other, backend.baseUrl() + "/red_packet.php").getActivity());
        GrFloatMenuDialog menu = GrFloatMenuDialog.getInstance(other);
        assertSame(other, menu.getActivity());
        menu.show();
        click(menu, "gr_float_menu_msg");
        ListView list = waitForNotices();
        // performItemClick takes the row view, its position and an id; the first notice is opened.
        list.performItemClick(row(list, 0), 0, 0);
        assertSame(other, ((GrDialog) waitForDialogWith("gr_msg_detail")).getActivity());

        DialogHelper.showProgressDialog(other, "加载中...");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof GrProgressDialog);
        // The progress dialog's context wraps the activity, so its base context is compared with
        // other.
        assertSame(other, ((ContextWrapper) progress.getContext()).getBaseContext());
        // A cancelable progress dialog built directly for the new activity must also show.
        Dialog cancelable = new GrProgressDialog(other, true, null);
        cancelable.show();
        assertTrue(cancelable.isShowing());
    }

    /** Job 15, two notices: a tap shows that notice and marks it read; back returns to the list. */
    @Test
    public void noticeDetailAndReadMark() {
        startAndLogin("alice", "secret1");
        ListView list = openNotices();
        assertEquals(2, list.getAdapter().getCount());
        // The second row is opened; the notice_id sent for it is 2.
        list.performItemClick(row(list, 1), 1, 1);
        Dialog detail = waitForDialogWith("gr_msg_detail");
        assertEquals("1月6日凌晨2点至4点停服维护。", text(detail, "gr_msg_detail"));
        // The read mark is sent after the detail shows, so it is polled.
        waitUntil("read mark", () -> backend.received("notice_read").size() == 1);
        assertEquals("2", backend.received("notice_read").get(0).get("notice_id"));

        // The left title-bar button goes back; waitForNotices then finds the list again.
        click(detail, "gr_dialog_title_bar_button_left");
        ListView again = waitForNotices();
        again.performItemClick(row(again, 0), 0, 0);
        assertEquals("欢迎来到游戏！新服今日10点开启。", text(waitForDialogWith("gr_msg_detail"), "gr_msg_detail"));
        waitUntil("read mark", () -> backend.received("notice_read").size() == 2);
        // The second read mark is for the first row, notice_id 1.
        assertEquals("1", backend.received("notice_read").get(1).get("notice_id"));
    }

    /**
     * Job 16: the customer-service dialog shows the backend's kf.php phone and opens the dialer, the
     * online service page, the QQ service (a toast while QQ is missing) and, from the H5 page, the 53 chat.
     */
    @Test
    public void customerServiceOpensContactsFromBackend() {
        startAndLogin("alice", "secret1");
        GrAPI.getInstance().grShowCustomerDialog(main);
        Dialog kf = waitForDialogWith("gr_kefu_phone_tv_dialog");
        // The phone shown comes from the backend's kf.php answer and is dialled as a tel: URI.
        assertEquals("400-000-0000", text(kf, "gr_kefu_phone_tv_dialog"));
        click(kf, "gr_kefu_phone_layout_dialog");
        // getNextStartedActivity takes the recorded intent off the queue, so each check consumes
        // one.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        click(kf, "gr_kefu_online_layout_dialog");
        Intent online = shadowOf(main).getNextStartedActivity();
        assertEquals(GrOnlineServiceActivity.class.getName(), online.getComponent().getClassName());
        // The started activity is built from that intent to check which URL its web view loads.
        Activity page = Robolectric.buildActivity(GrOnlineServiceActivity.class, online).setup().get();
        assertEquals(backend.baseUrl() + "/online_service.php",
                shadowOf((WebView) page.findViewById(id("gr_ui_online_webview"))).getLastLoadedUrl());

        click(kf, "gr_kefu_qqonline_layout_dialog");
        // Without the package installed the tap only shows the install prompt.
        assertEquals(string("gr_install_qq"), toast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package with the shadow package manager makes the next tap open the
        // service dialog.
        shadowOf(app.getPackageManager()).installPackage(qq);
        click(kf, "gr_kefu_qqonline_layout_dialog");
        Dialog qqDialog = waitForDialogWith("gr_ui_online_webview");
        assertEquals(backend.baseUrl() + "/online_service.php?from=qq",
                shadowOf((WebView) view(qqDialog, "gr_ui_online_webview")).getLastLoadedUrl());

        String chat = backend.baseUrl() + "/online_service.php?from=53";
        ((WebViewJsInterfaceImp) shadowOf(StartAppTest.webView(main)).getJavascriptInterface("AndroidCallBack")).gr53Online(chat);
        // idle lets the call's work run before the started intent is read.
        idle();
        Intent intent53 = shadowOf(main).getNextStartedActivity();
        Activity chatPage = Robolectric.buildActivity(GrOnlineActivity.class, intent53).setup().get();
        assertEquals(chat, shadowOf((WebView) chatPage.findViewById(id("gr_ui_online_webview"))).getLastLoadedUrl());
    }

    /**
     * Finds the float button among all windows added through the window manager and taps it with a
     * down and an up event.
     */
    private void tapFloatButton() {
        View button = null;
        ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
        // Every root is checked; if several hold a shown button the last one found is used.
        for (View root : wm.getViews()) {
            View b = root.findViewById(id("gr_ui_float_button"));
            if (b != null && b.isShown()) {
                button = b;
            }
        }
        assertNotNull("float button shown", button);
        // Both events share the same down time and point; the up comes 80 ms later.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        // idle lets the tap's handlers run before the caller looks for the menu.
        idle();
    }

    /**
     * Opens the account center and its change-password row, returning the dialog with the
     * old-password field.
     */
    private Dialog openChangePassword() {
        GrAPI.getInstance().grShowAccountDialog(main);
        click(waitForDialogWith("gr_personal_center_changepwd_layout"), "gr_personal_center_changepwd_layout");
        return waitForDialogWith("gr_changepwd_old_pwd");
    }

    /**
     * Opens the gift list from the float menu and returns it once its adapter holds at least one
     * row, since rows load after a request.
     */
    private ListView openGiftList() {
        tapFloatButton();
        click(waitForDialogWith("gr_float_menu_gift"), "gr_float_menu_gift");
        Dialog gifts = waitForDialogWith("gr_listview_fragment_gift");
        ListView list = view(gifts, "gr_listview_fragment_gift");
        waitUntil("gift list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list row at position, laid out as on screen. */
    private View row(ListView list, int position) {
        idle();
        // Children are indexed from the first visible row: with firstVisiblePosition 0, position 1
        // is child 1; a row scrolled off gives null and fails the assert.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    /**
     * Opens the notice list through the float menu.
     */
    private ListView openNotices() {
        tapFloatButton();
        click(waitForDialogWith("gr_float_menu_msg"), "gr_float_menu_msg");
        return waitForNotices();
    }

    private ListView waitForNotices() {
        // A one-element array lets the lambda hand the found list out, since it can't assign a
        // local.
        final ListView[] list = new ListView[1];
        waitUntil("notice list", () -> {
            // The dialog is looked up on every poll, so a list shown after the call is still
            // found.
            Dialog d = showingDialogWith("gr_listview_fragment_msg");
            list[0] = d == null ? null : view(d, "gr_listview_fragment_msg");
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }


}
