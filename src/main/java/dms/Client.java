/*
 * Sends one validated Request to a fixed HTTP endpoint as a single GET and returns the reply
 * parsed as JSON. push rejects blank credentials and any Request whose validate fails, builds the
 * URL from the fixed scheme, host and path segments, adds scode and a signature, then appends each
 * field from Request.dump as a query parameter. A new OkHttpClient is made per call, and transport
 * and parse failures both surface as exceptions with fixed messages.
 */
package dms;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {
    private static final String SCHEME = "http";
    private static final String HOST = "user.dms.sohuno.com";
    private static final String[] PATH_SEGMENTS = {
            "open",
            "anti",
            "push2dms.html"
    };

    /**
     * The timeout is in milliseconds and sets only the read timeout.
     */
    public static JSONObject push(String scode, String secretKey, Request request, long timeout)
            throws IOException, JSONException{

        if (scode.trim().isEmpty() || secretKey.trim().isEmpty()) {
            String msg = "invalid request: 'scode' and 'secretKey' should not be empty";
            throw new IllegalArgumentException(msg);
        }

        if (!request.validate()) {
            String msg = "invalid request: " + request.getLastError();
            throw new IllegalArgumentException(msg);
        }

        HttpUrl.Builder url = new HttpUrl.Builder().scheme(Client.SCHEME).host(Client.HOST);

        for (String segment: Client.PATH_SEGMENTS) {
            url.addPathSegment(segment);
        }

        HashMap<String, String> params = request.dump();

        // The signature covers the article url only
        url.addQueryParameter("scode", scode);
        // scode and sign precede the request fields in the query string; the url value always
        // exists here because validate requires it.
        url.addQueryParameter("sign", Utils.sign(secretKey, params.get("url")));

        for (Map.Entry<String, String> param: params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }

        HttpUrl fullUrl = url.build();
        com.squareup.okhttp.Request httpRequest = new com.squareup.okhttp.Request.Builder().url(fullUrl).build();

        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);

        Response response;
        try {
             response = client.newCall(httpRequest).execute();
            // A non-2xx status closes the body and throws, so it is reported through the same
            // catch as a network failure.
            if (!response.isSuccessful()) { response.body().close(); throw new IOException(); }
        } catch (IOException e) {
            String msg = "request failed, remote server return nothing";
            throw new IOException(msg, e.getCause());
        }

        try {
            // A read failure or a body that is not a JSON object both end as a JSONException with
            // the same message.
            String json = response.body().string();
            return new JSONObject(json);
        } catch (IOException e) {
            String msg = "response parse failed";
            throw new JSONException(msg, e.getCause());
        } catch (JSONException e) {
            String msg = "response parse failed";
            throw new JSONException(msg, e.getCause());
        }
    }
}
