/*
 * Stand-in for the binding to the secure-pay app: it only keeps the context between init and
 * close, as no such app is here.
 */
package com.welvaren.sdk.payment;

import android.content.Context;

public class PayHelper {

	private Context context;

	public PayHelper(Context context) {
	}

	public void init(Context context) {
		this.context = context;
	}

	public void close(Context context) {
		this.context = null;
	}
}
