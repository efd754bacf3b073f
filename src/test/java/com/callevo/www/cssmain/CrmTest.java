/*
 * Drives the customer and sales screens end to end under Robolectric, starting each from the main
 * menu or from the customer list and checking what they show against rows read back through sql.
 * The private helpers build on each other: customers opens the list for the first company,
 * register and newRegister open a customer's register from it, and next with idle moves to each
 * screen the last one started. Table and list contents are flattened to one string per row, with
 * the header skipped and the cells joined by spaces. A screen that another one covered is brought
 * back with resume.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customers and sales: quotations and orders, the customer list and register with its screens. */
public class CrmTest extends AppTest {
    @Test
    public void quotationsListTheCompanysDocumentsUnderAFilterAndOpenTheirLines() throws Exception {
        // a filter set written with an ORDER BY, which the screen refuses
        sql("INSERT INTO filterset (modulecode, itemname, expression) VALUES ('CRMSQ', 'Newest first', 'void=0 ORDER BY datedoc')");
        // The main menu is given rows for both sales documents, so the quotation list can be
        // opened under the code SQ.
        SystemManager menu = withRows(mainMenu("SO", "ADMIN", "admin123"), "SALESQUOTATION", "SALESORDER");
        CrmInstruct list = (CrmInstruct) open(menu, "CrmInstruct", "SQ");
        assertEquals("Sales Quotation", list.getTitle());
        TableLayout table = list.findViewById(R.id.tlTableLayout1);
        // Only the set of rows is checked. sorted orders the document rows and keeps the total
        // last, and 900.00 + 2,000.00 + 2,850.00 gives the 5,750.00 total.
        assertEquals(Arrays.asList("01/12/2026 SQ5002 Acme Trading Sdn Bhd 900.00", "03/11/2026 SQ5001 Acme Trading Sdn Bhd 2,000.00",
                "14/09/2026 SQ5003 Cahaya Engineering 2,850.00", "5,750.00"), sorted(rows(table)));

        // Item 2 of the filter spinner is the ORDER BY set inserted above. It is refused with a
        // toast, and the table is left with only a 0.00 total row.
        pick(list, R.id.ddlFilter, 2);
        assertTrue(toast().startsWith("Filter set contains ORDER BY"));
        assertEquals(Arrays.asList("0.00"), rows(table));
        // Item 1 leaves two quotations, so the total drops to 2,000.00 + 2,850.00 = 4,850.00.
        pick(list, R.id.ddlFilter, 1);
        assertEquals(Arrays.asList("03/11/2026 SQ5001 Acme Trading Sdn Bhd 2,000.00", "14/09/2026 SQ5003 Cahaya Engineering 2,850.00",
                "4,850.00"), sorted(rows(table)));

        // offline, the lines' screen hands over to the reconnect countdown without querying, which opens it again
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the countdown screen is up.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        row(table, "SQ5001").performClick();
        CrmInstructZoom lines = next(CrmInstructZoom.class);
        // The description stays empty because the screen handed over before loading anything.
        assertEquals("", text(lines, R.id.tvFunctionDscp));
        ReconnectActivity reconnect = next(ReconnectActivity.class);
        assertEquals(caption(reconnect, "SERVERCONNECTIONPROBLEM"), reconnect.getTitle());
        shadowOf(network).setActiveNetworkInfo(online);
        // Eleven seconds of scheduler time let the countdown run out with the network back. It
        // then reopens the lines' screen, which loads this time.
        idle(11000);
        lines = next(CrmInstructZoom.class);
        assertEquals("Doc No SQ5001", text(lines, R.id.tvFunctionDscp));
        // The two lines add up to the 2,000.00 the list showed for this document.
        assertEquals(Arrays.asList("03/11/2026 Acme Trading Sdn Bhd Cloud Hosting 12 months 1,200.00",
                "03/11/2026 Acme Trading Sdn Bhd Installation 800.00", "2,000.00"), rows(lines.findViewById(R.id.tlTableLayout1)));

        // the main menu counts the documents under the filter last chosen for each
        menu = start(SystemManager.class, new Intent());
        // figure waits for the count. 2 matches the two quotations that filter 1 left above.
        assertEquals("2", figure(menu, "SQ"));
        assertEquals("3", figure(menu, "SO"));
    }

