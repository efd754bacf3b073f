/*
 * Shows the line items of one sales invoice document in a table. onCreate reads the product series
 * from shared preferences and picks the transaction table for it. Each onResume shows a wait
 * dialog and posts a bind one second later. The bind rebuilds a SQL query from the document number
 * and the department or company code stored in preferences, then hands it to subLoadContent. That
 * method fetches the rows through SystemProcedure's web-service call and fills the TableLayout.
 * Back navigation cancels any pending bind and returns to SalesInvoice in a cleared task.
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

public class SalesInvoiceZoom extends AppCompatActivity {

    private Handler hdHandler;

    private Runnable rnbActivityRefresh;

    private ProgressDialog pdProgressDialog;

    private TableLayout tlTableLayout;

    private DBHelper dbHelper;

    /**
     * These fields are static, so every instance of this activity shares them and they keep their
     * values after the activity finishes.
     */
    private static SystemProcedure spSystemProcedure;

    private static SharedPreferences spUserSettings;

    private static PropertyInfo piPropertyInfo;

    private static SoapObject soSoapObject;

    private static SoapObject sopProperty;

    private TableRow trTableRow;

    private TextView tvTextView;

    private TextView tvFunctionDscp;

    private static String strProductSeries;

    private static String strCompcode;

    private static String strDeptcode;

    private static String strDeptcodeTable;

    private static String strAppCompcodeTable;

    private static String strTrnxmainTable;

    private static String strSqlCommand;

    private static String strDeptcodeCaption;

    private static String strDocno;

    private static String strDefault;

    private static int intIndex;

    private static int intQueryResultLimit;

    private static String[] strParameter;

    private static String[] strItemList;

    private static int intSourceDrcr;

    private Parcelable salesInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_invoice_zoom);

        ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        abActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();

        dbHelper = new DBHelper(SalesInvoiceZoom.this);

        // Mode 0 is Context.MODE_PRIVATE; the same file supplies the series, the document number
        // and the codes read later.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        tlTableLayout = findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = findViewById(R.id.tvFunctionDscp);

        setTitle(dbHelper.getCaption(SalesInvoiceZoom.this, "SALESINVOICE"));

        strProductSeries = spUserSettings.getString("strProductSeries","");
        // Falls back to 1000 when no limit has been stored.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit",1000);

        // Table names depend on the product series
        switch (strProductSeries) {
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                intSourceDrcr = 0;
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                break;
            // Any series other than the three named, including one never stored, uses gltrnxmain
            // and sets strAppCompcodeTable instead of a department table.
            default:
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Created on the main thread, so the posted runnable also runs there and may touch the
        // views.
        hdHandler = new Handler();

        // Each resume shows a new dialog, which the runnable dismisses once the table has been
        // bound.
        pdProgressDialog = ProgressDialog.show(this, "",
                dbHelper.getCaption(SalesInvoiceZoom.this, "PLEASEWAIT.."));

        rnbActivityRefresh = new Runnable() {

            @Override
            public void run() {

                subTableBind();

                pdProgressDialog.dismiss();

            }

        };

        // Every return to this screen posts a fresh one-second-delayed reload.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);

    }

    /**
     * The document number is reread on each call, so the table follows whatever document was last
     * stored in preferences.
     */
    private void subTableBind() {

        System.gc();

        strDocno = spUserSettings.getString("strDocno","");

        switch (strProductSeries) {
            case "STK":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                // The STK query leaves docno unquoted, unlike REDPM and the default case. For
                // docno 1005 and deptcode D1 it reads: SELECT ... WHERE docno=1005 AND glcode LIKE
                // 'IV%' AND deptcode=N'D1' ORDER BY itemid.
                strSqlCommand = "SELECT datetrnx, itemdscp, amount, partyname FROM " + strTrnxmainTable + " WHERE docno=" +
                        strDocno + " AND glcode LIKE 'IV%' AND " +
                        "deptcode=N'" + strDeptcode + "' ORDER BY itemid";
                // The first array gives each column's name and type in display order: date, party,
                // item, amount, which differs from the SELECT order. The second array has one
                // entry per column, blank except for the amount.
                subLoadContent(new String[][]{{"datetrnx","date"},{"partyname","char"},
                        {"itemdscp","char"},{"amount","decimal"}},new String[][]{{"",""},{"",""},
                        {"",""},{"amount","decimal"}});
                break;
            case "REDSA":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                // REDSA matches glcode against 'PB%' rather than 'IV%' and adds the lotno and name
                // columns.
                strSqlCommand = "SELECT datetrnx, itemdscp, amount, lotno, name FROM " + strTrnxmainTable + " WHERE docno=" +
                        strDocno + " AND glcode LIKE 'PB%' AND " +
                        "deptcode=N'" + strDeptcode + "' ORDER BY itemid";
                subLoadContent(new String[][]{{"datetrnx","date"},{"lotno","char"},{"name","char"},
                        {"itemdscp","char"},{"amount","decimal"}},new String[][]{{"",""},{"",""},{"",""},
                        {"",""},{"amount","decimal"}});
                break;
            case "REDPM":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                strSqlCommand = "SELECT datetrnx, itemdscp, amount, lotno, name FROM " + strTrnxmainTable + " WHERE docno='" +
                        strDocno + "' AND glcode LIKE 'IV%' AND " +
                        "deptcode=N'" + strDeptcode + "' ORDER BY itemid";
                subLoadContent(new String[][]{{"datetrnx","date"},{"lotno","char"},{"name","char"},{"itemdscp","char"},{"amount","decimal"}},new String[][]{{"",""},{"",""},{"",""},{"",""},{"amount","decimal"}});
                break;
            default:
                strCompcode = spUserSettings.getString("strCompcode","");
                // This query filters by company code instead of department and keeps only rows
                // with a positive amount.
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, acctname" +
                        " FROM " + strTrnxmainTable + " WHERE docno='" + strDocno + "' AND amount>0 AND compcode=N'" +
                        strCompcode + "' ORDER BY itemid";
                subLoadContent(new String[][]{{"datetrnx","date"},{"acctname","char"},{"itemdscp","char"},{"amount","decimal"}},new String[][]{{"",""},{"",""},{"",""},{"amount","decimal"}});
                break;
        }

    }

    /**
     * strSqlCommand must be set before this call, because the query is taken from that field and
     * not passed in. The SoapObject that comes back is bound straight into tlTableLayout.
     */
    private void subLoadContent(String[][] strColName, String[][] strCellStyle) {

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesInvoiceZoom.this, strSqlCommand);
        spSystemProcedure.subTableBindSoapObject(SalesInvoiceZoom.this, soSoapObject, strColName,
                strCellStyle, tlTableLayout);

        tvFunctionDscp.setText(dbHelper.getCaption(SalesInvoiceZoom.this, "DOCNO") + " " + strDocno);

    }

    @Override
    public void onBackPressed() {

        subBack();

    }

    private void subBack() {

        System.gc();

        // This removes a bind still waiting out its one-second delay, so it cannot run after the
        // activity finishes.
        hdHandler.removeCallbacks(rnbActivityRefresh);

        pdProgressDialog.dismiss();

        Intent intent = new Intent(SalesInvoiceZoom.this, SalesInvoice.class);
        // The flags clear the existing task so that SalesInvoice starts fresh, and finish()
        // removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

}
