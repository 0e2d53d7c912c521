/*
 * Serializable push message: local id, title, type, content, an optional order id, time and image
 * as strings, and a read flag; it has plain getters and setters only.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 推送消息
 */
public class MsgInfo implements Serializable {

	private static final long serialVersionUID = 5290371925034657121L;

	/**
	 * 本地库主键ID
	 */
	int id;

	/**
	 * 标题
	 */
	String title;

	/**
	 * 消息类型
	 */
	String wcMsgType;

	/**
	 * 内容
	 */
	String content;

	/**
	 * 相关订单ID
	 */
	Integer orderid;

	/**
	 * 时间
	 */
	String createtime;

	/**
	 * 链接地址
	 */
	String img;

	/**
	 * 已读为"1"
	 */
	String hasRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWcMsgType() {
		return wcMsgType;
	}

	public void setWcMsgType(String wcMsgType) {
		this.wcMsgType = wcMsgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * An Integer, so it is null when no order is linked; unboxing it to int would then throw.
	 */
	public Integer getOrderid() {
		return orderid;
	}

	public void setOrderid(Integer orderid) {
		this.orderid = orderid;
	}

	/**
	 * createtime is plain text, not a Date, so pojo2Map sends it unchanged.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * "1" means read; comparing with "1".equals(...) also covers null.
	 */
	public String getHasRead() {
		return hasRead;
	}

	public void setHasRead(String hasRead) {
		this.hasRead = hasRead;
	}
}