    @Test
    public void theCustomerListShowsTheCompanysCustomersByStatusAndSort() throws Exception {
        CustomerInformation list = customers("ADMIN", "admin123");
        ListView customers = list.findViewById(R.id.lvListView1);
        assertEquals(Arrays.asList("11/05/2026 Borneo Foods Bhd EMILY Lead", "02/03/2026 Acme Trading Sdn Bhd DAVID Opportunity",
                "15/07/2026 Evergreen Clinic FRANK Opportunity"), items(customers));
        // Position 0 is the header row, so clicking it starts no screen.
        clickRow(customers, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Status item 5, sort item 1 and the descending item change the list to five customers.
        // The idle lets the reload finish before the list is read.
        pick(list, R.id.ddlStatus, 5);
        pick(list, R.id.ddlSortBy, 1);
        pick(list, R.id.ddlAscendDescend, 1);
        idle(1100);
        assertEquals(Arrays.asList("15/07/2026 Evergreen Clinic FRANK Opportunity", "05/11/2025 Delima Hotels DAVID Lost",
                "20/01/2026 Cahaya Engineering FRANK Won", "11/05/2026 Borneo Foods Bhd EMILY Lead",
                "02/03/2026 Acme Trading Sdn Bhd DAVID Opportunity"), items(customers));

        // Position 1 is the first customer below the header, here the one the new order lists
        // first.
        clickRow(customers, 1);
        crmCIRegister register = next(crmCIRegister.class);
        idle(1100);
        assertEquals("Evergreen Clinic", text(register, R.id.txtPartyname));
        assertEquals("EC01", text(register, R.id.txtPartyCode));
        assertEquals("FRANK", register.<Spinner>findViewById(R.id.ddlSalesStaff).getSelectedItem());
        // A register opened from a row shows the customer with Save disabled.
        assertFalse(button(register, R.id.btnSave).isEnabled());
        // Going back returns to the list, so Add can be clicked there.
        register.onBackPressed();

        click(list, R.id.btnAdd);
        crmCIRegister add = next(crmCIRegister.class);
        idle(1100);
        assertTrue(button(add, R.id.btnSave).isEnabled());
        // A new register is dated today, in the dd/MM/yyyy form the screen shows.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(add, R.id.txtDateRegister));
    }

    @Test
    public void theRegisterAddsACustomerForAFoundContactAndDeletesIt() throws Exception {
        crmCIRegister register = newRegister();
        click(register, R.id.btnViewContact);
        ContactInformationDetails contact = next(ContactInformationDetails.class);
        idle(1100);
        // Searching by part of a name finds an existing contact and fills its details, such as the
        // email.
        type(contact, R.id.txtName, "Borneo");
        click(contact, R.id.imgBtnSearchName);
        idle(1100);
        assertEquals("awang@borneofoods.example", text(contact, R.id.txtEmail));
        click(contact, R.id.btnSave);
        idle(1100);
        // Saving the contact finishes its screen. The register learns of the party only after it
        // is resumed below.
        assertTrue(contact.isFinishing());
        resume(register);
        assertEquals("Borneo Foods Bhd", text(register, R.id.txtPartyname));
        assertEquals("BFB02", text(register, R.id.txtPartyCode));

        // A code already held by another customer is refused. The toast joins the existing-entry
        // caption and the party-code caption.
        type(register, R.id.txtPartyCode, "BFB01");
        click(register, R.id.btnSave);
        idle(1100);
        assertEquals(caption(register, "ERRMSG:EXISTING") + caption(register, "PARTYCODE"), toast());
        type(register, R.id.txtPartyCode, "BFB02");
        pick(register, R.id.ddlSalesStaff, 1);
        type(register, R.id.txtRemarks, "Second outlet");
        click(register, R.id.btnSave);
        idle(1100);
        // After a save the register is back in view with Save disabled, dated today.
        assertFalse(button(register, R.id.btnSave).isEnabled());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(register, R.id.txtDateRegister));
        // sql separates columns with tabs and ends rows with newlines. The row holds the company,
        // the found contact's id, the staff picked at item 1, status 0, and the signed-in user as
        // the adder.
        assertEquals("DEMOCO\t5002\tEMILY\tBorneo Foods Bhd\t0\tSecond outlet\tADMIN\n", sql("SELECT compcode, contactid, salesstaff,"
                + " partyname, status, remarks, oicadd FROM crmcustomerinfo WHERE partycode='BFB02'"));

        click(register, R.id.btnDelete);
        idle(1100);
        assertTrue(register.isFinishing());
        assertEquals("", sql("SELECT itemid FROM crmcustomerinfo WHERE partycode='BFB02'"));
        // Deleting writes one journal row of mode Delete whose complete column is set.
        assertEquals("Delete\ttrue\n", sql("SELECT editmode, complete IS NOT NULL FROM requestjournal WHERE modulecode='CRMCI'"));
    }

