/*
 * Exercises camera management as admin: cameras are put straight into the store's "cameras" table
 * by camera(), then the list, add, edit, delete and play flows are driven and checked against
 * screen text and the store. Polling uses DeviceManageTest.until so the main looper's delayed work
 * also runs, and list rows are located by text with find and row. playsACamera sets the system
 * property "vstc2.camera" before opening the list, and noCamera clears it after every test so it
 * never carries over.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.ipcamera.PlayActivity;
import com.lannovik.acsp.software.work.AddCameraActivity;
import com.lannovik.acsp.software.work.CameraManageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.lannovik.acsp.software.setting.DeviceManageTest.confirm;
import static com.lannovik.acsp.software.setting.DeviceManageTest.find;
import static com.lannovik.acsp.software.setting.DeviceManageTest.row;
import static com.lannovik.acsp.software.setting.DeviceManageTest.unique;
import static com.lannovik.acsp.software.setting.DeviceManageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cameras: CameraManageActivity's list, adding and editing (AddCameraActivity), deleting and playing one (NativeCaller stand-in). */
public class CameraManageTest extends AppRunner {
	@After
	public void noCamera() {
		System.clearProperty("vstc2.camera");
	}

	/**
	 * Each camera gets a fresh id from nextId and goes in as a LinkedHashMap; the same map object
	 * is returned so a test can read its id.
	 */
	private Map<String, Object> camera(String name, String did, String pwd) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", String.valueOf(server().store().nextId()));
		c.put("cameraUser", name);
		c.put("cameraDID", did);
		c.put("cameraPwd", pwd);
		server().store().table("cameras").add(c);
		return c;
	}

	/**
	 * Logs in as admin, opens the list, and waits until a row shows the given text.
	 */
	private ActivityController<CameraManageActivity> list(final String shown) throws Exception {
		login("admin", "admin123");
		ActivityController<CameraManageActivity> c = Robolectric.buildActivity(CameraManageActivity.class).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.cameramanage_list);
		assertTrue(until(() -> find(lv, shown) > 0));
		return c;
	}

	/** Opens AddCameraActivity with the intent, sets the name (and uid and password when given) and saves. */
	private AddCameraActivity save(Intent i, String name, String did, String pwd) throws Exception {
		final AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, i).setup().get();
		((EditText) add.findViewById(R.id.edit_addcamera_name)).setText(name);
		// A null did means editing: the uid and password fields are left as the form filled them.
		if (did != null) {
			((EditText) add.findViewById(R.id.edit_addcamera_uid)).setText(did);
			((EditText) add.findViewById(R.id.edit_addcamera_pwd)).setText(pwd);
		}
		add.findViewById(R.id.btn_addcamera_ok).performClick();
		// Saving completes later, and the form finishing is the sign it is done; the activity is
		// returned so the caller can check its title.
		assertTrue(until(() -> add.isFinishing()));
		return add;
	}

	@Test
	public void addsAndEditsACamera() throws Exception {
		String first = unique("门口");
		camera(first, unique("VSTC-"), "1");
		ActivityController<CameraManageActivity> c = list(first);
		CameraManageActivity a = c.get();
		a.findViewById(R.id.img_cameramanage_add).performClick();
		final String did = unique("VSTA-"), name = unique("大厅");
		AddCameraActivity add = save(shadowOf(a).getNextStartedActivity(), name, did, "888888");
		// The title shows add mode here and edit mode at the second save; both use the same form.
		assertEquals("添加摄像机", ((TextView) add.findViewById(R.id.text_addcamera_title)).getText().toString());
		assertEquals("恭喜你,摄像机添加成功", lastToast());
		Map<String, Object> saved = server().store().find("cameras", "cameraDID", did);
		assertEquals(name, saved.get("cameraUser"));

		c.pause().resume();
		final ListView lv = (ListView) a.findViewById(R.id.cameramanage_list);
		assertTrue(until(() -> find(lv, name) > 0));
		// row() builds a new row view through the adapter, and the button on it still reaches the
		// activity's handler.
		row(lv, name).findViewById(R.id.btn_cameramanage_item_update).performClick();
		AddCameraActivity edit = save(shadowOf(a).getNextStartedActivity(), name + "改", null, null);
		assertEquals("修改摄像机", ((TextView) edit.findViewById(R.id.text_addcamera_title)).getText().toString());
		assertEquals("恭喜你,摄像机修改成功", lastToast());
		// saved was fetched before the edit, yet shows the new name, so the edit updated the
		// store's row map in place; the DID is unchanged because null was passed.
		assertEquals(name + "改", saved.get("cameraUser"));
		assertEquals(did, saved.get("cameraDID"));
	}

	@Test
	public void deletesACamera() throws Exception {
		final String name = unique("仓库");
		Map<String, Object> cam = camera(name, unique("VSTD-"), "1");
		final ListView lv = (ListView) list(name).get().findViewById(R.id.cameramanage_list);
		// Delete asks for confirmation in an AlertDialog first.
		row(lv, name).findViewById(R.id.btn_cameramanage_item_del).performClick();
		confirm();
		assertTrue(until(() -> "恭喜你,删除摄像机成功".equals(lastToast())));
		assertNull(server().store().find("cameras", "id", cam.get("id")));
		// After the toast the camera is gone from both the store and the list.
		assertTrue(find(lv, name) < 0);
	}

	@Test
	public void playsACamera() throws Exception {
		String name = unique("前门"), did = unique("VSTP-");
		camera(name, did, "123456");
		// did, user and password joined by "|", with the same password the camera was stored with.
		System.setProperty("vstc2.camera", did + "|admin|123456");
		final CameraManageActivity a = list(name).get();
		ListView lv = (ListView) a.findViewById(R.id.cameramanage_list);
		int i = find(lv, name);
		// The row's position is passed as both position and id.
		lv.performItemClick(row(lv, name), i, i);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// gets it.
		assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals("连接成功", lastToast());
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
		assertTrue(texts(p).contains(did));
		ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		// The video view is reached by position, the third child of the layout's root.
		final ImageView video = (ImageView) root.getChildAt(2);
		// A drawable on the video view shows a frame arrived, and the loading text must be gone by
		// then.
		assertTrue(until(() -> video.getDrawable() != null));
		assertFalse(texts(p).contains("正在加载视频..."));
	}
}
