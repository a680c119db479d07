/*
 * A screen with a transparent title bar and a back arrow that finishes it, showing the app's label
 * and "V" followed by its version.
 */
package com.solnonix.qzsport.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.R;

/** 关于: 应用名称和版本 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// getTitleBar looks up title_bar, so the layout set just above must contain it.
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.menu_about_title));
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_name_tv)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.about_version_tv)).setText("V" + LocalUtils.getVersion(this));
	}
}
