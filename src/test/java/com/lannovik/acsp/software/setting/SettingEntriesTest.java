/*
 * Opens entries of the main screen's Setting tab as a logged-in user and checks what each one
 * shows or sends. settingTab logs in, opens the tab and empties the queue of started activities.
 * open then taps a view, takes the activity that tap started, and builds it with Robolectric.
 * loaded lets a list's delayed load run before any rows are read. Clearing the queue in settingTab
 * ensures that the first open from the tab reads the activity its own tap started.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.AppRunner;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.community.ShareTopRightDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Setting tab's help, suggestion, products, share and about entries. */
public class SettingEntriesTest extends AppRunner {
	/** logs in and opens MainActivity's Setting tab */
	static MainActivity settingTab(String account, String pwd) throws Exception {
		login(account, pwd);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.ll_tab_setting).performClick();
		// Lets work posted by the tab switch run on the paused main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Drops activities started while the screen was set up, so open's next peek sees only the
		// activity its own tap starts.
		shadowOf(m).clearNextStartedActivities();
		return m;
	}

	/** clicks a view and builds the activity it starts */
	static <T extends Activity> T open(Activity from, int view, Class<T> type) throws Exception {
		from.findViewById(view).performClick();
		// Polls until the tap has started something; getNext then takes it, and the class check
		// fails if the tap started the wrong screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** runs the lists' 500 ms load delay, then waits for the list to fill */
	static ListView loaded(Activity a, int list) throws Exception {
		final ListView lv = (ListView) a.findViewById(list);
		// Moves the main looper's clock on by one second, past the load delay, so the posted load
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The list must hold more than one row, not merely be non-empty.
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
		return lv;
	}

	@Test
	public void helpListsTopicsAndOpensOne() throws Exception {
		HelpActivity help = open(settingTab("zhang", "zhang123"), R.id.rl_help, HelpActivity.class);
		ListView lv = loaded(help, R.id.list_help);
		assertTrue(texts(help).contains("如何请假"));
		// The tap passes a null view; position 2 leads to help page 2.htm, as the URL check shows.
		lv.performItemClick(null, 2, 0);
		HelpWebViewActivity web = Robolectric.buildActivity(HelpWebViewActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertTrue(texts(web).contains("用户操作-如何请假"));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview_help)).getLastLoadedUrl().endsWith("/cloudPoint-help/help/2.htm"));
	}

	@Test
	public void suggestionIsPostedAndAnEmptyOneRefused() throws Exception {
		HelpActivity help = open(settingTab("li", "li123"), R.id.rl_help, HelpActivity.class);
		SuggestActivity s = open(help, R.id.text_help_suggest, SuggestActivity.class);
		s.findViewById(R.id.img_suggest_ok).performClick();
		// The empty message is refused straight from the tap, so the toast is read without
		// waiting.
		assertEquals("留言内容不能为空", lastToast());
		// nanoTime makes the message unique, so the store lookup finds this row and no earlier
		// one.
		String text = "打卡页面希望显示本月统计 " + System.nanoTime();
		((EditText) s.findViewById(R.id.text_suggest_content)).setText(text);
		s.findViewById(R.id.img_suggest_ok).performClick();
		assertTrue(waitFor(() -> s.isFinishing()));
		assertEquals("恭喜你,意见反馈成功", lastToast());
		Map<String, Object> row = server().store().find("feedback", "message", text);
		// li's account id is 3, so the feedback row records who sent it.
		assertEquals("3", row.get("accountId"));
	}

	@Test
	public void productsListNewsAndOpenOne() throws Exception {
		ProductdtActivity p = open(settingTab("zhang", "zhang123"), R.id.rl_productdt, ProductdtActivity.class);
		ListView lv = loaded(p, R.id.list_productdt);
		List<String> shown = texts(p);
		assertTrue(shown.contains("考勤机同步功能"));
		assertTrue(shown.contains("员工信息与指纹可同步到考勤机。"));
		// Position 1 opens news page dongtai/1.htm.
		lv.performItemClick(null, 1, 0);
		HelpWebViewActivity web = Robolectric.buildActivity(HelpWebViewActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertTrue(texts(web).contains("产品动态"));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview_help)).getLastLoadedUrl().endsWith("/cloudPoint-help/dongtai/1.htm"));
	}

	@Test
	public void recommendingTheAppReportsThatNothingWasShared() throws Exception {
		// The recommend entry starts ShareTopRightDialog as an activity, which lets open build it.
		ShareTopRightDialog d = open(settingTab("zhang", "zhang123"), R.id.rl_tuijian, ShareTopRightDialog.class);
		d.findViewById(R.id.layout_share_QQ).performClick();
		assertTrue(waitFor(() -> lastToast() != null));
		// The QQ share ends in a toast starting with onError: and its message.
		assertTrue(lastToast().startsWith("onError: "));
		// Clears the recorded toasts so the WeChat check reads only the next toast.
		ShadowToast.reset();
		d.findViewById(R.id.layout_share_weixin).performClick();
		assertEquals("请先安装微信", lastToast());

		// Opens li's user screen directly, with li's id and name as extras.
		Bundle b = new Bundle();
		b.putString("accountId", "3");
		b.putString("accountName", "li");
		UserActivity u = Robolectric.buildActivity(UserActivity.class, new Intent().putExtras(b)).setup().get();
		ShareUser share = open(u, R.id.img_user_share, ShareUser.class);
		// The share text carries the account name and the organization name.
		assertTrue(share.getIntent().getStringExtra("text").contains("li,企业名称:示例单位"));
		share.findViewById(R.id.layout_shareuser_QQ).performClick();
		assertTrue(waitFor(() -> lastToast().startsWith("onError: ")));
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		AboutActivity about = open(settingTab("zhang", "zhang123"), R.id.rl_about, AboutActivity.class);
		List<String> shown = texts(about);
		assertTrue(shown.contains(about.getString(R.string.app_name)));
		assertTrue(shown.contains("版本 v1.0"));
	}
}
