/*
 * Static helpers used when building and pushing requests. They provide an MD5 hex signature over
 * the secret key followed by a URL, a timestamp formatter accurate to the second, and a strict
 * dotted-quad IPv4 check.
 */
package dms;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    private static final String PUBLISH_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String sign(String secretKey, String url) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            String msg = "MD5 is not available";
            throw new IllegalStateException(msg, e);
        }

        // Order matters: the key comes first, then the URL, as UTF-8. Each of the 16 digest bytes
        // becomes two lowercase hex digits, giving 32 characters.
        byte[] digest = md5.digest((secretKey + url).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b: digest) {
            hex.append(String.format("%02x", b));
        }

        return hex.toString();
    }

    public static String formatPublishTime(Date ptime) {
        // A fresh SimpleDateFormat per call means no instance is shared between threads. Output
        // uses the JVM default time zone.
        return new SimpleDateFormat(Utils.PUBLISH_TIME_FORMAT).format(ptime);
    }

    public static boolean ipValidate(String ip) {
        // Limit -1 keeps trailing empty strings, so "1.2.3." splits into five parts and fails.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }

        for (String part: parts) {
            // Each part needs one to three ASCII digits and a value of at most 255, so "256" and
            // an empty part from "1.2..4" both fail.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }

        return true;
    }
}
