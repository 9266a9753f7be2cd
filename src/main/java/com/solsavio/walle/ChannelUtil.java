/*
 * Reads channel data embedded in the installed application's own package file. Both public methods
 * resolve the ApplicationInfo, check that its sourceDir names an existing file, and pass that file
 * to ChannelReader.get. getChannelId turns any failure into an empty string, whereas getExtraInfo
 * returns null, so callers of the second must check for null.
 */
package com.solsavio.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solsavio.sdk.utils.LogUtil;

import java.io.File;
import java.util.Map;

@SuppressWarnings("unused")
public class ChannelUtil {

    public static String getChannelId(Context applicationContext) {

        ApplicationInfo ai = getApplicationInfo(applicationContext);
        if (ai == null){
            LogUtil.e("getApplicationInfo is null");
            return "";
        }

        String sourceDir = ai.sourceDir;

        if (TextUtils.isEmpty(sourceDir)) {
            return "";
        }

        File sourceFile=new File(sourceDir);
        
        if (!sourceFile.exists()){
            return "";
        }

        // Reached only once the file is known to exist. A null result, meaning no channel info was
        // read, becomes the empty string.
        ChannelInfo channelInfo = ChannelReader.get(sourceFile);
        if (channelInfo == null){
            return "";
        }

        return channelInfo.getChannel();
    }

    public static Map<String, String> getExtraInfo(Context applicationContext){

        ApplicationInfo ai = getApplicationInfo(applicationContext);

        if (ai == null){
            LogUtil.e("getApplicationInfo is null");
            return null;
        }

        String sourceDir = ai.sourceDir;

        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }


        File sourceFile=new File(sourceDir);

        if (!sourceFile.exists()){
            return null;
        }

        ChannelInfo channelInfo = ChannelReader.get(sourceFile);
        if (channelInfo == null){
            return null;
        }
        return channelInfo.getExtraInfo();
    }

    private static ApplicationInfo getApplicationInfo(Context applicationContext) {
        ApplicationInfo ai = null;
        try {
            // Flag 0 asks for no extra metadata. A NameNotFoundException is swallowed and becomes
            // a null return, which both callers check.
            ai = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ai;
    }
}
