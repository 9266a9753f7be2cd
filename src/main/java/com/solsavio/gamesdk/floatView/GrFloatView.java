/*
 * Forwards the gamesdk float-button calls to the sdk GrFloatView singleton, using the activity
 * GrSDK holds as context. GrSDK must therefore have its activity before startFloatView or
 * startRedPacketModel runs.
 */
package com.solsavio.gamesdk.floatView;

import android.app.Activity;

import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.dialog.GrFloatMenuDialog;

/**
 * Float button of the third-platform (gamesdk) path: a thin wrapper over the sdk float button
 * on the game activity held by GrSDK.
 */
public class GrFloatView {

    private static GrFloatView instance;

    private GrFloatView() {
    }

    /**
     * synchronized, so threads racing on first use still share one instance.
     */
    public static synchronized GrFloatView getInstance() {
        if (instance == null) {
            instance = new GrFloatView();
        }
        return instance;
    }

    public void startFloatView() {
        com.solsavio.sdk.floatView.GrFloatView.getInstance().startFloatView(GrSDK.getInstance().getContext());
    }

    public void onDestroyFloatView() {
        com.solsavio.sdk.floatView.GrFloatView.getInstance().onDestroyFloatView();
    }

    public boolean isShowing() {
        return com.solsavio.sdk.floatView.GrFloatView.getInstance().isShowing();
    }

    /**
     * 开启红包模式: the float menu shows its red packet entry (when the session has a red packet URL).
     */
    public void startRedPacketModel() {
        Activity activity = GrSDK.getInstance().getContext();
        // The menu dialog is fetched for the current activity each time; this method only ever
        // switches the red packet flag on, never off.
        GrFloatMenuDialog.getInstance(activity).startRedPacketModel(true);
    }
}
