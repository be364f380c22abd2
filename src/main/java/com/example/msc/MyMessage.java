/*
 * Static helpers shared by the screens: a short toast, an alert with an OK button, a check of the
 * server's JSON reply, relative-time text for view times, and free external storage.
 */
package com.example.msc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示信息和常用的小工具
 */
public class MyMessage {

	/** 短暂的提示 */
	public static void Msg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 需要点确定的提示框 */
	public static void Alert(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).create().show();
	}

	/** 服务端的回复中result为"1"时返回true，否则提示回复中的msg并返回false */
	public static boolean resultOk(Context context, String res) {
		try {
			JSONObject jsonObject = new JSONObject(res);
			if (jsonObject.getString("result").equals("1")) {
				return true;
			}
			// optString falls back to the generic message when the reply has no "msg".
			Msg(context, jsonObject.optString("msg", "数据异常，稍后再试!"));
		} catch (JSONException e) {
			Msg(context, "数据异常，稍后再试!");
		}
		return false;
	}

	/**
	 * 时间(yyyy/MM/dd HH:mm:ss)距现在多久：几分钟前、几小时前、几天前，不是这种时间的原样返回
	 */
	public static String dateDistance(String time) {
		try {
			// The pattern must match the userLookTime format; any string it cannot parse is
			// returned unchanged.
			Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time);
			// Elapsed minutes, truncated by integer division. For example, 90 minutes gives
			// "1小时前", 1500 minutes gives 1500 / 1440 = "1天前", and a time in the future gives a
			// negative number of minutes.
			long minutes = (System.currentTimeMillis() - date.getTime()) / (1000 * 60);
			if (minutes < 60) {
				return minutes + "分钟前";
			}
			if (minutes < 60 * 24) {
				return minutes / 60 + "小时前";
			}
			return minutes / (60 * 24) + "天前";
		} catch (ParseException e) {
			return time;
		}
	}

	/** SD卡的可用空间 */
	public static String getSDAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBlocksLong and getBlockSizeLong need API level 18; the product is turned
		// into readable text such as "1.2 GB" by Formatter.
		return Formatter.formatFileSize(context, stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}
}
