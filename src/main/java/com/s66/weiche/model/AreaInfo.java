/*
 * Serializable area record with an id, a short name and a merged full name; it has plain getters
 * and setters only.
 */
package com.s66.weiche.model;

import java.io.Serializable;

/**
 * 地区
 */
public class AreaInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms readable while it stays unchanged.
	 */
	private static final long serialVersionUID = 8127736413964002718L;

	/**
	 * 主键ID
	 */
	int id;

	/**
	 * 地区名称
	 */
	String areaname;

	/**
	 * 全称，如省市区合并
	 */
	String mergername;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getMergername() {
		return mergername;
	}

	public void setMergername(String mergername) {
		this.mergername = mergername;
	}
}
