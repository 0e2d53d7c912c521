/*
 * Serializable link between an order and an amount: a boxed id, the order amount balancemny, the
 * OrderInfo itself and the driver's user id. Because the fields are wrapper types, each getter
 * returns null until its setter runs, so callers that unbox them must check first.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 钱包信息
 * 
 */

public class EarnOrder implements Serializable {

	/**
	 * 钱包信息
	 */
	private static final long serialVersionUID = -3730633256704469891L;

	/**
	 * 主键ID
	 */
	Integer id;

	/**
	 * 订单金额
	 */
	Double balancemny;

	/**
	 * 订单
	 */

	OrderInfo wcOrder;

	/**
	 * 用户ID
	 */

	Integer driverid;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Double getBalancemny() {
		return balancemny;
	}

	public void setBalancemny(Double balancemny) {
		this.balancemny = balancemny;
	}

	public OrderInfo getWcOrder() {
		return wcOrder;
	}

	public void setWcOrder(OrderInfo wcOrder) {
		this.wcOrder = wcOrder;
	}

	public Integer getDriverid() {
		return driverid;
	}

	public void setDriverid(Integer driverid) {
		this.driverid = driverid;
	}

}
