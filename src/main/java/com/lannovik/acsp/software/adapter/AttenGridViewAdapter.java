/*
 * Shows the whole attendance calendar as a single list row. getView inflates one item that holds a
 * NoScrollGridView and gives it a new AttenGridDayAdapter, built from the same calendar, tab index
 * and day list, and that inner adapter draws the day cells. The context passed in must be an
 * AttenCalActivity, because the constructor casts it.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.punch.AttenCalActivity;
import com.lannovik.acsp.software.view.NoScrollGridView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 考勤日历gridview适配器
 */
public class AttenGridViewAdapter extends BaseAdapter {
	public ViewHolder holder;
	private Context context;
	private AttenCalActivity mActivity;
	private List<Map<String, Object>> list;
	public Calendar cal;
	private int choosetab;

	public AttenGridViewAdapter(Context ctx, Calendar cal, int choosetab,
			List<Map<String, Object>> list) {
		this.context = ctx;
		this.mActivity = (AttenCalActivity) ctx;
		this.cal = cal;
		this.choosetab = choosetab;
		this.list = list;
	}

	@Override
	public int getCount() {
		// There is always exactly one row, whatever the list size, because the full list goes to
		// the inner grid instead of being split into rows.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加载第一个GridView数据
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.atten_gridview_item, null);
			holder = new ViewHolder();
			holder.gv = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_calendar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new day adapter is built on every getView call, so a changed cal, tab or list shows up
		// the next time this row is drawn.
		AttenGridDayAdapter gridAdapter = new AttenGridDayAdapter(mActivity,
				this.cal, this.choosetab, list);
		holder.gv.setAdapter(gridAdapter);
		return convertView;
	}

	public final class ViewHolder {
		private NoScrollGridView gv;
	}
}
