/*
 * Shows one day's photos and voice memos in a grid and lets each be viewed, edited, deleted or
 * shared. The database is opened in onResume and closed in onPause, so load and the dialog
 * callbacks run only while it is open. load turns History's "id,path" strings into items held in
 * mItems, which the adapter and both click listeners read by grid position. Any change made in the
 * dialog is saved, the photo widget is told to refresh, and load runs again.
 */
package com.telmelio.babycare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telmelio.babycare.dialog.SelectImageDialog;
import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.AsyncImageLoader;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyPhotoWidgetProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The photos and voice memos of one day (extras "StartDate", the day, and "eventID", the item
 * shown first). Tapping one opens it in SelectImageDialog: OK keeps the changed note, Delete
 * removes the record, Share sends the file. Long-pressing a photo edits it in AddPhoto.
 */
public class DiaryGallery extends AppCompatActivity {
	private DataCenter mDataCenter;
	private AsyncImageLoader mAsyncImageLoader;
	private GridView mGridView;
	private TextView mEmptyText;
	/**
	 * Keeps the current time when the intent carries no extras or no "StartDate"; it is used only
	 * for the History query and the title.
	 */
	private final Calendar mDay = Calendar.getInstance();
	/**
	 * 0 when absent; load compares each item's event id with it to choose the grid position
	 * scrolled to.
	 */
	private int mFirstEventId;
	/**
	 * Defaults to 2; it is only passed on to AddPhoto.
	 */
	private int mActivityId;
	/**
	 * Rebuilt by load; a grid position is always an index into this list, because the adapter
	 * counts it directly.
	 */
	private final List<Item> mItems = new ArrayList<Item>();
	private GalleryAdapter mAdapter;

	private static class Item {
		int eventId;
		String path;
		Event event;
		boolean isVoice;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_gallery);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDay.setTimeInMillis(bundle.getLong("StartDate", System.currentTimeMillis()));
			mFirstEventId = bundle.getInt("eventID", 0);
			mActivityId = bundle.getInt("activityId", 2);
		}
		SharedPreferences saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		// The skin is stored under the current baby's id as a string key: baby 1 reads key "1",
		// with 0 as the default.
		int skin = saveData.getInt(saveData.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(TimeFormatter.getSystemDateFormat(this).format(mDay.getTime()));
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), skin, this);

		mDataCenter = new DataCenter(this);
		mAsyncImageLoader = new AsyncImageLoader(this);
		mEmptyText = (TextView) findViewById(R.id.gallery_empty);
		mGridView = (GridView) findViewById(R.id.gallery);
		mAdapter = new GalleryAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showItem(mItems.get(position));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = mItems.get(position);
				if (item.isVoice) {
					// A voice memo has nothing to edit in AddPhoto, so the long press is left
					// unhandled.
					return false;
				}
				Intent intent = new Intent(DiaryGallery.this, AddPhoto.class);
				Bundle extras = new Bundle();
				extras.putString("imagepath", item.path);
				extras.putInt("imageeventid", item.eventId);
				extras.putInt("activityId", mActivityId);
				intent.putExtras(extras);
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database must be open before load queries it.
		mDataCenter.openDataBase();
		load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDataCenter.closeDataBase();
	}

	private void load() {
		mItems.clear();
		int first = 0;
		for (String entry : History.getPhotoUrisAndIdInDay(mDay, mDataCenter)) {
			// The limit of 2 keeps commas inside the path: "12,/a,b.jpg" gives id 12 and path
			// "/a,b.jpg". An entry with no comma gets an empty path, and a non-numeric id makes
			// parseInt throw.
			String[] fields = entry.split(",", 2);
			Item item = new Item();
			item.eventId = Integer.parseInt(fields[0]);
			item.path = fields.length > 1 ? fields[1] : "";
			item.event = mDataCenter.getEventByID(item.eventId);
			if (item.event == null) {
				// Entries whose event cannot be found are dropped, so every kept item has a
				// non-null event, which showItem and share rely on.
				continue;
			}
			item.isVoice = item.event.getEventType() == EnumManager.EventType.VOICERECORD;
			if (item.eventId == mFirstEventId) {
				// This is the index in mItems, not in the source list, since dropped entries shift
				// the positions. If nothing matches, the grid stays at 0.
				first = mItems.size();
			}
			mItems.add(item);
		}
		mAdapter.notifyDataSetChanged();
		mGridView.setSelection(first);
		mEmptyText.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private File fileOf(Item item) {
		File file = new File(item.path);
		// A path that does not exist as given is treated as a name under IMAGE_PATH, so "a.jpg"
		// becomes IMAGE_PATH/a.jpg.
		return file.exists() ? file : new File(BabyCareStaticConstant.IMAGE_PATH, item.path);
	}

	private void showItem(final Item item) {
		SelectImageDialog dialog = item.isVoice
				? new SelectImageDialog(this, item.path, item.event.getNote(), false, true)
				: new SelectImageDialog(this, item.path, item.event.getNote(), false);
		if (item.isVoice && !fileOf(item).exists()) {
			// the dialog has already said that the file is missing
			return;
		}
		dialog.setNote(new EnumManager.IsetNote() {
			@Override
			public void onNoteSet(EnumManager.Option option, String note) {
				// OK and Delete fall through to the widget refresh and reload. Share and any other
				// option return without touching the data.
				switch (option) {
				case OK:
					new BabyCareSQLiteOpenHelper(DiaryGallery.this).updateEventNoteAndPath(
							item.eventId, note, item.event.getStartTime(), item.path);
					break;
				case Delete:
					mDataCenter.deletedEvent(item.eventId);
					break;
				case Share:
					share(item);
					return;
				default:
					return;
				}
				sendBroadcast(new Intent(BabyPhotoWidgetProvider.REFRESH_PHOTO_ACTION));
				load();
			}
		});
		dialog.show();
	}

	private void share(Item item) {
		// getUriForFile accepts only files inside the paths configured for this authority and
		// throws IllegalArgumentException for any other file.
		Uri uri = FileProvider.getUriForFile(this, "com.telmelio.babycareplus.fileprovider",
				fileOf(item));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(item.isVoice ? "audio/*" : "image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if (item.event.getNote() != null) {
			intent.putExtra(Intent.EXTRA_TEXT, item.event.getNote());
		}
		// Lets the app picked in the chooser read the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).eventId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(DiaryGallery.this);
			// Converts 110 dp to pixels, so a density of 2.0 gives 220-pixel cells.
			int size = (int) (110 * getResources().getDisplayMetrics().density);
			view.setLayoutParams(new GridView.LayoutParams(size, size));
			// Views are recycled, so the scale type is reset on every call; a voice cell then
			// switches it to CENTER.
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Item item = mItems.get(position);
			if (item.isVoice) {
				view.setScaleType(ImageView.ScaleType.CENTER);
				view.setImageResource(R.drawable.ic_btn_play);
				return view;
			}
			File file = fileOf(item);
			// A thumbnail is looked up by the file's name. If none exists, the loader is asked to
			// make a 224 by 224 one from the full image.
			File min = new File(BabyCareStaticConstant.MIN_IMAGE_PATH, file.getName());
			Bitmap bitmap = min.exists() ? BitmapFactory.decodeFile(min.getAbsolutePath())
					: mAsyncImageLoader.changeToMinPicture(file.getAbsolutePath(), 224, 224,
							file.getName());
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				// Used when no bitmap could be decoded or produced.
				view.setImageResource(R.drawable.ic_avatar);
			}
			return view;
		}
	}
}
