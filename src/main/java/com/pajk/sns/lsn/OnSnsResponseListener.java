package main.java.com.pajk.sns.lsn;

import main.java.com.pajk.sns.SnsErrorCode;

/**
 * Callback that receives the outcome of a share operation as an error code plus a local message.
 */
public interface OnSnsResponseListener
{
    /**
     * 分享操作返回的结果
     *
     * @param errCode Sns错误码
     * @param localMsg   本地错误信息
     */
    public void response(SnsErrorCode errCode, String localMsg);
}
