/*
 * Shows a full-screen splash image and, after a delay, opens FullScreenWebViewActivity on the live
 * URL and finishes itself.
 */
package com.selbera.android.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selbera.core.App;
import com.selbera.core.libs.MyCustomActivity;

public class SplashScreenActivity extends MyCustomActivity {
    private Handler handler;

    /**
     * Delay in milliseconds before the next screen; a subclass may return another value.
     */
    protected int getSplashTimeOut() {
        return 2000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's disk
        // cache.
        Glide.with(this)
                .load(R.drawable.splash_background)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) findViewById(R.id.background));

        getSupportActionBar().hide();
        delayStartActivity(getSplashTimeOut());
    }

    /**
     * An overload with no arguments, separate from Activity.startActivity(Intent), which it calls.
     * Passing the url extra means the next screen skips its device-UUID fallback URL, and finish
     * keeps Back from returning to the splash.
     */
    protected void startActivity() {
        Intent i = new Intent(App.getAppContext(), FullScreenWebViewActivity.class);
        i.putExtra("url", App.getInstance().getString(R.string.host_name) + App.getAppContext().getString(R.string.live));
        i.putExtra("cancelable", true);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void delayStartActivity(long timeout) {
        handler = new Handler();
        // Runs once after timeout ms (2000 by default) on the main thread, unless the splash is
        // destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity.this.startActivity();
            }
        }, timeout);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable, so leaving early does not start the next screen from a
        // destroyed splash.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
