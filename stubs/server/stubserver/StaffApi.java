// Server replacement: staff and departments (user list, add/modify/delete an employee, roles, work classes, work times, department tree).
package stubserver;

import static stubserver.Rows.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StaffApi {
	static final String API = AccountApi.API;
	/** the fields an employee's edit may change */
	static final String[] EDITABLE = { "userName", "mobile", "email", "description", "cardId", "roleId", "orgId", "comWorkId", "workClassId",
			"accountType", "bindFlag", "devices", "locations" };

	private StaffApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		s.route("*", API + "searchList", r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : AccountApi.live(st)) out.add(listView(st, a));
			return StubServer.ok(out);
		});
		s.route("POST", API + "appAccountAdd", r -> {
			r.need();
			String login = r.p("accountName").trim();
			if (login.isEmpty()) return StubServer.fail(StubServer.FAIL, "账号不能为空");
			if (r.p("password").isEmpty()) return StubServer.fail(StubServer.FAIL, "密码不能为空");
			if (st.accountByLogin(login) != null) return StubServer.fail(StubServer.FAIL, "账号已存在");
			String bad = check(st, r);
			if (bad != null) return StubServer.fail(StubServer.FAIL, bad);
			Map<String, Object> a = AccountApi.addAccount(st, r.params, r.p("password"));
			return StubServer.ok(AccountApi.view(st, a));
		});
		s.route("POST", API + "appAccountModify", r -> {
			Map<String, Object> me = r.need();
			Map<String, Object> a = r.p("accountId").isEmpty() ? me : st.account(r.p("accountId"));
			if (a == null || "1".equals(a.get("deleteFlag"))) return StubServer.fail(StubServer.FAIL, "该用户不存在");
			if (a != me && !AccountApi.admin(me)) return StubServer.fail(StubServer.NO_RIGHT, "无权限修改该用户");
			String bad = check(st, r);
			if (bad != null) return StubServer.fail(StubServer.FAIL, bad);
			for (String f : EDITABLE) if (r.params.containsKey(f)) a.put(f, r.p(f));
			if (r.params.containsKey("roleId")) {
				Map<String, Object> role = st.find("roles", "id", r.p("roleId"));
				if (role != null) a.put("type", role.get("type"));
			}
			if (r.params.containsKey("password")) {
				if (r.p("password").isEmpty()) return StubServer.fail(StubServer.FAIL, "密码不能为空");
				a.put("password", r.p("password"));
				if (a != me) st.revoke(s(a.get("accountId")));
			}
			return StubServer.ok(AccountApi.view(st, a));
		});
		s.route("POST", API + "appAccountDelete", r -> {
			Map<String, Object> me = r.need();
			List<String> ids = Rows.ids(r.p("ids"));
			if (ids.isEmpty()) return StubServer.fail(StubServer.FAIL, "没有选择用户");
			if (ids.contains(s(me.get("accountId")))) return StubServer.fail(StubServer.FAIL, "不能删除自己");
			for (String id : ids) {
				Map<String, Object> a = st.account(id);
				if (a == null) return StubServer.fail(StubServer.FAIL, "该用户不存在");
				a.put("deleteFlag", "1");
				st.revoke(id);
			}
			return StubServer.ok("");
		});
		s.route("*", API + "queryRoleList", r -> {
			r.need();
			return StubServer.ok(Rows.copy(st.table("roles")));
		});
		s.route("*", API + "queryWorkClassesList", r -> {
			r.need();
			return StubServer.ok(Rows.copy(st.table("workClasses")));
		});
		s.route("*", API + "queryCommonWorkTimeList", r -> {
			r.need();
			return StubServer.ok(Rows.copy(st.table("commonWorkTimes")));
		});
		// the department tree from the organization down: [{id, text, parentId, children: [...]}]
		s.route("*", API + "showSubTreeData", r -> {
			r.need();
			String root = r.p("id").isEmpty() ? "0" : r.p("id");
			return StubServer.ok(tree(st, root));
		});
		// the organization chart a level at a time: the departments and the accounts under a department (id; "" for the
		// organization's top), each {id, text, attributes: {btype: org|acc, imgpath}}
		s.route("*", API + "queryOrgAccountList", r -> {
			r.need();
			String id = r.p("id");
			if (id.isEmpty()) {
				Map<String, Object> top = st.find("departments", "parentId", "0");
				id = top == null ? "" : s(top.get("id"));
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : st.where("departments", "parentId", id))
				out.add(Rows.row("id", d.get("id"), "text", d.get("name"), "attributes", Rows.row("btype", "org", "imgpath", "")));
			for (Map<String, Object> a : AccountApi.live(st))
				if (id.equals(s(a.get("orgId"))))
					out.add(Rows.row("id", a.get("accountId"), "text", a.get("userName"), "attributes", Rows.row("btype", "acc", "imgpath", s(a.get("imgPath")))));
			return StubServer.ok(out);
		});
		s.route("POST", API + "organization/addOrganization", r -> {
			r.need();
			String name = r.p("departName").trim();
			Map<String, Object> parent = st.find("departments", "id", r.p("parentId"));
			if (parent == null) return StubServer.fail(StubServer.FAIL, "上级部门不存在");
			if (name.isEmpty()) return StubServer.fail(StubServer.FAIL, "部门名称不能为空");
			for (Map<String, Object> d : st.where("departments", "parentId", r.p("parentId")))
				if (name.equals(d.get("name"))) return StubServer.fail(StubServer.FAIL, "部门已存在");
			Map<String, Object> d = Rows.row("id", String.valueOf(st.nextId()), "name", name, "parentId", r.p("parentId"),
					"enName", r.p("departEnName"), "description", r.p("departdec"));
			st.table("departments").add(d);
			return StubServer.ok(d);
		});
	}

	/** the mobile (11 digits from 1) and the ids an employee's fields refer to; null when they hold */
	private static String check(Store st, Req r) {
		if (!r.p("mobile").isEmpty() && !r.p("mobile").matches("1\\d{10}")) return "手机号码格式不正确";
		if (!r.p("email").isEmpty() && !r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "邮箱格式不正确";
		if (!r.p("roleId").isEmpty() && st.find("roles", "id", r.p("roleId")) == null) return "角色不存在";
		if (!r.p("orgId").isEmpty() && st.find("departments", "id", r.p("orgId")) == null) return "部门不存在";
		if (!r.p("comWorkId").isEmpty() && st.find("commonWorkTimes", "id", r.p("comWorkId")) == null) return "工作时段不存在";
		for (String id : Rows.ids(r.p("locations"))) if (st.find("locations", "id", id) == null) return "打卡地点不存在";
		for (String id : Rows.ids(r.p("devices"))) if (st.find("devices", "id", id) == null) return "考勤机不存在";
		return null;
	}

	/** an account as the staff list gives it: the account view plus the columns the app's user cache (UserDBHelper) stores */
	private static Map<String, Object> listView(Store st, Map<String, Object> a) {
		Map<String, Object> v = AccountApi.view(st, a);
		String last = "";
		for (Map<String, Object> l : st.where("logins", "accountId", a.get("accountId"))) last = s(l.get("loginTime"));
		java.time.LocalDateTime reg = Rows.time(s(a.get("createTime")));
		v.put("lastLoginTime", last);
		v.put("regTime", s(a.get("createTime")));
		v.put("showRegTime", reg == null ? "" : reg.format(Rows.TIME));
		v.put("relationDevices", s(a.get("devices")));
		// not kept by this server, or not given out in a list (password, tokens)
		for (String f : new String[] { "attCloseType", "attPwd", "operCol", "watch", "ruleId", "ruleName", "password", "access_token", "refresh_token", "token_type" })
			if (!v.containsKey(f)) v.put(f, "");
		return v;
	}

	private static List<Map<String, Object>> tree(Store st, String parentId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : st.where("departments", "parentId", parentId)) {
			out.add(Rows.row("id", d.get("id"), "text", d.get("name"), "parentId", parentId, "enName", d.get("enName"),
					"description", d.get("description"), "children", tree(st, s(d.get("id")))));
		}
		return out;
	}
}
