package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;

/**
 * The admin log: one line for each change of a user's file, in the file named by the setting
 * ADMINLOG.
 */
public class IMAdminLogger {

    public static void logFileAction(IMSession session, String owner, String filetype, String filename, String action,
            String comment) {
        logFileAction(session, owner, filetype, filename, action, comment, null, null, null);
    }

    public static void logFileAction(IMSession session, String owner, String filetype, String filename, String action,
            String comment, String newname) {
        logFileAction(session, owner, filetype, filename, action, comment, newname, null, null);
    }

    /**
     * Appends a line with the time, the session's user and each argument that is not null.
     * 
     * @param newquery the query values the file holds now
     * @param oldquery the query values it held before
     */
    public static synchronized void logFileAction(IMSession session, String owner, String filetype, String filename,
            String action, String comment, String newname, IMProperties newquery, IMProperties oldquery) {
        Object[] parts = {session == null ? null : session.regID, owner, filetype, filename, action, comment, newname,
                newquery, oldquery};
        String line = LocalDateTime.now().toString();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                line += "\t" + parts[i];
            }
        }
        try (FileWriter out = new FileWriter(IMEnvBase.getEnv("ADMINLOG"), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }
    }
}
