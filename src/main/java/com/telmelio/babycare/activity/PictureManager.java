/*
 * Helper screen with no layout of its own that obtains an image and hands back its file path and
 * name. On resume it reads the FromCaremaOrGallery extra and starts either the camera through
 * PictureHelper or a gallery image picker. onActivityResult turns the outcome into a path and
 * finishes with RESULT_OK. A cancelled pick finishes without a result.
 */
package com.telmelio.babycare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.util.BitmapHelper;
import com.telmelio.babycare.util.PictureHelper;
import com.telmelio.babycareplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureManager extends AppCompatActivity{
	private static final String TAG = "PictureManager";
	/**
	 * Request codes that also serve as the values of the FromCaremaOrGallery extra, so one number
	 * both selects the source and tags its result.
	 */
	private static final int FROM_GALLERY = 1;
	private static final int FROM_CAMERA = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	private void startPicker() {

		Bundle bundle = getIntent().getExtras();
		// A missing key yields 0, which falls into the default case and starts nothing.
		int action = bundle.getInt("FromCaremaOrGallery");
		switch (action) {
		// 使用相機拍照
		case FROM_CAMERA: 
				try {
					PictureHelper pictureHelper = new PictureHelper ();
					// A camera error is logged and shown as a toast, and the screen stays open.
					pictureHelper.getCamera(PictureManager.this);
				} 
				catch (Exception e) 
				{
					Log.d(TAG, "startPicker: " + e.getMessage());
					Toast.makeText(this, this.getString(R.string.img_error), Toast.LENGTH_LONG).show();
				}			
			break;
		// 使用相簿
		case FROM_GALLERY: 
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, FROM_GALLERY);
			break;
		default:
		break;
		}

	}

	public void onResume() {
		super.onResume();
		// The picker starts from onResume, not onCreate, so it runs again whenever this screen
		// returns to the foreground.
		startPicker();
	}

	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) 
		{
			String imageName = "";
			String imageUri = "";			
			switch (requestCode) 
			{
				case FROM_GALLERY:
					// Gallery content is copied into the private "temp_image" file, which is
					// overwritten on each pick. A failed copy ends the screen as a cancelled pick.
					File tempFile = new File(this.getFilesDir().getAbsolutePath(), "temp_image");
					try
					{
						tempFile.createNewFile();
						copyAndClose(getContentResolver().openInputStream(data.getData()),
								new FileOutputStream(tempFile));
					}
					catch (IOException e) {
						Toast.makeText(this, this.getString(R.string.img_error), Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					
					Uri uri = Uri.fromFile(tempFile);
					String path = uri.toString();
					if(path.indexOf("file://") > -1)
					    path = path.replace("file://", "");
					else if(path.indexOf("content://") > -1)
						path = BitmapHelper.getRealPathFromURI(this, uri);
					// The name is the static PictureHelper.imageName, read through a fresh
					// instance. It is the same field the camera branch reads.
					PictureHelper helper = new PictureHelper(); 
					imageName = helper.imageName;
					imageUri = path;					    					
					returnToFirstActivity(imageUri, imageName);		
					break;
				case FROM_CAMERA:
					// The path is built from IMAGE_PATH and PictureHelper's current name. Whether
					// the file exists is not checked here.
					File imageFile = new File(BabyCareStaticConstant.IMAGE_PATH + "/" + PictureHelper.imageName);
					imageName = PictureHelper.imageName;
					imageUri = imageFile.getAbsolutePath();
					returnToFirstActivity(imageUri, imageName);
					break;
			}
		} 
		else 
		{
			// A cancelled or failed pick finishes with no result intent.
			finish();
		}
	}
	
	/**
	 * Copies in 512-byte blocks while available() reports a full block. It then reads byte by byte
	 * until read() returns -1, so the tail is still copied. Both streams are closed, and a read or
	 * write error reaches the caller.
	 */
	public void copyAndClose(InputStream input, FileOutputStream output) throws IOException
	{
		byte[] info = new byte[512];
		try
		{
			while(input.available() >= 512)
			{
				int n = input.read(info);
				// read may return fewer than 512 bytes, so only the n bytes actually read are
				// written.
				if (n > 0)
					output.write(info, 0, n);
			}
		
			int c;
			while((c = input.read()) != -1)
			{
				output.write(c);
			}
		}
		finally
		{
			input.close();
			output.close();
		}
	}

	 
	 
	private void returnToFirstActivity(String imageUri, String imageName) {
		Intent intent = new Intent();
		intent.putExtra("imageUri", imageUri);
		intent.putExtra("imageName", imageName);
		// When this screen runs inside a parent activity, the result is set on the parent so that
		// it reaches the caller.
		if (this.getParent() == null)
			this.setResult(RESULT_OK, intent);
		else
			this.getParent().setResult(RESULT_OK, intent);
		this.finish();
	}

}
