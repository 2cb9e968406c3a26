package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.engine.g;

public interface c<Z, R> {
    g<R> a(g<Z> resource);

    String a();
}
