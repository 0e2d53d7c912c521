/*
 * Collects a car owner's registration details: the phone and verification code fields are
 * prefilled from the extras, and a background lookup of the user by that mobile fills the rest if
 * an account exists. The field userInfo decides the outcome: when it is null, doRegist registers a
 * new user; otherwise it updates the existing one. Each network call runs on its own thread and
 * reports back through handler messages on the UI thread. Success opens RegConfirmActivity for a
 * result, and only RESULT_OK moves on to CarOwnerRegister2Activity. The get-code button requests
 * an SMS code and stays disabled for a 60-second countdown.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.UserDataService;

import java.util.List;

/**
 * 注册页1
 */
public class CarOwnerRegister1Activity extends BaseNoTitleBarActivity implements View.OnClickListener {

	ImageView back_button;
	TextView next_textView;

	TextView getVerifyNo_textView;
	public final static int msgGetVerifyOk = 1001;
	public final static int msgGetVerifyFail = 1002;
	LinearLayout phone_div;
	EditText phone_editText;
	EditText verifyNo_editText;

	EditText name_editText;
	EditText carPlateNo_editText;
	EditText carlicense_editText;
	EditText driverlicense_editText;
	UserInfo userInfo;

	String mobile;
	String mcode;
	String cityName;

	/**
	 * Posted once per tick by the startCount thread; the handler shows the current value of
	 * theCout.
	 */
	public final static int msgDisplaySecond = 1003; // 显示等待倒计时

	public final static int msgRegisUserOk = 1004;
	public final static int msgRegisUserFail = 1005;

	/**
	 * Request code for the confirm page and checked in onActivityResult; it shares the value 1001
	 * with msgGetVerifyOk, but the two are never compared.
	 */
	final int requestCodeConfirm = 1001;

	/* 带回窗体消息信息 */
	Handler handler = new Handler() {
		/** 子类应该重载此方法 */
		public void dispatchMessage(android.os.Message msg) {
			// The no-argument Handler binds to the looper of the thread that builds the activity
			// (the main thread), so every case here can safely touch views.
			switch (msg.what) {
			case msgGetVerifyOk:
				HlpUtils.showToast(getApplicationContext(), "获取验证码成功，请留意手机短信");
				startCount();
				break;
			case msgGetVerifyFail:
				HlpUtils.showToast(getApplicationContext(), "获取验证码识别，请稍后再试");
				getVerifyNo_textView.setEnabled(true);
				break;
			case msgDisplaySecond:
				// Successive ticks show 60S, 59S … 0S; at 0 the text is replaced with 验证 and the
				// button becomes usable again.
				getVerifyNo_textView.setText(theCout + "S");
				if (theCout == 0) {
					getVerifyNo_textView.setEnabled(true);
					getVerifyNo_textView.setText("验证");
				}
				break;
			case msgRegisUserOk:
				showConfirm();
				break;
			case msgRegisUserFail:
				// The data of the HttpResult becomes the toast text; from the exception path it
				// holds the message only when Config.debug is set, otherwise an empty string.
				HttpResult hr1 = (HttpResult) msg.obj;
				if (hr1 != null) {
					HlpUtils.showToast(getApplicationContext(), (String) hr1.getData());
				} else {
					HlpUtils.showToast(getApplicationContext(), "注册失败，请稍后再试");
				}
				break;
			default:
				break;
			}
			// Called after the switch, so any callback or handleMessage still runs for every
			// message.
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carowner_reg1);

		ApplicationTool.getInstance().activitis.add(this);

		mobile = getIntent().getStringExtra("mobile");
		mcode = getIntent().getStringExtra("mcode");
		cityName = getIntent().getStringExtra("cityName");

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

		// 获取验证码
		getVerifyNo_textView = findViewById(R.id.getVerifyNo_textView);
		getVerifyNo_textView.setOnClickListener(this);

		phone_editText = findViewById(R.id.phone_editText);
		phone_editText.setText(mobile);

		verifyNo_editText = findViewById(R.id.verifyNo_editText);
		verifyNo_editText.setText(mcode);

		name_editText = findViewById(R.id.name_editText);
		carPlateNo_editText = findViewById(R.id.carPlateNo_editText);
		carlicense_editText = findViewById(R.id.carlicense_editText);
		driverlicense_editText = findViewById(R.id.driverlicense_editText);

		phone_div = findViewById(R.id.phone_div);

		// Called last so that phone_div and the edit texts already exist when displayUserInfo
		// runs.
		queryUserInfo();
	}

