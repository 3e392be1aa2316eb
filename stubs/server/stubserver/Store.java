// Server replacement: the in-memory data, loaded from seed.json at start (organization, departments, accounts, ...).
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Map<String, Object>> seedObjects = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private long id = 1000;

	@SuppressWarnings("unchecked")
	static Store load() {
		Store s = new Store();
		try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) throw new IllegalStateException("seed.json not on the class path");
			Map<String, Object> seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
					.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
			seed = (Map<String, Object>) text(seed);
			for (Map.Entry<String, Object> e : seed.entrySet()) {
				if (e.getValue() instanceof List) s.tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
				else if (e.getValue() instanceof Map) s.seedObjects.put(e.getKey(), (Map<String, Object>) e.getValue());
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// the seed's pictures (base64, by the key their address names: "img/<name>" is served by ContentApi's img route)
		for (Map.Entry<String, Object> e : s.object("pictures").entrySet())
			s.putBlob(e.getKey(), java.util.Base64.getDecoder().decode(String.valueOf(e.getValue())));
		// the seed's accounts come into being with the server (a fresh company): no attendance before that
		for (Map<String, Object> a : s.table("accounts")) if (!a.containsKey("createTime")) a.put("createTime", Rows.stamp(java.time.LocalDateTime.now()));
		return s;
	}

	/**
	 * The seed's scalars as text, as the app reads them (it compares ids and flags as strings): 12 -> "12",
	 * 116.4 -> "116.4", true -> "true"; maps and lists keep their shape.
	 */
	@SuppressWarnings("unchecked")
	static Object text(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), text(e.getValue()));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) o) l.add(text(x));
			return l;
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) return String.valueOf(((Double) o).longValue());
		return o == null ? "" : String.valueOf(o);
	}

	/** a named collection, created on demand */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** a seed object (e.g. "organization", "version"), created on demand */
	public synchronized Map<String, Object> object(String name) {
		Map<String, Object> o = seedObjects.get(name);
		if (o == null) {
			o = new LinkedHashMap<String, Object>();
			seedObjects.put(name, o);
		}
		return o;
	}

	public synchronized long nextId() {
		return ++id;
	}

	/** the row of the table whose field equals value (compared as text), or null */
	public synchronized Map<String, Object> find(String table, String field, Object value) {
		String v = String.valueOf(value);
		for (Map<String, Object> row : table(table)) {
			if (v.equals(String.valueOf(row.get(field)))) return row;
		}
		return null;
	}

	public synchronized List<Map<String, Object>> where(String table, String field, Object value) {
		String v = String.valueOf(value);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (v.equals(String.valueOf(row.get(field)))) out.add(row);
		}
		return out;
	}

	public Map<String, Object> organization() {
		return object("organization");
	}

	public synchronized Map<String, Object> account(Object accountId) {
		return find("accounts", "accountId", accountId);
	}

	/** a live (not deleted) account by login name */
	public synchronized Map<String, Object> accountByLogin(String loginName) {
		for (Map<String, Object> a : table("accounts")) {
			if (loginName.equals(String.valueOf(a.get("loginName"))) && !"1".equals(String.valueOf(a.get("deleteFlag")))) return a;
		}
		return null;
	}

	public synchronized Map<String, Object> accountByMobile(String mobile) {
		for (Map<String, Object> a : table("accounts")) {
			if (mobile.equals(String.valueOf(a.get("mobile"))) && !"1".equals(String.valueOf(a.get("deleteFlag")))) return a;
		}
		return null;
	}

	/** appends an item to an account's reminder feed (type: a SystemConstant TYPE_ value) */
	public synchronized void feed(String accountId, String type, Map<String, Object> item) {
		Map<String, Object> f = new LinkedHashMap<String, Object>(item);
		if (!f.containsKey("feedId")) f.put("feedId", String.valueOf(nextId()));
		f.put("feedAccountId", accountId);
		f.put("feedType", type);
		if (!f.containsKey("feedTime")) f.put("feedTime", now());
		table("feeds").add(f);
	}

	/** the feed items of an account, oldest first */
	public synchronized List<Map<String, Object>> feedOf(String accountId) {
		return where("feeds", "feedAccountId", accountId);
	}

	// tokens
	public synchronized Map<String, Object> issueToken(String accountId) {
		String access = token(), refresh = token();
		accessTokens.put(access, accountId);
		refreshTokens.put(refresh, accountId);
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("access_token", access);
		t.put("token_type", "bearer");
		t.put("expires_in", 43199);
		t.put("refresh_token", refresh);
		t.put("scope", "read write");
		return t;
	}

	/** a new access token for a refresh token (which stays valid: the app keeps its first one), or null */
	public synchronized Map<String, Object> refresh(String refreshToken) {
		String acc = refreshTokens.get(refreshToken);
		if (acc == null) return null;
		String access = token();
		accessTokens.put(access, acc);
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("access_token", access);
		t.put("token_type", "bearer");
		t.put("expires_in", 43199);
		t.put("refresh_token", refreshToken);
		t.put("scope", "read write");
		return t;
	}

	/** ends one access token (a test can expire it to see the app refresh) */
	public synchronized void expire(String accessToken) {
		accessTokens.remove(accessToken);
	}

	public synchronized Map<String, Object> accountForToken(String token) {
		String acc = accessTokens.get(token);
		if (acc == null) return null;
		Map<String, Object> a = account(acc);
		return a == null || "1".equals(String.valueOf(a.get("deleteFlag"))) ? null : a;
	}

	/** ends every token of an account (deleted account, changed password) */
	public synchronized void revoke(String accountId) {
		accessTokens.values().removeIf(accountId::equals);
		refreshTokens.values().removeIf(accountId::equals);
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// SMS codes ("sent" by the password recovery; a run reads them here)
	public synchronized String newSmsCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		return code;
	}

	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	// uploaded files (avatars, images) by key
	public synchronized void putBlob(String key, byte[] data) {
		blobs.put(key, data);
	}

	public synchronized byte[] blob(String key) {
		return blobs.get(key);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
