/*
 * Drives one update download for a Service and mirrors its progress in a status-bar notification.
 * The public init stores the request, builds the notification layout, creates a main-looper
 * handler, registers download callbacks and then starts the download through GrCheckEnvironment.
 * Every callback, on whatever thread it fires, becomes a Message with a status in arg1 and a
 * percent in arg2. As a result, all RemoteViews and NotificationManager work runs on the main
 * thread. When the download finishes, the notification switches to a finished state and
 * installation of the downloaded file is requested.
 */
package com.solsavio.sdk.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.receiver.GrUpdateReceiver;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.StringUtil;

import java.io.File;
import java.util.Date;

public class GrVersionUpdateAct {
	/*
	 * 正在下载
	 */
	private final static int STATUS_DOWNLOADING = 1;
	/**
	 * 下载完成
	 */
	private final static int STATUS_DOWNLOAD_FINISHED = 2;
	/**
	 * 下载停止
	 */
	private final static int STATUS_DOWNLOAD_STOP = -1;

	/**
	 * Application context of the service, used for system services, resources, the broadcast
	 * intent and the install call.
	 */
	private Context applicationContext;
	private String url = null;
	private String path = null;
	/* 版本名称 */
	private String name;
	/* 文件大小 */
	private long size;
	/* 接收长度 */
	private long receivedLength;
	/* service启动Id */
	private int startId;
	/* 下载任务id */
	private int updateTaskId;
	/* 任务完成后打开软件的广播 */
	private Intent intent;
	/* 通知 */
	private Notification notification = new Notification();
	/* 通知管理 */
	private NotificationManager notifyManager;
	/* 通知id */
	private int notifyId;
	/* 通知相关内容布局 */
	private RemoteViews remoteViews;
	/* 下载接口 */
	private GrUpdateHandler updateHandler;
	/* 下载Handler */
	private WeakHandler handler;
	private Service service;

	/**
	 * Returns -1 without touching any state when url is empty; otherwise returns the task id from
	 * GrCheckEnvironment. The order matters. The layout must exist before the first progress
	 * message is handled, the handler must exist before startUpdate posts its first message, and
	 * the callbacks must be on updateHandler before it is handed to startUpdate. The int size is
	 * widened into the long field.
	 */
	public int init(String url, String path, String name, int size,
			int notifyId, int startId, Service service) {
		if (TextUtils.isEmpty(url)) {
			return -1;
		}
		this.url = url;
		this.path = path;
		this.name = name;
		this.size = size;
		this.applicationContext = service.getApplicationContext();
		// 获取通知id
		this.notifyId = notifyId;
		// service启动Id
		this.startId = startId;

		this.service = service;
		// 下载管理
		this.notifyManager = (NotificationManager) applicationContext
				.getSystemService(Service.NOTIFICATION_SERVICE);
		// Clears any notification left under this id before a new download reuses it.
		this.notifyManager.cancel(notifyId);

		this.createRemoteViews(this.applicationContext);

		createHandler();

		init();

		return this.startUpdate();

	}

	private int startUpdate() {
		// The returned id is kept so that every callback below can be matched to this task.
		updateTaskId = GrCheckEnvironment.getInstance().startUpdate(url, path,
				false, null, updateHandler, applicationContext);
		LogUtil.d("startUpdate sessionId:" + updateTaskId);
		// Queues a 0 percent message at once, so the notification appears before any callback
		// fires, and the handler sees this message before any finished message.
		this.sendMessage(STATUS_DOWNLOADING, 0);
		return updateTaskId;
	}

	private void init() {
		this.updateHandler = new GrUpdateHandler();
		this.updateHandler
				.setCallBackListener(new GrUpdateHandler.SuccessCallback() {

					@Override
					public void callback(int sessionId, int result) {
						// Callbacks carry a session id; comparing it with updateTaskId ignores
						// events for other sessions.
						if (sessionId == updateTaskId) {
							sendMessage(STATUS_DOWNLOAD_FINISHED, 100);
							// After success the connection held for this task is released.
							stopUpdate();
						}
					}
				});
		this.updateHandler
				.setCallBackListener(new GrUpdateHandler.HttpCreateConnectionCallback() {

					@Override
					public void callback(int sessionId, int errorCode) {
						// An error code of 0 is ignored; any other code for this task removes the
						// notification.
						if (errorCode != 0 && sessionId == updateTaskId) {
							sendMessage(STATUS_DOWNLOAD_STOP, 0);
						}
					}
				});
		this.updateHandler
				.setCallBackListener(new GrUpdateHandler.ExceptionCallback() {

					@Override
					public void callback(int sessionId, int result,
							Exception exception) {
						if (sessionId == updateTaskId && result != 0) {
							sendMessage(STATUS_DOWNLOAD_STOP, 0);
						}
					}
				});
		this.updateHandler
				.setCallBackListener(new GrUpdateHandler.OnlyPercentCallback() {

					@Override
					public void callback(int sessionId, int percent) {
						LogUtil.d("OnlyPercentCallback: " + percent);
						if (sessionId == updateTaskId) {
							// The percent travels as arg2 and drives both the progress bar and
							// receivedLength.
							sendMessage(STATUS_DOWNLOADING, percent);
						}
					}
				});
	}

