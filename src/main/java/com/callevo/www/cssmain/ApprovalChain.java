/*
 * Shows and edits the approval chain of one purchase requisition. onCreate reads connection and
 * login settings plus the task id, item id, document number and company code from the
 * "spUserSettings" preferences. It loads the pcsinstruct header through SystemProcedure's
 * web-service SQL adapter, then fills the chain table, the document status and the action spinner.
 * The action spinner decides which officer codes the second spinner lists. The submit button runs
 * the chosen action one second later on the main thread, then rebuilds the spinners, the table and
 * the status. Static fields such as soApprovechain, sopProperty, intIndex and strSqlCommand are
 * scratch state shared by these methods, so soApprovechain must be loaded by subTableDatabind
 * before the duplicate check or the delete list reads it.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ApprovalChain extends AppCompatActivity {

	private DBHelper dbHelper;
	static private SharedPreferences spUserSettings;
	/**
	 * Settings and document keys are set once in onCreate and then read by every handler;
	 * strSqlCommand and strItemList are overwritten by each query or list build.
	 */
	static private String strWebservice, strServer, strDatabaseName, strSqlCommand, 
	                      strLoginUserDept, strLoginUserCode,  strTaskid, strTaskItemid, 
						  strDocno, strCompcode, strDeptcode, strProductSeries, 
						  strPurchaseOrder, strParentActivity, strItemList[], strParameter[];
	static private SystemProcedure spSystemProcedure;
	private TableLayout tlTableLayout;
	private TableRow trTableRow;
	static private PropertyInfo piPropertyInfo;
	/**
	 * soApprovechain keeps the rows of the latest chain query, and sopProperty holds whichever
	 * single row is being read at the moment.
	 */
	static private SoapObject soSoapObject, soApprovechain, soInstruct, sopProperty;
	private TextView tvDocno, tvDatedoc, tvOic1, tvCompcodeDeptcode, tvAction, tvApprovingOfficer,
	                        tvMessage, tvActionZone, tvTextView, tvAmount;
	private EditText txtDocno, txtDocumentStatus, txtDatedoc, txtOic1, txtAmount, 
	                        txtCompcodeDeptcode, txtMessage;
	private TextView txtActionZone;
	private Spinner  ddlAction, ddlApprovingOfficer;
	private Button   btnSubmit;
	private ProgressDialog pdProgressDialog;
	/**
	 * One loop counter is shared by every loop in the class; the loops run one after another on
	 * the main thread and none of them nests another.
	 */
	static private int intIndex;
	static private Object objObject;
	static private DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
	/**
	 * Holds the header total, which is formatted into txtAmount.
	 */
	static private float decObject;
    /**
     * Both are replaced on every submit click; the runnable performs the action and then closes
     * the progress dialog.
     */
    private Handler hdHandler;
	private Runnable rnbActivityRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_chain);
		//Logo
		ActionBar actionBar = getSupportActionBar();
	    actionBar.setLogo(R.mipmap.cwdpi);
	    actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);

		tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
		tvDocno = (TextView) findViewById(R.id.tvDocno);
		tvDatedoc = (TextView) findViewById(R.id.tvDatedoc);
        tvOic1 = (TextView) findViewById(R.id.tvOic1);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvCompcodeDeptcode = (TextView) findViewById(R.id.tvCompcodeDeptcode);
		tvAction = (TextView) findViewById(R.id.tvAction);
		tvApprovingOfficer = (TextView) findViewById(R.id.tvApprovingOfficer);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvActionZone = (TextView) findViewById(R.id.tvActionZone);
		txtActionZone = (TextView) findViewById(R.id.txtActionZone);
		ddlAction = (Spinner) findViewById(R.id.ddlAction);
		ddlApprovingOfficer = (Spinner) findViewById(R.id.ddlApprovingOfficer);
		txtDocno = (EditText) findViewById(R.id.txtDocno);
		txtDocumentStatus = (EditText) findViewById(R.id.txtDocumentStatus);
		txtDatedoc = (EditText) findViewById(R.id.txtDatedoc);
		txtOic1 = (EditText) findViewById(R.id.txtOic1);
		txtAmount = (EditText) findViewById(R.id.txtAmount);
		txtCompcodeDeptcode = (EditText) findViewById(R.id.txtCompcodeDeptcode);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// SystemProcedure performs every remote SQL call, table bind, message-log and task insert
		// used below.
		spSystemProcedure = new SystemProcedure();
		//User Settings 
		spUserSettings = getSharedPreferences("spUserSettings",Context.MODE_PRIVATE);
	    dbHelper = new DBHelper(ApprovalChain.this);
		strWebservice = spUserSettings.getString("strWebservice","");
		strServer = spUserSettings.getString("strServer","");
		strDatabaseName = spUserSettings.getString("strDatabaseName","");
		strLoginUserCode = spUserSettings.getString("LoginUserCode","");
		strLoginUserDept = spUserSettings.getString("LoginUserDept","");

		//Language Setting
		setTitle(dbHelper.getCaption(this,"APPROVALCHAIN"));
		tvDocno.setText(dbHelper.getCaption(this,"DOCNO"));
		tvDatedoc.setText(dbHelper.getCaption(this,"DATEPURREQSUBMIT"));
        tvOic1.setText(dbHelper.getCaption(this,"REQUESTOR"));
		tvAmount.setText(dbHelper.getCaption(this,"TOTALAMOUNT"));
		tvCompcodeDeptcode.setText(dbHelper.getCaption(this,"COMPANY")+" "
				                    +dbHelper.getCaption(this,"DEPARTMENT"));
		tvAction.setText(dbHelper.getCaption(this,"ACTION"));
		tvApprovingOfficer.setText(dbHelper.getCaption(this,"APPROVINGOFFICER"));
		tvMessage.setText(dbHelper.getCaption(this,"MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(this,"ACTIONZONE"));
        btnSubmit.setText(dbHelper.getCaption(this,"SUBMIT"));

		// The header fields are display-only; of the fields here only txtMessage stays editable.
		txtDocno.setEnabled(false);
		txtDocumentStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtOic1.setEnabled(false);
        txtAmount.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);
		
		//Extract Datasheet Data
	    strTaskid = Integer.toString(spUserSettings.getInt("intTaskid",0));
	    strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid",0));
        strDocno = spUserSettings.getString("strDocno","");
        strCompcode = spUserSettings.getString("strCompcode","");
        strSqlCommand = "SELECT * FROM pcsinstruct WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"'";
        soInstruct = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // Only the first header row is read, so the query is assumed to return at least one row.
        sopProperty = (SoapObject) soInstruct.getProperty(0);
        txtDocno.setText(sopProperty.getProperty("docno").toString());

        //Total Amount
        decObject = spSystemProcedure.subSoapObjectCompute(soInstruct, "amount");
        txtAmount.setText(String.format("%,.2f",decObject));

        //Extract Page Info
        txtOic1.setText(sopProperty.getProperty("oicrequest").toString());
        // The helper turns the returned date string into day-month-year form for display.
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedoc").toString()));
		// The department code is trimmed because it is reused both in the label and as the
		// department of the purchase-officer task.
		strDeptcode = sopProperty.getProperty("deptcode").toString().trim();
        txtCompcodeDeptcode.setText(strCompcode+" "+strDeptcode);

		// The table must be bound before the listeners are attached, since the delete list and the
		// duplicate check read soApprovechain.
		subTableDatabind(); 
		subRefreshPage();
		ddlActionDatabind();
		// Android usually reports an initial selection at position 0, which only clears the
		// officer spinner.
		ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> av, View v, int index, long arg3) {
				ddlAction_setOnItemSelectedListener();
		    }

		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
	    });
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown first and the work is posted 1000 ms later, which gives the
				// dialog time to draw before the synchronous web-service calls hold the main
				// thread.
				pdProgressDialog = ProgressDialog.show(ApprovalChain.this,"", dbHelper.getCaption(ApprovalChain.this,"PLEASEWAIT.."));
				pdProgressDialog.setCancelable(true);
				ApprovalChain.this.hdHandler = new Handler();
				ApprovalChain.this.rnbActivityRefresh = new Runnable() {
					public void run() {
						btnSubmit_setOnClickListener();
						pdProgressDialog.dismiss();
					}
				};
				ApprovalChain.this.hdHandler.postDelayed(ApprovalChain.this.rnbActivityRefresh, 1000);
			}
		});
	}

	/**
	 * Loads the chain rows ordered by approveverify, then approvelimit, binds four columns into
	 * the table, then replaces the raw status in each row with a caption.
	 */
	private void subTableDatabind() {
		strSqlCommand = "SELECT * FROM pcsapprovechain WHERE docno='"+strDocno
        +"' AND compcode=N'"+strCompcode+"' ORDER BY approveverify,approvelimit";
		soApprovechain = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
		String strFields[][] = {
				{"oicapprove","char"},
				{"principal","char"},
				{"datedoc","date"},
				{"status","char"}
        };
        spSystemProcedure.subTableBindSoapObject(this,soApprovechain,strFields,null,tlTableLayout);
		//Status caption
		for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
    	    sopProperty = (SoapObject) soApprovechain.getProperty(intIndex);
    	    // Data row i sits at table child i+1, so the bound table is expected to start with one
    	    // row that is not data.
    	    trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex+1);
    	    tvTextView = (TextView)trTableRow.getChildAt(3);
			// Status 0 and 1 show blank, 2 shows approved and 3 shows rejected; any other value
			// keeps the bound text.
			switch (Integer.parseInt(sopProperty.getProperty("status").toString())) {
			case 0:
                tvTextView.setText("");
                break;
            case 1:
                tvTextView.setText("");
                break;
			case 2:
				//Approved
                tvTextView.setText(dbHelper.getCaption(this,"APPROVED"));
				break;
			case 3:
				//Rejected
                tvTextView.setText(dbHelper.getCaption(this,"REJECTED"));
				break;
		    }
		}
	}

	/**
	 * Clears the message, shows the action-zone text for the task, and works out the document
	 * status label.
	 */
	private void subRefreshPage() {
	 	int  intApprovalStatus;
		//Refresh Entry Screen
		txtMessage.setText("");
        txtActionZone.setText(spSystemProcedure.subMessageZone(this,strTaskid));

        //Document Status
		strSqlCommand = "SELECT approvalstt FROM pcsinstruct WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"'";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
		// Reads the first column of the first row, which is approvalstt.
		intApprovalStatus = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        strPurchaseOrder = spUserSettings.getString("strPurchaseOrder","");
		// Any non-empty purchase order preference overrides the approval state; for example
		// approvalstt 2 with no purchase order shows the approved caption in blue.
		if (!strPurchaseOrder.equals("")) {
			//Purchase Order
            txtDocumentStatus.setText(dbHelper.getCaption(this,"PURCHASEORDERISSUED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
		} else {
			if (intApprovalStatus==3) {
				//Requisition Rejected
                txtDocumentStatus.setText(dbHelper.getCaption(this,"REQUISITIONREJECTED"));
				txtDocumentStatus.setTextColor(Color.BLACK);
			} else if (intApprovalStatus==2) {
				//Requisition Approved
                txtDocumentStatus.setText(dbHelper.getCaption(this,"REQUISITIONAPPROVED"));
				txtDocumentStatus.setTextColor(Color.BLUE);
			} else {
                // The colour is left unchanged here because the text is empty.
                txtDocumentStatus.setText("");
			}
		}
	}

	/**
	 * Runs the action picked in ddlAction; any early return skips the refresh at the end, so the
	 * selections and the typed message stay in place for correction.
	 */
	private void btnSubmit_setOnClickListener() {
	    //Illegal Character Not Allow
		if (spSystemProcedure.subIllegalCharacter(this,txtMessage, tvMessage)) {
			return;
		}
		// Positions match the list built in ddlActionDatabind: 0 is the blank entry used to send a
		// message, 1 adds an officer and 2 deletes one.
		switch (ddlAction.getSelectedItemPosition()) {
		//Send Message
		case 0:
			// An empty message with no action does nothing.
			if (txtMessage.getText().toString().trim().equals("")) {
				return;
			}
            //Message Log Insert
			spSystemProcedure.subMessagelogInsert(this,strTaskid, 
                                                  strLoginUserDept+" "+strLoginUserCode, "", 
												  dbHelper.getCaption(this,"PURCHASEREQUISITION"), 
												  dbHelper.getCaption(this,"MESSAGE"),
												  txtMessage.getText().toString().trim());
		    break;
		//Add Approving Officer
		case 1:
			// Adding needs a non-blank officer code picked from the list.
			if (ddlApprovingOfficer.getSelectedItem().toString().equals("")) {
				Toast.makeText(this,dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID")+tvApprovingOfficer.getText().toString(),Toast.LENGTH_LONG).show();
				return;
			}
			//Check for Adding Duplication
			for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
				sopProperty = (SoapObject) soApprovechain.getProperty(intIndex);
				if (sopProperty.getProperty("oicapprove").toString().trim().equals(ddlApprovingOfficer.getSelectedItem().toString())) {
			    	Toast.makeText(this,dbHelper.getCaption(this,"PURREQAPPROVALCHAIN:OICAPPROVEDHASBEENADDED")+ddlApprovingOfficer.getSelectedItem().toString(),Toast.LENGTH_LONG).show();
					return;
			    }
			}
			//Change approvalstt to 1
			strSqlCommand = "UPDATE pcsinstruct SET approvalstt=1 WHERE taskid="
			               +strTaskid
                           +" AND doccode='RQ'";
			spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			//Approving Officer Record
			strSqlCommand = "SELECT * FROM pcsuserext WHERE usercode=N'"+ddlApprovingOfficer.getSelectedItem().toString()+"'";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			sopProperty = (SoapObject) soSoapObject.getProperty(0);
			//Approver may be a proxy; principal is then the proxied officer
			String strOicApprove = spSystemProcedure.subAssignUserProxy(this,sopProperty.getProperty("usercode").toString().trim());
			String strPrincipal = sopProperty.getProperty("usercode").toString().trim();
			//Insert 
            strSqlCommand = "INSERT INTO pcsapprovechain"
                    +" (compcode, doccode, docno, taskid,"
                    +" oicrequest, oicapprove, principal, approveverify, approvelimit,"
                    +" status, presetadd, oicadd)"
                    +" VALUES"
                    +" (N'"+strCompcode+"', 'RQ', '"+strDocno+"', "+strTaskid+", "
					+"N'"+txtOic1.getText().toString().replace("'", "''")+"',"
					+"N'"+strOicApprove+"',"
                    +"N'"+strPrincipal+"', 1,"
					+" "+sopProperty.getProperty("approvelimit").toString()+", 1, 2, "
					+"N'"+strLoginUserCode
					+"')";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);

            //Task Notification
            spSystemProcedure.subTaskInsert(this,"poPurreqApproval.aspx",
                                            strTaskid,
                                            "RQ",
                                            strCompcode+" "+txtDocno.getText().toString(),
                                            dbHelper.getCaption(this,"PURCHASEREQUISITION").toUpperCase(),
                                            "SELECT approvalstt FROM pcsinstruct WHERE taskid="+strTaskid,
                                            spSystemProcedure.dateDateTimeToMDY(DateTime.now()),
                                            "2",
                                            strLoginUserDept,
                                            strLoginUserCode,
                                            "",
                                            ddlApprovingOfficer.getSelectedItem().toString(),
                                            strLoginUserCode,
                                            "1",
                                            strWebservice,
                                            strServer,
                                            strDatabaseName);

			//Message Log (Sent By)
			spSystemProcedure.subMessagelogInsert(this,strTaskid, 
                                                    strLoginUserDept+" "+strLoginUserCode, ddlApprovingOfficer.getSelectedItem().toString(), 
													 dbHelper.getCaption(this,"PURCHASEREQUISITION"), 
													 dbHelper.getCaption(this,"ADDAPPROVINGOFFICER"), 
													 txtMessage.getText().toString().trim());
			break;
		//Delete Approving Officer
		case 2:
			// The count check comes first because getSelectedItem on an empty spinner returns
			// null.
			if (ddlApprovingOfficer.getCount()==0) {
				Toast.makeText(this,dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID")+tvApprovingOfficer.getText().toString(),Toast.LENGTH_LONG).show();
				return;
			}
			if (ddlApprovingOfficer.getSelectedItem().toString().equals("")) {
				Toast.makeText(this,dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID")+tvApprovingOfficer.getText().toString(),Toast.LENGTH_LONG).show();
				return;
			}
			//Delete Approvechain
			strSqlCommand = "DELETE FROM pcsapprovechain WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"' AND oicapprove=N'"+ddlApprovingOfficer.getSelectedItem().toString()+"' AND presetadd=2";
		    spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
		    //Delete Task
		    strSqlCommand = "DELETE FROM potasks WHERE taskid="+strTaskid+" AND assignuser=N'"+ddlApprovingOfficer.getSelectedItem().toString()+"'";
		    spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
		    //Message Log (Sent By)
			spSystemProcedure.subMessagelogInsert(this,strTaskid, 
                                                    strLoginUserDept+" "+strLoginUserCode, ddlApprovingOfficer.getSelectedItem().toString(), 
													  dbHelper.getCaption(this,"PURCHASEREQUISITION"), 
													  dbHelper.getCaption(this,"DELETEAPPROVINGOFFICER"),
													  txtMessage.getText().toString().trim());

			//Check All Approving Officer Have Approve
			strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid="+strTaskid+" ORDER BY approvelimit";
			soApprovechain = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			int intApproveStt = 0;
			for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
				sopProperty = (SoapObject) soApprovechain.getProperty(intIndex);
				if (Integer.parseInt(sopProperty.getProperty("status").toString()) == 2) {
					intApproveStt = intApproveStt + 1;
				}
			}
			// If every remaining row has status 2, the requisition becomes approved. With statuses
			// 2,2,1, deleting the status-1 row leaves a count of 2 equal to 2, so the update runs.
			// An empty chain also passes, since 0 equals 0.
			if (intApproveStt == soApprovechain.getPropertyCount()) {
				strSqlCommand = "UPDATE pcsinstruct SET approvalstt=2"
                +" WHERE docno='"+strDocno+"' AND doccode='RQ' AND compcode=N'"+strCompcode+"'";
			    spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
				//Creating a task to purchase officer
				strSqlCommand = "SELECT oicpurchase FROM pcscompcode WHERE compcode=N'"+strCompcode+"'";
			    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			    String strOicPurchase = ((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString().trim();
			    // A company with a blank purchase officer gets no follow-up task.
			    if (!strOicPurchase.equals("")) {
			    	//Checking Task Exist
			    	strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'"+strOicPurchase+"' AND taskid="+strTaskid;
			        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			        // The task is inserted only when the purchase officer has none for this task
			        // id, so repeated deletions add no duplicate tasks.
			        if (Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString())==0) {
			            //Task Insert
			        	spSystemProcedure.subTaskInsert(this,"poPurreqApproval.aspx",
                                                        strTaskid,
                                                        "RQ",
                                                        strCompcode+" "+txtDocno.getText().toString(),
                                                        dbHelper.getCaption(this,"PURCHASEREQUISITION").toUpperCase(),
                                                        "SELECT approvalstt FROM pcsinstruct WHERE taskid="+strTaskid,
                                                        spSystemProcedure.dateDateTimeToMDY(DateTime.now()),
                                                        "2",
				                                        strDeptcode,
                                                        txtOic1.getText().toString(),
                                                        "",
				                                        strOicPurchase,
                                                        txtOic1.getText().toString(),
                                                        "1",
                                                        strWebservice,
                                                        strServer,
                                                        strDatabaseName);
			        }
			    }
			}
		    break;
		}
		//Refresh Page Function
		ddlAction.setSelection(0);
		ddlApprovingOfficer.setAdapter(null);
		subTableDatabind();
		subRefreshPage();
	}

	/**
	 * Builds the three action entries; the blank first entry leaves the default action as sending
	 * a message only.
	 */
	private void ddlActionDatabind() {
		strItemList = new String[3];
		strItemList[0] = "";
		strItemList[1] = dbHelper.getCaption(this,"ADDAPPROVINGOFFICER");
		strItemList[2] = dbHelper.getCaption(this,"DELETEAPPROVINGOFFICER");
		ddlAction.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	}

	private void ddlAction_setOnItemSelectedListener() {
		// The officer spinner is cleared first, so the blank action leaves it empty.
		ddlApprovingOfficer.setAdapter(null);
		switch (ddlAction.getSelectedItemPosition()) {
        case 0:
        break;
        //Add Approving Officer
		case 1:
			//Extract All Approving Officer From Database
            strSqlCommand = "SELECT * FROM pcsuserext ORDER BY usercode";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
			strItemList = new String[soSoapObject.getPropertyCount()];
			for(intIndex=0;intIndex<soSoapObject.getPropertyCount();intIndex++) {
    	    	strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
		    }
			ddlApprovingOfficer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	    	break;
		//Delete Approving Officer
		case 2:
			// Deleting offers only rows added by hand by the current user that are not yet
			// decided. For example, presetadd 2 with oicadd equal to the login code and status 1
			// is listed, but the same row with status 2 is not.
			List<String> strItemDuplicate = new ArrayList<String>();
			for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
		        sopProperty = (SoapObject) soApprovechain.getProperty(intIndex);
			    if (Integer.parseInt(sopProperty.getProperty("presetadd").toString()) == 2
                &&  sopProperty.getProperty("oicadd").toString().trim().equals(strLoginUserCode)
				&&  Integer.parseInt(sopProperty.getProperty("status").toString()) < 2) {
				    strItemDuplicate.add(((SoapObject) soApprovechain.getProperty(intIndex)).getProperty("oicapprove").toString().trim());
				}
			}
			//Assign Delete ListItem Value
			strItemList = new String[strItemDuplicate.size()];
			for(intIndex=0;intIndex<strItemDuplicate.size();intIndex++) {
        	    strItemList[intIndex] = strItemDuplicate.get(intIndex);
        	}
        	ddlApprovingOfficer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	    	break;
		}
	}

	/**
	 * These lifecycle overrides only defer to the base class and add no behaviour of their own.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
