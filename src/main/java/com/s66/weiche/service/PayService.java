/*
 * Prepares payment data for Alipay and WeChat Pay. A static helper formats an Alipay order string
 * from an AlipayInfo, and two instance methods post to the server to fetch payment parameters. The
 * fetch methods use the same post-and-parse pattern as the order service: the reply is parsed into
 * HttpResult, and any failure becomes status -999.
 */
package com.s66.weiche.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.HttpUtil;
import com.s66.weiche.Config;
import com.s66.weiche.model.AlipayInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PayService {
	Context context;

	public PayService(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Needs no Context. Each field is written as key="value", and the pairs are joined with &, in
	 * the fixed order shown. For example, partner P and seller S give partner="P"&seller_id="S"&…
	 * Values are inserted verbatim, so a quote or & inside a value splits the pairs. A null getter
	 * result appears as "null" inside the quotes.
	 */
	public static String getAliPayOrderInfo(AlipayInfo api)throws UnsupportedEncodingException {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + api.getPartner() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + api.getSeller_id() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + api.getOut_trade_no() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + api.getSubject() + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + api.getBody() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + api.getTotal_fee() + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + api.getNotify_url() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;

	}
	
	//支付宝支付信息
	public HttpResult getAppAliPayInfo(String isbinding, Integer userid, Integer orderid) {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/phone_getAppAliPayInfo.action";
			Map<String, String> map = new HashMap<String, String>();
			// isbinding is put as given, and null userid or orderid become the text null.
			map.put("isbinding", isbinding);
			map.put("userid", userid+"");
			map.put("orderid", orderid+"");
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}
	
	//微信支付信息
	public HttpResult getWeixinPayRequest(String isbinding, int userid, Integer orderid)
			throws Exception {
		HttpResult httpresult;
		try {
			String url = "https://www.freight-app.example/wcar/weixinpay/phone_unifiedorder.action";
			Map<String, String> map = new HashMap<String, String>();
			map.put("isbinding", isbinding);
			map.put("userid", userid + "");
			// Unlike the Alipay request, a null orderid is left out of the form.
			if (orderid != null) {
				map.put("orderid", orderid + "");
			}
			String retString = HttpUtil.postUrl(context, url, map);
			if (retString == null) {
				throw new Exception("无法与服务器通信，请稍后再试！");
			}
			httpresult = JSON.parseObject(retString, HttpResult.class);

		} catch (Exception e) {
			httpresult = new HttpResult();
			httpresult.setData("处理失败:"
					+ (Config.debug ? e.getMessage() : ""));
			httpresult.setStatus(-999);
		}
		return httpresult;
	}

}
