/*
 * Holds one article or video record as eleven String fields, all defaulting to "" rather than
 * null. It travels two ways: as a Parcelable inside Intent extras, and as a Serializable stored by
 * ThisTool. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. Values that look numeric, such as price, stay strings; TextPageView parses price with
 * Float.valueOf.
 */
package com.example.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 文章（视频VideoEntity的字段与它相同），可放入Bundle传递，也可由ThisTool存入SharedPreferences
 */
public class TextEntity implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String typeid = "";
	private String uploadpersonid = "";
	private String title = "";
	private String looktimes = "";
	private String url = "";
	private String img = "";
	private String explain = "";
	private String creattime = "";
	private String price = "";
	private String bz = "";

	public TextEntity() {
	}

	/**
	 * Fields are read in the order writeToParcel wrote them. A new field must go at the same spot
	 * in both methods, or every later value shifts into the wrong field.
	 */
	protected TextEntity(Parcel in) {
		id = in.readString();
		typeid = in.readString();
		uploadpersonid = in.readString();
		title = in.readString();
		looktimes = in.readString();
		url = in.readString();
		img = in.readString();
		explain = in.readString();
		creattime = in.readString();
		price = in.readString();
		bz = in.readString();
	}

	/**
	 * Parcelable needs a public static CREATOR; Bundle.getParcelable uses it to rebuild the
	 * object.
	 */
	public static final Creator<TextEntity> CREATOR = new Creator<TextEntity>() {
		@Override
		public TextEntity createFromParcel(Parcel in) {
			return new TextEntity(in);
		}

		@Override
		public TextEntity[] newArray(int size) {
			return new TextEntity[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(typeid);
		dest.writeString(uploadpersonid);
		dest.writeString(title);
		dest.writeString(looktimes);
		dest.writeString(url);
		dest.writeString(img);
		dest.writeString(explain);
		dest.writeString(creattime);
		dest.writeString(price);
		dest.writeString(bz);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getUploadpersonid() {
		return uploadpersonid;
	}

	public void setUploadpersonid(String uploadpersonid) {
		this.uploadpersonid = uploadpersonid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLooktimes() {
		return looktimes;
	}

	public void setLooktimes(String looktimes) {
		this.looktimes = looktimes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}
}
