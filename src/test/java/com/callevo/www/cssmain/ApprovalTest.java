/*
 * Drives the Inbox approval screens from a new user's first start through the SO main menu as
 * ADMIN, presses their buttons, and checks both what the screens show and the rows the stub
 * server's demo database holds afterwards. Each test opens one task through openTask, which binds
 * the Inbox list's rows itself to find the document. It uses press for buttons whose work runs
 * after a delay, and rows and items to flatten tables and spinners into strings for comparison.
 * Database checks go through sql, whose answer has tab-separated columns and newline-ended rows,
 * so expected values end in "\n".
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Approvals from the Inbox: a purchase requisition and its approval chain, an expense claim, a sales quotation. */
public class ApprovalTest extends AppTest {
    /**
     * Rejecting without a message is refused and leaves item 1 at approvalstt 1. Approving sets
     * both items to 2, closes ADMIN's task and opens PCSOFFICER's with usercode CLERK. Rejecting
     * RQ2003 with a message stores status 3 and logs the message.
     */
    @Test
    public void approverApprovesAndRejectsRequisitions() throws Exception {
        Activity inbox = open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "RQ");
        PurchaseApproval rq = (PurchaseApproval) openTask(inbox, "DEMOCO RQ2002");
        assertEquals("Digital Mart", text(rq, R.id.txtPartyname));
        // The last row is the totals line: quantities 1.00 + 2.00 = 3.00 and amounts 3,200.00 +
        // 150.00 = 3,350.00, with the first three cells empty.
        assertEquals(List.of("1|Laptop|3,200.00|1.00|3,200.00", "2|Laptop bag|75.00|2.00|150.00", "|||3.00|3,350.00"),
                rows(rq, R.id.tlTableLayout1));
        // The attachment button's caption ends with the count in parentheses, two for this
        // requisition.
        assertTrue(text(rq, R.id.btnAttachment).endsWith(" (2)"));

        press(rq, R.id.btnReject);
        assertEquals("Entry not valid:Message", toast());
        assertEquals("1", sql("SELECT approvalstt FROM pcsinstruct WHERE taskid=2002 AND itemno=1").trim());

        press(rq, R.id.btnApprove);
        assertEquals("Requisition approved", text(rq, R.id.txtDocumentStatus));
        // Two lines of "2" mean both item rows of the requisition now hold approvalstt 2.
        assertEquals("2\n2\n", sql("SELECT approvalstt FROM pcsinstruct WHERE taskid=2002"));
        assertEquals("CLERK\tfalse\n", sql("SELECT usercode, taskclose FROM potasks WHERE taskid=2002 AND assignuser='PCSOFFICER'"));
        assertEquals("true\n", sql("SELECT taskclose FROM potasks WHERE taskid=2002 AND assignuser='ADMIN'"));

