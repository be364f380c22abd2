/*
 * Stores any Java-serializable object as a Base64 string under a key in a named private
 * SharedPreferences file, removes one key, or reads back every value in a file by reversing that
 * encoding. Saving and loading share only the file name and the encoding, so a file passed to
 * getAllObjectPre should hold only values written by saveObjectPre.
 */
package com.example.xmdol;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把可序列化的对象存入SharedPreferences(文件file，键key)，以及读出一个文件中的所有对象
 */
public class ThisTool {

	public static void saveObjectPre(Context context, String file, String key, Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// commit() writes synchronously, so the value is stored before the method returns; a
			// serialization failure is logged with the key and nothing is written.
			context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			Log.e("ThisTool", key, e);
		}
	}

	public static void removeObjectPre(Context context, String file, String key) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getAllObjectPre(Context context, String file) {
		List<T> list = new ArrayList<T>();
		SharedPreferences pre = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// Each value is decoded separately: one that fails to cast, decode or deserialize is
		// logged with the file name and skipped, so the list can be shorter than the number of
		// entries.
		for (Object value : pre.getAll().values()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode((String) value, Base64.DEFAULT)));
				list.add((T) ois.readObject());
				ois.close();
			} catch (Exception e) {
				Log.e("ThisTool", file, e);
			}
		}
		return list;
	}
}
