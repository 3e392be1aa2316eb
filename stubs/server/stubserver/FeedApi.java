// Server replacement: each account's reminder feed (the Message tab), the push binding and the pushed-message list.
package stubserver;

import static stubserver.ContentApi.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedApi {
	public static void register(StubServer s) {
		final Store st = s.store();
		// the caller's reminders (all, or of one type), as {src, type, flag (JSON text), owner}
		s.route("GET", API + "allFeedsMsg", r -> {
			String me = ContentApi.me(r), type = r.p("type");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : st.feedOf(me)) {
				if (!type.isEmpty() && !type.equals(s(f.get("feedType")))) continue;
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : f.entrySet()) if (!e.getKey().startsWith("feed")) v.put(e.getKey(), e.getValue());
				v.put("id", f.get("feedId"));
				v.put("type", s(f.get("feedType")));
				Object flag = f.get("flag");
				v.put("flag", flag instanceof String ? flag : StubServer.GSON.toJson(flag == null ? row() : flag));
				v.put("src", s(f.get("src")));
				v.put("owner", s(f.get("owner")));
				out.add(v);
			}
			return StubServer.ok(out);
		});
		// the screens have stored what they fetched: the caller's reminders (all, or of one type) go
		s.route("POST", API + "deleteFeedsMsg", r -> {
			String me = ContentApi.me(r), type = r.p("type");
			st.table("feeds").removeIf(f -> me.equals(s(f.get("feedAccountId"))) && (type.isEmpty() || type.equals(s(f.get("feedType")))));
			return StubServer.ok("");
		});
		// the push channel of the caller's device
		s.route("POST", API + "devicebind/bind", r -> {
			String me = ContentApi.me(r);
			if (r.p("channel_id").isEmpty() || r.p("user_id").isEmpty()) return StubServer.fail(ERR, "缺少推送通道");
			st.table("pushBindings").removeIf(b -> me.equals(s(b.get("accountId"))));
			st.table("pushBindings").add(row("accountId", me, "channel_id", r.p("channel_id"), "user_id", r.p("user_id"),
					"device_type", r.p("device_type"), "bindtime", ts()));
			return StubServer.ok("");
		});
		// the notifications pushed to an account, newest first (rows of the "pushMsgs" table)
		s.route("GET", API + "queryCpPushMsgList", r -> {
			String me = ContentApi.me(r), who = or(r.p("accountId"), me);
			if (!who.equals(me)) throw none();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : newest(st.where("pushMsgs", "accountid", who))) {
				Map<String, Object> v = new LinkedHashMap<String, Object>(m);
				Object msg = m.get("message");
				v.put("message", msg instanceof String ? msg : StubServer.GSON.toJson(msg));
				out.add(v);
			}
			return StubServer.ok(page(out, r));
		});
	}

	/** records a notification pushed to an account (title, description, custom content as the push carries them) */
	public static void push(Store st, String accountId, String title, String description, String customContent, String msgType) {
		synchronized (st) {
			st.table("pushMsgs").add(row("id", nid(st), "accountid", accountId, "createtime", ts(), "msgstatus", "0",
					"msgtype", msgType, "message", row("title", title, "description", description, "custom_content", customContent)));
		}
	}
}
