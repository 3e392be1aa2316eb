/*
 * Checks the login screen's outcomes. fill starts the stub server, builds a fresh LoginActivity,
 * types organization, account and password and presses login, returning the screen so each test
 * can inspect what followed. Success starts MainActivity and stores the login name, while a wrong
 * password and each blank field end in their own toasts. A saved login makes the next start skip
 * the form.
 */
package com.lannovik.acsp.software.user;

import android.content.Intent;
import android.widget.EditText;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppRunner {
	private LoginActivity fill(String organ, String account, String pwd) {
		server();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_organ)).setText(organ);
		((EditText) a.findViewById(R.id.login_account)).setText(account);
		((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void logsInAndLandsOnMain() throws Exception {
		final LoginActivity a = fill("示例单位", "zhang", "zhang123");
		// The waitFor result is not asserted here; the assertNotNull below fails if no screen was
		// started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhang", a.getSharedPreferences("user", 0).getString("loginName", ""));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity a = fill("示例单位", "zhang", "nope");
		waitFor(() -> lastToast() != null);
		assertEquals("用户名或密码不正确", lastToast());
	}

	@Test
	public void eachEmptyFieldShowsItsMessage() throws Exception {
		// Blank fields are reported at once without a server round trip, so the toast is read
		// without waiting; each call leaves the other two fields filled.
		fill("示例单位", "", "zhang123");
		assertEquals("账户不能为空!", lastToast());
		fill("示例单位", "zhang", "");
		assertEquals("密码不能为空!", lastToast());
		fill("", "zhang", "zhang123");
		assertEquals("机构不能为空!", lastToast());
	}

	@Test
	public void nextStartLogsInByItself() throws Exception {
		// The saved session makes a freshly built login screen forward to MainActivity and finish
		// itself.
		login("zhang", "zhang123");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
