package com.lannovik.acsp.software;

import com.lannovik.acsp.software.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the server replacement, then the launcher activity; prints what the screen shows. */
public class AppStart extends AppRunner {
	@Test
	public void start() throws Exception {
		System.out.println("server replacement on port " + server().port());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> true);
		System.out.println("== " + login.getClass().getSimpleName());
		for (String s : texts(login)) {
			System.out.println(s);
		}
	}
}
