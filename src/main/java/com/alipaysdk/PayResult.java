/*
 * Splits an Alipay result string into key={value} items with the ITEM pattern and keeps
 * resultStatus, result and memo; other keys are ignored, and a null or empty input leaves all
 * three null.
 */
package com.alipaysdk;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，解析 resultStatus={…};memo={…};result={…}
 */
public class PayResult {
	// 值里可能含有;和}，以下一个 "键={" 或结尾为界
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		// A value ends only at a "}" followed by ";key={" or by the end, so a "}" or ";" inside a
		// value stays part of it.
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			String key = m.group(1);
			if ("resultStatus".equals(key)) {
				resultStatus = m.group(2);
			} else if ("result".equals(key)) {
				result = m.group(2);
			} else if ("memo".equals(key)) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
