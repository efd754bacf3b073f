/*
 * Shows and edits the task sheet attached to one work order row, talking to a remote SQL web
 * service through SystemProcedure. The "existing" extra picks the path: when false, the screen
 * lists distinct task codes in a spinner and writes the chosen one onto the order row; when true,
 * it loads the sheet's items, shows them in a swipe-enabled list, and offers edit/save, complete
 * and remove. Each network call runs in an AsyncTask and shares static scratch fields
 * (strSqlCommand, soSoapObject, sopProperty, intIndex). Edit must run before Save, because Save
 * parses the register number that Edit obtains.
 */
package com.callevo.www.cssmain;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Most fields are static, so their values belong to the class rather than to one screen and stay
 * set between launches until overwritten.
 */
public class WorkOrderTaskSheet extends AppCompatActivity {

    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    /**
     * Scratch holders for web service results; the background tasks and their onPostExecute steps
     * all read and write these same fields.
     */
    private static SoapObject soSoapObject,sopIdentify,sopProperty;

    private ArrayList<WorkOrderTaskSheetGetSet> gsDataListing;

    private RecyclerView rcListing;
    private TextView txtWorkorderID,txtStatus;
    /**
     * Public and static so it can be reached without an instance; here it is set in loadExisting
     * and in the date listener.
     */
    public static TextView txtDefaultDate;
    private Button btnSave,btnEdit,btnCancel, btnCompleteOrder,btnADDSave,btnRemoveTask;
    private RelativeLayout rlAddTask,rlExistingTask;
    private static ProgressDialog pbProgressDialog;
    private ProgressBar pbProgressBar;
    private Spinner ddlADDTaskShee;

    /**
     * Each field keeps only the most recently started task of its kind.
     */
    private static SaveNewInitialAsyn saveNewInitialAsyn;
    private static CompleteTaskAsyn completeTaskAsyn;
    private static LoadDataAsyn loadDataAsyn;
    private static SaveAsyn saveAsyn;
    private static DropDownTaskAsyn dropDownTaskAsyn;
    private static RemoveAsyn removeAsyn;

    /**
     * intFormEditMode holds 2 while editing and 3 while viewing; intIndex is a loop counter shared
     * by several loops in this class.
     */
    private static int intFormEditMode,intIndex;
    private static String strSqlCommand,strRegisterNumber,strTaskSheet,strTaskid,strOrderID,strOrderTable,
            strTaskcode,strLoginUserCode,strLoginUserDept,strPotaskID;

    private static String[] aryStatus;

