/*
 * Robolectric tests that drive the customer-visit screens against the app's stub server. Each test
 * seeds customers and visits straight into the server's store through the Ui helpers, logs in as
 * an account, builds or follows activities and taps their views. It then checks what the screens
 * show or what the store now holds. Waits go through settle, which idles the main looper before
 * re-checking a condition, so the screens' delayed loads get to run. Names carry a System.nanoTime
 * suffix, so a test's own rows can be told apart from any other rows in the store.
 */
package com.lannovik.acsp.software.customer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.visit.CompanyDetailAndVisitListActivity;
import com.lannovik.acsp.software.customer.visit.CustomerListActivity;
import com.lannovik.acsp.software.customer.visit.CustomerVisitActivity;
import com.lannovik.acsp.software.customer.visit.NewCustomerVisitActivity;
import com.lannovik.acsp.software.customer.visit.NewReplyListActivity;
import com.lannovik.acsp.software.customer.visit.SelectTimeActivity;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.customer.visit.VisitReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lannovik.acsp.software.customer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * login, server, started, next, lastToast and texts are not in Ui or the static imports, so they
 * come from AppRunner.
 */
public class CustomerVisitTest extends AppRunner {
	/** the Work tab's visit screen, its tree loaded */
	private static CustomerVisitActivity visits() throws Exception {
		// setup() takes the activity through create, start and resume, but its tree loads later,
		// so the helper waits until list_current has entries before handing the activity out.
		final CustomerVisitActivity v = Robolectric.buildActivity(CustomerVisitActivity.class).setup().get();
		assertTrue(settle(() -> !v.list_current.isEmpty()));
		return v;
	}

	/** the one row of the top list: today's date and counts over the people tree */
	private static View top(CustomerVisitActivity v) {
		// A null convertView makes the adapter build a new view each call, so callers ask for
		// top(v) again after every settle rather than keeping an older row.
		return v.customerListFragment.listview.getAdapter().getView(1, null, v.customerListFragment.listview);
	}

	private static int todaysVisits() {
		// LocalDate's yyyy-MM-dd with the dashes removed gives yyyyMMdd, which is the prefix of
		// the yyyyMMddHHmmss createtime that Ui.visit writes.
		String today = LocalDate.now().toString().replace("-", "");
		int n = 0;
		// The store is locked here as Ui does, because the app's requests can reach the same
		// tables while the test reads them.
		synchronized (server().store()) {
			// Every visit created today is counted, whatever its author, so the expected figure
			// includes visits seeded earlier the same day.
			for (Map<String, Object> x : server().store().table("visits")) if (String.valueOf(x.get("createtime")).startsWith(today)) n++;
		}
		return n;
	}

	private static VisitDetailsActivity details(Intent i) throws Exception {
		final VisitDetailsActivity d = Robolectric.buildActivity(VisitDetailsActivity.class, i).setup().get();
		// listmap_visit stays null until the first load returns, so a non-null value means the
		// list has data.
		assertTrue(settle(() -> d.listmap_visit != null));
		return d;
	}

