package com.welvaren.net;

/**
 * Stand-in for the sign-in service's error.
 */
public class WelvarenException extends Exception {

	public WelvarenException(String message) {
		super(message);
	}
}
