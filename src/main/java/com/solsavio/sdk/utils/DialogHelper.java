/*
 * Holds one shared progress dialog for the whole process and shows or hides it for an activity.
 * The dialog is rebuilt whenever the given context is not its owner, so it always belongs to the
 * current activity. Every show method casts its Context to Activity, so callers must pass an
 * activity. Hiding always drops the shared reference.
 */
package com.solsavio.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.solsavio.sdk.dialog.GrProgressDialog;

/**
 * The type Dialog helper.
 */
public class DialogHelper {

    /**
     * Shared by all callers; null until shown and after every hide.
     */
    private static GrProgressDialog mProgressDialog;

    private DialogHelper() {

    }

    /**
     * Init progress dialog.
     *
     */
    private static void initProgressDialog(final Context context) {
        // An existing dialog is reused only for the same owner; a new one cannot be dismissed by
        // back or an outside touch.
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != context) {
            mProgressDialog = new GrProgressDialog(context,
                    android.R.style.Theme_Dialog);
            mProgressDialog.setOwnerActivity((Activity) context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Show progress dialog.
     *
     * @param context   the context
     * @param textString the text string
     */
    public static void showProgressDialog(Context context, String textString) {
    	// Nothing happens when the activity is already finishing.
    	if (!((Activity)context).isFinishing()) {
    		initProgressDialog(context);
    		mProgressDialog.setMessage(textString);
    		// The message is set even when the dialog is already showing, so repeated calls only
    		// change its text.
    		if (!mProgressDialog.isShowing()) {
    			mProgressDialog.show();
    		}
    	}
    }
    
    /**
     * Init progress dialog.
     * @param style the dialog theme
     */
    private static void initProgressDialog(final Context context, int style) {
        // The style applies only when a new dialog is built; an existing one for the same activity
        // keeps its theme.
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != context) {
            mProgressDialog = new GrProgressDialog(context,
                    style);
            mProgressDialog.setOwnerActivity((Activity) context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Show progress dialog.
     *
     * @param context   the context
     * @param textString the text string
     * @param style     the dialog theme
     */
    public static void showProgressDialog(Context context, int style, String textString) {
    	if (!((Activity)context).isFinishing()) {
    		initProgressDialog(context, style);
    		mProgressDialog.setMessage(textString);
    		if (!mProgressDialog.isShowing()) {
    			mProgressDialog.show();
    		}
    	}
    }

    /**
     * Show progress dialog.
     *
     * @param activity the activity
     * @param msgId    the msg id
     */
    public synchronized static void showProgressDialog(Context activity, int msgId) {
        // This overload also skips destroyed activities and catches every exception; unlike the
        // others, it is synchronized on the class.
        try {
        	if (!((Activity)activity).isFinishing() && !((Activity)activity).isDestroyed()) {
        		initProgressDialog(activity);
                mProgressDialog.setMessage(activity.getString(msgId));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Hide progress dialog.
     */
    public static void hideProgressDialog() {
        try {
	    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    		mProgressDialog.dismiss();
	    		mProgressDialog = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when dismiss throws, so the next show always builds a fresh dialog.
			mProgressDialog = null;
		}
    }

}
