/*
 * Starts an APK update download for each start request. onStart reads the URL, path, name, size
 * and notification id. It cancels any earlier task recorded under the same notification id, then
 * posts a message to a main-looper handler. That handler creates a GrVersionUpdateAct and records
 * its task key in the static downloadTasks map, which GrUpdateReceiver clears when the
 * notification is handled.
 */
package com.solsavio.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.update.GrCheckEnvironment;
import com.solsavio.sdk.update.GrVersionUpdateAct;
import com.solsavio.sdk.utils.LogUtil;

import java.util.HashMap;

/**
 * 版本更新
 */
public class GrVersionUpdateService extends Service {

    private WeakHandler handler;

    static final Object lock = new Object();
    /**
     * Maps notification id to the task key from GrVersionUpdateAct.init; that key is what
     * clearUrlConnection takes.
     */
    public static HashMap<Integer, Integer> downloadTasks = new HashMap<>(); // 静态实例用作记录任务


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            String url = intent.getStringExtra("url");
            String sdCardPath = intent.getStringExtra("sdCardPath");
            String apkName = intent.getStringExtra("name");
            int size = intent.getIntExtra("size", 0);
            // -1 when absent, which then looks up and records the task under -1.
            int notifyId = intent.getIntExtra("notifyId", -1);
            // 下载界面用到的资源 id；管理中心的 Activity 保持不变
            GrR.init(GrVersionUpdateService.this);
            cancelPreDown(GrVersionUpdateService.this, notifyId);
            startUpdate(url, sdCardPath, apkName, size, notifyId, startId, this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading extras or starting the download ends the service.
            stopSelf();// 停止自己
        }
    }

    private void cancelPreDown(Context context, int notifyId) {
        LogUtil.i(String.valueOf(notifyId));
        // No recorded task, or a key of 0, means there is no earlier connection to cancel.
        if (downloadTasks == null || downloadTasks.isEmpty() || downloadTasks.get(notifyId) == null || downloadTasks.get(notifyId) == 0) {
        } else {
            GrCheckEnvironment.getInstance().clearUrlConnection(downloadTasks.get(notifyId), null);
        }
    }

    private void startUpdate(String url, String sdCardPath, String apkName, int size, int notifyId, int startId, Context context) {
        initHandler(url, sdCardPath, apkName, size, notifyId, startId, context);
        Message message = new Message();
        // The message carries nothing; it only makes the handler callback run on the main thread.
        handler.sendMessage(message);
    }

    private void initHandler(final String url, final String path, final String name, final int size, final int notifyId, final int startId, Context context) {
        handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                GrVersionUpdateAct act = new GrVersionUpdateAct();
                int taskKey = act.init(url, path, name, size, notifyId, startId, GrVersionUpdateService.this);
                // Overwrites any earlier key for this notification id, so only the newest task can
                // be cancelled by id.
                downloadTasks.put(notifyId, taskKey);
                return false;
            }
        });
    }

    /**
     * stopSelfResult stops only if startId is the latest start request, so an older task finishing
     * does not end a newer one.
     */
    public static void stop(Service service, int startId) {
        synchronized (lock) {
            try {
                service.stopSelfResult(startId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
