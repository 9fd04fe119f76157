/*
 * Builds the amount picker as rows of three toggle buttons and keeps at most one of them checked,
 * recording its index in selected for the pay listeners to read. A click is handed on to the given
 * listener only when a button ends up checked. Unchecking the checked button clears selected
 * instead, unless fixedAmount is set.
 */
package com.welvaren.sdk.base.pay;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * The amount buttons, three a row. selected is the checked button's index, or -1.
 */
class AmountGrid implements View.OnClickListener {

	LinearLayout gridView;
	ToggleButton[] buttons;
	int selected = -1;
	/**
	 * When true, clicking the checked button checks it again, so the choice can't be cleared.
	 */
	boolean fixedAmount = false;
	private View.OnClickListener listener;

	AmountGrid(PayDialog dialog, String[] amounts, int selectedIndex, View.OnClickListener listener) {
		this.listener = listener;
		gridView = new LinearLayout(dialog.context);
		gridView.setOrientation(LinearLayout.VERTICAL);
		buttons = new ToggleButton[amounts.length];
		LinearLayout row = null;
		for (int i = 0; i < amounts.length; i ++) {
			// Every third button starts a new row; createRowsLayout(3) gives a row whose three
			// children each hold one button, so seven amounts make rows of 3, 3 and 1.
			if (i % 3 == 0) {
				row = dialog.createRowsLayout(3);
				gridView.addView(row);
			}
			ToggleButton button = new ToggleButton(dialog.context);
			String text = amounts[i] + "元";
			button.setText(text);
			button.setTextOn(text);
			button.setTextOff(text);
			// The tag is the amount's index, read back in onClick and by the listener the click is
			// handed to.
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(this);
			((LinearLayout) row.getChildAt(i % 3)).addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			buttons[i] = button;
		}
		// An out-of-range index, such as -1, leaves nothing checked and selected at -1.
		if (selectedIndex >= 0 && selectedIndex < amounts.length) {
			buttons[selectedIndex].setChecked(true);
			selected = selectedIndex;
		}
	}

	/**
	 * The button has already toggled itself: unchecked means it was the checked one.
	 */
	public void onClick(View v) {
		ToggleButton button = (ToggleButton) v;
		if (!button.isChecked() && !fixedAmount) {
			selected = -1;
			return;
		}
		selected = ((Integer) button.getTag()).intValue();
		// Unchecks every other button, so only the clicked one stays checked.
		for (int i = 0; i < buttons.length; i ++) {
			buttons[i].setChecked(i == selected);
		}
		listener.onClick(button);
	}
}
