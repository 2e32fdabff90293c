/*
 * Runs each list job of GenericUserList once for user demo and prints what it gives. Studies
 * tagged with a status of this run back a worklist count. Lists a, b and the compound list c are
 * saved, renamed and deleted, and every file name the jobs return is gathered in changed and
 * handed to proliferateFiles.
 */
package mellevex.example;

import mellevex.exception.IMGeneralException;
import mellevex.http.IMRequest;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.lists.GenericUserList;
import mellevex.lists.ListDescriptor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each job of GenericUserList once, as the web pages would, and prints what it gave.
 */
public class ListsExample {

    /**
     * Builds a request from name, value pairs and splits each value on ";", so "name;date" gives
     * two values. A name given twice keeps only its last values, and an odd count of arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    private static IMRequest request(String... pairs) {
        Map<String, String[]> params = new HashMap<String, String[]>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1].split(";"));
        }
        return new IMRequest(params);
    }

    /**
     * A type-1 list of demo; the owner is set before the name, the same order
     * ListDescriptor.process keeps.
     */
    private static GenericUserList list(String name) {
        GenericUserList gul = new GenericUserList();
        gul.setListType(1);
        gul.setUser("demo");
        gul.setList(name);
        return gul;
    }

    public static void main(String[] args) throws Exception {
        IMSession session = new IMSession("demo");
        List<String> changed = new ArrayList<String>();

        // a few studies, marked with a status of this run
        String status = "ex" + System.currentTimeMillis() % 1000000000;
        // The status is "ex" followed by the clock's milliseconds modulo 10^9, so 5000000123 ms
        // gives "ex123"; this lets this run's rows be told apart and deleted at the end.
        PreparedStatement ps = IMEnv.getDB().prepareStatement("insert into study (patient_name, modality, status) values (?, ?, ?)");
        String[][] studies = {{"Ann", "CT"}, {"Bob", "MR"}, {"Cid", "CT"}};
        for (String[] study : studies) {
            ps.setString(1, study[0]);
            ps.setString(2, study[1]);
            ps.setString(3, status);
            ps.execute();
        }

        // two lists and a compound list over them
        changed.addAll(list("a").save(1, request("cList", "a", "cFields", "name;date"), session));
        changed.addAll(list("b").save(1, request("cList", "b", "cSorts", "date"), session));
        // The request splits "a;b" into the values a and b; ListFilesTest expects a compound save
        // to return the contained lists' files as well as c's.
        changed.addAll(list("c").save(1, request("cList", "c", "cCompoundLists", "a;b"), session));
        System.out.println("saved: " + changed);
        System.out.println("c names " + GenericUserList.getPropertyList(1, "demo", "c", GenericUserList.COMPOUNDLISTS)
                + ", compound: " + GenericUserList.isCompound(1, "demo", "c") + "; a's fields: "
                + GenericUserList.getPropertyList(1, "demo", "a", "cFields") + ", deletable: "
                + GenericUserList.isDeletable(1, "demo", "a"));

        // a worklist of this run's CT studies, and its count
        String worklist = GenericUserList.getListFileName(0, "demo", "ct");
        // Both query fields have values, so each becomes one column condition in
        // WorklistToolbox.getListContent; two of the three rows inserted above are CT.
        changed.addAll(GenericUserList.saveSimple(request("qf_STMO", "CT", "qf_STST", status), worklist, session));
        IMRequest show = request("cList", "demo/ct");
        ListDescriptor ld = show.getListDescriptor();
        // The page gives the list type, and "demo/ct" gives owner and name; regID would be the
        // owner only for a bare name.
        ld.process(GenericUserList.getListType("/cases/index.jsp"), session.regID, show);
        System.out.println("worklist " + worklist + " counts " + GenericUserList.countListElements(session, ld) + " studies");

        // the next calc field of user lists
        GenericUserList.setNextCalcField(1, GenericUserList.getNextCalcField(1) + 1);
        System.out.println("next calc field of type 1: " + GenericUserList.getNextCalcField(1));

        // rename a contained list, try to delete it, then delete the compound list and the lists
        GenericUserList a = list("a");
        a.rename("a2", session);
        System.out.println("renamed a to a2; c names " + GenericUserList.getPropertyList(1, "demo", "c", "cCompoundLists"));
        try {
            // a2 is still part of c, so this delete is expected to fail with IMGeneralException
            // and leave the file in place; deleting c first lets a2 go below.
            a.delete(session);
        } catch (IMGeneralException e) {
            System.out.println("delete a2 refused: " + e.getMessage());
        }
        changed.addAll(list("c").delete(session));
        changed.addAll(a.delete(session));
        changed.addAll(list("b").delete(session));
        System.out.println("deleted c, a2 and b");

        // hand the changed files on: see proliferate.log in HOME
        GenericUserList.proliferateFiles(changed);
        // Counts entries, not distinct files: a file changed by several jobs is counted once per
        // job.
        System.out.println("handed on " + changed.size() + " files");

        // list types by page and table, names and files, and the field manager
        System.out.println("/imadmin/users.jsp is type " + GenericUserList.getListType("/imadmin/users.jsp")
                + "; type 16's pages: " + GenericUserList.getPages(16) + "; table study is type "
                + GenericUserList.getListType4Table("study"));
        GenericUserList fromFile = new GenericUserList();
        fromFile.setListFileName(GenericUserList.getListFolderName(1, "demo") + "/x.rec");
        // A path under demo's userlists folder gives type 1, owner demo and name x;
        // removeOwnerNames splits on ";" and newlines and drops owners, so the last part prints "a
        // b".
        System.out.println("file " + fromFile.getListFileName() + " is type " + fromFile.getListType() + ", list "
                + fromFile.getUser() + "/" + fromFile.getListName() + "; without owners: "
                + GenericUserList.removeOwnerNames("demo/a;ann/b").replace('\n', ' '));
        System.out.println("field manager of type 1: "
                + ((IMBaseFieldManager) fromFile.getDefaultFieldManager(session)).m_page);

        // Reached only when every step above succeeded; otherwise the run's studies stay, marked
        // by their status.
        ps = IMEnv.getDB().prepareStatement("delete from study where status = ?");
        ps.setString(1, status);
        ps.execute();
    }
}
