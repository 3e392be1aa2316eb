/*
 * Shows a camera's live stream frame by frame. onCreate builds the screen, listens for the "drop"
 * broadcast, registers as BridgeService's play listener and starts the stream. Each frame arrives
 * through callBackVideoData, is decoded there and handed to video_handler, which shows it on the
 * main thread. onDestroy undoes the three registrations.
 */
package com.lannovik.acsp.software.ipcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * 视频播放: plays the live stream of the camera in SystemValue, which CameraManageActivity has
 * connected. Closes when CameraManageActivity's "drop" broadcast reports the connection lost.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener, BridgeService.PlayInterface {
	/** 主码流 */
	private static final int STREAM_MAIN = 10;

	private Button btn_play_back;
	private ImageView img_play_video;
	private TextView text_play_message;
	private String did;
	private DropReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device id is read once here; the stream started and stopped later is for this id
		// even if SystemValue changes.
		did = SystemValue.deviceId;
		btn_play_back = new Button(this);
		btn_play_back.setText("返回");
		TextView title = new TextView(this);
		title.setText(did);
		LinearLayout root = titleBarPage(btn_play_back, title, null, this);
		text_play_message = new TextView(this);
		text_play_message.setText("正在加载视频...");
		text_play_message.setGravity(Gravity.CENTER);
		root.addView(text_play_message);
		img_play_video = new ImageView(this);
		img_play_video.setScaleType(ImageView.ScaleType.FIT_CENTER);
		img_play_video.setBackgroundResource(R.color.black);
		root.addView(img_play_video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		receiver = new DropReceiver();
		registerReceiver(receiver, new IntentFilter("drop"));
		// The listener is set before the stream starts so the first frames have somewhere to go.
		BridgeService.setPlayInterface(this);
		NativeCaller.StartPPPPLivestream(did, STREAM_MAIN);
	}

	/** Frames arrive on the library's thread and are shown on the main thread. */
	@Override
	public void callBackVideoData(String did, byte[] videobuf, int len, int width, int height) {
		// Frames that fail to decode are skipped, so the last good frame stays on screen.
		Bitmap bmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
		if (bmp != null) {
			Message msg = video_handler.obtainMessage();
			msg.obj = bmp;
			video_handler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread.
	 */
	Handler video_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first decoded frame hides the loading text; later frames only replace the
			// picture.
			text_play_message.setVisibility(View.GONE);
			img_play_video.setImageBitmap((Bitmap) msg.obj);
		}
	};

	/** Connection status 0-2 is connecting/initialing/online; any other means the camera is gone. */
	private class DropReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 2, which counts as online, so the screen stays open.
			int param = intent.getIntExtra("ifdrop", 2);
			// Example: a status of 3 shows the toast and closes the screen, while 0, 1 and 2 are
			// ignored.
			if (param != 0 && param != 1 && param != 2) {
				AppUtil.showToast(PlayActivity.this, "摄像机连接已断开");
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_play_back) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clearing the listener stops frames still arriving from reaching this destroyed activity.
		BridgeService.setPlayInterface(null);
		// Stops the stream for the same device id it was started with.
		NativeCaller.StopPPPPLivestream(did);
	}
}
