/*
 * Leave-request form screen: it loads leave types from the server in onCreate, lets the user pick
 * a type, start and end date-times, approvers, notifiers and a reason, then validates and posts
 * the request. Each network call runs on a new background thread and hands its raw response string
 * to a Handler field, whose handleMessage runs on the thread that built the activity and so may
 * update views. Picked values are kept twice, as label text and as fields such as ty, str_approval
 * and cal_beiin. checkInfomation reads only the labels, while the post body mixes label text with
 * the id fields. Responses are parsed by JsonAnalyze into maps whose code entry selects success,
 * token refresh or an error toast.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 请假 */
public class AskLeaveActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout ll_askleave_type,ll_askleave_approval_person,ll_askleave_notify_person;
	private LinearLayout ll_askleave_startdate, ll_askleave_enddate,ll_askleave_leftback;
	private TextView text_askleave_type, text_askleave_startdate,
			text_askleave_enddate, text_askleave_starttime,
			text_askleave_endtime, text_askleave_approval_person,
			text_askleave_notify_person;
	private EditText et_content;
	/**
	 * Same object as this, kept so anonymous listeners and background runnables can pass the
	 * activity as a Context.
	 */
	private Activity mactivity;

	/**
	 * Set in onCreate to the latest created instance and cleared in onDestroy while it still refers to it.
	 */
	public static AskLeaveActivity instance;

	private Button btn_askleave_ok, btn_askleave_cancel;

	// 请假类型list
	private List<String> list_leave = null;
	/**
	 * Leave type names copied from list_leave once the type list arrives; popuType shows this
	 * array, so index i here matches index i of list_id.
	 */
	private String[] s = null;
	/**
	 * Names shown in the approver dialog, one per entry of listAvailableApproval and in the same
	 * order.
	 */
	private String[] approval_person = null;
	/**
	 * Names shown in the notifier dialog, parallel to listAvailableNotify.
	 */
	private String[] notify_person = null;
	/**
	 * Index of the last chosen leave type, handed back to setSingleChoiceItems so the dialog
	 * reopens with it checked; starts at 0.
	 */
	private int type = 0;
	/**
	 * Date strings in yyyy-MM-dd form, mirrored from the date labels whenever a date is confirmed.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Defaults "9" and "18" are replaced by HH:mm text once a time is confirmed; the post body
	 * reads the time labels, not these fields.
	 */
	private String startTime = "9";
	private String endTime = "18";
	private Intent intent = null;

	/**
	 * Per-row checked state for the two multi-choice dialogs; each array is created on first popup
	 * and then kept, so reopening a dialog shows the earlier ticks.
	 */
	boolean[] bIsCheck_approval = null;
	boolean[] bIsCheck_notify = null;
	/**
	 * str_approval and str_notifier hold comma-separated accountIds sent to the server; the *_name
	 * fields hold display names passed to the selection screen and shown again in onResume.
	 */
	public String str_approval = "";
	public String str_approval_name = "";
	public String str_notifier = "";
	public String str_notifier_name = "";

	/**
	 * Fetched again through getInstance inside each background thread before use.
	 */
	protected HttpSend httpSend;

	/**
	 * One progress dialog shared by the submit and list-loading flows; the matching handler
	 * dismisses it when the reply arrives.
	 */
	private Dialog dialog;

	// 活的当前用户帐号id
	private SharedPreferences userspf = null;
	/**
	 * Current user's id read from the "user" preferences, empty when absent; used to drop the user
	 * from the approver list.
	 */
	private String accountId = "";

	// 开始时间日历对象
	private Calendar cal_beiin;
	// 结束时间日历对象
	private Calendar cal_end = null;
	// 小时
	private int hour_begin, hour_end;
	// 分钟
	private int minute_begin, minute_end;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askleave);
		mactivity = this;
		instance = this;
		// init looks up views and sets the default dates and hours before anything else touches
		// them.
		init();
		// Both lists are created before getlist starts its request, because the response handler
		// appends to them.
		list_leave = new ArrayList<String>();
		list_id = new ArrayList<String>();
		getlist();
	}

	private void init()
	{
		// 活得id
		userspf = getSharedPreferences("user", 0);
		// Mode 0 opens the "user" preferences privately; the empty default keeps accountId
		// non-null.
		accountId = userspf.getString("accountId", "");

		// 返回上一级activity
		ll_askleave_leftback = (LinearLayout) findViewById(R.id.ll_askleave_leftback);
		// 请假类型
		ll_askleave_type = (RelativeLayout) findViewById(R.id.ll_askleave_type);
		// 请假开始时间
		ll_askleave_startdate = (LinearLayout) findViewById(R.id.ll_askleave_startdate);
		// 请假结束时间
		ll_askleave_enddate = (LinearLayout) findViewById(R.id.ll_askleave_enddate);
		// 审批人
		ll_askleave_approval_person = (RelativeLayout) findViewById(R.id.ll_askleave_approval_person);
		// 通知人
		ll_askleave_notify_person = (RelativeLayout) findViewById(R.id.ll_askleave_notify_person);

		// 请假类型
		text_askleave_type = (TextView) findViewById(R.id.text_askleave_type);
		// 请假开始日期
		text_askleave_startdate = (TextView) findViewById(R.id.text_askleave_startdate);
		// 请假结束日期
		text_askleave_enddate = (TextView) findViewById(R.id.text_askleave_enddate);
		// 请假开始时间
		text_askleave_starttime = (TextView) findViewById(R.id.text_askleave_starttime);
		// 请假结束时间
		text_askleave_endtime = (TextView) findViewById(R.id.text_askleave_endtime);

		// 请假审批人
		text_askleave_approval_person = (TextView) findViewById(R.id.text_askleave_approval_person);
		// 请假通知人
		text_askleave_notify_person = (TextView) findViewById(R.id.text_askleave_notify_person);

		// 返回上一级
		ll_askleave_leftback.setOnClickListener(this);
		// 类型
		ll_askleave_type.setOnClickListener(this);
		// 开始时间
		ll_askleave_startdate.setOnClickListener(this);
		// 结束时间
		ll_askleave_enddate.setOnClickListener(this);
		// 审批人
		ll_askleave_approval_person.setOnClickListener(this);
		// 通知人
		ll_askleave_notify_person.setOnClickListener(this);

		// Both calendars start at the current moment, so the start and end date labels first show
		// today.
		cal_beiin = Calendar.getInstance();
		cal_end = Calendar.getInstance();
		
		// Default range 9:00 to 18:00 is what the date-time dialog first shows; it matches the
		// startTime and endTime defaults.
		hour_begin = 9;
		hour_end = 18;
		minute_begin = 0;
		minute_end = 0;

		// Calendar.MONTH is zero-based, hence the +1: MONTH 0 on day 5 formats as "-01-05" within
		// the yyyy-MM-dd string.
		String s = String.format("%04d-%02d-%02d", cal_beiin.get(Calendar.YEAR),
				cal_beiin.get(Calendar.MONTH) + 1,
				cal_beiin.get(Calendar.DAY_OF_MONTH));
		text_askleave_startdate.setText(s);
		text_askleave_enddate.setText(s);
		startDate = s;
		endDate = s;

		btn_askleave_ok = (Button) findViewById(R.id.btn_askleave_ok);
		btn_askleave_cancel = (Button) findViewById(R.id.btn_askleave_cancel);
		btn_askleave_ok.setOnClickListener(this);
		btn_askleave_cancel.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, including the first, when both name fields are still empty;
		// because the fields are public, names assigned through instance while another screen is
		// in front appear here on return.
		text_askleave_approval_person.setText(str_approval_name);
		text_askleave_approval_person.setTextColor(getResources().getColor(R.color.black));
		text_askleave_notify_person.setText(str_notifier_name);
		text_askleave_notify_person.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onDestroy()
	{
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_askleave_leftback:
			finish();
			break;
		// 请假类型
		case R.id.ll_askleave_type:
			popuType();
			break;
		// 开始时间
		case R.id.ll_askleave_startdate:
			popuDateTimeDialog(1);
			break;
		// 结束时间
		case R.id.ll_askleave_enddate:
			popuDateTimeDialog(2);
			break;
		// 审批人
		case R.id.ll_askleave_approval_person:
			// Opens the person picker with the current ids and names; type "1" marks approvers and
			// "2" notifiers, and both open on tab 1.
			Intent intent1=new Intent(this,SelectApprovalPersonActivity.class);
			Bundle bundle11=new Bundle();
			bundle11.putString("id", str_approval);
			bundle11.putString("name", str_approval_name);
			bundle11.putString("type", "1");
			bundle11.putInt("choosetab", 1);
			intent1.putExtras(bundle11);
			startActivity(intent1);
			break;
		// 通知人
		case R.id.ll_askleave_notify_person:
			Intent intent=new Intent(this,SelectApprovalPersonActivity.class);
			Bundle bundle1=new Bundle();
			bundle1.putString("id", str_notifier);
			bundle1.putString("name", str_notifier_name);
			bundle1.putString("type", "2");
			bundle1.putInt("choosetab", 1);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case R.id.btn_askleave_ok:
			// Validates first; nothing is sent if checkInfomation fails.
			addAskLeave();
			break;
		case R.id.btn_askleave_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the leave-type reply posted by getlist's thread; created with the activity, so it
	 * runs on that thread and may touch UI state.
	 */
	Handler getlist = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String result = (String) msg.obj;

			Map<String, Object> map_ = JsonAnalyze.getInstance()
					.getbyJsonObject(result);
			if (map_ != null)
			{
				// Only an OK code fills the lists; any other code or an unparsable reply leaves
				// them as they were.
				String code = map_.get("code").toString();
				if (code.equals(SystemConstant.RESPONSE_CODE_OK))
				{
					String data = map_.get("data").toString();

					List<Map<String, Object>> map_data = JsonAnalyze
							.getInstance().getByJsonArray(data);
					// Each entry appends its name and id at the same index, so list_leave.get(i)
					// and list_id.get(i) describe the same leave type.
					for (int i = 0; i < map_data.size(); i++)
					{
						String name = map_data.get(i).get("name").toString();
						String id = map_data.get(i).get("id").toString();
						list_leave.add(name);
						list_id.add(id);
					}
				}
			}
			// Rebuilt after every reply, including failures, so an empty or failed reply yields a
			// zero-length array.
			s = new String[list_leave.size()];
			for (int i = 0; i < s.length; i++)
			{
				s[i] = list_leave.get(i).toString();
			}
		}
	};

	private void getlist()
	{
		// The GET runs off the main thread; its result, whatever it is, is handed to the getlist
		// handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String url = ASCPUtil.queryLeaveRequestTypeList();
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				getlist.sendMessage(msg);
			}
		}).start();
	}

	// 检查信息是否可以提交
	private boolean checkInfomation()
	{
		// Checks run in order and the first failing one shows its toast; true is returned only
		// when every check passes.
		boolean resultVal = false;

		// Relies on the type label being empty until popuType writes a chosen name into it.
		if (text_askleave_type.getText().toString().equalsIgnoreCase(""))
		{
			AppUtil.showToast(mactivity, "假别不能为空！");
		} else if (et_content.getText().toString().equalsIgnoreCase(""))
		{
			AppUtil.showToast(mactivity, "事由不能为空！");
		} else if (text_askleave_startdate.getText().toString()
				.equalsIgnoreCase("")
				|| text_askleave_enddate.getText().toString()
						.equalsIgnoreCase("")
				|| text_askleave_starttime.getText().toString()
						.equalsIgnoreCase("")
				|| text_askleave_endtime.getText().toString()
						.equalsIgnoreCase(""))
		{
			// Reached when any of the two date labels or two time labels is empty.
			AppUtil.showToast(mactivity, "时间不能为空！");
		} else if (text_askleave_approval_person.getText().toString()
				.equalsIgnoreCase(""))
		{
			AppUtil.showToast(mactivity, "审批人不能为空！");
		} else if (AppUtil.strsplit(
				text_askleave_approval_person.getText().toString(), ",").length > 6)
		{
			// A label of seven comma-separated names, such as a,b,c,d,e,f,g, splits into seven
			// parts and is rejected; six pass.
			AppUtil.showToast(mactivity, "审批人不能超过6个人！");
		} else if (!text_askleave_notify_person.getText().toString()
				.equalsIgnoreCase("")
				&& AppUtil.strsplit(
						text_askleave_notify_person.getText().toString(), ",").length > 6)
		{
			// Notifiers are optional: an empty label skips the count check, and only a non-empty
			// label with more than six names is rejected.
			AppUtil.showToast(mactivity, "通知人不能超过6个人！");
		} else
		{
			resultVal = true;
		}

		return resultVal;
	}

	/**
	 * Server ids of the leave types, parallel to list_leave.
	 */
	private ArrayList<String> list_id;
	/**
	 * Id sent as requesttype; holds "0" until popuType picks a type.
	 */
	private String ty = "0";

	// 提交数据
	private void addAskLeave()
	{
		if (checkInfomation())
		{
			// Kept in the field so handlerAddAskLeave can dismiss it when the reply comes back.
			dialog = CustomProgressDialog.createDialog(mactivity, "正在创建...");
			dialog.show();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					httpSend = HttpSend.getInstance(mactivity);
					// begintime and endtime below join the date label without dashes and the time
					// label without the colon, so a yyyy-MM-dd date and an HH:mm time give a
					// twelve-digit yyyyMMddHHmm value.
					List<NameValuePair> listNVP = new ArrayList<NameValuePair>();

					// 请假类型
					listNVP.add(new BasicNameValuePair("requesttype", ty));
					// 事由
					listNVP.add(new BasicNameValuePair("reason", et_content
							.getText().toString()));
					// 开始时间
					listNVP.add(new BasicNameValuePair("begintime",
							text_askleave_startdate.getText().toString()
									.replace("-", "")
									+ text_askleave_starttime.getText()
											.toString().replace(":", "")));
					// 结束时间
					listNVP.add(new BasicNameValuePair("endtime",
							text_askleave_enddate.getText().toString()
									.replace("-", "")
									+ text_askleave_endtime.getText().toString()
											.replace(":", "")));
					// 审批人
					listNVP.add(new BasicNameValuePair("approval", str_approval));

					// 通知人
					listNVP.add(new BasicNameValuePair("notifier", str_notifier));

					// Posts the form to the add-leave URL and passes the raw reply, which may be
					// null, to handlerAddAskLeave.
					String result = httpSend.sendPostData(
							ASCPUtil.getAddLeaveRequest(), listNVP);
					Message msg = new Message();
					msg.obj = result;
					handlerAddAskLeave.sendMessage(msg);
				}
			}).start();
		}

	}

	// 添加请假信息返回结果
	Handler handlerAddAskLeave = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Dismissed and cleared before parsing, so every outcome, including a null reply,
			// closes the progress dialog.
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;

			if (result != null)
			{
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null)
				{
					// 将code取出来
					String code = map.get("code").toString();
					// Success shows a toast and closes the screen; other codes keep the form open
					// for another try.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						AppUtil.showToast(mactivity, "请假单提交成功！");
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL))
					{
						// On the fail code, refreshtoken from BaseActivity is called; the request
						// itself is not resent.
						refreshtoken();
					} else if (code
							.equalsIgnoreCase(SystemConstant.RESPONSE_CODE_TWENTYFIVE))// 审批人不能为自己
					{
						AppUtil.showToast(mactivity, "请假单提交失败！审批人不能为自己。");
					} else
					{
						// Any other code shows the server's own message text.
						AppUtil.showToast(mactivity, map.get("message")
								.toString());
					}
				} else
				{
					AppUtil.showToast(mactivity, "请假单提交失败！");
				}
			} else
			{
				AppUtil.showToast(mactivity, "请假单提交失败！");
			}
		};
	};

	// 存储可用审批人信息
	private List<Map<String, Object>> listAvailableApproval = null;
	List<Integer> list_select_index = new ArrayList<Integer>();

	// 获取可用审批人
	private void getApprovalPerson()
	{
		// Shows the progress dialog first; handlerAvailableApproval dismisses it after the reply.
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		dialog.show();
		loadApprovalPerson();
	}

	// 从服务器加载可用审批人信息
	private void loadApprovalPerson()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getAvailableApproval();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handlerAvailableApproval.sendMessage(msg);
			}
		}).start();
	}

	// 从服务器获取到可用审批人数据
	Handler handlerAvailableApproval = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null)
			{
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null)
				{
					// 获取Code码
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						listAvailableApproval = new ArrayList<Map<String, Object>>();
						// One slot shorter than the server list, leaving room for every entry but
						// the one matching accountId; j counts filled slots.
						approval_person = new String[listmap.size() - 1];

						for (int i = 0, j = 0; i < listmap.size(); i++)
						{
							// Entries for the current account are skipped; kept entries go to both
							// arrays in the same order, so dialog row i maps to
							// listAvailableApproval entry i.
							if (!accountId.equals(listmap.get(i).get(
									"accountId").toString()))// 排除自己
							{
								approval_person[j++] = listmap.get(i)
										.get("userName").toString();
								listAvailableApproval.add(listmap.get(i));
							}
						}
						// The choice dialog is shown before the progress dialog is dismissed.
						popupApprovalPerson();
						dialog.dismiss();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL))
					{
						refreshtoken();
						dialog.dismiss();
					}
				} else
				{
					// 解析错误
					dialog.dismiss();
				}
			} else
			{
				// 请求失败
				dialog.dismiss();
			}
		}
	};

	// 多选弹出框显示选择审批人
	private void popupApprovalPerson()
	{
		// Created only on the first popup and sized to the filtered list, so later popups reuse
		// the earlier ticks.
		if (bIsCheck_approval == null)
		{
			// 设置多选弹出框默认都不被选中
			bIsCheck_approval = new boolean[listAvailableApproval.size()];
			for (int i = 0; i < approval_person.length; i++)
			{
				bIsCheck_approval[i] = false;
			}
		}

		// 弹出多选框
		AlertDialog.Builder dialog = new AlertDialog.Builder(mactivity);
		// Shows the names with the stored checks; the listener mirrors each tick into
		// bIsCheck_approval so confirm can read it.
		dialog.setMultiChoiceItems(approval_person, bIsCheck_approval,
				new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked)
					{
						if (isChecked == true)
						{
							bIsCheck_approval[which] = true;
						} else
						{
							bIsCheck_approval[which] = false;
						}
					}
				});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Both strings are rebuilt from scratch on confirm; with rows 0 and 2 checked, the
				// label becomes "A,C" and str_approval "idA,idC", with commas only between items.
				String str = "";
				str_approval = "";
				for (int i = 0; i < bIsCheck_approval.length; i++)
				{
					if (bIsCheck_approval[i] == true)
					{
						if (str.equalsIgnoreCase(""))
						{
							str += listAvailableApproval.get(i).get("userName")
									.toString();
						} else
						{
							str += ","
									+ listAvailableApproval.get(i)
											.get("userName").toString();
						}

						if (str_approval.equalsIgnoreCase(""))
						{
							str_approval += listAvailableApproval.get(i)
									.get("accountId").toString();
						} else
						{
							str_approval += ","
									+ listAvailableApproval.get(i)
											.get("accountId").toString();
						}
					}
				}
				// Names go to the label, which checkInfomation later counts; ids stay in
				// str_approval for the post.
				text_askleave_approval_person.setText(str);
				text_askleave_approval_person.setTextColor(getResources()
						.getColor(R.color.black));
			}
		});
		dialog.show();
	}

	// 存储可用通知人信息
	private List<Map<String, Object>> listAvailableNotify = null;

	// 获取可用通知人
	private void getNotifyPerson()
	{
		// Same flow as approvers: progress dialog, background load, then handlerAvailableNotify
		// dismisses it.
		dialog = CustomProgressDialog.createDialog(this, "正在加载...");
		dialog.show();
		loadNotifyPerson();
	}

	// 从服务器加载可用审批人信息
	private void loadNotifyPerson()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				httpSend = HttpSend.getInstance(mactivity);
				// Notifiers are loaded from the same available-approval URL as approvers.
				String url = ASCPUtil.getAvailableApproval();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handlerAvailableNotify.sendMessage(msg);
			}
		}).start();
	}

	// 从服务器获取到可用审批人数据
	Handler handlerAvailableNotify = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null)
			{
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null)
				{
					// 获取Code码
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						String data = map.get("data").toString();
						// Unlike the approver handler, every entry is kept, including the current
						// user's.
						listAvailableNotify = JsonAnalyze.getInstance()
								.getByJsonArray(data);
						notify_person = new String[listAvailableNotify.size()];
						for (int i = 0; i < notify_person.length; i++)
						{
							notify_person[i] = listAvailableNotify.get(i)
									.get("userName").toString();
						}

						popupNotifyPerson();
						dialog.dismiss();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL))
					{
						refreshtoken();
						dialog.dismiss();
					}
				} else
				{
					// 解析错误
					dialog.dismiss();
				}
			} else
			{
				// 请求失败
				dialog.dismiss();
			}
		}
	};

	// 多选弹出框显示选择通知人
	private void popupNotifyPerson()
	{
		// Created once and sized to listAvailableNotify, so earlier ticks survive reopening.
		if (bIsCheck_notify == null)
		{
			// 设置多选弹出框默认都不被选中
			bIsCheck_notify = new boolean[listAvailableNotify.size()];
			for (int i = 0; i < notify_person.length; i++)
			{
				bIsCheck_notify[i] = false;
			}
		}

		// 弹出多选框
		AlertDialog.Builder dialog = new AlertDialog.Builder(mactivity);
		dialog.setMultiChoiceItems(notify_person, bIsCheck_notify,
				new DialogInterface.OnMultiChoiceClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked)
					{
						if (isChecked == true)
						{
							bIsCheck_notify[which] = true;
						} else
						{
							bIsCheck_notify[which] = false;
						}
					}
				});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String str = "";
				// Rebuilt on each confirm exactly as for approvers: names for the label,
				// accountIds for str_notifier, commas only between items.
				str_notifier = "";
				for (int i = 0; i < bIsCheck_notify.length; i++)
				{
					if (bIsCheck_notify[i] == true)
					{
						if (str.equalsIgnoreCase(""))
						{
							str += listAvailableNotify.get(i).get("userName")
									.toString();
						} else
						{
							str += ","
									+ listAvailableNotify.get(i)
											.get("userName").toString();
						}

						if (str_notifier.equalsIgnoreCase(""))
						{
							str_notifier += listAvailableNotify.get(i)
									.get("accountId").toString();
						} else
						{
							str_notifier += ","
									+ listAvailableNotify.get(i)
											.get("accountId").toString();
						}
					}
				}
				text_askleave_notify_person.setText(str);
				text_askleave_notify_person.setTextColor(getResources()
						.getColor(R.color.black));
			}
		});
		dialog.show();
	}

	private void popuType()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(mactivity);
		// The choice list comes from s and opens with the index in type checked.
		dialog.setSingleChoiceItems(s, type, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The chosen index is stored for the next popup, and ty takes the id at the same
				// index of list_id.
				type = which;
				text_askleave_type.setText(list_leave.get(which).toString());
				ty = list_id.get(which).toString();
				text_askleave_type.setTextColor(getResources().getColor(
						R.color.black));
				dialog.dismiss();
			}
		});
		// Cancel leaves type, ty and the label unchanged.
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/** 显示日期和时间的对话框 */
	private void popuDateTimeDialog(int n)
	{
		// n equal to 1 edits the start date-time; any other value edits the end.
		AlertDialog.Builder buidle = new AlertDialog.Builder(mactivity);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// The 24-hour view keeps picker hours in 0 to 23, matching the stored hour fields and the
		// %02d formatting.
		timePicker.setIs24HourView(true);
		buidle.setView(view);
		if (n == 1) {
			
			buidle.setTitle("选择开始日期和时间");
			// DatePicker months are zero-based like Calendar's, so the calendar month is passed as
			// is.
			datePicker.init(cal_beiin.get(Calendar.YEAR), cal_beiin.get(Calendar.MONTH), cal_beiin.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(hour_begin);
			timePicker.setCurrentMinute(minute_begin);

			
			buidle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Confirm updates the label, the string field and the calendar for the date,
					// then the same for the time; hour 9 and minute 5 give "09:05".
					String s = String.format("%04d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth());
					text_askleave_startdate.setText(s);
					startDate = s;
					cal_beiin.set(Calendar.YEAR, datePicker.getYear());
					cal_beiin.set(Calendar.MONTH, datePicker.getMonth());
					cal_beiin.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					
					String t = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					text_askleave_starttime.setText(t);
					startTime = t;
					hour_begin = timePicker.getCurrentHour();
					minute_begin = timePicker.getCurrentMinute();
				}
			});
			// Cancel changes nothing, so the next open shows the last confirmed values.
			buidle.setNegativeButton("取消", null);
			
		} else {
			
			buidle.setTitle("选择结束日期和时间");
			// Mirrors the start branch using cal_end, hour_end and minute_end.
			datePicker.init(cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH), cal_end.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(hour_end);
			timePicker.setCurrentMinute(minute_end);

			
			buidle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String s = String.format("%04d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth());
					text_askleave_enddate.setText(s);
					endDate = s;
					cal_end.set(Calendar.YEAR, datePicker.getYear());
					cal_end.set(Calendar.MONTH, datePicker.getMonth());
					cal_end.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					
					String t = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					text_askleave_endtime.setText(t);
					endTime = t;
					hour_end = timePicker.getCurrentHour();
					minute_end = timePicker.getCurrentMinute();
					
				}
			});
			buidle.setNegativeButton("取消", null);
		}
		buidle.create().show();
	}

	/** 显示日期对话框 */
	private void popuDateDialog(int n) {
		// Date-only picker writing the same labels, strings and calendars as the date-time dialog;
		// the time fields are left untouched.
		DatePickerDialog dialog_date;
		if (n == 1) {
			dialog_date = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth)
						{
							String s = String.format("%04d-%02d-%02d", year,
									monthOfYear + 1, dayOfMonth);
							text_askleave_startdate.setText(s);

							startDate = s;

							cal_beiin.set(Calendar.YEAR, year);
							cal_beiin.set(Calendar.MONTH, monthOfYear);
							cal_beiin.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						}
					}, cal_beiin.get(Calendar.YEAR), cal_beiin.get(Calendar.MONTH),
					cal_beiin.get(Calendar.DAY_OF_MONTH));

		} else {
			dialog_date = new DatePickerDialog(mactivity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							String s = String.format("%04d-%02d-%02d", year,
									monthOfYear + 1, dayOfMonth);
							text_askleave_enddate.setText(s);
							endDate = s;

							cal_end.set(Calendar.YEAR, year);
							cal_end.set(Calendar.MONTH, monthOfYear);
							cal_end.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						}
					}, cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH),
					cal_end.get(Calendar.DAY_OF_MONTH));
		}
		dialog_date.show();
	}

	/** 显示时间对话框 */
	private void popuTimeDialog(int n) {
		// Time-only 24-hour picker that opens at the stored hour and minute and updates the
		// matching label and fields.
		TimePickerDialog dialog_time;
		if(n==1){
			dialog_time = new TimePickerDialog(mactivity, new TimePickerDialog.OnTimeSetListener()
			{

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute)
				{
					// Hour 18 and minute 0 format as "18:00".
					String time = String.format("%02d:%02d", hourOfDay, minute);
					text_askleave_starttime.setText(time);
					startTime = time;
					hour_begin = hourOfDay;
					minute_begin = minute;
				}

			}, hour_begin,
			minute_begin, true);
		}else{
			dialog_time = new TimePickerDialog(mactivity, new TimePickerDialog.OnTimeSetListener(){

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute)
				{
					String time = String.format("%02d:%02d", hourOfDay, minute);
					text_askleave_endtime.setText(time);
					endTime = time;
					hour_end = hourOfDay;
					minute_end = minute;
				}
			}, hour_end,
			minute_end, true);
		}
		dialog_time.show();
	}

}
