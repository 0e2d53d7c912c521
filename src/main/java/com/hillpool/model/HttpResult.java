/*
 * Carries a server reply. status is compared against the three constants, data holds the payload
 * as a plain Object that the caller must convert, and totalpage and totalmny matter only for paged
 * or summed results.
 */
package com.hillpool.model;

import java.io.Serializable;

/**
 * 服务器返回结果：status 状态，data 数据，分页时带 totalpage，合计金额 totalmny
 */
public class HttpResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static int statusSuccess = 1;

	public final static int statusFail = 0;

	/** 手机号未注册 */
	public final static int statusNotRegister = 2;

	private int status;

	private Object data;

	private int totalpage;

	private double totalmny;

	public boolean isSuccess() {
		// Only status 1 counts as success; a new object has status 0, equal to statusFail, until
		// it is set.
		return status == statusSuccess;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public double getTotalmny() {
		return totalmny;
	}

	public void setTotalmny(double totalmny) {
		this.totalmny = totalmny;
	}
}
