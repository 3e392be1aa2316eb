/*
 * Drives the app's version check against the stub server's stored "version" record, swapping in a
 * newer version for the length of each scenario. withNewVersion changes that shared record in
 * place and puts the old values back in a finally block, so later tests see the original record
 * even if a job fails. The first test goes through the Setting tab: the server's own version gives
 * a toast, and a newer one opens VersionActivity, whose OK button starts AppUpgradeService and
 * finishes the screen. The second test runs AppVersionService directly with a forced code, then
 * the upgrade service, and checks the progress text and the downloaded file's size.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.service.AppUpgradeService;
import com.lannovik.acsp.software.service.AppVersionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check (Setting tab, AppVersionService) offers the upgrade; AppUpgradeService downloads it. */
public class VersionTest extends AppRunner {
	/** runs the job while the server offers version 1.1 (code 2), then restores the server's version */
	private void withNewVersion(String forcecode, Job job) throws Exception {
		Map<String, Object> v = server().store().object("version");
		// A copy taken before any change, so the finally block can return the record to exactly
		// these keys and values.
		Map<String, Object> saved = new LinkedHashMap<String, Object>(v);
		v.put("version", "1.1");
		v.put("code", "2");
		// The forced test passes "2", the same as the offered code, and then expects the cancel
		// button to be hidden; the Setting tab test passes "0".
		v.put("forcecode", forcecode);
		v.put("content", "新增外勤轨迹");
		v.put("fileName", "CloudPoint-1.1.apk");
		try {
			job.run();
		} finally {
			// Clearing before putAll also drops any key the job added, so the shared map matches
			// the saved copy again.
			v.clear();
			v.putAll(saved);
		}
	}

	interface Job {
		void run() throws Exception;
	}

	@Test
	public void settingTabOffersTheNewVersion() throws Exception {
		MainActivity main = SettingEntriesTest.settingTab("zhang", "zhang123");
		// Forgets the services recorded by earlier steps, so the later getNextStartedService
		// returns the one the OK button starts.
		shadowOf(main.getApplication()).clearStartedServices();
		main.findViewById(R.id.rl_version).performClick();
		// With the server's own version the check ends in this toast instead of opening
		// VersionActivity.
		assertTrue(waitFor(() -> "已是最新版本".equals(lastToast())));
		withNewVersion("0", () -> {
			VersionActivity v = SettingEntriesTest.open(main, R.id.rl_version, VersionActivity.class);
			assertTrue(texts(v).contains("服务器上有最新版本v1.1,\n要进行版本更新吗？"));
			assertTrue(texts(v).contains("更新内容:\n新增外勤轨迹"));
			v.findViewById(R.id.btn_version_ok).performClick();
			Intent service = shadowOf(v).getNextStartedService();
			assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
			// The download URL must end with the offered fileName under /update/.
			assertTrue(service.getStringExtra("downloadUrl").endsWith("/update/CloudPoint-1.1.apk"));
			assertTrue(v.isFinishing());
		});
	}

	@Test
	public void forcedUpgradeIsDownloadedWithItsProgress() throws Exception {
		server();
		withNewVersion("2", () -> {
			Robolectric.buildService(AppVersionService.class, new Intent()).create().startCommand(0, 1);
			// The service runs the check in the background, so the test polls until it has started
			// the offer screen.
			assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
			Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			VersionActivity v = Robolectric.buildActivity(VersionActivity.class, offer).setup().get();
			assertEquals(View.GONE, v.findViewById(R.id.btn_version_cancel).getVisibility());
			v.findViewById(R.id.btn_version_ok).performClick();
			Intent start = shadowOf(v).getNextStartedService();
			// Storage is reported as mounted so the service has somewhere to write; the old file
			// is deleted first, so the 65536-byte length below can only come from this run.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			File apk = new File(new File(Environment.getExternalStorageDirectory(), "app"), "CloudPoint.apk");
			apk.delete();
			Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1);
			assertTrue(waitFor(() -> texts(v).contains("已下载 100%")));
			assertEquals(65536, apk.length());
		});
	}
}
