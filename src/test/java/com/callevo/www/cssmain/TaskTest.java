/*
 * Drives the task screens end to end under Robolectric: the Inbox, Outbox and Message lists, the
 * forms they open, and the rows those forms write to the server database, read back through sql().
 * The private helpers wait on loading rather than on fixed sleeps where they can: rows() waits for
 * the progress bar to stay hidden, await() polls a condition, and views() binds every adapter row
 * so off-screen rows count too. row() and startedScreen() let a test click a list entry and then
 * see which form was launched, while choose() and submit() idle so the screens' delayed work
 * finishes before the next check.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Inbox, Outbox and Message, and the task forms they open: task entry, customer service event, work order and its task sheet. */
public class TaskTest extends AppTest {
    /**
     * Today's date in the day/month/year form that the task sheet query formats completion dates
     * into, computed once when the class loads.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    /**
     * Clears the static direct-notice value after every test, so no test starts with what an
     * earlier one left behind.
     */
    @After
    public void forget() {
        OneSignalNotificationGetSet.setIntDirectNotice(0);
    }

    @Test
    public void inboxListsFiltersAndOpensMyTasks() throws Exception {
        Inbox inbox = (Inbox) open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "TE");
        assertEquals("Inbox - Task Entry", inbox.getTitle().toString());
        // Only this area's seeded documents are compared: TE1004 comes before TE1001, and only
        // TE1001 shows the notice image.
        assertEquals(List.of("TE1004", "TE1001"), mine(rows(inbox)));
        assertNull(((ImageView) row(inbox, "TE1004").findViewById(R.id.imgNotice)).getDrawable());
        assertNotNull(((ImageView) row(inbox, "TE1001").findViewById(R.id.imgNotice)).getDrawable());
        // Status position 1 keeps TE1004 alone. Position 5 is chosen only to reload before the
        // activeness filter, which at position 1 brings TE1003 in as well.
        choose(inbox, R.id.ddlStatus, 1);
        assertEquals(List.of("TE1004"), mine(rows(inbox)));
        choose(inbox, R.id.ddlStatus, 5);
        rows(inbox);
        choose(inbox, R.id.ddlActiveness, 1);
        assertEquals(List.of("TE1004", "TE1001", "TE1003"), mine(rows(inbox)));

        // A search holding an apostrophe ends in the data table error toast, whereas a plain
        // number narrows the list to its match.
        type(inbox, R.id.txtSearch, "O'Neil");
        click(inbox, R.id.imgBtnSearch);
        await(() -> "Data table error.".equals(toast()));
        type(inbox, R.id.txtSearch, "1001");
        click(inbox, R.id.imgBtnSearch);
        assertEquals(List.of("TE1001"), mine(rows(inbox)));

