/*
 * Drives the punch-device screens as admin against the store's "devices" and "deviceCommands"
 * tables, and supplies the static helpers until, find, row, confirm and unique that the camera
 * tests import. list() waits until the row "前台考勤机" is loaded; that device and the offline
 * "研发中心考勤机" are expected in the server data, since no test here inserts them. device() adds extra
 * devices straight to the store. scanInto renders a QR code, feeds it to the scanner screen and
 * returns its result to the calling screen.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Punch devices: DeviceManageActivity's list, adding by number or by scanning, time sync and removal. */
public class DeviceManageTest extends AppRunner {
	/** Like waitFor, but lets the main looper's clock run too (the screens load 500 ms after a refresh). */
	static boolean until(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds: that is 20 s of looper time plus about 4 s of real sleep before giving
		// up and returning false.
		for (int i = 0; i < 200; i++) {
			// Each round moves the main looper's clock forward 100 ms and runs what falls due, so
			// a 500 ms delayed reload runs by the fifth round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			// The real sleep gives background threads time to deliver responses between rounds.
			Thread.sleep(20);
		}
		return false;
	}

	/** The position in a list (its header included) of the row whose texts include text, or -1. */
	static int find(ListView list, String text) {
		// The scan starts after the headers so they never match, but positions still count them;
		// with one header, the first data row is 1.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			// With no convertView, getView builds a new row view for each call; list.getAdapter()
			// includes the headers, so i indexes it directly.
			if (has(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row of a list whose texts include text (as the list's adapter shows it), or null. */
	static View row(ListView list, String text) {
		int i = find(list, text);
		// The returned view is a new one built by the adapter, not the one on screen, so asserting
		// on it reflects the adapter's current data.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	private static boolean has(View v, String text) {
		// The whole text must be equal; a substring does not count.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requires that an AlertDialog is the latest dialog; clicks its positive button.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String unique(String prefix) {
		// The last 8 digits of nanoTime are appended: e.g. nanoTime 1234567890123 gives
		// "N67890123".
		return prefix + System.nanoTime() % 100000000L;
	}

	/** A new online device of the organization in the server's data. */
	static Map<String, Object> device(String no, String name) {
		// The device is stored online ("1"); the other listed keys are set to empty strings.
		Store st = server().store();
		Map<String, Object> d = new java.util.LinkedHashMap<String, Object>();
		d.put("id", String.valueOf(st.nextId()));
		d.put("deviceid", no);
		d.put("name", name);
		d.put("deviceStatus", "1");
		for (String k : new String[] { "deviceType", "deleteFlag", "offlineTime", "operCol", "selled", "macAddress", "orgid" }) {
			d.put(k, "");
		}
		st.table("devices").add(d);
		return d;
	}

	private ActivityController<DeviceManageActivity> list() throws Exception {
		login("admin", "admin123");
		ActivityController<DeviceManageActivity> c = Robolectric.buildActivity(DeviceManageActivity.class).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.devicemanage_list);
		assertTrue(until(() -> row(lv, "前台考勤机") != null));
		return c;
	}

	@Test
	public void listsTheDevicesAndSyncsTime() throws Exception {
		DeviceManageActivity a = list().get();
		ListView lv = (ListView) a.findViewById(R.id.devicemanage_list);
		View online = row(lv, "前台考勤机");
		assertTrue(has(online, "在线"));
		assertTrue(has(row(lv, "研发中心考勤机"), "离线"));
		// Counting synTime commands before the tap lets the test demand exactly one new command.
		int before = server().store().where("deviceCommands", "command", "synTime").size();
		online.findViewById(R.id.btn_devicemanage_item_syntime).performClick();
		assertTrue(until(() -> "恭喜你，系统同步时间指令下发成功".equals(lastToast())));
		assertEquals(before + 1, server().store().where("deviceCommands", "command", "synTime").size());
	}

	@Test
	public void addsADeviceByNumber() throws Exception {
		ActivityController<DeviceManageActivity> c = list();
		final DeviceManageActivity a = c.get();
		a.findViewById(R.id.img_devicemanage_add).performClick();
		// The add icon opens a dialog of choices; its network button leads to AddDeviceActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_popoudevice_network).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
		final AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, next).setup().get();
		final String no = unique("N");
		((EditText) add.findViewById(R.id.edit_adddevice_name)).setText("大门考勤机" + no);
		((EditText) add.findViewById(R.id.edit_adddevice_dno)).setText(no);
		add.findViewById(R.id.btn_adddevice_ok).performClick();
		assertTrue(until(() -> add.isFinishing()));
		assertEquals("恭喜你,设备添加成功", lastToast());
		assertEquals("大门考勤机" + no, server().store().find("devices", "deviceid", no).get("name"));
		// back on the list, it reloads
		c.pause().resume();
		final ListView lv = (ListView) a.findViewById(R.id.devicemanage_list);
		assertTrue(until(() -> row(lv, "大门考勤机" + no) != null));
	}

	@Test
	public void refusesAnEmptyDeviceNumber() throws Exception {
		login("admin", "admin123");
		// Built with no intent, then only the name is filled in, leaving the number empty.
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edit_adddevice_name)).setText("无编号");
		add.findViewById(R.id.btn_adddevice_ok).performClick();
		assertEquals("设备编号不为空!", lastToast());
		// The refused form must not have stored anything under that name.
		assertNull(server().store().find("devices", "name", "无编号"));
	}

	@Test
	public void fillsTheNumberByScanning() throws Exception {
		login("admin", "admin123");
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		EditText dno = (EditText) add.findViewById(R.id.edit_adddevice_dno);
		String no = unique("Q");
		scanInto(add, dno, no);
		assertEquals(no, dno.getText().toString());
	}

	/** Taps the scan icon at the right of the field, shows the scanner a QR code of text and hands its result back. */
	static void scanInto(Activity screen, EditText field, String text) throws Exception {
		// x lands 1 px inside the right padding area, where the scan icon sits: e.g. width 400 and
		// total right padding 60 give x = 341.
		float x = field.getWidth() - field.getTotalPaddingRight() + 1;
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at mid-height is what is dispatched, and the field is then expected
		// to start the scanner for a result.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
		// The intent is kept because receiveResult below must match the request it answers.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		final MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// Each QR module becomes a black or white pixel in a 200×200 ARGB bitmap.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int i = 0; i < 200; i++) {
				qr.setPixel(i, y, m.get(i, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// The bitmap is given to MipcaActivityCapture as a camera preview frame; the capture
		// screen should decode it and finish with RESULT_OK.
		MipcaActivityCapture.setPreviewFrame(qr);
		assertTrue(until(() -> capture.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture's result intent is delivered to the calling screen as its activity result,
		// which should fill the field.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
	}

	@Test
	public void removesADevice() throws Exception {
		final String name = unique("待删考勤机");
		Map<String, Object> d = device(unique("R"), name);
		DeviceManageActivity a = list().get();
		final ListView lv = (ListView) a.findViewById(R.id.devicemanage_list);
		assertTrue(until(() -> row(lv, name) != null));
		row(lv, name).findViewById(R.id.img_devicemanage_item_del).performClick();
		confirm();
		assertTrue(until(() -> "恭喜你,删除设备成功".equals(lastToast())));
		assertNull(server().store().find("devices", "id", d.get("id")));
		// The deleted row leaves the list, while the fixed device stays.
		assertTrue(until(() -> row(lv, name) == null));
		assertNotNull(row(lv, "前台考勤机"));
	}
}
