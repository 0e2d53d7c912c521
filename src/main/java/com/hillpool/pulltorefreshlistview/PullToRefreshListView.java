/*
 * Tracks a vertical drag that starts with the list at its top and turns it into header padding,
 * moving through the normal, pull, release and refreshing states. The header is hidden by a top
 * padding of minus its own height and shows more as the pull grows. Releasing at or past
 * refreshDistance with a listener set enters refreshing and calls onRefresh. Touches then go
 * straight to ListView until onRefreshComplete resets the header.
 */
package com.hillpool.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.s66.weiche.R;

/**
 * 下拉刷新的列表：列表在顶部时往下拉过一定距离再松开，调用onRefresh。
 * 列表头部加了一行(刷新提示)，所以数据的位置要减1
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int stateNormal = 0;
	private static final int statePull = 1;
	private static final int stateRelease = 2;
	private static final int stateRefreshing = 3;

	private View headerView;
	private TextView headerText;
	private View headerProgress;
	private int headerHeight;
	private int refreshDistance;
	private int state = stateNormal;
	/**
	 * -1 means that no drag start is being tracked.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = headerView.findViewById(R.id.pull_to_refresh_text);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		// Measured with unspecified specs to get the natural height before any layout.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// E.g. a 120 px header at density 3 gives refreshDistance max(120, 150) = 150 px.
		headerHeight = headerView.getMeasuredHeight();
		// 至少拉出50dp才刷新
		refreshDistance = Math.max(headerHeight, (int) (50 * getResources().getDisplayMetrics().density));
		addHeaderView(headerView, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	private void resetHeader() {
		state = stateNormal;
		headerView.setPadding(headerView.getPaddingLeft(), -headerHeight, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
		headerText.setText("下拉刷新");
		headerProgress.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == stateRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top during the move, tracking starts from here.
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// The pull is half the finger travel, e.g. 300 px down gives 150.
				int pull = (int) ((ev.getY() - startY) / 2);
				if (pull > 0 && (state != stateNormal || isAtTop())) {
					if (state == stateNormal) {
						// 开始下拉，取消列表自己的滚动和点击
						MotionEvent cancel = MotionEvent.obtain(ev);
						// Sent once when the pull starts, so the list drops its own scroll and
						// press state.
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					// Padding grows from -headerHeight; with a 120 px header and a pull of 150 it
					// becomes 30.
					headerView.setPadding(headerView.getPaddingLeft(), pull - headerHeight,
							headerView.getPaddingRight(), headerView.getPaddingBottom());
					if (pull >= refreshDistance) {
						state = stateRelease;
						headerText.setText("松开刷新");
					} else {
						state = statePull;
						headerText.setText("下拉刷新");
					}
					return true;
				} else if (state != stateNormal) {
					resetHeader();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == stateRelease && onRefreshListener != null) {
				state = stateRefreshing;
				// A top padding of 0 shows the whole header during refresh.
				headerView.setPadding(headerView.getPaddingLeft(), 0, headerView.getPaddingRight(),
						headerView.getPaddingBottom());
				headerText.setText("正在刷新…");
				headerProgress.setVisibility(View.VISIBLE);
				onRefreshListener.onRefresh();
				return true;
			} else if (state != stateNormal) {
				resetHeader();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
