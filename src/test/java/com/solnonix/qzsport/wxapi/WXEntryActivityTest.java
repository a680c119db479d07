/*
 * Plays a WeChat sign-in round trip: it sends a SendAuth request through the SDK and opens
 * WXEntryActivity with the intent that request started. It then expects a broadcast limited to
 * this package, carrying a non-empty code, while the activity stays open. A denied answer passed
 * to onResp must instead show the deny-message toast and finish the activity.
 */
package com.solnonix.qzsport.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solnonix.qzsport.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void weChatSignInAnswerBecomesTheLoginCodeOrAToast() {
		Application app = RuntimeEnvironment.getApplication();
		// 如登录页那样请求微信授权; 微信带着授权码打开 WXEntryActivity
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sns_userlogin";
		WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID", false).sendReq(req);
		// The activity that sendReq started is fed back in as WeChat's answer.
		Intent answer = shadowOf(app).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, so any sent earlier do not affect the test.
		Intent code = sent.get(sent.size() - 1);
		assertEquals("com.solnonix.qzsport.wechat_action", code.getAction());
		// Setting the package limits delivery of the login code to this app.
		assertEquals(app.getPackageName(), code.getPackage());
		assertTrue(code.getStringExtra("code").length() > 0);
		assertFalse(entry.isFinishing());

		BaseResp denied = new SendAuth.Resp();
		denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		entry.onResp(denied);
		assertEquals(app.getString(R.string.login_weixin_errcode_deny), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
