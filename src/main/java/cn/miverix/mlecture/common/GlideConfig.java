package cn.miverix.mlecture.common;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.a.g;
import com.bumptech.glide.load.engine.a.h;
import com.bumptech.glide.load.engine.bitmap_recycle.f;
import com.bumptech.glide.m;

public class GlideConfig implements com.bumptech.glide.d.a {

    int diskCacheSize = 100 * 1024 * 1024;
    int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void a(Context context, l builder) {
    }

    @Override
    public void a(Context context, m builder) {
        builder.a(new g(context, diskCacheSize));
        builder.a(new h(memoryCacheSize));
        builder.a(new f(memoryCacheSize));
        builder.a(DecodeFormat.PREFER_RGB_565);

    }


}
