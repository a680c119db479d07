/*
 * Holds one account's profile, which xUtils stores in user_info keyed by userId and Jackson
 * converts to and from JSON through the getters and setters. Unknown JSON properties are skipped
 * on reading, so extra fields from the server do not make deserialization fail.
 */
package com.solnonix.android.sdk.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 登录用户资料；每个账号数据库一行，以userId为主键。也由Jackson读写
 */
@Table(name = "user_info")
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 6018392212374126603L;

	@Id
	private String userId;
	private String nickName;
	private String phoneNum;
	private String token;
	/**
	 * Starts as an empty string, and setHeadIcon turns null back into an empty string, so
	 * getHeadIcon never returns null.
	 */
	private String headIcon = "";
	/**
	 * 0女 1男
	 */
	private int sex;
	private int height;
	private int weight;
	/**
	 * 出生年份
	 */
	private String birth;
	/**
	 * 活动量 "0".."3"
	 */
	private String activity;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon == null ? "" : headIcon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	// 序列化Json
	public String series() throws Exception {
		// A new ObjectMapper is built on every call, and every property that has a getter, the
		// token included, appears in the output.
		return new ObjectMapper().writeValueAsString(this);
	}
}
