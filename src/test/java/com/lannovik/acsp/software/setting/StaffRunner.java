package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannovik.acsp.software.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The staff and address-book tests' part: lets the screens' delayed refreshes (postDelayed 500 ms) run; reads lists. */
public abstract class StaffRunner extends AppRunner {
	/** like waitFor, but the main looper's clock moves on 100 ms a round */
	public static boolean settle(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** the next activity the screen started (fails when none) */
	public static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("nothing started from " + a.getClass().getSimpleName());
		}
		return i;
	}

	/** the values under key of the rows a list shows (its adapter's maps) */
	public static List<String> names(ListView list, String key) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object row = ad.getItem(i);
			if (row instanceof Map) out.add(String.valueOf(((Map<?, ?>) row).get(key)));
		}
		return out;
	}

	/** the list position (refresh header counted) of the row whose map holds value under key, or -1 */
	public static int row(ListView list, String key, String value) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object r = ad.getItem(i);
			if (r instanceof Map && value.equals(String.valueOf(((Map<?, ?>) r).get(key)))) return i;
		}
		return -1;
	}
}
