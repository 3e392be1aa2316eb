/*
 * Points the HTTP proxy port at a port with no listener and checks that the login screen reports
 * the failed request as "组织机构不存在", then puts the earlier proxy port back.
 */
package com.lannovik.acsp.software.util;

import android.widget.EditText;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

public class HttpSendTest extends AppRunner {
	/** A refused connection gives null, which the login screen reports as an unknown organization. */
	@Test
	public void refusedConnectionIsReportedByTheLoginScreen() throws Exception {
		server();
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port; closing it straight away leaves that port refusing
		// connections.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) a.findViewById(R.id.login_organ)).setText("示例单位");
			((EditText) a.findViewById(R.id.login_account)).setText("zhang");
			((EditText) a.findViewById(R.id.login_pwd)).setText("zhang123");
			a.findViewById(R.id.btn_login).performClick();
			waitFor(() -> lastToast() != null);
			assertEquals("组织机构不存在", lastToast());
		} finally {
			// Restored in finally so later tests reach the proxy port that was set before this
			// test.
			System.setProperty("http.proxyPort", port);
		}
	}
}
