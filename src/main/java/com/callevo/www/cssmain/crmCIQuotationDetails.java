/*
 * Shows the item lines of one quotation document and lets the user set or clear its obsolete flag.
 * The document number comes from the launching intent in onCreate. onResume loads the lines and
 * the flag once after one second, and queues a reload every three minutes, using the same
 * kill-flag and handler scheme as the quotation list. Toggling the checkbox sends an UPDATE at
 * once, and the next reload reads the stored flag back into the checkbox.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class crmCIQuotationDetails extends AppCompatActivity {
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject, sopProperty;
    private static SharedPreferences spUserSettings;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ArrayList<HashMap<String, String>> alArrayList;
    private DBHelper dbHelper;
    private ProgressDialog pdProgressDialog;

    private ListView lvListView1;

    private static String strCompcode, strSqlCommand, strLoginUserCode, strDocno;
    /**
     * Only blnProgreeDialog gets an initial value; blnKillRunnable stays null until onResume sets
     * it.
     */
    private static Boolean blnKillRunnable, blnProgreeDialog = false;
    private static int intCRMPartyid, intFooter;
    private CheckBox cbxObselete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_ciquotation_details);

        //Set ActionBar Home Logo
        ActionBar actionbar = getSupportActionBar();
        actionbar.setLogo(R.mipmap.cwdpi);
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings",    0);

        setTitle(dbHelper.getCaption(this,"QUOTATION"));

        strCompcode = spUserSettings.getString("strCompcode","");

        cbxObselete = (CheckBox)findViewById(R.id.cbxObselete);
        lvListView1 = (ListView)findViewById(R.id.lvListView1);

        Intent in = getIntent();
        // The quotation list passes the trimmed Column0 value under this key.
        strDocno = in.getStringExtra("strDocno");

        cbxObselete_setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        blnKillRunnable = false;
        hdHandler = new Handler();
        // Reposts itself every 180000 ms, three minutes, until the flag is set or the callbacks
        // are removed.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) return;
                subTableDataBind();
                hdHandler.postDelayed(this,180000);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh,180000);

        pdProgressDialog = ProgressDialog.show(crmCIQuotationDetails.this,"",dbHelper.getCaption(crmCIQuotationDetails.this,"PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        // The field now refers to this one-shot loader, which binds after one second and closes
        // the wait dialog.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) return;
                subTableDataBind();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh,1000);
    }

    private void subTableDataBind(){
        intFooter = 0;
        // Returns every line of the document ordered by itemid. The quotes in the docno are
        // doubled so the value stays inside the SQL literal.
        strSqlCommand = "SELECT * FROM crminstruct WHERE docno='" + String.valueOf(strDocno).replace("'", "''") + "' ORDER BY docno, itemid";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        // Five list columns, in order: account, item description, quantity, amount and GST amount.
        String[][] arrListHeader = {
                {"acctno","char"},{"itemdscp","char"},{"quantity","decimal"},{"amount","decimal"},{"docgstamount","decimal"}
        };
        alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, arrListHeader,(String[][]) null);
        ListViewAdapter1 lva = new ListViewAdapter1(this,alArrayList,arrListHeader,intFooter);
        lvListView1.setAdapter(lva);

        // The checkbox follows the first line's obsolete value, so the document must have at least
        // one line. The update below writes the same value to every line of the document.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        cbxObselete.setChecked(Boolean.parseBoolean(sopProperty.getProperty("obselete").toString().trim()));
    }

    private void cbxObselete_setOnClickListener(){
        cbxObselete.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (cbxObselete.isChecked()){
                    // The N prefix makes the company code a Unicode literal in SQL Server syntax.
                    // The flag is stored as the text true or false, which parseBoolean reads back
                    // on the next refresh.
                    strSqlCommand = "UPDATE crminstruct set obselete='true' WHERE docno='" + String.valueOf(strDocno).replace("'", "''") + "' AND compcode=N'" + String.valueOf(strCompcode).replace("'", "''") + "'";
                } else {
                    strSqlCommand = "UPDATE crminstruct set obselete='false' WHERE docno='" + String.valueOf(strDocno).replace("'", "''") + "' AND compcode=N'" + String.valueOf(strCompcode).replace("'", "''") + "'";
                }
                // The returned result is not read, so the checkbox shows the user's click until
                // the next refresh reloads the stored value.
                spSystemProcedure.subWSSqlDataAdapter(crmCIQuotationDetails.this,strSqlCommand);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // The dialog is dismissed only while it is still showing, so a dialog the loader already
        // closed is left alone.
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
    public void onBackPressed() {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
