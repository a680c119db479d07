/*
 * Merges, uploads and then downloads account data in one blocking call; an exception ends the
 * remaining steps and is only logged.
 */
package com.solnonix.qzsport.controller;

import android.content.Context;
import android.util.Log;

import com.solnonix.android.sdk.db.DBManager;

/** 登录或注册后的数据合并, 在工作线程里同步执行 */
public class DataManagerController {

	/**
	 * 把未登录时(default.db)的数据并入当前账号的数据库, 上传, 再下载账号更早的历史数据。
	 */
	public static void doStartMergeDataSync(Context context) {
		try {
			DBManager.copyDb(context);
			DBManager dbManager = DBManager.getInstance(context);
			dbManager.uploadSyncStepData(null);
			dbManager.uploadSyncSportData(null);
			dbManager.uploadTargetHeatsData(null);

			// Downloads cover the span from time 0 up to the oldest local sport record, or up to
			// now when there is none (-1).
			long end_time = dbManager.getOldestSportTime();
			if (end_time == -1L) {
				end_time = System.currentTimeMillis();
			}
			long start_time = 0L;
			dbManager.downloadServerSportData(start_time, end_time, null);
			dbManager.downloadServerStepData(start_time, end_time, null);
			dbManager.downloadServerTargetHeatsData(start_time, end_time, null);
		} catch (Exception e) {
			Log.e("wxf", e.toString());
		}
	}
}
