package com.telmelio.babycare.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmelio.babycare.activity.NoteEdit;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;

import java.util.Map;

/**
 * The actions on one History record, shown as soon as it is made: edit the event in its editor
 * (opened as from History, activityId 2) or delete it after a confirmation. A diary row comes
 * with no event: its id is a note id, edited in NoteEdit. A deletion rebuilds the History screen.
 */
public class HistoryItmMenuDialog extends Dialog {

	private final Context mContext;
	private final Event mEvent;
	private final DataCenter mDataCenter;
	private final int mNoteId;

	public HistoryItmMenuDialog(Context context, Map<String, Object> item, Event event, DataCenter dataCenter) {
		super(context);
		mContext = context;
		mEvent = event;
		mDataCenter = dataCenter;
		mNoteId = event == null ? Integer.parseInt(item.get("id").toString()) : 0;
		setContentView(R.layout.history_item_menu_dialog);
		TextView info = (TextView) findViewById(R.id.history_menu_info);
		Object details = item.get("info");
		info.setText(item.get("text") + (details == null || details.toString().length() == 0 ? "" : "\n" + details));
		((Button) findViewById(R.id.btn_history_edit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				edit();
			}
		});
		((Button) findViewById(R.id.btn_history_delete)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				confirmDelete();
			}
		});
		show();
	}

	/**
	 * Opens the editor named for the event type in BabyCarePlus.EventName.
	 */
	private void edit() {
		if (mEvent == null) {
			mContext.startActivity(new Intent(mContext, NoteEdit.class).putExtra(BabyCarePlus.NOTE_ID, mNoteId));
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(mContext, "com.telmelio.babycare.activity."
				+ BabyCarePlus.EventName[mEvent.getEventType().ordinal()]);
		Bundle bundle = new Bundle();
		bundle.putInt("id", mEvent.getEventID());
		// The growth editor reads the same id as its record id.
		bundle.putInt("lifeRecordId", mEvent.getEventID());
		bundle.putInt("activityId", 2);
		bundle.putInt("eventType", mEvent.getEventType().ordinal());
		bundle.putLong("StartDate", mEvent.getStartTime());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	private void confirmDelete() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete)
				.setMessage(R.string.confirm_to_delete)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mEvent == null) {
							mDataCenter.deleteBabyNote(mNoteId);
						} else {
							mDataCenter.deletedEvent(mEvent.getEventID());
						}
						mContext.sendBroadcast(new Intent(BabyWidgetProvider.REFRESH_ACTION));
						if (mContext instanceof Activity) {
							((Activity) mContext).recreate();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
