// Server replacement: punch endpoints (punch places, punch in/out by place or outside, punch records, work time).
package stubserver;

import static stubserver.Rows.s;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PunchApi {
	static final String API = AccountApi.API;

	private PunchApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		s.route("GET", API + "showSignInLocation", r -> {
			Map<String, Object> a = r.need();
			List<String> mine = Rows.ids(s(a.get("locations")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : st.table("locations")) if (mine.isEmpty() || mine.contains(s(l.get("id")))) out.add(location(st, l));
			return StubServer.ok(out);
		});
		s.route("GET", API + "showOrgLocations", r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : st.table("locations")) out.add(location(st, l));
			return StubServer.ok(out);
		});
		s.route("POST", API + "addOrgLocation", r -> {
			r.need();
			String name = r.p("locationName").trim();
			if (name.isEmpty()) return StubServer.fail(StubServer.FAIL, "打卡地点名称不能为空");
			if (st.find("locations", "localeTimeName", name) != null) return StubServer.fail(StubServer.EXISTS, "打卡地点已存在");
			double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
			Map<String, Object> l = Rows.row("id", String.valueOf(st.nextId()), "localeTimeName", name, "latitudePosition", String.valueOf(lat),
					"longitudePosition", String.valueOf(lng), "scope", r.p("scope").isEmpty() ? "200" : r.p("scope"),
					"orgId", s(st.organization().get("orgId")), "updateTime", Rows.stamp(LocalDateTime.now()));
			st.table("locations").add(l);
			return StubServer.ok(location(st, l));
		});
		s.route("POST", API + "modifyOrgLocation", r -> {
			r.need();
			Map<String, Object> l = st.find("locations", "id", r.p("locationId"));
			if (l == null) return StubServer.fail("0007", "打卡地点不存在");
			String name = r.p("locationName").trim();
			Map<String, Object> same = name.isEmpty() ? null : st.find("locations", "localeTimeName", name);
			if (same != null && same != l) return StubServer.fail(StubServer.EXISTS, "打卡地点已存在");
			if (!name.isEmpty()) l.put("localeTimeName", name);
			if (!r.p("scope").isEmpty()) l.put("scope", r.p("scope"));
			if (!r.p("latitude").isEmpty() && !r.p("longitude").isEmpty()) {
				l.put("latitudePosition", r.p("latitude"));
				l.put("longitudePosition", r.p("longitude"));
			}
			l.put("updateTime", Rows.stamp(LocalDateTime.now()));
			return StubServer.ok(location(st, l));
		});
		s.route("POST", API + "deleteOrgLocation", r -> {
			r.need();
			Map<String, Object> l = st.find("locations", "id", r.p("locationId"));
			if (l == null) return StubServer.fail("0007", "打卡地点不存在");
			st.table("locations").remove(l);
			for (Map<String, Object> a : st.table("accounts")) {
				List<String> ids = Rows.ids(s(a.get("locations")));
				if (ids.remove(s(l.get("id")))) a.put("locations", Rows.join(ids));
			}
			return StubServer.ok("");
		});

		// punch in or out at one of the allowed places (the app measured the distance), or outside with the address
		s.route("POST", API + "signInByGps", r -> {
			Map<String, Object> a = r.need();
			Map<String, Object> l = st.find("locations", "id", r.p("locationId"));
			List<String> mine = Rows.ids(s(a.get("locations")));
			if (l == null || (!mine.isEmpty() && !mine.contains(s(l.get("id"))))) return StubServer.fail("0007", "打卡地点不存在");
			checkDevice(st, a, r.p("deviceId"));
			return StubServer.ok(punch(st, a, r.p("deviceId"), s(l.get("id")), s(l.get("localeTimeName")),
					s(l.get("longitudePosition")), s(l.get("latitudePosition")), "gps"));
		});
		s.route("POST", API + "signInByGpsWq", r -> {
			Map<String, Object> a = r.need();
			if (r.p("longitude").isEmpty() || r.p("latitude").isEmpty()) return StubServer.fail("0003", "请求错误");
			checkDevice(st, a, r.p("deviceId"));
			return StubServer.ok(punch(st, a, r.p("deviceId"), "", r.p("locationName"), r.p("longitude"), r.p("latitude"), "wq"));
		});

		s.route("GET", API + "signIns", r -> {
			Map<String, Object> a = r.need();
			String who = r.p("accountId").isEmpty() ? s(a.get("accountId")) : r.p("accountId");
			return StubServer.ok(records(st, who, r.p("begin"), r.p("end")));
		});
		s.route("GET", API + "accsSignIns", r -> {
			r.need();
			return StubServer.ok(records(st, null, r.p("begin"), r.p("end")));
		});
		// today's punch count and this month's distance travelled of each account (the field staff screen keeps the outside ones)
		s.route("GET", API + "attendance/signInCount", r -> {
			r.need();
			String today = Rows.stamp(LocalDate.now().atStartOfDay()).substring(0, 8);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : AccountApi.live(st)) {
				List<Map<String, Object>> day = records(st, s(a.get("accountId")), today + "000000", today + "235959");
				List<Map<String, Object>> month = records(st, s(a.get("accountId")), today.substring(0, 6) + "01000000", today + "235959");
				double km = 0;
				for (int i = 1; i < month.size(); i++) km += meters(month.get(i - 1), month.get(i)) / 1000;
				Map<String, Object> v = AccountApi.view(st, a);
				v.put("signInCount", String.valueOf(day.size()));
				v.put("travelKm", String.format("%.2f", km));
				out.add(v);
			}
			return StubServer.ok(out);
		});
		// the attendance reminder switch of the notify settings (the account's messageTipFlag, 1 on, 0 off)
		s.route("POST", API + "changeFeedsStatus", r -> {
			r.need().put("messageTipFlag", r.p("feedsStatus"));
			return StubServer.ok("");
		});
		s.route("GET", API + "getOrgImg", r -> {
			byte[] img = st.blob("orgImg");
			return img == null ? new byte[0] : img;
		});
		s.route("GET", API + "fetchUserWorkTime", r -> {
			Map<String, Object> a = r.need();
			Map<String, Object> wt = st.find("commonWorkTimes", "id", a.get("comWorkId"));
			return StubServer.ok(Rows.row("workClassStr", wt == null ? "" : s(wt.get("workTimeStr")),
					"workTimeName", wt == null ? "" : s(wt.get("name")), "holiday", String.valueOf(AttendanceApi.holiday(st, a, LocalDate.now()))));
		});
	}

	static Map<String, Object> location(Store st, Map<String, Object> l) {
		Map<String, Object> v = new java.util.LinkedHashMap<String, Object>(l);
		v.put("orgName", s(st.organization().get("orgName")));
		return v;
	}

	/** "当天手机被占用": a phone that punched for another account today may not punch for this one */
	private static void checkDevice(Store st, Map<String, Object> a, String deviceId) {
		if (deviceId.isEmpty()) return;
		String today = Rows.stamp(LocalDateTime.now()).substring(0, 8);
		for (Map<String, Object> p : st.table("signIns"))
			if (deviceId.equals(p.get("deviceId")) && s(p.get("signinTime")).startsWith(today) && !s(a.get("accountId")).equals(p.get("accountId")))
				throw new StubServer.Failure("0008", "当天手机被占用");
	}

	private static Map<String, Object> punch(Store st, Map<String, Object> a, String deviceId, String locationId, String locationName,
			String lng, String lat, String type) {
		Map<String, Object> p = Rows.row("id", String.valueOf(st.nextId()), "accountId", a.get("accountId"), "deviceId", deviceId,
				"locationId", locationId, "locationName", locationName, "longitudePosition", lng, "latitudePosition", lat,
				"signType", type, "signinTime", Rows.stamp(LocalDateTime.now()));
		st.table("signIns").add(p);
		// the accounts that follow this one (the attention list) get an attendance reminder (TYPE_ATTEN "2"),
		// unless their attendance reminder switch (messageTipFlag) is off
		for (Map<String, Object> w : st.where("attentions", "watchAccountid", a.get("accountId")))
			if (!"0".equals(st.account(w.get("accountId")).get("messageTipFlag")))
				st.feed(s(w.get("accountId")), "2", Rows.row("src", p.get("id"), "type", "2", "owner", a.get("accountId"), "flag",
						Rows.row("uid", a.get("accountId"), "userName", a.get("userName"), "msgTime", p.get("signinTime"), "action", "1")));
		return view(st, p);
	}

	/** a punch with the account's names and the shown date and time */
	static Map<String, Object> view(Store st, Map<String, Object> p) {
		Map<String, Object> a = st.account(p.get("accountId"));
		Map<String, Object> v = a == null ? new java.util.LinkedHashMap<String, Object>() : AccountApi.view(st, a);
		v.putAll(p);
		String t = s(p.get("signinTime"));
		v.put("date", t);
		v.put("showSigninDate", t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8));
		v.put("showSigninTime", t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14));
		v.put("signCardType", "wq".equals(p.get("signType")) ? "外勤打卡" : "定位打卡");
		v.put("attType", "wq".equals(p.get("signType")) ? "11" : "10");
		return v;
	}

	/** the punches of one account (all when accountId is null) with begin <= signinTime <= end (yyyyMMddHHmmss), oldest first */
	static List<Map<String, Object>> records(Store st, String accountId, String begin, String end) {
		String b = begin.isEmpty() ? "" : Rows.digits(begin), e = end.isEmpty() ? "99999999999999" : Rows.digits(end);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : st.table("signIns")) {
			String t = s(p.get("signinTime"));
			if ((accountId == null || accountId.equals(p.get("accountId"))) && t.compareTo(b) >= 0 && t.compareTo(e) <= 0) out.add(view(st, p));
		}
		out.sort((x, y) -> s(x.get("signinTime")).compareTo(s(y.get("signinTime"))));
		return out;
	}

	/** great-circle distance in meters between two rows' positions */
	static double meters(Map<String, Object> p, Map<String, Object> q) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(s(p.get("latitudePosition")))), la2 = Math.toRadians(Double.parseDouble(s(q.get("latitudePosition"))));
			double dl = Math.toRadians(Double.parseDouble(s(q.get("longitudePosition"))) - Double.parseDouble(s(p.get("longitudePosition"))));
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
			return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
