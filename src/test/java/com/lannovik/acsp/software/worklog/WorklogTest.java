/*
 * Drives the work-log screens end to end under Robolectric against the test server that AppRunner
 * provides. Each test seeds rows straight into the server store, logs in, and opens
 * WorklogActivity through list. It then clicks through dialogs and builds each next activity from
 * the intent its parent started. Screens post their refreshes with delays on the main looper, so
 * helpers first advance the looper with settle and then poll with waitFor. Assertions check both
 * the visible rows and the store tables dailyPosts, dailyReplies and zans. Bimp's static picture
 * selection and Media's static path are shared between steps, so the order of setting and clearing
 * them matters.
 */
package com.lannovik.acsp.software.worklog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.album.AlbumActivity;
import com.lannovik.acsp.software.album.util.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.lannovik.acsp.software.communicate.Screens.press;
import static com.lannovik.acsp.software.communicate.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * login, server, waitFor, texts, textsOf, lastToast and pickPicture are called unqualified and are
 * not imported, so they come from AppRunner; press and rows come from Screens.
 */
public class WorklogTest extends AppRunner {
	/** the Work tab's way in: WorklogActivity with the author extra ("" for one's own list) */
	static WorklogActivity list(String author) throws Exception {
		Bundle b = new Bundle();
		b.putString("author", author);
		// setup() runs the activity through create, start and resume, so the intent's author extra
		// is already read when the first load begins.
		WorklogActivity a = Robolectric.buildActivity(WorklogActivity.class, new Intent().putExtras(b)).setup().get();
		// Waiting for the refresh header to close means callers get a list already filled from the
		// server, not one still showing the header or an empty first page.
		settle(() -> loaded(a.listview));
		return a;
	}

	/** runs the screens' 500 ms refresh delays, then waits for the condition */
	public static boolean settle(Callable<Boolean> c) throws Exception {
		// idleFor moves the main looper's clock one second ahead, which runs tasks posted with the
		// screens' 500 ms delays. waitFor then polls the condition, and its result is returned so
		// callers can assert on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return waitFor(c);
	}

	/** the list's refresh header is closed again */
	public static boolean loaded(ListView lv) {
		// rows collects the text shown by the list, header included, so while the header shows its
		// refreshing text a load is still running.
		return !rows(lv).contains("正在刷新...");
	}

