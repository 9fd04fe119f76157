package com.welvaren.sdk;

import java.util.HashMap;

/**
 * Logs how many milliseconds passed since begin(tag), with a label, for each mark of that tag.
 */
public class Timing {

	private static HashMap starts = new HashMap();

	public static void begin(String tag) {
		starts.put(tag, Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * A tag that was never begun, or already ended, logs nothing.
	 */
	public static void mark(String tag, String label) {
		Long start = (Long) starts.get(tag);
		if (start != null) {
			Logger.d(tag, label + ": " + (System.currentTimeMillis() - start.longValue()) + "ms");
		}
	}

	public static void end(String tag) {
		mark(tag, "end");
		starts.remove(tag);
	}
}
