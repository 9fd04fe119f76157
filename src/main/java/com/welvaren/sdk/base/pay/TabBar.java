package com.welvaren.sdk.base.pay;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of tabs, one per label, tagged with their index. The selected tab is marked, and the
 * listener hears of it, the first selection included.
 */
class TabBar implements View.OnClickListener {

	LinearLayout view;
	private View.OnClickListener listener;

	TabBar(PayDialog dialog, ArrayList labels, int selected, View.OnClickListener listener) {
		this.listener = listener;
		view = new LinearLayout(dialog.context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < labels.size(); i ++) {
			Button tab = new Button(dialog.context);
			tab.setText((String) labels.get(i));
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(this);
			view.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		if (selected >= 0 && selected < labels.size()) {
			onClick(view.getChildAt(selected));
		}
	}

	public void onClick(View tab) {
		for (int i = 0; i < view.getChildCount(); i ++) {
			View v = view.getChildAt(i);
			v.setSelected(v == tab);
			v.setBackgroundColor(v == tab? 0xffffde9a: 0xffe0e2e6);
		}
		listener.onClick(tab);
	}
}
