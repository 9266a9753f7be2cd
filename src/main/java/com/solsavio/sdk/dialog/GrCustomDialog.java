/*
 * Adds nothing to GrSmallDialog except a constructor that passes the activity up. Subclasses get
 * onStart(w, h) and setWindowSize through it.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;

/**
 * Base of the dialogs that size or place their window themselves (bind-phone gift tip, red
 * packet page). It is a GrSmallDialog, so it has the same layout steps and onStart(w, h).
 */
public abstract class GrCustomDialog extends GrSmallDialog {

    public GrCustomDialog(Activity activity) {
        super(activity);
    }
}
