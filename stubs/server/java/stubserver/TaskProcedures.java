/*
 * Stand-in for the app's ASP.NET web service (see StubServer): the work order operations (redworkordermain, task
 * document WO) - its drop-down lists, saving an order with its first assignment, submitting an assignment, action,
 * message, redirect or close, a user's schedule on an order - and the task sheet's items and completion
 * (csstaskschd, csstaskitem). Every answer comes from the data.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class TaskProcedures {
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** The order's columns and the status an action (1 target date, 2 completed, 3 canceled, 4 unresolvable) sets. */
    private static final String[] ACTIONS = {"", "datetarget=?, datetargetorg=COALESCE(datetargetorg, ?), datecomplete=NULL, status=1",
        "datecomplete=?, status=2", "datecancel=?, status=3", "status=4"};
    private static final String[] ACTION_CAPTIONS = {"MESSAGE", "TARGETDATE", "JOBCOMPLETED", "JOBCANCELED", "UNRESOLVABLE"};

    private TaskProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        // one row per choice (listtype, code, and on LOTNO rows the lot's department), each list in code order
        registry.put("subWorkOrder", (db, p) -> db.rows("SELECT 'DEPTCODE' AS listtype, deptcode AS code, NULL AS deptcode FROM userdept"
                + " WHERE usercode=? UNION ALL SELECT 'LOTNO', lotno, deptcode FROM redlotinfo WHERE deptcode>'' UNION ALL SELECT CASE itemgroup"
                + " WHEN 'DEFECTCODE' THEN itemgroup ELSE 'EVENTTYPE' END, itemdscp, NULL FROM itemdir WHERE itemgroup IN ('REDHDEVENTTYPE',"
                + " 'DEFECTCODE') UNION ALL SELECT 'USERS', usercode, NULL FROM users WHERE suspend=0 ORDER BY listtype, code", p.get("strLoginUserCode")));
        registry.put("subWorkOrderSave", TaskProcedures::save);
        registry.put("subWorkOrderSubmit", (db, p) -> submit(db, p.get("strTaskID"), p.get("strLoginUserCode"), p.get("strLoginDeptCode"),
                p.get("strAssignUser"), p.get("strAssigneerole"), "true".equals(p.get("strCbxRedirectTask")), p.get("strDatetarget"),
                p.get("strDateAction"), p.get("strDdlAction"), p.get("strMessage"), p.get("strCbxEventClose")));
        registry.put("subWorkOrdertaskSchedule", TaskProcedures::schedule);
        registry.put("subGetTaskSceheduleTable", TaskProcedures::taskSheet);
        registry.put("subWorkOrderCompleteTask", TaskProcedures::complete);
    }

    /** Adds an order (new docno and task id) with its first assignment, or changes one; answers Success.<taskid>. */
    private static Object save(Db db, Map<String, String> p) throws Exception {
        String user = p.get("strLoginUserCode"), taskid = p.get("strSavedTaskid");
        if (user == null || user.isEmpty() || p.get("strEventtype").isEmpty())
            return "Failed." + (user == null || user.isEmpty() ? "LOGINUSER" : "EVENTTYPE");
        Object[] order = {p.get("strDeptcode"), p.get("strLotno"), p.get("strLotaddress"), p.get("strContactname"), p.get("strEventtype"),
            p.get("strEventdscp"), p.get("strDefectcode"), p.get("strDefectlocation"), Integer.parseInt(p.get("strSeverity")),
            Integer.parseInt(p.get("strPriority")), null};
        String columns = "deptcode=?, lotno=?, lotaddress=?, contactname=?, eventtype=?, eventdscp=?, defectcode=?, defectlocation=?,"
                + " severity=?, priority=?";
        if ("2".equals(p.get("strFormEditMode"))) {
            order[10] = Integer.parseInt(taskid);
            if (db.update("UPDATE redworkordermain SET " + columns + " WHERE taskid=?", order) == 0)
                return "Failed.NOTFOUND";
            db.update("UPDATE potasks SET jobtitle=? WHERE taskid=? AND taskdoc='WO'", order[4], order[10]);
            return "Success." + taskid;
        }
        db.update("UPDATE sysconfig SET lastwo=lastwo+1, lastti=lastti+1");
        String[] next = db.rows("SELECT lastwo, lastti FROM sysconfig").get(0);
        taskid = next[1];
        db.update("INSERT INTO redworkordermain (taskid, docno, status, eventclose, deptadd, oicadd) VALUES (?, ?, ?, ?, ?, ?)", Integer.parseInt(taskid),
                next[0], Integer.parseInt(p.get("strStatus")), "true".equals(p.get("strEventclose")), p.get("strDeptadd"), user);
        order[10] = Integer.parseInt(taskid);
        db.update("UPDATE redworkordermain SET " + columns + " WHERE taskid=?", order);
        String result = submit(db, taskid, user, p.get("strLoginDeptCode"), p.get("strMsgAssignUser"), p.get("strMsgAssigneerole"), false,
                p.get("strMsgDateTarget"), p.get("strMsgDateAction"), p.get("strMsgDdlAction"), p.get("strMsgMessage"), p.get("strEventclose"));
        return result.equals("Success") ? "Success." + taskid : result;
    }

    /**
     * As the customer service form does it on the phone: a new assignee or observer (a potasks row; on a redirect the
     * order's owner gets the task back and the login user's task closes), the action on the order, a messagelog row,
     * and closing or reopening the order (eventclose and its tasks).
     */
    private static String submit(Db db, String taskid, String user, String dept, String assignUser, String role, boolean redirect,
                                 String datetarget, String dateAction, String ddlAction, String message, String eventclose) throws Exception {
        Db.Rows orders = db.rows("SELECT docno, eventtype, priority, eventclose FROM redworkordermain WHERE taskid=?", taskid);
        if (orders.isEmpty())
            return "Failed.NOTFOUND";
        String[] order = orders.get(0);
        int action = ddlAction == null || ddlAction.isEmpty() ? 0 : Integer.parseInt(ddlAction);
        LocalDate date = date(dateAction);
        if (assignUser != null && !assignUser.isEmpty()) {
            boolean exists = db.value("SELECT COUNT(*) FROM potasks WHERE taskid=? AND assignuser=?", taskid, assignUser).equals("1");
            if (exists && !redirect)
                return "Failed.ASSIGNEEEXISTS";
            if (exists)
                db.update("UPDATE potasks SET taskclose=0 WHERE taskid=? AND assignuser=?", taskid, assignUser);
            else
                db.update("INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget,"
                        + " priority, deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES ('redhdWorkOrder.aspx',"
                        + " ?, 'WO', ?, ?, ?, GETDATE(), ?, ?, ?, ?, (SELECT deptcode FROM users WHERE usercode=?), ?, 0, ?, ?)", taskid,
                        "WO" + order[0], order[1], "SELECT status FROM redworkordermain WHERE taskid=" + taskid,
                        date(datetarget), order[2],
                        redirect ? null : dept, redirect ? assignUser : user, assignUser, assignUser, role, redirect ? assignUser : user);
            if (redirect)
                db.update("UPDATE potasks SET taskclose=1 WHERE taskid=? AND assignuser=?", taskid, user);
        }
        if (action > 0) {
            db.update("UPDATE redworkordermain SET " + ACTIONS[action] + " WHERE taskid=?", action == 1 ? new Object[] {date, date, taskid}
                    : action == 4 ? new Object[] {taskid} : new Object[] {date, taskid});
            if (action == 1)
                db.update("UPDATE potasks SET datetarget=?, taskclose=0 WHERE taskid=?", date, taskid);
        }
        if (action > 0 || !message.trim().isEmpty() || assignUser != null && !assignUser.isEmpty())
            db.update("INSERT INTO messagelog (taskid, sender, receiver, header, action, message) VALUES (?, ?, ?, ?, ?, ?)", taskid,
                    dept + " " + user, assignUser == null ? "" : assignUser, role.equals("1") ? caption(db, "ADDASSIGNEE")
                    : role.equals("2") ? caption(db, "ADDOBSERVER") : "", action == 0 && message.trim().isEmpty() ? ""
                    : caption(db, ACTION_CAPTIONS[action]) + (action == 1 ? " " + date.format(DMY) : ""), message);
        boolean close = "true".equals(eventclose);
        if (close != Boolean.parseBoolean(order[3])) {
            db.update("UPDATE redworkordermain SET eventclose=?, dateclose=" + (close ? "GETDATE()" : "NULL") + " WHERE taskid=?", close, taskid);
            db.update(close ? "UPDATE potasks SET taskclose=1 WHERE taskid=?"
                    : "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid=?)", taskid);
        }
        return "Success";
    }

    /** The open tasks on the order (docno) of the users from strUserLower to strUserUpper with their target dates, and the task sheet's progress. */
    private static Object schedule(Db db, Map<String, String> p) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String[] row : db.rows("SELECT a.assignuser, FORMATDATETIME(a.datetarget, 'dd/MM/yyyy') FROM potasks AS a, redworkordermain AS b"
                + " WHERE b.docno=? AND a.taskid=b.taskid AND a.taskdoc='WO' AND a.taskclose=0 AND a.assignuser BETWEEN ? AND ? ORDER BY a.itemid",
                p.get("strDocno"), p.get("strUserLower"), p.get("strUserUpper")))
            text.append(row[0]).append(": ").append(row[1] == null ? "-" : row[1]).append('\n');
        for (String[] row : db.rows("SELECT b.taskcode, COUNT(c.itemid), COUNT(s.itemid) FROM redworkordermain AS b JOIN csstaskschd AS s"
                + " ON s.taskcode=b.taskcode LEFT JOIN csstaskitem AS c ON c.taskschdid=s.itemid AND c.taskid=b.taskid AND c.datecomplete IS NOT NULL"
                + " WHERE b.docno=? GROUP BY b.taskcode", p.get("strDocno")))
            text.append(row[0]).append(": ").append(row[1]).append('/').append(row[2]).append('\n');
        return text.length() == 0 ? null : text.toString().trim();
    }

    /**
     * The items of the task sheet with what was done on this task (condition pass), or one row nodata. An empty text goes
     * as one space, which the sheet trims to empty (an empty element reads as anyType{}); every item may be changed.
     */
    private static Object taskSheet(Db db, Map<String, String> p) throws Exception {
        int taskid = Integer.parseInt(p.get("strTaskID"));
        Db.Rows rows = db.rows("SELECT 'pass' AS condition, s.itemid, CASE WHEN i.datecomplete IS NULL THEN '0' ELSE '1' END AS checkbox,"
                + " s.taskdscp, COALESCE(NULLIF(i.currentvalue, ''), ' ') AS currentvalue, s.valuessql, CASE WHEN i.itemid IS NULL THEN '0'"
                + " ELSE '1' END AS \"exists\", s.mandatory, s.sequence, COALESCE(FORMATDATETIME(i.datecomplete, 'dd/MM/yyyy'), ' ') AS datecomplete,"
                + " COALESCE(NULLIF(i.remarks, ''), ' ') AS remarks, CAST(? AS INT) AS taskid, s.itemid AS taskschdid, '1' AS useraction FROM csstaskschd AS s"
                + " LEFT JOIN csstaskitem AS i ON i.taskschdid=s.itemid AND i.taskid=? WHERE s.taskcode=? ORDER BY s.sequence",
                taskid, taskid, p.get("strTaskcode"));
        if (rows.isEmpty())
            rows.add(new String[] {"nodata", null, null, null, null, null, null, null, null, null, null, null, null, null});
        return rows;
    }

    /** Completes the order (status 2), closes the task strPoTaskID and logs it. */
    private static Object complete(Db db, Map<String, String> p) throws Exception {
        if (!"redworkordermain".equalsIgnoreCase(p.get("strOrderTable")) || db.update("UPDATE redworkordermain SET status=2,"
                + " datecomplete=GETDATE() WHERE itemid=? AND taskid=?", p.get("strOrderID"), p.get("strTaskID")) == 0)
            return "Failed.NOTFOUND";
        db.update("UPDATE potasks SET taskclose=1 WHERE itemid=? AND taskid=?", p.get("strPoTaskID"), p.get("strTaskID"));
        db.update("INSERT INTO messagelog (taskid, sender, action) VALUES (?, ?, ?)", p.get("strTaskID"),
                p.get("strDeptcode") + " " + p.get("strLoginUserCode"), caption(db, "JOBCOMPLETED"));
        return "Success";
    }

    /** A date as the app sends it (MM/dd/yyyy), else null. */
    private static LocalDate date(String mdy) {
        return mdy == null || !mdy.matches("\\d{2}/\\d{2}/\\d{4}") ? null : LocalDate.parse(mdy, MDY);
    }

    private static String caption(Db db, String control) throws Exception {
        String caption = db.value("SELECT \"en-AU\" FROM caption WHERE control=?", control);
        return caption == null ? control : caption;
    }
}
