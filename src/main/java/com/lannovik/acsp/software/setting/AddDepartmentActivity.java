/*
 * Collects a new department's name, English name and description under a parent organization and
 * posts them to the server. The parent id and name are read from the "user" preferences in init,
 * and onResume shows the name whenever an id is set; the fields are public, as is the static
 * instance, so they can be assigned from outside. Tapping the parent row opens UserOrganActivity.
 * The confirm click validates the form, then AddDepartment shows a progress dialog and posts on a
 * worker thread. add_handler receives the reply on the main thread, closes the dialog and opens
 * the department list, refreshes the token or shows a toast.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 添加部门页面
 * 
 */
public class AddDepartmentActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Points at the live activity; onDestroy clears it only if it still refers to this object, so
	 * destroying an older instance doesn't wipe a newer one.
	 */
	public static AddDepartmentActivity instance=null;
	// 控件定义
	private Button btn_depadd_back;
	private ImageView img_depadd_ok;
	private RelativeLayout rl_depadd_superiorname;
	private TextView text_depadd_superiorname;
	private EditText text_depadd_name;
	private EditText text_depadd_enname;
	private EditText text_depadd_desc;
	/**
	 * An empty orgId means no parent is chosen, and onClick then refuses to submit.
	 */
	public String orgId = "", orgName = "";
	/**
	 * Trimmed form values captured on the confirm click and read later by the worker thread in
	 * AddDepartment.
	 */
	private String dep_name = "";
	private String dep_enname = "";
	private String dep_desc = "";
	private Activity mactivity = null;
	private HttpSend httpSend = null;

	private SharedPreferences userspf = null;

	/**
	 * Progress dialog for the request; whichever of the handler or onDestroy runs first dismisses
	 * and nulls it.
	 */
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_add);
		mactivity = this;
		instance=this;
		init();
	}

	private void init() {
		// 初始化SharedPreferences（文件名，操作模式）
		userspf = this.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		orgId = userspf.getString("comOrgId", "");
		orgName = userspf.getString("comOrgName", "");

		btn_depadd_back = (Button) findViewById(R.id.btn_depadd_back);
		img_depadd_ok = (ImageView) findViewById(R.id.img_depadd_ok);
		rl_depadd_superiorname = (RelativeLayout) findViewById(R.id.rl_depadd_superiorname);
		text_depadd_superiorname = (TextView) findViewById(R.id.text_depadd_superiorname);
		text_depadd_name = (EditText) findViewById(R.id.text_depadd_name);
		text_depadd_enname = (EditText) findViewById(R.id.text_depadd_enname);
		text_depadd_desc = (EditText) findViewById(R.id.text_depadd_desc);

		btn_depadd_back.setOnClickListener(this);
		img_depadd_ok.setOnClickListener(this);
		rl_depadd_superiorname.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The label is only overwritten when an id exists, so the layout's own text stays until a
		// parent is known.
		if (!AppUtil.isTrimempty(orgId)) {// 选择组织后对id从写赋值
			text_depadd_superiorname.setText(orgName);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog doesn't outlive its window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_depadd_back:
			AddDepartmentActivity.this.finish();
			break;
		case R.id.img_depadd_ok:// 提交添加
			dep_name = text_depadd_name.getText().toString().trim();
			dep_enname = text_depadd_enname.getText().toString().trim();
			dep_desc = text_depadd_desc.getText().toString().trim();
			// The parent is checked before the name, so with both missing only the parent toast
			// appears; the English name and description may be empty.
			if (!AppUtil.isTrimempty(orgId)) {
				if (!AppUtil.isTrimempty(dep_name)) {
					AddDepartment();
				} else {
					AppUtil.showToast(mactivity, "部门名称不能为空");
				}
			} else {
				AppUtil.showToast(mactivity, "上级部门不能为空");
			}
			break;
		case R.id.rl_depadd_superiorname:
			Intent intent = new Intent(mactivity, UserOrganActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orgId", orgId);
			bundle.putString("orgName", orgName);
			// The value 2 is sent as "state" so the picker can tell which screen opened it; it is
			// started without a result request.
			bundle.putInt("state", 2);// 判断来自哪个页面
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	// 添加部门操作方法
	private void AddDepartment() {

		dialog = CustomProgressDialog.createDialog(mactivity, "正在添加...");
		dialog.show();

		// The POST runs off the main thread, and its result, possibly null, is handed back through
		// add_handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getOrganizationAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("parentId", orgId));// 上级id
				list.add(new BasicNameValuePair("departName", dep_name));// 部门名称
				list.add(new BasicNameValuePair("departEnName", dep_enname));// 英文名称
				list.add(new BasicNameValuePair("departdec", dep_desc));// 描述信息
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				add_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views.
	 */
	Handler add_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed first so that it closes on every branch below.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);// 转换为查询到的map类型
				if (map != null) {
					String code = map.get("code").toString();
					// On success the department list is opened and this screen finishes, so going
					// back doesn't return to the filled form.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {// 添加部门成功
						AppUtil.showToast(mactivity, "恭喜你,添加部门成功");
						Intent intent = new Intent(AddDepartmentActivity.this.mactivity,
								DepartmentListActivity.class);
						startActivity(intent);
						
						AddDepartmentActivity.this.finish();

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {

						// A FAIL code calls refreshtoken from BaseActivity; no toast is shown and
						// the add is not retried here.
						refreshtoken();
					} else {
						// Any other code shows the server's own "message" text.
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				} else {
					// An unparseable reply and a null reply get the same generic failure toast.
					AppUtil.showToast(mactivity, "添加部门失败");
				}
			} else {
				AppUtil.showToast(mactivity, "添加部门失败");
			}
		}
	};
}
