package com.telmelio.babycare.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The alarm screen used while the keyguard is locked: shown over the lock screen, with the screen
 * turned on and kept on while it rings.
 */
public class AlarmTriggerFullScreen extends AlarmTrigger {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}
}
