/*
 * Covers registration and both password recovery routes against the stub server. register posts
 * the registration form over HTTP as the register page's web view would, and newAccount uses it to
 * create a fresh account whose login, password and mobile all come from one nanoTime value.
 * fromLogin opens the recovery screen through the login link; each recovery test reads the SMS
 * code the server stored for the account's mobile, and setNewPassword completes on
 * FindPwdOkActivity and proves the new password by logging in. nextWhenStarted waits for a
 * screen's asynchronous start before taking the next activity.
 */
package com.lannovik.acsp.software.user;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.ASCPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from the login screen's link, and recover the password by account or by mobile. */
public class FindPwdTest extends AppRunner {
	/** posts the register page's form (as its web view would) and returns the page's answer */
	public static String register(String url, String login, String pwd, String mobile) throws Exception {
		// Starts the stub server first so the request to the given URL has something to answer it.
		server();
		// Only orgName is URL-encoded because it holds non-ASCII text; the other values are sent
		// as given.
		String form = "orgName=" + URLEncoder.encode("示例单位", "UTF-8") + "&loginName=" + login + "&userName=" + login
				+ "&mobile=" + mobile + "&password=" + pwd;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes the scanner's single token the whole response body.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return page;
	}

	/** a new account of the organization: {login, password, mobile} */
	public static String[] newAccount() throws Exception {
		// Up to eight digits; for example n = 1234567 gives login u1234567, password p1234567 and
		// mobile 13901234567, the %08d padding keeping the mobile at eleven digits.
		long n = System.nanoTime() % 100000000L;
		String[] a = { "u" + n, "p" + n, "139" + String.format("%08d", n) };
		assertTrue(register("http://attendance.example/cloudPoint-users/regapp.htm", a[0], a[1], a[2]).contains("注册成功"));
		return a;
	}

	/** next, once the screen has started it (after the server's answer) */
	static <T extends Activity> T nextWhenStarted(Activity from, Class<T> type) throws Exception {
		// waitFor returns whether the condition held, so asserting it turns a timeout into a
		// failure here.
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return next(from, type);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static FindPwdActivity fromLogin() throws Exception {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.text_findpwd).performClick();
		return nextWhenStarted(login, FindPwdActivity.class);
	}

	/** sets the new password on FindPwdOkActivity, then logs in with it */
	static void setNewPassword(FindPwdOkActivity ok, String login, String pwd) throws Exception {
		assertTrue(texts(ok).contains(login));
		type(ok, R.id.edit_findpwdok_pwd, pwd);
		type(ok, R.id.edit_findpwdok_confirmpwd, pwd);
		ok.findViewById(R.id.btn_findpwdok_ok).performClick();
		// A successful change returns to the login screen before the new password is tried.
		nextWhenStarted(ok, LoginActivity.class);
		login(login, pwd);
	}

	@Test
	public void registersFromTheLoginLink() throws Exception {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.text_register).performClick();
		RegisterActivity reg = nextWhenStarted(login, RegisterActivity.class);
		// The register screen loads its page into a web view; the test posts to that same URL so
		// the form reaches the server the app points at.
		String url = shadowOf((WebView) reg.findViewById(R.id.webview_help)).getLastLoadedUrl();
		assertEquals(ASCPUtil.getRegisterUrl(), url);
		String n = "r" + System.nanoTime() % 100000000L;
		assertTrue(register(url, n, n + "pw", "").contains("注册成功"));
		login(n, n + "pw");
		// A successful login stores the login name in the "user" preferences, which any activity
		// of the app can read.
		assertEquals(n, reg.getSharedPreferences("user", 0).getString("loginName", ""));
	}

	@Test
	public void recoversByAccountAndOrganization() throws Exception {
		String[] a = newAccount();
		FindPwdActivity find = fromLogin();
		type(find, R.id.edit_findpwd_account, a[0]);
		type(find, R.id.edit_findpwd_organ, "示例单位");
		find.findViewById(R.id.btn_findpwd).performClick();
		FindPwdCodeActivity code = nextWhenStarted(find, FindPwdCodeActivity.class);
		code.findViewById(R.id.btn_findpwdcode_code).performClick();
		// The code is requested in the background, so the test polls the store until a code exists
		// for the account's mobile a[2].
		assertTrue(waitFor(() -> server().store().lastSmsCode(a[2]) != null));
		type(code, R.id.edit_findpwdcode_code, server().store().lastSmsCode(a[2]));
		code.findViewById(R.id.btn_findpwdcode_ok).performClick();
		setNewPassword(nextWhenStarted(code, FindPwdOkActivity.class), a[0], "new" + a[1]);
	}

	@Test
	public void recoversByMobileAndSmsCode() throws Exception {
		String[] a = newAccount();
		FindPwdActivity find = fromLogin();
		// Switches the screen to the mobile route before filling the mobile and code fields.
		find.findViewById(R.id.radio_findpwd_phone).performClick();
		type(find, R.id.edit_findpwd_mobile, a[2]);
		find.findViewById(R.id.btn_findpwd_code).performClick();
		assertTrue(waitFor(() -> server().store().lastSmsCode(a[2]) != null));
		type(find, R.id.edit_findpwd_code, server().store().lastSmsCode(a[2]));
		find.findViewById(R.id.btn_findpwd).performClick();
		setNewPassword(nextWhenStarted(find, FindPwdOkActivity.class), a[0], "new" + a[1]);
	}
}