    @Test
    public void aNewContactsNameWithTwoSpacesGivesThePartyCodeOfItsInitials() throws Exception {
        crmCIRegister register = newRegister();
        click(register, R.id.btnViewContact);
        ContactInformationDetails contact = next(ContactInformationDetails.class);
        idle(1100);
        type(contact, R.id.txtName, "Kedai  Maju");
        // No search is run before Save here, so the contact saved is the one typed.
        click(contact, R.id.btnSave);
        idle(1100);
        resume(register);
        // the party code is made of the initials, the double space between the words counting as one
        assertEquals("KM01", text(register, R.id.txtPartyCode));
    }

    @Test
    public void aContactChangedFromTheRegisterIsWrittenWithTheEditLog() throws Exception {
        crmCIRegister register = register("Acme Trading Sdn Bhd");
        // Edit is clicked before any field changes, and Save is clicked at the end.
        click(register, R.id.btnEdit);
        pick(register, R.id.ddlStatus, 2);
        type(register, R.id.txtRemarks, "Signed for 2027");
        click(register, R.id.btnViewContact);
        ContactInformationDetails contact = next(ContactInformationDetails.class);
        idle(1100);
        assertEquals("Lim Mei Ling", text(contact, R.id.txtContact));
        type(contact, R.id.txtEmail, "finance@acme.example");
        // A date in ISO form is refused: the toast puts the date-of-birth caption after the
        // invalid-entry caption. The dd/MM/yyyy form is accepted next.
        type(contact, R.id.txtDateofBirth, "1985-04-12");
        click(contact, R.id.btnSave);
        idle(1100);
        assertEquals(caption(contact, "ERRMSG:ENTRYNOTVALID") + " " + text(contact, R.id.tvDateofBirth), toast());
        type(contact, R.id.txtDateofBirth, "12/04/1985");
        click(contact, R.id.btnSave);
        idle(1100);
        resume(register);
        // Remarks typed before going to the contact survive both the trip and the resume.
        assertEquals("Signed for 2027", text(register, R.id.txtRemarks));
        click(register, R.id.btnSave);
        idle(1100);

        // Dates are stored as ISO timestamps with a +08:00 offset. The register date is unchanged,
        // and the signed-in user is recorded as editor.
        assertEquals("2\tSigned for 2027\t2026-03-02T00:00:00+08:00\tADMIN\n",
                sql("SELECT status, remarks, dateregister, oicedit FROM crmcustomerinfo WHERE itemid=5001"));
        // The date of birth typed as 12/04/1985 is stored as 1985-04-12.
        assertEquals("finance@acme.example\t1985-04-12T00:00:00+08:00\n", sql("SELECT email, datebirth FROM contacts WHERE itemid=5001"));
        // One edit-log job is written for the contacts row changed from the register.
        assertEquals("1\tcontacts\t5001\tADMIN\n", sql("SELECT jobno, tablename, sourceitemid, oicedit FROM editlogtable"));
        // Each logged field holds its old and new value. The contact name is logged too, even
        // though its old and new values are equal.
        assertEquals("email\tmeiling@acme.example\tfinance@acme.example\ncontact\tLim Mei Ling\tLim Mei Ling\n", sql("SELECT fieldname,"
                + " orgvalue, newvalue FROM editlogfield WHERE fieldname IN ('email', 'contact') ORDER BY fieldname DESC"));
        // The single journal row for the module has mode Edit.
        assertEquals("Edit\n", sql("SELECT editmode FROM requestjournal WHERE modulecode='CRMCI'"));
    }

