package com.meldatra.cn.plugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by AppCollapse.onNativeCollapse after a native crash: saves the native report and finishes.
 */
public class AppCollapseProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCollapse.getInstance().nativeException(this);
        finish();
    }
}
