package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.engine.g;

public class e<Z> implements c<Z, Z> {
    private static final e<?> a = new e<>();

    public static <Z> c<Z, Z> b() {
        return (c<Z, Z>) a;
    }

    @Override
    public g<Z> a(g<Z> toTranscode) {
        return toTranscode;
    }

    @Override
    public String a() {
        return "";
    }
}
