/*
 * Shows one customer-service event from the redhdeventmain table and lets the user change it, hand
 * it to other users and log messages about it. All reads and writes go out as SQL text through
 * spSystemProcedure.subWSSqlDataAdapter; each result row is read as a child SoapObject. onCreate
 * only binds views and captions. onResume posts a runnable 160 ms later that reads login and
 * connection settings from SharedPreferences, fills the spinners, picks the form mode, loads the
 * record and then attaches every listener. Edit and Submit run through subProgress, which shows a
 * progress dialog and runs the work one second later on the same Handler. Static fields (task id,
 * loaded rows, login user) are the shared state that every method and listener reads.
 */
package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Almost all state sits in static fields, so a value set by one method or listener, such as
 * strTaskid or soEventmain, is the one every other method reads; the onResume runnable sets them
 * before it attaches any listener.
 */
public class RedhdCustomerService extends AppCompatActivity {

    private Button btnSave, btnEdit, btnCancel, btnSubmit;
    private Button btnAttachFile, btnAttachImage;
    private CheckBox cbxEventclose, cbxRedirectTask, cbxCssec;
    private ListView lvAssignee, lvObserver;
    private LinearLayout llAssignment, llAttachment, llSubmit, llActionZone;
    /**
     * The spinners use two layouts: ddlSeverity, ddlPriority and ddlAction have the blank choice
     * at index 0, so a position is the stored code, while the department, lot, event type, defect,
     * assignee and observer lists put the blank last and select it to mean "nothing chosen".
     */
    private Spinner ddlDeptcode, ddlLotno, ddlEventtype, ddlDefectcode, ddlSeverity, ddlPriority;
    private Spinner ddlAssignee, ddlObserver, ddlAction, ddlStatus;
    private TextView tvDocno, tvDateentry, tvDeptcode, tvLotno, tvLotAddress, tvContactname,  tvEventtype, tvEventdscp, tvDefectcode, tvDefectlocation, tvSeverity, tvPriority, tvDatetargetorg, tvDatecomplete, tvAssignee, tvObserver, tvAddAssignee, tvAddObserver, tvAction, tvDateAction, tvMessage, tvStatus, tvActionZone;
    private TextView txtActionZone;
    private EditText txtDocno, txtDateentry, txtLotAddress, txtContactname, txtEventdscp, txtDefectlocation, txtDatetargetorg, txtDatecomplete, txtDateaction, txtMessage;
    /**
     * The helper objects are static and rebuilt in each onCreate; spUserSettings is the private
     * "spUserSettings" preferences file that supplies the login user, connection settings, form
     * mode and task ids.
     */
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static SystemManagerGS gsSystemManager;
    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;
    private DBHelper dbHelper;
    private static Object objObject;
    /**
     * soEventmain keeps the event query result from subFormFillData, and the ddlAction listener
     * and the redirect path read oicadd from its first row. soAssignee and soObserver hold potasks
     * rows in the same order as the two list views, so a tapped position indexes straight into
     * them. soSoapObject and sopProperty are scratch values that most queries overwrite.
     */
    private static SoapObject soEventmain, soAssignee, soObserver, soSoapObject, sopProperty;
    /**
     * intFormEditMode is 1 for add, 2 for edit and 3 for view. intAssignrole is set only on the
     * Inbox path of onResume: 0 when the opened potasks item's usercode is the login user,
     * otherwise that row's assignrole, or 2 when the item is not found. The intDirect values come
     * from OneSignalNotificationGetSet, and intDirectNotice 1 means the screen was opened from a
     * notification.
     */
    private static int intIndex, intItemPosition, intLoginUserLevel, intFormEditMode, intAddPotask, intAssignrole, intDirectNotice, intDirectTaskid, intDirectItemid;
    /**
     * strTaskid and strTaskItemid are kept as text because they are concatenated into the SQL
     * strings; strSqlCommand is overwritten before each query is sent.
     */
    private static String strErrorMessage, strTaskid, strTaskItemid, strSqlCommand, strWebservice, strServer, strDatabaseName, strParentActivity, strLoginUserCode, strLoginUserDept, strDeptcode, strDefault;
    /**
     * Scratch array shared by every databind method; each one builds a fresh array before handing
     * it to a new ArrayAdapter.
     */
    private static String[] strItemList;
    /**
     * blnKillRunnable is the first thing the onResume runnable checks; when it is true the
     * runnable only dismisses the dialog. blnSOPropertyFound is scratch for the optional date
     * columns.
     */
    private boolean blnSOPropertyFound, blnKillRunnable = false;
    /**
     * hdHandler is created in onResume, and both onResume and subProgress post through it.
     * rnbActivityRefresh holds the runnable posted most recently, which is the one removeCallbacks
     * cancels.
     */
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;

