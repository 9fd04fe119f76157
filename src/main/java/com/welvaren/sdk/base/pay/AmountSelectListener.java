package com.welvaren.sdk.base.pay;

import android.view.View;
import android.widget.EditText;

/**
 * An amount from the grid replaces a typed one, and is remembered for the input's sub type.
 */
class AmountSelectListener implements View.OnClickListener {

	private PayDialog dialog;
	private EditText amountInput;

	AmountSelectListener(PayDialog dialog, EditText amountInput) {
		this.dialog = dialog;
		this.amountInput = amountInput;
	}

	public void onClick(View v) {
		amountInput.setText("");
		amountInput.clearFocus();
		dialog.saveLastMoney((String) amountInput.getTag(), ((Integer) v.getTag()).intValue());
	}
}
