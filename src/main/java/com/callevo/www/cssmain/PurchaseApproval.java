/*
 * Shows one purchase requisition task to the logged-in approver and lets them approve or reject
 * it, post a message, close their task item, or open the attachments and approval-chain screens.
 * onResume takes the task id and item id either from the notification state or from saved
 * preferences. It then posts a loader on hdHandler that reads the header and task rows, counts
 * attachments, and calls subRefreshPage to set the status and the Approve/Reject buttons. It then
 * calls subTableDatabind to fill the item table and totals, and wires the listeners. Button
 * presses go through subProgress, which shows a wait dialog and runs the chosen action a second
 * later. Every server read and write is an SQL string sent through SystemProcedure's web-service
 * adapter, and results land in shared static SoapObject fields that each step overwrites.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Most state lives in static fields, so strTaskid, strCompcode, strDeptcode and the scratch
 * SoapObjects outlive a single instance and hold whatever the last method stored. The query and
 * action methods below assume onResume has already set strTaskid, strTaskItemid, strCompcode and
 * strDeptcode for the current task.
 */
public class PurchaseApproval extends AppCompatActivity {

    // Create argument of string object.
    private static String strSqlCommand, strDatabaseName, strWebservice, strServer, strCompcode, strDeptcode,
            strLoginUserCode, strPurchaseOrder, strLoginUserDept, strTaskid, strTaskItemid;

    // Create argument of SoapObject object.
    private static SoapObject soSoapObject, sopPotasks, sopProperty;

    // Create argument of integer object.
    private static int intApprovalstt, intPurchaseOrder, intDirectItemid, intDirectTaskid, intDirectNotice, intDocumentVoid, intIndex;

    // Create argument of decimal object.
    private static float decObject;

    // Create argument of layout object.
    private TableLayout tlTableLayout;
    /**
     * tvTextView has no fixed view; subTableDatabind points it at the quantity total cell and then
     * the amount total cell of the table's last row.
     */
    private TextView tvTextView, tvDocno, tvDatedoc, tvOic1, tvPartyname, tvCompcodeDeptcode, tvRemarks,
            tvMessage, tvActionZone, txtActionZone;
    /**
     * Every field here except txtMessage is disabled in onCreate and only displays data.
     * txtMessage is the free-text input read by the message, approve and reject actions. txtDocno
     * also feeds the item query and task inserts.
     */
    private EditText txtDocno, txtDocumentStatus, txtDatedoc, txtOic1, txtPartyname, txtCompcodeDeptcode,
            txtRemarks, txtMessage;
    /**
     * Reflects potasks.taskclose for the current item and writes its state back through
     * subTaskCloseSetting when clicked. It is shown only when the login user owns or is assigned
     * that task row.
     */
    private CheckBox cbxTaskclose;
    /**
     * Approve and Reject start each refresh disabled, and only subRefreshPage turns them on,
     * depending on the user's place in the approval chain.
     */
    private Button btnSubmitMessage, btnApprove, btnReject, btnAttachment, btnApprovalChain;

    // Create argument for class use.
    private static SystemProcedure spSystemProcedure;
    /**
     * Gives localized captions by key; every label, status text and toast on this screen comes
     * from it.
     */
    private DBHelper dbHelper;
    /**
     * Shared by onResume and subProgress; each posted runnable dismisses whatever dialog this
     * field holds when it finishes.
     */
    private ProgressDialog pdProgressDialog;
    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;
    /**
     * Created with no explicit looper in onCreate, so it posts to the main thread. The loader, the
     * actions and their web-service calls therefore all run on the UI thread.
     */
    private Handler hdHandler;
    /**
     * Holds only the most recently posted runnable, so removeCallbacks on leaving cancels that one
     * alone.
     */
    private Runnable rnbActivityRefresh;
    /**
     * Set to true on stop, destroy and each exit path.
     */
    private static Boolean blnKillRunnable = false;
    private static SystemManagerGS gsSystemManager;

    // Create shared preferences command.
    private static SharedPreferences spUserSettings;

