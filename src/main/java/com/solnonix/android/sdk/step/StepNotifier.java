/*
 * Receives sensor events and converts them to step counts, adding every non-zero count to the
 * running total mSteps before notifying the listeners; setSteps can overwrite that total, for
 * example to seed it.
 */
package com.solnonix.android.sdk.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 传感器监听：计步传感器的每个事件算一步；加速度计的采样交给计步算法，
 * 把算出的步数通知给所有监听者
 */
public class StepNotifier implements SensorEventListener {

	private boolean mUseStepDetector;
	private IStepAlgorithm mAlgorithm = new PeakStepAlgorithm();
	private List<IStepListener> mListeners = new ArrayList<IStepListener>();
	private int mSteps = 0;

	public StepNotifier(boolean useStepDetector, PedometerSettings settings) {
		mUseStepDetector = useStepDetector;
	}

	/** 计步算法的调节参数 */
	public void reloadSettings(double[] params) {
		// Replaces every tuning value of the algorithm and clears its buffers; the order of the
		// values follows PeakStepAlgorithm.
		mAlgorithm.setParameter(params);
	}

	public void addListener(IStepListener listener) {
		mListeners.add(listener);
	}

	public void setSteps(int steps) {
		mSteps = steps;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int steps;
		if (mUseStepDetector) {
			steps = 1;
		} else {
			// 传感器时间为纳秒，算法用毫秒
			steps = mAlgorithm.detectStep(event.timestamp / 1000000L, event.values);
		}
		// Zero means the algorithm has not confirmed a step yet, so listeners only ever hear about
		// confirmed steps.
		if (steps <= 0) {
			return;
		}
		mSteps += steps;
		for (IStepListener listener : mListeners) {
			listener.onStep(steps);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
