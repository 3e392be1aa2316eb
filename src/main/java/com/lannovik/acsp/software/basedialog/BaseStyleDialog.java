/*
 * A two-button dialog whose title, message and button labels come from setString and whose buttons
 * run optional callbacks. The stored strings and callbacks are only applied in init, which
 * onCreate runs after inflating the layout. So setString and the callback setters must be called
 * before the dialog is first created; later calls change the fields but not the views unless init
 * runs again. Each button runs its callback, if one is set, and then dismisses the dialog.
 */
package com.lannovik.acsp.software.basedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

/**
 * 标准对话框样式2种按钮，可以直接更改标题，内容，确定按钮、取消按钮文字
 * 
 */
public class BaseStyleDialog extends AlertDialog {
	private TextView tv_base_title, tv_base_info;
	private Button btn_base_ok, btn_base_cancel;
	private String m_title;
	private String m_info;
	private String m_strBtnOK;
	private String m_strBtnCancel;

	/**
	 * Null by default, so a button with no callback only dismisses.
	 */
	private CallBack m_cb_ok = null;
	private CallBack m_cb_cancel = null;
	Context context;

	public BaseStyleDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BaseStyleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * 设置确定按钮回调函数
	 * 
	 * @param cb
	 *            回调函数
	 */
	public void setCallBackOk(CallBack cb) {
		m_cb_ok = cb;
	}

	/**
	 * 设置取消按钮回调函数
	 * 
	 * @param cb
	 *            回调函数
	 */
	public void setCallBackCancel(CallBack cb) {
		m_cb_cancel = cb;
	}

	/**
	 * 设置外部传入字符串
	 * 
	 * @param title
	 *            标题
	 * @param info
	 *            信息内容
	 * @param strbtnok
	 *            确定按钮文字描述
	 * @param strbtncancel
	 *            取消按钮文字描述
	 */
	public void setString(String title, String info, String strbtnok,
			String strbtncancel) {
		m_title = title;
		m_info = info;
		m_strBtnOK = strbtnok;
		m_strBtnCancel = strbtncancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_base_style);
		init();
	}

	/**
	 * Must run after setContentView, since every view here is looked up in the inflated layout.
	 */
	public void init() {
		// 标题
		tv_base_title = (TextView) findViewById(R.id.tv_base_title);
		tv_base_title.setText(m_title);

		// 内容
		tv_base_info = (TextView) findViewById(R.id.tv_base_info);
		tv_base_info.setText(m_info);

		// 确定
		btn_base_ok = (Button) findViewById(R.id.btn_base_ok);
		btn_base_ok.setText(m_strBtnOK);
		btn_base_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The callback runs before dismiss, so it still executes while the dialog is
				// showing.
				if (m_cb_ok != null)
					m_cb_ok.execute();

				dismiss();
			}
		});

		// 取消
		btn_base_cancel = (Button) findViewById(R.id.btn_base_cancel);
		btn_base_cancel.setText(m_strBtnCancel);
		btn_base_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (m_cb_cancel != null)
					m_cb_cancel.execute();

				dismiss();
			}
		});
	}
}
