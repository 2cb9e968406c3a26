// Stand-in for com.bumptech.glide.load.resource.b.a, the ProGuard name of Glide 3's
// load.resource.gifbitmap.GifBitmapWrapper in an obfuscated Glide build: holds either a bitmap
// resource or a GIF resource, as the transcoder in load/resource/c reads them.
package com.bumptech.glide.load.resource.b;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class a {
    private final g<Bitmap> a;
    private final g<GifDrawable> b;

    public a(g<Bitmap> bitmapResource, g<GifDrawable> gifResource) {
        this.a = bitmapResource;
        this.b = gifResource;
    }

    /**
     * The bitmap resource, or null for a GIF (getBitmapResource()).
     */
    public g<Bitmap> b() {
        return a;
    }

    /**
     * The GIF resource, or null for a bitmap (getGifResource()).
     */
    public g<GifDrawable> c() {
        return b;
    }
}
