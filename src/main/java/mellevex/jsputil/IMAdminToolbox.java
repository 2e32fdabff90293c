package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.IOException;

/**
 * Tools of the administration.
 */
public class IMAdminToolbox {

    /**
     * Hands a database row to the other servers, as GenericUserList.proliferateFile does a file:
     * runs proliferate.sh from DOTCOM_HOME with the table and the row's condition, HOME the only
     * variable.
     * 
     * @param quoted whether the value is put in quotes in the condition
     */
    public static void proliferateDatabaseRow(String table, String column, String value, boolean quoted)
            throws IOException, InterruptedException {
        String condition = column + "=" + (quoted ? "'" + value + "'" : value);
        String[] cmd = {IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh", "-t", table, "-w", condition};
        String[] env = {"HOME=" + IMEnvBase.getEnv("HOME")};
        Helper.runCommand(cmd, env);
    }
}
