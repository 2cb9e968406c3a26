/*
 * Wraps a decoded Bitmap in a GlideBitmapDrawable built with the Resources passed at construction
 * and returns it as a resource carrying the BitmapPool given at construction.
 */
package com.bumptech.glide.load.resource.c;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawableResource;

public class GlideBitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, GlideBitmapDrawable> {
    private final Resources resources;
    private final BitmapPool bitmapPool;

    public GlideBitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<GlideBitmapDrawable> transcode(Resource<Bitmap> toTranscode) {
        // The Bitmap is taken from the incoming resource through get(); that resource itself is
        // neither returned nor released by this method.
        GlideBitmapDrawable drawable = new GlideBitmapDrawable(this.resources, toTranscode.get());
        // The pool travels with the returned resource, so whatever that resource does with its
        // bitmap later goes through the same pool this transcoder was built with.
        return new GlideBitmapDrawableResource(drawable, this.bitmapPool);
    }

    @Override
    public String getId() {
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
