/*
 * Tests the share dialog, opened with title, content and web page extras. A click on WeChat or
 * Moments sends the share and closes the dialog. WeChat's answers go to the result activity: a
 * failure toasts the error and leaves the dialog open, while a cancel closes the dialog and
 * broadcasts the cancel code.
 */
package com.solnonix.qzsport.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.constant.Prefs;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;

import main.java.com.pajk.sns.SnsErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnsShareActivityTest {
	/**
	 * One Phone per test instance; its application is the context for the dialogs and broadcasts.
	 */
	private final Phone phone = new Phone();

	/**
	 * Each call builds a fresh dialog with the same title, content and page.
	 */
	private SnsShareActivity dialog() {
		Intent share = new Intent(phone.app, SnsShareActivity.class)
				.putExtra(SnsShareActivity.EXTRA_SHARE_TITLE, "跑了5公里")
				.putExtra(SnsShareActivity.EXTRA_SHARE_CONTENT, "一起来运动")
				.putExtra(SnsShareActivity.EXTRA_SHARE_WEB_PAGE, "http://www.share-app.example");
		return Robolectric.buildActivity(SnsShareActivity.class, share).setup().get();
	}

	@Test
	public void shareDialogSendsToWeChatOrMomentsAndCloses() {
		// Clears the log, so WeChat entries 0 and 1 are the two shares made below.
		ShadowLog.clear();
		SnsShareActivity a = dialog();
		a.findViewById(R.id.share_dlg_item_wechat).performClick();
		// Runs posted work so the success toast is shown before it is read.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());

		a = dialog();
		a.findViewById(R.id.share_dlg_item_wxcircle).performClick();
		assertTrue(a.isFinishing());
		// Chat is logged as scene 0 and Moments as scene 1, each with the share title.
		assertEquals("shared to scene 0: 跑了5公里", ShadowLog.getLogsForTag("WeChat").get(0).msg);
		assertEquals("shared to scene 1: 跑了5公里", ShadowLog.getLogsForTag("WeChat").get(1).msg);
	}

	/**
	 * A SendAuth.Resp used as a plain BaseResp carrying only a code and a text.
	 */
	private static BaseResp answer(int code, String text) {
		BaseResp resp = new SendAuth.Resp();
		resp.errCode = code;
		resp.errStr = text;
		return resp;
	}

	@Test
	public void weChatAnswerReachesTheOpenDialog() {
		// 失败: 结果页告知原因并关闭, 对话框留着换个方式
		SnsShareActivity open = dialog();
		SnsShareResultActivity result = Robolectric.buildActivity(SnsShareResultActivity.class).setup().get();
		// A failed send: the result screen toasts errStr and finishes.
		result.onResp(answer(BaseResp.ErrCode.ERR_SENT_FAILED, "发送失败"));
		ShadowLooper.idleMainLooper();
		assertTrue(result.isFinishing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// After a failure the dialog stays open so another target can be tried.
		assertFalse(open.isFinishing());

		// 用户取消: 报告为取消, 对话框关闭
		result = Robolectric.buildActivity(SnsShareResultActivity.class).setup().get();
		// A cancel with no text; the dialog must close.
		result.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
		ShadowLooper.idleMainLooper();
		assertTrue(open.isFinishing());
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		// The newest broadcast carries the CANCEL ordinal under EXTRA_CODE; -1 would mean the
		// extra is missing.
		assertEquals(SnsErrorCode.CANCEL.ordinal(), sent.get(sent.size() - 1).getIntExtra(Prefs.EXTRA_CODE, -1));
	}
}
