/*
 * Holds one freight order as a serializable bean: owner, optional driver, area, billing time,
 * start and end coordinates with their names, fare fields, status codes and the owner's contact
 * details. Every field has a plain getter and setter, so property-based tools and the UI can fill
 * and read it by name. The only derived value is the list status text. It is computed from
 * orderstatus and, for finished orders, from paystatus.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable {

	/**
	 * Fixed stream version id. Keeping it unchanged lets OrderInfo objects serialized earlier
	 * still deserialize after fields are added. Changing it makes them fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2718836423526019354L;

	/**
	 * 主键ID
	 */
	int id;

	/**
	 * 货主ID
	 */
	int ownerid;

	/**
	 * 司机ID，未接单时为空
	 */
	Integer driverid;

	/**
	 * 地区ID
	 */
	int areaid;

	/**
	 * 用车时间 yyyy-MM-dd HH:mm:ss
	 */
	String dbilldate;

	/**
	 * 起点纬度
	 */
	double startlat;

	/**
	 * 起点经度
	 */
	double startlng;

	/**
	 * 起点名称
	 */
	String startlocation;

	/**
	 * 终点纬度
	 */
	double endlat;

	/**
	 * 终点经度
	 */
	double endlng;

	/**
	 * 终点名称
	 */
	String endlocation;

	/**
	 * 跟车人数
	 */
	int flownum;

	/**
	 * 里程（公里）
	 */
	double mileage;

	/**
	 * 每公里单价
	 */
	Double perprice;

	/**
	 * 起步价
	 */
	Double startmny;

	/**
	 * 运费
	 */
	double transmny;

	/**
	 * 小费
	 */
	double casemoney;

	/**
	 * 备注
	 */
	String memo;

	/**
	 * 订单状态:0预约中，1进行中，2已完成，3已取消
	 */
	int orderstatus;

	/**
	 * 支付状态:0未支付，1已支付
	 */
	int paystatus;

	/**
	 * 发票状态:1已开发票
	 */
	int invoicestatus;

	/**
	 * 货主是否已评价:1已评价
	 */
	int ownerjude;

	/**
	 * 货主姓名
	 */
	String ownername;

	/**
	 * 货主头像地址
	 */
	String ownerlogo;

	/**
	 * 货主性别
	 */
	String ownersex;

	/**
	 * 货主电话
	 */
	String ownerphone;

	/**
	 * 我的订单列表显示的状态文字
	 */
	public String getPayStatusStr() {
		// Maps orderstatus to the list label: 0 is booking, 1 is in progress and 3 is cancelled.
		// Only status 2 also consults paystatus. For example, orderstatus 2 with paystatus 1 gives
		// the paid label, and orderstatus 2 with paystatus 0 (or any value other than 1) gives the
		// awaiting-payment label.
		switch (orderstatus) {
		case 0:
			return "正在预约";
		case 1:
			return "进行中";
		case 2:
			return paystatus == 1 ? "已支付" : "待支付";
		case 3:
			return "已取消";
		}
		// Any status outside 0 to 3 falls through the switch and yields an empty string, not null,
		// so callers can put the result straight into a TextView.
		return "";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(int ownerid) {
		this.ownerid = ownerid;
	}

	/**
	 * Returns null until a driver has been set. Assigning the result to an int in that state
	 * unboxes null and throws NullPointerException.
	 */
	public Integer getDriverid() {
		return driverid;
	}

	public void setDriverid(Integer driverid) {
		this.driverid = driverid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getDbilldate() {
		return dbilldate;
	}

	public void setDbilldate(String dbilldate) {
		this.dbilldate = dbilldate;
	}

	public double getStartlat() {
		return startlat;
	}

	public void setStartlat(double startlat) {
		this.startlat = startlat;
	}

	public double getStartlng() {
		return startlng;
	}

	public void setStartlng(double startlng) {
		this.startlng = startlng;
	}

	public String getStartlocation() {
		return startlocation;
	}

	public void setStartlocation(String startlocation) {
		this.startlocation = startlocation;
	}

	public double getEndlat() {
		return endlat;
	}

	public void setEndlat(double endlat) {
		this.endlat = endlat;
	}

	public double getEndlng() {
		return endlng;
	}

	public void setEndlng(double endlng) {
		this.endlng = endlng;
	}

	public String getEndlocation() {
		return endlocation;
	}

	public void setEndlocation(String endlocation) {
		this.endlocation = endlocation;
	}

	public int getFlownum() {
		return flownum;
	}

	public void setFlownum(int flownum) {
		this.flownum = flownum;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	/**
	 * perprice and startmny are boxed and stay null until set. Unboxing them in double arithmetic
	 * then throws NullPointerException, unlike the primitive fare fields, which default to 0.0.
	 */
	public Double getPerprice() {
		return perprice;
	}

	public void setPerprice(Double perprice) {
		this.perprice = perprice;
	}

	public Double getStartmny() {
		return startmny;
	}

	public void setStartmny(Double startmny) {
		this.startmny = startmny;
	}

	public double getTransmny() {
		return transmny;
	}

	public void setTransmny(double transmny) {
		this.transmny = transmny;
	}

	public double getCasemoney() {
		return casemoney;
	}

	public void setCasemoney(double casemoney) {
		this.casemoney = casemoney;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	/**
	 * No range check is made: any int is stored, and values other than 0 to 3 show as an empty
	 * label in getPayStatusStr.
	 */
	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}

	public int getInvoicestatus() {
		return invoicestatus;
	}

	public void setInvoicestatus(int invoicestatus) {
		this.invoicestatus = invoicestatus;
	}

	public int getOwnerjude() {
		return ownerjude;
	}

	public void setOwnerjude(int ownerjude) {
		this.ownerjude = ownerjude;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getOwnerlogo() {
		return ownerlogo;
	}

	public void setOwnerlogo(String ownerlogo) {
		this.ownerlogo = ownerlogo;
	}

	public String getOwnersex() {
		return ownersex;
	}

	public void setOwnersex(String ownersex) {
		this.ownersex = ownersex;
	}

	public String getOwnerphone() {
		return ownerphone;
	}

	public void setOwnerphone(String ownerphone) {
		this.ownerphone = ownerphone;
	}
}
