/*
 * Checks the splash screen's timed hand-off: nothing starts at once, then after one second of
 * main-looper time LoginActivity is started and the splash finishes. The login screen built from
 * that intent must show its code field.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashOpensLoginWhichShowsTheCodeField() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // idleFor moves the paused looper clock forward and runs the delayed start, so the delay
        // must be above zero and at most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The login screen is built from the intent the splash started, as the system would build
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = (EditText) login.findViewById(R.id.code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.isShown());
    }
}
