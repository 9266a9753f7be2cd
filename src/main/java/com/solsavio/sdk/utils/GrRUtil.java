/*
 * Looks up resource ids by name at runtime in the calling context's package, so code can refer to
 * resources without compiled R constants. The methods differ only in the resource type they pass.
 */
package com.solsavio.sdk.utils;

import android.content.Context;

public class GrRUtil {

    /**
     * The type strings are the standard Android resource type names; "array" covers string-array
     * resources.
     */
    private static String drawableType = "drawable";
    private static String animType = "anim";
    private static String colorType = "color";
    private static String dimenType = "dimen";
    private static String layoutType = "layout";
    private static String idType = "id";
    private static String stringType = "string";
    private static String stringArrayType = "array";
    private static String styleType = "style";

    /**
     * getIdentifier returns 0 when no resource of that type and name exists, so an unknown or
     * misspelled name yields 0 rather than an exception.
     */
    public static int drawable(Context context, String res) {
        return context.getResources().getIdentifier(res, drawableType, context.getPackageName());
    }

    public static int anim(Context context, String res) {
        return context.getResources().getIdentifier(res, animType, context.getPackageName());
    }

    public static int color(Context context, String res) {
        return context.getResources().getIdentifier(res, colorType, context.getPackageName());
    }

    public static int dimen(Context context, String res) {
        return context.getResources().getIdentifier(res, dimenType, context.getPackageName());
    }

    public static int layout(Context context, String res) {
        return context.getResources().getIdentifier(res, layoutType, context.getPackageName());
    }

    public static int id(Context context, String res) {
        return context.getResources().getIdentifier(res, idType, context.getPackageName());
    }

    public static int style(Context context, String res) {
        return context.getResources().getIdentifier(res, styleType, context.getPackageName());
    }

    public static int string(Context context, String res) {
        return context.getResources().getIdentifier(res, stringType, context.getPackageName());
    }

    public static int stringArray(Context context, String res) {
        return context.getResources().getIdentifier(res, stringArrayType, context.getPackageName());
    }

}
