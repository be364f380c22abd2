/*
 * Adds a view time to a video so PersonPageView can sort video history newest first.
 */
package com.example.entity;

/**
 * 看过的视频，userLookTime 是看的时间（yyyy/MM/dd HH:mm:ss）
 */
public class SurperVideoEntity extends VideoEntity {
	private static final long serialVersionUID = 1L;
	private String userLookTime = "";

	public String getUserLookTime() {
		return userLookTime;
	}

	public void setUserLookTime(String userLookTime) {
		this.userLookTime = userLookTime;
	}
}
