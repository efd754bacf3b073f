/*
 * Shows, for one department, how many units sit in each bastt status, as a table and a pie chart.
 * The data is fetched through SOAP-backed SQL queries. Choosing an item in ddlDeptcode, or the
 * timed refresh set up in onResume, runs subTableBind. subTableBind fills the table and records
 * each row's bastt in intBastts, and onClick reads intBastts by row id to pick what it stores
 * before opening SalesStatusZoom. Many fields are static and shared with the static
 * subDashboardReading, which builds its own helper and preferences from a Context and returns one
 * summary number.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SalesStatus extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest query result, overwritten by every query in the class, including the static
     * subDashboardReading.
     */
    private static SoapObject soSoapObject;
    private static PropertyInfo piPropertyInfo;
    private static String strDefault;
    private static SoapObject sopProperty;
    private static String[] strParameter;
    private static SharedPreferences spUserSettings;
    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private TextView tvTextView;
    private static String strSqlCommand;
    /**
     * Reassigned rather than cleared, so each spinner adapter keeps the array it was built with
     * even after ddlDashboardReadingDatabind replaces this field.
     */
    private static String[] strItemList;
    /**
     * Static loop counter reused by several methods; subOpenChart also uses it as the row index
     * into intBastts.
     */
    private static int intIndex;
    private LinearLayout linPieChart;
    private static int intSoColnum;
    /**
     * One bastt value per result row, in the order the rows were added to the table, so a row's id
     * can index it directly.
     */
    private static int[] intBastts;
    private ProgressDialog pdProgressDialog;
    /**
     * The periodic refresh posts with six times this value, so the table is rebound every 30000
     * ms.
     */
    private static final int UPDATE_INTERVAL = 5 * 1000; // 5 seconds by milliseconds
    private Handler hdHandler;
    /**
     * Checked first in every posted runnable, so a callback that is already queued does nothing
     * once the screen is paused, stopped or left.
     */
    private boolean blnKillRunnable = false;
    private Runnable rnbActivityRefresh;
    private Spinner ddlDeptcode;
    private TextView tvDeptcode;
    private DBHelper dbHelper;
    /**
     * Becomes true after the first complete subTableBind; onResume then closes its wait dialog at
     * once instead of scheduling a first load.
     */
    private boolean killProgress = false;
    private static SystemProcedure spSystemProcedure;
    private TextView tvDashboardReading;
    private Spinner ddlDashboardReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_status);

        // --- Set the logo for this page ---
        ActionBar actbActionBar = getSupportActionBar ();
        actbActionBar.setLogo(R.mipmap.cwdpi);
        actbActionBar.setDisplayUseLogoEnabled(true);
        actbActionBar.setDisplayShowHomeEnabled(true);

        // Stored in a static field, so subDashboardReading may later replace it with its own
        // instance.
        spSystemProcedure = new SystemProcedure();

        // --- Get the User Settings file ---
        dbHelper = new DBHelper(this);
        // The same preference file holds the login user code, the chosen dept code and both
        // reading options used below.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        // --- Header Display ---
        setTitle(dbHelper.getCaption(this, "SALESSTATUS"));

        // --- Get the Table Object & Navigation Menu Object ---
        tlTableLayout = findViewById(R.id.tlTableLayout1);
        tvDeptcode = findViewById(R.id.tvDeptcode);
        ddlDeptcode = findViewById(R.id.ddlDeptcode);
        tvDashboardReading = findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = findViewById(R.id.ddlDashboardReading);

        // The container is emptied and refilled by subOpenChart on each bind.
        linPieChart = findViewById(R.id.piechart);

        // --- BASTT ---
        intBastts = new int[10];
        // Captions come from DBHelper by key, so every label on this screen is looked up the same
        // way.
        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // Must run after the views and spUserSettings are set, since it reads the stored dept code
        // and binds ddlDeptcode and its listener.
        subDeptcodeDll();
        ddlDashboardReadingDatabind();
    }

    /**
     * Two passes over the result: the first sums the units of all groups to get the total, and the
     * second builds one cursor row per group. The LEFT JOIN keeps lots that have no bill row with
     * bastt below 3, so these lots form a group with a null bastt.
     */
    private void subTableBind(String strSelectedItem) {
        int intPriceSold;
        int intTotalItems;
        String strCaption;

        // --- Quotes are doubled so the value stays inside the SQL literal ---
        strSqlCommand = "SELECT COUNT(*) AS units, SUM(pricesold) AS pricesold, bastt FROM redlotinfo AS a " +
                "LEFT JOIN redsabillagrm AS b ON b.lotid=a.itemid AND b.bastt<3 " +
                "WHERE a.deptcode=N'" + strSelectedItem.replace("'", "''") + "' GROUP BY bastt";

        // --- Make the SQL Call ---
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // --- If the soap call result is invalid, just return ---
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "units"))
            return;

        // --- Analyse the records obtained ---
        intTotalItems = 0;
        // Each property of the result is one row, itself a SoapObject whose properties are the
        // named columns.
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {

            // --- Analyse each record ---
            for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                piPropertyInfo = new PropertyInfo();
                ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo);

                // --- Find the info to display in table ---
                switch (piPropertyInfo.name) {
                    case "units":
                        intTotalItems += Integer.parseInt(piPropertyInfo.getValue().toString());
                        break;
                    case "pricesold":
                        intPriceSold = (int) Float.parseFloat(piPropertyInfo.getValue().toString());
                        break;
                }
            }
        }

        // --- Successfully got the data, can start populating the table ---
        String strUnits;
        String strPercentage;
        String strPriceSold;

        // --- Status, Units, Percentage, Price Sold ---
        MatrixCursor mcData = new MatrixCursor(new String[] {"status", "units", "percentage", "pricesold"});
        // Cleared so that values from an earlier bind cannot stay beyond the current row count.
        Arrays.fill(intBastts, 0);

        // --- Analyse the records obtained ---
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex ++) {
            strCaption = "";
            // Reads the first column by position, which depends on units being first in the SELECT
            // list.
            strUnits = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString();
            int intUnitsSum = intTotalItems;
            float fltPercentage = 0;
            // Guards against a zero total, which leaves the percentage at 0.00. Example: 30 units
            // out of 120 gives 30 / 120 * 100 = 25.0, formatted as "25.00".
            if(intUnitsSum > 0)
                fltPercentage = Float.parseFloat(strUnits) / intUnitsSum * 100;
            strPercentage = String.format("%.2f", fltPercentage);

            // --- Analyse each record ---
            strPriceSold = "0.00";
            for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                piPropertyInfo = new PropertyInfo();
                ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo);

                // --- Find the info to display in table ---
                switch (piPropertyInfo.name) {
                    case "bastt":
                        intBastts[intIndex] = Integer.parseInt(piPropertyInfo.getValue().toString());
                        break;
                    case "pricesold":
                        strPriceSold = piPropertyInfo.getValue().toString().trim();
                        break;
                }
            }

            // Bastt 0, 1 and 2 get captions; any other value, such as the null group, leaves the
            // caption empty.
            switch (intBastts[intIndex]) {
                case 0:
                    strCaption = dbHelper.getCaption(this, "AVAILABLE");
                    break;
                case 1:
                    strCaption = dbHelper.getCaption(this, "BOOKING");
                    break;
                case 2:
                    strCaption = dbHelper.getCaption(this, "SPA");
                    break;
            }
            mcData.addRow(new String[]{strCaption, strUnits, strPercentage, strPriceSold});
        }

        // Column name and type pairs passed to subTableBindCursor; the header set is the same
        // except the status column has a blank header.
        String[][] strMapping = {
                {"status", "char"},
                {"units", "int"},
                {"percentage", "decimal"},
                {"pricesold", "decimal"}
        };
        String[][] strStaticHeader = {
                {"", ""},
                {"units", "int"},
                {"percentage", "decimal"},
                {"pricesold", "decimal"}
        };
        spSystemProcedure.subTableBindCursor(this, mcData, strMapping, strStaticHeader, tlTableLayout);

        // Starts at child 1, so child 0 gets no id or listener. The last child gets id -1, and
        // every other row gets its position minus one, which matches its index in intBastts. With
        // 5 children, children 1 to 3 get ids 0 to 2 and child 4 gets -1.
        for (intIndex = 1; intIndex < tlTableLayout.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            if (intIndex == tlTableLayout.getChildCount() - 1)
                trTableRow.setId(-1);
            else
                trTableRow.setId(intIndex - 1);
            trTableRow.setOnClickListener(this);
        }

        // The chart is drawn from mcData before the cursor is closed, because subOpenChart moves
        // the cursor.
        spSystemProcedure.subTableRowAddArrow(this, tlTableLayout, true);
        subOpenChart(mcData, intBastts);
        killProgress = true;

        // --- Close the Cursor and release the resources ---
        mcData.close();
    }

    /**
     * Walks the cursor twice. The first pass adds one slice per row, labelled with the caption and
     * sized by units. The second pass adds one renderer per row, coloured by the matching
     * intBastts entry, so the nth renderer colours the nth slice. A bastt other than 0 to 2 gets
     * the renderer's default colour.
     */
    private void subOpenChart(MatrixCursor mcData, int[] intBastts) {

        // Cleared first so that each refresh replaces the chart rather than adding another.
        linPieChart.removeAllViews();
        CategorySeries distributionSeries = new CategorySeries(" Android version distribution as on October 1, 2012");

        mcData.moveToFirst();
        while (!mcData.isAfterLast()) {
            distributionSeries.add(mcData.getString(0), Float.parseFloat(mcData.getString(1)));
            mcData.moveToNext();
        }

        DefaultRenderer defaultRenderer  = new DefaultRenderer();
        intIndex = 0;
        mcData.moveToFirst();
        while (!mcData.isAfterLast()) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            switch (intBastts[intIndex]) {
                case 0:
                    seriesRenderer.setColor(Color.LTGRAY);
                    break;
                case 1:
                    seriesRenderer.setColor(Color.RED);
                    break;
                case 2:
                    seriesRenderer.setColor(Color.BLUE);
                    break;
            }
            defaultRenderer.addSeriesRenderer(seriesRenderer);
            mcData.moveToNext();
            intIndex++;
        }

        /***********************Customization of the Piechart************************************/
        defaultRenderer.setChartTitleTextSize(20);
        defaultRenderer.setLabelsColor(Color.BLACK);
        // Label and legend sizes are given in dp and converted, so text keeps its physical size
        // across screen densities.
        defaultRenderer.setLabelsTextSize((int) subConvertDpToPixel(12, this));
        defaultRenderer.setLegendTextSize((int) subConvertDpToPixel(12, this));
        defaultRenderer.setShowLegend(false);
        defaultRenderer.setPanEnabled(false);

        linPieChart.addView(ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer));
    }

    /**
     * Scales by densityDpi over 160. Example: at 320 dpi, 12 dp becomes 12 * 2 = 24 px.
     */
    public static float subConvertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Fills ddlDeptcode with the departments linked to the logged-in user, ordered by code. Quotes
     * in the stored user code are doubled so the value stays inside the SQL literal.
     */
    private void subDeptcodeDll() {

        // --- Get the phase from the database ---
        strSqlCommand = "SELECT * FROM redsadeptcode AS a, userdept WHERE a.deptcode=userdept.deptcode AND " +
                "userdept.usercode=N'" + spUserSettings.getString("LoginUserCode", "").replace("'", "''") +
                "' ORDER BY userdept.deptcode";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // --- Initialize the string array to keep the fetched dept codes ---
        strItemList = new String[soSoapObject.getPropertyCount()];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }

        // --- Bind on the spinner list ---
        ddlDeptcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // --- Default find, then jump ---
        if (ddlDeptcode.getCount() > 0) {
            strDefault = spUserSettings.getString("strDeptcode", "");
            // Selects the stored dept code only if the spinner contains it; otherwise the spinner
            // stays on its first item.
            if (SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, strDefault) >= 0)
                ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
        }

        // --- Listener for the selection of dept code (saves it and rebinds the table) ---
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved before rebinding, so subDashboardReading and the next visit use the same
                // department.
                spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind(parent.getSelectedItem().toString().trim());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Position 0 means item count and position 1 means amount sum; these positions match the cases
     * in subDashboardReading.
     */
    private void ddlDashboardReadingDatabind() {
        strItemList = new String[2];

        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Restores the saved position, or position 0 when none has been saved yet.
        int intReading = spUserSettings. getInt("intSalesStatusDashboardReading", 0);
        ddlDashboardReading.setSelection(intReading);

        // --- Listener for the selection of reading (saves the chosen option) ---
        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is saved; the table here is not rebound.
                spUserSettings.edit().putInt("intSalesStatusDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Highlights the tapped row and each of its cells in yellow, stores the bastt for that row
     * under intBastt, then opens SalesStatusZoom. The cast of each child to TextView relies on the
     * bound rows holding only TextViews.
     */
    @Override
    public void onClick(View v) {

        // --- Show the wait dialog ---
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        // --- Get the Table Row that has been tapped ---
        trTableRow = (TableRow) v;
        trTableRow.setBackgroundColor(Color.YELLOW);

        // --- Change the table view ---
        for (intIndex = 0; intIndex < trTableRow.getChildCount(); intIndex++) {
            tvTextView = (TextView) trTableRow.getChildAt(intIndex);
            tvTextView.setBackgroundColor(Color.YELLOW);
        }

        // --- Find the Bastt base on row selected ---
        int intBastt;
        // Row ids were set in subTableBind: ids from 0 upward index intBastts, and -1 marks the
        // last row.
        if (v.getId() != -1) {
            intBastt = intBastts[v.getId()];

            // --- Save configure for passing ---
            spUserSettings.edit().putInt("intBastt", intBastt).apply();
            startActivity(new Intent(this, SalesStatusZoom.class));

        } else {
            intBastt = - 1;

            // --- Save configure for passing ---
            spUserSettings.edit().putInt("intBastt", intBastt).apply();
            startActivity(new Intent(this, SalesStatusZoom.class));
        }
    }

    /**
     * Static, so it can be called with any Context and without this activity being open. It uses
     * the saved dept code and reading option, and copies the option to intDashboardReadingOption.
     * It returns 0 when the result is empty or the expected column is missing.
     */
    public static int subDashboardReading(Context context) {
        int intDashboardReading;
        int intDashboardReadingOption;

        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        String strDeptcode = spUserSettings.getString("strDeptcode", "");
        intDashboardReadingOption = spUserSettings.getInt("intSalesStatusDashboardReading", 0);
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReadingOption).apply();

        // --- Quotes are doubled so the value stays inside the SQL literal ---
        String strDeptcodeSql = strDeptcode == null ? null : strDeptcode.replace("'", "''");
        switch (intDashboardReadingOption) {
            case 0:
                strSqlCommand = "SELECT itemid FROM redsabillagrm WHERE bastt<3 AND lotid>0 AND deptcode=N'" + strDeptcodeSql + "'";
                break;
            case 1:
                strSqlCommand = "SELECT SUM(pricesold) AS amount FROM redsabillagrm WHERE bastt<3 AND lotid>0 AND deptcode=N'" + strDeptcodeSql + "'";
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // --- If the soap call result is invalid, just return ---
        if ((soSoapObject == null) || (soSoapObject.getPropertyCount() <= 0))
            return 0;

        sopProperty = (SoapObject) soSoapObject.getProperty(0);

        switch (intDashboardReadingOption) {
            case 0:
                // --- Check if certain property exists ---
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid")) {
                    // With option 0 each result row is one item, so the reading is the row count.
                    intDashboardReading = soSoapObject.getPropertyCount();

                    return intDashboardReading;
                }
                break;
            case 1:
                // --- Check if certain property exists ---
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                    // Truncates the summed amount, so "1234.75" returns 1234.
                    intDashboardReading = (int) Float.parseFloat(sopProperty.getProperty(0).toString());

                    return intDashboardReading;
                }
                break;
        }

        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // hdHandler is created in onResume, which runs before the user can press back.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        this.finish();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();

        blnKillRunnable = false;

        // A new handler is made on each resume, and pause, stop, destroy and back all clear
        // callbacks through this reference.
        hdHandler = new Handler();

        rnbActivityRefresh = new Runnable()
        {
            public void run() {
                if (blnKillRunnable) { return; }
                String strDeptcode = ddlDeptcode.getSelectedItem() == null ? "" : ddlDeptcode.getSelectedItem().toString().trim();
                subTableBind(strDeptcode);
                // Posts itself again, so refreshes repeat every 30000 ms until removed or until
                // blnKillRunnable is set.
                hdHandler.postDelayed(this, UPDATE_INTERVAL * 6);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 6);

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        // The dialog can be cancelled or closed by touching outside it while the first load is
        // pending.
        pdProgressDialog.setCancelable(true);
        pdProgressDialog.setCanceledOnTouchOutside(true);

        // --- Data already loaded, close the dialog at once ---
        if (killProgress == true)
            pdProgressDialog.dismiss();
        else {
            // Runs the first load 1000 ms later on the handler, after onResume has returned, and
            // closes the dialog when the bind is done.
            Runnable rnbFirstLoad = new Runnable()
            {
                public void run() {
                    if (blnKillRunnable) { return; }
                    String strDeptcode = ddlDeptcode.getSelectedItem() == null ? "" : ddlDeptcode.getSelectedItem().toString().trim();
                    subTableBind(strDeptcode);
                    pdProgressDialog.dismiss();
                }
            };
            hdHandler.postDelayed(rnbFirstLoad, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passing null removes every callback on this handler, both the periodic refresh and a
        // first load still pending.
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // Closes a dialog that is still showing when the screen is paused.
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) pdProgressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the periodic refresh, and sets the flag so a callback already running stops at
        // its next check.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the removal in case the earlier lifecycle steps did not run.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    private void subAutoRefresh() {
    }
}
