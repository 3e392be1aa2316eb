/*
 * Hosts a two-page pager for one customer, with basic data at index 0 and contacts at index 1,
 * plus a tab indicator image that slides between the two labels. onCreate reads the customer's
 * fields from the intent extras, builds both fragments and the adapter, then loadCustomer posts
 * the customer id on a background thread. cus_handler then overwrites the public fields with the
 * server's values. The fields and fragments are public and reachable through the static instance,
 * which is cleared on destroy only if it still points to this activity.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerActivity extends BaseActivity implements View.OnClickListener {

	public static CustomerActivity instance = null;
	
	private Button btn_customer_back;       // 返回按钮
	private TextView text_customer_data;     // 基本资料
	private TextView text_customer_contact;      // 联系人
	private ImageView mTabImg;
	private ViewPager viewpager_customer;                       // viewpage
	
	public FragmentManager customer_fm = null;
	public FragmentTransaction customer_trans = null;
	public Fragment customerdatafragment;
	public Fragment customercontactfragment = null; 
	public ArrayList<Fragment> customer_fragments = null;
	public int currIndex = 0;				// 当前view的index
	private int zero = 0;							// 初始位移
	/**
	 * The indicator's slide distance is 80 scaled by ResUtils.density, read once when the activity
	 * object is constructed; for example, a density of 2.0 gives 160 pixels.
	 */
	private int one = (int) (80 * ResUtils.density);	// 单个偏移量
	
	public String id = "";                                               // 客户id；
	public String userclientname = "";               // 客户简称
	public String usershortname = "";              // 客户简码
	public String mobile = "";                              // 电话
	public String locationname = "";               // 客户地址
	public String busiTypeName = "";             // 业务类型
	public String clientFollowName = "";              // 跟进状态
	public String clientLevelName = "";            // 客户级别
	public String clientStatusName = "";          // 等级状态
	public String clientfax = "";                  // 客户传真
	public String clientnet = "";                   // 客户网址
	public String userName = "";         // 服务人员
	/**
	 * These id fields start from the extras and are later replaced from the reply keys busitype,
	 * clientlevel, clientstatus, clientfollow and followman.
	 */
	public String busiTypeId;
	public String clientlevelId;
	public String clientstatusId;
	public String clientfollowId;
	public String followmanId;
	public String addtimeStr;
	public String visitCount;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		instance = this;
		mactivity = this;
		init();
		// initFragment needs the pager found in init, and loadCustomer needs the id read there, so
		// the three calls must stay in this order.
		initFragment();
		loadCustomer();
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * The cast holds because initFragment always stores a CustomerDataFragment here; calling this
	 * before onCreate has run would find the field still null.
	 */
	public void refresh()
	{
		((CustomerDataFragment)customerdatafragment).refreshData();
	}
	
	/**
	 * 初始化控件
	 */ 
	private void init()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		userclientname = bundle.getString("userclientname");   // 客户名称
		usershortname = bundle.getString("usershortname");    // 客户简码
		mobile = bundle.getString("mobile");                                // 电话
		locationname = bundle.getString("locationname");              // 地址
		busiTypeName = bundle.getString("busiTypeName");  // 业务类型
		clientFollowName = bundle.getString("clientFollowName");   // 跟进状态
		clientLevelName = bundle.getString("clientLevelName");      // 客户级别
		clientStatusName = bundle.getString("clientStatusName");   // 等级状态
		clientfax = bundle.getString("clientfax");                  // 传真
		clientnet = bundle.getString("clientnet");                    // 网址
		userName = bundle.getString("userName");                      // 服务人员
		addtimeStr = bundle.getString("addtimeStr");
		visitCount = bundle.getString("visitCount");
     	busiTypeId = bundle.getString("busiTypeId");
     	clientlevelId = bundle.getString("clientlevelId");  
     	clientstatusId = bundle.getString("clientstatusId");
     	clientfollowId = bundle.getString("clientfollowId");
     	followmanId = bundle.getString("followmanId"); 
        
		btn_customer_back = (Button)findViewById(R.id.btn_customer_back);
		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		text_customer_data = (TextView)findViewById(R.id.text_customer_data);
		text_customer_contact = (TextView)findViewById(R.id.text_customer_contact);
		viewpager_customer = (ViewPager)findViewById(R.id.viewpager_customer);
		
		btn_customer_back.setOnClickListener(this);
		text_customer_data.setOnClickListener(this);
		text_customer_contact.setOnClickListener(this);
	}
	
	private void initFragment()
	{
		customer_fragments = new ArrayList<Fragment>();
		customerdatafragment = new CustomerDataFragment();
		customercontactfragment = new CustomerContactFragment();
		customer_fragments.add(customerdatafragment);
		customer_fragments.add(customercontactfragment);
		// The list order fixes the page indexes, with 0 for data and 1 for contacts. onClick and
		// TabChange both rely on these indexes.
		viewpager_customer.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), customer_fragments));
		viewpager_customer.setCurrentItem(0);
		// Swipes and label taps both end in onPageSelected, so TabChange is the one place the
		// indicator moves.
		viewpager_customer.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		// 得到每个item
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment instances, so the activity's fields keep pointing at
			// the same objects the pager shows.
			return list.get(position);
		}

		// 页面数量
		@Override
		public int getCount() {
			return list.size();
		}

	}
    
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			TabChange(position);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customer_back:
			this.finish();
			break;
		case R.id.text_customer_data:
			viewpager_customer.setCurrentItem(0);
			break;
		case R.id.text_customer_contact:
			viewpager_customer.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换页面时平移标签指示图
	 */
	public void TabChange(int id) {
		// The indicator slides from the old tab's offset to the new one. Moving from page 1 to
		// page 0 translates from one to zero, and moving from 0 to 1 translates from zero to one;
		// currIndex is updated so the next change starts from the right side.
		Animation animation = null;
		switch (id) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, zero, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			}
			break;
		}
		currIndex = id;
		// setFillAfter keeps the image at the animation's end offset, because a TranslateAnimation
		// does not move the view's real position.
		animation.setFillAfter(true);
		animation.setDuration(150);
		mTabImg.startAnimation(animation);
	}
	
	private void loadCustomer()
	{
		 new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getqueryUserClientByIdUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The server receives the customer id under the key clientId.
				list.add(new BasicNameValuePair("clientId", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				cus_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * On the OK code, the nested "data" string is parsed as its own object and all eighteen fields
	 * are replaced. This handler updates only the fields and redraws no view. The failure code
	 * calls refreshtoken, and any other code, a null reply or an unparsable reply leaves the
	 * extras' values in place.
	 */
	Handler cus_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						if (map_data != null) {
							userclientname = map_data.get("userclientname").toString();
							usershortname = map_data.get("usershortname").toString();
							mobile = map_data.get("mobile").toString();
							locationname = map_data.get("locationname").toString();
							busiTypeName = map_data.get("busiTypeName").toString();
							clientFollowName = map_data.get("clientFollowName").toString();
							clientLevelName = map_data.get("clientLevelName").toString();
							clientStatusName = map_data.get("clientStatusName").toString();
							clientfax = map_data.get("clientfax").toString();
							clientnet = map_data.get("clientnet").toString();
							userName = map_data.get("userName").toString();
							busiTypeId = map_data.get("busitype").toString();
							clientlevelId = map_data.get("clientlevel").toString();
							clientstatusId = map_data.get("clientstatus").toString();
							clientfollowId = map_data.get("clientfollow").toString();
							followmanId = map_data.get("followman").toString();
							addtimeStr = map_data.get("addtimeStr").toString();
							visitCount = map_data.get("visitCount").toString();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {     // token过期
						refreshtoken();
					}
				}
			}
		};
	};
}
