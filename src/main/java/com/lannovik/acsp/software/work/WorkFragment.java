package com.lannovik.acsp.software.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.communicate.CommunicateActivity;
import com.lannovik.acsp.software.community.CommunityActivity;
import com.lannovik.acsp.software.customer.manage.CustomerListActivity;
import com.lannovik.acsp.software.customer.visit.CustomerVisitActivity;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.order.OrderActivity;
import com.lannovik.acsp.software.punch.AttenOutsideActivity;
import com.lannovik.acsp.software.punch.AttenReportActivity;
import com.lannovik.acsp.software.punch.LeaveAndOvertimeActivity;
import com.lannovik.acsp.software.setting.DeviceManageActivity;
import com.lannovik.acsp.software.setting.PunchCardManageActivity;
import com.lannovik.acsp.software.setting.UserManageActivity;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.worklog.WorklogActivity;

import java.util.List;
import java.util.Map;

public class WorkFragment extends Fragment implements View.OnClickListener {

	private View view;

	private ImageView img_work_track;
	private ImageView img_work_attendance;
	private ImageView img_work_communicate;
	private ImageView img_work_customervisit;
	private ImageView img_work_customermanage;
	private ImageView img_work_cameravideo;
	private ImageView img_work_machinemanage;
	private ImageView img_work_usermanage;
	private ImageView img_work_punchcard;
	private ImageView img_work_addressbook;
	private ImageView img_work_leave;
	private ImageView img_work_community;
	private ImageView img_work_worklog;
	private ImageView img_work_order;

	private ImageView img_workcommunity_mark;
	private ImageView img_worklog_mark;
	private ImageView img_order_mark;
	private ImageView img_workcommunicate_mark;

	private int type;
	private Intent intent = null;
	private Bundle bundle = null;
	private LinearLayout ll_work_cameravideo;
	private LinearLayout ll_work_machinemanage;
	private LinearLayout ll_work_usermanage;
	private LinearLayout ll_work_punchcard;
	public List<Map<String, Object>> listmap = null;
	public List<String> li_string = null;
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";
	public ImageView img_mark;
	private Dialog dialog = null;
	private PopupWindow pop = null;

	private LinearLayout ll_popup;

