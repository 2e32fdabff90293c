package mellevex.layout.datasource;

import mellevex.util.Helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * The layout of a list type: the table it shows and its pages. The layouts are read once from
 * layouts.properties on the class path.
 */
public class LayoutDescriptor {

    private static final Map<Integer, LayoutDescriptor> LAYOUTS = new TreeMap<Integer, LayoutDescriptor>();

    static {
        Properties props = Helper.loadResource("/layouts.properties");
        for (String key : props.stringPropertyNames()) {
            if (key.endsWith(".table")) {
                String type = key.substring(0, key.length() - 6);
                LayoutDescriptor ld = new LayoutDescriptor();
                ld.m_stable = props.getProperty(key);
                ld.m_lpages = Arrays.asList(props.getProperty(type + ".pages").split(","));
                LAYOUTS.put(Integer.valueOf(type), ld);
            }
        }
    }

    /** the pages of this layout, the first being the primary one */
    public List<String> m_lpages;
    /** the table of this layout */
    public String m_stable;

    /**
     * @return the list types that have a layout
     */
    public static Set<Integer> getKnownListTypes() {
        return LAYOUTS.keySet();
    }

    /**
     * @return the layout of the list type, or null
     */
    public static LayoutDescriptor getLD4ListType(int listtype) {
        return LAYOUTS.get(listtype);
    }
}
