/*
 * Implements a settings screen that finds a web service from a typed domain name and folder, lets
 * the user pick a database code and preferences, and stores them in the "spUserSettings" shared
 * preferences. On first use it probes the service over https and then http, and fills the database
 * dropdown from the rows the service returns. Once a service is stored, the screen rebuilds the
 * domain from the stored address and locks the URL fields until Reset is pressed. Saving checks
 * that the site can be reached, validates the entries, writes every value, refreshes captions when
 * the culture changed and restarts at the login screen. State is shared through static fields, so
 * the probe, save and reset handlers all read and change the same strWebservice, strCssFolder and
 * strConnectionType.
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
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Settings extends AppCompatActivity {
    /**
     * Holds "http" or "https", the scheme that answered the probe; it decides how many prefix
     * characters are stripped and which scheme checkWebsite uses.
     */
    private static String strConnectionType;
    private EditText txtDomainName, txtCssFolder,txtQueryResultLimit;
    private Button btnCheckUrl, btnResetUrl,btnSaveSetting;
    private Spinner ddlAssociateCode,ddlSystemUsage,ddlProductSeries,ddlCulture;
    private TextView tvCssFolder, tvProductSeries, tvQueryResultLimit;
    private static URL urlDestination;
    private static InputStream isInput;
    private static String[] strItemList;
    private static String strDomainName, strCssFolder, strAssociateCode, strUsercode, strCulture,strCultureOrg, strProductSeries;
    /**
     * Full service base address, scheme plus domain plus "/csswebservice1"; an empty value tells
     * ddlDatabaseDatabind to probe both schemes again.
     */
    private static String strWebservice = "";
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;

    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    /**
     * intIndex is the loop counter in subRetriveDataBind; intSystemUsage is a dropdown position,
     * not a code.
     */
    private static int intIndex, intHttpCounter, intValid, intSystemUsage, intQueryResuleLimit;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    private static String strErrorMessage;
    private static ProgressDialog pdProgressDialog;
    private static SystemProcedure spSystemProcedure;
    private static SystemUpdate suSystemUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The action bar shows the app logo next to the title.
        ActionBar acNoDemoColorForGrant = getSupportActionBar();
        acNoDemoColorForGrant.setLogo(R.mipmap.cwdpi);
        acNoDemoColorForGrant.setDisplayUseLogoEnabled(true);
        acNoDemoColorForGrant.setDisplayShowHomeEnabled(true);
        setTitle("Settings"); // change title

        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", 0);
        dbHelper = new DBHelper(this);
        txtDomainName = (EditText) findViewById(R.id.txtDomainName);
        txtCssFolder = (EditText) findViewById(R.id.txtCssFolder);
        btnCheckUrl = (Button) findViewById(R.id.btnCheckUrl);
        btnResetUrl = (Button) findViewById(R.id.btnResetUrl);
        ddlAssociateCode = (Spinner) findViewById(R.id.ddlAssociateCode);
        ddlSystemUsage = (Spinner) findViewById(R.id.ddlSystemUsage);
        ddlCulture = (Spinner) findViewById(R.id.ddlCulture);
        ddlProductSeries = (Spinner) findViewById(R.id.ddlProductSeries);
        txtQueryResultLimit = (EditText) findViewById(R.id.txtQueryResultLimit);
        btnSaveSetting = (Button) findViewById(R.id.btnSaveSetting);
        tvCssFolder = (TextView)findViewById(R.id.tvCssFolder);
        tvProductSeries = (TextView)findViewById(R.id.tvProductSeries);
        tvQueryResultLimit = (TextView)findViewById(R.id.tvQueryResultLimit);

        hdHandler = new  Handler();
        // Fills the system usage dropdown and restores its stored position; it is posted rather
        // than run directly.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                subSystemUsageDLL();
                // Unlike the check at the locked-mode branch, this restores the selection when
                // either the stored address or the folder is non-empty.
                if (!(spUserSettings.getString("strWebservice", "").equals("")) || (!(spUserSettings.getString("strCssFolder", "").equals("")))) {
                    intSystemUsage = spUserSettings.getInt("intSystemUsage", 1);
                    ddlSystemUsage.setSelection(intSystemUsage);
                }
            }
        };
        // The field is reassigned just below, but the Runnable already posted here keeps running;
        // a 2 ms delay puts it after the 1 ms culture task.
        hdHandler.postDelayed(rnbActivityRefresh, 2);

        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                subCultureDll();
                if (!(spUserSettings.getString("strWebservice", "").equals("")) || (!(spUserSettings.getString("strCssFolder", "").equals("")))) {
                    strCulture = spUserSettings.getString("strCulture","");
                    // Maps the stored culture code to a dropdown position; an unknown or empty
                    // code leaves the adapter's default, position 0 (English).
                    switch (strCulture) {
                        case "zh-CN":
                            ddlCulture.setSelection(1);
                            break;
                        case "ms-MY":
                            ddlCulture.setSelection(2);
                            break;
                        case "en-AU":
                            ddlCulture.setSelection(0);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1);

        // Filled at once, unlike the other two dropdowns, because the locked-mode branch below
        // selects a product series straight away.
        subProductSeriesDll();


        // Both a stored address and a stored folder are needed for locked mode; if either is
        // empty, only the URL entry and Check button are usable.
        if ((spUserSettings.getString("strWebservice", "").equals("")) || (spUserSettings.getString("strCssFolder", "").equals(""))) {
            txtDomainName.setEnabled(true);
            txtCssFolder.setEnabled(true);
            btnCheckUrl.setEnabled(true);
            ddlAssociateCode.setEnabled(false);
            btnResetUrl.setEnabled(false);
            btnSaveSetting.setEnabled(false);
        } else {
            strWebservice = spUserSettings.getString("strWebservice", "");
            strCssFolder = spUserSettings.getString("strCssFolder", "");
            strAssociateCode = spUserSettings.getString("strAssociateCode", "");
            strCultureOrg = spUserSettings.getString("strCulture", "");
            strProductSeries = spUserSettings.getString("strProductSeries", "");
            intQueryResuleLimit =  spUserSettings.getInt("intQueryResuleLimit", 1000);
            strUsercode = spUserSettings.getString("LoginUserCode", "");
            strConnectionType = spUserSettings.getString("connectionType","");

            // strip the "http://" or "https://" prefix
            if( strConnectionType.equals("http")){
                strDomainName = strWebservice.substring(7);
            }
            else{
                strDomainName = strWebservice.substring(8);
            }

            // strip the "/csswebservice1" suffix
            strDomainName = strDomainName.substring(0, strDomainName.length() - 15);
            txtDomainName.setText(strDomainName);
            txtCssFolder.setText(strCssFolder);
            // strWebservice is already set here, so this goes straight to the single-call branch
            // and reloads the database list from the stored address.
            ddlDatabaseDatabind();
            // The stored code is selected only when the helper gives a non-negative result, so a
            // code the service no longer returns leaves the blank first entry selected.
            if (SystemProcedure.subSpinnerFindItemByValue(ddlAssociateCode, strAssociateCode) >= 0) {
                ArrayAdapter myAdap = (ArrayAdapter) ddlAssociateCode.getAdapter();
                int spinnerPosition = myAdap.getPosition(strAssociateCode);
                ddlAssociateCode.setSelection(spinnerPosition);
            }

            // Position 0 is the blank placeholder, so an unknown stored series leaves the dropdown
            // unselected and Save will then reject it.
            switch (strProductSeries) {
                case "SO":
                    ddlProductSeries.setSelection(1);
                    break;
                case "REDPM":
                    ddlProductSeries.setSelection(2);
                    break;
                case "REDSA":
                    ddlProductSeries.setSelection(3);
                    break;
                case "STK":
                    ddlProductSeries.setSelection(4);
                    break;
                default:
                    break;
            }
            // The text box is filled from the "intQueryResultLimit" key, the same key
            // subSaveSetting writes, with 1000 as the default.
            txtQueryResultLimit.setText(Integer.toString(spUserSettings.getInt("intQueryResultLimit", 1000)));

            // Locked mode: the URL fields can't be edited until Reset is pressed, and only then
            // can Check be pressed again.
            txtDomainName.setEnabled(false);
            txtCssFolder.setEnabled(false);
            btnCheckUrl.setEnabled(false);
            ddlAssociateCode.setEnabled(true);
            btnResetUrl.setEnabled(true);
            btnSaveSetting.setEnabled(true);

            System.gc();
        }

        btnCheckUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // subCheckHttps blocks the main thread while it waits on network tasks, so the work
               // is posted 80 ms later to let the dialog appear first; the dialog is dismissed on
               // both success and failure.
               pdProgressDialog = ProgressDialog.show(Settings.this, "", "Connecting...");
               rnbActivityRefresh = new Runnable() {
                    @Override
                    public void run() {
                        subCheckHttps();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 80);
            }
        });

        btnResetUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the in-memory address and folder are cleared, not the stored preferences;
                // the empty strWebservice makes the next Check probe https and then http again.
                strWebservice = "";
                strCssFolder = "";

                ddlAssociateCode.setAdapter(null);
                txtDomainName.setEnabled(true);
                txtCssFolder.setEnabled(true);
                btnCheckUrl.setEnabled(true);
                ddlAssociateCode.setEnabled(false);
                btnResetUrl.setEnabled(false);
                btnSaveSetting.setEnabled(false);
                txtDomainName.requestFocus();

            }
        });

        btnSaveSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saving goes ahead only if checkWebsite can open the service address with the
                // current scheme and domain text.
                if(checkWebsite())
                    subSaveSetting();
                else
                    Toast.makeText(Settings.this, "Database cannot be connected for the selected database. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the typed domain under "ConnectLink", then loads the database list; on success
     * (result 1) it switches the screen to locked mode and moves focus to the database dropdown,
     * and on failure it leaves the fields editable.
     */
    private void subCheckHttps(){


        spUserSettings.edit().putString("ConnectLink", txtDomainName.getText().toString().trim()).apply();
        intValid = ddlDatabaseDatabind();

        if (intValid==1) {
            txtDomainName.setEnabled(false);
            txtCssFolder.setEnabled(false);
            btnCheckUrl.setEnabled(false);
            ddlAssociateCode.setEnabled(true);
            btnResetUrl.setEnabled(true);
            btnSaveSetting.setEnabled(true);

            ddlAssociateCode.requestFocus();

        }
        System.gc();
    }

    /**
     * Collects the label of each invalid field into one message and stops before writing anything
     * if any field fails; the blank first entries in the system usage and product series dropdowns
     * count as no choice.
     */
    private void subSaveSetting(){
        strErrorMessage = "";
        if (ddlSystemUsage.getSelectedItem().toString().equals("")) {
            strErrorMessage = strErrorMessage + "System Usage";
        }

        if (ddlProductSeries.getSelectedItemPosition() == 0) {
            strErrorMessage = strErrorMessage + " " + tvProductSeries.getText().toString();
        }
        if (!SystemProcedure.isNumeric(txtQueryResultLimit.getText().toString().trim()) ) {
            strErrorMessage = strErrorMessage + " " + tvQueryResultLimit.getText().toString();
        }

        if (!strErrorMessage.isEmpty() ) {
            Toast.makeText(this, "Entry not valid : " + strErrorMessage , Toast.LENGTH_LONG).show();
            return;
        }

        // The cap must come before the parse below, which reads the text box again; for example,
        // an entry of 8000 is rewritten as "5000" and 5000 is stored.
        if(Integer.parseInt(txtQueryResultLimit.getText().toString().trim())  > 5000){
            txtQueryResultLimit.setText("5000");
        }

        strAssociateCode = ddlAssociateCode.getSelectedItem().toString().trim();
        intSystemUsage = ddlSystemUsage.getSelectedItemPosition();
        // Each position maps to the culture code that onCreate's culture Runnable maps back to the
        // same position; any other position keeps the previous strCulture.
        switch (ddlCulture.getSelectedItemPosition()) {
            case 0:
                strCulture = "en-AU";
                break;
            case 1:
                strCulture = "zh-CN";
                break;
            case 2:
                strCulture = "ms-MY";
                break;
            default:
                break;
        }
        switch (ddlProductSeries.getSelectedItemPosition()) {
            case 1:
                strProductSeries = "SO";
                break;
            case 2:
                strProductSeries = "REDPM";
                break;
            case 3:
                strProductSeries = "REDSA";
                break;
            case 4:
                strProductSeries = "STK";
                break;
            default:
                break;
        }

        intQueryResuleLimit = Integer.parseInt(txtQueryResultLimit.getText().toString().trim());

        // All values are written in one editor commit, including connectionType, so the next
        // onCreate can strip the right prefix; apply writes to disk asynchronously.
        spUserSettings.edit().putString("strWebservice", strWebservice).putString("strCssFolder", strCssFolder).putString("strAssociateCode", strAssociateCode).putInt("intSystemUsage", intSystemUsage).putString("strCulture", strCulture).putString("strProductSeries", strProductSeries).putInt("intQueryResultLimit", intQueryResuleLimit).putString("connectionType", strConnectionType).apply();

        // strCultureOrg is set only in locked mode, so on first setup it may still be null, and
        // then the caption table is cleared and the update runs; an update failure is logged and
        // the screen still moves on to login.
        if(!strCulture.equals(strCultureOrg)){
            dbHelper.deleteTableData("caption");

            suSystemUpdate = new  SystemUpdate();
            try {
                suSystemUpdate.subStart(Settings.this);
            } catch (Exception e) {
                Log.e("Settings", "System update failed", e);
            }
        }

        System.gc();
        Intent intLogin = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP removes any login screen or other activity above an existing one in the back
        // stack, and finish then closes this screen, so Back does not return to settings.
        intLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intLogin);

        finish();

    }

    /**
     * Returns 1 when the service returned a row list and the dropdown was filled, 0 otherwise; on
     * failure it clears strWebservice so the next attempt probes both schemes.
     */
    private int ddlDatabaseDatabind() {
        ddlAssociateCode.setAdapter(null);
        intHttpCounter = 0;
        if (strWebservice.equals("")) {
            // try https first, then fall back to http
            strWebservice = "https://" + txtDomainName.getText().toString().trim() + "/csswebservice1";
            strCssFolder = txtCssFolder.getText().toString().trim();
            ddlAssociateCode.setAdapter(null);
            soSoapObject = subGetDatabaseHttp();
            // The scheme is recorded after the https attempt whether or not it worked; it is
            // overwritten with "http" only when the fallback runs.
            strConnectionType = "https";

            if (soSoapObject == null) {
                strWebservice = "http://" + txtDomainName.getText().toString().trim() + "/csswebservice1";
                strCssFolder = txtCssFolder.getText().toString().trim();
                soSoapObject = subGetDatabaseHttp();
                strConnectionType = "http";
            }

            if (soSoapObject == null) {
                strWebservice = "";
                Toast.makeText(getApplicationContext(), "Cannot retrieve connection parameter list from CSS web service. Please ensure Domain Name and CSS Folder are entered correctly.", Toast.LENGTH_LONG).show();
                return 0;
            } else
                subRetriveDataBind();
            return 1;
        } else {
            soSoapObject = subGetDatabaseHttp();
            if (soSoapObject == null) {
                strWebservice = "";
                Toast.makeText(getApplicationContext(), "Cannot retrieve connection parameter list from CSS web service. Please ensure Domain Name and CSS Folder are entered correctly.", Toast.LENGTH_LONG).show();
                return 0;
            } else
                subRetriveDataBind();
            return 1;
        }
    }

    /**
     * Builds a distinct list of AssociateCode values from the service rows, in first-seen order,
     * with a blank first entry as "no choice".
     */
    private void subRetriveDataBind() {
        MatrixCursor cur = new MatrixCursor(new String[]{"AssociateCode"});
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            String strCode = sopProperty.getProperty("AssociateCode").toString().trim();
            boolean found = false;
            // Every row rescans all codes kept so far, so the cost grows with the square of the
            // row count; the trimmed value is compared.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                if (cur.getString(0).trim().equals(strCode)) {
                    found = true;
                    break;
                }
                cur.moveToNext();
            }

            // "anyType{}" is the text ksoap2 gives for an empty element, so rows with no code are
            // dropped; for example, rows A, B, A and an empty one give "", "A", "B".
            if ((!found)&&(!strCode.equals("anyType{}")))
                cur.addRow(new String[]{strCode});
        }

        // One extra slot holds the blank entry at index 0, which is why filling starts at index 1.
        strItemList = new String[cur.getCount() + 1];
        int intCounter = 1;
        strItemList[0] = "";
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            strItemList[intCounter] = cur.getString(0).trim();
            intCounter++;
            cur.moveToNext();
        }

        // DDL
        ddlAssociateCode.setAdapter(new ArrayAdapter(Settings.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

    }

    /**
     * Calls the service's getDatabase operation with the folder and a fixed usage value of "3",
     * and returns the DocumentElement node of the .NET DataSet diffgram, or null.
     */
    private SoapObject subGetDatabaseHttp() {
        String url = strWebservice;
        String usercode = strCssFolder;
        String strSystemUsage = "3";

        SoapObject so = null;
        try {
            // The network call runs on a background thread, but get() below makes the caller wait
            // for it, so this method blocks whichever thread calls it.
            class getSubscribers extends AsyncTask<String, Void, SoapObject> {
                private SoapSerializationEnvelope envelope;
                private HttpTransportSE httpTransportSE;
                SoapObject response;
                private SoapObject request;
                protected Context context;
                public String soap_addr;
                public String soap_action = "http://localhost/getDatabase";
                public String op_name = "getDatabase";
                public String namespace = "http://localhost/";

                @Override
                protected SoapObject doInBackground(String... params) {
                    // The SOAP endpoint is the base address passed as the first argument plus
                    // "/CSSSqlServer.asmx".
                    soap_addr = params[0] + "/CSSSqlServer.asmx";
                    request = new SoapObject(namespace, op_name);
                    PropertyInfo param = new PropertyInfo();
                    param.setName("strCssFolder");
                    param.setValue(params[1]);
                    param.setType(String.class);
                    request.addProperty(param);

                    PropertyInfo param2 = new PropertyInfo();
                    param2.setName("strSystemUsage");
                    param2.setValue(params[2]);
                    param2.setType(String.class);
                    request.addProperty(param2);

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet makes ksoap2 write the request in the form an ASP.NET service
                    // expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    httpTransportSE = new HttpTransportSE(soap_addr);
                    try {
                        httpTransportSE.call(soap_action, envelope);
                        response = (SoapObject) envelope.getResponse();
                        // Goes down from the response to diffgram and then DocumentElement; an
                        // error at any step is caught here, so null is returned.
                        response = (SoapObject) response.getProperty("diffgram");
                        response = (SoapObject) response.getProperty("DocumentElement");

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return response;
                }
            }

            getSubscribers worker = new getSubscribers();
            so = worker.execute(url, usercode,strSystemUsage).get();

        } catch (Exception e1) {
            return so;
        }

        return so;
    }


    /**
     * Opens a plain stream to the service base address with the stored scheme and the current
     * domain text; true only if the open succeeds, and any exception, including one from the wait,
     * gives false.
     */
    public boolean checkWebsite() {
        class CheckWebsite extends AsyncTask<String, Void, Boolean> {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // The scheme comes from strConnectionType, so in locked mode this uses the
                    // stored scheme and after a Check it uses the scheme that answered.
                    urlDestination = new URL(strConnectionType + "://" + params[0] + "/csswebservice1");
                    isInput = urlDestination.openStream();
                    isInput.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        boolean response = false;

        CheckWebsite checkWebsite = new CheckWebsite();
        try {
            response = checkWebsite.execute(txtDomainName.getText().toString().trim()).get();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return response;
    }

    /**
     * Asks the service whether the selected database can be reached on the server stored under
     * "server" plus the dropdown position; the call always uses http and gives false on any error.
     */
    public boolean checkServer(){
        class CheckServer extends AsyncTask<String, Void, Boolean> {
            private SoapSerializationEnvelope envelope;
            private HttpTransportSE httpTransportSE;
            boolean response ;
            private SoapObject request;
            protected Context context;
            public String soap_addr;
            public String soap_action = "http://localhost/checkConnSqlServer";
            public String op_name = "checkConnSqlServer";
            public String namespace = "http://localhost/";
            public String exe;

            @Override
            protected Boolean doInBackground(String... params) {
                soap_addr = params[0] + "/CSSSqlServer.asmx";
                request = new SoapObject(namespace, op_name);
                PropertyInfo param = new PropertyInfo();
                param.setName("strServer");
                param.setValue(params[1]);
                param.setType(String.class);
                request.addProperty(param);

                PropertyInfo param1 = new PropertyInfo();
                param1.setName("strDatabase");
                param1.setValue(params[2]);
                param1.setType(String.class);
                request.addProperty(param1);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                httpTransportSE = new HttpTransportSE(soap_addr);

                try {
                    httpTransportSE.call(soap_action, envelope);
                    // The service reply is turned into a boolean from its text, so any reply other
                    // than "true", ignoring case, counts as false.
                    response = Boolean.parseBoolean(envelope.getResponse().toString());

                } catch (Exception e) {
                    exe= e.getMessage();
                    return false;
                }
                return response;
            }
        }
        boolean response = false;

        CheckServer checkServer = new CheckServer();
        try {
            // With position 0, the blank entry, selected, the lookup key is "server0" and the
            // database name is empty.
            response = checkServer.execute("http://"+ txtDomainName.getText().toString().trim() + "/csswebservice1",  spUserSettings.getString("server" + ddlAssociateCode.getSelectedItemPosition(),""),ddlAssociateCode.getSelectedItem().toString().trim()).get();
        } catch (Exception e) {
            e.getStackTrace();
        }

        return response;
    }

    /**
     * Position 0 is empty, so a system usage left on it fails Save's blank check; the stored
     * intSystemUsage is this position.
     */
    private void subSystemUsageDLL(){
        String[] strArraySystem;
        strArraySystem = new String[3];
        strArraySystem[0] = "";
        strArraySystem[1] = "Software Licensing";
        strArraySystem[2] = "PMDC Hosting Service";

        ddlSystemUsage.setAdapter(new ArrayAdapter(Settings.this, android.R.layout.simple_spinner_dropdown_item, strArraySystem));
    }

    /**
     * The order here must match the culture codes used in onCreate and subSaveSetting: 0 English,
     * 1 Chinese, 2 Malay.
     */
    private void subCultureDll(){
        CharSequence[] cs = new CharSequence[3];
        cs[0] = "English";
        cs[1] = "华语";
        cs[2] = "Bahasa Malaysia";

        ddlCulture.setAdapter(new ArrayAdapter(Settings.this, android.R.layout.simple_spinner_dropdown_item, cs));

    }

    /**
     * Positions 1 to 4 match the series codes SO, REDPM, REDSA and STK used in onCreate and
     * subSaveSetting, and 0 is the empty placeholder.
     */
    private void subProductSeriesDll(){
        CharSequence[] cs = new CharSequence[5];
        cs[0] = "";
        cs[1] = "Smart Office";
        cs[2] = "Property Management";
        cs[3] = "Sales Administration";
        cs[4] = "Inventory";
        ddlProductSeries.setAdapter(new ArrayAdapter(Settings.this, android.R.layout.simple_spinner_dropdown_item, cs));
    }


    /**
     * Calls the JustReply operation on a fixed endpoint and walks the same diffgram path as
     * subGetDatabaseHttp, returning null on any error.
     */
    private SoapObject subSMBtesting(){
        String url = strWebservice;
        String usercode = strCssFolder;
        String strSystemUsage = "3";

        SoapObject so = null;
        try {
            class getSubscribers extends AsyncTask<String, Void, SoapObject> {
                private SoapSerializationEnvelope envelope;
                private HttpTransportSE httpTransportSE;
                SoapObject response;
                private SoapObject request;
                protected Context context;
                public String soap_addr;
                public String soap_action = "http://localhost/JustReply";
                public String op_name = "JustReply";
                public String namespace = "http://localhost/";

                @Override
                protected SoapObject doInBackground(String... params) {
                    soap_addr = "https://service.example/csswebservice1/CSSSqlServer.asmx";
                    // The request carries no properties; the three arguments passed to execute are
                    // not read in doInBackground.
                    request = new SoapObject(namespace, op_name);

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    httpTransportSE = new HttpTransportSE(soap_addr);
                    try {
                        httpTransportSE.call(soap_action, envelope);
                        response = (SoapObject) envelope.getResponse();
                        response = (SoapObject) response.getProperty("diffgram");
                        response = (SoapObject) response.getProperty("DocumentElement");

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return response;
                }
            }

            getSubscribers worker = new getSubscribers();
            // As in subGetDatabaseHttp, get() blocks the calling thread until the call finishes.
            so = worker.execute(url, usercode,strSystemUsage).get();

        } catch (Exception e1) {
            return so;
        }

        return so;
    }



}
