package com.callevo.www.cssmain;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the attachment named by the "filename" extra. FileDownload uploads attachments into the
 * web server's "<strCssFolder>/Documents/" folder, and strWebservice is
 * "<connectionType>://<domain>/csswebservice1" (Settings), so the file is at
 * "<connectionType>://<domain>/<strCssFolder>/Documents/<filename>".
 */
public class GetFile1 extends AppCompatActivity {
    private static SharedPreferences spUserSettings;
    private static String strWebservice, strCssFolder, strFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strCssFolder = spUserSettings.getString("strCssFolder", "");
        strFileName = getIntent().getExtras().getString("filename");

        // PDFTools keeps this activity as the context of its progress dialog and download receiver,
        // so it stays open until the viewer has been shown
        PDFTools.showPDFUrl(GetFile1.this, strWebservice.substring(0, strWebservice.lastIndexOf("/"))
                + "/" + strCssFolder + "/Documents/" + Uri.encode(strFileName));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the viewer
        finish();
    }
}
