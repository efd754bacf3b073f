/*
 * Loads, edits and stages one contact record on an Android screen. Lookup lists and contact rows
 * come through SystemProcedure.subWSSqlDataAdapter, whose SoapObject result holds one child
 * SoapObject per row. onCreate binds views, applies the edit mode from the intent and reads the
 * "spUserSettings" preferences. onResume then posts a delayed runnable that binds the spinners and
 * lookup arrays, after which subCheckStatus decides whether the form is filled from a local draft
 * or from the service. Watchers on the name and code boxes match typed text against the loaded
 * lists and pull in the matching contact. Saving does not send its UPDATE or INSERT text to the
 * service here: it stores it with flags in preferences, writes a draft row through DBHelper and
 * closes the screen.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;

/**
 * Activity whose state is split between instance view references and static fields. The static
 * ones (settings, lookup arrays, watcher flags, SQL text, current item id) live beyond one
 * instance within the process. A new instance therefore starts from what the last one left, until
 * onCreate and the load runnable overwrite it.
 */
public class ContactInformationDetails extends AppCompatActivity {

    /**
     * Local helper created in onCreate. It supplies caption text by key, the
     * contactInformationDetails table read in subCheckStatus, and the draft insert and delete used
     * by save and reset.
     */
    private DBHelper dbHelper;
    /**
     * Static helper for service queries, spinner lookups by value, date conversion and validation.
     * It is replaced with a new instance in each onCreate.
     */
    private static SystemProcedure spSystemProcedure;
    /**
     * Private preferences file "spUserSettings". It is read in onCreate for the party id, company
     * code, current item id and draft flag; subSave writes to it and the reset button removes some
     * of those keys again.
     */
    private static SharedPreferences spUserSettings;

    /**
     * soSoapObject holds the latest query result and sopProperty the current row. Each query
     * overwrites them, so a value taken from them must be used before the next subWSSqlDataAdapter
     * call.
     */
    private static SoapObject soSoapObject, sopProperty;
    /**
     * strItemList is scratch space that each spinner binder replaces with a new array.
     * aryCrmContactcode, aryName and aryCrmContactItemid are filled during the load and read by
     * subCheckCompany. aryName and aryCrmContactItemid are parallel: index i of both comes from
     * the same row.
     */
    private static String[] strItemList, aryCrmContactcode, aryName, aryCrmContactItemid;

    /**
     * The two baselines hold the trimmed box text captured when a programmatic change was
     * swallowed. A later edit starts a lookup only if its trimmed text differs from that baseline.
     */
    private static String strCheckPreNameListen, strCheckPreCodeListen, strSelPreferMailingAddress;
    /**
     * While blnCheckNameListen or blnCheckCodeListen is true, the matching watcher ignores the
     * next change and then clears the flag itself. Set the flag before a setText on txtName or
     * txtContactcode that must not start a lookup.
     */
    private static Boolean blnCheckNameListen, blnCheckCodeListen, blnCompanyNameFocus, blnCompanyCodeFocus;

    /**
     * strCrmContactItemid is the item id of the contact on screen. It is spliced without quotes
     * into the WHERE itemid= clauses of subFormFillDataBind and subSave. strSqlCommand holds the
     * most recent SQL text built by any method.
     */
    private static String strCompcode, strCrmContactItemid, strSqlCommand;
    /**
     * intFormEditMode keeps the mode passed to subFormEditMode (0 create, 1 view, 2 edit).
     * intIndex is a loop counter shared by several methods; after a binder's loop its value marks
     * the spare blank slot.
     */
    private static int intFormEditMode, intIndex, intCRMPartyid;
    /**
     * Copy of the isContactDetailsSave preference taken in onCreate. When true, subCheckStatus
     * fills the form from the local draft table instead of the service.
     */
    private static Boolean blnContactDetailsSave;
    /**
     * Search icons beside the name and code boxes. Each one runs a LIKE query on the typed text
     * and loads the first row returned.
     */
    private ImageButton imgBtnSearchName, imgBtnSearchCode;

    //Layout Controls
    private Spinner ddlAddress4, ddlAddress3, ddlAddress2, ddlAddress1;
    private Spinner ddlTelephone3, ddlTelephone2, ddlTelephone1;
    private Spinner ddlMailMethod, ddlBumiStatus, ddlNationality, ddlMarital, ddlReligion;
    private Spinner ddlEthnic, ddlSex, ddlSalute, ddlDesignation, ddlIndustry;
    private Button btnContactInfo1, btnContactInfo2, btnContactInfo3, btnCancel, btnEdit, btnSave;

    private EditText txtAddress4Line4, txtAddress4Line3, txtAddress4Line2, txtAddress4Line1;
    private EditText txtAddress3Line4, txtAddress3Line3, txtAddress3Line2, txtAddress3Line1;
    private EditText txtAddress2Line4, txtAddress2Line3, txtAddress2Line2, txtAddress2Line1;
    private EditText txtAddress1Line4, txtAddress1Line3, txtAddress1Line2, txtAddress1Line1;
    private EditText txtFax3, txtExt3, txtTelephoneNum3, txtFax2, txtExt2, txtTelephoneNum2;
    private EditText txtFax1, txtExt1, txtTelephoneNum1;
    private EditText txtDateofBirth, txtNric, txtEmail, txtContact, txtBusiness, txtBranch;
    /**
     * txtContactid shows the service itemid and is disabled in every mode set by subFormEditMode.
     * txtName and txtContactcode carry the text watchers registered in onCreate.
     */
    private EditText txtNumUpdate, txtGstRegNum, txtCompanyNum, txtContactid, txtName, txtContactcode;

    private TextView tvPreferredAddress4, tvPreferredAddress3, tvPreferredAddress2, tvPreferredAddress1;
    private TextView tvAddress4, tvAddress3, tvAddress2, tvAddress1, tvFax3, tvExt3, tvTelephoneNum3, tvTelephone3;
    private TextView tvFax2, tvExt2, tvTelephoneNum2, tvTelephone2, tvFax1, tvExt1, tvTelephoneNum1, tvTelephone1;
    private TextView tvMailMethod, tvBumiStatus, tvNationality, tvMarital, tvReligion, tvEthnic, tvSex, tvSalute, tvDateofBirth;
    private TextView tvNric, tvEmail, tvDesignation, tvContact, tvIndustry, tvBusiness, tvBranch, tvNumUpdate, tvGstRegNum;
    private TextView tvCompanyNum, tvContactid, tvName, tvContactcode;

    /**
     * cbxExisting is disabled in every listed mode and is set only by code. It records whether the
     * form currently matches a stored contact, and subSave reads it to choose between UPDATE and
     * INSERT.
     */
    private CheckBox cbxContactisCompany, cbxGstCompany, cbxExisting, cbxPreferredAddress1, cbxPreferredAddress2;
    private CheckBox cbxPreferredAddress3, cbxPreferredAddress4;

    /**
     * Handler created in onResume on the main thread, and replaced by subCheckCompany when it
     * schedules a lookup. Every delayed job in this class is posted through it.
     */
    private Handler hdHandler;
    /**
     * Holds only the most recently posted runnable. removeCallbacks in the lifecycle methods
     * therefore cancels that one and not an earlier one still queued.
     */
    private Runnable rnbActivityRefresh;
    /**
     * pdProgressDialog is replaced each time a delayed job starts, and the job dismisses it when
     * it finishes.
     */
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;
    /**
     * Instance flag set after the first complete load. onResume skips reloading while it is true,
     * so returning to this screen keeps the edits on it; a recreated activity starts with false
     * and loads again.
     */
    private boolean blnFormLoaded;
    /**
     * Static stop flag. onResume clears it and back, pause, stop and destroy set it; only the
     * initial load runnable checks it.
     */
    private static Boolean blnKillRunnable;

