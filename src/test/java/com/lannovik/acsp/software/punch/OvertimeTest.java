/*
 * Covers the overtime flow as the leave tests cover the leave one. It includes submitting from the
 * hub's overtime tab, the records tabs and status filter, approval and send-back with the tab
 * marks, and the notifier's monthly list. ask(false, ...) sends no request type, and row reads the
 * addTimeRequests table. Logging in again switches between the requester and the approver, and
 * reasons carry System.nanoTime() so each test finds only its own record.
 */
package com.lannovik.acsp.software.punch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.punch.overtime.AskOvertimeActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeDetailsActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeNotifyActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeRecordsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OvertimeTest extends LeaveRunner {
	@Test
	public void asksOvertimeFromTheOvertimeTab() throws Exception {
		login("zhang", "zhang123");
		LeaveAndOvertimeActivity hub = Robolectric.buildActivity(LeaveAndOvertimeActivity.class).setup().get();
		hub.findViewById(R.id.text_leaveovertime_jiaban).performClick();
		// The overtime panel appears only after the tab switch; the wait's result is not asserted,
		// and the next line relies on the panel being there.
		until(() -> hub.findViewById(R.id.rl_overtime_manage) != null);
		hub.findViewById(R.id.rl_overtime_manage).performClick();
		ActivityController<OvertimeRecordsActivity> records = started(hub, OvertimeRecordsActivity.class);
		records.get().findViewById(R.id.img_overtime_records_edit).performClick();
		ActivityController<AskOvertimeActivity> ctl = started(records.get(), AskOvertimeActivity.class);
		String reason = "上线" + System.nanoTime();
		((EditText) ctl.get().findViewById(R.id.et_askovertime_content)).setText(reason);
		Calendar day = tomorrow();
		// The times are 18:00 to 21:30 tomorrow, stored with seconds as 180000 and 213000.
		pickTime(ctl.get(), R.id.ll_askovertime_startdate, day, 18, 0);
		pickTime(ctl.get(), R.id.ll_askovertime_enddate, day, 21, 30);
		ctl.get().findViewById(R.id.ll_askovertime_approval_person).performClick();
		choose(ctl, "王经理");
		ctl.get().findViewById(R.id.btn_askovertime_ok).performClick();
		assertTrue(until(() -> "加班单提交成功！".equals(lastToast())));
		assertTrue(ctl.get().isFinishing());
		Map<String, Object> q = row(false, reason);
		assertEquals(String.format("%1$tY%1$tm%1$td180000", day), q.get("begintime"));
		assertEquals(String.format("%1$tY%1$tm%1$td213000", day), q.get("endtime"));
		assertEquals("1", q.get("approval"));
		// The approver's feed entry points at the request by its id plus -A.
		assertTrue(server().store().feedOf("1").stream().anyMatch(f -> (q.get("id") + "-A").equals(f.get("src"))));

		// The records screen stayed behind the form, so its list is refreshed through the header
		// refresh before the test looks for the new row.
		final ListView lv = (ListView) records.get().findViewById(R.id.listview_overtime_records);
		((com.lannovik.acsp.software.view.ListViewHeaderRefresh) lv).onHeaderRefresh();
		assertTrue(until(() -> rowWith(lv, reason) != null));
		assertTrue(textsOf(rowWith(lv, reason)).containsAll(Arrays.asList("张三", "加班事由:", "待审批")));
	}

	@Test
	public void recordsTabsAndStatusFilter() throws Exception {
		login("zhang", "zhang123");
		String reason = "筛选" + System.nanoTime();
		ask(false, reason, "1", "");
		login("admin", "admin123");
		OvertimeRecordsActivity records = open(OvertimeRecordsActivity.class, "state", 2, "selectTab", 1);
		final ListView lv = (ListView) records.findViewById(R.id.listview_overtime_records);
		assertTrue(until(() -> rowWith(lv, reason) != null));
		// The right tab hides this pending request. Like the filter steps below, this is checked
		// straight after the click, with no wait.
		records.findViewById(R.id.ll_overtime_records_tabright).performClick();
		assertNull(rowWith(lv, reason));
		records.findViewById(R.id.ll_overtime_records_tableft).performClick();
		records.findViewById(R.id.img_overtime_records_select).performClick();
		// Filtering on refused hides the pending row, and filtering on pending brings it back.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_refuse).performClick();
		assertNull(rowWith(lv, reason));
		records.findViewById(R.id.img_overtime_records_select).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_approval).performClick();
		assertTrue(textsOf(rowWith(lv, reason)).contains("待审批"));
	}

	@Test
	public void approverApprovesOrSendsBackAndTheTabMarkFollows() throws Exception {
		login("zhang", "zhang123");
		final String yes = "同意" + System.nanoTime(), no = "驳回" + System.nanoTime();
		// Both requests go to approver 3, the account that li then logs in as.
		ask(false, yes, "3", "");
		Map<String, Object> q = ask(false, no, "3", "");
		login("li", "li123");
		final OvertimeApprovalActivity approval = open(OvertimeApprovalActivity.class, "state", 2);
		assertTrue(until(() -> rowWith(approval.listview, yes) != null && rowWith(approval.listview, no) != null));
		ActivityController<LeaveAndOvertimeActivity> hub = Robolectric.buildActivity(LeaveAndOvertimeActivity.class).setup();
		// While requests are pending, the hub's overtime tab shows a mark; showOvertime brings up
		// the panel, whose own mark is checked once it appears.
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.img_leaveovertime_jiaban_mark).getVisibility());
		hub.get().showOvertime();
		until(() -> hub.get().findViewById(R.id.img_overtime_mark) != null);
		assertEquals(View.VISIBLE, hub.get().findViewById(R.id.img_overtime_mark).getVisibility());
		// The hub is stopped while the approvals happen, so resuming it later reflects the new
		// state.
		hub.pause().stop();

		rowWith(approval.listview, yes).findViewById(R.id.btn_agree).performClick();
		assertTrue(until(() -> "加班单已批准".equals(lastToast())));
		assertTrue(until(() -> rowWith(approval.listview, yes) == null && rowWith(approval.listview, no) != null));
		rowWith(approval.listview, no).findViewById(R.id.btn_refuse).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_text)).setText("无需加班");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> "加班单已驳回".equals(lastToast())));
		// Status 2 means approved and 3 means sent back.
		assertEquals("2", row(false, yes).get("status"));
		assertEquals("3", row(false, no).get("status"));
		// Once no request is pending, the static flag bIsAddtimeVisible turns false, and the
		// resumed hub hides the overtime mark.
		assertTrue(until(() -> !MainActivity.bIsAddtimeVisible));
		hub.restart().start().resume();
		assertEquals(View.GONE, hub.get().findViewById(R.id.img_overtime_mark).getVisibility());

		login("zhang", "zhang123");
		// As the requester, the details screen with subType 2 shows the sent-back request, its
		// reason and the approver 李四.
		final OvertimeDetailsActivity details = open(OvertimeDetailsActivity.class, "src", q.get("id"), "subType", 2);
		assertTrue(until(() -> texts(details).contains("审批状态:已拒绝")));
		assertTrue(texts(details).containsAll(Arrays.asList("加班单信息", "加班事由:", no, "无需加班", "李四")));
	}

	@Test
	public void notifierSeesTheOvertimeOfTheMonth() throws Exception {
		login("zhang", "zhang123");
		String reason = "抄送" + System.nanoTime();
		ask(false, reason, "1", "3");
		login("li", "li123");
		OvertimeNotifyActivity notify = open(OvertimeNotifyActivity.class);
		final ListView lv = (ListView) notify.findViewById(R.id.listview_overtime_notify);
		assertTrue(until(() -> rowWith(lv, reason) != null));
		assertTrue(textsOf(rowWith(lv, reason)).containsAll(Arrays.asList("张三", "加班事由:", "王经理")));
		// A month change replaces the adapter, so a different adapter instance marks the reload,
		// after which the request is gone.
		final Object shown = lv.getAdapter();
		notify.findViewById(R.id.img_overtime_notify_dateleft).performClick();
		assertTrue(until(() -> lv.getAdapter() != shown));
		assertNull(rowWith(lv, reason));
	}
}
