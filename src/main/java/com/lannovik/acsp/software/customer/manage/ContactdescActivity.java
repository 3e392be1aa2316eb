/*
 * Shows one customer contact's details and lets permitted users edit or delete it. The details
 * come first from the launching intent's extras and then from a server lookup by contact id.
 * onCreate reads the extras and wires the views in init, then loadContact posts the id on a
 * background thread. con_handler, on the main thread, copies the reply into the public string
 * fields and redraws them through showContract, which onResume also calls. Deletion runs through a
 * confirmation dialog, delContact's background post and del_handler, which refreshes the list
 * chosen by type and closes the activity.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.ContactsListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactdescActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static handle to the activity being shown. It is set in onCreate and cleared in onDestroy
	 * only while it still points to this object, so destroying an older instance never clears a
	 * newer one.
	 */
	public static ContactdescActivity instance = null;
	private Button btn_contactdesc_back;      // 返回按钮
	private GifView gf;
	private ScrollView scrollview_contactdesc;
	private RelativeLayout rl_contactdesc_info;       // 动画rl
	private ImageView img_contactdesc_edit;    // 编辑
	private ImageView img_contactdesc_del;     // 删除
	private RelativeLayout rl_contactdesc_bottom;
	private TextView text_contactdesc_clientname;    // 客户姓名
	private TextView text_contactdesc_name;   // 姓名
	private TextView text_contactdesc_degreename;   //职称
	private TextView text_contactdesc_mobile;   // 手机
	private TextView text_contactdesc_fax;   // 传真
	private TextView text_contactdesc_qq;   // qq
	private TextView text_contactdesc_email; //邮箱
	private TextView text_contactdesc_weixin;  // 微信
	private TextView text_contactdesc_remark;   // 备注
	
	/**
	 * Contact fields are seeded from the intent extras and then overwritten by the server reply.
	 * showContract renders them, and the edit button forwards all of them to ContactAddActivity.
	 */
	public String id = "";
	public String clientid = "";      // 客户id
	public String userclientname = "";
	public String relusername = "";
	public String degreename = "";
	public String mobile = "";
	public String clientfax = "";
	public String qq = "";
	public String email = "";
	public String weixin = "";
	public String description = "";
	
	/**
	 * Origin code from the extras. The value 3 hides the edit/delete bar, and after a delete 1
	 * refreshes CustomerContactFragment while 2 refreshes ContactsListFragment.
	 */
	private int type = 1;     // 需要刷新typea--从哪个fragment过来的
	
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	private Dialog dialog = null;
	private Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactdesc);
		instance = this;
        mactivity = this;
     	// init must run before loadContact, because the request sends the id read from the extras
     	// and the handler writes into views found in init.
     	init();
     	loadContact();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on the first start, after onCreate, so the values from the intent appear
		// before the server reply arrives; on returning from another screen it redraws whatever
		// the fields currently hold.
		showContract();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init()
	{
		// 获取数据
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle getters return 0 or null for missing keys, so absent extras leave type 0 and null
        // strings, which showContract passes through AppUtil.setValue.
        type = bundle.getInt("type");
        id = bundle.getString("id");
        clientid = bundle.getString("clientid");
        userclientname = bundle.getString("userclientname");
        relusername = bundle.getString("relusername");
        degreename = bundle.getString("degreename");
        mobile = bundle.getString("mobile");
        clientfax = bundle.getString("clientfax");
        qq = bundle.getString("qq");
        email = bundle.getString("email");
        weixin = bundle.getString("weixin");
        description = bundle.getString("description");
     	btn_contactdesc_back = (Button)findViewById(R.id.btn_contactdesc_back);
     	gf =(GifView)findViewById(R.id.img_contactdesc_loading);
     	gf.setGifImage(R.drawable.img_loading);
     	scrollview_contactdesc = (ScrollView)findViewById(R.id.scrollview_contactdesc);
     	rl_contactdesc_info = (RelativeLayout)findViewById(R.id.rl_contactdesc_info);
     	img_contactdesc_edit = (ImageView)findViewById(R.id.img_contactdesc_edit);
     	img_contactdesc_del = (ImageView)findViewById(R.id.img_contactdesc_del);
     	
     	text_contactdesc_clientname = (TextView)findViewById(R.id.text_contactdesc_clientname);
     	text_contactdesc_name = (TextView)findViewById(R.id.text_contactdesc_name);
     	text_contactdesc_degreename = (TextView)findViewById(R.id.text_contactdesc_degreename);
     	text_contactdesc_mobile = (TextView)findViewById(R.id.text_contactdesc_mobile);
     	text_contactdesc_fax = (TextView)findViewById(R.id.text_contactdesc_fax);
     	text_contactdesc_qq = (TextView)findViewById(R.id.text_contactdesc_qq);
     	text_contactdesc_email = (TextView)findViewById(R.id.text_contactdesc_email);
     	text_contactdesc_weixin = (TextView)findViewById(R.id.text_contactdesc_weixin);
     	text_contactdesc_remark = (TextView)findViewById(R.id.text_contactdesc_remark);
     	
     	btn_contactdesc_back.setOnClickListener(this);
     	img_contactdesc_del.setOnClickListener(this);
     	img_contactdesc_edit.setOnClickListener(this);
     	
     	// 如果type=3 0销售合同跳过来的  隐藏修改 删除
     	
     	rl_contactdesc_bottom = (RelativeLayout)findViewById(R.id.rl_contactdesc_bottom);
     	 // 判断权限
        SharedPreferences userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The defaults "4" for type and "0" for accountType mean a user with no stored values
        // fails both tests below, so the bar is hidden.
        String userType = userspf.getString("type","4");
        // The bar stays visible when accountType equals "1" (case-insensitive) or the user type is
        // 2 or less. For example, accountType "0" with type "3" hides it, and type "2" shows it.
        if(!userspf.getString("accountType", "0").equalsIgnoreCase("1") && Integer.parseInt(userType)>2)//type==3为普通用户
        {
        	rl_contactdesc_bottom.setVisibility(View.GONE);             // 无修改删除权限
        }else{
        	rl_contactdesc_bottom.setVisibility(View.VISIBLE);         // 有修改删除权限
        }
        
        // type=3 0销售合同传过来
        if(type==3)
        {
        	// 无修改删除权限
        	 rl_contactdesc_bottom.setVisibility(View.GONE);   
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contactdesc_back:
			this.finish();
			break;
		case R.id.img_contactdesc_del:
			// The delete request is sent only from the positive button; the null negative listener
			// just closes the dialog.
			new AlertDialog.Builder(mactivity)
			.setTitle("删除提示")
			.setMessage("确定要删除该联系人吗?")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					delContact();
				}
             }).show();
			break;
		case R.id.img_contactdesc_edit:
			// Reuses the intent field and passes state 2 with every current field, so
			// ContactAddActivity opens with the values this screen last loaded rather than the
			// original extras.
			intent = new Intent(mactivity,ContactAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("state", 2);
			bundle.putString("id", id);
			bundle.putString("clientid", clientid);			
			bundle.putString("userclientname", userclientname);
			bundle.putString("relusername", relusername);
			bundle.putString("degreename", degreename);
			bundle.putString("mobile", mobile);
			bundle.putString("clientfax", clientfax);
			bundle.putString("qq", qq);
			bundle.putString("email", email);
			bundle.putString("weixin", weixin);
			bundle.putString("description", description);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	
	// 删除联系人
	private void delContact()
	{
		// The progress dialog is kept in a field so del_handler can dismiss it when the reply
		// comes back.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在删除...");
		dialog.show();
		// The POST runs off the main thread, and its result, possibly null, is handed to
		// del_handler to process on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String url = ASCPUtil.getclientRelManDeleteUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", id));     // 参数
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Dismisses the progress dialog before looking at the reply, so it closes on every outcome
	 * including a null or unparsable response.
	 */
	Handler del_handler = new Handler() {   // 删除handler
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					// On success the matching list is refreshed before finish. Type 1 refreshes
					// the customer contact fragment, type 2 the contacts list fragment, and any
					// other type refreshes nothing.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,删除联系人成功");
						// 客户联系人
						if(type == 1) {
							// 刷新
							CustomerContactFragment.instance.listview.onHeaderRefresh();
						}else if(type == 2) {
							ContactsListFragment.instance.listview.onHeaderRefresh();
						}
						
						finish();    // 关闭详情界面
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The failure code calls BaseActivity's refreshtoken; the delete is not
						// resent from here.
						refreshtoken();
					} else {
						AppUtil.showToast(mactivity, "删除联系人失败");
					}
				} else {
					AppUtil.showToast(mactivity, "删除联系人失败");
				}
			} else {
				AppUtil.showToast(mactivity, "删除联系人失败");
			}
		  }
	};
	
	// 加载联系人
	private void loadContact()
	{
		// The same contact id is sent under the key clientRelManId for the lookup.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String url = ASCPUtil.getqueryClientRelManIdUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("clientRelManId", id));     // 参数
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				con_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * On the OK code, the nested "data" string is parsed again as its own JSON object and every
	 * field is replaced. The reply key clientName fills userclientname. A null reply, an
	 * unparsable reply or any other unhandled code leaves the intent's values on screen.
	 */
	Handler con_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			System.out.println("rrr="+result);
			// The loading animation is hidden before any checks, so it disappears even when the
			// reply is null or not parsable.
			gf.setVisibility(View.GONE);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						if (map_data != null) {
							clientid = map_data.get("clientid").toString();
							userclientname = map_data.get("clientName").toString();
							relusername = map_data.get("relusername").toString();
							degreename = map_data.get("degreename").toString();
							mobile = map_data.get("mobile").toString();
							clientfax = map_data.get("clientfax").toString();
							qq = map_data.get("qq").toString();
							email = map_data.get("email").toString();
							weixin = map_data.get("weixin").toString();
							description = map_data.get("description").toString();
							// Redraws only after all ten fields have been replaced, so the screen
							// never mixes old and new values.
							showContract();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {     // token过期
						refreshtoken();
					} else if(code.equals(SystemConstant.RESPONSE_CODE_THIRTEEN))     // 用户之前就无权限查看该客户
					{
						// For this code, the details and the edit/delete bar are hidden and
						// rl_contactdesc_info is shown in their place.
						scrollview_contactdesc.setVisibility(View.GONE);
						rl_contactdesc_bottom.setVisibility(View.GONE);             // 无修改删除权限
						rl_contactdesc_info.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
	/**
	 * 显示详情
	 */
	private void showContract()
	{
		// Each value goes through AppUtil.setValue before display; the same call renders both the
		// intent's values and the server's values.
		text_contactdesc_name.setText(AppUtil.setValue(relusername));
		text_contactdesc_clientname.setText(AppUtil.setValue(userclientname));   // 所属客户
		text_contactdesc_degreename.setText(AppUtil.setValue(degreename));
		text_contactdesc_mobile.setText(AppUtil.setValue(mobile));
		text_contactdesc_fax.setText(AppUtil.setValue(clientfax));
		text_contactdesc_qq.setText(AppUtil.setValue(qq));
		text_contactdesc_email.setText(AppUtil.setValue(email));
		text_contactdesc_weixin.setText(AppUtil.setValue(weixin));
		text_contactdesc_remark.setText(AppUtil.setValue(description));
	}
}
