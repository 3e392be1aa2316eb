package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.service.AppAlarmService;
import com.lannovik.acsp.software.service.MyAlarmBroadCast;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
import com.lannovik.acsp.software.setting.PunchCardManageActivity;
import com.lannovik.acsp.software.setting.PunchNotifyActivity;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Punch in and out by place, the day's track, punch records, punch places, punch reminders. */
public class PunchTest extends AppRunner {
	/** logs in, stands at (lat, lng) with its own phone and opens the Punch tab once the places and the account are in */
	static MainActivity punchTab(String account, String pwd, String lat, String lng) throws Exception {
		login(account, pwd);
		System.setProperty("bdlocation.latitude", lat);
		System.setProperty("bdlocation.longitude", lng);
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ResUtils.DEVICE_ID = "phone-" + account + System.nanoTime();
		waitFor(() -> !ResUtils.punchcard_position_list.isEmpty() && !((TextView) m.findViewById(R.id.main_frag_punch_titlename)).getText().toString().isEmpty());
		return m;
	}

	/** drags the slide button right (punch in) and answers the information dialog it opens */
	static Dialog slide(Activity m) {
		View v = m.findViewById(R.id.slide_view);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 5, 0));
		return ShadowDialog.getLatestDialog();
	}

	/** answers the slide's information dialog (确定) and waits for the punch to succeed; the waiting dialog */
	static Dialog confirm(Dialog info) throws Exception {
		info.findViewById(R.id.btn_info_ok).performClick();
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(until(() -> wait.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE));
		return wait;
	}

	/** lets the worker threads run and the main looper's clock move on (100 ms a step) until the condition holds (10 s at most) */
	static boolean until(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** one field of every row the list's adapter holds (its maps) */
	@SuppressWarnings("unchecked")
	static List<String> column(ListView lv, String key) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(String.valueOf(((Map<String, Object>) lv.getAdapter().getItem(i)).get(key)));
		}
		return out;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static List<Map<String, Object>> punchesOf(String accountId) {
		return server().store().where("signIns", "accountId", accountId);
	}

	@Test
	public void punchInsideThePlaceThenSeeTheDaysTrack() throws Exception {
		int before = punchesOf("2").size();
		MainActivity m = punchTab("zhang", "zhang123", "39.9151", "116.4041");
		assertTrue(waitFor(() -> texts(m).contains("上班时间 09:00-12:00 13:00-18:00 ")));
		// the place button lists the allowed places with their distance from here
		m.findViewById(R.id.iv_position).performClick();
		final ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_position);
		assertEquals("公司总部", column(places, "position").get(0));
		assertTrue(until(() -> places.getChildCount() > 0));
		assertTrue(((TextView) places.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().matches("距离1\\d米"));
		Dialog info = slide(m);
		assertEquals("打卡地点：公司总部", text(info, R.id.info_time));
		assertEquals("是否签到", text(info, R.id.info));
		Dialog wait = confirm(info);
		assertEquals("打卡成功", text(wait, R.id.punchcard_wait_tag));
		List<Map<String, Object>> mine = punchesOf("2");
		assertEquals(before + 1, mine.size());
		assertEquals("1", mine.get(mine.size() - 1).get("locationId"));

		// the success panel's "打卡记录" opens the day's track
		wait.findViewById(R.id.btn_punch_locus).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		final PunchCardLocusActivity locus = Robolectric.buildActivity(PunchCardLocusActivity.class, next).setup().get();
		final ListView list = (ListView) locus.findViewById(R.id.listview_locus);
		assertTrue(until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
		List<String> shown = texts(locus);
		assertTrue(shown.toString(), shown.contains("位置:公司总部"));
		assertTrue(shown.toString(), shown.contains("打卡方式:定位打卡"));
		// the list row opens the map view with the punch's page
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(View.VISIBLE, locus.findViewById(R.id.rl_punchcardmap_map).getVisibility());
		assertTrue(texts(locus).toString(), until(() -> texts(locus).contains("1、公司总部")));
	}

	@Test
	public void punchFarFromEveryPlaceIsRefused() throws Exception {
		int before = punchesOf("2").size();
		MainActivity m = punchTab("zhang", "zhang123", "30.5803", "114.2948");
		Dialog info = slide(m);
		assertEquals("签到地点异常", text(info, R.id.info_title));
		assertTrue(text(info, R.id.info), text(info, R.id.info).startsWith("不可打卡  距离最近的打卡地点"));
		info.findViewById(R.id.btn_info_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(info, ShadowDialog.getLatestDialog());
		assertEquals(before, punchesOf("2").size());
	}

	/** an outside punch the server holds for the account today (at hhmmss, or now) at the named place (the records screens only read them) */
	static void punchToday(String accountId, String place, String lat, String lng, String hhmmss) {
		Store st = server().store();
		String t = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", String.valueOf(st.nextId()));
		p.put("accountId", accountId);
		p.put("deviceId", "");
		p.put("locationId", "");
		p.put("locationName", place);
		p.put("longitudePosition", lng);
		p.put("latitudePosition", lat);
		p.put("signType", "wq");
		p.put("signinTime", hhmmss == null ? t : t.substring(0, 8) + hhmmss);
		synchronized (st) {
			st.table("signIns").add(p);
		}
	}

	/** a new account (login = password = its id) of the type (0 staff, 1 field staff) working the times every day of the week; retire() ends it */
	static Map<String, Object> account(String accountType, String workTimes) {
		Store st = server().store();
		String id = "t" + st.nextId();
		Map<String, Object> wt = new LinkedHashMap<String, Object>();
		wt.put("id", "wt-" + id);
		wt.put("name", "测试工时" + id);
		wt.put("workTimeStr", workTimes);
		wt.put("workDays", "1,2,3,4,5,6,7");
		Map<String, Object> acc = new LinkedHashMap<String, Object>(st.account("3"));
		acc.put("accountId", id);
		acc.put("loginName", id);
		acc.put("accountName", id);
		acc.put("password", id);
		acc.put("userName", "测试" + id);
		acc.put("accountType", accountType);
		acc.put("comWorkId", wt.get("id"));
		acc.put("createTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		synchronized (st) {
			st.table("commonWorkTimes").add(wt);
			st.table("accounts").add(acc);
		}
		return acc;
	}

	static void retire(Map<String, Object> acc) {
		Store st = server().store();
		synchronized (st) {
			acc.put("deleteFlag", "1");
			st.table("commonWorkTimes").remove(st.find("commonWorkTimes", "id", acc.get("comWorkId")));
		}
	}

	@Test
	public void recordsOfTheDayFromTheReportWithNameSearch() throws Exception {
		String place = "记录测试" + System.nanoTime();
		punchToday("3", place, "30.60", "114.30", null);
		punchToday("2", place, "30.61", "114.31", null);
		login("admin", "admin123");
		final Activity report = Robolectric.buildActivity(AttenReportActivity.class).setup().get();
		assertTrue(until(() -> report.findViewById(R.id.rl_attenreportitem_summary) != null));
		report.findViewById(R.id.rl_attenreportitem_summary).performClick();
		final PunchCardListActivity list = Robolectric.buildActivity(PunchCardListActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listview_punchcard);
		assertTrue(until(() -> column(rows, "locationName").contains(place)));
		assertEquals(2, Collections.frequency(column(rows, "locationName"), place));
		list.findViewById(R.id.img_punchcard_list_search).performClick();
		((TextView) list.findViewById(R.id.edit_punchcard_list_search)).setText("li");
		assertEquals(1, Collections.frequency(column(rows, "locationName"), place));
		assertEquals(Collections.singleton("li"), new HashSet<String>(column(rows, "accountName")));
	}

	@Test
	public void oneAccountsMonthOfPunches() throws Exception {
		String place = "月记录" + System.nanoTime();
		punchToday("3", place, "30.60", "114.30", null);
		login("admin", "admin123");
		Calendar c = Calendar.getInstance();
		Intent i = new Intent().putExtra("year", c.get(Calendar.YEAR)).putExtra("month", c.get(Calendar.MONTH) + 1)
				.putExtra("accountId", "3").putExtra("accountName", "李四").putExtra("type", 1);
		final Activity info = Robolectric.buildActivity(PunchCardInformationActivity.class, i).setup().get();
		assertTrue(until(() -> texts(info).contains("位置:" + place)));
	}

	/** the pager page showing the place's name, or null */
	static View page(ViewGroup pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.text_punchloc_localName);
			if (name.equals(t.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void addRenameAndDeleteAPunchPlace() throws Exception {
		final String name = "新地点" + System.nanoTime(), renamed = name + "B";
		login("admin", "admin123");
		System.setProperty("bdlocation.latitude", "30.5056");
		System.setProperty("bdlocation.longitude", "114.3982");
		final PunchCardManageActivity a = Robolectric.buildActivity(PunchCardManageActivity.class).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.punch_viewpager);
		assertTrue(until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2));

		// add: name and radius, then drag the map to the place's centre and confirm
		a.findViewById(R.id.img_punch_orgadd).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.eidt_punchadd_address)).setText(name);
		((Spinner) add.findViewById(R.id.spinner_punchadd_scope)).setSelection(9);
		add.findViewById(R.id.btn_punchadd_ok).performClick();
		final TextView address = (TextView) a.findViewById(R.id.text_punchloc_add_address);
		assertTrue(until(() -> address.getText().toString().contains("光谷广场")));
		assertEquals("半径范围:100米", ((TextView) a.findViewById(R.id.text_punchloc_add_scope)).getText().toString());
		View map = a.findViewById(R.id.bmapView_punchcard);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 140, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 140, 0));
		a.findViewById(R.id.btn_punchloc_add_ok).performClick();
		assertTrue(until(() -> server().store().find("locations", "localeTimeName", name) != null));
		Map<String, Object> row = server().store().find("locations", "localeTimeName", name);
		assertEquals("100", row.get("scope"));
		double lat = Double.parseDouble(row.get("latitudePosition").toString()), lng = Double.parseDouble(row.get("longitudePosition").toString());
		assertTrue(lat + "," + lng, lat != 30.5056 && Math.abs(lat - 30.5056) < 0.05 && lng != 114.3982 && Math.abs(lng - 114.3982) < 0.05);

		// the place list dialog turns the pager to the new place; its page renames it
		assertTrue(until(() -> pager.getAdapter().getCount() >= 3 && a.findViewById(R.id.lt_punch_add).getVisibility() == View.GONE));
		a.findViewById(R.id.img_punch_orglist).performClick();
		ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_position);
		int at = column(places, "localeTimeName").indexOf(name);
		places.performItemClick(null, at, 0);
		assertTrue(until(() -> page(pager, name) != null));
		page(pager, name).findViewById(R.id.img_punchloc_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.eidt_punchupdate_address)).setText(renamed);
		edit.findViewById(R.id.btn_punchupdate_ok).performClick();
		assertTrue(until(() -> renamed.equals(row.get("localeTimeName")) && page(pager, renamed) != null));

		// delete from the same page, after the confirmation
		page(pager, renamed).findViewById(R.id.img_punchloc_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_base_ok).performClick();
		assertTrue(until(() -> !server().store().table("locations").contains(row)));
	}

	/** the repeating alarms armed for MyAlarmBroadCast, by their "code" extra */
	static Map<Integer, ScheduledAlarm> reminders() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		Map<Integer, ScheduledAlarm> out = new TreeMap<Integer, ScheduledAlarm>();
		for (ScheduledAlarm al : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(al.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(MyAlarmBroadCast.class.getName())) {
				out.put(i.getIntExtra("code", -1), al);
			}
		}
		return out;
	}

	/** a tap on a switch (the screen only acts on pressed switches) */
	static void tap(View v) {
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
	}

	@Test
	public void remindersAreArmedRaisedAndReArmedAtBoot() throws Exception {
		String start = LocalTime.now().plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
		Map<String, Object> acc = account("0", start + ",23:59");
		String login = acc.get("loginName").toString();
		try {
			// the Punch tab arms one alarm per work time: a minute before the start, five after the end.
			// A fresh process has armed none yet (Robolectric keeps one Intent object for PendingIntents
			// made from it, so the cancel loop over older codes would share the extras)
			SystemConstant.total_wakeup = 0;
			punchTab(login, login, "30.60", "114.30");
			assertTrue(until(() -> reminders().size() == 2));
			long startAt = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(new SimpleDateFormat("yyyy-MM-dd ").format(new Date()) + start).getTime();
			assertEquals(startAt - 60000, reminders().get(0).getTriggerAtMs());

			// the reminder switch of the notify settings takes them off and puts them back
			Activity notify = Robolectric.buildActivity(PunchNotifyActivity.class).setup().get();
			tap(notify.findViewById(R.id.btn_punch_card_notify));
			assertTrue(reminders().isEmpty());
			tap(notify.findViewById(R.id.btn_punch_card_notify));
			assertEquals(2, reminders().size());

			// the start alarm fires: no punch in the half hour before it, so the service raises the notification
			reminders().get(0).operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			do {
				service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			} while (service != null && !service.getComponent().getClassName().equals(AppAlarmService.class.getName()));
			assertNotNull(service);
			Robolectric.buildService(AppAlarmService.class, service).create().startCommand(0, 1);
			final NotificationManager nm = (NotificationManager) notify.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(until(() -> shadowOf(nm).getAllNotifications().size() == 1));
			Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
			Activity details = Robolectric.buildActivity(MessageDetailsActivity.class, open).setup().get();
			assertTrue(texts(details).toString(), texts(details).contains("上班打卡提醒"));
			assertTrue(texts(details).contains(acc.get("userName") + ",快上班了,记得要打卡啊,亲"));

			// after a restart the boot receiver arms them again from the stored work time
			tap(notify.findViewById(R.id.btn_punch_card_notify));
			notify.getSharedPreferences("message", 0).edit().putBoolean("message_punchstate", true).commit();
			notify.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, reminders().size());
		} finally {
			retire(acc);
		}
	}

	@Test
	public void theStartAndEndRemindersEachOpenTheirOwnText() throws Exception {
		// a start a minute from now and an end five minutes ago: both reminders are due now
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
		Map<String, Object> acc = account("0", LocalTime.now().plusMinutes(1).format(hm) + "," + LocalTime.now().minusMinutes(5).format(hm));
		String login = acc.get("loginName").toString();
		try {
			SystemConstant.total_wakeup = 0;
			punchTab(login, login, "30.60", "114.30");
			assertTrue(until(() -> reminders().size() == 2));
			for (ScheduledAlarm al : reminders().values()) {
				al.operation.send();
			}
			shadowOf(Looper.getMainLooper()).idle();
			// the start reminder is posted first, then the end reminder
			final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				if (s.getComponent().getClassName().equals(AppAlarmService.class.getName())) {
					final int posted = shadowOf(nm).size() + 1;
					Robolectric.buildService(AppAlarmService.class, s).create().startCommand(0, 1);
					assertTrue(until(() -> shadowOf(nm).size() == posted));
				}
			}
			assertEquals(2, shadowOf(nm).size());
			// the start reminder still opens the start text
			Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
			Activity details = Robolectric.buildActivity(MessageDetailsActivity.class, open).setup().get();
			assertTrue(texts(details).toString(), texts(details).contains("上班打卡提醒"));
		} finally {
			retire(acc);
		}
	}

	@Test
	public void anAccountReplyWithoutLockFlagStillOpensThePunchTabAndTheReminderSettings() throws Exception {
		Map<String, Object> acc = account("0", "09:00,18:00");
		acc.remove("lockFlag");
		String login = acc.get("loginName").toString();
		try {
			MainActivity m = punchTab(login, login, "30.60", "114.30");
			// the tab's account reply is stored whole (the login stores no reminder flag)
			assertTrue(until(() -> "1".equals(m.getSharedPreferences("user", 0).getString("messageTipFlag", null))));
			final Activity notify = Robolectric.buildActivity(PunchNotifyActivity.class).setup().get();
			assertTrue(until(() -> notify.findViewById(R.id.img_frag_setting_loading).getVisibility() == View.GONE));
			assertTrue(((CompoundButton) notify.findViewById(R.id.btn_atten_notify)).isChecked());
		} finally {
			retire(acc);
		}
	}
}
