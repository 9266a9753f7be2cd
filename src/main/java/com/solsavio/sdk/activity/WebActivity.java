package com.solsavio.sdk.activity;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Base of the activities that host the game's web view (H5BaseActivity); OSWebView is created
 * for such an activity.
 */
public abstract class WebActivity extends Activity {

    /**
     * @return the container the web view is added to
     */
    public abstract ViewGroup getFrame();
}
