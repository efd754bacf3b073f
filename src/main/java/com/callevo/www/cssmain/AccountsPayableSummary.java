/*
 * Shows a list of accounts payable balances grouped by account for the company picked in a
 * spinner, and offers a static helper that returns one dashboard number for the same data.
 * onCreate fills four spinners, some directly and some through handler posts. onResume shows a
 * progress dialog, runs subTableBind shortly after, and reruns it every three minutes.
 * subTableBind builds an SQL statement from the company, sort and direction spinners, sends it
 * through SystemProcedure, and fills the list with a header and footer row; tapping a data row
 * stores its account number in shared preferences and opens the zoom activity. The static fields
 * are shared between the activity and subDashboardReading, which reads the company and the reading
 * option from preferences. blnKillRunnable, set in onPause, onStop, onDestroy and onBackPressed,
 * makes queued refresh runnables that check it exit early.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AccountsPayableSummary extends AppCompatActivity {

    private DBHelper dbHelper; // database helper, a class with methods to perform database operations
    /**
     * Static so subDashboardReading can use it without an activity instance; that method reassigns
     * it from whatever Context it receives.
     */
    private static SharedPreferences spUserSettings; // shared preferences of user settings
    private Handler hdHandler; // handler for asynchronous operation
    /**
     * rnbActivityRefresh is reassigned by onCreate, onResume and subDropdownPress, so
     * removeCallbacks in the lifecycle methods only removes the runnable most recently stored
     * here.
     */
    private Runnable rnbActivityRefresh, rnbPeriodicRefresh; // runnable asynchronous Activity.Refresh
    private static SoapObject soSoapObject; // result from WebService
    private static SoapObject sopProperty; // property retrieved from the soap object
    private static SystemProcedure spSystemProcedure; // reusable code
    private static String[] strParameter;
    private static String strSqlCommand, strDefault;
    private ListView lvListView1;
    private Spinner ddlCompcode, ddlSortBy, ddlAscendDescend, ddlDashboardReading;
    /**
     * These static strings are written both by onCreate/subTableBind and by subDashboardReading,
     * so whichever ran last leaves its values here.
     */
    private static String strProductSeries, strCompcode, strDeptcode;
    private static int intQueryResultLimit, intSourceDrcr;
    private static String strAppCompcodeTable, strTrnxmainTable, strDeptcodeTable;
    /**
     * Saved ListView scroll state, taken when a row is tapped or returned by the child activity,
     * and restored after each rebind of the list.
     */
    private Parcelable accountPayableSummary;
    private static PropertyInfo piPropertyInfo;
    private TextView tvFunctionDscp, tvCompcode, tvTextView, tvSortBy, tvDashboardReading;
    private static String[] strItemList;
    /**
     * intFooter is 1 when the list built by subTableBind ends with a footer row; the row click
     * handler then ignores the last position.
     */
    private static int intIndex, intFooter;

    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;

    /**
     * killProgressTable turns true after the first row tap, and from then on subTableBind
     * dismisses pdProgressDialogTableBind whenever it finishes or bails out.
     */
    private boolean blnKillRunnable = false, killProgress = false, killProgressTable = false;

    private static final int UPDATE_INTERVAL = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_payable_summary);

        ActionBar bar = getSupportActionBar();
        bar.setLogo(R.mipmap.cwdpi);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this); // for labels (form text)
        hdHandler = new Handler();

        // Mode 0 is private mode; the same "spUserSettings" file is opened by subDashboardReading,
        // which is how the chosen company and reading option reach it.
        spUserSettings = this.getApplicationContext().getSharedPreferences("spUserSettings",0);

        setTitle(dbHelper.getCaption(this,"ACCOUNTSPAYABLESUMMARY"));
        lvListView1 = findViewById(R.id.lvListView1);
        tvFunctionDscp = findViewById(R.id.tvFunctionDscp);
        tvCompcode = findViewById(R.id.tvCompcode);
        ddlCompcode = findViewById(R.id.ddlCompcode);
        tvSortBy = findViewById(R.id.tvSortBy);
        ddlSortBy = findViewById(R.id.ddlSortBy);
        ddlAscendDescend = findViewById(R.id.ddlAscendDescend);
        tvDashboardReading = findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = findViewById(R.id.ddlDashboardReading);

        tvCompcode.setText(dbHelper.getCaption(this,"COMPCODE"));
        tvSortBy.setText(dbHelper.getCaption(this,"SORTBY"));
        tvDashboardReading.setText(dbHelper.getCaption(this,"DASHBOARDREADING"));

        // A missing result limit defaults to 1000 rows.
        strProductSeries = spUserSettings.getString("strProductSeries","");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit",1000);

        strAppCompcodeTable = "accompcode"; // company code table
        strTrnxmainTable = "gltrnxmain"; // daily transactions table

        // Posted callbacks run on this thread after onCreate returns, ordered by delay: the
        // ascend/descend spinner (1 ms) is bound before the dashboard reading spinner (10 ms),
        // while the company and sort spinners are bound synchronously here.
        rnbActivityRefresh = new Runnable() {public void run() {ddlDashboardReadingDatabind();}};
        hdHandler.postDelayed(rnbActivityRefresh,10);

        // The company spinner is filled before any list load, so subTableBind normally finds a
        // selected company code.
        ddlCompcodeDatabind();

        rnbActivityRefresh = new Runnable() {public void run() {ddlAscendDescendDatabind();}};
        hdHandler.postDelayed(rnbActivityRefresh,1);

        ddlSortByDatabind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared so the runnables posted below, and any posted after a previous pause, are
        // allowed to run again.
        blnKillRunnable = false; // Now onResume() called
        // Reposts itself every 180000 ms (three minutes) until blnKillRunnable is set or onPause
        // removes it.
        rnbPeriodicRefresh = new Runnable() {
            public void run() {
                // kill runnable if activity is no longer running
                if (blnKillRunnable) return;
                // perform any logic
                subTableBind();
                // perform refresh in 3 minutes,
                hdHandler.postDelayed(this, 180000);
            }
        };
        // intialize the task with the same time as timer interval
        hdHandler.postDelayed(rnbPeriodicRefresh, 180000);

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        // Captured in a final local so this runnable dismisses the dialog it was created with,
        // even if subDropdownPress later replaces pdProgressDialog.
        final ProgressDialog pdDialog = pdProgressDialog;

        rnbActivityRefresh = new Runnable() {
            public void run() {
                // kill runnable if activity is no longer running
                if (blnKillRunnable) {
                    pdDialog.dismiss();
                    return;
                }

                // perform any logic
                subTableBind();

                pdDialog.dismiss();
            }
        };
        // first load shortly after resume
        hdHandler.postDelayed(rnbActivityRefresh, 80);
    }

    private void subTableBind() {
        String strPeriodSelection;

        System.gc(); // garbage collect to free up memory

        // Sort spinner positions map onto the items built in ddlSortByDatabind; for example
        // position 4 gives " ORDER BY amount", and position 0 or an unknown position gives no
        // ORDER BY clause.
        int intSortBySelection = ddlSortBy.getSelectedItemPosition();
        switch (intSortBySelection) {
            case 0: // blank
                strPeriodSelection = "";
                break;
            case 1: // acctno
                strPeriodSelection = " ORDER BY acctno";
                break;
            case 2: // acctname
                strPeriodSelection = " ORDER BY acctname";
                break;
            case 3: // days
                strPeriodSelection = " ORDER BY days";
                break;
            case 4: // amount
                strPeriodSelection = " ORDER BY amount";
                break;
            default:
                strPeriodSelection = "";
                break;
        }
        // Ascending Descending
        if (!strPeriodSelection.equals("")) {
            if (ddlAscendDescend.getSelectedItemPosition() == 1) {
                strPeriodSelection += " DESC";
            }
        }

        // An empty company spinner yields an empty company code rather than a null.
        if (ddlCompcode.getSelectedItem() != null) {
            strCompcode = ddlCompcode.getSelectedItem().toString().trim();
        } else {
            strCompcode = "";
        }

        // days is the day count since the earliest matching transaction plus one, and amount is
        // the summed balance per account. Single quotes in the company code are doubled inside the
        // N'' literal, so a code O'K becomes N'O''K'.
        strSqlCommand = "SELECT acctno, acctname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount" +
                " FROM " + strTrnxmainTable + " AS a" +
                " WHERE amount<0 AND balance>0" +
                " AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                " AND acctlink=4" +
                " GROUP BY acctno, acctname" + strPeriodSelection;

        // Column name and type pairs, in the same order as the SELECT list; they drive both the
        // SOAP-to-list conversion and the adapter's column layout.
        String[][] strFieldsHeader = {
                {"acctno", "char"},
                {"acctname", "char"},
                {"days", "int"},
                {"amount", "decimal"},
        };

        // Only the fourth column has a footer entry, typed decimal; the other three positions are
        // blank.
        String[][] strFieldsFooter = {
                {"", ""},
                {"", ""},
                {"", ""},
                {"amount", "decimal"},
        };
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // When the result lacks an acctno property, the list keeps its previous contents and
        // killProgress is not set, but an open row-tap dialog is still dismissed.
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject,"acctno")) {
            if (killProgressTable) pdProgressDialogTableBind.dismiss();
            return;
        }
        // Set before the adapter is built so the click handler below treats the last row as a
        // footer.
        intFooter = 1;
        ArrayList strTempList = spSystemProcedure.subSoapObjectArrayList(this,soSoapObject,strFieldsHeader,strFieldsFooter);
        if (killProgressTable) pdProgressDialogTableBind.dismiss();
        ListViewAdapter1 lvAdapter = new ListViewAdapter1(this,strTempList,strFieldsHeader, intFooter);
        lvListView1.setAdapter(lvAdapter);

        // Keeps the scroll position the user had before the rebind or before opening the zoom
        // activity.
        if (accountPayableSummary != null) {
            lvListView1.onRestoreInstanceState(accountPayableSummary);
        }

        // The listener is replaced on every rebind; it reads intFooter at click time.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Do nothing
                if ((position == 0) || (intFooter == 1 && position == parent.getCount()-1)) return; // for header and footer

                // This dialog is not dismissed here; it is closed by the next subTableBind once
                // killProgressTable is true.
                pdProgressDialogTableBind = ProgressDialog.show(AccountsPayableSummary.this, "", dbHelper.getCaption(AccountsPayableSummary.this,"PLEASEWAIT.."));

                // set colour of selected listview1 item -----------------------------------------------------------------------------------------------
                view.setBackgroundColor(Color.YELLOW);

                // Each of the four column TextViews is painted separately so the whole row shows
                // as highlighted.
                tvTextView = view.findViewById(R.id.tvTextView0);
                tvTextView.setBackgroundColor(Color.YELLOW);

                tvTextView = view.findViewById(R.id.tvTextView1);
                tvTextView.setBackgroundColor(Color.YELLOW);

                tvTextView = view.findViewById(R.id.tvTextView2);
                tvTextView.setBackgroundColor(Color.YELLOW);

                tvTextView = view.findViewById(R.id.tvTextView3);
                tvTextView.setBackgroundColor(Color.YELLOW);

                // The first column holds the account number; the zoom activity reads it back from
                // shared preferences under "strAcctno".
                tvTextView = view.findViewById(R.id.tvTextView0);
                String strAcctno = tvTextView.getText().toString(); // account number of the selected row
                // store record number into shared preferences, to be retrieved at next activity
                spUserSettings.edit().putString("strAcctno", strAcctno).apply(); // apply() uses asynchronous thread which lets the activity continue

                // The list state is kept locally and also sent to the zoom activity, which may
                // hand it back through onActivityResult.
                accountPayableSummary = lvListView1.onSaveInstanceState();
                Intent accountPayableSummaryZoom = new Intent(AccountsPayableSummary.this, AccountsPayableSummaryZoom.class); // open the zoom activity
                accountPayableSummaryZoom.putExtra("extAccountPayableSummary", accountPayableSummary); // send list state to next activity
                startActivity(accountPayableSummaryZoom);

                killProgressTable = true;
            }
        });

        killProgress = true;

    } // private void subTableBind() {

    private void subDropdownPress() {
        // Each spinner change shows a wait dialog and rebinds the list one second later; the
        // runnable is stored in rnbActivityRefresh so onPause can remove it.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        final ProgressDialog pdDialog = pdProgressDialog;

        rnbActivityRefresh = new Runnable() {
            public void run() {
                subTableBind();
                pdDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    // Spinner
    private void ddlCompcodeDatabind()          {
        // SystemProcedure fills the spinner from the company code table set in onCreate.
        spSystemProcedure.subCompcodeDll(AccountsPayableSummary.this, ddlCompcode, strAppCompcodeTable);
        // Spinners report their initial selection once laid out, so this listener also runs at
        // startup, saving the company and triggering a rebind.
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Calls dropdown press procedure
                spUserSettings.edit().putString("strCompcode",parent.getSelectedItem().toString().trim()).apply();
                subDropdownPress();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
    // Spinner
    private void ddlSortByDatabind()          {

        // Indexes 0 to 4 match the cases of the switch in subTableBind, with index 0 meaning no
        // sorting.
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(AccountsPayableSummary.this,"ACCTNO");
        strItemList[2] = dbHelper.getCaption(AccountsPayableSummary.this,"ACCTNAME");
        strItemList[3] = dbHelper.getCaption(AccountsPayableSummary.this,"DAYS");
        strItemList[4] = dbHelper.getCaption(AccountsPayableSummary.this,"AMOUNT");

        ArrayAdapter adapter = new ArrayAdapter<String>(AccountsPayableSummary.this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlSortBy.setAdapter(adapter);

        // Selects account number without animation; the listener is attached only after a posted
        // run, following this initial selection.
        ddlSortBy.setSelection(1,false); // default sort by acctno
        ddlSortBy.post(new Runnable() {
            public void run() {
                ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        subDropdownPress();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        });
    }
    // Spinner
    private void ddlAscendDescendDatabind()          {

        // Index 1 is the one subTableBind turns into DESC.
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(AccountsPayableSummary.this,"ASCENDING");
        strItemList[1] = dbHelper.getCaption(AccountsPayableSummary.this,"DESCENDING");

        ArrayAdapter adapter = new ArrayAdapter<String>(AccountsPayableSummary.this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlAscendDescend.setAdapter(adapter);

        // Starts on ascending; as with the sort spinner, the listener is attached in a later
        // posted run.
        ddlAscendDescend.setSelection(0,false); // default ascending
        ddlAscendDescend.post(new Runnable() {
            public void run() {
                ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        subDropdownPress();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        });
    }

    // Spinner
    private void ddlDashboardReadingDatabind()          {

        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this,"ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this,"AMOUNTSUM");

        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlDashboardReading.setAdapter(adapter);

        // The stored index defaults to 0, the item count reading.
        int intSelection = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading",0);
        ddlDashboardReading.setSelection(intSelection); // index position
        ddlDashboardReading.post(new Runnable() {
            public void run() {
                ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only persists the choice; the list is not rebound, since this value is
                        // used only by subDashboardReading.
                        spUserSettings.edit().putInt("intAccountsPayableSummaryDashboardReading",ddlDashboardReading.getSelectedItemPosition()).apply(); // index position
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        });
    }

    /**
     * Static so it can be called with any Context; it reinitialises the shared static fields
     * itself because the activity may never have run.
     */
    public static int subDashboardReading(Context context) {
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        strAppCompcodeTable = "accompcode";
        strTrnxmainTable = "gltrnxmain";

        strCompcode = spUserSettings.getString("strCompcode","");
        // The chosen option is copied to "intDashboardReadingOption" so other readers can tell
        // whether the returned number is a count or an amount.
        int intOption = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading",0);
        spUserSettings.edit().putInt("intDashboardReadingOption", intOption).apply();
        // Option 0 selects one row per account with an open payable balance; option 1 sums the
        // balances, limited to documents with dateacct on or before today.
        switch (intOption) {
            case 0: // itemcount
                strSqlCommand = "SELECT acctno FROM " + strTrnxmainTable + " AS a" +
                        " WHERE amount<0 AND balance>0" +
                        " AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                        " AND acctlink=4" +
                        " GROUP BY acctno";
                break;
            case 1: // sum
                strSqlCommand = "SELECT SUM(balance) AS amount FROM " + strTrnxmainTable + " AS a" +
                        " WHERE amount<0 AND balance>0" +
                        " AND dateacct<=GETDATE()" + // dashboard reading only process documents before or on dated today
                        " AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                        " AND acctlink=4";
                break;
        }
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        // A null or empty SOAP result gives 0 for either option.
        if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
        } else {
            return 0;
        }

        switch (intOption) {
            case 0: // itemcount
                // The count is the number of returned rows; seven accounts with open balances give
                // 7.
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty,"acctno")) return soSoapObject.getPropertyCount();
                break;
            case 1: // sum
                // The summed amount is parsed as a float and cast to int, which drops the fraction
                // toward zero: "1234.56" returns 1234.
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty,"amount")) return (int) Float.parseFloat(sopProperty.getProperty(0).toString());
                break;
        }
        return 0;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts list state handed back by a child activity; it is applied the next time
        // subTableBind rebinds the list.
        if (requestCode==1) { // child
            if(resultCode == RESULT_OK){
                accountPayableSummary = data.getParcelableExtra("extAccountPayableSummary"); // Get the saved instance to the top of the stack (resume)
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes pending refreshes and dismisses the resume dialog; setting the flag makes
        // runnables that already ran past removal, and check it, exit without reloading.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler.removeCallbacks(rnbPeriodicRefresh);
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
        blnKillRunnable = true; // Now onPause() called
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the latest stored rnbActivityRefresh is removed here; the periodic runnable relies
        // on the flag below.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true; // Now onStop() called
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true; // Now onDestroy() called
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true; // Now onBackPressed() called
        // finish() drops the activity from the back stack, and the transition is overridden with a
        // slide animation.
        finish(); // do not keep activity in stack
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
