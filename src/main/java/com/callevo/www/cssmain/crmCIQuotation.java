/*
 * Shows the current CRM party's quotation documents as a list, and lets the user open one or jump
 * to other CRM screens. onResume runs subTableDataBind once after one second behind a wait dialog,
 * and queues a repeat every three minutes. That method looks up the party code and gathers each
 * distinct SQ document's date and obsolete flag. It then merges these by row index into
 * per-document totals and binds the list. Tapping a row opens crmCIQuotationDetails with the
 * document number. The navigation buttons and the pause, stop, destroy and back handlers set the
 * shared kill flag and remove queued callbacks, so no refresh runs after the screen is left.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class crmCIQuotation extends AppCompatActivity {
    private Button btnQuotation, btnRegister, btnInquiry, btnSalesOrder, btnNotepad, btnFileCabinet;
    private TextView tvTextView;
    private DBHelper dbHelper;
    private SystemProcedure spSystemProcedure;
    private ListView lvListView1;
    /**
     * These fields are static, so every instance of this activity shares them. onCreate, onResume
     * and subTableDataBind overwrite them before each use.
     */
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject, sopProperty;
    private static String strCompcode, strSqlCommand, strLoginUserCode, strPartycode;
    /**
     * Checked at the start of every queued runnable; setting it true makes any callback still in
     * the queue return without touching the web service or the views.
     */
    private static Boolean blnKillRunnable;
    private static int intCRMPartyid, intIndex, intRownum, intFooter;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;
    private ArrayList<HashMap<String, String>> alArrayList, alDocno;
    private static String[] aryDocno, aryDateDoc, aryObselete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_ciquotation);

        //Set ActionBar Home Logo
        ActionBar actionbar = getSupportActionBar();
        actionbar.setLogo(R.mipmap.cwdpi);
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Mode 0 is Context.MODE_PRIVATE; the user code, company code and CRM party id are read
        // from this preferences file just below.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings",    0);

        setTitle(dbHelper.getCaption(this,"QUOTATION"));

        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnInquiry = (Button)findViewById(R.id.btnInquiry);
        btnQuotation = (Button)findViewById(R.id.btnQuotation);
        btnSalesOrder = (Button)findViewById(R.id.btnSalesOrder);
        btnNotepad = (Button)findViewById(R.id.btnNotepad);
        btnFileCabinet = (Button)findViewById(R.id.btnFileCabinet);

        lvListView1 = (ListView)findViewById(R.id.lvListView1);

        strLoginUserCode = spUserSettings.getString("LoginUserCode","");
        strCompcode = spUserSettings.getString("strCompcode","");
        // Defaults to 0 when no party has been stored, and that value is then used as the itemid
        // in the first query.
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid",0);

        multiLanguage();
        btnFileCabinet_setOnClickListener();
        btnRegister_setOnClickListener();
        btnNotepad_setOnClickListener();
        btnSalesOrder_setOnClickListener();
        btnInquiry_setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on every resume, because the pause, stop and back handlers leave it true.
        blnKillRunnable = false;
        hdHandler = new Handler();
        // Repeating refresh: it rebinds the list and then reposts itself, so the data reloads
        // every 180000 ms, which is three minutes, until the flag is set or the callbacks are
        // removed.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) return;
                subTableDataBind();
                hdHandler.postDelayed(this,180000);
            }
         };
        hdHandler.postDelayed(rnbActivityRefresh,180000);

        pdProgressDialog = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        // Reassigning the field to this one-shot loader leaves the repeating runnable queued but
        // no longer referenced by rnbActivityRefresh.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) return;
                subTableDataBind();
                pdProgressDialog.dismiss();
            }
        };
        // The first bind runs one second after resume and then dismisses the wait dialog shown
        // above.
        hdHandler.postDelayed(rnbActivityRefresh,1000);
    }

    /**
     * Makes three web-service queries: the party code, then the distinct SQ documents with their
     * date and obsolete flag, then per-document count, quantity and amount totals. It merges the
     * first two result sets into the totals by index and binds the merged rows to the list.
     */
    private void subTableDataBind(){
        strSqlCommand = "SELECT * FROM crmcustomerinfo WHERE itemid=" + String.valueOf(intCRMPartyid);
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // Takes the first returned row, so the party id must match at least one crmcustomerinfo
        // row.
        sopProperty = (SoapObject)soSoapObject.getProperty(0);
        strPartycode = sopProperty.getProperty("partycode").toString().trim();

        // Doubling each single quote keeps the party code inside the SQL string literal. Ordering
        // by docno lets the loop below detect repeats by comparing with the previous row only.
        strSqlCommand = "SELECT * FROM crminstruct WHERE partycode='" + String.valueOf(strPartycode).replace("'", "''") + "' AND docno LIKE 'SQ%' ORDER BY docno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        // These locals shadow the static fields of the same names. Each list starts at index 0
        // with header captions, so data starts at index 1 to match the list rows.
        ArrayList<String> aryDocno = new ArrayList<String>();
        ArrayList<String> aryDateDoc = new ArrayList<String>();
        ArrayList<String> aryObselete = new ArrayList<String>();
        aryDocno.add("");
        aryDateDoc.add(dbHelper.getCaption(this,"DOCDATE"));
        aryObselete.add(dbHelper.getCaption(this,"OBSELETE"));
        // Keep one entry per distinct docno (rows are ordered by docno)
        String strPrevDocno = "";
        // Keeps the first row of each run of equal docno values. For example, rows SQ001, SQ001,
        // SQ002 give aryDocno of "", SQ001, SQ002, with the date and flag taken from each first
        // row.
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++){
            sopProperty = (SoapObject)soSoapObject.getProperty(intIndex);
            if (sopProperty.getProperty("docno").toString().trim().equals(strPrevDocno)){
            } else {
                strPrevDocno = sopProperty.getProperty("docno").toString().trim();
                aryDocno.add(strPrevDocno);
                aryDateDoc.add(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedoc").toString().trim()));
                aryObselete.add(sopProperty.getProperty("obselete").toString().trim());
            }
        }

        // One row per docno in the same docno order as the query above, so entry i here should
        // correspond to entry i of the distinct lists.
        strSqlCommand = "SELECT COUNT(itemid) AS totalitemid, SUM(amount) AS totalamount," +
                "SUM(QUANTITY) AS totalquantity, docno " +
                "FROM crminstruct " +
                "WHERE partycode='" + String.valueOf(strPartycode).replace("'", "''") + "' AND docno LIKE 'SQ%' " +
                "GROUP BY docno " +
                "ORDER BY docno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        // Six list columns map to Column0 through Column5. The two entries with empty field names
        // are placeholders that the loops below fill with the document date and the obsolete mark.
        final String[][] aryListHeader = {
                {"docno", "char"},{"", "char"},
                {"totalitemid", "decimal"},{"totalquantity", "decimal"},{"totalamount", "decimal"},{"", "boolean"}
        };
        intFooter = 0;
        // The null argument passes no second header spec to the conversion.
        alArrayList = spSystemProcedure.subSoapObjectArrayList(crmCIQuotation.this,soSoapObject, aryListHeader,(String[][]) null);
        for (intIndex = 0 ; intIndex < alArrayList.size(); intIndex++){
            String strDocno = alArrayList.get(intIndex).get("Column0");
            HashMap<String,String> map = alArrayList.get(intIndex);
            // Index 0 receives the date caption from the header entry of aryDateDoc.
            if (intIndex == 0){
                map.put("Column1",aryDateDoc.get(intIndex));
            } else if (aryDocno.get(intIndex).equals(strDocno)){
                map.put("Column1",aryDateDoc.get(intIndex));
            }
        }
        for (intIndex = 0 ; intIndex < alArrayList.size(); intIndex++){
            String strDocno = alArrayList.get(intIndex).get("Column0");
            HashMap<String,String> map = alArrayList.get(intIndex);
            if (intIndex == 0){
                // The header row gets the obsolete caption text rather than a mark.
                map.put("Column5",aryObselete.get(intIndex));
            } else if (aryDocno.get(intIndex).equals(strDocno)){
                // Boolean.parseBoolean is true only for "true" in any letter case, so every other
                // stored value shows as blank.
                if (Boolean.parseBoolean(aryObselete.get(intIndex))){
                    map.put("Column5","√");
                } else {
                    map.put("Column5","");
                }
            }
        }
        ListViewAdapter1 lva = new ListViewAdapter1(crmCIQuotation.this,alArrayList,aryListHeader,intFooter);
        lvListView1.setAdapter(lva);

        // The listener is set again on every refresh, which replaces the one from the previous
        // bind.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Position 0 carries captions, not a document, so tapping it does nothing.
                if (position == 0) return;
                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                // The tapped row and its six text cells are painted yellow, which marks the chosen
                // document while the details screen loads.
                v.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView0);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView1);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView2);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView3);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView4);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) v.findViewById(R.id.tvTextView5);tvTextView.setBackgroundColor(Color.YELLOW);

                // alArrayList is read when the tap happens, so a refresh between bind and tap
                // changes which row a position refers to.
                String strDocno = alArrayList.get(position).get("Column0").toString().trim();
                Intent i = new Intent(crmCIQuotation.this, crmCIQuotationDetails.class);
                i.putExtra("strDocno",strDocno)
                        .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName());
                startActivity(i);
             }
        });
    }

    /**
     * Each navigation handler stops the periodic refresh, shows a wait dialog and starts the
     * target screen one second later. The wait dialog is closed again in onPause.
     */
    private void btnInquiry_setOnClickListener(){
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the removal, so a refresh that is already queued under another
                // reference still exits early.
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                // Replacing the field means the stop and destroy handlers later remove this
                // launcher rather than a refresh.
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        startActivity(new Intent(crmCIQuotation.this, crmCIInquiry.class)
                                .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh,1000);
            }
        });
    }

    /**
     * Same sequence as the inquiry button, but it opens crmCIRegister.
     */
    private void btnRegister_setOnClickListener(){
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        startActivity(new Intent(crmCIQuotation.this, crmCIRegister.class)
                                .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh,1000);
            }
        });
    }

    /**
     * Same sequence, opening crmCINotepad.
     */
    private void btnNotepad_setOnClickListener(){
        btnNotepad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        startActivity(new Intent(crmCIQuotation.this, crmCINotepad.class)
                                .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh,1000);
            }
        });
    }

    /**
     * Same sequence, opening crmCIFileCabinet.
     */
    private void btnFileCabinet_setOnClickListener(){
        btnFileCabinet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        startActivity(new Intent(crmCIQuotation.this, crmCIFileCabinet.class)
                                .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh,1000);
            }
        });
    }

    /**
     * Same sequence; the sales order button opens crmCIInstruct.
     */
    private void btnSalesOrder_setOnClickListener(){
        btnSalesOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCIQuotation.this,"",dbHelper.getCaption(crmCIQuotation.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        startActivity(new Intent(crmCIQuotation.this, crmCIInstruct.class)
                                .putExtra ("activity", crmCIQuotation.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh,1000);
            }
        });
    }

    /**
     * Button captions come from DBHelper.getCaption by key, so the visible text follows the
     * caption data rather than the layout.
     */
    private void multiLanguage(){
        btnRegister.setText(dbHelper.getCaption(this,"REGISTER"));
        btnInquiry.setText(dbHelper.getCaption(this,"INQUIRY"));
        btnQuotation.setText(dbHelper.getCaption(this,"QUOTATION"));
        btnSalesOrder.setText(dbHelper.getCaption(this,"SALESORDER"));
        btnNotepad.setText(dbHelper.getCaption(this,"NOTEPAD"));
        btnFileCabinet.setText(dbHelper.getCaption(this,"FILECABINET"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every queued callback and message, including the repeating refresh
        // that the field no longer references.
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // Both dialogs are dismissed here, which also closes the wait dialog of a navigation
        // button once the new screen covers this one.
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
        if (pdProgressDialogTableBind != null) pdProgressDialogTableBind.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes only the runnable currently held in the field; the flag set next stops anything
        // else still queued.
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

        // finish is called after super.onBackPressed, then the slide animations are applied to the
        // exit transition.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
