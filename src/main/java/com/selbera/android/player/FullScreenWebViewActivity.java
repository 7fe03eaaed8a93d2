/*
 * Runs a fullscreen, title-less page in a FullScreenWebViewFragment, using the "url" extra or a
 * live URL built from resource strings and the device UUID. While resumed, a main-thread Handler
 * reposts a runnable that logs an "IS ALIVE" Answers event every 5 seconds; onResume starts it and
 * onPause removes it. Rotation and Back first close a fullscreen custom view held by a
 * WebViewFragment's chrome client, and rotation then reloads the current page.
 */
package com.selbera.android.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.advancedwebview.WebViewFragment;
import com.quaberex.libraries.models.GenericModel;
import com.quaberex.libraries.utils.DeviceUuidFactory;
import com.selbera.core.App;
import com.selbera.core.libs.MyCustomActivity;

public class FullScreenWebViewActivity extends MyCustomActivity implements IWebViewActivity {
    private String url = "";

    private Boolean cancelable = false;
    private Boolean hideHeader = false;
    private GenericModel event;

    /**
     * Delay in milliseconds between two heartbeat events.
     */
    private int mInterval = 5000; // 5 seconds
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags come before super.onCreate, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide the navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        super.onCreate(savedInstanceState, R.layout.activity_fullscreen_webview);

        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // Without a "url" extra the page is host_name + live + "?box=" followed by this device's
        // UUID string.
        if(extras != null && extras.containsKey("url"))
            url = (String) extras.get("url");
        else
            url = App.getInstance().getString(R.string.host_name) + App.getInstance().getString(R.string.live) + "?box=" + new DeviceUuidFactory(App.getAppContext()).getDeviceUuid().toString();

        // Unlike FullScreenActivity, a missing "cancelable" extra means true here.
        if(extras != null && extras.containsKey("cancelable"))
            cancelable = (Boolean) extras.get("cancelable");
        else
            cancelable = true;

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, FullScreenWebViewFragment.newInstance(url))
                .commit();

        // Created on the main thread, so mStatusChecker is posted to that thread's looper.
        mHandler = new Handler();
    }

    /**
     * Logs one event with the device UUID and a fixed EVENT of "unknown", then posts itself again
     * mInterval ms later; the finally block keeps the chain going when logging throws, so beats
     * fall at 0, 5, 10 s and so on after onResume.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                Answers.getInstance().logCustom(new CustomEvent("IS ALIVE")
                                .putCustomAttribute("UUID", new DeviceUuidFactory(App.getAppContext()).getDeviceUuid().toString())
                                .putCustomAttribute("EVENT", "unknown")
                );
            } finally {
                // Reschedule even if logging throws
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * The first beat runs at once on the calling thread; later ones come from the Handler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRepeatingTask();
    }

    @Override
    protected void onPause() {
        // Removing the pending post breaks the chain, so no beats are logged while paused.
        stopRepeatingTask();
        super.onPause();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public LinearLayout getContentView() {
        return (LinearLayout) findViewById(R.id.webview_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Only the first WebViewFragment is checked before the loop stops.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof WebViewFragment) {
                WebViewFragment frag = (WebViewFragment) fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null)
                    frag.mWebChromeClient.onHideCustomView();
                break;
            }
        }

        super.onConfigurationChanged(newConfig);

        // Reloads the page the view currently shows, after any custom view is closed; skipped when
        // the layout has no R.id.webView.
        WebView webView = (WebView)findViewById(R.id.webView);
        if (webView != null) {
            webView.loadUrl(webView.getUrl());
        }
    }

    @Override
    public void onBackPressed(){
        Boolean videoPlayBack = false;
        // Every WebViewFragment with an open custom view gets it hidden; any one of them keeps
        // Back from leaving.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof WebViewFragment) {
                WebViewFragment frag = (WebViewFragment) fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null) {
                    frag.mWebChromeClient.onHideCustomView();
                    videoPlayBack = true;
                }
            }
        }

        // The slide-out transition is applied only when the activity really goes back.
        if(!videoPlayBack) {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
