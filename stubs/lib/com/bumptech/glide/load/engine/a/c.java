// Stand-in for com.bumptech.glide.load.engine.a.c, the ProGuard name of Glide 3's
// load.engine.bitmap_recycle.BitmapPool in an obfuscated Glide build. The transcoder files in
// load/resource/c only pass it on, so it has no members here.
package com.bumptech.glide.load.engine.a;

public interface c {
}
