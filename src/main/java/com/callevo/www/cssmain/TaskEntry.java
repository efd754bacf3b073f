/*
 * Runs one task-entry screen that creates, edits and views a task record and its assignee and
 * observer rows, sending SQL text to a SOAP web service through
 * SystemProcedure.subWSSqlDataAdapter. onCreate reads session values from shared preferences and
 * fills every spinner. It then either prepares a new entry with subAdd or loads an existing task
 * with subFormFillData and switches to view mode. subFormEditMode sets which controls and sections
 * are usable, and Edit, Save and Cancel move between its three modes. Add, Edit and Submit each
 * open a register log entry whose number is kept in preferences and later cleared with action 3.
 * Submit adds one assignee or observer, applies an action to the task status and writes a message
 * log, while most scratch state lives in static fields that each call overwrites.
 */
package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity keeps its state in fields rather than locals. The static ones outlive a single
 * instance, so a new TaskEntry starts with whatever the previous one left until onCreate
 * overwrites it.
 */
public class TaskEntry extends AppCompatActivity {
    /**
     * Read in onBackPressed, which removes pending rnbActivityRefresh callbacks when a handler
     * exists.
     */
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private static final int UPDATE_INTERVAL = 5000;

    private static Intent itIntent;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    /**
     * Shared result holders. soSoapObject and sopProperty are reused by most queries, so a value
     * read from them must be used before the next subWSSqlDataAdapter call replaces it.
     * soTaskmain, soAssignee and soObserver hold the last loaded task row and participant lists.
     */
    private static SoapObject soSoapObject, sopProperty, soTaskmain, soAssignee, soObserver;
    private static PropertyInfo piPropertyInfo;
    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private TextView tvAssignee, tvObserver, tvTextView;
    private EditText txtDocno, txtDateentry, txtParentdocument, txtNuminfo1, txtNuminfo2, txtDateinfo1, txtDateinfo2, txtTasktitle, txtTaskdscp, txtDatetargetorg, txtDatecomplete, txtDateaction, txtMessage;
    private TextView tvDocno, tvDateentry, tvParentdocument, tvDeptcode, tvCode1, tvCode2, tvNuminfo1, tvNuminfo2, tvDateinfo1, tvDateinfo2,tvTasktype, tvTasktitle, tvTaskdscp, tvSeverity, tvPriority,tvDatetargetorg, tvDatecomplete, tvAddAssignee, tvAddObserver, tvAction,tvDateAction, tvMessage, tvActionZone, txtActionZone, tvStatus;
    private Spinner ddlDeptcode, ddlCode1, ddlCode2, ddlTasktype, ddlSeverity, ddlPriority, ddlAssignee, ddlObserver, ddlAction, ddlStatus;
	private ListView lvAssignee, lvObserver;
	private LinearLayout llCommandButton, llPropertyInfo, llTaskInfo, llAssignment, llAssigneeObserver, llAttachment, llSubmit, llActionZone;
	private Button btnSave, btnEdit, btnCancel, btnSubmit, btnAttachFile, btnAttachImage;
	private CheckBox cbxTaskclose;
	private static SharedPreferences spUserSettings;
	private static MatrixCursor csrFilterSet;
    private static String[] strParameter;
	/**
	 * Removal rights of the login user on an Inbox-opened task. Role 0 may remove any participant,
	 * role 1 only rows whose useradd is the login user, and role 2 none. It stays 0 when the form
	 * is not opened from Inbox.
	 */
	private static int intAssignrole;
	private static String strDatabaseName, strDefault, strDeptcode, strCompcode, strProductSeries, strTaskid, strTaskItemid;
	private static String strParentActivity, strLoginUserCode, strLoginUserDept;
	private static int intLoginUserLevel;
	/**
	 * strSqlCommand and strItemList are scratch buffers that each query and each spinner bind
	 * overwrites.
	 */
	private static String strWebservice, strServer, strSqlCommand, strItemList[], strErrorMessage;
	private boolean blnSOPropertyFound;
	/**
	 * Loop counter shared by the list-building loops; each loop resets it to 0 before use.
	 */
	private static int intIndex;
	/**
	 * Result of the spinner value lookups in subFormFillData; a negative value means the stored
	 * value is not among the spinner items.
	 */
	private static int intItemPosition;
	/**
	 * Mode as last set by subFormEditMode or read from preferences in onCreate. subSave and
	 * subCancel branch on it to choose insert versus update and where to go after cancelling.
	 */
	private static int intFormEditMode;
	private static int intQueryResultLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, otherwise each lookup returns
		// null.
		setContentView(R.layout.activity_task_entry);
		ActionBar supportActionBar = getSupportActionBar();
    	// Requires a theme that provides a support action bar, since getSupportActionBar returns
    	// null without one.
    	supportActionBar.setLogo(R.mipmap.cwdpi);
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);

		// One SystemProcedure instance serves every web-service call, date conversion and register
		// request on this screen.
		spSystemProcedure = new SystemProcedure();
		// Mode 0 is private preferences. They hold the session values written at login and the
		// register number passed between Add, Edit, Submit and Cancel.
		spUserSettings = getSharedPreferences("spUserSettings", 0);
		dbHelper = new DBHelper(TaskEntry.this);

		llCommandButton = findViewById(R.id.llCommandButton);
		llPropertyInfo = findViewById(R.id.llPropertyInfo);
		llTaskInfo = findViewById(R.id.llTaskInfo);
		llAssignment = findViewById(R.id.llAssignment);
		llAssigneeObserver = findViewById(R.id.llAssigneeObserver);
		llAttachment = findViewById(R.id.llAttachment);
		llSubmit = findViewById(R.id.llSubmit);
		llActionZone = findViewById(R.id.llActionZone);
		btnSave = findViewById(R.id.btnSave);
		btnEdit = findViewById(R.id.btnEdit);
		btnCancel = findViewById(R.id.btnCancel);
		btnSubmit = findViewById(R.id.btnSubmit);
		btnAttachFile = findViewById(R.id.btnAttachFile);
		btnAttachImage = findViewById(R.id.btnAttachImage);
		cbxTaskclose = findViewById(R.id.cbxTaskclose);
		lvAssignee = findViewById(R.id.lvAssignee);
		lvObserver = findViewById(R.id.lvObserver);
		
		ddlDeptcode = findViewById(R.id.ddlDeptcode);
		ddlCode1 = findViewById(R.id.ddlCode1);
		ddlCode2 = findViewById(R.id.ddlCode2);
		ddlTasktype = findViewById(R.id.ddlTasktype);
		ddlSeverity = findViewById(R.id.ddlSeverity);
		ddlPriority = findViewById(R.id.ddlPriority);
		ddlAssignee = findViewById(R.id.ddlAssignee);
		ddlObserver = findViewById(R.id.ddlObserver);
		ddlAction = findViewById(R.id.ddlAction);
		ddlStatus = findViewById(R.id.ddlStatus);
		
		txtDocno = findViewById(R.id.txtDocno);
		txtDateentry = findViewById(R.id.txtDateentry);
		txtParentdocument = findViewById(R.id.txtParentdocument);
		txtNuminfo1 = findViewById(R.id.txtNuminfo1);
		txtNuminfo2 = findViewById(R.id.txtNuminfo2);
		txtDateinfo1 = findViewById(R.id.txtDateinfo1);
		txtDateinfo2 = findViewById(R.id.txtDateinfo2);
		txtTasktitle = findViewById(R.id.txtTasktitle);
		txtTaskdscp = findViewById(R.id.txtTaskdscp);
		txtDatetargetorg = findViewById(R.id.txtDatetargetorg);
		txtDatecomplete = findViewById(R.id.txtDatecomplete);
		txtDateaction = findViewById(R.id.txtDateaction);
		txtMessage = findViewById(R.id.txtMessage);
		
		tvDocno = findViewById(R.id.tvDocno);
		tvDateentry = findViewById(R.id.tvDateentry);
		tvParentdocument = findViewById(R.id.tvParentdocument);
		tvDeptcode = findViewById(R.id.tvDeptcode);
		tvCode1 = findViewById(R.id.tvCode1);
		tvCode2 = findViewById(R.id.tvCode2);
		tvNuminfo1 = findViewById(R.id.tvNuminfo1);
		tvNuminfo2 = findViewById(R.id.tvNuminfo2);
		tvDateinfo1 = findViewById(R.id.tvDateinfo1);
		tvDateinfo2 = findViewById(R.id.tvDateinfo2);
		tvTasktype = findViewById(R.id.tvTasktype);
		tvTasktitle = findViewById(R.id.tvTasktitle);
		tvTaskdscp = findViewById(R.id.tvTaskdscp);
		tvSeverity = findViewById(R.id.tvSeverity);
		tvPriority = findViewById(R.id.tvPriority);
		tvDatetargetorg = findViewById(R.id.tvDatetargetorg);
		tvDatecomplete = findViewById(R.id.tvDatecomplete);
    	tvAssignee = findViewById(R.id.tvAssignee);
    	tvObserver = findViewById(R.id.tvObserver);
		tvAddAssignee = findViewById(R.id.tvAddAssignee);
		tvAddObserver = findViewById(R.id.tvAddObserver);
		tvAction = findViewById(R.id.tvAction);
		tvDateAction = findViewById(R.id.tvDateaction);
		tvMessage = findViewById(R.id.tvMessage);
		tvStatus = findViewById(R.id.tvStatus);
		tvActionZone = findViewById(R.id.tvActionZone);
		txtActionZone = findViewById(R.id.txtActionZone);

    	// Every fixed caption comes from DBHelper.getCaption keyed by a code, so wording changes
    	// belong in the caption data, not here.
    	setTitle(dbHelper.getCaption(TaskEntry.this, "TASKENTRY"));
        tvDocno.setText(dbHelper.getCaption(TaskEntry.this, "DOCNO"));
        tvDateentry.setText(dbHelper.getCaption(TaskEntry.this, "DATEENTRY"));
        tvParentdocument.setText(dbHelper.getCaption(TaskEntry.this, "PARENTDOCUMENT"));
        tvDeptcode.setText(dbHelper.getCaption(TaskEntry.this, "DEPARTMENT"));
        tvTasktype.setText(dbHelper.getCaption(TaskEntry.this, "TASKTYPE"));
        tvTasktitle.setText(dbHelper.getCaption(TaskEntry.this, "TASKTITLE"));
        tvTaskdscp.setText(dbHelper.getCaption(TaskEntry.this, "TASKDSCP"));
        tvSeverity.setText(dbHelper.getCaption(TaskEntry.this, "SEVERITY"));
        tvPriority.setText(dbHelper.getCaption(TaskEntry.this, "PRIORITY"));  
        tvDatetargetorg.setText(dbHelper.getCaption(TaskEntry.this, "ORIGINALTARGETDATE"));
        tvDatecomplete.setText(dbHelper.getCaption(TaskEntry.this, "ACTUALCOMPLETION"));
        tvAssignee.setText(dbHelper.getCaption(TaskEntry.this, "ASSIGNEE"));
        tvObserver.setText(dbHelper.getCaption(TaskEntry.this, "OBSERVER"));
		tvAddAssignee.setText(dbHelper.getCaption(TaskEntry.this, "ADDASSIGNEE"));
		tvAddObserver.setText(dbHelper.getCaption(TaskEntry.this, "ADDOBSERVER"));
		tvAction.setText(dbHelper.getCaption(TaskEntry.this, "ACTION"));
		tvDateAction.setText(dbHelper.getCaption(TaskEntry.this, "DATEACTION"));
		tvMessage.setText(dbHelper.getCaption(TaskEntry.this, "MESSAGE"));
		tvStatus.setText(dbHelper.getCaption(TaskEntry.this, "STATUS"));
		tvActionZone.setText(dbHelper.getCaption(TaskEntry.this, "ACTIONZONE"));
        btnSave.setText(dbHelper.getCaption(TaskEntry.this, "SAVE"));
        btnEdit.setText(dbHelper.getCaption(TaskEntry.this, "EDIT"));
        btnCancel.setText(dbHelper.getCaption(TaskEntry.this, "CANCEL"));
        btnSubmit.setText(dbHelper.getCaption(TaskEntry.this, "SUBMIT"));	
        cbxTaskclose.setText(dbHelper.getCaption(TaskEntry.this, "CLOSETASK"));

		// Status is display-only; it changes only through actions sent by subSubmit.
		ddlStatus.setEnabled(false);
		btnAttachImage.setVisibility(View.INVISIBLE);
		// Name of the calling screen; only the value "Inbox" changes behaviour below.
		strParentActivity = getIntent().getStringExtra("activity");
		
		//Get settings from Session
		strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
		strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
		// A level above 0 lets the user see the close checkbox on any task whose status position
		// is 2 or higher.
		intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
		// strWebservice, strServer and strDatabaseName are passed on to subTaskInsert in
		// subSubmit.
		strWebservice = spUserSettings.getString("strWebservice", "");
		strServer = spUserSettings.getString("strServer", "");
		strDatabaseName = spUserSettings.getString("strDatabaseName", "");
		
		// The first tmconfig row supplies the labels for the configurable code, number and date
		// fields. getProperty(0) throws if the query returns no row.
		strSqlCommand = "SELECT * FROM tmconfig";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        tvCode1.setText(sopProperty.getProperty("captioncode1").toString());
        tvCode2.setText(sopProperty.getProperty("captioncode2").toString());
        tvNuminfo1.setText(sopProperty.getProperty("captionnuminfo1").toString());
        tvNuminfo2.setText(sopProperty.getProperty("captionnuminfo2").toString());
        tvDateinfo1.setText(sopProperty.getProperty("captiondateinfo1").toString());
        tvDateinfo2.setText(sopProperty.getProperty("captiondateinfo2").toString());
		
        //Fill Data into Spinner---------------------------------------------------------------------------------------------------------------------
		ddlDeptcodeDatabind();
		// ddlDeptcodeDatabind above filters by strLoginUserCode, so it needs the session values
		// read earlier. All binds must finish before subAdd or subFormFillData, because those
		// select positions in the bound adapters.
		ddlCode1Databind();
		ddlCode2Databind();
		ddlTasktypeDatabind();
		ddlSeverityDatabind();
		ddlPriorityDatabind();
		ddlActionDatabind();
		ddlAssigneeDatabind();
		ddlObserverDatabind();
		ddlStatusDatabind();


		//Get form edit mode: 1 = Add, 2 = Edit, 3 = View
		intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
		// Reset on each opening, because the field is static and would otherwise keep the role
		// from a previously viewed task.
		intAssignrole = 0;
    	// A stored mode other than 1 or 3 falls through both branches. The form then keeps the
    	// freshly bound defaults and no mode is applied.
    	if(intFormEditMode == 1) {
    		subAdd();
    	}
    	else if(intFormEditMode == 3) {
    		// Task and item ids are stored in preferences as ints and turned into strings because
    		// they are concatenated into SQL.
    		strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
			strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));

			if(strParentActivity.equals("Inbox")) {
				// From Inbox the Save, Edit and Cancel bar is hidden, so the task is handled only
				// through Submit and the list removals.
				llCommandButton.setVisibility(View.GONE);

				//Get Assign Role
				strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
				soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
				// The potasks row for the opened inbox item decides the role. The row's own user
				// gets 0, another user gets the row's assignrole, and a missing row falls back to
				// 2, which allows no removals.
				if(soSoapObject.getPropertyCount() > 0) {
					sopProperty = (SoapObject) soSoapObject.getProperty(0);
					if((sopProperty.getProperty("usercode").toString().trim().equals(strLoginUserCode))) {
						intAssignrole = 0;
					}
					else {
						intAssignrole = Integer.parseInt(sopProperty.getProperty("assignrole").toString());
					}
				}
				else {
					intAssignrole = 2;
				}
			}
    		
    		//Get Data
			subFormFillData();
			txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
    		subFormEditMode(3);
    	}

		//Button Event
		btnSave.setOnClickListener(new View.OnClickListener() {
       	 	public void onClick(View view) {
       		 	subSave();
       	 	}
       	});

        btnEdit.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		subEdit();
        	}
        });

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				subCancel();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				subSubmit();
			}
		});

		btnAttachFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the attachment screen with the same "activity" extra convention this
				// screen reads in onCreate.
				itIntent = new Intent(TaskEntry.this, FileDownload.class).putExtra("activity", "TaskEntry");
				startActivity(itIntent);
			}
		});

		btnAttachImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// The removal, close and selection listeners read the static intAssignrole and participant
		// results set above.
		ddlAssigner_OnItemClickListener();
		lvObserver_setOnItemClickListener();
		cbxTaskclose_setOnClickListener();
		ddlAction_setOnItemSelectedListener();
		ddlAssignee_setOnItemSelectedListener();
		ddlObserver_setOnItemSelectedListener();
        
	}//End OnCreate

	//Form Edit Mode------------------------------------------------------------------------------------------------------------------
	private void subFormEditMode(int intFormEditMode) {
		// Stores the mode in the static field so subSave and subCancel see it. The parameter
		// shadows that field, hence the class-qualified assignment.
		TaskEntry.intFormEditMode = intFormEditMode;

		// Add mode makes every task field editable and shows the assignment section so a first
		// participant can be picked. Attachments, submit and the message zone stay hidden because
		// the task row does not exist yet.
		if (intFormEditMode == 1) { //Add Mode
			ddlDeptcode.setEnabled(true);
			ddlCode1.setEnabled(true);
			ddlCode2.setEnabled(true);
			txtNuminfo1.setEnabled(true);
			txtNuminfo2.setEnabled(true);
			txtDateinfo1.setEnabled(true);
			txtDateinfo2.setEnabled(true);
			ddlTasktype.setEnabled(true);
			txtTasktitle.setEnabled(true);
			txtTaskdscp.setEnabled(true);
			ddlSeverity.setEnabled(true);
			ddlPriority.setEnabled(true);
			llAttachment.setVisibility(View.INVISIBLE);
			llAssignment.setVisibility(View.VISIBLE);
			llSubmit.setVisibility(View.INVISIBLE);
			llActionZone.setVisibility(View.INVISIBLE);
			btnSave.setEnabled(true);
			btnEdit.setEnabled(false);
			btnCancel.setEnabled(true);
		}

		else if (intFormEditMode == 2) { //Edit Mode
			// Edit mode enables the same fields as Add, except department, type and title, which
			// the count query below decides. The assignment section is hidden.
			ddlDeptcode.setEnabled(true);
			ddlCode1.setEnabled(true);
			ddlCode2.setEnabled(true);
			txtNuminfo1.setEnabled(true);
			txtNuminfo2.setEnabled(true);
			txtDateinfo1.setEnabled(true);
			txtDateinfo2.setEnabled(true);
			txtTaskdscp.setEnabled(true);
			ddlSeverity.setEnabled(true);
			ddlPriority.setEnabled(true);

			// Counts participant rows with a non-empty assigndept or assignuser; in SQL a NULL
			// compares as unknown and '' is not greater than '', so both are excluded. With a
			// count of 0 the department, type and title stay editable, and once anyone is assigned
			// they lock.
			strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE taskid=" + strTaskid + " AND (assigndept>'' OR assignuser>'')";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
			if (Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString()) == 0) {
				ddlDeptcode.setEnabled(true);
				ddlTasktype.setEnabled(true);
				txtTasktitle.setEnabled(true);
			} else {
				ddlDeptcode.setEnabled(false);
				ddlTasktype.setEnabled(false);
				txtTasktitle.setEnabled(false);
			}

			llAttachment.setVisibility(View.INVISIBLE);
			llAssignment.setVisibility(View.INVISIBLE);
			llSubmit.setVisibility(View.INVISIBLE);
			llActionZone.setVisibility(View.INVISIBLE);
			btnSave.setEnabled(true);
			btnEdit.setEnabled(false);
			btnCancel.setEnabled(true);
		}
		else if (intFormEditMode == 3) { //View Mode
			// View mode makes task fields read-only and leaves Edit as the only enabled command.
			// The message-zone controls are handled separately by subTaskCloseSetting.
			ddlDeptcode.setEnabled(false);
			ddlCode1.setEnabled(false);
			ddlCode2.setEnabled(false);
			txtNuminfo1.setEnabled(false);
			txtNuminfo2.setEnabled(false);
			txtDateinfo1.setEnabled(false);
			txtDateinfo2.setEnabled(false);
			ddlTasktype.setEnabled(false);
			txtTasktitle.setEnabled(false);
			txtTaskdscp.setEnabled(false);
			ddlSeverity.setEnabled(false);
			ddlPriority.setEnabled(false);
			llAttachment.setVisibility(View.VISIBLE);
			llAssignment.setVisibility(View.VISIBLE);
			llSubmit.setVisibility(View.VISIBLE);
			llActionZone.setVisibility(View.VISIBLE);
			btnSave.setEnabled(false);
			btnEdit.setEnabled(true);
			btnCancel.setEnabled(false);
		}

	}//End Sub subFormEditMode

	//Handle Form Data---------------------------------------------------------------------------------------------------------------
	private void subFormFillData() {
		// getProperty(0) throws when no tmtaskmain row matches strTaskid, so callers must set a
		// valid id first.
		strSqlCommand = "SELECT * FROM tmtaskmain WHERE taskid=" + strTaskid;
        soTaskmain = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopProperty = (SoapObject) soTaskmain.getProperty(0);
		txtDocno.setText(sopProperty.getProperty("docno").toString());
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateentry").toString()));

		// Optional columns are probed with subSoapObjectFindProperty before reading, because
		// ksoap2's getProperty(name) throws when the name is absent from the returned row.
		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "parentdocument");
		if(blnSOPropertyFound) {
			txtParentdocument.setText(sopProperty.getProperty("parentdocument").toString());
		}
		else {
			txtParentdocument.setText("");
		}

		// Selects the spinner entry whose text equals the stored department. If it is not listed,
		// for example a department no longer linked to the login user, the blank entry is chosen
		// instead.
		intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, sopProperty.getProperty("deptcode").toString().trim());
		if(intItemPosition >= 0) {
			ddlDeptcode.setSelection(intItemPosition);
		}
		else {
			// Every bound spinner here has a blank item, which is the last entry, so
			// getPosition("") finds it.
			ddlDeptcode.setSelection(((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(""));
		}

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "code1");
		String strCode1 = "";
		if(blnSOPropertyFound) {
			strCode1 = sopProperty.getProperty("code1").toString().trim();
		}
		intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlCode1, strCode1);
		if(intItemPosition >= 0) {
			ddlCode1.setSelection(intItemPosition);
		}
		else {
			ddlCode1.setSelection(((ArrayAdapter) ddlCode1.getAdapter()).getPosition(""));
		}

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "code2");
		String strCode2 = "";
		if(blnSOPropertyFound) {
			strCode2 = sopProperty.getProperty("code2").toString().trim();
		}
		intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlCode2, strCode2);
		if(intItemPosition >= 0) {
			ddlCode2.setSelection(intItemPosition);
		}
		else {
			ddlCode2.setSelection(((ArrayAdapter) ddlCode2.getAdapter()).getPosition(""));
		}

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "numinfo1");
		String strNuminfo1 = "";
		if(blnSOPropertyFound) {
			strNuminfo1 = sopProperty.getProperty("numinfo1").toString().trim();
		}
		txtNuminfo1.setText(strNuminfo1);

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "numinfo2");
		String strNuminfo2 = "";
		if(blnSOPropertyFound) {
			strNuminfo2 = sopProperty.getProperty("numinfo2").toString().trim();
		}
		txtNuminfo2.setText(strNuminfo2);

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "dateinfo1");
		String strDateinfo1 = "";
		if(blnSOPropertyFound) {
			strDateinfo1 = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateinfo1").toString().trim());
		}
		txtDateinfo1.setText(strDateinfo1);

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "dateinfo2");
		String strDateinfo2 = "";
		if(blnSOPropertyFound) {
			strDateinfo2 = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateinfo2").toString().trim());
		}
		txtDateinfo2.setText(strDateinfo2);

		// Task type, title, description, severity, priority, status and taskclose are read without
		// a presence check, so those columns must be present in the row.
		intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlTasktype, sopProperty.getProperty("tasktype").toString().trim());
		if(intItemPosition >= 0) {
			ddlTasktype.setSelection(intItemPosition);
		}
		else {
			ddlTasktype.setSelection(((ArrayAdapter) ddlTasktype.getAdapter()).getPosition(""));
		}

        txtTasktitle.setText(sopProperty.getProperty("tasktitle").toString().trim());
        txtTaskdscp.setText(sopProperty.getProperty("taskdscp").toString().trim());
        // Severity, priority and status are stored as spinner positions, because subSave writes
        // getSelectedItemPosition, so the saved number is used directly as an index. For example,
        // severity 3 selects the third caption after the blank.
        ddlSeverity.setSelection(Integer.parseInt(sopProperty.getProperty("severity").toString()));
		ddlPriority.setSelection(Integer.parseInt(sopProperty.getProperty("priority").toString()));
		ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString()));
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
		// text, including "1", gives false.
		cbxTaskclose.setChecked(Boolean.parseBoolean(sopProperty.getProperty("taskclose").toString()));

		// When datetargetorg is absent the field keeps its previous text. subSubmit later uses
		// that text to decide whether to also set the original target date.
		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datetargetorg");
		if(blnSOPropertyFound) {
			txtDatetargetorg.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetargetorg").toString()));
		}

		blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datecomplete");
		if(blnSOPropertyFound) {
			txtDatecomplete.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datecomplete").toString()));
		}

		// The close checkbox is hidden unless the status position is 2 or higher and the login
		// user is the task's oicadd or has a level above 0. subSubmit's auto-close step tests this
		// visibility.
		cbxTaskclose.setVisibility(View.INVISIBLE);
		if(ddlStatus.getSelectedItemPosition() >= 2) {
			if((sopProperty.getProperty("oicadd").toString().trim().equals(strLoginUserCode)) || (intLoginUserLevel > 0)) {
				cbxTaskclose.setVisibility(View.VISIBLE);
			}
		}

		// The attachment count is appended to the button caption, so a count of 3 shows the
		// caption followed by " (3)". A non-zero count also recolours the button.
		strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		int intAttachFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
		btnAttachFile.setText(dbHelper.getCaption(TaskEntry.this, "ATTACHFILE") + " (" + Integer.toString(intAttachFileCount) + ")");
		if(intAttachFileCount > 0) {
			btnAttachFile.setBackgroundColor(Color.parseColor("#262e85"));
			btnAttachFile.setTextColor(Color.WHITE);
		}

		strSqlCommand = "SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		int intAttachImageCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
		btnAttachImage.setText(dbHelper.getCaption(TaskEntry.this, "ATTACHIMAGE") + " (" + Integer.toString(intAttachImageCount) + ")");
		if(intAttachImageCount > 0) {
			btnAttachImage.setBackgroundColor(Color.parseColor("#262e85"));
			btnAttachImage.setTextColor(Color.WHITE);
		}

        // Assignee list built from rows with assignrole 1, ordered by usercode. soAssignee is kept
        // so a click position in lvAssignee maps to the same row index in the removal handler.
        lvAssignee.setAdapter(null);
		strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=1 ORDER BY usercode";
		soAssignee = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
	    strItemList = new String[soAssignee.getPropertyCount()];
		intIndex = 0;
	    while (intIndex < soAssignee.getPropertyCount()){
        	strItemList[intIndex] = ((SoapObject) soAssignee.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
	    }
	    lvAssignee.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, strItemList));

		lvObserver.setAdapter(null);
		// Observer list built from rows with assignrole 2, kept in soObserver for the same index
		// mapping.
		strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=2 ORDER BY usercode";
		soObserver = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
	    strItemList = new String[soObserver.getPropertyCount()];
		intIndex = 0;
	    while (intIndex < soObserver.getPropertyCount()){
        	strItemList[intIndex] = ((SoapObject) soObserver.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
	    }
	    lvObserver.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, strItemList));

		// Headers show participant counts; two assignees give the caption followed by "(2)".
		tvAssignee.setText(dbHelper.getCaption(TaskEntry.this, "ASSIGNEE") + "(" + Integer.toString(soAssignee.getPropertyCount()) + ")");
		tvObserver.setText(dbHelper.getCaption(TaskEntry.this, "OBSERVER") + "(" + Integer.toString(soObserver.getPropertyCount()) + ")");
        // Reapplies message-zone enablement, since taskclose may have just changed.
        subTaskCloseSetting();
	}
	
	//Add Mode--------------------------------------------------------------------------------------------------------------------------------
	private void subAdd(){
		// The new document number is sysconfig.lasttm plus one, so lasttm 41 shows docno 42 and
		// the default title "TE42". Nothing is written back here; subSave updates sysconfig.
		strSqlCommand = "SELECT lasttm FROM sysconfig";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		int intNewDocno = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
		intNewDocno++;
		txtDocno.setText(Integer.toString(intNewDocno));
		txtTasktitle.setText("TE" + txtDocno.getText().toString());
		// The date shown is today's date, but the saved row uses the server's GETDATE() instead.
		txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));

		// Preselects the session's default department only if it is among the login user's
		// departments; otherwise the blank entry from the bind remains.
		strDefault = spUserSettings.getString("strDeptcode", "");
		if(!strDefault.isEmpty()) {
			int intDeptPosition = ((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(strDefault);
			if(intDeptPosition >= 0) {
				ddlDeptcode.setSelection(intDeptPosition);
			}
		}
		// Defaults by position: in the lists built by their databind methods, index 3 is the
		// moderate severity caption and index 2 the medium priority caption.
		ddlSeverity.setSelection(3);
		ddlPriority.setSelection(2);
		cbxTaskclose.setVisibility(View.INVISIBLE);
		//Register
		String registerNumber = spSystemProcedure.requestregister(this, 1, 0, "ADD", "", "Android", "", "TM", "TMTE");
		// Stores the number of the ADD register entry opened on the line above, so Cancel or Save
		// can clear it with action 3.
		spUserSettings.edit().putString("strRegisterNumber", registerNumber).apply();
		subFormEditMode(1);
	}

	//Edit Mode------------------------------------------------------------------------------------------------------------------------------
	private void subEdit(){
		//Register
		String registerNumber = spSystemProcedure.requestregister(this, 1, 0, "EDIT", "", "Android", "", "TM", "TMTE");
		// Same as Add, but the register entry is opened with "EDIT", and its number replaces any
		// stored one.
		spUserSettings.edit().putString("strRegisterNumber", registerNumber).apply();
		subFormEditMode(2);
	}

	//Cancel---------------------------------------------------------------------------------------------------------------------------------
	private void subCancel() {
		//Clear registerlog
		spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
    	// The stored register number is parsed above and must come from an earlier register call,
    	// because an empty string makes parseInt throw. Cancelling an add goes to Outbox, while
    	// cancelling an edit reloads the row to discard changes. Either way this screen then
    	// returns to view mode.
    	if (intFormEditMode == 1) {
    		itIntent = new Intent(TaskEntry.this, Outbox.class);
			startActivity(itIntent);
    	}
		else if (intFormEditMode == 2) {
			subFormFillData();
		}
       	subFormEditMode(3);  
	}
	
	//Save----------------------------------------------------------------------------------------------------------------------------------
	private void subSave() {
		// Validation collects the caption of every failing field into one message, then stops
		// before anything is written. For example, a blank type and priority give the error
		// caption followed by " <type caption> <priority caption>".
		strErrorMessage = "";
		String strNewDocno;
		//Check entry integrity
		if(ddlTasktype.getSelectedItem().toString().equals("")) {
			strErrorMessage += " " + tvTasktype.getText().toString();
		}
		if(txtTasktitle.getText().toString().equals("")) {
			strErrorMessage += " " + tvTasktitle.getText().toString();
		}
		// Position 0 is the blank entry in both the severity and priority lists, so 0 means
		// nothing was chosen.
		if(ddlSeverity.getSelectedItemPosition() == 0) {
			strErrorMessage += " " + tvSeverity.getText().toString();
		}
		if(ddlPriority.getSelectedItemPosition() == 0) {
			strErrorMessage += " " + tvPriority.getText().toString();
		}
		// Optional number and date fields are validated only when something was typed; an empty
		// field is saved as null.
		if((!txtNuminfo1.getText().toString().isEmpty())) {
			if(!SystemProcedure.isNumeric(txtNuminfo1.getText().toString())) {
				strErrorMessage += " " + tvNuminfo1.getText().toString();
			}
		}
		if((!txtNuminfo2.getText().toString().isEmpty())) {
			if(!SystemProcedure.isNumeric(txtNuminfo2.getText().toString())) {
				strErrorMessage += " " + tvNuminfo2.getText().toString();
			}
		}
		if((!txtDateinfo1.getText().toString().isEmpty())) {
			if(!spSystemProcedure.isDateDMY(txtDateinfo1.getText().toString())) {
				strErrorMessage += " " + tvDateinfo1.getText().toString();
			}
		}
		if((!txtDateinfo2.getText().toString().isEmpty())) {
			if(!spSystemProcedure.isDateDMY(txtDateinfo2.getText().toString())) {
				strErrorMessage += " " + tvDateinfo2.getText().toString();
			}
		}
		// A new task needs at least one participant. Its action date is checked here because
		// subSubmit runs right after the insert.
		if(intFormEditMode == 1) { //If in Add Mode
			if(ddlAssignee.getSelectedItem().toString().equals("") && ddlObserver.getSelectedItem().toString().equals("")) {
				strErrorMessage += " " + tvAddAssignee.getText().toString() + " " + tvAddObserver.getText().toString();
			}
			if(!txtDateaction.getText().toString().isEmpty()) {
				if(!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim())) {
					strErrorMessage += " " + tvDateAction.getText().toString();
				}
			}
		}
		if (!strErrorMessage.isEmpty()) {
			Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		// Illegal-character checks run in order, and the first failure ends the save. The message
		// text is checked too, because an add goes straight on to subSubmit.
		if(spSystemProcedure.subIllegalCharacter(this, txtTaskdscp, tvTaskdscp)) {
			return;
		}
		if(spSystemProcedure.subIllegalCharacter(this, txtTasktitle, tvTasktitle)) {
			return;
		}
		if(spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
			return;
		}

		// Edit keeps the existing document number. Add takes fresh numbers from sysconfig: the
		// docno is lastte plus one and the taskid is lastti plus one. For example, lastte 120 and
		// lastti 300 give docno 121 and taskid 301.
		if(intFormEditMode == 2) { //If in Edit Mode
			strNewDocno = txtDocno.getText().toString();
		}
		else {
			//Get last taskid
			strSqlCommand = "SELECT * FROM sysconfig";
			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
			sopProperty = (SoapObject) soSoapObject.getProperty(0);
			strNewDocno = Integer.toString(Integer.parseInt(sopProperty.getProperty("lastte").toString()) + 1);
			strTaskid = Integer.toString(Integer.parseInt(sopProperty.getProperty("lastti").toString()) + 1);
			// The new taskid is also kept in preferences under strTaskid.
			spUserSettings.edit().putString("strTaskid", strTaskid).apply();
		}

		String strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
		String strCode1 = ddlCode1.getSelectedItem().toString();
		String strCode2 = ddlCode2.getSelectedItem().toString();
		String strNuminfo1 = txtNuminfo1.getText().toString();
		String strNuminfo2 = txtNuminfo2.getText().toString();
		// Empty numbers become the SQL keyword null and are inserted unquoted. Non-empty ones were
		// already checked as numeric and are inserted as typed.
		if(strNuminfo1.equals("")) { strNuminfo1 = "null"; }
		if(strNuminfo2.equals("")) { strNuminfo2 = "null"; }

		String strDateinfo1= txtDateinfo1.getText().toString();
		String strDateinfo2 = txtDateinfo2.getText().toString();
		// Dates are converted from day/month/year to month/day/year and quoted as N'...' literals;
		// empty dates become unquoted null.
		if(!strDateinfo1.equals("")) { strDateinfo1 = spSystemProcedure.dateDMYtoMDY(strDateinfo1); }
		if(!strDateinfo2.equals("")) { strDateinfo2 = spSystemProcedure.dateDMYtoMDY(strDateinfo2); }

		if(strDateinfo1.equals("")) { strDateinfo1 = "null"; }
		else { strDateinfo1 = "N'" + strDateinfo1 + "'"; }
		if(strDateinfo2.equals("")) { strDateinfo2 = "null"; }
		else { strDateinfo2 = "N'" + strDateinfo2 + "'"; }

		// Status is saved as the status spinner position, which subFormFillData reads back as an
		// index.
		String intStatus = Integer.toString(ddlStatus.getSelectedItemPosition());
		boolean blnTaskclose = (cbxTaskclose.isChecked() ? true:false);

		String strTasktype = ddlTasktype.getSelectedItem().toString();
		String strTasktitle = txtTasktitle.getText().toString();
		String strTaskdscp = txtTaskdscp.getText().toString();
		String strSeverity = Integer.toString(ddlSeverity.getSelectedItemPosition());
		String strPriority = Integer.toString(ddlPriority.getSelectedItemPosition());

		String strDeptadd = strLoginUserDept;
		String strOicadd = strLoginUserCode;

		//Create sql command for insert or update entry to database
		if (intFormEditMode == 1) { //If in Add Mode
			// The insert writes taskclose and void as 0 and sets dateentry with GETDATE(). Text
			// values pass through sqlText so embedded quotes are doubled.
			strSqlCommand = "INSERT INTO tmtaskmain (docno, taskid, dateentry, deptcode, status, taskclose, tasktype, tasktitle, taskdscp, code1, code2, numinfo1, numinfo2, dateinfo1, dateinfo2, severity, priority, void, deptadd, oicadd) VALUES (" +
								strNewDocno + ", " + strTaskid + ", GETDATE(), N'" + sqlText(strDeptcode) + "', " + intStatus + ", 0, N'" + sqlText(strTasktype) + "', N'" + sqlText(strTasktitle) + "', N'" + sqlText(strTaskdscp) + "', N'" + sqlText(strCode1) + "', N'" + sqlText(strCode2) + "', " + strNuminfo1 + ", " + strNuminfo2 + ", " + strDateinfo1 + "," + strDateinfo2 + ", " + strSeverity + ", " + strPriority + ", 0, N'" + sqlText(strDeptadd) + "', N'" + sqlText(strOicadd) + "')";
		}
		else {
			// The update changes descriptive fields and stamps dateedit and oicedit; it does not
			// touch status, taskclose or docno.
			strSqlCommand = "UPDATE tmtaskmain SET deptcode=N'" + sqlText(strDeptcode) + "', tasktype=N'" + sqlText(strTasktype) + "', tasktitle=N'" + sqlText(strTasktitle) + "', taskdscp=N'" + sqlText(strTaskdscp) + "', severity=" + strSeverity + ", priority=" + strPriority + ", code1=N'" + sqlText(strCode1) + "', code2=N'" + sqlText(strCode2) + "', numinfo1=" + strNuminfo1 + ", numinfo2=" + strNuminfo2 + ", dateinfo1=" + strDateinfo1 + ", dateinfo2=" + strDateinfo2 + ", dateedit=GETDATE(), oicedit=N'" + sqlText(strLoginUserCode) + "' WHERE taskid=" + strTaskid;
		}
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        
        //Updated sysconfig to next availible Docno
		if (intFormEditMode == 1) { //If in Add Mode
			// lasttm is set from txtDocno, which still holds the lasttm-based number from subAdd,
			// because txtDocno is overwritten only at the end of this method. lastte and lastti
			// take the numbers used for the insert.
			strSqlCommand = "UPDATE sysconfig SET lastte=" + strNewDocno + ", lastti=" + strTaskid + ", lasttm=" + txtDocno.getText().toString().trim();
			spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		}

		//Clear registerlog
		spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
       
		// The register entry opened by Add or Edit is cleared above, before subSubmit opens its
		// own SUBMIT entry. After an add, the participant and any action picked on the form are
		// submitted at once. txtDocno still holds the lasttm-based number here, and subSubmit uses
		// it for the job document of the first TE row.
		if(intFormEditMode == 1) { //If in Add Mode
			subSubmit();
		}
        
		// Shows the document number used in the saved row, then returns to view mode.
		txtDocno.setText(strNewDocno);
        subFormEditMode(3);
	}

	//Submit-----------------------------------------------------------------------------------------------------------------------------
	private void subSubmit() {
		//User Entry Validate------------------------------------------------------------------------------------------------------------------------------------
		strErrorMessage = "";
		// Any action other than blank needs a valid day/month/year date in txtDateaction. The
		// action listener fills in today's date when an action is picked.
		if(ddlAction.getSelectedItemPosition() > 0) {
			if(!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim())) {
				strErrorMessage += " " + tvDateAction.getText().toString();
			}
		}
		if (!strErrorMessage.isEmpty()) {
			Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
		}
		else {
			// Nothing is sent unless an assignee, observer, action or message text was entered.
			// With everything empty, Submit does nothing and shows no message.
			if(!ddlAssignee.getSelectedItem().equals("") || !ddlObserver.getSelectedItem().equals("") || !ddlAction.getSelectedItem().equals("") || !txtMessage.getText().toString().trim().equals("")) {
				if(!(spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage))) {
					//Register---------------------------------------------------------------------------------------------------------------------------------
					String registerNumber = spSystemProcedure.requestregister(this, 1, 0, "SUBMIT", "", "Android", "", "TM", "TMTE");
					// Stores the number of the SUBMIT register entry opened above, which is
					// cleared near the end of the method.
					spUserSettings.edit().putString("strRegisterNumber", registerNumber).apply();

					//Get Configuration from Database
					strSqlCommand = "SELECT * FROM tmconfig";
					soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
					// Read fresh on each submit for the autoclosetask flag, which is checked after
					// the data is reloaded.
					SoapObject sopTMConfig = (SoapObject) soSoapObject.getProperty(0);

					//Get Assignee---------------------------------------------------------------------------------------------------------------------------------
					String strAssignUser = ddlAssignee.getSelectedItem().toString();
					// This local shadows the static intAssignrole, so a submit never changes the
					// role the list removal handlers use. Here 0 means no participant, 1 an
					// assignee and 2 an observer.
					int intAssignrole;
					if(!strAssignUser.isEmpty()) {
						// The chosen user is passed through subAssignUserProxy, and its result is
						// what gets checked and stored.
						strAssignUser = spSystemProcedure.subAssignUserProxy(this, strAssignUser);
						intAssignrole = 1;
					}
					else {
						intAssignrole = 0;
					}

					//Get Observer---------------------------------------------------------------------------------------------------------------------------------
					if(strAssignUser.isEmpty()) {
						// The observer is used only when no assignee was picked; the spinner
						// listeners already keep the two choices exclusive.
						strAssignUser = ddlObserver.getSelectedItem().toString();
						if(!strAssignUser.isEmpty()) {
							strAssignUser = spSystemProcedure.subAssignUserProxy(this, strAssignUser);
							intAssignrole = 2;
						}
					}
                    
					//validate assignee---------------------------------------------------------------------------------------------------------------------------------------
					strSqlCommand = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(strAssignUser) + "'";
					// A participant already listed on this task is rejected with a message. The
					// query also runs when no user was picked, but the empty name then skips the
					// rejection.
					soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
					if (!strAssignUser.isEmpty() && soSoapObject.getPropertyCount() > 0) {
						Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "TM:ASSIGNEEEXISTS"), Toast.LENGTH_LONG).show();
					}
					else {
						// The action date goes into the new participant row only for the
						// target-date action; any other choice passes the text "null".
						String strDateAction = "null";
						if(ddlAction.getSelectedItemPosition() == 1) {
							strDateAction = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
						}

						//Add Task if an Assignee or Observer is selected-----------------------------------------------------------------------------------------------
						if(intAssignrole > 0) {
							//Check if TMTE exists
							strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " AND taskdoc='TE'";
							// Reuses the usercode, deptcode and jobdocument of an existing TE row
							// for this task. On the first assignment they come from the login
							// session and from "TE" plus the shown document number.
							soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
							String strUserCode;
							String strDeptCode;
							String strJobDoc = "TE" + txtDocno.getText().toString();
							if(soSoapObject.getPropertyCount() > 0) {
								strUserCode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("usercode").toString().trim();
								strDeptCode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("deptcode").toString().trim();
								strJobDoc = ((SoapObject) soSoapObject.getProperty(0)).getProperty("jobdocument").toString().trim();
							}
							else {
								strUserCode = spUserSettings.getString("LoginUserCode", "");
								strDeptCode = spUserSettings.getString("LoginUserDept", "");
							}

							// Status is passed as a SQL query rather than a value, and priority as
							// the spinner position. intAssignrole tells subTaskInsert whether
							// strAssignUser is an assignee (1) or an observer (2).
							spSystemProcedure.subTaskInsert(this, "potaskentry.aspx", strTaskid, "TE", strJobDoc,
									ddlTasktype.getSelectedItem().toString(),
									"SELECT status FROM tmtaskmain WHERE taskid=" + strTaskid,
									strDateAction,
									Integer.toString(ddlPriority.getSelectedItemPosition()),
									strDeptCode, strUserCode,
									ddlObserver.getSelectedItem().toString(),
									strAssignUser, strLoginUserCode,
									Integer.toString(intAssignrole), strWebservice,
									strServer, strDatabaseName);
						}
                        
                        // Converted even when no action is chosen, but only the three branches
                        // below use it, and each of them required a valid date in the validation
                        // above.
                        String strDateactionzone = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                        //Update Status in tmtaskmain----------------------------------------------------------------------------------------------------------------------------------------------------
						String strActionmessage = "";
                        // The first target date ever set also becomes datetargetorg, since the
                        // form field is empty until then; later ones change only datetarget.
                        // Status becomes 1 and any completion date is cleared, which reopens a
                        // completed task.
                        if (ddlAction.getSelectedItemPosition() == 1) { //Target Date
							if(txtDatetargetorg.getText().toString().isEmpty()) {
								strSqlCommand = "UPDATE tmtaskmain SET datetarget='" + strDateactionzone + "', datetargetorg='" + strDateactionzone + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
							}
							else {
                        		strSqlCommand = "UPDATE tmtaskmain SET datetarget='" + strDateactionzone + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
							}
							spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                        
                        	//Update Datetarget in potasks--------------------------------------------------------------------------------------------------------------------------------------------
                        	strSqlCommand = "UPDATE potasks SET datetarget='" + strDateactionzone + "' WHERE taskid=" + strTaskid;
                        	// Every participant row for the task gets the same target date.
                        	spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                        	
							// When the parent document's first two characters are "CS", the
							// redhdeventmain row with the same taskid is updated to match.
							if(!txtParentdocument.getText().toString().isEmpty()) {
								//Check for Cus Service
								switch(txtParentdocument.getText().toString().substring(0, 2)) {
									case "CS":
										strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateactionzone + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
										spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
										break;
								}
							}
                        	strActionmessage = dbHelper.getCaption(TaskEntry.this, "TARGETDATE") + " " + txtDateaction.getText().toString();
                        }
                        else if (ddlAction.getSelectedItemPosition() == 2) { //Complete
                        	// Completion records the date and status 2 and mirrors both to a CS
                        	// parent in the same way.
                        	strSqlCommand = "UPDATE tmtaskmain SET datecomplete='" + strDateactionzone + "', status=2 WHERE taskid=" + strTaskid;
                        	spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
							if(!txtParentdocument.getText().toString().isEmpty()) {
								//Check for Cus Service
								switch(txtParentdocument.getText().toString().substring(0, 2)) {
									case "CS":
										strSqlCommand = "UPDATE redhdeventmain SET datecomplete='" + strDateactionzone + "', status=2 WHERE taskid=" + strTaskid;
										spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
										break;
								}
							}
                        	strActionmessage = dbHelper.getCaption(TaskEntry.this, "JOBCOMPLETED");
                        }
						else if(ddlAction.getSelectedItemPosition() == 3) { //canceled
							// Cancelling records datecancel and status 3, again mirrored to a CS
							// parent.
							strSqlCommand = "UPDATE tmtaskmain SET datecancel='" + strDateactionzone + "', status=3 WHERE taskid=" + strTaskid;
							spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
							if(!txtParentdocument.getText().toString().isEmpty()) {
								//Check for Cus Service
								switch(txtParentdocument.getText().toString().substring(0, 2)) {
									case "CS":
										strSqlCommand = "UPDATE redhdeventmain SET datecancel='" + strDateactionzone + "', status=3 WHERE taskid=" + strTaskid;
										spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
										break;
								}
							}
							strActionmessage = dbHelper.getCaption(TaskEntry.this, "JOBCANCELED");
						}
                        else { //if(not Target/Cancel/Complete) and Message not empty, make a Message default text
                        	// Position 4 and the blank action end up here. Status is left
                        	// unchanged, and only a non-empty message gets the generic message
                        	// caption as its action text.
                        	if(!txtMessage.getText().toString().trim().isEmpty()) {
                        		strActionmessage = dbHelper.getCaption(TaskEntry.this, "MESSAGE");
                        	}
                        }
                        
                        //Message Log
						String strAssignrole = "";
						// The log stores the role label of the participant just added, or an empty
						// label when none was added.
						switch (intAssignrole) {
							case 1:
								strAssignrole = tvAddAssignee.getText().toString();
								break;
							case 2:
								strAssignrole = tvAddObserver.getText().toString();
								break;
						}
						// Logs the sender as department plus user code, the new participant and
						// role label, the action text and the typed message.
						spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, strAssignUser, strAssignrole, strActionmessage, txtMessage.getText().toString());
                        // The reload must come before the auto-close check, because it recomputes
                        // the close checkbox's visibility from the status just written.
                        subFormFillData();
                        
                        //Close Task if Complete/Cancel and AutoCloseTask is set in Configuration
						if (Boolean.parseBoolean(sopTMConfig.getProperty("autoclosetask").toString())) {
                        	if(ddlAction.getSelectedItemPosition() >= 2) {
								if(cbxTaskclose.getVisibility() == View.VISIBLE)  {
									cbxTaskclose.setChecked(true);
									//tmtaskmain table
									strSqlCommand = "UPDATE tmtaskmain SET taskclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
									spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                        
									//potasks table
									strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
									spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
								}
                        	}
						}

						//Clear registerlog
						spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
                    
                        //Update ZoneMessage
                        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
                    
						//Enable Controls in Message Zone
                        subTaskCloseSetting();
                    
						//Set DDL to Blank and Message Text to Blank
						ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
						// Resets the pickers to blank, which is the last entry for assignee and
						// observer but position 0 for action.
						ddlObserver.setSelection(ddlObserver.getCount() - 1);
						ddlAction.setSelection(0);
						txtDateaction.setText("");
						txtMessage.setText("");
					}
				}
			}
		}//Check entry validity
	}

	//Severity Combobox------------------------------------------------------------------------------------------------------------------------------------
	private void ddlSeverityDatabind() {
		// Severity items are a blank at position 0 and four captions at 1 to 4. Positions are what
		// gets saved, so the order must not change.
		strItemList = new String[5];
		strItemList[0] = "";
		strItemList[1] = dbHelper.getCaption(TaskEntry.this, "SEVERITYINFORMATION");
		strItemList[2] = dbHelper.getCaption(TaskEntry.this, "SEVERITYMINOR");
		strItemList[3] = dbHelper.getCaption(TaskEntry.this, "SEVERITYMODERATE");
		strItemList[4] = dbHelper.getCaption(TaskEntry.this, "SEVERITYSEVERE");
		ddlSeverity.setAdapter(new ArrayAdapter (this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	}
		
	//Priority Combobox-------------------------------------------------------------------------------------------------------------------------------------
	private void ddlPriorityDatabind() {
		// Priority items are a blank at 0 and three captions at 1 to 3, saved by position like
		// severity.
		strItemList = new String[4];
		strItemList[0] = "";
		strItemList[1] = dbHelper.getCaption(TaskEntry.this, "PRIORITYLOW");
		strItemList[2] = dbHelper.getCaption(TaskEntry.this, "PRIORITYMEDIUM");
		strItemList[3] = dbHelper.getCaption(TaskEntry.this, "PRIORITYHIGH");
		ddlPriority.setAdapter(new ArrayAdapter (this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	}

	//get data from code1
	private void ddlCode1Databind() {
		// Codes from itemdir group TMCODE1, with a blank appended last and selected so a new task
		// starts without a code. The item text is saved, not its position.
		strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMCODE1' ORDER BY itemdscp";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];

		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";

		ddlCode1.setAdapter(new ArrayAdapter (this ,android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlCode1.setSelection(ddlCode1.getCount() - 1);
	}

	//get data from code2
	private void ddlCode2Databind() {
		// Same pattern for group TMCODE2.
		strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMCODE2' ORDER BY itemdscp";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];

		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";

		ddlCode2.setAdapter(new ArrayAdapter (this ,android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlCode2.setSelection(ddlCode2.getCount() - 1);
	}

	//Task Type Combobox-------------------------------------------------------------------------------------------------------------------------------------
	private void ddlTasktypeDatabind() {
		// Task types with a trailing blank that is selected at first; subSave rejects the blank.
		strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMTASKTYPE' ORDER BY itemdscp";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];

		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";

		ddlTasktype.setAdapter(new ArrayAdapter (this ,android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlTasktype.setSelection(ddlTasktype.getCount() - 1);
	}
			
	//Action Combobox-------------------------------------------------------------------------------------------------------------------------------		
	private void ddlActionDatabind() {
		// Action positions are fixed: 1 is target date, 2 completed, 3 canceled and 4
		// UNRESOLVABLE. subSubmit and the auto-close check branch on these numbers, so reordering
		// changes their meaning.
		strItemList = new String[5];
		strItemList[0] = "";
		strItemList[1] = dbHelper.getCaption(TaskEntry.this, "TARGETDATE");
		strItemList[2] = dbHelper.getCaption(TaskEntry.this, "COMPLETED");
		strItemList[3] = dbHelper.getCaption(TaskEntry.this, "CANCELED");
		strItemList[4] = dbHelper.getCaption(TaskEntry.this, "UNRESOLVABLE");
		ddlAction.setAdapter(new ArrayAdapter (this, android.R.layout.simple_spinner_dropdown_item, strItemList));
	}

	//Status Combobox-------------------------------------------------------------------------------------------------------------------------------		
	private void ddlStatusDatabind() {
		// Status has no blank entry; positions 0 to 3 equal the status numbers in tmtaskmain, and
		// subSubmit writes 1, 2 and 3.
		strItemList = new String[4];
		strItemList[0] = dbHelper.getCaption(TaskEntry.this, "NEWTASK");
		strItemList[1] = dbHelper.getCaption(TaskEntry.this, "INPROGRESS");
		strItemList[2] = dbHelper.getCaption(TaskEntry.this, "COMPLETED");
		strItemList[3] = dbHelper.getCaption(TaskEntry.this, "CANCELED");
		ddlStatus.setAdapter(new ArrayAdapter (this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		// On each selection, recolours the text of the displayed view, which is child 0 of the
		// spinner.
		ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				switch (ddlStatus.getSelectedItemPosition()) {
					case 0: //Yellow
						((TextView)parent.getChildAt(0)).setTextColor(Color.YELLOW);
						break;
					case 1: //Light Orange
						((TextView)parent.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
						break;
					case 2: //Blue
						((TextView)parent.getChildAt(0)).setTextColor(Color.BLUE);
						break;
					case 3: //Red
						((TextView)parent.getChildAt(0)).setTextColor(Color.RED);
						break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	//Assignee Combobox------------------------------------------------------------------------------------------------------------------------------------
	private void ddlAssigneeDatabind() {
		// Lists users whose suspend flag is 0, plus a trailing blank that is selected so no
		// assignee is preset.
		strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];
		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";
		ddlAssignee.setAdapter(new ArrayAdapter (this ,android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
	}
	
	//Observer Combobox------------------------------------------------------------------------------------------------------------------------------------
	private void ddlObserverDatabind() {
		// Observer choices use the same user list and trailing blank.
		strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];
		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";
		ddlObserver.setAdapter(new ArrayAdapter (this ,android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlObserver.setSelection(ddlObserver.getCount() - 1);
	}
	
	//Deptcode Combobox---------------------------------------------------------------------------------------------------------------------------------
	private void ddlDeptcodeDatabind(){
		// Only departments linked to the login user in userdept are offered. The adapter is
		// cleared first and rebuilt with a trailing blank selected.
		ddlDeptcode.setAdapter(null);
		strSqlCommand = "SELECT deptcode FROM userdept WHERE usercode=N'" + sqlText(strLoginUserCode) + "' ORDER BY deptcode";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		strItemList = new String[soSoapObject.getPropertyCount() + 1];
		intIndex = 0;
		while(intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
			intIndex++;
		}
		strItemList[intIndex] = "";
		ddlDeptcode.setAdapter(new ArrayAdapter (this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlDeptcode.setSelection(ddlDeptcode.getCount() - 1);
	}
	
	//SQL string literal content
	private static String sqlText(String strValue) {
		// Prepares text for an N'...' literal by doubling single quotes, so it's becomes it''s;
		// null becomes an empty string.
		return strValue == null ? "" : strValue.replace("'", "''");
	}

	//Taskclose Setting--------------------------------------------------------------------------------------------------------------------------------
	private void subTaskCloseSetting() {
		// A closed task locks the whole message zone, including Submit. Reopening enables all of
		// it again, including the action controls that choosing an observer disables.
		if(cbxTaskclose.isChecked()) {
			ddlObserver.setEnabled(false);
			ddlAssignee.setEnabled(false);
			ddlAction.setEnabled(false);
			txtDateaction.setEnabled(false);
			txtMessage.setEnabled(false);
			btnSubmit.setEnabled(false);
		}
		else {
			ddlObserver.setEnabled(true);
			ddlAssignee.setEnabled(true);
			ddlAction.setEnabled(true);
			txtDateaction.setEnabled(true);
			txtMessage.setEnabled(true);
			btnSubmit.setEnabled(true);
		}
	}
	
	//Assignee ListBox Click-------------------------------------------------------------------------------------------------------------------------------------------
	private void ddlAssigner_OnItemClickListener() {
		lvAssignee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View checkBox, final int position, long id) {
				//Check if remove last one from Assignee or Observer
				if(lvAssignee.getCount() == 1 && lvObserver.getCount() ==  0) {
					// Returns without a prompt when the removal would leave one assignee and no
					// observers, so a task never loses its last participant.
					return;
				}
				new AlertDialog.Builder(TaskEntry.this)
						.setTitle(dbHelper.getCaption(TaskEntry.this, "REMOVEASSIGNEE"))
						.setMessage(dbHelper.getCaption(TaskEntry.this, "REMOVEASSIGNEEPROMPT"))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean blnAuthorize = true;
								// position indexes soAssignee directly, which works because
								// lvAssignee was built from the same result in the same order.
								sopProperty = (SoapObject) soAssignee.getProperty(position);
								// Role 1 may remove only rows whose useradd is the login user,
								// role 2 may remove nothing, and role 0 may remove any row.
								if((intAssignrole == 1) && !(sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode))) {
									blnAuthorize = false;
								}
								else if((intAssignrole == 2)) {
									blnAuthorize = false;
								}
								if(blnAuthorize) {
									String strItemid = sopProperty.getProperty("itemid").toString();
									String strAssignUser = sopProperty.getProperty("assignuser").toString();
									// Deletes that single participant row by itemid, logs the
									// removal, then reloads the lists and the message zone.
									strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
									soSoapObject = spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
									spSystemProcedure.subMessagelogInsert(TaskEntry.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(TaskEntry.this, "ASSIGNEE"), dbHelper.getCaption(TaskEntry.this, "REMOVE"), strAssignUser + " " + dbHelper.getCaption(TaskEntry.this, "REDHD:REMOVEDASASSIGNEE"));
									subFormFillData();
									txtActionZone.setText(spSystemProcedure.subMessageZone(TaskEntry.this, strTaskid));
								}
								else {
									Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "REDHD:ASSIGNEEREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}
	
	//Observer ListBox Click-------------------------------------------------------------------------------------------------------------------------------------------
	private void lvObserver_setOnItemClickListener() {
		lvObserver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View checkBox, final int position, long id) {
				//Check if remove last one from Assignee or Observer
				if(lvObserver.getCount() == 1 && lvAssignee.getCount() ==  0) {
					// Mirrors the assignee rule: the last observer cannot be removed when there
					// are no assignees.
					return;
				}
				new AlertDialog.Builder(TaskEntry.this)
						.setTitle(dbHelper.getCaption(TaskEntry.this, "REMOVEOBSERVER"))
						.setMessage(dbHelper.getCaption(TaskEntry.this, "REMOVEOBSERVERPROMPT"))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean blnAuthorize = true;
								// Same index mapping and role checks as the assignee list, applied
								// to soObserver.
								sopProperty = (SoapObject) soObserver.getProperty(position);
								if((intAssignrole == 1) && !(sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode))) {
									blnAuthorize = false;
								}
								else if((intAssignrole == 2)) {
									blnAuthorize = false;
								}
								if(blnAuthorize) {
									String strItemid = sopProperty.getProperty("itemid").toString();
									String strAssignUser = sopProperty.getProperty("assignuser").toString();
									strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
									soSoapObject = spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
									spSystemProcedure.subMessagelogInsert(TaskEntry.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(TaskEntry.this, "OBSERVER"), dbHelper.getCaption(TaskEntry.this, "REMOVE"), strAssignUser + " " + dbHelper.getCaption(TaskEntry.this, "REDHD:REMOVEDASOBSERVER"));
									subFormFillData();
									txtActionZone.setText(spSystemProcedure.subMessageZone(TaskEntry.this, strTaskid));
								}
								else {
									Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "REDHD:OBSERVERREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
	}
	
	//Set and Clear Task Close Checkbox-----------------------------------------------------------------------------------------------------------------------------------
	private void cbxTaskclose_setOnClickListener() {
		cbxTaskclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Ticking closes the task in tmtaskmain with the server date and marks every
				// potasks row of the task closed.
				if(cbxTaskclose.isChecked()) {
		        	//tmtaskmain table
		        	strSqlCommand = "UPDATE tmtaskmain SET taskclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
		        	spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
		        	//potasks table
		        	strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
		        	spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
				}
				else {
		        	//tmtaskmain table
		        	strSqlCommand = "UPDATE tmtaskmain SET taskclose=0, dateclose=null WHERE taskid=" + strTaskid;
		        	// Unticking reopens tmtaskmain but only the potasks row with the highest
		        	// itemid for the task, so earlier participant rows stay closed.
		        	spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
		        	//potasks table
					strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid=" + strTaskid + ")";
		        	spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
				}
				//Enable Controls in Message Zone
                subTaskCloseSetting();
			}
		});
	}
	
	//Action Combobox Item Selected------------------------------------------------------------------------------------------------------------------------------------
	private void ddlAction_setOnItemSelectedListener() {
		ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				//Message Zone : datetime changed
				if(ddlAction.getSelectedItemPosition() > 0) {
					// Picking any action fills in today's date in day/month/year form; going back
					// to the blank action clears the date.
					DateTime dtNow = DateTime.now();
					txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(dtNow));
				}
				else {
					txtDateaction.setText("");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	
	//Assignee Combobox Item Selected------------------------------------------------------------------------------------------------------------------------------------
	private void ddlAssignee_setOnItemSelectedListener() {
		ddlAssignee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Choosing an assignee blanks the observer and re-enables the action controls that
				// an observer choice disabled. Picking the blank entry does nothing.
				if(!ddlAssignee.getSelectedItem().toString().isEmpty()) {
					//Set Observer
					ddlObserver.setSelection(ddlObserver.getCount() - 1);
					ddlAction.setEnabled(true);
					txtDateaction.setEnabled(true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	
	//Observer Combobox Item Selected------------------------------------------------------------------------------------------------------------------------------------
	private void ddlObserver_setOnItemSelectedListener() {
		ddlObserver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Choosing an observer blanks the assignee, resets the action and disables action
				// input, so a submit with an observer carries no action. Setting the assignee to
				// blank reaches its listener with an empty item, which does nothing, so the two
				// listeners do not loop.
				if(!ddlObserver.getSelectedItem().toString().isEmpty()) {
					//Set Assignee and Action is Null
					ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
					ddlAction.setSelection(0);
					txtDateaction.setText("");
					ddlAction.setEnabled(false);
					txtDateaction.setEnabled(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	//Back Button----------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// System.gc only requests a collection; pending refresh callbacks are then removed before
		// leaving.
		System.gc();
		if(hdHandler != null) {
			hdHandler.removeCallbacks(rnbActivityRefresh);
		}
		// Back always goes to Inbox, whichever screen opened this one. CLEAR_TOP brings an
		// existing Inbox forward and finishes the activities above it, and then this screen
		// finishes.
		itIntent = new Intent(TaskEntry.this, Inbox.class);
		itIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itIntent);
		finish();
	}

}//End Class TaskEntry
