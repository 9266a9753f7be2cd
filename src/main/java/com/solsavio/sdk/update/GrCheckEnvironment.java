/*
 * A singleton front for one shared GrUpdateManageAllNet. Every method passes its int key or its
 * download arguments straight to that instance. This means connections, file paths and stop
 * requests made through any caller are all looked up in the same place.
 */
package com.solsavio.sdk.update;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class GrCheckEnvironment {

    private static GrUpdateManageAllNet manageNet;
    private static GrCheckEnvironment instance = null;

    /**
     * Creates the instance lazily, with no locking. The private constructor also replaces the
     * static manageNet, so it runs only once per instance.
     */
    public static GrCheckEnvironment getInstance() {
        if (instance == null) {
            instance = new GrCheckEnvironment();
        }
        return instance;
    }

    private GrCheckEnvironment() {
        manageNet = new GrUpdateManageAllNet();
    }

    public String getFilePath(int key) {
        return manageNet.getFilePath(key);
    }

    /**
     * GrUpdateHandler treats a null result here as a closed download and drops that key's progress
     * messages.
     */
    public HttpURLConnection getURLConnection(int key) {
        return manageNet.getConnection(key);
    }

    public void clearUrlConnection(int key, GrUpdateHandler handler) {
        manageNet.stopURLConnection(key, handler);
    }

    public int startUpdate(String url, String filePath, boolean isContinue, HashMap<String, Object> map,
                           GrUpdateHandler handler, Context context) {
        return manageNet.startDownload(url, filePath, isContinue, map, handler, context);
    }
}
