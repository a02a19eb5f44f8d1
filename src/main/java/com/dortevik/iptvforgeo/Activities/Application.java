/*
 * Subclasses the platform Application class and only forwards onCreate to the superclass.
 */
package com.dortevik.iptvforgeo.Activities;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
