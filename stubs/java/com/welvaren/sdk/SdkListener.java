/*
 * Stand-in for the plugin's callback to the game: it asks the game for a screenshot.
 */
package com.welvaren.sdk;

public interface SdkListener {

	boolean onScreenShot(String saveName, int startX, int startY, int width, int height);
}
