/*
 * Builds a grouped module menu for the logged-in user, keeps its count badges and dashboard
 * readings up to date, and opens the activity of whichever row is tapped. On first creation
 * onCreate loads module rows from the web service and caches the kept ones in SystemManagerGS; it
 * then draws one TableRow per module that the sysmenu list allows into one of five holder tables.
 * onResume starts an AsynGetBadget task, which fetches counts off the UI thread and then calls
 * subBadgeViewRefresh on it, and a Handler loop repeats that task every 63 seconds. Static fields
 * carry menu cursors, counters and flags, and blnKillRunnable together with removeCallbacks stops
 * the loop when the screen is left. If the web service cannot be reached, a disconnect dialog is
 * shown and a Timer polls every five seconds until it can relaunch SplashScreen.
 */
package com.callevo.www.cssmain;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class SystemManager extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Login values read from preferences in onCreate; empty strings or 0 when absent.
     */
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    private static int intLoginUserLevel;
    private DBHelper dbHelper;
    private static String strProductSeries;
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static SystemManagerGS gsSystemManager;
    private static DisconnectDialog dcDialog;
    private static AsynSystemManagerCount asynSystemManagerCount;
    private BadgeView bvBadgeView;
    private static String strSqlCommand;
    private static Cursor csrCursor;
    /**
     * blRepeat starts false and is only read by subNotification; blComplete lets onPostExecute
     * skip the UI refresh.
     */
    private static Boolean blRepeat=false;
    private static Boolean blComplete=true;
    /**
     * Initialised from blRepeat, so it starts false; while true, subProgressAuto skips starting
     * another badge task.
     */
    private static Boolean blBadgetRunning=blRepeat;
    /**
     * The id of the tapped row, which equals its position in csrGroupMenu, so onResume can find
     * the row again and reset its highlight.
     */
    private static int intClickedTableRowID;
    /**
     * Alternates between 1 and 2 on each refresh to switch the colour of the last-reading label.
     */
    private static int intDashboardColor=1;
    private TextView tvTextView;
    /**
     * One static loop counter shared by onCreate, subBadgeViewRefresh and subNotification; each
     * loop sets it again before use.
     */
    private static int intIndex;
    /**
     * csrGroupMenu has one row per kept module; the inbox and outbox cursors hold taskdoc values
     * in the same order their rows are added to the inbox and outbox holders.
     */
    private static MatrixCursor csrGroupMenu,csrInboxMenu,csrOutboxMenu;
    private TextView tvInboxHeader,tvOutboxHeader,tvMessageHeader,tvReportsHeader,tvTransactionHeader,tvLastReading;
    private TableLayout tlInboxHolder,tlOutboxHolder,tlMessageHolder,tlReportsHolder,tlTransactionHolder;
    private TableRow trTableRow;
    private static SoapObject soSysmenu,soModuleCode;
    /**
     * Set by the sysmenu search in onCreate and used as the holder child index in
     * subBadgeViewRefresh.
     */
    private static int intRownum;
    private static ProgressDialog pdProgressDialog,pdProgressDialogTableBind;
    private static int intResourcesID;
    private static SoapObject soSoapObject, sopProperty;
    private Handler hdHandler;
    /**
     * Checked by the refresh runnable before each run; setting it true ends the 63-second chain
     * even if a post is already queued.
     */
    private boolean blnKillRunnable = false;
    /**
     * Set once a row has been tapped, so later resumes and refresh ticks dismiss the "please wait"
     * dialog that onClick showed.
     */
    private boolean killProgressTable = false;
    /**
     * True between a row tap and the next onResume, which then restores that row's background.
     */
    private boolean blRowclick = false;
    /**
     * Only created by subReconnect; onDestroy cancels it when present.
     */
    private Timer timer;
    private Runnable rnbActivityRefresh;
    private AsynGetBadget AsynRun;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_manager);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.mipmap.cwdpi);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        System.gc();
        // Mode 0 is MODE_PRIVATE; every preference read and write in this activity goes through
        // this file.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        spSystemProcedure = new SystemProcedure();
        gsSystemManager = new SystemManagerGS();
        asynSystemManagerCount = new AsynSystemManagerCount();
        AsynRun = new AsynGetBadget();
        hdHandler = new Handler();
        dbHelper = new DBHelper(this);
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode","");
        strLoginUserDept = spUserSettings.getString("LoginUserDept","");
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel",0);
        tvInboxHeader =  findViewById(R.id.tvInboxHeader);
        tvOutboxHeader =  findViewById(R.id.tvOutboxHeader);
        tvMessageHeader = findViewById(R.id.tvMessageHeader);
        tvReportsHeader =  findViewById(R.id.tvReportsHeader);
        tvTransactionHeader =  findViewById(R.id.tvTransactionHeader);
        tvLastReading =  findViewById(R.id.tvLastReading);

        tlInboxHolder =  findViewById(R.id.tlInboxHolder);
        tlOutboxHolder =  findViewById(R.id.tlOutboxHolder);
        tlMessageHolder = findViewById(R.id.tlMessageHolder);
        tlReportsHolder =  findViewById(R.id.tlReportsHolder);
        tlTransactionHolder =  findViewById(R.id.tlTransactionHolder);

        // Titles and headers come from dbHelper.getCaption, keyed by product series or a fixed
        // caption code.
        setTitle(dbHelper.getCaption(this,strProductSeries));
        tvInboxHeader.setText(dbHelper.getCaption(this,"INBOX"));
        tvOutboxHeader.setText(dbHelper.getCaption(this, "OUTBOX"));
        tvMessageHeader.setText(dbHelper.getCaption(this,"MESSAGE"));
        tvReportsHeader.setText(dbHelper.getCaption(this,"DASHBOARD"));
        tvTransactionHeader.setText(dbHelper.getCaption(this,"TRANSACTION"));

        csrInboxMenu = new MatrixCursor(new String[]{"taskdoc"});
        csrOutboxMenu = new MatrixCursor(new String[]{"taskdoc"});
        csrGroupMenu = new MatrixCursor(new String[]{"holdernum", "titlecode", "app", "modulepass", "icon", "activity","badgeview","taskdoc"});
        // The web-service query runs only on the first creation; after it succeeds the flag is set
        // and later creations reuse the cached csrGroupMenu.
        if(!SystemManagerGS.isBlSystemDesign()) {
            // Picks BASIC modules plus those of the user's product series, ordered by sequence;
            // single quotes in the series are doubled so they stay inside the SQL literal.
            strSqlCommand = "SELECT itemid,sequence,titlecode,app,modulepass,icon,activity,badgeview,taskdoc " +
                    " FROM mobileappmodule WHERE productseries='BASIC' OR productseries='" + strProductSeries.replace("'", "''") + "' ORDER BY sequence";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
            // A null result means the service could not be reached: show the dialog, start
            // reconnect polling, and return before any menu is drawn.
            if (soSoapObject == null){
                dcDialog = new DisconnectDialog(this,false);
                dcDialog.show();
                subReconnect();
                return;
            }else {
                for (intIndex = 0; intIndex < soSoapObject.getPropertyCount();intIndex++) {
                    sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                    // The first character of sequence picks the holder table, for example sequence
                    // "305" gives "3", the message table.
                    String intHolderNum = sopProperty.getProperty("sequence").toString().substring(0, 1);
                    String strSequence = sopProperty.getProperty("sequence").toString().trim();
                    String strTitleCode = sopProperty.getProperty("titlecode").toString().trim();
                    String strApp = sopProperty.getProperty("app").toString().trim();
                    String strModulePass = sopProperty.getProperty("modulepass").toString().trim();
                    String strIcon = sopProperty.getProperty("icon").toString().trim();
                    String strActivity = sopProperty.getProperty("activity").toString().trim();
                    // The badgeview flag is kept as "1" or "0" text so it fits the string-only
                    // MatrixCursor.
                    String strBadgeView = "0";
                    if (Boolean.parseBoolean(sopProperty.getProperty("badgeview").toString()))
                        strBadgeView = "1";
                    String strTaskdoc = sopProperty.getProperty("taskdoc").toString().trim();
                    // A module is kept only when the local user menu has at least one row for its
                    // sequence; the cursor is closed on every pass.
                    csrCursor = dbHelper.subGetUsermenu(this,strSequence);
                    if (csrCursor.getCount() > 0)
                        csrGroupMenu.addRow(new String[]{intHolderNum, strTitleCode, strApp, strModulePass, strIcon, strActivity,strBadgeView,strTaskdoc});
                    csrCursor.close();
                }
                // Mark the design as loaded and cache the cursor so the next onCreate takes the
                // else branch.
                gsSystemManager.setBlSystemDesign(true);
                gsSystemManager.setCsrGroupMenu(csrGroupMenu);
            }
        }else {
            csrGroupMenu = gsSystemManager.getCsrGroupMenu();
        }

        // Both lists come from SystemManagerGS; their first property of each entry is compared
        // against module fields.
        soModuleCode = SystemManagerGS.getPreSoModuleCode();
        soSysmenu = SystemManagerGS.getPreSoSysmenu();

        csrGroupMenu.moveToFirst();
        while(!csrGroupMenu.isAfterLast()){
            // Linear search for the module's app code in sysmenu; when nothing matches, intRownum
            // ends equal to the property count.
            for(intRownum=0;intRownum<soSysmenu.getPropertyCount();intRownum++)
                if (csrGroupMenu.getString(2).equals(((SoapObject)soSysmenu.getProperty(intRownum)).getProperty(0).toString().trim()))
                    break;
            // A row is shown when its app code is empty or was found, for example app "" is always
            // shown, while app "AB" missing from sysmenu is hidden.
            boolean blSysmenuOpen = !(!csrGroupMenu.getString(2).isEmpty() && intRownum == soSysmenu.getPropertyCount());
            for(intRownum=0;intRownum<soModuleCode.getPropertyCount();intRownum++)
                if (csrGroupMenu.getString(3).equals(((SoapObject)soModuleCode.getProperty(intRownum)).getProperty(0).toString().trim()))
                    break;

            if (blSysmenuOpen)
            {
               // Each row gets six children in a fixed order: icon (0), badge anchor (1), caption
               // (2), count text (3), hidden activity name (4) and hidden taskdoc (5);
               // subBadgeViewRefresh reads them by these indexes.
               trTableRow =  new TableRow(this);
               trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5,0,0,0);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);

                // The icon is looked up by its name in the mipmap resources; getIdentifier gives 0
                // when no resource matches, and 0 here sets no drawable.
                intResourcesID = getResources().getIdentifier(csrGroupMenu.getString(4), "mipmap", getPackageName());
                tvTextView.setCompoundDrawablesWithIntrinsicBounds(intResourcesID,0,0,0);

                trTableRow.addView(tvTextView);
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(0,0,5,0);
                // A narrow cell whose only job is to anchor the badge.
                tvTextView.setWidth(60);
                tvTextView.setGravity(Gravity.LEFT);
                trTableRow.addView(tvTextView);
                // Rows whose badgeview flag is "1" get a badge attached at creation but hidden
                // until counts arrive.
                if (csrGroupMenu.getString(6).equals("1")) {
                    bvBadgeView = new BadgeView(this, tvTextView);
                    bvBadgeView.setHeight(40);
                    bvBadgeView.setWidth(40);
                    bvBadgeView.setBadgePosition(5);
                    bvBadgeView.hide();
                }
                // Appending here, in the same order rows are added to the holders, keeps cursor
                // row n matched with holder child n in subBadgeViewRefresh.
                if(csrGroupMenu.getString(0).equals("1"))csrInboxMenu.addRow(new String[]{csrGroupMenu.getString(7)});
                if(csrGroupMenu.getString(0).equals("2"))csrOutboxMenu.addRow(new String[]{csrGroupMenu.getString(7)});

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5,0,5,0);
                tvTextView.setWidth(380);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);
                // The caption is looked up from the module's title code.
                tvTextView.setText(dbHelper.getCaption(this,csrGroupMenu.getString(1)));
                trTableRow.addView(tvTextView);

                // Child 3 is the right-aligned count or reading text that the refresh fills in.
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5,0,5,0);
                tvTextView.setWidth(280);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                trTableRow.addView(tvTextView);

                // Child 4 holds the activity name invisibly; the dashboard refresh switches on
                // this text to choose a reading.
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setText(csrGroupMenu.getString(5));
                tvTextView.setVisibility(View.INVISIBLE);
                trTableRow.addView(tvTextView);

                // Child 5 holds the taskdoc, read by the CrmInstruct dashboard case.
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setText(csrGroupMenu.getString(7));
                tvTextView.setVisibility(View.INVISIBLE);
                trTableRow.addView(tvTextView);

                trTableRow.setBackgroundResource(R.drawable.line);
                // The row id is the cursor position, so onClick can move csrGroupMenu straight
                // back to this module.
                trTableRow.setId(csrGroupMenu.getPosition());
                trTableRow.setOnClickListener(this);
                // Holder numbers 1 to 5 select the Inbox, Outbox, Message, Dashboard and
                // Transaction tables; any other number matches no case and the row is built but
                // not added.
                switch (Integer.parseInt(csrGroupMenu.getString(0))){
                    case 1:
                        tlInboxHolder.addView(trTableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
                        break;
                    case 2:
                        tlOutboxHolder.addView(trTableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
                        break;
                    case 3:
                        tlMessageHolder.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
                        break;
                    case 4:
                        tlReportsHolder.addView(trTableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
                        break;
                    case 5:
                        tlTransactionHolder.addView(trTableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.MATCH_PARENT));
                        break;
                }
            }
            csrGroupMenu.moveToNext();
        }
        // The cursor is closed once every row has been drawn.
        csrGroupMenu.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When coming back from a module that onClick opened, close the "please wait" dialog it
        // showed.
        if (killProgressTable)
            pdProgressDialogTableBind.dismiss();
        // Clear the running flag so the task started here and later refresh ticks are not skipped.
        blBadgetRunning = false;
        AsynRun = new AsynGetBadget();
        // The thread pool executor lets this task run alongside other AsyncTasks rather than
        // queueing behind them.
        AsynRun.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        blnKillRunnable = false;
        // Restart the 63-second loop that onPause or onStop stopped.
        subAutoRefresh();
        // Undo the yellow highlight that onClick put on the tapped row.
        if (blRowclick){
            trTableRow = findViewById(intClickedTableRowID);
            trTableRow.setBackgroundColor(Color.WHITE);
            blRowclick = false;
        }
    }

    /**
     * First blanks every badge and count, then fills them from the counts held in SystemManagerGS,
     * and finally stamps the time of the reading.
     */
    private void subBadgeViewRefresh(){
        for(intIndex=0;intIndex<tlInboxHolder.getChildCount();intIndex++){
            trTableRow = (TableRow) tlInboxHolder.getChildAt(intIndex);
            // A new BadgeView is created on the anchor cell and hidden, which clears any badge
            // shown before.
            bvBadgeView = new BadgeView(this,trTableRow.getChildAt(1));
            bvBadgeView.hide();
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }

        for(intIndex=0;intIndex<tlOutboxHolder.getChildCount();intIndex++) {
            trTableRow = (TableRow) tlOutboxHolder.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }

        // Only the first row of the message table carries a badge; the null check covers a table
        // with no rows.
        trTableRow = (TableRow) tlMessageHolder.getChildAt(0);
        if (trTableRow != null) {
            bvBadgeView = new BadgeView(this,trTableRow.getChildAt(1));
            bvBadgeView.hide();
        }

        for(intIndex=0;intIndex<tlReportsHolder.getChildCount();intIndex++) {
            trTableRow = (TableRow) tlReportsHolder.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }
        for(intIndex=0;intIndex<tlTransactionHolder.getChildCount();intIndex++) {
            trTableRow = (TableRow) tlTransactionHolder.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }

        // Without dashboard data the cleared state is left as is.
        SoapObject soDashboardBadge = gsSystemManager.getSoDashBoard();
        if(soDashboardBadge==null)
            return;
        csrInboxMenu.moveToFirst();
        // intRownum counts up with the cursor, so it is also the index of the matching inbox row.
        for(intRownum=0;!csrInboxMenu.isAfterLast();csrInboxMenu.moveToNext(),intRownum++){
            String strInbox = csrInboxMenu.getString(0);
            for (int intIndex = 0; intIndex < soDashboardBadge.getPropertyCount(); intIndex++) {
                SoapObject sopProperty = (SoapObject) soDashboardBadge.getProperty(intIndex);
                // An entry applies when its inoutbox equals the row's taskdoc and its name is
                // "inbox"; several matching entries each overwrite the row in turn.
                if(strInbox.equals(sopProperty.getProperty("inoutbox").toString().trim())&&sopProperty.getProperty("name").toString().trim().equals("inbox")) {
                    int intItemCount = Integer.parseInt(sopProperty.getProperty("itemcount").toString().trim());
                    int intOtherCount = Integer.parseInt(sopProperty.getProperty("other").toString().trim());
                    trTableRow = (TableRow) tlInboxHolder.getChildAt(intRownum);
                    // The "other" count is shown in the badge and itemcount in the text cell; zero
                    // counts leave them cleared.
                    if (intOtherCount > 0) {
                        bvBadgeView = new BadgeView(this, trTableRow.getChildAt(1));
                        bvBadgeView.setText(String.valueOf(intOtherCount));
                        // Two-digit counts get smaller text, for example 12 is drawn at size 9 and
                        // 7 at size 12.
                        if(intOtherCount>9)
                            bvBadgeView.setTextSize(9);
                        else
                            bvBadgeView.setTextSize(12);
                        bvBadgeView.setHeight(60);
                        bvBadgeView.setWidth(60);
                        bvBadgeView.show();
                    }
                    if(intItemCount>0) {
                        tvTextView = (TextView) trTableRow.getChildAt(3);
                        // Counts get thousands separators, for example 12345 is shown as "12,345".
                        tvTextView.setText(Html.fromHtml(""+String.format("%,d",intItemCount)));
                    }
                }
            }
        }

        csrOutboxMenu.moveToFirst();
        for(intRownum=0;!csrOutboxMenu.isAfterLast();csrOutboxMenu.moveToNext(),intRownum++){
            String strOutbox = csrOutboxMenu.getString(0);
            for (int intIndex = 0; intIndex < soDashboardBadge.getPropertyCount(); intIndex++) {
                SoapObject sopProperty = (SoapObject) soDashboardBadge.getProperty(intIndex);
                // Outbox rows show only itemcount, with no badge.
                if(strOutbox.equals(sopProperty.getProperty("inoutbox").toString().trim())&&sopProperty.getProperty("name").toString().trim().equals("outbox")) {
                    int intItemCount = Integer.parseInt(sopProperty.getProperty("itemcount").toString().trim());
                    trTableRow = (TableRow) tlOutboxHolder.getChildAt(intRownum);
                    if(intItemCount>0) {
                        tvTextView = (TextView) trTableRow.getChildAt(3);
                        tvTextView.setText(Html.fromHtml(""+String.format("%,d",intItemCount)));
                    }
                }
            }
        }

        trTableRow = (TableRow) tlMessageHolder.getChildAt(0);
        if (trTableRow != null) {
        bvBadgeView = new BadgeView(this,trTableRow.getChildAt(1));
        bvBadgeView.hide();
        // The message badge shows the count from getIntMessage and stays hidden when it is zero or
        // less.
        if (gsSystemManager.getIntMessage() > 0) {
            bvBadgeView.setText(String.valueOf(gsSystemManager.getIntMessage()));
            if(gsSystemManager.getIntMessage()>9)
                bvBadgeView.setTextSize(9);
            else
                bvBadgeView.setTextSize(12);
            bvBadgeView.setHeight(60);
            bvBadgeView.setWidth(60);
            bvBadgeView.show();
        }
        }

        // the greyed-out state is reset for each row
        for (intIndex=0;intIndex<tlReportsHolder.getChildCount(); intIndex++){
            // Bracket and opacity flags start false for each row, so a case only changes what it
            // sets.
            boolean blBracket = false;
            boolean blOpacity = false;
            int intReading=0;
            trTableRow = (TableRow) tlReportsHolder.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(4);
            // The reading is chosen by the hidden activity name in child 4; cases with no
            // assignment, and names not listed, keep a reading of 0.
            switch (tvTextView.getText().toString()) {
                case "CustomerInformation":
                    break;
                case "SystemJournal":
                    intReading = gsSystemManager.getIntJournal();
                    blOpacity = true;
                    break;
                case "CrmInstruct":
                    tvTextView = (TextView) trTableRow.getChildAt(5);
                    String strDoccode = tvTextView.getText().toString();
                    // The row's taskdoc is stored under strDoccode right before
                    // CrmInstruct.subDashboardReading is called with this context.
                    spUserSettings.edit().putString("strDoccode", strDoccode).apply();
                    intReading = CrmInstruct.subDashboardReading(this);
                    break;
                case "LeaveCalendar":
                    intReading = gsSystemManager.getIntLeaveCalendar();
                    blOpacity = true;
                    break;
                case "PaymentCollection":
                    intReading = gsSystemManager.getIntPaymentCollection();
                    // Grey italic styling is used when the matching preference equals 1; a missing
                    // preference counts as 0.
                    blOpacity = spUserSettings.getInt("intPaymentCollectionDashboardReading",0) == 1;
                    break;
                case "SalesInvoice":
                    intReading = gsSystemManager.getIntSalesInvoice();
                    blOpacity = spUserSettings.getInt("intSalesInvoiceDashboardReading",0) == 1;
                    break;
                case "SalesStatus":
                    break;
                case "TenancyStatus":
                    intReading = gsSystemManager.getIntTenancyStatus();
                    blOpacity = spUserSettings.getInt("intTenancyStatusDashboardReading",0) == 1;
                    break;
                case "AccountsPayableSummary":
                    intReading = gsSystemManager.getIntAccountPayableSummary();
                    blOpacity = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading",0) == 1;
                    blBracket = true;
                    break;
                case "CashBank":
                    intReading = gsSystemManager.getIntCashBank();
                    blOpacity = spUserSettings.getInt("intCashBankDashboardReading",0) == 1;
                    break;
                case "DebtAgingSummary":
                    intReading = gsSystemManager.getIntDebtAgingSummary();
                    blOpacity = spUserSettings.getInt("intDebtAgingSummaryDashboardReading",0) == 1;
                    break;
            }
            // A zero reading leaves the count cell blank as cleared above.
            if (intReading!=0)
            {
                tvTextView = (TextView) trTableRow.getChildAt(3);
                StringBuilder sbMoney = new StringBuilder();
                // Brackets are added only together with the grey styling, for example 1500 on
                // AccountsPayableSummary with opacity gives "<Font
                // Color=Gray>(<i>1,500</i>)</Font>".
                if(blOpacity) {
                    sbMoney.append("<Font Color=Gray>");
                    if (blBracket && intReading!=0)
                    sbMoney.append("(");
                    sbMoney.append("<i>");
                }
                sbMoney.append(String.format("%,d",intReading));
                if(blOpacity){
                    sbMoney.append("</i>");
                    if (blBracket && intReading!=0)
                    sbMoney.append(")");
                    sbMoney.append("</Font>");
                }
                // Html.fromHtml turns the built markup into styled text.
                tvTextView.setText(Html.fromHtml(sbMoney.toString()));
            }
        }

        for (intIndex=0;intIndex<tlTransactionHolder.getChildCount(); intIndex++){
            int intReading=0;
            trTableRow = (TableRow) tlTransactionHolder.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(4);
            // Only MeterReadingStore supplies a reading; other transaction rows keep 0.
            switch (tvTextView.getText().toString()) {
                case "MeterReadingStore":
                    intReading = gsSystemManager.getIntMeterReading();
                    break;
            }
            // With this option at 1 the reading is shown even when 0, in grey italics, for example
            // "0".
            boolean blDashboardReading = (spUserSettings.getInt("intDashboardReadingOption",0) == 1);
            if (intReading>0 || blDashboardReading)
            {
                tvTextView = (TextView) trTableRow.getChildAt(3);
                StringBuilder sbMoney = new StringBuilder();
                if(blDashboardReading) {
                    sbMoney.append("<Font Color=Gray>");
                    sbMoney.append("<i>");
                }
                sbMoney.append(String.format("%,d",intReading));
                if(blDashboardReading){
                    sbMoney.append("</i>");
                    sbMoney.append("</Font>");
                }
                tvTextView.setText(Html.fromHtml(sbMoney.toString()));
            }
        }

        // The label shows the caption plus the local time in hours and minutes, for example
        // "14:05".
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("HH:mm");
        tvLastReading.setText(dbHelper.getCaption(this,"LASTREADING")+" "+sdfDateFormat.format(new Date()));
        // The colour alternates on each refresh, amber hex on odd runs and gray on even runs, so a
        // new reading is visible.
        switch (intDashboardColor) {
            case 1:
                tvLastReading.setTextColor(Color.parseColor("#FFC300"));
                break;
            case 2:
                tvLastReading.setTextColor(Color.GRAY);
                break;
        }
        // The counter wraps from 3 back to 1, keeping it at 1 or 2.
        intDashboardColor++;
        if(intDashboardColor==3) {
            intDashboardColor = 1;
        }
    }

    @Override
    public void onClick(View v) {
        // Stop any badge task still running before leaving this screen.
        AsynRun.cancel(true);
        System.gc();
        String strTaskdoc;
        // The yellow highlight stays until onResume finds the row by the saved id.
        v.setBackgroundColor(Color.YELLOW);
        intClickedTableRowID = v.getId();
        blRowclick = true;
        // The row id is the cursor position, so this lands on the tapped module; column 7 is its
        // taskdoc.
        csrGroupMenu.moveToPosition(intClickedTableRowID);
        strTaskdoc = csrGroupMenu.getString(7);
        // The taskdoc is saved under both keys so the opened activity can read either one.
        spUserSettings.edit().putString("strTaskdoc", strTaskdoc).apply();
        spUserSettings.edit().putString("strDoccode", strTaskdoc).apply();
        csrGroupMenu.moveToPosition(v.getId());
        Intent intent = new Intent();
        // Column 5 holds the class name of the activity to open, taken within this app's package.
        intent.setClassName(this, "com.callevo.www.cssmain."+csrGroupMenu.getString(5));
        // The dialog stays up until onResume or a refresh tick sees killProgressTable and
        // dismisses it.
        pdProgressDialogTableBind = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        killProgressTable = true;
        // Stop the refresh loop while the module is open.
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
        // These flags clear the existing task and back stack when the new activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void subAutoRefresh() {
        // refresh every 63 seconds
        final int intRefresh = 1000 * 63;
        // The runnable posts itself again after each run; the flag check ends the chain even if
        // removeCallbacks missed a queued post.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable)
                    return;
                subProgressAuto();
                hdHandler.postDelayed(this, intRefresh);
            }
        };
        // The first tick comes after one full interval, since onResume has already started a task.
        hdHandler.postDelayed(rnbActivityRefresh, intRefresh);
    }

    private void subProgressAuto(){
        // Dismiss a leftover "please wait" dialog once a row has been tapped.
        if (killProgressTable)
            pdProgressDialogTableBind.dismiss();
        System.gc();
        // A task still fetching counts is left to finish, so two never overlap.
        if (blBadgetRunning)
            return;
        AsynRun = new AsynGetBadget();
        AsynRun.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs dashBoardItemCount on a background thread, then redraws badges and readings on the UI
     * thread.
     */
    private class AsynGetBadget extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            System.gc();
            // Reset on each run so only a cancellation seen in doInBackground marks the run
            // incomplete.
            blComplete=true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                blComplete=false;
                return null;
            }
            // Set on the worker thread; onPostExecute clears it on the UI thread.
            blBadgetRunning = true;
            // Fills the shared counts that subBadgeViewRefresh reads back through SystemManagerGS.
            asynSystemManagerCount.dashBoardItemCount();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            blBadgetRunning = false;
            if (!blComplete)
                return;
            // onPostExecute runs on the UI thread, so the views can be updated here.
            subBadgeViewRefresh();
        }

        @Override
        protected void onCancelled() {
            // Shown whenever the task is cancelled, for example by a row tap or a menu item.
            Toast.makeText(getApplicationContext(), "System Manager Background Task Cancelled.....",Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu titles are set from captions each time the menu is prepared.
        menu.findItem(R.id.logout).setTitle(dbHelper.getCaption(this,"LOGOUT"));
        menu.findItem(R.id.menuoption).setTitle(dbHelper.getCaption(this,"MENUOPTION"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any menu choice cancels a running badge task first.
        AsynRun.cancel(true);
        System.gc();

        if(id == R.id.logout)
        {
            // Logout stops the loop, removes the login keys from preferences and shows a progress
            // dialog before the delayed logout work.
            blnKillRunnable = true;
            spUserSettings.edit().remove("LoginUserCode").apply();
            spUserSettings.edit().remove("strCompcode").apply();
            spUserSettings.edit().remove("strDeptcode").apply();
            pdProgressDialog = ProgressDialog.show(this, "", "Logout...");
            // The field is replaced by this runnable, so the removeCallbacks inside it targets the
            // logout runnable itself.
            rnbActivityRefresh = new Runnable() {
                public void run() {
                    hdHandler.removeCallbacks(rnbActivityRefresh);
                    // Blanks a column on the user's row in users through the web service; the user
                    // code has its quotes doubled.
                    strSqlCommand = "UPDATE users SET onesignalid='' WHERE usercode='" + strLoginUserCode.replace("'", "''") +"'";
                    spSystemProcedure.subWSSqlDataAdapter(SystemManager.this,strSqlCommand);
                    Intent intSystemMenu = new Intent(SystemManager.this, LoginActivity.class);
                    // The login screen starts in a new, cleared task and this activity finishes.
                    intSystemMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intSystemMenu);
                    finish();
                }
            };
            // The logout work runs after 5 times 32, that is 160 milliseconds, so the progress
            // dialog can appear first.
            hdHandler.postDelayed(rnbActivityRefresh, 5 * 32);
        }

        if(id == R.id.menuoption)
        {
            // Stop the refresh loop before opening the menu option screen.
            blnKillRunnable = true;
            hdHandler.removeCallbacks(rnbActivityRefresh);
            startActivity(new Intent(SystemManager.this, MenuOption.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling the loop is stopped and the process ends with status 1.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        System.exit(1);
    }

    private void subNotification(){
        // Asks the web service for open tasks assigned to the user, one row per distinct item,
        // taskdoc and task.
        strSqlCommand = "SELECT DISTINCT itemid, taskdoc, taskid FROM potasks AS a WHERE assignuser='" + strLoginUserCode.replace("'", "''") + "' AND taskclose=0";
        String strDoccode;
        int intPropertyCount,intCount;
        int intItemid,intTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapterForNotification(this, strSqlCommand);
        // Stop when the result fails validation on the taskdoc field.
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject,"taskdoc"))
            return;
        intPropertyCount = soSoapObject.getPropertyCount();
        strSqlCommand = "SELECT * FROM potasksalert";
        // Column 1 of the local potasksalert table holds the item id an alert was raised for.
        Cursor cCursor = dbHelper.getReadableDatabase().rawQuery(strSqlCommand, null);
        cCursor.moveToFirst();
        // Alerts whose item is no longer among the open tasks are deleted, so a reopened item can
        // alert again.
        while(!cCursor.isAfterLast()){
            intCount = 0;
            intItemid = cCursor.getInt(1);
            for (intIndex=0; intIndex<intPropertyCount;intIndex++ ) {
                sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                if (Integer.parseInt(sopProperty.getProperty("itemid").toString()) == intItemid)
                    intCount++;
            }
            if (intCount == 0)
                dbHelper.subDeletePotasksalert(intItemid);
            cCursor.moveToNext();
        }

        String strNotice="";
        String strActivity="";
        for (intIndex=0; intIndex<intPropertyCount;intIndex++ ) {
            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            if (blRepeat.equals(false)) {
                intItemid = Integer.parseInt(sopProperty.getProperty("itemid").toString());
                boolean blAlertExist = false;
                // Linear search of the alert table for this item id; the loop ends either past the
                // last row or on a match.
                cCursor.moveToFirst();
                while (!cCursor.isAfterLast())
                    if (cCursor.getInt(1) != intItemid)
                        cCursor.moveToNext();
                    else {
                        blAlertExist = true;
                        break;
                    }
                // Only items with no stored alert and a positive id raise a notification; the
                // alert is recorded first so the same item does not notify twice.
                if (!blAlertExist && intItemid > 0) {
                    dbHelper.subInsertPotasksalert(intItemid);
                    strDoccode = sopProperty.getProperty("taskdoc").toString().trim();
                    // The task's doc code picks the caption and the activity that the notification
                    // will open.
                    switch (strDoccode) {
                        case "CS": // HelpDesk
                            strNotice = dbHelper.getCaption(this, "CUSTOMERSERVICE");
                            strActivity = "RedhdCustomerService";
                            break;
                        case "EC": // Expense claim
                            strNotice = dbHelper.getCaption(this, "EXPENSESAPPROVAL");
                            strActivity = "ExpensesApproval";
                            break;
                        case "LS": // Leave
                            strNotice = dbHelper.getCaption(this, "LEAVEAPPROVAL");
                            strActivity = "LeaveApproval";
                            break;
                        case "RQ": // Purchase
                            strNotice = dbHelper.getCaption(this, "PURCHASEAPPROVAL");
                            strActivity = "PurchaseApproval";
                            break;
                        case "WO": // WorkOrder
                            strNotice = dbHelper.getCaption(this, "WORKORDER");
                            strActivity = "WorkOrder";
                            break;
                    }
                    intTaskid = Integer.parseInt(sopProperty.getProperty("taskid").toString());
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // setOnlyAlertOnce keeps sound and vibration from repeating when a
                    // notification with the same id is updated.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.cwdpi)
                            .setSound(alarmSound)
                            .setOnlyAlertOnce(true)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000,1000})
                            .setContentTitle(dbHelper.getCaption(this, "NOTICE"))
                            .setContentText(strNotice+" " + String.valueOf(intItemid) + " Task ID: " + String.valueOf(intTaskid));

                    Intent taskIntent = new Intent();

                    Bundle dataBundle = new Bundle();
                    dataBundle.putInt("intTaskid", intTaskid);
                    dataBundle.putInt("intItemid", intItemid);
                    // intIndex serves as the extra, the PendingIntent request code and the
                    // notification id, so each task in one result gets its own notification.
                    dataBundle.putInt("intPosition", intIndex);
                    dataBundle.putInt("intDirectNotice", 1);
                    // The target activity is named inside this app's package from the doc code
                    // chosen above.
                    taskIntent.setClassName(this, "com.callevo.www.cssmain." + strActivity);
                    taskIntent.putExtras(dataBundle);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, intIndex, taskIntent, 0);
                    notificationBuilder.setContentIntent(pendingIntent);
                    // A failure to post is printed and the loop moves on to the next task.
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.notify(intIndex, notificationBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The alert cursor stays open through both loops and is closed only here.
        cCursor.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the refresh loop; onResume starts it again.
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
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
        // The timer exists only after subReconnect ran, hence the null check.
        if (timer != null)
            timer.cancel();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Stops the refresh loop, then checks the connection every 5000 ms, starting at once, on the
     * Timer's own thread.
     */
    private void subReconnect() {
      hdHandler.removeCallbacks(rnbActivityRefresh);
      blnKillRunnable = true;
      timer = new Timer();
      timer.scheduleAtFixedRate(new TimerTask() {
          @Override
            public void run() {
              // Once connected, close the dialog, stop polling and restart from SplashScreen in a
              // new, cleared task.
              if (spSystemProcedure.isConnected(SystemManager.this)) {
                  dcDialog.dismiss();
                  timer.cancel();
                  hdHandler.removeCallbacks(rnbActivityRefresh);
                  blnKillRunnable = true;
                  System.gc();
                  Intent LoginIntent = new Intent(getApplicationContext(), SplashScreen.class);
                  LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(LoginIntent);
                  finish();
              }
          }
        }, 0, 5000);
    }
}
