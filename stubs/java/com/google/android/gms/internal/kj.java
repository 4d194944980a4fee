// Stand-in for the play-services ads logger that formats/e.java names (not served here): logs to logcat.
package com.google.android.gms.internal;

import android.util.Log;

public class kj {
    public static void e(String message) {
        Log.e("Ads", message);
    }

    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
