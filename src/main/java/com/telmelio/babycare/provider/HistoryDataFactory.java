/*
 * Turns the events and diary notes read from DataCenter into the row maps of the History lists.
 * Each of the three list builders (one day, all days before a time, one event type) gathers
 * events, groups them by local day when needed, and passes each day to buildDay. buildDay applies
 * the type filter, sorts, and emits the tag, statistics, diary and event rows in that order. The
 * filter is a comma-separated set of EventType ordinals, and an empty set shows everything. The
 * only state kept between calls is mAllDayContent, which buildDay overwrites only when asked and
 * getAllDayContent returns.
 */
package com.telmelio.babycare.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.telmelio.babycare.activity.Preferences;
import com.telmelio.babycare.dialog.FilterDialog;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the rows of the History lists as maps read by HistoryAdapter. item_type "3" is a day tag
 * ("uri" the day as a decimal string, "info" the date, "text" the age), "4" the day's statistics
 * ("info" the "-"-joined format arguments of baby_current_day), "0" a diary note and "1" an event
 * ("id" the event id, "picture" its bullet, or 0 with the image path in "uri" for a photo).
 */
public class HistoryDataFactory {

    /**
     * Span passed to the statistics calls, a fixed 24 hours in milliseconds.
     */
    private static final long ONE_DAY = 86400000L;

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final DataCenter mDataCenter;
    /**
     * Text of the last day built with withContent. Builds without it leave the previous text in
     * place.
     */
    private String mAllDayContent = "";

    public HistoryDataFactory(Context context, SharedPreferences sharedPreferences, DataCenter dataCenter) {
        mContext = context;
        mSharedPreferences = sharedPreferences;
        mDataCenter = dataCenter;
    }

