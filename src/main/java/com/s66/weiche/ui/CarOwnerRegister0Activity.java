/*
 * Carries the mobile, mcode and cityName extras it was started with on to
 * CarOwnerRegister1Activity when the next button is tapped, then closes itself; the back button
 * just closes it. The activity adds itself to ApplicationTool's shared activitis list in onCreate
 * and removes itself again in onDestroy.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.R;

/**
 * Car-owner recruitment page; its next button forwards the mobile, mcode and cityName extras to
 * CarOwnerRegister1Activity.
 */
public class CarOwnerRegister0Activity extends BaseNoTitleBarActivity implements View.OnClickListener {
	
	ImageView back_button;
	TextView next_textView;

	public final static int MsgCodeXXX = 1001;

	String mobile;
	String mcode;	
	String cityName;
	
	public final static int msgCodeToMain = 1002;
	
	/* 带回窗体消息信息 */
	Handler handler = new Handler() {
		/** 子类应该重载此方法 */
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				super.dispatchMessage(msg);
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carowner_reg0);

		// Paired with the removal in onDestroy, so this screen sits in the shared activitis list
		// only between creation and destruction.
		ApplicationTool.getInstance().activitis.add(this);
		
		// getStringExtra gives null for a missing extra, and that null is forwarded unchanged to
		// the next page.
		mobile  = getIntent().getStringExtra("mobile")	;
		mcode   = getIntent().getStringExtra("mcode")	;
		cityName = getIntent().getStringExtra("cityName")	;

		// 初始化组件
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		// 后退
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		// 注册
		next_textView = findViewById(R.id.next_textView);
		next_textView.setOnClickListener(this);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.next_textView:

			it = new Intent(this, CarOwnerRegister1Activity.class);
			it.putExtra("mobile", mobile);
			it.putExtra("mcode", mcode);			
			it.putExtra("cityName", cityName)	;
			startActivity(it);
			// Finishing after the start takes this page off the back stack, so going back from the
			// next page skips it.
			finish();
			break;
		case R.id.getVerifyNo_textView:
			HlpUtils.showToast(getApplicationContext(), "获取验证码");
			break;
		default:
			break;
		}
	}
		
}