        row(inbox, "TE1001").performClick();
        TaskEntry form = next(TaskEntry.class);
        // Opening the task records one notice row for ADMIN, and a form reached from the Inbox
        // hides its command buttons.
        assertEquals("1\n", sql("SELECT COUNT(*) FROM potasksnotice WHERE taskid=1001 AND usercode='ADMIN'"));
        assertEquals("Check the fire doors of block A", text(form, R.id.txtTaskdscp));
        assertEquals(View.GONE, form.findViewById(R.id.llCommandButton).getVisibility());
    }

    @Test
    public void inboxOpensTheFormOfEachDocumentType() throws Exception {
        // Seeds one ADMIN task for each approval type (LS, RQ, EC and SA), with detail rows for
        // the first three, so every Inbox type has an entry to open.
        sql("INSERT INTO potasks (taskid, taskdoc, jobdocument, usercode, assignuser, assignrole) VALUES (1031, 'LS', 'LS1031', 'MANAGER',"
                + " 'ADMIN', 1), (1032, 'RQ', 'RQ1032', 'MANAGER', 'ADMIN', 1), (1033, 'EC', 'EC1033', 'MANAGER', 'ADMIN', 1),"
                + " (1034, 'SA', 'SA1034', 'MANAGER', 'ADMIN', 1)");
        sql("INSERT INTO hrlmleavetrnx (compcode, deptcode, docno, taskid, staffid, name, leavetype, datebegin, dateend)"
                + " VALUES ('DEMOCO', 'HQ', '1031', 1031, 1, 'Ben Lim', 1, '2026-12-28', '2026-12-29')");
        sql("INSERT INTO pcsinstruct (compcode, deptcode, docno, oicrequest, datedoc, taskid) VALUES ('DEMOCO', 'HQ', '1032', 'MANAGER', '2026-12-15', 1032)");
        sql("INSERT INTO hrectrnxmain (taskid, docno, oicsubmit, compcode, deptcode) VALUES (1033, '1033', 'MANAGER', 'DEMOCO', 'HQ')");
        SystemManager menu = mainMenu("REDPM", "ADMIN", "admin123");
        // forms and documents run in parallel. The first two letters of each document pick the
        // Inbox type, so LS1031 opens the LS Inbox and must start LeaveApproval.
        Class<?>[] forms = {TaskEntry.class, RedhdCustomerService.class, WorkOrder.class, LeaveApproval.class, PurchaseApproval.class,
            ExpensesApproval.class, SalesApproval.class};
        String[] documents = {"TE1001", "CS1011", "WO1021", "LS1031", "RQ1032", "EC1033", "SA1034"};
        for (int i = 0; i < forms.length; i++) {
            Activity inbox = open(menu, "Inbox", documents[i].substring(0, 2));
            rows(inbox);
            row(inbox, documents[i]).performClick();
            assertEquals(forms[i].getName(), startedScreen());
        }
    }

    @Test
    public void outboxListsTasksIRaisedAndAddsNewOnes() throws Exception {
        SystemManager menu = mainMenu("SO", "ADMIN", "admin123");
        Outbox outbox = (Outbox) open(menu, "Outbox", "TE");
        // The Outbox lists the task ADMIN raised, and loading the list already records a notice
        // row for it before any row is clicked.
        assertEquals(List.of("TE1002"), mine(rows(outbox)));
        assertEquals("1\n", sql("SELECT COUNT(*) FROM potasksnotice WHERE taskid=1002 AND usercode='ADMIN'"));
        row(outbox, "TE1002").performClick();
        TaskEntry form = next(TaskEntry.class);
        assertEquals("Replace the lobby lights", text(form, R.id.txtTaskdscp));
        // a change leaves the counters of new entries as they are
        click(form, R.id.btnEdit);
        type(form, R.id.txtTaskdscp, "Replace the lobby and stair lights");
        click(form, R.id.btnSave);
        assertEquals("Replace the lobby and stair lights\n", sql("SELECT taskdscp FROM tmtaskmain WHERE taskid=1002"));
        assertEquals("1\t1\t1\n", sql("SELECT lastte, lastti, lasttm FROM sysconfig"));
        // a cancelled edit shows the saved text again and closes its journal entry
        click(form, R.id.btnEdit);
        type(form, R.id.txtTaskdscp, "Replace the lobby lights only");
        click(form, R.id.btnCancel);
        assertEquals("Replace the lobby and stair lights", text(form, R.id.txtTaskdscp));
        assertEquals("0\n", sql("SELECT COUNT(*) FROM requestjournal WHERE modulecode='TMTE' AND complete IS NULL"));
        // A new entry opens ready to save, and its title is TE followed by the document number, so
        // a number of 1005 would give TE1005.
        click(outbox, R.id.btnAdd);
        form = next(TaskEntry.class);
        assertTrue(form.findViewById(R.id.btnSave).isEnabled());
        assertEquals("TE" + text(form, R.id.txtDocno), text(form, R.id.txtTasktitle));

        // Adding from the WO Outbox starts WorkOrder, and adding from the LS Outbox starts
        // LeaveSubmission rather than the approval form the Inbox opens.
        outbox = (Outbox) open(menu, "Outbox", "WO");
        click(outbox, R.id.btnAdd);
        assertEquals(WorkOrder.class.getName(), startedScreen());
        outbox = (Outbox) open(menu, "Outbox", "LS");
        click(outbox, R.id.btnAdd);
        assertEquals(LeaveSubmission.class.getName(), startedScreen());
        // A lone quote in the Outbox search ends in the same data table error as in the Inbox.
        type(outbox, R.id.txtSearch, "'");
        click(outbox, R.id.imgBtnSearch);
        await(() -> "Data table error.".equals(toast()));
    }

    @Test
    public void messageListsUnreadFirstAndOpensTheTask() throws Exception {
        Message messages = (Message) open(mainMenu("SO", "ADMIN", "admin123"), "Message", null);
        // Idles just over a second so the message list has filled before it is read.
        idle(1100);
        ListView list = messages.findViewById(R.id.lvListView1);
        List<String> documents = new ArrayList<>(), unread = new ArrayList<>();
        int row = -1;
        // Each row is built from the adapter. Its document is the first word of its text, it
        // counts as unread when the ivImageView0 image is set, and the position of TE1001 is kept
        // for the click below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            String document = text(view, R.id.tvTextView1).split(" ")[0];
            documents.add(document);
            if (((ImageView) view.findViewById(R.id.ivImageView0)).getDrawable() != null)
                unread.add(document);
            row = document.equals("TE1001") ? i : row;
        }
        assertEquals(List.of("CS1011", "TE1001", "TE1004"), mine(documents));
        assertEquals(List.of("CS1011", "TE1001"), mine(unread));

        // Clicking with the row's real position opens TE1001's form, whose action zone shows the
        // message and whose opening records a read mark for ADMIN.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        TaskEntry form = next(TaskEntry.class);
        assertTrue(text(form, R.id.txtActionZone).contains("Please check the fire doors of block A"));
        assertEquals("1\n", sql("SELECT COUNT(*) FROM messageread AS r, messagelog AS m WHERE r.messageid=m.itemid AND m.taskid=1001 AND r.usercode='ADMIN'"));
        // With action 1 the date field must parse, so the word soon is refused with the Date
        // Action validation message.
        choose(form, R.id.ddlAction, 1);
        type(form, R.id.txtDateaction, "soon");
        click(form, R.id.btnSubmit);
        assertEquals("Entry not valid: Date Action", toast());
    }

    @Test
    public void taskEntryIsAddedSubmittedToAnAssigneeAndClosed() throws Exception {
        Outbox outbox = (Outbox) open(mainMenu("SO", "ADMIN", "admin123"), "Outbox", "TE");
        click(outbox, R.id.btnAdd);
        TaskEntry form = next(TaskEntry.class);
        // An empty new entry is refused, and the toast names every missing field in one line.
        click(form, R.id.btnSave);
        assertEquals("Entry not valid: Task Type Add Assignee Add Observer", toast());

        choose(form, R.id.ddlTasktype, "Repair");
        type(form, R.id.txtTaskdscp, "Fix the booster pump");
        choose(form, R.id.ddlCode1, "Block B");
        choose(form, R.id.ddlAssignee, "MANAGER");
        choose(form, R.id.ddlAction, 1);
        type(form, R.id.txtDateaction, "24/12/2026");
        type(form, R.id.txtMessage, "The pump is noisy");
        click(form, R.id.btnSave);
        // The new task id is found through its unique description, then used in each check below.
        String taskid = sql("SELECT taskid FROM tmtaskmain WHERE taskdscp='Fix the booster pump'").trim();
        // The typed day is stored as midnight at a +08:00 offset in both the task and its
        // assignment row, and the message log records it as its action text.
        assertEquals("1\tRepair\tBlock B\t2026-12-24T00:00:00+08:00\tfalse\n",
                sql("SELECT status, tasktype, code1, datetarget, taskclose FROM tmtaskmain WHERE taskid=" + taskid));
        assertEquals("ADMIN\tMANAGER\t1\t2026-12-24T00:00:00+08:00\n",
                sql("SELECT usercode, assignuser, assignrole, datetarget FROM potasks WHERE taskdoc='TE' AND taskid=" + taskid));
        assertEquals("MANAGER\tTarget Date 24/12/2026\tThe pump is noisy\n", sql("SELECT receiver, action, message FROM messagelog WHERE taskid=" + taskid));
        assertEquals("Assignee(1)", text(form, R.id.tvAssignee));

        // Submitting with an observer chosen adds it to the observer count.
        choose(form, R.id.ddlObserver, "CLERK");
        click(form, R.id.btnSubmit);
        assertEquals("Observer(1)", text(form, R.id.tvObserver));
        ListView assignees = form.findViewById(R.id.lvAssignee);
        // Clicking the assignee row raises a dialog. Confirming it leaves potasks with one row,
        // CLERK in role 2, so the MANAGER assignment is gone.
        assignees.performItemClick(assignees.getAdapter().getView(0, null, assignees), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("CLERK\t2\n", sql("SELECT assignuser, assignrole FROM potasks WHERE taskid=" + taskid));

        // Action 2 makes the close box visible. Ticking it sets the task's status to 2 and closes
        // both the task and its assignment.
        choose(form, R.id.ddlAction, 2);
        click(form, R.id.btnSubmit);
        CheckBox close = form.findViewById(R.id.cbxTaskclose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("2\ttrue\n", sql("SELECT status, taskclose FROM tmtaskmain WHERE taskid=" + taskid));
        assertEquals("true\n", sql("SELECT taskclose FROM potasks WHERE taskid=" + taskid));
    }

    @Test
    public void customerServiceEventIsChangedCompletedRedirectedAndClosed() throws Exception {
        // Submitting with only a message is refused because the event type, severity and priority
        // are still empty.
        RedhdCustomerService form = event("CS1011");
        type(form, R.id.txtMessage, "Seal replaced");
        click(form, R.id.btnSubmit);
        idle(1100);
        assertEquals("Entry not valid: Event Type Severity Priority", toast());

        classifyLeak(form);
        // Action 2 ticks the redirect box by itself, so the completed job passes back to MANAGER
        // as a new assignment.
        choose(form, R.id.ddlAction, 2);
        assertTrue(form.<CheckBox>findViewById(R.id.cbxRedirectTask).isChecked());
        click(form, R.id.btnSubmit);
        idle(1100);
        // Submitting stores the classification, status 2 and today at midnight +08:00 as the
        // completion date. ADMIN's assignment closes, and a new open one for MANAGER follows it by
        // itemid.
        assertEquals("Leak\t2\t3\t2\t" + LocalDate.now() + "T00:00:00+08:00\n",
                sql("SELECT eventtype, severity, priority, status, datecomplete FROM redhdeventmain WHERE taskid=1011"));
        assertEquals("MANAGER\tADMIN\ttrue\tLeak\nMANAGER\tMANAGER\tfalse\tLeak\n",
                sql("SELECT usercode, assignuser, taskclose, jobtitle FROM potasks WHERE taskid=1011 ORDER BY itemid"));
        // The sender is the department and user, HQ ADMIN, and the submit also completes one
        // Submit entry in ADMIN's request journal.
        assertEquals("HQ ADMIN\tMANAGER\tJob Completed\tSeal replaced\n",
                sql("SELECT sender, receiver, action, message FROM messagelog WHERE taskid=1011 AND sender='HQ ADMIN'"));
        assertEquals("1\n", sql("SELECT COUNT(*) FROM requestjournal WHERE usercode='ADMIN' AND editmode='Submit' AND complete IS NOT NULL"));

        // Closing the event closes every assignment row of the task too.
        form.findViewById(R.id.cbxEventclose).performClick();
        assertEquals("true\n", sql("SELECT eventclose FROM redhdeventmain WHERE taskid=1011"));
        assertEquals("true\ntrue\n", sql("SELECT taskclose FROM potasks WHERE taskid=1011"));
    }

    /** The event's handler finds it cannot be resolved: the event and its message log record that. */
    @Test
    public void customerServiceEventIsMarkedUnresolvable() throws Exception {
        RedhdCustomerService form = event("CS1011");
        classifyLeak(form);
        choose(form, R.id.ddlAction, 4);
        click(form, R.id.btnSubmit);
        idle(1100);
        assertEquals("4\n", sql("SELECT status FROM redhdeventmain WHERE taskid=1011"));
        assertEquals("MANAGER\tUnresolvable\n", sql("SELECT receiver, action FROM messagelog WHERE taskid=1011 AND sender='HQ ADMIN'"));
    }

    @Test
    public void workOrderIsAddedSavedAndSubmitted() throws Exception {
        Outbox outbox = (Outbox) open(mainMenu("REDPM", "ADMIN", "admin123"), "Outbox", "WO");
        click(outbox, R.id.btnAdd);
        WorkOrder form = next(WorkOrder.class);
        // The form loads its lists after opening, so the test idles briefly; submit() then waits a
        // second for each button's work.
        idle(300);
        submit(form, R.id.btnSave);
        // Nothing is filled in yet, so saving lists the missing event type, assignee and observer.
        assertEquals("Entry not valid: Event Type Add Assignee Add Observer", toast());

        choose(form, R.id.ddlDeptcode, "HQ");
        choose(form, R.id.ddlLotno, "A-01-01");
        type(form, R.id.txtContactname, "Mr Tan");
        choose(form, R.id.ddlEventtype, "Noise");
        type(form, R.id.txtEventdscp, "Pump humming at night");
        choose(form, R.id.ddlDefectcode, "Wiring");
        choose(form, R.id.ddlAssignee, "MANAGER");
        choose(form, R.id.ddlAction, 1);
        type(form, R.id.txtDateaction, "24/12/2026");
        type(form, R.id.txtMessage, "Please check tonight");
        submit(form, R.id.btnSave);
        // The new order is found by its description. The tab split gives its taskid and then its
        // docno, which the form shows.
        String[] order = sql("SELECT taskid, docno FROM redworkordermain WHERE eventdscp='Pump humming at night'").trim().split("\t");
        assertEquals(order[1], text(form, R.id.txtDocno));
        // Severity 3, priority 2 and status 1 are set without the test choosing them, and ADMIN is
        // recorded as the user who added the order.
        assertEquals("A-01-01\tNoise\tWiring\t3\t2\t1\t2026-12-24T00:00:00+08:00\tADMIN\n", sql("SELECT lotno, eventtype, defectcode,"
                + " severity, priority, status, datetargetorg, oicadd FROM redworkordermain WHERE taskid=" + order[0]));
        // The assignment's job document is WO followed by the docno, so a docno of 1022 would give
        // WO1022.
        assertEquals("WO" + order[1] + "\tADMIN\tMANAGER\t1\t2026-12-24T00:00:00+08:00\n",
                sql("SELECT jobdocument, usercode, assignuser, assignrole, datetarget FROM potasks WHERE taskid=" + order[0]));
        assertEquals("HQ ADMIN\tMANAGER\tAdd Assignee\tTarget Date 24/12/2026\tPlease check tonight\n",
                sql("SELECT sender, receiver, header, action, message FROM messagelog WHERE taskid=" + order[0]));
        assertEquals("Assignee(1) MANAGER", text(form, R.id.tvAssignee));

        click(form, R.id.btnEdit);
        type(form, R.id.txtEventdscp, "Pump humming every night");
        submit(form, R.id.btnSave);
        assertEquals("Pump humming every night\n", sql("SELECT eventdscp FROM redworkordermain WHERE taskid=" + order[0]));
        // Adding CLERK as observer a second time is refused with the toast that the assignee
        // exists.
        choose(form, R.id.ddlObserver, "CLERK");
        submit(form, R.id.btnSubmit);
        assertEquals("Observer(1) CLERK", text(form, R.id.tvObserver));
        choose(form, R.id.ddlObserver, "CLERK");
        submit(form, R.id.btnSubmit);
        assertEquals("The assignee exists.", toast());
    }

    /** On a phone's screen: the task sheet checks the switches of its rows on screen. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void workOrderFromTheInboxIsScheduledAndCompletedOnItsTaskSheet() throws Exception {
        Inbox inbox = (Inbox) open(mainMenu("REDPM", "ADMIN", "admin123"), "Inbox", "WO");
        rows(inbox);
        row(inbox, "WO1021").performClick();
        WorkOrder form = next(WorkOrder.class);
        idle(300);
        // Opened from the Inbox, the form hides its command buttons, and the schedule shows a dash
        // until a target date is submitted.
        assertEquals(View.GONE, form.findViewById(R.id.llCommandButton).getVisibility());
        assertEquals("ADMIN: -", text(form, R.id.txtSchedule));
        choose(form, R.id.ddlAction, 1);
        type(form, R.id.txtDateaction, "24/12/2026");
        submit(form, R.id.btnSubmit);
        assertEquals("ADMIN: 24/12/2026", text(form, R.id.txtSchedule));
        assertEquals("1\t2026-12-24T00:00:00+08:00\n", sql("SELECT status, datetargetorg FROM redworkordermain WHERE taskid=1021"));

        click(form, R.id.btnTaskSheet);
        WorkOrderTaskSheet sheet = next(WorkOrderTaskSheet.class);
        // The task code list fills in the background, and saving before a code is chosen is
        // refused.
        await(() -> sheet.<Spinner>findViewById(R.id.ddlADDTaskShee).getAdapter() != null);
        click(sheet, R.id.btnADDSave);
        assertEquals("Please select task code.", toast());
        choose(sheet, R.id.ddlADDTaskShee, "TS-AIRCON");
        click(sheet, R.id.btnADDSave);
        await(() -> "New task saved.".equals(toast()));
        // The form is started again with its own intent, so the task sheet reopens listing the
        // three rows of the saved task code.
        form = start(WorkOrder.class, form.getIntent());
        idle(300);
        click(form, R.id.btnTaskSheet);
        WorkOrderTaskSheet items = next(WorkOrderTaskSheet.class);
        await(() -> items.<RecyclerView>findViewById(R.id.rcListing).getChildCount() == 3);
        // Completing the order is refused while the sheet still has unticked rows.
        click(items, R.id.btnCompleteOrder);
        assertEquals("Please complete task sheet.", toast());
        // a tick holds when its row is bound again, as when it scrolls back into view
        click(items, R.id.btnEdit);
        RecyclerView sheetRows = items.findViewById(R.id.rcListing);
        sheetRows.getChildAt(0).findViewById(R.id.swSwitch).performClick();
        sheetRows.getAdapter().notifyItemChanged(0);
        idle(1000);
        Switch first = sheetRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swSwitch);
        assertTrue(first.isChecked());
        // Unticks the first row again, so the three clicks below leave all three rows ticked.
        first.performClick();
        tick(items, 0, 1, 2);
        // Unticking row 2 and saving leaves two completion dates, both today. Ticking it again
        // lets the order complete with status 2.
        tick(items, 2);
        assertEquals(TODAY + "\n" + TODAY + "\n", sql("SELECT FORMATDATETIME(datecomplete, 'dd/MM/yyyy') FROM csstaskitem WHERE taskid=1021"));
        tick(items, 2);
        click(items, R.id.btnCompleteOrder);
        await(() -> "Work order job completed.".equals(toast()));
        assertEquals("2\n", sql("SELECT status FROM redworkordermain WHERE taskid=1021"));
        // Reopened, the schedule counts done rows against all rows of the task code, here 3 of 3.
        form = start(WorkOrder.class, form.getIntent());
        idle(300);
        assertEquals("TS-AIRCON: 3/3", text(form, R.id.txtSchedule));
    }

    @Test
    public void pushNotificationOpensItsTask() throws Exception {
        mainMenu("REDPM", "ADMIN", "admin123");
        // A notification of the unknown class XX opens nothing. WO and CS notifications carrying
        // the itemid of their assignment row open their form.
        notificationOpened("XX", "1021", "1");
        assertNull(startedScreen());
        notificationOpened("WO", "1021", sql("SELECT itemid FROM potasks WHERE jobdocument='WO1021'").trim());
        WorkOrder order = next(WorkOrder.class);
        idle(300);
        assertEquals("1021", text(order, R.id.txtDocno));
        // Unlike the Inbox route, a form opened from a notification shows its command buttons.
        assertEquals(View.VISIBLE, order.findViewById(R.id.llCommandButton).getVisibility());
        notificationOpened("CS", "1011", sql("SELECT itemid FROM potasks WHERE jobdocument='CS1011'").trim());
        RedhdCustomerService event = next(RedhdCustomerService.class);
        idle(300);
        assertEquals("Water leaking at the car park ramp", text(event, R.id.txtEventdscp));
    }

    @Test
    public void lostConnectionShowsTheDisconnectDialogUntilTheServerAnswers() throws Exception {
        SystemManager menu = mainMenu("SO", "ADMIN", "admin123");
        // Keeps the current network and web service so both can be put back once the disconnect
        // has been seen.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        String webservice = prefs().getString("strWebservice", "");
        // With no active network and the web service moved to port 1 (host:8080/ becomes host:1/,
        // for instance), opening the Inbox shows the DisconnectDialog and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        prefs().edit().putString("strWebservice", webservice.replaceAll(":\\d+/", ":1/")).commit();
        open(menu, "Inbox", "TE");
        await(() -> ShadowDialog.getLatestDialog() instanceof DisconnectDialog && ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(500);
        assertNull(startedScreen());
        // Restoring both lets the server answer: the dialog closes and the Inbox it held back is
        // started.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        prefs().edit().putString("strWebservice", webservice).commit();
        await(() -> Inbox.class.getName().equals(startedScreen()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // ReconnectActivity is given Outbox as its activity extra, and the test idles over ten
        // seconds before the Outbox start appears.
        start(ReconnectActivity.class, new Intent().putExtra("activity", "Outbox"));
        idle(10500);
        assertEquals(Outbox.class.getName(), startedScreen());
    }

    /** A customer-service event opened from ADMIN's Inbox. */
    private static RedhdCustomerService event(String document) throws Exception {
        // Opens the CS Inbox under the REDPM series, waits for its rows and clicks the document,
        // then idles so the form's lists can load.
        Inbox inbox = (Inbox) open(mainMenu("REDPM", "ADMIN", "admin123"), "Inbox", "CS");
        rows(inbox);
        row(inbox, document).performClick();
        RedhdCustomerService form = next(RedhdCustomerService.class);
        idle(300);
        return form;
    }

    /** Classifies the event as a pipe leak of severity 2 and priority 3. */
    private static void classifyLeak(RedhdCustomerService form) {
        choose(form, R.id.ddlEventtype, "Leak");
        // Positions 2 and 3 match the severity and priority values stored, as the submit checks
        // show.
        choose(form, R.id.ddlSeverity, 2);
        choose(form, R.id.ddlPriority, 3);
        choose(form, R.id.ddlDefectcode, "Pipe");
    }

    /** The job documents of this area's demo data (1000-1999), in their order. */
    private static List<String> mine(List<String> documents) {
        // Filters in place, so the list passed in must be mutable. A match needs two capitals then
        // four digits starting with 1, so TE1004 stays while TE2004 or TE10040 go.
        documents.removeIf(document -> !document.matches("[A-Z]{2}1\\d{3}"));
        return documents;
    }

    /** Waits, letting background work and the main looper run, until the condition holds. */
    private static void await(BooleanSupplier done) throws Exception {
        // Checks once before waiting, then polls up to 1000 times with a 10 ms sleep and a 10 ms
        // idle each time. The test therefore fails with timed out after roughly ten seconds or
        // more.
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            idle(10);
            met = done.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** The job documents the Inbox or Outbox lists once its loading is over. */
    private static List<String> rows(Activity list) throws Exception {
        View progress = list.findViewById(R.id.pbProgressBar);
        // Loading counts as over once the progress bar has been hidden on 10 checks in a row. A
        // visible bar resets the count, and after 1000 checks the rows are read regardless.
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
            Thread.sleep(10);
            idle(10);
            quiet = progress.getVisibility() == View.VISIBLE ? 0 : quiet + 1;
        }
        List<String> documents = new ArrayList<>();
        for (View row : views(list))
            documents.add(((TextView) row.findViewById(R.id.tvJobDocument)).getText().toString());
        return documents;
    }

    /** The rows of the Inbox or Outbox list as its adapter makes them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<View> views(Activity list) {
        // A holder is created and bound for every adapter position instead of reading attached
        // children, so rows beyond the screen are included; a missing adapter gives an empty list.
        // Raw types are used because the adapter's holder type is unknown here.
        RecyclerView listing = list.findViewById(R.id.rcListing);
        RecyclerView.Adapter adapter = listing.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(listing, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The row of a job document in the Inbox or Outbox (its surface, which takes the click). */
    private static View row(Activity list, String document) {
        // Each row root is a SwipeLayout, and the whole document text must match. A document not
        // listed fails with no row plus its name.
        for (View row : views(list))
            if (((TextView) row.findViewById(R.id.tvJobDocument)).getText().toString().equals(document))
                return ((SwipeLayout) row).getSurfaceView();
        throw new AssertionError("no row " + document);
    }

    /** The class of the screen started last, without starting it. */
    private static String startedScreen() {
        // getNextStartedActivity removes the intent it returns, so each launch is reported once,
        // and the result is null when no launch is waiting.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks a button whose work the screen starts a second later. */
    private static void submit(Activity screen, int id) {
        click(screen, id);
        idle(1000);
    }

    /** Ticks or unticks items of the task sheet and saves it. */
    private static void tick(WorkOrderTaskSheet sheet, int... items) throws Exception {
        // getChildAt counts only rows attached on screen, so item numbers match adapter positions
        // only while the list sits at its top. After saving, the helper waits for the latest
        // dialog to close and the progress bar to be gone.
        click(sheet, R.id.btnEdit);
        for (int item : items)
            sheet.<RecyclerView>findViewById(R.id.rcListing).getChildAt(item).findViewById(R.id.swSwitch).performClick();
        click(sheet, R.id.btnSave);
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && sheet.findViewById(R.id.pbProgressBar).getVisibility() == View.GONE);
        idle(200);
    }

    private static void notificationOpened(String type, String taskid, String itemid) throws Exception {
        // Builds an opened-action result carrying class, taskid and itemid as additional data and
        // hands it to OneSignal.notificationOpened, so the open path runs without a real push.
        // Idling 200 ms afterwards lets any started screen be recorded.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("class", type).put("taskid", taskid).put("itemid", itemid);
        OneSignal.notificationOpened(result);
        idle(200);
    }

    private static String text(View view, int id) {
        return view.<TextView>findViewById(id).getText().toString();
    }

    private static void choose(Activity screen, int id, String value) {
        // subSpinnerFindItemByValue gives the position of the value, and a negative position fails
        // the test with the value as its message.
        int position = SystemProcedure.subSpinnerFindItemByValue(screen.findViewById(id), value);
        assertTrue(value, position >= 0);
        choose(screen, id, position);
    }

    private static void choose(Activity screen, int id, int position) {
        // Idles 100 ms after selecting, so work the selection sets off on the main looper can run
        // before the next step.
        screen.<Spinner>findViewById(id).setSelection(position);
        idle(100);
    }
}
