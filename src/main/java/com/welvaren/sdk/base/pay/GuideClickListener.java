/*
 * Hides the dialog's guide when the view this listener is set on is tapped.
 */
package com.welvaren.sdk.base.pay;

import android.view.View;

class GuideClickListener implements View.OnClickListener {

	private PayDialog dialog;

	GuideClickListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.setGuideVisible(false);
	}
}
