package com.callevo.www.cssmain.barcode;

import android.content.Intent;
import android.graphics.Point;

import com.callevo.www.cssmain.ScanQR;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Result;

/**
 * The same capture and decoding as ScanQR, handing the code back as a result: SUCCESS with a
 * "Barcode" extra, or SUCCESS with no data when nothing was read or the picture was cancelled.
 */
public class BarcodeCaptureActivity extends ScanQR {

    @Override
    protected void subScanResult(Result rsResult) {
        Intent data = null;
        if (rsResult != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = rsResult.getText();
            barcode.cornerPoints = new Point[rsResult.getResultPoints().length];
            for (int intIndex = 0; intIndex < barcode.cornerPoints.length; intIndex++)
                barcode.cornerPoints[intIndex] = new Point((int) rsResult.getResultPoints()[intIndex].getX(), (int) rsResult.getResultPoints()[intIndex].getY());
            data = new Intent().putExtra("Barcode", barcode);
        }
        setResult(CommonStatusCodes.SUCCESS, data);
    }
}
