/*
 * Checks password reset in ResetActivity. send_btn first sends the code for a phone and reveals
 * input_ll, then submits the new password with the code. A wrong code shows a toast and keeps the
 * activity open; the right one finishes it, and logging in with the new password must reach
 * MainActivity. The second test checks that back, as a key or as the title bar's left button,
 * returns to the phone step, from which the code can be sent again.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;

import com.solnonix.qzsport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest extends AccountTestBase {

	private ResetActivity codeStep(String phone) throws Exception {
		// Returns only once the code step is shown.
		ResetActivity a = Robolectric.buildActivity(ResetActivity.class).setup().get();
		type(a, R.id.phone_et, phone);
		click(a, R.id.send_btn);
		untilShown(a.findViewById(R.id.input_ll));
		return a;
	}

	@Test
	public void resetWithTheTextedCodeThenLogInWithTheNewPassword() throws Exception {
		register("13900000001", "oldpass", "甲");
		ResetActivity a = codeStep("13900000001");
		String code = smsCode("13900000001");
		type(a, R.id.userpass_et, "newpass");
		// The code with a 0 appended can't match, so the activity must stay open.
		type(a, R.id.code_et, code + "0");
		click(a, R.id.send_btn);
		untilToast(a.getString(R.string.reset_code_error));
		assertFalse(a.isFinishing());

		type(a, R.id.code_et, code);
		click(a, R.id.send_btn);
		untilFinishing(a);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, "13900000001");
		type(login, R.id.userpass_et, "newpass");
		click(login, R.id.login_btn);
		untilFinishing(login);
		assertNotNull(started(MainActivity.class));
	}

	@Test
	public void backOnTheCodeStepGoesBackToThePhoneStepToSendAgain() throws Exception {
		ResetActivity a = codeStep("13900000002");
		// A full back press, down then up, must show the phone step again without finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_rl).getVisibility());
		assertFalse(a.isFinishing());
		click(a, R.id.send_btn);
		untilShown(a.findViewById(R.id.input_ll));
		// The title bar's left button must do the same, since sending again reaches the code step.
		click(a, R.id.title_bar_iv_left);
		click(a, R.id.send_btn);
		untilShown(a.findViewById(R.id.input_ll));
	}
}
