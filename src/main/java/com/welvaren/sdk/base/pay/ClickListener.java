package com.welvaren.sdk.base.pay;

import android.view.View;

/**
 * The pay back button leaves the dialog; a tap anywhere else it is set on puts the keyboard away.
 */
class ClickListener implements View.OnClickListener {

	private PayDialog dialog;

	ClickListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (v == dialog.payView.payBackButton) {
			dialog.dismiss();
		}
		else {
			dialog.toggleKeyboardFor(dialog.context, dialog.amountInput, false);
			if (dialog.amountInput != null) {
				dialog.amountInput.clearFocus();
			}
		}
	}
}
