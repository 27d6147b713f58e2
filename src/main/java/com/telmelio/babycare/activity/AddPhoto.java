/*
 * Lets the user attach a picture, a note and a date and time to the current baby, either as a new
 * photo record or by editing an existing one, then saves it and opens the history screen. onCreate
 * picks the picture source: an image shared from another app through a SEND intent, an existing
 * record passed in the "imagepath" and "imageeventid" extras, or a path kept in the
 * "savePhotoTemporary" preferences when "isFreshPhoto" is set. Pictures from the camera or the
 * gallery chooser arrive later in onActivityResult. Each source sets mPhotoFileName and
 * currentBitmap/mBitmap, which imageRotate turns and savePhoto stores together with the note and
 * currentCalendar. findViews must run before any view or mSharePreference is used, and
 * onConfigurationChanged repeats the layout steps after keeping the shown image and note.
 */
package com.telmelio.babycare.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyPhoto;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.StoragePermissionProvider;
import com.telmelio.babycare.util.AsyncImageLoader;
import com.telmelio.babycare.util.BitmapHelper;
import com.telmelio.babycare.util.PictureHelper;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyPhotoWidgetProvider;
import com.telmelio.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class AddPhoto extends BaseEventActivity implements View.OnClickListener {

    /**
     * Used by savePhoto to update the note, time and path of an existing record when isUpdate is
     * set.
     */
    private BabyCareSQLiteOpenHelper myDataBaseAdapter;
    /**
     * Read in onCreate from mSharePreference; when true and a "photoUri" is stored, that stored
     * picture replaces whatever the intent loaded. It is static, so every instance of this screen
     * shares it.
     */
    private static Boolean isFreshPhoto;
    /**
     * The "savePhotoTemporary" preferences file, opened in findViews; savePhoto clears its keys.
     */
    private SharedPreferences mSharePreference;
    /**
     * Date pattern chosen through TimeFormatter from the user's DATE_FORMAT preference, with index
     * 0 as the default.
     */
    private DateFormat mDateFormat;
    /**
     * Time pattern for the time button: "HH:mm" in 24-hour mode (for example 14:05), otherwise
     * "hh:mm a" (for example 02:05 PM).
     */
    private SimpleDateFormat mSimpleDateFormat;
    private SharedPreferences mSaveData;
    /**
     * Baby that a new record belongs to, default 1; setViewBackground reads it again on every
     * resume.
     */
    private int mBabyID;
    private boolean mIs24HoursFormat;
    private Button mBtnTakePhoto;
    private Button mBtnScanGallery;
    private ImageView mImgView;
    private Button mBtnSave;
    private EditText mEdtPhotoNote;
    private Button mBtnCancel;
    private Button mBtnPhotoDate;
    private Button mBtnPhotoTime;
    private DataCenter mDataCenter;
    private LinearLayout mAddRecorderLayout;
    private AsyncImageLoader mAsyncImageLoader;
    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;
    /**
     * Record loaded by ID when an existing photo is edited; its create time and note fill the
     * form.
     */
    private BabyPhoto event;
    /**
     * Request code for the storage permission asked for by the gallery button.
     */
    private static final int REQUEST_CODE_GALLERY = 0;
    /**
     * Request code for the camera permission request. The gallery chooser is also started with the
     * value 1, so its result is handled under this case in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Last rotated bitmap; savePhoto compares it with mBitmap to tell whether the picture was
     * turned since it was loaded.
     */
    private Bitmap resizedBitmap;
    /**
     * Picture shown in mImgView, loaded from the chosen source or, after a configuration change,
     * copied from the view's drawing.
     */
    private Bitmap currentBitmap;
    /**
     * Bitmap that rotation works on; it is set equal to currentBitmap whenever a new picture is
     * loaded.
     */
    private Bitmap mBitmap;
    private LinearLayout mBottomButtonBar;
    private ScrollView mScrollView;
    private LinearLayout mLinearLayoutTop;
    private int mActivityId;
    /**
     * Date and time of the record: starts at now, may be replaced by the "StartDate" extra or the
     * edited record's create time, changed by the pickers and stored by savePhoto.
     */
    private final Calendar currentCalendar = Calendar.getInstance();
    /**
     * Name or path of the image stored in the record; while null or empty, savePhoto shows a "file
     * not exist" toast instead of saving.
     */
    private String mPhotoFileName = null;
    /**
     * ID of the record being edited, from the "imageeventid" extra, default 0.
     */
    private int eventid;
    /**
     * Note put into the edit text by initializePhotoViews; kept across configuration changes.
     */
    private String currentNoteContent = "";
    private File file;
    private static final String EXTRA_PERMISSIONS = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String CAMERA_PERMISSIONS = Manifest.permission.CAMERA;
    /**
     * Set when an existing image path comes in the extras; savePhoto then updates record eventid
     * instead of inserting a new one.
     */
    private boolean isUpdate = false;
    /**
     * Name returned by the picture chooser in its "imageName" extra.
     */
    private String imageName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo);
        mAsyncImageLoader = new AsyncImageLoader(this);
        mDataCenter = new DataCenter(this);
        currentBitmap = null;
        mBitmap = null;

        resizedBitmap = null;
        // The date pattern index comes from the app's main preferences, the same file that
        // mSaveData opens below.
        mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(getSharedPreferences(BabyCarePlus.PREFS_NAME,
                MODE_PRIVATE).getInt(Preferences.DATE_FORMAT, 0), false));
        mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
        // With no stored value the clock is shown in 24-hour mode.
        mIs24HoursFormat = mSaveData.getBoolean("is24HoursFormat", true);
        mSimpleDateFormat = mIs24HoursFormat ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a");
        mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        // findViews also opens mSharePreference, so it has to run before isFreshPhoto is read
        // below.
        findViews();

        myDataBaseAdapter = new BabyCareSQLiteOpenHelper(this);
        Intent intent = getIntent();
        String actionString = intent.getAction();
        myDataBaseAdapter = new BabyCareSQLiteOpenHelper(this);
        isFreshPhoto = mSharePreference.getBoolean("isFreshPhoto", false);
        Log.e("actionString", actionString + "---------");
        Log.e("bundle", getIntent().getExtras() + "---------");
        // Image shared from another app: the SEND intent carries its Uri in EXTRA_STREAM.
        if ((actionString != null && actionString.equals("android.intent.action.SEND"))) {
            String imgpath = BitmapHelper.getRealPathFromURI(AddPhoto.this,
                    (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            Log.i("string", String.valueOf((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
            // A resolved path is tried as a full path first and then as a name under IMAGE_PATH.
            if (imgpath != null && !imgpath.equals("")) {
                File file = new File(imgpath);
                if (file.exists()) {
                    Log.i("imagefind", "file exist");
                    mPhotoFileName = file.getName();
                    currentBitmap = mAsyncImageLoader.displayBitmap(imgpath, mPhotoFileName);
                    mImgView.setImageBitmap(currentBitmap);
                    Log.i("mAsyncImageLoader", "OK");
                    mBitmap = currentBitmap;
                    // Builds a 224x224 thumbnail stored under the picture's name.
                    mAsyncImageLoader.changeToMinPicture(imgpath, 224, 224, mPhotoFileName);
                } else {
                    Log.i("imagefind", "file not exist");
                    // Fallback lookup: treats the value as a file name inside the app's image
                    // folder.
                    file = new File(BabyCareStaticConstant.IMAGE_PATH + "/" + imgpath);
                    if (file.exists()) {
                        mPhotoFileName = imgpath;
                        currentBitmap = mAsyncImageLoader.displayBitmap(BabyCareStaticConstant.IMAGE_PATH + "/" + imgpath, imgpath);

                    }
                    // If neither file exists, currentBitmap stays null from the start of onCreate
                    // and the view shows no picture.
                    mBitmap = currentBitmap;
                    mImgView.setImageBitmap(currentBitmap);
                    Log.i("mAsyncImageLoaderelse", "OK");
                    mAsyncImageLoader.changeToMinPicture(BabyCareStaticConstant.IMAGE_PATH + "/" + imgpath, 224, 224,
                            mPhotoFileName);

                }

            } else {

                // No file path could be resolved, so the shared stream is copied into the private
                // file "temp_image"; FileOutputStream truncates it first, so an earlier copy is
                // replaced.
                File filenew = new File(getFilesDir().getAbsolutePath(), "temp_image");
                try {
                    filenew.createNewFile();

                    new PictureManager().copyAndClose(
                            getContentResolver().openInputStream((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)),
                            new FileOutputStream(filenew));
                } catch (IOException e) {


                }
                Uri uri = Uri.fromFile(filenew);

                String imgpath2 = uri.toString();

                if (imgpath2.contains("file://")) {

                    imgpath2 = imgpath2.replace("file://", "");

                }else if(imgpath2.contains("content://")){
                    imgpath2 = BitmapHelper.getRealPathFromURI(this, uri);
                }
                Log.i("imgpath",imgpath2);


                // The record name is read from the static PictureHelper.imageName right after a
                // PictureHelper is constructed.
                new PictureHelper();
                mPhotoFileName = PictureHelper.imageName;
                currentBitmap = mAsyncImageLoader.displayBitmap(imgpath2, mPhotoFileName);
                mImgView.setImageBitmap(currentBitmap);
                Log.i("mAsyncImageLoadercopy", imageName + imgpath2);
                mAsyncImageLoader.changeToMinPicture(imgpath2, 224, 224, mPhotoFileName);
                mBitmap = currentBitmap;

            }
        } else {
            // Opened from inside the app: the extras may give a start time, and for editing an
            // image path plus the record ID.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mActivityId = bundle.getInt("activityId", 1);
                // Without "StartDate" the record starts at the current time.
                currentCalendar.setTimeInMillis(bundle.getLong("StartDate", System.currentTimeMillis()));
                Log.v("time2" + bundle.getLong("StartDate", System.currentTimeMillis()));
                // No image path means a new record with no picture yet.
                if (bundle.getString("imagepath") == null ||
                        bundle.getString("imagepath").equals("")) {

                } else {
                    String filepath = bundle.getString("imagepath");
                    File file = new File(filepath);
                    // Same two-step lookup as above: the value as a full path, then as a name
                    // under IMAGE_PATH.
                    if (file.exists()) {

                        currentBitmap = mAsyncImageLoader.displayBitmap(filepath);
                        mPhotoFileName = file.getName();
                    } else {

                        file = new File(BabyCareStaticConstant.IMAGE_PATH + "/" + filepath);
                        if (file.exists()) {

                            currentBitmap = mAsyncImageLoader.displayBitmap(BabyCareStaticConstant.IMAGE_PATH + "/" + filepath);
                            mPhotoFileName = filepath;

                        }
                    }
                    mBitmap = currentBitmap;
                    // From here on the screen edits record eventid; its create time and note
                    // replace the start time read above.
                    isUpdate = true;
                    eventid = bundle.getInt("imageeventid", 0);
                    event = mDataCenter.getBabyPhotoByID(eventid);
                    currentCalendar.setTimeInMillis(event.getCreateTime());
                    if (!(event.getNote() == null) &&
                            !event.getNote().equals("")) {
                        currentNoteContent = event.getNote();
                    }
                }
            }

        }
        // A picture kept in the temporary preferences is loaded only while isFreshPhoto is true,
        // and then overrides the intent's picture.
        if (mSharePreference.getString("photoUri", null) != null && isFreshPhoto) {
            String filepath = mSharePreference.getString("photoUri", null);
            file = new File(filepath);
            if (file.exists()) {

                currentBitmap = mAsyncImageLoader.displayBitmap(filepath);
                mPhotoFileName = file.getName();
            } else {

                file = new File(BabyCareStaticConstant.IMAGE_PATH + "/" + filepath);
                if (file.exists()) {

                    currentBitmap = mAsyncImageLoader.displayBitmap(BabyCareStaticConstant.IMAGE_PATH + "/" + filepath);
                    mPhotoFileName = filepath;
                }
            }
            mBitmap = currentBitmap;
        }
        // Fills the date and time buttons, image and note, and attaches click listeners.
        initializePhotoViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back to BabyCareMain; CLEAR_TOP drops activities stacked above it, and this
        // screen closes. Returning true for every item keeps menu events from reaching the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, BabyCareMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

    /**
     * Called from onCreate and again after onConfigurationChanged replaces the layout, so the new
     * views get their values and listeners.
     */
    private void initializePhotoViews() {
        Log.e("intializeviews");

        mBtnPhotoDate.setText(mDateFormat.format(currentCalendar.getTime()));
        mBtnPhotoTime.setText(mSimpleDateFormat.format(currentCalendar.getTime()));
        setListeners();
        // A null bitmap leaves whatever the layout shows by default.
        if (null != currentBitmap) {
            mImgView.setImageBitmap(currentBitmap);
        }
        if (!(currentNoteContent == null) && !currentNoteContent.equals("")) {
            mEdtPhotoNote.setText(currentNoteContent);
        } else {
            // An empty note shows the "note" hint instead of text.
            mEdtPhotoNote.setHint(getString(R.string.note));
        }
    }

    /**
     * Converts dp to pixels by screen density, rounding half up through +0.5 and truncation: 10dp
     * at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied on each resume, so a skin change made on another screen shows on
        // return.
        setViewBackground();
    }

    /**
     * Set background.
     */
    private void setViewBackground() {
        // The skin index is stored in the main preferences under the baby's ID as key (for example
        // "1"), default 0, and indexes the ThemeSettings arrays.
        mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSaveData.getInt(String.valueOf(mBabyID), 0);
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        mLinearLayoutTop.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
        mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        ThemeSettings.setEditTextColor(mBabySkin, mEdtPhotoNote);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnTakePhoto);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnScanGallery);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnPhotoDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnPhotoTime);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnCancel);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBtnSave);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult");

        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && null != data) {
            Bundle bundle = data.getExtras();
            Log.i("info:----", requestCode + "   " + resultCode + "    " + bundle.toString()
                    + "dataurl:" + data.toURI());
            // The chooser returns the picture path in "imageUri" and its name in "imageName".
            String imagePath = bundle.getString("imageUri");
             imageName = bundle.getString("imageName");
            mPhotoFileName = imageName;
            switch (requestCode) {
                // Handles the PictureManager result started with request code 1 by the gallery
                // button: shows the picture and makes its thumbnail.
                case REQUEST_CODE_CAMERA:
                    currentBitmap = mAsyncImageLoader.displayBitmap(imagePath, imageName);
                    mBitmap = currentBitmap;
                    mImgView.setImageBitmap(currentBitmap);
                    mAsyncImageLoader.changeToMinPicture(imagePath, 224, 224, mPhotoFileName);
                    break;
                // Result of the system camera intent started with code 3; the small picture comes
                // back as a bitmap in the "data" extra.
                case 3:
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    // A fresh name from BabyInfoEdit.setFileName becomes the record's file name.
                    imageName = BabyInfoEdit.setFileName();
                    mPhotoFileName = imageName;
                    int degree = 0;


                    // With degree 0 the matrix does not turn the picture, so createBitmap returns
                    // a same-size copy.
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    currentBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
                            photo.getHeight(), matrix, true);
                    mBitmap = currentBitmap;
                    mImgView.setImageBitmap(currentBitmap);
                    mAsyncImageLoader.changeToMinPicture(currentBitmap, 224, 224, imageName);

                    try {
                        // The JPEG at quality 100 is written to a File built from mPhotoFileName
                        // alone, after any old file of that name is deleted.
                        File file = new File(mPhotoFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedOutputStream bos =
                                new BufferedOutputStream(new FileOutputStream(file));
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Errors other than FileNotFoundException also show a short "save error"
                        // toast.
                        Toast.makeText(this, "save error", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
     * and 270, and any other value gives 0.
     */
    public int getDegree(String imagePath) {

        int degree = 0;
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // When EXIF DateTime is present, it is parsed with the "yyyy:MM:dd HH:mm:ss" pattern
            // and becomes the record's time in currentCalendar.
            String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifInterface.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date exifDate = dateFormat.parse(time);
                currentCalendar.setTime(exifDate);
            }
        } catch (IOException | NullPointerException | ParseException e) {
            e.printStackTrace();
        }


        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Takes a copy of what the ImageView currently draws, because the drawing cache is
        // released once it is disabled again.
        mImgView.setDrawingCacheEnabled(true);
        currentBitmap = Bitmap.createBitmap(mImgView.getDrawingCache());
        mImgView.setDrawingCacheEnabled(false);
        // The typed note is kept before setContentView replaces the edit text.
        currentNoteContent = mEdtPhotoNote.getText().toString();
        Log.e("onconfigchanged");

        // Rebuilds the screen: new layout, fresh view references, values and listeners, then the
        // theme. mBitmap is not replaced, so later rotations start from it.
        setContentView(R.layout.add_photo);
        findViews();
        initializePhotoViews();
        setViewBackground();
    }

    @Override
    public void onClick(View v) {
        new StoragePermissionProvider();
        switch (v.getId()) {

            case R.id.btnCamera:
                // The camera path needs both storage-write and camera permission; if either is
                // missing, both are requested and onRequestPermissionsResult continues.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            CAMERA_PERMISSIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{ CAMERA_PERMISSIONS }, REQUEST_CODE_CAMERA);

                        return;
                    }
                    // The capture intent starts only when there is at least one camera and camera
                    // 0 faces back (0) or front (1); any other facing value shows a tip dialog,
                    // and with no camera nothing happens.
                    int numcameras = Camera.getNumberOfCameras();
                    if (numcameras > 0) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(0, info);
                        if (info.facing == 0 || 1 == info.facing) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Request code 3 sends the result to the bitmap case in
                            // onActivityResult.
                            startActivityForResult(cameraIntent, 3);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.tips_camera);
                            builder.setMessage(R.string.photo_tips);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.btnGallery:
                // The gallery needs storage-write permission; once it is granted, PictureManager
                // opens in gallery mode (FromCaremaOrGallery 1) without a dialog.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_GALLERY);
                } else {
                    Intent cropIntent = new Intent(this, PictureManager.class);
                    cropIntent.putExtra("FromCaremaOrGallery", 1);
                    cropIntent.putExtra("IsShowDialog", false);
                    startActivityForResult(cropIntent, 1);
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnDate:
                showDatePickerDialog();
                break;
            case R.id.btn_photo_time:
                showTimePickerDialog(mIs24HoursFormat);
                break;
            case R.id.btnSave:
                savePhoto();
                finish();
                break;
            // Switching to another record type passes the chosen time as "StartDate" and closes
            // this screen without saving the photo.
            case R.id.layout_add_record_categroy_photo:
                Intent intent = new Intent(this, AddRecorder.class);
                Bundle bundle = new Bundle();
                bundle.putLong("StartDate", currentCalendar.getTimeInMillis());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            // Left turns the picture a quarter turn counter-clockwise and right a quarter turn
            // clockwise.
            case R.id.rotate_left:
                imageRotate(-90);
                break;
            case R.id.rotate_right:
                imageRotate(90);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] args, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, args, grantResult);
        switch (requestCode) {
            // A granted storage permission opens the same chooser as the gallery button; a denial
            // shows a help toast.
            case REQUEST_CODE_GALLERY:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cropIntent = new Intent(this, PictureManager.class);
                    cropIntent.putExtra("FromCaremaOrGallery", 1);
                    cropIntent.putExtra("IsShowDialog", false);
                    startActivityForResult(cropIntent, 1);
                } else {
                    Toast.makeText(this, R.string.permission_help_image, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_CAMERA:
                // Both requested entries, storage-write and camera in request order, must be
                // granted before the camera launches as in onClick.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
                    int numcameras = Camera.getNumberOfCameras();
                    if (numcameras > 0) {

                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(0, info);
                        if (info.facing == 0 || 1 == info.facing) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, 3);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.tips_camera);
                            builder.setMessage(R.string.photo_tips);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.permission_help_camera, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns a count of quarter turns into degrees, e.g. 3 gives 270.
     */
    private int getLocation(int location) {

        return location * 90;
    }

    /**
     * Each call rotates the current mBitmap again, so turns accumulate. A quarter turn swaps width
     * and height, for example 400x300 becomes 300x400. savePhoto writes the result over the
     * record's file.
     */
    private void imageRotate(int rotation) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // With no loaded picture, rotation only shows the "file not exist" toast.
        if (mBitmap != null) {
            resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight(), matrix, true);
            // Keeping mBitmap equal to resizedBitmap is what savePhoto uses to detect a turned
            // picture.
            mBitmap = resizedBitmap;
            mImgView.setImageBitmap(resizedBitmap);

        } else
            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens at the current date; choosing a date changes year, month and day only, so the time of
     * day stays. Month numbers start at 0, as Calendar expects.
     */
    private void showDatePickerDialog() {
        DatePickerDialog pickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                            int year, int monthOfYear,
                            int dayOfMonth) {
                        currentCalendar.set(year, monthOfYear, dayOfMonth);
                        mBtnPhotoDate.setText(mDateFormat
                                .format(currentCalendar.getTime()));
                    }
                }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.show();
    }

    /**
     * Show the time picker dialog for user to set time.
     */
    private void showTimePickerDialog(boolean isHourIn24Format) {
        // Skin 3 uses the dark dialog theme and every other skin the light one.
        final CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(new ContextThemeWrapper(
                this, mBabySkin == 3 ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme),
                (view, hourOfDay, minute) -> {
                    // Only hour and minute change; the date part stays as set.
                    currentCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    currentCalendar.set(Calendar.MINUTE, minute);
                    mBtnPhotoTime.setText(mSimpleDateFormat.format(currentCalendar.getTime()));
                },
                currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE),
                isHourIn24Format);
        timePickerDialog.show();
        // The title shows the starting time in the chosen 12- or 24-hour form, and the positive
        // button gets the app's "ok" label.
        timePickerDialog.setTitle(TimeFormatter.formatTime(
                currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE),
                isHourIn24Format));
        timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE)
                .setText(R.string.ok);
    }

    private void savePhoto() {

        // Without a picture nothing is stored, but the temporary preferences are still cleared and
        // the history screen still opens.
        if (mPhotoFileName == null || mPhotoFileName.equals("")) {
            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            // A turned picture is written over the file the record names, with its thumbnail.
            if (resizedBitmap != null && resizedBitmap == mBitmap) {
                // Same lookup as when loading: the name as a path if that file exists, otherwise a
                // file of that name under IMAGE_PATH.
                File rotated = new File(mPhotoFileName).exists() ? new File(mPhotoFileName)
                        : new File(BabyCareStaticConstant.IMAGE_PATH, mPhotoFileName);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(rotated));
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The thumbnail is rebuilt so it matches the turned picture.
                mAsyncImageLoader.changeToMinPicture(mBitmap, 224, 224, mPhotoFileName);
            }
            // An edited record keeps its ID and gets the new note, time and path; otherwise a new
            // record is inserted.
            if (isUpdate) {
                myDataBaseAdapter.updateEventNoteAndPath(eventid, mEdtPhotoNote
                        .getText().toString(),
                        currentCalendar.getTimeInMillis(), mPhotoFileName);
            } else {
                insertPhoto(mPhotoFileName, mEdtPhotoNote.getText().toString(),
                        currentCalendar.getTimeInMillis(), true);
            }
        }
        // Clearing the stored path and isFreshPhoto keeps the next opening of this screen from
        // reloading this picture.
        SharedPreferences.Editor editor = mSharePreference.edit();
        editor.putString("photoUri", null);
        editor.putString("photoDate", null);
        editor.putString("photoTime", null);
        editor.putBoolean("isFreshPhoto", false);
        editor.commit();
        finish();
        // Opens the history list and broadcasts REFRESH_PHOTO_ACTION so the photo widget can
        // redraw.
        Intent singleIntent = new Intent(this, History.class);
        startActivity(singleIntent);
        Intent broadcastIntent = new Intent(BabyPhotoWidgetProvider.REFRESH_PHOTO_ACTION);
        sendBroadcast(broadcastIntent);

    }

    /**
     * Builds a PHOTO record with NORMAL status for the current baby; the time is passed in three
     * places, the image path in two, and the device's time zone ID, such as "Europe/Paris", is
     * stored with it.
     */
    private void insertPhoto(String imagePath, String note, long date, boolean needAlarm) {
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();
        BabyPhoto event = new BabyPhoto(
                mBabyID, 1, date, date, note, imagePath,
                EnumManager.EventType.PHOTO, date, imagePath, timeZoneId, EnumManager.RecordStatus.NORMAL, "", "");
        mDataCenter.insertPhoto(event);

    }

    /**
     * Left empty: this screen sets its values in onCreate and initializePhotoViews.
     */
    @Override
    protected void initializeValues() {
    }

    /**
     * Left empty: the record's time lives in currentCalendar instead.
     */
    @Override
    protected void setStartAndEndCalendar(Event item) {
    }

    /**
     * Looks up every view of the add_photo layout and opens the "savePhotoTemporary" preferences;
     * it runs again after onConfigurationChanged sets the layout anew.
     */
    @Override
    protected void findViews() {
        mBtnPhotoDate = (Button) findViewById(R.id.btnDate);
        mBtnPhotoTime = (Button) findViewById(R.id.btn_photo_time);
        mBtnTakePhoto = (Button) findViewById(R.id.btnCamera);
        mBtnScanGallery = (Button) findViewById(R.id.btnGallery);
        mImgView = (ImageView) findViewById(R.id.img_photo);
        mEdtPhotoNote = (EditText) findViewById(R.id.edt_photo_note);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mAddRecorderLayout = (LinearLayout) findViewById(R.id.layout_add_record_categroy_photo);
        mBtnLeft = (ImageButton) findViewById(R.id.rotate_left);
        mBtnRight = (ImageButton) findViewById(R.id.rotate_right);
        mBottomButtonBar = (LinearLayout) findViewById(R.id.bottom_buttom_bar);
        mScrollView = (ScrollView) findViewById(R.id.event_content_scroll_view);
        mLinearLayoutTop = (LinearLayout) findViewById(R.id.layout_add_category_photo);
        mSharePreference = getSharedPreferences("savePhotoTemporary",
                MODE_PRIVATE);

    }

    /**
     * This activity is the single click listener for all nine views; onClick dispatches by view
     * ID.
     */
    @Override
    protected void setListeners() {
        mBtnTakePhoto.setOnClickListener(this);
        mBtnScanGallery.setOnClickListener(this);
        mBtnPhotoDate.setOnClickListener(this);
        mBtnPhotoTime.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mAddRecorderLayout.setOnClickListener(this);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

    }

}
