/*
 * Hides the keyboard when the action key of a field's keyboard is pressed, whatever that action
 * is.
 */
package com.welvaren.sdk.base.pay;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key puts the keyboard away.
 */
class EditorActionListener implements TextView.OnEditorActionListener {

	private PayDialog dialog;

	EditorActionListener(PayDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		dialog.toggleKeyboard(dialog.context, v.getWindowToken(), false);
		// Returning true marks the action as handled, so the field runs no default action as well.
		return true;
	}
}
