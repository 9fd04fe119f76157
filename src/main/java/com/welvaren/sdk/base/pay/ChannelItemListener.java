package com.welvaren.sdk.base.pay;

/**
 * A left menu item opens its group's form, as a grid cell does.
 */
class ChannelItemListener extends ChannelGridListener {

	ChannelItemListener(PayDialog dialog) {
		super(dialog);
	}
}
