/*
 * Describes one call: URL, method, an optional form body, and the JSON or Bitmap callback that
 * RequestManager invokes with the reply.
 */
package com.weltario.play.http;

import com.weltario.play.http.callback.BitmapCallback;
import com.weltario.play.http.callback.JsonCallback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One HTTP request; run it with {@link RequestManager#execute(Request)}. */
public class Request {
    public enum RequestMethod { GET, POST }

    public final String url;
    public final RequestMethod method;
    /** Form body of a POST (application/x-www-form-urlencoded). */
    public String body;
    /**
     * Package-private so RequestManager can read them; both may be set, and each then gets the
     * same reply bytes.
     */
    JsonCallback<?> jsonCallback;
    BitmapCallback<?> bitmapCallback;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setCallback(JsonCallback<?> callback) { jsonCallback = callback; }

    public void setCallback(BitmapCallback<?> callback) { bitmapCallback = callback; }

    /** k=v&k=v, keys and values URL-encoded (UTF-8); a null value is sent empty. */
    public static String encodeParams(Map<String, Object> params) {
        // Pairs appear in the map's iteration order; an empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            Object v = e.getValue();
            // Example: {"a": "x y", "b": null} encodes to "a=x+y&b=", since URLEncoder turns
            // spaces into "+".
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
