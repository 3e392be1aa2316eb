// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical holder of a refreshable view with a text header; pulling down from the top past a threshold starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	/** Pull distance, in dp, past which releasing starts a refresh. */
	private static final int THRESHOLD_DP = 64;

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LinearLayout header;
	private final TextView headerText;
	private final TextView lastUpdatedText;
	private final T refreshableView;
	private final int touchSlop;
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER_HORIZONTAL);
		headerText = new TextView(context);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setVisibility(GONE);
		header.addView(headerText);
		header.addView(lastUpdatedText);
		header.setVisibility(GONE);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedText.setText(label);
				lastUpdatedText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
			}
		};
	}

	/** Ends a refresh and hides the header. */
	public final void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		header.setVisibility(GONE);
	}

	/** Children declared inside the layout tag go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == header || child == refreshableView || !(refreshableView instanceof ViewGroup)) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) refreshableView).addView(child, index, params);
		}
	}

	private boolean enabled() {
		return mode == Mode.PULL_FROM_START && !refreshing && isEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && event.getY() - downY > touchSlop && isReadyForPullStart()) {
				pulling = true;
			}
			return pulling;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled()) {
			return false;
		}
		float distance = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && distance > touchSlop && isReadyForPullStart()) {
				pulling = true;
			}
			if (pulling) {
				header.setVisibility(distance > 0 ? VISIBLE : GONE);
				headerText.setText(distance > threshold ? TEXT_RELEASE : TEXT_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling && distance > threshold) {
				pulling = false;
				refreshing = true;
				headerText.setText(TEXT_REFRESHING);
				header.setVisibility(VISIBLE);
				if (listener != null) {
					listener.onPullDownToRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}
}
