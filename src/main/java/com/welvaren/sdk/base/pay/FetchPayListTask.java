package com.welvaren.sdk.base.pay;

import android.content.Context;

/**
 * Fetches the pay list for an open dialog, which shows it.
 */
class FetchPayListTask extends PreloadTask {

	private PayDialog dialog;

	FetchPayListTask(PayDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}

	void handleResult(String body) {
		dialog.handlePayList(body);
	}
}
