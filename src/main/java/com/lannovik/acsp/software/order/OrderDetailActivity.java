/*
 * Shows one work instruction in detail and lets the viewer reply, praise or unpraise it, and lets
 * the owner cancel it. onCreate copies the instruction's fields from the launching intent's
 * extras, binds the views, renders them in initData, builds the reply menu, then starts three
 * background requests: the instruction, its replies and its praise list. Each request runs on a
 * plain Thread and posts the raw response string to its own Handler, which parses the JSON with
 * JsonAnalyze and updates the views on the main thread. A fresh instruction from the server goes
 * through setOrderContent, which overwrites every field and runs initData again. The order fields,
 * the two result lists, choosestate and the shared progress dialog are state that the click
 * handler and all the Handlers share.
 */
package com.lannovik.acsp.software.order;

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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.OrderNoteAdapter;
import com.lannovik.acsp.software.adapter.OrderReplyAdapter;
import com.lannovik.acsp.software.adapter.PraiseListAdapter;
import com.lannovik.acsp.software.adapter.VisitGridAdapter;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.view.NoScrollGridView;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.lannovik.acsp.software.work.UserPersonalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener: initView registers every clickable view with this, and
 * onClick tells them apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Fields rather than locals, so they default to 0 and keep their last parsed value when
	 * initData runs again with an empty time string.
	 */
	private long end_time,finish_time,cancel_Time;//公告指令结束时间，完成时间，取消时间
	
	private ImageView img_workorderdetails_headphoto,img_workorderdetails_parise,img_workorderdetails_praisecount,
	img_workorderdetails_replycount;
	private TextView text_workorderdetails_username,text_workreply_message,
	text_workorderdetails_state,text_workorderdetails_createtime,text_workorderdetails_range,text_workorderdetails_process,
	text_workorderdetails_content,text_workorderdetails_replycount,text_workorderdetails_praisecount;
	private LinearLayout ll_workorder_range,ll_workreply_message,ll_workorderdetails_del,ll_workorderdetails_reply,
	ll_workorderdetails_parise,ll_orderdetails_node,rl_workorderdetails_bottom;
	private RelativeLayout ll_workorderdetails_praisecount,ll_workorderdetails_replycount,rl_userPersonal
	,rl_workorderdetails_info;
	private NoScrollGridView gridview_workorderdetails,gridview_workreply;
	private ProgressBar progress_workorderdetails_loading;
	private MyListView listview_workreply,listview_detailsnode;
	private ScrollView scrollview_workorderdetails;
	private View  view_workorderdetails_del;
	private Button btn_workorderdetails_back;
	
	/**
	 * Holds the most recently created detail screen until it is destroyed, so other classes can reach its public members
	 * such as replyCount and replyReload.
	 */
	public static OrderDetailActivity instance = null;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	private List<Map<String, Object>> listmap_reply = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> listmap_praise = new ArrayList<Map<String,Object>>();
	
	private SharedPreferences userspf = null;
	private String accountId;//登陆用户ID
	private Dialog mPop = null; //弹出菜单
	private View mView; // popu菜单布局
	
	
	/**
	 * Only the value 1 matters: setOrderContent then writes updated data back into OrderActivity's
	 * list at index pos. Absent from the extras it reads as 0.
	 */
	private int state;//打开该界面返回标示符
	
	/**
	 * These start from the intent extras and are replaced by setOrderContent. initData calls
	 * equals on excuteStatus and haveZan and split on the four notifier strings, so none of these
	 * may be null when it runs.
	 */
	private String  id ="",authorId="",accountName = "",cancelTime = "",cancelUser = "",
			content = "",createTime = "",endTime = "",finishTime = "",finishUser = "",
			haveZan = "",ifOverTime = "",images = "",imgPath = "",notifier = "",notifierName ="",notifierOrgIds = "",
			notifierOrgNames = "",sender ="",senderName = "",taskId = "",title = "",replyVos = "",excuteStatus = "";
	private int zanCount;  //点赞数
	public int replyCount = 0;  //回复数
	/**
	 * Index of this instruction in OrderActivity's list. It is used by setOrderContent and passed
	 * to the reply screen from the popup menu.
	 */
	private int pos = 0;
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Both list handlers read this, so a response that arrives late changes the header message
	 * only for the tab that is showing.
	 */
	private int choosestate = 1;//1是点击回复人，2是点击点赞人
	private OrderReplyAdapter adapter = null;
	/**
	 * A single progress dialog shared by praise, unpraise and cancel. Each of their handlers
	 * dismisses it and sets it back to null.
	 */
	private Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: accountId must be read before initData's ownership check, and the
		// views must exist before initData and before any Handler touches them. The popup has to
		// be built before a click can show it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		mactivity = this;
		instance = this;
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		
		accountId = userspf.getString("accountId", "");
		init();
		initView();
		initData();
		initpopu();
		loadorder();
		loadorderRelpy();
		loadpraisepeople();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked so that an older screen being destroyed after a newer one opened does not clear
		// the newer screen's reference.
		if (instance == this) {
			instance = null;
		}
	}
	
	// 接收上一个界面的数据
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getString("id");
		authorId = bundle.getString("accountId");
		accountName = bundle.getString("accountName");
		cancelTime = bundle.getString("cancelTime");
		cancelUser = bundle.getString("cancelUser");
		content = bundle.getString("content");
		createTime = bundle.getString("createTime");
		endTime = bundle.getString("endTime");
		excuteStatus = bundle.getString("excuteStatus");
		finishTime = bundle.getString("finishTime");
		finishUser = bundle.getString("finishUser");
		haveZan = bundle.getString("haveZan");
		ifOverTime = bundle.getString("ifOverTime");
		images = bundle.getString("images");
		imgPath = bundle.getString("imgPath");
		notifier = bundle.getString("notifier");
		notifierName = bundle.getString("notifierName");
		notifierOrgIds = bundle.getString("notifierOrgIds");
		notifierOrgNames = bundle.getString("notifierOrgNames");
		sender = bundle.getString("sender");
		senderName = bundle.getString("senderName");
		taskId = bundle.getString("taskId");
		title = bundle.getString("title");
		zanCount = bundle.getInt("zanCount");
		replyCount = bundle.getInt("replyCount");
		replyVos = bundle.getString("replyVos");
		pos = bundle.getInt("pos");
		state = bundle.getInt("state");
		
	
	}

	private void initView() {
		img_workorderdetails_headphoto = (ImageView) findViewById(R.id.img_workorderdetails_headphoto);
		img_workorderdetails_parise = (ImageView) findViewById(R.id.img_workorderdetails_parise);
		img_workorderdetails_praisecount= (ImageView) findViewById(R.id.img_workorderdetails_praisecount);
		img_workorderdetails_replycount = (ImageView) findViewById(R.id.img_workorderdetails_replycount);
		text_workorderdetails_username = (TextView) findViewById(R.id.text_workorderdetails_username);
		text_workorderdetails_state = (TextView) findViewById(R.id.text_workorderdetails_state);
		text_workorderdetails_createtime = (TextView) findViewById(R.id.text_workorderdetails_createtime);
		text_workorderdetails_range = (TextView) findViewById(R.id.text_workorderdetails_range);
		text_workorderdetails_process = (TextView) findViewById(R.id.text_workorderdetails_process);
		text_workorderdetails_content = (TextView) findViewById(R.id.text_workorderdetails_content);
		text_workorderdetails_replycount= (TextView) findViewById(R.id.text_workorderdetails_replycount);
		text_workorderdetails_praisecount= (TextView) findViewById(R.id.text_workorderdetails_praisecount);
		text_workreply_message = (TextView) findViewById(R.id.text_workreply_message);
		ll_workorder_range = (LinearLayout) findViewById(R.id.ll_workorder_range);
		ll_workreply_message = (LinearLayout) findViewById(R.id.ll_workreply_message);
		ll_workorderdetails_del = (LinearLayout) findViewById(R.id.ll_workorderdetails_del);
		ll_workorderdetails_reply = (LinearLayout) findViewById(R.id.ll_workorderdetails_reply);
		ll_workorderdetails_parise = (LinearLayout) findViewById(R.id.ll_workorderdetails_parise);
		ll_orderdetails_node = (LinearLayout) findViewById(R.id.ll_orderdetails_node);
		ll_workorderdetails_replycount=(RelativeLayout) findViewById(R.id.ll_workorderdetails_replycount);
		ll_workorderdetails_praisecount=(RelativeLayout) findViewById(R.id.ll_workorderdetails_praisecount);
		rl_userPersonal = (RelativeLayout) findViewById(R.id.rl_userPersonal);
		progress_workorderdetails_loading = (ProgressBar) findViewById(R.id.progress_workorderdetails_loading);
		listview_workreply = (MyListView) findViewById(R.id.listview_workreply);
		gridview_workreply = (NoScrollGridView) findViewById(R.id.gridview_workreply);
		gridview_workorderdetails = (NoScrollGridView) findViewById(R.id.gridview_workorderdetails);
		view_workorderdetails_del = findViewById(R.id.view_workorderdetails_del);
		btn_workorderdetails_back = (Button) findViewById(R.id.btn_workorderdetails_back);
		listview_detailsnode = (MyListView) findViewById(R.id.listview_detailsnode);
		rl_workorderdetails_bottom = (LinearLayout) findViewById(R.id.rl_workorderdetails_bottom);
		scrollview_workorderdetails = (ScrollView) findViewById(R.id.scrollview_workorderdetails);
		rl_workorderdetails_info = (RelativeLayout) findViewById(R.id.rl_workorderdetails_info);
		
		// All of these clicks go to onClick below. The praise and reply counters also act as tabs.
		rl_userPersonal.setOnClickListener(this);
		ll_workorder_range.setOnClickListener(this);;
		ll_workorderdetails_replycount.setOnClickListener(this);
		ll_workorderdetails_praisecount.setOnClickListener(this);
		ll_workorderdetails_reply.setOnClickListener(this);
		ll_workorderdetails_del.setOnClickListener(this);
		btn_workorderdetails_back.setOnClickListener(this);
		ll_workorderdetails_parise.setOnClickListener(this);
		
	}

	/**
	 * Runs once from onCreate and again from setOrderContent. It sets text, visibility and
	 * adapters outright rather than adding to them, so a second run replaces the first render.
	 */
	private void initData() {
		if(!AppUtil.isTrimempty(createTime)){
			text_workorderdetails_createtime.setText(DateUtil.getDate(createTime));
		}
		text_workorderdetails_username.setText(AppUtil.setValue(senderName));
		long curr_time = System.currentTimeMillis();
		// With an empty endTime, end_time keeps its old value, which is 0 on first render. Then
		// curr_time > 0 always holds, and statuses "0" and "3" show the overdue line.
		if(!AppUtil.isTrimempty(endTime)){
			// The string is converted with the pattern yyyyMMddHHmmss and parsed as a long. It is
			// compared against System.currentTimeMillis() below.
			end_time = Long.parseLong(DateUtil.DateforTimeStamp(endTime, "yyyyMMddHHmmss"));
		}
		String text = "";
		// The status values, going by the labels set here: "0" not completed, "1" completed, "2"
		// cancelled, "3" in progress. Any other value leaves text empty and the state label
		// unchanged.
		if(excuteStatus.equals("0")){
			text_workorderdetails_state.setText("指令 - 未完成");
			// The message is HTML with font color spans, so Html.fromHtml below renders the
			// colors. The status "3" sentence has no color span of its own.
			text = "<font color=\"#8580B1\">该指令由"+accountName+"执行,应于"+DateUtil.TimeStampforDate_3(end_time+"")+"前完成。</font>";
			// An instruction is overdue once the current time passes end_time. The red warning is
			// added after the main sentence.
			if(curr_time>end_time){
				text += "<font color=\"#FF3232\">该指令已超时.</font>";
			}
		}else if(excuteStatus.equals("1")){
			if(!TextUtils.isEmpty(finishTime)){
				finish_time = Long.parseLong(DateUtil.DateforTimeStamp(finishTime, "yyyyMMddHHmmss"));
			}
			text_workorderdetails_state.setText("指令 - 已完成");
			text = "<font color=\"#8580B1\">该指令由"+accountName+"执行,已于"+DateUtil.TimeStampforDate_3(finish_time+"")+"完成。</font>";
		}else if(excuteStatus.equals("2")){
			if(!TextUtils.isEmpty(cancelTime)){
				cancel_Time = Long.parseLong(DateUtil.DateforTimeStamp(cancelTime, "yyyyMMddHHmmss"));
			}
			text_workorderdetails_state.setText("指令 - 已取消");
			text = "<font color=\"#8580B1\">该指令由"+accountName+"执行,已于"+DateUtil.TimeStampforDate_3(cancel_Time+"")+"取消。</font>";
		}else if(excuteStatus.equals("3")){
			text_workorderdetails_state.setText("指令 - 进行中");
			text = "该指令由"+accountName+"执行,应于"+DateUtil.TimeStampforDate_3(end_time+"")+"前完成。";
			if(curr_time>end_time){
				text += "<font color=\"#FF3232\">该指令已超时.</font>";
			}
		}
		text_workorderdetails_process.setText(Html.fromHtml(text));
		text_workorderdetails_praisecount.setText(zanCount+"");
		text_workorderdetails_content.setText(AppUtil.setValue(content));
		// The avatar address is the download URL plus "?accountId=" and the sender's id. imgPath
		// is handed to the loader too.
		ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(img_workorderdetails_headphoto, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+sender, imgPath, 0);
		text_workorderdetails_replycount.setText(replyCount+"");
		// haveZan "1" means the current user has already praised this instruction. The icon here
		// and the action onClick picks both follow it.
		if (haveZan.equals("1")) {
		    img_workorderdetails_parise.setBackgroundResource(R.drawable.img_praise_dark);
		} else {
			img_workorderdetails_parise.setBackgroundResource(R.drawable.img_praise);
		}
		// A null parse result leaves whatever adapter the grid already had.
		List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance().getByJsonArray(images);
		if (listmap_images != null) {
			VisitGridAdapter adapter_gv = new VisitGridAdapter(mactivity, listmap_images);
			gridview_workorderdetails.setAdapter(adapter_gv);
		}
		
		//判断是否是自己发布的指令并且未取消
		if(accountId.equals(sender)||accountId.equals(authorId)){
			if(excuteStatus.equals("2")){
				ll_workorderdetails_del.setVisibility(View.GONE);
				view_workorderdetails_del.setVisibility(View.GONE);
			}else{
				ll_workorderdetails_del.setVisibility(View.VISIBLE);
				view_workorderdetails_del.setVisibility(View.VISIBLE);
			}
		}else{
			ll_workorderdetails_del.setVisibility(View.GONE);
			view_workorderdetails_del.setVisibility(View.GONE);
		}
		
		//指令操作节点
		List<Map<String, Object>> list_replyVos = JsonAnalyze.getInstance().getByJsonArray(replyVos);
		// The operation-node list is shown only when replyVos parses to at least one entry.
		// Otherwise the whole section is hidden.
		if(list_replyVos !=null&&list_replyVos.size()>0){
			ll_orderdetails_node.setVisibility(View.VISIBLE);
			OrderNoteAdapter adapter_note = new OrderNoteAdapter(mactivity,list_replyVos,2);
			listview_detailsnode.setAdapter(adapter_note);
		}else{
			ll_orderdetails_node.setVisibility(View.GONE);
		}
		
		//获取抄送范围人员
		String [] str_collids=notifier.split(",");
		String [] str_collnames=notifierName.split(",");
		String [] str_depnames=notifierOrgNames.split(",");
		String [] str_depids=notifierOrgIds.split(",");
		int coll_count = 0;
		// Counts come from the id strings, while the single name shown comes from the matching
		// name strings at index 0.
		if(!AppUtil.isTrimempty(notifier)){
			coll_count =  str_collids.length;
		}
		int dep_length = 0;
		if(!AppUtil.isTrimempty(notifierOrgIds)){
			dep_length = str_depids.length;
		}
			
		// Worked example: notifierOrgIds "a,b" and notifier "x" give dep_length 2 and coll_count
		// 1. The text becomes "抄送范围:2个部门 ," followed by the first name from notifierName.
		if(coll_count == 0&& dep_length==0){
			ll_workorder_range.setVisibility(View.GONE);
		}else{
			ll_workorder_range.setVisibility(View.VISIBLE);
			String str = "抄送范围:";
			if (dep_length > 0) {
				if (dep_length == 1) {
					str += str_depnames[0];
				} else {
					str +=dep_length + "个部门 ";
				}
				
			}
			if (coll_count > 0) {
				if (coll_count == 1) {
					if (dep_length == 0) {
						str += str_collnames[0];
					} else {
						str += "," +str_collnames[0];
					}

				} else {
					if(dep_length==0){
						str +=coll_count+ "个同事 ";
					}else{
						str +=","+coll_count+ "个同事 ";
					}
				}
					
			}
			text_workorderdetails_range.setText(str);
		}
			
						
	}
	
	// 初始化popu
	private void initpopu() {

		// Builds a titleless Dialog from popup_menu_reply once; onClick shows it later. Both
		// entries open OrderSendReplyActivity with state 2 and this pos, and close the dialog
		// afterwards.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mLayoutInflater.inflate(R.layout.popup_menu_reply, null, true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		LinearLayout ll_menu_report = (LinearLayout) mView.findViewById(R.id.ll_menu_report), 
				     ll_menu_relpy = (LinearLayout) mView.findViewById(R.id.ll_menu_relpy);

		ll_menu_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mactivity, OrderSendReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postid", id);
				bundle.putString("sendto", "");
				bundle.putString("sendName", "");
				bundle.putInt("state", 2);
				// This entry differs from the reply entry only in postType, which is 3 here and 1
				// there.
				bundle.putInt("postType", 3);
				bundle.putInt("pos", pos);
				intent.putExtras(bundle);
				mactivity.startActivity(intent);
				mPop.dismiss();
			}
		});

		ll_menu_relpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mactivity, OrderSendReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("postid", id);
				bundle.putString("sendto", "");
				bundle.putString("sendName", "");
				bundle.putInt("state", 2);
				bundle.putInt("pos", pos);
				bundle.putInt("postType", 1);
				intent.putExtras(bundle);
				mactivity.startActivity(intent);
				mPop.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_workorderdetails_back:
			   finish();
			   break;
		case R.id.ll_workorderdetails_reply:
			   // An owner of an instruction with status "3" or "0" gets the two-choice menu.
			   // Anyone else goes straight to the reply screen with postType 1 and pos 0.
			   if((accountId.equals(authorId)||accountId.equals(sender))&&
			   (excuteStatus.equals("3")||excuteStatus.equals("0"))){
				    mPop.show();
			   }else{
					Intent intent = new Intent(mactivity, OrderSendReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("postid", id);
					bundle.putString("sendto", "");
					bundle.putString("sendName", "");
					bundle.putInt("state", 2);
					bundle.putInt("pos", 0);
					bundle.putInt("postType", 1);
					intent.putExtras(bundle);
					mactivity.startActivity(intent);
					mPop.dismiss();			   
			   }
			   break;
		case R.id.ll_workorderdetails_parise:
			   // The request sent depends on haveZan, and the handlers flip haveZan only after the
			   // server answers OK.
			   if (haveZan.equals("1")) {
					delpraise();
				} else {
					logpraise();
				}
			   break;
		case R.id.ll_workorderdetails_del:
			   // Cancelling asks for confirmation first. Only the positive button calls
			   // revokerOrder; the negative button just closes the dialog.
			   AlertDialog.Builder del_dialog = new AlertDialog.Builder(mactivity);
			   del_dialog.setTitle("提示");
			   del_dialog.setMessage("确定要取消工作指令吗");
			   del_dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					revokerOrder();
				}
			});
			   del_dialog.setNegativeButton("取消", null);
			   del_dialog.show();
			   break;
		case R.id.rl_userPersonal:
			   // Opens the sender's personal page, keyed by the sender id rather than authorId.
			   intent = new Intent(mactivity, UserPersonalActivity.class);
			   bundle = new Bundle();
			   bundle.putString("accountId", sender);
			   intent.putExtras(bundle);
			   startActivity(intent);
			   break;
		case R.id.ll_workorder_range:
			 // 查看抄送范围
			   Intent intent = new Intent(this,CheckCopyRangeActivity.class);
			   Bundle bundle = new Bundle();
			   bundle.putString("notifier", notifier);
			   bundle.putString("notifierName", notifierName);
			   bundle.putString("notifierOrgIds", notifierOrgIds);
			   bundle.putString("notifierOrgNames", notifierOrgNames);
			   intent.putExtras(bundle);
			   startActivity(intent);
				break;
		case R.id.ll_workorderdetails_replycount:
			   // Switches to the replies tab: the list is shown, the praise grid is hidden, and
			   // the arrow marker moves under the reply counter. The message row appears only when
			   // no replies are loaded.
			   choosestate = 1;
			   listview_workreply.setVisibility(View.VISIBLE);
			   gridview_workreply.setVisibility(View.GONE);
			   ll_workreply_message.setVisibility(View.GONE);
			   img_workorderdetails_replycount.setVisibility(View.VISIBLE);
			   img_workorderdetails_praisecount.setVisibility(View.GONE);
			   if(listmap_reply==null||listmap_reply.size()==0){
				   ll_workreply_message.setVisibility(View.VISIBLE);
				   text_workreply_message.setText("没有回复信息");
				}
			   break;
		case R.id.ll_workorderdetails_praisecount:
			   // On the praise tab the message row always stays visible because it carries the
			   // header text for the grid.
			   choosestate = 2;
			   listview_workreply.setVisibility(View.GONE);
			   gridview_workreply.setVisibility(View.VISIBLE);
			   ll_workreply_message.setVisibility(View.VISIBLE);
			   img_workorderdetails_replycount.setVisibility(View.GONE);
			   img_workorderdetails_praisecount.setVisibility(View.VISIBLE);
			       if(listmap_praise!=null&&listmap_praise.size()>0){
			    	   text_workreply_message.setText("这些同事觉得很赞");
			       }else{
			    	   text_workreply_message.setText("没有同事点赞");
			      }
			   
			   break;
		default:
			break;
		}
	}
	
	//加载指令内容
	private void loadorder() {
					
	  // The network call runs off the main thread. HttpSend's string result, or null, is posted
	  // unchanged to order_handler.
	  new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostFindByIdUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				order_handler.sendMessage(msg);
			}
	   }).start();
				
	}
	/**
	 * Created with no arguments during construction, which happens on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler order_handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					// Every response is expected to carry "code"; for an OK response, "data" is
					// itself a JSON object string that is parsed a second time.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						if(map_data !=null){
							setOrderContent(map_data);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the FAIL code the handler calls refreshtoken, as the other handlers
						// do, and leaves the screen as it is.
						refreshtoken();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_THIRTEEN)){
						// For this code the content and bottom bar are swapped for the info panel.
						rl_workorderdetails_info.setVisibility(View.VISIBLE);
						scrollview_workorderdetails.setVisibility(View.GONE);
						rl_workorderdetails_bottom.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	//加载指令回复
	private void loadorderRelpy(){
		// The spinner stays visible until reply_handler runs, and that handler hides it whatever
		// the outcome.
		progress_workorderdetails_loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getqueryInstructionPostReplyByIdUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("postid", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				reply_handler.sendMessage(msg);
			}
		}).start();
		
		
		
	}
	
	Handler reply_handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress_workorderdetails_loading.setVisibility(View.GONE);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						// Replaces the list outright, possibly with null. onClick treats null as
						// having no replies.
						listmap_reply = JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap_reply !=null){
							if(choosestate==1){
								if(listmap_reply.size()==0){
									ll_workreply_message.setVisibility(View.VISIBLE);
									text_workreply_message.setText("没有回复信息");
								}else{
									ll_workreply_message.setVisibility(View.GONE);
								}
							}
							// A new adapter is built for each response. The adapter also receives
							// the instruction id.
							adapter = new OrderReplyAdapter(mactivity,listmap_reply,id);
							listview_workreply.setAdapter(adapter);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		};
	};
	
	//点赞
	private void logpraise() {
		// The dialog is shown before the thread starts and dismissed in logpraise_handler1.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在点赞...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostZanAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid", id));
				// The current user id is sent as both author and zanAauthor, with postType "1".
				list_pair.add(new BasicNameValuePair("author", accountId));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", "1"));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				logpraise_handler1.sendMessage(msg);
			}
		}).start();
		
	}
	
	Handler logpraise_handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,点赞成功");
						// The count and icon are updated locally instead of reloading the
						// instruction. Then the praiser list is fetched again so the grid matches.
						zanCount +=1;
						haveZan = "1";
						text_workorderdetails_praisecount.setText(zanCount+"");
						img_workorderdetails_parise.setBackgroundResource(R.drawable.img_praise_dark);
						loadpraisepeople();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}

			}
		}
	};
	
	//取消点赞
	private void delpraise() {
		dialog = CustomProgressDialog.createDialog(mactivity, "正在取消点赞...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostZanDeleteUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
				list_pair.add(new BasicNameValuePair("postid", id));
				list_pair.add(new BasicNameValuePair("zanAauthor", accountId));
				list_pair.add(new BasicNameValuePair("postType", "1"));
				String result = httpSend.sendPostData(url, list_pair);
				Message msg = new Message();
				msg.obj = result;
				delpraise_handler1.sendMessage(msg);
			}
		}).start();
		
	}
	
	Handler delpraise_handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,取消点赞成功");
						// The local decrement mirrors the praise handler: the count is not re-read
						// from the server.
						zanCount -=1;
						haveZan = "0";
						text_workorderdetails_praisecount.setText(zanCount+"");
						img_workorderdetails_parise.setBackgroundResource(R.drawable.img_praise);
						loadpraisepeople();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}

			}
		}
	};
	
	//获取点赞人
	private void loadpraisepeople() {
        // Called from onCreate and after each successful praise toggle. Each call starts a new
        // thread.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getorderPostZanListUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("postid", id));
				list.add(new BasicNameValuePair("postType", "1"));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				praisepeople_handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	Handler praisepeople_handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap_praise = JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap_praise !=null){
							// The header text changes only while the praise tab is showing, but
							// the grid adapter is replaced on every OK response.
							if(choosestate==2){
								 if(listmap_praise.size()>0){
									 text_workreply_message.setText("这些同事觉得很赞");
								    }else{
								    	text_workreply_message.setText("没有同事点赞");
								  }
							}
							PraiseListAdapter adapter_praise = new PraiseListAdapter(mactivity, listmap_praise);
							gridview_workreply.setAdapter(adapter_praise);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		}
	};
	
	/**
	 * Cancelling is sent as a reply with replyType "2", empty content, sendto and images, and
	 * postType "1". del_handler expects the updated instruction in the response data.
	 */
	private void revokerOrder(){
		dialog = CustomProgressDialog.createDialog(mactivity,"正在取消指令...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getinstructionPostReplyUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list_revoker = new ArrayList<NameValuePair>();
				list_revoker.add(new BasicNameValuePair("replyType", "2"));
				list_revoker.add(new BasicNameValuePair("postid", id));
				list_revoker.add(new BasicNameValuePair("author", accountId));
				list_revoker.add(new BasicNameValuePair("sendto", ""));
				list_revoker.add(new BasicNameValuePair("content", ""));
				list_revoker.add(new BasicNameValuePair("postType", "1"));
				list_revoker.add(new BasicNameValuePair("images", ""));
				String result = httpSend.sendPostData(url, list_revoker);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
				
			}
		}).start();
	}
	
	/**
	 * A successful cancel feeds the returned instruction into setOrderContent. If its status is
	 * "2", initData hides the cancel action.
	 */
	Handler del_handler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,取消指令成功");
						String data = map.get("data").toString();
						Map<String, Object> map_ = JsonAnalyze.getInstance().getbyJsonObject(data);
						if(map_ !=null){
							setOrderContent(map_);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}

			}
		}
		
	};
	
	/**
	 * Shows the current replyCount and zanCount, which other classes can set beforehand because
	 * replyCount is public, then fetches the replies again.
	 */
	public void replyReload(){
		text_workorderdetails_replycount.setText(replyCount+"");
		text_workorderdetails_praisecount.setText(zanCount+"");  
		loadorderRelpy();
	}
	
	/**
	 * Called from order_handler and del_handler. It expects every key read below to be present,
	 * because each value goes through toString and the two counts through Integer.parseInt.
	 */
	public void setOrderContent(Map<String, Object> map){
		// 同步更新列表界面中的该条指令，失败时忽略
		try {
			if(state ==1){
				// The same map object is placed into OrderActivity's list, so that screen's row
				// shows this data after notifyDataSetChanged.
				OrderActivity.instance.listmap_order.set(pos, map);
		        OrderActivity.instance.adapter.notifyDataSetChanged();
			}
		   
		} catch (Exception e) {
	    }
				
		id = map.get("id").toString();
		authorId = map.get("accountId").toString();
		accountName = map.get("accountName").toString();
		cancelTime = map.get("cancelTime").toString();
		cancelUser = map.get("cancelUser").toString();
		content = map.get("content").toString();
		createTime = map.get("createTime").toString();
		endTime = map.get("endTime").toString();
		excuteStatus = map.get("excuteStatus").toString();
		finishTime = map.get("finishTime").toString();
		finishUser = map.get("finishUser").toString();
		haveZan = map.get("haveZan").toString();
		ifOverTime = map.get("ifOverTime").toString();
		images = map.get("images").toString();
		imgPath = map.get("imgPath").toString();
		notifier = map.get("notifier").toString();
		notifierName = map.get("notifierName").toString();
		notifierOrgIds = map.get("notifierOrgIds").toString();
		notifierOrgNames = map.get("notifierOrgNames").toString();
		sender = map.get("sender").toString();
		senderName = map.get("senderName").toString();
		taskId = map.get("taskId").toString();
		title = map.get("title").toString();
		zanCount = Integer.parseInt(map.get("zanCount").toString());
		replyCount = Integer.parseInt(map.get("replyCount").toString());
		replyVos = map.get("replyVos").toString();
		// Re-renders every view from the fields just replaced.
		initData();
			
	}
}