    /**
     * Binds every view and sets every caption; no record data is loaded here, because loading
     * happens in onResume, which runs again each time the screen returns to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redhd_customer_service);

        ActionBar toolbar = getSupportActionBar();
        toolbar.setLogo(R.mipmap.cwdpi);
        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);

        // The helpers are created before any caption lookup, because dbHelper supplies all label
        // texts below.
        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();

        llAssignment = findViewById(R.id.llAssignment);
        llAttachment = findViewById(R.id.llAttachment);
        llSubmit = findViewById(R.id.llSubmit);
        llActionZone = findViewById(R.id.llActionZone);
        btnSave = findViewById(R.id.btnSave);
        btnEdit = findViewById(R.id.btnEdit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnAttachFile = findViewById(R.id.btnAttachFile);
        btnAttachImage = findViewById(R.id.btnAttachImage);
        cbxEventclose = findViewById(R.id.cbxEventclose);
        cbxRedirectTask = findViewById(R.id.cbxRedirectTask);
        cbxCssec = findViewById(R.id.cbxCssec);
        lvAssignee = findViewById(R.id.lvAssignee);
        lvObserver = findViewById(R.id.lvObserver);
        ddlDeptcode = findViewById(R.id.ddlDeptcode);
        ddlLotno = findViewById(R.id.ddlLotno);
        ddlEventtype = findViewById(R.id.ddlEventtype);
        ddlDefectcode = findViewById(R.id.ddlDefectcode);
        ddlSeverity = findViewById(R.id.ddlSeverity);
        ddlPriority = findViewById(R.id.ddlPriority);
        ddlAssignee = findViewById(R.id.ddlAssignee);
        ddlObserver = findViewById(R.id.ddlObserver);
        ddlAction = findViewById(R.id.ddlAction);
        ddlStatus = findViewById(R.id.ddlStatus);
        txtDocno = findViewById(R.id.txtDocno);
        txtDateentry = findViewById(R.id.txtDateentry);
        txtLotAddress = findViewById(R.id.txtLotAddress);
        txtContactname = findViewById(R.id.txtContactname);
        txtEventdscp = findViewById(R.id.txtEventdscp);
        txtDefectlocation = findViewById(R.id.txtDefectlocation);
        txtDatetargetorg = findViewById(R.id.txtDatetargetorg);
        txtDatecomplete = findViewById(R.id.txtDatecomplete);
        txtDateaction = findViewById(R.id.txtDateaction);
        txtMessage = findViewById(R.id.txtMessage);
        tvDocno = findViewById(R.id.tvDocno);
        tvDateentry = findViewById(R.id.tvDateentry);
        tvDeptcode = findViewById(R.id.tvDeptcode);
        tvLotno = findViewById(R.id.tvLotno);
        tvLotAddress = findViewById(R.id.tvLotAddress);
        tvContactname = findViewById(R.id.tvContactname);
        tvEventtype = findViewById(R.id.tvEventtype);
        tvEventdscp = findViewById(R.id.tvEventdscp);
        tvDefectcode = findViewById(R.id.tvDefectcode);
        tvDefectlocation = findViewById(R.id.tvDefectlocation);
        tvSeverity = findViewById(R.id.tvSeverity);
        tvPriority = findViewById(R.id.tvPriority);
        tvDatetargetorg = findViewById(R.id.tvDatetargetorg);
        tvDatecomplete = findViewById(R.id.tvDatecomplete);
        tvAssignee = findViewById(R.id.tvAssignee);
        tvObserver = findViewById(R.id.tvObserver);
        tvAddAssignee = findViewById(R.id.tvAddAssignee);
        tvAddObserver = findViewById(R.id.tvAddObserver);
        tvAction = findViewById(R.id.tvAction);
        tvDateAction = findViewById(R.id.tvDateaction);
        tvMessage = findViewById(R.id.tvMessage);
        tvStatus = findViewById(R.id.tvStatus);
        tvActionZone = findViewById(R.id.tvActionZone);
        txtActionZone = findViewById(R.id.txtActionZone);

        // Each label text comes from dbHelper.getCaption keyed by a code such as "DOCNO", so a
        // wording change belongs to the caption data, not to these lines.
        setTitle(dbHelper.getCaption(this, "REDHDCSE"));
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvDateentry.setText(dbHelper.getCaption(this, "DATEENTRY"));
        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvLotno.setText(dbHelper.getCaption(this, "LOTNO"));
        tvLotAddress.setText(dbHelper.getCaption(this, "LOTADDRESS"));
        tvContactname.setText(dbHelper.getCaption(this, "CONTACTPERSON"));
        tvEventtype.setText(dbHelper.getCaption(this, "EVENTTYPE"));
        tvEventdscp.setText(dbHelper.getCaption(this, "EVENTDSCP"));
        tvDefectcode.setText(dbHelper.getCaption(this, "DEFECTCODE"));
        tvDefectlocation.setText(dbHelper.getCaption(this, "LOCATION"));
        tvSeverity.setText(dbHelper.getCaption(this, "SEVERITY"));
        tvPriority.setText(dbHelper.getCaption(this, "PRIORITY"));
        tvDatetargetorg.setText(dbHelper.getCaption(this, "ORIGINALTARGETDATE"));
        tvDatecomplete.setText(dbHelper.getCaption(this, "ACTUALCOMPLETION"));
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE"));
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER"));
        tvAddAssignee.setText(dbHelper.getCaption(this, "ADDASSIGNEE"));
        tvAddObserver.setText(dbHelper.getCaption(this, "ADDOBSERVER"));
        tvAction.setText(dbHelper.getCaption(this, "ACTION"));
        tvDateAction.setText(dbHelper.getCaption(this, "DATEACTION"));
        tvMessage.setText(dbHelper.getCaption(this, "MESSAGE"));
        tvStatus.setText(dbHelper.getCaption(this, "STATUS"));
        tvActionZone.setText(dbHelper.getCaption(this, "ACTIONZONE"));
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnSubmit.setText(dbHelper.getCaption(this, "SUBMIT"));
        cbxEventclose.setText(dbHelper.getCaption(this,"CLOSETASK"));
        cbxRedirectTask.setText(dbHelper.getCaption(this,"REDIRECTTASKTOOWNER"));
        cbxCssec.setText(dbHelper.getCaption(this,"MESSAGETOECMEMBER"));
        // Status is never chosen by the user, only set from the stored row. The redirect and EC
        // checkboxes start hidden; subFormFillData and the ddlAction listener reveal them.
        ddlStatus.setEnabled(false);
        cbxRedirectTask.setVisibility(View.INVISIBLE);
        cbxCssec.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets field enabling, panel visibility and buttons for the given mode and stores the mode in
     * intFormEditMode, which subCancel reads. A value other than 1 to 3 is stored but changes
     * nothing on screen.
     */
    private void subFormEditMode (int editmode) {
        intFormEditMode = editmode;
        switch (editmode) {
            // Add mode opens every header and classification field; the attachment buttons stay
            // disabled, and the action zone and the submit button are hidden.
            case 1: //ADD
                ddlDeptcode.setEnabled(true);
                ddlLotno.setEnabled(true);
                txtLotAddress.setEnabled(true);
                txtContactname.setEnabled(true);
                ddlEventtype.setEnabled(true);
                txtEventdscp.setEnabled(true);
                ddlDefectcode.setEnabled(true);
                txtDefectlocation.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);
                ddlStatus.setEnabled(false);
                btnAttachFile.setEnabled(false);
                btnAttachImage.setEnabled(false);
                llActionZone.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnSubmit.setVisibility(View.INVISIBLE);
                break;
            // Edit mode opens the classification fields. The header fields (department, lot,
            // address, contact, event type) open only when the count below finds no potasks row
            // for this task with a non-blank assigndept or assignuser; for example, one row with
            // an assignuser gives count 1 and locks them.
            case 2:  //EDIT
                ddlDeptcode.setEnabled(true);
                ddlLotno.setEnabled(true);
                txtLotAddress.setEnabled(true);
                txtContactname.setEnabled(true);
                txtEventdscp.setEnabled(true);
                ddlDefectcode.setEnabled(true);
                txtDefectlocation.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);
                ddlStatus.setEnabled(false);
                strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE taskid=" + strTaskid + " AND (assigndept>'' OR assignuser>'')";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                // COUNT(*) arrives as the first column of the first row.
                if (Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString())==0) {
                    ddlDeptcode.setEnabled(true);
                    ddlLotno.setEnabled(true);
                    txtLotAddress.setEnabled(true);
                    txtContactname.setEnabled(true);
                    ddlEventtype.setEnabled(true);
                }
                else {
                    ddlDeptcode.setEnabled(false);
                    ddlLotno.setEnabled(false);
                    txtLotAddress.setEnabled(false);
                    txtContactname.setEnabled(false);
                    ddlEventtype.setEnabled(false);
                }
                // Edit mode hides the attachment, assignment, submit and action panels, so only
                // the record fields can change until Save or Cancel.
                llAttachment.setVisibility(View.INVISIBLE);
                llAssignment.setVisibility(View.INVISIBLE);
                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;
            // View mode locks every record field and shows all panels; subFormFillData may reopen
            // the classification fields afterwards when the event type is blank.
            case 3: //VIEW
                ddlDeptcode.setEnabled(false);
                ddlLotno.setEnabled(false);
                txtLotAddress.setEnabled(false);
                txtContactname.setEnabled(false);
                ddlEventtype.setEnabled(false);
                txtEventdscp.setEnabled(false);
                ddlDefectcode.setEnabled(false);
                txtDefectlocation.setEnabled(false);
                ddlSeverity.setEnabled(false);
                ddlPriority.setEnabled(false);
                ddlStatus.setEnabled(false);
                llAttachment.setVisibility(View.VISIBLE);
                llAssignment.setVisibility(View.VISIBLE);
                llSubmit.setVisibility(View.VISIBLE);
                llActionZone.setVisibility(View.VISIBLE);
                btnSave.setEnabled(false);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(false);
                break;
        }
    }

    /**
     * Loads the event row, attachment counts, assignee and observer lists and the EC message
     * count, then sets fields and visibility. The spinners must already be bound, and strTaskid,
     * strLoginUserCode and intLoginUserLevel must already be set, because it selects by value and
     * compares against the login user. It runs from onResume, after a submit and after each list
     * removal.
     */
    private void subFormFillData() {
        strSqlCommand = "SELECT * FROM redhdeventmain WHERE taskid=" + strTaskid;
        soEventmain = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The first row of the result is the event; soEventmain is kept so later code can read
        // oicadd from it.
        sopProperty = (SoapObject) soEventmain.getProperty(0);
        txtDocno.setText(sopProperty.getProperty("docno").toString());
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateentry").toString()));
        // subSpinnerFindItemByValue gives a negative index when the stored value is not in the
        // list, for example a department no longer linked to the login user; the blank entry is
        // then selected through the adapter's getPosition("").
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, sopProperty.getProperty("deptcode").toString().trim());
        if (intItemPosition >= 0) { ddlDeptcode.setSelection(intItemPosition); } else { ddlDeptcode.setSelection(((ArrayAdapter<String>) ddlDeptcode.getAdapter()).getPosition("")); }
        // The lot list depends on the department, so it is rebuilt from the department just
        // selected before the stored lot is looked up. With a blank department the lookup runs
        // against whatever list ddlLotno already has.
        if (!ddlDeptcode.getSelectedItem().toString().isEmpty()) { ddlLotnoDatabind(); }
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlLotno, sopProperty.getProperty("lotno").toString().trim());
        // A lot that is not found leaves the current selection; unlike the other spinners there is
        // no blank fallback here.
        if (intItemPosition >= 0) { ddlLotno.setSelection(intItemPosition); }
        txtLotAddress.setText(sopProperty.getProperty("lotaddress").toString());
        txtContactname.setText(sopProperty.getProperty("contactname").toString());
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlEventtype, sopProperty.getProperty("eventtype").toString().trim());
        if (intItemPosition >= 0) { ddlEventtype.setSelection(intItemPosition); } else { ddlEventtype.setSelection(((ArrayAdapter<String>) ddlEventtype.getAdapter()).getPosition("")); }
        txtEventdscp.setText(sopProperty.getProperty("eventdscp").toString().trim());
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDefectcode, sopProperty.getProperty("defectcode").toString().trim());
        if (intItemPosition >= 0) { ddlDefectcode.setSelection(intItemPosition); } else { ddlDefectcode.setSelection(((ArrayAdapter<String>) ddlDefectcode.getAdapter()).getPosition("")); }
        txtDefectlocation.setText(sopProperty.getProperty("defectlocation").toString().trim());
        // Severity, priority and status are stored as list positions: severity 3 selects the
        // SEVERITYMODERATE entry, priority 2 PRIORITYMEDIUM and status 2 COMPLETED.
        ddlSeverity.setSelection(Integer.parseInt(sopProperty.getProperty("severity").toString()));
        ddlPriority.setSelection(Integer.parseInt(sopProperty.getProperty("priority").toString()));
        ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString()));
        // Boolean.parseBoolean gives true only for the text "true" (any case), so a stored form
        // such as "1" leaves the box unchecked.
        cbxEventclose.setChecked(Boolean.parseBoolean(sopProperty.getProperty("eventclose").toString()));
        // The dates are optional: a field is filled only when the row carries the property,
        // otherwise it keeps its text. subSubmit reads txtDatetargetorg to decide whether to write
        // datetargetorg.
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty ,"datetargetorg");
        if (blnSOPropertyFound) {
            txtDatetargetorg.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetargetorg").toString()));
        }
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty ,"datecomplete");
        if (blnSOPropertyFound) {
            txtDatecomplete.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datecomplete").toString()));
        }
        // The close box is hidden first and shown only when the status is 2 or higher (completed,
        // canceled, unresolvable) and the login user is the row's oicadd or has a level above 0; a
        // second path below also shows it when EC messages exist.
        cbxEventclose.setVisibility(View.INVISIBLE);
        if (ddlStatus.getSelectedItemPosition()>=2) {
            if (sopProperty.getProperty("oicadd").toString().trim().equals(strLoginUserCode) || intLoginUserLevel > 0) {
                cbxEventclose.setVisibility(View.VISIBLE);
            }
        }
        // Each attachment count goes into the button caption, such as the ATTACHFILE caption
        // followed by " (2)"; a count above zero also gives the button a dark-blue background and
        // white text.
        strSqlCommand="SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        int intAttachFile = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachFile.setText(dbHelper.getCaption(this, "ATTACHFILE") + " (" + Integer.toString(intAttachFile) + ")");
        if (intAttachFile > 0) { btnAttachFile.setBackgroundColor(Color.parseColor("#262e85")); btnAttachFile.setTextColor(Color.WHITE); }
        strSqlCommand="SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        int intAttachImage = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachImage.setText(dbHelper.getCaption(this, "ATTACHIMAGE") + " (" + Integer.toString(intAttachImage) + ")");
        if (intAttachImage > 0) { btnAttachImage.setBackgroundColor(Color.parseColor("#262e85")); btnAttachImage.setTextColor(Color.WHITE); }
        // Assignees are the role-1 potasks rows ordered by usercode, and the list shows
        // assignuser. soAssignee keeps the same order, which lets the removal listener map a
        // tapped position back to its row.
        lvAssignee.setAdapter(null);
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=1 ORDER BY usercode";
        soAssignee = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soAssignee.getPropertyCount()];
        for (intIndex=0; intIndex<=soAssignee.getPropertyCount()-1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soAssignee.getProperty(intIndex)).getProperty("assignuser").toString().trim();
        }
        lvAssignee.setAdapter(new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, strItemList));
        lvObserver.setAdapter(null);
        // Observers follow the same pattern with role 2 and soObserver.
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=2 ORDER BY usercode";
        soObserver = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soObserver.getPropertyCount()];
        for (intIndex=0; intIndex<=soObserver.getPropertyCount()-1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soObserver.getProperty(intIndex)).getProperty("assignuser").toString().trim();
        }
        lvObserver.setAdapter(new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, strItemList));
        // The labels carry the counts, such as the ASSIGNEE caption followed by "(3)".
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE") + "(" + Integer.toString(soAssignee.getPropertyCount()) + ")");
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER") + "(" + Integer.toString(soObserver.getPropertyCount()) + ")");

        // This runs after cbxEventclose has been set from the row, so the action controls match
        // the stored close state.
        subTaskCloseSetting();
        // Both checkboxes are hidden again on each reload. The EC box reappears only when
        // messagelog has a row whose sender or receiver begins with "EC ", which is the receiver
        // form subSubmit writes for EC messages.
        cbxRedirectTask.setVisibility(View.INVISIBLE);
        cbxCssec.setVisibility(View.INVISIBLE);
        strSqlCommand = "SELECT COUNT(*) FROM messagelog WHERE taskid=" + strTaskid + " AND (sender LIKE 'EC %' OR receiver LIKE 'EC %')";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);  sopProperty = (SoapObject) soSoapObject.getProperty(0);
        if (Integer.parseInt(sopProperty.getProperty(0).toString())>0) { cbxCssec.setVisibility(View.VISIBLE); }
        // A blank event type reopens the classification fields even in view mode, so they can be
        // filled on submit; subSubmit writes them back whenever ddlEventtype is enabled.
        if (ddlEventtype.getSelectedItem().toString().isEmpty()) {
            ddlEventtype.setEnabled(true);
            txtEventdscp.setEnabled(true);
            ddlDefectcode.setEnabled(true);
            txtDefectlocation.setEnabled(true);
            ddlSeverity.setEnabled(true);
            ddlPriority.setEnabled(true);
        }
        // Once an EC message exists, the close box is offered on finished events to any user, not
        // only the owner or a higher-level user.
        if (ddlStatus.getSelectedItemPosition() >= 2) {
            if (cbxCssec.getVisibility()==View.VISIBLE) {
                cbxEventclose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Prepares a new event with today's date, the "strDeptcode" default department, severity 3 and
     * priority 2, registers an ADD, then switches to add mode. The lot list is not rebuilt here.
     */
    private void subAdd() {
        txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
        strDefault = spUserSettings.getString("strDeptcode", "");
        // The default department is applied only when the saved setting is non-empty.
        if (!strDefault.isEmpty()) { ddlDeptcode.setSelection(((ArrayAdapter<String>) ddlDeptcode.getAdapter()).getPosition(strDefault)); }
        ddlSeverity.setSelection(3);
        ddlPriority.setSelection(2);
        cbxEventclose.setVisibility(View.INVISIBLE);
        // requestregister with 1 and "ADD" returns a number stored as "strRegisterNumber"; subEdit
        // and subSubmit store one the same way, and subSubmit later passes 3 with the stored
        // number.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "ADD", "", "Android", "" , "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        subFormEditMode(1);
    }

    /**
     * Shows a cancelable progress dialog and runs the named work one second later through
     * hdHandler, dismissing the dialog when done. Because the runnable is stored in
     * rnbActivityRefresh, onPause and onStop cancel the work if the screen is left during that
     * second. An unknown name does no work but still dismisses the dialog.
     */
    private void subProgress(final String strFunction) {
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                switch (strFunction) {
                    case "subSubmit":
                        subSubmit();
                        break;
                    case "subEdit":
                        subEdit();
                        break;
                    default:
                        break;
                }
                pdProgressDialog.dismiss();
            }
        };
        // The Handler was created on the main thread in onResume, so the work runs on that thread;
        // the delay lets the dialog draw before the work starts.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Registers an EDIT and opens edit mode; it is reached only through subProgress.
     */
    private void subEdit() {
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "EDIT", "", "Android", "" , "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        subFormEditMode(2);
    }

    /**
     * In add mode Cancel also opens Outbox; in every mode the form returns to view mode.
     */
    private void subCancel() {
        if (intFormEditMode==1) {
            startActivity(new Intent(this, Outbox.class));
        }
        subFormEditMode(3);
    }

    /**
     * Validates the inputs, writes the classification fields, creates or reopens an assignment
     * task, applies the chosen action to the event, logs a message, reloads the form, applies
     * auto-close and clears the inputs. The early returns come before any database write.
     */
    private void subSubmit() {
        // The labels of failing fields are appended one by one; for example, action 2 with an
        // unparseable date and a blank severity gives the ENTRYNOTVALID caption followed by the
        // date label, the severity label and the priority label.
        strErrorMessage="";
        if (ddlAction.getSelectedItemPosition()>0) {
            if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim())) { strErrorMessage = strErrorMessage+" "+tvDateAction.getText().toString(); }
        }
        if (ddlEventtype.getSelectedItem().toString().equals("")) { strErrorMessage = strErrorMessage+" "+tvEventtype.getText().toString(); }
        if (ddlSeverity.getSelectedItem().toString().equals("") || ddlPriority.getSelectedItem().toString().equals("")) {
            strErrorMessage = strErrorMessage+" "+tvSeverity.getText().toString()+" "+tvPriority.getText().toString();
        }
        // An EC message cannot be combined with an assignee; the cbxCssec listener clears the
        // assignee for the same reason.
        if (cbxCssec.isChecked() && !ddlAssignee.getSelectedItem().equals("")) { strErrorMessage = strErrorMessage+" "+cbxCssec.getText().toString(); }
        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(this, dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // With no assignee, observer, action or message, it returns without a toast, so a checked
        // EC box with an empty message does nothing.
        if (ddlAssignee.getSelectedItem().equals("") && ddlObserver.getSelectedItem().equals("") && ddlAction.getSelectedItem().equals("") && txtMessage.getText().toString().trim().equals("")) {
            return;
        }
        // The checks stop at the first field that subIllegalCharacter flags; any message it shows
        // comes from that call.
        if (spSystemProcedure.subIllegalCharacter(this, txtContactname, tvContactname)
                || spSystemProcedure.subIllegalCharacter(this, txtLotAddress, tvLotAddress)
                || spSystemProcedure.subIllegalCharacter(this, txtEventdscp, tvEventdscp)
                || spSystemProcedure.subIllegalCharacter(this, txtDefectlocation, tvDefectlocation)
                || spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage))
        {
            return;
        }

        // The submit is registered before any write, and the entry is closed with type 3 near the
        // end.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "SUBMIT", "", "Android", "" , "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        // Only the first config row is read, and it is kept until the autoclosetask check after
        // the reload.
        strSqlCommand="SELECT * FROM redhdconfig";
        SoapObject soconfig = (SoapObject) spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand).getProperty(0);

        // An enabled event type means the classification fields are open (add, edit, or a blank
        // type in view mode). Severity and priority are written as positions, and text values go
        // through sqlText.
        if (ddlEventtype.isEnabled()) {
            strSqlCommand = "UPDATE redhdeventmain SET eventtype=N'" + sqlText(ddlEventtype.getSelectedItem().toString()) + "', eventdscp=N'" +  sqlText(txtEventdscp.getText().toString()) + "'" +
                    ", severity=" + Integer.toString(ddlSeverity.getSelectedItemPosition()) + ", priority=" + Integer.toString(ddlPriority.getSelectedItemPosition()) +
                    ", defectcode=N'" + sqlText(ddlDefectcode.getSelectedItem().toString()) + "', defectlocation=N'" + sqlText(txtDefectlocation.getText().toString()) + "'" +
                    " WHERE taskid=" + strTaskid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // jobtitle is filled only on task rows where it is still empty, so an existing title
            // is kept.
            strSqlCommand = "UPDATE potasks SET jobtitle='"+ sqlText(ddlEventtype.getSelectedItem().toString()) +"' WHERE taskid=" + strTaskid + " AND jobtitle=''";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        }

        // The assignee wins over the observer when both are set. subAssignUserProxy may return a
        // different usercode, and its result is what gets stored. The role is 1 for an assignee, 2
        // for an observer and 0 when neither is chosen.
        String ptAssignuser = ddlAssignee.getSelectedItem().toString(); // assignee
        int ptAssignrole = 0;
        if (!ptAssignuser.isEmpty()) { ptAssignuser = spSystemProcedure.subAssignUserProxy(this, ptAssignuser); ptAssignrole = 1; }
        if (ptAssignuser.isEmpty()) {
            ptAssignuser = ddlObserver.getSelectedItem().toString(); // observer
            if (!ptAssignuser.isEmpty()) { ptAssignuser = spSystemProcedure.subAssignUserProxy(this, ptAssignuser); ptAssignrole = 2; }
        }

        // A redirected task goes back to the owner of the event
        if (cbxRedirectTask.isChecked()) {
            // The owner is read from oicadd of the loaded row. ptAssignrole is not changed here,
            // so it stays 0 when the spinners were left blank, as the ddlAction and redirect
            // listeners leave them.
            sopProperty = (SoapObject) soEventmain.getProperty(0);
            ptAssignuser = sopProperty.getProperty("oicadd").toString().trim();
        }
        // The target user's department comes from the users table; a null result (no matching
        // user) becomes "".
        Object objDeptcode = spSystemProcedure.subTableInfo(this, "users", "usercode=N'"+sqlText(ptAssignuser)+"'", "deptcode",  strWebservice, strServer, strDatabaseName);
        if (objDeptcode == null) { objDeptcode = ""; }
        // Refuses a target who already has a row for this task. Redirects skip this check because
        // they reuse the owner's existing row below.
        if (!cbxRedirectTask.isChecked() && !ptAssignuser.isEmpty()) {
            strSqlCommand = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(ptAssignuser) + "'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            if (soSoapObject.getPropertyCount() > 0) {
                Toast.makeText(this, dbHelper.getCaption(this,"TM:ASSIGNEEEXISTS"), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Only action 1 gives the new task a target date, as month-day-year text; otherwise the
        // literal text "null" is passed.
        String strDatetarget = ddlAction.getSelectedItemPosition()==1 ? spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim()) : "null";  // datetarget
        if (!ptAssignuser.isEmpty()) {
            // For example, docno "00123" becomes "CS00123".
            String strDocno = "CS" + txtDocno.getText().toString(); // docno
            // The assigner defaults to the login user and department; a redirect to an owner
            // without a row replaces them below.
            String strAssignuser = spUserSettings.getString("LoginUserCode", "");
            String strAssigndept = spUserSettings.getString("LoginUserDept", "");
            boolean blnNewtask = true;
            // On a redirect, if the owner already has a row for the task it is reopened (taskclose
            // 0) and no new task is made; otherwise a new task is created that the owner assigns
            // to himself. In both cases the item that was opened (strTaskItemid) is closed, which
            // ends the current user's part.
            if (cbxRedirectTask.isChecked()) {
                strSqlCommand = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(ptAssignuser) + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                if (soSoapObject.getPropertyCount() > 0) {
                    strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(ptAssignuser) + "'";
                    spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    blnNewtask = false;
                }
                else {
                    strAssigndept = objDeptcode.toString();
                    strAssignuser = ptAssignuser;
                }
                strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            }

            if (blnNewtask) {
                // jobdscp is a query that returns the current status of the event
                spSystemProcedure.subTaskInsert(this, "redhdCustomerServiceEvent.aspx", strTaskid, "CS", strDocno, ddlEventtype.getSelectedItem().toString(),
                        "SELECT status FROM redhdeventmain WHERE taskid=" + strTaskid, strDatetarget, Integer.toString(ddlPriority.getSelectedItemPosition()),
                        strAssigndept, strAssignuser, objDeptcode.toString(), ptAssignuser, strAssignuser, Integer.toString(ptAssignrole), strWebservice, strServer, strDatabaseName);
            }
        }

        // Any chosen action gets its date converted to month-day-year text; with no action the
        // text stays blank.
        String strDateaction = ddlAction.getSelectedItemPosition()>0 ? spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim()) : "";
        String strItem;
        // Action 1 sets the target date and status 1, clears datecomplete and reopens every task
        // row of the event with the same target date. datetargetorg is written only when the form
        // shows none, so the first target date stays the original; for example, a blank original
        // and a date of 05/06 fill both columns.
        if (ddlAction.getSelectedItemPosition()==1) {
            if (txtDatetargetorg.getText().toString().isEmpty()) {
                strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateaction + "', datetargetorg='" + strDateaction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
            }
            else {
                strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateaction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
            }
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            strSqlCommand="UPDATE potasks SET datetarget='"+ strDateaction +"', taskclose=0 WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            strItem = dbHelper.getCaption(this, "TARGETDATE") + " " + txtDateaction.getText().toString();

        } else if (ddlAction.getSelectedItemPosition()==2) {
            strSqlCommand="UPDATE redhdeventmain SET datecomplete='"+ strDateaction +"', status=2 WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            strItem = dbHelper.getCaption(this, "JOBCOMPLETED");
        } else if (ddlAction.getSelectedItemPosition()==3) {
            strSqlCommand="UPDATE redhdeventmain SET datecancel='"+ strDateaction +"', status=3 WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            strItem = dbHelper.getCaption(this, "JOBCANCELED");
        } else if (ddlAction.getSelectedItemPosition()==4) {
            strSqlCommand="UPDATE redhdeventmain SET status=4 WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            strItem = dbHelper.getCaption(this, "UNRESOLVABLE");
        } else if (!txtMessage.getText().toString().trim().isEmpty()) {
            strItem = dbHelper.getCaption(this, "MESSAGE");
        } else {
            strItem = "";
        }

        // The log title is the add-assignee or add-observer label for the role; it stays empty for
        // role 0, such as a redirect.
        String strMessageTitle = "";
        if (ptAssignrole == 1) { strMessageTitle = tvAddAssignee.getText().toString(); }
        else if (ptAssignrole == 2) { strMessageTitle = tvAddObserver.getText().toString(); }

        // An EC message goes to "EC " plus the MEMBER caption, which the messagelog count in
        // subFormFillData later matches; the box is disabled once sent. Otherwise the message is
        // addressed to ptAssignuser, which may be empty.
        if (cbxCssec.isChecked()) {
            spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, "EC " + dbHelper.getCaption(this, "MEMBER"), dbHelper.getCaption(this, "REDHDCSE"), strItem, txtMessage.getText().toString());
            cbxCssec.setEnabled(false);
        }
        else {
            spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, ptAssignuser, strMessageTitle, strItem, txtMessage.getText().toString());
        }

        // The form is reloaded after the writes. subFormFillData only opens the classification
        // fields and never locks them, so if they were open, the view-mode call locks them again.
        subFormFillData();
        if (ddlEventtype.isEnabled()) { subFormEditMode(3); }

        // With autoclosetask on, actions 2 to 4 close the event and all its tasks, but only when
        // the reload has made the close box visible, which is the same rule that applies to a
        // manual close.
        if (Boolean.parseBoolean(soconfig.getProperty("autoclosetask").toString()) && ddlAction.getSelectedItemPosition()>=2) {
            if (cbxEventclose.getVisibility()==View.VISIBLE) {
                cbxEventclose.setChecked(true);
                strSqlCommand = "UPDATE redhdeventmain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            }
        }
        // Closes the register entry with type 3 and the stored number; parseInt needs that stored
        // text to be numeric, and requestregister above set it.
        spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber","")), "", "", "", "" , "", "");
        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
        // Resets for the next entry: the close state is applied again, the assignee and observer
        // go back to their trailing blank, the action to none, and the date and message are
        // cleared.
        subTaskCloseSetting();
        ddlAssignee.setSelection(ddlAssignee.getCount()-1);
        ddlObserver.setSelection(ddlObserver.getCount()-1);
        ddlAction.setSelection(0); txtDateaction.setText("");
        txtMessage.setText("");
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal; for example
     * "O'Neil" becomes "O''Neil", and null becomes "".
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Index 0 is blank and indexes 1 to 4 are the stored severity codes; subFormFillData and
     * subSubmit both rely on position equaling value.
     */
    private void ddlSeverityDatabind() {
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "SEVERITYINFORMATION");
        strItemList[2] = dbHelper.getCaption(this, "SEVERITYMINOR");
        strItemList[3] = dbHelper.getCaption(this, "SEVERITYMODERATE");
        strItemList[4] = dbHelper.getCaption(this, "SEVERITYSEVERE");
        ddlSeverity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Index 0 is blank and indexes 1 to 3 are the stored priority codes, read and written by
     * position like severity.
     */
    private void ddlPriorityDatabind() {
        strItemList = new String[4];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "PRIORITYLOW");
        strItemList[2] = dbHelper.getCaption(this, "PRIORITYMEDIUM");
        strItemList[3] = dbHelper.getCaption(this, "PRIORITYHIGH");
        ddlPriority.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * After the loop intIndex equals the row count, so the blank lands last; for example 3 rows
     * give a blank at index 3, which is selected at first.
     */
    private void ddlEventtypeDatabind() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='REDHDEVENTTYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()+1];
        for (intIndex = 0; intIndex <= soSoapObject.getPropertyCount() - 1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ddlEventtype.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlEventtype.setSelection(ddlEventtype.getCount()-1);
    }

    /**
     * Same layout as the event types: defect codes from itemdir plus a trailing blank, selected at
     * first.
     */
    private void ddlDefectcodeDatabind() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='DEFECTCODE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()+1];
        for (intIndex = 0; intIndex <= soSoapObject.getPropertyCount() - 1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ddlDefectcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDefectcode.setSelection(ddlDefectcode.getCount()-1);
    }

    /**
     * The positions are the codes subSubmit branches on: 0 none, 1 target date, 2 completed, 3
     * canceled, 4 unresolvable.
     */
    private void ddlActionDatabind() {
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "TARGETDATE");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlAction.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * The positions match the status column from 0 (new) to 4 (unresolvable); the spinner is
     * disabled, so only setSelection changes it.
     */
    private void ddlStatusDatabind() {
        strItemList = new String[5];
        strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
        strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlStatus.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // getChildAt(0) is the view showing the selection; its text is yellow for 0, orange for 1,
        // blue for 2 and red for 3 and 4.
        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                switch (ddlStatus.getSelectedItemPosition()) {
                    case 0: ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW); break; //new event
                    case 1: ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17")); break; //orange
                    case 2: ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE); break; //completed
                    case 3: ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED); break; //canceled
                    case 4: ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED); break; //unresolvable
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * One array backs both spinners: users not suspended, ordered by usercode, plus a trailing
     * blank that is selected.
     */
    private void ddlAssigneeObserverDatabind() {
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()+1];
        for (intIndex = 0; intIndex <= soSoapObject.getPropertyCount() - 1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
        }
        strItemList[intIndex] = "";
        ddlAssignee.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAssignee.setSelection(ddlAssignee.getCount()-1);
        ddlObserver.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlObserver.setSelection(ddlObserver.getCount()-1);
    }

    /**
     * Lists the login user's departments, so strLoginUserCode must be loaded first; the trailing
     * blank is selected.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);
        strSqlCommand = "SELECT deptcode FROM userdept WHERE usercode=N'"+sqlText(strLoginUserCode)+"' ORDER BY deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()+1];
        for (intIndex = 0; intIndex <= soSoapObject.getPropertyCount() - 1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
        }
        strItemList[intIndex] = "";
        ddlDeptcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDeptcode.setSelection(ddlDeptcode.getCount()-1);
    }

    /**
     * Lists the lots of the department selected now; the adapter is cleared first, and the
     * trailing blank is selected.
     */
    private void ddlLotnoDatabind() {
        ddlLotno.setAdapter(null);
        strSqlCommand = "SELECT lotno FROM redlotinfo WHERE deptcode=N'"+sqlText(ddlDeptcode.getSelectedItem().toString())+"' ORDER BY lotno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()+1];
        for (intIndex = 0; intIndex <= soSoapObject.getPropertyCount() - 1; intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
        }
        strItemList[intIndex] = "";
        ddlLotno.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlLotno.setSelection(ddlLotno.getCount()-1);
    }

    /**
     * A checked close box locks the action inputs and Submit; an unchecked box opens all of them,
     * including ones the ddlObserver listener had disabled.
     */
    private void subTaskCloseSetting() {
        if (cbxEventclose.isChecked()) {
            ddlObserver.setEnabled(false);
            ddlAssignee.setEnabled(false);
            ddlAction.setEnabled(false);
            txtDateaction.setEnabled(false);
            txtMessage.setEnabled(false);
            cbxCssec.setEnabled(false);
            btnSubmit.setEnabled(false);
        } else {
            ddlObserver.setEnabled(true);
            ddlAssignee.setEnabled(true);
            ddlAction.setEnabled(true);
            txtDateaction.setEnabled(true);
            txtMessage.setEnabled(true);
            cbxCssec.setEnabled(true);
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * A tap on an assignee asks for confirmation and then deletes that potasks row.
     */
    private void ddlAssigner_OnItemClickListener() {
        lvAssignee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View myView, final int position, long id) {
                // The last remaining person (one assignee and no observers) cannot be removed, and
                // nothing can be removed on a closed event.
                if (lvAssignee.getCount()==1 && lvObserver.getCount()==0) { return; }
                if (cbxEventclose.isChecked()) { return; }
                new AlertDialog.Builder(RedhdCustomerService.this)
                        .setTitle(dbHelper.getCaption(RedhdCustomerService.this,"REMOVEASSIGNEE"))
                        .setMessage(dbHelper.getCaption(RedhdCustomerService.this,"REMOVEASSIGNEEPROMPT"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped position maps to the soAssignee row because both come
                                // from the same ordered query.
                                sopProperty = (SoapObject) soAssignee.getProperty(position);
                                // Role-2 users can never remove; role-1 users can remove only rows
                                // whose useradd is their own code; role 0 (the opened item is the
                                // user's own) can remove any row.
                                if ( (intAssignrole==1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) || intAssignrole==2) {
                                    Toast.makeText(RedhdCustomerService.this, dbHelper.getCaption(RedhdCustomerService.this,"REDHD:ASSIGNEEREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String strItemid = sopProperty.getProperty("itemid").toString(); String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                // After the delete, a REMOVE entry with an empty receiver is
                                // logged, and the lists and the message zone are reloaded.
                                strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                                String strUsercode = strLoginUserCode;
                                String strReceiver = "";
                                String strItem = dbHelper.getCaption(RedhdCustomerService.this,"REMOVE");
                                String strMessage = strAssignuser + " " + dbHelper.getCaption(RedhdCustomerService.this,"REDHD:REMOVEDASASSIGNEE");
                                spSystemProcedure.subMessagelogInsert(RedhdCustomerService.this, strTaskid, strUsercode, strReceiver, dbHelper.getCaption(RedhdCustomerService.this,"ASSIGNEE"), strItem, strMessage);
                                subFormFillData();
                                txtActionZone.setText(spSystemProcedure.subMessageZone(RedhdCustomerService.this, strTaskid));
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Mirrors the assignee removal for observers, with the same last-person, closed-event and role
     * rules, using soObserver rows.
     */
    private void lvObserver_setOnItemClickListener() {
        lvObserver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View myView, final int position, long id) {
                if (lvObserver.getCount()==1 && lvAssignee.getCount()==0) { return; }
                if (cbxEventclose.isChecked()) { return; }
                new AlertDialog.Builder(RedhdCustomerService.this)
                        .setTitle(dbHelper.getCaption(RedhdCustomerService.this,"REMOVEOBSERVER"))
                        .setMessage(dbHelper.getCaption(RedhdCustomerService.this,"REMOVEOBSERVERPROMPT"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sopProperty = (SoapObject) soObserver.getProperty(position);
                                if ( (intAssignrole==1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) || intAssignrole==2) {
                                    Toast.makeText(RedhdCustomerService.this, dbHelper.getCaption(RedhdCustomerService.this,"REDHD:OBSERVERREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String strItemid = sopProperty.getProperty("itemid").toString(); String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                                String strUsercode = strLoginUserCode;
                                String strReceiver = "";
                                String strItem = dbHelper.getCaption(RedhdCustomerService.this,"REMOVE");
                                String strMessage = strAssignuser + " " + dbHelper.getCaption(RedhdCustomerService.this,"REDHD:REMOVEDASOBSERVER");
                                spSystemProcedure.subMessagelogInsert(RedhdCustomerService.this, strTaskid, strUsercode, strReceiver, dbHelper.getCaption(RedhdCustomerService.this,"OBSERVER"), strItem, strMessage);
                                subFormFillData();
                                txtActionZone.setText(spSystemProcedure.subMessageZone(RedhdCustomerService.this, strTaskid));
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Checking the box closes the event with the server time (GETDATE) and closes every task;
     * unchecking reopens the event and only the task row with the highest itemid. The action
     * controls then follow the new state.
     */
    private void cbxEventclose_setOnClickListener() {
        cbxEventclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cbxEventclose.isChecked()) {
                    strSqlCommand = "UPDATE redhdeventmain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                }
                else {
                    strSqlCommand = "UPDATE redhdeventmain SET eventclose=0, dateclose=null WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid="+ strTaskid + ")";
                    spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                }
                subTaskCloseSetting();
            }
        });
    }

    /**
     * This also fires when the selection returns to 0, for example after subSubmit resets it:
     * position 0 clears the date and hides the redirect box. Any action fills in today's date. For
     * actions 2 to 4 chosen by someone other than oicadd, with no EC thread, the redirect box is
     * shown and checked and both spinners are cleared. It reads soEventmain, so subFormFillData
     * must have run.
     */
    private void ddlAction_setOnItemSelectedListener() {
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                if (ddlAction.getSelectedItemPosition()>0) {
                    txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                    sopProperty = (SoapObject) soEventmain.getProperty(0);
                    String strOICAdd = sopProperty.getProperty("oicadd").toString().trim();
                    if (ddlAction.getSelectedItemPosition()>1 && !strOICAdd.equals(strLoginUserCode) && cbxCssec.getVisibility()==View.INVISIBLE) {
                        cbxRedirectTask.setVisibility(View.VISIBLE);
                        cbxRedirectTask.setChecked(true);
                        ddlAssignee.setSelection(ddlAssignee.getCount()-1);
                        ddlObserver.setSelection(ddlObserver.getCount()-1);
                    }
                } else { txtDateaction.setText(""); cbxRedirectTask.setVisibility(View.INVISIBLE); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
    }

    /**
     * Choosing an assignee clears the observer and opens the action inputs. A blank choice does
     * nothing, so the observer listener resetting this spinner does not start a loop.
     */
    private void ddlAssignee_setOnItemSelectedListener() {
        ddlAssignee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                if (!ddlAssignee.getSelectedItem().toString().isEmpty()) {
                    ddlObserver.setSelection(ddlObserver.getCount()-1);
                    ddlAction.setEnabled(true); txtDateaction.setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
    }

    /**
     * Choosing an observer clears the assignee, resets the action to none and disables the action
     * inputs, so an observer submit carries only a message.
     */
    private void ddlObserver_setOnItemSelectedListener() {
        ddlObserver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                if (!ddlObserver.getSelectedItem().toString().isEmpty()) {
                    ddlAssignee.setSelection(ddlAssignee.getCount()-1);
                    ddlAction.setSelection(0); txtDateaction.setText("");
                    ddlAction.setEnabled(false); txtDateaction.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
    }

    /**
     * Checking EC clears both people, because subSubmit rejects an EC message that has an
     * assignee.
     */
    private void cbxCssec_setOnClickListener() {
        cbxCssec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbxCssec.isChecked()) {
                    ddlAssignee.setSelection(ddlAssignee.getCount()-1);
                    ddlObserver.setSelection(ddlObserver.getCount()-1);
                }
            }
        });
    }

    /**
     * Any click, checking or unchecking, clears both spinners.
     */
    private void cbxRedirectTask_setOnClickListener() {
        cbxRedirectTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ddlAssignee.setSelection(ddlAssignee.getCount()-1);
                ddlObserver.setSelection(ddlObserver.getCount()-1);
            }
        });
    }

    /**
     * Reads the notification state, shows the dialog and posts the loading runnable 160 ms later.
     */
    public void onResume() {
        super.onResume();

        intDirectNotice = 0;
        intDirectTaskid = 0;
        intDirectItemid = 0;
        // The notification values are copied only when a notice is pending; otherwise all three
        // stay 0.
        if (OneSignalNotificationGetSet.getIntDirectNotice() != 0) {
            intDirectNotice = OneSignalNotificationGetSet.getIntDirectNotice();
            intDirectTaskid = OneSignalNotificationGetSet.getIntTaskid();
            intDirectItemid = OneSignalNotificationGetSet.getIntItemid();
        }

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable) {pdProgressDialog.dismiss(); return;}

                // The "activity" extra is compared with "Inbox" below; the notification path
                // replaces it with "".
                strParentActivity = getIntent().getStringExtra("activity");

                strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
                strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
                intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
                strWebservice =  spUserSettings.getString("strWebservice", "");
                strServer =  spUserSettings.getString("strServer", "");
                strDatabaseName = spUserSettings.getString("strDatabaseName", "");

                // The spinners are bound before subAdd or subFormFillData, which select by value
                // or position; ddlDeptcodeDatabind uses strLoginUserCode, read just above.
                ddlDeptcodeDatabind();
                ddlEventtypeDatabind();
                ddlSeverityDatabind();
                ddlPriorityDatabind();
                ddlDefectcodeDatabind();
                ddlActionDatabind();
                ddlAssigneeObserverDatabind();
                ddlStatusDatabind();

                // The stored mode defaults to 3, and a notification forces view mode; only modes 1
                // and 3 are acted on here.
                intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
                if (intDirectNotice==1) { intFormEditMode = 3; }
                if (intFormEditMode == 1) {
                    subAdd();
                } else if (intFormEditMode == 3) {
                    if (intDirectNotice==1) {
                        // The ids come from the notification, and "CS" is saved as strTaskdoc.
                        strTaskid = String.valueOf(intDirectTaskid);
                        strTaskItemid = String.valueOf(intDirectItemid);
                        strParentActivity = "";
                        spUserSettings.edit().putString("strTaskdoc", "CS").apply();
                    }
                    else {
                        // The ids come from settings and become "0" when they are missing.
                        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                        strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
                    }
                    // Only when opened from Inbox is intAssignrole worked out from the opened
                    // potasks item.
                    if (strParentActivity.equals("Inbox")) {
                        strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                        if (soSoapObject.getPropertyCount()>0) {
                            sopProperty = (SoapObject) soSoapObject.getProperty(0); if (sopProperty.getProperty("usercode").toString().trim().equals(strLoginUserCode)) {intAssignrole=0;} else { intAssignrole = Integer.parseInt(sopProperty.getProperty("assignrole").toString()); }
                        } else { intAssignrole = 2; }
                    }
                    // View mode is set before the fill, so the fill's reopening of fields when the
                    // event type is blank is not undone.
                    txtActionZone.setText(spSystemProcedure.subMessageZone(RedhdCustomerService.this, strTaskid));
                    subFormEditMode(3);
                    subFormFillData();
                }

                // The listeners are attached again on each run; the set methods replace earlier
                // listeners, so they do not stack.
                btnEdit.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subProgress ("subEdit"); }});

                btnCancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subCancel(); }});

                btnSubmit.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subProgress ("subSubmit"); }});

                // The attachment screens get an "activity" extra naming this screen.
                btnAttachFile.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    startActivity(new Intent(RedhdCustomerService.this, FileDownload.class).putExtra("activity", "RedhdCustomerService"));
                }});

                btnAttachImage.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    startActivity(new Intent(RedhdCustomerService.this, ImageDownload.class).putExtra("activity", "RedhdCustomerService"));
                }});

                ddlAssigner_OnItemClickListener();
                lvObserver_setOnItemClickListener();
                cbxEventclose_setOnClickListener();
                ddlAction_setOnItemSelectedListener();
                ddlAssignee_setOnItemSelectedListener();
                ddlObserver_setOnItemSelectedListener();
                cbxCssec_setOnClickListener();
                cbxRedirectTask_setOnClickListener();

                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    /**
     * Outside the notification path any menu item acts as Back. From a notification, Home restarts
     * at SplashScreen when SystemManagerGS.getStrInboxActiveness() is null, otherwise at
     * SystemManager, and clears the back stack.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (intDirectNotice != 1) { onBackPressed(); return true; }
        Intent intSystemManager;
        switch (item.getItemId()) {
            case android.R.id.home:
                System.gc();
                // Pending work is cancelled and the kill flag set before leaving.
                hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable = true;
                if (SystemManagerGS.getStrInboxActiveness() == null) {
                    intSystemManager = new Intent(this, SplashScreen.class);
                }
                else {
                    intSystemManager = new Intent(this, SystemManager.class);
                }
                intSystemManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intSystemManager);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * From a notification this works like Home. Otherwise it returns to Inbox, and CLEAR_TOP drops
     * any screens above an existing Inbox. super is not called, so finish() is what closes this
     * screen.
     */
    public void onBackPressed() {
        if (intDirectNotice == 1) {
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable = true;
            Intent intSystemManager;
            if (SystemManagerGS.getStrInboxActiveness() == null) {
                intSystemManager = new Intent(this, SplashScreen.class);
            }
            else {
                intSystemManager = new Intent(this, SystemManager.class);
            }
            intSystemManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intSystemManager);
            finish();
        }
        else {
            System.gc();
            hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable = true;
            Intent intInbox = new Intent(this, Inbox.class);
            intInbox.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intInbox);
            finish();
        }
    }

    /**
     * Cancels the pending runnable and dismisses a showing dialog so the dialog does not outlive
     * the screen's window.
     */
    @Override
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) { pdProgressDialog.dismiss(); }
    }

    /**
     * Besides cancelling, the flag makes any runnable that still runs dismiss its dialog and
     * return.
     */
    @Override
    public void onStop() {
        super.onStop();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }
}
