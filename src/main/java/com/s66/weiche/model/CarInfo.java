/*
 * Serializable car record holding its id, a car type code, the owning user's id, and the current
 * longitude (curjd) and latitude (curwd) as doubles, all reached through plain getters and
 * setters.
 */
package com.s66.weiche.model;

import java.io.Serializable;

public class CarInfo implements Serializable {

	/**
	 * 汽车信息
	 */
	private static final long serialVersionUID = 2338714872108523554L;

	/**
	 * 主键ID
	 */
	int id;

	/**
	 * 汽车类型
	 */
	int cartype;

	/**
	 * 用户表外键
	 */
	int driverid;

	/**
	 * 当前经度
	 */

	double curjd;

	/**
	 * 当前纬度
	 */
	double curwd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCartype() {
		return cartype;
	}

	public void setCartype(int cartype) {
		this.cartype = cartype;
	}

	public int getDriverid() {
		return driverid;
	}

	public void setDriverid(int driverid) {
		this.driverid = driverid;
	}

	/**
	 * Longitude and latitude are stored as given, with no range check.
	 */
	public double getCurjd() {
		return curjd;
	}

	public void setCurjd(double curjd) {
		this.curjd = curjd;
	}

	public double getCurwd() {
		return curwd;
	}

	public void setCurwd(double curwd) {
		this.curwd = curwd;
	}

}
