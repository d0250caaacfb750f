/*
 * Keeps downloaded bitmaps in memory by URL. preload sends a GET through RequestManager and stores
 * the bitmap when it arrives, while get only reads the map and never starts a download.
 */
package com.weltario.play.utils;

import android.graphics.Bitmap;

import com.weltario.play.http.Request;
import com.weltario.play.http.RequestManager;
import com.weltario.play.http.callback.BitmapCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.NutsLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
    private static ImageCache instance;
    private final Map<String, Bitmap> images = new ConcurrentHashMap<>();

    public static synchronized ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    /** Loads url in the background into the cache (once). */
    public void preload(final String url) {
        // Only finished loads are in the map. A failed or null load leaves no entry, so a later
        // preload of that URL tries again.
        if (StringUtils.isEmpty(url) || images.containsKey(url)) return;
        Request request = new Request(url, Request.RequestMethod.GET);
        request.setCallback(new BitmapCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) images.put(url, bitmap);
            }

            @Override
            public void onFailure(AppException e) {
                NutsLogger.w("ImageCache " + url + ": " + e);
            }
        });
        RequestManager.getInstance().execute(request);
    }

    /** The loaded image, or null until it has loaded. */
    public Bitmap get(String url) {
        // A null url returns null here, because ConcurrentHashMap rejects null keys.
        return url == null ? null : images.get(url);
    }
}
