/*
 * Drives the leave screens under Robolectric against the seeded database. It uses AppTest's
 * helpers and ApprovalTest's static task helpers to log in, open the Inbox or Outbox filtered to
 * LS documents, press buttons and read views. Each test checks both what the screen shows and the
 * rows its actions leave in the leave, task and message tables. Those rows come back through sql
 * as tab-separated columns, one newline per row. The private helpers at the end set dates through
 * the real date picker dialog and read cells of the TableLayout grids by row and column.
 */
package com.callevo.www.cssmain;

import static com.callevo.www.cssmain.ApprovalTest.openTask;
import static com.callevo.www.cssmain.ApprovalTest.press;
import static com.callevo.www.cssmain.ApprovalTest.rows;
import static com.callevo.www.cssmain.ApprovalTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Leave: approving it from the Inbox, applying for it from the Outbox, changing and voiding it, the leave calendar. */
public class LeaveTest extends AppTest {
    /**
     * Read once when the class loads; the Outbox and calendar tests derive every date from it, so
     * withMonth and withDayOfMonth stay in the year of the run.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void approverSeesTheBalanceAndTheTeamAndApproves() throws Exception {
        // The cast holds only if the task opened from the Inbox list, matched by its job document
        // text, starts the approval screen.
        LeaveApproval leave = (LeaveApproval) openTask(open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "LS"), "DEMOCO LEAVE-SUB LS002016");
        assertEquals("Chong Wei", text(leave, R.id.txtName));
        assertEquals("2.00", text(leave, R.id.txtLeavedays));
        // entitlement 12 a year, pro-rata by quarter to July, 2 carried forward of which 1 expired unused, 1 added, 1 taken
        assertEquals(List.of("12.00", "9.00", "2.00", "1.00", "1.00", "10.00"), Arrays.asList(text(leave, R.id.txtYearlyEntitlement),
                text(leave, R.id.txtPeriodProrata), text(leave, R.id.txtLeaveCarryForward), text(leave, R.id.txtLeaveAddition),
                text(leave, R.id.txtLeaveUtilized), text(leave, R.id.txtAvailableBalance)));
        TableLayout team = leave.findViewById(R.id.tlTableLayout1);
        // The team table fills in after the screen opens, so the test waits for its four rows and
        // for row 3, cell 2 to read AL before comparing.
        waitFor(() -> team.getChildCount() == 4 && text(team, 3, 2).equals("AL"));
        // from the day before the leave: Chong's two days (this leave) and Ben's approved two days
        assertEquals(List.of("Alice Tan" + "|".repeat(14), "Ben Lim||||AL|AL" + "|".repeat(9), "Chong Wei||AL|AL" + "|".repeat(11)),
                rows(leave, R.id.tlTableLayout1));

        // Rejecting while the message box is empty brings up the validation toast rather than
        // changing the stage.
        press(leave, R.id.btnReject);
        assertEquals("Entry not valid:Message", toast());

        type(leave, R.id.txtMessage, "Enjoy the wedding");
        press(leave, R.id.btnApprove);
        assertEquals("Approved", leave.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        // After approval the leave row is at task stage 3 with status 2 and the approver in
        // oicapprove; a task stays open for CLERK and the message log records the approval with
        // the typed message.
        assertEquals("3\t2\tADMIN\n", sql("SELECT taskstage, status, oicapprove FROM hrlmleavetrnx WHERE taskid=2046"));
        assertEquals("CLERK\tfalse\n", sql("SELECT usercode, taskclose FROM potasks WHERE taskid=2046 AND assignuser='CLERK'"));
        assertEquals("ADMIN\tCLERK\tApproved\tEnjoy the wedding\n", sql("SELECT sender, receiver, action, message FROM messagelog WHERE taskid=2046"));

        leave.onBackPressed();
        // Back in the Inbox, the next LS task is a medical leave with its own 14-day entitlement
        // and nothing used yet.
        LeaveApproval medical = (LeaveApproval) openTask(next(Inbox.class), "DEMOCO LEAVE-SUB LS002017");
        assertEquals(List.of("14.00", "0.00", "14.00"), Arrays.asList(text(medical, R.id.txtYearlyEntitlement),
                text(medical, R.id.txtLeaveUtilized), text(medical, R.id.txtAvailableBalance)));
        // The clinical info button toggles editing: the first click unlocks the fields, the second
        // tries to save and is refused while the certificate number is empty, and the third saves
        // and locks them again.
        click(medical, R.id.btnClinicalInfoEdit);
        type(medical, R.id.txtClinicname, "Klinik Mediviron");
        click(medical, R.id.btnClinicalInfoEdit);
        assertEquals("Entry not valid: Medical Cert No", toast());
        type(medical, R.id.txtMedicalcertno, "MC-88123");
        click(medical, R.id.btnClinicalInfoEdit);
        assertFalse(medical.findViewById(R.id.txtClinicname).isEnabled());
        assertEquals("Klinik Mediviron\tMC-88123\n", sql("SELECT clinicname, medicalcertno FROM hrlmleavetrnx WHERE taskid=2047"));
    }

    @Test
    public void employeeAppliesForLeaveFromTheOutbox() throws Exception {
        // Copies each type 1 row of staff 2001 as a type 2 row of 3 days with the same entry date;
        // the 3.00 addition checked later comes from this.
        sql("INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays) SELECT staffid, dateentry, 2, 3 FROM hrlmannualleave"
                + " WHERE staffid=2001 AND inputtype=1");
        Activity outbox = open(mainMenu("SO", "ADMIN", "admin123"), "Outbox", "LS");
        click(outbox, R.id.btnAdd);
        LeaveSubmission form = next(LeaveSubmission.class);
        // The short idle lets the new form finish loading before its name box is read.
        idle(300);
        assertEquals("Alice Tan", text(form, R.id.txtName));

        // Submitting with no dates fails validation, and one toast names both date fields.
        press(form, R.id.btnSubmit);
        assertEquals("Entry not valid: Date Begin Date End", toast());

        pick(form, R.id.ddlLeavetype, 1);
        // 3 days carried forward and 2 taken by the end of March: after March the third has expired
        pickDate(form, R.id.btnDatebegin, TODAY.withMonth(6).withDayOfMonth(1));
        assertEquals(FinanceTest.caption("EXPIRED"), text(form, R.id.txtLeaveCarryForward));
        // The first Monday on or after 9 March of the run's year; ending two days later makes a
        // Monday-to-Wednesday application, which the 3 leave days confirm.
        LocalDate monday = TODAY.withMonth(3).withDayOfMonth(9).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        pickDate(form, R.id.btnDatebegin, monday);
        pickDate(form, R.id.btnDateend, monday.plusDays(2));
        // by the end of March: 6 of 24 days, 3 carried forward, 3 added, 5 taken (an approved and two rejected applications)
        assertEquals(List.of("3", "24.00", "6.00", "3.00", "3.00", "5.00", "7.00"), Arrays.asList(text(form, R.id.txtLeavedays),
                text(form, R.id.txtYearlyEntitlement), text(form, R.id.txtPeriodProrata), text(form, R.id.txtLeaveCarryForward),
                text(form, R.id.txtLeaveAddition), text(form, R.id.txtLeaveUtilized), text(form, R.id.txtAvailableBalance)));
        type(form, R.id.txtRemarks, "Trip to Sabah");
        // A successful submit numbers the document LS000002, sets the stage to Submitted and
        // writes the row with task id 2, whose open task goes to MANAGER.
        press(form, R.id.btnSubmit);
        assertEquals("Leave request has been upload successfully.", toast());
        assertEquals("LS000002", text(form, R.id.txtDocno));
        assertEquals("Submitted", form.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        // Dates come back from sql in ISO form with a +08:00 offset, so the expected text is the
        // picked date, midnight and that offset.
        assertEquals(monday + "T00:00:00+08:00\t3.00\tTrip to Sabah\t1\t2\n",
                sql("SELECT datebegin, leavedays, remarks, taskstage, taskid FROM hrlmleavetrnx WHERE docno='LS000002' AND staffid=2001"));
        assertEquals("ADMIN\tMANAGER\tfalse\n", sql("SELECT usercode, assignuser, taskclose FROM potasks WHERE taskid=2 AND taskdoc='LS'"));

        form.onBackPressed();
        // Once submitted, the leave opens from the Outbox in the approval screen rather than the
        // application form.
        assertEquals(LeaveApproval.class, openTask(next(Outbox.class), "DEMOCO LEAVE-SUB LS000002").getClass());
    }

    @Test
    public void employeeVoidsAndChangesRejectedLeave() throws Exception {
        SystemManager menu = mainMenu("SO", "ADMIN", "admin123");
        LeaveSubmission form = edit(open(menu, "Outbox", "LS"), "DEMOCO LEAVE-SUB LS002013");
        // This application can still be voided; voiding shows Void in the stage drop-down and
        // leaves the row at stage 6, status 3 with a void date.
        assertTrue(form.findViewById(R.id.btnVoid).isEnabled());
        press(form, R.id.btnVoid);
        assertEquals("Void", form.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        assertEquals("6\t3\t1\n", sql("SELECT taskstage, status, COUNT(datevoid) FROM hrlmleavetrnx WHERE taskid=2043 GROUP BY taskstage, status"));

        // A second application is edited, first to the begin date already taken by task 2041,
        // which the submit refuses with the date-conflict toast.
        form = edit(open(menu, "Outbox", "LS"), "DEMOCO LEAVE-SUB LS002012");
        press(form, R.id.btnEdit);
        // substring(0, 10) keeps the yyyy-MM-dd part of the returned timestamp so LocalDate.parse
        // can read it.
        LocalDate taken = LocalDate.parse(sql("SELECT datebegin FROM hrlmleavetrnx WHERE taskid=2041").substring(0, 10));
        pickDate(form, R.id.btnDatebegin, taken);
        press(form, R.id.btnSubmit);
        assertEquals("Error: Date Conflit", toast());

        // Two days after the application's own begin, ending a day later, gives 2 days; the
        // resubmit moves the same row back to stage 1 and reopens one task for MANAGER.
        LocalDate wednesday = LocalDate.parse(sql("SELECT datebegin FROM hrlmleavetrnx WHERE taskid=2042").substring(0, 10)).plusDays(2);
        pickDate(form, R.id.btnDatebegin, wednesday);
        pickDate(form, R.id.btnDateend, wednesday.plusDays(1));
        press(form, R.id.btnSubmit);
        assertEquals("Leave request has been upload successfully.", toast());
        assertEquals("Submitted", form.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        assertEquals(wednesday + "T00:00:00+08:00\t2.00\t1\n", sql("SELECT datebegin, leavedays, taskstage FROM hrlmleavetrnx WHERE taskid=2042"));
        assertEquals("1\n", sql("SELECT COUNT(*) FROM potasks WHERE taskid=2042 AND assignuser='MANAGER' AND taskclose=0"));
    }

    @Test
    public void leaveCalendarShowsWhoIsAwayByDepartment() throws Exception {
        // The menu row's fourth cell holds an on-leave count that appears after the menu opens, so
        // the test waits for it.
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "LEAVECALENDAR");
        // on leave today: Chong (medical leave) and Dina (operations)
        waitFor(() -> ((TextView) menuRow(menu, "LeaveCalendar", null).getChildAt(3)).getText().toString().equals("2"));

        LeaveCalendar calendar = (LeaveCalendar) open(menu, "LeaveCalendar", null);
        idle(300);
        // Row 0 of the grid is the heading of days as day/month starting from yesterday; each
        // later row starts with a staff name.
        TableLayout grid = calendar.findViewById(R.id.tlTableLayout1);
        assertEquals(List.of("Alice Tan", "Ben Lim", "Chong Wei", "Dina Rahman"), names(grid));
        assertEquals(day(TODAY.minusDays(1)), text(grid, 0, 1));
        // Cell 1 is yesterday, so cells 2 and 3 of row 3 are today and tomorrow.
        assertEquals("MC|MC", text(grid, 3, 2) + "|" + text(grid, 3, 3));
        assertTrue(rows(calendar, R.id.tlTableLayout1).get(3).contains("AL"));

        // Choosing the first department narrows the grid; the long idle covers the screen's
        // delayed reload.
        pick(calendar, R.id.ddlDeptcode, 1);
        idle(1100);
        assertEquals(List.of("Alice Tan", "Ben Lim", "Chong Wei"), names(grid));
        click(calendar, R.id.btnNextPage);
        idle(1100);
        // The next page moves the window 14 days, so its first day is yesterday + 14 = today + 13.
        assertEquals(day(TODAY.plusDays(13)), text(grid, 0, 1));
        // Keeps paging, at most 30 times, until the screen reports the working calendar has run
        // out; the assertion after the loop fails if it never does.
        for (int i = 0; i < 30 && !"The working calendar is not set for these dates.".equals(toast()); i++) {
            click(calendar, R.id.btnNextPage);
            idle(1100);
        }
        assertEquals("The working calendar is not set for these dates.", toast());

        calendar.onBackPressed();
        // A newly started main menu loads its count again, and the test waits for it to read 1
        // this time.
        SystemManager again = start(SystemManager.class, new Intent());
        waitFor(() -> ((TextView) menuRow(again, "LeaveCalendar", null).getChildAt(3)).getText().toString().equals("1"));
    }

    /** Opens the leave from the Outbox and its application form. */
    private static LeaveSubmission edit(Activity outbox, String jobdocument) throws Exception {
        click(openTask(outbox, jobdocument), R.id.btnEdit);
        LeaveSubmission form = next(LeaveSubmission.class);
        // The idle lets the form load before the caller reads or changes it.
        idle(300);
        return form;
    }

    /**
     * Clicks the date button, sets the picker with a zero-based month (June is 5), confirms with
     * the positive button and idles so the screen can update its fields.
     */
    private static void pickDate(Activity form, int button, LocalDate date) {
        click(form, button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Both indexes are zero-based; row 0 is the heading and cell 0 the name column.
     */
    private static String text(TableLayout table, int row, int cell) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(cell)).getText().toString();
    }

    /**
     * Collects cell 0 of every row after the heading, which gives the staff names in grid order.
     */
    private static List<String> names(TableLayout grid) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < grid.getChildCount(); i++)
            names.add(text(grid, i, 0));
        return names;
    }

    /**
     * Matches the grid heading's day/month form without padding, so the ninth of March becomes
     * 9/3.
     */
    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("d/M"));
    }
}
