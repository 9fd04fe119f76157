/*
 * Stand-in for the service's floating assistant: a small button over the game whose tap asks the
 * game for a screenshot into the cache folder.
 */
package com.welvaren.net;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welvaren.sdk.SdkListener;

import java.io.File;

public class Plugin {

	private static Plugin instance = new Plugin();
	private SdkListener sdkListener;
	private Button button;

	public static Plugin getInstance() {
		return instance;
	}

	public void setSdkListener(SdkListener listener) {
		this.sdkListener = listener;
	}

	/**
	 * The button is added to an activity once.
	 */
	public void show(final Activity activity) {
		if (button != null && button.getContext() == activity) {
			return;
		}
		button = new Button(activity);
		button.setText("助手");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View screen = activity.getWindow().getDecorView();
				String path = new File(activity.getCacheDir(), "screenshot.ppm").getPath();
				boolean saved = sdkListener != null && sdkListener.onScreenShot(path, 0, 0, screen.getWidth(), screen.getHeight());
				Toast.makeText(activity, saved? "截图已保存": "截图失败", Toast.LENGTH_SHORT).show();
			}
		});
		activity.addContentView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
