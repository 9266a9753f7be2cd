/*
 * Builds optional plugins by reflection from a properties asset that maps a numeric type to a
 * class name. The asset is read once, on the first lookup, through GrSDK's application, so
 * GrSDK.onAppCreate must have stored the application before any plugin is requested. A plugin that
 * takes an Activity also needs GrSDK's main activity to be set by then.
 */
package com.solsavio.sdk.common;

import android.app.Activity;

import com.solsavio.sdk.utils.LogUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * Creates the plugins listed in assets/solsavio_plugin_config.properties, one line
 * "type=class name" each. A type that is not listed has no plugin.
 */
public class GrPluginFactory {

    private static final String PLUGIN_CONFIG = "solsavio_plugin_config.properties";

    private static GrPluginFactory instance;

    private Properties plugins;

    private GrPluginFactory() {
    }

    public static GrPluginFactory getInstance() {
        if (instance == null) {
            instance = new GrPluginFactory();
        }
        return instance;
    }

    /**
     * Builds the plugin of the given type with its no-arg constructor, or with an Activity
     * constructor given the game's main activity.
     *
     * @return the plugin, or null when none is configured or it can't be built
     */
    public Object initPluginWithoutActivity(int type) {
        // The key is the type as decimal text, so type 3 reads the line "3=...".
        String className = getPlugins().getProperty(String.valueOf(type));
        if (className == null) {
            return null;
        }
        try {
            // trim removes trailing spaces left after the class name in the file; Class.forName
            // would not match a name that includes them.
            Class<?> pluginClass = Class.forName(className.trim());
            try {
                return pluginClass.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                // Reached only when there is no no-arg constructor. The Activity passed is GrSDK's
                // main activity, which is null if setMainContext has not run yet.
                return pluginClass.getConstructor(Activity.class).newInstance(GrSDK.getInstance().getContext());
            }
        } catch (Exception e) {
            // Any failure, such as a missing class or a constructor that throws, ends as null, so
            // callers get the same result as for an unlisted type.
            LogUtil.e("plugin " + type + " init fail: " + e);
            return null;
        }
    }

    private Properties getPlugins() {
        if (plugins == null) {
            // The Properties object is created before the load, so a missing asset still leaves an
            // empty, cached set. Every later lookup then returns null without reading the asset
            // again.
            plugins = new Properties();
            try {
                InputStream in = GrSDK.getInstance().getApplication().getAssets().open(PLUGIN_CONFIG);
                plugins.load(in);
                in.close();
            } catch (Exception e) {
                LogUtil.e("no plugin config: " + e);
            }
        }
        return plugins;
    }
}
