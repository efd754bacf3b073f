/*
 * Seeds a local caption table with texts for the user's culture, adding only the control keys that
 * have no row yet. subStart reads the culture code from the "spUserSettings" preferences and
 * builds a DBHelper on the Context it is given. It then works through a fixed sequence of keys:
 * DBHelper.getData counts the rows for each key, and DBHelper.insertCaption runs, with a text
 * chosen by culture, only when that count is zero. Keys that already have a row are only counted,
 * so running it again adds nothing but keys that are still missing. One Cursor variable is reused
 * for every key and is closed before each new query and once more at the end.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The class extends AppCompatActivity, yet subStart draws only on the Context passed to it, so any
 * Context able to open the preferences and the database will do. Every field is static except myDB
 * and rnbActivityRefresh. What subStart writes is therefore shared by all instances and replaced
 * by the next call.
 */
public class SystemUpdate extends AppCompatActivity {
    /**
     * Preferences handle assigned at the start of subStart. The method reads only the strCulture
     * entry from it and falls back to en-AU when that entry is absent.
     */
    private static SharedPreferences spUserSettings;
    private static TableRow trTableRow;
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    private static PropertyInfo piPropertyInfo;
    private static SoapObject sopProperty;
    /**
     * Helper through which every count query and every insert in subStart runs. Each call replaces
     * it with a new DBHelper built on the latest Context, so it holds nothing before the first
     * call.
     */
    private static DBHelper dbHelper;
    private static String[] strParameter;
    private static String[] strItemList;
    private static int intIndex;
    protected SQLiteDatabase myDB;
    private static TextView tvTextView;
    private static String strSqlCommand;

    private static final int UPDATE_INTERVAL = 5000;
    private Runnable rnbActivityRefresh;

