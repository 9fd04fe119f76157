/*
 * Robolectric tests for the pay dialog, working against the TestSupport server and the
 * "key_pay_list" entry of the "ssjj_info_pay" preferences. They cover fetching and caching the pay
 * list, the channel menu and chooser, amount and card entry, the order URL loaded into the web
 * page, the guide layer, the back and close buttons, delayed preloading, and the grouping done by
 * PayChannel and PayOption. Most tests put a list in the cache first, so the dialog shows it at
 * once without waiting on the network.
 */
package com.welvaren.sdk.base.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.texts;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.payment.PayChannel;
import com.welvaren.sdk.payment.PayOption;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
	private Activity activity;
	private PayDialog pay;

	@Before
	public void setUp() throws Exception {
		// The user name appears in the welcome text and as the username parameter of every order
		// URL.
		WelvarenSDK.SERVER = TestSupport.server();
		WelvarenSDK.getInstance().setUserName("tester");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String stubList() throws Exception {
		// The path is relative to the working directory; the first test expects the server to
		// return exactly these bytes, since it compares them with the cache.
		return new String(Files.readAllBytes(Paths.get("stubs", "paylist.json")), "UTF-8");
	}

	private String cached() {
		// An empty string means no list has been cached.
		return activity.getSharedPreferences("ssjj_info_pay", 0).getString("key_pay_list", "");
	}

	private PayDialog open(int amount) throws Exception {
		return open(stubList(), amount);
	}

	/** Opens a dialog over a cached list, as a later opening does. */
	private PayDialog open(String list, int amount) throws Exception {
		// With a list in the cache, show() builds the menu at once, so the following steps need no
		// waiting.
		PayDialog.cachePayList(activity, list);
		pay = new PayDialog(activity);
		// The "&", the space and the non-ASCII character test the URL encoding, which the order
		// URLs expect as "a%26b+%E4%B8%AD".
		pay.setCallbackInfo("a&b 中");
		pay.show(amount);
		return pay;
	}

	private void click(Object tagOrText) {
		find(pay.payView.rootView, tagOrText).performClick();
	}

	private void choose(String group) {
		find(pay.payView.leftMenu, group).performClick();
	}

	private String pageUrl() {
		WebHolder wh = (WebHolder) pay.payView.webContainer.getTag();
		// Returns null while the web container is hidden, so a null result means no order page is
		// showing.
		return pay.payView.webContainer.getVisibility() == View.VISIBLE? shadowOf(wh.web).getLastLoadedUrl(): null;
	}

	private String menuTags() {
		// The left menu's first child is a ScrollView, and that ScrollView's single child holds
		// the menu entries; each entry's tag is its group code.
		LinearLayout menu = (LinearLayout) ((ScrollView) pay.payView.leftMenu.getChildAt(0)).getChildAt(0);
		String tags = "";
		for (int i = 0; i < menu.getChildCount(); i++) {
			tags += menu.getChildAt(i).getTag() + ",";
		}
		return tags;
	}

	@Test
	public void firstOpeningFetchesTheListAndShowsTheChannels() throws Exception {
		pay = new PayDialog(activity);
		pay.show(0);
		// With nothing cached, the menu fills only after the network reply has been handled on the
		// main looper.
		waitFor(() -> pay.payView.leftMenu.getChildCount() > 0);
		assertEquals("95,43,2952,283041,20,96,", menuTags());
		String screen = texts(pay.payView.contentLayout);
		assertTrue(screen, screen.contains("请选择充值方式：|网银|财付通|支付宝|手机充值卡|4399一卡通|快捷支付|"));
		assertTrue(texts(pay.payView.rootView).contains("欢迎您，tester"));
		assertEquals(stubList(), cached());
	}

	@Test
	public void unreachableServerShowsTheFailureAndCachesNothing() throws Exception {
		WelvarenSDK.SERVER = TestSupport.deadServer();
		pay = new PayDialog(activity);
		pay.show(0);
		waitFor(() -> texts(pay.payView.rootView).contains("获取充值列表失败，请重试！"));
		// A failed fetch writes nothing to the cache and leaves the menu empty.
		assertEquals("", cached());
		assertEquals(0, pay.payView.leftMenu.getChildCount());
	}

	@Test
	public void cachedListShowsAtOnceAndIsRefreshedBehind() throws Exception {
		PayDialog.cachePayList(activity, "[{\"code\":\"95\"}]");
		pay = new PayDialog(activity);
		pay.show(0);
		// The cached list is shown as soon as show() returns.
		assertEquals("95,", menuTags());
		waitFor(() -> cached().equals(stubList()));
		// The refreshed list updates the cache but not the dialog that is already open, so its
		// menu stays the same.
		assertEquals("95,", menuTags());
	}

	@Test
	public void chosenChannelOpensHighlightedAndIsReopenedNextTime() throws Exception {
		open(0);
		find(pay.payView.contentLayout, "43").performClick();
		assertTrue(texts(pay.payView.rootView).contains("您正在使用财付通进行充值"));
		View item = find(pay.payView.leftMenu, "43");
		// The chosen menu entry's first child gets the highlight color as a ColorDrawable
		// background.
		assertEquals(0xfffcbf4a, ((android.graphics.drawable.ColorDrawable) ((LinearLayout) item).getChildAt(0).getBackground()).getColor());
		choose("95");
		assertTrue(texts(pay.payView.rootView).contains("您正在使用网银进行充值"));
		// Reopening brings back the last chosen channel; when that channel is missing from the
		// list, as at 673, the dialog starts on the channel chooser.
		open(0);
		assertTrue(texts(pay.payView.rootView).contains("您正在使用网银进行充值"));
		open("[{\"code\":\"43\"}]", 0);
		assertTrue(texts(pay.payView.contentLayout).startsWith("请选择充值方式："));
	}

	@Test
	public void channelPayOrdersTheChosenOrTypedAmount() throws Exception {
		open(0);
		choose("95");
		// 20元 is checked by default when no amount was preset.
		assertTrue(((ToggleButton) find(pay.payView.contentLayout, "20元")).isChecked());
		click("50元");
		click("确认充值");
		String url = pageUrl();
		assertTrue(url, url.startsWith(TestSupport.server() + "/service/pay/order?username=tester&server_id="));
		// The order URL carries pay_money, pay_type, sub_type and callback_info in this order; for
		// a single-option group, pay_type and sub_type are the same.
		assertTrue(url, url.endsWith("&pay_money=50&pay_type=95&sub_type=95&callback_info=a%26b+%E4%B8%AD"));

		pay.payView.returnButton.performClick();
		EditText input = (EditText) find(pay.payView.contentLayout, "请输入其他充值金额");
		input.requestFocus();
		// Focusing the typed-amount field clears the checked amount button.
		assertFalse(((ToggleButton) find(pay.payView.contentLayout, "50元")).isChecked());
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_5 }) {
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		// Only digits are accepted, so the letter key is dropped.
		assertEquals("5", input.getText().toString());
		input.setText("12345");
		// The field keeps at most four characters, so "12345" becomes "1234".
		assertEquals("1234", input.getText().toString());
		click("确认充值");
		assertTrue(pageUrl().contains("&pay_money=1234&"));

		pay.payView.returnButton.performClick();
		input.setText("");
		click("50元");
		// A second click unchecks the amount; with nothing checked or typed, confirming shows a
		// toast and no page.
		click("50元");
		click("确认充值");
		assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());
		assertNull(pageUrl());
	}

	@Test
	public void alipayTabsAndAmountsAreRememberedPerSubType() throws Exception {
		open(0);
		choose("2952");
		// The confirm button's tag is the sub type in use; here the tab opens on 52.
		assertEquals("52", find(pay.payView.contentLayout, "确认充值").getTag());
		click("网页支付");
		click("200元");
		click("确认充值");
		// pay_type is the group code and sub_type is the chosen option's code.
		assertTrue(pageUrl().endsWith("&pay_money=200&pay_type=2952&sub_type=29&callback_info=a%26b+%E4%B8%AD"));

		// The tab and the amount are restored when the dialog opens again.
		open(0);
		assertTrue(find(pay.payView.contentLayout, "网页支付").isSelected());
		assertTrue(((ToggleButton) find(pay.payView.contentLayout, "200元")).isChecked());
		click("确认充值");
		assertTrue(pageUrl().contains("&pay_money=200&pay_type=2952&sub_type=29&"));
		pay.payView.returnButton.performClick();
		click("安全支付");
		open(0);
		assertTrue(find(pay.payView.contentLayout, "安全支付").isSelected());
		// Each tab keeps its own amount: the 52 tab comes back with its default 20, not the 200
		// chosen on the 29 tab.
		assertTrue(((ToggleButton) find(pay.payView.contentLayout, "20元")).isChecked());
		click("确认充值");
		assertTrue(pageUrl().contains("&pay_money=20&pay_type=2952&sub_type=52&"));
		open("[{\"code\":\"29\"}]", 0);
		// A list holding only 29 opens the group on 29.
		assertEquals("29", find(pay.payView.contentLayout, "确认充值").getTag());
	}

	@Test
	public void cardPayChecksTheCardAndOrdersWithIt() throws Exception {
		open(0);
		choose("283041");
		// The form shows the notice for the operator tab that is open.
		assertTrue(texts(pay.payView.contentLayout).contains(PayChannel.notice("28")));
		EditText card = (EditText) find(pay.payView.contentLayout, "请输入充值卡号");
		EditText secret = (EditText) find(pay.payView.contentLayout, "请输入充值卡密码");
		card.setText("123");
		click("确认充值");
		// The card number is checked first; the password is checked only once the number passes.
		assertEquals("充值卡号格式不正确", ShadowToast.getTextOfLatestToast());
		card.setText("1234567890");
		secret.setText("123");
		click("确认充值");
		assertEquals("充值卡密码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(pageUrl());
		secret.setText("12345678");
		click("确认充值");
		// Card orders add card_no and card_pwd after callback_info.
		assertTrue(pageUrl().endsWith("&pay_money=20&pay_type=283041&sub_type=28&callback_info=a%26b+%E4%B8%AD&card_no=1234567890&card_pwd=12345678"));

		pay.payView.returnButton.performClick();
		click("联通");
		card.setText("123456789012345");
		secret.setText("1234567890123456789");
		click("确认充值");
		assertTrue(pageUrl().contains("&sub_type=30&"));
		open(0);
		// The operator tab chosen last is restored on the next opening.
		assertTrue(find(pay.payView.contentLayout, "联通").isSelected());

		choose("20");
		((EditText) find(pay.payView.contentLayout, "请输入充值卡号")).setText("1234567890123456");
		((EditText) find(pay.payView.contentLayout, "请输入充值卡密码")).setText("1234567890123456");
		click("确认充值");
		// This card group orders 15 without any amount having been picked.
		assertTrue(pageUrl().contains("&pay_money=15&pay_type=20&sub_type=20&"));

		// Without 移动 in the list, its saved tab opens on 联通, and a saved 电信 reopens as 电信.
		choose("283041");
		click("移动");
		open("[{\"code\":\"30\"},{\"code\":\"41\"}]", 0);
		assertTrue(find(pay.payView.contentLayout, "联通").isSelected());
		click("电信");
		open("[{\"code\":\"30\"},{\"code\":\"41\"}]", 0);
		assertTrue(find(pay.payView.contentLayout, "电信").isSelected());
		// The confirm tag follows the restored tab, so the order uses sub type 41.
		assertEquals("41", find(pay.payView.contentLayout, "确认充值").getTag());
	}

	@Test
	public void presetAmountIsShownClampedAndOrdered() throws Exception {
		open(12000);
		choose("95");
		String screen = texts(pay.payView.contentLayout);
		// A preset of 12000 is shown as 9999, and the typed-amount field is hidden.
		assertTrue(screen, screen.contains("本次充值金额：|9999|元|"));
		assertNull(find(pay.payView.contentLayout, "请输入其他充值金额"));
		click("确认充值");
		assertTrue(pageUrl().contains("&pay_money=9999&pay_type=95&"));
	}

	@Test
	public void quickPayLeadsToTheContinuePageAndBackToTheForm() throws Exception {
		open(50);
		choose("96");
		// With a preset amount, choosing quick pay loads the order page at once, without a confirm
		// click.
		assertTrue(pageUrl().contains("&pay_money=50&pay_type=96&sub_type=96&"));
		pay.payView.returnButton.performClick();
		WebView web = ((WebHolder) pay.payView.webContainer.getTag()).web;
		assertEquals(View.VISIBLE, pay.payView.webContainer.getVisibility());
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h4>快捷支付</h4>") && page.contains("welvaren://close"));
		// The WebViewClient claims the close link (returns true), hides the page and shows the
		// pay-back button.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "welvaren://close"));
		assertEquals(View.GONE, pay.payView.webContainer.getVisibility());
		assertEquals(View.VISIBLE, pay.payView.payBackButton.getVisibility());
	}

	@Test
	public void guideBackCloseAndDismissal() throws Exception {
		open(0);
		choose("95");
		click("确认充值");
		// The guide shows on the first confirm and, once tapped away, does not show on the next
		// confirm.
		assertTrue(pay.isGuideVisible());
		pay.payView.guideLayer.performClick();
		assertFalse(pay.isGuideVisible());
		pay.payView.returnButton.performClick();
		click("确认充值");
		assertFalse(pay.isGuideVisible());
		pay.setGuideVisible(true);
		// Back closes only the guide; the dialog stays open.
		assertTrue(pay.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(pay.isGuideVisible());
		assertTrue(pay.dialog.isShowing());
		pay.payView.returnButton.performClick();
		assertEquals(View.GONE, pay.payView.webContainer.getVisibility());

		pay.payView.backButton.performClick();
		// The back button goes back to the channel chooser.
		assertTrue(texts(pay.payView.contentLayout).startsWith("请选择充值方式："));
		final boolean[] released = { false };
		pay.setOnDismissListener(d -> released[0] = true);
		// Close dismisses the dialog and runs the dismiss listener once the looper has run.
		pay.payView.closeButton.performClick();
		idle();
		assertFalse(pay.dialog.isShowing());
		assertTrue(released[0]);

		open(0);
		released[0] = false;
		pay.setOnDismissListener(d -> released[0] = true);
		// The pay-back button also dismisses the dialog.
		pay.payView.payBackButton.performClick();
		idle();
		assertTrue(released[0]);
	}

	@Test
	public void preloadCachesTheListAfterItsDelay() throws Exception {
		PayDialog.preload(activity, true);
		// The fetch is delayed by 120 s: nothing is cached at 119 s, and the list arrives after
		// one more second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertEquals("", cached());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> cached().equals(stubList()));

		PayDialog.cachePayList(activity, "[{\"code\":\"95\"}]");
		PayDialog.preload(activity, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// With false and a list already cached, no fetch happens; the pause gives any background
		// request time to finish before the cache is checked.
		Thread.sleep(300);
		idle();
		assertEquals("[{\"code\":\"95\"}]", cached());
	}

	@Test
	public void channelsGroupTheirOptions() {
		ArrayList options = PayOption.parse("[{\"code\":\"52\"},{\"code\":\"95\"},{\"code\":\"29\",\"amounts\":\"5|6\"},{\"code\":\"77\"},{\"code\":\"41\"},{\"code\":\"28\"}]");
		ArrayList groups = PayChannel.convert(options);
		String codes = "";
		for (Object g : groups) {
			codes += ((com.welvaren.sdk.payment.PayListItem) g).code + ",";
		}
		// 52 and 29 both fall in 2952, listed where 52 first appears; 41 and 28 fall in 283041; 77
		// matches no group and stays as its own code.
		assertEquals("2952,95,77,283041,", codes);
		assertNull(PayChannel.find("77"));
		ArrayList subs = PayChannel.filterOptions(options, "283041");
		// Options keep their list order, so 41 comes before 28.
		assertEquals("41", ((PayOption) subs.get(0)).code);
		assertEquals("28", ((PayOption) subs.get(1)).code);
		// An option's own amounts win, and the fallback is used only when the option has none.
		assertEquals(Arrays.asList("5", "6"), Arrays.asList(PayChannel.findOption(options, "29").parseAmounts("1|2")));
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(PayChannel.findOption(options, "52").parseAmounts("1|2")));
		assertNull(PayChannel.findOption(options, "30"));
	}

	@Test
	public void badPayListTextParsesToNull() {
		assertNull(PayOption.parse("not json"));
		// A single object and an array of non-objects both fail to parse; an empty array gives an
		// empty list.
		assertNull(PayOption.parse("{\"code\":\"95\"}"));
		assertNull(PayOption.parse("[1, 2]"));
		assertEquals(0, PayOption.parse("[]").size());
	}

	@Test
	public void cardLengthsDependOnTheOperator() {
		PayDialog d = new PayDialog(activity);
		// Each case is "code field length expected", where field 1 is the card number and field 2
		// the password; a code with no rules accepts a 1-digit number but rejects an empty
		// password.
		String[] cases = { "28 1 9 F", "28 1 10 T", "28 1 17 T", "28 1 18 F", "28 2 7 F", "28 2 8 T", "28 2 18 T",
			"28 2 19 F", "30 1 15 T", "30 1 16 F", "30 2 19 T", "30 2 18 F", "41 1 19 T", "41 1 18 F", "41 2 18 T",
			"41 2 19 F", "20 1 16 T", "20 1 15 F", "20 2 16 T", "20 2 17 F", "95 1 1 T", "95 2 0 F" };
		for (String c : cases) {
			String[] f = c.split(" ");
			// The field is built from that many '7' digits.
			String digits = "7".repeat(Integer.parseInt(f[2]));
			assertEquals(c, f[3].equals("T"), d.checkCardFormat(f[0], Integer.parseInt(f[1]), digits));
		}
		// A right-length number that contains a letter is rejected.
		assertFalse(d.checkCardFormat("28", 1, "12345a7890"));
	}
}
