/*
 * Robolectric tests of the reminder and push-message screens. The helpers noFeeds and feed edit
 * the stub server's feed rows for an account. Each test then logs in and builds activities. It
 * asserts that the app pulls the feed, which empties the server copy, and that it lists, opens and
 * deletes reminders. It also checks that pushed notices show and that push broadcasts for binding,
 * syncing and notification taps are handled. The store is shared across tests, so tests that count
 * feed rows first clear account "2".
 */
package com.lannovik.acsp.software.message;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.communicate.CommunicateDetailsActivity;
import com.lannovik.acsp.software.communicate.TalkTest;
import com.lannovik.acsp.software.community.CommunityDetailsActivity;
import com.lannovik.acsp.software.customer.manage.CustomerdescActivity;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.order.OrderDetailActivity;
import com.lannovik.acsp.software.punch.LeaveRecordsApprovalActivity;
import com.lannovik.acsp.software.punch.PunchCardLocusActivity;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
import com.lannovik.acsp.software.setting.MessageListActivity;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.worklog.WorklogDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.CommunityApi;
import stubserver.FeedApi;

import static com.lannovik.acsp.software.communicate.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Relies on AppRunner for server(), login, waitFor, settle, next and texts, and on the statically
 * imported Screens helpers for reading and clicking list rows.
 */
public class MessageTest extends AppRunner {
	/** the account's reminder feed on the server starts empty */
	private static void noFeeds(String accountId) {
		// Locks the store object so the removal does not interleave with other code that
		// synchronizes on the same store.
		synchronized (server().store()) {
			// Calling equals on the given id keeps rows whose feedAccountId is null from throwing;
			// only that account's rows go.
			server().store().table("feeds").removeIf(f -> accountId.equals(f.get("feedAccountId")));
		}
	}

