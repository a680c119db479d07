/*
 * Stores fitness records in SQLite through xUtils DbUtils and summarises them. The records are
 * step-sensor rows in steps_info, sport_info sessions with their location rows, daily calorie
 * targets and a user record. One static handle, mDbUtils, is shared by the singleton and the
 * static helpers; getDefaultDbUtils replaces it when the database name changes, using the stored
 * login name while logged in. Most queries are raw SQL SUMs that print DbException rather than
 * throw, so failures usually read as zero. List builders walk back from now to the oldest
 * steps_info row and query each period, and sync methods move records between NetManager and these
 * tables.
 */
package com.solnonix.android.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseStream;
import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.constants.ResultCode;
import com.solnonix.android.sdk.entity.DayDistanceInfo;
import com.solnonix.android.sdk.entity.DayHeatInfo;
import com.solnonix.android.sdk.entity.MonthDistanceInfo;
import com.solnonix.android.sdk.entity.MonthHeatInfo;
import com.solnonix.android.sdk.entity.WeekDistanceInfo;
import com.solnonix.android.sdk.entity.WeekHeatInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.DateUtil;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBManager {

	/**
	 * Passed to DbUtils.create for both the shared handle and copyDb's default.db handle; only the
	 * shared handle carries the upgrade listener that calls updateDb.
	 */
	private static final int DB_VERSION = 1;
	public static final String DEFAULT_DB_NAME = "default.db";// 默认数据db
	/**
	 * Name the next handle is opened with. It is static, so a setDbName or login-driven change
	 * made anywhere affects every later getDefaultDbUtils call; destroy puts it back to
	 * default.db.
	 */
	private static String mDBName = DEFAULT_DB_NAME;// 数据库名称

	/**
	 * Held statically and public; destroy sets it to null so that the next getInstance builds a
	 * manager for the current login state.
	 */
	public static DBManager instance;// db操作单例
	/**
	 * The single open database handle for the whole class. Most query methods read it directly
	 * instead of calling getDefaultDbUtils, so they run against whichever database the last
	 * getDefaultDbUtils call or the constructor opened.
	 */
	public static DbUtils mDbUtils;
	private Context mContext;

	/**
	 * Synchronized so two threads cannot both create a manager. The context of the first call is
	 * kept, and contexts passed later are ignored until destroy clears the instance.
	 */
	public static synchronized DBManager getInstance(Context context) {// 单例私有化
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	/**
	 * Both branches end in getDefaultDbUtils(context), which looks up the login name again itself.
	 * The outcome is therefore the same either way: the login database when logged in, otherwise
	 * the database named by mDBName.
	 */
	private DBManager(Context context) {
		mContext = context;
		if (SharedPreferenceUtil.isLogin(mContext)) {
			mDbUtils = getDefaultDbUtils(context, getLoginDbName());
		} else {
			mDbUtils = getDefaultDbUtils(context);
		}
	}

	private String getLoginDbName() {
		return SharedPreferenceUtil.getDbName(mContext);
	}

	/**
	 * A null name leaves mDBName unchanged, because the getDbName call only reads it. When logged
	 * in, the one-argument overload then overwrites the name with the stored login name, so
	 * customDbName only decides the file while logged out.
	 */
	public static DbUtils getDefaultDbUtils(Context context, String customDbName) {
		if (customDbName == null) {
			getDbName();
		} else {
			setDbName(customDbName);
		}
		return getDefaultDbUtils(context);
	}

	/**
	 * Returns the shared handle for the current name, reopening it when needed. Example: the
	 * handle is open on default.db and the user logs in with a stored name. The login branch
	 * changes mDBName, the name comparison fails, the handle is discarded, and a new one is
	 * created on the login database with transactions allowed.
	 */
	public static DbUtils getDefaultDbUtils(Context context) {
		if (SharedPreferenceUtil.isLogin(context)) {
			setDbName(SharedPreferenceUtil.getDbName(context));
		}
		if (mDbUtils != null) {
			if (!mDbUtils.getDaoConfig().getDbName().equals(getDbName())) {
				mDbUtils = null;
			}
		}
		if (mDbUtils == null) {
			mDbUtils = DbUtils.create(context, getDbName(), DB_VERSION, new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					updateDb(db, oldVersion, newVersion);// 更新数据库
				}
			});
			mDbUtils.configAllowTransaction(true);// 启动事务
		}
		return mDbUtils;
	}

	public static String getDbName() {
		return mDBName;
	}

	public static void setDbName(String customDbName) {
		mDBName = customDbName;
	}

	/**
	 * 需升级表在这里实现
	 */
	private static void updateDb(DbUtils db, int oldVersion, int newVersion) {
	}

	/**
	 * Drops the sport, steps, target heat and location tables of the current database, leaving the
	 * user record table. Each drop goes through getDefaultDbUtils, and a DbException from one drop
	 * skips the drops after it.
	 */
	public void deleteAll() {
		try {
			getDefaultDbUtils(mContext).dropTable(SportInfo.class);
			getDefaultDbUtils(mContext).dropTable(StepsInfo.class);
			getDefaultDbUtils(mContext).dropTable(TargetHeatInfo.class);
			getDefaultDbUtils(mContext).dropTable(LocationInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据时间区间，获取所有数据列表
	 * 
	 * @param context
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<SportInfo> querySportInfoListByTime(Context context, long startDate, long endDate) {
		List<SportInfo> list = new ArrayList<SportInfo>();
		// Unlike the SUM queries below, which read mDbUtils directly, this goes through
		// getDefaultDbUtils with the caller's context. If findAll throws, the empty list created
		// above is returned.
		DbUtils dbUtils = getDefaultDbUtils(context);
		Selector selector = Selector.from(SportInfo.class);
		WhereBuilder builder = WhereBuilder.b();
		// With both bounds, only sessions lying wholly inside the window match. For a window of
		// 08:00 to 12:00, a session from 11:30 to 12:10 is left out because its end_date is past
		// endDate.
		builder.and("start_date", ">=", startDate);// 查询大于指定日期的数据
		builder.and("end_date", "<=", endDate);// 查询小于指定日期的数据
		selector.where(builder);
		try {
			list = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**************************************************************************************************/
	/* 查询一天内所有运动热量数据 */
	/**************************************************************************************************/
	public float queryOneDayAllHeat(Context context, long startDate, long endDate) {
		// Adds four separate range sums: step-sensor calorie over the range, plus sport heat for
		// sport_type 0, 1 and 2. Sessions of any other sport_type are not part of this total, and
		// the type-0 part uses strict bounds (see queryWalkHeat).
		return queryCommonWalkHeat(context, startDate, endDate)
				+ queryWalkHeat(context, startDate, endDate)
				+ queryRunHeat(context, startDate, endDate)
				+ queryRideHeat(context, startDate, endDate);
	}

	/**************************************************************************************************/
	/* 查询所有运动热量数据 */
	/**************************************************************************************************/
	public float queryTotalHeat(Context context) {
		// Lifetime total: the SUM of steps_info calorie plus the SUM of sport_info heat, with no
		// type filter on either side.
		return queryTotalCommonWalkHeat(context)
				+ queryTotalSportHeat(context);
	}

	/**
	 * 查询总运动热量数据
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalSportHeat(Context context) {
		float sum = 0;
		try {
			// An absent table gives 0 without running the SQL. The database queried is the one
			// behind the shared mDbUtils handle.
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format("select SUM(%s) from %s ",
						"sport_heat", "sport_info");
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询总走路热量数据
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalCommonWalkHeat(Context context) {
		// Same pattern as queryTotalSportHeat, applied to the calorie column of steps_info with
		// rows of any type counted.
		float sum = 0;
		try {
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				String sql = String.format("select SUM(%s) from %s",
						"calorie", "steps_info");
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**************************************************************************************************/
	/* 查询所有运动距离 */
	/**************************************************************************************************/
	/**
	 * 查询总跑步距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalRunDistance(Context context) {
		// Starts from the step-sensor type-1 total. When sport_info is missing or its existence
		// check throws, that total is returned unchanged.
		float sum = queryTotalCommonRunDistance(context);
		try {
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where %s = '%d'",
						"sport_distance", "sport_info",
						"sport_type", 1);
				long sportSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// getLong drops any fractional part of the SQL sum before it is added, so
						// 1200.8 from sport_info becomes 1200.
						sportSum = cursor.getLong(0);
					}
					cursor.close();
				}
				// The sport run total is added to the step-sensor run total taken above, which
				// stands alone when sport_info does not exist.
				sum += sportSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}
	/**
	 * 查询总骑行距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalRideDistance(Context context) {
		// Only sport_info rows with sport_type 2 count here. Unlike queryTotalRunDistance, nothing
		// from steps_info is added, and getLong again truncates the sum.
		float sum = 0;
		try {
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where %s = '%d'",
						"sport_distance", "sport_info",
						"sport_type", 2);
				long sportSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sportSum = cursor.getLong(0);
					}
					cursor.close();
				}
				sum = sportSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}
	/**
	 * 查看总运动距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalDistance(Context context) {
		// Total is the steps_info type-1 values plus sport_info distance of rows whose sport_type
		// is not 0. Example: step-sensor run values of 800, run sessions of 3000 and ride sessions
		// of 5000 give 8800, while type-0 session distance adds nothing.
		return queryTotalCommonRunDistance(context)
				+ queryTotalSportDistance(context);
	}

	/**
	 * 查询总运动距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalSportDistance(Context context) {
		float sum = 0;
		try {
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				// The != 0 test takes sport_type 1, 2 and any other non-zero code.
				String sql = String.format("select SUM(%s) from %s where %s != '%d'",
						"sport_distance", "sport_info",
						"sport_type", 0);
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**************************************************************************************************/
	/* 查询所有走路步数 */
	/**************************************************************************************************/
	/**
	 * 查询计步传感器所有走路步数
	 * 
	 * @param context
	 * @return
	 */
	public long queryTotalCommonWalkSteps(Context context) {
		long sum = 0;
		try {
			// The SUM is read as a double and cast to long, so a sum of 5000.9 comes back as 5000.
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				// type:0走路,1跑步
				String sql = String.format("select SUM(%s) from %s where %s = '%d'",
						"value", "steps_info",
						"type", 0);
				double stepSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						stepSum = cursor.getDouble(0);// 获取总步数
					}
					cursor.close();
				}
				sum = (long) stepSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询日常走路步数
	 * 
	 * @param context
	 * @return
	 */
	public long queryTotalWalkSteps(Context context) {
		long sum = 0;
		try {
			// Reads sport_type 0 step totals over all time. Unlike queryWalkSteps, there is no
			// end_date > 0 filter, so sessions with end_date 0 are included.
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where %s = '%d'",
						"sport_steps", "sport_info",
						"sport_type", 0);
				long stepSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						stepSum = cursor.getLong(0);// 获取总步数
					}
					cursor.close();
				}
				sum = stepSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**************************************************************************************************/
	/* 查询一天内所有走路步数 */
	/**************************************************************************************************/
	/**
	 * 查询日常一天内计步传感走路热量
	 * 
	 * @param context
	 * @return
	 */
	public float queryCommonWalkHeat(Context context, long startDate, long endDate) {
		float sum = 0;
		try {
			// The time range is inclusive on both ends and there is no type filter, so calorie
			// values of type-0 and type-1 rows in the range are both added.
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				String sql = String.format(
						"select SUM(%s) from %s where  %s <= '%d' and %s >= '%d'",
						"calorie", "steps_info", "time",
						endDate, "time", startDate);
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询日常一天内计步传感走路步数
	 * 
	 * @param context
	 * @return
	 */
	public long queryCommonWalkSteps(Context context, long startDate, long endDate) {
		long sum = 0;
		try {
			// Inclusive on both ends and limited to type 0. The double sum is truncated to long as
			// in queryTotalCommonWalkSteps.
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where %s <= '%d' and %s >= '%d' and %s = '%d'",
						"value", "steps_info",
						"time", endDate,
						"time", startDate,
						"type", 0);
				double stepSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						stepSum = cursor.getDouble(0);// 获取总步数
					}
					cursor.close();
				}
				sum = (long) stepSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询日常一天内计步传感跑步数据
	 * 
	 * @param context
	 * @return
	 */
	public float queryCommonRunDistance(Context context, long startDate, long endDate) {
		float sum = 0;
		try {
			// Sums the value column of type-1 steps_info rows whose time falls inside the
			// inclusive range; SQLite treats == the same as =.
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where %s <= '%d' and %s >= '%d' and %s == '%d'",
						"value", "steps_info",
						"time", endDate,
						"time", startDate,
						"type", 1);
				double stepSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						stepSum = cursor.getDouble(0);// 获取总步数
					}
					cursor.close();
				}
				sum = (float) stepSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	/**
	 * 查询总跑步计步传感器数据
	 * 
	 * @param context
	 * @return
	 */
	public float queryTotalCommonRunDistance(Context context) {
		float sum = 0;
		try {
			// Same as queryCommonRunDistance, without the time range.
			if (mDbUtils.tableIsExist(StepsInfo.class)) {
				String sql = String.format("select SUM(%s) from %s where  %s == '%d'",
						"value", "steps_info",
						"type", 1);
				double stepSum = 0;
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						stepSum = cursor.getDouble(0);// 获取总步数
					}
					cursor.close();
				}
				sum = (float) stepSum;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	/**************************************************************************************************/
	/* 查询一天内所有走路步数 */
	/**************************************************************************************************/
	/**
	 * 查询一天内日常走路步数
	 * 
	 * @return
	 */
	public long queryWalkSteps(long startDate, long endDate) {
		try {
			// A DbException from this existence check is only printed. Execution goes on to the
			// query below, whose own handler then covers the failure.
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
        // 结束时间不能为0:手动停止+数据有效(手动时间很短，有可能发送最后一条是无效数据,也需要过滤)
		String sql = String.format("select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d' and %s > 0",
				"sport_steps", "sport_info",
				"sport_type", 0,
				"end_date", endDate,
				"start_date", startDate,
				"end_date");
		// end_date <= endDate alone would also accept a row whose end_date is 0, so the separate
		// end_date > 0 clause is what removes unfinished sessions from the sum.
		long sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getLong(0);// 获取总步数
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	public long queryTodayWalkSteps() {
		// The bounds are the DateUtil day start and day end of the current time.
		return queryWalkSteps(
				DateUtil.getDayStartTimer(System.currentTimeMillis()),
				DateUtil.getDayEndTimer(System.currentTimeMillis()));
	}

	public long queryDateWalkSteps(long startTime, long endTime) {
		// Plain pass-through to queryWalkSteps. The distance builders use it for the sport_info
		// part of their step counts.
		return queryWalkSteps(startTime, endTime);
	}

	/**
	 * 查询一天内日常走路热量
	 * 
	 * @param context
	 * @return
	 */
	public float queryWalkHeat(Context context, long startDate, long endDate) {
		float sum = 0;
		try {
			// Bounds are strict here, unlike the other sport_info range queries: a session whose
			// start_date equals startDate, or whose end_date equals endDate, is not counted. The
			// day, week and month heat builders use this for their walk figure.
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format(
						"select SUM(%s) from %s where %s = '%d' and %s < '%d' and %s > '%d'",
						"sport_heat", "sport_info",
						"sport_type", 0,
						"end_date", endDate,
						"start_date", startDate);
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询一天内日常走路距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryWalkDistance(Context context, long startDate, long endDate) {
		try {
			// As in queryWalkSteps, a failed existence check is printed and the query still runs.
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_distance", "sport_info",
				"sport_type", 0,
				"end_date", endDate,
				"start_date", startDate);
		// sum is an int filled by getInt, so any fraction of the SQL sum is dropped before the
		// value is widened to float on return. A query exception returns 0.
		int sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内日常跑步热量
	 * 
	 * @param context
	 * @return
	 */
	public float queryRunHeat(Context context, long startDate, long endDate) {
		float sum = 0;
		try {
			// endDate goes in with %s while startDate uses %d. For a long both print the same
			// decimal digits, so the SQL comparison is unchanged.
			if (mDbUtils.tableIsExist(SportInfo.class)) {
				String sql = String.format(
						"select SUM(%s) from  %s where %s = '%d' and %s <= '%s' and %s >= '%d'",
						"sport_heat", "sport_info",
						"sport_type", 1,
						"end_date", endDate,
						"start_date", startDate);
				Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						sum = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询一天内日常跑步已走步数
	 * 
	 * @param context
	 * @return
	 */
	public float queryRunSteps(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_steps", "sport_info",
				"sport_type", 1,
				"end_date", endDate,
				"start_date", startDate);
		// Summed into an int through getInt and returned widened to float, so fractional step sums
		// are truncated.
		int sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);// 获取总步数
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内日常跑步距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryRunDistance(Context context, long startDate, long endDate) {
		try {
			// Without a sport_info table, the result is the step-sensor run value alone, so
			// callers still get a figure from steps_info.
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return queryCommonRunDistance(context, startDate, endDate);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_distance", "sport_info",
				"sport_type", 1,
				"end_date", endDate,
				"start_date", startDate);
		// Result is the sport_info type-1 distance, read through getInt, plus the steps_info
		// type-1 value over the same range. Example: sessions summing 2500.6 and step-sensor
		// values of 800 give 2500 + 800 = 3300.
		float sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);
				}
				cursor.close();
			}
			// The log call runs queryCommonRunDistance once; the next line runs it again for the
			// value actually added.
			LogUtil.e("wxf", "sum=" + sum + ",comm="
					+ queryCommonRunDistance(context, startDate, endDate));
			sum = sum + queryCommonRunDistance(context, startDate, endDate);
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内目标跑步跑步距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryTargetRunDistance(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Same SQL as the sport_info part of queryRunDistance, but the steps_info run value is not
		// added and a missing table gives 0.
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_distance", "sport_info",
				"sport_type", 1,
				"end_date", endDate,
				"start_date", startDate);
		float sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内日常骑行热量
	 * 
	 * @param context
	 * @return
	 */
	public float queryRideHeat(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Heat of sport_type 2 sessions lying wholly inside the inclusive range. A query exception
		// returns 0.
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_heat", "sport_info",
				"sport_type", 2,
				"end_date", endDate,
				"start_date", startDate);
		float sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getFloat(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内日常骑行骑行距离
	 * 
	 * @param context
	 * @return
	 */
	public float queryRideDistance(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		String sql = String.format(
				"select SUM(%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"sport_distance", "sport_info",
				"sport_type", 2,
				"end_date", endDate,
				"start_date", startDate);
		// Read with getInt into an int, so fractional ride distance is truncated. A query
		// exception returns 0.
		int sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
		return sum;
	}

	/**
	 * 查询一天内日常骑行运动时间
	 * 
	 * @param context
	 * @return
	 */
	public long queryRideSportsTime(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Summing end_date - start_date gives total session length in the units of the stored
		// dates. Example: two rides from 1000 to 4600 and from 5000 to 6800 sum to 3600 + 1800 =
		// 5400.
		String sql = String.format(
				"select SUM(%s-%s) from %s where %s = '%d' and %s <= '%d' and %s >= '%d'",
				"end_date", "start_date", "sport_info",
				"sport_type", 2,
				"end_date", endDate,
				"start_date", startDate);
		long sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 查询一天内运动时间
	 * 
	 * @param context
	 * @return
	 */
	public long querySportsTime(Context context, long startDate, long endDate) {
		try {
			if (!mDbUtils.tableIsExist(SportInfo.class)) {
				return 0;// 不存在表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Same duration sum as queryRideSportsTime without the sport_type filter, so sessions of
		// any type inside the range count.
		String sql = String.format(
				"select SUM(%s-%s) from %s where %s <= '%d' and %s >= '%d'",
				"end_date", "start_date", "sport_info",
				"end_date", endDate,
				"start_date", startDate);
		long sum = 0;
		try {
			Cursor cursor = mDbUtils.execQuery(sql);// 采用原生sql查询语句
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					sum = cursor.getLong(0);
				}
				cursor.close();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return sum;
	}

	public void saveOrUpdateUserInfo(UserInfo userInfo) {
		try {
			// Errors are printed and not reported to the caller.
			mDbUtils.saveOrUpdate(userInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public UserInfo findUserInfo() {
		UserInfo userInfo = null;
		try {
			// Returns the first UserInfo row of the current database, or null when there is none
			// or the query fails.
			userInfo = mDbUtils.findFirst(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public void destroy() {
		// Closes and forgets the shared handle, resets the name to default.db and clears the
		// singleton. A later getInstance builds a new manager whose constructor opens a handle for
		// the current login state.
		if (mDbUtils != null) {
			mDbUtils.close();
		}
		mDBName = DEFAULT_DB_NAME;
		mDbUtils = null;
		instance = null;
	}

	/**
	 * Moves data from default.db into the current database. The old tables are read fully into
	 * memory and dropped only after every insert, so a failure leaves them in default.db.
	 */
	public static void copyDb(Context context) {
		try {
			//旧数据库数据导入新数据库
			DbUtils oldDbUtils = DbUtils.create(context, DEFAULT_DB_NAME, DB_VERSION, null);
			List<SportInfo> sportInfos = oldDbUtils.findAll(SportInfo.class);
			List<StepsInfo> stepsInfos = oldDbUtils.findAll(StepsInfo.class);
			List<LocationInfo> locationInfos = oldDbUtils.findAll(LocationInfo.class);
			List<TargetHeatInfo> targetHeatInfos = oldDbUtils.findAll(TargetHeatInfo.class);
			// This resolves the login database name if logged in. If not logged in and no custom
			// name was set, it is default.db again, and there is nothing to move.
			DbUtils newDbUtils = DBManager.getDefaultDbUtils(context);//获取新数据库
			// This return comes after the reads and before any write or drop, so default.db keeps
			// its rows when the target is default.db itself.
			if (DEFAULT_DB_NAME.equals(newDbUtils.getDaoConfig().getDbName())) {
				return;
			}
			
			// A sport is skipped when the target already holds one with the same start_date. Sport
			// rows keep their id, unlike the step, location and target heat rows, whose id is
			// cleared before saving; copied locations keep their sportId.
			if (sportInfos != null) {
				for (SportInfo sportInfo : sportInfos) {
					if(!DBManager.hasTargetSportData(newDbUtils, sportInfo)) {
						newDbUtils.saveOrUpdate(sportInfo);
					}
				}
			}
			if (locationInfos != null) {
				// A sport's locations are skipped when the target already held locations of that
				// sportId before the copy; otherwise all of them are copied, under new ids.
				List<Long> copiedSportIds = new ArrayList<Long>();
				for (LocationInfo locationInfo : locationInfos) {
					if(copiedSportIds.contains(locationInfo.sportId)
							|| !DBManager.hasTargetSportLocationData(newDbUtils, locationInfo)) {
						copiedSportIds.add(locationInfo.sportId);
						locationInfo.id = 0;
						newDbUtils.saveOrUpdate(locationInfo);
					}
				}
			}
			if (stepsInfos != null) {
				//当天数据合并
				StepsInfo newStepsRunInfo = getTodayRunStepInfo(newDbUtils);
				StepsInfo newStepsWalkInfo = getTodayWalkStepInfo(newDbUtils);
				for (StepsInfo stepsInfo : stepsInfos) {
					// Clearing the id makes saveOrUpdate store the row as a new record instead of
					// matching a target row by its old id.
					stepsInfo.setId(0);
					// Rows matching an existing target row by time and type are merged only for
					// today; matches on other days are dropped, keeping the target's copy. Rows
					// with no match are inserted. A DbException inside hasStepData reads as no
					// match and leads to an insert.
					if (hasStepData(newDbUtils, stepsInfo)) {
						if(isToday(stepsInfo.getStepTime())) {
							// Example: the target's today walk row has 3000 steps and 120 heat,
							// and the old row has 1200 steps and 50 heat. The saved row holds 4200
							// steps and 170 heat, with isSync 0 so the next upload sends it again.
							if(stepsInfo.getStepType() == 0) {
								newStepsWalkInfo.setIsSync(0);
								newStepsWalkInfo.setStepHeat(
										newStepsWalkInfo.getStepHeat() + stepsInfo.getStepHeat());
								newStepsWalkInfo.setStepValue(
										newStepsWalkInfo.getStepValue() + stepsInfo.getStepValue());
								newDbUtils.saveOrUpdate(newStepsWalkInfo);
							} else if(stepsInfo.getStepType() == 1) {
								newStepsRunInfo.setIsSync(0);
								newStepsRunInfo.setStepHeat(
										newStepsRunInfo.getStepHeat() + stepsInfo.getStepHeat());
								newStepsRunInfo.setStepValue(
										newStepsRunInfo.getStepValue() + stepsInfo.getStepValue());
								newDbUtils.saveOrUpdate(newStepsRunInfo);
							}
						}
					} else {
						newDbUtils.saveOrUpdate(stepsInfo);
					}
				}
			}
			if (targetHeatInfos != null) {
				for (TargetHeatInfo targetHeatInfo : targetHeatInfos) {
					targetHeatInfo.id = 0L;
					// A target that already holds a calorie target for the same date keeps it,
					// except for today. For today, its value is replaced by the old database's
					// value rather than added to, and isSync 0 marks it for upload.
					if (hasTargetHeatData(newDbUtils, targetHeatInfo)) {
						if(isToday(targetHeatInfo.targetDate)) {
							TargetHeatInfo todayTargetHeatInfo = getTodayTargetHeatInfo(newDbUtils);
							todayTargetHeatInfo.isSync = 0;
							todayTargetHeatInfo.targetHeat = targetHeatInfo.targetHeat;
							newDbUtils.saveOrUpdate(todayTargetHeatInfo);
						}//当天数据
					} else {
						newDbUtils.saveOrUpdate(targetHeatInfo);
					}
				}
			}
			oldDbUtils.dropTable(SportInfo.class);
			oldDbUtils.dropTable(StepsInfo.class);
			oldDbUtils.dropTable(TargetHeatInfo.class);
			oldDbUtils.dropTable(LocationInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************
	 * 步数数据同步
	 *******************************************************************/
	public boolean downloadServerStepData(long start_time, long end_time, OnResponseListener<Boolean> lsn) {
		// Works in two modes. With no listener, the request runs on this thread, each returned
		// record is saved, and true means the server reported success. With a listener, the call
		// goes to NetManager's listener form and this method returns false at once, leaving the
		// outcome to the listener.
		if (lsn == null) {
			try {
				ResponseStream responseStream = NetManager.getInstance(mContext)
						.doSyncStepsInner(start_time, end_time);
				// A status other than 200, or a state other than RESULT_SUCCESS, saves nothing and
				// ends in the false below.
				if (responseStream.getStatusCode() == 200) {
					JSONObject resultObj = new JSONObject(
							responseStream.readString());
					int state = resultObj.getInt("state");// 返回状态
					if (state == ResultCode.RESULT_SUCCESS) {
						HarwkinLogUtils.getInstance().error("downSteps=" + resultObj.toString());
						JSONArray jsonArray = resultObj.getJSONArray("data");
						StepsInfo deSeriesStepsInfo = null;
						// Records are saved one by one, so an exception part way through leaves
						// the earlier ones stored while the method returns false.
						for (int i = 0; i < jsonArray.length(); i++) {
							deSeriesStepsInfo = StepsInfo.deseries(
									jsonArray.getJSONObject(i), true);
							StepsInfo.saveOrUpdate(mContext, deSeriesStepsInfo);
						}
						return true;
					}
				}
			} catch (Exception e) {
				// 有异常 什么也不做
				e.printStackTrace();
			}
		} else {
			NetManager.getInstance(mContext).doSyncSteps(start_time, end_time, lsn);
		}
		return false;
	}

	/**
	 * Collects steps_info rows with isSync 0 and uploads them. With nothing pending, it returns
	 * true and makes no request in either mode. Without a listener, it uploads on this thread and,
	 * on success, sets isSync to 1; with a listener, it hands the list to NetManager and returns
	 * false at once. Exceptions thrown here are not caught and reach the caller.
	 */
	public boolean uploadSyncStepData(OnResponseListener<Boolean> lsn) throws Exception {
		// 1 查询所有未同步的步数数据
		Selector selector = Selector.from(StepsInfo.class);
		WhereBuilder builder = WhereBuilder.b();
		builder.and("isSync", "=", "0");
		selector.where(builder);
		List<StepsInfo> stepsInfos = mDbUtils.findAll(selector);
		if (stepsInfos == null || stepsInfos.size() < 1) {
			return true;
		}
		if (lsn == null) {
			ResponseStream responseStream = NetManager.getInstance(mContext)
					.doUploadStepsInner(stepsInfos);
			if (responseStream.getStatusCode() == 200) {
				JSONObject resultObj = new JSONObject(
						responseStream.readString());
				int state = resultObj.getInt("state");// 返回状态
				if (state == ResultCode.RESULT_SUCCESS) {
					DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
					// Flags are set with one UPDATE over all rows whose isSync is 0, rather than
					// per uploaded record.
					String sql = String.format(
							"UPDATE %s set %s = '%d' where %s = '%d'",
							"steps_info", "isSync",
							1, "isSync",
							0);
					dbUtils.execNonQuery(sql);
					return true;
				}
			}
			return false;
		} else {
			NetManager.getInstance(mContext).doUploadSteps(stepsInfos, lsn);
			return false;
		}
	}

	/*******************************************************************
	 * 运动数据同步
	 *******************************************************************/

	public boolean downloadServerSportData(long start_time, long end_time, OnResponseListener<Boolean> lsn) {
		// Same two-mode pattern as downloadServerStepData, for sport records. Each deserialized
		// SportInfo saves itself through its own saveOrUpdate.
		if (lsn == null) {
			try {
				ResponseStream responseStream = NetManager.getInstance(mContext)
						.doSyncTargetStepsInner(start_time, end_time);
				if (responseStream.getStatusCode() == 200) {
					JSONObject resultObj = new JSONObject(
							responseStream.readString());
					int state = resultObj.getInt("state");// 返回状态
					if (state == ResultCode.RESULT_SUCCESS) {
						JSONArray jsonArray = resultObj.getJSONArray("data");
						SportInfo deSeriesSportInfo = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							deSeriesSportInfo = SportInfo.deseries(
									jsonArray.getJSONObject(i), true);
							deSeriesSportInfo.saveOrUpdate(mContext);
						}
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();// 有异常 什么也不做
			}
		} else {
			NetManager.getInstance(mContext).doSyncTargetSteps(start_time, end_time, lsn);
		}
		return false;
	}

	/**
	 * Uploads sport_info rows with isSync 0 together with their location rows, in the same two
	 * modes as uploadSyncStepData. A missing sport table, or nothing pending, returns true without
	 * a request.
	 */
	public boolean uploadSyncSportData(OnResponseListener<Boolean> lsn) throws Exception {
		// 1 查询所有未同步的运动数据
		if (!mDbUtils.tableIsExist(SportInfo.class)) {
			return true;
		}
		Selector selector = Selector.from(SportInfo.class);
		WhereBuilder builder = WhereBuilder.b();
		builder.and("isSync", "=", "0");
		selector.where(builder);
		List<SportInfo> sportInfoList = mDbUtils.findAll(selector);
		if (sportInfoList == null || sportInfoList.size() < 1) {
			return true;
		}
		Selector locationSelector = Selector.from(LocationInfo.class);
		for (SportInfo sportInfo : sportInfoList) {
			// 2 查询定位数据集合
			locationSelector.where(WhereBuilder.b().and("sportId", "=",
					sportInfo.id));
			List<LocationInfo> locationInfos = mDbUtils
					.findAll(locationSelector);
			// A null location list deletes that sport with its locations and returns true at once.
			// No upload happens on this call, and the later sports in the list are left for a
			// later call.
			if (locationInfos == null) {
				// 无定位数据的运动记录无法同步，直接删除
				getInstance(mContext).clearInvalidSportInfo(sportInfo.id);
				return true;
			}
			// The locations travel on the SportInfo objects handed to NetManager.
			sportInfo.locations = locationInfos;
		}
		if (lsn == null) {
			ResponseStream responseStream = NetManager.getInstance(mContext)
					.doUploadTargetStepsInner(sportInfoList);
			if (responseStream.getStatusCode() == 200) {
				JSONObject resultObj = new JSONObject(
						responseStream.readString());
				int state = resultObj.getInt("state");// 返回状态
				if (state == ResultCode.RESULT_SUCCESS) {
					DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
					String sql = String.format(
							"UPDATE %s set %s = '%d' where %s = '%d'",
							"sport_info", "isSync",
							1, "isSync",
							0);
					dbUtils.execNonQuery(sql);
					// A second UPDATE flags the rows of the locations table the same way.
					sql = String.format(
							"UPDATE %s set %s = '%d' where %s = '%d'",
							"locations", "isSync",
							1, "isSync",
							0);
					dbUtils.execNonQuery(sql);
					return true;
				}
			} 
			return false;
		} else {
			NetManager.getInstance(mContext).doUploadTargetSteps(sportInfoList, lsn);
			return false;
		}
	}

	/*******************************************************************
	 * 卡路里目标数据同步
	 *******************************************************************/

	public boolean downloadServerTargetHeatsData(long start_time, long end_time, OnResponseListener<Boolean> lsn) {
		// Same two-mode pattern for calorie targets. Each record is stored through saveOrUpdate,
		// called on the record with itself as the argument.
		if (lsn == null) {
			try {
				ResponseStream responseStream = NetManager.getInstance(mContext).
						doSyncTargetHeatsInner(start_time, end_time);
				if (responseStream.getStatusCode() == 200) {
					JSONObject resultObj = new JSONObject(
							responseStream.readString());
					int state = resultObj.getInt("state");// 返回状态
					if (state == ResultCode.RESULT_SUCCESS) {
						JSONArray jsonArray = resultObj.getJSONArray("data");
						TargetHeatInfo deSeriesTargetHeatInfo = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							deSeriesTargetHeatInfo = TargetHeatInfo.deseries(
									jsonArray.getJSONObject(i), true);
							deSeriesTargetHeatInfo.saveOrUpdate(mContext, deSeriesTargetHeatInfo);
						}
						return true;
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();// 有异常 什么也不做
			}
		} else {
			NetManager.getInstance(mContext).doSyncTargetHeats(start_time, end_time, lsn);
		}
		return false;
	}

	/**
	 * Same flow as uploadSyncStepData for target_heat_info rows, except that a missing table
	 * returns true before any query.
	 */
	public boolean uploadTargetHeatsData(OnResponseListener<Boolean> lsn) throws Exception {
		if (!mDbUtils.tableIsExist(TargetHeatInfo.class)) {
			return true;
		}
		// 1 查询所有未同步的卡路里目标数据
		Selector selector = Selector.from(TargetHeatInfo.class);
		WhereBuilder builder = WhereBuilder.b();
		builder.and("isSync", "=", "0");
		selector.where(builder);
		List<TargetHeatInfo> targetHeatInfos = 
				mDbUtils.findAll(selector);
		if (targetHeatInfos == null || targetHeatInfos.size() < 1) {
			return true;
		}
		if (lsn == null) {
			ResponseStream responseStream = NetManager.getInstance(mContext)
					.doUploadTargetHeatsInner(targetHeatInfos);
			if (responseStream.getStatusCode() == 200) {
				JSONObject resultObj = new JSONObject(
						responseStream.readString());
				int state = resultObj.getInt("state");// 返回状态
				if (state == ResultCode.RESULT_SUCCESS) {
					DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
					String sql = String.format(
							"UPDATE %s set %s = '%d' where %s = '%d'",
							"target_heat_info", "isSync",
							1, "isSync",
							0);
					dbUtils.execNonQuery(sql);
					return true;
				}
			} 
			return false;
		} else {
			NetManager.getInstance(mContext).doUploadTargetHeats(targetHeatInfos, lsn);
			return false;
		}
	}

	public long getOldestSportTime() {
		Selector selector = Selector.from(StepsInfo.class);
		// In xUtils orderBy the boolean asks for descending order, so false sorts ascending and
		// findFirst yields the row with the earliest time. The result is -1 when the table has no
		// rows or the query fails.
		selector.orderBy("time", false);
		StepsInfo stepsInfo = null;
		try {
			stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				return stepsInfo.getStepTime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 删除无效数据
	 * 
	 * @param sportId
	 */
	public void clearInvalidSportInfo(long sportId) {
		if (mDbUtils != null) {
			try {
				// The sport row is deleted before its locations; if that first delete throws, the
				// locations are left in place.
				mDbUtils.delete(SportInfo.class,
						WhereBuilder.b().and("id", "=", sportId));
				mDbUtils.delete(
						LocationInfo.class,
						WhereBuilder.b().and("sportId", "=",
								sportId));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对应sportid是否有相关定位信息
	 * 
	 * @param sportId
	 * @return
	 */
	public long getSportInfoCountById(long sportId) {
		// Counts location rows for a sport. -1 means there is no open handle or the count failed,
		// while 0 means the sport has no locations.
		long count = -1;
		if (mDbUtils != null) {
			Selector selector = Selector.from(LocationInfo.class);
			selector.where(WhereBuilder.b().and("sportId", "=",
					sportId));
			try {
				count = mDbUtils.count(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	/**********************************************************
	 * 卡路里数据，日，周，月
	 **********************************************************/

	public List<DayHeatInfo> getAllDaysHeatList() {
		// Entries run newest day first. The oldest day comes from steps_info only, so when that
		// table has no rows the list is empty even if sport_info holds sessions.
		List<DayHeatInfo> dayHeatInfos = new ArrayList<DayHeatInfo>();
		long maxTime = System.currentTimeMillis();
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				// When the oldest row is from today, the else branch adds a single entry for
				// today.
				if (DateUtil.getDayStartTimer(minTime) != DateUtil
						.getDayStartTimer(maxTime)) {// 当前到最后数据的日期不一样
					DayHeatInfo dayHeatInfo = generateDayHeatInfo(
							DateUtil.getDayStartTimer(maxTime),
							DateUtil.getDayEndTimer(maxTime));
					dayHeatInfos.add(dayHeatInfo);

					// Steps back one day (86,400,000 ms) at a time from now, newest first, down to
					// and including the oldest row's day, whatever its time of day.
					long tempTime = maxTime - 86400000L;// 中间日期
					// Example: now is Wednesday 15:00 and the oldest row is Monday 09:00.
					// Wednesday is added first. Tuesday 15:00 and Monday 15:00 are both at or
					// after Monday 00:00 and are added. Sunday 15:00 is earlier and stops the
					// loop, giving three entries.
					while (tempTime >= DateUtil.getDayStartTimer(minTime)) {
						dayHeatInfo = generateDayHeatInfo(
								DateUtil.getDayStartTimer(tempTime),
								DateUtil.getDayEndTimer(tempTime));
						dayHeatInfos.add(dayHeatInfo);
						tempTime -= 86400000L;
					}
				} else {// 当天数据
					DayHeatInfo dayHeatInfo = generateDayHeatInfo(
							DateUtil.getDayStartTimer(minTime),
							DateUtil.getDayEndTimer(minTime));
					dayHeatInfos.add(dayHeatInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dayHeatInfos;
	}

	/**
	 * walkHeat joins sport_type 0 heat with steps_info calorie over the range. The steps_info part
	 * has no type filter, so type-1 step-sensor calorie lands in walkHeat too. totalHeat is the
	 * sum of the three parts.
	 */
	private DayHeatInfo generateDayHeatInfo(long date, long nextDate) {
		DayHeatInfo dayHeatInfo = new DayHeatInfo();
		dayHeatInfo.date = date;
		dayHeatInfo.rideHeat = queryRideHeat(mContext, date, nextDate);
		dayHeatInfo.runHeat = queryRunHeat(mContext, date, nextDate);
		dayHeatInfo.walkHeat = queryWalkHeat(mContext, date, nextDate) +
				queryCommonWalkHeat(mContext, date, nextDate);
		dayHeatInfo.totalHeat = dayHeatInfo.rideHeat
				+ dayHeatInfo.runHeat + dayHeatInfo.walkHeat;
		return dayHeatInfo;
	}
	
	public List<WeekHeatInfo> getAllWeeksHeatList() {
		List<WeekHeatInfo> list = new ArrayList<WeekHeatInfo>();
		long maxTime = System.currentTimeMillis();
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				// Same walk as the daily list at week granularity: the current week first, then
				// one week back per pass while the stepped time is still at or after the start of
				// the oldest row's week.
				if (DateUtil.getWeekStartTimer(minTime) != DateUtil.getWeekStartTimer(maxTime)) {
					WeekHeatInfo weekHeatInfo = generateWeekHeatInfo(
							DateUtil.getWeekStartTimer(maxTime),
							DateUtil.getWeekEndTimer(maxTime));
					list.add(weekHeatInfo);

					// Steps back one week (604,800,000 ms) at a time, down to and including the
					// week containing minTime.
					long tempTime = maxTime - 604800000L;
					while (tempTime >= DateUtil.getWeekStartTimer(minTime)) {
						weekHeatInfo = generateWeekHeatInfo(
								DateUtil.getWeekStartTimer(tempTime),
								DateUtil.getWeekEndTimer(tempTime));
						list.add(weekHeatInfo);
						tempTime -= 604800000L;
						// Logs once on each pass of the loop.
						Log.i("Harwkin", "getAllWeeksHeatList -----tempTime = " + tempTime
								+",size = "+list.size());
					}
				} else {// 当周数据
					WeekHeatInfo weekHeatInfo = generateWeekHeatInfo(
							DateUtil.getWeekStartTimer(minTime),
							DateUtil.getWeekEndTimer(minTime));
					list.add(weekHeatInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same composition as generateDayHeatInfo, over the week bounds from DateUtil.
	 */
	private WeekHeatInfo generateWeekHeatInfo(long date, long nextDate) {
		WeekHeatInfo weekHeatInfo = new WeekHeatInfo();
		weekHeatInfo.date = date;
		weekHeatInfo.rideHeat = queryRideHeat(mContext, date, nextDate);
		weekHeatInfo.runHeat = queryRunHeat(mContext, date, nextDate);
		weekHeatInfo.walkHeat = queryWalkHeat(mContext, date, nextDate) + 
				queryCommonWalkHeat(mContext, date, nextDate);
		weekHeatInfo.totalHeat = weekHeatInfo.rideHeat
				+ weekHeatInfo.runHeat + weekHeatInfo.walkHeat;
		return weekHeatInfo;
	}
	
	public List<MonthHeatInfo> getAllMonthsHeatList() {
		List<MonthHeatInfo> monthHeatInfos = new ArrayList<MonthHeatInfo>();
		long maxTime = System.currentTimeMillis();// 当前系统时间
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				/**
				 * |_list:0________|___1___|_list:2_____
				 * minTime0__________________00maxTime
				 */
				if (DateUtil.getMonthStartTimer(minTime) != DateUtil.getMonthStartTimer(maxTime)) {// 当前到最后数据的月份不一样
					Calendar cMax = Calendar.getInstance();
					cMax.setTimeInMillis(maxTime);
					Calendar cMin = Calendar.getInstance();
					cMin.setTimeInMillis(minTime);
					int maxYear = cMax.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so one is added to make the counts run 1 to
					// 12, the form passed to the two-argument DateUtil calls.
					int maxMonths = (cMax.get(Calendar.MONTH) + 1);
					int minYear = cMin.get(Calendar.YEAR);
					int minMonths = (cMin.get(Calendar.MONTH) + 1);
					int countYear = maxYear;
					// Now's month comes first, then the loop runs from one month before now down
					// to the month after the oldest, which is appended after it. For example, with
					// now in March and oldest in January, this produces March, February and then
					// January.
					monthHeatInfos.add(generateMonthHeatInfo(DateUtil.getMonthStartTimer(maxTime),
							DateUtil.getMonthEndTimer(maxTime)));
					int countMonths = maxMonths;
					// Steps to the month before now, wrapping January to December of the year
					// before.
					if (countMonths == 1) {
						countMonths = 12;
						countYear -= 1;
					} else {
						countMonths -= 1;
					}
					// Year-wrap example: now is January and the oldest row is in the previous
					// November. January is added first. The count becomes December of the year
					// before; 12 > 11, so December is added. The count then becomes 11, the loop
					// stops, and November is added after it.
					while (countYear > minYear || (countYear == minYear && countMonths > minMonths)) {// 中间月份现在月前面的月份是否大于最早月份
						MonthHeatInfo monthHeatInfo = generateMonthHeatInfo(
								DateUtil.getMonthStartTimer(countYear,
										countMonths),
								DateUtil.getMonthEndTimer(countYear,
										countMonths));
						monthHeatInfos.add(monthHeatInfo);
						if (countMonths == 1) {
							countMonths = 12;
							countYear -= 1;
						} else {
							countMonths -= 1;
						}
					}

					// The oldest month is added outside the loop, with bounds taken from minTime
					// itself.
					MonthHeatInfo monthHeatInfo = generateMonthHeatInfo(
							DateUtil.getMonthStartTimer(minTime),
							DateUtil.getMonthEndTimer(minTime));// 最早月份信息
					monthHeatInfos.add(monthHeatInfo);
				} else {// 当月数据
					MonthHeatInfo monthHeatInfo = generateMonthHeatInfo(
							DateUtil.getMonthStartTimer(minTime),
							DateUtil.getMonthEndTimer(minTime));
					monthHeatInfos.add(monthHeatInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return monthHeatInfos;
	}
	
	/**
	 * Same composition as generateDayHeatInfo, over a month's bounds.
	 */
	private MonthHeatInfo generateMonthHeatInfo(long date, long nextDate) {
		MonthHeatInfo monthHeatInfo = new MonthHeatInfo();
		monthHeatInfo.date = date;
		monthHeatInfo.rideHeat = queryRideHeat(mContext, date, nextDate);
		monthHeatInfo.runHeat = queryRunHeat(mContext, date, nextDate);
		monthHeatInfo.walkHeat = queryWalkHeat(mContext, date, nextDate) +
				queryCommonWalkHeat(mContext, date, nextDate);
		monthHeatInfo.totalHeat = monthHeatInfo.rideHeat
				+ monthHeatInfo.runHeat + monthHeatInfo.walkHeat;
		return monthHeatInfo;
	}

	/**********************************************************
	 * 距离数据，日，周，月
	 **********************************************************/

	public List<DayDistanceInfo> getAllDaysDistanceList() {
		// Built the same way as getAllDaysHeatList, newest day first, with each entry coming from
		// generateDayDistanceInfo.
		List<DayDistanceInfo> dayDistanceInfos = new ArrayList<DayDistanceInfo>();
		long maxTime = System.currentTimeMillis();
		// 以StepsInfo表为准，因为其中数据包含所有运动数据总和，以免运动其他表不存在在数据库
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				if (DateUtil.getDayStartTimer(minTime) != DateUtil.getDayStartTimer(maxTime)) {// 当前到最后数据的日期不一样
					DayDistanceInfo dayDistanceInfo = generateDayDistanceInfo(
							DateUtil.getDayStartTimer(maxTime),
							DateUtil.getDayEndTimer(maxTime));
					dayDistanceInfos.add(dayDistanceInfo);

					long tempTime = maxTime - 86400000L;// 中间日期
					while (tempTime >= DateUtil.getDayStartTimer(minTime)) {
						dayDistanceInfo = generateDayDistanceInfo(
								DateUtil.getDayStartTimer(tempTime),
								DateUtil.getDayEndTimer(tempTime));
						dayDistanceInfos.add(dayDistanceInfo);
						tempTime -= 86400000L;
					}
				} else {// 当天数据
					DayDistanceInfo dayDistanceInfo = generateDayDistanceInfo(
							DateUtil.getDayStartTimer(minTime),
							DateUtil.getDayEndTimer(minTime));
					dayDistanceInfos.add(dayDistanceInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dayDistanceInfos;
	}

	/**
	 * runDistance includes the steps_info type-1 value through queryRunDistance, while ride and
	 * walk distance come from sport_info alone. sportTime sums session length over all sport
	 * types. steps adds steps_info type-0 values to the sport_info type-0 steps of sessions with a
	 * positive end_date.
	 */
	private DayDistanceInfo generateDayDistanceInfo(long date, long nextDate) {
		DayDistanceInfo dayDistanceInfo = new DayDistanceInfo();
		dayDistanceInfo.date = date;
		dayDistanceInfo.rideDistance = queryRideDistance(mContext, date, nextDate);
		dayDistanceInfo.runDistance = queryRunDistance(mContext, date, nextDate);
		dayDistanceInfo.walkDistance = queryWalkDistance(mContext, date, nextDate);
		dayDistanceInfo.totalDistance = dayDistanceInfo.rideDistance
				+ dayDistanceInfo.runDistance + dayDistanceInfo.walkDistance;
		dayDistanceInfo.sportTime = querySportsTime(mContext, date, nextDate);
		dayDistanceInfo.steps = queryCommonWalkSteps(mContext, date, nextDate)
				+ queryDateWalkSteps(date, nextDate);
		return dayDistanceInfo;
	}
	
	/**
	 * Weekly version of getAllDaysDistanceList, stepping back 604,800,000 ms per pass from the
	 * current week to the oldest row's week.
	 */
	public List<WeekDistanceInfo> getAllWeeksDistanceList() {
		List<WeekDistanceInfo> weekDistanceInfos = new ArrayList<WeekDistanceInfo>();
		long maxTime = System.currentTimeMillis();
		// 以StepsInfo表为准，因为其中数据包含所有运动数据总和，以免运动其他表不存在在数据库
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				if (DateUtil.getWeekStartTimer(minTime) != DateUtil.getWeekStartTimer(maxTime)) {// 当前到最后数据的周不一样
					WeekDistanceInfo weekDistanceInfo = generateWeekDistanceInfo(
							DateUtil.getWeekStartTimer(maxTime),
							DateUtil.getWeekEndTimer(maxTime));
					weekDistanceInfos.add(weekDistanceInfo);

					long tempTime = maxTime - 604800000L;// 中间周
					while (tempTime >= DateUtil.getWeekStartTimer(minTime)) {
						weekDistanceInfo = generateWeekDistanceInfo(
								DateUtil.getWeekStartTimer(tempTime),
								DateUtil.getWeekEndTimer(tempTime));
						weekDistanceInfos.add(weekDistanceInfo);
						tempTime -= 604800000L;
					}
				} else {// 当周数据
					WeekDistanceInfo weekDistanceInfo = generateWeekDistanceInfo(
							DateUtil.getWeekStartTimer(minTime),
							DateUtil.getWeekEndTimer(minTime));
					weekDistanceInfos.add(weekDistanceInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return weekDistanceInfos;
	}

	/**
	 * Same fields as generateDayDistanceInfo, over a week's bounds.
	 */
	private WeekDistanceInfo generateWeekDistanceInfo(long date, long nextDate) {
		WeekDistanceInfo weekDistanceInfo = new WeekDistanceInfo();
		weekDistanceInfo.date = date;
		weekDistanceInfo.rideDistance = queryRideDistance(mContext, date, nextDate);
		weekDistanceInfo.runDistance = queryRunDistance(mContext, date, nextDate);
		weekDistanceInfo.walkDistance = queryWalkDistance(mContext, date, nextDate);
		weekDistanceInfo.totalDistance = weekDistanceInfo.rideDistance
				+ weekDistanceInfo.runDistance + weekDistanceInfo.walkDistance;
		weekDistanceInfo.sportTime = querySportsTime(mContext, date, nextDate);
		weekDistanceInfo.steps = queryCommonWalkSteps(mContext, date, nextDate)
				+ queryDateWalkSteps(date, nextDate);
		return weekDistanceInfo;
	}
	
	/**
	 * Monthly version, built like getAllMonthsHeatList: the current month, then the months in
	 * between from newest to oldest, then the oldest row's month.
	 */
	public List<MonthDistanceInfo> getAllMonthsDistanceList() {
		List<MonthDistanceInfo> monthDistanceInfos = new ArrayList<MonthDistanceInfo>();
		long maxTime = System.currentTimeMillis();// 当前系统时间
		Selector selector = Selector.from(StepsInfo.class);
		selector.orderBy("time", false);
		try {
			StepsInfo stepsInfo = mDbUtils.findFirst(selector);
			if (stepsInfo != null) {
				long minTime = stepsInfo.getStepTime();
				/**
				 * |_list:0________|___1___|_list:2_____ minTime0__________________00maxTime
				 */
				if (DateUtil.getMonthStartTimer(minTime) != DateUtil.getMonthStartTimer(maxTime)) {
					// 当前到最后数据的月份不一样
					Calendar cMax = Calendar.getInstance();
					cMax.setTimeInMillis(maxTime);
					Calendar cMin = Calendar.getInstance();
					cMin.setTimeInMillis(minTime);
					int maxYear = cMax.get(Calendar.YEAR);
					int maxMonths = (cMax.get(Calendar.MONTH) + 1);
					int minYear = cMin.get(Calendar.YEAR);
					int minMonths = (cMin.get(Calendar.MONTH) + 1);
					int countYear = maxYear;
					// As in the heat version, the list runs from the current month back to the
					// oldest month, which is added last.
					monthDistanceInfos.add(generateMonthDistanceInfo(DateUtil.getMonthStartTimer(maxTime),
							DateUtil.getMonthEndTimer(maxTime)));
					int countMonths = maxMonths;
					if (countMonths == 1) {
						countMonths = 12;
						countYear -= 1;
					} else {
						countMonths -= 1;
					}
					while (countYear > minYear || (countYear == minYear && countMonths > minMonths)) {
						MonthDistanceInfo monthDistanceInfo = generateMonthDistanceInfo(
								DateUtil.getMonthStartTimer(countYear,
										countMonths),
								DateUtil.getMonthEndTimer(countYear,
										countMonths));
						monthDistanceInfos.add(monthDistanceInfo);
						
						if (countMonths == 1) {
							countMonths = 12;
							countYear -= 1;
						} else {
							countMonths -= 1;
						}
					}
					
					MonthDistanceInfo monthDistanceInfo = generateMonthDistanceInfo(
							DateUtil.getMonthStartTimer(minTime),
							DateUtil.getMonthEndTimer(minTime));
					monthDistanceInfos.add(monthDistanceInfo);
				} else {// 当月数据
					MonthDistanceInfo monthDistanceInfo = generateMonthDistanceInfo(
							DateUtil.getMonthStartTimer(minTime),
							DateUtil.getMonthEndTimer(minTime));
					monthDistanceInfos.add(monthDistanceInfo);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return monthDistanceInfos;
	}
	
	/**
	 * Same fields as generateDayDistanceInfo, over a month's bounds.
	 */
	private MonthDistanceInfo generateMonthDistanceInfo(long date, long nextDate) {
		MonthDistanceInfo monthDistanceInfo = new MonthDistanceInfo();
		monthDistanceInfo.date = date;
		monthDistanceInfo.rideDistance = queryRideDistance(mContext, date, nextDate);
		monthDistanceInfo.runDistance = queryRunDistance(mContext, date, nextDate);
		monthDistanceInfo.walkDistance = queryWalkDistance(mContext, date, nextDate);
		monthDistanceInfo.totalDistance = monthDistanceInfo.rideDistance
				+ monthDistanceInfo.runDistance + monthDistanceInfo.walkDistance;
		monthDistanceInfo.sportTime = querySportsTime(mContext, date, nextDate);
		monthDistanceInfo.steps = queryCommonWalkSteps(mContext, date, nextDate)
				+ queryDateWalkSteps(date, nextDate);
		return monthDistanceInfo;
	}

	/**********************************************************
	 * 计算运动天数
	 **********************************************************/
	public long getLastSportDays(long cudate) {
		// Counts consecutive days with step data, going back from the day of cudate and stopping
		// at the first day with none. Example: rows for today and yesterday but not the day before
		// give 2; no row today gives 0, whatever came earlier.
		long tempDate = DateUtil.getDayStartTimer(cudate);
		long lastSportDays = 0;
		while (hasSportData(tempDate)) {
			lastSportDays++;
			// cudate itself steps back 86,400,000 ms and is reduced to its day start for each
			// check.
			cudate -= 86400000L;
			tempDate = DateUtil.getDayStartTimer(cudate);
		}
		return lastSportDays;
	}
	
	private boolean hasSportData(long date) {
		boolean isHas = false;
		Selector selector = Selector.from(StepsInfo.class);
		// Matches rows whose time equals the day start exactly, of either type. A DbException
		// counts as no data and ends the streak.
		selector.where(WhereBuilder.b().and("time", "=",//当天，步数
				DateUtil.getDayStartTimer(date)));
		try {
			long count = mDbUtils.count(selector);
			if(count > 0) {
				isHas = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isHas;
	}
	
	/**********************************************************
	 * 当前日常步数对象
	 **********************************************************/
	public StepsInfo getTodayWalkStepInfo() {
		// Today's type-0 steps_info row on the shared handle, or null when none exists or the
		// query fails.
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", DateUtil.getDayStartTimer(System.currentTimeMillis()))
				.and("type", "=", 0));
		StepsInfo walkStepsInfo = null;
		try {
			walkStepsInfo = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return walkStepsInfo;
	}
	
	/**
	 * Same lookup against a handle given by the caller, which copyDb uses for the target database.
	 */
	public static StepsInfo getTodayWalkStepInfo(DbUtils dbUtils) {
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", DateUtil.getDayStartTimer(System.currentTimeMillis()))
				.and("type", "=", 0));
		StepsInfo walkStepsInfo = null;
		try {
			walkStepsInfo = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return walkStepsInfo;
	}
	
	/**********************************************************
	 * 当前跑步步数对象
	 **********************************************************/
	public StepsInfo getTodayRunStepInfo() {
		// Type-1 counterpart of getTodayWalkStepInfo; null when there is no row for today.
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", DateUtil.getDayStartTimer(System.currentTimeMillis()))
				.and("type", "=", 1));
		StepsInfo runStepsInfo = null;
		try {
			runStepsInfo = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return runStepsInfo;
	}
	
	/**
	 * Handle-taking form, used by copyDb.
	 */
	public static StepsInfo getTodayRunStepInfo(DbUtils dbUtils) {
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", DateUtil.getDayStartTimer(System.currentTimeMillis()))
				.and("type", "=", 1));
		StepsInfo runStepsInfo = null;
		try {
			runStepsInfo = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return runStepsInfo;
	}
	
	/**********************************************************
	 * 某天步数
	 **********************************************************/
	public StepsInfo getSomeDayStepInfo(long date, int stepsType) {
		// The row for the day containing date and the given type, or null. date is reduced to its
		// day start before matching.
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", DateUtil.getDayStartTimer(date))
				.and("type", "=", stepsType));
		StepsInfo stepsInfo = null;
		try {
			stepsInfo = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return stepsInfo;
	}
	
	/**********************************************************
	 * 当前日卡路里目标
	 **********************************************************/
	public static TargetHeatInfo getTodayTargetHeatInfo(DbUtils dbUtils) {
		// Today's calorie target row in the given database, matched by date equal to today's day
		// start; null when missing.
		Selector selector = Selector.from(TargetHeatInfo.class);
		selector.where(WhereBuilder.b().and(
				"date", "=", DateUtil.getDayStartTimer(System.currentTimeMillis())));
		TargetHeatInfo targetHeatInfo = null;
		try {
			targetHeatInfo = dbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return targetHeatInfo;
	}
	
	/**
	 * Context form: it goes through getDefaultDbUtils, which may replace the shared handle when
	 * the database name has changed.
	 */
	public static TargetHeatInfo getTodayTargetHeatInfo(Context context) {
		Selector selector = Selector.from(TargetHeatInfo.class);
		selector.where(WhereBuilder.b().and(
				"date", "=", DateUtil.getDayStartTimer(System.currentTimeMillis())));
		TargetHeatInfo targetHeatInfo = null;
		try {
			targetHeatInfo = getDefaultDbUtils(context).findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return targetHeatInfo;
	}
	
	/**********************************************************
	 * 查询是否有某次运动数据
	 **********************************************************/
	public static boolean hasTargetSportData(DbUtils dbUtils, SportInfo sportInfo) {
		// A sport counts as present when any row has the same start_date; other fields are not
		// compared. A DbException reads as absent.
		boolean isHas = false;
		Selector selector = Selector.from(SportInfo.class);
		selector.where(WhereBuilder.b().and("start_date", "=", sportInfo.startDate));
		try {
			long count = dbUtils.count(selector);
			if(count > 0) {
				isHas = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isHas;
	}
	
	/**
	 * True when the target holds any location row for the same sportId.
	 */
	public static boolean hasTargetSportLocationData(DbUtils dbUtils, LocationInfo locationInfo) {
		boolean isHas = false;
		Selector selector = Selector.from(LocationInfo.class);
		selector.where(WhereBuilder.b().and("sportId", "=", locationInfo.sportId));
		try {
			long count = dbUtils.count(selector);
			if(count > 0) {
				isHas = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isHas;
	}
	
	/**********************************************************
	 * 查询是否有某时步数数据
	 **********************************************************/
	private static boolean hasStepData(DbUtils dbUtils, StepsInfo stepsInfo) {
		// Matches on exact time and type; copyDb uses this to choose between merging and
		// inserting.
		boolean isHas = false;
		Selector selector = Selector.from(StepsInfo.class);
		selector.where(WhereBuilder.b().and("time", "=", stepsInfo.getStepTime())
				.and("type", "=", stepsInfo.getStepType()));
		try {
			long count = dbUtils.count(selector);
			if(count > 0) {
				isHas = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isHas;
	}
	
	/**********************************************************
	 * 查询是否有某日卡路里目标数据
	 **********************************************************/
	private static boolean hasTargetHeatData(DbUtils dbUtils, TargetHeatInfo targetHeatInfo) {
		// Matches on the target date alone; a DbException reads as absent.
		boolean isHas = false;
		Selector selector = Selector.from(TargetHeatInfo.class);
		selector.where(WhereBuilder.b().and(
				"date", "=", targetHeatInfo.targetDate));
		try {
			long count = dbUtils.count(selector);
			if(count > 0) {
				isHas = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isHas;
	}
	
	/**********************************************************
	 * 是否是当日
	 **********************************************************/
	public static boolean isToday(long date) {
		// Compares day starts, so 08:00 and 23:30 of the current day are both today, while 00:10
		// of the next day is not.
		long todayStart = DateUtil.getDayStartTimer(System.currentTimeMillis());
		long dateStart = DateUtil.getDayStartTimer(date);
		return todayStart == dateStart;
	}
}
