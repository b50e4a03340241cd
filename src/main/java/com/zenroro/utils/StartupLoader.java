package com.zenroro.utils;

import android.app.Activity;

import app.songs.callback.VoidCallback;

/**
 * Starts the ad SDK when the app opens, then reports through the callback.
 */
public class StartupLoader {
    private Activity activity;
    private VoidCallback callback;

    public StartupLoader(Activity activity, VoidCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * onComplete runs on the calling thread as soon as the call before it returns.
     */
    public void load() {
        com.google.android.gms.ads.l.a(activity);
        callback.onComplete();
    }
}
