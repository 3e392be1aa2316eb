package com.lannovik.acsp.software.customer;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Small steps the customer tests share: the screens' delayed refreshes, list rows, seeded rows. */
final class Ui {
	private Ui() {
	}

	/** waitFor, also letting the screens' delayed loads (postDelayed 500 ms) run */
	static boolean settle(final Callable<Boolean> c) throws Exception {
		return AppRunner.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			return c.call();
		});
	}

	/** the row of a list showing text (a fresh view of it, with its listeners) */
	static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			List<String> t = new ArrayList<String>();
			collect(row, t);
			for (String s : t) {
				if (s.contains(text)) {
					return row;
				}
			}
		}
		throw new AssertionError(text + " not in " + rows(lv));
	}

	/** the texts of every row of a list (all rows, not only those laid out) */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			collect(a.getView(i, null, lv), out);
		}
		return out;
	}

	/** taps the row showing text, as the user would: the row's own listener, else the list's item click */
	static void tapRow(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			List<String> t = new ArrayList<String>();
			collect(row, t);
			if (t.contains(text)) {
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					lv.performItemClick(row, i, a.getItemId(i));
				}
				return;
			}
		}
		throw new AssertionError(text + " not in " + rows(lv));
	}

	/** the lists below a view, in layout order */
	static List<ListView> lists(View v) {
		List<ListView> out = new ArrayList<ListView>();
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** a customer as the server stores one (created now), followed by account followman */
	static Map<String, Object> customer(String name, String busitype, String followman) {
		Store st = AppRunner.server().store();
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
		synchronized (st) {
			c.put("id", String.valueOf(st.nextId()));
			c.put("userclientname", name);
			c.put("usershortname", name.substring(0, 2));
			c.put("mobile", "13900000000");
			c.put("longitudeposition", "114.3");
			c.put("latitudeposition", "30.5");
			c.put("locationname", "江汉路1号");
			c.put("busitype", busitype);
			c.put("clientlevel", "1");
			c.put("clientstatus", "1");
			c.put("clientfollow", "1");
			c.put("clientfax", "");
			c.put("clientnet", "");
			c.put("followman", followman);
			c.put("creator", "1");
			c.put("orgid", "1");
			c.put("addtime", now);
			c.put("updatetime", now);
			st.table("customers").add(c);
		}
		return c;
	}

	/** a visit as the server stores one (made now, no pictures) by account author on customer c */
	static Map<String, Object> visit(Map<String, Object> c, String author, String content, String status) {
		Store st = AppRunner.server().store();
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		synchronized (st) {
			v.put("id", String.valueOf(st.nextId()));
			v.put("clientid", c.get("id"));
			v.put("clientName", c.get("userclientname"));
			v.put("author", author);
			v.put("content", content);
			v.put("longitudePosition", "114.3");
			v.put("latitudePosition", "30.5");
			v.put("locationname", "江汉路1号");
			v.put("status", status);
			v.put("distance", "");
			v.put("images", new ArrayList<Object>());
			v.put("createtime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
			st.table("visits").add(v);
		}
		return v;
	}

	/** the stored row of table whose field is value, or null */
	static Map<String, Object> stored(String table, String field, Object value) {
		Store st = AppRunner.server().store();
		synchronized (st) {
			return st.find(table, field, value);
		}
	}
}
