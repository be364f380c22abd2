/*
 * Static list of purchased item ids, shared process-wide; TextPageView checks membership before
 * charging and replaces the whole list after each purchase.
 */
package com.example.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户已购买的文章和视频的id
 */
public class UserHaveBuyID {
	private static List<String> haveBuyID = new ArrayList<String>();

	public static List<String> getHaveBuyID() {
		return haveBuyID;
	}

	public static void setHaveBuyID(List<String> haveBuyID) {
		UserHaveBuyID.haveBuyID = haveBuyID;
	}
}
