/*
 * Shows one leave request for review and lets the login user approve it, reject it, post a
 * message, update clinical details or close the task, with server data read and written through
 * SystemProcedure calls that take SQL text. onResume posts a delayed loader that resolves the task
 * id (from a notification or from shared preferences), loads the task row, the leave record and
 * the employee, binds the spinners and balance fields, then starts two AsyncTasks: one fetches a
 * fourteen-day team calendar and one counts attached images. subRefreshPage re-reads the leave
 * record and decides which action buttons the login user gets. Approve, reject and message actions
 * run through subProgress, one second after a wait dialog appears. Most state lives in static
 * fields shared by these methods, so the onResume loader must finish before button handlers or
 * calendar drawing read sopPotasks, sopLeavetrnx or dateFirstDatePoint.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.SoapObject;

/**
 * Most data fields below are static, so their values belong to the class rather than to one screen
 * instance and outlive the activity until overwritten by the next load.
 */
public class LeaveApproval extends AppCompatActivity {
    private static DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
    /**
     * Shared preferences opened in onCreate; they supply the connection settings and login user,
     * and they carry task ids between this screen and others under the keys intTaskid and
     * intItemid.
     */
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    /**
     * Helper whose methods run every server query and update on this screen; it is created in
     * onCreate and must exist before onResume's loader runs.
     */
    private static SystemProcedure spSystemProcedure;
    private static SystemManagerGS gsSystemManager;
    /**
     * sopPotasks holds the task row loaded in onResume and is read later by subRefreshPage;
     * sopLeavetrnx holds the current leave record and is replaced whenever subRefreshPage runs;
     * soSoapObject is scratch space reused by most queries.
     */
    private static SoapObject sopPotasks, soSoapObject, sopLeavetrnx, sopProperty, soEmployee, sopEmployee, soCalendardata,
            soLeavetrnx, soLeaveUtilized, soLeaveAddition, sopSetting;
    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;
    /**
     * intImageCount is written by AsynCountImage and read by subViewImage; intIndex is a shared
     * loop counter reused by several methods, so two of those loops must never run at the same
     * time.
     */
    private static int intDirectNotice, intDirectTaskid, intDirectItemid, intIndex, intImageCount;
    private static String[] strItemList, strParameter;
    /**
     * strTaskid and strTaskItemid are set in the onResume loader and spliced into most SQL text;
     * strSqlCommand is scratch text overwritten by each query.
     */
    private static String strWebservice, strServer, strDatabaseName, strLoginUserCode, strLoginUserDept, strTaskid, strTaskItemid, strSqlCommand, strParentActivity, strStaffid, strDefault, strCompcode;
    private static float decObject;
    /**
     * dateFirstDatePoint is the first day of the fourteen-day calendar window, set to one day
     * before the leave begins.
     */
    private static DateTime dateBegin, dateEnd, dateFirstDatePoint;
    private LinearLayout llClinicalInfo;
    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private CheckBox cbxTaskclose, cbxAllEmployees;
    private TextView tvDocno, tvYear, tvName, tvCompcode, tvDeptcode, tvLeavedscp, tvLeavedays, tvAvailableBalance, tvMessage, tvClinicname, tvMedicalcertno, tvYearlyEntitlement, tvPeriodProrata, tvLeaveCarryForward, tvLeaveAddition, tvLeaveUtilized, tvActionZone, tvColorThis, tvColorStt1, tvColorStt2, tvColorWeekend, tvColorHoliday, tvColorToday;
    private EditText txtDocno, txtYear, txtName, txtLeavedscp, txtLeavedays, txtAvailableBalance, txtRemarks, txtMessage, txtClinicname, txtMedicalcertno, txtYearlyEntitlement, txtPeriodProrata, txtLeaveCarryForward, txtLeaveAddition, txtLeaveUtilized;
    private TextView tvTextView, txtActionZone;
    private Spinner ddlTaskstage, ddlCompcode, ddlDeptcode;
    private Button btnClinicalInfoEdit, btnClinicalInfoCancel, btnSubmitMessage, btnApprove, btnReject, btnEdit, btnViewImage;
    private static DateDialog ddDateDialog;
    /**
     * Serialises calendar loads so each AsynLoadCalendar copies one consistent set of the three
     * results below even when several loads run on the thread pool at once.
     */
    private static final Object objCalendarLock = new Object();
    /**
     * Results written by subGetCalendar inside the lock and copied out by the background task
     * before another load can replace them.
     */
    private static SoapObject soCalendarEmployee, soCalendarCalendardata, soCalendarLeavetrnx;

