/*
 * Shows payment collection records fetched through a web-service SQL adapter. It filters them by
 * company or department code and by a user-chosen filter expression. onCreate reads the stored
 * product series and uses it to pick the tables and which code dropdown is shown, then binds the
 * dropdowns. Each dropdown change rebuilds the list through subTableBind behind a progress dialog,
 * and onResume also schedules a rebind every three minutes until pause, stop, destroy or back
 * press sets blnKillRunnable. Tapping a row stores its document number in preferences and opens
 * PaymentCollectionZoom. The static subDashboardReading rebuilds the same criteria from saved
 * preferences, with no views, to return a row count or an amount sum; the list and the dashboard
 * share static fields and the "spUserSettings" preferences, notably the filter expression that
 * subTableBind saves.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;

/**
 * Most fields are static, so values set by one instance, or by subDashboardReading, persist into
 * the next call that reads them.
 */
public class PaymentCollection extends AppCompatActivity
{
    //Global variable Declaration area
    private static SystemManagerGS gsSystemManager;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    /**
     * Latest web-service result. ddlFilterDatabind, subTableBind and subDashboardReading each
     * overwrite it, so it only holds the rows of whichever call set it last.
     */
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    /**
     * Rows of (itemname, expression) added in the same loop and order as ddlFilter's items, so a
     * spinner position indexes straight into this cursor to find that filter's SQL expression.
     */
    private static MatrixCursor csrFilterSet;

    //Form Control Declaration area
    private TextView tvTextView, tvCompcode, tvDeptcode, tvFilter, tvDashboardReading;
    private Spinner ddlCompcode, ddlDeptcode, ddlFilter, ddlDashboardReading;
    private ListView lvListView1;

