/*
 * For a positive range, returns an int from 0 to range-1: Math.random() is scaled by ten million,
 * taken modulo range, and truncated.
 */
package com.solnonix.android.sdk.utils;

public class RandomUtils {

    public static int getRandomNumber(int range) {
        return (int)((Math.random()*10000000)%range);
    }

}
