/*
 * Holds three process-wide integers, a direct-notice value, a task id and an item id, in static
 * fields with static accessors, so one part of the app can set them and another read them later.
 */
package com.callevo.www.cssmain;

public class OneSignalNotificationGetSet {

    /**
     * All three start at 0 and keep the last value set until the process ends; nothing here resets
     * them.
     */
    private static int intDirectNotice=0;
    private static int intTaskid=0;
    private static int intItemid=0;

    public static int getIntItemid() {
        return intItemid;
    }

    public static void setIntItemid(int intItemid) {
        OneSignalNotificationGetSet.intItemid = intItemid;
    }

    public static int getIntDirectNotice() {
        return intDirectNotice;
    }

    public static void setIntDirectNotice(int intDirectNotice) {
        OneSignalNotificationGetSet.intDirectNotice = intDirectNotice;
    }

    public static int getIntTaskid() {
        return intTaskid;
    }

    public static void setIntTaskid(int intTaskid) {
        OneSignalNotificationGetSet.intTaskid = intTaskid;
    }


}
