/*
 * Shows and drives cloud backup and restore of the app's local SQLite database for the signed-in
 * user-pool user. onCreate builds the screen, stores this activity, its context and its
 * preferences in static fields, and starts an asynchronous user-detail fetch. The static methods
 * (refresh, showTextViewText, refreshInfo, refreshRestoreInfo, showAlertMessage, initRevertButton,
 * refershSyncInfo) reach the widgets only through those static fields and post their view changes
 * with runOnUiThread, so they work only after onCreate has run. Manual backup and restore go
 * through CloudBackAndRestore after a confirmation dialog. Automatic sync state is read from and
 * written to shared preferences, and turning it off cancels its service, notification and alarm.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobile.SignInHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobilehelper.auth.IdentityManager;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dd.processbutton.iml.ActionProcessButton;
import com.telmelio.babycare.amazon.CloudBackAndRestore;
import com.telmelio.babycare.amazon.TelerikUser;
import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.autocloudsync.AutoCloudSync;
import com.telmelio.babycareplus.autocloudsync.AutoCloudSyncService;
import com.telmelio.babycareplus.autocloudsync.TimeFormat;
import com.telmelio.babycareplus.dialog.AutoCloudSyncDialog;
import com.telmelio.util.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能：云备份恢复activity
 * </>
 * <p>
 * 包含子功能：自动及手动备份、恢复，查看恢复备份状态、最后一次手动备份时间。
 * </>
 */
public class CloudBackupAndRestoreActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag constant; LOG_TAG on the next line holds the same text as an instance field.
     */
    private static final String TAG = "CloudBackupAndRestoreActivity";
    String LOG_TAG = "CloudBackupAndRestoreActivity";

    /**
     * Request code kept for a download-selection result.
     */
    private static final int DOWNLOAD_SELECTION_REQUEST_CODE = 1;

    // AWS S3 对象和文件信息变量
    private List<S3ObjectSummary> s3ObjList;

    // 提供异步上传、下载和复制到Amazon S3的实用程序。
    private TransferUtility transferUtility;

    // 显示备份恢复进度条。
    private static ProgressDialog mProgressDialog;

    // 刷新页面进度条。
    private static ProgressDialog mRefreshDialog;

    // 所有控件定义。
    private static BabyCarePlus babyCarePlus;
    /**
     * Local database size text; static so that showTextViewText can update it from a background
     * callback.
     */
    private static TextView mLocalDataBaseSize;
    private static TextView mServerDataBaseSize;
    private LinearLayout mLinearLayout;
    private static ActionProcessButton mButtonBackup;
    private static ActionProcessButton mButtonRestore;
    private static TextView mServerTimesync;
    BabyCareSQLiteOpenHelper mDatabaseHelper;
    private TextView mTextViewLoacalDataBaseSize;
    private TextView mTextViewLocalLastModifiedTime;
    private TextView mTextViewServerDataBaseSize;
    private TextView mTextViewLocalStatusLabel;
    private TextView mTextviewServerStatusLabel;
    private TextView mTextViewServerLastBackupTimeLabel;
    private TextView mTextViewManuallyStatusLabel;
    private static TextView mAutoLastSyncTime;

    private static TextView mAutoLastSyncOperate;
    private static TextView mAutoLastSyncResult;
    private TextView mTextViewAutoStatusLabel;
    private static CheckBox mCheckBoxAutoSync;

    // 定义本地日期和时间的变量。
    private static final Date localBackUpDate = null;
    /**
     * Constant fixed at zero.
     */
    private static final long localBackUpTime = 0L;

    // Context定义。
    private static Context mContext;
    private LinearLayout mLocalLinearLayout;
    private LinearLayout mManuallyLinearLayout;

    // 宝宝ID。
    private int mBabyID;

    /**
     * When true, refreshInfo leaves the backup button's progress as it is; the confirm handler in
     * manuallySyncDialog sets it to false before a manual backup starts.
     */
    private static boolean isClickSyncBackupButton = false;
    /**
     * Same rule as above for the restore button: refreshRestoreInfo changes the progress only
     * while this is false.
     */
    private static boolean isClickSyncRestoreButton = false;
    private int mBabySkin;
    /**
     * Direction of the last confirmed manual sync, passed to CloudBackAndRestore.isExistInCloud:
     * true for backup, false for restore.
     */
    private static boolean isBackupOrRestore;
    private CognitoUser user;
    private IdentityManager identityManager;
    private String userName;
    /**
     * The running instance, set in onCreate, which the static methods use to reach the UI thread.
     */
    private static Activity mActivity;
    private LinearLayout mAutoLinearLayout;
    private LinearLayout mAutoInfoLinearLayout;
    private static TextView mAutoNextSyncTime;
    /**
     * Whether automatic sync counts as on. It is read again by refershSyncInfo to pick what the
     * next-sync line shows.
     */
    private static boolean isOpenSync = false;

    /**
     * App preferences named BabyCarePlus.PREFS_NAME, holding the login flag, the auto-sync
     * settings and the results that the static methods display.
     */
    private static SharedPreferences saveData;
    private TextView mTextViewLastSyncOperateLabel;
    private TextView mTextViewAutoLastSyncResultLabel;
    private TextView mTextViewAutoLastSyncTimeLabel;
    private TextView mTextViewAutoNextTimeLabel;

    private static Button mButtonRevertLastLocal;
    private static Button mButtonRevertLastCloud;

    /**
     * Helper that performs the manual backup and restore; created in onCreate with this activity.
     */
    private static CloudBackAndRestore mCloudBackAndRestore;
    private static TelerikUser mTelerikUser;

    /**
     * Local database file inside the app's data directory.
     */
    private static File mDataBaseFile;

    /**
     * Email of the signed-in user. It is filled only when refresh gets the user details, so it
     * stays null until the first successful fetch.
     */
    private static String userEmail;

    //此activity从OnCreate开始执行
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and setContentView, because the
        // layout's views are built with the theme that is active then.
        ThemeSettings.setTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudandrestore_activity_layout);
        // The S3 transfer helper is built from the activity context.
        transferUtility = AppHelper.getTransferUtility(this);
        // Loads the current user-pool user and the identity manager before anything else;
        // showLogoutDialog signs both of them out later.
        init();
        // The static fields are set before findView, which calls mContext.getResources(), and
        // before refresh, whose callbacks post through mActivity.
        mActivity = this;
        mContext = this;
        // 读完所有sharePreference数据。
        saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        // 读完所有的babyId数据。
        mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
        // The theme index is stored under the baby ID turned into a string, so each baby can have
        // its own skin; it defaults to 0. It must be read before findView, which colours every
        // view with it.
        mBabySkin = saveData.getInt(mBabyID + "", 0);
        // Created before refresh is called, because both refresh callbacks and showTextViewText
        // dismiss this dialog.
        mProgressDialog = new ProgressDialog(this);
        mCloudBackAndRestore = new CloudBackAndRestore(this);
        mDataBaseFile = FileUtils.getDBInData(mContext);
        // 设置控件。
        findView();
        // 初始化actionbar。
        initActionBar();

        mProgressDialog.setMessage( mContext.getString(R.string.loading_data));
        // This loading dialog is closed by showTextViewText once the first non-automatic refresh
        // succeeds, or by refresh when it fails.
        mProgressDialog.show();

        // Passing false makes the callbacks dismiss the loading dialog when the fetch ends.
        refresh(false);
        // 初始化子功能自动备份。

        initAutoSync();
    }


    /**
     * Adds the logout, help and refresh items that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.

        getMenuInflater().inflate(R.menu.select_authorization_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 获取所有子控件。
     */

    private void findView() {

        /** 本地信息栏。 */
        mTextViewLocalStatusLabel = (TextView) findViewById(R.id.local_statues_label);
        // Each label gets the text colour for the current baby's skin; mBabySkin is also used as
        // an index into ThemeSettings.theme_backgoround for the section backgrounds below.
        ThemeSettings.setTextColor(mTextViewLocalStatusLabel, mBabySkin);
        mTextViewLoacalDataBaseSize = (TextView) findViewById(R.id.local_database_size_label);
        ThemeSettings.setTextColor(mTextViewLoacalDataBaseSize, mBabySkin);
        mTextViewLocalLastModifiedTime = (TextView) findViewById(R.id.local_last_modified_time_label);
        ThemeSettings.setTextColor(mTextViewLocalLastModifiedTime, mBabySkin);

        /** 远程信息栏。 */
        mTextviewServerStatusLabel = (TextView) findViewById(R.id.server_statues_label);
        ThemeSettings.setTextColor(mTextviewServerStatusLabel, mBabySkin);
        mTextViewServerDataBaseSize = (TextView) findViewById(R.id.server_database_size_label);
        ThemeSettings.setTextColor(mTextViewServerDataBaseSize, mBabySkin);
        mTextViewServerLastBackupTimeLabel = (TextView) findViewById(R.id.server_last_backup_time_label);
        ThemeSettings.setTextColor(mTextViewServerLastBackupTimeLabel, mBabySkin);

        mTextViewAutoStatusLabel = (TextView) findViewById(R.id.auto_statues_label);
        ThemeSettings.setTextColor(mTextViewAutoStatusLabel, mBabySkin);
        mTextViewManuallyStatusLabel = (TextView) findViewById(R.id.manually_statues_label);
        ThemeSettings.setTextColor(mTextViewManuallyStatusLabel,mBabySkin);
        mTextViewAutoLastSyncTimeLabel = (TextView)findViewById(R.id.auto_last_sync_time_label);
        ThemeSettings.setTextColor(mTextViewAutoLastSyncTimeLabel, mBabySkin);
        mAutoLastSyncTime = (TextView)findViewById(R.id.auto_last_sync_time);
        ThemeSettings.setTextColor(mAutoLastSyncTime, mBabySkin);
        mTextViewLastSyncOperateLabel = (TextView)findViewById(R.id.auto_last_sync_operate_label);
        ThemeSettings.setTextColor(mTextViewLastSyncOperateLabel, mBabySkin);
        mAutoLastSyncOperate = (TextView)findViewById(R.id.auto_last_sync_operate);
        ThemeSettings.setTextColor(mAutoLastSyncOperate, mBabySkin);
        mTextViewAutoLastSyncResultLabel = (TextView)findViewById(R.id.auto_last_sync_result_label);
        ThemeSettings.setTextColor(mTextViewAutoLastSyncResultLabel, mBabySkin);
        mAutoLastSyncResult = (TextView)findViewById(R.id.auto_last_sync_result);
        ThemeSettings.setTextColor(mAutoLastSyncResult, mBabySkin);

        mServerTimesync = (TextView) findViewById(R.id.lasttime);
        mServerTimesync.setTextColor(mContext.getResources().getColor(R.color.green));
        mLinearLayout = (LinearLayout) findViewById(R.id.summary_layout);
        // mBabySkin has to be a valid index into theme_backgoround.
        mLinearLayout.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        // 手动备份恢复按钮和进度条。
        mButtonBackup = (ActionProcessButton) findViewById(R.id.btn_backup);
        // ENDLESS mode shows a running animation for any progress from 1 to 99; manuallySyncDialog
        // sets 50 when a sync starts, and refreshInfo sets 100 for success or -1 for error.
        mButtonBackup.setMode(ActionProcessButton.Mode.ENDLESS);
        mButtonRestore = (ActionProcessButton) findViewById(R.id.btn_recovery);
        mButtonRestore.setMode(ActionProcessButton.Mode.ENDLESS);
        mLocalDataBaseSize = (TextView) findViewById(R.id.local_database_size);
        mLocalDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));


        mServerDataBaseSize = (TextView) findViewById(R.id.server_database_size);
        mServerDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));

        mLocalLinearLayout = (LinearLayout) findViewById(R.id.local_layout);
        mLocalLinearLayout.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        // This field is declared further down, next to showTextViewText.
        mLocalModifiedTime = (TextView) findViewById(R.id.local_modified_time);
        mLocalModifiedTime.setTextColor(mContext.getResources().getColor(R.color.green));

        mManuallyLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_manually);
        mManuallyLinearLayout.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        mButtonBackup.setMode(ActionProcessButton.Mode.ENDLESS);

        // The two revert buttons stay hidden or shown according to preference flags;
        // initRevertButton sets their text and visibility.
        mButtonRevertLastLocal = (Button)findViewById(R.id.auto_button_revert_last_local);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonRevertLastLocal);
        mButtonRevertLastCloud = (Button)findViewById(R.id.auto_button_revert_last_cloud);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonRevertLastCloud);
        // The checkbox state comes from initAutoSync; its listener is attached only in onStart.
        mCheckBoxAutoSync = (CheckBox)findViewById(R.id.auto_checkbox);
        ThemeSettings.setCheckBoxColor(mBabySkin, mCheckBoxAutoSync);
        ThemeSettings.setCheckBoxTextColor(mBabySkin, mCheckBoxAutoSync);
        mAutoLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_auto);
        mAutoLinearLayout.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);

        // Panel with the last and next automatic sync details; shown only while auto sync is on.
        mAutoInfoLinearLayout = (LinearLayout)findViewById(R.id.linearlayout_auto_info);
        mAutoNextSyncTime = (TextView)findViewById(R.id.auto_next_sync_time);
        ThemeSettings.setTextColor(mAutoNextSyncTime, mBabySkin);
        mTextViewAutoNextTimeLabel = (TextView)findViewById(R.id.auto_next_sync_time_label);
        ThemeSettings.setTextColor(mTextViewAutoNextTimeLabel, mBabySkin);
    }

    /**
     * 设置并显示actionbar。
     */
    private void initActionBar() {

        // Assumes the theme supplies an action bar; the result is used without a null check.
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(true);
        ThemeSettings.setActionBarBackgroundColor(ab, mBabySkin, this);
        // The title is wrapped in an HTML font tag so that it shows in white whatever the skin
        // colour is.
        ab.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"+getString(R.string.cloud_synchronize)+"</font>"));
    }
    /**
     * Reads the saved auto-sync state and fills the checkbox, the info panel, the revert buttons
     * and the next and last sync lines. It runs in onCreate before onStart attaches the checkbox
     * listener, so the setChecked call here does not open AutoCloudSyncDialog.
     */
    private void initAutoSync(){
            // Auto sync counts as on only when it was enabled and the user is still logged in;
            // after a logout the login flag is false, so the checkbox comes up unchecked.
            isOpenSync=saveData.getBoolean("auto_cloud_sync",false)&&saveData.getBoolean("amazon_user_pool_login_status",false);
        mCheckBoxAutoSync.setChecked(isOpenSync);
        if(isOpenSync){
            mAutoInfoLinearLayout.setVisibility(View.VISIBLE);
        }else {
            mAutoInfoLinearLayout.setVisibility(View.GONE);
        }
        initRevertButton();
        getAutoNextSyncTime(isOpenSync);
        getAutoSyncInfo();
    }

    /**
     * Sets the next-sync line. It uses mActivity and saveData, so it needs onCreate to have run
     * first.
     */
    private static void getAutoNextSyncTime(final boolean isOpen){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isOpen){
                    // The broadcast flag shows whether the scheduled sync has been set up; until
                    // then the next time is counted from now instead of from a stored last sync.
                    boolean isSendBrocast=saveData.getBoolean("auto_cloud_sync_is_broadcast",false);
                    // When no last sync time is stored, the default is now.
                    long lastSyncTime=saveData.getLong("auto_cloud_last_sync_time",System.currentTimeMillis());
                    if(!isSendBrocast){
                        Log.i("TIME", "!isSendBrocast");
                        lastSyncTime=System.currentTimeMillis();
                    }
                    // Index into the auto_cloud_sync_integer_time resource array; it defaults to 2
                    // and must be within the array bounds.
                    int time_index=saveData.getInt("auto_cloud_sync_time_index",2);
                    int[] period = mContext.getResources().getIntArray(R.array.auto_cloud_sync_integer_time);
                    // 同步周期以小时为单位
                    String timeAfterString=TimeFormat.getTimeAfter(lastSyncTime+period[time_index]*3600000L,mContext);
                    // The period is in hours and is turned into milliseconds by multiplying by
                    // 3600000; for example, a 12-hour period adds 43,200,000 ms to the last sync
                    // time.
                    mAutoNextSyncTime.setText(timeAfterString);
                    // With sync on, the checkbox has no label, because the panel shows the
                    // details.
                    mCheckBoxAutoSync.setText("");
                }else {
                    mCheckBoxAutoSync.setText(mContext.getString(R.string.auto_cloud_sync_not_enable));
                }
            }
        });

    }
    /**
     * Fills the last automatic sync time, operation and result from preferences, showing failures
     * in red.
     */
    private static void getAutoSyncInfo(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The default of 0 marks that no automatic sync has run yet.
                long lastSyncTime=saveData.getLong("auto_cloud_last_sync_time",0L);
                // With no stored result, the default is success, so only a stored false turns the
                // fields red.
                boolean success=saveData.getBoolean("auto_cloud_last_sync_result",true);
                int operate=saveData.getInt("auto_cloud_last_sync_operate",AutoCloudSync.OPERATE_BACKUP);
                mAutoLastSyncTime.setTextColor(mContext.getResources().getColor(R.color.green));
                mAutoLastSyncResult.setTextColor(mContext.getResources().getColor(R.color.green));
                mAutoLastSyncOperate.setTextColor(mContext.getResources().getColor(R.color.green));
                com.telmelio.util.Log.i("ref", "ref   "+lastSyncTime);
                // When no sync has run, all three fields show N/A, whatever result and operation
                // values are stored.
                if(lastSyncTime==0){
                    //自动同步没有执行过
                    mAutoLastSyncTime.setText("N/A");
                    mAutoLastSyncResult.setText("N/A");
                    mAutoLastSyncOperate.setText("N/A");
                }else {
                    // Both branches show the relative time; only a failure switches the three
                    // fields to red.
                    if (success){
                        mAutoLastSyncTime.setText(TimeFormat.getTimerBefore(lastSyncTime,mContext));
                        mAutoLastSyncResult.setText(mContext.getString(R.string.success));
                    }else {
                        mAutoLastSyncTime.setText(TimeFormat.getTimerBefore(lastSyncTime,mContext));
                        mAutoLastSyncResult.setText(mContext.getString(R.string.failed));
                        mAutoLastSyncResult.setTextColor(mContext.getResources().getColor(R.color.red));
                        mAutoLastSyncTime.setTextColor(mContext.getResources().getColor(R.color.red));
                        mAutoLastSyncOperate.setTextColor(mContext.getResources().getColor(R.color.red));
                    }
                    // 1 表示备份，其他表示恢复
                    if(operate== AutoCloudSync.OPERATE_BACKUP){
                        // Any stored value other than AutoCloudSync.OPERATE_BACKUP is shown as a
                        // recovery.
                        mAutoLastSyncOperate.setText(mContext.getString(R.string.cloud_data_backup));
                    }else {
                        mAutoLastSyncOperate.setText(mContext.getString(R.string.cloud_data_recovery));
                    }
                }
            }
        });
    }
    /**
     * Shows or hides the two buttons that go back to the last local copy or the last cloud
     * version. It is public and static so that it can be called after a sync finishes.
     */
    public static void initRevertButton(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This flag means a local copy of the database was kept when an automatic restore
                // ran.
                boolean revertLocal=saveData.getBoolean("auto_cloud_sync_local_backup_after_restore",false);
               final String NA = "N/A";
                if(revertLocal){
                    //有最近的本地备份
                    File file = FileUtils.getDBfileInSd(mContext, "BabyCareLastLocal.db");
                    Log.d("SSS", "run: " + revertLocal);
                    String time;
                    // The time and size come from the saved file itself; if the flag is set but
                    // the file is gone, the button shows N/A and stays visible.
                    if(file.exists()){
                        // The size is divided by 1024.0, so it keeps its fraction; for example,
                        // 2048 bytes shows as 2.0KB.
                        time = TimeFormat.formatTime(file.lastModified(), mContext)+"  " + file.length() / 1024.0 + "KB";
                    }else {
                        time = NA;
                    }
                    mButtonRevertLastLocal.setText(time+"\n"+mContext.getString(R.string.restore_last_local_version));
                    mButtonRevertLastLocal.setVisibility(View.VISIBLE);
                }else {
                    mButtonRevertLastLocal.setVisibility(View.GONE);
                }
                // This flag means a previous cloud version was recorded when an automatic backup
                // ran.
                boolean revertCloud=saveData.getBoolean("auto_cloud_sync_local_backup_after_backup",false);
                String usernameUpload=saveData.getString("amazon_upload_username","");
                String currentUsername=saveData.getString("amazon_user_pool_username","");
                 // The cloud button is shown only when the account that uploaded matches the
                 // current account and both names are non-empty, so one user never sees another
                 // user's version.
                 if (revertCloud&&usernameUpload.equals(currentUsername)&&!TextUtils.isEmpty(usernameUpload)&&!TextUtils.isEmpty(currentUsername)){
                     long time=saveData.getLong("cloud_db_last_version_last_modified",0);
                     long size=saveData.getLong("cloud_db_last_version_size",0);
                     String string;
                     // A stored time or size of 0 means the version details are unknown, so N/A is
                     // shown.
                     if(time==0||size==0){
                          string = NA;
                     }else {
                          string = TimeFormat.formatTime(time, mContext) + "  " + size / 1024.0 + "KB";
                     }

                     mButtonRevertLastCloud.setText(string+"\n"+mContext.getString(R.string.restore_last_cloud_version));
                     mButtonRevertLastCloud.setVisibility(View.VISIBLE);
                 }else {
                     mButtonRevertLastCloud.setVisibility(View.GONE);
                 }
                com.telmelio.util.Log.i("BUTTON", revertLocal + "  " +revertCloud);
            }
        });
    }

    /**
     * Returns true for every item, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // 退回主界面。
            case android.R.id.home:
                // Clears the activities above the main screen instead of just popping this one.
                Intent intent = new Intent(this, BabyCareMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menu_logout:
                //go to alert Dialog
                showLogoutDialog();
                break;
            case R.id.menu_help:
                showHelpDialog();
                break;
            // The spinner opened here is closed by refresh(false) when the user details arrive
            // or their fetch fails.
            // Sync info comes from preferences and is updated right away.
            case R.id.menu_refresh:
                showRefreshDialog(true);
                refershSyncInfo();
                refresh(false);
                break;

            default:
                break;

        }
        // Returning true marks the menu event as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first; the main screen is then started with CLEAR_TOP so
        // the user always lands on it.
        super.onBackPressed();

        Intent intent = new Intent(this, BabyCareMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 等待activity调用，且没有停止。
     */
    @Override
    protected void onStart() {

        // Listeners are attached here rather than in onCreate, so the checkbox state set by
        // initAutoSync is already in place and does not fire onCheckedChanged.
        super.onStart();

        // 设置备份恢复按钮监听器。
        mButtonBackup.setOnClickListener(this);
        mButtonRestore.setOnClickListener(this);
        mCheckBoxAutoSync.setOnCheckedChangeListener(this);
        mButtonRevertLastLocal.setOnClickListener(this);
        mButtonRevertLastCloud.setOnClickListener(this);

    }

    /**
     * Turning the checkbox on shows the info panel and opens AutoCloudSyncDialog, which gets the
     * checkbox. Turning it off clears the saved flags and stops every part of the scheduled sync.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId()==R.id.auto_checkbox){
            SharedPreferences.Editor editor = saveData.edit();
            // Sets the checkbox to the state it already has; setChecked does not notify the
            // listener again when the state is unchanged.
            mCheckBoxAutoSync.setChecked(isChecked);
            isOpenSync=isChecked;
            if(isChecked){
                mAutoInfoLinearLayout.setVisibility(View.VISIBLE);
            }else {
                mAutoInfoLinearLayout.setVisibility(View.GONE);
            }

            if(isChecked){
                getAutoNextSyncTime(isOpenSync);
                getAutoSyncInfo();
                // Here enabling only opens the dialog; nothing in this branch writes
                // auto_cloud_sync to preferences.
                new AutoCloudSyncDialog(mContext,mBabySkin,mCheckBoxAutoSync).show();
            }else {
                mCheckBoxAutoSync.setText(getString(R.string.auto_cloud_sync_not_enable));
                // Clearing both flags makes initAutoSync and getAutoNextSyncTime treat sync as off
                // the next time the screen opens.
                editor.putBoolean("auto_cloud_sync_is_broadcast",false);
                editor.putBoolean("auto_cloud_sync",false);
                editor.commit();
                //关闭broadcast，清除
                NotificationManager notificationManager=(NotificationManager)mContext.getSystemService(NOTIFICATION_SERVICE);
                // Removes any notification still shown by the sync service.
                notificationManager.cancel(AutoCloudSyncService.NOTIFICATION_ID);

                Intent startService = new Intent(mContext,AutoCloudSyncService.class);
                mContext.stopService(startService);
                Intent broadcast = new Intent(AutoCloudSyncService.ACTION_AUTO_CLOUD_SYNC);
                // AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so
                // the action and the request code must be the same as those used when the sync was
                // scheduled.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, AutoCloudSyncService.REQUEST_CODE, broadcast, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager =(AlarmManager)mContext.getSystemService(ALARM_SERVICE);

                alarmManager.cancel(pendingIntent);

            }

        }
    }
    /**
     * Routes the manual and revert buttons; the manual buttons go through a confirmation dialog
     * first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                manuallySyncDialog(true);

                break;
            case R.id.btn_recovery:
                manuallySyncDialog(false);
                break;
            case R.id.auto_button_revert_last_local:
                // Mode 0 restores the kept local copy and needs no account, so it passes null.
                new AutoCloudSync(mContext).restoreCheckedFile(mContext,0,null);
                break;
            case R.id.auto_button_revert_last_cloud:
                // Mode 1 restores the previous cloud version for userEmail, which is null until
                // refresh has loaded the user details.
                new AutoCloudSync(mContext).restoreCheckedFile(mContext,1,userEmail);
                break;
            default:
                break;
        }

    }
    /**
     * Asks for confirmation, then starts a manual backup (isBackup true) or restore (false) and
     * disables that button so it cannot be started twice. Cancelling changes nothing.
     */
    private void manuallySyncDialog(final boolean isBackup){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(isBackup){
            builder.setMessage(mContext.getString(R.string.manually_cloud_backup_dialog_tip));
        }else {
            builder.setMessage(mContext.getString(R.string.manually_cloud_restore_dialog_tip));
        }

        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Clearing the click flag lets refreshInfo or refreshRestoreInfo later show the
                // final progress on this button.
                if(isBackup){ //如果是backup
                    isBackupOrRestore=true;
                    isClickSyncBackupButton=false;
                    // For backup, the button enters its in-progress state before isExistInCloud is
                    // called; for restore, the call comes first.
                    mButtonBackup.setProgress(50);
                    mCloudBackAndRestore.isExistInCloud(isBackupOrRestore,mActivity,userEmail);
                    mButtonBackup.setEnabled(false);
                }else {
                    isBackupOrRestore=false;
                    isClickSyncRestoreButton=false;
                    mCloudBackAndRestore.isExistInCloud(isBackupOrRestore,mActivity,userEmail);
                    mButtonRestore.setProgress(50);
                    mButtonRestore.setEnabled(false);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }
    /**
     * Logout clears the saved login flag before signing out, so initAutoSync later reports auto
     * sync as off.
     */
    private void showLogoutDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mContext.getString(R.string.user_logout_telerik));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                SharedPreferences.Editor editor = saveData.edit();
                editor.putBoolean("amazon_user_pool_login_status", false);
                editor.commit();
                // Signs out both the user-pool user loaded in init and the identity manager, then
                // starts a new sign-in before opening the cloud login screen.
                user.signOut();
                identityManager.signOut();
                identityManager.signInOrSignUp(CloudBackupAndRestoreActivity.this, new SignInHandler());
                Intent intent = new Intent();
                // This screen is finished so that back does not return to a signed-out session.
                intent.setClass(CloudBackupAndRestoreActivity.this, CloudLoginActivity.class);
                mContext.startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    /**
     * Must run before anything uses user or identityManager; onCreate calls it right after
     * setContentView.
     */
    private void init() {

        // The user object is looked up by the current user name.
        userName = AppHelper.getCurrUser();
        user = AppHelper.getPool().getUser(userName);
        identityManager = AWSMobileClient.defaultMobileClient().getIdentityManager();
    }
    private void showHelpDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mContext.getString(R.string.auto_cloud_sync_help));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Fetches the signed-in user's attributes in the background and passes the cloud size and
     * backup time to showTextViewText, together with the local database size and time. With isAuto
     * false, both callbacks close the refresh spinner, and the loading dialog is dismissed either
     * by showTextViewText or by onFailure.
     */
    public static void refresh(final boolean isAuto){
        Log.d("YYY", "开始刷新界面");
        // Both callbacks may run off the UI thread; they reach the widgets only through methods
        // that post to runOnUiThread.
        final GetDetailsHandler getDetailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {

                Log.d("YYY", "成功获得用户属性");
                // Store details in the AppHandler
                AppHelper.setUserDetails(cognitoUserDetails);

                // The details are read back from AppHelper after being stored there, so
                // refreshRestoreInfo can read the same attributes later.
                Map<String,String> attrMap=AppHelper.getUserDetails().getAttributes().getAttributes();
                // This is the only place userEmail is set, so restore and revert calls use the
                // account of the last successful refresh.
                userEmail=attrMap.get("email").toString();
                File dbFile = FileUtils.getDBInData(mContext);

                // A missing or empty size attribute leaves size at 0, which showTextViewText shows
                // as N/A; for example, 204800 becomes 200KB.
                String serverSize = attrMap.get("custom:DB_File_Size")!=null?attrMap.get("custom:DB_File_Size").toString():null;
                long size=0;
                if(!TextUtils.isEmpty(serverSize)){
                    size= Long.parseLong(serverSize);
                }
                // Unlike the size, an empty time string is still passed to Long.parseLong; only
                // null is skipped.
                String time = attrMap.get("custom:Modified_At")!=null?attrMap.get("custom:Modified_At").toString():null;
                long modifed=0;
                if(time!=null){
                    modifed = Long.parseLong(time);
                }
                // A time of 0 leaves the date null, which showTextViewText treats as no backup.
                Date modifedDate=null;
                if(modifed != 0)
                    modifedDate=new Date(modifed);

                // The local side uses the file's own last-modified time and length, so any write
                // to the database changes both.
                Date localDate=new Date(dbFile.lastModified());


                // With isAuto true, this refresh comes from the automatic sync, so no dialog is
                // touched.
                showTextViewText(size, dbFile.length(),modifedDate,localDate,isAuto);
                if(!isAuto) {
                    showRefreshDialog(false);
                }
            }

            // On failure the isAuto check means only a refresh the user asked for closes its
            // dialogs.
            @Override
            public void onFailure(Exception exception) {

                // Fetch user details failed, check exception for the cause
                Log.d("YYY", "获得属性失败");
                // The screen keeps its last texts; the loading dialog and spinner close as on success.
                if(!isAuto) {
                    mProgressDialog.dismiss();
                    showRefreshDialog(false);
                }
            }
        };
        // The user is looked up again here, so this static method does not depend on the instance
        // field filled by init.
        AppHelper.getPool().getUser(AppHelper.getCurrUser()).getDetailsInBackground(getDetailsHandler);
    }
    /**
     * Redraws every preference-based auto-sync field; unlike refresh, it needs no network.
     */
    public static void refershSyncInfo(){
        initRevertButton();
        getAutoNextSyncTime(isOpenSync);
        getAutoSyncInfo();
    }
    /**
     * Finishes the backup button's progress after a manual backup: 100 on success, -1 on failure.
     * When isAuto is true, nothing changes.
     */
    public static void refreshInfo(final boolean status, final boolean isAuto ) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The if(!isAuto) has no braces and covers the whole status if/else, so an
                // automatic call does nothing.
                if(!isAuto)
                if(status) {
                // A set click flag skips the update, leaving the button as it is.
                if(isClickSyncBackupButton){
                    return;
                }
                    mButtonBackup.setProgress(100);

                }else {
                    if(isClickSyncBackupButton){
                        return;
                    }
                    mButtonBackup.setProgress(-1);
                }

            }
        });
    }
    /**
     * Finishes the restore button's progress like refreshInfo does, then copies the cloud
     * modification time into preferences.
     */
    public static void refreshRestoreInfo(final boolean status, final boolean isAuto ) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without braces, if(!isAuto) covers only the progress if/else; the attribute copy
                // below runs on every call, automatic or not.
                if(!isAuto)
                if(status) {
                    if(!isClickSyncRestoreButton){
                        mButtonRestore.setProgress(100);
                    }

                }else {
                    if(!isClickSyncRestoreButton){
                        mButtonRestore.setProgress(-1);
                    }
                }
                // Reads the attributes stored by the last successful refresh in AppHelper.
                Map<String,String> attrMap=AppHelper.getUserDetails().getAttributes().getAttributes();
                if(attrMap.get("custom:Modified_Time_Millis")!=null)
                {
                    String modifiedTimeStr=attrMap.get("custom:Modified_Time_Millis").toString();
                    long lastCloudModifiedTime=Long.parseLong(modifiedTimeStr);
                    // Stored as last_cloud_sync_time only when the attribute is present; otherwise
                    // the old value stays.
                    SharedPreferences.Editor editor=saveData.edit();
                    editor.putLong("last_cloud_sync_time",lastCloudModifiedTime);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Shows the local database's last modified time; set in findView and updated by
     * showTextViewText.
     */
    private static TextView mLocalModifiedTime;

    /**
     * 显示本地数据库大小，远程数据库大小，以及远程备份时间和本地最后修改时间。
     *
     * @param serverDatabaseSize 远程数据库大小
     * @param localDataBaseSize 本地数据库大小
     * @param serverDate 远程最后备份时间，没有备份时为null
     * @param localModifiedDate 本地数据库最后修改时间
     * @param isAuto 为false时关闭加载进度条
     */

    public static void showTextViewText(final long serverDatabaseSize,
                                        final long localDataBaseSize, final Date serverDate,final Date localModifiedDate ,final boolean isAuto) {
        // All view changes run on the UI thread, because refresh calls this method from a
        // background callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {



                // Both sizes are narrowed to int before they are compared and divided.
                int server = Long.valueOf(serverDatabaseSize).intValue();// 远程数据库的大小。
                int local = Long.valueOf(localDataBaseSize).intValue();// 本地数据库的大小。
                // 远程没有备份时显示N/A，否则较大的一方显示红色字体。
                if (server == 0) {

                    // A server size of 0 means no backup: both sides show green and the server
                    // shows N/A.
                    mLocalDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mServerDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mLocalDataBaseSize.setText(local /1024 + "KB");
                    mServerDataBaseSize.setText("N/A");
                } else if (server < local) {

                    // The larger side is shown in red; for example, a server size of 204800 and a
                    // local size of 307200 show the local side as 300KB in red and the server as
                    // 200KB in green. Integer division cuts off the fraction, so 1500 bytes shows
                    // as 1KB.
                    mLocalDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.red));
                    mServerDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mLocalDataBaseSize.setText(local /1024 + "KB");
                    mServerDataBaseSize.setText(server /1024 + "KB");
                } else if (server == local) {
                    mLocalDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mServerDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mLocalDataBaseSize.setText(local /1024 + "KB");
                    mServerDataBaseSize.setText(server /1024 + "KB");
                }else if (server > local) {
                    mLocalDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.green));
                    mServerDataBaseSize.setTextColor(mContext.getResources().getColor(R.color.red));
                    mServerDataBaseSize.setText(server /1024 + "KB");
                    mLocalDataBaseSize.setText(local /1024 + "KB");
                }
                // 判断是否有备份时间，如果有则比较时间


                if(serverDate == null) {
                    // With no server date, the server time shows N/A and the local time shows in
                    // green; otherwise the later of the two dates is shown in red.
                    mServerTimesync.setTextColor(mContext.getResources().getColor(R.color.green));
                    mLocalModifiedTime.setTextColor(mContext.getResources().getColor(R.color.green));

                    mServerTimesync.setText("N/A");
                    mLocalModifiedTime.setText(TimeFormat.formatTime(localModifiedDate, mContext));
                /* 本地修改时间晚于服务器时，本地时间显示红色 */
                }else if (localModifiedDate.after(serverDate)){
                    mLocalModifiedTime.setText(TimeFormat.formatTime(localModifiedDate, mContext));
                    mLocalModifiedTime.setTextColor(mContext.getResources().getColor(R.color.red));
                    mServerTimesync.setText(TimeFormat.formatTime(serverDate, mContext));
                    mServerTimesync.setTextColor(mContext.getResources().getColor(R.color.green));
                /* 时间相同 */
                } else if (localModifiedDate.equals(serverDate)){
                    mLocalModifiedTime.setText(TimeFormat.formatTime(localModifiedDate, mContext));
                    mLocalModifiedTime.setTextColor(mContext.getResources().getColor(R.color.green));
                    mServerTimesync.setText(TimeFormat.formatTime(serverDate, mContext));
                    mServerTimesync.setTextColor(mContext.getResources().getColor(R.color.green));
                /* 服务器时间大于本地最后修改时间 */
                } else if (serverDate.after(localModifiedDate)) {
                    // The timestamp for our local database.
                    mLocalModifiedTime.setText(TimeFormat.formatTime(localModifiedDate, mContext));
                    mLocalModifiedTime.setTextColor(mContext.getResources().getColor(R.color.green));
                    mServerTimesync.setText(TimeFormat.formatTime(serverDate, mContext));
                    mServerTimesync.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }

        });
