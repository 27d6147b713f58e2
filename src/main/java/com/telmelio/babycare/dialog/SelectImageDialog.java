/*
 * Shows either a stored image or an audio clip with a seek bar, along with an editable note, and
 * passes the user's choice (OK, Delete or Share) and the note text to the listener given to
 * setNote. The constructor turns the given name into a file path, inflates the layout and routes
 * every button through one shared click listener. show() picks image mode or audio mode from
 * mShowSeekBar. In audio mode, play/pause drives MyMusicManager and a Handler/Runnable loop that
 * moves the seek bar forward one percent per tick. An optional date button lets the user pick a
 * photo date, which is checked against the current baby's birth date in the database.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.util.AsyncImageLoader;
import com.telmelio.babycare.util.MyMusicManager;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;

public class SelectImageDialog extends AlertDialog {
    // for playing
    private Timer mTimer;
    /**
     * Created anew by each startProgressThread call; dismiss, pause and seek-bar release remove
     * mRunnable from it.
     */
    private Handler mHandler;
    /**
     * Self-reposting tick that drives the seek bar; it keeps running until it is removed from
     * mHandler.
     */
    private Runnable mRunnable;
    private String mUri;
    private String mNote;
    private boolean mIsPlaying;
    private boolean mIsInsertEvent;
    /**
     * Playback position as a percentage from 0 to 100. The seek bar's max is 100, so this value is
     * written straight to it as progress.
     */
    private int mCount;
    private Context mContext;
    public boolean mShowSeekBar = false;
    MyMusicManager mMusicManager;
    private EditText mNoteText;
    private ImageView mChooseImage;
    private SeekBar mSeekBar;

    private Button mBtnOK;
    private Button mBtnDelete;
    private Button mBtnShare;
    private Button mAddPhotoDate;
    private Calendar mDatecalendarForAddPhoto = Calendar.getInstance();
    private AudioManager mAudioManager;
    private ImageButton mIbtnPlay;
    private LinearLayout mSeekBarLayout;


    /**
     * Must be set through setNote before the user presses OK, Delete or Share, because those
     * buttons call it with no null check.
     */
    private EnumManager.IsetNote mNoteListener;

    /**
     * Only this constructor creates mTimer; the other leaves it null, which is why every cancel
     * call checks it first.
     */
    public SelectImageDialog(Context context, String uri, String note, boolean isInsertEvent) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_image_dialog, null);
        mTimer = new Timer();
        // A uri that exists as given is used as is; otherwise it is treated as a name under
        // IMAGE_PATH, so "a.jpg" becomes IMAGE_PATH + "/a.jpg".
        if (new File(uri).exists()) {
            mUri = uri;
        } else {
            mUri = BabyCareStaticConstant.IMAGE_PATH + "/" + uri;
        }
        mNote = note;
        mIsInsertEvent = isInsertEvent;

        this.setView(view);
        // findViews reads mIsInsertEvent to enable or disable Delete, so mIsInsertEvent has to be
        // assigned before this call.
        findViews(view);
        mContext = context;
        mMusicManager = new MyMusicManager(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public SelectImageDialog(Context context, String uri, String note, boolean isInsertEvent, boolean showSeekBar) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_image_dialog, null);
        if (new File(uri).exists()) {
            mUri = uri;
        } else {
            mUri = BabyCareStaticConstant.IMAGE_PATH + "/" + uri;
        }
        mNote = note;
        mIsInsertEvent = isInsertEvent;
        // When the resolved file is missing, a toast is shown and construction stops early,
        // leaving the view, the widget fields and mContext unset.
        if (!new File(mUri).exists()) {
            Toast.makeText(context, context.getString(R.string.can_not_find_file), Toast.LENGTH_SHORT).show();
            return;
        }

        this.setView(view);
        findViews(view);
        mContext = context;
        mShowSeekBar = showSeekBar;
        mMusicManager = new MyMusicManager(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Shows the date button labelled with the calendar's current date in the system date format.
     */
    public void setAddPhotoDateVisibility() {
        mAddPhotoDate.setVisibility(View.VISIBLE);
        mAddPhotoDate.setText(TimeFormatter.getSystemDateFormat(mContext).format(mDatecalendarForAddPhoto.getTime()));
    }

    private void findViews(View view) {
        mNoteText = (EditText) view.findViewById(R.id.note_text);
        mChooseImage = (ImageView) view.findViewById(R.id.choose_image);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);

        mBtnOK = (Button) view.findViewById(R.id.btn_ok);
        mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
        mBtnShare = (Button) view.findViewById(R.id.btn_share);
        mIbtnPlay = (ImageButton) view.findViewById(R.id.play_pause);
        mSeekBarLayout = (LinearLayout) view.findViewById(R.id.seekbar_lay);
        mAddPhotoDate = (Button) view.findViewById(R.id.btn_add_photo_date);

        mIbtnPlay.setImageResource(android.R.drawable.ic_media_play);
        mIbtnPlay.setOnClickListener(btnOnClickListener);

        mBtnOK.setOnClickListener(btnOnClickListener);
        // the delete button is disabled when inserting an event
        if (mIsInsertEvent) {
            mBtnDelete.setEnabled(false);
        } else {
            mBtnDelete.setEnabled(true);
            mBtnDelete.setOnClickListener(btnOnClickListener);
        }
        mBtnShare.setOnClickListener(btnOnClickListener);
        mAddPhotoDate.setOnClickListener(btnOnClickListener);

        // Only the release of a drag is handled. The new progress is read into mCount the next
        // time play is pressed, so playback resumes from where the user dropped the thumb.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIsPlaying) {
                    mMusicManager.pausePlaying();
                    mIbtnPlay.setImageResource(android.R.drawable.ic_media_play);
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                    mIsPlaying = false;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * The button text is not refreshed here. Call this before setAddPhotoDateVisibility so the
     * label shows this date.
     */
    public void setAddPhotoDate(long millis) {
        mDatecalendarForAddPhoto.setTimeInMillis(millis);
    }

    /**
     * The picker opens on the date currently held in mDatecalendarForAddPhoto.
     */
    private void showDatePickerDialog() {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The time of day is set to midnight so that only the chosen day counts.
                mDatecalendarForAddPhoto.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                // The date must fall strictly after the birth time. If it does not, the calendar
                // is reset to the current moment, so the button never shows a date at or before
                // the birth time.
                if (getBabyBirthTime() < mDatecalendarForAddPhoto.getTimeInMillis()) {
                    mAddPhotoDate.setText(TimeFormatter.getSystemDateFormat(mContext).format(mDatecalendarForAddPhoto.getTime()));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.date_should_later_than_brith_date), Toast.LENGTH_SHORT).show();
                    mDatecalendarForAddPhoto.setTimeInMillis(System.currentTimeMillis());
                    mAddPhotoDate.setText(TimeFormatter.getSystemDateFormat(mContext).format(mDatecalendarForAddPhoto.getTime()));
                }
            }
        }, mDatecalendarForAddPhoto.get(Calendar.YEAR), mDatecalendarForAddPhoto.get(Calendar.MONTH), mDatecalendarForAddPhoto
                .get(Calendar.DAY_OF_MONTH)).show();
    }

    public long getAddPhotoDate() {
        return mDatecalendarForAddPhoto.getTimeInMillis();
    }

    /**
     * Reads the current baby id from preferences, defaulting to 1. It opens and closes the
     * database on every call, once per date the user picks.
     */
    private long getBabyBirthTime() {
        SharedPreferences settings = this.mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        int babyID = settings.getInt(BabyCarePlus.BABY_ID, 1);
        DataCenter dc = new DataCenter(mContext);
        dc.openDataBase();
        BabyInfo baby = dc.getBabyInfoByID(babyID);
        dc.closeDataBase();

        return baby.getBirthDate();
    }

    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // OK, Delete and Share call dismiss first, which stops playback and the progress loop,
            // and only then pass the note text to the listener.
            switch (v.getId()) {
            case R.id.btn_ok:
                SelectImageDialog.this.dismiss();
                mNoteListener.onNoteSet(EnumManager.Option.OK, mNoteText.getText().toString());
                break;
            case R.id.btn_add_photo_date:
                // The picked date is checked and shown when the picker reports it.
                showDatePickerDialog();
                break;
            case R.id.btn_delete:
                SelectImageDialog.this.dismiss();
                mNoteListener.onNoteSet(EnumManager.Option.Delete, mNoteText.getText().toString());
                break;
            case R.id.btn_share:
                SelectImageDialog.this.dismiss();
                mNoteListener.onNoteSet(EnumManager.Option.Share, mNoteText.getText().toString());
                break;
            case R.id.play_pause:
                if (mIsPlaying) {
                    mMusicManager.pausePlaying();
                    mIbtnPlay.setImageResource(android.R.drawable.ic_media_play);
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                } else {
                    mIbtnPlay.setImageResource(android.R.drawable.ic_media_pause);
                    // A fresh player is created for each play, starting from the seek bar's
                    // current percentage.
                    mMusicManager = new MyMusicManager(mContext);
                    mCount = mSeekBar.getProgress();
                    long duration = 0;
                    try {
                        // If reading the duration fails, duration stays 0. Playback still starts
                        // at offset 0, but no progress loop is started.
                        duration = mMusicManager.getDuration(mUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(mContext, "cann't find the corresponding audio file", Toast.LENGTH_SHORT).show();
                    }
                    // Worked example: a 60000 ms clip at progress 25 starts at 25 * 60000 / 100 =
                    // 15000 ms, and 45000 ms of remaining time goes to startProgressThread.
                    mMusicManager.playMusic(mUri, (int) (mCount * duration / 100), 7.0f, false);
                    if (duration != 0) {
                        startProgressThread(duration * (100 - mCount) / 100);
                    }
                }
                // The flag is flipped after either branch, so each press alternates between pause
                // and play.
                mIsPlaying = !mIsPlaying;
                break;

            default:
                break;
            }

        }
    };

    /**
     * The remaining time is split into one tick per remaining percent. With 45000 ms left at
     * mCount 25, postDuration is 45000 / 75 = 600 ms per tick.
     */
    private void startProgressThread(long time) {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mSeekBar.setProgress(mCount);
                // On reaching 100 the bar is reset to 0 and the play icon restored, so the next
                // play starts from the beginning.
                if (mCount == 100) {
                    mSeekBar.setProgress(0);
                    mIsPlaying = false;
                    mIbtnPlay.setImageResource(android.R.drawable.ic_media_play);
                    // when the music is finish playing, this will cause all the
                    // runnings are finished, so we need to setting them manually
                    this.removeCallbacks(mRunnable);
                }
                super.handleMessage(msg);
            }

        };

        // At mCount 100 there is no remaining percent to divide by, so the time is divided by 100
        // instead.
        final int postDuration = (mCount < 100) ? (int) (time / (100 - mCount)) : (int) (time / 100);

        mRunnable = new Runnable() {

            @Override
            public void run() {
                // The runnable reposts itself before sending the message, so the loop continues
                // until removeCallbacks stops it.
                mHandler.postDelayed(this, postDuration);
                Message msg = new Message();
                mHandler.sendMessage(msg);

                // mCount only advances while the player reports that it is playing, which keeps
                // the bar from running ahead of the audio.
                if (mMusicManager.isPlaying()) {
                    mCount++;
                }
            }
        };

        mHandler.post(mRunnable);
    }

    /**
     * super still runs for every key, but the method returns true for all keys. Volume keys adjust
     * the music stream and show the system volume UI.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void show() {
        // The note is written into the field on each show, so any edits from an earlier display
        // are replaced.
        mNoteText.setText(mNote);
        if (mShowSeekBar) {
            mChooseImage.setVisibility(View.GONE);

            mSeekBar.setMax(100);
            mSeekBar.setProgress(0);
        } else {
            mSeekBarLayout.setVisibility(View.GONE);

            // In image mode, a failed load returns before super.show(), so the dialog never
            // appears.
            Bitmap bt = new AsyncImageLoader(mContext).displayBitmap(mUri);
            if (bt == null) {
                return;
            }
            // The image is scaled to 150 by 150 pixels regardless of its own aspect ratio.
            Bitmap bitmap = Bitmap.createScaledBitmap(bt, 150, 150, true);
            mChooseImage.setImageBitmap(bitmap);
        }

        mBtnOK.setText(R.string.ok);
        mBtnDelete.setText(R.string.delete);
        mBtnShare.setText(R.string.share);

        super.show();
    }

    @Override
    public void dismiss() {
        // Stops the progress loop and the audio so that neither keeps running after the dialog
        // closes.
        super.dismiss();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mMusicManager != null) {
            mMusicManager.stopPlaying();
        }
    }

    public void setNote(EnumManager.IsetNote iSetNote) {
        mNoteListener = iSetNote;
    }

    /**
     * Takes effect only if called before show, because show reads this flag to choose the mode.
     */
    public void setShowSeekBar(boolean showSeekBar) {
        mShowSeekBar = showSeekBar;
    }

}
