/*
 * Shows the license.html file bundled in the app's assets inside a WebView, under a transparent
 * title bar. The title bar's left arrow is wired to onClick, which finishes the activity.
 */
package com.solnonix.qzsport.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnonix.qzsport.R;

public class LicenseActivity extends BaseActivity  implements OnClickListener{
	private WebView webView;
	public final int FEEDBACK_SUCCESS=0x2210;
	public final int FEEDBACK_FAIL=0x2211;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		initRes();
		
	}
	private void initRes(){
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setTitle(getString(R.string.license));
		getTitleBar().setRightIcon(-1,null);
		getTitleBar().setTitleColor(getResources().getColor(R.color.setting_color));
		getTitleBar().setLeftIcon(R.drawable.blue_arrow_left, this);
		webView=(WebView)findViewById(R.id.tv);
		WebSettings webs = webView.getSettings();
		// Used when the page does not declare its own character set.
		webs.setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/license.html");
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back arrow closes the screen.
		case R.id.title_bar_iv_left:
			finish();
		break;
		}
	}
	

}
