/*
 * Exercises the version check that runs at start, for each version state the backend can return.
 * State 2 downloads the APK through GrVersionUpdateService with a notification and then offers
 * install. State 1 opens the URL in a browser, and state 3 does the same and then exits. A failed
 * check goes on to the login dialog. startWithVersionState sets the backend and the pid before
 * startApp. Because the service posts its download messages with a delay, waitPassing moves the
 * looper clock while it polls.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.solsavio.sdk.service.GrVersionUpdateService;
import com.solsavio.sdk.update.GrCheckEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.StubBackend;

/** Job 2: the update check that GrAPI.grLogin runs before the login, for each backend version state. */
public class UpdateCheckTest extends AppTestCase {

    private AlertDialog updateDialog() {
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        // idle after the click runs what the button posted to the main looper before the test goes
        // on.
        dialog.getButton(button).performClick();
        idle();
    }

    private File apk() {
        // The saved file name is built from the backend's game name and version (xyydcsb, 1.0.1),
        // as set in startWithVersionState.
        return new File(Environment.getExternalStorageDirectory(), "grcommplatform/downapp/xyydcsb_1.0.1.apk");
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the process id, which is why startWithVersionState
        // sets a nonzero pid first.
        return shadowOf(nm).getNotification(Process.myPid());
    }

    /** Waits while the looper's clock moves on (the download's messages are posted with a delay). */
    private void waitPassing(String what, java.util.function.BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each poll advances the clock 20 ms, so delayed messages come due while the wait
            // runs.
            passTime(20);
            return condition.getAsBoolean();
        });
    }

    private void startWithVersionState(int state, String url) {
        ShadowProcess.setPid(4321); // the notification id; Robolectric's pid 0 would be ignored by GrUpdateReceiver
        backend.setVersionState(state);
        backend.setVersionUrl(url);
        backend.setVersionMessage("发现新版本");
        backend.setVersionGameName("xyydcsb");
        backend.setVersionGameVersion("1.0.1");
        startApp();
    }

    @Test
    public void downloadUpdateSavesApkWithNotificationAndOffersInstall() throws Exception {
        apk().getParentFile().mkdirs(); // a part from an earlier try, and a server that ignores its Range
        Files.write(apk().toPath(), Arrays.copyOf(StubBackend.apkBytes(), 1000));
        // The later byte-for-byte check proves the 1000 leftover bytes were not kept in front of
        // the full body that this Range-ignoring server sends.
        backend.setRanges(0);
        startWithVersionState(2, "/download/moved.apk"); // a redirect to /download/game.apk
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("开始下载...", toast());
        // The login dialog opens while the download is still pending; runStartedService then runs
        // the service that was started.
        waitForDialogWith("gr_account_login_log");

        runStartedService();
        waitPassing("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertArrayEquals(StubBackend.apkBytes(), Files.readAllBytes(apk().toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install points at a content URI from the app's file provider, not a file path.
        assertEquals("content://com.gr.xyydcsb.jyxy.fileprovider/gr_downapp/xyydcsb_1.0.1.apk", install.getData().toString());
        assertNotNull("the finished download stays in the notifications", notification());
        notification().contentIntent.send(); // a tap on it installs the same way
        idle();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());

        // Two accounts show that the update does not block later logins: the first login and a
        // switch to the second both succeed.
        backend.addAccount("upd0001", "secret1", false);
        backend.addAccount("upd0002", "secret2", false);
        logIn(waitForDialogWith("gr_account_login_log"), "upd0001", "secret1");
        backend.setVersionState(0); // the switch's login checks again
        logIn(logoutToLoginDialog(), "upd0002", "secret2");
    }

    @Test
    public void failedDownloadReleasesItsConnection() {
        startWithVersionState(2, "/download/missing.apk");
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        runStartedService();
        // A task still registered under the pid but with no connection in GrCheckEnvironment shows
        // that the failed download let its connection go.
        waitPassing("the connection released", () -> backend.received("/download/missing.apk").size() == 1
                && GrVersionUpdateService.downloadTasks.get(Process.myPid()) != null
                && GrCheckEnvironment.getInstance().getURLConnection(GrVersionUpdateService.downloadTasks.get(Process.myPid())) == null);
    }

    @Test
    public void notificationTapCancelsRunningDownload() throws Exception {
        startWithVersionState(2, "/download/slow.apk");
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        runStartedService();
        waitPassing("the progress notification", () -> notification() != null);

        // A tap on the progress notification cancels the download: the notification disappears at
        // once and must not return.
        notification().contentIntent.send();
        idle();
        assertNull(notification());
        Thread.sleep(1500); // the stand-in sends 1 KB a second: a download still running would show again
        passTime(1000);
        assertNull(notification());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No install was started and the partial file is shorter than the full APK.
        assertTrue(apk().length() < StubBackend.apkBytes().length);
    }

    @Test
    public void browserUpdateOpensUrlAndCancelContinuesToLogin() throws Exception {
        startWithVersionState(1, "http://example.com/game.apk");
        press(updateDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the URL in a browser and does not go on to login; the game has
        // to call grLogin again.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/game.apk", browser.getDataString());
        drain();
        assertNull(showingDialogWith("gr_account_login_log"));

        Thread.sleep(1100); // GrAPI.grLogin drops calls within 1 s of the last (wall clock)
        GrAPI.getInstance().grLogin(main);
        // On the second check, the negative button skips the update and the login dialog opens.
        press(updateDialog(), AlertDialog.BUTTON_NEGATIVE);
        waitForDialogWith("gr_account_login_log");
    }

    @Test
    public void forcedUpdateExitsTheAppWithoutLogin() {
        startWithVersionState(3, "http://example.com/game.apk");
        AlertDialog dialog = updateDialog();
        // The forced update offers no cancel button. Its only button opens the URL, finishes main
        // and kills the process, and no getuuid request is ever sent.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://example.com/game.apk", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        drain();
        assertNull(showingDialogWith("gr_account_login_log"));
        assertTrue(backend.received("getuuid").isEmpty());
    }

    @Test
    public void failedCheckContinuesToLogin() {
        backend.setVersionFail(1);
        startToLoginDialog();
        // The failed version request is made once, not retried, and start carries on to the login
        // dialog.
        assertEquals(1, backend.received("/user/version_update.php").size());
    }
}
