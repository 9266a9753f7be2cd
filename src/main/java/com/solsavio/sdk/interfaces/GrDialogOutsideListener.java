/*
 * Registered through setOnOutSideListener, which GrSmallDialog.onStart(w, h) returns for chaining.
 */
package com.solsavio.sdk.interfaces;

/**
 * 弹框外部点击监听
 */
public interface GrDialogOutsideListener {

    void onTouchOutside();
}
