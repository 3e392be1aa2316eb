// Server replacement: work logs (daily posts) and orders (instructions) with replies, praise, statistics and picture uploads.
package stubserver;

import static stubserver.Rows.num;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {
	static final String API = AccountApi.API;
	static final String ERR = StubServer.FAIL;
	static final String T_WORKLOG = "5", T_ORDER = "7", T_VISIT = "6", T_COMMUNICATE = "8", T_COMMUNITY = "9", T_MANAGE = "4";

	public static void register(StubServer s) {
		final Store st = s.store();
		// pictures: uploaded as multipart, answered with the stored name, served back by GET
		for (String u : new String[] { "uploadDailyImg", "uploadInstructionImg", "uploadVisitImg" })
			s.route("POST", API + u, r -> StubServer.ok(upload(r)));
		s.route("GET", API + "img/*", r -> {
			byte[] b = st.blob("img/" + r.pathVar);
			return b != null ? b : StubServer.fail(StubServer.NO_RIGHT, "图片不存在");
		});

		// ---- work logs ----
		s.route("POST", API + "dailyPostAdd", r -> {
			String me = me(r);
			if (r.p("content1").trim().isEmpty() && r.p("content2").trim().isEmpty() && r.p("content3").trim().isEmpty())
				return StubServer.fail(ERR, "日志内容不能为空");
			Map<String, Object> p = row("id", nid(st), "author", me, "dailytype", or(r.p("dailyType", "dailytype"), "1"),
					"dailytime", day(or(r.p("dailyTime", "dailytime"), Store.today())), "createtime", ts(),
					"title1", r.p("title1"), "content1", r.p("content1"), "title2", r.p("title2"), "content2", r.p("content2"),
					"title3", r.p("title3"), "content3", r.p("content3"), "images", images(r, r.p("images")));
			st.table("dailyPosts").add(p);
			return StubServer.ok(logView(st, p, me));
		});
		s.route("POST", API + "dailyPostList", r -> {
			String me = me(r), content = r.p("content");
			String from = day(r.p("startTime")), to = day(r.p("endTime"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : newest(st.table("dailyPosts"))) {
				if (!r.p("author").isEmpty() && !r.p("author").equals(s(p.get("author")))) continue;
				if (!r.p("dailytype").isEmpty() && !r.p("dailytype").equals(s(p.get("dailytype")))) continue;
				if (!from.isEmpty() && s(p.get("dailytime")).compareTo(from) < 0) continue;
				if (!to.isEmpty() && s(p.get("dailytime")).compareTo(to) > 0) continue;
				if (!content.isEmpty() && !(s(p.get("content1")) + "\n" + p.get("content2") + "\n" + p.get("content3")).contains(content)) continue;
				out.add(p);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : page(out, r)) views.add(logView(st, p, me));
			return StubServer.ok(views);
		});
		s.route("*", API + "dailyPostFindById", r -> StubServer.ok(logView(st, get(st, "dailyPosts", r.p("id")), me(r))));
		s.route("POST", API + "dailyPostDelete", r -> {
			Map<String, Object> p = get(st, "dailyPosts", r.p("id"));
			if (!me(r).equals(s(p.get("author")))) return StubServer.fail(StubServer.NO_RIGHT, "只能删除自己的日志");
			st.table("dailyPosts").remove(p);
			dropReplies(st, "dailyReplies", "daily", s(p.get("id")));
			return StubServer.ok("");
		});
		s.route("POST", API + "dailyPostReplyAdd", r -> {
			Map<String, Object> p = get(st, "dailyPosts", r.p("postid"));
			Map<String, Object> rp = reply(st, r, "dailyReplies", p);
			String content = s(rp.get("content"));
			remind(st, r, p.get("author"), T_WORKLOG, p.get("id") + "-" + rp.get("id"), "3", "", content);
			if (!r.p("sendto").isEmpty() && !r.p("sendto").equals(s(p.get("author"))))
				remind(st, r, r.p("sendto"), T_WORKLOG, p.get("id") + "-" + rp.get("id"), "3", "", content);
			return StubServer.ok(replyView(st, rp, "daily", me(r)));
		});
		s.route("*", API + "queryDailyPostReplyById", r -> StubServer.ok(replies(st, "dailyReplies", "daily", r.p("postid"), me(r))));
		s.route("POST", API + "dailyPostZanAdd", r -> zan(st, r, "daily", "dailyPosts", "dailyReplies", T_WORKLOG, true));
		s.route("POST", API + "dailyPostZanDelete", r -> zan(st, r, "daily", "dailyPosts", "dailyReplies", T_WORKLOG, false));
		s.route("*", API + "dailyPostZanList", r -> StubServer.ok(zans(st, "daily", r.p("postType"), r.p("postid"))));
		s.route("POST", API + "dailyPostStatistics", r -> {
			me(r);
			Set<String> done = submitters(st, r);
			int all = liveAccounts(st).size(), n = 0;
			for (Map<String, Object> a : liveAccounts(st)) if (done.contains(s(a.get("accountId")))) n++;
			return StubServer.ok(row("submitCount", n, "unSubmitCount", all - n));
		});
		s.route("POST", API + "dailyPostStatisticsDetail", r -> {
			me(r);
			Set<String> done = submitters(st, r);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : liveAccounts(st)) {
				String id = s(a.get("accountId"));
				out.add(row("author", id, "authorName", s(a.get("userName")), "orgName", deptName(st, a.get("orgId")), "imgPath",
						s(a.get("imgPath")), "isSubmit", done.contains(id) ? "1" : "0"));
			}
			return StubServer.ok(out);
		});

		// ---- orders (instructions): one order per executor, the executors of one post share a taskId ----
		s.route("POST", API + "instructionPostAdd", r -> {
			String me = me(r);
			List<String> execs = csv(r.p("accountIds"));
			if (r.p("content").trim().isEmpty()) return StubServer.fail(ERR, "指令内容不能为空");
			if (execs.isEmpty()) return StubServer.fail(ERR, "执行人不能为空");
			for (String ex : execs) if (st.account(ex) == null) return StubServer.fail(ERR, "执行人不存在");
			String task = nid(st);
			List<Map<String, Object>> imgs = images(r, r.p("images"));
			Set<String> told = new HashSet<String>();
			for (String ex : execs) {
				st.table("orders").add(row("id", nid(st), "taskId", task, "sender", me, "accountId", ex, "title", "",
						"content", r.p("content"), "endTime", r.p("endTime"), "createTime", ts(), "excuteStatus", "0",
						"finishTime", "", "finishUser", "", "cancelTime", "", "cancelUser", "", "images", imgs,
						"notifier", r.p("notifier"), "notifierOrgIds", r.p("notifierOrgIds")));
				told.add(ex);
			}
			told.addAll(csv(r.p("notifier")));
			for (String org : csv(r.p("notifierOrgIds")))
				for (Map<String, Object> a : liveAccounts(st)) if (inOrg(st, a.get("orgId"), org)) told.add(s(a.get("accountId")));
			told.remove(me);
			for (String a : told) remind(st, r, a, T_ORDER, task, "1", "", r.p("content"));
			return StubServer.ok(task);
		});
		s.route("POST", API + "instructionPostList", r -> {
			String me = me(r), end = r.p("endTime");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : newest(st.table("orders"))) {
				if (!sees(st, o, me)) continue;
				// 未完成 ("0") lists the orders in progress ("3") too
				if (!r.p("excuteStatus").isEmpty() && !r.p("excuteStatus").equals(s(o.get("excuteStatus")).replace("3", "0"))) continue;
				if (!r.p("sender").isEmpty() && !r.p("sender").equals(s(o.get("sender")))) continue;
				if (!r.p("accountId").isEmpty() && !r.p("accountId").equals(s(o.get("accountId")))) continue;
				if (!r.p("content").isEmpty() && !s(o.get("content")).contains(r.p("content"))) continue;
				if (end.length() >= 8 && s(o.get("endTime")).compareTo(end.substring(0, 8) + "235959") > 0) continue;
				out.add(o);
			}
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : page(out, r)) views.add(orderView(st, o, me));
			return StubServer.ok(views);
		});
		s.route("*", API + "instructionPostFindByTaskId", r -> {
			String me = me(r);
			List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : st.where("orders", "taskId", r.p("id"))) if (sees(st, o, me)) views.add(orderView(st, o, me));
			return StubServer.ok(views);
		});
		s.route("*", API + "instructionPostFindById", r -> {
			Map<String, Object> o = get(st, "orders", r.p("id"));
			if (!sees(st, o, me(r))) throw none();
			return StubServer.ok(orderView(st, o, me(r)));
		});
		s.route("POST", API + "instructionPostReply", r -> {
			String me = me(r), type = or(r.p("replyType"), "0");
			Map<String, Object> o = get(st, "orders", r.p("postid"));
			if (!sees(st, o, me)) throw none();
			boolean owner = me.equals(s(o.get("accountId"))) || me.equals(s(o.get("sender")));
			String status = s(o.get("excuteStatus"));
			if (!type.equals("0") && (!owner || !(status.equals("0") || status.equals("3"))))
				return StubServer.fail(ERR, "该指令不能再汇报或取消");
			if (type.equals("0") && r.p("content").trim().isEmpty()) return StubServer.fail(ERR, "回复内容不能为空");
			Map<String, Object> rp = reply(st, r, "orderReplies", o);
			rp.put("postType", type.equals("1") ? "3" : type.equals("2") ? "4" : "2");
			if (type.equals("1")) {
				o.put("excuteStatus", "1"); o.put("finishTime", rp.get("createtime")); o.put("finishUser", me);
			} else if (type.equals("2")) {
				o.put("excuteStatus", "2"); o.put("cancelTime", rp.get("createtime")); o.put("cancelUser", me);
			} else if (status.equals("0") && me.equals(s(o.get("accountId")))) {
				o.put("excuteStatus", "3");
			}
			String to = me.equals(s(o.get("sender"))) ? s(o.get("accountId")) : s(o.get("sender"));
			String content = type.equals("2") ? "取消该指令" : s(rp.get("content"));
			remind(st, r, to, T_ORDER, o.get("id") + "-" + rp.get("id"), "3", "", content);
			if (!r.p("sendto").isEmpty() && !r.p("sendto").equals(to))
				remind(st, r, r.p("sendto"), T_ORDER, o.get("id") + "-" + rp.get("id"), "3", "", content);
			return StubServer.ok(type.equals("0") ? replyView(st, rp, "order", me) : orderView(st, o, me));
		});
		s.route("*", API + "queryInstructionPostReplyById", r -> StubServer.ok(replies(st, "orderReplies", "order", r.p("postid"), me(r))));
		s.route("POST", API + "instructionPostZanAdd", r -> zan(st, r, "order", "orders", "orderReplies", T_ORDER, true));
		s.route("POST", API + "instructionPostZanDelete", r -> zan(st, r, "order", "orders", "orderReplies", T_ORDER, false));
		s.route("*", API + "instructionPostZanList", r -> StubServer.ok(zans(st, "order", r.p("postType"), r.p("postid"))));
	}

	// ---------- views ----------
	static Map<String, Object> logView(Store st, Map<String, Object> p, String me) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(p);
		v.put("authorName", nameOf(st, p.get("author")));
		v.put("imgPath", imgOf(st, p.get("author")));
		counts(st, v, "dailyReplies", "daily", me);
		return v;
	}

	static Map<String, Object> orderView(Store st, Map<String, Object> o, String me) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(o);
		String status = s(o.get("excuteStatus"));
		v.put("accountName", nameOf(st, o.get("accountId")));
		v.put("senderName", nameOf(st, o.get("sender")));
		v.put("imgPath", imgOf(st, o.get("sender")));
		v.put("ifOverTime", (status.equals("0") || status.equals("3")) && ts().compareTo(s(o.get("endTime"))) > 0 ? "1" : "0");
		List<String> names = new ArrayList<String>(), orgs = new ArrayList<String>();
		for (String a : csv(s(o.get("notifier")))) names.add(nameOf(st, a));
		for (String d : csv(s(o.get("notifierOrgIds")))) orgs.add(deptName(st, d));
		v.put("notifierName", String.join(",", names));
		v.put("notifierOrgNames", String.join(",", orgs));
		counts(st, v, "orderReplies", "order", me);
		List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rp : replies(st, "orderReplies", "order", s(o.get("id")), me))
			if (!"2".equals(rp.get("postType"))) notes.add(rp);
		v.put("replyVos", notes);
		return v;
	}

	private static void counts(Store st, Map<String, Object> v, String replyTable, String kind, String me) {
		String id = s(v.get("id"));
		v.put("replyCount", st.where(replyTable, "postid", id).size());
		int n = 0;
		boolean mine = false;
		for (Map<String, Object> z : st.where("zans", "postid", id)) {
			if (!kind.equals(z.get("kind")) || !"1".equals(z.get("postType"))) continue;
			n++;
			mine |= me.equals(z.get("zanauthor"));
		}
		v.put("zanCount", n);
		v.put("haveZan", mine ? "1" : "0");
	}

	private static Map<String, Object> reply(Store st, Req r, String table, Map<String, Object> post) {
		Map<String, Object> rp = row("id", nid(st), "postid", s(post.get("id")), "author", me(r), "sendto", r.p("sendto"),
				"content", r.p("content"), "postType", "2", "images", images(r, r.p("images")), "createtime", ts());
		st.table(table).add(rp);
		return rp;
	}

	static Map<String, Object> replyView(Store st, Map<String, Object> rp, String kind, String me) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(rp);
		v.put("authorName", nameOf(st, rp.get("author")));
		v.put("imgPath", imgOf(st, rp.get("author")));
		v.put("sendName", nameOf(st, rp.get("sendto")));
		int n = 0;
		boolean mine = false;
		for (Map<String, Object> z : st.where("zans", "postid", rp.get("id"))) {
			if (!kind.equals(z.get("kind")) || !"2".equals(z.get("postType"))) continue;
			n++;
			mine |= me.equals(z.get("zanauthor"));
		}
		v.put("zanCount", n);
		v.put("haveZan", mine ? "1" : "0");
		return v;
	}

	private static List<Map<String, Object>> replies(Store st, String table, String kind, String postid, String me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rp : st.where(table, "postid", postid)) out.add(replyView(st, rp, kind, me));
		return out;
	}

	private static void dropReplies(Store st, String table, String kind, String postid) {
		for (Map<String, Object> rp : st.where(table, "postid", postid)) {
			st.table("zans").removeIf(z -> kind.equals(z.get("kind")) && "2".equals(z.get("postType")) && s(rp.get("id")).equals(z.get("postid")));
			st.table(table).remove(rp);
		}
		st.table("zans").removeIf(z -> kind.equals(z.get("kind")) && "1".equals(z.get("postType")) && postid.equals(z.get("postid")));
	}

	/** praise (postType 1: the post, 2: a reply) and take back; the owner gets a reminder */
	private static Object zan(Store st, Req r, String kind, String posts, String replies, String type, boolean add) {
		String me = me(r), pt = or(r.p("postType"), "1"), id = r.p("postid");
		Map<String, Object> target = get(st, pt.equals("2") ? replies : posts, id);
		Map<String, Object> have = null;
		for (Map<String, Object> z : st.where("zans", "postid", id))
			if (kind.equals(z.get("kind")) && pt.equals(z.get("postType")) && me.equals(z.get("zanauthor"))) have = z;
		if (!add) {
			if (have == null) return StubServer.fail(ERR, "还没有点赞");
			st.table("zans").remove(have);
			return StubServer.ok("");
		}
		if (have != null) return StubServer.fail(ERR, "已经点过赞了");
		Map<String, Object> z = row("id", nid(st), "kind", kind, "postType", pt, "postid", id, "zanauthor", me, "createtime", ts());
		st.table("zans").add(z);
		Object owner = target.get(pt.equals("1") && kind.equals("order") ? "sender" : "author");
		String postId = pt.equals("2") ? s(target.get("postid")) : id;
		remind(st, r, owner, type, postId + "-" + z.get("id"), "2", pt, "");
		return StubServer.ok("");
	}

	private static List<Map<String, Object>> zans(Store st, String kind, String postType, String postid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> z : st.where("zans", "postid", postid)) {
			if (!kind.equals(z.get("kind")) || !or(postType, "1").equals(z.get("postType"))) continue;
			Map<String, Object> v = new LinkedHashMap<String, Object>(z);
			v.put("zanAauthor", z.get("zanauthor"));
			v.put("userName", nameOf(st, z.get("zanauthor")));
			v.put("imgPath", imgOf(st, z.get("zanauthor")));
			out.add(v);
		}
		return out;
	}

	private static Set<String> submitters(Store st, Req r) {
		String type = r.p("dailyType"), from = day(r.p("dailyTimeBegin")), to = day(r.p("dailyTimeEnd"));
		Set<String> done = new HashSet<String>();
		for (Map<String, Object> p : st.table("dailyPosts")) {
			String d = s(p.get("dailytime"));
			if ((type.isEmpty() || type.equals(s(p.get("dailytype")))) && (from.isEmpty() || d.compareTo(from) >= 0)
					&& (to.isEmpty() || d.compareTo(to) <= 0))
				done.add(s(p.get("author")));
		}
		return done;
	}

	/** an order is seen by its sender, its executor, its copied colleagues and the members of its copied departments */
	static boolean sees(Store st, Map<String, Object> o, String me) {
		if (me.equals(s(o.get("sender"))) || me.equals(s(o.get("accountId"))) || csv(s(o.get("notifier"))).contains(me)) return true;
		Map<String, Object> a = st.account(me);
		for (String org : csv(s(o.get("notifierOrgIds")))) if (a != null && inOrg(st, a.get("orgId"), org)) return true;
		return false;
	}

	/** whether department dep is org or lies below it */
	static boolean inOrg(Store st, Object dep, String org) {
		String d = s(dep);
		for (int guard = 0; !d.isEmpty() && guard < 50; guard++) {
			if (d.equals(org)) return true;
			Map<String, Object> row = dept(st, d);
			d = row == null ? "" : s(row.get("parentId"));
		}
		return false;
	}

	// ---------- uploads ----------
	/** stores each uploaded file; answers the stored name(s), comma-joined */
	static String upload(Req r) {
		r.need();
		if (r.files.isEmpty()) throw new StubServer.Failure(ERR, "没有上传图片");
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String fn = s(r.fileNames.get(f.getKey()));
			String ext = fn.lastIndexOf('.') > 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
			String name = r.store.nextId() + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
			r.store.putBlob("img/" + name, f.getValue());
			names.add(name);
		}
		return String.join(",", names);
	}

	/** the address of a stored picture, on the host the request came to */
	static String imgUrl(Req r, String name) {
		String host = r.headers == null ? null : r.headers.getFirst("Host");
		return "http://" + (host == null ? "service.example" : host) + API + "img/" + name;
	}

	/** the pictures named in a post (stored names, or addresses already), as the screens read them */
	static List<Map<String, Object>> images(Req r, String names) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String n : csv(names)) {
			String url = n.startsWith("http") ? n : imgUrl(r, n);
			out.add(row("name", n, "thumbUrl", url, "orignUrl", url));
		}
		return out;
	}

	// ---------- reminders ----------
	/** adds a reminder to account to's feed about an act of the caller (no reminder for one's own acts) */
	static void remind(Store st, Req r, Object to, String type, String src, String action, String subType, String content) {
		String target = s(to), me = me(r);
		if (target.isEmpty() || target.equals(me) || st.account(target) == null) return;
		remind(st, target, type, src, row("userName", nameOf(st, me), "msgTime", ts(), "action", action, "subType", subType, "content", content), me);
	}

	static void remind(Store st, String to, String type, String src, Map<String, Object> flag, String owner) {
		st.feed(to, type, row("src", src, "type", type, "flag", flag, "owner", owner));
	}

	// ---------- small helpers ----------
	static String me(Req r) {
		r.need();
		return r.me();
	}

	static String nid(Store st) {
		return String.valueOf(st.nextId());
	}

	static Map<String, Object> dept(Store st, Object id) {
		return s(id).isEmpty() ? null : st.find("departments", "id", s(id));
	}

	static String deptName(Store st, Object id) {
		Map<String, Object> d = dept(st, id);
		return d == null ? "" : s(d.get("name"));
	}

	static String s(Object o) {
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return o == null ? "" : String.valueOf(o);
	}

	static String or(String v, String dflt) {
		return v == null || v.isEmpty() ? dflt : v;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	static List<String> csv(String v) {
		List<String> out = new ArrayList<String>();
		for (String x : s(v).split(",")) if (!x.trim().isEmpty() && !out.contains(x.trim())) out.add(x.trim());
		return out;
	}

	static StubServer.Failure none() {
		return new StubServer.Failure(StubServer.NO_RIGHT, "该记录不存在或无权限查看");
	}

	/** the row of table with that id, or the "no such record" answer */
	static Map<String, Object> get(Store st, String table, String id) {
		Map<String, Object> m = id.isEmpty() ? null : st.find(table, "id", id);
		if (m == null) throw none();
		return m;
	}

	static String nameOf(Store st, Object id) {
		Map<String, Object> a = s(id).isEmpty() ? null : st.account(s(id));
		return a == null ? "" : s(a.get("userName"));
	}

	static String imgOf(Store st, Object id) {
		Map<String, Object> a = s(id).isEmpty() ? null : st.account(s(id));
		return a == null ? "" : s(a.get("imgPath"));
	}

	static List<Map<String, Object>> liveAccounts(Store st) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : st.table("accounts")) if (!"1".equals(s(a.get("deleteFlag")))) out.add(a);
		return out;
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(l);
		java.util.Collections.reverse(out);
		return out;
	}

	/** one page (page from 1, "rows" or "size" a page; none: all) */
	static List<Map<String, Object>> page(List<Map<String, Object>> l, Req r) {
		int rows = num(r.p("rows", "size"), 0), page = Math.max(1, num(r.p("page"), 1));
		if (rows <= 0) return l;
		int from = Math.min(l.size(), (page - 1) * rows);
		return new ArrayList<Map<String, Object>>(l.subList(from, Math.min(l.size(), from + rows)));
	}

	/** the server's time format */
	static String ts() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** "2024-3-5" or "2024-03-05 ..." as "2024-03-05"; "" stays "" */
	static String day(String d) {
		String[] p = s(d).trim().split("[- ]");
		if (p.length < 3) return s(d).trim();
		return String.format("%04d-%02d-%02d", num(p[0], 0), num(p[1], 0), num(p[2], 0));
	}
}
