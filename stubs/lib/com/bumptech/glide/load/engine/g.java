// Stand-in for com.bumptech.glide.load.engine.g, the ProGuard name of Glide 3's
// load.engine.Resource in an obfuscated Glide build. The Glide 3.7.0 jar on the class path is not
// obfuscated and has no class by this name; the transcoder files in load/resource/c call it.
package com.bumptech.glide.load.engine;

public interface g<Z> {
    /**
     * The held resource (Resource.get()).
     */
    Z b();
}
