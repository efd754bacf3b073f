/*
 * Runs each finance screen from a main menu set up for one company, user and set of dashboard
 * rows. It reads what the screen shows back as '|'-joined strings and compares them with the demo
 * data. list and table flatten a ListView's HashMap items or a TableLayout's TextViews into rows,
 * and h builds header rows from the same captions the screens use. Dates come from MB and today,
 * so the expectations hold in any month. Most tests open a screen, wait, read it, change a
 * spinner, read it again, then click a row and check the zoom screen that starts.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The finance dashboards and their detail screens (the general ledger for SO, the department's ledger for REDPM), the
 * system journal and the main menu's counts, driven from the main menu.
 */
public class FinanceTest extends AppTest {
    /** The first day of this month, from which the demo data's dates are counted. */
    static final LocalDate MB = LocalDate.now().withDayOfMonth(1);

    @Test
    public void accountsPayableSummaryListsCreditorsAndKeepsTheListOnBack() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "ACCOUNTSPAYABLESUMMARY");
        // openKept keeps the ActivityController rather than only the activity, because the
        // back-navigation check below must pause and resume this screen around the zoom.
        ActivityController<AccountsPayableSummary> screen = openKept(menu, AccountsPayableSummary.class);
        ListView list = screen.get().findViewById(R.id.lvListView1);
        idle(1500);
        // Header, one row per creditor with its days counted from its oldest open document, then a
        // total row whose leading cells are empty: 1,650.00 + 1,800.00 = 3,450.00.
        assertEquals(List.of(h("acctno|acctname|days|amount"), "4401|Gamma Supplies Sdn Bhd|" + days(MB.minusDays(50)) + "|1,650.00",
                "4402|Delta Services|" + days(MB.minusDays(35)) + "|1,800.00", "|||3,450.00"), list(list));

        // Sort position 4 with order position 1 puts 4402 (1,800.00) ahead of 4401 (1,650.00);
        // only the account number and name prefix of each row is compared.
        pick(screen.get(), R.id.ddlSortBy, 4);
        pick(screen.get(), R.id.ddlAscendDescend, 1);
        idle(1500);
        List<String> sorted = list(list);
        assertEquals("4402|Delta Services", sorted.get(1).substring(0, 19));
        assertEquals("4401|Gamma Supplies Sdn Bhd", sorted.get(2).substring(0, 27));

        // Row 3 is the total row, so clicking it must start no activity.
        clickRow(list, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After the sort, row 2 is account 4401, so its zoom opens.
        clickRow(list, 2);
        AccountsPayableSummaryZoom zoom = next(AccountsPayableSummaryZoom.class);
        // The summary is paused while the zoom is in front, so resume below can check that the
        // sorted rows and the sort spinner outlive it.
        screen.pause();
        idle(1500);
        assertEquals("4401 - Gamma Supplies Sdn Bhd", text(zoom, R.id.tvFunctionDscp));
        // The zoom's lines add up to the creditor's summary amount: 1,200.00 + 450.00 = 1,650.00.
        assertEquals(List.of(h("datetrnx|docno|itemdscp|balance"), dmy(MB.minusDays(50)) + "|PI4001|Office supplies|1,200.00",
                dmy(MB.minusDays(10)) + "|PI4002|Printer toner|450.00", "|||1,650.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
        assertEquals("600.00", text(zoom, R.id.tvUnallocate));
        // Nett due is the balance less the unallocated amount: 1,650.00 − 600.00 = 1,050.00.
        assertEquals("1,050.00", text(zoom, R.id.tvNettDue));

        // Back must finish only the zoom; the summary then still lists the rows in the sorted
        // order, not its default one.
        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
        screen.resume();
        idle(1500);
        assertEquals(sorted, list(list));
        assertEquals(4, screen.get().<Spinner>findViewById(R.id.ddlSortBy).getSelectedItemPosition());
    }

    @Test
    public void debtAgingSummaryAgesEachDebtorAccount() throws Exception {
        // an account number need not be all digits
        sql("UPDATE gltrnxmain SET acctno='4302-B' WHERE acctno='4302'");
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "DEBTAGINGSUMMARY");
        DebtAgingSummary aging = (DebtAgingSummary) open(menu, "DebtAgingSummary", null);
        ListView list = aging.findViewById(R.id.lvListView1);
        idle(1500);
        // Total 1,500.00 + 1,800.00 = 3,300.00; the renamed account 4302-B must appear unchanged
        // in both the list and the zoom title.
        assertEquals(List.of(h("acctno|acctname|days|amount"), "4301|Alpha Trading Sdn Bhd|" + days(MB.minusDays(60)) + "|1,500.00",
                "4302-B|Beta Enterprise|" + days(MB.minusDays(20)) + "|1,800.00", "|||3,300.00"), list(list));

        // Row 0 is the header, so it opens nothing.
        clickRow(list, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickRow(list, 2);
        DebtAgingSummaryZoom zoom = next(DebtAgingSummaryZoom.class);
        idle(1500);
        assertEquals("4302-B - Beta Enterprise", text(zoom, R.id.tvFunctionDscp));
        assertEquals(List.of(h("datetrnx|docno|itemdscp|amount|balance"), dmy(MB.minusDays(20)) + "|IV4002|Maintenance contract|1,800.00|1,800.00",
                "||||1,800.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
        assertEquals("300.00", text(zoom, R.id.tvUnallocate));
        // 1,800.00 − 300.00 unallocated = 1,500.00 nett due.
        assertEquals("1,500.00", text(zoom, R.id.tvNettDue));
    }

    @Test
    public void debtAgingSummaryAgesEachTenantForPropertyManagement() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "DEBTAGINGSUMMARY");
        DebtAgingSummary aging = (DebtAgingSummary) open(menu, "DebtAgingSummary", null);
        ListView list = aging.findViewById(R.id.lvListView1);
        idle(1500);
        List<String> rows = list(list);
        // Tenant rows are checked by membership only, since their order is not asserted here.
        assertEquals(h("lotno|name|days|amount"), rows.get(0));
        // the voided rental of B-404 is left out
        for (String row : new String[]{"B-401|Kedai Runcit Ah Seng|" + days(MB.minusDays(45)) + "|800.00",
                "B-402|Bright Tuition Centre|" + days(MB.minusDays(75)) + "|2,000.00", "B-404|Mei Ling Florist|" + days(MB) + "|1,200.00"})
            assertTrue(rows + "", rows.contains(row));
        // The total row is checked against the database's own sum of balances with drcr=0 and
        // void=0 for department HQ, formatted with grouping and two decimals, so a sum of 4000
        // must read "|||4,000.00".
        assertEquals("|||" + String.format("%,.2f", Double.parseDouble(sql("SELECT SUM(balance) FROM redpmtrnxmain"
                + " WHERE drcr=0 AND void=0 AND deptcode='HQ'").trim())), rows.get(rows.size() - 1));
        // a refresh that can't reach the web service leaves the list, whose rows still open
        String service = prefs().getString("strWebservice", "");
        // Port 1 gives the refresh an address with nothing to answer it.
        prefs().edit().putString("strWebservice", "http://" + System.getProperty("stubserver.host", "127.0.0.1") + ":1").apply();
        // Changing the sort spinner sets off the refresh that must fail.
        pick(aging, R.id.ddlSortBy, 3);
        idle(1500);
        prefs().edit().putString("strWebservice", service).apply();
        assertEquals(rows, list(list));

        // The row is found by its content, not a fixed position, because the order of tenants is
        // not fixed here.
        clickRow(list, rows.indexOf("B-402|Bright Tuition Centre|" + days(MB.minusDays(75)) + "|2,000.00"));
        DebtAgingSummaryZoom zoom = next(DebtAgingSummaryZoom.class);
        idle(1500);
        assertEquals("B-402 - Bright Tuition Centre", text(zoom, R.id.tvFunctionDscp));
        assertEquals(List.of(h("datetrnx|docno|itemdscp|amount|balance"), dmy(MB.minusDays(75)) + "|4102|Rental|2,000.00|2,000.00",
                "||||2,000.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
        assertEquals("350.00", text(zoom, R.id.tvUnallocate));
        // 2,000.00 − 350.00 = 1,650.00; the 350.00 matches receipt 4152, which the property
        // collection test lists for this tenant.
        assertEquals("1,650.00", text(zoom, R.id.tvNettDue));
    }

    @Test
    public void debtAgingSummaryZoomTitlesASoldLotWithItsBuyer() throws Exception {
        SystemManager menu = withRows(mainMenu("REDSA", "ADMIN", "admin123"), "DEBTAGINGSUMMARY");
        DebtAgingSummary aging = (DebtAgingSummary) open(menu, "DebtAgingSummary", null);
        idle(1500);
        // Row 1 is the first data row after the header; only the zoom's title is checked.
        clickRow(aging.findViewById(R.id.lvListView1), 1);
        DebtAgingSummaryZoom zoom = next(DebtAgingSummaryZoom.class);
        idle(1500);
        assertEquals("S-407 - Rajesh Kumar", text(zoom, R.id.tvFunctionDscp));
    }

    @Test
    public void cashBankShowsTheMonthsLedgerOfTheAccount() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "MANAGER", "manager123"), "CASHBANK");
        CashBank cash = (CashBank) open(menu, "CashBank", null);
        ListView list = cash.findViewById(R.id.lvListView1);
        idle(1500);
        // Running balance from the brought-forward figure: 19,500.00 + 350.00 = 19,850.00, +
        // 2,000.00 = 21,850.00, − 600.00 = 21,250.00, with debits adding and credits subtracting.
        assertEquals("Maybank Current Account", cash.<Spinner>findViewById(R.id.ddlAcctname).getSelectedItem());
        // the unposted property receipt 4152 reaches the bank account through its billing code
        assertEquals(List.of(h("dateacct|docno|debitamount|creditamount|balancecd"), dmy(MB) + "|B/F|||19,500.00", dmy(MB) + "|4152|350.00||19,850.00",
                dmy(MB) + "|OR4001|2,000.00||21,850.00", dmy(MB) + "|PV4002||600.00|21,250.00"), list(list));

        Spinner month = cash.findViewById(R.id.ddlPeriodMonth);
        // One position back on the period spinner is the previous month; its closing balance,
        // 20,000.00 − 800.00 + 300.00 = 19,500.00, is the B/F that opens this month.
        pick(cash, R.id.ddlPeriodMonth, month.getSelectedItemPosition() - 1);
        idle(1500);
        LocalDate before = MB.minusMonths(1);
        assertEquals(List.of(h("dateacct|docno|debitamount|creditamount|balancecd"), dmy(before) + "|B/F|||20,000.00",
                dmy(MB.minusDays(20)) + "|PV4001||800.00|19,200.00", dmy(MB.minusDays(5)) + "|OR4002|300.00||19,500.00"), list(list));

        // The second account starts from 0.00, and choosing it stores its account number under
        // strCashBankAcctno.
        pick(cash, R.id.ddlAcctname, 1);
        idle(1500);
        assertEquals(List.of(h("dateacct|docno|debitamount|creditamount|balancecd"), dmy(before) + "|B/F|||0.00",
                dmy(MB.minusDays(10)) + "|JV4002|500.00||500.00"), list(list));
        assertEquals("4202", prefs().getString("strCashBankAcctno", ""));

        // With a different company code there is no account or period to query, which the toast
        // reports.
        pick(cash, R.id.ddlCompcode, 1);
        idle(1500);
        assertEquals("Account name and Period monthy emtpy", toast());
    }

    @Test
    public void paymentCollectionListsReceiptsOfTheFilterAndTheirAllocations() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "PAYMENTCOLLECTION");
        PaymentCollection receipts = (PaymentCollection) open(menu, "PaymentCollection", null);
        ListView list = receipts.findViewById(R.id.lvListView1);
        idle(1500);
        // The default filter lists both receipts: 300.00 + 2,000.00 = 2,300.00.
        assertEquals(List.of(h("dateinput|docno|name|amount"), dmy(MB.minusDays(5)) + "|OR4002|Beta Enterprise|300.00",
                dmy(MB) + "|OR4001|Alpha Trading Sdn Bhd|2,000.00", "|||2,300.00"), list(list));

        // Filter 1 keeps only names starting with Alpha, and its SQL condition is stored under
        // strPaymentCollectionFilterSet.
        pick(receipts, R.id.ddlFilter, 1);
        idle(1500);
        assertEquals(List.of(h("dateinput|docno|name|amount"), dmy(MB) + "|OR4001|Alpha Trading Sdn Bhd|2,000.00", "|||2,000.00"), list(list));
        assertEquals("partyname LIKE 'Alpha%'", prefs().getString("strPaymentCollectionFilterSet", ""));

        // With one receipt left, row 2 is the total row.
        clickRow(list, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickRow(list, 1);
        PaymentCollectionZoom zoom = next(PaymentCollectionZoom.class);
        idle(1500);
        assertEquals("Doc No : OR4001", text(zoom, R.id.tvFunctionDscp));
        // The invoice line was 3,000.00; allocating this receipt's 2,000.00 leaves a balance of
        // 1,000.00.
        assertEquals(List.of(h("datetrnx|docno|itemdscp|amount|balance|allocate"), dmy(MB.minusDays(60))
                + "|IV4001|Consulting services|3,000.00|1,000.00|2,000.00", "|||||2,000.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
        assertEquals("2,000.00", text(zoom, R.id.tvAmount));
        // The receipt's balance is its amount less its allocations: 2,000.00 − 2,000.00 = 0.00.
        assertEquals("0.00", text(zoom, R.id.tvBalance));
    }

    @Test
    public void paymentCollectionListsTheReceiptsOfTheDepartmentForPropertyManagement() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "PAYMENTCOLLECTION");
        PaymentCollection receipts = (PaymentCollection) open(menu, "PaymentCollection", null);
        ListView list = receipts.findViewById(R.id.lvListView1);
        idle(1500);
        List<String> rows = list(list);
        assertTrue(rows + "", rows.containsAll(List.of(dmy(MB.minusDays(30)) + "|4151|Kedai Runcit Ah Seng|1,000.00",
                dmy(MB) + "|4152|Bright Tuition Centre|350.00")));

        // Row 0 is the header.
        clickRow(list, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        clickRow(list, rows.indexOf(dmy(MB.minusDays(30)) + "|4151|Kedai Runcit Ah Seng|1,000.00"));
        PaymentCollectionZoom zoom = next(PaymentCollectionZoom.class);
        idle(1500);
        // The rental was billed at 1,500.00. This 1,000.00 receipt is allocated to it and leaves
        // 500.00 outstanding.
        assertEquals(List.of(h("datetrnx|docno|itemdscp|amount|balance|allocate"), dmy(MB.minusDays(45)) + "|4101|Rental|1,500.00|500.00|1,000.00",
                "|||||1,000.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
        assertEquals("1,000.00", text(zoom, R.id.tvAmount));
    }

    @Test
    public void salesInvoiceListsInvoicesOfTheFilterAndTheirLines() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "SALESINVOICE");
        SalesInvoice invoices = (SalesInvoice) open(menu, "SalesInvoice", null);
        ListView list = invoices.findViewById(R.id.lvListView1);
        idle(2500);
        List<String> rows = list(list);
        // IV4001 and IV4002 may arrive in either order, so the two middle rows are put in document
        // order before the comparison.
        assertEquals(List.of(h("docno|datetrnx|acctname|amount"), "IV4001|" + dmy(MB.minusDays(60)) + "|Alpha Trading Sdn Bhd|3,500.00",
                "IV4002|" + dmy(MB.minusDays(20)) + "|Beta Enterprise|1,800.00", "|||5,300.00"), List.of(rows.get(0),
                rows.get(1).startsWith("IV4001") ? rows.get(1) : rows.get(2), rows.get(1).startsWith("IV4001") ? rows.get(2) : rows.get(1), rows.get(3)));

        // Filter 2 holds an ORDER BY clause, so the screen refuses it with a toast and shows only
        // an empty total row.
        pick(invoices, R.id.ddlFilter, 2);
        idle(1500);
        assertEquals("Filter set contains ORDER BY expression which cannot be used in this function. Query returns zero result.", toast());
        assertEquals(List.of(h("docno|datetrnx|acctname|amount"), "|||0.00"), list(list));

        // Filter 1 keeps only IV4001, whose zoom lists two lines: 3,000.00 + 500.00 = 3,500.00.
        pick(invoices, R.id.ddlFilter, 1);
        idle(1500);
        assertEquals(List.of(h("docno|datetrnx|acctname|amount"), "IV4001|" + dmy(MB.minusDays(60)) + "|Alpha Trading Sdn Bhd|3,500.00",
                "|||3,500.00"), list(list));
        clickRow(list, 1);
        SalesInvoiceZoom zoom = next(SalesInvoiceZoom.class);
        idle(1500);
        assertEquals("Doc No IV4001", text(zoom, R.id.tvFunctionDscp));
        assertEquals(List.of(h("datetrnx|acctname|itemdscp|amount"), dmy(MB.minusDays(60)) + "|Alpha Trading Sdn Bhd|Consulting services|3,000.00",
                dmy(MB.minusDays(60)) + "|Alpha Trading Sdn Bhd|Travel claims|500.00", "|||3,500.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
    }

    @Test
    public void salesInvoiceListsTheBillingsOfTheDepartmentForPropertyManagement() throws Exception {
        SystemManager menu = withRows(mainMenu("REDPM", "ADMIN", "admin123"), "SALESINVOICE");
        SalesInvoice invoices = (SalesInvoice) open(menu, "SalesInvoice", null);
        ListView list = invoices.findViewById(R.id.lvListView1);
        idle(2500);
        // the voided billing 4104 is left out
        List<String> rows = list(list);
        // Only the header and the first three rows are compared; 4101's 1,800.00 is the 1,500.00
        // rental plus the 300.00 service charge shown in its zoom.
        assertEquals(List.of(h("docno|lotno|name|amount"), "4101|B-401|Kedai Runcit Ah Seng|1,800.00", "4102|B-402|Bright Tuition Centre|2,000.00",
                "4103|B-404|Mei Ling Florist|1,200.00"), List.of(rows.get(0), rows.get(1), rows.get(2), rows.get(3)));

        clickRow(list, 1);
        SalesInvoiceZoom zoom = next(SalesInvoiceZoom.class);
        idle(1500);
        assertEquals(List.of(h("datetrnx|lotno|name|itemdscp|amount"), dmy(MB.minusDays(45)) + "|B-401|Kedai Runcit Ah Seng|Rental|1,500.00",
                dmy(MB.minusDays(45)) + "|B-401|Kedai Runcit Ah Seng|Service charge|300.00", "||||1,800.00"), table(zoom.findViewById(R.id.tlTableLayout1)));
    }

    @Test
    public void systemJournalListsTheRequestsOfTheFilter() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "SYSTEMJOURNAL");
        SystemJournal journal = (SystemJournal) open(menu, "SystemJournal", null);
        ListView list = journal.findViewById(R.id.lvListView1);
        idle(1500);
        List<String> rows = list(list);
        assertEquals(h("register|complete|usercode|moduledscp"), rows.get(0));
        // The rows below the header must match the table's full row count, so no request is lost
        // before the result limit is lowered further down.
        assertEquals(sql("SELECT COUNT(*) FROM requestjournal").trim(), String.valueOf(rows.size() - 1));
        // A request registered yesterday and not yet completed shows an empty complete cell.
        assertTrue(rows.contains(dmy(LocalDate.now().minusDays(1)) + "||ADMIN|Leave Application"));
        assertTrue(rows.contains(dmy(LocalDate.now()) + "|" + dmy(LocalDate.now()) + "|MANAGER|Leave Application"));

        pick(journal, R.id.ddlFilter, 1);
        idle(1500);
        rows = list(list);
        assertEquals(sql("SELECT COUNT(*) FROM requestjournal WHERE usercode='ADMIN'").trim(), String.valueOf(rows.size() - 1));
        // Every data row, header skipped, must carry ADMIN as its user code.
        assertTrue(rows.stream().skip(1).allMatch(row -> row.contains("|ADMIN|")));
        assertEquals("usercode='ADMIN'", prefs().getString("strSystemJournalFilterSet", ""));

        journal.onBackPressed();
        // The limit is set while the journal is closed, so the fresh open below works under a
        // limit of 2.
        prefs().edit().putInt("intQueryResultLimit", 2).apply();
        journal = (SystemJournal) open(menu, "SystemJournal", null);
        idle(1500);
        // Three rows: the header plus the two allowed by the limit, with a toast naming the limit.
        assertEquals(3, list(journal.findViewById(R.id.lvListView1)).size());
        assertEquals(caption("FILTERRESULTEXCEEDLIMIT") + " 2", toast());
    }

    @Test
    public void mainMenuShowsTheCountsAndFiguresOfTheData() throws Exception {
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "SYSTEMJOURNAL", "DEBTAGINGSUMMARY", "ACCOUNTSPAYABLESUMMARY",
                "CASHBANK");
        // The journal's figure is compared with the row count read directly from the table.
        String journal = sql("SELECT COUNT(*) FROM requestjournal").trim();
        // await polls because the menu's figures arrive after the menu is shown.
        await(() -> cell(menu, "SystemJournal").equals(journal));

        // the debtors' figure follows the company and the reading chosen on the screen: the amount due
        DebtAgingSummary aging = (DebtAgingSummary) open(menu, "DebtAgingSummary", null);
        idle(1500);
        pick(aging, R.id.ddlDashboardReading, 1);
        aging.onBackPressed();
        // The menu built after the reading is chosen shows the amount due without decimals:
        // 1,500.00 + 1,800.00 = 3,300.
        SystemManager again = withRows(menu);
        await(() -> cell(again, "DebtAgingSummary").equals("3,300"));
        // 2 is the number of creditors in the payables summary.
        assertEquals("2", cell(again, "AccountsPayableSummary"));
        assertEquals(journal, cell(again, "SystemJournal"));
        // the cash book's reading is "nothing" unless chosen
        assertEquals("", cell(again, "CashBank"));

        TableRow inbox = menuRow(again, "Inbox", "TE");
        // The inbox row's fourth cell holds the task count and its badge holds the unseen count.
        // Both are read first, so the test checks increments and not absolute numbers.
        int tasks = count(((TextView) inbox.getChildAt(3)).getText()), unseen = count(badge(inbox).getText());
        // Task 4901 is assigned to ADMIN, the signed-in user, so both counts should rise by one.
        sql("INSERT INTO potasks (taskid, taskdoc, jobdocument, jobtitle, usercode, assignuser) VALUES (4901, 'TE', 'TE4901',"
                + " 'Reconcile the bank account', 'MANAGER', 'ADMIN')");
        // The 63-second idle gives the menu's timed refresh room to run before the count is
        // polled.
        idle(63000);
        await(() -> count(((TextView) inbox.getChildAt(3)).getText()) == tasks + 1);
        assertEquals(String.valueOf(unseen + 1), badge(inbox).getText().toString());
        assertEquals(View.VISIBLE, badge(inbox).getVisibility());

        // after the app is left and taken up again, the counts go on refreshing
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
        sql("INSERT INTO potasks (taskid, taskdoc, jobdocument, jobtitle, usercode, assignuser) VALUES (4902, 'TE', 'TE4902',"
                + " 'Check the petty cash', 'MANAGER', 'ADMIN')");
        // Here no long idle comes after resume, so the resume alone must bring task 4902 in.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
        await(() -> count(((TextView) inbox.getChildAt(3)).getText()) == tasks + 2);
        sql("INSERT INTO potasks (taskid, taskdoc, jobdocument, jobtitle, usercode, assignuser) VALUES (4903, 'TE', 'TE4903',"
                + " 'File the bank statements', 'MANAGER', 'ADMIN')");
        // A second long idle after resuming shows that the timed refresh started again: task 4903
        // arrives without another pause or resume.
        idle(63000);
        await(() -> count(((TextView) inbox.getChildAt(3)).getText()) == tasks + 3);
    }

    /** The figure the main menu shows beside a dashboard row. */
    private static String cell(SystemManager menu, String screen) {
        // The fourth child of the row is the figure cell, and its text is returned as shown,
        // grouping commas included.
        return ((TextView) menuRow(menu, screen, null).getChildAt(3)).getText().toString();
    }

    /** The badge laid over a menu row's second cell. */
    private static TextView badge(TableRow row) {
        // The second cell is a group whose second child is the badge view.
        return (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
    }

    /**
     * Empty text counts as 0, and grouping commas are dropped before parsing, so "1,024" gives
     * 1024.
     */
    private static int count(CharSequence text) {
        return text.length() == 0 ? 0 : Integer.parseInt(text.toString().replace(",", ""));
    }

    static String caption(String control) {
        // Reads the caption through DBHelper, so the expected toast text comes from the same
        // caption lookup the screen uses.
        return new DBHelper(RuntimeEnvironment.getApplication()).getCaption(RuntimeEnvironment.getApplication(), control);
    }

    /** Clicks the main menu's row of the screen and creates the screen, keeping its controller to pause and resume it. */
    static <T extends Activity> ActivityController<T> openKept(SystemManager menu, Class<T> screen) {
        // The click's intent must name the requested class, and the activity is built from that
        // same intent, so the screen gets the extras the menu set.
        menuRow(menu, screen.getSimpleName(), null).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits for the server and the main looper until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of a 10 ms sleep plus 100 ms of looper time. The sleep gives other
        // threads real time, and idle moves the main looper's clock forward.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            idle(100);
        }
        // If the condition never held, this final call fails the test with a plain assertion.
        assertTrue(done.call());
    }

    /** A list's rows (header first), each as its cells joined by '|'. */
    @SuppressWarnings("unchecked")
    static List<String> list(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list, so a list that has not been filled reads as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item is a HashMap keyed Column0, Column1 and so on. The header item 0 sets the
            // column count and missing keys become empty cells, so a total row reads like
            // "|||3,450.00".
            HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(i);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < ((HashMap<?, ?>) list.getAdapter().getItem(0)).size(); c++)
                cells.add(row.get("Column" + c) == null ? "" : row.get("Column" + c));
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    /** A table's rows, each as its text cells joined by '|'. */
    static List<String> table(TableLayout table) {
        List<String> rows = new ArrayList<>();
        // Each child of the table is a row group of TextViews; the expectations put the header row
        // first.
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < ((ViewGroup) table.getChildAt(i)).getChildCount(); c++)
                cells.add(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(c)).getText().toString());
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    static void clickRow(ListView list, int position) {
        // The row view comes from the adapter, not from the ListView's laid-out children. The
        // click goes through performItemClick with id 0, and a short idle lets the listener run.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        idle(100);
    }

    /** A header row: the captions of the columns, as the screens look them up. */
    static String h(String columns) {
        // Each column name is looked up as a caption on its own, so h("acctno|acctname") gives the
        // two captions joined by '|'.
        Context context = RuntimeEnvironment.getApplication();
        List<String> captions = new ArrayList<>();
        for (String column : columns.split("\\|"))
            captions.add(new DBHelper(context).getCaption(context, column));
        return String.join("|", captions);
    }

    static String dmy(LocalDate date) {
        // Day first, with a two-digit day and month and a four-digit year, matching the screens'
        // date cells.
        return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Days from that date to today, counting both (as the aging columns show them). */
    static String days(LocalDate since) {
        // The count includes both ends: a date equal to today gives 1, and if today is the 1st, MB
        // minus 50 days gives 51.
        return String.valueOf(ChronoUnit.DAYS.between(since, LocalDate.now()) + 1);
    }
}
