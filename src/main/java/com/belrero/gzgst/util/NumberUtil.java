/*
 * Rounds a double half-up to a given number of decimals.
 */
package com.belrero.gzgst.util;

import java.math.BigDecimal;

/**
 * 数字工具
 */
public class NumberUtil {

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(double v, int scale) {
		// Starting from Double.toString makes 2.675 round to 2.68, not 2.67 from its binary value.
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
