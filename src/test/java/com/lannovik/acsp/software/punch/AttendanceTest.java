package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.message.RemindAttenActivity;
import com.lannovik.acsp.software.setting.PunchNotifyActivity;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.work.UserTrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lannovik.acsp.software.punch.PunchTest.account;
import static com.lannovik.acsp.software.punch.PunchTest.column;
import static com.lannovik.acsp.software.punch.PunchTest.punchTab;
import static com.lannovik.acsp.software.punch.PunchTest.punchToday;
import static com.lannovik.acsp.software.punch.PunchTest.retire;
import static com.lannovik.acsp.software.punch.PunchTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The month of attendance (calendar, details, statistics), the report with its irregular row, field staff and their track. */
public class AttendanceTest extends AppRunner {
	/** the activity the screen started, built and shown (Robolectric's Activity.getCurrentFocus() answers what the test sets: the window's focus) */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		T a = AppRunner.next(from, type);
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		return a;
	}

	/** the calendar cell of a day of the month */
	static View cell(Activity cal, int day) {
		GridView g = (GridView) ((ListView) cal.findViewById(R.id.listview_attencal)).findViewById(R.id.gridview_calendar);
		for (int i = 0; g != null && i < g.getChildCount(); i++) {
			if (String.valueOf(day).equals(((TextView) g.getChildAt(i).findViewById(R.id.text_gv_day)).getText().toString())) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void myMonthInTheCalendarAndOneDaysDetails() throws Exception {
		Map<String, Object> acc = account("1", "09:00,18:00");
		String id = acc.get("accountId").toString();
		try {
			punchToday(id, "早上外勤", "30.60", "114.30", "080000");
			punchToday(id, "晚上外勤", "30.61", "114.31", "200000");
			// Punch tab: my attendance opens the month's punches, whose calendar icon opens the month
			MainActivity m = punchTab(id, id, "30.60", "114.30");
			m.findViewById(R.id.ll_my_attendance).performClick();
			final PunchCardLocusActivity locus = next(m, PunchCardLocusActivity.class);
			locus.findViewById(R.id.img_punchcard_locus_calendar).performClick();
			final AttenCalActivity cal = next(locus, AttenCalActivity.class);
			final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			assertTrue(until(() -> cell(cal, today) != null && cell(cal, today).findViewById(R.id.img_gvday_outwork).getVisibility() == View.VISIBLE));

			// the day's cell opens its details
			cell(cal, today).findViewById(R.id.ll_gv_main).performClick();
			Activity details = next(cal, AttenDetailsActivity.class);
			assertTrue(texts(details).toString(), texts(details).contains("外勤考勤"));
			assertTrue(texts(details).toString(), texts(details).contains("08:00 - 20:00"));

			// the list view of the month, then a month without records
			cal.findViewById(R.id.img_attencal_switch).performClick();
			final ListView list = (ListView) cal.findViewById(R.id.listview_attencal);
			assertTrue(column(list, "state").contains("1024"));
			cal.findViewById(R.id.img_attencal_dateright).performClick();
			assertTrue(until(() -> cal.findViewById(R.id.text_attencal_message).getVisibility() == View.VISIBLE));
			assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());

			// the month's statistics from the punch screen's attendance icon
			locus.findViewById(R.id.img_punchcard_locus_attendance).performClick();
			final AttendanceActivity stats = next(locus, AttendanceActivity.class);
			final ListView rows = (ListView) stats.findViewById(R.id.listview);
			assertTrue(until(() -> column(rows, "accountId").contains(id)));
			assertEquals("1", column(rows, "workDays").get(0));
		} finally {
			retire(acc);
		}
	}

	@Test
	public void dayAndMonthReportWithItsIrregularRow() throws Exception {
		Map<String, Object> acc = account("1", "09:00,18:00");
		String id = acc.get("accountId").toString();
		try {
			punchToday(id, "迟到外勤", "30.60", "114.30", "100000");
			// Punch tab: the report button opens today's counts and this month's irregular accounts
			MainActivity m = punchTab("admin", "admin123", "39.9151", "116.4041");
			m.findViewById(R.id.ll_attendance_manage).performClick();
			final AttenReportActivity report = next(m, AttenReportActivity.class);
			final String today = DateUtil.getCalDay(Calendar.getInstance());
			assertTrue(until(() -> texts(report).contains(today) && report.findViewById(R.id.recyclerview_attrenportitem) != null
					&& ((RecyclerView) report.findViewById(R.id.recyclerview_attrenportitem)).getAdapter().getItemCount() > 0));
			String counts = ((TextView) report.findViewById(R.id.text_attrenportitem_count)).getText().toString();
			Matcher c = Pattern.compile("今日应到(\\d+)人，实到(\\d+)人，外勤(\\d+)人").matcher(counts);
			assertTrue(counts, c.matches() && Integer.parseInt(c.group(3)) >= 1 && Integer.parseInt(c.group(2)) >= Integer.parseInt(c.group(3)));

			// the horizontal row holds the late account; its bar opens that account's month
			final RecyclerView row = (RecyclerView) report.findViewById(R.id.recyclerview_attrenportitem);
			View bar = null;
			for (int i = 0; bar == null && i < row.getAdapter().getItemCount(); i++) {
				row.scrollToPosition(i);
				final int at = i;
				until(() -> row.findViewHolderForAdapterPosition(at) != null);
				View item = row.findViewHolderForAdapterPosition(at).itemView;
				if (id.equals(((TextView) item.findViewById(R.id.text_illegal_username)).getText().toString())) {
					bar = item;
				}
			}
			assertEquals("1", ((TextView) bar.findViewById(R.id.text_illegal_count)).getText().toString());
			bar.findViewById(R.id.ll_illegal).performClick();
			final AttendanceActivity stats = next(report, AttendanceActivity.class);
			final ListView rows = (ListView) stats.findViewById(R.id.listview);
			assertTrue(until(() -> column(rows, "accountId").equals(Collections.singletonList(id))));
			assertTrue(texts(stats).toString(), texts(stats).contains(id + "的统计"));
			assertEquals("1", column(rows, "lateCount").get(0));

			// the day before
			report.findViewById(R.id.btn_attrenportitem_lastday).performClick();
			Calendar y = Calendar.getInstance();
			y.add(Calendar.DATE, -1);
			final String yesterday = DateUtil.getCalDay(y);
			assertTrue(until(() -> texts(report).contains(yesterday)));
		} finally {
			retire(acc);
		}
	}

	@Test
	public void fieldStaffPunchOutsideThenTheirTrack() throws Exception {
		Map<String, Object> acc = account("1", "09:00,18:00");
		final String id = acc.get("accountId").toString();
		try {
			// a field worker far from every punch place punches outside, at the address the map gives
			MainActivity m = punchTab(id, id, "39.9055", "116.3976");
			Dialog info = PunchTest.slide(m);
			assertEquals("打卡类型：外勤打卡", PunchTest.text(info, R.id.info_type));
			assertEquals("打卡地点：北京市东城区东长安街(天安门广场附近)", PunchTest.text(info, R.id.info_time));
			PunchTest.confirm(info);
			Map<String, Object> p = PunchTest.punchesOf(id).get(0);
			assertEquals("wq", p.get("signType"));
			assertEquals("北京市东城区东长安街(天安门广场附近)", p.get("locationName"));

			// Work tab: field staff lists them with today's punches; their row opens the track
			MainActivity w = punchTab("admin", "admin123", "39.9151", "116.4041");
			w.findViewById(R.id.ll_tab_work).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			w.findViewById(R.id.img_work_track).performClick();
			final AttenOutsideActivity outside = next(w, AttenOutsideActivity.class);
			final ListView list = (ListView) outside.findViewById(R.id.list_attenoutside);
			assertTrue(until(() -> column(list, "accountId").contains(id)));
			int at = column(list, "accountId").indexOf(id);
			assertEquals("1", column(list, "signInCount").get(at));
			list.performItemClick(null, at + list.getHeaderViewsCount(), 0);
			final Activity track = next(outside, UserTrackActivity.class);
			assertTrue(until(() -> texts(track).contains("1、北京市东城区东长安街(天安门广场附近)")));
		} finally {
			retire(acc);
		}
	}

	@Test
	public void aFollowedAccountsPunchRemindsItsFollower() throws Exception {
		// 王经理 follows 李四 from the start (the seed's attention list); 李四 punches outside
		liPunchesOutside();
		// 王经理's attendance reminders list it and open 李四's punches
		final RemindAttenActivity r = adminsReminders();
		final ListView list = (ListView) r.findViewById(R.id.listview_remindatten);
		final String line = "李四 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "的考勤记录";
		assertTrue(until(() -> texts(r).contains(line)));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(PunchCardLocusActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("accountId"));
	}

	@Test
	public void aFollowerWithTheReminderSwitchOffIsNotReminded() throws Exception {
		// 王经理 turns 考勤提醒 off, 李四 punches; turned on again, 李四's next punch reminds him
		String off = switchAndPunch(), on = switchAndPunch();
		final ListView list = (ListView) adminsReminders().findViewById(R.id.listview_remindatten);
		assertTrue(until(() -> column(list, "src").contains(on)));
		assertFalse(column(list, "src").contains(off));
	}

	/** 王经理 flips his 考勤提醒 switch, then 李四 punches outside; the punch's id */
	private static String switchAndPunch() throws Exception {
		login("admin", "admin123");
		Activity notify = Robolectric.buildActivity(PunchNotifyActivity.class).setup().get();
		// the switch shows his own setting once the screen's account reply is in
		assertTrue(until(() -> notify.findViewById(R.id.img_frag_setting_loading).getVisibility() == View.GONE));
		PunchTest.tap(notify.findViewById(R.id.btn_atten_notify));
		assertTrue(until(() -> "考勤提醒设置成功".equals(lastToast())));
		ShadowToast.reset();
		liPunchesOutside();
		List<Map<String, Object>> p = PunchTest.punchesOf("3");
		return p.get(p.size() - 1).get("id").toString();
	}

	/** 李四 punches outside on the Punch tab */
	private static void liPunchesOutside() throws Exception {
		PunchTest.confirm(PunchTest.slide(punchTab("li", "li123", "39.9055", "116.3976")));
	}

	/** 王经理's attendance reminders, refreshed from the server */
	private static RemindAttenActivity adminsReminders() throws Exception {
		login("admin", "admin123");
		RemindAttenActivity r = Robolectric.buildActivity(RemindAttenActivity.class).setup().get();
		((ListViewHeaderRefresh) r.findViewById(R.id.listview_remindatten)).onHeaderRefresh();
		return r;
	}
}
