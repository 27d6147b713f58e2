package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;

/**
 * A breast-feeding or pumping record: an events row with its left and right side state. The
 * amount (pumping only) is in ml; pumpingMilkValue is the text the screen edits and is not stored.
 */
public class BreastAndPumpingMilk {
	int eventID;
	int babyID;
	EventType eventType;
	EventStatus eventStatus;
	RecordStatus recordStatus = RecordStatus.NORMAL;
	int subType;
	long startTime;
	long endTime;
	long createTime;
	long updateTime;
	float amount;
	String note;
	byte sequence;
	String pumpingMilkValue;
	BreastOrPumpingStatus leftBreastStatus;
	BreastOrPumpingStatus rightBreastStatus;
	long leftBreastStartTime;
	long rightBreastStartTime;
	long leftBreastDuration;
	long rightBreastDuration;
	long leftRightTotalDuration;
	String timeZoneId;

	public BreastAndPumpingMilk() {
	}

	public void setEventID(int id) {
		this.eventID = id;
	}

	public void setBabyID(int id) {
		this.babyID = id;
	}

	public void setEventType(EventType type) {
		this.eventType = type;
	}

	public EventStatus getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(EventStatus s) {
		this.eventStatus = s;
	}

	public void setRecordStatus(RecordStatus s) {
		this.recordStatus = s;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int t) {
		this.subType = t;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long t) {
		this.startTime = t;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long t) {
		this.endTime = t;
	}

	public void setCreateTime(long t) {
		this.createTime = t;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long t) {
		this.updateTime = t;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float a) {
		this.amount = a;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String n) {
		this.note = n;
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
		return leftBreastStatus;
	}

	public void setLeftBreastStatus(BreastOrPumpingStatus s) {
		this.leftBreastStatus = s;
	}

	public BreastOrPumpingStatus getRightBreastStatus() {
		return rightBreastStatus;
	}

	public void setRightBreastStatus(BreastOrPumpingStatus s) {
		this.rightBreastStatus = s;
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
		return leftBreastDuration;
	}

	public void setLeftBreastDuration(long d) {
		this.leftBreastDuration = d;
	}

	public long getRightBreastDuration() {
		return rightBreastDuration;
	}

	public void setRightBreastDuration(long d) {
		this.rightBreastDuration = d;
	}

	public void setLeftRightTotalDuration(long d) {
		this.leftRightTotalDuration = d;
	}
}