        // Going back starts a fresh Inbox, which next(Inbox.class) resumes before the second task
        // is opened.
        rq.onBackPressed();
        rq = (PurchaseApproval) openTask(next(Inbox.class), "DEMOCO RQ2003");
        type(rq, R.id.txtMessage, "Over the budget of the meeting room");
        press(rq, R.id.btnReject);
        assertEquals("Requisition rejected", text(rq, R.id.txtDocumentStatus));
        // The single joined row shows both the item status and the chain status at 3 after the
        // rejection.
        assertEquals("3\t3\n", sql("SELECT a.approvalstt, b.status FROM pcsinstruct AS a, pcsapprovechain AS b WHERE a.taskid=2003 AND b.taskid=2003"));
        assertEquals("HQ ADMIN\tCLERK\tRejected\tOver the budget of the meeting room\n",
                sql("SELECT sender, receiver, action, message FROM messagelog WHERE taskid=2003"));
    }

    /**
     * Adding MANAGER again is refused, adding CLERK creates its chain row and task, deleting it
     * removes both, and each submission is logged. Back then finishes the chain screen without
     * starting another, and approving the requisition marks ADMIN's chain row 2 and opens
     * MANAGER's task.
     */
    @Test
    public void approvalChainAddsAndDeletesOfficersAndReturnsToTheRequisition() throws Exception {
        PurchaseApproval rq = (PurchaseApproval) openTask(open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "RQ"), "DEMOCO RQ2001");
        press(rq, R.id.btnApprovalChain);
        ApprovalChain chain = next(ApprovalChain.class);
        assertEquals("660.00", text(chain, R.id.txtAmount));
        assertEquals(List.of("ADMIN|ADMIN|10/12/2026|", "MANAGER|MANAGER|10/12/2026|"), rows(chain, R.id.tlTableLayout1));

        // Action position 1 adds an officer; in the officer list that follows, position 2 is
        // MANAGER, already in the chain.
        pick(chain, R.id.ddlAction, 1);
        assertEquals(List.of("ADMIN", "CLERK", "MANAGER"), items(chain, R.id.ddlApprovingOfficer));
        pick(chain, R.id.ddlApprovingOfficer, 2);
        press(chain, R.id.btnSubmit);
        assertEquals("Already in the approval chain:MANAGER", toast());
        pick(chain, R.id.ddlApprovingOfficer, 1);
        press(chain, R.id.btnSubmit);
        // The added officer becomes the table's first row, with its third and fourth cells empty.
        assertEquals("CLERK|CLERK||", rows(chain, R.id.tlTableLayout1).get(0));
        assertEquals("2\tADMIN\t1000.00\n", sql("SELECT presetadd, oicadd, approvelimit FROM pcsapprovechain WHERE taskid=2001 AND oicapprove='CLERK'"));
        assertEquals("ADMIN\tfalse\n", sql("SELECT usercode, taskclose FROM potasks WHERE taskid=2001 AND assignuser='CLERK'"));

        // Action position 2 deletes; the officer list then holds only CLERK, the officer just
        // added.
        pick(chain, R.id.ddlAction, 2);
        assertEquals(List.of("CLERK"), items(chain, R.id.ddlApprovingOfficer));
        press(chain, R.id.btnSubmit);
        // Back to the two rows the chain started with.
        assertEquals(2, rows(chain, R.id.tlTableLayout1).size());
        assertEquals("0\n", sql("SELECT COUNT(*) FROM potasks WHERE taskid=2001 AND assignuser='CLERK'"));

        type(chain, R.id.txtMessage, "Please approve before Friday");
        press(chain, R.id.btnSubmit);
        assertTrue(text(chain, R.id.txtActionZone).contains("Please approve before Friday"));
        // The three submissions are logged under sender HQ ADMIN, ordered by itemid.
        assertEquals("Add approving officer\nDelete approving officer\nMessage\n",
                sql("SELECT action FROM messagelog WHERE taskid=2001 AND sender='HQ ADMIN' ORDER BY itemid"));

        chain.onBackPressed();
        assertTrue(chain.isFinishing());
        // Back must start no new screen, so the requisition opened earlier is still the one whose
        // Approve is pressed next.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(rq, R.id.btnApprove);
        assertEquals("2\t1\n", sql("SELECT a.status, b.approvalstt FROM pcsapprovechain AS a, pcsinstruct AS b"
                + " WHERE a.taskid=2001 AND a.oicapprove='ADMIN' AND b.taskid=2001 AND b.itemno=1"));
        assertEquals("CLERK\tfalse\n", sql("SELECT usercode, taskclose FROM potasks WHERE taskid=2001 AND assignuser='MANAGER'"));
    }

    /**
     * At the Submitted stage only verification is offered; verifying moves every line to stage 2
     * with ADMIN as verifier and opens MANAGER's task.
     */
    @Test
    public void verifierPassesTheExpenseClaimToTheApprover() throws Exception {
        ExpensesApproval ec = (ExpensesApproval) openTask(open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "EC"), "DEMOCO EXP-CLMEC2011");
        // Ticked lines show the square root sign in their fourth cell; the totals row sums 2.70 +
        // 7.20 + 0.00 = 9.90 and 45.00 + 120.00 + 12.00 = 177.00.
        assertEquals(List.of("1|Travel|Taxi to client site|\u221A|SR|2.70|45.00|Acme visit", "2|Meals|Client lunch||SR|7.20|120.00|Acme visit",
                "3|Parking|City centre parking|\u221A|ZR|0.00|12.00|", "|||||9.90|177.00|"), rows(ec, R.id.tlTableLayout1));
        assertEquals("Submitted", ec.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        assertEquals(View.INVISIBLE, ec.findViewById(R.id.btnApprove).getVisibility());

        press(ec, R.id.btnReject);
        assertEquals("Entry not valid:Message", toast());

        press(ec, R.id.btnVerify);
        assertEquals("Verified", ec.<Spinner>findViewById(R.id.ddlTaskstage).getSelectedItem());
        assertEquals(View.INVISIBLE, ec.findViewById(R.id.btnVerify).getVisibility());
        // DISTINCT collapses all the claim's lines to one row, so a single result shows they all
        // hold the same stage and verifier.
        assertEquals("2\tADMIN\n", sql("SELECT DISTINCT taskstage, oicverify FROM hrectrnxmain WHERE taskid=2011"));
        assertEquals("CLERK\tfalse\n", sql("SELECT usercode, taskclose FROM potasks WHERE taskid=2011 AND assignuser='MANAGER'"));
        assertEquals("ADMIN\tMANAGER\tVerified\n", sql("SELECT sender, receiver, action FROM messagelog WHERE taskid=2011"));
    }

    @Test
    public void approverApprovesTheQuotationWithItsDiscount() throws Exception {
        Activity inbox = open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "SA");
        SalesApproval sa = (SalesApproval) openTask(inbox, "DEMOTR SQ2021");
        // The totals row sums each amount column: 900.00 + 400.00 - 50.00 = 1,250.00, 1,000.00 +
        // 400.00 = 1,400.00, and -100.00 + 0.00 - 50.00 = -150.00.
        assertEquals(List.of("1|Laser printer|450.00|2.00|900.00|1,000.00|-100.00", "2|Toner cartridge|80.00|5.00|400.00|400.00|0.00",
                "3|Year-end discount|0.00|0.00|-50.00||-50.00", "||||1,250.00|1,400.00|-150.00"), rows(sa, R.id.tlTableLayout1));
        assertEquals("Pending Approval", sa.<Spinner>findViewById(R.id.ddlStatus).getSelectedItem());

        // This screen's buttons act at once, so click suffices here where the other screens need
        // press.
        click(sa, R.id.btnReject);
        assertEquals("Entry not valid:Message", toast());

        click(sa, R.id.btnApprove);
        assertEquals("Approved", sa.<Spinner>findViewById(R.id.ddlStatus).getSelectedItem());
        assertEquals("2\n", sql("SELECT DISTINCT approvalstt FROM crminstruct WHERE taskid=2021"));
        assertEquals("ADMIN\tSA\tfalse\n", sql("SELECT usercode, taskdoc, taskclose FROM potasks WHERE taskid=2021 AND assignuser='CLERK'"));
        assertEquals("true\n", sql("SELECT taskclose FROM potasks WHERE taskid=2021 AND assignuser='ADMIN'"));
    }

    @Test
    public void theQuotationShowsAVarianceOfAThousandOrMore() throws Exception {
        sql("UPDATE crmproductcode SET unitprice=1000.00 WHERE compcode='DEMOTR' AND acctno='P100'");
        SalesApproval sa = (SalesApproval) openTask(open(mainMenu("SO", "ADMIN", "admin123"), "Inbox", "SA"), "DEMOTR SQ2021");
        // a line priced 1,100.00 below its normal price shows that variance with its thousands separator
        assertEquals("1|Laser printer|450.00|2.00|900.00|2,000.00|-1,100.00", rows(sa, R.id.tlTableLayout1).get(0));
    }

    /** Waits for the Inbox's or Outbox's row of the document and clicks it; answers the screen it opens, loaded. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Activity openTask(Activity list, String jobdocument) throws Exception {
        RecyclerView listing = list.findViewById(R.id.rcListing);
        // A one-element array lets the lambda record the row it finds, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        waitFor(() -> {
            RecyclerView.Adapter adapter = listing.getAdapter();
            // Rows are searched only once the adapter exists and the progress bar is not visible,
            // so a list still loading is not read. Each row is bound into a new holder, so the
            // search does not depend on which rows the RecyclerView has laid out.
            for (int i = 0; adapter != null && list.findViewById(R.id.pbProgressBar).getVisibility() != View.VISIBLE
                    && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(listing, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                // The row's SwipeLayout surface view is kept as the click target.
                if (((TextView) holder.itemView.findViewById(R.id.tvJobDocument)).getText().toString().equals(jobdocument))
                    row[0] = ((SwipeLayout) holder.itemView).getSurfaceView();
            }
            return row[0] != null;
        });
        row[0].performClick();
        Activity screen = next();
        // Lets the opened screen finish loading before the caller reads it.
        idle(300);
        return screen;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then running 10 ms of main looper work, so
     * background threads and the UI both advance; after about 5 s one last check fails with "timed
     * out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks a button whose work the screen runs a moment later. */
    static void press(Activity screen, int id) {
        click(screen, id);
        // On top of the 200 ms click already idles, 1100 ms of looper time lets the delayed work
        // run.
        idle(1100);
    }

    /** The rows of a table below its header, cells separated by "|". */
    static List<String> rows(Activity screen, int id) {
        TableLayout table = screen.findViewById(id);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header row; every cell is read as a TextView, so each child of a
        // row must be one.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++)
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            rows.add(cells.toString());
        }
        return rows;
    }

    static List<String> items(Activity screen, int id) {
        Spinner spinner = screen.findViewById(id);
        List<String> items = new ArrayList<>();
        // String.valueOf gives each item's text whatever its type, and "null" for a null item.
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }
}