    //Local Variable Declaration area
    private static int intIndex, intFooter, intQueryResultLimit, intSourceDrcr;
    /**
     * Table names are chosen per product series in onCreate or subDashboardReading;
     * strDeptcodeCaption is only set for the department series, and when it is null the label
     * falls back to the PHASECODE caption.
     */
    private static String strDeptcode, strDeptcodeTable, strDeptcodeCaption, strCompcode, strAppCompcodeTable, strTrnxmainTable, strProductSeries, strDefault;
    private static String[] strItemList;
    /**
     * pdProgressDialogTableBind is created on a row tap and dismissed in onResume once
     * killProgressTable is set; pdProgressDialog covers a dropdown-triggered rebind.
     */
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind; 
    /**
     * blnKillRunnable is checked by the periodic refresh before each rebind; killProgressTable
     * becomes true only after a row tap has shown pdProgressDialogTableBind.
     */
    private boolean blnKillRunnable = false, killProgressTable = false;
    private static String strSqlCommand;
    /**
     * List scroll state, reapplied after every rebind; set on a row tap or from onActivityResult
     * with request code 1.
     */
    private Parcelable Paymentstate;
    private Handler hdHandler;
    /**
     * Holds the last runnable assigned in onCreate or onResume; the lifecycle methods and subBack
     * pass this reference to removeCallbacks.
     */
    private Runnable rnbActivityRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_collection);

        //Initialize action bar on ui
        ActionBar alActionBar = getSupportActionBar();
        alActionBar.setLogo(R.mipmap.cwdpi);
        alActionBar.setDisplayUseLogoEnabled(true);
        alActionBar.setDisplayShowHomeEnabled(true);

        //Initialize global variable
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        hdHandler = new Handler();
        gsSystemManager = new SystemManagerGS();
        // Mode 0 is Context.MODE_PRIVATE; subDashboardReading opens the same preferences file by
        // name.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        //SetTitle
        setTitle(dbHelper.getCaption(this, "PAYMENTCOLLECTION"));

        //Initialize form control on ui
        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);

        //Initialize global variable
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        // Defaults to 1000 rows; used both as the TOP n of the list query and to detect a result
        // that hit the cap.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        //Bind filter dropdown
        hdHandler.postDelayed(rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                ddlFilterDatabind();
            }
        }, 2);

        //Bind dashboard reading dropdown
        hdHandler.postDelayed(rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                ddlDashboardReadingDatabind();
            }
        }, 1);

        //Module setting
        switch(strProductSeries)
        {
            // SO hides the department controls and lists by company code; REDSA, REDPM and STK
            // hide the company controls and list by department code against their own tables. Any
            // other series matches no case, so no code dropdown is bound and the table names stay
            // as they were.
            case "SO":
                tvDeptcode.setVisibility(View.GONE);
                ddlDeptcode.setVisibility(View.GONE);
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                // Setting the adapter normally makes the Spinner report its initial selection to
                // the listener after layout, and that callback runs subDropdownPress, which
                // performs the first load of the list.
                subCompcodeDll();
                break;
            case "REDSA":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                subDeptcodeDll();
                break;
            case "REDPM":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                subDeptcodeDll();
                break;
            case "STK":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "LOCATION");
                intSourceDrcr = 0;
                subDeptcodeDll();
                break;
        }

        //Lable Caption
        tvDeptcode.setText(strDeptcodeCaption != null ? strDeptcodeCaption : dbHelper.getCaption(this, "PHASECODE"));
        tvFilter.setText(dbHelper.getCaption(this, "FILTER"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //Handler refresh listview every 3 minutes
        blnKillRunnable = false;
        // killProgressTable is only set after a row tap has created pdProgressDialogTableBind, so
        // the dialog exists whenever this branch runs.
        if(killProgressTable)
        {
            pdProgressDialogTableBind.dismiss();
        }
        // The first refresh fires 180000 ms (3 minutes) after resume and then reposts itself with
        // the same delay; the blnKillRunnable check ends the chain if a posted copy runs after a
        // pause.
        hdHandler.postDelayed(rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                if(blnKillRunnable)
                {
                    return;
                }
                subTableBind();
                hdHandler.postDelayed(this, 180000);
            }
        }, 180000);
    }

    //Escape single quotes for use inside a SQL string literal
    private static String subSqlEscape(String strValue)
    {
        // Doubling each quote keeps the value inside an N'...' literal, e.g. O'Neil becomes
        // O''Neil; a null value is returned as null.
        return strValue == null ? null : strValue.replace("'", "''");
    }

    /**
     * Builds the list query from the current dropdowns and the selected filter, fetches it with
     * subWSSqlDataAdapter, and replaces the list adapter with the result. It also saves the filter
     * expression that subDashboardReading later reads.
     */
    private void subTableBind()
    {
        //Request garbage collection
        System.gc();

        //Check the text value of filter ddl selection
        String strFilterSet = "1<>1";
        // The default 1<>1 is never true, so when filters failed to load or nothing is selected
        // the query returns no rows. Otherwise the spinner position selects the cursor row and
        // column 1 holds its expression, e.g. position 2 reads the third filter's expression.
        if(csrFilterSet != null && csrFilterSet.getCount() != 0 && ddlFilter.getSelectedItemPosition() != -1)
        {
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }

        //Save filter sql statement
        spUserSettings.edit().putString("strPaymentCollectionFilterSet", strFilterSet).apply();

        //Product series setting
        switch(strProductSeries)
        {
            // SO matches docno starting with OR, the chosen company and a positive amount; the
            // other series match glcode starting with OR, the chosen department and void=0. Both
            // cap the rows with TOP and sort by date, then document number.
            case "SO":
                //Check the value of compcode ddl selection
                if(ddlCompcode.getSelectedItem() != null)
                {
                    // An empty selection falls through to "", which makes the query match only
                    // rows with an empty code.
                    strCompcode = ddlCompcode.getSelectedItem().toString().trim();
                }
                else
                {
                    strCompcode = "";
                }
         
                //sql statement
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " dateinput, docno, partyname AS name, amount FROM " + strTrnxmainTable + " WHERE docno LIKE 'OR%' AND compcode=N'" + subSqlEscape(strCompcode) + "' AND amount>0 AND " + strFilterSet + " ORDER BY dateinput, docno";
                break;
            default:
                //Check the value of deptcode ddl selection
                if(ddlDeptcode.getSelectedItem() != null)
                {
                    strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
                }
                else
                {
                    strDeptcode = "";
                }

                //sql statement
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " dateinput, docno, name, amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + subSqlEscape(strDeptcode) + "' AND void=0 AND " + strFilterSet + " ORDER BY dateinput, docno";
                break;
        }


        //Sql statement and database adapter
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        //Check the sql soap objects
        if(!spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno"))
        {
            // On a failed check the previous adapter, click listener and scroll state stay as they
            // were.
            return;
        }

        //Bind data to list view
        String[][] strLVHeader = {{"dateinput", "date"}, {"docno", "char"}, {"name", "char"}, {"amount", "decimal"}};
        // Only the fourth column has a footer entry; with intFooter set to 1 the click handler
        // below treats the last list position as that footer.
        String[][] strLVFooter = {{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
        intFooter = 1;
        ArrayList arrRowValues = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strLVHeader, strLVFooter);

        //Bind data to list view 
        ListViewAdapter1 lvAdapter = new ListViewAdapter1(this, arrRowValues, strLVHeader, intFooter);
        lvListView1.setAdapter(lvAdapter);
        // Reapplies the scroll position saved before opening the zoom screen, so a rebind does not
        // reset it to the top.
        if(Paymentstate != null)
        {
            lvListView1.onRestoreInstanceState(Paymentstate);
        }

        //Listview item onclick
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is ignored, as is the last position when a footer is present; only
                // the rows between them open the detail screen.
                if(position != 0)
                {
                    if(intFooter == 1 && position == parent.getCount() - 1)
                    {
                    }
                    else
                    {
                    //Show Loading
                    pdProgressDialogTableBind = ProgressDialog.show(PaymentCollection.this, "", "Please Wait...");
                    // A cancelable dialog can be closed by the user; otherwise onResume dismisses
                    // it once killProgressTable is true.
                    pdProgressDialogTableBind.setCancelable(true);

                    //Change the selected row color
                    view.setBackgroundColor(Color.YELLOW);
                    // Each of the four column views is highlighted separately, because their own
                    // backgrounds would otherwise cover the row colour.
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    //Obtain the docno
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    // Column 1 holds the docno, matching the second entry of strLVHeader; the zoom
                    // screen reads it back from the strDocno preference.
                    String strDocno = tvTextView.getText().toString();

                    //Save Docno
                    spUserSettings.edit().putString("strDocno", strDocno).apply();

                    //Obtain listview state
                    Paymentstate = lvListView1.onSaveInstanceState();

                    //Request garbage collection
                    System.gc();

                    //Open new activity
                    Intent intent = new Intent(PaymentCollection.this, PaymentCollectionZoom.class);
                    // NEW_TASK with CLEAR_TASK clears the existing task before the zoom screen
                    // starts, so this list activity is not left on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    //Dismiss table bind dialog on resume
                    killProgressTable = true;
                    }
                }
            }
        });

        //Adjust listview width
        for (intIndex = 0; intIndex < lvListView1.getChildCount() - 1; intIndex++)
        {
            // Only child views that are already laid out are visited, and the last one is skipped;
            // right after setAdapter there may be none, which makes this loop do nothing. setWidth
            // takes pixels.
            tvTextView = ((TextView)lvListView1.getChildAt(intIndex).findViewById(R.id.tvTextView2));
            tvTextView.setWidth(370);
        }
        ((BaseAdapter) lvListView1.getAdapter()).notifyDataSetChanged();

        //Query result reached the limit
        if(soSoapObject.getPropertyCount() == intQueryResultLimit && Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            // A row count equal to the limit means TOP may have cut rows off, e.g. 1000 rows at
            // the default limit; the thread check keeps the Toast on the main thread.
            Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
        }
    }

    //Show loading message box while the table is rebinding
    private void subDropdownPress()
    {
        // The 80 ms delay gives the main thread a chance to draw the dialog before subTableBind
        // runs on the same handler, and the dialog is closed right after it returns.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        hdHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                subTableBind();
                pdProgressDialog.dismiss();
            }
        }, 80);
    }
    
    /**
     * Fills the company dropdown from SystemManagerGS's static list; each selection saves
     * strCompcode for subDashboardReading and then rebinds the list.
     */
    private void subCompcodeDll()
    {
        //Datasource binding
        ArrayAdapter<String> dtaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SystemManagerGS.getStrCompddlList());
        ddlCompcode.setAdapter(dtaAdapter);

        //Dropdownlist item onclick
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                subDropdownPress();
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * Department counterpart of subCompcodeDll; each selection saves strDeptcode for
     * subDashboardReading and then rebinds the list.
     */
    private void subDeptcodeDll()
    {
       //Datasource binding
       ArrayAdapter<String> dtaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SystemManagerGS.getStrDeptddlList());
       ddlDeptcode.setAdapter(dtaAdapter);

       //Dropdownlist item onclick
       ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
       {
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
           {
               spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
               subDropdownPress();
           }
           public void onNothingSelected(AdapterView<?> parent)
           {
           }
       });
    }
    
    /**
     * Loads the module's saved filters from the filterset table, fills the spinner and the
     * parallel cursor, and restores the last chosen filter by its name.
     */
    private void ddlFilterDatabind()
    {
        //Module Series settings
        switch(strProductSeries)
        {
            // Each series reads its own module code; the rows must carry itemid, itemname and
            // expression columns for the checks and the loop below.
            case "SO":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='ACAROR'";
                break;
            case "REDSA":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDSAOR'";
                break;
            case "REDPM":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDPMOR'";
                break;
            case "STK":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='STKAROR'";
                break;
        }

        //Sql statement and database adapter
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        //Check the sql soap objects
        if(!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid"))
        {
            // With no valid filter rows the spinner gets no adapter and csrFilterSet keeps
            // whatever it held before, null on first use, so subTableBind falls back to 1<>1.
            return;
        }

        //Bind data to ddl
        strItemList = new String[soSoapObject.getPropertyCount()];
        // Building the name array and the cursor in the same loop keeps position n in the spinner
        // aligned with row n of the cursor.
        csrFilterSet = new MatrixCursor(new String[] {"itemname", "expression"});
        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject)soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            csrFilterSet.addRow(new String[] {((SoapObject)soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject)soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        ArrayAdapter<String> dtaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlFilter.setAdapter(dtaAdapter);
        if(ddlFilter.getCount() > 0)
        {
            strDefault = spUserSettings.getString("strPaymentCollectionFilter", "");
            // The helper only tests whether the name is present; the index used comes from
            // strItemList, e.g. a saved name found at index 3 selects position 3. The false
            // argument turns off the selection animation.
            if(SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0)
            {
                ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
            }
        }

        //Dropdownlist item onclick
        ddlFilter.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is attached only when this posted runnable runs; after that, each
                // selection saves the filter name, which this method restores next time, and
                // rebinds the list.
                ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        spUserSettings.edit().putString("strPaymentCollectionFilter", parent.getSelectedItem().toString().trim()).apply();
                        subDropdownPress();
                    }
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
        });
    }

    /**
     * Index 0 means item count and index 1 means amount sum, the same option numbers that
     * subDashboardReading switches on.
     */
    private void ddlDashboardReadingDatabind()
    {
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");

        ArrayAdapter<String> dtaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlDashboardReading.setAdapter(dtaAdapter);

        //Populate the option for ddl dashboard reading
        int intDashboardReadingOption = spUserSettings.getInt("intPaymentCollectionDashboardReading", 0);
        // Reapplies the saved option; a value outside 0 and 1 would not match either dashboard
        // case.
        ddlDashboardReading.setSelection(intDashboardReadingOption);

        //Dropdownlist item onclick
        ddlDashboardReading.post(new Runnable()
        {
            @Override
            public void run()
            {
                ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Only the option is saved; changing it does not rebind the list, because
                        // it only affects subDashboardReading.
                        spUserSettings.edit().putInt("intPaymentCollectionDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
                    }
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
        });
    }

    /**
     * Static, so it can run from any Context without this screen. It applies the list's criteria
     * without TOP, so a count is not capped by intQueryResultLimit. It returns 0 when the service
     * returns nothing, when the expected column is missing, or when the option is neither 0 nor 1.
     */
    public static int subDashboardReading(Context context)
    {
        //Initialize global variable 
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        //Module setting
        switch(strProductSeries)
        {
            case "SO":
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                strCompcode = spUserSettings.getString("strCompcode", "");
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
        };

        String strFilterSet = spUserSettings.getString("strPaymentCollectionFilterSet", "");
        // The preference is empty only if subTableBind has never stored a filter; 1=1 then matches
        // every row, unlike the list's 1<>1 default.
        if(strFilterSet.equals(""))
        {
            strFilterSet = "1=1";
        }

        //Populate the option for ddl dashboard reading
        int intDashboardReadingOption = spUserSettings.getInt("intPaymentCollectionDashboardReading", 0);
        // Copies the chosen option under the key intDashboardReadingOption as well.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReadingOption).apply();

        switch(intDashboardReadingOption)
        {
            case 0:
                //SQL statement selection
                switch(strProductSeries)
                {
                    case "SO":
                        //Sql statement
                        strSqlCommand = "SELECT itemid FROM " + strTrnxmainTable + " WHERE docno LIKE 'OR%' AND compcode=N'" + subSqlEscape(strCompcode) + "' AND amount>0 AND " + strFilterSet;
                        break;
                    default:
                        //Sql statement
                        strSqlCommand = "SELECT itemid FROM " + strTrnxmainTable + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + subSqlEscape(strDeptcode) + "' AND void=0 AND " + strFilterSet;
                        break;
                }
                break;
            case 1:
                //SQL statement selection
                switch(strProductSeries)
                {
                    case "SO":
                        //Sql statement
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE docno LIKE 'OR%' AND compcode=N'" + subSqlEscape(strCompcode) + "' AND amount>0 AND " + strFilterSet;
                        break;
                    default:
                        //Sql statement
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + subSqlEscape(strDeptcode) + "' AND void=0 AND " + strFilterSet;
                        break;
                }
                break;
        }

        //Sql statement and database adapter
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        // A null or empty result skips both readings and ends in the final return 0.
        if(soSoapObject != null && soSoapObject.getPropertyCount() > 0)
        {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);

            switch(intDashboardReadingOption)
            {
                case 0:
                    if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid"))
                    {
                        // Each returned row is one property, so the property count is the row
                        // count, e.g. 42 matching receipts return 42.
                        return soSoapObject.getPropertyCount();
                    }
                    break;
                case 1:
                    if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))
                    {
                        // SUM yields a single row, and its first property is parsed as a float and
                        // cast, which truncates toward zero, e.g. 1520.75 becomes 1520; a sum
                        // beyond the int range is clamped by the float-to-int conversion.
                        return (int)Float.parseFloat(sopProperty.getProperty(0).toString());
                    }
                    break;
            }
        }
        return 0;
    }
    
    //Function capturing resultCode from other activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK restores a scroll state, read from the
        // extPaymentstate extra.
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                Paymentstate = data.getParcelableExtra("extPaymentstate");
            }
        }
    }

    @Override
    public void onPause()
    {
        //Kill the runnable when on pause
        super.onPause();
        // Removes the pending refresh and sets the flag, so a posted run that is still queued
        // returns without rebinding.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop()
    {
        //Kill the runnable when on stop
        super.onStop();
        // Same teardown as onPause, repeated here for the stop callback.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy()
    {
        //Kill the runnable when on destroy
        super.onDestroy();
        // Same teardown as onPause, repeated here for the destroy callback.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onBackPressed()
    {
        // Back is routed to subBack instead of the default finish.
        subBack();
    }

    /**
     * Stops the periodic refresh, then starts SystemManager with NEW_TASK and CLEAR_TASK, which
     * clears the existing task instead of returning to a previous screen.
     */
    private void subBack()
    {
        //Request garbage collection
        System.gc();

        //Kill the runnable when back button press
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        //Go back to system manager
        Intent intent = new Intent(PaymentCollection.this, SystemManager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
