/*
 * Empty implementation of every GRActivityCallback hook. A listener that needs only a few
 * lifecycle or result events can extend this class and override just those. Any hook left alone
 * drops its event silently.
 */
package com.solsavio.sdk.imp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.sdk.interfaces.GRActivityCallback;

/**
 * Empty GRActivityCallback; subclasses override only the callbacks they need.
 */
public class GRActivityCallbackAdapter implements GRActivityCallback {

    /**
     * Activity results are ignored unless a subclass overrides this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Permission results are dropped unless a subclass overrides this.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
