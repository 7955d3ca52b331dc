package com.ixnetor.community;

import android.app.Application;

/**
 * Holds the application context for the utils.
 */
public class App extends Application {
    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static App get() {
        return sInstance;
    }
}
