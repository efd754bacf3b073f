package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class CustomerInformation extends AppCompatActivity {

    private ArrayList<HashMap<String, String>> alArrayClick;
    private ArrayList<HashMap<String, String>> alArrayList;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private Runnable rnbPeriodicRefresh;
    private static Boolean blnKillRunnable, blnProgreeDialog = false;
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;
    private static Boolean blTableDone = false;

    private static String strSubQuery, strDefault, strLoginUserCode, strSqlCommand, strItemList[];

    private static int intIndex, intSoIndex, intFooter, intLoginUserLevel, intRownum;

    private static SoapObject soSoapObject, sopProperty;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;

    private ListView lvListView1;
    private TextView tvTextView, tvCompanyCode, tvStatus, tvSortBy;
    private Button btnAdd;
    private Spinner ddlCompanyCode, ddlStatus, ddlAscendDescend, ddlSortBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_information);

        ActionBar aActionBar = getSupportActionBar();
        aActionBar.setLogo(R.mipmap.cwdpi);
        aActionBar.setDisplayUseLogoEnabled(true);
        aActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        hdHandler = new Handler();
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        setTitle(dbHelper.getCaption(this, "CUSTOMERINFORMATION"));

        // creating view for the xml
        lvListView1 = findViewById(R.id.lvListView1);
        btnAdd = findViewById(R.id.btnAdd);
        ddlCompanyCode = findViewById(R.id.ddlCompanyCode);
        ddlStatus = findViewById(R.id.ddlStatus);
        ddlSortBy = findViewById(R.id.ddlSortBy);
        ddlAscendDescend = findViewById(R.id.ddlAscendDescend);
        tvCompanyCode = findViewById(R.id.tvCompanyCode);
        tvStatus = findViewById(R.id.tvStatus);
        tvSortBy = findViewById(R.id.tvSortBy);

        // -- assign login user code to variable --//
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        // -- assign user level value to variable --//
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);

        // -- no table bind progress dialog is showing yet --//
        blnProgreeDialog = false;

        // create runnable
        rnbActivityRefresh = new Runnable() {
            public void run() {
                ddlAscendDescendDataBind();
            }
        };

        // run handler after 1 millisecond
        hdHandler.postDelayed(rnbActivityRefresh, 1);

        // calling the below method first to load data
        ddlStatusDataBind();

        // this gets the company codes available to the login user
        ddlCompanyCodeDataBind();

        // this fills the sort by options: status, name, date register, sales staff
        ddlSortByDataBind();

        // event listen to know what the user did "btnadd" - Add new customer information button
        btnAdd_setOnClickListener();

        // check if table has been created for preventing onitemSelector being triggered first
        blTableDone = false;

        ddlStatus.post(new Runnable() {
            @Override
            public void run() {
                ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // set key for user last setting default value of intStatusCustomerInfo
                        spUserSettings.edit().putInt("intStatusCustomerInfo", ddlStatus.getSelectedItemPosition()).apply();

                        if (blTableDone) subDropdownPress();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ddlCompanyCode.post(new Runnable() {
            @Override
            public void run() {
                ddlCompanyCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // set key for user last setting default value for strcompcode
                        spUserSettings.edit().putString("strCompcode", ddlCompanyCode.getSelectedItem().toString().trim()).apply();

                        if (blTableDone) subDropdownPress();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ddlAscendDescend.post(new Runnable() {
            @Override
            public void run() {
                ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // set key for user last setting default value of intAscendDescentCustomerInfo
                        spUserSettings.edit().putInt("intAscendDescentCustomerInfo", ddlAscendDescend.getSelectedItemPosition()).apply();

                        if (blTableDone) subDropdownPress();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        ddlSortBy.post(new Runnable() {
            @Override
            public void run() {
                ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // set key for user last setting default value for intSortbyCustomerInfo
                        spUserSettings.edit().putInt("intSortbyCustomerInfo", ddlSortBy.getSelectedItemPosition()).apply();

                        if (blTableDone) subDropdownPress();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        blnKillRunnable = false;

        // to clear user's last customer information details
        clearUserDefault();

        // refresh the customer information every 3 minutes
        rnbPeriodicRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable) return;
                subFormGetData();
                hdHandler.postDelayed(this, 1000 * 60 * 3);
            }
        };
        hdHandler.postDelayed(rnbPeriodicRefresh, 1000 * 60 * 3);

        // show the progress dialog and load the customer information right away
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (blnKillRunnable) return;
                subFormGetData();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 80);

        if (blnProgreeDialog) {
            pdProgressDialogTableBind.dismiss();
        }
    }


    private void subFormGetData() {

        String strFilterData = "", strOrderBy = "";

        switch (ddlStatus.getSelectedItemPosition()) {
            case 0:
                strFilterData = " AND 2>status";
                break;
            case 1:
                strFilterData = " AND status=0";
                break;
            case 2:
                strFilterData = " AND status=1";
                break;
            case 3:
                strFilterData = " AND status=2";
                break;
            case 4:
                strFilterData = " AND status=3";
                break;
        }

        switch (ddlSortBy.getSelectedItemPosition()) {
            case 0:
                strOrderBy = "status";
                break;
            case 1:
                strOrderBy = "partyname";
                break;

            case 2:
                strOrderBy = "dateregister";
                break;

            case 3:
                strOrderBy = "salesstaff";
                break;
        }

        if (ddlAscendDescend.getSelectedItemPosition() == 1) {
            strOrderBy += " DESC";
        }

        // sub query for the sales staff of the teams led by the login user
        strSubQuery = "SELECT b.salesstaff FROM crmsalesteam AS a LEFT JOIN crmsalesstaff AS b ON b.teamcode=a.teamcode WHERE a.leadercode='" + strLoginUserCode + "'";
        // calling from an external java class that's scripts are available
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSubQuery);

        // validate the soap object before proceeding
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "salesstaff"))
            return;

        if (intLoginUserLevel > 1) {
            strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + ddlCompanyCode.getSelectedItem().toString() + "'" + strFilterData + " ORDER BY " + strOrderBy;
        } else {
            // checks if the user has been enlisted as a salesstaff, teamperson or the leader
            if (soSoapObject.getPropertyCount() > 0) {
                strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + ddlCompanyCode.getSelectedItem().toString() + "' AND salesstaff IN (" + strSubQuery + ")" + strFilterData + " ORDER BY " + strOrderBy;

            } else {
                strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + ddlCompanyCode.getSelectedItem().toString() + "' AND salesstaff=N'" + strLoginUserCode + "'" + strFilterData + " ORDER BY " + strOrderBy;

            }
        }

        // calling from an external java class that's scripts are available
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // column definitions: date register, party name, sales staff, status and the hidden item id
        final String[][] colConfig = {{"dateregister", "date"}, {"partyname", "char"},
                {"salesstaff", "char"}, {"status", "char"}, {"itemid", "int"}};

        intFooter = 0;
        alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, colConfig, null);

        // used by the item click listener to read the item id of the clicked row
        alArrayClick = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, colConfig, null);

        for (intRownum = 1; intRownum < alArrayList.size(); intRownum++) {
            HashMap<String, String> mapFill = alArrayList.get(intRownum);
            switch (Integer.parseInt(alArrayList.get(intRownum).get("Column3"))) {
                case 0:
                    mapFill.put("Column3", dbHelper.getCaption(this, "CRMLEAD"));
                    break;
                case 1:
                    mapFill.put("Column3", dbHelper.getCaption(this, "OPPORTUNITY"));
                    break;
                case 2:
                    mapFill.put("Column3", dbHelper.getCaption(this, "WON"));
                    break;
                case 3:
                    mapFill.put("Column3", dbHelper.getCaption(this, "LOST"));
                    break;
                default:
                    mapFill.put("Column3", "??????");
                    break;
            }
        }

        // remove the hidden item id column (Column4) from every row before display
        for (intRownum = 0; intRownum < alArrayList.size(); intRownum++) {
            alArrayList.get(intRownum).remove("Column4");
        }

        blTableDone = true;
        ListViewAdapter1 adapter = new ListViewAdapter1(this, alArrayList, colConfig, intFooter);

        lvListView1.setAdapter(adapter);

        lvListView1.setAdapter(adapter);

        // list item click opens the customer register for the clicked customer
        lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long mLastClickTime) {
                int intCRMPartyid;

                if (position == 0)
                    return;
                blTableDone = false;

                // To show the progress bar
                blnProgreeDialog = true;
                pdProgressDialogTableBind = ProgressDialog.show(CustomerInformation.this, "", dbHelper.getCaption(CustomerInformation.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                // to change item click background to yellow when clicked
                view.setBackgroundColor(Color.YELLOW);
                // to set the background of each text view of the clicked row to yellow
                tvTextView = view.findViewById(R.id.tvTextView0);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = view.findViewById(R.id.tvTextView1);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = view.findViewById(R.id.tvTextView2);
                tvTextView.setBackgroundColor(Color.YELLOW);
                tvTextView = view.findViewById(R.id.tvTextView3);
                tvTextView.setBackgroundColor(Color.YELLOW);


                // --assigning the choosed CRMPartyid for saving it in the user settings--//
                intCRMPartyid = Integer.parseInt(alArrayClick.get(position).get("Column4").toString().trim().replace(",", ""));


                // --Assigning the choosed Customer Information ( intCRM Partyid ) to spUserSettings--//
                spUserSettings.edit().putInt("intCRMPartyid", intCRMPartyid).apply();

                // --Assigning the selected company code to spUserSettings--//
                spUserSettings.edit().putString("strCompcode", ddlCompanyCode.getSelectedItem().toString().trim()).apply();

                startActivity(new Intent(CustomerInformation.this, crmCIRegister.class).putExtra("activity", CustomerInformation.this.getClass().getSimpleName()));
            }
        });
        blTableDone = true;
    }


    private void subDropdownPress() {
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);

        rnbActivityRefresh = new Runnable() {
            public void run() {
                subFormGetData();
                pdProgressDialog.dismiss();
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    private void btnAdd_setOnClickListener() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blnKillRunnable = true;
                blnProgreeDialog = true;

                hdHandler.removeCallbacks(rnbActivityRefresh);

                // To show the progress bar
                pdProgressDialogTableBind = ProgressDialog.show(CustomerInformation.this, "", dbHelper.getCaption(CustomerInformation.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                // open the register for a new customer after a short delay
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        spUserSettings.edit().putString("strRegisterStatus", "addNew").apply();
                        Intent intnet = new Intent(CustomerInformation.this, crmCIRegister.class);
                        startActivity(intnet);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);

            }
        });
    }


    private void ddlAscendDescendDataBind() {

        strItemList = new String[2];

        strItemList[0] = dbHelper.getCaption(this, "ASCENDING");
        strItemList[1] = dbHelper.getCaption(this, "DESCENDING");


        // assign the values to the dropdown list ddlAscendDescend.
        ddlAscendDescend.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));


        //for assigning number to listitem so the numbers become selected items
        int intAscendDescentCustomerInfo = spUserSettings.getInt("intAscendDescentCustomerInfo", 0);
        ddlAscendDescend.setSelection(intAscendDescentCustomerInfo);

    }


    private void ddlSortByDataBind() {
        strItemList = new String[4];

        strItemList[0] = dbHelper.getCaption(this, "STATUS");
        strItemList[1] = dbHelper.getCaption(this, "NAME");
        strItemList[2] = dbHelper.getCaption(this, "DATEREGISTER");
        strItemList[3] = dbHelper.getCaption(this, "SALESSTAFF");


        // assign the values to the dropdown list ddlSortBy.
        ddlSortBy.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        //for assigning number to listitem so the numbers become selected items
        int intSortByWorkflowProcessing = spUserSettings.getInt("intSortbyCustomerInfo", 0);
        ddlSortBy.setSelection(intSortByWorkflowProcessing);


    }

    private void ddlCompanyCodeDataBind() {

        strSqlCommand = "SELECT * FROM company AS a, crmcompcode AS b, usercomp AS c, accompcode AS d WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + strLoginUserCode + "' AND d.compcode=a.compcode ORDER BY c.compcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid"))
            return;


        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("compcode").toString().trim();
        }
        strItemList[intIndex] = "";


        // assign the values to the dropdown list ddlCompanyCode.
        ddlCompanyCode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        if (ddlCompanyCode.getCount() > 0) {
            strDefault = spUserSettings.getString("strCompcode", "");
            if (SystemProcedure.subSpinnerFindItemByValue(ddlCompanyCode, strDefault) >= 0) {
                ddlCompanyCode.setSelection(Arrays.asList(strItemList).indexOf(strDefault), false);
            }
        }

    }


    private void ddlStatusDataBind() {

        strItemList = new String[6];

        strItemList[0] = dbHelper.getCaption(this, "LEADANDOPPORTUNITY");
        strItemList[1] = dbHelper.getCaption(this, "CRMLEAD");
        strItemList[2] = dbHelper.getCaption(this, "OPPORTUNITY");
        strItemList[3] = dbHelper.getCaption(this, "WON");
        strItemList[4] = dbHelper.getCaption(this, "LOST");
        strItemList[5] = dbHelper.getCaption(this, "VIEWALL");


        // assign the values to the dropdown list ddlStatus.
        ddlStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));


        //for assigning number to listitem so the numbers become selected items
        int intStatusCustomerInfo = spUserSettings.getInt("intStatusCustomerInfo", 0);
        ddlStatus.setSelection(intStatusCustomerInfo);

    }


    // This is dashboard reading and number of rows sent to the dashboard for customer information
    public static int subDashboardReading(Context cContext) {
        spSystemProcedure = new SystemProcedure();

        spUserSettings = cContext.getSharedPreferences("spUserSettings", 0);

        // holds the value for the filter for the functions goes in here via status
        String strFilterData = "";

        // holds the company code for the company
        String strCompCode = spUserSettings.getString("strCompcode", "");

        if (strCompCode.equals("")) {
            return 0;
        }

        // holds the login user code
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        // holds the login user level
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
        // which status the user preferred by default
        int IntFilterPosition = spUserSettings.getInt("intStatusCustomerInfo", 0);
        // filter by the preferred status
        switch (IntFilterPosition) {
            case 0:
                strFilterData = " AND 2>status";
                break;
            case 1:
                strFilterData = " AND status=0";
                break;
            case 2:
                strFilterData = " AND status=1";
                break;
            case 3:
                strFilterData = " AND status=2";
                break;
            case 4:
                strFilterData = " AND status=3";
                break;
        }

        // sub query for the sales staff of the teams led by the login user
        strSubQuery = "SELECT b.salesstaff FROM crmsalesteam AS a LEFT JOIN crmsalesstaff AS b ON b.teamcode=a.teamcode WHERE a.leadercode='" + strLoginUserCode + "'";

        // calling from an external java class that's scripts are available
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(cContext, strSubQuery);

        if (intLoginUserLevel > 1) {
            strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + strCompCode + "'" + strFilterData;
        } else {
            // checks if the user has been enlisted as a salesstaff, teamperson or the leader
            if (soSoapObject.getPropertyCount() > 0) {
                strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + strCompCode + "' AND salesstaff IN (" + strSubQuery + ")" + strFilterData;
            } else {
                strSqlCommand = "SELECT * FROM crmcustomerinfo AS a WHERE compcode=N'" + strCompCode + "' AND salesstaff=N'" + strLoginUserCode + "'" + strFilterData;
            }
        }

        // calling from an external java class that's scripts are available
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(cContext, strSqlCommand);

        // returns the total number of rows
        return soSoapObject.getPropertyCount();

    }

    private void clearUserDefault() {

        // clearing user setting defaults
        spUserSettings.edit().remove("intAscendDescentCustomerInfo").commit();
        spUserSettings.edit().remove("intAscendDescentCustomerInfo").commit();
        spUserSettings.edit().remove("intSortbyCustomerInfo").commit();
        spUserSettings.edit().remove("strRegisterStatus").commit();
        spUserSettings.edit().remove("isContactDetailsSave").commit();
        spUserSettings.edit().remove("isExisting").commit();
        spUserSettings.edit().remove("detailSqlcommand").commit();
        spUserSettings.edit().remove("editedName").commit();
        spUserSettings.edit().remove("strCrmContactItemid").commit();

        // deleting contact information details and customer information from database
        dbHelper.subDeletecontactInformationDetails();
        dbHelper.subDeletecustomerInformation();
    }

    @Override
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler.removeCallbacks(rnbPeriodicRefresh);
        blnKillRunnable = true;
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) {
            pdProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
