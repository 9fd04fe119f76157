package com.welvaren.sdk.base.pay;

import android.view.View;

/**
 * Opens the form of the group whose code the clicked view is tagged with.
 */
class ChannelGridListener implements View.OnClickListener {

	private PayDialog dialog;

	ChannelGridListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.showPayGroup((String) v.getTag());
	}
}
