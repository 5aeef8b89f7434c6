/*
 * Each execute call starts a plain thread that opens the URL, decodes the stream into a Bitmap and
 * posts it to the ImageView through the activity's UI thread, because views may only be changed
 * there. When BitmapFactory cannot decode the stream it returns null, and nothing is posted.
 */
package com.bellalin.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the UI thread and shows it in an ImageView. A failed download leaves the
 * view as it is.
 */
public class DownloadImageTask {
	private static final String TAG = "DownloadImageTask";

	private ImageView mImageView;
	private Activity mActivity;

	public DownloadImageTask(ImageView _imageView, Activity _activity) {
		mImageView = _imageView;
		mActivity = _activity;
	}

	public void execute(final String _url) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(_url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();

					if (bitmap != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mImageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// Every failure, including a malformed URL, is logged and not rethrown, since
					// nothing waits on this thread.
					Log.e(TAG, "Unable to download " + _url, e);
				}
			}
		}.start();
	}
}
