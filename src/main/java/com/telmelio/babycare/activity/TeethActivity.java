package com.telmelio.babycare.activity;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.R;

/**
 * Editor of a teeth record (event type 16): which of the 20 baby teeth came through
 * (R.array.teeth_names, stored as position + 1), a note, and the date and time.
 */
public class TeethActivity extends MoodActivity {

    @Override
    protected EnumManager.EventType getEventType() {
        return EnumManager.EventType.TEETH;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.teeth_activity_edit;
    }

    @Override
    protected int getSubTypeArrayId() {
        return R.array.teeth_names;
    }

    @Override
    protected int[] getViewIds() {
        return new int[] { R.id.btn_edittooth_date_picker, R.id.btn_edittooth_time_picker,
                R.id.edit_text_edittooth_note, R.id.btn_edittooth_cancel, R.id.btn_edittooth_ok };
    }
}
