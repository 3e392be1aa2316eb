/*
 * Exercises the admin's staff list and one employee's detail screen against the stub server.
 * employee adds a fresh account to the store, cloned from account 3, and returns the map it added,
 * so tests can see the screens' writes in it. settle lets the screens' delayed loads run before
 * list rows are read.
 */
package com.lannovik.acsp.software.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserManageTest extends StaffRunner {
	/** a new employee in the server's data, like 李四 but with an account of its own */
	static Map<String, Object> employee(String userName) {
		Store st = server().store();
		// Starts from account 3's fields, so role, type, org and work class match that seed
		// account.
		Map<String, Object> a = new LinkedHashMap<String, Object>(st.account("3"));
		String id = String.valueOf(st.nextId());
		a.put("accountId", id);
		// The login name and account name both come from the new id; for example, id 57 gives e57.
		a.put("loginName", "e" + id);
		a.put("accountName", "e" + id);
		a.put("userName", userName);
		// For a non-negative id, id mod 90000 plus 10000 has five digits, so the mobile has
		// eleven: id 57 gives 10057 and 13900010057.
		a.put("mobile", "139000" + (10000 + Integer.parseInt(id) % 90000));
		// devices is cleared so that the device part of the test starts with none.
		a.put("devices", "");
		a.put("password", "e123");
		st.table("accounts").add(a);
		return a;
	}

	@Test
	public void listsSearchesFiltersAndRefreshes() throws Exception {
		login("admin", "admin123");
		final UserManageActivity m = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.listview_adduser);
		// settle runs the list's delayed load until 张三 appears.
		assertTrue(settle(() -> names(list, "userName").contains("张三")));
		assertTrue(texts(m).contains("全部员工"));
		// search by the start of the account
		m.findViewById(R.id.img_adduser_search).performClick();
		EditText search = (EditText) m.findViewById(R.id.et_search);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("zhan");
		// The filter applies as the text changes; zhan matches only 张三's account, and the list is
		// read without waiting.
		assertEquals("[张三]", names(list, "userName").toString());
		search.setText("");
		assertTrue(names(list, "userName").contains("王经理"));
		// staff without fingerprints
		m.findViewById(R.id.ll_adduser_choose).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The filter dialog's no-fingerprint choice keeps 李四, drops 王经理 and retitles the header.
		d.findViewById(R.id.rl_dialoguser_nofingerprint).performClick();
		assertTrue(names(list, "userName").contains("李四"));
		assertTrue(!names(list, "userName").contains("王经理"));
		assertEquals("未录指纹用户", ((android.widget.TextView) m.findViewById(R.id.text_adduser_headtitle)).getText().toString());
		// pull to refresh brings a new colleague
		final String name = "Refresh" + System.nanoTime();
		employee(name);
		((ListViewHeaderRefresh) list).onHeaderRefresh();
		assertTrue(settle(() -> names(list, "userName").contains(name)));
	}

	@Test
	public void employeeSharesResetsPasswordAndGetsADevice() throws Exception {
		login("admin", "admin123");
		final String name = "Zhou" + System.nanoTime();
		final Map<String, Object> e = employee(name);
		final UserManageActivity m = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.listview_adduser);
		assertTrue(settle(() -> row(list, "userName", name) >= 0));
		list.getAdapter().getView(row(list, "userName", name), null, list).findViewById(R.id.rl_usermanage).performClick();
		final UserActivity u = Robolectric.buildActivity(UserActivity.class, next(m)).setup().get();
		assertTrue(settle(() -> texts(u).contains(e.get("mobile"))));
		// These values come from the fields copied from account 3.
		assertTrue(texts(u).containsAll(java.util.Arrays.asList(name, "员工", "外勤", "未绑定", "销售部", "标准工时")));
		// share
		u.findViewById(R.id.img_user_share).performClick();
		Intent share = next(u);
		assertEquals(ShareUser.class.getName(), share.getComponent().getClassName());
		// The share screen receives a text extra that holds the account name.
		assertTrue(share.getExtras().getString("text").contains(String.valueOf(e.get("accountName"))));
		// reset the password
		u.findViewById(R.id.rl_user_password).performClick();
		final ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class, next(u)).setup().get();
		((EditText) r.findViewById(R.id.text_new_resetpwd)).setText("new456");
		((EditText) r.findViewById(R.id.text_confirm_resetpwd)).setText("new456");
		r.findViewById(R.id.btn_change_resetpwd).performClick();
		assertTrue(settle(() -> r.isFinishing()));
		// The reset writes the new password into the stored account, and the final login checks
		// that it works.
		assertEquals("new456", e.get("password"));
		// devices: none yet; add the online one
		u.findViewById(R.id.rl_user_device).performClick();
		final UserInfomationAndDeviceActivity dv = Robolectric.buildActivity(UserInfomationAndDeviceActivity.class, next(u)).setup().get();
		// Waits until listmap_noadd has entries; with devices cleared, the message view is shown.
		assertTrue(settle(() -> dv.listmap_noadd.size() > 0));
		assertEquals(View.VISIBLE, dv.findViewById(R.id.text_user_information_message).getVisibility());
		dv.findViewById(R.id.img_user_information_add).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		// The add dialog's first choice is the seeded device, labelled with its name, two spaces,
		// then its device number.
		assertEquals("前台考勤机  10001", pick.getListView().getAdapter().getItem(0));
		pick.getListView().performItemClick(pick.getListView().getChildAt(0), 0, 0);
		// Selects the item, then confirms with the positive button.
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView devs = (ListView) dv.findViewById(R.id.listview_device);
		assertTrue(settle(() -> names(devs, "name").contains("前台考勤机")));
		// The stored devices field now holds that device's id, 1.
		assertEquals("1", e.get("devices"));
		login(String.valueOf(e.get("accountName")), "new456");
	}
}
