/*
 * A hidden header row sits above the items, and touch moves made while the first row is visible
 * reveal it by changing its top padding. Four states (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING) set the header text and decide, on release, whether to call the listener. Each state
 * change goes through setHeaderState. Once refreshing, the header stays open until
 * onHeaderRefreshComplete.
 */
package com.lannovik.acsp.software.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：列表在顶部时往下拉出表头，拉过表头高度后松手即刷新。
 * The header is row 0 of the list (callers select position + 1). onHeaderRefresh() starts a
 * refresh from code as a pull does; the caller ends it with onHeaderRefreshComplete().
 */
public class ListViewHeaderRefresh extends ListView {

	/**
	 * 下拉刷新回调
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离和表头露出距离的比例 */
	private static final int RATIO = 2;

	private LinearLayout headerView;
	private TextView headerText;
	private int headerHeight;
	private int state = DONE;
	/** 本次触摸是否从列表顶部开始记录了起点 */
	private boolean isRecored = false;
	private int startY;
	private OnHeaderRefreshListener headerRefreshListener;

	public ListViewHeaderRefresh(Context context) {
		super(context);
		initHeader(context);
	}

	public ListViewHeaderRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerView = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.GRAY);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		headerText.setPadding(0, pad, 0, pad);
		headerText.setText("下拉刷新");
		headerView.addView(headerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured before layout with unspecified specs to learn its natural height, which is also
		// the pull distance needed to refresh.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// 负的上边距把表头藏起来
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Added as not selectable; it becomes position 0 of the list.
		addHeaderView(headerView, null, false);
	}

	public void setonHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	/**
	 * Package-visible so the footer subclass skips loading more while a pull refresh runs.
	 */
	boolean isHeaderRefreshing() {
		return state == REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			// If the down came while the list was scrolled, the start point is taken at the first
			// move that finds the top row visible.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// The header shows half the finger's travel. With headerHeight 90, a drag of 200
				// px gives offset 100: release-to-refresh, top padding 10. A drag of 100 px gives
				// 50: still pull, top padding -40.
				int offset = (tempY - startY) / RATIO;
				if (offset > 0) {
					setHeaderState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headerView.setPadding(0, offset - headerHeight, 0, 0);
				} else if (state != DONE) {
					setHeaderState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height refreshes; a shorter pull springs back. Either
			// way, the next touch must record its start point again.
			if (state == RELEASE_TO_REFRESH) {
				onHeaderRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setHeaderState(DONE);
			}
			isRecored = false;
			break;
		}
		// The list still handles every event, so it also scrolls normally.
		return super.onTouchEvent(ev);
	}

	/**
	 * 显示“正在刷新”并通知监听者去取数据
	 */
	public void onHeaderRefresh() {
		// Opens the header fully before the listener runs on the caller's thread. Moves are
		// ignored until onHeaderRefreshComplete sets DONE.
		setHeaderState(REFRESHING);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh();
		}
	}

	/**
	 * 数据取回后收起表头
	 */
	public void onHeaderRefreshComplete() {
		setHeaderState(DONE);
	}

	private void setHeaderState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			headerText.setText("下拉刷新");
			headerView.setPadding(0, -headerHeight, 0, 0);
			break;
		// The pull states change only the text; the touch code sets the padding.
		case PULL_TO_REFRESH:
			headerText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText("松开刷新");
			break;
		case REFRESHING:
			headerText.setText("正在刷新...");
			headerView.setPadding(0, 0, 0, 0);
			break;
		}
	}
}
