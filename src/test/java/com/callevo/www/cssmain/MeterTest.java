/*
 * Exercises the REDPM meter reading screens and two more menu screens under Robolectric, checking
 * what they show against the draft table redpmtrnxmaindraft. Barcode input is simulated end to
 * end: qrCode draws a real QR image with ZXing, and scan or capture hands it back as the camera
 * result the screen asked for. That way the screens decode actual pixels rather than a preset
 * string. The pending-readings test walks from list to reading form and back, checking that the
 * list and the menu's count stay in step. The scan test prices, submits and deletes one draft.
 * rows, click and pickValue read and drive the ListView and Spinner the way a user would.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.callevo.www.cssmain.barcode.BarcodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The meter readings of the REDPM series (the pending readings, entering a reading, the utilities reading by barcode) and
 * the remaining screens of the menu.
 */
public class MeterTest extends AppTest {
    @Test
    public void pendingReadingsListTheDepartmentsDrafts() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "METERREADINGSTORE");
        MeterReadingStore store = (MeterReadingStore) open(menu, "MeterReadingStore", null);
        idle(200);
        // it opens on every billing code
        assertEquals("", store.<Spinner>findViewById(R.id.ddlBillingcode).getSelectedItem());
        ListView list = store.findViewById(R.id.lvListView1);
        List<String> rows = rows(list);
        // Each row is six cells joined by "|"; a lot with no draft shows only its lot number,
        // while the draft shows code, date, reading, variance and amount.
        String header = "Lot No|Billing Code|Reading Date|Meter To|Variance|Amount", draft = "A-102|UBW|15/12/2026|580.00|50%|60.00";
        assertEquals(header, rows.get(0));
        assertTrue(rows.containsAll(List.of("A-101|||||", draft, "A-103|||||")));
        // an agreement with no reading opens nothing
        click(list, rows.indexOf("A-101|||||"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Filtering to UBE leaves only the heading, and UBW brings back just the draft, which then
        // sits at position 1.
        pickValue(store, R.id.ddlBillingcode, "UBE");
        assertEquals(List.of(header), rows(list));
        pickValue(store, R.id.ddlBillingcode, "UBW");
        assertEquals(List.of(header, draft), rows(list));
        click(list, 1);
        BarcodeMeterReading reading = next(BarcodeMeterReading.class);
        // The form shows the draft in full: meter from 520 to 580, 60 consumed, matching the
        // list's 580.00 and 60.00.
        assertEquals("A-102 Kedai Runcit Maju UBW 30/11/2026 15/12/2026 520.0000 580.0000 60.0000 50% 60.00",
                String.join(" ", text(reading, R.id.txtLotno), text(reading, R.id.txtName), text(reading, R.id.txtGlcode),
                        text(reading, R.id.txtCalcfrom), text(reading, R.id.txtCalcto), text(reading, R.id.txtMeterfrom),
                        text(reading, R.id.txtMeterto), text(reading, R.id.txtThisconsumed), text(reading, R.id.txtVariance),
                        text(reading, R.id.txtAmount)));

        reading.onBackPressed();
        store = next(MeterReadingStore.class);
        idle(200);
        // Adding rather than picking a row opens the form with the lot drop-down shown and empty,
        // for choosing a lot by hand.
        click(store, R.id.btnAdd);
        reading = next(BarcodeMeterReading.class);
        assertEquals(View.VISIBLE, reading.findViewById(R.id.llLotNoinDDL).getVisibility());
        assertEquals("", reading.<Spinner>findViewById(R.id.ddlLotnoDDL).getSelectedItem());

        // the main menu counts the department's pending readings
        reading.onBackPressed();
        store = next(MeterReadingStore.class);
        idle(200);
        // Coming back from the form reloads the list to the same rows it had at first.
        assertEquals(rows, rows(store.findViewById(R.id.lvListView1)));
        store.onBackPressed();
        menu = next(SystemManager.class);
        TextView count = (TextView) menuRow(menu, "MeterReadingStore", null).getChildAt(3);
        // The count fills in later; this polls up to 500 times, 10 ms each plus a looper idle,
        // about five seconds, before expecting 1, the one drafted reading.
        for (int i = 0; i < 500 && count.getText().length() == 0; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void aReadingIsScannedPricedSubmittedAndDeleted() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "METERREADINGSTORE");
        MeterReadingStore store = (MeterReadingStore) open(menu, "MeterReadingStore", null);
        idle(200);
        click(store, R.id.btnAdd);
        // The reading screen is built through a controller from the intent that Add started, so
        // scan can pause and resume it around each camera round trip.
        ActivityController<BarcodeMeterReading> controller = Robolectric.buildActivity(BarcodeMeterReading.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        BarcodeMeterReading reading = controller.get();
        // CAMERA is granted before scanning so the scan button can go on to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // A code without the "@" separator and billing code is not found, and the toast quotes the
        // code as scanned.
        scan(controller, "A-101");
        assertEquals("QR code \"A-101\" not exist in database", toast());
        // a code with nothing after its separator is not found either, and scanning goes on
        scan(controller, "A-101@");
        assertEquals("QR code \"A-101@\" not exist in database", toast());
        // Lot and billing code, split at "@", find the UBE meter and fill the previous reading and
        // consumption; the end date is today, formatted by SystemProcedure.
        scan(controller, "A-101@UBE");
        assertEquals("A-101 UBE Lee Mei Ling 30/11/2026 16400.0000 1200.0000", String.join(" ", text(reading, R.id.txtLotno),
                text(reading, R.id.txtGlcode), text(reading, R.id.txtName), text(reading, R.id.txtCalcfrom),
                text(reading, R.id.txtMeterfrom), text(reading, R.id.txtPrevconsumed)));
        assertEquals(new SystemProcedure().dateDateTimeToDMY(DateTime.now()), text(reading, R.id.txtCalcto));

        type(reading, R.id.txtMeterto, "17650");
        // 1,250 units is 17650 − 16400, and 1,250 × 0.55 = 687.5; the 4% variance fits 50 units
        // over the previous 1,200.
        click(reading, R.id.btnCalculate);
        // 1,250 units pass the first block's 200, so all are charged at the second block's 0.55
        assertEquals("687.5 1,250.00 4%", String.join(" ", text(reading, R.id.txtAmount), text(reading, R.id.txtThisconsumed),
                text(reading, R.id.txtVariance)));
        // Submit stores the draft with the amount to two places (687.50) and the readings to four;
        // delete then removes the lot's row.
        click(reading, R.id.btnSubmit);
        assertEquals("6001\tLee Mei Ling\tUBE\t16400.0000\t17650.0000\t687.50\t1250.0000\t1200.0000\t2026-11-30T00:00:00+08:00\n", sql("SELECT partyid, name,"
                + " glcode, meterfrom, meterto, amount, thisconsumed, prevconsumed, calcfrom FROM redpmtrnxmaindraft WHERE lotno='A-101'"));
        click(reading, R.id.btnDelete);
        assertEquals("", sql("SELECT itemid FROM redpmtrnxmaindraft WHERE lotno='A-101'"));

        // or the lot picked by hand
        pickValue(reading, R.id.ddlGlcodeDDL, "UBW");
        pickValue(reading, R.id.ddlLotnoDDL, "A-103");
        // A-103 had no draft in the list, and its meter starts from 0.
        assertEquals("Wong Kar Fai 0", text(reading, R.id.txtName) + " " + text(reading, R.id.txtMeterfrom));
    }

    /** Scans the code through ScanQR: the camera app hands back a picture of it, and the screen resumes. */
    private static void scan(ActivityController<BarcodeMeterReading> controller, String code) throws Exception {
        click(controller.get(), R.id.btnScan);
        // Pausing here and resuming at the end match the screen leaving and regaining the front
        // while ScanQR runs.
        controller.pause();
        ScanQR scanner = next(ScanQR.class);
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture comes back under the extra "data", like a camera thumbnail; ScanQR must
        // finish once it has read it.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", qrCode(code)));
        assertTrue(scanner.isFinishing());
        controller.resume();
        idle(200);
    }

    /** A picture of the QR code, 4 pixels a module, with its white border. */
    static Bitmap qrCode(String text) throws Exception {
        // Width and height 0 let ZXing use its smallest size, one pixel a module with the quiet
        // zone, so getWidth is the module count.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int size = matrix.getWidth() * 4;
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = matrix.get(i % size / 4, i / size / 4) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Test
    public void utilitiesReadingByBarcodeBecomesADraft() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "SCANCODE");
        ScanMenuy screen = (ScanMenuy) open(menu, "ScanMenuy", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // A blank 90×90 bitmap holds no code, so the screen reports nothing captured.
        capture(screen, Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
        assertEquals("No barcode captured", text(screen, R.id.result_textview));
        // This screen splits lot and billing code at "|", unlike the "@" of the reading screen.
        capture(screen, qrCode("A-101|UBW"));
        assertEquals("A-101 UBW Lee Mei Ling 30/11/2026 1235.0000 30", String.join(" ", text(screen, R.id.result_textview),
                text(screen, R.id.tvglcode), text(screen, R.id.tvname), text(screen, R.id.tvprevdate),
                text(screen, R.id.tvprevread), text(screen, R.id.tvprevconsume)));

        type(screen, R.id.edCurrread, "1260");
        click(screen, R.id.btncalc);
        // 25 is the current 1260 minus the previous 1235.
        assertEquals("25", text(screen, R.id.tvcurrconsume));
        click(screen, R.id.btnsubmit);
        // Submitting writes a draft for department HQ with the logged-in user in oicadd.
        assertEquals("6001\tHQ\tUBW\t1235.0000\t1260.0000\t25.0000\t30.0000\tADMIN\n", sql("SELECT partyid, deptcode, glcode,"
                + " meterfrom, meterto, thisconsumed, prevconsumed, oicadd FROM redpmtrnxmaindraft WHERE lotno='A-101'"));
    }

    /** Scans through BarcodeCaptureActivity, whose camera app hands back the picture, and gives its result to the screen. */
    private static void capture(ScanMenuy screen, Bitmap picture) {
        click(screen, R.id.scan_barcode_button);
        // The capture activity is started from the intent the screen asked for and given the
        // camera result; its own result code and intent are then passed back to the screen,
        // completing both round trips by hand.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        BarcodeCaptureActivity capture = start(BarcodeCaptureActivity.class, started.intent);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(screen).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle(200);
    }

    @Test
    public void theRemainingScreensOpenFromTheirRows() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "PROJECTDEFECTENTRY", "LOADING");
        assertEquals(redhdProjectDefectEntry.class, open(menu, "redhdProjectDefectEntry", null).getClass());

        Activity loading = open(menu, "LoadingActivity", null);
        // The loading screen shows a progress dialog, moves on to PaymentCollection, then finishes
        // and dismisses the dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("程序正在加载，请稍候...", shadowOf(dialog).getMessage());
        next(PaymentCollection.class);
        assertTrue(loading.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /** The list's rows as the adapter shows them, their cells joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView is called for each position with no recycled view, so every row is built
            // from the adapter, including rows off screen, and its six text views are read by id.
            View view = list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            for (int id : new int[] {R.id.tvTextView0, R.id.tvTextView1, R.id.tvTextView2, R.id.tvTextView3, R.id.tvTextView4, R.id.tvTextView5})
                cells.add(((TextView) view.findViewById(id)).getText().toString());
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        // performItemClick needs the row's view, so one is built from the adapter as in rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle(200);
    }

    /** Picks a drop-down's item by its text; the screen reloads after a second. */
    private static void pickValue(Activity screen, int id, String value) {
        Spinner spinner = screen.findViewById(id);
        // Every item whose text matches is picked, which is one for distinct items; if none
        // matches nothing is picked and the idle still runs.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(value))
                pick(screen, id, i);
        idle(1100);
    }
}
