/*
 * Shows one sales instruction task for approval and lets the assigned approver approve it, reject
 * it or post messages, with all data read and written through SQL sent to a web service by
 * SystemProcedure. onCreate reads the connection and login settings from shared preferences, loads
 * the potasks row for the stored item id into sopPotasks, binds the status spinner and then calls
 * subRefreshPage. subRefreshPage reads the crminstruct rows for the task, fills and adjusts the
 * item table, sets the header fields and chooses which buttons are shown. Approve and reject
 * update approvalstt, insert a reply task and a message log entry, refresh the page and close the
 * task. State is held in static fields, so sopPotasks must be loaded before subRefreshPage or
 * subApproveReject read it.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SalesApproval extends AppCompatActivity
{
    /**
     * Web service results shared by the methods: soSoapObject holds the latest query result,
     * sopPotasks the task row, sopInstruct an instruction row and sopProperty the row being
     * adjusted.
     */
    private static SoapObject soSoapObject,sopInstruct,sopPotasks,sopProperty;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    private static PropertyInfo piPropertyInfo;
    private static String strLoginUserCode,strLoginUserDept,strProductSeries,strDeptcode;
    /**
     * strTaskid and strTaskItemid are the numeric ids from preferences, kept as text so they can
     * be joined straight into SQL strings.
     */
    private static String strParentActivity,strTaskid,strTaskItemid,strParameter[],strSqlCommand,strItemList[],strCompcode,strWebservice,strServer,strDatabaseName;
    /**
     * Scratch holder reused for each column total computed in subRefreshPage.
     */
    private static float decObject;
    private static Object objObject;
    private static int intIndex;
    private static DateTimeZone dtzMALAYSIA=DateTimeZone.forID( "Asia/Kuala_Lumpur" );

    private TextView
            tvDocno,
            tvStatus,
            tvDatedoc,
            tvSalesstaff,
            tvPartyname,
            tvCompcodeDeptcode,
            tvMessage,
            tvActionZone,
            txtActionZone,
            tvTextView;


    private EditText
            txtDocno,
            txtDatedoc,
            txtSalesstaff,
            txtPartyname,
            txtCompcodeDeptcode,
            txtMessage;

    private Spinner ddlStatus;

    private CheckBox cbxTaskclose;

    private Button
            btnSubmitMessage,
            btnApprove,
            btnReject;


    private TableLayout tlTableLayout;

    private TableRow trTableRow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_approval);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);// set your desired toolbar logo
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        tlTableLayout=(TableLayout) findViewById(R.id.tlTableLayout1);

        tvDocno=(TextView) findViewById(R.id.tvDocno);
        tvStatus=(TextView) findViewById(R.id.tvStatus);
        tvDatedoc=(TextView) findViewById(R.id.tvDatedoc);
        tvSalesstaff=(TextView) findViewById(R.id.tvSalesstaff);
        tvPartyname=(TextView) findViewById(R.id.tvPartyname);
        tvCompcodeDeptcode=(TextView) findViewById(R.id.tvCompcodeDeptcode);
        tvMessage=(TextView) findViewById(R.id.tvMessage);
        tvActionZone=(TextView) findViewById(R.id.tvActionZone);
        txtActionZone=(TextView) findViewById(R.id.txtActionZone);

        ddlStatus=(Spinner) findViewById(R.id.ddlStatus);

        cbxTaskclose=(CheckBox) findViewById(R.id.cbxTaskclose);

        txtDocno=(EditText) findViewById(R.id.txtDocno);
        txtDatedoc=(EditText) findViewById(R.id.txtDatedoc);
        txtSalesstaff=(EditText) findViewById(R.id.txtSalesstaff);
        txtPartyname=(EditText) findViewById(R.id.txtPartyname);
        txtCompcodeDeptcode=(EditText) findViewById(R.id.txtCompcodeDeptcode);
        txtMessage=(EditText) findViewById(R.id.txtMessage);

        btnSubmitMessage=(Button) findViewById(R.id.btnSubmitMessage);
        btnApprove=(Button) findViewById(R.id.btnApprove);
        btnReject=(Button) findViewById(R.id.btnReject);


        // These helpers must exist before any caption lookup or web service call below.
        spSystemProcedure=new SystemProcedure();
        spUserSettings=getSharedPreferences("spUserSettings", 0);
        dbHelper=new DBHelper(this);

        strWebservice=spUserSettings.getString("strWebservice", "");
        strServer=spUserSettings.getString("strServer", "");
        strDatabaseName=spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode=spUserSettings.getString("LoginUserCode", "");//get userId from Sharedpreferences
        strLoginUserDept=spUserSettings.getString("LoginUserDept", "");//get user department from Sharedpreferences

        setTitle(dbHelper.getCaption(this,"SALESAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(this,"DOCNO"));
        tvStatus.setText(dbHelper.getCaption(this,"STATUS"));
        tvDatedoc.setText(dbHelper.getCaption(this,"DATEDOC"));
        tvSalesstaff.setText(dbHelper.getCaption(this,"SALESSTAFF"));
        tvCompcodeDeptcode.setText(dbHelper.getCaption(this,"COMPANY")+" "+dbHelper.getCaption(this,"DEPARTMENT"));
        cbxTaskclose.setText(dbHelper.getCaption(this,"CLOSETASK"));
        tvMessage.setText(dbHelper.getCaption(this,"MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(this,"ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(this,"SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(this,"REJECT"));
        btnApprove.setText(dbHelper.getCaption(this,"APPROVE"));

        txtDocno.setEnabled(false);
        ddlStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtSalesstaff.setEnabled(false);
        txtPartyname.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);

        // Both ids default to 0 when the preference is missing, which gives the string "0".
        strTaskid=Integer.toString(spUserSettings.getInt("intTaskid", 0));
        strTaskItemid=Integer.toString(spUserSettings.getInt("intItemid", 0));

        // Only the first returned row is used, so the query is expected to return at least one row
        // for this item id.
        strSqlCommand="SELECT * FROM potasks WHERE itemid="+strTaskItemid;
        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        sopPotasks=(SoapObject) soSoapObject.getProperty(0);

        // The checkbox is offered only when the login user is the task's usercode or assignuser,
        // and an empty code never counts as a match.
        if ((!sopPotasks.getProperty("usercode").toString().trim().equals("") && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode))
                || (!sopPotasks.getProperty("assignuser").toString().trim().equals("") && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode)))
        {
            cbxTaskclose.setVisibility(View.VISIBLE);
            cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
        }
        else
        {
            // The net effect is GONE, so the checkbox also takes no layout space. subRefreshPage
            // sets its visibility again straight after this.
            cbxTaskclose.setVisibility(View.VISIBLE);
            cbxTaskclose.setVisibility(View.GONE);
        }

        // The spinner must be bound before subRefreshPage, which calls setSelection on it and
        // reads the selected position to choose the buttons.
        ddlStatusDatabind();

        subRefreshPage();

        btnSubmitMessage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                btnSubmitMessage_setOnClickListener();
            }
        });

        btnApprove.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                btnApprove_setOnClickListener();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                btnReject_setOnClickListener();
            }
        });

        cbxTaskclose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                subTaskCloseSetting();
            }
        });
    }


    /**
     * Called from onCreate and again after approve or reject. It runs three web service queries
     * and rebuilds the table, totals, highlights and button state from scratch.
     */
    private void subRefreshPage()//redraw the table layout dynamic row //can be use as refresh purpose
    {
        // normalprice comes from the product price list. variance is a 0.0 placeholder filled in
        // below. The two requireapprove flags come from the discount document and discount item
        // linked to each row.
        strSqlCommand="SELECT " +
                "(SELECT unitprice FROM crmproductcode WHERE acctno=a.acctno AND compcode=a.compcode) AS normalprice, " +
                "0.0 AS variance, " +
                "(SELECT requireapprove FROM crmdiscountdoc WHERE itemid=a.discountdocid) AS docrequireapprove, " +
                "(SELECT requireapprove FROM crmdiscountitem WHERE itemid=a.discountitemid) AS itemrequireapprove, " +
                "a.* FROM crminstruct AS a WHERE taskid="+strTaskid+" ORDER BY itemno";
        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        // Table columns by index: 0 itemno, 1 itemdscp, 2 unitprice, 3 quantity, 4 amount, 5
        // normalprice, 6 variance. The loops below read and rewrite cells by these indexes.
        spSystemProcedure.subTableBindSoapObject
                (
                        this,
                        soSoapObject,
                        new String[][]{{"itemno","int"},{"itemdscp","char"},{"unitprice","decimal"},{"quantity","decimal"},{"amount","decimal"},{"normalprice","decimal"},{"variance","decimal"}},
                        new String[][]{{"","" },{"","" },{"","" },{"","" },{"amount","decimal"},{"normalprice","decimal"},{"variance","decimal"}},
                        tlTableLayout
                );


        //region"interchange discount and product line"
        for (int intRow=0; intRow<=soSoapObject.getPropertyCount()-1; intRow++)
        {
            // Table row intRow+1 matches result row intRow because row 0 of the table is the
            // header. Rows flagged gsttaxitem are left as bound.
            sopProperty=(SoapObject) soSoapObject.getProperty(intRow);
            if (!Boolean.parseBoolean(sopProperty.getProperty("gsttaxitem").toString().trim()))
            {
                trTableRow=(TableRow) tlTableLayout.getChildAt(intRow+1);
                // For a discount row the variance cell simply shows the row's own amount.
                if (Boolean.parseBoolean(sopProperty.getProperty("discount").toString()))//means discount item
                {
                    ((TextView) trTableRow.getChildAt(6)).setText(String.format("%,.2f",Float.parseFloat(sopProperty.getProperty("amount").toString())));//variance
                }
                else
                {
                    TextView tvQuantity=(TextView) trTableRow.getChildAt(3);//quantity
                    // The displayed quantity is negated, and commas are stripped because the cells
                    // hold "%,.2f" text. For example, quantity "-2.00", amount "180.00" and normal
                    // price "100.00" become quantity 2.00, normal amount 200.00 and variance 180 -
                    // 200 = -20.00.
                    float decQuantity=-Float.parseFloat(tvQuantity.getText().toString().replace(",",""));
                    float decAmount=Float.parseFloat(((TextView) trTableRow.getChildAt(4)).getText().toString().replace(",",""));//amount

                    TextView tvNormalprice=(TextView) trTableRow.getChildAt(5);//normalprice
                    TextView tvVariance=(TextView) trTableRow.getChildAt(6);//variance
                    float decNormalAmount=Float.parseFloat(tvNormalprice.getText().toString().replace(",","")) * decQuantity;

                    tvQuantity.setText(String.format("%,.2f",decQuantity));
                    tvNormalprice.setText(String.format("%,.2f",decNormalAmount));
                    tvVariance.setText(String.format("%,.2f",decAmount-decNormalAmount));
                }
            }
        }
        //endregion


        sopInstruct=(SoapObject) soSoapObject.getProperty(0);
        // Header fields are taken from the first instruction row.
        txtDocno.setText(sopInstruct.getProperty("docno").toString());
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopInstruct.getProperty("datedoc").toString()));
        txtSalesstaff.setText(sopInstruct.getProperty("salesstaff").toString());
        txtCompcodeDeptcode.setText(sopInstruct.getProperty("compcode").toString().trim() + " " +sopInstruct.getProperty("deptcode").toString().trim());
        txtPartyname.setText(sopInstruct.getProperty("partyname").toString());

        // The checkbox is shown only when the instruction is past pending (approvalstt 2 or 3) and
        // the login user owns or is assigned the task. INVISIBLE keeps its layout space, unlike
        // GONE.
        if (Integer.parseInt(sopInstruct.getProperty("approvalstt").toString())>1//approved or rejected, task can be closed
                && ((!sopPotasks.getProperty("usercode").toString().trim().equals("") && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode))
                || (!sopPotasks.getProperty("assignuser").toString().trim().equals("") && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))))
        {
            cbxTaskclose.setVisibility(View.VISIBLE);
        }
        else
        {
            cbxTaskclose.setVisibility(View.INVISIBLE);
        }


        // approvalstt doubles as the spinner index: 0 is blank, 1 is pending approval, 2 is
        // approved and 3 is rejected.
        ddlStatus.setSelection(Integer.parseInt(sopInstruct.getProperty("approvalstt").toString()));

        // The last child of the table is the total row.
        trTableRow=(TableRow)tlTableLayout.getChildAt(tlTableLayout.getChildCount()-1);//total row

        // Totals are computed after the loop above rewrote the cells, so they add up the adjusted
        // amounts, normal amounts and variances.
        decObject=spSystemProcedure.subTableColumnCompute(tlTableLayout,4,true);
        ((TextView) trTableRow.getChildAt(4)).setText(String.format("%,.2f",decObject));

        decObject=spSystemProcedure.subTableColumnCompute(tlTableLayout,5,true);
        ((TextView) trTableRow.getChildAt(5)).setText(String.format("%,.2f",decObject));

        decObject=spSystemProcedure.subTableColumnCompute(tlTableLayout,6,true);
        TextView tvTotalVariance=(TextView) trTableRow.getChildAt(6);
        tvTotalVariance.setText(String.format("%,.2f",decObject));



        //region highlight discount to ask approval and product item line to check requireapprove
        int intProperty=0;//use as sopInstruct property count

        // Visits item rows only, skipping the header at 0 and the total row at the end.
        // intProperty stays equal to intRow-1, so each table row is paired with its result row.
        for(int intRow=1; intRow<tlTableLayout.getChildCount()-1; intRow++)//check each item row for approval or variance
        {
            sopInstruct=(SoapObject) soSoapObject.getProperty(intProperty);
            if (Boolean.parseBoolean(sopInstruct.getProperty("discount").toString()))
            {
                // The flag is only read when the result row carries that property. A true flag on
                // either the discount document or the discount item marks the total variance cell,
                // not the row.
                if (spSystemProcedure.subSoapObjectFindProperty(sopInstruct,"docrequireapprove"))
                {
                    if (Boolean.parseBoolean(sopInstruct.getProperty("docrequireapprove").toString()))
                    {
                        tvTotalVariance.setBackgroundColor(Color.YELLOW);
                    }
                }

                if (spSystemProcedure.subSoapObjectFindProperty(sopInstruct,"itemrequireapprove"))
                {
                    if (Boolean.parseBoolean(sopInstruct.getProperty("itemrequireapprove").toString()))
                    {
                        tvTotalVariance.setBackgroundColor(Color.YELLOW);
                    }
                }
            }
            else
            {
                trTableRow=(TableRow) tlTableLayout.getChildAt(intRow);
                tvTextView=(TextView) trTableRow.getChildAt(6);
                // For product rows, any nonzero variance after the adjustment above marks that
                // row's variance cell.
                if (Float.parseFloat(tvTextView.getText().toString().replace(",","")) != 0)
                {
                    tvTextView.setBackgroundColor(Color.YELLOW);
                }

            }
            intProperty++;
        }
        //endregion

        strSqlCommand="SELECT * FROM crmsetting WHERE compcode=N'"+sopInstruct.getProperty("compcode").toString().trim().replace("'","''")+"'";
        // compcode is taken from sopInstruct, which now holds the last row read by the highlight
        // loop. Single quotes are doubled before the value is embedded. If there are no settings
        // rows, the method returns before the button and message zone updates.
        soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        if (soSoapObject.getPropertyCount()==0)
        {
            Toast.makeText(this,"Sales Setting not configured. Please get assitance from your system administrator or CSS technicians.", Toast.LENGTH_LONG).show();
            return;
        }

        // Both buttons start hidden and disabled on each refresh, so only the branches below can
        // turn them on.
        btnApprove.setVisibility(View.INVISIBLE);
        btnReject.setVisibility(View.INVISIBLE);
        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);

        // While pending, both buttons are given to the user returned by subAssignUserProxy for the
        // assignee, unless that user is also the instruction's sales staff. Once approved (2) or
        // rejected (3), that same user gets only the reject button.
        if(ddlStatus.getSelectedItemPosition()==1
                && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this,sopPotasks.getProperty("assignuser").toString().trim()))
                && !strLoginUserCode.equals(sopInstruct.getProperty("salesstaff").toString().trim()))
        {
            btnApprove.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
            btnApprove.setEnabled(true);
            btnReject.setEnabled(true);
        }
        else if(ddlStatus.getSelectedItemPosition()==2 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this,sopPotasks.getProperty("assignuser").toString().trim())))
        {
            btnReject.setVisibility(View.VISIBLE);
            btnReject.setEnabled(true);
        }
        else if(ddlStatus.getSelectedItemPosition()==3 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this,sopPotasks.getProperty("assignuser").toString().trim())))
        {
            btnReject.setVisibility(View.VISIBLE);
            btnReject.setEnabled(true);
        }


        //region Table Relation
        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
        //endregion Table Relation
    }


    /**
     * Writes the checkbox's current state to taskclose for this task item: checked gives 1,
     * unchecked gives 0. It runs on every click and also after approve or reject.
     */
    private void subTaskCloseSetting()
    {
        if (cbxTaskclose.isChecked())
        {
            strSqlCommand="UPDATE potasks SET taskclose=1 WHERE itemid="+strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        }
        else
        {
            strSqlCommand="UPDATE potasks SET taskclose=0 WHERE itemid="+strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        }
    }


    /**
     * Index 0 is an empty entry, so the positions line up with the approvalstt values used in
     * subRefreshPage.
     */
    public void ddlStatusDatabind()
    {
        strParameter = new String[]{"",dbHelper.getCaption(this,"PENDINGAPPROVAL"),dbHelper.getCaption(this,"APPROVED"),dbHelper.getCaption(this,"REJECTED")};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,strParameter);
        ddlStatus.setAdapter(dataAdapter);

        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onNothingSelected(AdapterView arg0){}
            // Only the collapsed spinner view is recoloured. adapterView.getChildAt(0) is the view
            // that shows the current selection, and position 0 keeps its default colour.
            public void onItemSelected(AdapterView adapterView, View view, int intRow, long id)
            {
                switch(intRow)
                {
                    case 1: // Orange
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;
                    case 2: // Blue
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    case 3: // Red
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Posts a nonempty message to the task's message log with no recipient, then clears the input
     * and reloads the message zone.
     */
    private void btnSubmitMessage_setOnClickListener()
    {
        //region Table Relation
        if(txtMessage.getText().toString().trim().equals(""))//message cannot be empty
        {
            Toast.makeText(this,dbHelper.getCaption(SalesApproval.this,"ERRMSG:ENTRYNOTVALID")+tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
            return;
        }

        // subIllegalCharacter returns true when the message is rejected, and nothing is saved in
        // that case.
        if (spSystemProcedure.subIllegalCharacter(this,txtMessage,tvMessage)) {return;}

        spSystemProcedure.subMessagelogInsert(this,strTaskid,strLoginUserCode,"",dbHelper.getCaption(this,"SALESAPPROVAL"),dbHelper.getCaption(this,"MESSAGE"),txtMessage.getText().toString().trim());
        txtMessage.setText("");
        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));

        //endregion Table Relation
    }


    public void btnApprove_setOnClickListener()
    {
        subApproveReject("btnApprove");
    }


    private void btnReject_setOnClickListener()
    {
        subApproveReject("btnReject");
    }


    /**
     * strObject is "btnApprove" or "btnReject". A message is required only for reject, and both
     * paths pass the same character check.
     */
    private void subApproveReject(String strObject)
    {
        //region Table Relation
        if (strObject.equals("btnReject"))
        {
            if(txtMessage.getText().toString().trim().equals(""))//message cannot be empty when rejecting
            {
                Toast.makeText(this,dbHelper.getCaption(SalesApproval.this,"ERRMSG:ENTRYNOTVALID")+tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (spSystemProcedure.subIllegalCharacter(SalesApproval.this,txtMessage,tvMessage)) {return;}

        switch (strObject)
        {
            case "btnApprove":
                // Approve sets status 2 and stamps dateapprove with the server time. Reject sets
                // status 3 and leaves the date alone.
                strSqlCommand="UPDATE crminstruct SET approvalstt=2, dateapprove=GETDATE() WHERE taskid="+strTaskid;
                break;
            case "btnReject":
                strSqlCommand="UPDATE crminstruct SET approvalstt=3 WHERE taskid="+strTaskid;
                break;
        }

        // The task owner's code is read from the potasks row loaded in onCreate.
        String strUserCode=sopPotasks.getProperty("usercode").toString().trim();
        spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

        //region TaskReply
        String strUserCode1,strTemp;
        // The owner's code is passed through subAssignUserProxy, and the result becomes the
        // recipient of both the reply task and the message log entry.
        strUserCode1=spSystemProcedure.subAssignUserProxy(this,strUserCode);
        strUserCode=strUserCode1;
        strTemp=sopInstruct.getProperty("compcode").toString().trim()+" "+txtDocno.getText().toString().trim();
        // The reply task's text is the company code plus the document number. Its status is
        // described by a query on approvalstt for this task.
        spSystemProcedure.subTaskInsert
                (
                        this,
                        "poLeaveApproval.aspx",
                        strTaskid,
                        "SA",
                        strTemp,
                        dbHelper.getCaption(this,"SALESAPPROVAL").toUpperCase(),
                        "SELECT approvalstt AS status FROM crminstruct WHERE taskid="+strTaskid,
                        spSystemProcedure.dateDateTimeToMDY(DateTime.now()),
                        "2",
                        "",
                        strLoginUserCode,
                        "",
                        strUserCode,
                        strLoginUserCode,
                        "1",
                        strWebservice,
                        strServer,
                        strDatabaseName
                );
        //endregion TaskReply

        //region Table Relation
        strTemp="";
        // The message log subject is the caption matching the action taken.
        switch (strObject)
        {
            case "btnApprove":
                strTemp=dbHelper.getCaption(this,"APPROVED");
                break;
            case "btnReject":
                strTemp=dbHelper.getCaption(this,"REJECTED");
                break;
        }
        spSystemProcedure.subMessagelogInsert(SalesApproval.this,strTaskid,strLoginUserCode,strUserCode1,dbHelper.getCaption(this,"SALESAPPROVAL"),strTemp,txtMessage.getText().toString().trim());//call the store procedure function in system procedure
        //endregion Table Relation

        subRefreshPage();
        // The refresh has already reset the checkbox's visibility. It is then forced visible and
        // checked, and subTaskCloseSetting writes taskclose=1, so the approver's own task is
        // closed after either action.
        txtMessage.setText("");
        cbxTaskclose.setVisibility(View.VISIBLE);
        cbxTaskclose.setChecked(true);
        subTaskCloseSetting();
    }


    @Override
    public void onBackPressed()
    {
        //return to previous page
        System.gc();
        // CLEAR_TOP returns to an Inbox already in the back stack instead of stacking a new one,
        // and finish removes this screen.
        Intent intent = new Intent(this, Inbox.class);// New activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
