/*
 * Listener for device state changes and for step count updates.
 */
package com.solnonix.android.sdk.step;

/**
 * 设备状态改变的回调接口
 */
public interface IStepListener {
	public void onStateChanged(int state);
	public void onStep(int steps);
}
