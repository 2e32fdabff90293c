package mellevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties that are kept in a .rec file, in the Properties text format, so that values holding
 * newlines come back whole.
 */
public class IMProperties extends Properties {

    /**
     * Reads the properties of a .rec file into this one.
     */
    public void recRead(String file) {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Writes these properties to a .rec file, creating its missing folders.
     */
    public void recWrite(String file) {
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store(out, null);
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }
    }
}
