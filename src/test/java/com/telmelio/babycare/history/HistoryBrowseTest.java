/*
 * Runs the History screen under Robolectric on the records that HistoryTestBase inserts, and reads
 * each pager page's list through the base class helpers. One test walks the pages in a fixed
 * order: today on page 1, then a day picked for page 1, then page 2, page 0 and the category page.
 * Later steps depend on what earlier ones left behind, such as the day now on page 1 and the
 * fourth page that a grid tap adds.
 */
package com.telmelio.babycare.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycare.activity.History;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryBrowseTest extends HistoryTestBase {

	@Test
	public void pagesShowTheDayEarlierRecordsAndOneCategoryWithTheDayStatistics() {
		History history = openHistory(new Intent(app, History.class));
		ViewPager pager = history.findViewById(R.id.pager);
		// The screen opens on page 1 of three, and a fourth page appears only after the grid tap
		// further down.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());

		// page 1: today's diary note first, then the events, latest start first
		List<String> day = rows(list(history, 1));
		// rows() formats each row as item_type:text, so "0:" is the diary row and "1:" an event
		// row. The five rows are the note plus today's four events, and the last one is the bottle
		// that starts at 07:00, the earliest start.
		assertEquals(5, day.size());
		assertEquals("0:First smile", day.get(0));
		assertTrue(day.get(1), day.get(1).endsWith("Solid food"));
		assertTrue(day.get(4), day.get(4).startsWith("1:07:00-07:15"));

		// the day's statistics above the pages
		View statistics = history.findViewById(R.id.expand_text_view);
		assertEquals(View.VISIBLE, statistics.getVisibility());
		String text = ((TextView) statistics.findViewById(R.id.expandable_text)).getText().toString();
		// These figures come from today's setup records: one 120 ml bottle, a sleep from 10:00 to
		// 11:00 that gives 1.0 h, and a single pee diaper.
		assertTrue(text, text.startsWith("Mia: breastfed 0 times (0 min), bottle 1 times (120.00"));
		assertTrue(text, text.contains("slept 1 times (1.0 h, longest 1.0 h)"));
		assertTrue(text, text.endsWith("diapers 1 (poo 0, pee 1)"));

		// tapping the selected day's tab again picks another day for page 1
		pickDay(history, yesterday);
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(yesterday);
		// Picking yesterday gives four rows, against five for today, and the tab title becomes the
		// picked day in MM-dd form.
		assertEquals(4, rows(list(history, 1)).size());
		assertEquals(new SimpleDateFormat("MM-dd").format(picked.getTime()), pager.getAdapter().getPageTitle(1).toString());

		// page 2: yesterday's tag, statistics, then its events
		pager.setCurrentItem(2);
		// Runs the queued main-looper work so the page change and its list load finish before the
		// rows are read.
		idle();
		List<String> earlier = rows(list(history, 2));
		// Each day group opens with a "3:" row and a "4:" row before its events, the same pair
		// HistoryRulesTest sees at the head of each day.
		assertEquals(5, earlier.size());
		assertTrue(earlier.get(0).startsWith("3:"));
		assertTrue(earlier.get(1).startsWith("4:"));
		assertTrue(earlier.get(2), earlier.get(2).endsWith("Sleep"));

		// page 0: the category grid; the third cell is the bottle, which adds page 3
		pager.setCurrentItem(0);
		idle();
		GridView grid = history.findViewById(R.id.category);
		assertEquals(15, grid.getAdapter().getCount());
		// Position and id are both 2. The tap adds page 3 and moves the pager onto it, which the
		// next asserts check.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		idle();
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		assertEquals("Bottle", pager.getAdapter().getPageTitle(3).toString());
		List<String> category = rows(list(history, 3));
		// Two rows: a "3:" header and today's single bottle event.
		assertEquals(2, category.size());
		assertTrue(category.get(0).startsWith("3:"));
		assertTrue(category.get(1), category.get(1).endsWith("Bottle"));
	}
}
