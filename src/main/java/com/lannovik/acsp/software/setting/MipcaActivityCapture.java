package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.AppUtil;

/**
 * 扫描二维码/条形码: decodes the camera's preview frame and returns the text under "result" with
 * RESULT_OK. The camera is a device: its frames are handed in through setPreviewFrame.
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener {
	/** The latest frame the camera delivered, not yet decoded. */
	private static Bitmap previewFrame;
	/** The scanner on screen, if any, so a frame delivered while it shows is decoded at once. */
	private static MipcaActivityCapture current;

	private Button btn_capture_back;
	private TextView text_capture_message;
	private boolean decoding = false;

	/** Delivers a camera frame to the scanner. */
	public static void setPreviewFrame(Bitmap frame) {
		previewFrame = frame;
		if (current != null) {
			current.decodeFrame();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_capture_back = new Button(this);
		btn_capture_back.setText("返回");
		TextView title = new TextView(this);
		title.setText("扫一扫");
		LinearLayout root = titleBarPage(btn_capture_back, title, null, this);
		text_capture_message = new TextView(this);
		text_capture_message.setText("将二维码/条形码放入框内，即可自动扫描");
		text_capture_message.setGravity(Gravity.CENTER);
		text_capture_message.setPadding(0, 60, 0, 0);
		root.addView(text_capture_message);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
		decodeFrame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		current = null;
	}

	private void decodeFrame() {
		final Bitmap frame = previewFrame;
		if (frame == null || decoding) {
			return;
		}
		previewFrame = null;
		decoding = true;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = decode(frame);
				decode_handler.sendMessage(msg);
			}
		}).start();
	}

	/** The text of the first QR or bar code found in the frame, or null. */
	private static String decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	Handler decode_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			decoding = false;
			String result = (String) msg.obj;
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("result", result);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AppUtil.showToast(MipcaActivityCapture.this, "未识别到二维码/条形码");
				// A frame that came in while this one was decoded is tried next.
				decodeFrame();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btn_capture_back) {
			finish();
		}
	}
}
