package com.meldatra.cn;

import android.content.Intent;

import com.meldatra.cn.utils.BaseSDKUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Unity接口
 * <p>
 */
public abstract class SDKUnityInterface {
    /**
     * 初始化
     *
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     * @param extraParam      透传参数
     */
    public void SDKInit(String objectName, String receiveMethod, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 登录
     *
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     * @param extraParam      透传参数
     */
    public void SDKLogin(String objectName, String receiveMethod, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 角色信息上报
     *
     * @param roleInfo
     */
    public void SDKEnterGameInfo(String roleInfo) {
        /**
         * 子类覆写
         */
    }

    /**
     * 角色信息上报
     *
     * @param roleInfo
     */
    public void SDKCreateRoleInfo(String roleInfo) {
        /**
         * 子类覆写
         */
    }


    /**
     * 注销，切换账号操作
     *
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     * @param extraParam      透传参数
     */
    public void SDKLogout(String objectName, String receiveMethod, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 支付
     * @param objectName        监听对象名称
     * @param receiveMethod     监听回调方法
     * @param zoneId            CP服区服ID
     * @param partyId           CP区服ID
     * @param roleId            平台角色ID
     * @param serverId          平台服务器ID
     * @param cpTransInfo       CP透传参数
     * @param money             充值金额,元为单位
     * @param productDes        商品描述
     * @param productName       商品名字
     * @param cpProductId       CP商品ID
     */
    public void SDKPay(String objectName, String receiveMethod,String zoneId, String partyId, String roleId,
                       String serverId, String cpTransInfo,
                       String money, String productDes, String productName, String cpProductId) {
        /**
         * 子类覆写
         */
    }

    /**
     * 个人中心
     *
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     * @param extraParam      透传参数
     */
    public void SDKUserCenter(String objectName, String receiveMethod, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 退出接口
     *
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     * @param extraParam      透传参数
     */
    public void SDKExit(String objectName, String receiveMethod, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 设置登出接口
     * @param objectName      监听对象名称
     * @param receiveMethod   监听回调方法
     */
    public void SetSDKLogout(String objectName, String receiveMethod){
        /**
         * 子类覆写
         */
    };

    /**
     * As in SDKJavaInterface, every method here is an empty default. These hooks take no Activity
     * argument, unlike the Java interface.
     */
    public void onRestart() {
        /**
         * 子类覆写
         */
    }
    
    public void onStart() {
        /**
         * 子类覆写
         */
    }

    public void onResume() {
        /**
         * 子类覆写
         */
    }

    public void onPause() {
        /**
         * 子类覆写
         */
    }

    public void onStop() {
        /**
         * 子类覆写
         */
    }

    /**
     * No Intent is passed, so any data from the new Intent has to be obtained some other way.
     */
    public void onNewIntent() {
        /**
         * 子类覆写
         */
    }
    /**
     * Same codes and data as the Activity callback, passed through unchanged to the subclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 子类覆写
         */
    }
    public void onDestroy() {
        /**
         * 子类覆写
         */
    };
    
    /**
     * 处理完成，将结果发送给Unity
     *
     * @param objectName
     * @param receiveMethod
     * @param res
     */
    public static final void onDealFinish(String objectName, final String receiveMethod, String res) {

        // Static and final, so every subclass reports results the same way. Results travel back
        // only as one string, and any structured data must be encoded into res by the caller.
        BaseSDKUtils.logD("onDealFinish:" + objectName + ";method:" + receiveMethod + ";msg:" + res);
        // objectName must name a GameObject in the running Unity scene, and receiveMethod a method
        // on it that takes one string. Otherwise the message is not delivered.
        UnityPlayer.UnitySendMessage(objectName, receiveMethod, res);
    }
}
