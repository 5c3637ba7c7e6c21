package com.qualavo.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory LRU cache of bitmaps for Volley's ImageLoader, sized to an eighth of the heap (in KB).
 */
public class BitmapMemCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapMemCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
