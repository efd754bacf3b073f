/*
 * Handles taps on OneSignal push notifications by reading class, itemid and taskid from the
 * payload's additional data and dropping any notice whose ids are not integers. After a 120 ms
 * delay, subNotification stores the ids in OneSignalNotificationGetSet and opens the activity
 * matching the class code. The payload values wait in static fields between the two methods, and
 * the context used to start the activity comes from SystemManagerGS.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private static SystemManagerGS gsSystemManager;
    private static Context mContext;
    private static JSONObject data;

    // notice class
    private static String strClass, strTaskId, strItemId;

    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;

    // This fires when a notification is opened by tapping on it or one is received while the app is running.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        gsSystemManager = new SystemManagerGS();
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // A notification without additional data opens nothing.
        if (data == null) return;
        String launchUrl = result.notification.payload.launchURL;

        hdHandler = new Handler();
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();

        strClass = data.optString("class", null);
        strItemId = data.optString("itemid",null);
        strTaskId = data.optString("taskid",null);
        // A missing key gives null, which Integer.parseInt also rejects, so either a missing or a
        // non-numeric id is logged and dropped; this is what lets subNotification parse them
        // without checks.
        try { Integer.parseInt(strTaskId); Integer.parseInt(strItemId); } catch (NumberFormatException e) { Log.i("OneSignalExample", "taskid or itemid not numeric"); return; }
        // force class getset to initialize
        SystemManagerGS.setStrNotificationClass(strClass);

        Log.i("OneSignalExample", "notice class: " + strClass);

        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                subNotification();
            }
        };
        // subNotification runs 120 ms later through this handler, reading the values stored in the
        // static fields above.
        hdHandler.postDelayed(rnbActivityRefresh, 120);
    }

    private void subNotification (){
        // Every intent below carries FLAG_ACTIVITY_NEW_TASK, so starting it works whether or not
        // this context is an activity.
        mContext = SystemManagerGS.getCtxContext();

        // The direct-notice flag and both ids are set before any activity is started.
        OneSignalNotificationGetSet.setIntDirectNotice(1);
        OneSignalNotificationGetSet.setIntTaskid(Integer.parseInt(strTaskId));
        OneSignalNotificationGetSet.setIntItemid(Integer.parseInt(strItemId));

        Log.i("OneSignalExample", "taskid: " + strTaskId);

        System.gc();

        // Clears the class stored in notificationOpened; the local strClass still holds the code
        // used by the switch below.
        SystemManagerGS.setStrNotificationClass("");

        // open the activity matching the notice class
        switch (strClass) {
            // WO, RQ, LS, CS and EC each open one activity in a new cleared task; any other
            // non-null code opens nothing.
            case "WO":
                Intent intent3 = new Intent(mContext, WorkOrder.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent3);
                break;
            case "RQ":
                Intent intent2 = new Intent(mContext, PurchaseApproval.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent2);
                break;
            case "LS":
                Intent intent1 = new Intent(mContext, LeaveApproval.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent1);
                break;
            case "CS":
                Intent intent = new Intent(mContext, RedhdCustomerService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                break;
            case "EC":
                Intent intent4 = new Intent(mContext, ExpensesApproval.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent4);
                break;
        }

    }

}
