/*
 * Offers device-binding choices while reusing UserAttenAdapter to mark the current one. init reads
 * blindType from the extras and builds two rows: type "0" 解除绑定 and type "1" 绑定. A tap writes the
 * chosen code and a status label into AddUserActivity.instance and then finishes.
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
 * 考勤机绑定类型
 */
public class UserBindActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_userblind_back ;
	
	public UserAttenAdapter adapter = null ;
	private ListView listview ;
	private Activity mactivity = null ;
	private String blindType = "" ;
	private String blindTypeName = "" ;
	private List<Map<String, Object>> listmap = null ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_blind);
		mactivity = this ;
		init() ;
	}
	
	private void init(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// blindType must be present, because the equals call below throws on null.
		blindType = bundle.getString("blindType") ;
		blindTypeName = bundle.getString("blindTypeName") ;
		
		btn_userblind_back = (Button)findViewById(R.id.btn_userblind_back) ;
		btn_userblind_back.setOnClickListener(this);
		listview = (ListView)findViewById(R.id.list_userblind) ;
		listmap = new ArrayList<Map<String,Object>>() ;
		
		//当前的绑定状态是未绑定
		if(blindType.equals("0")){
			Map<String,Object> map_1 = new HashMap<String,Object>() ;
			map_1.put("type", "0") ;
			map_1.put("name", "解除绑定") ;
			
			Map<String,Object> map_2 = new HashMap<String,Object>() ;
			map_2.put("type", "1") ;
			map_2.put("name", "绑定") ;
			listmap.add(map_1) ;
			listmap.add(map_2) ;
		}else if(blindType.equals("1")){
			Map<String,Object> map_1 = new HashMap<String,Object>() ;
			map_1.put("type", "0") ;
			map_1.put("name", "解除绑定") ;
			
			Map<String,Object> map_2 = new HashMap<String,Object>() ;
			map_2.put("type", "1") ;
			map_2.put("name", "绑定") ;
			listmap.add(map_1) ;
			listmap.add(map_2) ;
		}else if(blindType.equals("2")){
			Map<String,Object> map_1 = new HashMap<String,Object>() ;
			map_1.put("type", "0") ;
			map_1.put("name", "解除绑定") ;
			
			Map<String,Object> map_2 = new HashMap<String,Object>() ;
			map_2.put("type", "1") ;
			map_2.put("name", "绑定") ;
			listmap.add(map_1) ;
			listmap.add(map_2) ;
		}
		
		// blindType is handed to the adapter as the current selection.
		adapter = new UserAttenAdapter(mactivity, listmap, blindType) ;
		listview.setAdapter(adapter) ;
		listview.setOnItemClickListener(new onItemClickListener());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_userblind_back:
			finish() ;
			break;
		}
	}
	
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The row's type, not its displayed name, decides the code and label written back.
			String type =  listmap.get(position).get("type").toString();
			String name = "";
			adapter.attentype = type;
			adapter.notifyDataSetChanged() ;
			
			// AddUserActivity.instance must be non-null when a row is tapped.
			AddUserActivity.instance.blindType = type;
			// Choosing 解除绑定 (type "0") gives 未绑定, and choosing 绑定 (type "1") gives 待绑定, not 已绑定.
			// Any other type would leave the name empty.
			if(type.equals("0")){
				name = "未绑定";
			}else if(type.equals("1")){
				name = "待绑定";
			}
			AddUserActivity.instance.blindTypeName = name;
			
			finish() ;
		}
	}

}
