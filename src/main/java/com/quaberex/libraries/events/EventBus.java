/*
 * Keeps one bus, made on the first getInstance call. The bus accepts calls from any thread, and
 * post hands events from other threads to the main looper, so subscribers run on the main thread.
 * Events posted off the main thread are delivered later, after post has returned.
 */
package com.quaberex.libraries.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. Events are delivered on the main thread, whatever thread posts them.
 */
public class EventBus extends Bus {
    private static EventBus instance;

    private EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }
}
