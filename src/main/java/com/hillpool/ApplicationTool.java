/*
 * Holds app-wide state in the Application object, which onCreate stores as the static instance, so
 * getInstance returns null until then. Pages add and remove themselves in activitis, and login
 * code sets userInfo, hasLogined and currentMode. exitApp resets all of these and finishes every
 * open page. startPushService keeps at most one PushMsgReceiver registered at a time.
 */
package com.hillpool;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;

import com.s66.weiche.model.UserInfo;
import com.s66.weiche.receiver.PushMsgReceiver;

/**
 * 应用全局：当前用户、当前模式、当前位置、打开的页面
 */
public class ApplicationTool extends Application {

	private static ApplicationTool instance;

	/** 打开的页面，各页面创建时加入、销毁时移除 */
	public List<Activity> activitis = new ArrayList<Activity>();

	/** 模式: -1 未登录, 0 初始货主, 1 货主编辑中, 2 货主调整时间中, 10 车主 */
	public int currentMode = -1;

	public boolean hasLogined = false;

	private UserInfo userInfo;

	private Location currentLocation;

	private PushMsgReceiver pushReceiver;

	public static ApplicationTool getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * 上次使用的身份："0" 货主，"1" 车主，未保存时为null
	 */
	public String getLastMode() {
		// Read from the "keyLastMode" preference on each call, not cached.
		return new SpData(this).getStringValue("keyLastMode", null);
	}

	/**
	 * 接收推送给该手机号的消息，再次调用时换成新手机号
	 */
	public synchronized void startPushService(String mobile) {
		// The previous receiver is unregistered first, and the method is synchronized, so repeated
		// or concurrent calls leave only the newest receiver registered.
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
		}
		pushReceiver = new PushMsgReceiver(mobile);
		IntentFilter filter = new IntentFilter(PushMsgReceiver.ACTION_DELIVER);
		// RECEIVER_EXPORTED exists from API 33, so the flag is passed only there; older versions
		// use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(pushReceiver, filter);
		}
	}

	/**
	 * 退出登录：清除保存的手机号和验证码，关闭所有页面
	 */
	public void exitApp() {
		SpData sp = new SpData(this);
		sp.setStringValue("keyMobile", null);
		sp.setStringValue("keyPassword", null);
		userInfo = null;
		hasLogined = false;
		currentMode = -1;
		// Loops over a copy, so pages that remove themselves from activitis while finishing do not
		// disturb the iteration.
		for (Activity a : new ArrayList<Activity>(activitis)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activitis.clear();
	}
}
