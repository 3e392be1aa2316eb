/*
 * Shows the customer levels fetched from the server and lets the user pick one. A header refresh
 * waits briefly, then a worker thread posts the request and hands the raw reply to a main-thread
 * handler. The handler parses the reply, rebuilds the adapter and attaches the click listener. A
 * click copies the chosen id and name into the static instance of the screen selected by the
 * "state" extra, then closes this screen.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.LevelAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CustomerLevelActivity extends BaseActivity  implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Button btn_level_back;
	private ListViewHeaderRefresh listview;
	private LevelAdapter adapter = null;
	private List<Map<String,Object>> listmap = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	private String levelname ="";
	private String levelid ="";  //客户等级选中的id
	private int state = 1;   //传递过来判别的状态   1  添加客户和编辑　2 筛选到这个页面
	private Intent intent = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_level);
		mactivity = this;
		init();
		
	}
	
	private void init(){
		intent = getIntent();
		Bundle bundle=intent.getExtras();
		// Extras must be present, since a null bundle throws here. getInt gives 0 for a missing
		// "state", and then a click updates neither calling screen.
		levelid =bundle.getString("levelid");
		levelname = bundle.getString("levelname");
		state = bundle.getInt("state");
		btn_level_back = (Button) findViewById(R.id.btn_level_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_level);
		listview.setonHeaderRefreshListener(this);
	
		btn_level_back.setOnClickListener(this);
		// The adapter starts empty but already receives levelid, so the level passed in is marked
		// once rows arrive.
		adapter = new LevelAdapter(mactivity,new ArrayList<Map<String, Object>>(),levelid);
		listview.setAdapter(adapter);
		// Starts the first load the same way a user pull would.
		listview.onHeaderRefresh();
	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_level_back:    //返回
			finish();
			break;
		default:
			break;
		}
	
	}

	@Override
	public void onHeaderRefresh() {
		// The load begins 500 ms after the refresh is triggered.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadBLevel();				
			}
		}, 500);
		
	}
	
	private void loadBLevel(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The request carries no parameters; the reply string, possibly null, is passed to
				// the handler unchanged.
				String result = httpSend.sendPostData(ASCPUtil.getClientLevelUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				level_handler.sendMessage(msg);
				
				
			}
		}).start();
	}
	
	
	Handler level_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh indicator is stopped before any checks, so it also clears on a null or
			// failed reply.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			
			if(result!=null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map !=null){
					// Assumes every parsed reply has a "code" key; a missing key throws here.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if(parsed !=null){
							listmap = parsed;
							// The "全部" row with id "0" is added only when filtering and only if
							// rows exist, because it copies orgid and orgName from the first row.
							// Rows [A, B] become [全部, A, B].
							if(state ==2 && !listmap.isEmpty()){
								Map<String,Object> map_screen = new HashMap<String,Object>();
								map_screen.put("id","0");
								map_screen.put("clientlevelname", "全部");
								map_screen.put("orgid", listmap.get(0).get("orgid").toString());
								map_screen.put("orgName", listmap.get(0).get("orgName").toString());
								listmap.add(0, map_screen);
							}
							adapter = new LevelAdapter(mactivity, listmap,levelid);
							listview.setAdapter(adapter);
							// Rows become clickable only after a successful parse.
							listview.setOnItemClickListener(new onItemClickListener());
						}
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the fail code the list is left as it was.
						refreshtoken();
					}
				}
			}
			
		};
	};
	
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// List positions are one ahead of listmap indices, so position 1 reads listmap[0].
			levelid = listmap.get(position-1).get("id").toString();
			levelname = listmap.get(position-1).get("clientlevelname").toString();
			if(state == 1){
				CustomerAddActivity.instance.levelid = levelid;   //客户等级的id
				CustomerAddActivity.instance.levelname = levelname;   //客户等级的名称
			}else if(state == 2){
				CustomerListActivity.instance.clientlevel = levelid;   //客户等级的id
				CustomerListActivity.instance.clientlevelName = levelname;   //客户等级的名称
			}
			// Marks the new choice in the adapter before the screen closes.
			adapter.levelid = levelid;   //选中之后置成选中状态
			adapter.notifyDataSetChanged();
			finish();
		}
		
	}
}
