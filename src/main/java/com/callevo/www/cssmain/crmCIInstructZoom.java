/*
 * Lists the line items (account, description, quantity, amount and document GST amount) of the
 * document number passed in the strDocno extra. onResume shows a wait dialog and posts a
 * one-second task that runs subTableDataBind once. It also posts a 3-minute task that reloads the
 * list and reposts itself while the kill flag is false. subTableDataBind sends one SQL query
 * through SystemProcedure's web-service adapter and binds the rows through ListViewAdapter1.
 * Pause, stop, destroy and back set the flag and remove pending tasks.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class crmCIInstructZoom extends AppCompatActivity
{
    private DBHelper dbHelper;

    private static SystemProcedure spSystemProcedure;

    private ProgressDialog pdProgressDialog;

    /**
     * Static, so it is shared across instances of this activity; true makes a posted task return
     * without reloading.
     */
    private static Boolean blnKillRunnable;

    private static SharedPreferences spUserSettings;

    private static int intCRMPartyid;
    private static int intIndex;
    private static int intFooter;

    private static String strLoginUserCode;
    private static String strCompcode;
    private static String strSqlCommand;
    /**
     * Document number from the launching intent. It is null when the extra is absent, and
     * String.valueOf then puts the text "null" into the query.
     */
    private static String strDocno;

    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;

    private ListView lvListView1;

    private Handler hdHandler;

    private Runnable rnbActivityRefresh;

    private ArrayList<HashMap<String, String>> alArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crm_ciinstruct_zoom);

        //Sets action bar logo.
        ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        abActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();

        //Instantiates database.
        dbHelper = new DBHelper(this);

        //User Settings.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        //Sets the caption of this form.
        setTitle(dbHelper.getCaption(crmCIInstructZoom.this, "SALESORDER"));

        lvListView1 = findViewById(R.id.lvListView1);

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strCompcode = spUserSettings.getString("strCompcode", "");

        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);

        strDocno = getIntent().getStringExtra("strDocno");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset on each resume so tasks posted below can run after a previous pause set it.
        blnKillRunnable = false;

        hdHandler = new Handler();

        // Runs every 3 minutes, reloading the list and reposting itself until the flag is set. Its
        // field reference is replaced below, so onPause's removeCallbacksAndMessages(null) is what
        // removes it.
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if (blnKillRunnable)
                {
                    return;
                }

                subTableDataBind();

                hdHandler.postDelayed(this, 180000); //180000 = 3 minutes.
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, 180000); //180000 = 3 minutes.

        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(crmCIInstructZoom.this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);

        // One-shot first load after 1 second, which then closes the wait dialog.
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if (blnKillRunnable)
                {
                    return;
                }

                subTableDataBind();

                pdProgressDialog.dismiss();
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
    }

    private void subTableDataBind()
    {
        // Single quotes in the document number are doubled so it stays inside the SQL literal; for
        // example AB'1 becomes AB''1.
        strSqlCommand = "SELECT acctno,itemdscp,quantity,amount,docgstamount FROM crminstruct WHERE docno='"+String.valueOf(strDocno).replace("'", "''")+"'";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIInstructZoom.this, strSqlCommand);

        //strArray Add Column Must Same As SQL Statement Order;
        String[][] strArray = new String[][]{{"acctno", "char"}, {"itemdscp", "char"},
                          {"quantity", "decimal"}, {"amount", "decimal"}, {"docgstamount", "decimal"}};

        intFooter = 0;

        // The field and type pairs in strArray go to both subSoapObjectArrayList and
        // ListViewAdapter1, which build and show one list row per returned record.
        alArrayList = spSystemProcedure.subSoapObjectArrayList(crmCIInstructZoom.this, soSoapObject, strArray, null);

        ListViewAdapter1 laListView = new ListViewAdapter1(crmCIInstructZoom.this, alArrayList, strArray, intFooter);

        lvListView1.setAdapter(laListView);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Removes every pending task on this handler, including the 3-minute reload and the
        // first-load task.
        hdHandler.removeCallbacksAndMessages(null);

        if (pdProgressDialog != null && pdProgressDialog.isShowing())
        {
            pdProgressDialog.dismiss();
        }

        blnKillRunnable = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // onPause has already cleared the handler by this point, so this removes only a task
        // posted since then.
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clear refresh runnable
        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        // finish and then overridePendingTransition, so this close uses the slide-out animation
        // pair.
        crmCIInstructZoom.this.finish();

        crmCIInstructZoom.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
