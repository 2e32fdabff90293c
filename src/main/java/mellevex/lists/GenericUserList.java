package mellevex.lists;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.IMRequest;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.jsputil.IMAdminLogger;
import mellevex.jsputil.IMAdminToolbox;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.tables.FieldManager;
import mellevex.tables.Result;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A GenericUserList represents a user-created list of items, generically of some database-entities
 * respective their keys.
 * For a special type of GenericUserList compound lists are supported, that can show several lists
 * and under different parameters at the same time. I.e. the can render the same items several times
 * and under different constraints.
 * A GenericUserList will be saved as a single file in a user-environment, that is independent from
 * other lists.
 * 
 */
public class GenericUserList {


    // COMMON PARAMETER

    public static final String CONTAINERLISTS = "cContainerLists";
    public static final String COMPOUNDLISTS = "cCompoundLists";


    // PARAMETER FOR LIST-HANDLING

    public static final String[] LIST_SUBDIRS = {"", "/userlists", "/schedpatients", "/schedorders", "/schedfacilities",
            "/scheddevices", "/schedprocedures", "/schedinsurers", "/schedreferrers", "/schedlogs", "/schedICD9", "/tasks",
            "/subjobs", "/jobs", "/devicecat", "/pacslog", "/doctype", "/ldapConf"};

    /**
     * Indexed by list type, in the same order as LIST_SUBDIRS, the GUI name arrays and
     * LIST_TYPE_RIGHTS; all of them must keep the same length and order. Index 0 has an empty
     * subdir, so its files sit directly in "filters".
     */
    public static final String[] LIST_TYPE_NAMES = {"WORKLISTFILTER", "USERLISTFILTER", "SCHEDULERPATIENTSFILTER",
            "SCHEDULERORDERSFILTER", "SCHEDULERFACILITIESFILTER", "SCHEDULERDEVICESFILTER", "SCHEDULERPROCEDURESFILTER",
            "SCHEDULERINSURERSFILTER", "SCHEDULERREFERRERSFILTER", "LOGSFILTER", "SCHEDULERICD9FILTER", "TASKS", "SUBJOBS",
            "JOBS", "DEVICECATEGORIES", "PACS_LOG", "DOCTYPE", "LDAPCONFFILTER"};

    public static final String[] LIST_TYPE_GUI_NAMES = {"GENERIC_USER_LIST_WORK_LIST", "GENERIC_USER_LIST_USER_LIST",
            "GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST", "GENERIC_USER_LIST_SCHEDULER_ORDER_LIST",
            "GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST", "GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST",
            "GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST", "GENERIC_USER_LIST_SCHEDULER_INSURER_LIST",
            "GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST", "GENERIC_USER_LIST_LOG_LIST", "GENERIC_USER_LIST_SCHEDULER_ICD9_LIST",
            "GENERIC_USER_LIST_TASK_LIST", "GENERIC_USER_LIST_SUB_JOB_LIST", "GENERIC_USER_LIST_JOB_LIST",
            "GENERIC_USER_LIST_DEVICE_CATEGORIES", "GENERIC_USER_LIST_OLD_PACS_LOG_LIST", "GENERIC_USER_LIST_DOCTYPE_LIST",
            "GENERIC_USER_LIST_LDAP_CONFIG_LIST"};
    public static final String[] LIST_TYPE_GUI_NAMES_PLURAL = {"GENERIC_USER_LIST_WORK_LIST_PLURAL",
            "GENERIC_USER_LIST_USER_LIST_PLURAL", "GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST_PLURAL",
            "GENERIC_USER_LIST_SCHEDULER_ORDER_LIST_PLURAL", "GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST_PLURAL",
            "GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST_PLURAL", "GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST_PLURAL",
            "GENERIC_USER_LIST_SCHEDULER_INSURER_LIST_PLURAL", "GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST_PLURAL",
            "GENERIC_USER_LIST_LOG_LIST_PLURAL", "GENERIC_USER_LIST_SCHEDULER_ICD9_LIST_PLURAL",
            "GENERIC_USER_LIST_TASK_LIST_PLURAL", "GENERIC_USER_LIST_SUB_JOB_LIST_PLURAL", "GENERIC_USER_LIST_JOB_LIST_PLURAL",
            "GENERIC_USER_LIST_DEVICE_CATEGORIES_PLURAL", "GENERIC_USER_LIST_OLD_PACS_LOG_LIST_PLURAL",
            "GENERIC_USER_LIST_DOCTYPE_LIST_PLURAL", "GENERIC_USER_LIST_LDAP_CONFIG_LIST_PLURAL"};
    public static final String[] LIST_TYPE_RIGHTS = {"", "A", "", "", "", "", "", "", "", "", "", "", "", "", "", "A", "A",
            "A"};
    /**
     * These properties are copied from a request into a list file by save and saveSimple.
     * Iteration order is unspecified, but each field writes its own key, so order does not matter.
     */
    public static Set<String> USERLISTFIELDS = new HashSet<String>();

