package com.bumptech.glide.load.resource.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideTranscoderTest {

    @Test
    public void bitmapIsWrappedInGlideBitmapDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        b transcoder = new b(RuntimeEnvironment.getApplication().getResources(), null);
        g<GlideBitmapDrawable> result = transcoder.a(() -> bitmap);
        assertSame(bitmap, result.b().getBitmap());
        assertEquals("GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode", transcoder.a());
    }

    @Test
    public void gifBitmapWrapperTranscodesItsBitmapElsePassesGifOn() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        a transcoder = new a(new b(RuntimeEnvironment.getApplication().getResources(), null));
        com.bumptech.glide.load.resource.b.a wrapper = new com.bumptech.glide.load.resource.b.a(() -> bitmap, null);
        g<GlideDrawable> drawn = transcoder.a(() -> wrapper);
        assertSame(bitmap, ((GlideBitmapDrawable) drawn.b()).getBitmap());
        g<GifDrawable> gif = () -> null;
        assertSame(gif, transcoder.a(() -> new com.bumptech.glide.load.resource.b.a(null, gif)));
        assertSame(gif, e.<GifDrawable>b().a(gif));
    }
}
