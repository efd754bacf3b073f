/*
 * Shows, creates, edits and deletes one customer record in the crmcustomerinfo table, reading and
 * writing it through SQL text that SystemProcedure sends to a web service. The record id, company
 * code, user code and a status word ("view", "edit" or "addNew") come from the shared preferences
 * file "spUserSettings". One second after showing a wait dialog, onResume picks a form mode from
 * that word. Before the contact details screen opens, a half-finished form is parked in the local
 * SQLite table contactInformation and read back on return, while SQL for the contact row and the
 * contact id reach subSave through preferences. Most state sits in static fields, so it outlives a
 * single instance and is common to every instance of this activity.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Form modes are 0 for a new record, 1 for viewing and 2 for editing. subFormEditMode switches the
 * enabled controls, and subSave and the contact button branch on the stored mode.
 */
public class crmCIRegister extends AppCompatActivity
{
    //user defined variable
    private static SystemProcedure spSystemProcedure = null; //used for execution of web service
    private static SoapObject soSoapObject = null; //get property from webservice
    /**
     * Holds the first row of the latest record query; subFormFillDataBind reads every field from
     * it.
     */
    private static SoapObject sopProperty;

    /**
     * Loop counter used by many methods. Each spinner data-bind method also reads it after its
     * loop, where it equals the row count and marks the slot for the trailing blank entry.
     */
    private static int intIndex = 0;
    /**
     * Current form mode: 0 new, 1 view, 2 edit. Only subFormEditMode writes it, and it decides
     * whether subSave inserts or updates.
     */
    private static int intFormEditMode = 0;
    /**
     * Item id of the crmcustomerinfo row on screen; 0 means no saved record yet. It is loaded from
     * preferences in onCreate, replaced by the draft row's itemid, set from the server after an
     * insert and written back to preferences after a save.
     */
    private static int intCRMPartyid = 0;

    //system object and variable
    private Handler hdHandler;
    /**
     * Wait dialog for loading, saving, deleting and cancelling; onPause dismisses it if it is
     * showing.
     */
    private ProgressDialog pdProgressDialog;
    /**
     * Wait dialog shown before opening another screen. It stays up across the navigation, and
     * onResume dismisses it when blnProgreeDialog is true.
     */
    private ProgressDialog pdProgressDialogTableBind;
    /**
     * Latest posted Runnable. removeCallbacks cancels only the runnable this field points to at
     * that moment, so after a reassignment earlier posts stay queued until onPause clears the
     * whole queue.
     */
    private Runnable rnbActivityRefresh;
    private DBHelper dbHelper = null;
    /**
     * When true, the refresh and load runnables return without doing anything. Lifecycle methods
     * and most buttons set it; onResume and the delete runnable clear it.
     */
    private static Boolean blnKillRunnable = false;
    /**
     * Set to true once a navigation button has shown pdProgressDialogTableBind; only onCreate
     * resets it.
     */
    private static Boolean blnProgreeDialog = false;

    //local data variable
    private static String[] strItemList;
    /**
     * Last SQL text built; every query method overwrites it before use.
     */
    private static String strSqlCommand = "";
    /**
     * Company code from preferences, used in the sales staff and party code queries and in
     * inserted rows.
     */
    private static String strCompcode = "";
    /**
     * Login user code, written to oicadd on insert or oicedit on update.
     */
    private static String strLoginUserCode = "";
    /**
     * Item id of the linked contacts row, kept as text; subSave stops without saving when it is
     * empty.
     */
    private static String strContactid = "";
    /**
     * Several keys read through this file, such as detailSqlcommand, isExisting and editedName,
     * are never written in this class; clearUserDefault removes them together with the status
     * word.
     */
    private static SharedPreferences spUserSettings;

    //button
    private Button btnRegister;
    private Button btnInquiry;
    private Button btnQuotation;
    private Button btnSalesOrder;
    private Button btnNotepad;
    private Button btnFileCabinet;
    private Button btnSave;
    private Button btnEdit;
    private Button btnCancel;
    private Button btnDelete;
    private Button btnViewContact;

    //textbox
    private EditText txtPartyname;
    private EditText txtPartyCode;
    private EditText txtIntroduceBy;
    private EditText txtPreference;
    private EditText txtRemarks;
    private EditText txtDateRegister;

    //dropdownlist
    private Spinner ddlStatus;
    private Spinner ddlLeadType;
    private Spinner ddlSalesStaff;
    private Spinner ddlMedia;
    private Spinner ddlIncomeGroup;
    private Spinner ddlAgeGroup;
    private Spinner ddlNote1;
    private Spinner ddlNote2;

    //label
    private TextView tvStatus;
    private TextView tvSalesstaff;
    private TextView tvPartyName;
    private TextView tvPartyCode;
    private TextView tvLeadType;
    private TextView tvMedia;
    private TextView tvDateRegister;
    private TextView tvIntroduceBy;
    private TextView tvIncomeGroup;
    private TextView tvAgeGroup;
    private TextView tvPreference;
    private TextView tvNote1;
    private TextView tvNote2;
    private TextView tvRemarks;


