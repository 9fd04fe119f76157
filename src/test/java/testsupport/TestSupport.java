package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The stand-in server, started once on a free port, and view look-ups shared by the tests. */
public class TestSupport {
	private static String server;

	public static synchronized String server() throws Exception {
		if (server == null) {
			server = "http://localhost:" + StubServer.start(0).getAddress().getPort();
		}
		return server;
	}

	/** An address on this machine where nothing listens. */
	public static String deadServer() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://localhost:" + socket.getLocalPort();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views under root, each followed by '|'. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The first visible view under root that is tagged with tag or shows text, or its hint. */
	public static View find(View root, Object tagOrText) {
		if (matches(root, tagOrText)) {
			return root;
		}
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), tagOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean matches(View view, Object tagOrText) {
		return view.getVisibility() == View.VISIBLE && (tagOrText.equals(view.getTag())
				|| view instanceof TextView && (tagOrText.equals(((TextView) view).getText().toString())
				|| tagOrText.equals("" + ((TextView) view).getHint())));
	}
}
