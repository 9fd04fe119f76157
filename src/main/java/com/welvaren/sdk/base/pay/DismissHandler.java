package com.welvaren.sdk.base.pay;

import android.content.DialogInterface;

/**
 * However the dialog goes away, the PayDialog releases what it holds.
 */
class DismissHandler implements DialogInterface.OnDismissListener {

	private PayDialog dialog;

	DismissHandler(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onDismiss(DialogInterface d) {
		dialog.release();
	}
}
