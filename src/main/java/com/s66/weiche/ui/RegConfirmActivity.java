/*
 * A confirmation screen with two exits. The back button just finishes, leaving the caller the
 * default cancelled result. The OK button sets RESULT_OK and then finishes. The activity joins the
 * app-wide activity list in onCreate and leaves it in onDestroy.
 */
package com.s66.weiche.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.s66.weiche.R;

/**
 * 车主注册成功后的确认：确认返回 RESULT_OK（接着上传证件），后退不返回结果
 */
public class RegConfirmActivity extends BaseNoTitleBarActivity implements View.OnClickListener {

	ImageView back_button;
	TextView ok_textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_reg);

		ApplicationTool.getInstance().activitis.add(this);

		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		ok_textView = findViewById(R.id.ok_textView);
		ok_textView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.ok_textView:
			// setResult comes before finish so the result is delivered to the caller.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