    static {
        USERLISTFIELDS.add("cPageSize");
        USERLISTFIELDS.add("cFields");
        USERLISTFIELDS.add("cSorts");
        USERLISTFIELDS.add("cStat");
        USERLISTFIELDS.add("cLoc");
        USERLISTFIELDS.add("cRefr");
        USERLISTFIELDS.add("cExpMode");
        USERLISTFIELDS.add("cOrderScheduleMode");
        USERLISTFIELDS.add("cSeeDeleted");
        USERLISTFIELDS.add("cSeeSummary");
        USERLISTFIELDS.add("cResultLimit");
    }

    /**
     * Indexed by list type. Each entry holds the pages showing that type, the first being its
     * primary page; types with no page keep an empty list.
     */
    private static final List<List<String>> INDEXPAGES = new ArrayList<List<String>>();
    static {
        registerListedPage(0, "/cases/index.jsp");
        registerListedPage(0, "/cases/merge.jsp");
        registerListedPage(0, "/cases/getpbs.jsp");
        registerListedPage(1, "/imadmin/users.jsp");
        registerListedPage(11, "/imadmin/tasksnew.jsp");
        registerListedPage(12, "/imadmin/subjobs.jsp");
        registerListedPage(13, "/imadmin/jobs.jsp");
        registerListedPage(15, "/imadmin/oldlogs.jsp");
        for (int ilist : LayoutDescriptor.getKnownListTypes()) {
            List<String> lpage = LayoutDescriptor.getLD4ListType(ilist).m_lpages;
            for (int i = 0; i < lpage.size(); i++) {
                registerListedPage(ilist, lpage.get(i));
            }
        }
    }

    private static void registerListedPage(int listtype, String pagename) {
        // Fills gaps with empty lists so every index up to listtype exists. Example: registering
        // type 11 after type 1 adds empty lists for types 2 to 10.
        while (listtype >= INDEXPAGES.size()) {
            INDEXPAGES.add(new ArrayList<String>());
        }
        INDEXPAGES.get(listtype).add(pagename);
    }

    /**
     * A later registration of the same table name replaces the earlier type.
     */
    private static final Map<String, Integer> LISTTYPETABLEMAP = new HashMap<String, Integer>();
    static {
        registerTable(IMEnvBase.getEnv("STUDYTBL"), 0);
        registerTable(IMEnvBase.getEnv("ACCESSTBL"), 1);
        registerTable("Task", 11);
        registerTable("Subjob", 12);
        registerTable("Job", 13);
        for (int ilist : LayoutDescriptor.getKnownListTypes()) {
            registerTable(LayoutDescriptor.getLD4ListType(ilist).m_stable, ilist);
        }
    }

    private static void registerTable(String table, int listtype) {
        LISTTYPETABLEMAP.put(table, listtype);
    }

    /**
     * Returns a liste-type id, for a given database-table or -1, if unknown table<br>
     * To be used, if only the table can be obtained.
     * 
     * @param table the table
     * @return the listtype-id
     */
    public static int getListType4Table(String table) {
        // Checked first so an unknown table gives -1 instead of unboxing null.
        if (LISTTYPETABLEMAP.containsKey(table)) {
            return LISTTYPETABLEMAP.get(table);
        } else {
            return -1;
        }
    }

