package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;

/**
 * A breast-feeding or pumping record: an events row (an Event whose status1/duration1 are the
 * left side, status2/duration2 the right side and duration both together) with the side
 * sequence and the time each side last started. The amount (pumping only) is in ml;
 * pumpingMilkValue is the text the screen edits and is not stored.
 */
public class BreastAndPumpingMilk extends Event {
	byte sequence;
	String pumpingMilkValue;
	long leftBreastStartTime;
	long rightBreastStartTime;

	public BreastAndPumpingMilk() {
	}

	public byte getSequence() {
		return sequence;
	}

	public void setSequence(byte s) {
		this.sequence = s;
	}

	public String getPumpingMilkValue() {
		return pumpingMilkValue;
	}

	public void setPumpingMilkValue(String v) {
		this.pumpingMilkValue = v;
	}

	public BreastOrPumpingStatus getLeftBreastStatus() {
		return status1;
	}

	public void setLeftBreastStatus(BreastOrPumpingStatus s) {
		this.status1 = s;
	}

	public BreastOrPumpingStatus getRightBreastStatus() {
		return status2;
	}

	public void setRightBreastStatus(BreastOrPumpingStatus s) {
		this.status2 = s;
	}

	public long getLeftBreastStartTime() {
		return leftBreastStartTime;
	}

	public void setLeftBreastStartTime(long t) {
		this.leftBreastStartTime = t;
	}

	public long getRightBreastStartTime() {
		return rightBreastStartTime;
	}

	public void setRightBreastStartTime(long t) {
		this.rightBreastStartTime = t;
	}

	public long getLeftBreastDuration() {
		return duration1;
	}

	public void setLeftBreastDuration(long d) {
		this.duration1 = d;
	}

	public long getRightBreastDuration() {
		return duration2;
	}

	public void setRightBreastDuration(long d) {
		this.duration2 = d;
	}

	public void setLeftRightTotalDuration(long d) {
		this.duration = d;
	}
}
