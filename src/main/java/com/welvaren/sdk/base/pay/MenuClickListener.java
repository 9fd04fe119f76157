package com.welvaren.sdk.base.pay;

import android.view.View;

/**
 * A left menu item's click: as a grid cell's.
 */
class MenuClickListener extends ChannelClickListener {

	MenuClickListener(PayDialog dialog, View.OnClickListener l) {
		super(dialog, l);
	}
}
