package com.telmelio.babycare.provider;

import com.telmelio.babycare.provider.EnumManager.EventType;

/**
 * What the main list shows for one event type of a baby: the latest finished event, the event
 * now running or paused (null when none), the type's reminder and, for DIARY, the latest note.
 */
public class EventStatusInfo {
	private final EventType eventType;
	private final Event lastEvent;
	private final Event nowEvent;
	private final Reminder reminder;
	private final BabyDiary diaryInfo;

	public EventStatusInfo(EventType eventType, Event lastEvent, Event nowEvent, Reminder reminder,
			BabyDiary diaryInfo) {
		this.eventType = eventType;
		this.lastEvent = lastEvent;
		this.nowEvent = nowEvent;
		this.reminder = reminder;
		this.diaryInfo = diaryInfo;
	}

	public EventType getEventType() {
		return eventType;
	}

	public Event getLastEvent() {
		return lastEvent;
	}

	public Event getNowEvent() {
		return nowEvent;
	}

	public Reminder getReminder() {
		return reminder;
	}

	public BabyDiary getDiaryInfo() {
		return diaryInfo;
	}
}
