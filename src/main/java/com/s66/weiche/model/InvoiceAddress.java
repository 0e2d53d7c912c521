/*
 * Serializable invoice delivery address. It keeps the province, city and district both as numeric
 * ids and as AreaInfo objects, along with the street address, contact person and mobile number.
 * The ids and the AreaInfo fields are set independently, so nothing here keeps an id in step with
 * its matching area object.
 */
package com.s66.weiche.model;

import java.io.Serializable;

public class InvoiceAddress implements Serializable {

	/**
	 * 发票收货地址
	 */
	private static final long serialVersionUID = 4491459896863587437L;

	/**
	 * 主键ID
	 */
	int id;

	/**
	 * 省
	 */
	int provinceid;
	/**
	 * 市id
	 */
	int cityid;
	/**
	 * 区id
	 */
	int areaid;

	/**
	 * 市
	 */
	AreaInfo wcAreaByCityid;

	/**
	 * 省
	 */
	AreaInfo wcAreaByProvinceid;

	/**
	 * 区
	 */
	AreaInfo wcAreaByAreaid;
	
	/**
	 * 收货地址
	 */
	String detailaddress;
	
	/**
	 * 联系人
	 */
	String receiveman;
	
	/**
	 * 手机号码
	 */
	String phone;
	
	
	/**
	 * The int ids default to 0 when never set.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public int getAreaid() {
		return areaid;
	}
	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}
	/**
	 * The area objects default to null. Each getter returns what its setter last stored, with no
	 * lookup from the matching id.
	 */
	public AreaInfo getWcAreaByCityid() {
		return wcAreaByCityid;
	}
	public void setWcAreaByCityid(AreaInfo wcAreaByCityid) {
		this.wcAreaByCityid = wcAreaByCityid;
	}
	public AreaInfo getWcAreaByProvinceid() {
		return wcAreaByProvinceid;
	}
	public void setWcAreaByProvinceid(AreaInfo wcAreaByProvinceid) {
		this.wcAreaByProvinceid = wcAreaByProvinceid;
	}
	public AreaInfo getWcAreaByAreaid() {
		return wcAreaByAreaid;
	}
	public void setWcAreaByAreaid(AreaInfo wcAreaByAreaid) {
		this.wcAreaByAreaid = wcAreaByAreaid;
	}
	public String getDetailaddress() {
		return detailaddress;
	}
	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}
	public String getReceiveman() {
		return receiveman;
	}
	public void setReceiveman(String receiveman) {
		this.receiveman = receiveman;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
