/*
 * Minimal host Activity that the tests build with Robolectric: it sets itself as
 * UnityPlayer.currentActivity and passes resume, pause, stop, new intents, destroy and every
 * activity result to the SDK singleton, giving an empty extra argument where one is taken.
 */
package com.raltevio.legendofbattleships;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.meldatra.cn.implement.SDKExternalInterface;
import com.unity3d.player.UnityPlayer;

/** A plain game Activity, as a game hosts the SDK: it forwards its lifecycle and activity results. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Set here, so Unity-side calls made later in a test have this activity as the current
        // one.
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKExternalInterface.getInstance().onResume(this, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKExternalInterface.getInstance().onPause(this, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKExternalInterface.getInstance().onStop(this, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKExternalInterface.getInstance().onNewIntent(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results from the buy screen reach the SDK only through this forward, after the
        // Activity's own handling.
        SDKExternalInterface.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy runs, while the Activity is not yet destroyed.
        SDKExternalInterface.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