	private void stopUpdate() {
		try {
			// Any exception during the release is only printed, so it cannot escape the success
			// callback.
			GrCheckEnvironment.getInstance().clearUrlConnection(updateTaskId,
					updateHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private RemoteViews createRemoteViews(Context context) {
		// Built once and cached, so the title and time set here reflect the first call and the
		// name given to init.
		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(),
					GrR.layout.gr_version_update);
			// Title is the application name followed by the formatted loading string, with an
			// empty string when name is null.
			remoteViews.setTextViewText(
					GrR.id.gr_title,
					AppUtils.getApplicationName(context)
							+ context.getString(
									GrR.string.gr_version_update_loading,
									name == null ? "" : name));
			remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.GONE);
			remoteViews
					.setProgressBar(GrR.id.gr_version_update, 100, 0, false);
			long when = System.currentTimeMillis();
			Date time = new Date(when);
			String timeText;
			// Shows a time of day when the timestamp is today, and a date otherwise.
			if (DateUtils.isToday(when)) {
				timeText = DateFormat.getTimeFormat(context).format(time);
			} else {
				timeText = DateFormat.getDateFormat(context).format(time);
			}
			remoteViews.setTextViewText(GrR.id.gr_time, timeText);
		}
		return remoteViews;
	}

	private void sendMessage(int status, int percent) {
		Message msg = new Message();
		msg.arg1 = status;
		msg.arg2 = percent;
		// Requires createHandler to have run, since handler is set there.
		handler.sendMessage(msg);
	}

	/**
	 * 更新进度
	 */
	private void updateProgress() {
		// A null intent marks the first progress message. That first message builds the broadcast
		// intent and pending intent, and it attaches the layout, icon and auto-cancel flag. Later
		// messages only refresh the progress tip. The finished case reuses this intent, which is
		// set by then because the 0 percent message from startUpdate is handled first.
		if (intent == null) {
			intent = new Intent(applicationContext, GrUpdateReceiver.class);
			intent.setAction(GrUpdateReceiver.NOTIFY_ACTION);
			intent.putExtra("nd2snsNotifyId", notifyId);
			intent.putExtra("nd2snsSessionid", updateTaskId);
			intent.putExtra("nd2downfinishFlag", false);
			intent.putExtra("nd2startId", startId);

			// notifyId is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
			// existing pending intent with that code. The finished state therefore updates the
			// same broadcast.
			notification.contentIntent = PendingIntent.getBroadcast(
					applicationContext, notifyId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView = remoteViews;
			notification.icon = GrR.drawable.gr_bbs_logo;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			LogUtil.d("updateProgress else");
			updateProgressText(applicationContext);
		}

		LogUtil.i("updateProgress receivedLength : " + receivedLength
				);
	}

	/**
	 * size 0 means the total is unknown, so only the received amount is formatted; otherwise
	 * received and total are both formatted.
	 */
	private void updateProgressText(Context context) {
		String format;
		if (size == 0) {
			format = String.format(
					context.getString(GrR.string.gr_version_download_progress_2),
					StringUtil.getDownloadPercent(receivedLength));
		} else {
			format = String.format(
					context.getString(GrR.string.gr_version_download_progress),
					StringUtil.getDownloadPercent(receivedLength),
					StringUtil.getDownloadPercent(size));
		}
		// Makes the progress tip visible; the layout starts with it hidden.
		remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.VISIBLE);
		remoteViews.setTextViewText(GrR.id.gr_progress_tip, "正在下载");
	}
	
	
	private WeakHandler createHandler() {
		handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
				case STATUS_DOWNLOADING:
					LogUtil.i("NOTI" + size);
					// Derives bytes received from the percent, e.g. size 2,000,000 at 45 percent
					// gives 2,000,000 * 45 / 100 = 900,000. The arithmetic is long because size is
					// long.
					receivedLength = size * msg.arg2 / 100;
					createRemoteViews(applicationContext);
					remoteViews.setProgressBar(GrR.id.gr_version_update, 100,
							msg.arg2, false);
					updateProgress();
					
					// When GrCheckEnvironment no longer holds a connection for this task, the
					// notification is removed instead of posted.
					if (GrCheckEnvironment.getInstance().getURLConnection(updateTaskId)==null) {
						notifyManager.cancel(notifyId);
					}else{
						notifyManager.notify(notifyId, notification);
					}
					break;
				case STATUS_DOWNLOAD_FINISHED:
					// The progress notification is cancelled, then posted again under the same id
					// with the finished title, a full bar and the tip hidden.
					notifyManager.cancel(notifyId);
					remoteViews.setTextViewText(GrR.id.gr_title, AppUtils.getApplicationName(applicationContext)
	                        + applicationContext.getString(GrR.string.gr_version_update_loaded, name == null ? "" : name));
					remoteViews.setProgressBar(GrR.id.gr_version_update, 100, 100, false);
					remoteViews.setViewVisibility(GrR.id.gr_progress_tip, View.GONE);

					// The extras mark the download as finished and add the file path, so tapping
					// the notification broadcasts both.
					intent.putExtra("nd2snsNotifyId", notifyId);
					intent.putExtra("nd2snsSessionid", updateTaskId);
					intent.putExtra("nd2downfinishFlag", true);
					intent.putExtra("nd2startId", startId);
					intent.putExtra("nd2appFilePath", GrCheckEnvironment.getInstance().getFilePath(updateTaskId));
					notification.contentIntent = PendingIntent.getBroadcast(applicationContext, notifyId,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.icon = GrR.drawable.gr_bbs_logo;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notifyManager.notify(notifyId, notification);
					// Installation is requested right away, without waiting for the tap.
					AppUtils.install(new File(GrCheckEnvironment.getInstance().getFilePath(updateTaskId)), applicationContext);
					break;
				case STATUS_DOWNLOAD_STOP:
					// On stop or error, only the notification is removed.
					notifyManager.cancel(notifyId);
					LogUtil.i("stop service");
					break;
				}
				return false;
			}
		});
		return handler;
	}
}
