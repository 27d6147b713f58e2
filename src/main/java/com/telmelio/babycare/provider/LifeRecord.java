package com.telmelio.babycare.provider;

/**
 * A growth record: an events row of type GROWTH (its id is the event id, so DataCenter.deletedEvent
 * removes it) plus weight in kg, height and head size in cm from the life_record table. A value of
 * 0 means not measured.
 */
public class LifeRecord {
	int lifeRecordID;
	int babyID;
	long startTime;
	long createTime;
	float weight;
	float height;
	float headSize;
	String note;

	/**
	 * startTime is the time of the measurement.
	 */
	public LifeRecord(int lifeRecordID, int babyID, long startTime, long createTime, float weight,
			float height, float headSize, String note) {
		this.lifeRecordID = lifeRecordID;
		this.babyID = babyID;
		this.startTime = startTime;
		this.createTime = createTime;
		this.weight = weight;
		this.height = height;
		this.headSize = headSize;
		this.note = note;
	}

	public int getLifeRecordID() {
		return lifeRecordID;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public float getWeight() {
		return weight;
	}

	public float getHeight() {
		return height;
	}

	public float getHeadSize() {
		return headSize;
	}

	public String getNote() {
		return note;
	}
}
