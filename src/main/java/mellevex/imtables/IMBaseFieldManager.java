package mellevex.imtables;

import mellevex.http.IMRequest;
import mellevex.imsession.IMSession;
import mellevex.tables.FieldManager;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * The field manager of a page. The database columns of the field ids are read once from
 * fields.properties on the class path.
 */
public class IMBaseFieldManager extends FieldManager {

    private static final Properties DBNAMES = Helper.loadResource("/fields.properties");

    /** the page whose fields this manager knows, or null for a plain field manager */
    public final String m_page;

    /**
     * A plain field manager, of no page.
     */
    public IMBaseFieldManager() {
        this(null);
    }

    private IMBaseFieldManager(String page) {
        m_page = page;
    }

    /**
     * @param user the user the page is shown to
     * @param page the page
     * @param request the request of the page, or null; the base field manager does not use it
     * @return a field manager for the page
     */
    public static IMBaseFieldManager createFieldManager(IMSession user, String page, IMRequest request) {
        return new IMBaseFieldManager(page);
    }

    /**
     * @return the database column of the field id, or null for an unknown field
     */
    public static String staticGetDbName(String fieldId) {
        return DBNAMES.getProperty(fieldId);
    }
}
