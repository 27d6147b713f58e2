/*
 * Builds the rows of a baby's history list from maps of strings and objects, and renders one day
 * of history as a shareable image. getView picks a layout from the row's "item_type": "3" is a
 * time tag with add and share buttons, "4" is a daily statistics line, and any other value is a
 * diary or event row with a picture. Rows are cached per position in itemViews instead of reusing
 * convertView, and a cached diary or event row is returned without being bound again. Sharing goes
 * through setContentText, which gets the day's diary from bindDiaryToHash and the day's events
 * from HistoryDataFactory, so historyDataFactory must be created before it runs.
 */
package com.telmelio.babycare.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.activity.AddEventActivity;
import com.telmelio.babycare.activity.DiaryGallery;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.dialog.FilterDialog;
import com.telmelio.babycare.dialog.HistoryItmMenuDialog;
import com.telmelio.babycare.util.AsyncImageLoader;
import com.telmelio.babycare.util.CreateShareImage;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HistoryAdapter extends SimpleAdapter {

    /**
     * Codes for the sort order stored under the "eventSortByTag" preference; getEventSortBySortTag
     * turns each one into an EnumManager.Event_Sort value.
     */
    private static final int EVENT_SORTBY_EVENTTYPE_ASC = 0;
    private static final int EVENT_SORTBY_STARTTIME_ASC = 1;
    private static final int EVENT_SORTBY_STARTTIME_DESC = 2;
    private static final int EVENT_SORTBY_ENDTIME_ASC = 3;
    private static final int EVENT_SORTBY_ENDTIME_DESC = 4;
    /**
     * One cached row view per list position, sized from the list when the adapter is built;
     * getView never resizes it, so positions must stay below that size.
     */
    private final View[] itemViews;
    private final AsyncImageLoader mAsyncImageLoader;
    private final DataCenter mDataCenter;
    private final int mCurrentEventSortTag = -1;
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The same list given to SimpleAdapter; getView reads the rows' "item_type", "id", "text",
     * "info", "visible", "picture" and "uri" keys from it.
     */
    List<Map<String, Object>> mEventItems;
    /**
     * Reloaded from preferences on every getView call and before each share; the theme color
     * preference is keyed by this id as a string.
     */
    private int mBabyID = 1;
    private String mBabyName;
    /**
     * Sort code for shared images, read from "eventSortByTag" with 2 (start time descending) as
     * the default.
     */
    private int mDefaultEventSortTag = 2;
    /**
     * Opened in each getView call and then used by the row listeners and by setContentText, so
     * getView must have run first.
     */
    private SharedPreferences saveData;
    /**
     * Created only in the share listener, just before setContentText uses it.
     */
    private HistoryDataFactory historyDataFactory;

    public HistoryAdapter(Context context, List<Map<String, Object>> events,
                          int resource, String[] from, int[] to, DataCenter dataCenter) {
        super(context, events, resource, from, to);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataCenter = dataCenter;
        mEventItems = events;
        // The cache length is fixed here from the list's current size.
        itemViews = new View[events.size()];
        mAsyncImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Preferences and the current baby are read again on each call, so theme changes and baby
        // switches reach newly bound rows.
        saveData = mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
        // Every row must carry "item_type"; a missing key throws NullPointerException here.
        String itemType = Objects.requireNonNull(mEventItems.get(position).get("item_type")).toString();
        if (itemType.equals("3")) {
            TagHolder tagholder;
            // setting view for Time tag type.
            if (itemViews[position] == null) {
                itemViews[position] = mInflater.inflate(R.layout.timer_tag_list_item,
                        parent, false);
                tagholder = new TagHolder();
                tagholder.tagTime = itemViews[position]
                        .findViewById(R.id.textViewTagTime);
                tagholder.babyAge = itemViews[position]
                        .findViewById(R.id.txt_baby_age);
                tagholder.btnShare = itemViews[position]
                        .findViewById(R.id.share);
                tagholder.btnAddEvent = itemViews[position]
                        .findViewById(R.id.icon);
                tagholder.tagRelativeLayout = itemViews[position].findViewById(R.id.tagTimeRelativeLayout);
                itemViews[position].setTag(tagholder);
            } else {
                // If the row type at this position changed, the cached view holds a different
                // holder type; the failed cast then leads to a fresh tag layout.
                try {
                    tagholder = (TagHolder) itemViews[position].getTag();
                } catch (Exception e) {
                    itemViews[position] = mInflater.inflate(R.layout.timer_tag_list_item,
                            parent, false);
                    tagholder = new TagHolder();
                    tagholder.tagTime = itemViews[position]
                            .findViewById(R.id.textViewTagTime);
                    tagholder.babyAge = itemViews[position]
                            .findViewById(R.id.txt_baby_age);
                    tagholder.btnShare = itemViews[position]
                            .findViewById(R.id.share);
                    tagholder.btnAddEvent = itemViews[position]
                            .findViewById(R.id.icon);
                    tagholder.tagRelativeLayout = itemViews[position].findViewById(R.id.tagTimeRelativeLayout);

                    itemViews[position].setTag(tagholder);
                }
            }
            // Theme index stored under the baby id, 0 when unset, and used as an index into the
            // ThemeSettings arrays.
            int themColor = saveData.getInt(String.valueOf(mBabyID), 0);
            // For a tag row "uri" holds a number as text, which the add and share buttons turn
            // into the day they work on.
            long id = Long.parseLong((String) Objects.requireNonNull(mEventItems.get(position).get("uri")));
            tagholder.tagTime.setText(Objects.requireNonNull(mEventItems.get(position).get("info")).toString());
            tagholder.babyAge.setText(Html.fromHtml(Objects.requireNonNull(mEventItems.get(position).get("text")).toString()));
            tagholder.tagRelativeLayout.setBackgroundColor(mContext.getResources().getColor(ThemeSettings.themeTagBackgroundColor[themColor]));
            tagholder.btnAddEvent.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, AddEventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(BabyCarePlus.BABY_ID, mBabyID);
                bundle.putInt("activityId", 2);
                bundle.putBoolean(BabyCarePlus.IS_UPDATE, false);
                bundle.putInt("addcategorytype", 0);
                // The new event's start date comes from passing id through the History helper and
                // then the HistoryFragment helper.
                bundle.putLong("StartDate", HistoryFragment.getCurrentDayTimeInMillions(History.getCurrentDayTimeInMillions(id)));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            });

            // The share button shows only when "picture" is 0; any other number hides it.
            if (Integer.parseInt(Objects.requireNonNull(mEventItems.get(position).get("picture")).toString()) == 0) {
                tagholder.btnShare.setVisibility(View.VISIBLE);
                tagholder.btnShare.setOnClickListener(v -> {
                    Format dateFormat = TimeFormatter.getSystemDateFormat(mContext);
                    // historyDataFactory must be set before setContentText, which calls it
                    // directly.
                    historyDataFactory = new HistoryDataFactory(mContext, saveData, mDataCenter);
                    // Baby id and name are read at click time, so the image uses the baby selected
                    // when the button is pressed.
                    mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
                    mBabyName = mDataCenter.getBabyInfoByID(mBabyID).getBabyName();
                    Calendar calendar = Calendar.getInstance();
                    mDefaultEventSortTag = saveData.getInt("eventSortByTag", 2);
                    calendar.setTimeInMillis(History.getCurrentDayTimeInMillions(id));
                    // Builds the same day's diary and event maps, sorted by the saved order, for
                    // drawing into the image.
                    List<Map<String, Object>> items = setContentText(mDefaultEventSortTag, calendar);
                    try {
                        // CreateShareImage receives the theme index and the day formatted with the
                        // system date format.
                        CreateShareImage share = new CreateShareImage(mContext, themColor, dateFormat.format(calendar.getTime()));
                        Bitmap map = share.setView2Bitmap(items, mBabyName);
                        // The file name carries the thread's CPU time in milliseconds so that
                        // shares get distinct names.
                        File file = FileUtils.saveBitmap(map, "history_" + SystemClock.currentThreadTimeMillis(), mContext);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(mContext, file));
                        intent.setType("image/*");
                        mContext.startActivity(Intent.createChooser(intent, "分享图片"));
                        // The scan broadcast makes the saved image visible to media apps after the
                        // chooser has been started.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        Log.d("History", "onOptionsItemSelected: " + e.getMessage());
                        Toast.makeText(mContext, R.string.can_not_find_file, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                tagholder.btnShare.setVisibility(View.GONE);
            }
            // Tag key -1 holds the tag row's number here; diary and event rows store their item
            // type under the same key.
            itemViews[position].setTag(-1, Long.parseLong((String) Objects.requireNonNull(mEventItems.get(position).get("uri"))));
        } else if (itemType.equals("4")) {
            StaticsHolder staticsHolder;
            if (itemViews[position] == null) {
                itemViews[position] = mInflater.inflate(R.layout.statics_list_item,
                        parent, false);
                staticsHolder = new StaticsHolder();
                staticsHolder.mExpandableTextView = itemViews[position].findViewById(R.id.expand_text_view);
                itemViews[position].setTag(staticsHolder);
            } else {
                try {
                    staticsHolder = (StaticsHolder) itemViews[position].getTag();
                } catch (Exception e) {
                    itemViews[position] = mInflater.inflate(R.layout.statics_list_item,
                            parent, false);
                    staticsHolder = new StaticsHolder();
                    staticsHolder.mExpandableTextView = itemViews[position].findViewById(R.id.expand_text_view);
                    itemViews[position].setTag(staticsHolder);
                }
            }
            staticsHolder.mExpandableTextView.setVisibility(View.VISIBLE);
            // The "enable_statistics_in_history" preference defaults to true and is set to false
            // only by the long-press dialog.
            boolean isStaticsEnable = saveData.getBoolean("enable_statistics_in_history", true);
            if (isStaticsEnable) {
                // Enabled rows get the long-press handler that offers to hide statistics.
                initialStatisticsViews(staticsHolder.mExpandableTextView);
            } else {
                staticsHolder.mExpandableTextView.setVisibility(View.GONE);
            }
            staticsHolder.mExpandableTextView.setVisibility(View.VISIBLE);
            // "info" is split on "-" and each part becomes one argument of the baby_current_day
            // format, so "3-12" gives the arguments "3" and "12"; the HTML result is then reduced
            // to plain text.
            staticsHolder.mExpandableTextView.setText(Html.fromHtml(String.format(mContext.getString(R.string.baby_current_day), (Object[]) mEventItems.get(position).get("info").toString().split("-"))).toString());
            // setText shows the view again, so the row is hidden here when statistics are off or
            // "info" contains no digit from 1 to 9, for example "0-0".
            if (!isStaticsEnable || !isNumeric(mEventItems.get(position).get("info").toString())) {
                staticsHolder.mExpandableTextView.setVisibility(View.GONE);
            }

        }
        // Tag and statistics rows reach here with their view already cached, so they leave through
        // the else branch below.
        ViewHolder holder;
        // if this view is first loaded.
        if (itemViews[position] == null) {
            itemViews[position] = mInflater.inflate(R.layout.history_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.image = itemViews[position]
                    .findViewById(R.id.image_item);
            holder.historyInfo = itemViews[position]
                    .findViewById(R.id.history_item_note);
            holder.mExpandableDiaryText = itemViews[position].findViewById(R.id.expand_diary_view);
            holder.historyDuration = itemViews[position]
                    .findViewById(R.id.history_item_duration);
            holder.relativeLayout = itemViews[position]
                    .findViewById(R.id.history_list_item);
            itemViews[position].setTag(holder);
            // The listener keeps the position and itemType of this first binding, which holds
            // because each position keeps its own view.
            holder.relativeLayout.setOnClickListener(v -> {
                // A diary row's id is a note id, not an event id.
                if ("0".equals(itemType)) {
                    new HistoryItmMenuDialog(mContext, mEventItems.get(position), null, mDataCenter);
                    return;
                }
                // For other rows "id" is an event id, and the event loaded by it decides which
                // screen opens.
                int eventid = Integer
                        .parseInt(mEventItems.get(position).get("id")
                                .toString());
                Event itemevent = mDataCenter
                        .getEventByID(eventid);
                // Photo events open the gallery at the event's creation time; all other events
                // open the item menu with the loaded event.
                if (itemevent.getEventType() == EnumManager.EventType.PHOTO) {
                    Intent intent = new Intent(mContext, DiaryGallery.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("eventID", eventid);
                    bundle.putLong("StartDate", itemevent.getCreateTime());
                    bundle.putInt("activityId", 2);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    new HistoryItmMenuDialog(mContext, mEventItems
                            .get(position), itemevent, mDataCenter);
                }
            });
        } else {
            // A cached row is returned as it is, so a diary or event row keeps showing the data it
            // had when first built.
            return itemViews[position];
        }
        // Text colors follow the same theme index as the tag rows.
        int themColor = saveData.getInt(String.valueOf(mBabyID), 0);
        ThemeSettings.setTextColor(holder.historyInfo, themColor);
        ThemeSettings.setTextColor(holder.historyDuration, themColor);
        // Display the item by item type.
        if (itemType.equals("0")) {
            holder.mExpandableDiaryText.setText(mEventItems
                    .get(position).get("text").toString());
            holder.historyDuration.setVisibility(View.GONE);
        } else {
            holder.historyDuration.setVisibility(View.VISIBLE);
            holder.historyInfo.setText(mEventItems.get(position).get("text").toString());
        }

        // "visible" is compared as text, so the Boolean true stored by addToList matches as
        // "true".
        if (mEventItems.get(position).get("visible").toString()
                .equals("true")) {
            if (!PublicFunction.isStringNullorEmpty(mEventItems
                    .get(position).get("info").toString())) {
                holder.historyDuration.setVisibility(View.VISIBLE);
                holder.historyDuration
                        .setText(mEventItems.get(position).get("info")
                                .toString());
                // For a diary the info is added below the text on a new line, so the separate
                // duration line stays hidden.
                if (itemType.equals("0")) {
                    holder.mExpandableDiaryText
                            .setText(mEventItems.get(position)
                                    .get("text").toString()
                                    + "\n"
                                    + mEventItems.get(position)
                                            .get("info")
                                            .toString());
                    holder.historyDuration.setVisibility(View.GONE);
                }
            } else {
                holder.historyDuration.setVisibility(View.GONE);
            }
        } else {
            holder.historyDuration.setVisibility(View.GONE);
        }
        // setting picture of diary
        int date_picture = Integer.parseInt(mEventItems.get(position)
                .get("picture").toString());
        if ("0".equals(itemType)) {
            // is diary
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.setImageResource(date_picture);
        } else {
            // An event counts as having a photo when "picture" is 0 and "uri" is longer than 4
            // characters; otherwise "picture" is shown as a resource.
            if (date_picture == 0 && mEventItems.get(position).get("uri").toString().length() > 4) {

                String path = mEventItems.get(position).get("uri").toString();
                File file = new File(path);
                // is image in memory card
                if (file.exists()) {
                    String filename = new File(path).getName();
                    Bitmap bitmap;
                    if (new File(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + filename).exists()) {
                        bitmap = BitmapFactory.decodeFile(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + filename);
                    } else {
                        bitmap = mAsyncImageLoader.changeToMinPictureLoader(path, 224,
                                224, filename);
                    }
                    // resize is required, out of memory
                    holder.image.setImageBitmap(bitmap);
                    // A white background with double_density padding on each side frames the
                    // photo.
                    holder.image.setBackgroundColor(Color.WHITE);
                    holder.image.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                            , mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                            , mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                            , mContext.getResources().getDimensionPixelSize(R.dimen.double_density));

                } else {
                    // the uri is a file name inside the image folder
                    if (!path.contains("BabyCareData")) {
                        // resize is required, out of memory
                        String completePath = BabyCareStaticConstant.IMAGE_PATH + "/" + path;
                        Bitmap bitmap;
                        if (new File(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + path).exists()) {
                            bitmap = BitmapFactory.decodeFile(BabyCareStaticConstant.MIN_IMAGE_PATH + "/" + path);
                        } else {
                            bitmap = mAsyncImageLoader.changeToMinPicture(completePath, 224,
                                    224, path);
                        }
                        holder.image.setImageBitmap(bitmap);
                        holder.image.setBackgroundColor(Color.WHITE);
                        holder.image.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                                , mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                                , mContext.getResources().getDimensionPixelSize(R.dimen.double_density)
                                , mContext.getResources().getDimensionPixelSize(R.dimen.double_density));
                    } else {
                        // A missing file under a BabyCareData path falls back to the "picture"
                        // resource with no frame.
                        holder.image.setImageResource(Integer
                                .parseInt(mEventItems.get(position)
                                        .get("picture").toString()));
                        holder.image.setBackgroundColor(Color.TRANSPARENT);
                        holder.image.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                // This is an event without an image.
                holder.image.setImageResource(Integer.parseInt(mEventItems
                        .get(position).get("picture").toString()));
                holder.image.setBackgroundColor(Color.TRANSPARENT);
                holder.image.setPadding(0, 0, 0, 0);
            }
        }
        // The view id becomes the row's "id", so "id" must parse as an int for every row that
        // reaches this line.
        itemViews[position].setId(Integer.parseInt(mEventItems
                .get(position).get("id").toString()));
        itemViews[position].setTag(-1, mEventItems
                .get(position).get("item_type").toString());
        return itemViews[position];
    }

    /**
     * Builds the maps for one calendar day by passing the day's bounds, the diary list from
     * bindDiaryToHash, the saved filter and the given sort code to HistoryDataFactory, and returns
     * its result.
     */
    public List<Map<String, Object>> setContentText(int sortTag, Calendar calendar) {
        // The deprecated Date constructor counts years from 1900, so the calendar year is reduced
        // by 1900 first.
        int year = calendar.get(Calendar.YEAR) - 1900;
        int month = calendar.get(Calendar.MONTH);
        int dayofMonth = calendar.get(Calendar.DATE);

        Date startDate = new Date(year, month, dayofMonth);
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        // The end bound is 23:59:59 of the same day with zero milliseconds, so the range covers
        // the day up to its last whole second.
        Date endDate = new Date(year, month, dayofMonth);
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);
        List<Map<String, Object>> diaryItemList = bindDiaryToHash(startDate,
                endDate);
        // The filter string comes from the FilterDialog.FILTER_VALUE preference with 0 as default;
        // an unknown sort code passes a null sort.
        return historyDataFactory.getHistoryEventInDay(mBabyID, startDate, endDate, diaryItemList,
                historyDataFactory.getHistoryEventFilterString(saveData.getInt(FilterDialog.FILTER_VALUE, 0)), getEventSortBySortTag(sortTag), 0, 0, 1);
    }

    /**
     * Returns a list with exactly one diary map for the range: the last row of the day's notes, or
     * a placeholder with id 0 when there are none.
     */
    public List<Map<String, Object>> bindDiaryToHash(Date startTime,
                                                     Date endTime) {
        List<Map<String, Object>> hash = new ArrayList<>();
        Map<String, Object> item;
        Cursor cursor = mDataCenter.getNoteInDay(mBabyID,
                startTime.getTime(), endTime.getTime(), " desc ");
        if (cursor.moveToFirst()) {
            // Only the last row of the " desc " ordered cursor is used; the other rows are
            // skipped.
            cursor.moveToLast();
            String text;
            // if is milestone or diary
            if (cursor.getShort(6) == 1) {
                String info;
                if (cursor.getString(7) != null) {
                    text = cursor.getString(7);
                } else {
                    text = "";
                }
                info = cursor.getString(5);
                item = addToList(cursor.getInt(0),
                        R.drawable.ic_milestone_bullet, true, info, text);
            } else {
                // A plain diary takes its text from column 5 and has no info.
                text = "" + cursor.getString(5);

                item = addToList(cursor.getInt(0),
                        R.drawable.ic_diary_bullet, false, null,
                        text);
            }
        } else {
            // With no notes the placeholder still carries the diary bullet and empty text.
            item = addToList(0, R.drawable.ic_diary_bullet,
                    false, null, "");
        }
        hash.add(item);
        // The cursor is closed on both paths before returning.
        cursor.close();
        return hash;
    }

    /**
     * @param diaryid      the id of the diary.
     * @param picture_type drawable resource of the item picture.
     * @param ismilestone  weather there is milestone involved
     * @param duration     duration
     * @param text         diary text note
     * @return a hashmap
     */
    private Map<String, Object> addToList(int diaryid, Integer picture_type,
                                          boolean ismilestone, String duration, String text) {
        // Keys match what getView reads; "item_type" "0" marks a diary row, so getView never reads
        // the null "uri" as a photo path.
        Map<String, Object> hash = new HashMap<>();
        hash.put("id", diaryid);
        hash.put("picture", picture_type);
        hash.put("text", text);
        hash.put("info", duration);
        hash.put("visible", ismilestone);
        hash.put("uri", null);
        hash.put("item_type", "0");
        return hash;
    }

    /**
     * Maps the five sort codes 0 to 4 to Event_Sort; any other value returns null.
     */
    private EnumManager.Event_Sort getEventSortBySortTag(int curreventSortTag) {
        switch (curreventSortTag) {
            case EVENT_SORTBY_EVENTTYPE_ASC:
                return EnumManager.Event_Sort.EVENTTYPE_ASC;
            case EVENT_SORTBY_STARTTIME_ASC:
                return EnumManager.Event_Sort.STARTTIME_ASC;
            case EVENT_SORTBY_STARTTIME_DESC:
                return EnumManager.Event_Sort.STARTTIME_DESC;
            case EVENT_SORTBY_ENDTIME_ASC:
                return EnumManager.Event_Sort.ENDTIME_ASC;
            case EVENT_SORTBY_ENDTIME_DESC:
                return EnumManager.Event_Sort.ENDTIME_DESC;
        }
        return null;
    }

    /**
     * Returns a step from 0 to 3 by screen size: each step needs both width and height at or above
     * 320, 400 or 800 pixels, and later checks override earlier ones, so a 480 by 800 screen gives
     * 2. mContext must be an Activity for the cast.
     */
    private int setCollapseTextSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ExpandTextSize = 0;
        if (metrics.widthPixels >= 320 && metrics.heightPixels >= 320) {
            ExpandTextSize = 1;
        }
        if (metrics.widthPixels >= 400 && metrics.heightPixels >= 400) {
            ExpandTextSize = 2;
        }
        if (metrics.widthPixels >= 800 && metrics.heightPixels >= 800) {
            ExpandTextSize = 3;
        }

        return ExpandTextSize;
    }

    /**
     * Adds a long-press handler that opens the hide dialog and returns the same view; returning
     * false leaves the long press unconsumed.
     */
    private ExpandableTextView initialStatisticsViews(ExpandableTextView textView) {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openOptionsDialogs(textView);
                return false;
            }
        });
        return textView;
    }


    /**
     * Confirming stores false under "enable_statistics_in_history", hides this row and refreshes
     * the list, whose statistics rows then stay hidden because getView reads the flag; cancel
     * changes nothing.
     */
    private void openOptionsDialogs(ExpandableTextView textView) {

        new AlertDialog.Builder(mContext)
                .setMessage(R.string.hide_daily_statistics)
                .setPositiveButton(R.string.ok,
                        (dialog, whichButton) -> {
                            SharedPreferences.Editor editor = saveData.edit();
                            editor.putBoolean("enable_statistics_in_history", false);
                            editor.apply();
                            textView.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        })
                .setNegativeButton(
                        R.string.cancel,
                        null)
                .show();

    }

    /**
     * Returns true if any character is a digit from 1 to 9, scanning from the end; zeros alone do
     * not count, so "0-10" gives true, "0-0" false, and an empty string false.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            char ch = str.charAt(i);
            if (ch <= '9' && ch >= '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * holder for Tag type result
     */
    static class TagHolder {
        TextView tagTime, babyAge;
        ImageView btnAddEvent, btnShare;
        LinearLayout tagRelativeLayout;

    }

    /**
     * Holder for a statistics row, kept as the view's tag.
     */
    static class StaticsHolder {
        ExpandableTextView mExpandableTextView;
    }

    /**
     * holder for diary and events.
     */
    static class ViewHolder {
        ImageView image;
        TextView historyInfo;
        TextView historyDuration;
        RelativeLayout relativeLayout;
        ExpandableTextView mExpandableDiaryText;
    }


}
