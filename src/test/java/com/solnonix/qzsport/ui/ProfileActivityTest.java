/*
 * Walks ProfileActivity's five-step gallery wizard under Robolectric. When logged out, the picks
 * end up in PedometerSettings and an advised calorie value in shared preferences before
 * MainActivity starts. When opened from the person center, the changed weight goes to the stored
 * user info and, after simulated time, to the server account.
 */
package com.solnonix.qzsport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.step.PedometerSettings;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.Phone;
import com.solnonix.qzsport.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AccountTestBase {

	/** Goes through the five steps, picking the given list positions (-1 keeps the shown one), and finishes. */
	private ProfileActivity wizard(String extra, int... picks) {
		// The caller's extra, set to true, selects how the wizard was opened.
		ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class,
				new Intent(app, ProfileActivity.class).putExtra(extra, true)).setup().get();
		// The wizard must open on the sex step.
		assertEquals(a.getString(R.string.profile_sex), ((TextView) a.findViewById(R.id.type_tv)).getText().toString());
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// Each pick may select a position, then the right title button moves on; one more click
		// after the loop finishes, so five picks mean six clicks.
		for (int pick : picks) {
			if (pick >= 0) {
				gallery.setSelection(pick);
				// Idling lets the selection take effect before the next click.
				ShadowLooper.idleMainLooper();
			}
			click(a, R.id.title_bar_iv_right);
			ShadowLooper.idleMainLooper();
		}
		click(a, R.id.title_bar_iv_right);
		return a;
	}

	@Test
	public void anonymousProfileIsKeptOnThePhoneWithItsAdvisedCalories() {
		// 男, 70 kg, 175 cm, 1990 年, 活动量第 2 档
		ProfileActivity a = wizard("unLogin", 1, 40, 45, 50, 1);
		PedometerSettings settings = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(app));
		assertEquals(1, settings.getSex());
		assertEquals(70, settings.getBodyWeight(), 0);
		assertEquals(175, settings.getBodyHeight());
		assertEquals(1990, settings.getBirth());
		assertEquals(1, settings.getActivity());
		// 31~59 岁男性: (11.5 × 体重 + 830) × 0.15
		assertEquals(245.3, SharedPreferenceUtil.getFloat("others", app, "advise_heat"), 0.01);
		assertTrue(a.isFinishing());
		assertNotNull(started(MainActivity.class));
	}

	@Test
	public void loggedInProfileIsStoredAndUploaded() throws Exception {
		loggedIn("13900000030", "secret1", "己");
		Phone phone = new Phone();
		// -1 keeps the shown value, so only the weight changes, to position 50.
		ProfileActivity a = wizard("personCenter", -1, 50, -1, -1, -1);
		assertTrue(a.isFinishing());
		UserInfo user = DBManager.getInstance(app).findUserInfo();
		assertEquals(80, user.getWeight());
		// One simulated second lets the upload start; until then polls the server account for
		// weight 80.
		phone.run(Duration.ofSeconds(1));
		until(() -> account("13900000030", "secret1").getInt("weight") == 80);
	}
}
