package mellevex.imsession;

import mellevex.util.Helper;

import java.util.Properties;

/**
 * The settings of the application, read once from imenv.properties on the class path.
 */
public class IMEnvBase {

    private static final Properties SETTINGS = Helper.loadResource("/imenv.properties");

    /**
     * Gives a setting: the Java system property of that name when it is set, else the value in
     * imenv.properties, or null.
     * 
     * @param key the name of the setting
     * @return its value
     */
    public static String getEnv(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }
}
