package mellevex.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Small tools used all over the application.
 */
public class Helper {

    private static final Logger LOG = Logger.getLogger("mellevex");

    /**
     * Logs a debug line, at level FINE.
     */
    public static void DEBUG(String message) {
        LOG.fine(message);
    }

    /**
     * The handling of an exception that is not passed on: its stack trace is printed.
     */
    public static void defaultCatch(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Replaces every occurrence of from in text by to.
     */
    public static String replace(String text, String from, String to) {
        return text.replace(from, to);
    }

    /**
     * Encodes a string for a URL, in UTF-8.
     */
    public static String URLEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /**
     * Reads a properties file from the class path, e.g. "/imenv.properties".
     */
    public static Properties loadResource(String name) {
        Properties props = new Properties();
        try (InputStream in = Helper.class.getResourceAsStream(name)) {
            props.load(in);
        } catch (IOException e) {
            defaultCatch(e);
        }
        return props;
    }

    /**
     * Runs a command with exactly the given environment, entries "NAME=value", and waits for it
     * to end.
     */
    public static void runCommand(String[] cmd, String[] env) throws IOException, InterruptedException {
        Runtime.getRuntime().exec(cmd, env).waitFor();
    }
}
