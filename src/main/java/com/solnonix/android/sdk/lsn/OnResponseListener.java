package com.solnonix.android.sdk.lsn;

/**
 * 自定义响应的泛型监听器，跟OnListener不同的是会将Object转为泛型的，类型安全
 * @param <T>
 */
public interface OnResponseListener<T> extends OnAbstractListener{

    /**
     * 所有操作完成出现的回调，参数一个标识请求是否成功，参数二是请求返回的数据，参数三是错误码，参数四是对应的错误信息
     * @param isSuccess
     * @param data
     * @param errorCode
     * @param errorMsg
     */
    public void onComplete(boolean isSuccess, T data, int errorCode, String errorMsg);
}