    @Test
    public void inquiryLinesAreAddedChangedAndDeleted() throws Exception {
        crmCIRegister register = register("Borneo Foods Bhd");
        click(register, R.id.btnInquiry);
        crmCIInquiry inquiry = next(crmCIInquiry.class);
        idle(1100);
        ListView lines = inquiry.findViewById(R.id.lvListView1);
        // A customer with no lines shows only the total row.
        assertEquals(Arrays.asList("0.00"), items(lines));

        // editing while the customer has no lines yet saves and goes back to viewing
        click(inquiry, R.id.btnEdit);
        pick(inquiry, R.id.ddlProductName, 1);
        click(inquiry, R.id.btnSave);
        idle(1100);
        assertFalse(button(inquiry, R.id.btnSave).isEnabled());

        // Product item 4 with the default values is refused. The toast lists the unit price,
        // amount and product name captions after the invalid-entry caption.
        click(inquiry, R.id.btnAdd);
        pick(inquiry, R.id.ddlProductName, 4);
        click(inquiry, R.id.btnSave);
        idle(1100);
        assertEquals(caption(inquiry, "ERRMSG:ENTRYNOTVALID") + text(inquiry, R.id.tvUnitPrice) + text(inquiry, R.id.tvAmount)
                + text(inquiry, R.id.tvProductName), toast());
        pick(inquiry, R.id.ddlProductName, 1);
        // Picking product 1 fills in its unit price.
        assertEquals("1200.00", text(inquiry, R.id.txtUnitPrice));
        // With the quantity cleared, the toast starts with the invalid-entry caption and the
        // quantity caption.
        type(inquiry, R.id.txtQuantity, "");
        click(inquiry, R.id.btnSave);
        idle(1100);
        assertTrue(toast(), toast().startsWith(caption(inquiry, "ERRMSG:ENTRYNOTVALID") + text(inquiry, R.id.tvQuantity)));
        type(inquiry, R.id.txtQuantity, "2");
        click(inquiry, R.id.btnSave);
        idle(1100);
        // Add then Save with the form as it stands records a second line of one unit at 450.00, as
        // the list shows.
        click(inquiry, R.id.btnAdd);
        click(inquiry, R.id.btnSave);
        idle(1100);
        assertEquals(Arrays.asList("Cloud Hosting 12 months 2.00 1,200.00 2,400.00", "Annual Support 1.00 450.00 450.00", "2,850.00"),
                items(lines).stream().map(line -> line.replaceFirst("^\\d+ ", "")).collect(Collectors.toList()));

        clickRow(lines, 1);
        click(inquiry, R.id.btnEdit);
        type(inquiry, R.id.txtQuantity, "3");
        // The amount follows the quantity at once: 3 × 1,200.00 = 3,600.00.
        assertEquals("3,600.00", text(inquiry, R.id.txtAmount));
        click(inquiry, R.id.btnSave);
        idle(1100);
        // Position 2 is the second line, which is then deleted.
        clickRow(lines, 2);
        click(inquiry, R.id.btnDelete);
        idle(1100);
        // Only the changed line remains, stored with the customer's code, the sales staff and the
        // adding user.
        assertEquals("Cloud Hosting 12 months\t3.00\t1200.00\t3600.00\tBFB01\tEMILY\tADMIN\n", sql("SELECT acctname, quantity,"
                + " unitprice, amount, partycode, salesstaff, oicadd FROM crminquiry WHERE partyid=5002"));
    }

