/*
 * Draws a line chart of one event type over the last seven days, redrawn each time the screen
 * resumes while the database is open. showChart fixes the midnight boundaries of the days and
 * fetches the baby's events in that window. It then picks series titles and colours for the chosen
 * type. It bins each event into a per-day series through dayIndex and addEvent, or, for health,
 * plots every reading at its own time. Finally it sets up the AChartEngine renderer, replaces the
 * chart view and writes a summary per series. Stored amounts are converted from ml, g and Celsius
 * into the units chosen in preferences.
 */
package com.telmelio.babycare.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.provider.StandardChartData;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.achartengine.ChartFactory;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Chart of one event type over the last seven days, today included. Extra showEventType: 0
 * breastfeeding (minutes a day, left, right and in all), 1 bottle (amount a day by drink), 2
 * solid food (amount a day), 3 diapers (changes a day, poo, pee), 4 sleep (hours a day), 5 pumping
 * (amount a day), 6 health (each temperature reading). Under the chart each series is summed up.
 */
public class EventStatisticalCharts extends AppCompatActivity {

	/**
	 * Sets the size of the day arrays, the x labels and the divisor of the daily averages.
	 */
	private static final int DAYS = 7;
	/**
	 * These values select the branch in showChart and addEvent and index CHART_EVENT_TYPES. Any
	 * other value is drawn as breastfeeding.
	 */
	private static final int BREAST = 0, BOTTLE = 1, SOLID = 2, DIAPER = 3, SLEEP = 4, PUMPING = 5,
			HEALTH = 6;

	/** The event type of each showEventType. */
	private static final EnumManager.EventType[] CHART_EVENT_TYPES = {EnumManager.EventType.BREASTFEED,
			EnumManager.EventType.BOTTLE, EnumManager.EventType.SOLID, EnumManager.EventType.DIAPER,
			EnumManager.EventType.SLEEP, EnumManager.EventType.PUMPINGMILK, EnumManager.EventType.HEALTH};

