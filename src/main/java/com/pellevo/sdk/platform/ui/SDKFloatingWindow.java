/*
 * Shows a draggable floating button over an Activity inside a PopupWindow. A tap on the button
 * expands it into a toolbar of user-center, pay, service and hide actions. A single shared
 * instance is built from the first Activity passed to getInstance, and show must then be called to
 * place the popup at the left or right edge. Touch events on the button alone decide between
 * dragging, edge snapping and toolbar toggling, using the shared flags isShowFloatingBar and
 * isRightSide and the last release point. Toolbar clicks open SDK screens or a browser and then
 * collapse the toolbar.
 */
package com.pellevo.sdk.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevo.sdk.listener.BaseListener;
import com.pellevo.sdk.platform.ExternalPlatformInerface;
import com.pellevo.sdk.utils.HttpRequest;
import com.pellevo.sdk.utils.SDKConstant;
import com.pellevo.sdk.utils.SDKUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKFloatingWindow extends LinearLayout implements View.OnClickListener {
    /**
     * Shared instance; destroyFloatingBar and floatingDestory clear it so the next getInstance
     * builds a new window.
     */
    private static SDKFloatingWindow mInstanceFloatingWindow = null;
    PopupWindow popupWindow;
    Activity mActivity;
    ImageButton sdkFloatingButton;
    /**
     * Screen size in pixels, read once in the constructor; half the width is the left/right split
     * and the full width is the right-edge x position.
     */
    int widPixels = 0;
    int heightPixels = 0;
    /**
     * True when the next tap should open the toolbar; set false after the toolbar opens or after a
     * drag, and back to true whenever the toolbar is collapsed.
     */
    boolean isShowFloatingBar = true;
    /**
     * Side the toolbar was last opened on; it picks the toolbar background and which edge
     * hideWindowHalf pushes the popup past.
     */
    boolean isRightSide = false;
    RelativeLayout sdkFloatingBarLayout;
    /**
     * Last touch-release point: floating_x decides which edge show uses, and floating_y is the
     * vertical position for show and hideWindowHalf.
     */
    int floating_x = 0;
    int floating_y = 0;
    private Timer timer = null;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the window; this moves the Timer callback from autoHide off the timer thread before
     * it touches the popup.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (popupWindow != null) {
                hideWindowHalf();
               // Dropping the reference lets a later autoHide create a fresh Timer; the old one
               // has already run its single task.
               timer = null; 
            }            
        }
    };
    
    private SDKFloatingWindow(Activity context) {
        super(context);
        this.setFocusable(true);
        mActivity = context;
        popupWindow = new PopupWindow(this,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        widPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        floating_x = 0;
        // Starting position is the left edge at half the screen height, e.g. y 960 on a
        // 1920-pixel-high display.
        floating_y = heightPixels / 2;
        // The icon must exist before initPopup, which attaches the touch listener to it.
        addIconView();
        initPopup();
    }
    /**
     * Only the first Activity passed is used; later calls return the existing window even for
     * another Activity, until a destroy method clears the instance.
     */
    public static SDKFloatingWindow getInstance(Activity ac) {
        if (mInstanceFloatingWindow == null) {
            mInstanceFloatingWindow = new SDKFloatingWindow(ac);
        }
        return mInstanceFloatingWindow;
    }
    public void show() {
        View rootView = mActivity.findViewById(android.R.id.content);
        if (popupWindow != null) {
            // Snaps to an edge from the last release point: with a 1080-pixel width, floating_x
            // 700 exceeds 540, so the popup goes to x 1080; otherwise it goes to x 0.
            if (floating_x > widPixels / 2) {
                popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, widPixels, floating_y);
            } else {
                popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, floating_y);
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Creates a borderless button showing the drawable found by name and appends it to this
     * layout; right-side opening calls it again so the button ends up after the toolbar.
     */
    private void addIconView() {
        sdkFloatingButton = new ImageButton(getContext());
        sdkFloatingButton.setPadding(0, 0, 0, 0);
        sdkFloatingButton.setBackgroundColor(Color.TRANSPARENT);
        sdkFloatingButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sdkFloatingButton.setImageResource(SDKUtils.getDrawableId(
                mActivity, "sdk_floating_toggle_button"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        addView(sdkFloatingButton, params);
    }

    /**
     * Inflates the toolbar layout by resource name and routes its four tagged buttons to onClick.
     * It appends the toolbar wrapped in a vertically centred RelativeLayout whose height comes
     * from the sdk_floating_bar_height dimension. Each call adds a new wrapper and replaces
     * sdkFloatingBarLayout with it.
     */
    private void addToobarView() {
        final View m_toolbar_content = inflate(getContext(),
                SDKUtils.getResLayoutId(mActivity, "sdk_floating_main_ui"), null);
        m_toolbar_content.findViewWithTag("sdk_floating_usercenter_btn")
                .setOnClickListener(this);
        m_toolbar_content.findViewWithTag("sdk_floating_pay_btn")
                .setOnClickListener(this);
        m_toolbar_content.findViewWithTag("sdk_floating_service_btn")
                .setOnClickListener(this);
        m_toolbar_content.findViewWithTag("sdk_floating_hide_btn")
                .setOnClickListener(this);
        sdkFloatingBarLayout = new RelativeLayout(getContext());
        sdkFloatingBarLayout.setBackgroundColor(Color.TRANSPARENT);
        // isRightSide must be set before this call, since it selects the background drawable.
        if (isRightSide) {
            m_toolbar_content.setBackgroundResource(SDKUtils
                    .getDrawableId(mActivity, "sdk_floating_view_toolbar_bg_right"));
        } else {
            m_toolbar_content.setBackgroundResource(SDKUtils
                    .getDrawableId(mActivity, "sdk_floating_view_toolbar_bg_left"));
        }
        sdkFloatingBarLayout.addView(m_toolbar_content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                SDKUtils.getDimenValue(mActivity, "sdk_floating_bar_height"));
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        this.addView(sdkFloatingBarLayout, params);
        // Asks the server for the pay state; only a JSON reply whose result is the string "1"
        // makes the pay button visible, while a failure or any other reply leaves it as the layout
        // defines it.
        HttpRequest.SDKPayState(mActivity, new BaseListener() {
            @Override
            public void onSuccess(int code, String str) {
                try {
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jso = new JSONObject(str);
                        String result = jso.optString("result");
                        if (result.equals("1")) {
                            m_toolbar_content.findViewWithTag(
                                    "sdk_floating_pay_btn").setVisibility(
                                    View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the pay button keeps its layout
                    // visibility.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int code, String str) {

            }
        });
    }

    /**
     * Clears the references and the shared instance without dismissing the popup, then requests a
     * garbage collection.
     */
    public void destroyFloatingBar() {
        popupWindow = null;
        sdkFloatingBarLayout = null;
        sdkFloatingButton = null;
        mInstanceFloatingWindow = null;
        System.gc();
    }


    private void initPopup() {
        // All gestures are handled here. The listener returns true for every event, so the
        // button's own click handling never runs and taps are recognised by how far the finger
        // moved.
        sdkFloatingButton.setOnTouchListener(new OnTouchListener() {
            // Raw screen coordinates of the press, kept across the events of one gesture.
            float startX,startY;
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SDKUtils.SDKLog("MotionEvent.ACTION_DOWN");
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        SDKUtils.SDKLog("MotionEvent.ACTION_MOVE");
                        int mTouchStartX = (int) event.getRawX();
                        int mTouchStartY = (int) event.getRawY();
                        // Movement counts as a drag once it exceeds half the button's height or
                        // width, e.g. 60 pixels for a 120-pixel button; smaller moves leave the
                        // popup still.
                        if (Math.abs(startY - event.getRawY()) > v.getHeight() / 2 || Math.abs(startX - event.getRawX()) > v.getWidth() / 2) {
                            // The popup follows the finger only while no toolbar is shown, either
                            // never created or collapsed; clearing isShowFloatingBar sends the
                            // next tap through the close branch.
                            if (sdkFloatingBarLayout != null  && sdkFloatingBarLayout.getVisibility() != View.VISIBLE) {
                                popupWindow.update(mTouchStartX, mTouchStartY, popupWindow.getWidth(),
                                        popupWindow.getHeight());
                                isShowFloatingBar = false;
                            } else if (sdkFloatingBarLayout == null) {
                                popupWindow.update(mTouchStartX, mTouchStartY, popupWindow.getWidth(),
                                        popupWindow.getHeight());
                                isShowFloatingBar = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        SDKUtils.SDKLog("MotionEvent.ACTION_UP:" + isShowFloatingBar);
                        // Every release records the position, with floating_y set half the button
                        // height above the finger, e.g. rawY 800 with an 80-pixel button gives
                        // 760.
                        floating_x = (int) event.getRawX();
                        floating_y = (int) event.getRawY() - v.getHeight() / 2;
                        // A release within half the button size of the press on both axes is a
                        // tap; anything further ends a drag.
                        if (Math.abs(event.getRawX()-startX) < v.getWidth() / 2 && Math.abs(event.getRawY()-startY) < v.getHeight() / 2) {
                            if (isShowFloatingBar) {
                                // Right-side opening rebuilds the row: the old button is hidden
                                // and dropped, the toolbar is added, then a new button with its
                                // own touch listener is added after it, so the button sits at the
                                // right end.
                                if (event.getRawX() >= widPixels / 2) {
                                    isRightSide = true;
                                    sdkFloatingButton.setVisibility(GONE);
                                    sdkFloatingButton = null;
                                    addToobarView();
                                    addIconView();
                                    initPopup();
                                    sdkFloatingButton.setImageLevel(3);
                                } else {
                                    // On the left the toolbar is simply appended after the
                                    // existing button.
                                    isRightSide = false;
                                    sdkFloatingButton.setImageLevel(2);
                                    addToobarView();
                                }
                                isShowFloatingBar = false;
                            } else {
                                // Collapses an open toolbar by hiding its wrapper; the next tap
                                // reopens through the branch above and adds another toolbar.
                                if (sdkFloatingBarLayout != null) {
                                    sdkFloatingButton.setImageLevel(1);
                                    sdkFloatingBarLayout.setVisibility(View.GONE);
                                    isShowFloatingBar = true;
                                } else {
                                    // No toolbar exists yet here, which happens after a drag
                                    // cleared the flag; the right-side layout is built whichever
                                    // side the button is on.
                                    isRightSide = true;
                                    sdkFloatingButton.setVisibility(GONE);
                                    sdkFloatingButton = null;
                                    addToobarView();
                                    addIconView();
                                    initPopup();
                                    sdkFloatingButton.setImageLevel(3);
                                }                               
                            }
                        }else{
                            // End of a drag: snaps horizontally to x 0 or the screen width, split
                            // at the centre, keeping the raw release y.
                            if (event.getRawX() > widPixels / 2) {
                                popupWindow.update(widPixels, (int) event.getRawY(), popupWindow.getWidth(),
                                        popupWindow.getHeight());
                            }else{
                                popupWindow.update(0, (int) event.getRawY(), popupWindow.getWidth(),
                                        popupWindow.getHeight());
                            }
                        }                      
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Schedules one message after 3000 ms on a daemon Timer; the handler then moves the popup
     * through hideWindowHalf.
     */
    private void autoHide() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        timer.schedule(task, 3000l);
    }
    
    /**
     * Pushes the popup 100 pixels past the isRightSide edge (x -100 or width + 100) at floating_y.
     * It does so only when the toolbar is shown or was never created; with a collapsed toolbar the
     * popup stays put.
     */
    private void hideWindowHalf(){
        SDKUtils.SDKLog("hideWindowHalf:" + isRightSide+";floating_y:"+floating_y+";floating_x:"+floating_x);
        if (sdkFloatingBarLayout != null && sdkFloatingBarLayout.getVisibility() == View.VISIBLE) {
            if (isRightSide) {
                popupWindow.update(widPixels + 100,  floating_y, popupWindow.getWidth(), popupWindow.getHeight());
            }else{
                popupWindow.update(-100,  floating_y, popupWindow.getWidth(), popupWindow.getHeight());
            }            
        }else if(sdkFloatingBarLayout == null){
            if (isRightSide) {
                popupWindow.update(widPixels + 100,  floating_y, popupWindow.getWidth(), popupWindow.getHeight());
            }else{
                popupWindow.update(-100,  floating_y, popupWindow.getWidth(), popupWindow.getHeight());
            }            
        }
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view tag; only the four tagged toolbar buttons wired in addToobarView
        // reach here, so getTag is not null.
        if (v.getTag().equals("sdk_floating_pay_btn")) {
            startWebView();

        } else if (v.getTag().equals("sdk_floating_usercenter_btn")) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("ui_type", SDKConstant.SDK_USERCENTER);
            mActivity.startActivity(intent);
        } else if (v.getTag().equals("sdk_floating_service_btn")) {
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("ui_type", SDKConstant.SDK_SERVICE);
            mActivity.startActivity(intent);
        }else if (v.getTag().equals("sdk_floating_hide_btn")) {
            ExternalPlatformInerface.getInstance().sdkFloatingDestory();
        }
        // After any toolbar button the toolbar collapses, and the next tap will open it again.
        if (sdkFloatingBarLayout != null) {
            sdkFloatingBarLayout.setVisibility(View.GONE);
            sdkFloatingButton.setImageLevel(0);
            isShowFloatingBar = true;
        }
    }
    
    /**
     * Opens the web payment page in an external viewer only when both the user name and the
     * passport name are set; otherwise a toast asks the user to log in.
     */
    public void startWebView(){
        if(!TextUtils.isEmpty(ExternalPlatformInerface.userName) && !TextUtils.isEmpty(ExternalPlatformInerface.passportName)){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String item_str = SDKUtils.getPropertiesParameter(mActivity, "webPayUrl");
            // Both values are percent-encoded, e.g. a name "a b" becomes "a%20b". The base URL
            // from the properties must carry no query string, because "?" is appended directly.
            item_str += ("?username="+Uri.encode(ExternalPlatformInerface.userName)+"&pass_name="+Uri.encode(ExternalPlatformInerface.passportName));
           SDKUtils.SDKLog("webPayUrl:"+item_str);
            intent.setData(Uri.parse(item_str));
            mActivity.startActivity(intent);
        }else{
            Toast.makeText(mActivity, "please login", Toast.LENGTH_SHORT).show();
        }        
    }

    // 失去焦点时收起悬浮工具栏
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs on both gaining and losing focus, so focus returning also collapses the toolbar.
        if (sdkFloatingBarLayout != null) {
            sdkFloatingBarLayout.setVisibility(View.GONE);
            sdkFloatingButton.setImageLevel(0);
            isShowFloatingBar = true;
        }
    }
    
    /**
     * Dismisses and releases the popup and clears the shared instance; if the popup is already
     * null it does nothing, and the instance stays.
     */
    public void floatingDestory(){
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            mInstanceFloatingWindow = null;
        }
    }

}
