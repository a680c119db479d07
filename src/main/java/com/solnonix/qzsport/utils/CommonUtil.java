/*
 * Static helpers for phone-number checks, time strings, PNG output of bitmaps and head-image
 * loading through Universal Image Loader.
 */
package com.solnonix.qzsport.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonUtil {

	/** 手机号: 11位, 1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		// 13800000001 matches; a second digit below 3, a length other than 11 digits, or null does
		// not.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** "HH:MM:SS"(或 "MM:SS")折算成整分钟 */
	public static int timeToMin(String time) {
		// Seconds are dropped: 01:30:45 gives 90 and 30:45 gives 30; a single field gives 0, and
		// non-numeric parts throw NumberFormatException.
		String[] parts = time.trim().split(":");
		int minutes = 0;
		int n = parts.length;
		if (n >= 2) {
			minutes = Integer.parseInt(parts[n - 2]);
		}
		if (n >= 3) {
			minutes += Integer.parseInt(parts[n - 3]) * 60;
		}
		return minutes;
	}

	/** 保存为PNG, 返回文件路径 */
	public static String saveFile(Bitmap bm, String dir, String fileName) throws IOException {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, fileName);
		// An existing file of that name is replaced; the stream is closed even when writing fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** 加载头像, 加载中和失败时显示默认图 */
	public static void displayHead(int defaultResId, String url, ImageView imageView) {
		// The default image shows while loading, for an empty URI and on failure; loaded images
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