	/** the row a list's adapter draws for the item showing text */
	public static View row(ListView lv, String text) {
		// Asks the adapter for each position with no convertView instead of reading laid-out
		// children, so rows scrolled out of view are found too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null && textsOf(v).contains(text)) return v;
		}
		// The failure message lists the current rows, so a missing row shows what the list held
		// instead.
		throw new AssertionError("no row " + text + " in " + rows(lv));
	}

	/** the view showing text, or (text null) the first grid, under root */
	static View find(View root, String text) {
		// A null text matches the first GridView in depth-first order. Otherwise only a TextView
		// whose whole text equals text matches, not one merely containing it; buttons are
		// TextViews, so a button label matches too.
		if (text == null ? root instanceof GridView : root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	/** the device's picture gallery (MediaStore), holding one picture */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every query
		 * returns this one value.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Ignores the URI, projection, selection and order, so any query yields exactly one
			// row with just the DATA column holding path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	/**
	 * Today's date shifted by offset days in the yyyy-MM-dd form the seeded rows use: day(0) is
	 * today and day(-1) is yesterday.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** a log on the server, as if its author had written it on that day */
	static Map<String, Object> seedLog(String author, String type, String day, String text) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		// The id is taken from the store's own counter, the same source the later find and where
		// lookups compare postid against.
		p.put("id", String.valueOf(server().store().nextId()));
		p.put("author", author);
		p.put("dailytype", type);
		p.put("dailytime", day);
		// createtime is yyyyMMddHHmmss built from the day with its dashes removed and the time
		// fixed at 090000.
		p.put("createtime", day.replace("-", "") + "090000");
		// All three title/content pairs are present, but only content1 holds the text, which is
		// the field the tests later look posts up by.
		for (int i = 1; i <= 3; i++) {
			p.put("title" + i, "");
			p.put("content" + i, i == 1 ? text : "");
		}
		p.put("images", new ArrayList<Object>());
		// The row goes straight into the server's dailyPosts table, and the app sees it only on
		// its next load, so tests seed before calling list.
		server().store().table("dailyPosts").add(p);
		return p;
	}

	/** opens the details of the list row showing text, by the row's own click */
	static WorklogDetailsActivity details(WorklogActivity a, String text) throws Exception {
		// Clicks the row's inner item layout rather than calling performItemClick on the list, as
		// the opening comment's "own click" requires.
		row(a.listview, text).findViewById(R.id.ll_worklogitem).performClick();
		// The click only records the intent in the activity's shadow; the test builds the details
		// activity from that intent itself.
		WorklogDetailsActivity d = Robolectric.buildActivity(WorklogDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Waits for the reply section to load, shown either by the no-replies text or by a "1"
		// among the texts.
		waitFor(() -> texts(d).contains("没有回复信息") || texts(d).contains("1"));
		return d;
	}

	@Test
	public void writeLogWithPicture() throws Exception {
		login("zhang", "zhang123");
		WorklogActivity a = list("");
		a.findViewById(R.id.img_worklog_edit).performClick();
		// The edit button opens a dialog of log types, and this button's choice is what the server
		// row later records as dailytype "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_popoulog_weekly).performClick();
		WorklogAddActivity add = Robolectric.buildActivity(WorklogAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// nanoTime makes the text unique, so the store lookup and row search by text below find
		// this post only.
		String text = "本周总结" + System.nanoTime();
		EditText today = (EditText) add.findViewById(R.id.edit_worklogadd_todaycontent);
		today.setText(text);
		shadowOf(add).setCurrentFocus(today); // Robolectric keeps the focused view apart: the box the user typed in
		// the picture: the grid's "+" cell, 相册, one picture of the device's gallery, 完成
		pickPicture(add);
		// pickPicture leaves its picture in Bimp's static list. Its path is copied into Media and
		// the list is cleared, so the album flow below starts with no selection and ends with
		// exactly one.
		Media.path = Bimp.tempSelectBitmap.get(0).getImagePath();
		Bimp.clear();
		// Registers Media under the MediaStore authority "media", so the album's image queries
		// reach it and see the single path.
		Robolectric.setupContentProvider(Media.class, "media");
		GridView grid = (GridView) add.findViewById(R.id.gv_worklogadd);
		// Position 0 of the still-empty picture grid is the add cell, and clicking it opens the
		// popup of picture sources read on the next line.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PopupWindow pop = shadowOf(add.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		GridView pictures = (GridView) find(album.getWindow().getDecorView(), null);
		// Polls because the album's grid may fill after setup returns; a count of one proves it
		// read Media.
		assertTrue(waitFor(() -> pictures.getAdapter().getCount() == 1));
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		// The done button's label includes the selection count, so this lookup only succeeds once
		// the click above has selected the picture.
		find(album.getWindow().getDecorView(), "完成(1/9)").performClick();
		assertTrue(album.isFinishing());
		// Finishing the album leaves the chosen picture in Bimp, where the add screen sends it
		// from.
		assertEquals(1, Bimp.size());
		press(add.findViewById(R.id.img_worklogadd_ok));
		assertTrue(waitFor(add::isFinishing));
		assertEquals("恭喜你,发表成功", lastToast());
		Map<String, Object> p = server().store().find("dailyPosts", "content1", text);
		// The weekly choice from the type dialog is stored as dailytype "2"; images holds the one
		// picture picked through the album.
		assertEquals("2", p.get("dailytype"));
		assertEquals(1, ((List<?>) p.get("images")).size());
		// The list reloads after a delay once the add screen finishes, so settle runs that reload
		// before the row is looked for.
		assertTrue(settle(() -> rows(a.listview).contains(text)));
		View shown = row(a.listview, text);
		assertTrue(textsOf(shown).contains("周报"));
		assertEquals(1, ((GridView) shown.findViewById(R.id.gridview_worklogitem)).getAdapter().getCount());
	}

	@Test
	public void emptyLogIsRefused() throws Exception {
		login("zhang", "zhang123");
		Bundle b = new Bundle();
		// Opens the add screen directly with typelog 1, skipping the type dialog; nothing is
		// typed, so the content is empty.
		b.putInt("typelog", 1);
		WorklogAddActivity add = Robolectric.buildActivity(WorklogAddActivity.class, new Intent().putExtras(b)).setup().get();
		// Comparing the table size before and after shows the refused send wrote nothing to the
		// server.
		int before = server().store().table("dailyPosts").size();
		press(add.findViewById(R.id.img_worklogadd_ok));
		assertEquals("内容不能为空", lastToast());
		assertFalse(add.isFinishing());
		assertEquals(before, server().store().table("dailyPosts").size());
	}

	@Test
	public void browseFilterAndCache() throws Exception {
		String tag = "筛选" + System.nanoTime();
		// Twenty-one posts by author "1" fill past the first page. The assertions below rely on
		// item 2 of this batch being off the first page and item 0 arriving only after scrolling.
		for (int i = 0; i < 21; i++) seedLog("1", "1", day(0), tag + "页" + i);
		seedLog("3", "1", day(0), tag + "日志");
		seedLog("3", "2", day(-1), tag + "周报");
		login("zhang", "zhang123");
		WorklogActivity a = list("");
		assertTrue(rows(a.listview).contains(tag + "日志"));
		assertTrue(rows(a.listview).contains(tag + "周报"));
		assertFalse(rows(a.listview).contains(tag + "页2"));
		// paging: scrolled to the end, the list loads the next page
		a.listview.setSelection(a.listview.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.listview.scrollListBy(2000);
		a.listview.onScrollStateChanged(a.listview, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(settle(() -> rows(a.listview).contains(tag + "页0")));
		// The first page's rows remain after the next page arrives, so paging appends rather than
		// replaces.
		assertTrue(rows(a.listview).contains(tag + "日志"));

		// Opens the filter panel. The text, the weekly status and a one-day date range set below
		// narrow the list to the weekly post from yesterday.
		a.findViewById(R.id.ll_worklog_search).performClick();
		((EditText) a.findViewById(R.id.edit_worklogscreen_content)).setText(tag);
		a.findViewById(R.id.rl_worklogscreen_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_worklogstatus_weekly).performClick();
		a.findViewById(R.id.rl_worklogscreen_sendtime).performClick();
		WorklogTimeSelectActivity t = Robolectric.buildActivity(WorklogTimeSelectActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		// Start and end are both set to yesterday through each picker's positive button.
		// Calendar.MONTH is zero-based, as updateDate expects, and idling after each click applies
		// that dialog's result before the next one opens.
		for (int id : new int[] { R.id.rl_sendtime_start, R.id.rl_sendtime_end }) {
			t.findViewById(id).performClick();
			DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		t.findViewById(R.id.img_sendtime_ok).performClick();
		// The time screen hands the range back to the list activity, whose startTime then holds
		// yesterday in yyyy-MM-dd.
		assertEquals(day(-1), a.startTime);
		a.findViewById(R.id.btn_worklogscreen_ok).performClick();
		assertTrue(settle(() -> loaded(a.listview)));
		// The daily post is excluded both by the weekly status and by its date of today, which
		// lies outside the range.
		assertFalse(rows(a.listview).contains(tag + "日志"));
		assertTrue(rows(a.listview).contains(tag + "周报"));
		// the first page is kept in WorklogDBHelper: a new screen shows it before the server answers
		WorklogActivity cached = Robolectric.buildActivity(WorklogActivity.class, a.getIntent()).setup().get();
		assertTrue(rows(cached.listview).contains(tag + "周报"));
	}

	@Test
	public void filteringKeepsWholeListCached() throws Exception {
		String tag = "缓存" + System.nanoTime();
		seedLog("3", "1", day(0), tag + "日志");
		seedLog("3", "2", day(0), tag + "周报");
		login("zhang", "zhang123");
		WorklogActivity a = list("");
		assertTrue(rows(a.listview).contains(tag + "日志"));
		a.findViewById(R.id.ll_worklog_search).performClick();
		a.findViewById(R.id.rl_worklogscreen_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_worklogstatus_weekly).performClick();
		// Filters by the weekly status alone, with no text or date range.
		a.findViewById(R.id.btn_worklogscreen_ok).performClick();
		assertTrue(settle(() -> loaded(a.listview)));
		assertFalse(rows(a.listview).contains(tag + "日志"));
		// the next screen starts from the cache: the whole list, not the filtered one
		WorklogActivity cached = Robolectric.buildActivity(WorklogActivity.class, a.getIntent()).setup().get();
		assertTrue(rows(cached.listview).contains(tag + "日志"));
	}

	@Test
	public void detailsAndDeleteOwnLog() throws Exception {
		String text = "详情" + System.nanoTime();
		seedLog("2", "1", day(0), text);
		login("zhang", "zhang123");
		WorklogActivity a = list("");
		WorklogDetailsActivity d = details(a, text);
		assertTrue(texts(d).contains(text));
		assertTrue(texts(d).contains("今日工作总结"));
		assertTrue(texts(d).contains("没有回复信息"));
		d.findViewById(R.id.ll_worklogdetails_del).performClick();
		// Confirms the delete dialog through its positive button; the details screen finishes only
		// after the server answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(d::isFinishing));
		assertEquals("恭喜你,删除成功", lastToast());
		// find gives null once no dailyPosts row has this content1.
		assertEquals(null, server().store().find("dailyPosts", "content1", text));
		// The list reloads after the details screen finishes; settle lets that delayed reload run
		// before the row check.
		assertTrue(settle(() -> loaded(a.listview)));
		assertFalse(rows(a.listview).contains(text));
	}

	@Test
	public void replyWithPictureShowsUnderLog() throws Exception {
		String text = "待回复" + System.nanoTime();
		Map<String, Object> p = seedLog("3", "1", day(0), text);
		login("zhang", "zhang123");
		WorklogDetailsActivity d = details(list(""), text);
		d.findViewById(R.id.ll_worklogdetails_reply).performClick();
		WorklogSendReplyActivity r = Robolectric.buildActivity(WorklogSendReplyActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		String reply = "回复" + System.nanoTime();
		((EditText) r.findViewById(R.id.edit_worklogreply_content)).setText(reply);
		// pickPicture attaches one picture, which the server's reply row must then carry in
		// images.
		pickPicture(r);
		press(r.findViewById(R.id.img_worklogreply_ok));
		assertTrue(waitFor(r::isFinishing));
		// The details screen reloads its replies after the reply screen finishes, and its reply
		// count becomes "1".
		assertTrue(waitFor(() -> texts(d).contains(reply)));
		assertEquals("1", ((TextView) d.findViewById(R.id.text_worklogdetails_replycount)).getText().toString());
		Map<String, Object> rp = server().store().find("dailyReplies", "content", reply);
		// The reply is linked to the seeded post through postid, compared as the same string
		// seedLog stored.
		assertEquals(p.get("id"), rp.get("postid"));
		assertEquals(1, ((List<?>) rp.get("images")).size());
	}

	@Test
	public void praiseTakeBackAndPraiseList() throws Exception {
		String text = "点赞" + System.nanoTime();
		Map<String, Object> p = seedLog("3", "1", day(0), text);
		login("zhang", "zhang123");
		WorklogDetailsActivity d = details(list(""), text);
		TextView count = (TextView) d.findViewById(R.id.text_worklogdetails_praisecount);
		d.findViewById(R.id.ll_worklogdetails_parise).performClick();
		// lastToast is passed as the failure message, so a failed praise shows what the app
		// reported.
		assertTrue(lastToast(), waitFor(() -> "1".equals(count.getText().toString())));
		assertEquals(1, server().store().where("zans", "postid", p.get("id")).size());
		// The praise-count click lists who praised the post inside the details screen itself,
		// which is why texts(d) is searched.
		d.findViewById(R.id.ll_worklogdetails_praisecount).performClick();
		assertTrue(waitFor(() -> texts(d).contains("张三")));
		// A second click on the praise button takes the praise back, which removes the zans row
		// and brings the count back to "0".
		d.findViewById(R.id.ll_worklogdetails_parise).performClick();
		assertTrue(waitFor(() -> server().store().where("zans", "postid", p.get("id")).isEmpty()));
		assertTrue(lastToast(), waitFor(() -> "0".equals(count.getText().toString())));

		// a reply's praise, and who praised it (PraiseListActivity)
		Map<String, Object> rp = new LinkedHashMap<String, Object>();
		String[] kv = { "id", String.valueOf(server().store().nextId()), "postid", String.valueOf(p.get("id")), "author", "3", "sendto", "",
				"content", "好的", "postType", "2", "createtime", "20240101090000" };
		// kv holds key/value pairs in turn, so stepping by two puts each key with the value after
		// it; images is then added as an empty list.
		for (int i = 0; i < kv.length; i += 2) rp.put(kv[i], kv[i + 1]);
		rp.put("images", new ArrayList<Object>());
		server().store().table("dailyReplies").add(rp);
		// A fresh list and details screen are opened so the reply seeded by hand is loaded from
		// the server.
		WorklogDetailsActivity d2 = details(list(""), text);
		assertTrue(waitFor(() -> texts(d2).contains("好的")));
		ListView replies = (ListView) d2.findViewById(R.id.listview_workreply);
		// getChildAt(0) uses the reply list's first laid-out child, which here is the one seeded
		// reply.
		replies.getChildAt(0).findViewById(R.id.ll_worklogreplyitem_praise).performClick();
		assertTrue(waitFor(() -> texts(d2).contains("被点赞1次  >")));
		replies.getChildAt(0).findViewById(R.id.text_worklogreplyitem_praisecount).performClick();
		// The count click starts PraiseListActivity, built from the recorded intent like the other
		// screens.
		PraiseListActivity pl = Robolectric.buildActivity(PraiseListActivity.class, shadowOf(d2).getNextStartedActivity()).setup().get();
		ListView praisers = (ListView) pl.findViewById(R.id.listview_praise);
		assertTrue(settle(() -> rows(praisers).contains("张三")));
	}

	@Test
	public void statisticsAndWhoFiled() throws Exception {
		String text = "昨日" + System.nanoTime();
		seedLog("3", "1", day(-1), text);
		login("admin", "admin123");
		WorklogActivity a = list("");
		a.findViewById(R.id.ll_worklog_stat).performClick();
		WorklogStatActiviyt s = Robolectric.buildActivity(WorklogStatActiviyt.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView stat = (ListView) s.findViewById(R.id.listview_worklogstat);
		assertTrue(settle(() -> loaded(stat)));
		// yesterday's daily logs: only 李四 filed one
		assertEquals("1人", ((TextView) s.findViewById(R.id.tv_dayytj)).getText().toString());
		s.findViewById(R.id.ll_dayytj).performClick();
		// The daily-statistic click starts the people screen with the chosen statistic in its
		// intent.
		WorklogStatPeople p = Robolectric.buildActivity(WorklogStatPeople.class, shadowOf(s).getNextStartedActivity()).setup().get();
		ListView people = (ListView) p.findViewById(R.id.listview_worklogstat);
		assertTrue(settle(() -> rows(people).contains("李四")));
		assertFalse(rows(people).contains("张三"));
		assertTrue(texts(p).contains("昨天日报已提交员工"));
		// all staff, searched by name, then the index bar
		p.findViewById(R.id.ll_stat_choose).performClick();
		// The all-staff option widens the rows to everyone, so someone who filed nothing also
		// appears.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialogstat_all).performClick();
		assertTrue(rows(people).contains("张三"));
		p.findViewById(R.id.img_stat_search).performClick();
		((EditText) p.findViewById(R.id.et_stat_search)).setText("李");
		// The rows are checked right after setText with no button pressed, so the search filters
		// as the text changes.
		assertFalse(rows(people).contains("张三"));
		assertTrue(rows(people).contains("李四"));
		View index = p.findViewById(R.id.worklogstat_assortview);
		// The touch lands at 11.5/27 of the index bar's height, about 42.6% of the way down. The
		// selection it produces is expected at position 1.
		index.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, index.getHeight() * 11.5f / 27, 0));
		assertEquals(1, people.getSelectedItemPosition());
		// who filed: their logs
		people.performItemClick(null, 1, 1);
		Intent logs = shadowOf(p).getNextStartedActivity();
		// The author extra is the person's id, the same "3" that seedLog used for yesterday's
		// post, so their list shows it.
		assertEquals("3", logs.getStringExtra("author"));
		WorklogActivity theirs = Robolectric.buildActivity(WorklogActivity.class, logs).setup().get();
		assertTrue(settle(() -> rows(theirs.listview).contains(text)));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void lastWeekIsMondayToSundayWhereWeeksStartOnMonday() throws Exception {
		login("admin", "admin123");
		WorklogActivity a = list("");
		a.findViewById(R.id.ll_worklog_stat).performClick();
		WorklogStatActiviyt s = Robolectric.buildActivity(WorklogStatActiviyt.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(settle(() -> loaded((ListView) s.findViewById(R.id.listview_worklogstat))));
		s.findViewById(R.id.ll_weekytj).performClick();
		Bundle week = shadowOf(s).getNextStartedActivity().getExtras();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar start = Calendar.getInstance();
		start.setTime(f.parse(week.getString("startday")));
		// The start day must be a Monday and the end day six days later, the following Sunday.
		assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
		start.add(Calendar.DATE, 6);
		assertEquals(f.format(start.getTime()), week.getString("endday"));
	}
}
