/*
 * Shows how one payment-collection document was allocated. After each resume it asks a remote SQL
 * web service for the debit items that the payment was offset against, and binds them into a
 * table. It then fetches the payment's own amount and unallocated balance. The product series,
 * document number and company or department code come from shared preferences, and the series
 * picks which transaction and offset tables and which filter the queries use. The work runs once
 * per resume on a Handler, behind a progress dialog that both the runnable and back navigation
 * dismiss.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PaymentCollectionZoom extends AppCompatActivity {
  private static String[] strParameter;
  /**
   * Holds the result of whichever query ran last; the table query's result is overwritten by the
   * amount query.
   */
  private static SoapObject soSoapObject;
  private static SoapObject sopProperty;
  private static String strSqlCommand, strTrnxmainTable, strDeptcode, strDocno,
    strOffsetTable, strProductSeries, strCompcode, strDefault;
  private static PropertyInfo piPropertyInfo;
  private static int intQueryResultLimit, intIndex;
  private TextView tvFunctionDscp, lblAmount, tvAmount, lblBalance, tvBalance, tvTextView;
  private TableLayout tlTableLayout;
  private TableRow trTableRow;
  private static String[] strItemList;
  private static SharedPreferences spUserSettings;
  private DBHelper dbHelper;
  private static SystemProcedure spSystemProcedure;

  /**
   * A Handler allows you to send and process {@link Message} and Runnable
   * objects associated with a thread's {@link MessageQueue}. Each Handler
   * instance is associated with a single thread and that thread's message
   * queue. When you create a new Handler, it is bound to the thread /
   * message queue of the thread that is creating it -- from that point on,
   * it will deliver messages and runnables to that message queue and execute
   * them as they come out of the message queue.
   */
  private Handler hdHandler;
  private Runnable rnbActivityRefresh;
  private Parcelable PaymentState;
  private ProgressDialog pdProgressDialog;
  private static final int UPDATE_INTERVAL = 5000;
  private boolean blnKillRunnable = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView( R.layout.activity_payment_collection_zoom );
    ActionBar abActionBar = getSupportActionBar();
    abActionBar.setLogo(R.mipmap.cwdpi);
    abActionBar.setDisplayUseLogoEnabled(true);
    abActionBar.setDisplayShowHomeEnabled(true);
    spSystemProcedure = new SystemProcedure();
    dbHelper = new DBHelper( this );
    spUserSettings = getApplicationContext().getSharedPreferences( "spUserSettings", Context.MODE_PRIVATE);
    tlTableLayout  = (TableLayout) findViewById( R.id.tlTableLayout1 );
    tvFunctionDscp = (TextView) findViewById( R.id.tvFunctionDscp );
    lblBalance  = (TextView) findViewById( R.id.lblBalance );
    tvBalance  = (TextView) findViewById( R.id.tvBalance );
    lblAmount  = (TextView) findViewById( R.id.lblAmount );
    tvAmount  = (TextView) findViewById( R.id.tvAmount );
    setTitle( dbHelper.getCaption( this, "PAYMENTCOLLECTION" ) );
    lblBalance.setText(dbHelper.getCaption(this, "UNALLOCATED") + " : ");
    lblAmount.setText(dbHelper.getCaption(this, "PAYMENTAMOUNT") + " : ");
    // Chooses the tables and filter inside the runnable; the values it handles are SO, REDSA,
    // REDPM and STK, and it is empty when the preference is unset.
    strProductSeries  = spUserSettings.getString("strProductSeries", "" );
    PaymentState = getIntent().getParcelableExtra( "extPaymentstate" );
    // Falls back to 1000 when the preference is missing.
    intQueryResultLimit = spUserSettings.getInt( "intQueryResultLimit", 1000 );
  }

  @Override
  public void onResume() {
    super.onResume();
    hdHandler = new Handler();
    // onResume can run many times, so any earlier dialog is closed before a new one is shown.
    if ( pdProgressDialog != null ) pdProgressDialog.dismiss();
    pdProgressDialog = ProgressDialog.show( this, "", dbHelper.getCaption( this, "PLEASEWAIT.." ) );

    rnbActivityRefresh = new Runnable() {
      @Override
      public void run() {
        System.gc();
        // SO filters by company code and the other three series filter by department code, so only
        // the code for the chosen series is refreshed from preferences.
        switch ( strProductSeries) {
          case "SO":
            strTrnxmainTable = "gltrnxmain";
            strOffsetTable = "gloffset";
            strCompcode = spUserSettings.getString("strCompcode", "" );
            break;
          case "REDSA":
            strTrnxmainTable = "redsatrnxmain";
            strOffsetTable = "redsaoffset";
            strDeptcode = spUserSettings.getString("strDeptcode", "" );
            break;
          case "REDPM":
            strTrnxmainTable = "redpmtrnxmain";
            strOffsetTable = "redpmoffset";
            strDeptcode = spUserSettings.getString("strDeptcode", "" );
            break;
          case "STK":
            strTrnxmainTable = "stktrnxmain";
            strOffsetTable = "stkoffset";
            strDeptcode = spUserSettings.getString("strDeptcode", "" );
        }
        // Read again on every run, so a document number changed in preferences is picked up on the
        // next resume.
        strDocno 			= spUserSettings.getString("strDocno", "" );
        // The query starts from the payment row a, follows offset rows b whose critemid is a's
        // itemid, and LEFT JOINs back to c for the debit item each offset points at. That gives
        // one row per allocation, ordered by date and then item id; SO keeps only negative-amount
        // rows, and the others keep glcodes beginning with OR.
        switch ( strProductSeries ) {
          case "SO":
            strSqlCommand = "SELECT c.datetrnx, c.docno, c.itemdscp, c.amount, c.balance, b.offsetamount AS allocate FROM " + strTrnxmainTable
              + " AS a LEFT JOIN " + strOffsetTable + " AS b ON b.critemid=a.itemid"
              + " LEFT JOIN " + strTrnxmainTable + " AS c ON c.itemid=b.dritemid"
              + " WHERE a.docno='" + sqlLiteral( strDocno ) + "' AND a.compcode=N'" + sqlLiteral( strCompcode ) + "' AND a.amount<0 ORDER BY c.datetrnx, c.itemid" ;
            break;
          default:
            strSqlCommand = "SELECT c.datetrnx, c.docno, c.itemdscp, c.amount, c.balance, b.offsetamount AS allocate FROM " + strTrnxmainTable
              + " AS a LEFT JOIN " + strOffsetTable + " AS b ON b.critemid=a.itemid"
              + " LEFT JOIN " + strTrnxmainTable + " AS c ON c.itemid=b.dritemid"
              + " WHERE a.docno='" + sqlLiteral( strDocno ) + "' AND a.glcode LIKE 'OR%' AND a.deptcode=N'" + sqlLiteral( strDeptcode ) + "' ORDER BY c.datetrnx, c.itemid";
        }
        // Each pair is a column name and its type for subTableBindSoapObject; the footer array has
        // one entry per column, and all entries are blank except the one for allocate.
        String[][] strColumnName = new String[][] { { "datetrnx", "date" }, { "docno", "char" }, { "itemdscp", "char" }, { "amount", "decimal" }, { "balance", "decimal" }, { "allocate", "decimal" } };
        String[][] strColumnFooter = new String[][] { { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "offset", "decimal" } };
        // When the call yields null, the table is left as it was.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter( PaymentCollectionZoom.this, strSqlCommand );
        if ( soSoapObject != null ) spSystemProcedure.subTableBindSoapObject( PaymentCollectionZoom.this, soSoapObject, strColumnName, strColumnFooter, tlTableLayout );
        switch ( strProductSeries) {
          case "SO":
            strSqlCommand = "SELECT a.amount, a.balance FROM " + strTrnxmainTable
              + " AS a WHERE a.docno='" + sqlLiteral( strDocno ) + "' AND a.compcode=N'" + sqlLiteral( strCompcode ) + "'";
            break;
          default:
            strSqlCommand = "SELECT a.amount, a.balance FROM " + strTrnxmainTable
              + " AS a WHERE a.docno='" + sqlLiteral( strDocno ) + "' AND a.glcode LIKE 'OR%' AND a.deptcode=N'" + sqlLiteral( strDeptcode ) + "'";
        }
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter( PaymentCollectionZoom.this, strSqlCommand );
        // Only the first returned row is read; with no rows, the amount and balance labels keep
        // their earlier text.
        if ( soSoapObject != null && soSoapObject.getPropertyCount() > 0 ) {
          sopProperty = (SoapObject) soSoapObject.getProperty(0);
          // parseDouble throws NumberFormatException on non-numeric text.
          double dblAmount  = Double.parseDouble( sopProperty.getProperty("amount").toString() );
          double dblBalance = Double.parseDouble( sopProperty.getProperty("balance").toString() );
          // For example, 1234.5 shows as 1,234.50 in an English locale.
          tvBalance.setText(String.format("%,.2f", dblBalance ));
          tvAmount.setText(String.format("%,.2f", dblAmount ));
        }
        tvFunctionDscp.setText(dbHelper.getCaption( PaymentCollectionZoom.this,"DOCNO" ) + " : " + strDocno );
        pdProgressDialog.dismiss();
      }
    };
    // Runs the refresh once, one second after resume, on the thread that created the handler;
    // since onResume runs on the UI thread, the runnable can set views directly.
    hdHandler.postDelayed( rnbActivityRefresh, 1000);
  }

  /**
   * Doubles each single quote, so ab'c becomes ab''c inside a quoted SQL literal; String.valueOf
   * turns null into the text null.
   */
  private static String sqlLiteral( String value ) {
    return String.valueOf( value ).replace( "'", "''" );
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action-bar home button behaves the same as back.
    if ( item.getItemId() == android.R.id.home ) {
      onBackPressed();
      return true;
    }
    return false;
  }

  @Override
  public void onBackPressed() {
    subBack();
  }

  private void subBack() {
    System.gc();
    // Removing the pending runnable stops it from querying and touching views after leaving, and
    // the dismiss closes the dialog opened in onResume.
    hdHandler.removeCallbacks( rnbActivityRefresh );
    pdProgressDialog.dismiss();
    Intent in;
    in = new Intent( this, PaymentCollection.class );
    // Clearing the task leaves PaymentCollection as the only activity, so this screen is not kept
    // on the back stack.
    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity( in );
  }
}
