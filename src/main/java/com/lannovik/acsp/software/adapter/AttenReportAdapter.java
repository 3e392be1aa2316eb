/*
 * Renders an attendance report as a single list row: one day's summary counts with bar graphics,
 * plus a month's anomaly list shown in a horizontal RecyclerView. getView reads the counts from
 * the day map, sizes each bar from its count, and shows or hides the next-day and next-month
 * buttons by comparing the shown dates with the time the adapter was built. The navigation buttons
 * never touch this adapter's own calendars: they move or reset the host activity's cal_day or
 * cal_month and ask it to reload, either loadOnlyReport or loadOnlyIllegal. The constructor casts
 * the context to AttenReportActivity, so the adapter only works inside that activity.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.punch.AttenReportActivity;
import com.lannovik.acsp.software.punch.PunchCardListActivity;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.ResUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AttenReportAdapter extends BaseAdapter{
	
	/**
	 * 这个类为报表的item，当日统计与上个月/下个月异常数据都在同一view里
	 */
	private Context context;
	/**
	 * Day summary keyed by count name; it must not be null because getView calls size() on it. An
	 * empty map leaves every count at "0", while a non-empty one must hold all nine keys read in
	 * getView, or toString() fails on a missing entry.
	 */
	private Map<String, Object> mmap_day;
	/**
	 * Month anomaly rows handed to illegalGalleryAdapter; when null, getView leaves the
	 * RecyclerView without a layout manager or adapter.
	 */
	private List<Map<String, Object>> mlistmap_month;
	/**
	 * Set from the constructor's context, so passing any other kind of Context fails there with a
	 * ClassCastException; every click handler works through this reference.
	 */
	public AttenReportActivity attenActivity=null;
	private int n=1;
	/**
	 * Captured once at construction, so "today" for the next-button checks stays fixed for the
	 * life of this adapter instance.
	 */
	private Calendar cal_curr=null;
	
	/**
	 * Replaced by a new instance on each getView call when the month list is present.
	 */
	private illegalGalleryAdapter adapter_illegal;
	

	/**
	 * Read only for the date label and the next-day check; the day buttons use the activity's
	 * cal_day instead.
	 */
	private Calendar mcal_day;
	/**
	 * Read only for the month label and the next-month check; the month buttons use the activity's
	 * cal_month instead.
	 */
	private Calendar mcal_month;

	
	public AttenReportAdapter(Context context, Map<String, Object> mmap_day, Calendar mcal_day,List<Map<String, Object>> mlistmap_month, Calendar mcal_month) {
		this.context = context;
		this.mmap_day = mmap_day;
		this.mlistmap_month=mlistmap_month;
		this.mcal_day=mcal_day;
		this.mcal_month=mcal_month;
		
		this.cal_curr=Calendar.getInstance();
		attenActivity=((AttenReportActivity)context);
	}

	@Override
	public int getCount() {
		// The whole report, day and month sections together, is one row, so position is always 0
		// in practice.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the day map whatever the position, since there is only one row.
		return mmap_day;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated with no parent, and its views are looked up once and cached in a
		// ViewHolder stored as the view's tag; a recycled row reuses that tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.atten_report_item, null);
			// Assigned to the adapter's holder field, not a local, so the field always points at
			// the holder of the most recently bound row.
			holder = new ViewHolder();
			
			holder.text_attrenportitem_date = (TextView) convertView.findViewById(R.id.text_attrenportitem_date);
			holder.text_attrenportitem_count = (TextView) convertView.findViewById(R.id.text_attrenportitem_count);
			holder.text_attrenportitem_latecount = (TextView) convertView.findViewById(R.id.text_attrenportitem_latecount);
			holder.text_attrenportitem_earlycount = (TextView) convertView.findViewById(R.id.text_attrenportitem_earlycount);
			holder.text_attrenportitem_nosignincount = (TextView) convertView.findViewById(R.id.text_attrenportitem_nosignincount);
			holder.text_attrenportitem_nosignoutcount = (TextView) convertView.findViewById(R.id.text_attrenportitem_nosignoutcount);
			holder.text_attrenportitem_absentcount = (TextView) convertView.findViewById(R.id.text_attrenportitem_absentcount);
			holder.text_attrenportitem_leavecount = (TextView) convertView.findViewById(R.id.text_attrenportitem_leavecount);
			
			holder.img_attrenportitem_latecount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_latecount);
			holder.img_attrenportitem_earlycount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_earlycount);
			holder.img_attrenportitem_nosignincount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_nosignincount);
			holder.img_attrenportitem_nosignoutcount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_nosignoutcount);
			holder.img_attrenportitem_absentcount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_absentcount);
			holder.img_attrenportitem_leavecount=(ImageView) convertView.findViewById(R.id.img_attrenportitem_leavecount);
			
			holder.btn_attrenportitem_lastday=(Button) convertView.findViewById(R.id.btn_attrenportitem_lastday);
			holder.btn_attrenportitem_toady=(Button) convertView.findViewById(R.id.btn_attrenportitem_toady);
			holder.btn_attrenportitem_nextday=(Button) convertView.findViewById(R.id.btn_attrenportitem_nextday);
			
			holder.rl_attenreportitem_summary=(RelativeLayout) convertView.findViewById(R.id.rl_attenreportitem_summary);
			
			//异常月信息
			holder.text_attrenportitem_month=(TextView) convertView.findViewById(R.id.text_attrenportitem_month);
			holder.recyclerview_attrenportitem=(RecyclerView) convertView.findViewById(R.id.recyclerview_attrenportitem);
			
			holder.btn_attrenportitem_lastmonuth=(Button) convertView.findViewById(R.id.btn_attrenportitem_lastmonuth);
			holder.btn_attrenportitem_month=(Button) convertView.findViewById(R.id.btn_attrenportitem_month);
			holder.btn_attrenportitem_nextmonth=(Button) convertView.findViewById(R.id.btn_attrenportitem_nextmonth);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Every count starts as "0", so an empty day map shows zeros and hides every bar, because
		// each bar test compares against "0".
		String dueCount="0";//今日应到
		String actualCount="0";//今日实到
		String waiqinCount="0";//外勤
		
		String lateCount="0";//迟到
		String earlyCount="0";//早退
		String noSigninCount="0";//缺卡
		String noSignoutCount="0";//缺卡
		String absentCount="0";//旷工
		String leaveCount="0";
		if(mmap_day.size()>0){
			dueCount=mmap_day.get("dueCount").toString();
			actualCount=mmap_day.get("actualCount").toString();
			waiqinCount=mmap_day.get("waiqinCount").toString();
			lateCount=mmap_day.get("lateCount").toString();
			earlyCount=mmap_day.get("earlyCount").toString();
			noSigninCount=mmap_day.get("noSigninCount").toString();
			noSignoutCount=mmap_day.get("noSignoutCount").toString();
			absentCount=mmap_day.get("absentCount").toString();
			leaveCount=mmap_day.get("leaveCount").toString();
		}
		
		

		holder.text_attrenportitem_date.setText(DateUtil.getCalDay(mcal_day));
		// Builds the headcount line from the due, actual and field-work counts, with the labels in
		// the same language as the layout text.
		holder.text_attrenportitem_count.setText(new StringBuilder("今日应到").append(dueCount).append("人，实到").append(actualCount).append("人，外勤").append(waiqinCount).append("人").toString());
		//统计
		holder.text_attrenportitem_latecount.setText(lateCount);
		holder.text_attrenportitem_earlycount.setText(earlyCount);
		holder.text_attrenportitem_nosignincount.setText(noSigninCount);
		holder.text_attrenportitem_nosignoutcount.setText(noSignoutCount);
		holder.text_attrenportitem_absentcount.setText(absentCount);
		holder.text_attrenportitem_leavecount.setText(leaveCount);
		

		holder.text_attrenportitem_month.setText(DateUtil.getCalMonth(mcal_month));
		
		//柱状图
		int width;
		// Bar width is count * 3 * density, cut to 150 pixels; the cap is in raw pixels and is not
		// scaled. For example, with density 2, a count of 10 gives 60 px, and a count of 30 gives
		// 180, which becomes 150. Integer.parseInt throws NumberFormatException if the stored
		// value is not integer text.
		if(!lateCount.equals("0")){//迟到
			holder.img_attrenportitem_latecount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(lateCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			// The WRAP_CONTENT sizes are overwritten at once by the computed width and a height of
			// 10 * density.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=width;
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_latecount.setLayoutParams(params);
		}else{
			// A zero count removes the bar from layout entirely, not just from view.
			holder.img_attrenportitem_latecount.setVisibility(View.GONE);
		}
		if(!earlyCount.equals("0")){//早退
			holder.img_attrenportitem_earlycount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(earlyCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=width;
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_earlycount.setLayoutParams(params);
		}else{
			holder.img_attrenportitem_earlycount.setVisibility(View.GONE);
		}
		if(!noSigninCount.equals("0")){//缺卡
			holder.img_attrenportitem_nosignincount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(noSigninCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=width;
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_nosignincount.setLayoutParams(params);
		}else{
			holder.img_attrenportitem_nosignincount.setVisibility(View.GONE);
		}
		if(!noSignoutCount.equals("0")){//缺卡
			holder.img_attrenportitem_nosignoutcount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(noSignoutCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=width;
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_nosignoutcount.setLayoutParams(params);
		}else{
			holder.img_attrenportitem_nosignoutcount.setVisibility(View.GONE);
		}
		if(!absentCount.equals("0")){//旷工
			holder.img_attrenportitem_absentcount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(absentCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=(int) (width);
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_absentcount.setLayoutParams(params);
		}else{
			holder.img_attrenportitem_absentcount.setVisibility(View.GONE);
		}
		if(!leaveCount.equals("0")){//请假
			holder.img_attrenportitem_leavecount.setVisibility(View.VISIBLE);
			width=(int) (Integer.parseInt(leaveCount)*3*ResUtils.density);
			if(width>150){
				width=150;
			}
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=(int) (width);
			params.height=(int) (10*ResUtils.density);
			holder.img_attrenportitem_leavecount.setLayoutParams(params);
		}else{
			holder.img_attrenportitem_leavecount.setVisibility(View.GONE);
		}
		//-------------------------------------------------------------
		long currTime=Long.parseLong(new StringBuilder().append(cal_curr.get(Calendar.YEAR)).append(String.format("%02d", cal_curr.get(Calendar.MONTH)+1)).append(String.format("%02d", cal_curr.get(Calendar.DATE))).toString());
		long day_Time=Long.parseLong(new StringBuilder().append(mcal_day.get(Calendar.YEAR)).append(String.format("%02d", mcal_day.get(Calendar.MONTH)+1)).append(String.format("%02d", mcal_day.get(Calendar.DATE))).toString());
		// The next-day button appears only when the shown day is strictly before today; today
		// itself and any later day both hide it.
		if(currTime==day_Time){//此日为当天，则下一天按钮不可见
			holder.btn_attrenportitem_nextday.setVisibility(View.GONE);
		}else if(currTime>day_Time){
			holder.btn_attrenportitem_nextday.setVisibility(View.VISIBLE);
		}else{
			holder.btn_attrenportitem_nextday.setVisibility(View.GONE);
		}
		
		// The same check done on year and month only, so any day in the current month hides
		// next-month.
		long currMonth=Long.parseLong(new StringBuilder().append(cal_curr.get(Calendar.YEAR)).append(String.format("%02d", cal_curr.get(Calendar.MONTH)+1)).toString());
		long month_Time=Long.parseLong(new StringBuilder().append(mcal_month.get(Calendar.YEAR)).append(String.format("%02d", mcal_month.get(Calendar.MONTH)+1)).toString());
		if(currMonth==month_Time){//此月为当前月，则下个月此按钮不可见
			holder.btn_attrenportitem_nextmonth.setVisibility(View.GONE);
		}else if(currMonth>month_Time){
			holder.btn_attrenportitem_nextmonth.setVisibility(View.VISIBLE);
		}else{
			holder.btn_attrenportitem_nextmonth.setVisibility(View.GONE);
		}

		// add() changes the activity's Calendar object in place; assigning it back is a no-op on
		// the same reference. loadOnlyReport then reloads the day data.
		holder.btn_attrenportitem_lastday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=((AttenReportActivity)attenActivity).cal_day;
				cal.add(Calendar.DATE, -1);
				((AttenReportActivity)attenActivity).cal_day=cal;
				((AttenReportActivity)attenActivity).loadOnlyReport();
			}
		});
		// Replaces the activity's day with a fresh Calendar at the current time, instead of
		// stepping the existing one.
		holder.btn_attrenportitem_toady.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=Calendar.getInstance();
				((AttenReportActivity)attenActivity).cal_day=cal;
				((AttenReportActivity)attenActivity).loadOnlyReport();
			}
		});
		holder.btn_attrenportitem_nextday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=((AttenReportActivity)attenActivity).cal_day;
				cal.add(Calendar.DATE, 1);
				((AttenReportActivity)attenActivity).cal_day=cal;
				((AttenReportActivity)attenActivity).loadOnlyReport();
			}
		});
		
		// Opens the punch list for the activity's cal_day, not this adapter's mcal_day. "month" is
		// Calendar.MONTH, so it is zero-based.
		holder.rl_attenreportitem_summary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PunchCardListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("year", ((AttenReportActivity)attenActivity).cal_day.get(Calendar.YEAR));
				bundle.putInt("month", ((AttenReportActivity)attenActivity).cal_day.get(Calendar.MONTH));
				bundle.putInt("day", ((AttenReportActivity)attenActivity).cal_day.get(Calendar.DATE));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// The three month buttons mirror the day buttons but act on the activity's cal_month and
		// reload through loadOnlyIllegal.
		holder.btn_attrenportitem_lastmonuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=((AttenReportActivity)attenActivity).cal_month;
				cal.add(Calendar.MONTH, -1);
				((AttenReportActivity)attenActivity).cal_month=cal;
				((AttenReportActivity)attenActivity).loadOnlyIllegal();
			}
		});
		holder.btn_attrenportitem_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=Calendar.getInstance();
				((AttenReportActivity)attenActivity).cal_month=cal;
				((AttenReportActivity)attenActivity).loadOnlyIllegal();
			}
		});
		holder.btn_attrenportitem_nextmonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal=((AttenReportActivity)attenActivity).cal_month;
				cal.add(Calendar.MONTH, 1);
				((AttenReportActivity)attenActivity).cal_month=cal;
				((AttenReportActivity)attenActivity).loadOnlyIllegal();
			}
		});
		
		// A new horizontal layout manager and gallery adapter are attached on every bind, so the
		// month list is rebuilt whenever the row is redrawn.
		if(mlistmap_month!=null){
			//异常信息显示
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.recyclerview_attrenportitem.setLayoutManager(linearLayoutManager);
			adapter_illegal=new illegalGalleryAdapter(context, mlistmap_month);
			
			holder.recyclerview_attrenportitem.setAdapter(adapter_illegal);
		}

		return convertView;
	}
	
	/**
	 * Overwritten on each getView call; see the assignment in the inflate branch.
	 */
	public ViewHolder holder;

	//内部类，代表一个item的布局
	public final class ViewHolder {
		
		private TextView text_attrenportitem_date;
		private TextView text_attrenportitem_count;
		private TextView text_attrenportitem_latecount;
		private TextView text_attrenportitem_earlycount;
		private TextView text_attrenportitem_nosignincount;
		private TextView text_attrenportitem_nosignoutcount;
		private TextView text_attrenportitem_absentcount;
		private TextView text_attrenportitem_leavecount;

		/**
		 * These image views act as the bars; only their visibility and LinearLayout params are
		 * changed in getView.
		 */
		private ImageView img_attrenportitem_latecount;
		private ImageView img_attrenportitem_earlycount;
		private ImageView img_attrenportitem_nosignincount;
		private ImageView img_attrenportitem_nosignoutcount;
		private ImageView img_attrenportitem_absentcount;
		private ImageView img_attrenportitem_leavecount;
		
		/**
		 * Day navigation; only the next-day button's visibility changes, while the other two stay
		 * as the layout defines them.
		 */
		private Button btn_attrenportitem_lastday;
		private Button btn_attrenportitem_toady;
		private Button btn_attrenportitem_nextday;
		
		private RelativeLayout rl_attenreportitem_summary;
		
		private RecyclerView recyclerview_attrenportitem;
		
		private TextView text_attrenportitem_month;
		/**
		 * Month navigation that mirrors the day buttons; only next-month has its visibility
		 * toggled.
		 */
		private Button btn_attrenportitem_lastmonuth;
		private Button btn_attrenportitem_month;
		private Button btn_attrenportitem_nextmonth;
	}
}
