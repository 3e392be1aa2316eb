/*
 * Shows one post with its author, text, time, replies and images, parsed from JSON strings passed
 * in the launching intent. When talkposition is -1 it also fetches the post on a background
 * thread, and handler_details re-renders the screen with the server copy. init reads the extras
 * and binds views, then setContent turns the author, reply and image JSON into maps and builds the
 * adapters. The static instance lets DelActivity close this screen or edit listmap and
 * adapter_reply after a delete. Both the back button and the back key recycle cached images and
 * cancel loader tasks before finishing.
 */
package com.lannovik.acsp.software.communicate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CommGridAdapter;
import com.lannovik.acsp.software.adapter.CommReplyAdapter;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.view.NoScrollGridView;
import com.lannovik.acsp.software.work.UserPersonalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 沟通详情
 * 
 */
public class CommunicateDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so an
	 * older screen being destroyed cannot clear a newer one.
	 */
	public static CommunicateDetailsActivity instance = null;
	private LinearLayout ll_commdetails_leftback;
	private LinearLayout ll_commdetails;//详情整体布局
	private RelativeLayout rl_commdetails_info;//数据错误布局
	private TextView tv_worklogdetails_info;//数据错误文字描述
	private FrameLayout fl_commdetails_headphoto;//文本头像
	private ImageView img_commdetails_headphoto;//文本头像
	private TextView text_commdetails_name;//作者姓名
	private TextView text_commdetails_content;//文本内容
	private TextView text_commdetails_time;//时间
	private ImageView img_commdetails_del;
	private ImageView img_commdetails_comment;//点击回复
	private NoScrollGridView gv;//九宫格图片 传递对象给详情展示
	
	private MyListView listview;//沟通回复信息
	private LinearLayout ll_popdel, ll_popreply;
	private PopupWindow pop_del = null, pop_reply;
	
	private Intent intent = null;
	public CommGridAdapter adapter_gv = null;//九宫格适配器
	
	public CommReplyAdapter adapter_reply = null;//沟通回复列表适配器
	
	private String id = "";
	private String content = "";//文本内容
	private String replieslist = "";//回复内容
	private String authorlist = "";//沟通作者信息
	private String imageslist = "";
	private String createTime = "";
	private String authorId = "";
	private String authorName = "";
	private String userName = "";
	private int childSex = 1;
	private String avatar = "";
	private int state;//1、朋友圈 2、我的发帖
	private SharedPreferences userspf = null;
	private String accountId = "";
	private Activity mactivity;
	
	public Map<String, Object> map = null;//沟通列表基本信息
	public Map<String, Object> map_author = null;//作者信息
	/**
	 * DelActivity removes entries from this list by reply position and then notifies
	 * adapter_reply.
	 */
	public List<Map<String, Object>> listmap = null;//回复内容
	public List<Map<String, Object>> list_images = null;//图片
	private int reply_size = 99;//回复列表显示个数,设置99
	/**
	 * Index of this post in the parent screen's list. -1 means there is no list row, and init then
	 * loads the post from the server.
	 */
	private int talkposition;//回复成功后按列表中位置修改
	
	private HttpSend_Comm httpSend = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicatedetails);
		//设置堆内存
		AppUtil.setVMHeapSize();
		mactivity = this;
		instance = this;
		init();
	}

	@Override
	public void onDestroy() {
		// The identity check keeps a newer instance registered if this one is destroyed after it
		// was created.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void init() {
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", null);
		//获取沟通详情id
		intent = getIntent();
		// The intent must carry extras: the post id, state, talkposition and the JSON strings are
		// all read from this bundle.
		Bundle bundle = intent.getExtras();
		id= bundle.getString("id");
		state = bundle.getInt("state");
		talkposition = bundle.getInt("talkposition");
		content = bundle.getString("content");
		authorlist = bundle.getString("authorlist");
		replieslist= bundle.getString("replieslist");
		imageslist = bundle.getString("imageslist");
		createTime = bundle.getString("createTime");
		
		ll_commdetails_leftback = (LinearLayout) findViewById(R.id.ll_commdetails_leftback);
		ll_commdetails = (LinearLayout) findViewById(R.id.ll_commdetails);
		rl_commdetails_info = (RelativeLayout) findViewById(R.id.rl_commdetails_info);
		tv_worklogdetails_info = (TextView) findViewById(R.id.tv_worklogdetails_info);
		fl_commdetails_headphoto = (FrameLayout) findViewById(R.id.fl_commdetails_headphoto);
		img_commdetails_headphoto = (ImageView) findViewById(R.id.img_commdetails_headphoto);
		text_commdetails_name = (TextView) findViewById(R.id.text_commdetails_name);
		text_commdetails_content=(TextView) findViewById(R.id.text_commdetails_content);
		text_commdetails_time=(TextView) findViewById(R.id.text_commdetails_time);
		img_commdetails_del = (ImageView) findViewById(R.id.img_commdetails_del);
		img_commdetails_comment = (ImageView) findViewById(R.id.img_commdetails_comment);
		gv = (NoScrollGridView) findViewById(R.id.gridview_commdetails);
		listview = (MyListView) findViewById(R.id.list_commdetails_reply);
		ll_commdetails_leftback.setOnClickListener(this);
		fl_commdetails_headphoto.setOnClickListener(this);
		img_commdetails_comment.setOnClickListener(this);
		img_commdetails_del.setOnClickListener(this);
		
		// The passed-in strings are rendered first. When talkposition is -1, the server response
		// later calls setContent again and replaces them.
		setContent();
		if(talkposition==-1){
			loadCommunicate();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_commdetails_leftback://返回
			if(list_images!=null){
				//图片内存回收
				for(int i=0;i<list_images.size();i++){
					// Only images from index 3 upward are dropped from the memory cache, so
					// indexes 0 to 2 stay cached. For example, with 5 images, indexes 3 and 4 are
					// recycled.
					if(i>2){
						ImageLoader.getInstance(mactivity).recyleMemoryCache(list_images.get(i).get("guid").toString());
					}
				}
			}
			ImageLoader.getInstance(mactivity).cancelAllTasks();
			finish();
			break;
		case R.id.fl_commdetails_headphoto://选中哪个头像 就加载哪个头像（传递accountId，显示不同的人员）
			Intent intent = new Intent(mactivity, UserPersonalActivity.class);
			Bundle bundle = new Bundle();
			// The same StringFirstsbu form of authorId is compared with the logged-in accountId in
			// setContent.
			bundle.putString("accountId", AppUtil.StringFirstsbu(authorId));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_commdetails_del://删除动态
			this.intent = new Intent(mactivity, DelActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("id", id);
			bundle2.putInt("talkposition", talkposition);
			// replyposition is not read when type is 1, which deletes the whole post. curr_state 3
			// tells DelActivity that the request came from this details screen.
			bundle2.putInt("replyposition", 0);
			bundle2.putInt("type", 1);//删除沟通
			bundle2.putInt("curr_state", 3);
			bundle2.putInt("parent_state", state);
			this.intent.putExtras(bundle2);
			startActivity(this.intent);
			break;
			
		case R.id.img_commdetails_comment: //回复动态
			this.intent = new Intent(mactivity, TalkReplyActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("postId", id);
			bundle1.putString("sendTo", "");
			bundle1.putString("sendToName", "");
			bundle1.putInt("curr_state", 3);
			bundle1.putInt("parent_state", state);
			// talkposition and parent_state let the reply screen find the same row in the list it
			// came from.
			bundle1.putInt("talkposition", talkposition);
			this.intent.putExtras(bundle1);
			startActivity(this.intent);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. A null result leaves the screen unchanged.
	 */
	Handler handler_details = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if(result!=null){
				// A "404" string hides the details and shows the error layout instead.
				if(result.equals("404")){
					//数据异常 如数据被删除
					//数据错误
					//提示信息显示
					rl_commdetails_info.setVisibility(View.VISIBLE);
					ll_commdetails.setVisibility(View.GONE);
				}else{
					Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
					if(map!=null){
						// Once the server copy is in place, the post no longer maps to a list row.
						// Every key read below must be present in the response, or toString fails.
						talkposition = -1;
						content = map.get("content").toString();
						authorlist = map.get("author").toString();
						replieslist = map.get("replies").toString();
						imageslist = map.get("images").toString();
						createTime = map.get("createTime").toString();
						setContent();
					}
					
				}
			}
		}
	};
	
	/**
	 * 加载沟通列表详细
	 */
	private void loadCommunicate(){
		new Thread(new Runnable() {
			public void run() {
				
				// Requests page 1 with size 99 and sort 1, so up to 99 replies arrive in a single
				// page.
				String url = ASCPUtil.getUserInteractsUrl()+"/posts/"+id+"?page=1&size="+99+"&sort="+1;
				
				httpSend = HttpSend_Comm.getInstance(mactivity);
				// The raw response is posted to handler_details, because the views may only be
				// touched on the UI thread.
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler_details.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 设置页面显示内容
	 */
	private void setContent(){
		map_author = JsonAnalyze.getInstance().getbyJsonObject(authorlist);
		if(map_author!=null){
			authorId = map_author.get("accountId").toString();
			authorName = map_author.get("name").toString();
			userName = map_author.get("userName").toString();
			avatar = map_author.get("avatar").toString();
			// A blank name falls back to the form AppUtil.getLoginName builds from userName.
			if(!AppUtil.isTrimempty(authorName)){
				text_commdetails_name.setText(authorName);
			}else{
				text_commdetails_name.setText(AppUtil.getLoginName(userName));
			}
			// The avatar is requested by accountId through the download URL, with the avatar field
			// and 0 passed along to the loader.
			ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(img_commdetails_headphoto, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+AppUtil.StringFirstsbu(authorId), avatar, 0);
		}
		text_commdetails_content.setText(content);
		if(!AppUtil.isTrimempty(createTime)){
			text_commdetails_time.setText(DateUtil.getDateFromstamp(createTime));
		}
		// The delete icon appears only when the logged-in account is the author.
		if(accountId.equals(AppUtil.StringFirstsbu(authorId))){
			img_commdetails_del.setVisibility(View.VISIBLE);
		}else{
			img_commdetails_del.setVisibility(View.GONE);
		}
		
		listmap = JsonAnalyze.getInstance().getByJsonArray(replieslist);
		// When the replies cannot be parsed, the adapter gets an empty list, so no replies are
		// shown.
		if(listmap!=null){
			adapter_reply = new CommReplyAdapter(mactivity, listmap,id,talkposition,3,state);
		}else{
			adapter_reply = new CommReplyAdapter(mactivity, new ArrayList<Map<String,Object>>(),id,talkposition,3,state);
		}
		listview.setAdapter(adapter_reply);
		
		list_images = JsonAnalyze.getInstance().getByJsonArray(imageslist);
		// When there is no parsable image list, the grid is hidden instead of showing an empty
		// adapter.
		if (list_images!= null) {
			gv.setVisibility(View.VISIBLE);
			adapter_gv = new CommGridAdapter(mactivity,list_images,3);
			gv.setAdapter(adapter_gv);
		}else{
			gv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Consumes the back key and runs the same cleanup as the back button; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(list_images!=null){
				//图片内存回收
				for(int i=0;i<list_images.size();i++){
					// Same rule as the back button: indexes 0 to 2 stay cached.
					if(i>2){
						ImageLoader.getInstance(mactivity).recyleMemoryCache(list_images.get(i).get("guid").toString());
					}
				}
			}
			ImageLoader.getInstance(mactivity).cancelAllTasks();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
