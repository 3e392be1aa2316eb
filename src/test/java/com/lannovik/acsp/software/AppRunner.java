package com.lannovik.acsp.software;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.album.util.ImageItem;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the start and the tests: the server replacement on a free port, reached through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
	private static StubServer server;

	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("stub.port", 0));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}

	/** Logs in through LoginActivity's own views (organization 示例单位), leaving the "oauth" and "user" preferences set. */
	public static void login(String account, String password) throws Exception {
		server();
		// logged out first, as the app's logout does (clears accountId): else LoginActivity logs the last account in again at once
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("accountId", "").commit();
		final Activity a = org.robolectric.Robolectric.buildActivity(com.lannovik.acsp.software.user.LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_organ)).setText("示例单位");
		((EditText) a.findViewById(R.id.login_account)).setText(account);
		((EditText) a.findViewById(R.id.login_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		if (!waitFor(() -> shadowOf(a).peekNextStartedActivity() != null)) {
			throw new AssertionError("login failed: " + lastToast());
		}
		shadowOf(a).getNextStartedActivity();
	}

	/** Lets the app's worker threads and the main looper run until the condition holds (10 s at most). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The text of the latest toast (AppUtil.showToast puts it in a custom view), or null. */
	public static String lastToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() == null) {
			return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) t.getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	/** The visible texts of a screen, in layout order (EditTexts show their hint when empty). */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out, true);
		return out;
	}

	/** The visible texts below a view, in layout order (no hints). */
	public static List<String> textsOf(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out, false);
		return out;
	}

	private static void collect(View v, List<String> out, boolean hints) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = hints && t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
			if (s != null && s.length() > 0) {
				out.add(s.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, hints);
			}
		}
	}

	/** The screen that activity started last, built from its intent, with its controller (to pause and resume it). */
	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i + ", not " + type.getSimpleName());
		}
		return Robolectric.buildActivity(type, i).setup();
	}

	/** The screen that activity started last, built and shown, as the user's path goes on. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return started(from, type).get();
	}

	/** A picture file, picked into Bimp as the album screen does. */
	public static void pickPicture(Activity a) throws Exception {
		Bimp.clear();
		Bimp.max = 0;
		File f = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageItem item = new ImageItem();
		item.setImagePath(f.getPath());
		Bimp.tempSelectBitmap.add(item);
	}
}
