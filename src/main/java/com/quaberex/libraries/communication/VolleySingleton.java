/*
 * Creates one Volley queue over HurlStack on the first getInstance call, using the application
 * context. Synchronization keeps two threads from making two queues. App.onCreate must have run
 * first, because the context comes from App.
 */
package com.quaberex.libraries.communication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.selbera.core.App;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private RequestQueue requestQueue;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(App.getAppContext(), new HurlStack());
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
