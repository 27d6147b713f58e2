/*
 * Pumping-milk session screen built on the shared breast/pumping activity, which owns the left and
 * right timers and the base save. The user types an amount in the chosen feed unit. That text is
 * kept on mBreastOrPumpingMilk and is converted to millilitres only when saveData runs. Each
 * resume reloads the values and relaunches the screen if another baby was selected, then reapplies
 * the baby's theme. The both-sides button collapses the right side and runs the left timer alone,
 * labelled left-and-right and marked with sub-type 5.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.Timer;
import java.util.TimerTask;

public class PumpingMilkActivity extends BaseBreastPumpingMilkActivity{
	
	/**
	 * Index into EnumManager.LiquidUnit, read from the feed_unit preference; it is 0 when unset.
	 */
	private int mPumpingMilkUnit = 0;
	/**
	 * Millilitre amount computed at the last save. It stays 0 until saveData runs.
	 */
	private float mPumpingMilkAmount;
	private Button mButtonLeftAndRight;
	private ImageButton mButtonCalculate;
	private Button mButtonPumpingMilkValue;
	private ImageButton mButtonAmountUnit ;
	private Button mButtonNoteEdit;
	/**
	 * Amount as the user typed it, in the display unit, for example "0.00" for a new record. It
	 * stays text until a save converts it.
	 */
	private String mPumpingMilkValue;
	private LinearLayout mLinearLayoutMiddleText;
	private LinearLayout mLayoutLeftAndRightResumeButton;
	private LinearLayout mBottomButtonBar; 
	private String mAmountText="";
	
	/**
	 * Baby id used only to pick the skin in setViewBackground. The switch check uses mBabyId.
	 */
	private int mBabyID ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pumping_milk_activity_edit);
        findViews();
        setListeners();
        // mBabyId must be set here so onResume has a baseline to compare against.
        mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID,1);
        super.initGlobalValues();
    	super.initViewValues();
        // 1200000 ms, that is 20 minutes, is used when no pumping duration is stored.
        mDefaultDuration = mSharedPreferences.getLong("duration_pumping_setting", 1200000);
        mEventType = EnumManager.EventType.PUMPINGMILK;  
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Rereads the feed unit on every resume, so the amount label follows the current
    	// preference.
    	initGlobalValues();
		initViewValues();
    	int currentBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID,1);
    	//可以切換die baby
		if(currentBabyId != mBabyId){
			//find this baby's current event_id
    		int eventId = mDataCenter.getNowEventId(currentBabyId, mEventType.getValue());
    		//goto this event view
    		Intent intent = new Intent(PumpingMilkActivity.this,PumpingMilkActivity.class);
    		Bundle bundle = new Bundle();
    	  	bundle.putInt("id", eventId);
    	  	bundle.putInt("activityId", 1);
    	  	intent.putExtras(bundle);
    	  	// Finishes this screen and every tracked activity, skipping null entries and clearing
    	  	// the list, so the relaunched screen for the new baby starts alone.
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
		mEventType = EnumManager.EventType.PUMPINGMILK; 
		setViewBackground();	  	
    }
    
	private void setViewBackground(){
	
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID,1);
		// The skin index is stored under the baby id as its key, defaulting to 0. It indexes the
		// ThemeSettings arrays, so it must stay within their length.
		mBabySkin = mSaveData.getInt(mBabyID+"", 0);
		mLinearLayoutMiddleText.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		ThemeSettings.setImageButtonBackground(mBabySkin, mButtonAmountUnit, this);
		ThemeSettings.setImageButtonBackground(mBabySkin, mButtonCalculate, this);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonNoteEdit);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonLeftAndRight);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonPumpingMilkValue);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void findViews()
	{
		super.findViews();
		mLinearLayoutMiddleText = (LinearLayout)findViewById(R.id.linear_layout_middle_text);
		mButtonCalculate = (ImageButton)findViewById(R.id.button_calculate);
        mButtonPumpingMilkValue = (Button)findViewById(R.id.button_add_value);
        mButtonAmountUnit = (ImageButton) findViewById(R.id.btn_solid_amount_unit);
        mButtonLeftAndRight = (Button)findViewById(R.id.btn_both_side_start);
        mLayoutLeftAndRightResumeButton = (LinearLayout)findViewById(R.id.left_and_right_resume_button_linear_layout);
   		mLayoutRightSide = (RelativeLayout)findViewById(R.id.right);
   		mButtonNoteEdit = (Button)findViewById(R.id.button_write_note);
   		mBottomButtonBar = (LinearLayout) findViewById(R.id.button_bottom_bar);
	}	
	
	@Override
	protected void setListeners()
	{
		super.setListeners();
		mButtonCalculate.setOnClickListener(mBtnOnClickListener);
		mButtonPumpingMilkValue.setOnClickListener(mBtnOnClickListener);
		mButtonAmountUnit.setOnClickListener(mBtnOnClickListener);
		mButtonLeftAndRight.setOnClickListener(mBtnOnClickListener);
	}
	View.OnClickListener mBtnOnClickListener = new View.OnClickListener()
    {	
    	public void onClick(View v) 
    	{
    		switch (v.getId())
    		{  				
    			case R.id.button_add_value:     				
    		        // For a stored record the dialog hint is refreshed from the model.
    		        if (mEventId != -1) 
    		        {
    		        	mPumpingMilkValue = mBreastOrPumpingMilk.getPumpingMilkValue();
    		        }
    		        showEditValueDialog(mPumpingMilkValue);
    		    break;
    			case R.id.btn_both_side_start:    				
    		        // First the both-sides buttons are hidden, then the combined timer starts,
    		        // then the running session is saved without ending it.
    		        hideLeftAndRightButton();
    		        buttonLeftAndRightClick();
    		        saveData(false);
    				break;   			
    			case R.id.btn_solid_amount_unit:    				
    		        Intent intent = new Intent();
    	        	intent.setClass(PumpingMilkActivity.this, MeasurementsActivity.class);
    		        intent.putExtra("amount_unit", mBabySkin);
    		        startActivity(intent);  		            		    
    		    break;
    			case R.id.button_calculate:
    				Intent calculatorIntent = new Intent();
    				calculatorIntent.setClass(mContext, MilkCalculator.class);
    				startActivity(calculatorIntent);
    				break;    			
    		};
    	}
	};
  
	protected void buttonLeftAndRightClick(){
    	// Combined mode starts only when both sides are stopped: the right side is hidden, and the
    	// left label and sub-type 5 stand for both sides. The left timer is started in either
    	// case.
    	if ((mLeftStatus == EnumManager.BreastOrPumpingStatus.STOP) && (mRightStatus == EnumManager.BreastOrPumpingStatus.STOP))
    	{ 		    
    		mLayoutRightSide.setVisibility(View.GONE);
	    	setTextSize(); 		
	    	mSubEventType = 5;    				    	 		
	    	mTextViewLeft.setText(R.string.left_and_right);
    	}
    	buttonStartLeftClick();
    }
    
    @Override
    protected void initializeValues()
    {
		initGlobalValues();
		initViewValues();
    }	
    
    @Override
    protected void initGlobalValues()
    {
    	//Global 全域變數
    	mPumpingMilkUnit = mSaveData.getInt("feed_unit", 0);
    	
    	//view 初始值
    	// A new record is set up only once; a later resume keeps the amount and times entered.
    	if(mEventId == -1 && mPumpingMilkValue == null)
    	{
    		mBreastOrPumpingMilk = new BreastAndPumpingMilk();
    		mPumpingMilkValue = "0.00";
    		Bundle exBundle = getIntent().getExtras();
    		// Start and end both default to the StartDate extra, or to now when it is absent, so a
    		// new record begins with zero duration.
    		mBreastOrPumpingMilk.setStartTime(exBundle.getLong("StartDate",  System.currentTimeMillis()));
    		mBreastOrPumpingMilk.setEndTime(exBundle.getLong("StartDate",  System.currentTimeMillis()));
    	}
    }
    
    @Override
    protected void initViewValues()
    {  
    
    	//load設定時，要做的動作
    	if(mEventId == -1)
    	{
    		//initial  mount unit
    	    mAmountText = mPumpingMilkAmount!=0? PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML, EnumManager.LiquidUnit.values()[mPumpingMilkUnit], mPumpingMilkAmount),"##0.00"):"";
    	    mButtonPumpingMilkValue.setText(mPumpingMilkValue+" "+Events.getFeedUnit(this,mPumpingMilkUnit));
    	}    	
    	else
    	{
    		// Sub-type 5 marks a combined-sides session, so the collapsed layout from
    		// buttonLeftAndRightClick is rebuilt.
    		if(mSubEventType == 5)
    		{
    			mLayoutRightSide.setVisibility(View.GONE);
		        setTextSize(); 	
		        mTextViewLeft.setText(R.string.left_and_right);
    		}
    		//隱藏左右按鈕
		    hideLeftAndRightButton();
		    // The stored amount is in millilitres and is converted to the current unit for both
		    // the label and the editable text.
		    mButtonPumpingMilkValue.setText(PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML, EnumManager.LiquidUnit.values()[mPumpingMilkUnit], mBreastOrPumpingMilk.getAmount()),"##0.00")+" "+Events.getFeedUnit(this,mPumpingMilkUnit));
		    mPumpingMilkValue = PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML, EnumManager.LiquidUnit.values()[mPumpingMilkUnit], mBreastOrPumpingMilk.getAmount()),"##0.00");
    	}
    	// The model always carries the display-unit text, because saveData reads it back from
    	// there.
    	mBreastOrPumpingMilk.setPumpingMilkValue(mPumpingMilkValue);    	
    }
    
    private void showEditValueDialog(String defValue)
    { 
    	// Skin 3 uses the dark dialog theme with white text; every other skin uses the light theme
    	// with black text.
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, mBabySkin == 3?R.style.BlackDialogTheme:R.style.WhiteDialogTheme));
		// 取得自定義view
		View views = getLayoutInflater().inflate(R.layout.edittext_for_button_dialog,
				(ViewGroup) findViewById(R.id.lineatlyout_edit_text));
		final EditText edittext = (EditText) views
				.findViewById(R.id.edittxt_amount_value);
		edittext.setTextColor(mBabySkin == 3?Color.WHITE:Color.BLACK);
		// The current value is only a hint, so pressing OK on an untouched field stores an empty
		// string.
		edittext.setHint(defValue); 

		builder.setView(views);
		builder.setTitle(this.getString(R.string.pumping_milk_amount)+ "(" + Events.getFeedUnit(this,mPumpingMilkUnit) + ")");
		builder.setIcon(R.drawable.ic_btn_edit);
		builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() 
		{           
			public void onClick(DialogInterface dialog, int whichButton) 
            {
            	mPumpingMilkValue = edittext.getText().toString();
            	//設定新數值
            	mBreastOrPumpingMilk.setPumpingMilkValue(mPumpingMilkValue);
            	mButtonPumpingMilkValue.setText(mPumpingMilkValue+" "+Events.getFeedUnit(PumpingMilkActivity.this,mPumpingMilkUnit));
            	//儲存資料
            	if(!((mLeftStatus == EnumManager.BreastOrPumpingStatus.STOP) && (mRightStatus == EnumManager.BreastOrPumpingStatus.STOP)))
                	saveData(false);
            }
        });
		builder.setNegativeButton(this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
		builder.show();
		
	    //自動鍵盤顯示
	    edittext.setFocusable(true);
	    edittext.requestFocus();
	    
	    // The keyboard toggle waits 200 ms so the dialog is already showing. The timer cancels
	    // itself after running, so its thread ends.
	    final Timer timer = new Timer();
	    timer.schedule( 
				new TimerTask() {
	                   public void run() { 
	                       InputMethodManager inputMgr = (InputMethodManager) PumpingMilkActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	                       inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	                       timer.cancel();
	                   }
	               }, 
		        200 
		);   	        		
    }
    
    @Override
    protected void saveData(boolean isEndEvent)
    {
    	//儲存mPumpingMilkAmount時，須先將單位轉為ML
    	mPumpingMilkValue = mBreastOrPumpingMilk.getPumpingMilkValue(); 
    	mPumpingMilkAmount = getLiquidAmount(mPumpingMilkValue);
    	mBreastOrPumpingMilk.setAmount(mPumpingMilkAmount);	
    	super.saveDataSuper(isEndEvent);
    	
    }
    
    private float getLiquidAmount(String valueStr)
    {
    	float liquidAmount = 0f;
    	
		// A leading separator gets a 0 prefix, so ".5" becomes "0.5" and ",5" becomes "0,5".
		if(valueStr.indexOf(",")==0 || valueStr.indexOf(".")==0)
			  valueStr = "0"+valueStr;
			  
		// Text rejected by isTextIllegal shows a toast and returns 0. Otherwise the text is parsed
		// (empty text gives 0) and converted from the display unit to millilitres.
		if(PublicFunction.isTextIllegal(valueStr))
		   Toast.makeText(mContext, this.getString(R.string.number_illegal), Toast.LENGTH_LONG).show();
		else
		{ 
			 if (valueStr.length() > 0)  
		         liquidAmount = PublicFunction.getFeedAmount(valueStr);
			 liquidAmount = Events.getFeedAmountByUnit(EnumManager.LiquidUnit.values()[mPumpingMilkUnit], EnumManager.LiquidUnit.ML, liquidAmount);
		}	
		
		return liquidAmount;
    }
    
	protected void hideLeftAndRightButton()
    {
    	// Called when a session starts and when a stored record is shown.
    	mButtonLeftAndRight.setVisibility(View.GONE);
    	mLayoutLeftAndRightResumeButton.setVisibility(View.GONE);
    }  

}
