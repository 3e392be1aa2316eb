// Server replacement: the /web community service: talks (interacts) with replies and pictures, articles with comments.
package stubserver;

import static stubserver.ContentApi.*;
import static stubserver.Rows.num;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommunityApi {
	static final String WEB = "/web/api/v0.1/cloudpoint/";
	static final String ARTICLE_PAGE = "/web/article/";

	public static void register(StubServer s) {
		final Store st = s.store();
		// ---- talks ----
		web(s, "POST", WEB + "interacts/images", r -> {
			String url = imgUrl(r, upload(r).split(",")[0]);
			return row("guid", url, "bigUrl", url);
		});
		web(s, "POST", WEB + "interacts/posts", r -> {
			String me = ContentApi.me(r);
			if (r.p("content").trim().isEmpty() && r.p("images").isEmpty()) throw new Gone("400");
			List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : images(r, r.p("images"))) imgs.add(row("guid", i.get("thumbUrl"), "bigUrl", i.get("orignUrl")));
			Map<String, Object> t = row("id", nid(st), "author", me, "content", r.p("content"), "images", imgs,
					"createTime", System.currentTimeMillis());
			st.table("talks").add(t);
			for (Map<String, Object> a : liveAccounts(st))
				ContentApi.remind(st, r, a.get("accountId"), T_COMMUNICATE, s(t.get("id")), "1", "", s(t.get("content")));
			return talkView(st, t, 1, 0, true);
		});
		web(s, "GET", WEB + "interacts/posts", r -> {
			String me = ContentApi.me(r);
			int size = Math.max(1, num(r.p("size"), 10)), page = Math.max(1, num(r.p("page"), 1));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : newest(st.table("talks")))
				if (!"mypost".equals(r.p("type")) || me.equals(s(t.get("author")))) out.add(t);
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			// one row past the page tells the screen that more follow
			for (int i = (page - 1) * size; i < out.size() && i <= page * size; i++)
				views.add(talkView(st, out.get(i), 1, num(r.p("reply_size"), 3), "1".equals(r.p("reply_sort"))));
			return views;
		});
		web(s, "GET", WEB + "interacts/posts/*", r -> {
			r.need();
			Map<String, Object> t = st.find("talks", "id", r.pathVar);
			if (t == null) throw new Gone("404");
			return talkView(st, t, Math.max(1, num(r.p("page"), 1)), num(r.p("size"), 99), !"0".equals(r.p("sort")));
		});
		web(s, "DELETE", WEB + "interacts/posts/*", r -> {
			Map<String, Object> t = st.find("talks", "id", r.pathVar);
			if (t == null) throw new Gone("404");
			if (!ContentApi.me(r).equals(s(t.get("author")))) throw new Gone("403");
			st.table("talks").remove(t);
			st.table("talkReplies").removeIf(x -> s(t.get("id")).equals(s(x.get("postId"))));
			return row("id", t.get("id"));
		});
		web(s, "POST", WEB + "interacts/replies", r -> {
			String me = ContentApi.me(r);
			Map<String, Object> t = st.find("talks", "id", r.p("postId"));
			if (t == null) throw new Gone("404");
			if (r.p("content").trim().isEmpty()) throw new Gone("400");
			Map<String, Object> rp = row("id", nid(st), "postId", s(t.get("id")), "author", me, "sendTo", plainId(r.p("sendTo")),
					"content", r.p("content"), "createTime", System.currentTimeMillis());
			st.table("talkReplies").add(rp);
			for (String to : targets(t, rp))
				ContentApi.remind(st, r, to, T_COMMUNICATE, t.get("id") + "-" + rp.get("id"), "3", "", s(rp.get("content")));
			return replyView(st, rp);
		});
		web(s, "DELETE", WEB + "interacts/replies/*", r -> {
			Map<String, Object> rp = st.find("talkReplies", "id", r.pathVar);
			if (rp == null) throw new Gone("404");
			if (!ContentApi.me(r).equals(s(rp.get("author")))) throw new Gone("403");
			st.table("talkReplies").remove(rp);
			Map<String, Object> t = st.find("talks", "id", rp.get("postId"));
			if (t != null)
				for (String to : targets(t, rp))
					ContentApi.remind(st, r, to, T_COMMUNICATE, t.get("id") + "-" + rp.get("id") + "-" + nid(st), "4", "", "");
			return row("id", rp.get("id"));
		});

		// ---- articles (added on the server's side: see addArticle) and their comments ----
		web(s, "GET", WEB + "contents/articles", r -> {
			r.need();
			int size = Math.max(1, num(r.p("size"), 10)), page = Math.max(1, num(r.p("page"), 1));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : newest(st.table("articles")))
				if (r.p("category").isEmpty() || r.p("category").equals(s(a.get("category")))) out.add(a);
			Collections.sort(out, (x, y) -> s(y.get("sticky")).compareTo(s(x.get("sticky"))));
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * size; i < out.size() && i <= page * size; i++) views.add(articleView(st, out.get(i)));
			return views;
		});
		web(s, "GET", WEB + "contents/articles/*", r -> {
			r.need();
			Map<String, Object> a = st.find("articles", "cid", r.pathVar);
			if (a == null) throw new Gone("404");
			return articleView(st, a);
		});
		web(s, "GET", WEB + "contents/comments", r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.where("articleComments", "cid", r.p("id"))) out.add(new LinkedHashMap<String, Object>(c));
			return out;
		});
		web(s, "POST", WEB + "profile/comments", r -> {
			String me = ContentApi.me(r);
			Map<String, Object> a = st.find("articles", "cid", r.p("id"));
			if (a == null) throw new Gone("404");
			if (r.p("text").trim().isEmpty()) throw new Gone("400");
			Map<String, Object> c = row("id", nid(st), "cid", s(a.get("cid")), "author", me, "authorName", nameOf(st, me),
					"text", r.p("text"), "createTime", System.currentTimeMillis());
			st.table("articleComments").add(c);
			return c;
		});
		// the article's page (its permanentLink, shown in the details screen's web view): title, picture (its logo) if any, text; a visit counts
		s.route("GET", ARTICLE_PAGE + "*", r -> {
			Map<String, Object> a = st.find("articles", "cid", r.pathVar);
			if (a == null) return "<html><body>文章不存在</body></html>".getBytes(StandardCharsets.UTF_8);
			a.put("visitNum", num(s(a.get("visitNum")), 0) + 1);
			String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(s(a.get("title"))) + "</title></head><body><h3>"
					+ esc(s(a.get("title"))) + "</h3>" + (s(a.get("logo")).isEmpty() ? "" : "<img src=\"" + esc(s(a.get("logo"))) + "\"/>")
					+ "<div>" + esc(s(a.get("text"))).replace("\n", "<br>") + "</div></body></html>";
			return html.getBytes(StandardCharsets.UTF_8);
		});
	}

	/**
	 * Adds a community article (the app only reads them; they come from the server's side) and
	 * reminds every account of it. Returns the article as the list answers it.
	 */
	public static synchronized Map<String, Object> addArticle(Store st, String title, String text, String labels, String authorName,
			boolean sticky) {
		synchronized (st) {
			long now = System.currentTimeMillis();
			String cid = nid(st);
			Map<String, Object> a = row("cid", cid, "category", "1", "title", title, "text", text, "labels", labels == null ? "" : labels,
					"authorName", authorName == null ? "" : authorName, "authorId", "", "created", now, "modified", now, "visitNum", 0,
					"permanentLink", "http://service.example" + ARTICLE_PAGE + cid, "logo", "", "sticky", sticky ? "1" : "0");
			st.table("articles").add(a);
			String ts = ts();
			for (Map<String, Object> acc : liveAccounts(st))
				ContentApi.remind(st, s(acc.get("accountId")), T_COMMUNITY, cid,
						row("userName", a.get("authorName"), "msgTime", ts, "action", "1", "subType", "", "content", title), "");
			return articleView(st, a);
		}
	}

	private static Map<String, Object> articleView(Store st, Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(a);
		v.put("commentCount", st.where("articleComments", "cid", a.get("cid")).size());
		return v;
	}

	/** a talk with one page of its replies (ascending or newest first) */
	private static Map<String, Object> talkView(Store st, Map<String, Object> t, int page, int size, boolean asc) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(t);
		Map<String, Object> a = st.account(s(t.get("author")));
		v.put("author", author(st, t.get("author")));
		v.put("companyId", s(st.organization().get("orgId")));
		v.put("organizationId", a == null ? "" : s(a.get("orgId")));
		List<Map<String, Object>> all = st.where("talkReplies", "postId", t.get("id"));
		if (!asc) Collections.reverse(all);
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) replies.add(replyView(st, all.get(i)));
		v.put("replies", replies);
		v.put("replyCnt", all.size());
		v.put("favCount", 0);
		v.put("favored", false);
		return v;
	}

	private static Map<String, Object> replyView(Store st, Map<String, Object> rp) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(rp);
		v.put("author", author(st, rp.get("author")));
		v.put("sendTo", s(rp.get("sendTo")).isEmpty() ? "" : author(st, rp.get("sendTo")));
		return v;
	}

	/** a person as the talk screens read one: the id carries a one-letter prefix the screens strip */
	private static Object author(Store st, Object id) {
		Map<String, Object> a = st.account(s(id));
		if (a == null) return "";
		return row("accountId", "u" + s(id), "name", s(a.get("userName")),
				"userName", s(a.get("loginName")) + "@" + s(st.organization().get("ename")), "avatar", s(a.get("imgPath")));
	}

	private static List<String> targets(Map<String, Object> t, Map<String, Object> rp) {
		List<String> to = new ArrayList<String>();
		to.add(s(t.get("author")));
		if (!s(rp.get("sendTo")).isEmpty() && !to.contains(s(rp.get("sendTo")))) to.add(s(rp.get("sendTo")));
		return to;
	}

	private static String plainId(String id) {
		return id.replaceFirst("^[^0-9]+", "");
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A /web route: a missing token answers HTTP 401, a refused call its own status (HttpSend_Comm gives the
	 * screens 401 and 404 as those texts, other failures as null; the status calls read the status itself).
	 */
	private static void web(StubServer s, String method, String path, Api api) {
		s.route(method, path, r -> {
			if (r.account == null) return new StubServer.Status(401, "");
			try {
				return api.handle(r);
			} catch (Gone g) {
				return new StubServer.Status(Integer.parseInt(g.getMessage()), "");
			}
		});
	}

	/** a refused call, answered with its HTTP status */
	private static final class Gone extends RuntimeException {
		Gone(String status) {
			super(status);
		}
	}
}
