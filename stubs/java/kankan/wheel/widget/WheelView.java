// Replacement for the wheel widget library: a vertical list of the visible rows around the current item.
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 当前项居中显示，上下各 visibleItems/2 行；竖直拖动一行高度换一项并通知监听。
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private int foreground = 0;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 越界或没有适配器时不变；变了就重建各行再通知监听 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, currentItem);
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** 当前项那一行的背景 */
	public void setWheelForeground(int resource) {
		// This stub uses the resource as the background of the current row, whereas the library's
		// wheel draws it as a centre drawable over the whole wheel.
		foreground = resource;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// 越界的行留空，不向适配器要
			View v = i < 0 || i >= adapter.getItemsCount() ? new View(getContext()) : adapter.getItem(i, null, this);
			if (i == currentItem && foreground != 0) {
				v.setBackgroundResource(foreground);
			}
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** 触摸都归轮子处理，不给各行 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 还没量出高度时按每行 48dp 算
		int rowHeight = getHeight() > 0 ? getHeight() / Math.max(1, visibleItems)
				: (int) (48 * getResources().getDisplayMetrics().density);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		// Dragging here only moves one item per row height and stops when the finger lifts, unlike
		// the library's wheel, which also keeps scrolling with inertia after a fling.
		case MotionEvent.ACTION_MOVE:
			// 手指上移一行显示下一项，下移一行显示上一项
			while (lastY - event.getY() >= rowHeight) {
				lastY -= rowHeight;
				setCurrentItem(currentItem + 1);
			}
			while (event.getY() - lastY >= rowHeight) {
				lastY += rowHeight;
				setCurrentItem(currentItem - 1);
			}
			return true;
		default:
			return true;
		}
	}
}
