/*
 * Callback for step counting: onStep receives a step count, and passValue takes no arguments.
 */
package com.solnonix.android.sdk.step;

/**
 * Step Listener
 */
public interface StepListener {

    public void onStep(int steps);
    public void passValue();
}
