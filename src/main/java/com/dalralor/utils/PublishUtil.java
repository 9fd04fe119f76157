package com.dalralor.utils;

import com.dalralor.mcsd.BuildConfig;

/**
 * Publishing switches: the debug build shows the test login form.
 */
public class PublishUtil {
	public static boolean IS_DEBUG = BuildConfig.DEBUG;

	// The game's server list; only native code reads it.
	private static final String SERVER_LIST_URL = "http://localhost:8090/service/server/list";

	public static String getServerListUrl() {
		return SERVER_LIST_URL;
	}
}
