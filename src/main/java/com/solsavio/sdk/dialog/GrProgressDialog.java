/*
 * Shows a progress dialog whose content is a ProgressDialogView built from a background drawable,
 * a progress drawable, a message, a text color and an orientation flag. The constructors only
 * store these values, and onCreate replaces each one left at 0 or null with a default resource
 * looked up by name through GrRUtil, so callers can pass 0 to mean the default. The dialog cannot
 * be closed by touching outside it, and it dismisses itself as soon as its window loses focus.
 */
package com.solsavio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.widget.ProgressDialogView;

/**
 * 圆形进度条
 */
public class GrProgressDialog extends Dialog {
	private String message;
	private Context context;
	/**
	 * Defaults to true; only the two longest constructors change it.
	 */
	private boolean isHorizontal = true;
	
	private int textColor;
	private int background;
	private int progress;

	public GrProgressDialog(Context context) {
		super(context);
		this.context = context;
		Window win = getWindow();
		// requestFeature has to run before any content is set, and content is set only later in
		// onCreate; setFlags with a zero value and the dim-behind mask turns dimming off.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = win.getAttributes();
		params.alpha = 0.95f;
		win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public GrProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.alpha = 0.95f;
	}
	
	public GrProgressDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.alpha = 0.95f;
		this.message = message;
	}

	public GrProgressDialog(Context context, int theme, String message, int background, int progress, boolean isHorizontal) {
		super(context, theme);
		this.context = context;
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.alpha = 0.95f;
		this.message = message;
		this.background = background;
		this.progress = progress;
		this.isHorizontal = isHorizontal;
	}

	public GrProgressDialog(Context context, int theme, String message, int background, int progress, int textColor, boolean isHorizontal) {
		super(context, theme);
		this.context = context;
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = win.getAttributes();
		win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.alpha = 0.95f;

		this.message = message;
		this.background = background;
		this.progress = progress;
		this.textColor = textColor;
		this.isHorizontal = isHorizontal;
	}
	
	/**
	 * This constructor skips the no-title, dimming and alpha setup that the others do.
	 */
	public GrProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	/**
	 * Has effect only before onCreate, since the message is read once when the view is built.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero means no value was given, so a caller cannot ask for resource id 0; the default
		// drawable is looked up by name.
		if (background == 0) {
			background = GrRUtil.drawable(this.context, "gr_progress_black");
		}
		if (textColor == 0) {
			textColor = GrRUtil.color(this.context, "gr_progress_text");
		}
		if (progress == 0) {
			progress = GrRUtil.drawable(this.context, "gr_progress_black_ring");
		}
		// A null message falls back to the shared wait string.
		if(message == null){
			message = context.getString(GrRUtil.string(context,"gr_progress_wait"));
		}
		setContentView(new ProgressDialogView(getContext(), background, progress, message, textColor, isHorizontal));
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.i("onWindowFocusChanged");
		// Gaining focus returns early without calling super; losing it, for example to another
		// window that takes focus, dismisses the dialog if it is still showing.
		if (hasFocus) {
			return;
		}
		if(isShowing()){
			dismiss();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
