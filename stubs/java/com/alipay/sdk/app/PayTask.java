// Stand-in for the Alipay SDK (not rebuilt): answers unpaid unless a test has set it to paid.
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;

public class PayTask {
	private static volatile String paidBuyerId;

	public PayTask(Activity activity) {
	}

	/** 只给测试用：之后的支付都以这个买家付款成功；null 为不付款（默认）。 */
	public static void setPaid(String buyerId) {
		paidBuyerId = buyerId;
	}

	/**
	 * 不付款时答“用户取消”(6001)。付款时像支付宝一样把交易（订单号、金额、TRADE_SUCCESS、买家）
	 * 以表单 POST 到订单信息里的 notify_url，再答 9000。在工作线程里调用。
	 */
	public String pay(String orderInfo) {
		String buyerId = paidBuyerId;
		if (buyerId == null) {
			// Answers at once without any payment screen, whereas the Alipay SDK first shows its
			// own payment page.
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS&buyer_id=" + URLEncoder.encode(buyerId, "UTF-8");
			// The device itself posts this notice, with no sign field, whereas Alipay sends it
			// from its servers.
			HttpURLConnection conn = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				while (in.read() != -1) {
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			// 通知失败不影响付款结果，和支付宝一样
			e.printStackTrace();
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** 订单信息的格式：key="value"&key="value"... */
	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