    /**
     * Binds views, reads settings, applies the intent's edit mode and registers listeners. Contact
     * and list data are not loaded here; that waits for the runnable posted in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_information_details);

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Each onCreate puts a new SystemProcedure into the static field, replacing the one a
        // previous instance stored.
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Mode 0 is MODE_PRIVATE. The same file name is used later by the save and reset paths.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        // Captions are looked up by key through dbHelper rather than taken from string resources;
        // multiLanguage does the same for the form labels.
        setTitle(dbHelper.getCaption(this, "CUSTOMERINFORMATION"));
        // Each cast assumes the layout id refers to a view of that type; a mismatch throws
        // ClassCastException at this point.
        imgBtnSearchName = (ImageButton) findViewById(R.id.imgBtnSearchName);
        imgBtnSearchCode = (ImageButton) findViewById(R.id.imgBtnSearchCode);

        ddlAddress4 = (Spinner) findViewById(R.id.ddlAddress4);
        ddlAddress3 = (Spinner) findViewById(R.id.ddlAddress3);
        ddlAddress2 = (Spinner) findViewById(R.id.ddlAddress2);
        ddlAddress1 = (Spinner) findViewById(R.id.ddlAddress1);
        ddlTelephone3 = (Spinner) findViewById(R.id.ddlTelephone3);
        ddlTelephone2 = (Spinner) findViewById(R.id.ddlTelephone2);
        ddlTelephone1 = (Spinner) findViewById(R.id.ddlTelephone1);
        ddlMailMethod = (Spinner) findViewById(R.id.ddlMailMethod);
        ddlBumiStatus = (Spinner) findViewById(R.id.ddlBumiStatus);
        ddlNationality = (Spinner) findViewById(R.id.ddlNationality);
        ddlMarital = (Spinner) findViewById(R.id.ddlMarital);
        ddlReligion = (Spinner) findViewById(R.id.ddlReligion);
        ddlEthnic = (Spinner) findViewById(R.id.ddlEthnic);
        ddlSex = (Spinner) findViewById(R.id.ddlSex);
        ddlSalute = (Spinner) findViewById(R.id.ddlSalute);
        ddlDesignation = (Spinner) findViewById(R.id.ddlDesignation);
        ddlIndustry = (Spinner) findViewById(R.id.ddlIndustry);

        btnContactInfo1 = (Button) findViewById(R.id.btnContactInfo1);
        btnContactInfo2 = (Button) findViewById(R.id.btnContactInfo2);
        btnContactInfo3 = (Button) findViewById(R.id.btnContactInfo3);

        txtAddress4Line4 = (EditText) findViewById(R.id.txtAddress4Line4);
        txtAddress4Line3 = (EditText) findViewById(R.id.txtAddress4Line3);
        txtAddress4Line2 = (EditText) findViewById(R.id.txtAddress4Line2);
        txtAddress4Line1 = (EditText) findViewById(R.id.txtAddress4Line1);
        txtAddress3Line4 = (EditText) findViewById(R.id.txtAddress3Line4);
        txtAddress3Line3 = (EditText) findViewById(R.id.txtAddress3Line3);
        txtAddress3Line2 = (EditText) findViewById(R.id.txtAddress3Line2);
        txtAddress3Line1 = (EditText) findViewById(R.id.txtAddress3Line1);
        txtAddress2Line4 = (EditText) findViewById(R.id.txtAddress2Line4);
        txtAddress2Line3 = (EditText) findViewById(R.id.txtAddress2Line3);
        txtAddress2Line2 = (EditText) findViewById(R.id.txtAddress2Line2);
        txtAddress2Line1 = (EditText) findViewById(R.id.txtAddress2Line1);
        txtAddress1Line4 = (EditText) findViewById(R.id.txtAddress1Line4);
        txtAddress1Line3 = (EditText) findViewById(R.id.txtAddress1Line3);
        txtAddress1Line2 = (EditText) findViewById(R.id.txtAddress1Line2);
        txtAddress1Line1 = (EditText) findViewById(R.id.txtAddress1Line1);
        txtFax3 = (EditText) findViewById(R.id.txtFax3);
        txtExt3 = (EditText) findViewById(R.id.txtExt3);
        txtTelephoneNum3 = (EditText) findViewById(R.id.txtTelephoneNum3);
        txtFax2 = (EditText) findViewById(R.id.txtFax2);
        txtExt2 = (EditText) findViewById(R.id.txtExt2);
        txtTelephoneNum2 = (EditText) findViewById(R.id.txtTelephoneNum2);
        txtFax1 = (EditText) findViewById(R.id.txtFax1);
        txtExt1 = (EditText) findViewById(R.id.txtExt1);
        txtTelephoneNum1 = (EditText) findViewById(R.id.txtTelephoneNum1);
        txtDateofBirth = (EditText) findViewById(R.id.txtDateofBirth);
        txtNric = (EditText) findViewById(R.id.txtNric);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtContact = (EditText) findViewById(R.id.txtContact);
        txtBusiness = (EditText) findViewById(R.id.txtBusiness);
        txtBranch = (EditText) findViewById(R.id.txtBranch);
        txtNumUpdate = (EditText) findViewById(R.id.txtNumUpdate);
        txtGstRegNum = (EditText) findViewById(R.id.txtGstRegNum);
        txtCompanyNum = (EditText) findViewById(R.id.txtCompanyNum);
        txtContactid = (EditText) findViewById(R.id.txtContactid);
        txtName = (EditText) findViewById(R.id.txtName);
        txtContactcode = (EditText) findViewById(R.id.txtContactcode);

        cbxPreferredAddress4 = (CheckBox) findViewById(R.id.cbxPreferredAddress4);
        cbxPreferredAddress3 = (CheckBox) findViewById(R.id.cbxPreferredAddress3);
        cbxPreferredAddress2 = (CheckBox) findViewById(R.id.cbxPreferredAddress2);
        cbxPreferredAddress1 = (CheckBox) findViewById(R.id.cbxPreferredAddress1);
        cbxGstCompany = (CheckBox) findViewById(R.id.cbxGstCompany);
        cbxContactisCompany = (CheckBox) findViewById(R.id.cbxContactisCompany);
        cbxExisting = (CheckBox) findViewById(R.id.cbxExisting);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnSave = (Button) findViewById(R.id.btnSave);

        tvPreferredAddress4 = (TextView) findViewById(R.id.tvPreferredAddress4);
        tvPreferredAddress3 = (TextView) findViewById(R.id.tvPreferredAddress3);
        tvPreferredAddress2 = (TextView) findViewById(R.id.tvPreferredAddress2);
        tvPreferredAddress1 = (TextView) findViewById(R.id.tvPreferredAddress1);
        tvAddress4 = (TextView) findViewById(R.id.tvAddress4);
        tvAddress3 = (TextView) findViewById(R.id.tvAddress3);
        tvAddress2 = (TextView) findViewById(R.id.tvAddress2);
        tvAddress1 = (TextView) findViewById(R.id.tvAddress1);
        tvFax3 = (TextView) findViewById(R.id.tvFax3);
        tvExt3 = (TextView) findViewById(R.id.tvExt3);
        tvTelephoneNum3 = (TextView) findViewById(R.id.tvTelephoneNum3);
        tvTelephone3 = (TextView) findViewById(R.id.tvTelephone3);
        tvFax2 = (TextView) findViewById(R.id.tvFax2);
        tvExt2 = (TextView) findViewById(R.id.tvExt2);
        tvTelephoneNum2 = (TextView) findViewById(R.id.tvTelephoneNum2);
        tvTelephone2 = (TextView) findViewById(R.id.tvTelephone2);
        tvFax1 = (TextView) findViewById(R.id.tvFax1);
        tvExt1 = (TextView) findViewById(R.id.tvExt1);
        tvTelephoneNum1 = (TextView) findViewById(R.id.tvTelephoneNum1);
        tvTelephone1 = (TextView) findViewById(R.id.tvTelephone1);
        tvMailMethod = (TextView) findViewById(R.id.tvMailMethod);
        tvBumiStatus = (TextView) findViewById(R.id.tvBumiStatus);
        tvNationality = (TextView) findViewById(R.id.tvNationality);
        tvMarital = (TextView) findViewById(R.id.tvMarital);
        tvReligion = (TextView) findViewById(R.id.tvReligion);
        tvEthnic = (TextView) findViewById(R.id.tvEthnic);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvSalute = (TextView) findViewById(R.id.tvSalute);
        tvDateofBirth = (TextView) findViewById(R.id.tvDateofBirth);
        tvNric = (TextView) findViewById(R.id.tvNric);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvDesignation = (TextView) findViewById(R.id.tvDesignation);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvIndustry = (TextView) findViewById(R.id.tvIndustry);
        tvBusiness = (TextView) findViewById(R.id.tvBusiness);
        tvBranch = (TextView) findViewById(R.id.tvBranch);
        tvNumUpdate = (TextView) findViewById(R.id.tvNumUpdate);
        tvGstRegNum = (TextView) findViewById(R.id.tvGstRegNum);
        tvCompanyNum = (TextView) findViewById(R.id.tvCompanyNum);
        tvContactid = (TextView) findViewById(R.id.tvContactid);
        tvName = (TextView) findViewById(R.id.tvName);
        tvContactcode = (TextView) findViewById(R.id.tvContactcode);

        // When a key is absent the defaults apply: 0 for the party id, an empty string for the
        // company code and item id, and false for the draft flag.
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);
        strCompcode = spUserSettings.getString("strCompcode", "");
        strCrmContactItemid = spUserSettings.getString("strCrmContactItemid", "");
        blnContactDetailsSave = spUserSettings.getBoolean("isContactDetailsSave", false);
        // The intent must carry intFormEditMode as a decimal string, because Integer.parseInt
        // throws NumberFormatException on null or non-numeric text. This call comes after the view
        // binding because subFormEditMode enables and disables those views.
        subFormEditMode(Integer.parseInt(getIntent().getStringExtra("intFormEditMode")));

        // Both flags start true, so the first change on each box is swallowed and only records the
        // baseline. That first change may come from the form fill or from the user's first
        // keystroke.
        blnCheckNameListen = true;
        blnCheckCodeListen = true;
        // Example: the fill sets the name to "ACME", and afterTextChanged sees the flag, clears it
        // and records "ACME". If the user then types "ACME B", onTextChanged finds it differs from
        // the baseline and calls subCheckCompany(0). Erasing back to "ACME" matches the baseline
        // and starts nothing, because the baseline changes only when a change is swallowed.
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (blnCheckNameListen.equals(true)) {
                    return;
                }
                if (strCheckPreNameListen.equals(txtName.getText().toString().trim())) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A set flag means the change is programmatic. The flag is not cleared here but in
                // afterTextChanged, which runs after this method for the same change.
                if (blnCheckNameListen.equals(true)) {
                    return;
                }
                // Both sides are trimmed, so adding only leading or trailing spaces to the
                // baseline text does not start a lookup.
                if (strCheckPreNameListen.equals(txtName.getText().toString().trim())) {
                    return;
                }
                // Runs on each edit that differs from the baseline, including partial typing.
                // subCheckCompany schedules a lookup only when the whole text equals a loaded
                // name, ignoring case.
                subCheckCompany(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A swallowed change ends here: the flag is cleared and the trimmed text becomes
                // the baseline that later edits are compared with.
                if (blnCheckNameListen.equals(true)) {
                    blnCheckNameListen = false;
                    strCheckPreNameListen = txtName.getText().toString().trim();
                    return;
                }
                if (strCheckPreNameListen.equals(txtName.getText().toString().trim())) {
                    return;
                }
            }
        });

        txtContactcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (blnCheckCodeListen.equals(true)) {
                    return;
                }
                if (strCheckPreCodeListen.equals(txtContactcode.getText().toString().trim())) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same guard as the name watcher. A programmatic code change is ignored until
                // afterTextChanged clears the flag.
                if (blnCheckCodeListen.equals(true)) {
                    return;
                }
                if (strCheckPreCodeListen.equals(txtContactcode.getText().toString().trim())) {
                    return;
                }
                // Same rules as the name watcher, but the code is matched against
                // aryCrmContactcode. When nothing matches, the typed code is left in the box.
                subCheckCompany(1);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code set by subFormFillDataBind or by subCheckCompany's name branch raises this
                // flag first, so that change is recorded here as the code baseline.
                if (blnCheckCodeListen.equals(true)) {
                    blnCheckCodeListen = false;
                    strCheckPreCodeListen = txtContactcode.getText().toString().trim();
                    return;
                }
                if (strCheckPreCodeListen.equals(txtContactcode.getText().toString().trim())) {
                    return;
                }
            }
        });

        // Listeners are registered once per instance. Their handlers post work through hdHandler,
        // which exists once onResume has run.
        btnCancel_setOnClickListener();
        btnSave_setOnClickListener();

        // For user clicks, these four listeners make the preferred-address boxes act like a radio
        // group: checking one clears the others. Unchecking the checked box leaves all four clear,
        // and subSave's validation reports that case.
        cbxPreferredAddress1_setOnClickListener();
        cbxPreferredAddress2_setOnClickListener();
        cbxPreferredAddress3_setOnClickListener();
        cbxPreferredAddress4_setOnClickListener();

        imgBtnName_setOnClickListener();
        imgBtnCode_setOnClickListener();
    }

    /**
     * Runs inside the load runnable before subCheckStatus. The lookup arrays feed the text
     * watchers, and the adapters must be in place because subCheckStatus and subFormFillDataBind
     * then select spinner items by value. Twelve of the binders make a service call; mail method
     * and bumi status are built from captions.
     */
    private void subDdlDataFill() {
        multiLanguage();
        ddlContactCodeDataBinding();
        ddlNameDataBinding();
        ddlDesignationDataBinding();
        ddlIndustryDataBinding();
        ddlSaluteDataBinding();
        ddlSexDataBinding();
        ddlEthnicDataBinding();
        ddlReligionDataBinding();
        ddlMaritalDataBinding();
        ddlNationalityDataBinding();
        ddlAddressTypeDataBinding();
        ddlTel1typeDataBinding();
        ddlMailMethodDataBinding();
        ddlBumiStatusDataBinding();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so that a load posted below may run even if an earlier pause set
        // the flag.
        blnKillRunnable = false;
        // A Handler made here binds to the main thread's looper, so the runnables posted through
        // it run on the UI thread and may update views directly.
        hdHandler = new Handler();
        // After one complete load, the form keeps its current contents across pause and resume.
        // Only an instance that has not finished loading posts the load again.
        if (blnFormLoaded) {
            return;
        }
        // The dialog shows now and the runnable dismisses it after loading, so it covers both the
        // one-second wait and the binding. Being cancelable lets the user hide it, but that does
        // not stop the pending runnable.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        rnbActivityRefresh = new Runnable() {
            public void run() {
                // If a lifecycle method has set the stop flag, the load is skipped and
                // blnFormLoaded stays false. The next onResume then posts the load again.
                if (blnKillRunnable) {
                    return;
                }
                subDdlDataFill();
                subCheckStatus();
                blnFormLoaded = true;
                pdProgressDialog.dismiss();
            }
        };
        // A 1000 ms delay on the main looper; the search, save and reset buttons and the watchers'
        // lookups post their work with the same delay.
        hdHandler.postDelayed(rnbActivityRefresh, 1000L);
    }

    /**
     * Chooses where the form's contents come from. A staged draft wins, because it is tested
     * first; otherwise create mode gets blank fields with address 1 preferred, and view or edit
     * mode loads strCrmContactItemid from the service.
     */
    private void subCheckStatus() {
        if (blnContactDetailsSave.equals(true)) {
            strSqlCommand = "SELECT * FROM contactInformationDetails";
            // Reads every row of the local draft table. Each row overwrites the same fields, so if
            // there are several rows the last one read stays on screen; the cursor is closed after
            // the loop.
            Cursor crcContactInfo = dbHelper.getReadableDatabase().rawQuery(strSqlCommand, null);
            crcContactInfo.moveToFirst();
            while (crcContactInfo.isAfterLast() == false) {
                txtContactid.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("itemid")));
                txtContactcode.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("code")));
                txtName.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("name")));
                // The draft stores booleans as the "True" or "False" strings that subSave
                // produces. Boolean.parseBoolean ignores case, so "True" checks the box and any
                // other text clears it.
                cbxContactisCompany.setChecked(Boolean.parseBoolean(crcContactInfo.getString(crcContactInfo.getColumnIndex("iscompany"))));
                txtContact.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("contact")));
                txtBranch.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("branch")));
                // Spinner values are stored as item text and turned back into positions by
                // subSpinnerFindItemByValue against the lists bound in this load.
                ddlDesignation.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlDesignation, crcContactInfo.getString(crcContactInfo.getColumnIndex("designate"))));
                txtBusiness.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("business")));
                ddlIndustry.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlIndustry, crcContactInfo.getString(crcContactInfo.getColumnIndex("industry"))));
                ddlSalute.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSalute, crcContactInfo.getString(crcContactInfo.getColumnIndex("salute"))));
                txtNric.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("nric")));
                ddlEthnic.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlEthnic, crcContactInfo.getString(crcContactInfo.getColumnIndex("ethnic"))));
                ddlSex.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSex, crcContactInfo.getString(crcContactInfo.getColumnIndex("sex"))));
                ddlMarital.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlMarital, crcContactInfo.getString(crcContactInfo.getColumnIndex("marital"))));
                ddlNationality.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNationality, crcContactInfo.getString(crcContactInfo.getColumnIndex("nationality"))));
                // Bumi status and mail method are stored as positions, not text, so the stored
                // number is used directly as the selection. For example, a stored 1 selects the
                // second bumi entry, the CONTACTBUMI caption.
                ddlBumiStatus.setSelection(crcContactInfo.getInt(crcContactInfo.getColumnIndex("bumistt")));
                ddlReligion.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlReligion, crcContactInfo.getString(crcContactInfo.getColumnIndex("religion"))));
                // The birth date goes back exactly as stored. The draft keeps the box text in
                // day-month-year form, not the month-day-year value used in the SQL.
                txtDateofBirth.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("datebirth")));
                txtEmail.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("email")));
                // addressmail is stored as an int from 1 to 4: the matching box is checked and the
                // other three cleared. Any other value leaves the boxes as they were.
                switch (crcContactInfo.getInt(crcContactInfo.getColumnIndex("addressmail"))) {
                    case 1:
                        cbxPreferredAddress1.setChecked(true);
                        cbxPreferredAddress2.setChecked(false);
                        cbxPreferredAddress3.setChecked(false);
                        cbxPreferredAddress4.setChecked(false);
                        break;
                    case 2:
                        cbxPreferredAddress1.setChecked(false);
                        cbxPreferredAddress2.setChecked(true);
                        cbxPreferredAddress3.setChecked(false);
                        cbxPreferredAddress4.setChecked(false);
                        break;
                    case 3:
                        cbxPreferredAddress1.setChecked(false);
                        cbxPreferredAddress2.setChecked(false);
                        cbxPreferredAddress3.setChecked(true);
                        cbxPreferredAddress4.setChecked(false);
                        break;
                    case 4:
                        cbxPreferredAddress1.setChecked(false);
                        cbxPreferredAddress2.setChecked(false);
                        cbxPreferredAddress3.setChecked(false);
                        cbxPreferredAddress4.setChecked(true);
                        break;
                }
                ddlTelephone1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone1, crcContactInfo.getString(crcContactInfo.getColumnIndex("tel1type"))));
                ddlTelephone2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone2, crcContactInfo.getString(crcContactInfo.getColumnIndex("tel2type"))));
                ddlTelephone3.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone3, crcContactInfo.getString(crcContactInfo.getColumnIndex("tel3type"))));
                txtTelephoneNum1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel1num")));
                txtTelephoneNum2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel2num")));
                txtTelephoneNum3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel3num")));
                txtExt1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel1ext")));
                txtExt2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel2ext")));
                txtExt3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("tel3ext")));
                txtFax1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("fax1")));
                txtFax2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("fax2")));
                txtFax3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("fax3")));
                ddlAddress1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress1, crcContactInfo.getString(crcContactInfo.getColumnIndex("add1type"))));
                ddlAddress2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress2, crcContactInfo.getString(crcContactInfo.getColumnIndex("add2type"))));
                ddlAddress3.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress3, crcContactInfo.getString(crcContactInfo.getColumnIndex("add3type"))));
                ddlAddress4.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress4, crcContactInfo.getString(crcContactInfo.getColumnIndex("add4type"))));
                txtAddress1Line1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add1line1")));
                txtAddress1Line2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add1line2")));
                txtAddress1Line3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add1line3")));
                txtAddress1Line4.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add1line4")));
                txtAddress2Line1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add2line1")));
                txtAddress2Line2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add2line2")));
                txtAddress2Line3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add2line3")));
                txtAddress2Line4.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add2line4")));
                txtAddress3Line1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add3line1")));
                txtAddress3Line2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add3line2")));
                txtAddress3Line3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add3line3")));
                txtAddress3Line4.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add3line4")));
                txtAddress4Line1.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add4line1")));
                txtAddress4Line2.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add4line2")));
                txtAddress4Line3.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add4line3")));
                txtAddress4Line4.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("add4line4")));
                // Mail method is another stored position: 0 to 2 are the three methods and 3 is
                // the blank entry.
                ddlMailMethod.setSelection(crcContactInfo.getInt(crcContactInfo.getColumnIndex("mailmethod")));
                cbxGstCompany.setChecked(Boolean.parseBoolean(crcContactInfo.getString(crcContactInfo.getColumnIndex("gstcompany"))));
                txtCompanyNum.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("companyno")));
                txtGstRegNum.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("gstregisternum")));
                txtNumUpdate.setText(crcContactInfo.getString(crcContactInfo.getColumnIndex("gstnumupdate")));
                crcContactInfo.moveToNext();
            }
            crcContactInfo.close();
        } else if (intFormEditMode == 0) {
            cbxPreferredAddress1.setChecked(true);
        } else {
            // View and edit modes without a draft load the record named by strCrmContactItemid
            // from the service.
            subFormFillDataBind();
        }
    }

    /**
     * Loads one contact by item id through subWSSqlDataAdapter, copies its fields onto the form
     * and sets Existing to show whether the id was found. It is called from the initial load, both
     * search buttons, the reset button and subGetContactID, so the spinners must already be bound.
     */
    private void subFormFillDataBind() {
        if (blnCheckNameListen.equals(false)) { // Keep the text watcher from re-checking the name filled in below
            blnCheckNameListen = true;
        }
        if (blnCheckCodeListen.equals(false)) { // Keep the text watcher from re-checking the code filled in below
            blnCheckCodeListen = true;
        }

        // The id goes in without quotes, so the query compares itemid with the id text as written.
        // With no row, Existing is cleared and the fields keep what they held; the watcher flags
        // set above also stay true, so the next change on each box is swallowed.
        strSqlCommand = "SELECT * FROM contacts WHERE itemid=" + strCrmContactItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (soSoapObject.getPropertyCount() == 0) {
            cbxExisting.setChecked(false);
            return;
        }
        // Only the first returned row is used.
        sopProperty = (SoapObject) soSoapObject.getProperty(0);

        // A found row checks Existing, which makes a later subSave build an UPDATE for this item
        // id instead of an INSERT.
        cbxExisting.setChecked(true);

        // Code and name are set after the flags were raised. Each setText is swallowed by its
        // watcher and becomes the new baseline, so it does not start subCheckCompany, which could
        // lead back into this method.
        txtContactcode.setText(sopProperty.getProperty("code").toString().trim());
        txtContactid.setText(sopProperty.getProperty("itemid").toString().trim());
        txtName.setText(sopProperty.getProperty("name").toString().trim());
        cbxContactisCompany.setChecked(Boolean.parseBoolean(sopProperty.getProperty("iscompany").toString().trim()));
        txtCompanyNum.setText(sopProperty.getProperty("companyno").toString().trim());
        txtGstRegNum.setText(sopProperty.getProperty("gstregisternum").toString().trim());
        // Optional properties such as gstnumupdate, branch and datebirth are tested with
        // subSoapObjectFindProperty first, and a missing date clears its box. Properties read
        // without that test are taken as present in the row.
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "gstnumupdate")) {
            // Service dates are turned into day-month-year text by dateSoapObjectTODMY, the form
            // that subSave checks with isDateDMY.
            txtNumUpdate.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("gstnumupdate").toString()));
        } else {
            txtNumUpdate.setText("");
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "branch")) {
            txtBranch.setText(sopProperty.getProperty("branch").toString().trim());
        } else {
            txtBranch.setText("");
        }
        txtBusiness.setText(sopProperty.getProperty("business").toString().trim());
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "industry")) {
            // The spinner is moved only when the value is found (a result of 0 or more). An
            // unknown value leaves it where it was: on the blank item after a fresh bind, or on
            // the previous contact's choice after an earlier fill.
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlIndustry, sopProperty.getProperty("industry").toString().trim()) >= 0) {
                ddlIndustry.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlIndustry, sopProperty.getProperty("industry").toString().trim()));
            }
        }
        txtContact.setText(sopProperty.getProperty("contact").toString().trim());
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "designate")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlDesignation, sopProperty.getProperty("designate").toString().trim()) >= 0) {
                ddlDesignation.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlDesignation, sopProperty.getProperty("designate").toString().trim()));
            }
        }
        txtEmail.setText(sopProperty.getProperty("email").toString().trim());
        txtNric.setText(sopProperty.getProperty("nric").toString().trim());
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datebirth")) {
            txtDateofBirth.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datebirth").toString()));
        } else {
            txtDateofBirth.setText("");
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "salute")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlSalute, sopProperty.getProperty("salute").toString().trim()) >= 0) {
                ddlSalute.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSalute, sopProperty.getProperty("salute").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "sex")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlSex, sopProperty.getProperty("sex").toString().trim()) >= 0) {
                ddlSex.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlSex, sopProperty.getProperty("sex").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "ethnic")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlEthnic, sopProperty.getProperty("ethnic").toString().trim()) >= 0) {
                ddlEthnic.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlEthnic, sopProperty.getProperty("ethnic").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "religion")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlReligion, sopProperty.getProperty("religion").toString().trim()) >= 0) {
                ddlReligion.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlReligion, sopProperty.getProperty("religion").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "marital")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlMarital, sopProperty.getProperty("marital").toString().trim()) >= 0) {
                ddlMarital.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlMarital, sopProperty.getProperty("marital").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "nationality")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlNationality, sopProperty.getProperty("nationality").toString().trim()) >= 0) {
                ddlNationality.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlNationality, sopProperty.getProperty("nationality").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "bumistt")) {
            // bumistt arrives as a position number. Integer.parseInt needs a decimal string, and
            // the result is used directly as the spinner position.
            ddlBumiStatus.setSelection(Integer.parseInt(sopProperty.getProperty("bumistt").toString().trim()));
        }
        // Unlike bumistt, mailmethod and gstcompany are read without a presence test; mailmethod
        // is a position and gstcompany goes through Boolean.parseBoolean.
        ddlMailMethod.setSelection(Integer.parseInt(sopProperty.getProperty("mailmethod").toString().trim()));
        cbxGstCompany.setChecked(Boolean.parseBoolean(sopProperty.getProperty("gstcompany").toString().trim()));
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "tel1type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone1, sopProperty.getProperty("tel1type").toString().trim()) >= 0) {
                ddlTelephone1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone1, sopProperty.getProperty("tel1type").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "tel2type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone2, sopProperty.getProperty("tel2type").toString().trim()) >= 0) {
                ddlTelephone2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone2, sopProperty.getProperty("tel2type").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "tel3type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone3, sopProperty.getProperty("tel3type").toString().trim()) >= 0) {
                ddlTelephone3.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlTelephone3, sopProperty.getProperty("tel3type").toString().trim()));
            }
        }
        txtTelephoneNum1.setText(sopProperty.getProperty("tel1num").toString().trim());
        txtTelephoneNum2.setText(sopProperty.getProperty("tel2num").toString().trim());
        txtTelephoneNum3.setText(sopProperty.getProperty("tel3num").toString().trim());
        txtExt1.setText(sopProperty.getProperty("tel1ext").toString().trim());
        txtExt2.setText(sopProperty.getProperty("tel2ext").toString().trim());
        txtExt3.setText(sopProperty.getProperty("tel3ext").toString().trim());
        txtFax1.setText(sopProperty.getProperty("fax1").toString().trim());
        txtFax2.setText(sopProperty.getProperty("fax2").toString().trim());
        txtFax3.setText(sopProperty.getProperty("fax3").toString().trim());
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "add1type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlAddress1, sopProperty.getProperty("add1type").toString().trim()) >= 0) {
                ddlAddress1.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress1, sopProperty.getProperty("add1type").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "add2type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlAddress2, sopProperty.getProperty("add2type").toString().trim()) >= 0) {
                ddlAddress2.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress2, sopProperty.getProperty("add2type").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "add3type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlAddress3, sopProperty.getProperty("add3type").toString().trim()) >= 0) {
                ddlAddress3.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress3, sopProperty.getProperty("add3type").toString().trim()));
            }
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "add4type")) {
            if (spSystemProcedure.subSpinnerFindItemByValue(ddlAddress4, sopProperty.getProperty("add4type").toString().trim()) >= 0) {
                ddlAddress4.setSelection(spSystemProcedure.subSpinnerFindItemByValue(ddlAddress4, sopProperty.getProperty("add4type").toString().trim()));
            }
        }
        // Here addressmail is compared as text. "1" to "4" check one box and clear the rest; any
        // other text leaves the boxes unchanged, possibly still showing a previous contact's
        // choice.
        switch (sopProperty.getProperty("addressmail").toString().trim()) {
            case "1":
                cbxPreferredAddress1.setChecked(true);
                cbxPreferredAddress2.setChecked(false);
                cbxPreferredAddress3.setChecked(false);
                cbxPreferredAddress4.setChecked(false);
                break;
            case "2":
                cbxPreferredAddress1.setChecked(false);
                cbxPreferredAddress2.setChecked(true);
                cbxPreferredAddress3.setChecked(false);
                cbxPreferredAddress4.setChecked(false);
                break;
            case "3":
                cbxPreferredAddress1.setChecked(false);
                cbxPreferredAddress2.setChecked(false);
                cbxPreferredAddress3.setChecked(true);
                cbxPreferredAddress4.setChecked(false);
                break;
            case "4":
                cbxPreferredAddress1.setChecked(false);
                cbxPreferredAddress2.setChecked(false);
                cbxPreferredAddress3.setChecked(false);
                cbxPreferredAddress4.setChecked(true);
                break;
        }
        // The sixteen address lines are copied as trimmed text with no presence test, so the row
        // must contain every add1line1 to add4line4 property.
        txtAddress1Line1.setText(sopProperty.getProperty("add1line1").toString().trim());
        txtAddress1Line2.setText(sopProperty.getProperty("add1line2").toString().trim());
        txtAddress1Line3.setText(sopProperty.getProperty("add1line3").toString().trim());
        txtAddress1Line4.setText(sopProperty.getProperty("add1line4").toString().trim());
        txtAddress2Line1.setText(sopProperty.getProperty("add2line1").toString().trim());
        txtAddress2Line2.setText(sopProperty.getProperty("add2line2").toString().trim());
        txtAddress2Line3.setText(sopProperty.getProperty("add2line3").toString().trim());
        txtAddress2Line4.setText(sopProperty.getProperty("add2line4").toString().trim());
        txtAddress3Line1.setText(sopProperty.getProperty("add3line1").toString().trim());
        txtAddress3Line2.setText(sopProperty.getProperty("add3line2").toString().trim());
        txtAddress3Line3.setText(sopProperty.getProperty("add3line3").toString().trim());
        txtAddress3Line4.setText(sopProperty.getProperty("add3line4").toString().trim());
        txtAddress4Line1.setText(sopProperty.getProperty("add4line1").toString().trim());
        txtAddress4Line2.setText(sopProperty.getProperty("add4line2").toString().trim());
        txtAddress4Line3.setText(sopProperty.getProperty("add4line3").toString().trim());
        txtAddress4Line4.setText(sopProperty.getProperty("add4line4").toString().trim());
    }

    /**
     * Validates the form, builds the SQL text for the contacts table and stages it instead of
     * running it. The statement and flags go to preferences, the field values go to the local
     * draft through dbHelper, and then the screen closes. It runs inside the save runnable, so its
     * Toast and view reads happen on the main thread.
     */
    private void subSave() {
        // errMsg collects the on-screen label of each failing field, each with a leading space.
        // For example, a blank name plus a bad birth date gives the name label then the birth-date
        // label, shown after the ERRMSG:ENTRYNOTVALID caption in a long Toast.
        String errMsg = "";
        if (txtName.getText().toString().trim().equals("")) {
            errMsg = " " + tvName.getText().toString();
        }
        // Both dates are optional: an empty box passes, and only non-empty text must satisfy
        // isDateDMY.
        if (!txtDateofBirth.getText().toString().trim().equals("")) {
            if (!spSystemProcedure.isDateDMY(txtDateofBirth.getText().toString().trim())) {
                errMsg = errMsg + " " + tvDateofBirth.getText().toString();
            }
        }
        if (!txtNumUpdate.getText().toString().trim().equals("")) {
            if (!spSystemProcedure.isDateDMY(txtNumUpdate.getText().toString().trim())) {
                errMsg = errMsg + " " + tvNumUpdate.getText().toString();
            }
        }
        // This happens when the user unchecks the only checked box, since the click listeners
        // clear the others only when one is checked. The label of address 1 stands for the whole
        // group in the message.
        if (!cbxPreferredAddress1.isChecked() && !cbxPreferredAddress2.isChecked() && !cbxPreferredAddress3.isChecked() && !cbxPreferredAddress4.isChecked()) {
            errMsg = errMsg + " " + tvPreferredAddress1.getText().toString().trim();
        }
        // Any failure stops the save before anything is stored, leaving the form open for
        // correction.
        if (!errMsg.equals("")) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + errMsg, Toast.LENGTH_LONG).show();
            return;
        }

        // The || stops at the first field for which subIllegalCharacter returns true, in the order
        // name, company number, code; a true result abandons the save.
        if (spSystemProcedure.subIllegalCharacter(this, txtName, tvName) || spSystemProcedure.subIllegalCharacter(this, txtCompanyNum, tvCompanyNum) || spSystemProcedure.subIllegalCharacter(this, txtContactcode, tvContactcode)) {
            return;
        }

        String isExisting, subContactisACompany, subGstCompany, subPreferredMailingAddress, subDateOfBirth, subGstUpdateDate;
        // isExisting starts as "True" and changes to "False" only on the INSERT branch, so it
        // records which statement was built.
        isExisting = "True";
        if (cbxContactisCompany.isChecked()) {
            subContactisACompany = "True";
        } else {
            subContactisACompany = "False";
        }
        if (cbxGstCompany.isChecked()) {
            subGstCompany = "True";
        } else {
            subGstCompany = "False";
        }
        // Starts at "1", and each later checked box overrides it, so the highest checked number
        // wins; for example, boxes 2 and 4 both checked give "4".
        subPreferredMailingAddress = "1";
        if (cbxPreferredAddress2.isChecked()) {
            subPreferredMailingAddress = "2";
        }
        if (cbxPreferredAddress3.isChecked()) {
            subPreferredMailingAddress = "3";
        }
        if (cbxPreferredAddress4.isChecked()) {
            subPreferredMailingAddress = "4";
        }
        // Dates go from day-month-year to month-day-year for the SQL. An empty result becomes the
        // bare keyword null, so the column gets SQL NULL rather than an empty string; otherwise
        // the value is wrapped in single quotes.
        subDateOfBirth = spSystemProcedure.dateDMYtoMDY(txtDateofBirth.getText().toString().trim());
        if (subDateOfBirth.equals("")) {
            subDateOfBirth = "null";
        } else {
            subDateOfBirth = "'" + subDateOfBirth + "'";
        }
        subGstUpdateDate = spSystemProcedure.dateDMYtoMDY(txtNumUpdate.getText().toString().trim());
        if (subGstUpdateDate.equals("")) {
            subGstUpdateDate = "null";
        } else {
            subGstUpdateDate = "'" + subGstUpdateDate + "'";
        }
        // Existing decides the statement: an UPDATE of the row whose itemid equals
        // strCrmContactItemid, or an INSERT. Text goes through sqlText to double apostrophes,
        // bumistt and mailmethod are written as selected positions, and the two flags as "True" or
        // "False".
        if (cbxExisting.isChecked()) {
            strSqlCommand = "UPDATE contacts SET " +
                    "code='" + sqlText(txtContactcode.getText().toString().trim()) + "', " +
                    "name='" + sqlText(txtName.getText().toString().trim()) + "', " +
                    "iscompany='" + subContactisACompany + "', " +
                    "branch='" + sqlText(txtBranch.getText().toString().trim()) + "', " +
                    "salute='" + sqlText(ddlSalute.getSelectedItem().toString().trim()) + "', " +
                    "nric='" + sqlText(txtNric.getText().toString().trim()) + "', " +
                    "datebirth=" + subDateOfBirth + ", " +
                    "email='" + sqlText(txtEmail.getText().toString().trim()) + "', " +
                    "business='" + sqlText(txtBusiness.getText().toString().trim()) + "', " +
                    "industry='" + sqlText(ddlIndustry.getSelectedItem().toString().trim()) + "', " +
                    "designate='" + sqlText(ddlDesignation.getSelectedItem().toString().trim()) + "', " +
                    "contact='" + sqlText(txtContact.getText().toString().trim()) + "', " +
                    "ethnic='" + sqlText(ddlEthnic.getSelectedItem().toString().trim()) + "', " +
                    "religion='" + sqlText(ddlReligion.getSelectedItem().toString().trim()) + "', " +
                    "sex='" + sqlText(ddlSex.getSelectedItem().toString().trim()) + "', " +
                    "marital='" + sqlText(ddlMarital.getSelectedItem().toString().trim()) + "', " +
                    "nationality='" + sqlText(ddlNationality.getSelectedItem().toString().trim()) + "', " +
                    "bumistt='" + String.valueOf(ddlBumiStatus.getSelectedItemPosition()) + "', " +
                    "mailmethod='" + String.valueOf(ddlMailMethod.getSelectedItemPosition()) + "', " +
                    "tel1type='" + sqlText(ddlTelephone1.getSelectedItem().toString().trim()) + "', " +
                    "tel2type='" + sqlText(ddlTelephone2.getSelectedItem().toString().trim()) + "', " +
                    "tel3type='" + sqlText(ddlTelephone3.getSelectedItem().toString().trim()) + "', " +
                    "tel1num='" + sqlText(txtTelephoneNum1.getText().toString().trim()) + "', " +
                    "tel2num='" + sqlText(txtTelephoneNum2.getText().toString().trim()) + "', " +
                    "tel3num='" + sqlText(txtTelephoneNum3.getText().toString().trim()) + "', " +
                    "tel1ext='" + sqlText(txtExt1.getText().toString().trim()) + "', " +
                    "tel2ext='" + sqlText(txtExt2.getText().toString().trim()) + "', " +
                    "tel3ext='" + sqlText(txtExt3.getText().toString().trim()) + "', " +
                    "fax1='" + sqlText(txtFax1.getText().toString().trim()) + "', " +
                    "fax2='" + sqlText(txtFax2.getText().toString().trim()) + "', " +
                    "fax3='" + sqlText(txtFax3.getText().toString().trim()) + "', " +
                    "add1type='" + sqlText(ddlAddress1.getSelectedItem().toString().trim()) + "', " +
                    "add1line1='" + sqlText(txtAddress1Line1.getText().toString().trim()) + "', " +
                    "add1line2='" + sqlText(txtAddress1Line2.getText().toString().trim()) + "', " +
                    "add1line3='" + sqlText(txtAddress1Line3.getText().toString().trim()) + "', " +
                    "add1line4='" + sqlText(txtAddress1Line4.getText().toString().trim()) + "', " +
                    "add2type='" + sqlText(ddlAddress2.getSelectedItem().toString().trim()) + "', " +
                    "add2line1='" + sqlText(txtAddress2Line1.getText().toString().trim()) + "', " +
                    "add2line2='" + sqlText(txtAddress2Line2.getText().toString().trim()) + "', " +
                    "add2line3='" + sqlText(txtAddress2Line3.getText().toString().trim()) + "', " +
                    "add2line4='" + sqlText(txtAddress2Line4.getText().toString().trim()) + "', " +
                    "add3type='" + sqlText(ddlAddress3.getSelectedItem().toString().trim()) + "', " +
                    "add3line1='" + sqlText(txtAddress3Line1.getText().toString().trim()) + "', " +
                    "add3line2='" + sqlText(txtAddress3Line2.getText().toString().trim()) + "', " +
                    "add3line3='" + sqlText(txtAddress3Line3.getText().toString().trim()) + "', " +
                    "add3line4='" + sqlText(txtAddress3Line4.getText().toString().trim()) + "', " +
                    "add4type='" + sqlText(ddlAddress4.getSelectedItem().toString().trim()) + "', " +
                    "add4line1='" + sqlText(txtAddress4Line1.getText().toString().trim()) + "', " +
                    "add4line2='" + sqlText(txtAddress4Line2.getText().toString().trim()) + "', " +
                    "add4line3='" + sqlText(txtAddress4Line3.getText().toString().trim()) + "', " +
                    "add4line4='" + sqlText(txtAddress4Line4.getText().toString().trim()) + "', " +
                    "addressmail='" + subPreferredMailingAddress + "', " +
                    "companyno='" + sqlText(txtCompanyNum.getText().toString().trim()) + "', " +
                    "gstcompany='" + subGstCompany + "', " +
                    "gstregisternum='" + sqlText(txtGstRegNum.getText().toString().trim()) + "', " +
                    "gstnumupdate=" + subGstUpdateDate +
                    " WHERE itemid=" + strCrmContactItemid;
        } else {
            // The INSERT names its columns once and gives the values in the same order. A column
            // added or moved must change in both lists at the same place; no itemid value is
            // supplied.
            isExisting = "False";
            strSqlCommand = "INSERT INTO contacts (code, name, iscompany, branch, salute, nric, datebirth, email, business, industry, designate, contact, ethnic, religion, " +
                    "sex, marital, nationality, bumistt, mailmethod, tel1type, tel2type, tel3type, tel1num, tel2num, tel3num, tel1ext, tel2ext, tel3ext, fax1, fax2, fax3, " +
                    "add1type, add1line1, add1line2, add1line3, add1line4, add2type, add2line1, add2line2, add2line3, add2line4, add3type, add3line1, add3line2, add3line3, " +
                    "add3line4, add4type, add4line1, add4line2, add4line3, add4line4, addressmail, companyno, gstcompany, gstregisternum, gstnumupdate) " +
                    "VALUES ('" + sqlText(txtContactcode.getText().toString().trim()) + "', '" +
                    sqlText(txtName.getText().toString().trim()) + "', '" + subContactisACompany + "', '" +
                    sqlText(txtBranch.getText().toString().trim()) + "', '" + sqlText(ddlSalute.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(txtNric.getText().toString().trim()) + "', " + subDateOfBirth + ", '" +
                    sqlText(txtEmail.getText().toString().trim()) + "', '" + sqlText(txtBusiness.getText().toString().trim()) + "', '" +
                    sqlText(ddlIndustry.getSelectedItem().toString().trim()) + "', '" + sqlText(ddlDesignation.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(txtContact.getText().toString().trim()) + "', '" + sqlText(ddlEthnic.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(ddlReligion.getSelectedItem().toString().trim()) + "', '" + sqlText(ddlSex.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(ddlMarital.getSelectedItem().toString().trim()) + "', '" + sqlText(ddlNationality.getSelectedItem().toString().trim()) + "', '" +
                    String.valueOf(ddlBumiStatus.getSelectedItemPosition()) + "', '" + String.valueOf(ddlMailMethod.getSelectedItemPosition()) + "', '" +
                    sqlText(ddlTelephone1.getSelectedItem().toString().trim()) + "', '" + sqlText(ddlTelephone2.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(ddlTelephone3.getSelectedItem().toString().trim()) + "', '" + sqlText(txtTelephoneNum1.getText().toString().trim()) + "', '" +
                    sqlText(txtTelephoneNum2.getText().toString().trim()) + "', '" + sqlText(txtTelephoneNum3.getText().toString().trim()) + "', '" +
                    sqlText(txtExt1.getText().toString().trim()) + "', '" + sqlText(txtExt2.getText().toString().trim()) + "', '" +
                    sqlText(txtExt3.getText().toString().trim()) + "', '" + sqlText(txtFax1.getText().toString().trim()) + "', '" +
                    sqlText(txtFax2.getText().toString().trim()) + "', '" + sqlText(txtFax3.getText().toString().trim()) + "', '" +
                    sqlText(ddlAddress1.getSelectedItem().toString().trim()) + "', '" + sqlText(txtAddress1Line1.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress1Line2.getText().toString().trim()) + "', '" + sqlText(txtAddress1Line3.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress1Line4.getText().toString().trim()) + "', '" + sqlText(ddlAddress2.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(txtAddress2Line1.getText().toString().trim()) + "', '" + sqlText(txtAddress2Line2.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress2Line3.getText().toString().trim()) + "', '" + sqlText(txtAddress2Line4.getText().toString().trim()) + "', '" +
                    sqlText(ddlAddress3.getSelectedItem().toString().trim()) + "', '" + sqlText(txtAddress3Line1.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress3Line2.getText().toString().trim()) + "', '" + sqlText(txtAddress3Line3.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress3Line4.getText().toString().trim()) + "', '" + sqlText(ddlAddress4.getSelectedItem().toString().trim()) + "', '" +
                    sqlText(txtAddress4Line1.getText().toString().trim()) + "', '" + sqlText(txtAddress4Line2.getText().toString().trim()) + "', '" +
                    sqlText(txtAddress4Line3.getText().toString().trim()) + "', '" + sqlText(txtAddress4Line4.getText().toString().trim()) + "', '" +
                    subPreferredMailingAddress + "', '" +
                    sqlText(txtCompanyNum.getText().toString().trim()) + "', '" + subGstCompany + "', '" +
                    sqlText(txtGstRegNum.getText().toString().trim()) + "', " + subGstUpdateDate + ")";
        }
        // Each key is written through its own editor with apply(), which queues the write to disk.
        // isContactDetailsSave=true makes the next onCreate load the draft branch of
        // subCheckStatus, and strCrmContactItemid is read back by onCreate.
        spUserSettings.edit().putString("strCrmContactItemid", strCrmContactItemid).apply();
        spUserSettings.edit().putString("detailSqlcommand", strSqlCommand).apply();
        spUserSettings.edit().putString("isExisting", isExisting).apply();
        spUserSettings.edit().putBoolean("isContactDetailsSave", true).apply();
        spUserSettings.edit().putString("editedName", txtName.getText().toString().trim()).apply();

        // The draft row gets the raw trimmed text without sqlText escaping and with dates still in
        // day-month-year form. It also gets the preferred address as an int and bumi status and
        // mail method as positions. subCheckStatus reads these back column by column, so the two
        // methods must stay in step.
        dbHelper.subInsertcontactInformationDetails(txtContactid.getText().toString().trim(), txtContactcode.getText().toString().trim(), txtName.getText().toString().trim(),
                subContactisACompany, txtContact.getText().toString().trim(), txtBranch.getText().toString().trim(), ddlDesignation.getSelectedItem().toString().trim(),
                txtBusiness.getText().toString().trim(), ddlIndustry.getSelectedItem().toString().trim(), ddlSalute.getSelectedItem().toString().trim(), txtNric.getText().toString().trim(),
                ddlEthnic.getSelectedItem().toString().trim(), ddlSex.getSelectedItem().toString().trim(), ddlMarital.getSelectedItem().toString().trim(), ddlNationality.getSelectedItem().toString().trim(),
                ddlBumiStatus.getSelectedItemPosition(), ddlReligion.getSelectedItem().toString().trim(), txtDateofBirth.getText().toString().trim(), txtEmail.getText().toString().trim(),
                Integer.valueOf(subPreferredMailingAddress), ddlTelephone1.getSelectedItem().toString().trim(), ddlTelephone2.getSelectedItem().toString().trim(),
                ddlTelephone3.getSelectedItem().toString().trim(), txtTelephoneNum1.getText().toString().trim(), txtTelephoneNum2.getText().toString().trim(),
                txtTelephoneNum3.getText().toString().trim(), txtExt1.getText().toString().trim(), txtExt2.getText().toString().trim(), txtExt3.getText().toString().trim(),
                txtFax1.getText().toString().trim(), txtFax2.getText().toString().trim(), txtFax3.getText().toString().trim(), ddlAddress1.getSelectedItem().toString().trim(),
                ddlAddress2.getSelectedItem().toString().trim(), ddlAddress3.getSelectedItem().toString().trim(), ddlAddress4.getSelectedItem().toString().trim(),
                txtAddress1Line1.getText().toString().trim(), txtAddress1Line2.getText().toString().trim(), txtAddress1Line3.getText().toString().trim(),
                txtAddress1Line4.getText().toString().trim(), txtAddress2Line1.getText().toString().trim(), txtAddress2Line2.getText().toString().trim(),
                txtAddress2Line3.getText().toString().trim(), txtAddress2Line4.getText().toString().trim(), txtAddress3Line1.getText().toString().trim(),
                txtAddress3Line2.getText().toString().trim(), txtAddress3Line3.getText().toString().trim(), txtAddress3Line4.getText().toString().trim(),
                txtAddress4Line1.getText().toString().trim(), txtAddress4Line2.getText().toString().trim(), txtAddress4Line3.getText().toString().trim(),
                txtAddress4Line4.getText().toString().trim(), ddlMailMethod.getSelectedItemPosition(), subGstCompany, txtCompanyNum.getText().toString().trim(),
                txtGstRegNum.getText().toString().trim(), txtNumUpdate.getText().toString().trim(), isExisting);
        // Closing through onBackPressed also removes the pending runnable and sets
        // blnKillRunnable.
        onBackPressed();
    }

    /**
     * Doubles each single quote so the text can sit inside a quoted SQL literal; for example, it's
     * becomes it''s. A null argument throws NullPointerException.
     */
    private static String sqlText(String strValue) {
        return strValue.replace("'", "''");
    }

    /**
     * Finds contacts whose code contains the typed text and loads the first row returned. With no
     * match, Existing is cleared and the id emptied, but the other fields stay as they are.
     */
    private void imgBtnCode_setOnClickListener()  {
        imgBtnSearchCode.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                pdProgressDialog = ProgressDialog.show(ContactInformationDetails.this, "", dbHelper.getCaption(ContactInformationDetails.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        // Apostrophes are doubled and the text is wrapped in % wildcards, so "ab"
                        // matches any code containing "ab". No ORDER BY is given, so the service's
                        // row order decides which match is taken.
                        strSqlCommand = "SELECT * FROM contacts WHERE code LIKE '%" + txtContactcode.getText().toString().trim().replace("'", "''") + "%'";
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ContactInformationDetails.this, strSqlCommand);
                        if (soSoapObject.getPropertyCount() > 0) {
                            cbxExisting.setChecked(true);
                            SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(0);
                            // The found itemid replaces strCrmContactItemid before the fill, so a
                            // later save updates that record.
                            strCrmContactItemid = sopProperty.getProperty("itemid").toString().trim();
                            subFormFillDataBind();
                        } else {
                            cbxExisting.setChecked(false);
                            txtContactid.setText("");
                        }
                        // Dismissed after either branch, so the dialog closes whether or not a
                        // contact was found.
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000L);
            }
        });
    }

    /**
     * Same flow as the code search, matching the typed text anywhere in the name column.
     */
    private void imgBtnName_setOnClickListener()  {
        imgBtnSearchName.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                pdProgressDialog = ProgressDialog.show(ContactInformationDetails.this, "", dbHelper.getCaption(ContactInformationDetails.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        strSqlCommand = "SELECT * FROM contacts WHERE name LIKE '%" + txtName.getText().toString().trim().replace("'", "''") + "%'";
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ContactInformationDetails.this, strSqlCommand);
                        if (soSoapObject.getPropertyCount() > 0) {
                            cbxExisting.setChecked(true);
                            SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(0);
                            // As in the code search, the first row's itemid becomes the current
                            // contact before subFormFillDataBind reloads the form.
                            strCrmContactItemid = sopProperty.getProperty("itemid").toString().trim();
                            subFormFillDataBind();
                        } else {
                            cbxExisting.setChecked(false);
                            txtContactid.setText("");
                        }
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000L);
            }
        });
    }

    /**
     * Save runs subSave one second later behind a progress dialog. If validation fails, subSave
     * returns early, the dialog is dismissed and the screen stays open.
     */
    private void btnSave_setOnClickListener() {
        btnSave.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                pdProgressDialog = ProgressDialog.show(ContactInformationDetails.this, "", dbHelper.getCaption(ContactInformationDetails.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        subSave();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000L);
            }
        });
    }

    /**
     * The button that shows the RESET caption discards a staged save. It removes three of the keys
     * subSave wrote, clears the local draft through dbHelper and reloads the contact from the
     * service by the current item id. commit() writes synchronously, unlike the apply() calls in
     * subSave; the strCrmContactItemid and isExisting keys are not removed.
     */
    private void btnCancel_setOnClickListener() {
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                pdProgressDialog = ProgressDialog.show(ContactInformationDetails.this, "", dbHelper.getCaption(ContactInformationDetails.this, "PLEASEWAIT.."));
                pdProgressDialog.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        spUserSettings.edit().remove("isContactDetailsSave").commit();
                        spUserSettings.edit().remove("detailSqlcommand").commit();
                        spUserSettings.edit().remove("editedName").commit();
                        dbHelper.subDeletecontactInformationDetails();
                        subFormFillDataBind();
                        pdProgressDialog.dismiss();
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000L);
            }
        });
    }

    /**
     * Called from the watchers on each differing edit. Case 0 scans aryName and case 1 scans
     * aryCrmContactcode, comparing the upper-cased trimmed text. The first equal entry schedules
     * subGetContactID and returns; reaching the last entry without a match clears the Existing
     * state instead, and an empty array does nothing.
     */
    private void subCheckCompany(int intCase) {
        switch (intCase) {
            case 0: //txtName Listen
                // Example with aryName {"ACME", "BETA"}: typing "beta" fails at index 0, which is
                // not last, and matches at index 1, so a lookup is scheduled. Typing "GAMMA" fails
                // at index 1, the last one, so the else branch clears Existing, the id and the
                // code.
                for (intIndex = 0; intIndex < aryName.length; intIndex++) {
                    if (txtName.getText().toString().trim().toUpperCase().equals(aryName[intIndex].toUpperCase())) {
                        // This new Handler replaces the one from onResume, so later
                        // removeCallbacks calls go to this handler, and rnbActivityRefresh names
                        // the lookup just posted.
                        hdHandler = new Handler();
                        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
                        pdProgressDialog.setCancelable(true);
                        rnbActivityRefresh = new Runnable() {
                            public void run() {
                                subGetContactID(0);
                                pdProgressDialog.dismiss();
                            }
                        };
                        hdHandler.postDelayed(rnbActivityRefresh, 1000L);
                        return;
                    } else if (intIndex >= aryName.length - 1) {
                        // The code watcher is muted first, so clearing the code below does not
                        // start a code check of its own; the name just typed is kept.
                        blnCheckCodeListen = true;
                        cbxExisting.setChecked(false);
                        txtContactid.setText("");
                        txtContactcode.setText("");
                    }
                }
                break;
            case 1: // txtContactCode Listen
                for (intIndex = 0; intIndex < aryCrmContactcode.length; intIndex++) {
                    // Codes in aryCrmContactcode are already trimmed by the binder, so only the
                    // case is normalised here.
                    if (txtContactcode.getText().toString().trim().toUpperCase().equals(aryCrmContactcode[intIndex].toUpperCase())) {
                        hdHandler = new Handler();
                        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
                        pdProgressDialog.setCancelable(true);
                        rnbActivityRefresh = new Runnable() {
                            public void run() {
                                subGetContactID(1);
                                pdProgressDialog.dismiss();
                            }
                        };
                        hdHandler.postDelayed(rnbActivityRefresh, 1000L);
                        return;
                    } else if (intIndex >= aryCrmContactcode.length - 1) {
                        cbxExisting.setChecked(false);
                        txtContactid.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Runs after subCheckCompany found an exact match. It queries by exact name or code, takes the
     * first row's itemid as the current contact, shows the CONTACTCODEEXISTING caption when name
     * and code disagree, then reloads the form through subFormFillDataBind.
     */
    private void subGetContactID(int intCase) {
        switch (intCase) {
            case 0: //txtName Check
                // The first row is read without a count check, so this step relies on the query
                // returning at least one row.
                strSqlCommand = "SELECT itemid,name,code FROM contacts WHERE name='" + txtName.getText().toString().trim().replace("'", "''") + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                strCrmContactItemid = ((SoapObject) soSoapObject.getProperty(0)).getProperty("itemid").toString().trim();
                // In case 0, a blank stored code skips the comparison. Otherwise, a stored code
                // that differs from the box (for example "C01" against "C02", ignoring case)
                // clears the code box and shows the toast.
                if (!((SoapObject) soSoapObject.getProperty(0)).getProperty("code").toString().trim().equals("")) {
                    if (!((SoapObject) soSoapObject.getProperty(0)).getProperty("code").toString().trim().toUpperCase().equals(txtContactcode.getText().toString().trim().toUpperCase())) {
                        txtContactcode.setText("");
                        Toast.makeText(this, dbHelper.getCaption(this, "CONTACTCODEEXISTING"), Toast.LENGTH_LONG).show();
                    }
                }
                subFormFillDataBind();
                break;
            case 1: //txtCode Check
                strSqlCommand = "SELECT itemid,name,code FROM contacts WHERE code='" + txtContactcode.getText().toString().trim().replace("'", "''") + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                strCrmContactItemid = ((SoapObject) soSoapObject.getProperty(0)).getProperty("itemid").toString().trim();
                // In case 1, the stored name of the code's row is compared with the typed name,
                // ignoring case; on a mismatch the code box is cleared and the toast shown before
                // the fill below runs.
                if (!((SoapObject) soSoapObject.getProperty(0)).getProperty("name").toString().trim().toUpperCase().equals(txtName.getText().toString().trim().toUpperCase())) {
                    txtContactcode.setText("");
                    Toast.makeText(this, dbHelper.getCaption(this, "CONTACTCODEEXISTING"), Toast.LENGTH_LONG).show();
                }
                subFormFillDataBind();
                break;
        }
    }

    /**
     * Fills aryCrmContactcode rather than a spinner, with trimmed codes in code order, excluding
     * rows whose code equals ' '. The array is sized from the result count, so an empty result
     * gives a zero-length array and subCheckCompany(1) then does nothing.
     */
    private void ddlContactCodeDataBinding() {
        strSqlCommand = "SELECT code FROM contacts WHERE code!=' ' ORDER BY code";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        aryCrmContactcode = new String[soSoapObject.getPropertyCount()];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            aryCrmContactcode[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("code").toString().trim();
        }
    }

    /**
     * Fills aryName and aryCrmContactItemid together from one query ordered by name, so index i in
     * each comes from the same row; the name watcher reads aryName.
     */
    private void ddlNameDataBinding() {
        strSqlCommand = "SELECT name,itemid FROM contacts ORDER BY name";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        aryName = new String[soSoapObject.getPropertyCount()];
        aryCrmContactItemid = new String[soSoapObject.getPropertyCount()];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            aryName[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("name").toString().trim();
            aryCrmContactItemid[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemid").toString().trim();
        }
    }

    /**
     * Builds the DESIGNATION list one slot longer than the row count. The loop leaves intIndex
     * equal to the count, which is the spare last slot, and that slot gets the blank entry. For
     * example, 3 designations fill slots 0 to 2, slot 3 is blank, and getCount()-1 = 3 is
     * selected.
     */
    private void ddlDesignationDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='DESIGNATION' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlDesignation.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDesignation.setSelection(ddlDesignation.getCount() - 1); //default hide
    }

    /**
     * Same pattern for the INDUSTRY group. subSave writes the selected text to contacts.industry,
     * so leaving the blank last entry saves an empty string.
     */
    private void ddlIndustryDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='INDUSTRY' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlIndustry.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlIndustry.setSelection(ddlIndustry.getCount() - 1); //default hide
    }

    /**
     * Same pattern for SALUTE; subFormFillDataBind later selects a stored salute by its text.
     */
    private void ddlSaluteDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='SALUTE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlSalute.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlSalute.setSelection(ddlSalute.getCount() - 1); //default hide
    }

    /**
     * Same pattern for SEX. The blank entry sorts last regardless of the service's ORDER BY,
     * because it is appended after the loop.
     */
    private void ddlSexDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='SEX' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlSex.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlSex.setSelection(ddlSex.getCount() - 1); //default hide
    }

    /**
     * Same pattern for ETHNIC; an empty group still yields a one-item list holding only the blank
     * entry.
     */
    private void ddlEthnicDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='ETHNIC' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlEthnic.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlEthnic.setSelection(ddlEthnic.getCount() - 1); //default hide
    }

    /**
     * Same pattern for RELIGION; the stored value is the item text, so renaming an item in the
     * group changes what older records select.
     */
    private void ddlReligionDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='RELIGION' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlReligion.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlReligion.setSelection(ddlReligion.getCount() - 1); //default hide
    }

    /**
     * Same pattern for MARITAL, with the blank last entry selected until a fill or the user
     * changes it.
     */
    private void ddlMaritalDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='MARITAL' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlMarital.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlMarital.setSelection(ddlMarital.getCount() - 1); //default hide
    }

    /**
     * Same pattern for NATIONALITY; subSave writes the selected text to contacts.nationality.
     */
    private void ddlNationalityDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='NATIONALITY' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlNationality.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlNationality.setSelection(ddlNationality.getCount() - 1); //default hide
    }

    /**
     * One array backs all four address-type spinners, each through its own ArrayAdapter. Later
     * binders assign a new array to strItemList rather than changing this one, so the four keep
     * identical items, each starting on the blank entry.
     */
    private void ddlAddressTypeDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='ADDRESSTYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlAddress1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAddress2.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAddress3.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAddress4.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAddress1.setSelection(ddlAddress1.getCount() - 1); //default hide
        ddlAddress2.setSelection(ddlAddress2.getCount() - 1); //default hide
        ddlAddress3.setSelection(ddlAddress3.getCount() - 1); //default hide
        ddlAddress4.setSelection(ddlAddress4.getCount() - 1); //default hide
    }

    /**
     * One TELEPHONETYPE array serves the three telephone spinners in the same way as the address
     * types.
     */
    private void ddlTel1typeDataBinding() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TELEPHONETYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = ""; // for empty selection
        ddlTelephone1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlTelephone2.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlTelephone3.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlTelephone1.setSelection(ddlTelephone1.getCount() - 1); //default hide
        ddlTelephone2.setSelection(ddlTelephone2.getCount() - 1); //default hide
        ddlTelephone3.setSelection(ddlTelephone3.getCount() - 1); //default hide
    }

    /**
     * Mail-method choices come from captions, not the service: positions 0 to 2 are the three
     * methods and 3 is blank. The position, not the text, is what subSave stores, so reordering
     * these entries changes the meaning of saved values.
     */
    private void ddlMailMethodDataBinding() {
        strItemList = new String[4];
        strItemList[0] = dbHelper.getCaption(this, "BYPOSTEMAIL");
        strItemList[1] = dbHelper.getCaption(this, "BYEMAILONLY");
        strItemList[2] = dbHelper.getCaption(this, "BYPOSTONLY");
        strItemList[3] = ""; // for empty selection
        ddlMailMethod.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlMailMethod.setSelection(ddlMailMethod.getCount() - 1); //default hide
    }

    /**
     * Positions 0 and 1 are the two caption entries and 2 is blank. As with mail method, saved
     * values are positions, so a stored 2 means no selection.
     */
    private void ddlBumiStatusDataBinding() {
        strItemList = new String[3];
        strItemList[0] = dbHelper.getCaption(this, "CONTACTNONBUMI");
        strItemList[1] = dbHelper.getCaption(this, "CONTACTBUMI");
        strItemList[2] = ""; // for empty selection
        ddlBumiStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlBumiStatus.setSelection(ddlBumiStatus.getCount() - 1); //default hide
    }

    /**
     * Fires on user clicks only; setChecked calls from the fill code do not trigger it. Checking
     * box 1 clears boxes 2 to 4, and unchecking it changes nothing else.
     */
    private void cbxPreferredAddress1_setOnClickListener() {
        cbxPreferredAddress1.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (cbxPreferredAddress1.isChecked()) {
                    cbxPreferredAddress2.setChecked(false);
                    cbxPreferredAddress3.setChecked(false);
                    cbxPreferredAddress4.setChecked(false);
                }
            }
        });
    }

    /**
     * Same rule for box 2: checking it clears boxes 1, 3 and 4.
     */
    private void cbxPreferredAddress2_setOnClickListener() {
        cbxPreferredAddress2.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (cbxPreferredAddress2.isChecked()) {
                    cbxPreferredAddress1.setChecked(false);
                    cbxPreferredAddress3.setChecked(false);
                    cbxPreferredAddress4.setChecked(false);
                }
            }
        });
    }

    /**
     * Same rule for box 3: checking it clears boxes 1, 2 and 4.
     */
    private void cbxPreferredAddress3_setOnClickListener() {
        cbxPreferredAddress3.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (cbxPreferredAddress3.isChecked()) {
                    cbxPreferredAddress1.setChecked(false);
                    cbxPreferredAddress2.setChecked(false);
                    cbxPreferredAddress4.setChecked(false);
                }
            }
        });
    }

    /**
     * Same rule for box 4: checking it clears boxes 1 to 3.
     */
    private void cbxPreferredAddress4_setOnClickListener() {
        cbxPreferredAddress4.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                if (cbxPreferredAddress4.isChecked()) {
                    cbxPreferredAddress2.setChecked(false);
                    cbxPreferredAddress3.setChecked(false);
                    cbxPreferredAddress1.setChecked(false);
                }
            }
        });
    }

    /**
     * Resets the form to a blank state. intCase 0 also re-enables the code box, and intCase 2 also
     * clears code and name; other cases keep the code and name text. Spinners go to their blank
     * last entry, address 1 becomes preferred and Existing is cleared.
     */
    private void subClearAll(int intCase) {
        if (intCase == 0) {
            txtContactcode.setEnabled(true);
        }
        if (intCase == 2) {
            txtContactcode.setText("");
            txtName.setText("");
        }
        txtContactid.setText("");
        cbxContactisCompany.setChecked(false);
        cbxGstCompany.setChecked(false);
        txtCompanyNum.setText("");
        txtGstRegNum.setText("");
        txtNumUpdate.setText("");
        txtBranch.setText("");
        txtBusiness.setText("");
        ddlIndustry.setEnabled(false);
        txtContact.setText("");
        // getCount()-1 is the blank entry each binder appends, so these resets assume the binders
        // have already run.
        ddlDesignation.setSelection(ddlDesignation.getCount() - 1);
        txtEmail.setText("");
        txtNric.setText("");
        txtDateofBirth.setText("");
        ddlSalute.setSelection(ddlSalute.getCount() - 1);
        ddlSex.setSelection(ddlSex.getCount() - 1);
        ddlEthnic.setSelection(ddlEthnic.getCount() - 1);
        ddlReligion.setSelection(ddlReligion.getCount() - 1);
        ddlMarital.setSelection(ddlMarital.getCount() - 1);
        ddlNationality.setSelection(ddlNationality.getCount() - 1);
        ddlBumiStatus.setSelection(ddlBumiStatus.getCount() - 1);
        ddlMailMethod.setSelection(ddlMailMethod.getCount() - 1);
        ddlTelephone1.setSelection(ddlTelephone1.getCount() - 1);
        ddlTelephone2.setSelection(ddlTelephone2.getCount() - 1);
        ddlTelephone3.setSelection(ddlTelephone3.getCount() - 1);
        txtTelephoneNum1.setText("");
        txtTelephoneNum2.setText("");
        txtTelephoneNum3.setText("");
        txtExt1.setText("");
        txtExt2.setText("");
        txtExt3.setText("");
        txtFax1.setText("");
        txtFax2.setText("");
        txtFax3.setText("");
        cbxPreferredAddress1.setChecked(true);
        cbxPreferredAddress2.setChecked(false);
        cbxPreferredAddress3.setChecked(false);
        cbxPreferredAddress4.setChecked(false);
        ddlAddress1.setSelection(ddlAddress1.getCount() - 1);
        ddlAddress2.setSelection(ddlAddress2.getCount() - 1);
        ddlAddress3.setSelection(ddlAddress3.getCount() - 1);
        ddlAddress4.setSelection(ddlAddress4.getCount() - 1);
        txtAddress1Line1.setText("");
        txtAddress1Line2.setText("");
        txtAddress1Line3.setText("");
        txtAddress1Line4.setText("");
        txtAddress2Line1.setText("");
        txtAddress2Line2.setText("");
        txtAddress2Line3.setText("");
        txtAddress2Line4.setText("");
        txtAddress3Line1.setText("");
        txtAddress3Line2.setText("");
        txtAddress3Line3.setText("");
        txtAddress3Line4.setText("");
        txtAddress4Line1.setText("");
        txtAddress4Line2.setText("");
        txtAddress4Line3.setText("");
        txtAddress4Line4.setText("");
        cbxExisting.setChecked(false);
    }

    /**
     * Stores the mode and sets which controls accept input: 0 enables the form with Cancel off, 1
     * disables it for viewing, 2 enables it with Cancel on. In all three cases Edit is hidden and
     * the contact id and Existing boxes are disabled. Any other number only stores the mode.
     */
    private void subFormEditMode(int intCase) {
        intFormEditMode = intCase;
        switch (intCase) {
            // In create mode every field is enabled except the contact id, which is filled from
            // the service itemid, and Existing, which code sets after lookups.
            case 0: // create mode
                btnSave.setEnabled(true);
                btnCancel.setEnabled(false);
                btnEdit.setVisibility(View.INVISIBLE);
                txtName.setEnabled(true);
                txtContactcode.setEnabled(true);
                txtContactid.setEnabled(false);
                cbxContactisCompany.setEnabled(true);
                cbxGstCompany.setEnabled(true);
                txtCompanyNum.setEnabled(true);
                txtGstRegNum.setEnabled(true);
                txtNumUpdate.setEnabled(true);
                txtBranch.setEnabled(true);
                txtBusiness.setEnabled(true);
                ddlIndustry.setEnabled(true);
                txtContact.setEnabled(true);
                ddlDesignation.setEnabled(true);
                txtEmail.setEnabled(true);
                txtNric.setEnabled(true);
                txtDateofBirth.setEnabled(true);
                ddlSalute.setEnabled(true);
                ddlSex.setEnabled(true);
                ddlEthnic.setEnabled(true);
                ddlReligion.setEnabled(true);
                ddlMarital.setEnabled(true);
                ddlNationality.setEnabled(true);
                ddlBumiStatus.setEnabled(true);
                ddlMailMethod.setEnabled(true);
                ddlTelephone1.setEnabled(true);
                ddlTelephone2.setEnabled(true);
                ddlTelephone3.setEnabled(true);
                txtTelephoneNum1.setEnabled(true);
                txtTelephoneNum2.setEnabled(true);
                txtTelephoneNum3.setEnabled(true);
                txtExt1.setEnabled(true);
                txtExt2.setEnabled(true);
                txtExt3.setEnabled(true);
                txtFax1.setEnabled(true);
                txtFax2.setEnabled(true);
                txtFax3.setEnabled(true);
                cbxPreferredAddress1.setEnabled(true);
                cbxPreferredAddress2.setEnabled(true);
                cbxPreferredAddress3.setEnabled(true);
                cbxPreferredAddress4.setEnabled(true);
                ddlAddress1.setEnabled(true);
                ddlAddress2.setEnabled(true);
                ddlAddress3.setEnabled(true);
                ddlAddress4.setEnabled(true);
                txtAddress1Line1.setEnabled(true);
                txtAddress1Line2.setEnabled(true);
                txtAddress1Line3.setEnabled(true);
                txtAddress1Line4.setEnabled(true);
                txtAddress2Line1.setEnabled(true);
                txtAddress2Line2.setEnabled(true);
                txtAddress2Line3.setEnabled(true);
                txtAddress2Line4.setEnabled(true);
                txtAddress3Line1.setEnabled(true);
                txtAddress3Line2.setEnabled(true);
                txtAddress3Line3.setEnabled(true);
                txtAddress3Line4.setEnabled(true);
                txtAddress4Line1.setEnabled(true);
                txtAddress4Line2.setEnabled(true);
                txtAddress4Line3.setEnabled(true);
                txtAddress4Line4.setEnabled(true);
                cbxExisting.setEnabled(false);
                break;
            // In view mode Save is disabled along with every input, so nothing on screen can be
            // staged.
            case 1: // view mode
                btnSave.setEnabled(false);
                btnCancel.setEnabled(false);
                btnEdit.setVisibility(View.INVISIBLE);
                txtName.setEnabled(false);
                txtContactcode.setEnabled(false);
                txtContactid.setEnabled(false);
                cbxContactisCompany.setEnabled(false);
                cbxGstCompany.setEnabled(false);
                txtCompanyNum.setEnabled(false);
                txtGstRegNum.setEnabled(false);
                txtNumUpdate.setEnabled(false);
                txtBranch.setEnabled(false);
                txtBusiness.setEnabled(false);
                ddlIndustry.setEnabled(false);
                txtContact.setEnabled(false);
                ddlDesignation.setEnabled(false);
                txtEmail.setEnabled(false);
                txtNric.setEnabled(false);
                txtDateofBirth.setEnabled(false);
                ddlSalute.setEnabled(false);
                ddlSex.setEnabled(false);
                ddlEthnic.setEnabled(false);
                ddlReligion.setEnabled(false);
                ddlMarital.setEnabled(false);
                ddlNationality.setEnabled(false);
                ddlBumiStatus.setEnabled(false);
                ddlMailMethod.setEnabled(false);
                ddlTelephone1.setEnabled(false);
                ddlTelephone2.setEnabled(false);
                ddlTelephone3.setEnabled(false);
                txtTelephoneNum1.setEnabled(false);
                txtTelephoneNum2.setEnabled(false);
                txtTelephoneNum3.setEnabled(false);
                txtExt1.setEnabled(false);
                txtExt2.setEnabled(false);
                txtExt3.setEnabled(false);
                txtFax1.setEnabled(false);
                txtFax2.setEnabled(false);
                txtFax3.setEnabled(false);
                cbxPreferredAddress1.setEnabled(false);
                cbxPreferredAddress2.setEnabled(false);
                cbxPreferredAddress3.setEnabled(false);
                cbxPreferredAddress4.setEnabled(false);
                ddlAddress1.setEnabled(false);
                ddlAddress2.setEnabled(false);
                ddlAddress3.setEnabled(false);
                ddlAddress4.setEnabled(false);
                txtAddress1Line1.setEnabled(false);
                txtAddress1Line2.setEnabled(false);
                txtAddress1Line3.setEnabled(false);
                txtAddress1Line4.setEnabled(false);
                txtAddress2Line1.setEnabled(false);
                txtAddress2Line2.setEnabled(false);
                txtAddress2Line3.setEnabled(false);
                txtAddress2Line4.setEnabled(false);
                txtAddress3Line1.setEnabled(false);
                txtAddress3Line2.setEnabled(false);
                txtAddress3Line3.setEnabled(false);
                txtAddress3Line4.setEnabled(false);
                txtAddress4Line1.setEnabled(false);
                txtAddress4Line2.setEnabled(false);
                txtAddress4Line3.setEnabled(false);
                txtAddress4Line4.setEnabled(false);
                cbxExisting.setEnabled(false);
                break;
            // Edit mode matches create mode except that Cancel is enabled, so a staged save can be
            // reset from here.
            case 2: // edit mode
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                btnEdit.setVisibility(View.INVISIBLE);
                txtName.setEnabled(true);
                txtContactcode.setEnabled(true);
                txtContactid.setEnabled(false);
                cbxContactisCompany.setEnabled(true);
                cbxGstCompany.setEnabled(true);
                txtCompanyNum.setEnabled(true);
                txtGstRegNum.setEnabled(true);
                txtNumUpdate.setEnabled(true);
                txtBranch.setEnabled(true);
                txtBusiness.setEnabled(true);
                ddlIndustry.setEnabled(true);
                txtContact.setEnabled(true);
                ddlDesignation.setEnabled(true);
                txtEmail.setEnabled(true);
                txtNric.setEnabled(true);
                txtDateofBirth.setEnabled(true);
                ddlSalute.setEnabled(true);
                ddlSex.setEnabled(true);
                ddlEthnic.setEnabled(true);
                ddlReligion.setEnabled(true);
                ddlMarital.setEnabled(true);
                ddlNationality.setEnabled(true);
                ddlBumiStatus.setEnabled(true);
                ddlMailMethod.setEnabled(true);
                ddlTelephone1.setEnabled(true);
                ddlTelephone2.setEnabled(true);
                ddlTelephone3.setEnabled(true);
                txtTelephoneNum1.setEnabled(true);
                txtTelephoneNum2.setEnabled(true);
                txtTelephoneNum3.setEnabled(true);
                txtExt1.setEnabled(true);
                txtExt2.setEnabled(true);
                txtExt3.setEnabled(true);
                txtFax1.setEnabled(true);
                txtFax2.setEnabled(true);
                txtFax3.setEnabled(true);
                cbxPreferredAddress1.setEnabled(true);
                cbxPreferredAddress2.setEnabled(true);
                cbxPreferredAddress3.setEnabled(true);
                cbxPreferredAddress4.setEnabled(true);
                ddlAddress1.setEnabled(true);
                ddlAddress2.setEnabled(true);
                ddlAddress3.setEnabled(true);
                ddlAddress4.setEnabled(true);
                txtAddress1Line1.setEnabled(true);
                txtAddress1Line2.setEnabled(true);
                txtAddress1Line3.setEnabled(true);
                txtAddress1Line4.setEnabled(true);
                txtAddress2Line1.setEnabled(true);
                txtAddress2Line2.setEnabled(true);
                txtAddress2Line3.setEnabled(true);
                txtAddress2Line4.setEnabled(true);
                txtAddress3Line1.setEnabled(true);
                txtAddress3Line2.setEnabled(true);
                txtAddress3Line3.setEnabled(true);
                txtAddress3Line4.setEnabled(true);
                txtAddress4Line1.setEnabled(true);
                txtAddress4Line2.setEnabled(true);
                txtAddress4Line3.setEnabled(true);
                txtAddress4Line4.setEnabled(true);
                cbxExisting.setEnabled(false);
                break;
        }
    }

    /**
     * Sets labels and button texts from caption keys through dbHelper. Numbered groups reuse one
     * caption with a suffix; for example, the ADDRESS caption plus " 3" labels the third address.
     * subSave reuses these label texts in its error message.
     */
    private void multiLanguage() {
        // Button
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        // The cancel button shows the RESET caption; its handler discards the staged save and
        // reloads the contact.
        btnCancel.setText(dbHelper.getCaption(this, "RESET"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        // Text View
        tvContactcode.setText(dbHelper.getCaption(this, "CONTACTCODE"));
        tvName.setText(dbHelper.getCaption(this, "NAME"));
        tvContactid.setText(dbHelper.getCaption(this, "CONTACTID"));
        cbxContactisCompany.setText(dbHelper.getCaption(this, "CONTACTISACOMPANY"));
        cbxGstCompany.setText(dbHelper.getCaption(this, "GSTCOMPANY"));
        tvCompanyNum.setText(dbHelper.getCaption(this, "COMPANYNO"));
        tvGstRegNum.setText(dbHelper.getCaption(this, "GSTREGNUM"));
        tvNumUpdate.setText(dbHelper.getCaption(this, "NUMUPDATE"));
        tvBranch.setText(dbHelper.getCaption(this, "BRANCH"));
        tvBusiness.setText(dbHelper.getCaption(this, "BUSINESS"));
        tvIndustry.setText(dbHelper.getCaption(this, "INDUSTRY"));
        tvContact.setText(dbHelper.getCaption(this, "CONTACT"));
        tvDesignation.setText(dbHelper.getCaption(this, "DESIGNATION"));
        tvEmail.setText(dbHelper.getCaption(this, "EMAIL"));
        tvNric.setText(dbHelper.getCaption(this, "NRIC"));
        tvDateofBirth.setText(dbHelper.getCaption(this, "DATEOFBIRTH"));
        tvSalute.setText(dbHelper.getCaption(this, "SALUTE"));
        tvSex.setText(dbHelper.getCaption(this, "SEX"));
        tvEthnic.setText(dbHelper.getCaption(this, "ETHNIC"));
        tvReligion.setText(dbHelper.getCaption(this, "RELIGION"));
        tvMarital.setText(dbHelper.getCaption(this, "MARITAL"));
        tvNationality.setText(dbHelper.getCaption(this, "NATIONALITY"));
        tvBumiStatus.setText(dbHelper.getCaption(this, "BUMISTT"));
        tvMailMethod.setText(dbHelper.getCaption(this, "MAILMETHOD"));
        btnContactInfo1.setText(dbHelper.getCaption(this, "CONTACTINFORMATION") + " 1");
        btnContactInfo2.setText(dbHelper.getCaption(this, "CONTACTINFORMATION") + " 2");
        btnContactInfo3.setText(dbHelper.getCaption(this, "CONTACTINFORMATION") + " 3");
        tvTelephone1.setText(dbHelper.getCaption(this, "TELEPHONE") + " 1");
        tvTelephone2.setText(dbHelper.getCaption(this, "TELEPHONE") + " 2");
        tvTelephone3.setText(dbHelper.getCaption(this, "TELEPHONE") + " 3");
        tvTelephoneNum1.setText(dbHelper.getCaption(this, "TELEPHONENUM"));
        tvTelephoneNum2.setText(dbHelper.getCaption(this, "TELEPHONENUM"));
        tvTelephoneNum3.setText(dbHelper.getCaption(this, "TELEPHONENUM"));
        tvExt1.setText(dbHelper.getCaption(this, "EXT"));
        tvExt2.setText(dbHelper.getCaption(this, "EXT"));
        tvExt3.setText(dbHelper.getCaption(this, "EXT"));
        tvFax1.setText(dbHelper.getCaption(this, "FAX"));
        tvFax2.setText(dbHelper.getCaption(this, "FAX"));
        tvFax3.setText(dbHelper.getCaption(this, "FAX"));
        // The text of tvPreferredAddress1 also labels the whole group in subSave's error message.
        tvPreferredAddress1.setText(dbHelper.getCaption(this, "PREFERREDADDRESS") + " 1");
        tvPreferredAddress2.setText(dbHelper.getCaption(this, "PREFERREDADDRESS") + " 2");
        tvPreferredAddress3.setText(dbHelper.getCaption(this, "PREFERREDADDRESS") + " 3");
        tvPreferredAddress4.setText(dbHelper.getCaption(this, "PREFERREDADDRESS") + " 4");
        tvAddress1.setText(dbHelper.getCaption(this, "ADDRESS") + " 1");
        tvAddress2.setText(dbHelper.getCaption(this, "ADDRESS") + " 2");
        tvAddress3.setText(dbHelper.getCaption(this, "ADDRESS") + " 3");
        tvAddress4.setText(dbHelper.getCaption(this, "ADDRESS") + " 4");
    }

    /**
     * Also called by subSave to close the screen. Besides super.onBackPressed, it calls finish(),
     * removes the pending runnable, sets the stop flag, and applies a slide transition when
     * leaving.
     */
    public void onBackPressed() {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Cancels the latest posted runnable, sets the stop flag and dismisses a showing dialog. A
     * load cut off here leaves blnFormLoaded false, so the next onResume posts it again.
     */
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) {
            pdProgressDialog.dismiss();
        }
    }

    /**
     * Repeats the cancellation; removing a callback that is no longer queued has no effect.
     */
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    /**
     * Last cancellation point. blnKillRunnable is static, so it stays true after this instance is
     * gone until some onResume clears it.
     */
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
}
