/*
 * Stand-in for the app's ASP.NET web service (see StubServer): the meter reading part of dashBoardFormula.
 */
package stubserver;

import java.util.Map;

final class MeterProcedures {
    private MeterProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        // meterreading: the department's pending (draft) readings, as MeterReadingStore.subDashboardReading counts them
        StartProcedures.DASHBOARD.add((db, p) -> db.rows("SELECT 'meterreading' AS name, '' AS inoutbox, COUNT(lotno) AS itemcount,"
                + " 0 AS other, 0 AS amount FROM redpmtrnxmaindraft WHERE deptcode=?", p.get("strdeptcode")));
    }
}
