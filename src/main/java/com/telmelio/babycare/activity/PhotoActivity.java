/*
 * Photo event screen that inflates the shared other-event edit layout. Its view lookup, listener,
 * value and calendar hooks are all empty overrides, so onCreate only sets the layout.
 */
package com.telmelio.babycare.activity;

import android.os.Bundle;

import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

public class PhotoActivity  extends BaseEventActivity {
	private Event mOtherEvent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_activity_edit);
		
		findViews();
		setListeners();
		
		initializeValues();
	}
	
	protected void initializeValues()
	{
		initGlobalValues();		
		// The override below is empty, so the event passed here has no effect.
		setStartAndEndCalendar(mOtherEvent);
		initViewValues();
	}	
	
	private void initViewValues()
	{}
		
	private void initGlobalValues()
	{}
	
	@Override
	protected void findViews()
	{}
	@Override
	protected void setStartAndEndCalendar(Event event)
	{
		
	}
	
	@Override
	protected void setListeners() {}
}
