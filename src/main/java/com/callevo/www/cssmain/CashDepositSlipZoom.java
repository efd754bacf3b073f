/*
 * Shows one cash deposit slip record in add, edit or view mode and saves it through SQL text sent
 * to a web service. onCreate reads the intent extras, sets the mode and starts AsynSpinner, which
 * fills the person-in-charge list from active user codes; in view mode it then starts
 * AsynLoadTableListing, which loads the record and decodes its stored image. The slip image comes
 * from a camera thumbnail, a gallery pick or the loaded record, and is kept in the static
 * bmBitmap. subSave checks the inputs, then AsynSubSave turns the bitmap into a hex literal and
 * inserts or updates the row. Most state is held in static fields that the activity and its tasks
 * share, and onBackPressed clears blAsyn so that load tasks still running stop before they touch
 * the views.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Its fields are mostly static, so the mode, record keys and bitmap are shared with the inner
 * AsyncTasks and are not tied to one instance.
 */
public class CashDepositSlipZoom extends AppCompatActivity{
    private Button btnUploadImage, btnSave, btnCancel, btnDelete, btnEdit;
    private EditText txtDocNum, txtAmount;
    private TextView txtDateDepost;
    private Spinner ddlOICDeposit;
    private ImageView imgImage;
    private ProgressBar pbProgressBar;
    private ProgressDialog pdProgressDialog;

    /**
     * Holds the last web-service result; the spinner, listing and delete tasks each overwrite it.
     */
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private static String strSqlCommand;
    /**
     * A static loop counter: after AsynSpinner's loop it equals the user count, which is the index
     * of the trailing empty entry.
     */
    private static int intIndex;
    /**
     * Holds the user codes plus one empty last entry; AsynLoadTableListing searches it to select
     * the stored OIC.
     */
    private static String[] aryItemList;
    private static String strDeptCode, strItemid;
    private static String strOIC, strDocNum, strAmount;
    private static String strLoginUserCode;
    private static String strDateAdd;
    private static String strCondition;

    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private DBHelper dbHelper;
    private static SystemManagerGS gsSystemManager;
    /**
     * 0 is add, 1 is edit and 2 is view; it is set from the "condition" extra and by
     * subFormEditMode.
     */
    private static int intFormEditMode;
    /**
     * The current slip image; subSave refuses to save while it is null.
     */
    private static Bitmap bmBitmap;
    /**
     * Set true when AsynSpinner starts and false in onBackPressed; the load tasks check it in
     * onPostExecute and stop when it is false.
     */
    private static boolean blAsyn;

    private static Uri uriSelectedimage;
    /**
     * Used both as the camera permission request code and as the capture request code, so
     * onActivityResult and onRequestPermissionsResult can route on it.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Shared by the storage permission request and the gallery pick; onActivityResult treats it as
     * the gallery result.
     */
    private static final int REQUEST_CODE = 2;

