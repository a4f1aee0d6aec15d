/*
 * Tests Client.push against a MockWebServer that is set as the HTTP proxy through system
 * properties, so plain-HTTP calls reach the mock server whatever host the URL names. Before each
 * test the server is started and the proxy is set; afterwards both are cleared. Recorded requests
 * are read back with takeRequest to check the signed query fields. Other tests check that bad
 * input is refused before any call is made, and that a failed status or a non-JSON body raises an
 * error.
 */
package dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startProxy() throws IOException {
        this.server.start();
        // Set only after start, because the port is known only once the server is bound.
        System.setProperty("http.proxyHost", this.server.getHostName());
        System.setProperty("http.proxyPort", Integer.toString(this.server.getPort()));
    }

    @After
    public void stopProxy() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        this.server.shutdown();
    }

    @Test
    public void pushSendsSignedFieldsAndReturnsReply() throws Exception {
        this.server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"accepted\"}"));
        Request request = RequestTest.completeRequest();

        JSONObject reply = Client.push("sc", "secret", request, 5000);

        assertEquals(0, reply.getInt("code"));
        assertEquals("accepted", reply.getString("msg"));
        // Through a proxy the request line carries the absolute URL, so getPath returns the whole
        // URL. HttpUrl then parses it to check host, path and query.
        HttpUrl sent = HttpUrl.parse(this.server.takeRequest().getPath());
        assertEquals("user.dms.sohuno.com", sent.host());
        assertEquals("/open/anti/push2dms.html", sent.encodedPath());
        assertEquals("sc", sent.queryParameter("scode"));
        // The signature covers the secret and the article URL set by completeRequest, not the
        // whole query.
        assertEquals(Utils.sign("secret", "http://example.com/a/4"), sent.queryParameter("sign"));
        // Every dumped field must appear unchanged as a query parameter. The key is also the
        // failure message.
        for (Map.Entry<String, String> field: request.dump().entrySet()) {
            assertEquals(field.getKey(), field.getValue(), sent.queryParameter(field.getKey()));
        }
    }

    @Test
    public void pushRefusesBlankCredentialsAndIncompleteRequest() {
        Request request = RequestTest.completeRequest();
        assertThrows(IllegalArgumentException.class, () -> Client.push(" ", "secret", request, 5000));
        assertThrows(IllegalArgumentException.class, () -> Client.push("sc", "", request, 5000));

        Request incomplete = RequestTest.requestWithoutReferer();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Client.push("sc", "secret", incomplete, 5000));
        assertEquals("invalid request: " + incomplete.getLastError(), e.getMessage());
        // All three refusals happen before any request is sent.
        assertEquals(0, this.server.getRequestCount());
    }

    @Test
    public void pushThrowsIOExceptionOnFailedCall() throws Exception {
        this.server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        // This second response lets a later push succeed after the 500 failure.
        this.server.enqueue(new MockResponse().setBody("{}"));
        assertThrows(IOException.class, () -> Client.push("sc", "secret", RequestTest.completeRequest(), 5000));
        Client.push("sc", "secret", RequestTest.completeRequest(), 5000);
        // Discards the record of the failed call.
        this.server.takeRequest();
        // Sequence number 1 means the successful request reused the connection of the failed one.
        assertEquals(1, this.server.takeRequest().getSequenceNumber());
    }

    @Test
    public void pushThrowsJSONExceptionOnNonJsonReply() {
        this.server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // A 200 reply whose body is not JSON raises JSONException rather than IOException.
        assertThrows(JSONException.class, () -> Client.push("sc", "secret", RequestTest.completeRequest(), 5000));
    }
}
