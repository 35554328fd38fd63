/*
 * Converts between millisecond timestamps, date strings in several patterns, and TextView date
 * displays. Each call builds its own SimpleDateFormat in the default time zone and locale, so no
 * formatter state is shared between calls. The parsing helpers fall back to 0 or to the current
 * time on failure. The substring helpers assume input already in a fixed yyyy-MM-dd layout of
 * known length.
 */
package org.yx.common.lib.core.utils;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	
    /**
     * Updates a TextView to display the given year, month, and day. The month is zero-based.
     */
    public static void updateDateDisplay(TextView tv,int year, int month, int day) {
        // The month is shifted by one before padding, and the day is padded as is. Example: month
        // 0 and day 5 give -01-05 after the year.
        StringBuilder builder = new StringBuilder()
                .append(year).append("-")
                .append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
                .append("-")
                .append((day < 10) ? "0" + day : day);
        tv.setText(builder);
    }
	
    /**
     * Updates a TextView to display the given year, month, and day in the
     * ForegroundColor. The month is zero-based.
     */
    public static void updateDateDisplay(TextView tv, int year, int month, int day, int color) {
        // Builds the same text from pad and pad1. The span end is recomputed from the same pieces,
        // so it covers the whole string. SPAN_EXCLUSIVE_INCLUSIVE makes text appended later
        // inherit the color.
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
        titleBuilder.append(pad(year));
        titleBuilder.append("-");
        titleBuilder.append(pad1(month));
        titleBuilder.append("-");
        titleBuilder.append(pad(day));
        // color the title
        titleBuilder.setSpan(new ForegroundColorSpan(color), 0, pad(year).length()
                + "-".length() + pad1(month).length() + "-".length() + pad(day).length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv.setText(titleBuilder);
    }

    /**
     * Only values below 10 get a leading zero: 7 gives 07, and 12 stays 12.
     */
    public static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Turns a zero-based month into a padded one-based month: 0 gives 01, 11 gives 12.
     */
    public static String pad1(int c) {
        return pad(c + 1);
    }

	/**
	 * Formats with a 24-hour HH clock and keeps the full date and time.
	 */
	public static String TimeStamp2String(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(time));
        return date;
    }

	@SuppressLint("SimpleDateFormat")
	public static String TimeStamp2DateYMD(String timeStamp) {
		// Returns an empty string for null, empty, "null", "0" or a timestamp not after the
		// cutoff. Otherwise it returns the first ten characters, the yyyy-MM-dd part. A
		// non-numeric string makes parseLong throw NumberFormatException to the caller.
		String date = "";
		if (timeStamp != null && !timeStamp.equals("") && !timeStamp.trim().equals("null") && !timeStamp.equals("0")) {
			long ct = Long.parseLong(timeStamp);
			// 早于 2014-08-01 的时间戳返回空串
			if (1406822400000L < ct){
				date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(ct));
				date = date.substring(0, 10);
			}
		}
		return date;
	}
	
    @SuppressLint("SimpleDateFormat")
    public static String TimeStamp2Date(long time) {
        // Only the yyyy-MM-dd part survives the substring, so the hour pattern has no effect on
        // the result.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String date = sdf.format(new Date(time));
        return date.substring(0, 10);
    }

    public static String TimeStamp2DateYMDNew(String timestamp) {
        String date = "";
        if (timestamp != null && !timestamp.equals("") && !timestamp.equals("0")) {
            Long ct = Long.parseLong(timestamp);
            // substring(2, 10) drops the first two year digits, leaving a two-digit year followed
            // by /MM/dd.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            date = sdf.format(new Date(ct));
            date = date.substring(2, 10);
        }
        return date;
    }

    public static String TimeStamp2Date(String timestamp) {
        String date = "";
        if (timestamp != null && !timestamp.equals("") && !timestamp.equals("0")) {
            Long ct = Long.parseLong(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.format(new Date(ct));
            // Keeps the first 16 characters, yyyy-MM-dd HH:mm, dropping the seconds.
            date = date.substring(0, 16);
        }
        return date;
    }

    public static String TimeStamp2QRCodeName(String timestamp) {
        String date = "";
        if (timestamp != null && !timestamp.equals("") && !timestamp.equals("0")) {
            Long ct = Long.parseLong(timestamp);
            // Uses no spaces, colons or slashes, so the result can be used inside a file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
            date = sdf.format(new Date(ct));
        }
        return date;
    }

	@SuppressLint("SimpleDateFormat")
    public static long Date2TimeStamp(String temp) {
        long time = 0;
        try {
            if (temp.indexOf(":") != -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time = sdf.parse(temp).getTime();
            } else {
                time = System.currentTimeMillis();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Assumes at least 19 characters, as in yyyy-MM-dd HH:mm:ss, and returns MM-dd HH:mm:ss by
     * dropping the year and its dash.
     */
    public static String getMonthTomTime(String AllDate) {
        return AllDate.substring(5, 19);
    }

    /**
     * Same as getMonthTomTime but stops at index 16, giving MM-dd HH:mm for single-space input.
     */
    public static String getMonthTime(String AllDate) {
        return AllDate.substring(5, 16);
    }

    public static String getDate(String format) {
        SimpleDateFormat formatBuilder = new SimpleDateFormat(format);
        // 获取当前系统时间
        return formatBuilder.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The pattern has two spaces between date and time. dateTransToFormation and
     * timeTransformation use the same layout, while Date2TimeStamp expects one space.
     */
    public static String getDate() {
        return getDate("yyyy-MM-dd  HH:mm:ss");
    }

    @SuppressLint("UseValueOf")
    public static String timeTransformation(String time) {
        String date = "";
        if (time == null) {
            return date;
        }
        SimpleDateFormat formatBuilder = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        // A null input returns an empty string, and a non-numeric one throws
        // NumberFormatException. DateFormat.format accepts the Long directly as a Number.
        Long createTime = new Long(Long.parseLong(time));
        // 格式化传入的时间戳
        date = formatBuilder.format(createTime);
        return date;
    }

    /**
     * Takes indices 5 to 16. With the two-space layout from getDate this gives MM-dd, two spaces,
     * then HH:mm.
     */
    public static String getMonthTimeDate(String AllDate) {
        return AllDate.substring(5, 17);
    }

    public static long dateTransToFormation(String data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

        long time = 0;
        try {
            // On a parse failure the stack trace is printed and 0 is returned.
            time = format.parse(data).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String chatHistoryTimeFormat(String fromString) {
        String toString = fromString;
        // Completes a partial time to full seconds. Up to 12 characters, such as MM-dd HH:mm (11),
        // gets a fixed year prefix and :00. Between 13 and 18 characters, such as yyyy-MM-dd HH:mm
        // (16), gets only :00. Longer strings pass through unchanged.
        if (fromString.length() <= 12) {
            toString = "2014-" + fromString + ":00";
        } else if (12 < fromString.length() && fromString.length() <= 18) {
            toString = fromString + ":00";
        }
        return toString;
    }

}
