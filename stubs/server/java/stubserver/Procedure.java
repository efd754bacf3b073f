/*
 * Stand-in for the app's ASP.NET web service (see StubServer): one operation, found by its SOAP name.
 */
package stubserver;

import java.util.Map;

interface Procedure {
    /**
     * Runs the operation on the database that the request names (strDatabase, else master) with the request's
     * parameters by name (null for i:null). Answers a String (a string result), Db.Rows (a DataSet) or null.
     */
    Object call(Db db, Map<String, String> params) throws Exception;
}
