/*
 * Stand-in for the cocos2d-x engine's GL view: a plain surface, as no renderer is here. It keeps
 * the text field the engine would type into and whether the game is paused.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

	private Cocos2dxEditText textField;
	private boolean paused = false;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}
}