    /**
     * Binds views, loads user defaults, sets captions, fills the spinners and wires the listeners;
     * onResume fills the form later. All spinners must be bound here, before subCheckStatus
     * selects positions in them. The sales staff, media, income, age and note lists each cost one
     * web service call on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_ciregister);
        // Reset here because the field is static and may still hold the contact of a record shown
        // by an earlier instance.
        strContactid = "";

        // The theme must supply an action bar; getSupportActionBar returns null otherwise, and
        // setLogo would then throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Mode 0 is MODE_PRIVATE.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        // Captions are looked up by key in dbHelper, so the screen text follows the language data
        // held there.
        setTitle(dbHelper.getCaption(crmCIRegister.this,"CUSTOMERINFORMATION"));

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnInquiry = (Button) findViewById(R.id.btnInquiry);
        btnQuotation = (Button) findViewById(R.id.btnQuotation);
        btnSalesOrder = (Button) findViewById(R.id.btnSalesOrder);
        btnNotepad = (Button) findViewById(R.id.btnNotepad);
        btnFileCabinet = (Button) findViewById(R.id.btnFileCabinet);
        txtPartyname = (EditText) findViewById(R.id.txtPartyname);
        txtPartyCode = (EditText) findViewById(R.id.txtPartyCode);
        txtDateRegister = (EditText) findViewById(R.id.txtDateRegister);
        txtIntroduceBy = (EditText) findViewById(R.id.txtIntroduceBy);
        txtPreference = (EditText) findViewById(R.id.txtPreference);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);
        ddlSalesStaff = (Spinner) findViewById(R.id.ddlSalesStaff);
        ddlLeadType = (Spinner) findViewById(R.id.ddlLeadType);
        ddlMedia = (Spinner) findViewById(R.id.ddlMedia);
        ddlIncomeGroup = (Spinner) findViewById(R.id.ddlIncomeGroup);
        ddlAgeGroup = (Spinner) findViewById(R.id.ddlAgeGroup);
        ddlNote1 = (Spinner) findViewById(R.id.ddlNote1);
        ddlNote2 = (Spinner) findViewById(R.id.ddlNote2);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnViewContact = (Button) findViewById(R.id.btnViewContact);

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvSalesstaff = (TextView) findViewById(R.id.tvSalesstaff);
        tvPartyName = (TextView) findViewById(R.id.tvPartyName);
        tvPartyCode = (TextView) findViewById(R.id.tvPartyCode);
        tvLeadType = (TextView) findViewById(R.id.tvLeadType);
        tvMedia = (TextView) findViewById(R.id.tvMedia);
        tvDateRegister = (TextView) findViewById(R.id.tvDateRegister);
        tvIntroduceBy = (TextView) findViewById(R.id.tvIntroduceBy);
        tvIncomeGroup = (TextView) findViewById(R.id.tvIncomeGroup);
        tvAgeGroup = (TextView) findViewById(R.id.tvAgeGroup);
        tvPreference = (TextView) findViewById(R.id.tvPreference);
        tvNote1 = (TextView) findViewById(R.id.tvNote1);
        tvNote2 = (TextView) findViewById(R.id.tvNote2);
        tvRemarks = (TextView) findViewById(R.id.tvRemarks);

        // set user default value
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);
        strCompcode = spUserSettings.getString("strCompcode", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        blnProgreeDialog = false;

        // multi language
        multiLanguage();
        // Each binder fills one spinner. subCheckStatus later selects entries by index or by text,
        // so every list must exist before the delayed load in onResume runs.
        ddlStatusDataBind();
        ddlSalesStaffDataBind();
        ddlLeadTypeDataBind();
        ddlMediaDataBind();
        ddlIncomeGroupDataBind();
        ddlAgeGroupDataBind();
        ddlNote1DataBind();
        ddlNote2DataBind();

        //set onclick listener
        btnEdit_setOnClickListener();
        btnCancel_setOnClickListener();
        btnSave_setOnClickListener();
        btnDelete_setOnClickListener();
        btnViewContact_setOnClickListener();
        btnNotepad_setOnClickListener();
        btnFileCabinet_setOnClickListener();
        btnSalesOrder_setOnClickListener();
        btnQuotation_setOnClickListener();
        btnInquiry_setOnClickListener();

    }

    /**
     * Starts a refresh loop and, after one second, loads the form according to the stored status
     * word. The delay lets the wait dialog appear before subCheckStatus blocks the main thread
     * with web service calls.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        blnKillRunnable = false;
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable()
        {
            public void run()
            {
                // stop when the activity is no longer active
                if (blnKillRunnable)
                    return;
                // repost itself every 3 minutes
                hdHandler.postDelayed(this, 180000);
            }
        };
        // The refresh runnable is posted first, then the field is reassigned to the loader. As a
        // result, only onPause's removeCallbacksAndMessages(null) clears the three-minute loop.
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

        // show wait dialog and load the form after a short delay
        pdProgressDialog = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
        // Cancelable, so back can dismiss the dialog while the load is still queued; the load
        // still runs unless blnKillRunnable is set by then.
        pdProgressDialog.setCancelable(true);
        rnbActivityRefresh = new Runnable()
        {
            public void run()
            {
                if (blnKillRunnable)
                    return;
                // Runs on the main thread and may make several web service calls before the dialog
                // is dismissed.
                subCheckStatus();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);

        // Closes the dialog left open by a navigation button when this screen comes back. The flag
        // is not cleared here, so later resumes call dismiss on the same dialog again.
        if(blnProgreeDialog){
            pdProgressDialogTableBind.dismiss();
        }
    }

    /**
     * Maps the status word to a mode and a data source. "view" reloads the saved record from the
     * server, while "edit" and "addNew" restore the draft from the local contactInformation table.
     * A missing key counts as "view"; any other word leaves the mode and the fields untouched.
     */
    private void subCheckStatus()
    {
        switch (spUserSettings.getString("strRegisterStatus", "view"))
        {
            case "view":
                subFormEditMode(1);
                subFormFillDataBind();
                break;
            case "edit":
                subFormEditMode(2);
                subFormFillDataBindFromLocal();
                break;
            case "addNew":
                subFormEditMode(0);
                // New records get today's date in day-month-year form. A draft row read next may
                // overwrite it with its stored date.
                txtDateRegister.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                subFormFillDataBindFromLocal();
                break;
        }
    }

