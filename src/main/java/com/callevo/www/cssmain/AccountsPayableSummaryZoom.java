/*
 * Shows the open payable items of one account, chosen by company code and account number from
 * shared preferences, as a table, with an unallocated amount and a nett due below it. onCreate
 * sets up the views, the captions and the table names. onResume shows a progress dialog and posts
 * a runnable that runs subTableBind a second later and then dismisses the dialog. subTableBind
 * makes two SQL queries through the SystemProcedure web-service adapter, fills the table from the
 * first and subtracts the sum from the second. Pause, stop, destroy and back each remove the
 * pending runnable.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

// -----------------------------------------------------------
// Title	   : AccountsPayableSummaryZoom.java
// Description : Java coding for Accounts Payable Summary Zoom
// -----------------------------------------------------------
public class AccountsPayableSummaryZoom extends AppCompatActivity{
	//-- Defining all the Global variable -----------------------------------------------------------------------
	private boolean blnKillRunnable = false;
	/**
	 * Put into the result intent under "extAccountPayableSummary" when the user goes back.
	 */
	private Parcelable accountPayableSummary;
	/**
	 * Created anew on each onResume, together with rnbActivityRefresh, and used by the lifecycle
	 * methods to cancel a bind that has not run yet.
	 */
	private Handler hdHandler;
	private Runnable rnbActivityRefresh;
	//-----------------------------------------------------------------------------------------------------------

	//-- Defining all the Global variables for internal function ----------------------------------------------------
	private static final int UPDATE_INTERVAL = 5000;
	private static String strDefault;
	private static String strItemList[];
	private static String strParameter[];
	private static String strSqlCommand;
	private static int intIndex;
	private static String strProductSeries;
	private static String strAppCompcodeTable;
	private static String strTrnxmainTable;
	private static String strDeptcodeTable;
	private static int intQueryResultLimit;

	private ProgressDialog pdProgressDialog;
	private static SystemProcedure spSystemProcedure;
	private static SoapObject soSoapObject;
	private static PropertyInfo piPropertyInfo;
	private static SoapObject sopProperty;
	private DBHelper dbHelper;

	private static String strCompcode;
	private static String strAcctno;

	private TableLayout tlTableLayout;
	private TableRow trTableRow;
	private TextView tvTextView;

	private SharedPreferences spUserSettings;
	private TextView tvFunctionDscp;

	private TextView lblUnallocate;
	private TextView tvUnallocate;

	private TextView lblNettDue;
	private TextView tvNettDue;

	//-------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts_payable_summary_zoom);
		final ActionBar abActionBar = getSupportActionBar();
		abActionBar.setLogo(R.mipmap.cwdpi);
		abActionBar.setDisplayUseLogoEnabled(true);
		abActionBar.setDisplayShowHomeEnabled(true);

		spSystemProcedure = new SystemProcedure();
		dbHelper = new DBHelper(this);
		spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

		tlTableLayout = (TableLayout)AccountsPayableSummaryZoom.this.findViewById(R.id.tlTableLayout1);

		tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);

		lblUnallocate = (TextView) findViewById(R.id.lblUnallocate);
		tvUnallocate = (TextView) findViewById(R.id.tvUnallocate);

		lblNettDue = (TextView) findViewById(R.id.lblNettDue);
		tvNettDue = (TextView) findViewById(R.id.tvNettDue);

		setTitle(dbHelper.getCaption(this,"ACCOUNTSPAYABLESUMMARY"));
		tvFunctionDscp.setText(dbHelper.getCaption(this,"ACAPAO"));
		lblUnallocate.setText(dbHelper.getCaption(this,"UNALLOCATED") + " : ");
		lblNettDue.setText(dbHelper.getCaption(this,"NETTDUE") + " : ");

		//-- Get user settings values -----------------------------------------------------
		strProductSeries = spUserSettings.getString("strProductSeries", "");
		// Falls back to 1000 when the setting has never been saved.
		intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
		//---------------------------------------------------------------------------------
		strAppCompcodeTable = "accompcode";
		// The source table for both queries in subTableBind.
		strTrnxmainTable = "gltrnxmain";
	}

	private void subTableBind()
	{
		double dblTotalAmountAllocation, dblNettDue;
		TextView tvDrcrStatus;

		System.gc(); //Request garbage collection

		//-- Initialize the data which to be used in the function ------------------------------------------------------------------------------------------------------
		strCompcode = spUserSettings.getString("strCompcode", "");
		strAcctno = spUserSettings.getString("strAcctno", "");
		//--------------------------------------------------------------------------------------------------------------------------------------------------------------

		//--------------------------------------------------------
		//--    Table Binding For Transaction Item
		//--------------------------------------------------------
		strSqlCommand = "SELECT datetrnx, docno, itemdscp, balance, acctno, acctname" +
				" FROM " + strTrnxmainTable +
				" WHERE acctno='" + strAcctno.replace("'", "''") + "'" +
				" AND amount<0" +
				" AND balance>0" +
				" AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
				" ORDER BY datetrnx, itemid";

		// Maps each displayed column to its display type, in the order of the SELECT; acctno and
		// acctname are fetched but not shown as columns.
		final String strTableDefinition [][] = {
				{"datetrnx","date"},
				{"docno","char"},
				{"itemdscp","char"},
				{"balance","decimal"}
		};

		// Only the fourth column, balance, gets a total; the blank pairs leave the first three
		// columns of the total row without one.
		final String strTotalDscp [][] = {
				{"",""},
				{"",""},
				{"",""},
				{"balance","decimal"}
		};

		// Runs the first query, which selects negative-amount items that still have a balance
		// above zero, in date and then item id order; any quote in the settings values is doubled
		// before it goes into the SQL.
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

		// When the result does not pass this check for the docno column, the table, the heading
		// and both amounts keep their previous content.
		if(spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {

			spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strTableDefinition, strTotalDscp, tlTableLayout);

			// Sets the third cell of every row the binding produced, the item description, to a
			// width of 600.
			for (intIndex = 0; intIndex < tlTableLayout.getChildCount(); intIndex++) {
				trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
				tvTextView = (TextView)trTableRow.getChildAt(2);
				tvTextView.setWidth(600);
			}

			// Takes the account name from the sixth column (index 5) of the first result row and
			// uses it in the heading.
			String strAcctName = ((SoapObject) soSoapObject.getProperty(0)).getProperty(5).toString().trim();
			tvFunctionDscp.setText(strAcctno + " - " + strAcctName);

			// Adds up the open balance of the positive-amount items of the same account and
			// company; this is the unallocated amount.
			strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable +
					" WHERE acctno='" + strAcctno.replace("'", "''") + "'" +
					" AND amount>0" +
					" AND balance>0" +
					" AND compcode=N'" + strCompcode.replace("'", "''") + "'";

			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

			// When the first result row has no properties, as when the sum has no value, the
			// allocation is zero.
			if(((SoapObject)soSoapObject.getProperty(0)).getPropertyCount() > 0) {
				dblTotalAmountAllocation = Double.parseDouble(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
			} else {
				dblTotalAmountAllocation = 0;
			}

			// The last row holds the balance total
			trTableRow = (TableRow)tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
			tvDrcrStatus = (TextView)trTableRow.getChildAt(3);
			// Strips the group separators before parsing the total; for example, a total of
			// "12,500.00" and an allocation of 2000 give 10500.
			dblNettDue = (Double.parseDouble(tvDrcrStatus.getText().toString().replace(",", ""))) - dblTotalAmountAllocation;

			// Prints with group separators and two decimals, for example 10500 as "10,500.00".
			tvUnallocate.setText(String.format("%,.2f", dblTotalAmountAllocation));
			tvNettDue.setText(String.format("%,.2f", dblNettDue));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shown on every resume and dismissed by the runnable once the bind is done, or by
		// onPause.
		pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));

		hdHandler = new Handler();

		rnbActivityRefresh = new Runnable() {
			public void run() {

				// Wrapper to activity refresh method
				subTableBind();

				pdProgressDialog.dismiss();
			}
		};

		// The handler belongs to the thread that called onResume, so after the one-second delay
		// the bind and both web-service calls run on the UI thread.
		hdHandler.postDelayed(rnbActivityRefresh, 1000);
	}

	private void subAutoRefresh()
	{

	}

	@Override
	public void onPause() {
		super.onPause();

		// Drops the bind if the activity is paused before the delay has passed, so it does not run
		// against a paused screen.
		hdHandler.removeCallbacks(rnbActivityRefresh);
		pdProgressDialog.dismiss();
		blnKillRunnable = true;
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

	//-- To Set Top Left Arrow Back -----------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The action bar's home arrow takes the same path as the back key.
		if(menuItem.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		}else{
			return false;
		}
	}
	//-----------------------------------------------------------------------------------------

	//-- Back Home ----------------------------------------------------------------------------
	@Override
	public void onBackPressed() {

		// Cancels any bind still waiting before the result is set and the activity finishes.
		hdHandler.removeCallbacks(rnbActivityRefresh);

		Intent intB=new Intent();

		intB.putExtra("extAccountPayableSummary", accountPayableSummary);

		// Always reports RESULT_OK and passes back the extra set above.
		setResult(RESULT_OK, intB);
		finish();
	}
	//-----------------------------------------------------------------------------------------
}
