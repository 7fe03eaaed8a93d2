/*
 * Robolectric test of the splash screen. It shows full screen without an action bar, and after two
 * seconds of main-thread time it finishes and starts the full-screen player with the live page URL
 * and cancelable set. The player then loads exactly that URL.
 */
package com.selbera.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashOpensTheLivePageFullScreen() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(splash.getSupportActionBar().isShowing());
        // Idling for 2000 ms runs the delayed start. A splash delay longer than that leaves no
        // started activity, so next is null and the test fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FullScreenWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        String live = splash.getString(R.string.host_name) + splash.getString(R.string.live);
        assertEquals(live, next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("cancelable", false));

        FullScreenWebViewActivity player = Robolectric.buildActivity(FullScreenWebViewActivity.class, next).setup().get();
        WebView webView = (WebView) player.findViewById(R.id.webView);
        assertEquals(live, shadowOf(webView).getLastLoadedUrl());
    }
}
