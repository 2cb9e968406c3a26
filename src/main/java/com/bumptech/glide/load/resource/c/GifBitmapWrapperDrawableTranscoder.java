/*
 * Converts a GifBitmapWrapper resource into a GlideDrawable resource, using the injected Bitmap
 * transcoder when the wrapper holds a bitmap and its gif resource otherwise.
 */
package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

public class GifBitmapWrapperDrawableTranscoder
    implements ResourceTranscoder<GifBitmapWrapper, GlideDrawable> {
    /**
     * Only used for the bitmap branch; the gif branch never reaches it.
     */
    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder;

    public GifBitmapWrapperDrawableTranscoder(
        ResourceTranscoder<Bitmap, GlideBitmapDrawable> transcoder) {
        this.bitmapDrawableResourceTranscoder = transcoder;
    }

    @Override
    public Resource<GlideDrawable> transcode(Resource<GifBitmapWrapper> resource) {
        GifBitmapWrapper gifBitmap = resource.get();
        // A null result here is what picks the gif branch; both branches below cast through the
        // raw Resource type because Java generics are invariant, so the casts are unchecked.
        Resource<Bitmap> bitmapResource = gifBitmap.getBitmapResource();
        // A bitmap-backed wrapper is transcoded, otherwise its other resource is passed through
        return bitmapResource != null ? (Resource<GlideDrawable>) (Resource) bitmapDrawableResourceTranscoder.transcode(bitmapResource)
            : (Resource<GlideDrawable>) (Resource) gifBitmap.getGifResource();
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
