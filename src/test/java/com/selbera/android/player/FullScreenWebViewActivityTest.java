/*
 * Robolectric tests of the full-screen web player. Without a URL extra it loads the live page for
 * this device's UUID, full screen and with no action bar. A custom video view shown through the
 * WebChromeClient is closed by back or by a configuration change before back finishes the
 * activity. While resumed, the player logs an IS ALIVE event every five seconds, which the isAlive
 * helper counts in the recorded Answers events.
 */
package com.selbera.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quaberex.libraries.utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebViewActivityTest {

    @Test
    public void withoutUrlShowsTheLivePageOfThisBoxFullScreen() {
        FullScreenWebViewActivity player = Robolectric.setupActivity(FullScreenWebViewActivity.class);

        String uuid = new DeviceUuidFactory(player).getDeviceUuid().toString();
        WebView webView = (WebView) player.findViewById(R.id.webView);
        // The expected URL is host_name followed by live and a box query holding the device UUID,
        // so a change to either string resource changes it.
        assertEquals(player.getString(R.string.host_name) + player.getString(R.string.live) + "?box=" + uuid, shadowOf(webView).getLastLoadedUrl());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(player.getSupportActionBar().isShowing());
    }

    @Test
    public void backAndRotationCloseAVideoFirst() {
        FullScreenWebViewActivity player = Robolectric.setupActivity(FullScreenWebViewActivity.class);
        WebView webView = (WebView) player.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        LinearLayout container = (LinearLayout) player.findViewById(R.id.webview_container);
        // A one-element array lets the custom-view callback lambda record that it ran, since a
        // lambda can only capture effectively final locals.
        final boolean[] hidden = new boolean[1];

        chrome.onShowCustomView(new View(player), () -> hidden[0] = true);
        // Showing a custom view adds it to the container and hides the WebView; back must undo
        // both and call the callback without finishing the activity.
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, webView.getVisibility());
        player.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(player.isFinishing());

        chrome.onShowCustomView(new View(player), () -> { });
        // The pushed entry becomes the WebView's current page. After the configuration change the
        // last loaded URL must equal it, so the player reloads the page it is on, not the start
        // page.
        shadowOf(webView).pushEntryToHistory("http://localhost:8089/pages/timeline.html");
        player.onConfigurationChanged(new Configuration(player.getResources().getConfiguration()));
        assertEquals(0, container.getChildCount());
        assertEquals("http://localhost:8089/pages/timeline.html", shadowOf(webView).getLastLoadedUrl());

        // With no custom view left open, back now finishes the activity.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void logsIsAliveEveryFiveSecondsWhileShown() {
        ActivityController<FullScreenWebViewActivity> controller = Robolectric.buildActivity(FullScreenWebViewActivity.class).setup();
        String uuid = new DeviceUuidFactory(controller.get()).getDeviceUuid().toString();
        // Setup has already logged at least one IS ALIVE event, so the count taken here is the
        // baseline for the checks below.
        int shown = isAlive(uuid);
        assertNotEquals(0, shown);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, isAlive(uuid));

        controller.pause();
        // After the pause, fifteen seconds of idle time, three periods, must add nothing, so the
        // timer stops with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(shown + 1, isAlive(uuid));

        controller.resume();
        assertTrue(shadowOf((WebView) controller.get().findViewById(R.id.webView)).wasOnResumeCalled());
    }

    /**
     * Counts only CustomEvents named IS ALIVE whose UUID attribute equals uuid; any other recorded
     * event is skipped.
     */
    private static int isAlive(String uuid) {
        int count = 0;
        List<Object> events = Answers.getInstance().events;
        for (Object event : events) {
            if (event instanceof CustomEvent && "IS ALIVE".equals(((CustomEvent) event).getName())
                    && uuid.equals(((CustomEvent) event).getCustomAttributes().get("UUID"))) {
                count++;
            }
        }
        return count;
    }
}
