package com.telmelio.babycare.util;

import android.content.Context;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and conversion helpers shared by the screens.
 */
public class TimeFormatter {
	/**
	 * Date patterns chosen by the Preferences.DATE_FORMAT index.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy" };

	public static String formatTime(int hour, int minute, boolean is24Hours) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return formatTime(c.getTime(), is24Hours);
	}

	public static String formatTime(Date date, boolean is24Hours) {
		return new SimpleDateFormat(is24Hours ? "HH:mm" : "hh:mm a").format(date);
	}

	/**
	 * The SimpleDateFormat pattern for a date format index (unknown indexes give the first), with
	 * " HH:mm" added when withTime is set.
	 */
	public static String getDateFormat(int dateFormatIndex, boolean withTime) {
		String pattern = DATE_PATTERNS[dateFormatIndex >= 0 && dateFormatIndex < DATE_PATTERNS.length
				? dateFormatIndex : 0];
		return withTime ? pattern + " HH:mm" : pattern;
	}

	/**
	 * The device's short date format.
	 */
	public static Format getSystemDateFormat(Context context) {
		return android.text.format.DateFormat.getDateFormat(context);
	}

	/**
	 * The time of day of c for a time button; field 0 is the only one the screens use.
	 */
	public static String getBtnDurationTxt(int field, boolean is24Hours, Calendar c) {
		return formatTime(c.getTime(), is24Hours);
	}

	/**
	 * Two digits, "07" for 7.
	 */
	public static String getDoubleTime(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/**
	 * A copy of c set to 00:00:00.000 of its day.
	 */
	public static Calendar getStartDatetimeOfDay(Calendar c) {
		Calendar start = (Calendar) c.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	/**
	 * A copy of c set to 23:59:59.999 of its day.
	 */
	public static Calendar getEndDatetimeOfDay(Calendar c) {
		Calendar end = (Calendar) c.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return end;
	}

	public static int longMiliSecond2Second(long millis) {
		return (int) (millis / 1000);
	}

	public static long converMiliSecondsToMin(long millis) {
		return millis / 60000;
	}

	/**
	 * Hours with one decimal, "2.5" for 150 minutes.
	 */
	public static String converMiliSecondsToHour(long millis) {
		return String.format(Locale.US, "%.1f", millis / 3600000.0);
	}

	/**
	 * A duration as "h:mm", "1:05" for 65 minutes.
	 */
	public static String convertMiliSecondsToHrMM(long millis) {
		long minutes = millis / 60000;
		return (minutes / 60) + ":" + getDoubleTime((int) (minutes % 60));
	}

	/**
	 * A point in time as day of month and time, "17 14:05" or "17 02:05 PM".
	 */
	public static String convertMiliSecondsToDDHHMM(long millis, boolean is24Hours) {
		return new SimpleDateFormat(is24Hours ? "dd HH:mm" : "dd hh:mm a").format(new Date(millis));
	}

	/**
	 * Like convertMiliSecondsToDDHHMM with seconds.
	 */
	public static String convertMiliSecondsToDDHHMMSS(long millis, boolean is24Hours) {
		return new SimpleDateFormat(is24Hours ? "dd HH:mm:ss" : "dd hh:mm:ss a").format(new Date(millis));
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String convertDateToStandard(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * A file name made of the time, "20240131_142501".
	 */
	public static String formatSourceName(long time) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(time));
	}

	/**
	 * Age of a baby.
	 */
	public static class BabyAgeCalculator {
		/**
		 * Whole days from birth to now, 0 before birth.
		 */
		public static long getBabyAgeofDays(long birth, Calendar now) {
			long days = (now.getTimeInMillis() - birth) / 86400000L;
			return days < 0 ? 0 : days;
		}

		/**
		 * The calendar age as {years, months, days}: 2 years, 3 months and 15 days for a baby born
		 * on 2020-01-01 at 2022-04-16. Before birth it is {0, 0, 0}.
		 */
		public static int[] getNaturalAge(Calendar birth, Calendar now) {
			if (!now.after(birth)) {
				return new int[] { 0, 0, 0 };
			}
			int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
			int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
			if (days < 0) {
				months--;
				Calendar previous = (Calendar) now.clone();
				previous.add(Calendar.MONTH, -1);
				days += previous.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			if (months < 0) {
				years--;
				months += 12;
			}
			return new int[] { years, months, days };
		}
	}
}
