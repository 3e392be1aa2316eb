// Server replacement: customers, their contacts and remarks, the customer catalogues, the field-work tree, visits and visit replies.
package stubserver;

import static stubserver.ContentApi.*;
import static stubserver.Rows.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomerApi {
	private static final String[] CLIENT_FIELDS = { "userclientname", "usershortname", "mobile", "longitudeposition",
			"latitudeposition", "locationname", "busitype", "clientlevel", "clientstatus", "clientfollow", "clientfax",
			"clientnet", "followman" };
	private static final String[] RELMAN_FIELDS = { "clientid", "relusername", "degreename", "mobile", "clientfax", "qq",
			"email", "weixin", "description" };

	public static void register(StubServer s) {
		final Store st = s.store();
		// catalogues of the organization (seed tables), as the pickers read them
		catalogue(s, st, "queryBusiTypeList", "busiTypes", "busitypename");
		catalogue(s, st, "queryClientLevelList", "clientLevels", "clientlevelname");
		catalogue(s, st, "queryClientStatusList", "clientStatuses", "clientstatusname");
		catalogue(s, st, "queryClientFollowList", "clientFollows", "clientfollowname");

		// ---- customers ----
		s.route("*", API + "queryUserClientList", r -> {
			Map<String, Object> me = r.need();
			String name = r.p("userclientname"), from = day(r.p("startCreateTime")), to = day(r.p("endCreateTime"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newest(st.table("customers"))) {
				if (!sees(me, c)) continue;
				if (!name.isEmpty() && !(s(c.get("userclientname")) + "\n" + c.get("usershortname")).contains(name)) continue;
				boolean skip = false;
				for (String f : new String[] { "clientlevel", "busitype", "clientstatus", "clientfollow", "followman" })
					skip |= !r.p(f).isEmpty() && !r.p(f).equals("0") && !r.p(f).equals(s(c.get(f)));
				String added = day(fmt(s(c.get("addtime")), "yyyy-MM-dd"));
				if (skip || (!from.isEmpty() && added.compareTo(from) < 0) || (!to.isEmpty() && added.compareTo(to) > 0)) continue;
				out.add(c);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : page(out, r)) views.add(clientView(st, c));
			return StubServer.ok(views);
		});
		s.route("*", API + "queryUserClientById", r -> StubServer.ok(clientView(st, client(st, r, r.p("clientId", "id")))));
		s.route("POST", API + "clientAdd", r -> {
			String me = ContentApi.me(r);
			if (r.p("userclientname").trim().isEmpty()) return StubServer.fail(ERR, "客户名称不能为空");
			Map<String, Object> c = row("id", nid(st));
			for (String f : CLIENT_FIELDS) c.put(f, r.p(f));
			if (s(c.get("followman")).isEmpty() || s(c.get("followman")).equals("0")) c.put("followman", me);
			c.put("creator", me);
			c.put("orgid", s(st.organization().get("orgId")));
			c.put("addtime", ts());
			c.put("updatetime", c.get("addtime"));
			st.table("customers").add(c);
			ContentApi.remind(st, r, c.get("followman"), T_MANAGE, s(c.get("id")), "1", "", s(c.get("userclientname")));
			return StubServer.ok(clientView(st, c));
		});
		s.route("POST", API + "clientModify", r -> {
			Map<String, Object> c = client(st, r, r.p("id"));
			for (String f : CLIENT_FIELDS) if (r.params.containsKey(f)) c.put(f, r.p(f));
			if (s(c.get("userclientname")).trim().isEmpty()) return StubServer.fail(ERR, "客户名称不能为空");
			c.put("updatetime", ts());
			return StubServer.ok(clientView(st, c));
		});
		s.route("POST", API + "clientDelete", r -> {
			Map<String, Object> c = client(st, r, r.p("id"));
			st.table("customers").remove(c);
			st.table("clientRelMen").removeIf(m -> s(c.get("id")).equals(s(m.get("clientid"))));
			st.table("clientCommons").removeIf(m -> s(c.get("id")).equals(s(m.get("clientid"))));
			return StubServer.ok("");
		});

		// ---- contacts ----
		s.route("*", API + "queryUserClientRelManList", r -> {
			Map<String, Object> me = r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : newest(st.table("clientRelMen"))) {
				Map<String, Object> c = st.find("customers", "id", m.get("clientid"));
				if (c == null || !sees(me, c) || (!r.p("clientid").isEmpty() && !r.p("clientid").equals(s(m.get("clientid"))))) continue;
				out.add(m);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : page(out, r)) views.add(relManView(st, m));
			return StubServer.ok(views);
		});
		s.route("*", API + "queryClientRelManId", r -> StubServer.ok(relManView(st, relMan(st, r, r.p("clientRelManId", "id")))));
		s.route("POST", API + "clientRelManAdd", r -> {
			Map<String, Object> c = client(st, r, r.p("clientid"));
			if (r.p("relusername").trim().isEmpty()) return StubServer.fail(ERR, "联系人姓名不能为空");
			Map<String, Object> m = row("id", nid(st));
			for (String f : RELMAN_FIELDS) m.put(f, r.p(f));
			m.put("createtime", ts());
			st.table("clientRelMen").add(m);
			ContentApi.remind(st, r, c.get("followman"), T_MANAGE, c.get("id") + "-" + m.get("id"), "2", "", s(m.get("relusername")));
			return StubServer.ok(relManView(st, m));
		});
		s.route("POST", API + "clientRelManModify", r -> {
			Map<String, Object> m = relMan(st, r, r.p("id"));
			for (String f : RELMAN_FIELDS) if (r.params.containsKey(f) && !f.equals("clientid")) m.put(f, r.p(f));
			if (s(m.get("relusername")).trim().isEmpty()) return StubServer.fail(ERR, "联系人姓名不能为空");
			return StubServer.ok(relManView(st, m));
		});
		s.route("POST", API + "clientRelManDelete", r -> {
			st.table("clientRelMen").remove(relMan(st, r, r.p("id")));
			return StubServer.ok("");
		});

		// ---- remarks (follow-up notes) ----
		s.route("*", API + "queryUserClientCommonsList", r -> {
			Map<String, Object> c = client(st, r, r.p("clientid", "clientId"));
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : newest(st.where("clientCommons", "clientid", c.get("id")))) views.add(remarkView(st, m));
			return StubServer.ok(views);
		});
		s.route("POST", API + "clientCommonsAdd", r -> {
			Map<String, Object> c = client(st, r, r.p("clientId", "clientid"));
			if (r.p("content").trim().isEmpty()) return StubServer.fail(ERR, "备注内容不能为空");
			Map<String, Object> m = row("id", nid(st), "clientid", s(c.get("id")), "accountid", r.me(), "content", r.p("content"),
					"createtime", ts());
			st.table("clientCommons").add(m);
			return StubServer.ok(remarkView(st, m));
		});
		s.route("POST", API + "clientCommonsDelete", r -> {
			Map<String, Object> m = get(st, "clientCommons", r.p("id"));
			client(st, r, s(m.get("clientid")));
			st.table("clientCommons").remove(m);
			return StubServer.ok("");
		});

		// ---- the field-work tree: departments with their staff and today's visit counts ----
		s.route("GET", API + "queryWaiQingTree", r -> {
			r.need();
			List<Map<String, Object>> roots = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : st.table("departments"))
				if (dept(st, d.get("parentId")) == null) roots.add(node(st, d, 0));
			return StubServer.ok(roots);
		});

		// ---- visits ----
		s.route("POST", API + "clientVisitAdd", r -> {
			String me = ContentApi.me(r);
			Map<String, Object> c = r.p("clientId").isEmpty() ? null : st.find("customers", "id", r.p("clientId"));
			if (c == null) return StubServer.fail(ERR, "请选择拜访的客户");
			Map<String, Object> v = row("id", nid(st), "clientid", s(c.get("id")), "clientName", s(c.get("userclientname")),
					"author", me, "content", r.p("content"), "longitudePosition", r.p("longitudePosition"), "latitudePosition",
					r.p("latitudePosition"), "locationname", r.p("locationName"), "status", "1".equals(r.p("status")) ? "1" : "0",
					"distance", r.p("distance"), "images", images(r, r.p("images")), "createtime", ts());
			st.table("visits").add(v);
			ContentApi.remind(st, r, c.get("followman"), T_VISIT, s(v.get("id")), "1", "", s(v.get("content")));
			return StubServer.ok(visitView(st, v));
		});
		s.route("*", API + "queryClientVisitList", r -> {
			r.need();
			String from = day(r.p("begin")), to = day(r.p("end"));
			if (!r.p("id").isEmpty() && st.find("visits", "id", r.p("id")) == null) throw none();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : newest(st.table("visits"))) {
				boolean skip = false;
				for (String[] f : new String[][] { { "id", "id" }, { "author", "author" }, { "clientid", "clientid" }, { "status", "status" } })
					skip |= !r.p(f[0]).isEmpty() && !r.p(f[0]).equals(s(v.get(f[1])));
				String d = day(fmt(s(v.get("createtime")), "yyyy-MM-dd"));
				if (skip || (!from.isEmpty() && d.compareTo(from) < 0) || (!to.isEmpty() && d.compareTo(to) > 0)) continue;
				out.add(v);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : page(out, r)) views.add(visitView(st, v));
			return StubServer.ok(views);
		});
		s.route("GET", API + "queryClientPostCntToday", r -> {
			r.need();
			int total = 0, vip = 0;
			for (Map<String, Object> v : st.table("visits")) {
				if (!s(v.get("createtime")).startsWith(ts().substring(0, 8))) continue;
				total++;
				if ("1".equals(v.get("status"))) vip++;
			}
			return StubServer.ok(row("total", total, "vipcnt", vip));
		});
		s.route("POST", API + "postReplyAdd", r -> {
			String me = ContentApi.me(r);
			Map<String, Object> v = get(st, "visits", r.p("postid"));
			if (r.p("content").trim().isEmpty()) return StubServer.fail(ERR, "点评内容不能为空");
			Map<String, Object> rp = row("id", nid(st), "postid", s(v.get("id")), "author", me, "sendto", r.p("sendto"),
					"content", r.p("content"), "createtime", ts());
			st.table("visitReplies").add(rp);
			for (String to : replyTargets(v, rp))
				ContentApi.remind(st, r, to, T_VISIT, v.get("id") + "-" + rp.get("id"), "3", "", s(rp.get("content")));
			return StubServer.ok(visitReplyView(st, rp));
		});
		s.route("POST", API + "postReplyDelete", r -> {
			Map<String, Object> rp = get(st, "visitReplies", r.p("id"));
			if (!ContentApi.me(r).equals(s(rp.get("author")))) return StubServer.fail(StubServer.NO_RIGHT, "只能删除自己的点评");
			st.table("visitReplies").remove(rp);
			Map<String, Object> v = st.find("visits", "id", rp.get("postid"));
			if (v != null)
				for (String to : replyTargets(v, rp))
					ContentApi.remind(st, r, to, T_VISIT, v.get("id") + "-" + rp.get("id") + "-" + nid(st), "4", "", "");
			return StubServer.ok("");
		});
		s.route("GET", API + "queryNewPostReplyList", r -> {
			String me = ContentApi.me(r);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rp : newest(st.table("visitReplies"))) {
				Map<String, Object> v = st.find("visits", "id", rp.get("postid"));
				if (v == null || me.equals(s(rp.get("author")))) continue;
				if (me.equals(s(v.get("author"))) || me.equals(s(rp.get("sendto")))) out.add(visitReplyView(st, rp));
			}
			return StubServer.ok(page(out, r));
		});
	}

	private static void catalogue(StubServer s, Store st, String url, String table, String nameKey) {
		s.route("*", API + url, r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : st.table(table)) {
				Map<String, Object> v = new LinkedHashMap<String, Object>(t);
				v.put("id", s(t.get("id")));
				v.put(nameKey, s(t.get(nameKey)));
				v.put("orgid", s(st.organization().get("orgId")));
				v.put("orgName", s(st.organization().get("orgName")));
				out.add(v);
			}
			return StubServer.ok(out);
		});
	}

	/** managers (account type 1, or type 1-2) see every customer; others those they follow or added */
	private static boolean sees(Map<String, Object> me, Map<String, Object> c) {
		String id = s(me.get("accountId"));
		return "1".equals(s(me.get("accountType"))) || num(s(me.get("type")), 9) <= 2 || id.equals(s(c.get("followman")))
				|| id.equals(s(c.get("creator")));
	}

	private static Map<String, Object> client(Store st, Req r, String id) {
		Map<String, Object> c = get(st, "customers", id);
		if (!sees(r.need(), c)) throw none();
		return c;
	}

	private static Map<String, Object> relMan(Store st, Req r, String id) {
		Map<String, Object> m = get(st, "clientRelMen", id);
		client(st, r, s(m.get("clientid")));
		return m;
	}

	private static String label(Store st, String table, String key, Object id) {
		Map<String, Object> t = s(id).isEmpty() ? null : st.find(table, "id", s(id));
		return t == null ? "" : s(t.get(key));
	}

	static Map<String, Object> clientView(Store st, Map<String, Object> c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(c);
		v.put("busiTypeName", label(st, "busiTypes", "busitypename", c.get("busitype")));
		v.put("clientLevelName", label(st, "clientLevels", "clientlevelname", c.get("clientlevel")));
		v.put("clientStatusName", label(st, "clientStatuses", "clientstatusname", c.get("clientstatus")));
		v.put("clientFollowName", label(st, "clientFollows", "clientfollowname", c.get("clientfollow")));
		v.put("userName", nameOf(st, c.get("followman")));
		v.put("orgName", s(st.organization().get("orgName")));
		v.put("addtimeStr", fmt(s(c.get("addtime")), "yyyy-MM-dd HH:mm"));
		v.put("visitCount", String.valueOf(st.where("visits", "clientid", c.get("id")).size()));
		List<Map<String, Object>> notes = st.where("clientCommons", "clientid", c.get("id"));
		Map<String, Object> last = notes.isEmpty() ? null : notes.get(notes.size() - 1);
		v.put("descContent", last == null ? "" : s(last.get("content")));
		v.put("descTime", last == null ? "" : fmt(s(last.get("createtime")), "yyyy-MM-dd HH:mm"));
		v.put("descUser", last == null ? "" : nameOf(st, last.get("accountid")));
		return v;
	}

	private static Map<String, Object> relManView(Store st, Map<String, Object> m) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(m);
		Map<String, Object> c = st.find("customers", "id", m.get("clientid"));
		v.put("clientName", c == null ? "" : s(c.get("userclientname")));
		v.put("orgid", s(st.organization().get("orgId")));
		v.put("orgName", s(st.organization().get("orgName")));
		v.put("deleteflag", "0");
		v.put("status", "0");
		v.put("desc", "");
		return v;
	}

	private static Map<String, Object> remarkView(Store st, Map<String, Object> m) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(m);
		v.put("userName", nameOf(st, m.get("accountid")));
		v.put("imgPath", imgOf(st, m.get("accountid")));
		return v;
	}

	private static Map<String, Object> node(Store st, Map<String, Object> d, int depth) {
		List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sub : st.where("departments", "parentId", s(d.get("id"))))
			if (depth < 20 && !s(sub.get("id")).equals(s(d.get("id")))) kids.add(node(st, sub, depth + 1));
		String today = ts().substring(0, 8);
		for (Map<String, Object> a : liveAccounts(st)) {
			if (!s(a.get("orgId")).equals(s(d.get("id")))) continue;
			int n = 0;
			for (Map<String, Object> v : st.where("visits", "author", s(a.get("accountId"))))
				if (s(v.get("createtime")).startsWith(today)) n++;
			kids.add(row("id", s(a.get("accountId")), "text", s(a.get("userName")), "attributes",
					row("btype", "acc", "imgpath", s(a.get("imgPath")), "visitCount", String.valueOf(n)), "children", new ArrayList<Object>()));
		}
		return row("id", s(d.get("id")), "text", s(d.get("name")), "attributes", row("btype", "org"), "children", kids);
	}

	private static Map<String, Object> visitView(Store st, Map<String, Object> v) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(v);
		out.put("authorName", nameOf(st, v.get("author")));
		out.put("imgPath", imgOf(st, v.get("author")));
		out.put("createtimeStr", fmt(s(v.get("createtime")), "yyyy-MM-dd HH:mm"));
		out.put("visitCount", String.valueOf(st.where("visits", "clientid", v.get("clientid")).size()));
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rp : st.where("visitReplies", "postid", v.get("id"))) replies.add(visitReplyView(st, rp));
		out.put("replies", replies);
		return out;
	}

	private static Map<String, Object> visitReplyView(Store st, Map<String, Object> rp) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(rp);
		Map<String, Object> v = st.find("visits", "id", rp.get("postid"));
		out.put("authorName", nameOf(st, rp.get("author")));
		out.put("imgPath", imgOf(st, rp.get("author")));
		out.put("sendName", nameOf(st, rp.get("sendto")));
		out.put("createtimeStr", fmt(s(rp.get("createtime")), "yyyy-MM-dd HH:mm"));
		out.put("clientName", v == null ? "" : s(v.get("clientName")));
		return out;
	}

	/** who hears of a reply on a visit: the visit's author and the one replied to */
	private static List<String> replyTargets(Map<String, Object> v, Map<String, Object> rp) {
		List<String> to = new ArrayList<String>();
		to.add(s(v.get("author")));
		if (!s(rp.get("sendto")).isEmpty() && !to.contains(s(rp.get("sendto")))) to.add(s(rp.get("sendto")));
		return to;
	}

	/** "yyyyMMddHHmmss" in another pattern */
	static String fmt(String t, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(t));
		} catch (Exception e) {
			return t;
		}
	}
}
