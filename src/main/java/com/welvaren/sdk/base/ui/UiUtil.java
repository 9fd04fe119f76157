/*
 * Converts between dp and pixels with the display density that init records, and builds the
 * pressed-state backgrounds and aspect-preserving layout params that the pay views use. Call init
 * first: until then density stays 1, so dp returns its argument unchanged and the screen sizes
 * read 0.
 */
package com.welvaren.sdk.base.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Screen size, dp conversion and the drawables the pay views share.
 */
public class UiUtil {

	/**
	 * Filled in pixels by init; they stay 0 until init has run.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static float density = 1;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	public static int dp(int dp) {
		// Rounds to the nearest pixel, e.g. dp(3) at density 1.5 gives 4.5 + 0.5 = 5.0, which is
		// 5.
		return (int) (dp * density + 0.5f);
	}

	public static float pxToDp(int px) {
		return px / density;
	}

	/**
	 * The image of that name on the class path.
	 */
	public static Drawable loadDrawable(String name) {
		return new BitmapDrawable(null, UiUtil.class.getClassLoader().getResourceAsStream(name));
	}

	public static Drawable stateBg(Drawable normal, Drawable pressed) {
		return stateListBg(normal, pressed, android.R.attr.state_pressed);
	}

	public static Drawable stateListBg(Drawable normal, Drawable on, int stateAttr) {
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, and the empty set matches any
		// state, so the normal entry must be added last or the "on" image would never show.
		sld.addState(new int[] { stateAttr }, on);
		sld.addState(new int[] {}, normal);
		return sld;
	}

	/**
	 * dp(widthDp) wide, the height keeping the drawable's proportions.
	 */
	public static LinearLayout.LayoutParams buttonParams(Drawable d, int widthDp) {
		return new LinearLayout.LayoutParams(dp(widthDp), heightFor(d, dp(widthDp)));
	}

	public static FrameLayout.LayoutParams frameParams(Drawable d, int widthDp) {
		return new FrameLayout.LayoutParams(dp(widthDp), heightFor(d, dp(widthDp)));
	}

	private static int heightFor(Drawable d, int width) {
		// Integer math with the multiplication first keeps precision, e.g. a 300×100 image at
		// width 150 px gives 150 * 100 / 300 = 50.
		return width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
	}
}
