/*
 * Maps a per-baby theme index (0 to 3) onto Android resources and applies them to views. Parallel
 * static arrays each hold four resource IDs or color values, one per index, and the setters either
 * index those arrays or switch on the index to call the matching view setter. Callers pass the
 * index directly to most setters. setTheme, setIndicatorBackground, setPagerBackground and
 * setFragmentBackground instead read it from shared preferences, keyed by the last viewed baby's
 * ID. setTheme also records each context it themes in the shared static activityList.
 */
package com.telmelio.babycare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so no instance is needed to use them.
 */
public class ThemeSettings {

  public static Fragment mFragment;

  /**
   * Each array below has four entries, one per theme index 0 to 3, and setters index them
   * directly, so an index outside 0 to 3 throws ArrayIndexOutOfBoundsException. Adding a theme
   * means appending to every array at the same position.
   */
  public static int[] list_View_item_color = {R.drawable.list_view_item_blue,
      R.drawable.list_view_item_pink,
      R.drawable.list_view_item_green,R.drawable.list_view_item_black};

  public static int[] theme_widget_button_background = {R.drawable.widget_button_bg_blue,
      R.drawable.widget_button_bg_pink,
      R.drawable.widget_button_bg_green,R.drawable.widget_button_bg_black};

  public static int[] baby_info_bar_background = {R.drawable.baby_info_blue,
      R.drawable.baby_info_pink,R.drawable.baby_info_green, R.drawable.baby_info_black};

  public static int[] theme_button_background = {R.drawable.btn_default_blue,
      R.drawable.btn_default_pink,
      R.drawable.btn_default_green,R.drawable.btn_default_black};

  public static int[] theme_edittext_background = {R.drawable.edit_text_blue,
      R.drawable.edit_text_pink, 
      R.drawable.edit_text_green,R.drawable.edit_text_black};

  public static int[] theme_spinner_background = {R.drawable.spinner_background_blue,
      R.drawable.spinner_background_pink,R.drawable.spinner_background_green,
      R.drawable.spinner_background_black};

  /**
   * All four entries name the same drawable, so the check box mark is identical for every theme.
   */
  public static int[] theme_checkbox_background = {R.drawable.btn_check_black,
      R.drawable.btn_check_black,
      R.drawable.btn_check_black,R.drawable.btn_check_black};

  public static int[] theme_radiobutton_background = {R.drawable.btn_radio_blue,
      R.drawable.btn_radio_pink,R.drawable.btn_radio_green,R.drawable.btn_radio_black};

  public static int[] theme_save_cancel_background = {R.color.btn_background_blue,
      R.color.actionbar_background_pink,
      R.color.btn_green,R.color.btn_default_black};

  public static int[] theme_photo_record_background = {R.color.btn_background_blue,
      R.color.btn_pink,
      R.color.btn_green,R.color.btn_black};

