/*
 * Shows an organization list fetched from the server, loading it once on open and again on each
 * pull-down of the header-refresh list. init reads orgId, orgName and state from the launching
 * intent, installs an empty UserOrganAdapter and triggers a refresh. onHeaderRefresh waits 500 ms,
 * then loadOrgan posts to the subtree URL on a worker thread. organ_hanlder parses the reply on
 * the main thread and swaps in a new adapter. The static instance field exposes the live activity
 * and its public fields to other classes.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserOrganAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UserOrganActivity extends BaseActivity implements
		View.OnClickListener,
		com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener {
	/**
	 * Replaced by a fresh adapter on every successful load; it starts with an empty list so the
	 * list view has an adapter before the first reply arrives.
	 */
	public UserOrganAdapter adapter = null;
	private Button btn_userorgan_back;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	private Activity mactivity=null;
	/**
	 * Holds the most recently created instance so other classes can reach its public fields.
	 * It is cleared when that activity is destroyed.
	 */
	public static UserOrganActivity instance=null;
	/**
	 * orgId and state are passed to every adapter built here, while orgName is only stored in this
	 * public field.
	 */
	public String orgId="";
	public String orgName="";
	public  int state;
	private List<Map<String, Object>> listmap=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_organ);
		instance=this;
		mactivity=this;
		init();
	}
	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points at this activity, so a newer instance
		// created before this one is destroyed keeps its entry.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	private void init(){
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		orgId = bundle.getString("orgId");
	    orgName = bundle.getString("orgName");
	    state= bundle.getInt("state");
		btn_userorgan_back=(Button) findViewById(R.id.btn_userorgan_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_userorgan);
		listview.setonHeaderRefreshListener(this);
		btn_userorgan_back.setOnClickListener(this);
		
		adapter =new UserOrganAdapter(mactivity, new ArrayList<Map<String, Object>>(), orgId,state);
		listview.setAdapter(adapter);
		// Starts the first load through the same path a user pull-down takes.
		listview.onHeaderRefresh();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
				case  R.id.btn_userorgan_back:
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
				loadOrgan();
			}
		}, 500);
	}
	
	private void loadOrgan()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 网络操作 在此写
				String url=ASCPUtil.getshowSubTreeDataUrl();
				ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();
				httpSend=HttpSend.getInstance(mactivity);
				// The request carries no parameters, and the raw response text, which may be null,
				// travels to the handler in msg.obj.
				String tres=httpSend.sendPostData(url, post_params);
				Message msg = new Message();
				msg.obj = tres;
				organ_hanlder.sendMessage(msg);
			}
		}).start();
	}
	// 访问Organ
	Handler organ_hanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Ending the refresh first stops the animation even when the reply is null, unparsable
			// or an error code.
			listview.onHeaderRefreshComplete();
			
			String result = (String)msg.obj;
			System.out.println("res="+result);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);

				if (map != null) {
					// 获取代码值
					String code = map.get("code").toString();
					// 如果成功
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {

						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if ( listmap != null) {
							adapter =new UserOrganAdapter(mactivity, listmap, orgId,state);
                            
							listview.setAdapter(adapter);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
                           // Any code other than OK or FAIL is ignored, and the list keeps its
                           // current adapter.
                           refreshtoken();
					}
				}
			}
		}
	};

}
