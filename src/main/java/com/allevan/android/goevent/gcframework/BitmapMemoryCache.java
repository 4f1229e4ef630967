package com.allevan.android.goevent.gcframework;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide cache of decoded design images by name, bounded by an eighth of the heap.
 */
public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapMemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public Bitmap get(String name) {
        return cache.get(name);
    }

    public void put(String name, Bitmap bitmap) {
        cache.put(name, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
