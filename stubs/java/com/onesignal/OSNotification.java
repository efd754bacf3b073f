// Stand-in for the OneSignal 3.x push SDK: a notification, carrying its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
