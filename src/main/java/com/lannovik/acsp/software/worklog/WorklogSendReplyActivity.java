/*
 * Lets the user reply to a work-log post, optionally with photos picked from the album or taken
 * with the camera, and sends the reply to the server. The selected photos live in the static
 * Bimp.tempSelectBitmap list, which the grid adapter, the album and gallery screens and this
 * activity all share; it is emptied when the screen closes by back or after a successful reply. On
 * submit, each photo is compressed on a worker thread and uploaded on its own by uploadAvatar.
 * When every upload has succeeded, sendRelpy posts the reply with the joined image paths on
 * another thread. reply_handelr then handles the result on the main thread and bumps the reply
 * count on the list or detail screen that opened this one.
 */
package com.lannovik.acsp.software.worklog;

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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
 * 工作日志发表回复界面
 */
public class WorklogSendReplyActivity extends BaseActivity implements OnClickListener {
	private Button btn_worklogreply_back; // 返回按钮  
	private ImageView img_worklogreply_ok; // 完成按钮 
	private EditText edit_worklogreply_content; // 编辑回复内容
	private Activity mactivity = null;
	private GridView gv; //九宫格
	private GridAdapter adapter; //九宫格适配器
	private HttpSend httpSend = null;
	private Dialog dialog = null;
	private String postid=""; // 工作日志主键ID
	private String author=""; // 登录用户AccountId
	private String sendto=""; //被回复人AccountId
	private String sendName=""; // 被回复人姓名
	private String content=""; //回复内容
	private int state = 1; //来源，1-日志列表，2-日志详情
	private int postType = 1; //日志类别
	private int pos = 0; // 日志在列表中的位置，用于更新回复数
	/**
	 * Bottom sheet with album, camera and cancel choices, opened by tapping the grid's add cell.
	 */
	private PopupWindow pop=null;
	private LinearLayout ll_popup;
	private static final int TAKE_PICTURE = 1;
	/**
	 * File URI the camera app writes the photo to. A new one is made on every grid tap and kept
	 * across activity recreation so onActivityResult can still find the file.
	 */
	private Uri  newImageUri;
	private Intent intent=null;
	protected String imgpathlist = ""; //上传成功的图片路径，逗号分隔
	private SharedPreferences userspf=null;
	/**
	 * Cleared by a failed upload callback; uploadAvatar checks it after each send to stop queuing
	 * more uploads.
	 */
	private boolean flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_sendreply);
		mactivity = WorklogSendReplyActivity.this;
		// Restores the camera target if the activity was recreated while the camera app was in
		// front.
		if(savedInstanceState!=null){
			newImageUri = savedInstanceState.getParcelable("newImageUri");
		}
		init();
		initgvpopu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so a photo taken after the process was reclaimed can still be located on
		// return.
		outState.putParcelable("newImageUri", newImageUri);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the progress dialog before the window goes away avoids leaking its window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the caller's extras, so the intent must carry a bundle with postid, sendto, sendName,
	 * state, postType and pos; the author comes from the "user" preferences.
	 */
	private void init() {
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        postid = bundle.getString("postid");
        sendto = bundle.getString("sendto");
        sendName = bundle.getString("sendName");
        state = bundle.getInt("state");
        postType = bundle.getInt("postType");
        pos = bundle.getInt("pos");
        userspf = getSharedPreferences("user",MODE_PRIVATE);
        author =  userspf.getString("accountId", ""); //登录用户的AccountId
		btn_worklogreply_back = (Button) findViewById(R.id.btn_worklogreply_back);
		img_worklogreply_ok = (ImageView) findViewById(R.id.img_worklogreply_ok);
		edit_worklogreply_content = (EditText) findViewById(R.id.edit_worklogreply_content);
		gv = (GridView) findViewById(R.id.gv_worklogreply);
		btn_worklogreply_back.setOnClickListener(this);
		img_worklogreply_ok.setOnClickListener(this);
		// Only a reply aimed at a person gets the "reply to <name>" hint; an empty sendto means a
		// reply to the post itself.
		if(!AppUtil.isTrimempty(sendto)){
			edit_worklogreply_content.setHint("回复"+AppUtil.setValue(sendName));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_worklogreply_back:
			if(dialog!=null){
			   dialog.dismiss();
			   dialog = null;
			}
			// Clearing the shared selection and resetting Bimp.max lets the next compose screen
			// start with an empty grid.
			Bimp.clear();
	        Bimp.max = 0;
			finish();
			break;
		case R.id.img_worklogreply_ok:
			// Ignores rapid repeat taps so one reply is not submitted twice.
			if(AppUtil.isFastClick()){
				return;
			}
			content = edit_worklogreply_content.getText().toString().trim();
			if(AppUtil.isTrimempty(content)){
				AppUtil.showToast(mactivity,"回复内容不能为空");
				return;
			}
			// Reset so a retry after a failed attempt does not append to paths from the earlier
			// attempt.
			imgpathlist = "";
			dialog = CustomProgressDialog.createDialog(mactivity, "正在发表...");
			dialog.show();
			// Decoding and compressing bitmaps is slow, so with photos it runs off the main
			// thread; with none the reply is sent right away with an empty images field.
			if(Bimp.tempSelectBitmap.size()>0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<Map<String,Object>> listmap_upload = new ArrayList<Map<String,Object>>();
						for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
							Bitmap bmp = AlbumHelper.getHelper().getImageForPath(Bimp.tempSelectBitmap.get(i).getImagePath());
							Map<String,Object> map = AlbumHelper.getHelper().compressImageStream(bmp);
							// A photo whose compression returns null is skipped, so the upload
							// list can be shorter than the selection; uploadAvatar reads the
							// "inputstream" and "size" keys of each map.
							if(map!=null){
								map.put("fileName", FileUtils.getImageName(Bimp.tempSelectBitmap.get(i).getImagePath()));
								listmap_upload.add(map);
							}
							// The decoded bitmap is recycled right after compression to free its
							// memory before the next photo is decoded.
							if(bmp!=null){
								bmp.recycle();
							}
						}
						uploadAvatar(listmap_upload);
					}
				}).start();
			}else{
				sendRelpy();
			}
			break;
		default:
			break;
		}
	}
	 
	/**
	 * 初始化添加图片
	 */
	private void initgvpopu() {
		// Builds the photo-source popup, then sets up the grid that opens it.
		pop = new PopupWindow(mactivity);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn1 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btn2 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btn3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the buttons closes the popup as cancel does.
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn1.setOnClickListener(new OnClickListener() {
			private Intent intent;

			public void onClick(View v) {
				intent = new Intent(mactivity, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The camera writes to newImageUri, which the last grid tap set; onActivityResult
				// reads that same path.
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,newImageUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		gv = (GridView) findViewById(R.id.gv_worklogreply);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(mactivity);
		adapter.update();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			private Intent intent;

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh target URI is made before deciding which cell was tapped, so the camera
				// always writes to a new file.
				newImageUri = FileUtils.getNewImageUri();
				// The cell at index size is the add cell (with 2 photos, index 2); any lower index
				// is an existing photo.
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(mactivity, R.anim.activity_translate_in));
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard so it does not cover the popup anchored at the bottom.
					if(im.isActive()){
					 im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(),0);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {
					 // Opens the preview for the tapped photo; "ID" is its index in
					 // Bimp.tempSelectBitmap.
					 intent = new Intent(mactivity, GalleryActivity.class);
					 intent.putExtra("position", "1");
					 intent.putExtra("ID", position);
					 startActivity(intent);
				}
			}
		});
	}
	 
	/**
	 * 已选图片九宫格适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One cell per photo plus the add cell, capped at nine: 0 photos give 1 cell, 3 give
			// 4, and 9 give 9 with no add cell.
			if (Bimp.tempSelectBitmap.size() == 9) {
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
		 * 九宫格 Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String imagepath = Bimp.tempSelectBitmap.get(position).getImagePath();
				// A null decode clears the image so a recycled cell does not show the previous
				// photo.
				Bitmap bmp = Bimp.decodeBitmapFromResource(imagepath, holder.image);
				if(bmp!=null){
					holder.image.setImageBitmap(bmp);
				}else{
					holder.image.setImageDrawable(null);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Built on the main thread along with the adapter, so messages from the loading thread
		 * refresh the grid on the UI thread.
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

		/**
		 * Raises Bimp.max one step at a time until it equals the selection size, posting a refresh
		 * at each step and once more when they match; with max 1 and 3 photos that is three
		 * refreshes.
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
						} else {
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
	public void onRestart() {
		// Refreshes the grid on return from the album, gallery or camera, since those screens may
		// have changed the shared selection.
		adapter.update();
		super.onRestart();
	}
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Bitmap rotaingImageView;
	    String path="";
	    int degree;
	    switch (requestCode) {
	        case TAKE_PICTURE:
	            // -1 is Activity.RESULT_OK; a cancelled camera, or a grid already holding nine
	            // photos, adds nothing.
	            if (Bimp.tempSelectBitmap.size() < 9 && resultCode == -1) {
	            	path = newImageUri.getPath();
	            	// Reads the photo's EXIF rotation so the stored image is turned upright before
	            	// compression.
	            	degree = AlbumHelper.getHelper().readPictureDegree(path);
	            	rotaingImageView = AlbumHelper.getHelper().rotaingImageView(
	    					degree,
	    					AlbumHelper.getHelper().getImageForPath(
	    							path));
	            	// The compressed, rotated bitmap overwrites the camera's file, so the path
	            	// added below points to the smaller image.
	            	FileUtils.saveBitmap(AlbumHelper.getHelper().compressImage(rotaingImageView), new File(path));
	            	
	            	ImageItem takePhoto = new ImageItem();
	            	
	            	takePhoto.setImagePath(path);
	            	takePhoto.setThumbnailPath(path);
	            	takePhoto.setSelected(true);
	            	// Adding to the shared list is what makes the photo show up in the grid and
	            	// get uploaded on submit.
	            	Bimp.tempSelectBitmap.add(takePhoto);
	            	if(rotaingImageView!=null){
	        		  rotaingImageView.recycle();
	            	} 
	            }
	            break;
	        default:
	        	break;
	    }
	}
	 
	/**
	 * 回复工作日志
	 */
	private void sendRelpy(){
		// The POST runs on a worker thread and hands its raw response to reply_handelr on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getdailyPostReplyAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("postid", postid));
				list.add(new BasicNameValuePair("author", author));
				list.add(new BasicNameValuePair("sendto", sendto));
				list.add(new BasicNameValuePair("content", content));
				list.add(new BasicNameValuePair("postType", String.valueOf(postType)));
				// Comma-separated server paths from uploadAvatar, or empty when the reply has no
				// photos.
				list.add(new BasicNameValuePair("images", imgpathlist));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				reply_handelr.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Created on the main thread, so it can dismiss the dialog, show toasts and touch other
	 * screens. The dialog is dismissed before parsing, and a null response simply ends the wait.
	 */
	Handler reply_handelr = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
			   dialog.dismiss();
			   dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
				String code = map.get("code").toString();
				// On success the caller's reply count is updated. On a failure code the user stays
				// here with the text kept so they can resend.
				if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
					    AppUtil.showToast(mactivity, "恭喜你,发表回复成功");
					    // Opened from the list: increments the count of the item at pos, e.g. "3"
					    // becomes "4", stored back as a string. A missing or non-numeric count
					    // ends the loop and leaves the list unchanged.
					    if(state==1){
					    	List<Map<String,Object>> listmap_1 = WorklogActivity.instance.listmap_worklog;
					      for(int i=0;i<listmap_1.size();i++){
					    	  if(i==pos){
					    		try{
					    		int replyCount = Integer.parseInt(listmap_1.get(i).get("replyCount").toString())+1;
					    		WorklogActivity.instance.listmap_worklog.get(i).put("replyCount", replyCount+"");
					    		WorklogActivity.instance.adapter.notifyDataSetChanged();
					    		break;
					    		}catch(Exception e){
					    		break;	
					    		}
					    	  }
					      }
					    }else if(state==2){
					    	// Opened from the details screen: bumps its counter and reloads its
					    	// replies. Any exception is swallowed so the reply still counts as
					    	// sent.
					    	try{
						    	WorklogDetailsActivity.instance.replyCount=WorklogDetailsActivity.instance.replyCount+1;
						    	WorklogDetailsActivity.instance.replyReload();
					     }catch(Exception e){
						
					     } 
					    }
					    // Empties the shared selection before closing so the next screen starts
					    // fresh.
					    Bimp.clear();
				        Bimp.max = 0;
					    finish();
					} else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
				    	 refreshtoken();//刷新token值
				    }else {
					AppUtil.showToast(mactivity, map.get("message").toString());
				    }
				 }
			}
		};
	};    
	 
	/**
	 * 上传一个或多个图片，全部成功后发表回复
	 */
	public void uploadAvatar(List<Map<String,Object>> listmap) {
		// Each upload carries the stored OAuth access token as a Bearer Authorization header.
		SharedPreferences spf = getSharedPreferences("oauth",MODE_PRIVATE);
		String access_token=spf.getString("access_token", "");
		flag=true;
		    AtomicInteger n =new AtomicInteger();
		    HttpUtils http = new HttpUtils();
			String url= ASCPUtil.getuploadDailyImgUrl();
			String authHeader="Bearer "+access_token;
			// Every image is a separate POST whose part name is its 1-based index ("1", "2", ...).
			// Callbacks may arrive in any order, so paths are appended in response order.
			for (int i = 0; i < listmap.size(); i++) {
				Map<String,Object> map = listmap.get(i);
				InputStream inputstram = (InputStream) map.get("inputstream");
				long size = (Long) map.get("size");
				String fileName = map.get("fileName").toString();
				
			    RequestParams params=new RequestParams();
			    params.addHeader("Authorization", authHeader);
			    params.addBodyParameter(i+1+"", inputstram,size,fileName);
			    http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog!=null){
						   dialog.dismiss();
						   dialog = null;
						}
					// A failed upload never increments the counter, so sendRelpy is not called for
					// this batch and the dialog is closed instead.
					flag=false;
					AppUtil.showToast(mactivity, "图片上传失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					   String response = arg0.result;
					   Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(response);
					   if(map!=null){
						String code = map.get("code").toString();
						if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
							// The atomic counter counts successful uploads so the last one can be
							// spotted whichever callback finishes last.
							int count = n.incrementAndGet();
							// A single image gets its path with no comma and is sent at once.
							if(listmap.size()==1){
								if(map!=null){
							     imgpathlist+=map.get("data").toString(); //单个图片
								}
								sendRelpy();
							}else{
							// With three images the first two responses append "a," and "b,", and
							// the third, where count equals 3, appends "c" to give "a,b,c", then
							// sends.
							if(count<listmap.size()){
								if(map!=null){
								imgpathlist+=map.get("data").toString()+",";
								}
							}else if(count==listmap.size()){
								if(map!=null){
								imgpathlist+=map.get("data").toString();
								}
								sendRelpy();
							}
							}
				        }else{
				        	if(dialog!=null){
								   dialog.dismiss();
								   dialog = null;
							}
				        	flag=false;
				        	AppUtil.showToast(mactivity, "图片上传失败");
				        } 
				   }
			    }
			  });
			  // flag is only changed by the callbacks, so this stops the loop only if a failure
			  // has already been reported.
			  if(!flag){
				break; 
			  }
			} 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does the same cleanup as the back button: it closes the dialog, clears
			// the shared selection and finishes, and the key counts as handled.
			if(dialog!=null){
			   dialog.dismiss();
			   dialog = null;
			}
			Bimp.clear();
	        Bimp.max = 0;
			finish();
			return true;
		} 
		// Other keys go to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
