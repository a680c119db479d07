/*
 * A five-step wizard collects sex, weight, height, birth year and activity level through one
 * Gallery, swapping the adapter's list at each step. The int field type holds the current step,
 * and the title bar's left and right arrows move it, reloading the adapter and restoring the
 * remembered index from the matching *Mode field. The gallery's selection listener writes each
 * pick back into those fields. Starting indices come from a stored UserInfo when one exists,
 * otherwise from PedometerSettings. Pressing right on the last step saves the profile, stores a
 * calorie target from calcHeat, and leaves the screen.
 */
package com.solnonix.qzsport.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.TargetHeatInfoDbManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.step.PedometerSettings;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.adapter.ProfileSetAdapter;
import com.solnonix.android.sdk.utils.LocalUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 分步设置用户资料（性别、体重、身高、出生年份、活动量）
 *
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener{
	private Gallery gallery;
	private ProfileSetAdapter adapter;
	
	/**
	 * When true, the final step saves only to PedometerSettings, even if a database user exists.
	 */
	private boolean unLogin=false;
	
	private View view;
	/**
	 * Current step: 0 sex, 1 weight, 2 height, 3 birth year, 4 activity; the selection listener
	 * uses it to decide which list and field a gallery position belongs to.
	 */
	private int type=0;
	private TextView type_tv;
	private TextView  type_value_tv;
	private PedometerSettings pedSetting;
	private DBManager dbManager;
	
	private List<String> sexsList;
	private List<String> weightList;
	private List<String> heightList;
	private List<String> birthList;
	private List<String> activityList;
	
	/**
	 * When true, finishing just closes this screen; otherwise MainActivity is started first.
	 */
	private boolean personCenter=false;
	private TargetHeatInfoDbManager targetDbManager;
	
	private String sex;
	private String weight;
	private String height;
	private String birth;
	private String activity;
	
	/**
	 * The *Mode fields are indices into the matching lists, not values, and they persist across
	 * steps so moving back and forth restores each pick.
	 */
	private int sexMode=0;
	private int heightMode=35;//165
	private int weightMode=30;//60
	private int birthMode=40;//1980
	private int activityMode=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		targetDbManager=TargetHeatInfoDbManager.getInstance(this);
		view=findViewById(R.id.view_rl);
		
        pedSetting=new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(this));
		
		unLogin=getIntent().getBooleanExtra("unLogin", false);
		dbManager=DBManager.getInstance(this);
		
		personCenter=getIntent().getBooleanExtra("personCenter", false);
		// initRes must run first because initData hands the adapter to the gallery found there.
		initRes();
		initData();
	}

	private void initData()
	{
		sexsList=new ArrayList<String>();
		sexsList.add(getString(R.string.profile_woman));
		sexsList.add(getString(R.string.profile_man));
		
		weightList=new ArrayList<String>();
		// Weights 30 to 129, so index i means 30+i kg; index 30 is "60".
		for(int i=0;i<100;i++)
		{
			weightList.add(30+i+"");
		}
		
		heightList=new ArrayList<String>();
		// Heights 130 to 230 inclusive (101 entries); index 35 is "165".
		for(int i=0;i<=100;i++)
		{
			heightList.add(130+i+"");
		}
		
		birthList=new ArrayList<String>();
		// Years 1940 to 2010 inclusive (71 entries); index 40 is "1980".
		for(int i=0;i<=70;i++)
		{
			birthList.add(1940+i+"");
		}
		
		activityList=new ArrayList<String>();
		activityList.add(getString(R.string.profile_activity_1));
		activityList.add(getString(R.string.profile_activity_2));
		activityList.add(getString(R.string.profile_activity_3));
		activityList.add(getString(R.string.profile_activity_4));
		
		// The adapter starts on the sex list because type starts at 0.
		adapter=new ProfileSetAdapter(this, sexsList);
		gallery.setAdapter(adapter);
		
		// Needs all five lists built, since it searches them for the stored values.
		initSelectValue();
	}
	
	private void initRes()
	{
		getTitleBar().setLeftIcon(R.drawable.white_arrow_left, this);
		getTitleBar().setBackColor(Color.TRANSPARENT);
		getTitleBar().setDividerVisible(View.GONE);
 		
 		getTitleBar().setRightIcon(R.drawable.white_arrow_right, this);
		getTitleBar().setTitle(getString(R.string.profile_title));
		getTitleBar().setTitleColor(Color.WHITE);
		
		gallery=(Gallery)findViewById(R.id.gallery);
		
		type_tv = (TextView)findViewById(R.id.type_tv);
		type_value_tv=(TextView)findViewById(R.id.type_value_tv);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			// position indexes whichever list the adapter currently holds, which onClick keeps in
			// step with type.
			adapter.setSelectPosition(position);		
				switch (type) {
				case 0:
					sex=sexsList.get(position);
					type_value_tv.setText(sexsList.get(position));
					sexMode=position;
					break;
				case 1:
					weightMode=position;
					weight=weightList.get(position);
					type_value_tv.setText(weightList.get(position)+getResources().getString(R.string.unit_weight));
					break;
				case 2:
					heightMode=position;
					height=heightList.get(position);
					type_value_tv.setText(heightList.get(position)+getResources().getString(R.string.unit_height));
					break;
				case 3:
					birthMode=position;
					birth=birthList.get(position);
					type_value_tv.setText(birthList.get(position)+getResources().getString(R.string.unit_birth));
					break;
				case 4:
					activityMode=position;
					activity=activityList.get(position);
					type_value_tv.setText(activityList.get(position));
					break;
				}
			}
		
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
	}
	
	/**
	 * 初始化用户个人设置值
	 */
	private void initSelectValue()
	{
		// A missing UserInfo row means defaults come from PedometerSettings instead.
		UserInfo userInfo=dbManager.findUserInfo();
		
		if(userInfo==null)
		{ 
			int height= pedSetting.getBodyHeight();
			int birth=pedSetting.getBirth();
			float weight=pedSetting.getBodyWeight();
			sexMode=pedSetting.getSex();
			activityMode=pedSetting.getActivity();
			
			for( int a=0;a<weightList.size();a++)
			{
				// The weight is truncated before matching, so 65.7 becomes "65" and index 35; a
				// value outside the list leaves the default index unchanged.
				if(weightList.get(a).equals((int) weight+""))
				{
					weightMode=a;
				}
			}
			
			for( int b=0;b<heightList.size();b++)
			{
				if(heightList.get(b).equals(height+""))
				{
					heightMode=b;
				}
			}
			
			for( int c=0;c<birthList.size();c++)
			{
				if(birthList.get(c).equals(birth+""))
				{
					birthMode=c;
				}
			}
			
			// Early return skips the database branch; the gallery opens on the sex step either
			// way.
			adapter.setMode(0);
			gallery.setSelection(sexMode);
			return ;
		}
	
		
		// Any exception, such as a non-numeric stored activity, is caught silently; fields
		// assigned before the failure keep their new values and the rest keep their defaults.
		try {
			sexMode=userInfo.getSex();
			
			int height=userInfo.getHeight();
			// A zero height counts as unset and becomes 170, which is index 40 in heightList.
			if(height==0){
				height=170;
			}
			
			
			int weight=userInfo.getWeight();
			if(weight==0){
				// A zero weight becomes 60, index 30, matching the field default.
				weight=60;
			}
			
			String birth=userInfo.getBirth();
			if(birth==null)
				birth="1990";
			String activity=userInfo.getActivity();
			if(activity==null)
				activity="0";
			// activityMode indexes the 4-entry activityList, so a stored value outside 0..3 throws
			// later when the list is indexed.
			activityMode=Integer.parseInt(activity);
			
			for( int a=0;a<weightList.size();a++)
			{
				if(weightList.get(a).equals(weight+""))
				{
					weightMode=a;
				}
			}
			
			for( int b=0;b<heightList.size();b++)
			{
				if(heightList.get(b).equals(height+""))
				{
					heightMode=b;
				}
			}
			
			for( int c=0;c<birthList.size();c++)
			{
				if(birthList.get(c).equals(birth+""))
				{
					birthMode=c;
				}
			}
			
		
		} catch (Exception e) {
			 
		}

		// Whatever the stored values, the wizard always opens on the sex step.
		adapter.setMode(0);
		gallery.setSelection(sexMode);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Left arrow: step back one; from step 0 the decrement reaches -1 and the screen closes.
		case R.id.title_bar_iv_left:
			type--;
			if(type==-1)
			{
				finish();
				// This break skips the adapter.setMode call at the end of the case.
				break;
			} 
			else if (type==0) {
					adapter.setMode(0);
					adapter.setSelectPosition(sexMode);
					adapter.setDataChange(sexsList);
					type_tv.setText(getString(R.string.profile_sex));
					view.setBackgroundResource(R.drawable.profile_sex_bg);
					
					type_value_tv.setText(sexsList.get(sexMode));
					sex=sexsList.get(sexMode);
	                gallery.setSelection(sexMode);
			}
			else if (type==1) {
				adapter.setSelectPosition(weightMode);
				adapter.setDataChange(weightList);
				type_tv.setText(getString(R.string.profile_weight)+getResources().getString(R.string.unit_weight));
				type_value_tv.setText(weightList.get(weightMode));
				weight=weightList.get(weightMode);
                gallery.setSelection(weightMode);
				view.setBackgroundResource(R.drawable.profile_weight_bg);
			}
			else if (type==2) {
					type_tv.setText(getString(R.string.profile_height));
					adapter.setSelectPosition(heightMode);
					adapter.setDataChange(heightList);
					view.setBackgroundResource(R.drawable.profile_height_bg);
					type_value_tv.setText(heightList.get(heightMode)+getResources().getString(R.string.unit_height));
					height=heightList.get(heightMode);
					gallery.setSelection(heightMode);
			}
			else if (type==3) {
					type_tv.setText(getString(R.string.profile_birth));
					adapter.setSelectPosition(0);
					adapter.setDataChange(birthList);
					view.setBackgroundResource(R.drawable.profile_birth_bg);
					type_value_tv.setText(birthList.get(birthMode)+getResources().getString(R.string.unit_birth));
					birth=birthList.get(birthMode);
					gallery.setSelection(birthMode);
					// Restores the normal right arrow, which step 4 had replaced with the
					// final-step icon.
					getTitleBar().setRightIcon(R.drawable.white_arrow_right, this);
			}
			else if (type==4) {
					type_tv.setText(getString(R.string.profile_activity));
					adapter.setSelectPosition(activityMode);
					adapter.setDataChange(activityList);
					view.setBackgroundResource(R.drawable.profile_activity_bg);
					type_value_tv.setText(activityList.get(activityMode));
					activity=activityList.get(activityMode);
			         gallery.setSelection(activityMode);
			}
			// Runs after the branch so the adapter's mode matches the step just shown.
			adapter.setMode(type);
			break;
		case R.id.title_bar_iv_right:
			// Right arrow: advance one step, or save when already on step 4.
			if(type==0)
			{
				 type++;
					type_tv.setText(getString(R.string.profile_weight));
					adapter.setMode(1);
					adapter.setSelectPosition(weightMode);
					adapter.setDataChange(weightList);
					type_value_tv.setText(weightList.get(weightMode));
					weight=weightList.get(weightMode);
					view.setBackgroundResource(R.drawable.profile_weight_bg);
					// Re-sets the left arrow icon when leaving the first step.
					getTitleBar().setLeftIcon(R.drawable.white_arrow_left, this);
	                gallery.setSelection(weightMode);
			}
			else if (type==1)
			{
				type++;
				type_tv.setText(getString(R.string.profile_height));
				adapter.setSelectPosition(heightMode);
				adapter.setDataChange(heightList);
				type_value_tv.setText(heightList.get(heightMode)+getResources().getString(R.string.unit_height));
				view.setBackgroundResource(R.drawable.profile_height_bg);
				height=heightList.get(heightMode);
				gallery.setSelection(heightMode);
			}
			else if (type==2)
			{
				type++;
				type_tv.setText(getString(R.string.profile_birth));
				adapter.setSelectPosition(birthMode);
				adapter.setDataChange(birthList);
				view.setBackgroundResource(R.drawable.profile_birth_bg);
				birth=birthList.get(birthMode);
				type_value_tv.setText(birth);
				gallery.setSelection(birthMode);
			}
			else if (type==3)
			{
				type++;
				type_tv.setText(getString(R.string.profile_activity));
				// The highlight starts at 0, while the gallery and text use activityMode.
				adapter.setSelectPosition(0);
				adapter.setDataChange(activityList);
				type_value_tv.setText(activityList.get(activityMode));
				view.setBackgroundResource(R.drawable.profile_activity_bg);
				activity=activityList.get(activityMode);
				gallery.setSelection(activityMode);
				// The different right icon marks that the next press saves.
				getTitleBar().setRightIcon(R.drawable.white_right, this);
			}
			else
			{
				// Only reached when type is already 4, since steps 0 to 3 are handled above.
				type =4;
				if(unLogin)
				{
					saveUnLoginProfile();
				}
				else 
				{
					// A logged-in user with no stored row still falls back to saving into
					// PedometerSettings.
					UserInfo  userInfo=dbManager.findUserInfo();
					if(userInfo==null)
					{
						saveUnLoginProfile();
					}
					else
					{
						userInfo.setSex(sexMode);
						// Values are parsed back from the list strings; activity is stored as its
						// index text, which is what initSelectValue parses on the next visit.
						userInfo.setWeight(Integer.parseInt(weightList.get(weightMode)));
						userInfo.setBirth(birthList.get(birthMode));
						userInfo.setHeight(Integer.parseInt(heightList.get(heightMode)));
						userInfo.setActivity(activityMode+"");
						// The calorie target is computed from the same mode fields just written to
						// userInfo.
						SharedPreferenceUtil.save("others", this, "advise_heat", calcHeat());
						
						dbManager.saveOrUpdateUserInfo(userInfo);	
						// Starts the service registered for this action once the row is saved.
						Intent intent=new Intent("com.solnonix.qzsport.action_start_sync_profile_data");
						startService(intent);
					}
				}
				// Clears the "profile" flag once the wizard has completed a save.
				SharedPreferenceUtil.save("others", this, "profile", false);
				if(personCenter)
				{
					finish();
				} 
				else 
				{
					Intent intent=new Intent(this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
			adapter.setMode(type);
			break;
		}
	}
	
	/**
	 * 非登录状态保存信息
	 */
	private void saveUnLoginProfile()
	{
		 
		// Writes the chosen values into PedometerSettings, which initSelectValue reads when no
		// UserInfo exists; weight goes in as its list string while the others are parsed to ints.
		pedSetting.setBodyHeight(Integer.parseInt(heightList.get(heightMode)));
        pedSetting.setBodyWeight(weightList.get(weightMode));
        pedSetting.setBirth(Integer.parseInt(birthList.get(birthMode)));
        pedSetting.setSex(sexMode);
        pedSetting.setActivity(activityMode);
        SharedPreferenceUtil.save("others", this, "advise_heat", calcHeat());
	}
	
	/**
	 * 计算热量
	 */
	private float calcHeat(){
		Calendar calendar = Calendar.getInstance();
		
	    // Age is the current calendar year minus the chosen birth year, without regard to month or
	    // day.
	    int year = calendar.get(Calendar.YEAR);
	   
		int age=year-Integer.parseInt(birthList.get(birthMode));
		int weight=Integer.parseInt(weightList.get(weightMode));
		double refCalorie=0;
		// Sex index 1 is the man entry in sexsList; index 0 uses the second set of formulas.
		if(sexMode==1){
			// Age brackets are up to 30, 31 to 59, and 60 or more, each a linear function of
			// weight in kg.
			if(age<=30){
				// Example: a 30-year-old man weighing 60 kg gives 680 + 15.2*60 = 1592.
				refCalorie=680.0+(15.2*weight);
			}else if(age>=31 && age<60){
				refCalorie=830.0+(11.5*weight);
			}else{
				refCalorie=490.0+(13.4*weight);
			}
			
		}else{
			if(age<=30){
				refCalorie=(14.6*weight+450);
			}else if(age>=31 && age<60){
				refCalorie=(8.6*weight+830);
			}else{
				refCalorie=(10.4*weight+600);
			}
			
		}
		// Activity indices 0 to 3 give coefficients of about 0.05, 0.15, 0.25 and 0.35; any other
		// index keeps 0.55.
		float coef=0.55f;
		switch (activityMode) {
		case 0:
			coef=(float) (coef-0.5);
			break;
		case 1:
			coef=(float) (coef-0.4);
			break;
		case 2:
			coef=(float) (coef-0.3);
			break;
		case 3:
			coef=(float) (coef-0.2);
			break;
		}
		// Continuing the example with activityMode 2: about 0.25*1592 = 398, passed to
		// LocalUtils.round with 1 as its second argument.
		return (float) LocalUtils.round(coef*refCalorie,1);
	}
}
