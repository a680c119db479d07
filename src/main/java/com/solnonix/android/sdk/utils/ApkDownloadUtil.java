/*
 * Downloads an APK on its own thread into the app's external files directory, then opens the
 * system installer on it. run copies the HTTP body to the file, and installs only if the whole
 * copy succeeded.
 */
package com.solnonix.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 在后台下载新版本的apk，下载完成后打开系统安装 */
public class ApkDownloadUtil extends Thread {

	private Context mContext;
	private String mApkUrl;
	private String mFileName;

	public ApkDownloadUtil(Context context, String apkUrl, String fileName) {
		mContext = context.getApplicationContext();
		mApkUrl = apkUrl;
		mFileName = fileName;
	}

	@Override
	public void run() {
		// An existing file with the same name is overwritten.
		File file = new File(mContext.getExternalFilesDir(null), mFileName);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mApkUrl).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			connection.disconnect();
		} catch (Exception e) {
			LogUtil.e("ApkDownloadUtil", "download failed: " + e.toString());
			// Any failure deletes the partial file and skips installation; the error is only
			// logged.
			file.delete();
			return;
		}
		installAPK(file.getAbsolutePath());
	}

	private void installAPK(String filePath) {
		Uri uri = Uri.fromFile(new File(filePath));
		//激活系统安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required because the installer is started from the application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
