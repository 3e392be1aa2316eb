/*
 * Builds three statistics pages from one map of counts and date strings, and lets a ViewPager show
 * them. The constructor calls initView once, which inflates each page, fills in its two counts and
 * its progress ring, and stores the period dates in fields. The pager callbacks then only add or
 * remove those same three prebuilt views by position. When a count row is tapped, onClick reads
 * the stored dates and opens WorklogStatPeople with the period and the submitted or unsubmitted
 * choice.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.RoundProgressBar;
import com.lannovik.acsp.software.worklog.WorklogStatPeople;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 工作日志vipager的聚焦事件相应
 */
public class WorklogPagerAdaper extends PagerAdapter implements View.OnClickListener {

	/**
	 * Used both to inflate the pages and to start the activity on a click, so it must be able to
	 * launch activities.
	 */
	private Context context;
	// 用来存放三个页面
	private List<View> views = new ArrayList<View>();
	/**
	 * Must hold every key read in initView; a missing key makes toString throw a
	 * NullPointerException during construction.
	 */
	private Map<String, Object> map_;
	// 已提交
	private int daysubmit = 0;
	// 未提交
	private int dayunSubmit = 0;
	// 已提交
	private int weeksubmit = 0;
	// 未提交
	private int weekunSubmit = 0;
	// 已提交
	private int motsubmit = 0;
	// 未提交
	private int motunSubmit = 0;
	// 跳转界面
	private Intent intent;
	/**
	 * Rebuilt on every click, so no extras carry over from an earlier tap.
	 */
	private Bundle bundle;
	/**
	 * Serves as both the start and end date for the two day rows, giving a one-day range.
	 */
	private String yesterday;
	// 上周第一天
	private String slastweek;
	// 上周最后一天
	private String elastweek;
	// 上月第一天
	private String sLastMonth;
	// 上月最后一天
	private String eLastMonth;

	/**
	 * All page content is built here, so later changes to the map are not reflected in the pages.
	 */
	public WorklogPagerAdaper(Context context, Map<String, Object> map_) {
		this.context = context;
		this.map_ = map_;
		initView();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// Always 3 once the constructor has returned.
		return views.size();
	}

