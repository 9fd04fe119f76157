/*
 * Stand-in for the sign-in service's dialog error.
 */
package com.welvaren.net;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
