package com.telmelio.babycare.main;

import static com.telmelio.babycare.main.MainScreenTest.prefs;
import static com.telmelio.babycare.main.MainScreenTest.start;
import static com.telmelio.babycare.main.MainScreenTest.twoBabies;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resources reach Robolectric through the app's own code: the skin stored for the baby, applied
 * by ThemeSettings to the main screen, gives that skin's colours from res/values.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSkinTest {

	@Test
	public void theBabysSkinColoursTheMainScreen() {
		twoBabies();
		prefs().edit().putInt("1", 1).commit(); // baby 1: pink skin
		BabyCareMain pink = start();
		TypedValue primary = new TypedValue();
		pink.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(0xFFCC327C, primary.data); // actionbar_background_pink
		assertEquals(0xFFFFFFFF, ((ColorDrawable) pink.findViewById(R.id.indicator).getBackground()).getColor());

		prefs().edit().putInt("1", 3).commit(); // black skin
		BabyCareMain black = start();
		black.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(0xFF262626, primary.data); // indicator_blck_bg
		assertEquals(0xFF262626, ((ColorDrawable) black.findViewById(R.id.indicator).getBackground()).getColor());
	}
}
