/*
 * Downloads a file over HTTP on a background thread per task, resuming from a partial file already
 * on disk, and reports progress and outcome as Messages posted to a GrUpdateHandler. startDownload
 * picks a task key and starts a thread that runs download. download builds the connection with
 * merged headers, works out the save path and resume offset, opens the file, connects and follows
 * one 301/302 redirect, then writeDownLoadFile streams the body into the file. All per-task state
 * sits in static synchronized maps keyed by the task key, so every instance shares it, and the
 * threadMap entry decides whether a task can be stopped and whether its exceptions are reported.
 */
package com.solsavio.sdk.update;

import android.content.Context;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;

import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.NetWorkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GrUpdateManageAllNet {

	/**
	 * Live connection per task key; download puts it here before connecting, and
	 * getRedirectConnection replaces it after a redirect so that stopURLConnection disconnects the
	 * connection currently in use.
	 */
	private static Map<Integer, HttpURLConnection> connectionMap;
	/**
	 * Save path of each task whose body was read to the end with status 200 or 206; entries are
	 * never removed here.
	 */
	private static Map<Integer, String> filePathMap;
	/**
	 * Expected final file size (resume offset plus content length) for tasks whose size is known,
	 * meaning at least 1.
	 */
	private static Map<Integer, Long> downloadFilesSizeMap;
	/**
	 * Download thread per task; removing an entry makes handleException stop reporting errors for
	 * that task.
	 */
	private static Map<Integer, Thread> threadMap;
	private static Map<Integer, Map<String, List<String>>> headerFieldsMap;
	/**
	 * Merged request headers per task, kept only so that a redirected request can be built with
	 * the same headers; cleared when the body is written.
	 */
	private static Map<Integer, HashMap<String, Object>> httpHeaderMap;

	/**
	 * A single static flag for all tasks; when true, the response headers of every download are
	 * kept in headerFieldsMap.
	 */
	private static boolean isAddHeadFieldsMap;
	/**
	 * Milliseconds to sleep before each progress step is reported, which slows the download
	 * itself; 0 means no pause.
	 */
	private static long intervalTime;
	/**
	 * Scale for progress values: 100 gives percent, and 1000 would give tenths of a percent.
	 */
	private static int PERCENT;
	private static final int TIME_OUT = 30 * 1000;

	static {
		connectionMap = Collections.synchronizedMap(new HashMap<Integer, HttpURLConnection>());
		filePathMap = Collections.synchronizedMap(new HashMap<Integer, String>());
		downloadFilesSizeMap = Collections.synchronizedMap(new HashMap<Integer, Long>());
		threadMap = Collections.synchronizedMap(new HashMap<Integer, Thread>());
		httpHeaderMap = Collections.synchronizedMap(new HashMap<Integer, HashMap<String, Object>>());
		headerFieldsMap = Collections.synchronizedMap(new HashMap<Integer, Map<String, List<String>>>());
		intervalTime = 0;
		isAddHeadFieldsMap = false;

		PERCENT = 100;
	}

	protected void setIntervalTime(long time) {
		intervalTime = time;
	}

	@SuppressWarnings("unused")
	public void setPercent(int percent) {
		PERCENT = percent;
	}

	public HttpURLConnection getConnection(int taskKey) {
		return connectionMap.get(taskKey);
	}

	public Map<String, List<String>> getHeaderFieldsMap(int taskKey) {
		return headerFieldsMap.get(taskKey);
	}

	/**
	 * 是否支持获取HeaderFiled信息
	 */
	public void setAddHeadFieldsMap(boolean bool) {
		isAddHeadFieldsMap = bool;
	}

	/**
	 * 获取下载文件的路径(响应值是200或206)
	 */
	public String getFilePath(int taskKey) {
		return filePathMap.get(taskKey);
	}

	/**
	 * Cancels a running task by interrupting its thread and disconnecting; the handler then
	 * receives CLEAR_CONNECT about 50 ms later.
	 */
	protected void stopURLConnection(int taskKey, GrUpdateHandler handler) {
		HttpURLConnection conn = connectionMap.get(taskKey);
		if (conn != null) {
			try {
				clearDownload(conn, taskKey, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleException(int taskKey, Exception e, int statusCode,
			GrUpdateHandler handler) {
		// A task stopped through clearDownload is no longer in threadMap, so the exception its
		// disconnect causes is not reported as a failure.
		if (threadMap.containsKey(taskKey)) {
			e.printStackTrace();
			sendMessage(GrUpdateHandler.EXCEPTION, taskKey, statusCode, e, 0L, handler);
		}
	}

	/**
	 * 停止请求，清空请求内存
	 */
	private void clearDownload(HttpURLConnection conn, int taskKey,
			GrUpdateHandler handler) {

		if (conn == null) {
			return;
		}
		// Locking on the connection stops the cancel path and the download thread's own cleanup
		// from running this teardown at the same moment for one task.
		synchronized (conn) {
			try {
				Thread thread = threadMap.get(taskKey);
				if (thread != null) {
					thread.interrupt();
					threadMap.remove(taskKey);
				}
				if (conn != null) {
					conn.disconnect();
				}
				connectionMap.remove(taskKey);
				if (null != handler) {
					sendMessage(GrUpdateHandler.CLEAR_CONNECT, taskKey, 0, null, 50L,
							handler);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在新线程中下载文件，返回任务标识
	 */
	protected int startDownload(final String strUrl, final String dir,
			final boolean replace, final HashMap<String, Object> httpHeadMap,
			final GrUpdateHandler handler, final Context context) {

		// The key is both the return value and the arg1 of every Message this task sends, so
		// callers match messages to downloads by it.
		final int taskKey = getRandomNumber();

		final Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				RandomAccessFile tmpAccessFile = null;
				HttpURLConnection conn = null;
				boolean closeFile = false;
				// 下载文件
				try {
					download(strUrl, dir, replace, httpHeadMap, handler,
							context, taskKey, tmpAccessFile, conn);

				} catch (ProtocolException e) {
					// Error codes sent as arg2: -2 for protocol errors, -1 for timeouts and other
					// I/O errors, -100 for any other exception.
					handleException(taskKey, e, -2, handler);
				} catch (SocketTimeoutException e) {
					handleException(taskKey, e, -1, handler);
				} catch (IOException e) {
					handleException(taskKey, e, -1, handler);
				} catch (Exception e) {
					handleException(taskKey, e, -100, handler);
				} finally {
					if (closeFile) {
						try {
							tmpAccessFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					LogUtil.i("startDownload: clearDownload");
					// Cleanup with a null handler, so a normal finish sends no CLEAR_CONNECT; the
					// result was already sent as SUCCESS or EXCEPTION.
					clearDownload(connectionMap.get(taskKey), taskKey, null);
					threadMap.remove(taskKey);
				}
			}
		});
		// The thread is registered before it starts, so from its first line stopURLConnection can
		// reach it and handleException will report.
		threadMap.put(taskKey, loadThread);
		loadThread.start();

		return taskKey;
	}

	private void download(String strUrl, String dir, boolean replace,
			HashMap<String, Object> httpHeadMap, GrUpdateHandler handler,
			Context context, int taskKey, RandomAccessFile tmpAccessFile,
			HttpURLConnection conn) throws IOException {
		conn = createHttpURLConnection(context, strUrl, httpHeadMap, taskKey,
				handler);
		if (conn == null) {
			LogUtil.e("download createHttpURLConnection fail");
			return;
		}
		// Automatic redirects are off so that 301/302 reach getRedirectConnection, which rebuilds
		// the request with the same headers and range.
		conn.setInstanceFollowRedirects(false);
		String savePath = handleUrlAndPath(strUrl, dir);
		// -1 means the file could not be prepared and an EXCEPTION with code -4 has already been
		// sent.
		long offset = getCurrentFileLength(savePath, replace, taskKey, handler);
		LogUtil.i("download getCurrentFileLength:" + offset);
		if (offset == -1) {
			LogUtil.e("download create download file fail");
			return;
		}
		tmpAccessFile = createRandomAccessFile(savePath, taskKey,
				"CNetHttpTransfer.netGetFile", handler);
		if (null == tmpAccessFile) {
			LogUtil.e("download createRandomAccessFile fail");
			return;
		}
		conn.setRequestMethod("GET");
		// Resume starts one byte before the current end. Example: a 1000-byte partial file gives
		// offset 999 and the header "bytes=999-", and writing later seeks to 999, so the last
		// stored byte is written again.
		if (offset > 0) {
			offset = offset - 1;
			conn.setRequestProperty("RANGE", "bytes=" + offset + "-");
		}

		connectionMap.put(taskKey, conn);
		// Request properties are read before connecting, because HttpURLConnection throws
		// IllegalStateException for this call once connected; the redirect path copies them onto
		// the new connection.
		Map<String, List<String>> reqMap = conn.getRequestProperties();
		int responseCode = getResponseCode(taskKey, conn,
				"CNetHttpTransfer.netGetFile", handler);
		conn = getRedirectConnection(context, strUrl, conn, responseCode,
				taskKey, handler, "GET", reqMap);
		addHeaderFields2Map(taskKey, conn.getHeaderFields());
		writeDownLoadFile(savePath, tmpAccessFile, conn, offset, taskKey,
				handler);
	}

	private void writeDownLoadFile(String savePath,
			RandomAccessFile tmpAccessFile, HttpURLConnection conn,
			long offset, int taskKey, GrUpdateHandler handler)
			throws IOException {
		httpHeaderMap.remove(taskKey);
		int statusCode = conn.getResponseCode();
		if ((statusCode == HttpURLConnection.HTTP_OK)
				|| (statusCode == HttpURLConnection.HTTP_PARTIAL)) {
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// The server ignored RANGE and sends the whole file: write it from the start.
				offset = 0;
			}
			int prePercent = 0;
			long allFileSize = 0;
			// getContentLength is -1 when the server sends no length, which makes the disk check
			// pass and, after adding the offset, can leave allFileSize below 1 when there was
			// nothing to resume.
			long size = conn.getContentLength();
			if (!isMemoryEnough(savePath, size, handler, taskKey)) {
				LogUtil.e("writeDownLoadFile disk size is not enough.");
				return;
			} else {
				// For a 206 reply the content length covers only the rest. Example: offset 999
				// plus 24001 remaining bytes gives an expected total of 25000.
				size = offset + size;
			}
			allFileSize = size;

			InputStream is = conn.getInputStream();
			boolean isGzip = false;
			if (is instanceof GZIPInputStream) {
				isGzip = true;
			}

			String contentEncoding = conn.getContentEncoding();
			boolean noSize = false;
			int length = is.available();
			// A gzip body is unpacked only if bytes are already available; the content length then
			// describes compressed bytes, so progress is turned off and isGzip later skips the
			// size check.
			if (contentEncoding != null
					&& (contentEncoding.toLowerCase().indexOf("gzip") != -1)
					&& length > 0) {
				is = new GZIPInputStream(is);
				noSize = true;
				isGzip = true;
			}

			if (allFileSize < 1) {
				noSize = true;
			} else {
				downloadFilesSizeMap.put(taskKey, allFileSize);
			}
			// When resuming, bytes past the offset are cut off; after a 200 the offset is 0, so
			// the old partial file is emptied and rewritten from the start.
			if (offset >= 0) {
				long fpLength = tmpAccessFile.length();
				if (fpLength > offset) {
					tmpAccessFile.setLength(offset);
				}
				tmpAccessFile.seek(offset);
			}
			byte[] buf = new byte[8192];
			while ((size = is.read(buf)) > 0) {
				tmpAccessFile.write(buf, 0, (int) size);
				offset = offset + size;
				if (!noSize
						&& (handler.onlyPercentCallback != null || handler.detailPercentCallback != null)) {
					// Example: with PERCENT 100, 12500 of 25000 bytes written gives 50; a message
					// is sent only when the value rises, so each step is reported once.
					int percent = (int) (PERCENT * offset / allFileSize);
					if (percent > prePercent) {
						if (intervalTime > 0) {
							SystemClock.sleep(intervalTime);
						}
						prePercent = percent;
						sendMessage(GrUpdateHandler.ONLY_PERCENT, taskKey, percent, null,
								0L, handler);
						if (null != handler.detailPercentCallback) {
							sendPercent(percent, allFileSize, taskKey, handler);
						}
					}
				}
			}
			filePathMap.put(taskKey, savePath);
			tmpAccessFile.close();
			is.close();
			// A mismatch between the bytes written and the expected total (a cut-off stream, for
			// example) is reported as EXCEPTION -4; an unknown size or a gzip body counts as
			// success.
			if ((offset != allFileSize) && (allFileSize > 0) && (!isGzip)) {
				LogUtil.w("file error!");
				sendMessage(GrUpdateHandler.EXCEPTION, taskKey, -4,
						null, 0L, handler);
			} else {
				LogUtil.d("success!");
				sendMessage(GrUpdateHandler.SUCCESS, taskKey, 0,
						null, 0L, handler);
			}
		} else {
			// Any status other than 200 or 206, including a 304 or a redirect chain longer than
			// one hop, ends as EXCEPTION -1.
			sendMessage(GrUpdateHandler.EXCEPTION, taskKey, -1,
					null, 0L, handler);
		}
	}

	private void sendPercent(long percent, long allFileSize, int taskKey,
			GrUpdateHandler handler) {
		// DOWNLOAD_PERCENT carries a two-element Long array: progress value first, expected total
		// bytes second.
		Long[] obj = new Long[] { Long.valueOf(percent),
				Long.valueOf(allFileSize) };
		sendMessage(GrUpdateHandler.DOWNLOAD_PERCENT, taskKey, 0, obj, 0L, handler);
	}

	@SuppressWarnings("deprecation")
	private boolean isMemoryEnough(String file, long size,
			GrUpdateHandler handler, int taskKey) {
		// Free space is measured on the file system of the save path. Example: 1000 free blocks of
		// 4096 bytes give 4,096,000 bytes, so a 5,000,000-byte body fails with EXCEPTION -7; a
		// reported block count of 0 skips the check.
		StatFs statf = new StatFs(file);
		long blockSize = statf.getBlockSize();
		long blocks = statf.getAvailableBlocks();
		long availableBytes = blocks * blockSize;
		LogUtil.i("isMemoryEnough Memory Available: " + availableBytes + " = " + availableBytes + "B");
		if(statf.getBlockCount() > 0 && availableBytes < size){
			sendMessage(GrUpdateHandler.EXCEPTION, taskKey, -7, null, 0L, handler);
			return false;
		}
		return true;
	}

	private void addHeaderFields2Map(int taskKey,
			Map<String, List<String>> fields) {
		if (isAddHeadFieldsMap) {
			headerFieldsMap.put(taskKey, fields);
		}
	}

	/**
	 * 获得重定向之后的连接
	 */
	private HttpURLConnection getRedirectConnection(Context context,
			String url, HttpURLConnection conn, int responseCode,
			int taskKey, GrUpdateHandler handler, String requestMethod,
			Map<String, List<String>> reqMap) throws IOException {
		// Only one redirect hop is followed; if the new connection answers 301 or 302 again,
		// writeDownLoadFile treats that code as a failure.
		if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM)
				|| (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
			conn.disconnect();
			String newURL = conn.getHeaderField("location");
			newURL = getRedirectUrl(newURL, url);
			newURL = newURL.replace(" ", "%20");
			// The new connection gets the merged headers saved for this task and then the original
			// request properties, so a RANGE header carries over to the new location.
			HashMap<String, Object> httpHeadMap = httpHeaderMap.get(taskKey);
			conn = createHttpURLConnection(context, newURL, httpHeadMap,
					taskKey, handler);

			Iterator<Map.Entry<String, List<String>>> it = reqMap.entrySet().iterator();
			Map.Entry<String, List<String>> entry;
			while (it.hasNext()) {
				entry = it.next();
				// Only the first value of each request property is copied.
				conn.setRequestProperty(entry.getKey(), entry.getValue().get(0));
			}

			sendMessage(GrUpdateHandler.HTTP_REDIRECT, taskKey, 0, conn.getURL()
					.toString(), 0L, handler);
			conn.setRequestMethod(requestMethod);
			conn.connect();
			responseCode = conn.getResponseCode();
			sendMessage(GrUpdateHandler.HTTP_RESPONSE_CODE, taskKey, 
					responseCode, null, 0L, handler);
		}

		connectionMap.put(taskKey, conn);

		return conn;
	}

	/**
	 * 获得重定向的URL
	 */
	private String getRedirectUrl(String nUrl, String oUrl) throws MalformedURLException {
		// A null Location header passes through unchanged, and the replace call that follows then
		// throws, which the download thread reports as code -100.
		if (null == nUrl) {
			return nUrl;
		}
		if (!nUrl.startsWith("http://") && !nUrl.startsWith("https://")) {
			if ((!oUrl.startsWith("http://")) && (!oUrl.startsWith("https://"))) {
				return nUrl;
			} else {
				return new URL(new URL(oUrl), nUrl).toString();
			}
		} else {
			return nUrl;
		}
	}

	/**
	 * 获得响应值
	 */
	private int getResponseCode(int taskKey, HttpURLConnection conn,
			String fromStr, GrUpdateHandler handler) throws IOException {
		// Connects and reads the status; each status other than -1 is also posted as
		// HTTP_RESPONSE_CODE.
		conn.connect();
		int code = conn.getResponseCode();
		if (code != -1) {
			sendMessage(GrUpdateHandler.HTTP_RESPONSE_CODE, taskKey,
					code, null, 0L, handler);
		}
		return code;
	}

	private HttpURLConnection createHttpURLConnection(Context context, String strUrl,
			HashMap<String, Object> httpHeadMap, int taskKey,
			GrUpdateHandler handler) {
		HttpURLConnection conn = null;
		// Spaces become %20 and non-ASCII characters are percent-encoded before the URL is parsed.
		strUrl = strUrl.replace(" ", "%20");
		strUrl = handleString(strUrl);
		try {
			URL url = new URL(strUrl);
			String oldHost = url.getHost();
			// A host string that holds a colon is split into host and port, and the URL is rebuilt
			// from those parts.
			if (null != oldHost && -1 != oldHost.indexOf(":")) {
				String[] hostStr = oldHost.split(":");
				url = new URL(url.getProtocol(), hostStr[0],
						Integer.parseInt(hostStr[1]), url.getFile());
			}
			conn = NetWorkUtil.createConnection(context, url);
			if (null == conn) {
				// HTTP_CREATE_CONNECTION carries -5 when no connection could be made and 0 on
				// success.
				sendMessage(GrUpdateHandler.HTTP_CREATE_CONNECTION, taskKey, 
						-5, null, 0L, handler);
				return null;
			}
			sendMessage(GrUpdateHandler.HTTP_CREATE_CONNECTION, taskKey, 
					0, null, 0L, handler);

			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);

			Iterator<Map.Entry<String, Object>> it;

			HashMap<String, Object> httpHeadMap2 = getHttpHeadMap(httpHeadMap);

			String headerKey;
			Object headerValue;
			Map.Entry<String, Object> entry;
			it = httpHeadMap2.entrySet().iterator();
			while (it.hasNext()) {
				entry = it.next();
				headerValue = entry.getValue();
				headerKey = entry.getKey().toUpperCase();
				// Boolean values with these four keys set connection flags rather than headers; a
				// Boolean under any other key is ignored, and every other value is cast to String
				// and sent as a header.
				if (headerValue instanceof Boolean) {
					if (headerKey.equals("DOINPUT")) {
						conn.setDoInput(Boolean.valueOf(headerValue.toString()));
					} else if (headerKey.equals("DOOUTPUT")) {
						conn.setDoOutput(Boolean.valueOf(headerValue.toString()));
					} else if (headerKey.equals("USECACHES")) {
						conn.setUseCaches(Boolean.valueOf(headerValue.toString()));
					} else if (headerKey.equals("ALLOWUSERINTERACTION")) {
						conn.setAllowUserInteraction(Boolean.valueOf(headerValue.toString()));
					}
				} else {
					conn.setRequestProperty(headerKey, (String) headerValue);
				}
			}
			httpHeaderMap.put(taskKey, httpHeadMap2);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * 获得请求头信息
	 */
	private HashMap<String, Object>getHttpHeadMap(HashMap<String, Object> httpHeaderMap){
		HashMap<String, Object> resultHeadMap = new HashMap<String, Object>();
		// Defaults sent with every request; caller keys are upper-cased first, so a caller value
		// for one of these names replaces the default.
		resultHeadMap.put("ACCEPT", "*/*");
		resultHeadMap.put("CONNECTION", "Keep-Alive");
		resultHeadMap.put("CONTENT-TYPE", "application/x-www-form-urlencoded");
		resultHeadMap.put("ACCEPT-LANGUAGE", "zh-cn");
		resultHeadMap.put("ACCEPT-CHARSET", "UTF-8");

		if (null == httpHeaderMap || httpHeaderMap.isEmpty()) {
			return resultHeadMap;
		}
		
		Iterator<Map.Entry<String, Object>> it = httpHeaderMap.entrySet().iterator();
		Map.Entry<String, Object> entry;
		while(it.hasNext()){
			entry = it.next();
			resultHeadMap.put(entry.getKey().toUpperCase(), entry.getValue());
		}

		return resultHeadMap;
	}

	private RandomAccessFile createRandomAccessFile(String savePath, int taskKey,
			String from, GrUpdateHandler handler) {
		RandomAccessFile tmpAccessFile = null;
		try {
			// Mode "rw" opens the file for reading and writing, creating it if needed; a failure
			// is reported as EXCEPTION -4.
			tmpAccessFile = new RandomAccessFile(savePath, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendMessage(GrUpdateHandler.EXCEPTION, taskKey, -4,
					e, 0L, handler);
		}
		return tmpAccessFile;
	}

	private long getCurrentFileLength(String filePath, boolean replace,
			int taskKey, GrUpdateHandler handler) {
		long offset = 0;
		File file = new File(filePath);
		if (file.exists()) {
			// With replace, an existing file is emptied so the download starts at 0; without it,
			// the current length becomes the resume point.
			if (replace) {
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					sendMessage(GrUpdateHandler.EXCEPTION, taskKey,
							-4, e, 0L, handler);
					return -1;
				}
			} else {
				offset = file.length();
				LogUtil.i("getCurrentFileLength:"+offset);
			}
		} else {
			try {
				File parentFile = new File(file.getParent());
				if (!parentFile.exists()) {
					parentFile.mkdirs();
					file.createNewFile();
				}
			} catch (IOException e) {
				sendMessage(GrUpdateHandler.EXCEPTION, taskKey,
						-4,
						e, 0L, handler);
				return -1;
			}
		}
		return offset;
	}

	private String handleUrlAndPath(String url, String savePath) {
		// If the last segment of dir contains a dot it is taken as the full file path and only its
		// parent folders are created. Example: "/sdcard/up/app.apk" is used as given.
		int lastPoint = savePath.lastIndexOf("/");
		if (lastPoint != -1) {
			String lastStr = savePath.substring(lastPoint + 1);
			if (lastStr.indexOf(".") != -1) { // 本地路径带有文件名
				String prePath = savePath.substring(0, lastPoint + 1);
				if (null != prePath && prePath.length() > 0) {
					File preFile = new File(prePath);
					if (!preFile.exists()) {
						preFile.mkdirs();
					}
				}
				return savePath;
			}
		}

		// Otherwise dir is a folder that is created if missing, and the file name comes from the
		// URL.
		if (null != savePath && savePath.length() > 0) {
			File preFile = new File(savePath);
			if (!preFile.exists()) {
				preFile.mkdirs();
			}
		}

		String filePath = "";
		lastPoint = url.lastIndexOf("?");
		if (lastPoint != -1) {
			filePath = url.substring(lastPoint + 1);
			if (filePath.indexOf(".") != -1) {
				filePath = savePath + "/" + getFileName(filePath);
				return filePath;
			}
		} else {
			lastPoint = url.lastIndexOf("/");
			if (lastPoint != -1) {
				filePath = url.substring(lastPoint + 1);
				filePath = savePath + "/" + getFileName(filePath);
				return filePath;
			}
		}

		// Fallback name when a query has no dot or the URL has no slash.
		filePath = savePath + "/untitle";
		return filePath;
	}

	/**
	 * 取出文件名，去掉其中的目录部分
	 */
	private String getFileName(String name) {
		// File.getName keeps only the text after the last separator, so directory parts in the
		// name cannot move the file out of the save folder.
		String fileName = new File(name).getName();
		if (fileName.length() == 0 || fileName.equals(".")
				|| fileName.equals("..")) {
			return "untitle";
		}
		return fileName;
	}

	/**
	 * 将非ASCII字符编码
	 */
	private String handleString(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// ASCII characters, reserved URL characters included, are copied unchanged; only
			// characters above 127 are encoded.
			if ((ch >= 0) && (ch <= 127)) {
				sb.append(ch);
				continue;
			}
			byte b[] = new byte[0];
			try {
				b = Character.toString(ch).getBytes("UTF-8");
			} catch (Exception ex) {

			}
			for (int j = 0; j < b.length; j++) {
				int k = b[j];
				if (k < 0) {
					k += 256;
				}
				b[j] = (byte) k;	
			}

			sb.append(URLEncoder.encode(new String(b)));
		}
		return sb.toString();
	}

	private int getRandomNumber() {
		int i = (int) (Math.random() * 1000);
		// Keys start at a random value from 0 to 999 and step upward past keys in connectionMap
		// or threadMap. Zero is never returned.
		while (connectionMap.containsKey(i) || threadMap.containsKey(i) || i == 0) {
			i++;
		}

		return i;
	}

	private void sendMessage(int what, int taskKey, int arg2, Object obj,
			long time, GrUpdateHandler handler) {
		if (null != handler) {
			Message msg = handler.obtainMessage(what, taskKey, arg2, obj);
			// A delay of 0 is raised to 10 ms, so every message is posted with a delay of at least
			// 10 ms.
			if (time == 0) {
				time = 10;
			}
			handler.sendMessageDelayed(msg, time);
		}
	}
}
