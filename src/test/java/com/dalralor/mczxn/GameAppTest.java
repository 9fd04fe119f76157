/*
 * Robolectric tests that start the game the way the launcher does and then drive it through MCSD's
 * static call entry points, buttons and dialogs. Native calls are read back as log lines under the
 * "mcsd" tag, and the pay server id is read back through the SDK's encoded pay parameters. The
 * tests also check toasts, the exit and kicked-off dialogs, the screenshot file, the stored
 * resource flags, and crash reports being kept and later sent. Each test starts from the fresh
 * activity and cleared log that the @Before method prepares.
 */
package com.dalralor.mczxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.texts;
import static testsupport.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dalralor.database.SharedPreferenceHelp;
import com.dalralor.mcsd.McsdDroid;
import com.dalralor.utils.CrashReporter;
import com.dalralor.utils.PublishUtil;
import com.welvaren.net.Welvaren;
import com.welvaren.sdk.RequestParams;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.QueryEncoder;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
	private MCSD game;
	private View screen;

	/** The app's start: the launcher, then MCSD with the intent it started. */
	@Before
	public void start() throws Exception {
		// The server address is set before any activity is built, so every SDK request in these
		// tests goes to the TestSupport server.
		WelvarenSDK.SERVER = TestSupport.server();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Robolectric does not start the next activity by itself, so the launcher's start intent
		// is taken and MCSD is then built from it by hand.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		game = Robolectric.buildActivity(MCSD.class, intent).setup().get();
		screen = game.findViewById(android.R.id.content);
		// Start-up output is cleared, so nativeCalls reports only the calls that the test itself
		// causes.
		ShadowLog.clear();
	}

	/**
	 * Returns one "mcsd" log message per line; an empty string means no native call was made.
	 */
	private String nativeCalls() {
		String calls = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mcsd")) {
			calls += item.msg + "\n";
		}
		return calls;
	}

	private String serverIdParam() {
		RequestParams params = new RequestParams();
		WelvarenSDK.getInstance().addParamsPay(params);
		// The greedy pattern drops everything up to and including the last "server_id=", so an
		// exact match such as "7" holds only while server_id is the final parameter.
		return QueryEncoder.encode(params).replaceAll(".*server_id=", "");
	}

	/** Answers the sign-in stand-in's dialog with a name, or cancels it. */
	private void signIn(String name) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// A null name presses cancel; an empty name still confirms, with nothing typed.
		if (name == null) {
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(ask).getView()).setText(name);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The button handlers post their work to the main looper, so it runs here.
		idle();
	}

	/** The visible views under v, one a line, with their texts. */
	private static String describe(View v) {
		// A hidden view leaves out its whole subtree, because its children are never visited.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		String line = v.getClass().getSimpleName();
		if (v instanceof android.widget.TextView) {
			android.widget.TextView tv = (android.widget.TextView) v;
			line += " \"" + tv.getText() + "\"" + (tv.getHint() != null ? " (hint \"" + tv.getHint() + "\")" : "");
		}
		line += "\n";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			// The multiline "^" adds two spaces to every line of a child's description, so each
			// level of nesting shows as one more indent.
			line += describe(((android.view.ViewGroup) v).getChildAt(i)).replaceAll("(?m)^", "  ");
		}
		return line;
	}

	@Test
	public void startShowsTheGameScreenWithTheLoginForm() {
		// Prints the view tree for a reader; nothing here is asserted.
		System.out.print(describe(game.getWindow().getDecorView()));
		assertNotNull(Welvaren.getInstance());
		assertEquals(View.VISIBLE, find(screen, "帐号").getVisibility());
		assertTrue(texts(screen).endsWith("登录|SDK登录|"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.welcome_text_view).getVisibility());
	}

	@Test
	public void debugLoginHandsTheAccountToTheGame() {
		find(screen, "登录").performClick();
		// With an empty account the form shows a toast and no native call is made.
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		assertEquals("", nativeCalls());

		((EditText) find(screen, "帐号")).setText("alice");
		find(screen, "登录").performClick();
		// The same model-SDK-release string the game sends as device info, built here so the test
		// holds on any device profile.
		String phone = android.os.Build.MODEL + "-" + android.os.Build.VERSION.SDK + "-" + android.os.Build.VERSION.RELEASE;
		// setExtendInfo must come before nativeLogin; the debug login ends with -1, while the SDK
		// login at 391 ends with 1.
		assertEquals("setExtendInfo " + PublishUtil.getServerListUrl() + "\nnativeLogin alice,1354880363,YOUR_SIGN_STR,0,"
				+ phone + ",1.0.6.1,-1\n", nativeCalls());
		assertEquals("", texts(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.welcome_text_view).getVisibility());
	}

	@Test
	public void sdkLoginHandsTheSignInToTheGameAndShowsThePlugin() {
		find(screen, "SDK登录").performClick();
		idle();
		// Cancelling the sign-in and confirming an empty name both leave the game without a native
		// call.
		signIn(null);
		assertEquals("", nativeCalls());
		game.findViewById(R.id.test_button1).performClick();
		idle();
		signIn("");
		assertEquals("", nativeCalls());

		// The flag is static and shared with the other tests, so it is reset in finally even when
		// the sign-in fails.
		PublishUtil.IS_DEBUG = false;
		try {
			MCSD.callLoginSDK();
			idle();
			signIn("bob");
		} finally {
			PublishUtil.IS_DEBUG = true;
		}
		// (?s) lets ".*" span the newline after the setExtendInfo line; the first argument shows
		// the real calls when the match fails.
		assertTrue(nativeCalls(), nativeCalls().matches("(?s)setExtendInfo .*\nnativeLogin bob,\\d+,unsigned,0,.*,1\\.0\\.6\\.1,1\n"));
		assertEquals("bob", WelvarenSDK.getInstance().getUserName());
		assertNotNull(find(screen, "助手"));
		ShadowLog.clear();
		// Once a user is signed in, a second callLoginSDK makes no native call.
		MCSD.callLoginSDK();
		idle();
		assertEquals("", nativeCalls());
	}

	@Test
	public void changeAccountForgetsTheSavedOne() {
		game.findViewById(R.id.test_button1).performClick();
		idle();
		signIn("carol");
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		MCSD.callLoginChangeAccount();
		idle();
		// A new dialog instance shows the previous account was dropped rather than signed in
		// again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked);
		signIn("dave");
		assertTrue(nativeCalls().contains("nativeLogin dave,"));
	}

	@Test
	public void exchargeOpensThePayDialogForTheServer() {
		MCSD.callExcharge("600", "7");
		idle();
		// An empty server id becomes -1, while "x" makes callExcharge itself throw
		// NumberFormatException.
		assertEquals("7", serverIdParam());
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		assertTrue(texts(pay.getWindow().getDecorView()).contains("返回游戏"));
		MCSD.callExcharge("600", "");
		idle();
		assertEquals("-1", serverIdParam());
		try {
			MCSD.callExcharge("600", "x");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void setServerIdReachesTheSdk() {
		MCSD.callSetServerId("3");
		idle();
		assertEquals("3", serverIdParam());
		// Setting the id also writes one log line under the "welvaren" tag.
		assertEquals("login server 3", ShadowLog.getLogsForTag("welvaren").get(0).msg);
		MCSD.callSetServerId("");
		idle();
		assertEquals("-1", serverIdParam());
	}

	@Test
	public void gamecenterShowsThePlugin() {
		assertNull(find(screen, "助手"));
		MCSD.callEnterGamecenter();
		idle();
		assertNotNull(find(screen, "助手"));
	}

	@Test
	public void outOfGameShowsOneKickedDialogAndForceShowsNone() {
		// The forced kick-off shows no dialog, and two plain kick-offs in a row still show exactly
		// one.
		MCSD.callOutOfGameForce();
		idle();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		MCSD.callOutOfGame();
		MCSD.callOutOfGame();
		idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(1, shown.size());
		assertTrue(((AlertDialog) shown.get(0)).isShowing());
		assertTrue(shadowOf((AlertDialog) shown.get(0)).getMessage().toString().startsWith("您被踢下线了"));
	}

	@Test
	public void backAsksBeforeExitAndCancelGoesOn() {
		// onKeyDown returns true, so the back key is consumed and the exit question is shown
		// instead of finishing.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void pluginScreenshotIsWrittenByTheGame() {
		game.findViewById(R.id.test_button1).performClick();
		idle();
		signIn("erin");
		find(screen, "助手").performClick();
		assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
		File shot = new File(game.getCacheDir(), "screenshot.ppm");
		View decor = game.getWindow().getDecorView();
		// PPM P6 is a text header plus 3 bytes per pixel; a 480×800 window gives a 15-character
		// header plus 1,152,000 bytes, 1,152,015 in all.
		String header = "P6\n" + decor.getWidth() + " " + decor.getHeight() + "\n255\n";
		assertEquals(header.length() + decor.getWidth() * decor.getHeight() * 3, shot.length());
	}

	@Test
	public void versionComesFromTheManifest() {
		assertEquals(1, McsdDroid.getContext().getVersionCode());
		assertEquals("1.0.6.1", McsdDroid.getContext().getVersionName());
	}

	@Test
	public void preferencesKeepTheResourceState() {
		SharedPreferenceHelp help = SharedPreferenceHelp.getInstance();
		// A fresh install reads false, null and false.
		assertFalse(help.getResDownload());
		assertNull(help.getResMD5());
		assertFalse(help.getResSeparated());
		help.setResDownload(true);
		help.setResMD5("abc");
		help.setResSeparated(true);
		// The setter writes straight into the "file_base" preferences under the key "download".
		assertTrue(game.getSharedPreferences("file_base", 0).getBoolean("download", false));
		assertTrue(help.getResDownload());
		assertEquals("abc", help.getResMD5());
		assertTrue(help.getResSeparated());
	}

	@Test
	public void crashReportsAreWrittenAndSentAtTheNextStart() throws Exception {
		// Nothing listens at this address, so any send in this part fails and the report stays on
		// disk.
		System.setProperty("dalralor.report.url", TestSupport.deadServer() + "/crash");
		CrashReporter.sendReports(game.getPackageName(), "1.0.6.1");
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		// The thread's uncaught exception ends in exactly one file under the app's files/crash
		// folder.
		crash.start();
		crash.join();
		File[] written = new File(game.getFilesDir(), "crash").listFiles();
		assertEquals(1, written.length);
		// A failed send leaves the report file in place.
		CrashReporter.sendReports(game.getPackageName(), "1.0.6.1");
		assertTrue(written[0].exists());

		System.setProperty("dalralor.report.url", TestSupport.server() + "/crash");
		try {
			// Running the application's onCreate again sends the stored reports; the file is gone
			// once the live server has taken it, and waitFor gives up after 10 s.
			McsdDroid.getContext().onCreate();
			waitFor(() -> !written[0].exists());
		} finally {
			// The property is process-wide, so it is cleared even on failure.
			System.clearProperty("dalralor.report.url");
		}
	}
}
