package com.renrerio.app.utils;

import android.util.Log;

import com.onesignal.aa;
import com.onesignal.aj;

import org.json.JSONObject;

/**
 * Handles the OneSignal open callback by logging the "customkey" value when present.
 */
public class NotificationOpenHandler implements aj.j {

    @Override
    public void a(aa result) {
        JSONObject data = result.d.f;
        if (data != null) {
            // With a null fallback, optString returns null when the key is absent, so a log line
            // appears only when the key is present.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
