/*
 * Opens a colleague's profile from the address book and checks its actions. open waits for the
 * address book list, clicks the named colleague and builds UserPersonalActivity from the intent
 * that click started. The test then places a call through the dialog, opens the enlarged avatar
 * and opens the colleague's work logs, and finally checks that a profile without the log right
 * hides the log link.
 */
package com.lannovik.acsp.software.work;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.ShowHeadpicActivity;
import com.lannovik.acsp.software.setting.StaffRunner;
import com.lannovik.acsp.software.worklog.WorklogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserPersonalTest extends StaffRunner {
	private UserPersonalActivity open(String userName) throws Exception {
		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		final ListView list = (ListView) book.findViewById(R.id.listview_addressbook);
		assertTrue(settle(() -> names(list, "userName").contains(userName)));
		// Adds one to the index from names, the same offset AddressBookTest uses for this list.
		list.performItemClick(null, names(list, "userName").indexOf(userName) + 1, 0);
		final UserPersonalActivity p = Robolectric.buildActivity(UserPersonalActivity.class, next(book)).setup().get();
		assertTrue(settle(() -> texts(p).contains(userName)));
		return p;
	}

	@Test
	public void colleagueProfileCallsShowsAvatarAndLogs() throws Exception {
		login("zhang", "zhang123");
		UserPersonalActivity p = open("王经理");
		assertTrue(texts(p).containsAll(java.util.Arrays.asList("admin", "示例单位", "13800000001", "管理员", "内勤")));
		// call
		p.findViewById(R.id.img_userpersonal_phone).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's first item is the call label with two spaces before the number.
		assertEquals("拨打  13800000001", d.getListView().getAdapter().getItem(0));
		d.getListView().performItemClick(null, 0, 0);
		Intent call = next(p);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Choosing that item starts a direct call intent with a tel: URI of the same number.
		assertEquals("tel:13800000001", call.getDataString());
		// the enlarged avatar
		p.findViewById(R.id.fl_userpersonal_headpic).performClick();
		Intent pic = next(p);
		assertEquals(ShowHeadpicActivity.class.getName(), pic.getComponent().getClassName());
		// The avatar URL ends with accountId=1, the account of the profile being shown.
		assertTrue(pic.getExtras().getString("imgUrl").endsWith("downLoadUserImg?accountId=1"));
		// the colleague's work logs (the server says the colleague's logs are open to the group)
		View logs = p.findViewById(R.id.rl_userpersonal_worklog);
		assertEquals(View.VISIBLE, logs.getVisibility());
		logs.performClick();
		Intent wl = next(p);
		assertEquals(WorklogActivity.class.getName(), wl.getComponent().getClassName());
		// The log screen receives the colleague's account id as "author".
		assertEquals("1", wl.getExtras().getString("author"));
		// someone else's profile without that right shows no log link
		assertEquals(View.GONE, open("李四").findViewById(R.id.rl_userpersonal_worklog).getVisibility());
	}
}
