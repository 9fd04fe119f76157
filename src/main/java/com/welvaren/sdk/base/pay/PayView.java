package com.welvaren.sdk.base.pay;

import android.content.Context;

import com.welvaren.sdk.base.ui.PayViewBase;

/**
 * The pay frame of one PayDialog: the first page shown in it also shows the dialog's guide.
 */
class PayView extends PayViewBase {

	private PayDialog dialog;

	PayView(PayDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}

	public void setGuide(boolean visible) {
		super.setGuide(visible);
		if (visible && guideLayer.getChildCount() == 0) {
			dialog.setGuideVisible(true);
		}
	}
}
