/*
 * Stand-in for the app's ASP.NET web service (see StubServer): the finance and property operations. CashBank answers
 * the month's ledger of a cash or bank account; the dashboard parts of dashBoardFormula give the figures of the
 * finance and property screens, each as that screen's own subDashboardReading computes it. Every answer comes from
 * the data. The filter sets (strFilterSet..) are SQL conditions by design, taken from the filterset table.
 */
package stubserver;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FinanceProcedures {
    private static final Map<String, String> TRNX = Map.of("REDPM", "redpmtrnxmain", "REDSA", "redsatrnxmain", "STK", "stktrnxmain");

    private FinanceProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        registry.put("CashBank", FinanceProcedures::cashBank);
        StartProcedures.DASHBOARD.add(FinanceProcedures::dashboard);
    }

    /** The month from strDateBegin (MM/dd/yyyy): the balance brought forward, then each movement with the running balance. */
    private static Db.Rows cashBank(Db db, Map<String, String> p) throws Exception {
        LocalDate begin = LocalDate.parse(p.get("strDateBegin"), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        List<Object> params = new ArrayList<>();
        String movements = movements(db, p.get("strAcctno"), p.get("strCompcode"), params);
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        Db.Rows rows = new Db.Rows("dateacct", "docno", "debitamount", "creditamount", "balancecd");
        params.add(begin);
        BigDecimal balance = new BigDecimal(db.value("SELECT COALESCE(SUM(amount), 0) FROM (" + movements + ") AS m WHERE dateacct<?", params.toArray()));
        rows.add(new String[]{begin.format(dmy), "B/F", null, null, balance.toPlainString()});
        params.add(begin.plusMonths(1));
        for (String[] m : db.rows("SELECT CAST(dateacct AS DATE), docno, amount FROM (" + movements + ") AS m WHERE dateacct>=? AND dateacct<?"
                + " ORDER BY dateacct, docno", params.toArray())) {
            BigDecimal amount = new BigDecimal(m[2]);
            balance = balance.add(amount);
            rows.add(new String[]{LocalDate.parse(m[0].substring(0, 10)).format(dmy), m[1], amount.signum() > 0 ? m[2] : null,
                    amount.signum() < 0 ? amount.negate().toPlainString() : null, balance.toPlainString()});
        }
        return rows;
    }

    /**
     * A query of (dateacct, docno, amount), its values added to params, for the account's movements: its ledger lines,
     * and the unposted, unvoided lines since the ledger began of each active module's transaction table whose billing
     * code debits (or credits) the account (as CashBank.subDashboardReading counts them).
     */
    private static String movements(Db db, String acctno, String compcode, List<Object> params) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT dateacct, docno, amount FROM gltrnxmain WHERE acctno=? AND compcode=?");
        params.addAll(List.of(acctno, compcode));
        String commence = db.value("SELECT glcommence FROM accompcode WHERE compcode=?", compcode);
        if (commence == null)
            return sql.toString();
        for (String[] app : db.rows("SELECT DISTINCT LOWER(app) FROM sysmenu WHERE active=1 AND LOWER(app)||'trnxmain' IN"
                + " (SELECT LOWER(table_name) FROM INFORMATION_SCHEMA.TABLES)")) {
            for (String side : new String[]{"debit", "credit"}) {
                sql.append(" UNION ALL SELECT a.dateacct, a.docno, ").append(side.equals("debit") ? "a.amount" : "-a.amount").append(" FROM ")
                        .append(app[0]).append("trnxmain AS a, glcode AS b WHERE b.").append(side).append("acctno=? AND a.glcode=b.glcode")
                        .append(" AND a.deptcode=b.deptcode AND b.app=? AND a.datevoid IS NULL AND a.compcode=? AND b.compcode=?")
                        .append(" AND a.datepost IS NULL AND a.dateacct>=?");
                params.addAll(List.of(acctno, app[0], compcode, compcode, LocalDate.parse(commence.substring(0, 10))));
            }
        }
        return sql.toString();
    }

    /** The rows (name, '', itemcount, 0, amount) of the finance and property screens. */
    private static Db.Rows dashboard(Db db, Map<String, String> p) throws Exception {
        String series = String.valueOf(p.get("strproductseries")), trnx = TRNX.get(series), cbap = p.get("strCompcodeCBAP");
        // the general ledger (SO) by company, the other series' transaction tables by department
        String scope = trnx == null ? p.get("strcompcode") : p.get("strdeptcode"), dept = p.get("strdeptcode"), acctno = p.get("strAcctnoCB");
        Db.Rows rows = new Db.Rows();
        part(db, rows, "systemjournal", "SELECT COUNT(*), 0 FROM requestjournal WHERE " + p.get("strFilterSetSJ"));
        part(db, rows, "accountpayablesummary", "SELECT COUNT(DISTINCT acctno), SUM(CASE WHEN dateacct<=GETDATE() THEN balance END)"
                + " FROM gltrnxmain WHERE amount<0 AND balance>0 AND compcode=? AND acctlink=4", cbap);
        part(db, rows, "debtagingsummary", trnx == null
                ? "SELECT COUNT(DISTINCT acctno), SUM(CASE WHEN dateacct<=GETDATE() THEN balance END) FROM gltrnxmain"
                + " WHERE amount>0 AND balance>0 AND compcode=? AND acctlink=3"
                : "SELECT COUNT(DISTINCT partyid), SUM(balance) FROM " + trnx + " WHERE drcr=0 AND balance>0 AND void=0"
                + " AND datetrnx<=GETDATE() AND deptcode=?", scope);
        part(db, rows, "paymentcollection", (trnx == null
                ? "SELECT COUNT(*), SUM(amount) FROM gltrnxmain WHERE docno LIKE 'OR%' AND compcode=? AND amount>0 AND "
                : "SELECT COUNT(*), SUM(amount) FROM " + trnx + " WHERE glcode LIKE 'OR%' AND deptcode=? AND void=0 AND ") + p.get("strFiltersetPC"), scope);
        part(db, rows, "salesinvoice", (trnx == null
                ? "SELECT COUNT(DISTINCT docno), SUM(amount) FROM gltrnxmain WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=? AND "
                : "SELECT COUNT(DISTINCT docno), SUM(amount) FROM " + trnx + " WHERE glcode LIKE '" + (series.equals("REDSA") ? "PB" : "IV")
                + "%' AND void=0 AND gstvoid=0 AND deptcode=? AND ") + p.get("strFiltersetSI"), scope);
        part(db, rows, "tenancystatus", "SELECT COUNT(b.lotno), SUM(b.builtup) FROM redlotinfo AS a LEFT JOIN redpmbillagrm AS b"
                + " ON b.lotid=a.itemid AND b.agrmparty=2 AND a.deptcode=? AND " + p.get("strFiltersetTS"), dept);
        part(db, rows, "salesstatus", "SELECT COUNT(*), SUM(pricesold) FROM redsabillagrm WHERE bastt<3 AND lotid>0 AND deptcode=?", dept);
        List<Object> params = new ArrayList<>();
        if (acctno == null || acctno.isEmpty())
            part(db, rows, "cashbank", "SELECT 0, 0");
        else
            part(db, rows, "cashbank", "SELECT 0, SUM(amount) FROM (" + movements(db, acctno, cbap, params) + ") AS m WHERE dateacct<=CURRENT_DATE",
                    params.toArray());
        return rows;
    }

    /** Adds the row of one screen; figures answers (itemcount, amount). */
    private static void part(Db db, Db.Rows rows, String name, String figures, Object... params) throws SQLException {
        String[] row = db.rows(figures, params).get(0);
        rows.add(new String[]{name, "", row[0], "0", row[1] == null ? "0" : row[1]});
    }
}