    /**
     * Returns the list type of the given listed page<br>
     * To be used to obtain the list-type from the request.
     * 
     * @param pagename the name of the page to look up
     * @return the listtype, or -1 if the page is unknown
     */
    public static int getListType(String pagename) {
        // Any "/GetPbs/...pbs" page belongs to type 0 without being registered.
        if (pagename != null && pagename.startsWith("/GetPbs/") && pagename.endsWith(".pbs")) {
            return 0;
        }
        // If a page is registered under several types, the lowest type wins.
        for (int i = 0; i < INDEXPAGES.size(); i++) {
            if (INDEXPAGES.get(i).contains(pagename)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first of the listed pages to a list-type. Usually this is the one, that is used
     * for displaying the list
     * 
     * @param listtype the listtype to look up
     * @return the listed page for this listtype
     */
    public static String getPrimaryPage(int listtype) {
        // Throws if listtype is out of range or has no registered page.
        return INDEXPAGES.get(listtype).get(0);
    }

    public static List<String> getPages(int listtype) {
        // Returns the registry's own list, not a copy.
        return INDEXPAGES.get(listtype);
    }

    // static tool-methods

    public static Result getListContent(IMSession user, ListDescriptor ld) throws IMGeneralException {
        // Only type 0 is handled; any other type gives an unchecked RuntimeException.
        switch (ld.getListType()) {
            case 0:
                return WorklistToolbox.getListContent(user, ld.getListOwner(), ld.getListName(), false);
            default:
                throw new RuntimeException("unhandled list type: " + ld.getListType());
        }
    }

    public static int countListElements(IMSession user, ListDescriptor ld) throws IMGeneralException {
        return getListContent(user, ld).countAll();
    }

    /**
     * Returns the value of the last row read, or -1 when there is no row or the query fails.
     */
    public static int getNextCalcField(int listtype) {
        int ret = -1;
        try (Statement st = IMEnv.getDB().createStatement()) {
            String query = "select " + IMBaseFieldManager.staticGetDbName("LICN") + " from " + IMEnvBase.getEnv("LISTSTBL")
                    + " where " + IMBaseFieldManager.staticGetDbName("LITY") + "=" + listtype;
            Helper.DEBUG("query:" + query);
            ResultSet rs = st.executeQuery(query);
            while (rs.next()) {
                ret = rs.getInt(1);
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
        return ret;
    }

    public static void setNextCalcField(int listtype, int calcfield) {
        try (Statement st = IMEnv.getDB().createStatement()) {
            // "replace into" replaces a row that conflicts on a unique key. Without such a key on
            // the type column it adds another row, and getNextCalcField then takes the last one.
            String update = "replace into " + IMEnvBase.getEnv("LISTSTBL") + " ( " +
                          IMBaseFieldManager.staticGetDbName("LITY") + " , " + IMBaseFieldManager.staticGetDbName("LICN") + " ) " +
                          "values( " + listtype +  " , " + calcfield +  " )";
            Helper.DEBUG("update:" + update);
            st.execute(update);
            // Reached only when the write did not throw; every exception goes to
            // Helper.defaultCatch.
            IMAdminToolbox.proliferateDatabaseRow(IMEnvBase.getEnv("LISTSTBL"), IMBaseFieldManager.staticGetDbName("LITY"),
                    listtype+"", false);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
    }

    // member-variables

    /** type, and name and user for user-dependent lists */
    protected int m_type = 0;
    /**
     * list holds the name without its owner.
     */
    protected String user, list;

    // default constructor

    public GenericUserList() {}

    // getter/setter methods

    public void setListType(int type) {
        m_type = type;
    }

    public int getListType() {
        return m_type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    /**
     * Only the first '/' splits, so "bob/a/b" gives owner "bob" and name "a/b". Without a '/', the
     * owner is kept, and null changes nothing.
     */
    public void setList(String list) {
        if (list == null) {
            return;
        }
        int pos = list.indexOf('/');
        if (pos > -1) {
            user = list.substring(0, pos);
            this.list = list.substring(pos + 1);
        } else {
            this.list = list;
        }
    }

    public String getListName() {
        return list;
    }

    // other public methods

    /**
     * exchanges all containerlists this one contain - if it is a compound-list - and all compound
     * lists this one is part of to it's new name.<br>
     * 
     * @param newname
     */
    public void rename(String newname, IMSession session) throws IOException {
        if (list == null) {
            return;
        }
        String folder = getListFolderName(m_type, user);
        // Rejects names that would place the file outside the owner's folder for this type, for
        // example "../x".
        if (newname == null || !isInside(folder, folder + "/" + newname + ".rec")) {
            throw new IOException("Invalid list name: " + newname);
        }
        String user_, list_, prop, prop_, tk, _tk;
        int pos;
        StringTokenizer st, _st;
        // A list with cCompoundLists refers to other lists, so their cContainerLists are
        // rewritten. Otherwise the lists named in its own cContainerLists have their
        // cCompoundLists rewritten. Matching accepts the bare name and owner/name; the replacement
        // is always owner/newname.
        if (isCompound(m_type, user, list)) {
            // rename in all cContainerLists
            prop = getProperty(m_type, user, list, "cCompoundLists");
            st = new StringTokenizer(prop, "\n");
            while (st.hasMoreTokens()) {
                tk = st.nextToken();
                user_ = user;
                list_ = tk;
                pos = tk.indexOf('/');
                if (pos > -1) {
                    user_ = tk.substring(0, pos);
                    list_ = tk.substring(pos + 1);
                }
                prop_ = getProperty(m_type, user_, list_, "cContainerLists");
                _st = new StringTokenizer(prop_, "\n");
                prop_ = "";
                while (_st.hasMoreTokens()) {
                    _tk = _st.nextToken();
                    if (_tk.equals(list) || _tk.equals(user + "/" + list)) {
                        _tk = user + "/" + newname;
                    }
                    prop_ += "\n" + _tk;
                }
                setProperty(m_type, user_, list_, "cContainerLists", prop_.substring(1));
            }
        } else {
            // rename, if necessary, in all cCompoundLists
            prop = getProperty(m_type, user, list, "cContainerLists");
            st = new StringTokenizer(prop, "\n");
            while (st.hasMoreTokens()) {
                tk = st.nextToken();
                user_ = user;
                list_ = tk;
                pos = tk.indexOf('/');
                if (pos > -1) {
                    user_ = tk.substring(0, pos);
                    list_ = tk.substring(pos + 1);
                }
                prop_ = getProperty(m_type, user_, list_, "cCompoundLists");
                _st = new StringTokenizer(prop_, "\n");
                prop_ = "";
                while (_st.hasMoreTokens()) {
                    _tk = _st.nextToken();
                    if (_tk.equals(list) || _tk.equals(user + "/" + list)) {
                        _tk = user + "/" + newname;
                    }
                    prop_ += "\n" + _tk;
                }
                setProperty(m_type, user_, list_, "cCompoundLists", prop_.substring(1));
            }
        }

        // rename in filesystem
        String oldfilename = this.getListFileName();
        // The last occurrence of the old name with its ".rec" is used, so neither a folder nor the
        // extension that contains the name is changed. Example: ".../filters/userlists/c.rec"
        // renamed from "c" to "b" becomes ".../filters/userlists/b.rec".
        pos = oldfilename.lastIndexOf(list + ".rec");
        String newfilename = oldfilename.substring(0, pos)
                + Helper.replace(oldfilename.substring(pos), list + ".rec", newname + ".rec");
        new File(oldfilename).renameTo(new File(newfilename));
        // This is logged before setList so the old name is recorded next to the new one.
        IMAdminLogger.logFileAction(session, user, LIST_TYPE_NAMES[m_type], list + ".rec", "RENAME", null, newname);
        // setList splits on the first '/', so the same owner/name rule applies to newname.
        setList(newname);
    }

    /**
     * deletes the list from every containerlist, it is contained in, and from the filesystem.<br>
     * in list-context this is only allowed, if the list is not contained in a compoundlist
     * 
     * @return the filenames of the changed lists and of the deleted list
     */
    public List<String> delete(IMSession session) throws IMGeneralException {
        return delete(session, true);
    }

    /**
     * deletes the list from every containerlist, it is contained in, and from the filesystem.<br>
     * in list-context this is only allowed, if the list is not contained in a compoundlist
     * 
     * @return the filenames of the changed lists and of the deleted list
     */
    public List<String> delete(IMSession session, boolean logging) throws IMGeneralException {
        if (list == null || user == null) {
            return new ArrayList<String>();
        }
        // A list that another list names in cContainerLists is refused, and nothing has been
        // changed when the exception is thrown.
        if (!isDeletable(m_type, user, list)) {
            throw new IMGeneralException(
                    "This list cannot be deleted, because it is referenced by at least one compound list!", "cases/lists.jsp",
                    "Delete error", "/cases/lists.jsp");
        }
        int pos;
        String prop, _tk;
        StringTokenizer st;
        List<String> ret = new ArrayList<String>();

        // remove from the cContainerLists of all referenced lists
        prop = getProperty(m_type, user, list, "cCompoundLists");
        if (prop.length() > 0) {
            st = new StringTokenizer(prop, "\n");
            while (st.hasMoreTokens()) {
                String tk = st.nextToken();
                String user_ = user;
                String list_ = tk;
                pos = tk.indexOf('/');
                if (pos > -1) {
                    user_ = tk.substring(0, pos);
                    list_ = tk.substring(pos + 1);
                }
                String prop_ = getProperty(m_type, user_, list_, "cContainerLists");
                StringTokenizer _st = new StringTokenizer(prop_, "\n");
                prop_ = "";
                while (_st.hasMoreTokens()) {
                    _tk = _st.nextToken();
                    if (!_tk.equals(list) && !_tk.equals(user + "/" + list)) {
                        prop_ += "\n" + _tk;
                    }
                }
                if (prop_.length() > 0) {
                    setProperty(m_type, user_, list_, "cContainerLists", prop_.substring(1));
                } else {
                    // An emptied property is removed rather than written blank. containsKey treats
                    // both the same, so the other list counts as deletable again once nothing
                    // refers to it.
                    removeProperty(m_type, user_, list_, "cContainerLists");
                }
                ret.add(getListFileName(m_type, user_, list_));
            }
        }

        // delete from filesystem
        String filename = this.getListFileName();
        new File(filename).delete();
        ret.add(filename);

        if (logging) {
            IMAdminLogger.logFileAction(session, user, LIST_TYPE_NAMES[m_type], list + ".rec", "DELETE", null);
        }

        return ret;
    }

    private static void passField(IMRequest req, String fieldname, IMProperties props) {
        String val = req.getVal(fieldname);
        if (val != null) {
            props.setProperty(fieldname, val);
        }
    }

    /**
     * writes a user-simplelist, defined from a request, to the given listfilename. It does only
     * write properties, that are essential for it's host-list
     * 
     * @return the given listfilename as a list
     */
    public static List<String> saveSimple(IMRequest req, String listfilename) {
        return saveSimple(req, listfilename, null);
    }

    /**
     * writes a user-simplelist, defined from a request, to the given listfilename. It does only
     * write properties, that are essential for it's host-list
     * 
     * @return the given listfilename as a list
     */
    public static List<String> saveSimple(IMRequest req, String listfilename, IMSession session) {
        List<String> ret = new ArrayList<String>();
        IMProperties props = new IMProperties();
        for (String fieldname : USERLISTFIELDS) {
            if ("cFields".equals(fieldname)) {
                String[] vals = req.getVals("cFields");
                // cFields is joined with newlines and skipped when the first value is empty;
                // cSorts goes through passField like the other fields.
                if (vals != null && vals.length > 0 && vals[0].length() > 0) {
                    String val = vals[0];
                    for (int i = 1; i < vals.length; i++) {
                        val += "\n" + vals[i];
                    }
                    props.setProperty("cFields", val);
                }
            } else {
                passField(req, fieldname, props);
            }
        }

        // collect queryfields
        req.initParSeq();
        while (req.hasMoreParNames()) {
            String parname = req.nextParName();
            if (parname.startsWith("qf_")) {
                props.setProperty(parname, req.getVal(parname));
            }
        }

        // copy status-filters .. mostly set as inputfields
        if (!props.containsKey("cStat")) {
            // A list without cStat in the request gets "true".
            props.setProperty("cStat", "true");
        }
        // The file is written before logging, so a path that setListFileName rejects is still
        // saved and the IMException is ignored.
        props.recWrite(listfilename);
        if (session != null) {
            try {
                GenericUserList gul = new GenericUserList();
                gul.setListFileName(listfilename);
                // Owner and type are taken from the path, and the type stays 0 when no subdir
                // matches.
                IMAdminLogger.logFileAction(session, gul.user, LIST_TYPE_NAMES[gul.m_type],
                        Helper.URLEncode(listfilename.substring(listfilename.lastIndexOf("/") + 1)), "CREATE", null);
            } catch (IMException e) {
                // ignore
            }
        }

        ret.add(listfilename);
        return ret;
    }

    /**
     * writes the list, defined from a request, to the file. For property-values the values from
     * the request are taken.<br>
     * the lists given with cCompoundLists will be updated to reflect, that they now have one more
     * containerlist.
     * 
     * @param request
     * @return the names of the updated containerlists as an arraylist of absolute filenames to
     *         avoid possibly ambiguity
     */
    public List<String> save(int listtype, IMRequest request) {
        return save(listtype, request, null);
    }

    public List<String> save(int listtype, IMRequest request, IMSession session) {
        return save(listtype, request, session, true, false, null);
    }

    public List<String> save(int listtype, IMRequest request, IMSession session, boolean logging, boolean modify,
            IMProperties oldvals) {
        // Returns null here, not an empty list.
        if (list == null) {
            return null;
        }
        // Without a session the list's own owner is taken.
        request.getListDescriptor().process(listtype, session != null ? session.regID : user, request);
        // This uses the primary page of m_type, not of the listtype argument, and throws for a
        // type with no registered page.
        request.expandList(INDEXPAGES.get(m_type).get(0));
        List<String> ret = new ArrayList<String>();
        IMProperties props = new IMProperties();
        String val;
        for (String fieldname : USERLISTFIELDS) {
            if ("cFields".equals(fieldname)) {
                String[] vals = request.getVals("cFields");
                if (vals != null && vals.length > 0 && vals[0].length() > 0) {
                    val = vals[0];
                    for (int i = 1; i < vals.length; i++) {
                        val += "\n" + vals[i];
                    }
                    props.setProperty("cFields", val);
                }
            } else if ("cSorts".equals(fieldname)) {
                String[] vals = request.getVals("cSorts");
                if (vals != null && vals.length > 0) {
                    val = vals[0];
                    for (int i = 1; i < vals.length; i++) {
                        val += "\n" + vals[i];
                    }
                    props.setProperty("cSorts", val);
                }
            } else {
                passField(request, fieldname, props);
            }
        }
        // copy status-filters .. mostly set as inputfields
        if (!props.containsKey("cStat")) {
            props.setProperty("cStat", "true");
        }
        String listname_;
        // copy compoundlists .. mostly set as a selectbox
        val = request.getVal("cCompoundLists");
        String[] cCompoundLists = request.getVals("cCompoundLists");
        if (val != null && val.length() > 0) {
            if (cCompoundLists.length > 1) {
                val = cCompoundLists[0];
                for (int i = 1; i < cCompoundLists.length; i++) {
                    val += "\n" + cCompoundLists[i];
                }
            } else {
                val = val.replace(';', '\n');
            }
            props.setProperty("cCompoundLists", val);
            StringTokenizer st = new StringTokenizer(val, "\n");
            while (st.hasMoreTokens()) {
                String tk = st.nextToken();
                String user_ = user;
                listname_ = tk;
                int pos = tk.indexOf('/');
                if (pos > -1) {
                    user_ = tk.substring(0, pos);
                    listname_ = tk.substring(pos + 1);
                }
                // This always appends the owner-qualified name and does not check for an existing
                // entry, so saving the same list again adds it a second time. setProperty does
                // nothing for a missing file, but that file's name is still returned.
                String prop_ = getProperty(listtype, user_, listname_, "cContainerLists");
                setProperty(listtype, user_, listname_, "cContainerLists",
                        prop_ + (prop_.length() == 0 ? "" : "\n") + user + "/" + list);
                ret.add(getListFileName(listtype, user_, listname_));
            }
        }

        // collect queryfield-documentation for logging
        IMProperties queryUserprops = new IMProperties();
        request.initParSeq();
        while (request.hasMoreParNames()) {
            String parname = request.nextParName();
            if (parname.startsWith("qf_")) {
                props.setProperty(parname, request.getVal(parname));
                queryUserprops.setProperty(parname.substring(3), request.getVal(parname));
            }
        }
        IMProperties querySystemprops = null;
        if (oldvals != null) {
            querySystemprops = new IMProperties();
            for (Iterator<?> i = oldvals.keySet().iterator(); i.hasNext();) {
                String key = (String) i.next();
                if (key.startsWith("qf_")) {
                    querySystemprops.setProperty(key.substring(3), oldvals.getProperty(key));
                }
            }
        }
        // write file
        String filename = this.getListFileName();
        // The file is rebuilt from the request, but keeps the cContainerLists its stored file holds.
        String containers = getProperty(m_type, user, list, CONTAINERLISTS);
        if (containers.length() > 0) {
            props.setProperty(CONTAINERLISTS, containers);
        }
        props.recWrite(filename);
        if (session != null && logging) {
            IMAdminLogger.logFileAction(session, user, LIST_TYPE_NAMES[m_type], list + ".rec", modify ? "MODIFY" : "CREATE",
                    null, null, queryUserprops, querySystemprops);
        }
        ret.add(filename);
        return ret;
    }

    /**
     * removes the user-names from a string of list-names
     */
    public static String removeOwnerNames(String prop) {
        // replace all ";" with \n and remove the user-names from the token
        prop = prop.replace(';', '\n');
        StringTokenizer st = new StringTokenizer(prop, "\n");
        prop = "";
        while (st.hasMoreTokens()) {
            String tk = st.nextToken();
            int pos = tk.indexOf("/");
            if (pos > -1) {
                tk = tk.substring(pos + 1);
            }
            prop += tk;
            if (st.hasMoreTokens()) prop += "\n";
        }
        return prop;
    }


    /**
     * tries to proliferate the given file.
     * 
     * @param filename the files absolute filename
     */
    public static void proliferateFile(String filename) {
        try {
            // Runs the script from DOTCOM_HOME with HOME as the only environment variable. Every
            // failure, including Errors, is swallowed.
            String[] cmd = {IMEnvBase.getEnv("DOTCOM_HOME") + "/proliferate.sh", "-f", filename};
            String[] env = {"HOME=" + IMEnvBase.getEnv("HOME")};
            Helper.runCommand(cmd, env);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * tries to proliferate the given list of files.
     * 
     * @param filenames the files absolute filename
     */
    public static void proliferateFiles(List<String> filenames) {
        for (int i = 0; i < filenames.size(); i++) {
            proliferateFile(filenames.get(i));
        }
    }

    /**
     * interprets the property named given by key as an arraylist of strings.<br>
     * that is it reads the value of a property named by key, treat the string as a string,
     * seperated by \n and returns all found tokens as an arraylist of strings.
     * 
     */
    public static List<String> getPropertyList(int listtype, String listowner, String listname, String key) {
        List<String> ret = new ArrayList<String>();
        String prop = getProperty(listtype, listowner, listname, key);
        // Blank lines give no entry, and a missing file or key gives an empty list.
        StringTokenizer st = new StringTokenizer(prop, "\n");
        while (st.hasMoreTokens()) {
            ret.add(st.nextToken());
        }
        return ret;
    }

    /**
     * gives the value of an property of a userlist, and returns an empty string if the list-file
     * or the property does not exist.
     * 
     * @param listowner
     * @param listname
     * @param key
     * @return the value of the respective property
     */
    public static String getProperty(int listtype, String listowner, String listname, String key) {
        String listfilename = getListFileName(listtype, listowner, listname);
        // The file is read on every call; a missing file or key gives "".
        if (new File(listfilename).exists()) {
            IMProperties props = new IMProperties();
            props.recRead(listfilename);
            return props.getProperty(key, "");
        } else {
            return "";
        }
    }

    /**
     * retrieves, whether a certain property is contained in the property-file
     * 
     */
    public static boolean containsKey(int listtype, String listowner, String listname, String key) {
        // An empty value counts as absent, which isCompound and isDeletable rely on.
        return getProperty(listtype, listowner, listname, key).length() > 0;
    }

    /**
     * retrieves, whether a certain list type is a compound list resp. contains the named property
     * cCompoundLists
     * 
     */
    public static boolean isCompound(int listtype, String listowner, String list) {
        return containsKey(listtype, listowner, list, COMPOUNDLISTS);
    }

    /**
     * retrieves, whether this list is a compound list resp. contains the named property
     * cCompoundLists
     * 
     */
    public boolean isCompound() {
        return containsKey(m_type, user, list, COMPOUNDLISTS);
    }

    /**
     * retrieves whether a certain list is deletable, i.e. it is not contained in a contained in any
     * compoundlist
     * 
     */
    public static boolean isDeletable(int listtype, String listowner, String listname) {
        return !containsKey(listtype, listowner, listname, CONTAINERLISTS);
    }

    /**
     * sets a property resp. adds a property to a user-list-file. if the property already exists, it
     * will overwritten
     * 
     */
    public static void setProperty(int listtype, String listowner, String listname, String key, String value) {
        String listfilename = getListFileName(listtype, listowner, listname);
        // Does nothing when the file does not exist; otherwise the whole file is read, changed and
        // written back.
        if (new File(listfilename).exists()) {
            IMProperties props = new IMProperties();
            props.recRead(listfilename);
            props.setProperty(key, value);
            props.recWrite(listfilename);
        }
    }

    /**
     * removes a property from a user-list-file. if the list-file does not exist, nothing happens
     * 
     */
    public static void removeProperty(int listtype, String listowner, String listname, String key) {
        String listfilename = getListFileName(listtype, listowner, listname);
        if (new File(listfilename).exists()) {
            IMProperties props = new IMProperties();
            props.recRead(listfilename);
            props.remove(key);
            props.recWrite(listfilename);
        }
    }

    // static methods for filesystem-operations

    /**
     * builds to a list-type and user the filesystem-directory-name, where the corresponding list
     * is saved to
     * 
     * @param listtype
     * @param user
     * @return the path of the user's list-subdirectory
     */
    public static String getListFolderName(int listtype, String user) {
        // Example: USERS_DATA "/d", user "bob" and type 1 give "/d/bob/filters/userlists". A type
        // outside LIST_SUBDIRS throws ArrayIndexOutOfBoundsException, and the result is not
        // checked here.
        return IMEnvBase.getEnv("USERS_DATA") + "/" + user + "/filters" + LIST_SUBDIRS[listtype];
    }

    /**
     * builds to a list_type and -name the filesystem-path, to the list-file
     * 
     * @param listtype
     * @param user
     * @param list
     * @return the complete path to the list
     */
    public static String getListFileName(int listtype, String user, String list) {
        String folder = getListFolderName(listtype, user);
        String filename = folder + "/" + list + ".rec";
        // There are two checks: the user part must not leave USERS_DATA, and the list part must
        // not leave the user's folder. Example: list "../../x" normalizes outside the folder and
        // is rejected with an unchecked IllegalArgumentException, which getProperty, setProperty
        // and exists pass on.
        if (!isInside(IMEnvBase.getEnv("USERS_DATA") + "/", folder) || !isInside(folder, filename)) {
            throw new IllegalArgumentException("Invalid list name: " + user + "/" + list);
        }
        return filename;
    }

    private static boolean isInside(String base, String path) {
        Path b = Paths.get(base).toAbsolutePath().normalize();
        Path p = Paths.get(path).toAbsolutePath().normalize();
        // Only a strict descendant counts; base itself is not inside. Path.startsWith compares
        // whole name elements, so "/d/bobby" is not inside "/d/bob". normalize works on the path
        // text only and does not resolve links.
        return p.startsWith(b) && !p.equals(b);
    }

    /**
     * builds the filesystem-path, to the list - for this object
     * 
     * @return the complete path to the list
     */
    public String getListFileName() {
        return getListFileName(m_type, user, list);
    }

    /**
     * sets list-type, user and list-name from a list-filename
     * 
     * @param filename
     */
    public void setListFileName(String filename) throws IMException {
        if (!filename.endsWith(".rec")) {
            throw new IMException("Malformed list-fileName: " + filename);
        }
        // Drops ".rec" (4 characters). The remaining path must contain a '/' followed by a name.
        filename = filename.substring(0, filename.length() - 4);
        int pos = filename.lastIndexOf("/");
        if (pos < 0 || pos == filename.length() - 1) {
            throw new IMException("Malformed list-fileName: " + filename);
        }
        String list_ = filename.substring(pos + 1);
        filename = filename.substring(0, pos + 1);
        // The type is set when the subfolder of "filters", with its leading '/', equals a
        // LIST_SUBDIRS entry; otherwise m_type keeps its previous value, which is 0 for a new
        // object. Example: "/d/bob/filters/a.rec" leaves "", which matches index 0, and
        // "/d/bob/filters/userlists/a.rec" leaves "/userlists", index 1.
        pos = filename.lastIndexOf("/filters/");
        if (pos > -1) {
            String listtype = filename.substring(pos + 8, filename.length() - 1);
            for (int i = 0; i < LIST_SUBDIRS.length; i++) {
                if (listtype.equals(LIST_SUBDIRS[i])) {
                    setListType(i);
                    break;
                }
            }
            filename = filename.substring(0, pos);
        }
        // If the path has no "/filters/", it still ends in "/" here, so this check throws. When
        // "/filters/" is present, the owner is the folder just before it, "bob" in the example
        // above.
        pos = filename.lastIndexOf("/");
        if (pos < 0 || pos == filename.length() - 1) {
            throw new IMException("Malformed list-fileName: " + filename);
        }
        setUser(filename.substring(pos + 1));
        setList(list_);
    }

    /**
     * checks, whether this list exists in the filesystem
     * 
     */
    public boolean exists() {
        // An invalid owner or name throws IllegalArgumentException instead of returning false.
        return new File(getListFileName()).exists();
    }

    public final FieldManager getDefaultFieldManager(IMSession user) {
        // Types out of range or without a page fall back to a plain IMBaseFieldManager.
        if (m_type > -1 && m_type < INDEXPAGES.size() && INDEXPAGES.get(m_type) != null && INDEXPAGES.get(m_type).size() > 0) {
            return IMBaseFieldManager.createFieldManager(user, INDEXPAGES.get(m_type).get(0), null);
        } else {
            return new IMBaseFieldManager();
        }
    }

}
