package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Extends AppCompatActivity so that finish() in startActivityProgressDialog and
 * getApplicationContext() in subExecuteUpdate act on this instance; the other methods take the
 * Context they need as a parameter, and the static fields below are shared by every instance.
 */
public class SystemProcedure extends AppCompatActivity {
    private static SoapObject request, response;
    private static SoapSerializationEnvelope envelope;
    private static HttpTransportSE httpTransportSE;
    /**
     * Holds the dialog most recently shown by startActivityProgressDialog or startActivity; the
     * background thread in startActivityProgressDialog dismisses whatever dialog this static field
     * references when its wait ends.
     */
    private static ProgressDialog progressDialog;
    /**
     * Scratch references for the table builders, subTableRowAddArrow and subTableColumnCompute;
     * each use first assigns a fresh TextView or a fetched row, so no value is meant to survive
     * from one call to the next.
     */
    private static TextView tvTextView;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    /**
     * Reused by subSoapObjectFindProperty and the row-matching loops; a new PropertyInfo is
     * created for every property read, so one read never overwrites an object another loop still
     * holds.
     */
    private static PropertyInfo  piPropertyInfo;
    /**
     * Created by requestregister, the table and list builders, subMessageZone and
     * subIllegalCharacter; subEditLog calls getCaption on it without creating one, so one of those
     * must run before an edit log is written.
     */
    private static DBHelper dbHelper;
    /**
     * Filled from preferences by requestregister; the service methods read the same keys from
     * preferences themselves rather than from these fields. strLoginUserCode is also set by
     * subEditLog and subMessageZone, and subWorkOrderSaveTask sends its current value.
     */
    private static String strWebservice, strServer, strDatabaseName, strLoginUserCode;
    /**
     * Shared array reused by three methods: subEditLog fills it with 57 contact column names,
     * while subCompcodeDll and subDeptcodeDll replace it with codes for their spinners. The save
     * step of subEditLog indexes positions 0 to 56, so a dropdown built between the two edit-log
     * steps replaces the names that step expects.
     */
    private static String[] strItemList;
    /**
     * strSqlCommand holds the SQL text most recently built by any method; strDefault holds the
     * preference value the dropdown builders try to preselect.
     */
    private static String strSqlCommand, strDefault;
    /**
     * The "spUserSettings" preferences opened with mode 0 (private); most methods reopen them from
     * their Context before reading, and subWSSqlDataAdapter does so on every call.
     */
    private static SharedPreferences spUserSettings;

    /**
     * Shows a progress dialog, then on a plain Thread waits 3000 ms, starts cClass, finishes this
     * instance and dismisses the dialog. If the wait is interrupted the error is logged and no
     * activity starts, but the dismiss still runs because it sits after the try block.
     */
    public void startActivityProgressDialog(final Context context, final Class cClass, final String strLoadingText){
        progressDialog = ProgressDialog.show(context, "", strLoadingText);
        new Thread() {
            public void run() {
                try{
                    sleep(3000);
                    // Create new Intent
                    Intent intent = new Intent(context,cClass);
                    // FLAG_ACTIVITY_CLEAR_TOP: when cClass already runs in the task, the
                    // activities above it are closed and that instance comes to the front instead
                    // of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Start activity
                    context.startActivity(intent);
                    // finish() closes this SystemProcedure instance, not the activity behind
                    // context, which may be a different object.
                    finish();
                } catch(InterruptedException e) {
                    Log.e("tag",e.getMessage());
                }
                // Dismiss the Dialog
                progressDialog.dismiss();
            }
        }.start();
    }