    /**
     * Restores the form from the local contactInformation draft table. Every row overwrites the
     * same fields, so with several rows the last one wins; with no rows the loop body never runs
     * and the fields keep their values. Status and lead type are stored as spinner positions and
     * parsed with Integer.parseInt, so a non-numeric value throws.
     */
    private void subFormFillDataBindFromLocal()
    {
        // A name set by the contact screen takes precedence over the stored one; an empty string
        // means none was set.
        String strValue = spUserSettings.getString("editedName", "");
        strSqlCommand = "SELECT * FROM contactInformation";
        Cursor c = dbHelper.getReadableDatabase().rawQuery(strSqlCommand, null);
        c.moveToFirst();

        while (!c.isAfterLast())
        {
            // The draft row's itemid becomes the record id used by save and by later loads.
            intCRMPartyid = Integer.parseInt(c.getString(c.getColumnIndex("itemid")));
            if (strValue.equals(""))
            {
                txtPartyname.setText(c.getString(c.getColumnIndex("partyname")));
                txtPartyCode.setText(c.getString(c.getColumnIndex("partycode")));
            }
            else
            {
                txtPartyname.setText(strValue);
                // A code is generated from the new name only when the draft has no code, and
                // generating it costs a web service call.
                if (c.getString(c.getColumnIndex("partycode")).equals("")){
                    txtPartyCode.setText(subPartycode(txtPartyname.getText().toString().trim()));
                }
                // In edit mode the stored code is written back even if one was just generated. The
                // code field is disabled in that mode and the UPDATE in subSave never changes
                // partycode.
                if(intFormEditMode == 2){
                    txtPartyCode.setText(c.getString(c.getColumnIndex("partycode")));
                }
            }
            // Positions match the entry order in ddlStatusDataBind and ddlLeadTypeDataBind.
            ddlStatus.setSelection(Integer.parseInt(c.getString(c.getColumnIndex("status"))));
            ddlLeadType.setSelection(Integer.parseInt(c.getString(c.getColumnIndex("leadtype"))));
            txtDateRegister.setText(c.getString(c.getColumnIndex("dateregister")));
            // Text values are mapped back to spinner positions by
            // SystemProcedure.subSpinnerFindItemByValue.
            ddlMedia.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlMedia, c.getString(c.getColumnIndex("media"))));
            txtIntroduceBy.setText(c.getString(c.getColumnIndex("introby")));
            ddlIncomeGroup.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlIncomeGroup, c.getString(c.getColumnIndex("incomegroup"))));
            ddlAgeGroup.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAgeGroup, c.getString(c.getColumnIndex("agegroup"))));
            txtPreference.setText(c.getString(c.getColumnIndex("preference")));
            ddlNote1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNote1, c.getString(c.getColumnIndex("note1"))));
            ddlNote2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNote2, c.getString(c.getColumnIndex("note2"))));
            txtRemarks.setText(c.getString(c.getColumnIndex("remarks")));
            // Kept for subSave, which still replaces it with the strCrmContactItemid preference
            // when that key is non-empty.
            strContactid = c.getString(c.getColumnIndex("contactid"));
            ddlSalesStaff.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSalesStaff, c.getString(c.getColumnIndex("salesstaff"))));
            c.moveToNext();
        }
        c.close();
    }

    // escapes single quotes for use inside an SQL string literal
    private static String subSqlText(String strText)
    {
        return strText.replace("'", "''");
    }

    /**
     * Builds a party code from a name, plus a two-digit counter from the number of server rows
     * with the same name in the company. The letters are the initials of space-separated words,
     * else the initials of dot-separated parts, else the whole name. For "John Smith" with no
     * matching rows, the initials are "JS", intCount goes from 0 to 1 and the result is "JS01";
     * "Acme" with two matches gives "ACME03". From nine matching rows on, intCount exceeds 9 and
     * the letters come back with no number.
     */
    private String subPartycode(String strText)
    {
        int intCount = 0;
        // The count query runs before strText is rewritten, so it matches the full name rather
        // than the initials.
        strSqlCommand = "SELECT partycode FROM crmcustomerinfo WHERE compcode=N'" + strCompcode + "' AND partyname='" + subSqlText(strText) + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIRegister.this, strSqlCommand);
        intCount = soSoapObject.getPropertyCount();

        // A name with both spaces and dots is split only on spaces, so "J. Smith" yields the words
        // "J." and "Smith" and gives "JS".
        if (strText.contains(" "))
        {
            int intLength = strText.split(" ").length;
            strItemList = new String[intLength];
            strItemList = strText.split(" ");

            if (intLength > 0)
            {
                strText = "";
                for (intIndex = 0; intIndex < intLength; intIndex++)
                {
                    // Empty pieces from repeated separators are skipped, so "John  Smith" with two
                    // spaces still yields "JS".
                    if (strItemList[intIndex].length() > 0)
                        strText += strItemList[intIndex].charAt(0);
                }
            }
            else
            {
                strText = "";
            }
        }
        else if (strText.contains("."))
        {
            // The dot is escaped because split takes a regular expression, where a bare dot
            // matches any character.
            int intLength = strText.split("\\.").length;
            strItemList = new String[intLength];
            strItemList = strText.split("\\.");

            if (intLength > 0)
            {
                strText = "";
                for (intIndex = 0; intIndex < intLength; intIndex++)
                {
                    if (strItemList[intIndex].length() > 0)
                        strText += strItemList[intIndex].charAt(0);
                }
            }
            else
            {
                strText = "";
            }
        }
        // The counter is one past the existing matches, so the first record with a given name gets
        // 01.
        intCount += 1;
        if (intCount > 9)
        {
            strText = strText.toUpperCase();
        }
        else
        {
            strText = strText.toLowerCase() + "0" + String.valueOf(intCount);
        }
        // Upper-casing here also covers the lower-cased text built in the else branch.
        strText = strText.toUpperCase();

        return strText;
    }

    /**
     * Loads the saved record with id intCRMPartyid from the server, joined to its contacts row,
     * and fills every control from the first returned row. The record must exist, since
     * getProperty(0) and the parseInt calls on status and lead type throw otherwise.
     */
    private void subFormFillDataBind()
    {
        // Both tables have an itemid column, so the aliases keep them apart: itemid is the
        // contact's id and partyid is the customer record's id.
        strSqlCommand = "SELECT b.itemid AS itemid, a.itemid AS partyid, a.*, b.* FROM crmcustomerinfo AS a LEFT JOIN contacts AS b ON b.itemid=a.contactid WHERE a.itemid=" + intCRMPartyid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIRegister.this, strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        ddlSalesStaff.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSalesStaff, sopProperty.getProperty("salesstaff").toString().trim()));
        // Status and lead type are stored as spinner positions, not as text.
        ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString().trim()));
        txtPartyname.setText(sopProperty.getProperty("partyname").toString().trim());
        txtPartyCode.setText(sopProperty.getProperty("partycode").toString().trim());
        ddlLeadType.setSelection(Integer.parseInt(sopProperty.getProperty("leadtype").toString().trim()));
        // The SOAP date text is converted to day-month-year for display, the same form that
        // subSave converts back before writing.
        txtDateRegister.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateregister").toString()));

        // Optional columns are checked before they are read. When a column is absent, or its value
        // is not in the list, a spinner keeps its current selection while a text field is cleared.
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "media"))
        {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlMedia, sopProperty.getProperty("media").toString().trim()) >= 0)
            {
                ddlMedia.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlMedia, sopProperty.getProperty("media").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "introby"))
        {
            txtIntroduceBy.setText(sopProperty.getProperty("introby").toString().trim());
        }
        else
        {
            txtIntroduceBy.setText("");
        }

        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "incomegroup"))
        {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlIncomeGroup, sopProperty.getProperty("incomegroup").toString().trim()) >= 0)
            {
                ddlIncomeGroup.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlIncomeGroup, sopProperty.getProperty("incomegroup").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "agegroup"))
        {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlAgeGroup, sopProperty.getProperty("agegroup").toString().trim()) >= 0)
            {
                ddlAgeGroup.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAgeGroup, sopProperty.getProperty("agegroup").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "preference"))
        {
            txtPreference.setText(sopProperty.getProperty("preference").toString().trim());
        }
        else
        {
            txtPreference.setText("");
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "note1"))
        {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlNote1, sopProperty.getProperty("note1").toString().trim()) >= 0)
            {
                ddlNote1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNote1, sopProperty.getProperty("note1").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "note2"))
        {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlNote2, sopProperty.getProperty("note2").toString().trim()) >= 0)
            {
                ddlNote2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNote2, sopProperty.getProperty("note2").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "remarks"))
        {
            txtRemarks.setText(sopProperty.getProperty("remarks").toString().trim());
        }
        else
        {
            txtRemarks.setText("");
        }
        // Also stored as strCrmContactItemid, which subSave prefers over the field when the key is
        // non-empty.
        strContactid = sopProperty.getProperty("contactid").toString().trim();
        spUserSettings.edit().putString("strCrmContactItemid", strContactid).apply();
    }

    /**
     * Fills the spinner from itemdir rows of group CRMCINOTE1 sorted by description, with one
     * extra empty entry at the end that is selected by default. With three rows the array has four
     * slots: intIndex ends at 3 after the loop, slot 3 gets "" and getCount()-1 selects it.
     */
    private void ddlNote1DataBind()
    {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='CRMCINOTE1' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlNote1.setAdapter(stringArrayAdapter);
        ddlNote1.setSelection(ddlNote1.getCount() - 1);
    }

    /**
     * Same pattern as ddlNote1DataBind, for itemdir group CRMCINOTE2, ending with an empty entry
     * selected by default.
     */
    private void ddlNote2DataBind()
    {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='CRMCINOTE2' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlNote2.setAdapter(stringArrayAdapter);
        ddlNote2.setSelection(ddlNote2.getCount() - 1);
    }

    /**
     * Same pattern as ddlNote1DataBind, for itemdir group AGEGROUP, ending with an empty entry
     * selected by default.
     */
    private void ddlAgeGroupDataBind()
    {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='AGEGROUP' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlAgeGroup.setAdapter(stringArrayAdapter);
        ddlAgeGroup.setSelection(ddlAgeGroup.getCount() - 1);
    }

    /**
     * Same pattern as ddlNote1DataBind, for itemdir group INCOMEGROUP, ending with an empty entry
     * selected by default.
     */
    private void ddlIncomeGroupDataBind()
    {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='INCOMEGROUP' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlIncomeGroup.setAdapter(stringArrayAdapter);
        ddlIncomeGroup.setSelection(ddlIncomeGroup.getCount() - 1);
    }

    /**
     * Same pattern as ddlNote1DataBind, for itemdir group MEDIA, ending with an empty entry
     * selected by default.
     */
    private void ddlMediaDataBind()
    {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='MEDIA' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];

        for (intIndex=0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlMedia.setAdapter(stringArrayAdapter);
        ddlMedia.setSelection(ddlMedia.getCount() - 1);
    }

    /**
     * Fixed two-entry list. Position 0 (new) or 1 (existing) is what gets saved as leadtype, so
     * the order must not change.
     */
    private void ddlLeadTypeDataBind()
    {
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "NEW");
        strItemList[1] = dbHelper.getCaption(this, "EXISTING");
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlLeadType.setAdapter(stringArrayAdapter);
    }

    /**
     * Lists the company's sales staff with no empty entry, so when any names exist the spinner
     * starts on the first one.
     */
    private void ddlSalesStaffDataBind()
    {
        strSqlCommand = "SELECT * FROM crmsalesstaff WHERE compcode=N'" + strCompcode + "' ORDER BY salesstaff";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()];

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++)
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("salesstaff").toString().trim();
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlSalesStaff.setAdapter(stringArrayAdapter);
    }

    /**
     * Fixed four statuses whose positions 0 to 3 are saved as status. subSave treats position 3
     * (lost) differently during validation, so the order must not change.
     */
    private void ddlStatusDataBind()
    {
        strItemList = new String[4];
        strItemList[0] = dbHelper.getCaption(this, "CRMLEAD");
        strItemList[1] = dbHelper.getCaption(this, "OPPORTUNITY");
        strItemList[2] = dbHelper.getCaption(this, "WON");
        strItemList[3] = dbHelper.getCaption(this, "CRMLOST");
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlStatus.setAdapter(stringArrayAdapter);
    }

    /**
     * Validates the form, runs any pending contact SQL, then inserts (mode 0) or updates (mode 2)
     * the crmcustomerinfo row, and finally switches to view mode and reloads from the server. It
     * returns early without saving on a validation error, a duplicate party code, a failed contact
     * lookup or an empty contact id; only the last case shows no message.
     */
    private void subSave()
    {
        String strMessages ="";
        // Defaults to "True" when the key is absent; the value is read again below after the
        // checks.
        String strUserdefine = spUserSettings.getString("isExisting", "True");
        String strDate = "";

        // Each empty required field appends its label text to the message. The party name label
        // can appear twice because that field is checked twice.
        if (ddlSalesStaff.getSelectedItem().toString().trim().equals(""))
        {
            strMessages = strMessages + tvSalesstaff.getText().toString();
        }
        if (txtPartyname.getText().toString().trim().equals(""))
        {
            strMessages = strMessages + tvPartyName.getText().toString();
        }
        if (txtPartyCode.getText().toString().trim().equals(""))
        {
            strMessages = strMessages + tvPartyCode.getText().toString();
        }
        if (txtDateRegister.getText().toString().trim().equals(""))
        {
            strMessages = strMessages + tvDateRegister.getText().toString();
        }
        if (txtPartyname.getText().toString().trim().equals(""))
        {
            strMessages = strMessages + tvPartyName.getText().toString();
        }
        // A missing field blocks saving only for the first three statuses; with status lost
        // (position 3) the fields may be empty. A record with no saved id (intCRMPartyid 0) cannot
        // be saved as lost at all: status lost with id 0 fails even when every field is filled.
        if ((!strMessages.equals("") && ddlStatus.getSelectedItemPosition() <= 2) || ((intCRMPartyid == 0) && (ddlStatus.getSelectedItemPosition() > 2)))
        {
            Toast.makeText(crmCIRegister.this, dbHelper.getCaption(crmCIRegister.this, "ERRMSG:ENTRYNOTVALID") + strMessages, Toast.LENGTH_LONG).show();
            return;
        }

        // A new record must use a party code not yet present on the server; the query does not
        // filter by company.
        if (intFormEditMode == 0)
        {
            strSqlCommand = "SELECT * FROM crmcustomerinfo WHERE partycode='" + subSqlText(txtPartyCode.getText().toString().trim()) + "'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            if (soSoapObject.getPropertyCount() > 0)
            {
                Toast.makeText(crmCIRegister.this, dbHelper.getCaption(crmCIRegister.this, "ERRMSG:EXISTING") + tvPartyCode.getText().toString(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        strUserdefine = spUserSettings.getString("isExisting", "True");
        // A contact id left in preferences replaces the one loaded with the record or the draft.
        if (!(spUserSettings.getString("strCrmContactItemid", "").equals("")))
        {
            strContactid = spUserSettings.getString("strCrmContactItemid", "");
        }

        // detailSqlcommand holds SQL for the contact row and runs before the customer row is
        // written. When isExisting is not "False", an edit-log id is obtained first and passed
        // along with the contacts table and the contact id. In that case parseInt needs
        // strContactid to be numeric.
        if (!(spUserSettings.getString("detailSqlcommand", "").equals("")))
        {
            int intLogid = 0;
            if (!(strUserdefine.equals("False")))
            {
                intLogid = spSystemProcedure.subEditLog(crmCIRegister.this,0,0,0,"",0,"CRM","CRMCI");
                spSystemProcedure.subEditLog(crmCIRegister.this,intLogid,2,2,"contacts",Integer.parseInt(strContactid),"CRM","CRMCI");
            }

            strSqlCommand = spUserSettings.getString("detailSqlcommand", "");
            spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

            // For "False", the contact row is looked up by name after the command runs, and its
            // itemid becomes the contact id for the customer row.
            if (strUserdefine.equals("False"))
            {
                strSqlCommand = "SELECT itemid FROM contacts WHERE name='" + subSqlText(txtPartyname.getText().toString().trim()) + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(crmCIRegister.this, strSqlCommand);
                if (!(spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")))
                {
                    Toast.makeText(crmCIRegister.this,dbHelper.getCaption(crmCIRegister.this,"ERRMSG:INSERTFAILED") + strMessages,Toast.LENGTH_LONG).show();
                    return;
                }
                strContactid = ((SoapObject) soSoapObject.getProperty(0)).getProperty("itemid").toString().trim();
            }
            else
            {
                // The log id obtained above is passed again once the command has run.
                spSystemProcedure.subEditLog(crmCIRegister.this,intLogid,0,0,"",0,"CRM","CRMCI");
            }
        }

        // Without a contact id the method returns silently, and the wait dialog closes with
        // nothing saved.
        if (strContactid.equals(""))
            return;

        // When the conversion yields an empty string, the date becomes SQL null. COALESCE then
        // keeps the stored date on update and uses the server's current date on insert.
        strDate = spSystemProcedure.dateDMYtoMDY(txtDateRegister.getText().toString().trim());
        if (strDate.equals(""))
            strDate = "null";
        else
            strDate = "'" + strDate + "'";

        if (intFormEditMode == 2)
        {
            // The party code is not part of the update, so it stays fixed once the record exists.
            // Status and lead type are written as position numbers.
            strSqlCommand = "UPDATE crmcustomerinfo SET " +
                    "contactid='"+strContactid+"', " +
                    "salesstaff='"+subSqlText(ddlSalesStaff.getSelectedItem().toString().trim())+"', " +
                    "partyname='"+subSqlText(txtPartyname.getText().toString().trim())+"', " +
                    "status='"+String.valueOf(ddlStatus.getSelectedItemPosition())+"', " +
                    "leadtype='"+String.valueOf(ddlLeadType.getSelectedItemPosition())+"', " +
                    "dateregister=COALESCE("+strDate+", dateregister), " +
                    "media='"+subSqlText(ddlMedia.getSelectedItem().toString().trim())+"', " +
                    "introby='"+subSqlText(txtIntroduceBy.getText().toString().trim())+"', " +
                    "incomegroup='"+subSqlText(ddlIncomeGroup.getSelectedItem().toString().trim())+"', " +
                    "agegroup='"+subSqlText(ddlAgeGroup.getSelectedItem().toString().trim())+"', " +
                    "preference='"+subSqlText(txtPreference.getText().toString().trim())+"', " +
                    "note1='"+subSqlText(ddlNote1.getSelectedItem().toString().trim())+"', " +
                    "note2='"+subSqlText(ddlNote2.getSelectedItem().toString().trim())+"', " +
                    "remarks='"+subSqlText(txtRemarks.getText().toString().trim())+"', " +
                    "dateedit=GETDATE(), " +
                    "oicedit='"+strLoginUserCode+"' " +
                    "WHERE itemid ="+String.valueOf(intCRMPartyid);
        }
        if (intFormEditMode == 0)
        {
            // The insert names no itemid column; the new id is read back by party code below.
            strSqlCommand = "INSERT INTO crmcustomerinfo (compcode, " +
                    "contactid, " +
                    "salesstaff, " +
                    "partyname, " +
                    "partycode, " +
                    "status, " +
                    "leadtype, " +
                    "dateregister, " +
                    "media, " +
                    "introby, " +
                    "incomegroup, " +
                    "agegroup, " +
                    "preference, " +
                    "note1, " +
                    "note2, " +
                    "remarks, " +
                    "dateinput, " +
                    "oicadd) " +
                    "VALUES ('"+strCompcode+"', " +
                    "'"+strContactid+"', " +
                    "'"+subSqlText(ddlSalesStaff.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(txtPartyname.getText().toString().trim())+"', " +
                    "'"+subSqlText(txtPartyCode.getText().toString().trim())+"', " +
                    "'"+String.valueOf(ddlStatus.getSelectedItemPosition())+"', " +
                    "'"+String.valueOf(ddlLeadType.getSelectedItemPosition())+"', " +
                    "COALESCE("+strDate+", GETDATE()), " +
                    "'"+subSqlText(ddlMedia.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(txtIntroduceBy.getText().toString().trim())+"', " +
                    "'"+subSqlText(ddlIncomeGroup.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(ddlAgeGroup.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(txtPreference.getText().toString().trim())+"', " +
                    "'"+subSqlText(ddlNote1.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(ddlNote2.getSelectedItem().toString().trim())+"', " +
                    "'"+subSqlText(txtRemarks.getText().toString().trim())+"', " +
                    "GETDATE()" +
                    ", '"+strLoginUserCode+"')";
        }
        // The result of this call is not read; the reload at the end shows what the server now
        // holds.
        spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        if (intFormEditMode == 0)
        {
            // Because of the duplicate check above, the first row with this code is taken as the
            // record just inserted.
            strSqlCommand = "SELECT * FROM crmcustomerinfo WHERE partycode='"+subSqlText(txtPartyCode.getText().toString().trim())+"'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
            intCRMPartyid = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty("itemid").toString().trim());
        }

        // Stored so that the next onResume loads this record in view mode and other screens see
        // its id.
        spUserSettings.edit().putString("strRegisterStatus", "view").apply();
        spUserSettings.edit().putInt("intCRMPartyid", intCRMPartyid).apply();

        subFormEditMode(1);
        subFormFillDataBind();
    }

    /**
     * Save runs one second after the dialog appears, so the dialog is drawn before the blocking
     * server calls. Setting blnKillRunnable stops a load still queued by onResume from running.
     */
    private void btnSave_setOnClickListener()
    {
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                pdProgressDialog = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        subSave();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Deletes the current record on the server between two requestregister calls and then leaves
     * the screen. The first call returns a log id as text, and the second receives it as a number.
     * The status word is reset to "view" first, so the next load of this screen uses view mode.
     */
    private void subDelete()
    {
        spUserSettings.edit().putString("strRegisterStatus", "view").apply();

        //GENERATE LOG NUMBER
        String strLogid = spSystemProcedure.requestregister(crmCIRegister.this,1,0,"DELETE","","Android","","CRM","CRMCI");
        //DELETE FROM TABLE
        strSqlCommand = "DELETE FROM crmcustomerinfo WHERE itemid=" + intCRMPartyid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        spSystemProcedure.requestregister(crmCIRegister.this,3,Integer.parseInt(strLogid),"","","","","","");

        onBackPressed();
    }

    /**
     * View mode is set first, so no editing control stays enabled while the delete waits in the
     * queue.
     */
    private void btnDelete_setOnClickListener()
    {
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                subFormEditMode(1);
                pdProgressDialog = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        subDelete();
                        blnKillRunnable = false;
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Opens the inquiry screen after one second, passing this class's simple name as "activity".
     * The pending runnable is removed and blnKillRunnable is set, so a queued load cannot run
     * after the new screen starts. The dialog stays open until onResume here dismisses it.
     */
    private void btnInquiry_setOnClickListener()
    {
        btnInquiry.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(crmCIRegister.this, crmCIInquiry.class);
                        intent.putExtra("activity",crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Same pattern as btnInquiry_setOnClickListener, opening crmCINotepad.
     */
    private void btnNotepad_setOnClickListener()
    {
        btnNotepad.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(crmCIRegister.this, crmCINotepad.class);
                        intent.putExtra("activity",crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Same pattern as btnInquiry_setOnClickListener, opening crmCIFileCabinet.
     */
    private void btnFileCabinet_setOnClickListener()
    {
        btnFileCabinet.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(crmCIRegister.this, crmCIFileCabinet.class);
                        intent.putExtra("activity",crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Same pattern as btnInquiry_setOnClickListener, opening crmCIInstruct.
     */
    private void btnSalesOrder_setOnClickListener()
    {
        btnSalesOrder.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(crmCIRegister.this, crmCIInstruct.class);
                        intent.putExtra("activity",crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Same pattern as btnInquiry_setOnClickListener, opening crmCIQuotation.
     */
    private void btnQuotation_setOnClickListener()
    {
        btnQuotation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(crmCIRegister.this, crmCIQuotation.class);
                        intent.putExtra("activity",crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Opens the contact details screen and passes the current mode as a string extra. In new or
     * edit mode, the current form is first written to the local draft table with the record id, so
     * subFormFillDataBindFromLocal can restore it when this screen resumes.
     */
    private void btnViewContact_setOnClickListener()
    {
        btnViewContact.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                blnKillRunnable = true;
                blnProgreeDialog = true;
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCIRegister.this, "",dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        if (intFormEditMode == 2 || intFormEditMode == 0)
                        {
                            // The argument order must match DBHelper.subInsertcustomerInformation;
                            // status and lead type go in as position numbers, like the columns
                            // read back in subFormFillDataBindFromLocal.
                            dbHelper.subInsertcustomerInformation(String.valueOf(intCRMPartyid),txtPartyname.getText().toString().trim(),
                            txtPartyCode.getText().toString().trim(),
                            String.valueOf(ddlStatus.getSelectedItemPosition()),
                            String.valueOf(ddlLeadType.getSelectedItemPosition()),
                            txtDateRegister.getText().toString().trim(),
                            ddlMedia.getSelectedItem().toString().trim(),
                            txtIntroduceBy.getText().toString().trim(),
                            ddlIncomeGroup.getSelectedItem().toString().trim(),
                            ddlAgeGroup.getSelectedItem().toString().trim(),
                            txtPreference.getText().toString().trim(),
                            ddlNote1.getSelectedItem().toString().trim(),
                            ddlNote2.getSelectedItem().toString().trim(),
                            txtRemarks.getText().toString().trim(),
                            strContactid,
                            ddlSalesStaff.getSelectedItem().toString().trim(),
                            "");
                        }

                        Intent intent = new Intent(crmCIRegister.this, ContactInformationDetails.class);
                        intent.putExtra("intFormEditMode", String.valueOf(intFormEditMode)).putExtra("activity", crmCIRegister.this.getClass().getSimpleName());
                        startActivity(intent);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Switches to edit mode without reloading. The status word "edit" makes later resumes restore
     * the form from the local draft table instead of the server.
     */
    private void btnEdit_setOnClickListener()
    {
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                spSystemProcedure.requestregister(crmCIRegister.this, 1, 0, "EDIT", "", "Android", "", "CRM", "CRMCI");
                spUserSettings.edit().putString("strRegisterStatus", "edit").apply();
                blnKillRunnable = true;
                subFormEditMode(2);
            }
        });
    }

    /**
     * Discards the draft: after one second it clears the draft preferences and both local tables,
     * then reloads the saved record from the server.
     */
    private void btnCancel_setOnClickListener()
    {
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                spUserSettings.edit().putString("strRegisterStatus", "view").apply();
                subFormEditMode(1);
                pdProgressDialog = ProgressDialog.show(crmCIRegister.this, "", dbHelper.getCaption(crmCIRegister.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);

                rnbActivityRefresh = new Runnable()
                {
                    public void run()
                    {
                        clearUserDefault();
                        subFormFillDataBind();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * commit writes synchronously, so the keys are gone before subFormFillDataBind runs next.
     * Removing strRegisterStatus makes subCheckStatus fall back to "view", and removing
     * strCrmContactItemid keeps a stale contact id out of subSave.
     */
    private void clearUserDefault()
    {
        spUserSettings.edit().remove("isContactDetailsSave").commit();
        spUserSettings.edit().remove("detailSqlcommand").commit();
        spUserSettings.edit().remove("isExisting").commit();
        spUserSettings.edit().remove("editedName").commit();
        spUserSettings.edit().remove("strRegisterStatus").commit();
        spUserSettings.edit().remove("strCrmContactItemid").commit();
        dbHelper.subDeletecontactInformationDetails();
        dbHelper.subDeletecustomerInformation();
    }

    /**
     * Sets intFormEditMode and enables the controls for that mode. Navigation buttons are enabled
     * only in view mode, the party name field never, and the party code only for new records. The
     * contact button reads EDITCONTACT in new and edit mode and VIEWCONTACT in view mode. Any
     * other value changes the mode field but no controls.
     */
    private void subFormEditMode(int intState)
    {
        intFormEditMode = intState;
        switch (intState)
        {
            case 0: //FOR NEW
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnDelete.setEnabled(false);
                // Cancel stays disabled for new records, so a new draft is left through back
                // rather than reloaded.
                btnCancel.setEnabled(false);
                btnRegister.setEnabled(false);
                btnInquiry.setEnabled(false);
                btnQuotation.setEnabled(false);
                btnSalesOrder.setEnabled(false);
                btnNotepad.setEnabled(false);
                btnFileCabinet.setEnabled(false);
                ddlStatus.setEnabled(true);
                ddlSalesStaff.setEnabled(true);
                txtPartyname.setEnabled(false);
                txtPartyCode.setEnabled(true);
                ddlLeadType.setEnabled(true);
                ddlMedia.setEnabled(true);
                txtDateRegister.setEnabled(true);
                txtIntroduceBy.setEnabled(true);
                ddlIncomeGroup.setEnabled(true);
                ddlAgeGroup.setEnabled(true);
                txtPreference.setEnabled(true);
                ddlNote1.setEnabled(true);
                ddlNote2.setEnabled(true);
                txtRemarks.setEnabled(true);

                btnViewContact.setText(dbHelper.getCaption(crmCIRegister.this, "EDITCONTACT"));
                btnViewContact.setBackgroundColor(Color.parseColor("#ff6600"));
                btnViewContact.setTextColor(Color.WHITE);
                break;
            case 1: //FOR VIEW
                btnSave.setEnabled(false);
                btnEdit.setEnabled(true);
                btnDelete.setEnabled(true);
                btnCancel.setEnabled(false);
                btnRegister.setEnabled(true);
                btnInquiry.setEnabled(true);
                btnQuotation.setEnabled(true);
                btnSalesOrder.setEnabled(true);
                btnNotepad.setEnabled(true);
                btnFileCabinet.setEnabled(true);
                ddlStatus.setEnabled(false);
                ddlSalesStaff.setEnabled(false);
                txtPartyname.setEnabled(false);
                txtPartyCode.setEnabled(false);
                ddlLeadType.setEnabled(false);
                ddlMedia.setEnabled(false);
                txtDateRegister.setEnabled(false);
                txtIntroduceBy.setEnabled(false);
                ddlIncomeGroup.setEnabled(false);
                ddlAgeGroup.setEnabled(false);
                txtPreference.setEnabled(false);
                ddlNote1.setEnabled(false);
                ddlNote2.setEnabled(false);
                txtRemarks.setEnabled(false);

                btnViewContact.setText(dbHelper.getCaption(crmCIRegister.this, "VIEWCONTACT"));
                btnViewContact.setBackgroundColor(Color.parseColor("#b3b3b3"));
                btnViewContact.setTextColor(Color.BLACK);
                break;
            case 2: //FOR EDIT
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnDelete.setEnabled(false);
                btnCancel.setEnabled(true);
                btnRegister.setEnabled(false);
                btnInquiry.setEnabled(false);
                btnQuotation.setEnabled(false);
                btnSalesOrder.setEnabled(false);
                btnNotepad.setEnabled(false);
                btnFileCabinet.setEnabled(false);
                ddlStatus.setEnabled(true);
                ddlSalesStaff.setEnabled(true);
                txtPartyname.setEnabled(false);
                txtPartyCode.setEnabled(false);
                ddlLeadType.setEnabled(true);
                ddlMedia.setEnabled(true);
                txtDateRegister.setEnabled(true);
                txtIntroduceBy.setEnabled(true);
                ddlIncomeGroup.setEnabled(true);
                ddlAgeGroup.setEnabled(true);
                txtPreference.setEnabled(true);
                ddlNote1.setEnabled(true);
                ddlNote2.setEnabled(true);
                txtRemarks.setEnabled(true);

                btnViewContact.setText(dbHelper.getCaption(crmCIRegister.this, "EDITCONTACT"));
                btnViewContact.setBackgroundColor(Color.parseColor("#ff6600"));
                btnViewContact.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Sets button and label captions by key. subSave reuses the label texts as the names of
     * missing fields in its error message.
     */
    private void multiLanguage()
    {
        btnRegister.setText(dbHelper.getCaption(this, "REGISTER"));
        btnInquiry.setText(dbHelper.getCaption(this, "INQUIRY"));
        btnQuotation.setText(dbHelper.getCaption(this, "QUOTATION"));
        btnSalesOrder.setText(dbHelper.getCaption(this, "SALESORDER"));
        btnNotepad.setText(dbHelper.getCaption(this, "NOTEPAD"));
        btnFileCabinet.setText(dbHelper.getCaption(this, "FILECABINET"));
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnDelete.setText(dbHelper.getCaption(this, "DELETE"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        tvStatus.setText(dbHelper.getCaption(this, "STATUS"));
        tvSalesstaff.setText(dbHelper.getCaption(this, "SALESSTAFF"));
        tvPartyName.setText(dbHelper.getCaption(this, "PARTYNAME"));
        tvPartyCode.setText(dbHelper.getCaption(this, "PARTYCODE"));
        tvLeadType.setText(dbHelper.getCaption(this, "LEADTYPE"));
        tvMedia.setText(dbHelper.getCaption(this, "MEDIA"));
        tvDateRegister.setText(dbHelper.getCaption(this, "DATEREGISTER"));
        tvIntroduceBy.setText(dbHelper.getCaption(this, "INTRODUCEBY"));
        tvIncomeGroup.setText(dbHelper.getCaption(this, "INCOMEGROUP"));
        tvAgeGroup.setText(dbHelper.getCaption(this, "AGEGROUP"));
        tvPreference.setText(dbHelper.getCaption(this, "PREFERENCE"));
        tvNote1.setText(dbHelper.getCaption(this, "NOTE1"));
        tvNote2.setText(dbHelper.getCaption(this, "NOTE2"));
        tvRemarks.setText(dbHelper.getCaption(this, "REMARKS"));
    }

    /**
     * Clears every queued callback, including the three-minute loop, and closes the load or save
     * dialog. pdProgressDialogTableBind is left for onResume to dismiss.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        if (pdProgressDialog != null && pdProgressDialog.isShowing())
            pdProgressDialog.dismiss();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Removes only the runnable the field points to at this moment.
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
     * Stops the queued work and leaves with a slide-out animation; subDelete also ends through
     * here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
