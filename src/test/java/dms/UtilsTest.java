/*
 * Checks the IPv4 validator at its upper bound and on empty, short, out-of-range and empty-octet
 * input. It also pins sign to a known MD5 digest of the key followed by the URL.
 */
package dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void ipValidateTakesOnlyDottedIpv4() {
        assertTrue(Utils.ipValidate("255.255.255.255"));
        for (String bad: new String[] {"", "1.2.3", "1.2.3.256", "1.2..4"}) {
            assertFalse(bad, Utils.ipValidate(bad));
        }
    }

    @Test
    public void signIsMd5OfSecretKeyThenUrl() {
        // printf '%s' 'secrethttp://example.com/a/4' | md5sum
        assertEquals("fe071403129846372320d24bd1ba465a", Utils.sign("secret", "http://example.com/a/4"));
    }
}
