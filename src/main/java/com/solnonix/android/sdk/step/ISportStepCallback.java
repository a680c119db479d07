/*
 * Callback receiving the sport-session step count from the step service.
 */
package com.solnonix.android.sdk.step;

/**
 * 运动步数，有可能需要显示在UI上所显示
 */
public interface ISportStepCallback {
    public void onStep(int steps);
}
