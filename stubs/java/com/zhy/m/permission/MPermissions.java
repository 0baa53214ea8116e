// Stand-in for the MPermissions runtime-permission helper: asks Android for the permissions
// not yet granted (API 23+).
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // No callback here when no request is needed; MPermissions calls the @PermissionGrant
        // method instead.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }
}
