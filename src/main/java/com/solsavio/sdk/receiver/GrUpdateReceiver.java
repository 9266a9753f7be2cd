/*
 * Handles the version-update notification broadcast. It reads the notification id, session id,
 * finish flag and file path from the intent. When an id is present, it releases that session's
 * connection through GrCheckEnvironment, removes the notification, installs the file if the
 * download finished, and drops the entry from GrVersionUpdateService.downloadTasks.
 */
package com.solsavio.sdk.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsavio.sdk.service.GrVersionUpdateService;
import com.solsavio.sdk.update.GrCheckEnvironment;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.LogUtil;

import java.io.File;

public class GrUpdateReceiver extends BroadcastReceiver {

	public static final String NOTIFY_ACTION = "android.intent.gr.sns.commplatform.versionupdate.notify";
	/**
	 * Application context taken from the incoming context, so it can be held past this call.
	 */
	private Context context;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx.getApplicationContext();
		if (intent.getAction().equals(NOTIFY_ACTION)) {
			final NotificationManager notificationManager = 
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int nd2selfNotifyId = 0;
			int nd2snsSessionid = 0;
			LogUtil.i("WdVersionUpdateNotify receive");
			boolean nd2downfinishFlag = false;
			String nd2appFilePath = null;
			// Any failure while reading extras leaves the defaults below, which makes the id 0 and
			// skips all handling.
			try {
				nd2selfNotifyId = intent.getIntExtra("nd2snsNotifyId", 0);
				nd2snsSessionid = intent.getIntExtra("nd2snsSessionid", 0);
				nd2downfinishFlag = intent.getBooleanExtra("nd2downfinishFlag", false);
				nd2appFilePath = intent.getStringExtra("nd2appFilePath");
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.i(nd2selfNotifyId + "|" + nd2snsSessionid + "|" + nd2downfinishFlag + "|" + nd2appFilePath);

			// A zero id means the extra was absent or unreadable, so nothing is cancelled or
			// installed.
			if (nd2selfNotifyId != 0) {
				// 通知栏记录的下载任务是被取消还是被确认
				GrCheckEnvironment.getInstance().clearUrlConnection(nd2snsSessionid, null);
				// 删除通知栏信息
				notificationManager.cancel(nd2selfNotifyId);
				// Install runs only when the download finished and the path is non-blank; "   "
				// trims to empty and is rejected.
				if (nd2downfinishFlag && nd2appFilePath != null && !nd2appFilePath.trim().equals("".trim())) {
					// 安装程序（7.0 以上经 FileProvider 取 URI）
					AppUtils.install(new File(nd2appFilePath), context);
				}
				// Same key the update service used when recording the task, so a later start with
				// this id finds no earlier task to cancel.
				GrVersionUpdateService.downloadTasks.remove(nd2selfNotifyId);
				System.gc();
			}
		}
	}
}
