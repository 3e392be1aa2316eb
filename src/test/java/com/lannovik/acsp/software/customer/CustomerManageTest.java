/*
 * Walks the customer management screens against the stub server. It covers the paged list and its
 * local cache, search, the filter pickers, adding and editing customers, each customer's contacts
 * and remarks, and the reminder another account sees. Tests log in as the admin account and seed
 * customers through Ui.customer, with names carrying System.nanoTime() so they stay unique in the
 * shared store. Screens are reached the way a user reaches them: a click starts an intent, next or
 * pick builds the started activity, and settle lets background loads land before rows or store
 * tables are checked.
 */
package com.lannovik.acsp.software.customer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.manage.BusiTypeActivity;
import com.lannovik.acsp.software.customer.manage.ContactAddActivity;
import com.lannovik.acsp.software.customer.manage.ContactdescActivity;
import com.lannovik.acsp.software.customer.manage.CustomerActivity;
import com.lannovik.acsp.software.customer.manage.CustomerAddActivity;
import com.lannovik.acsp.software.customer.manage.CustomerAddRemarkActivity;
import com.lannovik.acsp.software.customer.manage.CustomerFollowActivity;
import com.lannovik.acsp.software.customer.manage.CustomerLevelActivity;
import com.lannovik.acsp.software.customer.manage.CustomerListActivity;
import com.lannovik.acsp.software.customer.manage.CustomerMarkActivity;
import com.lannovik.acsp.software.customer.manage.CustomerSearchActivity;
import com.lannovik.acsp.software.customer.manage.CustomerStatusActivity;
import com.lannovik.acsp.software.customer.manage.CustomerTimeSelectActivity;
import com.lannovik.acsp.software.customer.manage.CustomerdescActivity;
import com.lannovik.acsp.software.customer.manage.PeopleSelectActivity;
import com.lannovik.acsp.software.message.RemindManageActivity;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lannovik.acsp.software.customer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerManageTest extends AppRunner {
	/**
	 * The settle result is not asserted. A list that is still refreshing is returned as it is, and
	 * each caller checks the content it needs.
	 */
	private static CustomerListActivity list() throws Exception {
		final CustomerListActivity a = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		settle(() -> !rows(a.listview).contains("正在刷新..."));
		return a;
	}

	/**
	 * String.valueOf turns a missing name into "null" instead of throwing.
	 */
	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> r : rows) out.add(String.valueOf(r.get("userclientname")));
		return out;
	}

	/** opens a picker from the screen, taps the row text and lets the picker close */
	private static void pick(android.app.Activity from, int row, Class<? extends android.app.Activity> picker, String text) throws Exception {
		from.findViewById(row).performClick();
		final android.app.Activity p = next(from, picker);
		// The first ListView in the picker's window is taken as its option list.
		final ListView lv = lists(p.getWindow().getDecorView()).get(0);
		assertTrue(settle(() -> rows(lv).contains(text)));
		tapRow(lv, text);
		// Tapping an option must finish the picker; that is how the chosen value reaches the
		// calling screen.
		assertTrue(p.isFinishing());
	}

	@Test
	public void listPagesAndKeepsTheFirstPageOffline() throws Exception {
		login("admin", "admin123");
		String tag = "翻页" + System.nanoTime();
		// That is 21 rows with one tag, one more than a page, so exactly one row is left for the
		// second page.
		for (int i = 0; i < 21; i++) customer(tag + "-" + i, "1", "1");
		final CustomerListActivity a = list();
		assertEquals(20, a.listmap_customer.size());
		// The first page holds 20 rows, newest first, so -20 leads and -0 is left for page two.
		assertEquals(tag + "-20", names(a.listmap_customer).get(0));
		// A full first page leaves the list flagged as able to load more.
		assertTrue(a.listview.isloading);
		a.onFooterRefresh();
		assertTrue(settle(() -> names(a.listmap_customer).contains(tag + "-0")));
		assertTrue(rows(a.listview).contains(tag + "-0"));
		// the first page stays in the local cache for this account, shown before the server answers
		CustomerListActivity again = Robolectric.buildActivity(CustomerListActivity.class).create().get();
		assertTrue(names(again.listmap_customer).contains(tag + "-1"));
	}

	@Test
	public void searchFindsByName() throws Exception {
		login("admin", "admin123");
		String name = "搜索客户" + System.nanoTime();
		customer(name, "1", "1");
		// A second customer with another name checks that the search narrows to exactly one
		// result.
		customer("别的客户" + System.nanoTime(), "1", "1");
		CustomerListActivity a = list();
		a.findViewById(R.id.ll_customerscreen_search).performClick();
		final CustomerSearchActivity s = next(a, CustomerSearchActivity.class);
		((EditText) s.findViewById(R.id.edit_customersearch_content)).setText(name);
		s.findViewById(R.id.text_customersearch_ok).performClick();
		final ListView lv = (ListView) s.findViewById(R.id.listview_customersearch);
		assertTrue(settle(() -> rows(lv).contains(name)));
		assertEquals(1, s.listmap_customer.size());
		tapRow(lv, name);
		// The tap starts CustomerActivity. The intent is popped and only its target class is
		// checked.
		assertEquals(CustomerActivity.class.getName(), org.robolectric.Shadows.shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchLoadsTheNextPageIntoItsList() throws Exception {
		login("admin", "admin123");
		String tag = "搜索翻页" + System.nanoTime();
		for (int i = 0; i < 21; i++) customer(tag + "-" + i, "1", "1");
		final CustomerSearchActivity s = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
		((EditText) s.findViewById(R.id.edit_customersearch_content)).setText(tag);
		s.findViewById(R.id.text_customersearch_ok).performClick();
		// listmap_customer can still be null before the first search answer arrives, hence the
		// null guard.
		assertTrue(settle(() -> s.listmap_customer != null && s.listmap_customer.size() == 20));
		s.onFooterRefresh();
		assertTrue(settle(() -> s.listmap_customer.size() == 21));
		// the list view itself is told of the added row
		ListView lv = (ListView) s.findViewById(R.id.listview_customersearch);
		// The ListView's own count must match its adapter's. This shows the view was told of the
		// appended row, not just its backing list.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void filterByTypeFollowerAndCreationDay() throws Exception {
		login("admin", "admin123");
		String tag = "筛选" + System.nanoTime();
		// 甲 matches both the chosen type "1" and the follower "2". 乙 differs in the second
		// argument and 丙 in the third, so each filter excludes one customer.
		customer(tag + "甲", "1", "2");
		customer(tag + "乙", "2", "2");
		customer(tag + "丙", "1", "3");
		final CustomerListActivity a = list();
		a.findViewById(R.id.img_customerlist_select).performClick();
		pick(a, R.id.rl_customerscreen_busitype, BusiTypeActivity.class, "制造业");
		// busitype holds the id of the tapped option; the 制造业 row maps to "1".
		assertEquals("1", a.busitype);
		// the follower: 研发部 -> 张三 in the field-work tree
		a.findViewById(R.id.rl_customerscreen_followman).performClick();
		final PeopleSelectActivity p = next(a, PeopleSelectActivity.class);
		final ListView top = lists(p.getWindow().getDecorView()).get(0);
		assertTrue(settle(() -> rows(top).contains("研发部")));
		tapRow(top, "研发部");
		// The department tap brings up the people list. All ListViews are scanned for the person's
		// row, and the last one containing it wins.
		settle(() -> true);
		ListView people = null;
		for (ListView lv : lists(p.getWindow().getDecorView())) if (rows(lv).contains("张三")) people = lv;
		tapRow(people, "张三");
		assertEquals("2", a.followman);
		// created from today to today
		a.findViewById(R.id.rl_customerscreen_createtime).performClick();
		CustomerTimeSelectActivity t = next(a, CustomerTimeSelectActivity.class);
		for (int id : new int[] { R.id.rl_createtime_start, R.id.rl_createtime_end }) {
			// Each date row opens a DatePickerDialog. Confirming it unchanged keeps today, so the
			// range runs from today to today.
			t.findViewById(id).performClick();
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle(() -> true);
		}
		// The label is expected in the yyyy-MM-dd form that LocalDate.toString gives.
		assertEquals(java.time.LocalDate.now().toString(), ((android.widget.TextView) t.findViewById(R.id.text_createtime_end)).getText().toString());
		t.findViewById(R.id.img_createtime_ok).performClick();
		assertTrue(t.isFinishing());
		a.findViewById(R.id.btn_customerscreen_ok).performClick();
		assertTrue(settle(() -> !rows(a.listview).contains("正在刷新...")));
		assertTrue(names(a.listmap_customer).contains(tag + "甲"));
		assertFalse(names(a.listmap_customer).contains(tag + "乙"));
		assertFalse(names(a.listmap_customer).contains(tag + "丙"));
	}

	@Test
	public void typeFilterOpensWithNoBusinessTypes() throws Exception {
		login("admin", "admin123");
		List<Map<String, Object>> types = server().store().table("busiTypes");
		List<Map<String, Object>> seeded;
		// The types are emptied while holding the store's monitor. The finally block refills them,
		// so later tests still see them even if an assertion here fails.
		synchronized (server().store()) {
			seeded = new ArrayList<Map<String, Object>>(types);
			types.clear();
		}
		try {
			CustomerListActivity a = list();
			a.findViewById(R.id.img_customerlist_select).performClick();
			a.findViewById(R.id.rl_customerscreen_busitype).performClick();
			final BusiTypeActivity p = next(a, BusiTypeActivity.class);
			final ListView lv = lists(p.getWindow().getDecorView()).get(0);
			// With no types to show, the picker must still leave its refreshing state rather than
			// keep the placeholder row.
			assertTrue(settle(() -> !rows(lv).contains("正在刷新...")));
		} finally {
			synchronized (server().store()) {
				types.addAll(seeded);
			}
		}
	}

	@Test
	public void filteredListLeavesTheCacheWhole() throws Exception {
		login("admin", "admin123");
		String tag = "缓存" + System.nanoTime();
		customer(tag + "甲", "1", "1");
		customer(tag + "乙", "2", "1");
		final CustomerListActivity a = list();
		a.findViewById(R.id.img_customerlist_select).performClick();
		pick(a, R.id.rl_customerscreen_busitype, BusiTypeActivity.class, "制造业");
		a.findViewById(R.id.btn_customerscreen_ok).performClick();
		// The wait lasts until the filtered answer replaces the list, that is, until 乙 with type
		// "2" has dropped out.
		assertTrue(settle(() -> !names(a.listmap_customer).contains(tag + "乙")));
		// the next start shows the cache before the server answers: the whole list, not the filtered one
		CustomerListActivity again = Robolectric.buildActivity(CustomerListActivity.class).create().get();
		// Built with create() only, the screen shows the cache. It must still hold 乙, so a
		// filtered answer never overwrites the cached list.
		assertTrue(names(again.listmap_customer).contains(tag + "乙"));
	}

	@Test
	public void addCustomerWithPickersAndMap() throws Exception {
		login("admin", "admin123");
		final CustomerListActivity a = list();
		a.findViewById(R.id.img_customerlist_edit).performClick();
		final CustomerAddActivity add = next(a, CustomerAddActivity.class);
		String name = "新客户" + System.nanoTime();
		((EditText) add.findViewById(R.id.text_customeradd_name)).setText(name);
		((EditText) add.findViewById(R.id.text_customeradd_shortname)).setText("新客");
		((EditText) add.findViewById(R.id.text_customeradd_mobile)).setText("13911112222");
		// Each pick stores an option id. The assertions below pin them: 零售业 is "2", 重要客户 "1", 已签约
		// "2" and 商务谈判 "3".
		pick(add, R.id.rl_customeradd_busitype, BusiTypeActivity.class, "零售业");
		pick(add, R.id.rl_customeradd_clientLevel, CustomerLevelActivity.class, "重要客户");
		pick(add, R.id.rl_customeradd_clientstatus, CustomerStatusActivity.class, "已签约");
		pick(add, R.id.rl_customeradd_clientfollow, CustomerFollowActivity.class, "商务谈判");
		add.findViewById(R.id.rl_customeradd_followman).performClick();
		final PeopleSelectActivity p = next(add, PeopleSelectActivity.class);
		final ListView top = lists(p.getWindow().getDecorView()).get(0);
		// Here the top list already holds the person, so one tap picks the follower, stored as
		// "1".
		assertTrue(settle(() -> rows(top).contains("王经理")));
		tapRow(top, "王经理");
		// the place from the map: the current location's address
		add.findViewById(R.id.img_customeradd_location).performClick();
		final CustomerMarkActivity m = next(add, CustomerMarkActivity.class);
		// The confirm button becomes visible only once a location and address are available, and
		// the wait covers that lookup.
		assertTrue(settle(() -> m.findViewById(R.id.img_customer_mark_ok).getVisibility() == android.view.View.VISIBLE));
		m.findViewById(R.id.img_customer_mark_ok).performClick();
		assertTrue(m.isFinishing());
		add.findViewById(R.id.img_customeradd_ok).performClick();
		assertTrue(settle(() -> add.isFinishing()));
		Map<String, Object> c = stored("customers", "userclientname", name);
		assertEquals("2", c.get("busitype"));
		assertEquals("1", c.get("clientlevel"));
		assertEquals("2", c.get("clientstatus"));
		assertEquals("3", c.get("clientfollow"));
		assertEquals("1", c.get("followman"));
		// Only non-emptiness is checked for the place, because the address depends on the location
		// the environment reports.
		assertFalse(String.valueOf(c.get("locationname")).isEmpty());
		assertFalse(String.valueOf(c.get("latitudeposition")).isEmpty());
		assertTrue(settle(() -> names(a.listmap_customer).contains(name)));
	}

	@Test
	public void customerWithoutNameIsRefused() throws Exception {
		login("admin", "admin123");
		// Comparing the row count before and after shows that the refused form sent nothing to the
		// server.
		int before = server().store().table("customers").size();
		CustomerAddActivity add = Robolectric.buildActivity(CustomerAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.text_customeradd_shortname)).setText("无名");
		add.findViewById(R.id.img_customeradd_ok).performClick();
		assertEquals("名称不能为空", lastToast());
		assertFalse(add.isFinishing());
		assertEquals(before, server().store().table("customers").size());
	}

	/** the list, then the customer's two tabs, reached as the user reaches them */
	private static CustomerActivity open(CustomerListActivity a, String name) throws Exception {
		tapRow(a.listview, name);
		final CustomerActivity c = next(a, CustomerActivity.class);
		// The result is ignored. This only gives the customer's tabs time to load in the
		// background.
		settle(() -> true);
		return c;
	}

	@Test
	public void editAndDeleteFromTheDetails() throws Exception {
		login("admin", "admin123");
		String name = "改名前" + System.nanoTime();
		Map<String, Object> row = customer(name, "1", "2");
		CustomerListActivity a = list();
		final CustomerActivity c = open(a, name);
		assertTrue(texts(c).contains(name));
		// The follower id "2" seeded with the row must appear on the details as the follower's
		// name.
		assertTrue(texts(c).contains("张三"));
		c.findViewById(R.id.img_customerdata_edit).performClick();
		final CustomerAddActivity edit = next(c, CustomerAddActivity.class);
		String renamed = "改名后" + System.nanoTime();
		((EditText) edit.findViewById(R.id.text_customeradd_name)).setText(renamed);
		edit.findViewById(R.id.img_customeradd_ok).performClick();
		assertTrue(settle(() -> edit.isFinishing()));
		// This relies on row being the map the store keeps, so the server's update is visible
		// here. The follower must survive an edit that changed only the name.
		assertEquals(renamed, row.get("userclientname"));
		assertEquals("2", row.get("followman"));
		assertTrue(texts(c).contains(renamed));
		c.findViewById(R.id.img_customerdata_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> c.isFinishing()));
		assertNull(stored("customers", "id", row.get("id")));
	}

	@Test
	public void contactsAddEditAndDelete() throws Exception {
		login("admin", "admin123");
		String name = "联系客户" + System.nanoTime();
		Map<String, Object> row = customer(name, "1", "1");
		final CustomerActivity c = open(list(), name);
		c.findViewById(R.id.text_customer_contact).performClick();
		// The result is ignored. The contact tab only needs time to load before its add icon is
		// used.
		settle(() -> true);
		c.findViewById(R.id.img_customercontact_add).performClick();
		final ContactAddActivity add = next(c, ContactAddActivity.class);
		((EditText) add.findViewById(R.id.text_contactadd_name)).setText("赵六");
		((EditText) add.findViewById(R.id.text_contactadd_degreename)).setText("采购经理");
		((EditText) add.findViewById(R.id.text_contactadd_mobile)).setText("13700000006");
		((EditText) add.findViewById(R.id.text_contactadd_email)).setText("zhao@example.com");
		add.findViewById(R.id.img_contactadd_ok).performClick();
		assertTrue(settle(() -> add.isFinishing()));
		Map<String, Object> m = stored("clientRelMen", "clientid", row.get("id"));
		assertEquals("赵六", m.get("relusername"));
		final ListView lv = (ListView) c.findViewById(R.id.list_customercontact);
		((com.lannovik.acsp.software.view.ListViewHeaderRefresh) lv).onHeaderRefresh();
		assertTrue(settle(() -> rows(lv).contains("赵六")));
		tapRow(lv, "赵六");
		final ContactdescActivity d = next(c, ContactdescActivity.class);
		assertTrue(settle(() -> texts(d).contains("zhao@example.com") && texts(d).contains(name)));
		d.findViewById(R.id.img_contactdesc_edit).performClick();
		final ContactAddActivity edit = next(d, ContactAddActivity.class);
		((EditText) edit.findViewById(R.id.text_contactadd_degreename)).setText("总经理");
		edit.findViewById(R.id.img_contactadd_ok).performClick();
		assertTrue(settle(() -> edit.isFinishing()));
		// m is the stored contact map, so reading it again shows the edit.
		assertEquals("总经理", m.get("degreename"));
		d.findViewById(R.id.img_contactdesc_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> d.isFinishing()));
		assertNull(stored("clientRelMen", "id", m.get("id")));
		// Once the details screen closes, the still-open contact list must drop the row without
		// any further refresh from the test.
		assertTrue(settle(() -> !rows(lv).contains("赵六")));
	}

	@Test
	public void remarksAddShowAndDelete() throws Exception {
		login("admin", "admin123");
		String name = "备注客户" + System.nanoTime();
		Map<String, Object> row = customer(name, "1", "1");
		final CustomerActivity c = open(list(), name);
		c.findViewById(R.id.img_customerdata_remark).performClick();
		final CustomerAddRemarkActivity r = next(c, CustomerAddRemarkActivity.class);
		((EditText) r.findViewById(R.id.text_customer_addremark_content)).setText("下周再去拜访");
		r.findViewById(R.id.img_customer_addremark_ok).performClick();
		assertTrue(settle(() -> r.isFinishing()));
		final ListView lv = (ListView) c.findViewById(R.id.list_customer_remark);
		assertTrue(settle(() -> rows(lv).contains("下周再去拜访")));
		Map<String, Object> m = stored("clientCommons", "clientid", row.get("id"));
		// the details screen a reminder opens shows the customer and its remark
		Intent i = new Intent().putExtra("id", String.valueOf(row.get("id")));
		final CustomerdescActivity d = Robolectric.buildActivity(CustomerdescActivity.class, i).setup().get();
		assertTrue(settle(() -> texts(d).contains(name) && texts(d).contains("下周再去拜访")));
		// delete from the row
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_customerremarkitem_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> !rows(lv).contains("下周再去拜访")));
		assertNull(stored("clientCommons", "id", m.get("id")));
	}

	@Test
	public void customerReminderListsAndOpens() throws Exception {
		// li adds a customer that zhang follows
		login("li", "li123");
		list(); // the add screen is opened from the list, which it refreshes
		CustomerAddActivity add = Robolectric.buildActivity(CustomerAddActivity.class).setup().get();
		String name = "提醒客户" + System.nanoTime();
		((EditText) add.findViewById(R.id.text_customeradd_name)).setText(name);
		((EditText) add.findViewById(R.id.text_customeradd_shortname)).setText("提醒");
		((EditText) add.findViewById(R.id.text_customeradd_mobile)).setText("13911113333");
		// The picker ids are set directly instead of through the pickers. Setting followmanid to
		// "2" makes the account that logs in next the follower.
		add.busitypeid = add.levelid = add.statusid = add.followid = "1"; // as the pickers leave them
		add.followmanid = "2";
		add.findViewById(R.id.img_customeradd_ok).performClick();
		assertTrue(settle(() -> add.isFinishing()));
		// zhang's customer reminders list it and open the customer
		login("zhang", "zhang123");
		RemindManageActivity r = Robolectric.buildActivity(RemindManageActivity.class).setup().get();
		final ListView lv = (ListView) r.findViewById(R.id.listview_remindmanage);
		((ListViewHeaderRefresh) lv).onHeaderRefresh();
		assertTrue(settle(() -> rows(lv).contains("李四添加了一条客户信息")));
		tapRow(lv, "李四添加了一条客户信息");
		// Tapping the reminder must open the details of the customer that was just added.
		final CustomerdescActivity d = next(r, CustomerdescActivity.class);
		assertTrue(settle(() -> texts(d).contains(name)));
	}
}
