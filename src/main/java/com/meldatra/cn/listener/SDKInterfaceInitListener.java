package com.meldatra.cn.listener;

/**
 * sdk初始化接口
 */

public interface SDKInterfaceInitListener {
    /**
     * 初始化成功
     */
    void initSuccess(String success);

    /**
     * 初始化失败
     */
    void initFail(String fail);

    /**
     * 账号切换登出
     */
    void switchAccount(int loginStatus, String info);


}
