// Server replacement: account and login endpoints (organization, OAuth token, account, password recovery, avatar, version, register page).
package stubserver;

import static stubserver.Rows.s;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
	static final String API = "/cloudPoint-restfull/api/v0.1/";

	private AccountApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		s.route("*", API + "organization/queryEname", r -> {
			// LoginActivity posts the URL-encoded organization name as the plain body
			String name = r.p("orgName", "unitname", "name");
			if (name.isEmpty()) name = Req.dec(r.body.trim());
			Map<String, Object> org = st.organization();
			if (!name.isEmpty() && name.equals(org.get("orgName"))) return StubServer.ok(org.get("ename"));
			return StubServer.fail(StubServer.FAIL, "组织机构不存在");
		});
		s.route("*", "/acsp-restfull/platform/api/oauth2/token", r -> {
			if (r.p("grant_type").equals("refresh_token")) {
				Map<String, Object> t = st.refresh(r.p("refresh_token"));
				return t == null ? StubServer.fail(StubServer.REFRESH, "refresh token invalid") : StubServer.ok(t);
			}
			if (!r.p("grant_type").equals("password")) return StubServer.fail(StubServer.FAIL, "unsupported grant_type");
			String user = r.p("username"), org = "";
			int at = user.lastIndexOf('@');
			if (at >= 0) {
				org = user.substring(at + 1);
				user = user.substring(0, at);
			}
			Map<String, Object> a = st.accountByLogin(user);
			if (a == null || !r.p("password").equals(a.get("password")) || (!org.isEmpty() && !org.equals(st.organization().get("ename"))))
				return StubServer.fail(StubServer.FAIL, "用户名或密码不正确");
			return StubServer.ok(st.issueToken(s(a.get("accountId"))));
		});
		s.route("GET", API + "account", r -> {
			r.need();
			Map<String, Object> a = r.p("accountId").isEmpty() ? r.account : st.account(r.p("accountId"));
			if (a == null) return StubServer.fail(StubServer.FAIL, "该用户不存在");
			return StubServer.ok(view(st, a));
		});
		s.route("POST", API + "userLogin", r -> {
			r.need();
			st.table("logins").add(Rows.row("accountId", r.me(), "appType", r.p("appType"), "userName", r.p("userName"),
					"orgName", r.p("orgName"), "loginTime", Rows.stamp(java.time.LocalDateTime.now())));
			return StubServer.ok("");
		});

		// password recovery: by account + organization (verifyUser gives the mobile), or by mobile; the SMS code is kept in the Store
		s.route("POST", API + "findPass/verifyUser", r -> {
			Map<String, Object> a = st.accountByLogin(r.p("accountName"));
			if (a == null || !r.p("orgName").equals(st.organization().get("orgName"))) return StubServer.fail(StubServer.FAIL, "用户名或组织机构不存在");
			if (s(a.get("mobile")).isEmpty()) return StubServer.fail(StubServer.FAIL, "该用户没有登记手机号码");
			return StubServer.ok(a.get("mobile"));
		});
		s.route("POST", API + "findPass/getVerificationCode", r -> {
			String mobile = r.p("mobile");
			if (st.accountByMobile(mobile) == null) return StubServer.fail(StubServer.FAIL, "该手机号码未登记");
			st.newSmsCode(mobile);
			return StubServer.ok("验证码已发送到" + mobile);
		});
		s.route("POST", API + "findPass/verifyCode", r -> {
			String mobile = r.p("mobile");
			String code = st.lastSmsCode(mobile);
			if (code == null || !code.equals(r.p("verifyCode"))) return StubServer.fail(StubServer.FAIL, "验证码不正确");
			Map<String, Object> a = st.accountByMobile(mobile);
			if (a == null) return StubServer.fail(StubServer.FAIL, "该手机号码未登记");
			return StubServer.ok(Rows.row("accountName", a.get("loginName"), "orgName", st.organization().get("orgName")));
		});
		s.route("POST", API + "findPass/doFindPass", r -> {
			String mobile = r.p("mobile");
			String code = st.lastSmsCode(mobile);
			if (code == null || !code.equals(r.p("verifyCode"))) return StubServer.fail(StubServer.FAIL, "验证码不正确");
			Map<String, Object> a = st.accountByLogin(r.p("accountName"));
			if (a == null || !mobile.equals(a.get("mobile")) || !r.p("orgName").equals(st.organization().get("orgName")))
				return StubServer.fail(StubServer.FAIL, "用户名或组织机构不存在");
			if (r.p("password").isEmpty()) return StubServer.fail(StubServer.FAIL, "密码不能为空");
			a.put("password", r.p("password"));
			st.newSmsCode(mobile); // the code is spent
			st.revoke(s(a.get("accountId")));
			return StubServer.ok("");
		});
		s.route("POST", API + "account/changePwd", r -> {
			Map<String, Object> a = r.need();
			if (!r.p("orgPwd").equals(a.get("password"))) return StubServer.fail(StubServer.FAIL, "原密码不正确");
			if (r.p("newPwd").isEmpty()) return StubServer.fail(StubServer.FAIL, "新密码不能为空");
			a.put("password", r.p("newPwd"));
			st.revoke(s(a.get("accountId")));
			return StubServer.ok("");
		});

		// avatar: multipart part "1" up, the image bytes down by accountId
		s.route("POST", API + "uploadUserImg", r -> {
			Map<String, Object> a = r.need();
			if (r.files.isEmpty()) return StubServer.fail(StubServer.FAIL, "没有图片");
			byte[] img = r.files.containsKey("1") ? r.files.get("1") : r.files.values().iterator().next();
			String id = s(a.get("accountId"));
			st.putBlob("avatar:" + id, img);
			a.put("imgPath", "avatar/" + id + "/" + st.nextId()); // a new path, so cached images are not reused
			return StubServer.ok(a.get("imgPath"));
		});
		s.route("GET", API + "downLoadUserImg", r -> {
			byte[] img = st.blob("avatar:" + r.p("accountId"));
			return img == null ? new byte[0] : img;
		});
		s.route("POST", API + "userPhoneNo", r -> {
			Map<String, Object> a = r.need();
			String phone = r.p("mobileNo");
			if (phone.isEmpty()) return StubServer.fail(StubServer.FAIL, "手机标识不能为空");
			for (Map<String, Object> o : live(st))
				if (o != a && phone.equals(o.get("usePhoneNo"))) return StubServer.fail(StubServer.FAIL, "该手机已绑定其他账户");
			a.put("usePhoneNo", phone);
			a.put("bindFlag", "2");
			return StubServer.ok("");
		});

		// version JSON and the file it names; the content goes out as its UTF-8 bytes read as ISO-8859-1, which the app decodes back
		s.route("GET", "/update/cloudpoint_version_software.json", r -> {
			Map<String, Object> v = st.object("version");
			String host = r.headers.getFirst("Host") == null ? "update.example" : r.headers.getFirst("Host");
			String content = new String(s(v.get("content")).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
			return StubServer.ok(Rows.row("version", v.get("version"), "code", v.get("code"), "forcecode", v.get("forcecode"),
					"downloadUrl", "http://" + host + "/update/" + v.get("fileName"), "content", content));
		});
		s.route("GET", "/update/*", r -> {
			Map<String, Object> v = st.object("version");
			if (!r.pathVar.equals(v.get("fileName"))) return new StubServer.Status(404, StubServer.fail("404", "no such file"));
			// A real update server returns the released package file, but here the bytes are
			// filler: the version line is repeated until the array reaches the fileSize length.
			byte[] b = new byte[Rows.num(s(v.get("fileSize")), 65536)];
			byte[] text = ("CloudPoint " + v.get("version") + " (" + v.get("code") + ")\n").getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < b.length; i++) b[i] = text[i % text.length];
			return b;
		});

		// the register page the login screen's link shows: a form that adds an employee to the organization
		s.route("GET", "/cloudPoint-users/regapp.htm", r -> "<html><head><meta charset=\"utf-8\"><title>注册</title></head><body>"
				+ "<form method=\"post\">组织<input name=\"orgName\"/> 账号<input name=\"loginName\"/> 姓名<input name=\"userName\"/>"
				+ " 手机<input name=\"mobile\"/> 密码<input type=\"password\" name=\"password\"/><button>注册</button></form></body></html>");
		s.route("POST", "/cloudPoint-users/regapp.htm", r -> {
			String msg;
			if (!r.p("orgName").equals(st.organization().get("orgName"))) msg = "组织机构不存在";
			else if (r.p("loginName").isEmpty() || r.p("password").isEmpty()) msg = "账号和密码不能为空";
			else if (st.accountByLogin(r.p("loginName")) != null) msg = "账号已存在";
			else {
				addAccount(st, r.params, r.p("password"));
				msg = "注册成功";
			}
			return "<html><head><meta charset=\"utf-8\"></head><body>" + msg + "</body></html>";
		});
	}

	/** the accounts that are not deleted */
	static List<Map<String, Object>> live(Store st) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : st.table("accounts")) if (!"1".equals(a.get("deleteFlag"))) out.add(a);
		return out;
	}

	/** type 0..2: super admin, enterprise user, admin */
	static boolean admin(Map<String, Object> a) {
		return Rows.num(s(a.get("type")), 9) <= 2;
	}

	static String nameOf(Store st, String table, String idField, Object id, String nameField) {
		Map<String, Object> row = st.find(table, idField, id);
		return row == null ? "" : s(row.get(nameField));
	}

	/** the names of a comma list of ids, comma-joined */
	static String namesOf(Store st, String table, String idField, Object ids, String nameField) {
		List<String> names = new ArrayList<String>();
		for (String id : Rows.ids(s(ids))) {
			Map<String, Object> row = st.find(table, idField, id);
			if (row != null) names.add(s(row.get(nameField)));
		}
		return Rows.join(names);
	}

	/** an account as the app reads it: stored fields (no password) plus the names of what it refers to */
	static Map<String, Object> view(Store st, Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(a);
		v.remove("password");
		v.put("expires_in", "43199");
		v.put("roleName", nameOf(st, "roles", "id", a.get("roleId"), "name"));
		v.put("orgName", nameOf(st, "departments", "id", a.get("orgId"), "name"));
		v.put("comOrgName", s(st.organization().get("orgName")));
		v.put("comWorkName", nameOf(st, "commonWorkTimes", "id", a.get("comWorkId"), "name"));
		v.put("workClassName", nameOf(st, "workClasses", "id", a.get("workClassId"), "className"));
		v.put("locationNames", namesOf(st, "locations", "id", a.get("locations"), "localeTimeName"));
		v.put("deviceNames", namesOf(st, "devices", "id", a.get("devices"), "name"));
		return v;
	}

	/** a new account from the given fields (the staff screen's add, the register page) */
	static Map<String, Object> addAccount(Store st, Map<String, String> p, String password) {
		String login = p.containsKey("accountName") ? p.get("accountName") : s(p.get("loginName"));
		String roleId = p.containsKey("roleId") && !p.get("roleId").isEmpty() ? p.get("roleId") : "3";
		Map<String, Object> role = st.find("roles", "id", roleId);
		Map<String, Object> a = Rows.row("accountId", String.valueOf(st.nextId()), "loginName", login, "accountName", login,
				"password", password, "userName", s(p.get("userName")), "mobile", s(p.get("mobile")), "email", s(p.get("email")),
				"cardId", s(p.get("cardId")), "description", s(p.get("description")), "type", role == null ? "4" : s(role.get("type")),
				"accountType", p.containsKey("accountType") ? p.get("accountType") : "0", "roleId", roleId,
				"orgId", p.containsKey("orgId") && !p.get("orgId").isEmpty() ? p.get("orgId") : s(st.organization().get("orgId")),
				"comOrgId", s(st.organization().get("orgId")), "comWorkId", p.containsKey("comWorkId") ? p.get("comWorkId") : "1",
				"workClassId", s(p.get("workClassId")), "deleteFlag", "0", "lockFlag", "0",
				"bindFlag", p.containsKey("bindFlag") ? p.get("bindFlag") : "0", "usePhoneNo", "", "imgPath", "",
				"locations", s(p.get("locations")), "devices", s(p.get("devices")), "fpCount", "0", "machineStatus", "0",
				"messageTipFlag", "1", "containerGroup", "0", "createTime", Rows.stamp(java.time.LocalDateTime.now()));
		st.table("accounts").add(a);
		return a;
	}
}
