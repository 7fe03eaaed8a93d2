package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaberex.libraries.events.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import server.EventServer;

/**
 * What the tests do as a user would: run the main thread while the app waits on the event server,
 * join an event from the login screen, tap a dialog's button.
 */
public final class Flows {

    private Flows() {
    }

    /** Runs the main thread until the condition holds, for at most twenty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the code on the login screen and taps button_code; returns the started activity's intent, or null. */
    public static Intent typeCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.code)).setText(code);
        login.findViewById(R.id.button_code).performClick();
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return started[0];
    }

    /** Joins the event from a new login screen, which finishes as the system ends it, and opens the dashboard. */
    public static ActivityController<MainActivity> join(String code) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent dashboard = typeCode(login.get(), code);
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        login.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, dashboard).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Drops the event bus with its subscribers and Glide with its loads, as a new process would:
     * activities and image loads of earlier tests stay on them otherwise.
     */
    public static void newProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
        Method glide = Glide.class.getDeclaredMethod("tearDown");
        glide.setAccessible(true);
        glide.invoke(null);
    }

    /** Starts the event server before each test; after it, stops the server and ends the test's process. */
    public static class Events extends ExternalResource {
        public EventServer server;

        @Override
        protected void before() throws Throwable {
            server = EventServer.start(8089, new File("stubs/server"));
        }

        @Override
        protected void after() {
            server.stop();
            try {
                newProcess();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the view showing the text in the dialog. */
    public static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
