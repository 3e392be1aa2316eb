/*
 * Lists the roles fetched from the server and returns the tapped role to AddUserActivity. init
 * takes roleId and roleName from the intent, shows an empty adapter and starts a refresh.
 * onHeaderRefresh waits 500 ms, then loadRole posts p=1 on a worker thread, and role_hanlder
 * parses the reply on the main thread. The item click listener is attached only after a successful
 * load, and it indexes listmap, so listmap must match the rows the adapter shows.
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
import com.lannovik.acsp.software.adapter.UserRoleAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRoleActivity extends BaseActivity implements
		View.OnClickListener,
		com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener {
	public UserRoleAdapter adapter = null;
	private Button btn_userrole_back;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	private Activity mactivity=null;
	/**
	 * roleId marks the chosen role in the adapter and is updated on each tap, while roleName is
	 * only stored.
	 */
	private String roleId="";
	private String roleName="";
	private List<Map<String, Object>> listmap=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_role);
		mactivity=this;
		init();
	}
	private void init(){
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		roleId = bundle.getString("roleId");
	    roleName = bundle.getString("roleName");
		btn_userrole_back=(Button) findViewById(R.id.btn_userrole_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_userrole);
		listview.setonHeaderRefreshListener(this);
		btn_userrole_back.setOnClickListener(this);
		
		// The list starts empty so the view has an adapter before the first reply; the load that
		// follows is triggered as if the user had pulled down.
		adapter =new UserRoleAdapter(mactivity, new ArrayList<Map<String, Object>>(), roleId);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
				case  R.id.btn_userrole_back:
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
				loadRole();
			}
		}, 500);
	}
	
	private void loadRole()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 网络操作 在此写
				String url=ASCPUtil.getqueryRoleListUrl();
				ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
				// The only parameter sent is p with the value 1.
				post_params.add(new BasicNameValuePair("p","1"));
				httpSend=HttpSend.getInstance(mactivity);
				String tres=httpSend.sendPostData(url, post_params);
				Message msg = new Message();
				msg.obj = tres;
				role_hanlder.sendMessage(msg);
			}
		}).start();
	}
	// 访问Role
	Handler role_hanlder = new Handler() {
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
						// Parsing into a local variable means listmap is replaced only when the
						// data parses, which keeps it aligned with the adapter that the click
						// listener relies on.
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if ( parsed != null) {
							listmap = parsed;
							adapter =new UserRoleAdapter(mactivity, listmap, roleId);
                            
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
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The click position is shifted down by one, so position 1 reads listmap index 0. The
			// adapter gets the new roleId and is redrawn, the role's id and name are written into
			// AddUserActivity.instance, and this screen closes.
			roleId=listmap.get(position-1).get("id").toString();
			adapter.roleid=roleId;
			adapter.notifyDataSetChanged();
			AddUserActivity.instance.roleId=listmap.get(position-1).get("id").toString();
			AddUserActivity.instance.roleName=listmap.get(position-1).get("name").toString();
			UserRoleActivity.this.finish();
		}
		
	}
	
}
