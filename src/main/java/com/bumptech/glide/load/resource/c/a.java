package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class a
    implements c<com.bumptech.glide.load.resource.b.a, GlideDrawable> {
    private final c<Bitmap, GlideBitmapDrawable> a;

    public a(
        c<Bitmap, GlideBitmapDrawable> transcoder) {
        this.a = transcoder;
    }

    @Override
    public g<GlideDrawable> a(g<com.bumptech.glide.load.resource.b.a> resource) {
        com.bumptech.glide.load.resource.b.a gifBitmap = resource.b();
        g<Bitmap> bitmapResource = gifBitmap.b();
        // A bitmap-backed wrapper is transcoded, otherwise its other resource is passed through
        return bitmapResource != null ? (g<GlideDrawable>) (g) a.a(bitmapResource)
            : (g<GlideDrawable>) (g) gifBitmap.c();
    }

    @Override
    public String a() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
