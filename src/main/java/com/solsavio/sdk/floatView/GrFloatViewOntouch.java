/*
 * Tracks one touch sequence at a time in shared fields. ACTION_DOWN records the finger's raw
 * screen point and the button's window position. ACTION_MOVE adds the finger's offset to that
 * start once the offset passes the touch slop. ACTION_UP clicks only if no drag began. onTouch
 * always returns true, so the button's click listener runs only through performClick.
 */
package com.solsavio.sdk.floatView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling of the float button (singleton): drags the button with the finger, treats a
 * touch that barely moved as a tap (performClick), and hides/restores the button when the game
 * activity pauses/resumes.
 */
public class GrFloatViewOntouch implements View.OnTouchListener {

    private static GrFloatViewOntouch instance;

    /**
     * Raw coordinates are relative to the screen, so they stay steady while the button window
     * moves under the finger.
     */
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean moved;

    private GrFloatViewOntouch() {
    }

    public static synchronized GrFloatViewOntouch getInstance() {
        if (instance == null) {
            instance = new GrFloatViewOntouch();
        }
        return instance;
    }

    /**
     * 10002 (activity paused) hides the float button, 10017 (activity created/resumed) shows it
     * again. No-op while no float button exists. Every caller passes false for isHint.
     */
    public void isFloatHint(boolean isHint, int code) {
        View floatView = GrFloatView.getInstance().getFloatView();
        if (floatView == null) {
            return;
        }
        // Any other code leaves the visibility unchanged.
        if (code == 10002) {
            floatView.setVisibility(View.GONE);
        } else if (code == 10017) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                int[] position = GrFloatView.getInstance().getPosition();
                downX = position[0];
                downY = position[1];
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Once moved is set, later moves follow the finger even inside the slop, so the
                // button doesn't stick when the finger comes back near its start. Example: with
                // slop 16, dx 20 and dy 0, the button jumps to (downX + 20, downY).
                if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    moved = true;
                    GrFloatView.getInstance().moveTo(downX + (int) dx, downY + (int) dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    v.performClick();
                }
                break;
        }
        return true;
    }
}
