package com.telmelio.babycare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.ContextCompat;

import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the screens: number parsing and formatting, durations, ages, icons
 * and sharing.
 */
public class PublicFunction {

	/**
	 * A duration in seconds as "1d 2h 5m", "2h 0m" or "5m"; negative values count as 0.
	 */
	public static String getBtnDurationTxtDayHourMin(int seconds, Context context) {
		int total = Math.max(seconds, 0);
		int days = total / 86400;
		int hours = total / 3600 % 24;
		int minutes = total / 60 % 60;
		String h = context.getString(R.string.unit_hour_abbr);
		String m = context.getString(R.string.unit_minute_abbr);
		if (days > 0) {
			return days + context.getString(R.string.d) + " " + hours + h + " " + minutes + m;
		}
		if (hours > 0) {
			return hours + h + " " + minutes + m;
		}
		return minutes + m;
	}

	/**
	 * Formats value with a DecimalFormat pattern such as "##0.00".
	 */
	public static String formatDecimaltoPercent(float value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * Parses an amount typed by the user; a comma counts as the decimal point. Text that is no
	 * number gives 0.
	 */
	public static float getFeedAmount(String text) {
		try {
			return Float.parseFloat(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Like getFeedAmount, for a solid food amount.
	 */
	public static float getFeedSolidAmount(String text) {
		return getFeedAmount(text);
	}

	public static boolean isStringNullorEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True when the text is not empty and is no plain decimal number ("12", "0.5" and "0,5" are
	 * legal).
	 */
	public static boolean isTextIllegal(String s) {
		if (s == null || s.trim().length() == 0) {
			return false;
		}
		return !s.trim().matches("\\d+([.,]\\d*)?");
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The tab icon as a bitmap; a selected tab is tinted with the colour of the skin (0 blue,
	 * 1 pink, 2 green, 3 black).
	 */
	public static Bitmap buildTabBitmap(Context context, int iconRes, boolean selected, int skin) {
		Drawable drawable = ContextCompat.getDrawable(context, iconRes).mutate();
		int size = dip2px(context, 32);
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (selected) {
			int index = skin >= 0 && skin < ThemeSettings.theme_photo_record_background.length ? skin : 0;
			int color = ContextCompat.getColor(context, ThemeSettings.theme_photo_record_background[index]);
			drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		}
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The bitmap drawable shown for an event type in the main list.
	 */
	public static int getTitleicons(EventType type, Context context) {
		switch (type) {
		case SOLID:
			return R.drawable.ic_solid;
		case SLEEP:
			return R.drawable.ic_sleep;
		case DIAPER:
			return R.drawable.ic_diaper;
		case DIARY:
			return R.drawable.ic_diary;
		case BOTTLE:
			return R.drawable.ic_bottle;
		case BREASTFEED:
			return R.drawable.ic_breastfeed;
		case MEDICINE:
			return R.drawable.ic_medicine;
		case VACCINATION:
			return R.drawable.ic_vaccination;
		case PUMPINGMILK:
			return R.drawable.ic_pumping_milk;
		case PHOTO:
			return R.drawable.ic_photo;
		case VOICERECORD:
			return R.drawable.ic_voice;
		case MOOD:
			return R.drawable.ic_mood;
		case HEALTH:
			return R.drawable.ic_health;
		case GROWTH:
			return R.drawable.ic_growth;
		case HYGIENE:
			return R.drawable.ic_hygiene;
		case TEETH:
			return R.drawable.ic_teeth;
		case OTHER:
		default:
			return R.drawable.ic_other;
		}
	}

	/**
	 * The age at end of a baby born at start, as HTML with the numbers in bold. Method 0 counts
	 * completed months, weeks and days (a 3-day-old is 0 weeks old); method 1 names the current
	 * month, week and day (a 3-day-old is in week 1, day 4). Style 2 adds the total of days.
	 * Before birth the age is 0.
	 */
	public static String getBabyAgeInfo(int ageCalculateMethod, Context context, Calendar start, Calendar end,
			int style) {
		int[] age = TimeFormatter.BabyAgeCalculator.getNaturalAge(start, end);
		int months = age[0] * 12 + age[1];
		int weeks = age[2] / 7;
		int days = age[2] % 7;
		String text;
		if (ageCalculateMethod == 0) {
			text = context.getString(R.string.age_completed, bold(months), bold(weeks), bold(days));
		} else {
			text = context.getString(R.string.age_current, bold(months + 1), bold(weeks + 1), bold(days + 1));
		}
		if (style == 2) {
			text += context.getString(R.string.age_total_days,
					bold(TimeFormatter.BabyAgeCalculator.getBabyAgeofDays(start.getTimeInMillis(), end)));
		}
		return text;
	}

	private static String bold(long number) {
		return "<b>" + number + "</b>";
	}

	/**
	 * The baby's name and the measures of one growth record in the units chosen in the settings.
	 */
	public static String getGrowthInfo(int lifeRecordId, Context context, int babyId) {
		DataCenter dataCenter = new DataCenter(context);
		LifeRecord record = dataCenter.getLifeRecordByID(lifeRecordId);
		BabyInfo baby = dataCenter.getBabyInfoByID(babyId);
		if (record == null || baby == null) {
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		DecimalFormat format = new DecimalFormat("##0.00");
		StringBuilder info = new StringBuilder(baby.getBabyName()).append(":");
		if (record.getWeight() != 0) {
			boolean kg = prefs.getInt("weight_unit", 0) == 0;
			info.append(" ").append(context.getString(R.string.weight)).append(" ")
					.append(format.format(kg ? record.getWeight() : record.getWeight() * 2.204622))
					.append(context.getString(kg ? R.string.kg : R.string.lbs));
		}
		if (record.getHeight() != 0) {
			boolean cm = prefs.getBoolean("height_unit", true);
			info.append(" ").append(context.getString(R.string.height)).append(" ")
					.append(format.format(cm ? record.getHeight() : record.getHeight() * 0.39372))
					.append(context.getString(cm ? R.string.cm : R.string.inch));
		}
		if (record.getHeadSize() != 0) {
			boolean cm = prefs.getBoolean("head_unit", true);
			info.append(" ").append(context.getString(R.string.head)).append(" ")
					.append(format.format(cm ? record.getHeadSize() : record.getHeadSize() * 0.39372))
					.append(context.getString(cm ? R.string.cm : R.string.inch));
		}
		if (!isStringNullorEmpty(record.getNote())) {
			info.append(", ").append(record.getNote());
		}
		return info.toString();
	}

	public static int getApplicationVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * "App name version" for the body of shared files.
	 */
	public static String getVersionInfoForShare(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionInfoForShare", e.toString());
		}
		return context.getString(R.string.app_name) + " " + version;
	}

	/**
	 * Shares one event as text: baby, type, start time, sub type and note.
	 */
	public static void shareEvent(Event event, Context context, String babyName) {
		StringBuilder text = new StringBuilder();
		text.append(babyName).append(": ").append(Events.getLocalEventTypeName(context, event.getEventType()))
				.append(" ").append(TimeFormatter.convertDateToStandard(new Date(event.getStartTime())))
				.append(Events.getEventSubTypeInfo(event.getEventType(), event.getSubType(), context));
		if (!isStringNullorEmpty(event.getNote())) {
			text.append(", ").append(event.getNote());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, babyName);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		startChooser(context, intent);
	}

	/**
	 * Shares a diary text with the day's photos. Each photo entry is "eventId,fileName" as given by
	 * DataCenter.getBabyAllPhotoUrisInDay; the subject is the current baby's name and age.
	 */
	public static void sharePhotoAndDiary(String text, ArrayList<String> photos, Context context,
			int ageCalculateMethod, DataCenter dataCenter, int ageStyle) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String entry : photos) {
			String name = entry.substring(entry.indexOf(',') + 1);
			File file = new File(name);
			if (!file.exists()) {
				file = new File(BabyCareStaticConstant.IMAGE_PATH, name);
			}
			if (file.exists()) {
				uris.add(FileUtils.getUri(context, file));
			}
		}
		int babyId = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(BabyCarePlus.BABY_ID, 1);
		String subject = "";
		BabyInfo baby = dataCenter.getBabyInfoByID(babyId);
		if (baby != null) {
			Calendar birth = Calendar.getInstance();
			birth.setTimeInMillis(baby.getBirthDate());
			subject = baby.getBabyName() + ", " + Html.fromHtml(
					getBabyAgeInfo(ageCalculateMethod, context, birth, Calendar.getInstance(), ageStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startChooser(context, intent);
	}

	private static void startChooser(Context context, Intent intent) {
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
