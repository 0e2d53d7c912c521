/*
 * String constants for picture types, each value equal to the suffix of its constant's name.
 */
package com.s66.weiche;

public class EnumData {
	public final static String PIC_TYPE_drivecardimg = "drivecardimg";

	public final static String PIC_TYPE_idcardimg = "idcardimg";

	public final static String PIC_TYPE_headimg = "headimg";

	public final static String PIC_TYPE_userlogoimg = "userlogoimg";

	public final static String PIC_TYPE_movecardimg = "movecardimg";
}