  public static int[] theme_card_background = {R.drawable.list_selector_card_blue,
      R.drawable.list_selector_card_pink,
      R.drawable.list_selector_card_green,R.drawable.list_selector_card_black};
  public static int[] theme_button_play = {R.drawable.btn_default_focused_blue, 
      R.drawable.btn_default_focused_pink, 
      R.drawable.btn_default_focused_green, 
      R.drawable.btn_default_focused_black};
  public static int[] theme_button_pause = {R.drawable.btn_default_pressed_blue, R.drawable.btn_default_pressed_pink, 
      R.drawable.btn_default_pressed_green, R.drawable.btn_default_pressed_black};
  public static int[] theme_button = {R.drawable.btn_default_normal_blue, R.drawable.btn_default_normal_pink, 
      R.drawable.btn_default_normal_green, R.drawable.btn_default_normal_black};
  /**
   * Only index 3 differs; the first three themes share white.
   */
  public static int[] theme_finish_layout_background = {R.color.white, R.color.white, 
      R.color.white, R.color.finish_bg};
  public static int[] theme_button_text = {R.string.blue_skin, R.string.pink_skin, 
      R.string.green_skin,R.string.black_skin};
  public static int[] theme_backgoround = {R.color.bg_blue, R.color.bg_pink, 
      R.color.bg_green,R.color.bg_scroll_black};
  public static int[] theme_popmenu_press_backgoround = {R.color.pressed_actionbarstyle_blue, R.color.pressed_pink, 
      R.color.pressed_green,R.color.pressed_black};
  public static int[] theme_solid_bg = {R.color.actionbar_background_blue, R.color.actionbar_background_pink, 
      R.color.actionbar_background_green,R.color.btn_black};
  public static int[] theme_breast_pumpingMilk_textview_bg = {R.color.btn_background_blue, R.color.btn_pink, 
  	      R.color.btn_green,R.color.btn_black};
  public static int[] theme_reminder_bg = {R.color.bg_blue, R.color.bg_pink, 
  	      R.color.bg_green,R.color.bg_black};
  /**
   * Holds ARGB color values rather than resource IDs, so entries go straight to setTextColor
   * without a Resources lookup; only index 3 gives white text.
   */
  public static int[] textViewColor = {Color.BLACK,Color.BLACK, 
  	      Color.BLACK,Color.WHITE};
  public static int[] themeTagBackgroundColor = {R.color.tag_blue_bg, R.color.tag_pink_bg, 
	      R.color.tag_green_bg,R.color.tag_black_bg};
  public static int[] diaryBackGroundColor = {R.color.diary_list_blue_bg, R.color.diary_list_pink_bg, 
	      R.color.diary_list_green_bg,R.color.diary_list_black_bg};
  public static int[] diaryDateBackGroundColor = {R.color.diary_list_date_blue_bg, R.color.diary_list_date_pink_bg, 
	      R.color.diary_list_date_green_bg,R.color.diary_list_date_black_bg};
  /**
   * Raw list that setTheme appends each themed context to; nothing in this class removes entries,
   * so it grows by one per setTheme call.
   */
  public static List activityList = new ArrayList();
  public static int[] theme_navigationDrawer_background = {R.color.drawer_bg_blue, R.color.drawer_bg_pink, 
      R.color.drawer_bg_green,R.color.card_black};
  /**
   * Indices 0 to 2 share one popup color; only index 3 differs.
   */
  public static int[] theme_spinner_popup_background = {R.color.spinner_pop_blue, R.color.spinner_pop_blue, 
	  R.color.spinner_pop_blue,R.color.spinner_pop_black};
  public static int[] theme_tetxview_selector_background = {R.drawable.navigation_drawer_selector, R.drawable.navigation_drawer_selector_pink, 
	  R.drawable.navigation_drawer_selector_green,R.drawable.navigation_drawer_selector_black};
  public static int[] tabBackground = {R.drawable.ic_tab_blue_background, R.drawable.ic_tab_pink_background, 
	  R.drawable.ic_tab_green_background, R.drawable.ic_tab_black_background};
  public static int[] actionBarBackground = {R.drawable.ic_actionbar_blue_background, R.drawable.ic_actionbar_pink_background,
	R.drawable.ic_actionbar_green_background, R.drawable.ic_actionbar_black_background};
  /**
   * Same as actionBarBackground except at index 3, which is a color resource; getDrawable on it
   * yields a plain color drawable instead of the drawable at actionBarBackground[3].
   */
  public static int[] actionBarBackgroundColor = {R.drawable.ic_actionbar_blue_background, R.drawable.ic_actionbar_pink_background,
	R.drawable.ic_actionbar_green_background, R.color.indicator_blck_bg};

