/*
 * Has the same fields as TextEntity, plus its own CREATOR so that unparcelling rebuilds a
 * VideoEntity rather than its parent type.
 */
package com.example.entity;

import android.os.Parcel;

/**
 * 视频，字段和文章(TextEntity)一样，可放入Bundle传递，也可由ThisTool存入SharedPreferences
 */
public class VideoEntity extends TextEntity {
	private static final long serialVersionUID = 1L;

	public VideoEntity() {
	}

	protected VideoEntity(Parcel in) {
		super(in);
	}

	/**
	 * This hides TextEntity.CREATOR, so Bundle.getParcelable on a written VideoEntity gives back a
	 * VideoEntity.
	 */
	public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
		@Override
		public VideoEntity createFromParcel(Parcel in) {
			return new VideoEntity(in);
		}

		@Override
		public VideoEntity[] newArray(int size) {
			return new VideoEntity[size];
		}
	};
}
