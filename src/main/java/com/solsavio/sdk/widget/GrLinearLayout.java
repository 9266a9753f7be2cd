/*
 * Wraps a layout supplied by a subclass in a LinearLayout and ties the view to GrGUIConcrete's
 * observer list while it is attached to a window. Every constructor calls init, which inflates the
 * subclass layout through bindLayout and adds it as a child. Attaching registers this instance,
 * detaching unregisters by class, and notifyData passes data on to GrGUIConcrete.
 */
package com.solsavio.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsavio.sdk.base.GrGUIConcrete;
import com.solsavio.sdk.interfaces.GrGUIObserver;
import com.solsavio.sdk.utils.LogUtil;

public abstract class GrLinearLayout extends LinearLayout implements GrGUIObserver,View.OnClickListener{

    private Context context;

    public GrLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GrLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GrLinearLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        // bindLayout runs inside the superclass constructor, before the subclass's field
        // initializers. Fields assigned in bindLayout must not have initializers, or those would
        // overwrite them, and fields set by the subclass constructor are still unset here.
        super.addView(bindLayout(LayoutInflater.from(context)));
    }

    protected abstract View bindLayout(LayoutInflater inflater);

    @Override
    protected void onAttachedToWindow() {
        LogUtil.i("view onAttachedToWindow:" + this.getClass().getName());
        GrGUIConcrete.addObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.i("view onDetachedFromWindow:" + this.getClass().getName());
        GrGUIConcrete.removeObserver(this.getClass());
        super.onDetachedFromWindow();
    }

    @Override
    public void notifyData(Object data) {
        GrGUIConcrete.notifyData(data);
    }

    @Override
    public void OnDataUpdate(Object data) {

    }

    @Override
    public void onClick(View v) {

    }
}
