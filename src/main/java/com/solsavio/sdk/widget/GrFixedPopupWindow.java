/*
 * A PopupWindow subtype whose single constructor calls the no-argument superclass constructor,
 * giving the SDK's floating views a common type.
 */
package com.solsavio.sdk.widget;

import android.widget.PopupWindow;

/**
 * PopupWindow base of the SDK's floating views (age warning). Sizes, content and position are
 * set by the subclass.
 */
public class GrFixedPopupWindow extends PopupWindow {

    public GrFixedPopupWindow() {
        super();
    }
}
