/*
 * Base for the app-level tests under Robolectric. Each test gets a reset StubBackend in
 * startBackend, builds the app through startApp or the login helpers, and drives it through
 * id-name lookups, typing, clicks and waits. Work answered on the SDK's pool threads lands only
 * once the main looper runs, so waitUntil and drain alternate real-time sleeps with looper idling,
 * while passTime moves the looper's own clock. After each test, drain lets pending answers land
 * and resetStatics clears the app's static state.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.common.Constants;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.common.GrSDKCallBack;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.SolsaVioThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.StubBackend;

/**
 * Starts the app the way its users do (launcher, permissions allowed, game activity) against the
 * backend stand-in, and gives the tests a user's hands: find views by id, type, click, wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Set in startBackend and startApp; main and mainController stay null until startApp runs.
     */
    protected StubBackend backend;
    protected Application app;
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;
    /** What the game's callback was told, in order, e.g. "onInitResult:0". */
    protected final List<String> game = new ArrayList<>();

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = StubBackend.start();
        backend.reset();
    }

    @After
    public void resetApp() {
        // Order matters: pending answers are delivered while the singletons they reach still hold
        // their values, and only then are statics cleared.
        drain();
        resetStatics();
    }

    /** Launcher → privacy consent agreed → permissions allowed → MainActivity created, with the game's callback recorded. */
    protected MainActivity startApp() {
        // Granting these first lets the splash go on without asking for permissions, so only the
        // consent dialog stands in the way.
        shadowOf(app).grantPermissions(Constants.SOLSAVIO_PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(waitForDialogWith("gr_permission_ok"), "gr_permission_ok");
        // The splash's own intent for the game activity is reused, so whatever it carries reaches
        // MainActivity as in a real launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash starts the game activity", next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).create();
        // Wrapped after create() and before start(), resume() and visible(), so the field is read
        // once create() has run and results from the later steps are recorded.
        recordGameCallback();
        mainController.start().resume().visible();
        main = mainController.get();
        return main;
    }

    /** Starts the app and waits for the own-platform login dialog. */
    protected Dialog startToLoginDialog() {
        startApp();
        return waitForDialogWith("gr_account_login_log");
    }

    /** Wraps the game's callback so every result is recorded and still reaches the game. */
    protected void recordGameCallback() {
        try {
            // The callback sits in a static field of GrConnectSDK, reached by reflection. A
            // failure here becomes an AssertionError, so the test stops instead of running
            // unrecorded.
            Field field = GrConnectSDK.class.getDeclaredField("SDKCallBack");
            field.setAccessible(true);
            final GrSDKCallBack delegate = (GrSDKCallBack) field.get(null);
            field.set(null, new GrSDKCallBack() {
                public void onInitResult(int r) { game.add("onInitResult:" + r); delegate.onInitResult(r); }
                public void onInitUserPluginResult(int r) { game.add("onInitUserPluginResult:" + r); delegate.onInitUserPluginResult(r); }
                // Recorded as e.g. onLoginResult:true:<username>, the exact string logIn waits
                // for.
                public void onLoginResult(GrTokenBean t) { game.add("onLoginResult:" + t.isSuc() + ":" + t.getUsername()); delegate.onLoginResult(t); }
                public void onLoginCancel() { game.add("onLoginCancel"); delegate.onLoginCancel(); }
                public void onLogoutResult(int r) { game.add("onLogoutResult:" + r); delegate.onLogoutResult(r); }
                public void onPayResult(int r) { game.add("onPayResult:" + r); delegate.onPayResult(r); }
                public void onExit() { game.add("onExit"); }
                public void onPermissionsResult(int c) { game.add("onPermissionsResult:" + c); delegate.onPermissionsResult(c); }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock. */
    protected void passTime(long millis) {
        // Advancing the looper's clock runs every task that falls due on the way, which is how
        // timers posted to the main looper fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from pool threads). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // A real 15-second deadline. Each round idles the looper first, so answers posted from
        // pool threads run before the condition is checked, then sleeps 10 ms to give those
        // threads time.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void waitForGame(String event) {
        waitUntil("game event " + event + " in " + game, () -> game.contains(event));
    }

    /** The newest showing dialog that holds a view with the given id name. */
    protected Dialog waitForDialogWith(String idName) {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        final Dialog[] found = new Dialog[1];
        waitUntil("a dialog with " + idName, () -> {
            found[0] = showingDialogWith(idName);
            return found[0] != null;
        });
        return found[0];
    }

    protected Dialog showingDialogWith(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first, so when several showing dialogs hold the id, the most recent one
        // wins. The shown list keeps dialogs after they close, hence the isShowing check. Returns
        // null when none matches, which tests use to assert that a dialog is absent.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.findViewById(id(idName)) != null) {
                return d;
            }
        }
        return null;
    }

    protected int id(String name) {
        // Ids are resolved by name through GrRUtil, so tests name views as strings.
        return GrRUtil.id(app, name);
    }

    protected String string(String name) {
        return app.getString(GrRUtil.string(app, name));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Dialog dialog, String idName) {
        T v = (T) dialog.findViewById(id(idName));
        assertNotNull(idName, v);
        return v;
    }

    /**
     * Sets the text directly, without key events or focus.
     */
    protected void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected void click(Dialog dialog, String idName) {
        // Idles afterwards so work posted by click handlers runs; answers from pool threads still
        // need waitUntil or drain.
        view(dialog, idName).performClick();
        idle();
    }

    protected String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the SDK's pool threads are quiet and their answers are delivered, including the
     * requests those answers start in turn.
     */
    protected void drain() {
        // The pool is quiet when every task counted by getTaskCount is also counted as completed.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SolsaVioThreadManager.THREAD_POOL_EXECUTOR;
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            // The inner loop waits for the pool, then idle delivers the answers to the main
            // looper. An answer may submit new requests, so the outer loop repeats until the
            // counts match after idling or 10 s have passed. An interrupt ends the wait early.
            while (System.nanoTime() < end && pool.getCompletedTaskCount() < pool.getTaskCount()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            try {
                idle();
            } catch (RuntimeException ignored) {
                // a late answer may hit an activity that is already gone
            }
        } while (System.nanoTime() < end && pool.getCompletedTaskCount() < pool.getTaskCount());
    }

    /**
     * The app's singletons outlive a test in Robolectric's sandbox: clear them, as a new process
     * would, before the next test creates the application again.
     */
    private static void resetStatics() {
        // Compiled classes are read from the relative path target/classes, so this reaches them
        // only when the tests run from the project folder after compiling.
        File root = new File("target/classes");
        List<File> files = new ArrayList<>();
        collect(new File(root, "com/solsavio"), files);
        collect(new File(root, "com/gr/sdk"), files);
        for (File f : files) {
            // Turns a path into a class name: target/classes/com/solsavio/sdk/MainActivity.class
            // gives com.solsavio.sdk.MainActivity. The leading dot in .Constant matches only a
            // class named exactly Constant, so Constants is still reset.
            String name = f.getPath().substring(root.getPath().length() + 1).replace(".class", "").replace(File.separatorChar, '.');
            // (the download classes keep maps and settings that their static initializers made)
            if (name.endsWith("GrRUtil") || name.endsWith(".Constant")
                    || name.endsWith("GrUpdateManageAllNet") || name.endsWith("GrVersionUpdateService")) {
                continue;
            }
            Class<?> cls;
            try {
                // Loaded without initializing, through the test's class loader, which under
                // Robolectric is the sandbox's, so the fields reached are those the app's code
                // uses; a class that fails to load is skipped.
                cls = Class.forName(name, false, AppTestCase.class.getClassLoader());
            } catch (Throwable e) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Final fields can't be reassigned, so only collections and maps held in them
                    // are emptied in place; other finals such as arrays and strings keep their
                    // values.
                    if (Modifier.isFinal(mod)) {
                        Object value = field.get(null);
                        if (value instanceof Collection) {
                            ((Collection<?>) value).clear();
                        } else if (value instanceof Map) {
                            ((Map<?, ?>) value).clear();
                        }
                    } else if (field.getType() == boolean.class) {
                        // Non-final booleans, ints and longs go to their defaults; float, double,
                        // short, byte and char fields are left as they are.
                        field.setBoolean(null, false);
                    } else if (field.getType() == int.class) {
                        field.setInt(null, 0);
                    } else if (field.getType() == long.class) {
                        field.setLong(null, 0L);
                    } else if (!field.getType().isPrimitive()) {
                        // References of any type, strings and arrays included, become null.
                        field.set(null, null);
                    }
                } catch (Throwable ignored) {
                    // a field that can't be reset here keeps its value
                }
            }
        }
    }

    /**
     * Collects top-level class files under dir recursively. Names containing $ (nested and
     * anonymous classes) are left out, so their statics are never reset. A missing folder makes
     * listFiles return null and adds nothing.
     */
    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                out.add(f);
            }
        }
    }

    /** Starts the app and logs in on the own platform with a new account of the stand-in. */
    protected void startAndLogin(String name, String password) {
        // Added with false, the kind that gets no real-name form in AddictionCheckTest; drain
        // afterwards waits for the requests the login set off.
        backend.addAccount(name, password, false);
        loginAs(name, password);
        drain();
    }

    /** Fakes an installed app (a payment client, QQ). */
    protected void installApp(String packageName) {
        // Registers a package with only its name set in the shadow package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The SDK's click guard (Util.isFastDoubleClick, 1000 ms) reads the wall clock: wait it out. */
    protected void waitOutClickGuard() {
        try {
            // 1100 ms is the 1000 ms guard plus a margin, slept in real time because the looper's
            // clock doesn't move the wall clock.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app and logs in through the login dialog; returns when the game has the login. */
    protected void loginAs(String uname, String password) {
        logIn(startToLoginDialog(), uname, password);
    }

    /** Logs in through the shown login dialog; returns when the game has the login. */
    protected void logIn(Dialog login, String uname, String password) {
        // Fills both fields, ticks the show-password box and clicks login; completion is judged by
        // the game callback, not by the dialog closing.
        type(login, "gr_account_login_account", uname);
        type(login, "gr_account_login_password", password);
        ((CheckBox) view(login, "gr_cbox_showpwd")).setChecked(true);
        click(login, "gr_account_login_log");
        waitForGame("onLoginResult:true:" + uname);
    }

    /** Logs out through the account center ("switch account"); returns the login dialog that follows. */
    protected Dialog logoutToLoginDialog() {
        // Opens the account center through the SDK's public API on the running main activity.
        GrAPI.getInstance().grShowAccountDialog(main);
        Dialog center = waitForDialogWith("gr_logout_account");
        waitOutClickGuard(); // the logout's GrAPI.grLogin
        click(center, "gr_logout_account");
        return waitForDialogWith("gr_account_login_log");
    }

    /** Runs the service the app last started, as the system would: resolved through the manifest. */
    protected void runStartedService() {
        // Takes the next started-service intent, so each call consumes one start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("a service was started", intent);
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("the manifest declares " + intent, info);
        try {
            Class<? extends android.app.Service> cls = Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class);
            // Builds the declared service class and runs onCreate, then onStartCommand with flags
            // 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
