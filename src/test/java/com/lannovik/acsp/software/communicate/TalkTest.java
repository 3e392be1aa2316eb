/*
 * Drives the talk screens end to end against the stub server. Each test logs in through AppRunner,
 * then seeds talks in the store or posts them through the app. It walks from CommunicateActivity
 * into the details, reply and delete screens with the Screens helpers, and checks both what the
 * screens show and what the store holds. The server and its store are static in AppRunner, so data
 * from one test stays visible to the next. Every talk text carries System.nanoTime(), and
 * assertions look for that unique text rather than for counts.
 */
package com.lannovik.acsp.software.communicate;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.community.ShowWebImageActivity;
import com.lannovik.acsp.software.setting.MyPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lannovik.acsp.software.communicate.Screens.*;
import static org.junit.Assert.*;

public class TalkTest extends AppRunner {
	/** the Work tab's way in */
	static CommunicateActivity talks() throws Exception {
		CommunicateActivity a = Robolectric.buildActivity(CommunicateActivity.class).setup().get();
		// While the first load runs, the list shows a "正在刷新..." row. The assertion fails if that
		// row never goes away, so callers only ever get a loaded list.
		assertTrue(settle(() -> !rows(a.listview).contains("正在刷新...")));
		return a;
	}

	/** a talk on the server, as if its author had posted it */
	public static Map<String, Object> seedTalk(String author, String content) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		// The id comes from the store's counter as a string. Later checks compare it with reply
		// postIds and with the prefix of feed src values.
		t.put("id", String.valueOf(server().store().nextId()));
		t.put("author", author);
		t.put("content", content);
		t.put("images", new ArrayList<Object>());
		t.put("createTime", System.currentTimeMillis());
		// The talk goes straight into the store table, bypassing the app. It appears only once a
		// screen loads the list from the server.
		server().store().table("talks").add(t);
		return t;
	}

	static CommunicateDetailsActivity open(CommunicateActivity list, String content) {
		clickRow(list.listview, content);
		// next pops the intent the click started. A later open on the same list therefore reads
		// the intent that click started, not this one.
		CommunicateDetailsActivity d = next(list, CommunicateDetailsActivity.class);
		assertTrue(texts(d).contains(content));
		return d;
	}

	@Test
	public void postTalkWithPicture() throws Exception {
		login("zhang", "zhang123");
		CommunicateActivity list = talks();
		list.findViewById(R.id.img_communicate_edit).performClick();
		SendTalkActivity send = next(list, SendTalkActivity.class);
		View root = send.getWindow().getDecorView();
		// press waits a second before clicking because of the fast-click guard. With an empty box
		// the app must refuse with the empty-content toast.
		press(byText(root, "发表"));
		assertEquals("内容不能为空", lastToast());

		String text = "周会改到周五" + System.nanoTime();
		first(root, EditText.class).setText(text);
		// pickPicture clears Bimp and adds one 8x8 PNG, so the server should receive exactly one
		// image.
		pickPicture(send);
		press(byText(root, "发表"));
		// The success toast comes only after the upload finishes on a worker thread, hence waitFor
		// rather than a direct check.
		assertTrue(waitFor(() -> "恭喜你,发表成功".equals(lastToast())));
		assertTrue(send.isFinishing());
		assertTrue(settle(() -> shows(list.listview, text)));

		Map<String, Object> t = server().store().find("talks", "content", text);
		// The account logged in here is stored as author "2". That is the id deleteOwnTalk seeds
		// for talks this account owns.
		assertEquals("2", t.get("author"));
		assertEquals(1, ((List<?>) t.get("images")).size());
		// the details' picture grid opens the picture large
		CommunicateDetailsActivity d = open(list, text);
		GridView gv = (GridView) d.findViewById(R.id.gridview_commdetails);
		assertEquals(View.VISIBLE, gv.getVisibility());
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.image_gridview).performClick();
		ShowWebImageActivity big = next(d, ShowWebImageActivity.class);
		assertTrue(texts(big).contains("1/1"));
		// the list is kept for the next start (TalkDBHelper)
		CommunicateActivity again = Robolectric.buildActivity(CommunicateActivity.class).setup().get();
		assertTrue(shows(again.listview, text));
	}

	@Test
	public void replyToTalk() throws Exception {
		String text = "新客户到访" + System.nanoTime();
		// The author "2" is not the account that logs in next, so the details must hide the delete
		// icon.
		Map<String, Object> t = seedTalk("2", text);
		login("li", "li123");
		CommunicateDetailsActivity d = open(talks(), text);
		assertEquals(View.GONE, d.findViewById(R.id.img_commdetails_del).getVisibility());
		d.findViewById(R.id.img_commdetails_comment).performClick();
		TalkReplyActivity reply = next(d, TalkReplyActivity.class);
		Button send = (Button) reply.findViewById(R.id.btn_reply_send);
		EditText edit = (EditText) reply.findViewById(R.id.edit_reply_message);
		// Whitespace alone must not count as content, so the send button stays disabled.
		edit.setText("  ");
		assertFalse(send.isEnabled());
		String answer = "收到" + System.nanoTime();
		edit.setText(answer);
		send.performClick();
		assertTrue(waitFor(() -> "恭喜你,回复成功".equals(lastToast())));
		assertTrue(shows((ListView) d.findViewById(R.id.list_commdetails_reply), answer));
		assertEquals(answer, server().store().where("talkReplies", "postId", t.get("id")).get(0).get("content"));
		// the talk's author is reminded of the reply
		boolean told = false;
		// A reminder for the talk's author is matched by a src starting with the talk id and a
		// dash. The |= keeps told true once any feed entry matches.
		for (Map<String, Object> f : server().store().feedOf("2")) told |= String.valueOf(f.get("src")).startsWith(t.get("id") + "-");
		assertTrue(told);
	}

	static void reply(CommunicateDetailsActivity d, String answer) throws Exception {
		// Every reply ends with the same success text. Without the reset, the second call would
		// pass on the first reply's toast.
		org.robolectric.shadows.ShadowToast.reset();
		d.findViewById(R.id.img_commdetails_comment).performClick();
		TalkReplyActivity reply = next(d, TalkReplyActivity.class);
		((EditText) reply.findViewById(R.id.edit_reply_message)).setText(answer);
		reply.findViewById(R.id.btn_reply_send).performClick();
		assertTrue(waitFor(() -> "恭喜你,回复成功".equals(lastToast())));
	}

	@Test
	public void secondReplyAndDeleteShowInListAndDetails() throws Exception {
		String text = "周报" + System.nanoTime();
		seedTalk("3", text);
		login("zhang", "zhang123");
		CommunicateActivity list = talks();
		CommunicateDetailsActivity d = open(list, text);
		reply(d, "第一条回复");
		reply(d, "第二条回复");
		// Opening again builds a new details screen, so both replies must come from that screen's
		// own load.
		d = open(list, text);
		ListView replies = (ListView) d.findViewById(R.id.list_commdetails_reply);
		assertTrue(shows(replies, "第一条回复") && shows(replies, "第二条回复"));
		// A tap on a reply's row layout opens DelActivity. Both replies were written by the
		// logged-in account.
		replies.getAdapter().getView(row(replies, "第一条回复"), null, replies).findViewById(R.id.layout_replyitem_parent).performClick();
		next(d, DelActivity.class).findViewById(R.id.btn_popupwindows_del_ok).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(lastToast())));
		d = open(list, text);
		replies = (ListView) d.findViewById(R.id.list_commdetails_reply);
		assertFalse(shows(replies, "第一条回复"));
		assertTrue(shows(replies, "第二条回复"));
	}

	@Test
	public void deleteOwnTalk() throws Exception {
		String text = "草稿" + System.nanoTime();
		Map<String, Object> t = seedTalk("2", text);
		// The reply is copied from the talk map, so it keeps author "2" and belongs to the account
		// logging in. Its id, postId, sendTo and content are then replaced.
		Map<String, Object> rp = new LinkedHashMap<String, Object>(t);
		rp.put("id", String.valueOf(server().store().nextId()));
		rp.put("postId", t.get("id"));
		rp.put("sendTo", "");
		rp.put("content", "写错了");
		server().store().table("talkReplies").add(rp);
		login("zhang", "zhang123");
		CommunicateActivity list = talks();
		CommunicateDetailsActivity d = open(list, text);
		// my reply first, then the talk
		ListView replies = (ListView) d.findViewById(R.id.list_commdetails_reply);
		replies.getAdapter().getView(row(replies, "写错了"), null, replies).findViewById(R.id.layout_replyitem_parent).performClick();
		next(d, DelActivity.class).findViewById(R.id.btn_popupwindows_del_ok).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(lastToast())));
		assertNull(server().store().find("talkReplies", "id", rp.get("id")));
		assertFalse(shows(replies, "写错了"));
		d.findViewById(R.id.img_commdetails_del).performClick();
		// The reset comes before confirming. The talk delete shows the same "删除成功" text as the
		// reply delete just checked.
		org.robolectric.shadows.ShadowToast.reset();
		DelActivity del = next(d, DelActivity.class);
		del.findViewById(R.id.btn_popupwindows_del_ok).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(lastToast())));
		assertNull(server().store().find("talks", "id", t.get("id")));
		assertTrue(d.isFinishing());
		assertFalse(shows(list.listview, text));
		// the same talk again: the server answers 404
		DelActivity again = Robolectric.buildActivity(DelActivity.class, del.getIntent()).setup().get();
		again.findViewById(R.id.btn_popupwindows_del_ok).performClick();
		assertTrue(waitFor(() -> "删除失败".equals(lastToast())));
	}

	@Test
	public void myPosts() throws Exception {
		String mine = "我的帖子" + System.nanoTime(), other = "别人的帖子" + System.nanoTime();
		seedTalk("3", mine);
		seedTalk("2", other);
		login("li", "li123");
		MyPostActivity a = Robolectric.buildActivity(MyPostActivity.class).setup().get();
		// The logged-in account is author "3" here. Its talk must be listed and the one seeded
		// under "2" must not.
		assertTrue(settle(() -> shows(a.listview, mine)));
		assertFalse(shows(a.listview, other));
	}
}
