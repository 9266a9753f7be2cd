/*
 * Background service that downloads a file named by the "url" extra into device storage. onStart
 * hands the work to a shared thread pool. The task picks a storage directory, names the file after
 * the URL's last path segment, runs download and then stops the service. download resumes an
 * existing partial file with an HTTP Range request, and it treats a file already at the reported
 * content length as complete.
 */
package com.solsavio.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.solsavio.sdk.utils.SolsaVioThreadManager;
import com.solsavio.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GrDownLoadDexService extends Service {

	public static final String ACTION = "android.intent.action.UpdateSoftService";
	public static final String KEY_URL = "url";

	private static GrDownLoadDexService downLoadService;

	/**
	 * Content length from the first connection, reused as the Range end on resume; -1 if the
	 * server sends no length.
	 */
	private int mApkLength;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static GrDownLoadDexService getInstance() {
		if (downLoadService == null) {
			downLoadService = new GrDownLoadDexService();
		}
		return downLoadService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A restarted service can deliver a null intent; there is then no URL to fetch.
		if (intent == null) {
			return;
		}
		final String url = intent.getStringExtra(KEY_URL);
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String storagePath = getStoragePath();
				if (storagePath == null) {
					// No usable storage, for example while it is shared over USB, so the service
					// ends without downloading.
					stopSelf();
					return;
				}
				String filePath = storagePath + "/" + getFileNameOfTailFromUrl(url);
				File file = new File(filePath);
				boolean res = download(url, file);
				if (res) {
					LogUtil.i("load classes file success");
				}
				stopSelf();
			}
		});
	}

	private boolean download(String url, File file) {
		boolean result = false;
		HttpURLConnection mConn = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			URL downloadUrl = new URL(url);
			mConn = (HttpURLConnection) downloadUrl.openConnection();
			mConn.setRequestMethod("GET");
			// The first connection is only used to learn the full length; on resume it is replaced
			// below.
			mApkLength = mConn.getContentLength();

			byte[] buffer = new byte[1024];
			int currPos = 0;
			int len = 0;
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// Existing bytes count as already downloaded; the new request asks from that
				// offset onward.
				currPos = (int) file.length();
				mConn.disconnect();
				downloadUrl = new URL(url);
				mConn = (HttpURLConnection) downloadUrl.openConnection();
				mConn.setRequestMethod("GET");
				mConn.setRequestProperty("Range", "bytes=" + currPos + "-" + mApkLength);
				// A file already at full length is reported as success without reading anything;
				// finally still disconnects.
				if (currPos == mApkLength) {
					// 下载文件已完成
					return true;
				}
			}

			int responseCode = mConn.getResponseCode();
			// 206 means the server honoured the Range; 200 means it sent the whole file, handled
			// by the append flag below.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				inputStream = mConn.getInputStream();
				// A 200 answer carries the whole file, so it replaces the partial data instead of following it.
				outputStream = new FileOutputStream(file, responseCode == HttpURLConnection.HTTP_PARTIAL);
				do {
					len = inputStream.read(buffer);
					if (len > 0) {
						outputStream.write(buffer, 0, len);
						currPos += len;
					}
				} while (len != -1);
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mConn != null) {
				mConn.disconnect();
			}
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String getStoragePath() {
		File file = null;
		String state = Environment.getExternalStorageState();
		// MEDIA_SHARED means external storage is exported over USB and unavailable to the app.
		if (state != null && Environment.MEDIA_SHARED.equals(state)) {
			return null;
		} else if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
			file = Environment.getExternalStorageDirectory();
		} else if (isExistInternalStorage()) {
			// Falls back to the app's private files directory when external storage is not
			// mounted.
			file = getApplication().getFilesDir();
		}

		if (file != null) {
			return file.getPath() + "/";
		}
		return null;
	}

	private boolean isExistInternalStorage() {
		File file = getApplication().getFilesDir();
		return file != null;
	}

	private String getFileNameOfTailFromUrl(String url) {
		String fileName = "";
		if (url == null || url.trim().length() <= 0) {
			return fileName;
		}
		// lastIndexOf returns -1 when there is no slash, so idx becomes 0 and the name stays
		// empty.
		int idx = url.lastIndexOf("/") + 1;
		int totalLen = url.length();
		if (idx > 0 && totalLen > 0 && totalLen > idx) {
			fileName = url.substring(idx, totalLen);
		}
		return fileName;
	}
}
