/*
 * Adds a new contact or edits an existing one for a customer, depending on the state extra. Every
 * field is prefilled from the intent extras. When the confirm image is tapped, the fields are
 * re-read from the inputs and checked in a fixed order before a POST is built on a worker thread.
 * handler and update_handler receive the result on the main thread and dismiss the shared progress
 * dialog. They then close the screen, call refreshtoken() or show a toast, and a successful edit
 * also pushes the new values into ContactdescActivity.instance.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//联系人添加或者修改
public class ContactAddActivity extends BaseActivity implements View.OnClickListener 
{

	private Button btn_contactadd_back;
	private TextView text_contactadd_title;
	private ImageView img_contactadd_ok;
	
	private TextView text_contactadd_clientname;
	private EditText text_contactadd_name;
	private EditText text_contactadd_degreename;
	private EditText text_contactadd_mobile;
	private EditText text_contactadd_fax;
	private EditText text_contactradd_qq;
	private EditText text_contactadd_email;
	private EditText text_contactadd_weixin;
	private EditText text_contactadd_remark;
	
	Intent intent = null;
	/**
	 * The contact values are loaded from the extras in init and replaced by the trimmed input text
	 * on confirm. The worker thread reads them to build the request.
	 */
	private String id = "";
	/**
	 * clientid is never edited on this screen; it comes only from the extras and must be non-blank
	 * for a request to be sent.
	 */
	private String clientid = "";
	private String userclientname = "";
	private String relusername = "";
	private String degreename = "";
	private String mobile = "";
	private String clientfax = "";
	private String qq = "";
	private String email = "";
	private String weixin = "";
	private String description = "";
	
	private int state = 1;  //state=1添加联系人，state=2修改联系人
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	/**
	 * One progress dialog is shared by both requests; whichever handler runs next dismisses it and
	 * clears the field.
	 */
	private Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contactadd);
		mactivity = this;
		init();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity when it
		// closes before the response arrives.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	
	private void init() {
		
		intent = getIntent();
		// Extras must be present: state selects add or edit, and id is sent only in edit mode.
		Bundle bundle = intent.getExtras();
		
		state = bundle.getInt("state");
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
		
		btn_contactadd_back = (Button) findViewById(R.id.btn_contactadd_back);
		text_contactadd_title = (TextView) findViewById(R.id.text_contactadd_title);
		img_contactadd_ok = (ImageView) findViewById(R.id.img_contactadd_ok);
		text_contactadd_clientname = (TextView) findViewById(R.id.text_contactadd_clientname);
		text_contactadd_name = (EditText) findViewById(R.id.text_contactadd_name);
		text_contactadd_degreename = (EditText) findViewById(R.id.text_contactadd_degreename);
		text_contactadd_mobile = (EditText) findViewById(R.id.text_contactadd_mobile);
		text_contactadd_fax = (EditText) findViewById(R.id.text_contactadd_fax);
		text_contactradd_qq = (EditText) findViewById(R.id.text_contactradd_qq);
		text_contactadd_email = (EditText) findViewById(R.id.text_contactadd_email);
		text_contactadd_weixin = (EditText) findViewById(R.id.text_contactadd_weixin);
		text_contactadd_remark = (EditText) findViewById(R.id.text_contactadd_remark);
		
		btn_contactadd_back.setOnClickListener(this);
		img_contactadd_ok.setOnClickListener(this);
		
		if(state == 1) { //添加联系人
			
			text_contactadd_title.setText("添加联系人");
			
		}else { //修改联系人
			
			text_contactadd_title.setText("修改联系人资料");
		}
		 
		// The client name is shown in a TextView rather than an editable field; only the editable
		// values pass through AppUtil.setValue first.
		text_contactadd_clientname.setText(userclientname);
		text_contactadd_name.setText(AppUtil.setValue(relusername));
		text_contactadd_degreename.setText(AppUtil.setValue(degreename));
		text_contactadd_mobile.setText(AppUtil.setValue(mobile));
		text_contactadd_fax.setText(AppUtil.setValue(clientfax));
		text_contactradd_qq.setText(AppUtil.setValue(qq));
		text_contactadd_email.setText(AppUtil.setValue(email));
		text_contactadd_weixin.setText(AppUtil.setValue(weixin));
		text_contactadd_remark.setText(AppUtil.setValue(description));
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_contactadd_back:
			this.finish();
			break;
		case R.id.img_contactadd_ok: 
			
			// Inputs are copied back into the fields before validation because the worker thread
			// builds the request from the fields, not from the views.
			relusername = text_contactadd_name.getText().toString().trim();
			degreename = text_contactadd_degreename.getText().toString().trim();
			mobile = text_contactadd_mobile.getText().toString().trim();
			clientfax = text_contactadd_fax.getText().toString().trim();
			qq = text_contactradd_qq.getText().toString().trim();
			email = text_contactadd_email.getText().toString().trim();
			weixin = text_contactadd_weixin.getText().toString().trim();
			description = text_contactadd_remark.getText().toString().trim();
			
			// Checks run in a fixed order and stop at the first failure with a single toast:
			// client, name, title, mobile, then email. The first check tests clientid, which the
			// user cannot change here.
			if(!AppUtil.isTrimempty(clientid)) { //公司名称不能为空
				
				 if(!AppUtil.isTrimempty(relusername)){ //姓名不能为空
					
					 if(!AppUtil.isTrimempty(degreename)){ // 公司职务不能为空
						
						 if(!AppUtil.isTrimempty(mobile)) { //手机号不能为空
							 
							 // Email is the only value whose format is checked; fax, qq, weixin
							 // and remark may be left empty.
							 if(AppUtil.isEmailAndisTrimempty(email)) { //判断邮箱格式
								 
								 if(state == 1) { //添加联系人
									 
									 addContact(); //添加联系人方法
									 
								 }else { //修改联系人
									 
									 updateContact(); //修改联系人方法
								 }
									
							 }else {
								 
								 AppUtil.showToast(mactivity, "邮箱格式不正确");
							 }
							 
						 }else {
							 
							 AppUtil.showToast(mactivity, "联系方式不能为空"); 
						 }
						 
					}else {
						
						AppUtil.showToast(mactivity, "职位不能为空"); 
					}
					
				}else { //姓名为空
					 
					AppUtil.showToast(mactivity, "姓名不能为空");
				 }
			 
			}else {
			
				AppUtil.showToast(mactivity, "公司名称不能为空");
			}
				
			break;
		}
	}
	
	//添加联系人
	private void addContact() {
		
		// The dialog is shown before the thread starts and is dismissed by handler when the
		// response arrives.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在添加...");
		dialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Parameters are sent in the order clientid, relusername, degreename, mobile,
				// clientfax, qq, email, weixin, description, and no id is included for an add.
				String url = ASCPUtil.getclientRelManAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				NameValuePair pair = new BasicNameValuePair("clientid", clientid);
				list.add(pair);
				NameValuePair pair1 = new BasicNameValuePair("relusername", relusername);
				list.add(pair1);
				NameValuePair pair2 = new BasicNameValuePair("degreename", degreename);
				list.add(pair2);
				NameValuePair pair3 = new BasicNameValuePair("mobile", mobile);
				list.add(pair3);
				NameValuePair pair4 = new BasicNameValuePair("clientfax", clientfax);
				list.add(pair4);
				NameValuePair pair5 = new BasicNameValuePair("qq", qq);
				list.add(pair5);
				NameValuePair pair6 = new BasicNameValuePair("email", email);
				list.add(pair6);
				NameValuePair pair7 = new BasicNameValuePair("weixin", weixin);
				list.add(pair7);
				NameValuePair pair8 = new BasicNameValuePair("description", description);
				list.add(pair8);
				
				// The raw result, possibly null, goes to handler, and parsing happens there on the
				// main thread.
				String result = httpSend.sendPostData(url,list);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	//修改联系人
	private void updateContact() {
		
		dialog = CustomProgressDialog.createDialog(mactivity, "正在修改...");
		dialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String url = ASCPUtil.getclientRelManModifyUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The edit request is the add payload with the contact id put first; it goes to
				// the modify URL and its result is routed to update_handler.
				NameValuePair pair = new BasicNameValuePair("id", id);
				list.add(pair);
				NameValuePair pair1 = new BasicNameValuePair("clientid", clientid);
				list.add(pair1);
				NameValuePair pair2 = new BasicNameValuePair("relusername", relusername);
				list.add(pair2);
				NameValuePair pair3 = new BasicNameValuePair("degreename", degreename);
				list.add(pair3);
				NameValuePair pair4 = new BasicNameValuePair("mobile", mobile);
				list.add(pair4);
				NameValuePair pair5 = new BasicNameValuePair("clientfax", clientfax);
				list.add(pair5);
				NameValuePair pair6 = new BasicNameValuePair("qq", qq);
				list.add(pair6);
				NameValuePair pair7 = new BasicNameValuePair("email", email);
				list.add(pair7);
				NameValuePair pair8 = new BasicNameValuePair("weixin", weixin);
				list.add(pair8);
				NameValuePair pair9 = new BasicNameValuePair("description", description);
				list.add(pair9);
				
				String result = httpSend.sendPostData(url,list);
				Message msg = new Message();
				msg.obj = result;
				update_handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	//处理添加联系人的返回结果
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// The dialog is dismissed first so it closes on every outcome, including a null
			// result.
			if(dialog != null) {
				
				dialog.dismiss();
				dialog = null;
			}
			
			String result = (String)msg.obj;
			if(result != null) {
				
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null) {
					
					String code = map.get("code").toString();
					// The outcome depends on the code. OK shows a toast and closes the screen, and
					// the failure code calls the inherited refreshtoken() and leaves the form
					// open. Any other code shows the server's message field.
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						
						AppUtil.showToast(mactivity, "恭喜你,添加联系人成功");
						ContactAddActivity.this.finish();
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						
						refreshtoken();
						
					}else {
						
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
					
				}else {
					
					// A parsed map of null and a null result both fall back to the same generic
					// failure toast.
					AppUtil.showToast(mactivity, "添加联系人失败");
				}
				
			}else {
				
				AppUtil.showToast(mactivity, "添加联系人失败");
			}
		}
	};
	
	//处理修改联系人的返回结果
	Handler update_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(dialog != null) {
				
				dialog.dismiss();
				dialog = null;
			}
			
			String result = (String)msg.obj;
			if(result != null) {
				
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null) {
					
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						
						AppUtil.showToast(mactivity, "恭喜你,修改联系人成功");
						// finish() only schedules closing, so the copy into
						// ContactdescActivity.instance below still runs in this call. All eleven
						// values are written, including the unchanged id, clientid and
						// userclientname.
						ContactAddActivity.this.finish();
						
						//将最新数据传递到联系人详情界面
						ContactdescActivity.instance.id = id;
						ContactdescActivity.instance.clientid = clientid;
						ContactdescActivity.instance.userclientname = userclientname;
						ContactdescActivity.instance.relusername = relusername;
						ContactdescActivity.instance.degreename = degreename;
						ContactdescActivity.instance.mobile = mobile;
						ContactdescActivity.instance.clientfax = clientfax;
						ContactdescActivity.instance.qq = qq;
						ContactdescActivity.instance.email = email;
						ContactdescActivity.instance.weixin = weixin;
						ContactdescActivity.instance.description = description;
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						
						// Failure is handled the same way as on the add path, and the edit screen
						// stays open.
						refreshtoken();
						
					}else {
						
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
					
				}else {
					
					// As in handler, a null or unparsable result falls back to a generic failure
					// toast.
					AppUtil.showToast(mactivity, "修改联系人失败");
				}
				
			}else {
				
				AppUtil.showToast(mactivity, "修改联系人失败");
			}
		}
	};
	
}
