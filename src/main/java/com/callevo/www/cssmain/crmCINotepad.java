/*
 * Shows and edits the notes kept for one CRM party, reading and writing them as SQL text sent
 * through SystemProcedure.subWSSqlDataAdapter. On resume, the note list loads once after a
 * one-second delay behind a progress dialog, and a separate runnable reloads it every three
 * minutes on the activity's Handler. Each load also records the current user as a reader of any
 * note they have not yet read. Entering or deleting a note runs its SQL and then reloads the list.
 * The buttons that open sibling CRM screens first set a stop flag and cancel the pending refresh.
 */
package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.serialization.SoapObject;

public class crmCINotepad extends AppCompatActivity {

    /**
     * Created in onResume on the main thread, so every runnable posted here, including the ones
     * doing the SQL calls, runs on the UI thread.
     */
    private Handler hdHandler;
    /**
     * Holds whichever runnable was posted last: the one-shot load, a save, a delete or a screen
     * switch. removeCallbacks(rnbActivityRefresh) cancels only that one; the three-minute runnable
     * from onResume is no longer referenced once this field is reassigned.
     */
    private Runnable rnbActivityRefresh;
    /**
     * Checked at the start of both onResume runnables so a refresh already queued does nothing. It
     * is static, so every instance of this screen shares it; onResume sets it back to false.
     */
    private static Boolean blnKillRunnable;

    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    /**
     * Static and shared across instances; strSqlCommand is rebuilt before every call, and the
     * other two hold the user and company read from preferences in onCreate.
     */
    private static String strSqlCommand, strLoginUserCode, strCompcode;
    /**
     * Party whose notes are listed and inserted; defaults to 0 when the preference is missing.
     */
    private static int intCRMPartyid;
    private ProgressDialog pdProgressDialog, pdProgressDialogTableBind;

    private EditText txtMessage;
    private Button btnEnter, btnRegister, btnInquiry, btnQuotation, btnSalesOrder, btnNotepad, btnFileCabinet;
    private TextView tvNoteZoneTitle, tvNoteTitle;
    private ListView lvMessage;

    /**
     * The two arrays are built in the same loop, so index i of the list row and index i of
     * aryMsgItemidList always describe the same note.
     */
    private static Spanned[] sSpanned;
    private static String[] strItemList, aryMsgItemidList;
    private static SoapObject soSoapObject, sopProperty;