    @Test
    public void notesAreListedMarkedReadAddedAndDeleted() throws Exception {
        crmCIRegister register = register("Acme Trading Sdn Bhd");
        click(register, R.id.btnNotepad);
        crmCINotepad notepad = next(crmCINotepad.class);
        idle(1100);
        ListView notes = notepad.findViewById(R.id.lvMessage);
        // Notes come newest first, each as date, author and text.
        assertEquals(Arrays.asList("15/12/2026 DAVID: Installation demo booked for January.",
                "10/12/2026 MANAGER: Asked for a discount on the hosting plan."), notes(notes));
        // Opening the notepad records both notes as read by the signed-in user.
        assertEquals("5001\n5002\n", sql("SELECT noteid FROM crmnoteread WHERE usercode='ADMIN' ORDER BY noteid"));

        type(notepad, R.id.txtMessage, "Customer's PO expected on Friday");
        click(notepad, R.id.btnEnter);
        idle(1100);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The new note heads the list, dated today and signed by the user.
        assertEquals(today + " ADMIN: Customer's PO expected on Friday", notes(notes).get(0));
        assertEquals("Customer's PO expected on Friday\n", sql("SELECT note FROM crmnotepad WHERE partyid=5001 AND oicadd='ADMIN'"));

        // With three notes, position 2 is the oldest. The dialog's positive button confirms
        // deleting it.
        notes.performItemClick(notes.getAdapter().getView(2, null, notes), 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1100);
        assertEquals(2, notes(notes).size());
        // Its row, 5001, is gone from the table.
        assertEquals("", sql("SELECT itemid FROM crmnotepad WHERE itemid=5001"));
    }

    @Test
    public void theCustomersOrdersAndQuotationsOpenTheirLinesAndAQuotationIsMarkedObsolete() throws Exception {
        crmCIRegister register = register("Acme Trading Sdn Bhd");
        click(register, R.id.btnSalesOrder);
        crmCIInstruct orders = next(crmCIInstruct.class);
        idle(1100);
        ListView list = orders.findViewById(R.id.lvListView1);
        // The customer has one order, shown as number, date, two figures and the amount.
        assertEquals(Arrays.asList("SO5001 20/11/2026 2.00 2.00 2,000.00"), items(list));
        clickRow(list, 0);
        // The header row opens nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Position 1, the order, opens its lines.
        clickRow(list, 1);
        crmCIInstructZoom order = next(crmCIInstructZoom.class);
        idle(1100);
        assertEquals(Arrays.asList("CLOUD Cloud Hosting 12 months -1.00 1,200.00 72.00", "INSTALL Installation -1.00 800.00 48.00"),
                items(order.findViewById(R.id.lvListView1)));

        click(orders, R.id.btnQuotation);
        crmCIQuotation quotations = next(crmCIQuotation.class);
        idle(1100);
        list = quotations.findViewById(R.id.lvListView1);
        assertEquals(Arrays.asList("SQ5001 03/11/2026 2.00 2.00 2,000.00", "SQ5002 01/12/2026 1.00 2.00 900.00"), items(list));
        // Position 2 is the second quotation.
        clickRow(list, 2);
        crmCIQuotationDetails quotation = next(crmCIQuotationDetails.class);
        idle(1100);
        assertEquals(Arrays.asList("SUPPORT Annual Support 2.00 900.00 54.00"), items(quotation.findViewById(R.id.lvListView1)));
        CheckBox obsolete = quotation.findViewById(R.id.cbxObselete);
        assertFalse(obsolete.isChecked());
        obsolete.performClick();
        // Ticking the box writes obsolete at once, without a Save. DISTINCT returning only true
        // shows every line of the document was marked.
        assertEquals("true\n", sql("SELECT DISTINCT obselete FROM crminstruct WHERE docno='SQ5002'"));
        quotation.onBackPressed();
        resume(quotations);
        // After the resume, the quotation's row ends with the square-root sign used as a tick.
        assertEquals("SQ5002 01/12/2026 1.00 2.00 900.00 \u221a", items(list).get(1));
    }

