// Stand-in for Crashlytics Answers, which is not served here: an analytics service; this one logs each event and keeps it in a list.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    /** The events logged so far, oldest first. */
    public final List<Object> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    private synchronized void log(Object event) {
        events.add(event);
        Log.d("Answers", event.toString());
    }
}
