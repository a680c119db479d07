/*
 * Saves a steps record with 12000 and 520 and fires the target-reached notice twice, first from
 * the app's NotifyManager and then from the sdk one. After each, it taps the auto-cancel notice
 * and checks that the page opened is a ScoreShareActivity showing 520 and the achieve mark.
 */
package com.solnonix.qzsport.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.ScoreShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		DBManager.getInstance(phone.app).destroy();
	}

	// 点开达标通知(点后消失的那条, 不是常驻的计步通知), 打开的应是今天的分享页
	private void tapOpensTodaysSharePage(NotificationManager manager) throws Exception {
		for (Notification notice : shadowOf(manager).getAllNotifications()) {
			if ((notice.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
				assertEquals("今天已消耗520大卡，相当于1个汉堡，走了12000步，完成目标！", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
				notice.contentIntent.send();
			}
		}
		ScoreShareActivity page = (ScoreShareActivity) phone.next();
		assertEquals("520", ((TextView) page.findViewById(R.id.cal_tv)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.achieve_iv).getVisibility());
		// Clearing every notice keeps the second round from finding and tapping the first round's
		// notice again.
		manager.cancelAll();
	}

	@Test
	public void targetReachedNoticeOpensTheDaySharePage() throws Exception {
		StepsInfo.saveOrUpdate(phone.app, StepsInfo.generateStepsInfo(phone.app, 12000, 520f, 0, 0));
		NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// GPS 记录时达标 (qz NotifyManager)
		NotifyManager.getInstance(phone.app).notifyTargetHeatReached();
		tapOpensTodaysSharePage(manager);
		// 计步时达标 (sdk NotifyManager, 隐式 action)
		com.solnonix.android.sdk.utils.NotifyManager.getInstance(phone.app).notifyTargetHeatReached();
		tapOpensTodaysSharePage(manager);
	}
}
