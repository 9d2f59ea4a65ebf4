/*
 * Decodes the whole image file named by the "filename" extra into one bitmap on the UI thread,
 * then wraps the ImageView with PhotoViewAttacher and clears MainProtocol.OnStopFlag.
 */
package com.lanlevex;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the image file whose path comes in the "filename" extra, with pinch zoom.
 */
public class MainPhotoView extends Activity {

	PhotoViewAttacher mAttacher;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoview);

		MainProtocol.OnStopFlag = false;

		String file_full_name = getIntent().getStringExtra("filename");

		ImageView imageView = (ImageView) findViewById(R.id.photoView1);
		// BitmapFactory.decodeFile returns null for a missing or unreadable path, which leaves the
		// view empty rather than failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(file_full_name));
		mAttacher = new PhotoViewAttacher(imageView);
	}
}
