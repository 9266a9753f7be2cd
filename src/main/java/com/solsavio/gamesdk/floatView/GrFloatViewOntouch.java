/*
 * Singleton wrapper whose only method passes both arguments unchanged to the sdk
 * GrFloatViewOntouch singleton.
 */
package com.solsavio.gamesdk.floatView;

/**
 * Third-platform (gamesdk) entry of the float button's hide/restore: forwards to the sdk one.
 */
public class GrFloatViewOntouch {

    private static GrFloatViewOntouch instance;

    private GrFloatViewOntouch() {
    }

    /**
     * synchronized, so first use from several threads creates a single instance.
     */
    public static synchronized GrFloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new GrFloatViewOntouch();
        }
        return instance;
    }

    /**
     * 10002 hides the float button, 10017 restores it; no-op while none exists.
     */
    public void isFloatHint(boolean isHint, int code) {
        com.solsavio.sdk.floatView.GrFloatViewOntouch.getInstance().isFloatHint(isHint, code);
    }
}
