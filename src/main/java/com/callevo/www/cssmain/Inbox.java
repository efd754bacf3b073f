/*
 * Shows the signed-in user's task inbox for one task document type. It loads rows with a SQL query
 * sent through a SOAP web-service call and binds them to a swipeable RecyclerView. onCreate reads
 * user settings and captions, wires the two filter spinners and the search button, then schedules
 * a first load after 80 ms and a repeating refresh every three minutes on a main-thread Handler.
 * Every load runs AsynLoadTableListing: its background step builds and sends the query in
 * subGetData, and its UI step either binds the list or, when the request returned nothing, shows a
 * disconnect dialog and polls for connectivity. The blnKillRunnable flag, together with
 * removeCallbacks, gates the refresh loop across pause, resume, stop, destroy, back and reconnect.
 */
package com.callevo.www.cssmain;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class Inbox extends AppCompatActivity {

    private TextView tvStatus, tvActiveness, tvSearch;
    private EditText txtSearch;
    private SoapObject soSoapObject;
    private ProgressBar pbProgressBar;
    private Spinner ddlStatus, ddlActiveness;
    private ImageButton imgBtnSearch;
    private SystemProcedure spSystemProcedure;
    private SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    private SystemManagerGS gsSystemManager;
    private OneSignalNotificationGetSet oneSignalNotificationGetSet;
    private DisconnectDialog dcDialog;
    /**
     * Row cap written into the query's TOP clause, read from settings with 1000 when the key is
     * absent; static, so it is shared by every Inbox instance.
     */
    private static int intQueryResultLimit;
    /**
     * strLoginUserCode feeds the assignuser, notice and message-read filters; strSqlCommand holds
     * the most recently built query.
     */
    private static String strSqlCommand, strLoginUserCode;
    /**
     * strTaskdoc is the task document code from settings; it picks the title caption and the
     * taskdoc filter.
     */
    private static String strProductSeries, strTaskdoc;
    /**
     * Reused by both spinner setups; each adapter is built from the array that was current at that
     * moment, so reassigning this field later does not change an existing adapter.
     */
    private static String[] strItemList;

    private RecyclerView rcListing;

    /**
     * Written from the background thread in subGetData and read on the UI thread in
     * subTableListingBind, hence volatile.
     */
    private volatile ArrayList<InboxGetSet> gsDataListing;

    /**
     * When true, a refresh runnable that fires returns without loading and, for the repeating one,
     * without reposting itself.
     */
    private boolean blnKillRunnable = false;

    /**
     * Polls for connectivity after a failed request; created in subReconnect and cancelled in
     * onDestroy.
     */
    private Timer timer;

    private Handler hdHandler;

    /**
     * The runnable that every removeCallbacks call targets; subAutoRefresh replaces the one-shot
     * initial runnable with the repeating one.
     */
    private Runnable rnbActivityRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);

        // Show logo in action bar
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.mipmap.cwdpi);

        actionBar.setDisplayUseLogoEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);

        gsSystemManager = new SystemManagerGS();

        spSystemProcedure = new SystemProcedure();

        dbHelper = new DBHelper(this);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        String strFrom = dbHelper.getCaption(this, "Inbox");

        strTaskdoc = spUserSettings.getString("strTaskdoc", "");

        String strTaskdocTitle;

        // Maps the code to a caption key, e.g. "CS" gives the CUSTOMERSERVICE caption; an unknown
        // or empty code leaves the second half of the title empty, as in "<Inbox caption> - ".
        switch (strTaskdoc) {
            case "WO":
                strTaskdocTitle = dbHelper.getCaption(this, "WORKORDER");
                break;
            case "CS":
                strTaskdocTitle = dbHelper.getCaption(this, "CUSTOMERSERVICE");
                break;
            case "LS":
                strTaskdocTitle = dbHelper.getCaption(this, "LEAVEAPPROVAL");
                break;
            case "EC":
                strTaskdocTitle = dbHelper.getCaption(this, "EXPENSESAPPROVAL");
                break;
            case "RQ":
                strTaskdocTitle = dbHelper.getCaption(this, "PURCHASEAPPROVAL");
                break;
            case "SA":
                strTaskdocTitle = dbHelper.getCaption(this, "SALESAPPROVAL");
                break;
            case "TE":
                strTaskdocTitle = dbHelper.getCaption(this, "TASKENTRY");
                break;
            default:
                strTaskdocTitle = "";
                break;
        }

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // every posted refresh starts its AsyncTask from the UI thread.
        hdHandler = new Handler();

        setTitle(strFrom + " - " + strTaskdocTitle);

        tvStatus = (TextView) findViewById(R.id.tvStatus);

        tvActiveness = (TextView) findViewById(R.id.tvActiveness);

        tvSearch = (TextView) findViewById(R.id.tvSearch);

        pbProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);

        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);

        ddlActiveness = (Spinner) findViewById(R.id.ddlActiveness);

        txtSearch = (EditText) findViewById(R.id.txtSearch);

        imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);

        rcListing = findViewById(R.id.rcListing);
        // use a linear layout manager
        rcListing.setLayoutManager(new LinearLayoutManager(this));

        gsDataListing = new ArrayList<>();

        strProductSeries = spUserSettings.getString("strProductSeries", "");

        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Get captions
        tvStatus.setText(dbHelper.getCaption(this, "FILTER"));

        tvActiveness.setText(dbHelper.getCaption(this, "ACTIVENESS"));

        tvSearch.setText(dbHelper.getCaption(this, "SEARCH"));

        strLoginUserCode = spUserSettings.getString("LoginUserCode","");

        // Both spinners get their adapters before the first load, because subGetData reads their
        // selected positions.
        subActiveness();

        subStatusDll();

        // One-shot initial load; if the kill flag is already set it only hides the progress bar.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) {
                    pbProgressBar.setVisibility(View.GONE);
                    return;
                } else {
                    new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };

        // The handler keeps this instance; the field is reassigned right after in subAutoRefresh,
        // so later removeCallbacks calls target the repeating runnable.
        hdHandler.postDelayed(rnbActivityRefresh, 80);

        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs a fresh load; subGetData rereads the search box, so the current text
                // becomes the filter.
                subSearch();
                // Hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager)   getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

            }
        });

        // Listener to refresh the inbox
        subAutoRefresh();

        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();

        // These setters are static, so the reset to 0 applies to every reader of these values.
        OneSignalNotificationGetSet.setIntItemid(0);
        OneSignalNotificationGetSet.setIntTaskid(0);
        OneSignalNotificationGetSet.setIntDirectNotice(0);
    }

    /**
     * Each run starts a load and reposts itself 180000 ms (three minutes) later; a run that finds
     * the kill flag set returns without reposting, which ends the loop.
     */
    private void subAutoRefresh() {
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) {
                    return;
                } else {
                    new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    hdHandler.postDelayed(this, 180000);
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 180000);
    }

    private void subSearch() {
        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One full load cycle: the background step queries and parses, and the UI step chooses between
     * the disconnect flow, an error toast and binding.
     */
    private class AsynLoadTableListing extends AsyncTask<Void, Void, Void> {

        /**
         * Starts true, so doInBackground always calls subGetData; the field then carries its
         * result to onPostExecute.
         */
        boolean blProcessDone = true;

        /**
         * Runs on the UI thread before the background step; emptying the list here means a failed
         * load leaves nothing stale behind.
         */
        protected void onPreExecute() {
            System.gc();
            pbProgressBar.setVisibility(View.VISIBLE);
            gsDataListing = new ArrayList<>();
        }

        protected Void doInBackground(Void... values) {
            if (blProcessDone) {
                blProcessDone = subGetData();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // soSoapObject is assigned only after the search text passes the illegal-character
            // check, so when that check rejects the text, this test sees the earlier request's
            // result.
            if (soSoapObject == null) {
                pbProgressBar.setVisibility(View.GONE);
                dcDialog = new DisconnectDialog(Inbox.this, false);
                dcDialog.show();
                // Stops the refresh loop and polls every 5 s until the connection returns.
                subReconnect();
                return;
            }
            if (!blProcessDone) {
                Toast.makeText(getApplicationContext(), "Data table error.", Toast.LENGTH_LONG).show();
                pbProgressBar.setVisibility(View.GONE);
                return;
            }
            else {
                subTableListingBind();
            }
            pbProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the inbox query from the settings, spinners and search text, sends it, and parses the
     * rows into a new list. It returns false when the search text is rejected or the call returns
     * null, and true otherwise, including when there are zero rows.
     */
    private boolean subGetData() {

        if (spSystemProcedure.subIllegalCharacter(this, txtSearch, tvSearch)) {
            return false;
        }

        // Every user-supplied value passes through subSqlLiteral so that embedded single quotes
        // are doubled.
        String strFilter = " AND taskdoc='" + subSqlLiteral(strTaskdoc) + "' ";

        // A non-blank search matches as a substring in any of three columns; the N prefix makes
        // the literals Unicode strings in T-SQL.
        if ((!txtSearch.getText().toString().trim().equals(""))) {
            String strSearch = subSqlLiteral(txtSearch.getText().toString().trim());
            strFilter += " AND (jobdocument LIKE N'%" + strSearch +
                    "%' OR jobtitle LIKE N'%" + strSearch +
                    "%' OR usercode LIKE N'%" + strSearch +
                    "%')";
        }

        // Active && Closed
        switch (ddlActiveness.getSelectedItemPosition()) {
            // Position 0 keeps open tasks and 2 keeps closed ones; any other position adds no
            // clause, so both are listed.
            case 0:
                strFilter += " AND taskclose=0";
                break;
            case 2:
                strFilter += " AND taskclose=1";
                break;
        }

        String strUserLiteral = subSqlLiteral(strLoginUserCode);

        String strFrom = "potasks AS a WHERE assignuser=N'" + strUserLiteral + "'" + strFilter;

        // Correlated subquery on the outer alias b; the two counts below split a task's messages
        // into those this user has a messageread row for (messageold) and the rest (messagenew).
        String strMessageRead = "SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strUserLiteral + "'";

        String strCase;

        // Description and status columns depend on the product series
        switch (strProductSeries) {
            // The "SO" series takes its description only for TE and its status for TE, RQ, LS and
            // SA; any other series uses the default branch. A task document with no WHEN branch
            // gets an empty description and status 0.
            case "SO":
                strCase = "CASE a.taskdoc WHEN 'TE' THEN (SELECT taskdscp FROM tmtaskmain WHERE taskid=a.taskid) ELSE '' END";
                strCase += " AS eventdscp, " +
                        "CASE a.taskdoc WHEN 'TE' THEN (SELECT TOP 1 status FROM tmtaskmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) WHEN 'SA' THEN (SELECT TOP 1 approvalstt FROM crminstruct WHERE taskid=a.taskid) ELSE 0 END AS status";
                break;
            default:
                strCase = "CASE a.taskdoc WHEN 'CS' THEN (SELECT eventdscp FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT eventdscp FROM redworkordermain WHERE taskid=a.taskid) ELSE '' END";
                strCase += " AS eventdscp, " +
                        "CASE a.taskdoc WHEN 'CS' THEN (SELECT status FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT status FROM redworkordermain WHERE taskid=a.taskid) WHEN 'EC' THEN (SELECT TOP 1 status FROM hrectrnxmain WHERE taskid=a.taskid) WHEN 'SC' THEN (SELECT TOP 1 status FROM hrsctrnxmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) ELSE 0 END AS status";
                break;
        }

        // With the default limit this yields "SELECT TOP 1000 itemid, taskid, ...", newest
        // submission first.
        strSqlCommand = "SELECT" +
                " TOP " +
                Integer.toString(intQueryResultLimit) +
                " itemid, taskid, datesubmit, jobdocument, jobtitle, usercode, (" +
                "SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strUserLiteral + "') AS tasknotice, " +
                "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (" + strMessageRead + ")) AS messageold, " +
                "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (" + strMessageRead + ")) AS messagenew, " +
                strCase +
                " FROM " + strFrom +
                "  ORDER BY datesubmit DESC";

        // Create the soap object
        SoapObject soRows = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Kept on the activity so onPostExecute can tell a failed request (null) from a data
        // error.
        soSoapObject = soRows;

        // Stop if the request failed
        if (soRows == null) {
            return false;
        }

        int intNumberOfRow = soRows.getPropertyCount();

        if (intNumberOfRow == intQueryResultLimit) {
            Looper.getMainLooper().getThread();
            Thread.currentThread();
        }

        // Compares only with the previous row, so only consecutive rows with the same taskid
        // collapse. For example, taskids 7,7,9,7 keep 7,9,7. Because the tracker starts at 0, a
        // leading row with taskid 0 is skipped as well.
        int intRecordedTaskId = 0; // Control the same task
        int intTaskId; // Get the taskid

        ArrayList<InboxGetSet> gsNewListing = new ArrayList<>();

        for (int intIndex = 0; intIndex < soRows.getPropertyCount(); intIndex++) {

            SoapObject sopProperty = (SoapObject) soRows.getProperty(intIndex);
            // Type is an integer
            intTaskId = Integer.parseInt(sopProperty.getProperty("taskid").toString().trim());

            // Skip repeated rows of the same task
            if (intTaskId != intRecordedTaskId) {
                // Get status
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "status")) {
                    // Reached only when the row has a status property; rows without one are
                    // dropped but still mark their taskid as seen below.
                    String strStatus = sopProperty.getProperty("status").toString().trim();
                    // Position 5 is the all-statuses entry and the default set in subStatusDll.
                    // Any other position keeps only rows whose status parses to that same number,
                    // e.g. position 2 keeps status 2. A non-numeric status throws
                    // NumberFormatException.
                    if ((ddlStatus.getSelectedItemPosition() == 5) || Integer.valueOf(strStatus) == ddlStatus.getSelectedItemPosition()) {
                        // Type is an integer
                        int intTaskNotice = Integer.parseInt(sopProperty.getProperty("tasknotice").toString().trim());
                        String strDatesubmit = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datesubmit").toString().trim());
                        String strJobDocument = sopProperty.getProperty("jobdocument").toString().trim();
                        String strJobTitle = sopProperty.getProperty("jobtitle").toString().trim();
                        String strUserCode = sopProperty.getProperty("usercode").toString().trim();
                        int intItemId = Integer.parseInt(sopProperty.getProperty("itemid").toString().trim());
                        // Add data
                        gsNewListing.add(new InboxGetSet(intTaskNotice, strDatesubmit, strJobDocument, strJobTitle, strUserCode, strStatus, intTaskId, intItemId));
                    }
                }
                // Updated whether or not the row was kept, so repeats of a filtered-out task stay
                // out too.
                intRecordedTaskId = intTaskId;
            }
        }

        // Swapped in only after the whole parse, so the field holds either the empty list from
        // onPreExecute or a complete result.
        gsDataListing = gsNewListing;

        return true;
    }

    /**
     * Doubles single quotes for a SQL string literal, e.g. it's becomes it''s; null becomes an
     * empty string.
     */
    private static String subSqlLiteral(String strValue) {
        return strValue == null ? "" : strValue.replace("'", "''");
    }

    /**
     * Builds a new adapter on every load in single-open swipe mode; clearing scroll listeners
     * first keeps repeated binds from stacking listeners.
     */
    private void subTableListingBind() {
        // Initialize list
        if (gsDataListing.isEmpty()) {
            rcListing.setVisibility(View.GONE);
        } else {
            rcListing.setVisibility(View.VISIBLE);
        }

        InboxRecyclerListing inboxRecyclerListing = new InboxRecyclerListing(this, gsDataListing);
        inboxRecyclerListing.setMode(Attributes.Mode.Single);
        rcListing.setAdapter(inboxRecyclerListing);

        rcListing.clearOnScrollListeners();
        rcListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void subActiveness() {

        strItemList = SystemManagerGS.getStrInboxActiveness();

        ddlActiveness.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Activeness drop down list
        ddlActiveness.post(new Runnable() {
            public void run() {
                ddlActiveness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    private void subStatusDll() {

        strItemList = SystemManagerGS.getStrInboxFilter();

        ddlStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Defaults to position 5, which subGetData treats as no status filter.
        ddlStatus.setSelection(5);

        // Status
        ddlStatus.post(new Runnable() {
            public void run() {
                ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar home icon behaves like the back button.
            case android.R.id.home:
                subBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Back button
    @Override
    public void onBackPressed() {
        subBack();
    }

    /**
     * Stops the refresh loop before launching SystemManager as a fresh task and finishing this
     * activity.
     */
    private void subBack() {
        System.gc();
        // Reset
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        final Intent intent = new Intent(this, SystemManager.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        finish();
    }

    @Override
    public void onPause () {
        super.onPause();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag, then removes and reposts so that exactly one refresh is pending three
        // minutes out; on first start this replaces the one subAutoRefresh posted.
        blnKillRunnable = false;

        hdHandler.removeCallbacks(rnbActivityRefresh);

        hdHandler.postDelayed(rnbActivityRefresh, 180000);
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

        if (timer != null) {
            timer.cancel();
        }

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    /**
     * Replaces any earlier timer and checks connectivity every 5000 ms, starting at once, on the
     * timer's thread. Once connected, it dismisses the dialog, cancels itself and restarts Inbox,
     * whose onCreate begins the loading cycle again.
     */
    private void subReconnect() {
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (spSystemProcedure.isConnected(Inbox.this)) {
                    dcDialog.dismiss();
                    timer.cancel();

                    hdHandler.removeCallbacks(rnbActivityRefresh);
                    blnKillRunnable = true;

                    System.gc();

                    Intent i = new Intent(getApplicationContext(), Inbox.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }, 0, 5000);
    }
}
