/*
 * Checks Request validation and its field dump. Two package-visible builders, also used by
 * ClientTest, supply the input: one sets every field except the referer, and the other adds it.
 * The tests cover a full dump, the exact error text for a missing field, and setters that throw on
 * bad input without storing the value.
 */
package dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class RequestTest {
    static Request requestWithoutReferer() {
        Request request = new Request();
        request.setArticle("title", "some content", "http://example.com/a/4", 3);
        request.setPublishTime(new Date());
        // The dump holds this object's JSON text under callback.
        request.setArticleRelation("s1", "r1", new JSONObject().put("id", 7));
        request.setUser("u1", "alice", "192.0.2.8", "http://example.com/u/1");
        request.setAgent("agent");
        return request;
    }

    static Request completeRequest() {
        Request request = RequestTest.requestWithoutReferer();
        // Adding just the referer turns the failing request into one that validates.
        request.setReferer("http://example.com/");
        return request;
    }

    @Test
    public void completeRequestValidatesAndDumpsEveryField() {
        Request request = RequestTest.completeRequest();

        assertTrue(request.validate());
        HashMap<String, String> fields = request.dump();
        // Fourteen entries come from these setters. The last argument of setArticle comes back as
        // the text "3" under ocode.
        assertEquals(14, fields.size());
        assertEquals("http://example.com/a/4", fields.get("url"));
        assertEquals("3", fields.get("ocode"));
        assertEquals("{\"id\":7}", fields.get("callback"));
        assertEquals("192.0.2.8", fields.get("ip"));
        // Only the shape is checked, since the value depends on the clock and time zone.
        assertTrue(fields.get("ptime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void missingFieldFailsAndNamesItsSetter() {
        Request request = RequestTest.requestWithoutReferer();

        assertFalse(request.validate());
        // The message names both the missing field and the setter that fills it.
        String msg = "'referer' is required and should not be 'null', use 'setReferer' to set.";
        assertEquals(msg, request.getLastError());
    }

    @Test
    public void refusesExpiredPublishTimeAndBadIp() {
        Request request = new Request();
        // Two days is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms before now.
        Date twoDaysAgo = new Date(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);

        assertThrows(IllegalArgumentException.class, () -> request.setPublishTime(twoDaysAgo));
        // A last octet of 256 fails the IP check.
        assertThrows(IllegalArgumentException.class, () -> request.setUser("u1", "alice", "192.0.2.256", "u"));
        // Rejected values are not stored, so neither key appears in the dump.
        assertFalse(request.dump().containsKey("ptime"));
        assertFalse(request.dump().containsKey("ip"));
    }
}