	private RemindDBHelper db = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_frag_work, null);
		init();
		return view;
	}

	private void init() {
		userspf = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		type = Integer.parseInt(userspf.getString("type", "0"));
		accountId = userspf.getString("accountId", "");
		userName = userspf.getString("userName", "");

		db = new RemindDBHelper(getActivity());

		img_work_track = (ImageView) view.findViewById(R.id.img_work_track);
		img_work_attendance = (ImageView) view
				.findViewById(R.id.img_work_attendance);
		img_work_communicate = (ImageView) view
				.findViewById(R.id.img_work_communicate);
		img_work_customervisit = (ImageView) view
				.findViewById(R.id.img_work_customervisit);
		img_work_customermanage = (ImageView) view
				.findViewById(R.id.img_work_customermanage);
		img_work_cameravideo = (ImageView) view
				.findViewById(R.id.img_work_cameravideo);
		img_work_machinemanage = (ImageView) view
				.findViewById(R.id.img_work_machinemanage);
		img_work_usermanage = (ImageView) view
				.findViewById(R.id.img_work_usermanage);
		img_work_punchcard = (ImageView) view
				.findViewById(R.id.img_work_punchcard);
		img_work_addressbook = (ImageView) view
				.findViewById(R.id.img_work_addressbook);
		img_work_leave = (ImageView) view.findViewById(R.id.img_work_leave);
		img_work_community = (ImageView) view
				.findViewById(R.id.img_work_community);
		img_workcommunity_mark = (ImageView) view
				.findViewById(R.id.img_workcommunity_mark);
		img_worklog_mark = (ImageView) view.findViewById(R.id.img_worklog_mark);
		img_order_mark = (ImageView) view.findViewById(R.id.img_order_mark);
		img_workcommunicate_mark = (ImageView) view
				.findViewById(R.id.img_workcommunicate_mark);
		img_work_worklog = (ImageView) view.findViewById(R.id.img_work_worklog);
		img_work_order = (ImageView) view.findViewById(R.id.img_work_order);

		ll_work_cameravideo = (LinearLayout) view
				.findViewById(R.id.ll_work_cameravideo);
		ll_work_machinemanage = (LinearLayout) view
				.findViewById(R.id.ll_work_machinemanage);
		ll_work_usermanage = (LinearLayout) view
				.findViewById(R.id.ll_work_usermanage);
		ll_work_punchcard = (LinearLayout) view
				.findViewById(R.id.ll_work_punchcard);

		img_work_track.setOnClickListener(this);
		img_work_attendance.setOnClickListener(this);
		img_work_communicate.setOnClickListener(this);
		img_work_customervisit.setOnClickListener(this);
		img_work_customermanage.setOnClickListener(this);
		img_work_cameravideo.setOnClickListener(this);
		img_work_machinemanage.setOnClickListener(this);
		img_work_usermanage.setOnClickListener(this);
		img_work_punchcard.setOnClickListener(this);
		img_work_addressbook.setOnClickListener(this);
		img_work_leave.setOnClickListener(this);
		img_work_community.setOnClickListener(this);
		img_work_worklog.setOnClickListener(this);
		img_work_order.setOnClickListener(this);

		// management entries are only shown to user types 1 and 2
		if (type == 1 || type == 2) {
			ll_work_cameravideo.setVisibility(View.VISIBLE);
			ll_work_machinemanage.setVisibility(View.VISIBLE);
			ll_work_usermanage.setVisibility(View.VISIBLE);
			ll_work_punchcard.setVisibility(View.VISIBLE);
		} else {
			ll_work_cameravideo.setVisibility(View.INVISIBLE);
			ll_work_machinemanage.setVisibility(View.INVISIBLE);
			ll_work_usermanage.setVisibility(View.INVISIBLE);
			ll_work_punchcard.setVisibility(View.INVISIBLE);
		}

		img_mark = (ImageView) view.findViewById(R.id.img_mark);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (img_mark != null) {
			if (MainActivity.bIsleaveVisible || MainActivity.bIsAddtimeVisible) {
				img_mark.setVisibility(View.VISIBLE);
			} else {
				img_mark.setVisibility(View.GONE);
			}

		}
		int size = db.queryUnread(accountId, SystemConstant.TYPE_COMMUNITY,
				"1");
		if (size > 0) {
			img_workcommunity_mark.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.greenorigin_round);
			bmp = ResUtils.drawText(bmp, size + "");
			img_workcommunity_mark.setImageBitmap(bmp);
		} else {
			img_workcommunity_mark.setVisibility(View.GONE);
		}

		int worklog_size = db.queryUnread(accountId,
				SystemConstant.TYPE_WORKLOG, "1");
		if (worklog_size > 0) {
			img_worklog_mark.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.greenorigin_round);
			bmp = ResUtils.drawText(bmp, worklog_size + "");
			img_worklog_mark.setImageBitmap(bmp);
		} else {
			img_worklog_mark.setVisibility(View.GONE);
		}

		int order_size = db.queryUnread(accountId, SystemConstant.TYPE_ORDER,
				"1");
		if (order_size > 0) {
			img_order_mark.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.greenorigin_round);
			bmp = ResUtils.drawText(bmp, order_size + "");
			img_order_mark.setImageBitmap(bmp);
		} else {
			img_order_mark.setVisibility(View.GONE);
		}

		int communicate_size = db.queryUnread(accountId,
				SystemConstant.TYPE_COMMUNICATE, "1");
		if (communicate_size > 0) {
			img_workcommunicate_mark.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.greenorigin_round);
			bmp = ResUtils.drawText(bmp, communicate_size + "");
			img_workcommunicate_mark.setImageBitmap(bmp);
		} else {
			img_workcommunicate_mark.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_work_track:
			intent = new Intent(getActivity(), AttenOutsideActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_attendance:
			intent = new Intent(getActivity(), AttenReportActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_leave:
			intent = new Intent(getActivity(), LeaveAndOvertimeActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_customervisit:
			intent = new Intent(getActivity(), CustomerVisitActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_customermanage:
			intent = new Intent(getActivity(), CustomerListActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_worklog:
			db.updateRead(accountId, SystemConstant.TYPE_WORKLOG);
			intent = new Intent(getActivity(), WorklogActivity.class);
			bundle = new Bundle();
			bundle.putString("author", "");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_work_order:
			db.updateRead(accountId, SystemConstant.TYPE_ORDER);
			intent = new Intent(getActivity(), OrderActivity.class);
			bundle = new Bundle();
			bundle.putString("taskId", "");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_work_communicate:
			db.updateRead(accountId, SystemConstant.TYPE_COMMUNICATE);
			intent = new Intent(getActivity(), CommunicateActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_community:
			intent = new Intent(getActivity(), CommunityActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_addressbook:
			intent = new Intent(getActivity(), AddressBookActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_usermanage:
			intent = new Intent(getActivity(), UserManageActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_machinemanage:
			intent = new Intent(getActivity(), DeviceManageActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_punchcard:
			intent = new Intent(getActivity(), PunchCardManageActivity.class);
			startActivity(intent);
			break;
		case R.id.img_work_cameravideo:
			intent = new Intent(getActivity(), CameraManageActivity.class);
			startActivity(intent);
			break;
		}
	}
}
