/*
 * Serializable transport quote for one area id: a per-piece unit price and a starting amount. Both
 * are boxed Doubles that stay null until set, and no price is computed here.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 运输报价
 * 
 *
 */

public class TransPrice implements Serializable {
	/**
	 * 运输报价
	 */
	private static final long serialVersionUID = 4490870540965983056L;
	
	/**
	 * 地区id
	 */
	private int areaid;
	
	/**
	 * 运件件单价
	 */
	private Double perprice;
	
	/**
	 * 起质金额
	 */
	private Double startmny;

	public Double getStartmny() {
		return startmny;
	}

	public void setStartmny(Double startmny) {
		this.startmny = startmny;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public Double getPerprice() {
		return perprice;
	}

	public void setPerprice(Double perprice) {
		this.perprice = perprice;
	}
}
