/*
 * Shows one work log entry (a daily, weekly or monthly report): its author, three text sections,
 * images, a reply list and the colleagues who liked it. The viewer can reply, like or unlike, and
 * delete their own entry. onCreate reads the entry's fields from the launching Intent extras and
 * draws them at once through initData. It then starts three background threads that post the
 * detail, reply and liker requests to the server; each thread passes its raw response string to a
 * Handler field, which parses it on the main thread and updates the views. Delete, like and unlike
 * follow the same thread-then-Handler path, with a progress dialog kept in the shared dialog field
 * until the Handler dismisses it.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PraiseListAdapter;
import com.lannovik.acsp.software.adapter.VisitGridAdapter;
import com.lannovik.acsp.software.adapter.WorklogReplyAdapter;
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
 * 日志详细信息
 */
public class WorklogDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live details screen. The
     * public counts and replyReload() can be reached through it.
     */
    public static WorklogDetailsActivity instance = null;
    
    //控件
    private Button btn_worklogdetails_back;//返回
    /**
     * Hidden as soon as the detail response arrives, whether or not that response parses.
     */
    private GifView gifview;//加载等待动画
    private FrameLayout fl_worklogdetails_headphoto;//头像外层布局
    private ImageView img_worklogdetails_headphoto;//头像
    /**
     * Made visible, with the scroll view and bottom bar hidden, only when the detail request
     * returns SystemConstant.RESPONSE_CODE_THIRTEEN.
     */
    private RelativeLayout rl_worklogdetails_info;//提示布局
    private ScrollView scrollview_worklogdetails;//滚动布局
    private LinearLayout rl_worklogdetails_bottom;//底部布局
    private TextView tv_worklogdetails_info;//提示
    private TextView text_worklogdetails_username;//用户名
    private TextView text_worklogdetails_typelog;//日志类别
    private TextView text_worklogdetails_todayplan;//今日工作标题
    private TextView text_worklogdetails_todaycontent;//今日工作内容
    private TextView text_worklogdetails_tomorrowplan;//明日工作标题
    private TextView text_worklogdetails_tomorrowcontent;//明日工作内容
    private TextView text_worklogdetails_experienceplan;//工作心得标题
    private TextView text_worklogdetails_experiencecontent;//工作心得内容
    private TextView text_worklogdetails_createtime;//发布时间
    /**
     * Public so they can be reached through instance; replyReload and the like handlers rewrite
     * them from replyCount and praiseCount.
     */
    public TextView text_worklogdetails_replycount;//回复数目
    public TextView text_worklogdetails_praisecount;//点赞数目
    private ImageView img_worklogdetails_parise;//点赞图标
    /**
     * Image grid for the entry, filled by initData from the images JSON array.
     */
    private NoScrollGridView gv;//图片列表
    private LinearLayout ll_worklogdetails_del;//删除工作日志
    private LinearLayout ll_worklogdetails_reply;//回复工作日志
    private LinearLayout ll_worklogdetails_parise;//点赞工作日志
    private View view_worklogdetails_del;//分割线
    private RelativeLayout ll_worklogdetails_replycount;//工作日志的回复
    private RelativeLayout ll_worklogdetails_praisecount;//工作日志的点赞
    private ImageView img_worklogdetails_replycount;//回复图标
    private ImageView img_worklogdetails_praisecount;//点赞图标
    /**
     * Shown while the reply list request is running and hidden by reply_handler when any response
     * comes back.
     */
    private ProgressBar progress_worklogdetails_loading;//加载
    
    /**
     * listview and gridview share one area; choosestate decides which is visible, and
     * ll_workreply_message holds the heading or empty-list text under either one.
     */
    private MyListView listview;//回复列表
    private NoScrollGridView gridview;//点赞同事列表
    private TextView text_workreply_message;//有无信息提示
    private LinearLayout ll_workreply_message;//有无信息
    
    //变量
    private WorklogReplyAdapter adapter = null;
    /**
     * Reassigned by every background thread from HttpSend.getInstance before it sends its request.
     */
    private HttpSend httpSend = null;
    private Activity mactivity = null;
    /**
     * Both lists start empty and are replaced whole by their handlers when a parsed list arrives;
     * onClick reads their sizes to pick the message text, so a tab tapped before the first
     * response shows the empty-list text.
     */
    private List<Map<String, Object>> listmap_reply = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> listmap_praise = new ArrayList<Map<String, Object>>();
    /**
     * Progress dialog for delete, like and unlike; the matching handler dismisses it and sets the
     * field back to null.
     */
    private Dialog dialog = null;  
    /**
     * Logged-in account read from the "user" preferences, "" when absent; compared with author to
     * show the delete action and sent as zanAauthor when liking or unliking.
     */
    private String accountId;
    /**
     * These entry fields are first filled from the Intent extras in init and later overwritten by
     * setLogContent with the server's copy.
     */
    private String id = "";//日志ID
    private String author = "";//作者
    private String authorName = "";//作者姓名
    private String imgPath = "";//作者图片
    private String dailytype = "";//日志类型
    private String dailytime = "";//日志所属时间
    private String createtime  = "";//发布时间
    private String content1 = "";//工作总结
    private String content2 = "";//工作计划
    private String content3 = "";//工作心得
    private String images = "";//图片（用json数据表示）
    /**
     * Counts come from the extras (0 when the key is missing) and are then adjusted locally by the
     * like handlers or replaced by setLogContent.
     */
    public int replyCount = 0;//回复数
    public int praiseCount = 0;//点赞数
    /**
     * "1" means the current account has already liked the entry; any other value is treated as not
     * liked, both for the icon and for the like button.
     */
    public String haveZan = "";//用于查看是否赞过日志
    
    /**
     * Used only by the head photo click; the reply click builds its own local Intent and Bundle.
     */
    private Intent intent = null;
    private Bundle bundle = null;
    private SharedPreferences userspf = null;
    
    private int choosestate = 1;//用于选择显示回复列表或点赞列表  1为回复 2为点赞
    
    /**
     * Order matters: init fills the fields and finds the views that initData and the handlers use,
     * so it runs first. The three loads then run concurrently, and their responses may arrive in
     * any order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_details);
        
        mactivity = this;
        instance= this;

        init();
        initData();
        loadLog();//加载日志内容
        loadlogRelpy();//加载日志回复列表
        loadpraisepeople();//加载点赞人列表
    }
    
    @Override
    protected void onDestroy() {
        // Clears instance only if it still points at this object, so a newer details screen opened
        // in the meantime keeps its reference.
        if(instance==this){
            instance = null;
        }
        super.onDestroy();
    }
    
    /**
     * 初始化控件
     */
    private void init(){
        // Reads the same "user" preferences that hold the logged-in account id.
        userspf = this.getSharedPreferences("user", this.MODE_PRIVATE);
        accountId = userspf.getString("accountId", "");
        
        Intent intent = this.getIntent();
        // The launching screen must supply these extras; string keys that are absent come back
        // null, and int keys come back 0.
        Bundle bundle = intent.getExtras();
        id = bundle.getString("id");
        author = bundle.getString("author");
        authorName = bundle.getString("authorName");
        imgPath = bundle.getString("imgPath");
        dailytype = bundle.getString("dailytype");
        dailytime = bundle.getString("dailytime");
        createtime = bundle.getString("createtime");
        content1 = bundle.getString("content1");
        content2 = bundle.getString("content2");
        content3 = bundle.getString("content3");
        images = bundle.getString("images");
        haveZan = bundle.getString("haveZan");
        replyCount = bundle.getInt("replyCount");
        praiseCount = bundle.getInt("praiseCount");
        
        
        btn_worklogdetails_back = (Button) this.findViewById(R.id.btn_worklogdetails_back);
        gifview = (GifView)findViewById(R.id.img_worklogdetails_loading); 
        // Starts the loading animation, which stays until log_handler hides it.
        gifview.setGifImage(R.drawable.img_loading); //设置图片资源  
        img_worklogdetails_headphoto = (ImageView) this.findViewById(R.id.img_worklogdetails_headphoto);
        fl_worklogdetails_headphoto = (FrameLayout) this.findViewById(R.id.fl_worklogdetails_headphoto);
        rl_worklogdetails_info = (RelativeLayout) this.findViewById(R.id.rl_worklogdetails_info);
        tv_worklogdetails_info = (TextView) this.findViewById(R.id.tv_worklogdetails_info);
        scrollview_worklogdetails = (ScrollView) this.findViewById(R.id.scrollview_worklogdetails);
        rl_worklogdetails_bottom = (LinearLayout)this.findViewById(R.id.rl_worklogdetails_bottom);
        text_worklogdetails_username = (TextView)this.findViewById(R.id.text_worklogdetails_username);
        text_worklogdetails_typelog = (TextView)this.findViewById(R.id.text_worklogdetails_typelog);
        text_worklogdetails_todayplan = (TextView)this.findViewById(R.id.text_worklogdetails_todayplan);
        text_worklogdetails_todaycontent = (TextView)this.findViewById(R.id.text_worklogdetails_todaycontent);
        text_worklogdetails_tomorrowplan = (TextView)this.findViewById(R.id.text_worklogdetails_tomorrowplan);
        text_worklogdetails_tomorrowcontent = (TextView)this.findViewById(R.id.text_worklogdetails_tomorrowcontent);
        text_worklogdetails_experienceplan = (TextView)this.findViewById(R.id.text_worklogdetails_experienceplan);
        text_worklogdetails_experiencecontent = (TextView)this.findViewById(R.id.text_worklogdetails_experiencecontent);
        img_worklogdetails_parise = (ImageView) this.findViewById(R.id.img_worklogdetails_parise);
        gv = (NoScrollGridView) this.findViewById(R.id.gridview_worklogdetails);
        text_worklogdetails_replycount = (TextView) this.findViewById(R.id.text_worklogdetails_replycount);
        text_worklogdetails_praisecount = (TextView) this.findViewById(R.id.text_worklogdetails_praisecount);
        ll_worklogdetails_replycount = (RelativeLayout) this.findViewById(R.id.ll_worklogdetails_replycount);
        ll_worklogdetails_praisecount = (RelativeLayout) this.findViewById(R.id.ll_worklogdetails_praisecount);
        img_worklogdetails_replycount = (ImageView) this.findViewById(R.id.img_worklogdetails_replycount);
        img_worklogdetails_praisecount = (ImageView) this.findViewById(R.id.img_worklogdetails_praisecount);
        text_worklogdetails_createtime = (TextView)this.findViewById(R.id.text_worklogdetails_createtime);
        progress_worklogdetails_loading = (ProgressBar) this.findViewById(R.id.progress_worklogdetails_loading);
        ll_worklogdetails_del = (LinearLayout)this.findViewById(R.id.ll_worklogdetails_del);
        ll_worklogdetails_reply = (LinearLayout)this.findViewById(R.id.ll_worklogdetails_reply);
        ll_worklogdetails_parise = (LinearLayout)this.findViewById(R.id.ll_worklogdetails_parise);
        view_worklogdetails_del = this.findViewById(R.id.view_worklogdetails_del);
        listview = (MyListView) this.findViewById(R.id.listview_workreply);
        gridview = (NoScrollGridView) this.findViewById(R.id.gridview_workreply);
        text_workreply_message = (TextView) this.findViewById(R.id.text_workreply_message);
        ll_workreply_message = (LinearLayout) this.findViewById(R.id.ll_workreply_message);
        
        
        // All seven clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        btn_worklogdetails_back.setOnClickListener(this);
        fl_worklogdetails_headphoto.setOnClickListener(this);
        ll_worklogdetails_del.setOnClickListener(this);
        ll_worklogdetails_reply.setOnClickListener(this);
        ll_worklogdetails_parise.setOnClickListener(this);
        ll_worklogdetails_replycount.setOnClickListener(this);
        ll_worklogdetails_praisecount.setOnClickListener(this);
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
        if(dailytype.equals("1")){
            text_worklogdetails_typelog.setText("日志");
            text_worklogdetails_todayplan.setText("今日工作总结");
            text_worklogdetails_tomorrowplan.setText("明日工作计划");
            text_worklogdetails_experienceplan.setText("工作心得体会");
            text_worklogdetails_todaycontent.setText(AppUtil.setValue(content1));
            text_worklogdetails_tomorrowcontent.setText(AppUtil.setValue(content2));
            text_worklogdetails_experiencecontent.setText(AppUtil.setValue(content3));
        }else if(dailytype.equals("2")){
            text_worklogdetails_typelog.setText("周报");
            text_worklogdetails_todayplan.setText("本周工作总结");
            text_worklogdetails_tomorrowplan.setText("下周工作计划");
            text_worklogdetails_experienceplan.setText("工作心得体会");
            text_worklogdetails_todaycontent.setText(AppUtil.setValue(content1));
            text_worklogdetails_tomorrowcontent.setText(AppUtil.setValue(content2));
            text_worklogdetails_experiencecontent.setText(AppUtil.setValue(content3));
        }else if(dailytype.equals("3")){
            text_worklogdetails_typelog.setText("月报");
            text_worklogdetails_todayplan.setText("本月工作总结");
            text_worklogdetails_tomorrowplan.setText("下月工作计划");
            text_worklogdetails_experienceplan.setText("工作心得体会");
            text_worklogdetails_todaycontent.setText(AppUtil.setValue(content1));
            text_worklogdetails_tomorrowcontent.setText(AppUtil.setValue(content2));
            text_worklogdetails_experiencecontent.setText(AppUtil.setValue(content3));
        }
        
        // Blank createtime leaves the time label as it was; otherwise DateUtil.getDate formats it.
        if(!AppUtil.isTrimempty(createtime)){
            text_worklogdetails_createtime.setText(DateUtil.getDate(createtime));
        }
        
        //填充姓名
        text_worklogdetails_username.setText(AppUtil.setValue(authorName));
        
        //填充头像
        if(!AppUtil.isTrimempty(imgPath)){
            ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(img_worklogdetails_headphoto, ASCPUtil.getDownloadAvatarUrl()+"?accountId="+author, imgPath, 0);
        }
        
        // The int is turned into text first, because TextView.setText(int) would treat the number
        // as a string resource id; for example, replyCount 3 is shown as "3".
        text_worklogdetails_replycount.setText(new StringBuilder().append(replyCount).toString());
        text_worklogdetails_praisecount.setText(new StringBuilder().append(praiseCount).toString());
        if(haveZan.equals("1")){//赞过
            img_worklogdetails_parise.setBackgroundResource(R.drawable.img_praise_dark);
        }else{
            img_worklogdetails_parise.setBackgroundResource(R.drawable.img_praise);
        }
        
        // images holds a JSON array; when parsing returns null the grid keeps whatever adapter it
        // already had.
        List<Map<String, Object>> listmap_images = JsonAnalyze.getInstance().getByJsonArray(images);
        if(listmap_images!=null){
            VisitGridAdapter adapter_gv = new VisitGridAdapter(mactivity, listmap_images);   
            gv.setAdapter(adapter_gv);
        }
        // The delete action and its divider appear only when the logged-in account equals the
        // entry's author.
        if(accountId.equals(author)){//本人，可删除
            ll_worklogdetails_del.setVisibility(View.VISIBLE);
            view_worklogdetails_del.setVisibility(View.VISIBLE);
        }else{//别人，不显示
            ll_worklogdetails_del.setVisibility(View.GONE);
            view_worklogdetails_del.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_worklogdetails_back://返回
            this.finish();
            break;
        case R.id.ll_worklogdetails_del://删除
            // Asks for confirmation first: delWorklog runs only from the positive button, and the
            // null negative listener just closes the dialog.
            AlertDialog.Builder del_dialog = new AlertDialog.Builder(mactivity); 
            del_dialog.setTitle("删除提示");  
            del_dialog.setMessage("确定要删除工作日志吗");   
            del_dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface arg0, int arg1) {  
                    delWorklog();
                }  
            });
            del_dialog.setNegativeButton("取消", null);
            del_dialog.show();
            break;
        case R.id.ll_worklogdetails_reply://回复
            // Opens the reply composer for this entry with empty sendto and sendName, state 2,
            // postType 1 and pos 0; this screen's counts and list are updated later through
            // instance and replyReload.
            Intent intent = new Intent(mactivity, WorklogSendReplyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("postid", id);
            bundle.putString("sendto", "");
            bundle.putString("sendName", "");
            bundle.putInt("state", 2);
            bundle.putInt("postType", 1);
            bundle.putInt("pos", 0);//回复位置
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.ll_worklogdetails_parise://点赞
            // Toggles on haveZan: "1" sends the unlike request, and anything else sends the like
            // request.
            if(haveZan.equals("1")){//已赞，取消赞操作
                delpraise();
            }else{
                logpraise();//点赞操作
            }
            break;
        case R.id.fl_worklogdetails_headphoto://头像
            // Opens the author's personal page, passing the author's account id.
            this.intent = new Intent(mactivity, UserPersonalActivity.class);
            this.bundle = new Bundle();
            this.bundle.putString("accountId", author);
            this.intent.putExtras(this.bundle);
            startActivity(this.intent);
            break;
        case R.id.ll_worklogdetails_replycount://回复列表
            // Switches to the reply tab; the message line is shown only when no replies are
            // loaded.
            choosestate = 1;
            listview.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            ll_workreply_message.setVisibility(View.GONE);
            img_worklogdetails_replycount.setVisibility(View.VISIBLE);
            img_worklogdetails_praisecount.setVisibility(View.GONE);
            if(listmap_reply.size()==0){//没有回复信息
                ll_workreply_message.setVisibility(View.VISIBLE);
                text_workreply_message.setText("没有回复信息");
            }
            break;
        case R.id.ll_worklogdetails_praisecount://点赞列表
            // Switches to the liker tab; here the message line stays visible either as a heading
            // over the grid or as the no-likes note.
            choosestate = 2;
            listview.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            ll_workreply_message.setVisibility(View.VISIBLE);
            img_worklogdetails_replycount.setVisibility(View.GONE);
            img_worklogdetails_praisecount.setVisibility(View.VISIBLE);
            if(listmap_praise.size()>0){//存在点赞人
                text_workreply_message.setText("这些同事觉得很赞");
            }else{
                text_workreply_message.setText("没有同事点赞");
            }
            break;
            
        default:
            break;
        }
    }

    /**
     * 获取日志内容
     */
    private void loadLog(){
        // The request runs on a new thread to keep network work off the main thread. The result,
        // which may be null, travels in msg.obj to log_handler.
        new Thread(new Runnable(){
            @Override
            public void run() {
                String url =ASCPUtil.getdailyPostFindByIdUrl();
                httpSend = HttpSend.getInstance(mactivity);
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("id", id));
                String result = httpSend.sendPostData(url, list);
                Message msg = new Message();
                msg.obj = result;
                log_handler.sendMessage(msg);
            }
       }).start();
    }
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and handleMessage runs where views may be touched; the other handlers below work
     * the same way.
     */
    Handler log_handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            gifview.setVisibility(View.GONE);
            
            String result = (String)msg.obj;
            // Writes the raw response, id and author to standard output.
            System.out.println("res="+result);
            System.out.println("id="+id);
            System.out.println("author="+author);
            
            if(result!=null){
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if(map!=null){
                    // Three outcomes are handled. OK parses the data object and passes it to
                    // setLogContent. FAIL calls refreshtoken from BaseActivity without resending
                    // this request. RESPONSE_CODE_THIRTEEN shows the info panel in place of the
                    // content. Any other code changes nothing.
                    String code = map.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//成功
                        String data = map.get("data").toString();
                        Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);//获取日志内容
                        if(map_data!=null){
                            setLogContent(map_data);//填充数据
                        }
                    }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                        refreshtoken();
                    }else if(code.equals(SystemConstant.RESPONSE_CODE_THIRTEEN)){//错误
                        rl_worklogdetails_info.setVisibility(View.VISIBLE);
                        scrollview_worklogdetails.setVisibility(View.GONE);
                        rl_worklogdetails_bottom.setVisibility(View.GONE);
                    }
                }
            }
       }
   };
   
   /**
    * 加载点赞人列表
    */
   private void loadpraisepeople(){
	   // Asks for the likers of this entry, with postType "1" as sent by the like and unlike
	   // requests too.
	   new Thread(new Runnable(){
           @Override
           public void run() {
               String url = ASCPUtil.getdailyPostZanListUrl();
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
           
           String result = (String)msg.obj;
           
           if(result!=null){
               Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
               if(map!=null){
                   String code = map.get("code").toString();
                   if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//成功
                       String data = map.get("data").toString();
                       List<Map<String, Object>> list_praise = JsonAnalyze.getInstance().getByJsonArray(data);//获取点赞人列表
                       
                       if(list_praise!=null){
                           // Replaces the liker list. The message text is updated only while the
                           // liker tab is selected, but the grid adapter is rebuilt either way.
                           listmap_praise = list_praise;
                           if(choosestate==2){//点赞列表
                               if(listmap_praise.size()>0){
                                   text_workreply_message.setText("这些同事觉得很赞");
                               }else{
                                   text_workreply_message.setText("没有同事点赞");
                               }
                           }
                           PraiseListAdapter adapter_praise = new PraiseListAdapter(mactivity, listmap_praise);   
                           gridview.setAdapter(adapter_praise);
                       }
                   }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                       // On token expiry the liker list is not requested again here.
                       refreshtoken();
                   }
               }
           }
      }
  };
   
   /**
    * 加载日志回复列表
    */
   private void loadlogRelpy(){
       // The spinner is shown on the main thread before the thread starts, so it covers the whole
       // request.
       progress_worklogdetails_loading.setVisibility(View.VISIBLE);
       new Thread(new Runnable(){
           @Override
           public void run() {
               String url = ASCPUtil.getqueryDailyPostReplyByIdUrl();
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
           progress_worklogdetails_loading.setVisibility(View.GONE);
           
           String result = (String)msg.obj;
           
           if(result!=null){
               Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
               if(map!=null){
                   String code = map.get("code").toString();
                   if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//成功
                       String data = map.get("data").toString();
                       List<Map<String, Object>> list_reply = JsonAnalyze.getInstance().getByJsonArray(data);//获取最近回复列表
                       
                       if(list_reply!=null){//显示回复列表
                           // The reply list is replaced whole each time; replyReload relies on
                           // this to redraw after a new reply.
                           listmap_reply = list_reply;
                           // Only touches the message line while the reply tab is selected. A
                           // non-empty list hides a message that is already showing.
                           if(choosestate==1){//回复列表
                               if(listmap_reply.size()==0){
                                   ll_workreply_message.setVisibility(View.VISIBLE);
                                   text_workreply_message.setText("没有回复信息");
                               }else{
                                   ll_workreply_message.setVisibility(View.GONE);
                               }
                           }
                           // A new adapter is built for each load, given the entry id along with
                           // the rows.
                           adapter = new WorklogReplyAdapter(mactivity, listmap_reply, id);
                           listview.setAdapter(adapter);
                       }
                   }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                       refreshtoken();
                   }
               }
           }
      }
  };
   
    /**
     * 删除日志操作
     */
    private void delWorklog(){
        // The dialog is created and shown on the main thread before the request thread starts;
        // del_handler removes it.
        dialog = CustomProgressDialog.createDialog(mactivity, "正在删除...");
        dialog.show();
        
        new Thread(new Runnable(){
            @Override
            public void run() {
                String url = ASCPUtil.getdailyPostDeleteUrl();
                httpSend = HttpSend.getInstance(mactivity);
                List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
                list_pair.add(new BasicNameValuePair("id", id));
                String result = httpSend.sendPostData(url, list_pair);
                Message msg = new Message();
                msg.obj = result;
                del_handler.sendMessage(msg);
          }
       }).start();
    }
    Handler del_handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Dismissed before the result is examined, so every response, including null, removes
            // the spinner.
            if(dialog!=null){//取消对话框
                dialog.dismiss();
                dialog = null;
            }
            
            String result = (String)msg.obj;
            
            if(result!=null){
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if(map!=null){
                    String code = map.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//删除成功
                        AppUtil.showToast(mactivity, "恭喜你,删除成功");
                        // finish returns at once and the following line still runs; the log list
                        // screen is then refreshed from its header so the deleted entry leaves it.
                        finish();
                        WorklogActivity.instance.listview.onHeaderRefresh();
                    }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                        refreshtoken();
                    }else{
                        // Any code other than OK or FAIL shows the server's message text as a
                        // toast.
                        AppUtil.showToast(mactivity, map.get("message").toString());
                    }
                }
            }
       }
  };
    
    /**
     * 点赞操作
     */
    private void logpraise(){
        // Sends the entry id, its author, the current account as zanAauthor and postType "1".
        dialog = CustomProgressDialog.createDialog(mactivity, "正在点赞...");
        dialog.show();
        
        new Thread(new Runnable(){
            @Override
            public void run() {
                String url = ASCPUtil.getdailyPostZanAddUrl();
                httpSend = HttpSend.getInstance(mactivity);
                List<NameValuePair> list_pair = new ArrayList<NameValuePair>();
                list_pair.add(new BasicNameValuePair("postid", id));
                list_pair.add(new BasicNameValuePair("author", author));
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
            
            if(dialog!=null){//取消对话框
                dialog.dismiss();
                dialog = null;
            }
            
            String result = (String)msg.obj;
            
            if(result!=null){
                Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
                if(map!=null){
                    String code = map.get("code").toString();
                    if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//点赞成功
                        AppUtil.showToast(mactivity, "恭喜你,点赞成功");
                        // On success the count and icon are updated locally without fetching the
                        // entry again, and only the liker list is reloaded; for example
                        // praiseCount 4 becomes 5 and the label shows "5".
                        praiseCount++;
                        haveZan = "1";
                        text_worklogdetails_praisecount.setText(new StringBuilder().append(praiseCount).toString());
                        img_worklogdetails_parise.setBackgroundResource(R.drawable.img_praise_dark);
                        loadpraisepeople();//加载点赞人列表
                    }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                        refreshtoken();
                    }else{
                        AppUtil.showToast(mactivity, map.get("message").toString());
                    }
                }
            }
       }
  };
    
  /**
   * 取消点赞操作
   */
   private void delpraise(){
       // Unlike sends the entry id, the current account and postType, but not the author.
       dialog = CustomProgressDialog.createDialog(mactivity, "正在取消点赞...");
       dialog.show();
       
       new Thread(new Runnable(){
           @Override
           public void run() {
               String url = ASCPUtil.getdailyPostZanDeleteUrl();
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
           
           if(dialog!=null){//取消对话框
               dialog.dismiss();
               dialog = null;
           }
           
           String result = (String)msg.obj;
           
           if(result!=null){
               Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
               if(map!=null){
                   String code = map.get("code").toString();
                   if(code.equals(SystemConstant.RESPONSE_CODE_OK)){//取消点赞成功
                       AppUtil.showToast(mactivity, "恭喜你,取消点赞成功");
                       // Mirrors the like handler in reverse: for example praiseCount 5 becomes 4,
                       // haveZan becomes "0", and the plain icon returns.
                       praiseCount--;
                       haveZan = "0";
                       text_worklogdetails_praisecount.setText(new StringBuilder().append(praiseCount).toString());
                       img_worklogdetails_parise.setBackgroundResource(R.drawable.img_praise);
                       loadpraisepeople();//加载点赞人列表
                   }else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){//TOKEN过期
                       refreshtoken();
                   }else{
                       AppUtil.showToast(mactivity, map.get("message").toString());
                   }
               }
           }
      }
 };
    
    /**
     * 刷新回复数、点赞数和回复列表
     */
    public void replyReload(){
        text_worklogdetails_replycount.setText(new StringBuilder().append(replyCount).toString());
        text_worklogdetails_praisecount.setText(new StringBuilder().append(praiseCount).toString());
        loadlogRelpy();//加载日志回复列表
    }
    
    /**
     * 填充日志内容
     * @param map 日志数据
     */
    public void setLogContent(Map<String, Object> map){
        id = map.get("id").toString();
        author = map.get("author").toString();
        authorName = map.get("authorName").toString();//作者姓名
        imgPath = map.get("imgPath").toString();//作者图片
        dailytype = map.get("dailytype").toString();
        dailytime = map.get("dailytime").toString();
        createtime = map.get("createtime").toString();
        content1 = map.get("content1").toString();
        content2 = map.get("content2").toString();
        content3 = map.get("content3").toString();
        images = map.get("images").toString();
        haveZan = map.get("haveZan").toString();
        replyCount = Integer.parseInt(map.get("replyCount").toString());
        praiseCount = Integer.parseInt(map.get("zanCount").toString());
        
        // Reruns initData so labels, avatar, images, counts, like icon and delete visibility
        // reflect the server's values rather than the extras.
        initData();
    }
}
