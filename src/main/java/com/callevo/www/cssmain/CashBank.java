/*
 * Shows a bank or cash account's ledger lines for one month and computes a balance figure for a
 * dashboard. The company spinner drives the account and month spinners, and any selection change
 * reloads the ledger list through subTableBind after a short delay behind a progress dialog.
 * Choices are written to the "spUserSettings" preferences, and the static subDashboardReading
 * reads them back from any Context. The static fields are shared by the activity and that static
 * method, so either one overwrites the values the other last set.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.ksoap2.serialization.SoapObject;

public class CashBank extends AppCompatActivity
{
    // BindData
    private static SystemManagerGS gsSystemManager;
    /**
     * Main-thread handler for the delayed first load, the periodic refresh and the delayed
     * dropdown reloads; onResume creates a new one each time.
     */
    private Handler hdHandler;
    /**
     * Holds whichever runnable was posted last, so only that runnable is removed by
     * removeCallbacks in onStop, onDestroy and onBackPressed.
     */
    private Runnable rnbActivityRefresh;
    /**
     * Checked by the posted runnables so that work still queued after pause, stop or back does
     * nothing.
     */
    private boolean blnKillRunnable = false;
    private static final int UPDATE_INTERVAL = 5000;
    private ProgressDialog pdProgressDialog;
    private DBHelper dbHelper;
    /**
     * strCompcode is the company code selected in the spinner and is quoted into every SQL text
     * built here; strSqlCommand is rebuilt before each web-service query.
     */
    private static String strWebservice,strServer,strDatabaseName,strCompcode,strDefault,strSqlCommand;
    private static int intFooter,intIndex;
    private static SharedPreferences spUserSettings;
    private boolean blTableBind = false;
    private boolean blTableBind2 = false;
    /**
     * Reused as the spinner item array by the account, month and dashboard binders, and each
     * binder replaces it with its own list.
     */
    private static String[] strItemList;
    /**
     * Day-month-year date text for the first day of each month, index-aligned with the month
     * spinner's items.
     */
    private static String[] astrMonthDate;
    private static SystemProcedure spSystemProcedure;
    /**
     * Shared with the static subDashboardReading, which keeps its query results here.
     */
    private static SoapObject soSoapObject,sopProperty;
    private static Object objObject;
    // UIControl
    private Spinner ddlCompcode, ddlAcctname, ddlPeriodMonth, ddlDashboardReading;
    private ListView lvListView1;
    private TextView tvCompcode, tvAcctname, tvPeriodMonth, tvDashboardReading;
    // Module
    private static  MatrixCursor csrAcctname;

    /**
     * Builds the toolbar and captions, loads connection settings, and fills the company spinner
     * before the account spinner, because the account query filters on the company code set by
     * subCompcodeDll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_bank);

        // UserInterface Toolbar
        ActionBar aBar = getSupportActionBar();
        aBar.setLogo(R.mipmap.cwdpi);
        aBar.setDisplayUseLogoEnabled(true);
        aBar.setDisplayShowHomeEnabled(true);

        // TableAdapter
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();

        // Same preference file name that subDashboardReading opens, which is how the two share the
        // selected account and company.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);

        // Caption Multilanguage
        this.setTitle(dbHelper.getCaption(this, "CASHBANK"));

        // Webservice
        strWebservice = spUserSettings.getString("strWebservice","");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName","");

        // UIControlObject
        lvListView1 = (ListView) this.findViewById(R.id.lvListView1);
        tvCompcode = (TextView) this.findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) this.findViewById(R.id.ddlCompcode);
        tvAcctname = (TextView) this.findViewById(R.id.tvAcctname);
        ddlAcctname = (Spinner) this.findViewById(R.id.ddlAcctname);
        tvPeriodMonth = (TextView) this.findViewById(R.id.tvPeriodMonth);
        ddlPeriodMonth = (Spinner) this.findViewById(R.id.ddlPeriodMonth);
        tvDashboardReading = (TextView) this.findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) this.findViewById(R.id.ddlDashboardReading);

        // Multilingual
        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        tvAcctname.setText(dbHelper.getCaption(this, "ACCTNAME"));
        tvPeriodMonth.setText(dbHelper.getCaption(this, "PERIODMONTH"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // Sets strCompcode from the saved or first company, and ddlAcctnameDatabind needs that
        // value.
        subCompcodeDll();
        ddlAcctnameDatabind();
    }

    /**
     * Schedules a one-shot load 80 ms after resume behind a progress dialog, and a ledger refresh
     * that repeats every 380000 ms (380 seconds) for as long as the flag stays false.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared again because onPause set it, and otherwise both runnables posted below would
        // return at once.
        blnKillRunnable = false;
        // BindData
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if (blnKillRunnable)
                {
                    return;
                }

                subTableBind();

                // The runnable posts itself again, so the refresh keeps going until onPause
                // removes all callbacks or the flag is set.
                hdHandler.postDelayed(this, 380000L);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 380000L);

        // PleaseWait
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));

        // Databind
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if (blnKillRunnable)
                {
                    // The dialog is dismissed on the early exit too, so it cannot stay on screen
                    // after the activity pauses.
                    pdProgressDialog.dismiss();
                    return;
                }

                // Dropdown
                ddlPeriodMonthDatabind();
                ddlDashboardReadingDatabind();
                // TableDataBind
                subTableBind();

                pdProgressDialog.dismiss();
            }
        };
        // The 80 ms delay lets the dialog appear before the web-service calls block the main
        // thread.
        hdHandler.postDelayed(rnbActivityRefresh, 80);
    }

    /**
     * Loads one month of ledger lines for the selected account. The month spinner's stored
     * day-month-year text is turned into a DateTime and then into month-day-year text for the
     * service call. Each returned row is mapped by the column/type pairs into the list adapter.
     */
    private void subTableBind()
    {
        String[][] fncstrColumn;
        ListViewAdapter1 psAdapter;
        ArrayList psTotalList;
        String strAcctno, strDate;
        DateTime dtDate;
        SoapObject soSoapObject;

        System.gc();

        // Either spinner can be empty, for example when the company has no matching accounts or no
        // fiscal years, and then only a toast is shown.
        if (ddlAcctname.getSelectedItem() != null && ddlPeriodMonth.getSelectedItem() != null)
        {
            // Works only because the account spinner and csrAcctname were filled in the same
            // order.
            csrAcctname.moveToPosition(ddlAcctname.getSelectedItemPosition());
            strAcctno = csrAcctname.getString(0);

            // This saved account number is what subDashboardReading uses later to compute the
            // balance.
            spUserSettings.edit().putString("strCashBankAcctno", strAcctno).apply();

            dtDate = spSystemProcedure.dateDMYtoDateTime(astrMonthDate[ddlPeriodMonth.getSelectedItemPosition()]);
            strDate = spSystemProcedure.dateDateTimeToMDY(dtDate);

            soSoapObject = spSystemProcedure.subCashBankZoom(this, strAcctno, strCompcode, strDate);

            // Each pair names a result column and how the adapter treats it, text ("char") or
            // number ("decimal").
            fncstrColumn = new String[][]{{"dateacct", "char"}, {"docno", "char"}, {"debitamount", "decimal"},
                    {"creditamount", "decimal"}, {"balancecd", "decimal"}};

            // A footer value of 0 goes to the adapter with the list.
            intFooter = 0;
            psTotalList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, fncstrColumn, null);
            psAdapter = new ListViewAdapter1(this, psTotalList, fncstrColumn, intFooter);

            lvListView1.setAdapter(psAdapter);

        }else{
            Toast.makeText(getApplicationContext(), "Account name and Period monthy emtpy", Toast.LENGTH_SHORT).show();
        }

    }

    //Dropdown Press Method
    private void subDropdownPress(final String strDropdown)
    {
        pdProgressDialog = ProgressDialog.show(this, "", "Please Wait...");

        // Databind
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                switch (strDropdown)
                {
                    // A company change rebinds both dependent spinners. The two flags are set
                    // first so that the next selection callback from each rebound spinner is
                    // ignored and does not start a second, duplicate reload.
                    case "compcodeDdl":
                        blTableBind = true;
                        blTableBind2 = true;
                        ddlAcctnameDatabind();
                        ddlPeriodMonthDatabind();
                        subTableBind();
                        break;

                    case "acctnameDdl":
                        subTableBind();
                        break;
                    case "periodMonthDdl":
                        subTableBind();
                        break;

                }
                pdProgressDialog.dismiss();

            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    /**
     * Fills the company spinner from SystemManagerGS.getStrCompddlList and preselects the saved
     * company when one exists. The current choice is stored in both strCompcode and the
     * preferences.
     */
    private void subCompcodeDll()
    {
        ArrayAdapter<String> spinnerArrayAdapter;
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SystemManagerGS.getStrCompddlList());
        ddlCompcode.setAdapter(spinnerArrayAdapter);

        // With no saved company the spinner keeps its default first item, and that item is then
        // saved below.
        if (!spUserSettings.getString("strCompcode", "").equals(""))
        {
            ddlCompcode.setSelection(SystemProcedure.subSpinnerFindItemByValue(ddlCompcode, spUserSettings.getString("strCompcode", "")));
        }

        //  Get the values on app load
        if (ddlCompcode.getSelectedItem() != null)
        {
            strCompcode = ddlCompcode.getSelectedItem().toString().trim();
            spUserSettings.edit().putString("strCompcode", strCompcode).apply();
        }

        // The listener is attached in a posted runnable, after the rest of this setup has run, not
        // while the initial selection is being made.
        ddlCompcode.post(new Runnable()
                         {
                             public void run()
                             {
                                 ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                 {
                                     @Override
                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                     {
                                         spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                                         strCompcode = ddlCompcode.getSelectedItem().toString().trim();
                                         subDropdownPress("compcodeDdl");
                                     }

                                     @Override
                                     public void onNothingSelected(AdapterView<?> parent)
                                     {

                                     }
                                 });
                             }
                         }
        );
    }

    /**
     * Queries the company's accounts with header=0 and acctlink=2, sorted by name. It fills the
     * spinner names and csrAcctname in parallel, then reselects the account name saved in
     * preferences, or the first account when that name is not found.
     */
    private void ddlAcctnameDatabind()
    {
        SoapObject so;

        // RecordRetrieve
        strSqlCommand = "SELECT acctno, acctname FROM glchart" +
                " WHERE compcode=N'" + String.valueOf(strCompcode).replace("'", "''") + "' AND header=0 AND acctlink=2 ORDER BY acctname";

        // TableOrWebservice
        so = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // SetDdlListAdapter
        strItemList = new String[so.getPropertyCount()];
        // A new cursor each time, so rows from a previous company do not remain.
        csrAcctname = new MatrixCursor(new String[] {"acctno","acctname"});

        // ForLoop UseSoapObject
        for (intIndex = 0; intIndex < so.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = (((SoapObject) so.getProperty(intIndex)).getProperty("acctname")).toString().trim();

            csrAcctname.addRow(new String[] {((SoapObject) so.getProperty(intIndex)).getProperty("acctno").toString().trim(),
                    ((SoapObject) so.getProperty(intIndex)).getProperty("acctname").toString().trim()});
        }

        ddlAcctname.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // HighlightDdlItem
        if (ddlAcctname.getCount() > 0)
        {
            strDefault = spUserSettings.getString("strCashBankAcctname", "");

            // The lookup only tests whether the saved name exists. The index used for selection
            // comes from strItemList, which still holds the account names at this point.
            if (SystemProcedure.subSpinnerFindItemByValue(ddlAcctname, strDefault) >= 0)
            {
                // Passing false selects without animation.
                ddlAcctname.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
            } else
            {
                ddlAcctname.setSelection(0, false);
            }
        }

        // setDdlItemSelect
        ddlAcctname.post(new Runnable()
                          {
                              public void run()
                              {
                                  ddlAcctname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                  {
                                      @Override
                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                      {
                                          spUserSettings.edit().putString("strCashBankAcctname", parent.getSelectedItem().toString().trim()).apply();
                                          csrAcctname.moveToPosition(ddlAcctname.getSelectedItemPosition());

                                          // Swallows the one callback expected after a
                                          // company-driven rebind and resets the flag, so only
                                          // user changes after that start a reload.
                                          if (blTableBind)
                                          {
                                              blTableBind = false;
                                          } else
                                          {
                                              subDropdownPress("acctnameDdl");
                                          }
                                      }

                                      @Override
                                      public void onNothingSelected(AdapterView<?> parent)
                                      {

                                      }
                                  });
                              }
                          }
        );
    }

    /**
     * Builds one spinner entry per month from the first fiscal year's begin to the last fiscal
     * year's end, labelled "year MMM". For example, a begin on the first of a month and an end on
     * the last day of the twelfth month give monthsBetween 11, so 12 entries. The current month is
     * preselected when it lies in that range.
     */
    private void ddlPeriodMonthDatabind()
    {
        String str;
        SoapObject so;
        int iIndex, iMonthCount, iCurrentIndex;
        DateTime dtMonthBegin, dtMonthEnd;

        // Clearing the adapter first leaves the spinner empty if the query returns no years, and
        // subTableBind then shows its toast.
        ddlPeriodMonth.setAdapter(null);

        // RecordRetrieve
        strSqlCommand = "SELECT * FROM glfinyear WHERE compcode=N'" + String.valueOf(strCompcode).replace("'", "''") + "' ORDER BY yearend";

        // TableOrWebservice
        so = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // With no fiscal years the spinner stays empty and no listener is attached here.
        if (so.getPropertyCount() == 0)
            return;

        // SetDdlListAdapter
        dtMonthBegin = DateTime.parse(((SoapObject) so.getProperty(0)).getProperty("yearbegin").toString());
        dtMonthEnd = DateTime.parse(((SoapObject) so.getProperty(so.getPropertyCount() - 1)).getProperty("yearend").toString());

        // The +1 counts the month that contains the end date; monthsBetween counts only whole
        // months between the two dates.
        iMonthCount = Months.monthsBetween(dtMonthBegin, dtMonthEnd).getMonths() + 1;

        // One entry per month from the first year begin to the last year end
        iIndex = -1;
        astrMonthDate = new String[iMonthCount];
        strItemList = new String[iMonthCount];
        iCurrentIndex = -1;


        while (dtMonthBegin.isBefore(dtMonthEnd))
        {
            iIndex += 1;

            // Stops the arrays from overflowing if the loop would produce more months than
            // iMonthCount.
            if (iIndex == iMonthCount)
            {
                break;
            }

            str = dtMonthBegin.toString("MMM");
            strItemList[iIndex] = "" + Integer.toString(dtMonthBegin.getYear()) + " " + str;
            // Stored as day-month-year text because subTableBind parses it back with
            // dateDMYtoDateTime.
            astrMonthDate[iIndex] = spSystemProcedure.dateDateTimeToDMY(dtMonthBegin);

            if (dtMonthBegin.getMonthOfYear() == DateTime.now().getMonthOfYear() &&
                    dtMonthBegin.getYear() == DateTime.now().getYear())
            {
                iCurrentIndex = iIndex;
            }

            dtMonthBegin = dtMonthBegin.plusMonths(1);
        }

        ddlPeriodMonth.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // HighlightDdlItem
        if(iCurrentIndex >= 0)
        {
            ddlPeriodMonth.setSelection(iCurrentIndex, false);
        }
        else
            {
            // When today's month is outside the fiscal range, the second-to-last entry is
            // selected; with 12 entries that is index 10.
            ddlPeriodMonth.setSelection(ddlPeriodMonth.getCount() - 2, false);
        }

        // setDdlItemSelect
        ddlPeriodMonth.post(new Runnable()
                             {
                                 public void run()
                                 {
                                     ddlPeriodMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                     {
                                         @Override
                                         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                         {
                                             // Mirrors blTableBind: the first callback after a
                                             // company-driven rebind is ignored.
                                             if (blTableBind2)
                                             {
                                                 blTableBind2 = false;
                                             }else
                                                 {

                                                 subDropdownPress("periodMonthDdl");
                                             }
                                         }

                                         @Override
                                         public void onNothingSelected(AdapterView<?> parent)
                                         {

                                         }
                                     });
                                 }
                             }
        );
    }

    /**
     * Offers two captions: position 0 turns the dashboard reading off, and position 1 asks for the
     * latest balance. The position is saved under "intCashBankDashboardReading", which
     * subDashboardReading checks first.
     */
    private void ddlDashboardReadingDatabind()
    {
        int intDefaultValue;

        // SetDdlListAdapter
        strItemList = new String[2];

        strItemList[0] = dbHelper.getCaption(this, "NOTHING");
        strItemList[1] = dbHelper.getCaption(this, "LATESTBALANCE");

        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // HighlightDdlItem
        intDefaultValue = spUserSettings.getInt("intCashBankDashboardReading", 0);
        // The saved value is a position, so it must stay 0 or 1 to match the two items.
        ddlDashboardReading.setSelection(intDefaultValue);

        // setDdlItemSelect
        ddlDashboardReading.post(new Runnable()
                          {
                              public void run()
                              {
                                  ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                  {
                                      @Override
                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                      {
                                          spUserSettings.edit().putInt("intCashBankDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
                                      }
                                      @Override
                                      public void onNothingSelected(AdapterView<?> parent)
                                      {

                                      }
                                  });
                              }
                          }
        );
    }

    /**
     * Returns the saved cash/bank account's balance as of today, truncated to an int; for example
     * 1234.56 gives 1234 and -5.9 gives -5. The balance is the posted gltrnxmain total up to
     * today, plus unposted debits minus unposted credits from each active sysmenu app whose
     * "<app>trnxmain" table exists, dated from the company's glcommence up to today. It returns 0
     * when the reading is off, no account is saved, or any lookup fails.
     */
    public static int subDashboardReading(Context context)
    {
        SoapObject soTableList, soSysmenu;
        DateTime dtMonthBegin,dtDate;
        BigDecimal decBalance;
        // This local strCompcode hides the static field, so the activity's selected company is not
        // changed here.
        String strAcctno,strCompcode;
        String strAppItemid;

        // Assigns the shared statics because this method can run with no activity instance having
        // been created.
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", MODE_PRIVATE);

        // IntOption
        if (spUserSettings.getInt("intCashBankDashboardReading",0) == 0)
        {
            // Option 0 marks that no reading is shown; it is set to 1 further down only once both
            // validation queries succeed.
            spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();
            return(0);
        }

        // Webservice
        strWebservice = spUserSettings.getString("strWebservice","");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName","");

        // Quotes are doubled here, once, because both values are placed inside SQL literals in
        // several queries below.
        strAcctno = spUserSettings.getString("strCashBankAcctno","").replace("'", "''");
        strCompcode = spUserSettings.getString("strCompcode","").replace("'", "''");

        if (strAcctno.equals("")) return(0);

        dtDate = DateTime.now();
        decBalance = BigDecimal.ZERO;

        // The table list is used later to skip apps that have no transaction table.
        strSqlCommand = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES";
        soTableList = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        if (spSystemProcedure.subSoapObjectValidate(soTableList, "table_name") == false)
        {
            return(0);
        }

        strSqlCommand = "SELECT * FROM sysmenu WHERE active=1";
        soSysmenu = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        if (spSystemProcedure.subSoapObjectValidate(soSysmenu, "itemid") == false)
        {
            return(0);
        }

        // IntOption
        spUserSettings.edit().putInt("intDashboardReadingOption", 1).apply();

        // Posted balance up to today
        strSqlCommand = "SELECT SUM(amount) AS amount FROM gltrnxmain WHERE acctno='" + strAcctno + "' AND " +
        "compcode=N'" + strCompcode + "' AND dateacct<='"+spSystemProcedure.dateDateTimeToMDY(dtDate)+"'";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        
        // A null result from any query makes the whole reading 0, not a partial sum.
        if(soSoapObject == null) return(0);
        
        if (soSoapObject.getPropertyCount() > 0)
        {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // The property check matters because SUM over no matching rows may leave "amount"
            // absent, and then nothing is added.
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount") == true)
            {
                decBalance = decBalance.add(new BigDecimal(sopProperty.getProperty("amount").toString().trim()));
            }
        }

        objObject = spSystemProcedure.subTableInfo(context, "accompcode", "compcode=N'" + strCompcode + "'", "glcommence", strWebservice, strServer, strDatabaseName);
        if (objObject == null)
        {
            return(0);
        }
        // Unposted transactions are counted only from this commencement date onward.
        dtMonthBegin = DateTime.parse((String) objObject);

        // Add unposted debits and subtract unposted credits of every active module's transaction table
        for(int i1 = 0; i1 < soSysmenu.getPropertyCount(); i1++)
        {
            // Lowercased before the table-name comparison, so a table name must also be lowercase
            // to match.
            strAppItemid= ((SoapObject)  soSysmenu.getProperty(i1)).getProperty("app").toString().trim().toLowerCase();

            String strAppTrnxmain = strAppItemid + "trnxmain";
            String strAppLiteral = strAppItemid.replace("'", "''");

            for (int i2 = 0; i2 < soTableList.getPropertyCount(); i2++)
            {
                // Exact, case-sensitive match against the table list; apps without this table add
                // nothing.
                if (((SoapObject)  soTableList.getProperty(i2)).getProperty("table_name").toString().trim().equals(strAppTrnxmain) == false)
                    continue;

                // Rows where the account is on the glcode's debit side raise the balance. Only
                // rows not voided (datevoid null) and not posted (datepost null) count, since
                // posted rows are already in gltrnxmain.
                strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strAppTrnxmain + " AS a, glcode AS b WHERE b.debitacctno>'' AND b.debitacctno='" + strAcctno + "' AND " +
                        "a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strAppLiteral + "' AND " +
                        "a.datevoid IS NULL AND a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' AND " +
                        "dateacct<='"+spSystemProcedure.dateDateTimeToMDY(dtDate)+"' AND datepost IS NULL AND dateacct>='"+spSystemProcedure.dateDateTimeToMDY(dtMonthBegin)+"'";

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
                  
                if(soSoapObject == null) return(0);
                  
                if (soSoapObject.getPropertyCount() > 0)
                {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount") == true)
                    {
                        decBalance = decBalance.add(new BigDecimal(sopProperty.getProperty("amount").toString().trim()));
                    }
                }

                // The same filter on the credit side; these sums are subtracted.
                strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strAppTrnxmain + " AS a, glcode AS b WHERE b.creditacctno>'' AND b.creditacctno='" + strAcctno + "' AND " +
                        "a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strAppLiteral + "' AND " +
                        "a.datevoid IS NULL AND a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' AND " +
                        "dateacct<='"+spSystemProcedure.dateDateTimeToMDY(dtDate)+"' AND datepost IS NULL AND dateacct>='"+spSystemProcedure.dateDateTimeToMDY(dtMonthBegin)+"'";

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
                  
                if(soSoapObject == null) return(0);
                
                if (soSoapObject.getPropertyCount() > 0)
                {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount") == true)
                    {
                        decBalance = decBalance.subtract(new BigDecimal(sopProperty.getProperty("amount").toString().trim()));
                    }
                }
            }
        }

        // intValue drops the fraction, so the caller always receives whole units.
        return(decBalance.intValue());
    }


    /**
     * Removing callbacks with a null token clears every pending runnable on this handler,
     * including the self-reposting refresh that the field no longer references.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // This runs before the flag is set, and the flag still covers any runnable already
        // running.
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // Avoids leaving the dialog on screen while the activity is not visible.
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only the last-assigned runnable is removed here, and the flag blocks any other one still
        // queued.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

    }

    /**
     * The toolbar home button behaves like the back button, so the same cleanup and animation
     * apply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else
        {
            return false;
        }

    }

    /**
     * Stops pending work, finishes the activity and plays the slide-out transition.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // HandlerRemoveCallback
        hdHandler.removeCallbacks(rnbActivityRefresh);
        // Set after the callbacks are removed so that a runnable already running also stops at its
        // next check.
        blnKillRunnable = true;

        finish();

        // Must come after finish so the custom animation replaces the default exit transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }


}
