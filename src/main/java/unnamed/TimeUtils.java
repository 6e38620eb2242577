package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 系统时间计算工具类。
 */
public final class TimeUtils {


	private static Calendar calendar;

	/**
	 * Returns the current time in the GMT+8 zone as fourteen digits, yyyyMMddHHmmss, which is the
	 * format timeDifference expects.
	 */
	public static synchronized String currentTimestamp(){
		StringBuffer sb = new StringBuffer();

        TimeZone zone = TimeZone.getTimeZone("GMT+8:00");
        calendar = Calendar.getInstance(zone);

        // The year goes in unpadded; every later field is padded to two digits, so the total
        // length stays fixed.
        sb.append(calendar.get(Calendar.YEAR));

        //只有一位时加0
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            // Calendar.MONTH counts from 0, hence the +1: a month index of 2 is written as 03.
            sb.append("0" + (calendar.get(Calendar.MONTH) + 1));
        }
        else {
            sb.append("" + (calendar.get(Calendar.MONTH) + 1));
        }

        //只有一位时加0
        if (calendar.get(Calendar.DATE) < 10) {
            sb.append("0" + (calendar.get(Calendar.DATE)));
        }
        else {
            sb.append("" + (calendar.get(Calendar.DATE)));
        }

        //只有一位时加0
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append("0" + (calendar.get(Calendar.HOUR_OF_DAY)));
        }
        else {
            sb.append("" + (calendar.get(Calendar.HOUR_OF_DAY)));
        }

        //只有一位时加0
        if (calendar.get(Calendar.MINUTE) < 10) {
            sb.append("0" + (calendar.get(Calendar.MINUTE)));
        }
        else {
            sb.append("" + (calendar.get(Calendar.MINUTE)));
        }

        //只有一位时加0
        if (calendar.get(Calendar.SECOND) < 10) {
            sb.append("0" + (calendar.get(Calendar.SECOND)));
        }
        else {
            sb.append("" + (calendar.get(Calendar.SECOND)));
        }

        return sb.toString();
	}

	/**
	 * 计算两个时间差，返回的是的秒s。
	 * @param start,表示开始时间，其格式必须为：yyyyMMddHHmmss
	 * @param end,表示结束时间，其格式必须为：yyyyMMddHHmmss
	 */
	public static String timeDifference(String start, String end) {
		// Counts the calendar's own days between the two dates, so a span over the end of a month or
		// a year is timed as it ran. For example, one day and two hours apart gives 86400 +
		// 7200 = 93600. An end earlier than start gives a negative number.
		long seconds = 0;
		// Both inputs need at least 14 digits; otherwise substring or parseInt throws.
		int startYear = Integer.parseInt(start.substring(0,4));
		int endYear = Integer.parseInt(end.substring(0,4));
		// These products are int, so a year gap over 68 overflows before being added to the long.
		seconds += ((endYear - startYear)*365*24*60*60);

		int startMonth = Integer.parseInt(start.substring(4,6));
		int endMonth = Integer.parseInt(end.substring(4,6));
		// The months' real lengths, leap days included, less the 365 days a year is counted above.
		seconds += ((daysTo(endYear, endMonth) - daysTo(startYear, startMonth) - (endYear - startYear)*365)*24*60*60);

		int startDay = Integer.parseInt(start.substring(6,8));
		int endDay = Integer.parseInt(end.substring(6,8));
		seconds += ((endDay - startDay)*24*60*60);

		int startHour = Integer.parseInt(start.substring(8,10));
		int endHour = Integer.parseInt(end.substring(8,10));
		seconds += ((endHour - startHour)*60*60);

		int startMinute = Integer.parseInt(start.substring(10,12));
		int endMinute = Integer.parseInt(end.substring(10,12));
		seconds += ((endMinute - startMinute)*60);

		int startSecond = Integer.parseInt(start.substring(12,14));
		int endSecond = Integer.parseInt(end.substring(12,14));
		seconds += ((endSecond - startSecond));

		StringBuffer sb = new StringBuffer();
		sb.append(seconds);
		sb.append("");
		return sb.toString();

	}

	/**
	 * Days from 1 January 1970 to the first day of the month (1 to 12) of the year.
	 */
	private static int daysTo(int year, int month) {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		day.setTime(new Date(0L));
		day.set(Calendar.YEAR, year);
		day.set(Calendar.MONTH, month - 1);
		return (int) (day.getTime().getTime() / (24L*60*60*1000));
	}
}
