/*
 * Lets the user pick a rectangle of a bitmap passed in the intent, then saves that part and
 * returns it. onCreate reads the extras into fields and places a CropView in the crop_frame
 * layout. save asks the view for the rectangle in bitmap pixels, cuts it out, and writes it to the
 * path from BabyInfoEdit.setFileName; only after that does it scale the copy sent back. The view
 * keeps its frame in bitmap coordinates and maps it to the screen with one scale and offset, both
 * computed when its size changes.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the baby's photo. In: the picture as the Bitmap extra "data", "aspectX"/"aspectY" for the
 * shape of the frame, "outputX"/"outputY" with "scale"/"scaleUpIfNeeded" for the size of the
 * returned bitmap, "isupdate" and "babyid". Save writes the cropped part as a JPEG beside the
 * camera photos and returns RESULT_OK with "data" (the cropped bitmap at the output size) and
 * "imgPath" (the saved file). When editing a baby the file is also stored in the preferences
 * "isDrop_image_uri"/"image_uri", which BabyInfoEdit reads on resume.
 */
public class CropImage extends AppCompatActivity {
	private Bitmap mBitmap;
	private CropView mCropView;
	private boolean mIsUpdate;
	private int mOutputX;
	private int mOutputY;
	private boolean mScale;
	private boolean mScaleUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bundle extras = getIntent().getExtras();
		// With no extras or no bitmap, the screen ends at once as cancelled, before any field
		// below is read.
		mBitmap = extras == null ? null : (Bitmap) extras.getParcelable("data");
		if (mBitmap == null) {
			Toast.makeText(this, R.string.img_error, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mIsUpdate = extras.getBoolean(BabyCarePlus.IS_UPDATE, false);
		// Defaults: no output size (0 keeps the cropped size), scaling allowed, and no upscaling.
		mOutputX = extras.getInt("outputX", 0);
		mOutputY = extras.getInt("outputY", 0);
		mScale = extras.getBoolean("scale", true);
		mScaleUp = extras.getBoolean("scaleUpIfNeeded", false);
		// An aspect of 0 in either extra means the frame can take any shape.
		mCropView = new CropView(this, mBitmap, extras.getInt("aspectX", 0),
				extras.getInt("aspectY", 0));
		((FrameLayout) findViewById(R.id.crop_frame)).addView(mCropView);

		((Button) findViewById(R.id.crop_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		((Button) findViewById(R.id.crop_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		Rect r = mCropView.getCropRect();
		// createBitmap copies only the rectangle, which getCropRect has already limited to the
		// bitmap.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// The file is written at the full cropped resolution, before any output scaling.
		String path = BabyInfoEdit.setFileName();
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
			cropped.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			// On an IOException the toast is shown and the screen stays open with no result set.
			Toast.makeText(this, "save error", Toast.LENGTH_SHORT).show();
			return;
		}
		// The path and flag are stored only in update mode; otherwise the path goes back only in
		// imgPath.
		if (mIsUpdate) {
			SharedPreferences.Editor editor = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).edit();
			editor.putBoolean("isDrop_image_uri", true);
			editor.putString("image_uri", path);
			editor.commit();
		}
		Bitmap result = cropped;
		// Scaling needs scale on and both output sizes above 0. Without scaleUpIfNeeded it only
		// shrinks, and only when the crop exceeds the output in both directions. For example, with
		// output 200x200 a 300x250 crop becomes 200x200, but a 300x150 crop is returned unchanged.
		if (mScale && mOutputX > 0 && mOutputY > 0
				&& (mScaleUp || (cropped.getWidth() > mOutputX && cropped.getHeight() > mOutputY))) {
			result = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}
		Intent data = new Intent();
		data.putExtra("data", result);
		data.putExtra("imgPath", path);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Shows the picture fitted into the view with a frame over it. Dragging inside the frame moves
	 * it; dragging near its lower right corner resizes it, keeping the aspect ratio when one is
	 * given.
	 */
	static class CropView extends View {
		private final Bitmap mBitmap;
		/**
		 * Frame width divided by height, or 0 for any shape.
		 */
		private final float mAspect;
		/**
		 * Where the whole bitmap is drawn, in view pixels; set in onSizeChanged.
		 */
		private final RectF mImageRect = new RectF();
		// frame in bitmap coordinates
		private final RectF mCrop = new RectF();
		private final Paint mPaint = new Paint();
		/**
		 * View pixels per bitmap pixel; it stays 1 until the first size change.
		 */
		private float mScale = 1f;
		private float mLastX, mLastY;
		/**
		 * Chosen on ACTION_DOWN and kept for the rest of the gesture.
		 */
		private boolean mResizing;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			mBitmap = bitmap;
			mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f;
			// The starting frame is 80% of the bitmap in each direction, narrowed on one side to
			// fit the aspect, and centred. For example, a 1000x500 bitmap with aspect 1 starts at
			// 800x400, then w becomes 400, giving a 400x400 frame at (300,50).
			float w = bitmap.getWidth() * 0.8f;
			float h = bitmap.getHeight() * 0.8f;
			if (mAspect > 0) {
				if (w / h > mAspect) {
					w = h * mAspect;
				} else {
					h = w / mAspect;
				}
			}
			float left = (bitmap.getWidth() - w) / 2;
			float top = (bitmap.getHeight() - h) / 2;
			mCrop.set(left, top, left + w, top + h);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(Color.WHITE);
		}

		Rect getCropRect() {
			// Rounds the float frame to whole pixels and clips it to the bitmap.
			Rect r = new Rect(Math.round(mCrop.left), Math.round(mCrop.top),
					Math.round(mCrop.right), Math.round(mCrop.bottom));
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// If the rounded frame has no width or height, the whole bitmap is returned instead.
			if (r.width() < 1 || r.height() < 1) {
				r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			}
			return r;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The smaller ratio keeps the whole bitmap visible. For example, a 1000x500 bitmap in
			// a 500x500 view gives 0.5: it is drawn 500x250 and centred with 125 px above and
			// below.
			mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			float dw = mBitmap.getWidth() * mScale;
			float dh = mBitmap.getHeight() * mScale;
			mImageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A null source rect draws the whole bitmap scaled into mImageRect.
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			// The frame is mapped from bitmap to view pixels with the same scale and offset as the
			// picture.
			canvas.drawRect(mImageRect.left + mCrop.left * mScale, mImageRect.top + mCrop.top * mScale,
					mImageRect.left + mCrop.right * mScale, mImageRect.top + mCrop.bottom * mScale,
					mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With a scale of 0 (a view of zero width or height) the touch is not handled, because
			// the mapping below divides by the scale.
			if (mScale <= 0) {
				return false;
			}
			// The touch point is converted to bitmap coordinates so it compares directly with
			// mCrop.
			float x = (event.getX() - mImageRect.left) / mScale;
			float y = (event.getY() - mImageRect.top) / mScale;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The grab zone is 40 view pixels around the lower-right corner, expressed in
				// bitmap pixels; at scale 0.5 that is 80.
				float corner = 40 / mScale;
				mResizing = Math.abs(x - mCrop.right) < corner && Math.abs(y - mCrop.bottom) < corner;
				mLastX = x;
				mLastY = y;
				// Returning true on ACTION_DOWN is what lets the view receive the move events that
				// follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moves are applied as steps from the last point, so mLastX and mLastY advance on
				// every event.
				float dx = x - mLastX;
				float dy = y - mLastY;
				mLastX = x;
				mLastY = y;
				if (mResizing) {
					resize(dx, dy);
				} else {
					move(dx, dy);
				}
				invalidate();
				return true;
			default:
				return true;
			}
		}

		private void move(float dx, float dy) {
			// Each step is clamped so the frame stops at the bitmap edges without changing size.
			// For example, with left at 5 and dx of -20, dx becomes -5.
			dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
			dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
			mCrop.offset(dx, dy);
		}

		private void resize(float dx, float dy) {
			// Width and height never go below 10 bitmap pixels.
			float w = Math.max(10, mCrop.width() + dx);
			float h = Math.max(10, mCrop.height() + dy);
			if (mAspect > 0) {
				// With an aspect set, the height follows the width, so a purely vertical drag has
				// no effect.
				h = w / mAspect;
			}
			// A size that would pass the right or bottom edge is dropped entirely, leaving the
			// frame unchanged; the left and top edges never move here.
			if (mCrop.left + w > mBitmap.getWidth() || mCrop.top + h > mBitmap.getHeight()) {
				return;
			}
			mCrop.right = mCrop.left + w;
			mCrop.bottom = mCrop.top + h;
		}
	}
}
