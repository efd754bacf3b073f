/*
 * Shows rows from the requestjournal table, fetched through a web-service SQL adapter and filtered
 * by an expression the user picks from a spinner of saved filter sets. onCreate fills a
 * MatrixCursor and the spinner with the filter sets and restores the last chosen filter name from
 * shared preferences. The selection listener is attached only in a runnable posted to the spinner,
 * after that programmatic selection. onResume shows a progress dialog, loads the table after one
 * second and then every 180 seconds on a Handler; pause, stop, destroy and back navigation cancel
 * the repeat and raise a flag that makes posted runnables return. subTableBind saves the chosen
 * expression to preferences, and the static subDashboardReading reads it to count matching rows
 * without this screen being open.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SystemJournal extends AppCompatActivity {

    /*----------------------------------*/
    /** Object Variable Declaration    **/
    /*----------------------------------*/
    private static final int UPDATE_INTERVAL = 5000;
    /**
     * Set true by onPause, onStop, onDestroy and onBackPressed and reset by onResume; both posted
     * runnables test it first and skip loading when it is true.
     */
    private boolean blnKillRunnable = false;
    private int intTableRowCountOld = -1;
    private boolean killProgress = false;

    /**
     * Static, so the static subDashboardReading can share it; each onCreate or subDashboardReading
     * call replaces the instance.
     */
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;

    private static SoapObject soSoapObject, sopProperty;
    private static PropertyInfo piPropertyInfo;

    private Spinner ddlFilter;
    private ListView lvListView1;

    /**
     * Holds one (itemname, expression) row per filter set, in the same order as strItemList, so
     * one spinner position indexes both.
     */
    private static MatrixCursor csrFilterSet;

    private static String[] strItemList;

    private TextView tvTextView, tvFilter;

    /*----------------------------------*/
    /** Global Variable Declaration    **/
    /*----------------------------------*/
    private static int intIndex;

    private static String[] strParameter;
    private static String strSqlCommand;
    private static String strDefault;
    private static int intFooter;
    /**
     * Row cap used in the TOP clause and in the truncation check of subTableBind.
     */
    private static int intQueryResultLimit;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_journal);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(SystemJournal.this);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);

        setTitle(dbHelper.getCaption(this, "SMRJ"));

        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);

        tvFilter.setText(dbHelper.getCaption(this, "FILTER"));

        // Falls back to 1000 rows when the preference has never been stored.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        subFilterDll();
    }

    /**
     * Reads the expression of the selected filter set, runs "SELECT TOP <limit> * FROM
     * requestjournal WHERE <expression>" through the web service and binds the rows to the list;
     * with limit 1000 and expression E the text sent is "SELECT TOP 1000 * FROM requestjournal
     * WHERE E".
     */
    private void subTableBind() {
        String[][] strFormatArray;
        ArrayList<HashMap<String, String>> alArrayList;
        ListViewAdapter1 lvAdapter1;

        System.gc();
        String filter;
        // With no filter sets or no selection the fallback "1<>1" matches no row, so the list
        // comes back empty rather than unfiltered.
        if(csrFilterSet.getCount() != 0 && ddlFilter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            filter = csrFilterSet.getString(1);
        }
        else {
            filter = "1<>1";
        }
        // Stored even when the fallback is used, so subDashboardReading counts with the same
        // expression the list last used.
        spUserSettings.edit().putString("strSystemJournalFilterSet", filter).apply();

        strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " * FROM requestjournal WHERE " + filter;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // When the validate helper reports false for the itemid column, the method returns and the
        // list keeps its previous adapter.
        if(!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) return;

        // Column name and format pairs; the same array drives both the row builder and the
        // adapter.
        strFormatArray = new String[][]{
                {"register",      "date"},
                {"complete",      "date"},
                {"usercode",      "char"},
                {"moduledscp",    "char"}
        };

        intFooter = 0;

        alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFormatArray, null);
        lvAdapter1 = new ListViewAdapter1(this, alArrayList, strFormatArray, intFooter);
        lvListView1.setAdapter(lvAdapter1);

        // A row count exactly equal to the limit is read as a possibly cut-off result; the toast
        // appears only when the call runs on the main thread.
        if(soSoapObject.getPropertyCount() == intQueryResultLimit && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
        }

        killProgress = true;

    }

    /**
     * Loads the filter sets for module code SMRJ, fills the spinner with their trimmed names and
     * the cursor with name and expression pairs, then restores the saved selection.
     */
    private void subFilterDll() {
        strSqlCommand = "SELECT * FROM filterset WHERE modulecode='SMRJ'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        strItemList = new String[soSoapObject.getPropertyCount()];
        csrFilterSet = new MatrixCursor(new String[]{"itemname", "expression"});

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(),
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        ddlFilter.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The saved name is re-selected only when the spinner holds it; the false argument asks
        // the spinner not to animate the change.
        if(ddlFilter.getCount() > 0){
            strDefault = spUserSettings.getString("strSystemJournalFilter", "");
            if(SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0){
                ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
            }
        }

        ddlFilter.post(new Runnable() {
            @Override
            public void run() {
                ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the filter name, while subTableBind stores the filter expression
                        // under a different key.
                        spUserSettings.edit().putString("strSystemJournalFilter", parent.getSelectedItem().toString().trim()).apply();
                        subTableBind();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    /**
     * Counts requestjournal rows matching the last saved filter expression, using any Context; an
     * empty saved value becomes "1=1", which matches every row. Returns 0 on a null or empty
     * result or when the first row lacks itemid; otherwise the row count, so 25 returned rows give
     * 25.
     */
    public static int subDashboardReading(Context ctxContext) {
        spSystemProcedure = new SystemProcedure();
        spUserSettings = ctxContext.getSharedPreferences("spUserSettings", MODE_PRIVATE);

        String filter = spUserSettings.getString("strSystemJournalFilterSet", "");
        if(filter.equals("")) filter = "1=1";

        // Resets the dashboard reading option to 0 on every call, before the query runs.
        spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();

        strSqlCommand = "SELECT itemid FROM requestjournal WHERE " + filter;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ctxContext, strSqlCommand);

        if (soSoapObject == null || soSoapObject.getPropertyCount() <= 0) return 0;

        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid")) return soSoapObject.getPropertyCount();
        else return 0;
    }

    @Override
    public void onResume(){
        super.onResume();

        blnKillRunnable = false;

        // A new Handler per resume, bound to the looper of the calling main thread, so
        // subTableBind runs on the UI thread.
        hdHandler = new Handler();

        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if(blnKillRunnable) {
                 return;
                }

                subTableBind();
                // Reposts itself; 5000 times 36 is 180000 ms, three minutes between reloads.
                hdHandler.postDelayed(this, UPDATE_INTERVAL * 36);
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 36);

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        // One-off first load after 1000 ms; the dialog is dismissed on both the cancelled and the
        // loaded branch.
        Runnable rnbInitialLoad = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable) {
                    pdProgressDialog.dismiss();
                    return;
                }

                subTableBind();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbInitialLoad, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the repeating runnable is removed; a pending first load is stopped by the flag
        // instead.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) pdProgressDialog.dismiss();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancels the periodic reload and raises the flag before finishing, then plays the
        // slide-out transition.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
