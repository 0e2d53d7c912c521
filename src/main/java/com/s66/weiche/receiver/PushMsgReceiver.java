/*
 * Accepts delivery broadcasts addressed to one phone number and parses the carried JSON into a
 * MsgInfo. It stores the message in the local database and then rebroadcasts it, so open screens
 * can refresh.
 */
package com.s66.weiche.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.db.DatabaseConn;
import com.s66.weiche.model.MsgInfo;

import java.util.Date;

/**
 * 推送消息接收：推送给本手机号的消息存入本地库，再广播给订单页和消息列表
 */
public class PushMsgReceiver extends BroadcastReceiver {

	/** 推送服务投递消息的广播，extra: mobile 接收手机号，msg 消息(MsgInfo的JSON) */
	public static final String ACTION_DELIVER = "com.s66.weiche.receiver.PushDeliverAction";

	/** 存入本地库后再次广播的消息，extra: msgInfo */
	private static final String ACTION_MSG = "com.s66.weiche.receiver.MsgBroadCastAction";

	/**
	 * The phone number this instance serves. The no-argument constructor leaves it null, and such
	 * an instance ignores every broadcast.
	 */
	String mobile;

	public PushMsgReceiver() {
		super();
	}

	public PushMsgReceiver(String mobile) {
		super();
		this.mobile = mobile;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || mobile == null || !mobile.equals(intent.getStringExtra("mobile"))) {
			return;
		}
		String msg = intent.getStringExtra("msg");
		if (HlpUtils.isEmpty(msg)) {
			return;
		}
		try {
			MsgInfo msgInfo = JSON.parseObject(msg, MsgInfo.class);
			// A message without a creation time is stamped with the current local time, formatted
			// through HlpUtils, before it is saved.
			if (HlpUtils.isEmpty(msgInfo.getCreatetime())) {
				msgInfo.setCreatetime(HlpUtils.datetimeFormatterYyyyMMddHHmmss.format(new Date()));
			}
			// Saving comes before the rebroadcast, so a listener that re-reads the database
			// already finds the new row. A parse or database error stops both steps and is only
			// printed.
			new DatabaseConn(context).insertMsgInfo(msgInfo);
			context.sendBroadcast(new Intent(ACTION_MSG).putExtra("msgInfo", msgInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
