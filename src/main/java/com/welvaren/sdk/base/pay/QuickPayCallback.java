package com.welvaren.sdk.base.pay;

import com.welvaren.sdk.payment.PayChannel;

/**
 * After the quick-pay page, the continue page lets the player go on.
 */
class QuickPayCallback implements Runnable {

	private PayDialog dialog;
	private QuickPayView qpv;

	QuickPayCallback(PayDialog dialog, QuickPayView qpv) {
		this.dialog = dialog;
		this.qpv = qpv;
	}

	public void run() {
		dialog.showContinuePage(PayChannel.find("96").label);
	}
}
