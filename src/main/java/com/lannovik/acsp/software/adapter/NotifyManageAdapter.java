/*
 * Binds each leave or overtime request map in the list to one row of the notify_manage_item
 * layout. getView inflates a row only once and caches its child views in a ViewHolder stored as
 * the view's tag. On every call, including for recycled rows, it refills all texts from the map at
 * that position. The status code picks the approval label and whether the refusal and
 * approve-process rows show. choosetab, fixed at construction, decides whether a row reads as a
 * leave request with a type label (1) or an overtime request without one (2).
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class NotifyManageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read on every call to getCount, getItem and getView, so the rows shown follow whatever this
	 * same list holds.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Reassigned on each getView call to the holder of the row currently being bound.
	 */
	public ViewHolder holder;
	private EditText et;
	/**
	 * 1 binds rows as leave requests and 2 as overtime requests; set once in the constructor and
	 * never changed.
	 */
	private int choosetab;

	public NotifyManageAdapter(Context context,
			List<Map<String, Object>> list, int choosetab) {
		super();
		this.context = context;
		this.list = list;
		this.choosetab = choosetab;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its views are looked up once; later calls take them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notify_manage_item, null);
			holder = new ViewHolder();
			holder.text_leave_name = (TextView) convertView
					.findViewById(R.id.text_leave_name);
			holder.text_leave_type = (TextView) convertView
					.findViewById(R.id.text_leave_type);
			holder.text_leave_approval = (TextView) convertView
					.findViewById(R.id.text_leave_approval);
			holder.text_leave_time_start = (TextView) convertView
					.findViewById(R.id.text_leave_time_start);
			holder.text_leave_time_end = (TextView) convertView
					.findViewById(R.id.text_leave_time_end);
			holder.text_leave_title = (TextView) convertView
					.findViewById(R.id.text_leave_title);
			holder.text_leave_content = (TextView) convertView
					.findViewById(R.id.text_leave_content);
			holder.text_leave_approval_person = (TextView) convertView
					.findViewById(R.id.text_leave_approval_person);
			holder.text_leave_notify = (TextView) convertView
					.findViewById(R.id.text_leave_notify);
			holder.text_leave_time_refuse = (TextView) convertView
					.findViewById(R.id.text_leave_time_refuse);
			holder.text_leave_time_approveProcess = (TextView) convertView
					.findViewById(R.id.text_leave_time_approveProcess);

			holder.ll_leave_item_refuse = (LinearLayout) convertView
					.findViewById(R.id.ll_leave_item_refuse);
			holder.ll_leave_item_approveProcess = (LinearLayout) convertView
					.findViewById(R.id.ll_leave_item_approveProcess);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every key read from the row map must be present with a non-null value, since toString is
		// called on it directly.
		holder.text_leave_name.setText(list.get(position).get("accountUserName")
				.toString());
		holder.text_leave_time_start.setText(list.get(position)
				.get("begintimeStr").toString());
		holder.text_leave_time_end.setText(list.get(position).get("endtimeStr")
				.toString());

		holder.text_leave_content.setText(list.get(position).get("reason")
				.toString());
		holder.text_leave_approval_person.setText(list.get(position)
				.get("approvalName").toString());

		holder.text_leave_notify.setText(list.get(position).get("notifierName")
				.toString());
		// 如果拒绝理由不为空，显示
		String refuseReason = list.get(position).get("sendBackReason")
				.toString();
		// The refusal text is set only when the reason is not blank. Otherwise both refusal texts
		// are cleared so a recycled view does not show an earlier row's text.
		if (!AppUtil.isTrimempty(refuseReason)) {
			holder.text_leave_time_refuse
					.setText(refuseReason);
			// 拒绝条的系统处理说明
			holder.text_leave_time_approveProcess
					.setText(list.get(position).get("approveProcess").toString());
		} else {
			holder.text_leave_time_refuse.setText("");
			holder.text_leave_time_approveProcess.setText("");
		}
		// Status codes 0 to 4 each set an approval label. Only 3 (refused) shows the refusal and
		// approve-process rows, and the other four hide them. A code outside 0 to 4 leaves the
		// label empty and leaves both rows' visibility as last set.
		String approval = "";
		String status = list.get(position).get("status").toString();
		if (status.equalsIgnoreCase("0")) {
			approval = "待审批";
			holder.ll_leave_item_refuse.setVisibility(View.GONE);
			holder.ll_leave_item_approveProcess.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("1")) {
			approval = "审批中";
			holder.ll_leave_item_refuse.setVisibility(View.GONE);
			holder.ll_leave_item_approveProcess.setVisibility(View.GONE);

		} else if (status.equalsIgnoreCase("2")) {
			approval = "已同意";
			holder.ll_leave_item_refuse.setVisibility(View.GONE);
			holder.ll_leave_item_approveProcess.setVisibility(View.GONE);

		} else if (status.equalsIgnoreCase("3")) {
			approval = "已拒绝";
			holder.ll_leave_item_refuse.setVisibility(View.VISIBLE);
			// 拒绝条的系统处理说明
			holder.ll_leave_item_approveProcess.setVisibility(View.VISIBLE);
		} else if (status.equalsIgnoreCase("4")) {
			approval = "已取消";
			holder.ll_leave_item_refuse.setVisibility(View.GONE);
			holder.ll_leave_item_approveProcess.setVisibility(View.GONE);

		}
		holder.text_leave_approval.setText(approval);

		/**
		 * 筛选哪种状态显示界面
		 */

		// 我请假的
		if (choosetab == 1) {
			// Request type codes 1, 2 and 3 each pick a leave-type label; any other code sets the
			// label to an empty string.
			holder.text_leave_type.setVisibility(View.VISIBLE);
			holder.text_leave_title.setText("请假事由:");
			// 取得请假类型
			String type = "";
			String requsettype = list.get(position).get("requesttype")
					.toString();
			if (requsettype.equalsIgnoreCase("1")) {
				type = "事假";

			} else if (requsettype.equalsIgnoreCase("2")) {
				type = "病假";

			} else if (requsettype.equalsIgnoreCase("3")) {

				type = "年假";
			}
			holder.text_leave_type.setText(type);
		}
		// 我加班的
		else if (choosetab == 2) {
			// The overtime tab hides the type label and changes only the reason heading.
			holder.text_leave_type.setVisibility(View.GONE);
			holder.text_leave_title.setText("加班事由:");

		}

		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding a recycled row skips findViewById; one instance
	 * lives in the tag of each inflated row.
	 */
	public final class ViewHolder {
		private TextView text_leave_name;
		private TextView text_leave_type;// 请假类型

		private TextView text_leave_approval;// 审批状态

		private TextView text_leave_time_start;// 开始时间
		private TextView text_leave_time_end;// 结束时间

		private TextView text_leave_title;// 事由标题
		private TextView text_leave_content;// 事由
		private TextView text_leave_approval_person;// 审批人
		private TextView text_leave_notify;// 抄送人
		/**
		 * Both texts are filled only when sendBackReason is not blank; otherwise getView sets them
		 * empty.
		 */
		private TextView text_leave_time_refuse;
		private TextView text_leave_time_approveProcess;
		private LinearLayout ll_leave_item_refuse;
		private LinearLayout ll_leave_item_approveProcess;

	}

}
