/*
 * Runs the home screen as a sliding-menu activity: the front panel holds a content fragment (a
 * SportCenterFragment unless one is found in the saved state under "mContent") and the behind
 * panel holds MenuFragment. onCreate starts the step service, asks the server for version info,
 * starts the sport-data download service when logged in, and schedules a daily alarm. The version
 * callback parses the reply into appUpdate and posts NEW_VERSION to the handler, which offers an
 * update dialog on the main thread. onResume reopens the database and may prompt for a profile,
 * and onKeyDown needs two back presses to exit.
 */
package com.solnonix.qzsport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnonix.android.sdk.NetManager;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.entity.AppUpdate;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.step.StepService;
import com.solnonix.android.sdk.utils.AlarmUtils;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.android.sdk.utils.LocalUtils;
import com.solnonix.qzsport.QzSportApplication;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.fragments.MenuFragment;
import com.solnonix.qzsport.fragments.SportCenterFragment;
import com.solnonix.qzsport.lsn.DialogCallBack;
import com.solnonix.qzsport.ui.views.SlidingMenu;
import com.solnonix.qzsport.utils.DialogUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MainActivity extends BaseSlidingFragmentActivity
{
	/**
	 * Fragment shown in home_content_fragment; switchContent replaces it.
	 */
	private Fragment	mContent;
	private ImageView	mMenuView;
	/**
	 * Set to this in onCreate and used where the anonymous handler and dialog callbacks need the
	 * activity.
	 */
	private Activity	activity;
	/**
	 * Configured in onCreate to ignore unknown JSON properties, so extra fields in the server's
	 * version reply do not make parsing throw.
	 */
	private ObjectMapper objectMapper;
	private DBManager dbManager;
	/**
	 * Message code that the version callback posts to the handler.
	 */
	public final int NEW_VERSION = 8720;
	public final int MERGE_DATA = 8721;
	/**
	 * Written by the network callback in checkVersion and read by the handler, which only acts on
	 * it after the message arrives.
	 */
	public AppUpdate	appUpdate	= null;
	/**
	 * Created with the activity, so messages are handled on the thread that built it; the dialog
	 * is shown here rather than in the network callback.
	 */
	Handler				handler		= new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											switch (msg.what)
											{
												case NEW_VERSION:
													// A missing update or a finishing activity ends
													// handling, so no dialog is attached to a closing
													// window.
													if (appUpdate == null || isFinishing())
													{
														return;
													}
													int currentCode = LocalUtils.getVersionCode(MainActivity.this);
													// Only a strictly higher code prompts: server 12
													// against installed 11 shows the dialog, while 11
													// against 11 does nothing.
													if (appUpdate.getVersionCode() > currentCode)
													{
														LogUtil.d("wxf", "new_version");
														DialogUtil.createDialog(activity, getString(R.string.version_title),
																appUpdate.getVersionDes(), new DialogCallBack()
																{
																	@Override
																	public void ok()
																	{
																		Intent intent = new Intent("com.solnonix.qzsport.action_down_app_data");
																		intent.putExtra("apkUrl", appUpdate.getApkUrl());
																		// The file is named after the new version code, e.g.
																		// version 12 gives "12.apk".
																		intent.putExtra("apkName", appUpdate.getVersionCode()+ ".apk");
																		startService(intent);
																	}
																	
																	@Override
																	public void cancel()
																	{
																	}
																}, getString(R.string.version_ok), getString(R.string.cancel));
													}
													break;
												default:
												break;
											}
										}
									};


	public MainActivity()
	{
		super(-1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the fragment is looked up from the bundle; if none is found a new
		// SportCenterFragment is used.
		if (savedInstanceState != null)
		{
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null)
		{
			mContent = new SportCenterFragment();
		}
		activity = this;
		objectMapper = new ObjectMapper();
		objectMapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		setContentView(R.layout.content_frame);
		mMenuView = (ImageView) findViewById(R.id.image_my);
		mMenuView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TCAgent.onEvent(MainActivity.this, "home_page", "sc_menu");
				showProfile();
			}
		});
		((SportCenterFragment) mContent).setMenuIconLsn(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TCAgent.onEvent(MainActivity.this, "home_page", "sc_menu");
				showProfile();
			}
		});
		// set the Above View
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content_fragment, mContent).commit();
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		// Stores the sliding menu in a static field so code outside this activity can reach it.
		QzSportApplication.slidingMenu = getSlidingMenu();
		// Full-screen touch mode lets a swipe anywhere on the front panel open the menu.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		initAll();
		checkVersion();
		Log.d("wxf", "android.os.Build.VERSION.SDK_INT="+android.os.Build.VERSION.SDK_INT);
		if(SharedPreferenceUtil.isLogin(this)){
			Intent intent = new Intent("com.solnonix.qzsport.action_start_download_sport_data");
			startService(intent);
		}
		AlarmUtils.setEveryDayAlarmBefore(this,20,0);
	}

	
	
	@Override
	protected void onDestroy()
	{
		// Flushes buffered log output before the activity goes away.
		HarwkinLogUtils.getInstance().flush();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Any DBManager from an earlier resume is destroyed before a new one is obtained, so each
		// resume reads through a freshly obtained manager.
		if(dbManager != null){
			dbManager.destroy();
		}
		dbManager = DBManager.getInstance(this);
		boolean isProfile = SharedPreferenceUtil.getBoolean("others", this, "profile");
		UserInfo userInfo = dbManager.findUserInfo();
		// Prompts only when no user info is stored and the "profile" flag is true; cancel stores
		// false so the prompt stops, while ok leaves the flag so it returns on later resumes until
		// user info exists.
		if(userInfo == null && isProfile){
			DialogUtil.createDialog(this, getString(R.string.tip),
					getString(R.string.profile_msg),
					new DialogCallBack()
					{
						@Override
						public void ok()
						{
								Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
								startActivity(intent);
							
						}
						
						@Override
						public void cancel()
						{
							SharedPreferenceUtil.save("others", 
									activity, 
									"profile", false);
						}
					},	
					getString(R.string.profile_ok),
					getString(R.string.profile_cancel));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Records the new fragment, swaps it into the front panel and closes the menu so the new
	 * content is visible.
	 */
	public void switchContent(Fragment fragment)
	{
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content_fragment, fragment).commit();
		getSlidingMenu().showContent();
	}

	/**
	 * Toggles the menu: shows the content if the menu is open, otherwise opens the menu.
	 */
	public void showProfile()
	{
		if (getSlidingMenu().isMenuShowing())
		{
			getSlidingMenu().showContent();
		}
		else
		{
			getSlidingMenu().showMenu();
		}
	}

	private void initAll()
	{
		Intent intent = new Intent(this, StepService.class);
		startService(intent);
	}

	private void checkVersion()
	{
		// Internal errors and replies with isOK false are ignored, so a failed check shows nothing
		// to the user.
		NetManager.getInstance(this).doUpdateAppVersion(new OnResponseListener<String>()
		{
			public void onInternError(int errorCode, String errorMessage)
			{
			}

			public void onComplete(boolean isOK, String result, int errorCode, String errorMsg)
			{
				if (isOK)
				{
					try
					{
						LogUtil.d("wxf", "version=" + result);
						// If parsing throws, the error is logged and NEW_VERSION is not sent.
						appUpdate = objectMapper.readValue(result, new TypeReference<AppUpdate>()
						{});
						handler.sendEmptyMessage(NEW_VERSION);
					}
					catch (Exception e)
					{
						LogUtil.e("wxf", e.toString());
					}
				}
			}
		});
	}
	/**
	 * Hands the file to the system package installer through an ACTION_VIEW intent with the APK
	 * MIME type.
	 */
	private void installAPK(String filePath){
		Uri uri = Uri.fromFile( new File( filePath ) );

		//激活系统安装
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setDataAndType( uri, "application/vnd.android.package-archive" );
		startActivity( intent );
	}
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
			        if (keyCode == KeyEvent.KEYCODE_BACK) {  
			           long secondTime = System.currentTimeMillis();   
			           // Example: a press at 10000 ms sets firstTime; a second press at 11500 ms
			           // gives 1500, not over 2000, so the activity finishes, while a press at
			           // 12500 ms shows the toast again.
			           if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
			               Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			               firstTime = secondTime;//更新firstTime
			               return true;   
			          } else {                                                    //两次按键小于2秒时，退出应用
			               finish();
			          }  
			        }  
			        // Reached after finish() and for keys other than back, letting the base class
			        // handle them too.
			        return super.onKeyDown(keyCode, event); 
			}  
}
