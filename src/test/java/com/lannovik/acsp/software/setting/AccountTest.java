/*
 * Drives the Setting tab's account screens under Robolectric and checks each outcome against both
 * the app's shared preferences and the server data reached through server().store(). Most tests
 * start from profile(), which creates a fresh account, logs it in and follows the person row into
 * ProfileActivity; the admin test creates its own account instead. Each step clicks a view, then
 * builds the next activity from the intent the previous one started. Results that arrive later,
 * such as toasts, token changes or uploads, are polled with waitFor. The "user" and "oauth"
 * preference files are read through pref to see the session the app keeps.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.album.ImageCutActivity;
import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.user.FindPwdTest;
import com.lannovik.acsp.software.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out, token refresh, change and reset the password, profile and avatar, from the Setting tab. */
public class AccountTest extends AppRunner {
	/** the new account of the test: {login, password, mobile} */
	private String[] account;

	/** a new account logged in, on its ProfileActivity (Setting tab, the person row) */
	private ActivityController<ProfileActivity> profile() throws Exception {
		// Only profile() assigns account, so tests that call it can use account[0..2] afterwards
		// for login, password and mobile.
		account = FindPwdTest.newAccount();
		MainActivity main = SettingEntriesTest.settingTab(account[0], account[1]);
		main.findViewById(R.id.main_setting_person).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so it is read once
		// here and handed to buildActivity with the extras the click put on it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		// The controller is returned rather than the activity so tests can later call
		// pause().resume() on the same ProfileActivity.
		return Robolectric.buildActivity(ProfileActivity.class, next).setup();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; a missing key yields "", so a cleared session and a never-written
	 * key compare the same.
	 */
	static String pref(Activity a, String file, String key) {
		return a.getSharedPreferences(file, 0).getString(key, "");
	}

	/**
	 * Depth-first, parent before children: the root itself is returned if it matches, otherwise
	 * the first match in child order, or null if no view matches.
	 */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void logsOutAndTheLoginScreenRemembersTheAccount() throws Exception {
		ProfileActivity p = profile().get();
		p.findViewById(R.id.rl_profile_logout).performClick();
		// Logout goes through a confirmation dialog; only its ok button performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_base_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref(p, "user", "accountId"));
		assertEquals("", pref(p, "oauth", "access_token"));
		// A new LoginActivity built with no intent must stay open, because the session is gone,
		// and must prefill the login field with the remembered account.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(account[0], ((EditText) login.findViewById(R.id.login_account)).getText().toString());
		assertEquals("示例单位", ((EditText) login.findViewById(R.id.login_organ)).getText().toString());
	}

	@Test
	public void expiredTokenIsRefreshedAndARevokedOneSendsToLogin() throws Exception {
		ProfileActivity p = profile().get();
		final String old = pref(p, "oauth", "access_token");
		// Marking the stored token expired forces refreshtoken to obtain a new one rather than
		// keep the old.
		server().store().expire(old);
		p.refreshtoken();
		// The refresh completes later, so the test polls until the saved token differs from old.
		assertTrue(waitFor(() -> !old.equals(pref(p, "oauth", "access_token"))));
		// The new token has to resolve on the server to the same login name.
		assertEquals(account[0], server().store().accountForToken(pref(p, "oauth", "access_token")).get("loginName"));
		// Revoking by account id makes the next refresh fail, and the expected path is: finish,
		// start LoginActivity, clear the account id.
		server().store().revoke(pref(p, "user", "accountId"));
		p.refreshtoken();
		assertTrue(waitFor(() -> p.isFinishing()));
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref(p, "user", "accountId"));
	}

	@Test
	public void avatarGoesUpWithTheTokenRefreshedMeanwhile() throws Exception {
		ActivityController<ProfileActivity> c = profile();
		ProfileActivity p = c.get();
		final String old = pref(p, "oauth", "access_token");
		server().store().expire(old);
		p.refreshtoken();
		assertTrue(waitFor(() -> !old.equals(pref(p, "oauth", "access_token"))));
		// a cut picture, as ImageCutActivity leaves it
		Bimp.selectBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// With selectBitmap and fileName set as the cut screen leaves them, ProfileActivity has a
		// pending picture to upload.
		Bimp.fileName = "face.png";
		// The pause and resume cycle is what leads to the upload, which is then detected by a blob
		// appearing under "avatar:" plus the account id.
		c.pause().resume();
		String id = pref(p, "user", "accountId");
		assertTrue(waitFor(() -> server().store().blob("avatar:" + id) != null));
	}

	@Test
	public void changesThePassword() throws Exception {
		ProfileActivity p = profile().get();
		p.findViewById(R.id.rl_profile_changpwd).performClick();
		// ChangePwdActivity is built from the intent the change-password row started.
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		((EditText) c.findViewById(R.id.text_old_loginpwd)).setText(account[1]);
		((EditText) c.findViewById(R.id.text_new_loginpwd)).setText("x" + account[1]);
		((EditText) c.findViewById(R.id.text_confirm_loginpwd)).setText("y" + account[1]);
		// New and confirm differ only in their prefix ("x" against "y"), which must be refused
		// with a toast.
		c.findViewById(R.id.btn_change_loginpwd).performClick();
		assertEquals("新密码与确认密码不一致", lastToast());
		((EditText) c.findViewById(R.id.text_confirm_loginpwd)).setText("x" + account[1]);
		// Once confirm matches new, success finishes the screen and sends the user to login.
		c.findViewById(R.id.btn_change_loginpwd).performClick();
		assertTrue(waitFor(() -> c.isFinishing()));
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// Logging in with "x" plus the old password proves the server stored the change.
		login(account[0], "x" + account[1]);
	}

