/*
 * Handles the channel tabs of a pay group's form. The tab's index tag picks the option at the same
 * index in subs. That option's code becomes the tag of the pay button and of the amount input,
 * where the pay and amount listeners read it as the sub type. The index is saved as the group's
 * last tab, and the amount layout is added below the form on the first click.
 */
package com.welvaren.sdk.base.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welvaren.sdk.payment.PayOption;

import java.util.ArrayList;

/**
 * A channel tab picks the option of its index as the sub type, and is remembered for the group.
 */
class TabListener implements View.OnClickListener {

	private PayDialog dialog;
	private String payGroup;
	private Button payButton;
	private LinearLayout layPay;
	private LinearLayout amountLayout;
	private ArrayList subs;
	private EditText amountInput;

	TabListener(PayDialog dialog, String payGroup, ArrayList items, Button payButton, LinearLayout layPay, LinearLayout amountLayout, ArrayList subs, EditText amountInput, AmountGrid grid, Context context) {
		this.dialog = dialog;
		this.payGroup = payGroup;
		this.payButton = payButton;
		this.layPay = layPay;
		this.amountLayout = amountLayout;
		this.subs = subs;
		this.amountInput = amountInput;
	}

	public void onClick(View tab) {
		int index = ((Integer) tab.getTag()).intValue();
		// subs must hold one option per tab, in tab order, because the tag is the tab's index.
		PayOption po = (PayOption) subs.get(index);
		payButton.setTag(po.code);
		amountInput.setTag(po.code);
		dialog.saveLastTab(payGroup, index);
		// indexOfChild is -1 only before the first add, so the amount layout is added once.
		if (layPay.indexOfChild(amountLayout) < 0) {
			layPay.addView(amountLayout);
		}
	}
}
