/*
 * Covers role data and behaviour reports from GrAPI, and the methods the game page calls on its
 * AndroidCallBack JavaScript object. Reports are checked by filtering the backend's received
 * requests on one key and value. Page calls run on a separate thread named JavaBridge, then the
 * main looper is idled so anything they posted has run before asserting. That pattern shows the
 * page methods hand their work to the main thread.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsavio.sdk.activity.GrOnlineActivity;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.WebViewJsInterfaceImp;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 21 (role data and behaviour reports) and job 22 (what the H5 page calls on AndroidCallBack). */
public class RoleDataAndBridgeTest extends AppTestCase {

    /**
     * dataType is the kind of report. In these tests, 3 also triggers a kf.php request and 2 does
     * not.
     */
    private static GrUserExtraData role(int dataType, String roleId, String roleName) {
        GrUserExtraData data = new GrUserExtraData();
        data.setDataType(dataType);
        data.setRoleID(roleId);
        data.setRoleName(roleName);
        data.setServerID("s1");
        data.setServerName("S1");
        return data;
    }

    /** What the stand-in received at path whose key had the value. */
    private List<Map<String, String>> sent(String path, String key, String value) {
        // The match is value.equals, so a request missing the key never matches, and value must
        // not be null.
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : backend.received(path)) {
            if (value.equals(request.get(key))) {
                found.add(request);
            }
        }
        return found;
    }

    private Map<String, String> waitForSent(String path, String key, String value) {
        // Waits for at least one match, then returns the earliest, not the latest.
        waitUntil(path + " with " + key + "=" + value, () -> !sent(path, key, value).isEmpty());
        return sent(path, key, value).get(0);
    }

    /** The object the game page reaches as window.AndroidCallBack. */
    private WebViewJsInterfaceImp page() {
        // The object registered on the game web view under this name, cast to the SDK's
        // implementation.
        return (WebViewJsInterfaceImp) shadowOf(StartAppTest.webView(main)).getJavascriptInterface("AndroidCallBack");
    }

    /** Calls from the page arrive on the web view's JavaBridge thread, not on the main thread. */
    private void fromPage(Runnable call) {
        // A one-element array lets the thread's lambda hand a failure back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        try {
            // join makes the call synchronous. A failure on the bridge thread is rethrown here, so
            // the test fails instead of losing it.
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError("page call failed on the bridge thread", failure[0]);
        }
        idle();
    }

    @Test
    public void roleDataAndReportsReachTheBackend() {
        startAndLogin("alice", "pw123456");
        // The customer dialog later shows this number, taken from the backend's answer.
        backend.setKfPhonenum("400-222-3333");
        GrAPI.getInstance().grSubmitExtendData(main, role(3, "r1", "Hero"));
        Map<String, String> roleData = waitForSent("/getUserInfo.php", "roleID", "r1");
        assertEquals("3", roleData.get("dataType"));
        assertEquals("alice", roleData.get("user_name"));
        // A dataType 3 report also asks kf.php, keyed by role, with the logged-in user name.
        assertEquals("alice", waitForSent("/api/kf.php", "roleId", "r1").get("userName"));
        drain();
        GrAPI.getInstance().grShowCustomerDialog(main);
        Dialog service = waitForDialogWith("gr_kefu_phone_tv_dialog");
        assertTrue(text(service, "gr_kefu_phone_tv_dialog").contains("400-222-3333"));

        GrAPI.getInstance().grUploadSDKBehavior(main, 77);
        assertEquals("alice", waitForSent("/event.php", "sdk_action_id", "77").get("user_name"));
        GrAPI.getInstance().grSetGamePlayerInfo(main, "r1", "Hero", "S1");
        // grSetGamePlayerInfo asks kf.php once more, making two requests for alice.
        waitUntil("kf.php asked again for alice", () -> sent("/api/kf.php", "userName", "alice").size() == 2);
    }

    @Test
    public void enterGameRefreshesTheServiceAddressOncePerRole() {
        startAndLogin("alice", "pw123456");
        // Role r1 reported twice with type 3, and r2 with type 2 then 3, each give exactly one
        // kf.php request: once per role.
        GrAPI.getInstance().grSubmitExtendData(main, role(3, "r1", "Hero"));
        GrAPI.getInstance().grSubmitExtendData(main, role(3, "r1", "Hero"));
        GrAPI.getInstance().grSubmitExtendData(main, role(2, "r2", "Mage"));
        GrAPI.getInstance().grSubmitExtendData(main, role(3, "r2", "Mage"));
        // Waiting for all four reports before draining means any extra kf.php request would
        // already be counted.
        waitUntil("four role reports", () -> backend.received("/getUserInfo.php").size() == 4);
        drain();
        assertEquals(1, sent("/api/kf.php", "roleId", "r1").size());
        assertEquals("Mage", waitForSent("/api/kf.php", "roleId", "r2").get("roleName"));
        assertEquals(1, sent("/api/kf.php", "roleId", "r2").size());
    }

    @Test
    public void pageCallsReachTheSdkOnTheMainThread() {
        startAndLogin("alice", "pw123456");
        WebViewJsInterfaceImp page = page();
        waitOutClickGuard();
        fromPage(() -> page.pay("{\"price\":12,\"productId\":\"p12\",\"productName\":\"gems\",\"roleId\":\"r1\","
                + "\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"extension\":\"cp-12\"}"));
        Dialog pay = waitForDialogWith("gr_pay_solsavio_layout_alipay");
        assertEquals("12", text(pay, "gr_pay_paymoney_solsavio"));
        assertEquals("Hero", text(pay, "gr_pay_rolename_solsavio"));
        click(pay, "gr_dialog_title_bar_button_right");

        // The JSON form without serverID still produces a role report.
        fromPage(() -> page.grSubmitExtendData("{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverName\":\"S1\"}"));
        assertEquals("3", waitForSent("/getUserInfo.php", "roleID", "r1").get("dataType"));
        fromPage(() -> page.playerInfo("r2", "Mage", "s2", "S2"));
        assertEquals("Mage", waitForSent("/api/kf.php", "roleId", "r2").get("roleName"));
        // grSDKVersion returns the same value as GrControlCenter's getVersion.
        assertEquals(GrControlCenter.getInstance().getVersion(), page.grSDKVersion());

        waitOutClickGuard();
        // Logout from the page reports -981 to the game, reloads the background page and shows the
        // login dialog.
        fromPage(page::grLogout);
        waitForGame("onLogoutResult:-981");
        assertEquals("file:///android_asset/background.html", shadowOf(StartAppTest.webView(main)).getLastLoadedUrl());
        waitForDialogWith("gr_account_login_log");
    }

    @Test
    public void pagePaysInEachFormAndIgnoresBadInput() {
        startAndLogin("alice", "pw123456");
        WebViewJsInterfaceImp page = page();
        waitOutClickGuard();
        // The no-argument pay opens the dialog with a price of 1.
        fromPage(page::pay);
        Dialog pay = waitForDialogWith("gr_pay_solsavio_layout_alipay");
        assertEquals("1", text(pay, "gr_pay_paymoney_solsavio"));
        click(pay, "gr_dialog_title_bar_button_right");

        waitOutClickGuard();
        // In this 13-argument form the fourth argument is the price, so "9" shows 9. Replacing it
        // with "nine" below makes no order.
        fromPage(() -> page.pay("1", "90", "cp-9", "9", "p9", "gems", "90 gems", "r1", "3", "Hero", "s1", "S1", "vip1"));
        pay = waitForDialogWith("gr_pay_solsavio_layout_alipay");
        assertEquals("9", text(pay, "gr_pay_paymoney_solsavio"));
        click(pay, "gr_dialog_title_bar_button_right");

        waitOutClickGuard();
        // Truncated JSON and a non-numeric price are both dropped. Only the two earlier orders
        // exist, and no dialog is showing.
        fromPage(() -> page.pay("{\"price\":"));
        fromPage(() -> page.pay("1", "90", "cp-9", "nine", "p9", "gems", "90 gems", "r1", "3", "Hero", "s1", "S1", "vip1"));
        drain();
        assertEquals(2, backend.orderIds().size());
        assertNull(showingDialogWith("gr_pay_solsavio_layout_alipay"));
    }

    @Test
    public void pageOpensOnlineServiceAndAsksForLoginAgain() {
        startAndLogin("alice", "pw123456");
        WebViewJsInterfaceImp page = page();
        // Without the chat app installed, the call shows the install toast and starts nothing.
        // After installing, it starts GrOnlineActivity with the URL in the qqUrl extra.
        fromPage(() -> page.grQQOnline("mqqwpa://im/chat?uin=10001"));
        assertEquals(string("gr_install_qq"), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        installApp("com.tencent.mobileqq");
        fromPage(() -> page.grQQOnline("mqqwpa://im/chat?uin=10001"));
        Intent qq = shadowOf(main).getNextStartedActivity();
        assertEquals(GrOnlineActivity.class.getName(), qq.getComponent().getClassName());
        assertEquals("mqqwpa://im/chat?uin=10001", qq.getStringExtra("qqUrl"));
        // gr53Online passes its URL unchanged in the 53Url extra.
        fromPage(() -> page.gr53Online(backend.baseUrl() + "/online_service.php"));
        assertEquals(backend.baseUrl() + "/online_service.php", shadowOf(main).getNextStartedActivity().getStringExtra("53Url"));

        // logged in: grLogin does nothing; grReLogin tells the player and logs in again (saved account)
        waitOutClickGuard();
        // While logged in, grLogin sends no second login request.
        fromPage(page::grLogin);
        drain();
        assertEquals(1, backend.received("login").size());
        // grReLogin shows the login-failed toast, then logs in again with the saved account,
        // giving a second success result.
        fromPage(page::grReLogin);
        assertEquals(string("gr_loginfail"), toast());
        waitUntil("logged in again", () -> Collections.frequency(game, "onLoginResult:true:alice") == 2);
    }

    @Test
    public void pageTurnsTheThemeMusicOnAndOff() {
        startApp();
        // Every source gets a 60000 ms duration so the shadow player can start. The create
        // listener keeps the most recently created player and its shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] theme = new MediaPlayer[1];
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            theme[0] = mediaPlayer;
            player[0] = shadow;
        });
        fromPage(() -> page().grSetMusic("{\"action\":\"open\"}"));
        assertEquals(app.getResources().getIdentifier("main_theme", "raw", app.getPackageName()), player[0].getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertTrue(theme[0].isLooping());
        // The first shadow is kept so it can be checked after a second open replaces it.
        ShadowMediaPlayer first = player[0];
        fromPage(() -> page().grSetMusic("{\"action\":\"open\"}"));
        assertEquals("opened again: the first player is released", ShadowMediaPlayer.State.END, first.getState());
        fromPage(() -> page().grSetMusic("{\"action\":\"close\"}"));
        // Close releases the current player.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void gameWebViewHandsPayLinksToAppsAndHidesTheBackgroundAfterTheFirstPage() {
        startApp();
        WebView web = StartAppTest.webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The background view stays visible until the first page finishes loading.
        assertEquals(View.VISIBLE, main.getBackground().getVisibility());
        client.onPageFinished(web, "file:///android_asset/background.html");
        assertEquals(View.GONE, main.getBackground().getVisibility());

        // Payment-scheme links are claimed (true) and handed to an ACTION_VIEW intent carrying the
        // same URL.
        for (String url : new String[]{"alipays://platformapi/startapp?appId=20000067", "weixin://wap/pay?prepayid=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        String page = backend.baseUrl() + "/h5/login_skip.php";
        // An ordinary http page is loaded in the web view itself, with no activity started.
        client.shouldOverrideUrlLoading(web, page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
