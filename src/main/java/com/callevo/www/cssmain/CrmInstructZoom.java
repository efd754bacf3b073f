/*
 * Shows the line items of one CRM document. The document number and company code that CrmInstruct
 * saved in preferences are read back, queried through SystemProcedure's web-service adapter
 * ordered by item id, and bound into the table. The document number also appears in the header
 * text. Binding happens once, in onCreate, with no refresh.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CrmInstructZoom extends AppCompatActivity  {

    private static int intIndex, intQueryResultLimit;
    private static String strDeptcode, strDeptcodeCaption, strDocno, strCompcode, strDeptcodeTable, strTrnxmainTable, strDefault, strSqlCommand, strDoccode, strAppCompcodeTable, strProductSeries;
    private static String[] strParameter, strItemList;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private TextView tvFunctionDscp, tvTextView;
    private static SoapObject soSoapObject, sopProperty;
    private static PropertyInfo piPropertyInfo;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_instruct_zoom);


        // Set Menu Bar with Application Icon
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);


        // Only SQ and SO set a title, matching the list screen that opened this one.
        strDoccode = spUserSettings.getString("strDoccode", "");


        switch (strDoccode) {
            case "SQ":
                // Sales Quotation

                setTitle(dbHelper.getCaption(this, "SALESQUOTATION"));

                break;


            case "SO":
                // Sales Order

                setTitle(dbHelper.getCaption(this, "SALESORDER"));

                break;
        }


        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);


        subTableBind(strDeptcode);


    }


    private void subTableBind(String strDeptcode) {


        // When offline, only the main thread opens ReconnectActivity with this class's simple
        // name; other threads return.
        if (!spSystemProcedure.isConnected(this)) {

            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {

                return;
            }

            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", getClass().getSimpleName()));
            return;
        }


        // Both values come from preferences rather than the Intent, and both default to empty
        // strings when unset.
        strCompcode = spUserSettings.getString("strCompcode", "");
        strDocno = spUserSettings.getString("strDocno", "");

        // Quotes are doubled inside both literals; rows are not filtered by doccode or void here,
        // only by document number and company.
        strSqlCommand = "SELECT datedoc, itemdscp, amount, partyname FROM crminstruct WHERE docno='" + strDocno.replace("'", "''") + "' AND compcode=N'" + strCompcode.replace("'", "''") + "' ORDER BY itemid";
        // Display order is date, party, item, amount, which differs from the SELECT column order;
        // only amount gets decimal formatting.
        String[][] strArrayParameter = {{"datedoc", "date"}, {"partyname", "char"}, {"itemdscp", "char"}, {"amount", "decimal"}};
        String[][] strArrayFormatParameter = {{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};


        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strArrayParameter, strArrayFormatParameter, tlTableLayout);


        tvFunctionDscp.setText(dbHelper.getCaption(this, "DOCNO") + " " + strDocno);

    }


}
