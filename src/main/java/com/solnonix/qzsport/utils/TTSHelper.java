/*
 * Speaks voice prompts during a sport session through one shared TextToSpeech engine. The
 * constructor starts engine setup, and onInit asks for the China locale once setup succeeds.
 * startSpeak maps a SportVoiceType code to a string resource and inserts value into the formatted
 * prompts. speak then replaces any speech still queued.
 */
package com.solnonix.qzsport.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.solnonix.android.sdk.type.SportVoiceType;
import com.solnonix.qzsport.R;

import java.util.Locale;

public class TTSHelper {

	private static TTSHelper instance;
	private TextToSpeech tts;
	private Context context;
	
	/**
	 * Keeps the application context of the first caller, so no screen or service is held. The
	 * engine is not ready until onInit runs, so speak calls made earlier may be dropped.
	 */
	public static TTSHelper getInstance(Context context){
		if(instance == null){
			instance = new TTSHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Public, so a direct call creates a separate engine that getInstance callers do not share.
	 */
	public TTSHelper(Context context){
		this.context = context;
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) { 
		            int result = tts.setLanguage(Locale.CHINA); 
		            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE) { 
		            	
		            } else {
		            }
		        } else { 
		        	 
		        }  
			}
		});
	}
	
	public void speak(String text){
		// QUEUE_FLUSH drops utterances not yet spoken, so the newest prompt interrupts the older
		// one.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	public static void startSpeak(Context context, String value, int type){
		TTSHelper ttsHelper = TTSHelper.getInstance(context);
		// Types not listed here produce no speech. value is used only by the goal and one-fifth
		// prompts and is ignored by the rest.
		switch (type) {  
        case SportVoiceType.START_SPORTING:  
        	ttsHelper.speak(context.getResources().getString(R.string.voice_start_sporting));
            break;  
        case SportVoiceType.BACK_SPORT_UI:
        	ttsHelper.speak(context.getResources().getString(R.string.voice_fighting));
        	break;
        case SportVoiceType.DISTANCE_REACH_ONE_KM:
        	ttsHelper.speak(context.getResources().getString(R.string.voice_reach_one_km));
        	break;
        case SportVoiceType.DISTANCE_REACH_LAST_ONE_KM:
        	ttsHelper.speak(context.getResources().getString(R.string.voice_reach_last_one_km));
        	break;
        case SportVoiceType.DISTANCE_REACH_GOAL:
        	ttsHelper.speak(String.format(context.getResources().getString(R.string.voice_reach_goal), value));
        	break;
        case SportVoiceType.TIME_REACH_ONE_OF_FIVE:
        	ttsHelper.speak(String.format(context.getResources().getString(R.string.voice_reach_one_of_five_time), value));
        	break;
        case SportVoiceType.TIME_REACH_LAST_ONE_MIN:
        	ttsHelper.speak(context.getResources().getString(R.string.voice_reach_last_one_mintue));
        	break;
        case SportVoiceType.TIME_REACH_GOAL:
        	ttsHelper.speak(String.format(context.getResources().getString(R.string.voice_reach_goal_mintue), value));
        	break;
        case SportVoiceType.CAL_REACH_ONE_OF_FIVE:
        	ttsHelper.speak(String.format(context.getResources().getString(R.string.voice_reach_one_of_five_cal), value));
        	break;
        case SportVoiceType.CAL_REACH_LAST_ONE_50:
        	ttsHelper.speak(context.getResources().getString(R.string.voice_reach_last_fifty_cal));
        	break;
        case SportVoiceType.CAL_REACH_GOAL:
        	ttsHelper.speak(String.format(context.getResources().getString(R.string.voice_reach_goal_cal), value));
        	break;
		}
	}
}
