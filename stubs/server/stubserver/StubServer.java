// Server replacement: the app's REST server rebuilt on the JDK's HTTP server, data in memory (Store, seeded from seed.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class StubServer {
	/**
	 * Thrown by Req.need() when the call carries no valid token: answered with code TOKEN ("0001") and HTTP 200,
	 * because the app's HttpSend drops the body of a non-2xx answer and the screens refresh the token on that code.
	 */
	public static final class Unauthorized extends RuntimeException {
		public Unauthorized() { super("unauthorized"); }
	}

	/** Thrown anywhere in an Api to answer fail(code, message) with HTTP 200. */
	public static final class Failure extends RuntimeException {
		public final String code;
		public Failure(String code, String message) { super(message); this.code = code; }
	}

	/** An answer sent with its own HTTP status (the /web community service answers 401, 404, ... as statuses). */
	public static final class Status {
		public final int code; public final Object body;
		public Status(int code, Object body) { this.code = code; this.body = body; }
	}

	/** the app's response codes (util/SystemConstant): ok, access token invalid, refresh token invalid, no right, already exists, approver is the applicant */
	public static final String OK = "0000", TOKEN = "0001", REFRESH = "0011", NO_RIGHT = "0013", EXISTS = "0020", SELF = "0025";
	/** a failure the app shows with its message (any code the app does not treat specially) */
	public static final String FAIL = "0002";
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static final class Route {
		final String method, path; final boolean prefix; final Api api;
		Route(String method, String path, Api api) {
			this.method = method; this.prefix = path.endsWith("/*");
			this.path = prefix ? path.substring(0, path.length() - 2) : path; this.api = api;
		}
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;
	private final List<Route> routes = new ArrayList<Route>();

	private StubServer(int port) throws IOException {
		store = Store.load();
		AccountApi.register(this);
		PunchApi.register(this);
		AttendanceApi.register(this);
		LeaveApi.register(this);
		StaffApi.register(this);
		DeviceApi.register(this);
		SettingApi.register(this);
		ContentApi.register(this);
		CustomerApi.register(this);
		CommunityApi.register(this);
		FeedApi.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newSingleThreadExecutor(); // one request at a time: the data in memory is changed by one thread
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public Store store() { return store; }

	/** method: "GET", "POST" or "*"; path: exact, or ending with "/*" for a prefix (the rest is Req.pathVar). */
	public void route(String method, String path, Api api) {
		routes.add(new Route(method, path, api));
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", OK);
		m.put("message", "success");
		m.put("data", data == null ? "" : data);
		return m;
	}

	public static Map<String, Object> fail(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		m.put("data", message);
		return m;
	}

	private Route find(String method, String path) {
		Route best = null;
		for (Route rt : routes) {
			if (!rt.method.equals("*") && !rt.method.equalsIgnoreCase(method)) continue;
			if (rt.prefix ? path.startsWith(rt.path + "/") || path.equals(rt.path) : path.equals(rt.path)) {
				if (!rt.prefix) return rt;
				if (best == null || rt.path.length() > best.path.length()) best = rt;
			}
		}
		return best;
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			Route rt = find(ex.getRequestMethod(), path);
			if (rt == null) {
				status = 404;
				out = GSON.toJson(fail("404", "no such url: " + path)).getBytes(StandardCharsets.UTF_8);
			} else {
				Req r = Req.read(ex, path, store);
				r.route = rt.path;
				if (rt.prefix) r.pathVar = path.length() > rt.path.length() ? path.substring(rt.path.length() + 1) : "";
				Object res;
				synchronized (store) {
					try {
						res = rt.api.handle(r);
					} catch (Failure f) {
						res = fail(f.code, f.getMessage());
					}
				}
				if (res instanceof Status) {
					status = ((Status) res).code;
					res = ((Status) res).body;
				}
				if (res instanceof byte[]) {
					out = (byte[]) res;
					type = "application/octet-stream";
				} else if (res instanceof String) {
					out = ((String) res).getBytes(StandardCharsets.UTF_8);
				} else {
					out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Unauthorized u) {
			out = GSON.toJson(fail(TOKEN, "access token invalid")).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(fail(FAIL, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// no kept-alive connections: a client that reuses one the server has dropped loses a POST
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8099);
		StubServer s = start(port);
		System.out.println("stub server on port " + s.port());
	}
}
