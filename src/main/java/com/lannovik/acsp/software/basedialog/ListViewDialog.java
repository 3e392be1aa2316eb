/*
 * Keeps its rows in the field data, which setData replaces as a whole and PositionAdapter reads on
 * every bind. The views exist only after onCreate, so setData and LoadingGone check adapter first.
 * Called before the dialog is shown, they just store the list, and onCreate's own call to
 * LoadingGone then displays it.
 */
package com.lannovik.acsp.software.basedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打卡地点列表对话框：每行显示地点名和到当前位置的距离。
 * 点一行：回调 ItemClickCallBack 并关闭；点刷新：回调 CallBack 去重新拉取，拉取期间显示“正在获取”，
 * 拉到后 refreshList 换上新数据，失败时 LoadingGone 恢复原样。
 * Rows are maps with "position" (the name) and "distance" (metres, or -1 before the first fix).
 */
public class ListViewDialog extends Dialog {
	private Context context;
	private ListView lv_position;
	private TextView tv_info;
	private Button btn_refresh, btn_cancel;
	/**
	 * Starts as an empty list; setData may store null here, which getCount and LoadingGone both
	 * treat as no rows.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private PositionAdapter adapter;
	private CallBack m_cb_btn = null;
	private ItemClickCallBack m_cb_listview = null;

	public ListViewDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ListViewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_listview);
		lv_position = (ListView) findViewById(R.id.lv_position);
		tv_info = (TextView) findViewById(R.id.tv_info);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		adapter = new PositionAdapter();
		lv_position.setAdapter(adapter);
		lv_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss and gets the row's index into the list last
				// passed to setData.
				if (m_cb_listview != null)
					m_cb_listview.execute(position);
				dismiss();
			}
		});
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh stays disabled until LoadingGone runs again, so the caller must finish
				// with refreshList or LoadingGone or the button stays off.
				btn_refresh.setEnabled(false);
				lv_position.setVisibility(View.GONE);
				tv_info.setVisibility(View.VISIBLE);
				tv_info.setText("正在获取打卡地点...");
				if (m_cb_btn != null)
					m_cb_btn.execute();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Shows the list, or the empty message, for whatever data setData stored before the dialog
		// was first shown.
		LoadingGone();
	}

	/**
	 * 设置列表数据（显示前调用）
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
		// Before onCreate the views are null, so only the list is stored.
		if (adapter != null) {
			LoadingGone();
		}
	}

	/** 设置刷新按钮回调 */
	public void setCallBackBtn(CallBack cb) {
		m_cb_btn = cb;
	}

	/** 设置列表点击回调，参数为点击的位置 */
	public void setCallBackListview(ItemClickCallBack cb) {
		m_cb_listview = cb;
	}

	/**
	 * 重新拉取完成，换上新数据
	 */
	public void refreshList(List<Map<String, Object>> data) {
		setData(data);
	}

	/**
	 * 结束“正在获取”，按数据显示列表或“尚未设置打卡地点”
	 */
	public void LoadingGone() {
		if (adapter == null) {
			return;
		}
		btn_refresh.setEnabled(true);
		adapter.notifyDataSetChanged();
		if (data != null && data.size() > 0) {
			lv_position.setVisibility(View.VISIBLE);
			tv_info.setVisibility(View.GONE);
		} else {
			lv_position.setVisibility(View.GONE);
			tv_info.setVisibility(View.VISIBLE);
			tv_info.setText("尚未设置打卡地点");
		}
	}

	private class PositionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
			Map<String, Object> map = data.get(position);
			// String.valueOf turns a missing name into the text "null" instead of throwing.
			text1.setText(String.valueOf(map.get("position")));
			// Every row needs a numeric "distance"; a missing value becomes the string "null" and
			// parseDouble throws NumberFormatException.
			double distance = Double.parseDouble(String.valueOf(map.get("distance")));
			if (distance < 0) {
				text2.setText("尚未定位");
			} else {
				// Metres are truncated, not rounded, so 12.9 shows as "距离12米".
				text2.setText("距离" + (int) distance + "米");
			}
			return convertView;
		}
	}
}
