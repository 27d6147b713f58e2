/*
 * Calls HistoryDataFactory and CurrentDayStatistics directly against the fixture database, with no
 * screen opened. The tests cover the event-type filter string, day queries with and without the
 * diary, sorting by type, start or end, the grouping of earlier records by day, and statistics
 * strings for chosen time windows. Each test builds its own objects from the app, preferences and
 * DataCenter that setUpRecords prepared.
 */
package com.telmelio.babycare.history;

import static org.junit.Assert.assertEquals;

import com.telmelio.babycare.provider.CurrentDayStatistics;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Event_Sort;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.HistoryDataFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest extends HistoryTestBase {

	/**
	 * Built from the fixture's app, preferences and DataCenter, so its queries see exactly the
	 * rows that setUpRecords inserted.
	 */
	private HistoryDataFactory factory() {
		return new HistoryDataFactory(app, prefs, data);
	}

	/**
	 * Reduces the rows to their item_type values as strings, the form the assertions compare. A
	 * row without the key yields "null" through String.valueOf.
	 */
	private static List<String> types(List<Map<String, Object>> rows) {
		List<String> types = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			types.add(String.valueOf(row.get("item_type")));
		}
		return types;
	}

	@Test
	public void filterKeepsTheCheckedTypesAndTheDiaryOnlyWhenItIsChecked() {
		HistoryDataFactory factory = factory();
		assertEquals("", factory.getHistoryEventFilterString(0));
		// Each set bit n of the mask becomes "n" in the comma-joined string: 1 << 2 | 1 << 5 = 36
		// gives "2,5", and a zero mask gives the empty string.
		assertEquals("2,5", factory.getHistoryEventFilterString(1 << 2 | 1 << 5));
		Date start = new Date(today);
		Date end = new Date(HistoryDataFactory.getDayEnd(today));
		// Filter "2" keeps only the diaper row ("1") and drops the diary. Filter "2,3" also keeps
		// the diary row ("0"), which comes ahead of the event.
		List<Map<String, Object>> diaperOnly = factory.getHistoryEventInDay(babyId, start, end,
				factory.getDiaryInDay(babyId, today, end.getTime()), "2", Event_Sort.STARTTIME_ASC, 0, 0, 1);
		assertEquals(Arrays.asList("1"), types(diaperOnly));
		List<Map<String, Object>> withDiary = factory.getHistoryEventInDay(babyId, start, end,
				factory.getDiaryInDay(babyId, today, end.getTime()), "2,3", Event_Sort.STARTTIME_ASC, 0, 0, 1);
		assertEquals(Arrays.asList("0", "1"), types(withDiary));
		// After these queries the day's text is the diary line followed by the 07:30 pee diaper,
		// one line each, each ending in a newline.
		assertEquals("Diary: First smile\n07:30 Diaper Pee\n", factory.getAllDayContent());
	}

	@Test
	public void sortOrdersByTypeStartOrEndAndAnEventWithoutEndByItsStart() {
		// An extra sleep whose end time is 0 models a running event, and the sorts must place it
		// using its 20:00 start.
		Event running = addEvent(EventType.SLEEP, 1, today + 20 * HOUR, 0, 0);
		List<Event> events = data.getEventsInTime(babyId, today, HistoryDataFactory.getDayEnd(today));
		HistoryDataFactory.sortEvents(events, Event_Sort.EVENTTYPE_ASC);
		// Grouped by type, the running sleep comes after the 10:00 sleep, at index 2.
		assertEquals(Arrays.asList(EventType.SOLID, EventType.SLEEP, EventType.SLEEP, EventType.DIAPER, EventType.BOTTLE),
				Arrays.asList(events.get(0).getEventType(), events.get(1).getEventType(), events.get(2).getEventType(),
						events.get(3).getEventType(), events.get(4).getEventType()));
		assertEquals(running.getEventID(), events.get(2).getEventID());
		HistoryDataFactory.sortEvents(events, Event_Sort.STARTTIME_DESC);
		assertEquals(running.getEventID(), events.get(0).getEventID());
		// By end time the bottle ends first, at 07:15. The running sleep sorts last by its 20:00
		// start, not by its 0 end. Sorted descending it comes first, followed by the solid food
		// that ends at 12:10.
		HistoryDataFactory.sortEvents(events, Event_Sort.ENDTIME_ASC);
		assertEquals(EventType.BOTTLE, events.get(0).getEventType());
		assertEquals(running.getEventID(), events.get(4).getEventID());
		HistoryDataFactory.sortEvents(events, Event_Sort.ENDTIME_DESC);
		assertEquals(running.getEventID(), events.get(0).getEventID());
		assertEquals(EventType.SOLID, events.get(1).getEventType());
	}

	@Test
	public void earlierRecordsAreGroupedByDayNewestFirstAndFilteredDaysDropOut() {
		HistoryDataFactory factory = factory();
		List<Map<String, Object>> rows = factory.getHistoryEventsBefore(babyId, today + DAY, "", Event_Sort.STARTTIME_ASC);
		// Today's group comes first: a "3" and a "4" row, the diary "0" and four events fill
		// indices 0 to 6. Yesterday's group starts at index 7 with its own "3" and "4" rows and
		// three events. Each "3" row carries its day start as uri.
		assertEquals(Arrays.asList("3", "4", "0", "1", "1", "1", "1", "3", "4", "1", "1", "1"), types(rows));
		assertEquals(String.valueOf(today), rows.get(0).get("uri"));
		assertEquals(String.valueOf(yesterday), rows.get(7).get("uri"));
		// The "4" row holds the day's statistics as one dash-joined string, for example 120.00ml
		// for the bottle, 50.00g for the solid food and 1.0 h for the sleep.
		assertEquals("Mia-0-0-1-120.00ml-1-50.00g-50.00g-1-1.0-1.0-1.0-0-0.00ml-0.00ml-1-0-1-", rows.get(1).get("info"));

		List<Map<String, Object>> breastfeeds = factory.getHistoryEventsBefore(babyId, today + DAY, "5",
				Event_Sort.STARTTIME_ASC);
		// Today has no event of type 5, so its whole group drops out and only yesterday's header
		// rows and its one event remain.
		assertEquals(Arrays.asList("3", "4", "1"), types(breastfeeds));
		assertEquals(String.valueOf(yesterday), breastfeeds.get(0).get("uri"));

		List<Map<String, Object>> sleeps = factory.getHistoryEventsOfType(babyId, EventType.SLEEP.ordinal(),
				Event_Sort.STARTTIME_DESC);
		// Only sleeps are kept, newest first. Each of the two sleeps gets its own "3" row ahead of
		// it.
		assertEquals(Arrays.asList("3", "1", "3", "1"), types(sleeps));
	}

	@Test
	public void statisticsCountPerDayOverSeveralDaysAndOnlySleepsInTheSleepWindow() {
		CurrentDayStatistics statistics = new CurrentDayStatistics(app, data, babyId);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(HistoryDataFactory.getDayEnd(today));
		// two diapers (a poo and a pee) in seven days
		assertEquals("0.3-0.1-0.1-", statistics.diaperStatisticsToday(0, end, 7 * DAY).toString());
		// Noon and night are today at 12:00 and 23:00. Passing them in the opposite order makes
		// the window wrap over midnight.
		Calendar noon = Calendar.getInstance();
		noon.setTimeInMillis(today + 12 * HOUR);
		Calendar night = Calendar.getInstance();
		night.setTimeInMillis(today + 23 * HOUR);
		// today's sleep began at 10:00, outside 12:00-23:00
		assertEquals("0-0.0-0.0-0.0-", statistics.sleepStatisticsToday(0, end, DAY, noon, night).toString());
		// a window over midnight, 23:00 to 12:00, takes it
		assertEquals("1-1.0-1.0-1.0-", statistics.sleepStatisticsToday(0, end, DAY, night, noon).toString());
	}
}
