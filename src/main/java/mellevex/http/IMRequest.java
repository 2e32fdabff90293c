package mellevex.http;

import mellevex.lists.GenericUserList;
import mellevex.lists.ListDescriptor;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a web request, in their order.
 */
public class IMRequest {

    private final Map<String, String[]> params;
    private final ListDescriptor listDescriptor = new ListDescriptor();
    private Iterator<String> parNames;

    /**
     * @param params the parameters, as a servlet's getParameterMap gives them
     */
    public IMRequest(Map<String, String[]> params) {
        this.params = new LinkedHashMap<String, String[]>(params);
    }

    /**
     * @return the first value of the parameter, or null
     */
    public String getVal(String name) {
        String[] vals = params.get(name);
        return vals == null || vals.length == 0 ? null : vals[0];
    }

    /**
     * @return all values of the parameter, or null
     */
    public String[] getVals(String name) {
        return params.get(name);
    }

    /**
     * Starts a walk through the parameter names, in their order.
     */
    public void initParSeq() {
        parNames = new ArrayList<String>(params.keySet()).iterator();
    }

    public boolean hasMoreParNames() {
        return parNames.hasNext();
    }

    public String nextParName() {
        return parNames.next();
    }

    /**
     * @return the list this request is about, the same object on every call
     */
    public ListDescriptor getListDescriptor() {
        return listDescriptor;
    }

    /**
     * Where the list descriptor names a list whose file exists, each property of that file that
     * this request does not carry becomes a parameter, a value holding newlines giving several
     * values.
     * 
     * @param page the page showing the list, which gives the list type
     */
    public void expandList(String page) {
        if (listDescriptor.getListName() == null) {
            return;
        }
        String filename = GenericUserList.getListFileName(GenericUserList.getListType(page),
                listDescriptor.getListOwner(), listDescriptor.getListName());
        if (!new File(filename).exists()) {
            return;
        }
        IMProperties props = new IMProperties();
        props.recRead(filename);
        for (String key : props.stringPropertyNames()) {
            if (!params.containsKey(key)) {
                params.put(key, props.getProperty(key).split("\n"));
            }
        }
    }
}
