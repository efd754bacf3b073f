/*
 * Stand-in for the app's ASP.NET web service (see StubServer): subSaveFilesWorking, which stores a task's attachment
 * in the documents folder of the CSS folder (StubServer serves it back at GET /<folder>/Documents/<file>) and lists
 * it in attachfile2; deletePdfFile, which removes it and its listing; and the demo documents that the seed names, put
 * in those folders.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Map;

final class FileProcedures {
    private FileProcedures() {
    }

    static void register(Map<String, Procedure> registry) {
        demoDocuments();
        registry.put("subSaveFilesWorking", FileProcedures::saveFile);
        registry.put("deletePdfFile", FileProcedures::deleteFile);
    }

    /** strPDFFilePath is "c:/web server/<folder>/Documents/"; the answer holds a "." only on success. */
    private static String saveFile(Db db, Map<String, String> p) throws Exception {
        String[] path = p.get("strPDFFilePath").replace('\\', '/').split("/");
        String name = String.valueOf(p.get("strFileName"));
        if (path.length < 2 || !path[path.length - 1].equalsIgnoreCase("Documents") || path[path.length - 2].matches("\\.*")
                || !name.equals(new File(name).getName()) || name.matches("\\.*") || p.get("strFileByte") == null)
            return "File not saved: no file or folder";
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(p.get("strFileByte"));
        } catch (IllegalArgumentException e) {
            return "File not saved: the content is not base64";
        }
        File folder = StubServer.files(path[path.length - 2]);
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), bytes);
        Integer taskid = Integer.valueOf(p.get("strTaskid"));
        if (db.update("UPDATE attachfile2 SET usercode=?, datepost=GETDATE() WHERE taskid=? AND filename=?",
                p.get("strLoginUserCode"), taskid, name) == 0)
            db.update("INSERT INTO attachfile2 (taskid, filedscp, filename, usercode, datepost) VALUES (?, ?, ?, ?, GETDATE())",
                    taskid, name, name, p.get("strLoginUserCode"));
        return "File " + name + " uploaded.";
    }

    /** Removes the file of the CSS folder and the attachfile2 rows that list it; the answer holds a "." only on success. */
    private static String deleteFile(Db db, Map<String, String> p) throws Exception {
        String[] path = p.get("strPDFFilePath").replace('\\', '/').split("/");
        String name = String.valueOf(p.get("strFileName"));
        if (path.length < 2 || path[path.length - 2].matches("\\.*") || !name.equals(new File(name).getName()) || name.matches("\\.*"))
            return "File not deleted: no file or folder";
        Files.deleteIfExists(new File(StubServer.files(path[path.length - 2]), name).toPath());
        db.update("DELETE FROM attachfile2 WHERE filename=?", name);
        return "File " + name + " deleted.";
    }

    /** Copies data/files/<folder>/Documents/*, the files that the seed's attachfile2 and crmfilecabinet rows name. */
    private static void demoDocuments() {
        File[] folders = new File(System.getProperty("stubserver.data", "stubs/server/data"), "files").listFiles();
        try {
            for (File folder : folders == null ? new File[0] : folders) {
                StubServer.files(folder.getName()).mkdirs();
                for (File file : new File(folder, "Documents").listFiles())
                    Files.copy(file.toPath(), new File(StubServer.files(folder.getName()), file.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