	private DataCenter mDataCenter;
	private SharedPreferences mSaveData;
	private int mBabyID;
	private int mBabySkin;
	private int mShowEventType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_statistical_charts);
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		// The skin is stored under the baby's id as a string key.
		mBabySkin = mSaveData.getInt(mBabyID + "", 0);
		mShowEventType = getIntent().getIntExtra("showEventType", BREAST);
		mDataCenter = new DataCenter(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The range check guards only the title lookup; showChart and addEvent send out-of-range
		// values to their breastfeeding default.
		getSupportActionBar().setTitle(Events.getLocalEventTypeName(this, CHART_EVENT_TYPES[
				mShowEventType >= 0 && mShowEventType < CHART_EVENT_TYPES.length ? mShowEventType : BREAST]));
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDataCenter.openDataBase();
		showChart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDataCenter.closeDataBase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showChart() {
		// dayStart[i] is the midnight that begins day i; day DAYS - 1 is today.
		long[] dayStart = new long[DAYS + 1];
		// Starts at today's midnight and steps back six days. With DAYS of 7, dayStart[0] is six
		// days ago, dayStart[6] is today and dayStart[7] is tomorrow's midnight, which closes
		// today's bin.
		Calendar day = TimeFormatter.getStartDatetimeOfDay(Calendar.getInstance());
		day.add(Calendar.DAY_OF_MONTH, -(DAYS - 1));
		for (int i = 0; i <= DAYS; i++) {
			dayStart[i] = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Subtracting one millisecond ends the query at the last instant of today.
		List<Event> events = mDataCenter.getAllEventButPhotoAndRecordForShare(mBabyID, dayStart[0],
				dayStart[DAYS] - 1);
		// These are indexes into the unit enums' values(), and 0 means the stored unit.
		int feedUnit = mSaveData.getInt("feed_unit", 0);
		int solidUnit = mSaveData.getInt("solid_unit", 0);
		int temperatureUnit = mSaveData.getInt("temperature_unit", 0);

		String title;
		String[] titles;
		int[] colors;
		switch (mShowEventType) {
		case BOTTLE:
			title = getString(R.string.chart_title_bottle, Events.getFeedUnit(this, feedUnit));
			// In the order of the stored bottle subtypes 1 to 6, then the sum.
			titles = new String[] {getString(R.string.formula), getString(R.string.milk),
					getString(R.string.water), getString(R.string.juice), getString(R.string.breast_milk),
					getString(R.string.other), getString(R.string.chart_total)};
			colors = new int[] {color(R.color.statistical_charts_formula), color(R.color.statistical_charts_milk),
					color(R.color.statistical_charts_water), color(R.color.statistical_charts_juice),
					color(R.color.statistical_charts_breast_milk), color(R.color.statistical_charts_other),
					Color.BLACK};
			break;
		case SOLID:
			title = getString(R.string.chart_title_solid, Events.getSolidUnit(this, solidUnit));
			titles = new String[] {getString(R.string.solid_category)};
			colors = new int[] {Color.rgb(0xE0, 0x80, 0x20)};
			break;
		case DIAPER:
			title = getString(R.string.chart_title_diaper);
			titles = new String[] {getString(R.string.chart_total), getString(R.string.poo), getString(R.string.pee)};
			colors = new int[] {Color.BLACK, Color.rgb(0x99, 0x66, 0x33), Color.rgb(0xE0, 0xB0, 0x00)};
			break;
		case SLEEP:
			title = getString(R.string.chart_title_sleep);
			titles = new String[] {getString(R.string.sleep)};
			colors = new int[] {Color.rgb(0x30, 0x50, 0xC0)};
			break;
		case PUMPING:
			title = getString(R.string.chart_title_pumping, Events.getFeedUnit(this, feedUnit));
			titles = new String[] {getString(R.string.pumping_milk)};
			colors = new int[] {Color.rgb(0xC0, 0x30, 0x90)};
			break;
		case HEALTH:
			title = getString(R.string.chart_title_health, Events.getTemperatureUnit(this, temperatureUnit));
			titles = new String[] {getString(R.string.temperature)};
			colors = new int[] {color(R.color.statistical_charts_temperature)};
			break;
		default:
			title = getString(R.string.chart_title_breast);
			titles = new String[] {getString(R.string.left_breast), getString(R.string.right_breast),
					getString(R.string.chart_total)};
			colors = new int[] {Color.rgb(0xC0, 0x30, 0x60), Color.rgb(0x30, 0x90, 0xC0), Color.BLACK};
			break;
		}

		List<double[]> xValues = new ArrayList<double[]>();
		List<double[]> yValues = new ArrayList<double[]>();
		StringBuilder summary = new StringBuilder();
		DecimalFormat format = new DecimalFormat("##0.#");
		if (mShowEventType == HEALTH) {
			// Each reading at its own time; x counts days, today's midnight being 0.
			List<double[]> readings = new ArrayList<double[]>();
			double highest = 0;
			for (Event event : events) {
				// A health event with an amount of 0 is not counted as a reading.
				if (event.getEventType() == EnumManager.EventType.HEALTH && event.getAmount() != 0) {
					double value = Events.getTemperatureByUnit(EnumManager.TemperatureUnit.CELSIUS,
							EnumManager.TemperatureUnit.values()[temperatureUnit], event.getAmount());
					// x is in days from today's midnight. A reading yesterday at 18:00 gives
					// -0.25, and one today at 06:00 gives 0.25.
					readings.add(new double[] {(event.getStartTime() - dayStart[DAYS - 1]) / 86400000.0, value});
					// highest starts at 0, so the summary shows 0 when there are no readings.
					highest = Math.max(highest, value);
				}
			}
			double[] xs = new double[readings.size()];
			double[] ys = new double[readings.size()];
			for (int i = 0; i < readings.size(); i++) {
				xs[i] = readings.get(i)[0];
				ys[i] = readings.get(i)[1];
			}
			xValues.add(xs);
			yValues.add(ys);
			summary.append(getString(R.string.chart_health_summary, readings.size(), format.format(highest)));
		} else {
			// One row per title and one column per day, all starting at zero.
			double[][] values = new double[titles.length][DAYS];
			for (Event event : events) {
				int index = dayIndex(dayStart, event.getStartTime());
				// Events that fall outside every bin get -1 and are skipped.
				if (index >= 0) {
					addEvent(values, index, event, feedUnit, solidUnit);
				}
			}
			double[] days = new double[DAYS];
			for (int i = 0; i < DAYS; i++) {
				// The days sit at x = -6 to 0, with today at 0, matching the text labels added
				// below.
				days[i] = i - (DAYS - 1);
			}
			for (int s = 0; s < titles.length; s++) {
				// Each series gets its own copy of the x array.
				xValues.add(days.clone());
				yValues.add(values[s]);
				double total = 0;
				for (double value : values[s]) {
					total += value;
				}
				if (s > 0) {
					summary.append('\n');
				}
				summary.append(getString(R.string.chart_series_summary, titles[s], format.format(total),
						format.format(total / DAYS)));
			}
		}

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		double max = 0, min = Double.MAX_VALUE;
		for (int s = 0; s < titles.length; s++) {
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(colors[s]);
			// The last title's series is drawn thicker; for breastfeeding and bottle that series
			// is the total.
			seriesRenderer.setLineWidth(s == titles.length - 1 ? 3 : 2);
			renderer.addSeriesRenderer(seriesRenderer);
			for (double value : yValues.get(s)) {
				max = Math.max(max, value);
				min = Math.min(min, value);
			}
		}
		renderer.setChartTitle(title);
		renderer.setXTitle(getString(R.string.chart_days));
		renderer.setYTitle("");
		// Half a day of margin each side gives -6.5 to 0.5. Health runs to 1 so readings late
		// today still fit.
		renderer.setXAxisMin(-(DAYS - 1) - 0.5);
		renderer.setXAxisMax(mShowEventType == HEALTH ? 1 : 0.5);
		// min keeps MAX_VALUE only when there are no readings; then the default range is used. For
		// readings from 36.4 to 38.2 the axis runs from 35 to 40.
		if (mShowEventType == HEALTH && min != Double.MAX_VALUE) {
			renderer.setYAxisMin(Math.floor(min) - 1);
			renderer.setYAxisMax(Math.ceil(max) + 1);
		} else {
			renderer.setYAxisMin(0);
			// Adds 20% headroom, so a maximum of 150 gives 180. An all-zero chart gets an axis up
			// to 1.
			renderer.setYAxisMax(max > 0 ? max * 1.2 : 1);
		}
		// Numeric x labels are turned off and replaced by the M/d labels of each day.
		renderer.setXLabels(0);
		renderer.setYLabels(5);
		SimpleDateFormat dayFormat = new SimpleDateFormat("M/d");
		for (int i = 0; i < DAYS; i++) {
			renderer.addXTextLabel(i - (DAYS - 1), dayFormat.format(dayStart[i]));
		}
		renderer.setAxesColor(mBabySkin == 3 ? Color.WHITE : Color.BLACK);
		renderer.setLabelsColor(mBabySkin == 3 ? Color.WHITE : Color.BLACK);
		// The margin colour is the background colour of the baby's skin.
		renderer.setMarginsColor(color(ThemeSettings.theme_backgoround[mBabySkin]));

		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.chart);
		// Each onResume redraws the chart, so the old chart view is removed first.
		chartLayout.removeAllViews();
		// buildDataset pairs titles with xValues and yValues by index, so both lists hold one
		// array per title.
		chartLayout.addView(ChartFactory.getLineChartView(this,
				StandardChartData.buildDataset(titles, xValues, yValues), renderer),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView summaryTxt = (TextView) findViewById(R.id.chart_summary);
		summaryTxt.setText(summary.toString());
		ThemeSettings.setTextColor(summaryTxt, mBabySkin);
	}

	/**
	 * Adds one event to its day: values[series][day] in the unit of the chart.
	 */
	private void addEvent(double[][] values, int day, Event event, int feedUnit, int solidUnit) {
		// The fetched events span every type, so each case counts only the matching one.
		EnumManager.EventType type = event.getEventType();
		switch (mShowEventType) {
		case BOTTLE:
			if (type == EnumManager.EventType.BOTTLE) {
				double amount = Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
						EnumManager.LiquidUnit.values()[feedUnit], event.getAmount());
				// Subtypes outside 1 to 6 are counted as the last kind. Subtype 3 adds to row 2
				// and to the total in row 6.
				int subType = event.getSubType() >= 1 && event.getSubType() <= 6 ? event.getSubType() : 6;
				values[subType - 1][day] += amount;
				values[6][day] += amount;
			}
			break;
		case SOLID:
			if (type == EnumManager.EventType.SOLID) {
				values[0][day] += Events.getSolidAmountByUnit(EnumManager.SolidUnit.G,
						EnumManager.SolidUnit.values()[solidUnit], event.getAmount());
			}
			break;
		case DIAPER:
			if (type == EnumManager.EventType.DIAPER) {
				// Subtype 3 counts as both poo and pee. Events of subtypes 1, 2 and 3 give a total
				// of 3, poo 2 and pee 2.
				values[0][day]++;
				// subtype 1 pee, 2 poo, 3 both
				if (event.getSubType() == 2 || event.getSubType() == 3) {
					values[1][day]++;
				}
				if (event.getSubType() == 1 || event.getSubType() == 3) {
					values[2][day]++;
				}
			}
			break;
		case SLEEP:
			if (type == EnumManager.EventType.SLEEP) {
				// Milliseconds become hours, so 90 minutes adds 1.5. Sleep counts on the day it
				// starts.
				values[0][day] += getDuration(event) / 3600000.0;
			}
			break;
		case PUMPING:
			if (type == EnumManager.EventType.PUMPINGMILK) {
				values[0][day] += Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
						EnumManager.LiquidUnit.values()[feedUnit], event.getAmount());
			}
			break;
		default:
			if (type == EnumManager.EventType.BREASTFEED) {
				values[0][day] += event.getDuration1() / 60000.0;
				values[1][day] += event.getDuration2() / 60000.0;
				long sides = event.getDuration1() + event.getDuration2();
				// The sides are converted to minutes: 300000 ms and 420000 ms give 5, 7 and a
				// total of 12. When both sides are 0, the event's whole duration is used instead.
				values[2][day] += (sides > 0 ? sides : getDuration(event)) / 60000.0;
			}
			break;
		}
	}

	/**
	 * The active time of an event: its stored duration, or its span when none is stored.
	 */
	private static long getDuration(Event event) {
		if (event.getDuration() > 0) {
			return event.getDuration();
		}
		// An event with no end time is measured up to now. A negative span counts as 0.
		long end = event.getEndTime() > 0 ? event.getEndTime() : System.currentTimeMillis();
		return Math.max(0, end - event.getStartTime());
	}

	/**
	 * Finds the half-open bin [dayStart[i], dayStart[i + 1]) that contains the time, or -1.
	 */
	private static int dayIndex(long[] dayStart, long time) {
		for (int i = 0; i < DAYS; i++) {
			if (time >= dayStart[i] && time < dayStart[i + 1]) {
				return i;
			}
		}
		return -1;
	}

	private int color(int colorRes) {
		return ContextCompat.getColor(this, colorRes);
	}
}
