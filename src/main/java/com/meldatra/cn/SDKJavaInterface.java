package com.meldatra.cn;

import android.app.Activity;
import android.content.Intent;

import com.meldatra.cn.listener.SDKInterfaceExitListener;
import com.meldatra.cn.listener.SDKInterfaceInitListener;
import com.meldatra.cn.listener.SDKInterfaceLoginListener;
import com.meldatra.cn.listener.SDKInterfaceLogoutListener;
import com.meldatra.cn.listener.SDKInterfacePayListener;

/**
 *
 * Description: <br>
 * Java接口，原生语言支持Java<br>
 * <p>
 */
public abstract class SDKJavaInterface {

    /**
     * 初始化接口
     *
     * @param mListener  SDK初始化监听
     * @param mActivity  Activity
     * @param extraParam
     */
    public void SDKInit(SDKInterfaceInitListener mListener, Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 登录接口
     *
     * @param mListener 登录
     * @param mActivity  Activity
     * @param extraParam
     */
    public void SDKLogin(SDKInterfaceLoginListener mListener, Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 角色信息上报
     *
     * @param mActivity  Activity
     * @param userInfo
     */
    public void SDKEnterGameInfo(Activity mActivity, String userInfo) {
        /**
         * 子类覆写
         */
    }

    /**
     * 角色信息上报
     *
     * @param mActivity
     * @param roleInfo
     */
    public void SDKCreateRoleInfo(Activity mActivity, String roleInfo) {
        /**
         * 子类覆写
         */
    }

    /**
     * 注销，即切换账号操作
     *
     * @param mListener  SDK完成之后会调用该监听
     * @param mActivity  Activity
     * @param extraParam
     */
    public void SDKLogout(SDKInterfaceLogoutListener mListener, Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 支付
     *
     * @param mListener         SDK完成之后会调用该监听
     * @param mActivity         Activity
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
    public void SDKPay(SDKInterfacePayListener mListener, Activity mActivity,
                       String zoneId, String partyId, String roleId, String serverId, String cpTransInfo,
                       String money, String productDes, String productName, String cpProductId) {
        /**
         * 子类覆写
         */
    }

    /**
     * 个人中心
     *
     * @param mActivity  Activity
     * @param extraParam
     */
    public void SDKUserCenter(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * 退出
     *
     * @param mListener  SDK完成之后会调用该监听
     * @param mActivity  Activity
     * @param extraParam
     */
    public void SDKExit(SDKInterfaceExitListener mListener, Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }
    /******************************
     * Activity的生命周期
     **************************************/

    public void onRestart(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * Every method in this class is an empty default. A subclass overrides only the calls its
     * platform needs, and the rest are silent no-ops.
     */
    public void onStart(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * These lifecycle hooks are meant to be called from the host Activity's callback of the same
     * name, passing that Activity.
     */
    public void onResume(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    public void onPause(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * The base class does nothing here, so skipping a forward call changes nothing unless a
     * subclass overrides this hook.
     */
    public void onStop(Activity mActivity, String extraParam) {
        /**
         * 子类覆写
         */
    }

    /**
     * Unlike the other hooks, this one receives no Intent and no extraParam. A subclass needing
     * the new Intent must read it from the Activity.
     */
    public void onNewIntent(Activity mActivity) {
        /**
         * 子类覆写
         */
    }

    /**
     * Receives the raw request code, result code and data. Telling its own requests apart by
     * requestCode is left to the subclass.
     */
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        /**
         * 子类覆写
         */
    }

    /**
     * The Activity is passed so a subclass can release whatever it tied to it.
     */
    public void onDestroy(Activity mActivity) {
        /**
         * 子类覆写
         */
    }

}
