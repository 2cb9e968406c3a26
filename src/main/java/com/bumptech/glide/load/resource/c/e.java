package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.engine.Resource;

public class e<Z> implements c<Z, Z> {
    private static final e<?> a = new e<>();

    public static <Z> c<Z, Z> b() {
        return (c<Z, Z>) a;
    }

    @Override
    public Resource<Z> a(Resource<Z> toTranscode) {
        return toTranscode;
    }

    @Override
    public String a() {
        return "";
    }
}
