/*
 * Lets the user pick a date range and any of three record kinds for the current baby: timed
 * events, growth measurements and diary notes. Each kind is written as a CSV file into a folder
 * chosen through the storage access framework, and the written files either trigger a success
 * toast or go to a share chooser. Each get*Data method fills a header field and a flat row-major
 * String array. writeArrayToCSVWriter slices that array into rows of the kind's width and writes
 * them after the header. The export folder's tree URI, kept in shared preferences, is shared by
 * the folder picker, the path field and file creation.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import au.com.bytecode.opencsv.CSVWriter;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.EventManager;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExportEventActivity extends AppCompatActivity {

	/**
	 * Preferences key for the persisted export-folder tree URI, written by the picker callback and
	 * read by loadExportPath and getExportUri.
	 */
	private static final String EXPORT_LOCATION_URI = "export_location_uri";

	private Button mBtnEndTime;
	private Button mBtnStartTime;
	private Button mBtnConfirm;
	private Button mBtnShare;
	private Button mButtonBrowse;
	private CheckBox mChkEvent;
	private CheckBox mChkGrowth;
	private CheckBox mChkDiary;
	private TextView mTextViewExportPrompt;
	private EditText mEditTextPath;
	private String mBabyName;
	private int mBabySkin;
	private int mBabyId;
	private long birthDate;
	private Calendar mEndCalendar;
	private Calendar mStartCalendar;
	/**
	 * Flat buffers where row k fills indices k*width up to k*width+width-1, with width 10 for
	 * events, 7 for growth and 6 for diary rows; each get*Data call replaces its array before a
	 * write uses it.
	 */
	private String[] mWriteEvent = new String[10];
	private String[] mWriteGrowth = new String[7];
	private String[] mWriteDiary = new String[4];
	/**
	 * Header rows set by the get*Data methods through getCSVHeader and null until one of them
	 * runs; writeArrayToCSVWriter writes them as the first CSV line.
	 */
	private String[] mHeaderEvent;
	private String[] mHeaderGrowth;
	private String[] mHeaderDiary;
	private Context context;

	private DataCenter mDataCenter;
	/**
	 * Opened from the same preference file as mSharedPreferences; here it is read for unit
	 * settings and the age calculation method, while mSharedPreferences holds the baby id, skin
	 * and export URI.
	 */
	private SharedPreferences saveData;
	private SharedPreferences mSharedPreferences;
	private Format mSystemDateFormat;
	/**
	 * 24-hour clock time that getDateTimeFormatString appends after the system-format date.
	 */
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	private ActivityResultLauncher<Intent> mExportFolderActivityResultLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_export_event);
		if (getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		context = this;
		mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		// Falls back to baby id 1 when none is stored; the skin is then read under the id's
		// decimal string as key, defaulting to 0.
		this.mBabyId = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyId), 0);
		mSystemDateFormat = TimeFormatter.getSystemDateFormat(this);
		this.findView();
		this.setTitle(getString(R.string.export));
		// The database is opened here, before getBabyInfoByID below and before any get*Data call
		// queries it.
		mDataCenter = new DataCenter(this);
		mDataCenter.openDataBase();
		saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);

		// 刷新日历，重置时间为0:00 ~ 23:59
		this.initCalendar();
		BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyId);
		birthDate = babyInfo.getBirthDate();
		mBabyName = babyInfo.getBabyName();
		// The start moves to the exact birth instant, not to midnight, so the default range runs
		// from birth to 23:59:59 today.
		mStartCalendar.setTimeInMillis(birthDate);
		updateButtonText(mBtnStartTime, R.string.select_output_start_time, mStartCalendar);
		updateButtonText(mBtnEndTime, R.string.select_output_end_time, mEndCalendar);
		mBtnStartTime.setOnClickListener(btnClickListener);
		mBtnEndTime.setOnClickListener(btnClickListener);
		mBtnConfirm.setOnClickListener(btnClickListener);
		mBtnShare.setOnClickListener(btnClickListener);
		mButtonBrowse.setOnClickListener(btnClickListener);
		mChkEvent.setOnCheckedChangeListener(onCheckedChangeListener);
		mChkGrowth.setOnCheckedChangeListener(onCheckedChangeListener);
		mChkDiary.setOnCheckedChangeListener(onCheckedChangeListener);

		// Registered in onCreate, before loadExportPath may launch it, as activity result
		// launchers must be registered before the activity starts. On RESULT_OK with a URI it
		// takes persistable read and write permission so the folder stays usable after restart,
		// stores the URI string and shows the folder name; a cancelled pick leaves any stored URI
		// unchanged.
		mExportFolderActivityResultLauncher = this.registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
						Uri uri = result.getData().getData();
						if (uri != null) {
							this.getContentResolver().takePersistableUriPermission(
									uri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							);
							mSharedPreferences.edit()
									.putString(EXPORT_LOCATION_URI, uri.toString())
									.apply();
							mEditTextPath.setText(FileUtils.getDirectoryName(this, uri));
						}
					}
				}
		);

		// With no stored folder the picker opens right away on first entry; otherwise only the
		// folder name is shown.
		loadExportPath();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadExportPath() {
		String uriStr = mSharedPreferences.getString(EXPORT_LOCATION_URI, null);

		if (uriStr != null) {
			Uri uri = Uri.parse(uriStr);
			mEditTextPath.setText(FileUtils.getDirectoryName(this, uri));
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			mExportFolderActivityResultLauncher.launch(intent);
		}
	}

	/**
	 * Returns null until a folder has been picked; both the export path and the per-file write
	 * check this.
	 */
	private Uri getExportUri() {
		String uriStr = mSharedPreferences.getString(EXPORT_LOCATION_URI, null);
		return uriStr != null ? Uri.parse(uriStr) : null;
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid = v.getId();

			// Date buttons and the confirm and share buttons are matched by view id, the browse
			// button by reference.
			if (vid == R.id.btn_start_time) {
				pickDate(context, mStartCalendar, true);

			} else if (vid == R.id.btn_end_time) {
				pickDate(context, mEndCalendar, false);

			} else if (v == mButtonBrowse) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
				mExportFolderActivityResultLauncher.launch(intent);

			} else if (vid == R.id.btn_confirm) {
				ArrayList<Uri> exportedUris = new ArrayList<>();
				prepareDataForExportOrShare(exportedUris);
				// Success is shown only when at least one file was written.
				if (!exportedUris.isEmpty()) {
					Toast.makeText(context, context.getString(R.string.success), Toast.LENGTH_LONG).show();
				}

			} else if (vid == R.id.btn_share) {
				// The list collects one URI per file actually written, so it can hold zero to
				// three entries.
				ArrayList<Uri> fileUriList = new ArrayList<>();
				prepareDataForExportOrShare(fileUriList);

				// Subject is the baby name, a comma and the age from getAge, turned from HTML into
				// plain text by Html.fromHtml.
				String subject = mBabyName + "," + Html.fromHtml(getAge(birthDate));
				// The chooser is started whatever the list holds, with every collected URI as a
				// stream of type application/octet-stream.
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, PublicFunction.getVersionInfoForShare(context));
				intent.setType("application/octet-stream");
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
			}
		}
	};

	/**
	 * Checking a box loads that kind's data for the current range at once; unchecking does
	 * nothing, and prepareDataForExportOrShare reloads the data anyway before writing.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int vid;
			long from = mStartCalendar.getTimeInMillis();
			long to = mEndCalendar.getTimeInMillis();
			if (isChecked) {
				vid = buttonView.getId();

				if (vid == R.id.chk_event) {
					getEventData(from, to);
				} else if (vid == R.id.chk_growth) {
					getGrowthData(from, to);
				} else if (vid == R.id.chk_diary) {
					getDiaryData(from, to);
				}
			}
		}
	};

	/**
	 * Applies the baby's skin colours to the check boxes, prompt, buttons and path field; findView
	 * calls it after all views are found, since every call here needs a non-null view.
	 */
	private void setViewBackground() {
		ThemeSettings.setCheckBoxBackground(mBabySkin, mChkDiary);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mChkEvent);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mChkGrowth);
		ThemeSettings.setCheckBoxTextColor(mBabySkin, mChkDiary);
		ThemeSettings.setCheckBoxTextColor(mBabySkin, mChkEvent);
		ThemeSettings.setCheckBoxTextColor(mBabySkin, mChkGrowth);
		ThemeSettings.setTextColor(mTextViewExportPrompt, mBabySkin);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnConfirm);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnShare);
		ThemeSettings.setButtonTextColor(mBabySkin, mBtnConfirm);
		ThemeSettings.setButtonTextColor(mBabySkin, mBtnShare);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonBrowse);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextPath);
	}

	/**
	 * Both calendars start on today, the start at 00:00:00 and the end at 23:59:59; this six-field
	 * set leaves MILLISECOND at its current value.
	 */
	private void initCalendar() {
		Calendar date = Calendar.getInstance();
		mStartCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		mStartCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		mEndCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
	}

	/**
	 * With uriArrayList null the files are only written. Otherwise each written file's URI is
	 * collected, for the success toast or for sharing. Data is reloaded here so the files follow
	 * the latest picked dates.
	 */
	private void prepareDataForExportOrShare(ArrayList<Uri> uriArrayList) {
		// Stops before any data is loaded, so the caller's list stays empty and neither a success
		// toast nor a file follows.
		if (getExportUri() == null) {
			Toast.makeText(this, "Please browse and select an export folder first", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri fileUri;
		// Kinds are handled in the order event, growth, diary, each on its own, so a kind with no
		// data or a failed write does not stop the others.
		if (mChkEvent.isChecked()) {
			getEventData(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis());
			fileUri = writeArrayToCSVWriter(0, mWriteEvent);
			if (uriArrayList != null && fileUri != null) {
				uriArrayList.add(fileUri);
			}
		}
		if (mChkGrowth.isChecked()) {
			getGrowthData(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis());
			fileUri = writeArrayToCSVWriter(1, mWriteGrowth);
			if (uriArrayList != null && fileUri != null) {
				uriArrayList.add(fileUri);
			}
		}
		if (mChkDiary.isChecked()) {
			getDiaryData(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis());
			fileUri = writeArrayToCSVWriter(2, mWriteDiary);
			if (uriArrayList != null && fileUri != null) {
				uriArrayList.add(fileUri);
			}
		}
	}

	/**
	 * The listener changes the passed calendar in place, mStartCalendar or mEndCalendar, and keeps
	 * its previous millis for a rollback. Start picks are pinned to 00:00:00 and end picks to
	 * 23:59:59, so choosing the same day for both covers the whole day.
	 */
	private void pickDate(Context context, Calendar calendar, boolean isStart) {
		DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
			long previous = calendar.getTimeInMillis();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (isStart) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
			}
			// A start after the end, or a start before the birth date, shows a toast and leaves
			// the date and the button text unchanged.
			if (mStartCalendar.after(mEndCalendar)) {
				calendar.setTimeInMillis(previous);
				Toast.makeText(context, R.string.end_time_later_than_start_time, Toast.LENGTH_SHORT).show();
				return;
			}
			// Only start picks are checked here; the birth date is read again from the database
			// and stored into birthDate, then compared with HistoryDataFactory.getDayStart of it.
			if (isStart && calendar.getTimeInMillis() < HistoryDataFactory.getDayStart(
					birthDate = mDataCenter.getBabyInfoByID(mBabyId).getBirthDate())) {
				calendar.setTimeInMillis(previous);
				Toast.makeText(context, R.string.start_time_later_than_birthdate, Toast.LENGTH_SHORT).show();
				return;
			}
			if (isStart) {
				updateButtonText(mBtnStartTime, R.string.select_output_start_time, calendar);
			} else {
				updateButtonText(mBtnEndTime, R.string.select_output_end_time, calendar);
			}
		};
		// The dialog opens on the calendar's current year, month and day.
		DatePickerDialog dialog = new DatePickerDialog(context,
				onDateSetListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Button text is the label string, a space, then the date in the system date format.
	 */
	private void updateButtonText(Button button, int textId, Calendar calendar) {
		String dateStr = mSystemDateFormat.format(calendar.getTime());
		button.setText(String.format(this.getString(textId) + " %s", dateStr));
	}

	/**
	 * Date in the system format followed by HH:mm; seconds are not shown.
	 */
	private String getDateTimeFormatString(long time) {
		return (mSystemDateFormat.format(new Date(time)) + " " + mTimeFormat.format(new Date(time)));
	}

	// fileType: 0 = event, 1 = growth, 2 = diary
	private String[] getCSVHeader(int fileType) {
		// Stays null for any fileType other than 0, 1 or 2. Each header's length must equal the
		// row width used in the matching get*Data method and in writeArrayToCSVWriter.
		String[] header = null;

		switch (fileType) {
			case 0:
				header = new String[10];
				header[0] = this.getString(R.string.baby_name);
				header[1] = this.getString(R.string.export_age_title);
				// Colons are removed from the labels so the header cells carry only the names.
				header[2] = this.getString(R.string.event_type).replace(":", "");
				header[3] = this.getString(R.string.event_subtype).replace(":", "");
				header[4] = this.getString(R.string.start_time).replace(":", "");
				header[5] = this.getString(R.string.end_time).replace(":", "");
				header[6] = this.getString(R.string.duration);
				header[7] = this.getString(R.string.note).replace(":", "");
				// One column holds the amount for feeds and solids, the dose for medicine and the
				// temperature for health events, so its header names both amount and temperature.
				header[8] = this.getString(R.string.amount).replace(":", "") + "/" + this.getString(R.string.temperature).replace(":", "");
				header[9] = this.getString(R.string.export_unit);
				break;

			case 1:
				header = new String[7];
				header[0] = this.getString(R.string.baby_name);
				header[1] = this.getString(R.string.export_age_title);
				header[2] = this.getString(R.string.record_time).replace(":", "");
				header[3] = this.getString(R.string.title_weight);
				header[4] = this.getString(R.string.title_height);
				header[5] = this.getString(R.string.title_headSize).replaceAll("Size", "circumference");
				header[6] = this.getString(R.string.note).replace(":", "");
				break;

			case 2:
				// Six diary columns: name, age, content, time, milestone flag and milestone text;
				// the last two both take the mile_stone label.
				header = new String[6];
				header[0] = this.getString(R.string.baby_name);
				header[1] = this.getString(R.string.export_age_title);
				header[2] = this.getString(R.string.export_content);
				header[3] = this.getString(R.string.record_time).replace(":", "");
				header[4] = this.getString(R.string.mile_stone);
				header[5] = this.getString(R.string.mile_stone);
				break;
		}

		return header;
	}

	/**
	 * Reads note rows for the range in ascending order using cursor columns 3 (time), 5 (content),
	 * 6 (milestone flag) and 7 (milestone text). An empty cursor leaves a zero-length array, which
	 * later gives the no-data toast.
	 */
	private void getDiaryData(long dateFrom, long dateTo) {
		mHeaderDiary = getCSVHeader(2);
		Cursor diaryCursor = mDataCenter.getNoteInDay(mBabyId, dateFrom, dateTo, " asc ");
		this.mWriteDiary = new String[diaryCursor.getCount() * 6];
		try {
			if (diaryCursor.moveToFirst()) {
				// The counter starts at 1, so row i fills indices i*6-6 to i*6-1; the first row
				// uses 0 to 5 and the second 6 to 11.
				int i = 1;
				do {
					String age = getAge(diaryCursor.getLong(3));

					mWriteDiary[i * 6 - 6] = mBabyName;
					// getAge already strips opening bold tags; removing the closing ones leaves
					// the age as plain text.
					mWriteDiary[i * 6 - 5] = age.replaceAll("</b>", "");
					mWriteDiary[i * 6 - 4] = diaryCursor.getString(5);
					mWriteDiary[i * 6 - 3] = getDateTimeFormatString(diaryCursor.getLong(3));
					// The flag is read as a short and narrowed to a byte. Zero means "no" with
					// empty milestone text; any other value means "yes" with the text from column
					// 7.
					byte isMilestone = (byte) diaryCursor.getShort(6);
					Log.e("isMarket----->", String.valueOf(isMilestone));
					if (isMilestone == 0) {
						mWriteDiary[i * 6 - 2] = this.getString(R.string.no);
						mWriteDiary[i * 6 - 1] = "";
					} else {
						mWriteDiary[i * 6 - 2] = this.getString(R.string.yes);
						mWriteDiary[i * 6 - 1] = diaryCursor.getString(7);
					}
					i++;
				} while (diaryCursor.moveToNext());
			}
		} finally {
			// The cursor is closed in finally, so it is released even if a column read throws.
			diaryCursor.close();
		}
	}

	/**
	 * Growth rows are seven wide. A null record array and an empty one both leave a zero-length
	 * buffer, which leads to the no-data toast.
	 */
	private void getGrowthData(long dateFrom, long dateTo) {
		mHeaderGrowth = getCSVHeader(1);
		LifeRecord[] records = mDataCenter.getLifeRecordByTime(mBabyId, dateFrom, dateTo);
		// weight_unit 0 means kilograms and any other value pounds; height_unit and head_unit true
		// mean centimetres, false inches.
		int weightUnit = this.saveData.getInt("weight_unit", 0);
		boolean bHeightUnit = this.saveData.getBoolean("height_unit", true);
		boolean bHeadUnit = this.saveData.getBoolean("head_unit", true);

		if (records != null) {
			int lifeRecordLength = records.length;
			LifeRecord record;
			this.mWriteGrowth = new String[lifeRecordLength * 7];
			int i = 0;
			int j = 1;
			if (lifeRecordLength > 0) {
				try {
					while (i < lifeRecordLength) {
						record = records[i];
						String strAge = this.getAge(record.getStartTime());

						// Counter j starts at 1, so record i fills indices j*7-7 to j*7-1; for i =
						// 0 that is 0 to 6.
						this.mWriteGrowth[j * 7 - 7] = mBabyName;
						this.mWriteGrowth[j * 7 - 6] = strAge.replaceAll("</b>", "");
						this.mWriteGrowth[j * 7 - 5] = getDateTimeFormatString(record.getStartTime());
						// A zero measurement is written as "n/a" instead of a number. As a worked
						// case, 3.5 kg becomes 3.5 × 2.204622 = 7.716177 pounds before formatting
						// with pattern ##0.00.
						if (weightUnit == 0) {
							this.mWriteGrowth[j * 7 - 4] = record.getWeight() != 0
									? PublicFunction.formatDecimaltoPercent(record.getWeight(), "##0.00") + this.getString(R.string.kg)
									: "n/a";
						} else {
							// kg -> lbs
							this.mWriteGrowth[j * 7 - 4] = record.getWeight() != 0
									? PublicFunction.formatDecimaltoPercent((float) (record.getWeight() * 2.204622), "##0.00") + this.getString(R.string.lbs)
									: "n/a";
						}
						if (bHeightUnit) {
							// Heights convert at 0.393701 inches per centimetre, so 50 cm becomes
							// 19.68505 before formatting.
							this.mWriteGrowth[j * 7 - 3] = record.getHeight() != 0
									? PublicFunction.formatDecimaltoPercent(record.getHeight(), "##0.00") + this.getString(R.string.cm)
									: "n/a";
						} else {
							// cm -> inch
							this.mWriteGrowth[j * 7 - 3] = record.getHeight() != 0
									? PublicFunction.formatDecimaltoPercent((float) (record.getHeight() * 0.393701), "##0.00") + this.getString(R.string.inch)
									: "n/a";
						}
						if (bHeadUnit) {
							this.mWriteGrowth[j * 7 - 2] = record.getHeadSize() != 0
									? PublicFunction.formatDecimaltoPercent(record.getHeadSize(), "##0.00") + this.getString(R.string.cm)
									: "n/a";
						} else {
							this.mWriteGrowth[j * 7 - 2] = record.getHeadSize() != 0
									? PublicFunction.formatDecimaltoPercent((float) (record.getHeadSize() * 0.393701), "##0.00") + this.getString(R.string.inch)
									: "n/a";
						}
						this.mWriteGrowth[j * 7 - 1] = record.getNote();
						i++;
						j++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			this.mWriteGrowth = new String[0];
		}
	}

	/**
	 * Event rows are ten wide: name, age, type, subtype, start, end, duration, note, amount and
	 * unit. An empty list returns before the unit settings are read.
	 */
	private void getEventData(long dateFrom, long dateTo) {
		mHeaderEvent = getCSVHeader(0);
		int eventDataLength;
		Event event;
		EnumManager.EventType eventType;
		int iFeedUnit;
		int iTemperatureUnit;
		int iSolidUnit;
		List<Event> eventList = mDataCenter.getAllEventButPhotoAndRecordForShare(mBabyId, dateFrom, dateTo);
		eventDataLength = eventList.size();
		if (eventDataLength == 0) {
			this.mWriteEvent = new String[0];
			return;
		}
		this.mWriteEvent = new String[eventDataLength * 10];
		iFeedUnit = saveData.getInt("feed_unit", 0);
		iTemperatureUnit = saveData.getInt("temperature_unit", 0);
		iSolidUnit = saveData.getInt("solid_unit", 0);

		for (int i = 0; i < eventDataLength; i++) {
			event = eventList.get(i);
			String age = this.getAge(event.getStartTime());

			// (i + 1) * 10 - 10 equals i * 10, so event i fills indices i*10 to i*10+9.
			mWriteEvent[(i + 1) * 10 - 10] = mBabyName;
			mWriteEvent[(i + 1) * 10 - 9] = age.replaceAll("</b>", "");
			eventType = event.getEventType();
			mWriteEvent[(i + 1) * 10 - 8] = Events.getLocalEventTypeName(this, eventType);
			// Medicine subtypes are first mapped through
			// EventManager.getDisplayIndexFromMedicineType; commas in any subtype text are turned
			// into spaces.
			if (event.getEventType().equals(EnumManager.EventType.MEDICINE)) {
				mWriteEvent[(i + 1) * 10 - 7] = Events
						.getEventSubTypeInfo(event.getEventType(), EventManager.getDisplayIndexFromMedicineType(event.getSubType()), this)
						.replace(",", " ");
			} else {
				mWriteEvent[(i + 1) * 10 - 7] = Events.getEventSubTypeInfo(event.getEventType(), event.getSubType(), this).replace(",", " ");
			}
			mWriteEvent[(i + 1) * 10 - 6] = getDateTimeFormatString(event.getStartTime());
			// Diaper, health, mood, medicine and vaccination events get empty end and duration
			// cells. Other events get the end time and end minus start formatted by
			// convertMiliSecondsToHrMM.
			if (eventType == EnumManager.EventType.DIAPER || eventType == EnumManager.EventType.HEALTH
					|| eventType == EnumManager.EventType.MOOD || eventType == EnumManager.EventType.MEDICINE
					|| eventType == EnumManager.EventType.VACCINATION) {
				mWriteEvent[(i + 1) * 10 - 5] = "";
				mWriteEvent[(i + 1) * 10 - 4] = "";
			} else {
				mWriteEvent[(i + 1) * 10 - 5] = getDateTimeFormatString(event.getEndTime());
				mWriteEvent[(i + 1) * 10 - 4] = TimeFormatter.convertMiliSecondsToHrMM(event.getEndTime() - event.getStartTime());
			}
			mWriteEvent[(i + 1) * 10 - 3] = event.getNote();
			if (eventType == EnumManager.EventType.BOTTLE || eventType == EnumManager.EventType.PUMPINGMILK
					|| eventType == EnumManager.EventType.BREASTFEED) {
				// Feed amounts are converted from millilitres to the unit whose ordinal is stored
				// as feed_unit; a zero amount is written as "0.0".
				mWriteEvent[(i + 1) * 10 - 2] = event.getAmount() != 0 ? PublicFunction
						.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML, EnumManager.LiquidUnit.values()[iFeedUnit],
								event.getAmount()), "##0.00") : "0.0";
				mWriteEvent[(i + 1) * 10 - 1] = Events.getFeedUnit(this, iFeedUnit);

			} else if (eventType == EnumManager.EventType.SOLID) {
				// Solid amounts are converted from grams to the unit at ordinal solid_unit, with
				// zero again written as "0.0".
				mWriteEvent[(i + 1) * 10 - 2] = event.getAmount() != 0 ? PublicFunction
						.formatDecimaltoPercent(Events.getSolidAmountByUnit(EnumManager.SolidUnit.G, EnumManager.SolidUnit.values()[iSolidUnit],
								event.getAmount()), "##0.00") : "0.0";
				mWriteEvent[(i + 1) * 10 - 1] = Events.getSolidUnit(this, iSolidUnit);

			} else if (eventType == EnumManager.EventType.MEDICINE) {
				// Medicine keeps its raw amount, and its unit comes from the event's own dose
				// unit, not from a preference.
				mWriteEvent[(i + 1) * 10 - 2] = String.valueOf(event.getAmount());
				mWriteEvent[(i + 1) * 10 - 1] = Events.getDoseUnit(this, event.getUnit());

			} else if (eventType == EnumManager.EventType.HEALTH) {
				// Health amounts are converted from Celsius to the unit at ordinal
				// temperature_unit with one decimal place; zero is written as "0".
				mWriteEvent[(i + 1) * 10 - 2] = event.getAmount() == 0 ? "0" :
						PublicFunction.formatDecimaltoPercent(
								Events.getTemperatureByUnit(
										EnumManager.TemperatureUnit.CELSIUS,
										EnumManager.TemperatureUnit.values()[iTemperatureUnit],
										event.getAmount()
								), "##0.0"
						);

				mWriteEvent[(i + 1) * 10 - 1] = Events.getTemperatureUnit(this, iTemperatureUnit);
			} else {
				// Any other event type leaves both the amount and unit cells empty.
				mWriteEvent[(i + 1) * 10 - 2] = "";
				mWriteEvent[(i + 1) * 10 - 1] = "";
			}
		}
	}

	/**
	 * Age runs from the birthDate field to the given time, using the stored calculation method
	 * with 1 as default. Only opening bold tags are removed here, and every caller in this class
	 * strips the closing ones.
	 */
	public String getAge(long date) {
		String age;
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(birthDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(date);
		int ageCalculateMethod = this.saveData.getInt(Preferences.AGE_CALCULATE_METHOD, 1);
		age = PublicFunction.getBabyAgeInfo(ageCalculateMethod, this,
				startCal, endCal, 0);
		return age.replaceAll("<b>", "");
	}

	/**
	 * Looks up every view, then themes them; onCreate calls it before attaching listeners, which
	 * need these fields to be non-null.
	 */
	private void findView() {
		mTextViewExportPrompt = (TextView) this.findViewById(R.id.textview_export_prompt);
		mBtnStartTime = (Button) this.findViewById(R.id.btn_start_time);
		mBtnEndTime = (Button) this.findViewById(R.id.btn_end_time);
		mChkEvent = (CheckBox) this.findViewById(R.id.chk_event);
		mChkGrowth = (CheckBox) this.findViewById(R.id.chk_growth);
		mChkDiary = (CheckBox) this.findViewById(R.id.chk_diary);
		mEditTextPath = (EditText) findViewById(R.id.edittext_show_path);
		mButtonBrowse = (Button) findViewById(R.id.btn_browse);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		this.setViewBackground();
	}

	/**
	 * category is 0 = event, 1 = growth, 2 = diary. The header written first comes from the
	 * matching get*Data call, so that call has to run before this one. An empty array shows a "no
	 * data" toast and returns null, as does a file that cannot be made or written, so nothing is
	 * added for sharing.
	 */
	private Uri writeArrayToCSVWriter(int category, String[] wroteString) {
		if (wroteString.length == 0) {
			Toast.makeText(this, getFileName(category) + " " + this.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
			return null;
		} else {
			Uri exportUri = getExportUri();
			if (exportUri == null) {
				Toast.makeText(this, "Please browse and select an export folder first", Toast.LENGTH_SHORT).show();
				return null;
			}

			// The file is created, replacing any file of the same name, before anything is written
			// to it.
			Uri csvUri = getCSVUriInStorage(this, exportUri, mStartCalendar, mEndCalendar, category);
			if (csvUri == null) {
				return null;
			}
			try {
				OutputStream os = context.getContentResolver().openOutputStream(csvUri);
				// Wraps the document stream in an OutputStreamWriter and the opencsv CSVWriter,
				// which quotes cells as CSV needs.
				CSVWriter writer = new CSVWriter(
						new OutputStreamWriter(os));
				// The header written first and the row width must match the chosen kind: 10 for
				// events, 7 for growth, 6 for diary.
				int categorySize = 0;
				String[] str = null;
				int start = 1;
				switch (category) {
					case 0:
						categorySize = 10;
						writer.writeNext(mHeaderEvent);
						str = new String[categorySize];
						break;

					case 1:
						categorySize = 7;
						writer.writeNext(mHeaderGrowth);
						str = new String[categorySize];
						break;

					case 2:
						categorySize = 6;
						writer.writeNext(mHeaderDiary);
						str = new String[categorySize];
						break;
				}
				// Row count is the buffer length divided by the width; for example, 30 event cells
				// / 10 = 3 rows.
				int length = wroteString.length / categorySize;

				// Since start is 1, row i copies from offset (i - 1) * width, giving 0, 10 and 20
				// for three event rows. The single str array is reused, as writeNext writes it
				// before the next copy.
				for (int i = start; i <= length; i++) {
					System.arraycopy(wroteString, (i - start) * categorySize, str, 0, categorySize);
					writer.writeNext(str);
				}
				// Closing the writer flushes the rows and closes the underlying stream; an
				// IOException returns null, so the file is left out of the share list.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return csvUri;
		}
	}

	/**
	 * Builds the file name as baby name, kind name, start date and end date, each date in
	 * yy-MM-dd, joined by underscores, with .csv at the end. An existing file of that name is
	 * deleted first so the new one takes its place. A folder that cannot be resolved, or a file
	 * that cannot be created, shows a toast and returns null.
	 */
	public Uri getCSVUriInStorage(Context context, Uri treeUri, Calendar mStartCalendar, Calendar mEndCalendar, int i) {
		DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
		if (documentFile != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
			String path = mBabyName + "_" + getFileName(i) + "_" + sdf.format(mStartCalendar.getTime()) + "_" + sdf.format(mEndCalendar.getTime()) + ".csv";
			DocumentFile file = documentFile.findFile(path);
			if (file != null && file.exists()) {
				file.delete();
			}
			file = documentFile.createFile("text/csv", path);
			if (file != null) {
				return file.getUri();
			} else {
				Toast.makeText(context, "Failed to create file", Toast.LENGTH_SHORT).show();
				return null;
			}
		} else {
			Toast.makeText(context, "Failed to locate export folder", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Gives the kind name used in file names and in the no-data toast; any value other than 0, 1
	 * or 2 gives null.
	 */
	private String getFileName(int fileType) {
		switch (fileType) {
			case 0:
				return "event";
			case 2:
				return "diary";
			case 1:
				return "growth";
			default:
				return null;
		}
	}
}
