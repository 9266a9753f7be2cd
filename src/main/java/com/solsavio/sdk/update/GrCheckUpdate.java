/*
 * Runs one app-version check at a time and turns its outcome into a dialog and a single integer
 * result for the caller. checkUpdate asks SystemService, and the HTTP callback posts a coded
 * Message to handler. The handler then either shows the dialog (code -965) or maps the code to a
 * state for the GrUpdateListener. Dialog buttons post further codes through sendMsg back into the
 * same handler, so every result, including the exit path, passes through one switch. isDoing and
 * the singleton carry state across calls.
 */
package com.solsavio.sdk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GrUpdateBean;
import com.solsavio.sdk.interfaces.GrUpdateListener;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.GrVersionUpdateService;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class GrCheckUpdate {

    private static GrCheckUpdate instance;
    /**
     * A static flag that guards checkUpdate. It is set before the request and cleared only inside
     * the HTTP callbacks, so a new check can start only after the running one has answered.
     */
    private static boolean isDoing;
    /**
     * This is the Activity from the check that actually started. Overlapping calls do not replace
     * it, so every dialog opens on it.
     */
    private Activity context;
    private GrUpdateListener listener;

    /**
     * Every result code is handled here. state starts at 1, which means no listener call, and each
     * handled code overwrites it. For example, -970 from a state-0 response becomes -202, goes to
     * onResult, and nothing else happens. Code 3 becomes -204, is reported to the listener first,
     * and then exitApp runs.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int state = 1;
            switch (msg.what) {
                case -965:
                    // This case leaves state at 1, so the listener hears nothing until the user
                    // presses a dialog button that posts another code.
                    showUpdate(context, (GrUpdateBean) msg.obj); //显示版本更新
                    break;
                case -970:
                    state = -202;
                    break;
                case -967:
                    state = -202;
                    break;
                case -968:
                    state = -202;
                    break;
                case 1:
                    state = -205;
                    break;
                case 2:
                    state = -205;
                    break;
                case 3:
                    state = -204; // 退出游戏
                    break;
            }

            if (listener != null && state != 1) {
                listener.onResult(state);
            }

            if (state == -204) {
                AppUtils.exitApp(context);
            }


            return false;
        }
    });

    public static GrCheckUpdate getInstance() {
        if (instance == null) {
            instance = new GrCheckUpdate();
        }
        return instance;
    }

    /**
     * Starts a request only when no check is running. Otherwise it only stores the new non-null
     * listener, which then gets the running check's result. In the response, any nonzero bean
     * state is shown as an update, state 0 posts -970, and a null bean or a failure posts -967.
     */
    public void checkUpdate(Activity context, String channel_code,  GrUpdateListener listener){
        if (isDoing) {
            LogUtil.i("checkUpdate is doing");
            // The running check answers a listener that asks meanwhile, e.g. a login after logout.
            if (listener != null) {
                this.listener = listener;
            }
        } else {
            isDoing = true;
            this.listener = listener;
            this.context = context;
            SystemService.getInstance().checkAppUpdate(context, 28, channel_code, new HttpCallBack() {
                @Override
                public void onResponse(int requestCode, Object obj) {
                    GrUpdateBean newVersionInfo = (GrUpdateBean) obj;
                    if (newVersionInfo != null) {
                        LogUtil.i("update info:" + newVersionInfo.toString());
                        if (newVersionInfo.getState() != 0) {
                            sendMsg(-965, newVersionInfo);
                        } else {
                            sendMsg(-970, "");
                        }
                    } else {
                        sendMsg(-967, "");
                    }
                    // Cleared only after the result is posted, so a call arriving in between still
                    // only swaps the listener.
                    isDoing = false;
                }

                @Override
                public void onFailure(int requestCode, String message) {
                    sendMsg(-967, "");
                    isDoing = false;
                }
            });
        }
    }

    /**
     * Wraps the code and payload in a Message for handler. Only -965 reads obj, where it must be a
     * GrUpdateBean; the other codes ignore their empty or null payload.
     */
    private void sendMsg(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    
    /* 服务器下载 */
    @SuppressLint("SdCardPath")
    public static void _91StartUpdate(String url, String appname, String version, int size, Context context) {
        if (appname == null || appname.trim().equals("".trim()))
            "".trim();
        // Builds the download folder under external storage, and uses /sdcard when that path comes
        // back empty. The folder string ends in a slash, so a file name can be appended directly.
        String sdcard_path = Environment.getExternalStorageDirectory().getPath();
        if (sdcard_path == null || sdcard_path.equals(""))
            sdcard_path = "/sdcard";
        String sdcard_app_path = sdcard_path + "/grcommplatform/downapp/";
        
        // Hands the download to GrVersionUpdateService through intent extras. The process id
        // becomes notifyId, and size is passed through unchanged (showUpdate passes 0).
        Intent intent = new Intent(context, GrVersionUpdateService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", appname);
        intent.putExtra("size", size);
        intent.putExtra("notifyId", android.os.Process.myPid());
        
        
        // With no app name, the service gets only the folder. Otherwise the file is named
        // appname_version.apk and is kept only if it resolves inside the folder. For example,
        // "game" with "1.2" gives .../downapp/game_1.2.apk, while an appname such as "../x"
        // resolves outside and falls back to the folder.
        if (appname == null || appname.trim().equals("".trim()))
            intent.putExtra("sdCardPath", sdcard_app_path);
        else {
            String apk_path = sdcard_app_path + appname + "_" + version + ".apk";
            if (isInsideFolder(sdcard_app_path, apk_path))
                intent.putExtra("sdCardPath", apk_path);
            else
                intent.putExtra("sdCardPath", sdcard_app_path);
        }
        context.startService(intent);
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The appended separator stops a
     * sibling such as downapp2 from matching downapp, and it also stops the folder itself from
     * matching. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /* 显示版本更新 */
    private void showUpdate(Context context, final GrUpdateBean newVersionInfo) {
        // Branches on the bean state. State 1 offers to open the URL or cancel with -968. State 3
        // opens the URL and then exits. State 2 downloads through _91StartUpdate. State 0 never
        // arrives here, because checkUpdate posts -970 for it.
        if (newVersionInfo.getState() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(GrR.string.gr_update_tip);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton(GrR.string.gr_update_now, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Failures from startActivity are only printed. This button posts no code, so
                    // the listener gets no result from it.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(newVersionInfo.getUrl()));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(GrR.string.gr_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMsg(-968, null);
                }
            });

            AlertDialog dialog = builder.show();

            // A touch outside the dialog cannot dismiss it, so that touch never ends it without a
            // result.
            dialog.setCanceledOnTouchOutside(false);
        } else if (newVersionInfo.getState() == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(GrR.string.gr_important_update);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(newVersionInfo.getUrl()));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted even if opening the link failed. Code 3 maps to -204, which is
                    // reported to the listener before AppUtils.exitApp runs.
                    sendMsg(3, null);  // 退出游戏
                }
            });
            // No negative button is set, so confirming is the only button offered.
            AlertDialog dialog = builder.show();

            dialog.setCanceledOnTouchOutside(false);
            
        } else if (newVersionInfo.getState() == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(GrR.string.gr_update_tip);
            builder.setMessage(newVersionInfo.getMessage());
            builder.setPositiveButton(GrR.string.gr_update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.toastShow(context, "开始下载...");
                    // Code 2 maps to -205 and is posted before the download starts. The listener
                    // is therefore told at once, not when the file finishes.
                    sendMsg(2, null);
                    String title = newVersionInfo.getGame_name();
                    // Replaces fixed substrings in the game name before it becomes the file name.
                    // getGame_name must not return null, or contains throws.
                    if (title.contains("666"))
                        title = title.replace("666", "西游");
                    else if (title.contains("777"))
                        title = title.replace("777", "封神");

                    _91StartUpdate(newVersionInfo.getUrl(), title,
                            newVersionInfo.getGame_version(), 0, context);
                }
            });
            builder.setNegativeButton(GrR.string.gr_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMsg(-968, null);
                }
            });

            AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
        } else {
            // Any other nonzero state posts -968, which is reported as -202 with no dialog shown.
            sendMsg(-968, null);
        }
    }


}
