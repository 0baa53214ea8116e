package com.meldatra.cn.listener;

/**
 * sdk登陆接口
 */

public interface SDKInterfaceLoginListener {

    /**
     * 登陆成功
     **/
    void loginSuccess(String success);

    /**
     * 登陆失败
     **/
    void loginFail(String fail);

}
