/*
 * Adds a view time to an article so PersonPageView can sort article history newest first.
 */
package com.example.entity;

/**
 * 看过的文章，userLookTime 是看的时间（yyyy/MM/dd HH:mm:ss）
 */
public class SurperTextEntity extends TextEntity {
	private static final long serialVersionUID = 1L;
	private String userLookTime = "";

	public String getUserLookTime() {
		return userLookTime;
	}

	public void setUserLookTime(String userLookTime) {
		this.userLookTime = userLookTime;
	}
}
