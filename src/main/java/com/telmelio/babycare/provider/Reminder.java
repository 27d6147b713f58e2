package com.telmelio.babycare.provider;

/**
 * A reminder row: one per baby and event type. time is the interval in seconds after which the
 * alarm goes off; predictEndTime is the absolute alarm time in milliseconds while it is active.
 */
public class Reminder {
	int reminderID;
	int babyID;
	String message;
	int time;
	boolean viberate;
	boolean active;
	byte musicType;
	String musicUri;
	byte reminderType;
	int status;
	String timeZoneId;
	long predictEndTime;

	/**
	 * active: the user switched the alarm on; musicType 1 plays musicUri; reminderType is the
	 * event type code.
	 */
	public Reminder(int reminderID, int babyID, String message, int time, boolean viberate, boolean active,
			byte musicType, String musicUri, byte reminderType, int status, String timeZoneId) {
		this.reminderID = reminderID;
		this.babyID = babyID;
		this.message = message;
		this.time = time;
		this.viberate = viberate;
		this.active = active;
		this.musicType = musicType;
		this.musicUri = musicUri;
		this.reminderType = reminderType;
		this.status = status;
		this.timeZoneId = timeZoneId;
	}

	public int getReminderID() {
		return reminderID;
	}

	public int getBabyID() {
		return babyID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getTime() {
		return time;
	}

	public boolean getViberate() {
		return viberate;
	}

	public byte getMusicType() {
		return musicType;
	}

	public String getMusicUri() {
		return musicUri;
	}

	public byte getReminderType() {
		return reminderType;
	}

	public void setReminderType(byte type) {
		this.reminderType = type;
	}

	public long getPredictEndTime() {
		return predictEndTime;
	}

	public void setPredictEndTime(long t) {
		this.predictEndTime = t;
	}

	public boolean isActive() {
		return active;
	}

	public void setStatus(boolean active) {
		this.active = active;
	}
}
