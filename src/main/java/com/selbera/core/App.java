/*
 * Keeps the running application in a static field set in onCreate, so static helpers can reach a
 * context. Until onCreate runs, getInstance returns null and getAppContext throws
 * NullPointerException.
 */
package com.selbera.core;

import android.app.Application;
import android.content.Context;

/**
 * The application, reachable from anywhere through getInstance and getAppContext.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