	/**
	 * The view stays in the list after removal, so instantiateItem can add the same instance again
	 * later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	// 构造view
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; the pager attaches each view in instantiateItem.
		View view1 = inflater.inflate(R.layout.worklog_stat_item1, null);
		View view2 = inflater.inflate(R.layout.worklog_stat_item2, null);
		View view3 = inflater.inflate(R.layout.worklog_stat_item3, null);

		RoundProgressBar roundprogressbar1 = (RoundProgressBar) view1
				.findViewById(R.id.roundprogressbar1);
		RoundProgressBar roundprogressbar2 = (RoundProgressBar) view2
				.findViewById(R.id.roundprogressbar2);
		RoundProgressBar roundprogressbar3 = (RoundProgressBar) view3
				.findViewById(R.id.roundprogressbar3);

		TextView tv_daywtj = (TextView) view1.findViewById(R.id.tv_daywtj);
		TextView tv_dayytj = (TextView) view1.findViewById(R.id.tv_dayytj);
		TextView tv_weekwtj = (TextView) view2.findViewById(R.id.tv_weekwtj);
		TextView tv_weekytj = (TextView) view2.findViewById(R.id.tv_weekytj);
		TextView tv_motwtj = (TextView) view3.findViewById(R.id.tv_motwtj);
		TextView tv_motytj = (TextView) view3.findViewById(R.id.tv_motytj);
		LinearLayout ll_daywtj = (LinearLayout) view1.findViewById(R.id.ll_daywtj);
		LinearLayout ll_dayytj = (LinearLayout) view1.findViewById(R.id.ll_dayytj);
		LinearLayout ll_weekwtj = (LinearLayout) view2.findViewById(R.id.ll_weekwtj);
		LinearLayout ll_weekytj = (LinearLayout) view2.findViewById(R.id.ll_weekytj);
		LinearLayout ll_motwtj = (LinearLayout) view3.findViewById(R.id.ll_motwtj);
		LinearLayout ll_motytj = (LinearLayout) view3.findViewById(R.id.ll_motytj);
		// All six rows share this adapter as their listener, and onClick tells them apart by view
		// id.
		ll_daywtj.setOnClickListener(this);
		ll_dayytj.setOnClickListener(this);
		ll_weekwtj.setOnClickListener(this);
		ll_weekytj.setOnClickListener(this);
		ll_motwtj.setOnClickListener(this);
		ll_motytj.setOnClickListener(this);

		// Values may be any type; they are turned into strings first and parsed below.
		String daysubmitCount = map_.get("daysubmitCount").toString();
		String dayunSubmitCount = map_.get("dayunSubmitCount").toString();
		String weeksubmitCount = map_.get("weeksubmitCount").toString();
		String weekunSubmitCount = map_.get("weekunSubmitCount").toString();
		String motsubmitCount = map_.get("motsubmitCount").toString();
		String motunSubmitCount = map_.get("motunSubmitCount").toString();
		yesterday = map_.get("yesterday").toString();
		slastweek = map_.get("slastweek").toString();
		elastweek = map_.get("elastweek").toString();

		sLastMonth = map_.get("sLastMonth").toString();
		eLastMonth = map_.get("eLastMonth").toString();

		// Blank counts fall back to 0; a value that is not a whole number makes Integer.parseInt
		// throw a NumberFormatException.
		if (!AppUtil.isTrimempty(daysubmitCount))
			daysubmit = Integer.parseInt(daysubmitCount);
		else
			daysubmit = 0;
		if (!AppUtil.isTrimempty(dayunSubmitCount))
			dayunSubmit = Integer.parseInt(dayunSubmitCount);
		else
			dayunSubmit = 0;
		if (!AppUtil.isTrimempty(weeksubmitCount))
			weeksubmit = Integer.parseInt(weeksubmitCount);
		else
			weeksubmit = 0;
		if (!AppUtil.isTrimempty(weekunSubmitCount))
			weekunSubmit = Integer.parseInt(weekunSubmitCount);
		else
			weekunSubmit = 0;
		if (!AppUtil.isTrimempty(motsubmitCount))
			motsubmit = Integer.parseInt(motsubmitCount);
		else
			motsubmit = 0;
		if (!AppUtil.isTrimempty(motunSubmitCount))
			motunSubmit = Integer.parseInt(motunSubmitCount);
		else
			motunSubmit = 0;

		// Unsubmitted counts go to the wtj views and submitted counts to the ytj views.
		tv_daywtj.setText(dayunSubmit+"人");
		tv_dayytj.setText(daysubmit+"人");
		tv_weekwtj.setText(weekunSubmit+"人");
		tv_weekytj.setText(weeksubmit+"人");
		tv_motwtj.setText(motunSubmit+"人");
		tv_motytj.setText(motsubmit+"人");

		// 设置进度动画
		if (daysubmit == 0) {
			roundprogressbar1.setProgress(0);
		} else {
			// The cast to double makes the division fractional; for example 3 submitted and 1
			// unsubmitted gives floor(3 / 4.0 * 100) = 75. The zero branch above skips the
			// division, so a period with no counts shows 0.
			int data = (int) Math.floor(daysubmit / (daysubmit + (double)dayunSubmit) * 100);
			roundprogressbar1.setProgress(data);
		}

		if (weeksubmit == 0) {
			roundprogressbar2.setProgress(0);
		} else {
			// Same percentage rule as the first ring, applied to the second page's counts.
			int data = (int) Math.floor(weeksubmit / (weeksubmit+ (double)weekunSubmit) * 100);
			roundprogressbar2.setProgress(data);
		}
		if (motsubmit == 0) {
			roundprogressbar3.setProgress(0);
		} else {
			// Same percentage rule again for the third page.
			int data = (int) Math.floor(motsubmit / (motsubmit+ (double)motunSubmit) * 100);
			roundprogressbar3.setProgress(data);
		}
		
		// 将要显示的界面加入ArrayList<View>
		views.add(view1);
		views.add(view2);
		views.add(view3);

	}

	@Override
	public void onClick(View v) {
		// Every case sends the same extras: dailyType is 1, 2 or 3 for the first, second or third
		// page, type is 0 for an unsubmitted row and 1 for a submitted row, and startday and
		// endday give the stored range.
		switch (v.getId()) {
		case R.id.ll_daywtj:// 天未提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 1);
			bundle.putInt("type", 0);
			bundle.putString("startday", yesterday);
			bundle.putString("endday", yesterday);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.ll_dayytj:// 天已提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 1);
			bundle.putInt("type", 1);
			bundle.putString("startday", yesterday);
			bundle.putString("endday", yesterday);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.ll_weekwtj:// 周未提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 2);
			bundle.putInt("type", 0);
			// Both week rows send the range from slastweek to elastweek.
			bundle.putString("startday", slastweek);
			bundle.putString("endday", elastweek);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.ll_weekytj:// 周已提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 2);
			bundle.putInt("type", 1);
			bundle.putString("startday", slastweek);
			bundle.putString("endday", elastweek);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.ll_motwtj:// 月未提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 3);
			bundle.putInt("type", 0);
			// Both month rows send the range from sLastMonth to eLastMonth.
			bundle.putString("startday", sLastMonth);
			bundle.putString("endday", eLastMonth);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.ll_motytj:// 月已提交
			intent = new Intent(context, WorklogStatPeople.class);
			bundle = new Bundle();
			bundle.putInt("dailyType", 3);
			bundle.putInt("type", 1);
			bundle.putString("startday", sLastMonth);
			bundle.putString("endday", eLastMonth);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;

		// Ids other than the six rows are ignored.
		default:
			break;
		}
	}
}
