/*
 * Compares today's total heat with the day's target heat, and trims a zero fraction from a
 * number's string form.
 */
package com.solnonix.android.sdk.utils;

import android.content.Context;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;

public class TargetUtils {

    public static boolean isReachTargetHeat(Context context) {

        float allHeat = DBManager.getInstance(context).queryOneDayAllHeat(
                context,
                DateUtil.getDayStartTimer(System.currentTimeMillis()),
                DateUtil.getDayEndTimer(System.currentTimeMillis()));

        double targetHeat = TargetHeatInfoDbManager.getInstance(context)
                .getSomeDayTargetHeat(System.currentTimeMillis());

        // A target below 1 counts as no target, so the result is false whatever the heat.
        if (targetHeat < 1){
            //没有目标热量
            return false;
        } else if (allHeat >= targetHeat) {
            //已经达标
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns only the integer part when the fraction parses to zero: 27.0 gives "27", while 27.5
     * stays "27.5". A form like "1.0E10", whose fraction part fails to parse, falls back to the
     * full String.valueOf.
     */
    public static String splitDot(double value) {
        String out = "";
        try {
            String[] temp = String.valueOf(value).split("\\.");
            if (temp.length > 1 && Integer.parseInt(temp[1]) > 0) {
                out = String.valueOf(value);
            } else {
                out = String.valueOf(temp[0]);
            }
        } catch (Exception e) {
            out = String.valueOf(value);
        }
        return out;
    }

}
