// Server replacement: the Setting tab's entries (help topics and pages, product news and pages, feedback).
package stubserver;

import static stubserver.Rows.s;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SettingApi {
	private SettingApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		// the help and product lists are bare JSON arrays; each link opens a page served here
		s.route("GET", "/cloudPoint-help/api/help/index", r -> StubServer.GSON.toJson(list(st, "help", r, "help")));
		s.route("GET", "/cloudPoint-help/api/dongtai/index", r -> StubServer.GSON.toJson(list(st, "products", r, "dongtai")));
		s.route("GET", "/cloudPoint-help/help/*", r -> page(st, "help", r));
		s.route("GET", "/cloudPoint-help/dongtai/*", r -> page(st, "products", r));
		s.route("POST", AccountApi.API + "extend/submitFeedback", r -> {
			Map<String, Object> a = r.need();
			if (r.p("message").trim().isEmpty()) return StubServer.fail(StubServer.FAIL, "意见内容不能为空");
			st.table("feedback").add(Rows.row("id", st.nextId(), "accountId", a.get("accountId"), "message", r.p("message"),
					"time", Rows.stamp(LocalDateTime.now())));
			return StubServer.ok("");
		});
	}

	private static List<Map<String, Object>> list(Store st, String table, Req r, String dir) {
		String host = r.headers.getFirst("Host") == null ? "service.example" : r.headers.getFirst("Host");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : st.table(table)) {
			Map<String, Object> v = new java.util.LinkedHashMap<String, Object>(t);
			v.remove("content");
			v.put("link", "http://" + host + "/cloudPoint-help/" + dir + "/" + t.get("id") + ".htm");
			out.add(v);
		}
		return out;
	}

	private static Object page(Store st, String table, Req r) {
		Map<String, Object> t = st.find(table, "id", r.pathVar.replace(".htm", ""));
		if (t == null) throw new StubServer.Failure(StubServer.FAIL, "no such page");
		return "<html><head><meta charset=\"utf-8\"><title>" + t.get("name") + "</title></head><body><h3>" + t.get("name") + "</h3><p>"
				+ s(t.get("content")) + "</p></body></html>";
	}
}
