/*
 * Serializable wallet record with an id, the withdrawable amount balancemny and the
 * non-withdrawable amount nobalancemny. Both amounts are plain doubles with no range check, read
 * and written only through getters and setters.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 钱包信息
 * 
 */

public class EarnInfo implements Serializable {

	/**
	 * 钱包信息
	 */
	private static final long serialVersionUID = 2020797754738287471L;

	/**
	 * 主键ID
	 */
	int id;

	/**
	 * 可提现金额
	 */
	double balancemny;
	/**
	 * 不可提现金额
	 */
	double nobalancemny;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getBalancemny() {
		return balancemny;
	}

	public void setBalancemny(double balancemny) {
		this.balancemny = balancemny;
	}

	public double getNobalancemny() {
		return nobalancemny;
	}

	public void setNobalancemny(double nobalancemny) {
		this.nobalancemny = nobalancemny;
	}

}
