// Server replacement: one request, its parameters merged from the query string, form, JSON or multipart body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
	public String method;
	public String path;
	public Headers headers;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** multipart files by part name; their file names in fileNames */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	public String body = "";
	public String pathVar = "";
	/** the matched route's path (without "/*") */
	public String route = "";
	public String token;
	public Map<String, Object> account;
	public Store store;

	/** the parameter or "" */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** the first non-empty parameter of the names, or "" */
	public String p(String... names) {
		for (String n : names) {
			String v = params.get(n);
			if (v != null && v.length() > 0) return v;
		}
		return "";
	}

	/** the account the bearer token belongs to, or HTTP 401 */
	public Map<String, Object> need() {
		if (account == null) throw new StubServer.Unauthorized();
		return account;
	}

	/** the caller's account id ("" without a token) */
	public String me() {
		return account == null ? "" : String.valueOf(account.get("accountId"));
	}

	static Req read(HttpExchange ex, String path, Store store) throws IOException {
		Req r = new Req();
		r.store = store;
		r.method = ex.getRequestMethod();
		r.path = path;
		r.headers = ex.getRequestHeaders();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) form(q, r.params);
		byte[] raw = readAll(ex.getRequestBody());
		String ct = r.headers.getFirst("Content-Type");
		ct = ct == null ? "" : ct.toLowerCase();
		if (ct.startsWith("multipart/")) {
			multipart(raw, ct, r);
		} else {
			r.body = new String(raw, StandardCharsets.UTF_8);
			String t = r.body.trim();
			if (t.startsWith("{") && (ct.contains("json") || ct.isEmpty() || ct.contains("text") || ct.contains("form"))) {
				try {
					JsonObject o = JsonParser.parseString(t).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : o.entrySet()) {
						JsonElement v = e.getValue();
						r.params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				} catch (RuntimeException notJson) {
					// plain body
				}
			} else if (t.contains("=") && !ct.contains("json") && !ct.startsWith("text/")) {
				form(t, r.params);
			}
		}
		String auth = r.headers.getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = auth.substring(7).trim();
		else if (r.params.containsKey("access_token")) r.token = r.params.get("access_token");
		if (r.token != null) r.account = store.accountForToken(r.token);
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = dec(i < 0 ? pair : pair.substring(0, i));
			into.put(k, i < 0 ? "" : dec(pair.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void multipart(byte[] raw, String ct, Req r) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		String b = ct.substring(bi + 9).split(";")[0].trim();
		if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(raw, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
			start += 2; // CRLF
			int next = indexOf(raw, delim, start);
			if (next < 0) break;
			int end = next - 2; // CRLF before the delimiter
			int he = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (he < 0 || he > end) break;
			String head = new String(raw, start, he - start, StandardCharsets.UTF_8);
			byte[] data = new byte[Math.max(0, end - (he + 4))];
			System.arraycopy(raw, he + 4, data, 0, data.length);
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (name != null) {
				if (fn != null) {
					r.files.put(name, data);
					r.fileNames.put(name, fn);
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String a) {
		for (String part : head.split("[;\r\n]")) {
			String t = part.trim();
			if (t.startsWith(a + "=")) {
				String v = t.substring(a.length() + 1);
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
