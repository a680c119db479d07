package com.solnonix.qzsport.common;

/**
 * 全局配置类
 * 
 */
public class Common {
	/**
	 * 缩放比例，UI图是320(WIDTH)像素为标准进行设计
	 */
	public static float PROPORTION = 1;
	
	/**
	 * 当前手机的宽度
	 */
	public static int WIDTH = 320;
	/**UI图设计宽度
	 * 
	 */
	public static int SCREENWIDTH = 480;
	/**
	 * UI图设计高度
	 */
	public static int SCREENHEIGHT = 800;

}
