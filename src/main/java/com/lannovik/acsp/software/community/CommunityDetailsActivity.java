/*
 * Shows one community article: the header fields come from the launching intent, the article page
 * loads into a WebView, and the comment list is fetched and can be added to. Network calls run on
 * plain worker threads through HttpSend_Comm, and each thread hands its result to one of three
 * Handlers on the main thread: handler for the post-comment status, handler1 for the comment list
 * JSON, and handler_details for a re-fetched article. When the intent's position is -1 the article
 * is reloaded by cid and setContent runs a second time with the fresh values. Otherwise each fresh
 * comment count is written back into row position of CommunityActivity.instance.listmap_comm.
 */
package com.lannovik.acsp.software.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CommentAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("JavascriptInterface")
public class CommunityDetailsActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance does not wipe a newer one.
	 */
	public static CommunityDetailsActivity instance = null;
	/** Makes every image of the article as wide as the page. */
	private static final String FIT_IMAGES_JS = "javascript:(function(){"+
							"var objs = document.getElementsByTagName(\"img\"); " + 
							"for(var i=0;i<objs.length;i++)  " + 
							"{" + 
							"    objs[i].style.width='100%';objs[i].style.height='auto';"+
							"}"+
							"})()";
	private LinearLayout ll_communitydetails_leftback;
	private ImageView img_communitydetails_share;
	private TextView text_communitydetails_title,text_communitydetails_label,text_communitydetails_authorname,
	text_communitydetails_time,text_communitydetails_comment_count,text_communitydetails_comment_all,text_comment_no_message;
	private WebView webview=null;
	private WebSettings websettings=null;
	private RelativeLayout rl_comment_dialog,rl_communitydetails_info;
	private ProgressBar progress_comment_loading;
	private Button btn_comment_send;
	private EditText edit_comment_message;
	private ScrollView scrollview_communitydetails;
	private MyListView listview;
	
	private String title;
	private String text;
	private String authorName;
	private int visitNum;
	private int commentCount;
	private String modified;
	private String cid;
	private String labels;
	private String permanentLink;
	private String logo;
	/**
	 * Row index of this article in CommunityActivity's list; -1 means there is no row, so the
	 * article is re-fetched and no count is written back.
	 */
	private int position;
	private List<Map<String, Object>> list_temp;
	private Intent intent=null;
	private TextView text_communitydetails;
	private Activity mactivity;
	
	private SharedPreferences userspf=null;
	private String accountId="";
	/**
	 * Trimmed text of the comment box, refreshed on every edit by mTextWatcher and read by
	 * sendComments on the worker thread.
	 */
	private String message="";
	private Dialog dialog=null;
	private HttpSend_Comm httpSend=null;
	private List<NameValuePair> list=null;
	public List<Map<String, Object>> listmap=null;
	public CommentAdapter adapter=null;
	/**
	 * Passed to CommentAdapter as is; nothing in this class changes it from 0.
	 */
	private int commentchoose=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitydetails);
		instance=this;
		mactivity=this;
		init();//初始化控件
		// Runs whether or not loadCommunity runs, using the cid taken from the extras.
		loadComments();
	}
	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	 private void init()
	 {
		 // An empty accountId is what onClick treats as not logged in.
		 userspf=this.getSharedPreferences("user",MODE_PRIVATE);
		 accountId=userspf.getString("accountId", "");
		 intent = this.getIntent();
		 // Bundle.getInt returns 0 for a missing key, so an intent without "position" is treated
		 // as row 0, not as -1.
		 Bundle bundle = intent.getExtras();
		 title = bundle.getString("title");
		 text = bundle.getString("text");
		 authorName = bundle.getString("authorName");
		 visitNum = bundle.getInt("visitNum");
		 commentCount = bundle.getInt("commentCount");
		 modified = bundle.getString("modified");
		 cid= bundle.getString("cid");
		 labels= bundle.getString("labels");
		 permanentLink = bundle.getString("permanentLink");
		 logo= bundle.getString("logo");
		 position = bundle.getInt("position");
		
		 ll_communitydetails_leftback=(LinearLayout)findViewById(R.id.ll_communitydetails_leftback);
		 rl_comment_dialog = (RelativeLayout) findViewById(R.id.rl_comment_dialog);
		 scrollview_communitydetails = (ScrollView)findViewById(R.id.scrollview_communitydetails);
		 rl_communitydetails_info=(RelativeLayout)findViewById(R.id.rl_communitydetails_info);
		 img_communitydetails_share=(ImageView)findViewById(R.id.img_communitydetails_share);
		 btn_comment_send=(Button)findViewById(R.id.btn_comment_send);
		 edit_comment_message=(EditText)findViewById(R.id.edit_comment_message);
		 // From here on the send button is enabled only while the trimmed text is non-empty.
		 edit_comment_message.addTextChangedListener(mTextWatcher);
		 
		 text_communitydetails=(TextView)findViewById(R.id.text_communitydetails);
		 text_communitydetails_title=(TextView)findViewById(R.id.text_communitydetails_title);
		 text_communitydetails_label=(TextView)findViewById(R.id.text_communitydetails_label);
		 text_communitydetails_authorname=(TextView)findViewById(R.id.text_communitydetails_authorname);
		 text_communitydetails_time=(TextView)findViewById(R.id.text_communitydetails_time);
		 text_communitydetails_comment_count=(TextView)findViewById(R.id.text_communitydetails_comment_count);
		 text_communitydetails_comment_all=(TextView)findViewById(R.id.text_communitydetails_comment_all);
		 text_comment_no_message=(TextView)findViewById(R.id.text_comment_no_message);
		 progress_comment_loading=(ProgressBar)findViewById(R.id.progress_comment_loading);
		 listview=(MyListView)findViewById(R.id.list_comments);
		 
		 ll_communitydetails_leftback.setOnClickListener(this);
		 img_communitydetails_share.setOnClickListener(this);
		 btn_comment_send.setOnClickListener(this);
		 text_communitydetails_comment_all.setOnClickListener(this);
		
		 // First fill uses the intent extras; handler_details calls setContent again after a
		 // reload.
		 setContent();//设置页面的内容
		 
		 //position为-1时需要重新加载文章详情
		 if (position == -1) 
		 {
			loadCommunity();//重新获取文章详情
		 }
	 }
	 //编辑框监听
	 TextWatcher mTextWatcher = new TextWatcher() { 
		 	@Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
		    }  
		      
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {   
		    	// Reads the field rather than s and trims it, so text of only spaces keeps the
		    	// button disabled.
		    	message=edit_comment_message.getText().toString().trim();
		    	if(AppUtil.isTrimempty(message))
		    	{
		    		btn_comment_send.setEnabled(false);
		    		btn_comment_send.setBackgroundResource(R.drawable.btn_disabled);
		    	}else
		    	{
		    		btn_comment_send.setEnabled(true);
			    	btn_comment_send.setBackgroundResource(R.drawable.btn_blue);
		    	}
		    }  
		      
		    @Override  
		    public void afterTextChanged(Editable s) {  
          
		    }  
		
	};
	 //单击事件
	 @Override
	 public void onClick(View v) {
		switch(v.getId())
		{
		//返回键
		case R.id.ll_communitydetails_leftback:
			finish();
			break;
		//分享键
		case R.id.img_communitydetails_share:
			// The share dialog receives title, text, permanentLink and logo under the same keys
			// they arrived with.
			intent =new Intent(CommunityDetailsActivity.this,ShareTopRightDialog.class);
			Bundle bundle =new Bundle();
			bundle.putString("title", title);
			bundle.putString("text", text);
			bundle.putString("permanentLink", permanentLink);
			bundle.putString("logo", logo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btn_comment_send:
			// The login check comes first, so a logged-out user sees the login toast even if the
			// text holds an emoji.
			if(!AppUtil.isTrimempty(accountId))
			{
				//表情校验
				if(AppUtil.isExpression(message))
				{
					AppUtil.showToast(mactivity, "不支持表情输入!");
					
				}else
				{
					sendComments();
				}
			}else
			{
				AppUtil.showToast(mactivity, "只有登录用户才能发表评论,请先登录");
			}
			break;
		case R.id.text_communitydetails_comment_all:
			//点击全部评论跳转页面
			intent =new Intent(mactivity,CommentallActivity.class);
			Bundle bundle1 =new Bundle();
			bundle1.putString("id", cid);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 给HTML中的img添加监听 JS
	 */
	private void addImageClickListner() {
		// Installs a fresh WebChromeClient before injecting the script; onPageStarted does the
		// same.
		webview.setWebChromeClient(new WebChromeClient());
		// 这段js函数的功能就是遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		webview.loadUrl("javascript:(function(){"+
						"var objs = document.getElementsByTagName(\"img\"); " + 
						"var srclist='';"+
						"for(var i=0;i<objs.length;i++)  " + 
						"{" + 
						"    objs[i].position=i;" + 
						"if(i==(objs.length-1)){"+
						"srclist+=objs[i].src;"+
						"}else{"+
						"srclist+=objs[i].src+',';"+
						"}"+
						"    objs[i].onclick=function() " + 
						"     " +
						"     {  "+
						"         window.imagelistner.openImage(this.src,objs.length,this.position,srclist);" + 
						"     }  " + 
						"}" + 
						"})()");
	}
	// js通信接口
	public class JavascriptInterface {
		/**
		 * Used only to start the image viewer activity.
		 */
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 预览图片
		 * 
		 * @param img
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img,int count,int position,String srclist) {
			// The viewer is driven by the whole comma-joined list and the clicked index; thumbList
			// is always sent empty.
			Intent intent = new Intent();
			intent.putExtra("count", count);
			intent.putExtra("position", position);
			intent.putExtra("srclist", srclist);
			intent.putExtra("thumbList", "");
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	
	private void sendComments()
	{
		//显示加载提示框
		dialog= CustomProgressDialog.createDialog(mactivity,"正在发表...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getCommentsUrl();//获取评论接口
				//初始化采用post方法发送状态码
				httpSend=HttpSend_Comm.getInstance(mactivity);
				//设置提交数据
				list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id", cid));
				list.add(new BasicNameValuePair("text", message));
				// The result goes out as msg.what; handler reads 200 as success and 401 as an
				// expired token.
				int status=httpSend.sendPostStatusData(url, list);
				//返回状态消息
				Message msg=new Message();
				msg.what=status;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	//加载评论
	private void loadComments()
	{
		//开启线程进行统计评论
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The article id is passed as the id query parameter of the comments URL.
				String url=ASCPUtil.getContentsCommentsUrl()+"?id="+cid;
				//解析获取json数组
				httpSend=HttpSend_Comm.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				//返回状态消息
				Message msg=new Message();
				msg.obj=result;
				// handler1 expects msg.obj to be a String and treats null as no comments.
				handler1.sendMessage(msg);
			}
		}).start();
	}

	private void loadCommunity()
	{
		//开启线程加载文章详情
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The article is fetched by appending cid as the last path segment.
				String url=ASCPUtil.getArticlesUrl()+"/"+cid;
				//获取文章数据
				httpSend=HttpSend_Comm.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				//返回状态消息
				Message msg=new Message();
				msg.obj=result;
				// handler_details treats the string "404" as a missing article.
				handler_details.sendMessage(msg);
			}
		}).start();
	}
	
	
	private void setContent() {
		 // Shows the count from the extras until handler1 replaces it with the number of comments
		 // actually loaded.
		 text_communitydetails_comment_count.setText("评论("+commentCount+")");
		 webview =(WebView)findViewById(R.id.webview);
		 websettings=webview.getSettings();
		 // JavaScript must be on for FIT_IMAGES_JS and the image click script to run.
		 websettings.setJavaScriptEnabled(true);//支持javascript
		 websettings.setPluginState(WebSettings.PluginState.ON);
		 websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持自适应
		 webview.loadUrl(permanentLink);//加载文章页面
		 // The name "imagelistner" must match window.imagelistner in the script injected by
		 // addImageClickListner.
		 webview.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		 webview.setWebViewClient(new HelloWebViewClient());
		 text_communitydetails_title.setText(title);
		 if(!AppUtil.isTrimempty(authorName))
		 {
			 text_communitydetails_authorname.setText(authorName);
		 }
		 if(!AppUtil.isTrimempty(modified))
		 {
			 // Only set when modified is non-blank, so a blank value leaves the layout's default
			 // text.
			 text_communitydetails_time.setText(DateUtil.TimeStampforDate_(modified));
		 }
	}
	
	
	private boolean isArticleHost(String url) {
		if (url == null || permanentLink == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		String host = target.getHost();
		String articleHost = Uri.parse(permanentLink).getHost();
		return host != null && host.equalsIgnoreCase(articleHost);
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links on the article's host stay in this WebView; other links go to whatever app
			// handles ACTION_VIEW, and if none does the tap is ignored. Returning true means the
			// WebView never loads the URL on its own.
			if (isArticleHost(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面加载完成时启动js方法
			view.getSettings().setJavaScriptEnabled(true);
			// Network images are unblocked here, once the page is done.
			websettings.setBlockNetworkImage(false);// 解决图片不显示
			// Runs after load so every img in the final page is resized and gets a click hook.
			view.loadUrl(FIT_IMAGES_JS);
			addImageClickListner();
		}
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The resize script also runs at page start, before the page's images exist; the run
			// in onPageFinished resizes them once they do.
			view.getSettings().setJavaScriptEnabled(true);
			webview.setWebChromeClient(new WebChromeClient());
			webview.loadUrl(FIT_IMAGES_JS);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// After a load error a blank page replaces the WebView content.
			webview.loadUrl("about:blank");
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}
	
	
	/**
	 * Created while the activity is being built on the main thread, so it handles messages there
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		//隐藏消息框
		if (dialog != null) {
		    dialog.dismiss();
		    dialog = null;
		}
		// On 200 the box is cleared and the list reloads with the spinner shown; 401 calls
		// refreshtoken() instead of showing the failure toast; any other code only shows the
		// failure toast.
		int status=msg.what;
			if(status==200)//成功
			{
				AppUtil.showToast(mactivity, "评论发表成功");
				edit_comment_message.setText("");
				//重新获取评论
				progress_comment_loading.setVisibility(View.VISIBLE);
				loadComments();
				
			}else if(status==401)//当过期时需要刷新token
			{
				//刷新token
				refreshtoken();
			}else
			{
				AppUtil.showToast(mactivity, "评论发表失败");
			}
		}
	};
	
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String result=(String) msg.obj;
		// The spinner is hidden on every result, including failure.
		progress_comment_loading.setVisibility(View.GONE);
		// A null response shows the empty state and sets the count to 0.
		if(result==null)
		{
			//无评论，显示失败，默认0;
			text_comment_no_message.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			text_communitydetails_comment_count.setText("评论(0)");
			
		}else
		{
			// A null or empty parse result falls through to the same empty state as a null
			// response.
			listmap=JsonAnalyze.getInstance().getByJsonArray(result);
			if(listmap!=null&&listmap.size()>0)
			{
				//解析成功，刷新评论数
				text_communitydetails_comment_count.setText("评论("+listmap.size()+")");
				text_comment_no_message.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				adapter=new CommentAdapter(mactivity, listmap,commentchoose);
				listview.setAdapter(adapter);
				//刷新资讯列表中的评论数
				
				if(position!=-1)//position为-1就不需要刷新评论数
				{
					try
					{
						// The loop changes only the row whose index equals position, setting its
						// commentCount to the loaded size; the catch also covers the case where
						// CommunityActivity.instance is null.
						list_temp=CommunityActivity.instance.listmap_comm;
						for(int i=0;i<list_temp.size();i++)
						{
							if(i==position)
							{
								list_temp.get(i).put("commentCount", listmap.size());
							}
						}
						CommunityActivity.instance.listmap_comm=list_temp;
						CommunityActivity.instance.adapter.notifyDataSetChanged();
					}catch(Exception ex){}
				}
				
			}
			else
			{
				//无数据，显示失败
				text_communitydetails_comment_count.setText("评论(0)");
				text_comment_no_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				if(position!=-1)//position为-1就不需要刷新评论数
				{
					try
					{
						list_temp=CommunityActivity.instance.listmap_comm;
						for(int i=0;i<list_temp.size();i++)
						{
							if(i==position)
							{
								// Same write-back as above, but the count is stored as the string
								// "0".
								list_temp.get(i).put("commentCount", "0");
							}
						}
						CommunityActivity.instance.listmap_comm=list_temp;
						CommunityActivity.instance.adapter.notifyDataSetChanged();
					}catch(Exception ex){}
				}
			}
		}
		}
	};
	/**
	 * 刷新数据
	 */
	Handler handler_details = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A null result leaves the page as first filled from the extras.
		String result=(String) msg.obj;
		if(result!=null)
		{
			//获取到返回消息
			if(result.equals("404"))
			{
				 //显示提示信息，隐藏内容
				 rl_communitydetails_info.setVisibility(View.VISIBLE);
				 rl_comment_dialog.setVisibility(View.GONE);
				 scrollview_communitydetails.setVisibility(View.GONE);
				 img_communitydetails_share.setVisibility(View.GONE);
			}else
			{
				// Every field is overwritten from the response, including cid and permanentLink,
				// so setContent reloads the WebView at the new link.
				Map<String,Object	>map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null)
				{
					 title = map.get("title").toString();
					 text = map.get("text").toString();
					 authorName = map.get("authorName").toString();
					 visitNum = Integer.parseInt(map.get("visitNum").toString());
					 commentCount = Integer.parseInt(map.get("commentCount").toString());
					 modified = map.get("modified").toString();
					 cid= map.get("cid").toString();
					 labels= map.get("labels").toString();
					 permanentLink = map.get("permanentLink").toString();
					 logo= map.get("logo").toString();
					setContent();//设置页面的内容
				}
				
			}
		}
		}
	};
}
