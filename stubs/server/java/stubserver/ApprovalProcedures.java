/*
 * Stand-in for the app's ASP.NET web service (see StubServer): the leave operations of CSSWebProcess2.asmx
 * (subLeaveApprovalLeaveCounter, subSubmitLeave) and the leave calendar part of dashBoardFormula. They work out, on
 * the server, what LeaveSubmission works out on the phone. The approver of a leave is the user the
 * employee reports to (employee.reportto), or that user's proxy while the proxy period runs.
 */
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

final class ApprovalProcedures {
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private ApprovalProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        registry.put("subLeaveApprovalLeaveCounter", ApprovalProcedures::leaveCounter);
        registry.put("subSubmitLeave", ApprovalProcedures::submitLeave);
        // leavecalendar: today's leave of the employees that the leave calendar last selected (strCriteriaLC: the app's SQL condition)
        StartProcedures.DASHBOARD.add((db, p) -> db.rows("SELECT 'leavecalendar' AS name, '' AS inoutbox, COUNT(*) AS itemcount,"
                + " 0 AS other, 0 AS amount FROM hrlmleavetrnx WHERE datevoid IS NULL AND datebegin<=CURRENT_DATE AND dateend>=CURRENT_DATE"
                + " AND staffid IN (SELECT itemid FROM employee WHERE " + (empty(p.get("strCriteriaLC")) ? "1=1" : p.get("strCriteriaLC"))
                + " AND dateemploy<DATEADD(DAY, 1, CURRENT_DATE) AND (dateterminate IS NULL OR dateterminate>=CURRENT_DATE))"));
    }

    /**
     * The balance of the leave type in the year of the leave (title, days), without the leave itself: for annual and
     * unpaid leave the entitlement, its pro-rata part up to the leave's month, carried forward (less what expired
     * unused), additions, utilised annual leave and the balance; for medical leave and hospitalization the entitlement,
     * utilised and balance.
     */
    private static Object leaveCounter(Db db, Map<String, String> p) throws Exception {
        int type = Integer.parseInt(p.get("strLeavetype"));
        String staff = p.get("strStaffID");
        LocalDate year = LocalDate.of(Integer.parseInt(p.get("strDateYearBegin")), 1, 1);
        LocalDate begin = LocalDate.parse(p.get("strDateBegin").substring(0, 10));
        LocalDate end = LocalDate.parse(p.get("strDateEnd").substring(0, 10));
        String utilized = " FROM hrlmleavetrnx WHERE staffid=? AND leavetype=? AND datebegin>=? AND dateend<? AND datevoid IS NULL"
                + " AND NOT (datebegin=? AND dateend=?)";
        Object[] leave = {staff, type > 2 ? type : 1, year, year.plusYears(1), begin, end};
        double used = number(db.value("SELECT SUM(leavedays)" + utilized, leave));
        Db.Rows rows = new Db.Rows("title", "days");
        if (type > 2) {
            double entitlement = number(db.value("SELECT SUM(leavedays) FROM hrlmeventleave WHERE leavetype=? AND compcode=?", type,
                    p.get("strCompCode")));
            return add(add(add(rows, "YearlyEntitlement", entitlement), "LeaveUtilized", used), "AvailableBalance", entitlement - used);
        }
        String annual = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=? AND inputtype=? AND dateentry=?";
        double entitlement = number(db.value(annual, staff, 1, year));
        double carried = number(db.value(annual, staff, 2, year));
        double addition = number(db.value("SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=? AND inputtype=3 AND dateentry>=?"
                + " AND dateentry<? AND dateentry<=?", staff, year, year.plusYears(1), end));
        String[] employee = db.rows("SELECT dateemploy, dateconfirm, dateterminate FROM employee WHERE itemid=?", staff).get(0);
        String[] setting = db.rows("SELECT leavecommence, proratamonths, carryforwarperiod FROM hrlmsetting WHERE compcode=?",
                p.get("strCompCode")).get(0);
        // months entitled from the month of employment (leavecommence 1) or confirmation, none after the termination
        LocalDate start = date(setting[0].equals("1") ? employee[0] : employee[1]);
        int month = start.isAfter(begin) || start.isAfter(end) ? 0 : start.getYear() < end.getYear() ? 1 : start.getMonthValue();
        if (employee[2] != null && end.isAfter(date(employee[2])))
            month = 0;
        int period = Integer.parseInt(setting[1]);
        double prorata = Math.min(entitlement, Math.round(Math.ceil((month == 0 ? 0 : end.getMonthValue() - month + 1) / (double) period)
                * period / 12 * entitlement));
        double available = prorata + carried + addition - used;
        int expiry = Integer.parseInt(setting[2]);
        if (carried > 0 && expiry > 0 && end.getMonthValue() > expiry) {
            Object[] before = {staff, 1, year, LocalDate.of(end.getYear(), expiry, 1).plusMonths(1), begin, end};
            double usedBefore = number(db.value("SELECT SUM(leavedays)" + utilized, before));
            available -= Math.max(0, carried - usedBefore);
        }
        add(add(add(rows, "YearlyEntitlement", entitlement), "PeriodProrata", prorata), "LeaveCarryForward", carried);
        return add(add(add(rows, "LeaveAddition", addition), "LeaveUtilized", used), "AvailableBalance", available);
    }

    /**
     * Adds (edit mode 1) or changes (2) a leave application and sends it to the approver: Failed.DATECONFLICT when it
     * overlaps another leave of the employee (one more half day on a half day is allowed), else Success.taskid, or
     * Success.ReportNotSet.taskid when the employee reports to nobody.
     */
    private static Object submitLeave(Db db, Map<String, String> p) throws Exception {
        LocalDate begin = LocalDate.parse(p.get("strStartDate"), MDY);
        LocalDate end = LocalDate.parse(p.get("strEndDate"), MDY);
        String staff = p.get("strStaffID");
        String user = p.get("strLoginUserCode");
        int item = empty(p.get("strPintSkipItemid")) ? 0 : Integer.parseInt(p.get("strPintSkipItemid"));
        boolean half = Boolean.parseBoolean(p.get("strHalfDay"));
        String[] overlap = db.rows("SELECT COUNT(CASE WHEN halfday=0 OR ? THEN 1 END), SUM(CASE WHEN halfday=1 THEN leavedays END)"
                + " FROM hrlmleavetrnx WHERE staffid=? AND datevoid IS NULL AND itemid<>? AND datebegin<=? AND dateend>=?",
                !half, staff, item, end, begin).get(0);
        if (!overlap[0].equals("0") || number(overlap[1]) > 0.5)
            return "Failed.DATECONFLICT";
        Object[] fields = {p.get("strLeaveType"), p.get("strLeavedscp"), begin, end, p.get("strLeavedays"), half, p.get("strRemarks"),
                p.get("strClinicname"), p.get("strMedicalcertno")};
        String taskid;
        if ("2".equals(p.get("strEditMode"))) {
            taskid = db.value("SELECT taskid FROM hrlmleavetrnx WHERE itemid=?", item);
            db.update("UPDATE hrlmleavetrnx SET leavetype=?, leavedscp=?, datebegin=?, dateend=?, leavedays=?, halfday=?, remarks=?,"
                    + " clinicname=NULLIF(?, ''), medicalcertno=NULLIF(?, ''), taskstage=1, status=1, datesubmit=GETDATE() WHERE itemid=?",
                    concat(fields, item));
        } else {
            db.update("UPDATE sysconfig SET lastti=lastti+1, lastls=lastls+1");
            String[] next = db.rows("SELECT lastti, lastls FROM sysconfig").get(0);
            taskid = next[0];
            db.update("INSERT INTO hrlmleavetrnx (leavetype, leavedscp, datebegin, dateend, leavedays, halfday, remarks, clinicname,"
                    + " medicalcertno, compcode, deptcode, docno, taskid, staffid, name, taskstage, status, oicsubmit, datesubmit)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, NULLIF(?, ''), NULLIF(?, ''), ?, ?, ?, ?, ?, ?, 1, 1, ?, GETDATE())", concat(fields,
                    p.get("strCompcode"), p.get("strDeptcode"), String.format("LS%06d", Integer.parseInt(next[1])), taskid, staff,
                    p.get("strStaffName"), user));
        }
        String[] leave = db.rows("SELECT taskid, compcode, deptcode, docno FROM hrlmleavetrnx WHERE taskid=?", taskid).get(0);
        String approver = db.value("SELECT reportto FROM employee WHERE itemid=?", staff);
        if (empty(approver))
            return "Success.ReportNotSet." + leave[0];
        approver = db.value("SELECT COALESCE((SELECT TOP 1 CASE WHEN proxyusercode>'' AND proxybegin<=GETDATE() AND proxyend>=GETDATE()"
                + " THEN proxyusercode ELSE usercode END FROM users WHERE usercode=?), ?)", approver, approver);
        db.update("INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, priority, deptcode, usercode,"
                + " assignuser, taskclose, assignrole, useradd) SELECT 'poLeaveApproval.aspx', ?, 'LS', ?, 'LEAVE APPLICATION', ?, 2, ?, ?, ?,"
                + " 0, 1, ? WHERE NOT EXISTS (SELECT 1 FROM potasks WHERE taskid=? AND assignuser=? AND taskclose=0)", leave[0],
                leave[1] + " LEAVE-SUB " + leave[3], "SELECT status FROM hrlmleavetrnx WHERE taskid=" + leave[0], leave[2], user, approver,
                user, leave[0], approver);
        db.update("INSERT INTO messagelog (taskid, sender, receiver, header, action, message) VALUES (?, ?, ?, 'Leave Application',"
                + " 'Submitted', ?)", leave[0], user, approver, p.get("strRemarks"));
        return "Success." + leave[0];
    }

    private static Db.Rows add(Db.Rows rows, String title, double days) {
        rows.add(new String[]{title, String.format(Locale.ROOT, "%.2f", days)});
        return rows;
    }

    private static Object[] concat(Object[] first, Object... more) {
        Object[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private static double number(String value) {
        return value == null ? 0 : new BigDecimal(value).doubleValue();
    }

    private static LocalDate date(String iso) {
        return LocalDate.parse(iso.substring(0, 10));
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
