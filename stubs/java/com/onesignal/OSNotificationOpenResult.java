// Stand-in for OneSignal's opened-notification result (not served here): the notification's payload
// with its additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    public Notification notification = new Notification();

    OSNotificationOpenResult(JSONObject additionalData) {
        notification.payload.additionalData = additionalData;
    }

    public static class Notification {
        public Payload payload = new Payload();
    }

    public static class Payload {
        public JSONObject additionalData;
    }
}
