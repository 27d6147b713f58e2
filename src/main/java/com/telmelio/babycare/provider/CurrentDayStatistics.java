package com.telmelio.babycare.provider;

import android.content.Context;

import com.telmelio.babycare.util.PublicFunction;

import java.util.Calendar;
import java.util.List;

/**
 * Sums one baby's events over a window that ends at the given anchor and reaches back the given
 * span (one day or seven days). Each method returns its figures joined by "-", every figure
 * followed by a "-", so that callers can join buffers and split them again into format
 * arguments. With a span of several days, counts and totals are given per day.
 */
public class CurrentDayStatistics {

    private static final long ONE_DAY = 86400000L;

    private final Context mContext;
    private final DataCenter mDataCenter;
    private final int mBabyId;

    public CurrentDayStatistics(Context context, DataCenter dataCenter, int babyId) {
        mContext = context;
        mDataCenter = dataCenter;
        mBabyId = babyId;
    }

    /**
     * Breastfeeds and bottles: breastfeed times, breastfeed minutes, bottle times, bottle amount.
     */
    public StringBuffer getFeedEventsCurrentDay(long anchor, long span, int liquidUnit) {
        int breastTimes = 0;
        long breastMillis = 0;
        int bottleTimes = 0;
        float bottleAmount = 0;
        for (Event event : getEvents(anchor, span)) {
            if (event.getEventType() == EnumManager.EventType.BREASTFEED) {
                breastTimes++;
                breastMillis += getDuration(event, anchor);
            } else if (event.getEventType() == EnumManager.EventType.BOTTLE) {
                bottleTimes++;
                bottleAmount += event.getAmount();
            }
        }
        float days = getDays(span);
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatCount(breastTimes, days)).append("-");
        buffer.append(PublicFunction.formatDecimaltoPercent(breastMillis / 60000f / days, "##0")).append("-");
        buffer.append(formatCount(bottleTimes, days)).append("-");
        buffer.append(liquidAmount(bottleAmount / days, liquidUnit)).append("-");
        return buffer;
    }

    /**
     * Solid food: times, total amount, average amount per time.
     */
    public StringBuffer solidStatisticsBuffer(int solidUnit, Calendar anchor, long span) {
        int times = 0;
        float amount = 0;
        for (Event event : getEvents(anchor.getTimeInMillis(), span)) {
            if (event.getEventType() == EnumManager.EventType.SOLID) {
                times++;
                amount += event.getAmount();
            }
        }
        float days = getDays(span);
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatCount(times, days)).append("-");
        buffer.append(solidAmount(amount / days, solidUnit)).append("-");
        buffer.append(solidAmount(times == 0 ? 0 : amount / times, solidUnit)).append("-");
        return buffer;
    }

    /**
     * Sleep: times, total hours, average hours per sleep, longest sleep in hours. Only sleeps that
     * begin inside the daily window set by the clock times of sleepStart and sleepEnd are
     * counted; a window whose end is earlier than its start runs over midnight.
     */
    public StringBuffer sleepStatisticsToday(int liquidUnit, Calendar anchor, long span,
                                             Calendar sleepStart, Calendar sleepEnd) {
        int from = minuteOfDay(sleepStart);
        int to = minuteOfDay(sleepEnd);
        int times = 0;
        long total = 0;
        long longest = 0;
        Calendar start = Calendar.getInstance();
        for (Event event : getEvents(anchor.getTimeInMillis(), span)) {
            if (event.getEventType() != EnumManager.EventType.SLEEP) {
                continue;
            }
            start.setTimeInMillis(event.getStartTime());
            int minute = minuteOfDay(start);
            boolean inWindow = from <= to ? (minute >= from && minute <= to) : (minute >= from || minute <= to);
            if (!inWindow) {
                continue;
            }
            long duration = getDuration(event, anchor.getTimeInMillis());
            times++;
            total += duration;
            longest = Math.max(longest, duration);
        }
        float days = getDays(span);
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatCount(times, days)).append("-");
        buffer.append(hours(total / days)).append("-");
        buffer.append(hours(times == 0 ? 0 : (float) total / times)).append("-");
        buffer.append(hours(longest)).append("-");
        return buffer;
    }

    /**
     * Diapers: all changes, poo (subtypes 2 and 3), pee (subtypes 1 and 3).
     */
    public StringBuffer diaperStatisticsToday(int liquidUnit, Calendar anchor, long span) {
        int times = 0;
        int poo = 0;
        int pee = 0;
        for (Event event : getEvents(anchor.getTimeInMillis(), span)) {
            if (event.getEventType() == EnumManager.EventType.DIAPER) {
                times++;
                if (event.getSubType() == 2 || event.getSubType() == 3) {
                    poo++;
                }
                if (event.getSubType() == 1 || event.getSubType() == 3) {
                    pee++;
                }
            }
        }
        float days = getDays(span);
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatCount(times, days)).append("-");
        buffer.append(formatCount(poo, days)).append("-");
        buffer.append(formatCount(pee, days)).append("-");
        return buffer;
    }

    /**
     * Pumping: times, total amount, average amount per time.
     */
    public StringBuffer pumpingMilkStatisticsToday(int liquidUnit, Calendar anchor, long span) {
        int times = 0;
        float amount = 0;
        for (Event event : getEvents(anchor.getTimeInMillis(), span)) {
            if (event.getEventType() == EnumManager.EventType.PUMPINGMILK) {
                times++;
                amount += event.getAmount();
            }
        }
        float days = getDays(span);
        StringBuffer buffer = new StringBuffer();
        buffer.append(formatCount(times, days)).append("-");
        buffer.append(liquidAmount(amount / days, liquidUnit)).append("-");
        buffer.append(liquidAmount(times == 0 ? 0 : amount / times, liquidUnit)).append("-");
        return buffer;
    }

    private List<Event> getEvents(long anchor, long span) {
        return mDataCenter.getEventsInTime(mBabyId, anchor - span, anchor);
    }

    /**
     * A finished event lasts from start to end; one still running lasts until the anchor or now,
     * whichever is earlier.
     */
    private static long getDuration(Event event, long anchor) {
        long end = event.getEndTime();
        if (end <= 0) {
            end = Math.min(anchor, System.currentTimeMillis());
        }
        return Math.max(0, end - event.getStartTime());
    }

    private static float getDays(long span) {
        return Math.max(1, span / ONE_DAY);
    }

    private static int minuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static String formatCount(int count, float days) {
        return days == 1 ? String.valueOf(count) : PublicFunction.formatDecimaltoPercent(count / days, "##0.0");
    }

    private static String hours(float millis) {
        return PublicFunction.formatDecimaltoPercent(millis / 3600000f, "##0.0");
    }

    private String liquidAmount(float ml, int liquidUnit) {
        return PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
                EnumManager.LiquidUnit.values()[liquidUnit], ml), "##0.00") + Events.getFeedUnit(mContext, liquidUnit);
    }

    private String solidAmount(float grams, int solidUnit) {
        return PublicFunction.formatDecimaltoPercent(Events.getSolidAmountByUnit(EnumManager.SolidUnit.G,
                EnumManager.SolidUnit.values()[solidUnit], grams), "##0.00") + Events.getSolidUnit(mContext, solidUnit);
    }
}
