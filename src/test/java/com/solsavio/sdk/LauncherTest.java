/*
 * Builds SplashActivity or MainActivity with Robolectric and grants or withholds storage through
 * the shadow application. It feeds permission and settings results back by hand to follow the
 * launcher's path: consent, permission request, missing-permission dialog, settings, game
 * activity. The channel tests write a zip with an APK signing block to a temporary file and point
 * the app's sourceDir at it. They then read what ChannelUtil and the activation report make of it.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.sdk.utils.CheckPermissionUtil;
import com.solsavio.walle.ChannelUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * From the launcher: privacy consent (job 30), permissions (job 23) and the channel read from the
 * installed APK's signing block (job 29).
 */
public class LauncherTest extends AppTestCase {

    /**
     * The storage pair requested under code 10027; DENIED and GRANTED hold one result per entry,
     * in the same order, as onRequestPermissionsResult takes them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /** Launcher without the storage permissions; the player agrees to the privacy terms. */
    private SplashActivity launchAndAgree() {
        // Storage isn't granted, so after the consent click the splash goes on to ask for it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(waitForDialogWith("gr_permission_ok"), "gr_permission_ok");
        return splash;
    }

    /** The activity asked for the storage permissions with request 10027. */
    private static void assertAsksForStorage(Activity activity) {
        // Reads the last permission request. Consuming the permission screen's intent afterwards
        // lets nextActivity see only the activity started next.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10027, asked.requestCode);
        assertEquals(List.of(STORAGE), List.of(asked.requestedPermissions));
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
    }

