/*
 * Init callbacks, plus a separate notice for when logout finishes.
 */
package com.pellevo.sdk.listener;

public interface SDKInitListener extends BaseListener
{
    /**
     * 退出 <br>
     * */
    void onLogoutFinish(final int resultCode, final String resultInfo);
}
