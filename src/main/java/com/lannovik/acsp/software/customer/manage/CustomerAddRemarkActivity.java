/*
 * Lets the user type a remark for one customer and post it to the server. init takes the customer
 * id from the "clientid" intent extra. Tapping the confirm image trims the text and, if it is not
 * empty, addRemark shows a progress dialog and sends clientId and content from a background
 * thread. remark_handler gets the reply on the main thread, closes the dialog, and on success
 * reloads the remarks in CustomerDataFragment and finishes.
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

/**
 * 客服跟踪添加客户备注页面
 */
public class CustomerAddRemarkActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_customer_addremark_back;
	private ImageView img_customer_addremark_ok;
	private EditText text_customer_addremark_content;
	/**
	 * Filled from the launching intent in init; getExtras() is used directly, so the intent must
	 * carry extras.
	 */
	private String clientid="";
	private String content="";
	private HttpSend httpSend=null;
	private Activity mactivity=null;
	private Dialog dialog=null;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_addremark);
        this.mactivity=this;
        init();

    }

	@Override
	protected void onDestroy() {
		// A request still running when the screen closes would leave its progress dialog on a
		// destroyed window, so it is dismissed here and nulled so the handler skips a second
		// dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	private void init() {
		Intent intent=this.getIntent();
		clientid=intent.getExtras().getString("clientid");
		this.btn_customer_addremark_back=(Button) findViewById(R.id.btn_customer_addremark_back);
		this.img_customer_addremark_ok=(ImageView) findViewById(R.id.img_customer_addremark_ok);
		this.text_customer_addremark_content=(EditText) findViewById(R.id.text_customer_addremark_content);
		this.btn_customer_addremark_back.setOnClickListener(this);
		this.img_customer_addremark_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btn_customer_addremark_back:
			finish();	
			break;
			//添加备注
		case R.id.img_customer_addremark_ok:
			//客服跟踪内容
			content=this.text_customer_addremark_content.getText().toString().trim();
			// The text was already trimmed, so input of only spaces counts as empty and shows the
			// toast instead of sending.
			if (!AppUtil.isTrimempty(content)) {
				addRemark();
			}else {
				AppUtil.showToast(this.mactivity, "客户备注不能为空");
			}
			break;
		default:	
			break;
		}
	}
	

	private void addRemark() {
		dialog=CustomProgressDialog.createDialog(this.mactivity,"正在添加...");
		dialog.show();
		// The network call runs off the main thread; it reads the clientid and content fields, so
		// the text captured at the tap is what gets sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getclientCommonsAddUrl();
				httpSend=HttpSend.getInstance(mactivity);
		    	List<NameValuePair> list=new ArrayList<NameValuePair>();
		    	list.add(new BasicNameValuePair("clientId", clientid));
		    	list.add(new BasicNameValuePair("content", content));
				String result=httpSend.sendPostData(url, list);
				Message msg=new Message();
				msg.obj=result;
				remark_handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	Handler remark_handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Closed before any checks, so the dialog goes away whatever the reply, including a
			// null result or unparsable JSON, where nothing else is shown.
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			
			String result=(String)msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					//状态码
					String code = map.get("code").toString();
					// An OK code refreshes the remark list through the fragment's static instance
					// and closes this screen; FAIL calls refreshtoken from the base activity; any
					// other code shows the server's message.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,添加客户备注成功");
						CustomerDataFragment.instance.loadCustomerRemark();
						finish();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();	
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}
			}
		}
	};

}