  /**
   * Builds a divider bitmap for the theme, then sets the themed selector and a divider one_dip
   * tall in pixels. For an index outside 0 to 3 no case matches and the empty drawable stays, but
   * the selector lookup then throws.
   */
  public static void setListViewColor(ListView list, int themeColor, Context context) {
    BitmapDrawable drawable = new BitmapDrawable();
    switch(themeColor) {
      case 0:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
            R.drawable.diver_line_blue));
        break;
      case 1:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
            R.drawable.diver_line_pink));
        break;
      case 2:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
            R.drawable.diver_line_green));
        break;
      case 3:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
            R.drawable.diver_line_black));
        break;
      
    }
    // REPEAT on X lets the bitmap fill the list width; CLAMP on Y stretches its edge pixels over
    // the divider height.
    drawable.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
    drawable.setTileModeY(android.graphics.Shader.TileMode.CLAMP);
    list.setSelector(list_View_item_color[themeColor]);
    list.setDivider(drawable);
    // getDimensionPixelSize converts the dimension to whole pixels, keeping a nonzero size at
    // least one pixel tall.
    list.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.one_dip));
  }

  /**
   * Uses the same four drawables as list_View_item_color, chosen by switch. An index outside 0 to
   * 3 leaves the background unchanged, and context is not read.
   */
  public static void setLinearLayoutBackground(LinearLayout layout, int themeColor,
      Context context) {
    switch(themeColor) {
      case 0:
        layout.setBackgroundResource(R.drawable.list_view_item_blue);
        break;
      case 1:
        layout.setBackgroundResource(R.drawable.list_view_item_pink);
        break;
      case 2:
        layout.setBackgroundResource(R.drawable.list_view_item_green);
        break;
      case 3:
        layout.setBackgroundResource(R.drawable.list_view_item_black);
        break;
    }
  }

  /**
   * Same mapping as setLinearLayoutBackground for a RelativeLayout; unknown indices leave the
   * background as it was.
   */
  public static void setRelativeLayoutBackground(RelativeLayout layout, int themeColor,
      Context context) {
    switch(themeColor) {
      case 0:
        layout.setBackgroundResource(R.drawable.list_view_item_blue);
        break;
      case 1:
        layout.setBackgroundResource(R.drawable.list_view_item_pink);
        break;
      case 2:
        layout.setBackgroundResource(R.drawable.list_view_item_green);
        break;
      case 3:
        layout.setBackgroundResource(R.drawable.list_view_item_black);
        break;
    }
  }

  /**
   * Sets only the selector and leaves the list's divider as it is, unlike setListViewColor.
   */
  public static void setHomeListViewColor(ListView list, int themeColor, Context context) {
    list.setSelector(list_View_item_color[themeColor]);
  }
  /**
   * Text, text color and background all come from one index. For example, index 3 gives the
   * black_skin string, white text and the black action bar drawable, while indices 0 to 2 give
   * black text.
   */
  public static void setButtonColor(Button button,int themeColor, Context context) {
    // Resolved on each call because R.color entries are resource IDs, not color values.
    int[] colorId = {context.getResources().getColor(R.color.black),
        context.getResources().getColor(R.color.black), 
        context.getResources().getColor(R.color.black), 
        context.getResources().getColor(R.color.white)
    };
    // Both branches of each conditional pick the same element, so each result is simply the array
    // entry at themeColor.
    button.setText(themeColor == 0? theme_button_text[0]: theme_button_text[themeColor]);
    button.setTextColor(themeColor == 0? colorId[0]: colorId[themeColor]);
    button.setBackgroundResource( themeColor == 0 ?actionBarBackground[0] :actionBarBackground[themeColor] );
  }

  /**
   * Only indices 0 to 3 change the action bar; any other value leaves its background untouched
   * instead of throwing.
   */
  public static void setActionBarBackground (ActionBar actionBar,  int themeColor, Context context) { 
    switch(themeColor){
    case 0: 
      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackground[0]));
      break;
    case 1 :
      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackground[1]));
      break;
    case 2 :
      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackground[2]));
      break;
    case 3 :
      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackground[3]));
      break;
    }
  }
  /**
   * Draws from actionBarBackgroundColor, so theme 3 gets a solid color instead of the drawable
   * setActionBarBackground would use.
   */
  public static void setToolBarBackgroundColor (Toolbar toolbar,  int themeColor, Context context) { 
      switch(themeColor){
      case 0: 
        toolbar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[0]));
        break;
      case 1 :
        toolbar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[1]));
        break;
      case 2 :
        toolbar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[2]));
        break;
      case 3 :
        toolbar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[3]));
        break;
      }
    }
  /**
   * ActionBar counterpart of setToolBarBackgroundColor, with the same array and the same no-op for
   * indices outside 0 to 3.
   */
  public static void setActionBarBackgroundColor (ActionBar actionBar,  int themeColor, Context context) { 
	    switch(themeColor){
	    case 0: 
	      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[0]));
	      break;
	    case 1 :
	      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[1]));
	      break;
	    case 2 :
	      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[2]));
	      break;
	    case 3 :
	      actionBar.setBackgroundDrawable(context.getResources().getDrawable(actionBarBackgroundColor[3]));
	      break;
	    }
	  }
  /**
   * Returns a new divider drawable rather than applying it. Unlike setListViewColor it repeats the
   * bitmap on both axes, so it tiles to fill whatever bounds it is given. For an unmatched index
   * the returned drawable has no bitmap.
   */
  public static Drawable setViewLineColor (int themeColor, Context context) {
    BitmapDrawable drawable = new BitmapDrawable();
    switch(themeColor) {
      case 0:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                 R.drawable.diver_line_blue));
        break;
      case 1:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                 R.drawable.diver_line_pink));
        break;
      case 2: 
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                 R.drawable.diver_line_green));
        break;
      case 3:
        drawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                 R.drawable.diver_line_black));
        break;
    }
    drawable.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
    drawable.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
    return drawable;
  }


  /**
   * Has no bounds handling: an index outside 0 to 3 throws.
   */
  public static void setBackground (ScrollView scrollView, int themeColor) { 
    scrollView.setBackgroundResource(theme_backgoround[themeColor]);
  }

  /**
   * Index 3 sets white text; the other three set black.
   */
  public static void setTextColor (TextView textView, int themeColor) { 
    textView.setTextColor(textViewColor[themeColor]);
  }

  /**
   * Context.setTheme only affects views inflated afterwards, so call this before the content view
   * is set.
   */
  public static void setTheme(Context context) { 
      SharedPreferences settings = context.getSharedPreferences(
              BabyCarePlus.PREFS_NAME, 0);
      // The baby ID, default 1, becomes the string key of that baby's theme entry. For example, a
      // stored ID of 5 reads the int under key "5", and a missing entry yields theme 0.
      String last_view_baby_id = ""
              + settings.getInt(BabyCarePlus.BABY_ID, 1);
              int themeColor = settings.getInt(last_view_baby_id, 0);              
      switch(themeColor) {
        case 0: 
          context.setTheme(R.style.Actionbar_Blue);
           break;
        case 1: 
          context.setTheme(R.style.Actionbar_Pink);
           break;
        case 2: 
          context.setTheme(R.style.Actionbar_Green);
            break;
        case 3: 
          context.setTheme(R.style.ActionBar_Black);
            break;            
      }
      // Runs whether or not a case matched, so a context themed twice is listed twice.
      activityList.add(context);

}
  /**
   * Reads the theme the same way as setTheme, then picks the indicator background; only theme 3
   * gets a non-white color.
   */
  public static void setIndicatorBackground (Context context, TabPageIndicator tabPageIndicator ) {
    SharedPreferences settings = context.getSharedPreferences(
            BabyCarePlus.PREFS_NAME, 0);
    String last_view_baby_id = ""
            + settings.getInt(BabyCarePlus.BABY_ID, 1);
            int themeColor = settings.getInt(last_view_baby_id, 0);
    switch(themeColor) {
    case 0  :
      tabPageIndicator.setBackgroundResource(R.color.white);
      break;
    // Case 1 has no break and falls into case 2; both set white, so the result matches the other
    // light themes.
    case 1  :
      tabPageIndicator.setBackgroundResource(R.color.white);
    case 2  :
      tabPageIndicator.setBackgroundResource(R.color.white);
      break;
    case 3  :
      tabPageIndicator.setBackgroundResource(R.color.indicator_blck_bg);
      break;
    }
    
  }
  /**
   * Reads the theme as setTheme does and picks a full-page drawable; unmatched indices leave the
   * pager background unchanged.
   */
  public static void setPagerBackground (Context context, ViewPager viewpager) {
    SharedPreferences settings = context.getSharedPreferences(
            BabyCarePlus.PREFS_NAME, 0);
    String last_view_baby_id = ""
            + settings.getInt(BabyCarePlus.BABY_ID, 1);
            int themeColor = settings.getInt(last_view_baby_id, 0);
    switch(themeColor) {
    case 0  :
      viewpager.setBackgroundResource(R.drawable.baby_blue_bg);
      break;
    case 1  :
      viewpager.setBackgroundResource(R.drawable.baby_pink_bg);
      break;
    case 2  :
      viewpager.setBackgroundResource(R.drawable.baby_green_bg);
      break;
    case 3  :
      viewpager.setBackgroundResource(R.drawable.baby_black_bg);
      break;
    }
  }

  /**
   * Uses bg_black for theme 3, which is a different resource from theme_backgoround's entry at
   * index 3.
   */
  public static void setFragmentBackground (Context context, View view) {
    SharedPreferences settings = context.getSharedPreferences(
            BabyCarePlus.PREFS_NAME, 0);
    String last_view_baby_id = ""
            + settings.getInt(BabyCarePlus.BABY_ID, 1);
    int themeColor = settings.getInt(last_view_baby_id, 0);
    switch(themeColor) {
    case 0  :
      view.setBackgroundResource(R.color.bg_blue);
      break;
    case 1  :
      view.setBackgroundResource(R.color.bg_pink);
      break;
    case 2  :
      view.setBackgroundResource(R.color.bg_green);
      break;
    case 3  :
      view.setBackgroundResource(R.color.bg_black);
      break;
    }
  }
  

  /**
   * The background follows the theme, but the text color is textViewColor[3], white, for every
   * theme.
   */
  public static void setButtonBackgroundColor(int themeColor, Button button) {
    button.setBackgroundResource(themeColor == 0 ?theme_button_background[0] :theme_button_background[themeColor]);
    button.setTextColor(textViewColor[3]);
  }
  /**
   * Ignores themeColor and always sets white text.
   */
  public static void setButtonTextColor(int themeColor, Button button) {
    button.setTextColor(textViewColor[3]);
  }
  /**
   * Pairs the themed edit-text drawable with black text for indices 0 to 2 and white text for 3.
   */
  public static void setEditTextColor(int themeColor, EditText editText) {
    editText.setBackgroundResource(themeColor == 0 ?theme_edittext_background[0]:theme_edittext_background[themeColor]);
    editText.setTextColor(themeColor == 0 ? textViewColor[0]: textViewColor[themeColor] );
  }

  public static void setCheckBoxColor(int themeColor, CheckBox checkBox) {
    checkBox.setTextColor(themeColor == 0 ? textViewColor[0]: textViewColor[themeColor] );
  }
  /**
   * Shares the regular button drawables; context is not read.
   */
  public static void setImageButtonBackground(int themeColor, ImageButton imageButton, Context context) {
    imageButton.setBackgroundResource(themeColor == 0 ?theme_button_background[0]:theme_button_background[themeColor]);
  }

  /**
   * Sets the whole seek bar's view background to the button drawable, not its track or thumb.
   */
  public static void setSeekBarBackground(int themeColor, SeekBar seekBar) {
    seekBar.setBackgroundResource(themeColor == 0 ?theme_button_background[0] :theme_button_background[themeColor]);
  }

  public static void setSpinnerBackground(int themeColor, Spinner spinner) {
    spinner.setBackgroundResource(themeColor == 0 ?theme_spinner_background[0] :theme_spinner_background[themeColor]);
  }

  /**
   * setButtonDrawable replaces the check mark image; with theme_checkbox_background every index
   * yields the same drawable.
   */
  public static void setCheckBoxBackground (int themeColor, CheckBox checkBox) {
    checkBox.setButtonDrawable(themeColor == 0 ?theme_checkbox_background[0] :theme_checkbox_background[themeColor]);
  }
  public static void setCheckBoxTextColor (int themeColor, CheckBox checkBox) {
    checkBox.setTextColor( themeColor == 0 ?textViewColor[0] :textViewColor[themeColor]);
  }

  /**
   * Sets both the radio mark drawable and the matching text color from the same index.
   */
  public static void setRadioButtonBackground (int themeColor, RadioButton radioButton) {
    radioButton.setButtonDrawable(themeColor == 0 ?theme_radiobutton_background[0] :theme_radiobutton_background[themeColor]);
    radioButton.setTextColor(themeColor == 0 ? textViewColor[0]: textViewColor[themeColor] );
  }

}
