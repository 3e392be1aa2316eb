/*
 * Renders leave or overtime records; fromtab 1 shows the leave title and request type, and fromtab
 * 2 shows the overtime title with the type hidden. Status values "0" to "4" map to approval
 * labels, and only status "3" shows the refusal and approval-process sections. Every row map must
 * carry non-null values for the keys it reads, because each one is converted with toString().
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.List;
import java.util.Map;

public class LeaveAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public ViewHolder holder;

	/**
	 * The constructor always overwrites this. Values other than 1 or 2 leave the title and type
	 * views as a recycled row had them.
	 */
	private int fromtab = 1;

	public LeaveAdapter(Context context, List<Map<String, Object>> list,int fromtab) {
		super();
		this.context = context;
		this.list = list;
		this.fromtab=fromtab;
		// Logs the whole list under the "list" tag.
		Log.i("list", ""+list);
	}

	public final class ViewHolder {

		private TextView text_leave_name;
		private TextView text_leave_type;
		private TextView text_leave_title;
		private TextView text_leave_approval;

		private TextView text_leave_time_start;
		private TextView text_leave_time_end;
		private TextView text_leave_content;

		private TextView text_leave_refuse;
		private TextView text_leave_notify;

		private TextView text_leave_approval_person;
		private TextView text_leave_approveProcess;

		private LinearLayout ll_leaveitem_refuse;
		private LinearLayout ll_leaveitem_approveProcess;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.leaverecords_item, null);

			holder = new ViewHolder();
			// The two sections are looked up as layouts so their whole block can be hidden, not
			// just the text inside.
			holder.ll_leaveitem_refuse=	(LinearLayout) convertView.findViewById(R.id.ll_leaveitem_refuse);
			holder.ll_leaveitem_approveProcess= (LinearLayout) convertView.findViewById(R.id.ll_leaveitem_approveProcess);


			holder.text_leave_name = (TextView) convertView
					.findViewById(R.id.text_leave_name);
			holder.text_leave_type = (TextView) convertView
					.findViewById(R.id.text_leave_type);
			holder.text_leave_title= (TextView) convertView
					.findViewById(R.id.text_leave_title);
			holder.text_leave_approval = (TextView) convertView
					.findViewById(R.id.text_leave_approval);

			holder.text_leave_time_start = (TextView) convertView
					.findViewById(R.id.text_leave_time_start);
			holder.text_leave_time_end = (TextView) convertView
					.findViewById(R.id.text_leave_time_end);
			holder.text_leave_content = (TextView) convertView
					.findViewById(R.id.text_leave_content);

			holder.text_leave_approval_person= (TextView) convertView
					.findViewById(R.id.text_leave_approval_person);
			holder.text_leave_refuse= (TextView) convertView
					.findViewById(R.id.text_leave_refuse);
			holder.text_leave_notify= (TextView) convertView
					.findViewById(R.id.text_leave_notify);
			holder.text_leave_approveProcess= (TextView) convertView
					.findViewById(R.id.text_leave_approveProcess);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any missing key among those read here throws NullPointerException from toString().
		holder.text_leave_name.setText(list.get(position).get("accountUserName").toString());

		holder.text_leave_time_start.setText(list.get(position).get("begintimeStr").toString());
		holder.text_leave_time_end.setText(list.get(position).get("endtimeStr").toString());
		holder.text_leave_content.setText(list.get(position).get("reason").toString());


		holder.text_leave_approval_person.setText(list.get(position).get("approvalName").toString());
		holder.text_leave_notify.setText(list.get(position).get("notifierName").toString());
		String refuseReason=	list.get(position).get("sendBackReason").toString();
		// These two texts are filled only when sendBackReason is not blank, and cleared otherwise.
		// Their sections are shown only for status "3".
		if(!AppUtil.isTrimempty(refuseReason)) {
			holder.text_leave_refuse.setText(refuseReason);
			holder.text_leave_approveProcess.setText(list.get(position).get("approveProcess").toString());
		} else {
			holder.text_leave_refuse.setText("");
			holder.text_leave_approveProcess.setText("");
		}

		// Starts empty, so a status outside "0" to "4" shows a blank label and leaves the two
		// sections' visibility as the recycled row had it.
		String	approval = "";

		// Compared as strings, ignoring case, so the status must arrive as a plain digit such as
		// "3".
		String status=list.get(position).get("status").toString();
		if(status.equalsIgnoreCase("0")){//待审批
			approval = "待审批";
			holder.ll_leaveitem_refuse.setVisibility(View.GONE);
			holder.ll_leaveitem_approveProcess.setVisibility(View.GONE);
		}
		else if(status.equalsIgnoreCase("1")){//审批中
			approval = "审批中";
			holder.ll_leaveitem_refuse.setVisibility(View.GONE);
			holder.ll_leaveitem_approveProcess.setVisibility(View.GONE);
		}
		else if(status.equalsIgnoreCase("2")){//已同意
			approval = "已同意";
			holder.ll_leaveitem_refuse.setVisibility(View.GONE);
			holder.ll_leaveitem_approveProcess.setVisibility(View.GONE);
		}
		else if(status.equalsIgnoreCase("3")){//已拒绝
			approval = "已拒绝";

			// Only the refused status shows the refusal reason and the approval process.
			holder.ll_leaveitem_refuse.setVisibility(View.VISIBLE);
			holder.ll_leaveitem_approveProcess.setVisibility(View.VISIBLE);
		}
		else if(status.equalsIgnoreCase("4")){//已取消
			approval = "已取消";
			holder.ll_leaveitem_refuse.setVisibility(View.GONE);
			holder.ll_leaveitem_approveProcess.setVisibility(View.GONE);
		}


		holder.text_leave_approval.setText(approval);


		// Each branch sets the title and the type view's visibility, so rows show the right form
		// for this tab.
		if(fromtab == 1){
			holder.text_leave_title.setText("请假事由:");

			holder.text_leave_type.setVisibility(View.VISIBLE);

			// Only leave records need "requesttypeName"; the overtime branch never reads it.
			String type= list.get(position).get("requesttypeName").toString();

			holder.text_leave_type.setText(type);

		}
		else if(fromtab == 2){
			holder.text_leave_title.setText("加班事由:");

			holder.text_leave_type.setVisibility(View.GONE);

		}




		return convertView;
	}

}
