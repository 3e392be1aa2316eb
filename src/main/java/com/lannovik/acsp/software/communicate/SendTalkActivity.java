/*
 * Collects a text and the pictures in Bimp.tempSelectBitmap, then posts them in two stages. With
 * pictures, a worker thread decodes and compresses each file into an in-memory stream, and
 * upload_handler brings the list back to the main thread for uploadImages. Once every answer has a
 * guid, sendTalk posts the text with the joined guids on another worker thread, and talk_handler
 * shows the outcome. Without pictures, sendTalk runs at once with images empty. Bimp is cleared
 * after a successful post and on leaving, but kept after a failure so the user can send again.
 */
package com.lannovik.acsp.software.communicate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lannovik.acsp.software.setting.MyPostActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.FileUtils;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表交流: writes a talk with up to 9 pictures (picked into Bimp through AlbumActivity). The
 * pictures go up first to interacts/images (each answer carries its "guid"), then the talk is
 * posted to interacts/posts with the guids joined by commas. The extra "state" names the list
 * refreshed afterwards: 1 the community list, 2 MyPostActivity.
 */
public class SendTalkActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_sendtalk_back;
	private Button btn_sendtalk_send;
	private EditText edit_sendtalk_content;
	private GridView gv_sendtalk;
	private GridAdapter adapter;
	private Activity mactivity;
	private Dialog dialog = null;
	private HttpSend_Comm httpSend = null;
	/**
	 * Read from the "state" extra; getExtras() returns null when the intent has no extras, so the
	 * screen must be started with one.
	 */
	private int state = 1;
	private String content = "";
	/**
	 * Comma-joined guids of the uploaded pictures, reset before each send and left empty for a
	 * text-only post.
	 */
	private String images = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mactivity = this;
		state = getIntent().getExtras().getInt("state");

		btn_sendtalk_back = new Button(this);
		btn_sendtalk_back.setText("返回");
		TextView title = new TextView(this);
		title.setText("发表交流");
		btn_sendtalk_send = new Button(this);
		btn_sendtalk_send.setText("发表");
		LinearLayout root = titleBarPage(btn_sendtalk_back, title, btn_sendtalk_send, this);
		edit_sendtalk_content = new EditText(this);
		edit_sendtalk_content.setHint("说点什么吧...");
		edit_sendtalk_content.setGravity(Gravity.TOP);
		edit_sendtalk_content.setMinLines(5);
		root.addView(edit_sendtalk_content);
		gv_sendtalk = new GridView(this);
		gv_sendtalk.setNumColumns(4);
		root.addView(gv_sendtalk);
		setContentView(root);

		adapter = new GridAdapter(mactivity);
		gv_sendtalk.setAdapter(adapter);
		gv_sendtalk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// 最后一张图片，即添加图片
				if (position == Bimp.tempSelectBitmap.size()) {
					intent = new Intent(mactivity, AlbumActivity.class);
				} else {
					intent = new Intent(mactivity, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRestart() {
		// The album and gallery screens change Bimp.tempSelectBitmap.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity if it finishes
		// during a send.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sendtalk_back) {
			drop();
		} else if (v == btn_sendtalk_send) {
			// Returns early when AppUtil.isFastClick reports a repeated tap, so one tap sends
			// once.
			if (AppUtil.isFastClick()) {
				return;
			}
			content = edit_sendtalk_content.getText().toString().trim();
			if (AppUtil.isTrimempty(content)) {
				AppUtil.showToast(mactivity, "内容不能为空");
			} else if (AppUtil.isExpression(content)) {
				AppUtil.showToast(mactivity, "不支持表情输入!");
			} else if (!AppUtil.isNetworkAvailable(mactivity)) {
				AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
			} else {
				// Cleared first because the upload appends to it; otherwise a retry after a
				// failure would carry the previous guids.
				images = "";
				dialog = CustomProgressDialog.createDialog(mactivity, "正在发表...");
				dialog.show();
				if (Bimp.tempSelectBitmap.size() > 0) {
					new Thread(new Runnable() {
						public void run() {
							// Decoding and JPEG compression of up to nine pictures runs off the
							// main thread; each entry holds "inputstream", "size" and "fileName".
							final List<Map<String, Object>> listmap_upload = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
								String path = Bimp.tempSelectBitmap.get(i).getImagePath();
								Bitmap bmp = AlbumHelper.getHelper().getImageForPath(path);
								Map<String, Object> map = AlbumHelper.getHelper().compressImageStream(bmp);
								map.put("fileName", FileUtils.getImageName(path));
								listmap_upload.add(map);
								// Only the compressed bytes are needed from here on, so the
								// decoded bitmap is freed at once; an unreadable file still gets
								// an entry with an empty stream.
								if (bmp != null) {
									bmp.recycle();
								}
							}
							// xUtils is started from the main thread, where its callbacks come back.
							upload_handler.post(new Runnable() {
								public void run() {
									uploadImages(listmap_upload);
								}
							});
						}
					}).start();
				} else {
					sendTalk();
				}
			}
		}
	}

	Handler upload_handler = new Handler();

	/** 上传图片, one request a picture; the guids keep the pictures' order. */
	private void uploadImages(final List<Map<String, Object>> listmap) {
		SharedPreferences spf = getSharedPreferences("oauth", Activity.MODE_PRIVATE);
		String authheader = "Bearer " + spf.getString("access_token", "");
		// Answers can arrive in any order, so each guid goes into its own slot; n counts
		// successes, and failed makes the first error the only one reported.
		final String[] guids = new String[listmap.size()];
		final AtomicInteger n = new AtomicInteger();
		final boolean[] failed = new boolean[1];
		HttpUtils http = new HttpUtils();
		String url = ASCPUtil.getUserInteractsUrl() + "/images";
		for (int i = 0; i < listmap.size(); i++) {
			final int index = i;
			Map<String, Object> map = listmap.get(i);
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", authheader);
			// Each part is named by its 1-based index, so the first picture is sent as "1".
			params.addBodyParameter(i + 1 + "", (InputStream) map.get("inputstream"), (Long) map.get("size"),
					map.get("fileName").toString());
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					uploadFailed(failed);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(arg0.result);
					if (map == null || map.get("guid") == null) {
						uploadFailed(failed);
						return;
					}
					guids[index] = map.get("guid").toString();
					// Only the last success, once every slot is filled and nothing has failed,
					// builds the list and posts; with three pictures the third answer triggers it.
					if (n.incrementAndGet() == guids.length && !failed[0]) {
						for (int j = 0; j < guids.length; j++) {
							images += (j == 0 ? "" : ",") + guids[j];
						}
						sendTalk();
					}
				}
			});
		}
	}

	private void uploadFailed(boolean[] failed) {
		// The flag stops a second failure from dismissing again or showing a second toast, and
		// later successes skip posting because failed is set.
		if (!failed[0]) {
			failed[0] = true;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			AppUtil.showToast(mactivity, "图片上传失败");
		}
	}

	/** 发表交流 */
	private void sendTalk() {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("content", content));
				list.add(new BasicNameValuePair("images", images));
				httpSend = HttpSend_Comm.getInstance(mactivity);
				String result = httpSend.sendPostData(ASCPUtil.getUserInteractsUrl() + "/posts", list);
				Message msg = new Message();
				msg.obj = result;
				talk_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler talk_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			// A null result counts as failure; "401" also triggers a token refresh, after which
			// the user must send again; any other string is treated as success without being
			// parsed.
			if (result == null) {
				AppUtil.showToast(mactivity, "发表失败");
			} else if (result.equals("401")) {
				AppUtil.showToast(mactivity, "发表失败");
				refreshtoken();
			} else {
				AppUtil.showToast(mactivity, "恭喜你,发表成功");
				// Success uses up the selection and resets Bimp.max, so the next publishing screen
				// starts empty.
				Bimp.clear();
				Bimp.max = 0;
				// The lists refresh from page 1 and so show the new talk first.
				try {
					// state 2 refreshes MyPostActivity's list; any other value refreshes whichever
					// community lists exist. An exception from a missing list is swallowed so the
					// screen still closes.
					if (state == 2) {
						MyPostActivity.instance.listview.onHeaderRefresh();
					} else {
						if (CommunicateActivity.instance != null) {
							CommunicateActivity.instance.listview.onHeaderRefresh();
						}
						if (CommunicateFragment.instance != null) {
							CommunicateFragment.instance.listview.onHeaderRefresh();
						}
					}
				} catch (Exception e) {
				}
				finish();
			}
		}
	};

	/** Leaving drops the text and the picked pictures. */
	private void drop() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		Bimp.clear();
		// Bimp.max is reset together with the selection so it never stays above the selection
		// size.
		Bimp.max = 0;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The system back key runs the same drop as the back button, so it also discards the
		// selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			drop();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 已选图片九宫格, the last cell adds pictures */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The add cell disappears once nine pictures are picked. Example: three picked gives
			// four cells, the fourth being the add button.
			if (Bimp.tempSelectBitmap.size() == AlbumActivity.MAX_PICTURES) {
				return AlbumActivity.MAX_PICTURES;
			}
			return Bimp.tempSelectBitmap.size() + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The cell at index size is the add button, matching the onItemClick test that opens
			// the album.
			if (position == Bimp.tempSelectBitmap.size()) {
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
			} else {
				// Decodes at the cell's size on the main thread at each bind; a null result clears
				// the image so a recycled cell does not show another picture.
				Bitmap bmp = Bimp.decodeBitmapFromResource(Bimp.tempSelectBitmap.get(position).getImagePath(), image);
				if (bmp != null) {
					image.setImageBitmap(bmp);
				} else {
					image.setImageDrawable(null);
				}
			}
			return convertView;
		}
	}
}
