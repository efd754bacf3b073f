/*
 * Records a utility meter reading for one lot and GL code and saves it as a draft billing row,
 * using SQL sent through SystemProcedure.subWSSqlDataAdapter. onCreate reads the department,
 * product series and edit mode from shared settings. Edit mode 1 opens a blank form whose spinners
 * pick a lot and GL code; any other mode loads an existing draft, which can then only be deleted.
 * A "lot@glcode" string goes to subGetData, which loads the agreement and last reading;
 * subCalculate prices the consumption, and subSubmit inserts the draft and keeps its itemid for
 * subDelete. subFormState enables only the next allowed step, and the steps pass data through
 * static fields, so subGetData must succeed before subCalculate or subSubmit.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Locale;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Most working state is held in static fields, which every instance of this activity in the
 * process shares. A value such as sopBillagrm or strItemid therefore stays set until another step
 * replaces it, even across a new instance.
 */
public class BarcodeMeterReading extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks before it reads a Barcode extra from the returned
     * intent.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 1;
    private static SystemProcedure spSystemProcedure;
    /**
     * strResultText holds the code being looked up in "lot@glcode" form. strGlcode is the GL code
     * parsed from it and reused by subCalculate. strItemid is the draft row's itemid, either read
     * from settings in view mode or returned by the insert, and subDelete deletes by it.
     */
    private static String strSqlCommand, strDeptcode, strLoginUserCode, strDefault, strItemid, strGlcode, strPartyid,
            strProductSeries, strErrorMessage, strResultText;
    private static SharedPreferences spUserSettings;
    /**
     * strItemList is rebuilt by each spinner binding and handed straight to that spinner's
     * adapter.
     */
    private static String[] strParameter, strItemList;
    /**
     * intIndex is a shared loop counter whose value after the loop is read. In
     * ddlLotnoDDL_DataBinding it is the slot for the blank entry, and in subCalculate it shows
     * whether a tariff row settled the amount. intFormEditMode 1 means a new entry; every other
     * value opens an existing draft.
     */
    private static int intIndex, intIndex2, intQueryResultLimit, intFormEditMode;
    /**
     * sopBillagrm keeps the first agreement row found by subGetData; subSubmit reads its party,
     * lot, debtor, GL and billing columns when it builds the INSERT.
     */
    private static SoapObject soSoapObject, sopProperty, sopBillagrm;
    private static PropertyInfo piPropertyInfo;
    private Spinner ddlLotnoDDL, ddlGlcodeDDL;
    private Button btnCalculate, btnSubmit, btnCancel, btnDelete, btnScan;
    private LinearLayout llLotNoinTXT, llLotNoinDDL, llGlcodeTXT, llGlcodeDLL, llPropertyInfoDDL;
    private DBHelper dbHelper;
    private EditText txtCalcfrom, txtCalcto, txtMeterfrom, txtMeterto;
    private TextView txtName, txtLotno, txtGlcode, txtPrevconsumed, txtThisconsumed,
            txtVariance, txtAmount, tvCalcfrom, tvCalcto, tvMeterfrom, tvMeterto,
            tvPrevconsumed, tvThisconsumed, tvVariance, tvLotnoDDL, tvLotno,
            tvGlcodeDDL, tvGlcode, tvName, tvAmount, tvDeptcode, tvFunctionDscp;
    private static final String LOG_TAG = ScanMenuy.class.getSimpleName();
    /**
     * Permission results and activity results arrive through separate callbacks, so this sharing
     * the value 1 with BARCODE_READER_REQUEST_CODE causes no clash.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    String strScanLot, strScanGLcode;
    /**
     * True when the current code came from the scanner. subGetData then shows the lot and GL code
     * as text instead of the spinners. State 1 sets it back to false.
     */
    Boolean blScan = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_barcode_meter_reading);
        ActionBar ab = getSupportActionBar();
        ab.setLogo(R.mipmap.cwdpi);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // This settings file also carries the "qrcode" value that onResume picks up, and the
        // intPartyid and intItemid values used in view mode.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);
        llLotNoinTXT = findViewById(R.id.llLotNoinTXT);
        llLotNoinDDL = findViewById(R.id.llLotNoinDDL);
        llGlcodeTXT = findViewById(R.id.llGlcodeTXT);
        llGlcodeDLL = findViewById(R.id.llGlcodeDLL);
        llPropertyInfoDDL = findViewById(R.id.llPropertyInfoDDL);
        btnCalculate = findViewById(R.id.btnCalculate);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        btnDelete = findViewById(R.id.btnDelete);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnScan = findViewById(R.id.btnScan);
        txtMeterto = findViewById(R.id.txtMeterto);
        ddlLotnoDDL = findViewById(R.id.ddlLotnoDDL);
        ddlGlcodeDDL = findViewById(R.id.ddlGlcodeDDL);
        txtGlcode = findViewById(R.id.txtGlcode);
        tvGlcode = findViewById(R.id.tvGlcode);
        tvLotno = findViewById(R.id.tvLotno);
        txtLotno = findViewById(R.id.txtLotno);
        tvLotnoDDL = findViewById(R.id.tvLotnoDDL);
        tvGlcodeDDL = findViewById(R.id.tvGlcodeDDL);
        tvName = findViewById(R.id.tvName);
        txtName = findViewById(R.id.txtName);
        tvCalcfrom = findViewById(R.id.tvCalcfrom);
        txtCalcfrom = findViewById(R.id.txtCalcfrom);
        tvCalcto = findViewById(R.id.tvCalcto);
        txtCalcto = findViewById(R.id.txtCalcto);
        tvMeterfrom = findViewById(R.id.tvMeterfrom);
        txtMeterfrom = findViewById(R.id.txtMeterfrom);
        tvMeterto = findViewById(R.id.tvMeterto);
        txtMeterto = findViewById(R.id.txtMeterto);
        tvPrevconsumed = findViewById(R.id.tvPrevconsumed);
        txtPrevconsumed = findViewById(R.id.txtPrevconsumed);
        tvThisconsumed = findViewById(R.id.tvThisconsumed);
        txtThisconsumed = findViewById(R.id.txtThisconsumed);
        tvVariance = findViewById(R.id.tvVariance);
        txtVariance = findViewById(R.id.txtVariance);
        tvAmount = findViewById(R.id.tvAmount);
        txtAmount = findViewById(R.id.txtAmount);
        // Every label and button text comes from DBHelper.getCaption by key, so the screen shows
        // whatever text that lookup returns for each key.
        setTitle(dbHelper.getCaption(this, "BARCODEMETERREADING"));
        tvGlcode.setText(dbHelper.getCaption(this, "GLCODE"));
        tvLotnoDDL.setText(dbHelper.getCaption(this, "LOTNO"));
        tvLotno.setText(dbHelper.getCaption(this, "LOTNO"));
        tvName.setText(dbHelper.getCaption(this, "NAME"));
        tvGlcodeDDL.setText(dbHelper.getCaption(this, "GLCODE"));
        tvCalcfrom.setText(dbHelper.getCaption(this, "METERLASTDATE"));
        tvCalcto.setText(dbHelper.getCaption(this, "METERTHISDATE"));
        tvMeterfrom.setText(dbHelper.getCaption(this, "METERFROM"));
        tvMeterto.setText(dbHelper.getCaption(this, "METERTO"));
        tvPrevconsumed.setText(dbHelper.getCaption(this, "PREVIOUSCONSUMED"));
        tvThisconsumed.setText(dbHelper.getCaption(this, "THISCONSUMED"));
        tvVariance.setText(dbHelper.getCaption(this, "VARIANCE"));
        tvAmount.setText(dbHelper.getCaption(this, "AMOUNT"));
        btnCalculate.setText(dbHelper.getCaption(this, "CALCULATE"));
        btnScan.setText(dbHelper.getCaption(this, "SCANCODE"));
        btnSubmit.setText(dbHelper.getCaption(this, "SUBMIT"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnDelete.setText(dbHelper.getCaption(this, "DELETE"));
        // These three values are pasted into the SQL filters of every query in this class. If they
        // are missing, they default to empty strings, which then filter on an empty department or
        // series.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        strDeptcode = spUserSettings.getString("strDeptcode", "");
        // A missing setting gives 3, which takes the view branch below. That branch loads the
        // draft whose itemid is stored under "intItemid".
        intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
        // A new entry goes to state 1, which clears the form and fills both spinners. Otherwise
        // the stored draft is loaded first, and state 4 then leaves only Delete enabled.
        if (intFormEditMode == 1) {
            subFormState(1);
        } else {
            subFormFillData();
            subFormState(4);
        }
        // Picking a lot builds the same "lot@glcode" string that a scanned code carries, so
        // subGetData treats both paths alike. Because blScan is false on this path, the spinners
        // stay visible.
        ddlLotnoDDL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lot spinner's last entry is blank and is selected after binding, so no
                // lookup runs until a real lot is chosen. The GL check covers an empty GL list,
                // where getSelectedItem returns null.
                if (!ddlLotnoDDL.getSelectedItem().toString().trim().equals("") && ddlGlcodeDDL.getSelectedItem() != null) {
                    strResultText = ddlLotnoDDL.getSelectedItem().toString().trim() + "@" + ddlGlcodeDDL.getSelectedItem().toString().trim();
                    subGetData();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ddlGlcodeDDL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The lot spinner always holds at least its blank entry once bound, so its
                // selected item can be read here; a blank lot still stops the lookup.
                if (!ddlLotnoDDL.getSelectedItem().toString().trim().equals("")) {
                    strResultText = ddlLotnoDDL.getSelectedItem().toString().trim() + "@" + ddlGlcodeDDL.getSelectedItem().toString().trim();
                    subGetData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCalculate();
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subScanCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subSubmit();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDelete();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back to state 1, which clears every field and re-queries both
                // spinner lists. Any loaded or calculated reading is dropped without saving.
                subFormState(1);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
            if(!spUserSettings.getString("qrcode", "").equals("")){
                // blScan makes subGetData show the scanned lot and GL code as read-only text
                // fields.
                blScan = true;
                strResultText = spUserSettings.getString("qrcode", "");
                // The key is removed before the lookup so the same code is handled once and not
                // again on the next resume.
                spUserSettings.edit().remove("qrcode").apply();
                subGetData();
            }
    }

    /**
     * Without camera permission this only asks for it, and onRequestPermissionsResult calls this
     * method again once it is granted. ScanQR is started with startActivity, so no result comes
     * back here; the code is expected as the "qrcode" setting that onResume reads.
     */
    private void subScanCode() {
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            blScan = true;
            startActivity(new Intent(this, ScanQR.class));
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored here; this class makes no other permission request.
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array, which a cancelled request gives, falls through to the same
        // message as a refusal.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            subScanCode();
            return;
        }
        Toast toast = Toast.makeText(this, dbHelper.getCaption(this, "PLEASEALLOWPERMISSION"), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Fills the lot spinner with every lot number of the department plus one blank entry at the
     * end.
     */
    private void ddlLotnoDDL_DataBinding() {
        ddlLotnoDDL.setAdapter(null);
        strSqlCommand = "SELECT lotno FROM redlotinfo WHERE deptcode = N'" + strDeptcode + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The array has one more slot than there are rows. After the loop intIndex equals the row
        // count, so that last slot becomes the blank entry and is selected. With 3 lots the array
        // has 4 slots, and slot 3 is blank and selected.
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> adapterItem = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlLotnoDDL.setAdapter(adapterItem);
        // Selecting the blank entry leaves no lot chosen, so the spinner listeners do not start a
        // lookup.
        ddlLotnoDDL.setSelection(intIndex);
    }

    /**
     * Fills the GL spinner with the department's GL codes that start with UB for the current
     * product series, sorted by code, and selects the first. There is no blank entry, so with rows
     * present a GL code is always selected.
     */
    private void ddlGlcodeDDL_DataBinding() {
        ddlGlcodeDDL.setAdapter(null);
        strSqlCommand = "SELECT glcode FROM glcode WHERE glcode LIKE 'UB%' AND app='" + strProductSeries + "' AND deptcode=N'" + strDeptcode + "' ORDER BY glcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // With zero rows the adapter is empty and getSelectedItem returns null, which the lot
        // listener checks for.
        strItemList = new String[soSoapObject.getPropertyCount()];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
        }
        ArrayAdapter<String> adapterItem = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlGlcodeDDL.setAdapter(adapterItem);
        ddlGlcodeDDL.setSelection(0);

    }

    /**
     * Sets the form for one step of the entry flow. State 1 is a blank new entry and state 2 is a
     * loaded reading waiting for Calculate. State 3 is a calculated reading ready to Submit, and
     * state 4 is a saved or viewed draft that can only be deleted. Any other value changes
     * nothing.
     */
    private void subFormState(int intState) {
        switch (intState) {
            case 1: {
                llLotNoinDDL.setVisibility(View.VISIBLE);
                llLotNoinTXT.setVisibility(View.GONE);
                llGlcodeDLL.setVisibility(View.VISIBLE);
                llGlcodeTXT.setVisibility(View.GONE);
                blScan = false;
                txtName.setText("");
                txtLotno.setText("");
                txtGlcode.setText("");
                txtCalcfrom.setText("");
                txtCalcto.setText("");
                txtMeterfrom.setText("");
                txtMeterto.setText("");
                txtPrevconsumed.setText("");
                txtThisconsumed.setText("");
                txtVariance.setText("");
                txtAmount.setText("");
                txtCalcfrom.setEnabled(false);
                txtCalcto.setEnabled(false);
                txtMeterfrom.setEnabled(false);
                txtMeterto.setEnabled(false);
                btnCalculate.setEnabled(false);
                btnCancel.setEnabled(false);
                btnDelete.setEnabled(false);
                btnSubmit.setEnabled(false);
                btnScan.setEnabled(true);
                ddlGlcodeDDL.setEnabled(true);
                // The GL spinner is bound before the lot spinner. When the lot list then shows its
                // blank entry, neither spinner listener starts a lookup.
                ddlGlcodeDDL_DataBinding();
                ddlLotnoDDL_DataBinding();
            }
            break;
            case 2: {
                // State 2 zeroes the calculated outputs but does not touch the input fields.
                // subGetData enables those itself before it calls this, depending on which
                // previous values it found.
                txtThisconsumed.setText("0");
                txtVariance.setText("0");
                txtAmount.setText("0");
                btnCalculate.setEnabled(true);
                btnScan.setEnabled(false);
                btnCancel.setEnabled(true);
                btnDelete.setEnabled(false);
                btnSubmit.setEnabled(false);
            }
            break;
            case 3: {
                // Every input and the Calculate button are locked, so the values that Submit reads
                // stay those the amount was worked out from. Cancel, through state 1, is the only
                // way back to editing.
                txtCalcfrom.setEnabled(false);
                txtCalcto.setEnabled(false);
                txtMeterfrom.setEnabled(false);
                txtMeterto.setEnabled(false);
                btnCalculate.setEnabled(false);
                ddlGlcodeDDL.setEnabled(false);
                btnScan.setEnabled(false);
                btnCancel.setEnabled(true);
                btnDelete.setEnabled(false);
                btnSubmit.setEnabled(true);
            }
            break;
            case 4: {
                // The text views replace the spinners so the lot and GL code of the saved draft
                // show as plain text. Delete is the only enabled action.
                llLotNoinDDL.setVisibility(View.GONE);
                llLotNoinTXT.setVisibility(View.VISIBLE);
                llGlcodeDLL.setVisibility(View.GONE);
                llGlcodeTXT.setVisibility(View.VISIBLE);
                txtCalcfrom.setEnabled(false);
                txtCalcto.setEnabled(false);
                txtMeterfrom.setEnabled(false);
                txtMeterto.setEnabled(false);
                btnCalculate.setEnabled(false);
                ddlGlcodeDDL.setEnabled(false);
                btnScan.setEnabled(false);
                btnCancel.setEnabled(false);
                btnDelete.setEnabled(true);
                btnSubmit.setEnabled(false);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for BARCODE_READER_REQUEST_CODE starts a lookup. The
        // barcode's displayValue is used as the "lot@glcode" string. Other request codes go to the
        // superclass.
        if (requestCode == BARCODE_READER_REQUEST_CODE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Point[] p = barcode.cornerPoints;
                    strResultText = barcode.displayValue;
                    subGetData();
                } else
                    strResultText = "No barcode captured";

            } else
                Log.e(LOG_TAG, String.format(getString(R.string.barcode_error_format), CommonStatusCodes.getStatusCodeString(resultCode)));
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * View mode: loads the draft whose itemid is stored under "intItemid" (0 if absent) and shows
     * its first row. The variance is worked out again from the stored consumption values.
     */
    private void subFormFillData() {
        llLotNoinDDL.setVisibility(View.GONE);
        llGlcodeDLL.setVisibility(View.GONE);
        // This local copy of the party id is not read by any later step in this class.
        strPartyid = Integer.toString(spUserSettings.getInt("intPartyid", 0));
        strItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
        strSqlCommand = "SELECT * FROM redpmtrnxmaindraft WHERE itemid=" + strItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        txtLotno.setText(sopProperty.getProperty("lotno").toString());
        txtName.setText(sopProperty.getProperty("name").toString());
        txtGlcode.setText(sopProperty.getProperty("glcode").toString());
        txtCalcfrom.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("calcfrom").toString()));
        txtCalcto.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("calcto").toString()));
        txtMeterfrom.setText(sopProperty.getProperty("meterfrom").toString());
        txtMeterto.setText(sopProperty.getProperty("meterto").toString());
        txtPrevconsumed.setText(sopProperty.getProperty("prevconsumed").toString());
        txtThisconsumed.setText(sopProperty.getProperty("thisconsumed").toString());
        txtAmount.setText(sopProperty.getProperty("amount").toString());
        // Both values are parsed as floats, so the row's prevconsumed and thisconsumed must hold
        // plain numbers or parseFloat throws.
        float flPrevConsumed = Float.parseFloat(sopProperty.getProperty("prevconsumed").toString());
        float flThisConsumed = Float.parseFloat(sopProperty.getProperty("thisconsumed").toString());
        float flVariance = 0F;
        // Variance is the percent change from the previous consumption, rounded to 2 places and
        // shown with none. Previous 200 and this 250 give 25.00, shown as "25%". A previous value
        // of 0 leaves it at 0%.
        if (flPrevConsumed != 0) flVariance = SystemProcedure.subRoundFloat(((flThisConsumed - flPrevConsumed) / flPrevConsumed) * 100, 2);
        txtVariance.setText(String.format("%,.0f", flVariance) + "%");
    }

    /**
     * Looks up a "lot@glcode" code. It refuses a lot that already has a draft for that GL code,
     * then loads the billing agreement and the last recorded reading, and opens the form for a new
     * meter value in state 2. Every failure only shows a toast and leaves the form as it was.
     */
    private void subGetData() {
        if (strResultText.contains("@")) {
            // Code format: <lot no>@<GL code>
            StringTokenizer tokenizer = new StringTokenizer(strResultText, "@");
            // StringTokenizer skips empty tokens, so "@UB01" or "A-12@" give a single token and
            // are rejected here. Any tokens after the second are ignored. "A-12@UB01" gives lot
            // "A-12" and GL code "UB01".
            if (tokenizer.countTokens() < 2) {
                Toast.makeText(this, "QR code \"" +strResultText+"\" not exist in database", Toast.LENGTH_SHORT).show();
                return;
            }
            String strlotno = tokenizer.nextToken().trim();
            strGlcode = tokenizer.nextToken().trim();
            strScanLot = strlotno;
            strScanGLcode = strGlcode;

            // A scanned code has no spinner entry to show, so the lot and GL code go into the text
            // fields. A code picked from the spinners keeps the spinners visible.
            if (blScan) {
                txtLotno.setText(strlotno);
                txtGlcode.setText(strGlcode);
                llLotNoinDDL.setVisibility(View.GONE);
                llGlcodeDLL.setVisibility(View.GONE);
                llLotNoinTXT.setVisibility(View.VISIBLE);
                llGlcodeTXT.setVisibility(View.VISIBLE);
            } else {
                llLotNoinTXT.setVisibility(View.GONE);
                llLotNoinTXT.setVisibility(View.GONE);
                llLotNoinDDL.setVisibility(View.VISIBLE);
                llLotNoinDDL.setVisibility(View.VISIBLE); }

			// The lot and GL code are quote-escaped with sqlText. The department is pasted in as
			// it is, the same as in the other queries here.
			strSqlCommand = "SELECT itemid FROM redpmtrnxmaindraft WHERE lotno=N'" + sqlText(strlotno) + "' AND glcode='" + sqlText(strGlcode) + "' AND deptcode=N'" + strDeptcode + "'";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

			// A draft already present for this lot, GL code and department stops the lookup. Only
			// a message is shown, and the form keeps its current state.
			if (soSoapObject.getPropertyCount() > 0) {
                Toast toast = Toast.makeText(this, dbHelper.getCaption(this, "LOTMETERREADINGEXIST"), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // The agreement query returns one row per matching agreement with bastt 2. Name
                // and debtor come from the owner columns when agrmparty is 1 and the tenant
                // columns when it is 2. The joined latest non-void transaction gives calcfrom,
                // meterfrom and prevconsumed as its meterto minus meterfrom. meterto,
                // thisconsumed, variance and amount are zero placeholders.
                strSqlCommand = "SELECT a.itemid, a.itemid AS partyid, a.lotid, a.lotno, CASE a.agrmparty WHEN 1 THEN ownername WHEN 2 THEN tenantname END AS name, CASE a.agrmparty WHEN 1 THEN ownerid WHEN 2 THEN tenantid END AS debtorid, a.agrmparty, a.reminder, b.gstcode, b.gstrate, b.gstformula, b.gstamount, b.gsttaxitem, b.gstcalcsum, calcto AS calcfrom, GETDATE() AS calcto, meterto AS meterfrom, 0.0000 AS meterto, meterto-meterfrom AS prevconsumed," +
                        "0.0000 AS thisconsumed, 0.00 AS variance, 0.00 AS amount, c.billparty, d.deptcode, d.glcode, d.itemdscp, d.lpigrace, d.duedays FROM redpmbillagrm AS a " +
                        "LEFT JOIN redpmtrnxmain AS b ON b.partyid=a.itemid AND b.itemid IN (SELECT MAX(itemid) FROM redpmtrnxmain WHERE partyid=a.itemid AND deptcode=N'" + strDeptcode + "' AND glcode='" + sqlText(strGlcode) + "' AND void=0) " +
                        "LEFT JOIN redpmutilitybillparty AS c ON c.partyid=a.itemid AND c.glcode='" + sqlText(strGlcode) + "' " +
                        "LEFT JOIN glcode AS d ON d.glcode='" + sqlText(strGlcode) + "' AND d.deptcode=N'" + strDeptcode + "' AND d.app='REDPM' WHERE a.lotno=N'" + sqlText(strlotno) + "' AND a.deptcode=N'" + strDeptcode + "' AND a.bastt=2";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                // When subSoapObjectValidate rejects the response, the only effect is the
                // connection message at the end of this branch.
                if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
                    if (soSoapObject.getPropertyCount() > 0) {
                        // Only the first agreement row is used. It stays in sopBillagrm until the
                        // next lookup, and subSubmit reads it from there.
                        sopBillagrm = (SoapObject) soSoapObject.getProperty(0);
                        txtName.setText(sopBillagrm.getProperty("name").toString());
                        String strPartyid = sopBillagrm.getProperty("partyid").toString().trim();
                        // Finds the latest transaction date among this party's non-void readings
                        // for the GL code that have both a period end and a meter end.
                        strSqlCommand = "SELECT MAX(datetrnx) AS datetrnxmax FROM redpmtrnxmain WHERE partyid=" + strPartyid + " AND glcode='" + sqlText(strGlcode) + "' AND datevoid IS NULL AND calcto IS NOT NULL AND meterto IS NOT NULL";
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                        sopProperty = (SoapObject) soSoapObject.getProperty(0);
                        // Only when the response carries datetrnxmax are the previous period end
                        // and meter end copied in. The date is turned from day-month-year into
                        // month-day-year for the SQL literal. If several readings share that date,
                        // the one with the highest docno wins.
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datetrnxmax")) {
                            String strDate = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetrnxmax").toString());
                            strDate = spSystemProcedure.dateDMYtoMDY(strDate);
                            strSqlCommand = "SELECT calcto, meterto, agrmparty FROM redpmtrnxmain WHERE partyid=" + strPartyid + " AND glcode='" + sqlText(strGlcode) + "' AND datevoid IS NULL AND calcto IS NOT NULL AND meterto IS NOT NULL AND datetrnx='" + strDate + "' ORDER BY docno DESC";
                            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                            sopProperty = (SoapObject) soSoapObject.getProperty(0);
                            txtCalcfrom.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("calcto").toString()));
                            txtMeterfrom.setText(sopProperty.getProperty("meterto").toString());
                        }
                        // With no earlier period end found, the user must type the start date.
                        // With no earlier meter end, the start reading is editable and starts at
                        // 0.
                        if (txtCalcfrom.getText().toString().isEmpty()) {
                            txtCalcfrom.setEnabled(true);
                        }
                        if (txtMeterfrom.getText().toString().isEmpty()) {
                            txtMeterfrom.setEnabled(true);
                            txtMeterfrom.setText("0");
                        }
                        // The new meter reading is always typed by hand, and the period end is
                        // always today.
                        txtMeterto.setEnabled(true);
                        DateTime dtToday = DateTime.now();
                        txtCalcto.setText(spSystemProcedure.dateDateTimeToDMY(dtToday));
                        // When the agreement row has no prevconsumed property, 0 is shown, which
                        // later makes the variance 0%.
                        if (spSystemProcedure.subSoapObjectFindProperty(sopBillagrm, "prevconsumed")) {
                            txtPrevconsumed.setText(sopBillagrm.getProperty("prevconsumed").toString());
                        } else {
                            txtPrevconsumed.setText("0");
                        }
                        // When the start date was filled in automatically, only the new reading is
                        // left to type. Focus moves there and the soft keyboard is forced visible.
                        if (!(txtCalcfrom.isEnabled())) {
                            if (txtMeterto.requestFocus()) {
                                this.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                        // Resets the variance colour to grey before state 2 zeroes the calculated
                        // fields.
                        subVarianceSetting(0F, 0F);
                        subFormState(2);
                    } else {
                        Toast toast = Toast.makeText(this, dbHelper.getCaption(this, "LOTNONOTFOUND"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast.makeText(this, "Cannot connect server", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
                Toast.makeText(this, "QR code \"" +strResultText+"\" not exist in database", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the inputs, loads the tariff rows for the department and GL code ordered by rate, and
     * prices the units used (meter to minus meter from). It then shows the amount, consumption and
     * variance and moves to state 3. A meter-to value of 0 does nothing, and the form stays in
     * state 2.
     */
    private void subCalculate() {
        boolean blCalculate = false;
        float flRate = 0;
        float flAmount = 0;
        float flMinimum = 0;
        float flFinalamount = 0;
        float flUnit = 0;
        float flVariance, flPrevConsumed;
        float flMeterFrom;
        strErrorMessage = "";
        // Each field that fails is added to one message by its caption, so a single toast lists
        // every invalid entry.
        if (!spSystemProcedure.isDateDMY(txtCalcfrom.getText().toString().trim())) {
            strErrorMessage = strErrorMessage + " " + tvCalcfrom.getText().toString();
        }
        if (!spSystemProcedure.isDateDMY(txtCalcto.getText().toString().trim())) {
            strErrorMessage = strErrorMessage + " " + tvCalcto.getText().toString();
        }
        if (!SystemProcedure.isNumeric(txtMeterfrom.getText().toString().trim())) {
            strErrorMessage = strErrorMessage + " " + tvMeterfrom.getText().toString();
        }
        if (!SystemProcedure.isNumeric(txtMeterto.getText().toString().trim())) {
            strErrorMessage = strErrorMessage + " " + tvMeterto.getText().toString();
        }
        if (!strErrorMessage.isEmpty()) {
            Toast toast = Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG);
            toast.show();
        } else {
            strSqlCommand = "SELECT  * FROM redpmutilitycode WHERE deptcode=N'" + strDeptcode + "' AND glcode='" + sqlText(strGlcode) + "' ORDER BY rate";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this , strSqlCommand );
            // When subSoapObjectValidate rejects the tariff response, nothing is calculated and
            // only the connection message shows.
            if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
                if (txtMeterto.getText().toString().isEmpty()) {
                    txtMeterto.setText("0");
                }
                // Units are the new reading minus the start reading, so a new reading below the
                // start gives a negative unit count.
                if (Float.parseFloat(txtMeterto.getText().toString()) != 0) {
                    flMeterFrom = Float.parseFloat(txtMeterfrom.getText().toString());
                    flUnit = Float.parseFloat(txtMeterto.getText().toString()) - flMeterFrom;
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    // The first tariff row's leaprate decides the pricing mode for all rows: true
                    // charges one rate on all units, false charges block by block.
                    blCalculate = Boolean.parseBoolean(sopProperty.getProperty("leaprate").toString());
                    if (blCalculate) {
                        // One rate, taken from the first block that covers the whole consumption
                        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                            // Uses the first row, in rate order, whose unitblock is 0 or at least
                            // the units used. With rows (block 100, rate 0.2) and (block 0, rate
                            // 0.3), 150 units skip the first row and give 150 × 0.3 = 45.
                            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                            float flUnitBlock = Float.parseFloat(sopProperty.getProperty("unitblock").toString());
                            if (flUnitBlock > 0 && flUnit > flUnitBlock) {
                                continue;
                            }
                            flRate = Float.parseFloat(sopProperty.getProperty("rate").toString());
                            break;
                        }
                        // This reads the minimum of the row where the loop stopped. If no row
                        // matched, that is the last row, flRate is still 0, and the amount becomes
                        // that row's minimum or 0.
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "minimum")) {
                            flMinimum = Float.parseFloat(sopProperty.getProperty("minimum").toString());
                        }
                        flRate *= flUnit;
                        if (flRate < flMinimum) {
                            flRate = flMinimum;
                        }
                    } else {
                        // Tiered tariff: each block is charged at its own rate until the consumption is used up
                        float flRemaining = flUnit;
                        // Each row holds a rate per unit, a block size, a fixed amount and an
                        // optional minimum, used in rate order. With blocks (100 at 0.2), (100 at
                        // 0.3) and an open-ended 0.5 row, 250 units cost 20 + 30 + 25 = 75.
                        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                            flRate = Float.parseFloat(sopProperty.getProperty("rate").toString());
                            float flUnitBlock = Float.parseFloat(sopProperty.getProperty("unitblock").toString());
                            flAmount = Float.parseFloat(sopProperty.getProperty("amount").toString());
                            // The minimum is reset for each row, so only the minimum of the row
                            // that ends the loop sets the floor.
                            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "minimum")) {
                                flMinimum = Float.parseFloat(sopProperty.getProperty("minimum").toString());
                            } else {
                                flMinimum = 0;
                            }
                            // A charging row with a positive block takes a full block plus its
                            // fixed amount while more units remain than it holds. Otherwise it
                            // charges the rest plus its fixed amount and ends with the total,
                            // raised to this row's minimum.
                            if (flRate > 0 || flAmount > 0) {
                                if (flUnitBlock > 0) {
                                    if (flRemaining > flUnitBlock) {
                                        flFinalamount += (flRate * flUnitBlock) + flAmount;
                                        flRemaining -= flUnitBlock;
                                    } else {
                                        flFinalamount += (flRate * flRemaining) + flAmount;
                                        flRate = flFinalamount;
                                        if (flRate < flMinimum) {
                                            flRate = flMinimum;
                                        }
                                        break;
                                    }
                                } else {
                                    flFinalamount += (flRate * flRemaining);
                                    flRate = flFinalamount;
                                    if (flRate < flMinimum) {
                                        flRate = flMinimum;
                                    }
                                    break;
                                }
                            } else if (flUnitBlock > 0) {
                                if (flRemaining > flUnitBlock) {
                                    flRemaining -= flUnitBlock;
                                } else {
                                    flRate = flFinalamount;
                                    if (flRate < flMinimum) {
                                        flRate = flMinimum;
                                    }
                                    break;
                                }
                            }
                        }
                        // No block settled the amount
                        if (intIndex >= soSoapObject.getPropertyCount()) {
                            // Every settling branch breaks with intIndex below the row count.
                            // Reaching the count means the tariff never covered all the units, and
                            // the amount is set to 0.
                            flRate = 0;
                        }
                    }
                    // The amount is shown through Float.toString, so 75 appears as "75.0".
                    // Consumption uses US grouping, so 1234.5 shows as "1,234.50", and subSubmit
                    // strips the commas before it inserts the value.
                    txtAmount.setText(Float.toString(flRate));
                    txtThisconsumed.setText(String.format(Locale.US, "%,.2f", flUnit));
                    flPrevConsumed = Float.parseFloat(txtPrevconsumed.getText().toString());
                    flVariance = 0;
                    if (flPrevConsumed != 0)
                        flVariance = SystemProcedure.subRoundFloat(((flUnit - flPrevConsumed) / flPrevConsumed) * 100, 2);
                    // The variance is worked out as in subFormFillData, from the new units and the
                    // previous consumption. Its colour follows subVarianceSetting's thresholds.
                    txtVariance.setText(String.format("%,.0f", flVariance) + "%");
                    subVarianceSetting(flVariance, flPrevConsumed);
                    // The keyboard is hidden because state 3 locks every text input.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtMeterto.getWindowToken(), 0);
                    subFormState(3);

                }
            } else {
                Toast.makeText(this, "Cannot connect server", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the calculated reading as a draft row. It reads the party, lot, debtor, GL and billing
     * columns from the sopBillagrm row that subGetData kept, and the dates, readings and amount
     * from the form. The new itemid is kept for Delete, and the form moves to state 4.
     */
    private void subSubmit() {
        String strGlcode, strLotno, strName, strAgrmparty, strPartyid;
        String strDebtorId, strLotid, strReminder, strLPIGrace, strDuedays;
        String strMeterTo, strMeterFrom, strCalcFrom, strCalcTo, strAmount, strPrevConsumed, strThisConsumed;
        String strItemdscp;
        strAgrmparty = sopBillagrm.getProperty("agrmparty").toString();
        strPartyid = sopBillagrm.getProperty("partyid").toString();
        strLotid = sopBillagrm.getProperty("lotid").toString();
        strLotno = sopBillagrm.getProperty("lotno").toString();
        strName = sopBillagrm.getProperty("name").toString();
        strDebtorId = sopBillagrm.getProperty("debtorid").toString();
        // The GL code comes from the agreement row's joined glcode row, not from the scanned text.
        strGlcode = sopBillagrm.getProperty("glcode").toString();
        strItemdscp = sopBillagrm.getProperty("itemdscp").toString();
        strAmount = txtAmount.getText().toString();
       // The reminder flag is written as 1 or 0 for the SQL bit column.
       strReminder = Boolean.parseBoolean(sopBillagrm.getProperty("reminder").toString()) ? "1" : "0";
        strLPIGrace = sopBillagrm.getProperty("lpigrace").toString();
        strDuedays = sopBillagrm.getProperty("duedays").toString();
        // Form dates are day-month-year and are turned into month-day-year strings for the SQL
        // literals.
        strCalcFrom = spSystemProcedure.dateDMYtoMDY(txtCalcfrom.getText().toString());
        strCalcTo = spSystemProcedure.dateDMYtoMDY(txtCalcto.getText().toString());
        strMeterFrom = txtMeterfrom.getText().toString();
        strMeterTo = txtMeterto.getText().toString();
        strPrevConsumed = txtPrevconsumed.getText().toString();
        // Numeric fields go into the statement unquoted, so each must hold a plain number. The
        // thousands separators added by subCalculate are removed here for that reason.
        strThisConsumed = txtThisconsumed.getText().toString().replace(",", "");
        // OUTPUT INSERTED.itemid makes the insert return the new row's key, read from the first
        // property of the response below.
        strSqlCommand = "INSERT INTO redpmtrnxmaindraft " +
                "(compcode, deptcode, partyid, agrmparty, servicecode, debtorid, lotid, lotno, " +
                "name, dateacct, datetrnx, datebilladv, datedue, drcr, contra, void, docno, " +
                "itemno, glcode, itemdscp, amount, balance, remarks, reminder, lpigrace, " +
                "duedays,  manualno, refno, calcfrom, calcto, calcdays, meterfrom, " +
                "meterto, issueto, dateinput,  oicadd, gstcode, gstrate, gstamount, " +
                "gstformula, gsttaxitem, gstcalcsum, partycompno, dateinsert," +
                "thisconsumed, prevconsumed ) OUTPUT INSERTED.itemid " +
                "VALUES ('', '" + strDeptcode + "', " + strPartyid + ", " + strAgrmparty + ", " +
                "'', " + strDebtorId + ", " + strLotid + ", N'" + sqlText(strLotno) + "', " +
                "N'" + sqlText(strName) + "', GETDATE(), GETDATE(), null, null, 0, " +
                "0, 0, 0, 0, '" + strGlcode + "', " +
                "N'" + sqlText(strItemdscp) + "', " + strAmount + ", 0, '', " + strReminder + ", " + strLPIGrace + ", " +
                "" + strDuedays + ",  '', '', " +
                "'" + strCalcFrom + "', '" + strCalcTo + "', 0, " + strMeterFrom + ", " + strMeterTo + ", " +
                "0, GETDATE(),  N'" + strLoginUserCode + "', null, null, null, null, 0, " +
                "null, null, GETDATE(), " + strThisConsumed + ", " + strPrevConsumed + ")";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // This key is what subDelete removes, so Delete right after Submit discards the draft just
        // saved.
        strItemid = ((SoapObject) soSoapObject.getProperty(0)).getProperty("itemid").toString();
        subVarianceSetting(0F, 0F);
        subFormState(4);
    }

    /**
     * Deletes the draft row whose itemid is held in strItemid. That is the stored draft in view
     * mode or the one just inserted. The form then goes to state 1 for a new entry.
     */
    private void subDelete() {
        strSqlCommand = "DELETE FROM redpmtrnxmaindraft WHERE itemid=" + strItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        subVarianceSetting(0F, 0F);
        subFormState(1);
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: Lot 'A' becomes
     * Lot ''A''.
     */
    private static String sqlText(String strValue) {
        return strValue.replace("'", "''");
    }

    /**
     * Colours the variance grey, then yellow from 50 up to just under 100 and red from 100 up,
     * only when there was a previous consumption above 0. A variance of 75 shows yellow and 120
     * red, and negative values stay grey.
     */
    private void subVarianceSetting(float flVariance, float flPrevConsumed) {
        txtVariance.setTextColor(Color.GRAY);
        if (flPrevConsumed > 0) {
            if (flVariance >= 50 && flVariance < 100) {
                txtVariance.setTextColor(Color.YELLOW);
            } else if (flVariance >= 100) {
                txtVariance.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow uses the same exit path as the back key.
        if (item.getItemId() == android.R.id.home) {
            subBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens MeterReadingStore with flags that clear the current task, then finishes this activity.
     * Any unsaved reading is dropped.
     */
    private void subBack() {
        System.gc();
        Intent intent = new Intent(this, MeterReadingStore.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        subBack();
    }
}
