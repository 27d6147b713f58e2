/*
 * Drives the event-order settings screen and the context menu of the main screen's two list pages.
 * It then checks two things: the per-baby preference string that each of them writes, and which
 * event types, in what order, each page's adapter lists. The string holds comma-separated entries
 * written type#flag##field. The tests show that a cleared flag takes a type off its page, and that
 * a field of 2 or 1 decides which page holds it. openMain builds the main screen anew on each
 * call, so every mainPages read reflects the preferences as they stand at that moment.
 */
package com.telmelio.babycare.babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.SetEventSequenceActivity;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.MainActivityFragment;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Which event types the main pages show, and in which order: SetEventSequenceActivity and the
 * list's context menu both rewrite "<babyId>all_event_type_display".
 */
@RunWith(RobolectricTestRunner.class)
public class EventOrderTest {
	private SharedPreferences prefs;
	/**
	 * Id of the baby made in setUp; it prefixes the preference key, so each baby keeps its own
	 * list.
	 */
	private int babyId;

	@Before
	public void setUp() {
		DataCenter dc = Support.dataCenter();
		babyId = Support.addBaby(dc, "Mia", 30);
		Support.setCurrentBaby(babyId);
		prefs = Support.app().getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String displayInfo() {
		// Falls back to BabyCarePlus.EVENT_DISPLAY_INFO when this baby's key was never written, so
		// an equality with the default means the string was either restored exactly or never
		// touched.
		return prefs.getString(babyId + "all_event_type_display", BabyCarePlus.EVENT_DISPLAY_INFO);
	}

	/** The main screen with its three pages made. */
	private static BabyCareMain openMain() {
		// Selecting pager item 2 without animation makes the pager build the fragments around it,
		// and idling the main looper runs the work that queues, so the list pages have views
		// before they are read.
		BabyCareMain main = Robolectric.buildActivity(BabyCareMain.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The event types each list page of the main screen shows, page 1 then page 2. */
	private static List<List<Long>> mainPages() {
		BabyCareMain main = openMain();
		List<List<Long>> pages = new ArrayList<List<Long>>();
		// Two null slots let set(page - 1, ...) put page 1 at index 0 and page 2 at index 1 in
		// whatever order the fragments come; a page never found stays null.
		pages.add(null);
		pages.add(null);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// A fragment with no arguments counts as page 0 and is skipped.
			int page = f.getArguments() == null ? 0 : f.getArguments().getInt("pageNum");
			if (page == 1 || page == 2) {
				ListView list = f.getView().findViewById(R.id.baby_all_event);
				List<Long> types = new ArrayList<Long>();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// Each row's item id is read as its event type, giving lists such as [0, 5,
					// 12, 1, ...].
					types.add(list.getAdapter().getItemId(i));
				}
				pages.set(page - 1, types);
			}
		}
		return pages;
	}

	private static List<Long> types(long... values) {
		List<Long> list = new ArrayList<Long>();
		for (long v : values) {
			list.add(v);
		}
		return list;
	}

	/**
	 * Depth-first search that returns the first CheckBox in view or its descendants, or null when
	 * there is none.
	 */
	private static CheckBox checkBoxIn(View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CheckBox c = checkBoxIn(((ViewGroup) view).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	@Test
	public void disableAndReorderEventTypesAndTheMainPagesFollow() {
		SetEventSequenceActivity a = Robolectric.buildActivity(SetEventSequenceActivity.class).setup().get();
		DragSortListView list = (DragSortListView) a.getListView();
		// One row per entry of the stored string, 13 in the default list.
		assertEquals(13, list.getAdapter().getCount());
		// disable Bottle (type 4, third row), then drag Mood (type 12) from the top to the fourth row
		CheckBox bottle = checkBoxIn(list.getAdapter().getView(2, null, list));
		assertTrue(bottle.isChecked());
		// Clicking the box of row 2 clears type 4's flag, so its entry becomes 4#0##2.
		bottle.performClick();
		// Moving row 0 to row 3 puts the entry of type 12 behind 0, 4 and 5, giving 0,4,5,12,1,...
		list.moveItem(0, 3);
		assertTrue(displayInfo().startsWith("0#1##2,4#0##2,5#1##2,12#1##2,1#1##2,"));
		assertTrue(prefs.getBoolean(babyId + "have_click_enable_event_type", false));

		List<List<Long>> pages = mainPages();
		// Type 4 is gone from page 1 because its flag is cleared, and 12 now follows 5 as in the
		// stored order.
		assertEquals(types(0, 5, 12, 1, 2, 9, 7), pages.get(0));
		assertEquals(types(13, 6, 8, 15, 16), pages.get(1));
	}

	/** Runs a context-menu item of a main list page on the row of an event type. */
	private void contextMenu(int page, int itemId, final int eventType) {
		BabyCareMain main = openMain();
		MainActivityFragment fragment = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// When several fragments carry the page number, the last one found is used.
			if (f.getArguments() != null && f.getArguments().getInt("pageNum") == page) {
				fragment = (MainActivityFragment) f;
			}
		}
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// No row view and position 0 are passed; only the row id carries the event type
				// for the fragment.
				return new AdapterView.AdapterContextMenuInfo(null, 0, eventType);
			}
		};
		item.setGroupId(1);
		fragment.onContextItemSelected(item);
	}

