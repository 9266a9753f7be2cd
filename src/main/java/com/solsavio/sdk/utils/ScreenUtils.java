/*
 * Screen helpers for Activities and dialogs: dp-to-pixel conversion, display size queries, a
 * device-feature notch check and dialog capture. snapShotDialog draws a dialog's decor view into a
 * bitmap that saveBitmap can then write to the system gallery through MediaStore. SystemProperties
 * reads hidden system properties by reflection and returns an empty string on failure.
 */
package com.solsavio.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 屏幕工具：dp 转 px、屏幕尺寸、OPPO 刘海、对话框截图并保存到相册。
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 屏幕分辨率，如 "1080x1920"
     */
    @SuppressWarnings("deprecation")
    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display including system bars, so it can exceed
        // getScreenWidth and getScreenHeight, which read resource metrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * @return OPPO 手机是否有刘海
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 对话框截图（原尺寸）
     */
    public static Bitmap snapShotDialog(Activity activity, Dialog dialog) {
        return snapShotDialog(activity, dialog, 1.0d);
    }

    /**
     * 对话框截图
     *
     * @param scale 缩放比例
     * @return 截图，对话框还没有布局时返回 null
     */
    public static Bitmap snapShotDialog(Activity activity, Dialog dialog, double scale) {
        if (dialog == null) {
            return null;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        View view = window.getDecorView();
        // The bitmap is sized by the scaled view and the canvas is scaled to match, so a 1080x600
        // decor view at scale 0.5 draws fully into a 540x300 bitmap.
        int width = (int) (view.getWidth() * scale);
        int height = (int) (view.getHeight() * scale);
        // Before layout the view measures 0, and a scale that truncates a side to 0 also lands
        // here; createBitmap rejects a zero size.
        if (width <= 0 || height <= 0) {
            LogUtil.e("snapShotDialog: dialog not laid out");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) scale, (float) scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把图片保存到系统相册，失败时只记日志
     */
    public static void saveBitmap(Activity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null) {
            LogUtil.e("saveBitmap: nothing to save");
            return;
        }
        OutputStream out = null;
        try {
            ContentValues values = new ContentValues();
            // The millisecond timestamp keeps the names of separate saves distinct.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "solsavio_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                LogUtil.e("saveBitmap: insert into MediaStore fail");
                return;
            }
            // The MediaStore row exists once insert returns, and the PNG bytes are written into it
            // through this stream.
            out = activity.getContentResolver().openOutputStream(uri);
            if (out == null) {
                LogUtil.e("saveBitmap: open output stream fail");
                return;
            }
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            LogUtil.e("saveBitmap fail: " + e);
        } finally {
            if (out != null) {
                try {
                    // The stream is closed in finally on every path, and a failure to close is
                    // ignored.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 读取系统属性（反射 android.os.SystemProperties）
     */
    public static class SystemProperties {

        /**
         * @return 属性值，读取失败时返回 ""
         */
        public static String get(String key) {
            try {
                // The class is not public API, so it is looked up by name; get(String) is static,
                // hence the null receiver in invoke.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class);
                Object value = method.invoke(null, key);
                return value == null ? "" : (String) value;
            } catch (Exception e) {
                LogUtil.e("SystemProperties.get fail: " + e);
                return "";
            }
        }
    }
}
