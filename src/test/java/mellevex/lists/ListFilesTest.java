/*
 * Tests GenericUserList's list files: saving plain and compound lists, the links between a
 * compound list and the lists it holds, and the refused delete of a held list. It also covers
 * saving a request that names a list, saveSimple, renaming, single properties, and the mapping
 * between list names and file paths. Each instance has a fresh owner, and the helpers fix type 1
 * and that owner.
 */
package mellevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.IMRequest;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ListFilesTest {

    private final String owner = Fixtures.newOwner();
    private final IMSession session = new IMSession(owner);

    private GenericUserList list(String name) {
        GenericUserList gul = new GenericUserList();
        gul.setListType(1);
        gul.setUser(owner);
        gul.setList(name);
        return gul;
    }

    /**
     * A name repeated in pairs gives several values of one parameter; the helper returns the files
     * the save changed.
     */
    private List<String> save(String name, String... pairs) {
        return list(name).save(1, Fixtures.request(pairs), session);
    }

    private String file(String name) {
        return GenericUserList.getListFileName(1, owner, name);
    }

    @Test
    public void compoundSaveNamesItselfInTheListsItContains() throws Exception {
        save("a", "cFields", "f1", "cFields", "f2", "qf_STMO", "CT");
        save("b");
        // Fixtures does not split on ";", so a and the owner-qualified b arrive as one value, and
        // both forms are accepted.
        List<String> files = save("c", "cCompoundLists", "a;" + owner + "/b");
        assertEquals(Arrays.asList(file("a"), file("b"), file("c")), files);
        // Several values are stored joined by newlines, and cStat is "true" even though the
        // request did not set it.
        assertEquals("f1\nf2", GenericUserList.getProperty(1, owner, "a", "cFields"));
        assertEquals("true", GenericUserList.getProperty(1, owner, "a", "cStat"));
        assertEquals(owner + "/c", GenericUserList.getProperty(1, owner, "b", GenericUserList.CONTAINERLISTS));
        assertTrue(GenericUserList.isCompound(1, owner, "c"));
        // The admin log fields are tab-separated in IMAdminLogger's order: session user, owner,
        // file type, file name, action.
        assertTrue(Fixtures.log("ADMINLOG").contains(owner + "\t" + owner + "\tUSERLISTFILTER\tc.rec\tCREATE"));
    }

    @Test
    public void containedListIsKeptUntilItsCompoundListIsDeleted() throws Exception {
        save("a");
        save("c", "cCompoundLists", "a");
        // saving a again keeps the compound list it is part of
        save("a", "cFields", "f");
        try {
            list("a").delete(session);
            fail();
        } catch (IMGeneralException e) {
            assertTrue(new File(file("a")).exists());
        }
        // Deleting c returns a's file too, and afterwards a is deletable.
        assertEquals(Arrays.asList(file("a"), file("c")), list("c").delete(session));
        assertTrue(GenericUserList.isDeletable(1, owner, "a"));
        list("a").delete(session, false);
        assertFalse(new File(file("a")).exists());
        assertTrue(Fixtures.log("ADMINLOG").contains(owner + "\tUSERLISTFILTER\tc.rec\tDELETE"));
    }

    @Test
    public void saveWithoutSessionExpandsTheListItNames() {
        save("a", "cSorts", "s1", "cFields", "old");
        IMRequest request = Fixtures.request("cList", "a", "cFields", "new");
        // Without a session, the list the request names is expanded: cSorts comes from a's file,
        // while cFields from the request wins, since expandList adds only keys the request lacks.
        list("a").save(1, request);
        assertEquals(owner, request.getListDescriptor().getListOwner());
        assertEquals("s1", GenericUserList.getProperty(1, owner, "a", "cSorts"));
        assertEquals("new", GenericUserList.getProperty(1, owner, "a", "cFields"));
    }

    @Test
    public void saveSimpleWritesTheGivenFileAndLogsItsType() throws Exception {
        String filename = file("s");
        assertEquals(Arrays.asList(filename), GenericUserList.saveSimple(Fixtures.request("qf_STPN", "Ann", "cStat", "x"),
                filename, session));
        assertEquals("Ann", GenericUserList.getProperty(1, owner, "s", "qf_STPN"));
        assertEquals("x", GenericUserList.getProperty(1, owner, "s", "cStat"));
        assertTrue(Fixtures.log("ADMINLOG").contains(owner + "\tUSERLISTFILTER\ts.rec\tCREATE"));
        // With no cStat given, the saved worklist gets "true".
        GenericUserList.saveSimple(Fixtures.request(), GenericUserList.getListFileName(0, owner, "w"));
        assertEquals("true", GenericUserList.getProperty(0, owner, "w", "cStat"));
    }

    @Test
    public void renameRewritesReferencesBothWays() throws Exception {
        save("a");
        save("c", "cCompoundLists", "a");
        GenericUserList a = list("a");
        a.rename("a2", session);
        assertEquals("a2", a.getListName());
        assertTrue(a.exists());
        // The compound list's entry follows the rename and is stored with its owner.
        assertEquals(owner + "/a2", GenericUserList.getProperty(1, owner, "c", GenericUserList.COMPOUNDLISTS));
        list("c").rename("c2", session);
        assertEquals(owner + "/c2", GenericUserList.getProperty(1, owner, "a2", GenericUserList.CONTAINERLISTS));
        assertTrue(Fixtures.log("ADMINLOG").contains("\tc.rec\tRENAME\tc2"));
        try {
            // A new name that leads out of the folder throws IOException, and the list keeps its
            // file.
            a.rename("../x", session);
            fail();
        } catch (IOException e) {
            assertTrue(a.exists());
        }
    }

    @Test
    public void propertiesAreReadAndChanged() {
        save("a");
        GenericUserList.setProperty(1, owner, "a", "k", "v1\n\nv2");
        // Newline-separated values become a list, with the empty line dropped.
        assertEquals(Arrays.asList("v1", "v2"), GenericUserList.getPropertyList(1, owner, "a", "k"));
        assertTrue(GenericUserList.containsKey(1, owner, "a", "k"));
        GenericUserList.removeProperty(1, owner, "a", "k");
        // A removed property reads as an empty string, not null.
        assertEquals("", GenericUserList.getProperty(1, owner, "a", "k"));
        assertFalse(list("a").isCompound());
        GenericUserList.setProperty(1, owner, "none", "k", "v");
        // Setting a property of a missing list does not create its file.
        assertFalse(list("none").exists());
    }

    @Test
    public void listNamesAndFilesMapBothWays() throws Exception {
        String folder = IMEnvBase.getEnv("USERS_DATA") + "/" + owner + "/filters";
        // Type-1 lists live in a userlists folder under USERS_DATA/owner/filters, while worklists
        // of type 0 sit in filters itself.
        assertEquals(folder + "/userlists", GenericUserList.getListFolderName(1, owner));
        GenericUserList gul = new GenericUserList();
        gul.setListFileName(folder + "/userlists/a.rec");
        assertEquals(1, gul.getListType());
        assertEquals(owner, gul.getUser());
        assertEquals("a", gul.getListName());
        assertEquals(folder + "/userlists/a.rec", gul.getListFileName());
        gul.setListFileName(folder + "/w.rec");
        assertEquals(0, gul.getListType());
        // A .txt file, a bare file name and /filters/a.rec each throw IMException.
        for (String bad : new String[] {folder + "/a.txt", "a.rec", "/filters/a.rec"}) {
            try {
                gul.setListFileName(bad);
                fail(bad);
            } catch (IMException e) {
                // expected
            }
        }
        // ".." in the name or in the owner throws IllegalArgumentException.
        for (String[] bad : new String[][] {{owner, "../../x"}, {"..", "x"}}) {
            try {
                GenericUserList.getListFileName(1, bad[0], bad[1]);
                fail(bad[1]);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void removeOwnerNamesKeepsTheNames() {
        // Both ";" and newlines separate entries, and the result joins the bare names with
        // newlines.
        assertEquals("a\nb\nc", GenericUserList.removeOwnerNames("bob/a;b\nann/c"));
    }
}
