package com.solsavio.sdk;

import com.solsavio.sdk.activity.H5Activity;

/**
 * The game's activity, started by SplashActivity: the H5 game shell as it is.
 */
public class MainActivity extends H5Activity {
}
