package mellevex.lists;

import mellevex.http.IMRequest;
import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the tests share: fresh owners, requests and the logs.
 */
class Fixtures {

    /** a user with no lists yet */
    static String newOwner() {
        return "u" + System.nanoTime();
    }

    /** a request of name, value pairs; a name given again adds a value */
    static IMRequest request(String... pairs) {
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        for (int i = 0; i < pairs.length; i += 2) {
            String[] old = params.getOrDefault(pairs[i], new String[0]);
            String[] vals = Arrays.copyOf(old, old.length + 1);
            vals[old.length] = pairs[i + 1];
            params.put(pairs[i], vals);
        }
        return new IMRequest(params);
    }

    /** the text of a log named by a setting, HOME for the proliferate.sh stand-in's */
    static String log(String setting) throws IOException {
        String file = IMEnvBase.getEnv(setting) + ("HOME".equals(setting) ? "/proliferate.log" : "");
        return Files.readString(Paths.get(file));
    }
}
