package com.solnonix.qzsport.constant;

/**
 * @description 事件ID
 * 
 */
public class EventID {

	/** 首页 */
	public static final String HOME_PAGE = "home_page";

	/** 首页-菜单 */
	public static final String HOME_MENU = "home_menu";

	/** 个人中心 */
	public static final String PERSONAL_PAGE = "personal_center";

	/** 设置 */
	public static final String SETTINGS = "settings";

	/** 运动详情 */
	public static final String SPORT_DETAIL = "sport_detail";

	/** 特定运动模式界面 */
	public static final String TARGET_SPORT_PAGE = "target_sport_page";

	/** 热量分析 */
	public static final String HEAT_ANA = "heat_ana";

	/** 距离分析 */
	public static final String DISTANCE_ANA = "distance_ana";
}
