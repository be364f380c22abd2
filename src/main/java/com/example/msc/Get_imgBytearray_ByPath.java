/*
 * Decodes a bitmap from a path relative to the app's assets folder. It returns null when the file
 * cannot be opened; decodeStream can also return null for undecodable data.
 */
package com.example.msc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets中的图片
 */
public class Get_imgBytearray_ByPath {

	public static Bitmap getImageFromAssetsFile(String name, Context context) {
		try {
			InputStream is = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("Get_imgBytearray_ByPath", name, e);
			return null;
		}
	}
}
