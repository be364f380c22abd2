/*
 * Downloads and decodes a network image on a new thread for each call. It then passes the bitmap
 * to the callback on the main thread through a main-looper Handler, so the callback may update the
 * ImageView. On any exception the error is only logged and the callback is not called.
 */
package com.example.msc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载并解码网络图片，在主线程回调
 */
public class AsyncImageLoaderByPath {

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl);
	}

	public static void setHttpBitmap(final String url, final ImageView imageView,
			final ImageCallback callback) {
		// Bound to the main looper, so callbacks land on the UI thread even when setHttpBitmap is
		// called from another thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, and the callback then
					// receives a null bitmap.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(bitmap, imageView, url);
						}
					});
				} catch (Exception e) {
					Log.e("AsyncImageLoaderByPath", url, e);
				}
			}
		}.start();
	}
}
