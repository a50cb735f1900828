package com.dalbevel.app.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads an image off the UI thread and sets it on an ImageView. A null URL or a failed
 * download leaves the view as it is.
 */
public class ImageDownloader {

	public enum Mode {
		/** Sets every image that arrives, for views that show a single image. */
		SIMPLE,
		/** Sets an image only if it is still the last one asked for that view, for recycled list rows. */
		CORRECT
	}

	private Mode mMode = Mode.SIMPLE;
	private boolean mOptimizeImage;

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Optimized images decode as RGB_565, half the memory; images with alpha keep their config.
	 */
	public void setOptimizeImage(boolean optimizeImage) {
		mOptimizeImage = optimizeImage;
	}

	/**
	 * @param placeholder shown while downloading; null keeps the current image.
	 */
	public void download(String url, ImageView imageView, Bitmap placeholder) {
		if (url == null) {
			return;
		}
		if (mMode == Mode.CORRECT) {
			imageView.setTag(url);
		}
		if (placeholder != null) {
			imageView.setImageBitmap(placeholder);
		}
		new DownloadTask(url, imageView, mMode, mOptimizeImage).execute();
	}

	private static class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String mUrl;
		private final ImageView mImageView;
		private final Mode mMode;
		private final boolean mOptimize;

		DownloadTask(String url, ImageView imageView, Mode mode, boolean optimize) {
			mUrl = url;
			mImageView = imageView;
			mMode = mode;
			mOptimize = optimize;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (mOptimize) {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				try (InputStream in = connection.getInputStream()) {
					return BitmapFactory.decodeStream(in, null, options);
				}
			} catch (IOException e) {
				Timber.w("Image download failed: " + mUrl);
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && (mMode != Mode.CORRECT || mUrl.equals(mImageView.getTag()))) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
