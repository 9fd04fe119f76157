/*
 * Stand-in for the cocos2d-x engine's host activity: the engine is not here, so it only keeps the
 * package name the game hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	private String packageName;

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
