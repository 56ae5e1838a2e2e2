/*
 * Checks two rules under Robolectric: the auth token that AboutNNAct and MineFrag return from
 * getAuth, and JsonUtils throwing JsonException on bodies it cannot parse. The token test rebuilds
 * the expected prefix itself through sample, so it depends on Tools.shaEncrypt and the same key
 * text that getAuth uses.
 */
package com.jalnodor.www;

import com.jalnodor.www.act.AboutNNAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.frag.MineFrag;
import com.jalnodor.www.util.JsonException;
import com.jalnodor.www.util.JsonUtils;
import com.jalnodor.www.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 4: the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void authTokenIsTenSampledShaCharsThenTheExpirySecond() {
        // Taken before either token is made, so the expiry check below has a lower bound as well
        // as an upper one.
        long before = System.currentTimeMillis() / 1000;
        for (String token : new String[]{new AboutNNAct().getAuth(), new MineFrag().getAuth()}) {
            // Exactly 10 lowercase hex characters followed by exactly 10 digits, the expiry in
            // epoch seconds.
            assertTrue(token, token.matches("[0-9a-f]{10}\\d{10}"));
            long expiry = Long.parseLong(token.substring(10));
            // The expiry must be the signing second plus 30, with the signing second falling
            // between the two clock reads.
            assertTrue(token, expiry >= before + 30 && expiry <= System.currentTimeMillis() / 1000 + 30);
            String sampled = token.substring(0, 10);
            // Either expiry-30 or the second before it is accepted, so a one-second gap between
            // the signed second and the expiry's base does not fail the test.
            assertTrue(token, sampled.equals(sample(expiry - 30)) || sampled.equals(sample(expiry - 31)));
        }
    }

    /** Every 4th hex char of the SHA-1 of the key and the signing second. */
    static String sample(long second) {
        String sha = Tools.shaEncrypt("AUTH_KEY_PLACEHOLDER" + second);
        StringBuilder sb = new StringBuilder();
        // For a 40-character SHA-1 hex string, indices 0, 4, …, 36 give the 10 characters the
        // token starts with.
        for (int i = 0; i < sha.length(); i += 4) sb.append(sha.charAt(i));
        return sb.toString();
    }

    @Test
    public void jsonUtilsFailsWithJsonExceptionOnAFailedBody() throws Exception {
        // Null, empty, an HTML error page, and a JSON array where an object is expected must each
        // throw JsonException.
        for (String body : new String[]{null, "", "<html>502 Bad Gateway</html>", "[]"}) {
            try {
                JsonUtils.jsonToObject(body, UserInfoBean.class);
                fail("parsed: " + body);
            } catch (JsonException expected) {
                // the callers catch this by name
            }
        }
        // A well-formed object still parses, and the numeric utype comes back as 3.
        assertEquals(3, JsonUtils.jsonToObject("{\"id\":\"7\",\"utype\":3}", UserInfoBean.class).getUtype());
    }
}
