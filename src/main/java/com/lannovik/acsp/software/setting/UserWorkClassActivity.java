/*
 * Lists the work classes fetched from the server and returns the tapped one to AddUserActivity.
 * init reads workclassId and workclassName from the intent, shows an empty adapter and starts a
 * refresh. onHeaderRefresh waits 500 ms, then loadWorkTime posts to the work-class URL on a worker
 * thread, and workclass_hanlder parses the reply on the main thread. The item click listener is
 * attached only after a successful load, and it indexes listmap, so listmap must match the rows
 * the adapter shows.
 */
package com.lannovik.acsp.software.setting;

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
import com.lannovik.acsp.software.adapter.UserWorkClassAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UserWorkClassActivity extends BaseActivity implements
		View.OnClickListener,
		com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener {
	public UserWorkClassAdapter adapter = null;
	private Button btn_userworkclass_back;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	private Activity mactivity=null;
	/**
	 * workclassId marks the chosen class in the adapter and is updated on each tap, while
	 * workclassName is only stored.
	 */
	private String workclassId="";
	private String workclassName="";
	private List<Map<String, Object>> listmap=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_workclass);
		mactivity=this;
		init();
	}
	private void init(){
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		workclassId = bundle.getString("workclassId");
		workclassName = bundle.getString("workclassName");
		btn_userworkclass_back=(Button) findViewById(R.id.btn_userworkclass_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_userworkclass);
		listview.setonHeaderRefreshListener(this);
		btn_userworkclass_back.setOnClickListener(this);
		
		// The list starts empty so the view has an adapter before the first reply; the load that
		// follows goes through the pull-down path.
		adapter =new UserWorkClassAdapter(mactivity, new ArrayList<Map<String, Object>>(), workclassId);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
				case  R.id.btn_userworkclass_back:
					   finish();
				       break;
				default:break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// 下拉
		listview.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				loadWorkTime();
			}
		}, 500);
	}
	
	private void loadWorkTime()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 网络操作 在此写
				String url=ASCPUtil.getqueryWorkClassesListUrl();
				// The request is posted with an empty parameter list.
				ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
				httpSend=HttpSend.getInstance(mactivity);
				String tres=httpSend.sendPostData(url, post_params);
				Message msg = new Message();
				msg.obj = tres;
				workclass_hanlder.sendMessage(msg);
			}
		}).start();
	}
	// 访问WorkClass
	Handler workclass_hanlder = new Handler() {
		// Runs on the main thread because the handler was created there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Ending the refresh first stops the animation even on a null or failed reply.
			listview.onHeaderRefreshComplete();
			
			String result = (String)msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);

				if (map != null) {
					// 获取代码值
					String code = map.get("code").toString();
					// 如果成功
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						// Parsing into a local variable means listmap changes only when the data
						// parses, so the click listener's indices keep matching the displayed
						// adapter.
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if ( parsed != null) {
							listmap = parsed;
							adapter =new UserWorkClassAdapter(mactivity, listmap, workclassId);
                            
							listview.setAdapter(adapter);
							
							listview.setOnItemClickListener(new onItemClickListener());
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                           // Codes other than OK and FAIL are ignored.
                           refreshtoken();
					}
				}
			}
		}
	};
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// The click position is shifted down by one, so position 1 reads listmap index 0. The
			// adapter is redrawn with the new id, the id and the "className" value are written
			// into AddUserActivity.instance as the work-class id and name, and this screen closes.
			workclassId=listmap.get(position-1).get("id").toString();
			adapter.workclassId=workclassId;
			adapter.notifyDataSetChanged();
			AddUserActivity.instance.workclassId=listmap.get(position-1).get("id").toString();
			AddUserActivity.instance.workclassName=listmap.get(position-1).get("className").toString();
			UserWorkClassActivity.this.finish();
		}
		
	}
	
}
