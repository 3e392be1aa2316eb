/*
 * Collects a new order from the user (text content, a deadline, executioners, copy recipients and
 * up to nine pictures) and posts it to the server. The picture selection lives in the static
 * Bimp.tempSelectBitmap list, which the grid, the camera result, the album screens and the discard
 * paths all read or clear. Submitting checks the input and shows a progress dialog. Pictures are
 * then compressed on a worker thread and uploaded one request each with a bearer token read from
 * the "oauth" preferences. The returned paths are joined into imgpathlist, and sendOrder posts the
 * form, with order_handler handling the reply on the UI thread.
 */
package com.lannovik.acsp.software.order;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderAddActivity extends BaseActivity implements OnClickListener {
	/**
	 * pop offers the picture sources (album, camera, cancel); pop_drop asks whether to discard an
	 * unsaved draft.
	 */
	private PopupWindow pop = null;
	private PopupWindow pop_drop = null;
	private LinearLayout ll_popup;
	private LinearLayout ll_popupdrop;
	/**
	 * File the camera writes its photo to; a fresh one is made on every grid tap and kept in the
	 * saved instance state so onActivityResult can still find it if the activity is recreated
	 * while the camera is open.
	 */
	private Uri newImageUri;
	/**
	 * Set in onCreate to point to the latest instance of this screen, cleared when it is destroyed.
	 */
	public static OrderAddActivity instance = null;
	private GridView gv;
	private GridAdapter adapter;

	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private Button btn_orderadd_back;
	private ImageView img_orderadd_ok;
	private EditText edit_orderadd_content;
	private RelativeLayout rl_orderadd_finishtime;
	private TextView text_orderadd_finishtime;
	private RelativeLayout rl_orderadd_copy;
	private RelativeLayout rl_orderadd_executioner;

	public TextView text_orderadd_copy;
	public TextView text_orderadd_executioner;

	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	private Dialog dialog = null;

	/**
	 * Only the date part of cal_finish is used; the hour and minute are held separately and joined
	 * in onClick and popuDateTimeDialog.
	 */
	private Calendar cal_finish;
	private int hour_finish;
	private int minute_finish;

	private String content = "";
	/**
	 * Comma-separated server paths of the uploaded pictures, sent as the "images" field; reset
	 * before each submit.
	 */
	private String imgpathlist = "";
	/**
	 * Deadline as yyyyMMddHHmmss, built on submit.
	 */
	private String endTime = "";

	/**
	 * Chosen executioners; ids must not be empty to submit and are sent as "accountIds".
	 */
	public String ids = "";
	public String names = "";

	/**
	 * Copy recipients: coll_ids is sent as "notifier" and dep_ids as "notifierOrgIds".
	 */
	public String coll_ids = "";
	public String coll_names = "";
	public String dep_ids = "";
	public String dep_names = "";

	private List<Map<String, Object>> listmap_executioner = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_copy = new ArrayList<Map<String, Object>>();

	/**
	 * Set true when uploads start and false on any failed upload, which stops the loop that issues
	 * further requests.
	 */
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_add);
		mactivity = this;
		instance = this;
		if (savedInstanceState != null) {
			// Restoring the URI matters because the camera result arrives after a possible
			// recreation; without it getPath in onActivityResult would have nothing to read.
			newImageUri = savedInstanceState.getParcelable("newImageUri");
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
		// The progress dialog is dismissed before the window goes away so it is not left attached
		// to a dead activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
		// Only clear the static reference if it still points here, so an older instance being
		// destroyed does not clear a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	private void init() {
		btn_orderadd_back = (Button) findViewById(R.id.btn_orderadd_back);
		img_orderadd_ok = (ImageView) findViewById(R.id.img_orderadd_ok);
		edit_orderadd_content = (EditText) findViewById(R.id.edit_orderadd_content);
		rl_orderadd_finishtime = (RelativeLayout) findViewById(R.id.rl_orderadd_finishtime);
		text_orderadd_finishtime = (TextView) findViewById(R.id.text_orderadd_finishtime);
		rl_orderadd_copy = (RelativeLayout) findViewById(R.id.rl_orderadd_copy);
		rl_orderadd_executioner = (RelativeLayout) findViewById(R.id.rl_orderadd_executioner);

		text_orderadd_copy = (TextView) findViewById(R.id.text_orderadd_copy);
		text_orderadd_executioner = (TextView) findViewById(R.id.text_orderadd_executioner);

		btn_orderadd_back.setOnClickListener(this);
		img_orderadd_ok.setOnClickListener(this);
		rl_orderadd_finishtime.setOnClickListener(this);
		rl_orderadd_copy.setOnClickListener(this);
		rl_orderadd_executioner.setOnClickListener(this);

		// Default deadline: tomorrow at 18:00
		cal_finish = Calendar.getInstance();
		cal_finish.add(Calendar.DAY_OF_YEAR, 1);
		hour_finish = 18;
		minute_finish = 0;
		text_orderadd_finishtime.setText(DateUtil.getTomorrowDay());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_orderadd_back:

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Leaving with no text and no pictures quits at once and resets the shared selection;
			// otherwise the user must confirm through dropPopup.
			content = edit_orderadd_content.getText().toString().trim();
			if (AppUtil.isTrimempty(content) && Bimp.size() <= 0) {
				Bimp.clear();
				Bimp.max = 0;
				finish();
				return;

			} else {
				dropPopup();
			}
			break;
		case R.id.img_orderadd_ok:

			// isFastClick drops rapid repeated taps, so one submission does not start several
			// uploads.
			if (!AppUtil.isFastClick()) {
				content = edit_orderadd_content.getText().toString().trim();
				// Calendar months are zero-based, hence the +1; seconds are always 0. For example
				// month index 2, day 5, 18:00 ends in "0305180000".
				endTime = String.format("%04d%02d%02d%02d%02d%02d", cal_finish.get(Calendar.YEAR), cal_finish.get(Calendar.MONTH) + 1, cal_finish.get(Calendar.DAY_OF_MONTH), hour_finish, minute_finish, 0);

				// Content is checked before the executioner, so only the first missing field is
				// reported.
				if (AppUtil.isTrimempty(content)) {
					AppUtil.showToast(mactivity, "指令内容不能为空");
					return;
				} else {
					if (AppUtil.isTrimempty(ids)) {
						AppUtil.showToast(mactivity, "执行人不能为空");
						return;
					} else {
						// Clearing here stops paths from an earlier failed attempt from being sent
						// again.
						imgpathlist = "";
						// This dialog is dismissed by order_handler, by an upload failure, by
						// the back button or when the screen is destroyed.
						dialog = CustomProgressDialog.createDialog(mactivity, "正在发布...");
						dialog.show();
						if (Bimp.tempSelectBitmap.size() > 0) {
							// Compress the selected images off the UI thread, then upload them
							new Thread(new Runnable() {

								@Override
								public void run() {
									List<Map<String, Object>> listmap_upload = new ArrayList<Map<String, Object>>();
									// Each selected file is decoded and compressed into a map
									// carrying "inputstream" and "size", the keys uploadAvatar
									// reads, plus the file name; pictures that fail to compress
									// are skipped.
									for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
										Bitmap bmp = AlbumHelper.getHelper().getImageForPath(Bimp.tempSelectBitmap.get(i).getImagePath());
										Map<String, Object> map = AlbumHelper.getHelper().compressImageStream(bmp);
										if (map != null) {
											map.put("fileName", FileUtils.getImageName(Bimp.tempSelectBitmap.get(i).getImagePath()));
											listmap_upload.add(map);
										}

										// The full decoded bitmap is freed as soon as its
										// compressed stream exists, so only one is held at a time.
										if (bmp != null) {
											bmp.recycle();
										}
									}
									// If every picture failed to compress, the order is still
									// sent, just without images.
									if (listmap_upload.isEmpty()) {
										sendOrder();
									} else {
										uploadAvatar(listmap_upload);
									}
								}
							}).start();
							return;

						} else {
							// With no pictures the order goes out at once with an empty images
							// field.
							sendOrder();
						}

					}

				}
			}

			break;
		case R.id.rl_orderadd_finishtime:
			popuDateTimeDialog();
			break;
		case R.id.rl_orderadd_copy:
			// The current copy selection is passed as extras to CopyRangeActivity.
			intent = new Intent(mactivity, CopyRangeActivity.class);
			bundle = new Bundle();
			bundle.putString("coll_ids", coll_ids);
			bundle.putString("coll_names", coll_names);
			bundle.putString("dep_ids", dep_ids);
			bundle.putString("dep_names", dep_names);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_orderadd_executioner:
			intent = new Intent(mactivity, ExecutiveActivity.class);
			bundle = new Bundle();
			bundle.putString("ids", ids);
			bundle.putString("names", names);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private void initgvpopu() {

		pop = new PopupWindow(mactivity);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn1 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btn2 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btn3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the buttons closes the popup like cancel.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn1.setOnClickListener(new OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(mactivity, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves its full-size photo to newImageUri, which the grid tap that
				// opened this popup has just set.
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

		gv = (GridView) findViewById(R.id.gv_orderadd);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(mactivity);
		adapter.update();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A new target URI is made on every tap, before the code knows whether the camera
				// will be used.
				newImageUri = FileUtils.getNewImageUri();

				// The last cell is the "add picture" button
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(mactivity, R.anim.activity_translate_in));
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (im.isActive()) {
						// The keyboard is hidden first so it does not cover the popup at the
						// bottom.
						im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), 0);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {
					// Tapping a picture opens the gallery at that index, passed as "ID".
					intent = new Intent(mactivity, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRestart() {
		// Reloads the grid when returning from the album, gallery or camera, since they may have
		// changed Bimp.tempSelectBitmap.
		adapter.update();
		super.onRestart();
	}

	/**
	 * Reads Bimp.tempSelectBitmap directly instead of keeping its own list, so it must be
	 * refreshed after the shared selection changes.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;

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

		@Override
		public int getCount() {
			// At most nine cells: with nine pictures the add cell is dropped, otherwise there is
			// one extra; four pictures give five cells.
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell at index size is the add button.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String imagepath = Bimp.tempSelectBitmap.get(position).getImagePath();
				// If the picture cannot be decoded the cell is cleared, so a recycled view does
				// not keep showing another picture.
				Bitmap bmp = Bimp.decodeBitmapFromResource(imagepath, holder.image);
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
		 * Created on the UI thread with the adapter, so messages from loading's worker thread
		 * refresh the grid on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Counts Bimp.max up to the selection size one step at a time, posting a refresh after
		 * each step and once more at the end; from 0 with three pictures it sends four refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// Advance Bimp.max up to the number of selected images, refreshing the grid each step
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
			if (resultCode == RESULT_OK) {
				// A photo taken while nine pictures are already selected is dropped.
				if (Bimp.tempSelectBitmap.size() < 9) {
					String path = newImageUri.getPath();
					// The photo is turned upright using its stored rotation, compressed and
					// written back over the same file, so later decoding and uploading use the
					// corrected version.
					int degree = AlbumHelper.getHelper().readPictureDegree(path);
					Bitmap rotaingImageView = AlbumHelper.getHelper().rotaingImageView(degree, AlbumHelper.getHelper().getImageForPath(path));
					
					FileUtils.saveBitmap(AlbumHelper.getHelper().compressImage(rotaingImageView), new File(path));

					// The photo serves as its own thumbnail and is added already selected.
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(path);
					takePhoto.setThumbnailPath(path);
					takePhoto.setSelected(true);
					Bimp.tempSelectBitmap.add(takePhoto);
					if (rotaingImageView != null) {
						rotaingImageView.recycle();
					}
				}
			}
			break;

		}
	}

	private void dropPopup() {
		// A new popup is built on every call and shown at once.
		pop_drop = new PopupWindow(mactivity);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows_talk, null);
		ll_popupdrop = (LinearLayout) view.findViewById(R.id.ll_popup_talk);

		pop_drop.setWidth(LayoutParams.MATCH_PARENT);
		pop_drop.setHeight(LayoutParams.WRAP_CONTENT);
		pop_drop.setBackgroundDrawable(new BitmapDrawable());
		pop_drop.setFocusable(true);
		pop_drop.setOutsideTouchable(true);
		pop_drop.setContentView(view);

		ll_popupdrop.startAnimation(AnimationUtils.loadAnimation(mactivity, R.anim.activity_translate_in));
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(mactivity.getCurrentFocus().getWindowToken(), 0);
		}
		pop_drop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent_talk);
		Button btn_drop = (Button) view.findViewById(R.id.item_popupwindows_talk_drop);
		Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_talk_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
			}
		});
		btn_drop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
				// Discarding resets the shared selection and counter so the next compose screen
				// starts empty.
				Bimp.clear();
				Bimp.max = 0;
				finish();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();

			}
		});
	}

	/**
	 * Runs on the compression thread and sends one multipart POST per picture; the replies arrive
	 * later, and only when all have succeeded does sendOrder run.
	 */
	public void uploadAvatar(List<Map<String, Object>> listmap) {
		SharedPreferences spf = getSharedPreferences("oauth", Context.MODE_PRIVATE);
		String access_token = spf.getString("access_token", "");
		flag = true;
		// Counts finished uploads; the order is sent once all have succeeded
		final AtomicInteger n = new AtomicInteger();
		HttpUtils http = new HttpUtils();
		String url = ASCPUtil.getuploadInstructionImgUrl();
		// Token from the "oauth" preferences, empty if none is stored.
		String authheader = "Bearer " + access_token;

		for (int i = 0; i < listmap.size(); i++) {
			Map<String, Object> map = listmap.get(i);
			InputStream inputstram = (InputStream) map.get("inputstream");
			long size = (Long) map.get("size");
			String fileName = map.get("fileName").toString();
			final List<Map<String, Object>> list = listmap;
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", authheader);
			// Each picture goes in a part named by its 1-based position in the list.
			params.addBodyParameter(String.valueOf(i + 1), inputstram, size, fileName);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					AppUtil.showToast(mactivity, "图片上传失败");
					flag = false;
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String response = responseInfo.result;
					System.out.println("response=" + response);
					Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(response);
					// Code from the parsed JSON reply, or empty if the reply could not be parsed.
					String code = map != null ? map.get("code").toString() : "";
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// n counts successful replies; only the reply that brings it to the list
						// size sends the order. With three pictures the first two append "path,"
						// and the third appends "path" and sends, so paths follow reply order.
						int _n = n.incrementAndGet();
						// A single picture is added without a separator and sent at once.
						if (list.size() == 1) {
							if (map != null) {
								imgpathlist += map.get("data").toString();
							}
							sendOrder();
						} else {
							if (_n < list.size()) {
								if (map != null) {
									imgpathlist += map.get("data").toString() + ",";
								}
							} else if (_n == list.size()) {
								if (map != null) {
									imgpathlist += map.get("data").toString();
								}
								sendOrder();
							}
						}

					} else {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						flag = false;
						AppUtil.showToast(mactivity, "图片上传失败");
					}

				}
			});
			// Stops issuing requests once a failure has been recorded.
			if (!flag) {
				return;

			}
		}

	}

	/**
	 * Does the network post on a new thread, reading the fields that onClick and the upload
	 * callbacks filled in, then hands the raw reply to order_handler.
	 */
	private void sendOrder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getinstructionPostAddUrl();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("content", content));
				list.add(new BasicNameValuePair("endTime", endTime));
				list.add(new BasicNameValuePair("images", imgpathlist));
				list.add(new BasicNameValuePair("notifier", coll_ids));
				list.add(new BasicNameValuePair("notifierOrgIds", dep_ids));
				list.add(new BasicNameValuePair("accountIds", ids));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				order_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the UI thread and always closes the progress dialog. A null reply or unparsable JSON
	 * does nothing more. Success refreshes the order list, resets the selection and closes the
	 * screen. The fail code calls refreshtoken, and any other code shows the server's message.
	 */
	Handler order_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,指令添加成功");
						try {
							// Any exception from this call, such as a null instance or list, is
							// caught and ignored, so the order screen still closes.
							OrderActivity.instance.listview.onHeaderRefresh();
						} catch (Exception e) {
						}

						Bimp.clear();
						Bimp.max = 0;
						finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {

						refreshtoken();

					} else {
						AppUtil.showToast(mactivity, map.get("message").toString());
					}

				}
			}

		}
	};

	@SuppressWarnings("deprecation")
	private void popuDateTimeDialog() {
		AlertDialog.Builder buidle = new AlertDialog.Builder(mactivity);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		buidle.setView(view);
		buidle.setTitle("选择完成时间");
		// The pickers open on the current deadline, so cancelling leaves it as it was.
		datePicker.init(cal_finish.get(Calendar.YEAR), cal_finish.get(Calendar.MONTH), cal_finish.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(hour_finish);
		timePicker.setCurrentMinute(minute_finish);
		buidle.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// The picker values are formatted as "yyyy-MM-dd HH:mm", turned into a timestamp
				// by DateUtil and compared with System.currentTimeMillis().
				long finish_time = Long.parseLong(DateUtil.DateforTimeStamp(String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute()), "yyyy-MM-dd HH:mm"));
				long curr_time = System.currentTimeMillis();
				// The deadline must lie in the future
				if (finish_time > curr_time) {
					// The new deadline is stored only once it passes the check; a rejected choice
					// leaves cal_finish and the hour and minute untouched.
					cal_finish.set(Calendar.YEAR, datePicker.getYear());
					cal_finish.set(Calendar.MONTH, datePicker.getMonth());
					cal_finish.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					hour_finish = timePicker.getCurrentHour();
					minute_finish = timePicker.getCurrentMinute();
					String time = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
					// The label shows the date and weekday name, then the HH:mm time.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd E ");
					text_orderadd_finishtime.setText(df.format(cal_finish.getTime()) + time);
				} else {
					AppUtil.showToast(mactivity, "完成时间需要大于当前时间");
				}

			}
		});
		buidle.setNegativeButton("取消", null);
		// This local dialog shadows the field, so the date dialog never takes the progress
		// dialog's place.
		AlertDialog dialog = buidle.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key the same way as the on-screen back button; returning true
		// stops the default handling from closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			content = edit_orderadd_content.getText().toString().trim();
			if (AppUtil.isTrimempty(content) && Bimp.size() <= 0) {
				Bimp.clear();
				Bimp.max = 0;
				finish();

			} else {
				dropPopup();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
