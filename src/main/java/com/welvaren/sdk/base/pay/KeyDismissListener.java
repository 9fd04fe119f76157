package com.welvaren.sdk.base.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back while the guide shows hides the guide only; otherwise the key goes on to the dialog.
 */
class KeyDismissListener implements DialogInterface.OnKeyListener {

	private PayDialog dialog;

	KeyDismissListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isGuideVisible()) {
			dialog.setGuideVisible(false);
			return true;
		}
		return false;
	}
}
