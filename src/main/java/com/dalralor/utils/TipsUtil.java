/*
 * Shows a short toast of a string resource, using the context McsdDroid.getContext returns.
 */
package com.dalralor.utils;

import android.widget.Toast;

import com.dalralor.mcsd.McsdDroid;

public class TipsUtil {

	public static void showToast(int resId) {
		Toast.makeText(McsdDroid.getContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
