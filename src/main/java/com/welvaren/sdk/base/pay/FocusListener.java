package com.welvaren.sdk.base.pay;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

/**
 * A focused field becomes the dialog's amount input, and a typed amount replaces the grid's: the
 * amount buttons, when given, are unchecked. Losing focus puts the keyboard away.
 */
class FocusListener implements View.OnFocusChangeListener {

	private PayDialog dialog;
	private ToggleButton[] buttons;

	FocusListener(PayDialog dialog, ToggleButton[] buttons) {
		this.dialog = dialog;
		this.buttons = buttons;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.amountInput = (EditText) v;
			if (buttons != null) {
				for (int i = 0; i < buttons.length; i ++) {
					buttons[i].setChecked(false);
				}
			}
		}
		else {
			dialog.toggleKeyboardFor(dialog.context, (EditText) v, false);
		}
	}
}
