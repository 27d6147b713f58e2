/*
 * Plain data holder for one event row, filled and read by the rest of the provider package. The
 * fields have package access, so same-package code can set them directly; the per-side durations
 * and statuses have getters only and are written that way. Nothing here checks values: the enum
 * fields stay null until set, apart from recordStatus.
 */
package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.EnumManager.Unit;

/**
 * One row of the events table. Times are in milliseconds. The duration is the active (not paused)
 * time as of the update time; amounts are stored in ml, grams or degrees Celsius depending on the
 * type. For breast-feeding and pumping rows, duration1/status1 are the left side and
 * duration2/status2 the right side.
 */
public class Event {
	int eventID;
	int babyID;
	EventType eventType;
	/**
	 * Meaning depends on eventType: a 1-based list choice for most types, a sum of FoodType flags
	 * for SOLID; Events.getEventSubTypeInfo turns it into text.
	 */
	int subType;
	EventStatus eventStatus;
	/**
	 * Starts as NORMAL, the only RecordStatus value, and has a setter but no getter.
	 */
	RecordStatus recordStatus = RecordStatus.NORMAL;
	long startTime;
	long endTime;
	long createTime;
	long updateTime;
	/**
	 * Not derivable from endTime minus startTime, since paused time is left out.
	 */
	long duration;
	/**
	 * Converted for display by the Events helpers, which take the stored unit as their from
	 * argument.
	 */
	float amount;
	String amountNote;
	/**
	 * Dose unit of a medicine row; null gives an empty label in Events.getDoseUnit.
	 */
	Unit unit;
	String note;
	/**
	 * Has no accessor here, so it is reachable only by field access within the package.
	 */
	String timeZoneId;
	long duration1;
	long duration2;
	BreastOrPumpingStatus status1;
	BreastOrPumpingStatus status2;

	public Event() {
	}

	public int getEventID() {
		return eventID;
	}

	public void setEventID(int id) {
		this.eventID = id;
	}

	public int getBabyID() {
		return babyID;
	}

	public void setBabyID(int babyId) {
		this.babyID = babyId;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType type) {
		this.eventType = type;
	}

	public EventStatus getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(EventStatus status) {
		this.eventStatus = status;
	}

	public void setRecordStatus(RecordStatus status) {
		this.recordStatus = status;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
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

	public long getCreateTime() {
		return createTime;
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

	public long getDuration() {
		return duration;
	}

	public void setDuration(long d) {
		this.duration = d;
	}

	public long getDuration1() {
		return duration1;
	}

	public long getDuration2() {
		return duration2;
	}

	public BreastOrPumpingStatus getStatus1() {
		return status1;
	}

	public BreastOrPumpingStatus getStatus2() {
		return status2;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getAmountNote() {
		return amountNote;
	}

	public void setAmountNote(String amountNote) {
		this.amountNote = amountNote;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}
}
