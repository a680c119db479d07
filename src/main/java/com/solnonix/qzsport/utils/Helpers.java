/*
 * Parses text as a float and returns the caller's default when the format is invalid.
 */
package com.solnonix.qzsport.utils;

public class Helpers {

    public static float TryParse(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
