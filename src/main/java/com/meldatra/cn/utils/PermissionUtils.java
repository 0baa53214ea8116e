/*
 * Asks at runtime for external storage write and account access in a single MPermissions request,
 * tagged with request code 1.
 */
package com.meldatra.cn.utils;

import android.Manifest;
import android.app.Activity;

import com.zhy.m.permission.MPermissions;

public class PermissionUtils {
	
    /**
     * Request code passed to MPermissions; the results of this request come back under this value.
     */
    private static final int READ_WRITE_SDCARD = 1;
    
    
    /**
	 * 请求存储和账户权限
	 */
	public static void requestPermission(Activity activity) {
		MPermissions.requestPermissions(
									activity, 
									READ_WRITE_SDCARD, 
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.GET_ACCOUNTS);
	}
}
