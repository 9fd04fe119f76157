/*
 * Handles the operator tabs of the card form. The tab's index tag picks its label from items, and
 * the label picks the card option. That option's code becomes the tag of the pay button and of the
 * card input, where the card listeners read it as the sub type, and the option itself becomes the
 * grid view's tag. The tab then shows the option's notice, saves its tab number for the group, and
 * adds the amount layout below the form on the first click.
 */
package com.welvaren.sdk.base.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.sdk.payment.PayChannel;
import com.welvaren.sdk.payment.PayOption;

import java.util.ArrayList;

/**
 * An operator tab of the card form picks its card option by the tab's label, and is remembered as
 * the tab showCardPay reads back: 0 for 移动, 1 for 联通, 2 for 电信.
 */
class MenuTabListener implements View.OnClickListener {

	private PayDialog dialog;
	private String payGroup;
	private ArrayList items;
	private LinearLayout layPay;
	private Button payButton;
	private LinearLayout amountLayout;
	private PayOption subYD;
	private PayOption subLt;
	private PayOption subDX;
	private EditText cardInput;
	private TextView hint;
	private AmountGrid grid;

	MenuTabListener(PayDialog dialog, String payGroup, ArrayList items, LinearLayout layPay, Button payButton, LinearLayout amountLayout, PayOption subYD, PayOption subLt, PayOption subDX, PayOption subYKT, EditText cardInput, TextView hint, AmountGrid grid, Context context) {
		this.dialog = dialog;
		this.payGroup = payGroup;
		this.items = items;
		this.layPay = layPay;
		this.payButton = payButton;
		this.amountLayout = amountLayout;
		this.subYD = subYD;
		this.subLt = subLt;
		this.subDX = subDX;
		this.cardInput = cardInput;
		this.hint = hint;
		this.grid = grid;
	}

	public void onClick(View tab) {
		// items must hold the tab labels in tab order, because TabBar tags each tab with its
		// index.
		String label = (String) items.get(((Integer) tab.getTag()).intValue());
		PayOption po = subYD;
		// Any label other than 联通 or 电信, not only 移动, gives subYD and tab 0.
		int savedTab = 0;
		if ("联通".equals(label)) {
			po = subLt;
			savedTab = 1;
		}
		else if ("电信".equals(label)) {
			po = subDX;
			savedTab = 2;
		}
		payButton.setTag(po.code);
		cardInput.setTag(po.code);
		// The grid view carries the whole option, while the pay button and card input carry only
		// its code.
		grid.gridView.setTag(po);
		hint.setText(PayChannel.notice(po.code));
		dialog.saveLastTab(payGroup, savedTab);
		// indexOfChild gives -1 only while the layout is absent, so it is added once; adding a
		// view that already has a parent would throw.
		if (layPay.indexOfChild(amountLayout) < 0) {
			layPay.addView(amountLayout);
		}
	}
}
