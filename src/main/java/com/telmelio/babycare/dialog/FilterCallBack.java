package com.telmelio.babycare.dialog;

/**
 * Receives the filter chosen in FilterDialog when its OK button is pressed. The value is the
 * bitmask built by FilterDialog: bit i set means item i of select_event_filter_array is checked.
 */
public interface FilterCallBack {
	void onCallBack(FilterDialog dialog, int filter);
}
