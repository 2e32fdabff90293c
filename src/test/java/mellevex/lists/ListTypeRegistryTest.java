/*
 * Checks the lookups in GenericUserList that map list type numbers to pages and tables, in both
 * directions, and checks that a list's default field manager takes the primary page of its type.
 */
package mellevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;

import org.junit.Test;

import java.util.Arrays;

public class ListTypeRegistryTest {

    @Test
    public void everyTypeHasAPrimaryPageThatGivesItBack() {
        // Type 0 is reached from three pages, returned in this order.
        assertEquals(Arrays.asList("/cases/index.jsp", "/cases/merge.jsp", "/cases/getpbs.jsp"), GenericUserList.getPages(0));
        assertEquals(1, GenericUserList.getListType("/imadmin/users.jsp"));
        // types 2 to 10, 14, 16 and 17 come from the layouts
        assertEquals("/sched/schedorders.jsp", GenericUserList.getPrimaryPage(3));
        // Each index of LIST_SUBDIRS is a type, and the primary page of type i must map back to i.
        for (int i = 0; i < GenericUserList.LIST_SUBDIRS.length; i++) {
            assertEquals(i, GenericUserList.getListType(GenericUserList.getPrimaryPage(i)));
        }
    }

    @Test
    public void pbsPagesAreWorklistsAndUnknownPagesNone() {
        // Any .pbs path under /GetPbs counts as type 0, however deep, while a .jsp under the same
        // prefix and an unlisted page both give -1.
        assertEquals(0, GenericUserList.getListType("/GetPbs/any/thing.pbs"));
        assertEquals(-1, GenericUserList.getListType("/GetPbs/thing.jsp"));
        assertEquals(-1, GenericUserList.getListType("/nowhere.jsp"));
    }

    @Test
    public void tablesGiveTheirTypes() {
        assertEquals(0, GenericUserList.getListType4Table("study"));
        assertEquals(1, GenericUserList.getListType4Table("access"));
        assertEquals(13, GenericUserList.getListType4Table("Job"));
        assertEquals(17, GenericUserList.getListType4Table("ldapConf"));
        // An unknown table name gives -1, as an unknown page does.
        assertEquals(-1, GenericUserList.getListType4Table("nosuchtable"));
    }

    @Test
    public void defaultFieldManagerIsThatOfThePrimaryPage() {
        IMSession session = new IMSession("bob");
        GenericUserList gul = new GenericUserList();
        gul.setListType(16);
        assertEquals("/imadmin/doctype.jsp", ((IMBaseFieldManager) gul.getDefaultFieldManager(session)).m_page);
        // A type with no primary page leaves the manager's page null instead of failing.
        gul.setListType(99);
        assertNull(((IMBaseFieldManager) gul.getDefaultFieldManager(session)).m_page);
    }
}