    //==============[Method to insert missing captions in the user's culture]=======================
    public void subStart(Context context) throws ParseException {
        // Row count for the key being checked, refreshed by every block. Only zero leads to an
        // insert; a count of 1, 2 or more means skip, so duplicate rows already in the table are
        // left as they are.
        int intCount;
        //define object
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        spSystemProcedure = new SystemProcedure();
        // A new helper is built on every call from the Context given. Every cursor in this method
        // comes from this instance.
        dbHelper = new DBHelper(context);

        // The culture must equal en-AU, ms-MY or zh-CN exactly, because a switch on a String
        // compares with equals. A missing entry yields en-AU, but a stored en-GB or en-au matches
        // no case at all.
        String strCulture = spUserSettings.getString("strCulture", "en-AU");
        // an unknown culture keeps the value of the previous caption
        String strValue = "";
        // The same literal is both the value searched in the control column and the first argument
        // to insertCaption, so the existence check and the insert always refer to the same key.
        String strControl = "DEBTAGINGSUMMARY";

        // The key is spliced between single quotes to form the WHERE text, so every key used here
        // must be free of apostrophes. Colons and dots inside the quotes, as in ERRMSG:EXISTING or
        // PLEASEWAIT.., are plain characters. Because the query uses equality rather than LIKE, a
        // key never matches a longer key that begins with it.
        Cursor crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        // No column is ever read from the cursor. The query serves only as an existence test for
        // the key.
        intCount = crsrData.getCount();
        // The insert is skipped whenever any row exists, whatever culture its text is in. Example:
        // captions are first seeded under en-AU and the user later switches to zh-CN; the count
        // here is 1, nothing runs, and the English Debt Aging Summary row stays as it was.
        if (intCount == 0) {
            // With one of the three known cultures, every switch in the method assigns strValue,
            // so no text carries over between keys. With an unrecognised one such as fr-FR no case
            // ever runs. strValue then keeps its initial value for the whole method, and every
            // missing key is inserted with that same value.
            switch (strCulture) {
                case "en-AU":
                    strValue = "Debt Aging Summary";
                    break;
                case "ms-MY":
                    strValue = "Ringkasan Hutang Penuaan";
                    break;
                case "zh-CN":
                    strValue = "债务老化摘要";
                    break;
            }

            // The arguments are key, then text. If getData or insertCaption throws, the method
            // stops at that block: rows added by earlier blocks stay, and later keys are not
            // checked in that call.
            dbHelper.insertCaption(strControl, strValue);
        }

        // Every block below follows the same steps: set the name, count its rows, pick a text by
        // culture, and insert only if the count is zero. crsrData is closed and reassigned each time.
        strControl = "CUSTOMERSERVICE";

        // The close acts on the DEBTAGINGSUMMARY cursor. Closing before reassigning releases each
        // earlier cursor, so without it every reassignment would leave the previous cursor open.
        crsrData.close();
        // Under ms-MY with no CUSTOMERSERVICE row, the count is 0, the ms-MY case picks Khidmat
        // Pelanggan, and the pair (CUSTOMERSERVICE, Khidmat Pelanggan) goes to insertCaption.
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Customer Service";
                    break;
                case "ms-MY":
                    strValue = "Khidmat Pelanggan";
                    break;
                case "zh-CN":
                    strValue = "客户服务";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // TENANCYSTATUS is checked again further down with different ms-MY and zh-CN texts. On a
        // table without it, this block runs first, so under ms-MY it hands over Keadaan Penyewaan.
        // The later block inserts Status Penyewaan only if its own count still comes back zero.
        strControl = "TENANCYSTATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Tenancy Status";
                    break;
                case "ms-MY":
                    strValue = "Keadaan Penyewaan";
                    break;
                case "zh-CN":
                    strValue = "租赁状况";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with no SYSTEMJOURNAL row, the en-AU case sets System Journal. When the row
        // is present under any culture, the switch below never runs.
        strControl = "SYSTEMJOURNAL";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "System Journal";
                    break;
                case "ms-MY":
                    strValue = "Sistem Jurnal";
                    break;
                case "zh-CN":
                    strValue = "系统应作记录";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The order of the blocks fixes the order in which missing keys are inserted; on an empty
        // table, for example, LEAVEAPPROVAL goes in before NOTSOLD. Nothing here reads rows back,
        // so only the keys checked twice depend on that order.
        strControl = "LEAVEAPPROVAL";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Leave Approval";
                    break;
                case "ms-MY":
                    strValue = "Cuti Kebenaran";
                    break;
                case "zh-CN":
                    strValue = "休假申请审批";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Each block makes one count query and at most one insert. On an empty caption table every
        // block inserts once, while on a fully seeded table only the count queries run.
        strControl = "NOTSOLD";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Not Sold";
                    break;
                case "ms-MY":
                    strValue = "Belum Dijual";
                    break;
                case "zh-CN":
                    strValue = "未售";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The three cases cover every culture the method knows. A new culture needs a case in
        // every switch: in any block that lacks it, strValue stays whatever the previous block
        // set, and that text is inserted under this key.
        strControl = "BOOKING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Booking";
                    break;
                case "ms-MY":
                    strValue = "Tempahan";
                    break;
                case "zh-CN":
                    strValue = "预订";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU text is the key itself, SPA, while ms-MY gets Kontrak Jualan. The key is only
        // an identifier, and the stored text always comes from the switch.
        strControl = "SPA";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "SPA";
                    break;
                case "ms-MY":
                    strValue = "Kontrak Jualan";
                    break;
                case "zh-CN":
                    strValue = "买卖合同";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // LOGGINGIN and LOGGINGOUT are separate keys checked one after the other. A table holding
        // only one of them gains the other without any change to the existing row.
        strControl = "LOGGINGIN";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Logging in";
                    break;
                case "ms-MY":
                    strValue = "Tengah di login";
                    break;
                case "zh-CN":
                    strValue = "正在登录";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing LOGGINGOUT row is handed over as Tengah di logout, matching the
        // wording of the LOGGINGIN block just above.
        strControl = "LOGGINGOUT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Logging out";
                    break;
                case "ms-MY":
                    strValue = "Tengah di logout";
                    break;
                case "zh-CN":
                    strValue = "正在注销";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN with no SETTINGS row, the count of 0 sends control to the zh-CN case, and
        // that text goes to insertCaption paired with SETTINGS.
        strControl = "SETTINGS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Settings";
                    break;
                case "ms-MY":
                    strValue = "Tetapan";
                    break;
                case "zh-CN":
                    strValue = "设置";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // PLEASEWAIT and the later PLEASEWAIT.. differ by two dots, so the equality test treats
        // them as different keys. Each gets its own row: this one with no trailing dots, the other
        // with them.
        strControl = "PLEASEWAIT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Please wait";
                    break;
                case "ms-MY":
                    strValue = "Sila tunggu";
                    break;
                case "zh-CN":
                    strValue = "请稍候";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Every key is checked on every call, even when the table is complete. A second call
        // straight after a first finds a count of 1 here and inserts nothing.
        strControl = "DATEINPUT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Date Input";
                    break;
                case "ms-MY":
                    strValue = "Tarikh Input";
                    break;
                case "zh-CN":
                    strValue = "输入日期";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The close on the next line acts on the DATEINPUT cursor. Since each block closes the
        // cursor of the block before it, the last cursor needs the separate close at the end of
        // the method.
        strControl = "COMPLETE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Complete";
                    break;
                case "ms-MY":
                    strValue = "Menyelesaikan";
                    break;
                case "zh-CN":
                    strValue = "完成";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The colon is part of the key, so only the full string ERRMSG:NOINTERNETCONNECTION finds
        // this row. NOINTERNETCONNECTION on its own would be a different key.
        strControl = "ERRMSG:NOINTERNETCONNECTION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "No active network connection found";
                    break;
                case "ms-MY":
                    strValue = "Tiada sambungan rangkaian aktif yang terdapat";
                    break;
                case "zh-CN":
                    strValue = "未找到有效的网络连接";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing CONNECTIONPROBLEM row is handed over as Kesambungan Internet. The
        // key and its text need not resemble each other; only the key takes part in the query.
        strControl = "CONNECTIONPROBLEM";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Internet Connectivity";
                    break;
                case "ms-MY":
                    strValue = "Kesambungan Internet";
                    break;
                case "zh-CN":
                    strValue = "互联网连接";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // RECONNECT is checked twice. On a table without it, this block runs first and under en-AU
        // hands over Connect Again. The later block supplies Reconnect only if its count still
        // reads zero, so whichever block first sees zero decides the text.
        strControl = "RECONNECT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Connect Again";
                    break;
                case "ms-MY":
                    strValue = "Sambung semula";
                    break;
                case "zh-CN":
                    strValue = "再次连接";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN this key gets the same text as ERRMSG:NOINTERNETCONNECTION above, while its
        // en-AU and ms-MY texts differ from that key's. The two rows are independent because their
        // keys differ.
        strControl = "NOINTERNETCONNECTIONAVAILABLE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Internet connection not available";
                    break;
                case "ms-MY":
                    strValue = "Sambungan Internet tidak tersedia";
                    break;
                case "zh-CN":
                    strValue = "未找到有效的网络连接";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The switch has no default branch, so only en-AU, ms-MY and zh-CN choose a text for
        // ALLSTATUS: All Status, Semua Status, or the Chinese text.
        strControl = "ALLSTATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "All Status";
                    break;
                case "ms-MY":
                    strValue = "Semua Status";
                    break;
                case "zh-CN":
                    strValue = "所有状态";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with ACTIVENESS absent, the count is 0 and Activeness is passed on. With the
        // row present the block does no more than close and count.
        strControl = "ACTIVENESS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Activeness";
                    break;
                case "ms-MY":
                    strValue = "Keaktifan";
                    break;
                case "zh-CN":
                    strValue = "活跃性";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // REMOVEASSIGNEE and REMOVEASSIGNEEPROMPT are checked separately. The shorter key never
        // matches the longer one under an equality test, so each needs its own block.
        strControl = "REMOVEASSIGNEE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Remove Assignee";
                    break;
                case "ms-MY":
                    strValue = "Keluarkan Penerima";
                    break;
                case "zh-CN":
                    strValue = "解除委托人";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The prompt texts end in a question mark in every culture, full-width in the zh-CN text,
        // and are passed on exactly as written.
        strControl = "REMOVEASSIGNEEPROMPT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Are you sure you want to remove this assignee from the task?";
                    break;
                case "ms-MY":
                    strValue = "Adakah anda pasti anda mahu mengeluarkan penugasan ini dari tugas?";
                    break;
                case "zh-CN":
                    strValue = "你确定要删除该任务此委托人？";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with no REMOVEOBSERVER row, Keluarkan Pemerhati is chosen, in the same
        // pattern as the assignee key two blocks above.
        strControl = "REMOVEOBSERVER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Remove Observer";
                    break;
                case "ms-MY":
                    strValue = "Keluarkan Pemerhati";
                    break;
                case "zh-CN":
                    strValue = "解除观察者";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // As with the assignee prompt, the full sentence in each culture goes to insertCaption as
        // one argument; only the key is spliced into the query.
        strControl = "REMOVEOBSERVERPROMPT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Are you sure you want to remove this observer from the task?";
                    break;
                case "ms-MY":
                    strValue = "Adakah anda pasti anda mahu mengeluarkan pemerhati tugas ini dari tugas?";
                    break;
                case "zh-CN":
                    strValue = "你确定要删除该任务此观察者？";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU and ms-MY texts begin in lower case with no subject and are stored exactly as
        // written. This method adds nothing before or after them.
        strControl = "REDHD:REMOVEDASASSIGNEE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "has been removed as assignee.";
                    break;
                case "ms-MY":
                    strValue = "telah dipadam sebagai penugasan.";
                    break;
                case "zh-CN":
                    strValue = "已被删除委托人。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // This key differs from the one above only in its final word. Each is counted and inserted
        // on its own, so either can exist without the other.
        strControl = "REDHD:REMOVEDASOBSERVER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "has been removed as observer.";
                    break;
                case "ms-MY":
                    strValue = "telah dipadam sebagai Pemerhati.";
                    break;
                case "zh-CN":
                    strValue = "已被删除观察者。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Long sentence texts go through the same single insertCaption call as short labels. The
        // method sets no length limit of its own on a text.
        strControl = "REDHD:ASSIGNEEREMOVALNOTAUTHORIZED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Removal of the selected assignee is not authorized. Cannot proceed.";
                    break;
                case "ms-MY":
                    strValue = "Pembuangan penugasan yang dipilih tidak dibenarkan. Tidak dapat meneruskan.";
                    break;
                case "zh-CN":
                    strValue = "删除所选择的委托人未被授权。无法继续。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing row gets the full Pembuangan pemerhati sentence, including both
        // full stops, as a single string.
        strControl = "REDHD:OBSERVERREMOVALNOTAUTHORIZED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Removal of the selected observer is not authorized. Cannot proceed.";
                    break;
                case "ms-MY":
                    strValue = "Pembuangan pemerhati yang dipilih tidak dibenarkan. Tidak dapat meneruskan.";
                    break;
                case "zh-CN":
                    strValue = "删除所选择的观察员未被授权。无法继续。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with REDHD:ASSIGNEEEXISTS absent, the three-sentence English text is passed
        // as one value. The count check works on the key alone, never on the text.
        strControl = "REDHD:ASSIGNEEEXISTS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Assignee exists. Please ensure you have selected the correct user. Cannot proceed.";
                    break;
                case "ms-MY":
                    strValue = "Pegawai tugasan wujud. Sila pastikan anda telah memilih pengguna yang betul. Tidak dapat meneruskan.";
                    break;
                case "zh-CN":
                    strValue = "差遣人存在。请确保你选择了正确的用户。无法继续。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN with no SORTBY row, the zh-CN case supplies the text. Any existing SORTBY
        // row, in whatever culture, stops the insert.
        strControl = "SORTBY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Sort By";
                    break;
                case "ms-MY":
                    strValue = "Disusun Mengikut";
                    break;
                case "zh-CN":
                    strValue = "排序方式";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Any lookup must use EVENTDSCP exactly as spelled here, because that string is what the
        // control column receives. The texts are full phrases such as Event Description.
        strControl = "EVENTDSCP";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Event Description";
                    break;
                case "ms-MY":
                    strValue = "Penerangan Acara";
                    break;
                case "zh-CN":
                    strValue = "事件描述";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with DOCUMENTSTATUS missing, Status Dokumen is passed to insertCaption. With
        // the row present nothing is passed.
        strControl = "DOCUMENTSTATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Document Status";
                    break;
                case "ms-MY":
                    strValue = "Status Dokumen";
                    break;
                case "zh-CN":
                    strValue = "文件状态";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // These are the longest texts in the method, with commas and a question mark. Only the key
        // reaches the WHERE clause; the text goes to insertCaption as a separate argument.
        strControl = "OPENINGOOGLEDRIVEONLINEPDF";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "PDF tool not installed in your device. Do you want to open this file using Google Drive online PDF reader?";
                    break;
                case "ms-MY":
                    strValue = "Alat PDF tidak dipasang dalam device anda. Adakah anda ingin buka fail ini menggunakan Google Drive pembaca PDF dalam talian?";
                    break;
                case "zh-CN":
                    strValue = "PDF工具未安装在您的设备中。 要使用GoogleDrivePDF阅读器打开此文件吗？";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY the pair for ALLOWYES and ALLOWNO is Benar and Tidak Dibenar. A table with
        // ALLOWYES but no ALLOWNO gains just the ALLOWNO row in the next block.
        strControl = "ALLOWYES";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Yes";
                    break;
                case "ms-MY":
                    strValue = "Benar";
                    break;
                case "zh-CN":
                    strValue = "是";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN a missing ALLOWNO row is handed over with the one-character Chinese text;
        // the count check is the same as for any longer text.
        strControl = "ALLOWNO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "No";
                    break;
                case "ms-MY":
                    strValue = "Tidak Dibenar";
                    break;
                case "zh-CN":
                    strValue = "否";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with no DOWNLOADINGFILE row, Downloading file is passed on, with no trailing
        // dots, unlike the PLEASEWAIT.. key further down.
        strControl = "DOWNLOADINGFILE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Downloading file";
                    break;
                case "ms-MY":
                    strValue = "Memuat turun fail";
                    break;
                case "zh-CN":
                    strValue = "正在下载文件";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing FILEATTACHMENT row becomes Lampiran Fail. The separate
        // IMAGEATTACHMENT key further down gets its own row.
        strControl = "FILEATTACHMENT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "File Attachment";
                    break;
                case "ms-MY":
                    strValue = "Lampiran Fail";
                    break;
                case "zh-CN":
                    strValue = "文件附件";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN a missing NEWTASK row receives the zh-CN text. Once any NEWTASK row exists,
        // a later change of culture leaves it untouched.
        strControl = "NEWTASK";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "New Task";
                    break;
                case "ms-MY":
                    strValue = "Tugas Baru";
                    break;
                case "zh-CN":
                    strValue = "新任务";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY the key ASSIGNUSER gets Pegawai Tugasan, the same opening words as the ms-MY
        // REDHD:ASSIGNEEEXISTS text. The two are still separate rows.
        strControl = "ASSIGNUSER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Assign User";
                    break;
                case "ms-MY":
                    strValue = "Pegawai Tugasan";
                    break;
                case "zh-CN":
                    strValue = "委任者";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with no ALLEMPLOYEES row, All Employees is passed on. The count treats any
        // number of existing rows the same way.
        strControl = "ALLEMPLOYEES";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "All Employees";
                    break;
                case "ms-MY":
                    strValue = "Semua Kakitangan";
                    break;
                case "zh-CN":
                    strValue = "所有员工";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // ITEMCOUNT and the later ITEMNUM are distinct keys, each checked by equality, so neither
        // row satisfies the other's count.
        strControl = "ITEMCOUNT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Item Count";
                    break;
                case "ms-MY":
                    strValue = "Bilangan Item";
                    break;
                case "zh-CN":
                    strValue = "项目数量";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing AMOUNTSUM row receives Jumlah Kiraan, and under en-AU Amount Sum.
        strControl = "AMOUNTSUM";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Amount Sum";
                    break;
                case "ms-MY":
                    strValue = "Jumlah Kiraan";
                    break;
                case "zh-CN":
                    strValue = "数目总额";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // DASHBOARDREADING and the later DASHBOARD are different keys. Because equality is used,
        // an existing DASHBOARD row does not make this count non-zero.
        strControl = "DASHBOARDREADING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Dashboard Reading";
                    break;
                case "ms-MY":
                    strValue = "Bacaan Papan Pemuka";
                    break;
                case "zh-CN":
                    strValue = "仪表板数字";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing NOTHING row receives Tiada. The key is an ordinary string literal
        // with no special handling.
        strControl = "NOTHING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Nothing";
                    break;
                case "ms-MY":
                    strValue = "Tiada";
                    break;
                case "zh-CN":
                    strValue = "毫无";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU text is passed exactly as spelled in the case below. Changing it affects only
        // tables where LATESTBALANCE has no row yet.
        strControl = "LATESTBALANCE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Lastest Balance";
                    break;
                case "ms-MY":
                    strValue = "Baki Terkini";
                    break;
                case "zh-CN":
                    strValue = "最新余额";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The ampersand in Cash & Bank and Tunai & Bank is part of the text argument, not of the
        // spliced WHERE clause, so it plays no part in the query.
        strControl = "CASHBANK";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Cash & Bank";
                    break;
                case "ms-MY":
                    strValue = "Tunai & Bank";
                    break;
                case "zh-CN":
                    strValue = "现金与银行";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // SMARTOFFICE gets the same three texts as the later SO key. The rows are independent, and
        // either key may be present without the other.
        strControl = "SMARTOFFICE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Smart Office";
                    break;
                case "ms-MY":
                    strValue = "Pejabat Smart";
                    break;
                case "zh-CN":
                    strValue = "智能办公室";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The two dots are part of the key and have no SQL meaning inside the quoted literal. This
        // row is separate from PLEASEWAIT, and its texts carry the same two dots.
        strControl = "PLEASEWAIT..";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Please wait..";
                    break;
                case "ms-MY":
                    strValue = "Sila tunggu..";
                    break;
                case "zh-CN":
                    strValue = "请稍候..";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN a missing DASHBOARD row receives the zh-CN text. It stays a separate row
        // from DASHBOARDREADING, checked earlier.
        strControl = "DASHBOARD";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Dashboard";
                    break;
                case "ms-MY":
                    strValue = "Papan Pemuka";
                    break;
                case "zh-CN":
                    strValue = "仪表板";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with no EXPENSESAPPROVAL row, Kelulusan Perbelanjaan is passed on.
        // PURCHASEAPPROVAL further down is handled on its own.
        strControl = "EXPENSESAPPROVAL";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Expenses Approval";
                    break;
                case "ms-MY":
                    strValue = "Kelulusan Perbelanjaan";
                    break;
                case "zh-CN":
                    strValue = "费用核准";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The key OICSUBMIT and its en-AU text Submit By share little spelling. Only the key
        // reaches the database query.
        strControl = "OICSUBMIT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Submit By";
                    break;
                case "ms-MY":
                    strValue = "Hantar Oleh";
                    break;
                case "zh-CN":
                    strValue = "提交者";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing RECEIPT row receives Resit; under en-AU, Receipt.
        strControl = "RECEIPT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Receipt";
                    break;
                case "ms-MY":
                    strValue = "Resit";
                    break;
                case "zh-CN":
                    strValue = "收据";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // This is the second check of TENANCYSTATUS. If the earlier block's insert is visible to
        // this query, the count is at least 1 and the texts below are never used. They are passed
        // on only when no TENANCYSTATUS row exists at this point.
        strControl = "TENANCYSTATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Tenancy Status";
                    break;
                case "ms-MY":
                    strValue = "Status Penyewaan";
                    break;
                case "zh-CN":
                    strValue = "租赁状态";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with no SALESQUOTATION row, Sebutharga Jualan is passed on. Like every key,
        // it is checked on each call.
        strControl = "SALESQUOTATION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Sales Quotation";
                    break;
                case "ms-MY":
                    strValue = "Sebutharga Jualan";
                    break;
                case "zh-CN":
                    strValue = "销售报价";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing MENUOPTION row receives Menu Option. An existing row in any
        // culture blocks this.
        strControl = "MENUOPTION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Menu Option";
                    break;
                case "ms-MY":
                    strValue = "Pilihan Menu";
                    break;
                case "zh-CN":
                    strValue = "菜单选项";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN a missing PURCHASEAPPROVAL row receives the zh-CN text; the block follows
        // the same count-then-insert steps as EXPENSESAPPROVAL.
        strControl = "PURCHASEAPPROVAL";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Purchase Approval";
                    break;
                case "ms-MY":
                    strValue = "Kelulusan Pembelian";
                    break;
                case "zh-CN":
                    strValue = "采购批准";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with ACCOUNTSPAYABLESUMMARY absent, Ringkasan Akaun Di Bayar is passed on.
        // It is unrelated to the DEBTAGINGSUMMARY row at the top.
        strControl = "ACCOUNTSPAYABLESUMMARY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Accounts Payable Summary";
                    break;
                case "ms-MY":
                    strValue = "Ringkasan Akaun Di Bayar";
                    break;
                case "zh-CN":
                    strValue = "应付帐款总结";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // SO gets exactly the texts used for SMARTOFFICE above, so both keys read the same in each
        // culture, while the count for SO ignores any SMARTOFFICE row.
        strControl = "SO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Smart Office";
                    break;
                case "ms-MY":
                    strValue = "Pejabat Smart";
                    break;
                case "zh-CN":
                    strValue = "智能办公室";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // CONNECTIONERROR, SERVERCONNECTIONPROBLEM and the earlier CONNECTIONPROBLEM are three
        // separate keys, each getting its own row when missing.
        strControl = "CONNECTIONERROR";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Connection Error";
                    break;
                case "ms-MY":
                    strValue = "Ralat Sambungan";
                    break;
                case "zh-CN":
                    strValue = "连接错误";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing SERVERCONNECTIONPROBLEM row receives Masalah Sambungan Server;
        // under en-AU, Server Connection Problem.
        strControl = "SERVERCONNECTIONPROBLEM";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Server Connection Problem";
                    break;
                case "ms-MY":
                    strValue = "Masalah Sambungan Server";
                    break;
                case "zh-CN":
                    strValue = "总机连接问题";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // This is the second check of RECONNECT. On a table that had none, the first block has
        // already handed over Connect Again, so Reconnect or Penyambungan Semula are used here
        // only if that row is not found by this query.
        strControl = "RECONNECT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Reconnect";
                    break;
                case "ms-MY":
                    strValue = "Penyambungan Semula";
                    break;
                case "zh-CN":
                    strValue = "重新连接";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with no PAYMENTAMOUNT row, Payment Amount is passed on. It is a separate key
        // from AMOUNTSUM.
        strControl = "PAYMENTAMOUNT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Payment Amount";
                    break;
                case "ms-MY":
                    strValue = "Jumlah Pembayaran";
                    break;
                case "zh-CN":
                    strValue = "支付金额";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing LASTREADING row receives Reading Terakhir, which mixes an English
        // and a Malay word exactly as written.
        strControl = "LASTREADING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Last Reading";
                    break;
                case "ms-MY":
                    strValue = "Reading Terakhir";
                    break;
                case "zh-CN":
                    strValue = "最后读数";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with READNOW missing, Read Now is passed on. The following block checks
        // READINGFAILED separately.
        strControl = "READNOW";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Read Now";
                    break;
                case "ms-MY":
                    strValue = "Baca Sekarang";
                    break;
                case "zh-CN":
                    strValue = "拿取读数";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Each text here is two sentences passed as one string. The zh-CN text contains a space
        // after its full stop, and that space is kept.
        strControl = "READINGFAILED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Reading Failed. Please try again later.";
                    break;
                case "ms-MY":
                    strValue = "Bacaan gagal. Sila cuba sebentar lagi.";
                    break;
                case "zh-CN":
                    strValue = "读取不成。 请稍后再试。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing SALESSTATUS row receives Status Jualan. It stays separate from the
        // STATUS key near the end.
        strControl = "SALESSTATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Sales Status";
                    break;
                case "ms-MY":
                    strValue = "Status Jualan";
                    break;
                case "zh-CN":
                    strValue = "销售状态";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU text ends with an article and no trailing space and is stored just as written;
        // this method appends nothing to it.
        strControl = "NOTIFICATIONPHRASE1";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Hello, you recived a";
                    break;
                case "ms-MY":
                    strValue = "Anda menerima sesuatu";
                    break;
                case "zh-CN":
                    strValue = "你收到一个";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing REDIRECTTASKTOOWNER row receives Kembali Tugas Pada Pemilik; under
        // en-AU, Redirect Task To Owner.
        strControl = "REDIRECTTASKTOOWNER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Redirect Task To Owner";
                    break;
                case "ms-MY":
                    strValue = "Kembali Tugas Pada Pemilik";
                    break;
                case "zh-CN":
                    strValue = "将任务传回发给人";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The ms-MY text ends with a space, which insertCaption receives unchanged; the en-AU and
        // zh-CN texts have none.
        strControl = "PREVIOUSCONSUMED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Prev Consume";
                    break;
                case "ms-MY":
                    strValue = "Pembacaan ";
                    break;
                case "zh-CN":
                    strValue = "前次读数";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // THISCONSUMED follows PREVIOUSCONSUMED with parallel texts such as This Consume and Prev
        // Consume. Each key is counted separately.
        strControl = "THISCONSUMED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "This Consume";
                    break;
                case "ms-MY":
                    strValue = "Pembacaan Ini";
                    break;
                case "zh-CN":
                    strValue = "今次读数";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY with METERREADINGSTORE absent, Stor Bacaan Meter is passed on.
        strControl = "METERREADINGSTORE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Meter Reading Store";
                    break;
                case "ms-MY":
                    strValue = "Stor Bacaan Meter";
                    break;
                case "zh-CN":
                    strValue = "读表读数储藏室";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing BARCODEMETERREADING row receives Barcode Meter Reading. The
        // earlier meter keys do not affect this count.
        strControl = "BARCODEMETERREADING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Barcode Meter Reading";
                    break;
                case "ms-MY":
                    strValue = "Barcode Meter Bacaan";
                    break;
                case "zh-CN":
                    strValue = "条形码读表读数";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The texts are full two-sentence messages in each culture, each passed as one argument;
        // only the key LOTMETERREADINGEXIST goes into the query.
        strControl = "LOTMETERREADINGEXIST";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Meter reading for the selected property unit already exists. Cannot proceed.";
                    break;
                case "ms-MY":
                    strValue = "Meter bacaan untuk unit hartanah yang dipilih sudah wujud. Tidak dapat meneruskan.";
                    break;
                case "zh-CN":
                    strValue = "所选单位的读表读数已经存在。 无法继续。";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing METERTHISDATE row receives Tarikh Kini; under en-AU, This Date.
        strControl = "METERTHISDATE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "This Date";
                    break;
                case "ms-MY":
                    strValue = "Tarikh Kini";
                    break;
                case "zh-CN":
                    strValue = "今次读表日期";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with no DATABASE row, Database is passed on. The key is a plain literal
        // inside quotes, so it has no special SQL meaning here.
        strControl = "DATABASE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Database";
                    break;
                case "ms-MY":
                    strValue = "Pangkalan Data";
                    break;
                case "zh-CN":
                    strValue = "数据库";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // DELETEPHOTO, ATTACHPHOTO, UPLOADPHOTO and TAKEPHOTO follow one after another, each with
        // its own count, so a partly seeded table receives only those still missing.
        strControl = "DELETEPHOTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Delete Photo";
                    break;
                case "ms-MY":
                    strValue = "Padamkan Foto";
                    break;
                case "zh-CN":
                    strValue = "删除图片";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing ATTACHPHOTO row receives Lampirkan Foto.
        strControl = "ATTACHPHOTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Attach Photo";
                    break;
                case "ms-MY":
                    strValue = "Lampirkan Foto";
                    break;
                case "zh-CN":
                    strValue = "附上照片";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing UPLOADPHOTO row receives Muatnaik Gambar, while the photo keys
        // around it use Foto or Gambar as written in their own cases.
        strControl = "UPLOADPHOTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Upload Photo";
                    break;
                case "ms-MY":
                    strValue = "Muatnaik Gambar";
                    break;
                case "zh-CN":
                    strValue = "上传图片";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with TAKEPHOTO absent, Take Photo is passed on.
        strControl = "TAKEPHOTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Take Photo";
                    break;
                case "ms-MY":
                    strValue = "Mengambil Gambar";
                    break;
                case "zh-CN":
                    strValue = "拍照";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing CHOOSEFROMGALLERY row receives Pilih Dari Galeri.
        strControl = "CHOOSEFROMGALLERY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Choose From Gallery";
                    break;
                case "ms-MY":
                    strValue = "Pilih Dari Galeri";
                    break;
                case "zh-CN":
                    strValue = "画廊选择";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing CANCEL row receives Cancel. Short one-word keys are checked the
        // same way as the long ones.
        strControl = "CANCEL";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Cancel";
                    break;
                case "ms-MY":
                    strValue = "Batalkan";
                    break;
                case "zh-CN":
                    strValue = "取消";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // DELETE is a key string inside quotes, not an SQL statement, so the query only looks for
        // a row whose control column equals DELETE.
        strControl = "DELETE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Delete";
                    break;
                case "ms-MY":
                    strValue = "Padam";
                    break;
                case "zh-CN":
                    strValue = "删除";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing AREYOUSUREWANTTODELETE row receives Betul hendak hapuskan?; the
        // question mark stays part of the text.
        strControl = "AREYOUSUREWANTTODELETE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Are you sure want to delete?";
                    break;
                case "ms-MY":
                    strValue = "Betul hendak hapuskan?";
                    break;
                case "zh-CN":
                    strValue = "确定删除？";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU the text for key OK is Ok, and under ms-MY Okey. The key's letter case plays
        // no part in choosing the text.
        strControl = "OK";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Ok";
                    break;
                case "ms-MY":
                    strValue = "Okey";
                    break;
                case "zh-CN":
                    strValue = "确定";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing PLEASESELECTPHOTO row receives Please select photo.
        strControl = "PLEASESELECTPHOTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Please select photo";
                    break;
                case "ms-MY":
                    strValue = "SIla Pilih Gambar";
                    break;
                case "zh-CN":
                    strValue = "请选择图片";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing NOTICE row receives Notis; the later NOTE1 and NOTE2 keys are
        // separate.
        strControl = "NOTICE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Notice";
                    break;
                case "ms-MY":
                    strValue = "Notis";
                    break;
                case "zh-CN":
                    strValue = "通知";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The key INSERTMANUALLY gets the en-AU text Enter Manually. The wording of key and text
        // differs, and only the key is queried.
        strControl = "INSERTMANUALLY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Enter Manually";
                    break;
                case "ms-MY":
                    strValue = "Masukkan secara manual";
                    break;
                case "zh-CN":
                    strValue = "手动输入";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing SCANCODE row receives Scan QRCode; under ms-MY, Kod imbasan.
        strControl = "SCANCODE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Scan QRCode";
                    break;
                case "ms-MY":
                    strValue = "Kod imbasan";
                    break;
                case "zh-CN":
                    strValue = "扫描二维码";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The texts include a colon, which lives only in the text argument. The key NOTMATCH has
        // none.
        strControl = "NOTMATCH";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Error: QRCode Scan Not Match";
                    break;
                case "ms-MY":
                    strValue = "Ralat: Imbasan kod 2D tidak betul";
                    break;
                case "zh-CN":
                    strValue = "错误：二维码扫描不正确";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing IMAGEATTACHMENT row receives Lampiran imej. It stays independent
        // of FILEATTACHMENT.
        strControl = "IMAGEATTACHMENT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Image Attachment";
                    break;
                case "ms-MY":
                    strValue = "Lampiran imej";
                    break;
                case "zh-CN":
                    strValue = "图像附件";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with PLEASEALLOWPERMISSION absent, Please Allow Permission is passed on.
        strControl = "PLEASEALLOWPERMISSION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Please Allow Permission";
                    break;
                case "ms-MY":
                    strValue = "Tolong beri kebenaran";
                    break;
                case "zh-CN":
                    strValue = "请允许权限";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing AUTOREFRESH row receives Menyegerakan Automatik.
        strControl = "AUTOREFRESH";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Auto Refresh";
                    break;
                case "ms-MY":
                    strValue = "Menyegerakan Automatik";
                    break;
                case "zh-CN":
                    strValue = "自动刷新";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under zh-CN a missing CUSTOMERINFORMATION row receives the zh-CN text. An existing row
        // of any culture stops it.
        strControl = "CUSTOMERINFORMATION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Customer Information";
                    break;
                case "ms-MY":
                    strValue = "Maklumat Pelanggan";
                    break;
                case "zh-CN":
                    strValue = "客户信息";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // LEADTYPE is checked in this block and again in the next one, with identical texts in
        // both.
        strControl = "LEADTYPE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Lead Type";
                    break;
                case "ms-MY":
                    strValue = "Jenis Utama";
                    break;
                case "zh-CN":
                    strValue = "引线类型";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // This is the second check of LEADTYPE, with the same three texts as the block above. For
        // a given culture the resulting text is the same whichever block inserts it; if the first
        // insert is visible here, the count is non-zero and this block does nothing.
        strControl = "LEADTYPE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Lead Type";
                    break;
                case "ms-MY":
                    strValue = "Jenis Utama";
                    break;
                case "zh-CN":
                    strValue = "引线类型";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing INTRODUCEBY row receives Perkenalkan Oleh; under en-AU, Introduce
        // By.
        strControl = "INTRODUCEBY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Introduce By";
                    break;
                case "ms-MY":
                    strValue = "Perkenalkan Oleh";
                    break;
                case "zh-CN":
                    strValue = "通过介绍";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with INCOMEGROUP absent, Income Group is passed on. AGEGROUP, next, is
        // handled separately.
        strControl = "INCOMEGROUP";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Income Group";
                    break;
                case "ms-MY":
                    strValue = "Kumpulan Pendapatan";
                    break;
                case "zh-CN":
                    strValue = "收入组";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing AGEGROUP row receives Kumpulan Umur.
        strControl = "AGEGROUP";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Age Group";
                    break;
                case "ms-MY":
                    strValue = "Kumpulan Umur";
                    break;
                case "zh-CN":
                    strValue = "年龄阶层";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The digit is part of the key, so NOTE1 and NOTE2 are separate rows, and neither counts
        // toward NOTICE.
        strControl = "NOTE1";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Note 1";
                    break;
                case "ms-MY":
                    strValue = "Notis1";
                    break;
                case "zh-CN":
                    strValue = "注意1";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing NOTE2 row receives Notis2, with no space before the digit, unlike
        // the en-AU text Note 2.
        strControl = "NOTE2";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Note 2";
                    break;
                case "ms-MY":
                    strValue = "Notis2";
                    break;
                case "zh-CN":
                    strValue = "注意2";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing CONTACTISACOMPANY row receives Contact Is A Company.
        strControl = "CONTACTISACOMPANY";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Contact Is A Company";
                    break;
                case "ms-MY":
                    strValue = "Hubungi Adakah Syarikat";
                    break;
                case "zh-CN":
                    strValue = "联系是一家公司";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing TELEPHONE row receives Telefon.
        strControl = "TELEPHONE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Telephone";
                    break;
                case "ms-MY":
                    strValue = "Telefon";
                    break;
                case "zh-CN":
                    strValue = "电话";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with PREFERREDADDRESS absent, Preferred Address is passed on.
        strControl = "PREFERREDADDRESS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Preferred Address";
                    break;
                case "ms-MY":
                    strValue = "Alamat Pilihan";
                    break;
                case "zh-CN":
                    strValue = "首选地址";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing CONTACTCODEEXISTING row receives Kod Hubungan yang Sedia.
        strControl = "CONTACTCODEEXISTING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Contact Code Existing";
                    break;
                case "ms-MY":
                    strValue = "Kod Hubungan yang Sedia";
                    break;
                case "zh-CN":
                    strValue = "联系代码存在";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU text ends with a space and is passed on with it; the ms-MY and zh-CN texts end
        // without one.
        strControl = "ERRMSG:EXISTING";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Error Message: Existing ";
                    break;
                case "ms-MY":
                    strValue = "Mesej Ralat: Sedia ada";
                    break;
                case "zh-CN":
                    strValue = "错误消息：现有";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing ERRMSG:INSERTFAILED row receives Error Message: Insert Failed. The
        // colon in the key sits inside the quoted literal.
        strControl = "ERRMSG:INSERTFAILED";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Error Message: Insert Failed";
                    break;
                case "ms-MY":
                    strValue = "Mesej Ralat: Masukkan Gagal";
                    break;
                case "zh-CN":
                    strValue = "错误消息：加入失败";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // en-AU and ms-MY both receive the identical string GST Reg. Num; only zh-CN gets a
        // different text.
        strControl = "GSTREGNUM";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "GST Reg. Num";
                    break;
                case "ms-MY":
                    strValue = "GST Reg. Num";
                    break;
                case "zh-CN":
                    strValue = "消费税注册号码";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing REMOVEMESSAGE row receives Buang Mesej. REMOVEMSGPROMPT, next, is
        // a separate key.
        strControl = "REMOVEMESSAGE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Remove Message";
                    break;
                case "ms-MY":
                    strValue = "Buang Mesej";
                    break;
                case "zh-CN":
                    strValue = "删除信息";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The ms-MY text has no closing question mark while the en-AU and zh-CN texts do. Each is
        // passed on as written.
        strControl = "REMOVEMSGPROMPT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Are you sure want to remove this message?";
                    break;
                case "ms-MY":
                    strValue = "Adakah anda pasti mahu mengeluarkan mesej ini";
                    break;
                case "zh-CN":
                    strValue = "您确定是否删除信息？";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing ENTER row receives Masukkan, the same word that opens the ms-MY
        // INSERTMANUALLY text.
        strControl = "ENTER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Enter";
                    break;
                case "ms-MY":
                    strValue = "Masukkan";
                    break;
                case "zh-CN":
                    strValue = "输入";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU the text is passed exactly as spelled in the case below, so a change to it
        // reaches only tables still missing WRITEYOURNOTEHERE.
        strControl = "WRITEYOURNOTEHERE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Write You Note Here";
                    break;
                case "ms-MY":
                    strValue = "Tulis Nota Anda Di Sini";
                    break;
                case "zh-CN":
                    strValue = "输入您的信息";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing NOTEZONE row receives Nota Zon.
        strControl = "NOTEZONE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Note Zone";
                    break;
                case "ms-MY":
                    strValue = "Nota Zon";
                    break;
                case "zh-CN":
                    strValue = "信息区域";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU a missing REGISTER row receives Register; under ms-MY, Daftar.
        strControl = "REGISTER";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Register";
                    break;
                case "ms-MY":
                    strValue = "Daftar";
                    break;
                case "zh-CN":
                    strValue = "登记";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing PRODUCTNAME row receives Nama Produk.
        strControl = "PRODUCTNAME";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Product Name";
                    break;
                case "ms-MY":
                    strValue = "Nama Produk";
                    break;
                case "zh-CN":
                    strValue = "产品名称";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The texts end with a full stop, as in Item No. and Barang No., and are passed on
        // unchanged.
        strControl = "ITEMNUM";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Item No.";
                    break;
                case "ms-MY":
                    strValue = "Barang No.";
                    break;
                case "zh-CN":
                    strValue = "商品编号";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under en-AU with DATESUBMIT absent, Date Submit is passed on. It stays separate from the
        // earlier DATEINPUT key.
        strControl = "DATESUBMIT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Date Submit";
                    break;
                case "ms-MY":
                    strValue = "Tarikh Menyerah";
                    break;
                case "zh-CN":
                    strValue = "提交日期";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing JOBDOCUMENT row receives Dokumen Kerja.
        strControl = "JOBDOCUMENT";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Job Document";
                    break;
                case "ms-MY":
                    strValue = "Dokumen Kerja";
                    break;
                case "zh-CN":
                    strValue = "工作文件";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing JOBTITLE row receives Tajuk Pekerjaan.
        strControl = "JOBTITLE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Job Title";
                    break;
                case "ms-MY":
                    strValue = "Tajuk Pekerjaan";
                    break;
                case "zh-CN":
                    strValue = "职称";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // en-AU and ms-MY both receive Usercode; only zh-CN differs.
        strControl = "USERCODE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Usercode";
                    break;
                case "ms-MY":
                    strValue = "Usercode";
                    break;
                case "zh-CN":
                    strValue = "用户代码";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // en-AU and ms-MY both receive Status. STATUS, ALLSTATUS and SALESSTATUS are still three
        // separate keys.
        strControl = "STATUS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Status";
                    break;
                case "ms-MY":
                    strValue = "Status";
                    break;
                case "zh-CN":
                    strValue = "状态";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // en-AU and ms-MY both receive Action; only the zh-CN case supplies different text.
        strControl = "ACTION";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Action";
                    break;
                case "ms-MY":
                    strValue = "Action";
                    break;
                case "zh-CN":
                    strValue = "行动";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // en-AU and ms-MY both receive Direct To; only zh-CN differs.
        strControl = "DIRECTTO";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Direct To";
                    break;
                case "ms-MY":
                    strValue = "Direct To";
                    break;
                case "zh-CN":
                    strValue = "传至";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // The en-AU and zh-CN cases both set Available, while ms-MY sets Sesuai.
        strControl = "AVAILABLEDAYS";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Available";
                    break;
                case "ms-MY":
                    strValue = "Sesuai";
                    break;
                case "zh-CN":
                    strValue = "Available";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Under ms-MY a missing CLEARCACHE row receives Kosongkan cache.
        strControl = "CLEARCACHE";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Clear Cache";
                    break;
                case "ms-MY":
                    strValue = "Kosongkan cache";
                    break;
                case "zh-CN":
                    strValue = "清除缓存";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // This is the last key checked. Its cursor stays open after the block and is released by
        // the close that follows.
        strControl = "CASHDEPOSITSLIP";

        crsrData.close();
        crsrData = dbHelper.getData("caption", "WHERE control='" + strControl + "'");
        intCount = crsrData.getCount();
        if (intCount == 0) {
            switch (strCulture) {
                case "en-AU":
                    strValue = "Cash Deposit Slip";
                    break;
                case "ms-MY":
                    strValue = "Slip Deposit Tunai";
                    break;
                case "zh-CN":
                    strValue = "现金存款单";
                    break;
            }

            dbHelper.insertCaption(strControl, strValue);
        }

        // Closes the CASHDEPOSITSLIP cursor. Each earlier cursor was closed by the block after it,
        // so when the method ends normally none of its cursors are left open.
        crsrData.close();

    }
}
