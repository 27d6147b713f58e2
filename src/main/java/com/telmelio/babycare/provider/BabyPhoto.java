package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;

/**
 * A photo: an events row of type PHOTO plus its file names (relative to
 * BabyCareStaticConstant.IMAGE_PATH / MIN_IMAGE_PATH, or absolute) in the photo table.
 */
public class BabyPhoto {
	int eventID;
	int babyID;
	int subType;
	long startTime;
	long endTime;
	String note;
	String imagePath;
	EventType eventType;
	long createTime;
	String minImagePath;
	String timeZoneId;
	RecordStatus recordStatus;

	/**
	 * extra1 and extra2 are not kept; the only caller passes "".
	 */
	public BabyPhoto(int babyID, int subType, long startTime, long endTime, String note, String imagePath,
			EventType eventType, long createTime, String minImagePath, String timeZoneId,
			RecordStatus recordStatus, String extra1, String extra2) {
		this.babyID = babyID;
		this.subType = subType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.note = note;
		this.imagePath = imagePath;
		this.eventType = eventType;
		this.createTime = createTime;
		this.minImagePath = minImagePath;
		this.timeZoneId = timeZoneId;
		this.recordStatus = recordStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getNote() {
		return note;
	}
}
