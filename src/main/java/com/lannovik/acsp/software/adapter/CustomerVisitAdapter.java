/*
 * Shows a customer-visit summary as a single list row: the current day, two count strings from the
 * caller, and a nested list that renders every entry of the data list through
 * CustomerVisitListViewAdapter. Tapping the summary area opens VisitDetailsActivity for today's
 * date. The context is passed down to that nested adapter, which casts it to
 * CustomerVisitActivity. This adapter must therefore be created with that activity as its context.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CustomerVisitAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	/**
	 * Both count strings are shown exactly as given, with no parsing or formatting.
	 */
	private String total;
	private String vipcnt;

	/**
	 * Reassigned on every getView call, so it holds the holder of whichever row was bound last.
	 */
	public ViewHolder holder;

	public CustomerVisitAdapter(Context ctx, List<Map<String, Object>> data,
			String mtotal, String mvipcnt) {
		this.context = ctx;
		this.list = data;

		this.total = mtotal;
		this.vipcnt = mvipcnt;

	}

	@Override
	public int getCount() {
		// 只有一个item，内部列表展示全部数据
		return 1;
	}

	/**
	 * Returns the map at the given position of the data list. Since getCount reports one row, the
	 * only valid position is 0, which yields the first visit entry rather than the whole list.
	 */
	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 复用convertView
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customer_visit_item, null);
			holder = new ViewHolder();

			holder.ll_customer_visit_manage = (LinearLayout) convertView
					.findViewById(R.id.ll_customer_visit_manage);

			holder.tv_customer_list_date = (TextView) convertView
					.findViewById(R.id.tv_customer_list_date);

			holder.tv_today_num = (TextView) convertView.findViewById(R.id.tv_today_num);
			holder.tv_important_num = (TextView) convertView
					.findViewById(R.id.tv_important_num);

			holder.listview_coustomer_visit = (MyListView) convertView
					.findViewById(R.id.listview_coustomer_visit);

			// 存储在缓存中
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set as its tag on first inflation, so the
			// child views are not looked up again.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_customer_list_date.setText(DateUtil.getCurrentDay());

		holder.tv_today_num.setText(total);
		holder.tv_important_num.setText(vipcnt);

		// A new nested adapter wraps the same list on every bind, so each bind shows the list's
		// contents at that moment.
		CustomerVisitListViewAdapter cvlva = new CustomerVisitListViewAdapter(
				context, list);
		holder.listview_coustomer_visit.setAdapter(cvlva);

		holder.ll_customer_visit_manage
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 跳转到拜访详情页面
						Intent intent = new Intent(context,
								VisitDetailsActivity.class);
						Bundle bundle = new Bundle();

						// The date extra is a four-digit year, two-digit month and two-digit day
						// joined by hyphens. It is taken at tap time, not when the row was bound.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String date = formatter.format(new Date(System
								.currentTimeMillis()));
						Log.e("test", "********** date ==" + date);
						bundle.putString("date", date);
						bundle.putString("status", "0");
						intent.putExtras(bundle);
						context.startActivity(intent);

					}
				});

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		private LinearLayout ll_customer_visit_manage;

		private TextView tv_customer_list_date;
		private TextView tv_today_num;
		
		private TextView tv_important_num;
		private MyListView listview_coustomer_visit;
	}

}