    /** The missing-permission dialog shows; its settings button opens the app's settings (10030). */
    private Intent openSettingsFromMissingPermissionDialog(Activity activity) {
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The message is the missing-permission prefix followed by the help text. The settings
        // intent is started for a result with code 10030 and returned so the test can deliver that
        // result.
        assertEquals("缺少存储权限," + string("gr_help_text"), shadowOf(help).getMessage().toString());
        Button settings = help.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string("gr_help_setting"), settings.getText().toString());
        settings.performClick();
        idle();
        ShadowActivity.IntentForResult toSettings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.intent.getAction());
        assertEquals(10030, toSettings.requestCode);
        return toSettings.intent;
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started or the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void consentDialogOpensBothAgreementsAndOkContinues() {
        // Storage is granted here, so only the consent dialog holds the splash back.
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = waitForDialogWith("gr_permission_ok");
        assertEquals("用户协议和隐私协议", text(consent, "gr_dialog_title_bar"));
        assertNull(nextActivity(splash));

        TextView links = view(consent, "gr_tv_login_agreement");
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // The two spans, in text order, are the user agreement (type 1) and the privacy terms
        // (type 2). Each opens a web dialog whose URL carries &type=N& between other parameters;
        // dismissing it returns to the consent dialog for the next link.
        for (int type = 1; type <= 2; type++) {
            ClickableSpan link = spans[type - 1];
            assertEquals(type == 1 ? "用户协议" : "隐私协议", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(links);
            idle();
            Dialog agreement = waitForDialogWith("gr_webview_register_agreement");
            String url = shadowOf((WebView) view(agreement, "gr_webview_register_agreement")).getLastLoadedUrl();
            assertTrue(url, url.startsWith(backend.baseUrl() + "/user_protocol.php?") && url.contains("&type=" + type + "&"));
            agreement.dismiss();
        }
        click(consent, "gr_permission_ok");
        assertFalse(consent.isShowing());
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    @SuppressWarnings("removal")
    public void cancellingConsentExitsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = waitForDialogWith("gr_permission_cancel");
        // System.exit would end the test JVM: a security manager turns it into an exception here
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the rest of the code working, including
            // restoring the previous manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        // Stays null if the click never calls System.exit, which fails the assertion below.
        Integer status = null;
        try {
            view(consent, "gr_permission_cancel").performClick();
        } catch (Exit e) {
            status = e.status;
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(previous);
        }
        assertEquals(Integer.valueOf(0), status);
        assertFalse(consent.isShowing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(nextActivity(splash));
    }

    @Test
    public void launcherAsksForMissingPermissionsThenOpensTheGame() {
        SplashActivity splash = launchAndAgree();
        assertAsksForStorage(splash);
        assertNull(nextActivity(splash));
        // Granted in the shadow application before the result is delivered, as the system would
        // have done by then.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(10027, STORAGE, GRANTED);
        idle();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
        assertTrue("the splash only checks, the game activity inits", backend.received("/user/state.php?do=login").isEmpty());
    }

    @Test
    public void deniedPermissionsLeadToTheSettingsUntilGranted() {
        SplashActivity splash = launchAndAgree();
        assertAsksForStorage(splash);
        splash.onRequestPermissionsResult(10027, STORAGE, DENIED);
        idle();
        Intent settings = openSettingsFromMissingPermissionDialog(splash);
        Dialog first = ShadowDialog.getLatestDialog();

        // The settings screen returns RESULT_CANCELED both times; only the granted state differs,
        // and it alone decides between a new missing-permission dialog and the game activity.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNotSame("still denied: asked again", first, ShadowDialog.getLatestDialog());
        assertNull(nextActivity(splash));
        settings = openSettingsFromMissingPermissionDialog(splash);

        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void missingPermissionDialogWithoutAPermissionNameOpensTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null permission name the message is the help text alone, without the
        // missing-permission prefix.
        new CheckPermissionUtil(activity).showMissingPermissionDialog(activity, null);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string("gr_help_text"), shadowOf(help).getMessage().toString());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult toSettings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.intent.getAction());
        assertEquals(10030, toSettings.requestCode);
    }

    @Test
    public void gameActivityRestoredWithoutPermissionAsksAndInitsOnceGranted() {
        // the player revoked storage in the settings; Android restores the game activity directly
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without the splash's intent, the game activity asks for storage itself and, as the
        // drain shows, sends no login-state request before permission is granted.
        assertAsksForStorage(game);
        drain();
        assertTrue(backend.received("/user/state.php?do=login").isEmpty());
        game.onRequestPermissionsResult(10027, STORAGE, DENIED);
        idle();
        Intent settings = openSettingsFromMissingPermissionDialog(game);
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForDialogWith("gr_account_login_log");
        // Exactly one login-state request once granted, so init runs a single time.
        assertEquals(1, backend.received("/user/state.php?do=login").size());
    }

    /** A small zip file as an APK; with a signing block holding the pair (id, value) unless value is null. */
    private static File apk(int id, String value) throws IOException {
        // One stored entry makes a valid zip whose last 22 bytes are the end-of-central-directory
        // record, since no archive comment is written.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{3, 0, 8, 0});
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        if (value != null) {
            // Offset 16 of that record holds where the central directory starts; the signing block
            // goes just before it.
            int eocd = bytes.length - 22;
            int cd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
            byte[] v = value.getBytes(StandardCharsets.UTF_8);
            // The block size excludes its own leading 8-byte field: one pair (8-byte length,
            // 4-byte id, value), then the trailing size and the 16-byte magic, i.e. 12 + n + 8 +
            // 16. A 10-byte value gives size 46 and a 54-byte block.
            long size = 12 + v.length + 24;
            ByteBuffer block = ByteBuffer.allocate(8 + (int) size).order(ByteOrder.LITTLE_ENDIAN);
            // The pair length counts the id and the value: 4 + n.
            block.putLong(size).putLong(4 + v.length).putInt(id).put(v).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer signed = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            signed.put(bytes, 0, cd).put(block.array()).put(bytes, cd, bytes.length - cd);
            // The central directory now starts later by the block's length, so the record, itself
            // shifted by the same amount, gets the new offset cd + capacity.
            signed.putInt(eocd + block.capacity() + 16, cd + block.capacity());
            bytes = signed.array();
        }
        File file = File.createTempFile("installed", ".apk");
        // Removed when the test JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void install(File apk) {
        // Points the installed app's sourceDir at the file, so code reading the installed APK
        // reads this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void channelOfTheInstalledApkReachesTheBackendFromTheStart() throws IOException {
        install(apk(0x71777777, "{\"channel\":\"agent77\",\"site_id\":\"site9\"}"));
        startApp();
        // The activation report to /tongji.php arrives asynchronously, hence the wait.
        waitUntil("activation report", () -> !backend.received("/tongji.php").isEmpty());
        Map<String, String> activation = backend.received("/tongji.php").get(0);
        // The JSON's channel becomes uid and its site_id becomes sid in the report. ChannelUtil
        // gives back the channel, and the remaining keys as extra info.
        assertEquals("agent77", activation.get("uid"));
        assertEquals("site9", activation.get("sid"));
        assertEquals("agent77", ChannelUtil.getChannelId(app));
        assertEquals(Map.of("site_id", "site9"), ChannelUtil.getExtraInfo(app));
    }

    @Test
    public void apkWithoutChannelPayloadHasNoChannel() throws IOException {
        // With no signing block, and then with a block whose only pair has a different id and a
        // non-JSON value, the channel is empty and there is no extra info.
        install(apk(0, null));
        assertEquals("", ChannelUtil.getChannelId(app));
        assertNull(ChannelUtil.getExtraInfo(app));
        install(apk(0x7109871a, "v2 signature"));
        assertEquals("", ChannelUtil.getChannelId(app));
        assertNull(ChannelUtil.getExtraInfo(app));
    }
}
