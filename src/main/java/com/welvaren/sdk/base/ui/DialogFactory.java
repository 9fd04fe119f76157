/*
 * Creates plain dialogs without a title bar.
 */
package com.welvaren.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class DialogFactory {

	/**
	 * A dialog without a title.
	 */
	public static Dialog create(Context context) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must be called before any content is set, so it runs right after
		// construction.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
}
