package com.meldatra.cn.listener;

/**
 * sdk分享接口
 */

public interface SDKInterfaceShareListener {
    /**
     * 分享成功
     *
     * @param success
     */
    void shareSuccess(String success);

    /**
     * 分享失败
     *
     * @param fail
     */
    void shareFail(String fail);
}
