/*
 * Shows the logged-in user's task messages in a list, reloads it on a timer, and opens the
 * matching module when a row is tapped. onCreate reads the user code and connection settings from
 * the spUserSettings preferences. onResume shows a progress dialog, runs a first load after one
 * second, and schedules a reload every three minutes; both call subTableBind. subTableBind queries
 * the web service through SystemProcedure, formats one text line per message, and keeps one row
 * per task id. It also fills a MatrixCursor whose rows line up with the list positions. A tap
 * stores the task id, item id and edit mode in the preferences, then starts another activity;
 * onPause, onStop, onDestroy and onBackPressed stop the timer by removing the refresh callback and
 * setting blnKillRunnable.
 */
package com.callevo.www.cssmain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Message extends AppCompatActivity {

    //User defined class
    public DBHelper dbHelper;
    /**
     * Web-service helper, created anew in each onCreate and used by subTableBind for both queries,
     * the result checks, the list conversion and the date formatting.
     */
    public static SystemProcedure spSystemProcedure;
    /**
     * Preference store read for login and connection values, and written on a row tap with
     * intTaskid, intItemid and intFormEditMode.
     */
    public static SharedPreferences spUserSettings;

    //Preference Key
    public static String strCompcode;
    public static String strDeptcode;
    /**
     * Filled from LoginUserCode in onCreate with an empty default, so it is never null when
     * subTableBind calls replace on it.
     */
    public static String strLoginUserCode;
    public static String strServer;
    public static String strDatabaseName;
    public static String strAppCompcodeTable;
    public static String strDeptcodeTable;
    public static String strTaskdoc;
    public static String strTrnxmainTable;
    public static String strWebservice;
    public static String strProductSeries;

    /**
     * Stop flag read by both posted runnables; every teardown path sets it true and onResume
     * resets it, so a callback still queued returns without reloading.
     */
    private boolean blnKillRunnable = false;
    public Runnable rnbActivityRefresh;
    public Handler hdHandler;
    /**
     * Shown in onResume and dismissed either by the initial-load runnable or by onPause.
     */
    private ProgressDialog pdProgressDialog;

    //ListView
    public ListView lvListView1;
    public ImageView ivImageView;
    public TextView tvTextView;
    public static String[] strItemList;
    /**
     * Passed to ListViewAdapter2; subTableBind sets it to 0 before each build.
     */
    public static int intHeader;
    /**
     * Static loop counter shared by every loop in subTableBind; each loop resets it, so no value
     * carries from one loop to the next.
     */
    public static int intDataRowIndex;
    /**
     * Holds taskid, itemid and taskdoc in the same order as the adapter's list, so a clicked
     * position addresses the matching row.
     */
    public MatrixCursor csrCursor;
    public static int intQueryResultLimit;

    //SQL Query
    public static String strSqlCommand;
    public static PropertyInfo piPropertyInfo;
    public static SoapObject soSoapObject;
    /**
     * Current result row, reassigned inside the subTableBind loops.
     */
    public static SoapObject sopProperty;
    public static int intIndex;

    //Dropdownlist
    public Spinner ddlStatus;
    public static String[] strParameter;
    public static String strDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        //Set menu bar logo
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        //Retrieve login user Preference Data
        final Context context = getApplicationContext();
        // The same private store later receives the ids and edit mode written by the row click
        // handler.
        spUserSettings = context.getSharedPreferences("spUserSettings", Activity.MODE_PRIVATE);

        // The title text comes from DBHelper's caption lookup for the key MESSAGE.
        setTitle(dbHelper.getCaption(Message.this,"MESSAGE"));

        //ListView
        lvListView1 = findViewById(R.id.lvListView1);

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer= spUserSettings.getString("strServer", "");
        strDatabaseName= spUserSettings.getString("strDatabaseName", "");

    }

    //Set tableHeader by columnName Line1,2,3,4,5 and bind data for dataTable using DataColumn and DataRow
    private void subTableBind() {
        //Un-used allocated memory if not used
        System.gc();

        //Escape quotes so the user code cannot alter the SQL statement
        String strUserCode = strLoginUserCode.replace("'", "''");

        //Get Message Retention days.
        strSqlCommand = "SELECT pooldmessagedisplay FROM users WHERE usercode=N'" + strUserCode + "'";
        // Reads the user's message retention setting; if the result fails the check on
        // pooldmessagedisplay, the method returns before the adapter is replaced, so any earlier
        // list stays on screen.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(Message.this, strSqlCommand);
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "pooldmessagedisplay")) {
            return;
        }

        // First column of the first row, inserted unquoted as a day count; for example a value of
        // 7 makes GETDATE()-7 a cutoff one week back.
        String strDay = ((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString();

        // Selects non-empty messages on tasks the user owns or is assigned to, keeping those this
        // user has not read (no messageread row) or those submitted within the retention days. The
        // messageread column is the read count, so sorting by it puts unread rows first, newest
        // first within each group.
        strSqlCommand = "SELECT 0 AS num1, 0 AS num2, a.*, b.itemid AS poitemid, b.modulepage, b.jobdocument, b.jobtitle, b.taskdoc, (SELECT COUNT(*) FROM messageread WHERE messageid=a.itemid AND usercode=N'"
                + strUserCode + "') AS messageread  FROM messagelog AS a, potasks AS b WHERE a.taskid=b.taskid AND (b.usercode=N'"
                + strUserCode + "' OR b.assignuser=N'" + strUserCode
                + "') AND message>'' AND ((SELECT COUNT(*) FROM messageread WHERE messageid=a.itemid AND usercode=N'"
                + strUserCode + "')=0 OR a.datesubmit>=GETDATE()-"+strDay+") ORDER BY messageread, a.datesubmit DESC";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(Message.this, strSqlCommand);
        // When the check on itemid fails, the method returns here and the previous adapter and
        // click listener stay in place.
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            return;
        }
                                                                                                                 //<-- Hidden column to use for filter
        String[][] strArrayTableHeader = new String[][]{{"num1", "int"}, {"jobdocument", "char"}, {"taskid", "int"}, {"poitemid", "int"}, {"taskdoc", "char"}};
        String[][] strArrayTableHeaderAddImageView = null;

        intHeader = 0;
        //Convert soapObject data into ArrayList
        ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(
                Message.this,
                soSoapObject,                   // <-- Stores the selected data
                strArrayTableHeader,            // <-- Stores the UI alias
                strArrayTableHeaderAddImageView
        );

        int p;
        // The loops below pair list entry i with SOAP row i, so the first entry is removed to
        // bring the two into step.
        alArrayList.remove(0);

        // Runs to the SOAP row count, so the list must hold at least that many entries after the
        // removal above.
        for (intDataRowIndex = 0; intDataRowIndex < soSoapObject.getPropertyCount(); intDataRowIndex++) {
            HashMap<String, String> hashMapItem = alArrayList.get(intDataRowIndex);
            sopProperty = (SoapObject) soSoapObject.getProperty(intDataRowIndex);

            // Count from the subquery; 0 means this user has no read record for the message.
            int unread= Integer.parseInt(sopProperty.getProperty("messageread").toString().trim());
            String jobdocument=sopProperty.getProperty("jobdocument").toString().trim();
            String jobtitle=sopProperty.getProperty("jobtitle").toString().trim();
            String sender= sopProperty.getProperty("sender").toString().trim();
            String datesubmit=spSystemProcedure.dateSoapObjectToDMYTime(sopProperty.getProperty("datesubmit").toString().trim());
            String message=sopProperty.getProperty("message").toString().trim();
            // Long text is cut to 46 characters plus an ellipsis, so a 60-character message shows
            // as 49 characters; text of 50 characters or fewer is kept whole.
            if (message.length() > 50) {
                message = message.substring(0, 46)+"...";
            }
            StringBuilder sbList = new StringBuilder();
            // Unread rows get a dark blue heading and read rows a black one.
            if (unread == 0) {
                sbList.append("<Font Color=Darkblue><Strong>");
            } else {
                sbList.append("<Font Color=Black><Strong>");
            }
            sbList.append(jobdocument + " " + jobtitle)
                    .append("</Font></Strong>")
                    .append("<br>")
                    .append(sender)
                    .append("&nbsp;&nbsp;")
                    .append("<Font Color=Gray>" + datesubmit + "</Font>")
                    .append("<br>")
                    .append("<Font Color=Gray>" + message + "</Font>");
            // Html.fromHtml parses the markup and toString keeps only its text, so Column1 holds
            // the title, sender, date and message, with each br tag turned into a line break.
            hashMapItem.put("Column1", Html.fromHtml(sbList.toString()).toString());
        }

        // Replaces the num1 placeholder in Column0 with 0 for unread or 1 for read; the duplicate
        // pass below overwrites later repeats with -1.
        for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++){
            sopProperty = (SoapObject) soSoapObject.getProperty(intDataRowIndex);
            p=Integer.parseInt(sopProperty.getProperty("messageread").toString().trim());
            HashMap<String, String> hashMapItem = alArrayList.get(intDataRowIndex);
            if(p==0) {
                hashMapItem.put("Column0", "0");
            } else {
                hashMapItem.put("Column0", "1");
            }
        }

        //If duplicate, set the strColumn0 value to -1
        for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
            // Any later row with the same Column2 taskid is marked -1, so for taskids 12, 15, 12
            // the third row is marked. Given the query order, the row kept for each task is the
            // first unread or newest one.
            String p1 = alArrayList.get(intDataRowIndex).get("Column2");
            for(int intd=(intDataRowIndex+1);intd<alArrayList.size();intd++){
                if((alArrayList.get(intd).get("Column2")).equals(p1)){
                    alArrayList.get(intd).put("Column0", "-1");
                }
            }
        }

        //Remove duplicate data
        for (intDataRowIndex = alArrayList.size() - 1; intDataRowIndex >= 0; intDataRowIndex--) {
            String p1=alArrayList.get(intDataRowIndex).get("Column0");
            if(p1.equals("-1")){

                alArrayList.remove(intDataRowIndex);
            }
        }

        //MatrixCursor
        csrCursor = new MatrixCursor(new String[] {"taskid", "itemid", "taskdoc"});

        //Loop data into matrixCursor
        for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
            // Commas are stripped so a grouped value such as 1,024 becomes 1024 and parses when a
            // row is tapped.
            String strColumn0= alArrayList.get(intDataRowIndex).get("Column2").replace(",","");
            String strColumn2= alArrayList.get(intDataRowIndex).get("Column3").replace(",","");
            // Kept as is, because the click handler switches on this exact code.
            String strColumn3= alArrayList.get(intDataRowIndex).get("Column4");

            //matrixCursor
            csrCursor.addRow(new String[] {strColumn0,strColumn2,strColumn3});
        }

        //To hide original taskid & itemid from display
        for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
            // The ids now live only in the cursor, leaving Column0 and Column1 in each map for the
            // adapter to show.
            HashMap<String,String> mMap = alArrayList.get(intDataRowIndex);
            mMap.remove("Column2");
            mMap.remove("Column3");
            mMap.remove("Column4");
        }

        //Create and assign adapter to ListView
        ListViewAdapter2 mAdapter = new ListViewAdapter2(
                Message.this,
                alArrayList,
                strArrayTableHeader,
                intHeader);

        lvListView1.setAdapter(mAdapter);

        // Attached again on each reload; it reads the shared csrCursor, so a tap always uses the
        // rows from the latest bind.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // The row, its image and its text are all painted yellow to mark the tapped item.
                view.setBackgroundColor(Color.YELLOW);

                //To get LISTVIEW's Child ImageView
                ivImageView = view.findViewById(R.id.ivImageView0);
                ivImageView.setBackgroundColor(Color.YELLOW);

                //To get LISTVIEW's Child TextView
                tvTextView = view.findViewById(R.id.tvTextView1);
                tvTextView.setBackgroundColor(Color.YELLOW);

                //matrixCursor
                csrCursor.moveToPosition(position);
                // The position indexes the filtered list, which equals the cursor row because both
                // were built from the same entries in the same order.
                int i=Integer.parseInt(csrCursor.getString(0));
                // Each apply updates the in-memory preferences at once and writes to disk in the
                // background, so the values are readable by the next activity.
                spUserSettings.edit().putInt("intTaskid",i).apply();
                spUserSettings.edit().putInt("intItemid",Integer.parseInt(csrCursor.getString(1))).apply();

                String taskdoc = csrCursor.getString(2);
                // Edit mode 3 is stored for the screen that opens next.
                spUserSettings.edit().putInt("intFormEditMode",3).apply();

                System.gc();//Un-used allocated memory if not used

                //Open the module matching the task document type
                switch (taskdoc) {
                    // Each code starts one activity with CLEAR_TOP and CLEAR_TASK and passes this
                    // class's simple name as the activity extra. WO also passes
                    // strWorkorder=message, and a taskdoc matching no case opens nothing.
                    case "WO": {
                        Intent workRequestIntent = new Intent(Message.this,WorkOrder.class);
                        workRequestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        workRequestIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        workRequestIntent.putExtra("strWorkorder","message");
                        startActivity(workRequestIntent);
                        break;
                    }
                    case "CS": {
                        Intent soEntryIntent = new Intent(Message.this, RedhdCustomerService.class);
                        soEntryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        soEntryIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        startActivity(soEntryIntent);
                        break;
                    }
                    case "TE": {
                        Intent inseIntent = new Intent(Message.this, TaskEntry.class);
                        inseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        inseIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        startActivity(inseIntent);
                        break;
                    }
                    case "RQ": {
                        Intent purchaseRequestIntent = new Intent(Message.this,PurchaseApproval.class);
                        purchaseRequestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        purchaseRequestIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        startActivity(purchaseRequestIntent);
                        break;
                    }
                    case "LS": {
                        Intent soEntryIntent = new Intent(Message.this, LeaveApproval.class);
                        soEntryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        soEntryIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        startActivity(soEntryIntent);
                        break;
                    }
                    case "SA": {
                        Intent soEntryIntent = new Intent(Message.this, SalesApproval.class);
                        soEntryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        soEntryIntent.putExtra("activity", Message.this.getClass().getSimpleName());
                        startActivity(soEntryIntent);
                        break;
                    }
                }
            }
        });

    }

    //OVERRIDE SUB
    //Automatic screen refreshing
    @Override
    public void onResume() {
        super.onResume();

        blnKillRunnable = false;

        // A new handler is made on each resume; the teardown methods remove only
        // rnbActivityRefresh, and the kill flag stops the initial-load runnable.
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable == true) {
                    return;
                }
                //BIND DATA TO GRID
                subTableBind();

                // Reposts itself after each bind, giving a reload every 180000 ms, that is three
                // minutes, until the callback is removed or the flag is set.
                hdHandler.postDelayed(this, 180000);

            }
        };
        // The first timed reload comes three minutes after resume; the one-second initial load
        // below fills the list before then.
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(Message.this,"PLEASEWAIT.."));

        Runnable rnbInitialLoad = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable == true) {
                    pdProgressDialog.dismiss();
                    return;
                }

                subTableBind();

                pdProgressDialog.dismiss();
            }
        };
        // If the screen is paused before this runs, the flag makes it only dismiss the dialog and
        // skip the query.
        hdHandler.postDelayed(rnbInitialLoad, 1000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up/Home button is handled, routed to onBackPressed; any other item returns
        // false.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    //Activity OnPause
    @Override
    public void onPause() {
        super.onPause();
        // The initial-load runnable may still be queued, but the flag set next makes it return
        // early.
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
        // Closes the dialog if the activity is paused before the first load finishes.
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) pdProgressDialog.dismiss();
    }

    //Activity OnStop
    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    //Activity OnDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    //Button Back key is pressed
    @Override
    public void onBackPressed() {
        // After the default back handling, this also starts SystemManager and finishes the
        // activity.
        super.onBackPressed();

        System.gc();//Un-used allocated memory if not used

        //Screen refreshing when not in use
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        //Go back to SystemManager Page
        Intent systemManagerIntent = new Intent(Message.this, SystemManager.class);
        // CLEAR_TOP brings back an existing SystemManager in the task and closes the activities
        // above it.
        systemManagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(systemManagerIntent);
        finish();
    }

    private void subAutoRefresh() {
    }
}
