/*
 * Drives a single leave request screen. It loads the logged-in employee and the company leave
 * settings from a web service, lets the user pick a year and leave type, and computes entitlement,
 * utilized days and available balance. It also picks date ranges, counts working days, and
 * submits, edits, voids or shows a request. Nearly every read and write is an SQL string passed
 * through SystemProcedure.subWSSqlDataAdapter, and the SoapObject rows it returns are kept in
 * static fields that later steps reuse, so the leave type handler must run before subPeriodProrata
 * and the date handlers. onResume loads employee and settings, binds the spinners, then opens the
 * add or view mode saved in preferences. Heavy actions run through subProgress as delayed
 * runnables on the main handler behind a wait dialog, and while offline a disconnect dialog shows
 * and subReconnect polls until it can restart the screen.
 */
package com.callevo.www.cssmain;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Years;
import org.ksoap2.serialization.SoapObject;

/**
 * Most state is static, so values such as strTaskid, the loaded records and the form mode are
 * shared by every instance of this screen and stay set until overwritten.
 */
public class LeaveSubmission extends AppCompatActivity {
    //classes
    private DBHelper dbHelper;
    /**
     * Helper created in onCreate; every server query, registration request, date conversion and
     * connectivity check on this screen goes through it.
     */
    private static SystemProcedure spSystemProcedure;
    /**
     * Private preference store read for server settings and the login identity, and used to pass
     * intFormEditMode, intTaskid and strRegisterNumber between this screen and others.
     */
    private static SharedPreferences spUserSettings;
    private ProgressDialog pdProgressDialog;
    private static DisconnectDialog dcDialog;
    /**
     * Created by subReconnect to poll connectivity; it is cancelled in onDestroy and before a new
     * poll starts, so this field tracks at most one polling task.
     */
    private Timer timer;
    private Handler hdHandler;
    /**
     * Holds the most recently built runnable from onResume or subProgress, so onPause, onStop,
     * onDestroy, subBack and subCancel can remove it before its 160 ms delay ends.
     */
    private Runnable rnbActivityRefresh;
    /**
     * Scratch result of the latest query; most methods overwrite it, so its value must not be
     * relied on across calls.
     */
    private static SoapObject soSoapObject;
    /**
     * Scratch row reused by many methods; in the add-mode date defaults of the leave type handler
     * it also carries the leave type row whose leavedays sets the end date.
     */
    private static SoapObject sopProperty;
    /**
     * Leave record loaded by subFormFillData; its itemid is read when saving or recomputing in
     * edit mode, and the clinical cancel button restores its clinic fields.
     */
    private static SoapObject sopLeavetrnx;
    /**
     * Employee row for the login user, set in onResume; it supplies compcode, itemid, calendar and
     * the employment, confirmation and termination dates used by subPeriodProrata and subWorkday.
     */
    private static SoapObject sopEmployee;
    /**
     * First hrlmsetting row for the company; subPeriodProrata reads leavecommence, proratamonths
     * and carryforwarperiod from it.
     */
    private static SoapObject sopSetting;
    /**
     * Rows of hrlmeventleave for the company ordered by leavetype; the code indexes it with
     * spinner position minus 3, so position 3 reads row 0 and position 7 reads row 4.
     */
    private static SoapObject soLeavetype;
    /**
     * Rows of the same leave type in the selected year, fetched by the leave type handler and read
     * again by subPeriodProrata for carry-forward expiry.
     */
    private static SoapObject soLeaveUtilized;
    /**
     * Leave addition entries (inputtype 3) dated within the selected year; subPeriodProrata counts
     * only those dated on or before the chosen end date.
     */
    private static SoapObject soLeaveAddition;
    //time zone
    private static DateTimeZone   dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
    //variables
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    /**
     * Set by the date buttons before the picker opens, so the shared datePickerListener knows
     * which field receives the date.
     */
    private static String strButtonID;
    private static String[] strItemList;
    private static int intIndex;
    private static String strSqlCommand;
    private static String[] strParameter;
    private static Object objObject;
    private static int intQueryResultLimit;
    private static String strParentActivity;
    /**
     * Scratch float for the amount being computed; each block resets or overwrites it before use.
     */
    private static float decObject;
    /**
     * Carry-forward days saved by the leave type handler so that subPeriodProrata can add them to
     * the balance later.
     */
    private static float decLeaveCarryForward;
    private static String strObject;
    /**
     * Task id of the shown request as text; it is set from preferences in onResume or from the
     * server reply in subSave, and used in every taskid query.
     */
    private static String strTaskid;
    private static DateDialog ddDateDialog;
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds a date picker for either one.
     */
    static final int DATE_DIALOG_ID1 = 111;
    static final int DATE_DIALOG_ID2 = 222;
    private static int intStaffid;
    private static String strStaffid;
    private static String strCompcode;
    /**
     * Shared scratch dates that several methods overwrite; subPeriodProrata and the date handlers
     * declare locals with the same names instead of using these.
     */
    private static DateTime dateBegin;
    private static DateTime dateEnd;
    /**
     * Read by the leave type handler, subCancel and subSave to choose queries and to decide
     * whether the record already has an itemid.
     */
    private static int intFormEditMode;
    private static int intTaskID;
    /**
     * One calendar instance shared by every picker callback; it keeps the last picked date.
     */
    private static Calendar cldCalendar = java.util.Calendar.getInstance();
    private DatePicker dpDatePicker;

