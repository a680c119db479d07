/*
 * Saves any Serializable object to a private app file and reads it back, turns a future epoch time
 * into a Chinese day-and-time label, and asks the power service whether the screen is on. The save
 * and load methods are both static synchronized, so within one process a read and a write never
 * run at the same time. formatTime works out the day part itself and calls getWeekDay when the
 * alarm is more than a day away.
 */
package com.solnonix.qzsport.utils;

import android.content.Context;
import android.os.PowerManager;
import android.text.format.DateUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class Helper {

	public static final String CURRENT_CHAT_ITEM="current_chat_item";
	
	
    /**
     * Serialises obj into a private app file, replacing any earlier contents. obj must be
     * Serializable; a failed open, write or close returns "no data" instead of "save sucess".
     */
    public synchronized static String saveDataToLocate(Context context, String fileName ,Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        // Set by either the write or the close step, so a close failure after a good write still
        // reports "no data".
        boolean failed = false;

        try {
            // MODE_PRIVATE opens the file for overwrite, so each save replaces the whole earlier
            // object.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (FileNotFoundException e) {
            failed = true;
        } catch (IOException e) {
            failed = true;
        } finally {
            try {
                // The object stream is closed first because it wraps fos and writes its buffered
                // bytes into it on close.
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                failed = true;
            }
        }

        return failed ? "no data" : "save sucess";
    }
	
    
    
    /**
     * Reads back one object written by saveDataToLocate and returns it uncast. It returns null
     * when the file is missing, unreadable, of an unknown class, or fails to close, because every
     * exception is swallowed.
     */
    public synchronized static Object loadDataFromLocate(Context context,String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object  obj =null;
        try {

            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);

            obj = ois.readObject(); 

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                // A close failure discards an object that was already read successfully.
                obj = null;
            }
        }

        return obj;
    }
    
    
	/**
	 * Returns "" for times already past. Otherwise it builds day + hour + minute; for example, now
	 * Monday 09:00 and alarm Tuesday 07:30 gives a weekday difference of 1 and less than two days,
	 * so "明天", then "早上7点", then "30分".
	 */
	public static String formatTime(final  long alarmTime){
		if(alarmTime<System.currentTimeMillis())
			return "";
		String daytext="";
		 Calendar instance = Calendar.getInstance();
	     Calendar currentInstance = Calendar.getInstance();
	     instance.setTimeInMillis(alarmTime);
	     currentInstance.setTimeInMillis(System.currentTimeMillis());
	     int nextAlarmWeekDay = instance.get(Calendar.DAY_OF_WEEK);
	     int todayInWeekDay = currentInstance.get(Calendar.DAY_OF_WEEK);
	     // The same weekday means either later today or at least a week ahead, and the two-day
	     // check separates those two cases.
	     if (nextAlarmWeekDay == todayInWeekDay) {
	       if((alarmTime - System.currentTimeMillis())>DateUtils.DAY_IN_MILLIS*2){
	    	   daytext = getWeekDay(nextAlarmWeekDay);
	       }else{
	    	   daytext = "今天";
	       }
	     } else if (nextAlarmWeekDay > todayInWeekDay) {
	    	 if(nextAlarmWeekDay- todayInWeekDay ==1){
	    		 if((alarmTime - System.currentTimeMillis())>DateUtils.DAY_IN_MILLIS*2){
	    			 daytext = getWeekDay(nextAlarmWeekDay);
	    		 }else{
	    			 daytext = "明天";
	    		 }
		       }else if(nextAlarmWeekDay- todayInWeekDay >1){
		    	   daytext = getWeekDay(nextAlarmWeekDay);
		       }
	       
	     } else {
	    	    // The alarm weekday number is lower than today's, so the week has wrapped. Adding
	    	    // 7 gives the forward distance; for example, Saturday (7) to Sunday (1) is 1+7-7 =
	    	    // 1, which is "tomorrow" unless it is more than two days away.
	    	    if((nextAlarmWeekDay+7)- todayInWeekDay ==1){
	    	    	if((alarmTime - System.currentTimeMillis())>DateUtils.DAY_IN_MILLIS*2){
	    	    		daytext = getWeekDay(nextAlarmWeekDay);
	    	    	}else{
	    	    		daytext = "明天";
	    	    	}
		       }else if((nextAlarmWeekDay+7)- todayInWeekDay >1){
	    	    	daytext = getWeekDay(nextAlarmWeekDay);
		       }
	    	  
	    }
	    int hour = instance.get(Calendar.HOUR_OF_DAY);
	    String hou = "";
	    // Hours 13 to 23 become 1 to 11 with the afternoon prefix, 12 has its own noon label, and
	    // 0 to 11 keep the morning prefix, so midnight reads "早上0点".
	    if(hour>12){
	    	hou = "下午"+(hour-12)+"点";
	    }else if(hour==12){
	    	hou = "中午12点";
	    }else{
	    	hou = "早上"+hour+"点";
	    }
	    int min = instance.get(Calendar.MINUTE);
	    String mins="";
	    // Pads the minute to two digits, for example 5 becomes "05分".
	    if(min>=10){
	    	mins = min +"分";
	    }else{
	    	mins="0"+min+"分";
	    }
	     return daytext+hou+mins;
	   }

	/**
	 * Maps Calendar DAY_OF_WEEK constants to Chinese weekday names; any other value yields "".
	 */
	private static String getWeekDay(final int nextAlarmWeekDay) {
		String daytext= "";
		switch (nextAlarmWeekDay) {
        case Calendar.MONDAY:
           daytext="星期一";
          break;
        case Calendar.TUESDAY:
        	
        	daytext="星期二";
          break;
        case Calendar.WEDNESDAY:
        	daytext="星期三";
          break;
        case Calendar.THURSDAY:
        	daytext="星期四";
          break;
        case Calendar.FRIDAY:
        	daytext="星期五";
          break;
        case Calendar.SATURDAY:
        	daytext="星期六";
          break;
        case Calendar.SUNDAY:
        	daytext="星期日";
          break;
        default:
          break;
	     }
		return daytext;
	}
	
  public static boolean isScreenOn(Context context)
  {
     PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	 return pm.isScreenOn();
     }
  
  
}
