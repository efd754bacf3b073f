/*
 * Lists the logged-in user's submitted tasks of one task document type, fetched through a remote
 * SQL web service, in a RecyclerView. onCreate reads the "spUserSettings" preferences, sets
 * captions through dbHelper, wires the two filter spinners and the search button, and schedules
 * loads: one after 80 ms, then a repeating one every three minutes. Each load runs
 * AsynLoadTableListing, whose background step calls subGetData to build the query, fetch rows and
 * replace gsDataListing, and whose UI step binds that list. If the fetch returns null, it shows a
 * disconnect dialog and starts subReconnect's polling. blnKillRunnable and the handler callbacks
 * are shared by the lifecycle methods, subBack and subReconnect, which use them to stop the
 * refresh loop.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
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

public class Outbox extends AppCompatActivity {

    private Button btnAdd;
    private DBHelper dbHelper;
    private DisconnectDialog dcDialog;
    private Spinner ddlStatus, ddlActiveness;
    private EditText txtSearch;
    private ImageButton imgBtnSearch;
    /**
     * Row cap read from settings (default 1000), used as the TOP value of the SELECT; the fetched
     * row count can therefore never exceed it.
     */
    private static int intQueryResultLimit;
    private static OneSignalNotificationGetSet oneSignalNotificationGetSet;
    private ProgressBar pbProgressBar;
    /**
     * Result of the latest fetch, shared between the background step and onPostExecute; null there
     * means the web service call failed.
     */
    private static SoapObject soSoapObject;
    private static SystemProcedure spSystemProcedure;
    private static SystemManagerGS gsSystemManager;
    private static SharedPreferences spUserSettings;
    /**
     * strTaskdoc picks the title suffix, the form opened by Add and the taskdoc filter;
     * strSqlCommand is reused for the SELECT and for every INSERT issued while reading rows.
     */
    private static String strProductSeries, strTaskdoc, strLoginUserCode, strSqlCommand;
    private TextView tvStatus, tvActiveness, tvSearch;

    private Handler hdHandler;

    /**
     * Reused by both spinner setup methods; each assigns it before building its adapter, so the
     * two calls must not overlap.
     */
    private static String[] strItemList;

    /**
     * Replaced by subGetData on a background thread and read by subTableListingBind on the UI
     * thread, hence volatile.
     */
    private volatile ArrayList<OutboxGetSet> gsDataListing;
    private ProgressDialog pdProgressDialogTableBind;
    private RecyclerView rcListing;
    private Runnable rnbActivityRefresh;
    private Timer timer;

    /**
     * When true, queued refresh runnables stop instead of loading or reposting.
     */
    private boolean blnKillRunnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(Outbox.this);
        gsSystemManager = new SystemManagerGS();
        spUserSettings = getApplicationContext().getSharedPreferences(
                "spUserSettings", 0);

        hdHandler = new Handler();

        strTaskdoc = spUserSettings.getString("strTaskdoc", "");

        // Title is the "Outbox" caption, " - ", then the caption for WO, TE or LS; for example
        // "TE" gives the Outbox caption followed by the TASKENTRY caption, and any other code
        // leaves the suffix empty.
        setTitle(dbHelper.getCaption(Outbox.this, "Outbox") + " - " + ((strTaskdoc.equals("WO")) ?
                dbHelper.getCaption(Outbox.this, "WORKORDER") : (strTaskdoc.equals("TE")) ?
                dbHelper.getCaption(Outbox.this, "TASKENTRY") :
                (strTaskdoc.equals("LS")) ? dbHelper.getCaption(Outbox.this, "LEAVESUBMISSION") : ""));

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvActiveness = (TextView) findViewById(R.id.tvActiveness);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);
        ddlActiveness = (Spinner) findViewById(R.id.ddlActiveness);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        pbProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);

        //setting recycle view listing
        rcListing = (RecyclerView) findViewById(R.id.rcListing);
        rcListing.setLayoutManager(new LinearLayoutManager(this));

        gsDataListing = new ArrayList<>();

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        btnAdd.setText(dbHelper.getCaption(Outbox.this, "ADD"));
        tvStatus.setText(dbHelper.getCaption(Outbox.this, "FILTER"));
        tvActiveness.setText(dbHelper.getCaption(Outbox.this, "ACTIVENESS"));
        tvSearch.setText(dbHelper.getCaption(Outbox.this, "SEARCH"));
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        System.gc();

        // Both spinners get their adapters here; their selection listeners are attached later in
        // posted runnables, so each later selection change starts a load.
        subActiveness();
        subStatusDll();

        // On Start
        blnKillRunnable = false;
        // One-shot initial load 80 ms after creation; if the activity was already stopped by then,
        // it only hides the progress bar.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable) {
                    pbProgressBar.setVisibility(View.GONE);
                } else {
                    new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 80);

        // Loop load rcListing every 3 minutes
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable) {
                    return;
                } else {
                    new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Reposts itself every 180000 ms (1000 * 60 * 3) while the flag stays false.
                    hdHandler.postDelayed(this, (1000 * 60 * 3));

                }
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, (1000 * 60 * 3));

        // On Click

        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search uses the same load path; the text box is read inside subGetData, then the
                // keyboard is hidden.
                subSearch();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdProgressDialogTableBind = ProgressDialog.show(Outbox.this, "",
                        dbHelper.getCaption(Outbox.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                System.gc(); // Request garbage collection

                // Sets intFormEditMode to 1 in the shared settings before the entry form starts.
                spUserSettings.edit().putInt("intFormEditMode", 1).apply();

                // Opens the form matching strTaskdoc; for any other code no activity starts and
                // the progress dialog stays shown until cancelled.
                switch (strTaskdoc) {
                    case "WO":
                        // WO opens WorkOrder with strWorkorder="outbox" and the caller's simple
                        // class name, clearing the task so this screen is not left behind.
                        Intent intURL = new Intent(Outbox.this, WorkOrder.class);
                        intURL.putExtra("strWorkorder", "outbox");
                        intURL.putExtra("activity", Outbox.this.getClass().getSimpleName());
                        intURL.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intURL);
                        break;
                    case "TE":
                        startActivity(new Intent(Outbox.this, TaskEntry.class)
                                .putExtra("activity", Outbox.this.getClass().getSimpleName()));
                        break;
                    case "LS":
                        startActivity(new Intent(Outbox.this, LeaveSubmission.class)
                                .putExtra("activity", "Outbox")
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                }
            }
        });

        // Resets the static notification item, task and direct-notice ids to 0 when this screen
        // opens.
        oneSignalNotificationGetSet = new OneSignalNotificationGetSet();
        OneSignalNotificationGetSet.setIntItemid(0);
        OneSignalNotificationGetSet.setIntTaskid(0);
        OneSignalNotificationGetSet.setIntDirectNotice(0);
    }

    private void subSearch() {
        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds and runs the listing query and fills gsDataListing; returns false when
     * subIllegalCharacter flags the search text or the fetch returns null, true otherwise. It runs
     * on a background thread but reads the spinners and the search box.
     */
    private boolean subGetData() {
        if (spSystemProcedure.subIllegalCharacter(Outbox.this, txtSearch, tvSearch)) {
            return false;
        }

        // Holds the previous row's taskid so consecutive rows with the same taskid yield one
        // entry; only adjacent repeats in the datesubmit order are dropped.
        int TaskId = 0;
        String strTempWhere = " AND taskdoc='" + strTaskdoc + "' ";

        if (!txtSearch.getText().toString().trim().equals("")) {
            // The trimmed search text, with each single quote doubled, is matched with LIKE
            // against jobdocument, jobtitle and assignuser; empty text adds no clause.
            strTempWhere += " AND (jobdocument LIKE '%" + txtSearch.getText().toString().trim().replace("'", "''") + "%' OR jobtitle LIKE '%" + txtSearch.getText().toString().trim().replace("'", "''") + "%' OR assignuser LIKE '%" + txtSearch.getText().toString().trim().replace("'", "''") + "%')";
        }

        // Activeness position 0 keeps open tasks (taskclose=0), 2 keeps closed ones, and 1 adds no
        // clause so both appear.
        switch (ddlActiveness.getSelectedItemPosition()) {
            case 0:
                strTempWhere += " AND taskclose=0";
                break;
            case 2:
                strTempWhere += " AND taskclose=1";
                break;
        }

        // The "SO" series derives eventdscp and status from TE, RQ, LS and SA tables, every other
        // series from CS, WO, EC, SC, RQ and LS; an unmatched taskdoc yields status 0 and an empty
        // eventdscp.
        switch (strProductSeries){
            case "SO":
                // tasknotice counts this user's notice rows for the task, messageold counts task
                // messages this user has read, and messagenew counts the rest.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobdocument, jobtitle, assignuser, " +
                        "(SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, " +
                        "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode
                        + "')) AS messageold, " +
                        "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode
                        + "')) AS messagenew, CASE a.taskdoc WHEN 'TE' THEN (SELECT taskdscp FROM tmtaskmain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, " +
                        "CASE a.taskdoc WHEN 'TE' THEN (SELECT TOP 1 status FROM tmtaskmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) WHEN 'LS' THEN " +
                        "(SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) WHEN 'SA' THEN (SELECT TOP 1 approvalstt FROM crminstruct WHERE taskid=a.taskid) ELSE 0 END AS status " +
                        "FROM potasks AS a WHERE usercode=N'" + strLoginUserCode + "'" + strTempWhere +
                        " ORDER BY datesubmit DESC";
                break;

            default:
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobdocument, jobtitle, assignuser, " +
                        "(SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, " +
                        "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode
                        + "')) AS messageold, " +
                        "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode
                        + "')) AS messagenew, CASE a.taskdoc WHEN 'CS' THEN (SELECT eventdscp FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT eventdscp FROM redworkordermain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, " +
                        "CASE a.taskdoc WHEN 'CS' THEN (SELECT status FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT status FROM redworkordermain WHERE taskid=a.taskid) WHEN 'EC' THEN (SELECT TOP 1 status FROM hrectrnxmain WHERE taskid=a.taskid) WHEN 'SC' THEN (SELECT TOP 1 status FROM hrsctrnxmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) " +
                        "WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) ELSE 0 END AS status " +
                        "FROM potasks AS a WHERE usercode=N'" + strLoginUserCode + "'" + strTempWhere +
                        " ORDER BY datesubmit DESC";
        }

        // Stored in the shared field so onPostExecute can tell a failed fetch from an empty
        // result.
        SoapObject soResult = spSystemProcedure.subWSSqlDataAdapter(Outbox.this, strSqlCommand);
        soSoapObject = soResult;
        ArrayList<OutboxGetSet> lstRows = new ArrayList<>();
        if (soResult == null) {
            return false;
        } else {
            if(soResult.getPropertyCount() == intQueryResultLimit){
                Looper.getMainLooper().getThread();
                Thread.currentThread();
            }

            for (int intIndex = 0; intIndex < soResult.getPropertyCount(); intIndex++) {
                SoapObject sopProperty = (SoapObject) soResult.getProperty(intIndex);
                int intTempNumber = Integer.parseInt(sopProperty.getProperty("taskid")
                        .toString().trim());

                // A row whose taskid equals the previous row's is skipped entirely.
                if (intTempNumber != TaskId) {
                    String strTempString = sopProperty.getProperty("status").toString().trim();
                    // Status position 5 means all; otherwise the numeric status must equal the
                    // spinner position, e.g. position 2 keeps rows whose status is "2". A
                    // non-numeric status throws NumberFormatException here.
                    if (ddlStatus.getSelectedItemPosition() == 5 || Integer.valueOf(strTempString) == ddlStatus.getSelectedItemPosition()) {
                        // A zero notice count makes this load insert a potasksnotice row for the
                        // task and user; the insert's result is not checked.
                        if (sopProperty.getProperty("tasknotice").toString().trim().equals("0")) {
                            strSqlCommand = "INSERT INTO potasksnotice VALUES (" +
                                    String.valueOf(intTempNumber) + ", N'" +
                                    strLoginUserCode + "')";

                            spSystemProcedure.subWSSqlDataAdapter(Outbox.this, strSqlCommand);
                        }

                        String strDateSubmit = spSystemProcedure.dateSoapObjectTODMY(
                                sopProperty.getProperty("datesubmit").toString().trim());
                        String strJobdocument = sopProperty.getProperty("jobdocument")
                                .toString().trim();
                        String strJobTitle = sopProperty.getProperty("jobtitle")
                                .toString().trim();
                        String strAssignUser = sopProperty.getProperty("assignuser")
                                .toString().trim();

                        // itemid must parse as an integer, like taskid above, or the load throws.
                        int intItemId = Integer.parseInt(sopProperty.getProperty("itemid")
                                .toString().trim());

                        lstRows.add(new OutboxGetSet(strDateSubmit, strJobdocument, strJobTitle, strAssignUser,
                                strTempString, intTempNumber, intItemId));
                    }

                    // Updated even when the status filter rejected the row, so its repeats are
                    // still skipped.
                    TaskId = intTempNumber;
                }
            }
        }

        // The whole list is swapped in one assignment after all rows are read.
        gsDataListing = lstRows;

        return true;
    }

    /**
     * One load cycle; a new instance is created for each load, and blProcessDone carries
     * subGetData's result to onPostExecute.
     */
    private class AsynLoadTableListing extends AsyncTask<Void, Void, Void> {
        boolean blProcessDone = true;

        @Override
        protected void onPreExecute() {
            System.gc();

            pbProgressBar.setVisibility(View.VISIBLE);

            // Empties the current list on the UI thread before the background fetch starts.
            gsDataListing.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!blProcessDone) {
                return null;
            }

            blProcessDone = subGetData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A failed fetch shows the disconnect dialog and starts polling, then falls through;
            // since subGetData also returned false, the error toast shows as well.
            if (soSoapObject == null) {
                pbProgressBar.setVisibility(View.GONE);

                dcDialog = new DisconnectDialog(Outbox.this, false);
                dcDialog.show();

                subReconnect();
            }

            // A false result also comes from the illegal-character check, in which case
            // soSoapObject still holds the previous fetch and only the toast appears.
            if (!blProcessDone) {
                Toast.makeText(getApplicationContext(), "Data table error.",
                        Toast.LENGTH_LONG).show();

                return;
            }

            //recycler view adapter
            subTableListingBind();

            pbProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list when empty and builds a fresh adapter over a copy of gsDataListing, so a
     * later clear or swap by another load does not change the rows the adapter holds.
     */
    private void subTableListingBind() {

        if (gsDataListing.isEmpty()) {
            rcListing.setVisibility(View.GONE);

        } else {
            rcListing.setVisibility(View.VISIBLE);
        }

        OutboxRecyclerListing adapter = new OutboxRecyclerListing(Outbox.this, new ArrayList<>(gsDataListing));
        // Single swipe mode lets only one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);

        rcListing.setAdapter(adapter);

        // Clearing first keeps repeated binds from stacking scroll listeners.
        rcListing.clearOnScrollListeners();
        rcListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }
        });

    }

    /**
     * Fills the three activeness captions; their positions 0, 1 and 2 are the ones subGetData maps
     * to the taskclose clause.
     */
    private void subActiveness() {
        strItemList = SystemManagerGS.getStrInboxActiveness();

        strItemList[0] = dbHelper.getCaption(Outbox.this, "EXCLUDECLOSEDTASK");
        strItemList[1] = dbHelper.getCaption(Outbox.this, "INCLUDECLOSEDTASK");
        strItemList[2] = dbHelper.getCaption(Outbox.this, "ONLYCLOSEDTASK");

        ddlActiveness.setAdapter(new ArrayAdapter<>(Outbox.this,
                android.R.layout.simple_spinner_dropdown_item, strItemList));

        // The listener is attached in a posted runnable, after the adapter is set; each later
        // selection starts a new load.
        ddlActiveness.post(new Runnable() {
            @Override
            public void run() {
                ddlActiveness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                               long l) {
                        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Fills the status filter; position 5 is the "ALL" entry that subGetData treats as no status
     * filter.
     */
    private void subStatusDll() {
        strItemList = SystemManagerGS.getStrInboxFilter();
        ddlStatus.setAdapter(new ArrayAdapter<>(Outbox.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Set to ALL
        ddlStatus.setSelection(5);

        ddlStatus.post(new Runnable() {
            @Override
            public void run() {
                ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Stops the three-minute loop while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    /**
     * Clears the kill flag and restarts the loop after three minutes; removing first leaves only
     * one pending copy, since onCreate already posted it.
     */
    @Override
    public void onResume() {
        super.onResume();

        blnKillRunnable = false;
        hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler.postDelayed(rnbActivityRefresh, (1000 * 60 * 3));
    }

    @Override
    public void onStop() {
        super.onStop();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    /**
     * Also cancels the reconnect timer, if one is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    @Override
    public void onBackPressed() {
        subBack();
    }

    /**
     * The action bar home button leaves the same way as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                subBack();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops refreshing, opens SystemManager in a cleared task and finishes this activity.
     */
    private void subBack() {
        System.gc();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        Intent intent = new Intent(Outbox.this, SystemManager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * Stops the refresh loop, replaces any running timer, and checks connectivity immediately and
     * then every 5000 ms.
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
                // On reconnection it dismisses the dialog, stops polling and restarts Outbox with
                // a cleared task, which runs onCreate and its loads again.
                if (spSystemProcedure.isConnected(Outbox.this)) {
                    dcDialog.dismiss();

                    timer.cancel();

                    blnKillRunnable = true;
                    hdHandler.removeCallbacks(rnbActivityRefresh);

                    System.gc();

                    Intent intURL = new Intent(getApplicationContext(), Outbox.class);
                    intURL.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intURL);
                }
            }
        }, 0, 5000); // check the connection every 5 seconds
    }
}
