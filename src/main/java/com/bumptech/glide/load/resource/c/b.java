package com.bumptech.glide.load.resource.c;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.j;

public class b implements c<Bitmap, GlideBitmapDrawable> {
    private final Resources a;
    private final com.bumptech.glide.load.engine.a.c b;

    public b(Resources resources, com.bumptech.glide.load.engine.a.c bitmapPool) {
        this.a = resources;
        this.b = bitmapPool;
    }

    @Override
    public g<GlideBitmapDrawable> a(g<Bitmap> toTranscode) {
        GlideBitmapDrawable drawable = new GlideBitmapDrawable(this.a, toTranscode.b());
        return new j(drawable, this.b);
    }

    @Override
    public String a() {
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
