// Replacement for the wheel widget library: adapter that inflates an item layout and sets its text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	/** 项布局为 NO_RESOURCE 时用一个 TextView；文字控件为 NO_RESOURCE 时项本身应是 TextView。越界返回 null。 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResourceId == NO_RESOURCE ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		View tv = itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId);
		// The text is set without styling, whereas the library's adapter also gives plain TextView
		// items its default text colour and size.
		if (tv instanceof TextView) {
			((TextView) tv).setText(getItemText(index));
		}
		return convertView;
	}
}
