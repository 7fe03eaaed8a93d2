package com.quaberex.libraries.logger;

/**
 * Debug logging tagged with the caller's class name.
 */
public class Log {

    public static void debug(Object caller, String message) {
        android.util.Log.d(caller.getClass().getSimpleName(), message);
    }
}
