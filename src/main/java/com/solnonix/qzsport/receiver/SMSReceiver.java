/*
 * A broadcast receiver that joins the bodies of all message parts in the intent, then passes the
 * first standalone run of 4 to 6 digits to the listener. Nothing is reported when the extras, the
 * listener or the parts are missing, or when no such run exists.
 */
package com.solnonix.qzsport.receiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

/** 从收到的短信里读出验证码(4到6位数字), 交给 VerifyCodeReadListener */
public class SMSReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds reject digits next to the run, so "1234567" gives no match while "code
	 * 4821." gives 4821.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || listener == null) {
			return;
		}
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = extras.getString("format");
		StringBuilder body = new StringBuilder();
		// A long message arrives as several PDUs; appending them restores the full text before
		// matching.
		for (Object pdu : pdus) {
			// format tells createFromPdu how to parse each PDU.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			listener.onReadVerifyCode(m.group(1));
		}
	}
}
