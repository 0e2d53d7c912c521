/*
 * Serializable invoice request for one order: invoice title, content and amount, plus a delivery
 * address given as province, city and district ids, street address, contact and phone. Unlike the
 * stored address record, it carries only ids and no area objects, and it has no id field of its
 * own.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 发票申请
 *
 */

public class InvoiceApply implements Serializable {
	
	/**
	 * 发票申请 
	 */
	private static final long serialVersionUID = -5182515203485432653L;
	

	/**
	 * 订单
	 */
	int orderid;
	
	
	/**
	 * 发票抬头
	 */
	String invoicehead;
	/**
	 * 发票内容
	 */
	String invoicecontent;
	/**
	 * 发票金额
	 */
	Double invoicemny;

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
	
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public String getInvoicehead() {
		return invoicehead;
	}
	public void setInvoicehead(String invoicehead) {
		this.invoicehead = invoicehead;
	}
	public String getInvoicecontent() {
		return invoicecontent;
	}
	public void setInvoicecontent(String invoicecontent) {
		this.invoicecontent = invoicecontent;
	}
	/**
	 * invoicemny is a boxed Double, so it is null until set, while orderid and the area ids are
	 * ints that default to 0.
	 */
	public Double getInvoicemny() {
		return invoicemny;
	}
	public void setInvoicemny(Double invoicemny) {
		this.invoicemny = invoicemny;
	}
	/**
	 * Nothing here checks that the district lies in the city or the city in the province.
	 */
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
