/*
 * Sets Glide's caches when this module is applied: a 100 MiB disk cache in internal cache storage,
 * a memory cache and a bitmap pool each sized to an eighth of the heap limit, and RGB_565
 * decoding.
 */
package cn.miverix.mlecture.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.GlideBuilder;

public class GlideConfig implements com.bumptech.glide.module.GlideModule {

    int diskCacheSize = 100 * 1024 * 1024;
    /**
     * The int cast binds before the division. A 256 MiB limit gives 268435456 / 8 = 33554432
     * bytes, or 32 MiB, each for the cache and the pool.
     */
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void registerComponents(Context context, Glide builder) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

    }


}
