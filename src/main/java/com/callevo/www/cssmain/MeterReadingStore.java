/*
 * An activity that lists meter-reading rows for one department and billing code, and sends a
 * tapped row or a new entry to BarcodeMeterReading. onCreate fills the department spinner, then
 * the billing spinner from the chosen department, and runs subTableBind 80 ms later behind a
 * progress dialog; subTableBind builds a SQL query, runs it through SystemProcedure's web-service
 * adapter and binds the rows to the ListView. Spinner changes go through subDropdownPress, which
 * rebinds one second later, and values pass to other screens through the spUserSettings
 * preferences. The static fields are also written by subDashboardReading, which counts draft rows
 * for the saved department without an activity.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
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
import java.util.LinkedHashSet;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

// usersetting: intFormEditMode, intPartyid
public class MeterReadingStore extends AppCompatActivity {

    /**
     * Static so that the static subDashboardReading can set and use them without an activity
     * instance.
     */
    private static SystemProcedure spSystemProcedure;
	private static SoapObject soSoapObject, sopProperty;
	private static SharedPreferences spUserSettings;

	private ListView lvListView1;

	private Button btnAdd;
	private TextView tvTextView, tvDeptcode, tvBillingcode;
	private Spinner ddlDeptcode, ddlBillingcode;

	private static String[] strItemList;
	/**
	 * Each query overwrites these shared strings, so they only hold the values of the most recent
	 * bind.
	 */
	private static String strSqlCommand, strBillingcode, strLoginUserCode, strDeptcode, strDeptcodeTable;

	/**
	 * intFooter is reset to 0 before each table bind, so the footer test in the row click handler
	 * never excludes a row.
	 */
	private static int intIndex, intFooter;

	// handler on post delay pop up progress dialog

    private Handler hdHandler;
	private Runnable rnbActivityRefresh;
	/**
	 * blnKillRunnable makes a refresh already posted from onCreate return early once the screen is
	 * left; blnDropdown stays false until the first successful table bind, so subDropdownPress
	 * ignores earlier spinner events.
	 */
	private boolean blnKillRunnable = false, blnDropdown = false;
	private ProgressDialog pdProgressDialog;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter_reading_store);

		ActionBar ab = getSupportActionBar();
		ab.setLogo(R.mipmap.cwdpi);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper          = new DBHelper(MeterReadingStore.this);
		hdHandler         = new Handler();
		// Mode 0 is MODE_PRIVATE; this preference file carries the department, edit mode and row
		// ids between screens.
		spUserSettings    = getApplicationContext().getSharedPreferences("spUserSettings",0);
		setTitle(dbHelper.getCaption(this,"METERREADINGSTORE"));
		
		lvListView1   = findViewById(R.id.lvListView1);
		tvDeptcode    = findViewById(R.id.tvDeptcode);
		tvBillingcode = findViewById(R.id.tvBillingcode);
		ddlDeptcode   = findViewById(R.id.ddlDeptcode);
		ddlBillingcode= findViewById(R.id.ddlBillingcode);
		btnAdd        = findViewById(R.id.btnAdd);

		// The table name is joined straight into the FROM clause of the department query.
		strDeptcodeTable = "redpmdeptcode";
		strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

		tvDeptcode.setText(dbHelper.getCaption(this,"PHASECODE"));
		tvBillingcode.setText(dbHelper.getCaption(this,"BILLINGCODE"));
		
		btnAdd.setText(dbHelper.getCaption(this,"ADD"));

		// set data table values
		ddlDeptcodeDatabind();
		// Must come after ddlDeptcodeDatabind, because the billing query reads the strDeptcode
		// that it sets.
		ddlBillingcodeDataBinding();
		// interlock with data binding. avoid random triggering of event handler.
		ddlDeptcode_setOnItemSelectedListener();
			
		// The dialog is dismissed by the refresh runnable after the table is bound; it is
		// cancelable so the user can close it sooner.
		pdProgressDialog = ProgressDialog.show(MeterReadingStore.this, "", dbHelper.getCaption(MeterReadingStore.this,"PLEASEWAIT.."));
		pdProgressDialog.setCancelable(true);

		rnbActivityRefresh = new Runnable() {
			@Override
			public void run() {
				if (blnKillRunnable == true) {
					return;
				}
				// Action
				subTableBind();
				pdProgressDialog.dismiss();
			}
		};
		// Posting lets onCreate return, so the dialog can appear before the blocking query runs on
		// this main-thread handler.
		hdHandler.postDelayed(rnbActivityRefresh, 80);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Barcode
			hdHandler.removeCallbacks(rnbActivityRefresh);
			// The pending refresh is removed and flagged off so subTableBind cannot run after
			// navigation; the selected department and edit mode 1 are then saved for the next
			// screen.
			blnKillRunnable = true;
			// parse variables to next page.
			spUserSettings.edit().putInt("intFormEditMode", 1).putString("strDeptcode", ddlDeptcode.getSelectedItem().toString().trim()).apply();

			System.gc();
			Intent intent2 = new Intent(MeterReadingStore.this, BarcodeMeterReading.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2);
			
		}
	});

}

	// escape single quotes for values embedded in sql literals
	private static String subSqlEscape(String strValue) {
		// Doubles each single quote, so O'Neil becomes O''Neil and stays inside the SQL string
		// literal; a null value throws NullPointerException.
		return strValue.replace("'", "''");
	}

	private void subTableBind() {
		
		System.gc();
		
		// A blank billing code adds no glcode filter; a code such as UB01 appends AND
		// glcode='UB01'.
		if (!ddlBillingcode.getSelectedItem().toString().trim().equals("")) {
			strBillingcode = "AND glcode='" + subSqlEscape(ddlBillingcode.getSelectedItem().toString().trim()) +"'";
		} else {
			strBillingcode = "";
		}

		if (ddlDeptcode.getSelectedItem() !=null) {
			strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();	
		} else {
			strDeptcode = "";
		}
		
		// Variance is the percent change of thisconsumed over prevconsumed (with decimal values,
		// 50 then 60 gives (60-50)/50*100 = 20), 0 when prevconsumed is 0 and null when it is
		// negative or null; the LEFT JOIN keeps agreement rows that have no draft transaction.
		strSqlCommand = "SELECT b.itemid, b.partyid, a.lotno, glcode, calcto, meterto, amount, " +
				"CASE WHEN prevconsumed>0 THEN (thisconsumed-prevconsumed)/prevconsumed*100 " +
				     "WHEN prevconsumed=0 THEN 0 " +
				     "ELSE null END AS variance " +
				"FROM redpmbillagrm AS a " +
				"LEFT JOIN redpmtrnxmaindraft AS b ON b.partyid=a.itemid " +
				"WHERE a.deptcode=N'" + subSqlEscape(strDeptcode) + "' " +
				strBillingcode + " " + 
				"ORDER BY a.lotno, b.glcode";

		// Each pair gives a result column and its display type; the order sets the column order,
		// and the same array goes to both the row builder and the adapter.
		String[][] strColDef = { {"lotno", "char" }, {"glcode", "char" }, {"calcto", "date" }, {"meterto", "decimal" },
								 {"variance", "percentint" }, {"amount", "decimal" } };

		// Kept in the static field because the row click handler later reads rows from it by list
		// position.
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(MeterReadingStore.this, strSqlCommand);

		// On a failed check the old adapter stays, and blnDropdown is left as it was, so a first
		// failure keeps spinner changes from refreshing.
		if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "lotno")) {
			return;
		}

		intFooter = 0;

        ArrayList arr_MyCustomClass = spSystemProcedure.subSoapObjectArrayList(MeterReadingStore.this,soSoapObject, strColDef, null);
			
		// call array adapter
		blnDropdown = true;
	  	ListViewAdapter1 adapter = new ListViewAdapter1(MeterReadingStore.this, arr_MyCustomClass, strColDef, intFooter);
	  	lvListView1.setAdapter(adapter);
				
		lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ListView1, View view, int position, long id) {
				  				  
				  // skip header row and footer row
				  if ((position != 0) && !((intFooter == 1) && (position == ListView1.getCount() - 1))){
					// Position 0 is the header, so list position 3 reads result row 2.
					sopProperty = (SoapObject) soSoapObject.getProperty(position-1);
					if (!spSystemProcedure.subSoapObjectFindProperty(sopProperty, "calcto")) {
						return;
					}
					
					// please make sure view id is the same as viewgroup id in layout xml!!
					view.setBackgroundColor(Color.YELLOW);
					// Each of the five cells is painted too, since their own backgrounds would
					// otherwise hide the row's highlight.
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
					
					// partyid
					int intPartyid = Integer.parseInt(((SoapObject) soSoapObject.getProperty(position-1)).getProperty("partyid").toString());
					
					// itemid
					int intItemid = Integer.parseInt(((SoapObject) soSoapObject.getProperty(position-1)).getProperty("itemid").toString());
				  
	  				//set user settings 	
	  				spUserSettings.edit().putInt("intPartyid", intPartyid).apply();
	  				// Ids are parsed before this point, so a non-numeric partyid or itemid throws
	  				// before any preference is saved; edit mode 3 is stored with them.
	  				spUserSettings.edit().putInt("intItemid", intItemid).apply();
	  				spUserSettings.edit().putInt("intFormEditMode", 3).apply();
	  				
	  				System.gc();
	  				hdHandler.removeCallbacks(rnbActivityRefresh);
	  					blnKillRunnable = true;
					Intent intent2 = new Intent(MeterReadingStore.this, BarcodeMeterReading.class);
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent2);
	  				
				  }
			}
		});
		
	}

	/**
	 * Shows the wait dialog and replaces rnbActivityRefresh with a runnable that rebinds after
	 * 1000 ms; a department change rebinds the table and then the billing list, while a billing
	 * change rebinds only the table.
	 */
	private void subDropdownPress(final String strDropdown) {
		// avoid triggering before the table has been bound
		if (blnDropdown == false) return;

		pdProgressDialog = ProgressDialog.show(MeterReadingStore.this, "", dbHelper.getCaption(MeterReadingStore.this,"PLEASEWAIT.."));
		pdProgressDialog.setCancelable(true);

		rnbActivityRefresh = new Runnable() {
			@Override
			public void run() {
			// Action
			switch(strDropdown){
				// The table is rebound before the billing list, so this bind still filters on the
				// billing code chosen before the list is rebuilt.
				case "deptcodeDdl":
					subTableBind();
					ddlBillingcodeDataBinding();
			 		break;
				case "billingDdl":
					subTableBind();
					break;
			}
			pdProgressDialog.dismiss();
			}
	 	};
	 	hdHandler.postDelayed(rnbActivityRefresh, 1000);
	}

	private void ddlBillingcodeDataBinding() {

		// With no department, the spinner gets one blank item and no query is run.
		if (strDeptcode.equals("")){
			strItemList = new String[1];
			strItemList[0]="";
  			ddlBillingcode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
			return;
		}
  			
		// Lists utility codes starting with UB for the department, joined to the matching glcode
		// rows of the same department for the REDPM app.
		strSqlCommand = "SELECT b.glcode AS billingcode,b.* " +
				"FROM redpmutilitycode AS a " +
				"LEFT JOIN glcode AS b ON b.glcode=a.glcode AND b.deptcode=N'" + subSqlEscape(strDeptcode) + "' AND b.app='REDPM' " +
				"WHERE LEFT(a.glcode,2)='UB' " +
				"AND a.deptcode=N'" + subSqlEscape(strDeptcode) + "'";

	    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(MeterReadingStore.this, strSqlCommand);
		
		// 1 extra space as empty
		strItemList = new String[soSoapObject.getPropertyCount()+1];
		
		intIndex = 0;
			
  		while (intIndex < soSoapObject.getPropertyCount()) {
  			strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("billingcode").toString().trim();
  			intIndex++;
	    }

	    // After the loop, intIndex equals the row count, so with 3 codes the blank goes in slot 3.
	    strItemList[intIndex]="";

	    // keep unique items only
	    Set<String> strTempSet = new LinkedHashSet<>(Arrays.asList(strItemList));
		// LinkedHashSet drops repeats but keeps first-seen order, so UB1, UB2, UB1 and the blank
		// become UB1, UB2 and the blank.
		strItemList = strTempSet.toArray(new String[0]);

  		// The last item is the blank unless a result was itself blank, so by default no billing
  		// filter applies.
  		ddlBillingcode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		// select last item after data binding
		ddlBillingcode.setSelection(ddlBillingcode.getCount() - 1);
		
		// onitemselectedlistener
		ddlBillingcode.post(new Runnable() {
			// The listener is attached in a posted runnable, after this binding code returns; each
			// call replaces the previous listener.
			public void run() {
			ddlBillingcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> ParentView, View SelectedItemView, int position, long id) {

					subDropdownPress("billingDdl");
					
		            }
		            @Override
		            public void onNothingSelected(AdapterView<?> adapter) {	}
		            });
		        }
		    });
		}

	/**
	 * Loads the departments linked to the logged-in user, ordered by code, reselects the one saved
	 * in preferences when it is present, and sets strDeptcode from the selection.
	 */
	private void ddlDeptcodeDatabind() {
		  
		strSqlCommand = "SELECT * FROM " + strDeptcodeTable + " AS a, userdept " +
				"WHERE a.deptcode=userdept.deptcode " +
				"AND userdept.usercode=N'" + subSqlEscape(strLoginUserCode) + "' " +
				"ORDER BY userdept.deptcode";

	    SoapObject soDeptcode = spSystemProcedure.subWSSqlDataAdapter(MeterReadingStore.this, strSqlCommand);

	    strItemList = new String[soDeptcode.getPropertyCount()];

		intIndex = 0;
			
  		while (intIndex < soDeptcode.getPropertyCount()) {
  			strItemList[intIndex] = ((SoapObject) soDeptcode.getProperty(intIndex)).getProperty("deptcode").toString().trim();
  			intIndex++;
	    }

		ddlDeptcode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

		if (ddlDeptcode.getCount()>0) {
			// select from saved
			String savedValue = spUserSettings.getString("strDeptcode","");
			// The saved value comes from the department listener or the Add button; false selects
			// it without animation.
			if (SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, savedValue)>=0) {
				ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(savedValue), false);
			}
		}
		
	    // An empty list leaves strDeptcode blank, which gives the billing spinner a single blank
	    // item.
	    if (ddlDeptcode.getCount()>0) {
		    strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
	    } else {
	    	strDeptcode = "";
	    }

	}
	
	/**
	 * Saves each chosen department to preferences so ddlDeptcodeDatabind can restore it next time,
	 * then requests a refresh.
	 */
	private void ddlDeptcode_setOnItemSelectedListener() {

		// onitemselectedlistener
		ddlDeptcode.post(new Runnable() {
    	public void run() {
		    	ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	           @Override
	           public void onItemSelected(AdapterView<?> ParentView, View SelectedItemView, int position, long id) {
	           // user settings
		   		   spUserSettings.edit().putString("strDeptcode", ParentView.getSelectedItem().toString().trim()).apply();
		          	          	
		   		   subDropdownPress("deptcodeDdl");
		   		   	
	             }
	             @Override
	             public void onNothingSelected(AdapterView<?> adapter) {}
	             });
	     	}
	  	});
	  }

	/**
	 * Usable without this activity: it reloads the shared SystemProcedure and preferences, resets
	 * intDashboardReadingOption to 0 and counts draft lot numbers for the saved department; a null
	 * result or no rows returns 0.
	 */
	public static int subDashboardReading(Context context) {

        spSystemProcedure = new SystemProcedure();
		spUserSettings    = context.getSharedPreferences("spUserSettings",0);
		strDeptcode       = spUserSettings.getString("strDeptcode", "");
	
	  	//save shared preference
		spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();
 		
		strSqlCommand = "SELECT COUNT(lotno) AS lotcount FROM redpmtrnxmaindraft WHERE deptcode=N'" + subSqlEscape(strDeptcode) + "'";
			
	  	// get webservice dataset
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

		if (soSoapObject !=null) {
			if (soSoapObject.getPropertyCount() > 0) {
				sopProperty = (SoapObject) soSoapObject.getProperty(0);
				// Reads the first column of the first row, the lotcount value; non-numeric text
				// throws NumberFormatException.
				return Integer.parseInt(sopProperty.getProperty(0).toString()) ;
			}
		}
		
	  	return 0;

	}

	/**
	 * The action-bar home button leaves the screen the same way as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
				subBack();
	 			return true;
	 		default:
	 			return super.onOptionsItemSelected(item);
		    }
	}

	@Override
	public void onBackPressed() {
		subBack();
	}
	
	/**
	 * Stops any pending refresh, opens SystemManager in a fresh task with the old stack cleared,
	 * and finishes this activity.
	 */
	private void subBack() {
		System.gc();
		hdHandler.removeCallbacks(rnbActivityRefresh);
			blnKillRunnable = true;

		Intent intent3 = new Intent(MeterReadingStore.this, SystemManager.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent3);

		finish();
	}
	
}
