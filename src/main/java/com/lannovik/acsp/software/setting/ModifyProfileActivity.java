/*
 * Lets the user edit one profile field (mobile, email, description or user name) stored in the
 * "user" SharedPreferences file. The field is picked by the "mode" int extra of the launching
 * intent. init reads the mode, sets the title and fills the input box from the stored value.
 * onClick checks the trimmed input against that field's rule, then calls save and finish only when
 * it passes. save writes the box text under the key for the mode and commits.
 */
package com.lannovik.acsp.software.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ClearEditText;

/**
 * 修改联系方式、个性签名、用户名等
 * 
 */
public class ModifyProfileActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_profile_modify_cancel, btn_profile_modify_save;
	private TextView main_frag_setting_title;
	private ClearEditText et_profile_modify_text;
	public static final int MOBILE_MODE = 0;
	public static final int EMAIL_MODE = 1;
	public static final int DESCRIPTION_MODE = 2;
	public static final int NAME_MODE=3;
	/**
	 * Holds one of the four *_MODE constants, not just the two the note names; any other value
	 * leaves the title and box unset, and a save click then does nothing and does not finish.
	 */
	private int mMode;//修改模式:MOBILE_MODE表示修改手机号，EMAIL_MODE表示修改邮箱
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_profile);
		
		init();
	}
	
	//初始化布局
	public void init(){
		// getExtras() returns null when the intent carries no extras, so such a launch throws
		// here; a bundle without "mode" gives 0, which selects MOBILE_MODE.
		mMode=getIntent().getExtras().getInt("mode");
		
		btn_profile_modify_cancel = (Button) findViewById(R.id.btn_profile_modify_cancel);
		btn_profile_modify_cancel.setOnClickListener(this);
		btn_profile_modify_save = (Button) findViewById(R.id.btn_profile_modify_save);
		btn_profile_modify_save.setOnClickListener(this);
		
		main_frag_setting_title=(TextView)findViewById(R.id.main_frag_setting_title);
		if(mMode==MOBILE_MODE){
			main_frag_setting_title.setText("电话");
		}else if(mMode==EMAIL_MODE){
			main_frag_setting_title.setText("邮箱");
		}else if(mMode==DESCRIPTION_MODE){
			main_frag_setting_title.setText("备注");
		}else if(mMode==NAME_MODE){
			main_frag_setting_title.setText("姓名");
		}
		
		//输入框
		et_profile_modify_text=(ClearEditText)findViewById(R.id.et_profile_modify_text);
		et_profile_modify_text.setFocusable(true);
		
		//加载数据
		SharedPreferences userspf=getSharedPreferences("user",0);
		// Each branch reads the same key save writes for that mode ("userName" for NAME_MODE),
		// defaulting to "" when absent.
		if(mMode==MOBILE_MODE){
			String mobile=userspf.getString("mobile","");
			et_profile_modify_text.setText(AppUtil.setValue(mobile));
		}else if(mMode==EMAIL_MODE){
			String email=userspf.getString("email", "");
			et_profile_modify_text.setText(AppUtil.setValue(email));
		}else if(mMode==DESCRIPTION_MODE){
			String description=userspf.getString("description","");
			et_profile_modify_text.setText(AppUtil.setValue(description));
		}else if(mMode==NAME_MODE){
			String name=userspf.getString("userName","");
			et_profile_modify_text.setText(AppUtil.setValue(name));
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_profile_modify_cancel:// 点击取消
			this.finish();
			break;
		case R.id.btn_profile_modify_save:// 点击保存
			// Validation uses the trimmed text, but save reads the box again untrimmed, so
			// surrounding spaces reach storage.
			String textcontent=et_profile_modify_text.getText().toString().trim();
			if(mMode==MOBILE_MODE){
				/*如果输入为空或者符合格式的手机号，则保存；否则弹出错误提示信息*/
				if(AppUtil.isTrimempty(textcontent)||AppUtil.isMobile(textcontent)){
					save();
					finish();
				}else{
					AppUtil.showToast(ModifyProfileActivity.this, "手机号码格式不正确");
				}
			}else if(mMode==EMAIL_MODE){
				/*如果输入为空或者符合格式的邮箱，则保存；否则弹出错误提示信息*/
				if(AppUtil.isTrimempty(textcontent)||AppUtil.isEmail(textcontent)){
					save();
					finish();
				}else{
					AppUtil.showToast(ModifyProfileActivity.this, "邮箱格式不正确");
				}
			}else if(mMode==DESCRIPTION_MODE){
				// Description has no check: any text, including empty, is saved.
				save();
				finish();
			}else if(mMode==NAME_MODE){
				// Name is the only field that cannot be cleared; blank input keeps the screen
				// open.
				if(AppUtil.isTrimempty(textcontent)){
					AppUtil.showToast(ModifyProfileActivity.this, "姓名不能为空");
				}else{
					save();
					finish();
				}
			}
			break;
		}
	}
	
	//保存
	public void save(){
		SharedPreferences userspf=getSharedPreferences("user",0);
		// commit runs synchronously on the calling thread, here the main thread, so the value is
		// stored before onClick calls finish.
		SharedPreferences.Editor editor=userspf.edit();
		String text=et_profile_modify_text.getText().toString();
		
		if(mMode==MOBILE_MODE){
			// Whitespace-only input is stored as "", e.g. "   " saves "" rather than the spaces.
			if(AppUtil.isTrimempty(text)){
				editor.putString("mobile", "");
			}else{
				editor.putString("mobile", text);
			}
		}else if(mMode==EMAIL_MODE){
			if(AppUtil.isTrimempty(text)){
				editor.putString("email","");
			}else{
				editor.putString("email",text);
			}	
		}else if(mMode==DESCRIPTION_MODE){
			if(AppUtil.isTrimempty(text)){
				editor.putString("description", "");
			}else{
				editor.putString("description", text);
			}
		}else if(mMode==NAME_MODE){
			if(AppUtil.isTrimempty(text)){
				editor.putString("userName","");
			}else{
				editor.putString("userName",text);
			}
		}
		editor.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
