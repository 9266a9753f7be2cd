/*
 * Application subclass that stores itself in a static field and passes the attach, create and
 * configuration-change callbacks to the GrAPI singleton, each time after calling super.
 */
package com.solsavio.sdk.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solsavio.sdk.GrAPI;

/**
 * The app's Application (declared in the manifest): keeps the instance and forwards the
 * application callbacks the SDK needs to GrAPI.
 */
public class GrPlatformApplication extends Application {

    private static GrPlatformApplication app;

    public static GrPlatformApplication getApp() {
        return app;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before GrAPI is called, so code run during the attach step can already use
        // getApp; before this point getApp returns null.
        app = this;
        GrAPI.getInstance().grOnAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GrAPI.getInstance().grOnAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GrAPI.getInstance().grOnAppConfigurationChanged(this, newConfig);
    }
}
