/*
 * Keeps the logged-in user's profile in static String fields, so one copy is shared across the
 * process and read without an instance. Every value starts as "" and stays a string. TextPageView
 * compares isvip with "1" and parses money with Float.valueOf. Nothing here resets the fields;
 * they hold their values until set again or the process ends.
 */
package com.example.entity;

/**
 * 当前登录的用户
 */
public class UserEntity {
	private static String id = "";
	private static String cellphone = "";
	private static String creattime = "";
	/**
	 * TextPageView treats exactly "1" as VIP and then opens paid articles without charging.
	 */
	private static String isvip = "";
	/**
	 * TextPageView parses this as a float and, after a purchase, overwrites it with the balance it
	 * computed.
	 */
	private static String money = "";
	private static String psw = "";
	private static String role = "";
	private static String truename = "";
	private static String userpicture = "";
	private static String vipendtime = "";

	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		UserEntity.id = id;
	}

	public static String getCellphone() {
		return cellphone;
	}

	public static void setCellphone(String cellphone) {
		UserEntity.cellphone = cellphone;
	}

	public static String getCreattime() {
		return creattime;
	}

	public static void setCreattime(String creattime) {
		UserEntity.creattime = creattime;
	}

	public static String getIsvip() {
		return isvip;
	}

	public static void setIsvip(String isvip) {
		UserEntity.isvip = isvip;
	}

	public static String getMoney() {
		return money;
	}

	public static void setMoney(String money) {
		UserEntity.money = money;
	}

	public static String getPsw() {
		return psw;
	}

	public static void setPsw(String psw) {
		UserEntity.psw = psw;
	}

	public static String getRole() {
		return role;
	}

	public static void setRole(String role) {
		UserEntity.role = role;
	}

	public static String getTruename() {
		return truename;
	}

	public static void setTruename(String truename) {
		UserEntity.truename = truename;
	}

	public static String getUserpicture() {
		return userpicture;
	}

	public static void setUserpicture(String userpicture) {
		UserEntity.userpicture = userpicture;
	}

	public static String getVipendtime() {
		return vipendtime;
	}

	public static void setVipendtime(String vipendtime) {
		UserEntity.vipendtime = vipendtime;
	}
}
