/*
 * When the OneSignal SDK reports that a notification was opened, logs the string stored under
 * customkey in the notification's additional data, if both the data and the key are present.
 */
package com.renrerio.app.utils;

import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            // The null fallback makes a missing key yield null, so nothing is logged for it.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
