package com.telmelio.babycare.provider;

/**
 * A diary note (diary table). The constructor arguments are in the table's column order, which
 * is also the column order of DataCenter.getNoteInDay.
 */
public class BabyDiary {
	int noteID;
	int babyID;
	byte eventType;
	long createTime;
	long updateTime;
	String note;
	byte isMileStone;
	String mileStonesContent;
	String timeZoneId;
	byte recordStatus;
	String extra1;
	String extra2;
	long startTime;

	/**
	 * createTime is the date the note belongs to; isMileStone 1 marks a milestone whose title is
	 * mileStonesContent.
	 */
	public BabyDiary(int noteID, int babyID, byte eventType, long createTime, long updateTime, String note,
			byte isMileStone, String mileStonesContent, String timeZoneId, byte recordStatus, String extra1,
			String extra2, long startTime) {
		this.noteID = noteID;
		this.babyID = babyID;
		this.eventType = eventType;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.note = note;
		this.isMileStone = isMileStone;
		this.mileStonesContent = mileStonesContent;
		this.timeZoneId = timeZoneId;
		this.recordStatus = recordStatus;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.startTime = startTime;
	}

	/**
	 * The note id.
	 */
	public int getEventID() {
		return noteID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getNote() {
		return note;
	}

	/**
	 * The milestone title, or null when the note is no milestone.
	 */
	public String getMileStonesContent() {
		return isMileStone == 1 ? mileStonesContent : null;
	}
}