    /////////////UploadImage
    private static String strBytes;
    /**
     * Maps a value from 0 to 15 to its uppercase hex digit for bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /*Date Picker*/
    private static DateTime dtDatePeriod;
    /**
     * Set once in onCreate to the current date; the picker's year, month and day fields below are
     * read from it only then.
     */
    private static Calendar cldCalendar;
    private static int intYears;
    private static int intMonths;
    private static int intDays;
    private static DatePickerDialog dialogDatePick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_deposit_slip_zoom);

        // Supplies LoginUserCode, the default OIC selection and the user recorded on insert and
        // update.
        spUserSettings = getApplicationContext().getSharedPreferences(
                "spUserSettings", Context.MODE_PRIVATE);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        gsSystemManager = new SystemManagerGS();

        txtDocNum       = (EditText)findViewById(R.id.txtDocNum);
        txtDateDepost   = (TextView)findViewById(R.id.txtDateDepost);
        txtAmount       = (EditText)findViewById(R.id.txtAmount);
        ddlOICDeposit   = (Spinner)findViewById(R.id.ddlOICDeposit);
        btnUploadImage  = (Button)findViewById(R.id.btnUploadImage);
        imgImage        = (ImageView)findViewById(R.id.imgImage);
        pbProgressBar   = (ProgressBar)findViewById(R.id.pbProgressBar);
        btnDelete       = (Button)findViewById(R.id.btnDelete);
        btnEdit         = (Button)findViewById(R.id.btnEdit);
        btnSave         = (Button)findViewById(R.id.btnSave);
        btnCancel       = (Button)findViewById(R.id.btnCancel);

        //Translate
        setTitle(dbHelper.getCaption(this, "CashDepositSlip"));

        //Global Variables
        strLoginUserCode    = spUserSettings.getString("LoginUserCode", "");

        System.gc();

        Intent intent = getIntent();
        // The extras docnum, deptcode and itemid key the record; condition picks the mode.
        strDocNum       = intent.getStringExtra("docnum");
        strDeptCode     = intent.getStringExtra("deptcode");
        strCondition    = intent.getStringExtra("condition");
        strItemid       = intent.getStringExtra("itemid");

        /*Assign Edit Mode*/
        switch (strCondition) {
            // Only add mode fills in a date, today's, in day/month/year form. A condition other
            // than these three leaves the static mode at its previous value.
            case  "add":
                intFormEditMode = 0;
                txtDateDepost.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                break;
            case  "edit":
                intFormEditMode = 1;
                break;
            case "view":
                intFormEditMode = 2;
                break;

        }

        // The widgets are set for the mode first. AsynSpinner then fills the list and, in view
        // mode, goes on to load the record.
        subFormEditMode(intFormEditMode);
        // THREAD_POOL_EXECUTOR lets this task run beside other tasks instead of queuing on the
        // default serial executor.
        new AsynSpinner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image writes it to a JPEG file and opens it in a viewer app.
                subSaveImageGallery();
            }
        });

        btnUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subUploadImage();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subSave();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the current values to editable without reloading them.
                subFormEditMode(1);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCancel();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDelete = new AlertDialog.Builder(CashDepositSlipZoom.this);
                alertDelete.setTitle("Delete");
                alertDelete.setMessage("Are you sure you want to delete this item?");
                alertDelete.setIcon(android.R.drawable.ic_dialog_alert);
                alertDelete.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs only after the user confirms.
                        new AsynSubDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                alertDelete.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDelete.show();

            }
        });

        /*Date Picker*/
        cldCalendar = Calendar.getInstance();
        // The picker always opens on these values. onDateSet changes cldCalendar but not these
        // fields.
        intDays     = cldCalendar.get(Calendar.DAY_OF_MONTH);
        intMonths   = cldCalendar.get(Calendar.MONTH);
        intYears    = cldCalendar.get(Calendar.YEAR);

        /*Date Picker*/
        txtDateDepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap.
                dialogDatePick = new DatePickerDialog(
                        CashDepositSlipZoom.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are 0-based, as Calendar.MONTH expects, so the
                                // values copy straight across.
                                cldCalendar.set(Calendar.YEAR, year);
                                cldCalendar.set(Calendar.MONTH, monthOfYear);
                                cldCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // Writes the same day/month/year text that subSave later converts
                                // with dateDMYtoMDY.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                txtDateDepost.setText(sdf.format(cldCalendar.getTime()));
                            }

                        }, intYears, intMonths, intDays);
                dialogDatePick.show();

            }
        });
    }

    /**
     * Checks the inputs and starts AsynSubSave. Only an empty date or amount gets an error mark; a
     * non-numeric amount or a missing image returns without any message.
     */
    private void subSave(){
        strDateAdd  = txtDateDepost.getText().toString().trim();
        strAmount   = txtAmount.getText().toString().trim();
        strOIC      = ddlOICDeposit.getSelectedItem().toString().trim();

        if(strDateAdd.equals("")){
            txtDateDepost.setError("Date");
            return;
        }
        if(strAmount.equals("")){
            txtAmount.setError("Amount");
            return;
        }

        try {

            // This only tests whether the text parses, so "12.50" and "1e3" both pass. The trimmed
            // text, not the parsed number, goes into the SQL.
            Double.valueOf(strAmount);

        } catch (Exception ex) {
            return;
        }

        if(bmBitmap == null){
            return;
        }

        new AsynSubSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Add mode leaves the screen. Edit mode returns to view and reruns AsynSpinner, which reloads
     * the record over any unsaved changes.
     */
    private void subCancel(){
        if(intFormEditMode == 0){
            onBackPressed();
        }
        if(intFormEditMode == 1){
            subFormEditMode(2);
            new AsynSpinner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Modes 0 and 1 set the widgets the same way, and mode 2 makes them read-only with Delete and
     * Edit shown. Any other value only stores the mode.
     */
    private void subFormEditMode(int intFormMode){
        intFormEditMode = intFormMode;

        switch (intFormEditMode){
            case 0:
                txtDateDepost.setEnabled(true);
                txtAmount.setEnabled(true);
                btnUploadImage.setVisibility(View.VISIBLE);
                ddlOICDeposit.setEnabled(true);

                btnDelete.setVisibility(View.INVISIBLE);
                btnEdit.setVisibility(View.INVISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case 1:
                txtDateDepost.setEnabled(true);
                txtAmount.setEnabled(true);
                btnUploadImage.setVisibility(View.VISIBLE);
                ddlOICDeposit.setEnabled(true);

                btnDelete.setVisibility(View.INVISIBLE);
                btnEdit.setVisibility(View.INVISIBLE);
                btnSave.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                txtDateDepost.setEnabled(false);
                txtAmount.setEnabled(false);
                btnUploadImage.setVisibility(View.INVISIBLE);
                ddlOICDeposit.setEnabled(false);

                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Without storage permission it only asks for it and returns, so the user has to tap again
     * once it is granted.
     */
    private void subSaveImageGallery(){
        System.gc();
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQUEST_CODE);
            return;
        }

        // If no image is loaded, compress throws inside the try below and the catch returns.
        Bitmap correctBmp = bmBitmap;
        // Writes to a fixed name in Downloads, so each tap replaces the file from the tap before.
        String root = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS ;
        File file = new File(root + "/my_images.jpg");
        if (file.exists()) file.delete();

        try (FileOutputStream out = new FileOutputStream(file, false)) {
            // Quality 90. If compress returns false, nothing is opened.
            if (!correctBmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Uri path = Uri.fromFile(file);

        Intent intent=new Intent(Intent.ACTION_VIEW);
        if(file.toString().contains(".jpg")) {
            // JPG file
            if(Build.VERSION.SDK_INT >= 24){
                path = FileProvider.getUriForFile(this,
                        "com.callevo.www.cssmain.fileprovider", file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setDataAndType(path, "image/jpg");

            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // Only the case where no app can handle the intent is caught.
                Toast.makeText(this, "No Application available to view" + " Image", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*
    * Upload Photo*/
    private void subUploadImage(){
        // The order of the captions fixes the item indexes that the click handler checks: 0 is
        // camera, 1 is gallery and 2 is cancel.
        final CharSequence[] items = {
                dbHelper.getCaption(this, "TAKEPHOTO"),
                dbHelper.getCaption(this, "CHOOSEFROMGALLERY"),
                dbHelper.getCaption(this, "CANCEL")
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dbHelper.getCaption(this, "UPLOADPHOTO"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    subCaptureImage();
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The result comes back to onActivityResult under REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                }
                else if (item == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * If the camera permission is missing, the capture is started from onRequestPermissionsResult
     * once it is granted.
     */
    private void subCaptureImage(){

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.CAMERA },
                    PERMISSIONS_REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail in the "data"
            // extra.
            startActivityForResult(intent, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the camera code is acted on. The storage request's result is ignored, so the image
        // has to be tapped again.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Toast.makeText(this,
                                    dbHelper.getCaption(this, "PLEASEALLOWPERMISSION"),
                                    Toast.LENGTH_LONG)
                                    .show();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored and the previous image stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == REQUEST_CODE) {
                uriSelectedimage = data.getData();
                System.gc();
                uploadImagetoServerGALLERY();
            }
        }
    }

    /**
     * Writes a JPEG copy of the thumbnail to the external storage root, named from the current
     * epoch milliseconds, then makes the thumbnail the slip image. Write errors are only printed
     * and do not stop it from being used.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(
                Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bmBitmap = thumbnail;
        imgImage.setImageBitmap(thumbnail);

    }

    /**
     * Looks up the file path of the picked image, then decodes the bitmap straight from the
     * content URI.
     */
    private void uploadImagetoServerGALLERY() {

        String selectedImagePath = "";
        String fileName;

        String column_1[] = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uriSelectedimage, column_1, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(cursor.getColumnIndex(column_1[0]));
            }
            cursor.close();
        }
        if (selectedImagePath != null) {
            // For example "/a/b/c.jpg" gives "c.jpg", and a path with no slash gives lastIndexOf
            // -1, plus 1 is 0, so the whole string.
            fileName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/")+1);
        }

        Bitmap bmpfromgallery;

        // An IOException leaves bmBitmap null, so subSave returns until another image is chosen.
        try {
            bmpfromgallery = getBitmapFromUri(uriSelectedimage);
        } catch (IOException e) {
            bmpfromgallery = null;
            e.printStackTrace();
        }

        bmBitmap = bmpfromgallery;
        imgImage.setImageBitmap(bmpfromgallery);
    }

    /**
     * Decodes the image at full size with no sampling and closes the descriptor afterwards.
     * decodeFileDescriptor returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().
        openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /*Doubles single quotes so a value stays inside its SQL string literal*/
    private static String sqlEscape(String value){
        // A null passes through, and string concatenation then writes the text null into the SQL.
        if(value == null){
            return null;
        }
        // For example it's becomes it''s.
        return value.replace("'", "''");
    }

    /**
     * Loads the codes of non-suspended users into the spinner. In view mode it then starts the
     * record load; otherwise it hides the progress bar.
     */
    private class AsynSpinner extends AsyncTask<Void, Void, Void> {
        private SoapObject soResult;

        @Override
        protected void onPreExecute() {
            System.gc();
            // Setting this true again lets the load tasks' onPostExecute run in full.
            blAsyn = true;
            pbProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //LOAD USER

            String strSql = "SELECT usercode FROM users "
                    + "WHERE suspend=0 "
                    + "ORDER BY usercode";
            // Runs off the UI thread. A null result counts as failure, and the result is kept in a
            // field until onPostExecute.
            soResult = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                    strSql);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(blAsyn == false){return;}
            soSoapObject = soResult;

            if(soSoapObject == null){
                pbProgressBar.setVisibility(View.GONE);
                return;
            }

            int intDefaultListPosition = 0;
            // One extra slot for the trailing empty entry, so 3 users give a length of 4, with
            // codes at 0 to 2 and "" at 3.
            aryItemList = new String[soSoapObject.getPropertyCount() + 1];

            for(intIndex = 0; intIndex < soSoapObject.getPropertyCount();intIndex ++){

                if(blAsyn == false){return;}
                sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
                aryItemList[intIndex] = sopProperty.getProperty("usercode").toString().trim();

                // If the login user is not in the list, the default stays 0, the first code.
                if(strLoginUserCode.equals(sopProperty.getProperty("usercode").toString().trim())){
                    intDefaultListPosition = intIndex;
                }
            }

            // intIndex equals the property count here, which is the last slot.
            aryItemList[intIndex] = "";
            ddlOICDeposit.setAdapter(new ArrayAdapter(CashDepositSlipZoom.this,
                    android.R.layout.simple_spinner_dropdown_item, aryItemList));

            // Only add mode selects the login user. View mode selects the stored OIC after the
            // record loads.
            if(intFormEditMode == 0){
                ddlOICDeposit.setSelection(intDefaultListPosition);
            }

            if(intFormEditMode == 2){
                new AsynLoadTableListing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                pbProgressBar.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Fetches the slip by department and document number, fills the fields, selects the stored OIC
     * and decodes the stored image. It is started only from AsynSpinner in view mode.
     */
    private class AsynLoadTableListing extends AsyncTask<Void, Void, Void> {
        private SoapObject soResult;

        @Override
        protected void onPreExecute() {
            System.gc();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //LOAD DEPOSIT SLIP

            String strSql = "SELECT * FROM redpmcashdepositslip "
                    + "WHERE deptcode='"+sqlEscape(strDeptCode)+"'"
                    + "AND docno='"+sqlEscape(strDocNum)+"'";
            // Reads the deptcode and docno statics, which AsynSubSave updates after an insert.
            soResult = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                    strSql);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Stops if the user has already left the screen.
            if(blAsyn == false){return;}
            soSoapObject = soResult;

            pbProgressBar.setVisibility(View.GONE);


            if(soSoapObject == null){
                return;
            }


            // Only the first returned row is shown.
            sopProperty = (SoapObject) soSoapObject.getProperty(0);

            txtDocNum.setText(sopProperty.getProperty("docno").toString().trim());
            txtAmount.setText(sopProperty.getProperty("amount").toString().trim());
            // Converts the service's date text into the day/month/year form that the picker and
            // subSave use.
            txtDateDepost.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedeposit").toString().trim()));

            // If no list entry matches the stored OIC, the spinner keeps its current selection.
            for(intIndex = 0; intIndex < aryItemList.length; intIndex++){
                if(aryItemList[intIndex].equals(sopProperty.getProperty("oicdeposit").toString().trim())){
                    ddlOICDeposit.setSelection(intIndex);
                    break;
                }
            }

            // The image column arrives as Base64 text. decodeByteArray returns null if the bytes
            // are not an image, which leaves bmBitmap null.
            strBytes = sopProperty.getProperty("depositslip").toString();
            byte[] imageAsBytes = Base64.decode(strBytes, Base64.DEFAULT);
            bmBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            imgImage.setImageBitmap(bmBitmap);

        }


    }

    /**
     * In add mode it reads the department's lastds counter, increments it, writes it back, inserts
     * the slip under that number and reads back the new itemid. In any other mode it updates the
     * row with the itemid.
     */
    private class AsynSubSave extends AsyncTask<Void, Void, Void>{
        int intLastDoc;
        String strLasDoc;
        String strImagehex;
        boolean blFailed;
        String strNewItemid;

        @Override
        protected void onPreExecute() {
            System.gc();
            pdProgressDialog = ProgressDialog.show(CashDepositSlipZoom.this, "",
                    dbHelper.getCaption(CashDepositSlipZoom.this ,"PLEASEWAIT.."));

            // Runs on the UI thread before the background step and changes the day/month/year text
            // to month/day/year for the SQL.
            strDateAdd = spSystemProcedure.dateDMYtoMDY(strDateAdd);
            // The hex goes into the SQL unquoted as a binary literal: for example, bytes FF and D8
            // give "0xFFD8".
            strImagehex = "0x" + bytesToHex(getBitmapAsByteArray(bmBitmap));


        }

        @Override
        protected Void doInBackground(Void... voids) {

            if(intFormEditMode == 0){
                strSqlCommand = "SELECT lastds FROM redpmdeptcode WHERE deptcode=N'"+sqlEscape(strDeptCode)+"'";
                SoapObject soResult = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                        strSqlCommand);
                // If there is no department row, it fails without inserting anything.
                if(soResult == null || soResult.getPropertyCount() == 0){
                    blFailed = true;
                    return null;
                }
                SoapObject soProperty = (SoapObject) soResult.getProperty(0);
                // For example a lastds of "41" becomes document number "42".
                intLastDoc = Integer.parseInt(soProperty.getProperty("lastds").toString().trim());
                intLastDoc = intLastDoc + 1;
                strLasDoc = String.valueOf(intLastDoc);

                strSqlCommand = "UPDATE redpmdeptcode SET lastds='"+strLasDoc+"' WHERE deptcode=N'"+sqlEscape(strDeptCode)+"'";
                spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                        strSqlCommand);

                strSqlCommand = "INSERT INTO redpmcashdepositslip (deptcode, docno, datedeposit, amount, depositslip, oicdeposit, oicadd, dateadd) "
                        + "VALUES ('"+sqlEscape(strDeptCode)+"','"+strLasDoc+"','"+sqlEscape(strDateAdd)+"','"+sqlEscape(strAmount)+"',"+strImagehex+",'"+sqlEscape(strOIC)+"','"+sqlEscape(strLoginUserCode)+"', GETDATE())";

                // blFailed comes from this insert's result, not from the counter update above.
                blFailed = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                        strSqlCommand) == null;

                strSqlCommand = "SELECT itemid FROM redpmcashdepositslip WHERE deptcode='"+sqlEscape(strDeptCode)+"' AND docno='"+strLasDoc+"'";
                soResult = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                        strSqlCommand);
                if(soResult != null && soResult.getPropertyCount() > 0){
                    // If several rows share the department and number, the last one returned is
                    // taken.
                    soProperty = (SoapObject) soResult.getProperty(soResult.getPropertyCount() - 1);
                    strNewItemid = soProperty.getProperty("itemid").toString().trim();
                }
            }else{
                // Edit mode updates by itemid, which comes from the intent or from an earlier
                // insert in this screen.
                strSqlCommand = "UPDATE redpmcashdepositslip SET datedeposit='"+sqlEscape(strDateAdd)+"',amount='"+sqlEscape(strAmount)+"',depositslip="+strImagehex+",oicdeposit='"+sqlEscape(strOIC)+"',oicedit='"+sqlEscape(strLoginUserCode)+"', dateedit=GETDATE() WHERE itemid='"+sqlEscape(strItemid)+"'";
                blFailed = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                        strSqlCommand) == null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // On failure the form stays in its current mode, so the user can retry.
            if(blFailed){
                pdProgressDialog.dismiss();
                Toast.makeText(CashDepositSlipZoom.this,
                        "Failed",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // After an insert, the new keys are adopted so that a later edit or delete targets the
            // new row.
            if(strNewItemid != null){
                strItemid = strNewItemid;
                strDocNum = strLasDoc;
            }

            Toast.makeText(CashDepositSlipZoom.this,
                    "Updated",
                    Toast.LENGTH_SHORT).show();

            pdProgressDialog.dismiss();
            // Switches to view with the values just saved, without reloading.
            subFormEditMode(2);
        }

    }

    /**
     * Deletes by itemid and stores the result in the shared soSoapObject. A null result shows
     * "Failed"; success leaves the screen.
     */
    private class AsynSubDelete extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            strSqlCommand = "DELETE FROM redpmcashdepositslip WHERE itemid='"+sqlEscape(strItemid)+"'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(CashDepositSlipZoom.this,
                    strSqlCommand);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(soSoapObject == null){
                Toast.makeText(CashDepositSlipZoom.this,
                        "Failed",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(CashDepositSlipZoom.this,
                    "Deleted",
                    Toast.LENGTH_SHORT).show();
            // Goes through onBackPressed, so blAsyn is cleared as well.
            onBackPressed();
        }
    }

    /**
     * Quality 70 here, while the file written for viewing uses 90. A null bitmap would throw,
     * which subSave's check prevents.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();

    }

    /**
     * Gives two uppercase hex digits per byte, and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask removes sign extension: byte -1 becomes 255, which becomes "FF", while 0x3A
            // gives '3' then 'A'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void onBackPressed() {
        // Clearing this makes the load tasks that are still pending return before they touch the
        // closing views.
        blAsyn = false;
        System.gc();
        finish();
        super.onBackPressed();
    }
}
