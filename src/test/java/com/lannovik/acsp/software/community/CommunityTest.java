/*
 * Tests the community article screens against the stub server. The first test checks that opening
 * an article clears its unread mark, that comments post and refresh, and that sharing reports
 * failure when no client is found. The second checks that the list pages on scroll even after the
 * server expires the access token. Articles are seeded with CommunityApi.addArticle, and each
 * title carries the store's next id so it stays unique across tests.
 */
package com.lannovik.acsp.software.community;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.view.ListViewRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.CommunityApi;

import static com.lannovik.acsp.software.communicate.Screens.*;
import static org.junit.Assert.*;

public class CommunityTest extends AppRunner {
	@Test
	public void readArticleCommentAndShare() throws Exception {
		String title = "公告" + server().store().nextId();
		Map<String, Object> art = CommunityApi.addArticle(server().store(), title, "下周一起实行新的考勤制度。", "制度", "行政部", false);
		login("zhang", "zhang123");
		// the start syncs the reminders: the new article is unread
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(() -> server().store().feedOf("2").isEmpty()));
		CommunityActivity list = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_community);
		assertTrue(settle(() -> shows(lv, title)));
		// A visible mark means the article is unread.
		assertEquals(View.VISIBLE, mark(lv, title));

		clickRow(lv, title);
		CommunityDetailsActivity d = next(list, CommunityDetailsActivity.class);
		assertTrue(settle(() -> texts(d).contains("暂无评论")));
		EditText edit = (EditText) d.findViewById(R.id.edit_comment_message);
		Button send = (Button) d.findViewById(R.id.btn_comment_send);
		edit.setText("  ");
		assertFalse(send.isEnabled());
		edit.setText("支持");
		send.performClick();
		assertTrue(waitFor(() -> "评论发表成功".equals(lastToast())));
		ListView comments = (ListView) d.findViewById(R.id.list_comments);
		assertTrue(settle(() -> shows(comments, "支持")));
		// One comment makes the count label read 评论(1).
		assertEquals("评论(1)", ((TextView) d.findViewById(R.id.text_communitydetails_comment_count)).getText().toString());
		assertEquals("支持", server().store().where("articleComments", "cid", art.get("cid")).get(0).get("text"));

		// all comments; a pull brings one written meanwhile
		d.findViewById(R.id.text_communitydetails_comment_all).performClick();
		CommentallActivity all = next(d, CommentallActivity.class);
		ListView alllv = (ListView) all.findViewById(R.id.list_allcomments);
		assertTrue(shows(alllv, "支持"));
		// This copies the stored comment with a fresh id and new text, as if written elsewhere.
		// onHeaderRefresh is then called directly, as a pull would call it.
		Map<String, Object> c = new LinkedHashMap<String, Object>(server().store().where("articleComments", "cid", art.get("cid")).get(0));
		c.put("id", "x" + server().store().nextId());
		c.put("text", "同意");
		server().store().table("articleComments").add(c);
		all.onHeaderRefresh();
		assertTrue(settle(() -> shows(alllv, "同意")));

		// back in the list the article reads as read
		CommunityActivity again = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		// A new list built after the details were opened must show the mark GONE.
		assertEquals(View.GONE, mark((ListView) again.findViewById(R.id.list_community), title));

		// sharing: the stand-ins find no client, nothing is shared
		d.findViewById(R.id.img_communitydetails_share).performClick();
		ShareTopRightDialog share = next(d, ShareTopRightDialog.class);
		share.findViewById(R.id.layout_share_weixin).performClick();
		// No WeChat client is found, so the app shows its install prompt. The QQ path reports
		// asynchronously through an "onError" toast.
		assertEquals("请先安装微信", lastToast());
		share.findViewById(R.id.layout_share_QQ).performClick();
		assertTrue(waitFor(() -> lastToast().startsWith("onError")));
	}

	@Test
	public void moreArticlesAfterTokenExpiryAndReading() throws Exception {
		String title = "制度" + server().store().nextId() + "-";
		// This seeds 21 articles, numbered 0 to 20. The first page shows the newest (title+20) but
		// not title+0, so that page holds at most 20 rows.
		for (int i = 0; i <= 20; i++) CommunityApi.addArticle(server().store(), title + i, "第" + i + "条", "", "行政部", false);
		login("zhang", "zhang123");
		Robolectric.buildActivity(MainActivity.class).setup();
		org.robolectric.android.controller.ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class).setup();
		ListViewRefresh lv = (ListViewRefresh) c.get().findViewById(R.id.list_community);
		assertTrue(settle(() -> shows(lv, title + 20)));
		assertFalse(shows(lv, title + 0));
		// the token runs out as the list scrolls on: the app gets a new one, and the next scroll brings the rest
		String token = c.get().getSharedPreferences("oauth", 0).getString("access_token", "");
		// Expiring the stored token makes the next list request fail authorization.
		server().store().expire(token);
		scrollToEnd(lv);
		// The app must fetch and save a new token in the "oauth" preferences before the next
		// scroll can page on.
		assertTrue(waitFor(() -> !token.equals(c.get().getSharedPreferences("oauth", 0).getString("access_token", ""))));
		scrollToEnd(lv);
		assertTrue(settle(() -> shows(lv, title + 0)));
		// reading an article and coming back keeps them
		clickRow(lv, title + 0);
		// Pausing and resuming acts like returning from the article, and the loaded rows must
		// survive it.
		c.pause().resume();
		assertTrue(shows(lv, title + 0));
	}

	/** the last row stops in view, as a scroll down the list ends */
	private static void scrollToEnd(ListViewRefresh lv) throws Exception {
		// This selects the row two before the count, then reports an idle scroll state, as the end
		// of a fling down the list would.
		lv.setSelection(lv.getCount() - 2);
		settle(() -> true);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** the unread mark of the row showing title */
	private static int mark(ListView lv, String title) {
		// The row is inflated fresh from the adapter, so the mark reflects the adapter's current
		// data.
		View v = lv.getAdapter().getView(row(lv, title), null, lv);
		return v.findViewById(R.id.img_community_mark).getVisibility();
	}
}
