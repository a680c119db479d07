/*
 * Entry screen offering register, log in, or try without an account, plus a link to the license.
 * Ticking the checkbox shows the quick_ll group and unticking hides it. Each choice opens its
 * activity through one shared Intent field.
 */
package com.solnonix.qzsport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;

/**
 * 引导页（注册、登陆）
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener{
	
	private Button reg_btn;
	private Button login_btn;
	private Button try_btn;
	private CheckBox checked;
	private LinearLayout quick_ll;
	private TextView license_tv;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		reg_btn = (Button) findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(this);
		
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		
		try_btn = (Button) findViewById(R.id.try_btn);
		try_btn.setOnClickListener(this);
		
		checked = (CheckBox) findViewById(R.id.checked);
		quick_ll = (LinearLayout) findViewById(R.id.quick_ll);
		
		license_tv = (TextView) findViewById(R.id.license_tv);
		license_tv.setOnClickListener(this);
		
		// Visibility follows the checkbox on each change only; the starting visibility comes from
		// the layout.
		checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					quick_ll.setVisibility(View.VISIBLE);
				} else {
					quick_ll.setVisibility(View.GONE);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so any tap on a view wired to this listener clears the guide
		// flag, including the license link.
		SharedPreferenceUtil.setIsHaveGuide(mContext, false);
		switch (v.getId()) {
		case R.id.reg_btn:
			// The guide extra marks that registration was opened from this screen; finish keeps
			// Back from returning here.
			intent = new Intent(this, RegActivity.class);
			intent.putExtra("guide", true);
			startActivity(intent);
			finish();
			break;
		case R.id.login_btn:
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("guide", true);
			startActivity(intent);
			finish();
			break;
		case R.id.try_btn:
			// Trying without an account opens ProfileActivity with the unLogin extra set.
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("unLogin", true);
			startActivity(intent);
			finish();
			break;
		case R.id.license_tv:
			// The license opens without finish, so Back returns to this screen.
			intent = new Intent(this, LicenseActivity.class);
			startActivity(intent);
			break;
		}
	}
}
