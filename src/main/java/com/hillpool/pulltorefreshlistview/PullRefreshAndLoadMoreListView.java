/*
 * Adds load-more on top of pull-to-refresh. A footer with text and progress is shown, and
 * onLoadMore is called once the last data row becomes visible while the user is scrolling. The
 * list stays its own scroll listener and forwards every event to the caller's listener.
 * isLoadingMore blocks further calls until onLoadMoreComplete, so the caller must call it after
 * each load, even a failed one.
 */
package com.hillpool.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.s66.weiche.R;

/**
 * 下拉刷新并且滚动到最后一行时加载更多的列表
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView implements
		AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private View footerText;
	private View footerProgress;
	private boolean isLoadingMore = false;
	private int scrollState = SCROLL_STATE_IDLE;
	private OnLoadMoreListener onLoadMoreListener;
	/** 调用者自己的滚动监听，事件照样转给它 */
	private AbsListView.OnScrollListener outScrollListener;

	public PullRefreshAndLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footerText = footerView.findViewById(R.id.load_more_tv);
		footerProgress = footerView.findViewById(R.id.load_more_pb);
		addFooterView(footerView, null, false);
		showFooter(false);
		// super is needed because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		outScrollListener = l;
	}

	/**
	 * 加载完成，隐藏底部
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		showFooter(false);
	}

	private void showFooter(boolean show) {
		footerText.setVisibility(show ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 用户滚动中并且最后一行数据已显示时加载更多 */
	private void checkLoadMore(int lastVisible) {
		// E.g. one refresh header, 10 data rows and the footer give getCount 12 and dataCount 10.
		// The last data row sits at position 10, so loading starts when lastVisible reaches 1 + 10
		// - 1 = 10. An empty list never triggers.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (onLoadMoreListener != null && !isLoadingMore && dataCount > 0
				&& lastVisible >= getHeaderViewsCount() + dataCount - 1) {
			isLoadingMore = true;
			showFooter(true);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Checking when a drag or fling begins lets a list that already shows its last row load on
		// the first touch; idle layout passes do not trigger.
		if (scrollState != SCROLL_STATE_IDLE) {
			checkLoadMore(getLastVisiblePosition());
		}
		if (outScrollListener != null) {
			outScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState != SCROLL_STATE_IDLE && visibleItemCount > 0) {
			checkLoadMore(firstVisibleItem + visibleItemCount - 1);
		}
		if (outScrollListener != null) {
			outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
