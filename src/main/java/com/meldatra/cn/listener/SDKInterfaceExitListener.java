package com.meldatra.cn.listener;

/**
 *  这是退出游戏接口
 *
 */
public interface SDKInterfaceExitListener {
    /**
     * 退出成功
     */
    void exitSuccess(String info);

    /**
     * 退出失败
     */
    void exitFail(String info);
}
