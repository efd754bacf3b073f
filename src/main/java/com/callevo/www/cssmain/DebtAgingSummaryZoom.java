/*
 * Shows the open debit items for one account or party and works out how much is still owed once
 * unallocated credits are taken off. onCreate reads the product series from the spUserSettings
 * preferences and picks the transaction tables for it. onResume then shows a wait dialog and posts
 * a one-shot task that calls subTableBind a second later. subTableBind runs two SQL queries
 * through SystemProcedure's web service adapter: the first fills tlTableLayout and its footer
 * total of balances, the second sums the credit balances, and the nett due is the footer total
 * minus that sum. Leaving the screen removes the pending task, and Back returns RESULT_OK with an
 * extra.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DebtAgingSummaryZoom extends AppCompatActivity {

    private DBHelper dbHelper;
    /**
     * Static, so it is shared by every instance; it is recreated in each onCreate and used for all
     * web service calls and table binding.
     */
    private static SystemProcedure spSystemProcedure;

    private static SharedPreferences spUserSettings;
    private static PropertyInfo piPropertyInfo;
    private static SoapObject soSoapObject, sopProperty;

    /**
     * strProductSeries, set in onCreate, selects the branch in both onCreate and subTableBind;
     * strSqlCommand holds the detail query first and then the sum query.
     */
    private static String strSqlCommand, strProductSeries;
    private static int intQueryResultLimit;
    private boolean blnKillRunnable;
    private ProgressDialog pdProgressDialog;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;

    private TableLayout tlTableLayout;

    private TableRow trTableRow;

    private TextView tvFunctionDscp, tvUnallocate, tvNettDue,
            tvTextView, lblUnallocate, lblNettDue;

    private Parcelable debtAgingSummary;

    /**
     * The table names and caption are chosen once per onCreate, while the company code, account
     * number and party id are reloaded from preferences on every bind.
     */
    private static String strAcctno, strCompcode, strTrnxmainTable,
            strDeptcodeTable, strAppCompcodeTable, strDeptcodeCaption, strDeptcode;

    private static int intSourceDrcr, intIndex, intPartyid;

    private static final int UPDATE_INTERVAL = 5000;

    //Constructor
    public DebtAgingSummaryZoom(){
        blnKillRunnable = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_aging_summary_zoom);

        ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        abActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0); // 0 - for private mode

        //Adapter & GUI
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);

        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);

        lblUnallocate = (TextView) findViewById(R.id.lblUnallocate);
        tvUnallocate = (TextView) findViewById(R.id.tvUnallocate);
        lblNettDue = (TextView) findViewById(R.id.lblNettDue);
        tvNettDue = (TextView) findViewById(R.id.tvNettDue);

        this.setTitle(dbHelper.getCaption(this, "DEBTAGINGSUMMARY"));

        tvFunctionDscp.setText(dbHelper.getCaption(this, "REDSAAO"));

        lblUnallocate.setText(dbHelper.getCaption(this, "UNALLOCATED") + " : ");
        lblNettDue.setText(dbHelper.getCaption(this, "NETTDUE") + " : ");

        // An empty or unknown series matches no case below, so the static table fields keep
        // whatever values they already hold.
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // SO works against the general ledger by account number; the other three series use their
        // own deptcode and trnxmain tables, with a caption naming what the deptcode filter stands
        // for.
        switch(strProductSeries){
            case "SO":
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "LOCATION");
                intSourceDrcr = 0;
                break;
        }
    }

    /**
     * Builds both queries from values saved in preferences, binds the detail rows and fills the
     * two summary labels. The deptcode filter always comes from the stored strDeptcode value,
     * which replaces the argument at the start.
     */
    private void subTableBind(String strFilter){

        System.gc();
        // quotes are doubled so the values cannot break out of the SQL literals
        strCompcode = spUserSettings.getString("strCompcode", "").replace("'", "''");
        strAcctno = spUserSettings.getString("strAcctno", "").replace("'", "''");
        strFilter = spUserSettings.getString("strDeptcode", "").replace("'", "''");
        // -1 is used when no party id is stored, and it goes straight into the partyid condition.
        intPartyid = spUserSettings.getInt("intPartyid", -1);

        String strTemp;
        double dblUnallocate, dblNettDue;

        // SO lists the account's positive amounts that still have a balance and then sums the
        // negative ones; the other series list drcr=0 rows and sum drcr=1 rows for the party and
        // deptcode, skipping voided rows.
        switch(strProductSeries){
            case "SO":
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, acctno, " +
                        "acctname FROM gltrnxmain WHERE acctno='" + strAcctno + "' AND " +
                        "amount>0 AND balance>0 AND compcode=N'" + strCompcode + "' ORDER BY " +
                        "datetrnx, itemid";
                // Five displayed columns with their formats; the footer totals only the fifth,
                // balance, which is the cell read back below to get the nett due.
                String[][] strTableFormat1 = {{"datetrnx","date"},{"docno","char"},{"itemdscp","char"},{"amount","decimal"},{"balance","decimal"}};
                String[][] strFooterFormat1 = {{"",""},{"",""},{"",""},{"",""},{"balance","decimal"}};
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                // Without valid docno data the method returns here, so the table is not bound and
                // both summary labels keep their previous text, while run() still dismisses the
                // wait dialog.
                if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
                    return;
                }
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strTableFormat1,
                        strFooterFormat1, tlTableLayout);
                // In this query columns 5 and 6 of the first row are acctno and acctname, joined
                // with " - " for the header text.
                strTemp = ((SoapObject) soSoapObject.getProperty(0)).getProperty(5).toString().trim();
                strTemp = strTemp + " - " + ((SoapObject) soSoapObject.getProperty(0)).getProperty(6).toString().trim();
                tvFunctionDscp.setText(strTemp);
                strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " WHERE acctno='" + strAcctno + "' AND " +
                        "amount<0 AND balance>0 AND compcode=N'" + strCompcode  +"'";
                break;
            case "REDSA":
            // default shares the REDSA path, so any series not named in another case is queried
            // like REDSA, using the table chosen in onCreate.
            default:
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, lotno, name FROM " +
                        strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=0 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "' ORDER BY datetrnx, itemid";
                String[][] strTableFormat2 = {{"datetrnx","date"},{"docno","char"},{"itemdscp","char"},{"amount","decimal"},{"balance","decimal"}};
                String[][] strFooterFormat2 = {{"",""},{"",""},{"",""},{"",""},{"balance","decimal"}};
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
                    return;
                }
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strTableFormat2,
                        strFooterFormat2, tlTableLayout);
                // Here columns 5 and 6 are lotno and name.
                strTemp = ((SoapObject) soSoapObject.getProperty(0)).getProperty(5).toString().trim();
                strTemp = strTemp + " - " + ((SoapObject) soSoapObject.getProperty(0)).getProperty(6).toString().trim();
                tvFunctionDscp.setText(strTemp);
                // drcr=1 rows with a balance are the credits not yet allocated; their sum becomes
                // the Unallocated figure.
                strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=1 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "'";
                break;
            // Same queries and formats as REDSA; only the strTrnxmainTable set in onCreate
            // differs.
            case "REDPM":
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, lotno, name FROM " +
                        strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=0 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "' ORDER BY datetrnx, itemid";
                String[][] strTableFormat3 = {{"datetrnx","date"},{"docno","char"},{"itemdscp","char"},{"amount","decimal"},{"balance","decimal"}};
                String[][] strFooterFormat3 = {{"",""},{"",""},{"",""},{"",""},{"balance","decimal"}};
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
                    return;
                }
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strTableFormat3,
                        strFooterFormat3, tlTableLayout);
                strTemp = ((SoapObject) soSoapObject.getProperty(0)).getProperty(5).toString().trim();
                strTemp = strTemp + " - " + ((SoapObject) soSoapObject.getProperty(0)).getProperty(6).toString().trim();
                tvFunctionDscp.setText(strTemp);
                strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=1 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "'";
                break;
            // Identical to REDPM apart from the stk table chosen in onCreate.
            case "STK":
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, lotno, name FROM " +
                        strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=0 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "' ORDER BY datetrnx, itemid";
                String[][] strTableFormat4 = {{"datetrnx","date"},{"docno","char"},{"itemdscp","char"},{"amount","decimal"},{"balance","decimal"}};
                String[][] strFooterFormat4 = {{"",""},{"",""},{"",""},{"",""},{"balance","decimal"}};
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
                    return;
                }
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strTableFormat4,
                        strFooterFormat4, tlTableLayout);
                strTemp = ((SoapObject) soSoapObject.getProperty(0)).getProperty(5).toString().trim();
                strTemp = strTemp + " - " + ((SoapObject) soSoapObject.getProperty(0)).getProperty(6).toString().trim();
                tvFunctionDscp.setText(strTemp);
                strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " WHERE partyid=" + Integer.toString(intPartyid) + " AND " +
                        "drcr=1 AND balance>0 AND void=0 AND deptcode=N'" + strFilter + "'";
                break;
        }

        // The sum is read from the first row of the result; if that row carries no property,
        // Unallocated stays 0.00.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        dblUnallocate = 0.00;

        if(((SoapObject) soSoapObject.getProperty(0)).getPropertyCount() > 0){
            dblUnallocate = Double.parseDouble(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        }

        // last row is the footer holding the balance total
        intIndex = tlTableLayout.getChildCount() - 1;
        trTableRow = (TableRow)tlTableLayout.getChildAt(intIndex);
        // Child 4 is the balance column, matching the fifth entry of the footer format.
        tvTextView = (TextView)trTableRow.getChildAt(4);
        // Grouping commas are stripped before parsing, so a footer of 12,345.60 reads as 12345.6.
        dblNettDue = Double.parseDouble(tvTextView.getText().toString().replace(",",""));

        // Example: a footer of 12,345.60 and unallocated 2,000.00 give 10,345.60; the result goes
        // negative when the credits exceed the listed balances.
        dblNettDue = dblNettDue - dblUnallocate;

        // %,.2f prints two decimals with grouping, e.g. 10,345.60.
        tvUnallocate.setText(String.format("%,.2f", dblUnallocate));
        tvNettDue.setText(String.format("%,.2f", dblNettDue));
    }

    @Override
    public void onResume(){
        super.onResume();

        // The dialog stays up until the posted task has finished the bind.
        pdProgressDialog = ProgressDialog.show(DebtAgingSummaryZoom.this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        hdHandler = new Handler();
        // Posted once per resume and never rescheduled, so the data is fetched again only when the
        // activity resumes again.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {

                subTableBind(strDeptcode);
                // Reached after subTableBind returns, including its early returns.
                pdProgressDialog.dismiss();
        }};
        // The one-second delay lets the dialog appear first; the bind then runs on the main
        // thread, since the Handler is created here in onResume.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Removing the pending task stops a bind from starting after the screen is left; the
        // dialog is dismissed here as well in case the task never ran.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        pdProgressDialog.dismiss();
        blnKillRunnable = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        // Repeats the removal done in onPause.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Repeats the removal done in onPause.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending bind before finishing, then hands debtAgingSummary back to the caller
        // under extDebtAgingSummary with RESULT_OK.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        Intent intReturnIntent = new Intent();
        intReturnIntent.putExtra("extDebtAgingSummary", debtAgingSummary);
        setResult(RESULT_OK, intReturnIntent);
        finish();
    }
}
