package com.meldatra.cn.listener;

/**
 *  这是注销登陆接口
 */

public interface SDKInterfaceLogoutListener {

    /**
     * 成功回调
     */
    void logoutSuccess(String success);

    /**
     * 失败回调
     */
    void logoutFail(String fail);
}
