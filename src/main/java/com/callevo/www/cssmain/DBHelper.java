/*
 * Keeps a local SQLite store of captions, user menu entries, task alert ids and customer records,
 * and fills parts of it from a remote SQL web service. The framework calls onCreate when the
 * database file is new, and onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION; both of the latter drop every table and rebuild through onCreate. getCaption
 * and subGetUsermenu read the local tables first and query the web service through SystemProcedure
 * only when nothing is stored locally, then copy the result into the local tables so later calls
 * stay local. The static fields strSqlCommand, spUserSettings, spSystemProcedure and intIndex
 * belong to the class, so every instance shares them and they are reassigned by the methods that
 * use them.
 */
package com.callevo.www.cssmain;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.ksoap2.serialization.SoapObject;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Database Name.
     */
    public static final String DATABASE_NAME = "SmartOffice.db";

    /**
     * Database Version.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * SQL Command.
     */
    public static String strSqlCommand;

    /**
     * Shared Preferences.
     */
    public static SharedPreferences spUserSettings;

    /**
     * System Procedure.
     */
    public static SystemProcedure spSystemProcedure;

    /**
     * Name of the caption column that holds the caption text; getCaption reads it, while the
     * insert methods write the same column by its literal name.
     */
    public static final String CULTURE_COLUMN_NAME = "culture";
    /**
     * Loop counter for subGetUsermenu; being static, it is one variable shared by every DBHelper
     * instance and every thread that calls that method.
     */
    public static int intIndex;

    /**
     * Passing DATABASE_VERSION lets the framework compare it with the version stored in the file
     * on first open and pick onCreate, onUpgrade or onDowngrade accordingly.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // caption keeps one text per control in its culture column; getCaption looks rows up by
        // the upper-cased control name.
        db.execSQL("CREATE TABLE caption (itemid INTEGER PRIMARY KEY AUTOINCREMENT, control TEXT, culture TEXT)");
        // usermenu holds menu sequence strings, seeded by subGetUsermenu and changed by
        // subInsertUsermenu and subDeleteUsermenu.
        db.execSQL("CREATE TABLE usermenu (itemid INTEGER PRIMARY KEY AUTOINCREMENT, sequence TEXT)");
        // potasksalert records task ids through subInsertPotasksalert and subDeletePotasksalert.
        db.execSQL("CREATE TABLE potasksalert (itemid INTEGER PRIMARY KEY AUTOINCREMENT, potasksid INTEGER)");

        //Customer Information
        db.execSQL("CREATE TABLE contactInformationDetails ( itemid TEXT, code TEXT, name TEXT," +
                "iscompany TEXT,contact TEXT,branch TEXT,designate TEXT,business TEXT,industry TEXT," +
                "salute TEXT,nric TEXT,ethnic TEXT,sex TEXT,marital TEXT,nationality TEXT," +
                "bumistt INTEGER,religion TEXT,datebirth TEXT,email TEXT,addressmail INTEGER," +
                "tel1type TEXT,tel2type TEXT,tel3type TEXT," +
                "tel1num TEXT,tel2num TEXT,tel3num TEXT," +
                "tel1ext TEXT,tel2ext TEXT,tel3ext TEXT," +
                "fax1 TEXT,fax2 TEXT,fax3 TEXT," +
                "add1type TEXT,add2type TEXT,add3type TEXT,add4type TEXT," +
                "add1line1 TEXT,add1line2 TEXT,add1line3 TEXT,add1line4 TEXT," +
                "add2line1 TEXT,add2line2 TEXT,add2line3 TEXT,add2line4 TEXT," +
                "add3line1 TEXT,add3line2 TEXT,add3line3 TEXT,add3line4 TEXT," +
                "add4line1 TEXT,add4line2 TEXT,add4line3 TEXT,add4line4 TEXT," +
                "mailmethod INTEGER,gstcompany TEXT,companyno TEXT,gstregisternum TEXT," +
                "gstnumupdate TEXT,criteria TEXT)");


        // Neither customer table declares a primary key, so inserting the same itemid twice stores
        // two rows; the subDelete methods for these tables empty the whole table.
        db.execSQL("CREATE TABLE contactInformation (itemid TEXT,partyname TEXT,partycode TEXT," +
                "status TEXT,leadtype TEXT,dateregister TEXT,media TEXT,introby TEXT," +
                "incomegroup TEXT,agegroup TEXT,preference TEXT,note1 TEXT,note2 TEXT," +
                "remarks TEXT,contactid TEXT,salesstaff TEXT,criteria TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate runs, whatever oldVersion and newVersion are, so
        // all cached captions, menu entries, alerts and customer rows are lost on any version
        // change; captions and menu entries are fetched again on demand.
        db.execSQL("DROP TABLE IF EXISTS caption");
        db.execSQL("DROP TABLE IF EXISTS usermenu");
        db.execSQL("DROP TABLE IF EXISTS potasksalert");
        db.execSQL("DROP TABLE IF EXISTS contactInformationDetails");
        db.execSQL("DROP TABLE IF EXISTS contactInformation");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so opening the file with a lower
        // DATABASE_VERSION rebuilds the tables instead of failing with the framework's default
        // downgrade exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Get Data.
     *
     * @param strTable      Table
     * @param strCommandRaw SQL Command
     * @return Data
     */
    public Cursor getData(String strTable, String strCommandRaw) {
        // strCommandRaw is appended after the table name as it stands, so it must carry its own
        // WHERE or ORDER BY clause and any quoting; for example getData("usermenu", "WHERE
        // sequence='2'") runs SELECT * FROM usermenu WHERE sequence='2'.
        Cursor cResult; //Result

        //Execute SQL Command
        cResult = this.getReadableDatabase().rawQuery("SELECT * FROM " + strTable + " " + strCommandRaw, null);

        // The cursor is returned open and positioned before the first row; the caller owns it and
        // has to close it.
        return cResult;
    }

    /**
     * Get Control Caption.
     *
     * @param context Context
     * @param strCtrl Control
     * @return Caption
     */
    public String getCaption(Context context, String strCtrl) {
        Cursor cUser;
        SoapObject oCls;
        String strCaption = "";
        String strCulture;
        boolean blnOffline = false;
        boolean blnFound = true;
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", 0);
        // The culture preference names the remote column to read the caption from; an unset
        // preference gives an empty string.
        strCulture = spUserSettings.getString("strCulture", "");

        //Find Caption in the User Local Database
        strSqlCommand = "SELECT * FROM caption WHERE control=?";
        // The lookup key is the control upper-cased, which matches the key subInsertCaption is
        // given further down.
        cUser = this.getReadableDatabase().rawQuery(strSqlCommand, new String[]{strCtrl.toUpperCase()});
        // With no matching row moveToFirst leaves the cursor before the first row, so the
        // getString below throws and the empty catch leaves blnOffline false, sending control to
        // the remote query.
        cUser.moveToFirst();
        try {
            strCaption = cUser.getString(cUser.getColumnIndex(CULTURE_COLUMN_NAME));
            blnOffline = true;
        } catch (Exception e) {}

        // For the remote query the culture is bracket-quoted with any ] doubled and the control
        // single-quoted with any ' doubled, so a control named O'NEIL is sent as 'O''NEIL'.
        if(!blnOffline) {
            //Find Caption in the Online Database
            strSqlCommand = "SELECT [" + strCulture.replace("]", "]]") + "] AS caption FROM caption WHERE control='" + strCtrl.toUpperCase().replace("'", "''") + "'";
            // The SQL text goes through the web service, and the returned SoapObject is passed to
            // subSoapObjectValidate with the caption property name before any row is read.
            oCls = spSystemProcedure.subWSSqlDataAdapterForDBHelper(context, strSqlCommand);
            if(spSystemProcedure.subSoapObjectValidate(oCls, "caption")) {
                //Copy the Caption to the Local Database
                if (oCls.getPropertyCount() > 0) {
                    // The first property of the first returned row is the aliased caption column;
                    // it is trimmed and cached under the upper-cased control so the next call for
                    // this control finds it locally.
                    strCaption = ((SoapObject)oCls.getProperty(0)).getProperty(0).toString().trim();
                    subInsertCaption(strCtrl.toUpperCase(), strCaption);
                }else
                    blnFound = false;
            }else{
                // When validation fails the control name itself is returned as the caption and
                // nothing is cached, so the next call queries the web service again.
                cUser.close();
                return strCtrl;
            }
        }

        //Return
        cUser.close();
        // A validated but empty result also falls back to the control name as passed; for example
        // getCaption(ctx, "btnSave") with no local or remote row returns "btnSave", not the
        // upper-cased key.
        if(blnFound)
            return strCaption;
        else
            return strCtrl;
    }

    /**
     * Insert Caption.
     *
     * @param strCtrl    Control
     * @param strCulture Culture
     */
    public void subInsertCaption(String strCtrl, String strCulture) {
        ContentValues cvValues = new ContentValues();
        // The control is stored exactly as passed; getCaption passes it in upper case, the case
        // it looks controls up in.
        cvValues.put("control", strCtrl);
        cvValues.put("culture", strCulture);
        this.getWritableDatabase().insert("caption", null, cvValues);
    }

    /**
     * Performs the same insert as subInsertCaption without upper-casing; a row stored here with
     * lower-case letters in the control is not matched by getCaption's upper-cased lookup.
     */
    public void insertCaption(String strCtrl, String strCulture) {
        ContentValues cvValues = new ContentValues();
        cvValues.put("control", strCtrl);
        cvValues.put("culture", strCulture);
        this.getWritableDatabase().insert("caption", null, cvValues);
    }

    /**
     * Delete All Data From Table.
     *
     * @param strTable Table
     */
    public void deleteTableData(String strTable) {
        // A null where clause deletes every row but keeps the table and its schema; the count of
        // deleted rows is discarded.
        this.getWritableDatabase().delete(strTable, null, null);
    }

    @Override
    protected void finalize() throws Throwable {
        // close releases the helper's open database when the object is collected, and the base
        // finalize runs after it.
        close();
        super.finalize();
    }

    /**
     * Usermenu.
     *
     * @param strSequence Sequence
     */
    public Cursor subGetUsermenu(Context context, String strSequence) {
        Cursor cUsermenu;
        SoapObject oCls; //Records Data Retrieved from Web Service (SQL Data Adapter)

        // The menu is seeded from the remote mobileappmodule table only while the local usermenu
        // table is empty, so the remote fetch happens once per fresh or rebuilt database.
        if(DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "usermenu") == 0){
            spSystemProcedure = new SystemProcedure();

            //Initialize spUserSettings
            spUserSettings = context.getSharedPreferences("spUserSettings", 0);

            //Insert New Record
            spSystemProcedure = new SystemProcedure();
            strSqlCommand = "SELECT * FROM mobileappmodule ORDER BY sequence";
            oCls = spSystemProcedure.subWSSqlDataAdapterForDBHelper(context, strSqlCommand);
            // The loop runs over every returned row in the remote ORDER BY sequence order, using
            // the shared static counter.
            for (intIndex = 0; intIndex < oCls.getPropertyCount(); intIndex++) {
                SoapObject oClsDetail = (SoapObject) oCls.getProperty(intIndex);

                // Only modules whose sequence starts with a digit below 4 are kept: "2.10" has
                // first character 2 and is inserted, "4.01" is skipped; a first character that is
                // not a digit makes parseInt throw.
                if(Integer.parseInt(oClsDetail.getProperty("sequence").toString().substring(0, 1)) < 4) {
                    // The stored value is trimmed, but the prefix test above uses the untrimmed
                    // string, so a leading space reaches parseInt and throws.
                    String strSequence1 = oClsDetail.getProperty("sequence").toString().trim();
                    ContentValues cvValues = new ContentValues();
                    cvValues.put("sequence", strSequence1);
                    this.getWritableDatabase().insert("usermenu", null, cvValues);
                }
            }
        }

        //Get the List
        cUsermenu = this.getReadableDatabase().rawQuery("SELECT * FROM usermenu WHERE sequence=?", new String[]{String.valueOf(strSequence)});

        // Returns the usermenu rows equal to strSequence; an empty cursor means that entry is
        // absent, and the caller must close the cursor.
        return cUsermenu;
    }

    /**
     * Usermenu.
     *
     * @param strSequence Sequence
     */
    public void subInsertUsermenu(String strSequence) {

        //Insert New Record
        ContentValues cvValues = new ContentValues();
        // There is no uniqueness check, so inserting a sequence twice stores two rows, and
        // subDeleteUsermenu then removes both because it deletes every match.
        cvValues.put("sequence", strSequence);
        this.getWritableDatabase().insert("usermenu", null, cvValues);
    }

    /**
     * Usermenu.
     *
     * @param strSequence Sequence
     */
    public void subDeleteUsermenu(String strSequence) {

        //Delete Records
        this.getWritableDatabase().delete("usermenu", "sequence=?", new String[]{String.valueOf(strSequence)});
    }

    /**
     * Alert.
     *
     * @param ptSettleItemIc Potasks ItemID
     */
    public void subInsertPotasksalert(int ptSettleItemIc) {

        //Insert New Record
        ContentValues cvValues = new ContentValues();
        // The id goes into an INTEGER column and each call adds a row even if the id is already
        // present; subDeletePotasksalert removes every row with that id.
        cvValues.put("potasksid", ptSettleItemIc);
        this.getWritableDatabase().insert("potasksalert", null, cvValues);
    }

    /**
     * Alert.
     *
     * @param ptSettleItemIc Potasks ItemID
     */
    public void subDeletePotasksalert(int ptSettleItemIc) {

        //Delete Records
        this.getWritableDatabase().delete("potasksalert", "potasksid='" + Integer.toString(ptSettleItemIc) + "'", null);
    }

    /**
     * customerInformation.
     */
    public void subDeletecustomerInformation() {

        //Delete Records
        this.getWritableDatabase().delete("contactInformation", null, null);
    }

    /**
     * customerInformation.
     */
    public void subInsertcustomerInformation(String itemID,String partyname,String partycode,String status,
                                             String leadtype,String dateregister,String media,String introby,
                                             String incomegroup,String agegroup,String preference,String note1,
                                             String note2,String remarks,String contactid,String salesstaff,
                                             String criteria) {

        //Insert New Record
        ContentValues cvValues = new ContentValues();

        // Each argument goes into the column of the same name; all these columns are TEXT, so
        // values are stored exactly as given.
        cvValues.put("itemid", itemID);
        cvValues.put("partyname", partyname);
        cvValues.put("partycode", partycode);
        cvValues.put("status", status);
        cvValues.put("leadtype", leadtype);
        cvValues.put("dateregister", dateregister);
        cvValues.put("media", media);
        cvValues.put("introby", introby);
        cvValues.put("incomegroup", incomegroup);
        cvValues.put("agegroup", agegroup);
        cvValues.put("preference", preference);
        cvValues.put("note1", note1);
        cvValues.put("note2", note2);
        cvValues.put("remarks", remarks);
        cvValues.put("contactid", contactid);
        cvValues.put("salesstaff", salesstaff);
        cvValues.put("criteria", criteria);
        // insert returns -1 on failure rather than throwing, and the result is ignored here, so a
        // failed insert is silent.
        this.getWritableDatabase().insert("contactInformation", null, cvValues);
    }

    /**
     * contactInformationDetails.
     */
    public void subDeletecontactInformationDetails() {

        //Delete Records
        this.getWritableDatabase().delete("contactInformationDetails", null, null);
    }


    /**
     * contactInformationDetails.
     */
    public void subInsertcontactInformationDetails(String itemID, String code, String name, String iscompany,
                                                   String contact, String branch, String designate,String business,
                                                   String industry,String salute,String nric,String ethnic,
                                                   String sex,String marital,String nationality,int bumistt,
                                                   String religion,String datebirth,String email,int addressmail,
                                                   String tel1type,String tel2type,String tel3type,String tel1num,
                                                   String tel2num,String tel3num,String tel1ext,String tel2ext,
                                                   String tel3ext,String fax1,String fax2,String fax3,
                                                   String add1type,String add2type,String add3type,String add4type,
                                                   String add1line1,String add1line2,String add1line3,String add1line4,
                                                   String add2line1,String add2line2,String add2line3,String add2line4,
                                                   String add3line1,String add3line2,String add3line3,String add3line4,
                                                   String add4line1,String add4line2,String add4line3,String add4line4,
                                                   int mailmethod,String gstcompany,String companyno,
                                                   String gstregisternum,String gstnumupdate,String criteria) {

        //Insert New Record
        ContentValues cvValues = new ContentValues();

        // Arguments are matched by position only; since nearly all are Strings, a swapped pair at
        // the call site still compiles and lands in the wrong columns.
        cvValues.put("itemid", itemID);
        cvValues.put("code", code);
        cvValues.put("name", name);
        cvValues.put("iscompany", iscompany);
        cvValues.put("contact", contact);
        cvValues.put("branch", branch);
        cvValues.put("designate", designate);
        cvValues.put("business", business);
        cvValues.put("industry", industry);
        cvValues.put("salute", salute);
        cvValues.put("nric", nric);
        cvValues.put("ethnic", ethnic);
        cvValues.put("sex", sex);
        cvValues.put("marital", marital);
        cvValues.put("nationality", nationality);
        // bumistt, addressmail and mailmethod are the only int arguments and go into the three
        // INTEGER columns.
        cvValues.put("bumistt", bumistt);
        cvValues.put("religion", religion);
        cvValues.put("datebirth", datebirth);
        cvValues.put("email", email);
        cvValues.put("addressmail", addressmail);
        cvValues.put("tel1type", tel1type);
        cvValues.put("tel2type", tel2type);
        cvValues.put("tel3type", tel3type);
        cvValues.put("tel1num", tel1num);
        cvValues.put("tel2num", tel2num);
        cvValues.put("tel3num", tel3num);
        cvValues.put("tel1ext", tel1ext);
        cvValues.put("tel2ext", tel2ext);
        cvValues.put("tel3ext", tel3ext);
        cvValues.put("fax1", fax1);
        cvValues.put("fax2", fax2);
        cvValues.put("fax3", fax3);
        cvValues.put("add1type", add1type);
        cvValues.put("add2type", add2type);
        cvValues.put("add3type", add3type);
        cvValues.put("add4type", add4type);
        cvValues.put("add1line1", add1line1);
        cvValues.put("add1line2", add1line2);
        cvValues.put("add1line3", add1line3);
        cvValues.put("add1line4", add1line4);
        cvValues.put("add2line1", add2line1);
        cvValues.put("add2line2", add2line2);
        cvValues.put("add2line3", add2line3);
        cvValues.put("add2line4", add2line4);
        cvValues.put("add3line1", add3line1);
        cvValues.put("add3line2", add3line2);
        cvValues.put("add3line3", add3line3);
        cvValues.put("add3line4", add3line4);
        cvValues.put("add4line1", add4line1);
        cvValues.put("add4line2", add4line2);
        cvValues.put("add4line3", add4line3);
        cvValues.put("add4line4", add4line4);
        cvValues.put("mailmethod", mailmethod);
        cvValues.put("gstcompany", gstcompany);
        cvValues.put("companyno", companyno);
        cvValues.put("gstregisternum", gstregisternum);
        cvValues.put("gstnumupdate", gstnumupdate);
        cvValues.put("criteria", criteria);

        // As with the other customer table, a failed insert returns -1 here and is not checked.
        this.getWritableDatabase().insert("contactInformationDetails", null, cvValues);
    }

}
