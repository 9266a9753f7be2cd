/*
 * Drives the SDK's pay flow end to end in a Robolectric app against the test backend. Each test
 * starts from GrAPI.grPay, then asserts on the pay dialog, the recharge web page, toasts, the
 * requests the backend received and the results reported to the game. The helpers build full pay
 * parameters, open the pay dialog, read the page URL and detect the loading dialog. The click
 * guard is shared state: every grPay must come after waitOutClickGuard, or the call is dropped.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.dialog.GrPayDialog;
import com.solsavio.sdk.dialog.GrProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 20: pay on the own platform, from GrAPI.grPay after a login, against the billing stand-in. */
public class PayTest extends AppTestCase {

    /**
     * Fills every field the pay dialog and order request read. The extension is "cp-" plus the id,
     * so each order carries its own game-side value. The price is shown as given, for example 6
     * shows "6".
     */
    static GrPayParams product(String id, int price) {
        GrPayParams p = new GrPayParams();
        p.setProductId(id);
        p.setProductName("gems " + id);
        p.setPrice(price);
        p.setRoleId("r1");
        p.setRoleName("Hero");
        p.setServerId("s1");
        p.setServerName("S1");
        p.setExtension("cp-" + id);
        return p;
    }

    /** The game pays (past the click guard of any earlier tap) and the SDK's pay dialog opens. */
    private Dialog pay(GrPayParams product) {
        // If the guard is not waited out, a pay that follows an earlier tap is dropped and the
        // dialog wait below times out.
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product);
        return waitForDialogWith("gr_pay_solsavio_layout_alipay");
    }

    private String pageUrl(Dialog payPage) {
        // The tests match this URL's orderid and way query parameters against the backend's order
        // ids.
        return shadowOf((WebView) view(payPage, "gr_web_recharge")).getLastLoadedUrl();
    }

    /** The SDK's loading dialog (DialogHelper) is showing. */
    private static boolean loading() {
        // Dismissed dialogs stay in getShownDialogs, so only a GrProgressDialog that is still
        // showing counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof GrProgressDialog && d.isShowing());
    }

    @Test
    public void paysTwoProductsUnpaidThenPaidByTheTest() {
        startAndLogin("alice", "pw123456");
        // With both apps installed, both pay rows lead to the web page. Without the second app,
        // its row shows an install popup instead, as the third test checks.
        installApp("com.eg.android.AlipayGphone");
        installApp("com.tencent.mm");

        Dialog dialog = pay(product("p6", 6));
        assertEquals("6", text(dialog, "gr_pay_paymoney_solsavio"));
        assertEquals("Hero", text(dialog, "gr_pay_rolename_solsavio"));
        click(dialog, "gr_pay_solsavio_layout_alipay");
        Dialog page = waitForDialogWith("gr_web_recharge");
        // orderIds keeps creation order, so index 0 is this first order and index 1 the next.
        String first = backend.orderIds().get(0);
        assertEquals(first, backend.received("sdk_heepay_alipay").get(0).get("orderid"));
        assertTrue(pageUrl(page), pageUrl(page).contains("/pay/page.php?orderid=" + first + "&way=alipay"));
        WebView web = view(page, "gr_web_recharge");
        // Finishing the page load by hand is what hides the loading dialog; the next assertion
        // depends on it.
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl(page));
        assertFalse("the page has loaded", loading());
        click(page, "gr_web_recharge_close");
        // Closing the page while the order is unpaid reports -961 and shows the failure toast.
        waitForGame("onPayResult:-961");
        assertEquals("支付失败", toast());

        click(pay(product("p30", 30)), "gr_pay_solsavio_layout_wechat");
        page = waitForDialogWith("gr_web_recharge");
        String second = backend.orderIds().get(1);
        assertEquals("30", backend.received("wap_xw").get(0).get("paymoney"));
        assertTrue(pageUrl(page), pageUrl(page).contains("orderid=" + second + "&way=weixin_h5"));
        // Marking the order paid before closing makes the close report -962.
        backend.markPaid(second);
        click(page, "gr_web_recharge_close");
        waitForGame("onPayResult:-962");
        // The first three game entries come from start and login, so the sublist holds only the
        // two pay results, in order.
        assertEquals(List.of("onPayResult:-961", "onPayResult:-962"), game.subList(3, game.size()));
        assertNull(showingDialogWith("gr_web_recharge"));
    }

    @Test
    public void guardsAllowOneOrderAtATimeAndReleaseItWhenTheOrderEnds() {
        // Paying before login only shows gr_no_login. The empty getOrderID list after login proves
        // no order was made.
        Dialog login = startToLoginDialog();
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        idle();
        assertEquals(string("gr_no_login"), toast());
        backend.addAccount("alice", "pw123456", false);
        logIn(login, "alice", "pw123456");
        assertTrue(backend.received("/pay/sdk/getOrderID.php").isEmpty());

        // a double tap makes one order; a tap a second later, before the answers came, is refused
        waitOutClickGuard();
        // Counting toasts proves the refusal below is shown once, not once per tap.
        int toasts = ShadowToast.shownToastCount();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        // This second call comes inside the click guard and is dropped silently. The third call
        // passes the guard, but the first order is still running, so it gets the do-not-repeat
        // toast.
        GrAPI.getInstance().grPay(main, product("p6", 6));
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string("gr_ordering_please_do_not_repeat"), toast());
        // Closing the pay dialog ends the order, which lets later pays through. Only the double
        // tap's order exists.
        click(waitForDialogWith("gr_pay_solsavio_layout_alipay"), "gr_dialog_title_bar_button_right");
        assertEquals(1, backend.orderIds().size());

        waitOutClickGuard();
        // A price of 20001 is refused with the over-cap toast, and a price of 0 with the backend's
        // refusal toast.
        GrAPI.getInstance().grPay(main, product("big", 20001));
        waitUntil("over-cap toast", () -> "充值金额过大，请重新选择".equals(toast()));
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("free", 0));
        waitUntil("the stand-in's refusal", () -> "充值金额错误".equals(toast()));

        // result other than "1": the channel pay plugin, absent on the own platform, gets the order
        backend.setPayResult("0");
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        waitUntil("charge platform asked", () -> backend.received("/user/state.php?do=pay").size() == 3);
        drain();
        assertNull(showingDialogWith("gr_pay_solsavio_layout_alipay"));
        assertEquals(3, game.size());

        // With "1" restored, the dialog opens again, and the new order is the fourth id.
        backend.setPayResult("1");
        pay(product("p6", 6));
        assertEquals(4, backend.orderIds().size());
    }

    @Test
    public void payMethodsFollowTheBackendFlagsAndTheInstalledApps() {
        startAndLogin("alice", "pw123456");
        // A hide flag of 1 makes the first pay row GONE, while the other row stays shown.
        backend.setHideAlipay(1);
        Dialog dialog = pay(product("p6", 6));
        assertEquals(View.GONE, view(dialog, "gr_pay_solsavio_layout_alipay").getVisibility());
        assertTrue(view(dialog, "gr_pay_solsavio_layout_wechat").isShown());

        click(dialog, "gr_pay_solsavio_layout_wechat");
        // Without the app installed, that row shows a popup with the install message and sends no
        // wap_xw request.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        TextView message = tip.getContentView().findViewById(id("gr_pay_intercept_msg"));
        assertEquals("您未安装微信，请安装后重试！", message.getText().toString());
        assertTrue(backend.received("wap_xw").isEmpty());

        installApp("com.tencent.mm");
        click(dialog, "gr_pay_solsavio_layout_wechat");
        assertTrue(pageUrl(waitForDialogWith("gr_web_recharge")).contains("way=weixin_h5"));

        // without pay parameters the dialog still opens; its pay rows do nothing
        GrPayDialog bare = new GrPayDialog(main, null, null);
        bare.show();
        click(bare, "gr_pay_solsavio_layout_alipay");
        assertTrue(bare.isShowing());
    }

    @Test
    public void answersTheSdkCannotReadEndTheOrder() {
        startAndLogin("alice", "pw123456");
        // the charge platform's answer without its payinfo flags
        backend.setAnswer("/user/state.php", "{\"result\":\"1\",\"ratio\":100}");
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        waitUntil("the network error toast", () -> string("gr_network_error").equals(toast()));
        assertEquals(GrAPI.GETORDER_END, GrAPI.GETORDER_STATU);

        // a refused order without its popup flag
        backend.setAnswer("/pay/sdk/getOrderID.php", "{\"ret\":\"0\",\"msg\":\"\"}");
        waitOutClickGuard();
        GrAPI.getInstance().grPay(main, product("p6", 6));
        // GETORDER_STATU is static and set after the answer arrives, so it is polled instead of
        // read once.
        waitUntil("the order ended", () -> GrAPI.GETORDER_STATU == GrAPI.GETORDER_END);
        assertFalse(loading());
    }
}
