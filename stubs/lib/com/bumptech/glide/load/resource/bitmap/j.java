// Stand-in for com.bumptech.glide.load.resource.bitmap.j, the ProGuard name of Glide 3's
// load.resource.bitmap.GlideBitmapDrawableResource in an obfuscated Glide build: the resource
// that holds a GlideBitmapDrawable (the real class from the Glide 3.7.0 jar).
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.engine.a.c;
import com.bumptech.glide.load.engine.g;

public class j implements g<GlideBitmapDrawable> {
    private final GlideBitmapDrawable a;
    private final c b;

    public j(GlideBitmapDrawable drawable, c bitmapPool) {
        this.a = drawable;
        this.b = bitmapPool;
    }

    @Override
    public GlideBitmapDrawable b() {
        return a;
    }
}
