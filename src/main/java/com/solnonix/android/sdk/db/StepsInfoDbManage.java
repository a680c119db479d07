/*
 * Keeps one lazily created instance that writes step records through the default database, using
 * the Context from the first getInstance call.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;

/*
 * 提供外部调用StepInfo在DB里的增的方法
 */

public class StepsInfoDbManage {
	private Context mContext;
	private static StepsInfoDbManage mInstance;

	public static StepsInfoDbManage getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new StepsInfoDbManage(context);
		}
		return mInstance;
	}
	
	StepsInfoDbManage(Context context)
	{
		this.mContext = context;
	}
	/*
	 *  保存或更新DB中的步骤信息，值为0时不保存
	 *  参数：  StepsInfo stepsInfo 包含的信息有 StepNum 、 stepHeat、 stepTime、 StepType
	 */
	public void updateStepInfo(StepsInfo stepsInfo)
	{
		try {
			// Records whose value is exactly 0 are skipped, and database errors are printed rather
			// than thrown.
			if(stepsInfo.getStepValue() != 0)
			{
				DBManager.getDefaultDbUtils(mContext).saveOrUpdate(stepsInfo);
			}
		} catch (DbException e) {
			
			e.printStackTrace();
		}
	}
	

}