	@Test
	public void newVisitWithPictureCountsToday() throws Exception {
		login("li", "li123");
		// The nanoTime suffix keeps this customer's name unique, so the list lookup below finds
		// exactly this one.
		String name = "拜访客户" + System.nanoTime();
		// The customer has busitype "1" and is followed by account "3", the same value asserted
		// below as the stored author for li.
		Map<String, Object> c = customer(name, "1", "3");
		final CustomerVisitActivity v = visits();
		v.findViewById(R.id.img_edit).performClick();
		// started picks up the NewCustomerVisitActivity that the img_edit click launched, so this
		// call must come after that click.
		ActivityController<NewCustomerVisitActivity> ctl = started(v, NewCustomerVisitActivity.class);
		final NewCustomerVisitActivity n = ctl.get();
		final TextView place = (TextView) n.findViewById(R.id.tv_customer_location);
		// The form fills in its location by itself, and the test waits for that text before going
		// on.
		assertTrue(settle(() -> place.getText().toString().equals("湖北省武汉市江汉区江汉路")));
		// the customer, from the customer list
		n.findViewById(R.id.layout_customer_name).performClick();
		// next returns the activity that n started when its customer field was clicked.
		final CustomerListActivity pick = next(n, CustomerListActivity.class);
		final ListView lv = (ListView) pick.findViewById(R.id.list_customer);
		assertTrue(settle(() -> rows(lv).contains(name)));
		tapRow(lv, name);
		// Picking a row finishes the customer list at once, with no wait needed.
		assertTrue(pick.isFinishing());
		// A pause/resume cycle stands in for returning from the list, and the picked name is read
		// only after it.
		ctl.pause().resume();
		assertEquals(name, ((TextView) n.findViewById(R.id.tv_customer_name)).getText().toString());
		// text, one picture, marked important
		((EditText) n.findViewById(R.id.text_content)).setText("谈妥了二期合同");
		pickPicture(n);
		n.findViewById(R.id.ll_marker).performClick();
		Thread.sleep(1000); // the send button takes one press a second
		n.findViewById(R.id.img_ok).performClick();
		// The form finishes only once the send has gone through, so this wait covers the server
		// round trip.
		assertTrue(settle(() -> n.isFinishing()));
		Map<String, Object> stored = stored("visits", "clientid", c.get("id"));
		assertEquals("谈妥了二期合同", stored.get("content"));
		assertEquals("3", stored.get("author"));
		// Status "1" is what marking the visit through ll_marker produces; the other tests seed
		// "1" for important visits and "0" for ordinary ones.
		assertEquals("1", stored.get("status"));
		assertEquals("湖北省武汉市江汉区江汉路", stored.get("locationname"));
		List<?> images = (List<?>) stored.get("images");
		assertEquals(1, images.size());
		// The uploaded picture's bytes are stored as a blob under "img/" plus the name recorded in
		// the visit's images entry.
		assertNotNull(server().store().blob("img/" + ((Map<?, ?>) images.get(0)).get("name")));
		// the visit screen's top row counts today's visits
		assertTrue(settle(() -> ((TextView) top(v).findViewById(R.id.tv_today_num)).getText().toString().equals(String.valueOf(todaysVisits()))));
		// today's visits show it with its picture
		top(v).findViewById(R.id.ll_customer_visit_manage).performClick();
		// The click on ll_customer_visit_manage started an activity, and its intent is replayed
		// into a fresh VisitDetailsActivity.
		VisitDetailsActivity today = details(shadowOf(v).getNextStartedActivity());
		// row finds the visit by its content; the grid inside that row holds its pictures.
		GridView pictures = (GridView) row(today.listview, "谈妥了二期合同").findViewById(R.id.gridview_visititem);
		assertEquals(1, pictures.getAdapter().getCount());
	}

	@Test
	public void visitWithoutCustomerIsRefused() throws Exception {
		login("li", "li123");
		int before = server().store().table("visits").size();
		// No customer is chosen, so the form's id is never set.
		NewCustomerVisitActivity n = Robolectric.buildActivity(NewCustomerVisitActivity.class).setup().get();
		((EditText) n.findViewById(R.id.text_content)).setText("没选客户");
		Thread.sleep(1000);
		n.findViewById(R.id.img_ok).performClick();
		// The refusal happens in the app with a toast, before any request, so no wait is needed
		// and the visit count is unchanged.
		assertEquals("客户不能为空！请重新填写！", lastToast());
		assertFalse(n.isFinishing());
		assertEquals(before, server().store().table("visits").size());
	}

	@Test
	public void visitTheServerRefusesKeepsTheScreenOpen() throws Exception {
		login("li", "li123");
		Map<String, Object> c = customer("已删客户" + System.nanoTime(), "1", "3");
		int before = server().store().table("visits").size();
		final NewCustomerVisitActivity n = Robolectric.buildActivity(NewCustomerVisitActivity.class).setup().get();
		// The picked customer is set straight on the form's id field instead of going through
		// CustomerListActivity.
		n.id = c.get("id").toString();
		((TextView) n.findViewById(R.id.tv_customer_name)).setText(c.get("userclientname").toString());
		((EditText) n.findViewById(R.id.text_content)).setText("客户已被删除");
		// another user deletes the customer before the visit is sent
		synchronized (server().store()) {
			// With the customer gone from the store, the server refuses the visit that refers to
			// it.
			server().store().table("customers").remove(c);
		}
		Thread.sleep(1000);
		n.findViewById(R.id.img_ok).performClick();
		// This toast follows the server's reply, so it is awaited with settle, unlike the local
		// refusal above.
		assertTrue(settle(() -> "添加拜访失败,请重新添加".equals(lastToast())));
		assertFalse(n.isFinishing());
		assertEquals(before, server().store().table("visits").size());
	}

