/*
 * Shows a debt aging list for the product series saved in shared preferences. For each party or
 * account, the list gives the days since the earliest open transaction and the total outstanding
 * balance. subTableBind builds a SQL string from the spinner choices, sends it through
 * SystemProcedure's web-service adapter, and binds the returned rows to a ListView with a header
 * row and an amount footer. Spinner changes, onResume and a self-reposting timer all call
 * subTableBind through hdHandler; the lifecycle methods cancel pending runnables and set a kill
 * flag. Tapping a row saves its party id and first column to preferences and opens
 * DebtAgingSummaryZoom. The static subDashboardReading reuses the same static fields to return a
 * count or an amount for a dashboard.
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
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The View.OnClickListener part handles TableRow clicks in onClick, which uses the row's view id
 * as the party id.
 */
public class DebtAgingSummary extends AppCompatActivity implements View.OnClickListener {

    // local declaration
    private static final int UPDATE_INTERVAL = 5000;
    /**
     * Created in onCreate, which runs on the main thread, so every runnable posted here, including
     * each subTableBind call, runs on the main thread.
     */
    private Handler hdHandler;
    /**
     * Reassigned by onCreate, subDropdownPress and onResume, so removeCallbacks in the lifecycle
     * methods cancels only the runnable stored here at that moment.
     */
    private Runnable rnbActivityRefresh;
    /**
     * Re-posts itself every UPDATE_INTERVAL * 36 = 180000 ms (three minutes) until removed in
     * onPause or stopped by blnKillRunnable.
     */
    private Runnable rnbPeriodicRefresh;
    /**
     * Set true by onPause, onStop, onDestroy and onBackPressed, and cleared by onResume; only the
     * runnables built in onResume check it.
     */
    private boolean blnKillRunnable = false;
    /**
     * killProgressTable becomes true after the first row tap; from then on every bind dismisses
     * pdProgressDialogTableBind.
     */
    private boolean killProgress = false, killProgressTable = false;
    /**
     * pdProgressDialog covers the binds from dropdowns and onResume; pdProgressDialogTableBind is
     * shown on a row tap and closed by a later bind.
     */
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;

    // local declaration
    private DBHelper dbHelper;
    /**
     * These static fields are shared by the activity and the static subDashboardReading, so each
     * caller overwrites the values the other last set.
     */
    private static SystemManagerGS gsSystemManager;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    /**
     * strItemList is rebuilt by each spinner databind method in turn and passed straight to that
     * spinner's adapter.
     */
    private static String[] strItemList, strParameter;
    /**
     * The table names are chosen by product series, both in onCreate and in subDashboardReading.
     */
    private static String strTrnxmainTable, strDeptcodeTable, strAppCompcodeTable, strCompcode, strDeptcode, strDefault, strProductSeries;
    private static String strSqlCommand;
    /**
     * soSoapObject holds the last web-service result, one property per row; sopProperty is its
     * first row in subDashboardReading.
     */
    private static SoapObject soSoapObject, sopProperty;
    private static PropertyInfo piPropertyInfo;
    private ListView lvListView1;
    /**
     * intFooter is set to 1 before binding; both the adapter and the click listener then treat the
     * last list row as the footer.
     */
    private static int intIndex, intSourceDrcr, intFooter, intQueryResultLimit;
    private TextView tvFunctionDscp, tvCompcode, tvDeptcode, tvSortBy, tvDashboardReading;
    private Spinner ddlCompcode, ddlDeptcode, ddlSortBy, ddlAscendDescend, ddlDashboardReading;
    private TableRow trTableRow;
    /**
     * ListView scroll state, saved before opening the zoom screen and restored after each bind so
     * a refresh keeps the position.
     */
    private Parcelable debtAgingSummary;
    private TextView tvTextView;

