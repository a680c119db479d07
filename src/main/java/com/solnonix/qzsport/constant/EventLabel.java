package com.solnonix.qzsport.constant;

/**
 * 事件标签ID定义
 * 
 */
public class EventLabel {
	/*************** 首页该View点击事件ID begin ****************/
	/** 跑步 */
	public static final String HOME_SC_RUN = "sc_run";
	/** 步行 */
	public static final String HOME_SC_WALK = "sc_walk";
	/** 骑行 */
	public static final String HOME_SC_RIDE = "sc_ride";
	/** 热量 */
	public static final String HOME_SC_HEAT = "sc_heat";

	/**
	 * Label for the share button on the home page view. Like the other labels in this group it
	 * starts with "sc_", so it is reported together with the run, walk, ride and heat labels. Keep
	 * the string value unchanged once events are being collected, because recorded data is grouped
	 * by this exact text.
	 */
	public static final String HOME_SC_SHARE = "sc_share";
	
	/**
	 * Label for the home page menu button, which opens the menu whose item labels follow. It
	 * belongs to the home page view group, not the menu item group, so it keeps the "sc_" prefix
	 * rather than "menu_". The value is the literal text sent with the event, so renaming the
	 * constant is harmless but changing the string splits the data.
	 */
	public static final String HOME_SC_MENU = "sc_menu";

	/*************** 首页该View点击事件ID End ****************/

	/*************** 首页 菜单 item事件ID begin ****************/
	/** 用户登录 **/
	public static final String HOME_MENU_LOGIN = "menu_login";
	/** 个人资料 **/
	public static final String HOME_MENU_PS = "menu_ps";
	/** 设置按钮 **/
	public static final String HOME_MENU_SETTINGS = "menu_settings";
	/** 头像按钮 **/
	public static final String HOME_MENU_HEAD = "menu_head";
	/** 意见反馈 **/
	public static final String HOME_MENU_FEEDBACK = "menu_feedback";
	/** 关于 **/
	public static final String HOME_MENU_ABOUT = "menu_about";

	/*************** 首页 菜单 item事件ID end ****************/

	/*************** 个人中心事件ID begin ****************/
	/** 头像 **/
	public static final String PC_HEAD = "pc_head";
	/** 积分numImage **/
	public static final String PC_SCORE = "pc_score";

	/** 总消耗卡路里numImage **/
	public static final String PC_HEAT = "pc_heat";

	/** 设置按钮 **/
	public static final String PC_SETTINGS = "pc_settings";

	/** 总消耗热量条按钮 **/
	public static final String PC_HEAT_TARGET = "pc_heat_target";
	/** 总运动距离条按钮 **/
	public static final String PC_DISTANCE = "pc_distance";

	/** 退出按钮 **/
	public static final String PC_LOGOUT = "pc_logout";

	/*************** 个人中心事件ID End ****************/

	/*************** 设置事件ID begin ****************/

	/** 设置消息推送 **/
	public static final String SETTINGS_MSG = "set_msg";
	/** 屏幕常亮 **/
	public static final String SETTINGS_BK = "set_bk";
	/** 检查更新 **/
	public static final String SETTINGS_UPDATE = "set_update";
	/** 去应用商场评分 **/
	public static final String SETTINGS_SCORE = "set_score";

	/** 常见问题 **/
	public static final String SETTINGS_DESC = "set_desc";

	/** 意见反馈 **/
	public static final String SETTINGS_FEEDBACK = "set_feedback";

	/** 关于 **/
	public static final String SETTINGS_ABOUT = "set_about";

	/*************** 设置事件ID end ****************/

	/*************** 运动事件ID begin ****************/

	/** 启动运动 **/
	public static final String TS_START_SPORT = "ts_start_sport";
	/** 继续运动 **/
	public static final String TS_RESUME_SPORT = "ts_resume_sport";
	/** 暂停运动 **/
	public static final String TS_PAUSE_SPORT = "ts_pause_sport";
	/** 暂停 -结束运动 **/
	public static final String TS_STOP_SPORT = "ts_stop_sport";

	/*************** 运动事件ID end ****************/

	/** 特定运动模式事件ID begin */
	/** 骑行 */
	public static final String HA_RIDE = "ha_ride";
	/** 步行 */
	public static final String HA_WALK = "ha_walk";

	/** 哈哈 */
	public static final String HA_HA = "ha_ha";

	/** 奔跑 */
	public static final String HA_RUN = "ha_run";
	/** 特定运动模式事件ID end */
}
