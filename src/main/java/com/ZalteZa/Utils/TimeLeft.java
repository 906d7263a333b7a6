package com.ZalteZa.Utils;

/**
 * Time left until an end time given in seconds since 1970, as "N天N时N分N秒"; "" when it has
 * passed or is not a number.
 */
public class TimeLeft {

	public static String format(String endSeconds) {
		long left;
		try {
			left = Long.parseLong(endSeconds.trim()) - System.currentTimeMillis() / 1000;
		} catch (NumberFormatException e) {
			return "";
		}
		if (left <= 0) {
			return "";
		}
		// Worked: 90061 seconds left gives 1 day, 1 hour, 1 minute, 1 second.
		return left / 86400 + "天" + left % 86400 / 3600 + "时" + left % 3600 / 60 + "分" + left % 60 + "秒";
	}
}
