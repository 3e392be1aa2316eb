/*
 * Shows a swipeable full-screen gallery of web images whose URLs arrive as one string in the
 * intent extras, together with a page count and a starting page. Each page loads an optional
 * thumbnail first and then the full image into a zoomable PhotoView, with a progress bar. Page
 * changes update both the "n/count" label and positionitem, which the long-press download dialog
 * reads to pick the URL to save. Tapping the top bar or pressing back removes every page's image
 * from the memory cache, cancels the loads still running and flushes the cache before finishing.
 */
package com.lannovik.acsp.software.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * 显示网络大图
 */
public class ShowWebImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	/**
	 * Number of pages reported by the adapter; instantiateItem indexes strsrc by page, so count
	 * must not exceed the number of URLs.
	 */
	private int count = 1;
	private Dialog mPop;
	private View mView;
	private RelativeLayout rl_show_webimage_top;
	private TextView show_webimage_item;
	private HackyViewPager show_webimage_viewpager;
	/**
	 * Current page index, written by onPageSelected and read by the download menu.
	 */
	private int positionitem = 0;
	private String srclist = null;
	private String thumbList = null;
	private ImageView show_webimage_back = null;
	private Intent intent = null;
	private String[] strsrc = null;
	private String[] thumbsrc = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		AppUtil.setVMHeapSize();
		init();
		initpopu();
	}
	
	private void init(){
		intent = getIntent();
		count = intent.getIntExtra("count", 1);
		positionitem = intent.getIntExtra("position", 0);  //点的哪一张
		srclist = intent.getStringExtra("srclist");
		thumbList = intent.getStringExtra("thumbList");
		// AppUtil.strsplit turns each joined string into an array of URLs, one per page.
		strsrc = AppUtil.strsplit(srclist);
		thumbsrc = AppUtil.strsplit(thumbList);
		
		rl_show_webimage_top = (RelativeLayout) findViewById(R.id.rl_show_webimage_top);
		show_webimage_item = (TextView) findViewById(R.id.show_webimage_item);
		show_webimage_back = (ImageView) findViewById(R.id.show_webimage_back);
		show_webimage_viewpager = (HackyViewPager) findViewById(R.id.show_webimage_viewpager); 
		
		rl_show_webimage_top.setOnClickListener(this);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		show_webimage_viewpager.setAdapter(adapter);
		// The current page is set before the listener is attached, so onPageSelected does not run
		// for the first page and the label is set by hand below; starting at position 0 of 5 shows
		// "1/5".
		show_webimage_viewpager.setCurrentItem(positionitem); 
		show_webimage_viewpager.setOnPageChangeListener(this);
		show_webimage_item.setText((positionitem+1)+"/"+count);
	}
	
	private void initpopu() {
		
		LayoutInflater minflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));  
		mView = minflater.inflate(R.layout.popup_menu_download, null, true);   //长按弹出的下载菜单
		mPop = new Dialog(this);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		LinearLayout ll_menu_download = (LinearLayout) mView.findViewById(R.id.ll_menu_download);
		LinearLayout ll_menu_cancel = (LinearLayout) mView.findViewById(R.id.ll_menu_cancel);
		
		ll_menu_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the full-size URL of the page being shown, since positionitem follows
				// every page change.
				ImageLoader.getInstance(ShowWebImageActivity.this).downloadUrlToNative(strsrc[positionitem]);
				mPop.dismiss();
			}
		});
		
		ll_menu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_show_webimage_top:
			show_webimage_viewpager.setVisibility(View.GONE);
			// Removes every page's full image from the memory cache, not only the pages that were
			// loaded, before the loads are cancelled and the cache is flushed.
			for (int i = 0; i < strsrc.length; i++) {
				ImageLoader.getInstance(this).recyleMemoryCache(strsrc[i]);  //将缓存移除
			}
			ImageLoader.getInstance(this).cancelAllTasks(); //将所有的加载任务停掉
			ImageLoader.getInstance(this).fluchCache();
			   
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	class ViewPagerAdapter extends PagerAdapter{
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(ShowWebImageActivity.this).inflate(R.layout.show_webimage_zoomlayout, null);
			ImageView thumbimageView = (ImageView) view.findViewById(R.id.show_thum_imageview);
			PhotoView zoomImageView = (PhotoView) view.findViewById(R.id.show_webimage_imageview);
			ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.show_webimage_loading);
			
			// A thumbnail is loaded only when thumbList gave some entries; it then needs at least
			// count of them, since it is indexed by page.
			if(thumbsrc != null && thumbsrc.length >0)
				ImageLoader.getInstance(ShowWebImageActivity.this).loadBitmaps(thumbimageView, thumbsrc[position], 0);
			// The full image call also gets the thumbnail view and progress bar, so it can use
			// them while the image loads.
			ImageLoader.getInstance(ShowWebImageActivity.this).loadBitmaps(zoomImageView,thumbimageView, progressbar,strsrc[position], 0);
			
			container.addView(view);

			zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {  //长按事件
				
				@Override
				public boolean onLongClick(View v) {
					mPop.show();
					// Returning false leaves the long press unconsumed after the dialog is shown.
					return false;
				}
			});
			
			return view;
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own inflated view, because instantiateItem returns
			// that view.
			return arg0 == arg1;	
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
			View view = (View) object; 
			container.removeView(view);
			// Drops the page's full image from the memory cache once the pager removes that page.
			ImageLoader.getInstance(ShowWebImageActivity.this).recyleMemoryCache(strsrc[position]);  //移除缓存图片
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int currentPage) {
		positionitem = currentPage;
		show_webimage_item.setText((currentPage+1)+"/"+count);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the key-down action is handled, so back runs the same cleanup as the top bar tap
		// and then still reaches the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				show_webimage_viewpager.setVisibility(View.GONE);
				for (int i = 0; i < strsrc.length; i++) {
					ImageLoader.getInstance(this).recyleMemoryCache(strsrc[i]);  //将缓存移除
				}
				ImageLoader.getInstance(this).cancelAllTasks(); //将所有的加载任务停掉
				ImageLoader.getInstance(this).fluchCache();
				
				this.finish();
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
