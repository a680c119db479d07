package com.solnonix.qzsport.utils;

public class MathUtil {

	
	/**
	 * 计算行走的路程
	 * @param highCount 身高
	 * @param stepCount 步数
	 * @return
	 */
	public static double getWalkDistance(double highCount,double stepCount){
		double stepLength = highCount * 0.455; // 厘米
		double walkMeters = stepLength*stepCount/100; //  米
		return walkMeters;
	}
	
	

	/**
	 * 根据步数,身高,体重 计算卡路路里
	 * @param heightCount 身高 cm
	 * @param weightCount 体重 kg
	 * @param stepCount 步数 
	 * @return
	 */
	public  double getWalkHeat( double heightCount,double weightCount,double stepCount){
		double walkMeters = getWalkDistance(heightCount,stepCount);
		double result = weightCount*walkMeters*0.686/1000;  // 千卡
		return result;
	}
	
	
}
