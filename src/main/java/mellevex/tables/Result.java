package mellevex.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows that a query gave.
 */
public class Result {

    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Reads all rows of the result set.
     */
    public Result(ResultSet rs) throws SQLException {
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Object[] row = new Object[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    /**
     * @return how many rows there are
     */
    public int countAll() {
        return rows.size();
    }
}
