/*
 * Formats a time as fourteen digits, from year down to second, in the default time zone.
 */
package com.pelviria.message.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 把时间格式化为yyyyMMddHHmmss
	 */
	public static String format_yyyyMMddHHmmss(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}
}
