/*
 * Walks wifi device setup from picking a network to connecting a found device. The shadow
 * WifiManager gets one scan result so WifiActivity's popup list has a network to choose, and the
 * "xlw.device" system property supplies the device that WifiDeviceActivity finds. The @After
 * method clears that property because system properties are process-wide and would otherwise reach
 * other tests. The ssid and password chosen on the first screen reach the second screen as extras
 * of the next intent.
 */
package com.lannovik.acsp.software.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;

import static com.lannovik.acsp.software.setting.DeviceManageTest.find;
import static com.lannovik.acsp.software.setting.DeviceManageTest.row;
import static com.lannovik.acsp.software.setting.DeviceManageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wifi device setup: WifiActivity's network and password, then WifiDeviceActivity's smart config, search and connect (xlw stand-in). */
public class WifiDeviceTest extends AppRunner {
	@After
	public void noDevice() {
		System.clearProperty("xlw.device");
	}

	@Test
	public void configuresFindsAndConnectsADevice() throws Exception {
		login("admin", "admin123");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scan = new ArrayList<ScanResult>();
		// The capability string lists both WPA and WPA2, which the test expects the list to show
		// as "通过WPA_WPA2保护".
		scan.add(ShadowScanResult.newInstance("办公室", "00:11:22:33:44:55", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", -50, 2412));
		shadowOf(wifi).setScanResults(scan);
		// Pipe-separated device fields; the test later looks up the first two in the device list
		// and expects "A1B2C3", the value after SN= in the last field, as the toast.
		System.setProperty("xlw.device", "ACCF23A1B2C3|192.168.1.50|1.0|0|SN=A1B2C3 ver=1.0");

		WifiActivity w = Robolectric.buildActivity(WifiActivity.class).setup().get();
		w.findViewById(R.id.img_wifi_select).performClick();
		// The network chooser is a popup window, so its list is found through the latest popup and
		// not through the activity.
		final ListView networks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_wifi);
		assertTrue(until(() -> find(networks, "办公室") > 0));
		assertTrue(find(networks, "通过WPA_WPA2保护") > 0);
		int n = find(networks, "办公室");
		// The click passes the row's view, with position and id both set to the found index n.
		networks.performItemClick(row(networks, "办公室"), n, n);
		assertEquals("办公室", ((TextView) w.findViewById(R.id.text_wifi_name)).getText().toString());
		((EditText) w.findViewById(R.id.text_wifi_password)).setText("12345678");
		w.findViewById(R.id.btn_wifi_next).performClick();
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals("办公室", next.getStringExtra("ssid"));
		assertEquals("12345678", next.getStringExtra("password"));

		WifiDeviceActivity d = Robolectric.buildActivity(WifiDeviceActivity.class, next).setup().get();
		final ListView devices = (ListView) d.findViewById(R.id.list_wifidevice);
		assertTrue(until(() -> find(devices, "ACCF23A1B2C3") > 0));
		assertTrue(find(devices, "192.168.1.50") > 0);
		int i = find(devices, "ACCF23A1B2C3");
		devices.performItemClick(row(devices, "ACCF23A1B2C3"), i, i);
		// Connecting reports the device's serial as a toast, read by polling because the connect
		// finishes later.
		assertTrue(until(() -> "A1B2C3".equals(lastToast())));
	}
}
