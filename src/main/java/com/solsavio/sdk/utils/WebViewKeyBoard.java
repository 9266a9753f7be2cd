/*
 * Keeps a view above the soft keyboard by shrinking its layout height while the keyboard covers
 * part of the window, and restoring it afterwards. assistActivity registers each view at most once
 * and creates an instance whose global-layout listener re-checks the visible frame on every layout
 * pass. The instance remembers the last visible height and the height to restore, so only real
 * changes cause a new layout.
 */
package com.solsavio.sdk.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 软键盘弹出时调整内容视图高度，使网页输入框不被键盘遮挡。
 */
public class WebViewKeyBoard {

    // 已处理的视图，避免重复添加监听
    private static final Set<View> ASSISTED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final View mChildOfContent;
    /**
     * Starts at 0, which is never accepted as a visible height, so the first real layout pass is
     * always processed.
     */
    private int usableHeightPrevious;
    private boolean resized;
    /**
     * This is the layout height before the first shrink, which may be MATCH_PARENT or
     * WRAP_CONTENT; it is put back when the keyboard closes.
     */
    private int originalHeight;

    /**
     * @param content 需要保持在键盘上方的内容视图（对话框根视图）
     */
    public static void assistActivity(View content) {
        if (content == null) {
            return;
        }
        synchronized (ASSISTED) {
            // The set holds views weakly, so a closed dialog's view can still be collected. add
            // returning false means the view already has a listener.
            if (!ASSISTED.add(content)) {
                return;
            }
        }
        // The instance is stored nowhere; the listener added in the constructor keeps it reachable
        // through the view's tree observer.
        new WebViewKeyBoard(content);
    }

    private WebViewKeyBoard(View content) {
        mChildOfContent = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        if (params == null) {
            return;
        }
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // Example: with a root 2000 px tall and a visible height of 1100 px, the difference of 900
        // exceeds 500, so the view is set to 1100 px. When the visible height grows back to 1950,
        // the difference of 50 restores the saved height.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出：高度缩到可见区域
            if (!resized) {
                // It is saved only on the first shrink, so a later change while the keyboard stays
                // open does not overwrite the original with an already shrunken value.
                originalHeight = params.height;
                resized = true;
            }
            params.height = usableHeightNow;
        } else if (resized) {
            // 键盘收起：恢复原高度
            params.height = originalHeight;
            resized = false;
        }
        // setLayoutParams triggers another layout pass and so another onGlobalLayout. The equality
        // check against usableHeightPrevious then stops the cycle.
        mChildOfContent.setLayoutParams(params);
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