    /**
     * Binds views, reads connection and login settings, and sets every caption from dbHelper; no
     * server data is loaded here, that happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approval);
        ActionBar ab = getSupportActionBar();
        ab.setLogo(R.mipmap.cwdpi);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        //<editor-fold desc="Variable Declaration">
        llClinicalInfo = (LinearLayout) findViewById(R.id.llClinicalInfo);
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvDocno = (TextView) findViewById(R.id.tvDocno);
        tvYear = (TextView) findViewById(R.id.tvYear);
        tvName = (TextView) findViewById(R.id.tvName);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        tvLeavedscp = (TextView) findViewById(R.id.tvLeavedscp);
        tvLeavedays = (TextView) findViewById(R.id.tvLeavedays);
        tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvClinicname = (TextView) findViewById(R.id.tvClinicname);
        tvMedicalcertno = (TextView) findViewById(R.id.tvMedicalcertno);
        tvYearlyEntitlement = (TextView) findViewById(R.id.tvYearlyEntitlement);
        tvPeriodProrata = (TextView) findViewById(R.id.tvPeriodProrata);
        tvLeaveCarryForward = (TextView) findViewById(R.id.tvLeaveCarryForward);
        tvLeaveAddition = (TextView) findViewById(R.id.tvLeaveAddition);
        tvLeaveUtilized = (TextView) findViewById(R.id.tvLeaveUtilized);
        tvActionZone = (TextView) findViewById(R.id.tvActionZone);
        txtActionZone = (TextView) findViewById(R.id.txtActionZone);
        tvColorThis = (TextView) findViewById(R.id.tvColorThis);
        tvColorStt1 = (TextView) findViewById(R.id.tvColorStt1);
        tvColorStt2 = (TextView) findViewById(R.id.tvColorStt2);
        tvColorWeekend = (TextView) findViewById(R.id.tvColorWeekend);
        tvColorHoliday = (TextView) findViewById(R.id.tvColorHoliday);
        tvColorToday = (TextView) findViewById(R.id.tvColorToday);
        ddlTaskstage = (Spinner) findViewById(R.id.ddlTaskstage);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        cbxAllEmployees = (CheckBox) findViewById(R.id.cbxAllEmployees);
        cbxTaskclose = (CheckBox) findViewById(R.id.cbxTaskclose);
        txtDocno = (EditText) findViewById(R.id.txtDocno);
        txtYear = (EditText) findViewById(R.id.txtYear);
        txtName = (EditText) findViewById(R.id.txtName);
        txtLeavedscp = (EditText) findViewById(R.id.txtLeavedscp);
        txtLeavedays = (EditText) findViewById(R.id.txtLeavedays);
        txtAvailableBalance = (EditText) findViewById(R.id.txtAvailableBalance);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        txtClinicname = (EditText) findViewById(R.id.txtClinicname);
        txtMedicalcertno = (EditText) findViewById(R.id.txtMedicalcertno);
        txtYearlyEntitlement = (EditText) findViewById(R.id.txtYearlyEntitlement);
        txtPeriodProrata = (EditText) findViewById(R.id.txtPeriodProrata);
        txtLeaveCarryForward = (EditText) findViewById(R.id.txtLeaveCarryForward);
        txtLeaveAddition = (EditText) findViewById(R.id.txtLeaveAddition);
        txtLeaveUtilized = (EditText) findViewById(R.id.txtLeaveUtilized);
        btnViewImage = (Button) findViewById(R.id.btnViewImage);
        btnClinicalInfoEdit = (Button) findViewById(R.id.btnClinicalInfoEdit);
        btnClinicalInfoCancel = (Button) findViewById(R.id.btnClinicalInfoCancel);
        btnSubmitMessage = (Button) findViewById(R.id.btnSubmitMessage);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnReject = (Button) findViewById(R.id.btnReject);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();
        spSystemProcedure = new SystemProcedure();
        // Helper objects are created here, before onResume's loader needs spSystemProcedure.
        gsSystemManager = new SystemManagerGS();
        //</editor-fold>
        //<editor-fold desc="Global variable">
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        // dbHelper supplies every caption on this screen by key, so all labels follow whatever
        // language its table holds.
        dbHelper = new DBHelper(this);
        // Each setting falls back to an empty string when the preference has never been written.
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        //</editor-fold>
        //<editor-fold desc="Set caption">
        setTitle(dbHelper.getCaption(this, "LEAVEAPPROVAL"));
        // Caption keys used here must exist in dbHelper's table; the label shows whatever
        // getCaption returns for the key.
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvName.setText(dbHelper.getCaption(this, "EMPLOYEENAME"));
        tvLeavedscp.setText(dbHelper.getCaption(this, "LEAVEDSCP"));
        tvYear.setText(dbHelper.getCaption(this, "CALENDARYEAR"));
        tvCompcode.setText(dbHelper.getCaption(this, "COMPANY"));
        tvDeptcode.setText(dbHelper.getCaption(this, "DEPARTMENT"));
        cbxTaskclose.setText(dbHelper.getCaption(this, "CLOSETASK"));
        cbxAllEmployees.setText(dbHelper.getCaption(this, "ALLEMPLOYEES"));
        tvLeavedays.setText(dbHelper.getCaption(this, "DAYSREQUIRED"));
        tvAvailableBalance.setText((dbHelper.getCaption(this, "AVAILABLEDAYS")));
        tvClinicname.setText(dbHelper.getCaption(this, "CLINICNAME"));
        tvMedicalcertno.setText(dbHelper.getCaption(this, "MEDICALCERTNO"));
        // Remarks first shows its caption as placeholder text; the onResume loader overwrites it
        // with the stored remarks.
        txtRemarks.setText(dbHelper.getCaption(this, "REMARKS"));
        tvMessage.setText(dbHelper.getCaption(this, "MESSAGE"));
        btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        tvYearlyEntitlement.setText(dbHelper.getCaption(this, "YEARLYENTITLEMENT"));
        tvPeriodProrata.setText(dbHelper.getCaption(this, "PERIODPRORATA"));
        tvLeaveCarryForward.setText(dbHelper.getCaption(this, "LEAVECARRYFORWARD"));
        tvLeaveAddition.setText(dbHelper.getCaption(this, "LEAVEADDITION"));
        tvLeaveUtilized.setText(dbHelper.getCaption(this, "LEAVEUTILIZED"));
        tvActionZone.setText(dbHelper.getCaption(this, "ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(this, "SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(this, "REJECT"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnApprove.setText(dbHelper.getCaption(this, "APPROVE"));
        tvColorThis.setText(dbHelper.getCaption(this, "THISSUBMISSION"));
        tvColorStt1.setText(dbHelper.getCaption(this, "SUBMITTED"));
        tvColorStt2.setText(dbHelper.getCaption(this, "APPROVED"));
        tvColorWeekend.setText(dbHelper.getCaption(this, "WEEKEND"));
        tvColorHoliday.setText(dbHelper.getCaption(this, "HOLIDAY"));
        tvColorToday.setText(dbHelper.getCaption(this, "TODAY"));
        //</editor-fold>
        txtDocno.setEnabled(false);
        // These fields only display loaded values, so they are disabled for input; the clinic name
        // and certificate fields are switched on only by the clinical info edit button.
        ddlTaskstage.setEnabled(false);
        txtName.setEnabled(false);
        txtRemarks.setEnabled(false);
        txtLeavedays.setEnabled(false);
        txtYearlyEntitlement.setEnabled(false);
        txtAvailableBalance.setEnabled(false);
        txtLeaveUtilized.setEnabled(false);
        txtLeaveAddition.setEnabled(false);
        txtLeaveCarryForward.setEnabled(false);

        txtPeriodProrata.setEnabled(false);
        // Requests a garbage collection before the first load; the same request recurs before
        // later loads and navigation.
        System.gc();
        // Parent activity name decides where back navigation returns; a notification launch
        // overrides it with "Inbox" in onResume.
        strParentActivity = getIntent().getStringExtra("activity");
    }

    /**
     * Re-reads the leave record by task id, syncs the stage spinner, and decides which action
     * buttons the login user sees; it runs after the initial load, after clinical info is saved
     * and after approve or reject.
     */
    private void subRefreshPage() {
        // Replaces sopLeavetrnx with the current server row, so later handlers see the stage and
        // approver just written.
        strSqlCommand = "SELECT * FROM hrlmleavetrnx AS a WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        sopLeavetrnx = ((SoapObject) soSoapObject.getProperty(0));
        // Spinner positions match stage numbers one to one, as laid out in ddlTaskStageDataBind,
        // so the stored stage can be used directly as the selection index.
        ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString()));
        // Task close box is offered only once the stage is past 1; since this runs after the
        // ownership check in onResume's loader, its visibility choice is the one that stays.
        if (Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString()) > 1) {
            cbxTaskclose.setVisibility(View.VISIBLE);
        } else {
            cbxTaskclose.setVisibility(View.INVISIBLE);
        }
        // All three action buttons start hidden and disabled, and each branch below turns on only
        // the ones that apply.
        btnApprove.setVisibility(View.INVISIBLE);
        btnReject.setVisibility(View.INVISIBLE);
        btnClinicalInfoEdit.setVisibility(View.INVISIBLE);
        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);
        btnClinicalInfoEdit.setEnabled(false);
        // At stage 1 both Approve and Reject appear only when the login user matches the value
        // subAssignUserProxy returns for the task's assign user, and the login user is not the
        // submitter in oicsubmit.
        if (ddlTaskstage.getSelectedItemPosition() == 1 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopPotasks.getProperty("assignuser").toString().trim())) && !strLoginUserCode.equals(sopLeavetrnx.getProperty("oicsubmit").toString().trim())) {
            btnApprove.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
            btnApprove.setEnabled(true);
            btnReject.setEnabled(true);
        } else if (ddlTaskstage.getSelectedItemPosition() == 3 && spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "oicapprove")) {
            if (strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopLeavetrnx.getProperty("oicapprove").toString().trim()))) {
                btnReject.setVisibility(View.VISIBLE);
                btnReject.setEnabled(true);
            }
        }
        // Clinical info can be edited only for leave type 3 while the request is still at stage 1.
        if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString()) == 3 && ddlTaskstage.getSelectedItemPosition() == 1) {
            btnClinicalInfoEdit.setVisibility(View.VISIBLE);
            btnClinicalInfoEdit.setEnabled(true);
        }
        // Refreshes the message area for this task so new log entries appear.
        txtActionZone.setText(spSystemProcedure.subMessageZone(LeaveApproval.this, strTaskid));
    }

    /**
     * Writes the task close flag from the checkbox; for leave type 3 closing requires both clinic
     * name and certificate number.
     */
    private void subTaskCloseSetting() {
        if (cbxTaskclose.isChecked()) {
            // When clinical info is incomplete the box is unchecked and nothing is written, so the
            // task stays open.
            if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString()) == 3) {
                if (txtClinicname.getText().toString().trim().equals("") || txtMedicalcertno.getText().toString().trim().equals("")) {
                    Toast.makeText(LeaveApproval.this, dbHelper.getCaption(LeaveApproval.this, "POLS:CLINICINFONOTPROVIDED"), Toast.LENGTH_LONG).show();
                    cbxTaskclose.setChecked(false);
                    return;
                }
            }
            // Closing updates the single task row picked by strTaskItemid, not every row of the
            // task.
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        } else {
            // Unchecking reopens the task by writing 0.
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        }
    }

    /**
     * Fills the stage spinner so that position equals the stored stage number, then colours the
     * selected text by stage.
     */
    public void ddlTaskStageDataBind() {
        // The trailing blank entry makes position 7 selectable; the end-of-line numbers give the
        // stage each position stands for.
        strParameter = new String[]{
                dbHelper.getCaption(this, "NEW")               //0
                , dbHelper.getCaption(this, "SUBMITTED")       //1
                , dbHelper.getCaption(this, "VERIFIED")        //2
                , dbHelper.getCaption(this, "APPROVED")        //3
                , dbHelper.getCaption(this, "PAYMENTISSUED")   //4
                , dbHelper.getCaption(this, "REJECTED")        //5
                , dbHelper.getCaption(this, "VOID")            //6
                , ""};                                         //7
        // The raw ArrayAdapter holds the caption array as it stands, in order, which keeps
        // position equal to stage.
        ArrayAdapter<CharSequence> terminateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(terminateAdapter);
        // Attaching the listener in a posted runnable defers it until the current work on the main
        // thread is done, after the stage selection has been applied.
        ddlTaskstage.post(new Runnable() {
            @Override
            public void run() {
                ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Stages 0, 1, 3, 5 and 6 get their own text colour; stages 2, 4 and 7
                        // keep the adapter's default.
                        int selected = ddlTaskstage.getSelectedItemPosition();
                        switch (selected) {
                            case 0:
                                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.YELLOW);
                                break;
                            case 5:
                                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);
                                break;
                            case 3:
                                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLUE);
                                break;
                            case 1:
                                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                                break;
                            case 6:
                                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Logs the typed message against this task with no recipient, then clears the box and reloads
     * the message area.
     */
    private void btnSubmitMessage_setOnClickListener() {
        // An empty or blank message is refused with a toast that names the message field.
        if (txtMessage.getText().toString().trim().equals("")) {
            Toast.makeText(LeaveApproval.this, dbHelper.getCaption(LeaveApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
            return;
        }
        // subIllegalCharacter returns true to abort; the message is then neither logged nor
        // cleared.
        if (spSystemProcedure.subIllegalCharacter(LeaveApproval.this, txtMessage, tvMessage)) return;
        // Arguments are the task, the sender, an empty recipient, the screen caption as subject,
        // the message caption as kind, and the trimmed text.
        spSystemProcedure.subMessagelogInsert(
                LeaveApproval.this
                , strTaskid
                , strLoginUserCode
                , ""
                , dbHelper.getCaption(LeaveApproval.this, "LEAVEAPPROVAL")
                , dbHelper.getCaption(LeaveApproval.this, "MESSAGE")
                , txtMessage.getText().toString().trim());
        // Clearing happens only after the log insert returns.
        txtMessage.setText("");
        txtActionZone.setText(spSystemProcedure.subMessageZone(LeaveApproval.this, strTaskid));
    }

    /**
     * Fills the company spinner with a blank entry followed by the companies the login user may
     * see, preselects the leave's company, and reloads the calendar when the user changes it.
     */
    private void ddlCompcodeDatabind() {
        ddlCompcode.setAdapter(null);
        // Only companies present in company, hrcompcode and the user's usercomp rows are listed,
        // sorted by code.
        strSqlCommand = "SELECT c.compcode FROM company AS a, hrcompcode AS b, usercomp AS c WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + strLoginUserCode + "' ORDER BY c.compcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        // One slot more than the row count keeps index 0 for the blank "all" entry; with no rows
        // the spinner holds only that blank.
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("compcode").toString().trim();
        }
        ArrayAdapter<CharSequence> ddlItemAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strItemList);
        ddlCompcode.setAdapter(ddlItemAdapter);
        // Requires sopLeavetrnx from the onResume loader, since the default comes from the leave
        // record.
        strDefault = sopLeavetrnx.getProperty("compcode").toString().trim();
        // Selection changes only when the leave's company is in the list; otherwise the blank
        // entry stays selected.
        if (SystemProcedure.subSpinnerFindItemByValue(ddlCompcode, strDefault) >= 0) {
            ddlCompcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
        }
        // Attaching the listener after the default selection keeps the preset choice from being
        // treated as a user change.
        ddlCompcode.post(new Runnable() {
            @Override
            public void run() {
                ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // A blank company ticks the all-employees box and any chosen company
                        // clears it; either way a new calendar load starts.
                        if (ddlCompcode.getSelectedItem().equals("")) {
                            cbxAllEmployees.setChecked(true);
                        } else {
                            cbxAllEmployees.setChecked(false);
                        }
                        // Each change starts its own task on the pool; the calendar lock keeps
                        // overlapping loads from mixing their results.
                        new AsynLoadCalendar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });

    }

    /**
     * Same pattern as ddlCompcodeDatabind, built from the departments the login user may see and
     * defaulting to the leave's department.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);
        strSqlCommand = "SELECT c.deptcode FROM deptcode AS a, userdept AS c WHERE a.deptcode=c.deptcode AND c.usercode=N'" + strLoginUserCode + "' ORDER BY c.deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }
        ArrayAdapter<CharSequence> ddlItemAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strItemList);
        ddlDeptcode.setAdapter(ddlItemAdapter);
        // Needs sopLeavetrnx already loaded, for the same reason as the company default.
        strDefault = sopLeavetrnx.getProperty("deptcode").toString().trim();
        if (SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, strDefault) >= 0) {
            ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
        }
        ddlDeptcode.post(new Runnable() {
            @Override
            public void run() {
                ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (ddlDeptcode.getSelectedItem().equals("")) {
                            cbxAllEmployees.setChecked(true);
                        } else {
                            cbxAllEmployees.setChecked(false);
                        }
                        new AsynLoadCalendar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    /**
     * Keeps the all-employees box ticked whenever the user clicks it, clears both filters on a
     * tick, and reloads the calendar.
     */
    private void cbxAllEmployees_setOnClickListener() {
        // The click has already toggled the box, so an unchecked state means the user tried to
        // clear it; it is ticked again and the filters stay as they are.
        if (!cbxAllEmployees.isChecked()) {
            cbxAllEmployees.setChecked(true);
        } else {
            // Moving both spinners to the blank entry makes subGetCalendar fall through to its
            // all-companies branch.
            ddlCompcode.setSelection(0, false);
            ddlDeptcode.setSelection(0, false);
        }
        // A reload runs in both branches, even when only the tick was restored.
        new AsynLoadCalendar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts attached images for this task through the second-run adapter; called from
     * AsynCountImage off the main thread.
     */
    private int subCountImage() {
        String strSql = "SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
        SoapObject soResult = spSystemProcedure.subWSSqlDataAdapterSecondRun(LeaveApproval.this, strSql);
        // The first column of the first row holds the COUNT(*) value, parsed to an int.
        return Integer.parseInt(((SoapObject) soResult.getProperty(0)).getProperty(0).toString());
    }

    /**
     * Runs in AsynCountImage's sibling task under objCalendarLock: loads the filtered employees,
     * the calendar days and the overlapping leave records for the fourteen-day window into the
     * static results, returning false when no calendar days exist.
     */
    private boolean subGetCalendar() {
        String strFilter = "";
        // Both filters chosen narrows by company and department; one filter narrows by that field
        // alone; neither uses every listed company.
        if (!ddlCompcode.getSelectedItem().toString().equals("") && !ddlDeptcode.getSelectedItem().toString().equals("")) {
            strFilter = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "' AND deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else if (!ddlCompcode.getSelectedItem().toString().equals("")) {
            strFilter = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "'";
        } else if (!ddlDeptcode.getSelectedItem().toString().equals("")) {
            strFilter = "deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else {
            // Builds a list of every company in the spinner after the blank at index 0, for
            // example N'A',N'B', for companies A and B.
            strFilter = "";
            for (int i = 1; i < ddlCompcode.getCount(); i++) {
                strFilter += "N'" + ddlCompcode.getItemAtPosition(i).toString() + "',";
            }
            // Drops the first character and the trailing comma, turning N'A',N'B', into 'A',N'B';
            // with no companies the filter becomes 1=1.
            if (strFilter.length() > 0)
                strFilter = strFilter.substring(1, strFilter.length() - 1);
            if (strFilter.length() > 0) {
                strFilter = " compcode IN (" + strFilter + ")";
            } else {
                strFilter = "1=1";
            }
        }
        // Only employees with no termination date, or one after the first window day, are listed,
        // sorted by name.
        String strSql = "SELECT * FROM employee WHERE " + strFilter + " AND (dateterminate IS NULL OR dateterminate>'" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "') ORDER BY name";
        soCalendarEmployee = spSystemProcedure.subWSSqlDataAdapterSecondRun(LeaveApproval.this, strSql);
        // Window runs fourteen days: if the leave begins on day D, it covers D-1 through D+12,
        // since dateFirstDatePoint is D-1 and the end is thirteen days later.
        DateTime dateBegin = dateFirstDatePoint;
        DateTime dateEnd = dateBegin.plusDays(13);
        // Calendar rows for every calendar code in the window are fetched at once;
        // subCalendarDatabind later keeps only each employee's own code.
        strSql = "SELECT code, date, workday, holiday FROM calendardata WHERE date>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND date<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "' ORDER BY date";
        soCalendarCalendardata = spSystemProcedure.subWSSqlDataAdapterSecondRun(LeaveApproval.this, strSql);
        // Returning false here skips the leave query, so soCalendarLeavetrnx keeps the previous
        // load's value and onPostExecute shows a toast instead of drawing.
        if (soCalendarCalendardata.getPropertyCount() == 0) {
            return false;
        }
        strFilter = "";
        // Joins employee item ids into a comma list such as 12,15,20 for the IN clause.
        for (int i = 0; i < soCalendarEmployee.getPropertyCount(); i++) {
            SoapObject sopItem = (SoapObject) soCalendarEmployee.getProperty(i);
            strFilter += sopItem.getProperty("itemid").toString().trim() + ",";
        }
        // Removes the trailing comma; an empty list becomes 0 in the query so the IN clause stays
        // valid.
        if (strFilter.length() > 0)
            strFilter = strFilter.substring(0, strFilter.length() - 1);
        // AND binds tighter than OR, so the four pairs select leaves that begin inside the window,
        // end inside it, span all of it, or lie wholly within it; voided leaves are excluded, and
        // the join adds the leave type's workday flag.
        strSql = "SELECT a.*, b.workday FROM hrlmleavetrnx AS a "
                + "LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode "
                + "WHERE staffid IN (" + (strFilter.equals("") ? "0" : strFilter) + ")"
                + " AND (datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "')"
                + " AND datevoid IS NULL";
        // Set last, so a true return means all three results come from this same call.
        soCalendarLeavetrnx = spSystemProcedure.subWSSqlDataAdapterSecondRun(LeaveApproval.this, strSql);
        return true;
    }

    /**
     * Draws the team calendar from soEmployee, soCalendardata and soLeavetrnx: a header row and
     * one row per employee, each cell first marked with a code string, then decoded into a colour
     * and label.
     */
    private void subCalendarDatabind() {
        // Name column first, then fourteen day columns; the array must hold fifteen widths because
        // columnWidth[j] is read for j up to 14.
        int[] columnWidth = new int[]{400, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130};
        // Clearing the table first means row index equals employee index plus one, with row 0 as
        // the header.
        tlTableLayout.removeAllViews();
        trTableRow = new TableRow(LeaveApproval.this);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvTextView = new TextView(LeaveApproval.this);
        tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvTextView.setPadding(5, 0, 5, 0);
        tvTextView.setText(dbHelper.getCaption(LeaveApproval.this, "EMPLOYEE"));
        tvTextView.setBackgroundColor(Color.GRAY);
        tvTextView.setTextColor(Color.WHITE);
        tvTextView.setWidth(columnWidth[0]);
        trTableRow.addView(tvTextView);
        // Header labels run day/month from dateFirstDatePoint, one per day for fourteen days.
        DateTime dateBegin = dateFirstDatePoint;
        for (int i = 0, j = 1; i < 14; i++, j++) {
            tvTextView = new TextView(LeaveApproval.this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            tvTextView.setWidth(columnWidth[j]);
            tvTextView.setText(dateBegin.getDayOfMonth() + "/" + dateBegin.getMonthOfYear());
            tvTextView.setGravity(Gravity.CENTER);
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            trTableRow.addView(tvTextView);
            dateBegin = dateBegin.plusDays(1);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        // Each employee row starts with fourteen empty cells; today's cell is yellow and the rest
        // grey.
        for (int i = 0, j = 1; i < soEmployee.getPropertyCount(); i++, j++) {
            sopEmployee = (SoapObject) soEmployee.getProperty(i);
            trTableRow = new TableRow(LeaveApproval.this);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            trTableRow.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            tvTextView = new TextView(LeaveApproval.this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            String strName = sopEmployee.getProperty("name").toString();
            // Names longer than sixteen characters are cut to their first sixteen.
            tvTextView.setText(strName.length() > 16 ? strName.substring(0, 16) : strName);
            tvTextView.setWidth(columnWidth[0]);
            tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            trTableRow.addView(tvTextView);
            // A fresh date per row so each row's today check starts from the window's first day.
            DateTime dateCell = dateFirstDatePoint;
            for (int k = 0, l = 1; k < 14; k++, l++) {
                tvTextView = new TextView(LeaveApproval.this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(columnWidth[l]);
                // Today is found by comparing formatted day strings, so the time of day plays no
                // part.
                if (spSystemProcedure.dateDateTimeToDMY(dateCell).equals(spSystemProcedure.dateDateTimeToDMY(DateTime.now()))) {
                    tvTextView.setBackgroundColor(Color.YELLOW);
                } else {
                    tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
                }
                tvTextView.setGravity(Gravity.CENTER);
                trTableRow.addView(tvTextView);
                dateCell = dateCell.plusDays(1);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
        // Second pass writes a code string into each cell: calendar marks first, then leave
        // records on top.
        for (int i = 0, j = 1; i < soEmployee.getPropertyCount(); i++, j++) {
            SoapObject sopEmployee = (SoapObject) soEmployee.getProperty(i);
            String strCalendar = sopEmployee.getProperty("calendar").toString().trim();
            // Collects this employee's calendar days; rows come back ordered by date, so cursor
            // position k matches day column k+1.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"code", "date", "workday", "holiday"});
            for (int k = 0; k < soCalendardata.getPropertyCount(); k++) {
                SoapObject sopCalendardata = (SoapObject) soCalendardata.getProperty(k);
                if (sopCalendardata.getProperty("code").toString().trim().equals(strCalendar)) {
                    matrixCursor.addRow(new String[]{sopCalendardata.getProperty("code").toString().trim(), sopCalendardata.getProperty("date").toString().trim(), sopCalendardata.getProperty("workday").toString().trim(), sopCalendardata.getProperty("holiday").toString().trim()});
                }
            }
            // Exactly fourteen rows means a full calendar for the window; any other count marks
            // every cell with 4, later drawn black.
            if (matrixCursor.getCount() == 14) {
                for (int k = 0, l = 1; k < 14; k++, l++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(j);
                    tvTextView = (TextView) trTableRow.getChildAt(l);
                    matrixCursor.moveToPosition(k);
                    // Holiday days get 2, non-workdays get 3, and workdays stay empty; a day
                    // flagged both holiday and non-workday shows as holiday.
                    if (Boolean.parseBoolean(matrixCursor.getString(3))) {
                        tvTextView.setText("2");
                    } else if (!Boolean.parseBoolean(matrixCursor.getString(2))) {
                        tvTextView.setText("3");
                    } else tvTextView.setText("");
                }
            } else {
                // With an incomplete calendar only the 4 marks are written here, and the guard in
                // the leave loop below keeps leave from overwriting them.
                for (int l = 1; l <= 14; l++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(j);
                    tvTextView = (TextView) trTableRow.getChildAt(l);
                    tvTextView.setText("4");
                }
            }
            // Only leave records whose staffid matches this employee's itemid are applied to the
            // row.
            for (int k = 0; k < soLeavetrnx.getPropertyCount(); k++) {
                SoapObject sopLeave = (SoapObject) soLeavetrnx.getProperty(k);
                if (sopLeave.getProperty("staffid").toString().trim().equals(sopEmployee.getProperty("itemid").toString().trim())) {
                    // When the join found no leave-type row the workday property is absent, and
                    // the leave counts on workdays only; a false flag lets leave cover weekends
                    // and holidays too.
                    boolean blWorkday = !spSystemProcedure.subSoapObjectFindProperty(sopLeave, "workday") ? true : Boolean.parseBoolean(sopLeave.getProperty("workday").toString());
                    // A leave of exactly 0.5 days is coded as type 0 so the cell shows 0.5 instead
                    // of its type label; 0.5 is exact in float, so the comparison holds.
                    int intLeavetype = (Float.parseFloat(sopLeave.getProperty("leavedays").toString()) == 0.5 ? 0 : Integer.parseInt(sopLeave.getProperty("leavetype").toString()));
                    DateTime dateLoopBegin = DateTime.parse(sopLeave.getProperty("datebegin").toString());
                    DateTime dateLoopEnd = DateTime.parse(sopLeave.getProperty("dateend").toString());
                    // Steps one day at a time from the leave's begin date to its end date
                    // inclusive; days outside the window match no cursor row and write nothing.
                    while (dateLoopBegin.isBefore(dateLoopEnd) || dateLoopBegin.equals(dateLoopEnd)) {
                        // The count guard skips leave marking entirely when the employee's
                        // calendar is incomplete.
                        for (int l = 0; matrixCursor.getCount() == 14 && l < 14; l++) {
                            matrixCursor.moveToPosition(l);
                            if (DateTime.parse(matrixCursor.getString(1)).equals(dateLoopBegin)) {
                                // Leave overwrites the calendar mark only on a workday, or on any
                                // day when the leave type also counts non-workdays.
                                if (Boolean.parseBoolean(matrixCursor.getString(2)) || !blWorkday) {
                                    trTableRow = (TableRow) tlTableLayout.getChildAt(j);
                                    tvTextView = (TextView) trTableRow.getChildAt(l + 1);
                                    // Cell code is a prefix (0 for this task's leave, 1 for
                                    // others), the status, the docno, the type digit and the
                                    // description; for prefix 1, status 2, docno ABCD1234, type 1
                                    // the cell holds 12ABCD12341 plus the description.
                                    if (sopLeave.getProperty("taskid").toString().trim().equals(strTaskid)) {
                                        tvTextView.setText("0" + sopLeave.getProperty("status").toString().trim() + sopLeave.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeave.getProperty("leavedscp").toString().trim());
                                    } else {
                                        tvTextView.setText("1" + sopLeave.getProperty("status").toString().trim() + sopLeave.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeave.getProperty("leavedscp").toString().trim());
                                    }
                                }
                            }
                        }
                        dateLoopBegin = dateLoopBegin.plusDays(1);
                    }
                }
            }
        }
        // Final pass reads each code string, clears the text, and sets colour and label; codes 2,
        // 3 and 4 are calendar marks, while 0 and 1 mean leave.
        for (int i = 1; i < tlTableLayout.getChildCount(); i++) {
            SoapObject sopEmployee = (SoapObject) soEmployee.getProperty(i - 1);
            for (int j = 1; j <= 14; j++) {
                trTableRow = (TableRow) tlTableLayout.getChildAt(i);
                tvTextView = (TextView) trTableRow.getChildAt(j);
                // Trimming means an empty workday cell yields an empty code and keeps its grey or
                // yellow background.
                String strValue = tvTextView.getText().toString().trim();
                tvTextView.setText("");
                tvTextView.setTextColor(Color.WHITE);
                // The first character alone chooses the branch, which is why calendar marks and
                // leave prefixes use different digits.
                String strDay = ((strValue.length() > 0) ? strValue.substring(0, 1) : "");
                // Holiday cells get a salmon background, non-workdays grey, and incomplete
                // calendars black.
                if (strDay.equals("2")) {
                    tvTextView.setBackgroundColor(Color.parseColor("#FA8072"));
                } else if (strDay.equals("3")) {
                    tvTextView.setBackgroundColor(Color.parseColor("#808080"));
                } else if (strDay.equals("4")) {
                    tvTextView.setBackgroundColor(Color.BLACK);
                } else if (!strDay.equals("")) {
                    // Decoding relies on fixed positions: status at index 1, docno at 2 to 9, type
                    // at index 10; so a docno must be exactly eight characters and a status one
                    // character for the type to be read correctly.
                    String strColor = strValue.substring(1, 2);
                    strValue.substring(2, 10);
                    // In the earlier example 12ABCD12341 gives status 2 and type 1, so the cell
                    // turns dark blue and shows AL.
                    String strLeavetype = strValue.substring(10, 11);
                    strValue.substring(11);
                    // Status 1 and 2 each get their own blue; status 2 is the value
                    // subApproveReject writes on approval.
                    switch (strColor) {
                        case "1":
                            tvTextView.setBackgroundColor(Color.parseColor("#4957ff"));
                            break;
                        case "2":
                            tvTextView.setBackgroundColor(Color.parseColor("#262e85"));
                            break;
                    }
                    // This task's own leave overrides the status colour with orange so it stands
                    // out from other requests.
                    if (strDay.equals("0")) {
                        tvTextView.setBackgroundColor(Color.parseColor("#ff5111"));
                    }
                    // Type digits 1 to 7 map to two-letter labels and 0 to the half-day label; any
                    // other digit leaves the text blank.
                    switch (strLeavetype) {
                        case "0":
                            tvTextView.setText("0.5");
                            break;
                        case "1":
                            tvTextView.setText("AL");
                            break;
                        case "2":
                            tvTextView.setText("UL");
                            break;
                        case "3":
                            tvTextView.setText("MC");
                            break;
                        case "4":
                            tvTextView.setText("HL");
                            break;
                        case "5":
                            tvTextView.setText("ML");
                            break;
                        case "6":
                            tvTextView.setText("PL");
                            break;
                        case "7":
                            tvTextView.setText("CL");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the same fourteen-day table as subCalendarDatabind, but fetches its data on the
     * caller's thread and from a given start date, with toast feedback when no calendar exists.
     */
    private void subTableDatabind(DateTime dateBegin) {
        String strFilter = "";
        // Same filter choice as subGetCalendar for the two spinners.
        if (!ddlCompcode.getSelectedItem().toString().equals("") && !ddlDeptcode.getSelectedItem().toString().equals("")) {
            strFilter = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "' AND deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else if (!ddlCompcode.getSelectedItem().toString().equals("")) {
            strFilter = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "'";
        } else if (!ddlDeptcode.getSelectedItem().toString().equals("")) {
            strFilter = "deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else {
            strFilter = "";
            for (intIndex = 1; intIndex < ddlCompcode.getChildCount(); intIndex++) {
                strFilter += "N'" + ddlCompcode.getChildAt(intIndex).toString() + "',";
            }
            if (strFilter.length() > 0)
                strFilter = strFilter.substring(1, strFilter.length() - 1);
            if (strFilter.length() > 0) {
                strFilter = " compcode IN (" + strFilter + ")";
            } else {
                strFilter = "1=1";
            }
        }
        // The employee result is held in a local that shadows the static soEmployee, so data drawn
        // by the async path is not replaced.
        strSqlCommand = "SELECT * FROM employee WHERE " + strFilter + " AND (dateterminate IS NULL OR dateterminate>'" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "') ORDER BY name";
        SoapObject soEmployee = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        int[] columnWidth = new int[]{400, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130, 130};
        // Table is rebuilt before the calendar check, so with no calendar the header and empty
        // employee rows remain on screen.
        tlTableLayout.removeAllViews();
        trTableRow = new TableRow(LeaveApproval.this);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvTextView = new TextView(LeaveApproval.this);
        tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvTextView.setPadding(5, 0, 5, 0);
        tvTextView.setText(dbHelper.getCaption(LeaveApproval.this, "EMPLOYEE"));
        tvTextView.setBackgroundColor(Color.GRAY);
        tvTextView.setTextColor(Color.WHITE);
        tvTextView.setWidth(columnWidth[0]);
        trTableRow.addView(tvTextView);
        DateTime dateCell = dateBegin;
        for (int j = 0, k = 1; j < 14; j++, k++) {
            tvTextView = new TextView(LeaveApproval.this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            tvTextView.setWidth(columnWidth[k]);
            tvTextView.setText(dateCell.getDayOfMonth() + "/" + dateCell.getMonthOfYear());
            tvTextView.setGravity(Gravity.CENTER);
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            trTableRow.addView(tvTextView);
            dateCell = dateCell.plusDays(1);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        for (int j = 0, k = 1; j < soEmployee.getPropertyCount(); j++, k++) {
            sopEmployee = (SoapObject) soEmployee.getProperty(j);
            trTableRow = new TableRow(LeaveApproval.this);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            trTableRow.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            tvTextView = new TextView(LeaveApproval.this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            String strName = sopEmployee.getProperty("name").toString();
            tvTextView.setText(strName.length() > 16 ? strName.substring(0, 16) : strName);
            tvTextView.setWidth(columnWidth[0]);
            tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            trTableRow.addView(tvTextView);
            DateTime dateCell2 = dateBegin;
            for (int l = 0, m = 1; l < 14; l++, m++) {
                tvTextView = new TextView(LeaveApproval.this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(columnWidth[m]);
                if (spSystemProcedure.dateDateTimeToDMY(dateCell2).equals(spSystemProcedure.dateDateTimeToDMY(DateTime.now()))) {
                    tvTextView.setBackgroundColor(Color.YELLOW);
                } else {
                    tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
                }
                tvTextView.setGravity(Gravity.CENTER);
                trTableRow.addView(tvTextView);
                dateCell2 = dateCell2.plusDays(1);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
        // Window end is thirteen days after dateBegin, giving fourteen days inclusive.
        DateTime dateEnd = dateBegin.plusDays(13);
        strSqlCommand = "SELECT code, date, workday, holiday FROM calendardata WHERE date>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND date<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "' ORDER BY date";
        SoapObject soCalendardata = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        // With no calendar rows for the window a toast appears and the leave query and marking are
        // skipped.
        if (soCalendardata.getPropertyCount() == 0) {
            Toast.makeText(LeaveApproval.this, dbHelper.getCaption(LeaveApproval.this, "CALENDARNOTSET"), Toast.LENGTH_LONG).show();
            return;
        }
        strFilter = "";
        for (intIndex = 0; intIndex < soEmployee.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soEmployee.getProperty(intIndex);
            strFilter += sopProperty.getProperty("itemid").toString().trim() + ",";
        }
        // Trailing comma removed; an empty id list becomes 0 in the IN clause below.
        if (strFilter.length() > 0)
            strFilter = strFilter.substring(0, strFilter.length() - 1);
        strSqlCommand = "SELECT a.*, b.workday FROM hrlmleavetrnx AS a "
                + "LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode "
                + "WHERE staffid IN (" + (strFilter.equals("") ? "0" : strFilter) + ")"
                + " AND (datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'"
                + " OR datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'"
                + " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "')"
                + " AND datevoid IS NULL";
        // Leave rows fetched with the same overlap rule and voided filter as subGetCalendar.
        SoapObject soLeave = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        for (int j = 0, k =1; j < soEmployee.getPropertyCount(); j++, k++) {
            SoapObject sopEmployee = (SoapObject) soEmployee.getProperty(j);
            String strCalendar = sopEmployee.getProperty("calendar").toString().trim();
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"code", "date", "workday", "holiday"});
            for (int l = 0; l < soCalendardata.getPropertyCount(); l++) {
                SoapObject sopCalendardata = (SoapObject) soCalendardata.getProperty(l);
                if (sopCalendardata.getProperty("code").toString().trim().equals(strCalendar)) {
                    matrixCursor.addRow(new String[]{sopCalendardata.getProperty("code").toString().trim(), sopCalendardata.getProperty("date").toString().trim(), sopCalendardata.getProperty("workday").toString().trim(), sopCalendardata.getProperty("holiday").toString().trim()});
                }
            }
            // Fourteen calendar rows mark holidays with 2 and non-workdays with 3; any other count
            // marks every cell with 4.
            if (matrixCursor.getCount() == 14) {
                for (int l = 0, m = 1; l < 14; l++, m++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(k);
                    tvTextView = (TextView) trTableRow.getChildAt(m);
                    matrixCursor.moveToPosition(l);
                    if (Boolean.parseBoolean(matrixCursor.getString(3))) {
                        tvTextView.setText("2");
                    } else if (!Boolean.parseBoolean(matrixCursor.getString(2))) {
                        tvTextView.setText("3");
                    } else tvTextView.setText("");
                }
            } else {
                for (int m = 1; m <= 14; m++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(k);
                    tvTextView = (TextView) trTableRow.getChildAt(m);
                    tvTextView.setText("4");
                }
            }
            // Leave marking follows subCalendarDatabind, except that this loop has no guard for an
            // incomplete calendar.
            for (int l = 0; l < soLeave.getPropertyCount(); l++) {
                SoapObject sopLeave = (SoapObject) soLeave.getProperty(l);
                if (sopLeave.getProperty("staffid").toString().trim().equals(sopEmployee.getProperty("itemid").toString().trim())) {
                    boolean blWorkday = !spSystemProcedure.subSoapObjectFindProperty(sopLeave, "workday") ? true : Boolean.parseBoolean(sopLeave.getProperty("workday").toString());
                    int intLeavetype = (Float.parseFloat(sopLeave.getProperty("leavedays").toString()) == 0.5 ? 0 : Integer.parseInt(sopLeave.getProperty("leavetype").toString()));
                    DateTime dateLoopBegin = DateTime.parse(sopLeave.getProperty("datebegin").toString());
                    DateTime dateLoopEnd = DateTime.parse(sopLeave.getProperty("dateend").toString());
                    // Each day from begin to end inclusive is compared with the fourteen cursor
                    // dates.
                    while (dateLoopBegin.isBefore(dateLoopEnd) || dateLoopBegin.equals(dateLoopEnd)) {
                        for (int m = 0; m < 14; m++) {
                            matrixCursor.moveToPosition(m);
                            if (DateTime.parse(matrixCursor.getString(1)).equals(dateLoopBegin)) {
                                if (Boolean.parseBoolean(matrixCursor.getString(2)) || !blWorkday) {
                                    trTableRow = (TableRow) tlTableLayout.getChildAt(k);
                                    tvTextView = (TextView) trTableRow.getChildAt(m + 1);
                                    if (sopLeave.getProperty("taskid").toString().trim().equals(strTaskid)) {
                                        tvTextView.setText("0" + sopLeave.getProperty("status").toString().trim() + sopLeave.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeave.getProperty("leavedscp").toString().trim());
                                    } else {
                                        tvTextView.setText("1" + sopLeave.getProperty("status").toString().trim() + sopLeave.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeave.getProperty("leavedscp").toString().trim());
                                    }
                                }
                            }
                        }
                        dateLoopBegin = dateLoopBegin.plusDays(1);
                    }
                }
            }
        }
        // Decodes cell codes into colours and labels with the same positions and mappings as
        // subCalendarDatabind.
        for (int j = 1; j < tlTableLayout.getChildCount(); j++) {
            SoapObject sopEmployee = (SoapObject) soEmployee.getProperty(j - 1);
            for (int k = 1; k <= 14; k++) {
                trTableRow = (TableRow) tlTableLayout.getChildAt(j);
                tvTextView = (TextView) trTableRow.getChildAt(k);
                String strValue = tvTextView.getText().toString().trim();
                tvTextView.setText("");
                tvTextView.setTextColor(Color.WHITE);
                String strDay = ((strValue.length() > 0) ? strValue.substring(0, 1) : "");
                if (strDay.equals("2")) {
                    tvTextView.setBackgroundColor(Color.parseColor("#FA8072"));
                } else if (strDay.equals("3")) {
                    tvTextView.setBackgroundColor(Color.parseColor("#808080"));
                } else if (strDay.equals("4")) {
                    tvTextView.setBackgroundColor(Color.BLACK);
                } else if (!strDay.equals("")) {
                    String strColor = strValue.substring(1, 2);
                    strValue.substring(2, 10);
                    String strLeavetype = strValue.substring(10, 11);
                    strValue.substring(11);
                    switch (strColor) {
                        case "1":
                            tvTextView.setBackgroundColor(Color.parseColor("#4957ff"));
                            break;
                        case "2":
                            tvTextView.setBackgroundColor(Color.parseColor("#262e85"));
                            break;
                    }
                    if (strDay.equals("0")) {
                        tvTextView.setBackgroundColor(Color.parseColor("#ff5111"));
                    }
                    switch (strLeavetype) {
                        case "0":
                            tvTextView.setText("0.5");
                            break;
                        case "1":
                            tvTextView.setText("AL");
                            break;
                        case "2":
                            tvTextView.setText("UL");
                            break;
                        case "3":
                            tvTextView.setText("MC");
                            break;
                        case "4":
                            tvTextView.setText("HL");
                            break;
                        case "5":
                            tvTextView.setText("ML");
                            break;
                        case "6":
                            tvTextView.setText("PL");
                            break;
                        case "7":
                            tvTextView.setText("CL");
                            break;
                    }
                }
            }
        }
    }

    /**
     * One button toggles between edit mode and save, chosen by comparing its current text with the
     * UPDATECLINICALINFO caption.
     */
    private void btnClinicalInfoEdit_setOnClickListener() {
        // First click enables the two fields, relabels the button as save and shows Cancel;
        // nothing is written yet.
        if (btnClinicalInfoEdit.getText().toString().equals(dbHelper.getCaption(LeaveApproval.this, "UPDATECLINICALINFO"))) {
            txtClinicname.setEnabled(true);
            txtMedicalcertno.setEnabled(true);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveApproval.this, "SAVE"));
            btnClinicalInfoCancel.setVisibility(View.VISIBLE);
        } else {
            // Collects the label of each blank field, so both blank gives the message plus both
            // labels in order.
            String strErrorMessage = "";
            if (txtClinicname.getText().toString().trim().equals("")) {
                strErrorMessage = " " + tvClinicname.getText().toString();
            }
            if (txtMedicalcertno.getText().toString().trim().equals("")) {
                strErrorMessage += " " + tvMedicalcertno.getText().toString();
            }
            // Any blank field stops the save with a single toast and keeps edit mode.
            if (!strErrorMessage.isEmpty()) {
                Toast.makeText(LeaveApproval.this, dbHelper.getCaption(LeaveApproval.this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            // Certificate number is checked before clinic name; either failing check stops the
            // save.
            if (spSystemProcedure.subIllegalCharacter(LeaveApproval.this, txtMedicalcertno, tvMedicalcertno))
                return;
            if (spSystemProcedure.subIllegalCharacter(LeaveApproval.this, txtClinicname, tvClinicname))
                return;
            // Writes both values to the leave record of this task.
            strSqlCommand = "UPDATE hrlmleavetrnx SET clinicname='" + txtClinicname.getText().toString().trim() + "', medicalcertno='" + txtMedicalcertno.getText().toString().trim() + "' WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
            // Takes the first task row of this task by item id to find whom the log entry goes to.
            strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " ORDER BY itemid";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
            SoapObject sopTask = (SoapObject) soSoapObject.getProperty(0);
            String strAssignuser = sopTask.getProperty("assignuser").toString().trim();
            sopTask.getProperty("jobdocument").toString().trim();
            // Log entry records the sender as department plus user code and addresses it to that
            // task's assign user.
            spSystemProcedure.subMessagelogInsert(
                    LeaveApproval.this
                    , strTaskid
                    , strLoginUserDept + " " + strLoginUserCode
                    , strAssignuser
                    , dbHelper.getCaption(LeaveApproval.this, "MEDICALLEAVE")
                    , dbHelper.getCaption(LeaveApproval.this, "UPDATECLINICALINFO")
                    , "");

            // Fields are locked and the button reset only after the write and log, so a rejected
            // save leaves the user in edit mode.
            txtClinicname.setEnabled(false);
            txtMedicalcertno.setEnabled(false);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveApproval.this, "UPDATECLINICALINFO"));
            btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
            // Reloading sopLeavetrnx makes a later Cancel restore the newly saved values.
            subRefreshPage();
        }
    }

    /**
     * Discards edits by restoring both fields from the cached leave record and returning to view
     * mode; nothing is written.
     */
    private void btnClinicalInfoCancel_setOnClickListener() {
        // A property absent from the record restores as an empty field.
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
        // Same view-mode reset as after a successful save.
        txtClinicname.setEnabled(false);
        txtMedicalcertno.setEnabled(false);
        btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveApproval.this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs from subProgress's delayed runnable when Approve is pressed.
     */
    public void btnApprove_setOnClickListener() {
        subApproveReject("btnApprove");
    }

    /**
     * Runs from subProgress's delayed runnable when Reject is pressed.
     */
    private void btnReject_setOnClickListener() {
        subApproveReject("btnReject");
    }

    /**
     * Opens the image screen for this task, or shows a toast when the count is zero.
     */
    private void subViewImage() {
        // The count is zero until AsynCountImage finishes, so an early click shows the toast even
        // when images exist.
        if (intImageCount == 0) {
            Toast.makeText(LeaveApproval.this, "No image attached on this leave task ID.", Toast.LENGTH_LONG).show();
            return;
        }
        // Writes the task id under the same key the onResume loader reads, so returning here
        // reloads the same task.
        spUserSettings.edit().putInt("intTaskid", Integer.parseInt(strTaskid)).apply();
        Intent intent = new Intent(LeaveApproval.this, ImageDownload.class);
        intent.putExtra("activity", "LeaveApproval");
        // CLEAR_TOP removes any activities above an existing image screen in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Records the decision, hands a follow-up task back to the submitter, logs it, refreshes, then
     * closes this task; strButton selects approve or reject.
     */
    private void subApproveReject(String strButton) {
        // Rejecting needs a message; approving accepts an empty one.
        if (strButton.equals("btnReject") && txtMessage.getText().toString().trim().equals("")) {
            Toast.makeText(LeaveApproval.this, dbHelper.getCaption(LeaveApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
            return;
        }
        // Illegal characters in the message abort both actions before anything is written.
        if (spSystemProcedure.subIllegalCharacter(LeaveApproval.this, txtMessage, tvMessage)) return;
        // Approve moves the request to stage 3, sets status 2 and records the approver and server
        // time; reject only sets stage 5.
        switch (strButton) {
            case "btnApprove":
                strSqlCommand = "UPDATE hrlmleavetrnx SET taskstage=3, status=2, oicapprove='" + strLoginUserCode + "', dateapprove=GETDATE() WHERE taskid=" + strTaskid;
                break;
            case "btnReject":
                strSqlCommand = "UPDATE hrlmleavetrnx SET taskstage=5 WHERE taskid=" + strTaskid;
                break;
        }
        // Any strButton other than the two names leaves strSqlCommand holding the previous query,
        // which would run again here.
        spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
        // The follow-up task is assigned to the value subAssignUserProxy returns for the
        // submitter.
        String strAssignuser = spSystemProcedure.subAssignUserProxy(LeaveApproval.this, sopLeavetrnx.getProperty("oicsubmit").toString().trim());
        // Title joins the company code, the fixed LEAVE-SUB text and the document number, for
        // example company X and document 7 give X LEAVE-SUB 7.
        String strTaskTitle = strCompcode.trim() + " LEAVE-SUB " + txtDocno.getText().toString().trim();
        // New task points back at this task id with document kind LS and today's date, addressed
        // from the submitter; it is created for both approve and reject.
        spSystemProcedure.subTaskInsert(
                LeaveApproval.this,
                "poLeaveApproval.aspx",
                strTaskid,
                "LS",
                strTaskTitle,
                dbHelper.getCaption(LeaveApproval.this, "LEAVESUBMISSION").toUpperCase(),
                "",
                spSystemProcedure.dateDateTimeToMDY(DateTime.now()),
                "2",
                "",
                (sopLeavetrnx.getProperty("oicsubmit").toString().trim()),
                "",
                strAssignuser,
                sopLeavetrnx.getProperty("oicsubmit").toString().trim(),
                "1",
                strWebservice,
                strServer,
                strDatabaseName);
        // The status caption chosen here becomes the log entry's kind text.
        String strStatus = "";
        switch (strButton) {
            case "btnApprove":
                strStatus = dbHelper.getCaption(LeaveApproval.this, "APPROVED");
                break;
            case "btnReject":
                strStatus = dbHelper.getCaption(LeaveApproval.this, "REJECTED");
                break;
        }
        // Log entry goes from the login user to the same assignee as the new task, carrying the
        // typed message.
        spSystemProcedure.subMessagelogInsert(
                LeaveApproval.this
                , strTaskid
                , strLoginUserCode
                , strAssignuser
                , dbHelper.getCaption(LeaveApproval.this, "LEAVESUBMISSION")
                , strStatus
                , txtMessage.getText().toString().trim());
        // Refreshing first reloads the new stage, which hides Approve and Reject before the task
        // is closed.
        subRefreshPage();
        txtMessage.setText("");
        // Task close box is forced visible and ticked so subTaskCloseSetting writes the closed
        // flag.
        cbxTaskclose.setVisibility(View.VISIBLE);
        cbxTaskclose.setChecked(true);
        // For leave type 3 with blank clinical fields this unticks the box and leaves the task
        // open.
        subTaskCloseSetting();
    }

    /**
     * Shows a wait dialog, then runs the named action one second later on hdHandler and dismisses
     * the dialog; unknown names only show and dismiss the dialog.
     */
    private void subProgress(final String strFunction) {
        // Requires onResume to have run, since hdHandler is created there.
        pdProgressDialog = ProgressDialog.show(LeaveApproval.this, "", dbHelper.getCaption(LeaveApproval.this, "PLEASEWAIT.."));
        // Reusing rnbActivityRefresh lets onPause, onStop and onDestroy cancel a pending action,
        // but it also replaces the loader runnable they would otherwise cancel.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                switch (strFunction) {
                    case "subSubmit":
                        btnSubmitMessage_setOnClickListener();
                        break;
                    case "subApproval":
                        btnApprove_setOnClickListener();
                        break;
                    case "subReject":
                        btnReject_setOnClickListener();
                        break;
                }
                pdProgressDialog.dismiss();
            }
        };
        // The action and the dismiss run on the main thread after the delay, so the dialog is on
        // screen while the action blocks.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Loads calendar data off the main thread, then publishes it to the static fields and draws it
     * on the main thread.
     */
    private class AsynLoadCalendar extends AsyncTask<Void, Void, Void> {
        /**
         * False until subGetCalendar succeeds; onPostExecute reads it to choose between drawing
         * and the toast.
         */
        boolean blProcessDone = false;
        /**
         * Per-task copies taken inside the lock, so a later load cannot change what this task
         * draws.
         */
        SoapObject soTaskEmployee, soTaskCalendardata, soTaskLeavetrnx;

        @Override
        protected void onPreExecute() {
            // Requests a collection before each calendar load.
            System.gc();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Query and copy happen under one lock, so no other load can overwrite the shared
            // results between the two steps.
            synchronized (objCalendarLock) {
                blProcessDone = subGetCalendar();
                soTaskEmployee = soCalendarEmployee;
                soTaskCalendardata = soCalendarCalendardata;
                soTaskLeavetrnx = soCalendarLeavetrnx;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When no calendar exists for the window, a toast is shown and the old table stays on
            // screen.
            if (!blProcessDone) {
                Toast.makeText(LeaveApproval.this, "Calendar unable to diplay, there might be calendar not setup.", Toast.LENGTH_LONG).show();
                return;
            }
            // Statics are replaced only here, on the main thread, just before drawing.
            soEmployee = soTaskEmployee;
            soCalendardata = soTaskCalendardata;
            soLeavetrnx = soTaskLeavetrnx;
            subCalendarDatabind();
        }
    }

    /**
     * Resolves which task to show, posts the loader that fills the screen, and wires all click
     * listeners each time the activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Direct-notice state resets on each resume and is filled only when the notification
        // holder reports a nonzero value.
        intDirectNotice = 0;
        intDirectTaskid = 0;
        intDirectItemid = 0;
        // Task and item ids come from the notification holder's static getters.
        if (OneSignalNotificationGetSet.getIntDirectNotice() != 0) {
            intDirectNotice = OneSignalNotificationGetSet.getIntDirectNotice();
            intDirectTaskid = OneSignalNotificationGetSet.getIntTaskid();
            intDirectItemid = OneSignalNotificationGetSet.getIntItemid();
        }
        // Dialog stays up until the loader dismisses it at its end.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(LeaveApproval.this, "PLEASEWAIT.."));
        // A new Handler each resume; the lifecycle methods cancel the runnable through it.
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                System.gc();
                // A notice value of 1 loads the task from the notification, marks the parent as
                // Inbox and stores LS as the task document kind; any other value reads the ids
                // from preferences.
                if (intDirectNotice == 1) {
                    strTaskid = String.valueOf(intDirectTaskid);
                    strTaskItemid = String.valueOf(intDirectItemid);
                    strParentActivity = "Inbox";
                    spUserSettings.edit().putString("strTaskdoc", "LS").apply();
                } else {
                    // Missing preferences give 0 for both ids.
                    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                    strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
                }
                // Edit is hidden whenever the screen was opened from Inbox, including notification
                // launches.
                if (strParentActivity.equals("Inbox")) btnEdit.setVisibility(View.GONE);
                // The task row is looked up by item id; the leave record below is looked up by
                // task id.
                strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
                sopPotasks = (SoapObject) soSoapObject.getProperty(0);
                // && binds before ||, so the close box shows when the login user is the task's
                // non-empty usercode or its non-empty assign user, and starts in the stored closed
                // state.
                if (!(sopPotasks.getProperty("usercode").toString().trim().equals("")) && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode) || !(sopPotasks.getProperty("assignuser").toString().trim().equals("")) && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode)) {
                    cbxTaskclose.setVisibility(View.VISIBLE);
                    cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
                } else {
                    cbxTaskclose.setVisibility(View.GONE);
                }
                // Loads the leave record that the spinner defaults, fields and subRefreshPage all
                // depend on.
                strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE taskid=" + strTaskid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
                sopLeavetrnx = ((SoapObject) soSoapObject.getProperty(0));
                // Calendar window starts one day before the leave begins, so a leave starting on
                // day D shows D-1 through D+12.
                dateFirstDatePoint = DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString().trim()).plusDays(-1);
                // Staff id and company code feed the balance query and the follow-up task title.
                strStaffid = sopLeavetrnx.getProperty("staffid").toString();
                strCompcode = sopLeavetrnx.getProperty("compcode").toString();
                strSqlCommand = "SELECT * FROM employee WHERE itemid=" + strStaffid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveApproval.this, strSqlCommand);
                // Employee row loaded into the static sopEmployee field.
                sopEmployee = (SoapObject) soSoapObject.getProperty(0);
                // Stage spinner must be filled before the selection below, and both filter
                // spinners before the calendar task reads their selected items.
                ddlTaskStageDataBind();
                ddlCompcodeDatabind();
                ddlDeptcodeDatabind();
                txtDocno.setText(sopLeavetrnx.getProperty("docno").toString());
                txtName.setText(sopLeavetrnx.getProperty("name").toString());
                // Year of the leave's begin date is shown and passed to the balance query.
                String strYear = Integer.toString(DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString()).getYear());
                txtYear.setText(strYear);
                // Stage position equals the stored stage number.
                ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString().trim()));
                txtLeavedscp.setText(sopLeavetrnx.getProperty("leavedscp").toString());
                txtLeavedays.setText(sopLeavetrnx.getProperty("leavedays").toString().trim());
                // Clinical section shows only for leave type 3, filled from the record or blank
                // when a property is absent.
                if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()) == 3) {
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
                } else {
                    llClinicalInfo.setVisibility(View.GONE);
                }
                // Remarks replace the caption placeholder set in onCreate.
                txtRemarks.setText(sopLeavetrnx.getProperty("remarks").toString().trim());
                int intLeavetype = Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString());
                String strDatebegin = sopLeavetrnx.getProperty("datebegin").toString().trim();
                String strDateend = sopLeavetrnx.getProperty("dateend").toString().trim();
                // Types 1 and 2 fill all six balance fields; types 3 and 4 fill three and blank
                // the rest; other types leave the balance fields as they were.
                switch (intLeavetype) {
                    case 1:
                    case 2:
                        // Each returned row has a title and days value, and the title picks which
                        // field receives it; unknown titles are ignored.
                        soSoapObject = spSystemProcedure.subLeaveApproval(LeaveApproval.this, String.valueOf(intLeavetype), strStaffid, strYear, strCompcode, strDatebegin, strDateend);
                        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                            switch (sopProperty.getProperty("title").toString().trim()) {
                                case "YearlyEntitlement":
                                    txtYearlyEntitlement.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "PeriodProrata":
                                    txtPeriodProrata.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "LeaveCarryForward":
                                    txtLeaveCarryForward.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "LeaveAddition":
                                    txtLeaveAddition.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "LeaveUtilized":
                                    txtLeaveUtilized.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "AvailableBalance":
                                    txtAvailableBalance.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                            }
                        }
                        // A balance of 0 or less turns red, anything above turns blue; for example
                        // 0.5 shows blue and 0 red.
                        if (Float.parseFloat(txtAvailableBalance.getText().toString()) <= 0) {
                            txtAvailableBalance.setTextColor(Color.RED);
                        } else {
                            txtAvailableBalance.setTextColor(Color.BLUE);
                        }
                        break;
                    // Types 3 and 4 have no prorata, carry-forward or addition, so those fields
                    // are cleared after the loop.
                    case 3:
                    case 4:
                        soSoapObject = spSystemProcedure.subLeaveApproval(LeaveApproval.this, String.valueOf(intLeavetype), strStaffid, strYear, strCompcode, strDatebegin, strDateend);
                        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                            switch (sopProperty.getProperty("title").toString().trim()) {
                                case "YearlyEntitlement":
                                    txtYearlyEntitlement.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "LeaveUtilized":
                                    txtLeaveUtilized.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                                case "AvailableBalance":
                                    txtAvailableBalance.setText(sopProperty.getProperty("days").toString().trim());
                                    break;
                            }
                        }
                        // Clearing ensures values from an earlier type-1 or type-2 load do not
                        // remain.
                        txtPeriodProrata.setText("");
                        txtLeaveCarryForward.setText("");
                        txtLeaveAddition.setText("");
                        if (Float.parseFloat(txtAvailableBalance.getText().toString()) <= 0) {
                            txtAvailableBalance.setTextColor(Color.RED);
                        } else {
                            txtAvailableBalance.setTextColor(Color.BLUE);
                        }
                        break;
                }
                // Calendar and image count load in parallel on the pool, while the rest of this
                // runnable continues on the main thread.
                new AsynLoadCalendar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsynCountImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Runs after sopPotasks and sopLeavetrnx are loaded, which its button rules need.
                subRefreshPage();
                pdProgressDialog.dismiss();
            }
        };
        // Short delay lets the wait dialog appear before the loading work blocks the main thread.
        hdHandler.postDelayed(rnbActivityRefresh, 160);
        // Submit, approve and reject go through subProgress so each runs behind the wait dialog.
        btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subProgress("subSubmit");
            }
        });
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subProgress("subApproval");
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subProgress("subReject");
            }
        });
        // Opens the leave submission screen, passing this activity's class name as the caller.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeaveApproval.this, LeaveSubmission.class)
                        .putExtra("activity", LeaveApproval.this.getClass().getSimpleName()));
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
        // Each click on the close box writes the flag at once through subTaskCloseSetting.
        cbxTaskclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subTaskCloseSetting();
            }
        });
        // Click logic keeps the box ticked and reloads the calendar.
        cbxAllEmployees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbxAllEmployees_setOnClickListener();
            }
        });
        btnClinicalInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClinicalInfoEdit_setOnClickListener();
            }
        });
        btnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subViewImage();
            }
        });
        btnClinicalInfoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClinicalInfoCancel_setOnClickListener();
            }
        });
    }

    /**
     * Cancels any pending loader or action held in rnbActivityRefresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the runnable currently in rnbActivityRefresh is removed, either the loader or the
        // most recent action.
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Final cancel of the pending runnable as the activity is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Returns to the screen that opened this one and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        // A notification launch returns to SplashScreen when no inbox activeness is recorded, or
        // to SystemManager otherwise.
        if (intDirectNotice == 1) {
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh);
            Intent intent;
            // A null activeness value selects SplashScreen.
            if (SystemManagerGS.getStrInboxActiveness() == null) {
                intent = new Intent(LeaveApproval.this, SplashScreen.class);
            } else {
                intent = new Intent(LeaveApproval.this, SystemManager.class);
            }
            // CLEAR_TOP with NEW_TASK clears activities above the target and starts it in a task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        } else {
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh);
            Intent intent;
            // Outbox returns to Outbox; any other parent, Inbox included, returns to Inbox.
            if (strParentActivity.equals("Outbox")) {
                intent = new Intent(LeaveApproval.this, Outbox.class);
            } else {
                intent = new Intent(LeaveApproval.this, Inbox.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Routes menu selections for normal and notification launches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When not launched from a notification, every menu item behaves like the back key.
        if (intDirectNotice != 1) {
            onBackPressed();
            return true;
        }
        // For notification launches only the home item navigates, to the same targets as
        // onBackPressed; other items fall through to the default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                System.gc();
                hdHandler.removeCallbacks(rnbActivityRefresh);
                Intent intent;
                if (SystemManagerGS.getStrInboxActiveness() == null) {
                    intent = new Intent(LeaveApproval.this, SplashScreen.class);
                } else {
                    intent = new Intent(LeaveApproval.this, SystemManager.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts attached images in the background and updates the View Image button when done.
     */
    private class AsynCountImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            System.gc();
            // Zeroing first means subViewImage refuses until the count arrives.
            intImageCount = 0;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes the static count from the pool thread, read later on the main thread.
            intImageCount = subCountImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Button shows the count; a teal background and white text appear only when at least
            // one image exists.
            btnViewImage.setText("View Image(" + String.valueOf(intImageCount) + ")");
            if (intImageCount > 0) {
                btnViewImage.setBackgroundColor(Color.parseColor("#008083"));
                btnViewImage.setTextColor(Color.WHITE);
            }
        }
    }
}
