/*
 * Stand-in for the app's ASP.NET web service (see StubServer): the operations of the start (SQL, database list,
 * version, system update) and the task and message counters of dashBoardFormula. Every answer comes from the data.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class StartProcedures {
    /**
     * The parts of dashBoardFormula: each answers rows of exactly (name, inoutbox, itemcount, other, amount), all
     * non-null. Later groups of screens add theirs (e.g. systemjournal, cashbank) in their own register().
     */
    static final List<Procedure> DASHBOARD = new CopyOnWriteArrayList<>();

    private StartProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        registry.put("subDataFillAdapterSql2005", (db, p) -> db.sql(p.get("strSqlCommand")));
        registry.put("SystemUpdate", (db, p) -> new Db.Rows());
        registry.put("getDatabase", (db, p) -> db.rows("SELECT servername AS \"Server\", databasename AS \"Database\","
                + " associatecode AS \"AssociateCode\", subscriber AS \"Subscriber\" FROM cssdatabase WHERE cssfolder=?"
                + " AND (?='3' OR systemusage=0 OR CAST(systemusage AS NVARCHAR(10))=?) ORDER BY itemid",
                p.get("strCssFolder"), p.get("strSystemUsage"), p.get("strSystemUsage")));
        registry.put("getAppVersion", (db, p) -> db.rows("SELECT versionandroid AS \"Versionandroid\" FROM appversion ORDER BY itemid"));
        registry.put("dashBoardFormula", (db, p) -> {
            Db.Rows rows = new Db.Rows("name", "inoutbox", "itemcount", "other", "amount");
            for (Procedure part : DASHBOARD)
                rows.append((Db.Rows) part.call(db, p));
            return rows;
        });
        DASHBOARD.add(StartProcedures::taskCounts);
    }

    /** inbox: open tasks assigned to the user per task document, other = not yet opened; outbox: open tasks the user raised; message: unread. */
    private static Db.Rows taskCounts(Db db, Map<String, String> p) throws Exception {
        String user = p.get("strLoginUserCode");
        return db.rows("SELECT 'inbox' AS name, taskdoc AS inoutbox, COUNT(*) AS itemcount, SUM(CASE WHEN EXISTS (SELECT 1"
                + " FROM potasksnotice WHERE taskid=a.taskid AND usercode=?) THEN 0 ELSE 1 END) AS other, 0 AS amount"
                + " FROM potasks AS a WHERE assignuser=? AND taskclose=0 GROUP BY taskdoc"
                + " UNION ALL SELECT 'outbox', taskdoc, COUNT(*), 0, 0 FROM potasks WHERE usercode=? AND taskclose=0 GROUP BY taskdoc"
                + " UNION ALL SELECT 'message', '', COUNT(DISTINCT a.itemid), 0, 0 FROM messagelog AS a, potasks AS b"
                + " WHERE a.taskid=b.taskid AND (b.usercode=? OR b.assignuser=?) AND a.message>'' AND NOT EXISTS"
                + " (SELECT 1 FROM messageread WHERE messageid=a.itemid AND usercode=?)", user, user, user, user, user, user);
    }
}
