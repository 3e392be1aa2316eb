/*
 * Lets the user write a daily, weekly or monthly work log with up to nine photos and post it to
 * the server. init reads the starting log type from the launching intent and shows today's date,
 * initPopu builds the type-picker dialog, and initgvpopu builds the photo grid and the
 * photo-source popup. Selected photos live in the static list Bimp.tempSelectBitmap, which the
 * album screens, the camera result handler and the grid adapter all read and change. On submit,
 * photos are compressed and uploaded one request each in uploadAvatar, their returned paths are
 * joined into imgpathlist, and only then does sendPlan post the text, with log_handler handling
 * the reply on the main thread.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.FileUtils;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发日志页面
 */
public class WorklogAddActivity extends BaseActivity implements View.OnClickListener {

	/** 返回 */
	private Button btn_worklogadd_back;
	/** 确定 */
	private ImageView img_worklogadd_ok;
	/** 选择 */
	private ImageView img_worklogadd_choose;
	/** 日志标题 */
	private TextView tv_worklogadd_title;
	/** 日志类型选择 */
	private LinearLayout ll_worklogadd_choose;
	/** 日期 */
	private TextView text_worklogadd_date;
	/** 日期 */
	private RelativeLayout rl_worklogadd_date;
	/** 今日内容 */
	private EditText edit_worklogadd_todaycontent;
	/** 明日计划 */
	private EditText edit_worklogadd_tomorrowcontent;
	/** 工作心得体会 */
	private EditText edit_worklogadd_experiencecontent;

	/** 选择图标 */
	private ImageView img_worklogtype_day;
	/**
	 * Check marks for week and month in the type dialog; showTitle makes only the one matching
	 * typelog visible.
	 */
	private ImageView img_worklogtype_week;
	private ImageView img_worklogtype_month;
	/** 选择类型 */
	private RelativeLayout rl_worklogtype_day;
	/**
	 * Rows of the type dialog; their clicks go to onClick, which sets typelog 2 or 3.
	 */
	private RelativeLayout rl_worklogtype_week;
	private RelativeLayout rl_worklogtype_month;

	/** 选择日志类型的弹出框 */
	private Dialog popu_dialog;

	/**
	 * Built anew on every dropPopup call and shown at once.
	 */
	private PopupWindow pop_drop = null;
	private Intent intent = null;

	/** 日志类型：日报1，周报2，月报3,默认是日报 */
	private int typelog = 1;
	/**
	 * Set once in init from DateUtil.getCurrentDay, shown in the date row and sent as dailyTime.
	 */
	private String currdate = "";
	/** 今日内容 */
	private String todaycontent = "";
	/** 明日计划 */
	private String tomorrowcontent = "";
	/** 工作心得 */
	private String experiencecontent = "";

	/**
	 * The activity itself, used as the Context for dialogs, intents and toasts, including from
	 * inner classes and background threads.
	 */
	private Activity mactivity = null;
	/** 发送POST请求 */
	private HttpSend httpSend = null;

	/** 发表 对话框 */
	private Dialog dialog = null;

	/** 选择照片 */
	private GridView gv;
	/**
	 * Adapter whose cell count follows Bimp.tempSelectBitmap; refreshed in onRestart after the
	 * album, gallery or camera may have changed that list.
	 */
	private GridAdapter adapter;
	/**
	 * Content panel of the photo-source popup; it is animated in when shown and its animation is
	 * cleared on every dismiss path.
	 */
	private LinearLayout ll_popup;

	/**
	 * Photo-source popup with album, camera and cancel buttons, opened from the grid's add cell.
	 */
	private PopupWindow pop;

	private Calendar cal = null;// 获得日历工具的对象

	/** 拍照 跳转码 */
	private static final int TAKE_PICTURE = 1;

	/**
	 * Target file for the camera; a new one is made on every grid tap and it is saved in
	 * onSaveInstanceState so onActivityResult can still find the photo if the activity is
	 * recreated while the camera runs.
	 */
	private Uri newImageUri;

