/*
 * Turns each batch of detected steps into a pace estimate plus distance and calorie increments,
 * and pushes all three to every registered listener. Pace comes from a ring buffer of the last ten
 * step events. Distance uses a step length derived from body height and pace, and calories use
 * body weight times a running or walking factor.
 */
package com.solnonix.android.sdk.step;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * 由步数算出步频（每秒步数）、距离和热量的增量，通知给监听者
 */
public class PaceNotifier implements IStepListener {

	public interface Listener {
		/**
		 * @param distance 距离增量，米
		 * @param calories 热量增量，千卡
		 * @param pace 步频，每秒步数
		 */
		void paceChanged(double distance, double calories, float pace);
	}

	// 跑步、走路的热量因子，同Pedometer
	private static final double METRIC_RUNNING_FACTOR = 1.02784823;
	private static final double METRIC_WALKING_FACTOR = 0.708;
	private static final double RUN_PACE = 3.2;
	// 超过10秒没有步子则重新计算步频
	private static final long PACE_RESET_TIME = 10 * 1000;
	private static final int PACE_STEPS = 10;

	private PedometerSettings mSettings;
	private List<Listener> mListeners = new ArrayList<Listener>();
	private float mPace = 0;
	private long[] mTimes = new long[PACE_STEPS];
	private int[] mCounts = new int[PACE_STEPS];
	private int mIndex = 0;
	private int mSize = 0;

	public PaceNotifier(PedometerSettings settings) {
		mSettings = settings;
	}

	public void setPace(float pace) {
		mPace = pace;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onStep(int steps) {
		long now = SystemClock.elapsedRealtime();
		// The newest entry sits just before mIndex; if it is more than 10 s old, the window and
		// the pace are reset so that a long pause does not drag the rate down.
		if (mSize > 0 && now - mTimes[(mIndex + PACE_STEPS - 1) % PACE_STEPS] > PACE_RESET_TIME) {
			mSize = 0;
			mPace = 0;
		}
		mTimes[mIndex] = now;
		mCounts[mIndex] = steps;
		mIndex = (mIndex + 1) % PACE_STEPS;
		mSize = Math.min(mSize + 1, PACE_STEPS);
		if (mSize > 1) {
			// The oldest entry's steps are skipped because they happened at or before its
			// timestamp; for example, entries of 1 step at 0, 1000 and 2000 ms give 2 steps over
			// 2000 ms, a pace of 1.0.
			int oldest = (mIndex + PACE_STEPS - mSize) % PACE_STEPS;
			int count = 0;
			for (int i = 1; i < mSize; i++) {
				count += mCounts[(oldest + i) % PACE_STEPS];
			}
			long time = now - mTimes[oldest];
			if (time > 0) {
				mPace = count * 1000f / time;
			}
		}
		double distance = steps * getStepLength(mPace);
		// Above 3.2 steps per second the step counts as running, otherwise as walking.
		double factor = mPace > RUN_PACE ? METRIC_RUNNING_FACTOR : METRIC_WALKING_FACTOR;
		double calories = factor * mSettings.getBodyWeight() * distance / 1000;
		for (Listener listener : mListeners) {
			listener.paceChanged(distance, calories, mPace);
		}
	}

	/** 按身高和步频估算步长（米），同Pedometer.getStepLength */
	private double getStepLength(float pace) {
		Pedometer pedometer = new Pedometer();
		pedometer.setHeight(mSettings.getBodyHeight());
		return pedometer.getStepLength(pace);
	}

	@Override
	public void onStateChanged(int state) {
	}
}
