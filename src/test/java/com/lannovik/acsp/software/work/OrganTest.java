/*
 * Opens the organization screen from the address book and checks its panes. The root list shows
 * departments and the accounts held directly by the organization; choosing a department shows its
 * sibling departments in one list and its staff in another, and a colleague opens a profile. The
 * second test recreates the screen inside a department and checks that each pane appears once and
 * that back leads to a single root list.
 */
package com.lannovik.acsp.software.work;

import android.content.Intent;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.StaffRunner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrganTest extends StaffRunner {
	@Test
	public void organizationShowsDepartmentsAndTheirStaff() throws Exception {
		login("zhang", "zhang123");
		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		// The settle result is not asserted; it only waits until the organization entry exists.
		settle(() -> book.findViewById(R.id.rl_addressbook_organ) != null);
		book.findViewById(R.id.rl_addressbook_organ).performClick();
		final OrganActivity a = Robolectric.buildActivity(OrganActivity.class, next(book)).setup().get();
		// the top: the departments and the accounts of the organization itself
		final ListView root = (ListView) a.findViewById(R.id.list_organroot);
		assertTrue(settle(() -> names(root, "text").contains("研发部")));
		assertTrue(names(root, "text").contains("销售部"));
		assertTrue(names(root, "text").contains("王经理"));
		// 张三 belongs to a department, so it must not appear among the organization's own accounts.
		assertTrue(!names(root, "text").contains("张三"));
		// a department: its siblings on one side, its staff on the other
		root.performItemClick(null, names(root, "text").indexOf("研发部") + 1, 0);
		assertTrue(settle(() -> a.findViewById(R.id.listview_organdetails) != null
				&& names((ListView) a.findViewById(R.id.listview_organdetails), "text").contains("张三")));
		ListView deps = (ListView) a.findViewById(R.id.listview_organdepartment);
		assertEquals("[研发部, 销售部]", names(deps, "text").toString());
		// The department list takes positions without that offset: position 1 is 销售部, whose staff
		// include 李四.
		deps.performItemClick(null, 1, 0);
		final ListView details = (ListView) a.findViewById(R.id.listview_organdetails);
		assertTrue(settle(() -> names(details, "text").contains("李四")));
		// a colleague opens the profile
		details.performItemClick(null, names(details, "text").indexOf("李四"), 0);
		Intent p = next(a);
		assertEquals(UserPersonalActivity.class.getName(), p.getComponent().getClassName());
		// The profile intent carries the colleague's account id, "3" for 李四.
		assertEquals("3", p.getExtras().getString("accountId"));
	}

	@Test
	public void aDepartmentShowsOnceAfterTheScreenIsRecreated() throws Exception {
		login("zhang", "zhang123");
		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		settle(() -> book.findViewById(R.id.rl_addressbook_organ) != null);
		book.findViewById(R.id.rl_addressbook_organ).performClick();
		final ActivityController<OrganActivity> c = Robolectric.buildActivity(OrganActivity.class, next(book)).setup();
		final ListView root = (ListView) c.get().findViewById(R.id.list_organroot);
		assertTrue(settle(() -> names(root, "text").contains("研发部")));
		root.performItemClick(null, names(root, "text").indexOf("研发部") + 1, 0);
		assertTrue(settle(() -> texts(c.get()).contains("张三")));
		// turned, the screen comes back with the department's panes once, and back leads to one organization list
		c.recreate();
		assertTrue(settle(() -> texts(c.get()).contains("张三")));
		assertEquals(1, Collections.frequency(texts(c.get()), "张三"));
		assertEquals(1, Collections.frequency(texts(c.get()), "研发部"));
		c.get().findViewById(R.id.btn_organ_back).performClick();
		// "下拉刷新" is the root list's pull-to-refresh text, so its presence marks the return to the
		// organization list.
		assertTrue(settle(() -> texts(c.get()).contains("下拉刷新")));
		assertEquals(1, Collections.frequency(texts(c.get()), "研发部"));
	}
}