    private static Calendar cldCalendar = Calendar.getInstance();
    /**
     * The chained assignment sets both blCompleted and blExisting to false, while blRemoveAble
     * starts true until a loaded row turns out to be checked.
     */
    Boolean blRemoveAble = true,blExisting,blCompleted =  blExisting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_task_sheet);

        // adding top logo ( if not only text is shown )
        ActionBar ab = getSupportActionBar();
        ab.setLogo(R.mipmap.cwdpi);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        setTitle("Task Sheet"); // for set actionbar title

        spSystemProcedure = new SystemProcedure();

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        rlAddTask = (RelativeLayout)findViewById(R.id.rlAddTask);
        rlExistingTask = (RelativeLayout)findViewById(R.id.rlExistingTask);
        btnADDSave = (Button)findViewById(R.id.btnADDSave);
        ddlADDTaskShee = (Spinner)findViewById(R.id.ddlADDTaskShee);
        btnRemoveTask = (Button)findViewById(R.id.btnRemoveTask);
        btnCompleteOrder = (Button)findViewById(R.id.btnCompleteOrder);
        txtWorkorderID = (TextView)findViewById(R.id.txtWorkorderID);
        txtStatus = (TextView)findViewById(R.id.txtStatus);
        txtDefaultDate = (TextView)findViewById(R.id.txtDefaultDate);
        pbProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);
        dpDatePicker = (DatePicker)findViewById(R.id.dpDatePicker);

        rcListing = (RecyclerView) findViewById(R.id.rcListing);
        rcListing.setLayoutManager(new LinearLayoutManager(WorkOrderTaskSheet.this));

        dbHelper = new DBHelper(this);
        pbProgressDialog = new ProgressDialog(this);

        // The launching intent must carry extras; each key falls back to an empty string or false
        // when absent.
        Bundle b = getIntent().getExtras();
        strTaskid = b.getString("taskid", "");
        strOrderID = b.getString("orderid", "");
        strOrderTable = b.getString("ordertable", "");
        strTaskcode = b.getString("taskcode", "");
        strLoginUserCode = b.getString("LoginUserCode", "");
        blExisting = b.getBoolean("existing",false);
        blCompleted = b.getBoolean("completed",false);
        strLoginUserDept = b.getString("strLoginUserDept","");

        // The two layouts are mutually exclusive: the add-task panel for a new sheet, and the item
        // list for an existing one.
        if(!blExisting) {
            rlAddTask.setVisibility(View.VISIBLE);
            rlExistingTask.setVisibility(View.GONE);

            initialAddNew();

        }else{
            rlAddTask.setVisibility(View.GONE);
            rlExistingTask.setVisibility(View.VISIBLE);

            loadExisting();

        }

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request type 1 with number 0 opens an EDIT register entry; the returned number
                // string is kept for the Save request.
                strRegisterNumber = spSystemProcedure.requestregister(WorkOrderTaskSheet.this, 1, 0, "EDIT", "", "Android", "", "REDHD", "REDHDWO");

                // The mode must be set before rebinding, because DataListing_Bind reads
                // intFormEditMode to decide whether the adapter is editable.
                subFormEditMode(2);

                DataListing_Bind();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards unsaved edits by reloading from the server; LoadDataAsyn
                // replaces gsDataListing before it fetches.
                loadDataAsyn = new LoadDataAsyn();
                loadDataAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                subFormEditMode(3);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is enabled only in mode 2, which only Edit sets, so strRegisterNumber
                // already holds the number returned by Edit when it is parsed here.
                strRegisterNumber = spSystemProcedure.requestregister(WorkOrderTaskSheet.this, 2, Integer.parseInt(strRegisterNumber), "SAVE", "", "Android", "", "REDHD", "REDHDWO");

                subSave();
            }
        });

        txtDefaultDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use and then reuses
                // it, so later opens keep the dialog's last state.
                ddDateDialog = DateDialog.newInstance("defaultdate");
                showDialog(DATE_DIALOG_ID1);
            }
        });


        btnRemoveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subRemove();
            }
        });

        btnCompleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCompleteOrder();
            }
        });

        btnADDSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subAddNewTask();
            }
        });

    }

    /**
     * Fills the task code spinner in the background; nothing else happens until the user presses
     * the add-save button.
     */
    private void initialAddNew(){
        dropDownTaskAsyn = new DropDownTaskAsyn();
        dropDownTaskAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void subAddNewTask(){

        // The spinner's first entry is blank, so leaving it untouched yields an empty string and
        // the check below stops the save.
        strTaskSheet = ddlADDTaskShee.getSelectedItem().toString().trim();

        if(strTaskSheet.equals("")){
            Toast.makeText(this,"Please select task code.", Toast.LENGTH_LONG).show();
            return;
        }

        saveNewInitialAsyn = new SaveNewInitialAsyn();
        saveNewInitialAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * statusDatabind must run before the load finishes, because subIdentify_DataBind indexes
     * aryStatus with the status code.
     */
    private void loadExisting(){


        statusDatabind();

        // joda months start from 1, DatePicker months start from 0
        dpDatePicker.init(DateTime.now().getYear(), DateTime.now().getMonthOfYear() - 1, DateTime.now().getDayOfMonth(), null);

        loadDataAsyn = new LoadDataAsyn();
        loadDataAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // View mode is applied at once, from the "completed" extra, while the load is still
        // running; the load's result can change the remove button again later.
        subFormEditMode(3);

        txtDefaultDate.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));

    }

    /**
     * Builds a new adapter on every call, so edit mode and the current list are picked up each
     * time; an empty list hides the RecyclerView.
     */
    private void DataListing_Bind(){

        if (gsDataListing.isEmpty()) {
            rcListing.setVisibility(View.GONE);
        } else {
            rcListing.setVisibility(View.VISIBLE);
        }

        Boolean blEdit = intFormEditMode == 2;
        final WorkorderTaskSheetAdapter workorderTaskSheetAdapter = new WorkorderTaskSheetAdapter(this, gsDataListing, blEdit);
        // Single mode lets only one swipe row stay open at a time.
        workorderTaskSheetAdapter.setMode(Attributes.Mode.Single);
        rcListing.setAdapter(workorderTaskSheetAdapter);
        rcListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Runs on the background thread inside LoadDataAsyn and keeps only the first result row; on a
     * null result sopIdentify keeps whatever it held before.
     */
    private void subIdentify_get(){
        String strIdentifySql = "SELECT docno, status, oicadd FROM redworkordermain WHERE taskid='" + strTaskid + "'";

        SoapObject sopIdentifyResult = spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this,
                strIdentifySql);
        if (sopIdentifyResult == null) {
            return;
        }

        sopIdentify= (SoapObject) sopIdentifyResult.getProperty(0);

    }

    /**
     * Must run on the UI thread after subIdentify_get, since it writes to views.
     */
    private void subIdentify_DataBind(){
        if(sopIdentify == null){
            return;
        }

        // The status column is a numeric index into the five captions; for example "2" shows the
        // COMPLETED caption.
        txtStatus.setText(aryStatus[Integer.parseInt(sopIdentify.getProperty("status").toString().trim())]);
        txtWorkorderID.setText(sopIdentify.getProperty("docno").toString().trim());

        // Only the user recorded in oicadd may see Remove, and only while blRemoveAble is still
        // true, that is, while no item is checked.
        if(strLoginUserCode.equals(sopIdentify.getProperty("oicadd").toString().trim())) {
            if (!blRemoveAble) {
                btnRemoveTask.setVisibility(View.INVISIBLE);
            } else {
                btnRemoveTask.setVisibility(View.VISIBLE);
            }
        }else {
            btnRemoveTask.setVisibility(View.INVISIBLE);
        }
    }

    private void subSave(){
        saveAsyn = new SaveAsyn();
        saveAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Completion needs every item's checkbox to be "1"; with rows "1","0","1" the loop stops at
     * index 1 and shows the toast, while an empty list passes the check.
     */
    private void subCompleteOrder(){

        Boolean blComplete = true;

        for (intIndex = 0; intIndex < gsDataListing.size(); intIndex++) {
            if(!gsDataListing.get(intIndex).getCheckbox().equals("1")){
                blComplete = false;
                break;
            }
        }

        if(!blComplete){
            Toast.makeText(WorkOrderTaskSheet.this, "Please complete task sheet." , Toast.LENGTH_LONG).show();
            return;
        }

        completeTaskAsyn = new CompleteTaskAsyn();
        completeTaskAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private  void subRemove(){
        removeAsyn = new RemoveAsyn();
        removeAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Identifier passed to showDialog; onCreateDialog does not check it and returns the date
     * picker for any id.
     */
    static final int DATE_DIALOG_ID1 = 111;
    private DatePicker dpDatePicker;
    private static DateDialog ddDateDialog;

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog starts on today's date.
        return new DatePickerDialog(txtDefaultDate.getContext(), datePickerListener,
                DateTime.now().getYear(), DateTime.now().getMonthOfYear()-1, DateTime.now().getDayOfMonth());
        // getMonthOfYear()-1 because in joda time the months start from 1 but in java from 0

    }

    /**
     * Writes the picked date into the shared static calendar and shows it as dd/MM/yyyy;
     * selectedMonth is zero-based, so 0 is printed as "01".
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            cldCalendar.set(Calendar.YEAR, selectedYear);
            cldCalendar.set(Calendar.MONTH, selectedMonth);
            cldCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);


            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            String formatted = format1.format(cldCalendar.getTime());

            txtDefaultDate.setText(formatted);

            // Keeps the layout's DatePicker in step with the date chosen in the dialog.
            dpDatePicker.init(selectedYear, selectedMonth, selectedDay, null);
        }
    };

    /**
     * Only modes 2 and 3 change controls; any other value is just stored in intFormEditMode.
     */
    private void subFormEditMode(int intMode) {
        intFormEditMode = intMode;

        switch (intMode) {
            case 2:
                btnEdit.setEnabled(false);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                txtDefaultDate.setEnabled(true);
                // Remove and Complete are hidden during editing, so neither can act on unsaved
                // values.
                btnRemoveTask.setVisibility(View.INVISIBLE);
                btnCompleteOrder.setVisibility(View.INVISIBLE);

                break;
            case 3: // 3 = View Mode

                btnEdit.setEnabled(true);
                btnSave.setEnabled(false);
                btnCancel.setEnabled(false);

                txtDefaultDate.setEnabled(false);
                // A completed order locks every button, Edit included, so the sheet is read-only.
                if(blCompleted){
                    btnRemoveTask.setVisibility(View.INVISIBLE);
                    btnCompleteOrder.setVisibility(View.INVISIBLE);

                    btnEdit.setEnabled(false);
                    btnSave.setEnabled(false);
                    btnCancel.setEnabled(false);
                }else {
                        // This shows Remove again, but when a load finishes later,
                        // subIdentify_DataBind sets its final visibility from ownership and
                        // checked items.
                        btnRemoveTask.setVisibility(View.VISIBLE);
                        btnCompleteOrder.setVisibility(View.VISIBLE);
                    }

                break;

        }
    }

    /**
     * Loads the distinct task codes for the add-task spinner.
     */
    private class DropDownTaskAsyn extends AsyncTask<Void, Void, Void> {
        String[] aryTaskSheet;

        @Override
        protected void onPreExecute() {
            System.gc();

        }

        @Override
        protected Void doInBackground(Void... params) {
            strSqlCommand = "SELECT DISTINCT taskcode FROM csstaskschd ORDER BY taskcode";

            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this,
                    strSqlCommand);

            if (soSoapObject == null) {
                // A failed call still leaves one blank entry, so the spinner adapter never gets a
                // null array.
                aryTaskSheet = new String[]{""};
                return null;
            }

            // One extra slot keeps a blank choice at index 0; three codes produce four entries,
            // with the codes in slots 1 to 3.
            aryTaskSheet = new String[soSoapObject.getPropertyCount() + 1];

            aryTaskSheet[0] = "";

            for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);

                aryTaskSheet[intIndex + 1] = sopProperty.getProperty("taskcode").toString().trim();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ddlADDTaskShee.setAdapter(new ArrayAdapter(WorkOrderTaskSheet.this,
                    android.R.layout.simple_spinner_dropdown_item, aryTaskSheet));
        }
    }

    /**
     * Loads the sheet's items, the latest potasks item id and the order's identity fields, then
     * binds them on the UI thread.
     */
    private class LoadDataAsyn extends AsyncTask<Void, Void, Void> {
        String strCondition;

        @Override
        protected void onPreExecute() {
            System.gc();

            // The list is replaced here on the UI thread, before the background fetch begins.
            gsDataListing = new ArrayList<WorkOrderTaskSheetGetSet>();

            pbProgressBar.setVisibility(View.VISIBLE); // 可视

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Fetches the highest potasks itemid for this task; CompleteTaskAsyn sends it later,
            // and when no row comes back strPotaskID keeps its earlier value.
            strSqlCommand = "SELECT TOP 1 itemid FROM potasks WHERE taskid="+strTaskid+" ORDER BY itemid DESC";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this,
                    strSqlCommand);
            if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                strPotaskID = sopProperty.getProperty("itemid").toString().trim();
            }

            soSoapObject = spSystemProcedure.subWorkOrderTaskScheleTable(WorkOrderTaskSheet.this,
                    strTaskid, strTaskcode, strOrderTable, strOrderID);

            // Run here so the identity query finishes before onPostExecute binds its fields.
            subIdentify_get();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pbProgressBar.setVisibility(View.GONE);


            if (soSoapObject == null) {
                return;
            }

            // The first row's condition field sets the outcome; only "pass" fills the list, and
            // the other conditions leave it empty and the views unchanged.
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            strCondition = sopProperty.getProperty("condition").toString().trim();

            switch (strCondition) {
                case "nodata":

                    break;
                case "databasenotsetup":

                    break;
                case "disconnect":

                    break;
                case "pass":

                    blRemoveAble = true;

                    for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                        sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);

                        String strItemId = sopProperty.getProperty("itemid").toString().trim();
                        String strCheckBox = sopProperty.getProperty("checkbox").toString().trim();// checkbox
                        // One checked item is enough to make the sheet non-removable for the rest
                        // of this load.
                        if(strCheckBox.equals("1") && blRemoveAble){
                            blRemoveAble = false;
                        }
                        String strTaskdscp = sopProperty.getProperty("taskdscp").toString().trim();
                        String strCurrentValue = sopProperty.getProperty("currentvalue").toString().trim();
                        String strValuesSql = sopProperty.getProperty("valuessql").toString().trim();
                        String strExists = sopProperty.getProperty("exists").toString().trim();
                        String strMandatory = sopProperty.getProperty("mandatory").toString().trim();
                        String strSequence = sopProperty.getProperty("sequence").toString().trim();
                        String strDatecomplete = sopProperty.getProperty("datecomplete").toString().trim();
                        String strRemarks = sopProperty.getProperty("remarks").toString().trim();
                        String strTaskID = sopProperty.getProperty("taskid").toString().trim();
                        String strTaskSchdid = sopProperty.getProperty("taskschdid").toString().trim();
                        String strUserAction = sopProperty.getProperty("useraction").toString().trim();

                        gsDataListing.add(new WorkOrderTaskSheetGetSet(strItemId,strCheckBox,strTaskdscp,strCurrentValue,strValuesSql,
                                strExists,strMandatory,strSequence,strDatecomplete,strRemarks,strTaskID,strTaskSchdid,strUserAction));

                    }

                    // The list is bound first, then the identity fields, which also set Remove's
                    // final visibility.
                    DataListing_Bind();

                    subIdentify_DataBind();

                    break;

            }

        }
    }

    /**
     * Writes each edited item back as csstaskitem rows, then reloads and returns to view mode.
     */
    private class SaveAsyn extends AsyncTask<Void, Void, Void> {
        /**
         * This field hides the static intIndex inside this task.
         */
        int intIndex;

        @Override
        protected void onPreExecute() {
            System.gc();

            pbProgressDialog.setTitle("Updating");
            pbProgressDialog.setMessage("Please wait. Once we are updating.");
            pbProgressDialog.setCanceledOnTouchOutside(true);
            pbProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {


            int intLength = gsDataListing.size();

            for (intIndex = 0; intIndex < gsDataListing.size(); intIndex++) {
                WorkOrderTaskSheetGetSet gsWorkOrderTaskSheetGetSet = gsDataListing.get(intIndex);

                // Despite its name, this holds the item's completion date as entered, in
                // day/month/year form.
                String strItemID = gsWorkOrderTaskSheetGetSet.getDatecomplete();
                String strRemarks = gsWorkOrderTaskSheetGetSet.getRemarks();

                // Items whose useraction is "1" have their stored row deleted first, so the insert
                // below replaces it instead of adding a second row.
                if(gsWorkOrderTaskSheetGetSet.getUseraction().equals("1")) {

                    strSqlCommand = "DELETE FROM csstaskitem WHERE taskschdid=" + gsWorkOrderTaskSheetGetSet.getItemid() + " AND taskid=" + strTaskid;

                    spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this,
                            strSqlCommand);
                }
                // A blank date becomes the SQL literal null; otherwise it is converted to
                // month/day/year and quoted.
                String strDateComplete = strItemID.equals("") ? "null" : "'" + spSystemProcedure.dateDMYtoMDY(strItemID) + "'";

                // With no remarks and no date nothing is inserted, so a flagged item cleared by
                // the user ends up with its row deleted and no new one.
                if(strRemarks.equals("") && strDateComplete.equals("null")){ // no data
                    continue;
                }

                // quotes in the remarks are doubled so they stay inside the SQL string literal
                strSqlCommand = "INSERT INTO csstaskitem (taskid, taskschdid, datecomplete, remarks) "
                        +"VALUES ('"+strTaskid+"','"+gsWorkOrderTaskSheetGetSet.getItemid()+"',"
                        +strDateComplete+",'"+strRemarks.replace("'", "''")+"')";

                spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this,
                        strSqlCommand);

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The reload shows what the server now holds, and mode 3 disables Save until Edit is
            // pressed again.
            pbProgressDialog.dismiss();

            loadDataAsyn = new LoadDataAsyn();
            loadDataAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            subFormEditMode(3);
        }

    }

    /**
     * Stores the chosen task code on the order row and then leaves the screen.
     */
    private class SaveNewInitialAsyn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            System.gc();

            pbProgressDialog.setTitle("Save");
            pbProgressDialog.setMessage("Please wait. Save new Task Sheet.");
            pbProgressDialog.setCanceledOnTouchOutside(true);
            pbProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The N prefix marks the value as a Unicode string literal in SQL Server.
            strSqlCommand = "UPDATE "+strOrderTable+" SET taskcode=N'"+strTaskSheet+"' WHERE itemid='"+strOrderID+"'";

            spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this, strSqlCommand);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast and the return to the previous screen happen whatever the update returned.
            Toast.makeText(WorkOrderTaskSheet.this, "New task saved.", Toast.LENGTH_LONG).show();

            pbProgressDialog.dismiss();

            onBackPressed();
        }

    }

    /**
     * Asks the web service to complete the work order, sending the task, order, potasks item and
     * user details.
     */
    private class CompleteTaskAsyn extends AsyncTask<Void, Void, Void> {

        String strRespond;

        @Override
        protected void onPreExecute() {
            System.gc();

            pbProgressDialog.setTitle("Complete Task");
            pbProgressDialog.setCanceledOnTouchOutside(true);
            pbProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            strRespond = spSystemProcedure.subWorkOrderCompleteTask(WorkOrderTaskSheet.this,strTaskid, strOrderTable, strOrderID, strPotaskID, strLoginUserCode, strLoginUserDept);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pbProgressDialog.dismiss();

            // An empty response counts as a connection failure, and the screen stays open so the
            // user can retry.
            if(strRespond.equals("")){
                Toast.makeText(WorkOrderTaskSheet.this, "Unable connect to server. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(WorkOrderTaskSheet.this, "Work order job completed.", Toast.LENGTH_LONG).show();

            onBackPressed();
        }

    }


    /**
     * Clears the task code on the order row, recording the action through open and close register
     * requests.
     */
    private class RemoveAsyn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            System.gc();

            pbProgressDialog.setTitle("Remove");
            pbProgressDialog.setMessage("Please wait. Once we are removing.");
            pbProgressDialog.setCanceledOnTouchOutside(true);
            pbProgressDialog.show();

            // This runs on the UI thread before the update; the returned number closes the entry
            // in onPostExecute.
            strRegisterNumber = spSystemProcedure.requestregister(WorkOrderTaskSheet.this, 1, 0, "REMOVETASKSHEET", "", "Android", "", "REDHD", "REDHDWO");

        }

        @Override
        protected Void doInBackground(Void... params) {

            strSqlCommand = "UPDATE "+strOrderTable+" SET taskcode=null WHERE itemid="+strOrderID;

            spSystemProcedure.subWSSqlDataAdapter(WorkOrderTaskSheet.this, strSqlCommand);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Request type 3 closes the register entry opened in onPreExecute, using its number.
            spSystemProcedure.requestregister(WorkOrderTaskSheet.this, 3, Integer.parseInt(strRegisterNumber), "", "", "Android", "", "REDHD", "REDHDWO");

            pbProgressDialog.dismiss();
            Toast.makeText(WorkOrderTaskSheet.this, "Task sheet removed.", Toast.LENGTH_LONG).show();

            onBackPressed();
        }

    }

    /**
     * Array positions 0 to 4 match the numeric status codes read in subIdentify_DataBind.
     */
    private void statusDatabind() {

        aryStatus = new String[5];

        aryStatus[0] = dbHelper.getCaption(this, "NEWEVENT");
        aryStatus[1] = dbHelper.getCaption(this, "INPROGRESS");
        aryStatus[2] = dbHelper.getCaption(this, "COMPLETED");
        aryStatus[3] = dbHelper.getCaption(this, "CANCELED");
        aryStatus[4] = dbHelper.getCaption(this, "UNRESOLVABLE");


    }

    /**
     * The async tasks call this to leave the screen once their work is done.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
