/*
 * Shows the attachments of the current task in a table, opens or deletes a chosen attachment, and
 * uploads a file picked from the device. onCreate posts subTableBind through a handler.
 * subTableBind loads rows for the task id kept in shared preferences and makes each row clickable.
 * A row click checks storage permission and copies the row's file name and user code into static
 * fields, which the Open and Delete dialog choices then read. Attaching runs the system picker,
 * and onActivityResult reads, size-checks and Base64-encodes the file into static fields before
 * subUploadPDf sends them. Both web calls block until their AsyncTask finishes, and any result
 * containing a dot counts as success.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements View.OnClickListener so that every bound table row reports its clicks to onClick of
 * this activity.
 */
public class FileDownload extends AppCompatActivity implements View.OnClickListener {

    private DBHelper dbHelper;
    /**
     * Static, so every instance of this activity shares the helper created by the most recent
     * onCreate.
     */
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private TableLayout tlTableLayout;
    private View clickview;
    private static String strParentActivity;
    private TableRow trTableRow;
    private TextView tvTextView;
    private Button btnAttachFile;
    private boolean blnKillRunnable = false;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private ProgressDialog pdProgressDialog;
    /**
     * Loop counter for subTableBind, kept static and reset to 1 on each bind.
     */
    private static int intIndex;
    /**
     * Set by subReadFile from cell 2 of the clicked row and sent by subDeletePDF as the owning
     * user code.
     */
    private static String strReadUserCode;
    /**
     * Set by subReadFile from cell 1 of the clicked row and used both as the Open extra and as the
     * file to delete.
     */
    private static String strReadFilename;
    private static String strTaskid;
    private static String strSqlCommand;
    private static String strCssFolder;
    /**
     * Base64 text of the picked file, filled by onActivityResult and sent by subUploadPDf.
     */
    private static String strBased64;
    private static String strByte;
    private static byte[] bytesArray;
    /**
     * Display name of the picked file. It keeps its previous value when the picked URI is neither
     * content nor file scheme.
     */
    private static String strFileName = "";
    private static String strLoginUserName;
    private static String strLoginUserCode;
    private static SharedPreferences spUserSettings;
    /**
     * Sent with the storage permission request and matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        ActionBar ab = getSupportActionBar();
        ab.setLogo(R.mipmap.cwdpi);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        btnAttachFile = (Button) findViewById(R.id.btnAttachFile);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);
        strLoginUserName = spUserSettings.getString("LoginUserName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        // The folder name taken from settings here forms the server document path in both
        // subUploadPDf and subDeletePDF.
        strCssFolder = spUserSettings.getString("strCssFolder", "");
        Intent intent = getIntent();
        // Decides which screen the home button in onOptionsItemSelected opens.
        strParentActivity = intent.getStringExtra("activity");

        setTitle(dbHelper.getCaption(this,"FILEATTACHMENT"));
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        System.gc();
        // The dialog stays up until the posted runnable has bound the table and dismissed it, even
        // when the query returns nothing.
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                subTableBind();
                pdProgressDialog.dismiss();
            }
        };

        // The handler was created on the main thread, so subTableBind runs there 160 ms later,
        // after onCreate has returned.
        hdHandler.postDelayed(rnbActivityRefresh, 160);
        btnAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subAttachPDF();
            }
        });
    }

    private void subTableBind() {
        // A missing task id reads as 0. For a stored id of 42 the command becomes "SELECT * FROM
        // attachfile2 WHERE taskid=42".
        strTaskid = spUserSettings.getInt("intTaskid", 0) + "";
        strSqlCommand = "SELECT * FROM attachfile2 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // A null result leaves the table as it was, including rows from an earlier bind.
        if (soSoapObject == null) return;
        // Column order matters. subReadFile reads cell 1 as the file name and cell 2 as the user
        // code, matching the second and third entries here.
        String strColumn_dt[][] = {{"filedscp", "char"}, {"filename", "char"},
                {"usercode", "char"}, {"datepost", "date"}};
        spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strColumn_dt, null, tlTableLayout);
        intIndex = 1;
        int rowIndex = 0;
        // Child 0 gets no id or listener. Child i gets id i-1, so the first child after it is row
        // 0.
        while (intIndex < tlTableLayout.getChildCount()) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            trTableRow.setId(rowIndex);
            trTableRow.setOnClickListener(this);
            intIndex++;
            rowIndex++;
        }
        // Arrows are added only after the ids and listeners have been set on the rows.
        spSystemProcedure.subTableRowAddArrow(this, tlTableLayout, false);
    }

    @Override
    public void onClick(View view) {
        // Kept in a field because subReadFile works on the clicked row after the permission check.
        clickview = view;
        System.gc();
        // Without permission the request is sent and the click is dropped. The user must tap the
        // row again after granting, because nothing resumes it.
        if(!subOpenPermission())return;
        subReadFile();
    }

    private void subReadFile() {
        // Records in settings that a download was started from this screen.
        spUserSettings.edit().putString("strFileDownload","true").apply();
        System.gc();
        // The row and its four cells stay yellow until subTableBind rebuilds the table.
        clickview.setBackgroundColor(Color.YELLOW);
        trTableRow = (TableRow) clickview;
        tvTextView = (TextView) trTableRow.getChildAt(3);
        tvTextView.setBackgroundColor(Color.YELLOW);
        tvTextView = (TextView) trTableRow.getChildAt(2);
        tvTextView.setBackgroundColor(Color.YELLOW);
        // Read before cell 0 is touched. The text here is passed later as strReadUserCode in the
        // delete call.
        strReadUserCode = tvTextView.getText().toString();
        tvTextView = (TextView) trTableRow.getChildAt(0);
        tvTextView.setBackgroundColor(Color.YELLOW);
        tvTextView = (TextView) trTableRow.getChildAt(1);
        tvTextView.setBackgroundColor(Color.YELLOW);
        strReadFilename = tvTextView.getText().toString();

        // Only runs after strReadFilename and strReadUserCode hold this row's values.
        subClickRowOptions();

    }

    private void subClickRowOptions() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Menu");
        alertDialogBuilder.setMessage("Delete or Open?");
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        // Open hands only the file name to GetFile1, which does the fetching and showing.
        alertDialogBuilder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent viewActivity = new Intent(FileDownload.this, GetFile1.class);
                Bundle bundle = new Bundle();
                bundle.putString("filename", strReadFilename);
                viewActivity.putExtras(bundle);
                startActivity(viewActivity);
            }
        });
        // Delete does not act at once. It opens a second dialog that asks for confirmation.
        alertDialogBuilder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                subDeleteFile();
            }
        });
        alertDialogBuilder.show();
    }

    private void subDeleteFile() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Please press OK to delete file.");
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Runs on the main thread and waits for the SOAP call to finish before the toast
                // can appear.
                String strResult = subDeletePDF(FileDownload.this);
                // A reply without a dot counts as failure. That covers bare exception class names
                // such as "IOException", which subDeletePDF returns on error.
                if (!strResult.contains(".")) {
                    Toast.makeText(FileDownload.this, "File delete failed : " + strResult, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(FileDownload.this, strResult, Toast.LENGTH_LONG).show();
                // Rebinds so the deleted row disappears. The row highlight is cleared as a side
                // effect.
                subTableBind();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    private Boolean subOpenPermission() {
        // A missing read or write permission triggers a request for WRITE_EXTERNAL_STORAGE, and
        // false stops the caller.
        if (ContextCompat.checkSelfPermission(FileDownload.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FileDownload.this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(FileDownload.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            return false;
        }
        return true;
    }

    private void subAttachPDF() {
        if(!subOpenPermission())return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted. The only limit on the file is the size check in
        // onActivityResult.
        intent.setType("*/*");
        // Request code 2 is the value onActivityResult checks before handling the picked file.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                // On Android 8.0 and later the document is copied into the cache and read from
                // there. Older releases resolve a file path through GetFilePathFromDevice.
                boolean isOreoOrLater =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                Uri uri;
                File yourFile = null;
                try {
                    uri = resultData.getData();
                    if (isOreoOrLater) {

                        // Copy the picked document into the cache folder so it can be read as a file
                        String path = DocumentsContract.getDocumentId(uri);
                        File cacheDir = getCacheDir();
                        // The document id becomes a path under the cache directory, so an id
                        // containing separators names a nested location.
                        File dir = new File(cacheDir.getAbsolutePath() + "/" + path);
                        // Comparing canonical paths rejects ids such as "../x" that resolve
                        // outside the cache directory. The IOException then reaches the catch
                        // below and shows "File read failed".
                        if (!dir.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid document path: " + path);
                        }
                        InputStream inputStream = getContentResolver().openInputStream(uri);

                        yourFile = dir;
                        // writeFile closes the input stream as well, and it rethrows copy errors
                        // as a RuntimeException that the catch below handles.
                        writeFile(inputStream, dir);

                    } else {

                        String filePath = GetFilePathFromDevice.getPath(this, resultData.getData());
                        yourFile = new File(filePath);

                    }

                    String fileUriStrng = uri.toString();

                    // Integer division rounds down. 10,485,760 bytes gives 10240 KB and passes,
                    // while 10,486,784 bytes gives 10241 and is rejected. On newer releases the
                    // check comes after the file has already been copied.
                    int fileSizeInKB = Integer.parseInt(String.valueOf(yourFile.length() / 1024));
                    if (fileSizeInKB > 10240) {
                        Toast.makeText(this, "Please select file less than 10MB.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Content URIs take their name from the provider's DISPLAY_NAME column. File
                    // URIs use the name of the resolved file.
                    if (fileUriStrng.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = this.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                strFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (fileUriStrng.startsWith("file://")) {
                        strFileName = yourFile.getName();
                    }

                    // The whole file is loaded into memory and encoded. A 10 MB file becomes a
                    // string of about 13,981,016 characters.
                    strBased64 = convertFileToByteArray(yourFile);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "File read failed : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // The upload runs in a runnable posted to the handler instead of inline, which
                // gives the progress dialog a chance to show before subUploadPDf blocks the main
                // thread.
                pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this,"PLEASEWAIT.."));
                rnbActivityRefresh = new Runnable() {
                    @Override
                    public void run() {
                        String strResult = subUploadPDf(FileDownload.this);
                        // Same success rule as delete: failure strings such as "Upload failed :
                        // SocketTimeoutException" contain no dot.
                        if (!strResult.contains(".")) {
                            pdProgressDialog.dismiss();
                            Toast.makeText(FileDownload.this, strResult, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Rebinds before dismissing so the new attachment is listed when the
                        // dialog closes.
                        subTableBind();
                        pdProgressDialog.dismiss();
                        Toast.makeText(FileDownload.this, strResult, Toast.LENGTH_LONG).show();

                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 160);
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. Both streams are closed in finally whether
     * the copy succeeded or not.
     */
    void writeFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping in a RuntimeException lets the error reach the catch (Exception) in
            // onActivityResult, even though writeFile declares no checked exception.
            throw new RuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file in 11 KB chunks into memory and returns it as Base64 with NO_WRAP, so
     * the text has no line breaks. For example, 3 bytes become 4 characters.
     */
    public static String convertFileToByteArray(File f) {
        byte[] byteArray = null;
        try (InputStream inputStream = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 11];
            int bytesRead;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Background task for the "subSaveFilesWorking" SOAP method. Positions 0 to 9 of params are
     * the URL, server, database, request key, Base64 content, server path, file name, status, task
     * id and user code, and they must keep the argument order used in subUploadPDf.
     */
    class subWSSqlDataAdapter extends AsyncTask<String, Void, Object> {

        protected Context context;
        static final String NAMESPACE = "http://localhost/";
        String METHOD_NAME = "subSaveFilesWorking";
        String SOapAction = NAMESPACE + METHOD_NAME;

        HttpTransportSE httpTransportSE;
        SoapObject soRequest;
        SoapSerializationEnvelope sseEnvelope;
        Object objResponse = null;

        @Override
        protected Object doInBackground(String... params) {

            String url = params[0];
            soRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo property1 = new PropertyInfo();
            property1.setName("strServer");
            property1.setValue(params[1]);
            property1.setType(String.class);
            soRequest.addProperty(property1);

            PropertyInfo property2 = new PropertyInfo();
            property2.setName("strDatabase");
            property2.setValue(params[2]);
            property2.setType(String.class);
            soRequest.addProperty(property2);

            PropertyInfo property3 = new PropertyInfo();
            property3.setName("strRequestKey");
            property3.setValue(params[3]);
            property3.setType(String.class);
            soRequest.addProperty(property3);

            PropertyInfo property4 = new PropertyInfo();
            property4.setName("strFileByte");
            property4.setValue(params[4]);
            property4.setType(String.class);
            soRequest.addProperty(property4);

            PropertyInfo property5 = new PropertyInfo();
            property5.setName("strPDFFilePath");
            property5.setValue(params[5]);
            property5.setType(String.class);
            soRequest.addProperty(property5);

            PropertyInfo property6 = new PropertyInfo();
            property6.setName("strFileName");
            property6.setValue(params[6]);
            property6.setType(String.class);
            soRequest.addProperty(property6);

            PropertyInfo property7 = new PropertyInfo();
            property7.setName("strStatus");
            property7.setValue(params[7]);
            property7.setType(String.class);
            soRequest.addProperty(property7);

            PropertyInfo property8 = new PropertyInfo();
            property8.setName("strTaskid");
            property8.setValue(params[8]);
            property8.setType(String.class);
            soRequest.addProperty(property8);

            PropertyInfo property9 = new PropertyInfo();
            property9.setName("strLoginUserCode");
            property9.setValue(params[9]);
            property9.setType(String.class);
            soRequest.addProperty(property9);

            // SOAP 1.1 with dotNet set, which makes ksoap2 serialize the request for an ASP.NET
            // service.
            sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            sseEnvelope.dotNet = true;
            sseEnvelope.setOutputSoapObject(soRequest);
            httpTransportSE = new HttpTransportSE(url);

            try {
                httpTransportSE.call(SOapAction, sseEnvelope);
                objResponse = sseEnvelope.getResponse();
            } catch (Exception exception) {
                exception.getMessage();
                // The error text starts with "Upload failed : " followed by the exception's simple
                // class name, for example "Upload failed : IOException".
                return "Upload failed : " + exception.getClass().getSimpleName();
            }
            // The service's reply is returned as text, and callers look for a dot in it to decide
            // success.
            return (objResponse.toString());
        }
    }

    /**
     * Collects the connection settings and static upload state, then runs the upload task and
     * waits for its result on the calling thread.
     */
    public String subUploadPDf(Context context) {
        // Reassigns the static settings object from the given context before the values are read.
        spUserSettings = context.getSharedPreferences("spUserSettings", MODE_PRIVATE);
        String strWebservice = spUserSettings.getString("strWebservice", "");
        strWebservice += "/CSSSqlServer.asmx";
        String strServer = spUserSettings.getString("strServer", "");
        String strDatabase = spUserSettings.getString("strDatabaseName", "");
        // Path on the server side. A stored folder "Main" gives "c:/web server/Main/Documents/".
        String strPDFFilePath = "c:/web server/" + strCssFolder + "/Documents/";
        String strStatus = "CSSMain";
        String strRequestKey = spSystemProcedure.subApprequestregister();
        strRequestKey += "EMPIRE";
        // The key is built from subApprequestregister with "EMPIRE" appended, and the joined text
        // is passed through subEncrypt before sending.
        strRequestKey = spSystemProcedure.subEncrypt(strRequestKey);
        Object objResult = null;
        try {
            // get() blocks until doInBackground returns, so the upload is synchronous for the
            // caller even though the task itself runs in the background.
            objResult = new subWSSqlDataAdapter().execute(
                    strWebservice,
                    strServer,
                    strDatabase,
                    strRequestKey,
                    strBased64,
                    strPDFFilePath,
                    strFileName,
                    strStatus,
                    strTaskid,
                    strLoginUserCode).get();
        } catch (Exception exception) {
            exception.getMessage();
            // Covers interruption or failure of the wait itself and keeps the same "Upload failed
            // : " prefix as the task.
            return "Upload failed : " + exception.getClass().getSimpleName();
        }
        return (objResult.toString());
    }

    /**
     * Background task for the "deletePdfFile" SOAP method. Positions 0 to 6 of params are the URL,
     * server, database, request key, file name, server path and user code, in the order used by
     * subDeletePDF.
     */
    class subDeletePDF extends AsyncTask<String, Void, Object> {

        protected Context context;
        static final String NAMESPACE = "http://localhost/";
        String METHOD_NAME = "deletePdfFile";
        String SOapAction = NAMESPACE + METHOD_NAME;

        HttpTransportSE httpTransportSE;
        SoapObject soRequest;
        SoapSerializationEnvelope sseEnvelope;
        Object objResponse = null;

        @Override
        protected Object doInBackground(String... params) {

            String url = params[0];
            soRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo property1 = new PropertyInfo();
            property1.setName("strServer");
            property1.setValue(params[1]);
            property1.setType(String.class);
            soRequest.addProperty(property1);

            PropertyInfo property2 = new PropertyInfo();
            property2.setName("strDatabase");
            property2.setValue(params[2]);
            property2.setType(String.class);
            soRequest.addProperty(property2);

            PropertyInfo property3 = new PropertyInfo();
            property3.setName("strRequestKey");
            property3.setValue(params[3]);
            property3.setType(String.class);
            soRequest.addProperty(property3);

            PropertyInfo property4 = new PropertyInfo();
            property4.setName("strFileName");
            property4.setValue(params[4]);
            property4.setType(String.class);
            soRequest.addProperty(property4);

            PropertyInfo property5 = new PropertyInfo();
            property5.setName("strPDFFilePath");
            property5.setValue(params[5]);
            property5.setType(String.class);
            soRequest.addProperty(property5);

            PropertyInfo property6 = new PropertyInfo();
            property6.setName("strUsercode");
            property6.setValue(params[6]);
            property6.setType(String.class);
            soRequest.addProperty(property6);

            sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            sseEnvelope.dotNet = true;
            sseEnvelope.setOutputSoapObject(soRequest);
            httpTransportSE = new HttpTransportSE(url);

            try {
                httpTransportSE.call(SOapAction, sseEnvelope);
                objResponse = sseEnvelope.getResponse();
            } catch (Exception exception) {
                exception.getMessage();
                // Unlike the upload task there is no prefix here, so the caller shows "File delete
                // failed : " followed by the class name.
                return exception.getClass().getSimpleName();
            }
            return (objResponse.toString());
        }
    }

    /**
     * Uses the same endpoint, server path and request key as subUploadPDf, but takes the file name
     * and user code from the row last clicked.
     */
    public String subDeletePDF(Context context) {
        spUserSettings = context.getSharedPreferences("spUserSettings", MODE_PRIVATE);
        String strWebservice = spUserSettings.getString("strWebservice", "");
        strWebservice += "/CSSSqlServer.asmx";
        String strServer = spUserSettings.getString("strServer", "");
        String strDatabase = spUserSettings.getString("strDatabaseName", "");
        String strPDFFilePath = "c:/web server/" + strCssFolder + "/Documents/";
        String strRequestKey = spSystemProcedure.subApprequestregister();
        strRequestKey += "EMPIRE";
        strRequestKey = spSystemProcedure.subEncrypt(strRequestKey);
        Object objResult = null;
        try {
            // Blocks until the delete task returns, and its reply goes straight back to the
            // confirm dialog.
            objResult = new subDeletePDF().execute(
                    strWebservice,
                    strServer,
                    strDatabase,
                    strRequestKey,
                    strReadFilename,
                    strPDFFilePath,
                    strReadUserCode).get();
        } catch (Exception exception) {
            exception.getMessage();
            return exception.getClass().getSimpleName();
        }
        return (objResult.toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // Granting does nothing more, so the user must repeat the row tap or the attach
                // action. Only a denial or an empty result shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, dbHelper.getCaption(this,"PLEASEALLOWPERMISSION"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            // Each parent name maps to one screen. An unrecognised name starts nothing and falls
            // through to the default handling below.
            if(strParentActivity.equals("PurchaseApproval")){
                startActivity(new Intent(this, PurchaseApproval.class));
            }
            else if(strParentActivity.equals("WorkOrder")){
                startActivity(new Intent(this, WorkOrder.class));
            }
            else if(strParentActivity.equals("RedhdCustomerService")){
                // CLEAR_TOP with SINGLE_TOP brings back an existing instance from the back stack
                // instead of creating a new one. The first two targets start without these flags.
                startActivity(new Intent(this, RedhdCustomerService.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            else if(strParentActivity.equals("TaskEntry")){
                startActivity(new Intent(this, TaskEntry.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Keeps the default behaviour, going back through the back stack, rather than the fixed
        // parent screens that the home button chooses.
        super.onBackPressed();
    }
}