    private static int intIndex;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cinotepad);

        androidx.appcompat.app.ActionBar aabActionBar = getSupportActionBar();
        aabActionBar.setLogo(R.mipmap.cwdpi);
        aabActionBar.setDisplayUseLogoEnabled(true);
        aabActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);

        setTitle(dbHelper.getCaption(this, "NOTEPAD"));

        txtMessage = (EditText) findViewById(R.id.txtMessage);
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        tvNoteZoneTitle = (TextView) findViewById(R.id.tvNoteZoneTitle);
        tvNoteTitle = (TextView) findViewById(R.id.tvNoteTitle);

        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnInquiry = (Button) findViewById(R.id.btnInquiry);
        btnQuotation = (Button) findViewById(R.id.btnQuotation);
        btnSalesOrder = (Button) findViewById(R.id.btnSalesOrder);
        btnNotepad = (Button) findViewById(R.id.btnNotepad);
        btnFileCabinet = (Button) findViewById(R.id.btnFileCabinet);

        // These values are read only here, so a preference changed while this screen exists is not
        // picked up until onCreate runs again.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strCompcode = spUserSettings.getString("strCompcode", "");
        intCRMPartyid = spUserSettings.getInt("intCRMPartyid", 0);

        btnRegister_setOnClickListener();
        btnFileCabinet_setOnClickListener();
        btnEnter_setOnClickListener();
        lvMessage_setOnItemClickListener();
        btnSalesOrder_setOnClickListener();
        btnQuotation_setOnClickListener();
        btnInquiry_setOnClickListener();

        // Runs after all views are bound, because it sets their captions.
        multiLanguage();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared here because onPause and the navigation buttons set it to stop the refresh;
        // without the reset, the runnables would return at once after the user comes back.
        blnKillRunnable = false;

        hdHandler = new Handler();
        // Periodic reload that reposts itself every 180000 ms (three minutes) until
        // blnKillRunnable is true or the Handler's queue is cleared in onPause.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable == true) {
                    return;
                }
                subMessageZone();
                hdHandler.postDelayed(this, 180000);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 180000);

        // The dialog is shown before the load is queued, so the user sees it while the web-service
        // call holds the main thread.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        pdProgressDialog.setCancelable(true);

        // Replaces the field with a one-shot load; the periodic runnable stays queued and is
        // reached only through removeCallbacksAndMessages in onPause.
        rnbActivityRefresh = new Runnable() {
            public void run() {
                if (blnKillRunnable == true) {
                    return;
                }
                subMessageZone();
                pdProgressDialog.dismiss();
            }
        };

        // The one-second delay lets the progress dialog draw before subMessageZone runs on the
        // same thread.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    private void subMessageZone() {
        // Clearing the adapter first means the list stays empty if the query returns no rows.
        lvMessage.setAdapter(null);

        // Doubles single quotes so the user code stays inside its SQL literal, for example ab'c
        // becomes ab''c.
        String strUserCode = strLoginUserCode.replace("'", "''");
        // meread counts read rows for this user and otherread counts rows for every other user;
        // newest notes come first because of ORDER BY dateadd DESC.
        strSqlCommand = "SELECT *, (SELECT COUNT(*) FROM crmnoteread WHERE usercode=N'" + strUserCode + "' AND noteid=a.itemid) AS meread, " +
                "(SELECT COUNT(*) FROM crmnoteread WHERE usercode<>N'" + strUserCode + "' AND noteid=a.itemid) AS otherread  FROM crmnotepad AS a WHERE a.partyid="
                + String.valueOf(intCRMPartyid) + " ORDER BY a.dateadd DESC";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Each property of the result is one note row; zero rows ends the method with the list
        // left empty.
        int intLayerCount = soSoapObject.getPropertyCount();
        if (intLayerCount == 0) {
            // No data to be seen, just leave
            return;
        }

        sSpanned = new Spanned[intLayerCount];
        aryMsgItemidList = new String[intLayerCount];
        for (intIndex = 0; intIndex < intLayerCount; intIndex++) {
            StringBuilder sMsg = new StringBuilder();

            sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);

            sMsg.append("<br>");
            // Date and author are shown in gray, followed by two non-breaking spaces and a colon
            // before the note text.
            sMsg.append("<Font Color=Gray>" + spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateadd").toString()) + "&nbsp;&nbsp;");
            sMsg.append(sopProperty.getProperty("oicadd").toString() + ":&nbsp;&nbsp;</Font>");

            // Only the exact string "1" counts as read. A note seen for the first time gets a read
            // row inserted and shows in blue; on the next load meread is 1 and the same note shows
            // in black.
            if (sopProperty.getProperty("meread").toString().equals("1")) {
                sMsg.append("<Font Color=Black>" + sopProperty.getProperty("note").toString() + "&nbsp;&nbsp;");
            } else {
                // Update to read
                strSqlCommand = "INSERT INTO crmnoteread (noteid, usercode) VALUES (" + sopProperty.getProperty("itemid").toString()
                        + ",N'" + strUserCode + "')";
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

                sMsg.append("<Font Color=Blue>" + sopProperty.getProperty("note").toString() + "&nbsp;&nbsp;");
            }

            sMsg.append("</Font></br>");
            // Add the itemid to the list
            aryMsgItemidList[intIndex] = sopProperty.getProperty("itemid").toString();

            // Html.fromHtml turns the tags into styled text, which ArrayAdapter shows through its
            // toString in simple_list_item_1.
            final Spanned mschView = Html.fromHtml(sMsg.toString());

            sSpanned[intIndex] = mschView;
        }

        lvMessage.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, sSpanned));
    }

    private void subEnter() {
        // The date comes from the database server through GETDATE(). The author is the login user
        // code, and the note is trimmed and has its quotes doubled the same way as the user code.
        strSqlCommand = "INSERT INTO crmnotepad (partyid, dateadd, oicadd, note) VALUES ('" + String.valueOf(intCRMPartyid) +
                "',GETDATE(),'" + strLoginUserCode.replace("'", "''") + "','" + txtMessage.getText().toString().trim().replace("'", "''") + "')";
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Refresh the message list
        txtMessage.setText("");
        subMessageZone();
    }

    private void lvMessage_setOnItemClickListener() {
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation before deleting; choosing no just closes the dialog.
                new AlertDialog.Builder(crmCINotepad.this)
                        .setTitle(dbHelper.getCaption(crmCINotepad.this, "REMOVEMESSAGE"))
                        .setMessage(dbHelper.getCaption(crmCINotepad.this, "REMOVEMSGPROMPT"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pdProgressDialog = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                                pdProgressDialog.setCancelable(true);

                                // Captures position from the tap, so the itemid is looked up in
                                // aryMsgItemidList when the runnable runs a second later. A
                                // refresh in between rebuilds that array in the newest-first
                                // order.
                                rnbActivityRefresh = new Runnable() {
                                    public void run() {
                                        subDelete(aryMsgItemidList[position]);
                                        pdProgressDialog.dismiss();
                                    }
                                };

                                hdHandler.postDelayed(rnbActivityRefresh, 1000);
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

    /**
     * Deletes by the itemid saved from the query, then reloads the list. The input box is also
     * cleared, so an unsent note is lost.
     */
    private void subDelete(String strItemid) {
        strSqlCommand = "DELETE crmnotepad WHERE itemid=" + strItemid;
        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Refresh the message list
        txtMessage.setText("");
        subMessageZone();
    }

    private void btnEnter_setOnClickListener() {
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the pending refresh before saving the note
                hdHandler.removeCallbacks(rnbActivityRefresh);

                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);

                // subEnter runs on the main thread after one second, and the dialog closes once
                // the insert and reload finish.
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        subEnter();
                        pdProgressDialogTableBind.dismiss();
                    }
                };

                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    private void btnRegister_setOnClickListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first so that a refresh runnable already queued returns at once instead of
                // reloading while the next screen opens.
                blnKillRunnable = true;
                // Kill the refresh before open the new activity
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                // This runnable does not dismiss the dialog; onPause dismisses
                // pdProgressDialogTableBind when the new activity covers this one.
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        Intent intActivityCall = new Intent(crmCINotepad.this, crmCIRegister.class);
                        // Passes this class's simple name, crmCINotepad, as the "activity" extra
                        // so the opened screen can tell where it came from.
                        intActivityCall.putExtra("activity", crmCINotepad.this.getClass().getSimpleName());
                        startActivity(intActivityCall);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Works the same way as the Register button but opens crmCIInquiry.
     */
    private void btnInquiry_setOnClickListener() {
        btnInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blnKillRunnable = true;
                // Kill the refresh before open the new activity
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        Intent intActivityCall = new Intent(crmCINotepad.this, crmCIInquiry.class);
                        intActivityCall.putExtra("activity", crmCINotepad.this.getClass().getSimpleName());
                        startActivity(intActivityCall);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Works the same way as the Register button but opens crmCIFileCabinet.
     */
    private void btnFileCabinet_setOnClickListener() {
        btnFileCabinet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blnKillRunnable = true;
                // Kill the refresh before open the new activity
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        Intent intActivityCall = new Intent(crmCINotepad.this, crmCIFileCabinet.class);
                        intActivityCall.putExtra("activity", crmCINotepad.this.getClass().getSimpleName());
                        startActivity(intActivityCall);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * The Sales Order button opens crmCIInstruct; otherwise it works the same way as the other
     * navigation buttons.
     */
    private void btnSalesOrder_setOnClickListener() {
        btnSalesOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blnKillRunnable = true;
                // Kill the refresh before open the new activity
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        Intent intActivityCall = new Intent(crmCINotepad.this, crmCIInstruct.class);
                        intActivityCall.putExtra("activity", crmCINotepad.this.getClass().getSimpleName());
                        startActivity(intActivityCall);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Works the same way as the Register button but opens crmCIQuotation.
     */
    private void btnQuotation_setOnClickListener() {
        btnQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blnKillRunnable = true;
                // Kill the refresh before open the new activity
                hdHandler.removeCallbacks(rnbActivityRefresh);
                pdProgressDialogTableBind = ProgressDialog.show(crmCINotepad.this, "", dbHelper.getCaption(crmCINotepad.this, "PLEASEWAIT.."));
                pdProgressDialogTableBind.setCancelable(true);
                rnbActivityRefresh = new Runnable() {
                    public void run() {
                        Intent intActivityCall = new Intent(crmCINotepad.this, crmCIQuotation.class);
                        intActivityCall.putExtra("activity", crmCINotepad.this.getClass().getSimpleName());
                        startActivity(intActivityCall);
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 1000);
            }
        });
    }

    /**
     * Each caption is looked up by key through DBHelper.getCaption, so the text follows the
     * language stored there.
     */
    private void multiLanguage() {
        btnRegister.setText(dbHelper.getCaption(this, "REGISTER"));
        btnInquiry.setText(dbHelper.getCaption(this, "INQUIRY"));
        btnQuotation.setText(dbHelper.getCaption(this, "QUOTATION"));
        btnSalesOrder.setText(dbHelper.getCaption(this, "SALESORDER"));
        btnNotepad.setText(dbHelper.getCaption(this, "NOTEPAD"));
        btnFileCabinet.setText(dbHelper.getCaption(this, "FILECABINET"));

        btnEnter.setText(dbHelper.getCaption(this, "ENTER"));
        tvNoteTitle.setText(dbHelper.getCaption(this, "WRITEYOURNOTEHERE"));
        tvNoteZoneTitle.setText(dbHelper.getCaption(this, "NOTEZONE"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Passing null drops every queued runnable, including the three-minute reload that the
        // field no longer references; onResume queues fresh ones.
        hdHandler.removeCallbacksAndMessages(null);
        blnKillRunnable = true;
        // Both dialogs are checked for null because either one may never have been shown before
        // the pause.
        if (pdProgressDialog != null && pdProgressDialog.isShowing()) {
            pdProgressDialog.dismiss();
        }
        if (pdProgressDialogTableBind != null && pdProgressDialogTableBind.isShowing()) {
            pdProgressDialogTableBind.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the last posted runnable and sets the stop flag, in case anything was posted
        // after onPause.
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
    public void onBackPressed()
    {
        // The superclass call already finishes the activity; the explicit finish is followed by
        // the slide-out transition animation.
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
