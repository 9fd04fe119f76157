package com.welvaren.sdk.base.pay;

import android.view.View;

/**
 * Highlights the clicked group in the left menu, then hands the click on.
 */
class ChannelClickListener implements View.OnClickListener {

	private PayDialog dialog;
	private View.OnClickListener l;

	ChannelClickListener(PayDialog dialog, View.OnClickListener l) {
		this.dialog = dialog;
		this.l = l;
	}

	public void onClick(View v) {
		dialog.highlightGroup((String) v.getTag());
		l.onClick(v);
	}
}
