/*
 * Hides the page layer and resets the dialog's popup, which takes the player back to the form.
 */
package com.welvaren.sdk.base.pay;

import android.view.View;

/**
 * Leaves the page layer for the form.
 */
class ReturnClickListener implements View.OnClickListener {

	private PayDialog dialog;
	private WebHolder wh;

	ReturnClickListener(PayDialog dialog, WebHolder wh) {
		this.dialog = dialog;
		this.wh = wh;
	}

	public void onClick(View v) {
		// With false, PayView.setGuide only hides webContainer, the page layer; the guide is not
		// touched.
		dialog.payView.setGuide(false);
		dialog.resetPopup();
	}
}