    /**
     * Turns the FilterDialog bitmask into the chosen event type codes joined by ",". Bit i is type
     * code i. An empty string means no filter: every type is shown.
     */
    public String getHistoryEventFilterString(int filterValue) {
        boolean[] checked = FilterDialog.getFilterArray(filterValue);
        StringBuilder types = new StringBuilder();
        // Example: if only entries 0 and 4 are checked, the loop yields "0,4". The comma goes only
        // between codes, so parseFilter can split the result back.
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                if (types.length() > 0) {
                    types.append(",");
                }
                types.append(i);
            }
        }
        return types.toString();
    }

    /**
     * Rows of one day: an optional tag row (withTag 1), an optional statistics row
     * (withStatistics 1), the given diary rows and then the day's events, filtered and sorted.
     * withContent 1 also rebuilds the day's text returned by getAllDayContent.
     */
    public List<Map<String, Object>> getHistoryEventInDay(int babyId, Date start, Date end,
                                                          List<Map<String, Object>> diaryItems, String filter,
                                                          EnumManager.Event_Sort sort, int withTag,
                                                          int withStatistics, int withContent) {
        // The query only bounds the time. The type filter and the sort are applied afterwards in
        // buildDay.
        List<Event> events = mDataCenter.getEventsInTime(babyId, start.getTime(), end.getTime());
        return buildDay(babyId, start.getTime(), end.getTime(), events, diaryItems, filter, sort,
                withTag == 1, withStatistics == 1, withContent == 1);
    }

    /**
     * The records before the given time, one block per day, newest day first. Each block is a tag
     * row, a statistics row, the day's diary note if there is one and the day's events, filtered
     * and sorted within the day. Days left with no rows are skipped.
     */
    public List<Map<String, Object>> getHistoryEventsBefore(int babyId, long before, String filter,
                                                            EnumManager.Event_Sort sort) {
        // The window ends one millisecond before `before`, so `before` itself belongs to the next
        // block, such as the day shown on the day page.
        Map<Long, List<Event>> eventsByDay = groupByDay(mDataCenter.getEventsInTime(babyId, 0, before - 1));
        Map<Long, List<Map<String, Object>>> diaryByDay = new HashMap<>();
        Cursor cursor = mDataCenter.getNoteInDay(babyId, 0, before - 1, " desc ");
        try {
            while (cursor.moveToNext()) {
                // Column 3 holds the note's time. Keying by getDayStart gives the same keys as
                // groupByDay, so the two maps line up. put replaces any earlier row of the same
                // day.
                long day = getDayStart(cursor.getLong(3));
                // As in History, the last row of the descending cursor is the day's note.
                diaryByDay.put(day, Collections.singletonList(buildDiaryItem(cursor)));
            }
        } finally {
            cursor.close();
        }
        // Union of the days that have events and the days that have a note, without duplicates.
        List<Long> days = new ArrayList<>(eventsByDay.keySet());
        for (Long day : diaryByDay.keySet()) {
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        // The keys are day starts, so reverse numeric order puts the newest day first.
        Collections.sort(days, Collections.reverseOrder());
        Set<Integer> types = parseFilter(filter);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long day : days) {
            List<Event> events = eventsByDay.containsKey(day) ? eventsByDay.get(day) : new ArrayList<Event>();
            List<Map<String, Object>> diary = diaryByDay.containsKey(day) ? diaryByDay.get(day)
                    : new ArrayList<Map<String, Object>>();
            // This repeats buildDay's filtering to drop days that would show only their tag and
            // statistics. Example: with filter "4", a day that has only a note, or only type-0
            // events, is skipped.
            if (filterEvents(events, types).isEmpty() && (diary.isEmpty() || !isShown(types, EnumManager.EventType.DIARY.ordinal()))) {
                continue;
            }
            // withContent is false, so building these blocks never changes mAllDayContent.
            rows.addAll(buildDay(babyId, day, getDayEnd(day), events, diary, filter, sort, true, true, false));
        }
        return rows;
    }

    /**
     * All events of one type, one block per day (a tag row and the day's events), newest day
     * first.
     */
    public List<Map<String, Object>> getHistoryEventsOfType(int babyId, int eventType, EnumManager.Event_Sort sort) {
        List<Event> all = mDataCenter.getEventsInTime(babyId, 0, Long.MAX_VALUE);
        // Filtering before grouping means days without this type never get a block. An empty
        // filter is passed below because the events are already filtered.
        Map<Long, List<Event>> eventsByDay = groupByDay(filterEvents(all, Collections.singleton(eventType)));
        List<Long> days = new ArrayList<>(eventsByDay.keySet());
        Collections.sort(days, Collections.reverseOrder());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long day : days) {
            rows.addAll(buildDay(babyId, day, getDayEnd(day), eventsByDay.get(day),
                    new ArrayList<Map<String, Object>>(), "", sort, true, false, false));
        }
        return rows;
    }

    /**
     * The day's diary as History.bindDiaryToHash builds it: the note, or a blank diary row with id
     * 0 when the day has none.
     */
    public List<Map<String, Object>> getDiaryInDay(int babyId, long start, long end) {
        List<Map<String, Object>> items = new ArrayList<>();
        Cursor cursor = mDataCenter.getNoteInDay(babyId, start, end, " desc ");
        try {
            // With the descending cursor, the last row is taken as the day's note, matching
            // getHistoryEventsBefore.
            if (cursor.moveToLast()) {
                items.add(buildDiaryItem(cursor));
            } else {
                // Placeholder diary row with id 0, so the list still has a diary slot on a day
                // without a note.
                Map<String, Object> item = new HashMap<>();
                item.put("id", 0);
                item.put("picture", R.drawable.ic_diary_bullet);
                item.put("text", "");
                item.put("info", null);
                item.put("visible", false);
                item.put("uri", null);
                item.put("item_type", "0");
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public String getAllDayContent() {
        return mAllDayContent;
    }

    /**
     * Groups events by the local day their start falls on, keyed by that day's 00:00, keeping
     * the events' order inside each day.
     */
    public static Map<Long, List<Event>> groupByDay(List<Event> events) {
        // Keeps days in the order they are first seen. Callers that need newest first sort the
        // keys themselves.
        Map<Long, List<Event>> days = new LinkedHashMap<>();
        for (Event event : events) {
            long day = getDayStart(event.getStartTime());
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<Event>());
            }
            days.get(day).add(event);
        }
        return days;
    }

    /**
     * Keeps the events whose type is among the given codes; an empty set keeps all.
     */
    public static List<Event> filterEvents(List<Event> events, Set<Integer> types) {
        List<Event> kept = new ArrayList<>();
        for (Event event : events) {
            // The ordinal is the type code that the filter strings and FilterDialog bits use.
            if (isShown(types, event.getEventType().ordinal())) {
                kept.add(event);
            }
        }
        return kept;
    }

    /**
     * Sorts in place. Type order is by type code, then start time; events without an end time
     * sort by their start time when sorting by end. A null sort keeps the given order.
     */
    public static void sortEvents(List<Event> events, final EnumManager.Event_Sort sort) {
        if (sort == null) {
            return;
        }
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                // The default branch handles ENDTIME_DESC and any other value.
                switch (sort) {
                    case EVENTTYPE_ASC:
                        int byType = Integer.compare(a.getEventType().ordinal(), b.getEventType().ordinal());
                        // Ties on type fall back to start time, so events of one type run from
                        // earliest to latest.
                        return byType != 0 ? byType : Long.compare(a.getStartTime(), b.getStartTime());
                    case STARTTIME_ASC:
                        return Long.compare(a.getStartTime(), b.getStartTime());
                    case STARTTIME_DESC:
                        return Long.compare(b.getStartTime(), a.getStartTime());
                    case ENDTIME_ASC:
                        // getEnd swaps in the start time when there is no end, so open events
                        // still get a place.
                        return Long.compare(getEnd(a), getEnd(b));
                    default:
                        return Long.compare(getEnd(b), getEnd(a));
                }
            }
        });
    }

    public static long getDayStart(long time) {
        // Uses the default time zone. Example: 14:35:20.500 on a day becomes 00:00:00.000 of that
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 23:59:59 of the day that starts at dayStart, as the History day windows end.
     */
    public static long getDayEnd(long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        // Adding one calendar day rather than a fixed 24 hours keeps the next midnight correct on
        // days of 23 or 25 hours. Subtracting 1000 ms then gives 23:59:59.000.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis() - 1000;
    }

    private static long getEnd(Event event) {
        // An end time of 0 or below counts as no end.
        return event.getEndTime() > 0 ? event.getEndTime() : event.getStartTime();
    }

    private static Set<Integer> parseFilter(String filter) {
        Set<Integer> types = new HashSet<>();
        if (filter != null && filter.length() > 0) {
            for (String type : filter.split(",")) {
                // Spaces around codes are trimmed. A part that is not a number makes parseInt
                // throw NumberFormatException. A null or empty filter yields an empty set, which
                // means show all.
                types.add(Integer.parseInt(type.trim()));
            }
        }
        return types;
    }

    private static boolean isShown(Set<Integer> types, int type) {
        // An empty set is treated as no filter.
        return types.isEmpty() || types.contains(type);
    }

    private List<Map<String, Object>> buildDay(int babyId, long dayStart, long dayEnd, List<Event> dayEvents,
                                               List<Map<String, Object>> diaryItems, String filter,
                                               EnumManager.Event_Sort sort, boolean withTag,
                                               boolean withStatistics, boolean withContent) {
        Set<Integer> types = parseFilter(filter);
        // Filtering comes before the tag row is built, so the tag's empty flag reflects only the
        // events that will actually be shown.
        List<Event> events = filterEvents(dayEvents, types);
        sortEvents(events, sort);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (withTag) {
            rows.add(buildTagItem(babyId, dayStart, events.isEmpty()));
        }
        if (withStatistics) {
            rows.add(buildStatisticsItem(babyId, dayEnd));
        }
        StringBuilder content = new StringBuilder();
        // Diary rows follow the same filter as events: they are hidden when the filter is set and
        // leaves out the diary type.
        if (isShown(types, EnumManager.EventType.DIARY.ordinal())) {
            for (Map<String, Object> diary : diaryItems) {
                rows.add(diary);
                if (!PublicFunction.isStringNullorEmpty(String.valueOf(diary.get("text")))) {
                    content.append(mContext.getString(R.string.diary)).append(": ").append(diary.get("text")).append("\n");
                }
            }
        }
        Map<Integer, String> photoUris = null;
        for (Event event : events) {
            // Photo paths for the day are loaded at most once, and only when a photo event is
            // reached.
            if (event.getEventType() == EnumManager.EventType.PHOTO && photoUris == null) {
                photoUris = getPhotoUris(dayStart, dayEnd);
            }
            Map<String, Object> item = buildEventItem(event, photoUris);
            rows.add(item);
            // Each event adds one "text info" line to the day's text, after any diary lines.
            content.append(item.get("text")).append(" ").append(item.get("info")).append("\n");
        }
        if (withContent) {
            // Only the day page asks for the content, so the other lists never overwrite the day's
            // text.
            mAllDayContent = content.toString();
        }
        return rows;
    }

    private Map<String, Object> buildTagItem(int babyId, long dayStart, boolean isEmpty) {
        Format dateFormat = TimeFormatter.getSystemDateFormat(mContext);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(mDataCenter.getBabyInfoByID(babyId).getBirthDate());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayStart);
        Map<String, Object> item = new HashMap<>();
        item.put("id", 0);
        item.put("item_type", "3");
        item.put("uri", String.valueOf(dayStart));
        item.put("info", dateFormat.format(new Date(dayStart)));
        // The age method defaults to 1 when no preference is saved. The age is taken from the
        // birth date up to the tagged day.
        item.put("text", PublicFunction.getBabyAgeInfo(mSharedPreferences.getInt(Preferences.AGE_CALCULATE_METHOD, 1),
                mContext, birth, day, 2));
        // 0 shows the share button, which is offered only for days with events.
        item.put("picture", isEmpty ? 1 : 0);
        item.put("visible", false);
        return item;
    }

    /**
     * The statistics of the day ending at dayEnd: the baby's name followed by the figures of
     * CurrentDayStatistics, in the order of baby_current_day.
     */
    private Map<String, Object> buildStatisticsItem(int babyId, long dayEnd) {
        // Unit preferences are indexes into the unit enums and default to 0.
        int liquidUnit = mSharedPreferences.getInt("feed_unit", 0);
        int solidUnit = mSharedPreferences.getInt("solid_unit", 0);
        Calendar anchor = Calendar.getInstance();
        anchor.setTimeInMillis(dayEnd);
        Calendar sleepStart = Calendar.getInstance();
        // These fields only shape the default window of today 00:00 to 23:59. setTimeInMillis
        // replaces the whole time whenever a saved window exists.
        sleepStart.set(Calendar.HOUR_OF_DAY, 0);
        sleepStart.set(Calendar.MINUTE, 0);
        sleepStart.setTimeInMillis(mSharedPreferences.getLong("total_sleep_start_time", sleepStart.getTimeInMillis()));
        Calendar sleepEnd = Calendar.getInstance();
        sleepEnd.set(Calendar.HOUR_OF_DAY, 23);
        sleepEnd.set(Calendar.MINUTE, 59);
        sleepEnd.setTimeInMillis(mSharedPreferences.getLong("total_sleep_end_time", sleepEnd.getTimeInMillis()));
        CurrentDayStatistics statistics = new CurrentDayStatistics(mContext, mDataCenter, babyId);
        // The pieces are joined in a fixed order, and HistoryAdapter reads them in that order as
        // the statistics format arguments.
        String info = mDataCenter.getBabyInfoByID(babyId).getBabyName() + "-"
                + statistics.getFeedEventsCurrentDay(dayEnd, ONE_DAY, liquidUnit)
                + statistics.solidStatisticsBuffer(solidUnit, anchor, ONE_DAY)
                + statistics.sleepStatisticsToday(liquidUnit, anchor, ONE_DAY, sleepStart, sleepEnd)
                + statistics.pumpingMilkStatisticsToday(liquidUnit, anchor, ONE_DAY)
                + statistics.diaperStatisticsToday(liquidUnit, anchor, ONE_DAY);
        Map<String, Object> item = new HashMap<>();
        item.put("id", 0);
        item.put("item_type", "4");
        item.put("info", info);
        item.put("text", "");
        item.put("picture", 0);
        item.put("uri", "");
        item.put("visible", false);
        return item;
    }

    /**
     * A diary row from a getNoteInDay cursor, shaped like History.bindDiaryToHash builds it.
     */
    private Map<String, Object> buildDiaryItem(Cursor cursor) {
        // Column 6 equal to 1 marks a milestone. A milestone shows column 7 as its text (empty
        // when null) and column 5 as its info. A plain note shows column 5 as its text and has no
        // info.
        boolean milestone = cursor.getShort(6) == 1;
        Map<String, Object> item = new HashMap<>();
        item.put("id", cursor.getInt(0));
        item.put("picture", milestone ? R.drawable.ic_milestone_bullet : R.drawable.ic_diary_bullet);
        item.put("text", milestone ? (cursor.getString(7) != null ? cursor.getString(7) : "") : "" + cursor.getString(5));
        item.put("info", milestone ? cursor.getString(5) : null);
        item.put("visible", milestone);
        item.put("uri", null);
        item.put("item_type", "0");
        return item;
    }

    private Map<String, Object> buildEventItem(Event event, Map<Integer, String> photoUris) {
        EnumManager.EventType type = event.getEventType();
        BabyCarePlus app = (BabyCarePlus) mContext.getApplicationContext();
        // A time range appears only for types with a duration and a saved end time.
        String time = app.getFormatTime(event.getStartTime());
        if (hasDuration(type) && event.getEndTime() > 0) {
            time += "-" + app.getFormatTime(event.getEndTime());
        }
        String info = getEventInfo(event);
        Map<String, Object> item = new HashMap<>();
        item.put("id", event.getEventID());
        item.put("item_type", "1");
        item.put("text", time + " " + Events.getLocalEventTypeName(mContext, type));
        item.put("info", info);
        // The info line is hidden when there is no subtype, amount, duration or note to show.
        item.put("visible", info.length() > 0);
        String uri = photoUris != null ? photoUris.get(event.getEventID()) : null;
        // A photo shows its image only if its id has a path longer than four characters. Otherwise
        // it falls back to the bullet.
        if (type == EnumManager.EventType.PHOTO && uri != null && uri.length() > 4) {
            item.put("picture", 0);
            item.put("uri", uri);
        } else {
            item.put("picture", getBullet(type));
            item.put("uri", "");
        }
        return item;
    }

    /**
     * Subtype, amount or duration, and note of an event, joined by ", ".
     */
    private String getEventInfo(Event event) {
        EnumManager.EventType type = event.getEventType();
        List<String> parts = new ArrayList<>();
        if (type != EnumManager.EventType.BREASTFEED && type != EnumManager.EventType.PHOTO
                && type != EnumManager.EventType.VOICERECORD) {
            // A medicine subtype is converted to its display index before the text lookup.
            int subType = type == EnumManager.EventType.MEDICINE
                    ? EventManager.getDisplayIndexFromMedicineType(event.getSubType()) : event.getSubType();
            // The subtype text comes as ", Formula", ready to follow a time.
            String sub = Events.getEventSubTypeInfo(type, subType, mContext).replaceFirst("^, ", "");
            if (!PublicFunction.isStringNullorEmpty(sub)) {
                parts.add(sub);
            }
        }
        // Stored amounts are in ml, g or Celsius and are converted to the unit the user chose. A
        // zero amount adds nothing.
        if (event.getAmount() != 0) {
            if (type == EnumManager.EventType.BOTTLE || type == EnumManager.EventType.PUMPINGMILK) {
                int unit = mSharedPreferences.getInt("feed_unit", 0);
                parts.add(PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
                        EnumManager.LiquidUnit.values()[unit], event.getAmount()), "##0.00") + Events.getFeedUnit(mContext, unit));
            } else if (type == EnumManager.EventType.SOLID) {
                int unit = mSharedPreferences.getInt("solid_unit", 0);
                parts.add(PublicFunction.formatDecimaltoPercent(Events.getSolidAmountByUnit(EnumManager.SolidUnit.G,
                        EnumManager.SolidUnit.values()[unit], event.getAmount()), "##0.00") + Events.getSolidUnit(mContext, unit));
            } else if (type == EnumManager.EventType.HEALTH) {
                int unit = mSharedPreferences.getInt("temperature_unit", 0);
                parts.add(PublicFunction.formatDecimaltoPercent(Events.getTemperatureByUnit(EnumManager.TemperatureUnit.CELSIUS,
                        EnumManager.TemperatureUnit.values()[unit], event.getAmount()), "##0.0") + Events.getTemperatureUnit(mContext, unit));
            } else if (type == EnumManager.EventType.MEDICINE) {
                // A medicine dose is shown as stored, followed by the event's own dose unit.
                parts.add(event.getAmount() + Events.getDoseUnit(mContext, event.getUnit()));
            }
        }
        // A duration is added only when the end is after the start, so zero or open spans show
        // none.
        if (hasDuration(type) && event.getEndTime() > event.getStartTime()) {
            parts.add(PublicFunction.getBtnDurationTxtDayHourMin(
                    TimeFormatter.longMiliSecond2Second(event.getEndTime() - event.getStartTime()), mContext));
        }
        if (!PublicFunction.isStringNullorEmpty(event.getNote())) {
            parts.add(event.getNote());
        }
        // Joins the parts with ", ", and empty parts never get in. Example: parts "Formula",
        // "120.00ml" and "calm" give "Formula, 120.00ml, calm".
        StringBuilder info = new StringBuilder();
        for (String part : parts) {
            if (info.length() > 0) {
                info.append(", ");
            }
            info.append(part);
        }
        return info.toString();
    }

    private Map<Integer, String> getPhotoUris(long dayStart, long dayEnd) {
        Map<Integer, String> uris = new HashMap<>();
        for (String entry : mDataCenter.getBabyAllPhotoUrisInDay(dayStart, dayEnd)) {
            // Entries are "id,path" split at the first comma, so a path may itself contain commas.
            // Example: "42,photo.jpg" maps 42 to "photo.jpg". Entries with no comma, or with a
            // comma first, are skipped.
            int comma = entry.indexOf(',');
            if (comma > 0) {
                uris.put(Integer.parseInt(entry.substring(0, comma)), entry.substring(comma + 1));
            }
        }
        return uris;
    }

    private static boolean hasDuration(EnumManager.EventType type) {
        // The event types that have an end time, which both the time range and the duration text
        // depend on.
        return type == EnumManager.EventType.SLEEP || type == EnumManager.EventType.BREASTFEED
                || type == EnumManager.EventType.BOTTLE || type == EnumManager.EventType.PUMPINGMILK
                || type == EnumManager.EventType.OTHER;
    }

    /**
     * The bullet drawable of an event type, also used by the category grid and the calendar.
     */
    public static int getBullet(EnumManager.EventType type) {
        return getBullet(type.ordinal());
    }

    public static int getBullet(int type) {
        // Codes without their own case, such as 7, get the generic bullet. Codes 10 and 11 share
        // the media bullet.
        switch (type) {
            case 0:
                return R.drawable.ic_solid_bullet;
            case 1:
                return R.drawable.ic_sleep_bullet;
            case 2:
                return R.drawable.ic_diaper_bullet;
            case 3:
                return R.drawable.ic_diary_bullet;
            case 4:
                return R.drawable.ic_bottle_bullet;
            case 5:
                return R.drawable.ic_breastfeed_bullet;
            case 6:
                return R.drawable.ic_medicine_bullet;
            case 8:
                return R.drawable.ic_vaccination_bullet;
            case 9:
                return R.drawable.ic_pumping_milk_bullet;
            case 10:
            case 11:
                return R.drawable.ic_media_bullet;
            case 12:
                return R.drawable.ic_mood_bullet;
            case 13:
                return R.drawable.ic_health_bullet;
            case 14:
                return R.drawable.ic_growup_bullet;
            case 15:
                return R.drawable.ic_hygiene_bullet;
            case 16:
                return R.drawable.ic_teeth_bullet;
            default:
                return R.drawable.ic_other_bullet;
        }
    }
}
