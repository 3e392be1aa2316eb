/*
 * Robolectric tests of the order screens. They cover creating an order with an executor, a copy
 * range and a picture, and refusing one without an executor. They also cover the list filters, the
 * local first-page cache and the per-task list, praise in the details, and replies and reports
 * that move the order's status. orders opens the list the way the Work tab does. seedOrder writes
 * a row straight into the stub server's orders table. details opens one row's detail screen. The
 * map seedOrder returns is the object added to the table, so tests adjust it after seeding and
 * read back the status the server writes into it.
 */
package com.lannovik.acsp.software.order;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lannovik.acsp.software.communicate.Screens.press;
import static com.lannovik.acsp.software.communicate.Screens.rows;
import static com.lannovik.acsp.software.worklog.WorklogTest.loaded;
import static com.lannovik.acsp.software.worklog.WorklogTest.row;
import static com.lannovik.acsp.software.worklog.WorklogTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppRunner {
	/** the Work tab's way in: OrderActivity with the taskId extra ("" for the list) */
	static OrderActivity orders(String taskId) throws Exception {
		Bundle b = new Bundle();
		b.putString("taskId", taskId);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtras(b)).setup().get();
		settle(() -> loaded(a.listview));
		return a;
	}

	/** an order zhang (2) gave li (3), copied to 王经理 and 销售部, as the server stores one */
	static Map<String, Object> seedOrder(String text, String status) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		// The id comes from the store's counter and also serves as taskId, so each seeded order is
		// its own task.
		String id = String.valueOf(server().store().nextId());
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// A flat key/value array: even indexes are keys and the following odd index is the value.
		// finishTime is set only for status "1", the finished state. endTime lies far in the
		// future, so an order is not overdue unless a test changes it.
		String[] kv = { "id", id, "taskId", id, "sender", "2", "accountId", "3", "title", "", "content", text, "endTime", "20991231180000",
				"createTime", now, "excuteStatus", status, "finishTime", status.equals("1") ? now : "", "finishUser", "", "cancelTime", "",
				"cancelUser", "", "notifier", "1", "notifierOrgIds", "3" };
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
		// Each order starts with an empty image list.
		o.put("images", new ArrayList<Object>());
		server().store().table("orders").add(o);
		return o;
	}

	static OrderDetailActivity details(OrderActivity a, String text) throws Exception {
		// The click goes to the row's inner item layout, which holds the click listener, rather
		// than to the row itself.
		row(a.listview, text).findViewById(R.id.ll_orderitem).performClick();
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The empty-replies text appears once the details have loaded. waitFor's result is not
		// checked here.
		waitFor(() -> texts(d).contains("没有回复信息"));
		return d;
	}

	@Test
	public void createWithExecutorCopyRangeAndPicture() throws Exception {
		login("zhang", "zhang123");
		OrderActivity a = orders("");
		a.findViewById(R.id.img_order_edit).performClick();
		OrderAddActivity add = Robolectric.buildActivity(OrderAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		String text = "指令" + System.nanoTime();
		((EditText) add.findViewById(R.id.edit_orderadd_content)).setText(text);

		add.findViewById(R.id.rl_orderadd_executioner).performClick();
		ExecutiveActivity ex = Robolectric.buildActivity(ExecutiveActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView people = (ListView) ex.findViewById(R.id.list_select_executive);
		// settle polls until the people list has loaded the user to pick.
		assertTrue(settle(() -> rows(people).contains("李四")));
		row(people, "李四").performClick();
		press(ex.findViewById(R.id.img_select_executive_ok));
		assertEquals("李四", ((TextView) add.findViewById(R.id.text_orderadd_executioner)).getText().toString());

		add.findViewById(R.id.rl_orderadd_copy).performClick();
		CopyRangeActivity cr = Robolectric.buildActivity(CopyRangeActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView range = (ListView) cr.findViewById(R.id.list_select_copyrang);
		assertTrue(settle(() -> rows(range).contains("王经理")));
		cr.findViewById(R.id.img_copyrang_search).performClick();
		EditText search = (EditText) cr.findViewById(R.id.edit_copyrang_search);
		shadowOf(cr).setCurrentFocus(search); // Robolectric keeps the focused view apart: the box the user types in
		search.setText("王");
		// Typing into the focused search box filters the list, so names without the typed
		// character disappear.
		assertFalse(rows(range).contains("张三"));
		row(range, "王经理").performClick();
		// Switches to the organisation tab, whose rows each hold a nested list of departments.
		cr.findViewById(R.id.ll_copyrang_tabright).performClick();
		assertTrue(settle(() -> rows(range).contains("示例单位")));
		ListView sub = (ListView) row(range, "示例单位").findViewById(R.id.listview_useroragn);
		row(sub, "销售部").findViewById(R.id.rl_userorgan_name).performClick();
		press(cr.findViewById(R.id.img_copyrang_ok));
		// The label joins the picks with a comma, the department before the person.
		assertEquals("销售部,王经理", ((TextView) add.findViewById(R.id.text_orderadd_copy)).getText().toString());

		pickPicture(add);
		press(add.findViewById(R.id.img_orderadd_ok));
		// The add screen finishes only after the upload succeeds, so waiting on isFinishing waits
		// for the server.
		assertTrue(waitFor(add::isFinishing));
		assertEquals("恭喜你,指令添加成功", lastToast());
		Map<String, Object> o = server().store().find("orders", "content", text);
		// The stored order names the picked person (account 3) as executor and keeps the copy
		// picks as notifier "1" and notifierOrgIds "3".
		assertEquals("3", o.get("accountId"));
		assertEquals("1", o.get("notifier"));
		assertEquals("3", o.get("notifierOrgIds"));
		assertEquals(1, ((List<?>) o.get("images")).size());
		assertTrue(settle(() -> rows(a.listview).contains(text)));

		// the copy range, from the order's details
		OrderDetailActivity d = details(a, text);
		d.findViewById(R.id.ll_workorder_range).performClick();
		CheckCopyRangeActivity check = Robolectric.buildActivity(CheckCopyRangeActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(texts(check).contains("王经理"));
		assertTrue(texts(check).contains("销售部"));
	}

	@Test
	public void copyRangeTabWithoutFocus() throws Exception {
		login("zhang", "zhang123");
		OrderAddActivity add = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		add.findViewById(R.id.rl_orderadd_copy).performClick();
		CopyRangeActivity cr = Robolectric.buildActivity(CopyRangeActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView range = (ListView) cr.findViewById(R.id.list_select_copyrang);
		assertTrue(settle(() -> rows(range).contains("王经理")));
		// the search box was never opened: no view holds focus when the tab is tapped
		cr.findViewById(R.id.ll_copyrang_tabright).performClick();
		assertTrue(settle(() -> rows(range).contains("示例单位")));
	}

	@Test
	public void orderWithoutExecutorIsRefused() throws Exception {
		login("zhang", "zhang123");
		OrderAddActivity add = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edit_orderadd_content)).setText("无人执行");
		// The table size taken before the press shows that the refused order reaches no storage.
		int before = server().store().table("orders").size();
		press(add.findViewById(R.id.img_orderadd_ok));
		assertEquals("执行人不能为空", lastToast());
		assertFalse(add.isFinishing());
		assertEquals(before, server().store().table("orders").size());
	}

	@Test
	public void listFilterCacheAndTask() throws Exception {
		String tag = "列表" + System.nanoTime();
		seedOrder(tag + "未完成", "0");
		Map<String, Object> done = seedOrder(tag + "已完成", "1");
		login("li", "li123");
		OrderActivity a = orders("");
		assertTrue(rows(a.listview).contains(tag + "未完成"));
		assertTrue(rows(a.listview).contains(tag + "已完成"));
		// the first page is kept in OrderDBHelper: a new screen shows it before the server answers
		OrderActivity cached = Robolectric.buildActivity(OrderActivity.class, a.getIntent()).setup().get();
		assertTrue(rows(cached.listview).contains(tag + "已完成"));

		a.findViewById(R.id.img_order_select).performClick();
		((EditText) a.findViewById(R.id.edit_orderscreen_content)).setText(tag);
		a.findViewById(R.id.rl_orderscreen_status).performClick();
		// The status picker is a dialog; the finished option limits the list to status "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_orderstatus_finish).performClick();
		a.findViewById(R.id.btn_orderscreen_ok).performClick();
		assertTrue(settle(() -> loaded(a.listview)));
		assertTrue(rows(a.listview).contains(tag + "已完成"));
		assertFalse(rows(a.listview).contains(tag + "未完成"));

		OrderActivity task = orders(String.valueOf(done.get("taskId")));
		// A task's list hides the button for adding orders.
		assertEquals(View.GONE, task.findViewById(R.id.ll_order_edit).getVisibility());
		assertTrue(rows(task.listview).contains(tag + "已完成"));
		assertFalse(rows(task.listview).contains(tag + "未完成"));
	}

	@Test
	public void unfinishedAndDeadlineFilters() throws Exception {
		String tag = "期限" + System.nanoTime();
		// Changing the returned map after seeding changes the stored row: this order is due on 19
		// December 2099.
		seedOrder(tag + "进行中", "3").put("endTime", "20991219180000");
		seedOrder(tag + "更晚", "0").put("endTime", "20991225180000");
		seedOrder(tag + "已完成", "1").put("endTime", "20991219180000");
		login("li", "li123");
		OrderActivity a = orders("");
		a.findViewById(R.id.img_order_select).performClick();
		((EditText) a.findViewById(R.id.edit_orderscreen_content)).setText(tag);
		a.findViewById(R.id.rl_orderscreen_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_orderstatus_nofinish).performClick();
		a.findViewById(R.id.rl_orderscreen_finishtime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 11 is December and the label reads 2099-12-21.
		date.updateDate(2099, 11, 21);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> "2099-12-21之前".equals(((TextView) a.findViewById(R.id.text_orderscreen_finishtime)).getText().toString())));
		a.findViewById(R.id.btn_orderscreen_ok).performClick();
		assertTrue(settle(() -> loaded(a.listview)));
		// 未完成 holds the order in progress, due before the day
		assertTrue(rows(a.listview).contains(tag + "进行中"));
		assertFalse(rows(a.listview).contains(tag + "更晚"));
		assertFalse(rows(a.listview).contains(tag + "已完成"));
	}

	@Test
	public void detailsPraiseAndTakeBack() throws Exception {
		String text = "详情" + System.nanoTime();
		Map<String, Object> o = seedOrder(text, "0");
		login("admin", "admin123");
		OrderDetailActivity d = details(orders(""), text);
		assertTrue(texts(d).contains("指令 - 未完成"));
		TextView count = (TextView) d.findViewById(R.id.text_workorderdetails_praisecount);
		d.findViewById(R.id.ll_workorderdetails_parise).performClick();
		// The last toast is the failure message, so a rejected praise shows why.
		assertTrue(lastToast(), waitFor(() -> "1".equals(count.getText().toString())));
		d.findViewById(R.id.ll_workorderdetails_praisecount).performClick();
		assertTrue(waitFor(() -> texts(d).contains("王经理")));
		// Each praise is one zans row whose postid is the order id; a second press removes it.
		assertEquals(1, server().store().where("zans", "postid", o.get("id")).size());
		d.findViewById(R.id.ll_workorderdetails_parise).performClick();
		assertTrue(lastToast(), waitFor(() -> "0".equals(count.getText().toString())));
		assertEquals(0, server().store().where("zans", "postid", o.get("id")).size());
	}

	@Test
	public void reportAndReplyFollowStatus() throws Exception {
		String text = "汇报" + System.nanoTime();
		Map<String, Object> o = seedOrder(text, "0");
		login("li", "li123");
		OrderDetailActivity d = details(orders(""), text);
		// a reply
		d.findViewById(R.id.ll_workorderdetails_reply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_relpy).performClick();
		OrderSendReplyActivity r = Robolectric.buildActivity(OrderSendReplyActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		String reply = "收到" + System.nanoTime();
		((EditText) r.findViewById(R.id.edit_orderreply_content)).setText(reply);
		press(r.findViewById(R.id.img_orderreply_ok));
		assertTrue(waitFor(r::isFinishing));
		assertTrue(waitFor(() -> texts(d).contains(reply)));
		// A reply by the executor moves the order from status "0" to "3".
		assertEquals("3", o.get("excuteStatus"));
		// the report, with a picture: the order is finished
		d.findViewById(R.id.ll_workorderdetails_reply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_report).performClick();
		OrderSendReplyActivity rep = Robolectric.buildActivity(OrderSendReplyActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The report menu opens the same reply screen titled for a result report.
		assertTrue(texts(rep).contains("汇报结果"));
		((EditText) rep.findViewById(R.id.edit_orderreply_content)).setText("已办完");
		pickPicture(rep);
		press(rep.findViewById(R.id.img_orderreply_ok));
		assertTrue(waitFor(rep::isFinishing));
		assertTrue(waitFor(() -> texts(d).contains("指令 - 已完成")));
		// The reply list shows the reporter's name before the text, and the report sets the status
		// to "1".
		assertTrue(texts(d).contains("李四:已办完"));
		assertEquals("1", o.get("excuteStatus"));
	}
}
