package com.welvaren.sdk.base.pay;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The page layer's web view. Pages stay in it; a welvaren://close link returns to the form.
 */
class WebHolder {

	FrameLayout root;
	WebView web;

	WebHolder(final PayDialog dialog, Context context) {
		root = new FrameLayout(context);
		web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			// Returning false lets the web view load any other URL itself instead of handing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("welvaren://close")) {
					new ReturnClickListener(dialog, WebHolder.this).onClick(view);
					return true;
				}
				return false;
			}
		});
		root.addView(web, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
