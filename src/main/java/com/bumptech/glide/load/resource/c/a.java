package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

public class a
    implements c<GifBitmapWrapper, GlideDrawable> {
    private final c<Bitmap, GlideBitmapDrawable> a;

    public a(
        c<Bitmap, GlideBitmapDrawable> transcoder) {
        this.a = transcoder;
    }

    @Override
    public Resource<GlideDrawable> a(Resource<GifBitmapWrapper> resource) {
        GifBitmapWrapper gifBitmap = resource.get();
        Resource<Bitmap> bitmapResource = gifBitmap.getBitmapResource();
        // A bitmap-backed wrapper is transcoded, otherwise its other resource is passed through
        return bitmapResource != null ? (Resource<GlideDrawable>) (Resource) a.a(bitmapResource)
            : (Resource<GlideDrawable>) (Resource) gifBitmap.getGifResource();
    }

    @Override
    public String a() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
