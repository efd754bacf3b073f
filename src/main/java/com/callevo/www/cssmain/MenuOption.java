/*
 * Lists the mobile app modules open to the logged-in user as table rows, each with a checkbox
 * showing whether the module is in the local user menu. It loads the modules for BASIC and the
 * saved product series, the active sysmenu apps and the user's group modules. A module is hidden
 * when its app is inactive, or when its module pass is missing from the user's groups for users
 * below level 2; METERREADINGSTORE is always shown. Ticking or unticking a box inserts or deletes
 * the module's sequence through DBHelper, and Back or home returns to SystemManager as a fresh
 * task.
 */
package com.callevo.www.cssmain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;

public class MenuOption extends AppCompatActivity {

    private TableLayout tlTableLayout;
    private TableRow trTableRow;

    private CheckBox cbxCheckBox;
    private TextView tvTextView;
    private static SharedPreferences spUserSettings;
    private DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    private static SystemManagerGS gsSystemManager;
    /**
     * Loop counters shared by the whole class; intRownum is also read after each inner loop to
     * tell whether a match was found.
     */
    private static int intIndex, intRownum;
    /**
     * soMobileappmodule is kept so checkbox listeners can look up their row by checkbox id, which
     * is that row's index in it.
     */
    private static SoapObject soMobileappmodule, sopProperty;
    private static String strSqlCommand, strTitlecode, strSequence, strProductSeries;
    private static Cursor csrCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_option);
        if (getSupportActionBar() != null){
            getSupportActionBar().setLogo(R.mipmap.cwdpi);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();

        SystemManagerGS.setBlSystemDesign(false);

        strProductSeries = spUserSettings.getString("strProductSeries", "");

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout);

        setTitle(dbHelper.getCaption(this, "MENUOPTION"));

        // Rows come back ordered by sequence, which sets the display order of the table.
        strSqlCommand = "SELECT * FROM mobileappmodule WHERE productseries='BASIC' OR productseries='" + strProductSeries + "' ORDER BY sequence";
        soMobileappmodule = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        strSqlCommand = "SELECT app FROM sysmenu WHERE active=1";
        SoapObject soSysmenu = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // The group lookup uses the user code that LoginActivity saved at login.
        strSqlCommand = "SELECT modulecode FROM usergroup,groupmodule WHERE usergroup.usercode=N'" + spUserSettings.getString("LoginUserCode", "") + "' AND usergroup.groupcode=groupmodule.groupcode";
        SoapObject soUsergroup = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // A missing level defaults to 0, which is below 2, so the group check applies.
        int intUserLevel = spUserSettings.getInt("LoginUserLevel", 0);

        for (intIndex = 0; intIndex < soMobileappmodule.getPropertyCount(); ++intIndex) {
            sopProperty = (SoapObject) soMobileappmodule.getProperty(intIndex);
            String strApp = sopProperty.getProperty("app").toString().trim();
            String strModulepass = sopProperty.getProperty("modulepass").toString().trim();
            strTitlecode = sopProperty.getProperty("titlecode").toString().trim();
            strSequence = sopProperty.getProperty("sequence").toString().trim();
            boolean blActive = true;
            
            // After this loop intRownum equals the row count only when no sysmenu row's first
            // column matches strApp: with 3 rows and no match it ends at 3.
            for (intRownum = 0; intRownum < soSysmenu.getPropertyCount(); ++intRownum) {
                if (strApp.equals(((SoapObject) soSysmenu.getProperty(intRownum)).getProperty(0).toString().trim())) {
                    break;
                }
            }

            // An empty app is never hidden by the sysmenu check.
            if (!strApp.isEmpty() && intRownum == soSysmenu.getPropertyCount()) {
                blActive = false;
            }

            for (intRownum = 0; intRownum < soUsergroup.getPropertyCount(); ++intRownum) {
                if (strModulepass.equals(((SoapObject) soUsergroup.getProperty(intRownum)).getProperty(0).toString().trim())) {
                    break;
                }
            }

            // An empty module pass needs no group, and users of level 2 or above pass even without
            // a matching group.
            if (!strModulepass.isEmpty() && intRownum == soUsergroup.getPropertyCount() && (intUserLevel < 2)) {
                blActive = false;

            }

            // This runs after both checks, so this title code is shown whatever sysmenu or the
            // groups say.
            if (strTitlecode.equals("METERREADINGSTORE")) {
                blActive = true;
            }

            if (blActive == false) {
                continue;
            }

            // The first digit of the sequence picks the section caption: sequence "305" gives
            // MESSAGE. Any other first character leaves the section column blank.
            String strParent = strSequence.substring(0, 1);
            String strParentCodeName = "";

            switch (strParent) {
                case "1":
                    strParentCodeName = dbHelper.getCaption(this, "INBOX");
                    break;
                case "2":
                    strParentCodeName = dbHelper.getCaption(this, "OUTBOX");
                    break;
                case "3":
                    strParentCodeName = dbHelper.getCaption(this, "MESSAGE");
                    break;
                case "4":
                    strParentCodeName = dbHelper.getCaption(this, "DASHBOARD");
                    break;
                case "5":
                    strParentCodeName = dbHelper.getCaption(this, "TRANSACTION");
                    break;
            }

            // A module is ticked when the local user menu has any row for its sequence; the cursor
            // is closed right after counting.
            csrCursor = dbHelper.subGetUsermenu(this, strSequence);
            boolean checked = csrCursor.getCount() > 0;
            csrCursor.close();

            trTableRow = new TableRow(this);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

            cbxCheckBox = new CheckBox(this);
            cbxCheckBox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            cbxCheckBox.setPadding(5, 0, 0, 0);
            cbxCheckBox.setGravity(Gravity.CENTER);
            cbxCheckBox.setChecked(checked);
            // The id is the module's index in soMobileappmodule. Skipped modules leave gaps in the
            // ids, but each id still points at its own row.
            cbxCheckBox.setId(intIndex);
            cbxCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
                public void onClick(View view) {
                    
                    // The sequence is reread from the stored result because strSequence is a
                    // shared static that holds the last row's value once the loop has ended.
                    sopProperty = (SoapObject) soMobileappmodule.getProperty(view.getId());
                    strSequence = sopProperty.getProperty("sequence").toString().trim();
                    cbxCheckBox = (CheckBox) view;

                    if (cbxCheckBox.isChecked()) {
                        dbHelper.subInsertUsermenu(strSequence);
                    } else {
                        dbHelper.subDeleteUsermenu(strSequence);
                    }
                }
            });

            trTableRow.addView(cbxCheckBox);

            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvTextView.setPadding(5, 0, 5, 0);
            // The fixed width keeps the section column the same width in every row.
            tvTextView.setWidth(300);
            tvTextView.setTextColor(Color.BLACK);
            tvTextView.setGravity(Gravity.CENTER_VERTICAL);
            tvTextView.setText(strParentCodeName);

            trTableRow.addView(tvTextView);

            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvTextView.setPadding(5, 0, 5, 0);
            tvTextView.setTextColor(Color.BLACK);
            tvTextView.setGravity(Gravity.CENTER_VERTICAL);
            // The title code is used as a caption key, so the module name shown is its caption
            // text.
            tvTextView.setText(dbHelper.getCaption(this, strTitlecode));
            trTableRow.addView(tvTextView);

            trTableRow.setBackgroundResource(R.drawable.line);
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                subBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back behaves the same as the action bar home button.
     */
    @Override
    public void onBackPressed() {
        subBack();
    }

    /**
     * Returns to SystemManager and clears the task, so this screen is not left on the back stack.
     */
    private void subBack() {

        System.gc();
        Intent intent = new Intent(this, SystemManager.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
