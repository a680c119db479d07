/*
 * Step-type codes 0 to 3, each paired with a lowercase string key named after the same type.
 */
package com.solnonix.android.sdk.type;

public interface StepType {
    public static final int WALK = 0;
    public static final int RUN = 1;
    public static final int RIDE = 2;
    public static final int OTHER = 3;

    public static final String WALK_KEY = "walk";
    public static final String RUN_KEY = "run";
    public static final String RIDE_KEY = "ride";
    public static final String OTHER_KEY = "other";
}
