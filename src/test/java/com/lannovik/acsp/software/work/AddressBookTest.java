/*
 * Exercises the address book's company and contacts tabs against the stub server's data and the
 * app's local caches. The company tab is checked for order, the side letter index, the cached user
 * list and the state-1 search; the contacts tab for contacts added straight into the server's
 * store, the state-2 search and paging. Two tests recreate or page the screen to check that tabs
 * and rows are neither repeated nor lost. The private row helper builds the ordered maps that the
 * store's tables take.
 */
package com.lannovik.acsp.software.work;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.manage.ContactdescActivity;
import com.lannovik.acsp.software.db.ContactDBHelper;
import com.lannovik.acsp.software.db.UserDBHelper;
import com.lannovik.acsp.software.setting.StaffRunner;
import com.lannovik.acsp.software.view.ListViewRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookTest extends StaffRunner {
	@Test
	public void companyTabListsColleaguesByLetterAndSearches() throws Exception {
		login("zhang", "zhang123");
		final AddressBookActivity a = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview_addressbook);
		// settle polls until the colleague list has loaded from the server.
		assertTrue(settle(() -> names(list, "userName").contains("王经理")));
		List<String> shown = names(list, "userName");
		// The expected order puts 李四 before 王经理 before 张三, matching the letter headers such as "L"
		// that group the names.
		assertTrue(shown.indexOf("李四") < shown.indexOf("王经理") && shown.indexOf("王经理") < shown.indexOf("张三"));
		assertTrue(texts(a).contains("L"));
		// the list is cached for this account
		assertEquals(shown.size(), new UserDBHelper(a).queryUserList("2").size());
		// the letter index moves the list to the first colleague under Z
		View index = a.findViewById(R.id.addressbook_assortview);
		// The centre of band 25 (0-based) of 27 equal bands; for a 270-pixel-high index, y = 255.
		float y = index.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		// An always-true condition only lets pending work on the main thread run.
		settle(() -> true);
		// The selected position is the name's index plus one, the same offset the other tests add
		// when clicking address book rows.
		assertEquals(shown.indexOf("张三") + 1, list.getSelectedItemPosition());

		// search (state 1): by the start of a name or account
		a.findViewById(R.id.ll_company_search).performClick();
		Intent i = next(a);
		// State 1 marks a colleague search; the contacts tab passes 2.
		assertEquals(1, i.getExtras().getInt("state"));
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		ListView found = (ListView) s.findViewById(R.id.listview_search);
		((EditText) s.findViewById(R.id.edit_search_content)).setText("Li");
		assertEquals("[李四]", names(found, "userName").toString());
		((EditText) s.findViewById(R.id.edit_search_content)).setText("nobody");
		assertEquals(0, found.getAdapter().getCount());
		((EditText) s.findViewById(R.id.edit_search_content)).setText("王");
		// Clicks the first result for "王"; its profile intent must carry accountId "1".
		found.performItemClick(null, 0, 0);
		Intent p = next(s);
		assertEquals(UserPersonalActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("1", p.getExtras().getString("accountId"));
	}

	@Test
	public void contactsTabListsCustomerContactsAndSearches() throws Exception {
		login("zhang", "zhang123");
		// The nanoTime suffix keeps the contact's name unique in a store that other tests also
		// fill.
		String name = "Qiao" + System.nanoTime();
		Store st = server().store();
		String cid = String.valueOf(st.nextId());
		// The customer is tied to "2", the same id the local caches are queried with in these
		// tests.
		st.table("customers").add(row("id", cid, "userclientname", "乔氏商贸", "followman", "2", "creator", "2"));
		st.table("clientRelMen").add(row("id", String.valueOf(st.nextId()), "clientid", cid, "relusername", name, "degreename", "经理",
				"mobile", "13900000009", "clientfax", "", "qq", "", "email", "", "weixin", "", "description", ""));

		final AddressBookActivity a = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		a.findViewById(R.id.text_contacts_addressbook).performClick();
		assertTrue(settle(() -> a.findViewById(R.id.listview_contractslist) != null
				&& names((ListView) a.findViewById(R.id.listview_contractslist), "relusername").contains(name)));
		assertTrue(new ContactDBHelper(a).queryContactList("2").size() >= 1);

		a.findViewById(R.id.ll_contactslist_search).performClick();
		Intent i = next(a);
		assertEquals(2, i.getExtras().getInt("state"));
		final SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		ListView found = (ListView) s.findViewById(R.id.listview_search);
		((EditText) s.findViewById(R.id.edit_search_content)).setText(name.toLowerCase());
		assertEquals("[" + name + "]", names(found, "relusername").toString());
		// The customer's name is shown after a further load, so it is polled for.
		assertTrue(settle(() -> texts(s).contains("乔氏商贸")));
		found.performItemClick(null, 0, 0);
		Intent d = next(s);
		assertEquals(ContactdescActivity.class.getName(), d.getComponent().getClassName());
		assertEquals("13900000009", d.getExtras().getString("mobile"));
	}

	@Test
	public void oneTabShowsAtATimeAfterTheScreenIsRecreated() throws Exception {
		login("zhang", "zhang123");
		final ActivityController<AddressBookActivity> c = Robolectric.buildActivity(AddressBookActivity.class).setup();
		assertTrue(settle(() -> texts(c.get()).contains("组织机构")));
		c.get().findViewById(R.id.text_contacts_addressbook).performClick();
		assertTrue(settle(() -> !texts(c.get()).contains("组织机构")));
		// turned, the screen comes back on the company tab alone; the contacts tab then replaces it
		c.recreate();
		assertTrue(settle(() -> texts(c.get()).contains("组织机构")));
		assertEquals(1, Collections.frequency(texts(c.get()), "组织机构"));
		assertEquals(1, Collections.frequency(texts(c.get()), "搜索"));
		c.get().findViewById(R.id.text_contacts_addressbook).performClick();
		settle(() -> true);
		assertEquals(1, Collections.frequency(texts(c.get()), "搜索"));
		assertTrue(!texts(c.get()).contains("组织机构"));
	}

	@Test
	public void contactsTabShowsTheRowsOfTheNextPage() throws Exception {
		login("zhang", "zhang123");
		String name = "Page" + System.nanoTime() + "-";
		Store st = server().store();
		String cid = String.valueOf(st.nextId());
		st.table("customers").add(row("id", cid, "userclientname", "乔氏商贸", "followman", "2", "creator", "2"));
		// Twenty-five contacts for one customer; after the first load name+24 shows but name+0
		// does not, so the rows span more than one page.
		for (int i = 0; i < 25; i++) {
			st.table("clientRelMen").add(row("id", String.valueOf(st.nextId()), "clientid", cid, "relusername", name + i, "degreename", "",
					"mobile", "", "clientfax", "", "qq", "", "email", "", "weixin", "", "description", ""));
		}

		final AddressBookActivity a = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		a.findViewById(R.id.text_contacts_addressbook).performClick();
		assertTrue(settle(() -> a.findViewById(R.id.listview_contractslist) != null
				&& names((ListView) a.findViewById(R.id.listview_contractslist), "relusername").contains(name + 24)));
		final ListViewRefresh list = (ListViewRefresh) a.findViewById(R.id.listview_contractslist);
		assertTrue(!names(list, "relusername").contains(name + 0));
		// scrolled to the end, the list asks for page 2 and shows its rows
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.scrollListBy(2000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(settle(() -> names(list, "relusername").contains(name + 0)));
		// scrolling down and back up shows every loaded row
		Set<String> seen = new HashSet<String>();
		// Forty steps down and sixty back up, 100 pixels each, collecting visible texts at every
		// step because only rows on screen have views.
		for (int i = 0; i < 100; i++) {
			seen.addAll(textsOf(list));
			list.scrollListBy(i < 40 ? 100 : -100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		for (int i = 0; i < 25; i++) {
			assertTrue(name + i, seen.contains(name + i));
		}
	}

	/**
	 * Takes key-value pairs in turn; an odd count makes kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> row(String... kv) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}
}
