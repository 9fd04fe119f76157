package com.welvaren.sdk.payment;

/**
 * One entry of the left menu and the channel grid: a group's code.
 */
public class PayListItem {

	public String code;
}
