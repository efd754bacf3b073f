/*
 * Shows a refreshable list of one department's lots, each joined with its tenancy agreement data,
 * and keeps the chosen settings for a separate dashboard figure. onCreate binds five dropdowns,
 * and choosing a department, filter, sort column or direction schedules subTableBind. subTableBind
 * builds an SQL query from the current selections, sends it through SystemProcedure's web service
 * call and fills the list through ListViewAdapter1. onResume creates the Handler used by both the
 * first load and a reload every three minutes, and the pause, stop and destroy callbacks cancel
 * pending work. The static subDashboardReading reads the department and filter expression this
 * screen saves in SharedPreferences and returns a single count or built-up sum.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TenancyStatus extends AppCompatActivity {

    //[SystemProcedure] Instantiate the System Procedure
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;

    //[Handler] is responsible for scheduling messages to a particular thread.
    private Handler hdHandler;

    //[boolean] to be used to disconnect the Handle, Runnable etc.
    private boolean blnKillRunnable = false;

    //[Runnable] task posted to the Handler
    private Runnable rnbActivityRefresh;
    /**
     * Replaced on each new load; the Runnables posted by onResume and subDropdownPress dismiss
     * whatever dialog this field holds when they run.
     */
    private ProgressDialog pdProgressDialog;

    //[ListView]
    private ListView lvListView1;

    //[boolean] To check whether the Table has been successfully bound or not.
    private boolean killProgress = false;

    //[Spinner] Drop down list
    //------------------------
    private Spinner
            ddlDeptcode,
            ddlFilter,
            ddlSortBy,
            ddlAscendDescend,
            ddlDashboardReading;

    //[TextView]
    //----------
    private TextView
            tvDeptcode,
            tvFilter,
            tvSortBy,
            tvDashboardReading,
            tvTextView;

    //[SoapObject] webService results are stored
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;

    //[PropertyInfo]
    private static PropertyInfo piPropertyInfo;

    //[String]
    private static String[] strParameter, strItemList;
    private static String strSqlCommand, strDefault, strDeptcode;

    //[SharedPreferences]
    private static SharedPreferences spUserSettings;

    //[int]
    private static int intIndex, intQueryResultLimit, intSourceDrcr, intFooter;
    private int intTableRowCountOld = -1;

    //[MatrixCursor]
    private static MatrixCursor csrFilterSet;

    //[int] Update interval in milliseconds
    private final static int UPDATE_INTERVAL = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //[Set] the current views
        setContentView(R.layout.activity_tenancy_status);

        //[Display] the action bar and its logo
        final ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        //[Display] the home button
        abActionBar.setDisplayShowHomeEnabled(true);

        //[Instantiate] the System Procedure module, DBHelper, and the SharedPreferences
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // subDashboardReading opens this same preferences file and reads the keys this screen
        // writes.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        //[Assign] the title of the action bar
        this.setTitle(dbHelper.getCaption(TenancyStatus.this, "TENANCYSTATUS"));

        //[Assign] the objects
        //--------------------
        //[ListView]
        lvListView1    = (ListView) findViewById(R.id.lvListView1);

        //[TextView]
        tvDeptcode          = (TextView) findViewById(R.id.tvDeptcode);
        tvDashboardReading  = (TextView) findViewById(R.id.tvDashboardReading);
        tvFilter            = (TextView) findViewById(R.id.tvFilter);
        tvSortBy            = (TextView) findViewById(R.id.tvSortBy);

        //[Spinner]
        ddlDeptcode             = (Spinner) findViewById(R.id.ddlDeptcode);
        ddlDashboardReading     = (Spinner) findViewById(R.id.ddlDashboardReading);
        ddlFilter               = (Spinner) findViewById(R.id.ddlFilter);
        ddlAscendDescend        = (Spinner) findViewById(R.id.ddlAscendDescend);
        ddlSortBy               = (Spinner) findViewById(R.id.ddlSortBy);

        //[SharedPreferences]
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        //[Assign] Text to the captions
        tvDeptcode.setText(dbHelper.getCaption(TenancyStatus.this, "PHASECODE"));
        tvFilter.setText(dbHelper.getCaption(TenancyStatus.this, "FILTER"));
        tvSortBy.setText(dbHelper.getCaption(TenancyStatus.this, "SORTBY"));
        tvDashboardReading.setText(dbHelper.getCaption(TenancyStatus.this, "DASHBOARDREADING"));

        //[Method] Methods used to bind the dropdown lists
        subDeptcodeDll();
        ddlFilterDatabind();
        ddlSortByDatabind();
        ddlAscendDescendDatabind();
        ddlDashboardReadingDatabind();
    }

    /**
     * subWSSqlDataAdapter returns its result directly, so the whole query and list rebuild finish
     * inside this call on the Handler's thread.
     */
    private void subTableBind() {

        String strFilterSet;

        //[IF] No filter available or selected, match nothing
        if (csrFilterSet.getCount() == 0 || ddlFilter.getSelectedItemPosition() == -1) {

            // This expression is placed in the LEFT JOIN's ON clause, so a false condition still
            // lists every lot of the department, only with empty tenant, lease and built-up
            // columns.
            strFilterSet = "1<>1";
        }
        else {

            // Relies on csrFilterSet rows being in spinner order; column 1 is the expression
            // column.
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }

        // Saved so subDashboardReading applies the same filter expression as the list.
        spUserSettings.edit().putString("strTenancyStatusFilterSet", strFilterSet).apply();

        //[Filter set] Sort by
        //---------------------------------------------
        int intSelectedItemPosition = ddlSortBy.getSelectedItemPosition();

        String strSortBy = "";

        // Positions follow the item order set in ddlSortByDatabind: 0 is the blank item and adds
        // no ORDER BY, and 1 to 5 pick lot number, tenant name, lease begin, lease end and
        // built-up area. Reordering those items needs the same change here.
        if (intSelectedItemPosition == 0) {

            strSortBy = "";
        }
        else if (intSelectedItemPosition == 1) {

            strSortBy = " ORDER BY a.lotno";
        }
        else if (intSelectedItemPosition == 2) {

            strSortBy = " ORDER BY tenantname";
        }
        else if (intSelectedItemPosition == 3) {

            strSortBy = " ORDER BY leasebegin";
        }
        else if (intSelectedItemPosition == 4) {

            strSortBy = " ORDER BY leaseend";
        }
        else if (intSelectedItemPosition == 5) {

            strSortBy = " ORDER BY b.builtup";
        }

        // DESC is added only when a sort column is chosen and the direction spinner is on position
        // 1; for example, position 3 with descending gives " ORDER BY leasebegin DESC".
        if (!strSortBy.equals("")) {

            if (ddlAscendDescend.getSelectedItemPosition() == 1) {

                strSortBy = strSortBy + " DESC";
            }
        }

        spUserSettings.edit().putString("strTenancyStatusFilterSet", strFilterSet).apply();

        // With no department items the code becomes an empty string, and the query compares
        // deptcode with N''.
        if (ddlDeptcode.getSelectedItem() != null) {
            strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
        }
        else {
            strDeptcode = "";
        }

        //[String] Compile the SQL Command String
        strSqlCommand = "SELECT a.lotno, b.tenantname, b.leasebegin, b.leaseend, b.builtup" +
                " FROM redlotinfo AS a" +
                " LEFT JOIN redpmbillagrm AS b ON b.lotid=a.itemid AND b.agrmparty=2 AND " + strFilterSet + " WHERE a.deptcode=N'" + strDeptcode.replace("'", "''") + "'" + strSortBy;

        //[SoapObject] Call the web service
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(TenancyStatus.this, strSqlCommand);

        // Name and type pairs in SELECT order; the same array goes to both the row builder and the
        // adapter.
        String[][] strColumns = {
                {"lotno", "char"},
                {"tenantname", "char"},
                {"leasebegin", "date"},
                {"leaseend", "date"},
                {"builtup", "decimal"}
        };

        // Kept the same length as strColumns; only the fifth entry names a column and type, and
        // the blank pairs keep the positions aligned.
        String[][] strTotal = {
                {"", ""},
                {"", ""},
                {"", ""},
                {"", ""},
                {"builtup", "decimal"}
        };

        intFooter = 1;

        ArrayList array = spSystemProcedure.subSoapObjectArrayList(TenancyStatus.this, soSoapObject, strColumns, strTotal);

        //[ListViewAdapter1]
        ListViewAdapter1 lvAdapter = new ListViewAdapter1(TenancyStatus.this, array, strColumns, intFooter);
        lvListView1.setAdapter(lvAdapter);
        killProgress = true;
    }

    /**
     * Any dialog still showing from an earlier selection is dismissed first, so only one stays
     * open.
     */
    private void subDropdownPress() {

        //[Show] a Please wait
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(TenancyStatus.this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);

        // Storing the task in rnbActivityRefresh lets onStop, onDestroy and onBackPressed cancel
        // this pending bind.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                //[Bind] the Table
                subTableBind();

                //[Hide] the Please wait
                pdProgressDialog.dismiss();
            }
        };

        //[Delay] the table binding
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    private void subDeptcodeDll() {

        // SystemProcedure fills the spinner with department codes using the name redpmdeptcode.
        spSystemProcedure.subDeptcodeDll(TenancyStatus.this, ddlDeptcode, "redpmdeptcode");

        ddlDeptcode.post(new Runnable() {
            @Override
            public void run() {
                ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {

                        //[SharedPreferences] saves the string
                        spUserSettings.edit().putString("strDeptcode", arg0.getSelectedItem().toString().trim()).apply();

                        subDropdownPress();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
    }

    private void ddlFilterDatabind() {

        // Each filterset row for module REDPMLLR supplies a display name and an SQL expression.
        strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDPMLLR'";

        //[SoapObject] Call the web service
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, "SELECT * FROM filterset WHERE modulecode='REDPMLLR'");

        //[ArrayAdapter]
        //--------------
        strItemList = new String[soSoapObject == null ? 0 : soSoapObject.getPropertyCount()];

        // A null result gives an empty item array and an empty cursor, and subTableBind then uses
        // "1<>1".
        csrFilterSet = new MatrixCursor(new String[] {"itemname", "expression"});

        //[For] every record assigned
        //---------------------------
        for (intIndex = 0; soSoapObject != null && intIndex < soSoapObject.getPropertyCount(); intIndex++) {

            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();

            csrFilterSet.addRow(new String[]{
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(),
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()
            });
        }

        ddlFilter.setAdapter(new ArrayAdapter(TenancyStatus.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        if (ddlFilter.getCount() > 0) {

            //[Get] the saved filter from the sharedpreferences
            strDefault = spUserSettings.getString("strTenancyStatusFilter", "");
            // The saved name is looked up twice: subSpinnerFindItemByValue decides whether it
            // exists, and indexOf on strItemList gives the position to select. A name that is no
            // longer listed leaves the spinner on its first item.
            if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {

                ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
            }
        }

        ddlFilter.post(new Runnable(){
            @Override
            public void run() {
                ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                        // Stores the display name, not the expression, so the selection can be
                        // restored by name on the next create.
                        spUserSettings.edit().putString("strTenancyStatusFilter", adapterView.getSelectedItem().toString().trim()).apply();
                        subDropdownPress();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
            }
        });
    }

    private void ddlSortByDatabind() {

        // Item positions here are the positions subTableBind maps to ORDER BY columns.
        strItemList = new String[6];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(TenancyStatus.this, "LOTNO");
        strItemList[2] = dbHelper.getCaption(TenancyStatus.this, "TENANTNAME");
        strItemList[3] = dbHelper.getCaption(TenancyStatus.this, "LEASEBEGIN");
        strItemList[4] = dbHelper.getCaption(TenancyStatus.this, "LEASEEND");
        strItemList[5] = dbHelper.getCaption(TenancyStatus.this, "BUILTUP");

        //[ArrayAdapter]
        //--------------
        ddlSortBy.setAdapter(new ArrayAdapter(TenancyStatus.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The sort resets to lot number on each create, because this choice is not saved.
        ddlSortBy.setSelection(1, false);

        ddlSortBy.post(new Runnable(){
            @Override
            public void run() {
                ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {subDropdownPress();}

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
            }
        });
    }

    private void ddlAscendDescendDatabind() {

        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(TenancyStatus.this, "ASCENDING");
        strItemList[1] = dbHelper.getCaption(TenancyStatus.this, "DESCENDING");

        //[ArrayAdapter]
        //--------------
        ddlAscendDescend.setAdapter(new ArrayAdapter(TenancyStatus.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // Position 0 is ascending; subTableBind adds DESC only for position 1.
        ddlAscendDescend.setSelection(0, false);

        ddlAscendDescend.post(new Runnable(){
            @Override
            public void run() {
                ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {subDropdownPress();}

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
            }
        });
    }

    private void ddlDashboardReadingDatabind() {

        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(TenancyStatus.this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(TenancyStatus.this, "AMOUNTSUM");

        //[ArrayAdapter]
        //--------------
        ddlDashboardReading.setAdapter(new ArrayAdapter(TenancyStatus.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        //[SharedPreferences] Reading
        int intAdapterId = spUserSettings.getInt("intTenancyStatusDashboardReading", 0);
        // The stored position must be 0 (item count) or 1 (built-up sum) to match the two items.
        ddlDashboardReading.setSelection(intAdapterId);

        ddlDashboardReading.post(new Runnable(){
            @Override
            public void run() {
                ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                        // Only saves the choice; the list is not reloaded, and subDashboardReading
                        // reads this key.
                        spUserSettings.edit().putInt("intTenancyStatusDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
            }
        });
    }

    /**
     * Static so it can run from any Context with no open instance. It overwrites the static
     * spSystemProcedure and spUserSettings that an open instance also uses.
     */
    public static int subDashboardReading(Context activity) {

        spSystemProcedure = new SystemProcedure();

        //[SharedPreferences] Instantiate
        spUserSettings = activity.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        strDeptcode = spUserSettings.getString("strDeptcode", "");
        String strFilterSet = spUserSettings.getString("strTenancyStatusFilterSet", "");

        // Empty only before this screen has saved a filter, and then every agreement is included.
        // A saved "1<>1" is used as it is.
        if (strFilterSet.equals("")) {

            strFilterSet = "1=1";
        }

        //[SharedPreferences]
        int intOption = spUserSettings.getInt("intTenancyStatusDashboardReading", 0);

        //[SharedPreferences]
        spUserSettings.edit().putInt("intDashboardReadingOption", intOption).apply();

        if (intOption == 0) {

            // The department test sits in the ON clause, so lots of other departments still appear
            // with null b columns. COUNT(b.lotno) skips those nulls, so only joined agreements of
            // the saved department are counted.
            strSqlCommand = "SELECT COUNT(b.lotno) AS lotcount" +
                    " FROM redlotinfo AS a" +
                    " LEFT JOIN redpmbillagrm AS b ON b.lotid=a.itemid AND b.agrmparty=2 AND a.deptcode=N'" + strDeptcode.replace("'", "''") + "' AND " + strFilterSet;

            //[SoapObject] Call the web service
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(activity, strSqlCommand);

            //[SoapObject]
            if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {

                //[SoapObject]
                sopProperty = (SoapObject) soSoapObject.getProperty(0);

                // The name check confirms the lotcount column came back; the value is then read by
                // index 0, its single column.
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "lotcount")) {

                    return Integer.parseInt(sopProperty.getProperty(0).toString());
                }
            }
        }
        else if (intOption == 1) {

            // SUM skips the null built-up values of unjoined rows in the same way as the count
            // query.
            strSqlCommand = "SELECT SUM(b.builtup) AS builtup" +
                    " FROM redlotinfo AS a" +
                    " LEFT JOIN redpmbillagrm AS b ON b.lotid=a.itemid AND b.agrmparty=2 AND a.deptcode=N'" + strDeptcode.replace("'", "''") + "' AND " + strFilterSet;

            //[SoapObject] Call the web service
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(activity, strSqlCommand);

            //[SoapObject]
            if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {

                //[SoapObject]
                sopProperty = (SoapObject) soSoapObject.getProperty(0);

                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "builtup")) {

                    // The cast truncates toward zero, so a sum of 1234.75 is returned as 1234.
                    return (int) Float.parseFloat(sopProperty.getProperty(0).toString());
                }
            }
        }

        // Reached for any option other than 0 or 1, for a null or empty result, or for a missing
        // column.
        return 0;
    }

    @Override
    public void onResume(){
        // Two tasks are posted below: a reload that reposts itself every 180000 ms (three
        // minutes), and a single first load after 80 ms that dismisses the progress dialog.
        super.onResume();

        //[IF] Disconnect the Handler, Runnable etc.
        blnKillRunnable = false;

        //[Instantiate] the new object
        hdHandler = new Handler();

        //[Initialize] the rnbActivityRefresh backtask
        rnbActivityRefresh = new Runnable() {
            // rnbActivityRefresh is then reassigned to the single load, so the field stops
            // referring to this repeating task. Only removeCallbacksAndMessages(null) in onPause
            // and the blnKillRunnable check stop it.
            @Override
            public void run() {
                //[IF] Disconnect the Handler, Runnable etc.
                if (blnKillRunnable == true) return;

                //[Call] the subTableBind function for Control event
                subTableBind();

                //[Delay]
                hdHandler.postDelayed(this, 180000);
            }
        };

        //[Delay]
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

        //[Show] a Please wait
        pdProgressDialog = ProgressDialog.show(TenancyStatus.this, "", dbHelper.getCaption(TenancyStatus.this, "PLEASEWAIT.."));
        // Cancelable lets the user close the dialog; the posted bind still runs.
        pdProgressDialog.setCancelable(true);

        //[Initialize] the rnbActivityRefresh backtask
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                //[IF] Disconnect the Handler, Runnable etc.
                if (blnKillRunnable == true) return;

                //[Call] the subTableBind function for Control event
                subTableBind();

                //[Hide] Please wait
                pdProgressDialog.dismiss();
            }
        };

        //[Delay]
        hdHandler.postDelayed(rnbActivityRefresh, 80);

    }

    @Override
    public void onPause() {
        // A null token removes every pending callback on hdHandler, including the repeating reload
        // and any bind posted by subDropdownPress.
        super.onPause();

        //[Disconnect] the Runnable
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;

        //[Hide] Please wait
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
    }

    @Override
    public void onStop() {
        // Removes only the task the field refers to now; onPause has already cleared the rest.
        super.onStop();

        //[Disconnect] the Runnable
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //[Disconnect] the Runnable
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    /**
     * [This controls the action of the home button]
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int intMenuItemId = item.getItemId();
        // The action bar home button behaves like the back button.
        if (intMenuItemId == android.R.id.home) {

            //[Function] behave as the back button
            onBackPressed();
            return true;
        }

        // Returning false leaves other menu items unhandled here.
        return false;
    }

    /**
     * [This controls the action of the back button]
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //[Disconnect] the Runnable
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        // The transition set after finish gives the exit a left-to-right slide.
        finish();

        //[Transition] Left to right sliding
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