    // called when the activity is created
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_debt_aging_summary);

        // set supportActionBar
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setLogo(R.mipmap.cwdpi);
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

        // field initialization
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();
        hdHandler = new Handler();
        // Mode 0 is Context.MODE_PRIVATE. The same file name is used by subDashboardReading, so
        // both read and write the same keys.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        // set title
        setTitle(dbHelper.getCaption(this, "DEBTAGINGSUMMARY"));

        // find view
        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        tvSortBy = (TextView) findViewById(R.id.tvSortBy);
        ddlSortBy = (Spinner) findViewById(R.id.ddlSortBy);
        ddlAscendDescend = (Spinner) findViewById(R.id.ddlAscendDescend);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);

        // get caption
        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        tvSortBy.setText(dbHelper.getCaption(this, "SORTBY"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // initialize value
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // An empty or unknown series matches no case, so no table name is set and neither code
        // spinner gets an adapter.
        switch (strProductSeries) {
            case "REDPM":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                // REDPM, REDSA and STK hide the company code and filter by the department spinner
                // under a series-specific caption.
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
                intSourceDrcr = 0;

                // call method
                ddlDeptcodeDatabind();
                break;
            case "REDSA":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
                intSourceDrcr = 0;

                // call method
                ddlDeptcodeDatabind();
                break;
            // SO hides the department spinner and filters by company code instead.
            case "SO":
                tvDeptcode.setVisibility(View.GONE);
                ddlDeptcode.setVisibility(View.GONE);

                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";

                // call method
                ddlCompcodeDatabind();
                break;
            case "STK":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(this, "LOCATION"));
                intSourceDrcr = 0;

                // call method
                ddlDeptcodeDatabind();
                break;
        }

        // call methods
        rnbActivityRefresh = new Runnable() {
            public void run() {
                ddlDashboardReadingDatabind();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 2);
        rnbActivityRefresh = new Runnable() {
            public void run() {
                ddlSortByDatabind();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1);
        ddlAscendDescendDatabind();
    }

    /**
     * Spinner positions map to ORDER BY clauses. Position 0 gives none, 1 the code column, 2 the
     * name column, 3 days and 4 amount. For example, STK at position 2 with descending selected
     * gives " ORDER BY partyname DESC".
     */
    private void subTableBind() {
        // force GC to run
        System.gc();

        // field declaration
        String strSortBy = "";

        // validate field
        switch (ddlSortBy.getSelectedItemPosition()) {
            // The code and name columns differ by series, matching the captions that
            // ddlSortByDatabind puts at positions 1 and 2.
            case 1:
                switch (strProductSeries) {
                    case "SO":
                        strSortBy = " ORDER BY acctno";
                        break;
                    case "STK":
                        strSortBy = " ORDER BY partycode";
                        break;
                    default:
                        strSortBy = " ORDER BY lotno";
                        break;
                }
                break;
            case 2:
                switch (strProductSeries) {
                    case "SO":
                        strSortBy = " ORDER BY acctname";
                        break;
                    case "STK":
                        strSortBy = " ORDER BY partyname";
                        break;
                    default:
                        strSortBy = " ORDER BY name";
                        break;
                }
                break;
            case 3:
                strSortBy = " ORDER BY days";
                break;
            case 4:
                strSortBy = " ORDER BY amount";
                break;
        }

        // validate field
        if (!strSortBy.equals("") && ddlAscendDescend.getSelectedItemPosition() == 1)
            strSortBy = strSortBy + " DESC";

        // field declaration
        String[][] strListColumn = null, strListFooter;

        // call method
        switch (strProductSeries) {
            // The default branch covers REDPM, REDSA and any other series, and queries the
            // trnxmain table chosen in onCreate.
            default:
                // validate field
                if (ddlDeptcode.getSelectedItem() != null)
                    strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
                else
                    strDeptcode = "";

                // update .xml
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();

                // Groups open debit transactions that are not void or future-dated. days counts
                // inclusively from the earliest one: a transaction from 10 days ago gives 11. The
                // department value has its quotes doubled by subSqlLiteral.
                strSqlCommand = "SELECT partyid, lotno, name, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM " + strTrnxmainTable + " WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'" + subSqlLiteral(strDeptcode) + "' GROUP BY partyid, lotno, name" + strSortBy;
                // partyid is selected but not displayed; it stays column 0 of each result row,
                // which the click listener reads.
                strListColumn = new String[][]{{"lotno", "char"}, {"name", "char"}, {"days", "int"}, {"amount", "decimal"}};
                break;
            case "SO":
                // validate field
                if (ddlCompcode.getSelectedItem() != null)
                    strCompcode = ddlCompcode.getSelectedItem().toString().trim();
                else
                    strCompcode = "";

                // update .xml
                spUserSettings.edit().putString("strCompcode", strCompcode).apply();

                // SO groups gltrnxmain rows with acctlink=3 by account and has no transaction-date
                // bound.
                strSqlCommand = "SELECT acctno, acctname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM gltrnxmain AS a WHERE amount>0 AND balance>0 AND compcode=N'" + subSqlLiteral(strCompcode) + "' AND acctlink=3 GROUP BY acctno, acctname" + strSortBy;
                strListColumn = new String[][]{{"acctno", "char"}, {"acctname", "char"}, {"days", "int"}, {"amount", "decimal"}};
                break;
            case "STK":
                // validate field
                if (ddlDeptcode.getSelectedItem() != null)
                    strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
                else
                    strDeptcode = "";

                // update .xml
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();

                // STK has no datetrnx<=GETDATE() condition, unlike the default branch.
                strSqlCommand = "SELECT partyid, partycode, partyname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM stktrnxmain WHERE drcr=0 AND balance>0 AND void=0 AND deptcode=N'" + subSqlLiteral(strDeptcode) + "' GROUP BY partyid, partycode, partyname" + strSortBy;
                strListColumn = new String[][]{{"partycode", "char"}, {"partyname", "char"}, {"days", "int"}, {"amount", "decimal"}};
                break;
        }

        // field declaration
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // perform validation
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "amount")) {
            if (killProgressTable) pdProgressDialogTableBind.dismiss();
            return;
        }

        // field definition
        strListFooter = new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};

        // call method
        intFooter = 1;
        ArrayList strRowList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strListColumn, strListFooter);

        // call method
        if (killProgressTable)
            pdProgressDialogTableBind.dismiss();
        ListViewAdapter1 lvaAdapter = new ListViewAdapter1(this, strRowList, strListColumn, intFooter);
        lvListView1.setAdapter(lvaAdapter);
        // Restoring after setAdapter puts the list back at the position saved before the last
        // zoom.
        if (debtAgingSummary != null)
            lvListView1.onRestoreInstanceState(debtAgingSummary);
        // the rows this list shows, which a later failed refresh leaves in place
        final SoapObject soListed = soSoapObject;
        // A fresh listener is installed on every bind, so each one reads the result set bound with
        // it.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {
                // validate field
                if (position == 0 || intFooter == 1 && position == adapterView.getCount() - 1) {
                    return;
                } else {
                    // This dialog is not dismissed here; killProgressTable is set below, so the
                    // next bind closes it.
                    pdProgressDialogTableBind = ProgressDialog.show(DebtAgingSummary.this, "", dbHelper.getCaption(DebtAgingSummary.this, "PLEASEWAIT.."));

                    // highlight the selected tableview
                    view.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    // get intPartyid then insert into saved .xml
                    int intPartyid = strProductSeries.equals("SO") ? -1 : Integer.parseInt(((SoapObject) soListed.getProperty(position - 1)).getProperty(0).toString());
                    // The result row is position - 1 because of the header row. Its first column is
                    // the party id, except under SO, where it is the account number the zoom reads.
                    spUserSettings.edit().putInt("intPartyid", intPartyid).apply();

                    // get strAcctno then insert into saved .xml
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    // Column 0 is the first displayed value: lotno, acctno or partycode depending
                    // on the series.
                    String strAcctno = tvTextView.getText().toString();
                    spUserSettings.edit().putString("strAcctno", strAcctno).apply();

                    // Saved before leaving so the rebind in onResume can restore the scroll
                    // position.
                    debtAgingSummary = lvListView1.onSaveInstanceState();

                    // start intent, passing the saved list state
                    Intent debtAgingSummaryZoom = new Intent(DebtAgingSummary.this, DebtAgingSummaryZoom.class);
                    // The zoom screen gets the list state as an extra under the same key that
                    // onActivityResult reads back.
                    debtAgingSummaryZoom.putExtra("extDebtAgingSummary", debtAgingSummary);
                    startActivity(debtAgingSummaryZoom);

                    killProgressTable = true;
                }
            }
        });
        // Reached only when the web-service result passed validation and the adapter was replaced.
        killProgress = true;
    }

    /**
     * Shared by all four filter spinners. It shows a dialog, then binds after 1000 ms, replacing
     * whatever rnbActivityRefresh held.
     */
    private void subDropdownPress() {
        // display progressdialog
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        rnbActivityRefresh = new Runnable() {
            // run following method
            public void run() {
                subTableBind();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000); //the time in millisecond
    }

    /**
     * The company list comes from SystemManagerGS; the selection listener is attached in a
     * runnable posted after the adapter is set.
     */
    private void ddlCompcodeDatabind() {
        ddlCompcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SystemManagerGS.getStrCompddlList()));
        ddlCompcode.post(new Runnable() {
            public void run() {
                ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The code saved here is read back by subDashboardReading; subTableBind
                        // writes the same key again from the spinner.
                        spUserSettings.edit().putString("strCompcode", adapterView.getSelectedItem().toString().trim()).apply();

                        // call method
                        subDropdownPress();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    private void ddlDeptcodeDatabind() {
        // Same pattern as ddlCompcodeDatabind, for department codes under the strDeptcode key.
        ddlDeptcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SystemManagerGS.getStrDeptddlList()));
        ddlDeptcode.post(new Runnable() {
            public void run() {
                ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        spUserSettings.edit().putString("strDeptcode", adapterView.getSelectedItem().toString().trim()).apply();

                        // call method
                        subDropdownPress();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    private void ddlSortByDatabind() {
        // Five entries line up with the positions subTableBind checks, and index 0 is blank to
        // mean no ordering.
        strItemList = new String[5];
        strItemList[0] = "";
        switch (strProductSeries) {
            default:
                strItemList[1] = dbHelper.getCaption(this, "LOTNO");
                strItemList[2] = dbHelper.getCaption(this, "NAME");
                break;
            case "SO":
                strItemList[1] = dbHelper.getCaption(this, "ACCTNO");
                strItemList[2] = dbHelper.getCaption(this, "ACCTNAME");
                break;
            case "STK":
                strItemList[1] = dbHelper.getCaption(this, "PARTYCODE");
                strItemList[2] = dbHelper.getCaption(this, "PARTYNAME");
                break;
        }
        strItemList[3] = dbHelper.getCaption(this, "DAYS");
        strItemList[4] = dbHelper.getCaption(this, "AMOUNT");
        ddlSortBy.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // Starts sorted by the code column; passing false turns off the selection animation.
        ddlSortBy.setSelection(1, false);
        ddlSortBy.post(new Runnable() {
            public void run() {
                ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // call method
                        subDropdownPress();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    private void ddlAscendDescendDatabind() {
        // Index 0 is ascending and index 1 descending, the position that subTableBind tests for "
        // DESC".
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ASCENDING");
        strItemList[1] = dbHelper.getCaption(this, "DESCENDING");
        ddlAscendDescend.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAscendDescend.setSelection(0, false);
        ddlAscendDescend.post(new Runnable() {
            public void run() {
                ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // call method
                        subDropdownPress();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    private void ddlDashboardReadingDatabind() {
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // get saved intDashboardReading from .xml
        int intDashboardReading = spUserSettings.getInt("intDebtAgingSummaryDashboardReading", 0);
        ddlDashboardReading.setSelection(intDashboardReading);

        ddlDashboardReading.post(new Runnable() {
            public void run() {
                ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Only saves the choice; the list does not depend on it, so no rebind is
                        // scheduled.
                        spUserSettings.edit().putInt("intDebtAgingSummaryDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
    }

    // onClick event
    public void onClick(View view) {
        // field initialization
        trTableRow = (TableRow) view;

        // highlight the selected row
        trTableRow.setBackgroundColor(Color.YELLOW);
        // intIndex is a static field used here as the loop counter over every cell in the row.
        for (intIndex = 0; intIndex < trTableRow.getChildCount(); intIndex++) {
            tvTextView = (TextView) trTableRow.getChildAt(intIndex);
            tvTextView.setBackgroundColor(Color.YELLOW);
        }

        // get intPartyid then insert into saved .xml
        int intPartyid = view.getId();
        spUserSettings.edit().putInt("intPartyid", intPartyid).apply();

        // get strAcctno then insert into saved .xml
        tvTextView = (TextView) trTableRow.getChildAt(0);
        String strAcctno = tvTextView.getText().toString();
        spUserSettings.edit().putString("strAcctno", strAcctno).apply();

        // start intent
        startActivity(new Intent(this, DebtAgingSummaryZoom.class));
    }

    // returns the dashboard reading (item count or amount sum)
    public static int subDashboardReading(Context context) {
        // field initialization
        spSystemProcedure = new SystemProcedure();
        // Overwrites the static fields the activity also uses, taking codes from preferences
        // instead of the spinners.
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);

        // initialize value
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        // initialize value
        switch (strProductSeries) {
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                intSourceDrcr = 0;

                // get strDeptcode from saved .xml
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                intSourceDrcr = 0;

                // get strDeptcode from saved .xml
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                intSourceDrcr = 0;

                // get strDeptcode from saved .xml
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "SO":
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";

                // get strCompcode from saved .xml
                strCompcode = spUserSettings.getString("strCompcode", "");
                break;
        }

        // get dashboard reading option from sharedpreferences
        int intDashboardReading = spUserSettings.getInt("intDebtAgingSummaryDashboardReading", 0);
        // Copies the chosen reading into a second key, intDashboardReadingOption.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();

        switch (intDashboardReading) {
            case 0:
                switch (strProductSeries) {
                    default:
                        // One row per party comes back, so the property count checked below equals
                        // the number of parties.
                        strSqlCommand = "SELECT partyid FROM " + strTrnxmainTable + " WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'" + subSqlLiteral(strDeptcode) + "' GROUP BY partyid";
                        break;
                    case "STK":
                        strSqlCommand = "SELECT partyid FROM stktrnxmain WHERE drcr=0 AND balance>0 AND void=0 AND deptcode=N'" + subSqlLiteral(strDeptcode) + "' GROUP BY partyid";
                        break;
                    case "SO":
                        // SO counts accounts instead of parties, using the same filters as the SO
                        // list query.
                        strSqlCommand = "SELECT acctno FROM gltrnxmain AS a WHERE amount>0 AND balance>0 AND compcode=N'" + subSqlLiteral(strCompcode) + "' AND acctlink=3 GROUP BY acctno";
                        break;
                }
                break;
            case 1:
                switch (strProductSeries) {
                    default:
                        // The sum query has no GROUP BY, so a single row comes back holding the
                        // total in its amount column.
                        strSqlCommand = "SELECT SUM(balance) AS amount FROM " + strTrnxmainTable + " WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'" + subSqlLiteral(strDeptcode) + "'";
                        break;
                    case "SO":
                        // SO bounds the sum by dateacct, a condition the SO list query does not
                        // have.
                        strSqlCommand = "SELECT SUM(balance) AS amount FROM gltrnxmain AS a WHERE amount>0 AND balance>0 AND dateacct<=GETDATE() AND compcode=N'" + subSqlLiteral(strCompcode) + "' AND acctlink=3";
                        break;
                }
                break;
        }
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // perform validation
        if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            switch (intDashboardReading) {
                case 0:
                    // The first row must hold partyid or acctno before the row count is trusted as
                    // the number of groups.
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "partyid") || spSystemProcedure.subSoapObjectFindProperty(sopProperty, "acctno"))
                        return soSoapObject.getPropertyCount();
                    else
                        return 0;
                case 1:
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))
                        return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
                    else
                        return 0;
            }
        }
        return 0;
    }

    // returns the value as the content of an N'...' string literal
    private static String subSqlLiteral(String strValue) {
        return String.valueOf(strValue).replace("'", "''");
    }

    /**
     * Clears the kill flag first, so both runnables posted below will run.
     */
    public void onResume() {
        super.onResume();
        blnKillRunnable = false;

        // update thread
        rnbPeriodicRefresh = new Runnable() {
            // run following method
            public void run() {
                // validate field
                if (blnKillRunnable)
                    return;

                subTableBind();
                // Re-posting itself keeps the three-minute refresh going until onPause removes it
                // or the flag is set.
                hdHandler.postDelayed(this, UPDATE_INTERVAL * 36);
            }
        };
        hdHandler.postDelayed(rnbPeriodicRefresh, UPDATE_INTERVAL * 36);

        // update tableview
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        rnbActivityRefresh = new Runnable() {
            // run following method
            public void run() {
                // prevent error
                if (blnKillRunnable) {
                    pdProgressDialog.dismiss();
                    return;
                }

                // Runs once per resume, including on return from the zoom screen, when the saved
                // scroll state is restored.
                subTableBind();
                pdProgressDialog.dismiss();
            }
        };
        // 5000 / 62 is integer division, so the first bind runs after 80 ms.
        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL / 62); // the time in millisecond
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK replaces the saved list state with the one passed
        // back.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                debtAgingSummary = data.getParcelableExtra("extDebtAgingSummary");
            }
        }
    }

    public void onPause() {
        super.onPause();
        // The flag makes any earlier posted runnable return when it next runs.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler.removeCallbacks(rnbPeriodicRefresh);
        blnKillRunnable = true;
        // Dismissing here keeps the dialog from outliving the paused window when the bind runnable
        // was cancelled.
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) {
            pdProgressDialog.dismiss();
        }
    }

    public void onStop() {
        super.onStop();
        // The periodic runnable is not removed here; onPause, which always runs before onStop, has
        // already removed it.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    // back button pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        finish();
        // Slide transition for leaving back to the previous screen.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
