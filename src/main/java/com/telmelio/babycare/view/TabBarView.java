/*
 * Builds the five-tab bottom bar used across the app's screens and starts the matching activity
 * when a tab is tapped. The attribute constructor reads the current baby's theme index from shared
 * preferences, inflates the bar layout into this view, applies the theme background, gives all
 * five tabs one shared click listener, and finally marks the hosting screen's tab as selected. The
 * hosting screen is found from the class name of the Context, and the same Context starts the next
 * activity, so both depend on that Context being the activity itself. Each click reads the current
 * baby id again, so a baby change made elsewhere takes effect without rebuilding the bar.
 */
package com.telmelio.babycare.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BabyGrowth;
import com.telmelio.babycare.activity.DiaryBook;
import com.telmelio.babycare.activity.EventStatisticalComparison;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class TabBarView extends LinearLayout {
    private LinearLayout mHomeLinearLayout;
    private LinearLayout mHistoryLinearLayout;
    private LinearLayout mEventStatisticsLinearLayout;
    private LinearLayout mDiaryBookLinearLayout;
    private LinearLayout mBabyGrowthLinearLayout;
    /**
     * Full class name of the Context that inflated the bar; only substring checks are made on it.
     */
    private String currentClassName;
    private Context mContext;
    private SharedPreferences mSaveData;
    
    public TabBarView(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Constructor used when the bar is declared in an XML layout; only this constructor reads
     * preferences, inflates the tabs and sets their listeners.
     */
    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSaveData = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        // The current baby id (default 1) becomes a string key, and the int stored under that key
        // is the theme index (default 0); for baby 3 it reads key "3". The same index picks the
        // bar background here and is passed to buildTabBitmap for the selected icon.
        int index = mSaveData.getInt(mSaveData.getInt(BabyCarePlus.BABY_ID, 1)+"",0);
        currentClassName = context.getClass().getName();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root, so mLinearLayout is this view itself
        // and the background below applies to the whole bar.
        LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(R.layout.bottom_tab_bar, this, true);
        mLinearLayout.setBackgroundResource(ThemeSettings.tabBackground[index]);
        // These lookups must come after the inflate, because the tab views exist as children only
        // once it has run.
        mHomeLinearLayout = (LinearLayout) findViewById(R.id.tabHomeLinearLayout);
        mHistoryLinearLayout = (LinearLayout) findViewById(R.id.tabHistoryLinearLayout);
        mEventStatisticsLinearLayout = (LinearLayout) findViewById(R.id.tabStatisticsLinearLayout);
        mDiaryBookLinearLayout = (LinearLayout) findViewById(R.id.tabDiaryLinearLayout);
        mBabyGrowthLinearLayout = (LinearLayout) findViewById(R.id.tabGrowthUpLinearLayout);
        mHomeLinearLayout.setOnClickListener(mClickListener);
        mHistoryLinearLayout.setOnClickListener(mClickListener);
        mEventStatisticsLinearLayout.setOnClickListener(mClickListener);
        mDiaryBookLinearLayout.setOnClickListener(mClickListener);
        mBabyGrowthLinearLayout.setOnClickListener(mClickListener);
        // Runs last because it uses the tab fields assigned above.
        setCurrentSelectedClass(currentClassName,index);
    }

    /**
     * Marks one tab by replacing its icon with a bitmap from buildTabBitmap (flag true, theme
     * index) and giving its container the selected background. The checks run in order and stop at
     * the first key the class name contains, so a name holding two keys gets the earlier tab.
     */
    private void setCurrentSelectedClass(String className,int index) {
    	if (className.contains("BabyCareMain")) {
            ((ImageView) findViewById(R.id.tabHomeImageView)).setImageBitmap(PublicFunction.buildTabBitmap(mContext, R.drawable.ic_tab_home, true,index));
            mHomeLinearLayout.setBackgroundResource(R.drawable.ic_tab_selected_background);
            return;
        }

        if (className.contains("EventStatisticalComparison")) {
            ((ImageView) findViewById(R.id.tabStatisticsImageView)).setImageBitmap(PublicFunction.buildTabBitmap(mContext, R.drawable.ic_tab_statistics, true,index));
            mEventStatisticsLinearLayout.setBackgroundResource(R.drawable.ic_tab_selected_background);
            return;
        }

        if (className.contains("History")) {
            ((ImageView) findViewById(R.id.tabHistoryImageView)).setImageBitmap(PublicFunction.buildTabBitmap(mContext, R.drawable.ic_tab_today, true,index));
            mHistoryLinearLayout.setBackgroundResource(R.drawable.ic_tab_selected_background);
            return;
        }

        if (className.contains("DiaryBook")) {
        	((ImageView) findViewById(R.id.tabDiaryImageView)).setImageBitmap(PublicFunction.buildTabBitmap(mContext, R.drawable.ic_tab_diarybook, true,index));
            mDiaryBookLinearLayout.setBackgroundResource(R.drawable.ic_tab_selected_background);
            return;
        }
        
        // any other screen selects the growth tab
        ((ImageView) findViewById(R.id.tabGrowthUpImageView)).setImageBitmap(PublicFunction.buildTabBitmap(mContext, R.drawable.ic_tab_baby_growth, true,index));
        mBabyGrowthLinearLayout.setBackgroundResource(R.drawable.ic_tab_selected_background);
    }

    /**
     * One listener serves all tabs, told apart by view id; when the target is already the host, or
     * the tap is refused, intent stays null and nothing is started.
     */
    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Baby id 0 means no baby is selected: every tab except Home then shows the no_baby
            // toast instead of opening.
            int babyId=mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
            Intent intent=null;
            switch (v.getId()) {
            case R.id.tabHomeLinearLayout:
            	// Exact class comparison: a host that subclasses the target is not treated as the
            	// same screen, so the target would be started again.
            	if(mContext.getClass()!=BabyCareMain.class)
            	{
            		intent=new Intent(mContext, BabyCareMain.class);
            		// Home alone uses FLAG_ACTIVITY_NEW_TASK; the other tabs use
            		// FLAG_ACTIVITY_SINGLE_TOP, which reuses the target only when it is already on
            		// top of the task.
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             }
                break;

            case R.id.tabStatisticsLinearLayout:
            	if(babyId!=0){
            		if(mContext.getClass()!=EventStatisticalComparison.class)
            		{
            			intent=new Intent(mContext, EventStatisticalComparison.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            		}
            	}else{
               	 Toast.makeText(mContext, mContext.getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
               	 }
                break;

            case R.id.tabHistoryLinearLayout:
            	if(babyId!=0){
        		if(mContext.getClass()!=History.class)
        		{
        			intent=new Intent(mContext, History.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		  }
            	}else{
              	 Toast.makeText(mContext, mContext.getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
            	}
                break;

            case R.id.tabDiaryLinearLayout:
            	if(babyId!=0){
            	if(mContext.getClass()!=DiaryBook.class)
            	{
            		intent=new Intent(mContext, DiaryBook.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	}
            	}else{
                 	 Toast.makeText(mContext, mContext.getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
                 	 }
                break;
                
            case R.id.tabGrowthUpLinearLayout:
            	if(babyId!=0){
            	if(mContext.getClass()!=BabyGrowth.class)
            	{
            		intent=new Intent(mContext, BabyGrowth.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	}
            	}else{
                 	 Toast.makeText(mContext, mContext.getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
                 	 }
                break;
            }
            if(intent!=null){
             mContext.startActivity(intent);
            }
        }
    };
}
