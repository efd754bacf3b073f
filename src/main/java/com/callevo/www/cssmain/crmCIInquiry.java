/*
 * Drives an Android screen that lists, adds, edits and deletes the inquiry line items of one CRM
 * party, whose id comes from shared preferences. It reads and writes rows by sending SQL text to a
 * web service through SystemProcedure.subWSSqlDataAdapter. onCreate wires views, captions and
 * listeners and loads the product spinner, then onResume posts a delayed load that fills the list,
 * the form fields and a set of parallel dbAry arrays. Saving and deleting both delete every
 * crminquiry row of the party and re-insert them from those arrays, so the arrays must come from
 * the latest load. Static flags tie together the form mode, the spinner listener and the text
 * watchers that recompute the amount, and a Handler runs the web-service work after a one-second
 * delay behind a progress dialog.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Working data lives in static fields, so values such as intRowClick and the dbAry arrays belong
 * to the class and are still seen by a later instance until they are overwritten.
 */
public class crmCIInquiry extends AppCompatActivity
{
    /* Declare */
    private static String strSqlCommand;
    /**
     * Holds the result of the latest web-service query, and each query replaces it, so any code
     * that reads a result must finish before the next call.
     */
    private static SoapObject soSoapObject;
    /**
     * The row currently being read out of soSoapObject.
     */
    private static SoapObject sopProperty;
    private Button btnRegister, btnInquiry, btnQuotation, btnSalesOrder, btnNotepad, btnFileCabinet, btnAdd, btnSave, btnEdit, btnDelete, btnCancel;
    private EditText txtQuantity, txtUnitPrice, txtAmount, txtItemNum;
    private Spinner ddlProductName;
    private TextView tvTextView, tvQuantity, tvUnitPrice, tvAmount, tvProductName, tvItemNum;
    /**
     * Company and user codes come from preferences in onCreate. Party code, sales staff and party
     * name come from the crmcustomerinfo row in subFormFillDataBind and are copied into every
     * inserted inquiry row.
     */
    private static String strCompcode, strLoginUserCode, strPartyCode, strSalesStaff, strPartyName;
    /**
     * These two arrays run parallel to the spinner items: index i of the price array is the unit
     * price of the product at spinner position i. Both have one extra empty entry at the end.
     */
    private static String[] aryProductname;
    private static String[] aryProductUnitPrice;
    /**
     * Parallel copies of the loaded crminquiry rows, where index i is the i-th row in itemid
     * order. subSave and subDelete rebuild the table from these arrays.
     */
    private static String[] dbAryProductName;
    private static String[] dbAryUnitPrice;
    private static String[] dbAryQuantity;
    private static String[] dbAryAmount;
    private static String[] dbAryItemNum;
    private ListView lvListView1;
    /**
     * The rows shown in the list, including the footer total. alArrayClick holds the same columns
     * without the total, and row clicks read from it.
     */
    private ArrayList<HashMap<String, String>> alArrayList;
    /**
     * intIndex is a shared static loop counter, and ddlProductName_DataBind uses the value it has
     * after its loop ends.
     */
    private static int intIndex, intFormEditMode;  //intFormEditMode, 0: view, 1: edit, 2: add
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    private Handler hdHandler;
    /**
     * Every scheduled task is assigned here, so removeCallbacks(rnbActivityRefresh) cancels only
     * the task posted most recently.
     */
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;
    private static int intCRMPartyid, intFooter;
    /**
     * The last highlighted row view; it gets the normal background back when another row is
     * clicked.
     */
    private View preView;
    /**
     * While blnBasicDone is true (edit and add modes), the spinner listener may overwrite price
     * and quantity. While either Listen flag is true, its text watcher treats the next change as
     * programmatic and does not recompute the amount.
     */
    private static Boolean blnBasicDone = false, blRowclick, blnKillRunnable, blnCheckQuantityListen, blnCheckUnitListen;
    /**
     * List position of the clicked row. Save and delete map it to dbAry index intRowClick - 1, or
     * to 0 when it is 0.
     */
    private static int intRowClick;
    /**
     * Text of each field as a watcher last recorded it. A change that leaves the trimmed text
     * equal to this baseline does not trigger a recompute.
     */
    private static String strCheckPreQuantityListen, strCheckPreUnitListen;
    private ArrayList<HashMap<String, String>> alArrayClick;
    private static SystemProcedure spSystemProcedure;
    /**
     * The view lookups must come before multiLanguage, the listener setup and subFormEditMode,
     * because all three dereference those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_ciinquiry);
        /* Action Bar */
        ActionBar actionBar;
        // Needs a theme with an action bar, since getSupportActionBar returns null otherwise and
        // the next line would throw.
        actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        /* Instantiate */
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = this.getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        setTitle(dbHelper.getCaption(this, "INQUIRY"));
        /* Instantiate */
        txtAmount = (EditText)findViewById(R.id.txtAmount);
        txtItemNum = (EditText)findViewById(R.id.txtItemNum);
        txtUnitPrice = (EditText)findViewById(R.id.txtUnitPrice);
        txtQuantity = (EditText)findViewById(R.id.txtQuantity);
        ddlProductName = (Spinner)findViewById(R.id.ddlProductName);
        tvAmount = (TextView)findViewById(R.id.tvAmount);
        tvItemNum = (TextView)findViewById(R.id.tvItemNum);
        tvUnitPrice = (TextView)findViewById(R.id.tvUnitPrice);
        tvQuantity = (TextView)findViewById(R.id.tvQuantity);
        tvProductName = (TextView)findViewById(R.id.tvProductName);
        lvListView1 = (ListView)findViewById(R.id.lvListView1);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnSave = (Button)findViewById(R.id.btnSave);
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnInquiry = (Button)findViewById(R.id.btnInquiry);
        btnQuotation = (Button)findViewById(R.id.btnQuotation);
        btnSalesOrder = (Button)findViewById(R.id.btnSalesOrder);
        btnNotepad = (Button)findViewById(R.id.btnNotepad);
        btnFileCabinet = (Button)findViewById(R.id.btnFileCabinet);
        // These three preferences are read, not written, here. Missing keys fall back to an empty
        // code and party id 0.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strCompcode = spUserSettings.getString("strCompcode", "");
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);
        /* Function */
        multiLanguage();
        // Keeps the spinner listener from overwriting the fields while ddlProductName_DataBind
        // sets the initial selection.
        blnBasicDone = false;
        btnRegister_setOnClickListener();
        btnNotepad_setOnClickListener();
        btnFileCabinet_setOnClickListener();
        btnQuotation_setOnClickListener();
        btnSalesOrder_setOnClickListener();
        ddlProductName_DataBind();
        btnEdit_setOnClickListener();
        btnCancel_setOnClickListener();
        btnSave_setOnClickListener();
        btnAdd_setOnClickListener();
        btnDelete_setOnClickListener();
        // Starts in view mode, with every form field disabled.
        subFormEditMode(0);
        // Both flags are raised before the watchers are attached, so the first change to each
        // field only records a baseline. This also makes sure the baseline string is set before
        // any comparison reads it.
        blnCheckUnitListen = true;
        blnCheckQuantityListen = true;

        // All three callbacks return at once while blnCheckUnitListen is true, so a flagged
        // setText is consumed only by afterTextChanged.
        txtUnitPrice.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if (blnCheckUnitListen.equals(true))
                    return;
                if (strCheckPreUnitListen.equals(txtUnitPrice.getText().toString().trim()))
                {
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Returns for programmatic changes and for text equal to the baseline. Otherwise
                // it recomputes the amount from the new unit price and the current quantity.
                if (blnCheckUnitListen.equals(true))
                    return;
                if (strCheckPreUnitListen.equals(txtUnitPrice.getText().toString().trim()))
                    return;
                subCheckUnitPrice();
            }

            @Override
            public void afterTextChanged(Editable edText)
            {
                // onTextChanged has already returned for this change, so clearing the flag here
                // lets only later edits count, and the text just set becomes the baseline.
                // Example: a row click raises the flag and sets 2.50, this branch stores 2.50, and
                // a user edit to 3 then recomputes the amount.
                if (blnCheckUnitListen.equals(true))
                {
                    blnCheckUnitListen = false;
                    strCheckPreUnitListen = txtUnitPrice.getText().toString().trim();
                    return;
                }
                if (strCheckPreUnitListen.equals(txtUnitPrice.getText().toString().trim()))
                {
                }
            }
        });
        // Mirrors the unit price watcher for the quantity field, using blnCheckQuantityListen and
        // strCheckPreQuantityListen.
        txtQuantity.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if (blnCheckQuantityListen.equals(true))
                    return;
                if (strCheckPreQuantityListen.equals(txtQuantity.getText().toString().trim()))
                {
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (blnCheckQuantityListen.equals(true))
                    return;
                if (strCheckPreQuantityListen.equals(txtQuantity.getText().toString().trim()))
                    return;
                subCheckQuantity();
            }

            public void afterTextChanged(Editable edText)
            {
                // Same flag-clearing and baseline step as the unit price watcher.
                if (blnCheckQuantityListen.equals(true))
                {
                    blnCheckQuantityListen = false;
                    strCheckPreQuantityListen = txtQuantity.getText().toString().trim();
                    return;
                }
                if (strCheckPreQuantityListen.equals(txtQuantity.getText().toString().trim()))
                {
                }
            }
        });
    }
    /**
     * Each resume clears the kill flag, builds a fresh Handler and schedules the data load. The
     * lifecycle callbacks below set blnKillRunnable again so that queued tasks stop.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        blnKillRunnable = false;
        blnBasicDone = false;
        // Created on the main thread here, so every task posted to it runs on the main thread.
        hdHandler = new Handler(); //Instantiate to run auto refresh
        // Reposts itself every 180000 ms (three minutes) until blnKillRunnable is set, and does
        // nothing else.
        rnbActivityRefresh = new Runnable()
        { //Set runnable
            @Override
            public void run()
            {
                if (blnKillRunnable)
                    return;
                hdHandler.postDelayed(this, 180000);
            }
        };
        // After this line the loop is reachable only through the Handler, because
        // rnbActivityRefresh is reassigned below. Only onPause's removeCallbacksAndMessages or the
        // kill flag stops it.
        hdHandler.postDelayed(rnbActivityRefresh, 180000); //post to run auto
        // Shown before the load is posted. The one-second delay gives the dialog a chance to
        // appear before the web-service calls run on the main thread.
        pdProgressDialog = ProgressDialog.show(crmCIInquiry.this, "", dbHelper.getCaption(crmCIInquiry.this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        rnbActivityRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the load if the activity was paused or left during the delay.
                if (blnKillRunnable)
                    return;
                subFormFillDataBind();
                pdProgressDialog.dismiss();
            }
        };
        // Runs the load once, 1000 ms from now.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
        // No row counts as highlighted after a resume, so the next click does not try to reset
        // preView.
        blRowclick = false;
    }
    /* Sub subFormFillDataBind */
    private void subFormFillDataBind()
    {
        strSqlCommand = "SELECT * FROM crmcustomerinfo WHERE itemid=" + String.valueOf(intCRMPartyid) + " ORDER BY itemid";
        // subWSSqlDataAdapter returns its result directly. Its top-level properties are rows, each
        // a SoapObject read by column name.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // getProperty(0) requires the crmcustomerinfo query to return at least one row for
        // intCRMPartyid.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        strPartyCode = sopProperty.getProperty("partycode").toString().trim();
        strSalesStaff = sopProperty.getProperty("salesstaff").toString().trim();
        strPartyName = sopProperty.getProperty("partyname").toString().trim();
        // Inquiry rows come back in itemid order, and that order fixes the index order of
        // alArrayClick and the dbAry arrays.
        strSqlCommand = "SELECT * FROM crminquiry WHERE partyid=" + String.valueOf(intCRMPartyid) + " ORDER BY itemid";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //for database
        // Set up the column(s) 1st dimension: column header, 2nd dimension : type - string or decimal
        String[][] strArray =
        {
            {"itemid", "char"}, {
                "acctname", "char"
            }, {
                "quantity", "decimal"
            }, {
                "unitprice", "decimal"
            }, {
                "amount", "decimal"
            }
        };
        // Only the amount column is totalled. The empty pairs keep the positions aligned with
        // strArray.
        String[][] strArraySum =
        {
            {"", ""}, {"", ""}, {"", ""}, {"", ""}, {
                "amount", "decimal"
            }
        };
        // Tells ListViewAdapter1 to render a footer total row.
        intFooter = 1;
        // Built from the same result and columns as the displayed list, but with no sum row. The
        // click handler indexes it by list position.
        alArrayClick = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strArray, (String[][]) null);
        alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strArray, strArraySum);
        // Listview Adapter
        ListViewAdapter1 adapter = new ListViewAdapter1(this, alArrayList, /* Intent , ArrayList */strArray, /* String */
        intFooter /* 0 -> no total column; 1 -> total column */);
        // Assign adapter to ListView
        lvListView1.setAdapter(adapter);
        // Registered again on every load; setOnItemClickListener replaces the previous listener.
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores clicks at position 0 and at position alArrayClick.size(), one past its
                // last element. Every other position is read from alArrayClick directly.
                if ((position == 0) || (alArrayClick.size() == position))
                    return;
                // Clicking a row while editing discards unsaved edits. The mode returns to view,
                // the data reloads, and after the delay the form refills from intRowClick, which
                // the code below has already set to the new position.
                if (intFormEditMode == 1)
                {
                    subFormEditMode(0);
                    pdProgressDialog = ProgressDialog.show(crmCIInquiry.this, "", dbHelper.getCaption(crmCIInquiry.this, "PLEASEWAIT.."));
                    pdProgressDialog.setCancelable(true);
                    rnbActivityRefresh = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            subFormFillDataBind();
                            txtItemNum.setText(alArrayClick.get(intRowClick).get("Column0").toString().trim());
                            ddlProductName.setSelection(SystemProcedure.subSpinnerFindItemByValue(ddlProductName, alArrayClick.get(intRowClick).get("Column1").toString().trim()));
                            txtQuantity.setText(alArrayClick.get(intRowClick).get("Column2").toString().trim());
                            txtUnitPrice.setText(alArrayClick.get(intRowClick).get("Column3").toString().trim());
                            txtAmount.setText(alArrayClick.get(intRowClick).get("Column4").toString().trim());
                            pdProgressDialog.dismiss();
                        }
                    };
                    hdHandler.postDelayed(rnbActivityRefresh, 1000);
                }
                // Only one row is highlighted at a time. The previous row gets the normal
                // background back before the new one turns yellow.
                if (blRowclick)
                {
                    preView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    tvTextView = (TextView) preView.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    tvTextView = (TextView) preView.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    tvTextView = (TextView) preView.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    tvTextView = (TextView) preView.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    tvTextView = (TextView) preView.findViewById(R.id.tvTextView4);
                    tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                    blRowclick = false;
                }
                blRowclick = true;
                // Stops the spinner listener from replacing the loaded price and quantity when
                // setSelection runs below.
                blnBasicDone = false;
                view.setBackgroundColor(Color.YELLOW);
                preView = view;
                tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = (TextView) view.findViewById(R.id.tvTextView4);
                tvTextView.setBackgroundColor(Color.YELLOW);
                intRowClick = position;
                // Both flags are raised so the setText calls below only update the watcher
                // baselines and leave the loaded amount as stored.
                blnCheckQuantityListen = true;
                blnCheckUnitListen = true;
                // Columns are numbered in strArray order: Column0 item id, Column1 product name,
                // Column2 quantity, Column3 unit price, Column4 amount.
                txtItemNum.setText(alArrayClick.get(position).get("Column0").toString().trim());
                int ddlIndex = SystemProcedure.subSpinnerFindItemByValue(ddlProductName, alArrayClick.get(position).get("Column1").toString().trim());
                ddlProductName.setSelection(ddlIndex);
                txtQuantity.setText(alArrayClick.get(position).get("Column2").toString().trim());
                txtUnitPrice.setText(alArrayClick.get(position).get("Column3").toString().trim());
                txtAmount.setText(alArrayClick.get(position).get("Column4").toString().trim());
            }
        });
        // for controls
        if (soSoapObject.getPropertyCount() > 0) {
        // When there is at least one row, the form starts on the first row. That matches dbAry
        // index 0, which save and delete use when intRowClick is 0.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        int ddlIndex = SystemProcedure.subSpinnerFindItemByValue(ddlProductName, sopProperty.getProperty("acctname").toString().trim());
        ddlProductName.setSelection(ddlIndex);
        txtQuantity.setText(sopProperty.getProperty("quantity").toString().trim());
        txtUnitPrice.setText(sopProperty.getProperty("unitprice").toString().trim());
        txtAmount.setText(sopProperty.getProperty("amount").toString().trim());
        txtItemNum.setText(sopProperty.getProperty("itemid").toString().trim());
        }
        // for database
        dbAryProductName = new String[soSoapObject.getPropertyCount()];
        dbAryAmount = new String[soSoapObject.getPropertyCount()];
        dbAryItemNum = new String[soSoapObject.getPropertyCount()];
        dbAryQuantity = new String[soSoapObject.getPropertyCount()];
        dbAryUnitPrice = new String[soSoapObject.getPropertyCount()];
        // The arrays are sized to the row count and filled in result order. An empty result leaves
        // zero-length arrays, and save then inserts only an added row.
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            dbAryProductName[intIndex] = sopProperty.getProperty("acctname").toString().trim();
            dbAryAmount[intIndex] = sopProperty.getProperty("amount").toString().trim();
            dbAryItemNum[intIndex] = sopProperty.getProperty("itemid").toString().trim();
            dbAryQuantity[intIndex] = sopProperty.getProperty("quantity").toString().trim();
            dbAryUnitPrice[intIndex] = sopProperty.getProperty("unitprice").toString().trim();
        }
    }
    /* Escapes single quotes for use inside an SQL string literal */
    private static String subSqlQuote(String strValue)
    {
        // Doubles every single quote so the value stays inside its quoted SQL literal; for
        // example, it's becomes it''s. A null passes through and is then concatenated as the text
        // null.
        return (strValue == null) ? null : strValue.replace("'", "''");
    }
    /* Sub ddlProductName_DataBind */
    private void ddlProductName_DataBind()
    {
        // Lists the company's products ordered by name, and the spinner shows them in this order.
        strSqlCommand = "SELECT * FROM crmproductcode WHERE compcode=N'" + subSqlQuote(strCompcode) + "' ORDER BY acctname";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //for database
        // One slot longer than the product count, to hold a trailing empty entry.
        aryProductname = new String[soSoapObject.getPropertyCount() + 1];
        aryProductUnitPrice = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            aryProductname[intIndex] = sopProperty.getProperty("acctname").toString().trim();
            aryProductUnitPrice[intIndex] = sopProperty.getProperty("unitprice").toString().trim();
        }
        // After the loop intIndex equals the product count, so this writes the last slot. Example:
        // 3 products fill indices 0 to 2, and index 3 becomes the empty choice.
        aryProductname[intIndex] = "";
        aryProductUnitPrice[intIndex] = "";
        //Adapt to a spinner
        ArrayAdapter<String> taskAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, aryProductname);
        ddlProductName.setAdapter(taskAdapter);
        // Any onItemSelected fired for this initial selection finds blnBasicDone false and
        // returns.
        ddlProductName.setSelection(0);
        ddlProductName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Choosing a product resets the line only in edit or add mode, where
                // subFormEditMode sets blnBasicDone true.
                if (blnBasicDone == false)
                    return;
                txtUnitPrice.setText(aryProductUnitPrice[position]);
                txtQuantity.setText("1");
                // Quantity becomes 1, so the amount equals the unit price. The amount is set last,
                // so it ends as the raw price text whatever the watchers computed along the way.
                // Choosing the empty last entry clears both price and amount.
                txtAmount.setText(aryProductUnitPrice[position]);
            }
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }
    /* Sub subFormEditMode */
    private void subFormEditMode(int intMode)
    {
        // Stored statically so subSave and the row-click handler can tell the current mode: 0
        // view, 1 edit, 2 add.
        crmCIInquiry.intFormEditMode = intMode;
        switch (intMode)
        {
        // View mode turns on navigation, Add, Edit and Delete, and turns off Save, Cancel and
        // every input.
        case 0:
            blnBasicDone = false;
            btnRegister.setEnabled(true);
            btnInquiry.setEnabled(true);
            btnQuotation.setEnabled(true);
            btnSalesOrder.setEnabled(true);
            btnNotepad.setEnabled(true);
            btnFileCabinet.setEnabled(true);
            btnAdd.setEnabled(true);
            btnSave.setEnabled(false);
            btnEdit.setEnabled(true);
            btnDelete.setEnabled(true);
            btnCancel.setEnabled(false);
            ddlProductName.setEnabled(false);
            txtQuantity.setEnabled(false);
            txtUnitPrice.setEnabled(false);
            txtItemNum.setEnabled(false);
            txtAmount.setEnabled(false);
            break;
            /* EDIT */
        case 1:
            // Edit and add both lock navigation and the other actions until Save or Cancel returns
            // to view mode.
            blnBasicDone = true;
            btnRegister.setEnabled(false);
            btnInquiry.setEnabled(false);
            btnQuotation.setEnabled(false);
            btnSalesOrder.setEnabled(false);
            btnNotepad.setEnabled(false);
            btnFileCabinet.setEnabled(false);
            btnAdd.setEnabled(false);
            btnSave.setEnabled(true);
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
            btnCancel.setEnabled(true);
            ddlProductName.setEnabled(true);
            txtQuantity.setEnabled(true);
            txtUnitPrice.setEnabled(true);
            txtItemNum.setEnabled(true);
            txtAmount.setEnabled(true);
            break;
            /* ADD */
        case 2:
            blnBasicDone = true;
            btnRegister.setEnabled(false);
            btnInquiry.setEnabled(false);
            btnQuotation.setEnabled(false);
            btnSalesOrder.setEnabled(false);
            btnNotepad.setEnabled(false);
            btnFileCabinet.setEnabled(false);
            btnAdd.setEnabled(false);
            btnSave.setEnabled(true);
            btnEdit.setEnabled(false);
            btnDelete.setEnabled(false);
            btnCancel.setEnabled(true);
            ddlProductName.setEnabled(true);
            // blnBasicDone is already true at this point, so any onItemSelected this triggers
            // fills in the first product's price with quantity 1.
            ddlProductName.setSelection(0);
            txtQuantity.setEnabled(true);
            txtUnitPrice.setEnabled(true);
            txtAmount.setEnabled(true);
            txtItemNum.setEnabled(true);
            // Clears the item number for the new line. The other fields keep their current text
            // unless the spinner listener replaces them.
            txtItemNum.setText("");
            break;
        default:
            break;
        }
    }
    /* Activity subSave */
    private void subSave()
    {
        int intIndex;
        // An empty quantity, unit price, amount or product appends its caption to this string. A
        // non-empty result is shown in the toast and stops the save before anything is deleted.
        String strEntryValid = "";
        strEntryValid = (txtQuantity.getText().toString().trim().equals("")) ? strEntryValid + tvQuantity.getText().toString().trim() : strEntryValid;
        strEntryValid = (txtUnitPrice.getText().toString().trim().equals("")) ? strEntryValid + tvUnitPrice.getText().toString().trim() : strEntryValid;
        strEntryValid = (txtAmount.getText().toString().trim().equals("")) ? strEntryValid + tvAmount.getText().toString().trim() : strEntryValid;
        strEntryValid = (txtItemNum.getText().toString().trim().equals("")) ? strEntryValid + txtItemNum.getText().toString().trim() : strEntryValid;
        strEntryValid = (ddlProductName.getSelectedItem().toString().trim().equals("")) ? strEntryValid + tvProductName.getText().toString().trim() : strEntryValid;
        if (!strEntryValid.equals(""))
        {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strEntryValid, Toast.LENGTH_LONG).show();
            return; //entry not valid, do nothing
        }
        // Replaces the party's whole inquiry set: every row is deleted here, then each dbAry row
        // is inserted again.
        strSqlCommand = "DELETE FROM crminquiry WHERE partyid=" + String.valueOf(intCRMPartyid);
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //delete all registered records
        // Converts the list position to a dbAry index. Example: clicking position 3 gives index 2,
        // and intRowClick 0 gives index 0, the first row, which the form shows after a load.
        int intGridIndex = (intRowClick == 0) ? 0 : intRowClick - 1;
        // In edit mode the form values overwrite that row before it is re-inserted. The bounds
        // check skips the overwrite when the arrays are shorter, for example when they are empty.
        if (intFormEditMode == 1 && intGridIndex < dbAryUnitPrice.length)
        {
            dbAryUnitPrice[intGridIndex] = txtUnitPrice.getText().toString().trim();
            dbAryQuantity[intGridIndex] = txtQuantity.getText().toString().trim();
            dbAryItemNum[intGridIndex] = txtItemNum.getText().toString().trim();
            dbAryAmount[intGridIndex] = txtAmount.getText().toString().trim();
            dbAryProductName[intGridIndex] = ddlProductName.getSelectedItem().toString().trim();
        }
        // Commas are removed before insert, so a formatted amount such as 3,600.00 is sent as
        // 3600.00.
        for (intIndex = 0; intIndex < dbAryUnitPrice.length; intIndex++)
        {
            // dateinput is filled by the server's GETDATE(), and oicadd by the login user code.
            strSqlCommand = "INSERT INTO crminquiry(compcode, salesstaff, partyid, partycode, partyname, acctname, quantity, unitprice, amount, dateinput, oicadd) " + "VALUES ('" + subSqlQuote(strCompcode) + "','" + subSqlQuote(strSalesStaff) + "','" + String.valueOf(intCRMPartyid) + "','" + subSqlQuote(strPartyCode) + "', '" + subSqlQuote(strPartyName) + "','" + subSqlQuote(dbAryProductName[intIndex]) + "','" + subSqlQuote(dbAryQuantity[intIndex].replace(",", "")) + "','" + subSqlQuote(dbAryUnitPrice[intIndex].replace(",", "")) + "','" + subSqlQuote(dbAryAmount[intIndex].replace(",", "")) + "',GETDATE(),'" + subSqlQuote(strLoginUserCode) + "')";
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //for database
        }
        // Add mode inserts the form values as one extra row after the existing ones.
        if (intFormEditMode == 2)
        {
            strSqlCommand = "INSERT INTO crminquiry(compcode, salesstaff, partyid, partycode, partyname, acctname, quantity, unitprice, amount, dateinput, oicadd) " + "VALUES ('" + subSqlQuote(strCompcode) + "','" + subSqlQuote(strSalesStaff) + "','" + String.valueOf(intCRMPartyid) + "','" + subSqlQuote(strPartyCode) + "', '" + subSqlQuote(strPartyName) + "','" + subSqlQuote(ddlProductName.getSelectedItem().toString().trim()) + "','" + subSqlQuote(txtQuantity.getText().toString().trim().replace(",", "")) + "','" + subSqlQuote(txtUnitPrice.getText().toString().trim().replace(",", "")) + "','" + subSqlQuote(txtAmount.getText().toString().trim().replace(",", "")) + "',GETDATE(),'" + subSqlQuote(strLoginUserCode) + "')";
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //for database
        }
        // Returns to view mode and reloads, which also refreshes the dbAry arrays for the next
        // save or delete.
        subFormEditMode(0);
        subFormFillDataBind();
    }
    /* Delete */
    private void subDelete()
    {
        int intIndex, intGridIndex;
        // Deletes all of the party's rows, then re-inserts every dbAry row except the selected
        // one. Example: with three rows and position 2 clicked, index 1 is skipped, and with
        // intRowClick 0, index 0 is dropped.
        strSqlCommand = "DELETE FROM crminquiry WHERE partyid=" + String.valueOf(intCRMPartyid);
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //delete all registered records
        intGridIndex = (intRowClick == 0) ? 0 : intRowClick - 1;
        for (intIndex = 0; intIndex < dbAryUnitPrice.length; intIndex++)
        {
            if (intIndex != intGridIndex)
            {
                strSqlCommand = "INSERT INTO crminquiry(compcode, salesstaff, partyid, partycode, partyname, acctname, quantity, unitprice, amount, dateinput, oicadd) " + "VALUES ('" + subSqlQuote(strCompcode) + "','" + subSqlQuote(strSalesStaff) + "','" + String.valueOf(intCRMPartyid) + "','" + subSqlQuote(strPartyCode) + "', '" + subSqlQuote(strPartyName) + "','" + subSqlQuote(dbAryProductName[intIndex]) + "','" + subSqlQuote(dbAryQuantity[intIndex]) + "','" + subSqlQuote(dbAryUnitPrice[intIndex]) + "','" + subSqlQuote(dbAryAmount[intIndex]) + "',GETDATE(),'" + subSqlQuote(strLoginUserCode) + "')";
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand); //for database
            }
        }
        // Delete is enabled only in view mode, so only a reload is needed here, with no mode
        // change.
        subFormFillDataBind();
    }
    /* Sub CheckUnitPrice */
    private void subCheckUnitPrice()
    {
        // Both fields must be non-empty. The amount is unit price times quantity after commas are
        // removed, formatted with US grouping and two decimals; for example, 1,200 and 3 give
        // 3600, shown as 3,600.00. Text that is not a number, such as a lone period, makes
        // Float.parseFloat throw NumberFormatException.
        if (txtUnitPrice.getText().toString().trim().equals("") || txtQuantity.getText().toString().trim().equals(""))
            return;
        txtAmount.setText(String.format(Locale.US, "%,.2f", Float.parseFloat(txtUnitPrice.getText().toString().trim().replace(",", "")) * Float.parseFloat(txtQuantity.getText().toString().trim().replace(",", ""))));
    }
    /* Sub CheckQuantity */
    private void subCheckQuantity()
    {
        // Same computation as subCheckUnitPrice, called from the quantity watcher instead.
        if (txtUnitPrice.getText().toString().trim().equals("") || txtQuantity.getText().toString().trim().equals(""))
            return;
        txtAmount.setText(String.format(Locale.US, "%,.2f", Float.parseFloat(txtUnitPrice.getText().toString().trim().replace(",", "")) * Float.parseFloat(txtQuantity.getText().toString().trim().replace(",", ""))));
    }
    /* Event btnDelete_setOnClickListener */
    private void btnDelete_setOnClickListener()
    {
        // Delete acts on the row that intRowClick selects, after a one-second delay behind the
        // progress dialog.
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pdProgressDialog = ProgressDialog.show(crmCIInquiry.this, "", dbHelper.getCaption(crmCIInquiry.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        subDelete();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnAdd_setOnClickListener */
    private void btnAdd_setOnClickListener()
    {
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switches to add mode only; nothing is written until Save.
                subFormEditMode(2);
            }
        });
    }
    /* Event btnSave_setOnClickListener */
    private void btnSave_setOnClickListener()
    {
        // The save runs on the Handler after the delay, and the dialog is dismissed even when
        // validation stops it.
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                pdProgressDialog = ProgressDialog.show(crmCIInquiry.this, "", dbHelper.getCaption(crmCIInquiry.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        subSave();
                        pdProgressDialog.dismiss();
                    }
                };
                // onPause removes every pending Handler task, so a save still waiting out this
                // delay when the screen pauses does not run.
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnCancel_setOnClickListener */
    private void btnCancel_setOnClickListener()
    {
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Leaves edit or add mode first, then reloads so the form shows the stored values
                // again instead of the unsaved edits.
                subFormEditMode(0);
                pdProgressDialog = ProgressDialog.show(crmCIInquiry.this, "", dbHelper.getCaption(crmCIInquiry.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        subFormFillDataBind();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnEdit_setOnClickListener */
    private void btnEdit_setOnClickListener()
    {
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Enters edit mode on whatever row the form currently shows.
                subFormEditMode(1);
                // Also calls SystemProcedure.requestregister with the EDIT action, the company
                // code and the CRM module codes.
                spSystemProcedure.requestregister(crmCIInquiry.this, 1, 0, "EDIT", strCompcode, "Android", "", "CRM", "CRMCI");
            }
        });
    }
    /* Event btnSalesOrder_setOnClickListener */
    private void btnSalesOrder_setOnClickListener()
    {
        btnSalesOrder.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Stops the refresh work before leaving. The kill flag ends the loop's reposting,
                // and removeCallbacks drops the task currently held in rnbActivityRefresh.
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The extra carries this class's simple name, crmCIInquiry, as the caller.
                        // This task does not check blnKillRunnable, so it still starts the next
                        // screen.
                        startActivity(new Intent(crmCIInquiry.this, crmCIInstruct.class).putExtra("activity", crmCIInquiry.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnRegister_setOnClickListener */
    private void btnRegister_setOnClickListener()
    {
        // Same navigation pattern as the sales order button, opening crmCIRegister.
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(new Intent(crmCIInquiry.this, crmCIRegister.class).putExtra("activity", crmCIInquiry.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnNotepad_setOnClickListener */
    private void btnNotepad_setOnClickListener()
    {
        // Same navigation pattern, opening crmCINotepad.
        btnNotepad.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(new Intent(crmCIInquiry.this, crmCINotepad.class).putExtra("activity", crmCIInquiry.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnFileCabinet_setOnClickListener */
    private void btnFileCabinet_setOnClickListener()
    {
        // Same navigation pattern, opening crmCIFileCabinet.
        btnFileCabinet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(new Intent(crmCIInquiry.this, crmCIFileCabinet.class).putExtra("activity", crmCIInquiry.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Event btnQuotation_setOnClickListener */
    private void btnQuotation_setOnClickListener()
    {
        // Same navigation pattern, opening crmCIQuotation.
        btnQuotation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                blnKillRunnable = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                rnbActivityRefresh = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(new Intent(crmCIInquiry.this, crmCIQuotation.class).putExtra("activity", crmCIInquiry.this.getClass().getSimpleName()));
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }
    /* Multi Language */
    private void multiLanguage()
    {
        // Captions come from dbHelper by key. The labels set here for quantity, unit price, amount
        // and product name are also the names that subSave's validation toast lists.
        btnRegister.setText(dbHelper.getCaption(this, "REGISTER"));
        btnInquiry.setText(dbHelper.getCaption(this, "INQUIRY"));
        btnQuotation.setText(dbHelper.getCaption(this, "QUOTATION"));
        btnSalesOrder.setText(dbHelper.getCaption(this, "SALESORDER"));
        btnNotepad.setText(dbHelper.getCaption(this, "NOTEPAD"));
        btnFileCabinet.setText(dbHelper.getCaption(this, "FILECABINET"));
        btnAdd.setText(dbHelper.getCaption(this, "ADD"));
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnDelete.setText(dbHelper.getCaption(this, "DELETE"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        tvProductName.setText(dbHelper.getCaption(this, "PRODUCTNAME"));
        tvQuantity.setText(dbHelper.getCaption(this, "QUANTITY"));
        tvUnitPrice.setText(dbHelper.getCaption(this, "UNITPRICE"));
        tvItemNum.setText(dbHelper.getCaption(this, "ITEMNUM"));
        tvAmount.setText(dbHelper.getCaption(this, "AMOUNT"));
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Removes every pending task on this Handler, including the three-minute loop that
        // removeCallbacks alone cannot reach.
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // Dismisses any dialog left showing by a task that was just removed.
        if (pdProgressDialog != null && pdProgressDialog.isShowing())
            pdProgressDialog.dismiss();
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Drops only the task currently held in rnbActivityRefresh. The kill flag makes the
        // refresh loop and the load task return if they run later.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Same cleanup as onStop, for when the activity is destroyed.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
    @Override
    public void onBackPressed()
    {
        // Cancels the refresh task, finishes the activity and applies the pull_in_left and
        // push_out_right transition.
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        crmCIInquiry.this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
