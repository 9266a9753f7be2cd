/*
 * Times play for a session and raises limit codes through the listener, all through one
 * main-looper Handler. start(activity, listener, type) resets the clock and calls start(). start()
 * banks any running time, picks a limit from the current real-name state, and posts limitTask at
 * the limit minus the time already played. pauseBuzzerTimer folds the running span into
 * playedMillis, so start() can run again after a verification and the clock carries on instead of
 * restarting.
 */
package com.gr.sdk.addictioncheck;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;

import java.util.Calendar;

/**
 * Times play ("buzzer") and tells the listener when a real-name rule applies, from the session's
 * real-name state (GrControlCenter.getFcm):
 * <ul>
 * <li>verified ("1"): no limit for an adult; a minor, by the birth date of the id card saved at
 * verification (solsavio_fcm_info), gets code 1 after 1 hour of play;</li>
 * <li>pending ("-1"): code 2 after 3 hours of play;</li>
 * <li>not verified: at start the verification dialog, forced (code 4) on the own platform, optional
 * (code 5) on the third platform; code 3 after 1.5 hours of play.</li>
 * </ul>
 * Play time counts from start while the timer runs. Everything runs on the main thread.
 */
public class GrAddictionCheckTask {

    public interface AddictionListener {
        void addiction(int code);
    }

    private static final long HOUR = 60 * 60 * 1000L;

    private static GrAddictionCheckTask instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private AddictionListener listener;
    /**
     * Holds 0 or 1 as given to start; fcmTask turns 1 into prompt code 4 and any other value into
     * 5.
     */
    private int fcmType;
    private int limitCode;
    // 已累计的游戏时长，及计时开始的时间点（-1 未在计时）
    private long playedMillis;
    private long runningSince = -1;

    private final Runnable limitTask = new Runnable() {
        @Override
        public void run() {
            // Pausing first banks the elapsed span, so playedMillis now covers the limit; a later
            // start() in the same state posts a zero delay and fires again at once.
            pauseBuzzerTimer();
            listener.addiction(limitCode);
        }
    };

    private final Runnable fcmTask = new Runnable() {
        @Override
        public void run() {
            // Reads the state when it runs, not when it was posted, so a verification finished
            // during a startFcm delay suppresses the prompt.
            if (!isVerified(GrControlCenter.getInstance().getFcm(activity))) {
                listener.addiction(fcmType == 1 ? 4 : 5);
            }
        }
    };

    private GrAddictionCheckTask() {
    }

    public static GrAddictionCheckTask getInstance() {
        if (instance == null) {
            instance = new GrAddictionCheckTask();
        }
        return instance;
    }

    /**
     * Starts the check for a new login: play time starts from 0.
     *
     * @param fcmType 0 third platform, 1 own platform
     */
    public void start(Activity activity, AddictionListener listener, int fcmType) {
        this.activity = activity;
        this.listener = listener;
        this.fcmType = fcmType;
        playedMillis = 0;
        runningSince = -1;
        start();
    }

    /**
     * Checks again with the current real-name state, keeping the play time, e.g. after a
     * verification.
     */
    public void start() {
        if (listener == null) {
            return;
        }
        // Banks the running span and removes a pending limitTask, so a re-check never leaves two
        // limits queued or counts a span twice.
        pauseBuzzerTimer();
        handler.removeCallbacks(fcmTask);
        String fcm = GrControlCenter.getInstance().getFcm(activity);
        long limit;
        if (isVerified(fcm)) {
            if (!isMinor()) {
                LogUtil.i("addiction check: adult");
                // Returns with the timer stopped, so an adult is not timed again until the next
                // start.
                return;
            }
            limitCode = 1;
            limit = HOUR;
        } else if ("-1".equals(fcm)) {
            limitCode = 2;
            limit = 3 * HOUR;
        } else {
            limitCode = 3;
            limit = HOUR * 3 / 2;
            handler.post(fcmTask);
        }
        runningSince = SystemClock.elapsedRealtime();
        // Example: pending with 2 hours played gives 3h - 2h = 1 hour. Unverified with 70 minutes
        // played and then verified as a minor gives 60 - 70, below zero, so max makes it 0 and
        // code 1 fires at once.
        handler.postDelayed(limitTask, Math.max(0, limit - playedMillis));
    }

    /**
     * Asks for verification again after the given seconds, if it is still missing then.
     */
    public void startFcm(int seconds) {
        handler.removeCallbacks(fcmTask);
        // The long multiply keeps large second counts from overflowing int; the removal before it
        // keeps only one prompt pending.
        handler.postDelayed(fcmTask, seconds * 1000L);
    }

    /**
     * Stops the play timer; the time played so far is kept.
     */
    public void pauseBuzzerTimer() {
        handler.removeCallbacks(limitTask);
        if (runningSince >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - runningSince;
            runningSince = -1;
        }
    }

    private boolean isVerified(String fcm) {
        return "1".equals(fcm);
    }

    /**
     * The id card saved at verification is "name,idcard"; its digits 7 to 14 are the birth date.
     */
    private boolean isMinor() {
        String info = SPUtil.getString(activity, "solsavio_fcm_info");
        String[] split = info.split(",");
        // Rejects anything that is not two comma parts with an 18-character number whose birth
        // digits are all digits; such records count as adult.
        if (split.length < 2 || split[1].length() != 18 || !TextUtils.isDigitsOnly(split[1].substring(6, 14))) {
            return false;
        }
        String idCard = split[1];
        Calendar adult = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1; birth digits 20100315 give the adult
        // moment 15 March 2028, 00:00:00.
        adult.set(Integer.parseInt(idCard.substring(6, 10)) + 18, Integer.parseInt(idCard.substring(10, 12)) - 1,
                Integer.parseInt(idCard.substring(12, 14)), 0, 0, 0);
        // Counts as a minor until that moment; on the 18th birthday itself the check already
        // counts as adult.
        return Calendar.getInstance().before(adult);
    }
}
