/*
 * Builds the pay dialog's whole view tree in code and keeps its parts in public fields for the pay
 * classes to fill and wire. rootView stacks three layers in drawing order: the main column, the
 * page layer and the guide layer. The main column holds the top bar, the status line and a body
 * with the left menu beside the scrolling form, which sits above the back-to-game button. Both
 * later layers start GONE. setGuide toggles the page layer, setStatus writes the status line, and
 * getSubmitButton appends a new button to the form on each call.
 */
package com.welvaren.sdk.base.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The pay dialog's frame: a top bar, a status line, the channel menu on the left and the form on
 * the right, with the page layer and the guide layer over them.
 */
public class PayViewBase {

	/**
	 * As a frame, it draws later children over earlier ones, so a visible layer covers the main
	 * column.
	 */
	public FrameLayout rootView;
	public LinearLayout topBar;
	public Button backButton;
	public TextView titleView;
	public Button closeButton;
	public MenuView menuView;
	public LinearLayout leftMenu;
	public ScrollView scrollView;
	public LinearLayout contentLayout;
	public LinearLayout webContainer;
	public Button returnButton;
	public Button payBackButton;
	public FrameLayout guideLayer;
	private TextView statusView;

	public PayViewBase(Context context) {
		rootView = new FrameLayout(context);
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(0xffffffff);
		rootView.addView(main, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		topBar = new LinearLayout(context);
		topBar.setBackgroundColor(0xff3b4a63);
		backButton = new Button(context);
		backButton.setText("返回");
		topBar.addView(backButton);
		titleView = new TextView(context);
		titleView.setText("充值中心");
		titleView.setTextColor(0xffffffff);
		// Zero width with weight 1 lets the title take all the space between the two buttons.
		topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		closeButton = new Button(context);
		closeButton.setText("关闭");
		topBar.addView(closeButton);
		main.addView(topBar);

		statusView = new TextView(context);
		statusView.setTextColor(0xff545f71);
		main.addView(statusView);

		LinearLayout body = new LinearLayout(context);
		// Zero height with weight 1 lets the body fill whatever the top bar and status line leave.
		main.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		menuView = new MenuView(context);
		menuView.setBackgroundColor(0xff2a3446);
		leftMenu = new LinearLayout(context);
		leftMenu.setOrientation(LinearLayout.VERTICAL);
		menuView.addView(leftMenu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The menu has a fixed width of 140dp; the form column on the right takes the rest by
		// weight.
		body.addView(menuView, new LinearLayout.LayoutParams(UiUtil.dp(140), LayoutParams.MATCH_PARENT));

		LinearLayout right = new LinearLayout(context);
		right.setOrientation(LinearLayout.VERTICAL);
		body.addView(right, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		scrollView = new ScrollView(context);
		contentLayout = new LinearLayout(context);
		// The form grows with its content, and the scroll view scrolls it when it is taller than
		// the space.
		scrollView.addView(contentLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		right.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		payBackButton = new Button(context);
		payBackButton.setText("返回游戏");
		// Added after the scroll view, so it stays at the bottom below the form.
		right.addView(payBackButton);

		webContainer = new LinearLayout(context);
		webContainer.setOrientation(LinearLayout.VERTICAL);
		// Opaque white, so the form does not show through while a page is open.
		webContainer.setBackgroundColor(0xffffffff);
		returnButton = new Button(context);
		returnButton.setText("返回");
		webContainer.addView(returnButton);
		// Starts hidden; setGuide(true) shows it.
		webContainer.setVisibility(View.GONE);
		rootView.addView(webContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		guideLayer = new FrameLayout(context);
		// Starts hidden and empty; PayView checks its child count when the page layer is shown.
		guideLayer.setVisibility(View.GONE);
		rootView.addView(guideLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The status line shows a + b + c, with b highlighted.
	 */
	public void setStatus(String a, String b, String c) {
		SpannableString s = new SpannableString(a + b + c);
		// The span covers b only, half-open: with a = "ab" and b = "123", characters 2 to 5 are
		// coloured. Neither a nor b may be null.
		s.setSpan(new ForegroundColorSpan(0xffff8400), a.length(), a.length() + b.length(), 0);
		statusView.setText(s);
	}

	/**
	 * Adds a new submit button at the end of the form.
	 */
	public Button getSubmitButton() {
		// Each call adds another button, so calling twice gives two buttons; callers must keep the
		// one returned.
		Button button = new Button(contentLayout.getContext());
		button.setText("确认充值");
		contentLayout.addView(button);
		return button;
	}

	/**
	 * Shows or hides the page layer over the form.
	 */
	public void setGuide(boolean visible) {
		// Toggles webContainer, the page layer, not guideLayer.
		webContainer.setVisibility(visible? View.VISIBLE: View.GONE);
	}

	/**
	 * The left column; reset puts the channel list in it back at its top.
	 */
	public static class MenuView extends LinearLayout {

		public MenuView(Context context) {
			super(context);
		}

		public void reset() {
			// Expects the first child to be a ViewGroup, as the constructor adds leftMenu there.
			// Each item in it is scrolled back to 0, 0.
			ViewGroup menu = (ViewGroup) getChildAt(0);
			for (int i = 0; i < menu.getChildCount(); i ++) {
				menu.getChildAt(i).scrollTo(0, 0);
			}
		}
	}
}
