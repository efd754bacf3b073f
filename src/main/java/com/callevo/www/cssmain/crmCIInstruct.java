/*
 * Shows the sales-order instructions for the CRM party whose id is stored in user settings, with
 * one list row per document number giving its date, item count, quantity and amount, and opens a
 * detail screen when a row is tapped. onResume shows a wait dialog and posts a one-second task
 * that runs subTableDataBind. That method makes three SQL calls through SystemProcedure's
 * web-service adapter and binds the result to the list. Five buttons each stop pending refresh
 * work and post a one-second task that opens another CRM screen. On pause, stop, destroy and back,
 * a shared kill flag is set and pending handler tasks are removed.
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

public class crmCIInstruct extends AppCompatActivity
{
    private DBHelper dbHelper;

    /**
     * Static, so one instance is shared by every crmCIInstruct; it is replaced on each onCreate.
     */
    private static SystemProcedure spSystemProcedure;

    private ProgressDialog pdProgressDialog;
    private ProgressDialog pdProgressDialogTableBind;

    /**
     * Checked at the start of each posted refresh task, and true makes the task return without
     * work. Static, so it is shared across instances of this activity.
     */
    private static Boolean blnKillRunnable;

    private static SharedPreferences spUserSettings;

    /**
     * Row id in crmcustomerinfo, read from user settings. It is 0 when unset, and then the lookup
     * query asks for itemid=0.
     */
    private static int intCRMPartyid;
    private static int intIndex;
    /**
     * Passed to ListViewAdapter1 as its footer setting; it is only ever set to 0 in this class.
     */
    private static int intFooter;

    private static String strLoginUserCode;
    private static String strPartyCode;
    private static String strCompcode;
    private static String strSqlCommand;

    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;

    private TextView tvTextView;

    private Button btnRegister;
    private Button btnInquiry;
    private Button btnQuotation;
    private Button btnSalesOrder;
    private Button btnNotepad;
    private Button btnFileCabinet;

    private ListView lvListView1;

    private Handler hdHandler;

    private Runnable rnbActivityRefresh;

    /**
     * Rows bound to the list. Index 0 takes the DOCDATE caption and ignores taps, so it acts as
     * the heading. The rows are kept so the tap handler can read a row's document number.
     */
    private ArrayList<HashMap<String, String>> alArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crm_ciinstruct);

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
        setTitle(dbHelper.getCaption(crmCIInstruct.this, "SALESORDER"));

        btnRegister = findViewById(R.id.btnRegister);
        btnInquiry = findViewById(R.id.btnInquiry);
        btnQuotation = findViewById(R.id.btnQuotation);
        btnSalesOrder = findViewById(R.id.btnSalesOrder);
        btnNotepad = findViewById(R.id.btnNotepad);
        btnFileCabinet = findViewById(R.id.btnFileCabinet);
        lvListView1 = findViewById(R.id.lvListView1);

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strCompcode = spUserSettings.getString("strCompcode", "");

        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);

        //Multi Language.
        multiLanguage();

        // Listeners need the buttons found above. btnSalesOrder only gets a caption in
        // multiLanguage, and no listener is set for it here.
        btnNotepad_setOnClickListener();
        btnRegister_setOnClickListener();
        btnFileCabinet_setOnClickListener();
        btnQuotation_setOnClickListener();
        btnInquiry_setOnClickListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared on every resume so the tasks posted below run again after a pause has set it
        // true.
        blnKillRunnable = false;

        // The no-argument Handler binds to the current thread's looper, here the main thread.
        // Posted tasks, including the web-service calls in subTableDataBind, therefore run on the
        // UI thread.
        hdHandler = new Handler();

        // This 3-minute task only reposts itself while the flag is false and loads nothing. Its
        // reference in rnbActivityRefresh is replaced below, so only
        // removeCallbacksAndMessages(null) in onPause removes it.
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if (blnKillRunnable)
                {
                    return;
                }

                hdHandler.postDelayed(this, 180000); //180000 = 3 minutes.
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, 180000); //180000 = 3 minutes.

        // Cancelable, so the user can close it before the bind finishes; otherwise the bind task
        // dismisses it.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);

        // One-shot first load: it waits 1 second, binds once, then closes the wait dialog, and it
        // does not repost itself.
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

    /**
     * Reloads the list with three queries. It looks up the party code, collects one date per
     * distinct document number, then fetches per-document totals and merges those dates into them.
     * Single quotes in the party code are doubled so it stays inside its SQL literal; for example
     * AB'C becomes AB''C.
     */
    private void subTableDataBind()
    {
        int intX;

        String strDocno;

        ArrayList<String> arlDocno = new ArrayList<>();
        ArrayList<String> arlDate = new ArrayList<>();

        String[][] strArray;

        strSqlCommand = "SELECT partycode FROM crmcustomerinfo WHERE itemid=" + intCRMPartyid;

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIInstruct.this, strSqlCommand);
        // Only the first returned row is read, and the party code comes from it.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);

        strPartyCode = sopProperty.getProperty("partycode").toString().trim();

        // ORDER BY docno puts the rows of one document next to each other, which the loop below
        // relies on to spot a new document.
        strSqlCommand = "SELECT * FROM crminstruct WHERE partycode='"+strPartyCode.replace("'", "''")+"' AND doccode='SO' ORDER BY docno";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIInstruct.this, strSqlCommand);

        // Index 0 of both lists is the heading entry, so list index i lines up with row i of
        // alArrayList.
        arlDocno.add("");
        arlDate.add(dbHelper.getCaption(crmCIInstruct.this, "DOCDATE"));

        strDocno = "";

        intIndex = 0;

        while (intIndex < soSoapObject.getPropertyCount())
        {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);

            // A row starts a new document when its docno differs from the one before. For example,
            // rows A, A, B give arlDocno ["", A, B] and arlDate [DOCDATE caption, date of the
            // first A row, date of B].
            if (!sopProperty.getProperty("docno").toString().trim().equals(strDocno))
            {
                strDocno = sopProperty.getProperty("docno").toString().trim();

                arlDocno.add(strDocno);

                // The date comes from the first row of each document and is converted by
                // dateSoapObjectTODMY.
                arlDate.add(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedoc").toString().trim()));
            }

            intIndex = intIndex + 1;
        }

        // Grouped by docno and ordered the same way as the previous query, so the data rows here
        // follow the same document order as arlDocno.
        strSqlCommand = "SELECT COUNT(itemid) AS totalitemid, SUM(amount) AS totalamount,SUM(quantity) AS totalquantity, docno";
        strSqlCommand += " FROM crminstruct WHERE partycode='"+strPartyCode.replace("'", "''")+"' AND doccode='SO'";
        strSqlCommand += " GROUP BY docno ORDER BY docno";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIInstruct.this, strSqlCommand);

        //strArray Add Column Must Same As SQL Statement Order;
        strArray = new String[][]{{"docno", "char"}, {"", "char"},
                          {"totalitemid", "decimal"}, {"totalquantity", "decimal"}, {"totalamount", "decimal"}};

        intFooter = 0;

        // Each strArray entry gives a field name and a type tag. The blank second entry holds the
        // slot read back as Column1, which the loop below fills with the date.
        alArrayList = spSystemProcedure.subSoapObjectArrayList(crmCIInstruct.this, soSoapObject, strArray, null);

        intX = 0;

        while (intX < alArrayList.size())
        {
            // Add Docdate
            strDocno = alArrayList.get(intX).get("Column0");

            HashMap<String, String> mapArray = alArrayList.get(intX);

            // Row 0 takes arlDate[0], the DOCDATE caption, as its Column1 heading.
            if (intX == 0)
            {
                mapArray.put("Column1", arlDate.get(intX));
            }

            else if (arlDocno.get(intX).equals(strDocno))
            {
                // A data row gets a date only when the document at the same index in arlDocno
                // matches its own docno; otherwise Column1 keeps whatever subSoapObjectArrayList
                // put there.
                mapArray.put("Column1", arlDate.get(intX));
            }

            intX = intX + 1;
        }

        // Starts at 1 so the heading row is left as it is.
        intX = 1;

        while (intX < alArrayList.size())
        {
            // Drops the first character of each data row's Column3 text, the total quantity. Each
            // value needs at least one character, because substring(1) throws on an empty string.
            strDocno = alArrayList.get(intX).get("Column3").substring(1);

            alArrayList.get(intX).put("Column3", strDocno);

            intX = intX + 1;
        }

        ListViewAdapter1 laListView = new ListViewAdapter1(crmCIInstruct.this, alArrayList, strArray, intFooter);

        lvListView1.setAdapter(laListView);

        // Row Tap event handler
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Position 0 is the heading row and opens nothing.
                if (position == 0)
                {
                    return;
                }

                else
                {
                    // This dialog stays open while the detail screen starts, and onPause dismisses
                    // it once this activity is covered.
                    pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);

                    // Highlights the tapped row and all five of its cells.
                    v.setBackgroundColor(Color.YELLOW);
                    tvTextView = v.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = v.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = v.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = v.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = v.findViewById(R.id.tvTextView4);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    // Column0 holds the document number, passed as the strDocno extra that
                    // crmCIInstructZoom reads in onCreate.
                    String strDocno = alArrayList.get(position).get("Column0").toString().trim();

                    Intent itLaunchThisForm2 = new Intent(crmCIInstruct.this, crmCIInstructZoom.class);

                    // The activity extra carries this class's simple name, crmCIInstruct.
                    itLaunchThisForm2.putExtra("strDocno", strDocno).putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());

                    crmCIInstruct.this.startActivity(itLaunchThisForm2);
                }
            }
        });
    }

    private void btnInquiry_setOnClickListener()
    {
        btnInquiry.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Setting the flag and removing the current refresh task stop a pending list load
                // from running during navigation.
                blnKillRunnable = true;

                // Clear refresh runnable
                hdHandler.removeCallbacks(rnbActivityRefresh);

                // Progress Bar Dialog
                pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                // The launcher replaces rnbActivityRefresh, so a later removeCallbacks in onStop,
                // onDestroy or onBackPressed targets it. It does not check the flag, and it opens
                // crmCIInquiry after 1 second unless onPause clears the handler first.
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent itLaunchThisForm = new Intent(crmCIInstruct.this, crmCIInquiry.class);
                        itLaunchThisForm.putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());
                        startActivity(itLaunchThisForm);
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
            }
        });
    }

    private void btnRegister_setOnClickListener()
    {
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same sequence as the Inquiry button: stop refresh work, show a wait dialog, then
                // open crmCIRegister after 1 second.
                blnKillRunnable = true;

                // Clear refresh runnable
                hdHandler.removeCallbacks(rnbActivityRefresh);

                // Progress Bar Dialog
                pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent itLaunchThisForm = new Intent(crmCIInstruct.this, crmCIRegister.class);
                        itLaunchThisForm.putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());
                        startActivity(itLaunchThisForm);
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
            }
        });
    }

    private void btnNotepad_setOnClickListener()
    {
        btnNotepad.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same sequence as the other buttons, opening crmCINotepad.
                blnKillRunnable = true;

                // Clear refresh runnable
                hdHandler.removeCallbacks(rnbActivityRefresh);

                // Progress Bar Dialog
                pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent itLaunchThisForm = new Intent(crmCIInstruct.this, crmCINotepad.class);
                        itLaunchThisForm.putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());
                        startActivity(itLaunchThisForm);
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
            }
        });
    }

    private void btnFileCabinet_setOnClickListener()
    {
        btnFileCabinet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same sequence as the other buttons, opening crmCIFileCabinet.
                blnKillRunnable = true;

                // Clear refresh runnable
                hdHandler.removeCallbacks(rnbActivityRefresh);

                // Progress Bar Dialog
                pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent itLaunchThisForm = new Intent(crmCIInstruct.this, crmCIFileCabinet.class);
                        itLaunchThisForm.putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());
                        startActivity(itLaunchThisForm);
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
            }
        });
    }

    private void btnQuotation_setOnClickListener()
    {
        btnQuotation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same sequence as the other buttons, opening crmCIQuotation.
                blnKillRunnable = true;

                // Clear refresh runnable
                hdHandler.removeCallbacks(rnbActivityRefresh);

                // Progress Bar Dialog
                pdProgressDialogTableBind = ProgressDialog.show(crmCIInstruct.this, "", dbHelper.getCaption(crmCIInstruct.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent itLaunchThisForm = new Intent(crmCIInstruct.this, crmCIQuotation.class);
                        itLaunchThisForm.putExtra("activity", crmCIInstruct.this.getClass().getSimpleName());
                        startActivity(itLaunchThisForm);
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000); //1000 = 1 second.
            }
        });
    }

    private void multiLanguage()
    {
        // Captions come from dbHelper.getCaption by key, so this must run after the buttons are
        // found in onCreate.
        btnRegister.setText(dbHelper.getCaption(crmCIInstruct.this, "REGISTER"));
        btnInquiry.setText(dbHelper.getCaption(crmCIInstruct.this, "INQUIRY"));
        btnQuotation.setText(dbHelper.getCaption(crmCIInstruct.this, "QUOTATION"));
        btnSalesOrder.setText(dbHelper.getCaption(crmCIInstruct.this, "SALESORDER"));
        btnNotepad.setText(dbHelper.getCaption(crmCIInstruct.this, "NOTEPAD"));
        btnFileCabinet.setText(dbHelper.getCaption(crmCIInstruct.this, "FILECABINET"));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Passing null removes every pending task on this handler, including the self-reposting
        // 3-minute task and any button launcher that has not run yet.
        hdHandler.removeCallbacksAndMessages(null);

        blnKillRunnable = true;

        // Both dialogs are dismissed so none stays shown after the activity leaves the foreground.
        // The null checks cover a dialog that was never shown, such as the tap dialog before any
        // tap.
        if (pdProgressDialog != null && pdProgressDialog.isShowing())
        {
            pdProgressDialog.dismiss();
        }

        if (pdProgressDialogTableBind != null && pdProgressDialogTableBind.isShowing())
        {
            pdProgressDialogTableBind.dismiss();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Removes only the task currently held in rnbActivityRefresh, because onPause, which runs
        // before onStop, has already cleared the handler.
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
        // After super.onBackPressed, finish is called and then overridePendingTransition, so this
        // close uses the pull_in_left and push_out_right animations.
        super.onBackPressed();

        hdHandler.removeCallbacks(rnbActivityRefresh);

        blnKillRunnable = true;

        crmCIInstruct.this.finish();

        crmCIInstruct.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
