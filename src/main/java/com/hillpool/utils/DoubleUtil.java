/*
 * Runs arithmetic through BigDecimal built from Double.toString, so the decimal text is used
 * instead of the binary value: add(0.1, 0.2) gives 0.3, not 0.30000000000000004. NaN or infinite
 * inputs throw NumberFormatException.
 */
package com.hillpool.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算
 */
public class DoubleUtil {

	/** 除不尽时保留的小数位数 */
	private static final int divScale = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		// Rounded half up to divScale places, e.g. div(2, 3) = 0.6666666667; a zero divisor throws
		// ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), divScale,
				RoundingMode.HALF_UP).doubleValue();
	}

	/** 四舍五入，保留scale位小数 */
	public static Double round(double v, int scale) {
		// E.g. round(2.345, 2) = 2.35, because the text "2.345" is rounded rather than its binary
		// value.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