	@Test
	public void adminSeesAUserAndResetsThePassword() throws Exception {
		String[] a = FindPwdTest.newAccount();
		// The account row is read before the admin logs in, only to get the accountId that
		// UserActivity needs.
		Map<String, Object> row = server().store().accountByLogin(a[0]);
		login("admin", "admin123");
		Bundle b = new Bundle();
		b.putString("accountId", (String) row.get("accountId"));
		b.putString("userName", a[0]);
		b.putString("accountName", a[0]);
		b.putString("fpCount", "0");
		b.putString("imgPath", "");
		// UserActivity is opened directly with these extras; the mobile a[2] appears only after
		// its own load, hence the wait.
		UserActivity u = Robolectric.buildActivity(UserActivity.class, new Intent().putExtras(b)).setup().get();
		assertTrue(waitFor(() -> texts(u).contains(a[2])));
		assertTrue(texts(u).contains("员工"));
		u.findViewById(R.id.rl_user_password).performClick();
		// ResetPwdActivity receives the intent started by the password row, and with it the user's
		// extras.
		ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
		((EditText) r.findViewById(R.id.text_new_resetpwd)).setText("reset" + a[1]);
		((EditText) r.findViewById(R.id.text_confirm_resetpwd)).setText("reset" + a[1]);
		r.findViewById(R.id.btn_change_resetpwd).performClick();
		assertTrue(waitFor(() -> r.isFinishing()));
		assertEquals("恭喜你,重置密码成功", lastToast());
		// Logging in with the reset password shows the server applied it to that user.
		login(a[0], "reset" + a[1]);
	}

	@Test
	public void profileShowsTheAccountAndSavesAnEditedName() throws Exception {
		ActivityController<ProfileActivity> c = profile();
		ProfileActivity p = c.get();
		// The profile shows the login name, the mobile and the role text.
		assertTrue(texts(p).contains(account[0]));
		assertTrue(texts(p).contains(account[2]));
		assertTrue(texts(p).contains("员工"));
		p.findViewById(R.id.rl_profile_alias).performClick();
		ModifyProfileActivity m = Robolectric.buildActivity(ModifyProfileActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		String name = "改名" + account[0];
		((EditText) m.findViewById(R.id.et_profile_modify_text)).setText(name);
		m.findViewById(R.id.btn_profile_modify_save).performClick();
		// The edit screen finishes at once, without waiting for the server; the success toast
		// arrives only after the profile resumes.
		assertTrue(m.isFinishing());
		c.pause().resume();
		assertTrue(waitFor(() -> "修改用户信息成功".equals(lastToast())));
		// The new name must reach all three places: the server row, the "user" preferences and the
		// profile's texts.
		assertEquals(name, server().store().accountByLogin(account[0]).get("userName"));
		assertEquals(name, pref(p, "user", "userName"));
		assertTrue(texts(p).contains(name));
	}

	/** the device's media store, holding one picture */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so the instance Robolectric creates and the test share it; it must be set before
		 * any query.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its uri, selection or order, answers one row whose value is path.
		 */
		public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
			MatrixCursor m = new MatrixCursor(c);
			m.addRow(new Object[] { path });
			return m;
		}
		/**
		 * Every picture is reported as PNG, and writes do nothing.
		 */
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void picksCutsUploadsAndShowsTheAvatar() throws Exception {
		ActivityController<ProfileActivity> c = profile();
		ProfileActivity p = c.get();
		// A 300×200 PNG in the cache dir is the source; the avatar checks below expect width 200
		// after cutting.
		File f = new File(p.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Pictures.path = f.getPath();
		Robolectric.buildContentProvider(Pictures.class).create("media");

		p.findViewById(R.id.rl_profile_avatar).performClick();
		// The avatar row opens a popup window, not a dialog, so it is fetched from the application
		// shadow.
		PopupWindow pop = shadowOf(p.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_photo_photo).performClick();
		TestPicActivity pick = Robolectric.buildActivity(TestPicActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) find(pick.getWindow().getDecorView(), v -> v instanceof GridView);
		// The grid fills later; it should end with exactly one item, the single picture Pictures
		// returns.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
		grid.performItemClick(null, 0, 0);
		ImageCutActivity cut = Robolectric.buildActivity(ImageCutActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
		// The cut screen's confirm button is located by its text, since the test searches for it
		// by predicate.
		find(cut.getWindow().getDecorView(), v -> v instanceof Button && "确定".equals(((Button) v).getText().toString())).performClick();
		assertTrue(cut.isFinishing());

		// As in the earlier avatar test, resuming leads to the upload; both the server blob and an
		// imgPath starting "avatar/" are awaited.
		c.pause().resume();
		String id = pref(p, "user", "accountId");
		assertTrue(waitFor(() -> server().store().blob("avatar:" + id) != null && pref(p, "user", "imgPath").startsWith("avatar/")));
		ImageView avatar = (ImageView) p.findViewById(R.id.profile_avatar);
		// The avatar must show a bitmap 200 wide, the width of the cut picture.
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200));

		avatar.performClick();
		// Tapping the avatar opens the full-size viewer, which must show the same 200-wide
		// picture.
		ShowHeadpicActivity show = Robolectric.buildActivity(ShowHeadpicActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		ImageView big = (ImageView) show.findViewById(R.id.show_headpic_imageview);
		assertTrue(waitFor(() -> big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 200));
	}
}
