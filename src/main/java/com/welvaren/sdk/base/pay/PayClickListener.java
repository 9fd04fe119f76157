package com.welvaren.sdk.base.pay;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Orders the preset amount, else the typed one, else the grid's, for the open group and the sub
 * type the pay button is tagged with.
 */
class PayClickListener implements View.OnClickListener {

	private PayDialog dialog;
	private AmountGrid grid;
	private EditText amountInput;
	private String[] amounts;

	PayClickListener(PayDialog dialog, AmountGrid grid, EditText amountInput, String[] amounts) {
		this.dialog = dialog;
		this.grid = grid;
		this.amountInput = amountInput;
		this.amounts = amounts;
	}

	public void onClick(View v) {
		String amount = amountInput.getText().toString().trim();
		if (dialog.hasPresetAmount) {
			amount = "" + dialog.presetAmount;
		}
		else if (amount.length() == 0 && grid.selected >= 0 && grid.selected < amounts.length) {
			amount = amounts[grid.selected];
		}
		if (amount.length() == 0 || Integer.parseInt(amount) == 0) {
			Toast.makeText(dialog.context, "请选择或输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog.showUrlPage(dialog.buildOrderUrl(amount, dialog.getLastGroup(), (String) v.getTag()));
	}
}
