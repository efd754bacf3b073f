/*
 * Shows a department's lots as a table chosen by the sales status filter saved in preferences, and
 * reloads it on a timer while the screen is in front. onCreate reads the department code and
 * filter value and sets the title texts. onResume creates a Handler, shows a progress dialog,
 * schedules a first load after one second and also schedules a repeating reload. Each load builds
 * a SQL query for the filter, sends it through SystemProcedure and binds the returned rows into
 * the TableLayout. onPause, onStop, onDestroy and onBackPressed raise blnKillRunnable and remove
 * posted callbacks, so a reload that is already queued returns without querying.
 */
package com.callevo.www.cssmain;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SalesStatusZoom 
  extends AppCompatActivity {

  // Property Variables
  private static SoapObject soSoapObject;
  private static SoapObject soWorkOrderMain;
  private static SoapObject soAssignee;
  private static SoapObject soObserver;
  private static SoapObject sopProperty;        // For each property
  private static SystemProcedure spSystemProcedure;
  private DBHelper dbHelper;
  private static SharedPreferences spUserSettings;
  private TableLayout tlTableLayout;
  private TableRow trTableRow;
  private TextView tvTextView;
  private TextView tvFunctionDscp;       // Function Description
  private static PropertyInfo piPropertyInfo;

  // Primitive Variables
  private static String strDeptCode, strSqlCommand;
  /**
   * Read once in onCreate. The caption switch and the query switch in subTableBind both branch on
   * it, and a value outside -1 to 2 matches no case in either switch.
   */
  private static int intIndex, intBastt;      // Bastt: -1 = all, 0 = not sold, 1 = booking, 2 = SPA

  // String primitive variable array
  private static String[] strItemList, strParameter;
  private static String strDefault;

  //--- Handler to refresh the data periodically on current activity
  private static final int UPDATE_INTERVAL = 5000;
  private ProgressDialog pdProgressDialog;
  /**
   * Set true after the first successful bind. onResume then dismisses the progress dialog at once
   * instead of scheduling another first load.
   */
  private boolean killProgress = false;
  private Handler hdHandler;
  private Runnable rnbActivityRefresh;
  /**
   * Checked at the start of each posted runnable, so a run already queued when the screen paused
   * or stopped returns before calling subTableBind.
   */
  private boolean blnKillRunnable = false;
  /**
   * Row count after the last bind; -1 means no bind has finished yet, so the first load records
   * the count without scrolling.
   */
  private int intTableRowCountOld = -1;   // Initial value = -1
  //---

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sales_status_zoom);

    ActionBar abActionBar = getSupportActionBar();
    abActionBar.setLogo(R.mipmap.cwdpi);
    abActionBar.setDisplayUseLogoEnabled(true);
    abActionBar.setDisplayShowHomeEnabled(true);

    spSystemProcedure = new SystemProcedure();
    dbHelper = new DBHelper(this);
    spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
    tlTableLayout = findViewById(R.id.tlTableLayout1);
    tvFunctionDscp = findViewById(R.id.tvFunctionDscp);
    strDeptCode = spUserSettings.getString("strDeptcode", "");
    intBastt = spUserSettings.getInt("intBastt", -1);
    String strDeptTitle = "";

    setTitle(dbHelper.getCaption(this, "SALESTATUS"));

    // Only -1 to 2 have captions. Any other value leaves strDeptTitle empty, so the label reads
    // like "D01 - ".
    switch (intBastt) {
      case -1: {
        strDeptTitle = dbHelper.getCaption(this, "ALL");
        break;
      }
      case 0: {
        strDeptTitle = dbHelper.getCaption(this, "NOTSOLD");
        break;
      }
      case 1: {
        strDeptTitle = dbHelper.getCaption(this, "BOOKING");
        break;
      }
      case 2: {
        strDeptTitle = dbHelper.getCaption(this, "SPA");
        break;
      }
    }
    tvFunctionDscp.setText(strDeptCode + " - " + strDeptTitle);
  }

  private void subAutoRefresh() {
  }

  /**
   * Builds the query for the current filter, fetches rows through the web service and binds them
   * into tlTableLayout. The four pairs in strField and in strFormat line up with the four selected
   * columns: each strField pair gives a column name and its type, and empty strFormat pairs mark
   * columns given no format.
   */
  private void subTableBind(String pstrDeptCode) {
    String[][] strField = {{"", ""},
      {"", ""},
      {"", ""},
      {"", ""}};
    String[][] strFormat = {{"", ""}, {"", ""}, {"", ""}, {"", ""}};
    // Single quotes are doubled so a code can sit inside the N'...' literals; for example, O'Neil
    // becomes O''Neil.
    String strDeptCodeSql = pstrDeptCode.replace("'", "''");

    switch (intBastt) {
      case -1: {  // All
        // The LEFT JOIN keeps lots that have no agreement, with empty name, date and price. The
        // bastt<3 condition limits which agreements are joined.
        strSqlCommand = "SELECT a.lotno, b.name, CASE WHEN b.bastt=1 THEN b.datespa ELSE b.datebook END AS date, b.pricesold" +
          " FROM redlotinfo AS a" +
          " LEFT JOIN redsabillagrm AS b ON b.lotid=a.itemid AND b.bastt<3" +
          " WHERE a.deptcode=N'" + strDeptCodeSql + "' ORDER BY a.lotno";
        strField = new String[][]{{"lotno", "char"},
          {"name", "char"},
          {"date", "date"},
          {"pricesold", "decimal"}};
        strFormat = new String[][]{{"", ""}, {"", ""},
          {"", ""}, {"pricesold", "decimal"}};
        break;
      }
      case 0: {  // Not Sold
        // The NOT IN subquery keeps only lots that have no agreement with bastt below 3 in the
        // same department.
        strSqlCommand = "SELECT lotno, proptype, builtup, pricelisted FROM redlotinfo WHERE deptcode=N'" + strDeptCodeSql + "'" +
          " AND itemid NOT IN (SELECT lotid FROM redsabillagrm WHERE deptcode=N'" + strDeptCodeSql + "' AND bastt<3)" +
          " ORDER BY lotno";
        strField = new String[][]{{"lotno", "char"},
          {"proptype", "char"},
          {"builtup", "decimal"},
          {"pricelisted", "decimal"}};
        strFormat = new String[][]{{"", ""}, {"", ""},
          {"builtup", "decimal"}, {"pricelisted", "decimal"}};
        break;
      }
      case 1: {   // Booked
        strSqlCommand = "SELECT lotno, name, datebook, pricesold FROM redsabillagrm WHERE deptcode=N'" + strDeptCodeSql + "'" +
          " AND bastt=1 AND agentno IS NULL ORDER BY lotno";
        strField = new String[][]{{"lotno", "char"},
          {"name", "char"},
          {"datebook", "date"},
          {"pricesold", "decimal"}};
        strFormat = new String[][]{{"", ""}, {"", ""},
          {"", ""}, {"pricesold", "decimal"}};
        break;
      }
      case 2: {  // SPA
        strSqlCommand = "SELECT lotno, name, datespa, pricesold FROM redsabillagrm WHERE deptcode=N'" + strDeptCodeSql + "'" +
          " AND bastt=2 AND agentno IS NULL ORDER BY lotno";
        strField = new String[][]{{"lotno", "char"},
          {"name", "char"},
          {"datespa", "date"},
          {"pricesold", "decimal"}};
        strFormat = new String[][]{{"", ""}, {"", ""},
          {"", ""}, {"pricesold", "decimal"}};
        break;
      }
    }

    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
    // When the result fails the lotno check, the table keeps its previous rows and killProgress
    // stays false. The next onResume then shows the dialog and schedules a first load again.
    if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "lotno") == false) {
      return;
    }
    spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strField, strFormat, tlTableLayout);

    // Sets the second view of every row to 380 pixels wide, since setWidth takes pixels. Every
    // child of the table must be a TableRow with at least two views.
    for (intIndex = 0; intIndex < tlTableLayout.getChildCount(); intIndex++) {
      trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
      tvTextView = (TextView) trTableRow.getChildAt(1);
      tvTextView.setWidth(380);
    }
    killProgress = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Raises the flag and drops the queued reload so it does not run after finish, then applies
    // the custom exit transition.
    hdHandler.removeCallbacks(rnbActivityRefresh);
    blnKillRunnable = true;
    finish();
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reset so runnables posted during this resume run. A new Handler replaces the one from the
    // previous resume.
    blnKillRunnable = false;
    hdHandler = new Handler();

    rnbActivityRefresh = new Runnable() {
      @Override
      public void run() {
        if (blnKillRunnable == true) {
          return;
        }
        subTableBind(strDeptCode);
        // Scrolls only when the row count changes after an earlier bind. For example, a first bind
        // of 12 rows stores 12 without scrolling; a reload with 13 rows scrolls to the bottom and
        // stores 13; a later reload with 13 rows does nothing.
        if (tlTableLayout.getChildCount() != intTableRowCountOld || intTableRowCountOld < 0) {
          if (intTableRowCountOld >= 0) {
            ScrollView scrollView1 = findViewById(R.id.svScrollView1);
            scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
          }
          intTableRowCountOld = tlTableLayout.getChildCount();
        }
        // Reposts itself, so one reload stays queued until a lifecycle method removes it.
        hdHandler.postDelayed(this, UPDATE_INTERVAL * 36);    // 3 minutes
      }
    };
    hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 36); // 3 minutes

    // Made cancelable, so a tap outside closes it if the first load is slow.
    pdProgressDialog = ProgressDialog.show(SalesStatusZoom.this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
    pdProgressDialog.setCancelable(true);
    pdProgressDialog.setCanceledOnTouchOutside(true);

    if (killProgress) {
      pdProgressDialog.dismiss();
    } else {
      Runnable rnbFirstLoad = new Runnable() {
        @Override
        public void run() {
          if (blnKillRunnable == true) {
            return;
          }
          subTableBind(strDeptCode);
          if (tlTableLayout.getChildCount() != intTableRowCountOld || intTableRowCountOld < 0) {
            if (intTableRowCountOld >= 0) {
              ScrollView scrollView1 = findViewById(R.id.svScrollView1);
              scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
            }
            intTableRowCountOld = tlTableLayout.getChildCount();
          }
          pdProgressDialog.dismiss();
        }
      };
      // Posted after one second rather than run directly, so onResume returns and the dialog can
      // be drawn before the query runs on the main thread.
      hdHandler.postDelayed(rnbFirstLoad, 1000);
    }
  }

  @Override
  public void onPause() {
    super.onPause();               // Always call the superclass method first
    blnKillRunnable = true;
    // removeCallbacksAndMessages(null) also drops a pending first load, which
    // removeCallbacks(rnbActivityRefresh) in onStop and onDestroy would leave queued.
    hdHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onStop() {
    super.onStop();
    blnKillRunnable = true;
    hdHandler.removeCallbacks(rnbActivityRefresh);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    blnKillRunnable = true;
    hdHandler.removeCallbacks(rnbActivityRefresh);
  }
}