// This runs on the calling thread, right after the UI work has been queued and not after it
// finishes; only a refresh the user asked for closes the loading dialog.
if(!isAuto) {
    mProgressDialog.dismiss();
}

    }

    /**
     * 显示AlertDialog。
     *
     * @param message
     */

    public static void showAlertMessage(final String message) {

        // Shows a message over this screen for a sync result; nothing is shown if another activity
        // is on top.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // 判断当前activity是不是最顶层的。
                babyCarePlus = (BabyCarePlus) mContext.getApplicationContext();

                // Checks by activity name through the application object, which is cast to
                // BabyCarePlus.
                if (babyCarePlus.isTopActivity("CloudBackupAndRestoreActivity")) {

                    // The dialog is built on the stored context, which is this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(message);
                    builder.setTitle(R.string.app_name);
                    // 当点击Positive 回到此activity。
                    builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming restarts this activity, so onCreate runs again and
                            // reloads sizes, times and auto-sync state after the sync.
                            dialog.dismiss();
                            ((Activity) mContext).finish();
                            Intent intent = new Intent();
                            intent.setClass(mContext, CloudBackupAndRestoreActivity.class);
                            mContext.startActivity(intent);

                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }

            }
        });

    }

    /**
     * true creates and shows a new spinner; false dismisses the most recent one, if there is one.
     */
    public static void showRefreshDialog(final boolean isShow){

        // Only the last dialog created is kept, so if true is passed twice before false, the first
        // spinner can no longer be dismissed here.
        if(!isShow){
            if(mRefreshDialog!=null){
                mRefreshDialog.dismiss();
            }
        }else {
            mRefreshDialog = new ProgressDialog(mContext);
            mRefreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mRefreshDialog.setIndeterminate(true);
            mRefreshDialog.setMessage(mContext.getString(R.string.loading_data));
            // The spinner cannot be cancelled by the user; it closes only through a false call,
            // which refresh makes when its fetch ends.
            mRefreshDialog.setCancelable(false);
            mRefreshDialog.show();
        }



    }


}
