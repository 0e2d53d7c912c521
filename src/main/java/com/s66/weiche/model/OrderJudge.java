/*
 * Serializable order review holding the order id and the reviewer's role: 0 for the goods owner, 1
 * for the driver, as in RecivestatusGoodsOwner and RecivestatusCarOwner. It also holds a star
 * score, review text, and a complaint flag with complaint text. The flag is a String with
 * constants "Y" and "N", and setIscomplain stores any value given.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 订单评价
 * 
 */

public class OrderJudge implements Serializable {

	/**
	 * 订单评价
	 */
	private static final long serialVersionUID = -5182515203485432653L;

	/**
	 * 主键ID
	 */
	int id;
	
	public final static int RecivestatusGoodsOwner = 0;
	
	public final static int RecivestatusCarOwner = 1;
	
	
	public final static String iscomplainYes = "Y";
	
	public final static String iscomplainNo = "N";
	
	/**
	 * 订单
	 */
	int orderid;
	
	/**
	 * 评价人用户状态:0货主评价，1司机评价
	 */
	int recivestatus;
	/**
	 * 评价星级
	 */
	int nscore;

	/**
	 * 评价内容
	 */
	String ncontent;


	/**
	 * 是否投诉
	 */
	String iscomplain;
	
	/**
	 * 投诉内容
	 */
	String cplcontent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getRecivestatus() {
		return recivestatus;
	}

	public void setRecivestatus(int recivestatus) {
		this.recivestatus = recivestatus;
	}

	/**
	 * nscore is stored as given, with no range check on the star count.
	 */
	public int getNscore() {
		return nscore;
	}

	public void setNscore(int nscore) {
		this.nscore = nscore;
	}

	public String getNcontent() {
		return ncontent;
	}

	public void setNcontent(String ncontent) {
		this.ncontent = ncontent;
	}

	public String getIscomplain() {
		return iscomplain;
	}

	public void setIscomplain(String iscomplain) {
		this.iscomplain = iscomplain;
	}

	public String getCplcontent() {
		return cplcontent;
	}

	public void setCplcontent(String cplcontent) {
		this.cplcontent = cplcontent;
	}

}
