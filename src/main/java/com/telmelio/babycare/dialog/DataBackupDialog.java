/*
 * Shows a themed backup dialog where the user picks a target folder and chooses which items to
 * copy: the database, the settings file and the current baby's picture. The copies can then be
 * handed to another app through a send intent. The constructor reads preferences, opens the
 * DataCenter, inflates and binds the layout, fills in the path and shows a separate AlertDialog
 * built around that view. The browse button opens a FolderPicker whose callback writes the chosen
 * folder into the static path and the text field. The OK button reads the text field and check
 * boxes and passes them to dataBackup.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DataBackupDialog extends AlertDialog {
    private Context mContext;
    private View mOutputView;
    private TextView mDescription;
    private EditText mEditTextPath;
    private Button mBtnBrowse;
    /**
     * Static, so every instance shares it; the constructor and the folder picker set it, but
     * dataBackup is given the text field's content instead.
     */
    public static String mBackupPath;
    private CheckBox mCheckBoxSend;
    /**
     * Reuses the DataCenter's shared helper when one exists, otherwise creates its own.
     */
    BabyCareSQLiteOpenHelper mDatabaseHelper;
    private int mBabyID;
    private int mBabySkin;
    private DataCenter mDataCenter;
    private CheckBox mCbxDatabase;
    private CheckBox mCbxBabyPicture;
    private CheckBox mCbxSettingInfo;
    private DialogInterface.OnClickListener mListener;
    private SharedPreferences mSharedPreferences;
    private FolderPicker mFolderDialog;

    /**
     * Builds and shows its own dialog, so callers need not call show(); the buttons and listeners
     * belong to the built dialog, not to this instance.
     */
    public DataBackupDialog(Context context, int theme) {
        super(context, theme);
        mContext  = context;
        mSharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);

        if (DataCenter.getSQLITE_OPENHELPER() == null) {
            mDatabaseHelper = new BabyCareSQLiteOpenHelper(mContext);
        } else {
            mDatabaseHelper = DataCenter.getSQLITE_OPENHELPER();
        }
        mDataCenter = new DataCenter(mContext);
        mDataCenter.openDataBase();

        // Defaults to baby ID 1; the skin is stored under the ID itself as key, so baby 2 reads
        // its skin from key "2", defaulting to 0.
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);
        mOutputView = LayoutInflater.from(mContext).inflate(R.layout.backandrestore,null);
        findViews();

        mDescription.setText(context.getString(R.string.choose_a_folder));
        // Falls back to the storage root plus "/BabyCareData" when the preference key
        // "sdcard/BabyCareData" holds no saved path.
        String defaultPath = FileUtils.getStoragePath(context, true) + "/BabyCareData";
        mEditTextPath.setText(mSharedPreferences.getString("sdcard/BabyCareData", defaultPath));
        mBackupPath = mSharedPreferences.getString("sdcard/BabyCareData", defaultPath);
        mBtnBrowse.setOnClickListener(mBrowseButtonOnClickListener);
        // Must run after findViews, since it colors the views that method binds.
        setViewBackground();

        // skin 3 is the black theme
        new AlertDialog.Builder(
                new ContextThemeWrapper(mContext, mBabySkin == 3 ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme))
                .setView(mOutputView)
                .setTitle(context.getString(R.string.data_backup))
                .setPositiveButton(context.getString(R.string.ok),onOkListener)
                .setNegativeButton(context.getString(R.string.cancel),btnCancelClickListener)
                .create()
                .show();
    }

    /**
     * Applies the current skin's colors to the description, the four check boxes and the browse
     * button.
     */
    private void setViewBackground() {
        ThemeSettings.setTextColor(mDescription, mBabySkin);

        ThemeSettings.setCheckBoxTextColor(mBabySkin, mCheckBoxSend);
        ThemeSettings.setCheckBoxTextColor(mBabySkin, mCbxSettingInfo);
        ThemeSettings.setCheckBoxTextColor(mBabySkin, mCbxDatabase);
        ThemeSettings.setCheckBoxTextColor(mBabySkin, mCbxBabyPicture);

        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnBrowse);
    }

    View.OnClickListener mBrowseButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Refuses to open the picker when the storage root cannot be written, showing a toast
            // instead.
            File file = new File(FileUtils.getStoragePath(mContext, true));
            if (!file.canWrite()) {
                Toast.makeText(mContext, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                return;
            }

            // The callback reads mFolderDialog, which is assigned just below before show(), so it
            // is set by the time a folder is chosen.
            mListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mBackupPath = mFolderDialog.getPath();
                    Toast.makeText(mContext, mFolderDialog.getPath(), Toast.LENGTH_LONG).show();
                    mEditTextPath.setText(mBackupPath);
                }
            };
            mFolderDialog = new FolderPicker(mContext, mListener, 0);
            mFolderDialog.show();
        }
    };

    /**
     * Every ID must exist in the backandrestore layout; a missing one leaves its field null and
     * the later theme calls would fail.
     */
    private void findViews() {
        mBtnBrowse = ((Button) mOutputView.findViewById(R.id.brower));
        mEditTextPath = ((EditText) mOutputView.findViewById(R.id.path));
        mCheckBoxSend = ((CheckBox) mOutputView.findViewById(R.id.data_output_mail));
        mCbxSettingInfo = ((CheckBox) mOutputView.findViewById(R.id.cbx_setting_info));
        mCbxBabyPicture = ((CheckBox) mOutputView.findViewById(R.id.cbx_baby_picture));
        mCbxDatabase =((CheckBox) mOutputView.findViewById(R.id.cbx_database));
        mDescription = ((TextView) mOutputView.findViewById(R.id.description));
    }

    DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // An IOException is printed and shown as a failure, and the dialog closes either way.
            try {
                // The path comes from the text field, so a manual edit overrides the folder picked
                // with the browse button.
                dataBackup(mEditTextPath.getText().toString(), mCbxSettingInfo.isChecked(),
                        mCbxBabyPicture.isChecked(), mCbxDatabase.isChecked());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Does nothing extra; the AlertDialog dismisses itself when a button is pressed.
     */
    DialogInterface.OnClickListener btnCancelClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Runs up to three copy steps in order (database, settings, picture), collecting a URI for
     * each file copied, then optionally sends them. IOExceptions from copying propagate to the
     * caller, and the method returns true in every other case. This includes an unwritable folder,
     * where nothing is copied and no message appears.
     */
    public boolean dataBackup(String path, boolean isBackSetting, boolean isBackBabyIcon,
                              boolean isBackDatabase) throws IOException {
        Log.d("YYY", "1:" + path);
        File folder = new File(path);
        // The mkdirs result is not checked; a failed creation falls through to the canWrite test
        // below, which then skips all work.
        if (!folder.exists()) {
            folder.mkdirs();    //check the folder is created.
        }

        if (folder.canWrite()) {
            Log.d("YYY", "2: can write");
            ArrayList<Uri> uriList = new ArrayList<>();
            //backup database
            if (isBackDatabase) {
                Log.d("YYY", "3: 备份数据库");
                Log.d("DEBUG", "is-backDatabase");
                // The database target is built from the context alone, not from the path argument,
                // so the chosen folder does not decide where the database copy goes.
                File currentDB = mContext.getDatabasePath("BabyCarePlus.db");
                File targetDB = FileUtils.getDBfileInSd(mContext, "BabyCare.db");
                Log.d("YYY", "4: 创建目录" + targetDB);
                if (currentDB.exists()) {
                    Log.d("YYY", "5: 数据库存在");
                    Log.d("DEBUG", "currentDB-exists");
                    // The success toast follows directly after this call and does not depend on
                    // any result from it.
                    mDatabaseHelper.backupDatabase(false, null, currentDB.toString(), targetDB.toString());
                    Toast.makeText(getContext(), R.string.success, Toast.LENGTH_LONG).show();
                    // From API 24 (N) a FileProvider content URI is used, and on older releases a
                    // file URI; getUriForFile throws IllegalArgumentException if the file lies
                    // outside the provider's configured paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriList.add(FileProvider.getUriForFile(mContext, "com.telmelio.babycareplus.fileprovider", targetDB));
                    } else {
                        uriList.add(Uri.fromFile(targetDB));
                    }
                }
            }

            //backup setting
            if (isBackSetting) {
                File settingFile = FileUtils.getSettingConfigDataInData(mContext);
                // A null target skips the copy silently, with no toast, while a missing source
                // file does show one.
                File targetFile = mDataCenter.getDBfileInSd(path, 1);
                if (settingFile.exists()) {
                    if (targetFile != null) {
                        mDataCenter.copyFile(settingFile, targetFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uriList.add(FileProvider.getUriForFile(mContext, "com.telmelio.babycareplus.fileprovider", targetFile));
                        } else {
                            uriList.add(Uri.fromFile(targetFile));
                        }
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.featuresettings) + " "
                            + getContext().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                }

            }

            // backup picture
            if (isBackBabyIcon) {
                String imgUri = mDataCenter.getBabyInfoByID(mBabyID).getImgUri();
                // A null or empty image path and a path whose file is missing both end in the same
                // "file not exist" toast.
                if (imgUri != null && !imgUri.equals("")) {
                    File babyFile = new File(imgUri);
                    if (babyFile.exists()) {
                        File targetFile_baby = mDataCenter.getDBfileInSd(path, 2);
                        mDataCenter.copyFile(babyFile, targetFile_baby);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uriList.add(FileProvider.getUriForFile(mContext, "com.telmelio.babycareplus.fileprovider", targetFile_baby));
                        } else {
                            uriList.add(Uri.fromFile(targetFile_baby));
                        }
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.baby_icon) + " "
                                + getContext().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.baby_icon) + " "
                            + getContext().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }


            //send mail
            if (mCheckBoxSend.isChecked()) {
                // With sharing checked but nothing copied, for example when every box is
                // unchecked, only a toast appears and no intent is started.
                if (uriList.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.no_file_select), Toast.LENGTH_SHORT).show();
                } else {
                    final Intent mIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Grants the receiving app read access to the content URIs; setFlags
                        // replaces any flags set earlier on the intent.
                        mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    // Uses a generic binary MIME type so any app accepting arbitrary files can
                    // receive the database, settings and picture together.
                    mIntent.setType("application/octet-stream");
                    getContext().startActivity(mIntent);
                }

            }
        }
        return true;
    }

}
