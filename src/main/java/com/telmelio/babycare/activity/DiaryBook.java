/*
 * Shows one baby's diary notes as a paged, searchable list with an action-bar picker for switching
 * babies. onResume resets paging, counts the baby's notes for the current query and loads the
 * first page synchronously. The scroll listener then starts a LoadPageTask whenever the last row
 * comes into view, and mIsLoading keeps only one page load running at a time. Tapping a row opens
 * a dialog to edit, share or delete the note, and deleting adjusts the paging counters. Choosing
 * another baby saves its ID in shared preferences, finishes the tracked activities and restarts
 * this screen.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.DiaryBookAdapter;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiaryBook extends AppCompatActivity {

    /**
     * Rebuilt in each onResume around mDiaryList, so later pages and deletions must go through
     * this list and then notify the adapter.
     */
    private DiaryBookAdapter mListAdapter;
    private Context mContext;
    /**
     * Rows currently shown; the background task and the delete dialog both change it, but only on
     * the UI thread.
     */
    private List<BabyDiary> mDiaryList = new ArrayList<BabyDiary>();
    /**
     * Read from preferences with 1 as the default, so it is 0 only when 0 was stored.
     */
    private int mBabyID;
    private DataCenter mDataCenter;
    private ListView mDiaryListView;
    /**
     * When true, onScroll does nothing; it is set while a page loads and stays set once every note
     * is loaded.
     */
    private boolean mIsLoading = false;
    /**
     * Number of notes for this baby and query, used as the upper bound for paging.
     */
    private int mTotalDiaryCount;
    /**
     * Page size for both the first synchronous load and each scroll-triggered load.
     */
    private static int BASE_LOADING_ITEM_COUNT = 25;
    /**
     * Rows loaded so far; LoadPageTask compares it with mTotalDiaryCount to decide whether paging
     * is finished.
     */
    private int mCurrentDiaryItemCount;
    /**
     * Database offset where the next page starts; it always moves forward by the size of the page
     * just requested.
     */
    private int offset;
    private SearchView searchView;
    /**
     * Kept so onPause can cancel a page load that is still running.
     */
    private LoadPageTask mLoadTask;
    /**
     * Truncated to the start of today in initialize; the add action looks up an existing note for
     * this day.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private SharedPreferences mSaveData;
    private int mBabySkin;
    private boolean is24TimeFormat;
    private boolean mIsFirstLoading = true;
    /**
     * Current search text; an empty string means every note for the baby is listed.
     */
    private String query = "";
    private int mSelectedItemPosition;
    private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
    /**
     * Stays -1 until the first navigation callback, which is then ignored.
     */
    private int mPosition = -1;
    /**
     * Baby IDs in the order of the action-bar items, so item index i stands for baby ids.get(i).
     */
    private ArrayList<Integer> ids;
    private boolean mIsChangeBaby = false;
    private BabyCarePlus mBabyCarePlus;
    private String mImgUri;
    private BabyInfo mBabyInfo;

    /**
     * Paging trigger: it fires when the last visible row is the last row in the adapter.
     */
    AbsListView.OnScrollListener listOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, final int position) {
        }

        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {

            // Example with 60 notes and offset 25: 25+25 is at most 60, so 25 rows load and offset
            // becomes 50; next time 50+25 exceeds 60, so 10 load and offset reaches 60.
            int loadItemCount;
            if (mIsLoading)
                return;
            // Only reacts when the bottom of the list is visible.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                Log.e("TAG", firstVisibleItem + ", " + visibleItemCount + ", " + totalItemCount);
                // Once the adapter holds every note, the else branch sets mIsLoading so later
                // scroll events return at once.
                if (totalItemCount < mTotalDiaryCount) {
                    if (BASE_LOADING_ITEM_COUNT > mTotalDiaryCount) {
                        loadItemCount = mTotalDiaryCount;
                    } else if ((offset + BASE_LOADING_ITEM_COUNT) > mTotalDiaryCount) {
                        loadItemCount = mTotalDiaryCount - offset;
                    } else {
                        loadItemCount = BASE_LOADING_ITEM_COUNT;
                    }
                    Integer integers[] = {loadItemCount, offset};
                    mLoadTask = new LoadPageTask();
                    mLoadTask.execute(integers);
                    // Offset moves forward as soon as the task starts, so the next request
                    // continues after this page even before its rows arrive.
                    offset += loadItemCount;
                } else {
                    mIsLoading = true;
                }
            }
        }

    };

    /**
     * The row view's ID is used as the note ID, and the position is kept so a later delete can
     * remove the same row.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            int noteID = v.getId();

            getDiary(noteID, position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_book);

        mContext = this;
        mDataCenter = new DataCenter(this);
        // The database is opened before initialize and initActionBar, because both query it.
        mDataCenter.openDataBase();
        initialize();
        Log.e("DiaryBook", "onCreate");
        initActionBar();

    }

    /**
     * Builds list navigation with an initially empty adapter and selects the item for the current
     * baby.
     */
    private void initActionBar() {
        actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this, new ArrayList<String>());
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
        getSupportActionBar().setListNavigationCallbacks(actionBarSpinnerAdapter, new ActionBarNavigationItemSelected());

        // The selected index comes from ids, so the spinner order must match the order of
        // getAllBabyIDs.
        ids = mDataCenter.getAllBabyIDs();
        if (mBabyID != 0) {
            getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
            changeBabyIcon(mBabyID);
        } else {
            getSupportActionBar().setSelectedNavigationItem(0);
            changeBabyIcon(0);
        }
    }

    /**
     * Finishes every non-null activity in ThemeSettings.activityList and empties the list; the
     * baby switch calls it before starting a fresh DiaryBook.
     */
    public static void restartBabyCareMain() {
        int activityCount = ThemeSettings.activityList.size();

        for (int i = 0; i < activityCount; i++) {
            if (ThemeSettings.activityList.get(i) != null) {
                ((Activity) ThemeSettings.activityList.get(i)).finish();
            }
        }

        ThemeSettings.activityList.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.baby_diary_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_record);
        searchView = (SearchView) searchItem.getActionView();
        ImageView icon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
        icon.setImageResource(R.drawable.ic_menu_search);
        mDiaryListView.setTextFilterEnabled(true);
        String searchHint = getString(R.string.search_babydiary_hint);
        searchView.setQueryHint(searchHint);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text clears the list's text filter and filters with an empty string, which
                // brings back the unfiltered rows.
                if (TextUtils.isEmpty(newText)) {
                    mDiaryListView.clearTextFilter();
                    mListAdapter.getFilter().filter("");
                } else {
                    mListAdapter.getFilter().filter(newText);
                }

                return true;
            }

        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // Returning false keeps the search view's default close handling after the add
                // item is shown again.
                MenuItem addItem = menu.findItem(R.id.add_record);
                addItem.setVisible(true);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add item is hidden while the search field is open.
                MenuItem addItem = menu.findItem(R.id.add_record);
                addItem.setVisible(false);
                searchView.requestFocus();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.add_record) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // Looks for a note already written today; if one exists, NoteEdit opens it, otherwise
            // -100 marks a new note.
            Cursor noteCursor = getDiaryCursorInDay(mCalendar);
            int noteID;
            if (noteCursor != null) {
                try {
                    if (noteCursor.moveToFirst()) {
                        // The first column holds the note ID
                        noteID = noteCursor.getInt(0);
                    } else {
                        // Set the note ID as -100
                        noteID = -100;
                    }
                } finally {
                    noteCursor.close();
                }
            } else {
                noteID = -100;
            }
            Intent intent = new Intent(this, NoteEdit.class);
            Bundle bundle = new Bundle();

            bundle.putInt(BabyCarePlus.NOTE_ID, noteID);

            // Only a new note gets a date, the current time taken in c, so NoteEdit can stamp it.
            if (noteID == -100) {
                bundle.putLong("currentDate", c.getTimeInMillis());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Sets the action-bar icon from the baby's image file; ID 0, a missing file or any exception
     * while reading the path leaves mImgUri null, and that null is passed to the adapter.
     */
    public void changeBabyIcon(int babyID) {

        if (babyID != 0) {
            mBabyInfo = mDataCenter.getBabyInfoByID(babyID);

            try {
                File file = new File(mBabyInfo.getImgUri());
                if (file.exists()) {
                    mImgUri = mBabyInfo.getImgUri();
                } else {
                    mImgUri = null;
                }

            } catch (Exception e) {
                mImgUri = null;
            }
        } else {
            mImgUri = null;
        }
        Bitmap bm = actionBarSpinnerAdapter.getBabyImage(mImgUri);
        BitmapDrawable bmd = new BitmapDrawable(bm);
        getSupportActionBar().setIcon(bmd);
    }

    /**
     * Loads the per-baby settings: the theme skin is stored under the baby ID as its key, and the
     * note total uses the current query.
     */
    private void initialize() {
        mDiaryListView = (ListView) findViewById(R.id.diary_book_listview);
        mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
        mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        is24TimeFormat = mSaveData.getBoolean("is24HoursFormat", false);
        mTotalDiaryCount = mDataCenter.getBabyDiaryCount(mBabyID, query);
        Log.e("CFDIAEY", mTotalDiaryCount + " mBabyID=" + mBabyID);
        mBabySkin =  mSaveData.getInt(mBabyID + "", 0);
        mDataCenter.getLatestLifeRecords(mBabyID);
        mDataCenter.getBabyInfoByID(mBabyID);
        mCalendar = TimeFormatter.getStartDatetimeOfDay(mCalendar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        mDataCenter.closeDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mIsLoading is reset here because a task cancelled in onPause never clears it.
        mIsLoading = false;
        offset = 0;
        mCurrentDiaryItemCount = BASE_LOADING_ITEM_COUNT;
        if (query == null)
            query = "";
        mTotalDiaryCount = mDataCenter.getBabyDiaryCount(mBabyID, query);
        mDiaryList.clear();

        // With fewer than 25 notes, for example 10, the first page asks for exactly 10 and offset
        // becomes 10.
        if (mTotalDiaryCount < BASE_LOADING_ITEM_COUNT) {
            mCurrentDiaryItemCount = mTotalDiaryCount;
        }

        loadDiaryData(mDataCenter, mDiaryList, mCurrentDiaryItemCount, offset, query);
        // The next page starts right after the items loaded so far
        offset = mCurrentDiaryItemCount;
        // A new adapter is set on every resume, so filters and scroll state start over.
        mListAdapter = new DiaryBookAdapter(this, mDiaryList);
        mDiaryListView.setAdapter(mListAdapter);
        mDiaryListView.setOnScrollListener(listOnScrollListener);
        mDiaryListView.setOnItemClickListener(listItemClickListener);

        ThemeSettings.setHomeListViewColor(mDiaryListView, mBabySkin, mContext);


        TextView babyDay = (TextView) findViewById(R.id.baby_day);
        Calendar birthday = Calendar.getInstance();
        // The header shows the baby's age, computed from the stored birth date up to now.
        BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
        birthday.setTimeInMillis(babyInfo.getBirthDate());
        babyDay.setText(Html.fromHtml(PublicFunction.getBabyAgeInfo(1, this, birthday, Calendar.getInstance(), 2)));
    }

    // Load data in specific interval
    private void loadDiaryData(DataCenter dataCenter, List<BabyDiary> diaryList, int count, int begin, String query) {
        if (count == 0) {
            return;
        }
        Log.e("Loading data", "count=" + count + " begin=" + begin);
        if ((this.query == null) || this.query.equals("")) {
            diaryList.addAll(dataCenter.getDiaryByOffset(mBabyID, count, begin));
        } else {
            diaryList.addAll(dataCenter.getDiarySearchResult(query, mBabyID, count, begin));
        }
    }


    /**
     * ID -1 is ignored. Otherwise the note is shown with its milestones as the title and its text
     * as the message, plus edit, share and delete buttons.
     */
    private void getDiary(final int noteID, final int position) {
        if (noteID == -1) {
            return;
        }
        BabyDiary diaryNote = mDataCenter.getBabyNoteByID(noteID);
        String note = diaryNote.getNote();
        String mileStones = diaryNote.getMileStonesContent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mileStones);
        builder.setMessage(note);

        builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DiaryBook.this, NoteEdit.class);
                Bundle bundle = new Bundle();
                bundle.putInt(BabyCarePlus.NOTE_ID, noteID);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        builder.setNeutralButton(R.string.share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The note is read again when Share is pressed, and nothing happens if it no
                // longer exists.
                BabyDiary diary = mDataCenter.getBabyNoteByID(noteID);
                if (diary == null) {
                    return;
                }

                Date date = new Date(diary.getCreateTime());
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                String subject = "Baby DIARY: "
                        + TimeFormatter.convertDateToStandard(date);
                String text = diary.getNote();
                share.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" + text
                        + "\n\n");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                share.setType("text/plain");
                try {
                    // The share chooser starts only when at least one activity can take a
                    // plain-text ACTION_SEND; any exception is printed and ignored.
                    Boolean hasActivity = getPackageManager()
                            .queryIntentActivities(share, 0).size() > 0;
                    if (hasActivity) {
                        startActivity(share);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog receives the same note ID and row position, and this
                // dialog closes.
                showConfirmDeleteDialog(noteID, position);
                dialog.cancel();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

    }

    private void showConfirmDeleteDialog(
            final int itemNoteID, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence deleteTitleResource = getString(R.string.delete);
        builder.setTitle(deleteTitleResource);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final CharSequence deleteMessageResource = getString(R.string.confirm_to_delete);
        builder.setMessage(deleteMessageResource);
        final CharSequence deleteSureMessageResource = getString(R.string.sure);
        builder.setPositiveButton(deleteSureMessageResource, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mDataCenter.deleteBabyNote(itemNoteID);
                // position is the row index captured when the row was tapped. The total is read
                // again, and the loaded count and next offset drop by one, so paging matches the
                // database.
                mDiaryList.remove(position);
                mCurrentDiaryItemCount--;
                offset--;

                mTotalDiaryCount = mDataCenter.getBabyDiaryCount(mBabyID, query);
                mListAdapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

        final CharSequence cancelResource = getString(R.string.cancel);
        // A null listener means Cancel just closes the dialog without deleting.
        builder.setNegativeButton(cancelResource, null);

        AlertDialog deleteAlertDialog = builder.create();
        deleteAlertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        mIsChangeBaby = mSaveData.getBoolean("is_changed_baby",false);

        if(mIsChangeBaby){
            Intent intent = new Intent(this, BabyCareMain.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the start and end of the given day and asks for that baby's notes in that range,
     * newest first.
     */
    private Cursor getDiaryCursorInDay(Calendar calendar) {

        Calendar startCal = TimeFormatter.getStartDatetimeOfDay(calendar);
        long startTimeInMillis = startCal.getTimeInMillis();
        Calendar endCal = TimeFormatter.getEndDatetimeOfDay(calendar);
        long endTimeInMillis = endCal.getTimeInMillis();

        return mDataCenter.getNoteInDay(mBabyID, startTimeInMillis, endTimeInMillis," desc ");
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        query = intent.getStringExtra(SearchManager.QUERY);
        doSearch(query);
    }

    private void doSearch(String query) {
        mDiaryList.clear();
    }

    /**
     * Loads one page off the UI thread. params[0] is the row count and params[1] is the database
     * offset.
     */
    private class LoadPageTask extends AsyncTask<Integer, Void, Void> {
        private int count;
        private final List<BabyDiary> page = new ArrayList<BabyDiary>();

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work, so scroll events stop starting new
            // tasks while this one runs.
            mIsLoading = true;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // This runs on a worker thread with its own DataCenter. Rows are read into page here
            // and reach mDiaryList and the adapter only in onPostExecute on the UI thread.
            loadDiaryData(new DataCenter(mContext), page, params[0], params[1], query);
            if (isCancelled()) {
                return null;
            }
            // count stays 0 when cancelled, but a cancelled task also never reaches onPostExecute.
            count = params[0];

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mDiaryList.addAll(page);
            mListAdapter.notifyDataSetChanged();
            mCurrentDiaryItemCount += count;

            // Example: 60 notes with 50 loaded plus a page of 10 gives 60, so loading stays
            // blocked for good; 35 of 60 unblocks it for the next scroll.
            if (mCurrentDiaryItemCount >= mTotalDiaryCount) {
                mIsLoading = true;
            } else {
                mIsLoading = false;
            }
        }

    }

    /**
     * Action-bar item positions are 0-based and made 1-based here. Positions up to the baby count
     * select a baby, and the next two open BabyInfoEdit to add or edit.
     */
    public class ActionBarNavigationItemSelected implements ActionBar.OnNavigationListener {
        @Override
        public boolean onNavigationItemSelected(int position, long itemId) {
            mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
            int babyCount = mDataCenter.getAllBabyInfo().size();
            position = position + 1;
            Bundle bundle = new Bundle();
            int size = 0;

            // Example with two babies: positions 1 and 2 are babies, 3 adds a new baby and 4 edits
            // the current one. With no current baby (ID 0), size is 1, so 2 adds and 3 edits.
            if (position > babyCount) {
                if (mBabyID == 0) {
                    if (position == 1) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_baby),Toast.LENGTH_SHORT).show();
                    }
                    size = 1;
                } else {
                    size = babyCount;
                }

                if (position == (size + 1)) {
                    Intent intent = new Intent(DiaryBook.this, BabyInfoEdit.class);
                    bundle.putBoolean(BabyCarePlus.IS_UPDATE, false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (position == (size + 2)) {
                    Intent intent = new Intent(DiaryBook.this, BabyInfoEdit.class);
                    mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSaveData.edit();
                    // Resets the image-drop flag in preferences before the current baby is edited.
                    editor.putBoolean("isDrop_image_uri", false);
                    editor.commit();

                    intent.putExtra(BabyCarePlus.IS_UPDATE, true);
                    intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
                    if (mBabyID != 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_baby),Toast.LENGTH_SHORT).show();
                    }
                }
                // After an add or edit entry is chosen, the current baby's item is selected again
                // so the spinner does not stay on the action entry.
                if (mBabyID != 0) {
                    getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
                } else {
                    getSupportActionBar().setSelectedNavigationItem(0);
                }
            } else {


                //避免進入頁面時會進入一次  並且判斷是不是選擇當前的小孩 如果是不需要重整頁面
                if (mPosition == -1) {
                    // Remembers the first position and does nothing else.
                    mPosition = position;
                    return false;
                } else {
                    int babyIndex = position - 1;
                    // Picking the baby already shown only refreshes the icon and keeps the list.
                    if (mBabyID == ids.get(babyIndex)) {
                        changeBabyIcon(ids.get(babyIndex));
                        return false;
                    } else {
                        // Another baby: tracked activities are finished, the new ID and
                        // is_changed_baby are committed, and DiaryBook is restarted so onCreate
                        // reads the new ID; onBackPressed uses the flag later.
                        restartBabyCareMain();
                        changeBabyIcon(ids.get(babyIndex));
                        SharedPreferences.Editor editor = mSaveData.edit();
                        editor.putInt(BabyCarePlus.BABY_ID, ids.get(babyIndex));
                        editor.putBoolean("is_changed_baby", true);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(DiaryBook.this, DiaryBook.class);
                        startActivity(intent);
                    }
                }
            }
            return false;
        }
    }


}
