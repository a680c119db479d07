/*
 * Step detector contract: numeric parameters, then timestamped float arrays yielding an int.
 */
package com.solnonix.android.sdk.step;

public interface IStepAlgorithm {
    public void setParameter(double... values);

    public int detectStep(long time, float[] values);
}
