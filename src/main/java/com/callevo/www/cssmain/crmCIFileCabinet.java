/*
 * Shows the file-cabinet records for the CRM party whose id is kept in shared preferences, fetched
 * through a web-service SQL call and bound into a list, and links to the sibling CRM screens.
 * onResume binds the list once after one second behind a progress dialog and schedules a rebind
 * every three minutes. The static flag blnKillRunnable and the Handler's pending posts are the
 * shared state that stops those rebinds when the user taps a row or a button, or leaves the
 * screen. Tapping a row highlights it and starts GetFile1 with the file name, asking for storage
 * permission first if it is not yet granted. Each navigation button cancels refreshes, shows a
 * wait dialog and opens its screen one second later.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class crmCIFileCabinet extends AppCompatActivity {

    private Button btnRegister;
    private Button btnInquiry;
    private Button btnQuotation;
    private Button btnNotepad;
    private Button btnSalesOrder;
    private Button btnFileCabinet;
    private TextView tvTextView;

    /**
     * Static fields are shared by every instance of this activity and are reassigned in onCreate
     * and during binding.
     */
    private static SharedPreferences spUserSettings;
    private static String strCompcode;
    private static String strLoginUserCode;
    private static int intFooter;
    private static String strSqlCommand;
    private static SoapObject sopProperty;
    private static SoapObject soSoapObject;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    private ListView lvListView1;
    private static String strFileName;
    /**
     * Read from preferences in onCreate; it defaults to 0 when the key is absent, and the query
     * then filters on partyid=0.
     */
    private static int intCRMPartyid;

    private ArrayList<HashMap<String, String>> alArrayList;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request made on
     * row tap.
     */
    private static final int REQUEST_CODE = 1;
    private  Handler hdHandler;
    private  Runnable rnbActivityRefresh;
    /**
     * Checked by each posted runnable before binding; true stops pending binds and stays true
     * until the next onResume resets it.
     */
    private static Boolean blnKillRunnable;
    private ProgressDialog pdProgressDialog;
    private ProgressDialog pdProgressDialogTableBind;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cifile_cabinet);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        setTitle(dbHelper.getCaption(this,"FILECABINET"));

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnInquiry = (Button) findViewById(R.id.btnInquiry);
        btnQuotation = (Button) findViewById(R.id.btnQuotation);
        btnSalesOrder = (Button) findViewById(R.id.btnSalesOrder);
        btnNotepad = (Button) findViewById(R.id.btnNotepad);
        btnFileCabinet = (Button) findViewById(R.id.btnFileCabinet);
        lvListView1 = (ListView) findViewById(R.id.lvListView1);

        // Values saved earlier in "spUserSettings" by other screens; missing strings default to
        // empty.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strCompcode = spUserSettings.getString("strCompcode", "");
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);

        multiLanguage();

        btnRegister_setOnClickListener();
        btnNotepad_setOnClickListener();
        btnSalesOrder_setOnClickListener();
        btnQuotation_setOnClickListener();
        btnInquiry_setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Periodic refresh every 3 minutes, plus an initial bind after 1 second
        blnKillRunnable=false;
        // A new Handler is made on every resume, so posts from an earlier resume are only stopped
        // by the flag or by onPause clearing them.
        hdHandler=new Handler();
        rnbActivityRefresh=new Runnable() {
            @Override
            public void run() {
                if(blnKillRunnable)
                    return;
                subFormFillDataBind();
                // Reposts itself, so the list is rebound every 180000 ms (3 minutes) until the
                // flag is set or callbacks are removed.
                hdHandler.postDelayed(this, 180000);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 180000);
        pdProgressDialog=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(this,"PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        // Reassigning the field leaves the 3-minute runnable posted under its own reference; from
        // here on the field and the removeCallbacks calls refer to this one-shot runnable.
        rnbActivityRefresh=new Runnable() {
            @Override
            public void run() {
                if(blnKillRunnable)
                    return;
                subFormFillDataBind();
                // Closes the dialog shown above once the first bind has finished on the main
                // thread.
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);

    }

    private void subFormFillDataBind() {
        // The party id is an int, so only digits are concatenated; for example, id 42 gives
        // "SELECT * FROM crmfilecabinet WHERE partyid=42".
        strSqlCommand = "SELECT * FROM crmfilecabinet WHERE partyid=" + String.valueOf(intCRMPartyid);
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Pairs of column name and type, passed both to the converter and to the list adapter so
        // that columns and formatting match.
        String[][] strHeaderText={{"filedscp","char"},
                {"filename","char"},
                {"usercode","char"},
                {"datepost","date"}};

        intFooter=0;
        alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strHeaderText,null);
        ListViewAdapter1 listViewAdapter1 = new ListViewAdapter1(crmCIFileCabinet.this,alArrayList,strHeaderText,intFooter);
        // Each bind replaces the adapter and the click listener, so a refresh rebuilds the list
        // from fresh web-service results.
        lvListView1.setAdapter(listViewAdapter1);

        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, so only later rows start a download.
                if(position==0)
                    return;

                pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                // Setting the flag stops any pending refresh from rebinding the list while the
                // file is being opened.
                blnKillRunnable=true;
                // Reads the "Column1" key of the tapped row as the file name handed to GetFile1.
                strFileName = alArrayList.get(position).get("Column1").toString().trim();

                if (ContextCompat.checkSelfPermission(crmCIFileCabinet.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing, the download continues in
                    // onRequestPermissionsResult once granted, but that path skips the row
                    // highlight and the intFormEditMode write.
                    ActivityCompat.requestPermissions(crmCIFileCabinet.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                } else {
                    // The row view and its four text cells are painted yellow to mark which file
                    // was chosen.
                    view.setBackgroundColor(Color.YELLOW);

                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    subReadFile();
                    // Stores intFormEditMode as 3 in shared preferences after GetFile1 has been
                    // started.
                    spUserSettings.edit().putInt("intFormEditMode", 3).apply();
                }
            }
        });
    }

    private void subReadFile(){
        // Sets the "strFileDownload" preference to the string "true" before GetFile1 is launched.
        spUserSettings.edit().putString("strFileDownload", "true").apply();
        // Only a hint to the runtime to collect garbage; it does not guarantee memory is freed
        // before the new screen starts.
        System.gc();
        Intent myIntent = new Intent(crmCIFileCabinet.this, GetFile1.class);
        Bundle extras = new Bundle();
        extras.putString("filename", strFileName);

        myIntent.putExtras(extras);
        startActivity(myIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // check if request code is same as we have passed
        // while asked for the permission.
        switch (requestCode) {
            case REQUEST_CODE:

                // An empty grantResults array, which Android reports when the request is
                // interrupted, falls to the denial toast.
                if (grantResults.length > 0
                        && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    subReadFile();
                    return;
                } else {
                    Toast.makeText(crmCIFileCabinet.this, dbHelper.getCaption(this,"PLEASEALLOWPERMISSION"), Toast.LENGTH_LONG).show();
                }
        }
    }

    private void btnInquiry_setOnClickListener() {
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                // Stops the refresh and removes the current pending runnable before the field is
                // reused for the delayed navigation below.
                blnKillRunnable=true;  hdHandler.removeCallbacks(rnbActivityRefresh);
                    pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh=new Runnable() {
                    @Override
                    public void run() {
                        // Passes this activity's simple class name as the "activity" extra so the
                        // opened screen can identify its caller.
                        Intent newActivity = new Intent(crmCIFileCabinet.this, crmCIInquiry.class).putExtra("activity", crmCIFileCabinet.this.getClass().getSimpleName());
                        startActivity(newActivity);
                    }
                };
                // Parses to 1000, so the target screen opens one second after the wait dialog
                // appears; onPause then dismisses the dialog.
                hdHandler.postDelayed(rnbActivityRefresh, Integer.parseInt("1000"));
            }
        });
    }

    private void btnRegister_setOnClickListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blnKillRunnable=true;  hdHandler.removeCallbacks(rnbActivityRefresh);
                    pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh=new Runnable() {
                    @Override
                    public void run() {
                        Intent newActivity = new Intent(crmCIFileCabinet.this, crmCIRegister.class).putExtra("activity", crmCIFileCabinet.this.getClass().getSimpleName());
                        startActivity(newActivity);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, Integer.parseInt("1000"));
            }
        });
    }

    private void btnNotepad_setOnClickListener() {
        btnNotepad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blnKillRunnable=true;  hdHandler.removeCallbacks(rnbActivityRefresh);
                    pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh=new Runnable() {
                    @Override
                    public void run() {
                        Intent newActivity = new Intent(crmCIFileCabinet.this, crmCINotepad.class).putExtra("activity", crmCIFileCabinet.this.getClass().getSimpleName());
                        startActivity(newActivity);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, Integer.parseInt("1000"));
            }
        });
    }

    private void btnSalesOrder_setOnClickListener() {
        btnSalesOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blnKillRunnable=true;  hdHandler.removeCallbacks(rnbActivityRefresh);
                    pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh=new Runnable() {
                    @Override
                    public void run() {
                        Intent newActivity = new Intent(crmCIFileCabinet.this, crmCIInstruct.class).putExtra("activity", crmCIFileCabinet.this.getClass().getSimpleName());
                        startActivity(newActivity);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, Integer.parseInt("1000"));
            }
        });
    }

    private void btnQuotation_setOnClickListener() {
        btnQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blnKillRunnable=true;  hdHandler.removeCallbacks(rnbActivityRefresh);
                    pdProgressDialogTableBind=ProgressDialog.show(crmCIFileCabinet.this,"",dbHelper.getCaption(crmCIFileCabinet.this,"PLEASEWAIT.."));
                    pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh=new Runnable() {
                    @Override
                    public void run() {
                        Intent newActivity = new Intent(crmCIFileCabinet.this, crmCIQuotation.class).putExtra("activity", crmCIFileCabinet.this.getClass().getSimpleName());
                        startActivity(newActivity);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, Integer.parseInt("1000"));
            }
        });
    }

    /**
     * Sets each button caption from dbHelper's caption lookup, using a fixed key per button.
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
    public void onPause(){
        super.onPause();
        // removeCallbacksAndMessages(null) drops every pending post on this Handler, including the
        // self-reposting 3-minute runnable that the field no longer references.
        hdHandler.removeCallbacksAndMessages(null); blnKillRunnable=true;
        // Both dialogs are checked for null because either may never have been shown during this
        // resume.
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) pdProgressDialog.dismiss();
        if (pdProgressDialogTableBind != null && pdProgressDialogTableBind.isShowing()) pdProgressDialogTableBind.dismiss();
    }

    @Override
    public void onStop(){
        super.onStop();
        // onPause has already cleared all posts; this removes the current runnable again and keeps
        // the flag set.
        hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable=true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable=true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending runnable and sets the flag as the activity leaves.
        hdHandler.removeCallbacks(rnbActivityRefresh); blnKillRunnable=true;

        finish();
        // Plays a left-in and right-out slide in place of the default close animation.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
