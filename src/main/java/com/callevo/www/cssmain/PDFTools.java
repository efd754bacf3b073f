package com.callevo.www.cssmain;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Static class to help view PDFs on Android devices - whether using device PDF reader or Google Drive online viewer
 */

public class PDFTools {
    private static final String TAG = "PDFTools";

    //Google's PDF viewer for webpages
    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";
    private static final String PDF_MIME_TYPE = "application/pdf";
    private static final String HTML_MIME_TYPE = "text/html";

    public static DBHelper dbHelper;

    /**
     *  Show a PDF from a url through device PDF app, or open it online
     * @param context
     * @param url
     */
    public static void showPDFUrl(final Context context, final String url){
        // The file is downloaded only when some installed app can view PDFs. Otherwise the url is
        // handed to the online viewer.
        if(isPDFSupported(context)){
            downloadAndOpenPDF(context, url);

        } else {
            openPDFThroughGoogleDrive(context, url);

        }
    }

    /**
     * Download the PDF file then open it
     * @param context
     * @param url
     */
    public static void downloadAndOpenPDF(final Context context, final String url) {
        String strFileName = "";

        try {
            // get() blocks the calling thread until the name lookup finishes. If it is interrupted
            // or fails, the name falls back to download.pdf.
            strFileName = new GetFileInfo().execute(url).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (strFileName == null || strFileName.isEmpty()) {
            strFileName = "download.pdf";
        }

        //Create file location
        final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), strFileName);
        Log.e("PDFTools","File Path:" + tempFile);
        //Check if file exist before download

        if(tempFile.exists()) {
            openPDF(context, Uri.fromFile(tempFile));
        } else {
            //Download pdf in background
            final ProgressDialog progress = ProgressDialog.show(context, (dbHelper = new DBHelper(context)).getCaption(context,"PDF Tools"), dbHelper.getCaption(context,"DOWNLOADINGFILE"), true);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // This is the same directory and name as tempFile, so the completion handler can open
            // the file by that path.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, strFileName);
            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            BroadcastReceiver onComplete=new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // The dialog doubles as a once-only flag. The receiver unregisters itself on
                    // the first completion broadcast, and later deliveries return here.
                    if (!progress.isShowing()) {
                        return;
                    }
                    ctxt.unregisterReceiver(this);

                    progress.dismiss();

                    // A missing id gives -1, which matches no row, so moveToFirst fails and
                    // nothing is opened.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // The file opens only when that broadcast's download succeeded. Failures
                        // just dismiss the dialog.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            openPDF(ctxt, Uri.fromFile(tempFile));
                        }
                    }
                    c.close();
                }
            }
            ;

            context.registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            dm.enqueue(request);
        }
    }

    /**
     * Ask to open a PDF file through Google drive
     * @param context
     * @param url
     */
    public static void askToOpenPDFThroughGoogleDrive(final Context context, final String url){
        dbHelper = new DBHelper(context);
        new AlertDialog.Builder(context)
                .setTitle("PDF Tools")
                .setMessage(dbHelper.getCaption(context,"OPENINGOOGLEDRIVEONLINEPDF"))
                .setNegativeButton(dbHelper.getCaption(context,"ALLOWNO"), null)
                .setPositiveButton(dbHelper.getCaption(context,"ALLOWYES"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPDFThroughGoogleDrive(context, url);
                    }
                }).show();
    }

    public static void openPDFThroughGoogleDrive(final Context context, final String url){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The PDF is not downloaded here. The viewer page opens as text/html in whatever handles
        // web links.
        intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + Uri.encode(url)), HTML_MIME_TYPE);
        context.startActivity(intent);
    }

    /**
     * Open a local PDF file with device PDF viewer
     * @param context
     * @param localUri
     */
    public final static void openPDF(Context context, Uri localUri) {
        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        pdfOpenintent.setDataAndType(FileProvider.getUriForFile(context, "com.callevo.www.cssmain.fileprovider", new File(localUri.getPath())), PDF_MIME_TYPE);
        pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(pdfOpenintent);
    }

    /**
     * Return true if can find a PDF viewer on device
     *
     * @param context
     * @return
     */
    public static boolean isPDFSupported(Context context) {

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        // The probe file does not need to exist. Resolution only looks at the ACTION_VIEW action,
        // the file scheme and the PDF MIME type.
        Uri uri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"test.pdf"));
        testIntent.setDataAndType(uri, PDF_MIME_TYPE);
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents, which are the
        // ones startActivity in openPDF could reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * To get the filename of the URL
     */
    static class GetFileInfo extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... f_url) {
            HttpURLConnection conection = null;
            try {
                URL url = new URL(f_url[0]);
                conection = (HttpURLConnection) url.openConnection();
                String strHeader, strFileName;
                conection.connect();
                conection.setInstanceFollowRedirects(false);

                strHeader = conection.getHeaderField("Content-Disposition");
                // This takes the text after the first "filename=" and strips the quotes. For
                // example, attachment; filename="report.pdf" gives report.pdf. A missing header, or
                // one without a filename, falls back to download.pdf.
                strFileName = strHeader != null && strHeader.contains("filename=") ? (strHeader.split("filename=")[1].replace("filename=","").replace("\"","").trim()) : "download.pdf";
                // getName drops any directory part, for example "../x/a.pdf" becomes "a.pdf", so
                // the file stays inside the downloads directory.
                strFileName = new File(strFileName).getName();
                // Empty, "." and ".." are not file names, so they fall back to download.pdf.
                if (strFileName.isEmpty() || strFileName.equals(".") || strFileName.equals("..")) {
                    strFileName = "download.pdf";
                }

                return strFileName;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "File name lookup failed", e);
            } finally {
                if (conection != null) {
                    conection.disconnect();
                }
            }
            // A malformed url or an I/O error returns null instead of a name.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
