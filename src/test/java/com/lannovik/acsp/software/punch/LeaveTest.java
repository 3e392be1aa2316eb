/*
 * Exercises the leave screens end to end against the stub server. It covers submitting the form,
 * the person picker's search, the end-before-start check, and the records list with its status
 * filter and details page. It also covers approval and send-back, the hub's tabs and pending
 * marks, and the notifier's monthly list. Requests are made either through the form or with ask.
 * Each has a reason ending in System.nanoTime(), so row and rowWith find that one record among
 * those left by other tests. Logging in again between steps switches between the requester and the
 * approver.
 */
package com.lannovik.acsp.software.punch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LeaveTest extends LeaveRunner {
	/** fills the leave form: type 病假, the reason, approver 王经理 */
	private static void fill(final ActivityController<AskLeaveActivity> ctl, String reason) throws Exception {
		final AskLeaveActivity ask = ctl.get();
		// The leave types load after the screen opens, so the type row is clicked until its dialog
		// lists something. An empty dialog is dismissed so that the next click opens a fresh one.
		assertTrue(until(() -> {
			ask.findViewById(R.id.ll_askleave_type).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			boolean loaded = d.getListView() != null && d.getListView().getCount() > 0;
			if (!loaded) d.dismiss();
			return loaded;
		}));
		// Item 1 is the type that the submit test later finds stored as requesttype 2.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) ask.findViewById(R.id.et_content)).setText(reason);
		ask.findViewById(R.id.ll_askleave_approval_person).performClick();
		// 王经理 is the approver the stored rows later show as account 1.
		choose(ctl, "王经理");
	}

	@Test
	public void asksLeaveFromTheRecordsScreen() throws Exception {
		login("zhang", "zhang123");
		LeaveAndOvertimeActivity hub = Robolectric.buildActivity(LeaveAndOvertimeActivity.class).setup().get();
		hub.findViewById(R.id.rl_ask_for_leave_manage).performClick();
		LeaveRecordsActivity records = next(hub, LeaveRecordsActivity.class);
		records.findViewById(R.id.img_leaverecords_edit).performClick();
		ActivityController<AskLeaveActivity> ctl = started(records, AskLeaveActivity.class);
		String reason = "看病" + System.nanoTime();
		fill(ctl, reason);
		ctl.get().findViewById(R.id.ll_askleave_notify_person).performClick();
		choose(ctl, "李四");
		ctl.get().findViewById(R.id.btn_askleave_ok).performClick();
		// Success is seen only through the toast text and through the form finishing.
		assertTrue(until(() -> "请假单提交成功！".equals(lastToast())));
		assertTrue(ctl.get().isFinishing());

		Map<String, Object> q = row(true, reason);
		assertEquals("2", q.get("requesttype"));
		Calendar today = Calendar.getInstance();
		// No dates were picked, so the form's defaults are today at 09:00 and 18:00, stored with
		// seconds as fourteen digits.
		assertEquals(String.format("%1$tY%1$tm%1$td090000", today), q.get("begintime"));
		assertEquals(String.format("%1$tY%1$tm%1$td180000", today), q.get("endtime"));
		// 王经理 is stored as 1 and 李四 as 3; status 0 marks a request nobody has handled yet.
		assertEquals("1", q.get("approval"));
		assertEquals("3", q.get("notifier"));
		assertEquals("0", q.get("status"));
		Store st = server().store();
		// Feed entries point back at the request by its id plus -L. The approver's entry has
		// feedType 1 and the notifier's has feedType 3.
		String src = q.get("id") + "-L";
		assertTrue(st.feedOf("1").stream().anyMatch(f -> src.equals(f.get("src")) && "1".equals(f.get("feedType"))));
		assertTrue(st.feedOf("3").stream().anyMatch(f -> src.equals(f.get("src")) && "3".equals(f.get("feedType"))));
	}

	@Test
	public void searchKeepsTheEarlierChoice() throws Exception {
		login("zhang", "zhang123");
		ActivityController<AskLeaveActivity> ctl = Robolectric.buildActivity(AskLeaveActivity.class).setup();
		ctl.get().findViewById(R.id.ll_askleave_notify_person).performClick();
		final SelectApprovalPersonActivity sel = next(ctl.get(), SelectApprovalPersonActivity.class);
		ctl.pause().stop();
		final ListView lv = (ListView) sel.findViewById(R.id.list_select_approval);
		assertTrue(until(() -> rowWith(lv, "王经理") != null));
		// 王经理 is chosen before searching, so the final text checks that the filtered list keeps
		// that earlier choice.
		rowWith(lv, "王经理").performClick();
		sel.findViewById(R.id.img_select_approval_search).performClick();
		((EditText) sel.findViewById(R.id.et_search)).setText("li");
		// The row is looked up right after setText, with no wait, so the filter on li has to apply
		// at once.
		rowWith(lv, "李四").performClick();
		sel.findViewById(R.id.img_select_approval_ok).performClick();
		ctl.restart().start().resume();
		// The joined names list 李四 before 王经理.
		assertEquals("李四,王经理", ((TextView) ctl.get().findViewById(R.id.text_askleave_notify_person)).getText().toString());
	}

	@Test
	public void endBeforeStartIsRefused() throws Exception {
		login("zhang", "zhang123");
		ActivityController<AskLeaveActivity> ctl = Robolectric.buildActivity(AskLeaveActivity.class).setup();
		String reason = "倒序" + System.nanoTime();
		fill(ctl, reason);
		Calendar day = tomorrow();
		// Start at 18:00 and end at 09:00 on the same day.
		pickTime(ctl.get(), R.id.ll_askleave_startdate, day, 18, 0);
		pickTime(ctl.get(), R.id.ll_askleave_enddate, day, 9, 0);
		ctl.get().findViewById(R.id.btn_askleave_ok).performClick();
		assertTrue(until(() -> "结束时间必须晚于开始时间".equals(lastToast())));
		// The form stays open and nothing is stored under this reason.
		assertFalse(ctl.get().isFinishing());
		assertNull(row(true, reason));
	}

	@Test
	public void recordsFilterAndDetails() throws Exception {
		login("zhang", "zhang123");
		String reason = "记录" + System.nanoTime();
		Map<String, Object> q = ask(true, reason, "1", "");
		// state 2 and selectTab 1 go in as int extras, and with them the new request appears in
		// this list.
		final LeaveRecordsActivity records = open(LeaveRecordsActivity.class, "state", 2, "selectTab", 1);
		final ListView lv = (ListView) records.findViewById(R.id.listview);
		assertTrue(until(() -> rowWith(lv, reason) != null));
		assertTrue(textsOf(rowWith(lv, reason)).containsAll(java.util.Arrays.asList("张三", "病假", "待审批", "王经理")));
		records.findViewById(R.id.img_leaverecords_select).performClick();
		// Filtering on agreed requests hides the pending row; this is checked right after the
		// click.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_agreed).performClick();
		assertNull(rowWith(lv, reason));

		// The details screen takes the request id as src; this test passes subType 1 here, while
		// the overtime test passes 2.
		final OvertimeDetailsActivity details = open(OvertimeDetailsActivity.class, "src", q.get("id"), "subType", 1);
		assertTrue(until(() -> texts(details).contains("申请人:张三")));
		assertTrue(texts(details).containsAll(java.util.Arrays.asList("请假单信息", "请假类型:病假", "审批状态:待审批", reason)));
	}

	@Test
	public void recordsLeaveOtherKeysToTheSystem() throws Exception {
		login("zhang", "zhang123");
		LeaveRecordsActivity records = open(LeaveRecordsActivity.class, "state", 2, "selectTab", 1);
		// A volume key must come back unconsumed (false), so the system still handles it.
		assertFalse(records.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void approverApprovesOrSendsBack() throws Exception {
		login("zhang", "zhang123");
		final String yes = "同意" + System.nanoTime(), no = "驳回" + System.nanoTime();
		ask(true, yes, "1", "");
		ask(true, no, "1", "");
		// Both requests name approver 1, and as admin that approver's list shows them.
		login("admin", "admin123");
		final LeaveRecordsApprovalActivity approval = open(LeaveRecordsApprovalActivity.class, "state", 2);
		assertTrue(until(() -> rowWith(approval.listview, yes) != null));
		rowWith(approval.listview, yes).findViewById(R.id.btn_agree).performClick();
		assertTrue(until(() -> "请假单已批准".equals(lastToast())));
		assertEquals("2", row(true, yes).get("status"));

		// The list reloads after approval. The test waits until the approved row is gone and the
		// other one still shows before refusing it.
		assertTrue(until(() -> rowWith(approval.listview, yes) == null && rowWith(approval.listview, no) != null));
		rowWith(approval.listview, no).findViewById(R.id.btn_refuse).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_text)).setText("人手不足");
		// The reason typed in the dialog is stored as sendBackReason, together with status 3.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> "请假单已驳回".equals(lastToast())));
		assertEquals("3", row(true, no).get("status"));
		assertEquals("人手不足", row(true, no).get("sendBackReason"));

		login("zhang", "zhang123");
		LeaveRecordsActivity records = open(LeaveRecordsActivity.class, "state", 2, "selectTab", 1);
		final ListView lv = (ListView) records.findViewById(R.id.listview);
		assertTrue(until(() -> rowWith(lv, no) != null));
		// Back as the requester, both outcomes show in the records, and the refusal shows with its
		// reason.
		assertTrue(textsOf(rowWith(lv, yes)).contains("已同意"));
		assertTrue(textsOf(rowWith(lv, no)).containsAll(java.util.Arrays.asList("已拒绝", "人手不足")));
	}

	@Test
	public void hubKeepsOneLeaveTabWhenRecreated() throws Exception {
		login("zhang", "zhang123");
		ActivityController<LeaveAndOvertimeActivity> hub = Robolectric.buildActivity(LeaveAndOvertimeActivity.class).setup();
		hub.recreate();
		// Recreating the hub must not add a second leave tab, so exactly one child remains in the
		// container.
		assertEquals(1, ((ViewGroup) hub.get().findViewById(R.id.ll_leaveovertime_selected)).getChildCount());
	}

	@Test
	public void hubsShowThePendingMark() throws Exception {
		login("zhang", "zhang123");
		String reason = "标记" + System.nanoTime();
		// The request goes to approver 3, the account that li then logs in as.
		ask(true, reason, "3", "");
		login("li", "li123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test waits for the static flag bIsleaveVisible to turn true after the main screen
		// starts.
		assertTrue(until(() -> MainActivity.bIsleaveVisible));
		main.findViewById(R.id.ll_ask_for_leave).performClick();
		ActivityController<LeaveAndOvertimeActivity> hub = started(main, LeaveAndOvertimeActivity.class);
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.img_leaveovertime_qingji_mark).getVisibility());
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.img_ask_for_mark).getVisibility());
		AskForLeaveManageActivity manage = Robolectric.buildActivity(AskForLeaveManageActivity.class).setup().get();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.img_ask_for_mark).getVisibility());

		hub.get().findViewById(R.id.rl_ask_for_leave_to_my_approval).performClick();
		// The hub is paused and stopped as if the approval screen covered it, so resuming it later
		// shows the mark after the approval.
		hub.pause().stop();
		final LeaveRecordsApprovalActivity approval = next(hub.get(), LeaveRecordsApprovalActivity.class);
		assertTrue(until(() -> rowWith(approval.listview, reason) != null));
		rowWith(approval.listview, reason).findViewById(R.id.btn_agree).performClick();
		// Approving the only pending request turns the flag off, and the resumed hub then hides
		// the mark.
		assertTrue(until(() -> !MainActivity.bIsleaveVisible));
		hub.restart().start().resume();
		assertEquals(View.GONE, hub.get().findViewById(R.id.img_ask_for_mark).getVisibility());
	}

	@Test
	public void notifierSeesTheRequestsOfTheMonth() throws Exception {
		login("zhang", "zhang123");
		String reason = "通知" + System.nanoTime();
		ask(true, reason, "1", "3");
		login("li", "li123");
		NotifyManageActivity notify = open(NotifyManageActivity.class);
		final ListView lv = (ListView) notify.findViewById(R.id.listview_notify_manage);
		assertTrue(until(() -> rowWith(lv, reason) != null));
		assertTrue(textsOf(rowWith(lv, reason)).containsAll(java.util.Arrays.asList("张三", "病假", "待审批")));
		// A month change replaces the adapter, so a different adapter instance signals the reload.
		final Object shown = lv.getAdapter();
		notify.findViewById(R.id.img_notify_manage_dateleft).performClick();
		assertTrue(until(() -> lv.getAdapter() != shown));
		// The list for the other month no longer holds the request.
		assertNull(rowWith(lv, reason));
	}
}
