/*
 * Lets the user write a reply to an order, or a result report when postType is 3, attach up to
 * nine photos from the album screen or the camera, and post it. The selected photos live in the
 * static Bimp.tempSelectBitmap list. The grid adapter draws that list and the submit path reads
 * it, and clearing it and resetting Bimp.max when leaving or after a successful post leaves the
 * next screen empty. On submit, photos are compressed on a worker thread and each is uploaded in
 * its own POST. The returned paths are joined into imgpathlist, then sendRelpy posts the text;
 * with no photos, sendRelpy is called directly. reply_handelr handles the reply result on the main
 * thread and then updates the order list or the detail screen, depending on state.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.album.AlbumActivity;
import com.lannovik.acsp.software.album.GalleryActivity;
import com.lannovik.acsp.software.album.util.AlbumHelper;
import com.lannovik.acsp.software.album.util.Bimp;
import com.lannovik.acsp.software.album.util.ImageItem;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.FileUtils;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 汇报和回复
 *
 */
public class OrderSendReplyActivity extends BaseActivity implements OnClickListener {
	/**
	 * Activity reference used as the Context for dialogs, toasts and intents inside the anonymous
	 * listeners and handlers below.
	 */
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	/**
	 * Progress dialog shown while posting; each completion, failure and exit path dismisses it and
	 * sets it to null so it is not dismissed twice.
	 */
	private Dialog dialog = null;
	private PopupWindow pop = null;
	private Intent intent = null;
	private LinearLayout ll_popup;
	private GridView gv;
	private GridAdapter adapter;
	private Button btn_orderreply_back;
	private TextView tv_orderreply_title;
	private ImageView img_orderreply_ok;
	private EditText edit_orderreply_content;
	/**
	 * Comma-separated server paths of the uploaded images, sent as the "images" field; it stays
	 * empty for a text-only reply.
	 */
	protected String imgpathlist="";
	private String content="";
	private String postid="";
	private String sendto="";
	private String sendName="";
	/**
	 * Chooses which screen is updated after a successful post: 1 updates row pos in
	 * OrderActivity's list, 2 updates OrderDetailActivity.
	 */
	private int state;
	/**
	 * A value of 3 makes this a result report (title, replyType "1", server data replaces the
	 * order); any other value is a plain reply.
	 */
	private int postType;
	/**
	 * Index of the order row in OrderActivity.instance.listmap_order, read only when state is 1.
	 */
	private int pos;
	/**
	 * Set true at the start of uploadAvatar and cleared by any failed upload callback; the upload
	 * loop stops queuing requests once it is false.
	 */
	private boolean flag;//标识图片是否上传成功
	private SharedPreferences userspf=null;
	private String accountId="";
	private static final int TAKE_PICTURE = 1;//拍照识别码
	/**
	 * Target file for the camera app, saved in the instance state because the activity may be
	 * recreated while the camera is in front, and onActivityResult needs its path.
	 */
	private Uri newImageUri;//返回的照片url
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_sendreply);
		mactivity=this;
		if(savedInstanceState!=null){
			newImageUri=savedInstanceState.getParcelable("newImageUri");
		}
		init();
		initgvpopu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("newImageUri", newImageUri);
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	/**
	 * 初始化
	 */
	private void init(){
		// The account id from the "user" preferences is sent as the reply author; it is an empty
		// string when missing.
		userspf=getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId=userspf.getString("accountId", "");
		// The caller must pass extras, because getExtras returns null when there are none and the
		// next line would then throw.
		Bundle bundle=getIntent().getExtras();
		postid=bundle.getString("postid");
		sendto=bundle.getString("sendto");
		sendName=bundle.getString("sendName");
		state=bundle.getInt("state");
		postType=bundle.getInt("postType");
		pos=bundle.getInt("pos");
		btn_orderreply_back=(Button) findViewById(R.id.btn_orderreply_back);
		tv_orderreply_title=(TextView) findViewById(R.id.tv_orderreply_title);
		img_orderreply_ok=(ImageView) findViewById(R.id.img_orderreply_ok);
		edit_orderreply_content=(EditText) findViewById(R.id.edit_orderreply_content);
		btn_orderreply_back.setOnClickListener(this);
		img_orderreply_ok.setOnClickListener(this);
		if(postType==3){
			tv_orderreply_title.setText("汇报结果");
		}else{
			tv_orderreply_title.setText("回复");
			// The hint names the recipient only when sendto is not blank.
			if(!AppUtil.isTrimempty(sendto)){
				edit_orderreply_content.setHint("回复"+AppUtil.setValue(sendName));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderreply_back://返回
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			// Clears the shared selection and resets Bimp.max so the next opening of a compose
			// screen starts with an empty grid.
			Bimp.clear();
			Bimp.max=0;
			finish();
			break;
		case R.id.img_orderreply_ok://完成
			if(!AppUtil.isFastClick()){//防止重复点击
				content=edit_orderreply_content.getText().toString().trim();
				if(!AppUtil.isTrimempty(content)){
					// Reset before each attempt so a retry after a failed upload does not append
					// to paths from the earlier try.
					imgpathlist="";
					dialog=CustomProgressDialog.createDialog(mactivity, "正在发表...");
					dialog.show();
					if(Bimp.tempSelectBitmap.size()>0){
						// Bitmap decoding and compression run off the main thread. Each map from
						// compressImageStream carries the "inputstream" and "size" that
						// uploadAvatar reads, plus the "fileName" added here; images whose
						// compression returns null are skipped.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Map<String,Object>> listmap_upload=new ArrayList<Map<String,Object>>();
								for(int i=0; i<Bimp.tempSelectBitmap.size();i++){
									Bitmap bmp=AlbumHelper.getHelper().getImageForPath(Bimp.tempSelectBitmap.get(i).getImagePath());					
									Map<String,Object> map=AlbumHelper.getHelper().compressImageStream(bmp);
									if(map!=null){
										map.put("fileName", FileUtils.getImageName(Bimp.tempSelectBitmap.get(i).getImagePath()));
										listmap_upload.add(map);
									}
									// The bitmap is recycled right after compression to free its
									// memory, since the map already holds the compressed data.
									if(bmp!=null){
										bmp.recycle();
									}
								}
								uploadAvatar(listmap_upload);
							}
						}).start();
					}else{//文本回复
						// No photos are attached, so the text is posted straight away.
						sendRelpy();
					}
				}else{
					AppUtil.showToast(mactivity, "回复内容不能为空");
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化GridView和popupwindow
	 */
	private void initgvpopu(){
		// Bottom sheet with three actions: pick from the album, take a photo, or cancel.
		pop=new PopupWindow(mactivity);
		//填充布局
		View view=getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		//设置宽和高
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty background together with outside-touchable lets a tap outside the popup, or
		// Back, dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		//初始化视图
		RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.parent);
		Button btn1 = (Button)view.findViewById(R.id.item_popupwindows_Photo);
		Button btn2 = (Button)view.findViewById(R.id.item_popupwindows_camera);
		Button btn3 = (Button)view.findViewById(R.id.item_popupwindows_cancel);
		//监听事件
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn1.setOnClickListener(new OnClickListener() {
			private Intent intent;
			@Override
			public void onClick(View arg0) {
				// AlbumActivity changes the selection; when it returns, onRestart refreshes the
				// grid.
				intent=new Intent(mactivity,AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The camera writes the full image to newImageUri, and the result comes back to
				// onActivityResult under TAKE_PICTURE.
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		gv=(GridView) findViewById(R.id.gv_orderreply);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉GridView选中的背景
		adapter=new GridAdapter(mactivity);
		adapter.update();
		gv.setAdapter(adapter);
		// A tap on the last cell (position equal to the selection count) opens the sheet; a tap on
		// any other cell opens GalleryActivity at that index.
		gv.setOnItemClickListener(new OnItemClickListener() {
			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A fresh target file is made on every tap before the branch is known, so the
				// camera button always has a new path.
				newImageUri=FileUtils.getNewImageUri();
				if (position ==Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(mactivity, R.anim.activity_translate_in));
					// Hides the soft keyboard so it does not cover the sheet.
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if(im.isActive()){
						im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), 0);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}else{
				    intent=new Intent(mactivity,GalleryActivity.class);
				    intent.putExtra("position", "1");
				    intent.putExtra("ID", position);
				    startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onRestart() {
		// Refreshes the grid after returning from the album or gallery screens, which may have
		// changed the selection.
		adapter.update();
		super.onRestart();
	}
	/**
	 * Shows one cell per selected image plus a trailing add cell.
	 */
	public class GridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		public void update(){
			loading();
		}
		public int getCount() {
			// At nine selected images the add cell is dropped: 3 selected give 4 cells, and 9 give
			// 9.
			if(Bimp.tempSelectBitmap.size() == 9){
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image=(ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position==Bimp.tempSelectBitmap.size()){
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				if(position == 9){
					holder.image.setVisibility(View.GONE);
				}
			}else{
				String imagepath=Bimp.tempSelectBitmap.get(position).getImagePath();
				// Decoded at a size fitted to the view; a null result clears the image so a reused
				// cell does not keep the previous photo.
				Bitmap bmp=Bimp.decodeBitmapFromResource(imagepath,holder.image);
				if(bmp!=null){
					holder.image.setImageBitmap(bmp);
				}else{
					holder.image.setImageDrawable(null);
				}
			}
			return convertView;
		}  
		/**
		 * Refreshes the grid on the main thread when it receives message 1.
		 */
		Handler handler = new Handler() {  
			public void handleMessage(Message msg) {  
				switch (msg.what) {  
				case 1:  
					adapter.notifyDataSetChanged();  
					break;  
				}  
				super.handleMessage(msg);  
			}  
		};  
		public class ViewHolder {  
			public ImageView image;  
		}  
		/**
		 * A worker thread raises Bimp.max one step at a time up to the selection size and posts a
		 * refresh after each step and once more on reaching it. With max 0 and three images, it
		 * sends four messages as max becomes 1, 2 and 3 and then equals the size.
		 */
		public void loading() {  
			new Thread(new Runnable() {  
				public void run() {  
					while (true) {  
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {  
							Message message = new Message();  
							message.what = 1;  
							handler.sendMessage(message);  
							break;  
						} else{  
							Bimp.max += 1;  
							Message message = new Message();  
							message.what = 1;  
							handler.sendMessage(message);  
						}  
					}  
				}  
			}).start();  
		}  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// resultCode -1 is Activity.RESULT_OK; the photo is kept only while fewer than nine
			// images are selected.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == -1) {
				String path=newImageUri.getPath();
				// Rotates by the photo's stored orientation, compresses, and overwrites the same
				// file, so the upload sends an upright, smaller image; the same path serves as the
				// thumbnail.
				int degree=AlbumHelper.getHelper().readPictureDegree(path);
				Bitmap rotaingImageView=AlbumHelper.getHelper().rotaingImageView(degree, AlbumHelper.getHelper().getImageForPath(path));
				FileUtils.saveBitmap(AlbumHelper.getHelper().compressImage(rotaingImageView), new File(path));
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				takePhoto.setThumbnailPath(path);
				takePhoto.setSelected(true);
				Bimp.tempSelectBitmap.add(takePhoto);
				if(rotaingImageView!=null){
					rotaingImageView.recycle();    
				}
			}
			break;
		}
	}
	/**
	 * 汇报和回复
	 */
	private void sendRelpy(){
		// The HTTP post runs on a worker thread, and its raw result string is handed to
		// reply_handelr.
		new Thread(new Runnable() {
			@SuppressWarnings({ })
			@Override
			public void run() {
				String url=ASCPUtil.getinstructionPostReplyUrl();
				httpSend=HttpSend.getInstance(mactivity);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				// replyType is "1" for a report and "0" for a reply, while the postType field is
				// always sent as "1".
				if(postType==3){
					list.add(new BasicNameValuePair("replyType", "1"));
				}else{
					list.add(new BasicNameValuePair("replyType", "0"));
				}
				list.add(new BasicNameValuePair("postid",postid));
				list.add(new BasicNameValuePair("author",accountId));
				list.add(new BasicNameValuePair("sendto",sendto));
				list.add(new BasicNameValuePair("content", content));
				list.add(new BasicNameValuePair("postType", "1"));
				list.add(new BasicNameValuePair("images", imgpathlist));
				String result=httpSend.sendPostData(url, list);
				Message msg=new Message();
				msg.obj=result;
				reply_handelr.sendMessage(msg);	
			}
		}).start();
	}
	/**
	 * Runs on the main thread, so it can touch dialogs, toasts and the other screens' adapters.
	 */
	Handler reply_handelr=new Handler(){
		@SuppressWarnings({ })
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result=(String)msg.obj;
			// A null result only closes the dialog, with no message to the user.
			if(result!=null)
			{
				Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);	
				if(map!=null){
					String code=map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,发表回复成功");
						if(state==1){
							if(postType!=3){
								// Raises the replyCount of row pos in OrderActivity's shared list,
								// so "4" becomes "5". A missing or non-numeric value throws, the
								// exception is swallowed, and the row is left as it was.
								List<Map<String,Object>> listmap_1=OrderActivity.instance.listmap_order;
								for (int i = 0; i < listmap_1.size(); i++) {
									if(i==pos){
										try {
											int replyCount=Integer.parseInt(listmap_1.get(i).get("replyCount").toString())+1;
											OrderActivity.instance.listmap_order.get(i).put("replyCount", ""+replyCount);
											OrderActivity.instance.adapter.notifyDataSetChanged();
										} catch (Exception e) {
										}
										break;
									}
								}
								
							}else{//汇报结果
								//获取服务器返回的数据
								String data=map.get("data").toString();
								// For a report, the server's "data" JSON replaces the whole order
								// row at pos.
								Map<String,Object> map_1=JsonAnalyze.getInstance().getbyJsonObject(data);
								if(map_1!=null){
									try {
										OrderActivity.instance.listmap_order.set(pos, map_1);
										OrderActivity.instance.adapter.notifyDataSetChanged();
									} catch (Exception e) {
									}
								}
							}

						}else if(state==2){
							if(postType==3){//汇报结果
								//获取服务器返回的数据
								String data=map.get("data").toString();
								Map<String,Object> map_1=JsonAnalyze.getInstance().getbyJsonObject(data);
								if(map_1!=null){
									try {
										// On the detail screen, a report replaces the shown order
										// content, while a reply raises the count and reloads the
										// replies.
										OrderDetailActivity.instance.setOrderContent(map_1);
									} catch (Exception e) {
									}
								}
							}else{
								try {
									OrderDetailActivity.instance.replyCount++;
									OrderDetailActivity.instance.replyReload();
								} catch (Exception e) {
								}
							}
						}

						// The selection is cleared only after success; on failure it is kept so
						// the user can post again.
						Bimp.clear();
						Bimp.max=0;
						finish();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// The fail code is handled by refreshtoken rather than shown as a toast.
						refreshtoken();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}
			}
		};
	};
	/**
	 * 上传到服务器
	 * @param listmap
	 */
	public void uploadAvatar(final List<Map<String,Object>> listmap){
		// The access token from the "oauth" preferences goes into a Bearer header on every upload
		// request.
		SharedPreferences spf=getSharedPreferences("oauth", Context.MODE_PRIVATE);
		String access_token=spf.getString("access_token", "");
		flag=true;
		// Counts successful uploads across callbacks, so the callback that brings the count to the
		// list size is the one that appends the last path and posts the reply.
		final AtomicInteger n=new AtomicInteger();
		//上传图片及文件参数
		HttpUtils http=new HttpUtils();
		String url=ASCPUtil.getuploadDailyImgUrl();
		String authheader="Bearer "+access_token;
		// Each image is sent as a separate request, and its body field is named by a 1-based
		// index: "1", "2" and so on.
		for(int i=0;i<listmap.size();i++){
			Map<String,Object> map=listmap.get(i);
			InputStream inputstram=(InputStream)map.get("inputstream");
			long size=(Long)map.get("size");
		    String fileName=map.get("fileName").toString();
		    //请求配置
			RequestParams params=new RequestParams();
			params.addHeader("Authorization", authheader);
		    params.addBodyParameter(""+(i+1), inputstram, size,fileName);//支持传入文件或输入流后需要文件大小和文件名  	
		    http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog!=null){
						dialog.dismiss();
						dialog=null;
					}
					flag=false;
					AppUtil.showToast(mactivity, "图片上传失败");
				}
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String response=arg0.result;
					Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(response);
					if(map!=null){
						String code=map.get("code").toString();
						if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
							int _n=n.incrementAndGet();
							//当只有一个图片时
							if(listmap.size()==1){
								if(map!=null){
									imgpathlist+=map.get("data").toString();
								}
								sendRelpy();
							}else if(_n<listmap.size()){//中间的
								if(map!=null){
									imgpathlist+=map.get("data").toString()+",";
								}
							}else if(_n==listmap.size()){//最后一个
								if(map!=null){
									imgpathlist+=map.get("data").toString();
								}
								sendRelpy();
							}
						}else{
							// A non-OK code is treated like a network failure: the dialog closes
							// and further requests stop.
							if(dialog!=null){
								dialog.dismiss();
								dialog=null;
							}
							flag=false;
							AppUtil.showToast(mactivity, "图片上传失败");
						}
					}
				}
			});
		    // Stops queuing further uploads once a reported failure has cleared flag.
		    if(!flag){
		    	break;
		    }
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key is handled like the back button. Other keys go to the default handling.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			Bimp.clear();
			Bimp.max=0;
			finish();
			// Returning true consumes the key, so the default Back handling does not run after
			// this cleanup.
			return true;
		 }
		return super.onKeyDown(keyCode, event);
	}
	
}
