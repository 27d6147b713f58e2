/*
 * Holds one baby row as read from the table; fields are set once in the constructor and read
 * through getters.
 */
package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;

/**
 * A row of the baby table. Weight (kg) and height (cm) hold the latest growth record, see
 * DataCenter.getLatestLifeRecords.
 */
public class BabyInfo {
	int babyID;
	String babyName;
	long birthDate;
	Gender gender;
	long createTime;
	long updateTime;
	String imgUri;
	float weight;
	float height;
	String remark;
	String timeZoneId;
	RecordStatus recordStatus;
	/**
	 * 0 means no due date.
	 */
	long dueDate;

	/**
	 * extra1 and extra2 are not kept; every caller passes null.
	 */
	public BabyInfo(int babyID, String babyName, long birthDate, Gender gender, long createTime,
			long updateTime, String imgUri, float weight, float height, String remark, String timeZoneId,
			Object extra1, Object extra2, RecordStatus recordStatus, long dueDate) {
		// recordStatus and dueDate are passed after the two dropped extras, so arguments must
		// follow this order rather than the table's column order.
		this.babyID = babyID;
		this.babyName = babyName;
		this.birthDate = birthDate;
		this.gender = gender;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.imgUri = imgUri;
		this.weight = weight;
		this.height = height;
		this.remark = remark;
		this.timeZoneId = timeZoneId;
		this.recordStatus = recordStatus;
		this.dueDate = dueDate;
	}

	public int getBabyID() {
		return babyID;
	}

	public String getBabyName() {
		return babyName;
	}

	public long getBirthDate() {
		return birthDate;
	}

	public long getDueDate() {
		return dueDate;
	}

	public Gender getGender() {
		return gender;
	}

	public String getImgUri() {
		return imgUri;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Only createTime can change after construction; every other field keeps its constructor
	 * value.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
