/*
 * Runs three steps in a fixed order. First the camera permission is checked, then the picture is
 * taken, then its QR code is decoded. onCreate either asks for the permission or starts the
 * capture, and the permission callback starts the capture once the permission is granted.
 * onActivityResult decodes the returned thumbnail. Every path that ends the activity goes through
 * subScanResult, which either stores the text or shows a toast.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * Takes a picture with the camera app (its "data" thumbnail, as ImageDownload does), reads the QR
 * code in it and leaves the text in preference "qrcode", which BarcodeMeterReading reads in
 * onResume. Nothing is left when the picture is cancelled or holds no readable code.
 */
public class ScanQR extends AppCompatActivity {
    /**
     * The permission request and the activity request come back through separate callbacks, so
     * giving both the value 1 does not make them clash.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated activity is still waiting for the camera app
        if (savedInstanceState != null) return;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        else
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is treated as a denial:
        // the user gets the toast and the activity finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } else {
            subScanResult(null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Result rsResult = null;
        // The request code is not compared because this class starts only one activity for a
        // result. A cancelled result or one with no extras leaves rsResult null, which leads to
        // the toast.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
            rsResult = subDecode((Bitmap) data.getExtras().get("data"));
        subScanResult(rsResult);
        finish();
    }

    /**
     * A null result only shows the toast. A decoded result overwrites any earlier "qrcode" value,
     * and apply writes it in the background.
     */
    protected void subScanResult(Result rsResult) {
        if (rsResult == null)
            Toast.makeText(this, R.string.no_barcode_captured, Toast.LENGTH_SHORT).show();
        else
            getApplicationContext().getSharedPreferences("spUserSettings", 0).edit().putString("qrcode", rsResult.getText()).apply();
    }

    // The code read from the picture, or null when there is none
    private static Result subDecode(Bitmap bmPicture) {
        // The camera app returned no thumbnail.
        if (bmPicture == null) return null;
        int intWidth = bmPicture.getWidth(), intHeight = bmPicture.getHeight();
        // The array holds one ARGB int per pixel and uses the width as the row stride; for
        // example, a 160 by 120 thumbnail fills 19200 ints.
        int[] intPixels = new int[intWidth * intHeight];
        bmPicture.getPixels(intPixels, 0, intWidth, 0, 0, intWidth, intHeight);
        try {
            // TRY_HARDER spends more time searching the image. MultiFormatReader tries every
            // format it supports, so the text may come from a barcode other than a QR code.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(intWidth, intHeight, intPixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            // No code was found anywhere in the picture.
            return null;
        }
    }
}
