/*
 * Checks that proliferateFiles hands on each file in its list, with each one logged as its own
 * "-f" entry.
 */
package mellevex.lists;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ProliferateTest {

    @Test
    public void proliferateFilesHandsEachFileOn() throws Exception {
        String a = "/tmp/" + Fixtures.newOwner() + "/a.rec";
        String b = "/tmp/" + Fixtures.newOwner() + "/b.rec";
        GenericUserList.proliferateFiles(Arrays.asList(a, b));
        String log = Fixtures.log("HOME");
        // The trailing newline makes the entry end at the path, so it does not merely start with
        // it.
        assertTrue(log.contains("-f " + a + "\n"));
        assertTrue(log.contains("-f " + b + "\n"));
    }
}