    /**
     * Runs when a picker date is confirmed: it stores the date in cldCalendar, writes it as
     * dd/MM/yyyy into the field named by strButtonID, then runs that field's recalculation.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            cldCalendar.set(java.util.Calendar.YEAR, selectedYear);
            cldCalendar.set(java.util.Calendar.MONTH, selectedMonth);
            cldCalendar.set(java.util.Calendar.DAY_OF_MONTH, selectedDay);
            String str = String.valueOf(cldCalendar);
            SimpleDateFormat  sdfDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            switch (strButtonID){
                case "btnDatebegin":
                    // The text is written first because the handler called next parses the field
                    // it was just given.
                    txtDatebegin.setText(sdfDateFormat.format(cldCalendar.getTime()));
                    txtDatebegin_setOnClickListener();
                    break;
                case "btnDateend":
                    txtDateend.setText(sdfDateFormat.format(cldCalendar.getTime()));
                    txtDateend_setOnClickListener();
                    break;
            }
            // Mirrors the chosen date onto the inline dpDatePicker without attaching a change
            // listener.
            dpDatePicker.init(selectedYear, selectedMonth, selectedDay, null);
        }
    };
    //widgets
    private LinearLayout llPeriod;
    private LinearLayout llImage;
    private LinearLayout llClinicalInfo;
    private TextView tvDocno;
    private TextView tvYear;
    private TextView tvName;
    private TextView tvLeavetype;
    private Button btnDatebegin;
    private Button btnDateend;
    private Button btnAttachImage;
    private TextView tvLeavedays;
    private TextView tvAvailableBalance;
    private CheckBox cbxHalfday;
    private TextView tvClinicname;
    private TextView tvMedicalcertno;
    private TextView tvYearlyEntitlement;
    private TextView tvPeriodProrata;
    private TextView tvLeaveCarryForward;
    private TextView tvLeaveAddition;
    private TextView tvLeaveUtilized;
    private EditText txtDocno;
    private Spinner ddlYear;
    private EditText txtName;
    private Spinner ddlLeavetype;
    private EditText txtDatebegin;
    private EditText txtDateend;
    private EditText txtLeavedays;
    private EditText txtAvailableBalance;
    private EditText txtRemarks;
    private EditText txtClinicname;
    private EditText txtMedicalcertno;
    private EditText txtYearlyEntitlement;
    private EditText txtPeriodProrata;
    private EditText txtLeaveCarryForward;
    private EditText txtLeaveAddition;
    private EditText txtLeaveUtilized;
    private Button btnClinicalInfoEdit;
    private Button btnClinicalInfoCancel;
    private Spinner ddlCompcode;
    private Button btnEdit;
    private Button btnCancel;
    private Button btnSubmit;
    private Button btnVoid;
    private Spinner ddlTaskstage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_submission);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setLogo(R.mipmap.cwdpi);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);

        // Every widget is looked up once here; later methods use these fields directly, so they
        // must be set before onResume's runnable fills the form and binds listeners.
        llPeriod = findViewById(R.id.llPeriod);
        llImage = findViewById(R.id.llImage);
        llClinicalInfo = findViewById(R.id.llClinicalInfo);
        tvDocno = findViewById(R.id.tvDocno);
        tvYear = findViewById(R.id.tvYear);
        tvName = findViewById(R.id.tvName);
        tvLeavetype = findViewById(R.id.tvLeavetype);
        btnDatebegin = findViewById(R.id.btnDatebegin);
        btnDateend = findViewById(R.id.btnDateend);
        btnAttachImage =findViewById(R.id.btnAttachImage);
        tvLeavedays = findViewById(R.id.tvLeavedays);
        tvAvailableBalance = findViewById(R.id.tvAvailableBalance);
        cbxHalfday = findViewById(R.id.cbxHalfday);
        tvClinicname = findViewById(R.id.tvClinicname);
        tvMedicalcertno = findViewById(R.id.tvMedicalcertno);
        tvYearlyEntitlement = findViewById(R.id.tvYearlyEntitlement);
        tvPeriodProrata = findViewById(R.id.tvPeriodProrata);
        tvLeaveCarryForward = findViewById(R.id.tvLeaveCarryForward);
        tvLeaveAddition = findViewById(R.id.tvLeaveAddition);
        tvLeaveUtilized = findViewById(R.id.tvLeaveUtilized);
        txtDocno = findViewById(R.id.txtDocno);
        ddlYear = findViewById(R.id.ddlYear);
        txtName = findViewById(R.id.txtName);
        ddlLeavetype = findViewById(R.id.ddlLeavetype);
        txtDatebegin = findViewById(R.id.txtDatebegin);
        txtDateend = findViewById(R.id.txtDateend);
        txtLeavedays = findViewById(R.id.txtLeavedays);
        txtAvailableBalance = findViewById(R.id.txtAvailableBalance);
        txtRemarks = findViewById(R.id.txtRemarks);
        txtClinicname = findViewById(R.id.txtClinicname);
        txtMedicalcertno = findViewById(R.id.txtMedicalcertno);
        txtYearlyEntitlement = findViewById(R.id.txtYearlyEntitlement);
        txtPeriodProrata = findViewById(R.id.txtPeriodProrata);
        txtLeaveCarryForward = findViewById(R.id.txtLeaveCarryForward);
        txtLeaveAddition = findViewById(R.id.txtLeaveAddition);
        txtLeaveUtilized = findViewById(R.id.txtLeaveUtilized);
        btnClinicalInfoEdit =  findViewById(R.id.btnClinicalInfoEdit);
        btnClinicalInfoCancel =  findViewById(R.id.btnClinicalInfoCancel);
        btnEdit = findViewById(R.id.btnEdit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnVoid = findViewById(R.id.btnVoid);
        ddlTaskstage = findViewById(R.id.ddlTaskstage);
        // Inline calendar that is kept in step with the last picked date.
        dpDatePicker =findViewById(R.id.dpDatePicker);

        // The helpers and the handler are created here because onResume, which runs next, uses
        // them at once.
        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);
        hdHandler = new Handler();

        // Which screen opened this one; subBack returns to LeaveApproval only when this extra
        // equals LeaveApproval.
        strParentActivity = getIntent().getStringExtra("activity");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");

        // Captions are looked up from dbHelper by key, so the labels follow the stored caption
        // set.
        setTitle(dbHelper.getCaption(this, "LEAVESUBMISSION"));
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvName.setText(dbHelper.getCaption(this, "EMPLOYEENAME"));
        tvLeavetype.setText(dbHelper.getCaption(this, "LEAVETYPE"));
        btnDatebegin.setText(dbHelper.getCaption(this, "DATEBEGIN"));
        tvYear.setText(dbHelper.getCaption(this, "CALENDARYEAR"));
        btnDateend.setText(dbHelper.getCaption(this, "DATEEND"));
        tvLeavedays.setText(dbHelper.getCaption(this, "DAYSREQUIRED"));
        tvAvailableBalance.setText(dbHelper.getCaption(this, "AVAILABLEDAYS"));
        tvClinicname.setText(dbHelper.getCaption(this, "CLINICNAME"));
        tvMedicalcertno.setText(dbHelper.getCaption(this, "MEDICALCERTNO"));
        cbxHalfday.setText(dbHelper.getCaption(this, "HALFDAY"));
        txtRemarks.setHint(dbHelper.getCaption(this, "REMARKS"));
        btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        tvYearlyEntitlement.setText(dbHelper.getCaption(this, "YEARLYENTITLEMENT"));
        tvPeriodProrata.setText(dbHelper.getCaption(this, "PERIODPRORATA"));
        tvLeaveCarryForward.setText(dbHelper.getCaption(this, "LEAVECARRYFORWARD"));
        tvLeaveAddition.setText(dbHelper.getCaption(this, "LEAVEADDITION"));
        tvLeaveUtilized.setText(dbHelper.getCaption(this, "LEAVEUTILIZED"));
        btnSubmit.setText(dbHelper.getCaption(this, "SUBMIT"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnVoid.setText(dbHelper.getCaption(this, "VOID"));

        // Fields filled by calculation or by the server stay read-only; subFormEditMode never
        // enables them.
        txtDocno.setEnabled(false);
        txtName.setEnabled(false);
        txtDatebegin.setEnabled(false);
        txtDateend.setEnabled(false);
        txtLeavedays.setEnabled(false);
        txtYearlyEntitlement.setEnabled(false);
        txtAvailableBalance.setEnabled(false);
        txtLeaveUtilized.setEnabled(false);
        txtLeaveAddition.setEnabled(false);
        txtLeaveCarryForward.setEnabled(false);
        txtPeriodProrata.setEnabled(false);
    }


    /**
     * Applies the widget states for a form mode and records the mode in intFormEditMode. The
     * spinner selections must already be set, because the clinical section and the mode 3 button
     * rules read the leave type and task stage positions.
     */
    private void subFormEditMode(int editmode){
        //FORM EDIT MODE
        //1=added 2=edit 3=view
        intFormEditMode = editmode;
        switch (editmode) {
            // Add mode: only the year and leave type are open; the period and clinical sections
            // appear once the leave type handler runs.
            case 1://added
                txtName.setEnabled(false);
                ddlYear.setEnabled(true);
                ddlLeavetype.setEnabled(true);
                llPeriod.setVisibility(View.GONE);
                llClinicalInfo.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnVoid.setEnabled(false);
                ddlTaskstage.setEnabled(false);
                llImage.setVisibility(View.GONE);
                break;
            // Edit mode: year and type are locked and the period fields open; position 3 of the
            // leave type spinner is the MEDICALLEAVE entry, the only type that shows clinical
            // fields.
            case 2:
                txtName.setEnabled(false);
                ddlYear.setEnabled(false);
                ddlLeavetype.setEnabled(false);
                llPeriod.setVisibility(View.VISIBLE);
                btnDatebegin.setEnabled(true);
                btnDateend.setEnabled(true);
                cbxHalfday.setEnabled(true);
                txtRemarks.setEnabled(true);
                if (ddlLeavetype.getSelectedItemPosition() == 3) {
                    llClinicalInfo.setVisibility(View.VISIBLE);
                    txtClinicname.setEnabled(true);
                    txtMedicalcertno.setEnabled(true);
                }else {
                    llClinicalInfo.setVisibility(View.GONE);
                }
                btnSubmit.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnVoid.setEnabled(false);
                btnSubmit.setEnabled(true);
                llImage.setVisibility(View.GONE);
                break;
            case 3: //view
                txtName.setEnabled(false);
                ddlYear.setEnabled(false);
                ddlLeavetype.setEnabled(false);
                llPeriod.setVisibility(View.VISIBLE);
                btnDatebegin.setEnabled(false);
                btnDateend.setEnabled(false);
                cbxHalfday.setEnabled(false);
                txtRemarks.setEnabled(false);
                if (ddlLeavetype.getSelectedItemPosition() == 3) {
                    llClinicalInfo.setVisibility(View.VISIBLE);
                    txtClinicname.setEnabled(false);
                    txtMedicalcertno.setEnabled(false);
                } else {
                    llClinicalInfo.setVisibility(View.GONE);
                }
                btnSubmit.setEnabled(false);
                btnEdit.setEnabled(true);
                btnCancel.setEnabled(false);
                btnVoid.setEnabled(true);
                llImage.setVisibility(View.GONE);
                //disable based on task stage
                if (!ddlLeavetype.getSelectedItem().equals("") && (ddlTaskstage.getSelectedItemPosition() == 0 || ddlTaskstage.getSelectedItemPosition() == 5)) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }
                // Edit and Void are likewise limited to stages 0 and 5.
                if (ddlTaskstage.getSelectedItemPosition() != 0 && ddlTaskstage.getSelectedItemPosition() != 5) {
                    btnEdit.setEnabled(false);
                    btnVoid.setEnabled(false);
                }
                if (ddlTaskstage.getSelectedItemPosition() == 6) {
                    btnVoid.setEnabled(false);
                }
                //document
                if (ddlTaskstage.getSelectedItemPosition() == 1) {
                    llImage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Loads the leave record for strTaskid and copies it into the form, using the first returned
     * row. The stored leavetype and taskstage codes serve directly as spinner positions, so
     * ddlLeavetypeDatabind and ddlTaskStageDataBind must have bound the spinners first.
     */
    private void subFormFillData() {
        strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopLeavetrnx = (SoapObject) soSoapObject.getProperty(0);
        txtDocno.setText(sopLeavetrnx.getProperty("docno").toString().trim());
        txtName.setText(sopLeavetrnx.getProperty("name").toString().trim());
        ddlLeavetype.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()));
        // Server dates are converted to the dd/MM/yyyy text that the rest of the form parses.
        txtDatebegin.setText(spSystemProcedure.dateSoapObjectTODMY(sopLeavetrnx.getProperty("datebegin").toString()));
        txtDateend.setText(spSystemProcedure.dateSoapObjectTODMY(sopLeavetrnx.getProperty("dateend").toString()));
        txtLeavedays.setText(sopLeavetrnx.getProperty("leavedays").toString().trim());
        // Both checks parse the same flag; any text other than true, in any case, leaves the box
        // unchecked.
        if (Boolean.parseBoolean(sopLeavetrnx.getProperty("halfday").toString().trim()) == false) {
            cbxHalfday.setChecked(false);
        }
        if (Boolean.parseBoolean(sopLeavetrnx.getProperty("halfday").toString().trim()) == true) {
            cbxHalfday.setChecked(true);
        }
        ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString().trim()));
        // The stage spinner only displays the stored stage and is not user-editable here.
        ddlTaskstage.setEnabled(false);
        txtRemarks.setText(sopLeavetrnx.getProperty("remarks").toString().trim());
        //medical leave: clinical info
        if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()) == 3) {
            // subSoapObjectFindProperty guards these optional columns, so a missing clinic name or
            // certificate number shows as empty text instead of being read.
            if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "clinicname")) {
                txtClinicname.setText(sopLeavetrnx.getProperty("clinicname").toString().trim());
            } else {
                txtClinicname.setText("");
            }
            if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "medicalcertno")) {
                txtMedicalcertno.setText(sopLeavetrnx.getProperty("medicalcertno").toString().trim());
            } else {
                txtMedicalcertno.setText("");
            }
            llClinicalInfo.setVisibility(View.VISIBLE);
            // Clinical details can be updated only once the request is SUBMITTED (stage position
            // 1); the cancel button stays hidden until editing starts.
            if (ddlTaskstage.getSelectedItemPosition() == 1) {
                btnClinicalInfoEdit.setEnabled(true);
                btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
                btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
            } else {
                btnClinicalInfoEdit.setEnabled(false);
                btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
            }
        } else {
            llClinicalInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new request. Without a connection it shows the disconnect dialog and starts polling
     * instead; otherwise it registers an ADD action and switches to add mode.
     */
    private void subAdd(){
        if(!spSystemProcedure.isConnected(this)){
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        //req registration
        strObject = spSystemProcedure.requestregister(this, 1, 0, "ADD", "", "Android", "", "HR", "LEAVESUBMISSION");
        // The register number is kept in preferences under strRegisterNumber, which is where
        // subVoid reads it back.
        spUserSettings.edit().putString("strRegisterNumber", strObject).apply();
        subFormEditMode(1);
    }

    /**
     * Registers an EDIT action like subAdd, switches to mode 2, then reruns the leave type
     * handler, which in this mode excludes the record's own itemid from utilized days.
     */
    private void subEdit(){
        if(!spSystemProcedure.isConnected(this)){
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        //req registration
        strObject = spSystemProcedure.requestregister(this, 1, 0, "EDIT", "", "Android", "", "HR", "LEAVESUBMISSION");
        spUserSettings.edit().putString("strRegisterNumber", strObject).apply();
        subFormEditMode(2);
        ddlLeavetype_setOnItemSelectedListener();
    }

    /**
     * Cancelling a new request leaves for Outbox; cancelling an edit reloads the record from the
     * server, dropping unsaved changes, and returns to view mode.
     */
    private void subCancel(){
        System.gc();
        if(intFormEditMode == 1){
            // The pending runnable is removed before leaving so it cannot run against a finished
            // screen.
            hdHandler.removeCallbacks(rnbActivityRefresh);
            //go back to previous activity screen
            Intent intent = new Intent(this, Outbox.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            subFormFillData();
            subFormEditMode(3);
        }
    }

    /**
     * Voids the shown request. It registers a VOID action, marks the record with stage 6 (VOID in
     * the stage list), status 3 and the server's current date, sends a second registration call
     * with 3 and the saved number, then reloads in view mode.
     */
    private void subVoid() {
        if (!spSystemProcedure.isConnected(this)) {
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        //req registration
        strObject = spSystemProcedure.requestregister(this, 1, 0, "VOID", "", "Android", "", "HR", "LEAVESUBMISSION");
        spUserSettings.edit().putString("strRegisterNumber", strObject).apply();
        strSqlCommand = "UPDATE hrlmleavetrnx SET datevoid=GETDATE(), taskstage=6, status=3 WHERE taskid=" + strTaskid;
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The number is read back from preferences, so the putString above must come first.
        strObject = spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
        subFormFillData();
        subFormEditMode(3);
    }

    /**
     * Recomputes the balance panel and the default dates for the chosen leave type and year. It
     * does nothing for the blank entry or in view mode, so a selection made while loading a record
     * runs no queries. soLeavetype, sopEmployee and strStaffid must be loaded first, and in edit
     * mode sopLeavetrnx as well.
     */
    private void ddlLeavetype_setOnItemSelectedListener(){
        if(ddlLeavetype.getSelectedItemPosition() == 0){
            return;
        }
        if(intFormEditMode == 3){
            return;
        }
        if(!spSystemProcedure.isConnected(this)){
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        // Year and type are locked once chosen; the user must cancel to choose again.
        ddlYear.setEnabled(false);
        ddlLeavetype.setEnabled(false);
        llPeriod.setVisibility(View.VISIBLE);
        btnDatebegin.setEnabled(true);
        btnDateend.setEnabled(true);
        // Start of the selected year at midnight in the Asia/Kuala_Lumpur zone; the queries below
        // bound the year as on or after this point and before the same point a year later.
        dateBegin = new DateTime(Integer.parseInt(ddlYear.getSelectedItem().toString()),1,1,0,0,0,dtzMALAYSIA);
        if(ddlLeavetype.getSelectedItemPosition() == 3){
            llClinicalInfo.setVisibility(View.VISIBLE);
            btnClinicalInfoEdit.setEnabled(false);
            btnClinicalInfoCancel.setEnabled(false);
        }else{
            llClinicalInfo.setVisibility(View.GONE);
        }
        // Remarks open for positions 1, 2, 4 and 7 (annual, unpaid, hospitalization,
        // compassionate); half day opens only for annual, unpaid and medical.
        if(ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2 || ddlLeavetype.getSelectedItemPosition() == 4 || ddlLeavetype.getSelectedItemPosition() == 7){
            txtRemarks.setEnabled(true);
        }
        if((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2) || (ddlLeavetype.getSelectedItemPosition() == 3)){
            cbxHalfday.setEnabled(true);
        }

        //calculate utilized leave
        if((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2) || (ddlLeavetype.getSelectedItemPosition() == 3) || (ddlLeavetype.getSelectedItemPosition() == 4)) {
            int intLeavetype;
            if((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2)) {
                intLeavetype = 1;
            }else{
                intLeavetype = ddlLeavetype.getSelectedItemPosition();
            }
            // In add mode every non-voided record of the type within the year counts.
            if(intFormEditMode == 1){
                strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid +
                        " AND leavetype=" + Integer.toString(intLeavetype) +
                        " AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                        " AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateBegin.plusYears(1)) + "'" +
                        " AND datevoid IS NULL" +
                        " ORDER BY datebegin";
            } else {
                // In edit mode the record being edited is excluded by its itemid, so its old days
                // are not counted against itself.
                strObject = sopLeavetrnx.getProperty("itemid").toString();
                strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid +
                        " AND leavetype=" + Integer.toString(intLeavetype) +
                        " AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                        " AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateBegin.plusYears(1)) + "'" +
                        " AND datevoid IS NULL AND itemid<>" + strObject +
                        " ORDER BY datebegin";
            }
            // The rows are kept in soLeaveUtilized for the annual branch below and for
            // subPeriodProrata.
            soLeaveUtilized = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized, "leavedays");
            txtLeaveUtilized.setText(String.format("%,.2f", decObject));
        } else{
            txtLeaveUtilized.setText("");
        }
        //calculate available leave
        if((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2)){
            decObject = 0;
            //yearly entitlement
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND inputtype=1";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // An empty SUM row has no property, so the value falls back to 0.
            if(sopProperty.getPropertyCount() > 0) {
                decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
            }else{
                decObject = 0;
            }
            txtYearlyEntitlement.setText(String.format("%,.2f", decObject));
            // The prorated entitlement here and the balance further down start at 0.00;
            // subPeriodProrata replaces them once dates are set.
            txtPeriodProrata.setText("0.00");

            //leave brought forward
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND inputtype=2";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(sopProperty.getPropertyCount() > 0) {
                decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
            }else{
                decObject = 0;
            }
            // Kept in a field because subPeriodProrata adds it to the balance later.
            decLeaveCarryForward = decObject;
            txtLeaveCarryForward.setText(String.format("%,.2f", decObject));

            //leave addition
            strSqlCommand = "SELECT * FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                                                                                   " AND dateentry<'" + spSystemProcedure.dateDateTimeToMDY(dateBegin.plusYears(1)) + "'" +
                                                                                   " AND inputtype=3";
            // Rows are kept rather than a SUM so that subPeriodProrata can count only additions
            // dated before the end date.
            soLeaveAddition = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            decObject = spSystemProcedure.subSoapObjectCompute(soLeaveAddition, "leavedays");
            txtLeaveAddition.setText(String.format("%,.2f", decObject));

            //leave utilized
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND inputtype>3";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(sopProperty.getPropertyCount() > 0) {
                Float.parseFloat(sopProperty.getProperty(0).toString());
            }
            decObject = 0;
            // Utilized days are summed again from the rows fetched above, leaving out rows whose
            // leavetype is 2.
            for(int i=0; i<soLeaveUtilized.getPropertyCount(); i++) {
                sopProperty = (SoapObject) soLeaveUtilized.getProperty(i);
                if(Integer.parseInt(sopProperty.getProperty("leavetype").toString()) != 2){
                    decObject = decObject + Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                }
            }
            txtLeaveUtilized.setText(String.format("%,.2f", decObject));
            txtAvailableBalance.setText("0.00");
        }else if((ddlLeavetype.getSelectedItemPosition() == 3) || (ddlLeavetype.getSelectedItemPosition() == 4)){
            //yearly entitlement
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmeventleave WHERE leavetype=" + Integer.toString(ddlLeavetype.getSelectedItemPosition()) + " AND compcode=N'" + strCompcode + "'";
            // Medical and hospitalization: the entitlement is the company's hrlmeventleave total
            // for that type, and the balance is entitlement minus utilized, so 14 minus 3 gives
            // 11.00 in blue; zero or less shows red.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(sopProperty.getPropertyCount() > 0) {
                decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
            }else{
                decObject = 0;
            }
            txtYearlyEntitlement.setText(String.format("%,.2f",decObject));
            //leave utilized
            decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized, "leavedays");
            txtLeaveUtilized.setText(String.format("%,.2f", decObject));
            // The balance is parsed back from the formatted text fields, so it uses the
            // two-decimal values shown.
            float vDecimal = Float.parseFloat(txtYearlyEntitlement.getText().toString()) - Float.parseFloat(txtLeaveUtilized.getText().toString());
            txtAvailableBalance.setText(String.format("%,.2f", vDecimal));
            if(Float.parseFloat(txtAvailableBalance.getText().toString()) <=0){
                txtAvailableBalance.setTextColor(Color.RED);
            }else {
                txtAvailableBalance.setTextColor(Color.BLUE);
            }
        }
        //date begin
        if(intFormEditMode == 1){
            // Default dates in add mode. sopProperty picks the leave type row: row 3 when present,
            // replaced by row position minus 3 for types above 2, so types 5 to 7 read their own
            // configured length.
            if(soLeavetype.getPropertyCount() > 3) {
                sopProperty = (SoapObject) soLeavetype.getProperty(3);
            }
            if(ddlLeavetype.getSelectedItemPosition() > 2){
                sopProperty = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition()-3);
            }
            // Defaults apply only when the selected year is the current year; for any other year
            // both dates are cleared and the user must pick them.
            if(ddlYear.getSelectedItem().equals(Integer.toString(DateTime.now().getYear()))){
                //date begin
                if(ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2) {
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                    txtDateend.setText(txtDatebegin.getText().toString());
                    // Annual and unpaid also compute the prorated balance for today's date.
                    subPeriodProrata();
                } else if(ddlLeavetype.getSelectedItemPosition() == 3){
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                    txtDateend.setText(txtDatebegin.getText().toString());
                } else if(ddlLeavetype.getSelectedItemPosition() == 4){
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                    txtDateend.setText(txtDatebegin.getText().toString());
                } else if(ddlLeavetype.getSelectedItemPosition() == 5){
                    // Maternity and paternity start 29 days from today and run for the configured
                    // days; stripping .00 lets a value such as 60.00 parse as 60, so the end is
                    // the start plus 59 days.
                    dateBegin = DateTime.now().plusDays(29);
                    dateEnd = dateBegin.plusDays(Integer.parseInt(sopProperty.getProperty("leavedays").toString().replace(".00","")) - 1);
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                    txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                }else if(ddlLeavetype.getSelectedItemPosition() == 6){
                    dateBegin = DateTime.now().plusDays(29);
                    dateEnd = dateBegin.plusDays(Integer.parseInt(sopProperty.getProperty("leavedays").toString().replace(".00","")) - 1);
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                    txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                }else if(ddlLeavetype.getSelectedItemPosition() == 7){
                    // Compassionate leave starts today and runs for its configured length.
                    dateBegin = DateTime.now();
                    dateEnd = dateBegin.plusDays(Integer.parseInt(sopProperty.getProperty("leavedays").toString().replace(".00","")) - 1);
                    txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                    txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                }
                // The day count is inclusive: equal begin and end dates give 0 days between, shown
                // as 1.
                dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
                dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
                int leavedays = Days.daysBetween(dateBegin, dateEnd).getDays();
                txtLeavedays.setText(Integer.toString(leavedays+1));
            } else {
                txtDatebegin.setText("");
                txtDateend.setText("");
            }
        }
    }

    /**
     * Validates the form, sends it to subSubmitLeave, and reloads the saved request in view mode.
     * Checks run in order and the first failure shows a message and stops: invalid dates or
     * missing remarks, an apostrophe in remarks, zero leave days, unpaid leave while a balance
     * remains, then days above the balance.
     */
    public void subSave(){
        String strFieldname = "";
        if(!spSystemProcedure.isDateDMY(txtDatebegin.getText().toString())) {
            strFieldname += " "+btnDatebegin.getText().toString();
        }
        if(!spSystemProcedure.isDateDMY(txtDateend.getText().toString())) {
            strFieldname += " "+btnDateend.getText().toString();
        }
        // Remarks are required for unpaid, hospitalization and compassionate leave.
        if((ddlLeavetype.getSelectedItemPosition() == 2 || ddlLeavetype.getSelectedItemPosition() == 4 || ddlLeavetype.getSelectedItemPosition() == 7) && (txtRemarks.getText().toString().trim().equals(""))) {
            strFieldname += " "+dbHelper.getCaption(this, "REMARKS");
        }
        if(!strFieldname.isEmpty()){
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strFieldname, Toast.LENGTH_LONG).show();
            return;
        }
        if(txtRemarks.getText().toString().trim().contains("'")){
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ILLEGALCHARACTER") + " " + dbHelper.getCaption(this, "REMARKS"), Toast.LENGTH_LONG).show();
            return;
        }
        //working day
        if(Float.parseFloat(txtLeavedays.getText().toString().trim()) == 0){
            // A range with no working days gives 0 leave days and is refused.
            Toast.makeText(this, dbHelper.getCaption(this, "POLS:NOWORKINGDAYDETECTED"), Toast.LENGTH_LONG).show();
            return;
        }
        //unpaid leave
        if(ddlLeavetype.getSelectedItemPosition() == 2 && (Float.parseFloat(txtAvailableBalance.getText().toString().trim()) > 0)) {
            // Unpaid leave is refused while the shown balance is positive; 2.00 available, for
            // example, blocks it.
            Toast.makeText(this, dbHelper.getCaption(this, "POLS:UNPAIDLEAVENOTALLOWED"), Toast.LENGTH_LONG).show();
            return;
        }
        //available balance
        if((ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 3 || ddlLeavetype.getSelectedItemPosition() == 4) && (!txtAvailableBalance.getText().toString().trim().equals("")) && ((Float.parseFloat(txtLeavedays.getText().toString().trim()) > Float.parseFloat(txtAvailableBalance.getText().toString().trim())))){
            // For annual, medical and hospitalization, a request above the balance is refused,
            // such as 3 days against 2.50; an empty balance skips this check.
            Toast.makeText(this, dbHelper.getCaption(this, "POLS:AVAILABLELEAVEINSUFFICIENT"), Toast.LENGTH_LONG).show();
            return;
        }
        // The dates are parsed again from the fields and sent to the server as month-day-year text
        // through dateDMYtoMDY.
        dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString().trim());
        dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString().trim());
        String strDocno = txtDocno.getText().toString();
        String strUserDept = spUserSettings.getString("LoginUserDept", "");
        String strName = txtName.getText().toString();
        String strLeavetype = Integer.toString(ddlLeavetype.getSelectedItemPosition());
        String strLeavetypeCaption = ddlLeavetype.getSelectedItem().toString();
        String strRemarks = txtRemarks.getText().toString();
        String strClinicname = txtClinicname.getText().toString();
        String strMedicalcertno = txtMedicalcertno.getText().toString();
        String strDatebegin = spSystemProcedure.dateDMYtoMDY(txtDatebegin.getText().toString());
        String strDateend = spSystemProcedure.dateDMYtoMDY(txtDateend.getText().toString());
        String strLeavedays = txtLeavedays.getText().toString();
        String strHalfday;
        if (cbxHalfday.isChecked()) {
            strHalfday = "true";
        } else {
            strHalfday =  "false";
        }
        String strTaskstage = Integer.toString(ddlTaskstage.getSelectedItemPosition());
        String strAddedby = strLoginUserCode;
        String strItemid = "";
        // A new request has no itemid yet; edits and resubmits send the loaded record's id.
        if(intFormEditMode != 1){
            strItemid = sopLeavetrnx.getProperty("itemid").toString();
        }
        String strEditmode = String.valueOf(intFormEditMode);
        String strUserid = sopEmployee.getProperty("itemid").toString();
        // The connection is checked after all fields are read, just before the network call.
        if(!spSystemProcedure.isConnected(this)){
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        // Every value is passed as text, and the argument order must match subSubmitLeave's
        // parameters.
        String result = spSystemProcedure.subSubmitLeave(this, strDatebegin, strDateend, strItemid, strHalfday, strName, strEditmode, strCompcode,
                strUserDept, strDocno, strUserid, strTaskid, strLeavetype, strLeavetypeCaption, strRemarks, strClinicname, strMedicalcertno,
                strDatebegin, strDateend, strLeavedays, strTaskstage, strAddedby, strItemid);
        // An empty reply is treated as a connection failure.
        if (result.equals("")) {
            Toast.makeText(this, "Error: Server connection error. Please try again later", Toast.LENGTH_LONG).show();
            return;
        }
        // The reply is split on dots. A first part of Failed carries the reason in the second
        // part; otherwise the second part is the new task id, unless it is ReportNotSet, in which
        // case the id is the third part, so ReportNotSet followed by 42 sets strTaskid to 42.
        String[] resultArray = result.split("\\.");
        if (resultArray[0].equals("Failed")) {
            switch (resultArray[1]) {
                case "DATECONFLICT":
                    Toast.makeText(this, "Error: Date Conflit", Toast.LENGTH_LONG).show();
                    return;
                default:
                    Toast.makeText(this, "Error: Internal database error.", Toast.LENGTH_LONG).show();
                    return;
            }
        }
        if (resultArray[1].equals("ReportNotSet")) {
            Toast.makeText(this, "Leave request has been upload, but the receiver is not set", Toast.LENGTH_LONG).show();
            strTaskid = resultArray[2];
        } else {
            Toast.makeText(this, "Leave request has been upload successfully.", Toast.LENGTH_LONG).show();
            strTaskid = resultArray[1];
        }
        // The record is reloaded from the server so the form shows what was stored, including its
        // new stage.
        subFormFillData();
        subFormEditMode(3);
    }

    /**
     * Hands the current task id to ImageDownload through preferences and passes this screen's name
     * as the activity extra; strTaskid must hold a number.
     */
    private void subAttachImage(){
        spUserSettings.edit().putInt("intTaskid", Integer.parseInt(strTaskid)).apply();
        Intent intent = new Intent(this, ImageDownload.class);
        intent.putExtra("activity", "LeaveSubmission");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Fills the stage spinner with eight captions whose positions are the stored taskstage codes 0
     * to 7, with 7 left blank, and colours the shown text by stage.
     */
    public void ddlTaskStageDataBind(){
        strParameter = new String[8];
        strParameter[0] = dbHelper.getCaption(this, "NEW");
        strParameter[1] = dbHelper.getCaption(this, "SUBMITTED");
        strParameter[2] = dbHelper.getCaption(this, "VERIFIED");
        strParameter[3] = dbHelper.getCaption(this, "APPROVED");
        strParameter[4] = dbHelper.getCaption(this, "PAYMENTISSUED");
        strParameter[5] = dbHelper.getCaption(this, "REJECTED");
        strParameter[6] = dbHelper.getCaption(this, "VOID");
        strParameter[7] = "";
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(adapter);
        ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                //change dropdown item text color
                switch (ddlTaskstage.getSelectedItemPosition()) {
                    case 0:
                        ((TextView) parent.getChildAt(0)).setTextColor(0xFFFFFF00);
                        break;
                    case 1:
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;
                    case 3:
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    case 5:
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.RED);
                        break;
                    case 6:
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Computes the prorated annual entitlement up to the end date, the additions up to that date,
     * the available balance and the carry-forward expiry, writing each into its field. It reads
     * txtYearlyEntitlement, txtLeaveUtilized, decLeaveCarryForward, soLeaveAddition and
     * soLeaveUtilized, so the leave type handler must have run for the same year first.
     */
    public void subPeriodProrata(){
        //date analysis
        DateTime dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
        DateTime dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
        DateTime dateEntry = DateTime.parse(sopEmployee.getProperty("dateemploy").toString().trim());
        DateTime dateConfirm = DateTime.parse(sopEmployee.getProperty("dateconfirm").toString().trim());
        // First month of the year that earns entitlement; 0 means nothing is earned.
        int intMonthEntitlement = 0;
        // A leavecommence of 1 counts from the employment date and other values count from the
        // confirmation date. If that date is on or before both ends of the range, an earlier year
        // gives month 1 and the same year gives its own month, so a confirmation in month 4 of
        // this year gives 4.
        if(Integer.parseInt(sopSetting.getProperty("leavecommence").toString().trim())==1){
            //from employment
            if(!dateEntry.isAfter(dateBegin) && !dateEntry.isAfter(dateEnd)){
                if(dateEntry.getYear() < dateEnd.getYear()){
                    intMonthEntitlement = 1;
                } else {
                    intMonthEntitlement = dateEntry.getMonthOfYear();
                }
            }
        } else{
            if(spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateconfirm")) {
                if (!dateConfirm.isAfter(dateBegin) && !dateConfirm.isAfter(dateEnd)) {
                    if (dateConfirm.getYear() < dateEnd.getYear()) {
                        intMonthEntitlement = 1;
                    } else {
                        intMonthEntitlement = dateConfirm.getMonthOfYear();
                    }
                }
            }
        }
        // An end date after the termination date earns nothing.
        if(spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateterminate")) {
            if (dateEnd.isAfter(DateTime.parse(sopEmployee.getProperty("dateterminate").toString().trim()))) {
                intMonthEntitlement = 0;
            }
        }
        //period prorata
        float vDecimal = Float.parseFloat(txtYearlyEntitlement.getText().toString());
        // proratamonths is the length of one proration period, and each started period earns
        // proratamonths/12 of the yearly amount. With 12 days a year and 3-month periods a unit is
        // 3 days; earning from month 1 to an end in month 5 is 5 months, ceil(5/3) = 2 periods, so
        // 6.00.
        float vTotalMonth = (float) Integer.parseInt(sopSetting.getProperty("proratamonths").toString().trim());
        float vProrataUnit = (vTotalMonth/12 * vDecimal);
        // The month count includes both the first earning month and the end month.
        int intMonthCount = intMonthEntitlement == 0 ? 0 : dateEnd.getMonthOfYear() - intMonthEntitlement + 1;
        double dblPeriods = Math.ceil(intMonthCount / vTotalMonth);
        txtPeriodProrata.setText(String.format("%,.0f", dblPeriods * vProrataUnit) + ".00");
        // The prorated figure is capped at the yearly entitlement; when it would exceed it, the
        // entitlement is shown instead.
        if(Float.parseFloat(txtPeriodProrata.getText().toString()) > vDecimal){
            txtPeriodProrata.setText(Float.toString(vDecimal));
        }

        //leave addition
        float dblLeaveaddition = 0;
        // Only additions dated on or before the end date count, so an addition made later in the
        // year is ignored for an earlier leave.
        for(intIndex=0; intIndex<soLeaveAddition.getPropertyCount(); intIndex++){
            sopProperty = (SoapObject) soLeaveAddition.getProperty(intIndex);
            DateTime dateAddition = DateTime.parse(sopProperty.getProperty("dateentry").toString().trim());
            if(dateAddition.isBefore(dateEnd) || (dateAddition.equals(dateEnd))) {
                dblLeaveaddition+= Float.parseFloat(sopProperty.getProperty("leavedays").toString());
            }
        }
        txtLeaveAddition.setText(String.format("%,.2f",dblLeaveaddition));

        //available balance
        vProrataUnit = Float.parseFloat(txtPeriodProrata.getText().toString()) + decLeaveCarryForward+dblLeaveaddition-Float.parseFloat(txtLeaveUtilized.getText().toString());
        // The balance is prorated entitlement plus carry forward plus additions minus utilized, so
        // 6 + 2 + 1 − 3 gives 6.00.
        txtAvailableBalance.setText(String.format("%,.2f", vProrataUnit));

        //leave carry forward
        vDecimal = decLeaveCarryForward;
        txtLeaveCarryForward.setText(String.format("%,.2f", vDecimal));
        // Unused carry forward expires after month carryforwarperiod, and a period of 0 turns this
        // off. When the end date lies past that month, days on leave ending before the first of
        // the next month are summed, and any unused carry forward is taken off the balance.
        if(vDecimal>0){
            int intMonthCarryForward = Integer.parseInt(sopSetting.getProperty("carryforwarperiod").toString());
            if ((dateEnd.getMonthOfYear() > intMonthCarryForward) && intMonthCarryForward > 0) {
                // Expiry is the first day of the month after carryforwarperiod in the end date's
                // year, so a period of 3 gives the first day of month 4.
                DateTime dateExpiry = new DateTime(dateEnd.getYear(), intMonthCarryForward, 1, 0, 0, 0, dtzMALAYSIA);
                dateExpiry = dateExpiry.plusMonths(1);
                float dblUtilized = 0;
                for (intIndex = 0; intIndex < soLeaveUtilized.getPropertyCount(); intIndex++) {
                    sopProperty = (SoapObject) soLeaveUtilized.getProperty(intIndex);
                    DateTime dateUtilized = DateTime.parse(sopProperty.getProperty("dateend").toString().trim());
                    if (dateUtilized.isBefore(dateExpiry)) {
                        dblUtilized += Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                    }
                }
                // Only the unused part is removed: a carry forward of 2 with 1 day used takes 1
                // off, turning 6.00 into 5.00, and the field shows the EXPIRED caption in grey.
                if (dblUtilized < vDecimal) {
                    txtAvailableBalance.setText(String.format("%,.2f", (vProrataUnit - (vDecimal - dblUtilized))));
                    txtLeaveCarryForward.setText(dbHelper.getCaption(this, "EXPIRED"));
                    txtLeaveCarryForward.setTextColor(Color.GRAY);
                }else{
                    txtLeaveCarryForward.setTextColor(Color.BLACK);
                }
            }
        }
        // Zero or negative balances show red, positive ones blue.
        if(Float.parseFloat(txtAvailableBalance.getText().toString().trim()) <= 0){
            txtAvailableBalance.setTextColor(Color.RED);
        }else {
            txtAvailableBalance.setTextColor(Color.BLUE);
        }
    }

    /**
     * Returns false when the range overlaps another non-voided leave of the staff member, ignoring
     * the record with intItemid, and true when the range is free. For a half day only the begin
     * date is tested: a full-day leave covering it blocks, while existing half days on that date
     * block only when they add up to more than 0.5, so a single earlier half day still allows a
     * second.
     */
    public boolean subTestDateGap(DateTime dateBegin, DateTime dateEnd, int intItemid){
        boolean blAbsence = true;
        if(cbxHalfday.isChecked()){
            //check date begin
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + intStaffid +
                    " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                    " AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND halfday=0" +
                    " AND itemid<>" + intItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(Integer.parseInt(sopProperty.getProperty(0).toString()) > 0){
                blAbsence = false;
            }
            //check half days already taken on the same date
            strSqlCommand = "SELECT SUM(leavedays) AS leavedays FROM hrlmleavetrnx WHERE staffid=" + intStaffid +
                    " AND datevoid IS NULL AND datebegin='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                    " AND dateend='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND halfday=1" +
                    " AND itemid<>" + intItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            decObject = 0;
            if(spSystemProcedure.subSoapObjectFindProperty(sopProperty,"leavedays")) {
                decObject = Float.parseFloat(sopProperty.getProperty("leavedays").toString());
            }
            if(decObject > 0.5){
                blAbsence = false;
            }
        } else {
            //check date begin
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + intStaffid +
                    " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                    " AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                    " AND itemid<>" + intItemid;
            // A full-day range is blocked by any leave covering its begin date, covering its end
            // date, or lying wholly inside it; together these three tests catch every overlap.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(Integer.parseInt(sopProperty.getProperty(0).toString().trim()) > 0){
                blAbsence = false;
            }
            //check date end
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + intStaffid +
                    " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'" +
                    " AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'" +
                    " AND itemid<>" + intItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(Integer.parseInt(sopProperty.getProperty(0).toString().trim()) != 0){
                blAbsence = false;
            }
            //check date between
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + intStaffid +
                    " AND datevoid IS NULL AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'" +
                    " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'" +
                    " AND itemid<>" + intItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if(Integer.parseInt(sopProperty.getProperty(0).toString().trim()) != 0){
                blAbsence = false;
            }
        }
        return blAbsence;
    }

    /**
     * Fills the leave type spinner with a blank entry at 0 and seven captions at 1 to 7, positions
     * that double as stored leavetype codes, then loads the company's hrlmeventleave rows into
     * soLeavetype; strCompcode must already be set.
     */
    private void ddlLeavetypeDatabind(){
        //databind
        strItemList = new String[8];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "ANNUALLEAVE");
        strItemList[2] = dbHelper.getCaption(this, "UNPAIDLEAVE");
        strItemList[3] = dbHelper.getCaption(this, "MEDICALLEAVE");
        strItemList[4] = dbHelper.getCaption(this, "HOSPITALIZATION");
        strItemList[5] = dbHelper.getCaption(this, "MATERNITYLEAVE");
        strItemList[6] = dbHelper.getCaption(this, "PATERNITYLEAVE");
        strItemList[7] = dbHelper.getCaption(this, "COMPANSSIONATELEAVE");
        ArrayAdapter adpLeavetype = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlLeavetype.setAdapter(adpLeavetype);
        //get leavetype compcode
        strSqlCommand = "SELECT * FROM hrlmeventleave WHERE compcode=N'" + strCompcode + "' ORDER BY leavetype";
        soLeavetype = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
    }

    /**
     * Lists the calendar years from the company's earliest employment date to next year and
     * selects the current year; with no employment date it disables Submit and the leave type
     * spinner instead.
     */
    private void ddlYearDatabind(){
        ddlYear.setAdapter(null);
        //year
        strSqlCommand = "SELECT MIN(dateemploy) AS dateemploy FROM employee WHERE compcode=N'"+strCompcode+"'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        if(spSystemProcedure.subSoapObjectFindProperty(sopProperty,"dateemploy")) {
            //date employ
            strObject = sopProperty.getProperty(0).toString().trim();
            dateBegin = DateTime.parse(strObject);
            // An employment date in the future is clamped to today.
            if(dateBegin.isAfter(DateTime.now())){
                dateBegin = DateTime.now();
            }
            // Stepping back by the day of the year lands on the last day of the previous year, and
            // adding one gives the first day of the year; day 69, for example, goes back 69 days
            // and then forward 1.
            dateBegin = dateBegin.plusDays(-dateBegin.getDayOfYear());
            dateBegin = dateBegin.plusDays(1);
            //date end
            dateEnd = DateTime.now().plusYears(1);
            // The count runs from the first day of the start year to a point a year from now: with
            // a start three years back, yearsBetween gives 4, the array holds 5 years, and the
            // loop fills them up to next year.
            Years years = Years.yearsBetween(dateBegin,dateEnd);
            strItemList = new String[years.getYears()+1];
            intIndex = 0;
            do {
                strItemList[intIndex] = Integer.toString(dateBegin.getYear());
                dateBegin = dateBegin.plusYears(1);
                intIndex++;
            } while (dateBegin.isBefore(dateEnd));
            ArrayAdapter adpYear = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
            ddlYear.setAdapter(adpYear);
            // The last entry is next year, so count minus 2 is the current year.
            ddlYear.setSelection(ddlYear.getCount()-2);
        }else{
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:EMPLOYEEINFORMATIONNOTSETUP"), Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(false);
            ddlLeavetype.setEnabled(false);
        }
    }

    /**
     * Counts the days marked as workdays in the employee's calendar between the begin and end
     * fields, both inclusive. A missing calendar code or a range with no calendar rows shows a
     * message, disables Submit and returns 0, which subSave then refuses as having no working day.
     */
    private int subWorkday(){
        // The text anyType{} is removed first, so a value rendered that way counts as empty.
        if(sopEmployee.getProperty("calendar").toString().replace("anyType{}", "").trim().equals("")){
            Toast.makeText(this, "Calendar for the employee not specified. Please contact CSS technician to assist.", Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(false);
            return 0;
        }
        strSqlCommand = "SELECT workday FROM calendardata WHERE date>='"+spSystemProcedure.dateDMYtoMDY(txtDatebegin.getText().toString())+"'" +
                " AND date<='"+spSystemProcedure.dateDMYtoMDY(txtDateend.getText().toString())+"'" +
                " AND code=N'"+sopEmployee.getProperty("calendar").toString().trim()+"'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        //count working days
        if(soSoapObject.getPropertyCount()>0) {
            int intDayCount = 0;
            for (int i = 0; i < soSoapObject.getPropertyCount(); i++) {
                sopProperty = (SoapObject) soSoapObject.getProperty(i);
                if (Boolean.parseBoolean(sopProperty.getProperty("workday").toString()) == true) {
                    intDayCount++;
                }
            }
            return intDayCount;
        }else{
            Toast.makeText(this, "Working Calendar for the specified date range not available. Please contact CSS technician to assist.", Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(false);
            return 0;
        }
    }

    /**
     * Checking half day forces a one-day range of 0.50 days; unchecking sets 1 day without
     * recounting working days.
     */
    private void cbxHalfday_setOnClickListener(){
        cbxHalfday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(cbxHalfday.isChecked()){
                    txtDateend.setText(txtDatebegin.getText().toString());
                    txtLeavedays.setText(String.format("%,.2f", .5));
                }else{
                    txtLeavedays.setText("1");
                }
            }
        });
    }

    /**
     * The button toggles on its caption. UPDATECLINICALINFO starts editing and turns the caption
     * into SAVE; SAVE validates, stores both fields, logs a message to the task's assigned user
     * and switches back.
     */
    private void btnClinicalInfoEdit_setOnClickListener(){
        if(btnClinicalInfoEdit.getText().toString().equals(dbHelper.getCaption(this, "UPDATECLINICALINFO"))){
            txtClinicname.setEnabled(true);
            txtMedicalcertno.setEnabled(true);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "SAVE"));
            btnClinicalInfoCancel.setVisibility(View.VISIBLE);
        }else{
            String strFieldname = "";
            //clinicname
            if(txtClinicname.getText().toString().trim().equals(""))
                strFieldname += " " + tvClinicname.getText().toString();
            //medicalcertno
            if(txtMedicalcertno.getText().toString().trim().equals(""))
                strFieldname += " " + tvMedicalcertno.getText().toString();
            if(!strFieldname.isEmpty()){
                Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strFieldname, Toast.LENGTH_LONG).show();
                return;
            }
            //illegal character analysis
            if(spSystemProcedure.subIllegalCharacter(this, txtClinicname, tvClinicname))
                return;
            if(spSystemProcedure.subIllegalCharacter(this, txtMedicalcertno, tvMedicalcertno))
                return;
            // Apostrophes are doubled by sqlStringLiteral because the values sit inside quoted SQL
            // text.
            strSqlCommand = "UPDATE hrlmleavetrnx SET clinicname='"+sqlStringLiteral(txtClinicname.getText().toString().trim()) +
                    "', medicalcertno='"+sqlStringLiteral(txtMedicalcertno.getText().toString().trim())+"'"+
                    " WHERE taskid="+strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            //get approval info
            strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " ORDER BY itemid";
            // The first potasks row of the task, in itemid order, gives the user to notify.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            String strUserid = sopProperty.getProperty("assignuser").toString().trim();
            String strDocno =sopProperty.getProperty("jobdocument").toString().trim();
            spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, strUserid,dbHelper.getCaption(this, "MEDICALLEAVE"),
                    dbHelper.getCaption(this, "UPDATECLINICALINFO"), "");
            //update button caption
            txtClinicname.setEnabled(false);
            txtMedicalcertno.setEnabled(false);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
            btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL string literal, turning
     * it's into it''s; a null value throws.
     */
    private static String sqlStringLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Restores the clinical fields from the last loaded record, discarding typed changes, and
     * locks them again.
     */
    private void btnClinicalInfoCancel_setOnClickListener(){
        //info
        if(spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "clinicname")){
            txtClinicname.setText(sopLeavetrnx.getProperty("clinicname").toString().trim());
        }else{
            txtClinicname.setText("");
        }
        if(spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "medicalcertno")){
            txtMedicalcertno.setText(sopLeavetrnx.getProperty("medicalcertno").toString().trim());
        }else{
            txtMedicalcertno.setText("");
        }
        //button
        txtClinicname.setEnabled(false);
        txtMedicalcertno.setEnabled(false);
        btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Recalculates after a begin date is picked. The date must fall in the selected year; the end
     * is filled in, or pulled forward so it is not earlier, and then set by leave type before the
     * days are counted. Half day is cleared because the range changed.
     */
    private void txtDatebegin_setOnClickListener(){
        DateTime dtdate = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
        if (dtdate.getYear() != Integer.parseInt(ddlYear.getSelectedItem().toString())) {
            Toast.makeText(this, dbHelper.getCaption(this, "POLS:DATENOTWITHINYEAR"), Toast.LENGTH_LONG).show();
            txtDatebegin.setText("");
            return;
        }
        if(txtDateend.getText().toString().equals("")){
            txtDateend.setText(txtDatebegin.getText().toString());
        }
        DateTime dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
        if(dateEnd.isBefore(dtdate)){
            txtDateend.setText(txtDatebegin.getText().toString());
        }
        int intLeavedays = 0;
        sopProperty = new SoapObject();
        // Types 3 to 7 read their configured length from soLeavetype; the float is truncated, so
        // 60.00 becomes 60.
        if(ddlLeavetype.getSelectedItemPosition() > 2) {
            sopProperty = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition() - 3);
            intLeavedays = (int) Float.parseFloat(sopProperty.getProperty("leavedays").toString());
        }
        // Annual and unpaid also refresh the prorated balance for the new date.
        if(ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2) {
            txtDateend.setText(txtDatebegin.getText().toString());
            subPeriodProrata();
        }else if(ddlLeavetype.getSelectedItemPosition() == 3) {
            txtDateend.setText(txtDatebegin.getText().toString());
        }else if(ddlLeavetype.getSelectedItemPosition() == 4) {
            txtDateend.setText(txtDatebegin.getText().toString());
        }else if(ddlLeavetype.getSelectedItemPosition() == 5) {
            // Fixed-length types end leavedays − 1 days later, so a 60-day leave that starts on
            // day 1 ends on day 60.
            txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dtdate.plusDays(intLeavedays-1)));
        }else if(ddlLeavetype.getSelectedItemPosition() == 6) {
            txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dtdate.plusDays(intLeavedays-1)));
        }else if(ddlLeavetype.getSelectedItemPosition() == 7) {
            txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dtdate.plusDays(intLeavedays-1)));
        }
        // Calendar days are counted inclusively first; annual and unpaid, and other types whose
        // row has workday true, replace this with working days from subWorkday.
        int leavedays = Days.daysBetween(dtdate, spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString())).getDays();
        txtLeavedays.setText(Integer.toString(leavedays+1));
        if((ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2)){
            leavedays = subWorkday () ;
            txtLeavedays.setText(Integer.toString(leavedays));
        }else if(ddlLeavetype.getSelectedItemPosition() > 2){
            if(Boolean.parseBoolean(sopProperty.getProperty("workday").toString()) == true){
                leavedays = subWorkday () ;
                txtLeavedays.setText(Integer.toString(leavedays));
            }
        }
        cbxHalfday.setChecked(false);
    }

    /**
     * Handles a picked end date the same way as the begin handler. The begin date is filled in, or
     * pulled back so it is not later, but the end date is kept as picked for every type.
     */
    private void txtDateend_setOnClickListener(){
        DateTime dtdate = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
        if (dtdate.getYear() != Integer.parseInt(ddlYear.getSelectedItem().toString())) {
            Toast.makeText(this, dbHelper.getCaption(this, "POLS:DATENOTWITHINYEAR"), Toast.LENGTH_LONG).show();
            txtDateend.setText("");
            return;
        }
        if(txtDatebegin.getText().toString().equals("")){
            txtDatebegin.setText(txtDateend.getText().toString());
        }
        DateTime dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
        if(dtdate.isBefore(dateBegin)){
            txtDatebegin.setText(txtDateend.getText().toString());
        }
        sopProperty = new SoapObject();
        // sopProperty stays an empty object for annual and unpaid; its workday flag is read only
        // for types above 2.
        if((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2)) {
            subPeriodProrata();
        }else if(ddlLeavetype.getSelectedItemPosition() > 2){
            sopProperty = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition() -3);
        }
        int leavedays = Days.daysBetween(spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString()), dtdate).getDays();
        txtLeavedays.setText(Integer.toString(leavedays+1));
        if((ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2)){
            leavedays = subWorkday () ;
            txtLeavedays.setText(Integer.toString(leavedays));
        }else if(ddlLeavetype.getSelectedItemPosition() > 2){
            if(Boolean.parseBoolean(sopProperty.getProperty("workday").toString()) == true){
                leavedays = subWorkday () ;
                txtLeavedays.setText(Integer.toString(leavedays));
            }
        }
        cbxHalfday.setChecked(false);
    }

    /**
     * Builds the picker for either date button, opening at today; Joda months run from 1 to 12
     * while the picker's run from 0 to 11, hence the minus one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case DATE_DIALOG_ID1:
                return new DatePickerDialog(
                        txtDatebegin.getContext(),
                        datePickerListener,
                        DateTime.now().getYear(),
                        DateTime.now().getMonthOfYear()-1,
                        DateTime.now().getDayOfMonth());
            case DATE_DIALOG_ID2:
                return new DatePickerDialog(
                        txtDateend.getContext(),
                        datePickerListener,
                        DateTime.now().getYear(),
                        DateTime.now().getMonthOfYear()-1,
                        DateTime.now().getDayOfMonth());
        }
        return null;
    }

    /**
     * Shows a wait dialog and runs subSave, subEdit or subVoid on the main handler after 160 ms,
     * then dismisses the dialog; the runnable is stored in rnbActivityRefresh so that leaving the
     * screen can cancel it.
     */
    private void subProgress(final String strFunction) {
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT..") );
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                switch (strFunction) {
                    case "subSave":
                        subSave();
                        break;
                    case "subEdit":
                        subEdit();
                        break;
                    case "subVoid":
                        subVoid();
                        break;
                }
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    /**
     * On every resume it reloads the employee and settings, rebinds the spinners and listeners,
     * and reopens the form in the mode saved in preferences; while offline it shows the disconnect
     * dialog and polls instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!spSystemProcedure.isConnected(this)) {
            dcDialog = new DisconnectDialog(this, false);
            dcDialog.show();
            subReconnect();
            return;
        }
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT..") );
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                System.gc();
                //get company code
                strSqlCommand = "SELECT * FROM employee WHERE usercode=N'" + strLoginUserCode + "'";
                // The employee row for the login user gives compcode, which the settings, leave
                // type and year queries need.
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);
                if (soSoapObject.getPropertyCount() > 0) {
                    sopEmployee = (SoapObject) soSoapObject.getProperty(0);
                    strCompcode = sopEmployee.getProperty("compcode").toString().trim();
                }
                //get hrlmsetting
                strSqlCommand = "SELECT * FROM hrlmsetting WHERE compcode=N'" + strCompcode + "'";
                SoapObject soSettings = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);
                if (soSoapObject.getPropertyCount() == 0) {
                    Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:EMPLOYEEINFORMATIONNOTSETUP"), Toast.LENGTH_LONG).show();
                    pdProgressDialog.dismiss();
                    return;
                }
                // Without a settings row the form stays unbound, since subPeriodProrata needs
                // sopSetting.
                if (soSettings.getPropertyCount() == 0) {
                    Toast.makeText(LeaveSubmission.this, "Leave Setting not configured. Please get assistance from your system administrator or CSS technicians.", Toast.LENGTH_LONG).show();
                    pdProgressDialog.dismiss();
                    return;
                }
                sopSetting = (SoapObject) soSettings.getProperty(0);
                //databind
                ddlLeavetypeDatabind();
                //year
                ddlYearDatabind();
                //taskstage
                ddlTaskStageDataBind();
                txtName.setText(spUserSettings.getString("LoginUserName", ""));
                strStaffid = sopEmployee.getProperty("itemid").toString();
                // The mode comes from preferences with 3 as the default: mode 1 starts a new
                // request, mode 3 loads intTaskid, and mode 2 loads nothing here.
                intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
                if (intFormEditMode == 1) {
                    subAdd();
                } else if (intFormEditMode == 3) {
                    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                    subFormFillData();
                    subFormEditMode(3);
                }
                //button click listener
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    // Submit, Edit and Void go through subProgress, while Cancel runs at once.
                    public void onClick(View v) {
                        subProgress("subSave");
                    }
                });
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        subProgress("subEdit");
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        subCancel();
                    }
                });
                btnVoid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        subProgress("subVoid");
                    }
                });
                // Listeners are attached after the form is filled, and the leave type handler
                // itself returns at once in view mode.
                ddlLeavetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ddlLeavetype_setOnItemSelectedListener();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                btnDatebegin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id tells datePickerListener which field to fill.
                        strButtonID = "btnDatebegin";
                        ddDateDialog = DateDialog.newInstance("txtDatebegin");
                        showDialog(DATE_DIALOG_ID1);
                    }
                });
                btnDateend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strButtonID = "btnDateend";
                        ddDateDialog = DateDialog.newInstance("txtDateend");
                        showDialog(DATE_DIALOG_ID2);
                    }
                });
                btnClinicalInfoEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnClinicalInfoEdit_setOnClickListener();
                    }
                });
                btnClinicalInfoCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnClinicalInfoCancel_setOnClickListener();
                    }
                });
                btnAttachImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        subAttachImage();
                    }
                });
                cbxHalfday_setOnClickListener();
                dpDatePicker.init(DateTime.now().getYear(), DateTime.now().getMonthOfYear()-1, DateTime.now().getDayOfMonth(),null);
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }


    //ActionBar on Click-----------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                subBack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Device Back on Click-----------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        subBack();
    }

    /**
     * Returns to LeaveApproval when that screen opened this one, otherwise to Outbox, clearing the
     * screens above it, then finishes.
     */
    private void subBack(){
        System.gc();
        // Pending work is cancelled before navigating away.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        if("LeaveApproval".equals(strParentActivity)){
            //go back to leave approval screen
            Intent intent = new Intent(this, LeaveApproval.class);
            intent.putExtra("activity", getClass().getSimpleName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            //go back to previous activity screen
            Intent intent = new Intent(this, Outbox.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending runnable is removed so queued work does not run while the screen is hidden.
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        // The reconnect poll is stopped as well.
        if(timer != null){
            timer.cancel();
        }
    }

    //server connection functions-------------------------------------------------------------------------------
    private void subReconnect(){
        // Cancels pending work and any earlier poll, then checks the connection every 5000 ms
        // starting at once. On reconnect it closes the dialog, stops polling and restarts this
        // screen in a fresh task so that onResume reloads everything.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // This check runs on the timer's thread, not the main thread.
                if(spSystemProcedure.isConnected(LeaveSubmission.this)){
                    dcDialog.dismiss();
                    timer.cancel();
                    hdHandler.removeCallbacks(rnbActivityRefresh);
                    System.gc();
                    Intent intent = new Intent(getApplicationContext(), LeaveSubmission.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }, 0, 5000);
    }
}
