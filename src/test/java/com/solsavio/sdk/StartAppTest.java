/*
 * Drives the app from launch to the own-platform login dialog, then checks the web view's setup,
 * the init strings the game list received, the backend requests made on the way and the dialog's
 * fields. Views are found by resource name through AppTestCase helpers. webView is package-visible
 * so ThirdPlatformTest can read the page the main web view last loaded.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solsavio.sdk.widget.OSWebView;

import org.junit.Test;

import java.util.List;

/** Job 1: start and SDK init, from the launcher to the own-platform login dialog. */
public class StartAppTest extends AppTestCase {

    /**
     * Only direct children of the frame are searched and the first WebView wins. A frame without
     * one fails the test instead of returning null.
     */
    static WebView webView(MainActivity main) {
        ViewGroup frame = main.getFrame();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
        }
        throw new AssertionError("no web view");
    }

    @Test
    public void launcherReachesLoginDialogOnOwnPlatform() {
        Dialog login = startToLoginDialog();

        WebView web = webView(main);
        assertTrue("system web view without the X5 plugin", web instanceof OSWebView);
        assertEquals("file:///android_asset/background.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The name lookup on MainActivity must give null for a resource the app lacks rather than
        // throw.
        assertNull("a drawable the app does not ship", main.getDrawable("gr_no_such_drawable"));
        // The init results can arrive after the dialog shows, so the test waits for the last one.
        // Comparing the whole list then proves these two came in this order with nothing before or
        // between.
        waitForGame("onInitUserPluginResult:34");
        assertEquals(List.of("onInitResult:0", "onInitUserPluginResult:34"), game);
        assertFalse(backend.received("getprivkey").isEmpty());
        assertEquals(1, backend.received("/user/state.php?do=login").size());
        assertTrue(view(login, "gr_account_login_account").isShown());
        assertTrue(view(login, "gr_account_login_password").isShown());
        assertEquals(string("gr_login_title"), text(login, "gr_dialog_title_bar"));
    }
}