	/** a reminder in the account's feed, shaped as the server's events write them */
	private static void feed(String to, String type, String src, String action, String subType, String content) {
		// The flag map carries the reminder's display data. LinkedHashMap keeps the keys in the
		// order they are put.
		Map<String, Object> flag = new LinkedHashMap<String, Object>();
		flag.put("userName", "李四");
		// The message time is the current moment as 14 digits, year down to seconds.
		flag.put("msgTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		flag.put("action", action);
		flag.put("subType", subType);
		flag.put("content", content);
		// The reminder names account "3" as its author, and owner below repeats it.
		flag.put("uid", "3");
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("src", src);
		item.put("type", type);
		item.put("flag", flag);
		item.put("owner", "3");
		// Appends the item to account 'to' under the given type, so a screen that pulls only that
		// type sees it.
		server().store().feed(to, type, item);
	}

	@Test
	public void remindersOnMessageTab() throws Exception {
		noFeeds("2");
		String title = "公告" + server().store().nextId();
		CommunityApi.addArticle(server().store(), title, "年会安排", "", "行政部", false);
		Map<String, Object> talk = TalkTest.seedTalk("2", "周报");
		feed("2", SystemConstant.TYPE_COMMUNICATE, talk.get("id") + "-1", "3", "", "已阅");
		// The feed is seeded before login, so MainActivity's first sync finds both reminders.
		login("zhang", "zhang123");
		org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// An empty server feed shows the app has fetched every reminder for account 2; only then
		// is the tab's unread mark checked.
		assertTrue(waitFor(() -> server().store().feedOf("2").isEmpty()));
		assertEquals(View.VISIBLE, m.findViewById(R.id.img_tab_mark).getVisibility());
		m.findViewById(R.id.ll_tab_message).performClick();
		assertTrue(settle(() -> m.findViewById(R.id.listview_message) != null));
		ListView lv = (ListView) m.findViewById(R.id.listview_message);
		assertTrue(shows(lv, "公告提醒"));
		List<String> r = rowTexts(lv, "公告提醒");
		// In the row's texts, the second is the reminder-count line and the last is the unread
		// badge, here one announcement.
		assertEquals("共1条提醒", r.get(1));
		assertEquals("1", r.get(r.size() - 1));

		// both reminders read: the tab mark goes
		clickRow(lv, "公告提醒");
		RemindCommunityActivity community = next(m, RemindCommunityActivity.class);
		ListView clv = (ListView) community.findViewById(R.id.listview_remindcommunity);
		clickRow(clv, "发表了一条公告");
		clickRow(lv, "交流提醒");
		ListView tlv = (ListView) next(m, RemindCommunicateActivity.class).findViewById(R.id.listview_remindcommunicate);
		clickRow(tlv, "已阅");
		// Consumes the intent the reminder click started, so it does not linger as the next
		// started activity.
		shadowOf(m).getNextStartedActivity();
		// Pausing and resuming makes MainActivity re-evaluate its unread mark; with both reminders
		// read, it is hidden.
		c.pause().resume();
		assertEquals(View.GONE, m.findViewById(R.id.img_tab_mark).getVisibility());
	}

	@Test
	public void reminderScreensOpenAndDelete() throws Exception {
		noFeeds("2");
		Map<String, Object> talk = TalkTest.seedTalk("3", "加班通知" + System.nanoTime());
		String t = String.valueOf(talk.get("id"));
		// Each case holds: [0] reminder screen, [1] its list id, [2] feed type, [3] src, [4]
		// action, [5] subType, [6] the activity a tap must start, [7] the extra key it must carry,
		// [8] that extra's expected value. For example "W1-R1" must open the worklog "W1".
		Object[][] cases = {
				{ RemindApprovalActivity.class, R.id.listview_remindapproval, SystemConstant.TYPE_APPROVAL, "L1", "1", "1", LeaveRecordsApprovalActivity.class, "state", 2 },
				{ RemindAttenActivity.class, R.id.listview_remindatten, SystemConstant.TYPE_ATTEN, "A1", "1", "", PunchCardLocusActivity.class, "accountId", "3" },
				{ RemindNotifyActivity.class, R.id.listview_remindnotify, SystemConstant.TYPE_NOTIFY, "N1", "1", "3", MessageDetailsActivity.class, "description", "明天停电" },
				{ RemindManageActivity.class, R.id.listview_remindmanage, SystemConstant.TYPE_MANAGE, "C1", "1", "", CustomerdescActivity.class, "id", "C1" },
				{ RemindWorklogActivity.class, R.id.listview_remindworklog, SystemConstant.TYPE_WORKLOG, "W1-R1", "3", "", WorklogDetailsActivity.class, "id", "W1" },
				{ RemindVisitActivity.class, R.id.listview_reminvisit, SystemConstant.TYPE_VISIT, "V1-R1", "3", "", VisitDetailsActivity.class, "id", "V1" },
				{ RemindOrderActivity.class, R.id.listview_remindorder, SystemConstant.TYPE_ORDER, "O1-R1", "3", "", OrderDetailActivity.class, "id", "O1" },
				{ RemindCommunicateActivity.class, R.id.listview_remindcommunicate, SystemConstant.TYPE_COMMUNICATE, t + "-R1", "3", "", CommunicateDetailsActivity.class, "id", t },
				{ RemindCommunityActivity.class, R.id.listview_remindcommunity, SystemConstant.TYPE_COMMUNITY, "K1", "1", "", CommunityDetailsActivity.class, "cid", "K1" } };
		// One reminder per case is seeded, all with the same content, before login so every screen
		// can pull its own.
		for (Object[] c : cases) feed("2", (String) c[2], (String) c[3], (String) c[4], (String) c[5], "明天停电");
		login("zhang", "zhang123");
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
			ListViewHeaderRefresh lv = (ListViewHeaderRefresh) a.findViewById((Integer) c[1]);
			// The notify screen's rows show the content, while the others show the seeded user
			// name.
			String key = c[0] == RemindNotifyActivity.class ? "明天停电" : "李四";
			// Triggers the pull-to-refresh load directly instead of simulating a drag.
			lv.onHeaderRefresh();
			assertTrue(c[0] + " lists", settle(() -> shows(lv, key)));
			// Each screen pulls only its own type, so after case k (zero-based) the server keeps
			// cases.length-1-k rows. With nine cases, eight remain after the first screen.
			assertTrue(waitFor(() -> server().store().feedOf("2").size() == cases.length - 1 - java.util.Arrays.asList(cases).indexOf(c)));
			// the reminder opens the item it names
			clickRow(lv, key);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) c[6]).getName(), i.getComponent().getClassName());
			// assertEquals compares objects here, so the approval case expects the Integer 2 while
			// the others expect Strings.
			assertEquals(c[8], i.getExtras().get((String) c[7]));
			// a long press deletes it
			int p = row(lv, key);
			// Calls the long-press listener itself with a freshly built row view, passing the
			// position as the id too.
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(p, null, lv), p, p);
			Dialog menu = ShadowDialog.getLatestDialog();
			menu.findViewById(R.id.ll_mark_del).performClick();
			// After the delete, only header views are left in the adapter.
			assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
			// Three targets are also built from the captured intent. Notify details must show the
			// content, communicate details must load the seeded talk's text, and community details
			// for the unknown cid "K1" must show the deleted-article message.
			if (c[6] == MessageDetailsActivity.class) {
				assertTrue(texts(Robolectric.buildActivity(MessageDetailsActivity.class, i).setup().get()).contains("明天停电"));
			} else if (c[6] == CommunicateDetailsActivity.class) {
				Activity d = Robolectric.buildActivity(CommunicateDetailsActivity.class, i).setup().get();
				assertTrue(waitFor(() -> texts(d).contains(talk.get("content"))));
			} else if (c[6] == CommunityDetailsActivity.class) {
				Activity d = Robolectric.buildActivity(CommunityDetailsActivity.class, i).setup().get();
				assertTrue(waitFor(() -> texts(d).contains("该文章已被删除")));
			}
		}
	}

	@Test
	public void pushedMessageList() throws Exception {
		String title = "系统通知" + System.nanoTime();
		// Puts a notice for account 2 on the server whose custom content carries type 2.
		FeedApi.push(server().store(), "2", title, "今晚22点系统升级", "{\"type\":2}", "2");
		login("zhang", "zhang123");
		Intent start = new Intent().putExtra("state", 2);
		MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class, start).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_notification);
		assertTrue(settle(() -> shows(lv, title)));
		clickRow(lv, title);
		assertTrue(texts(next(a, MessageDetailsActivity.class)).contains("今晚22点系统升级"));
	}

	@Test
	public void pushBindsSyncsAndOpens() throws Exception {
		login("zhang", "zhang123");
		synchronized (server().store()) {
			// Removing account 2's bindings first means the wait below only passes after a new
			// bind from this start.
			server().store().table("pushBindings").removeIf(b -> "2".equals(b.get("accountId")));
		}
		// the start binds the device's push channel with the server
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(() -> !server().store().where("pushBindings", "accountId", "2").isEmpty()));

		// a "feeds" push syncs the reminders
		noFeeds("2");
		feed("2", SystemConstant.TYPE_WORKLOG, "W9-R9", "3", "", "好");
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to the app's own receivers. The message text "feeds" asks the
		// receiver to sync reminders.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "feeds"));
		RemindDBHelper db = new RemindDBHelper(app);
		// The receiver stores the pulled reminder in the local RemindDBHelper under account 2 and
		// the worklog type. The server copy is emptied as well.
		assertTrue(waitFor(() -> db.queryRemindList("2", SystemConstant.TYPE_WORKLOG).size() == 1));
		assertTrue(waitFor(() -> server().store().feedOf("2").isEmpty()));

		// a tapped notification opens the notice
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "停电通知").putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, "明早8点停电")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":2}"));
		// peek waits without consuming the intent, which is then taken and checked.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(texts(Robolectric.buildActivity(MessageDetailsActivity.class, i).setup().get()).contains("明早8点停电"));
	}

	@Test
	public void failedBindKeepsTheChannel() throws Exception {
		login("zhang", "zhang123");
		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// MainActivity's bind saves the channel id in the "message" preferences. The test waits
		// for it before faking the failure.
		assertTrue(waitFor(() -> app.getSharedPreferences("message", 0).getString("messagechannelid", null) != null));
		String channel = app.getSharedPreferences("message", 0).getString("messagechannelid", null);
		// the push service reports a failed bind, which carries no ids
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 10002));
		// Idling the main looper delivers the broadcast before the preference is read again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A failed bind result carries no ids, so the saved channel must stay as it was.
		assertEquals(channel, app.getSharedPreferences("message", 0).getString("messagechannelid", null));
	}
}
