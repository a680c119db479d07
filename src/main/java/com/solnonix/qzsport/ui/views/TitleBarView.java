package com.solnonix.qzsport.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonix.qzsport.R;

/**
 * 自定义titlebar
 */
public class TitleBarView extends RelativeLayout {

    private Context mContext;
    /**
     * 左按钮
     */
    private Button  bt_left;
    /**
     * 右按钮
     */
    private Button  bt_right;
    /**
     * 左图标
     */
    private ImageView  iv_left;
    /**
     * 右图标
     */
    protected ImageView  iv_right;
    /**
     * title
     */
    private TextView   tv_title;
    /**
     * actionBar
     */
    protected RelativeLayout   rl_action_bar;
    /**
     * titleBar底部的分隔线
     */
    private ImageView divider_iv;
    /**
     * 没有网络连接
     */
    public static final int ERROR_VIEW_TYPE_NET = 1;
    public static final int ERROR_VIEW_TYPE_MSG = 2;
    public static final int ERROR_VIEW_TYPE_EMPTY = 0;

    public TitleBarView(Context context) {
        super(context);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attaching to this layout makes the inflated titlebar its children, so the child fields
        // can be filled right away; a view built in code gets no onFinishInflate call of its own.
        inflater.inflate(R.layout.titlebar, this, true);
        onFinishInflate();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the child fields; initView calls it, and inflating from XML calls it once more.
        bt_left = (Button) findViewById(R.id.title_bar_btn_left);
        bt_right = (Button) findViewById(R.id.title_bar_btn_right);
        iv_left = (ImageView) findViewById(R.id.title_bar_iv_left);
        iv_right = (ImageView) findViewById(R.id.title_bar_iv_right);
        tv_title = (TextView) findViewById(R.id.title_bar_name);
        rl_action_bar= (RelativeLayout) findViewById(R.id.rl_action_bar);
        divider_iv= (ImageView) findViewById(R.id.divider_iv);
    }

    /**
     * 设置title
     * @param titleRes
     */
    public void setTitle(int titleRes) {
        tv_title.setText(mContext.getText(titleRes));
    }

    /**
     * 设置title颜色
     * @param color
     */
    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    /**
     * 设置title
     * @param titleStr
     */
    public void setTitle(String titleStr) {
        tv_title.setText(titleStr);
    }

    /**
     * 设置按钮是否可用
     * @param enabled
     */
    public void setRightButtonEnabled(boolean enabled) {
        bt_right.setEnabled(enabled);
    }

    /**
     * 设置右按钮的资源和点击事件.
     * @param res
     * @param rl
     */
    public void setRightButton(int res, View.OnClickListener rl) {

        // Passing a resource id resolves it to a string, so an empty string resource hides the
        // button.
        setRightButton(getResources().getString(res), rl);
    }

    /**
     * 设置背景文件
     * @param res
     */
    public void setBackgroundRes(int res){
        rl_action_bar.setBackgroundResource(res);
    }

    /**
     * 设置背景颜色
     * @param color
     */
    public void setBackColor(int color){
        rl_action_bar.setBackgroundColor(color);
    }

    /**
     *设置左按钮的资源和点击事件.
     * @param res
     * @param rl
     */
    public void setLeftButton(int res, View.OnClickListener rl) {

        setLeftButton(getResources().getString(res), rl);
    }

    /**
     * 设置右按钮
     * @param rightStr
     * @param rl
     */
    public void setRightButton(String rightStr, View.OnClickListener rl) {
        // An empty or null text hides the right button, but its old click listener is kept. The
        // left button clears its listener instead.
        if (!TextUtils.isEmpty(rightStr)) {
            bt_right.setVisibility(VISIBLE);
            bt_right.setText(rightStr);
            bt_right.setOnClickListener(rl);
        } else {
            bt_right.setVisibility(GONE);
        }
    }

    /**
     * 设置左按钮
     * @param leftStr
     * @param ll
     */
    public void setLeftButton(String leftStr, View.OnClickListener ll) {
        if (!TextUtils.isEmpty(leftStr)) {
            bt_left.setVisibility(VISIBLE);
            bt_left.setText(leftStr);
            bt_left.setOnClickListener(ll);
        } else {
            bt_left.setVisibility(GONE);
            bt_left.setOnClickListener(null);
        }
    }

    /**
     * 设置左按钮图标
     * @param leftIcon
     * @param ll
     */
    public void setLeftIcon(int leftIcon, View.OnClickListener ll) {
        // Only positive resource ids count as an icon. Zero or a negative id hides the view
        // instead.
        if (leftIcon > 0) {
            iv_left.setVisibility(VISIBLE);
            iv_left.setImageResource(leftIcon);
            iv_left.setOnClickListener(ll);
        } else {
            iv_left.setVisibility(GONE);
            iv_left.setOnClickListener(null);
        }
    }

    /**
     * 设置右按钮图标
     * @param rightIcon
     * @param rl
     */
    public void setRightIcon(int rightIcon, View.OnClickListener rl) {
        if (rightIcon > 0) {
            iv_right.setVisibility(VISIBLE);
            iv_right.setImageResource(rightIcon);
            iv_right.setOnClickListener(rl);
            // The image is set twice here, and the second call sets the same resource.
            iv_right.setImageResource(rightIcon);

        } else {
            // Unlike the left icon, the right icon's listener is not cleared when it is hidden.
            iv_right.setVisibility(GONE);
        }
    }

    /**
     * 设置底部的分割线是否显示
     * @param visible
     */
    public void setDividerVisible(int visible){
        // This takes a View visibility constant such as VISIBLE or GONE, not a boolean.
        divider_iv.setVisibility(visible);

    }

    /**
     * 设置底部的分割线的背景
     * @param res
     */
    public void setDividerBackground(int res){
        divider_iv.setBackgroundResource(res);

    }

    /**
     * 显示ActionBar
     * @param show true 为显示  反之隐藏
     */
    public void showTitleBar(boolean show) {
        // GONE also takes the bar out of the layout, so views below it move up.
        setVisibility(show ? VISIBLE: GONE);
    }

    /**
     * 显示错误的布局,例如加载失败等信息
     * @param type
     * @param l
     */
    public void showErrorView(int type, View.OnClickListener l) {
        // This passes an empty message, so the type alone decides what is shown.
        showErrorView(type, "", l);
    }

    /**
     * 显示错误的布局,例如加载失败等信息
     * @param type  错误的类型
     * @param msg   显示的信息
     * @param l     重新加载的点击事件
     */
    public void showErrorView(int type, String msg, View.OnClickListener l) {
        // Every branch is empty, so no error type changes anything yet.
        switch (type) {
            case ERROR_VIEW_TYPE_EMPTY:

                break;
            case ERROR_VIEW_TYPE_MSG:

                break;
            case ERROR_VIEW_TYPE_NET:

                break;
        }
    }

    public void hideErrorView() {

    }
}
