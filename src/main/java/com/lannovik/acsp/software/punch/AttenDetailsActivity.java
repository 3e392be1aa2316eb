/*
 * Shows one person's attendance for a single day, built from the extras carried by the starting
 * Intent, and links to that day's punch-card track. onCreate calls init, which reads the extras
 * and splits the date into year, month and day through getMonthAndDate. When state is -1 it shows
 * the no-data message; otherwise it fills the list with a single row holding the passed values.
 * Both the punch button and a tap on that row start PunchCardLocusActivity with the account, the
 * parsed date parts and type 2. Only the button also adds showflag false.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.AttenListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤详情
 */
public class AttenDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private Activity mactivity;//Activity
	private Intent intent=null;
	
	private LinearLayout ll_attengv_details_leftback;//左上角返回按钮
	private TextView text_attengv_details_left;//左上角父目录
	private TextView text_attengv_details_title;//标题
	private ListView listview;//列表控件
	private TextView text_attengv_message;//是否有数据显示
	
	private Button btn_punchcard;//考勤轨迹
	
	private AttenListViewAdapter adapter=null;//Adapter
	private List<Map<String, Object>> listmap=null;//列表数据
	
	//传过来的值
	private String accountId;//用户accountId
	private String accountName;//用户名称

	private String minSignInTime;//签到时间

	private String maxSignInTime;//签退时间

	private String date;//日期
	private String year;//日期---年
	private String month;//日期---月
	private String date_for_send;//日期---日
	
	private boolean ifHoliday;//是否是假日
	private int state;//状态，-1时显示无数据提示

	/**
	 * Starts at 1 but init always overwrites it from the extras, and Bundle.getInt gives 0 when
	 * the key is absent.
	 */
	private int choosetab=1;//从哪个tab跳转过来的 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atten_gridview_details);
		mactivity=this;
		init();
	}
	
	/*
	 * 初始化
	 */
	private void init(){
		intent=getIntent();
		Bundle bundle=intent.getExtras();
		accountId=bundle.getString("accountId");
		accountName=bundle.getString("accountName");
		minSignInTime=bundle.getString("minSignInTime");
		maxSignInTime=bundle.getString("maxSignInTime");
		date=bundle.getString("date");
		// Must run before any click can be handled, because onClick parses year, month and
		// date_for_send, which stay null until this call.
		getMonthAndDate(date);
		ifHoliday=bundle.getBoolean("ifHoliday");
		state=bundle.getInt("state");
		choosetab=bundle.getInt("choosetab");
		ll_attengv_details_leftback=(LinearLayout)findViewById(R.id.ll_attengv_details_leftback);
		text_attengv_details_left=(TextView)findViewById(R.id.text_attengv_details_left);
		text_attengv_details_title=(TextView)findViewById(R.id.text_attengv_details_title);
		listview=(ListView)findViewById(R.id.list_attengv);
		text_attengv_message=(TextView)findViewById(R.id.text_attengv_message);
		ll_attengv_details_leftback.setOnClickListener(this);
		if(choosetab==1){
			text_attengv_details_left.setText("");
		}
		else{
			text_attengv_details_left.setText("");
		}
		text_attengv_details_title.setText(date);
		if(state==-1){
			text_attengv_message.setVisibility(View.VISIBLE);
		}
		else{
			text_attengv_message.setVisibility(View.GONE);
			// The list always holds exactly one row here, and the row click listener reads date,
			// accountId and accountName back out of this map.
			listmap=new ArrayList<Map<String,Object>>();
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("accountId", accountId);
			map.put("accountName", accountName);
			map.put("date", date);
			map.put("ifHoliday", ifHoliday);
			map.put("state", state);
			map.put("maxSignInTime", maxSignInTime);
			map.put("minSignInTime", minSignInTime);
			listmap.add(map);
			adapter=new AttenListViewAdapter(mactivity, listmap);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new onItemClickListener());
		}
		btn_punchcard=(Button)findViewById(R.id.btn_punchcard);
		btn_punchcard.setOnClickListener(this);
	}
		
	/*
	 * 切割日期
	 */
	public void getMonthAndDate(String dateTemp){

		// Expects the date as three parts joined by dashes. Text before the first dash becomes
		// year, text between the first and second dash becomes month, and the rest becomes
		// date_for_send. With no dash, indexOf gives -1 and substring(0,-1) throws.
		int index=dateTemp.trim().indexOf("-");
		String date_sub1=dateTemp.substring(index+1);
		year=dateTemp.substring(0,index);
		int index1=date_sub1.indexOf("-");
		month=date_sub1.substring(0,index1);
	    date_for_send=date_sub1.substring(index1+1);
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.ll_attengv_details_leftback:
			finish();
			break;
		case R.id.btn_punchcard:
			Intent intent=new Intent(AttenDetailsActivity.this,PunchCardLocusActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("accountId", accountId);
			bundle.putString("accountName", accountName);
			// parseInt throws NumberFormatException unless each part is purely digits, so a day
			// part carrying extra text after it fails here.
			bundle.putInt("year", Integer.parseInt(year));
			bundle.putInt("month", Integer.parseInt(month));
			bundle.putInt("type", 2);
			bundle.putInt("date", Integer.parseInt(date_for_send));
			bundle.putInt("choosetab", choosetab);
			bundle.putBoolean("showflag", false);
			intent.putExtras(bundle);
			mactivity.startActivity(intent);
			break;
		}
	}
	
	/*
	 * listview点击事件
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Repeats the getMonthAndDate split on the row's own date; with the single row built
			// in init, this matches the date field.
			String date = listmap.get(position).get("date").toString();
			int index=date.trim().indexOf("-");
			String date_sub1=date.substring(index+1);
			String year=date.substring(0,index);
			int index1=date_sub1.indexOf("-");
			String month=date_sub1.substring(0,index1);
		    String date_for_send=date_sub1.substring(index1+1);
		    
			Intent intent=new Intent(AttenDetailsActivity.this,PunchCardLocusActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("accountId", listmap.get(position).get("accountId").toString());
			bundle.putString("accountName", listmap.get(position).get("accountName").toString());
			bundle.putInt("year", Integer.parseInt(year));
			bundle.putInt("month", Integer.parseInt(month));
			bundle.putInt("type", 2);
			bundle.putInt("date", Integer.parseInt(date_for_send));
			bundle.putInt("choosetab", choosetab);
			intent.putExtras(bundle);
			mactivity.startActivity(intent);
			
		}
		
	}
	
}
