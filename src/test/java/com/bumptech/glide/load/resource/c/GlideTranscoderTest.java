/*
 * Robolectric tests of Glide's transcoders. A bitmap resource becomes a GlideBitmapDrawable over
 * the same Bitmap. A GifBitmapWrapper resource is turned into a drawable from its bitmap when it
 * has one, and otherwise hands back its GIF resource unchanged. UnitTranscoder returns its input
 * as it is. One BitmapPoolAdapter is passed wherever a pool is needed.
 */
package com.bumptech.glide.load.resource.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideTranscoderTest {
    private static final BitmapPoolAdapter POOL = new BitmapPoolAdapter();

    @Test
    public void bitmapIsWrappedInGlideBitmapDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        GlideBitmapDrawableTranscoder transcoder = new GlideBitmapDrawableTranscoder(
            RuntimeEnvironment.getApplication().getResources(), POOL);
        Resource<GlideBitmapDrawable> result = transcoder.transcode(new BitmapResource(bitmap, POOL));
        // assertSame checks that the drawable holds the very Bitmap given. getId must return
        // exactly the id string shown.
        assertSame(bitmap, result.get().getBitmap());
        assertEquals("GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode", transcoder.getId());
    }

    @Test
    public void gifBitmapWrapperTranscodesItsBitmapElsePassesGifOn() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        GifBitmapWrapperDrawableTranscoder transcoder = new GifBitmapWrapperDrawableTranscoder(
            new GlideBitmapDrawableTranscoder(RuntimeEnvironment.getApplication().getResources(), POOL));
        // A wrapper with a bitmap resource and a null GIF resource takes the bitmap path through
        // the inner GlideBitmapDrawableTranscoder.
        GifBitmapWrapper wrapper = new GifBitmapWrapper(new BitmapResource(bitmap, POOL), null);
        Resource<GlideDrawable> drawn = transcoder.transcode(new GifBitmapWrapperResource(wrapper));
        assertSame(bitmap, ((GlideBitmapDrawable) drawn.get()).getBitmap());
        // The GifDrawable is built on a 2x2 first frame with an empty header and no data bytes. It
        // is only passed through, never drawn.
        Resource<GifDrawable> gif = new GifDrawableResource(new GifDrawable(RuntimeEnvironment.getApplication(),
            null, POOL, UnitTransformation.<Bitmap>get(), 2, 2, new GifHeader(), new byte[0], bitmap));
        // With a null bitmap resource, the wrapper's GIF resource comes back as the same object,
        // not a new resource.
        assertSame(gif, transcoder.transcode(new GifBitmapWrapperResource(new GifBitmapWrapper(null, gif))));
        assertSame(gif, UnitTranscoder.<GifDrawable>get().transcode(gif));
    }
}
