/*
 * Shows a single work order and lets the user create it, edit it, save it and add messages to it.
 * onResume posts a short-delayed runnable that fetches all drop-down rows once and binds every
 * spinner. The runnable then either starts a new order in mode 1 or loads the stored task in mode
 * 3; mode 2 is editing an existing order. Save and submit both go through subProgress, and each
 * successful call reloads the order from the server. The task id, edit mode and login user are
 * kept in static fields and in the spUserSettings preferences, so they carry over between openings
 * of this screen.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

// Work order (task document WO): the order is kept in redworkordermain; the web service saves it
// (subWorkOrderSave), submits its messages (subWorkOrderSubmit) and fills its drop-downs (subWorkOrder).
public class WorkOrder extends AppCompatActivity {

    private Button btnSave, btnEdit, btnCancel, btnSubmit, btnAttachFile, btnAttachImage, btnTaskSheet;
    private CheckBox cbxEventclose, cbxRedirectTask;
    private LinearLayout llCommandButton, llAttachment, llSubmit, llActionZone;
    private Spinner ddlDeptcode, ddlLotno, ddlEventtype, ddlDefectcode, ddlSeverity, ddlPriority, ddlStatus, ddlAssignee, ddlObserver, ddlAction;
    private TextView txtDocno, txtDateentry, txtDatetargetorg, txtDatecomplete, tvAssignee, tvObserver, txtActionZone, txtSchedule;
    private EditText txtLotAddress, txtContactname, txtEventdscp, txtDefectlocation, txtDateaction, txtMessage;
    /**
     * The static fields below belong to the class, not to one activity instance; a new WorkOrder
     * starts with the previous instance's values until onResume overwrites them.
     */
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    /**
     * soDropDown holds every drop-down row fetched in onResume, and subDropDownList filters those
     * rows; sopWorkorder is the order row loaded by subFormFillData and read through strField.
     */
    private static SoapObject soDropDown, soSoapObject, sopWorkorder;
    /**
     * intFormEditMode follows subFormEditMode: 1 is a new order, 2 is editing a saved order, and 3
     * is viewing a saved order with entry locked.
     */
    private static int intFormEditMode, intLoginUserLevel, intDirectNotice, intDirectTaskid, intDirectItemid;
    /**
     * strLotDeptcode is the department the lot list was last bound for. strParentActivity and
     * strWorkorder change only when the intent carries them.
     */
    private static String strTaskid, strOrderid, strTaskcode, strOicadd, strLotDeptcode, strParentActivity = "", strWorkorder = "", strLoginUserCode, strLoginUserDept;
    /**
     * blnEventclose is the eventclose value as loaded; subSubmit compares the checkbox with it to
     * tell whether the close state changed.
     */
    private static boolean blnEventclose;
    /**
     * The Handler is created when the activity is constructed on the main thread, so every posted
     * runnable, including the web-service work, runs on the UI thread.
     */
    private Handler hdHandler = new Handler();
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);

        ActionBar toolbar = getSupportActionBar();
        toolbar.setLogo(R.mipmap.cwdpi);
        toolbar.setDisplayUseLogoEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        llCommandButton = findViewById(R.id.llCommandButton);
        llAttachment = findViewById(R.id.llAttachment);
        llSubmit = findViewById(R.id.llSubmit);
        llActionZone = findViewById(R.id.llActionZone);
        btnSave = findViewById(R.id.btnSave);
        btnEdit = findViewById(R.id.btnEdit);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnAttachFile = findViewById(R.id.btnAttachFile);
        btnAttachImage = findViewById(R.id.btnAttachImage);
        btnTaskSheet = findViewById(R.id.btnTaskSheet);
        cbxEventclose = findViewById(R.id.cbxEventclose);
        cbxRedirectTask = findViewById(R.id.cbxRedirectTask);
        ddlDeptcode = findViewById(R.id.ddlDeptcode);
        ddlLotno = findViewById(R.id.ddlLotno);
        ddlEventtype = findViewById(R.id.ddlEventtype);
        ddlDefectcode = findViewById(R.id.ddlDefectcode);
        ddlSeverity = findViewById(R.id.ddlSeverity);
        ddlPriority = findViewById(R.id.ddlPriority);
        ddlStatus = findViewById(R.id.ddlStatus);
        ddlAssignee = findViewById(R.id.ddlAssignee);
        ddlObserver = findViewById(R.id.ddlObserver);
        ddlAction = findViewById(R.id.ddlAction);
        txtDocno = findViewById(R.id.txtDocno);
        txtDateentry = findViewById(R.id.txtDateentry);
        txtDatetargetorg = findViewById(R.id.txtDatetargetorg);
        txtDatecomplete = findViewById(R.id.txtDatecomplete);
        tvAssignee = findViewById(R.id.tvAssignee);
        tvObserver = findViewById(R.id.tvObserver);
        txtActionZone = findViewById(R.id.txtActionZone);
        txtSchedule = findViewById(R.id.txtSchedule);
        txtLotAddress = findViewById(R.id.txtLotAddress);
        txtContactname = findViewById(R.id.txtContactname);
        txtEventdscp = findViewById(R.id.txtEventdscp);
        txtDefectlocation = findViewById(R.id.txtDefectlocation);
        txtDateaction = findViewById(R.id.txtDateaction);
        txtMessage = findViewById(R.id.txtMessage);

        setTitle(dbHelper.getCaption(this, "WORKORDER"));
        // This array and strCaption are paired by index, 29 entries each; adding a label means
        // adding its view id and its caption key at the same position.
        int[] intCaptionView = {R.id.tvDocno, R.id.tvDateentry, R.id.tvDeptcode, R.id.tvLotno, R.id.tvLotAddress, R.id.tvContactname, R.id.tvEventtype,
                R.id.tvEventdscp, R.id.tvDefectcode, R.id.tvDefectlocation, R.id.tvSeverity, R.id.tvPriority, R.id.tvStatus, R.id.tvDatetargetorg,
                R.id.tvDatecomplete, R.id.tvAddAssignee, R.id.tvAddObserver, R.id.tvAction, R.id.tvDateaction, R.id.tvMessage, R.id.tvActionZone,
                R.id.btnSave, R.id.btnEdit, R.id.btnCancel, R.id.btnSubmit, R.id.btnAttachFile, R.id.btnAttachImage, R.id.cbxEventclose, R.id.cbxRedirectTask};
        String[] strCaption = {"DOCNO", "DATEENTRY", "PHASECODE", "LOTNO", "LOTADDRESS", "CONTACTPERSON", "EVENTTYPE",
                "EVENTDSCP", "DEFECTCODE", "LOCATION", "SEVERITY", "PRIORITY", "STATUS", "ORIGINALTARGETDATE",
                "ACTUALCOMPLETION", "ADDASSIGNEE", "ADDOBSERVER", "ACTION", "DATEACTION", "MESSAGE", "ACTIONZONE",
                "SAVE", "EDIT", "CANCEL", "SUBMIT", "ATTACHFILE", "ATTACHIMAGE", "CLOSETASK", "REDIRECTTASKTOOWNER"};
        for (int i = 0; i < intCaptionView.length; i++) {
            ((TextView) findViewById(intCaptionView[i])).setText(dbHelper.getCaption(this, strCaption[i]));
        }
        // The status is never chosen by hand; it only shows the value loaded from the row.
        ddlStatus.setEnabled(false);

        // Save and submit differ only in the code passed to subProgress, where 1 runs subSave and
        // anything else runs subSubmit.
        btnSave.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subProgress(1); }});
        btnEdit.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subEdit(); }});
        btnCancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subCancel(); }});
        btnSubmit.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subProgress(2); }});
        btnAttachFile.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            startActivity(new Intent(WorkOrder.this, FileDownload.class).putExtra("activity", "WorkOrder"));
        }});
        btnAttachImage.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            startActivity(new Intent(WorkOrder.this, ImageDownload.class).putExtra("activity", "WorkOrder"));
        }});
        btnTaskSheet.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Bundle bTaskSheet = new Bundle();
            bTaskSheet.putString("taskid", strTaskid);
            bTaskSheet.putString("orderid", strOrderid);
            bTaskSheet.putString("ordertable", "redworkordermain");
            bTaskSheet.putString("taskcode", strTaskcode);
            bTaskSheet.putString("LoginUserCode", strLoginUserCode);
            bTaskSheet.putString("strLoginUserDept", strLoginUserDept);
            bTaskSheet.putBoolean("existing", !strTaskcode.isEmpty());
            // The task sheet treats positions 2 and up in the status list (COMPLETED, CANCELED,
            // UNRESOLVABLE) as completed, and counts an order as existing once a taskcode has been
            // loaded.
            bTaskSheet.putBoolean("completed", ddlStatus.getSelectedItemPosition() >= 2);
            startActivity(new Intent(WorkOrder.this, WorkOrderTaskSheet.class).putExtras(bTaskSheet));
        }});
        cbxEventclose.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { subTaskCloseSetting(); }});
        cbxRedirectTask.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // The last item of each user list is the blank appended by subDropDownList, so
            // selecting count - 1 clears the assignee and the observer.
            ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
            ddlObserver.setSelection(ddlObserver.getCount() - 1);
        }});
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                // The lot list is rebound only when the department differs from the one it was
                // bound for. The fill code has already rebound it before selecting the stored lot,
                // so the listener's later call keeps that lot selected.
                if (!ddlDeptcode.getSelectedItem().toString().equals(strLotDeptcode)) { ddlLotnoDatabind(); }
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                // Action positions are 0 blank, 1 TARGETDATE, 2 COMPLETED, 3 CANCELED and 4
                // UNRESOLVABLE. Any action stamps today's date. For positions 2 and up, a user who
                // is not the order's owner (oicadd) gets the redirect box checked and both user
                // lists cleared; for example, a non-owner who picks COMPLETED sends the task back
                // to the owner.
                if (pos > 0) {
                    txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                    if (pos > 1 && !strOicadd.equals(strLoginUserCode)) {
                        cbxRedirectTask.setVisibility(View.VISIBLE);
                        cbxRedirectTask.setChecked(true);
                        ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                        ddlObserver.setSelection(ddlObserver.getCount() - 1);
                    }
                } else { txtDateaction.setText(""); cbxRedirectTask.setChecked(false); cbxRedirectTask.setVisibility(View.INVISIBLE); }
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        ddlAssignee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                // An assignee and an observer exclude each other. Picking an assignee clears the
                // observer and enables the action controls. The resulting blank selection fires
                // the observer listener, which ignores empty items, so the two listeners do not
                // loop.
                if (!ddlAssignee.getSelectedItem().toString().isEmpty()) {
                    ddlObserver.setSelection(ddlObserver.getCount() - 1);
                    ddlAction.setEnabled(true); txtDateaction.setEnabled(true);
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
        ddlObserver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
                // Picking an observer clears the assignee and any chosen action, and locks the
                // action controls, so an observer message never carries an action.
                if (!ddlObserver.getSelectedItem().toString().isEmpty()) {
                    ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                    ddlAction.setSelection(0); txtDateaction.setText("");
                    ddlAction.setEnabled(false); txtDateaction.setEnabled(false);
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });
    }

    private void subFormEditMode(int editmode) {
        intFormEditMode = editmode;
        // Only the order's own fields are switched here; the message controls are governed by
        // subTaskCloseSetting.
        for (View vwEntry : new View[] {ddlDeptcode, ddlLotno, txtLotAddress, txtContactname, ddlEventtype, txtEventdscp, ddlDefectcode, txtDefectlocation, ddlSeverity, ddlPriority}) {
            vwEntry.setEnabled(editmode != 3);
        }
        btnSave.setEnabled(editmode != 3);
        btnCancel.setEnabled(editmode != 3);
        btnEdit.setEnabled(editmode == 3);
        llAttachment.setVisibility(editmode == 3 ? View.VISIBLE : View.GONE);
        llSubmit.setVisibility(editmode == 2 ? View.GONE : View.VISIBLE);   // ADD: the first assignment is saved with the order
        btnSubmit.setVisibility(editmode == 3 ? View.VISIBLE : View.GONE);
        llActionZone.setVisibility(editmode == 3 ? View.VISIBLE : View.GONE);
    }

    // A NULL column is left out of the row; an empty one reads as anyType{}
    private String strField(String strName) {
        // A column absent from the row gives an empty string, and the trimmed value "anyType{}" is
        // also turned into an empty string.
        String strValue = spSystemProcedure.subSoapObjectFindProperty(sopWorkorder, strName) ? sopWorkorder.getProperty(strName).toString().trim() : "";
        return strValue.equals("anyType{}") ? "" : strValue;
    }

    private void subFormFillData() {
        // Property 0 of the result is the first row returned for this task id; the rest of the
        // method reads every field from that row.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, "SELECT * FROM redworkordermain WHERE taskid=" + strTaskid);
        sopWorkorder = (SoapObject) soSoapObject.getProperty(0);
        strOrderid = strField("itemid");
        strTaskcode = strField("taskcode");
        strOicadd = strField("oicadd");
        txtDocno.setText(strField("docno"));
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(strField("dateentry")));
        // The department is selected and the lot list rebound before the lot is selected, because
        // the lot must be looked up in the list for that department.
        subSpinnerSelect(ddlDeptcode, strField("deptcode"));
        ddlLotnoDatabind();
        subSpinnerSelect(ddlLotno, strField("lotno"));
        txtLotAddress.setText(strField("lotaddress"));
        txtContactname.setText(strField("contactname"));
        subSpinnerSelect(ddlEventtype, strField("eventtype"));
        txtEventdscp.setText(strField("eventdscp"));
        subSpinnerSelect(ddlDefectcode, strField("defectcode"));
        txtDefectlocation.setText(strField("defectlocation"));
        // Severity, priority and status are stored as spinner positions, so the stored number
        // selects the item directly.
        ddlSeverity.setSelection(Integer.parseInt(strField("severity")));
        ddlPriority.setSelection(Integer.parseInt(strField("priority")));
        ddlStatus.setSelection(Integer.parseInt(strField("status")));
        // parseBoolean returns true only for "true", ignoring case, so an empty field reads as
        // false.
        blnEventclose = Boolean.parseBoolean(strField("eventclose"));
        cbxEventclose.setChecked(blnEventclose);
        txtDatetargetorg.setText(strField("datetargetorg").isEmpty() ? "" : spSystemProcedure.dateSoapObjectTODMY(strField("datetargetorg")));
        txtDatecomplete.setText(strField("datecomplete").isEmpty() ? "" : spSystemProcedure.dateSoapObjectTODMY(strField("datecomplete")));
        // The close box appears only when the status is COMPLETED or later and the user is either
        // the owner or has a user level above 0.
        cbxEventclose.setVisibility(ddlStatus.getSelectedItemPosition() >= 2 && (strOicadd.equals(strLoginUserCode) || intLoginUserLevel > 0) ? View.VISIBLE : View.INVISIBLE);
        cbxRedirectTask.setVisibility(View.INVISIBLE);

        // Index 0 of both arrays stays unused. Role 1 goes to the assignee bucket and any other
        // positive role to the observer bucket; for example, rows (A,1), (B,3) and (C,1) give "(2)
        // A C" for assignees and "(1) B" for observers.
        String[] strAssignee = {"", "", ""};
        int[] intAssignee = {0, 0, 0};
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, "SELECT assignuser, assignrole FROM potasks WHERE taskid=" + strTaskid + " AND assignrole>0 ORDER BY usercode");
        for (int i = 0; i < soSoapObject.getPropertyCount(); i++) {
            SoapObject sopTask = (SoapObject) soSoapObject.getProperty(i);
            int intRole = Integer.parseInt(sopTask.getProperty("assignrole").toString()) == 1 ? 1 : 2;
            strAssignee[intRole] += " " + sopTask.getProperty("assignuser").toString().trim();
            intAssignee[intRole]++;
        }
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE") + "(" + intAssignee[1] + ")" + strAssignee[1]);
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER") + "(" + intAssignee[2] + ")" + strAssignee[2]);
        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
        txtSchedule.setText(spSystemProcedure.subWorkOrderTaskSchedule(this, txtDocno.getText().toString(), strLoginUserCode, strLoginUserCode));
        // The close state just loaded is applied to the message controls.
        subTaskCloseSetting();
    }

    private void subAdd() {
        strTaskid = "";
        // A new order is owned by the login user. It gets today's date and the user's department,
        // and the lot list is rebound to match that department.
        strOicadd = strLoginUserCode;
        txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
        subSpinnerSelect(ddlDeptcode, spUserSettings.getString("strDeptcode", ""));
        ddlLotnoDatabind();
        // Positions 3 and 2 are SEVERITYMODERATE and PRIORITYMEDIUM in the caption lists bound in
        // onResume.
        ddlSeverity.setSelection(3);
        ddlPriority.setSelection(2);
        cbxEventclose.setChecked(false);
        cbxEventclose.setVisibility(View.INVISIBLE);
        cbxRedirectTask.setVisibility(View.INVISIBLE);
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "ADD", "", "Android", "", "REDHD", "REDHDWO");
        // subSave reads the register number back from preferences and hands it to requestregister
        // with mode 3 after a successful save.
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        subFormEditMode(1);
    }

    private void subEdit() {
        // Edit asks for its own register number, clears any half-typed message and unlocks the
        // order fields.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "EDIT", "", "Android", "", "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        subMessageClear();
        subFormEditMode(2);
    }

    private void subCancel() {
        // Cancelling a new order starts Outbox without finishing this activity; cancelling an edit
        // reloads the row, which discards the changes.
        if (intFormEditMode == 1) {
            startActivity(new Intent(this, Outbox.class));
            return;
        }
        subFormFillData();
        subFormEditMode(3);
    }

    private void subProgress(final int intFunction) {
        // The dialog is shown first, and the work runs on the main thread one second later, so the
        // dialog appears before the blocking web-service calls. The dialog is dismissed after the
        // work, whether it succeeded or not.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        hdHandler.postDelayed(new Runnable() {
            public void run() {
                if (intFunction == 1) { subSave(); } else { subSubmit(); }
                pdProgressDialog.dismiss();
            }
        }, 1000);
    }

    // assignee or observer (after proxy), role 1 assignee / 2 observer / 0 none
    private String[] subMessageAssign() {
        // The assignee takes priority over the observer, and the user may then be swapped for a
        // proxy. A checked redirect box replaces the user with the owner but keeps the role, which
        // is "0" because the redirect cleared both lists; the result is then {oicadd, "0"}.
        String strAssignuser = ddlAssignee.getSelectedItem().toString();
        String strAssignrole = strAssignuser.isEmpty() ? "0" : "1";
        if (strAssignuser.isEmpty()) {
            strAssignuser = ddlObserver.getSelectedItem().toString();
            strAssignrole = strAssignuser.isEmpty() ? "0" : "2";
        }
        if (!strAssignuser.isEmpty()) { strAssignuser = spSystemProcedure.subAssignUserProxy(this, strAssignuser); }
        if (cbxRedirectTask.isChecked()) { strAssignuser = strOicadd; }
        return new String[] {strAssignuser, strAssignrole};
    }

    private boolean subEntryValid(boolean blnOrder) {
        String strErrorMessage = "";
        // Order fields are checked only for a save. A new order must name an assignee or an
        // observer. The action date must be a valid day-month-year date whenever an action is
        // chosen, except in mode 2. All problems are joined into one toast, and the method returns
        // true only when none were found.
        if (blnOrder) {
            if (ddlEventtype.getSelectedItem().toString().isEmpty()) { strErrorMessage += " " + dbHelper.getCaption(this, "EVENTTYPE"); }
            if (ddlSeverity.getSelectedItemPosition() == 0 || ddlPriority.getSelectedItemPosition() == 0) {
                strErrorMessage += " " + dbHelper.getCaption(this, "SEVERITY") + " " + dbHelper.getCaption(this, "PRIORITY");
            }
        }
        if (intFormEditMode == 1 && ddlAssignee.getSelectedItem().toString().isEmpty() && ddlObserver.getSelectedItem().toString().isEmpty()) {
            strErrorMessage += " " + dbHelper.getCaption(this, "ADDASSIGNEE") + " " + dbHelper.getCaption(this, "ADDOBSERVER");
        }
        if (intFormEditMode != 2 && ddlAction.getSelectedItemPosition() > 0 && !spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim())) {
            strErrorMessage += " " + dbHelper.getCaption(this, "DATEACTION");
        }
        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
        }
        return strErrorMessage.isEmpty();
    }

    private String strDateaction() {
        // With no action chosen, the date is sent as an empty string; otherwise it is converted
        // from day-month-year to month-day-year.
        return ddlAction.getSelectedItemPosition() > 0 ? spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim()) : "";
    }

    private void subSave() {
        if (!subEntryValid(true)) { return; }
        String strRegisterNumber = spUserSettings.getString("strRegisterNumber", "");
        String[] strAssign = subMessageAssign();
        // The target-date argument is filled only for TARGETDATE (position 1); other actions pass
        // the literal string "null".
        String strResult = spSystemProcedure.subWorkOrderSaveTask(this, Integer.toString(intFormEditMode), txtDocno.getText().toString(), strTaskid,
                ddlDeptcode.getSelectedItem().toString(), ddlLotno.getSelectedItem().toString(), txtLotAddress.getText().toString(), txtContactname.getText().toString(),
                Integer.toString(ddlStatus.getSelectedItemPosition()), Boolean.toString(cbxEventclose.isChecked()), ddlEventtype.getSelectedItem().toString(),
                txtEventdscp.getText().toString(), ddlDefectcode.getSelectedItem().toString(), txtDefectlocation.getText().toString(),
                Integer.toString(ddlSeverity.getSelectedItemPosition()), Integer.toString(ddlPriority.getSelectedItemPosition()), strLoginUserDept, strRegisterNumber,
                strAssign[0], strAssign[1], "false", "false", "false", ddlAction.getSelectedItemPosition() == 1 ? strDateaction() : "null", strLoginUserDept,
                strDateaction(), Integer.toString(ddlAction.getSelectedItemPosition()), "", "", txtMessage.getText().toString());
        // A successful save answers "Success.<taskid>"; for example, "Success.125" yields task id
        // "125". An empty answer means the server could not be reached, and any other answer means
        // the insert failed.
        String[] strResultPart = strResult.split("\\.");
        if (!strResultPart[0].equals("Success") || strResultPart.length < 2) {
            Toast.makeText(this, dbHelper.getCaption(this, strResult.isEmpty() ? "SERVERCONNECTIONPROBLEM" : "ERRMSG:INSERTFAILED"), Toast.LENGTH_LONG).show();
            return;
        }
        spSystemProcedure.requestregister(this, 3, Integer.parseInt(strRegisterNumber), "", "", "", "", "", "");
        strTaskid = strResultPart[1];
        // Storing mode 3 and the new task id lets the next onResume reopen this order for viewing
        // instead of starting another new one.
        spUserSettings.edit().putInt("intFormEditMode", 3).putInt("intTaskid", Integer.parseInt(strTaskid)).apply();
        subMessageClear();
        subFormFillData();
        subFormEditMode(3);
    }

    private void subSubmit() {
        if (!subEntryValid(false)) { return; }
        // Submit does nothing when there is nothing to send: no assignee, no observer, no action,
        // a blank message and a close box unchanged from the loaded value.
        if (ddlAssignee.getSelectedItem().toString().isEmpty() && ddlObserver.getSelectedItem().toString().isEmpty() && ddlAction.getSelectedItemPosition() == 0
                && txtMessage.getText().toString().trim().isEmpty() && cbxEventclose.isChecked() == blnEventclose) {
            return;
        }
        // Each submit gets its own register number and passes it back with mode 3 once the server
        // accepts the message.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "SUBMIT", "", "Android", "", "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        String[] strAssign = subMessageAssign();
        String strResult = spSystemProcedure.subWorkOrderSubmitMessage(this, strAssign[0], strAssign[1], Boolean.toString(cbxRedirectTask.isChecked()), "false",
                Boolean.toString(cbxEventclose.isChecked()), strTaskid, ddlAction.getSelectedItemPosition() == 1 ? strDateaction() : "null",
                ddlDeptcode.getSelectedItem().toString(), ddlLotno.getSelectedItem().toString(), strLoginUserCode, strLoginUserDept, txtContactname.getText().toString(),
                ddlEventtype.getSelectedItem().toString(), Integer.toString(ddlPriority.getSelectedItemPosition()), strDateaction(),
                Integer.toString(ddlAction.getSelectedItemPosition()), spSystemProcedure.dateDMYtoMDY(txtDatetargetorg.getText().toString()),
                "WO" + txtDocno.getText().toString(), txtMessage.getText().toString(), strOrderid, strWorkorder);
        // Only the exact answer "Success" counts as accepted. "Failed.ASSIGNEEEXISTS" gets its own
        // caption, an empty answer means no connection, and anything else is reported as an insert
        // failure.
        if (!strResult.equals("Success")) {
            Toast.makeText(this, dbHelper.getCaption(this, strResult.isEmpty() ? "SERVERCONNECTIONPROBLEM"
                    : strResult.equals("Failed.ASSIGNEEEXISTS") ? "TM:ASSIGNEEEXISTS" : "ERRMSG:INSERTFAILED"), Toast.LENGTH_LONG).show();
            return;
        }
        spSystemProcedure.requestregister(this, 3, Integer.parseInt(strRegisterNumber), "", "", "", "", "", "");
        subMessageClear();
        // Reloading brings in the updated message zone, assignee counts and status; the edit mode
        // stays at 3.
        subFormFillData();
    }

    private void subMessageClear() {
        // The user lists reset to their trailing blank and the action to position 0, so the next
        // submit starts from an empty message.
        ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
        ddlObserver.setSelection(ddlObserver.getCount() - 1);
        ddlAction.setSelection(0);
        txtDateaction.setText("");
        txtMessage.setText("");
        cbxRedirectTask.setChecked(false);
    }

    private void subTaskCloseSetting() {
        for (View vwMessage : new View[] {ddlAssignee, ddlObserver, ddlAction, txtDateaction, txtMessage}) {
            // A checked close box locks every message control, and an unchecked one unlocks them.
            vwMessage.setEnabled(!cbxEventclose.isChecked());
        }
    }

    // Rows of subWorkOrder: listtype (DEPTCODE, LOTNO, EVENTTYPE, DEFECTCODE, USERS), code, deptcode (LOTNO rows)
    private String[] subDropDownList(String strListtype, String strDeptcode) {
        ArrayList<String> alItem = new ArrayList<String>();
        // Rows whose list type matches are kept, and when a department is given only that
        // department's rows are kept. A blank is always appended at the end, and the code lists
        // use it as "none".
        for (int i = 0; i < soDropDown.getPropertyCount(); i++) {
            SoapObject sopRow = (SoapObject) soDropDown.getProperty(i);
            if (sopRow.getProperty("listtype").toString().trim().equals(strListtype)
                    && (strDeptcode == null || sopRow.getProperty("deptcode").toString().trim().equals(strDeptcode))) {
                alItem.add(sopRow.getProperty("code").toString().trim());
            }
        }
        alItem.add("");
        return alItem.toArray(new String[0]);
    }

    // Caption lists: the position is the stored value; code lists end with a blank
    private void subSpinnerBind(Spinner ddlSpinner, String[] strItem, boolean blnCaption) {
        // Caption lists replace each non-empty key with its caption in place and keep the blank as
        // it is.
        for (int i = 0; blnCaption && i < strItem.length; i++) {
            if (!strItem[i].isEmpty()) { strItem[i] = dbHelper.getCaption(this, strItem[i]); }
        }
        ddlSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItem));
        // Caption lists start on position 0; code lists start on their trailing blank.
        ddlSpinner.setSelection(blnCaption ? 0 : strItem.length - 1);
    }

    private void subSpinnerSelect(Spinner ddlSpinner, String strValue) {
        int intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlSpinner, strValue);
        // A value not in the list falls back to the last item, which in the code lists this is
        // used with is the blank.
        ddlSpinner.setSelection(intItemPosition >= 0 ? intItemPosition : ddlSpinner.getCount() - 1);
    }

    private void ddlLotnoDatabind() {
        // The department is recorded before binding, so the department listener can tell whether
        // the lot list already matches.
        strLotDeptcode = ddlDeptcode.getSelectedItem().toString();
        subSpinnerBind(ddlLotno, subDropDownList("LOTNO", strLotDeptcode), false);
    }

    public void onResume() {
        super.onResume();

        // The OneSignal values are read first, and extras carrying intTaskid override them.
        // Whenever intDirectNotice is 1, the order opens in view mode for the task it names.
        intDirectNotice = OneSignalNotificationGetSet.getIntDirectNotice();
        intDirectTaskid = OneSignalNotificationGetSet.getIntTaskid();
        intDirectItemid = OneSignalNotificationGetSet.getIntItemid();
        Bundle bNotice = getIntent().getExtras();
        if (bNotice != null && bNotice.containsKey("intTaskid")) {   // local notification (SystemManager, Notification)
            intDirectNotice = 1;
            intDirectTaskid = bNotice.getInt("intTaskid");
            intDirectItemid = bNotice.getInt("intItemid");
        }
        if (getIntent().hasExtra("activity")) { strParentActivity = getIntent().getStringExtra("activity"); }
        if (getIntent().hasExtra("strWorkorder")) { strWorkorder = getIntent().getStringExtra("strWorkorder"); }

        // The refresh runs 160 milliseconds after the dialog is shown. onPause and onBackPressed
        // remove it if it has not run yet.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
                strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
                intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);

                // All drop-down rows come from one call, and each spinner is bound from that set;
                // the user lists are bound twice, once for assignees and once for observers.
                soDropDown = spSystemProcedure.subWorkOrderDropDown(WorkOrder.this, strLoginUserCode);
                subSpinnerBind(ddlDeptcode, subDropDownList("DEPTCODE", null), false);
                subSpinnerBind(ddlEventtype, subDropDownList("EVENTTYPE", null), false);
                subSpinnerBind(ddlDefectcode, subDropDownList("DEFECTCODE", null), false);
                subSpinnerBind(ddlAssignee, subDropDownList("USERS", null), false);
                subSpinnerBind(ddlObserver, subDropDownList("USERS", null), false);
                subSpinnerBind(ddlSeverity, new String[] {"", "SEVERITYINFORMATION", "SEVERITYMINOR", "SEVERITYMODERATE", "SEVERITYSEVERE"}, true);
                subSpinnerBind(ddlPriority, new String[] {"", "PRIORITYLOW", "PRIORITYMEDIUM", "PRIORITYHIGH"}, true);
                subSpinnerBind(ddlAction, new String[] {"", "TARGETDATE", "COMPLETED", "CANCELED", "UNRESOLVABLE"}, true);
                subSpinnerBind(ddlStatus, new String[] {"NEWEVENT", "INPROGRESS", "COMPLETED", "CANCELED", "UNRESOLVABLE"}, true);
                // The command buttons are hidden when the screen is opened from Inbox, unless it
                // was opened by a notification.
                llCommandButton.setVisibility(strParentActivity.equals("Inbox") && intDirectNotice != 1 ? View.GONE : View.VISIBLE);

                intFormEditMode = intDirectNotice == 1 ? 3 : spUserSettings.getInt("intFormEditMode", 3);
                if (intFormEditMode == 1) {
                    subAdd();
                } else {
                    if (intDirectNotice == 1) {
                        // A notification's task and item are written to preferences with task
                        // document "WO", so the fill below and later screens read the same task.
                        spUserSettings.edit().putInt("intTaskid", intDirectTaskid).putInt("intItemid", intDirectItemid).putString("strTaskdoc", "WO").apply();
                    }
                    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                    subFormFillData();
                    subFormEditMode(3);
                }
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { onBackPressed(); return true; }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        hdHandler.removeCallbacks(rnbActivityRefresh);
        Intent intBack;
        // A screen opened by a notification starts a fresh task: SplashScreen when SystemManagerGS
        // has no inbox state, SystemManager otherwise. Other openings return to Message, Outbox or
        // Inbox according to strWorkorder.
        if (intDirectNotice == 1) {
            intBack = new Intent(this, SystemManagerGS.getStrInboxActiveness() == null ? SplashScreen.class : SystemManager.class);
            intBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intBack = new Intent(this, strWorkorder.equals("message") ? Message.class : strWorkorder.equals("outbox") ? Outbox.class : Inbox.class);
            intBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intBack);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending refresh and its dialog are dropped when the screen leaves, and onResume
        // starts both again.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        pdProgressDialog.dismiss();
    }
}
