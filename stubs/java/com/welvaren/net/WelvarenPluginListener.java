package com.welvaren.net;

/**
 * Stand-in for the sign-in service's callback once a sign-in succeeded.
 */
public interface WelvarenPluginListener {

	void onSuccess();
}
