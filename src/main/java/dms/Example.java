/*
 * Builds one request with sample article, relation, user, agent and referer values, pushes it with
 * the two command-line arguments as the code and the signing secret, and prints the JSON reply.
 */
package dms;

import java.util.Date;

import org.json.JSONObject;

public class Example {
    private static final long TIMEOUT_MILLISECS = 5000;

    public static void main(String[] args) throws Exception {
        Request request = new Request();
        request.setArticle("Hello", "A first article.", "http://example.com/articles/1", 1);
        request.setPublishTime(new Date());
        request.setArticleRelation("article-1", "thread-1", new JSONObject().put("notify", "http://example.com/cb"));
        request.setUser("42", "alice", "192.0.2.10", "http://example.com/users/42");
        request.setAgent("Mozilla/5.0");
        request.setReferer("http://example.com/");

        // Fewer than two arguments throw ArrayIndexOutOfBoundsException here. The call waits up to
        // five seconds.
        JSONObject reply = Client.push(args[0], args[1], request, Example.TIMEOUT_MILLISECS);
        System.out.println(reply.toString());
    }
}
