/*
 * Runs at app launch and decides where the app goes next. After a short delay it compares the
 * installed version with the latest version returned by a SOAP service. A mismatch offers the
 * store update, and a failed check shows a disconnect dialog and polls every five seconds before
 * relaunching this activity. If the installed version changed since the last launch, it wipes app
 * data and preferences but keeps the connection settings. It then opens Settings, the login screen
 * or SystemManager; for a logged-in user it first preloads menu, module, company and department
 * data into the shared SystemManagerGS. Steps share state through static fields and the
 * "spUserSettings" preferences.
 */
package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SplashScreen extends AppCompatActivity {
    /**
     * These statics carry values between steps. subBeforeUpdate parks settings here across the
     * data wipe, and the async tasks read strLoginUsercode, strPlayerID and strSqlCommand from
     * here.
     */
    private static String strWebservice, strCssFolder, strPlayerID, strConnectLink, strDeptcodeTable, strAppCompcodeTable, strSqlCommand, strLoginUsercode = "", strAssociateCode, strCulture, strProductSeries, strConnectionType, strClass;
    private static String[] strItemList;
    /**
     * intIndex is the shared loop counter for both list builders.
     */
    private static int intSystemUsage, intQueryResuleLimit, intIndex;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    /**
     * soSoapObject first holds the version response, which subActionStart tests for null to detect
     * a failed check. subGetCompcodeDll later overwrites it with company rows.
     */
    private static SoapObject soSoapObject, sopProperty;
    private static SystemProcedure spSystemProcedure;
    private static SystemUpdate suSystemUpdate;
    private static SystemManagerGS gsSystemManager;
    private static DisconnectDialog dcDialog;
    private static AsynSystemManagerCount asynSystemManagerCount;
    private static AsynGetMainSoap asynGetMainSoap;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private Timer timer;
    String currentVersion, latestVersion;
    Dialog dialog;
    private AsynUploadSignalID AsynRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //Initialise variables
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        // An empty value means no web service has been configured yet, and subGoWhere then routes
        // to Settings.
        strWebservice=spUserSettings.getString("strWebservice","");
        strProductSeries=spUserSettings.getString("strProductSeries","");
        spSystemProcedure = new SystemProcedure();
        asynSystemManagerCount = new AsynSystemManagerCount();
        gsSystemManager = new SystemManagerGS();
        dbHelper = new DBHelper(SplashScreen.this);
        hdHandler = new Handler();
        gsSystemManager.setCtxContext(SplashScreen.this);
        // An empty code means no user is logged in.
        strLoginUsercode = spUserSettings.getString("LoginUserCode", "");

        // In-focus notifications are shown as normal notifications, and the device is unsubscribed
        // when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // The player id arrives through this callback. subGoWhere uploads it only if it
                // has already arrived by then.
                strPlayerID = userId;
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

            }
        });

        strClass=gsSystemManager.getStrNotificationClass();
        if (strClass==null)strClass="";
        // When a notification class is set, onCreate stops here and never schedules the startup
        // checks.
        if (!strClass.equals("")){
            System.gc();
            return;
        }


        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                subActionStart();
            }
        };

        // Runs subActionStart on the main thread after 120 ms.
        hdHandler.postDelayed(rnbActivityRefresh,120);
    }

    private void subActionStart() {
        // A true result means the installed and latest versions differ. A false result with a null
        // soSoapObject means the version check itself failed.
        if (getCurrentVersion()) updateRequireOption();
        else {
            if (soSoapObject == null) {
                //Show disconnect dialog and wait for reconnection
                dcDialog = new DisconnectDialog(SplashScreen.this, false);
                dcDialog.show();
                // Polls for connectivity and relaunches this activity once a connection returns.
                subReconnect();
            } else {
                subOnStartActivity();
            }
        }
    }

    private void subOnStartActivity() {
        //No need to execute if no web service link setup
        if (!strWebservice.isEmpty()) {
            //Only execute these if the user already login into the application
            if (!strLoginUsercode.equals("")) {
                //Load inbox captions and main soap data
                inBoxFilter();
                inBoxActiveness();
                // Runs after both caption arrays have been stored and before routing.
                asynSystemManagerCount.getMainSoap(this);
            }
        }
        subGoWhere();
    }

    private void updateRequireOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update");
        builder.setMessage("New version on App store, do you want to update?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's store listing and then ends the process with status 1.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.callevo.www.cssmain")));
                System.exit(1);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel continues normal startup. The version fetch already succeeded on this
                // path, so no disconnect handling is needed.
                subOnStartActivity();

            }
        });
        builder.show();
    }




    private void subGoWhere() {
        //When opening for first time
        if (strWebservice.isEmpty()) {
            System.gc();
            Intent intSettings = new Intent(getApplicationContext(), Settings.class);
            // Clearing the task keeps the splash screen out of the back stack, and the same flags
            // are used for every route below.
            intSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intSettings);
            finish();
        } //When there is a web service link
        else {
            if (!strLoginUsercode.equals("")) {
                // If the id callback has not delivered an id yet, the upload is skipped for this
                // launch.
                if (strPlayerID != null && !strPlayerID.equals(""))
                {
                AsynRun=new AsynUploadSignalID();
                AsynRun.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // When the design flag is already set, preloading is skipped and SystemManager
                // opens directly.
                if (!gsSystemManager.isBlSystemDesign()){
                    asynGetMainSoap = new AsynGetMainSoap();
                    asynGetMainSoap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), SystemManager.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }




            } else {
                System.gc();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

        }
    }

    private void inBoxActiveness() {
        // Array order matters: index 0 to 2 map to exclude, include and only closed tasks. Each
        // call allocates a new array, so the one passed earlier from inBoxFilter is not
        // overwritten.
        strItemList = new String[3];
        strItemList[0] = dbHelper.getCaption(this, "EXCLUDECLOSEDTASK");
        strItemList[1] = dbHelper.getCaption(this, "INCLUDECLOSEDTASK");
        strItemList[2] = dbHelper.getCaption(this, "ONLYCLOSEDTASK");
        gsSystemManager.setStrInboxActiveness(strItemList);
    }

    private void inBoxFilter() {
        // Indexes 0 to 5 follow this status order. The last entry is the all-status option.
        strItemList = new String[6];
        strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
        strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        strItemList[5] = dbHelper.getCaption(this, "ALLSTATUS");
        gsSystemManager.setStrInboxFilter(strItemList);
    }

    private void subIdentifyProductSeries() {
        //Get a list of compcode and deptcode for backup SystemManager and put into global variable
        switch (strProductSeries) {
            case "SO":
                strAppCompcodeTable = "accompcode";
                subGetCompcodeDll();
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                subGetDeptcodeDll();
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                subGetDeptcodeDll();
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                subGetDeptcodeDll();
                break;
        }
        // "SO" already loaded the company list in its case, so this avoids loading it twice.
        if (!strProductSeries.equals("SO")) {
            strAppCompcodeTable = "accompcode";
            subGetCompcodeDll();
        }
    }

    private void subGetCompcodeDll() {
        //Static variable for ksoap use
        strSqlCommand = "SELECT * " +
                "FROM company " +
                "AS a, " +
                strAppCompcodeTable +
                " AS b, " +
                "usercomp AS c " +
                "WHERE b.compcode=a.compcode " +
                "AND a.compcode=c.compcode " +
                "AND c.usercode=N'" +
                strEscapeSql(spUserSettings.getString("LoginUserCode", "")) +
                "' ORDER BY c.compcode";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SplashScreen.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            SoapObject soc = (SoapObject) soSoapObject.getProperty(intIndex);
            // Each row holds one compcode, trimmed, in query order.
            strItemList[intIndex] = soc.getProperty("compcode").toString().trim();
        }
        gsSystemManager.setStrCompddlList(strItemList);
    }

    private void subGetDeptcodeDll() {
        //Static variable for ksoap use
        strSqlCommand = "SELECT * " +
                "FROM " +
                strDeptcodeTable +
                " AS a, " +
                "userdept " +
                "WHERE a.deptcode=userdept.deptcode " +
                "AND userdept.usercode=N'" +
                strEscapeSql(spUserSettings.getString("LoginUserCode", "")) +
                "' ORDER BY userdept.deptcode";

        SoapObject soc = null;
        soc = spSystemProcedure.subWSSqlDataAdapter(SplashScreen.this, strSqlCommand);
        strItemList = new String[soc.getPropertyCount()];
        for (intIndex = 0; intIndex < soc.getPropertyCount(); intIndex++) {
            SoapObject soRow = (SoapObject) soc.getProperty(intIndex);
            // Each row holds one deptcode, trimmed, in userdept.deptcode order.
            strItemList[intIndex] = soRow.getProperty("deptcode").toString().trim();
        }
        gsSystemManager.setStrDeptddlList(strItemList);
    }
    private Boolean getCurrentVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pi = null;
        }

        currentVersion = pi.versionName;
        // This blocks until the background SOAP call finishes, and returns null on any failure.
        soSoapObject = subgetAppVersionHttp();
        if (soSoapObject == null)
        {
            Toast.makeText(getApplicationContext(),"Cannot retrieve latest version.",Toast.LENGTH_LONG).show();
            return false;
        }

        // Only the first row is read, and its "Versionandroid" column holds the latest version.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        // Both versions must be plain decimal numbers for parseDouble to accept them.
        Double dbLatestVersion = Double.parseDouble(sopProperty.getProperty("Versionandroid").toString().trim());
        Double dbCurrentVersion =Double.parseDouble(currentVersion);
        // Holds the version recorded at the previous launch, or "" on the first run.
        String strCurVer=spUserSettings.getString("strCurrentVersion","");


        // Versions are stored in normalized double form, so "2" is stored as "2.0".
        if (strCurVer.equals(""))spUserSettings.edit().putString("strCurrentVersion",String.valueOf(dbCurrentVersion)).apply();
        else if (!strCurVer.equals(String.valueOf(dbCurrentVersion))){

                    // Order matters here: settings are saved, files and preferences are wiped, and
                    // then the settings are restored. commit makes the clear finish synchronously
                    // before the restore writes.
                    subBeforeUpdate();
                    clearApplicationData();
                    spUserSettings.edit().clear().commit();
                    subAfterUpdate();
            spUserSettings.edit().putString("strCurrentVersion",String.valueOf(dbCurrentVersion)).apply();
        }
        else spUserSettings.edit().putString("strCurrentVersion",String.valueOf(dbCurrentVersion)).apply();

        // Compares the normalized strings, so "1.10" and "1.1" both become "1.1" and count as
        // equal. Any difference returns true, even when the installed version is the newer one.
        if (!String.valueOf(dbCurrentVersion).equals(String.valueOf(dbLatestVersion))) {
            return true;
        }

        return false;
    }

    private void subBeforeUpdate()
    {
        // Clearing this field makes subGoWhere send the user to the login screen after a wipe,
        // because LoginUserCode is not restored.
        strLoginUsercode="";
        strConnectLink = spUserSettings.getString("ConnectLink", "");
        strWebservice=spUserSettings.getString("strWebservice","");
        strCssFolder=spUserSettings.getString("strCssFolder","");
        strAssociateCode=spUserSettings.getString("strAssociateCode","");
        intSystemUsage=spUserSettings.getInt("intSystemUsage",0);
        strCulture =spUserSettings.getString("strCulture","");
        strProductSeries=spUserSettings.getString("strProductSeries","");
        // Missing keys come back as "" or 0, and those defaults are what get written back.
        intQueryResuleLimit=spUserSettings.getInt("intQueryResultLimit",0);
        strConnectionType=spUserSettings.getString("connectionType","");

    }
    private void subAfterUpdate()
    {
        spUserSettings.edit().putString("ConnectLink",strConnectLink).apply();
       spUserSettings.edit().putString("strWebservice",strWebservice).putString("strCssFolder",strCssFolder).
                        putString("strAssociateCode",strAssociateCode).putInt("intSystemUsage",intSystemUsage)
                .putString("strCulture",strCulture).putString("strProductSeries",strProductSeries).
                        putInt("intQueryResultLimit",intQueryResuleLimit).putString("connectionType",strConnectionType).apply();
     suSystemUpdate = new SystemUpdate();
        try {
            // A failure here is logged and not rethrown, so startup still continues.
            suSystemUpdate.subStart(SplashScreen.this);
            } catch (Exception e) {
            Log.e("SplashScreen", "System update failed", e);
          }
    }

    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        // The cache directory's parent is the app's private data directory.
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                // "lib" is kept. Everything else, including preferences and databases stored
                // there, is emptied.
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            // Only files are deleted. Directories are emptied but left in place.
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes first so that a previous failure cannot
                    // short-circuit it. The result is true only if every file was deleted, and a
                    // null file counts as success.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    //Escape single quotes for values placed inside sql string literals
    private static String strEscapeSql(String strValue) {
        // For example, O'Neil becomes O''Neil, and null passes through unchanged.
        return strValue == null ? null : strValue.replace("'", "''");
    }

    private SoapObject subgetAppVersionHttp() {
        // A single empty string is sent as the strSystemUsage parameter.
        String [] s={""};
        SoapObject SOtest = null;
        try {
            class GetAppVersionTask extends AsyncTask<String, Void, SoapObject> {
                public String soap_action = "http://localhost/getAppVersion";
                public String op_name = "getAppVersion";
                public String namespace = "http://localhost/";
                public String soap_addr;
                private SoapObject request;
                private SoapSerializationEnvelope envelope;
                private HttpTransportSE myAndroidHttpTransport;
                protected Context context;
                SoapObject array;

                @Override
                protected SoapObject doInBackground(String... params) {
                    soap_addr = "https://appservice.example/webservice/SqlServer.asmx";
                    request = new SoapObject(namespace, op_name);
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName("strSystemUsage");
                    pi.setValue(params[0]);
                    pi.setType(String.class);
                    request.addProperty(pi);

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet mode makes ksoap2 serialize the request the way .NET web services
                    // expect.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    myAndroidHttpTransport = new HttpTransportSE(soap_addr);
                    try {


                        myAndroidHttpTransport.call(soap_action, envelope);
                        SoapObject response = (SoapObject) envelope.getResponse();
                        // The result is a serialized dataset, so rows are reached through diffgram
                        // and then DocumentElement.
                        response = (SoapObject) response.getProperty("diffgram");
                        response = (SoapObject) response.getProperty("DocumentElement");

                        array = response;
                    } catch (Exception e){
                        e.getMessage();
                    }
                    // Stays null when the call or any unwrap step throws.
                    return array;
                }
            }
            // get() waits on the calling thread for the task result. An interruption or execution
            // error falls through to return null.
            SOtest = new GetAppVersionTask().execute(s).get();
            return SOtest;
        }
        catch (Exception e) {
        }
        return SOtest;
    }

    private void subReconnect() {
        //Create timer object to declare reconnect timer
        timer = new Timer();
        // The first check runs immediately and then every 5000 ms on the timer's background
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                //Only implement following logics when internet connection is restored
                if (spSystemProcedure.isConnected(SplashScreen.this)) {
                    //Declare logic involve to run when restore internet connection
                    dcDialog.dismiss();
                    //Call garbage collection method to clear up unused object and stop reconnection timer
                    timer.cancel();
                    // Removing the pending startup runnable keeps the old instance from continuing
                    // while the new one starts.
                    hdHandler.removeCallbacks(rnbActivityRefresh);
                    System.gc();

                    //Generate intent object and start the activity
                    Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }, 0, 5000);
    }

    @Override
    protected void onDestroy() {
        // Stops connectivity polling once the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }


    private class AsynUploadSignalID extends AsyncTask<Void, Void, Void> {

             @Override
        protected Void doInBackground(Void... voids) {

            // Stores the player id on the logged-in user's row. Both values are quote-escaped
            // because they sit inside SQL literals.
            spSystemProcedure.subWSSqlDataAdapterSecondRun(SplashScreen.this, "UPDATE users SET onesignalid='" + strEscapeSql(strPlayerID) + "' WHERE usercode='" + strEscapeSql(strLoginUsercode) + "'");
            return null;
        }
    }


    private class AsynGetMainSoap extends AsyncTask<Void,Void,Void>
    {

        SoapObject soSysmenu,soModuleCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.gc();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            strSqlCommand = "SELECT app FROM sysmenu WHERE active=1";
            // Fetches the apps of the active menu entries.
            soSysmenu = spSystemProcedure.subWSSqlDataAdapterSecondRun(SplashScreen.this, strSqlCommand);


            //2.Call sql command to retrieve menu item caption based on user access right
            if (soSysmenu==null)
            {
                // Returning early leaves soModuleCode null, which onPostExecute treats as a
                // connection failure.
                return null;
            }

                //2.1 Retrieve a list of module access from user group

            strSqlCommand = "SELECT modulecode FROM usergroup,groupmodule WHERE usergroup.usercode=N'" + strEscapeSql(strLoginUsercode) + "' AND usergroup.groupcode=groupmodule.groupcode";
             soModuleCode = spSystemProcedure.subWSSqlDataAdapterSecondRun(SplashScreen.this, strSqlCommand);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Either query failing leads to the disconnect dialog and reconnect polling instead of
            // navigation.
            if (soSysmenu==null||soModuleCode==null)
            {
                dcDialog = new DisconnectDialog(SplashScreen.this, false);
                dcDialog.show();
                subReconnect();
            }
            else {
                gsSystemManager.setPreSoModuleCode(soModuleCode);
                gsSystemManager.setPreSoSysmenu(soSysmenu);
                // Loads the company and department lists before SystemManager opens.
                subIdentifyProductSeries();
                Intent intent = new Intent(getApplicationContext(), SystemManager.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
