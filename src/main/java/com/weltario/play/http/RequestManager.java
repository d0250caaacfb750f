/*
 * Queues each request on a pool of three daemon threads, fetches the reply bytes with
 * HttpURLConnection, then either parses them with Gson into the JsonCallback's type argument or
 * decodes them as a Bitmap. Results and errors are posted to the main looper. Any failure,
 * including a non-2xx status, an empty parse or an undecodable image, becomes an AppException
 * given to every callback set on the request.
 */
package com.weltario.play.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.weltario.play.http.callback.BitmapCallback;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a small pool of background threads and hands results to the main thread.
 * The system property {@code sdk.server} (e.g. http://127.0.0.1:8080), when set, replaces the
 * scheme and host of every request URL.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private static final Gson GSON = new Gson();

    /**
     * More than three requests at once wait in the pool's queue; daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "sdk-http");
        t.setDaemon(true);
        return t;
    });

    public static RequestManager getInstance() { return INSTANCE; }

    public void execute(final Request request) {
        pool.execute(() -> run(request));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(Request request) {
        try {
            byte[] reply = fetch(request);
            if (request.jsonCallback != null) {
                JsonCallback cb = request.jsonCallback;
                // The target type comes from the callback's generic superclass, so the callback
                // must be a subclass that names T.
                Object result = GSON.fromJson(new String(reply, StandardCharsets.UTF_8), typeOf(cb));
                // Gson yields null for an empty reply; this is turned into an error instead of
                // calling onSuccess with null.
                if (result == null) throw new AppException("empty reply: " + request.url);
                post(() -> cb.onSuccess(result));
            }
            // Runs on the same bytes when a bitmap callback is also set; a failure here still
            // sends onError to a JSON callback whose onSuccess was already posted.
            if (request.bitmapCallback != null) {
                BitmapCallback cb = request.bitmapCallback;
                Bitmap bitmap = BitmapFactory.decodeByteArray(reply, 0, reply.length);
                if (bitmap == null) throw new IOException("not an image: " + request.url);
                post(() -> cb.onSuccess(bitmap));
            }
        } catch (Exception e) {
            // Parse and I/O exceptions are wrapped, so callbacks only ever receive AppException.
            AppException error = e instanceof AppException ? (AppException) e : new AppException(e);
            if (request.jsonCallback != null) post(() -> request.jsonCallback.onError(error));
            if (request.bitmapCallback != null) post(() -> request.bitmapCallback.onFailure(error));
        }
    }

    /**
     * Returns the whole reply body; throws for a status outside 200–299 before reading it, and
     * always disconnects.
     */
    private static byte[] fetch(Request request) throws IOException, AppException {
        HttpURLConnection c = (HttpURLConnection) new URL(target(request.url)).openConnection();
        try {
            // 15 s to connect and 20 s between reads.
            c.setConnectTimeout(15000);
            c.setReadTimeout(20000);
            c.setRequestMethod(request.method.name());
            if (request.method == Request.RequestMethod.POST) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    // A null body still sends a POST, with an empty body.
                    if (request.body != null) out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            if (status < 200 || status > 299) throw new AppException("HTTP " + status + " " + request.url);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /** The URL with scheme+host(+port) replaced by the sdk.server property, when set. */
    static String target(String url) throws IOException {
        // Example: with sdk.server set to a base ending in "//", both slashes are stripped, and
        // the request URL's path and query are appended; its own host and port are dropped.
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) return url;
        URL u = new URL(url);
        // getFile keeps path and query but not a "#" fragment.
        return server.replaceAll("/+$", "") + u.getFile();
    }

    /** T of the callback's JsonCallback&lt;T&gt; superclass; Object when raw. */
    private static Type typeOf(Object callback) {
        // Walks up to the class whose direct superclass is JsonCallback; for an anonymous new
        // JsonCallback<SucessBean>() the loop does not run.
        Class<?> c = callback.getClass();
        while (c.getSuperclass() != JsonCallback.class) c = c.getSuperclass();
        Type t = c.getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            // A type variable, such as the T of a generic subclass, fails this test and falls back
            // to Object.
            if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
        }
        return Object.class;
    }

    private static void post(Runnable r) {
        // Posts each callback to the main looper.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