	/**
	 * Comma-separated server paths of uploaded photos; reset before each submit, appended by
	 * upload callbacks and sent by sendPlan as images.
	 */
	protected String imgpathlist = "";

	/**
	 * Cleared by a failing upload callback; the upload loop checks it after each send to stop
	 * queuing more requests.
	 */
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_add);
		mactivity = this;
		// Restore the camera target before init so a picture taken before recreation is matched to
		// its file.
		if (savedInstanceState != null) {
			newImageUri = savedInstanceState.getParcelable("newImageUri");
		}
		init();
		initPopu();
		initgvpopu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("newImageUri", newImageUri);
	}

	@Override
	protected void onDestroy() {
		// Close a still-open progress dialog so its window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	/** 初始化组件 */
	private void init() {
		Intent intent = getIntent();
		// The launching intent must carry extras; if "typelog" is missing getInt gives 0, which no
		// branch of showTitle matches, so title and hints stay as the layout sets them.
		typelog = intent.getExtras().getInt("typelog");

		cal = Calendar.getInstance();
		btn_worklogadd_back = (Button) findViewById(R.id.btn_worklogadd_back);
		img_worklogadd_ok = (ImageView) findViewById(R.id.img_worklogadd_ok);
		ll_worklogadd_choose = (LinearLayout) findViewById(R.id.ll_worklogadd_choose);
		tv_worklogadd_title = (TextView) findViewById(R.id.tv_worklogadd_title);
		img_worklogadd_choose = (ImageView) findViewById(R.id.img_worklogadd_choose);
		rl_worklogadd_date = (RelativeLayout) findViewById(R.id.rl_worklogadd_date);
		text_worklogadd_date = (TextView) findViewById(R.id.text_worklogadd_date);
		edit_worklogadd_todaycontent = (EditText) findViewById(R.id.edit_worklogadd_todaycontent);
		edit_worklogadd_tomorrowcontent = (EditText) findViewById(R.id.edit_worklogadd_Tomorrowcontent);
		edit_worklogadd_experiencecontent = (EditText) findViewById(R.id.edit_worklogadd_experiencecontent);
		gv = (GridView) findViewById(R.id.gv_worklogadd);

		btn_worklogadd_back.setOnClickListener(this);
		img_worklogadd_ok.setOnClickListener(this);
		ll_worklogadd_choose.setOnClickListener(this);
		rl_worklogadd_date.setOnClickListener(this);

		currdate = DateUtil.getCurrentDay();

		text_worklogadd_date.setText(currdate);
	}

	/** 选择日志类型 */
	private void initPopu() {

		View view = LayoutInflater.from(this).inflate(R.layout.worklog_type,
				null);

		popu_dialog = new Dialog(this);
		popu_dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams wl = popu_dialog.getWindow().getAttributes();
		// Offset the dialog from the top by 45 dp; e.g. with density 2.0 this is 90 px, placing it
		// below the title bar since gravity is TOP.
		wl.y = (int) (45.0F * (ResUtils.density));
		popu_dialog.getWindow().setAttributes(wl);
		popu_dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// The no-title feature is requested before setContentView, as Android requires features to
		// be set before content is added.
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(view);
		popu_dialog.getWindow().setGravity(Gravity.TOP);

		// 设置显示宽度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = popu_dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Stretch the dialog to the full screen width.
		p.width = d.getWidth(); // 宽度填充屏幕
		popu_dialog.getWindow().setAttributes(p);

		popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Put back the down arrow when the type picker closes.
				img_worklogadd_choose
						.setBackgroundResource(R.drawable.img_tabdown);
			}
		});

		img_worklogtype_day = (ImageView) view
				.findViewById(R.id.img_worklogtype_day);
		img_worklogtype_week = (ImageView) view
				.findViewById(R.id.img_worklogtype_week);
		img_worklogtype_month = (ImageView) view
				.findViewById(R.id.img_worklogtype_month);

		rl_worklogtype_day = (RelativeLayout) view
				.findViewById(R.id.rl_worklogtype_day);
		rl_worklogtype_week = (RelativeLayout) view
				.findViewById(R.id.rl_worklogtype_week);
		rl_worklogtype_month = (RelativeLayout) view
				.findViewById(R.id.rl_worklogtype_month);
		// Row clicks are handled by the activity's onClick, which sets typelog, updates the title
		// and closes the dialog.
		rl_worklogtype_day.setOnClickListener(this);
		rl_worklogtype_week.setOnClickListener(this);
		rl_worklogtype_month.setOnClickListener(this);

		popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				img_worklogadd_choose
						.setBackgroundResource(R.drawable.img_tabdown);
			}
		});
		// Must run after the three check-mark views are found above, because showTitle sets their
		// visibility.
		showTitle();
	}

	/** 拍照 ，选择照片 */
	private void initgvpopu() {

		pop = new PopupWindow(mactivity);

		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn1 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btn2 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btn3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the buttons just closes the popup.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Opens the album picker; on return onRestart refreshes the grid from Bimp.
		btn1.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			public void onClick(View v) {
				intent = new Intent(mactivity, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The camera writes to newImageUri, set in the grid's item click; the result comes back in
		// onActivityResult under TAKE_PICTURE.
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		gv = (GridView) findViewById(R.id.gv_worklogadd);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		/** 自定义的适配器 */
		adapter = new GridAdapter(mactivity);
		// Starts the loader thread that brings Bimp.max up to the number of selected photos and
		// refreshes the grid.
		adapter.update();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A fresh file Uri is made on every tap, even when the tap only opens a preview.
				newImageUri = FileUtils.getNewImageUri();
				// 最后一张图片，即添加图片
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							mactivity, R.anim.activity_translate_in));
					// Hide the keyboard so it does not cover the popup shown at the bottom.
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (im.isActive()) {
						im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
								.getWindowToken(), 0);
					}

					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {

					// 进入图片选取预览界面
					intent = new Intent(mactivity, GalleryActivity.class);
					// Tells GalleryActivity which selected photo to preview, by its index in
					// Bimp.tempSelectBitmap.
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);

				}
			}
		});

	}

	@Override
	public void onRestart() {
		// Photos may have been added or removed on the album, gallery or camera screens, so the
		// grid is reloaded when coming back.
		adapter.update();
		super.onRestart();
	}

	/** 选择照片 */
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
			// Caps the grid at nine cells: 3 photos give 4 cells (3 photos plus add), 9 photos
			// give 9 cells with no add button.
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
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuse the recycled cell's holder when there is one, inflating only for new cells.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell right after the photos shows the add-picture icon.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String imagepath = Bimp.tempSelectBitmap.get(position)
						.getImagePath();
				Bitmap bmp = null;
				// Decodes the image sized for the cell; if decoding gives null the cell is left
				// empty instead of showing a stale bitmap from a reused view.
				bmp = Bimp.decodeBitmapFromResource(imagepath, holder.image);
				if (bmp != null) {
					holder.image.setImageBitmap(bmp);
				} else {
					holder.image.setImageDrawable(null);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the main thread, so notifyDataSetChanged runs on the UI
		 * thread even though loading posts from a worker.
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
		 * Raises Bimp.max one step at a time toward the selection size, posting a refresh per step
		 * and one last time; e.g. max 2 and 4 photos: max becomes 3, then 4, then the final
		 * message is sent, three refreshes in all.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// Only a result of -1 (RESULT_OK) is used, and only while fewer than nine photos are
			// selected.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == -1) {
				String imagepath = newImageUri.getPath();
				// Reads the EXIF rotation, turns the bitmap upright, compresses it and overwrites
				// the same file, so the stored photo is upright and smaller before it is added to
				// the selection.
				int image_degree = AlbumHelper.getHelper().readPictureDegree(
						imagepath);
				Bitmap bmp = AlbumHelper.getHelper().getImageForPath(imagepath);
				bmp = AlbumHelper.getHelper()
						.rotaingImageView(image_degree, bmp);
				File file = new File(imagepath);
				FileUtils.saveBitmap(AlbumHelper.getHelper().compressImage(bmp), file);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(imagepath);
				takePhoto.setThumbnailPath(imagepath);
				takePhoto.setSelected(true);
				Bimp.tempSelectBitmap.add(takePhoto);
				// The bitmap is only needed until it is saved, so its memory is freed here.
				if (bmp != null) {
					bmp.recycle();
				}

			}
			break;
		}
	}

	/** 放弃编辑的PopupWindow */
	private void dropPopup() {
		// Confirmation popup for discarding the draft; built and shown on each call.
		pop_drop = new PopupWindow(mactivity);

		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows_talk, null);

		ll_popupdrop = (LinearLayout) view.findViewById(R.id.ll_popup_talk);

		pop_drop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop_drop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_drop.setBackgroundDrawable(new BitmapDrawable());
		pop_drop.setFocusable(true);
		pop_drop.setOutsideTouchable(true);
		pop_drop.setContentView(view);
		ll_popupdrop.startAnimation(AnimationUtils.loadAnimation(mactivity,
				R.anim.activity_translate_in));
		// Hide the keyboard before showing the popup at the bottom of the screen.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(mactivity.getCurrentFocus()
					.getWindowToken(), 0);
		}
		pop_drop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent_talk);
		Button btn_drop = (Button) view
				.findViewById(R.id.item_popupwindows_talk_drop);

		Button btn_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_talk_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
			}
		});
		// Discard: clears the selected photos and resets Bimp.max so the next log starts with an
		// empty grid, then closes the screen.
		btn_drop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
				Bimp.clear();
				Bimp.max = 0;
				finish();
			}
		});
		// Cancel just closes the popup and keeps the draft.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();

			}
		});
	}

	private LinearLayout ll_popupdrop;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_worklogadd_back:
			// Back button: close any progress dialog, then read the three fields to decide whether
			// there is anything to lose.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			todaycontent = edit_worklogadd_todaycontent.getText().toString()
					.trim();
			tomorrowcontent = edit_worklogadd_tomorrowcontent.getText()
					.toString().trim();
			experiencecontent = edit_worklogadd_experiencecontent.getText()
					.toString().trim();
			// Leave at once only when all three fields are blank and no photo is selected;
			// otherwise ask through dropPopup.
			if (AppUtil.isTrimempty(todaycontent)
					&& AppUtil.isTrimempty(tomorrowcontent)
					&& AppUtil.isTrimempty(experiencecontent)
					&& Bimp.size() <= 0) {
				Bimp.clear();
				Bimp.max = 0;
				finish();
			} else {
				dropPopup();
			}

			break;
		case R.id.ll_worklogadd_choose:
			// Open the log-type picker; its rows come back to this method.
			popu_dialog.show();
			break;
		case R.id.img_worklogadd_ok:
			// Repeated quick taps are ignored so one log is not posted twice.
			if (AppUtil.isFastClick()) {

			} else {
				todaycontent = edit_worklogadd_todaycontent.getText()
						.toString().trim();
				tomorrowcontent = edit_worklogadd_tomorrowcontent.getText()
						.toString().trim();
				experiencecontent = edit_worklogadd_experiencecontent.getText()
						.toString().trim();

				// At least one text field must be filled; photos alone are not enough to post.
				if (AppUtil.isTrimempty(todaycontent)
						&& AppUtil.isTrimempty(tomorrowcontent)
						&& AppUtil.isTrimempty(experiencecontent)) {
					AppUtil.showToast(mactivity, "内容不能为空");
				} else {
					// 每次发表前清空imgpathlist
					imgpathlist = "";

					// The progress dialog stays up until log_handler or a failing upload callback
					// dismisses it.
					dialog = CustomProgressDialog.createDialog(mactivity,
							"正在发表...");
					dialog.show();
					if (Bimp.tempSelectBitmap.size() > 0) {
						// Compression runs on a worker thread: each selected image is decoded and
						// compressed into a map holding "inputstream" and "size", which
						// uploadAvatar reads; a null map is skipped and each bitmap is freed after
						// use.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// 发送多张图片
								List<Map<String, Object>> listmap_upload = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < Bimp.tempSelectBitmap
										.size(); i++) {
									Bitmap bmp = AlbumHelper
											.getHelper()
											.getImageForPath(
													Bimp.tempSelectBitmap
															.get(i)
															.getImagePath());
									Map<String, Object> map = AlbumHelper
											.getHelper().compressImageStream(bmp);
									if (map != null) {
										map.put("fileName",
												FileUtils.getImageName(Bimp.tempSelectBitmap
														.get(i).getImagePath()));
										listmap_upload.add(map);
									}
									if (bmp != null) {
										bmp.recycle();
									}
								}
								uploadAvatar(listmap_upload);
							}
						}).start();
					} else {
						// With no photos the log is posted straight away with an empty images
						// value.
						sendPlan();
					}
				}
			}
			break;
		case R.id.rl_worklogtype_day:
			// Each type row sets typelog (1 day, 2 week, 3 month), refreshes title and hints, and
			// closes the picker.
			typelog = 1;
			showTitle();
			popu_dialog.dismiss();
			break;
		case R.id.rl_worklogtype_week:
			typelog = 2;
			showTitle();
			popu_dialog.dismiss();
			break;
		case R.id.rl_worklogtype_month:
			typelog = 3;
			showTitle();
			popu_dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示标题
	 */
	private void showTitle() {
		// Values 1, 2 and 3 pick the title, the hints and the visible check mark; any other value
		// changes nothing.
		if (typelog == 1) {
			tv_worklogadd_title.setText("发日志");
			edit_worklogadd_todaycontent.setHint("请填写今日工作总结");
			edit_worklogadd_tomorrowcontent.setHint("请填写明日工作计划");
			edit_worklogadd_experiencecontent.setHint("请填写工作心得体会");

			img_worklogtype_day.setVisibility(View.VISIBLE);
			img_worklogtype_week.setVisibility(View.GONE);
			img_worklogtype_month.setVisibility(View.GONE);
		} else if (typelog == 2) {
			tv_worklogadd_title.setText("发周报");
			edit_worklogadd_todaycontent.setHint("请填写本周工作总结");
			edit_worklogadd_tomorrowcontent.setHint("请填写下周工作计划");
			edit_worklogadd_experiencecontent.setHint("请填写工作心得体会");

			img_worklogtype_day.setVisibility(View.GONE);
			img_worklogtype_week.setVisibility(View.VISIBLE);
			img_worklogtype_month.setVisibility(View.GONE);
		} else if (typelog == 3) {
			tv_worklogadd_title.setText("发月报");
			edit_worklogadd_todaycontent.setHint("请填写本月工作总结");
			edit_worklogadd_tomorrowcontent.setHint("请填写下月工作计划");
			edit_worklogadd_experiencecontent.setHint("请填写工作心得体会");

			img_worklogtype_day.setVisibility(View.GONE);
			img_worklogtype_week.setVisibility(View.GONE);
			img_worklogtype_month.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发布工作计划
	 */
	private void sendPlan() {
		// The POST is blocking network work, so it runs on a worker thread and hands its result to
		// log_handler.
		new Thread(new Runnable() {
			public void run() {
				// 提交日志数据
				String url = ASCPUtil.getdailyPostAddUrl();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The three content fields go in fixed slots 1 to 3 with empty titles.
				list.add(new BasicNameValuePair("title1", ""));
				list.add(new BasicNameValuePair("content1", todaycontent));
				list.add(new BasicNameValuePair("title2", ""));
				list.add(new BasicNameValuePair("content2", tomorrowcontent));
				list.add(new BasicNameValuePair("title3", ""));
				list.add(new BasicNameValuePair("content3", experiencecontent));
				list.add(new BasicNameValuePair("images", imgpathlist));
				// The type is sent as text, e.g. "2" for a weekly report.
				list.add(new BasicNameValuePair("dailyType", typelog + ""));
				list.add(new BasicNameValuePair("dailyTime", currdate));

				httpSend = HttpSend.getInstance(mactivity);

				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				// A Message with no what; log_handler only reads obj.
				log_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler log_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed for every reply, including a null one.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			// A null result or an unparsable reply only closes the dialog, with no message to the
			// user.
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// 刷新工作日志，到工作日志那块
						AppUtil.showToast(mactivity, "恭喜你,发表成功");
						// On success the list in WorklogActivity is refreshed through its static
						// instance, the photo selection is cleared and the screen closes.
						WorklogActivity.instance.listview.onHeaderRefresh();
						Bimp.clear();
						Bimp.max = 0;
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The FAIL code leads to refreshtoken instead of an error toast.
						refreshtoken();
					} else {
						// Any other code shows the server's message text.
						AppUtil.showToast(mactivity, map.get("message")
								.toString());
					}
				}
			}
		};
	};

	/**
	 * 上传图片二进制
	 */
	public void uploadAvatar(final List<Map<String, Object>> listmap) {

		// The upload uses the access token stored in the "oauth" preferences as a Bearer header.
		SharedPreferences spf = getSharedPreferences("oauth",
				Activity.MODE_PRIVATE);
		final String access_token = spf.getString("access_token", "");

		// 循环发送
		flag = true;
		// Counts successful uploads across callbacks, which may arrive in any order.
		final AtomicInteger n = new AtomicInteger();
		final HttpUtils http = new HttpUtils();
		String url = ASCPUtil.getuploadDailyImgUrl();
		final String authheader = "Bearer " + access_token;
		for (int i = 0; i < listmap.size(); i++) {
			Map<String, Object> map = listmap.get(i);
			InputStream inputstram = (InputStream) map.get("inputstream");
			long size = (Long) map.get("size");
			String fileName = map.get("fileName").toString();
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", authheader);
			// Each part is named by its 1-based position, e.g. "1" for the first photo.
			params.addBodyParameter(i + 1 + "", inputstram, size, fileName);

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							flag = false;
							AppUtil.showToast(mactivity, "图片上传失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String response = arg0.result;
							Map<String, Object> map = JsonAnalyze
									.getInstance().getbyJsonObject(response);
							if (map != null) {
								String code = map.get("code").toString();
								if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
									// With 3 photos, the first two successes append "path," and
									// the third appends its path and calls sendPlan, giving e.g.
									// "a,b,c" in the order the replies arrived.
									int _n = n.incrementAndGet();
									// A single photo gets no trailing comma and posts at once.
									if (listmap.size() == 1) {
										if (map != null) {
											imgpathlist += map.get("data")
													.toString();
										}
										sendPlan();
									} else if (_n < listmap.size()) {
										if (map != null) {
											imgpathlist += map.get("data")
													.toString() + ",";
										}

									} else if (_n == listmap.size()) {
										if (map != null) {
											imgpathlist += map.get("data")
													.toString();
										}
										sendPlan();
									}
								} else {
									/** 取消对话框 */
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}
									flag = false;
									AppUtil.showToast(mactivity, "图片上传失败");
								}
							}
						}
					});
			// 跳出循环
			if (!flag) {
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key checks only the three text fields, not the photo count, before
		// finishing or asking through dropPopup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			todaycontent = edit_worklogadd_todaycontent.getText().toString()
					.trim();
			tomorrowcontent = edit_worklogadd_tomorrowcontent.getText()
					.toString().trim();
			experiencecontent = edit_worklogadd_experiencecontent.getText()
					.toString().trim();
			if (AppUtil.isTrimempty(todaycontent)
					&& AppUtil.isTrimempty(tomorrowcontent)
					&& AppUtil.isTrimempty(experiencecontent)) {

				Bimp.clear();
				Bimp.max = 0;
				finish();

			} else {
				dropPopup();
			}
			// Returning true consumes the key, so the activity is closed only by the finish calls
			// above.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
