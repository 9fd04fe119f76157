package com.welvaren.sdk.base.pay;

import android.view.View;
import android.widget.EditText;

/**
 * A card amount is remembered for the card input's sub type.
 */
class CardAmountListener implements View.OnClickListener {

	private PayDialog dialog;
	private EditText cardInput;

	CardAmountListener(PayDialog dialog, EditText cardInput) {
		this.dialog = dialog;
		this.cardInput = cardInput;
	}

	public void onClick(View v) {
		dialog.saveLastMoney((String) cardInput.getTag(), ((Integer) v.getTag()).intValue());
	}
}
