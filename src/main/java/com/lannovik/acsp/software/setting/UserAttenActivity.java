/*
 * Lists two attendance types for picking one: "0" 内勤 and "1" 外勤. init hands the current attenType
 * from the extras to UserAttenAdapter so it can mark that row. A tap writes the chosen code and
 * label straight into AddUserActivity.instance's public fields and finishes, so the choice is
 * returned through shared state, not a result intent.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserAttenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择外勤内勤的界面
 */
public class UserAttenActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_useratten_back ;
	
	public UserAttenAdapter adapter = null ;
	private ListView listview ;
	private Activity mactivity = null ;
	private String attenType = "" ;
	private String attenTypeName = "" ;
	private List<Map<String, Object>> listmap = null ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_atten);
		mactivity = this ;
		init() ;
	}
	
	private void init(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras, or getExtras returns null and this line throws.
		attenType = bundle.getString("attenType") ;
		attenTypeName = bundle.getString("attenTypeName") ;
		
		btn_useratten_back = (Button)findViewById(R.id.btn_useratten_back) ;
		btn_useratten_back.setOnClickListener(this);
		listview = (ListView)findViewById(R.id.list_useratten) ;
		listmap = new ArrayList<Map<String,Object>>() ;
		// The list order fixes positions: row 0 is 内勤 ("0") and row 1 is 外勤 ("1").
		Map<String,Object> map_1 = new HashMap<String,Object>() ;
		map_1.put("type", "0") ;
		map_1.put("name", "内勤") ;
		
		Map<String,Object> map_2 = new HashMap<String,Object>() ;
		map_2.put("type", "1") ;
		map_2.put("name", "外勤") ;
		
		listmap.add(map_1) ;
		listmap.add(map_2) ;
		adapter = new UserAttenAdapter(mactivity, listmap, attenType) ;
		listview.setAdapter(adapter) ;
		listview.setOnItemClickListener(new onItemClickListener());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_useratten_back:
			finish() ;
			break;
		}
	}
	
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Moves the adapter's mark to the tapped row's type and redraws the list before the
			// screen closes.
			adapter.attentype = listmap.get(position).get("type").toString() ;
			adapter.notifyDataSetChanged() ;
			
			// AddUserActivity.instance must be non-null when a row is tapped. Tapping row 1 sets
			// attenType "1" and attenTypeName 外勤.
			AddUserActivity.instance.attenType = listmap.get(position).get("type").toString() ;
			AddUserActivity.instance.attenTypeName = listmap.get(position).get("name").toString() ;
			
			finish() ;
		}
	}

}
