// Stand-in for Google Play services (base): the status codes an activity result is compared with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : "unknown status code: " + statusCode;
    }
}
