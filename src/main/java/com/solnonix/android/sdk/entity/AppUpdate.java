/*
 * Plain bean for the version-check reply: a numeric version code, a description text and the URL
 * from which the APK is downloaded.
 */
package com.solnonix.android.sdk.entity;

/**
 * 版本检查返回的最新版本信息
 */
public class AppUpdate {

	private int versionCode;

	private String versionDes;

	private String apkUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionDes() {
		return versionDes;
	}

	public void setVersionDes(String versionDes) {
		this.versionDes = versionDes;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
