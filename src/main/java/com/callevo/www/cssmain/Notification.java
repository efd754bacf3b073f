/*
 * Syncs a local table of task alerts with the server's open tasks assigned to the logged-in user,
 * and posts a system notification for each newly seen task. subStart downloads the tasks through
 * SystemProcedure's web-service query and deletes local alert rows whose itemid is no longer in
 * the download. It then inserts and notifies for downloaded itemids not yet stored locally, and
 * each notification opens the screen for the task's document code with the code and task id as
 * extras. subTest posts one fixed notification that opens SystemManager. The SOAP objects, loop
 * index and helpers live in static fields shared by every instance.
 */
package com.callevo.www.cssmain;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.ParseException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Notification extends AppCompatActivity {
    private static final int UPDATE_INTERVAL = (5 * 1000);

    // system component
    private static TableRow trTableRow;
    private static TextView tvTextView;
    private Runnable rnbActivityRefresh;
    protected SQLiteDatabase myDB;

    private static String[] strItemList, strParameter;
    private static String strSqlCommand;
    private static SharedPreferences spUserSettings;
    /**
     * Shared static state used as the loop counter in both passes of subStart and as the
     * notification id, so after a call it holds the last position reached.
     */
    private static int intIndex = 0;
    private static SoapObject soSoapObject, sopProperty;
    private static PropertyInfo piPropertyInfo;

    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;

    /**
     * Posts a notification with id 0, so each call replaces the previous one from this method, and
     * stores a fixed text under "strTextNotification". The builder, pending intent and service
     * lookup use this activity as context, while the preferences come from the passed context.
     */
    public void subTest(Context context) {
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.cwdpi);
        mBuilder.setContentTitle("notice");
        mBuilder.setContentText("hello");

        Intent resultIntent = new Intent(this, SystemManager.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(SystemManager.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across calls and
        // refreshes its extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());

        spUserSettings.edit().putString("strTextNotification", "hahah").apply();
    }

    /**
     * Needs "LoginUserCode" in preferences; an empty code matches only tasks whose assignuser is
     * empty. Single quotes in the code are doubled so the value stays inside the SQL string
     * literal.
     */
    public void subStart(Context context) throws ParseException {
        int iT, iC;
        System.gc();

        spUserSettings = context.getSharedPreferences("spUserSettings", MODE_PRIVATE);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(context);

        String strActivity = "", strDocType = "", strTreeItemid, strProductSeries;
        // Used as the title of every notification; it is empty if the preference was never set.
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        //*****************
        // potasks
        //*****************
        // download outstanding cwd tasks
        strSqlCommand = "SELECT DISTINCT itemid, taskdoc, taskid FROM potasks AS a WHERE assignuser='" + spUserSettings.getString("LoginUserCode", "").replace("'", "''") + "' AND taskclose=0";
        // return object
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        // wsdl validation
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "taskdoc")) {
            // Without a download that passes validation the sync stops here, so a failed download
            // deletes no local alerts.
            return;
        }

        // clear potasksalert
        strSqlCommand = "SELECT * FROM potasksalert";
        // A single cursor over the local alerts serves both passes, with column 0 read as the
        // itemid. It is queried once, before any delete or insert, and is closed in the finally
        // block even if parsing throws.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(strSqlCommand, null);
        try {
        boolean isMatch;
        int iS = soSoapObject.getPropertyCount();

        // check each local alert against the downloaded tasks
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // First pass: a linear search of the download for each local itemid, costing local
            // rows times downloaded tasks. A local itemid absent from the download is no longer an
            // open task for this user, so its alert row is removed.
            iC = cursor.getInt(0);
            isMatch = false;
            // loop and match 1:1 the itemid
            intIndex = 0;
            while (intIndex < iS) {
                sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                // Integer.parseInt throws NumberFormatException on a non-numeric itemid, which
                // ends the sync part-way; the finally block still closes the cursor.
                iT = Integer.parseInt(sopProperty.getProperty("itemid").toString());
                if (iT == iC) {
                    isMatch = true;
                    break;
                }
                intIndex++;
            }

            // delete extra one
            if (!isMatch) {
                dbHelper.subDeletePotasksalert(iC);
            }
        }


        // download to local potasksalert
        for (intIndex = 0; intIndex < iS; intIndex++) {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            iT = Integer.parseInt(sopProperty.getProperty("itemid").toString());

            // check if itemid already exist
            cursor.moveToFirst();
            // Second pass: the cursor is rewound for every downloaded task and scanned for its
            // itemid. A downloaded itemid already found locally was recorded in an earlier run and
            // is skipped.
            isMatch = false;
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                iC = cursor.getInt(0);
                if (iC == iT) {
                    isMatch = true;
                    break;
                }
            }
            // insert if not match
            if (!isMatch) {

                // Itemids of zero or below are neither stored nor notified.
                if(iT>0)
                {
                    // The row is inserted before the document code is checked. A task with an
                    // unknown code is therefore recorded and, through the continue below, never
                    // notified, now or on later runs.
                    dbHelper.subInsertPotasksalert(iT);

                    // create notification
                    strTreeItemid = sopProperty.getProperty("taskdoc").toString().trim();

                    switch (strTreeItemid) {
                        case "CS":
                            strDocType = dbHelper.getCaption(context, "CUSTOMERSERVICE");
                            strActivity = "RedhdCustomerService";
                            break;
                        case "RQ":
                            strDocType = dbHelper.getCaption(context, "PURCHASEAPPROVAL");
                            strActivity = "PurchaseApproval";
                            break;
                        case "TE":
                            strDocType = dbHelper.getCaption(context, "TASKENTRY");
                            strActivity = "TaskEntry";
                            break;
                        case "WO":
                            strDocType = dbHelper.getCaption(context, "WORKORDER");
                            strActivity = "WorkOrder";
                            break;
                        case "SA":
                            strDocType = dbHelper.getCaption(context, "SALESAPPROVAL");
                            strActivity = "SalesApproval";
                            break;
                        case "LS":
                            strDocType = dbHelper.getCaption(context, "LEAVEAPPROVAL");
                            strActivity = "LeaveApproval";
                            break;
                        case "EC":
                            strDocType = dbHelper.getCaption(context, "EXPENSESAPPROVAL");
                            strActivity = "ExpensesApproval";
                            break;
                        default:
                            continue;
                    }
                    // taskid must also be numeric. It is passed to the opened screen as intTaskid,
                    // alongside the code as strTaskdoc.
                    int taskid=Integer.parseInt(sopProperty.getProperty("taskid").toString());
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.cwdpi) // notification icon
                                    .setContentTitle(strProductSeries)
                                    .setContentText(dbHelper.getCaption(context, "NOTIFICATIONPHRASE1") + " " + strDocType);

                    // Creates an Intent for the Activity
                    Intent notifyIntent = new Intent();
                    // The target class is built from the package and the activity name chosen
                    // above, so each name in the switch must match an activity class in this
                    // package.
                    notifyIntent.setClassName(context,"com.callevo.www.cssmain." + strActivity);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("strTaskdoc",strTreeItemid);
                    mBundle.putInt("intTaskid",taskid);
                    notifyIntent.putExtras(mBundle);

                    // The stack builder object will contain an artificial back stack for  the
                    // started Activity.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    // Adds the back stack for the Intent (but not the Intent itself)
                    stackBuilder.addParentStack(RedhdCustomerService.class);
                    // Adds the Intent that starts the Activity to the top of the stack
                    stackBuilder.addNextIntent(notifyIntent);
                    // The back stack comes from RedhdCustomerService's parents for every document
                    // type. Using the itemid as request code gives each task its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when that
                    // itemid's intent already exists.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    iT,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    try {
                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id is the task's position in this download, not its
                        // itemid, so a later run can reuse an id and replace an earlier
                        // notification. Any exception from the lookup or posting is only printed,
                        // and since the alert row is already inserted that task is not notified
                        // again.
                        mNotificationManager.notify(intIndex, mBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        } finally {
            cursor.close();
        }
    }
}
