/*
 * Shows a splash background and, after getSplashTimeOut milliseconds, opens LoginActivity and
 * closes itself. The delay is posted to a Handler. onDestroy clears that Handler, so leaving the
 * splash early never opens login.
 */
package com.selbera.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbera.core.libs.MyCustomActivity;

/**
 * Splash screen
 */
public class SplashScreenActivity extends MyCustomActivity {

    private String TAG = SplashScreenActivity.class.getSimpleName();
    private long startnow;
    private long endnow;
    private Handler handler;

    /**
     * Delay in milliseconds. It is protected so a subclass can change it.
     */
    protected int getSplashTimeOut() {
        return 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        ImageView imageView = (ImageView)findViewById(R.id.background);

        // centerCrop fills the view. dontAnimate shows the image without a fade.
        Glide.with(this).load(R.drawable.main_background)
                .dontAnimate()
                .centerCrop()
                .into(imageView);

        getSupportActionBar().hide();

        delayStartActivity(getSplashTimeOut());

    }

    /**
     * finish() removes the splash from the back stack, so Back from login does not return here.
     */
    protected void startActivity() {
        Intent intent = new Intent(App.getAppContext(), LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void delayStartActivity(long timeOut) {
        // The Handler is created on the main thread, so the runnable runs there after timeOut ms,
        // unless the splash is destroyed first.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity();
            }
        }, timeOut);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message on this handler, including the
        // delayed start. handler is always set in onCreate, before this runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
