/*
 * Handles the card form's pay button. It checks the card number, then the password, against the
 * format for the sub type in the button's tag, and shows a toast and stops at the first one that
 * fails. If both pass, it opens the order page with the amount, and with card_no and card_pwd
 * encoded and appended. When no preset amount is set, grid.selected must be a valid index into
 * amounts.
 */
package com.welvaren.sdk.base.pay;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvaren.sdk.QueryEncoder;
import com.welvaren.sdk.RequestParams;

/**
 * Checks the card number and password for the sub type the pay button is tagged with, then orders
 * the preset or the grid's amount with the card.
 */
class CardPayClickListener implements View.OnClickListener {

	private PayDialog dialog;
	private EditText cardInput;
	private EditText secretInput;
	private Context context;
	private AmountGrid grid;
	private String[] amounts;

	CardPayClickListener(PayDialog dialog, EditText cardInput, EditText secretInput, Context context, AmountGrid grid, String[] amounts) {
		this.dialog = dialog;
		this.cardInput = cardInput;
		this.secretInput = secretInput;
		this.context = context;
		this.grid = grid;
		this.amounts = amounts;
	}

	public void onClick(View v) {
		String subType = (String) v.getTag();
		String card = cardInput.getText().toString().trim();
		String password = secretInput.getText().toString().trim();
		// Field 1 is the card number and field 2 the password, as passed to checkCardFormat.
		if (!dialog.checkCardFormat(subType, 1, card)) {
			Toast.makeText(context, "充值卡号格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!dialog.checkCardFormat(subType, 2, password)) {
			Toast.makeText(context, "充值卡密码格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		// A preset amount wins over the grid: presetAmount 50 gives "50" whichever button is
		// checked.
		String amount = dialog.hasPresetAmount? "" + dialog.presetAmount: amounts[grid.selected];
		RequestParams params = new RequestParams();
		params.put("card_no", card);
		params.put("card_pwd", password);
		// The encoded card pair is joined to the order URL with '&', after the group and sub type.
		dialog.showUrlPage(dialog.buildOrderUrl(amount, dialog.getLastGroup(), subType) + "&" + QueryEncoder.encode(params));
	}
}
