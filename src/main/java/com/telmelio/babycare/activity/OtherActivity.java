/*
 * Edit screen for an event of type OTHER. The base duration-event activity supplies the views,
 * listeners, value setup and saving. onCreate sets the event type and the current baby id. It
 * switches to edit mode and loads the stored event only when the intent carries a positive id.
 * onResume rebuilds the screen for a different baby if the stored selection has changed since
 * creation.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class OtherActivity extends BaseHaveDurationTimeEventActivity{

	private String [] mSubEventTypes;
	private Event mCurrentEvent;
	private ArrayAdapter<String> adapter;
	private int mSubEventsType = 0;
	
	private int mEventId;
	
	private boolean mIsEditMode = false;
	private SharedPreferences mSaveData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_activity_edit);
		
		findViews();
		mEventType = EnumManager.EventType.OTHER;
		// Reads the selected baby from the base class's preferences, with 1 as the default. The
		// value is kept so onResume can detect a switch.
		mBabyId = super.mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		initializeValues();
		setListeners();
		
		Bundle exBundle = getIntent().getExtras();
		
		// A missing id gives -1, and -1 or 0 leaves the screen in new-event mode.
		mEventId = exBundle.getInt("id", -1);
		
		if(mEventId > 0)
		{ mIsEditMode = true;
		  mCurrentEvent = mDataCenter.getEventByID(mEventId); }
	}
	
	@Override
	protected void findViews()
	{
		super.findViews();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the screen was created for baby 1 and the stored value is now 2, the screen is
		// relaunched for baby 2's current event.
		int currentBabyId = super.mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		
		//可以切換die baby
		if(currentBabyId != mBabyId){
			//find this baby's current event_id
    		int eventId = mDataCenter.getNowEventId(currentBabyId, mEventType.getValue());
    		//goto this event view
    		Intent intent = new Intent(OtherActivity.this,OtherActivity.class);
    		Bundle bundle = new Bundle();
    	  	bundle.putInt("id", eventId);
    	  	bundle.putInt("activityId", 1);
    	  	intent.putExtras(bundle);
    	  	// This screen finishes first. Then every non-null activity tracked in
    	  	// ThemeSettings.activityList is finished and the list is emptied, so the new instance
    	  	// starts alone.
    	  	finish();
    		
    	  	int size = ThemeSettings.activityList.size();
    	  	BabyCarePlus.isMainBackClick = true;
    		for (int i = 0; i<size;i++) {
    			if (ThemeSettings.activityList.get(i)!=null) {
    				Activity act = (Activity)ThemeSettings.activityList.get(i);
    				act.finish();
    			}
    		}
    		ThemeSettings.activityList.clear();
    	  	startActivity(intent);
		}
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();		
	}

    protected void saveData(boolean issave) { 
    	super.saveData(issave);  	
    }
   
}
