package com.lannovik.acsp.software.communicate;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Small steps the talk, community and message tests share. */
public final class Screens {
	private Screens() {
	}

	/** runs the screens' 500 ms refresh delays, then waits for the condition */
	public static boolean settle(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			if (AppRunner.waitFor(() -> true) && c.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** the texts of each row the list's adapter draws */
	public static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null) out.addAll(AppRunner.textsOf(v));
		}
		return out;
	}

	/** true when some row's text contains part */
	public static boolean shows(ListView lv, String part) {
		for (String s : rows(lv)) if (s.contains(part)) return true;
		return false;
	}

	/** the row view showing part (header rows count in its position) */
	public static int row(ListView lv, String part) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null) for (String s : AppRunner.textsOf(v)) if (s.contains(part)) return i;
		}
		throw new AssertionError("no row with " + part + " in " + rows(lv));
	}

	/** the texts of the row showing part */
	public static List<String> rowTexts(ListView lv, String part) {
		return AppRunner.textsOf(lv.getAdapter().getView(row(lv, part), null, lv));
	}

	/** clicks the list row whose text contains part, as a tap on it does */
	public static void clickRow(ListView lv, String part) {
		int i = row(lv, part);
		View v = lv.getAdapter().getView(i, null, lv);
		if (v.hasOnClickListeners()) v.performClick();
		else lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
	}

	/** the view of the screen showing exactly that text */
	public static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** the first view of that class in the screen */
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = first(((ViewGroup) root).getChildAt(i), type);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** a button the app guards with AppUtil.isFastClick (one press a second) */
	public static void press(View v) throws Exception {
		Thread.sleep(1000);
		v.performClick();
	}
}
