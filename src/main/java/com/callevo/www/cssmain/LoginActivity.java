/*
 * Shows the login screen: shortly after start it loads a list of databases or subscribers from a
 * SOAP getDatabase call, checks that a remote SQL query works, then sets the captions and fills in
 * the saved user code and password. intSystemUsage, read from the spUserSettings preferences,
 * chooses between the database spinner (value 1) and the subscriber spinner (any other value).
 * csrDatabaseList holds one server/database row per spinner entry, in the same order. On login the
 * chosen row's server and database are stored, the user row is fetched by user code, and the
 * decrypted stored password is compared with the typed one. On success the user's details are
 * saved and SplashScreen starts as a fresh task.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends AppCompatActivity {

    private Button btnLogin;
    private TextView tvDatabase, tvPMDC, tvLoginCode, tvPassword;
    private EditText txtLogincode, txtPassword;
    private Spinner ddlDatabase, ddlSubscriber;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh, rnbReconnect;

    /**
     * These statics hold the preference values read in onCreate and the results of the latest web
     * service calls; they belong to the class, so they keep their values across LoginActivity
     * instances until onCreate reads the preferences again.
     */
    private static String strWebservice, strCssFolder, strSystemUsage, strProductSeries, strSqlCommand, strLogin, strAssociateCode, strDatabase, strLoginCode, strPassword, strServer, strDatabaseName, strSubscriber;
    private static SoapObject soSoapObject, sopProperty;
    /**
     * Database names shown in ddlDatabase, index for index with the rows of csrDatabaseList.
     */
    private static String[] strItemList;

    private static SharedPreferences spUserSettings;
    private static SystemManagerGS gsSystemManager;
    private DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    private LinearLayout llSubscriber;

    /**
     * intSystemUsage 1 means login by database; any other value means login by subscriber.
     * intIndex is the loop counter shared by both bind methods.
     */
    private static int intIndex, intSystemUsage;
    /**
     * One (server, database) row per spinner entry, in spinner order, so subLogin can move to the
     * selected position and read that entry's connection. It is only replaced when a bind method
     * gets a non-null list, and subLogin refuses to log in while it is null.
     */
    private static MatrixCursor csrDatabaseList;

    private ProgressDialog pdProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
        gsSystemManager = new SystemManagerGS();
        dbHelper = new DBHelper(this);
        hdHandler = new Handler();
        spSystemProcedure = new SystemProcedure();

        // Mode 0 is Context.MODE_PRIVATE; MenuOption reads the same "spUserSettings" file,
        // including the LoginUserCode and LoginUserLevel keys written by subLogin.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        tvDatabase = (TextView) this.findViewById(R.id.tvDatabase);
        tvPMDC = (TextView) this.findViewById(R.id.tvPMDC);
        ddlDatabase = (Spinner) this.findViewById(R.id.ddlDatabase);
        ddlSubscriber = (Spinner) this.findViewById(R.id.ddlSubscriber);
        btnLogin = (Button) this.findViewById(R.id.btnLogin);
        tvLoginCode = (TextView) this.findViewById(R.id.tvLoginCode);
        txtLogincode = (EditText) this.findViewById(R.id.txtLogincode);
        tvPassword = (TextView) this.findViewById(R.id.tvPassword);
        txtPassword = (EditText) this.findViewById(R.id.txtPassword);
        llSubscriber = (LinearLayout) this.findViewById(R.id.llSubscriber);

        // Missing keys fall back to empty strings and to usage 1, which selects the database mode.
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strCssFolder = spUserSettings.getString("strCssFolder", "");
        strAssociateCode = spUserSettings.getString("strAssociateCode", "");
        strSubscriber = spUserSettings.getString("strSubscriber", "");
        strDatabase = spUserSettings.getString("strDatabase", "");
        intSystemUsage = spUserSettings.getInt("intSystemUsage", 1);
        strLoginCode = spUserSettings.getString("strLoginCode", "");
        strPassword = spUserSettings.getString("strPassword", "");

        SystemManagerGS.setBlSystemDesign(false);

        btnLogin.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                subLogin();
            }
        });

        // The dialog is shown before any work starts and is dismissed by rnbActivityRefresh only
        // after subCheckStatus returns.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        rnbActivityRefresh = new Runnable() {
            public void run() {
                subCheckStatus(); pdProgressDialog.dismiss();
            }
        };

        // The 80 ms delay lets onCreate return and the dialog appear before subCheckStatus runs,
        // because the bind methods block this main thread while they wait on result.get().
        hdHandler.postDelayed(rnbActivityRefresh, 80);
    }

    /**
     * Fills the spinner for the current mode, then tests the remote database with a small query.
     * On success it sets every caption and restores the saved code and password; on a null result
     * it clears the login keys and goes back to SplashScreen.
     */
    public void subCheckStatus() {


        //Only Database to login
        if (intSystemUsage == 1) {
            tvPMDC.setVisibility(View.GONE);
            llSubscriber.setVisibility(View.GONE);

            ddlDatabaseDatabind();

        } else {

            // INVISIBLE rather than GONE keeps the database spinner's space in the layout while
            // the subscriber row is used.
            ddlDatabase.setVisibility(View.INVISIBLE);

            ddlSubscriberDatabind();

        }

        //Process to database
        strSqlCommand = "SELECT itemid FROM sysconfig";
        // Only a null result counts as failure here; the sysconfig rows themselves are not read.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        if (soSoapObject == null){
            Toast.makeText(getApplicationContext(),
                    "Not able to open database in remote server. Please contact CSS technician if problem persists.", Toast.LENGTH_LONG).show();
            subClearAll_ProblemExist();
            // The return is needed because subClearAll_ProblemExist calls finish() but does not
            // stop this method from setting captions.
            return;
        }

        if (intSystemUsage == 1) {
            tvDatabase.setText(dbHelper.getCaption(this, "DATABASE"));
        } else {
            tvDatabase.setText(dbHelper.getCaption(this, "SUBSCRIBER"));
        }

        // The saved product series is itself used as a caption key, so the title is its caption
        // text.
        setTitle(dbHelper.getCaption(this, strProductSeries));
        btnLogin.setText(dbHelper.getCaption(this, "LOGIN"));
        tvLoginCode.setText(dbHelper.getCaption(this, "USERCODE"));
        tvPassword.setText(dbHelper.getCaption(this, "PASSWORD"));
        strLogin = dbHelper.getCaption(this, "LOGGINGIN");
        txtLogincode.setText(strLoginCode);
        txtPassword.setText(strPassword);

    }

    //DatabaseDatabind
    private void ddlDatabaseDatabind() {

        // Clearing the adapter first means a failed call leaves an empty spinner with no
        // selection, which subLogin rejects.
        ddlDatabase.setAdapter(null);

        soSoapObject = subGetDatabase();

        if (soSoapObject == null) {
            Toast.makeText(getApplicationContext(),
                    "Cannot retrieve connection parameter list from CSS web service. Please ensure Domain Name and CSS Folder are entered correctly.", Toast.LENGTH_LONG).show();

            return;
        }

        // The first row is saved as the default connection before the user picks anything, so
        // strServer and strDatabaseName are in the preferences even if login is never pressed.
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            strServer = sopProperty.getProperty("Server").toString().trim();
            // The pattern "\\\\" matches one literal backslash, and the part after it is kept:
            // "HOST\SQLEXPRESS" gives "SQLEXPRESS".
            strServer = strServer.split("\\\\")[1];
            strDatabaseName = sopProperty.getProperty("Database").toString().trim();

            spUserSettings.edit().putString("strServer", strServer).apply();

            spUserSettings.edit().putString("strDatabaseName", strDatabaseName).apply();
        }

        strItemList = new String[soSoapObject.getPropertyCount()];
        csrDatabaseList = new MatrixCursor(new String[]{"server", "Database"});

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            strItemList[intIndex] = sopProperty.getProperty("Database").toString().trim();
            csrDatabaseList.addRow(new String[]{sopProperty.getProperty("Server").toString().trim(), sopProperty.getProperty("Database").toString().trim()});
        }

        ddlDatabase.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Reselects the saved database when subSpinnerFindItemByValue returns a non-negative
        // index; otherwise the spinner keeps its first item selected.
        if (SystemProcedure.subSpinnerFindItemByValue(ddlDatabase, strDatabase) >= 0) {
            ddlDatabase.setSelection(SystemProcedure.subSpinnerFindItemByValue(ddlDatabase, strDatabase));
        }
    }

    //SubscriberDatabind
    private void ddlSubscriberDatabind() {

        ddlSubscriber.setAdapter(null);

        soSoapObject = subGetDatabase();

        if (soSoapObject == null) {
            Toast.makeText(getApplicationContext(),
                    "Cannot retrieve connection parameter list from CSS web service. Please ensure Domain Name and CSS Folder are entered correctly.", Toast.LENGTH_LONG).show();

            return;
        }

        // The default connection saved here comes from the first returned row, even when the
        // associate filter below drops that row.
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            strServer = sopProperty.getProperty("Server").toString().trim();
            strServer = strServer.split("\\\\")[1];
            strDatabaseName = sopProperty.getProperty("Database").toString().trim();

            spUserSettings.edit().putString("strServer", strServer).apply();

            spUserSettings.edit().putString("strDatabaseName", strDatabaseName).apply();

        }
        ArrayList<String> alSubscriberList = new ArrayList<String>();
        alSubscriberList = new ArrayList<String>();
        csrDatabaseList = new MatrixCursor(new String[]{"Server", "Database"});

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);

            // An empty associate code turns the filter off, and every subscriber is listed.
            if (!strAssociateCode.isEmpty()) {
                if (sopProperty.getProperty("AssociateCode").toString().trim().equals(strAssociateCode)) {
                    alSubscriberList.add(sopProperty.getProperty("Subscriber").toString().trim());
                    csrDatabaseList.addRow(new String[]{sopProperty.getProperty("Server").toString().trim(), sopProperty.getProperty("Database").toString().trim()});
                }
            } else {
                alSubscriberList.add(sopProperty.getProperty("Subscriber").toString().trim());
                csrDatabaseList.addRow(new String[]{sopProperty.getProperty("Server").toString().trim(), sopProperty.getProperty("Database").toString().trim()});
            }
        }

        ddlSubscriber.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, alSubscriberList));

        if (SystemProcedure.subSpinnerFindItemByValue(ddlSubscriber, strSubscriber) >= 0) {
            ddlSubscriber.setSelection(SystemProcedure.subSpinnerFindItemByValue(ddlSubscriber, strSubscriber));
        }
    }


    //去IIS拿取database, 跟data base資料
    private SoapObject subGetDatabase() {
        SoapObject soSoapObject = null;
        // The usage mode is sent as text: 1 becomes "1".
        strSystemUsage = Integer.toString(intSystemUsage);

        try {

            class getSubscribers extends AsyncTask<String, Void, SoapObject> {

                public String soap_addr;
                public String soap_action = "http://localhost/getDatabase";
                public String op_name = "getDatabase";
                public String namespace = "http://localhost/";
                private SoapSerializationEnvelope envelope;
                private HttpTransportSE httpTransportSE;
                private SoapObject request;
                protected Context context;
                SoapObject response;

                @Override
                protected SoapObject doInBackground(String... params) {

                    // params[0] is the saved web service base address; the fixed service page name
                    // is appended to it.
                    soap_addr = params[0] + "/CSSSqlServer.asmx";

                    request = new SoapObject(namespace, op_name);

                    PropertyInfo paramPropertyInfo = new PropertyInfo();
                    paramPropertyInfo.setName("strCssFolder");
                    paramPropertyInfo.setValue(params[1]);
                    paramPropertyInfo.setType(String.class);
                    request.addProperty(paramPropertyInfo);

                    PropertyInfo usagePropertyInfo = new PropertyInfo();
                    usagePropertyInfo.setName("strSystemUsage");
                    usagePropertyInfo.setValue(params[2]);
                    usagePropertyInfo.setType(String.class);
                    request.addProperty(usagePropertyInfo);

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet=true makes ksoap2 encode the request the way an ASP.NET web service
                    // expects, with parameters qualified by the namespace.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    httpTransportSE = new HttpTransportSE(soap_addr);

                    try {
                        httpTransportSE.call(soap_action, envelope);
                        // The answer is a serialized DataSet: the rows sit under diffgram, then
                        // DocumentElement, one child SoapObject per row, which the callers read by
                        // column name.
                        response = (SoapObject) envelope.getResponse();
                        response = (SoapObject) response.getProperty("diffgram");
                        response = (SoapObject) response.getProperty("DocumentElement");
                    } catch (Exception ex1) {
                        String error = ex1.getMessage();
                        // an empty diffgram (no DocumentElement) is the service's answer for no rows: kept as an empty list
                        if (response != null && response.getPropertyCount() > 0) {
                            response = null;
                        }
                    }
                    return response;
                }
            }

            // The three arguments must stay in this order because doInBackground reads them as
            // params 0, 1 and 2.
            AsyncTask<String, Void, SoapObject> result = new getSubscribers().execute(strWebservice, strCssFolder, strSystemUsage);

            return result.get();

        } catch (Exception ex) {
        }

        return soSoapObject;
    }



    //Login Function
    private void subLogin() {

        if (txtLogincode.getText().toString().trim().equals("")) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + " " + dbHelper.getCaption(this, "USERCODE"), Toast.LENGTH_LONG).show();
            return;
        }

        // csrDatabaseList is null until a bind succeeds, and the spinner for the current mode has
        // no selected item when its list is empty; both cases are reported as an invalid database
        // or subscriber entry.
        if (csrDatabaseList == null
                || (intSystemUsage == 1 ? ddlDatabase.getSelectedItem() : ddlSubscriber.getSelectedItem()) == null) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + " " + dbHelper.getCaption(this, intSystemUsage == 1 ? "DATABASE" : "SUBSCRIBER"), Toast.LENGTH_LONG).show();
            return;
        }

        if (intSystemUsage == 1) {
            // The spinner position is used as the cursor row, which relies on the bind methods
            // adding cursor rows in the same order as spinner items.
            csrDatabaseList.moveToPosition(ddlDatabase.getSelectedItemPosition());
            strDatabase = ddlDatabase.getSelectedItem().toString();
            spUserSettings.edit().putString("strDatabase", strDatabase).apply();
        } else {
            csrDatabaseList.moveToPosition(ddlSubscriber.getSelectedItemPosition());
            strSubscriber = ddlSubscriber.getSelectedItem().toString();
            spUserSettings.edit().putString("strSubscriber", strSubscriber).apply();
        }

        // Column 0 is the server and column 1 the database, matching the order used when the
        // MatrixCursor rows were added.
        strServer = csrDatabaseList.getString(0).trim();
        strServer = strServer.split("\\\\")[1];
        strDatabaseName = csrDatabaseList.getString(1).trim();

        strLoginCode = txtLogincode.getText().toString().trim();
        strPassword = txtPassword.getText().toString().trim();

        spUserSettings.edit().putString("strServer", strServer).apply();
        spUserSettings.edit().putString("strDatabaseName", strDatabaseName).apply();

        spUserSettings.edit().putString("strLoginCode", strLoginCode).apply();
        spUserSettings.edit().putString("strPassword", strPassword).apply();

        // The chosen connection is passed to subExecuteUpdate before the user query runs.
        spSystemProcedure.subExecuteUpdate(strWebservice, strServer, strDatabaseName);

        // A user code containing a semicolon ends login here without any message, after the
        // connection and credentials above have already been saved.
        if (txtLogincode.getText().toString().trim().contains(";")) {
            return;
        }

        // Quotes in the user code are doubled so they stay inside the SQL string literal
        strSqlCommand = "SELECT * FROM users WHERE usercode='" + txtLogincode.getText().toString().trim().replace("'", "''") +
                "' AND suspend=0 AND (userlicensemode>0 OR level=3)";
        // A null result means the call failed, unlike zero rows, which means no active user with
        // this code.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);


        if (soSoapObject == null) {
            Toast.makeText(this, "Remote server web service or database connection error. Please refer to CSS technicians for assistance if this problem persists.", Toast.LENGTH_LONG).show();
            subClearAll_ProblemExist();
            return;
        }

        String enPassword;

        if (soSoapObject.getPropertyCount() == 0){
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:USERNOTFOUND"), Toast.LENGTH_LONG).show();
            return;

        }else{
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            enPassword = sopProperty.getProperty("password").toString().trim();

            // The typed password is trimmed and upper-cased before the comparison, so "abc " is
            // compared as "ABC"; an empty decrypted value is rejected even when the typed password
            // is empty too.
            if (spSystemProcedure.subDecrypt(enPassword).equals("") || !spSystemProcedure.subDecrypt(enPassword).equals(txtPassword.getText().toString().toUpperCase().trim())){
                Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:PASSWORDINCORRECT"), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // MenuOption reads LoginUserCode and LoginUserLevel from these keys; level must be numeric
        // text, or parseInt throws NumberFormatException.
        spUserSettings.edit()
                .putString("LoginUserCode", sopProperty.getProperty("usercode").toString().trim())
                .putString("LoginUserName", sopProperty.getProperty("name").toString().trim())
                .putString("LoginUserDept", sopProperty.getProperty("deptcode").toString().trim())
                .putInt("LoginUserLevel", Integer.parseInt(sopProperty.getProperty("level").toString().trim()))
                .putString("LoginUserEmail", sopProperty.getProperty("email").toString().trim())
                .apply();



        System.gc();
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        // NEW_TASK with CLEAR_TASK removes this activity and any others in the task, so Back from
        // SplashScreen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * Removes the logged-in user's keys plus strCompcode and strDeptcode, keeping the connection
     * settings and saved credentials, then restarts at SplashScreen in a fresh task.
     */
    private void subClearAll_ProblemExist() {

        spUserSettings.edit()
                .remove("LoginUserCode")
                .remove("LoginUserName")
                .remove("LoginUserDept")
                .remove("LoginUserLevel")
                .remove("LoginUserEmail")
                .remove("strCompcode")
                .remove("strDeptcode")
                .apply();


        System.gc();
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        (menu.findItem(R.id.action_settings)).setTitle(dbHelper.getCaption(this, "SETTINGS"));
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back ends the whole process with status 1 instead of only closing this screen.
        System.exit(1);

    }

}
