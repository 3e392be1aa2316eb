/*
 * Drives the screen that lists one account's punch devices against the stub server: each test
 * seeds a fresh account and device through open, taps buttons on the device's row, and checks both
 * the toast and what the server stored. The account map the asserts read is the same object open
 * adds to the accounts table, so the screen's writes to devices and fpCount show up in it. open
 * must run before click, because click finds the row by the name of the device that open sets.
 */
package com.lannovik.acsp.software.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;

import static com.lannovik.acsp.software.setting.DeviceManageTest.confirm;
import static com.lannovik.acsp.software.setting.DeviceManageTest.device;
import static com.lannovik.acsp.software.setting.DeviceManageTest.find;
import static com.lannovik.acsp.software.setting.DeviceManageTest.row;
import static com.lannovik.acsp.software.setting.DeviceManageTest.unique;
import static com.lannovik.acsp.software.setting.DeviceManageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user on the punch devices and the user's fingerprints, from the user's device screen (UserDeviceAdapter). */
public class DeviceUserTest extends AppRunner {
	/**
	 * The seeded account row, replaced by each test's call to open.
	 */
	private Map<String, Object> account;
	/**
	 * The seeded device; its name finds the list row, and its id is the value of the account's
	 * devices field while bound.
	 */
	private Map<String, Object> device;

	/** A new account (a seed account's fields under a new id and name) and a new online device of the organization; the account is on the device when bound. */
	private UserInfomationAndDeviceActivity open(String fpCount, boolean bound) throws Exception {
		login("admin", "admin123");
		Store st = server().store();
		device = device(unique("U"), unique("指纹机"));
		// Copies zhang's seed row so the new account has every field the screen reads, then
		// overrides the identity and the fields under test.
		account = new LinkedHashMap<String, Object>(st.accountByLogin("zhang"));
		account.put("accountId", String.valueOf(st.nextId()));
		account.put("loginName", unique("fp"));
		account.put("accountName", account.get("loginName"));
		account.put("mobile", "");
		account.put("userName", "指纹用户");
		account.put("deleteFlag", "0");
		account.put("fpCount", fpCount);
		// Bound puts the device id in devices so the device is listed from the start; unbound
		// leaves it empty so the test can add it.
		account.put("devices", bound ? device.get("id") : "");
		st.table("accounts").add(account);
		Intent i = new Intent().putExtra("accountId", (String) account.get("accountId")).putExtra("userName", "指纹用户")
				.putExtra("accountName", (String) account.get("loginName")).putExtra("fpCount", fpCount);
		final UserInfomationAndDeviceActivity a = Robolectric.buildActivity(UserInfomationAndDeviceActivity.class, i).setup().get();
		// Waits for the screen's first load; the test fails here if the list never fills.
		assertTrue(until(() -> !a.listmap.isEmpty()));
		return a;
	}

	private void click(ListView lv, int button, final String toast) throws Exception {
		// Taps one button on the device's row; the toast must match exactly, and until gives up if
		// it never does.
		row(lv, (String) device.get("name")).findViewById(button).performClick();
		assertTrue(until(() -> toast.equals(lastToast())));
	}

	@Test
	public void putsTheUserOnADeviceEnrolsAndRemoves() throws Exception {
		UserInfomationAndDeviceActivity a = open("0", false);
		final ListView lv = (ListView) a.findViewById(R.id.listview_device);
		a.findViewById(R.id.img_user_information_add).performClick();
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		// The picker labels each device as its name, two spaces, then its device number.
		int i = find(items, device.get("name") + "  " + device.get("deviceid"));
		items.performItemClick(items.getChildAt(i), i, i);
		confirm();
		assertTrue(until(() -> "恭喜你,添加设备成功".equals(lastToast())));
		// Adding stores just the device id in the account's devices field.
		assertEquals(device.get("id"), account.get("devices"));
		assertTrue(until(() -> find(lv, (String) device.get("name")) > 0));

		click(lv, R.id.btn_user_deviceitem_input, "恭喜你，指令下发成功,请准备录入指纹");
		// Starting enrolment moves the stored fpCount from 0 to 1.
		assertEquals("1", account.get("fpCount"));

		row(lv, (String) device.get("name")).findViewById(R.id.img_user_deviceitem_del).performClick();
		confirm();
		assertTrue(until(() -> "恭喜你,移除设备成功".equals(lastToast())));
		// Removing sets devices to an empty string, and the row then leaves the list.
		assertEquals("", account.get("devices"));
		assertTrue(until(() -> find(lv, (String) device.get("name")) < 0));
	}

	@Test
	public void sendsTheUserAndReEnrolsAndSyncsFingerprints() throws Exception {
		// Starts with the device already bound and two fingerprints on record.
		UserInfomationAndDeviceActivity a = open("2", true);
		final ListView lv = (ListView) a.findViewById(R.id.listview_device);
		assertTrue(until(() -> find(lv, (String) device.get("name")) > 0));
		click(lv, R.id.btn_user_deviceitem_issued, "恭喜你,同步信息成功");
		click(lv, R.id.btn_user_deviceitem_rerecord, "恭喜你，指令下发成功,请准备重新录入指纹");
		click(lv, R.id.btn_user_deviceitem_sync, "恭喜你,同步指纹成功");
		// After re-enrolment and sync, the stored count reads 1, not the 2 it started with.
		assertEquals("1", account.get("fpCount"));
		StringBuilder done = new StringBuilder();
		for (Map<String, Object> c : server().store().where("deviceCommands", "accountId", account.get("accountId"))) {
			done.append(c.get("command")).append(' ');
		}
		// Each tap leaves one command row for the account; joined with spaces in the order where
		// returns them and trimmed, the three must read in tap order.
		assertEquals("synViewUser reRegUserFinger synUserFinger", done.toString().trim());
	}
}
