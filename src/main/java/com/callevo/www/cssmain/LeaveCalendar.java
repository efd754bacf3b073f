/*
 * Shows a 14-day leave grid: one row per employee, filtered by the company and department
 * dropdowns, and one column per day starting at dateFirstDatePoint. subTableDatabind runs
 * web-service SQL queries through SystemProcedure for employees, calendar days and leave
 * transactions. It first writes a marker string into each cell's text, then a second pass turns
 * each marker into a colour and a leave abbreviation. Navigation buttons and dropdown changes go
 * through subDropdownPress, which moves the shared static start date and rebuilds on a delayed
 * Handler post. The filter is saved in preferences so the static subDashboardReading can count
 * today's leaves for the same employees.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class LeaveCalendar extends AppCompatActivity {

    /**
     * Static, so these are shared with the static subDashboardReading; strSqlCommand is reused as
     * scratch text for every query in the class.
     */
    private static String strWebservice, strServer, strDatabaseName, strLoginUserCode, strSqlCommand, strCompcode, strDeptcode, strProductSeries, strParentActivity;

    /**
     * strItemList is rebuilt by each dropdown bind, so it only holds the last list bound.
     */
    private static String[] strParameter, strItemList;

    /**
     * intIndex is a shared static loop counter reused by the dropdown binds, subTableDatabind and
     * subDashboardReading.
     */
    private static int intIndex, intQueryResultLimit;

    /**
     * Created in onCreate and created again by subDashboardReading, which also replaces
     * spUserSettings.
     */
    private static SystemProcedure spSystemProcedure;

    private DBHelper dbHelper;

    private static SharedPreferences spUserSettings;

    private static PropertyInfo piPropertyInfo;

    /**
     * soSoapObject holds the most recent query result; sopEmployee and sopProperty hold the row
     * currently being read.
     */
    private static SoapObject soSoapObject, sopEmployee, sopProperty;

    private TableLayout tlTableLayout;

    private TableRow trTableRow;

    private TextView tvTextView, tvColorToday, tvColorStt1, tvColorStt2, tvColorWeekend, tvColorHoliday;

    private Spinner ddlCompcode, ddlDeptcode;

    private Button btnPrevPage, btnPrevDay, btnHome, btnNextDay, btnNextPage;

    private Handler hdHandler;
    /**
     * The field always points at the runnable posted most recently, so
     * removeCallbacks(rnbActivityRefresh) cancels only that one.
     */
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;

    /**
     * First date column of the grid. Being static, it keeps its value across instances of the
     * activity in the same process until onCreate resets it.
     */
    private static DateTime dateFirstDatePoint;

    /**
     * Checked by the refresh runnables built in onResume; set by onPause, onStop, onDestroy and
     * onBackPressed, and cleared again in onResume.
     */
    private boolean blnKillRunnable = false;

    private static DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");

    private boolean killProgress = false;

    /**
     * Stays false until subTableDatabind has processed at least one employee row; until then,
     * dropdown selection events do not trigger a rebuild.
     */
    private boolean blnDropdownrun = false;

    /**
     * Sets up the views and the static connection settings, binds both dropdowns, sets the start
     * date and wires the five navigation buttons. The grid itself is first built by the delayed
     * post in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leave_calendar);

        ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        abActionBar.setDisplayShowHomeEnabled(true);

        tlTableLayout =  findViewById(R.id.tlTableLayout1);
        ddlCompcode = findViewById(R.id.ddlCompcode);
        ddlDeptcode = findViewById(R.id.ddlDeptcode);
        btnPrevDay = findViewById( R.id.btnPrevDay );
        btnPrevPage = findViewById( R.id.btnPrevPage );
        btnHome = findViewById( R.id.btnHome );
        btnNextPage = findViewById( R.id.btnNextPage );
        btnNextDay = findViewById( R.id.btnNextDay );
        tvColorStt1 = findViewById( R.id.tvColorStt1 );
        tvColorStt2 = findViewById( R.id.tvColorStt2 );
        tvColorWeekend = findViewById( R.id.tvColorWeekend );
        tvColorHoliday = findViewById( R.id.tvColorHoliday );
        tvColorToday = findViewById( R.id.tvColorToday );

        spSystemProcedure = new SystemProcedure();
        // Connection values and the login user code come from the "spUserSettings" preferences,
        // with empty strings when a key is missing.
        spUserSettings = getSharedPreferences("spUserSettings", 0);
        dbHelper = new DBHelper(this);

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        setTitle(dbHelper.getCaption(this, "LEAVECALENDAR"));
        tvColorStt1.setText(dbHelper.getCaption(this, "SUBMITTED"));
        tvColorStt2.setText(dbHelper.getCaption(this, "APPROVED"));
        tvColorWeekend.setText(dbHelper.getCaption(this, "WEEKEND"));
        tvColorHoliday.setText(dbHelper.getCaption(this, "HOLIDAY"));
        tvColorToday.setText(dbHelper.getCaption(this, "TODAY"));
        btnHome.setText(dbHelper.getCaption(this, "HOME"));

        // Both dropdowns must be filled before any grid build, because subTableDatabind calls
        // getSelectedItem on each of them.
        ddlCompcodeDatabind();
        ddlDeptcodeDatabind();

        // The grid starts at yesterday so today falls in the second column; for example, on the
        // 10th the columns run from the 9th to the 22nd.
        dateFirstDatePoint = DateTime.now().plusDays(-1);

        // Each button passes a function name that the switch in subDropdownPress maps to a change
        // of dateFirstDatePoint.
        btnPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDropdownPress("PrevPage");
            }
        });

        btnPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDropdownPress("PrevDay");
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDropdownPress("Home");
            }
        });

        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDropdownPress("NextDay");
            }
        });

        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subDropdownPress("NextPage");
            }
        });
    }

    /**
     * Posts two runnables on a fresh Handler: a repeating three-minute refresh and a one-shot
     * initial build shown behind a progress dialog.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared here because onPause sets it; otherwise the refresh runnables would return
        // without building.
        blnKillRunnable = false;

        hdHandler = new Handler();

        // Re-posts itself every 180000 ms (3 minutes) and rebuilds the grid for the current start
        // date each time, until blnKillRunnable is set.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if(blnKillRunnable)
                    return;

                subTableDatabind(dateFirstDatePoint);
                hdHandler.postDelayed(this, 180000);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        // Replaces the field, so the repeating runnable is now reachable only through the handler.
        // onPause's removeCallbacksAndMessages(null) clears both runnables.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if(blnKillRunnable)
                {
                    pdProgressDialog.dismiss();
                    return;
                }

                subTableDatabind(dateFirstDatePoint);

                pdProgressDialog.dismiss();
            }
        };
        // The short delay lets onResume return before the blocking web-service calls run on the
        // main thread, so the dialog has a chance to draw.
        hdHandler.postDelayed(rnbActivityRefresh, 80);
    }

    /**
     * Shows a progress dialog and posts, one second later, a one-shot rebuild that first moves the
     * start date according to strFunction.
     */
    private void subDropdownPress(String strFunction) {
        // The listeners pass the literal "compdeptCode", and Java interns identical literals, so
        // this reference comparison matches them. Dropdown events arriving before the first grid
        // build are ignored.
        if (strFunction == "compdeptCode" && !blnDropdownrun)
            return;

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        // This runnable does not check blnKillRunnable; it is dropped when onPause removes all of
        // the handler's callbacks.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                switch (strFunction)
                {
                    case "PrevPage" :
                                    // A page is 14 columns, so a grid starting on the 20th moves
                                    // to start on the 6th.
                                    dateFirstDatePoint = dateFirstDatePoint.plusDays(-14);
                                    subTableDatabind(dateFirstDatePoint);
                                    break;

                    case "PrevDay" :
                                    dateFirstDatePoint = dateFirstDatePoint.plusDays(-1);
                                    subTableDatabind(dateFirstDatePoint);
                                    break;

                    case "Home" :
                                    // Home recomputes yesterday from the current time rather than
                                    // restoring an earlier stored value.
                                    dateFirstDatePoint = DateTime.now().plusDays(-1);
                                    subTableDatabind(dateFirstDatePoint);
                                    break;

                    case "NextDay" :
                                    dateFirstDatePoint = dateFirstDatePoint.plusDays(1);
                                    subTableDatabind(dateFirstDatePoint);
                                    break;

                    case "NextPage" :
                                    dateFirstDatePoint = dateFirstDatePoint.plusDays(14);
                                    subTableDatabind(dateFirstDatePoint);
                                    break;

                    // A dropdown change keeps the date range and rebuilds with the new filter that
                    // subTableDatabind reads from the spinners.
                    case "compdeptCode" :
                                    subTableDatabind(dateFirstDatePoint);
                                    break;
                }

                // Dismissed only after the synchronous rebuild returns, so the dialog covers the
                // whole rebuild.
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Fills the company spinner with the company codes the login user may see, with a blank first
     * entry.
     */
    private void ddlCompcodeDatabind()
    {
        ddlCompcode.setAdapter(null);

        // search from company and populate ddlCompcode
        strSqlCommand = "SELECT * FROM company AS a, hrcompcode AS b, usercomp AS c WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + strLoginUserCode.replace("'", "''") + "'";
        // The query joins company, hrcompcode and usercomp on compcode and keeps the login user's
        // rows; quotes in the user code are doubled so it stays inside the N'...' literal.
        strSqlCommand += " ORDER BY c.compcode";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Has one extra slot because position 0 is the blank "no company filter" entry;
        // subTableDatabind treats an empty selection as no filter.
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        strItemList[0] = "";

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            sopEmployee = (SoapObject) soSoapObject.getProperty(intIndex);
            strItemList[intIndex + 1] = sopEmployee.getProperty("compcode").toString().trim();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strItemList);
        ddlCompcode.setAdapter(arrayAdapter);

        // The listener is attached in a posted runnable, after the adapter is set. Any selection
        // callback it receives before the first build is ignored by the blnDropdownrun check.
        ddlCompcode.post(new Runnable(){
            public void run() {
                ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int intArg2, long arg3) {
                        subDropdownPress("compdeptCode");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
    }

    /**
     * Same shape as ddlCompcodeDatabind, but reads department codes linked to the login user
     * through userdept.
     */
    private void ddlDeptcodeDatabind()
    {
        ddlDeptcode.setAdapter(null);

        // search from deptcode and populate ddlDeptcode
        strSqlCommand = "SELECT * FROM deptcode AS a, userdept AS c WHERE a.deptcode=c.deptcode AND c.usercode=N'" + strLoginUserCode.replace("'", "''") + "'";
        strSqlCommand += " ORDER BY c.deptcode";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        strItemList[0] = "";

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            sopEmployee = (SoapObject) soSoapObject.getProperty(intIndex);
            strItemList[intIndex + 1] = sopEmployee.getProperty("deptcode").toString().trim();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strItemList);
        ddlDeptcode.setAdapter(arrayAdapter);

        ddlDeptcode.post(new Runnable(){
            public void run() {
                ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int intArg2, long arg3) {
                        subDropdownPress("compdeptCode");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
    }

    /**
     * The parameter shadows the static field of the same name, so every date in this method comes
     * from the argument passed by the caller. Builds the table rows, marks each cell's text, then
     * colours the cells.
     */
    private void subTableDatabind(DateTime dateFirstDatePoint) {
        System.gc();

        // choose one with least tolerance
        String strCriteria = "";
        // Picks the narrowest filter: both codes, then company only, then department only. With
        // both blank it falls back to every company code in the spinner.
        if (!ddlCompcode.getSelectedItem().toString().equals("") && !ddlDeptcode.getSelectedItem().toString().equals(""))
            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString().replace("'", "''") + "' AND deptcode=N'" + ddlDeptcode.getSelectedItem().toString().replace("'", "''") + "'";
        else
        if (!ddlCompcode.getSelectedItem().toString().equals(""))
            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString().replace("'", "''") + "'";
        else
        if (!ddlDeptcode.getSelectedItem().toString().equals(""))
            strCriteria = "deptcode=N'" + ddlDeptcode.getSelectedItem().toString().replace("'", "''") + "'";
        else
        {
            strCompcode = "";
            // Position 0 is skipped because it holds the blank entry. For example, items "", "A",
            // "B" give "N'A',N'B',", which the next line cuts to "'A',N'B'".
            for (intIndex = 1; intIndex < ddlCompcode.getCount(); intIndex++)
                strCompcode += "N'" + ddlCompcode.getItemAtPosition(intIndex).toString() + "',";
            if (strCompcode.length() > 0) strCompcode = strCompcode.substring(1, strCompcode.length() - 1);
            if (strCompcode.length() > 0) strCriteria = " compcode IN (" + strCompcode + ")";

            // The spinner held only the blank entry, so no company restriction applies.
            if (strCriteria.equals(""))  strCriteria = "1=1";
        }

        // Saved so subDashboardReading can query the same employees later without this activity.
        spUserSettings.edit().putString("strLeaveCalendarCriteria", strCriteria).apply();

        // search matrix
        strSqlCommand = "SELECT * FROM employee WHERE " + strCriteria + " AND dateemploy<'" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint.plusDays(14)) + "' AND (dateterminate IS NULL OR dateterminate>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "') ORDER BY name";

        // The query keeps anyone employed on at least one of the 14 days: hired before start+14
        // and not terminated before the start date. It is ordered by name, which fixes the row
        // order.
        SoapObject sopMatrix = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // If subSoapObjectValidate rejects the result for the itemid column, the method returns
        // before removeAllViews, so the previous grid stays on screen.
        if (!spSystemProcedure.subSoapObjectValidate(sopMatrix, "itemid"))
            return;

        // From here on, table child i+1 belongs to employee i of sopMatrix; child 0 is the header.
        // Every later pass relies on this index mapping.
        tlTableLayout.removeAllViews();

        // add header
        trTableRow = new TableRow(this);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        tvTextView = new TextView(this);
        tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvTextView.setPadding(5, 0, 5, 0);
        tvTextView.setText(dbHelper.getCaption(this, "EMPLOYEE"));
        tvTextView.setBackgroundColor(Color.GRAY);
        tvTextView.setTextColor(Color.WHITE);
        // The name column is 400 wide and each day column 130, both here and in the body rows, so
        // the columns line up.
        tvTextView.setWidth(400);
        trTableRow.addView(tvTextView);

        DateTime tempDate = dateFirstDatePoint;

        for (int intDateIterator = 0; intDateIterator < 14; intDateIterator++) {
            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            tvTextView.setWidth(130);
            // The header shows day/month without leading zeros, for example 9/5.
            tvTextView.setText(tempDate.getDayOfMonth() + "/" + tempDate.getMonthOfYear());
            tvTextView.setGravity(Gravity.CENTER);
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            trTableRow.addView(tvTextView);

            tempDate = tempDate.plusDays(1);
        }

        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        // add rows
        for (int intRowIterator = 0; intRowIterator< sopMatrix.getPropertyCount(); intRowIterator++) {
            // Body cells are created empty; their text is filled with markers further down once
            // calendar and leave data are known.
            sopEmployee = (SoapObject) sopMatrix.getProperty(intRowIterator);

            trTableRow = new TableRow(this);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            trTableRow.setBackgroundColor(Color.parseColor("#FFD6D6D6"));

            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            tvTextView.setPadding(5, 0, 5, 0);
            String strName = sopEmployee.getProperty("name").toString();
            // Names are cut to at most 16 characters; shorter names are shown whole.
            tvTextView.setText(strName.substring(0, Math.min(16, strName.length())));
            tvTextView.setWidth(400);
            tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            trTableRow.addView(tvTextView);

            tempDate = dateFirstDatePoint;

            for (int intDateIterator = 0; intDateIterator < 14; intDateIterator++) {
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(130);

                // Today's cell is compared by the DMY text from SystemProcedure. The colour pass
                // later overwrites the background of holiday, weekend, unset and leave cells, so
                // the yellow remains only on an available day.
                if (spSystemProcedure.dateDateTimeToDMY(tempDate).equals(spSystemProcedure.dateDateTimeToDMY(DateTime.now())))
                    tvTextView.setBackgroundColor(Color.YELLOW);
                else
                    tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));

                tvTextView.setGravity(Gravity.CENTER);
                trTableRow.addView(tvTextView);

                tempDate = tempDate.plusDays(1);
            }

            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }

        // Thirteen days are added because the range is inclusive: the first date plus 13 gives the
        // 14 columns.
        DateTime dateLastDatePoint = dateFirstDatePoint.plusDays(13);

        // search for calendar and set color(cell not leave exist)
        strSqlCommand = "SELECT code, date, workday, holiday FROM calendardata WHERE date>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "' AND date<='" + spSystemProcedure.dateDateTimeToMDY(dateLastDatePoint) + "' ORDER BY date";

        // Fetches every calendar code's days in the range, in date order; each employee's own
        // calendar is picked out below.
        SoapObject sopSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // With no calendar rows, the cells keep empty text and no colours are applied.
        // blnDropdownrun also stays false, so dropdown changes keep being ignored.
        if (sopSoapObject.getPropertyCount() == 0) {
            Toast.makeText(this, dbHelper.getCaption(this, "CALENDARNOTSET"), Toast.LENGTH_LONG).show();
            return;
        }

        // collect staffids
        String strStaffids = "";

        // Builds a comma-separated id list for the SQL IN clause; the next step trims the trailing
        // comma.
        for (intIndex = 0; intIndex < sopMatrix.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) sopMatrix.getProperty(intIndex);
            strStaffids += sopProperty.getProperty("itemid").toString().trim() + ",";
        }
        if (strStaffids.length() > 0)
            strStaffids = strStaffids.substring(0, strStaffids.length() - 1);

        // search leaves
        strSqlCommand = "SELECT a.*, b.workday FROM hrlmleavetrnx AS a LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode WHERE staffid IN (" + (strStaffids.equals("") ? "0" : strStaffids) + ") AND (datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "' AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateLastDatePoint) + "' OR dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLastDatePoint) + "' OR datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateLastDatePoint) + "' OR datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLastDatePoint) + "') AND datevoid IS NULL";

        // The date clauses match leaves that begin in the window, end in the window, span the
        // whole window or lie inside it. "0" stands in when there are no ids; voided leaves are
        // excluded.
        SoapObject sopLeaves = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // loop for each employee
        int intLeavetype;
        boolean blnWorkday;

        for (int intRowIterator = 0; intRowIterator < sopMatrix.getPropertyCount(); intRowIterator++) {
            sopEmployee = (SoapObject) sopMatrix.getProperty(intRowIterator);

            // Each employee's calendar code selects which calendar rows apply to that row.
            String strCalendar = sopEmployee.getProperty("calendar").toString().trim();

            // Holds this employee's calendar days in date order. A cursor position is taken to be
            // the same as a column index.
            MatrixCursor cHolidayWeekendCursor = new MatrixCursor(new String[]{"code", "date", "workday", "holiday"});

            // loop for each date, get calendar holiday or weekend
            for (int intCalendarIterator = 0; intCalendarIterator < sopSoapObject.getPropertyCount(); intCalendarIterator++) {
                SoapObject sopCalendar = (SoapObject) sopSoapObject.getProperty(intCalendarIterator);

                if (sopCalendar.getProperty("code").toString().trim().equals(strCalendar))
                    cHolidayWeekendCursor.addRow(new String[]{
                            sopCalendar.getProperty("code").toString().trim(),
                            sopCalendar.getProperty("date").toString().trim(),
                            sopCalendar.getProperty("workday").toString().trim(),
                            sopCalendar.getProperty("holiday").toString().trim()
                    });
            }

            // Marks only when the calendar has exactly 14 rows, one per column: "2" holiday, "3"
            // non-workday, "" available. Any other count marks the whole row "4" (not set).
            if (cHolidayWeekendCursor.getCount() == 14)
                for (int intDateIterator = 0; intDateIterator < 14; intDateIterator++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(intRowIterator + 1);
                    tvTextView = (TextView) trTableRow.getChildAt(intDateIterator + 1);

                    cHolidayWeekendCursor.moveToPosition(intDateIterator);

                    if (Boolean.parseBoolean(cHolidayWeekendCursor.getString(3)))
                        tvTextView.setText("2"); // holiday
                    else
                    if (!Boolean.parseBoolean(cHolidayWeekendCursor.getString(2)))
                        tvTextView.setText("3");  // weekend
                    else
                        tvTextView.setText(""); // default, available
                }
            else
                for (int intDateIterator = 0; intDateIterator < 14; intDateIterator++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(intRowIterator + 1);
                    tvTextView = (TextView) trTableRow.getChildAt(intDateIterator + 1);
                    tvTextView.setText("4");
                }

            // Leaves are matched to the employee by comparing the trimmed staffid with the trimmed
            // itemid.
            for (int intLeaveIterator = 0; intLeaveIterator < sopLeaves.getPropertyCount(); intLeaveIterator++) {
                SoapObject sopLeave = (SoapObject) sopLeaves.getProperty(intLeaveIterator);

                if (sopLeave.getProperty("staffid").toString().trim().equals(sopEmployee.getProperty("itemid").toString().trim())) {
                    // With no workday value from hrlmeventleave, the leave counts as workday-only
                    // and is drawn only on calendar workdays. A false value draws it on every day,
                    // weekends and holidays included.
                    blnWorkday = !spSystemProcedure.subSoapObjectFindProperty(sopLeave, "workday") ? true: Boolean.parseBoolean(sopLeave.getProperty("workday").toString());
                    // A 0.5-day leave gets type 0, which the colour pass shows as "0.5"; otherwise
                    // the numeric leavetype is used.
                    intLeavetype = Float.parseFloat(sopLeave.getProperty("leavedays").toString()) == 0.5 ? 0 : Integer.parseInt(sopLeave.getProperty("leavetype").toString());
                    DateTime tempDateBegin = DateTime.parse(sopLeave.getProperty("datebegin").toString());
                    DateTime tempDateEnd = DateTime.parse(sopLeave.getProperty("dateend").toString());

                    tempDate = tempDateBegin;

                    // Walks from begin to end inclusive. Each day is matched to a column by
                    // equality with the parsed calendar date; days outside the window find no
                    // match.
                    while (tempDate.isBefore(tempDateEnd) || tempDate.equals(tempDateEnd)) {
                        // The cursor test means that leaves on a row whose calendar is incomplete
                        // leave the "4" markers in place.
                        for (int intDateIterator = 0; cHolidayWeekendCursor.getCount() == 14 && intDateIterator < 14; intDateIterator++) {
                            cHolidayWeekendCursor.moveToPosition(intDateIterator);

                            if (DateTime.parse(cHolidayWeekendCursor.getString(1)).equals(tempDate)) {
                                if (Boolean.parseBoolean(cHolidayWeekendCursor.getString(2)) || !blnWorkday) {
                                    trTableRow = (TableRow) tlTableLayout.getChildAt(intRowIterator + 1);   // tlTableLayout one more header row
                                    tvTextView = (TextView) trTableRow.getChildAt(intDateIterator + 1);    // trTableRow one more Employe Name cell

                                    // The marker is "1", then status, docno, leave type and
                                    // leavedscp. The colour pass reads it back by fixed positions.
                                    tvTextView.setText("1" + sopLeave.getProperty("status").toString().trim() + sopLeave.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeave.getProperty("leavedscp").toString().trim());
                                }
                            }
                        }

                        tempDate = tempDate.plusDays(1);
                    }
                }
            }

            // Set on the first processed employee, which lets later dropdown changes trigger
            // rebuilds.
            blnDropdownrun = true;
        }

        // now the color; rename tvTextView to primary key
        for (int intRowIterator = 1; intRowIterator < tlTableLayout.getChildCount(); intRowIterator++) {
            SoapObject sopEmployee = (SoapObject) sopMatrix.getProperty(intRowIterator - 1);

            for (int intDateIterator = 0; intDateIterator < 14; intDateIterator++) {
                trTableRow = (TableRow) tlTableLayout.getChildAt(intRowIterator);
                tvTextView = (TextView) trTableRow.getChildAt(intDateIterator + 1);

                String strPrimaryKey = tvTextView.getText().toString().trim(); // "1" + status + docno + leave type + description, or a single marker digit
                // The marker is only a carrier, so the text is cleared before the visible value is
                // decided.
                tvTextView.setText("");
                tvTextView.setTextColor(Color.WHITE);

                String strSpecial = "";
                if (strPrimaryKey.length() > 0)
                    strSpecial = strPrimaryKey.substring(0, 1);

                if (strSpecial.equals("2")) { // Holiday
                    tvTextView.setBackgroundColor(Color.parseColor("#FA8072"));
                    continue;
                }

                if (strSpecial.equals("3")) { // Weekend
                    tvTextView.setBackgroundColor(Color.parseColor("#808080"));
                    continue;
                }

                if (strSpecial.equals("4")) { // NotSet
                    tvTextView.setBackgroundColor(Color.BLACK);
                    continue;
                }

                if (strSpecial.equals("")) // available
                    continue;

                // Reads fixed positions: position 1 is the status, 2 to 9 the docno, 10 a
                // one-character leave type, and the rest the description. For example,
                // "12ABCD12343xyz" gives approved, docno ABCD1234 and type 3, shown as "MC".
                String strColorIndex = strPrimaryKey.substring(1, 2);
                String strDashbddate = strPrimaryKey.substring(2, 10); // not used
                String strLeavetype = strPrimaryKey.substring(10, 11);
                String strDashbcmnt = strPrimaryKey.substring(11);

                // Any other status keeps the background set while the rows were built, grey or
                // today's yellow.
                switch (strColorIndex)
                {
                    case "1": tvTextView.setBackgroundColor(Color.parseColor("#4957ff")); break; // leave status: submitted
                    case "2": tvTextView.setBackgroundColor(Color.parseColor("#262e85")); break; // leave status: approved
                }

                // A type character not listed here leaves the cell text blank.
                switch (strLeavetype)
                {
                    case "1": tvTextView.setText("AL"); break;
                    case "2": tvTextView.setText("UL"); break;
                    case "3": tvTextView.setText("MC"); break;
                    case "4": tvTextView.setText("HL"); break;
                    case "5": tvTextView.setText("ML"); break;
                    case "6": tvTextView.setText("PL"); break;
                    case "7": tvTextView.setText("CL"); break;
                    case "0": tvTextView.setText("0.5"); break;
                }
            }
        }

        killProgress = true;
    }

    /**
     * Static counter usable without the activity: it returns how many non-voided leave rows cover
     * today for staff matching the last saved grid criteria, and 0 otherwise.
     */
    public static int subDashboardReading(Context context) {
        spSystemProcedure = new SystemProcedure(); spUserSettings = context.getSharedPreferences("spUserSettings", 0); strProductSeries = spUserSettings.getString("strProductSeries", "");

        // staffids in the selected compcode and deptcode
        String strCriteria = spUserSettings.getString("strLeaveCalendarCriteria", "");
        // With no saved criteria, no filter applies.
        if (strCriteria.equals("")) strCriteria = "1=1";

        // Keeps staff employed today: hired before tomorrow and not terminated before today.
        strSqlCommand = "SELECT * FROM employee WHERE " + strCriteria + " AND dateemploy<'" + spSystemProcedure.dateDateTimeToMDY(DateTime.now().plusDays(1)) + "' AND (dateterminate IS NULL OR dateterminate>='" + spSystemProcedure.dateDateTimeToMDY(DateTime.now()) + "')";

        SoapObject sopMatrix = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // collect staffids
        String strStaffids = "";

        for (intIndex = 0; intIndex < sopMatrix.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) sopMatrix.getProperty(intIndex);
            strStaffids += sopProperty.getProperty("itemid").toString().trim() + ",";
        }
        if (strStaffids.length() > 0)
            strStaffids = strStaffids.substring(0, strStaffids.length() - 1);

        // "0" keeps the IN clause valid when no staff match.
        strStaffids = (strStaffids.equals("") ? "0" : strStaffids);

        spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();

        // search current leaves
        String strDateBegin = spSystemProcedure.dateDateTimeToMDY(DateTime.now());
        String strDateEnd = spSystemProcedure.dateDateTimeToMDY(DateTime.now().plusDays(1));

        // With every bound set to today, the four clauses reduce to datebegin <= today <= dateend,
        // which selects leaves covering today.
        strSqlCommand = "SELECT a.itemid FROM hrlmleavetrnx AS a LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode WHERE staffid IN (" + strStaffids + ") AND (datebegin>='" + strDateBegin + "' AND datebegin<='" + strDateBegin + "' OR dateend>='" + strDateBegin + "' AND dateend<='" + strDateBegin + "' OR datebegin<='" + strDateBegin + "' AND dateend>='" + strDateBegin + "' OR datebegin>='" + strDateBegin + "' AND dateend<='" + strDateBegin + "') AND datevoid IS NULL";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // The row count is returned only when the first row carries an itemid property; an empty
        // or null result gives 0.
        if (soSoapObject != null && soSoapObject.getPropertyCount() > 0 && spSystemProcedure.subSoapObjectFindProperty(sopProperty = (SoapObject) soSoapObject.getProperty(0), "itemid"))
            return soSoapObject.getPropertyCount();
        else
            return 0;
    }

    /**
     * Removes every pending post, including the repeating refresh and any navigation rebuild. The
     * dialog is dismissed here because the runnable that would have dismissed it has been removed.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        blnKillRunnable = true;

        hdHandler.removeCallbacksAndMessages(null);
        if (pdProgressDialog != null && pdProgressDialog.isShowing())
            pdProgressDialog.dismiss();
    }

    /**
     * Removes only the runnable currently held in rnbActivityRefresh; the flag stops any other
     * runnable that still runs.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        blnKillRunnable = true;

        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Same as onStop: removes the latest runnable and sets the flag that stops the refresh
     * runnables.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        blnKillRunnable = true;

        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * After removing the latest runnable and setting the flag, finishes with a slide-in from the
     * left and slide-out to the right.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
