/*
 * Records a utility meter reading for a lot identified by scanning a barcode. The scan button
 * stamps today's date and opens BarcodeCaptureActivity. onActivityResult shows the decoded text
 * and calls subTableBind, which splits it into a lot number and GL code, looks up the owner name
 * and the newest transaction row for that pair, and fills in the previous date, reading and
 * consumption. The calc button shows the current reading minus the previous one. The submit button
 * inserts a draft row built from that newest transaction and the typed reading, and it does
 * nothing until a lookup has succeeded.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.callevo.www.cssmain.barcode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ScanMenuy extends AppCompatActivity {
    private TextView mResultTextView;
    /**
     * Passed to startActivityForResult so onActivityResult can tell the scanner's result from
     * others.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 1;
    public static SoapObject soSoapObject;
    /**
     * Cleared at the start of each lookup and after a failed second query, so a failed scan cannot
     * submit against the previous lot.
     */
    public SoapObject sopScantrnx;
    public static SystemProcedure spSystemProcedure;
    public DBHelper dbHelper;
    public static SharedPreferences spUserSettings;
    public TableLayout tlTableLayout;

    public TableRow trTableRow;
    public TextView tvTextView;
    public TextView tvFunctionDscp, txtName;       // Function Description
    public static PropertyInfo piPropertyInfo;
    public static SoapObject sopProperty;        // For each property
    public static String strCompcode , strProductSeries;
    public static String strDeptcode, strSqlCommand;
    public static int intIndex, intQueryResultLimit;
    public static String[] strItemList, strParameter;

    public TextView txtglcode, txtprevdate, txttodaydate, txtprevread, txtprevconsume, txtcurrconsume;
    public EditText edtcurrread;

    // Default Values from Central Parameter Database
    public static String strAppCompcodeTable, strDeptcodeTable, strTrnxmainTable, strDefault;
    public Button btnattach, btncalc,  btnsubmit;
    public static String strLotnoglcode;

    private static final String LOG_TAG = ScanMenuy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_menuy);


        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        tlTableLayout = findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = findViewById(R.id.tvFunctionDscp);
        txtglcode = findViewById(R.id.tvglcode);

        txtprevdate = findViewById(R.id.tvprevdate);
        txtName = findViewById(R.id.txtName);
        txttodaydate = findViewById(R.id.tvcurrdate);

        txtprevread = findViewById(R.id.tvprevread);
        txtprevconsume = findViewById(R.id.tvprevconsume);
        txtcurrconsume = findViewById(R.id.tvcurrconsume);
        edtcurrread = findViewById(R.id.edCurrread);
        btncalc = findViewById(R.id.btncalc);

        btnsubmit = findViewById(R.id.btnsubmit);

        setTitle(dbHelper.getCaption(ScanMenuy.this, "UTILITIES READING"));
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Replaces the earlier txtName lookup, so the owner name goes to the tvname view.
        txtName = findViewById(R.id.tvname);

        mResultTextView = findViewById(R.id.result_textview);
        Button scanBarcodeButton = findViewById(R.id.scan_barcode_button);
        scanBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                DateTime dtCurrent = DateTime.now();
                // The date is stamped on the click, before the scanner returns, so it shows even
                // if the scan is cancelled.
                txttodaydate.setText(spSystemProcedure.dateDateTimeToDMY(dtCurrent));

                Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
            }
        });



        // perform the events on calc btn click.
        btncalc.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                double amount;
                try {
                    // Both fields must parse as numbers. An empty previous reading (no scan yet)
                    // or bad input returns and leaves the old consumption text. For example,
                    // 1520.5 - 1500 gives 20.5.
                    amount  = Double.parseDouble(edtcurrread.getText().toString()) - Double.parseDouble(txtprevread.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                // Groups thousands and keeps up to five decimals: 12345.678 shows as 12,345.678,
                // and a negative result keeps its minus sign.
                DecimalFormat formatter = new DecimalFormat("#,###.#####");
                String formattedValue = formatter.format(amount);
                txtcurrconsume.setText(formattedValue);
            }
        });

        // Submit btn method
        btnsubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The reading goes in as a draft reading after the last one, as BarcodeMeterReading submits it
                if (sopScantrnx == null) {
                    return;
                }
                double reading;
                try {
                    reading = Double.parseDouble(edtcurrread.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Copies the newest transaction row by itemid and shifts it forward one period.
                // Its calcto becomes calcfrom, its meterto becomes meterfrom, and the typed
                // reading becomes meterto. For example, with meterfrom 1400, meterto 1500 and a
                // reading of 1520, the draft gets meterfrom 1500, meterto 1520, thisconsumed 20
                // and prevconsumed 100, with amount 0. The reading is concatenated as a Java
                // double, so 1520 is written as 1520.0.
                strSqlCommand = "INSERT INTO redpmtrnxmaindraft (compcode, deptcode, partyid, agrmparty, lotid, lotno, name, glcode, itemdscp, amount, calcfrom, calcto, meterfrom, meterto, dateinput, oicadd, dateinsert, thisconsumed, prevconsumed) " +
                        "SELECT compcode, deptcode, partyid, agrmparty, lotid, lotno, name, glcode, itemdscp, 0, calcto, GETDATE(), meterto, " + reading + ", GETDATE(), N'" + spUserSettings.getString("LoginUserCode", "").replace("'", "''") + "', GETDATE(), " + reading + "-meterto, meterto-meterfrom FROM Redpmtrnxmain WHERE itemid=" + sopScantrnx.getProperty("itemid");
                spSystemProcedure.subWSSqlDataAdapter(ScanMenuy.this, strSqlCommand);
            }
        });



    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to super. A failed scan only logs the status string,
        // and a success without data shows the no-barcode message.
        if (requestCode == BARCODE_READER_REQUEST_CODE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Point[] p = barcode.cornerPoints;

                    mResultTextView.setText(barcode.displayValue);
                    // subTableBind reads the text just set on mResultTextView, so it must run
                    // after setText.
                    subTableBind();
                } else mResultTextView.setText(R.string.no_barcode_captured);
            } else Log.e(LOG_TAG, String.format(getString(R.string.barcode_error_format),
                    CommonStatusCodes.getStatusCodeString(resultCode)));
        } else super.onActivityResult(requestCode, resultCode, data);

    }


    // Scanned text is "lotno|glcode"; loads the owner and the latest meter reading
    private void subTableBind() {

        strLotnoglcode = mResultTextView.getText().toString();
        sopScantrnx = null;
        // StringTokenizer skips empty pieces and extra pieces are ignored: "A12||GL01" and
        // "A12|GL01|x" both give A12 and GL01, while "A12" alone returns with sopScantrnx null.
        StringTokenizer tokens = new StringTokenizer(strLotnoglcode, "|");
        if (tokens.countTokens() < 2) {
            return;
        }

        //first token
        String firstToken = tokens.nextToken().trim();

        // second token
        String secondToken = tokens.nextToken().trim();

        // mResultTextView is overwritten with the lot number only, so another subTableBind call on
        // the same text would find one token and stop.
        mResultTextView.setText(firstToken);
        txtglcode.setText(secondToken);

        Toast.makeText(this, firstToken, Toast.LENGTH_SHORT).show();

        // Quotes are doubled so scanned text cannot alter the SQL statement
        String strLotnoSql = firstToken.trim().replace("'", "''");
        String strGlcodeSql = secondToken.replace("'", "''");

        // Only the owner name is taken from the first row of this agreement query.
        strSqlCommand = "SELECT * FROM RedPmBillagrm WHERE Lotno='"+strLotnoSql+"'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "lotno") == false) {

            return;
        }

        sopScantrnx = (SoapObject) soSoapObject.getProperty(0);

        txtName.setText(sopScantrnx.getProperty("ownername").toString());

        // Max(itemid) picks the newest transaction for this lot and GL code; for example, rows
        // with itemid 40 and 57 give row 57.
        strSqlCommand = "SELECT * FROM Redpmtrnxmain WHERE itemid = "+
                "(SELECT Max(itemid) FROM Redpmtrnxmain Where Lotno= '" + strLotnoSql + "'  AND glcode='" + strGlcodeSql + "' )";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "lotno") == false) {
            // Cleared again because it still holds the agreement row from the first query.
            sopScantrnx = null;
            return;
        }

        sopScantrnx = (SoapObject) soSoapObject.getProperty(0); // the first row of the result set
        txtprevdate.setText(spSystemProcedure.dateSoapObjectTODMY(sopScantrnx.getProperty("datetrnx").toString()));

        // The previous meterto becomes the previous reading that the calc button subtracts from.
        txtprevread.setText(sopScantrnx.getProperty("meterto").toString());

        // amount holds meterfrom and amountMeterFrom holds meterto minus meterfrom: meterfrom 1400
        // and meterto 1500 show 100 as the previous consumption.
        double amount = Double.parseDouble(sopScantrnx.getProperty("meterfrom").toString());

       double amountMeterTo = Double.parseDouble(sopScantrnx.getProperty("meterto").toString());

        double amountMeterFrom = amountMeterTo - amount;

        DecimalFormat formatter = new DecimalFormat("#,###.#####");

        String formattedValue = formatter.format(amountMeterFrom);

        txtprevconsume.setText(formattedValue);

    }

}
