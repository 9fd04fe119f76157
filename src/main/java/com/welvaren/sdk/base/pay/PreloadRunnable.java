/*
 * Wraps PayDialog.fetchPayList with a stored context so that the fetch can run as a Runnable.
 */
package com.welvaren.sdk.base.pay;

import android.content.Context;

class PreloadRunnable implements Runnable {

	private Context context;

	PreloadRunnable(Context context) {
		this.context = context;
	}

	public void run() {
		PayDialog.fetchPayList(context);
	}
}
