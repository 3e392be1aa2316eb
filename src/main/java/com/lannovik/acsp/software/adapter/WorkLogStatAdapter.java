/*
 * Shows work log statistics as a single list row holding a ViewPager, whose pages
 * WorklogPagerAdaper builds from the one stats map. Three dot images mark the current page. Each
 * bind gives the pager a new adapter and listener, then sets the dots to the first page.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannovik.acsp.software.R;

import java.util.Map;

// 日志统计Adapter
public class WorkLogStatAdapter extends BaseAdapter {
	private Map<String, Object> map_;
	private Context context;
	
	public WorkLogStatAdapter(Context context, Map<String, Object> map)
	{
		this.context = context;
		map_ = map;
	}

	@Override
	public int getCount() 
	{
		// There is always exactly one row, and getItem returns the same map whatever the position.
		return 1;
	}

	@Override
	public Object getItem(int position) 
	{
		return map_;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		// holder is a field shared with the page listener, which reads it whenever the page
		// changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.worklog_stat_item, null);

			holder = new ViewHolder();
			
			holder.stat_viewpager = (ViewPager) convertView.findViewById(R.id.stat_viewpager);
			holder.mpage1 = (ImageView) convertView.findViewById(R.id.page1);
			holder.mpage2 = (ImageView) convertView.findViewById(R.id.page2);
			holder.mpage3 = (ImageView) convertView.findViewById(R.id.page3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// Each case marks the selected dot and resets only the dots next to it. The dots
				// stay correct as long as paging moves one step at a time.
				switch(arg0){
				case 0:
					holder.mpage1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_now));
					holder.mpage2.setImageDrawable(context.getResources().getDrawable(R.drawable.page));
					break;
				case 1:
					holder.mpage1.setImageDrawable(context.getResources().getDrawable(R.drawable.page));
					holder.mpage2.setImageDrawable(context.getResources().getDrawable(R.drawable.page_now));
					holder.mpage3.setImageDrawable(context.getResources().getDrawable(R.drawable.page));
					break;
				case 2:
					holder.mpage2.setImageDrawable(context.getResources().getDrawable(R.drawable.page));
					holder.mpage3.setImageDrawable(context.getResources().getDrawable(R.drawable.page_now));
					break;
				}
			}
		};
		
		WorklogPagerAdaper mPagerAdapter = new WorklogPagerAdaper(context, map_);
		holder.stat_viewpager.setAdapter(mPagerAdapter);
		holder.stat_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		// The case for page 0 never touches the third dot, so it is reset here first.
		// onPageSelected(0) is then called by hand, because setting a listener does not report the
		// page already shown.
		holder.mpage3.setImageDrawable(context.getResources().getDrawable(R.drawable.page));
		mOnPageChangeListener.onPageSelected(0);

		return convertView;
	}
	
	public final class ViewHolder {
		private ViewPager stat_viewpager;
		private ImageView mpage1;
		private ImageView mpage2;
		private ImageView mpage3;
	}

	private ViewHolder holder;
}
