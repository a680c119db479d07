/*
 * detectStep takes one three-axis sample per call and keeps all of its state between calls: a
 * short buffer for smoothing, a long ring buffer for the baseline mean, the last two smoothed
 * values for finding turning points, recent amplitudes for the adaptive threshold, and recent step
 * intervals for the regularity check. onPeak decides whether a peak is a step and returns how many
 * steps to report now, which can be several at the moment counting starts. setParameter replaces
 * every tuning value and clears the smoothing, baseline and amplitude buffers.
 */
package com.solnonix.android.sdk.step;

import android.hardware.SensorManager;

/**
 * 加速度计的计步算法：在合加速度的平滑曲线上找波峰波谷，一对足够大的波峰波谷算一步，
 * 步伐节奏连续规律之后才开始计数（之前暂存的步数一次返回）。
 * <p>
 * setParameter的十二个参数依次为：
 * 0 平滑采样数（只取半个最短步间隔内的）；1 自适应阈值系数；2 自适应阈值取最近几个波峰的幅度平均；3 最小幅度（g）；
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
	private long[] mRawTimes = new long[mSmooth];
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
		mRawTimes = new long[mSmooth];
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
		mRawTimes[mRawCount % mSmooth] = time;
		mRaw[mRawCount++ % mSmooth] = magnitude;
		double sum = 0;
		int n = 0;
		// With the default 200 ms, the current sample's age of 0 always qualifies, so n is at
		// least 1.
		for (int i = 0; i < Math.min(mRawCount, mSmooth); i++) {
			// 只平均半个最短步间隔内的采样：约200ms一个采样时一步只有两三个采样，不再平均
			if (time - mRawTimes[i] < mMinInterval / 2) {
				sum += mRaw[i];
				n++;
			}
		}
		double current = sum / n;
		// This keeps a running sum over the last mHistory smoothed values: once the buffer is
		// full, the value in the slot being overwritten is subtracted first, so base is a sliding
		// mean.
		int slot = mBaseCount++ % mHistory;
		if (mBaseCount > mHistory) {
			mBaseSum -= mBase[slot];
		}
		mBase[slot] = current;
		mBaseSum += current;
		double base = mBaseSum / Math.min(mBaseCount, mHistory);

		int steps = 0;
		if (!Double.isNaN(mPrevPrev)) {
			// mPrev is a local minimum or maximum relative to its neighbours; a peak is only
			// tested once a valley has been seen since the last accepted step.
			if (mPrev < mPrevPrev && mPrev <= current) {
				mValley = mPrev;
				mValleyTime = mPrevTime;
			} else if (mPrev > mPrevPrev && mPrev >= current && !Double.isNaN(mValley)) {
				steps = onPeak(mPrev, mPrevTime, base, time - mPrevTime);
			}
		}
		mPrevPrev = mPrev;
		mPrev = current;
		mPrevTime = time;
		return steps;
	}

	private int onPeak(double peak, long time, double base, long period) {
		double amplitude = peak - mValley;
		double mean = 0;
		int n = Math.min(mAmplitudeCount, mThresholdCount);
		for (int i = 0; i < n; i++) {
			mean += mAmplitudes[i] / n;
		}
		// For example, with recent amplitudes averaging 5 and a ratio of 0.6 the threshold is 3.0,
		// unless 0.2 g (about 1.96 m/s²) is larger.
		double threshold = Math.max(mMinAmplitude, mThresholdRatio * mean);
		// The peak must exceed both the absolute floor and the baseline, rise from a valley below
		// the baseline, and do so within mMaxRise; a peak rejected here leaves the amplitude
		// history untouched.
		if (peak < mMinPeak || peak < base || mValley > base || time - mValleyTime > mMaxRise) {
			return 0;
		}
		// 没过阈值的波峰也记下，跑步之后阈值才能降回走路的幅度
		mAmplitudes[mAmplitudeCount++ % mThresholdCount] = amplitude;
		if (amplitude < threshold) {
			return 0;
		}
		// Clearing the valley means the next peak needs a fresh valley, so one swing cannot be
		// counted twice.
		mValley = Double.NaN;

		long interval = time - mLastStepTime;
		if (mLastStepTime >= 0 && interval < mMinInterval) {
			return 0;
		}
		// The first step, a gap that is too long or an irregular interval starts a new rhythm: the
		// interval history and the pending count are cleared, and this step then becomes pending
		// step one.
		if (mLastStepTime < 0 || interval > mMaxInterval || !isRegular(interval, period)) {
			restart();
		} else {
			mIntervals[mIntervalNum++ % mIntervalCount] = interval;
		}
		mLastStepTime = time;
		if (mWalking) {
			return 1;
		}
		// Steps are held until the rhythm is established; with mStartSteps at 3, the third regular
		// step returns 3 at once and each later step returns 1.
		mPending++;
		if (mPending >= mStartSteps) {
			mWalking = true;
			return mPending;
		}
		return 0;
	}

	/** 与最近几步的平均间隔相差不超过允许的比例，另加一个采样间隔（波峰只能定在采样时刻） */
	private boolean isRegular(long interval, long period) {
		int count = Math.min(mIntervalNum, mIntervalCount);
		if (count == 0) {
			return true;
		}
		long total = 0;
		for (int i = 0; i < count; i++) {
			total += mIntervals[i];
		}
		double average = (double) total / count;
		return Math.abs(interval - average) <= mRegularity * average + period;
	}

	private void restart() {
		mIntervalNum = 0;
		mPending = 0;
		mWalking = false;
	}
}
