/*
 * Collects the parameters of one push as string pairs and checks that each required key has been
 * set. Setters write their keys into the fields map, with setPublishTime and setUser rejecting bad
 * input before storing anything. validate walks REQUIRED_FIELDS and, on the first missing key,
 * records that key and the setter supplying it so getLastError can build a message. dump hands the
 * map itself to the caller, which sends each entry as a query parameter.
 */
package dms;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request {
    /**
     * This is 86,400,000 ms, which fits in an int.
     */
    private static final int DAY_IN_MILLISECS = 1000 * 60 * 60 * 24;
    /**
     * Maps each key that validate requires to the setter name quoted by getLastError; charset is
     * absent, so setCharset is optional.
     */
    private static final HashMap<String, String> REQUIRED_FIELDS = new HashMap<>();
    static {
        REQUIRED_FIELDS.put("title", "setArticle");
        REQUIRED_FIELDS.put("content", "setArticle");
        REQUIRED_FIELDS.put("url", "setArticle");
        REQUIRED_FIELDS.put("ocode", "setArticle");
        REQUIRED_FIELDS.put("ptime", "setPublishTime");
        REQUIRED_FIELDS.put("sourceId", "setArticleRelation");
        REQUIRED_FIELDS.put("relateId", "setArticleRelation");
        REQUIRED_FIELDS.put("callback", "setArticleRelation");
        REQUIRED_FIELDS.put("uid", "setUser");
        REQUIRED_FIELDS.put("uname", "setUser");
        REQUIRED_FIELDS.put("ip", "setUser");
        REQUIRED_FIELDS.put("uurl", "setUser");
        REQUIRED_FIELDS.put("agent", "setAgent");
        REQUIRED_FIELDS.put("referer", "setReferer");
    }

    private final HashMap<String, String> fields = new HashMap<String, String>();
    private final HashMap<String, String> lastError = new HashMap<String, String>();

    public void setArticle(String title, String content, String url, int ocode) {
        this.fields.put("title", title);
        this.fields.put("content", content);
        this.fields.put("url", url);
        // ocode is stored as decimal text, so 3 becomes "3".
        this.fields.put("ocode", Integer.toString(ocode));
    }

    public void setPublishTime(Date ptime) {
        // Articles published more than one day ago are rejected
        Date begin = new Date((new Date()).getTime() - Request.DAY_IN_MILLISECS);

        String formatedPtime = Utils.formatPublishTime(ptime);
        // With now at 12:00, begin is 12:00 the day before; a ptime of 11:59 that day throws,
        // while 12:00 exactly is kept.
        if (ptime.before(begin)) {
            String msg = "the article published at %s is expired";
            throw new IllegalArgumentException(String.format(msg, formatedPtime));
        }

        this.fields.put("ptime", formatedPtime);
    }

    public void setArticleRelation(String sourceId, String relateId, JSONObject callback) {
        this.fields.put("sourceId", sourceId);
        this.fields.put("relateId", relateId);
        this.fields.put("callback", callback.toString());
    }

    public void setUser(String uid, String uname, String ip, String uurl) {
        // The ip check runs before any put, so an invalid address leaves all four user fields as
        // they were.
        if (!Utils.ipValidate(ip)) {
            String msg = "invalid ip address";
            throw new IllegalArgumentException(msg);
        }
        this.fields.put("uid", uid);
        this.fields.put("uname", uname);
        this.fields.put("ip", ip);
        this.fields.put("uurl", uurl);
    }

    public void setAgent(String agent) {
        this.fields.put("agent", agent);
    }

    public void setReferer(String referer) {
        this.fields.put("referer", referer);
    }

    public void setCharset(String charset) {
        this.fields.put("charset", charset);
    }

    public boolean validate() {
        // HashMap order is unspecified, so when several keys are missing, which one gets reported
        // is not fixed.
        for (Map.Entry<String, String> entry: Request.REQUIRED_FIELDS.entrySet()) {
            if (!this.fields.containsKey(entry.getKey())) {
                this.lastError.clear();
                this.lastError.put("property", entry.getKey());
                this.lastError.put("method", entry.getValue());

                return false;
            }
        }

        return true;
    }

    public String getLastError() {
        if (this.lastError.isEmpty()) {
            return "no error";
        }

        StringBuffer msg = new StringBuffer();
        msg.append(String.format("'%s'", this.lastError.get("property")));
        msg.append(" is required and should not be 'null', use ");
        msg.append(String.format("'%s'", this.lastError.get("method")));
        msg.append(" to set.");

        return msg.toString();
    }

    /**
     * Returns the live map rather than a copy, so later setter calls show up in it.
     */
    public HashMap<String, String> dump() {
        return this.fields;
    }
}
