/*
 * Records a customer visit: the user types text, picks a customer, marks the visit, attaches up to
 * nine photos from the album or camera, and the device location is fetched on start. On confirm,
 * newVisit compresses each selected picture on a worker thread, uploadAvatar posts one request per
 * picture and joins the returned paths into imgpathlist, and sendNewVisit then posts the visit
 * form; the outer handler reports the result on the main thread. The selection lives in the static
 * Bimp.tempSelectBitmap list shared with the album and gallery screens, and is reset only when the
 * visit succeeds or is discarded. The public fields userclientname, id and the client coordinates
 * are never assigned here beyond their defaults; onResume and sendNewVisit read whatever they hold
 * when they run.
 */
package com.lannovik.acsp.software.customer.visit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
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

public class NewCustomerVisitActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_new_customer_visit_back;
	private ImageView img_loc;
	private ImageView img_ok;
	private RelativeLayout layout_customer_name;
	private RelativeLayout ll_marker;
	private ImageView iv_select;
	private TextView tv_customer_location;
	private TextView tv_customer_name;

	private GridView gv;
	private GridAdapter adapter;
	private EditText text_content;

	private PopupWindow pop;
	private LinearLayout ll_popup;

	/**
	 * Request code for the camera intent; onActivityResult handles only this case.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * File Uri the camera writes into; a fresh one is made on each grid tap and kept across
	 * activity recreation through onSaveInstanceState, so onActivityResult can still find the
	 * photo.
	 */
	private Uri newImageUri;

	/**
	 * Holds the most recently created instance for access from other classes, cleared when it is
	 * destroyed.
	 */
	public static NewCustomerVisitActivity instance = null;

	private PopupWindow pop_drop;
	private LinearLayout ll_popupdrop;

	/**
	 * Created in getLocation; started and stopped by startLocation, restartLocation, the listener
	 * and onDestroy.
	 */
	private LocationClient locationClient;

	/**
	 * These three stay null until a fix with a non-blank address arrives, and are then sent as-is
	 * by sendNewVisit.
	 */
	public String locationname;
	public String latitudeposition;
	public String longitudeposition;
	/**
	 * Scan interval passed to setScanSpan, so fixes keep arriving until the listener stops the
	 * client.
	 */
	private static final int UPDATE_TIME = 500;

	/**
	 * Shown in the customer name field by onResume when non-empty.
	 */
	public String userclientname = "";
	/**
	 * Sent as clientId and passed to CustomerListActivity.
	 */
	public String id = "";

	protected HttpSend httpSend;

	private NewCustomerVisitActivity mActivity;
	private Dialog dialog;
	/**
	 * Rebuilt on every send.
	 */
	protected ArrayList<NameValuePair> list;
	/**
	 * When both client coordinates are non-empty, sendNewVisit sends a distance from the device
	 * position.
	 */
	public String clientlatitudeposition = "";
	public String clientlongitudeposition = "";
	/**
	 * Toggled by the marker row and sent as status "1" or "0".
	 */
	protected boolean bIsMarkered = false;
	/**
	 * Comma-separated server paths of uploaded pictures, filled by the upload callbacks.
	 */
	protected String imgpathlist = "";
	/**
	 * Set true when uploads start and false after the first failure, so the failure toast appears
	 * once.
	 */
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_customer_visit);
		mActivity = this;
		instance = this;
		// Restores the camera target so a photo taken while the activity was rebuilt is not lost.
		if(savedInstanceState!=null){
			newImageUri = savedInstanceState.getParcelable("newImageUri");
		}
		// init must run first because startLocation writes into tv_customer_location, which init
		// looks up.
		init();
		getLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("newImageUri", newImageUri);
	}

	private void init() {
		btn_new_customer_visit_back = (Button) findViewById(R.id.btn_new_customer_visit_back);
		btn_new_customer_visit_back.setOnClickListener(this);
		img_ok = (ImageView) findViewById(R.id.img_ok);
		img_ok.setOnClickListener(this);
		
		
		img_loc = (ImageView) findViewById(R.id.img_loc);
		img_loc.setOnClickListener(this);
		layout_customer_name = (RelativeLayout) findViewById(R.id.layout_customer_name);
		layout_customer_name.setOnClickListener(this);
		ll_marker = (RelativeLayout) findViewById(R.id.ll_marker);
		ll_marker.setOnClickListener(this);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		iv_select.setImageResource(R.drawable.select_8);
		tv_customer_location = (TextView) findViewById(R.id.tv_customer_location);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);

		text_content = (EditText) findViewById(R.id.text_content);

		// Picker popup with album, camera and cancel buttons; it is shown from the grid's add
		// cell.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets taps outside the window
		// close it.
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
		// Tapping the area around the panel closes the popup, like cancel.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(NewCustomerVisitActivity.this,
						AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The full-size image goes to the Uri made by the grid tap that opened this popup.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		gv = (GridView) findViewById(R.id.noScrollgridview);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update starts the loading thread, which refreshes the grid once Bimp.max catches up.
		adapter = new GridAdapter(this);
		adapter.update();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new Uri is made on every tap, including taps that open the gallery.
				newImageUri = FileUtils.getNewImageUri();
				// The cell just after the last picture is the add cell; any other position opens
				// that picture.
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							NewCustomerVisitActivity.this,
							R.anim.activity_translate_in));
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (im.isActive()) {
						im.hideSoftInputFromWindow(NewCustomerVisitActivity.this
								.getCurrentFocus().getWindowToken(), 0);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				} else {
					intent = new Intent(NewCustomerVisitActivity.this,
							GalleryActivity.class);
					// The gallery receives the marker "1" and the tapped index.
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; the photo is added only while fewer than nine pictures are
			// selected.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == -1) {
				String path = newImageUri.getPath();
				// The photo is rotated by its stored degree, compressed and written back over the
				// same file, which then serves as both image and thumbnail.
				int degree = AlbumHelper.getHelper().readPictureDegree(path);
				Bitmap bm = AlbumHelper.getHelper().rotaingImageView(degree,
						AlbumHelper.getHelper().getImageForPath(path));
				FileUtils.saveBitmap(AlbumHelper.getHelper().compressImage(bm), new File(path));
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(path);
				takePhoto.setThumbnailPath(path);
				takePhoto.setSelected(true);
				Bimp.tempSelectBitmap.add(takePhoto);
				// Recycled only after the compressed copy has been saved.
				if (bm != null) {
					bm.recycle();
				}

			}
			break;
		}
	}

	// Asks whether to discard the unsent visit.
	private void dropPopup() {
		pop_drop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows_talk, null);

		ll_popupdrop = (LinearLayout) view.findViewById(R.id.ll_popup_talk);

		pop_drop.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		pop_drop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pop_drop.setBackgroundDrawable(new BitmapDrawable());
		pop_drop.setFocusable(true);
		pop_drop.setOutsideTouchable(true);
		pop_drop.setContentView(view);
		ll_popupdrop.startAnimation(AnimationUtils.loadAnimation(
				NewCustomerVisitActivity.this, R.anim.activity_translate_in));
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(NewCustomerVisitActivity.this
					.getCurrentFocus().getWindowToken(), 0);
		}
		pop_drop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent_talk);
		Button btn_drop = (Button) view
				.findViewById(R.id.item_popupwindows_talk_drop);
		Button btn_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_talk_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
			}
		});
		btn_drop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
				// Discarding clears the shared selection, the Bimp counter and draft text before
				// finishing.
				Bimp.clear();
				Bimp.max = 0;
				Bimp.text_temp_talk = "";
				NewCustomerVisitActivity.this.finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_drop.dismiss();
				ll_popupdrop.clearAnimation();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_customer_visit_back:
			// Closes any progress dialog left from a submit.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Leaves at once when the text is blank and no pictures are chosen; otherwise asks
			// before discarding.
			if (AppUtil.isTrimempty(text_content.getText().toString())
					&& Bimp.size() <= 0) {
				finish();
			} else {
				dropPopup();
			}

			break;
		case R.id.img_ok:
			// The submit runs only when AppUtil.isFastClick returns false; content and customer
			// name must both be non-empty.
			if (!AppUtil.isFastClick()) {
				if (!text_content.getText().toString().equalsIgnoreCase("")) {
					if (!tv_customer_name.getText().toString()
							.equalsIgnoreCase("")) {
						// Cleared so a retry does not append onto paths from an earlier attempt.
						imgpathlist = "";
						newVisit();
					} else {
						AppUtil.showToast(mActivity, "客户不能为空！请重新填写！");
					}
				} else {
					AppUtil.showToast(mActivity, "内容不能为空！请重新填写！");
				}
			}
			break;
		case R.id.layout_customer_name:
			// The current id is passed to the customer list.
			Intent intent = new Intent(this, CustomerListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_loc:
			restartLocation();
			break;
		case R.id.ll_marker:
			if (bIsMarkered) {
				bIsMarkered = false;
				iv_select.setImageResource(R.drawable.select_8);
			} else {
				bIsMarkered = true;
				iv_select.setImageResource(R.drawable.select_8_active);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the selected pictures read by position from Bimp.tempSelectBitmap, plus the add cell;
	 * getItem returns null and getItemId 0, and selectedPosition and shape are only stored.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		// One extra cell for the add button until nine pictures are chosen.
		public int getCount() {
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
		 * Grid cell: the add button after the last picture, otherwise the picture.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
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

			// The add cell shows a fixed icon decoded from resources.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String imagepath = Bimp.tempSelectBitmap.get(position)
						.getImagePath();
				// A failed decode clears the image so a reused cell does not keep an earlier
				// picture.
				Bitmap bmp = Bimp.decodeBitmapFromResource(imagepath,
						holder.image);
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
		 * Created on the main thread during init, so the loading thread's messages refresh the
		 * outer adapter on the UI thread.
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

		// Catches Bimp.max up with the selection, refreshing the grid on each step.
		public void loading() {
			// Example: with max 2 and five pictures, the loop raises max to 3, 4 and 5, posting
			// one refresh each, then posts a final one when they match, four refreshes in all.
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
	public void onResume() {
		super.onResume();
		// Returning from the album, gallery or camera may have changed the selection, so the grid
		// is refreshed.
		if (adapter != null) {
			adapter.update();
		}
		// An empty name leaves the field as it is.
		if(!userclientname.equalsIgnoreCase("")){
			tv_customer_name.setText(userclientname);
		}
	}

	private void getLocation() {
		// GPS on and address lookup requested; fixes repeat every UPDATE_TIME until the listener
		// stops the client.
		locationClient = new LocationClient(mActivity);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setProdName("CloudPoint");
		option.setScanSpan(UPDATE_TIME);

		locationClient.setLocOption(option);
		// Stops locating once an address has been received.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					StringBuffer sb = new StringBuffer(256);
					int id = location.getLocType();
					String locationname = location.getAddrStr();
					String name_strbuf = tv_customer_location.getText().toString().trim();
					// A fix is accepted only with a non-blank address; coordinates become strings
					// by concatenation.
					if (!AppUtil.isTrimempty(locationname)) {
						latitudeposition = location.getLatitude() + "";
						longitudeposition = location.getLongitude() + "";
						// Qualified because the local locationname hides the field.
						NewCustomerVisitActivity.this.locationname = locationname;
						tv_customer_location.setText(NewCustomerVisitActivity.this.locationname);
						locationClient.stop();
					}
				}
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		startLocation();
	}

	/**
	 * Shows the relocating text, stops a running client, then starts it and requests a fix whether
	 * or not GPS is on.
	 */
	public void restartLocation() {
		tv_customer_location.setText("重新定位中...");
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
			if (!this.isGpsEnable()) {
				locationClient.start();
				locationClient.requestLocation();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}

	/**
	 * If the client is already running this call only stops it; otherwise it starts and requests a
	 * fix.
	 */
	public void startLocation() {
		tv_customer_location.setText("正在定位中...");
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				if (!this.isGpsEnable()) {
					locationClient.start();
					locationClient.requestLocation();
				} else {
					locationClient.start();
					locationClient.requestLocation();
				}
			}
		}
	}

	/**
	 * Reports whether the GPS provider is switched on in the system location settings.
	 */
	private boolean isGpsEnable() {
		LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/**
	 * The progress dialog stays up until the outer handler or an upload failure dismisses it.
	 */
	private void newVisit() {
		dialog = CustomProgressDialog.createDialog(this,
				"正在添加拜访...");
        dialog.show();
		if (Bimp.tempSelectBitmap.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> listmap_upload = new ArrayList<>();
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {

						// Each picture is decoded and compressed into a map whose "inputstream"
						// and "size" entries uploadAvatar reads; fileName is added here.
						Bitmap bmp = AlbumHelper.getHelper().getImageForPath(
								Bimp.tempSelectBitmap.get(i).getImagePath());

						Map<String, Object> map = AlbumHelper.getHelper()
								.compressImageStream(bmp);
						
						map.put("fileName",
								FileUtils.getImageName(Bimp.tempSelectBitmap
										.get(i).getImagePath()));
						if (map != null) {
							listmap_upload.add(map);
						}
						if (bmp != null) {
							bmp.recycle();
						}
					}
					// Called on this worker thread once every picture is compressed.
					uploadAvatar(listmap_upload);
				}
			}).start();
		} else {
			sendNewVisit();
		}
	}

	/**
	 * Reads the access token from the "oauth" preferences and sends it as a Bearer header, posting
	 * each picture in its own request with a body part named by its 1-based index: three pictures
	 * give parts "1", "2" and "3".
	 */
	public void uploadAvatar(List<Map<String, Object>> listmap) {

		SharedPreferences spf = getSharedPreferences("oauth", MODE_PRIVATE);
		String access_token = spf.getString("access_token", "");
		flag = true;
		// Counts finished successful uploads across callbacks, deciding when the joined path list
		// is complete.
		AtomicInteger n = new AtomicInteger();
		HttpUtils http = new HttpUtils();
		String url = ASCPUtil.getSendImageUrl();
        String authheader = "Bearer " + access_token;
		for (int i = 0; i < listmap.size(); i++) {
			Map<String, Object> map = listmap.get(i);
			InputStream inputstram = (InputStream) map.get("inputstream");
			long size = (Long) map.get("size");
			String fileName = map.get("fileName").toString();
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", authheader);
			params.addBodyParameter(i + 1 + "", inputstram, size, fileName);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							// Any failed upload closes the dialog; the flag keeps further failures
							// from showing the toast again.
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							if (flag) {
								AppUtil.showToast(mActivity, "添加拜访失败,请重新添加");
							}
							flag = false;
						}

						// Collects the returned paths comma-separated; the visit is sent after the last upload.
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String response = responseInfo.result;
							Map<String, Object> map = JsonAnalyze.getInstance()
									.getbyJsonObject(response);
							// Paths are appended in the order callbacks run. Example with three
							// pictures: counts 1 and 2 append "a," and "b,", count 3 appends "c"
							// and sends, giving "a,b,c".
							int _n = n.incrementAndGet();
							// A single picture needs no separator and sends right after its one
							// response.
							if (listmap.size() == 1) {
								if (map != null) {
									imgpathlist += map.get("data").toString();
								}
								sendNewVisit();
							} else {
								if (_n < listmap.size()) {
									if (map != null) {
										imgpathlist += map.get("data")
												.toString() + ",";
									}
								} else if (_n == listmap.size()) {
									if (map != null) {
										imgpathlist += map.get("data")
												.toString();
									}
									sendNewVisit();
								}
							}
						}
					});
			// Stops issuing further requests once a failure has cleared the flag.
			if (!flag) {
				break;
			}
		}
	}

	/**
	 * Builds the visit form and posts it on a worker thread, then hands the result to the outer
	 * handler.
	 */
	private void sendNewVisit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mActivity);
				String url = ASCPUtil.getclientVisitAddUrl();
				list = new ArrayList<>();
				list.add(new BasicNameValuePair("clientId", id));
				list.add(new BasicNameValuePair("content", text_content
						.getText().toString()));
				list.add(new BasicNameValuePair("longitudePosition",
						longitudeposition));
				list.add(new BasicNameValuePair("latitudePosition",
						latitudeposition));
				list.add(new BasicNameValuePair("locationName", locationname));
				list.add(new BasicNameValuePair("status", bIsMarkered?"1":"0"));
				list.add(new BasicNameValuePair("images", imgpathlist));
				// With both client coordinates present, the distance is truncated to whole meters
				// with the "米" suffix, e.g. 123.7 gives "123米"; a parse failure, such as missing
				// device coordinates, sends an empty distance.
				if(clientlongitudeposition!=null&&clientlatitudeposition!=null){
					if(clientlongitudeposition.equalsIgnoreCase("")||clientlatitudeposition.equalsIgnoreCase("")){
						list.add(new BasicNameValuePair("distance", ""));
					}else{
						try{
							double distance = DistanceUtil
									.getDistance(new LatLng(Double.parseDouble(latitudeposition), Double.parseDouble(longitudeposition)),
									new LatLng(Double.parseDouble(clientlatitudeposition), Double.parseDouble(clientlongitudeposition)));
							int dis = (int)distance;
							list.add(new BasicNameValuePair("distance", dis+"米"));
						}catch(Exception e){
							list.add(new BasicNameValuePair("distance", ""));
						}
					}
				}else{
					list.add(new BasicNameValuePair("distance", ""));
				}
				// Blocking call, hence the worker thread.
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				// what is 0 only when the response parses and its code equals RESPONSE_CODE_OK;
				// anything else, including an unparsable reply, gives 1.
				msg.what = map != null && SystemConstant.RESPONSE_CODE_OK.equals(String.valueOf(map.get("code"))) ? 0 : 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built on the main thread with the activity, so results from sendNewVisit's thread are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Status 0 (the server's OK code) counts as success. Only then is the shared Bimp
			// selection and draft text cleared and the screen closed.
			int status = msg.what;
			if (status == 0) {
				AppUtil.showToast(mActivity, "恭喜你，添加拜访成功");
				Bimp.clear();
    			Bimp.max = 0;
    			Bimp.text_temp_talk = "";
    			try{
	    			// Refreshes the matching list on CustomerVisitActivity by its type; any
	    			// exception, such as no live instance, is ignored so the screen still closes.
	    			int type = CustomerVisitActivity.instance.type;
	    			if (type==1){
	    				CustomerVisitActivity.instance.customerListFragment.listview.onHeaderRefresh();
	    			}else if (type==2){
	    				CustomerVisitActivity.instance.detail_ListFragment.listview.onHeaderRefresh();
	    			}else if (type==3){
	    				CustomerVisitActivity.instance.detail_ListFragment.listview.onHeaderRefresh();
	    			}
    			}catch(Exception e){
    				
    			}
				finish();
			} else {
				AppUtil.showToast(mActivity, "添加拜访失败,请重新添加");
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Stops location updates so no fix arrives after the screen is gone.
		if (locationClient != null) {
			locationClient.stop();
		}
		// Cleared only if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the on-screen back button: closes the dialog, then finishes or asks before
		// discarding.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (AppUtil.isTrimempty(text_content.getText().toString())
					&& Bimp.size() <= 0) {
				finish();
			} else {
				dropPopup();
			}
			// The back key is reported as handled, so the system's default back action never runs;
			// leaving happens only through finish() or the discard popup.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