    /** The customer list of DEMOCO (leads and opportunities, by status) from the main menu. */
    private static CustomerInformation customers(String user, String password) throws Exception {
        // The main menu is given a customer-information row, and the list is opened from it with
        // no document code.
        CustomerInformation list = (CustomerInformation) open(withRows(mainMenu("SO", user, password), "CUSTOMERINFORMATION"),
                "CustomerInformation", null);
        // A short idle lets the company spinner fill before item 0 is picked and the list loads.
        idle(200);
        pick(list, R.id.ddlCompanyCode, 0);
        idle(1100);
        return list;
    }

    /** The register of a customer, opened from ADMIN's customer list. */
    private static crmCIRegister register(String name) throws Exception {
        ListView customers = customers("ADMIN", "admin123").findViewById(R.id.lvListView1);
        List<String> items = items(customers);
        // items skips the header, so item i sits at list position i + 1. Every row containing the
        // name is clicked.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).contains(name))
                clickRow(customers, i + 1);
        crmCIRegister register = next(crmCIRegister.class);
        idle(1100);
        return register;
    }

    /** The register of a new customer, from Add on ADMIN's customer list. */
    private static crmCIRegister newRegister() throws Exception {
        click(customers("ADMIN", "admin123"), R.id.btnAdd);
        crmCIRegister register = next(crmCIRegister.class);
        idle(1100);
        return register;
    }

    /** Resumes a screen that another one covered, as the system does when that one finishes. */
    private static void resume(Activity screen) {
        // onResume is called directly, and the screens here refresh on it. The idle lets that
        // refresh finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idle(1100);
    }

    private static String caption(Activity screen, String control) {
        // The caption is looked up through DBHelper, so expectations follow the captions in the
        // database, not fixed text.
        return new DBHelper(screen).getCaption(screen, control);
    }

    /** The figure the main menu shows beside the row of a sales document, once it has counted. */
    private static String figure(SystemManager menu, String doccode) throws Exception {
        // Column 3 of the menu row holds the count.
        TextView figure = (TextView) menuRow(menu, "CrmInstruct", doccode).getChildAt(3);
        // The count arrives later, so this polls: up to 250 rounds of a 20 ms sleep plus 20 ms of
        // idle, about five seconds, stopping at the first non-empty text.
        for (int i = 0; i < 250 && figure.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(20);
        }
        return figure.getText().toString();
    }

    /** The texts of a table's rows below the header, cells joined by spaces. */
    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        // Child 0 is the header.
        for (int i = 1; i < table.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < ((TableRow) table.getChildAt(i)).getChildCount(); j++)
                row.append(' ').append(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(j)).getText());
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /** The texts of a list's rows below the header, as ListViewAdapter1 shows them. */
    private static List<String> items(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            ViewGroup view = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < view.getChildCount(); j++)
                if (view.getChildAt(j).getVisibility() == View.VISIBLE)
                    row.append(' ').append(((TextView) view.getChildAt(j)).getText());
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /** The notes as the notepad shows them, spaces made plain. */
    private static List<String> notes(ListView notes) {
        List<String> texts = new ArrayList<>();
        // If no adapter is set yet, the result is an empty list.
        for (int i = 0; notes.getAdapter() != null && i < notes.getAdapter().getCount(); i++)
            texts.add(notes.getAdapter().getItem(i).toString().replace('\u00a0', ' ').trim().replaceAll("\\s+", " "));
        return texts;
    }

    private static void clickRow(ListView list, int position) {
        // The click goes through the adapter's view at that position, and the idle gives the
        // click's work time to run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle(200);
    }

    /** The rows in order, the total (last) row kept last. */
    private static List<String> sorted(List<String> rows) {
        // At least one row is needed. All rows but the last are sorted in natural order, so [b, a,
        // total] gives [a, b, total].
        List<String> sorted = new ArrayList<>(rows.subList(0, rows.size() - 1));
        sorted.sort(null);
        sorted.add(rows.get(rows.size() - 1));
        return sorted;
    }

    private static TableRow row(TableLayout table, String text) {
        for (int i = 1; i < table.getChildCount(); i++)
            if (((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString().equals(text))
                return (TableRow) table.getChildAt(i);
        throw new AssertionError("no row " + text);
    }
}
