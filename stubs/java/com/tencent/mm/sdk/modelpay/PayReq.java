// Stand-in for the WeChat SDK (not rebuilt): a payment request, filled by fastjson from the server's JSON.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
