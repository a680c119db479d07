/*
 * Builds the app's side menu: a header with avatar, nickname and login button, and a list of items
 * that each open another screen. onCreateView inflates the layout, initViews looks up the widgets,
 * and initDatas gives each item its icon, title and click handler. Most handlers first record a
 * TCAgent event under the "home_menu" category, then start the matching activity. onResume calls
 * loadUserProfile, which reads the stored UserInfo and switches the header between its logged-in
 * and logged-out states. initViews must run before initDatas, which dereferences every field it
 * sets.
 */
package com.solnonix.qzsport.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.ui.AboutActivity;
import com.solnonix.qzsport.ui.AdviseActivity;
import com.solnonix.qzsport.ui.DefaultRunActivity;
import com.solnonix.qzsport.ui.LoginActivity;
import com.solnonix.qzsport.ui.PersonCenterActivity;
import com.solnonix.qzsport.ui.RunActivity;
import com.solnonix.qzsport.ui.SettingActivity;
import com.solnonix.qzsport.ui.TargetSportActivity;
import com.solnonix.qzsport.ui.views.MineMenuItem;
import com.solnonix.qzsport.utils.CommonUtil;
import com.tendcloud.tenddata.TCAgent;

public class MenuFragment extends BaseTabFragment {
    public final static String INDEX_URL_JKTest = "http://health.example/health_forum/index.html";
    public static final String INDEX_URL_BAODAN = "https://www.insurer.example/life_insurance/android/templates/index.html";
    private MineMenuItem mItemAbout, mItemProfSport, mItemFeedback, mItemHealthPlan, mItemSportCenter, mItemSettings;
    private Button login_btn;
    private TextView mLoginView;

    private ImageView mItemIcon;
    private TextView mItemName, nick_tv;

    /**
     * Last profile read by loadUserProfile; null means no stored user, and the header then shows
     * the login button.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_menu, null);
        // Binding happens before the view is returned, so every field is set by the time onResume
        // calls loadUserProfile.
        initViews(v);
        initDatas();
        initBGBitmap(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is reloaded on every resume, so a login or profile change made in another
        // activity appears when the menu is shown again.
        loadUserProfile();
    }

    private void initViews(View view) {
        mItemIcon = (ImageView) view.findViewById(R.id.menu_head_icon);
        login_btn = (Button) view.findViewById(R.id.login_btn);
        mItemSportCenter = (MineMenuItem) view.findViewById(R.id.menu_sport_center);
        mItemProfSport = (MineMenuItem) view.findViewById(R.id.menu_prof_sport);
        mItemHealthPlan = (MineMenuItem) view.findViewById(R.id.menu_health_plan);
        mItemFeedback = (MineMenuItem) view.findViewById(R.id.menu_feedback);
        mItemAbout = (MineMenuItem) view.findViewById(R.id.menu_about);
        mItemSettings = (MineMenuItem) view.findViewById(R.id.menu_settings);
        nick_tv = (TextView) view.findViewById(R.id.nick_tv);

    }

    private void initDatas() {
        // Tapping the avatar opens the personal centre whether or not a user is stored.
        mItemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "home_menu", "menu_head");
                gotoMyInfo();
            }
        });

        mItemSportCenter.initItem(R.drawable.ic_menu_sport_center, R.string.menu_sport_center_title, -1);
        // The sport centre and health plan items record no event before their handlers run.
        mItemSportCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSportCenter();
            }
        });

        mItemProfSport.initItem(R.drawable.menu_prf, R.string.menu_prof_sport_title, -1);
        mItemProfSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "home_menu", "menu_ps");
                gotoProfSport();
            }
        });

        mItemHealthPlan.initItem(R.drawable.ic_menu_health_plan, R.string.menu_health_plan_title, -1);
        mItemHealthPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoHealthPlan();
            }
        });

        mItemFeedback.initItem(R.drawable.menu_advise, R.string.menu_feedback_title, -1);
        mItemFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TCAgent.onEvent(getActivity(), "home_menu", "menu_feedback");
                gotoFeedBack();
            }
        });

        mItemAbout.initItem(R.drawable.menu_about, R.string.menu_about_title, -1);
        mItemAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TCAgent.onEvent(getActivity(), "home_menu", "menu_about");
                gotoAbout();
            }
        });

        mItemSettings.initItem(R.drawable.menu_setting, R.string.menu_settings_title, -1);
        mItemSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TCAgent.onEvent(getActivity(), "home_menu", "menu_settings");
                gotoSettings();
            }
        });

        // The login button is visible only while no user is stored; loadUserProfile toggles it.
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TCAgent.onEvent(getActivity(), "home_menu", "menu_login");
                    gotoLogin();
            }
        });
        
    }

    private void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    private void gotoMyInfo() {
        Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
        startActivity(intent);
    }

    private void gotoSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    private void gotoSportCenter() {
    }

    private void gotoProfSport() {
        // state 3: a GPS sport session is currently being logged
        if (mLoggerServiceManager.getGpsLoggingState() == 3) {
            // An ongoing session always goes to TargetSportActivity, regardless of the preference
            // below.
            startActivity(new Intent(getActivity(), TargetSportActivity.class));
        } else {
            // Outside an active session, the "target_run" flag in the "others" preferences picks
            // the screen: true opens RunActivity, otherwise DefaultRunActivity.
            boolean isTarget = SharedPreferenceUtil.getBoolean("others", mContext, "target_run");
            if (isTarget) {
                startActivity(new Intent(getActivity(), RunActivity.class));
            } else {
                startActivity(new Intent(getActivity(), DefaultRunActivity.class));
            }
        }
    }

    private void gotoHealthPlan() {
    }

    private void gotoFeedBack() {
        Intent intent = new Intent(getActivity(), AdviseActivity.class);
        startActivity(intent);
    }

    private void gotoAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void gotoSettings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBGBitmap(View view) {
    }

    public void setScore(long score) {
    }

    public void showHasUnfinishTask(final int pHasUnfinishTask) {
    }

    public void loadUserProfile() {
        DBManager dbManager = DBManager.getInstance(mContext);
        // Queried from the database on every call; the field keeps only the latest result.
        userInfo = dbManager.findUserInfo();

        if (userInfo != null) {
            // A stored user swaps the login button for the nickname.
            login_btn.setVisibility(View.GONE);
            nick_tv.setVisibility(View.VISIBLE);
            // A null nickname falls back to a fixed literal; an empty one is shown as it is.
            if (userInfo.getNickName() != null) {
                nick_tv.setText(userInfo.getNickName());
            } else {
                nick_tv.setText("茄子君");
            }

            // A null or empty icon value uses the bundled default image; only a non-empty value
            // goes to CommonUtil.displayHead, which also receives the default drawable.
            if (userInfo.getHeadIcon() == null) {
                mItemIcon.setImageResource(R.drawable.ic_default_icon);
            } else {
                if (userInfo.getHeadIcon().length() == 0) {
                    mItemIcon.setImageResource(R.drawable.ic_default_icon);
                } else {
                	CommonUtil.displayHead(R.drawable.ic_default_icon, userInfo.getHeadIcon(), mItemIcon);
                }
            }
        } else {
            // With no stored user the header resets fully, so a logout made elsewhere clears the
            // old nickname and avatar on the next resume.
            login_btn.setVisibility(View.VISIBLE);
            nick_tv.setVisibility(View.GONE);
            mItemIcon.setImageResource(R.drawable.ic_default_icon);
        }

    }

    private void buildSummary() {

    }

}
