// Stand-in for the OneSignal 3.x push SDK: a notification's data sent by the server.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
    public String launchURL;
}
