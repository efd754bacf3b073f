/*
 * Shows the cash deposit slips of one department in a swipeable list and lets the user open a slip
 * or start a new one. The department spinner is filled on each resume, and picking a department
 * stores it in preferences and starts an AsynLoadTableListing task. That task builds an SQL query,
 * sends it through spSystemProcedure on a background thread, then turns each returned SoapObject
 * row into a CashDepositSlipGetSet in gsDataListing and rebinds the RecyclerView. The blAsyn flag
 * and atLatestLoad together make sure only the newest load, started while the screen is still
 * open, updates the list.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class CashDepositSlip extends AppCompatActivity  {
    /**
     * Set true when a load starts and false on leaving the screen; onPostExecute drops its result
     * while this is false.
     */
    private static boolean blAsyn;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static SystemManagerGS gsSystemManager;
    private ProgressBar pbProgressBar;
    /**
     * intIndex is a shared loop counter, used by both the spinner preselection and the row
     * conversion, all on the main thread.
     */
    private static int intIndex,intQueryResultLimit;
    private static SoapObject soSoapObject,sopProperty;
    private static String strSqlCommand,strSelDeptCode;
    private TextView tvDeptcode;
    private Button btnAdd;
    private Spinner ddlDeptcode;
    private static String[] aryDeptCode;
    private RecyclerView rcListing;
    private ArrayList<CashDepositSlipGetSet> gsDataListing;
    /**
     * The most recently started load; results from any older task are discarded.
     */
    private AsynLoadTableListing atLatestLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_deposit_slip);

        tvDeptcode = findViewById(R.id.tvDeptcode);
        ddlDeptcode = findViewById(R.id.ddlDeptcode);
        pbProgressBar = findViewById(R.id.pbProgressBar);
        btnAdd = findViewById(R.id.btnAdd);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();
        rcListing=findViewById(R.id.rcListing);
        rcListing.setLayoutManager(new LinearLayoutManager(this));

        setTitle(dbHelper.getCaption(this,"CashDepositSlip"));

        // Defaults to 1000 when no limit has been saved.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit",1000);
        // An empty string means no department was saved, so the spinner keeps its first entry.
        strSelDeptCode=spUserSettings.getString("strDeptcode", "");

        tvDeptcode.setText(dbHelper.getCaption(this,"PHASECODE"));

        gsDataListing = new ArrayList<>();
        // Department codes come from SystemManagerGS and are loaded once per activity creation.
        aryDeptCode = SystemManagerGS.getStrDeptddlList();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subAdd();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        subDeptcodeDll();
    }

    /**
     * Runs on every resume, so the adapter and listener are set up again each time. The list is
     * loaded only through this listener.
     */
    private void subDeptcodeDll() {
        ddlDeptcode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, aryDeptCode));
        // Selects the saved department by exact string match. For example, with saved "D2" and
        // codes {"D1","D2"}, the loop stops at index 1.
        if (!strSelDeptCode.equals("")) {
            for (intIndex = 0; intIndex < aryDeptCode.length; intIndex++) {
                if (aryDeptCode[intIndex].equals(strSelDeptCode)) {
                    ddlDeptcode.setSelection(intIndex);
                    break;
                }
            }
        }
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Saves the trimmed choice so the next visit preselects it. It also starts a
                    // new load, so every selection runs a fresh query.
                    spUserSettings.edit().putString("strDeptcode", adapterView.getSelectedItem().toString().trim()).apply();
                    new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
    }

    /**
     * A new adapter is built over the same gsDataListing on each bind, and the RecyclerView is
     * hidden while that list is empty.
     */
    private void subTableListingBind() {
        if (gsDataListing.isEmpty()) {
            rcListing.setVisibility(View.GONE);
        } else {
            rcListing.setVisibility(View.VISIBLE);
        }

        final CashDepositSlipRecyclerListing adapter = new CashDepositSlipRecyclerListing(this, gsDataListing);
        // Single mode lets at most one row be swiped open at a time.
        adapter.setMode(Attributes.Mode.Single);
        rcListing.setAdapter(adapter);
        // Old listeners are cleared first, so repeated binds don't stack scroll listeners.
        rcListing.clearOnScrollListeners();
        rcListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView","onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Opens the detail screen in add mode, with empty document number and item id and the current
     * department. Row taps in CashDepositSlipRecyclerListing send "view" instead.
     */
    private void subAdd() {
        System.gc();
        Intent goZoom = new Intent(CashDepositSlip.this, CashDepositSlipZoom.class);
        goZoom.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        goZoom.putExtra("docnum", "").putExtra("deptcode", strSelDeptCode).putExtra("itemid", "").putExtra("condition", "add");
        startActivity(goZoom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The toolbar home arrow takes the same path as the back key, and true is returned
                // to mark the item handled.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        System.gc();
        // Clearing the flag makes any load still running skip its UI update after this screen is
        // left.
        blAsyn=false;
        Intent goSystemManager = new Intent(CashDepositSlip.this, SystemManager.class);
        // Returns to SystemManager in a cleared task and finishes this screen, so back does not
        // come back here.
        goSystemManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goSystemManager);
        finish();
    }

    /**
     * Each instance runs one department query. onPreExecute and onPostExecute run on the main
     * thread, and doInBackground does the network call.
     */
    private class AsynLoadTableListing extends AsyncTask<Void, Void, Void> {
        String strDeptCode,strDocno,strAmount,strDateAdd,strItemid;
        String strQueryDeptCode;
        SoapObject soResult;

        @Override
        protected void onPreExecute() {
            System.gc();
            blAsyn=true;
            atLatestLoad = this;
            pbProgressBar.setVisibility(View.VISIBLE);
            // The selection is read here on the main thread and copied, so the background query
            // uses the department chosen when the task started.
            strSelDeptCode=ddlDeptcode.getSelectedItem().toString().trim();
            strQueryDeptCode = strSelDeptCode;
            // The list is emptied before the query, so rows never mix across departments.
            gsDataListing.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Quotes are doubled so the department code stays a single SQL literal
            String strQuery = "SELECT * FROM redpmcashdepositslip WHERE deptcode='" + strQueryDeptCode.replace("'", "''") +
                    "' ORDER BY dateadd DESC";
            // Keeps the last query text in a static field shared by all loads.
            strSqlCommand = strQuery;
            soResult = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlip.this, strQuery);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ignores the result when the screen was left or a newer load has started since, so a
            // slow earlier query can't overwrite newer rows.
            if (!blAsyn || atLatestLoad != this) return;
            pbProgressBar.setVisibility(View.GONE);
            soSoapObject = soResult;

            // On a null result the progress bar is hidden but the list is not rebound.
            if(soSoapObject==null)return;
            // Each property of the result is one row. All five fields are read as trimmed strings,
            // and dateadd goes through dateSoapObjectTODMY before display.
            for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                strDeptCode = sopProperty.getProperty("deptcode").toString().trim();
                strDocno = sopProperty.getProperty("docno").toString().trim();
                strAmount = sopProperty.getProperty("amount").toString().trim();
                strDateAdd = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateadd").toString().trim());
                strItemid = sopProperty.getProperty("itemid").toString().trim();

                gsDataListing.add(new CashDepositSlipGetSet(strDeptCode, strDocno,strAmount,strDateAdd,strItemid));
            }
            subTableListingBind();
        }
    }
}
