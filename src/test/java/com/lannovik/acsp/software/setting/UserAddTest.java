/*
 * Walks the add-employee form and its pickers, the employee detail screen's edit and delete
 * actions, and the form's own checks, all as admin against the stub server. menu opens the staff
 * list and taps an item in its add popup. Each picker is then built from the intent the form
 * started, chosen from, and finished, and a pause and resume of the form makes it show the
 * choices. Asserts read the stored account for the id each choice maps to.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAddTest extends StaffRunner {
	/** opens a picker from the form's row and waits for its list */
	static <T extends Activity> T picker(Activity form, int rowId, Class<T> type, final int listId, final String key, final String value) throws Exception {
		form.findViewById(rowId).performClick();
		// Builds the picker from the intent the form's tap started; next fails if the tap started
		// nothing.
		final T p = Robolectric.buildActivity(type, next(form)).setup().get();
		// Waits until the row to pick is loaded; value is compared with the row map's entry under
		// key, taken as text.
		assertTrue(settle(() -> row((ListView) p.findViewById(listId), key, value) >= 0));
		return p;
	}

	/** a tap on a row that acts through its own click listener (multiple choice) */
	static void tick(ListView list, String key, String value) {
		// value must be present, because row returns -1 otherwise and getView is then handed -1.
		list.getAdapter().getView(row(list, key, value), null, list).performClick();
	}

	/** UserManageActivity's add menu: item menuId */
	static Activity menu(int menuId) throws Exception {
		login("admin", "admin123");
		UserManageActivity m = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		m.findViewById(R.id.img_adduser_add).performClick();
		// The add button opens a popup window, and the item is found by id in the popup's content
		// view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuId).performClick();
		// Returns the staff list so the caller can take the form's intent from it with next.
		return m;
	}

	private static void fill(Activity f, String account, String name, String mobile, String pwd) {
		((EditText) f.findViewById(R.id.text_useradd_account)).setText(account);
		((EditText) f.findViewById(R.id.text_useradd_username)).setText(name);
		((EditText) f.findViewById(R.id.text_useradd_mobile)).setText(mobile);
		((EditText) f.findViewById(R.id.text_useradd_password)).setText(pwd);
	}

	@Test
	public void addsEmployeeThroughThePickersWhoThenLogsIn() throws Exception {
		ActivityController<AddUserActivity> c = Robolectric.buildActivity(AddUserActivity.class, next(menu(R.id.ll_menu_adduser))).setup();
		final AddUserActivity f = c.get();
		// The account gets a numeric suffix below 100000 so it stays unique across runs.
		String account = "wu" + System.nanoTime() % 100000;
		fill(f, account, "吴六", "13911112222", "wu123");
		// role
		UserRoleActivity role = picker(f, R.id.rl_useradd_roletype, UserRoleActivity.class, R.id.list_userrole, "name", "员工");
		ListView l = (ListView) role.findViewById(R.id.list_userrole);
		// Each single-choice picker closes itself on the item tap, as the finishing check shows.
		l.performItemClick(null, row(l, "name", "员工"), 0);
		assertTrue(role.isFinishing());
		// office staff, phone to be bound
		UserAttenActivity atten = picker(f, R.id.rl_useradd_attentype, UserAttenActivity.class, R.id.list_useratten, "name", "内勤");
		l = (ListView) atten.findViewById(R.id.list_useratten);
		l.performItemClick(null, row(l, "name", "内勤"), 0);
		UserBindActivity bind = picker(f, R.id.rl_useradd_bind, UserBindActivity.class, R.id.list_userblind, "name", "绑定");
		l = (ListView) bind.findViewById(R.id.list_userblind);
		// Picking 绑定 shows as 待绑定 on the form and is stored as bindFlag 1.
		l.performItemClick(null, row(l, "name", "绑定"), 0);
		// department: 销售部 inside the organization's tree
		UserOrganActivity organ = picker(f, R.id.rl_useradd_organ, UserOrganActivity.class, R.id.list_userorgan, "text", "示例单位");
		l = (ListView) organ.findViewById(R.id.list_userorgan);
		// The organization is the top row; its view contains the nested list of departments.
		View top = l.getAdapter().getView(row(l, "text", "示例单位"), null, l);
		ListView sub = (ListView) top.findViewById(R.id.listview_useroragn);
		sub.getAdapter().getView(row(sub, "text", "销售部"), null, sub).findViewById(R.id.rl_userorgan_name).performClick();
		assertTrue(organ.isFinishing());
		// work class
		UserWorkClassActivity wc = picker(f, R.id.rl_useradd_workclass, UserWorkClassActivity.class, R.id.list_userworkclass, "className", "晚班");
		l = (ListView) wc.findViewById(R.id.list_userworkclass);
		l.performItemClick(null, row(l, "className", "晚班"), 0);
		// punch places and devices (multiple choice, then OK)
		UserLocationActivity loc = picker(f, R.id.rl_useradd_punch, UserLocationActivity.class, R.id.list_userlocation, "localeTimeName", "研发中心");
		// Multiple-choice rows take taps on the row view itself, and the OK button then returns
		// the selection.
		tick((ListView) loc.findViewById(R.id.list_userlocation), "localeTimeName", "研发中心");
		loc.findViewById(R.id.img_user_location_ok).performClick();
		UserPunchDeviceActivity dev = picker(f, R.id.rl_useradd_device, UserPunchDeviceActivity.class, R.id.list_punchdevice, "name", "前台考勤机");
		tick((ListView) dev.findViewById(R.id.list_punchdevice), "name", "前台考勤机");
		dev.findViewById(R.id.img_user_punch_device_ok).performClick();
		// The form shows the picked values only after a pause and resume.
		c.pause().resume();
		assertTrue(texts(f).containsAll(java.util.Arrays.asList("员工", "内勤", "待绑定", "销售部", "晚班", "研发中心", "前台考勤机")));

		f.findViewById(R.id.img_useradd_ok).performClick();
		assertTrue(settle(() -> f.isFinishing()));
		assertEquals("恭喜你,添加员工成功", lastToast());
		Map<String, Object> a = server().store().accountByLogin(account);
		assertEquals("吴六", a.get("userName"));
		// The stored ids for each choice: role 员工 is 3, type 内勤 is 0, 销售部 is org 3, 晚班 is class 2,
		// 研发中心 is location 2, and 前台考勤机 is device 1.
		assertEquals("3", a.get("roleId"));
		assertEquals("0", a.get("accountType"));
		assertEquals("1", a.get("bindFlag"));
		assertEquals("3", a.get("orgId"));
		assertEquals("2", a.get("workClassId"));
		assertEquals("2", a.get("locations"));
		assertEquals("1", a.get("devices"));
		// the list shows the new employee, who can log in
		final ListView staff = (ListView) UserManageActivity.instance.findViewById(R.id.listview_adduser);
		assertTrue(settle(() -> row(staff, "accountName", account) >= 0));
		// Logging in with the chosen password shows the new account works.
		login(account, "wu123");
	}

	@Test
	public void editsAndDeletesAnEmployee() throws Exception {
		login("admin", "admin123");
		final String name = "Zheng" + System.nanoTime();
		// A fresh copy of 李四's account, so the edit and delete touch only this test's row.
		final Map<String, Object> e = UserManageTest.employee(name);
		final UserManageActivity m = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.listview_adduser);
		assertTrue(settle(() -> row(list, "userName", name) >= 0));
		list.getAdapter().getView(row(list, "userName", name), null, list).findViewById(R.id.rl_usermanage).performClick();
		ActivityController<UserActivity> uc = Robolectric.buildActivity(UserActivity.class, next(m)).setup();
		final UserActivity u = uc.get();
		// The mobile is unique to each employee, so seeing it means the detail screen has loaded
		// this employee.
		assertTrue(settle(() -> texts(u).contains(e.get("mobile"))));
		// edit: the form comes filled, the account locked
		u.findViewById(R.id.img_user_edit).performClick();
		final AddUserActivity f = Robolectric.buildActivity(AddUserActivity.class, next(u)).setup().get();
		assertTrue(texts(f).containsAll(java.util.Arrays.asList("修改员工资料", name, "外勤", "销售部")));
		// Editing keeps the login account fixed by disabling its field.
		assertTrue(!f.findViewById(R.id.text_useradd_account).isEnabled());
		((EditText) f.findViewById(R.id.text_useradd_username)).setText("郑七");
		((EditText) f.findViewById(R.id.text_useradd_mobile)).setText("15800001111");
		f.findViewById(R.id.img_useradd_ok).performClick();
		assertTrue(settle(() -> f.isFinishing()));
		// e is the map held in the store, so the saved edit shows up in it directly, and the org
		// stays 3.
		assertEquals("郑七", e.get("userName"));
		assertEquals("15800001111", e.get("mobile"));
		assertEquals("3", e.get("orgId"));
		// The detail screen shows the edited values after it resumes.
		uc.pause().resume();
		assertTrue(texts(u).containsAll(java.util.Arrays.asList("郑七", "15800001111")));
		// delete, after the question
		u.findViewById(R.id.img_user_del).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> u.isFinishing()));
		assertEquals("恭喜你,删除员工成功", lastToast());
		// Deleting marks the stored row with deleteFlag 1.
		assertEquals("1", e.get("deleteFlag"));
		// The list drops the deleted employee but still shows others such as 张三, so it was
		// reloaded and not just emptied.
		assertTrue(settle(() -> row(list, "userName", "郑七") < 0 && row(list, "userName", "张三") >= 0));
	}

	@Test
	public void workClassIsShownAndKeptThroughAnEdit() throws Exception {
		login("admin", "admin123");
		final String name = "Qian" + System.nanoTime();
		UserManageTest.employee(name);
		final UserManageActivity m = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.listview_adduser);
		assertTrue(settle(() -> row(list, "userName", name) >= 0));
		list.getAdapter().getView(row(list, "userName", name), null, list).findViewById(R.id.rl_usermanage).performClick();
		ActivityController<UserActivity> uc = Robolectric.buildActivity(UserActivity.class, next(m)).setup();
		final UserActivity u = uc.get();
		// The copied account carries work class 白班, which the detail screen shows.
		assertTrue(settle(() -> texts(u).contains("白班")));
		// saved without opening the work class picker
		u.findViewById(R.id.img_user_edit).performClick();
		final AddUserActivity f = Robolectric.buildActivity(AddUserActivity.class, next(u)).setup().get();
		f.findViewById(R.id.img_useradd_ok).performClick();
		assertTrue(settle(() -> f.isFinishing()));
		uc.pause().resume();
		// 白班 is still shown after the save and a resume, so an untouched picker keeps the stored
		// class.
		assertTrue(texts(u).contains("白班"));
	}

	@Test
	public void invalidMobileIsRefused() throws Exception {
		AddUserActivity f = Robolectric.buildActivity(AddUserActivity.class, next(menu(R.id.ll_menu_adduser))).setup().get();
		String account = "bad" + System.nanoTime() % 100000;
		fill(f, account, "错号", "12345", "bad123");
		f.findViewById(R.id.img_useradd_ok).performClick();
		// The refusal comes straight from the tap, before any looper work runs, and the form stays
		// open.
		assertEquals("手机号码格式不正确", lastToast());
		assertTrue(!f.isFinishing());
		// One looper round lets any posted request run, so the empty lookup below shows nothing
		// was stored.
		settle(() -> true);
		assertEquals(null, server().store().accountByLogin(account));
	}

	@Test
	public void commonWorkTimesArePicked() throws Exception {
		ActivityController<AddUserActivity> c = Robolectric.buildActivity(AddUserActivity.class, next(menu(R.id.ll_menu_adduser))).setup();
		AddUserActivity f = c.get();
		UserWorkTimeActivity wt = picker(f, R.id.rl_useradd_holidayrules, UserWorkTimeActivity.class, R.id.list_userworktime, "name", "单班工时");
		ListView l = (ListView) wt.findViewById(R.id.list_userworktime);
		// Both common work times are offered: 标准工时 and 单班工时.
		assertTrue(row(l, "name", "标准工时") >= 0);
		l.performItemClick(null, row(l, "name", "单班工时"), 0);
		assertTrue(wt.isFinishing());
		c.pause().resume();
		assertEquals("单班工时", ((TextView) f.findViewById(R.id.text_useradd_holidayrules)).getText().toString());
		// Picking 单班工时 sets the form's worktimeId to 2.
		assertEquals("2", f.worktimeId);
	}
}
