package com.meldatra.cn.listener;

/**
 * sdk 支付接口
 */
public interface SDKInterfacePayListener {
    /**
     * 支付成功
     */
    void paySuccess(String info);

    /**
     * 支付失败
     */
    void payFail(String info);
}
