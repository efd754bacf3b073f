/*
 * Lists sales invoices, one row per document with its summed amount, fetched through the SOAP web
 * service wrapper SystemProcedure and narrowed by a company or department dropdown plus a saved
 * filter expression. onCreate reads "strProductSeries" from preferences to choose the tables,
 * fills the dropdowns, then posts a first load one second later. onResume schedules a reload every
 * three minutes, which pause, stop, destroy and back navigation cancel. Tapping a row saves its
 * document number and opens SalesInvoiceZoom. The static subDashboardReading rebuilds a count or
 * sum query from the selections this screen saved to preferences, sharing the static fields below
 * with the activity.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SalesInvoice extends AppCompatActivity{

    private static final int UPDATE_INTERVAL = 5000;

    private DBHelper dbHelper;
    /**
     * These fields are static so subDashboardReading can use them without an activity instance;
     * onCreate and that method both reassign them, so each caller sets what it needs before use.
     */
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private static PropertyInfo piPropertyInfo;
    private ListView lvListView1;
    /**
     * Holds one row of (itemname, expression) per filter set, in the same order as the ddlFilter
     * entries, so a spinner position indexes the cursor directly.
     */
    private static MatrixCursor csrFilterSet;

    private TextView tvFunctionDscp;
    private TextView tvCompcode;
    private Spinner ddlCompcode;
    private TextView tvDeptcode;
    private Spinner ddlDeptcode;
    private TextView tvFilter;
    private Spinner ddlFilter;
    private TextView tvDashboardReading;
    private Spinner ddlDashboardReading;
    private TextView tvTextView;

    /**
     * Read by the repeating refresh runnable so that a run already under way does not post itself
     * again; set true on pause, stop, destroy and back, and reset in onResume.
     */
    private boolean blnKillRunnable=false;

    /**
     * Reused for two lists: filter names in subFilterDll and dashboard captions in
     * ddlDashboardReadingDatabind, which overwrites it afterwards.
     */
    private static String[] strItemList;
    private static int intIndex=0;
    private static int intQueryResultLimit=0;
    /**
     * Set to 1 before each bind to tell ListViewAdapter1 and the row click handler that the last
     * row is a totals footer.
     */
    private static int intFooter=0;
    private static int intSourceDrcr=0;

    /**
     * ListView scroll state, captured when a row is tapped and restored after each rebind so
     * periodic reloads keep the user's place.
     */
    private Parcelable salesInvoice;

    private ProgressDialog pdProgressDialog;
    private boolean killProgress=false;
    private ProgressDialog pdProgressDialogTableBind;

    private static String strSqlCommand;
    private static String strProductSeries;
    private static String strCompcode;
    private static String strDeptcode;
    private static String strDefault;
    private static String strAppCompcodeTable;
    private static String strDeptcodeTable;
    private static String strTrnxmainTable;
    private static String[] strParameter;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;

    /**
     * Builds the screen and wires the dropdowns; the order matters because strProductSeries must
     * be read before subFilterDll, and each table name must be set before its dropdown is bound.
     */
    @Override
    protected void onCreate(Bundle bnbSavedInstanceState){
        super.onCreate(bnbSavedInstanceState);
        setContentView(R.layout.activity_sales_invoice);
        ActionBar actbarCustom=getSupportActionBar();
        actbarCustom.setLogo(R.mipmap.cwdpi);
        actbarCustom.setDisplayUseLogoEnabled(true);
        actbarCustom.setDisplayShowHomeEnabled(true);

        spSystemProcedure=new SystemProcedure();
        dbHelper=new DBHelper(SalesInvoice.this);

        hdHandler=new Handler();

        // Mode 0 is Context.MODE_PRIVATE; the same "spUserSettings" file is read by
        // subDashboardReading.
        spUserSettings=getApplicationContext().getSharedPreferences("spUserSettings", 0);
        this.setTitle(dbHelper.getCaption(SalesInvoice.this, "SALESINVOICE"));
        lvListView1=(ListView) SalesInvoice.this.findViewById(R.id.lvListView1);

        tvFunctionDscp=(TextView) SalesInvoice.this.findViewById(R.id.tvFunctionDscp);
        tvCompcode=(TextView) SalesInvoice.this.findViewById(R.id.tvCompcode);
        ddlCompcode=(Spinner) SalesInvoice.this.findViewById(R.id.ddlCompcode);
        tvDeptcode=(TextView) SalesInvoice.this.findViewById(R.id.tvDeptcode);
        ddlDeptcode=(Spinner) SalesInvoice.this.findViewById(R.id.ddlDeptcode);
        tvFilter=(TextView) SalesInvoice.this.findViewById(R.id.tvFilter);
        ddlFilter=(Spinner) SalesInvoice.this.findViewById(R.id.ddlFilter);
        tvDashboardReading=(TextView) SalesInvoice.this.findViewById(R.id.tvDashboardReading);
        ddlDashboardReading=(Spinner) SalesInvoice.this.findViewById(R.id.ddlDashboardReading);
        tvDashboardReading.setText(dbHelper.getCaption(SalesInvoice.this, "DASHBOARDREADING"));

        System.gc();
        strProductSeries=spUserSettings.getString("strProductSeries", "");
        // Row cap, default 1000, used both as the SQL TOP value and to detect a result that may
        // have been cut off.
        intQueryResultLimit=spUserSettings.getInt("intQueryResultLimit", 1000);

        // Builds csrFilterSet, which subTableBind reads, so it must run before the first bind is
        // posted below.
        subFilterDll();

        // REDPM, REDSA and STK hide the company dropdown and key rows by department; any other
        // value, including the empty default, uses company codes and gltrnxmain.
        switch (strProductSeries){
            case "REDPM":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable="redpmdeptcode";
                strTrnxmainTable="redpmtrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "PHASECODE"));
                // Must come after strDeptcodeTable is set, because the dropdown is filled from
                // that table.
                ddlDeptcodeDatabind();
                break;
            case "REDSA":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable="redsadeptcode";
                strTrnxmainTable="redsatrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "PHASECODE"));
                ddlDeptcodeDatabind();
                break;
            case "STK":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable="stkdeptcode";
                strTrnxmainTable="stktrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "LOCATION"));
                ddlDeptcodeDatabind();
                break;
            default:
                tvDeptcode.setVisibility(View.GONE);
                ddlDeptcode.setVisibility(View.GONE);
                strAppCompcodeTable="accompcode";
                strTrnxmainTable="gltrnxmain";
                tvCompcode.setText(dbHelper.getCaption(SalesInvoice.this, "COMPCODE"));
                ddlCompcodeDatabind();
            break;
        }

        ddlDashboardReadingDatabind();

        // The dialog appears first and the posted runnable dismisses it after the bind; hdHandler
        // was created on the main thread, so subTableBind runs there.
        pdProgressDialog=ProgressDialog.show(SalesInvoice.this, "", dbHelper.getCaption(SalesInvoice.this, "PLEASEWAIT.."));
        // onResume runs right after onCreate and replaces rnbActivityRefresh, so later
        // removeCallbacks calls target the periodic runnable, not this one-shot load.
        rnbActivityRefresh=new Runnable(){
            @Override
            public void run(){
                subTableBind();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Schedules the first reload 180000 ms (three minutes) after resuming; each run reposts itself
     * with the same delay until blnKillRunnable is set.
     */
    @Override
    public void onResume(){
        super.onResume();
        blnKillRunnable=false;
        rnbActivityRefresh=new Runnable(){
            @Override
            public void run(){
                if(blnKillRunnable)return;
                subTableBind();
                hdHandler.postDelayed(this, 180000);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 180000);
    }

    /**
     * Builds the list query for the current product series and selections, calls the web service
     * synchronously, and replaces the ListView adapter; callers show and dismiss the progress
     * dialog around it.
     */
    private void subTableBind(){
        System.gc();

        String[][] strBindingFormat={}, strFooterFormat={};
        String strFilter;

        // With no filter sets loaded or none selected, "1<>1" makes the WHERE clause false, so the
        // query returns no rows instead of every row.
        if(csrFilterSet.getCount()==0||ddlFilter.getSelectedItemPosition()==-1){
            strFilter="1<>1";
        }else{
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilter=csrFilterSet.getString(1);
        }
        // The filter is spliced into the WHERE clause before GROUP BY, so an ORDER BY inside it
        // would leave the statement malformed; it is replaced with the always-false condition.
        if(strFilter.contains("ORDER BY")){
            Toast.makeText(SalesInvoice.this, "Filter set contains ORDER BY expression which cannot be used in this function. Query returns zero result.", Toast.LENGTH_LONG).show();
            strFilter="1<>1";
        }
        // Saves the effective expression, including any "1<>1" substitution, so
        // subDashboardReading applies the same filter.
        spUserSettings.edit().putString("strSalesInvoiceFilterSet", strFilter).apply();
        switch (strProductSeries){
            case "REDPM":
                if(ddlDeptcode.getSelectedItem()!=null)strDeptcode=ddlDeptcode.getSelectedItem().toString().trim();
                else strDeptcode="";
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                // With limit 1000, department A1 and filter 1=1 this yields SELECT TOP 1000 docno,
                // lotno, name, SUM(amount) AS amount FROM redpmtrnxmain WHERE glcode LIKE 'IV%'
                // AND void=0 AND gstvoid=0 AND deptcode=N'A1' AND 1=1 GROUP BY docno, lotno, name.
                strSqlCommand="SELECT TOP "+Integer.toString(intQueryResultLimit)+" docno, lotno, name, SUM(amount) AS amount" +
                        " FROM "+strTrnxmainTable+" " +
                        "WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'"+strDeptcode+"' AND "+strFilter+" " +
                        "GROUP BY docno, lotno, name";
                // Column name and type pairs in display order; in every series docno comes first,
                // because the click handler reads the document number from tvTextView0.
                strBindingFormat=new String[][]{
                        {"docno", "char"},
                        {"lotno", "char"},
                        {"name", "char"},
                        {"amount", "decimal"}
                };
                // One footer entry per displayed column; only the amount column carries a name and
                // type, and the other three are empty pairs.
                strFooterFormat=new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            case "REDSA":
                if(ddlDeptcode.getSelectedItem()!=null)strDeptcode=ddlDeptcode.getSelectedItem().toString().trim();
                else strDeptcode="";
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                // Same as REDPM except that REDSA rows are picked by glcode prefix PB.
                strSqlCommand="SELECT TOP "+Integer.toString(intQueryResultLimit)+" docno, lotno, name, SUM(amount) AS amount" +
                        " FROM "+strTrnxmainTable+" " +
                        "WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'"+strDeptcode+"' AND "+strFilter+" " +
                        "GROUP BY docno, lotno, name";
                strBindingFormat=new String[][]{
                        {"docno", "char"},
                        {"lotno", "char"},
                        {"name", "char"},
                        {"amount", "decimal"}
                };
                strFooterFormat=new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            case "STK":
                if(ddlDeptcode.getSelectedItem()!=null)strDeptcode=ddlDeptcode.getSelectedItem().toString().trim();
                else strDeptcode="";
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                strSqlCommand="SELECT TOP "+Integer.toString(intQueryResultLimit)+" datetrnx, docno, partyname, SUM(amount) AS amount" +
                        " FROM "+strTrnxmainTable+" " +
                        "WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'"+strDeptcode+"' AND "+strFilter+" " +
                        "GROUP BY datetrnx, docno, partyname";
                // The binding order differs from the SELECT order so that docno is still shown in
                // the first column.
                strBindingFormat=new String[][]{
                        {"docno", "char"},
                        {"datetrnx", "date"},
                        {"partyname", "char"},
                        {"amount", "decimal"}
                };
                strFooterFormat=new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            default:
                if(ddlCompcode.getSelectedItem()!=null)strCompcode=ddlCompcode.getSelectedItem().toString().trim();
                else strCompcode="";
                spUserSettings.edit().putString("strCompcode", strCompcode).apply();
                // The general-ledger variant picks AR-source rows with a positive amount whose
                // document number starts with IV, limited to the chosen company code.
                strSqlCommand="SELECT TOP "+Integer.toString(intQueryResultLimit)+" datetrnx, docno, acctno, acctname, SUM(amount) AS amount" +
                        " FROM "+strTrnxmainTable+" " +
                        "WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'"+ strCompcode +"' AND "+strFilter+" " +
                        "GROUP BY datetrnx, docno, acctno, acctname";
                strBindingFormat=new String[][]{
                        {"docno", "char"},
                        {"datetrnx", "date"},
                        {"acctname", "char"},
                        {"amount", "decimal"}
                };
                strFooterFormat=new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
        }

        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // If subSoapObjectValidate rejects the result for the docno column, the method returns
        // before replacing the adapter, so the previous list stays on screen.
        if(!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno"))return;
        intFooter=1;
        ArrayList arlBindTable=spSystemProcedure.subSoapObjectArrayList(SalesInvoice.this, soSoapObject, strBindingFormat, strFooterFormat);
        ListViewAdapter1 lvaAdapter=new ListViewAdapter1(SalesInvoice.this, arlBindTable, strBindingFormat, intFooter);
        lvListView1.setAdapter(lvaAdapter);
        // Restores the scroll position captured on the last row tap, so a reload does not jump
        // back to the top.
        if(salesInvoice!=null)lvListView1.onRestoreInstanceState(salesInvoice);
        // The listener is replaced on every bind, and its footer check uses the intFooter value
        // set above.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adpItem, View vItem, int intPosition, long lngId){
                // Header row and footer row are not selectable
                if(intPosition==0||(intFooter==1&&intPosition==adpItem.getCount()-1))return;
                pdProgressDialogTableBind=ProgressDialog.show(SalesInvoice.this, "", dbHelper.getCaption(SalesInvoice.this, "PLEASEWAIT.."));
                // Highlights the row and its four cells so the tapped row stays marked while
                // SalesInvoiceZoom opens.
                vItem.setBackgroundColor(Color.YELLOW);
                tvTextView=(TextView)vItem.findViewById(R.id.tvTextView0);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView=(TextView)vItem.findViewById(R.id.tvTextView1);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView=(TextView)vItem.findViewById(R.id.tvTextView2);tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView=(TextView)vItem.findViewById(R.id.tvTextView3);tvTextView.setBackgroundColor(Color.YELLOW);
                // tvTextView0 holds docno in every binding format, and its text is stored under
                // strDocno in preferences.
                tvTextView=(TextView)vItem.findViewById(R.id.tvTextView0);String strValue1Pass=tvTextView.getText().toString();
                spUserSettings.edit().putString("strDocno", strValue1Pass).apply();
                // The scroll state is kept in salesInvoice and also sent as the extExtra
                // "extSalesInvoice" on the intent.
                salesInvoice=lvListView1.onSaveInstanceState();
                Intent intent=new Intent(SalesInvoice.this, SalesInvoiceZoom.class);
                intent.putExtra("extSalesInvoice", salesInvoice);
                startActivity(intent);
            }
        });
        // A row count equal to the limit means the TOP clause may have cut off rows; with limit
        // 1000 and 1000 rows returned the warning appears, but only when the bind runs on the main
        // thread.
        if(soSoapObject.getPropertyCount()==intQueryResultLimit&&(Looper.getMainLooper().getThread()==Thread.currentThread()))Toast.makeText(SalesInvoice.this, dbHelper.getCaption(SalesInvoice.this, "FILTERRESULTEXCEEDLIMIT")+" "+Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
        killProgress=true;
    }

    /**
     * Dismisses any dialog still showing before the field is reassigned, so an earlier dialog is
     * not left without a reference; the reload is delayed by 1000 ms as in onCreate.
     */
    private void subDropdownPress(){
        if(pdProgressDialog!=null&&pdProgressDialog.isShowing())pdProgressDialog.dismiss();
        pdProgressDialog=ProgressDialog.show(SalesInvoice.this, "", dbHelper.getCaption(SalesInvoice.this, "PLEASEWAIT.."));
        hdHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                subTableBind();
                pdProgressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Fills the company spinner from strAppCompcodeTable through SystemProcedure; each selection
     * saves the code under strCompcode and reloads the list.
     */
    private void ddlCompcodeDatabind(){
        spSystemProcedure.subCompcodeDll(SalesInvoice.this, ddlCompcode, strAppCompcodeTable);
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adpItem, View vItem, int intPosition, long lngId){
                // This preference is also written by subTableBind and read by subDashboardReading.
                spUserSettings.edit().putString("strCompcode", adpItem.getSelectedItem().toString().trim()).apply();
                subDropdownPress();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adp){
            }
        });
    }

    /**
     * Department counterpart of ddlCompcodeDatabind, filled from strDeptcodeTable and saving the
     * choice under strDeptcode.
     */
    private void ddlDeptcodeDatabind(){
        spSystemProcedure.subDeptcodeDll(SalesInvoice.this, ddlDeptcode, strDeptcodeTable);
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adpItem, View vItem, int intPosition, long lngId){
                spUserSettings.edit().putString("strDeptcode", adpItem.getSelectedItem().toString().trim()).apply();
                subDropdownPress();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adp){
            }
        });
    }

    /**
     * Loads the filter sets for the module code of the current product series into both the
     * spinner and csrFilterSet, then reselects the last filter the user chose.
     */
    private void subFilterDll(){
        switch (strProductSeries){
            case "REDPM":
                strSqlCommand="SELECT * FROM filterset WHERE modulecode='REDPMGB'";
                break;
            case "REDSA":
                strSqlCommand="SELECT * FROM filterset WHERE modulecode='REDSAPB'";
                break;
            case "STK":
                strSqlCommand="SELECT * FROM filterset WHERE modulecode='STKARIV'";
                break;
            default:
                strSqlCommand="SELECT * FROM filterset WHERE modulecode='ACARIV'";
                break;
        }

        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Both the name array and the cursor get one entry per returned row in the same order,
        // which keeps spinner positions and cursor positions aligned.
        strItemList=new String[soSoapObject.getPropertyCount()];
        csrFilterSet=new MatrixCursor(new String[]{"itemname", "expression"});
        // intIndex is a static loop counter shared across the class.
        for(intIndex=0;intIndex<soSoapObject.getPropertyCount();intIndex++){
            strItemList[intIndex]=((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        ArrayAdapter<String> aadAdapter1=new ArrayAdapter<>(SalesInvoice.this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlFilter.setAdapter(aadAdapter1);
        // The saved filter name (key strSalesInvoiceFilter) is selected only if the spinner still
        // contains it; for example, a saved name at index 2 selects position 2 without animation.
        if(ddlFilter.getCount()>0){
            strDefault=spUserSettings.getString("strSalesInvoiceFilter", "");
            if(SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault)>=0)ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
        }
        // The listener is attached in a posted runnable so that the initial selection does not
        // trigger subDropdownPress; only later user changes reload the list.
        ddlFilter.post(new Runnable(){
            @Override
            public void run(){
                ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> adpItem, View view, int intPosition, long lngId){
                        // Stores the filter name here, while subTableBind stores the matching
                        // expression under strSalesInvoiceFilterSet.
                        spUserSettings.edit().putString("strSalesInvoiceFilter", adpItem.getSelectedItem().toString().trim()).apply();
                        subDropdownPress();
                    }
                    public void onNothingSelected(AdapterView<?> adpItem){
                    }
                });
            }
        });
    }

    /**
     * Offers two dashboard readings, position 0 item count and position 1 amount sum, matching the
     * cases in subDashboardReading; the chosen position is saved under
     * intSalesInvoiceDashboardReading.
     */
    private void ddlDashboardReadingDatabind(){
        strItemList=new String[2];
        strItemList[0]=dbHelper.getCaption(SalesInvoice.this, "ITEMCOUNT");
        strItemList[1]=dbHelper.getCaption(SalesInvoice.this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<>(SalesInvoice.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        int intDefault=spUserSettings.getInt("intSalesInvoiceDashboardReading", 0);
        ddlDashboardReading.setSelection(intDefault);
        // As with ddlFilter, the listener is attached after a post so that setting the saved
        // default above is not written back as a change.
        ddlDashboardReading.post(new Runnable(){
            @Override
            public void run(){
                ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> adpItem, View view, int intPosition, long lngId){
                        spUserSettings.edit().putInt("intSalesInvoiceDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
                    }
                    public void onNothingSelected(AdapterView<?> adpItem){
                    }
                });
            }
        });
    }

    /**
     * Computes a single dashboard number outside the activity, using the product series, code,
     * filter expression and reading option saved in preferences, and returns 0 when there is no
     * usable result.
     */
    public static int subDashboardReading(Context contextCurrent){
        spSystemProcedure=new SystemProcedure();
        spUserSettings=contextCurrent.getSharedPreferences("spUserSettings", 0);
        strProductSeries=spUserSettings.getString("strProductSeries", "");

        switch (strProductSeries) {
            case "REDPM":
                strDeptcode=spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable="redpmtrnxmain";
                break;
            case "REDSA":
                strDeptcode=spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable="redsatrnxmain";
                break;
            case "STK":
                strDeptcode=spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable="stktrnxmain";
                break;
            default:
                strCompcode=spUserSettings.getString("strCompcode", "");
                strTrnxmainTable="gltrnxmain";
                break;
        }
        String strFilter=spUserSettings.getString("strSalesInvoiceFilterSet", "");
        // An empty saved filter becomes "1=1", which matches every row; after a bind with no
        // filter, subTableBind saves "1<>1" instead, so the reading is then 0.
        if(strFilter.equals(""))strFilter="1=1";
        int intDashboardReading=spUserSettings.getInt("intSalesInvoiceDashboardReading", 0);
        // Copies the chosen option to intDashboardReadingOption, a key read by other screens.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();
        switch(intDashboardReading){
            // No TOP limit here, so the count covers every document group, not only the first
            // intQueryResultLimit rows.
            case 0:
                //item count
                switch (strProductSeries) {
                    case "REDPM":
                        strSqlCommand = "SELECT docno FROM "+strTrnxmainTable+" WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter+" GROUP BY docno";
                        break;
                    case "REDSA":
                        strSqlCommand = "SELECT docno FROM "+strTrnxmainTable+" WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter+" GROUP BY docno";
                        break;
                    case "STK":
                        strSqlCommand = "SELECT docno FROM "+strTrnxmainTable+" WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter+" GROUP BY docno";
                        break;
                    default:
                        strSqlCommand = "SELECT docno FROM "+strTrnxmainTable+" WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'" + strCompcode + "' AND "+strFilter+" GROUP BY docno";
                        break;
                }
                break;
            case 1:
                //amount sum
                switch (strProductSeries) {
                    case "REDPM":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM "+strTrnxmainTable+" WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter;
                        break;
                    case "REDSA":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM "+strTrnxmainTable+" WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter;
                        break;
                    case "STK":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM "+strTrnxmainTable+" WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND "+strFilter;
                        break;
                    default:
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM "+strTrnxmainTable+" WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'" + strCompcode + "' AND "+strFilter;
                        break;
                }
                break;
            default:
                break;
        }

        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(contextCurrent, strSqlCommand);
        // A null or empty result returns 0.
        if((soSoapObject!=null)&&(soSoapObject.getPropertyCount()>0)){
            sopProperty=(SoapObject) soSoapObject.getProperty(0);
            switch(intDashboardReading){
                case 0:
                    // One row is returned per docno group, so the row count is the number of
                    // invoices.
                    if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "docno"))return soSoapObject.getPropertyCount();
                    break;
                case 1:
                    // The sum is parsed as a float and cast to int, which drops the fraction, for
                    // example 1234.56 becomes 1234.
                    if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))return (int) Float.parseFloat(sopProperty.getProperty(0).toString());
                    break;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * For request code 1 with RESULT_OK, takes the ListView scroll state returned in
     * extSalesInvoice so the next bind restores it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data){
        super.onActivityResult(requestCode, resultCode, Data);
        if(requestCode==1 && resultCode==RESULT_OK){
            salesInvoice=Data.getParcelableExtra("extSalesInvoice");
        }
    }

    /**
     * Cancels the pending refresh, and the flag stops a run already under way from reposting; it
     * also dismisses the dialog shown by a row tap, which stays up until the zoom screen pauses
     * this one.
     */
    @Override
    public void onPause(){
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable=true;
        if(pdProgressDialogTableBind!=null&&pdProgressDialogTableBind.isShowing())pdProgressDialogTableBind.dismiss();
    }

    @Override
    public void onStop(){
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable=true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable=true;
    }

    @Override
    public void onBackPressed(){
        subBack();
    }

    /**
     * Stops the refresh cycle, then opens SystemManager as the root of a new task, clearing this
     * one, and finishes this activity.
     */
    private void subBack(){
        System.gc();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable=true;
        Intent intent=new Intent(SalesInvoice.this, SystemManager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
