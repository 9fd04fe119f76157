package com.welvaren.net;

/**
 * Stand-in for the sign-in service's dialog error.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
