/*
 * Builds and runs an in-app recharge dialog. It loads the list of pay options from a preference
 * cache or a background task, fills a left-side menu and a main grid of channels, and swaps the
 * content area for a card-pay form, an amount-entry form or a quick-pay flow when a channel is
 * chosen. User choices are stored in preferences and restored the next time a form is built: the
 * last group, plus the tab and amount index per group or code. Forms hand submission to listener
 * objects that call back into this class for order URLs, card checks and pages in the embedded web
 * container. Background tasks are tracked in a static list shared by all instances and cancelled
 * on release.
 */
package com.welvaren.sdk.base.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvaren.sdk.ErrorReporter;
import com.welvaren.sdk.Logger;
import com.welvaren.sdk.QueryEncoder;
import com.welvaren.sdk.RequestParams;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.Timing;
import com.welvaren.sdk.base.ui.DialogFactory;
import com.welvaren.sdk.base.ui.PayViewBase;
import com.welvaren.sdk.base.ui.UiUtil;
import com.welvaren.sdk.payment.PayChannel;
import com.welvaren.sdk.payment.PayHelper;
import com.welvaren.sdk.payment.PayListItem;
import com.welvaren.sdk.payment.PayOption;

import java.util.ArrayList;

public class PayDialog {

	/**
	 * Shared by every instance and guarded by synchronizing on the list itself; addTask keeps it
	 * free of duplicates and cancelTasks empties it.
	 */
	private static ArrayList tasks = new ArrayList();
	
	Context context;
	PayViewBase payView;
	private LinearLayout menuLayout;
	Dialog dialog = null;
	ArrayList payList = null;
	/**
	 * Code of the group whose form currently fills the content area, or "" when the main menu is
	 * shown; showPayGroup compares against it to avoid rebuilding the same form.
	 */
	private String currentGroup = "";

	/**
	 * Set by the constructor when the screen is wider than it is tall; it selects the tighter
	 * margins, the 5-column grid and side-by-side card inputs.
	 */
	boolean smallScreen = false;
	boolean hasPresetAmount = false;
	/**
	 * Set only by show with a positive argument and clamped to 9999; while hasPresetAmount is true
	 * the forms show this fixed amount instead of the amount grid and free input.
	 */
	int presetAmount = 0;

	PayHelper payHelper = null;
	
	private final String logTag = "pay_dialog";
	private final String showTag = "pay_show";

	private Drawable menuBg = null;
	private Drawable menuBgPressed = null;
	/**
	 * Page object passed to loadPageUrl; resetPopup closes it when it is a QuickPayView and then
	 * clears it.
	 */
	private Object currentPage = null;

	EditText amountInput = null;
	View.OnClickListener clickListener = new ClickListener(this);
	private Drawable editBg = null;
	private Drawable editBgSelected = null;

	Drawable dialogBg = null;
	Drawable dialogBgPressed = null;
	Drawable rowBg = null;
	Drawable rowBgPressed = null;

	TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);

	/**
	 * Sent unchanged as callback_info in every order URL; it stays "" unless setCallbackInfo is
	 * called before an order is built.
	 */
	String callbackInfo = "";
	
	private DialogInterface.OnDismissListener dismissListener = null;
	
	/**
	 * Construction order matters. The helper is initialised first, and initDialog must create
	 * dialog before initViews calls setContentView on it. The timing span begun here is ended in
	 * showPayList once a list is shown.
	 */
	public PayDialog(Context context) {
		Timing.begin(logTag);
		this.context = context;
		UiUtil.init(context);
		// Example: a 1280x720 screen sets smallScreen and a 720x1280 screen clears it.
		if (UiUtil.screenWidth > UiUtil.screenHeight) {
			smallScreen = true;
		}
		else {
			smallScreen = false;
		}

		payHelper = new PayHelper(context);
		payHelper.init(context);
		Timing.mark(logTag, "init alix");
		
		initDialog(context);
		Timing.mark(logTag, "init dlg");
		
		initViews(context);
		Timing.mark(logTag, "init frame");
	}

	/**
	 * Dresses an existing grid cell as a clickable channel tile, with an icon above a label, and
	 * returns that same cell. When the code has no channel it returns null and leaves the cell
	 * untouched as an empty slot.
	 */
	private View fillChannelCell(LinearLayout group, String groupCode, View.OnClickListener l) {
		PayChannel pc = PayChannel.find(groupCode);
		if (pc != null) {
			final int paddingX = UiUtil.dp(0);
			final int paddingY = UiUtil.dp(smallScreen? 8: 15);
			group.setPadding(paddingX, paddingY, paddingX, paddingY);
			group.setOrientation(LinearLayout.VERTICAL);
			group.setGravity(Gravity.CENTER);
			group.setClickable(true);
			group.setTag(groupCode);
			group.setOnClickListener(new ChannelClickListener(this, l));
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xfff4f5f7);
			gd.setCornerRadius(UiUtil.dp(5));
			GradientDrawable gd2 = new GradientDrawable();
			gd2.setColor(0xffffde9a);
			gd2.setCornerRadius(UiUtil.dp(5));
			group.setBackgroundDrawable(UiUtil.stateBg(gd, gd2));

			final Drawable iconDrawable = UiUtil.loadDrawable(pc.iconName);
			final LinearLayout.LayoutParams lpIcon = UiUtil.buttonParams(iconDrawable, 60);
			final Button icon = new Button(this.context);
			icon.setLayoutParams(lpIcon);
			icon.setBackgroundDrawable(iconDrawable);
			icon.setEnabled(false);
			icon.setClickable(false);
			group.addView(icon);

			LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			lpText.topMargin = UiUtil.dp(smallScreen? 4: 6);
			tv.setLayoutParams(lpText);
			tv.setText(pc.label);
			group.addView(tv);
			tv.setTextColor(0xff545f71);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(16));
		}
		else {
			group = null;
		}
		return group;
	}

	/**
	 * Creates one left-menu row for a channel code, or returns null for an unknown code. The first
	 * child must stay the narrow indicator View, because highlightGroup colours child 0 of every
	 * row; the row tag holds the code it matches against.
	 */
	private View createChannelMenuItem(String groupCode, View.OnClickListener l) {
		LinearLayout group = null;
		PayChannel pc = PayChannel.find(groupCode);
		if (pc != null) {
			group = new LinearLayout(context);
			LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpGroup.weight = 1;
			lpGroup.height = UiUtil.dp(60);
			final int groupHeight = lpGroup.height;
			group.setLayoutParams(lpGroup);
			final int paddingX = UiUtil.dp(0);
			final int paddingY = UiUtil.dp(0);
			group.setPadding(paddingX, paddingY, paddingX, paddingY);
			group.setOrientation(LinearLayout.HORIZONTAL);
			group.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			group.setClickable(true);
			group.setTag(groupCode);
			group.setOnClickListener(new MenuClickListener(this, l));
			// Both menu drawables are loaded once, on the first row, and then shared by every
			// later row.
			if (menuBg == null) {
				menuBg = UiUtil.loadDrawable("pay_left_menu_bg.png");
				menuBgPressed = UiUtil.loadDrawable("pay_left_menu_bg_pressed.png");
			}
			group.setBackgroundDrawable(UiUtil.stateBg(menuBg, menuBgPressed));

			View selectedItemIndicator = new View(this.context);
			// The indicator is 4 dp wide and 8 dp shorter than the 60 dp row, so at density 1 it
			// is 4 x 52 px.
			selectedItemIndicator.setLayoutParams(new LinearLayout.LayoutParams(UiUtil.dp(4), groupHeight - UiUtil.dp(8)));
			group.addView(selectedItemIndicator);
			
			final Drawable iconDrawable = UiUtil.loadDrawable(pc.iconName);
			LinearLayout.LayoutParams lpIcon = UiUtil.buttonParams(iconDrawable, 30);
			lpIcon.leftMargin = UiUtil.dp(8);
			final View icon = new View(this.context);
			icon.setLayoutParams(lpIcon);
			icon.setBackgroundDrawable(iconDrawable);
			icon.setEnabled(false);
			icon.setClickable(false);
			group.addView(icon);

			LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			lpText.leftMargin = UiUtil.dp(6);
			tv.setLayoutParams(lpText);
			tv.setText(pc.label);
			group.addView(tv);
			tv.setTextColor(0xfff0f0f0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(18));
		}
		return group;
	}

	/**
	 * Grid row whose cells all keep their 4 dp side margins.
	 */
	LinearLayout createRowsLayout(int columns) {
		return createGrid(columns, true);
	}

	/**
	 * Builds one horizontal row of empty, equally weighted cells that callers fill by index. When
	 * scaleEqually is false, the first cell drops its left margin and the last drops its right, so
	 * the outer cells line up with the container edges. With a single column only the left margin
	 * is removed.
	 */
	private LinearLayout createGrid(int columns, boolean scaleEqually) {
		final LinearLayout row = new LinearLayout(this.context);
		LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpRow.weight = 1;
		row.setLayoutParams(lpRow);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columns; i++) {
			final LinearLayout cell = new LinearLayout(this.context);
			LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpCell.weight = 1;
			lpCell.topMargin = UiUtil.dp(smallScreen? 3: 4);
			lpCell.bottomMargin = UiUtil.dp(smallScreen? 3: 4);
			lpCell.leftMargin = UiUtil.dp(4);
			lpCell.rightMargin = UiUtil.dp(4);
			if (!scaleEqually) {
				if (i == 0) {
					lpCell.leftMargin = 0;
				}
				else if (i == columns - 1) {
					lpCell.rightMargin = 0;
				}
			}
			cell.setLayoutParams(lpCell);
			row.addView(cell);
		}
		return row;
	}

	/**
	 * Amount header with no extra padding around the amount line.
	 */
	private LinearLayout createAmountView(Context context, String amount) {
		return createAmountHeader(context, amount, 0, 0);
	}

	/**
	 * Builds a caption line with a centred amount-plus-unit line below it. paddingTop and
	 * paddingBottom are in dp and apply around the amount line only. The forms use this header in
	 * place of the grid when a preset amount is fixed.
	 */
	final LinearLayout createAmountHeader(Context context, String amount, int paddingTop, int paddingBottom) {
		LinearLayout base = new LinearLayout(context);
		base.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpGroup.weight = 1;
		base.setLayoutParams(lpGroup);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpText.topMargin = UiUtil.dp(smallScreen? 5: 15);
		lpText.leftMargin = UiUtil.dp(10);
		tv.setLayoutParams(lpText);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(18));
		tv.setTextColor(0xff7a7879);
		tv.setText("本次充值金额：");
		base.addView(tv);

		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpGroupAmount = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpGroupAmount.weight = 1;
		view.setLayoutParams(lpGroupAmount);
		view.setPadding(0, UiUtil.dp(paddingTop), 0, UiUtil.dp(paddingBottom));
		base.addView(view);

		TextView tvAmount = new TextView(context);
		LinearLayout.LayoutParams lpTextAmount = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvAmount.setLayoutParams(lpTextAmount);
		tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(30));
		tvAmount.getPaint().setFakeBoldText(true);
		tvAmount.setTextColor(0xffff8400);
		tvAmount.setText(amount);
		view.addView(tvAmount);

		TextView tvUnit = new TextView(context);
		LinearLayout.LayoutParams lpTextUnit = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvUnit.setLayoutParams(lpTextUnit);
		tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(20));
		tvUnit.setTextColor(0xff7a7879);
		tvUnit.setText("元");
		view.addView(tvUnit);
		
		return base;
	}

	/**
	 * Lays out an optional label, the given EditText and an optional unit in one row; a null or
	 * empty label or unit is simply not added. The EditText is configured here with the digit key
	 * listener, a 4-character limit and a focus listener that receives tbs, which may be null.
	 */
	final LinearLayout createInputRow(Context context, String label, EditText et, String unit, ToggleButton[] tbs) {
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.HORIZONTAL);
		group.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(lpGroup);
		group.setPadding(UiUtil.dp(10), 0, UiUtil.dp(10), 0);

		// The row itself can take focus in touch mode, so focus has somewhere to go when it leaves
		// the EditText.
		group.setFocusable(true);
		group.setFocusableInTouchMode(true);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpText.gravity = Gravity.CENTER;
		tv.setLayoutParams(lpText);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(20));
		tv.setTextColor(0xff7a7879);
		tv.setText(label);
		if (label != null && label.length() != 0) {
			group.addView(tv);
		}
		
		LinearLayout.LayoutParams lpET = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpET.weight = 1;
		lpET.height = UiUtil.dp(40);
		et.setLayoutParams(lpET);
		et.setHintTextColor(0xffcccccc);
		et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et.setMaxLines(1);
		et.setLines(1);
		if (editBg == null) {
			editBg = UiUtil.loadDrawable("edit_bg.9.png");
			editBgSelected = UiUtil.loadDrawable("edit_bg_selected.9.png");
		}
		et.setBackgroundDrawable(UiUtil.stateListBg(editBg, editBgSelected, android.R.attr.state_focused));
		et.setPadding(UiUtil.dp(8), 0, UiUtil.dp(8), 0);
		et.setOnEditorActionListener(editorActionListener);
		et.setKeyListener(new DigitKeyListener(this));
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Four characters cap typed amounts at 9999, matching the clamp in show. Callers that need
		// longer input, such as the card fields, replace this filter after the row is built.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) }); 
		
		et.setOnFocusChangeListener(new FocusListener(this, tbs));
 		
		// Removes focus so the keyboard does not open when the form appears.
		et.clearFocus();
		group.addView(et);

		TextView tvUnit = new TextView(context);
		LinearLayout.LayoutParams lpTextUnit = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTextUnit.gravity = Gravity.CENTER;
		tvUnit.setLayoutParams(lpTextUnit);
		tvUnit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvUnit.setPadding(UiUtil.dp(3), 0, 0, 0);
		tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(20));
		tvUnit.setTextColor(0xff7a7879);
		tvUnit.setText(unit);
		if (unit != null && unit.length() != 0) {
			group.addView(tvUnit);
		}
		
		return group;
	}

	/**
	 * Replaces the content area with the channel grid and hides the top bar and back button, which
	 * is the state with no group open. currentGroup is cleared, so opening any group afterwards
	 * rebuilds its form.
	 */
	void showMainMenu(ArrayList groups) {
		payView.contentLayout.removeAllViews();
		currentGroup = "";
		payView.topBar.setVisibility(View.GONE);
		payView.backButton.setVisibility(View.GONE);
		payView.setStatus("欢迎您，", WelvarenSDK.getInstance().getUserName(), "");

		TextView tvTip = new TextView(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpText.gravity = Gravity.CENTER;
		tvTip.setLayoutParams(lpText);
		tvTip.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(19));
		tvTip.getPaint().setFakeBoldText(true);
		tvTip.setTextColor(0xff6f6f6f);
		tvTip.setText("请选择充值方式：");
		payView.contentLayout.addView(tvTip);
		
		LinearLayout group = new LinearLayout(context);
		LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(lpGroup);
		group.setOrientation(LinearLayout.VERTICAL);

		final int groupCount = groups.size();
		// With smallScreen set, 7 groups give rows of 5 and 2; otherwise they give rows of 3, 3
		// and 1.
		final int columnCount = smallScreen? 5 : 3;

		LinearLayout row = createGrid(columnCount, false);
		group.addView(row);
		
		// A new row starts each time i reaches a multiple of columnCount, and i % columnCount
		// picks the cell inside the current row; cells past the last group stay empty.
		for (int i = 0; i < groupCount; i ++) {
			if (i > 0 && (i % columnCount) == 0) {
				row = createGrid(columnCount, false);
				group.addView(row);
			}

			// An unknown code makes fillChannelCell return null, which is ignored here, so that
			// cell stays blank.
			fillChannelCell((LinearLayout) row.getChildAt(i % columnCount), ((PayListItem) groups.get(i)).code, new ChannelGridListener(this));
		}
		
		payView.contentLayout.addView(group);
	}

	/**
	 * A missing key yields "", which callers treat as no cache.
	 */
	private static String readCachedPayList(Context context) {
		// This is a different preference file from the one readPref uses for the per-group
		// choices.
		final String pref = "ssjj_info_pay";
		SharedPreferences settings = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		return settings.getString("key_pay_list", "");
	}

	/**
	 * Stores the raw JSON of the pay list; commit writes synchronously on the calling thread.
	 */
	static void cachePayList(Context context, String payList) {
		final String pref = "ssjj_info_pay";
		SharedPreferences settings = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("key_pay_list", payList);
		editor.commit();
	}
	
	/**
	 * Converts the parsed options into channel groups, builds the left menu, then opens either the
	 * remembered group or the main menu.
	 */
	private void showPayList(ArrayList items) {
		final ArrayList pays = PayChannel.convert(items);

		fillLeftMenu(pays);
		
		Timing.mark(logTag, "init left");

		// The last group saved by showPayGroup is reopened directly while the list still holds it.
		// Otherwise the main menu is shown, and highlightGroup clears every highlight.
		String lastGroup = getLastGroup();
		if (lastGroup != null && lastGroup.trim().length() != 0 && PayChannel.filterOptions(items, lastGroup).size() != 0) {
			showPayGroup(lastGroup);
			Timing.mark(logTag, "show "+ lastGroup);
		}
		else {
			showMainMenu(pays);
			Timing.mark(logTag, "show main");
		}
		highlightGroup(lastGroup);

		Timing.end(logTag);
	}

	String getLastGroup() {
		return readPref("last_group");
	}
	
	private void saveLastGroup(String group) {
		putPref("last_group", group);
	}

	/**
	 * Requires fillLeftMenu to have run first so that menuLayout exists. Row tags are compared
	 * ignoring case; a null group matches no row, so every indicator is cleared.
	 */
	final void highlightGroup(String group) {
		for (int i = 0; i < menuLayout.getChildCount(); i ++) {
			LinearLayout obj = (LinearLayout) menuLayout.getChildAt(i);
			if (((String) obj.getTag()).equalsIgnoreCase(group)) {
				obj.getChildAt(0).setBackgroundColor(0xfffcbf4a);
			}
			else {
				obj.getChildAt(0).setBackgroundColor(0x00000000);
			}
		}
	}
	
	/**
	 * Only a non-blank string that parses to at least one option is cached and shown, and the raw
	 * string goes into the cache. Blank input leaves payList as it was, while unparsable input
	 * sets payList to whatever parse returned. Both cases show the retry message.
	 */
	final void handlePayList(String jsonString) {
		Timing.mark(logTag, "got list");
		if (jsonString != null && jsonString.trim().length() != 0) {
			payList = PayOption.parse(jsonString);
			if (payList != null && payList.size() != 0) {
				payView.topBar.setVisibility(View.VISIBLE);
				cachePayList(this.context, jsonString);
				showPayList(payList);
			}
			else {
				payView.setStatus("获取充值列表失败，请重试！", "", "");
			}
		}
		else {
			payView.setStatus("获取充值列表失败，请重试！", "", "");
			Logger.d("sdk", "获取充值列表失败，请重试！");
		}
	}

	/**
	 * Schedules a background refresh on the activity's decor view 120 s (1000 * 120 ms) later, but
	 * only when forced or when no non-blank list is cached; otherwise it does nothing. The context
	 * must be an Activity because of the cast.
	 */
	public static void preload(Context context, boolean forceRefresh) {
		boolean needLoad = true;
		Logger.d("sdk", "preload");
		if (!forceRefresh) {
			String str = readCachedPayList(context);
			if (str != null && str.trim().length() != 0) {
				needLoad = false;
			}
		}
		if (needLoad) {
			((Activity) context).getWindow().getDecorView().postDelayed(new PreloadRunnable(context), 1000 * 120);
		}
	}

	/**
	 * The dismiss and key listeners both receive this instance, and the dialog is cancelable.
	 */
	private void initDialog(Context context) {
		dialog = DialogFactory.create(context);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DismissHandler(this));
		dialog.setOnKeyListener(new KeyDismissListener(this));
	}

	/**
	 * Keeps the WebHolder as the tag of webContainer. loadPageUrl, loadHtml and resetPopup fetch
	 * it back from that tag, so this must run before any of them.
	 */
	private void initWebView() {
		WebHolder wh = new WebHolder(this, this.context);
		payView.webContainer.addView(wh.root);
		payView.webContainer.setTag(wh);
	}
	
	/**
	 * Builds the PayView, wires its buttons and starts in the loading state, with the back button
	 * and top bar hidden. The shared clickListener goes on the title, the content area, the scroll
	 * view and both return buttons.
	 */
	private void initViews(Context context) {
		UiUtil.init(context);
		payView = new PayView(this, context);

		payView.setStatus("正在获取充值列表，请稍后...", "", "");
		
		payView.backButton.setOnClickListener(new BackClickListener(this));
		payView.closeButton.setOnClickListener(new CloseClickListener(this));

		final int paddingX = UiUtil.dp(0);
		final int paddingY = UiUtil.dp(0);
		payView.contentLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
		payView.contentLayout.setOrientation(LinearLayout.VERTICAL);
		// dialog must already exist here, which is why the constructor calls initDialog first.
		dialog.setContentView(payView.rootView);
		
		initWebView();

		payView.backButton.setVisibility(View.GONE);
		payView.topBar.setVisibility(View.GONE);
		payView.titleView.setOnClickListener(clickListener);
		payView.returnButton.setOnClickListener(clickListener);
		payView.contentLayout.setOnClickListener(clickListener);
		payView.payBackButton.setOnClickListener(clickListener);
		payView.scrollView.setClickable(true);
		payView.scrollView.setOnClickListener(clickListener);
	}

	/**
	 * Combines the SDK's common pay parameters with the money, type, sub type and callbackInfo. It
	 * encodes them as a query string and appends that to the order path on the SDK server.
	 */
	String buildOrderUrl(String money, String payType, String paySubType) {
        RequestParams params = new RequestParams();
        WelvarenSDK.getInstance().addParamsPay(params);
        params.put("pay_money", money);
        params.put("pay_type", payType);
        params.put("sub_type", paySubType);
        params.put("callback_info", callbackInfo);
        
        String url = WelvarenSDK.SERVER + "/service/pay/order" + "?" + QueryEncoder.encode(params);
        Logger.d("sdk", "order: \n" + url);
        return url;
	}

	/**
	 * Does nothing for a null EditText; otherwise it uses that field's window token.
	 */
	void toggleKeyboardFor(Context context, EditText editText, boolean visible) {
		if (editText != null) {
			toggleKeyboard(context, editText.getWindowToken(), visible);
		}
	}
	
	void toggleKeyboard(Context context, IBinder windowToken, boolean visible) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			imm.showSoftInputFromInputMethod(windowToken, InputMethodManager.SHOW_IMPLICIT);
		}
		else {
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	final boolean isGuideVisible() {
		return payView.guideLayer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Showing dims the guide layer, adds the guide image and routes taps on the layer to
	 * GuideClickListener. Hiding changes visibility only when the layer is not already GONE.
	 */
	void setGuideVisible(boolean visible) {
		if (visible) {
			payView.guideLayer.setBackgroundColor(0xb2000000);
			View v = new View(this.context);
			Drawable d = UiUtil.loadDrawable("guide_1.png");
			int dpScreenWidth = (int) UiUtil.pxToDp(UiUtil.screenWidth);
			// The image width is capped at 320 dp: a 360 dp screen gets 320 and a 300 dp screen
			// gets 300.
			FrameLayout.LayoutParams lpImg = UiUtil.frameParams(d, dpScreenWidth >= 320? 320: dpScreenWidth);
			if (!smallScreen) {
				lpImg.topMargin = UiUtil.dp(7);
			}
			
			v.setLayoutParams(lpImg);
			v.setBackgroundDrawable(d);
			payView.guideLayer.addView(v);
			payView.guideLayer.setOnClickListener(new GuideClickListener(this));
			payView.guideLayer.setVisibility(View.VISIBLE);
		}
		else {
			if (payView.guideLayer.getVisibility() != View.GONE) {
				payView.guideLayer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a scroll view holding a fresh menuLayout to leftMenu, with one row per known channel
	 * code. Codes without a channel produce no row, so row positions need not match list indices.
	 */
	private void fillLeftMenu(ArrayList groups) {
		ScrollView sv = new ScrollView(context);
		LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpScroll.weight = 1;
		sv.setLayoutParams(lpScroll);
		sv.setFadingEdgeLength(0);
		sv.setVerticalScrollBarEnabled(false);
		payView.leftMenu.addView(sv);

		menuLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lpGroup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menuLayout.setLayoutParams(lpGroup);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		sv.addView(menuLayout);

		for (int i = 0; i < groups.size(); i ++) {
			View view = createChannelMenuItem(((PayListItem) groups.get(i)).code, new ChannelItemListener(this));
			if (view != null) {
				view.setTag(((PayListItem) groups.get(i)).code);
				menuLayout.addView(view);
			}
		}

	}

	/**
	 * Loads a URL into the shared web view and remembers page for resetPopup. The return button is
	 * rebound to this WebHolder, and payBackButton stays hidden until resetPopup shows it again.
	 */
	void loadPageUrl(String url, Object page) {
		currentPage  = page;
		WebHolder wh = (WebHolder) payView.webContainer.getTag();
		wh.web.clearView();
		wh.web.loadUrl(url);
		payView.setGuide(true);
		payView.returnButton.setOnClickListener(new ReturnClickListener(this, wh));
		payView.payBackButton.setVisibility(View.GONE);
	}

	final void showUrlPage(String url) {
		loadPageUrl(url, null);
	}

	/**
	 * Shows a local page with subType as its heading and a button that navigates to a
	 * custom-scheme close URL.
	 */
	final void showContinuePage(String subType) {
		loadHtml("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" +
				"<meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
				"<meta name=\"MobileOptimized\" content=\"320\"/>" +
				"<meta name=\"format-detection\" content=\"telephone=no\">" +
				"<style type=\"text/css\">.v1_btn{border:0; cursor:pointer; font-size:14px;font-weight:bold; color:#FFFFFF; height:34px;width:97px;border-radius:5px;line-height:34px;" +
				"background:-webkit-gradient(linear,0 0, 0 100%,from(#FB7619),to(#EA4905));background:-moz-linear-gradient(top, #FB7619, #EA4905);" +
				"background: -ms-linear-gradient(top, #FB7619, #EA4905);background: -o-linear-gradient(top, #FB7619, #EA4905);" +
				"background: linear-gradient(top, #FB7619, #EA4905);}.v1_middle h3{text-align:center}</style></head><body>" +
				"<div style=\"text-align:center;width:100%;\">" +
				"<h4>" + subType + "</h4>" +
				"</div>" +
				"<div style=\"text-align:center;width:100%;\">" +
				"<input type=\"button\" id=\"order_pay_btn\" value=\"继续充值\" onclick=\"javascript:window.location.href='welvaren://close';\" class=\"v1_btn\" />" +
				"</div></body></html>");
	}

	/**
	 * Undoes loadPageUrl: it stops and clears the web view, unbinds the return button, closes a
	 * pending QuickPayView, forgets the page and shows payBackButton again.
	 */
	final void resetPopup() {
		Logger.d("sdk", "close pop");
		WebHolder wh = (WebHolder) payView.webContainer.getTag();
		wh.web.stopLoading();
		wh.web.clearView();
		payView.returnButton.setOnClickListener(null);
		if (currentPage != null && currentPage instanceof QuickPayView) {
			((QuickPayView) currentPage).close();
		}
		currentPage = null;
		payView.payBackButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Renders an HTML string as UTF-8 with no base URL and switches the view to guide mode. It
	 * works like loadPageUrl but stores no page and rebinds no buttons.
	 */
	private void loadHtml(String html) {
		WebHolder wh = (WebHolder) payView.webContainer.getTag();
		wh.web.clearView();
		wh.web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		payView.setGuide(true);
	}
	
	/**
	 * Accepts only ASCII '0' to '9'; null or empty input gives false, so "12a4" and "" both fail.
	 */
	private boolean isDigits(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		final int length = str.length();
		for (int i = 0; i < length; i ++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	// Checks the length of a card number (type 1) or card password (type 2) for the given sub type.
	boolean checkCardFormat(String subType, int type, String str) {
		// Examples: for sub type "41" with type 1, a 19-digit string is valid and an 18-digit one
		// is not, while type 2 needs exactly 18 digits. "28" accepts cards of 10 to 17 digits and
		// passwords of 8 to 18. Any other sub type accepts any non-empty digit string. For the
		// listed codes, a type other than 1 or 2 also passes, since both clauses are then true.
		boolean valid = false;
		if (isDigits(str)) {
			final int length = str.length();
			if (!"28".equalsIgnoreCase(subType)) {
				if (!"30".equalsIgnoreCase(subType)) {
					if ("41".equalsIgnoreCase(subType)) {
						valid = (type != 1 || length == 19) && (type != 2 || length == 18);
					}
					else if ("20".equalsIgnoreCase(subType)) {
						valid = (type != 1 || length == 16) && (type != 2 || length == 16);
					}
					else {
						valid = true;
					}
				}
				else {
					valid = (type != 1 || length == 15) && (type != 2 || length == 19);
				}
			}
			else {
				valid = (type != 1 || (length >= 10 && length <= 17)) && (type != 2 || (length >= 8 && length <= 18));
			}
		}
		else {
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Saved tab index for the group, defaulting to 0. A missing key reads as "", which
	 * Integer.valueOf rejects, so the default stands.
	 */
	private int getLastTab(String groupCode) {
		int index = 0;
		String s = readPref("last_tab" + groupCode);
		try {
			index = Integer.valueOf(s);
		}
		catch (NumberFormatException e) {
		}
		return index;
	}
	
	/**
	 * Saved amount index, keyed by option code at its callers; it defaults to 1 when the value is
	 * missing or not a number.
	 */
	private int getLastMoneyIdx(String groupCode) {
		int index = 1;
		String s = readPref("last_money_idx" + groupCode);
		try {
			index = Integer.valueOf(s);
		}
		catch (NumberFormatException e) {
		}
		return index;
	}
	
	/**
	 * Keys are the prefix joined to the code, so tab 2 for group "283041" is stored as
	 * "last_tab283041" = "2".
	 */
	void saveLastTab(String groupCode, int tab) {
		putPref("last_tab" + groupCode, "" + tab);
	}
	
	void saveLastMoney(String groupCode, int index) {
		putPref("last_money_idx" + groupCode, "" + index);
	}
	
	/**
	 * Hides the keyboard of the field amountInput and shows the back button. It builds the form
	 * for the group unless that form is already shown, then resets the menu view and remembers the
	 * group.
	 */
	final void showPayGroup(String payGroup) {
		toggleKeyboardFor(this.context, amountInput, false);

		if (payView.backButton.getVisibility() != View.VISIBLE) {
			payView.backButton.setVisibility(View.VISIBLE);
		}
		// The form is rebuilt only when the group differs from currentGroup, the group whose form
		// is shown, compared case-insensitively. The menu reset and saving the last group happen
		// either way.
		if (!currentGroup.equalsIgnoreCase(payGroup)) {
			// "283041" and "20" get the card form, "96" gets the quick-pay flow, and every other
			// code, "2952" included, gets the amount form.
			if ("2952".equalsIgnoreCase(payGroup)) {
				showChannelPay(payGroup);
			}
			else if ("283041".equalsIgnoreCase(payGroup)) {
				showCardPay(payGroup);
			}
			else if ("20".equalsIgnoreCase(payGroup)) {
				showCardPay(payGroup);
			}
			else if ("96".equalsIgnoreCase(payGroup)) {
				showQuickPay();
			}
			else {
				showChannelPay(payGroup);
			}
		}
		payView.menuView.reset();
		saveLastGroup(payGroup);
	}

	/**
	 * currentGroup is not changed here, so choosing "96" again starts a new quick-pay view each
	 * time. QuickPayCallback receives the view it belongs to.
	 */
	private void showQuickPay() {
		QuickPayView qpv = new QuickPayView(this);
		qpv.show(this.context, new QuickPayCallback(this, qpv));
	}
	
	/**
	 * Builds the card-pay form: an optional tab bar, the amount grid or preset header, card and
	 * password inputs, and a notice. The pay button is bound to CardPayClickListener, which
	 * receives both inputs, the grid and its amounts.
	 */
	private void showCardPay(String payGroup) {
		payView.contentLayout.removeAllViews();
		currentGroup = payGroup;
		payView.topBar.setVisibility(View.VISIBLE);

		ScrollView sv = payView.scrollView;
		sv.setBackgroundColor(0xfff4f5f7);
		LinearLayout formLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lpForm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpForm.topMargin = UiUtil.dp(13);
		lpForm.bottomMargin = UiUtil.dp(0);
		formLayout.setLayoutParams(lpForm);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		final int paddingX = UiUtil.dp(0);
		final int paddingY = UiUtil.dp(0);
		formLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
		{
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xfff4f5f7);
			if (smallScreen) {
				final int radius = UiUtil.dp(5);
				gd.setCornerRadii(new float[]{radius, radius, radius, radius,0,0,0,0});
			}
			formLayout.setBackgroundDrawable(gd);
		}
		
		formLayout.setOnClickListener(clickListener);
		payView.contentLayout.addView(formLayout);

		String payString = "";
		if ("283041".equalsIgnoreCase(payGroup)) {
			payString = "手机充值卡";
		}
		else if ("20".equalsIgnoreCase(payGroup)) {
			payString = "4399一卡通";
		}
		payView.setStatus("您正在使用", payString, "进行充值");

		LinearLayout layPay = new LinearLayout(context);
		layPay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layPay.setLayoutParams(lpLay);
		LinearLayout amountLayout = new LinearLayout(context);
		amountLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpAmountLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountLayout.setLayoutParams(lpAmountLay);

		// Each of these is null for any code absent from payList; the tab items and the fallback
		// below depend on which ones are null.
		PayOption subYD = PayChannel.findOption(payList, "28");
		PayOption subLt = PayChannel.findOption(payList, "30");
		PayOption subDX = PayChannel.findOption(payList, "41");
		PayOption subYKT = PayChannel.findOption(payList, "20");

		EditText cardInput = new EditText(context);
		EditText secretInput = new EditText(context);

		PayOption po = null;
		
		// Tab 2 picks "41", tab 1 picks "30", anything else "28"; an operator missing from payList
		// falls back to the first one present. Group "20" always uses its own option regardless of
		// the saved tab.
		int payTypeTab = getLastTab(payGroup);
		if (payTypeTab == 2) {
			po = subDX;
		}
		else if (payTypeTab == 1) {
			po = subLt;
		}
		else {
			po = subYD;
		}
		if (po == null) {
			po = subYD != null? subYD: subLt != null? subLt: subDX;
		}
		
		if ("20".equalsIgnoreCase(payGroup)) {
			po = subYKT;
		}
		
		// The amounts, the tag of cardInput and the restored amount index all come from po. All
		// four options are also handed to MenuTabListener below.
		final String[] amounts = po.parseAmounts("10|20|30|50|100|200|300|5000");
		AmountGrid grid = new AmountGrid(this, amounts, getLastMoneyIdx(po.code), new CardAmountListener(this, cardInput));
		cardInput.setTag(po.code);
		grid.gridView.setTag(po);
		grid.fixedAmount = true;
		// With a preset amount the grid is still built but not shown; a header with the preset and
		// 10 dp bottom padding takes its place.
		if (!hasPresetAmount) {
			amountLayout.addView(grid.gridView);
		}
		else {
			amountLayout.addView(createAmountHeader(context, "" + presetAmount, 0, 10));
		}
		
		CardPayClickListener listener = new CardPayClickListener(this, cardInput, secretInput, context, grid, amounts);
		Button payButton = payView.getSubmitButton();
		payButton.setOnClickListener(listener);

		ArrayList items = new ArrayList();
		if (subYD != null) {
			items.add("移动");
		}
		if (subLt != null) {
			items.add("联通");
		}
		if (subDX != null) {
			items.add("电信");
		}
		
		if ("20".equalsIgnoreCase(payGroup) && subYKT != null) {
			payButton.setTag(subYKT.code);
		}
		
		TextView hint = new TextView(context);
		
		if ("283041".equalsIgnoreCase(payGroup)) {
			// The tab bar holds only the operators present, so it starts on the label of po.
			TabBar menu = new TabBar(this, items, items.indexOf(po == subDX? "电信": po == subLt? "联通": "移动"), new MenuTabListener(this, payGroup, items, layPay, payButton, amountLayout, subYD, subLt, subDX, subYKT, cardInput, hint, grid, context));
			
			if (!smallScreen) {
				((LinearLayout.LayoutParams) amountLayout.getLayoutParams()).topMargin = UiUtil.dp(5);
				amountLayout.setPadding(0, 0, 0, UiUtil.dp(5));
			}
			formLayout.addView(menu.view);
		}
		else {
			((LinearLayout.LayoutParams) amountLayout.getLayoutParams()).topMargin = UiUtil.dp(5);
			layPay.addView(amountLayout);
		}
		formLayout.addView(layPay);
		
		// createInputRow sets a 4-character filter, and the setFilters calls that follow replace
		// it with a 20-character one, so they must stay after the row is built.
		LinearLayout inputCard = createInputRow(context, "", cardInput, "", null);
		cardInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		cardInput.setHint("请输入充值卡号");
		
		final LinearLayout inputSecret = createInputRow(context, "", secretInput, "", null);
		secretInput.setHint("请输入充值卡密码");
		secretInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// With smallScreen set, the two inputs share one row at equal weight; otherwise they stack
		// with 5 dp and 10 dp top margins.
		if (smallScreen) {
			LinearLayout ic = new LinearLayout(context);
			ic.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ic.setOrientation(LinearLayout.HORIZONTAL);
			amountLayout.addView(ic);
			
			LinearLayout.LayoutParams lpCard = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpCard.weight = 1;
			inputCard.setLayoutParams(lpCard);
			inputCard.setPadding(UiUtil.dp(10), 0, UiUtil.dp(5), 0);
			ic.addView(inputCard);

			LinearLayout.LayoutParams lpSecret = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpSecret.weight = 1;
			inputSecret.setLayoutParams(lpSecret);
			inputSecret.setPadding(UiUtil.dp(5), 0, UiUtil.dp(10), 0);
			ic.addView(inputSecret);
		}
		else {
			LinearLayout.LayoutParams lpCard = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpCard.topMargin = UiUtil.dp(5);
			inputCard.setLayoutParams(lpCard);
			amountLayout.addView(inputCard);

			LinearLayout.LayoutParams lpSecret = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpSecret.topMargin = UiUtil.dp(10);
			inputSecret.setLayoutParams(lpSecret);
			amountLayout.addView(inputSecret);
		}
		
		{
			// The notice title and text are added only when the notice for po.code is non-blank.
			// hint has already been handed to MenuTabListener, so the listener holds it even when
			// it is not added.
			hint.setText(PayChannel.notice(po.code));
			if (hint.getText().toString().trim().length() > 0) {
				LinearLayout.LayoutParams lpHint1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpHint1.topMargin = UiUtil.dp(10);
				lpHint1.leftMargin = UiUtil.dp(10);
				lpHint1.rightMargin = UiUtil.dp(10);
				TextView title = new TextView(context);
				title.setLayoutParams(lpHint1);
				title.setTextColor(0xff999999);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(15));
				title.setText("充值注意事项：");
				amountLayout.addView(title);

				LinearLayout.LayoutParams lpHint = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lpHint.leftMargin = UiUtil.dp(10);
				lpHint.rightMargin = UiUtil.dp(10);
				lpHint.bottomMargin = UiUtil.dp(smallScreen? 10: 5);
				hint.setLayoutParams(lpHint);
				hint.setTextColor(0xff999999);
				hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.dp(13));
				amountLayout.addView(hint);
				
				title.setOnClickListener(clickListener);
				hint.setOnClickListener(clickListener);
			}
		}
	}
	
	/**
	 * Builds the amount-entry form for a channel group. It holds the grid or preset header, an
	 * optional tab bar, the free amount input and the pay button bound to PayClickListener. Timing
	 * marks under showTag measure each stage.
	 */
	private void showChannelPay(String payGroup) {
		Timing.begin(showTag);

		payView.contentLayout.removeAllViews();
		currentGroup = payGroup;
		payView.topBar.setVisibility(View.VISIBLE);

		ScrollView sv = payView.scrollView;
		sv.setBackgroundColor(0xfff4f5f7);
		LinearLayout formLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lpForm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpForm.topMargin = UiUtil.dp(13);
		lpForm.bottomMargin = UiUtil.dp(0);
		formLayout.setLayoutParams(lpForm);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		final int paddingX = UiUtil.dp(0);
		final int paddingY = UiUtil.dp(0);
		formLayout.setPadding(paddingX, paddingY, paddingX, paddingY);

		{
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xfff4f5f7);
			final int radius = UiUtil.dp(5);
			gd.setCornerRadii(new float[]{radius, radius, radius, radius,0,0,0,0});
			formLayout.setBackgroundDrawable(gd);
		}
		
		formLayout.setOnClickListener(clickListener);
		payView.contentLayout.addView(formLayout);

		// Only "95", "43" and "2952" fill paySubType here; other groups keep "" and get a fixed
		// label.
		String paySubType = "";
		String payString = "";
		if ("95".equalsIgnoreCase(payGroup)) {
			paySubType = PayChannel.findOption(payList, "95").code;
			payString = "网银";
		}
		else if ("43".equalsIgnoreCase(payGroup)) {
			paySubType = PayChannel.findOption(payList, "43").code;
			payString = "财付通";
		}
		else if ("2952".equalsIgnoreCase(payGroup)) {
			// "52" when listed, else the group's other option, "29".
			PayOption secure = PayChannel.findOption(payList, "52");
			paySubType = (secure != null? secure: PayChannel.findOption(payList, "29")).code;
			payString = "支付宝";
		}
		else {
			payString = "SDK";
		}
		payView.setStatus("您正在使用", payString, "进行充值");

		LinearLayout layPay = new LinearLayout(context);
		layPay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layPay.setLayoutParams(lpLay);
		LinearLayout amountLayout = new LinearLayout(context);
		amountLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lpAmountLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountLayout.setLayoutParams(lpAmountLay);

		// subs.get(0) below requires the group to have at least one option in payList.
		ArrayList subs = PayChannel.filterOptions(payList, payGroup);
		
		// This local hides the field of the same name, so this method leaves the field unchanged.
		EditText amountInput = new EditText(context);
		
		// The amounts come from the first option only, even when the group has several.
		String[] amounts = ((PayOption) subs.get(0)).parseAmounts("10|20|30|50|100|200|300|5000");
		String subType = "";
		
		// In a multi-option group, any saved tab above 0 selects the "29" code; otherwise the code
		// picked above is used. For example, group "2952" with tab 1 saved uses "29", and with tab
		// 0 it uses the "52" code when that is listed.
		if (subs.size() > 1 && getLastTab(payGroup) > 0) {
			subType = PayChannel.findOption(payList, "29").code;
		}
		else {
			subType = paySubType;
		}
		
		// The grid restores the amount index saved for subType, and amountInput carries subType in
		// its tag.
		AmountGrid grid = new AmountGrid(this, amounts, getLastMoneyIdx(subType), new AmountSelectListener(this, amountInput));
		amountInput.setTag(subType);
		if (!hasPresetAmount) {
			amountLayout.addView(grid.gridView);
		}
		else {
			amountLayout.addView(createAmountHeader(context, "" + presetAmount, 20, 0));
		}
		Timing.mark(showTag, "init grid");
		PayClickListener listener = new PayClickListener(this, grid, amountInput, amounts);
		Button payButton = payView.getSubmitButton();
		payButton.setOnClickListener(listener);

		ArrayList items = new ArrayList();
		// The first option is rotated to the end unless it is "52", so with two options "52" comes
		// first. The labels are added in the same order, which makes tab 0 the "52" tab and tab 1
		// the "29" tab, as the saved-tab rule above expects.
		if ("2952".equalsIgnoreCase(payGroup)) {
			PayOption alix = (PayOption) subs.get(0);
			if (!"52".equalsIgnoreCase(alix.code)) {
				subs.add(subs.get(0));
				subs.remove(0);
			}
			if (PayChannel.findOption(subs, "52") != null) {
				items.add("安全支付");
			}
			if (PayChannel.findOption(subs, "29") != null) {
				items.add("网页支付");
			}
		}
		
		{
			// Only multi-option groups get a tab bar, which starts on the saved tab.
			// Single-option groups tag the pay button with their one code instead.
			if (subs.size() > 1) {
				int menuChoice = getLastTab(payGroup);
				TabBar menu = new TabBar(this, items, menuChoice, new TabListener(this, payGroup, items, payButton, layPay, amountLayout, subs, amountInput, grid, context));
				formLayout.addView(menu.view);
				if (!smallScreen) {
					((LinearLayout.LayoutParams) amountLayout.getLayoutParams()).topMargin = UiUtil.dp(5);
					amountLayout.setPadding(0, 0, 0, UiUtil.dp(5));
				}
			}
			else {
				((LinearLayout.LayoutParams) amountLayout.getLayoutParams()).topMargin = UiUtil.dp(5);
				layPay.addView(amountLayout);
				
				payButton.setTag(((PayOption) subs.get(0)).code);
			}
		}

		formLayout.addView(layPay);
		Timing.mark(showTag, "init tag");
		
		// The free amount row is skipped when a preset amount is fixed; its focus listener
		// receives grid.buttons.
		if (!hasPresetAmount) {
			LinearLayout inputLayout = createInputRow(context, "", amountInput, "", grid.buttons);
			if (!smallScreen) {
				((LinearLayout.LayoutParams) inputLayout.getLayoutParams()).topMargin = UiUtil.dp(5);
			}
			amountInput.setHint("请输入其他充值金额");
			amountLayout.addView(inputLayout);
		}
		
		// Without smallScreen, an 80 dp blank is added at the bottom; taps on it go to
		// clickListener like the rest of the form.
		if (!smallScreen) {
			View space = new View(context);
			space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtil.dp(80)));
			space.setOnClickListener(clickListener);
			amountLayout.addView(space);
		}
		
		Timing.end(showTag);
	}
	
	/**
	 * Per-group choices live in their own preference file, and a missing key reads as "".
	 */
	private String readPref(String key) {
		return context.getSharedPreferences("ssjjsysdkpay", Context.MODE_PRIVATE).getString(key, "");
	}
	
	/**
	 * commit writes synchronously, so the value is stored before the next read.
	 */
	private void putPref(String key, String value) {
		context.getSharedPreferences("ssjjsysdkpay", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * A positive amount is clamped to 9999, so 12000 becomes 9999; zero or a negative amount
	 * leaves any earlier preset in place. The list is requested before the dialog is shown, so a
	 * cached list fills the form first.
	 */
	public void show(int presetAmt) {
		if (presetAmt > 0) {
			this.presetAmount = presetAmt > 9999? 9999: presetAmt;
			this.hasPresetAmount = true;
		}
		
		loadPayList();
		dialog.show();
	}

	/**
	 * With a cached list the form is filled at once from the cache and PreloadTask refreshes it in
	 * the background; without one, FetchPayListTask loads the list.
	 */
	private void loadPayList() {
		String str = readCachedPayList(context);
		if (str == null || str.trim().length() == 0) {
			Logger.d("sdk", "no cache");
			FetchPayListTask t = new FetchPayListTask(this, context);
			t.execute();
		}
		else {
			Logger.d("sdk", "cache, " + str);
			handlePayList(str);
			fetchPayList(context);
		}
	}

	/**
	 * Starts a PreloadTask; the method is static, so it needs only a context.
	 */
	static void fetchPayList(Context context) {
		PreloadTask t = new PreloadTask(context);
		t.execute();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	/**
	 * Adding a task that is already in the list does nothing.
	 */
	static void addTask(AsyncTask t) {
		synchronized(tasks) {
			if (!tasks.contains(t)) {
				tasks.add(t);
			}
		}
	}
	
	/**
	 * Removing a task that was never added does nothing.
	 */
	static void removeTask(AsyncTask t) {
		synchronized(tasks) {
			if (tasks.contains(t)) {
				tasks.remove(t);
			}
		}
	}
	
	/**
	 * Cancels each tracked task with interruption. A failure on one task is printed and reported
	 * and the loop continues; the list is then emptied for all instances.
	 */
	private static void cancelTasks() {
		synchronized(tasks) {
			final int size = tasks.size();
			for (int i = 0; i < size; i ++) {
				try {
					AsyncTask t = (AsyncTask) tasks.get(i);
					t.cancel(true);
				}
				catch (Exception e) {
					e.printStackTrace();
					ErrorReporter.report(e);
				}
			}
			tasks.clear();
		}
	}

	/**
	 * Closes the pay helper and notifies the registered dismiss listener with a null dialog. It
	 * then cancels every tracked task, including tasks started by other instances, since the list
	 * is static.
	 */
	final void release() {
		payHelper.close(context);
		if (this.dismissListener != null) {
			this.dismissListener.onDismiss(null);
		}
		cancelTasks();
	}
}
