/*
 * Base listener reporting internal failures as an error code and message.
 */
package com.solnonix.android.sdk.lsn;

/**
 * 自定义监听基类
 */
public interface OnAbstractListener {
    public void onInternError(int error, String errorMsg);
}
