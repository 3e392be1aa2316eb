// Stand-in for the Weibo SDK's Oauth2AccessToken: a Weibo access token with its expiry time.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	/** Expiry, in milliseconds since the epoch; 0 when unknown. */
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String uid, String token, long expiresTime) {
		this.uid = uid == null ? "" : uid;
		this.token = token == null ? "" : token;
		this.expiresTime = expiresTime;
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now) from a sign-in answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return new Oauth2AccessToken();
		}
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			expiresIn = 0;
		}
		return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
				expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
	}

	/** A token is valid while it is non-empty and not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