    public void startActivity(final Context context, final Class cClass, final String strLoadingText){
        class StartActivity extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(context, "", strLoadingText);
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
            @Override
            protected String doInBackground(String... params) {
                return "";
            }
        }
        new StartActivity().execute("");
    }

    //Edit Log
    //subEditLog(Context context, int intJobno, int intEditmode, int intSystemAction,
    // String strTablename, int intSourceItemid, String strApp, String strModule)
    //intEditmode   : 2 Edit, 3 Delete, 4 Offset, 0 saves the new values
    //intSystemAction : 2 Alter, otherwise Remove
    public int subEditLog(Context context, int intJobno, int intEditmode, int intSystemAction,
                          String strTablename, int intSourceItemid, String strApp, String strModule)
    {
        // Does one of three steps, chosen by the arguments. With intJobno 0 it reserves and
        // returns a job number. With a job number and intEditmode above 0 it writes an
        // editlogtable header and one editlogfield row per column with the record's original
        // value, and stores the header id in preferences. With intEditmode 0 it fills newvalue on
        // those field rows from the local contactInformationDetails table. Other combinations
        // change nothing. The steps depend on each other in that order, through the returned
        // number and the stored parent id.
        int intParentid = 0;
        String strSystemAction = "", strEditmode = "";

        // The counter is read, then incremented by a second request, and the value read before the
        // increment is returned: lastte 41 returns 41 and leaves 42 on the server.
        if (intJobno == 0) {
            //New log
            strSqlCommand = "SELECT lastte FROM sysconfig";
            SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);
            // getProperty(0) is the first row of the NewDataSet; a null response or an empty
            // result makes this line throw, since nothing checks either before it.
            intJobno = Integer.parseInt(((SoapObject) soResponse.getProperty(0)).getProperty("lastte").toString().trim());

            strSqlCommand = "UPDATE sysconfig SET lastte=lastte+1";
            subWSSqlDataAdapter(context, strSqlCommand);
        }else if(intEditmode>0) {
            strSqlCommand = "SELECT * FROM " + strTablename + " WHERE itemid=" + String.valueOf(intSourceItemid);
            // First row of the record being edited. This adapter call also reopens spUserSettings,
            // which the next three lines read.
            SoapObject soSqlResultProperty = (SoapObject) subWSSqlDataAdapter(context, strSqlCommand).getProperty(0);

            String strCompcode = spUserSettings.getString("strCompcode", "");
            String strDeptcode = spUserSettings.getString("strDeptcode", "");
            strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
            // Company code when one is stored, otherwise the department code: compcode "" with
            // deptcode "D1" gives "D1" here, and "D1" is also written to the deptcode column.
            String strCompdept = (strCompcode.equals("")) ? strDeptcode : strCompcode;

            //User action
            switch (intEditmode) {
                case 2:
                    strEditmode = "EDIT";
                    break;
                case 3:
                    strEditmode = "DELETE";
                    break;
                case 4:
                    strEditmode = "OFFSET";
                    break;
            }
            // Any intSystemAction other than 2, including 0, is logged as REMOVE; the number
            // itself is stored next to its caption.
            strSystemAction = (intSystemAction == 2) ? "ALTER" : "REMOVE";

            // Each code is stored next to its caption from dbHelper.getCaption, so the row reads
            // without further lookups. The OUTPUT clause returns the new itemid, but that response
            // is not used; the id is read back by jobno below.
            strSqlCommand = "INSERT INTO editlogtable (jobno, dateedit, oicedit, app, applicationdscp, compcode, deptcode, modulecode, moduledscp, useraction, useractiondscp, systemaction, systemactiondscp, tablename, sourceitemid) OUTPUT INSERTED.itemid" +
                    " VALUES ('" + String.valueOf(intJobno) + "', GETDATE(), '" + strLoginUserCode + "', '" + strApp + "', '" + dbHelper.getCaption(context, strApp) + "', '" + strCompdept + "', '" + strDeptcode + "', '" + strModule + "', '" + dbHelper.getCaption(context, strModule) + "', '" + String.valueOf(intEditmode) + "', '" + dbHelper.getCaption(context, strEditmode) + "', '" + String.valueOf(intSystemAction) + "', '" + dbHelper.getCaption(context, strSystemAction) + "', '" + strTablename + "', '" + String.valueOf(intSourceItemid) + "')";
            subWSSqlDataAdapter(context, strSqlCommand);

            // Takes the first row the query returns for this job number as the parent id for the
            // field rows.
            strSqlCommand = "SELECT itemid FROM editlogtable WHERE jobno='" + String.valueOf(intJobno) + "'";
            SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);
            // The id arrives as text and is trimmed before parsing; a missing row or non-numeric
            // text throws here.
            intParentid = Integer.parseInt(((SoapObject) soResponse.getProperty(0)).getProperty("itemid").toString().trim());

            // Fixed list of 57 column names compared against the source row. Index order matters:
            // the save step walks the same indices to pair each newvalue with its orgvalue row.
            strItemList = new String[57];
            strItemList[0] = "itemid";
            strItemList[1] = "code";
            strItemList[2] = "name";
            strItemList[3] = "branch";
            strItemList[4] = "email";
            strItemList[5] = "contact";
            strItemList[6] = "designate";
            strItemList[7] = "business";
            strItemList[8] = "salute";
            strItemList[9] = "nric";
            strItemList[10] = "ethnic";
            strItemList[11] = "sex";
            strItemList[12] = "marital";
            strItemList[13] = "nationality";
            strItemList[14] = "bumistt";
            strItemList[15] = "iscompany";
            strItemList[16] = "datebirth";
            strItemList[17] = "tel1type";
            strItemList[18] = "tel2type";
            strItemList[19] = "tel3type";
            strItemList[20] = "tel1num";
            strItemList[21] = "tel2num";
            strItemList[22] = "tel3num";
            strItemList[23] = "tel1ext";
            strItemList[24] = "tel2ext";
            strItemList[25] = "tel3ext";
            strItemList[26] = "fax1";
            strItemList[27] = "fax2";
            strItemList[28] = "fax3";
            strItemList[29] = "add1type";
            strItemList[30] = "add2type";
            strItemList[31] = "add3type";
            strItemList[32] = "add4type";
            strItemList[33] = "add1line1";
            strItemList[34] = "add1line2";
            strItemList[35] = "add1line3";
            strItemList[36] = "add1line4";
            strItemList[37] = "add2line1";
            strItemList[38] = "add2line2";
            strItemList[39] = "add2line3";
            strItemList[40] = "add2line4";
            strItemList[41] = "add3line1";
            strItemList[42] = "add3line2";
            strItemList[43] = "add3line3";
            strItemList[44] = "add3line4";
            strItemList[45] = "add4line1";
            strItemList[46] = "add4line2";
            strItemList[47] = "add4line3";
            strItemList[48] = "add4line4";
            strItemList[49] = "addressmail";
            strItemList[50] = "religion";
            strItemList[51] = "industry";
            strItemList[52] = "mailmethod";
            strItemList[53] = "gstcompany";
            strItemList[54] = "companyno";
            strItemList[55] = "gstregisternum";
            strItemList[56] = "gstnumupdate";

            String strData;
            // One editlogfield row per name, each sent as its own request; a name absent from the
            // source row is stored with an empty orgvalue rather than skipped, so the save step
            // has a row to update for it.
            for (int i = 0; i < strItemList.length; i++) {
                strData = "";

                //Checking column exists in SQL Result
                if (subSoapObjectFindProperty(soSqlResultProperty, strItemList[i]))
                    strData = soSqlResultProperty.getProperty(strItemList[i]).toString().trim();

                //Update edilogfield table
                strSqlCommand = "INSERT INTO editlogfield (parentid, fieldname, orgvalue) VALUES ('" + String.valueOf(intParentid) + "', '" + strItemList[i] + "', '" + strData.replace("'", "''") + "')";
                // The statement above doubles single quotes so the value stays inside its SQL
                // literal, e.g. it's is sent as it''s; the column name and parent id go in as they
                // are.
                subWSSqlDataAdapter(context, strSqlCommand);
            }

            //parentid
            spUserSettings.edit().putInt("intEditLogParentid",intParentid).apply();
        }else if (intEditmode==0) {
            // Parent id stored by the earlier edit step, or 0 when that step never stored one.
            intParentid = spUserSettings.getInt("intEditLogParentid", 0);

            //Field list is the one filled by the previous call
            String strData = "";
            // The bound 57 matches the list filled by the edit step; strItemList must still hold
            // those names here.
            for (int i = 0; i < 57; i++) {
                //Select from Save Content pane
                strSqlCommand = "SELECT * FROM contactInformationDetails";
                // Reads the local SQLite copy through dbHelper, once per field, so the same table
                // is queried 57 times.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery(strSqlCommand, null);
                cursor.moveToFirst();
                // Every row overwrites strData, so with several rows the value saved comes from
                // the last one.
                while (!cursor.isAfterLast()) {
                    // addressmail and mailmethod are read as integers and turned into text, e.g. 1
                    // becomes "1"; every other column is read as a string.
                    strData = (!strItemList[i].equals("addressmail") && !strItemList[i].equals("mailmethod")) ?
                            cursor.getString(cursor.getColumnIndex(strItemList[i])) :
                            String.valueOf(cursor.getInt(cursor.getColumnIndex(strItemList[i])));
                    cursor.moveToNext();
                }
                // Each cursor is closed before the next field's query opens a new one.
                cursor.close();

                //Update edilogfield table
                strSqlCommand = "UPDATE editlogfield SET newvalue='" + strData.replace("'", "''") + "' WHERE parentid='" + String.valueOf(intParentid) + "'" +
                        " AND fieldname='" + strItemList[i] + "'";
                subWSSqlDataAdapter(context, strSqlCommand);
            }
        }
        // Returns the reserved number in the first step and the caller's number otherwise, so the
        // caller can pass it into the next step.
        return intJobno;
    }

    //Request Register
    // requestregister(Context context, int intMode, int intItemid, String strEditMode, String strComp, String strBranch, String strDept, String strApp, String strModule)
    // intItemid=0 for intMode=1
    public String requestregister(Context context, int intMode, int intItemid, String strEditMode, String strComp, String strBranch, String strDept, String strApp, String strModule){
        // Loads the connection settings and login user code into the static fields and creates
        // dbHelper, then acts on intMode: 1 inserts a requestjournal row and returns its new
        // itemid, 3 stamps complete with GETDATE() on intItemid, and any other value writes
        // nothing and returns intItemid unchanged. The result is the id as text, e.g. 57 gives
        // "57".
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        dbHelper = new DBHelper(context);

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");  //related to login code
        // Captions are looked up once here and stored with their codes, so the journal row carries
        // both.
        String strAppDscp = dbHelper.getCaption(context, strApp);
        String strModuleDscp = dbHelper.getCaption(context, strModule);
        String strEditModeDscp = dbHelper.getCaption(context, strEditMode);

        if (intMode==1) {
            // register gets the server's current time; complete is left for a later mode 3 call.
            strSqlCommand = "INSERT INTO requestjournal (register, usercode, app, applicationdscp, modulecode, moduledscp, editmode, compcode, branchcode, deptcode) " +
                    "VALUES (GETDATE(), '" + strLoginUserCode + "', '" + strApp + "', '" + strAppDscp + "', '" + strModule + "', '" + strModuleDscp + "', '" + strEditModeDscp + "', '" + strComp + "', '" + strBranch + "', '" + strDept + "')";
            subWSSqlDataAdapter(context, strSqlCommand);

            // The new row is taken to be the highest itemid recorded for this user code; N'' sends
            // the code as a Unicode literal.
            strSqlCommand = "SELECT itemid FROM requestjournal WHERE itemid=(SELECT MAX(itemid) FROM requestjournal WHERE usercode=N'" + strLoginUserCode + "')";
            SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);
            // getProperty(0) twice: the first row, then its only selected column.
            intItemid = Integer.parseInt(((SoapObject) soResponse.getProperty(0)).getProperty(0).toString().trim());
        }else if (intMode==3) {
            // Mode 3 needs the id returned by an earlier mode 1 call; intItemid is written as a
            // bare number.
            strSqlCommand = "UPDATE requestjournal SET complete=GETDATE() WHERE itemid=" + intItemid;
            subWSSqlDataAdapter(context, strSqlCommand);
        }
        return Integer.toString(intItemid);
    }

    //Assign proxy user

    /* Return Proxy User
    Current user is returned if no proxy data in User Table.
    If the user record has proxy user and proxy time, check the proxy time:
    during proxy time return proxy user
    else return actual user*/
    public String subAssignUserProxy(Context context, String strUseriD) {
        // Returns the proxy user code only when the user's row has all three proxy columns and the
        // current time lies strictly between proxybegin and proxyend; otherwise the code passed in
        // is returned. Either result is trimmed. A code with no row in users is returned
        // unchanged.
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);

        //User
        strSqlCommand = "SELECT * FROM users WHERE usercode=N'"+ strUseriD +"'";
        SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);

        // Only the first row of the result is examined.
        if (soResponse.getPropertyCount()>0) {
            SoapObject soRecord = (SoapObject) soResponse.getProperty(0);

            // If any of the three columns is absent from the row, no proxy applies.
            if (subSoapObjectFindProperty(soRecord, "proxyusercode") &&
                    subSoapObjectFindProperty(soRecord, "proxybegin") &&
                    subSoapObjectFindProperty(soRecord, "proxyend")) {

                //Get value
                String strProxyusercode = soRecord.getProperty("proxyusercode").toString().trim();
                String strProxybegin = soRecord.getProperty("proxybegin").toString().trim();
                String strProxyend = soRecord.getProperty("proxyend").toString().trim();

                // DateTime.parse expects ISO 8601 text such as yyyy-MM-ddTHH:mm:ss and throws
                // IllegalArgumentException otherwise; nothing here catches it.
                DateTime dtProxyDateTimeBegin = DateTime.parse(strProxybegin);
                DateTime dtProxyDateTimeEnd = DateTime.parse(strProxyend);
                DateTime dateNow = DateTime.now();

                // Strict comparisons: at exactly proxybegin or proxyend the proxy is not in
                // effect.
                Boolean blnProxyDate = ((dtProxyDateTimeBegin.isBefore(dateNow)) && (dtProxyDateTimeEnd.isAfter(dateNow)));

                if (blnProxyDate)
                    strUseriD = strProxyusercode;
            }
        }
        // The proxy code was already trimmed when read; trimming here also covers the caller's
        // code.
        return strUseriD.trim();
    }

    //Encrypt function
    String subEncrypt(String strTemp){
        // Turns text into decimal digits that subDecrypt turns back. The input is upper-cased, six
        // pattern digits from 1 to 6 are generated, and each character becomes k random filler
        // digits followed by its two-digit character code, where k is the next pattern digit,
        // cycling every six characters. Every full group of three digits is then raised by 1 with
        // its leading zeros kept, and a last one or two digits are left as they are. The method
        // returns "" as soon as a character code exceeds 95.
        strTemp = strTemp.toUpperCase();
        String strRandom = "", strC, strCode, strTemp2;
        int intItem, intItem2 = 1, intItem3;

        //6 random digits (1 to 6) as the padding pattern
        for (int i=1;i<=6;i++){
                Random r = new Random();
                Float fNumberRandom = r.nextFloat();
                // Float text has the form 0.xxxx, so index 2 is the first digit after the point:
                // 0.7234 gives "7".
                strC = "" + fNumberRandom;  //first digit after the decimal point
                strC = strC.charAt(2) + "";

                if (Integer.parseInt(strC)>6) strC = Integer.parseInt(strC)/2 + "";
                if (Integer.parseInt(strC)==0) strC = "1";
                strRandom = strRandom + strC;
        }

        // The loop reads charAt(0) before testing the length, so an empty input throws
        // StringIndexOutOfBoundsException.
        do {
            // Character code as decimal text, e.g. 'A' gives "65". Codes from 10 to 95 take
            // exactly two digits, the width subDecrypt reads back per character.
            strCode = (long) strTemp.charAt(0) + "";   //character code of the first character

            // Upper-casing removes lowercase letters, but characters such as '{' (123) stay above
            // 95 and end the encoding with an empty result.
            if (Integer.parseInt(strCode)>95){
                strC = "";
                return strC;
            }else{
                //Random padding digits before the character code
                intItem = Integer.parseInt(strRandom.charAt(intItem2-1)+"");
                for (int i=1;i<=intItem;i++) {
                    Random r = new Random();
                    Float fNumberRandom = r.nextFloat();
                    strC = "" + fNumberRandom;
                    strC = strC.charAt(2) + "";

                    // 9 becomes 8, so filler digits lie between 0 and 8.
                    if (Integer.parseInt(strC)==9) strC = "8";
                    strRandom = strRandom + strC;
                }

                // The code follows its fillers, e.g. fillers 70 and then 65 for 'A'.
                strRandom = strRandom + strCode;

                strTemp = strTemp.substring(1, strTemp.length());  //Remove the first character
                intItem2 = intItem2+1;
                // After the sixth character the pattern restarts, so the seventh character again
                // uses the first pattern digit.
                if (intItem2 == 7) intItem2 = 1;
            }
        }while (strTemp.length()>0);

        //Add 1 to every group of 3 digits
        strTemp = strRandom;
        strRandom = "";
        do {
            strC = strTemp.substring(0,3);
            strTemp = strTemp.substring(3,strTemp.length());

            //Keep the leading zeros
            intItem2 = (strC.charAt(0)=='0') ? 1 : 0;
            if (strC.charAt(1) == '0' && strC.charAt(0) == '0') {
                intItem2 = 2;
            }

            intItem3 = Integer.parseInt(strC) + 1;
            strC = intItem3 + "";
            strTemp2 = "";
            if (intItem2 > 0) {
                if (intItem2 == 1) strTemp2 = "0";
                if (intItem2 == 2) strTemp2 = "00";
            }

            strRandom = strRandom + strTemp2 + strC;
        }while (strTemp.length()>2);

        // The loop stops with fewer than three digits left; those one or two digits are appended
        // unchanged, like the 5 in the example above.
        strRandom = strRandom + strTemp;

        return strRandom;
    }

    //Decrypt function
    String subDecrypt(String strTemp){
        // Reverses subEncrypt: lowers every full three-digit group by 1 keeping its leading zeros,
        // takes the first six digits as the pattern, then for each character skips as many filler
        // digits as the current pattern digit and reads the next two digits as a character code.
        // Empty text, or text that is not numeric, gives "".
        strTemp = strTemp.trim();
        String strRandom = "", strC, strTemp2 = "";
        int intItem, intItem2;

        // Empty text after trimming returns before any parsing.
        if (strTemp.length()==0) return "";
        if (strTemp.equals(null)) return "";
        // Only digits, optionally with one decimal part, get past this check; letters or signs
        // give "".
        if (!strTemp.matches("\\d+(?:\\.\\d+)?")) return "";

        strRandom = "";
        intItem=1;
        // substring(0,3) needs at least three digits, so a numeric input of one or two digits
        // throws here.
        do {
            strC = strTemp.substring(0,3);  //Get the match-up 3 number character
            strTemp = strTemp.substring(3,strTemp.length());  //Remove the get 3 number from stringTemp

            //Keep the leading zeros
            intItem2 = (strC.charAt(0)=='0') ? 1 : 0;
            if (strC.charAt(1) == '0' && strC.charAt(0) == '0') {
                intItem2 = 2;
            }

            // Undoes the +1 from subEncrypt: "214" gives 213, "066" gives 65 and then "065" once
            // its zero is restored.
            intItem= Integer.parseInt(strC) - 1;
            strC = intItem + "";
            strTemp2 = "";
            if (intItem2 > 0) {
                if (intItem2 == 1) {
                    strTemp2 = "0";
                }
                if (intItem2 == 2) {
                    strTemp2 = "00";
                }
            }

            strRandom = strRandom + strTemp2 + strC;

        }while (strTemp.length()>2);

        // Worked example: 2145477075 becomes 213, 546, 706 and the leftover 5, i.e. 2135467065.
        strRandom = strRandom + strTemp;

        // The first six digits are the pattern, 213546 in the example; the next line keeps the
        // rest, since substring(6, length - 6 + 6) is the same as substring(6), giving 7065.
        strC = strRandom.substring(0, 6);
        strRandom = strRandom.substring(6, strRandom.length()-6 + 6 );   // Remove first 6 number and preparation for loop

        strTemp = "";
        intItem = 0;
        intItem2 = 1;
        // Each pass drops as many filler digits as the current pattern digit, the substring bounds
        // reducing to substring(n) for pattern digit n. In the example, pattern digit 2 drops 70
        // from 7065, leaving 65.
        do {
            //Skip the padding digits
            strTemp2 = strRandom.substring(Integer.parseInt(strC.charAt(intItem) + ""),
                    (Integer.parseInt(strC.charAt(intItem) + "") +
                            (strRandom.length()-Integer.parseInt(strC.charAt(intItem) + "") ))
            );

            // The next two digits are the character code, 65 in the example.
            String strCode = strTemp2.substring(0,2);

            if (!strCode.matches("\\d+(?:\\.\\d+)?")) return "";

            // The code becomes its character: 65 gives 'A'.
            strTemp = strTemp + (char) Integer.parseInt(strCode);

            // Removes the two code digits; in the example nothing is left, so the loop ends with
            // the text "A".
            strRandom = strTemp2.substring(2, strTemp2.length() + 2 - 2);

            intItem2 = intItem2 + 1;
            intItem = intItem + 1;
            // The pattern index restarts after six characters, matching the cycle in subEncrypt.
            if (intItem2 == 7) {
                intItem = 0;
                intItem2 = 1;
            }
        }while (!strRandom.equals(""));

        // The decoded text is upper case, since subEncrypt upper-cased its input before encoding.
        return strTemp;
    }

    /**
     * Runs systemUpdate with the base URL, server and database name and blocks on get() until it
     * returns, handing back whatever the task produced. The toast appears only when get() itself
     * throws; failures inside the task are swallowed there and show up as a null result instead.
     */
    public SoapObject subExecuteUpdate(String strWebservice, String strServer, String strDatabaseName) {
        String[] strParam = new String[3];
        strParam[0] = strWebservice;
        strParam[1] = strServer;
        strParam[2] = strDatabaseName;

        SoapObject soUpdate = null;
        try {
            // get() blocks the calling thread until doInBackground finishes, so the call behaves
            // synchronously.
            soUpdate = new systemUpdate().execute(strParam).get();
        } catch(Exception ex) {
            // getApplicationContext() comes from this instance, not from a Context passed in by
            // the caller.
            Toast.makeText(getApplicationContext(), "Could not connect to database. Please contact the support technician for assistance. Error : " +ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        return soUpdate;
    }
    /**
     * Its request, envelope, httpTransportSE and response fields shadow the static fields of the
     * same names, so each task works on its own objects.
     */
    class systemUpdate extends AsyncTask<
            String,         // Input params type
            Void,           // progress params type
            SoapObject  // Returned result type
            > {
        // Context
        protected Context context;

        // Soap
        private SoapObject request;
        private SoapSerializationEnvelope envelope;
        private HttpTransportSE httpTransportSE;

        // Define functions
        public String soap_action = "http://localhost/SystemUpdate";
        public String op_name = "SystemUpdate";
        public String soap_addr;
        public String namespace = "http://localhost/";

        // Response
        SoapObject response;

        @Override
        protected SoapObject doInBackground(String... params) {
            // Add web service
            soap_addr = params[0]+"/CSSSqlServer.asmx";

            // Add parameter
            request = new SoapObject(namespace, op_name);
            PropertyInfo pi;
            pi = new PropertyInfo();
            pi.setName("strServer");
            pi.setValue(params[1]);
            pi.setType(String.class);
            request.addProperty(pi);
            pi = new PropertyInfo();
            pi.setName("strDatabase");
            pi.setValue(params[2]);
            pi.setType(String.class);
            request.addProperty(pi);

            // Create envelope
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Dot net is set to TRUE
            envelope.dotNet = true;
            // Set Property Info into Envelope
            envelope.setOutputSoapObject(request);

            // Setting HTTP transport to Envelope obj with URL
            httpTransportSE = new HttpTransportSE(soap_addr);
            // The call, the response read and both unwrapping steps share one try; if a later step
            // fails, response keeps the value the previous step assigned, since each step
            // overwrites the same field.
            try {
                // Calling the web service
                // Parameter : SOAP action and SoapSerializeEnvelop
                httpTransportSE.call(soap_action, envelope);

                // Set Response properties from the web service
                response = (SoapObject)envelope.getResponse();
                // A .NET DataSet arrives wrapped in a diffgram; NewDataSet inside it holds one
                // child per row, which is what callers iterate.
                response = (SoapObject) response.getProperty("diffgram");
                response = (SoapObject) response.getProperty("NewDataSet");
            } catch (Exception e) {
                // The exception is dropped and response is returned as it stands, null when the
                // call itself failed.
                e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
        }
    }

    //return field value, used directly
    //---------------------------------------------
    //subTableInfo(Context context, String strTablename, String strValue, String strField, String strFilter, String strParam1, String strParam2)
    public Object subTableInfo(Context context, String strTablename, String strValue, String strField, String strFilter, String strParam1, String strParam2) {

        // Builds SELECT strField FROM strTablename, adding WHERE strValue only when strValue is
        // not blank: table users, field name and value usercode='U1' give SELECT name FROM users
        // WHERE usercode='U1'. Returns the first column of the first row, trimmed, or null when no
        // row comes back.
        strSqlCommand = "SELECT "+ strField +" FROM " + strTablename + ((strValue.trim().equals("")) ? strValue :" WHERE " + strValue);
        SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);

        // A null response, as after a failed call, throws at this check.
        if (soResponse.getPropertyCount()>0) {
            SoapObject soSqlResultProperty = (SoapObject) soResponse.getProperty(0);
            // Only the first selected column of the first row is returned, so strField naming
            // several columns still yields one value.
            return soSqlResultProperty.getProperty(0).toString().trim();
        }else
            return null;
    }

    // Check connection
    public boolean isConnected(Context context){
        // Returns true only when an active network exists and the IsConnected probe gets HTTP 200;
        // the probe runs as a background task while this thread waits on get(), and any exception
        // from it counts as no connection.
        Boolean blnConnection = true;

        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo ();
        // Without an active network the HTTP probe is skipped and false is returned at once.
        blnConnection = (netInfo != null && netInfo.isConnectedOrConnecting());

        IsConnected connectNow = new IsConnected();
        if (blnConnection)
            try {
                blnConnection = connectNow.execute().get();
            } catch(Exception ex) {
                blnConnection = false;
            }
        return blnConnection;
    }
    /**
     * Probe task: opens the address set in onPreExecute with a 1500 ms connect timeout and reports
     * whether the status is 200.
     */
    class IsConnected extends AsyncTask<String, Void, Boolean>
    {
        String strConnectLink
                ="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The address is set in onPreExecute, which execute() runs on the calling thread
            // before doInBackground starts.
            strConnectLink = "https://service-check.example/";
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(strConnectLink);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                try {
                    // Connection: close asks the server to close the socket after this response
                    // instead of keeping it for reuse.
                    con.setRequestProperty("User-Agent", "Test");
                    con.setRequestProperty("Connection", "close");
                    // Only the connect phase is limited to 1500 ms. Any status other than 200,
                    // such as 204 or 404, gives false, as does an IOException.
                    con.setConnectTimeout(1500);
                    con.connect();
                    return (con.getResponseCode() == 200);
                } finally {
                    // disconnect() in finally runs after the status has been read, on both the
                    // success and the exception paths.
                    con.disconnect();
                }
            } catch (IOException e) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    //Message box
    public void subDialogBoxNoConnection(Context context, String strMessage, String strDialogTitle, String strOKButton)
    {
        // Builds a non-cancelable dialog, so back presses and outside taps do not close it. The
        // positive button's listener is empty; the dialog still closes because AlertDialog
        // dismisses itself after a button click.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(strMessage)
                .setTitle(strDialogTitle)
                .setCancelable(false);

        alertDialogBuilder.setPositiveButton(strOKButton, new DialogInterface.OnClickListener()
        {   //構建一個Dialog並加入OK按鈕
            public void onClick(DialogInterface dialog, int id)
            { }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Table Bind SoapObject ****************************************************************************************
    //subTableBindSoapObject(Context context, SoapObject soSQLResult, String[][] strColumn, String[][] strTotal, TableLayout tlTableLayout)
    public void subTableBindSoapObject(Context context, SoapObject soSQLResult, String[][] strColumn, String[][] strTotal, TableLayout tlTableLayout){
        // Fills tlTableLayout from a SOAP result: a header row of captions, one row per record and
        // an optional totals row. Each strColumn entry is {field name, type}, the type being char,
        // date, boolean, decimal or int; fields are matched to columns by name, so the result's
        // column order does not matter. strTotal entries are {non-empty to sum, decimal or int}.
        // Example: strColumn {{"amount","decimal"}} and a record with amount 1234.5 give a cell
        // "1,234.50", and with strTotal {{"x","decimal"}} a totals cell "1,234.50".
        String[][] strData;

        //strTitle
        dbHelper = new DBHelper(context);
        trTableRow = new TableRow(context);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        // Clears the layout first, so once the header is added child 0 is the header; the totals
        // step relies on that index.
        tlTableLayout.removeAllViews();

        for (int j = 0; j < strColumn.length; j++){
            tvTextView = new TextView(context);
            // Header text is the caption getCaption returns for each field name.
            tvTextView.setText(dbHelper.getCaption(context, strColumn[j][0]));
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setTextSize(10);
            tvTextView.setPadding(5,0,5,0);
            // Numeric columns are right-aligned in the header to line up with their values.
            if (strColumn[j][1].equals("decimal") || strColumn[j][1].equals("int"))
                tvTextView.setGravity(Gravity.END);
            trTableRow.addView(tvTextView);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        //Storage data
        strData = new String[strColumn.length][2];
        for (int i = 0; i < soSQLResult.getPropertyCount(); i++) {
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            // Cleared for each record, so a column with no matching field shows blank instead of
            // the previous record's value.
            for (int x = 0; x < strData.length; x++) {
                strData[x][0] = "";
                strData[x][1] = "";
            }

            // Walks the record's own properties and, for each, finds the first column with the
            // same name; the break after the switch stops at that first match, so a column name
            // listed twice receives the value only once.
            for (int j = 0; j < ((SoapObject) soSQLResult.getProperty(i)).getPropertyCount(); j++) {
                //Table
                piPropertyInfo = new PropertyInfo();
                ((SoapObject) soSQLResult.getProperty(i)).getPropertyInfo(j, piPropertyInfo);

                for (int x = 0; x < strData.length; x++) {
                    if (strColumn[x][0].equals(piPropertyInfo.name)) {
                        switch (strColumn[x][1]) {
                            case "char":
                                // A field printed as anyType{} is the text an empty ksoap2 element
                                // gives, and is shown blank.
                                strData[x][0] = (piPropertyInfo.getValue ().toString ().equals ("anyType{}"))
                                        ? "" :piPropertyInfo.getValue ().toString ().trim ();
                                break;
                            case "date":
                                String str = piPropertyInfo.getValue ().toString ().trim ();
                                // Converted by dateSoapObjectTODMY to dd/MM/yyyy, which throws on
                                // text that is not ISO 8601.
                                strData[x][0] = dateSoapObjectTODMY (str);
                                break;
                            case "boolean":
                                // Boolean.parseBoolean ignores case, so "true" or "True" shows the
                                // check mark U+221A and anything else shows blank.
                                strData[x][0] = (Boolean.parseBoolean(piPropertyInfo.getValue().toString())) ?  "\u221A" : "";
                                break;
                            case "decimal":
                            case "int":
                                strData[x][0] = piPropertyInfo.getValue().toString().trim();
                                break;
                        }
                        break;
                    }
                }
            }

            // The second pass builds the visible cells in strColumn order, formatting numbers by
            // type.
            for (int j = 0; j < strData.length; j++) {
                tvTextView = new TextView(context);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5,0,5,0);
                if (strColumn[j][1].equals("decimal")) {
                    tvTextView.setGravity(Gravity.END);
                    // Decimals get grouping and two places: "1234.5" shows "1,234.50". Text that
                    // fails isNumeric leaves the cell empty. The separators follow the default
                    // locale.
                    if (isNumeric(strData[j][0]))
                        tvTextView.setText(String.format("%,.2f", Float.parseFloat(strData[j][0])));
                }else if (strColumn[j][1].equals("int")) {
                    tvTextView.setGravity(Gravity.END);
                    if (isNumeric(strData[j][0]))
                        tvTextView.setText(String.format("%,d", Integer.parseInt(strData[j][0])));
                }else if (strColumn[j][1].equals("boolean")) {
                    tvTextView.setGravity(Gravity.CENTER);
                    tvTextView.setText(strData[j][0]);
                }else
                    tvTextView.setText(strData[j][0]);
                trTableRow.addView(tvTextView);
            }
            // Rows share the cells' light gray, so gaps between cells do not show a different
            // color.
            trTableRow.setBackgroundColor(Color.parseColor("#d5d5d5"));
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        //Sum (Empty the row if no need to sum for that row)
        //strTotal[j][0] not empty = sum the column, strTotal[j][1] = decimal or int
        if (strTotal != null) {
            // Adds an empty gray row with one cell per strTotal entry; the loop below writes sums
            // into cells whose flag is non-empty and leaves the others blank.
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            for (int j = 0; j < strTotal.length; j++) {
                tvTextView = new TextView(context);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setGravity(Gravity.END);
                trTableRow.addView(tvTextView);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            // The row just added is the last child, so this fetches the totals row.
            TableRow trTotalRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount()-1);  //get the last record, which is empty
            for (int j = 0; j < strTotal.length; j++) {
                if (!strTotal[j][0].isEmpty()) {
                    TextView tvTotal = (TextView) trTotalRow.getChildAt(j);
                    float fSum=0;
                    int iSum=0;

                    // Rows 1 to count-2 are the data rows: index 0 is the header and the last
                    // index is this totals row.
                    for (int i = 1; i < (tlTableLayout.getChildCount()-1); i++) {
                        trTableRow = (TableRow) tlTableLayout.getChildAt (i);
                        tvTextView = (TextView) trTableRow.getChildAt (j);

                        // Commas from the formatting above are stripped before parsing: "1,234.50"
                        // becomes 1234.50.
                        String strValue = tvTextView.getText ().toString ().replace (",", "");
                        // Decimal sums are rounded to two places after each addition: 10.25 plus
                        // 3.125 gives 13.375, kept as 13.38. Int sums are plain addition; cells
                        // failing isNumeric, such as blanks, are skipped.
                        if (strTotal[j][1].equals ("decimal") && isNumeric (strValue))
                            fSum = subRoundFloat (fSum + Float.parseFloat (strValue), 2);
                        else if (strTotal[j][1].equals ("int") && isNumeric (strValue))
                            iSum = iSum + Integer.parseInt (strValue);
                    }
                    // Totals use the same formats as the cells, e.g. 13.38 shows "13.38" and 12345
                    // shows "12,345".
                    if (strTotal[j][1].equals ("decimal"))
                        tvTotal.setText (String.format ("%,.2f", fSum));
                    else if (strTotal[j][1].equals ("int"))
                        tvTotal.setText (String.format ("%,d", iSum));
                }
            }
        }
    }

    //Table Bind Cursor
    //subTableBindCursor(Context context, MatrixCursor cursor, String[][] strColumn, String[][] strTotal, TableLayout tlTableLayout)
    public void subTableBindCursor(Context context, MatrixCursor cursor, String[][] strColumn, String[][] strTotal, TableLayout tlTableLayout){
        // Same layout as subTableBindSoapObject, but cells come from a MatrixCursor by position:
        // cursor column j is shown with strColumn[j]'s type, so strColumn needs at least as many
        // entries as the cursor has columns. Decimal and int cells are parsed without an isNumeric
        // check, so each must hold numeric text.
        String[][] strData;
        // Declared once for the method and reset for each summed column below.
        int iSum=0;
        float fSum=0;

        //strTitle
        dbHelper = new DBHelper(context);
        trTableRow = new TableRow(context);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        // Clearing first keeps the header at index 0 for the totals loop.
        tlTableLayout.removeAllViews();

        for (int j = 0; j < strColumn.length; j++){
            tvTextView = new TextView(context);
            tvTextView.setText(dbHelper.getCaption(context, strColumn[j][0]));
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setTextSize(10);
            tvTextView.setPadding(5,0,5,0);
            if (strColumn[j][1].equals("decimal") || strColumn[j][1].equals("int"))
                tvTextView.setGravity(Gravity.END);
            trTableRow.addView(tvTextView);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        //Storage data
        strData = new String[strColumn.length][2];

        // With an empty cursor moveToFirst leaves isAfterLast true, so only the header and the
        // optional totals row are built.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            // Columns are walked by cursor position, not by name.
            for (int j =0;j< cursor.getColumnCount();j++) {
                tvTextView = new TextView (context);
                tvTextView.setTextColor (Color.BLACK);
                tvTextView.setBackgroundColor (Color.parseColor ("#d5d5d5"));
                tvTextView.setLayoutParams (new TableRow.LayoutParams (
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize (10);
                tvTextView.setPadding (5, 0, 5, 0);
                if (strColumn[j][1].equals ("decimal")) {
                    tvTextView.setGravity (Gravity.END);
                    // Float.parseFloat throws NumberFormatException on text such as "" and
                    // NullPointerException on a null cell, since getString returns null for nulls.
                    tvTextView.setText (String.format ("%,.2f", Float.parseFloat (cursor.getString (j))));
                } else if (strColumn[j][1].equals ("int")) {
                    tvTextView.setGravity (Gravity.END);
                    tvTextView.setText (String.format ("%,d", Integer.parseInt (cursor.getString (j))));
                } else if (strColumn[j][1].equals ("boolean")) {
                    tvTextView.setGravity (Gravity.CENTER);
                    // Boolean cells show the stored text as is, e.g. "1" or "true", whereas the
                    // SOAP version maps true to a check mark.
                    tvTextView.setText (cursor.getString (j));
                } else
                    tvTextView.setText (cursor.getString (j));
                trTableRow.addView (tvTextView);
            }
            trTableRow.setBackgroundColor(Color.parseColor("#d5d5d5"));
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            // Advances to the next row; the loop ends after the last one.
            cursor.moveToNext();
        }

        //Sum (Empty the row if no need to sum for that row)
        //strTotal[j][0] not empty = sum the column, strTotal[j][1] = decimal or int
        if (strTotal != null) {
            // Totals row with one gray cell per strTotal entry, built as in
            // subTableBindSoapObject.
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            for (int j = 0; j < strTotal.length; j++) {
                tvTextView = new TextView(context);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setGravity(Gravity.END);
                trTableRow.addView(tvTextView);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            // The last child is the totals row just added; rows 1 to count-2 are summed below.
            TableRow trTotalRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount()-1);  //get the last record, which is empty
            for (int j = 0; j < strTotal.length; j++) {
                if (!strTotal[j][0].isEmpty()) {
                    TextView tvTotal = (TextView) trTotalRow.getChildAt(j);
                    // Reset for each column, because both sums are declared once for the whole
                    // method.
                    fSum = 0;
                    iSum = 0;
                    for (int i = 1; i < (tlTableLayout.getChildCount()-1); i++) {
                        trTableRow = (TableRow) tlTableLayout.getChildAt(i);
                        tvTextView = (TextView) trTableRow.getChildAt(j);

                        // Grouping commas from the cell formats are removed before the numeric
                        // check.
                        String strValue = tvTextView.getText().toString().replace( ",", "");
                        if (strTotal[j][1].equals("decimal") && isNumeric(strValue))
                            fSum = subRoundFloat(fSum + Float.parseFloat(strValue), 2);
                        else if (strTotal[j][1].equals("int") && isNumeric(strValue))
                            iSum = iSum + Integer.parseInt(strValue);
                    }
                    if (strTotal[j][1].equals("decimal"))
                        tvTotal.setText(String.format("%,.2f",fSum));
                    else if (strTotal[j][1].equals("int"))
                        tvTotal.setText(String.format("%,d",iSum));
                }
            }
        }
    }

    /**
     * Accepts an optional leading '-', a digit first and last, and only digits or '.' in between:
     * "-0.75" and "12" pass, while "", "-", ".5", "5." and "1,234" fail, which is why callers
     * strip commas first.
     */
    public static boolean isNumeric(String str){
        if (str == null || str.isEmpty())
            return false;    //cannot be null
        else{
            int intLen = str.length ();
            int intCdot = 0;
            // intItem is 1 when the string starts with '-', so the digit checks begin after the
            // sign.
            int intItem = (str.charAt (intCdot) == '-') ? 1 : 0;    // 0 might be -
            // A lone "-" has length 1, not greater than 1, and fails here.
            if (intLen > intItem) {
                if (Character.isDigit (str.charAt (intItem)) && Character.isDigit (str.charAt (intLen - 1))){    //must numeric 1st and last
                    // Characters between the first and last digit must be digits or '.'.
                    for (int i=intItem+1;i<intLen-1;i++){
                        if (!Character.isDigit (str.charAt (i)))
                            if (!(str.charAt(i)=='.')) return false;    // neither digit nor dot
                    }
                    return true;
                }else return false;
            }else return false;
        }
    }

    /**
     * Rounds half up to intDigit places: 1.005f gives 1.01 because Float.toString yields "1.005",
     * while a BigDecimal built from the float's exact binary value, 1.00499999523..., would give
     * 1.00. Negative ties round away from zero, so -2.345f gives -2.35.
     */
    public static float subRoundFloat(float value, int intDigit) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(intDigit, BigDecimal.ROUND_HALF_UP);
        // floatValue() converts back, so the result is the float nearest the rounded decimal.
        return bigDecimal.floatValue();
    }

    //Table row add arrow (> symbol to ...)
    public void subTableRowAddArrow(Context context, TableLayout tlTableLayout, Boolean blnArrow){
        // Appends one extra cell to every row already in the layout, so it belongs after the table
        // is built and adds another cell each time it is called. The header gets a blank gray
        // cell, data rows get the rownavigatornext drawable on a light gray cell, and the last row
        // is gray with the drawable only when blnArrow is true.
        for (int i = 0; i < tlTableLayout.getChildCount(); i++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(i);

            tvTextView = new TextView(context);
            // Tested before the last-row case, so a layout with only a header row gets the header
            // treatment.
            if (i==0) {
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setText(" ");
            }else if (i==tlTableLayout.getChildCount()-1) {
                tvTextView.setBackgroundColor(Color.GRAY);
                if (blnArrow)
                    tvTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rownavigatornext, 0, 0, 0);
                else
                    tvTextView.setText(" ");
            }else {
                tvTextView.setBackgroundColor(Color.parseColor ("#d5d5d5"));
                // setCompoundDrawablesWithIntrinsicBounds with the drawable in the first slot
                // draws it to the left of the cell's text at its own size.
                tvTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rownavigatornext, 0, 0, 0);
            }

            tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            tvTextView.setGravity(Gravity.END);

            trTableRow.addView(tvTextView);
        }
    }

    //Companycode Dropdownlist, Deptcode Dropdown list
    public void subCompcodeDll(Context context, Spinner spCompcode, String strAcesstable){
        //Checking
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);

        // Lists the company codes the logged-in user may use: companies present both in the access
        // table named by strAcesstable and in usercomp for that user, ordered by code. The spinner
        // then preselects the strCompcode preference when that code is in the list.
        strSqlCommand = "SELECT * FROM company AS a, "+ strAcesstable +" AS b, usercomp AS c " +
                "WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'"+ spUserSettings.getString("LoginUserCode", "") +"' ORDER BY c.compcode";
        SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);
        // Reuses the shared static array, replacing whatever subEditLog or the department dropdown
        // left in it; sized by the row count, so an empty result gives an empty spinner.
        strItemList = new String[soResponse.getPropertyCount()];

        for (int i = 0; i < soResponse.getPropertyCount(); i++) {
            // compcode must be a column of the result; values are trimmed, so the preference must
            // hold the trimmed code to be matched.
            strItemList[i] = ((SoapObject) soResponse.getProperty(i)).getProperty("compcode").toString().trim();
        }

        //Bind adapter & checking
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        spCompcode.setAdapter(arrayAdapter);

        //Find default value
        if (spCompcode.getCount()>0) {
            //Default value
            strDefault = spUserSettings.getString("strCompcode", "");
            // The default is looked up in the spinner first, and selected only when found.
            int intItem = subSpinnerFindItemByValue(spCompcode, strDefault);

            if (intItem >= 0) {
                // indexOf on the same array the adapter was built from gives the position the
                // lookup already returned.
                int spinnerPosition = Arrays.asList(strItemList).indexOf(strDefault);
                // Passing false selects the item without an animation.
                spCompcode.setSelection(spinnerPosition, false);
            }
        }
    }

    /**
     * Same as subCompcodeDll for departments: codes from the access table joined with userdept for
     * the logged-in user, ordered by code, with the strDeptcode preference preselected when
     * present.
     */
    public void subDeptcodeDll(Context context, Spinner spDeptcode, String strAcessTable){
        //Checking
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);

        strSqlCommand = "SELECT * FROM "+ strAcessTable +" AS a, userdept WHERE a.deptcode=userdept.deptcode AND userdept.usercode=N'"+ spUserSettings.getString("LoginUserCode", "") +"' ORDER BY userdept.deptcode";
        SoapObject soResponse = subWSSqlDataAdapter(context, strSqlCommand);
        // Replaces the shared strItemList, as subCompcodeDll does.
        strItemList = new String[soResponse.getPropertyCount()];

        for (int i = 0; i < soResponse.getPropertyCount(); i++) {
            // deptcode must be a column of the result; each code is trimmed.
            strItemList[i] = ((SoapObject) soResponse.getProperty(i)).getProperty("deptcode").toString().trim();
        }

        //Bind adapter & checking
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        spDeptcode.setAdapter(arrayAdapter);

        if (spDeptcode.getCount()>0) {

            //Default value
            strDefault = spUserSettings.getString("strDeptcode", "");
            int intItem = subSpinnerFindItemByValue(spDeptcode, strDefault);

            if (intItem >= 0) {
                int spinnerPosition = Arrays.asList(strItemList).indexOf(strDefault);
                spDeptcode.setSelection(spinnerPosition, false);
            }
        }
    }

    //Spinner value(Text)
    public static int subSpinnerFindItemByValue(Spinner spnTemp, String strOriginalValue){
        // Compares each item's toString() exactly, case included, and returns the first matching
        // position, or -1 when nothing matches or the spinner is empty.
        for (int i = 0; i < spnTemp.getCount(); i++) {
            if(spnTemp.getItemAtPosition(i).toString().equals(strOriginalValue))
                return i;
        }
        return -1;
    }

    //Soap Object checking if the field exist in web service
    public boolean subSoapObjectFindProperty(SoapObject soRecord, String strFieldName){

        // Linear, case-sensitive scan of the record's property names, true on the first exact
        // match; a name the row does not carry gives false.
        for (int i = 0; i < soRecord.getPropertyCount(); i++) {
            //Table
            piPropertyInfo = new PropertyInfo();
            soRecord.getPropertyInfo(i, piPropertyInfo);

            if (strFieldName.equals(piPropertyInfo.name))
                return true;
        }
        return false;
    }

    //Message Log to Content Page
    public Spanned subMessageZone(Context context, String strTaskid){
        //messagelog table
        dbHelper = new DBHelper(context);
        // Builds the message pane for one task as HTML, newest first, and marks each unread
        // message read for the logged-in user while doing so, so a second call shows those
        // messages in black. Unread rows get a blue date and read rows a black one; sender and
        // receiver are styled, and the user's own messages appear in dark cyan italics.
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        strLoginUserCode = spUserSettings.getString ("LoginUserCode", "");

        // The LEFT JOIN keeps every message of the task; for messages without a messageread row
        // for this user, the joined columns come back empty.
        strSqlCommand = "SELECT * FROM messagelog AS a LEFT JOIN messageread AS b ON b.usercode=N'"+ strLoginUserCode +"' AND b.messageid=a.itemid WHERE a.taskid="+ strTaskid +" ORDER BY a.datesubmit DESC";
        SoapObject soSqlResult = subWSSqlDataAdapter(context, strSqlCommand);

        //Mark unread messages as read and build the message text
        StringBuilder SB = new StringBuilder();
        // One pass per message, in the server's newest-first order.
        for (int i = 0; i < soSqlResult.getPropertyCount(); i++) {
            //messagelog
            SoapObject soRecord = (SoapObject) soSqlResult.getProperty(i);
            SB.append("<br>");

            //Add record an read message
            if (!subSoapObjectFindProperty(soRecord, "usercode")) {
                // A row without a usercode property has no messageread entry for this user and
                // counts as unread. getProperty(0), the row's first column, serves as the message
                // id for the new messageread row.
                strSqlCommand = "INSERT INTO messageread (messageid, usercode) VALUES ("+ soRecord.getProperty(0).toString() +", '"+ strLoginUserCode +"')";
                subWSSqlDataAdapter(context, strSqlCommand);

                //Blue color for unread message
                SB.append("<Font Color=Blue>" + dateSoapObjectToDMYTime(soRecord.getProperty("datesubmit").toString()) + "&nbsp;&nbsp;");
            }else{
                //Black color for read message
                SB.append("<Font Color=Black>" + dateSoapObjectToDMYTime(soRecord.getProperty("datesubmit").toString()) + "&nbsp;&nbsp;");
            }

            //Gray color for EC user
            if (soRecord.getProperty("sender").toString().startsWith ("EC ", 3) ||
                    soRecord.getProperty("receiver").toString().startsWith ("EC ", 3)) {
                // startsWith with offset 3 tests characters 3 to 5, so "D01EC 5" matches while "EC
                // 5" does not.
                SB.append ("<Font Color=Gray>");
            }

            //Sender
            SB.append("<Font Color=Darkblue><Strong>");
            // Sender text, trimmed, inside the bold dark blue tags opened above.
            SB.append(soRecord.getProperty("sender").toString().trim());
            SB.append("</Font></Strong>&nbsp;&nbsp;");

            //Assign user
            String strReceiver = soRecord.getProperty("receiver").toString().trim();
            // The DIRECTTO caption appears only when a receiver is set; the receiver markup that
            // follows is added either way, empty when there is no receiver.
            if (!strReceiver.isEmpty()) SB.append(dbHelper.getCaption(context, "DIRECTTO")); //Direct to user or department
            SB.append("&nbsp;&nbsp;<Font Color=Tomato><Strong>");
            SB.append(strReceiver);
            SB.append("</Font></Strong>&nbsp;&nbsp;");

            //Header
            SB.append(soRecord.getProperty("header").toString().trim());
            SB.append("&nbsp;&nbsp;");

            //Message : Action
            SB.append(dbHelper.getCaption(context, "ACTION"));
            // The ACTION caption is followed by the action text in bold.
            SB.append(" : <Strong>" + soRecord.getProperty("action").toString().trim());
            SB.append("</Strong>");

            //Message
            SB.append("<br>");
            SB.append("<i>");
            String strMessage = soRecord.getProperty("message").toString().trim();
            // The trimmed sender is compared with the login code as stored in preferences; equal
            // means the user's own message, shown dark cyan.
            if (soRecord.getProperty("sender").toString().trim().equals(strLoginUserCode))
                SB.append("<Font Color=Darkcyan>");
            SB.append(strMessage);

            SB.append("</i></Font>");
            SB.append("<br>");
        }
        // Html.fromHtml turns the markup into styled text for a TextView; the <br> tags give the
        // line breaks between messages.
        return Html.fromHtml(SB.toString());
    }

    //Message Log insert
    public void subMessagelogInsert(Context context, String strTaskid, String strSender, String strReceiver, String strHeader, String strAction, String strMessage) {
        //Message to table
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);
        // Inserts one messagelog row stamped with GETDATE(). Quotes are doubled in header, action
        // and message; taskid goes in unquoted as a number, and sender and receiver as given. The
        // OUTPUT clause returns the new itemid, but the result is not used.
        strSqlCommand = "INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) " +
                "OUTPUT INSERTED.itemid VALUES ("+ strTaskid +", GETDATE(), '"+ strSender +"', '"+ strReceiver +"', '"+ strHeader.replace("'", "''") +"', '"+ strAction.replace("'", "''") +"', '"+ strMessage.replace("'", "''") +"')";

        subWSSqlDataAdapter(context, strSqlCommand);
    }

    /**
     * Inserts one potasks row with datesubmit set to GETDATE() and taskclose 0. taskid, priority
     * and assignrole are written unquoted, so they must be numeric text. The two branches differ
     * only in datetarget: the text "null" stores SQL NULL, anything else is quoted as a date
     * literal.
     */
    public void subTaskInsert(Context context, String strModulepage, String strTaskid, String strTaskdocorg, String strJobdocument, String strJobtitle, String strStatusSQL, String strDatetarget,
                              String strPriority, String strDeptcode, String strUsercode, String strAssigndept, String strAssignuser,
                              String strUseradd, String strAssignrole, String strSiteTechnician, String strOrderin, String strLotno) {

        //insert : procedure table
        if (strDatetarget.equals("null")) {
            // The literal text "null", not a Java null, selects this branch.
            strSqlCommand = "INSERT INTO potasks " +
                    "(modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority, deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES ('"+ strModulepage +"'," +
                    ""+ strTaskid +",'"+ strTaskdocorg +"', '"+ strJobdocument +"', '"+ strJobtitle +"', '"+ strStatusSQL +"', GETDATE(), " +
                    "null, "+ strPriority +", '"+ strDeptcode +"', '"+ strUsercode +"', '"+ strAssigndept +"', '"+ strAssignuser +"', 0, "+ strAssignrole +", '"+ strUseradd +"')";

        }else
            strSqlCommand = "INSERT INTO potasks " +
                "(modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority, deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES ('"+ strModulepage +"'," +
                ""+ strTaskid +",'"+ strTaskdocorg +"', '"+ strJobdocument +"', '"+ strJobtitle +"', '"+ strStatusSQL +"', GETDATE(), " +
                "'"+ strDatetarget +"', "+ strPriority +", '"+ strDeptcode +"', '"+ strUsercode +"', '"+ strAssigndept +"', '"+ strAssignuser +"', 0, "+ strAssignrole +", '"+ strUseradd +"')" ;

        // The insert's response is not examined.
        subWSSqlDataAdapter(context, strSqlCommand);
    }

    // subSoapObjectCompute(response, "col0")
    public float subSoapObjectCompute(SoapObject soResponse, String strFieldName){
        // Sums strFieldName over all rows, skipping rows that lack it: values 1.5 and 2 plus a row
        // without the field give 3.5. A value that is not numeric throws NumberFormatException,
        // and a null response throws too.
        float fTotal = 0;
        for (int i = 0; i < soResponse.getPropertyCount(); i++) {
            SoapObject soSqlResultProperty = (SoapObject) soResponse.getProperty (i);
            if (subSoapObjectFindProperty(soSqlResultProperty, strFieldName))
                fTotal = fTotal + Float.parseFloat(soSqlResultProperty.getProperty(strFieldName).toString().trim());
        }
        return fTotal;
    }

    // subTableColumnCompute(TableLayout tlTableLayout, 7, False)
    public float subTableColumnCompute(TableLayout tlTableLayout, int intColumnNo, Boolean blnNoEmpty){
        // Sums column intColumnNo over rows from index 1, skipping the header and cells that fail
        // isNumeric once commas are removed. With blnNoEmpty the loop stops after row count-2,
        // leaving out the last row: for a header, three data rows and a totals row (5 children) it
        // adds rows 1 to 3.
        float fTotal = 0;

        for (int i = 1; i < tlTableLayout.getChildCount(); i++) {
            //Table
            trTableRow = (TableRow) tlTableLayout.getChildAt (i);
            tvTextView = (TextView) trTableRow.getChildAt (intColumnNo);
            String strValue = tvTextView.getText ().toString ().replace (",", "");

            // The same comma-free text is parsed, e.g. "1,234.50" adds 1234.5.
            if (isNumeric(strValue))
                fTotal = fTotal + Float.parseFloat(tvTextView.getText().toString().replace( ",", ""));

            if (blnNoEmpty && i==(tlTableLayout.getChildCount()-2)) break;  //stop before the last row
        }
        return fTotal;
    }

    /**
     * True when strDate parses as dd/MM/yyyy and its year is 1753 or later. SimpleDateFormat is
     * lenient by default, so an out-of-range day or month rolls over into a later date instead of
     * failing.
     */
    public boolean isDateDMY (String strDate) {
        String strNewformat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy", java.util.Locale.getDefault ());
        Date date;
        try {
            date = dateFormat.parse (strDate);
        } catch (ParseException e) {
            return false;
        }
        // The parsed Date is written as yyyy-MM-ddTHH:mm:ss text so Joda's DateTime can parse it
        // in the default time zone.
        dateFormat = new SimpleDateFormat (strNewformat, Locale.getDefault ());
        strDate = dateFormat.format (date);

        //Reject dates before year 1753
        DateTime dtDate = new DateTime (strDate);

        // The year comes from the rolled-over date, so it is the year after any leniency
        // adjustment.
        if (dtDate.getYear () < 1753)
            return false;
        else
            return true;
    }

    //SoapObject Date to DMY
    public String dateSoapObjectToDMYTime(String strDate) {
        //Example Input, 2019-05-03T12:15:00, Output, 03/05/2019 12:15:00
        String strNewformat = "yyyy-MM-dd'T'HH:mm:ss";
        // Parses a yyyy-MM-ddTHH:mm:ss value and rewrites it as dd/MM/yyyy HH:mm:ss. parse() reads
        // from the start and ignores trailing text, so fractional seconds or a zone offset after
        // the seconds are dropped; text that does not parse gives "".
        SimpleDateFormat dateFormat = new SimpleDateFormat (strNewformat, java.util.Locale.getDefault());
        SimpleDateFormat formattedDate = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
        Date date;
        try {
            date = dateFormat.parse (strDate);
            strDate = formattedDate.format (date);
        } catch (Exception e) {
            return "";
        }
        return strDate;
    }
    /**
     * Joda parses the ISO text, throwing IllegalArgumentException on other input, and only day,
     * month and year are kept, as dd/MM/yyyy.
     */
    public String dateSoapObjectTODMY(String strDate){
        DateTime dtDate = DateTime.parse (strDate);
        return dateDateTimeToDMY(dtDate);
    }
    public String dateDateTimeToDMY(DateTime dtDate){
        return DateTimeFormat.forPattern ("dd/MM/yyyy").print (dtDate);
    }
    /**
     * Same as dateDateTimeToDMY with the month first.
     */
    public String dateDateTimeToMDY(DateTime dtDate){
        return DateTimeFormat.forPattern ("MM/dd/yyyy").print (dtDate);
    }
    /**
     * Parses dd/MM/yyyy and returns midnight of that day in the default time zone, or null when
     * the text does not parse.
     */
    public DateTime dateDMYtoDateTime(String strDate){
        String strNewformat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy", java.util.Locale.getDefault ());
        Date date;
        try {
            date = dateFormat.parse (strDate);
        } catch (ParseException e) {
            return null;
        }
        dateFormat = new SimpleDateFormat (strNewformat, Locale.getDefault ());
        strDate = dateFormat.format (date);
        return new DateTime (strDate);
    }
    /**
     * Swaps day and month through a Date round trip; "" when the text does not parse. Both formats
     * use the default locale.
     */
    public String dateDMYtoMDY(String strDate){
        //Convert 01/09/2019 to 09/01/2019
        SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy");
        Date date;
        try {
            date = dateFormat.parse (strDate);
        } catch (ParseException e) {
            return "";
        }
        dateFormat = new SimpleDateFormat ("MM/dd/yyyy");
        return dateFormat.format(date);
    }

    /**
     * Returns ten characters: the absolute value of a random int padded with 9s and cut to ten,
     * e.g. 12345 gives 1234599999. Every service method here uses it as the varying part of its
     * request key.
     */
    public String subApprequestregister(){
        Random rand = new Random();
        int n = rand.nextInt();
        // Math.abs leaves Integer.MIN_VALUE negative, in which case the result is "-214748364",
        // still ten characters.
        n = Math.abs (n);
        // The number has at most ten digits plus a possible sign, and ten 9s follow, so the text
        // is always long enough for substring(0,10).
        return (Integer.toString(n)+"9999999999").substring(0,10);
    }

    /**
     * True when the trimmed text contains a single quote, the delimiter of the SQL string literals
     * built in this class. Only edtItem is examined.
     */
    public boolean subIllegalCharacter(Context context, EditText edtItem, TextView txvCaption){
        dbHelper = new DBHelper(context);
        if (edtItem.getText().toString().trim().contains("'")) {
            return true;
        }
        return false;
    }


    // soSqlResultProperty.getProperty(0)), soSqlResultProperty.getPropertyCount()
    public boolean subSoapObjectValidate(SoapObject soChecking, String strFieldName){
        //Null means no database connection
        if (soChecking == null) {
            return false;
        }else{
            //Record count
            if (soChecking.getPropertyCount () > 0) {
                // The first record stands for all: true when it carries strFieldName. An empty
                // result returns true below, treating no rows as valid.
                SoapObject soRecord = (SoapObject) soChecking.getProperty (0);

                //Field exists in the first record
                if (subSoapObjectFindProperty(soRecord, strFieldName)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Builds a list of HashMaps keyed "Column0", "Column1" and so on in strColumn order: entry 0
     * holds captions, then one map per record, then, when strTotal is given, a totals map. Types
     * are those of subTableBindSoapObject plus charLimit, cut to 26 characters, and percentint,
     * shown without decimals plus "%". A numeric cell that fails isNumeric gets no key at all, so
     * its map lookup returns null.
     */
    public ArrayList subSoapObjectArrayList(Context context, SoapObject soResponse, String[][] strColumn, String[][] strTotal) {

        dbHelper = new DBHelper(context);
        String[][] sData = new String[strColumn.length][2];
        ArrayList RecordList = new ArrayList ();
        HashMap Map = new HashMap<> ();

        //Title
        for (int i = 0; i < strColumn.length; i++) {
            // Captions come from getCaption for each field name.
            Map.put ("Column"+Integer.toString (i), dbHelper.getCaption (context, strColumn[i][0]));    //add column title to HaspMap
        }
        RecordList.add (Map);

        //Unite Data
        for (int i = 0; i < soResponse.getPropertyCount (); i++) {
            //Clear variable
            for (int x = 0; x < sData.length; x++) {
                sData[x][0] = "";
                sData[x][1] = "";
            }

            // Fields are matched to columns by name, first match only, as in
            // subTableBindSoapObject.
            for (int j = 0; j < ((SoapObject) soResponse.getProperty (i)).getPropertyCount (); j++) {
                //Table
                piPropertyInfo = new PropertyInfo ();
                ((SoapObject) soResponse.getProperty (i)).getPropertyInfo (j, piPropertyInfo);

                for (int x = 0; x < sData.length; x++) {
                    if (strColumn[x][0].equals (piPropertyInfo.name)) {
                        switch (strColumn[x][1]) {
                            case "char":
                                sData[x][0] = (piPropertyInfo.getValue ().toString ().equals ("anyType{}"))
                                        ? "" : piPropertyInfo.getValue ().toString ().trim ();
                                break;
                            // Takes at most the first 26 characters, then trims: a 30-character
                            // value keeps characters 0 to 25.
                            case "charLimit":
                                //Limit the text to maximum 26 characters
                                sData[x][0] = (piPropertyInfo.getValue ().toString ().equals ("anyType{}")) ? ""
                                        : piPropertyInfo.getValue ().toString ().substring (0, Math.min (26, piPropertyInfo.getValue ().toString ().length ())).trim ();
                                break;
                            case "date":
                                String str = piPropertyInfo.getValue ().toString ().trim ();
                                sData[x][0] = dateSoapObjectTODMY (str);
                                break;
                            case "boolean":
                                sData[x][0] = (Boolean.parseBoolean (piPropertyInfo.getValue ().toString ())) ? "\u221A" : "";
                                break;
                            case "decimal":
                            // percentint shares the raw copy with decimal and int; only the
                            // formatting below differs.
                            case "percentint":
                            case "int":
                                sData[x][0] = piPropertyInfo.getValue ().toString ().trim ();
                                break;
                        }
                        break;
                    }
                }
            }

            //Table Detail
            Map = new HashMap<> ();
            // A fresh map per record, since the previous one is already in the list.
            for (int j = 0; j < sData.length; j++) {
                if (strColumn[j][1].equals ("decimal")) {
                    // Decimal text gets two places with grouping, e.g. "1234.5" gives "1,234.50".
                    if (isNumeric (sData[j][0]))
                        Map.put ("Column" + Integer.toString (j), String.format ("%,.2f", Float.parseFloat (sData[j][0])));
                } else if (strColumn[j][1].equals ("percentint")) {
                    if (isNumeric (sData[j][0]))
                        Map.put ("Column" + Integer.toString (j), String.format ("%,.0f", Float.parseFloat (sData[j][0])) + "%");

                }else if (strColumn[j][1].equals ("int")) {
                    if (isNumeric (sData[j][0]))
                        Map.put ("Column" + Integer.toString (j), String.format ("%,d", Integer.parseInt (sData[j][0])));
                } else if (strColumn[j][1].equals ("boolean")) {
                    // Boolean cells keep the check mark or blank set above.
                    Map.put ("Column" + Integer.toString (j), sData[j][0]);
                } else
                    Map.put ("Column" + Integer.toString (j), sData[j][0]);
            }
            RecordList.add (Map);
        }

        //Sum
        if (strTotal != null) {
            // Built after all records, so RecordList holds the header at index 0 and data from
            // index 1 up.
            Map = new HashMap<> ();
            for (int j = 0; j < strTotal.length; j++) {
                if (!strTotal[j][0].isEmpty ()) {

                    float fSum = 0;
                    int iSum = 0;

                    // Index 1 to size-1 covers every data map; the totals map is added only after
                    // this loop.
                    for (int i = 1; i < RecordList.size (); i++) {
                        String strData;
                        // A missing key, as for a cell that failed isNumeric, counts as 0, and so
                        // does an empty string below.
                        if (((HashMap) RecordList.get (i)).get ("Column" + Integer.toString (j)) == null) {
                            strData = "0";
                        } else
                            strData = (String) ((HashMap) RecordList.get (i)).get ("Column" + Integer.toString (j));

                        strData = strData.isEmpty () ? "0" : strData;
                        // Commas from the %,.2f and %,d formats are removed before parsing.
                        String strValue = (strData).replace (",", "");

                        // Decimal sums round to two places after each addition, int sums add
                        // plainly.
                        if (strTotal[j][1].equals ("decimal") && isNumeric (strValue))
                            fSum = subRoundFloat (fSum + Float.parseFloat (strValue), 2);
                        else if (strTotal[j][1].equals ("int") && isNumeric (strValue))
                            iSum = iSum + Integer.parseInt (strValue);
                    }
                    if (strTotal[j][1].equals ("decimal"))
                        Map.put ("Column" + Integer.toString (j), String.format ("%,.2f", fSum));
                    else if (strTotal[j][1].equals ("int"))
                        Map.put ("Column" + Integer.toString (j), String.format ("%,d", iSum));
                } else {
                    // Columns not marked for summing get an empty string so each has a key in the
                    // totals map.
                    Map.put ("Column" + Integer.toString (j), "");
                }
            }
            RecordList.add (Map);
        }
        return RecordList;
    }


    //Leave approval
    public SoapObject subLeaveApproval(Context context, String strLeaveTypeParam, String strStaffNo, String strCompYearBegin, String strCompCode, String strStartdate, String strEnddate) {

        // Calls the subLeaveApprovalLeaveCounter operation of CSSWebProcess2.asmx with the leave
        // type, staff number, company year start, company code and date range, and returns the
        // rows under DocumentElement in the diffgram. A failed call returns null: errors inside
        // the task are swallowed there, and errors from get() by the empty catch below.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        // Slot layout shared with the task: 0 full service address, 1 server, 2 database, 3
        // request key, 4 to 9 the leave inputs. The indices must stay in step with the Param reads
        // in doInBackground.
        String[] strParam = new String[10];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // A fresh key per call: subEncrypt over a new random ten-character string from
        // subApprequestregister followed by a fixed suffix.
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        strParam[4] = strLeaveTypeParam;
        strParam[5] = strStaffNo;
        strParam[6] = strCompYearBegin;
        strParam[7] = strCompCode;
        strParam[8] = strStartdate;
        strParam[9] = strEnddate;

        SoapObject soResponse = null;

        try {
            // A local class named like the method subWSSqlDataAdapter but separate from it; each
            // service method declares its own version with its own operation name and result type.
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {    //return type
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subLeaveApprovalLeaveCounter";
                public String strMethodName = "subLeaveApprovalLeaveCounter";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    // Property names are sent as the operation's parameter names and must match
                    // them exactly; the order follows the slot layout.
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strLeavetype");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strStaffID");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDateYearBegin");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strCompCode");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDateBegin");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDateEnd");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    // Each unwrapping step overwrites soResponse, so a failure partway leaves the
                    // value from the previous step.
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        // This operation's rows sit under DocumentElement, unlike the NewDataSet
                        // element read by the SQL adapter methods.
                        soResponse = (SoapObject) soResponse.getProperty("DocumentElement");
                    } catch (Exception e) {
                        // The message is read and discarded; the caller sees only the returned
                        // value.
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the task ends; the empty catch below leaves soResponse null if get()
            // throws.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();

        } catch (Exception ex) {
        }
        return soResponse;
    }

    //Mobile Leave Submission
    public String subSubmitLeave(Context context, String strerstd, String stredlv, String pstrPintskipitemid,
                                 String strcbxhalfday, String strInitial, String strEditMode, String strfrmedtprcsssavecompcode, String strfrmedtprcsssavedeptcode,
                                 String strfrmedtprcsssavedocno, String strPintStaffno, String strfrmedtprcsssavetaskid,
                                 String strLeavetype, String strLeavedscp,
                                 String strRemarks, String strclinicname, String strClinicno, String strAsstdate,
                                 String strAsedate, String stredays, String strfninpprcisstart, String strusercode, String strPpintstaffitemid) {
        // Calls the subSubmitLeave operation of CSSWebProcess2.asmx with 22 leave fields after the
        // server, database and key, and returns the response as text, or "" when the call fails.
        // The response is not unwrapped; its toString() is the text returned.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[26];
        strParam[0] = spUserSettings.getString("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString("strDatabaseName", "");     //strDatabse
        // Key built as in the other service methods, fresh for this call.
        strParam[3] = subEncrypt(subApprequestregister()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        // Slots 4 to 25 map to the operation's parameters in order; the trailing notes give the
        // parameter name where it differs from the argument name.
        strParam[4] = strerstd; //strStartdate
        strParam[5] = stredlv;   //strEnddate
        strParam[6] = pstrPintskipitemid;//strPintSkipItemid
        strParam[7] = strcbxhalfday;//strHalfDay
        strParam[8] = strInitial;   //strStaffName
        strParam[9] = strEditMode ;
        strParam[10] = strfrmedtprcsssavecompcode;
        strParam[11] = strfrmedtprcsssavedeptcode;
        strParam[12] = strfrmedtprcsssavedocno;//strSavedDocno
        strParam[13] = strPintStaffno; //strStaffID
        strParam[14]= strfrmedtprcsssavetaskid;//strSavedTaskid
        strParam[15] = strLeavetype;
        strParam[16] = strLeavedscp;
        strParam[17] = strRemarks;//strRemarks,
        strParam[18] = strclinicname;//strClinicname,
        strParam[19] = strClinicno;  //strMedicalcertno
        strParam[20] = strAsstdate;    //strDatebegin,
        strParam[21] = strAsedate;   //strDateend,
        strParam[22]= stredays ; //strLeavedays,
        strParam[23] = strfninpprcisstart  ; //strTaskstage,
        strParam[24] = strusercode;
        strParam[25]= strPpintstaffitemid  ; //strExistLeaveItemid

        Object objResponse = null;
        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

                // Context
                protected Context context;


                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subSubmitLeave";
                public String strMethodName = "subSubmitLeave";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;
                /**
                 * Shadows the outer local of the same name; the outer one is set only from get()'s
                 * result.
                 */
                Object objResponse =null;

                @Override
                protected Object doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strStartDate");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEndDate");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strPintSkipItemid");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strHalfDay");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strStaffName");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEditMode");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strCompcode");
                    pi.setValue(Param[10]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDeptcode");
                    pi.setValue(Param[11]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSavedDocno");
                    pi.setValue(Param[12]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strStaffID");
                    pi.setValue(Param[13]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSavedTaskid");
                    pi.setValue(Param[14]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLeaveType");
                    pi.setValue(Param[15]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLeavedscp");
                    pi.setValue(Param[16]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRemarks");
                    pi.setValue(Param[17]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strClinicname");
                    pi.setValue(Param[18]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMedicalcertno");
                    pi.setValue(Param[19]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatebegin");
                    pi.setValue(Param[20]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDateend");
                    pi.setValue(Param[21]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLeavedays");
                    pi.setValue(Param[22]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strTaskstage");
                    pi.setValue(Param[23]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[24]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strExistLeaveItemid");
                    pi.setValue(Param[25]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    // A failed call leaves objResponse null, which the outer method turns into "".
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        objResponse = sseEnvelope.getResponse();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return objResponse;
                }
            }
            // get() blocks the calling thread until the submission answers.
            objResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        // null becomes "", anything else its toString().
        return (objResponse != null ? objResponse : "").toString();

    }

    //Work order task schedule
    public String subWorkOrderTaskSchedule(Context context, String strDocno, String strUserLower, String strUserUpper) {
        // Calls subWorkOrdertaskSchedule on CSSWebProcess2.asmx with a document number and two
        // user bounds and returns the response text, or "" on failure. preferences and
        // spUserSettings name the same object.
        SharedPreferences preferences = spUserSettings = context.getSharedPreferences ("spUserSettings", 0);
        Object objDefault = "";

        String[] strParam = new String[7];
        strParam[0] = preferences.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // A fresh request key, as in the other process-service calls.
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        strParam[4] = strDocno;
        strParam[5] = strUserLower;
        strParam[6] = strUserUpper;

        Object objResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subWorkOrdertaskSchedule";
                public String strMethodName = "subWorkOrdertaskSchedule";
                public String strNameSpace = "http://localhost/";

                // Response
                Object objResponse = null;

                @Override
                protected Object doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strDocno");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strUserLower");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strUserUpper");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    // On failure the exception is dropped and the task returns null.
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        objResponse = sseEnvelope.getResponse();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return objResponse;
                }
            }
            // Blocks until the schedule call returns.
            objResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        // objDefault is "", so a failed call returns an empty string.
        return (objResponse != null ? objResponse : objDefault).toString();
    }

    //code to save in work order save
    public String subWorkOrderSaveTask(
            Context context, String strFormEditMode, String strSavedDocno, String strSavedTaskid, String strDeptcode,
            String strLotno, String strLotaddress, String strContactname, String strStatus,
            String strEventclose, String strEventtype, String strEventdscp, String strDefectcode, String strDefectlocation, String strSeverity,
            String strPriority, String strDeptadd, String strRegisterNumber,
            String strMsgAssignUser, String strMsgAssigneerole, String strMsgCBXRedirectTask, String strMsgCBXCssEc, String strMsgCBXEventClose,
            String strMsgDateTarget, String strLoginDeptCode, String strMsgDateAction, String strMsgDdlAction, String strMsgOrgTargetDate,
            String strMsgParentDocument, String strMsgMessage) {
        // Calls subWorkOrderSave on CSSWebProcess2.asmx with the work order fields in slots 4 to
        // 21 and the message fields in slots 22 to 33, returning the response text or "" on
        // failure.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[34];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // Key built from a new random string, as in every service call.
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        //I/P
        strParam[4] = strFormEditMode;
        strParam[5] = strSavedDocno;
        strParam[6] = strSavedTaskid;
        strParam[7] = strDeptcode;
        strParam[8] = strLotno;
        strParam[9] = strLotaddress;
        strParam[10] = strContactname;
        strParam[11] = strStatus;
        strParam[12] = strEventclose;
        strParam[13] = strEventtype;
        strParam[14] = strEventdscp;
        strParam[15] = strDefectcode;
        strParam[16] = strDefectlocation;
        strParam[17] = strSeverity;
        strParam[18] = strPriority;
        strParam[19] = strDeptadd;

        // Not a parameter but the static strLoginUserCode, holding whatever requestregister,
        // subEditLog or subMessageZone last loaded, so one of them must run first for the right
        // user to be sent.
        strParam[20] = strLoginUserCode;
        strParam[21] = strRegisterNumber;

        //Message
        strParam[22] = strMsgAssignUser;
        strParam[23] = strMsgAssigneerole;
        strParam[24] = strMsgCBXRedirectTask;
        strParam[25] = strMsgCBXCssEc;
        strParam[26] = strMsgCBXEventClose;
        strParam[27] = strMsgDateTarget;
        strParam[28] = strLoginDeptCode;
        strParam[29] = strMsgDateAction;
        strParam[30] = strMsgDdlAction;
        strParam[31] = strMsgOrgTargetDate;
        strParam[32] = strMsgParentDocument;
        strParam[33] = strMsgMessage;

        Object objResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subWorkOrderSave";
                public String strMethodName = "subWorkOrderSave";
                public String strNameSpace = "http://localhost/";

                // Response
                Object objResponse = null;

                @Override
                protected Object doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strFormEditMode");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSavedDocno");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSavedTaskid");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDeptcode");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLotno");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLotaddress");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strContactname");
                    pi.setValue(Param[10]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strStatus");
                    pi.setValue(Param[11]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEventclose");
                    pi.setValue(Param[12]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEventtype");
                    pi.setValue(Param[13]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEventdscp");
                    pi.setValue(Param[14]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDefectcode");
                    pi.setValue(Param[15]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDefectlocation");
                    pi.setValue(Param[16]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSeverity");
                    pi.setValue(Param[17]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strPriority");
                    pi.setValue(Param[18]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDeptadd");
                    pi.setValue(Param[19]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[20]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRegisterNumber");
                    pi.setValue(Param[21]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgAssignUser");
                    pi.setValue(Param[22]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgAssigneerole");
                    pi.setValue(Param[23]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgCBXRedirectTask");
                    pi.setValue(Param[24]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgCBXCssEc");
                    pi.setValue(Param[25]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgCBXEventClose");
                    pi.setValue(Param[26]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgDateTarget");
                    pi.setValue(Param[27]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginDeptCode");
                    pi.setValue(Param[28]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgDateAction");
                    pi.setValue(Param[29]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgDdlAction");
                    pi.setValue(Param[30]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgOrgTargetDate");
                    pi.setValue(Param[31]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgParentDocument");
                    pi.setValue(Param[32]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMsgMessage");
                    pi.setValue(Param[33]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    // A failed save call leaves objResponse null.
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        objResponse = sseEnvelope.getResponse();

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return objResponse;
                }
            }
            // Blocks until the save answers; errors from get() are ignored by the empty catch.
            objResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {

        }
        // null becomes "", as in subSubmitLeave.
        return (objResponse != null ? objResponse : "").toString();
    }

    //code to complete work order task
    public String subWorkOrderCompleteTask(Context context, String strTaskID, String strOrdertable, String strOrderid, String strPoTaskid, String strPUserCode, String strDeptCode) {
        // Calls subWorkOrderCompleteTask on CSSWebProcess2.asmx with the task, order and user
        // details, returning the response text or "" on failure.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[10];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey
        strParam[4] = strTaskID;
        strParam[5] = strOrdertable;
        strParam[6] = strOrderid;
        strParam[7] = strPoTaskid;
        // strPUserCode is sent under the parameter name strLoginUserCode.
        strParam[8] = strPUserCode;
        strParam[9] = strDeptCode;

        Object objResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subWorkOrderCompleteTask";
                public String strMethodName = "subWorkOrderCompleteTask";
                public String strNameSpace = "http://localhost/";

                // Response
                Object objResponse = null;

                @Override
                protected Object doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strTaskID");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strOrderTable");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strOrderID");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strPoTaskID");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDeptcode");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    // Failures leave objResponse null and are otherwise silent.
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        objResponse = sseEnvelope.getResponse();

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return objResponse;
                }
            }
            // Blocks until the completion call answers.
            objResponse = new subWSSqlDataAdapter().execute(strParam).get();

        } catch (Exception ex) {
        }
        // The response text, or "" when nothing came back.
        return (objResponse != null ? objResponse : "").toString();
    }

    //Work Order submit message
    // subWorkOrderSubmitMessage(
    // assignuser, assignrole, cbxredirecttask, cbxcssec, cbxeventclose, taskid, datetarget, deptcode, lotno,
    // login usercode, login deptcode, contactname,
    // eventtype, priority, dateaction, ddlaction, orgtargetdate, parentdocument,
    // message, work order itemid, from
    public String subWorkOrderSubmitMessage(Context context, String strAssignUser, String strAssigneerole, String strCbxRedirectTask, String strCbxCssec, String strCbxEventClose,
                                            String strTaskID, String strDatetarget, String strDeptcode, String strLotno, String strLoginUserCode, String strLoginDeptCode,
                                            String strContactname, String strEventtype, String strPriority, String strDateAction, String strDdlAction,
                                            String strOrgTargetDate, String strParentDocument, String strMessage, String strWOItemid, String strFrom) {
        // Calls subWorkOrderSubmit on CSSWebProcess2.asmx with the assignment flags, task and
        // message fields, returning the response text or "" on failure.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[25];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // Key built from a new random string for this call.
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        strParam[4] = strAssignUser;
        strParam[5] = strAssigneerole;
        strParam[6] = strCbxRedirectTask;
        strParam[7] = strCbxCssec;
        strParam[8] = strCbxEventClose;
        strParam[9] = strTaskID;
        strParam[10] = strDatetarget;
        strParam[11] = strDeptcode;
        strParam[12] = strLotno;
        // Here strLoginUserCode is the parameter, which hides the static field of that name, so
        // the caller's value is sent.
        strParam[13] = strLoginUserCode;
        strParam[14] = strLoginDeptCode;
        strParam[15] = strContactname;
        strParam[16] = strEventtype;
        strParam[17] = strPriority;
        strParam[18] = strDateAction;
        strParam[19] = strDdlAction;
        strParam[20] = strOrgTargetDate;
        strParam[21] = strParentDocument;
        strParam[22] = strMessage;
        strParam[23] = strWOItemid;
        strParam[24] = strFrom;

        Object objResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subWorkOrderSubmit";
                public String strMethodName = "subWorkOrderSubmit";
                public String strNameSpace = "http://localhost/";

                // Response
                Object objResponse = null;

                @Override
                protected Object doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strAssignUser");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strAssigneerole");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCbxRedirectTask");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCbxCssec");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCbxEventClose");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strTaskID");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatetarget");
                    pi.setValue(Param[10]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDeptcode");
                    pi.setValue(Param[11]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLotno");
                    pi.setValue(Param[12]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[13]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginDeptCode");
                    pi.setValue(Param[14]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strContactname");
                    pi.setValue(Param[15]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strEventtype");
                    pi.setValue(Param[16]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strPriority");
                    pi.setValue(Param[17]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDateAction");
                    pi.setValue(Param[18]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDdlAction");
                    pi.setValue(Param[19]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strOrgTargetDate");
                    pi.setValue(Param[20]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strParentDocument");
                    pi.setValue(Param[21]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strMessage");
                    pi.setValue(Param[22]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strWOItemid");
                    pi.setValue(Param[23]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strFrom");
                    pi.setValue(Param[24]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);
                        // The raw response is kept; the outer method converts it with toString().
                        objResponse = sseEnvelope.getResponse();

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return objResponse;
                }
            }
            // Blocks until the message submission answers.
            objResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        // The response text, or "" when the call failed.
        return (objResponse != null ? objResponse : "").toString();
    }

    //work order Sheet Table
    public SoapObject subWorkOrderTaskScheleTable(Context context, String strTaskID, String strTaskCode, String strOrdertable, String strOrderid) {

        // Calls subGetTaskSceheduleTable on CSSWebProcess2.asmx with task id, task code, order
        // table and order id, and returns the rows under DocumentElement, or null when the call
        // fails.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[8];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess2.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        strParam[4] = strTaskID;
        strParam[5] = strTaskCode;
        strParam[6] = strOrdertable;
        strParam[7] = strOrderid;

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subGetTaskSceheduleTable";
                /**
                 * Action and method name are sent as written and must match the service's
                 * operation name character for character.
                 */
                public String strMethodName = "subGetTaskSceheduleTable";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strTaskID");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strTaskcode");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strOrderTable");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strOrderID");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        // The result is unwrapped to the rows under DocumentElement, as in
                        // subLeaveApproval.
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("DocumentElement");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the schedule table arrives.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    //work order drop down
    public SoapObject subWorkOrderDropDown(Context context, String strLoginUserCode) {

        // Calls subWorkOrder with the given user code and returns its DocumentElement rows, or
        // null on failure. This method and the next two use CSSWebProcess.asmx rather than
        // CSSWebProcess2.asmx.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[5];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        // The strLoginUserCode parameter, not the static field, is sent.
        strParam[4] = strLoginUserCode;

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subWorkOrder";
                public String strMethodName = "subWorkOrder";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("DocumentElement");
                    } catch (Exception e) {
                        e.getMessage();

                    }
                    return soResponse;
                }
            }
            // Blocks until the dropdown rows arrive.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    //Cash Bank zoom
    public SoapObject subCashBankZoom(Context context, String strAccountNumber, String strCompanycode, String strDateBegin) {

        // Calls the CashBank operation with account number, company code and begin date, sent as
        // strAcctno, strCompcode and strDateBegin; returns the DocumentElement rows or null on
        // failure.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[7];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSWebProcess.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // Request key built the same way as in the other calls.
        strParam[3] =subEncrypt(subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        strParam[4] = strAccountNumber;
        strParam[5] = strCompanycode;
        strParam[6] = strDateBegin;

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/CashBank";
                public String strMethodName = "CashBank";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strAcctno");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCompcode");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strDateBegin");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("DocumentElement");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the cash bank rows arrive.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    //System Manager Counter
    public SoapObject subSystemManagerCounter(Context context, String strParamAcctnocb, String strParamCompcodecbap, String strParamcriterialc, String strParamfiltersetsj, String strLoginUserCode, String strproductseries, String strdeptcode, String strcompcode, String strParamfiltersetpc, String strParamfiltersetts, String strParamfiltersetsi)
    {
        // Calls dashBoardFormula with eleven filter values after server, database and key, and
        // returns the DocumentElement rows or null on failure. Each value's slot decides the
        // parameter name it is sent under, e.g. slot 4 as strAcctnoCB and slot 14 as
        // strFiltersetSI.
        spUserSettings =context.getSharedPreferences("spUserSettings",0);

        String[] strParam = new String[15];
        strParam[0] = spUserSettings.getString("strWebservice", "") + "/CSSWebProcess.asmx";    //Web service suffix
        strParam[1] = spUserSettings.getString("strServer", "");      //strServer
        strParam[2] = spUserSettings.getString("strDatabaseName", "");//strDatabase
        strParam[3] = subEncrypt(subApprequestregister() + "REQUEST_KEY_SUFFIX");//strRequestKey

        strParam[4] = strParamAcctnocb;
        strParam[5] = strParamCompcodecbap;
        strParam[6] = strParamcriterialc;
        strParam[7] = strParamfiltersetsj;
        // The strLoginUserCode parameter fills slot 8, not the static field.
        strParam[8] = strLoginUserCode;
        strParam[9] = strproductseries;
        strParam[10] = strdeptcode;
        strParam[11] = strcompcode;
        strParam[12] = strParamfiltersetpc;
        strParam[13] = strParamfiltersetts;
        strParam[14] = strParamfiltersetsi;

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {

                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/dashBoardFormula";
                public String strMethodName = "dashBoardFormula";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);


                    pi = new PropertyInfo();
                    pi.setName("strAcctnoCB");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCompcodeCBAP");
                    pi.setValue(Param[5]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    pi = new PropertyInfo();
                    pi.setName("strCriteriaLC");
                    pi.setValue(Param[6]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strFilterSetSJ");
                    pi.setValue(Param[7]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strLoginUserCode");
                    pi.setValue(Param[8]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strproductseries");
                    pi.setValue(Param[9]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strdeptcode");
                    pi.setValue(Param[10]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strcompcode");
                    pi.setValue(Param[11]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strFiltersetPC");
                    pi.setValue(Param[12]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strFiltersetTS");
                    pi.setValue(Param[13]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strFiltersetSI");
                    pi.setValue(Param[14]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("DocumentElement");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the dashboard call answers.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    //SQL data adapter through web service
    public SoapObject subWSSqlDataAdapter(Context context, String strSql) {
        // Central SQL path: sends strSql to subDataFillAdapterSql2005 on CSSSqlServer.asmx and
        // returns the NewDataSet element, one child SoapObject per row, or null when the call
        // fails. All remote SQL built in this class goes through here, including inserts and
        // updates whose result is ignored; each call rereads the preferences, builds a fresh key
        // and blocks until the service answers.
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[5];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSSqlServer.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        // Unlike the process-service methods, the SQL sits in slot 3 and the key in slot 4; the
        // task reads them by these positions.
        strParam[3] = strSql;                                                //strSqlCommand
        strParam[4] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subDataFillAdapterSql2005";
                public String strMethodName = "subDataFillAdapterSql2005";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSqlCommand");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        // Each row of the query arrives as a child of NewDataSet; callers read row
                        // i with getProperty(i) and columns by name.
                        soResponse = (SoapObject) soResponse.getProperty("NewDataSet");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // get() blocks the calling thread, so statements sent one after another, as in
            // subEditLog, each wait for the previous one to finish.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    /**
     * Same request, unwrapping and failure handling as subWSSqlDataAdapter.
     */
    public SoapObject subWSSqlDataAdapterSecondRun(Context context, String strSql) {
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[5];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSSqlServer.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = strSql;                                                //strSqlCommand
        strParam[4] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subDataFillAdapterSql2005";
                public String strMethodName = "subDataFillAdapterSql2005";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSqlCommand");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("NewDataSet");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the query answers; null on failure.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    /**
     * Same request, unwrapping and failure handling as subWSSqlDataAdapter.
     */
    public SoapObject subWSSqlDataAdapterForNotification(Context context, String strSql) {
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[5];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSSqlServer.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = strSql;                                                //strSqlCommand
        strParam[4] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subDataFillAdapterSql2005";
                public String strMethodName = "subDataFillAdapterSql2005";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSqlCommand");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("NewDataSet");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the query answers; null on failure.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

    /**
     * Same request, unwrapping and failure handling as subWSSqlDataAdapter.
     */
    public SoapObject subWSSqlDataAdapterForDBHelper(Context context, String strSql) {
        spUserSettings = context.getSharedPreferences ("spUserSettings", 0);

        String[] strParam = new String[5];
        strParam[0] = spUserSettings.getString ("strWebservice", "") + "/CSSSqlServer.asmx";      //Suffix
        strParam[1] = spUserSettings.getString ("strServer", "");           //strServer
        strParam[2] = spUserSettings.getString ("strDatabaseName", "");     //strDatabse
        strParam[3] = strSql;                                                //strSqlCommand
        strParam[4] = subEncrypt (subApprequestregister ()+"REQUEST_KEY_SUFFIX");   //strRequestKey

        SoapObject soResponse = null;

        try {
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                // Context
                protected Context context;

                // Soap
                private SoapObject soRequest;
                private SoapSerializationEnvelope sseEnvelope;
                private HttpTransportSE httpTransportSE;

                // Define functions
                public String strAction = "http://localhost/subDataFillAdapterSql2005";
                public String strMethodName = "subDataFillAdapterSql2005";
                public String strNameSpace = "http://localhost/";

                // Response
                SoapObject soResponse;

                @Override
                protected SoapObject doInBackground(String... Param) {
                    // Add web service
                    String strWebservice = Param[0];

                    // Add parameter
                    soRequest = new SoapObject(strNameSpace, strMethodName);
                    PropertyInfo pi;
                    pi = new PropertyInfo();
                    pi.setName("strServer");
                    pi.setValue(Param[1]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strDatabase");
                    pi.setValue(Param[2]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strSqlCommand");
                    pi.setValue(Param[3]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);
                    pi = new PropertyInfo();
                    pi.setName("strRequestKey");
                    pi.setValue(Param[4]);
                    pi.setType(String.class);
                    soRequest.addProperty(pi);

                    // Create envelope
                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Dot net is set to TRUE
                    sseEnvelope.dotNet = true;
                    // Set Property Info into Envelope
                    sseEnvelope.setOutputSoapObject(soRequest);

                    // Setting HTTP transport to Envelope obj with URL
                    httpTransportSE = new HttpTransportSE(strWebservice);
                    try {
                        // Calling the web service
                        httpTransportSE.call(strAction, sseEnvelope);

                        // Set Response properties from the web service
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("NewDataSet");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    return soResponse;
                }
            }
            // Blocks until the query answers; null on failure.
            soResponse = new subWSSqlDataAdapter().execute(strParam).get();
        } catch (Exception ex) {
        }
        return soResponse;
    }

}
