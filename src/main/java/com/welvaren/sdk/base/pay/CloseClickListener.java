/*
 * Closes the pay dialog; dismissing also fires the dialog's dismiss listener, if one is set.
 */
package com.welvaren.sdk.base.pay;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	private PayDialog dialog;

	CloseClickListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
