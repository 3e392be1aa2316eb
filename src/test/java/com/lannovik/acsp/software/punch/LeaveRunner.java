/*
 * Helpers shared by the leave and overtime tests, which drive Robolectric activities against the
 * stub server. A request is made either through the screens, with pickTime and choose, or straight
 * through HttpSend with ask. Either way, row then reads the stored record back by its reason, so
 * each test has to use a unique reason. rowWith finds list rows by their shown text, and until
 * wraps waitFor so that each poll also moves the main looper's clock on. ask needs a prior login,
 * and choose needs the asking screen to have just started the person picker.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the leave and overtime tests. */
public abstract class LeaveRunner extends AppRunner {
	/** waits as waitFor does, letting the screens' delayed loads (postDelayed 500 ms) run too */
	static boolean until(final Callable<Boolean> c) throws Exception {
		// Each poll first advances the main looper by 100 ms, so runnables posted with a delay
		// come due; without that step they would stay queued and the condition would never turn
		// true.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return c.call();
			}
		});
	}

	static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Bundle b = new Bundle();
		// Extras come as key/value pairs. An Integer value is put as an int and any other value is
		// cast to String, so open(X, "state", 2, "selectTab", 1) gives two int extras. An odd
		// count or a value of another type throws.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) b.putInt((String) extras[i], (Integer) extras[i + 1]);
			else b.putString((String) extras[i], (String) extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b)).setup().get();
	}

	/** a request asked as the logged-in user through the app's own client (leave of type 2, 病假), tomorrow 09:00-18:00 */
	static Map<String, Object> ask(boolean leave, String reason, String approval, String notifier) {
		// Tomorrow is formatted as yyyyMMdd; appending 0900 and 1800 gives the twelve-digit begin
		// and end times.
		String day = String.format("%1$tY%1$tm%1$td", tomorrow());
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Only leave requests carry a type; 2 is the type the leave tests later check for.
		if (leave) p.add(new BasicNameValuePair("requesttype", "2"));
		p.add(new BasicNameValuePair("reason", reason));
		p.add(new BasicNameValuePair("begintime", day + "0900"));
		p.add(new BasicNameValuePair("endtime", day + "1800"));
		p.add(new BasicNameValuePair("approval", approval));
		p.add(new BasicNameValuePair("notifier", notifier));
		String r = HttpSend.getInstance(RuntimeEnvironment.getApplication())
				.sendPostData(leave ? ASCPUtil.getAddLeaveRequest() : ASCPUtil.getaddTimeRequestUrl(), p);
		// The reply must contain the quoted code 0000, and the whole reply is used as the failure
		// message.
		assertTrue(r, r.contains("\"0000\""));
		// The row is read back by its reason, which is why callers pass a unique one.
		return row(leave, reason);
	}

	static Map<String, Object> row(boolean leave, String reason) {
		return server().store().find(leave ? "leaveRequests" : "addTimeRequests", "reason", reason);
	}

	/**
	 * Calendar.add rolls the month and year over, so the last day of a month gives the first day
	 * of the next.
	 */
	static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/** the list's row that shows the text, or null */
	static View rowWith(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		// A null adapter ends the loop at once and yields null. Each row is built fresh by getView
		// with no recycled view, and the first row whose texts contain the text is returned.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (textsOf(v).contains(text)) return v;
		}
		return null;
	}

	/** sets the date-and-time dialog the view opens (day, hh:mm) and confirms it */
	static void pickTime(Activity a, int id, Calendar day, int hour, int minute) {
		a.findViewById(id).performClick();
		// The click is expected to have opened the picker, taken as the latest AlertDialog;
		// DatePicker takes the same zero-based month that Calendar gives.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker t = (TimePicker) d.findViewById(R.id.time_picker);
		t.setHour(hour);
		t.setMinute(minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted to the main looper, before the caller reads the
		// form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** picks a person on the SelectApprovalPersonActivity the asking screen started, confirms, and returns to the asking screen */
	static void choose(ActivityController<? extends Activity> asking, final String name) throws Exception {
		final SelectApprovalPersonActivity sel = next(asking.get(), SelectApprovalPersonActivity.class);
		// The asking screen is paused and stopped as if the picker covered it, so the restart,
		// start and resume at the end replay the return to it.
		asking.pause().stop();
		final ListView lv = (ListView) sel.findViewById(R.id.list_select_approval);
		// The picker loads its people asynchronously, so the test waits for the named row before
		// clicking it.
		assertTrue(until(() -> rowWith(lv, name) != null));
		rowWith(lv, name).performClick();
		sel.findViewById(R.id.img_select_approval_ok).performClick();
		// Confirming must finish the picker, as it does when returning to the asking screen.
		assertTrue(sel.isFinishing());
		asking.restart().start().resume();
	}
}
