/*
 * Logs an exception with its stack trace at error level, tag "sdk".
 */
package com.welvaren.sdk;

import android.util.Log;

public class ErrorReporter {

	public static void report(Exception e) {
		Log.e("sdk", "error: " + e, e);
	}
}
