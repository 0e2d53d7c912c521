/*
 * Base page without a title bar. The feature is requested before super.onCreate, ahead of any
 * content a subclass sets, because window features must come first.
 */
package com.hillpool.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 没有标题栏的页面
 */
public class BaseNoTitleBarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