    /**
     * Binds every view and reads the web-service connection values and the login user code and
     * department from the private "spUserSettings" preferences; missing keys become empty strings.
     * It then applies localized captions and makes the display fields read-only. No task data is
     * loaded here; that waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_approval);

        // Show the ActionBar logo.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        tlTableLayout = findViewById(R.id.tlTableLayout1);
        tvDocno = findViewById(R.id.tvDocno);
        tvDatedoc = findViewById(R.id.tvDatedoc);
        tvOic1 = findViewById(R.id.tvOic1);
        tvPartyname = findViewById(R.id.tvPartyname);
        tvCompcodeDeptcode = findViewById(R.id.tvCompcodeDeptcode);
        tvRemarks = findViewById(R.id.tvRemarks);
        tvMessage = findViewById(R.id.tvMessage);
        tvActionZone = findViewById(R.id.tvActionZone);
        txtActionZone = findViewById(R.id.txtActionZone);

        cbxTaskclose = findViewById(R.id.cbxTaskclose);

        txtDocno = findViewById(R.id.txtDocno);
        txtDocumentStatus = findViewById(R.id.txtDocumentStatus);
        txtDatedoc = findViewById(R.id.txtDatedoc);
        txtOic1 = findViewById(R.id.txtOic1);
        txtPartyname = findViewById(R.id.txtPartyname);
        txtCompcodeDeptcode = findViewById(R.id.txtCompcodeDeptcode);
        txtRemarks = findViewById(R.id.txtRemarks);
        txtMessage = findViewById(R.id.txtMessage);

        btnSubmitMessage = findViewById(R.id.btnSubmitMessage);
        btnApprove = findViewById(R.id.btnApprove);
        btnReject = findViewById(R.id.btnReject);
        btnAttachment = findViewById(R.id.btnAttachment);
        btnApprovalChain = findViewById(R.id.btnApprovalChain);

        // Initiate the database and table.
        spSystemProcedure = new SystemProcedure();
        // These keys are read, not written, here, so their values depend on what other screens
        // stored under the same preference file name.
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(PurchaseApproval.this);
        hdHandler = new Handler();
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();
        gsSystemManager = new SystemManagerGS();

        // Search the strWebservice.
        strWebservice = spUserSettings.getString("strWebservice", "");

        // Search the strServer.
        strServer = spUserSettings.getString("strServer", "");

        // Search the database name.
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        // Search the login user code and department.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        // Later code compares this value with trimmed server columns (oicapprove, usercode,
        // assignuser), so it must match them exactly to unlock approval actions or the task
        // checkbox.
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");

        // Load the subroutine to load language caption.
        setTitle(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCNO"));
        tvDatedoc.setText(dbHelper.getCaption(PurchaseApproval.this, "DATEDOC"));
        tvOic1.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUESTOR"));
        tvPartyname.setText(dbHelper.getCaption(PurchaseApproval.this, "SUPPLIER"));
        // Company and department captions are joined with one space to label the combined code
        // field, which is filled the same way from the data row.
        tvCompcodeDeptcode.setText(dbHelper.getCaption(PurchaseApproval.this, "COMPANY") +
                " " +
                dbHelper.getCaption(PurchaseApproval.this, "DEPARTMENT"));
        btnAttachment.setText(dbHelper.getCaption(PurchaseApproval.this, "ATTACHMENTDOC"));
        btnApprovalChain.setText(dbHelper.getCaption(PurchaseApproval.this, "APPROVALCHAIN"));
        cbxTaskclose.setText(dbHelper.getCaption(PurchaseApproval.this, "CLOSETASK"));
        tvRemarks.setText(dbHelper.getCaption(PurchaseApproval.this, "REMARKS"));
        tvMessage.setText(dbHelper.getCaption(PurchaseApproval.this, "MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(PurchaseApproval.this, "ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(PurchaseApproval.this, "SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(PurchaseApproval.this, "REJECT"));
        btnApprove.setText(dbHelper.getCaption(PurchaseApproval.this, "APPROVE"));

        // Disable the editing function for all text box.
        txtDocno.setEnabled(false);
        // txtMessage is left out of this list so the user can still type remarks and messages.
        txtDocumentStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtOic1.setEnabled(false);
        txtPartyname.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);
        txtRemarks.setEnabled(false);
    }

    /**
     * Loads the lines of the requisition shown in txtDocno (doccode RQ, company strCompcode)
     * ordered by itemno and binds them into tlTableLayout. It fills the header fields from the
     * first returned row, sets the document status text, and writes quantity and amount totals
     * into the last table row. It needs txtDocno and strCompcode from onResume, and because
     * onResume calls it after subRefreshPage, any status it sets replaces the one set there.
     */
    private void subTableDatabind() {
        // Create table header for data viewing table.
        // Search the pcsinstruct table based on the string docno.
        strSqlCommand = "SELECT * FROM pcsinstruct WHERE docno='" + txtDocno.getText().toString() + "' " +
                "AND doccode='RQ' " +
                "AND compcode=N'" + strCompcode + "' " +
                "ORDER BY itemno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Set the number of columns, header as necessary and refer to header key name array.
        String[][] strTopic = new String[5][2];
        // Each entry is {column key, type}; their order fixes the table column indexes 0 to 4,
        // which the total code below depends on (quantity at 3, amount at 4).
        strTopic[0] = new String[]{"itemno", "int" };
        strTopic[1] = new String[]{"itemdscp", "char" };
        strTopic[2] = new String[]{"unitprice", "decimal" };
        strTopic[3] = new String[]{"quantity", "decimal" };
        strTopic[4] = new String[]{"amount", "decimal" };

        // Set the columns to be computed.
        String[][] strTopicCompute = new String[5][2];
        // Entries line up with strTopic by index; only the non-empty ones, quantity and amount,
        // are marked for totalling.
        strTopicCompute[0] = new String[]{"", "" };
        strTopicCompute[1] = new String[]{"", "" };
        strTopicCompute[2] = new String[]{"", "" };
        strTopicCompute[3] = new String[]{"quantity", "decimal" };
        strTopicCompute[4] = new String[]{"amount", "decimal" };

        // The code after this treats the layout's last child as the totals row, so the binder must
        // leave that row at the end.
        spSystemProcedure.subTableBindSoapObject(PurchaseApproval.this, soSoapObject, strTopic, strTopicCompute, tlTableLayout);

        // Take the first row of the requisition.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);

        // Display the oicrequest output.
        txtOic1.setText(sopProperty.getProperty("oicrequest").toString());
        // The raw date text from the SOAP row is reformatted by dateSoapObjectTODMY before
        // display.
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedoc").toString()));
        // Company and department codes are each trimmed before being joined with one space.
        txtCompcodeDeptcode.setText(sopProperty.getProperty("compcode").toString().trim() + " " +
                sopProperty.getProperty("deptcode").toString().trim());
        txtPartyname.setText(sopProperty.getProperty("partyname").toString());
        txtRemarks.setText(sopProperty.getProperty("remarks").toString());

        // Reset on every bind because the field is static; otherwise a void flag from an earlier
        // document would carry over.
        intDocumentVoid = 0;
        // The void branch depends only on whether the row carries a datevoid property, not on its
        // value.
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datevoid")) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTVOID"));
            txtDocumentStatus.setTextColor(Color.BLACK);
            intDocumentVoid = 1;
        }

        // Suspended text shows only when the property exists and its text parses as true;
        // Boolean.parseBoolean gives false for anything except "true" in any case.
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "suspend")) {
            if (Boolean.parseBoolean(sopProperty.getProperty("suspend").toString())) {
                txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTSUSPEND"));
                txtDocumentStatus.setTextColor(Color.RED);
            }
        }

        // Precedence: void beats every other state, then the purchase-order flag, then approvalstt
        // 2 (approved, blue) or 3 (rejected). A row with datevoid and suspend=true ends showing
        // the void caption in black. With no void, no order flag and another approvalstt, the
        // suspend text or the earlier text stays.
        if (intDocumentVoid == 1) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTVOID"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        } else {
            if (intPurchaseOrder == 1) {
                txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEORDERISSUED"));
                txtDocumentStatus.setTextColor(Color.BLACK);
            } else {
                if (intApprovalstt == 2) {
                    txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONAPPROVED"));
                    txtDocumentStatus.setTextColor(Color.BLUE);
                }

                if (intApprovalstt == 3) {
                    txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONREJECTED"));
                    txtDocumentStatus.setTextColor(Color.BLACK);
                }
            }
        }

        // Compute the total quantity.
        TableRow tableRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
        // Column 3 of the last row is the quantity total cell; column 4, used below, is the amount
        // total.
        tvTextView = (TextView) tableRow.getChildAt(3);
        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 3, true);
        // Formatted with grouping and two decimals in the default locale, e.g. 1234.5 shows as
        // "1,234.50".
        tvTextView.setText(String.format("%,.2f", decObject));

        // Compute the total amount.
        tvTextView = (TextView) tableRow.getChildAt(4);
        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 4, true);
        tvTextView.setText(String.format("%,.2f", decObject));
    }

    /**
     * Reloads the approval chain and document state for strTaskid, updates the status text and
     * action zone, and decides whether the login user may approve or reject. Both buttons are
     * disabled first, so they end enabled only if every check passes. onResume calls it, and so do
     * both action methods after their writes.
     */
    private void subRefreshPage() {
        // Ordering by approvelimit makes "later approver" in the loop below mean a row with a
        // higher approvelimit.
        strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid=" + strTaskid + " ORDER BY approvelimit";
        SoapObject soapObjectApprovechain = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);

        strSqlCommand = "SELECT DISTINCT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='RQ'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        // Only the first distinct approvalstt row is used; the value goes into a local variable
        // that exists only inside this method.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        int intApprovalstt = Integer.parseInt(sopProperty.getProperty(0).toString());

        // Search the purchase order number.
        strSqlCommand = "SELECT DISTINCT docno FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='PO' AND datevoid IS NULL";
        // A purchase order counts only when a non-void PO row shares this task id.
        // strPurchaseOrder stays empty otherwise and is later saved for the approval-chain screen.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        strPurchaseOrder = "";
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            strPurchaseOrder = sopProperty.getProperty(0).toString();
        }

        // Search the company table information.
        spSystemProcedure.subTableInfo(PurchaseApproval.this, "pcscompcode", "compcode=N'" + strCompcode + "'", "oicpurchase",
                strWebservice, strServer, strDatabaseName);

        // Display the action zone.
        txtActionZone.setText(spSystemProcedure.subMessageZone(PurchaseApproval.this, strTaskid));

        // An issued order or a rejection (approvalstt 3) returns before the chain loop, so both
        // buttons stay disabled. Approved (2) continues, so an approver can still reject while no
        // later approver has acted.
        Boolean blnOk = true;
        if (!strPurchaseOrder.equals("")) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEORDERISSUED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
            blnOk = false;
        } else {
            if (intApprovalstt == 3) {
                txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONREJECTED"));
                txtDocumentStatus.setTextColor(Color.BLACK);
                blnOk = false;
            } else {
                if (intApprovalstt == 2) {
                    txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONAPPROVED"));
                    txtDocumentStatus.setTextColor(Color.BLUE);
                } else {
                    // Any approvalstt other than 2 or 3 with no order clears the status text.
                    txtDocumentStatus.setText("");
                }
            }
        }

        if (!blnOk) {
            return;
        }

        // Iterate the purchase chain.
        blnOk = true;
        // Only chain rows whose trimmed oicapprove equals the login code with status 1 or 2 can
        // enable buttons. Status 1 enables Approve and Reject. Status 2 leaves Approve off and
        // enables Reject only if no later row has status above 1. Example: chain [user status 2,
        // next approver status 1] enables Reject; if the next approver had status 2, nothing is
        // enabled.
        for (int intX = 0; intX < soapObjectApprovechain.getPropertyCount(); intX++) {
            sopProperty = (SoapObject) soapObjectApprovechain.getProperty(intX);
            if (sopProperty.getProperty("oicapprove").toString().trim().equals(strLoginUserCode)) {
                if (Integer.parseInt(sopProperty.getProperty("status").toString()) == 1 ||
                        Integer.parseInt(sopProperty.getProperty("status").toString()) == 2) {
                    intApprovalstt = Integer.parseInt(sopProperty.getProperty("status").toString());
                    // Scans only rows after the user's own row and stops at the first one that
                    // blocks rejection.
                    for (int intY = intX + 1; intY < soapObjectApprovechain.getPropertyCount(); intY++) {
                        sopProperty = (SoapObject) soapObjectApprovechain.getProperty(intY);
                        // The block applies only when the user's own status is 2; with status 1
                        // this inner check never sets blnOk false.
                        if (intApprovalstt == 2 && Integer.parseInt(sopProperty.getProperty("status").toString()) > 1) {
                            blnOk = false;
                            break;
                        }
                    }
                    // blnOk is set true once before the loop and never reset inside it, so the
                    // flag carries from one matching row to the next.
                    if (blnOk) {
                        if (intApprovalstt < 2) {
                            btnApprove.setEnabled(true);
                        }

                        btnReject.setEnabled(true);
                    }
                }
            }
        }
    }


    /**
     * Writes the checkbox state to potasks.taskclose for strTaskItemid: 1 when checked, 0 when
     * not. The checkbox listener calls it, and so does the end of an approval.
     */
    private void subTaskCloseSetting() {
        // Check whether the task close checkbox is checked or unchecked.
        if (cbxTaskclose.isChecked()) {
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        } else {
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        }
    }

    /**
     * Shows the wait dialog, then posts a runnable 1000 ms later that dispatches on the action
     * name and then dismisses the dialog. Because the action runs on the same main thread, posting
     * it lets the dialog draw first. An unmatched name only dismisses the dialog.
     */
    private void subProgress(final String strFunction) {
        // Show the progress dialog while the system process runs.
        pdProgressDialog = ProgressDialog.show(PurchaseApproval.this, "", dbHelper.getCaption(PurchaseApproval.this, "PLEASEWAIT.."));
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                switch (strFunction) {
                    case "subSubmitMessage":
                        // Submit the message.
                        btnSubmitMessage_setOnClickListener();
                        break;

                    case "subApprove":
                        // Approve the requisition.
                        btnApprove_setOnClickListener();
                        break;

                    case "subReject":
                        // Reject the requisition.
                        btnReject_setOnClickListener();
                        break;

                    // ApprovalChain receives only the caller's simple class name as an extra; the
                    // document number, company and order number were stored in preferences by the
                    // button listener beforehand.
                    case "subApprovalChain":
                        // Open the approval chain.
                        startActivity(new Intent(PurchaseApproval.this, com.callevo.www.cssmain.ApprovalChain.class)
                                .putExtra("activity", PurchaseApproval.this.getClass().getSimpleName()));
                        break;
                }

                // Runs even when the action returned early after a failed validation, so the
                // dialog never stays open.
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Stops if subIllegalCharacter reports true for txtMessage. Otherwise it logs the trimmed text
     * under this task, with the login code as sender and an empty recipient, then clears the box
     * and reloads the action zone. An empty message is not blocked here.
     */
    private void btnSubmitMessage_setOnClickListener() {
        // Illegal character checking.
        if (spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {
            return;
        }

        // Record history into the messagelog.
        spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserCode, "",
                dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"),
                dbHelper.getCaption(PurchaseApproval.this, "MESSAGE"), txtMessage.getText().toString().trim());

        // Clear the message text box and refresh the action zone.
        txtMessage.setText("");
        txtActionZone.setText(spSystemProcedure.subMessageZone(PurchaseApproval.this, strTaskid));
    }

    /**
     * Marks the user's chain rows as approved (status 2, server time), re-reads the chain and
     * counts the approved rows. When all rows are approved it sets approvalstt 2 and hands the
     * task to the company's oicpurchase. When some are still pending it routes the task to the
     * first pending approver or their proxy. In every case it then closes the user's own task item
     * and refreshes the page.
     */
    private void btnApprove_setOnClickListener() {
        // Illegal character checking.
        if (spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {
            return;
        }

        // Update the database.
        strSqlCommand = "UPDATE pcsapprovechain SET status=2, dateaction=GETDATE() WHERE taskid=" + strTaskid +
                " AND oicapprove=N'" + strLoginUserCode + "'";
        // The update matches on task id and login code, so every chain row of this user for the
        // task is set to status 2.
        spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Read after the update so the count below includes this approval.
        strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid=" + strTaskid + " ORDER BY approvelimit";
        SoapObject soapObjectApprovechain = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        strSqlCommand = "SELECT COUNT(*) FROM pcsapprovechain WHERE taskid=" + strTaskid + " AND status=2";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        int intApproveCount = Integer.parseInt(sopProperty.getProperty(0).toString());

        // Record history into the messagelog.
        spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserDept + " " + strLoginUserCode, txtOic1.getText().toString(),
                dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"),
                dbHelper.getCaption(PurchaseApproval.this, "APPROVED"), txtMessage.getText().toString().trim());

        // Example: a three-row chain with two approved rows after the update gives 2 < 3, so the
        // else branch routes the task onward; three approved rows take this branch.
        if (intApproveCount == soapObjectApprovechain.getPropertyCount()) {
            // All been approved.
            strSqlCommand = "UPDATE pcsinstruct SET approvalstt=2 WHERE taskid=" + strTaskid;
            // This update has no doccode filter, so every pcsinstruct row with this task id gets
            // approvalstt 2.
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

            // Search the oic purchase.
            strSqlCommand = "SELECT oicpurchase FROM pcscompcode WHERE compcode=N'" + strCompcode + "'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // The company's purchasing user code is trimmed; an empty value skips both the inbox
            // insert and the hand-off log entry.
            String strOicpurchase = sopProperty.getProperty(0).toString().trim();
            if (!strOicpurchase.equals("")) {
                // Search the task inbox whether inside have any data exist or not, if not insert data into inbox.
                strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'" + strOicpurchase + "' AND taskid=" + strTaskid;
                // The insert below runs only when this user has no potasks row for the task yet,
                // so repeated approvals don't create duplicate inbox entries.
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (Integer.parseInt(sopProperty.getProperty(0).toString()) == 0) {
                    // Passes the query text that reads approvalstt for this task, today's date
                    // from dateDateTimeToMDY, and the requester from txtOic1, with strOicpurchase
                    // as the assignee.
                    spSystemProcedure.subTaskInsert(PurchaseApproval.this, "poPurreqApproval.aspx",
                            strTaskid, "RQ", strCompcode + " " + txtDocno.getText().toString(),
                            dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION").toUpperCase(),
                            "SELECT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid,
                            spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2",
                            strDeptcode, txtOic1.getText().toString(), "", strOicpurchase,
                            txtOic1.getText().toString(), "1", strWebservice, strServer, strDatabaseName);
                }

                // Record history into the messagelog.
                spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, txtOic1.getText().toString(), strOicpurchase,
                        dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"),
                        dbHelper.getCaption(PurchaseApproval.this, "ISSUEPURCHASEORDER"), "");
            }
        } else if (intApproveCount < soapObjectApprovechain.getPropertyCount()) {
            // The task should follow the chain to check proxy, send the work to another user.
            for (intIndex = 0; intIndex < soapObjectApprovechain.getPropertyCount(); intIndex++) {
                // Walks the chain in approvelimit order using the static intIndex as its counter.
                sopProperty = (SoapObject) soapObjectApprovechain.getProperty(intIndex);
                // The first row with status below 2 is treated as the next approver.
                if (Integer.parseInt(sopProperty.getProperty("status").toString()) < 2) {
                    // The returned code, not the raw oicapprove, is the one checked against
                    // potasks and given the task.
                    String strAssignUser = spSystemProcedure.subAssignUserProxy(PurchaseApproval.this, sopProperty.getProperty("oicapprove").toString().trim());

                    // Search the task inbox whether inside have any data exist or not, if not insert data into inbox.
                    strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'" + strAssignUser + "' AND taskid=" + strTaskid;
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    if (Integer.parseInt(sopProperty.getProperty(0).toString()) == 0) {
                        spSystemProcedure.subTaskInsert(PurchaseApproval.this, "poPurreqApproval.aspx",
                                strTaskid, "RQ", strCompcode + " " + txtDocno.getText().toString(),
                                dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION").toUpperCase(),
                                "SELECT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid,
                                spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2",
                                strDeptcode, txtOic1.getText().toString(), "", strAssignUser,
                                txtOic1.getText().toString(), "1", strWebservice, strServer, strDatabaseName);
                    }

                    // Stops after the first pending approver, so one inbox at most receives the
                    // task per approval.
                    break;
                }
            }
        }

        // Close the task.
        strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
        // Runs after either branch, so the approver's own inbox item is closed whatever the chain
        // state.
        spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Refreshing after the writes updates status and buttons; with the user's row now at
        // status 2, Approve stays disabled.
        subRefreshPage();

        // Clear the text in text box.
        txtMessage.setText("");
        // The checkbox is shown and checked to match the closed item, and subTaskCloseSetting then
        // writes taskclose=1 again from that state.
        cbxTaskclose.setVisibility(View.VISIBLE);
        cbxTaskclose.setChecked(true);
        subTaskCloseSetting();
    }

    /**
     * Rejection requires a non-empty trimmed message, then the illegal-character check. It sets
     * the user's chain status to 3 and approvalstt to 3 on the RQ rows, logs the reason and
     * refreshes. The refresh sees approvalstt 3 and returns early, so both buttons end disabled.
     */
    private void btnReject_setOnClickListener() {
        // Check whether string of message is empty or not.
        if (txtMessage.getText().toString().trim().equals("")) {
            // The error toast joins the invalid-entry caption with the message field's label.
            Toast.makeText(PurchaseApproval.this,
                    dbHelper.getCaption(PurchaseApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Illegal character checking.
        if (spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {
            return;
        }

        // Update the database.
        strSqlCommand = "UPDATE pcsapprovechain SET status=3, dateaction=GETDATE() WHERE taskid=" + strTaskid +
                " AND oicapprove=N'" + strLoginUserCode + "'";
        spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Update pcsinstruct's approval status.
        strSqlCommand = "UPDATE pcsinstruct SET approvalstt=3 WHERE taskid=" + strTaskid + " AND doccode='RQ'";
        // Unlike the approve path, this update is limited to doccode 'RQ' rows.
        spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Record history into the messagelog.
        spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserDept + " " + strLoginUserCode, txtOic1.getText().toString(),
                dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"),
                dbHelper.getCaption(PurchaseApproval.this, "REJECTED"), txtMessage.getText().toString().trim());

        // Unlike approval, rejection does not change the potasks item or the checkbox.
        subRefreshPage();
    }

    /**
     * Resets the notification fields on each resume, then copies the notice, task id and item id
     * from OneSignalNotificationGetSet when its notice value is non-zero. It shows the wait dialog
     * and posts the page loader 160 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();

        intDirectNotice = 0;
        intDirectTaskid = 0;
        intDirectItemid = 0;
        // Any non-zero notice value is copied, but only the value 1 switches the id source and the
        // back and home behaviour.
        if (OneSignalNotificationGetSet.getIntDirectNotice() != 0) {
            intDirectNotice = OneSignalNotificationGetSet.getIntDirectNotice();
            intDirectTaskid = OneSignalNotificationGetSet.getIntTaskid();
            intDirectItemid = OneSignalNotificationGetSet.getIntItemid();
        }

        // Show the progress dialog while the page is loaded.
        pdProgressDialog = ProgressDialog.show(PurchaseApproval.this, "", dbHelper.getCaption(PurchaseApproval.this, "PLEASEWAIT.."));
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // Handle of low memory condition.
                System.gc();

                // Search the potask table based on the string inbox taskid.
                if (intDirectNotice == 1) {
                    // In the notification path the ids come from the notification, and "RQ" is
                    // stored as the current task document type.
                    strTaskid = String.valueOf(intDirectTaskid);
                    strTaskItemid = String.valueOf(intDirectItemid);
                    spUserSettings.edit().putString("strTaskdoc", "RQ").apply();
                } else {
                    // Otherwise the ids come from preferences; a missing key gives 0, which
                    // becomes the string "0".
                    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
                    strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
                }

                // Search the pcsinstruct table based on the string taskid.
                strSqlCommand = "SELECT compcode, deptcode, docno FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='RQ'";

                // Fill the soap object based on the string sql command using the web service.
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                // With no header row, txtDocno, strCompcode and strDeptcode keep the values left
                // by an earlier load, since the code fields are static.
                if (soSoapObject.getPropertyCount() > 0) {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    txtDocno.setText(sopProperty.getProperty("docno").toString());
                    strCompcode = sopProperty.getProperty("compcode").toString().trim();
                    strDeptcode = sopProperty.getProperty("deptcode").toString().trim();
                }

                // Check the status whether user had approved this task.
                strSqlCommand = "SELECT status FROM pcsapprovechain WHERE taskid=" + strTaskid + " AND oicapprove=N'" + strLoginUserCode + "'";
                // This lookup only informs the user with a toast when their status is 2; the
                // buttons are decided later by subRefreshPage.
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                if (soSoapObject.getPropertyCount() > 0) {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "status")) {
                        if (Integer.parseInt(sopProperty.getProperty("status").toString()) == 2) {
                            Toast.makeText(PurchaseApproval.this, dbHelper.getCaption(PurchaseApproval.this, "PCSPAV:YOUHAVEAPPROVEDTHEREQUISITION"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }

                // Search the potasks table based on the string task item id.
                strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                // The checkbox shows the row's taskclose value only when the login user equals the
                // non-empty usercode or assignuser of this potasks item; otherwise it is hidden.
                sopPotasks = (SoapObject) soSoapObject.getProperty(0);
                if ((!sopPotasks.getProperty("usercode").toString().trim().equals("") &&
                        sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode)) ||
                        (!sopPotasks.getProperty("assignuser").toString().trim().equals("") &&
                                sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))) {
                    cbxTaskclose.setVisibility(View.VISIBLE);
                    cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
                } else {
                    cbxTaskclose.setVisibility(View.VISIBLE);
                    cbxTaskclose.setVisibility(View.GONE);
                }

                // Attachment file attachment amount.
                strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                // The attachment count is shown in the button text, e.g. 3 files gives "<caption>
                // (3)"; the highlight colours apply only when the count is above zero.
                int intAttachment = Integer.parseInt(sopProperty.getProperty(0).toString());
                btnAttachment.setText(dbHelper.getCaption(PurchaseApproval.this, "ATTACHFILE") +
                        " (" + Integer.toString(intAttachment) + ")");
                if (intAttachment > 0) {
                    btnAttachment.setBackgroundColor(Color.parseColor("#262e85"));
                    btnAttachment.setTextColor(Color.WHITE);
                }

                // Runs before subTableDatabind, whose status logic can replace the status text set
                // here.
                subRefreshPage();

                // Create table header for data viewing table.
                subTableDatabind();

                // Listeners are set again on every resume; setOnClickListener replaces the earlier
                // one, so clicks do not fire twice.
                btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Run the button onclick listener.
                        subProgress("subSubmitMessage");
                    }
                });

                // Attachments open directly, without the wait dialog, and pass a literal caller
                // name.
                btnAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Run the button onclick listener.
                        startActivity(new Intent(PurchaseApproval.this, com.callevo.www.cssmain.FileDownload.class)
                                .putExtra("activity", "PurchaseApproval"));
                    }
                });

                btnApprovalChain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the document number, company code and purchase order number in
                        // preferences before the approval-chain screen opens.
                        spUserSettings.edit().putString("strDocno", txtDocno.getText().toString()).apply();
                        spUserSettings.edit().putString("strCompcode", strCompcode).apply();
                        spUserSettings.edit().putString("strPurchaseOrder", strPurchaseOrder).apply();
                        subProgress("subApprovalChain");
                    }
                });

                btnApprove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Run the button onclick listener.
                        subProgress("subApprove");
                    }
                });

                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Run the button onclick listener.
                        subProgress("subReject");
                    }
                });

                // Task close checkbox onclick listener.
                cbxTaskclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Check whether the task close checkbox is checked or unchecked.
                        subTaskCloseSetting();
                    }
                });

                // Dismissed only after the whole load, including both refresh and table binding,
                // has finished.
                pdProgressDialog.dismiss();
            }
        };
        // The short delay lets the wait dialog appear before the loader blocks the main thread.
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    /**
     * When the page was not opened from a notification (intDirectNotice other than 1), any menu
     * item behaves like Back. Otherwise the home button cancels the pending runnable and restarts
     * at SplashScreen or SystemManager in a cleared task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (intDirectNotice != 1) {
            onBackPressed();
            return true;
        }

        int intCase = item.getItemId();
        if (intCase == android.R.id.home) {
            // Handle of low memory condition.
            System.gc();

            // Disable runnable process when user exit this page.
            hdHandler.removeCallbacks(rnbActivityRefresh);
            blnKillRunnable = true;

            // Go to splash screen to check is there any other user login in this phone or not. If not found a replacement user login, go back to main login.
            Intent intent;
            // A null inbox-activeness value chooses SplashScreen; any other value chooses
            // SystemManager.
            if (SystemManagerGS.getStrInboxActiveness() == null) {
                intent = new Intent(PurchaseApproval.this, com.callevo.www.cssmain.SplashScreen.class);
            } else {
                intent = new Intent(PurchaseApproval.this, com.callevo.www.cssmain.SystemManager.class);
            }

            // Start the new screen in a new task and clear all earlier activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }

        // In notification mode, menu items other than home get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the page in one of two ways. When opened from a notification, it restarts
     * SplashScreen or SystemManager in a cleared task. Otherwise it returns to Inbox. Both paths
     * first cancel the last posted runnable and set the kill flag.
     */
    @Override
    public void onBackPressed() {
        // Only the value 1 takes this path; a zero or any other notice value falls through to the
        // Inbox return.
        if (intDirectNotice == 1) {
            // Handle of low memory condition.
            System.gc();

            // Disable runnable process when user exit this page.
            hdHandler.removeCallbacks(rnbActivityRefresh);
            blnKillRunnable = true;

            // Go to splash screen to check is there any other user login in this phone or not. If not found a replacement user login, go back to main login.
            Intent intent;
            if (SystemManagerGS.getStrInboxActiveness() == null) {
                intent = new Intent(PurchaseApproval.this, com.callevo.www.cssmain.SplashScreen.class);
            } else {
                intent = new Intent(PurchaseApproval.this, com.callevo.www.cssmain.SystemManager.class);
            }

            // Start the new screen in a new task and clear all earlier activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

            return;
        }

        // Handle of low memory condition.
        System.gc();

        // Disable runnable process when user exit this page.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        // Go back to the inbox.
        Intent intent = new Intent(PurchaseApproval.this, com.callevo.www.cssmain.Inbox.class);

        // Clear all previous activity and start a new activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP brings an Inbox already on the back stack to the front and
        // removes the activities above it.
        startActivity(intent);
        finish();
    }

    /**
     * Adds nothing to the default pause handling.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the kill flag when the screen stops; the runnable posted on hdHandler is not removed
     * here.
     */
    @Override
    public void onStop() {
        super.onStop();
        blnKillRunnable = true;
    }

    /**
     * Sets the kill flag again on destruction, after the default teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        blnKillRunnable = true;
    }
}
