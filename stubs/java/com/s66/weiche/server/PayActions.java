// Replacement for the app's server: payment trades (Alipay order info with a generated key, WeChat prepay) and the Alipay notify.
package com.s66.weiche.server;

import com.s66.weiche.Config;
import com.s66.weiche.model.AlipayInfo;
import com.s66.weiche.model.OrderInfo;
import com.s66.weiche.model.UserInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import static com.s66.weiche.server.StubServer.fail;
import static com.s66.weiche.server.StubServer.ok;

/**
 * 每次支付先建一笔交易：订单的运费加小费，或 isbinding 为 Y 时的账户绑定(0.01元)。
 * 支付宝付款后通知 notify_url(本类的 phone_alipayNotify)：订单记为已支付(司机收益随之结算)，
 * 绑定交易则把付款人的支付宝用户号记为用户的 alipaycode。
 */
class PayActions {

	static final String notifyUrl = Config.server + "phone_alipayNotify.action";
	static final String bindingFee = "0.01";

	private final ServerStore s;
	private final SecureRandom random = new SecureRandom();
	private String privateKey;
	/** 微信签名用的商户密钥，每次启动新生成 */
	private final String apiKey = new BigInteger(128, random).toString(16);

	PayActions(ServerStore s) {
		this.s = s;
	}

	void register(Map<String, StubServer.Action> m) {
		m.put("phone_getAppAliPayInfo", this::aliPayInfo);
		m.put("weixinpay/phone_unifiedorder", this::weixinOrder);
		m.put("phone_alipayNotify", this::alipayNotify);
	}

	/** 建交易；不能支付时返回失败的 HttpResult */
	private Object trade(StubServer.Form f) {
		Integer userid = f.integer("userid");
		UserInfo u = userid == null ? null : s.users.get(userid);
		if (u == null) {
			return fail("用户不存在");
		}
		ServerStore.Trade t = new ServerStore.Trade();
		t.userid = userid;
		if ("Y".equals(f.str("isbinding"))) {
			t.binding = true;
			t.fee = bindingFee;
		} else {
			OrderInfo o = f.integer("orderid") == null ? null : s.orders.get(f.integer("orderid"));
			if (o == null) {
				return fail("订单不存在");
			}
			if (o.getOwnerid() != userid) {
				return fail("无权支付该订单");
			}
			if (o.getPaystatus() == 1) {
				return fail("该订单已支付");
			}
			if (o.getOrderstatus() != 2) {
				return fail("订单完成后才能支付");
			}
			t.orderid = o.getId();
			t.fee = String.format("%.2f", ServerStore.fee(o));
		}
		t.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.trades.size() + 1);
		s.trades.put(t.no, t);
		return t;
	}

	private Object aliPayInfo(StubServer.Form f) throws Exception {
		Object r = trade(f);
		if (!(r instanceof ServerStore.Trade)) {
			return r;
		}
		ServerStore.Trade t = (ServerStore.Trade) r;
		if (privateKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		AlipayInfo a = new AlipayInfo();
		a.setPartner("2088000000000001");
		a.setSeller_id("pay@freight.example");
		a.setOut_trade_no(t.no);
		a.setSubject(t.binding ? "支付宝账户绑定" : "运费");
		a.setBody(t.binding ? "绑定后用支付宝支付运费" : "订单" + t.orderid + "的运费和小费");
		a.setTotal_fee(t.fee);
		a.setNotify_url(notifyUrl);
		a.setPrivate_key(privateKey);
		return ok(a);
	}

	/** 微信预支付：PayActivity 把 package 改成 packageValue 后解析成 PayReq */
	private Object weixinOrder(StubServer.Form f) throws Exception {
		Object r = trade(f);
		if (!(r instanceof ServerStore.Trade)) {
			return r;
		}
		ServerStore.Trade t = (ServerStore.Trade) r;
		Map<String, String> req = new TreeMap<String, String>();
		req.put("appId", "wx00000000000freight");
		req.put("partnerId", "1900000001");
		req.put("prepayId", "wx" + t.no);
		req.put("package", "Sign=WXPay");
		req.put("nonceStr", new BigInteger(64, random).toString(16));
		req.put("timeStamp", "" + System.currentTimeMillis() / 1000);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : req.entrySet()) {
			sb.append(e.getKey().toLowerCase()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(apiKey);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		req.put("sign", String.format("%032X", new BigInteger(1, md5)));
		return ok(req);
	}

	/** 支付宝的异步通知，回复 success 或 fail */
	private Object alipayNotify(StubServer.Form f) {
		ServerStore.Trade t = f.str("out_trade_no") == null ? null : s.trades.get(f.str("out_trade_no"));
		String status = f.str("trade_status");
		if (t == null || f.dbl("total_fee") == null || Math.abs(f.dbl("total_fee") - Double.parseDouble(t.fee)) > 0.001) {
			return "fail";
		}
		if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status) || t.paid) {
			return "success";
		}
		if (t.binding) {
			if (f.str("buyer_id") == null) {
				return "fail";
			}
			s.users.get(t.userid).setAlipaycode(f.str("buyer_id"));
		} else {
			s.orders.get(t.orderid).setPaystatus(1);
		}
		t.paid = true;
		return "success";
	}
}
