/*
 * Turns timestamps into display text: an absolute date and time, and relative phrases such as "N
 * minutes later" or "N days ago". Absolute formatting follows the user's 24-hour preference and
 * switches to a Chinese year-month-day pattern when the device country is CN. Relative text picks
 * the largest fitting unit and truncates the count with integer division.
 */
package com.telmelio.babycareplus.autocloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {
	
	/**
	 * Chooses one of four patterns from the country code and the 24-hour preference (default
	 * true), then formats the millisecond timestamp in the default time zone.
	 */
	public static String formatTime(long millis, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		boolean is24HoursFormat = sharedPreferences.getBoolean("is24HoursFormat", true);
		SimpleDateFormat m_df = null;
		String country = context.getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			if (is24HoursFormat)
				m_df = new SimpleDateFormat("yyyy年M月d日 HH:mm");
			else
				m_df = new SimpleDateFormat("yyyy年M月d日 h:mm a");
		}
		else {
			if (is24HoursFormat)
				m_df = new SimpleDateFormat("MMM d, yyyy HH:mm");
			else
				m_df = new SimpleDateFormat("MMM d, yyyy h:mm a");
		}
		return m_df.format(new Date(millis));
	}
	
	/**
	 * Same pattern choice as the millisecond overload, applied to a Date; the two overloads have
	 * to be changed together.
	 */
	public static String formatTime(Date date, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		boolean is24HoursFormat = sharedPreferences.getBoolean("is24HoursFormat", true);
		SimpleDateFormat m_df = null;
		String country = context.getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			if (is24HoursFormat)
				m_df = new SimpleDateFormat("yyyy年M月d日 HH:mm");
			else
				m_df = new SimpleDateFormat("yyyy年M月d日 h:mm a");
		}
		else {
			if (is24HoursFormat)
				m_df = new SimpleDateFormat("MMM d, yyyy HH:mm");
			else
				m_df = new SimpleDateFormat("MMM d, yyyy h:mm a");
		}
		return m_df.format(date);
	}
	
	/**
	 * Unit lengths in milliseconds, shared by the relative-time methods below.
	 */
	public final static long TIME_SECOND_MS = 1000;
	public final static long TIME_MINUTE_MS = 60 * 1000;
	public final static long TIME_HOUR_MS = 60 * 60 * 1000;
	public final static long TIME_DAY_MS = 24 * 60 * 60 * 1000;
	/**
	 * The product is computed in int but fits comfortably, since 604,800,000 is below the int
	 * maximum.
	 */
	public final static long TIME_WEEK_MS = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Uses the absolute gap to the given time, so a past time also yields "later" wording.
	 */
	public static String getTimeAfter(long next_time, Context context) {

		long time_after = next_time - System.currentTimeMillis();
		if (time_after<0)
			time_after = -time_after;
		String time_unit = "";
		int value = 0;

		// Below one hour the result is in minutes, e.g. a gap of 150,000 ms gives 2 minutes.
		if (time_after < TIME_HOUR_MS) {
			value = (int)(time_after / (TIME_MINUTE_MS));
			time_unit = context.getString(R.string.time_minute_later);
		} 
		else if (time_after <= TIME_DAY_MS) {
			value = (int)(time_after / TIME_HOUR_MS);
			time_unit = context.getString(R.string.time_hour_later);
		}
		else if (time_after < TIME_WEEK_MS) {
			value = (int)(time_after / TIME_DAY_MS);
			time_unit = context.getString(R.string.time_day_later);
		}
		// For a gap of a week or more no branch matches, so the value stays 0 and the unit stays
		// empty.
		return value + " " + time_unit;
	}
	
	/**
	 * Measures the time elapsed since the given moment and expresses it in the largest unit that
	 * fits.
	 */
	public static String getTimerBefore(long latestTime, Context context) {
		long time_ago = System.currentTimeMillis() - latestTime;
		String time_unit = "";
		int value = 0;
		
			if (time_ago < TIME_HOUR_MS) {
				value = (int)(time_ago / (TIME_MINUTE_MS));
				time_unit = context.getString(R.string.time_minute_ago);
			} 
			else if (time_ago < TIME_DAY_MS) {
				value = (int)(time_ago / TIME_HOUR_MS);
				time_unit = context.getString(R.string.time_hour_ago);
			}
			else if (time_ago < TIME_WEEK_MS) {
				value = (int)(time_ago / TIME_DAY_MS);
				time_unit = context.getString(R.string.time_day_ago);
			}
			else if (time_ago < 30 * TIME_DAY_MS) {
				value = (int)(time_ago / (7 * TIME_DAY_MS));
				time_unit = context.getString(R.string.time_week_ago);
			}
			else if (time_ago < 365 * TIME_DAY_MS) {
				value = (int)(time_ago / (30 * TIME_DAY_MS));
				time_unit = context.getString(R.string.time_month_ago);
			}
			else {
				// Years are counted as 365 days; TIME_DAY_MS is a long, so these products cannot
				// overflow.
				value = (int)(time_ago / (365 * TIME_DAY_MS));
				time_unit = context.getString(R.string.time_year_ago);
			}
		return value + " " + time_unit;
	}



}
