/*
 * Restricts an input field to decimal digits, so no sign, point or separator can be entered.
 */
package com.welvaren.sdk.base.pay;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Takes the digits '0' to '9' only.
 */
class DigitKeyListener extends NumberKeyListener {

	/**
	 * NumberKeyListener drops any character not in this array.
	 */
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	DigitKeyListener(PayDialog dialog) {
	}

	protected char[] getAcceptedChars() {
		return DIGITS;
	}

	/**
	 * TYPE_CLASS_NUMBER makes soft keyboards show a number pad.
	 */
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
