/*
 * Lets the user choose which event types are shown and saves the choice to shared preferences. The
 * cap is 4 when the IS_FROM_CALENDAR preference is set and 17 otherwise. onCreate reads the baby
 * ID, skin and flags, then calls findView, initializeValues and setListeners in that order,
 * because later steps use the views and the cap set earlier. The 0/1 array mShowEvent, indexed by
 * list position, and the count mShowEventNum are shared by the loader, the adapter and the row
 * click handler. Sure writes the chosen positions into numbered preference slots and closes;
 * cancel closes without saving.
 */
package com.telmelio.babycare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.SelectEventAdapter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class SelectEventInCalendar extends AppCompatActivity {

    private int mShowEventNum=0;
    /**
     * One flag per list position, 1 meaning chosen; the adapter is given this same array, and its
     * 17 slots cover the larger cap.
     */
    private int mShowEvent[] = new int[17];

    private LinearLayout mBottomButtonLayout;
    private ListView mListViewSelectEvent;
    private Button mBtnSure, mBtnCancel;

    private SelectEventAdapter mSelectEventAdapter;
    private SharedPreferences mSharedPreferences;
    private int mBabyID;
    private int mBabySkin;
    /**
     * Cap on chosen events; onCreate overwrites it before any use, so the 4 here has no effect.
     */
    private int MAXEVENTNUM=4;
    /**
     * Passed to the adapter and updated after each click; false once the cap is reached.
     */
    private boolean isFocus=true;
    private boolean isSelected=false;
    private boolean isFromCalendar=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_event_in_calendar);
        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME,
                MODE_PRIVATE);
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);
        isSelected = mSharedPreferences.getBoolean(BabyCarePlus.IS_FIRST_SELECTED, false);
        isFromCalendar = mSharedPreferences.getBoolean(BabyCarePlus.IS_FROM_CALENDAR,false);

        if (isFromCalendar){
            MAXEVENTNUM=4;
        }else{
            MAXEVENTNUM=17;
        }
        findView();
        initializeValues();
        setListeners();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void findView() {
        mListViewSelectEvent = (ListView) findViewById(R.id.listview_select_event_calendar);
        mBtnSure = (Button) findViewById(R.id.btn_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_linear_layout);
    }

    public void initializeValues() {
        for (int i=0;i<MAXEVENTNUM;i++){
            // Slots EVENTINDER0 up to the cap each hold a saved list position, or -1 when empty. A
            // saved position must lie in 0 to 16 because it indexes mShowEvent. With the cap at 4,
            // only the first four slots are read.
            int index = mSharedPreferences.getInt(BabyCarePlus.EVENTINDER+i,-1);
            if (index!=-1){
                mShowEventNum++;
                mShowEvent[index]=1;
            }
        }
        // For example, four filled slots with a cap of 4 start the list with isFocus false.
        if (mShowEventNum>=MAXEVENTNUM){
            isFocus = false;
        }else {
            isFocus = true;
        }
        mSelectEventAdapter = new SelectEventAdapter(this, mShowEvent,
                isFocus,
                isSelected);
        mListViewSelectEvent.setAdapter(mSelectEventAdapter);

        setViewBackground();
    }

    private void setViewBackground() {
        ThemeSettings.setListViewColor(mListViewSelectEvent, mBabySkin, this);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnSure);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnCancel);
    }

    public void setListeners() {
        mBtnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Only the 17-event flow sets IS_SELECT_EVENT; the calendar flow leaves it as it
                // was.
                if (MAXEVENTNUM==17){
                    editor.putBoolean(BabyCarePlus.IS_SELECT_EVENT,true);
                }
                int index =0;
                // Positions are saved in ascending order, not the order they were clicked, and
                // writing stops at the cap. For example, if positions 2, 5 and 9 are chosen, slot
                // 0 = 2, slot 1 = 5 and slot 2 = 9.
                for (int i=0;i<mShowEvent.length;i++){
                    if (mShowEvent[i]==1&&index<MAXEVENTNUM){
                        editor.putInt(BabyCarePlus.EVENTINDER+index, i);
                        index++;
                    }
                }
                editor.putBoolean(BabyCarePlus.IS_FIRST_SELECTED,true);
                // Clears the slots past the ones written now, so a smaller selection leaves no
                // stale entries behind. For example, 3 slots saved earlier and 1 now sets slots 1
                // and 2 to -1.
                for (int j=index;j<MAXEVENTNUM;j++){
                    editor.putInt(BabyCarePlus.EVENTINDER+j,-1);
                }
                // commit writes synchronously, so the values are stored before the screen
                // finishes.
                editor.commit();
                finish();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mListViewSelectEvent
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long arg3) {
                        // Relies on the adapter having stored a SelectEventAdapter.ViewHolder as
                        // each row's tag.
                        SelectEventAdapter.ViewHolder holder = (SelectEventAdapter.ViewHolder) view
                                .getTag();
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.toggle();
                            mShowEventNum--;
                            mShowEvent[position] = 0;
                        } else {
                            // At the cap an unchecked row stays unchecked, and a warning toast is
                            // shown instead.
                            if(mShowEventNum<MAXEVENTNUM){
                                holder.checkBox.toggle();
                                mShowEventNum++;
                                mShowEvent[position] = 1;
                            }else{
                                Toast.makeText(SelectEventInCalendar.this,
                                    getString(R.string.select_warning_calendar),
                                    Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Focus is recomputed after every click so the adapter can redraw rows
                        // according to whether more can be chosen.
                        if (mShowEventNum >= MAXEVENTNUM) {
                            mSelectEventAdapter.setFocus(false);
                        } else {
                            mSelectEventAdapter.setFocus(true);
                        }
                        mSelectEventAdapter.notifyDataSetChanged();
                    }
                });

    }
}
