// Server replacement: small shared helpers for rows (text values, id lists, filtering, paging, dates).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Rows {
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Rows() {
	}

	static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** a row from key, value pairs (values as text) */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(s(kv[i]), kv[i + 1] instanceof String || kv[i + 1] instanceof List || kv[i + 1] instanceof Map ? kv[i + 1] : s(kv[i + 1]));
		return m;
	}

	/** "1, 2,,3" -> [1, 2, 3] */
	static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		for (String x : s(csv).split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
		return out;
	}

	static String join(List<String> l) {
		return String.join(",", l);
	}

	/** rows whose field equals value (as text) */
	static List<Map<String, Object>> where(List<Map<String, Object>> rows, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) if (s(value).equals(s(r.get(field)))) out.add(r);
		return out;
	}

	/** copies of the rows, so an answer never shares a map with the store */
	static List<Map<String, Object>> copy(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) out.add(new LinkedHashMap<String, Object>(r));
		return out;
	}

	/** page pageNo (from 1) of pageSize rows: {"total": n, "rows": [...]}; pageSize <= 0 gives all */
	static Map<String, Object> page(List<Map<String, Object>> rows, int pageNo, int pageSize) {
		int from = pageSize <= 0 ? 0 : Math.min(rows.size(), Math.max(0, pageNo - 1) * pageSize);
		int to = pageSize <= 0 ? rows.size() : Math.min(rows.size(), from + pageSize);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("total", String.valueOf(rows.size()));
		m.put("rows", copy(rows.subList(from, to)));
		return m;
	}

	static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static String stamp(LocalDateTime t) {
		return t.format(STAMP);
	}

	/** "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMdd", "yyyy-MM-dd[ HH:mm[:ss]]" -> yyyyMMddHHmmss (missing parts 0), or "" */
	static String digits(String v) {
		String d = s(v).replaceAll("[^0-9]", "");
		if (d.length() < 8) return "";
		return (d + "000000").substring(0, 14);
	}

	static LocalDate day(String v) {
		String d = digits(v);
		return d.isEmpty() ? null : LocalDate.parse(d.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
	}

	static LocalDateTime time(String v) {
		String d = digits(v);
		return d.isEmpty() ? null : LocalDateTime.parse(d, STAMP);
	}

	/** throw Rows.fail("...") to answer a failure the app shows with its message */
	static StubServer.Failure fail(String message) {
		return new StubServer.Failure(StubServer.FAIL, message);
	}
}
