package com.solnonix.android.sdk.step;

import android.hardware.SensorManager;

/**
 * 加速度计的计步算法：在合加速度的平滑曲线上找波峰波谷，一对足够大的波峰波谷算一步，
 * 步伐节奏连续规律之后才开始计数（之前暂存的步数一次返回）。
 * <p>
 * setParameter的十二个参数依次为：
 * 0 平滑采样数；1 自适应阈值系数；2 自适应阈值取最近几步的幅度平均；3 最小幅度（g）；
 * 4 波峰最小合加速度（m/s²）；5 波谷到波峰最长时间（ms）；6 相邻步间隔允许的相对变化；
 * 7 求基线所用的历史采样数；8 两步最短间隔（ms）；9 两步最长间隔（ms），超过则重新开始；
 * 10 求平均步间隔所用的间隔数；11 开始计数前需要的连续规律步数。
 */
public class PeakStepAlgorithm implements IStepAlgorithm {

	private int mSmooth = 3;
	private double mThresholdRatio = 0.6;
	private int mThresholdCount = 4;
	private double mMinAmplitude = 0.2 * SensorManager.GRAVITY_EARTH;
	private double mMinPeak = 9;
	private long mMaxRise = 400;
	private double mRegularity = 0.45;
	private int mHistory = 1024;
	private long mMinInterval = 200;
	private long mMaxInterval = 2000;
	private int mIntervalCount = 8;
	private int mStartSteps = 3;

	private double[] mRaw = new double[mSmooth];
	private int mRawCount = 0;
	private double[] mBase = new double[mHistory];
	private int mBaseCount = 0;
	private double mBaseSum = 0;

	private double mPrev = Double.NaN;
	private double mPrevPrev = Double.NaN;
	private long mPrevTime;
	private double mValley = Double.NaN;
	private long mValleyTime;

	private double[] mAmplitudes = new double[mThresholdCount];
	private int mAmplitudeCount = 0;
	private long[] mIntervals = new long[mIntervalCount];
	private int mIntervalNum = 0;
	private long mLastStepTime = -1;
	private int mPending = 0;
	private boolean mWalking = false;

	@Override
	public void setParameter(double... values) {
		mSmooth = (int) values[0];
		mThresholdRatio = values[1];
		mThresholdCount = (int) values[2];
		mMinAmplitude = values[3] * SensorManager.GRAVITY_EARTH;
		mMinPeak = values[4];
		mMaxRise = (long) values[5];
		mRegularity = values[6];
		mHistory = (int) values[7];
		mMinInterval = (long) values[8];
		mMaxInterval = (long) values[9];
		mIntervalCount = (int) values[10];
		mStartSteps = (int) values[11];
		mRaw = new double[mSmooth];
		mRawCount = 0;
		mBase = new double[mHistory];
		mBaseCount = 0;
		mBaseSum = 0;
		mAmplitudes = new double[mThresholdCount];
		mAmplitudeCount = 0;
		mIntervals = new long[mIntervalCount];
		restart();
	}

	/**
	 * @param time 采样时间（ms）
	 * @param values 三轴加速度
	 * @return 本次确认的步数
	 */
	@Override
	public int detectStep(long time, float[] values) {
		double magnitude = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
		mRaw[mRawCount++ % mSmooth] = magnitude;
		double sum = 0;
		int n = Math.min(mRawCount, mSmooth);
		for (int i = 0; i < n; i++) {
			sum += mRaw[i];
		}
		double current = sum / n;
		int slot = mBaseCount++ % mHistory;
		if (mBaseCount > mHistory) {
			mBaseSum -= mBase[slot];
		}
		mBase[slot] = current;
		mBaseSum += current;
		double base = mBaseSum / Math.min(mBaseCount, mHistory);

		int steps = 0;
		if (!Double.isNaN(mPrevPrev)) {
			if (mPrev < mPrevPrev && mPrev <= current) {
				mValley = mPrev;
				mValleyTime = mPrevTime;
			} else if (mPrev > mPrevPrev && mPrev >= current && !Double.isNaN(mValley)) {
				steps = onPeak(mPrev, mPrevTime, base);
			}
		}
		mPrevPrev = mPrev;
		mPrev = current;
		mPrevTime = time;
		return steps;
	}

	private int onPeak(double peak, long time, double base) {
		double amplitude = peak - mValley;
		double mean = 0;
		int n = Math.min(mAmplitudeCount, mThresholdCount);
		for (int i = 0; i < n; i++) {
			mean += mAmplitudes[i] / n;
		}
		double threshold = Math.max(mMinAmplitude, mThresholdRatio * mean);
		if (peak < mMinPeak || peak < base || mValley > base || amplitude < threshold
				|| time - mValleyTime > mMaxRise) {
			return 0;
		}
		mValley = Double.NaN;
		mAmplitudes[mAmplitudeCount++ % mThresholdCount] = amplitude;

		long interval = time - mLastStepTime;
		if (mLastStepTime >= 0 && interval < mMinInterval) {
			return 0;
		}
		if (mLastStepTime < 0 || interval > mMaxInterval || !isRegular(interval)) {
			restart();
		} else {
			mIntervals[mIntervalNum++ % mIntervalCount] = interval;
		}
		mLastStepTime = time;
		if (mWalking) {
			return 1;
		}
		mPending++;
		if (mPending >= mStartSteps) {
			mWalking = true;
			return mPending;
		}
		return 0;
	}

	/** 与最近几步的平均间隔相差不超过允许的比例 */
	private boolean isRegular(long interval) {
		int count = Math.min(mIntervalNum, mIntervalCount);
		if (count == 0) {
			return true;
		}
		long total = 0;
		for (int i = 0; i < count; i++) {
			total += mIntervals[i];
		}
		double average = (double) total / count;
		return Math.abs(interval - average) <= mRegularity * average;
	}

	private void restart() {
		mIntervalNum = 0;
		mPending = 0;
		mWalking = false;
	}
}
