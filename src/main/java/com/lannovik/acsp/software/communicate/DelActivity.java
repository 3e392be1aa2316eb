/*
 * Confirms and performs the deletion of a post (type 1) or a reply (type 2). OK checks the
 * network, shows a progress dialog and sends the request on a background thread. The returned
 * status code reaches the handler as msg.what. On status 200 from the details screen (curr_state
 * 3), it edits the lists held by the static instances of CommunicateDetailsActivity,
 * CommunicateActivity or MyPostActivity, chosen by type and parent_state, and refreshes their
 * adapters. After every response it finishes itself.
 */
package com.lannovik.acsp.software.communicate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.setting.MyPostActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 删除确定弹框提示类
 * 
 */
public class DelActivity extends BaseActivity implements View.OnClickListener{
	
	public Activity mactivity;
	private Button btn_popupwindows_del_ok, btn_popupwindows_del_cancel;
	private Dialog dialog = null;
	private HttpSend_Comm httpSend = null;
	private int curr_state;//当前页面 3、沟通动态详情
	private int parent_state;//上级页面 1、朋友圈 2、我的发帖
	/**
	 * The value read from the extras replaces this default.
	 */
	private int type = 2;//1、删除沟通信息 2、删除回复信息
	private String id = "";
	private int talkposition = 0;//沟通位置
	private int replyposition = 0;//回复位置
	private Intent intent = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_del);
		mactivity = this;
		init();
	}
	
	private void init() {
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		curr_state = bundle.getInt("curr_state");
		parent_state = bundle.getInt("parent_state");
		type = bundle.getInt("type");
		id = bundle.getString("id");
		talkposition = bundle.getInt("talkposition");
		replyposition = bundle.getInt("replyposition");
		btn_popupwindows_del_ok = (Button) findViewById(R.id.btn_popupwindows_del_ok);
		btn_popupwindows_del_cancel = (Button) findViewById(R.id.btn_popupwindows_del_cancel);
		btn_popupwindows_del_ok.setOnClickListener(this);
		btn_popupwindows_del_cancel.setOnClickListener(this);
		
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than a button closes the prompt without
		// deleting.
		finish();
		return super.onTouchEvent(event);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_popupwindows_del_ok:
			// Without a network, nothing is sent and the prompt stays open.
			if(AppUtil.isNetworkAvailable(this)){
				deleteTalk();
			}else{
				AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
			}
			break;
		case R.id.btn_popupwindows_del_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	private List<Map<String, Object>> list = null;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed before any branch runs, whatever the outcome.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Only 200 counts as success. For example, 204 or 500 shows the failure toast.
			if (msg.what == 200) {
				AppUtil.showToast(mactivity, "删除成功");
				// Other curr_state values only show the toast and finish, without touching any
				// list.
				if(curr_state==3){
					if(type==1){//沟通
						finish();
						// The details screen is closed as well, through its static instance.
						CommunicateDetailsActivity.instance.finish();
						//沟通页面
						if(talkposition!=-1){
							if(parent_state==1){//朋友圈
								list = CommunicateActivity.instance.listmap_comm;
								// A one-item list is cleared. Otherwise the row is removed only if
								// talkposition is in range. For example, size 5 with talkposition
								// 2 removes the third row and leaves 4.
								if(list.size()==1){
									CommunicateActivity.instance.listmap_comm.clear();
								}else{
									if(talkposition<list.size()){
										list.remove(talkposition);
									}
									CommunicateActivity.instance.listmap_comm = list;
								}
								CommunicateActivity.instance.adapter.notifyDataSetChanged();
							}else if(parent_state==2){//我的发帖
								list = MyPostActivity.instance.listmap_comm;
								if(list.size()==1){
									MyPostActivity.instance.listmap_comm.clear();
								}else{
									if(talkposition<list.size()){
										list.remove(talkposition);
									}
									MyPostActivity.instance.listmap_comm = list;
								}

								MyPostActivity.instance.adapter.notifyDataSetChanged();
							}
						}
					}else{//回复
						// The reply is removed from the details screen's list by replyposition.
						// The matching parent row is then updated below.
						list = CommunicateDetailsActivity.instance.listmap;
						list.remove(replyposition);
						CommunicateDetailsActivity.instance.listmap = list;
						CommunicateDetailsActivity.instance.adapter_reply.notifyDataSetChanged();
						//沟通页面
						if(talkposition!=-1){//刷新
							if(parent_state==1){
								list = CommunicateActivity.instance.listmap_comm;
								// Only the row at talkposition changes. If talkposition is at or
								// past the list size, nothing is edited.
								for(int i=0;i<list.size();i++){
									if(i==talkposition){
										// The row holds replies as JSON text; it is parsed, the
										// reply removed, and the list is stored back as JSON text in its
										// place.
										String replylist = list.get(i).get("replies").toString();
										List<Map<String, Object>> li = JsonAnalyze.getInstance().getByJsonArray(replylist);
										li.remove(replyposition);
										list.get(i).put("replies", new JSONArray(li).toString());
										// replyCnt is parsed from its string form and stored back
										// as an Integer. For example, "3" becomes 2.
										int n = Integer.parseInt(list.get(i).get("replyCnt").toString())-1;
										list.get(i).put("replyCnt", n);
									}
								}
								CommunicateActivity.instance.listmap_comm = list;
								CommunicateActivity.instance.adapter.notifyDataSetChanged();
							}else if(parent_state==2){
								list = MyPostActivity.instance.listmap_comm;
								for(int i=0;i<list.size();i++){
									if(i==talkposition){
										String replylist = list.get(i).get("replies").toString();
										List<Map<String, Object>> li = JsonAnalyze.getInstance().getByJsonArray(replylist);
										li.remove(replyposition);
										list.get(i).put("replies", new JSONArray(li).toString());
										int n = Integer.parseInt(list.get(i).get("replyCnt").toString())-1;
										list.get(i).put("replyCnt", n);
									}
								}
								MyPostActivity.instance.listmap_comm = list;
								MyPostActivity.instance.adapter.notifyDataSetChanged();
							}
						}
					}
				}

			} else {
				AppUtil.showToast(mactivity, "删除失败");
			}
			// Runs for both success and failure, closing the prompt.
			finish();
		};
	};
	/**
	 * 耗时操作后台处理
	 */
	private void deleteTalk() {
		dialog = CustomProgressDialog.createDialog(this, "正在删除...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String url;
				// The endpoint depends on type: /posts/ for a whole post, /replies/ for a reply,
				// each followed by id.
				if(type==1){//删除沟通
					url = ASCPUtil.getUserInteractsUrl()+"/posts/"+id;
				}else{
					url = ASCPUtil.getUserInteractsUrl()+"/replies/"+id;
				}
				
				httpSend = HttpSend_Comm.getInstance(mactivity);
				int status = httpSend.sendDelStatusData(url);
				Message msg = new Message();
				// The HTTP status code travels as msg.what, and the handler compares it against
				// 200.
				msg.what = status;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
