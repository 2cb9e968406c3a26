package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.engine.Resource;

public interface c<Z, R> {
    Resource<R> a(Resource<Z> resource);

    String a();
}
