package com.solnonix.qzsport.wxapi;

import com.solnonix.qzsport.weixin.BaseWXEntryActivity;

/** 微信回调入口(微信按 <包名>.wxapi.WXEntryActivity 打开) */
public class WXEntryActivity extends BaseWXEntryActivity {
}
