/*
 * Lets the user pay the binding fee with Alipay or WeChat. Each button first reads the signed-in
 * user, then a worker thread asks PayService for payment data. For Alipay, the worker signs the
 * order string, runs the SDK pay call and hands the result string to the handler. For WeChat, it
 * builds a PayReq and sends it through the WeChat API on the UI thread. The handler turns results
 * and failures into toasts; only an Alipay status of 9000 sets RESULT_OK and closes the screen.
 */
package com.s66.weiche.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alipaysdk.PayResult;
import com.alipaysdk.SignUtils;
import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.AlipayInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.PayService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * 支付绑定：首次下单前用支付宝或微信支付一笔绑定费用，支付宝支付成功后返回 RESULT_OK
 */
public class PayBindActivity extends BaseNoTitleBarActivity implements View.OnClickListener {

	ImageView back_button;
	TextView aliPay_textView;
	TextView wechatPay_textView;

	public static final int msgQueryFail = 1002;
	public static final int msgAliPayOk = 1003;
	public static final int msgAlipayFail = 1004;

	/**
	 * Created on the main thread, so messages posted from the worker threads are handled there,
	 * where toasts, setResult and finish run.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			HttpResult hr;
			switch (msg.what) {
			case msgQueryFail:
				hr = (HttpResult) msg.obj;
				// A null reply produces no toast at all, so a query that returned nothing leaves
				// the screen silent.
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "查询支付信息失败，请稍后再试" : hr.getData().toString());
				}
				break;
			case msgAliPayOk:
				// msg.obj is the raw string returned by PayTask.pay. PayResult splits its status
				// and memo out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					HlpUtils.showToast(getApplicationContext(), "绑定成功");
					setResult(RESULT_OK);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					HlpUtils.showToast(getApplicationContext(), "支付结果确认中");
				} else {
					// Every other status counts as a failure, and the SDK memo is appended after a
					// colon when present.
					HlpUtils.showToast(getApplicationContext(), "绑定失败"
							+ (HlpUtils.isEmpty(payResult.getMemo()) ? "" : "：" + payResult.getMemo()));
				}
				break;
			case msgAlipayFail:
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "支付失败，请稍后再试" : hr.getData().toString());
				}
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybind);

		ApplicationTool.getInstance().activitis.add(this);
		initView();
	}

	private void initView() {
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		aliPay_textView = findViewById(R.id.aliPay_textView);
		aliPay_textView.setOnClickListener(this);
		wechatPay_textView = findViewById(R.id.wechatPay_textView);
		wechatPay_textView.setOnClickListener(this);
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
		case R.id.aliPay_textView:
			doAliPay();
			break;
		case R.id.wechatPay_textView:
			doWeixinPay();
			break;
		}
	}

	private void doAliPay() {
		// Without a signed-in user the click does nothing, because the user id is needed for the
		// payment request.
		final UserInfo ui = ((ApplicationTool) getApplication()).getUserInfo();
		if (ui == null) {
			return;
		}
		// Runs on a worker thread because the request is a network call and PayTask.pay blocks
		// until the Alipay flow returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayService ps = new PayService(getApplicationContext());
				HttpResult hr;
				try {
					hr = ps.getAppAliPayInfo("Y", ui.getId(), null);
					// A reply is usable only when it is successful and has non-null data.
					// Otherwise ali is null and the raw reply is posted as msgQueryFail.
					AlipayInfo ali = hr != null && hr.isSuccess() && hr.getData() != null ? JSON.parseObject(hr
							.getData().toString(), AlipayInfo.class) : null;
					if (ali != null) {
						String orderInfo = PayService.getAliPayOrderInfo(ali);
						// The order string is signed with the key carried in the reply, and the
						// signature is URL-encoded as UTF-8. The pay string is then the order
						// string with the quoted sign and sign_type RSA appended.
						String sign = URLEncoder.encode(SignUtils.sign(orderInfo, ali.getPrivate_key()), "UTF-8");
						String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
						String result = new PayTask(PayBindActivity.this).pay(payInfo);
						// Every completed pay call, successful or not, is posted as msgAliPayOk;
						// the handler decides success from the status inside the string.
						handler.obtainMessage(msgAliPayOk, result).sendToTarget();
					} else {
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					hr.setData(Config.debug ? e.getMessage() : "");
					// Exceptions use their own message code, so the handler shows the
					// payment-failure text rather than the query-failure text.
					handler.obtainMessage(msgAlipayFail, hr).sendToTarget();
				}
			}
		}).start();
	}

	private void doWeixinPay() {
		final UserInfo ui = ((ApplicationTool) getApplication()).getUserInfo();
		if (ui == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayService ps = new PayService(getApplicationContext());
				try {
					final HttpResult hr = ps.getWeixinPayRequest("Y", ui.getId(), null);
					if (hr != null && hr.isSuccess()) {
						// The WeChat request is built and sent on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IWXAPI msgApi = WXAPIFactory.createWXAPI(PayBindActivity.this, null);
								// The reply JSON uses the key package, while PayReq names that
								// field packageValue, so the text is rewritten before parsing. The
								// replace changes every occurrence of the word anywhere in the
								// text.
								String s = hr.getData().toString().replace("package", "packageValue");
								PayReq req = JSON.parseObject(s, PayReq.class);
								// The app id from the reply is registered before sendReq, so the
								// request goes out under that id.
								msgApi.registerApp(req.appId);
								msgApi.sendReq(req);
							}
						});
					} else {
						// The WeChat path never calls setResult in this class; only its failures
						// are reported here, as toasts.
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgQueryFail, hr).sendToTarget();
				}
			}
		}).start();
	}
}
