// Stand-in for the WeChat SDK (not rebuilt): the app's handle to WeChat; nothing is ever sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
