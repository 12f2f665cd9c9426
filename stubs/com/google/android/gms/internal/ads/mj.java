// Stand-in for the Google Mobile Ads SDK, which no registry here serves: its logger, writing to
// the Android log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class mj {
    private static final String TAG = "Ads";

    public static void e(String message) {
        Log.w(TAG, message);
    }

    public static void b(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
