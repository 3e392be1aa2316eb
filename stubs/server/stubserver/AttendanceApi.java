// Server replacement: attendance computed from punches, work times, leave and overtime (calendar, statistics, reports, attention list).
package stubserver;

import static stubserver.Rows.s;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AttendanceApi {
	static final String API = AccountApi.API;
	/** the day's state bits the app draws: late, early, no sign-in, no sign-out, absent, leave, overtime, outside */
	static final int LATE = 1, EARLY = 2, NO_IN = 4, NO_OUT = 8, ABSENT = 16, LEAVE = 32, OVERTIME = 64, OUTSIDE = 1024;

	private AttendanceApi() {
	}

	static void register(StubServer s) {
		final Store st = s.store();
		// one account's days: ?accountId=..&begin=yyyy-MM-dd&end=yyyy-MM-dd, or ?type=myself
		s.route("GET", API + "attendance/summary", r -> {
			Map<String, Object> me = r.need();
			Map<String, Object> a = r.p("accountId").isEmpty() ? me : st.account(r.p("accountId"));
			if (a == null) return StubServer.fail(StubServer.FAIL, "该用户不存在");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (LocalDate d : days(r.p("begin"), r.p("end"))) out.add(day(st, a, d));
			return StubServer.ok(out);
		});
		s.route("GET", API + "attendance/statistics", r -> {
			r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : AccountApi.live(st))
				if (r.p("accountId").isEmpty() || r.p("accountId").equals(a.get("accountId"))) out.add(statistics(st, a, r.p("begin"), r.p("end")));
			return StubServer.ok(out);
		});
		s.route("GET", API + "attendance/statisticsByAtt", r -> {
			Map<String, Object> me = r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : st.where("attentions", "accountId", me.get("accountId"))) {
				Map<String, Object> a = st.account(w.get("watchAccountid"));
				if (a != null && !"1".equals(a.get("deleteFlag"))) out.add(statistics(st, a, r.p("begin"), r.p("end")));
			}
			return StubServer.ok(out);
		});
		// the organization on one day: ?queryDate=yyyyMMdd
		s.route("GET", API + "queryStatisitcAttendanceByDay", r -> {
			r.need();
			LocalDate d = Rows.day(r.p("queryDate"));
			if (d == null) return StubServer.fail(StubServer.FAIL, "日期格式错误");
			int due = 0, actual = 0, waiqin = 0, late = 0, early = 0, noIn = 0, noOut = 0, absent = 0, leave = 0;
			for (Map<String, Object> a : AccountApi.live(st)) {
				LocalDate created = Rows.day(s(a.get("createTime")));
				if (created != null && d.isBefore(created)) continue;
				Map<String, Object> day = day(st, a, d);
				int state = Integer.parseInt(s(day.get("state")));
				if (!Boolean.parseBoolean(s(day.get("ifHoliday")))) due++;
				if (!s(day.get("minSignInTime")).isEmpty()) actual++;
				if ((state & OUTSIDE) != 0) waiqin++;
				if ((state & LATE) != 0) late++;
				if ((state & EARLY) != 0) early++;
				if ((state & NO_IN) != 0) noIn++;
				if ((state & NO_OUT) != 0) noOut++;
				if ((state & ABSENT) != 0) absent++;
				if ((state & LEAVE) != 0) leave++;
			}
			return StubServer.ok(Rows.row("queryDate", r.p("queryDate"), "dueCount", due, "actualCount", actual, "waiqinCount", waiqin,
					"lateCount", late, "earlyCount", early, "noSigninCount", noIn, "noSignoutCount", noOut, "absentCount", absent, "leaveCount", leave));
		});
		// each account's irregular days in a month: ?queryMonth=yyyyMM, most first
		s.route("GET", API + "queryStatisitcAttendanceByMonth", r -> {
			r.need();
			LocalDate first = Rows.day(r.p("queryMonth") + "01");
			if (first == null) return StubServer.fail(StubServer.FAIL, "月份格式错误");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : AccountApi.live(st)) {
				int n = 0;
				for (LocalDate d : days(first.toString(), first.plusMonths(1).minusDays(1).toString())) {
					int state = Integer.parseInt(s(day(st, a, d).get("state")));
					if ((state & (LATE | EARLY | NO_IN | NO_OUT | ABSENT)) != 0) n++;
				}
				Map<String, Object> v = AccountApi.view(st, a);
				v.put("outOfLine", String.valueOf(n));
				out.add(v);
			}
			out.sort((x, y) -> Integer.parseInt(s(y.get("outOfLine"))) - Integer.parseInt(s(x.get("outOfLine"))));
			return StubServer.ok(out);
		});

		s.route("GET", API + "attentionUserList", r -> {
			Map<String, Object> me = r.need();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : st.where("attentions", "accountId", me.get("accountId"))) {
				Map<String, Object> a = st.account(w.get("watchAccountid"));
				if (a == null) continue;
				Map<String, Object> v = AccountApi.view(st, a);
				v.putAll(w);
				out.add(v);
			}
			return StubServer.ok(out);
		});
		s.route("POST", API + "addAttentionUser", r -> {
			Map<String, Object> me = r.need();
			for (String id : Rows.ids(r.p("ids"))) {
				if (st.account(id) == null) return StubServer.fail(StubServer.FAIL, "该用户不存在");
				boolean has = false;
				for (Map<String, Object> w : st.where("attentions", "accountId", me.get("accountId"))) has |= id.equals(w.get("watchAccountid"));
				if (!has) st.table("attentions").add(Rows.row("id", st.nextId(), "accountId", me.get("accountId"), "watchAccountid", id));
			}
			return StubServer.ok("");
		});
		s.route("POST", API + "deleteAttentionUser", r -> {
			Map<String, Object> me = r.need();
			List<String> ids = Rows.ids(r.p("ids"));
			st.table("attentions").removeIf(w -> me.get("accountId").equals(w.get("accountId")) && ids.contains(s(w.get("watchAccountid"))));
			return StubServer.ok("");
		});
	}

	/** the days from begin to end (yyyy-MM-dd or digits), up to today */
	static List<LocalDate> days(String begin, String end) {
		LocalDate b = Rows.day(begin), e = Rows.day(end), today = LocalDate.now();
		List<LocalDate> out = new ArrayList<LocalDate>();
		if (b == null) return out;
		if (e == null || e.isAfter(today)) e = today;
		for (LocalDate d = b; !d.isAfter(e) && out.size() < 400; d = d.plusDays(1)) out.add(d);
		return out;
	}

	/** a day off for the account: not a work day of its work time, or in the "holidays" table */
	static boolean holiday(Store st, Map<String, Object> a, LocalDate d) {
		if (st.find("holidays", "date", d.toString()) != null) return true;
		Map<String, Object> wt = st.find("commonWorkTimes", "id", a.get("comWorkId"));
		List<String> workDays = Rows.ids(wt == null ? "1,2,3,4,5" : s(wt.get("workDays")));
		return !workDays.contains(String.valueOf(d.getDayOfWeek().getValue()));
	}

	/** an approved leave (table leaveRequests) or overtime (table addTimeRequests) of the account that covers the day */
	static boolean approved(Store st, String table, Map<String, Object> a, LocalDate d) {
		for (Map<String, Object> q : st.where(table, "accountid", a.get("accountId"))) {
			LocalDateTime b = Rows.time(s(q.get("begintime"))), e = Rows.time(s(q.get("endtime")));
			if ("2".equals(q.get("status")) && b != null && e != null && !d.isBefore(b.toLocalDate()) && !d.isAfter(e.toLocalDate())) return true;
		}
		return false;
	}

	/** one account's day: {date, accountId, accountName, state (bits), ifHoliday, minSignInTime, maxSignInTime (yyyyMMddHHmmss)} */
	static Map<String, Object> day(Store st, Map<String, Object> a, LocalDate d) {
		String ds = d.toString().replace("-", "");
		List<Map<String, Object>> punches = PunchApi.records(st, s(a.get("accountId")), ds + "000000", ds + "235959");
		boolean hol = holiday(st, a, d);
		int state = 0;
		boolean leave = approved(st, "leaveRequests", a, d);
		if (leave) state |= LEAVE;
		if (approved(st, "addTimeRequests", a, d)) state |= OVERTIME;
		for (Map<String, Object> p : punches) if ("wq".equals(p.get("signType"))) state |= OUTSIDE;
		Map<String, Object> wt = st.find("commonWorkTimes", "id", a.get("comWorkId"));
		List<String> times = new ArrayList<String>();
		for (String seg : s(wt == null ? "" : wt.get("workTimeStr")).split("[;,]")) if (seg.trim().matches("\\d{1,2}:\\d{2}")) times.add(seg.trim());
		LocalDate created = Rows.day(s(a.get("createTime")));
		if (!hol && !leave && !times.isEmpty() && (created == null || !d.isBefore(created))) {
			LocalTime start = LocalTime.parse(pad(times.get(0))), end = LocalTime.parse(pad(times.get(times.size() - 1)));
			boolean over = d.isBefore(LocalDate.now()) || LocalTime.now().isAfter(end);
			if (punches.isEmpty()) {
				if (over) state |= ABSENT;
			} else {
				LocalTime first = Rows.time(s(punches.get(0).get("signinTime"))).toLocalTime();
				LocalTime last = Rows.time(s(punches.get(punches.size() - 1).get("signinTime"))).toLocalTime();
				LocalTime middle = start.plusSeconds(java.time.Duration.between(start, end).getSeconds() / 2);
				if (punches.size() == 1) {
					if (first.isAfter(middle)) state |= NO_IN;
					else if (over) state |= NO_OUT;
					if (first.isAfter(middle) && first.isBefore(end)) state |= EARLY;
					if (!first.isAfter(middle) && first.isAfter(start)) state |= LATE;
				} else {
					if (first.isAfter(start)) state |= LATE;
					if (last.isBefore(end)) state |= EARLY;
				}
			}
		}
		return Rows.row("date", d.toString(), "accountId", a.get("accountId"), "accountName", a.get("accountName"), "userName", a.get("userName"),
				"state", state, "ifHoliday", hol, "minSignInTime", punches.isEmpty() ? "" : punches.get(0).get("signinTime"),
				"maxSignInTime", punches.size() < 2 ? "" : punches.get(punches.size() - 1).get("signinTime"));
	}

	private static String pad(String hm) {
		return hm.length() == 4 ? "0" + hm : hm;
	}

	/** one account's counts over a range */
	static Map<String, Object> statistics(Store st, Map<String, Object> a, String begin, String end) {
		int late = 0, early = 0, off = 0, leave = 0, noIn = 0, noOut = 0, total = 0, work = 0;
		for (LocalDate d : days(begin, end)) {
			Map<String, Object> day = day(st, a, d);
			int state = Integer.parseInt(s(day.get("state")));
			LocalDate created = Rows.day(s(a.get("createTime")));
			if (!Boolean.parseBoolean(s(day.get("ifHoliday"))) && (created == null || !d.isBefore(created))) {
				total++;
				if (!s(day.get("minSignInTime")).isEmpty()) work++;
			}
			if ((state & LATE) != 0) late++;
			if ((state & EARLY) != 0) early++;
			if ((state & ABSENT) != 0) off++;
			if ((state & LEAVE) != 0) leave++;
			if ((state & NO_IN) != 0) noIn++;
			if ((state & NO_OUT) != 0) noOut++;
		}
		Map<String, Object> v = AccountApi.view(st, a);
		v.putAll(Rows.row("lateCount", late, "earlyCount", early, "daysOff", off, "askForLeave", leave, "lostPunchIn", noIn,
				"lostPunchOut", noOut, "totalDays", total, "workDays", work));
		return v;
	}
}
