/*
 * Keeps crash reports as files under the app's files folder and uploads them. The first
 * sendReports call installs a default uncaught-exception handler that writes each stack trace to a
 * new file there. Every call then posts each file as the body of its own HTTP POST and deletes
 * only those answered with 200, so reports that failed or were refused stay for the next call. A
 * static flag, read and set inside the synchronized method, keeps the handler from being installed
 * twice.
 */
package com.dalralor.utils;

import android.util.Log;

import com.dalralor.mcsd.McsdDroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Crash reports are files in the app's files folder "crash". An uncaught exception writes one;
 * sendReports posts them to the report URL (system property dalralor.report.url) and deletes
 * those the server took.
 */
public class CrashReporter {
	private static final String DEFAULT_REPORT_URL = "http://localhost:8090/crash";
	/**
	 * Set by the first sendReports call; a second install would wrap the first handler, and each
	 * crash would be written twice.
	 */
	private static boolean handlerInstalled = false;

	private static File reportDir() {
		return new File(McsdDroid.getContext().getFilesDir(), "crash");
	}

	public static synchronized void sendReports(String packageName, String versionName) {
		if (!handlerInstalled) {
			installHandler();
			handlerInstalled = true;
		}
		// listFiles gives null when the folder does not exist yet, as before the first crash, so
		// there is nothing to send.
		File[] files = reportDir().listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			try {
				if (post(files[i], packageName, versionName) == HttpURLConnection.HTTP_OK) {
					files[i].delete();
				}
			} catch (IOException e) {
				Log.w("CrashReporter", "report not sent: " + e);
			}
		}
	}

	private static int post(File file, String packageName, String versionName) throws IOException {
		// The system property overrides the default endpoint. Package and version are URL-encoded
		// into the query, so a version "1.2 beta" is sent as "1.2+beta".
		String url = System.getProperty("dalralor.report.url", DEFAULT_REPORT_URL)
				+ "?package=" + URLEncoder.encode(packageName, "UTF-8")
				+ "&version=" + URLEncoder.encode(versionName, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int n;
		// Streams the file in 4096-byte chunks; read returns -1 at end of file, which ends the
		// loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		// getResponseCode waits for the server's reply to the sent body; only 200 makes the caller
		// delete the file.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}

	/**
	 * Writes each uncaught exception's stack trace to a new report, then hands it on to the
	 * handler this one replaced.
	 */
	private static void installHandler() {
		// Captured before the replacement, so the earlier handler still runs after the report is
		// written.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					File dir = reportDir();
					dir.mkdirs();
					// createTempFile picks a new unique name with the crash- prefix for each
					// crash, so reports never overwrite each other.
					PrintWriter writer = new PrintWriter(File.createTempFile("crash-", ".txt", dir), "UTF-8");
					e.printStackTrace(writer);
					writer.close();
				} catch (IOException io) {
					Log.w("CrashReporter", "report not written: " + io);
				}
				// With no earlier handler, the exception stops here once it is written.
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
