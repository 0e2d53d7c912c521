/*
 * Clips the drawn image to a circle centred in the view, with a diameter equal to the shorter
 * side; the path is reused on each frame.
 */
package com.hillpool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形显示的网络图片(头像)
 */
public class CircleNetWorkImageView extends NetworkImageView {

	private Path path = new Path();

	public CircleNetWorkImageView(Context context) {
		super(context);
	}

	public CircleNetWorkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleNetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		path.reset();
		// E.g. a 100 x 80 view gives centre (50, 40) and radius 40.
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on the canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
