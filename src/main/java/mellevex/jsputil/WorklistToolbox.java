package mellevex.jsputil;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.lists.GenericUserList;
import mellevex.tables.Result;
import mellevex.util.IMProperties;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tools for worklists, the lists of type 0 that select studies.
 */
public class WorklistToolbox {

    /**
     * Selects the studies of a worklist: the rows of STUDYTBL that match every query field
     * qf_FIELD of the list that has a value, the field's column equal to that value.
     * 
     * @param user the user asking
     * @param owner the owner of the worklist
     * @param name the name of the worklist
     * @param refresh false in GenericUserList's call; every call reads the table anew
     * @return the selected studies
     * @throws IMGeneralException if the list does not exist, names an unknown field or the query
     *             fails
     */
    public static Result getListContent(IMSession user, String owner, String name, boolean refresh)
            throws IMGeneralException {
        String filename = GenericUserList.getListFileName(0, owner, name);
        if (!new File(filename).exists()) {
            throw error("The worklist " + owner + "/" + name + " does not exist!");
        }
        IMProperties props = new IMProperties();
        props.recRead(filename);
        String query = "select * from " + IMEnvBase.getEnv("STUDYTBL") + " where 1=1";
        List<String> values = new ArrayList<String>();
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            if (key.startsWith("qf_") && value.length() > 0) {
                String column = IMBaseFieldManager.staticGetDbName(key.substring(3));
                if (column == null) {
                    throw error("Unknown query field: " + key);
                }
                query += " and " + column + "=?";
                values.add(value);
            }
        }
        try (PreparedStatement ps = IMEnv.getDB().prepareStatement(query)) {
            for (int i = 0; i < values.size(); i++) {
                ps.setString(i + 1, values.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                return new Result(rs);
            }
        } catch (SQLException e) {
            throw error(e.getMessage());
        }
    }

    private static IMGeneralException error(String message) {
        return new IMGeneralException(message, "WorklistToolbox", "Worklist error", "/cases/index.jsp");
    }
}
