/*
 * Converts a resource of type Z into one of type R and names the conversion by an id.
 */
package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> resource);

    String getId();
}
