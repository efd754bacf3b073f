// Stand-in for the OneSignal 3.x push SDK: what a tapped notification hands to NotificationOpenedHandler.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotificationAction action;
    public OSNotification notification;
}