	@Test
	public void moveToMoreAndBackKeepsThePlaceInTheOrder() {
		contextMenu(1, R.string.move_to_more, 4);
		// Type 4's entry changes its field from 2 to 1 in place, still between 0 and 5, and type 4
		// leaves page 1.
		assertTrue(displayInfo().startsWith("12#1##2,0#1##2,4#1##1,5#1##2,"));
		assertEquals(types(12, 0, 5, 1, 2, 9, 7), mainPages().get(0));
		contextMenu(2, R.string.move_to_favorites, 4);
		// Moving it back from page 2 rewrites field 2 in the same slot, so the whole string equals
		// the default again.
		assertEquals(BabyCarePlus.EVENT_DISPLAY_INFO, displayInfo());
	}

	@Test
	public void hiddenEventLeavesItsPageUntilEnabledAgain() {
		contextMenu(2, R.string.hide_event, 13);
		// Hiding type 13 from page 2 clears its flag (13#0##1), and page 2 then lists only 6, 8,
		// 15 and 16.
		assertTrue(displayInfo().contains(",13#0##1,"));
		assertEquals(types(6, 8, 15, 16), mainPages().get(1));
		SetEventSequenceActivity a = Robolectric.buildActivity(SetEventSequenceActivity.class).setup().get();
		DragSortListView list = (DragSortListView) a.getListView();
		// Row 7 is the eighth entry of the default order, type 13, shown unchecked after the hide.
		CheckBox health = checkBoxIn(list.getAdapter().getView(7, null, list));
		assertTrue(!health.isChecked());
		health.performClick();
		// Re-enabling it brings back the exact default string.
		assertEquals(BabyCarePlus.EVENT_DISPLAY_INFO, displayInfo());
	}

	@Test
	public void aRowReusedForAnotherEventTypeChangesNoSwitch() {
		// Starts from the default list with only type 13 disabled.
		prefs.edit().putString(babyId + "all_event_type_display",
				BabyCarePlus.EVENT_DISPLAY_INFO.replace(",13#1##1,", ",13#0##1,")).commit();
		SetEventSequenceActivity a = Robolectric.buildActivity(SetEventSequenceActivity.class).setup().get();
		DragSortListView list = (DragSortListView) a.getListView();
		// the row of Mood (enabled) shows Health (disabled), then a drag saves the list
		View row = list.getAdapter().getView(0, null, list);
		// Row 7, Health, is bound into the view built for row 0, Mood; the box must show Health's
		// cleared flag.
		assertTrue(!checkBoxIn(list.getAdapter().getView(7, row, list)).isChecked());
		// The drag makes the list save every entry; 4 and 0 swap while 12 stays enabled and 13
		// stays disabled, so the reused row changed neither switch.
		list.moveItem(1, 2);
		assertTrue(displayInfo().startsWith("12#1##2,4#1##2,0#1##2,"));
		assertTrue(displayInfo().contains(",13#0##1,"));
	}

	@Test
	public void orderedListOfAnotherBabyIsItsOwn() {
		int noah = Support.addBaby(Support.dataCenter(), "Noah", 5);
		// Noah's order differs from the default (0 before 12) and stores type 7's entry after 8.
		prefs.edit().putString(noah + "all_event_type_display",
				"0#1##2,12#1##2,4#1##2,5#1##2,1#1##2,2#1##2,9#1##2,13#1##1,6#1##1,8#1##1,7#1##2,15#1##1,16#1##1")
				.commit();
		Support.setCurrentBaby(noah);
		// Page 1 follows Noah's string: the types with field 2 in their stored order, so 7 comes
		// last.
		assertEquals(types(0, 12, 4, 5, 1, 2, 9, 7), mainPages().get(0));
		// the first baby keeps the default order
		assertEquals(BabyCarePlus.EVENT_DISPLAY_INFO, displayInfo());
	}
}
