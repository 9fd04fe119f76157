package com.welvaren.sdk.base.pay;

import android.view.View;

import com.welvaren.sdk.payment.PayChannel;

/**
 * Back to the main menu of channels, with no group highlighted.
 */
class BackClickListener implements View.OnClickListener {

	private PayDialog dialog;

	BackClickListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showMainMenu(PayChannel.convert(dialog.payList));
		dialog.highlightGroup("");
	}
}
