// Server replacement: punch devices (list with an account's relation, add, remove, commands to a device) and cameras.
package stubserver;

import static stubserver.Rows.s;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeviceApi {
	static final String API = AccountApi.API;

	private DeviceApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		// the organization's devices; binder "1" where the account (?accountId=, else the caller) is on the device
		s.route("GET", API + "queryDeviceListWithRelation", r -> {
			Map<String, Object> me = r.need();
			Map<String, Object> a = r.p("accountId").isEmpty() ? me : st.account(r.p("accountId"));
			List<String> mine = Rows.ids(a == null ? "" : s(a.get("devices")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : st.table("devices")) {
				Map<String, Object> v = new java.util.LinkedHashMap<String, Object>(d);
				v.put("binder", mine.contains(s(d.get("id"))) ? "1" : "0");
				v.put("orgName", s(st.organization().get("orgName")));
				out.add(v);
			}
			return StubServer.ok(out);
		});
		s.route("POST", API + "addDevice", r -> {
			r.need();
			String no = r.p("deviceId").trim();
			if (no.isEmpty()) return StubServer.fail(StubServer.FAIL, "考勤机编号不能为空");
			if (st.find("devices", "deviceid", no) != null) return StubServer.fail(StubServer.FAIL, "考勤机已存在");
			Map<String, Object> d = Rows.row("id", String.valueOf(st.nextId()), "deviceid", no, "name", r.p("deviceName").isEmpty() ? no : r.p("deviceName"),
					"deviceStatus", "1", "deviceType", "1", "deleteFlag", "0", "offlineTime", "", "operCol", "", "selled", "1",
					"macAddress", r.p("macAddress"), "orgid", s(st.organization().get("orgId")));
			st.table("devices").add(d);
			return StubServer.ok(d);
		});
		s.route("POST", API + "removeDevice", r -> {
			r.need();
			List<String> ids = Rows.ids(r.p("ids"));
			if (ids.isEmpty()) return StubServer.fail(StubServer.FAIL, "没有选择考勤机");
			st.table("devices").removeIf(d -> ids.contains(s(d.get("id"))));
			for (Map<String, Object> a : st.table("accounts")) {
				List<String> ds = Rows.ids(s(a.get("devices")));
				if (ds.removeAll(ids)) a.put("devices", Rows.join(ds));
			}
			return StubServer.ok("");
		});
		s.route("POST", API + "synTime", r -> {
			command(st, r, "synTime");
			return StubServer.ok("");
		});
		s.route("POST", API + "reset", r -> {
			command(st, r, "reset");
			return StubServer.ok("");
		});
		s.route("POST", API + "synViewUser", r -> {
			Map<String, Object> a = command(st, r, "synViewUser");
			bind(a, device(st, r.p("deviceId")), true);
			return StubServer.ok("");
		});
		s.route("POST", API + "deleteViewUser", r -> {
			Map<String, Object> a = command(st, r, "deleteViewUser");
			bind(a, device(st, r.p("deviceId")), false);
			return StubServer.ok("");
		});
		s.route("POST", API + "regUserFinger", r -> {
			Map<String, Object> a = command(st, r, "regUserFinger");
			a.put("fpCount", String.valueOf(Rows.num(s(a.get("fpCount")), 0) + 1));
			return StubServer.ok("");
		});
		s.route("POST", API + "reRegUserFinger", r -> {
			Map<String, Object> a = command(st, r, "reRegUserFinger");
			a.put("fpCount", "1");
			return StubServer.ok("");
		});
		s.route("POST", API + "synUserFinger", r -> {
			Map<String, Object> a = target(st, r);
			if (Rows.num(s(a.get("fpCount")), 0) <= 0) return StubServer.fail(StubServer.FAIL, "该用户还没有录入指纹");
			command(st, r, "synUserFinger");
			return StubServer.ok("");
		});
		s.route("POST", API + "multiSynUserToMachines", r -> {
			Map<String, Object> a = target(st, r);
			List<Map<String, Object>> ds = new ArrayList<Map<String, Object>>();
			for (String no : Rows.ids(r.p("deviceIds"))) {
				Map<String, Object> d = device(st, no);
				if (!"1".equals(d.get("deviceStatus"))) return StubServer.fail(StubServer.FAIL, d.get("name") + "离线");
				ds.add(d);
			}
			for (Map<String, Object> d : ds) {
				log(st, d, a, "synViewUser");
				bind(a, d, true);
			}
			return StubServer.ok("");
		});

		s.route("*", API + "camera/queryCameraList", r -> {
			r.need();
			return StubServer.ok(Rows.copy(st.table("cameras")));
		});
		s.route("POST", API + "camera/addCamera", r -> {
			r.need();
			String bad = camera(st, r, null);
			if (bad != null) return StubServer.fail(StubServer.FAIL, bad);
			Map<String, Object> c = Rows.row("id", String.valueOf(st.nextId()), "cameraUser", r.p("cameraUser"), "cameraDID", r.p("cameraDID"),
					"cameraPwd", r.p("cameraPwd"), "orgId", s(st.organization().get("orgId")));
			st.table("cameras").add(c);
			return StubServer.ok(c);
		});
		s.route("POST", API + "camera/modifyCamera", r -> {
			r.need();
			Map<String, Object> c = st.find("cameras", "id", r.p("id"));
			if (c == null) return StubServer.fail(StubServer.FAIL, "摄像机不存在");
			String bad = camera(st, r, c);
			if (bad != null) return StubServer.fail(StubServer.FAIL, bad);
			c.put("cameraUser", r.p("cameraUser"));
			c.put("cameraDID", r.p("cameraDID"));
			c.put("cameraPwd", r.p("cameraPwd"));
			return StubServer.ok(c);
		});
		s.route("POST", API + "camera/delCamera", r -> {
			r.need();
			Map<String, Object> c = st.find("cameras", "id", r.p("id"));
			if (c == null) return StubServer.fail(StubServer.FAIL, "摄像机不存在");
			st.table("cameras").remove(c);
			return StubServer.ok("");
		});
	}

	private static String camera(Store st, Req r, Map<String, Object> self) {
		if (r.p("cameraUser").trim().isEmpty() || r.p("cameraDID").trim().isEmpty()) return "名称和UID不能为空";
		Map<String, Object> same = st.find("cameras", "cameraDID", r.p("cameraDID"));
		return same != null && same != self ? "摄像机已存在" : null;
	}

	/** the device with this number (deviceid), or a failure */
	private static Map<String, Object> device(Store st, String no) {
		Map<String, Object> d = st.find("devices", "deviceid", no);
		if (d == null) throw new StubServer.Failure(StubServer.FAIL, "考勤机不存在");
		return d;
	}

	private static Map<String, Object> target(Store st, Req r) {
		Map<String, Object> me = r.need();
		Map<String, Object> a = r.p("accountId").isEmpty() ? me : st.account(r.p("accountId"));
		if (a == null) throw new StubServer.Failure(StubServer.FAIL, "该用户不存在");
		return a;
	}

	/** a command for an online device about an account (accountId, deviceId = the device number), logged in "deviceCommands" */
	private static Map<String, Object> command(Store st, Req r, String command) {
		Map<String, Object> a = target(st, r);
		Map<String, Object> d = device(st, r.p("deviceId"));
		if (!"1".equals(d.get("deviceStatus"))) throw new StubServer.Failure(StubServer.FAIL, "考勤机离线");
		log(st, d, a, command);
		return a;
	}

	private static void log(Store st, Map<String, Object> d, Map<String, Object> a, String command) {
		st.table("deviceCommands").add(Rows.row("id", st.nextId(), "deviceid", d.get("deviceid"), "accountId", a.get("accountId"),
				"command", command, "time", Rows.stamp(LocalDateTime.now())));
	}

	/** puts the account on the device (its "devices" list) or takes it off; machineStatus "1" while it is on any */
	private static void bind(Map<String, Object> a, Map<String, Object> d, boolean on) {
		List<String> ds = Rows.ids(s(a.get("devices")));
		ds.remove(s(d.get("id")));
		if (on) ds.add(s(d.get("id")));
		a.put("devices", Rows.join(ds));
		a.put("machineStatus", ds.isEmpty() ? "0" : "1");
	}
}
