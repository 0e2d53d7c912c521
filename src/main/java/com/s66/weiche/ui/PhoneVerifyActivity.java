/*
 * Runs a phone-verification screen that logs a user in with an SMS code, registering them or
 * sending them to the car-owner signup when the server reports the number as unregistered. On
 * start, the "lat,lng" intent extra is reverse-geocoded asynchronously, and the callback fills
 * cityName, which the next step requires. Each network call runs on its own worker thread and
 * reports back through handler messages, which update the UI on the main thread. A worker thread
 * and the handler share theCout to drive a 60-second resend countdown. A successful login or
 * registration stores the mobile number and code in SpData and finishes with RESULT_OK.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hillpool.ApplicationTool;
import com.hillpool.SpData;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.service.UserDataService;

public class PhoneVerifyActivity extends BaseNoTitleBarActivity implements
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	EditText phone_editText;
	EditText verifyNo_editText;
	TextView tk_textView;
	TextView next_textView;
	ImageView back_button;
	TextView getVerifyNo_textView;
	CheckBox agree_checkBox;
	String cityName;
	private GeocodeSearch geocoderSearch;
	/*
	 * 模式：0注册新用户， 1转车主
	 */
	int mode;

	public static final int msgGetVerifyOk = 1001;
	public static final int msgGetVerifyFail = 1002;
	public static final int msgDisplaySecond = 1003;
	public static final int msgRegisUserOk = 1004;
	public static final int msgRegisUserFail = 1005;
	public static final int msgLoginOk = 1006;

	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * delivered on the main thread. That lets the worker threads' results safely touch views and
	 * show toasts here.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgGetVerifyFail:
				HttpResult hr = (HttpResult) msg.obj;
				// Shows the server's own message when the result carries one; the exception path
				// leaves data null outside debug builds, so the generic text appears instead.
				if (hr != null && hr.getData() != null) {
					HlpUtils.showToast(getApplicationContext(), hr.getData()
							.toString());
				} else {
					HlpUtils.showToast(getApplicationContext(), "获取验证码失败，请稍后再试");
				}
				// onClick disabled this button before the request, so it must be re-enabled here
				// or the user could never retry.
				getVerifyNo_textView.setEnabled(true);
				break;
			case msgRegisUserOk:
				HlpUtils.showToast(getApplicationContext(), "恭喜您，注册成功！");
				gotoMain(true);
				break;
			case msgRegisUserFail:
				hr = (HttpResult) msg.obj;

				if (hr == null || hr.getData() == null) {
					HlpUtils.showToast(getApplicationContext(), "注册失败，请稍后再试");
				} else {
					HlpUtils.showToast(getApplicationContext(), hr.getData()
							.toString());
				}
				break;
			case msgLoginOk:
				gotoMain(true);
				break;
			case msgGetVerifyOk:
				HlpUtils.showToast(getApplicationContext(), "获取验证码成功，请留意手机短信");
				startCount();
				break;
			case msgDisplaySecond:
				// At zero the "0S" text is immediately replaced by the original label and the
				// button becomes clickable again.
				getVerifyNo_textView.setText(theCout + "S");
				if (theCout == 0) {
					getVerifyNo_textView.setEnabled(true);
					getVerifyNo_textView.setText("验证");
				}
				break;
			default:
				break;
			}
			// Passing the message on to the base dispatch keeps normal Handler delivery; this
			// class adds no handleMessage of its own.
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);
		ApplicationTool.getInstance().activitis.add(this);
		// A missing extra falls back to 0, the new-user mode.
		mode = getIntent().getIntExtra("mode", 0);
		String latlng = getIntent().getStringExtra("latlng");
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		if (!HlpUtils.isEmpty(latlng)) {
			// The extra is expected as "latitude,longitude", for example "31.2,121.4", giving
			// index 0 as latitude and index 1 as longitude.
			String[] latlngA = latlng.split(",");
			LatLonPoint point = new LatLonPoint(Double.parseDouble(latlngA[0]),
					Double.parseDouble(latlngA[1]));
			getAddress(point);
		} else {
			HlpUtils.showToast(getApplicationContext(), "未定位到你所在的城市，请稍后再试");
			// finish() does not return from onCreate, so initView below still runs before the
			// activity closes.
			this.finish();
		}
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
		tk_textView = findViewById(R.id.tk_textView);
		tk_textView.setOnClickListener(this);
		agree_checkBox = findViewById(R.id.agree_checkBox);
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		next_textView = findViewById(R.id.next_textView);
		next_textView.setOnClickListener(this);
		getVerifyNo_textView = findViewById(R.id.getVerifyNo_textView);
		getVerifyNo_textView.setOnClickListener(this);
		phone_editText = findViewById(R.id.phone_editText);
		verifyNo_editText = findViewById(R.id.verifyNo_editText);
	}

	@Override
	protected void onDestroy() {
		// Nulling the searcher makes any later getAddress call a no-op.
		geocoderSearch = null;
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * Reuses the launching intent so the caller gets its own extras back plus mode. When ok is
	 * false, no result is set before finishing.
	 */
	protected void gotoMain(boolean ok) {

		Intent it = getIntent();
		it.putExtra("mode", mode);
		if (ok) {
			setResult(RESULT_OK, it);
		}
		this.finish();
	}

	/**
	 * Written by the countdown thread and read by the handler on the main thread. It holds the
	 * seconds left, from 60 down to 0.
	 */
	int theCout = 60;

	/**
	 * The thread posts the current value before sleeping and decrementing. It therefore sends 61
	 * messages (60, 59 … 0) over about 60 seconds and stops right after posting 0.
	 */
	protected void startCount() {
		theCout = 60;
		new Thread(new Runnable() {

			public void run() {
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.next_textView:
			if (!agree_checkBox.isChecked()) {
				HlpUtils.showToast(getApplicationContext(), "必须同意“示例物流条款及协议”才能继续下一步");
				break;
			}
			// cityName is only set by the reverse-geocode callback. If that has not arrived yet or
			// failed, the screen closes instead of logging in.
			if (HlpUtils.isEmpty(cityName)) {
				HlpUtils.showToast(getApplicationContext(), "未定位到你所在的城市，请稍后再试");
				finish();
				break;
			}
			doLogin();
			break;
		case R.id.getVerifyNo_textView:
			HlpUtils.showToast(getApplicationContext(), "正在获取验证码...");
			getVerifyNo_textView.setEnabled(false);
			getVerify();
			break;
		case R.id.tk_textView:
			gotoTiaokuan();
			break;
		default:
			break;
		}

	}

	private void gotoTiaokuan() {
		Intent it = new Intent(this, MyWebBrowserActivity.class);
		it.putExtra("theUrl", "https://www.shipping-app.example/wcar/tk.html");
		startActivity(it);
	}

	/**
	 * Reads the current input, returns early on empty fields or an invalid number, then logs in
	 * off the main thread. There are three outcomes: success, not registered (handled according to
	 * mode), and any other failure, which goes to msgRegisUserFail.
	 */
	private void doLogin() {
		final String mobile = phone_editText.getText().toString();
		final String verifyNo = verifyNo_editText.getText().toString();
		if (HlpUtils.isEmpty(mobile) || HlpUtils.isEmpty(verifyNo)) {
			HlpUtils.showToast(getApplicationContext(), "手机号码和验证码都不能为空");
			return;
		}
		if (!HlpUtils.isMobile(mobile)) {

			return;
		}
		new Thread(new Runnable() {
			public void run() {
				UserDataService uds = new UserDataService(
						getApplicationContext());
				try {
					HttpResult hr = uds.userLogin(mobile, verifyNo);
					if (hr.isSuccess()) {
						SpData sp = new SpData(getApplicationContext());
						sp.setStringValue("keyMobile", mobile);
						// The SMS code itself is what gets stored under the password key.
						sp.setStringValue("keyPassword", verifyNo);
						handler.sendEmptyMessage(msgLoginOk);
					} else if (hr.getStatus() == HttpResult.statusNotRegister) {
						if (mode == 0) {// 自动注册
							// Called from the worker thread; doRegist re-reads the input fields
							// and starts its own thread for the registration request.
							doRegist();
						} else {// 转车主页面
							// Posted to the main thread so the car-owner screen is started, and
							// this activity finished, from the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									toBeCarOwner(mobile, verifyNo);
								}
							});
						}
					} else {

						handler.obtainMessage(msgRegisUserFail, hr)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions become a synthetic result with status -9999, so the handler uses
					// the same failure path as a server error.
					HttpResult hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgRegisUserFail, hr).sendToTarget();
				}
			}
		}).start();
	}

	private void toBeCarOwner(String mobile, String mcode) {
		Intent it = new Intent(this, CarOwnerRegister0Activity.class);
		it.putExtra("mobile", mobile);
		it.putExtra("mcode", mcode);
		it.putExtra("cityName", cityName);
		startActivity(it);
		this.finish();
	}

	/**
	 * Mirrors doLogin's validation, then registers with the geocoded city. Success stores the
	 * credentials and sends msgRegisUserOk; a failure or exception shows a toast through
	 * msgRegisUserFail.
	 */
	private void doRegist() {
		final String mobile = phone_editText.getText().toString();
		final String verifyNo = verifyNo_editText.getText().toString();
		if (HlpUtils.isEmpty(mobile) || HlpUtils.isEmpty(verifyNo)) {
			HlpUtils.showToast(getApplicationContext(), "手机号码和验证码都不能为空");
			return;
		}
		if (!HlpUtils.isMobile(mobile)) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				UserDataService uds = new UserDataService(
						getApplicationContext());
				try {
					HttpResult hr = uds.registerUser(cityName, "0", mobile, "",
							verifyNo, null, null, null, null);
					if (hr.isSuccess()) {
						SpData sp = new SpData(getApplicationContext());
						sp.setStringValue("keyMobile", mobile);
						sp.setStringValue("keyPassword", verifyNo);
						handler.sendEmptyMessage(msgRegisUserOk);
					} else {

						handler.obtainMessage(msgRegisUserFail, hr)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgRegisUserFail, hr).sendToTarget();
				}
			}
		}).start();

	}

	private void getVerify() {
		final String mobile = phone_editText.getText().toString();
		// An invalid number aborts without a request, so the button disabled in onClick is
		// re-enabled here.
		if (!HlpUtils.isMobile(mobile)) {
			getVerifyNo_textView.setEnabled(true);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				UserDataService uds = new UserDataService(
						getApplicationContext());
				try {
					// Success starts the countdown through msgGetVerifyOk. Both a failed result
					// and an exception lead to msgGetVerifyFail, which re-enables the button.
					HttpResult hr = uds.getVerifyNo(mobile, "N");
					if (hr.isSuccess()) {
						handler.sendEmptyMessage(msgGetVerifyOk);
					} else {

						handler.obtainMessage(msgGetVerifyFail, hr)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug ? e.getMessage() : null);
					handler.obtainMessage(msgGetVerifyFail, hr).sendToTarget();
				}
			}
		}).start();

	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Skipped once onDestroy has cleared the searcher.
		if (geocoderSearch != null) {

			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Only rCode 0 is handled. Any other code leaves cityName unset, which later makes the
		// next step close the screen.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				RegeocodeAddress ra = result.getRegeocodeAddress();
				cityName = ra.getCity();
				// When the address has no city value, the province is used so that cityName is
				// still filled.
				if (HlpUtils.isEmpty(cityName)) {
					cityName = ra.getProvince();
				}
			}
		}
	}

}
