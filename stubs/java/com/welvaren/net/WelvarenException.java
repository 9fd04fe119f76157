/*
 * Stand-in for the sign-in service's error.
 */
package com.welvaren.net;

public class WelvarenException extends Exception {

	public WelvarenException(String message) {
		super(message);
	}
}
