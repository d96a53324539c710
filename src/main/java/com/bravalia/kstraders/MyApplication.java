/*
 * Holds the application instance and one Volley request queue for the whole app; the queue is made
 * lazily by the first addToRequestQueue call, and every later request joins that same queue.
 */
package com.bravalia.kstraders;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The property is read only here, when the first request makes the queue, so it must be
        // set before that request; a null server keeps Volley's default stack.
        if (mRequestQueue == null) {
            // The system property kstraders.server (e.g. http://127.0.0.1:8080) sends the requests
            // to that server instead of the shop's.
            final String server = System.getProperty("kstraders.server");
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), server == null ? null
                    : new HurlStack(url -> url.replace("https://store.example", server)));
        }
        mRequestQueue.add(request);
    }
}
