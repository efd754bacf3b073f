package com.callevo.www.cssmain;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    // This fires when a notification is received while the app is running; opening it is
    // MyNotificationOpenedHandler's job.
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;

        if (data != null)
            Log.i("OneSignalExample", "notice class: " + data.optString("class", null) + " taskid: " + data.optString("taskid", null) + " itemid: " + data.optString("itemid", null));
    }
}
