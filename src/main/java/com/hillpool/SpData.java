/*
 * Reads and writes string and int values in the private preference file "weiche_data". Every write
 * uses commit, so it is on disk when the call returns.
 */
package com.hillpool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的简单数据
 */
public class SpData {

	private static final String spName = "weiche_data";

	private SharedPreferences sp;

	public SpData(Context context) {
		// The application context is used, so a SpData built from an Activity does not keep that
		// Activity alive.
		sp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/** value为null时清除该项 */
	public void setStringValue(String key, String value) {
		if (value == null) {
			sp.edit().remove(key).commit();
		} else {
			sp.edit().putString(key, value).commit();
		}
	}

	public void setintValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
