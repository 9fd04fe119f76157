/*
 * Stand-in for the sign-in service's callback once a sign-in succeeded.
 */
package com.welvaren.net;

public interface WelvarenPluginListener {

	void onSuccess();
}
