/*
 * Lists CRM documents of the kind saved under "strDoccode" in preferences (SQ or SO) as a tappable
 * table. Rows are grouped by date, document number and party, with summed amounts, and are fetched
 * through SystemProcedure's web-service SQL adapter. onCreate fills the company and filter
 * spinners, whose listeners save the choice and rebind the table, then binds once and starts a
 * three-minute Handler refresh that the lifecycle callbacks stop. subTableBind writes the active
 * filter expression and company back to preferences, so the static subDashboardReading can later
 * compute a count or an amount total from only a Context. Tapping a row saves its document number
 * and opens CrmInstructZoom.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CrmInstruct extends AppCompatActivity implements android.view.View.OnClickListener {

    /**
     * These fields are static, so any instance and the static subDashboardReading share and
     * overwrite them; intIndex is reused as the loop counter by several methods.
     */
    private static int intIndex, intQueryResultLimit;
    private static String strCompcode, strDeptcodeTable, strTrnxmainTable, strDefault, strSqlCommand, strDoccode, strAppCompcodeTable;
    private static String[] strParameter, strItemList;
    private Spinner ddlCompcode, ddlFilter, ddlDashboardReading;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private TextView tvFunctionDscp, tvCompcode, tvTextView, tvFilter, tvDashboardReading;
    private static SoapObject soSoapObject, sopProperty;
    private static PropertyInfo piPropertyInfo;
    /**
     * Rows run parallel to the filter spinner items: row N holds the name and SQL expression for
     * spinner position N, and subTableBind reads column 1 by the selected position.
     */
    private static MatrixCursor csrFilterSet;
    private static final int UPDATE_INTERVAL = 5000;
    private DBHelper dbHelper;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Checked by the refresh runnable; true stops the chain of timed rebinds.
     */
    private boolean blnKillRunnable = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_instruct);


        // Set Menu Bar with Application Icon
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);


        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));
        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        // Falls back to 1000 when unset; it is both the TOP limit in subTableBind and the count
        // that triggers the truncation toast.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);


        strDoccode = spUserSettings.getString("strDoccode", "");
        strAppCompcodeTable = "accompcode";


        // Only SQ and SO set a title; any other code keeps the layout's default title.
        switch (strDoccode) {
            case "SQ":
                // Sales Quotation

                setTitle(dbHelper.getCaption(this, "SALESQUOTATION"));

                break;


            case "SO":
                // Sales Order

                setTitle(dbHelper.getCaption(this, "SALESORDER"));

                break;
        }


        // Bind Data
        ddlCompcodeDatabind();
        // The filter cursor must be built before subTableBind reads it, and the auto-refresh
        // starts last, so the first timed rebind comes 180 seconds after this initial bind.
        subFilterDll();
        ddlDashboardReadingDatabind();
        subTableBind();
        subAutoRefresh();


    }


    private void subTableBind() {


        // When offline, only the main thread opens ReconnectActivity, passing this class's simple
        // name; calls from any other thread just return without binding.
        if (!spSystemProcedure.isConnected(this)) {

            if (android.os.Looper.getMainLooper().getThread() != Thread.currentThread()) {

                return;
            }

            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", getClass().getSimpleName()));
            return;
        }


        // Filter Set
        String strFilterSet = "1<>1";

        // The default "1<>1" is always false, so no rows match until a filter item is selected;
        // otherwise the cursor row at the spinner position supplies the expression.
        if (csrFilterSet.getCount() != 0 && ddlFilter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());

            strFilterSet = csrFilterSet.getString(1);
        }

        // The expression is spliced after AND and before GROUP BY, so an ORDER BY in it would sit
        // in the wrong place; it is swapped for the always-false condition instead.
        if (strFilterSet.contains("ORDER BY")) {

            // ORDER BY is not used in this query
            strFilterSet = "1<>1";


            Toast.makeText(this, "Filter set contains ORDER BY expression which cannot be used in this function. Query returns zero result.", Toast.LENGTH_LONG).show();

        }


        // Saved per document type so that subDashboardReading later applies the same condition as
        // this table.
        switch (strDoccode) {
            case "SQ":
                spUserSettings.edit().putString("strSalesQuotationFilterSet", strFilterSet).apply();


                break;

            case "SO":
                spUserSettings.edit().putString("strSalesOrderFilterSet", strFilterSet).apply();


                break;

        }


        // An empty spinner leaves an empty company code, which still goes into the query and into
        // preferences.
        if (ddlCompcode.getSelectedItem() != null) {

            strCompcode = ddlCompcode.getSelectedItem().toString().trim();

        } else {

            strCompcode = "";
        }


        spUserSettings.edit().putString("strCompcode", strCompcode).apply();


        // Single quotes are doubled inside the literals, so with limit 1000, doccode SO and
        // company A'B the clause reads "TOP 1000 ... doccode='SO' AND void=0 AND compcode=N'A''B'
        // AND <filter> GROUP BY datedoc, docno, partyname".
        strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " datedoc, docno, partyname, SUM(amount) AS amount FROM crminstruct WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND " + strFilterSet + " GROUP BY datedoc, docno, partyname";
        // Column name and type pairs in display order; docno comes second, which onClick relies on
        // when it reads cell 1.
        String[][] strArrayParameter = {{"datedoc", "date"}, {"docno", "char"}, {"partyname", "char"}, {"amount", "decimal"}};
        String[][] strArrayFormatParameter = {{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};


        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strArrayParameter, strArrayFormatParameter, tlTableLayout);

        // Starts at child 1 and stops before the last child, so those two children are skipped.
        // Each data row gets an id one below its child index, so the first one gets id 0.
        for (intIndex = 1; intIndex < tlTableLayout.getChildCount() - 1; intIndex++) {

            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);

            trTableRow.setId(intIndex - 1);


            trTableRow.setOnClickListener(this);
        }


        spSystemProcedure.subTableRowAddArrow(this, tlTableLayout, false);


        // A result count equal to the limit means the list may be cut off; the toast is shown only
        // on the main thread.
        if (soSoapObject.getPropertyCount() == intQueryResultLimit && Looper.getMainLooper().getThread() == Thread.currentThread()) {

            Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
        }


    }




    private void ddlCompcodeDatabind() {


        // Company options come from the accompcode table set in onCreate.
        spSystemProcedure.subCompcodeDll(this, ddlCompcode, strAppCompcodeTable);


        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {

                // Store Selection When Item Is Selected
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                // Every new company choice is saved first, then the table is requeried with it.
                subTableBind();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }


        });


    }


    private void subFilterDll() {


        switch (strDoccode) {
            case "SQ":

                // The module code picks which filterset rows apply: CRMSQ for quotations, CRMSO
                // for orders.
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='CRMSQ'";

                break;


            case "SO":

                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='CRMSO'";

                break;

        }
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Sized to the returned row count; ddlDashboardReadingDatabind later reuses this static
        // array for its own two items.
        strItemList = new String[soSoapObject.getPropertyCount()];


        csrFilterSet = new MatrixCursor(new String[]{"itemname", "expression"});


        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {

            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();


            csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }


        ddlFilter.setAdapter(new ArrayAdapter<String>(CrmInstruct.this, android.R.layout.simple_spinner_dropdown_item, strItemList));


        // Select Default
        strDefault = spUserSettings.getString("strCrmInstructFilter", "");


        // Restores the last chosen filter by its item name, without animation; a name no longer
        // present leaves the spinner's default position.
        if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {

            ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
        }


        ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {


                // Store Selection When Item Is Selected
                spUserSettings.edit().putString("strCrmInstructFilter", parent.getSelectedItem().toString().trim()).apply();

                // The saved name lets the next visit restore this choice, and the rebind saves the
                // matching expression for the dashboard.
                subTableBind();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


    }


    private void ddlDashboardReadingDatabind() {


        // Two fixed options whose positions match the cases in subDashboardReading: 0 counts
        // documents and 1 sums amounts.
        strItemList = new String[2];

        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");

        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(CrmInstruct.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        int intDashboardReading = spUserSettings.getInt("intCrminstructDashboardReading", 0);


        ddlDashboardReading.setSelection(intDashboardReading);


        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {

                // Stores the position, not the caption, because subDashboardReading switches on
                // this number.
                spUserSettings.edit().putInt("intCrminstructDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }


        });


    }




    /**
     * Each call creates a new Handler on the calling thread's looper and a new runnable, replacing
     * the ones the lifecycle callbacks cancel.
     */
    private void subAutoRefresh() {
        // Autorefresh
        hdHandler = new Handler();

        rnbActivityRefresh = new Runnable() {

            @Override
            public void run() {
                // Once the flag is set, a run that still fires neither rebinds nor posts itself
                // again.
                if (blnKillRunnable){
                    return;
                }
                subTableBind();

                // Controls Refresh Interval
                hdHandler.postDelayed(this, 180000);


            }
        };

        // The first run comes after 180000 ms, about three minutes, and each run then reposts
        // itself at the same delay.
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

    }




    @Override
    public void onClick(android.view.View v) {


        trTableRow = ((TableRow) v);


        // Highlights the tapped row and each of its cells; the cells are cast to TextView.
        trTableRow.setBackgroundColor(Color.YELLOW);


        for (intIndex = 0; intIndex < trTableRow.getChildCount(); intIndex++) {

            tvTextView = (TextView) trTableRow.getChildAt(intIndex);

            tvTextView.setBackgroundColor(Color.YELLOW);
        }


        // Cell 1 holds docno because of the column order set in subTableBind.
        tvTextView = (TextView) trTableRow.getChildAt(1);
        String strDocno = tvTextView.getText().toString();


        // Store Selected Document Number
        spUserSettings.edit().putString("strDocno", strDocno).apply();


        // CrmInstructZoom takes the document number from the "strDocno" preference just saved, not
        // from the Intent.
        Intent intent = new Intent(this, CrmInstructZoom.class);
        startActivity(intent);


    }




    /**
     * Static, so it can run from any Context. It rebuilds its state from the preferences that
     * subTableBind and ddlDashboardReadingDatabind save, and it returns 0 when the call fails or
     * returns no rows.
     */
    public static int subDashboardReading(Context dgContext) {

        spSystemProcedure = new SystemProcedure();
        spUserSettings = dgContext.getSharedPreferences("spUserSettings", 0);
        strCompcode = spUserSettings.getString("strCompcode", "");

        strDoccode = spUserSettings.getString("strDoccode", "");


        String strFilterSet = "";

        switch (strDoccode) {
            case "SQ":

                strFilterSet = spUserSettings.getString("strSalesQuotationFilterSet", "");


                break;


            case "SO":

                strFilterSet = spUserSettings.getString("strSalesOrderFilterSet", "");


                break;

        }


        // An empty value means no filter was ever saved for this type, so "1=1" matches every row.
        if (strFilterSet.equals("")) {

            strFilterSet = "1=1";
        }


        int intDashboardReading = spUserSettings.getInt("intCrminstructDashboardReading", 0);


        // Copies the chosen reading into a general key for other code that reads it.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();
        int intDashboardReadingResult = 0;


        switch (intDashboardReading) {
            case 0:
                // Item Count


                strSqlCommand = "SELECT docno FROM crminstruct WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND " + strFilterSet + " GROUP BY docno";

                break;


            case 1:
                // Amount Sum

                strSqlCommand = "SELECT SUM(amount) AS amount FROM crminstruct WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND " + strFilterSet;

                break;

        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(dgContext, strSqlCommand);


        if (soSoapObject == null || soSoapObject.getPropertyCount() <= 0) {

            return intDashboardReadingResult;
        }

        sopProperty = (SoapObject) soSoapObject.getProperty(0);


        switch (intDashboardReading) {
            case 0:
                // Item Count

                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "docno")) {

                    // Case 0 groups by docno, so there is one row per document: three documents
                    // with five lines each return three rows and give 3.
                    intDashboardReadingResult = soSoapObject.getPropertyCount();
                }


                break;


            case 1:
                // Amount Sum

                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {

                    // The sum is parsed as a float and cast to int, which truncates toward zero:
                    // "1234.75" gives 1234.
                    intDashboardReadingResult = (int) Float.parseFloat(sopProperty.getProperty(0).toString());
                }


                break;

        }

        return intDashboardReadingResult;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Cancels the pending refresh and sets the flag so that no queued run rebinds after
        // leaving.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        // Show Animation When Back Button Pressed
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }


    @Override
    public void onResume() {

        super.onResume();

        // Clears the flag and starts a fresh refresh chain each time the screen returns.
        blnKillRunnable = false;

        subAutoRefresh();
    }


    @Override
    public void onPause() {

        super.onPause();
        // Pause, stop and destroy each remove the pending run and set the flag, so the refresh
        // stops whenever the screen is hidden.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

    }



    @Override
    public void onStop() {

        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

    }




}
