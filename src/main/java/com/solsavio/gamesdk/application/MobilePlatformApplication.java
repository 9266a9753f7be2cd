/*
 * Hooks GrPlatform into application start-up; attachBaseContext calls super first, so this
 * application already has its base context when GrPlatform's hook receives both.
 */
package com.solsavio.gamesdk.application;

import android.content.Context;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.sdk.application.GrPlatformApplication;

/**
 * Application for a game on the third-platform (gamesdk) path: GrPlatformApplication plus the
 * GrPlatform base-context hook. getApp() is the inherited static GrPlatformApplication.getApp().
 */
public class MobilePlatformApplication extends GrPlatformApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GrPlatform.newInstance().grOnAppAttachBaseContext(this, base);
    }
}
