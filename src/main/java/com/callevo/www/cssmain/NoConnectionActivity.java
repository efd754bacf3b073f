/*
 * Shows a no-connection screen and sends the user back to the screen that opened it once the
 * network returns. On create it fills every text from DBHelper captions, shows a dialog, then
 * reads the "activity" extra and turns it into the intent to restart. The reconnect button checks
 * connectivity through SystemProcedure on each press. Only when connected does it start the stored
 * intent and finish this screen.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NoConnectionActivity extends AppCompatActivity {
    private Button btnReconnect;
    /**
     * These are static, so the intents, the activity name and the helpers are shared by all
     * instances. Each onCreate overwrites them, and the click listener reads whichever values were
     * set last.
     */
    private static Intent intentIntent, intentBundle;
    private TextView lblNoConnection;
    private static String strActivity;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        // Created before the dialog because every visible string, including the dialog's, is
        // looked up as a caption through this helper.
        dbHelper = new DBHelper(NoConnectionActivity.this);
        // return dialog box
        spSystemProcedure = new SystemProcedure();
        // The dialog appears on every creation, before the button and label are bound. Its three
        // texts come from the caption keys, so changing the wording means changing caption data,
        // not this call.
        spSystemProcedure.subDialogBoxNoConnection(NoConnectionActivity.this,
                dbHelper.getCaption(NoConnectionActivity.this, "ERRMSG:NOINTERNETCONNECTION"),
                dbHelper.getCaption(NoConnectionActivity.this, "CONNECTIONPROBLEM"),
                dbHelper.getCaption(NoConnectionActivity.this, "NEXT"));

        btnReconnect = findViewById(R.id.btnReconnect);
        lblNoConnection = findViewById(R.id.lblNoConnection);
        btnReconnect.setText(dbHelper.getCaption(NoConnectionActivity.this, "RECONNECT"));
        lblNoConnection.setText(dbHelper.getCaption(NoConnectionActivity.this, "NOINTERNETCONNECTIONAVAILABLE"));

        intentBundle = getIntent();
        // The caller must put the simple class name of its own screen in the "activity" extra, for
        // example "Inbox". A null value reaches setClassName, and switching on a null string
        // throws NullPointerException.
        strActivity = intentBundle.getStringExtra("activity");
        // This is the fallback used when the name matches no case: a component built from the bare
        // name, without the package prefix.
        intentIntent = new Intent().setClassName(NoConnectionActivity.this, strActivity);

        // Each recognised name replaces the fallback with an explicit class intent; for example,
        // "Outbox" gives an intent for Outbox.class. Names not listed, such as "ExpensesApproval",
        // keep the fallback built above.
        switch (strActivity) {
            case "LoginActivity":
                intentIntent = new Intent(NoConnectionActivity.this, LoginActivity.class);
                break;
            case "Settings":
                intentIntent = new Intent(NoConnectionActivity.this, Settings.class);
                break;
            case "SystemManager":
                intentIntent = new Intent(NoConnectionActivity.this, SystemManager.class);
                break;
            case "Inbox":
                intentIntent = new Intent(NoConnectionActivity.this, Inbox.class);
                break;
            case "WorkOrder":
                intentIntent = new Intent(NoConnectionActivity.this, WorkOrder.class);
                break;
            case "TaskEntry":
                intentIntent = new Intent(NoConnectionActivity.this, TaskEntry.class);
                break;
            case "RedhdCustomerService":
                intentIntent = new Intent(NoConnectionActivity.this, RedhdCustomerService.class);
                break;
            case "PurchaseApproval":
                intentIntent = new Intent(NoConnectionActivity.this, PurchaseApproval.class);
                break;
            case "SalesApproval":
                intentIntent = new Intent(NoConnectionActivity.this, SalesApproval.class);
                break;
            case "LeaveSubmission":
                intentIntent = new Intent(NoConnectionActivity.this, LeaveSubmission.class);
                break;
            case "LeaveApproval":
                intentIntent = new Intent(NoConnectionActivity.this, LeaveApproval.class);
                break;
            case "Outbox":
                intentIntent = new Intent(NoConnectionActivity.this, Outbox.class);
                break;
            case "Message":
                intentIntent = new Intent(NoConnectionActivity.this, Message.class);
                break;
            case "PaymentCollection":
                intentIntent = new Intent(NoConnectionActivity.this, PaymentCollection.class);
                break;
            case "SalesStatus":
                intentIntent = new Intent(NoConnectionActivity.this, SalesStatus.class);
                break;
            // This name gets no class intent here, so the fallback from setClassName is what the
            // button starts.
            case "TenancyStatus":
                break;
            case "SalesInvoice":
                intentIntent = new Intent(NoConnectionActivity.this, SalesInvoice.class);
                break;
            case "CrmInstruct":
                intentIntent = new Intent(NoConnectionActivity.this, CrmInstruct.class);
                break;
            case "CrmInstructZoom":
                intentIntent = new Intent(NoConnectionActivity.this, CrmInstructZoom.class);
                break;
            case "LeaveCalendar":
                intentIntent = new Intent(NoConnectionActivity.this, LeaveCalendar.class);
                break;
            case "DebtAgingSummary":
                intentIntent = new Intent(NoConnectionActivity.this, DebtAgingSummary.class);
                break;
            case "DebtAgingSummaryZoom":
                intentIntent = new Intent(NoConnectionActivity.this, DebtAgingSummaryZoom.class);
                break;
            case "SystemJournal":
                intentIntent = new Intent(NoConnectionActivity.this, SystemJournal.class);
                break;
        }

        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is rechecked on every press, so the user can retry as often as
                // needed. While offline, only a long toast appears and the screen stays.
                if (!spSystemProcedure.isConnected(NoConnectionActivity.this)) {
                    Toast.makeText(NoConnectionActivity.this, dbHelper.getCaption(NoConnectionActivity.this, "ERRMSG:NOINTERNETCONNECTION"), Toast.LENGTH_LONG).show();
                } else {
                    // Finishing after the start removes this screen from the back stack, so
                    // pressing back from the restored screen does not return here.
                    startActivity(intentIntent);
                    finish();
                }
            }
        });
    }

}
