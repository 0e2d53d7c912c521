/*
 * Serializable holder for one Alipay order: partner and seller ids, order number, subject, body,
 * amount, notify URL, and the merchant private key in the Base64 PKCS#8 form that SignUtils.sign
 * takes. Fields are package-private and reached through underscore-named getters and setters.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 支付宝支付信息
 */
public class AlipayInfo implements Serializable {

	private static final long serialVersionUID = -6648392075196133140L;

	/**
	 * 签约合作者身份ID
	 */
	String partner;

	/**
	 * 签约卖家支付宝账号
	 */
	String seller_id;

	/**
	 * 商户订单号
	 */
	String out_trade_no;

	/**
	 * 商品名称
	 */
	String subject;

	/**
	 * 商品详情
	 */
	String body;

	/**
	 * 商品金额
	 */
	String total_fee;

	/**
	 * 服务器异步通知地址
	 */
	String notify_url;

	/**
	 * 商户私钥，PKCS8 Base64
	 */
	String private_key;

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	/**
	 * With HlpUtils.pojo2Map, getters like this one map to keys that match the field names, e.g.
	 * "seller_id" and "out_trade_no".
	 */
	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The amount stays text, so its digits are kept exactly as given.
	 */
	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getPrivate_key() {
		return private_key;
	}

	public void setPrivate_key(String private_key) {
		this.private_key = private_key;
	}
}
