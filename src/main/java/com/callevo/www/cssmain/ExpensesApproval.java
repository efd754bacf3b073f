/*
 * Shows one expense claim task: it loads the claim's item rows and header, lets the signed-in user
 * verify, approve or reject the claim, post messages, and mark their own task closed. onResume
 * picks the task and item ids, either from the notification holder or from saved preferences, then
 * posts a short-delayed runnable. That runnable checks task ownership, binds both spinners, calls
 * subRefreshPage and wires the buttons. subRefreshPage is the central reload: it fills the table
 * and header, loads the company and department setting row into sopSetting, and decides which
 * action buttons appear. Action buttons go through subProgress, which runs subApproveReject behind
 * a progress dialog; that method updates the claim stage, creates a task for the next officer,
 * logs a message and reloads. State is kept in static fields shared between these steps, so
 * sopEctrnxmain and sopSetting must be loaded by subRefreshPage before any action runs.
 */
package com.callevo.www.cssmain;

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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.SoapObject;

/**
 * Activity for reviewing a single expense claim; the claim comes from the task ids chosen in
 * onResume, and every database read or write goes through SystemProcedure as SQL text.
 */
public class ExpensesApproval extends AppCompatActivity {

    private ProgressDialog pdProgressDialog;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private Runnable rnbAction;
    /**
     * Notification routing values copied in onResume; intDirectNotice equal to 1 makes back and up
     * navigation restart the app's entry screens instead of returning to Inbox.
     */
    private static int intDirectNotice, intDirectTaskid, intDirectItemid;
    private Spinner ddlTaskstage,ddlSortBy;
    private TextView tvDocno,tvTaskstage,tvDatesubmit,tvOicsubmit,tvCompcodeDeptcode,tvSortBy,tvMessage,tvActionZone;
    private TextView txtActionZone;
    private EditText txtDocno,txtDatesubmit,txtOicsubmit,txtCompcodeDeptcode,txtMessage;
    private Button btnSubmitMessage,btnVerify,btnApprove,btnReject;
    private TableLayout tlTableLayout;
    /**
     * Connection values read from preferences in onCreate and handed on to subTaskInsert when a
     * follow-up task is created.
     */
    private static String strWebservice,strServer,strDatabaseName;
    private static String strSqlCommand,strCompcode,strDeptcode;
    private static String[] strItemList,strParameter;
    /**
     * strTaskid and strTaskItemid are spliced unquoted into SQL, so they are expected to hold
     * numeric text; onResume fills them, defaulting to "0" when the preferences lack them.
     */
    private static String strTaskItemid,strTaskid,strLoginUserCode,strLoginUserDept;
    private CheckBox cbxTaskclose;
    private static SharedPreferences spUserSettings;
    /**
     * soSoapObject is overwritten by every query result, where each property is one row;
     * sopEctrnxmain holds the first claim item row, used as the header; sopSetting holds the
     * hrecsetting row; sopPotasks holds the potasks row.
     */
    private static SoapObject soSoapObject, sopSetting, sopEctrnxmain, sopPotasks;
    private static SystemProcedure spSystemProcedure;
    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;
    private static SystemManagerGS gsSystemManager;
    private static DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_approval);

        //Navigate up toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        //Variables mapping
        tlTableLayout = (TableLayout)findViewById(R.id.tlTableLayout1);
        tvDocno = (TextView)findViewById(R.id.tvDocno);
        tvTaskstage = (TextView)findViewById(R.id.tvTaskstage);
        tvDatesubmit = (TextView)findViewById(R.id.tvDatesubmit);
        tvOicsubmit = (TextView)findViewById(R.id.tvOicsubmit);
        tvCompcodeDeptcode = (TextView)findViewById(R.id.tvCompcodeDeptcode);
        tvSortBy = (TextView) findViewById(R.id.tvSortBy);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvActionZone = (TextView)findViewById(R.id.tvActionZone);
        txtActionZone = (TextView)findViewById(R.id.txtActionZone);
        ddlTaskstage = (Spinner)findViewById(R.id.ddlTaskstage);
        ddlSortBy = (Spinner)findViewById(R.id.ddlSortBy);
        cbxTaskclose = (CheckBox)findViewById(R.id.cbxTaskclose);
        txtDocno = (EditText)findViewById(R.id.txtDocno);
        txtDatesubmit = (EditText)findViewById(R.id.txtDatesubmit);
        txtOicsubmit = (EditText)findViewById(R.id.txtOicsubmit);
        txtCompcodeDeptcode = (EditText)findViewById(R.id.txtCompcodeDeptcode);
        txtMessage = (EditText)findViewById(R.id.txtMessage);
        btnSubmitMessage = (Button)findViewById(R.id.btnSubmitMessage);
        btnVerify = (Button)findViewById(R.id.btnVerify);
        btnApprove = (Button)findViewById(R.id.btnApprove);
        btnReject = (Button)findViewById(R.id.btnReject);

        //Assigning methods
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();
        spSystemProcedure = new SystemProcedure();
        gsSystemManager = new SystemManagerGS();
        // Each value read below falls back to an empty string when its key is absent.
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        //Assigning variables
        strWebservice = spUserSettings.getString("strWebservice","");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode","");
        strLoginUserDept = spUserSettings.getString("LoginUserDept","");

        //Translation
        setTitle(dbHelper.getCaption(this,"EXPENSESAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(this,"DOCNO"));
        tvTaskstage.setText(dbHelper.getCaption(this,"TASKSTAGE"));
        tvDatesubmit.setText(dbHelper.getCaption(this,"DATESUBMIT"));
        tvOicsubmit.setText(dbHelper.getCaption(this,"OICSUBMIT"));
        tvCompcodeDeptcode.setText(dbHelper.getCaption(this,"COMPANY")+ " "+dbHelper.getCaption(this,"DEPARTMENT"));
        tvSortBy.setText(dbHelper.getCaption(this,"SORTBY"));
        cbxTaskclose.setText(dbHelper.getCaption(this,"CLOSETASK"));
        tvMessage.setText(dbHelper.getCaption(this,"MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(this,"ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(this,"SUBMITMESSAGE"));
        btnVerify.setText(dbHelper.getCaption(this,"VERIFY"));
        btnReject.setText(dbHelper.getCaption(this,"REJECT"));
        btnApprove.setText(dbHelper.getCaption(this,"APPROVE"));

        //Disable controls
        txtDocno.setEnabled(false);
        ddlTaskstage.setEnabled(false);
        txtDatesubmit.setEnabled(false);
        txtOicsubmit.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);
    }

    /**
     * Reloads everything for strTaskid. It runs on first load, on every sort change and after each
     * action, and it needs ddlTaskStageDataBind to have run first because it sets and reads the
     * stage spinner position.
     */
    private void subRefreshPage() {
        String strSort="";
        // The spinner position picks the ORDER BY clause, for example position 4 gives " ORDER BY
        // amount"; any other position leaves strSort empty, so the rows keep the order the server
        // returns.
        switch (ddlSortBy.getSelectedItemPosition()) {
            case 0:
                strSort=" ORDER BY itemno"; break;
            case 1:
                strSort=" ORDER BY acctname"; break;
            case 2:
                strSort=" ORDER BY itemdscp"; break;
            case 3:
                strSort=" ORDER BY receipt"; break;
            case 4:
                strSort=" ORDER BY amount"; break;
            default: break;
        }

        //assign data to table
        strSqlCommand = "SELECT *, (SELECT receipt FROM hrecexpensecode WHERE compcode=a.compcode AND acctno=a.acctno) AS receipt " +
                " FROM hrectrnxmain AS a WHERE taskid="+strTaskid+strSort;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // Column name and type pairs in display order; the table binder uses this order for the
        // table's columns.
        String[][] strColumnName = new String[][]{
                {"itemno", "int"},
                {"acctname", "char"},
                {"itemdscp", "char"},
                {"receipt", "boolean"},
                {"gstcode", "char"},
                {"gstamount", "decimal"},
                {"amount", "decimal"},
                {"remarks", "char"}
        };
        // Same length and order as strColumnName; only positions 5 and 6 are non-empty, so only
        // gstamount and amount are totalled.
        String[][] strColumnSum = new String[][]{
                {"", ""},
                {"", ""},
                {"", ""},
                {"", ""},
                {"", ""},
                {"gstamount", "decimal"},
                {"amount", "decimal"},
                {"", ""}
        };
        spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strColumnName, strColumnSum, tlTableLayout);

        //Assign claim header
        sopEctrnxmain = (SoapObject) soSoapObject.getProperty(0);
        txtDocno.setText(sopEctrnxmain.getProperty("docno").toString());
        txtDatesubmit.setText(spSystemProcedure.dateSoapObjectTODMY(sopEctrnxmain.getProperty("datesubmit").toString()));
        txtOicsubmit.setText(sopEctrnxmain.getProperty("oicsubmit").toString());
        txtCompcodeDeptcode.setText(sopEctrnxmain.getProperty("compcode").toString().trim() + " " + sopEctrnxmain.getProperty("deptcode").toString().trim());
        // A GONE checkbox means onResume found the user has no rights on the task, and it stays
        // hidden. Otherwise the box shows only when status is above 1, for example status 2 after
        // approval, and is merely hidden at status 0 or 1.
        if(cbxTaskclose.getVisibility()!=View.GONE && Integer.parseInt(sopEctrnxmain.getProperty("status").toString())>1){
            cbxTaskclose.setVisibility(View.VISIBLE);
        }else if(cbxTaskclose.getVisibility()!=View.GONE){
            cbxTaskclose.setVisibility(View.INVISIBLE);
        }
        // The stored stage number is used directly as a spinner position, so stages must follow
        // the strParameter order: 0 NEW, 1 SUBMITTED, 2 VERIFIED, 3 APPROVED, 4 PAYMENT ISSUED, 5
        // REJECTED, 6 VOID.
        ddlTaskstage.setSelection(Integer.parseInt(sopEctrnxmain.getProperty("taskstage").toString()));

        //check setting exist
        strCompcode = sopEctrnxmain.getProperty("compcode").toString();
        strDeptcode = sopEctrnxmain.getProperty("deptcode").toString();
        // The untrimmed company and department codes are matched against the setting table to find
        // the officers for each stage.
        strSqlCommand="SELECT * FROM hrecsetting WHERE compcode=N'"+strCompcode+"' AND deptcode=N'"+strDeptcode+"'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // With no setting row the method stops before the button and message zone steps, so the
        // buttons keep their earlier state and sopSetting keeps any earlier row.
        if(soSoapObject.getPropertyCount()==0){
            Toast.makeText(this,"Expenses Claim Setting not configured. Please get assitance from your system administrator or Northwind technicians.", Toast.LENGTH_LONG).show();
            return;
        }else{
            sopSetting = (SoapObject) soSoapObject.getProperty(0);
        }

        //control visibility & functionality based on claim application stage
        btnVerify.setVisibility(View.INVISIBLE);
        btnApprove.setVisibility(View.INVISIBLE);
        btnReject.setVisibility(View.INVISIBLE);
        btnVerify.setEnabled(false);
        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);
        // Stage 1 shows Verify and Reject to the verifying officer, after proxy substitution.
        // Stage 2 shows Approve and Reject to the approving officer. Stage 3 shows only Reject to
        // the approving officer. Every other stage or user sees no action buttons.
        if(ddlTaskstage.getSelectedItemPosition()==1 &&
                strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicverify").toString().trim()))){
            btnVerify.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
            btnVerify.setEnabled(true);
            btnReject.setEnabled(true);
        }else if(ddlTaskstage.getSelectedItemPosition()==2 && strLoginUserCode.equals(
                spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicapprove").toString().trim()))){
            btnApprove.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
            btnApprove.setEnabled(true);
            btnReject.setEnabled(true);
        }else if(ddlTaskstage.getSelectedItemPosition()==3 && strLoginUserCode.equals(
                spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicapprove").toString().trim()))){
            btnReject.setVisibility(View.VISIBLE);
            btnReject.setEnabled(true);
        }

        //Get comment zone
        txtActionZone.setText(spSystemProcedure.subMessageZone(this,strTaskid));
    }

    /**
     * Writes the checkbox state to potasks.taskclose for the current task item: checked stores 1,
     * unchecked stores 0. It runs on checkbox clicks and at the end of each action.
     */
    private void subTaskCloseSetting() {
        if(cbxTaskclose.isChecked()) {
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        }else{
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        }
    }

    /**
     * Fills the stage spinner with seven stage captions plus a blank eighth entry, in the order
     * subRefreshPage relies on. The selection listener is attached in a runnable posted to the
     * spinner, so it is registered only after the adapter change has been handled.
     */
    public void ddlTaskStageDataBind(){
        //Controlling spinner combobox color from string array position
        strParameter = new String[]{dbHelper.getCaption(this,"NEW"),
                dbHelper.getCaption(this,"SUBMITTED"),
                dbHelper.getCaption(this,"VERIFIED"),
                dbHelper.getCaption(this,"APPROVED"),
                dbHelper.getCaption(this,"PAYMENTISSUED"),
                dbHelper.getCaption(this,"REJECTED"),
                dbHelper.getCaption(this,"VOID"),
                ""};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(arrayAdapter);
        ddlTaskstage.post(new Runnable() {
            public void run() {
                ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Colours the shown item, child 0 of the spinner, by stage. The blank
                        // position 7 has no case, so its colour stays unchanged.
                        switch (ddlTaskstage.getSelectedItemPosition()) {
                            case 0:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.YELLOW);
                                break;//NEW
                            case 1:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                                break;//SUBMITTED orange
                            case 2:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                                break;//VERIFIED
                            case 3:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                                break;//APPROVED
                            case 4:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLUE);
                                break;//PAYMENT ISSUED
                            case 5:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.RED);
                                break;//REJECTED
                            case 6:
                                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                                break;//VOID
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    /**
     * Fills the sort spinner with five captions in the same order as the switch in subRefreshPage.
     * Position 0 is selected without animation before the posted listener is attached. After that,
     * each selection reloads the whole page through subRefreshPage.
     */
    private void ddlSortByDatabind(){
        strItemList = new String[5];
        strItemList[0] = dbHelper.getCaption(this,"ITEMNO");
        strItemList[1] = dbHelper.getCaption(this,"ACCTNAME");
        strItemList[2] = dbHelper.getCaption(this,"ITEMDSCP");
        strItemList[3] = dbHelper.getCaption(this,"RECEIPT");
        strItemList[4] = dbHelper.getCaption(this,"AMOUNT");
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_dropdown_item, strItemList
        );
        ddlSortBy.setAdapter(arrayAdapter);
        ddlSortBy.setSelection(0, false);
        ddlSortBy.post(new Runnable() {
            public void run() {
                ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                        subRefreshPage();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Posts a free-text message. Blank or whitespace-only text shows the invalid-entry caption
     * followed by the message label, and the message is not saved.
     */
    private void btnSubmitMessage_setOnClickListener(){
        //Perform message submission
        if(txtMessage.getText().toString().trim().equals("")){
            Toast.makeText(this,dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
            return;
        }

        //checking entry have illegal character
        if(spSystemProcedure.subIllegalCharacter(this,txtMessage,tvMessage)) {return;}

        //insert message
        spSystemProcedure.subMessagelogInsert(this,strTaskid,strLoginUserCode,"",dbHelper.getCaption(this, "EXPENSESCLAIM"),dbHelper.getCaption(this, "MESSAGE"),
                txtMessage.getText().toString().trim());

        //reset entry & message zone
        txtMessage.setText("");
        // Clears the entry, then reloads the history so the new message appears.
        txtActionZone.setText(spSystemProcedure.subMessageZone(this,strTaskid));
    }

    //To next oic
    public void btnVerify_setOnClickListener(){
        //Perform task forwarding
        subApproveReject("btnVerify");
    }

    public void btnApprove_setOnClickListener(){
        //Perform task forwarding
        subApproveReject("btnApprove");
    }

    /**
     * Runs from subProgress; rejecting requires a message, which subApproveReject checks.
     */
    private void btnReject_setOnClickListener(){
        //Perform task forwarding
        subApproveReject("btnReject");
    }

    /**
     * Carries out one action, where strFunction is "btnVerify", "btnApprove" or "btnReject". It
     * relies on sopSetting and sopEctrnxmain from the last subRefreshPage. Order matters: update
     * the claim, create the next officer's task, log the action, reload, then close the current
     * user's task.
     */
    private void subApproveReject(final String strFunction) {
        //reject need assure message input
        if(strFunction.equals("btnReject")){
            if (txtMessage.getText().toString().trim().equals("")) {
                Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        //checking entry have illegal character
        if (spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
            return;
        }

        //update hrectrnxmain
        switch (strFunction){
            case "btnVerify":
                strSqlCommand = "UPDATE hrectrnxmain SET taskstage=2, oicverify='"+strLoginUserCode+"', dateverify=GETDATE() WHERE taskid="+strTaskid;
                break;
            case "btnApprove":
                strSqlCommand = "UPDATE hrectrnxmain SET taskstage=3, status=2, oicapprove='"+strLoginUserCode+"', dateapprove=GETDATE() WHERE taskid="+strTaskid;
                break;
            case "btnReject":
                strSqlCommand = "UPDATE hrectrnxmain SET taskstage=5 WHERE taskid="+strTaskid;
                break;
            default:
                break;
        }
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        //distributing incoming task
        String strOicParty = "";
        // Chooses the next recipient: after verify, the approving officer from the setting row;
        // after approve, the payment officer; after reject, the submitter shown in the header.
        switch (strFunction){
            case "btnVerify":
                strOicParty=sopSetting.getProperty("oicapprove").toString().trim();
                break;
            case "btnApprove":
                strOicParty=sopSetting.getProperty("oicpayment").toString().trim();
                break;
            case "btnReject":
                strOicParty=txtOicsubmit.getText().toString().trim();
                break;
            default: break;
        }

        // The recipient is swapped for their proxy user if one is assigned. The description joins
        // the trimmed company code, " EXP-CLM" and the document number, for example company "C01"
        // and docno "123" give "C01 EXP-CLM123".
        final String strProxy = spSystemProcedure.subAssignUserProxy(this, strOicParty);
        final String strDocDscp = sopEctrnxmain.getProperty("compcode").toString().trim()+" EXP-CLM"+txtDocno.getText().toString().trim();
        // Creates the recipient's task with document code "EC", the same code onResume stores as
        // strTaskdoc, plus a status query for this claim and today's date from dateDateTimeToMDY.
        spSystemProcedure.subTaskInsert(this,"poExpensesClaimApproval.aspx",strTaskid,"EC",strDocDscp,
                dbHelper.getCaption(this,"EXPENSESCLAIM").toUpperCase(),"SELECT status AS status FROM hrectrnxmain WHERE taskid="+strTaskid,
                spSystemProcedure.dateDateTimeToMDY(DateTime.now()),"2",
                "",txtOicsubmit.getText().toString(),"", strProxy,txtOicsubmit.getText().toString(),
                "1",strWebservice,strServer,strDatabaseName);

        //Log message insertion
        String strActionStage = "";
        // The log entry records the stage reached, using the caption of the matching stage name.
        switch (strFunction){
            case "btnVerify": strActionStage=dbHelper.getCaption(this, "VERIFIED");break;
            case "btnApprove": strActionStage=dbHelper.getCaption(this, "APPROVED");break;
            case "btnReject": strActionStage=dbHelper.getCaption(this, "REJECTED");break;
            default: break;
        }

        // Logs the action with the proxy as recipient; the message may be empty for verify and
        // approve.
        spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserCode, strProxy, dbHelper.getCaption(this, "EXPENSESCLAIM"),
                strActionStage, txtMessage.getText().toString().trim());

        //reset page
        subRefreshPage();
        txtMessage.setText("");
        cbxTaskclose.setVisibility(View.VISIBLE);
        cbxTaskclose.setChecked(true);
        subTaskCloseSetting();
    }

    /**
     * Shows a wait dialog, then runs the mapped action ("subVerify", "subApprove" or "subReject")
     * one second later on hdHandler, which onResume creates. The dialog is captured in a final
     * local, so this dialog is the one dismissed even if pdProgressDialog is reassigned meanwhile.
     */
    private void subProgress(final String strFunction) {
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        final ProgressDialog pdActionDialog = pdProgressDialog;
        rnbAction = new Runnable() {
            public void run() {
                switch(strFunction){
                    case "subVerify": btnVerify_setOnClickListener(); break;
                    case "subApprove": btnApprove_setOnClickListener(); break;
                    case "subReject": btnReject_setOnClickListener(); break;
                    default: break;
                }

                pdActionDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbAction, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        //To set notification intent
        intDirectNotice=0;intDirectTaskid=0;intDirectItemid=0;
        if(OneSignalNotificationGetSet.getIntDirectNotice()!=0) {
            intDirectNotice = OneSignalNotificationGetSet.getIntDirectNotice();
            intDirectTaskid = OneSignalNotificationGetSet.getIntTaskid();
            intDirectItemid = OneSignalNotificationGetSet.getIntItemid();
        }

        // Dismissed as the last step of the refresh runnable.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        // The handler is kept across resumes, so callbacks removed in onPause, onStop and
        // onDestroy target the same queue.
        if (hdHandler == null) hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            public void run() {
                System.gc();

                //sync with oneSignalNotificationGetSet if direct notice
                if(intDirectNotice==1){
                    //Assigning refreshing data
                    strTaskid = String.valueOf(intDirectTaskid);
                    strTaskItemid = String.valueOf(intDirectItemid);

                    //Assigning task code
                    spUserSettings.edit().putString("strTaskdoc", "EC").apply();
                }else {
                    //Assigning refreshing data
                    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                    strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
                }

                //=== Check have permission action on the form ===
                strSqlCommand = "SELECT * FROM potasks WHERE itemid="+strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ExpensesApproval.this,strSqlCommand);
                sopPotasks = (SoapObject)soSoapObject.getProperty(0);

                // The user may act on the task when a non-blank usercode or a non-blank assignuser
                // equals the login code, for example a blank usercode, assignuser "U01" and login
                // "U01" allow it.
                if((!sopPotasks.getProperty("usercode").toString().trim().equals("") &&
                        sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode)) ||
                        (!sopPotasks.getProperty("assignuser").toString().trim().equals("") &&
                                sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))){
                    //case 1: user allow
                    cbxTaskclose.setVisibility(View.VISIBLE);
                    // Boolean.parseBoolean is true only for the text "true", ignoring case, so any
                    // other stored value, including "1", leaves the box unchecked.
                    cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
                }else{
                    //case 2: user not allow
                    cbxTaskclose.setVisibility(View.VISIBLE);
                    // The box ends GONE, the state subRefreshPage uses to keep it hidden.
                    cbxTaskclose.setVisibility(View.GONE);
                }

                //Databind Task Stage Spinner
                ddlTaskStageDataBind();

                //DataBind Sort By Spinner
                ddlSortByDatabind();

                subRefreshPage();

                //=====Actions=====
                btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnSubmitMessage_setOnClickListener();
                    }
                });

                btnVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subProgress("subVerify");
                    }
                });

                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subProgress("subApprove");
                    }
                });

                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subProgress("subReject");
                    }
                });

                cbxTaskclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subTaskCloseSetting();
                    }
                });

                pdProgressDialog.dismiss();
            }
        };
        // The refresh starts 160 ms after resume, after the wait dialog above is shown.
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    /**
     * When not opened from a notification, every menu item acts as back. When opened from a
     * notification, the home item leaves through the same path as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //if normal inbox clicking
        if(intDirectNotice != 1){
            onBackPressed();
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                //=====Perform backpressed according to root of task=====
                System.gc();
                // The pending refresh is cancelled so it cannot run after the activity finishes.
                hdHandler.removeCallbacks(rnbActivityRefresh);
                Intent intent;

                //apply to all activity that can calling direct from inbox
                if(SystemManagerGS.getStrInboxActiveness()==null){
                    intent = new Intent(this,SplashScreen.class);
                }else{
                    intent = new Intent(this,SystemManager.class);
                }
                // These flags start a new task and clear the existing one, so the back stack does
                // not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                //Finish page
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        //if direct notice clicking
        if(intDirectNotice == 1){
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh);
            Intent intent;

            //apply to all activity that can calling direct from inbox
            if(SystemManagerGS.getStrInboxActiveness()==null){
                intent = new Intent(this,SplashScreen.class);
            }else{
                intent = new Intent(this,SystemManager.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            //Refresh inbox on return
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh);
            Intent intent = new Intent(this, Inbox.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only the refresh is cancelled on pause and stop; a pending action posted by subProgress
     * still runs, and is cancelled only in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Both pending runnables are removed so neither runs against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler.removeCallbacks(rnbAction);
    }
}
