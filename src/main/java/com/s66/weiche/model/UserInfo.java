/*
 * Serializable user profile shared by goods owners and car owners. userpro tells the two roles
 * apart (UserProGoodOwner 0, UserProCarOwner 1), isCarOwner tests it, and Config.canReportGPS
 * relies on that test to allow location reporting. Beyond identity and contact data, it keeps
 * picture fields whose names match the EnumData picture types, plate and card numbers, an
 * admission status with a failure reason, a rating, an order count and an area. Every other member
 * is a plain getter or setter.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */

public class UserInfo implements Serializable {

	/**
	 * 用户信息
	 */
	private static final long serialVersionUID = -9177393597537683614L;

	/**
	 * 主键ID
	 */
	private int id;

	/**
	 * 名字
	 */
	private String name;
	/**
	 * 头像
	 */
	private String headimg;

	/**
	 * 用户类型0货主，1车主
	 */
	private int userpro;
	
	/**
	 * Values for userpro. Inside this class only UserProCarOwner is tested.
	 */
	public final static int UserProGoodOwner = 0;
	public final static int UserProCarOwner = 1;
	
	/**
	 * 身份证号码
	 */
	private String idcardcode;
	
	/**
	 * 身份证照片
	 */
	private String idcardimg;
	
	/**
	 * 车主logo
	 */
	private String userlogoimg;
	
	
	/**
	 * 行驶证
	 */
	private String drivecardimg;
	
	
	/**
	 * 驾驶证
	 */
	private String movecardimg;
	
	/**
	 * 行驶证号码
	 */
	private String drivecardcode;
	/**
	 * 车牌号码
	 */
	private String platenumber;
	
	
	private String weixinname;

	/**
	 * 微信编码
	 */
	private String weixincode;
	/**
	 * 通讯地址
	 */
	private String address;
	
	/**
	 * 电话
	 */
	private String mobile;

	
	/**
	 * 支付宝编码
	 */
	private String alipaycode;

	/**
	 * 创建时间
	 */
	private String creattime;
	
	/**
	 * 准入失败原因
	 */
	private String unpassres;
	
	/**
	 * 准入状态
	 */
	private int checkstatus;

	/**
	 * 性别0男1女
	 */
	private String sex;

	/**
	 * 微信id
	 */
	private String openid;
	
	
	
	/**
	 * Values for sex, stored as the strings "0" and "1" rather than as ints.
	 */
	public final static String SexMan = "0";
	public final static String SexWoMan = "1";
	
	
	private AreaInfo wcArea;

	

	/**
	 * 经纬度
	 */
	private String x;

	/**
	 * 星级
	 */
	private int starlevel;

	/**
	 * 订单数
	 */
	private int ordernum;

	/**
	 * movecardcode is declared further down, beside its own comment. Java lets methods use a field
	 * declared later in the class body.
	 */
	public String getMovecardcode() {
		return movecardcode;
	}

	public void setMovecardcode(String movecardcode) {
		this.movecardcode = movecardcode;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getIdcardcode() {
		return idcardcode;
	}

	public void setIdcardcode(String idcardcode) {
		this.idcardcode = idcardcode;
	}

	public String getUserlogoimg() {
		return userlogoimg;
	}

	public void setUserlogoimg(String userlogoimg) {
		this.userlogoimg = userlogoimg;
	}

	public String getMovecardimg() {
		return movecardimg;
	}

	public void setMovecardimg(String movecardimg) {
		this.movecardimg = movecardimg;
	}

	public String getUnpassres() {
		return unpassres;
	}

	public void setUnpassres(String unpassres) {
		this.unpassres = unpassres;
	}

	/**
	 * 移动证
	 */
	private String movecardcode;

	/**
	 * platenumber and drivecardcode are free strings, with no format check here.
	 */
	public String getPlatenumber() {
		return platenumber;
	}

	public void setPlatenumber(String platenumber) {
		this.platenumber = platenumber;
	}

	public String getDrivecardcode() {
		return drivecardcode;
	}

	public void setDrivecardcode(String drivecardcode) {
		this.drivecardcode = drivecardcode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDrivecardimg() {
		return drivecardimg;
	}

	public void setDrivecardimg(String drivecardimg) {
		this.drivecardimg = drivecardimg;
	}

	

	/**
	 * checkstatus is an int that defaults to 0, and its values are not defined in this class.
	 * unpassres holds the text reason when admission fails.
	 */
	public int getCheckstatus() {
		return checkstatus;
	}

	public void setCheckstatus(int checkstatus) {
		this.checkstatus = checkstatus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlipaycode() {
		return alipaycode;
	}

	public void setAlipaycode(String alipaycode) {
		this.alipaycode = alipaycode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public int getUserpro() {
		return userpro;
	}
	
	/**
	 * Compares userpro with UserProCarOwner, so any other value counts as not a car owner,
	 * including the default 0 and unknown codes.
	 */
	public boolean isCarOwner() {
		if (userpro == UserProCarOwner)
			return true;
		return false;
	}

	public void setUserpro(int userpro) {
		this.userpro = userpro;
	}

	public String getWeixincode() {
		return weixincode;
	}

	public void setWeixincode(String weixincode) {
		this.weixincode = weixincode;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdcardimg() {
		return idcardimg;
	}

	public void setIdcardimg(String idcardimg) {
		this.idcardimg = idcardimg;
	}

	/**
	 * x is one string holding longitude and latitude together, and its format is not parsed here.
	 */
	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	/**
	 * starlevel and ordernum are ints that default to 0 and are not validated here.
	 */
	public int getStarlevel() {
		return starlevel;
	}

	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	/**
	 * openid is the WeChat id, kept apart from weixincode and weixinname.
	 */
	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public AreaInfo getWcArea() {
		return wcArea;
	}

	public void setWcArea(AreaInfo wcArea) {
		this.wcArea = wcArea;
	}

}
