/*
 * Drives registration in RegActivity: a phone number check, a code request whose countdown label
 * must stay readable, and a wrong code. Then the right code is filled in by the app from an
 * incoming text message, followed by nickname and password. textMessageArrives builds raw PDU
 * bytes and broadcasts them the way the platform delivers a received SMS. The second test posts
 * handler messages directly to see how a failure answered after the countdown is shown.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest extends AccountTestBase {

	/** The text message as the phone's radio hands it over: one SMS-DELIVER PDU in UCS-2. */
	private void textMessageArrives(String text) {
		// UTF-16BE gives a body of two bytes per character; its length is written as one byte, so
		// the body must stay under 256 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		StringBuilder pdu = new StringBuilder("00" + "04" + "0881" + "01960000" + "00" + "08" + "52211200000000");
		pdu.append(String.format("%02x", body.length));
		for (byte b : body) {
			pdu.append(String.format("%02x", b & 0xff));
		}
		// Every piece of the string is hex pairs, so halving its length gives the byte count and
		// each pair parses to one byte.
		byte[] bytes = new byte[pdu.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { bytes });
		// The format extra tells the receiver how the pdus are to be parsed.
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
	}

	/** The text reads against what is behind it (its own background, else the nearest parent's): contrast 4.5:1. */
	private static void readable(TextView v) {
		View behind = v;
		// Climbs the parents until one has a ColorDrawable background; some ancestor must have
		// one, or the cast at the top fails.
		while (!(behind.getBackground() instanceof ColorDrawable)) {
			behind = (View) behind.getParent();
		}
		// Adding 0.05 to each luminance gives the contrast ratio; black on white is 1.05 / 0.05 =
		// 21, and at least 4.5 is required.
		float text = Color.luminance(v.getCurrentTextColor()) + 0.05f;
		float back = Color.luminance(((ColorDrawable) behind.getBackground()).getColor()) + 0.05f;
		assertTrue(Math.max(text, back) / Math.min(text, back) >= 4.5f);
	}

	@Test
	public void registerWithTheTextedCode() throws Exception {
		String phone = "13900000020";
		RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();
		TextView codeTv = (TextView) a.findViewById(R.id.code_tv);
		// Checked once before the request and again while the countdown text shows.
		readable(codeTv);
		type(a, R.id.username_et, "1390000");
		click(a, R.id.code_tv);
		untilToast(a.getString(R.string.reg_phone_num_error));

		type(a, R.id.username_et, phone);
		click(a, R.id.code_tv);
		untilToast(a.getString(R.string.get_code_success));
		until(() -> codeTv.getText().toString().endsWith("秒后重新获取"));
		readable(codeTv);
		String code = smsCode(phone);
		// The code with a 0 appended can't match, so reg_code_error is expected.
		type(a, R.id.code_et, code + "0");
		click(a, R.id.next_btn);
		untilToast(a.getString(R.string.reg_code_error));

		textMessageArrives("您的验证码是 " + code + "，请勿泄露");
		// The broadcast must fill code_et with the code taken from the message text.
		until(() -> code.equals(((TextView) a.findViewById(R.id.code_et)).getText().toString()));
		click(a, R.id.next_btn);
		untilShown(a.findViewById(R.id.profile_ll));

		type(a, R.id.nickName_et, "戊");
		// A five-character password is refused; secret1 is accepted and the registration finishes.
		type(a, R.id.userpass_et, "12345");
		click(a, R.id.reg_btn);
		untilToast(a.getString(R.string.reg_pass_error));
		type(a, R.id.userpass_et, "secret1");
		click(a, R.id.reg_btn);
		untilFinishing(a);
		assertNotNull(started(MainActivity.class));
		assertNotEquals(null, SharedPreferenceUtil.getUserId(app));
		assertEquals(phone, DBManager.getInstance(app).findUserInfo().getPhoneNum());
		assertEquals("戊", DBManager.getInstance(app).findUserInfo().getNickName());
	}

	@Test
	public void aCodeFailureAnsweredAfterTheCountdownIsOnlyShown() throws Exception {
		RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();
		// 倒计时走完 (计时器已停) 之后, 短信服务才回答获取失败
		for (int i = 0; i < 30; i++) {
			// The 30 GET_CODE messages are queued ahead of GET_CODE_FAIL and handled first;
			// afterwards the label must read reg_code again, not a countdown text.
			a.handler.sendEmptyMessage(a.GET_CODE);
		}
		a.handler.sendEmptyMessage(a.GET_CODE_FAIL);
		untilToast(a.getString(R.string.get_code_fail));
		assertEquals(a.getString(R.string.reg_code), ((TextView) a.findViewById(R.id.code_tv)).getText().toString());
	}
}
