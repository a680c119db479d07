/*
 * Callback receiving the continuous step count from the step service.
 */
package com.solnonix.android.sdk.step;

/**
 * 记步的回调
 */
public interface IStepCallback {
    public void onStep(int steps);
}
