package com.welvaren.sdk.base.pay;

import android.content.Context;

/**
 * The quick-pay order page. When the page is left, the callback runs, once.
 */
class QuickPayView {

	private PayDialog dialog;
	private Runnable callback = null;

	QuickPayView(PayDialog dialog) {
		this.dialog = dialog;
	}

	void show(Context context, Runnable callback) {
		this.callback = callback;
		String amount = dialog.hasPresetAmount? "" + dialog.presetAmount: "";
		dialog.loadPageUrl(dialog.buildOrderUrl(amount, "96", "96"), this);
	}

	void close() {
		Runnable c = callback;
		callback = null;
		if (c != null) {
			c.run();
		}
	}
}