	private void queryUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					// Looks the user up by the mobile from the extras; the JSON array returned is
					// parsed, and its first entry is stored both on the application and in
					// userInfo.
					HttpResult hr = uds.getUserInfo(null, mobile);
					if (hr.isSuccess()) {
						@SuppressWarnings("unchecked")
						String s = hr.getData().toString();
						List<UserInfo> users = JSON.parseArray(s, UserInfo.class);
						if (users != null) {
							((ApplicationTool) getApplication()).setUserInfo(users.get(0));
							userInfo = users.get(0);

							// Views may only be touched on the UI thread, so the display step is
							// posted there.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 显示用户信息
									displayUserInfo();

								}
							});

						}
					}
				} catch (Exception e) {

				}
			}
		}).start();

	}

	private void displayUserInfo() {
		userInfo = ((ApplicationTool) getApplication()).getUserInfo();
		if (userInfo != null) {
			// For an existing user the phone row is hidden, and doRegist no longer requires the
			// verification code; the hidden phone field, filled from the extra, must still be a
			// valid number.
			phone_div.setVisibility(View.GONE);
			name_editText.setText(userInfo.getName());
			carPlateNo_editText.setText(userInfo.getPlatenumber());
			driverlicense_editText.setText(userInfo.getDrivecardcode());
			carlicense_editText.setText(userInfo.getMovecardcode());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * 显示确认界面
	 */
	private void showConfirm() {
		Intent it = new Intent(this, RegConfirmActivity.class);
		startActivityForResult(it, requestCodeConfirm);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as cancelling the confirm page, leaves the user on this form with
		// the entered data intact.
		if (requestCode == requestCodeConfirm && resultCode == RESULT_OK) {
			gotoNext();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void gotoNext() {
		Intent it;
		it = new Intent(this, CarOwnerRegister2Activity.class);
		startActivity(it);
		finish();
	}

	/**
	 * Decremented by the countdown thread and read by the handler on the UI thread.
	 */
	int theCout = 60;

	/**
	 * 开始倒计时
	 */
	protected void startCount() {
		// Reset on every start. The button was disabled in onClick and is re-enabled only at zero
		// or on failure, so normally only one countdown runs at a time.
		theCout = 60;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The order is send, test, sleep, decrement, which gives 61 messages (60 down to
				// 0) over about 60 seconds; the final message carries 0, and the handler then
				// re-enables the button.
				while (true) {
					handler.sendEmptyMessage(msgDisplaySecond);
					if (theCout == 0) {
						return;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}

					theCout--;
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.next_textView:
			doRegist();
			break;
		case R.id.getVerifyNo_textView:
			HlpUtils.showToast(getApplicationContext(), "正在获取验证码...");
			getVerifyNo_textView.setEnabled(false);
			getVerify();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行注册操作
	 */
	private void doRegist() {
		// This local mobile hides the field of the same name, and the registration thread captures
		// it; the typed value is what gets sent.
		String mobile = phone_editText.getText().toString();
		String verifyNo = verifyNo_editText.getText().toString();

		String name = name_editText.getText().toString();
		String carNo = carPlateNo_editText.getText().toString();
		String carLicense = carlicense_editText.getText().toString();
		String driverlicense = driverlicense_editText.getText().toString();

		// 检查信息
		if ((HlpUtils.isEmpty(mobile) && userInfo == null) || (HlpUtils.isEmpty(verifyNo) && userInfo == null)
				|| HlpUtils.isEmpty(name) || HlpUtils.isEmpty(carNo) || HlpUtils.isEmpty(carLicense)
				|| HlpUtils.isEmpty(driverlicense)) {
			HlpUtils.showToast(getApplicationContext(), "所有信息都不能为空");
			return;
		}

		// 18位身份证
		if (driverlicense.getBytes().length < 18 || driverlicense.length() != driverlicense.getBytes().length) {
			HlpUtils.showToast(getApplicationContext(), "请填写正确的驾驶证号码");
			return;
		}

		// An invalid number ends the attempt without a toast.
		if (!HlpUtils.isMobile(mobile)) {
			return;
		}
		// 注册新用户或更新已有用户信息
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				HttpResult hr;
				try {
					if (userInfo == null) {
						hr = uds.registerUser(cityName, "1", mobile, name, verifyNo, "1", driverlicense, carNo,
								carLicense);
						if (hr.isSuccess()) {
							// 登录
							try {
								SpData sp = new SpData(getApplicationContext());
								sp.setStringValue("keyMobile", mobile);
								// Saves the mobile and code under keyMobile and keyPassword before
								// the user lookup, so they are stored even if that lookup then
								// fails.
								sp.setStringValue("keyPassword", verifyNo);

								// 查询用户信息
								HttpResult hr2 = uds.getUserInfo(null, mobile);
								if (hr2.isSuccess()) {
									@SuppressWarnings("unchecked")
									String s = hr2.getData().toString();
									List<UserInfo> users = JSON.parseArray(s, UserInfo.class);
									if (users != null) {
										((ApplicationTool) getApplication()).setUserInfo(users.get(0));
									}
								}

							} catch (Exception ex) {
								// Failures in the save or lookup step are only printed; the
								// registration still counts as successful.
								ex.printStackTrace();
							}

							// Leads to showConfirm through the handler.
							handler.sendEmptyMessage(msgRegisUserOk);
						} else {
							handler.obtainMessage(msgRegisUserFail, hr).sendToTarget();
						}
					} else {
						// Sends "N" when the user is already a car owner and "Y" otherwise; every
						// null argument leaves that value out of the call.
						hr = uds.updateUserInfo(userInfo.getId(), name, null, null, userInfo.isCarOwner() ? "N" : "Y",
								null, null, null, driverlicense, carNo, carLicense);
						if (hr.isSuccess()) {
							handler.sendEmptyMessage(msgRegisUserOk);
						} else {
							handler.obtainMessage(msgRegisUserFail, hr).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown exception becomes a failed HttpResult with status -9999, so the
					// handler's failure case reports it the same way as a server-side failure.
					hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgRegisUserFail, hr).sendToTarget();
				}

			}
		}).start();

	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		// Reads the current text of the field, which may differ from the mobile extra if the user
		// edited it.
		final String mobile = phone_editText.getText().toString();
		// An invalid number sends no request and is reported as a failure, which re-enables the
		// button.
		if (HlpUtils.isMobile(mobile)) {
			// 开线程
			new Thread(new Runnable() {

				@Override
				public void run() {
					UserDataService uds = new UserDataService(getApplicationContext());
					try {
						HttpResult hr = uds.getVerifyNo(mobile, "N");
						if (hr.isSuccess()) {
							handler.sendEmptyMessage(msgGetVerifyOk);
						} else {
							handler.sendEmptyMessage(msgGetVerifyFail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(msgGetVerifyFail);
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(msgGetVerifyFail);
		}
	}

}
