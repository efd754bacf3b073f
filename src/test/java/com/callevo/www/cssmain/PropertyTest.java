/*
 * Tests the property screens of the REDPM and REDSA series under Robolectric against the seeded
 * database, with FinanceTest's shared helpers. openKept returns a controller for a screen that
 * must be paused and resumed, and await waits for a condition. list and table flatten a ListView
 * or TableLayout into "|"-joined rows, h gives heading rows, and dmy formats dates as the screens
 * do. The deposit-slip test follows one slip, 4003, from adding through editing, viewing and
 * deleting, so its steps must run in order. Tenancy and sales status compare screen rows with
 * counts and sums read from the same database, and the expected lease and booking dates are
 * offsets from MB.
 */
package com.callevo.www.cssmain;

import static com.callevo.www.cssmain.FinanceTest.MB;
import static com.callevo.www.cssmain.FinanceTest.await;
import static com.callevo.www.cssmain.FinanceTest.caption;
import static com.callevo.www.cssmain.FinanceTest.dmy;
import static com.callevo.www.cssmain.FinanceTest.h;
import static com.callevo.www.cssmain.FinanceTest.list;
import static com.callevo.www.cssmain.FinanceTest.openKept;
import static com.callevo.www.cssmain.FinanceTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The property screens (REDPM, REDSA series): cash deposit slips, tenancy status, sales status. */
public class PropertyTest extends AppTest {
    @Test
    public void cashDepositSlipsAreAddedViewedChangedAndDeleted() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "CASHDEPOSITSLIP");
        // A controller rather than the activity lets the list be paused while the add screen is in
        // front and resumed after, which reloads it to three slips.
        ActivityController<CashDepositSlip> screen = openKept(menu, CashDepositSlip.class);
        RecyclerView slips = screen.get().findViewById(R.id.rcListing);
        // The adapter may not exist yet, hence the null check before counting.
        await(() -> slips.getAdapter() != null && slips.getAdapter().getItemCount() == 2);
        // Newest first: the slip from one day back is listed before the one from three days back.
        assertEquals("4002 800.50 " + dmy(LocalDate.now().minusDays(1)), slip(slips, 0));
        assertEquals("4001 1250.00 " + dmy(LocalDate.now().minusDays(3)), slip(slips, 1));

        click(screen.get(), R.id.btnAdd);
        CashDepositSlipZoom add = next(CashDepositSlipZoom.class);
        screen.pause();
        // The depositor drop-down fills later; once it has items, the logged-in user is
        // preselected and today's date is filled in.
        await(() -> add.<Spinner>findViewById(R.id.ddlOICDeposit).getCount() > 0);
        assertEquals(dmy(LocalDate.now()), text(add, R.id.txtDateDepost));
        assertEquals("ADMIN", add.<Spinner>findViewById(R.id.ddlOICDeposit).getSelectedItem());
        // Saving with no amount sets an error on the amount box instead of saving.
        click(add, R.id.btnSave);
        assertEquals("Amount", add.<EditText>findViewById(R.id.txtAmount).getError().toString());

        type(add, R.id.txtAmount, "1500.75");
        LocalDate deposited = LocalDate.now().minusDays(2);
        // Tapping the date box opens a date picker whose month is zero-based, hence the minus 1.
        click(add, R.id.txtDateDepost);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(deposited.getYear(), deposited.getMonthValue() - 1, deposited.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With camera and storage granted, item 0 of the upload dialog goes straight to the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(add, R.id.btnUploadImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 4×3 bitmap returns as the camera result under "data", which later fills the slip's
        // image column.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        click(add, R.id.btnSave);
        await(() -> "Updated".equals(toast()));
        // The new row takes number 4003, after 4002, with the user as depositor and adder, a
        // non-empty image and a deposit date two days back; the department's lastds moves to 4003.
        assertEquals("4003\tHQ\t1500.75\tADMIN\tADMIN\n", sql("SELECT docno, deptcode, amount, oicdeposit, oicadd FROM redpmcashdepositslip"
                + " WHERE docno='4003' AND LENGTH(depositslip)>0 AND CAST(datedeposit AS DATE)=DATEADD(DAY, -2, CURRENT_DATE)"));
        assertEquals("4003\n", sql("SELECT lastds FROM redpmdeptcode WHERE deptcode='HQ'"));
        // the slip just added is corrected on the same screen, its depositor changed to the clerk
        click(add, R.id.btnEdit);
        pick(add, R.id.ddlOICDeposit, 1);
        click(add, R.id.btnSave);
        // Edit and save on the same screen update the row and record the user in oicedit.
        await(() -> sql("SELECT oicdeposit, oicedit FROM redpmcashdepositslip WHERE docno='4003'").equals("CLERK\tADMIN\n"));

        add.onBackPressed();
        screen.resume();
        await(() -> slips.getAdapter().getItemCount() == 3);
        // It lists with today's date although deposited two days back, so this column is the day
        // added, not the deposit date.
        assertEquals("4003 1500.75 " + dmy(LocalDate.now()), slip(slips, 0));
        // Clicking the swipe layout's surface view opens the slip in the viewer.
        slips.findViewHolderForAdapterPosition(0).itemView.<SwipeLayout>findViewById(R.id.swipeCashDeposit).getSurfaceView()
                .performClick();
        CashDepositSlipZoom view = next(CashDepositSlipZoom.class);
        await(() -> text(view, R.id.txtDocNum).equals("4003"));
        assertEquals("1500.75", text(view, R.id.txtAmount));
        assertEquals(dmy(deposited), text(view, R.id.txtDateDepost));
        assertNotNull(view.<ImageView>findViewById(R.id.imgImage).getDrawable());
        // the viewer gets a copy written to the Download folder, which a phone has
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        view.findViewById(R.id.imgImage).performClick();
        // Tapping the image starts a view intent typed image/jpg.
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals("image/jpg", photo.getType());

        click(view, R.id.btnEdit);
        // an amount too large for the books is refused, and the form stays open to correct it
        type(view, R.id.txtAmount, "10000000000000000");
        click(view, R.id.btnSave);
        await(() -> "Failed".equals(toast()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnSave).getVisibility());
        // After the refusal, 1600 is saved as 1600.00 and the editor recorded.
        type(view, R.id.txtAmount, "1600");
        click(view, R.id.btnSave);
        await(() -> sql("SELECT amount, oicedit FROM redpmcashdepositslip WHERE docno='4003'").equals("1600.00\tADMIN\n"));

        // Delete asks for confirmation, and the positive button goes ahead.
        click(view, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Deleted".equals(toast()));
        assertEquals("", sql("SELECT docno FROM redpmcashdepositslip WHERE docno='4003'"));
    }

    @Test
    public void tenancyStatusListsLotsWithTheirTenantsAndLeases() throws Exception {
        // An OPS lot is added so the list can be shown to leave out other departments' lots.
        sql("INSERT INTO redlotinfo (deptcode, lotno) VALUES ('OPS', 'C-501')");
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "TENANCYSTATUS");
        TenancyStatus tenancies = (TenancyStatus) open(menu, "TenancyStatus", null);
        ListView list = tenancies.findViewById(R.id.lvListView1);
        idle(1500);
        List<String> rows = list(list);
        assertEquals(h("lotno|tenantname|leasebegin|leaseend|builtup"), rows.get(0));
        // B-401's lease begins 10 months before MB and ends a day short of 14 months after, a
        // 24-month term; B-403 has no tenant, so its cells are blank.
        List<String> lots = List.of("B-401|Kedai Runcit Ah Seng|" + dmy(MB.minusMonths(10)) + "|" + dmy(MB.plusMonths(14).minusDays(1)) + "|1,200.00",
                "B-402|Bright Tuition Centre|" + dmy(MB.minusMonths(24)) + "|" + dmy(MB.minusMonths(1).minusDays(1)) + "|950.00", "B-403||||",
                "B-404|Mei Ling Florist|" + dmy(MB.minusMonths(1)) + "|" + dmy(MB.plusMonths(23).minusDays(1)) + "|1,100.00");
        // The four lots are checked as one consecutive block, starting where the first is found.
        assertEquals(lots, rows.subList(rows.indexOf(lots.get(0)), rows.indexOf(lots.get(0)) + 4));
        // only the department's lots
        assertTrue(rows.stream().noneMatch(row -> row.startsWith("C-501|")));
        // The last row is the HQ total of built-up area for agreements with agrmparty 2, formatted
        // with thousands separators and two places.
        assertEquals("||||" + String.format("%,.2f", Double.parseDouble(sql("SELECT SUM(builtup) FROM redpmbillagrm"
                + " WHERE agrmparty=2 AND deptcode='HQ'").trim())), rows.get(rows.size() - 1));

        // The first filter stores its SQL condition in the preferences; with it, B-402, whose
        // lease has ended, lists with blank tenant and lease cells.
        pick(tenancies, R.id.ddlFilter, 1);
        idle(1500);
        assertEquals("b.leaseend>=GETDATE()", prefs().getString("strTenancyStatusFilterSet", ""));
        rows = list(list);
        assertTrue(rows.contains(lots.get(0)));
        assertTrue(rows.contains("B-402||||"));

        // descending without a sort column adds no ORDER BY
        pick(tenancies, R.id.ddlSortBy, 0);
        pick(tenancies, R.id.ddlAscendDescend, 1);
        idle(1500);
        // Compared as sets, since the order may change while the rows must not.
        assertEquals(new HashSet<>(rows), new HashSet<>(list(list)));
    }

    @Test
    public void salesStatusGroupsTheLotsBySalesStatusAndOpensAGroup() throws Exception {
        SystemManager menu = withRows(mainMenu("REDSA", "ADMIN", "admin123"), "SALESSTATUS");
        SalesStatus status = (SalesStatus) open(menu, "SalesStatus", null);
        idle(1500);
        // Percentages and the available count come from the number of HQ lots in the database, so
        // the test holds whatever that count is.
        int lots = Integer.parseInt(sql("SELECT COUNT(*) FROM redlotinfo WHERE deptcode='HQ'").trim());
        Map<String, String> groups = new HashMap<>();
        for (String row : table(status.findViewById(R.id.tlTableLayout1)))
            groups.put(row.substring(0, row.indexOf('|')), row);
        String booking = caption("BOOKING"), spa = caption("SPA"), available = caption("AVAILABLE");
        assertEquals("Available", available);
        // Booking has 2 lots; with 20 lots percent gives 10.00, and 915,000.00 is the two booked
        // prices checked in the zoom, 450,000 + 465,000.
        assertEquals(booking + "|2|" + percent(2, lots) + "|915,000.00|", groups.get(booking));
        assertEquals(spa + "|1|" + percent(1, lots) + "|520,000.00|", groups.get(spa));
        assertEquals(available + "|" + (lots - 3) + "|" + percent(lots - 3, lots) + "|0.00|", groups.get(available));
        // The total's percent is matched by pattern only; its value 1,435,000.00 is 915,000 +
        // 520,000.
        assertTrue(groups.get(""), groups.get("").matches("\\|" + lots + "\\|[0-9.]+\\|1,435,000.00\\|"));

        // The chart is the first child of the piechart container; it has one slice per status with
        // its lot count as value, and three series renderers.
        GraphicalView pie = (GraphicalView) status.<ViewGroup>findViewById(R.id.piechart).getChildAt(0);
        Map<String, Double> slices = new HashMap<>();
        for (int i = 0; i < pie.getSeries().getItemCount(); i++)
            slices.put(pie.getSeries().getCategory(i), pie.getSeries().getValue(i));
        assertEquals(Map.of(booking, 2.0, spa, 1.0, available, lots - 3.0), slices);
        assertEquals(3, pie.getRenderer().getSeriesRendererCount());

        TableLayout table = status.findViewById(R.id.tlTableLayout1);
        // Clicking the heading row starts nothing; the loop then clicks the booking row, which
        // opens its zoom.
        table.getChildAt(0).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // table is rebuilt on each pass, and i lines up with the child index because both count
        // the heading as 0.
        for (int i = 1; i < table.getChildCount(); i++)
            if (table(table).get(i).startsWith(booking + "|"))
                table.getChildAt(i).performClick();
        SalesStatusZoom zoom = next(SalesStatusZoom.class);
        idle(1500);
        assertEquals("HQ - " + booking, text(zoom, R.id.tvFunctionDscp));
        assertEquals(List.of(h("lotno|name|datebook|pricesold"), "S-405|Tan Ah Kow|" + dmy(MB.minusDays(12)) + "|450,000.00",
                "S-406|Siti Aminah|" + dmy(MB.minusDays(3)) + "|465,000.00", "|||915,000.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
    }

    @Test
    public void salesStatusOpensForAUserWithoutDepartments() throws Exception {
        // With the user's department links removed, the department drop-down is empty and the
        // screen must still open.
        sql("DELETE FROM userdept WHERE usercode='ADMIN'");
        SystemManager menu = withRows(mainMenu("REDSA", "ADMIN", "admin123"), "SALESSTATUS");
        SalesStatus status = (SalesStatus) open(menu, "SalesStatus", null);
        idle(1500);
        assertEquals(0, status.<Spinner>findViewById(R.id.ddlDeptcode).getCount());
        // the heading and a total of no units
        List<String> rows = table(status.findViewById(R.id.tlTableLayout1));
        assertEquals(2, rows.size());
        // The total row holds zero units, 0.00 percent and 0.00 value; trim drops surrounding
        // spaces.
        assertEquals("|0|0.00|0.00|", rows.get(1).trim());
    }

    /**
     * Gives units over lots times 100, worked in float, to two places; 2 of 20 lots gives 10.00,
     * and 0 lots would give NaN.
     */
    private static String percent(int units, int lots) {
        return String.format("%.2f", (float) units / lots * 100);
    }

    /** A listed slip: its number, amount and date. */
    private static String slip(RecyclerView slips, int position) {
        // Measuring and laying out at 1000×2000 makes the RecyclerView bind its holders; without a
        // layout, findViewHolderForAdapterPosition returns null.
        slips.measure(0, 0);
        slips.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = slips.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tvDocnum)).getText() + " " + ((TextView) holder.itemView.findViewById(R.id.tvAmount)).getText()
                + " " + ((TextView) holder.itemView.findViewById(R.id.tvDateAdd)).getText();
    }
}
