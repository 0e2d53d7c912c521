/*
 * Shrinks the text size 1 px at a time, from the size set at construction down to minTextSize,
 * until the text measured on one line fits between the paddings. Refitting runs on text changes
 * and width changes.
 */
package com.hillpool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.s66.weiche.R;

/**
 * 文字过长时自动缩小字号，使其在宽度内显示完
 */
public class AutoScaleTextView extends TextView {

	private float maxTextSize;

	private float minTextSize;

	private Paint testPaint = new Paint();

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// maxTextSize keeps the starting size, so shorter text later grows back up to it.
		maxTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
		a.recycle();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// getWidth is 0 before layout, so this call returns early, and onSizeChanged fits the text
		// later.
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	private void refitText(String text, int width) {
		int avail = width - getPaddingLeft() - getPaddingRight();
		if (avail <= 0 || maxTextSize <= 0) {
			return;
		}
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// E.g. with max 40 px, 200 px available and text measuring 240 px, the size steps down 39,
		// 38 and so on until it fits. Text still too wide near minTextSize is left at that size.
		while (size > minTextSize && testPaint.measureText(text) > avail) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
