/*
 * Int codes for sport voice prompts, numbered consecutively from 8193 to 8203 so that each one is
 * distinct. The names tell which start, distance, time or calorie milestone each code marks.
 */
package com.solnonix.android.sdk.type;

public class SportVoiceType {
    public static final int START_SPORTING = 8193;
    public static final int BACK_SPORT_UI = 8194;
    public static final int DISTANCE_REACH_ONE_KM = 8195;
    public static final int DISTANCE_REACH_LAST_ONE_KM = 8196;
    public static final int DISTANCE_REACH_GOAL = 8197;
    public static final int TIME_REACH_ONE_OF_FIVE = 8198;
    public static final int TIME_REACH_LAST_ONE_MIN = 8199;
    public static final int TIME_REACH_GOAL = 8200;
    public static final int CAL_REACH_ONE_OF_FIVE = 8201;
    public static final int CAL_REACH_LAST_ONE_50 = 8202;
    public static final int CAL_REACH_GOAL = 8203;
    
}
