// Server replacement: leave and overtime requests (ask, list, approve or send back, notifier lists, counts), with reminder feeds.
package stubserver;

import static stubserver.Rows.s;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LeaveApi {
	static final String API = AccountApi.API;
	/** SystemConstant's reminder types */
	static final String TYPE_APPROVAL = "1", TYPE_NOTIFY = "3";

	/** one kind of request: leave ("L", subType 1) or overtime ("A", subType 2) */
	private static final class Kind {
		final String table, mark, subType, word;
		Kind(String table, String mark, String subType, String word) {
			this.table = table; this.mark = mark; this.subType = subType; this.word = word;
		}
	}

	private static final Kind LEAVE = new Kind("leaveRequests", "L", "1", "请假"), ADD_TIME = new Kind("addTimeRequests", "A", "2", "加班");

	private LeaveApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		s.route("GET", API + "queryLeaveRequestTypeList", r -> {
			r.need();
			return StubServer.ok(Rows.copy(st.table("leaveTypes")));
		});
		Api people = r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : AccountApi.live(st)) out.add(AccountApi.view(st, a));
			return StubServer.ok(out);
		};
		s.route("GET", API + "queryAvailableApproval", people);
		s.route("GET", API + "queryAvailableAddTimeApproval", people);

		for (final Kind k : new Kind[] { LEAVE, ADD_TIME }) {
			boolean leave = k == LEAVE;
			s.route("POST", API + (leave ? "addLeaveRequest" : "addTimeRequest"), r -> add(st, k, r));
			s.route("GET", API + (leave ? "queryLeaveRequestList" : "queryAddTimeRequestList"), r -> {
				Map<String, Object> me = r.need();
				return StubServer.ok(list(st, k, "accountid,approval", me, r));
			});
			s.route("GET", API + (leave ? "queryLeaveRequestForNotifier" : "queryAddTimeForNotifier"), r -> {
				Map<String, Object> me = r.need();
				return StubServer.ok(list(st, k, "notifier", me, r));
			});
			s.route("GET", API + (leave ? "queryLeaveRequestForApproval" : "queryAddTimeForApproval"), r -> {
				Map<String, Object> me = r.need();
				return StubServer.ok(pending(st, k, s(me.get("accountId"))));
			});
			s.route("GET", API + (leave ? "queryLeaveRequestById" : "queryAddTimeRequestById"), r -> {
				Map<String, Object> me = r.need();
				Map<String, Object> q = st.find(k.table, "id", r.p("id"));
				String id = s(me.get("accountId"));
				if (q == null || !(id.equals(q.get("accountid")) || Rows.ids(s(q.get("approval"))).contains(id) || Rows.ids(s(q.get("notifier"))).contains(id)))
					return StubServer.fail(StubServer.NO_RIGHT, "无权限查看");
				return StubServer.ok(view(st, q));
			});
			s.route("*", API + (leave ? "approveLeaveRequest" : "approveAddTime"), r -> decide(st, k, r, true));
			s.route("*", API + (leave ? "sendBackLeaveRequest" : "sendBackAddTime"), r -> decide(st, k, r, false));
		}
		s.route("GET", API + "queryAddTimeAndRequestCount", r -> {
			Map<String, Object> me = r.need();
			String id = s(me.get("accountId"));
			return StubServer.ok(Rows.row("leaveCount", pending(st, LEAVE, id).size(), "addTimeCount", pending(st, ADD_TIME, id).size()));
		});
	}

	private static Object add(Store st, Kind k, Req r) {
		Map<String, Object> me = r.need();
		String id = s(me.get("accountId"));
		LocalDateTime b = Rows.time(r.p("begintime")), e = Rows.time(r.p("endtime"));
		if (b == null || e == null) return StubServer.fail("0005", "时间格式错误");
		if (!e.isAfter(b)) return StubServer.fail(StubServer.FAIL, "结束时间必须晚于开始时间");
		List<String> approval = Rows.ids(r.p("approval")), notifier = Rows.ids(r.p("notifier"));
		if (approval.isEmpty()) return StubServer.fail(StubServer.FAIL, "请选择审批人");
		if (approval.contains(id)) return StubServer.fail(StubServer.SELF, "审批人不能为自己");
		for (String x : approval) if (st.account(x) == null) return StubServer.fail(StubServer.FAIL, "审批人不存在");
		Map<String, Object> type = null;
		if (k == LEAVE) {
			type = st.find("leaveTypes", "id", r.p("requesttype"));
			if (type == null) return StubServer.fail(StubServer.FAIL, "请选择请假类型");
		}
		Map<String, Object> q = Rows.row("id", String.valueOf(st.nextId()), "accountid", id, "requesttype", k == LEAVE ? r.p("requesttype") : "",
				"requesttypeName", type == null ? "" : type.get("name"), "reason", r.p("reason"), "begintime", Rows.stamp(b), "endtime", Rows.stamp(e),
				"approval", Rows.join(approval), "notifier", Rows.join(notifier), "approvedBy", "", "status", "0", "sendBackReason", "",
				"approveProcess", "", "requesttime", Rows.stamp(LocalDateTime.now()));
		st.table(k.table).add(q);
		String src = q.get("id") + "-" + k.mark;
		for (String x : approval) st.feed(x, TYPE_APPROVAL, feed(src, TYPE_APPROVAL, "1", k, me, s(q.get("reason"))));
		for (String x : notifier) st.feed(x, TYPE_NOTIFY, feed(src, TYPE_NOTIFY, "1", k, me, s(q.get("reason"))));
		return StubServer.ok(view(st, q));
	}

	/** a reminder feed item as the app stores it: src, type and flag (JSON text: action, subType, uid, userName, msgTime, content) */
	static Map<String, Object> feed(String src, String type, String action, Kind k, Map<String, Object> from, String content) {
		Map<String, Object> flag = Rows.row("action", action, "subType", k.subType, "uid", from.get("accountId"), "userName", from.get("userName"),
				"msgTime", Rows.stamp(LocalDateTime.now()), "content", content);
		return Rows.row("src", src, "type", type, "flag", StubServer.GSON.toJson(flag));
	}

	/** approve (?ids=) or send back (ids, reason) as one of the approvers */
	private static Object decide(Store st, Kind k, Req r, boolean approve) {
		Map<String, Object> me = r.need();
		String id = s(me.get("accountId"));
		List<String> ids = Rows.ids(r.p("ids"));
		if (ids.isEmpty()) return StubServer.fail(StubServer.FAIL, "没有选择" + k.word + "单");
		for (String qid : ids) {
			Map<String, Object> q = st.find(k.table, "id", qid);
			if (q == null || !Rows.ids(s(q.get("approval"))).contains(id)) return StubServer.fail(StubServer.NO_RIGHT, "无权限审批");
			List<String> done = Rows.ids(s(q.get("approvedBy")));
			if (!("0".equals(q.get("status")) || "1".equals(q.get("status"))) || done.contains(id)) return StubServer.fail(StubServer.FAIL, "该" + k.word + "单已审批");
		}
		String when = LocalDateTime.now().format(Rows.TIME).substring(0, 16);
		for (String qid : ids) {
			Map<String, Object> q = st.find(k.table, "id", qid);
			String src = qid + "-" + k.mark;
			String step = me.get("userName") + (approve ? " 同意 " : " 驳回 ") + when + (approve ? "" : " " + r.p("reason"));
			q.put("approveProcess", s(q.get("approveProcess")).isEmpty() ? step : q.get("approveProcess") + ";" + step);
			st.table("feeds").removeIf(f -> id.equals(f.get("feedAccountId")) && src.equals(f.get("src")) && TYPE_APPROVAL.equals(f.get("type")));
			String result;
			if (approve) {
				List<String> done = Rows.ids(s(q.get("approvedBy")));
				done.add(id);
				q.put("approvedBy", Rows.join(done));
				result = done.containsAll(Rows.ids(s(q.get("approval")))) ? "2" : "1";
			} else {
				q.put("sendBackReason", r.p("reason").isEmpty() ? "驳回" : r.p("reason"));
				result = "3";
			}
			q.put("status", result);
			if (!"1".equals(result))
				st.feed(s(q.get("accountid")), TYPE_APPROVAL, feed(src + "-" + result, TYPE_APPROVAL, "5", k, me, s(q.get("reason"))));
		}
		return StubServer.ok("");
	}

	/** the requests waiting for this approver */
	private static List<Map<String, Object>> pending(Store st, Kind k, String id) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : st.table(k.table))
			if (("0".equals(q.get("status")) || "1".equals(q.get("status"))) && Rows.ids(s(q.get("approval"))).contains(id)
					&& !Rows.ids(s(q.get("approvedBy"))).contains(id)) out.add(view(st, q));
		return out;
	}

	/**
	 * the requests where the caller is in one of the fields (records: the asker or an approver, whom the records screen's
	 * "all" tab shows beside "mine"; notifier lists: a notifier), asked or lasting within startRequesttime..endRequesttime; newest first
	 */
	private static List<Map<String, Object>> list(Store st, Kind k, String field, Map<String, Object> me, Req r) {
		LocalDate from = Rows.day(r.p("startRequesttime")), to = Rows.day(r.p("endRequesttime"));
		String id = s(me.get("accountId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : st.table(k.table)) {
			boolean mine = false;
			for (String f : field.split(",")) mine |= Rows.ids(s(q.get(f))).contains(id);
			if (!mine) continue;
			LocalDate asked = Rows.day(s(q.get("requesttime"))), b = Rows.day(s(q.get("begintime"))), e = Rows.day(s(q.get("endtime")));
			boolean in = (from == null || !asked.isBefore(from)) && (to == null || !asked.isAfter(to));
			boolean lasts = (to == null || !b.isAfter(to)) && (from == null || !e.isBefore(from));
			if (in || lasts) out.add(view(st, q));
		}
		out.sort((x, y) -> s(y.get("requesttime")).compareTo(s(x.get("requesttime"))));
		return out;
	}

	/** a request with the names and shown times */
	private static Map<String, Object> view(Store st, Map<String, Object> q) {
		Map<String, Object> v = new java.util.LinkedHashMap<String, Object>(q);
		v.put("accountUserName", AccountApi.nameOf(st, "accounts", "accountId", q.get("accountid"), "userName"));
		v.put("approvalName", AccountApi.namesOf(st, "accounts", "accountId", q.get("approval"), "userName"));
		v.put("notifierName", AccountApi.namesOf(st, "accounts", "accountId", q.get("notifier"), "userName"));
		v.put("begintimeStr", Rows.time(s(q.get("begintime"))).format(Rows.TIME).substring(0, 16));
		v.put("endtimeStr", Rows.time(s(q.get("endtime"))).format(Rows.TIME).substring(0, 16));
		v.put("requesttimeStr", Rows.time(s(q.get("requesttime"))).format(Rows.TIME));
		return v;
	}
}