	@Test
	public void visitListsByPeopleTreeAndType() throws Exception {
		String tag = "列表" + System.nanoTime();
		Map<String, Object> c = customer("客户" + tag, "1", "3");
		// Both visits are on the same customer; 李四's (author "3") is important and 张三's (author
		// "2") is ordinary.
		visit(c, "3", tag + "李四重要", "1");
		visit(c, "2", tag + "张三一般", "0");
		login("admin", "admin123");
		final CustomerVisitActivity v = visits();
		// 销售部 -> 李四 (with today's count) -> his visits
		tapRow(lists(top(v)).get(0), "销售部");
		// An always-true condition makes settle idle the looper once for 600 ms, enough for the
		// department's people to load.
		settle(() -> true);
		ListView people = null;
		// Every list in the window is scanned and the last one showing 李四 is kept.
		for (ListView lv : lists(v.getWindow().getDecorView())) if (rows(lv).contains("李四")) people = lv;
		// The pattern runs over the joined row texts and needs a 今日<digits>拜访 count somewhere
		// among them.
		assertTrue(rows(people).toString().matches(".*今日\\d+拜访.*"));
		tapRow(people, "李四");
		VisitDetailsActivity his = details(shadowOf(v).getNextStartedActivity());
		assertTrue(rows(his.listview).contains("拜访总结:" + tag + "李四重要"));
		// The person's list holds only his own visits, so 张三's visit must be absent.
		assertFalse(rows(his.listview).contains("拜访总结:" + tag + "张三一般"));
		// the type menu: important visits in the detail list
		v.findViewById(R.id.ll_visit_choose).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_visittype_important).performClick();
		// After the important type is chosen, the detail fragment's list drops the ordinary visit.
		final ListView detail = v.detail_ListFragment.listview;
		assertTrue(settle(() -> rows(detail).contains("拜访总结:" + tag + "李四重要")));
		assertFalse(rows(detail).contains("拜访总结:" + tag + "张三一般"));
		// today's new visits, from the top row
		v.findViewById(R.id.ll_visit_choose).performClick();
		// The type is set back to all before today's list is opened, or the ordinary visit would
		// be filtered out.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_visittype_all).performClick();
		top(v).findViewById(R.id.ll_customer_visit_manage).performClick();
		VisitDetailsActivity today = details(shadowOf(v).getNextStartedActivity());
		// Today's list is not limited to one author, so 张三's ordinary visit shows here.
		assertTrue(rows(today.listview).contains("拜访总结:" + tag + "张三一般"));
	}

	@Test
	public void companyVisitsAndTimeFilter() throws Exception {
		String tag = "公司" + System.nanoTime();
		Map<String, Object> c = customer("客户" + tag, "1", "3");
		visit(c, "3", tag + "第一次", "0");
		login("admin", "admin123");
		// The author and authorName extras open the details list on account "3", 李四.
		Intent i = new Intent().putExtra("author", "3").putExtra("authorName", "李四");
		ActivityController<VisitDetailsActivity> ctl = Robolectric.buildActivity(VisitDetailsActivity.class, i).setup();
		final VisitDetailsActivity d = ctl.get();
		assertTrue(settle(() -> rows(d.listview).contains("拜访总结:" + tag + "第一次")));
		// the company's own page: its visits and its data
		row(d.listview, tag + "第一次").findViewById(R.id.rl_visititem_company).performClick();
		final CompanyDetailAndVisitListActivity co = next(d, CompanyDetailAndVisitListActivity.class);
		assertTrue(settle(() -> texts(co).contains("拜访总结:" + tag + "第一次")));
		final ListView companyVisits = (ListView) co.findViewById(R.id.visit_listview);
		row(companyVisits, tag + "第一次").findViewById(R.id.text_visititem_sendreply).performClick();
		final VisitReplyActivity r = next(co, VisitReplyActivity.class);
		((EditText) r.findViewById(R.id.edit_reply_message)).setText("继续跟进");
		r.findViewById(R.id.btn_reply_send).performClick();
		assertTrue(settle(() -> r.isFinishing()));
		// The company's visit list shows the new reply's count without being rebuilt by the test.
		assertTrue(rows(companyVisits).contains("查看点评(1条)--点击展开"));
		co.findViewById(R.id.text_company_detail).performClick();
		// The company detail tab shows the customer's name and the name of the account that
		// follows it.
		assertTrue(settle(() -> texts(co).contains("客户" + tag) && texts(co).contains("李四")));
		// a custom range from tomorrow leaves nothing of today
		d.findViewById(R.id.img_visitdetails_time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
		SelectTimeActivity t = next(d, SelectTimeActivity.class);
		t.findViewById(R.id.rl_starttime).performClick();
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence getMonthValue() - 1.
		p.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> true);
		t.findViewById(R.id.rl_endtime).performClick();
		p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> true);
		t.findViewById(R.id.img_select_time_ok).performClick();
		assertTrue(t.isFinishing());
		// The pause/resume cycle, as when returning from SelectTimeActivity, makes d reload under
		// the new range.
		ctl.pause().resume();
		assertTrue(settle(() -> !rows(d.listview).contains("拜访总结:" + tag + "第一次")));
		// The header shows the chosen range as start/end in yyyy-MM-dd form.
		assertTrue(texts(d).contains("自定义日期:" + tomorrow + "/" + tomorrow));
	}

	@Test
	public void detailsRepliesAndNewReplies() throws Exception {
		String tag = "点评" + System.nanoTime();
		Map<String, Object> c = customer("客户" + tag, "1", "3");
		Map<String, Object> visit = visit(c, "3", tag, "0");
		login("admin", "admin123");
		// Opened by clientid, the list shows only this customer's visits.
		Intent i = new Intent().putExtra("clientid", String.valueOf(c.get("id"))).putExtra("clientname", "客户" + tag);
		final VisitDetailsActivity d = details(i);
		// The customer has a single visit, so its row is numbered 第1次拜访.
		assertTrue(rows(d.listview).contains("第1次拜访"));
		// reply, shown under the visit
		row(d.listview, tag).findViewById(R.id.text_visititem_sendreply).performClick();
		final VisitReplyActivity r = next(d, VisitReplyActivity.class);
		((EditText) r.findViewById(R.id.edit_reply_message)).setText("做得好");
		r.findViewById(R.id.btn_reply_send).performClick();
		assertTrue(settle(() -> r.isFinishing()));
		// The reply is stored in visitReplies, linked to the visit through postid.
		Map<String, Object> reply = stored("visitReplies", "postid", visit.get("id"));
		assertEquals("做得好", reply.get("content"));
		assertTrue(rows(d.listview).contains("查看点评(1条)--点击展开"));
		// the visit's author finds it among the new replies
		login("li", "li123");
		final NewReplyListActivity nr = Robolectric.buildActivity(NewReplyListActivity.class).setup().get();
		final ListView lv = (ListView) nr.findViewById(R.id.list_new_reply);
		assertTrue(settle(() -> rows(lv).contains("做得好") && rows(lv).contains("客户" + tag)));
		tapRow(lv, "做得好");
		VisitDetailsActivity opened = details(shadowOf(nr).getNextStartedActivity());
		// Opened from a reply, the details list holds only the visit that reply belongs to.
		assertEquals(1, opened.listmap_visit.size());
		assertTrue(rows(opened.listview).contains("拜访总结:" + tag));
		// its writer deletes it
		login("admin", "admin123");
		// A fresh details screen as admin, the reply's writer, is needed for the delete control.
		final VisitDetailsActivity again = details(i);
		View visitRow = row(again.listview, tag);
		// The row has to be expanded before its reply list has a first entry to delete.
		visitRow.findViewById(R.id.text_visititem_replydetails).performClick();
		ListView replies = (ListView) visitRow.findViewById(R.id.list_visititem_reply);
		replies.getAdapter().getView(0, null, replies).findViewById(R.id.text_replyitem_delete).performClick();
		// The delete asks for confirmation, and btn_base_ok confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_base_ok).performClick();
		assertTrue(settle(() -> rows(again.listview).contains("查看点评(0条)")));
		// stored returns null once no row of visitReplies has that id.
		assertNull(stored("visitReplies", "id", reply.get("id")));
	}

	@Test
	public void backFromSubDepartmentShowsItsDepartment() throws Exception {
		String tag = "华中区" + System.nanoTime();
		Map<String, Object> sub = new LinkedHashMap<String, Object>();
		// nextId gives an id unused in the store; parentId "3" puts the new department where it
		// shows among 销售部's rows.
		sub.put("id", String.valueOf(server().store().nextId()));
		sub.put("name", tag);
		sub.put("parentId", "3");
		server().store().table("departments").add(sub);
		// The finally block removes the department even if an assertion fails, so later tests do
		// not meet it.
		try {
			login("admin", "admin123");
			final CustomerVisitActivity v = visits();
			// 销售部 -> its sub-department, then back: 销售部's people again
			tapRow(lists(top(v)).get(0), "销售部");
			settle(() -> true);
			ListView sales = null;
			for (ListView lv : lists(v.getWindow().getDecorView())) if (rows(lv).contains(tag)) sales = lv;
			tapRow(sales, tag);
			settle(() -> true);
			// The back button leaves the sub-department, and 销售部's people, 李四 among them, must
			// come back.
			v.findViewById(R.id.btn_customer_visit_back).performClick();
			assertTrue(settle(() -> texts(v).contains("李四")));
		} finally {
			server().store().table("departments").remove(sub);
		}
	}

	@Test
	public void replyOnSecondPageShowsUnderItsVisit() throws Exception {
		String tag = "翻页" + System.nanoTime();
		Map<String, Object> c = customer("客户" + tag, "1", "3");
		// 21 visits on one customer; 第0条, made first, is the one the test waits for once more
		// visits are loaded.
		for (int n = 0; n < 21; n++) visit(c, "3", tag + "第" + n + "条", "0");
		login("admin", "admin123");
		final VisitDetailsActivity d = details(new Intent().putExtra("clientid", String.valueOf(c.get("id"))));
		// scrolled to the end, the list loads the next page
		d.listview.setSelection(d.listview.getCount() - 2);
		settle(() -> true);
		d.listview.scrollListBy(2000);
		// onScrollStateChanged is called directly with SCROLL_STATE_IDLE after scrolling to the
		// end, and the test relies on that call to load the next page.
		d.listview.onScrollStateChanged(d.listview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(settle(() -> rows(d.listview).contains("拜访总结:" + tag + "第0条")));
		// The list is selected near its end again so the 第0条 row is laid out and texts(d) can see
		// it.
		d.listview.setSelection(d.listview.getCount() - 2);
		assertTrue(settle(() -> texts(d).contains("拜访总结:" + tag + "第0条")));
		// a reply to that last visit shows under it
		row(d.listview, tag + "第0条").findViewById(R.id.text_visititem_sendreply).performClick();
		final VisitReplyActivity r = next(d, VisitReplyActivity.class);
		((EditText) r.findViewById(R.id.edit_reply_message)).setText("第二页的点评");
		r.findViewById(R.id.btn_reply_send).performClick();
		assertTrue(settle(() -> r.isFinishing()));
		// The count appears under the visit on the later page, not under one of the first-page
		// visits.
		assertTrue(settle(() -> texts(d).contains("查看点评(1条)--点击展开")));
	}

	@Test
	public void companyPageTurnedShowsOneVisitList() throws Exception {
		String tag = "旋转" + System.nanoTime();
		Map<String, Object> c = customer("客户" + tag, "1", "3");
		visit(c, "3", tag, "0");
		login("admin", "admin123");
		Intent i = new Intent().putExtra("clientid", String.valueOf(c.get("id"))).putExtra("clientName", "客户" + tag);
		ActivityController<CompanyDetailAndVisitListActivity> ctl = Robolectric.buildActivity(CompanyDetailAndVisitListActivity.class, i).setup();
		assertTrue(settle(() -> texts(ctl.get()).contains("拜访总结:" + tag)));
		// recreate rebuilds the activity as a configuration change would, under the same intent.
		ctl.recreate();
		assertTrue(settle(() -> texts(ctl.get()).contains("拜访总结:" + tag)));
		// Exactly one copy must be on screen; a second visit list after the rebuild would make the
		// count 2.
		assertEquals(1, Collections.frequency(texts(ctl.get()), "拜访总结:" + tag));
	}
}
