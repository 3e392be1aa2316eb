/*
 * Adds load-more to the pull-to-refresh list. A footer row always sits last, and a scroll listener
 * calls the footer listener when scrolling stops with that row on screen. footerRefreshing and the
 * header's REFRESHING state keep a load from starting twice or during a pull refresh.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 + 上拉加载更多的ListView。
 * Scrolling to the last row and stopping there calls onFooterRefresh() while isloading is true
 * (the caller sets it after each page: true when a full page came back, so more pages exist);
 * the caller ends it with onFooterRefreshComplete().
 */
public class ListViewRefresh extends ListViewHeaderRefresh implements AbsListView.OnScrollListener {

	/**
	 * 上拉加载更多回调
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh();
	}

	/** 是否还有更多数据可以加载 */
	public boolean isloading = false;

	private TextView footerText;
	private boolean footerRefreshing = false;
	private OnFooterRefreshListener footerRefreshListener;

	public ListViewRefresh(Context context) {
		super(context);
		initFooter(context);
	}

	public ListViewRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		LinearLayout footerView = new LinearLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		footerText.setPadding(0, pad, 0, pad);
		footerText.setText("正在加载...");
		// Hidden until a load starts, so the footer row takes no height.
		footerText.setVisibility(View.GONE);
		footerView.addView(footerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added once at construction, after the header, so the footer is always the last row.
		addFooterView(footerView, null, false);
		// The list listens to itself. Setting another scroll listener replaces this one, and
		// load-more stops.
		setOnScrollListener(this);
	}

	public void setonFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		this.footerRefreshListener = footerRefreshListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			if (isloading && !footerRefreshing && !isHeaderRefreshing()
					&& footerRefreshListener != null) {
				// Set before the listener is called, so scroll stops during the load cannot start
				// another one.
				footerRefreshing = true;
				footerText.setVisibility(View.VISIBLE);
				footerRefreshListener.onFooterRefresh();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * 下一页取回后收起表尾
	 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footerText.setVisibility(View.GONE);
	}
}
