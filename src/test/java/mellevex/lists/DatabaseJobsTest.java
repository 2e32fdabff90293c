/*
 * Tests the GenericUserList jobs that reach the database: counting and reading a worklist's
 * studies, the errors for a missing list or an unknown query field, content of a non-worklist
 * type, and storing the next calc field. Each instance has a fresh owner, and before each test the
 * study table holds four rows, two of them CT with status done.
 */
package mellevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellevex.exception.IMGeneralException;
import mellevex.http.IMRequest;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;

import org.junit.Before;
import org.junit.Test;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DatabaseJobsTest {

    private final String owner = Fixtures.newOwner();
    private final IMSession session = new IMSession(owner);

    @Before
    public void studies() throws Exception {
        // The counts below assume that STUDYTBL names this table.
        IMEnv.getDB().createStatement().execute("delete from study");
        String[][] rows = {{"Ann", "CT", "done"}, {"Bob", "CT", "new"}, {"Cid", "MR", "done"}, {"Dan", "CT", "done"}};
        PreparedStatement ps = IMEnv.getDB().prepareStatement("insert into study (patient_name, modality, status) values (?, ?, ?)");
        for (String[] row : rows) {
            for (int i = 0; i < 3; i++) {
                ps.setString(i + 1, row[i]);
            }
            ps.execute();
        }
    }

    /**
     * Builds the descriptor as a page would, with this test's owner as regID.
     */
    private ListDescriptor worklist(String cList, int listtype) {
        IMRequest request = Fixtures.request("cList", cList);
        request.getListDescriptor().process(listtype, owner, request);
        return request.getListDescriptor();
    }

    @Test
    public void worklistCountsStudiesMatchingAllItsQueryFields() throws Exception {
        // The empty qf_STPN adds no condition, so the other two fields must pick 2 of the 4 rows,
        // Ann and Dan being the CT rows with status done.
        GenericUserList.saveSimple(Fixtures.request("qf_STMO", "CT", "qf_STST", "done", "qf_STPN", ""),
                GenericUserList.getListFileName(0, owner, "ctdone"));
        assertEquals(2, GenericUserList.countListElements(session, worklist("ctdone", 0)));
        assertEquals(2, GenericUserList.getListContent(session, worklist(owner + "/ctdone", 0)).countAll());
    }

    @Test
    public void missingListOrUnknownFieldGivesIMGeneralException() {
        // NOFIELD has no column in fields.properties and "nolist" has no file; both must throw
        // IMGeneralException.
        GenericUserList.saveSimple(Fixtures.request("qf_NOFIELD", "x"), GenericUserList.getListFileName(0, owner, "bad"));
        for (String cList : new String[] {"nolist", "bad"}) {
            try {
                GenericUserList.countListElements(session, worklist(cList, 0));
                fail(cList);
            } catch (IMGeneralException e) {
                // expected
            }
        }
    }

    @Test(expected = RuntimeException.class)
    public void onlyWorklistsHaveContent() throws Exception {
        GenericUserList.getListContent(session, worklist("any", 1));
    }

    @Test
    public void nextCalcFieldIsReplacedAndHandedOn() throws Exception {
        // Clearing types 5 and 6 lets type 6 show the -1 given when none is stored.
        IMEnv.getDB().createStatement().execute("delete from liststbl where list_type in (5, 6)");
        assertEquals(-1, GenericUserList.getNextCalcField(6));
        GenericUserList.setNextCalcField(5, 41);
        GenericUserList.setNextCalcField(5, 42);
        assertEquals(42, GenericUserList.getNextCalcField(5));
        ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select count(*) from liststbl where list_type = 5");
        rs.next();
        assertEquals(1, rs.getInt(1));
        // The row is handed on with its value unquoted, as list_type=5, and shows up in the log
        // that proliferate.sh writes in HOME.
        assertTrue(Fixtures.log("HOME").contains("-t liststbl -w list_type=5\n"));
    }
}
