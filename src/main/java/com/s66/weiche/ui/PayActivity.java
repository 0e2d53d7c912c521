/*
 * Lets the user pay for the order passed in the launching Intent, by WeChat or Alipay, and moves
 * on to UserJudgeActivity once payment is done. Each resume and each refresh click refetches the
 * order on a worker thread, replaces the orderInfo field with the server copy and redraws on the
 * UI thread. A paid status jumps straight to the judge screen. Payment requests also run on worker
 * threads: Alipay signs and submits the order text and posts the result to the handler, while
 * WeChat builds a PayReq from the server JSON and sends it. Failures end as toasts through the
 * handler's message codes.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.alipaysdk.PayResult;
import com.alipaysdk.SignUtils;
import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.DoubleUtil;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.R;
import com.s66.weiche.model.AlipayInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.OrderDataService;
import com.s66.weiche.service.PayService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class PayActivity extends BaseNoTitleBarActivity implements View.OnClickListener {
	OrderInfo orderInfo;

	// UI
	TextView hasPaid_textView;
	TextView time_textView;
	TextView start_textView;
	TextView end_textView;
	TextView feeSum_textView;
	TextView wechatPay_textView;
	TextView aliPay_textView;
	TextView commonQuestion_textView;
	RelativeLayout wechat_div;
	ImageView refresh_button;
	ImageView back_button;

	public static final String AliPay_RSA_PUBLIC = "";
	private static final int AliPay_SDK_PAY_FLAG = 1;
	private static final int AliPay_SDK_CHECK_FLAG = 2;
	
	
	PayReq req;
	final IWXAPI msgApi;

	public static final int MsgCodeXXX = 1001;
	public static final int msgQueryFail = 1002;
	public static final int msgAliPayOk = 1003;
	public static final int msgAlipayFail = 1004;
	
	
	/**
	 * Runs on the main thread and turns worker-thread results into toasts or navigation; msg.obj
	 * is an HttpResult for the two failure codes and the raw Alipay result string for msgAliPayOk.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			HttpResult hr;
			switch (msg.what) {
			case MsgCodeXXX:
				break;
			case msgQueryFail:
				hr = (HttpResult) msg.obj;
				// A null result shows nothing, and a result without data shows the default text.
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "查询支付信息失败，请稍后再试" : hr
									.getData().toString());
				}

				break;
			case msgAliPayOk:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					// A successful payment goes straight to the judge screen, which also finishes
					// this one.
					toOrderJudge(orderInfo);
					
				} else {
					// A status of 8000 only reports that the result is still being confirmed, and
					// any other status, including a missing one, is reported as a failed payment.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			case msgAlipayFail:
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),
							hr.getData() == null ? "支付失败，请稍后再试" : hr.getData()
									.toString());
				}
				break;

			}
			super.dispatchMessage(msg);
		};
	};

	public PayActivity() {
		super();
		// The WeChat API object is made in the constructor because the field is final and must be
		// set there.
		msgApi = WXAPIFactory.createWXAPI(this, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		ApplicationTool.getInstance().activitis.add(this);
		// The screen stays unfilled until refreshOrder, called from onResume, brings back the
		// server copy; until then only this object's id is used.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		initView();
	}

	private void displayOrderInfo() {
		if (orderInfo != null) {
			Date today = HlpUtils.getNow4Server();
			try {
				// The bill date is parsed with the yyyyMMddHHmmss formatter and shown relative to
				// server time; text that fails to parse is shown unchanged.
				Date date = HlpUtils.datetimeFormatterYyyyMMddHHmmss
						.parse(orderInfo.getDbilldate());
				time_textView.setText(HlpUtils.getDisplayDate(date, today, " "));
			} catch (ParseException e) {
				time_textView.setText(orderInfo.getDbilldate());
				e.printStackTrace();
			}
			start_textView.setText(orderInfo.getStartlocation());
			end_textView.setText(orderInfo.getEndlocation());

			// Fen are kept, so 52 + 0.6 shows as 52.6 and 52 + 4 as 56.
			double d = DoubleUtil.add(orderInfo.getTransmny(), orderInfo.getCasemoney());
			feeSum_textView.setText(new DecimalFormat("0.##").format(d));
			
			// A paystatus of 1 hides the payment choices and hands over to the judge screen, and
			// any other value keeps the choices visible.
			if (orderInfo.getPaystatus()  == 1){
				hasPaid_textView.setVisibility(View.VISIBLE);
				wechat_div.setVisibility(View.GONE);
				toOrderJudge(orderInfo);
				finish();
			} else {
				hasPaid_textView.setVisibility(View.GONE);
				wechat_div.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means a payment finished in another app shows up as a paid
		// status when the user comes back.
		refreshOrder();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		wechat_div = findViewById(R.id.wechat_div);
		hasPaid_textView = findViewById(R.id.hasPaid_textView);
		hasPaid_textView.setVisibility(View.GONE);

		refresh_button = findViewById(R.id.refresh_button);
		refresh_button.setOnClickListener(this);
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		time_textView = findViewById(R.id.time_textView);
		start_textView = findViewById(R.id.start_textView);
		end_textView = findViewById(R.id.end_textView);
		feeSum_textView = findViewById(R.id.feeSum_textView);
		wechatPay_textView = findViewById(R.id.wechatPay_textView);
		aliPay_textView = findViewById(R.id.aliPay_textView);
		commonQuestion_textView = findViewById(R.id.commonQuestion_textView);

		wechatPay_textView.setOnClickListener(this);
		aliPay_textView.setOnClickListener(this);
		commonQuestion_textView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * Passes the order on and finishes, so going back from the judge screen does not return here.
	 */
	protected void toOrderJudge(OrderInfo orderInfo2) {
		Intent it = new Intent(this, UserJudgeActivity.class);
		it.putExtra("orderInfo", orderInfo2);
		startActivity(it);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.refresh_button:
			refreshOrder();
			break;
		case R.id.wechatPay_textView:
			doWeixinPay();
			break;
		case R.id.aliPay_textView:
			doAliPay();
			break;
		}
	}

	private void refreshOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final OrderDataService ods = new OrderDataService(
						getApplicationContext());
				HttpResult hr;
				try {
					// Asks for a single order filtered by this id; a null orderInfo throws here
					// and ends in the same failure toast as a bad reply.
					hr = ods.getMyOrders(1, 1, null, null, orderInfo.getId());
					if (hr != null && hr.isSuccess()) {
						List<OrderInfo> list = JSON.parseArray(hr.getData()
								.toString(), OrderInfo.class);
						if (list != null && list.size() > 0) {
							// The field is replaced on this worker thread and then read on the UI
							// thread by displayOrderInfo.
							orderInfo = list.get(0);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									displayOrderInfo();
								}
							});
						} else {
							handler.obtainMessage(msgQueryFail, hr)
									.sendToTarget();
						}
					} else {
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					// Only debug builds put the exception text into the toast.
					hr.setData(Config.debug ? e.getMessage() : "");
					handler.obtainMessage(msgQueryFail, hr).sendToTarget();
				}
			}
		}).start();
	}

	private void doAliPay() {
		// Without a logged-in user the click does nothing.
		final UserInfo ui = ((ApplicationTool) getApplication()).getUserInfo();
		if (ui != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final PayService ods = new PayService(
							getApplicationContext());
					HttpResult hr;
					try {
						hr = ods.getAppAliPayInfo("N", ui.getId(),
								orderInfo.getId());
						if (hr != null && hr.isSuccess()) {
							AlipayInfo ali = JSON.parseObject(hr.getData()
									.toString(), AlipayInfo.class);
							if (ali != null) {
								// 构造PayTask 对象
								final PayTask alipay = new PayTask(
										PayActivity.this);
								// This local orderInfo is the Alipay order text built from the
								// server reply, and it hides the order field inside this block.
								String orderInfo;
								try {
									orderInfo = PayService.getAliPayOrderInfo(ali);
									// The signature is URL-encoded as UTF-8 and appended with the
									// sign type, giving text shaped like
									// ORDER&sign="SIG"&sign_type="RSA".
									String sign = URLEncoder.encode(
											aliSign(orderInfo, ali.getPrivate_key()), 
											"UTF-8");
									final String payInfo2 = orderInfo + "&sign=\"" + sign
											+ "\"&" + getAliSignType();
									// PayTask.pay waits for the Alipay flow to end and returns its
									// result string, which is why the whole request runs off the
									// main thread.
									String result = alipay.pay(payInfo2);
									Message msg = new Message();
									msg.what = msgAliPayOk;
									msg.obj = result;
									handler.sendMessage(msg);
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
									hr = new HttpResult();
									hr.setData(e1.getMessage());
									// Only an encoding error takes the msgAlipayFail path; any
									// other exception falls to the outer catch and msgQueryFail.
									handler.obtainMessage(msgAlipayFail, hr).sendToTarget();
								}
							} else {
								handler.obtainMessage(msgQueryFail, hr)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(msgQueryFail, hr)
									.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						hr = new HttpResult();
						hr.setData(Config.debug ? e.getMessage() : "");
						handler.obtainMessage(msgQueryFail, hr).sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * 支付宝：用给定的私钥对内容签名。
	 */
	public String aliSign(String content, String privateKey) {
		// Delegates to SignUtils, with the private key taken from the server's AlipayInfo reply.
		return SignUtils.sign(content, privateKey);
	}

	/**
	 * 支付宝签名类型参数。
	 * 
	 * @return
	 */
	public String getAliSignType() {
		// Produces sign_type="RSA", the suffix doAliPay appends after the signature.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	private void doWeixinPay() {
		// Without a logged-in user the click does nothing.
		final UserInfo ui = ((ApplicationTool) getApplication()).getUserInfo();
		if (ui != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final PayService ods = new PayService(
							getApplicationContext());
					try {
						final HttpResult hr = ods.getWeixinPayRequest("N", ui.getId(),
								orderInfo.getId());
						if (hr != null && hr.isSuccess()) {
							// The PayReq is built and sent on the UI thread, using a fresh IWXAPI
							// registered under the appId from the reply.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									IWXAPI msgApi = WXAPIFactory.createWXAPI(
											PayActivity.this, null);

									// Renaming makes the server's package key land in
									// PayReq.packageValue during JSON binding; every occurrence of
									// the text is renamed, not only the key.
									String s = hr.getData().toString()
											.replace("package", "packageValue");
									PayReq _req;
									_req = JSON.parseObject(s, PayReq.class);

									msgApi.registerApp(_req.appId);
									msgApi.sendReq(_req);
								}
							});
						} else {
							// A null or unsuccessful reply shows the query-failure toast.
							handler.obtainMessage(msgQueryFail, hr)
									.sendToTarget();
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

}
