/*
 * The app's one Volley RequestQueue, made on the application context at the first call and shared
 * by every screen that talks to the panel.
 */
package com.dortevik.iptvforgeo.Activities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SingeltonVolley {

    private static SingeltonVolley mInstance;
    private final RequestQueue requestQueue;

    private SingeltonVolley(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingeltonVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SingeltonVolley(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
